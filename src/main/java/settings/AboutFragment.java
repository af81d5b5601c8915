/*
 * Builds the About settings screen from the shared settings layout, with a toolbar whose back
 * action finishes the host with RESULT_CANCELED and a SettingsAdapter filled once in onCreateView.
 * The tap counter fields live on the fragment rather than on BuildVersionItem, so that row's click
 * listener reads and resets the same count and time window even after the row is rebound.
 */
package settings;

import android.app.Activity;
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
import app.contextmenu.item.MenuItemType29;
import app.theme.ThemeHelper;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.RecyclerViewHv;

/**
 * About screen. Rows are the top divider, licenses, a MenuItemType29 row and the build
 * version, in that order.
 */
public class AboutFragment extends BaseFragment implements SettingsAdapter.BindGate {

    private transient Toolbar toolbar;
    private transient RecyclerViewHv recyclerView;

    /**
     * Number of taps on the build-version row in the current window; BuildVersionItem sets it to 1
     * when a new window opens and to 0 after the tenth tap.
     */
    transient int tapCount = 0;
    /**
     * Elapsed-realtime millis of the first tap in the window, with 0 meaning no window is open.
     */
    transient long firstTapTime = 0;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setup();

        toolbar.setTitle(com.hv.galsarel.translations.R.string.settings_about);
        toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(
                toolbar.getContext(),
                getNavigationIconRes(),
                getPrimaryColor()
        ));
        final AboutFragment fragment = this;
        toolbar.setNavigationOnClickListener(v -> {
            if (fragment.getActivity() != null) {
                fragment.getActivity().setResult(Activity.RESULT_CANCELED);
                fragment.getActivity().finish();
            }
        });
        ThemeHelper.applyToolbarStyle(toolbar);
        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(R.id.recyclerTopDivider));

        SettingsAdapter adapter = new SettingsAdapter(getActivity(), this);

        adapter.addItem(
                createTopDivider()
        );
        adapter.addItem(new LicensesItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new BuildVersionItem(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public boolean canBind() {
        // Handed to SettingsAdapter as its BindGate; isAdded is false before attach and after the
        // fragment is removed.
        return isAdded();
    }

}
