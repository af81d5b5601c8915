/*
 * Loads the explore feed on a background executor, showing a disk copy first when possible and
 * then replacing it with fresh API data. load cancels the previous LoadTask and runs a supplier
 * that may pass cached items straight to the callback as page 1. The supplier then calls RadioApi
 * and returns a list that onPostExecute hands to the same callback as page 2. Fresh results are
 * parsed by ItemParser, written back as JSON in the app cache directory, and their version is
 * recorded in Prefs. load and cancelLoad share the loadTask field under the instance lock.
 */
package app.station;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.proto.CountdownTimer;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import app.cover.ThreadUtils;
import app.cover.VariousHelper;

import app.feed.items.DividerItem;
import app.feed.items.ListItem;
import app.feed.items.SearchErrorItem;

import app.remote2.ExploreData;

import api.RadioApi;

import com.hv.galsarel.data.RecentTable;
import app.storage.StationRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExploreDataRepository {

    /**
     * Cache file names inside context.getCacheDir(): mode 1 uses explore.cache, every other mode
     * uses music.cache.
     */
    private final String exploreCacheName = "explore.cache";
    private final String musicCacheName = "music.cache";

    /**
     * Receives feed items with the cache key and source tag of the request; page is 1 for items
     * read from disk and 2 for items from the finished task.
     */
    public interface ResultCallback2 {
        void onResult(ArrayList<ListItem> items, @NonNull String cacheKey, @NonNull String source, int page);
    }

    /**
     * Runs one ItemsSupplier on the repository executor and delivers its non-null result as page 2
     * unless the task was cancelled.
     */
    private static class LoadTask extends AsyncTask<ItemsSupplier, Void, ArrayList<ListItem>> {
        private final ResultCallback2 callback;
        private final String cacheKey;
        private final String source;

        public LoadTask(@Nullable ResultCallback2 callback, @NonNull String cacheKey, @NonNull String source) {
            super();
            this.callback = callback;
            this.cacheKey = cacheKey;
            this.source = source;
        }

        @Override
        protected ArrayList<ListItem> doInBackground(ItemsSupplier... itemsSuppliers) {
            // Only the first supplier is used; load always passes exactly one.
            return itemsSuppliers[0].get();
        }

        @Override
        protected void onPostExecute(ArrayList<ListItem> items) {
            // A null result means there is nothing new to show, for example when the cached list
            // is still current, so the callback is skipped. Cancellation is checked here on the
            // main thread.
            if (!isCancelled() && callback != null && items != null) {
                callback.onResult(items, cacheKey, source, 2);
            }
        }
    }

    private interface ItemsSupplier {
        ArrayList<ListItem> get();
    }

    private final RadioApi dataManager;
    private final ItemParser parser;
    private final ExecutorService executor;

    private final Context context;
    private final StationRepository itemSource;
    private final RecentTable mediaSource;
    private LoadTask loadTask;

    {
        // Instance initializer: a cached pool creates threads on demand, so a new load does not
        // wait for a cancelled one to finish.
        executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("ExploreDataRepository Task"));
    }

    /**
     * Wires up the API client, the parser, and the station and recent-item sources the parser
     * needs; the context is also used for the cache files and Prefs.
     */
    public ExploreDataRepository(Context context) {
        this.context = context;
        dataManager = RadioApi.with(context);
        parser = new ItemParser();
        itemSource = new StationRepository();
        itemSource.setContext(context);

        mediaSource = new RecentTable();
        mediaSource.setContext(context);
    }

    @NonNull
    private ArrayList<ListItem> toItems(ExploreData explore) {
        // Every parsed list ends with a DividerItem, so a feed of n parsed items yields n + 1
        // entries.
        ArrayList<ListItem> list = parser.setItems(explore.items).setItemSource(itemSource).setMediaSource(mediaSource).setContext(context).parseItems();
        list.add(new DividerItem());
        return list;
    }

    @Nullable
    private ArrayList<ListItem> readCache(int mode) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            File file = new File(context.getCacheDir(), mode == 1 ? exploreCacheName : musicCacheName);
            ExploreData cache;
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                cache = gson.fromJson(reader, ExploreData.class);
            }
            if (cache != null && cache.items != null && !cache.items.isEmpty()) {
                return toItems(cache);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Overwrites the mode's cache file with the whole ExploreData as JSON, nulls included; any
     * exception is swallowed, so a failed write never changes the load result.
     */
    private void writeCache(@NonNull ExploreData explore, String cacheKey, int mode) {
        try {
            File file = new File(context.getCacheDir(), mode == 1 ? exploreCacheName : musicCacheName);
            Gson gson = new GsonBuilder().serializeNulls().create();
            String json = gson.toJson(explore);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(json.getBytes());
                fos.flush();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Cancels and forgets the running task; when none is running it only clears the field.
     */
    public synchronized void cancelLoad() {
        LoadTask task = loadTask;
        if (task != null) {
            task.cancel(true);
        }
        loadTask = null;
    }

    public synchronized void load(@Nullable String groupTag, @NonNull String cacheKey, @NonNull String source, long id, ResultCallback2 callback, int mode, @NonNull Runnable onLoadingCallback) {
        // The previous task is cancelled before the field is replaced, so only the newest task's
        // result passes the isCancelled check in onPostExecute.
        LoadTask task = loadTask;
        if (task != null) {
            task.cancel(true);
        }

        final CountdownTimer loadingTimer = new CountdownTimer();
        // The loading callback is armed with 500 and cancelled once cached items are delivered or
        // the API call returns, so it only matters for loads that take longer.
        loadingTimer.start(onLoadingCallback, 500);

        (loadTask = new LoadTask(callback, cacheKey, source)).executeOnExecutor(executor,
                (ItemsSupplier) () -> {

                    boolean groupTagNull = groupTag == null;
                    // The disk cache is read only for an ungrouped first load: the callback is
                    // present, groupTag is null and cacheKey equals "create" in any letter case.
                    boolean readCache = callback != null && groupTagNull && "create".equalsIgnoreCase(cacheKey);
                    // Version key for Prefs: null for mode 1 and "music" otherwise, matching the
                    // choice of cache file.
                    String cacheTag = mode == 1 ? null : "music";
                    ArrayList<ListItem> cachedList = null;

                    if (readCache) {
                        cachedList = readCache(mode);
                        if (cachedList != null) {
                            loadingTimer.cancel();
                            // Delivered directly from the executor thread before the network call,
                            // so the receiver must accept calls off the main thread.
                            callback.onResult(cachedList, cacheKey, "create_cache", 1);
                        }
                    }

                    //load api results
                    ApiResult<ExploreData> result = dataManager.getExplore(groupTag, cacheKey, id, mode);

                    loadingTimer.cancel();

                    //api call success
                    if (result.isSuccess()) {
                        ExploreData explore = result.getData();

                        //check if cache version is match
                        if (explore == null || !Prefs.getInstance(context).isExploreCacheVersionMatch(explore.version, cacheTag) || cachedList == null) {

                            //check explore data
                            if (explore != null && explore.items != null && !explore.items.isEmpty()) {
                                ArrayList<ListItem> list = toItems(explore);
                                // Only ungrouped feeds are cached, matching the read condition;
                                // the version is stored after the file is written.
                                if (groupTagNull) {
                                    writeCache(explore, cacheKey, mode);
                                    Prefs.getInstance(context).setExploreCacheVersion(explore.version, cacheTag);
                                }
                                return list;
                            }
                            // A successful but empty response yields an empty list, which still
                            // reaches the callback as page 2.
                            return new ArrayList<>();
                        }

                        //api call failed
                    } else if (cachedList == null || cachedList.isEmpty()) {
                        ArrayList<ListItem> itemsError = new ArrayList<>();
                        SearchErrorItem item = new SearchErrorItem();
                        // Picks server-error text when a network connection exists and no-internet
                        // text otherwise; both variants carry a retry label.
                        if (VariousHelper.isNetworkConnected(context)) {
                            item.title = context.getString(R.string.placeholder_error_server_title);
                            item.message = context.getString(R.string.placeholder_error_server_msg);
                        } else {
                            item.title = context.getString(R.string.placeholder_error_no_internet_title);
                            item.message = context.getString(R.string.placeholder_error_no_internet_msg);
                        }
                        item.retryLabel = context.getString(R.string.label_retry);
                        itemsError.add(item);
                        return itemsError;
                    }
                    return null;
                });
    }
}
