/*
 * Shows the play queue as a toolbar screen with previous and next station buttons. It fills its
 * list from a fragment-scoped QueueViewModel, first from any value already held and then on each
 * LiveData change, wrapping each Station in a QueueItem. After every fill, showEmptyState puts in
 * a single info row if the adapter ended up empty. Toolbar clicks go to the host
 * NavigationListener or the player service, and the public dismissMenus and removeCurrentTrack
 * methods let callers close the station menu or drop the playing station from the queue.
 */
package app.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hv.galsarel.base.R;
import com.hv.galsarel.managers.queue.QueueViewModel;
import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.PlayerAction;

import app.cover.SafeCast;
import app.cover.VariousHelper;
import app.feed.items.InfoWithButtonItem;
import app.feed.items.ListItem;
import app.feed.items.QueueItem;
import app.fragments.FragmentName;
import app.player3.ServiceUtil;
import app.player3.StationStartParams;
import app.storage.Station;
import app.theme.ThemeHelper;

import java.util.ArrayList;

@FragmentName(simpleFragmentName = "Queue")
public class QueueFragment extends BasicModernListFragment {

    /**
     * Held only between onAttach and onDetach, and null if the host context does not implement
     * NavigationListener, so every use checks for null first.
     */
    private transient NavigationListener navigationListener;

