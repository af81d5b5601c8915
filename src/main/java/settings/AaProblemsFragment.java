/*
 * Builds a settings screen whose list holds a top divider and one toggle row for showing station
 * tags in the player. onAttach loads Prefs into a package-visible field before the view is built,
 * and StationTagsItem reads and writes that field through the fragment it is given. onCreateView
 * inflates the shared settings layout, styles the toolbar with a back action that cancels and
 * finishes the host activity, and fills a SettingsAdapter with the fragment passed as its
 * BindGate.
 */
package settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.settings.SettingsAdapter;
import app.fragments.BaseFragment;
import app.theme.ThemeHelper;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.RecyclerViewHv;

/**
 * Settings screen with the top divider and the station-tags toggle. StationTagsItem reads
 * prefs through this fragment.
 */
public class AaProblemsFragment extends BaseFragment implements SettingsAdapter.BindGate {

    private transient Toolbar toolbar;
    private transient RecyclerViewHv recyclerView;
    /**
     * Set in onAttach, which Android runs before onCreateView, so it is already loaded when
     * StationTagsItem is first bound; it stays null on an instance that has never been attached.
     */
    transient Prefs prefs;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs = Prefs.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setup();

        toolbar.setTitle(com.hv.galsarel.translations.R.string.settings_aa_problems);
        toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(
                toolbar.getContext(),
                getNavigationIconRes(),
                getPrimaryColor()
        ));
        final AaProblemsFragment fragment = this;
        // The null check covers taps after the fragment has lost its activity; otherwise the host
        // finishes with RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(v -> {
            if (fragment.getActivity() != null) {
                fragment.getActivity().setResult(Activity.RESULT_CANCELED);
                fragment.getActivity().finish();
            }
        });
        ThemeHelper.applyToolbarStyle(toolbar);
        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(R.id.recyclerTopDivider));

        SettingsAdapter adapter = new SettingsAdapter(getActivity(), this);
        // Rows appear in the order they are added: top divider first, then the toggle.
        adapter.addItem(createTopDivider());
        adapter.addItem(new StationTagsItem(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, rows that rebind after the toggle changes redraw in place without
        // a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public boolean canBind() {
        // True only while the fragment is attached to an activity, which is also what the toggle's
        // listener checks before sending analytics.
        return isAdded();
    }

}
