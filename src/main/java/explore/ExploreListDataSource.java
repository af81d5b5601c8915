/*
 * Page-keyed source that loads explore stations from RadioApi on its own thread pool and hands
 * each page to the paging callbacks on the main thread. Each loaded item becomes a Station with
 * its favorite and playing flags set from the StationMatcher. Null entries are inserted where the
 * ad config places ad slots. The initial load stores the ad config, adjusts its unit id when ads
 * are disabled, and reports it to the listener; later pages reuse it. The response's next link is
 * the key for the following page. Every load publishes RUNNING, then SUCCESS or ERROR, on the
 * status LiveData. A failed load keeps its params and callback so retryLastLoad can reissue it.
 */
package explore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.bugsnag.android.Severity;
import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.RadioApi;
import app.ads2.AdsManager;
import app.cover.ThreadUtils;
import app.remote2.ExploreListData;
import app.storage.Station;
import logging2.Logger;
import stationlist.StationMatcher;
import util.log.LogHelper;

public class ExploreListDataSource extends PageKeyedDataSource<String, Station> {

    private final LogHelper.TagBuilder logger = LogHelper.create("ExploreListDataSource");
    private final ExecutorService executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("ExploreListDataSource Task"));
    /**
     * Used to deliver results to the paging callbacks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final RadioApi apiClient;
    private final Context appContext;
    private final String listKey;
    /**
     * Position of the next list entry across every page this instance has loaded, counting
     * stations and ad slots alike, so ad spacing continues across page boundaries; a new instance
     * after invalidation starts again at 0.
     */
    private int itemIndex = 0;
    @NonNull
    private final StationMatcher favoriteStore;
    @NonNull
    private final AdConfigListener adConfigListener;

    @Nullable
    private ConditionCheck conditionCheck;

    @Nullable
    private ExploreListData.ExploreListAdParams adConfig;

    /**
     * Holds only the most recent failure; a successful load clears it, and a newer failure
     * replaces it.
     */
    private PendingRetry pendingRetry;

    @NonNull
    private final MutableLiveData<ListStatus> statusLiveData;
    @NonNull
    private final Prefs prefs;

    public ExploreListDataSource(
        @NonNull Context context,
        @NonNull String listKey,
        @NonNull StationMatcher favoriteStore,
        @NonNull AdConfigListener adConfigListener,
        @Nullable ConditionCheck conditionCheck
    ) {
        this.listKey = listKey;
        this.favoriteStore = favoriteStore;
        this.adConfigListener = adConfigListener;
        this.conditionCheck = conditionCheck;
        appContext = context.getApplicationContext();

        apiClient = RadioApi.with(appContext);
        statusLiveData = new MutableLiveData<>();
        prefs = Prefs.getInstance(context);
    }

    // Inserts a null placeholder where the ad config places an ad slot
    private void addAdSlot(ArrayList<Station> items) {
        // Ad slots need accepted terms, finished ad init, no pass from the condition check, and an
        // ad config with a position; if any is missing, no slot is added.
        boolean isPro = conditionCheck != null && conditionCheck.isAllowed();
        if (prefs.isTermsAccepted() && prefs.isAdsInitDone() && !isPro && adConfig != null && adConfig.pos != null) {
            // Example with pos 3 and multiple 5: slots go at indexes 3, 8, 13 and so on, since at
            // 8 the index is at least 3 + 5 and (8 - 3) % 5 == 0. With no multiple, or a multiple
            // of 0 or less, only index 3 gets a slot.
            if (itemIndex == adConfig.pos) {
                items.add(null);
                // The slot takes up the index, so the station added after it lands one position
                // later.
                itemIndex++;
            } else if (adConfig.multiple != null && adConfig.multiple > 0
                && itemIndex >= (adConfig.pos + adConfig.multiple) && (itemIndex - adConfig.pos) % adConfig.multiple == 0) {
                items.add(null);
                itemIndex++;
            }
        }
    }

    @Override
    public void loadAfter(@NonNull final LoadParams<String> params, @NonNull final LoadCallback<String, Station> callback) {
        // Loading is shown at once for later pages, with no delay as in loadInitial.
        statusLiveData.postValue(ListStatus.RUNNING_STATUS);
        executor.execute(() -> {
            // params.key is the next link from the previous page, used here in place of the list
            // key.
            ApiResult<ExploreListData> result = apiClient.getExploreList(params.key, "item", System.currentTimeMillis());
            // A success result without data is treated as a failure.
            if (!result.isSuccess() || result.getData() == null) {
                PendingRetry retry = new PendingRetry();
                // Overwrites any pending initial retry, so after this only the later-page load is
                // retried.
                pendingRetry = retry;
                retry.afterParams = params;
                retry.afterCallback = callback;
                mainHandler.post(() -> statusLiveData.postValue(ListStatus.ERROR_STATUS));
                return;
            }

            pendingRetry = null;

            ExploreListData data = result.getData();
            // A null next link tells the paging library there are no more pages.
            String next = data.links != null ? data.links.next : null;

            final ArrayList<Station> items = new ArrayList<>();
            if (data.items != null && data.items.size() > 0) {
                for (app.remote2.Station item : data.items) {
                    // Called before each station, so a slot whose index comes up appears ahead of
                    // that station.
                    addAdSlot(items);

                    final Station newStation = Station.fromStationData(item);
                    newStation.isFav = favoriteStore.isFavoriteStationUri(newStation.uri);
                    newStation.isPlaying = favoriteStore.isPlayingStation(newStation);
                    items.add(newStation);
                    itemIndex++;
                }
            }

            // Runs on the main thread; a throwing callback is logged as a warning, and status
            // still moves to SUCCESS.
            mainHandler.post(() -> {
                try {
                    callback.onResult(items, next);
                } catch (Exception e) {
                    Logger.logError(e, Severity.WARNING);
                }
                statusLiveData.postValue(ListStatus.SUCCESS_STATUS);
            });
        });
    }

    @Override
    public void loadBefore(@NonNull LoadParams<String> params, @NonNull LoadCallback<String, Station> callback) {

    }

    @Override
    public void loadInitial(@NonNull final LoadInitialParams<String> params, @NonNull final LoadInitialCallback<String, Station> callback) {
        long start = SystemClock.elapsedRealtime();
        // The timer posts RUNNING only if the request takes longer than 500 ms, so fast loads do
        // not briefly show a spinner.
        Timer loadingTimer = new Timer();
        TimerTask loadingTask = new TimerTask() {
            @Override
            public void run() {
                statusLiveData.postValue(ListStatus.RUNNING_STATUS);
            }
        };
        loadingTimer.schedule(loadingTask, 500);
        executor.execute(() -> {
            long ts = SystemClock.elapsedRealtime();

            ApiResult<ExploreListData> result = apiClient.getExploreList(listKey, "item", System.currentTimeMillis());
            // If the task has already fired, RUNNING stays until the result replaces it.
            loadingTimer.cancel();
            loadingTimer.purge();
            if (!result.isSuccess() || result.getData() == null) {
                PendingRetry retry = new PendingRetry();
                pendingRetry = retry;
                retry.initialParams = params;
                retry.initialCallback = callback;
                mainHandler.post(() -> statusLiveData.postValue(ListStatus.ERROR_STATUS));
                return;
            }

            ExploreListData data = result.getData();
            pendingRetry = null;
            String next = data.links != null ? data.links.next : null;
            String prev = data.links != null ? data.links.prev : null;

            final ArrayList<Station> items = new ArrayList<>();

            // Replaced on every initial load, so a refresh picks up new ad settings.
            adConfig = data.ad;
            if (adConfig != null && AdsManager.isAdsDisabled(appContext)) {
                // When ads are disabled, the listener and the list see the fallback unit id
                // instead of the one from the server.
                adConfig.unit_id = AdsManager.getFallbackUnitId();
            }
            if (adConfigListener != null) {
                // Called on an executor thread, not the main thread.
                adConfigListener.onAdConfig(adConfig);
            }

            // A config without a unit id is only reported; it still drives slot placement.
            if (adConfig != null && adConfig.unit_id == null) {
                Logger.log("List Ad Config: " + adConfig);
                Logger.logError(new RuntimeException("Invalid list ad config"), Severity.INFO);
            }

            if (data.items != null && data.items.size() > 0) {
                for (app.remote2.Station item : data.items) {
                    addAdSlot(items);

                    final Station newStation = Station.fromStationData(item);
                    newStation.isFav = favoriteStore.isFavoriteStationUri(newStation.uri);
                    newStation.isPlaying = favoriteStore.isPlayingStation(newStation);
                    items.add(newStation);
                    itemIndex++;
                }
            }

            mainHandler.post(() -> {
                try {
                    // prev is passed as the previous key, but loadBefore never uses it.
                    callback.onResult(items, prev, next);
                } catch (Exception e) {
                    Logger.logError(e, Severity.WARNING);
                }
                statusLiveData.postValue(ListStatus.SUCCESS_STATUS);
            });
        });
    }

    @Nullable
    public ExploreListData.ExploreListAdParams getAdConfig() {
        return adConfig;
    }

    public MutableLiveData<ListStatus> getStatusLiveData() {
        return statusLiveData;
    }

    /**
     * A pending first-page request is preferred over a later-page one. With nothing pending, this
     * does nothing.
     */
    public void retryLastLoad() {
        // Each reissued load dispatches to the executor again, so this returns at once whatever
        // the thread.
        if (pendingRetry != null) {
            if (pendingRetry.initialParams != null && pendingRetry.initialCallback != null) {
                loadInitial(pendingRetry.initialParams, pendingRetry.initialCallback);
            } else if (pendingRetry.afterParams != null && pendingRetry.afterCallback != null) {
                loadAfter(pendingRetry.afterParams, pendingRetry.afterCallback);
            }
        }
    }

    /**
     * Only one pair is filled, depending on which load failed; the other pair stays null.
     */
    private static class PendingRetry {
        LoadParams<String> afterParams;
        LoadCallback<String, Station> afterCallback;
        LoadInitialParams<String> initialParams;
        LoadInitialCallback<String, Station> initialCallback;
    }
}
