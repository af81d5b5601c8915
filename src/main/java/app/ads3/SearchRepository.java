/*
 * Builds the item lists shown by the search screen. An empty query yields history content drawn
 * from the search history table and the recently played table, depending on mode. A non-empty
 * query is optionally saved to history and sent to the search engine, whose response is mapped
 * into result, no-results or error items. Every request runs on the executor through runAsync,
 * which cancels the previous task. Results reach the SearchCallback either when the task completes
 * or from the engine's response, the latter only while that task is still current.
 */
package app.ads3;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.search.engine.SearchManager;
import com.hv.galsarel.translations.R;

import api.RadioApi;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;
import app.feed.items.DividerItem;
import app.feed.items.LastPlayedItem;
import app.feed.items.LegacyTitleItem;
import app.feed.items.ListItem;
import app.feed.items.NoResultsItem;
import app.feed.items.SearchErrorItem;
import app.feed.items.SearchTitleItem;
import app.feed.items.TitleResItem;
import app.remote2.JsonListResponse;
import app.station.ItemParser;
import com.hv.galsarel.data.RecentTable;
import app.storage.SearchHistoryItem;
import app.storage.SearchHistoryTable;
import app.storage.StationRepository;
import app.layout.Padding;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchRepository {

    /**
     * Work run on the executor; a null result means the task itself delivers nothing.
     */
    private interface SearchTask {
        ArrayList<ListItem> compute();
    }

    public interface SearchCallback {
        void onResults(ArrayList<ListItem> items, @NonNull String source);
    }

    /**
     * The query field holds the source label given to runAsync, and the callback receives that
     * label unchanged.
     */
    private static class SearchAsyncTask extends AsyncTask<SearchTask, Void, ArrayList<ListItem>> {

        private final String query;
        private final SearchCallback callback;

        SearchAsyncTask(
                @Nullable SearchCallback callback,
                String query) {
            this.callback = callback;
            this.query = query;
        }

        @Override
        protected ArrayList<ListItem> doInBackground(SearchTask... task) {
            return task[0].compute();
        }

        @Override
        protected void onPostExecute(ArrayList<ListItem> items) {
            // cancel(true) from runAsync or cancelSearch makes a superseded task drop its result
            // here.
            if (isCancelled()) {
                return;
            }

            // A null list is how search signals that its results will come from the engine
            // callback instead.
            if (callback != null && items != null) {
                callback.onResults(items, query);
            }
        }
    }

    /**
     * A cached pool creates threads as needed, so a cancelled task can still be running while its
     * replacement starts.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("SearchModernDataRepository Task"));

    private final SearchHistoryTable historyDao;
    private final RadioApi dataApi;
    private final ItemParser mapper;
    private final StationRepository stationRepository;
    private final RecentTable recentTable;
    private final SearchManager searchEngine;
    private final Context context;
    private final int mode;

    /**
     * Latest task started by runAsync, guarded by this object's lock; null after cancelSearch.
     */
    private SearchAsyncTask runningTask;

    public SearchRepository(Context context, int mode) {
        this.context = context;
        this.mode = mode;

        historyDao = new SearchHistoryTable();
        historyDao.setContext(context);
        dataApi = RadioApi.with(context);
        mapper = new ItemParser();
        stationRepository = new StationRepository();
        stationRepository.setContext(context);
        recentTable = new RecentTable();
        recentTable.setContext(context);
        searchEngine = new SearchManager(context);
    }

    /**
     * Only the newest task may deliver, so the previous one is cancelled, interrupting its thread
     * if it is running, before the new one starts.
     */
    private synchronized void runAsync(SearchTask task, @Nullable SearchCallback callback, @NonNull String source) {
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        runningTask = new SearchAsyncTask(callback, source);
        runningTask.executeOnExecutor(executor, task);
    }

    @NonNull
    private ArrayList<ListItem> loadHistory(boolean smartSearch) {
        final ArrayList<ListItem> items = new ArrayList<>();

        // Newest first, capped at the table's show limit through the order clause.
        Cursor cursor = historyDao.select("*",
                null, null,
                "timestamp DESC LIMIT " + historyDao.getShowLimit());

        // No rows gives an empty list, without even the legacy header.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Smart mode makes a SearchTitleItem of each non-empty query. Otherwise a
                // LegacyTitleItem header with action 1 leads the feed history rows, and action 1
                // is the marker replaceHistory removes.
                if (smartSearch) {
                    do {
                        SearchHistoryItem item = BaseEntry.fromCursor(cursor, SearchHistoryItem.class);

                        if (item != null && !TextUtils.isEmpty(item.query)) {
                            items.add(SearchTitleItem.create(item));
                        }
                    } while (cursor.moveToNext());
                } else {
                    LegacyTitleItem titleItem = new LegacyTitleItem();
                    titleItem.action = 1;
                    items.add(titleItem);

                    do {
                        SearchHistoryItem item = BaseEntry.fromCursor(cursor, SearchHistoryItem.class);

                        if (item != null && !TextUtils.isEmpty(item.query)) {
                            items.add(app.feed.items.SearchHistoryItem.create(item));
                        }
                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
        }

        return items;
    }

    @Nullable
    private LastPlayedItem buildHistoryItem() {
        // Returned only when the recent table yields at least one item, so callers can skip the
        // section title.
        LastPlayedItem result = LastPlayedItem.create(recentTable, 0, null, false);

        if (result.items != null && result.items.size() > 0) {
            return result;
        }

        return null;
    }

    /**
     * Also makes isCurrent false for the task's pending engine response, so that response is
     * dropped.
     */
    public synchronized void cancelSearch() {
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        runningTask = null;
    }

    /**
     * Takes the one-element array filled by search; false while it is empty, after cancelSearch,
     * or once a newer task has replaced runningTask.
     */
    private synchronized boolean isCurrent(@NonNull SearchAsyncTask[] task) {
        return task[0] != null && runningTask == task[0];
    }

    /**
     * Clears the whole history table, then returns the given list without history rows that have
     * an entry and without legacy headers with action 1; a null list yields an empty one. It runs
     * through runAsync, so it cancels an in-flight search.
     */
    void replaceHistory(@Nullable ArrayList<ListItem> list, @NonNull SearchCallback callback, @NonNull String source) {
        runAsync(() -> {
            historyDao.delete(null, null);
            ArrayList<ListItem> filtered = new ArrayList<>();
            if (list != null) {
                for (ListItem item : list) {
                    if ( ((item instanceof app.feed.items.SearchHistoryItem) && ((app.feed.items.SearchHistoryItem) item).entry != null)
                            || (item instanceof LegacyTitleItem && ((LegacyTitleItem) item).action == 1) ) {
                        continue;
                    }
                    filtered.add(item);
                }
            }

            return filtered;
        }, callback, source);
    }

    public void deleteQuery(@Nullable String query, @Nullable Runnable callback) {
        // The delete runs asynchronously; the row count passed back is ignored, and callback, if
        // given, runs when the delete reports back.
        historyDao.deleteAsync(
                "query=?",
                new String[]{query},
                aLong -> {
                    if (callback != null) {
                        callback.run();
                    }
                });
    }

    /**
     * Writes on the calling thread, which is the background task when called from search.
     */
    public void saveQuery(String query) {
        SearchHistoryItem item = new SearchHistoryItem();
        item.query = query;
        item.timestamp = System.currentTimeMillis();

        historyDao.addToHistory(item);
    }

    public synchronized void search(@Nullable String query, boolean save, @NonNull SearchCallback callback, @NonNull String source) {
        // Holds this call's task. It is filled after runAsync returns, so the engine callback can
        // compare it with runningTask.
        final SearchAsyncTask[] self = new SearchAsyncTask[1];
        runAsync(() -> {
            // Modes 2 and 4 both show history for an empty query, and only mode 4 adds the
            // recently played block; any other mode returns an empty list here.
            final boolean isDiscover = 2 == mode;
            final boolean isSmart = 4 == mode;
            final boolean isHistory = isDiscover || isSmart;

            if (TextUtils.isEmpty(query)) {
                ArrayList<ListItem> items;

                items = new ArrayList<>();
                boolean addedTitle = false;

                // Example in mode 4 with recent items and history: history title (top padding 16),
                // last played block, suggest title (top padding 24), then history entries. With no
                // recent items, the history entries appear with no title.
                if (isSmart) {
                    LastPlayedItem lastPlayed = buildHistoryItem();

                    if (lastPlayed != null) {
                        TitleResItem titleItem = new TitleResItem();
                        titleItem.titleRes = R.string.search_header_history;
                        titleItem.padding = new Padding();
                        titleItem.padding.top = 16;
                        items.add(titleItem);
                        items.add(lastPlayed);
                        addedTitle = true;
                    }
                }

                if (isHistory) {
                    ArrayList<ListItem> history = loadHistory(true);
                    if (history.size() > 0) {
                        if (addedTitle) {
                            TitleResItem titleItem = new TitleResItem();
                            titleItem.titleRes = R.string.search_header_suggest;
                            titleItem.padding = new Padding();
                            titleItem.padding.top = 24;
                            items.add(titleItem);
                        }
                        items.addAll(history);
                    }
                }
                return items;
            }

            if (save) {
                saveQuery(query);
            }

            // The result arrives through this callback rather than as the task's return value, so
            // the null returned below tells onPostExecute to deliver nothing.
            searchEngine.search(query, response -> {
                // isCurrent takes the same lock as search, so it cannot read self before search
                // has stored the task; a response for a superseded or cancelled search is dropped
                // here.
                if (!isCurrent(self)) {
                    return;
                }
                ArrayList<ListItem> items;
                if (response.isSuccess()) {
                    JsonListResponse listResponse = response.getData();
                    List<JsonObject> itemList = listResponse != null ? listResponse.items : null;
                    // A successful response with no data or no items shows a single no-results
                    // row.
                    if (itemList != null && itemList.size() > 0) {
                        items = mapper.setItems(listResponse.items)
                                .setItemSource(stationRepository)
                                .setMediaSource(recentTable)
                                .parseItems();

                        // A divider always ends a non-empty result list.
                        items.add(new DividerItem());

                    } else {
                        items = new ArrayList<>();
                        NoResultsItem errorListItem = new NoResultsItem();
                        items.add(errorListItem);
                    }
                } else {
                    items = new ArrayList<>();
                    SearchErrorItem errorListItem = new SearchErrorItem();

                    // Connectivity picks the wording: a server error when online, no internet
                    // otherwise; both carry a retry label.
                    if (VariousHelper.isNetworkConnected(context)) {
                        errorListItem.title = context.getString(R.string.placeholder_error_server_title);
                        errorListItem.message = context.getString(R.string.placeholder_error_server_msg);
                    } else {
                        errorListItem.title = context.getString(R.string.placeholder_error_no_internet_title);
                        errorListItem.message = context.getString(R.string.placeholder_error_no_internet_msg);
                    }
                    errorListItem.retryLabel = context.getString(R.string.label_retry);
                    items.add(errorListItem);
                }

                callback.onResults(items, source);
            });

            return null;
        }, callback, source);
        // Assigned inside the synchronized method, so isCurrent, which needs the same lock, sees
        // it.
        self[0] = runningTask;
    }
}
