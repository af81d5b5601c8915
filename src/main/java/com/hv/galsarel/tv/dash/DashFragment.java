/*
 * Builds the TV home screen as rows of cards, all filled by one background load. load() reads
 * favourites from the local station store and asks the radio API for a nearby station list and a
 * genre module list. It then posts to the main thread, where the rows are cleared and rebuilt and
 * any empty list is skipped. Clicks go to onItemClicked, which tells stations from genre links by
 * their type. The explore grid also uses playAndOpenPlayer.
 */
package com.hv.galsarel.tv.dash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.google.gson.JsonObject;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.tv.ExploreListActivityTV;
import com.hv.galsarel.activities.tv.PlayerActivityTV;
import com.hv.galsarel.activities.tv.SearchActivityTV;
import com.hv.galsarel.proto.ActivityThemed;

import java.util.ArrayList;
import java.util.List;

import api.RadioApi;
import app.cover.JsonUtils;
import app.cover.ThreadUtils;
import app.remote2.ExploreData;
import app.remote2.ExploreListData;
import app.storage.Station;
import app.storage.StationRepository;
import browse.ExploreParams;
import proto.ExploreListResponse;
import proto.ExploreResponse;

/**
 * The TV home: a row of the user's favourites, a row of the stations near the user and a row of
 * genre lists. Choosing a station plays it and opens the TV player; choosing a genre opens its
 * list; the title's search opens the TV search.
 */
public class DashFragment extends BrowseSupportFragment {

    /**
     * The rows of the screen, each one a ListRow added by addRow; showStation relies on this when
     * it casts.
     */
    private final ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
    /**
     * load's background work returns through this handler, so the adapters are changed only on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name_main));
        setHeadersState(HEADERS_ENABLED);
        setAdapter(rows);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> onItemClicked(item));
        setOnSearchClickedListener(v -> startActivity(new Intent(requireContext(), SearchActivityTV.class)));
        // The first load starts at creation; reloadConfig and refreshPremium start the later ones.
        load();
    }

    private void onItemClicked(Object item) {
        if (item instanceof Station) {
            playAndOpenPlayer(requireActivity(), (Station) item, "tv_dashboard");
        } else if (item instanceof StationCardPresenter.ExploreLink) {
            StationCardPresenter.ExploreLink link = (StationCardPresenter.ExploreLink) item;
            ExploreListActivityTV.start(requireContext(), link.url, link.title, link.type);
        }
    }

    /**
     * Plays the station chosen on a TV screen and opens the TV player.
     */
    public static void playAndOpenPlayer(android.app.Activity activity, Station station, String source) {
        ((ActivityThemed) activity).playStation(station, source);
        // The activity must be an ActivityThemed, or the cast throws ClassCastException before
        // anything plays.
        activity.startActivity(new Intent(activity, PlayerActivityTV.class));
    }

    private void load() {
        // The application context is captured so the background work holds no reference to the
        // activity.
        final Context context = requireContext().getApplicationContext();
        ThreadUtils.executeInBackground(() -> {
            StationRepository repository = new StationRepository();
            repository.setContext(context);
            List<Station> favourites = repository.selectFavStationsOrdered();

            List<Station> local = new ArrayList<>();
            ExploreListResponse localResponse = RadioApi.with(context).getExploreList(ExploreParams.TV, "create", System.currentTimeMillis());
            // A failed request, or one with no data or no items, leaves the list empty, and its
            // row is then left out.
            if (localResponse.isSuccess() && localResponse.getData() != null && localResponse.getData().items != null) {
                for (app.remote2.Station data : localResponse.getData().items) {
                    local.add(Station.fromStationData(data));
                }
            }

            List<StationCardPresenter.ExploreLink> genres = new ArrayList<>();
            ExploreResponse genresResponse = RadioApi.with(context).getExplore(ExploreParams.TV_GENRES, "create", System.currentTimeMillis(), 1);
            ExploreData data = genresResponse.isSuccess() ? genresResponse.getData() : null;
            if (data != null && data.items != null) {
                for (JsonObject module : data.items) {
                    String url = JsonUtils.getStringDeep(module, "next", "url");
                    // Modules without a next url are dropped; each kept one becomes a link of type
                    // 1, titled with its label field.
                    if (url != null) {
                        genres.add(new StationCardPresenter.ExploreLink(url, JsonUtils.getStringDeep(module, "label"), 1));
                    }
                }
            }

            mainHandler.post(() -> {
                // The fragment may have been detached while the requests ran, and addRow's
                // getString needs it attached.
                if (!isAdded()) return;
                // Clearing first lets a later load replace the rows instead of adding to them.
                rows.clear();
                addRow(R.string.tv_row_favourites, favourites);
                addRow(R.string.tv_row_local, local);
                addRow(R.string.tv_row_genres, genres);
            });
        });
    }

    private void addRow(int title, List<?> items) {
        if (items == null || items.isEmpty()) return;
        ArrayObjectAdapter row = new ArrayObjectAdapter(new StationCardPresenter());
        row.addAll(0, items);
        // Header ids follow the count of rows already added. With favourites empty, the nearby row
        // gets id 0 and genres gets 1.
        rows.add(new ListRow(new HeaderItem(rows.size(), getString(title)), row));
    }

    /**
     * Moves the selection to the station's card, when a row shows it.
     */
    public void showStation(Station station) {
        for (int r = 0; r < rows.size(); r++) {
            ObjectAdapter row = ((ListRow) rows.get(r)).getAdapter();
            for (int i = 0; i < row.size(); i++) {
                Object item = row.get(i);
                // Matches by uri only, so a station without a uri is never found, and only the
                // first match is selected.
                if (item instanceof Station && station.uri != null && station.uri.equals(((Station) item).uri)) {
                    setSelectedPosition(r, false, new ListRowPresenter.SelectItemViewHolderTask(i));
                    return;
                }
            }
        }
    }

    /**
     * Both reloads run only while the fragment is attached, and each refetches all three lists.
     */
    public void reloadConfig() {
        if (isAdded()) load();
    }

    public void refreshPremium() {
        if (isAdded()) load();
    }
}