    @Override
    public int getAnimationType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore_child;
    }

    @Override
    public String getScreenName() {
        return "queue";
    }

    @Override
    public String getSourceTag() {
        return "queue";
    }

    @NonNull
    @Override
    public String getEventSource() {
        return "queue_icon";
    }

    @Override
    public String getFavSource() {
        return "queue";
    }

    @Override
    public boolean isAdsEnabled() {
        return true;
    }

    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // castOrNull yields null rather than throwing when the context is of another type, so the
        // fragment still works in any host.
        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so a late back click cannot reach a detached host.
        navigationListener = null;
        super.onDetach();
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState) {
        final QueueFragment fragment = this;

        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.recycler);
        appBar = rootView.findViewById(R.id.appBar);
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);
        // The swipe container is kept only for layout, and pull-to-refresh is turned off because
        // the queue is not reloaded by swiping.
        swipeRefreshLayout.setEnabled(false);

        rootView.setBackgroundColor(ThemeHelper.getToolbarBgColor(rootView.getContext()));
        toolbar.setTitle(getResources().getString(R.string.queue));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationOnClickListener(view -> {
            if (fragment.navigationListener != null) {
                fragment.navigationListener.onNavigationIconClick(view);
            }
        });

        // The application context is captured once, so the gate check and the direct service start
        // in the click lambdas do not hold on to the fragment's view context.
        final Context applicationContext = rootView.getContext().getApplicationContext();
        toolbar.getMenu().add(R.string.player_toast_long_press_prev_station)
                .setIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), R.drawable.ic_queue_prev, ThemeHelper.getThemeAttrColor(toolbar.getContext(), R.attr.theme_primary)))
                .setOnMenuItemClickListener(item -> {
                    // The skip is sent only when the delay gate does not block this key;
                    // otherwise the click does nothing here.
                    if (!getActionDelayGate().isBlocked("QueueFragment.Prev", applicationContext)) {
                        // Without an ActivityThemed host, the service is started directly; with
                        // one, the host sees the player action first and the service is started
                        // only when handlePlayerAction returns true.
                        ActivityThemed activity = (getActivity() instanceof ActivityThemed) ? (ActivityThemed) getActivity() : null;
                        if (activity == null) {
                            ServiceUtil.startPlayerForeground(
                                    applicationContext,
                                    new StationStartParams.Builder()
                                            .setSource("player_prev")
                                            .setAction(2)
                                            .build()
                            );
                        } else if (activity.handlePlayerAction(PlayerAction.create("player_prev")
                                .setAction(3)
                                .build())
                        ) {
                            ServiceUtil.startPlayerForeground(
                                    activity.getApplicationContext(),
                                    new StationStartParams.Builder()
                                            .setSource("player_prev")
                                            .setAction(2)
                                            .build()
                            );
                        }
                    }
                    // Returning false leaves the click unconsumed, so the menu's normal item
                    // handling still runs after this listener.
                    return false;
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Mirrors the previous-station item, but the pairing is swapped: next uses action 3 with
        // player action 2, while previous uses action 2 with player action 3.
        toolbar.getMenu().add(R.string.player_toast_long_press_next_station)
                .setIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), R.drawable.ic_queue_next, ThemeHelper.getThemeAttrColor(toolbar.getContext(), R.attr.theme_primary)))
                .setOnMenuItemClickListener(item -> {

                    if (!getActionDelayGate().isBlocked("QueueFragment.Next", applicationContext)) {

                        // Same split as the previous button: a direct service start without an
                        // ActivityThemed host, or a start only when the host's handlePlayerAction
                        // returns true.
                        ActivityThemed activity = (getActivity() instanceof ActivityThemed) ? (ActivityThemed) getActivity() : null;
                        if (activity == null) {
                            ServiceUtil.startPlayerForeground(
                                    toolbar.getContext().getApplicationContext(),
                                    new StationStartParams.Builder()
                                            .setSource("player_next")
                                            .setAction(3)
                                            .build()
                            );
                        } else if (activity.handlePlayerAction(
                                PlayerAction.create("player_next")
                                        .setAction(2)
                                        .build())
                        ) {
                            ServiceUtil.startPlayerForeground(
                                    activity.getApplicationContext(),
                                    new StationStartParams.Builder()
                                            .setSource("player_next")
                                            .setAction(3)
                                            .build()
                            );
                        }
                    }
                    return false;
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        ThemeHelper.applyDefaultPressable(toolbar);

        final boolean edgeToEdge = ThemeHelper.isEdgeToEdgeAllowed(appBar.getContext());
        final int statusBarHeight = VariousHelper.getStatusBarHeight(appBar.getContext());

        if (edgeToEdge) {
            appBar.setBackgroundColor(ThemeHelper.getToolbarDimmedColor(appBar.getContext()));
            // In edge-to-edge mode, the app bar's top padding follows the window's top inset, so
            // the toolbar sits below the status bar, which is drawn over.
            VariousHelper.addTopInsetListener(this.rootView, insetValue -> appBar.setPadding(0, insetValue, 0, 0));

            SwipeRefreshLayout swipeContainer = rootView.findViewById(R.id.swipeContainer);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) swipeContainer.getLayoutParams();
            // Clearing the CoordinatorLayout behavior stops the app bar from positioning the list;
            // the recycler's top padding below takes over that spacing.
            params.setBehavior(null);

            ThemeHelper.applyToolbarStyle(toolbar);
        } else {
            appBar.setBackgroundColor(ThemeHelper.getToolbarBgColor(appBar.getContext()));
            ThemeHelper.applyToolbarStyle(toolbar);
        }

        // Only the top padding changes. For example, a 63 px status bar plus a 147 px toolbar
        // gives 210 px, so the first row starts below the overlaid app bar. Without edge-to-edge,
        // the existing padding is kept.
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                edgeToEdge ? statusBarHeight + getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) : recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom());

        // Scoped to this fragment, so the model and its LiveData survive view re-creation but not
        // removal of the fragment.
        final QueueViewModel queueViewModel = new ViewModelProvider(this).get(QueueViewModel.class);
        // Pre-fills the list from a value the model already holds, tagged "create", only when that
        // value is a non-empty list; a null or empty value leaves the list to the observer.
        if (queueViewModel.getQueueLiveData().getValue() != null && queueViewModel.getQueueLiveData().getValue().size() > 0) {
            ArrayList<ListItem> data = new ArrayList<>();
            for (Station station : queueViewModel.getQueueLiveData().getValue()) {
                QueueItem item = new QueueItem();
                item.station = station;
                data.add(item);
            }
            withAdapter((adapter) -> adapter.updateItems(data, "create"));
            fragment.showEmptyState();
        }

        // Each emission rebuilds the whole item list and replaces the adapter content with the
        // "notify" tag. For example, an empty list empties the adapter, and then showEmptyState
        // adds the info row.
        queueViewModel.getQueueLiveData().observe(getViewLifecycleOwner(), items -> {

            ArrayList<ListItem> data = new ArrayList<>();
            for (Station station : items) {
                QueueItem item = new QueueItem();
                item.station = station;
                data.add(item);
            }

            fragment.withAdapter(adapter ->
                    adapter.updateItems(data, "notify")
            );

            fragment.showEmptyState();
        });

    }

    /**
     * Runs after each list update; it adds something only when the adapter holds zero items, and
     * then the adapter holds exactly one InfoWithButtonItem.
     */
    private void showEmptyState() {
        final QueueFragment fragment = this;
        withAdapter((adapter) -> {
            if (adapter.getItemCount() == 0) {
                ArrayList<ListItem> items = new ArrayList<>();

                InfoWithButtonItem emptyItem = new InfoWithButtonItem();
                emptyItem.title = fragment.getResources().getString(R.string.quque_empty_title);
                emptyItem.subtitle = fragment.getResources().getString(R.string.quque_empty_body);
                emptyItem.buttonText = fragment.getResources().getString(R.string.quque_empty_button);

                items.add(emptyItem);

                adapter.updateItems(items, "notify");
            }
        });
    }

    /**
     * Closes the station menu opened from this list, if it is showing.
     */
    public void dismissMenus() {
        // The menu is looked up by its "ctx_menu" tag in the parent fragment manager; anything
        // other than a DialogFragment under that tag is left alone.
        androidx.fragment.app.Fragment menu = getParentFragmentManager().findFragmentByTag("ctx_menu");
        if (menu instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) menu).dismissAllowingStateLoss();
        }
    }

    /**
     * Takes the station now playing out of the play queue.
     */
    public void removeCurrentTrack() {
        // Both the app's QueueManager and the player manager come through the activity, so nothing
        // is done while detached.
        if (getActivity() == null) {
            return;
        }
        com.hv.galsarel.managers.queue.QueueManager queueManager = ((com.hv.galsarel.GalsarelApp) getActivity().getApplication()).getQueueManager();
        Station current = ((ActivityThemed) getActivity()).getPlayerManager().getCurrentStation();
        // With no current station, or one without a uri, there is nothing to match, so the queue
        // is left unchanged.
        if (current == null || current.uri == null) {
            return;
        }
        // The loop edits a copy, and the new list is handed back through setQueue rather than
        // changing the manager's list in place.
        ArrayList<Station> queue = new ArrayList<>(queueManager.getQueue());
        // The loop walks backwards so that removing index i does not shift entries not yet
        // checked, and every entry with the same uri is dropped. For example, [A, B, A] with A
        // playing becomes [B].
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (current.uri.equals(queue.get(i).uri)) {
                queue.remove(i);
            }
        }
        queueManager.setQueue(queue, false);
    }
}
