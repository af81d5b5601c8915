/*
 * Base fragment for a settings screen. It inflates a fixed layout, sets the toolbar title and back
 * navigation, and fills a RecyclerViewHv with a SettingsAdapter built from the subclass's
 * getItems(). canBind makes the adapter bind only while the fragment is added. After the list is
 * attached, onCreateView calls onViewReady and then onToolbarReady, and applies the toolbar style
 * last, after any subclass changes to the toolbar. Subclasses can refresh single rows by id
 * through notifyItemsChanged once the view exists.
 */
package app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.RecyclerViewHv;

import app.contextmenu.item.MenuItem2;
import app.cover.VariousHelper;
import app.settings.SettingsAdapter;

import app.theme.ThemeHelper;

import java.util.ArrayList;

public abstract class BaseSettingsFragment extends BaseFragment implements SettingsAdapter.BindGate {

    private transient Toolbar toolbar;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    private transient RecyclerViewHv recyclerView;
    private transient SettingsAdapter adapter;

    public abstract ArrayList<MenuItem2> getItems();

    @Nullable
    public SettingsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean canBind() {
        // The adapter asks this before binding, so rows are not bound once the fragment has been
        // detached from its activity.
        return isAdded();
    }

    public abstract int getTitleResId();

    public void onViewReady(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // if needed
    }

    /**
     * Returning true stops the toolbar's back button from navigating, leaving the subclass to
     * handle it.
     */
    public boolean isBackHandled() {
        return false;
    }

    public void onToolbarReady(@NonNull Toolbar toolbar) {
        // optional extras
    }

    /**
     * Does nothing before onCreateView; any id with no matching row, for which indexOfId returns
     * -1, is skipped.
     */
    public void notifyItemsChanged(long... ids) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        for (long id : ids) {
            int item = adapter.indexOfId(id);
            if (item > -1) {
                adapter.notifyItemChanged(item);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_settings, container, false);

        toolbar = findToolbar(rootView);

        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setup();

        rootView.setBackgroundColor(ThemeHelper.getToolbarBgColor(inflater.getContext()));

        toolbar.setTitle(getTitleResId());
        toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        // Inside DashBoardActivity back moves within its own navigation; any other activity is
        // finished with RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(v -> {
            if (!isBackHandled()) {
                if (getActivity() instanceof DashBoardActivity) {
                    ((DashBoardActivity) getActivity()).navigateBack();
                } else {
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                }
            }
        });

        if (ThemeHelper.isEdgeToEdgeAllowed(rootView.getContext())) {
            VariousHelper.addTopInsetListener(rootView, insetTop -> {
                View toolbarBox = rootView.findViewById(R.id.toolbar_box);
                // Only the top padding is set, replaced on each callback, so repeated insets do
                // not add up.
                toolbarBox.setPadding(0, insetTop, 0, 0);
            });
        }

        // Items are read from getItems() once per view creation; later changes reach the screen
        // only through the adapter or notifyItemsChanged.
        adapter = new SettingsAdapter(getActivity(), this);
        adapter.addItems(getItems());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no animator, notifyItemChanged redraws a row in place without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        onViewReady(rootView, savedInstanceState);
        onToolbarReady(toolbar);
        ThemeHelper.applyToolbarStyle(toolbar);

        return rootView;
    }
}
