/*
 * Shows a fixed list of stations, handed in through withStations, as a list screen without
 * pull-to-refresh. onAttach keeps the host context as a navigation listener and onDetach clears
 * it, and the toolbar's back icon forwards clicks to that listener. onCreateView wraps each
 * station in a queue item and pushes the list to the inherited adapter. bindView fills the
 * inherited toolbar, recycler and app bar fields and adds a search action.
 */
package app.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.NavigationListener;

import app.cover.SafeCast;

import app.feed.items.QueueItem;

import app.feed.items.ListItem;

import app.storage.Station;

import app.fragments.FragmentName;

import app.theme.ThemeHelper;

import java.util.ArrayList;

@FragmentName(simpleFragmentName = "Static Stations List")
public class StaticStationsFragment extends BasicModernListFragment {

    /**
     * Set only by withStations and not written to the bundle, so an instance created through the
     * no-argument constructor has null here, which onCreateView treats as an empty list.
     */
    private ArrayList<Station> stations;

    /**
     * Null whenever no listener was obtained or the fragment is detached, so every use must check
     * it.
     */
    transient private NavigationListener navigationListener;

    /**
     * Stores the caller's list reference directly, without copying it.
     */
    public static StaticStationsFragment withStations(@NonNull ArrayList<Station> stations) {
        StaticStationsFragment fragment = new StaticStationsFragment();
        fragment.stations = stations;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore_child;
    }

    @Override
    public boolean isAdsEnabled() {
        return true;
    }

    @Override
    public void onTouch(MotionEvent ev) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        ArrayList<ListItem> newItems = new ArrayList<>();
        // Each station becomes one QueueItem, so two stations give two items; null stations give
        // an empty list that is still passed to the adapter.
        if (stations != null) {
            for (Station station : stations) {
                QueueItem item = new QueueItem();
                item.station = station;
                newItems.add(item);
            }
        }
        getAdapter().updateItems(newItems, "notify");

        return root;
    }

    @Override
    public void onDetach() {

        // Cleared before super so the toolbar click, which checks for null, stops forwarding once
        // detached.
        navigationListener = null;

        super.onDetach();
    }

    @Override
    @NonNull
    public String getEventSource() {
        // These fixed strings identify this screen and do not depend on the station list.
        return "explore_music_icon";
    }

    @Override
    public String getScreenName() {
        return "explore";
    }

    @Override
    public String getFavSource() {
        return "explore_static_list";
    }

    @Override
    public String getSourceTag() {
        return "stories_explore_list";
    }

    @Override
    public void bindView(View root, Bundle savedInstanceState) {
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recycler);
        appBar = root.findViewById(R.id.appBar);

        SwipeRefreshLayout swipeRefreshLayout = root.findViewById(R.id.swipeContainer);
        // The list is fixed, so pull-to-refresh is turned off.
        swipeRefreshLayout.setEnabled(false);

        ThemeHelper.attachScrollVisibility(recyclerView, root.findViewById(R.id.toolbar_shadow));
        ThemeHelper.applyDefaultPressable(toolbar);

        toolbar.setTitle(getResources().getString(R.string.settings_radio_stations_header));
        // Without an activity the back icon and its click handler are not set.
        if (getActivity() != null) {
            toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(getActivity(),
                    getNavigationIconRes(), getPrimaryColor()));
            toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));

            toolbar.setNavigationOnClickListener(v -> {
                if (navigationListener != null) navigationListener.onNavigationIconClick(v);
            });
        }
        // Search action opens the dashboard search when hosted by DashBoardActivity
        toolbar.getMenu()
                .add(Menu.NONE, 1028, 2, R.string.search_title)
                .setIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), R.drawable.ic_search_main_toolbar,
                        ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_toolbar_text)))
                .setOnMenuItemClickListener(item -> {
                    // Other hosts ignore the click; returning false leaves the event unconsumed,
                    // so other menu handlers can still receive it.
                    if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).openSearch("toolbar_search");
                    }
                    return false;
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    }
}
