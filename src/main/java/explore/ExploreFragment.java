/*
 * Shows one explore list as a five-column card grid. onCreate reads the title and url arguments
 * and sets up the grid. It then fetches the list on a background thread and posts each station to
 * the main thread, where it is appended to the adapter.
 */
package explore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.hv.galsarel.tv.dash.DashFragment;
import com.hv.galsarel.tv.dash.StationCardPresenter;

import api.RadioApi;
import app.cover.ThreadUtils;
import app.storage.Station;
import proto.ExploreListResponse;

/**
 * A TV explore list (arguments "url", "title", "type"): the stations of the list as a grid;
 * choosing one plays it and opens the TV player.
 */
public class ExploreFragment extends VerticalGridSupportFragment {

    /**
     * Filled only by main-thread posts; StationCardPresenter draws each card.
     */
    private final ArrayObjectAdapter stations = new ArrayObjectAdapter(new StationCardPresenter());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        setTitle(args.getString("title"));
        VerticalGridPresenter grid = new VerticalGridPresenter();
        grid.setNumberOfColumns(5);
        setGridPresenter(grid);
        setAdapter(stations);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Station) {
                // Same path as the home screen, with tv_explore as the source passed on to
                // playStation.
                DashFragment.playAndOpenPlayer(requireActivity(), (Station) item, "tv_explore");
            }
        });

        final String url = args.getString("url");
        final Context context = requireContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadUtils.executeInBackground(() -> {
            ExploreListResponse response = RadioApi.with(context).getExploreList(url, "tv_explore", System.currentTimeMillis());
            // A failed or empty response posts nothing, and the grid stays empty.
            if (response.isSuccess() && response.getData() != null && response.getData().items != null) {
                for (app.remote2.Station data : response.getData().items) {
                    Station station = Station.fromStationData(data);
                    // Posts run in order, so cards appear one at a time in the list's order; a
                    // list of 20 stations makes 20 posts.
                    main.post(() -> stations.add(station));
                }
            }
        });
    }
}
