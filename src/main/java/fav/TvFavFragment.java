/*
 * Shows the user's favourite stations as cards in a five-column leanback grid. onCreate sets up
 * the grid and a click listener, then reads the favourites in a background task. The task posts
 * them to the main thread, where they go into the adapter the grid already shows. Clicking a
 * Station card starts playback through DashFragment with the source tag tv_favourites.
 */
package fav;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.hv.galsarel.R;
import com.hv.galsarel.tv.dash.DashFragment;
import com.hv.galsarel.tv.dash.StationCardPresenter;

import java.util.List;

import app.cover.ThreadUtils;
import app.storage.Station;
import app.storage.StationRepository;

/**
 * The user's favourite stations on TV, in their order; choosing one plays it and opens the TV
 * player.
 */
public class TvFavFragment extends VerticalGridSupportFragment {

    private final ArrayObjectAdapter stations = new ArrayObjectAdapter(new StationCardPresenter());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.tv_row_favourites));
        VerticalGridPresenter grid = new VerticalGridPresenter();
        grid.setNumberOfColumns(5);
        setGridPresenter(grid);
        setAdapter(stations);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Station) {
                DashFragment.playAndOpenPlayer(requireActivity(), (Station) item, "tv_favourites");
            }
        });

        // The application context is taken here, on the main thread, so the background task never
        // calls requireContext after the fragment may have detached.
        final Context context = requireContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadUtils.executeInBackground(() -> {
            StationRepository repository = new StationRepository();
            repository.setContext(context);
            List<Station> favourites = repository.selectFavStationsOrdered();
            // The adapter is changed only on the main thread, and addAll keeps the order the
            // repository returned.
            main.post(() -> stations.addAll(0, favourites));
        });
    }
}
