/*
 * Runs the TV search. onQueryTextSubmit asks RadioApi in a background task, then, on the main
 * thread, replaces the result rows with one row for each module whose module field is "stations".
 * The rows adapter reaches the search fragment through getResultsAdapter. The click listener set
 * in onCreate plays a chosen Station through DashFragment with the source tag tv_search. Typing
 * alone starts no search.
 */
package search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hv.galsarel.tv.dash.DashFragment;
import com.hv.galsarel.tv.dash.StationCardPresenter;

import api.RadioApi;
import app.cover.JsonUtils;
import app.cover.ThreadUtils;
import app.remote2.JsonListResponse;
import app.storage.Station;
import responses.SearchResponse2;

/**
 * TV search: each submitted query asks the API and shows the station results as rows; choosing a
 * station plays it and opens the TV player.
 */
public class TvSearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider {

    private final ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSearchResultProvider(this);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Station) {
                DashFragment.playAndOpenPlayer(requireActivity(), (Station) item, "tv_search");
            }
        });
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rows;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Returning false leaves text changes unhandled, so the results change only on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty or null query is reported as not handled and sends no request.
        if (TextUtils.isEmpty(query)) return false;
        final Context context = requireContext().getApplicationContext();
        ThreadUtils.executeInBackground(() -> {
            SearchResponse2 response = RadioApi.with(context).getSearchQuery(query);
            // A failed response is treated like an empty one: the rows are still cleared below.
            JsonListResponse data = response.isSuccess() ? response.getData() : null;
            main.post(() -> {
                // Clearing first makes each submit replace the earlier results, even when the new
                // answer yields no rows.
                rows.clear();
                if (data == null || data.items == null) return;
                for (JsonObject module : data.items) {
                    // Modules of any other kind, or without an items key, add no row.
                    if (!"stations".equals(JsonUtils.getStringDeep(module, "module")) || !module.has("items")) continue;
                    ArrayObjectAdapter stations = new ArrayObjectAdapter(new StationCardPresenter());
                    for (JsonElement e : module.getAsJsonArray("items")) {
                        // Elements of items that are not JSON objects are skipped.
                        if (e.isJsonObject()) stations.add(Station.fromJson(e.getAsJsonObject()));
                    }
                    // The header id is the row's index at the time it is added: the first row gets
                    // 0, the next 1.
                    rows.add(new ListRow(new HeaderItem(rows.size(), JsonUtils.getStringDeep(module, "label")), stations));
                }
            });
        });
        return true;
    }
}
