/*
 * View model that builds the paged station list from an ExploreDataSourceFactory and exposes it
 * with a status that follows whichever data source is current. refresh and retry go straight to
 * the factory. Each time a data source is invalidated, the optional ReloadCallback is notified.
 */
package explore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import stationlist.StationMatcher;

import java.util.concurrent.Executors;

import app.cover.ThreadUtils;
import app.remote2.ExploreListData;
import app.storage.Station;

public class ExploreViewModel extends ViewModel {

    private final LiveData<PagedList<Station>> pagedList;
    private final LiveData<ListStatus> statusLiveData;
    private final ExploreDataSourceFactory dataSourceFactory;
    /**
     * Read at every invalidation, so it can be set or cleared at any time; null means
     * invalidations go unreported.
     */
    private ReloadCallback listener;

    public ExploreViewModel(
        Context context,
        String listKey,
        StationMatcher favoriteStore,
        @NonNull AdConfigListener adConfigListener,
        @NonNull ConditionCheck conditionCheck
    ) {
        dataSourceFactory = new ExploreDataSourceFactory(
            context,
            listKey,
            () -> {
                if (listener != null) {
                    listener.onReload();
                }
            },
            favoriteStore,
            adConfigListener,
            conditionCheck
        );

        // switchMap re-subscribes to each new source's status LiveData, so updates from replaced
        // sources no longer reach observers.
        statusLiveData = Transformations.switchMap(dataSourceFactory.getDataSourceLiveData(), ExploreListDataSource::getStatusLiveData);

        // Without placeholders the list only grows as pages arrive. Neither load method passes
        // these sizes to the API, so the number of items per page is set by the server.
        PagedList.Config pagedListConfig = new PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(15)
            .setPageSize(15)
            .build();

        pagedList = new LivePagedListBuilder<>(dataSourceFactory, pagedListConfig)
            .setFetchExecutor(Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("LivePagedList Task")))
            .build();
    }

    @Nullable
    public ExploreListData.ExploreListAdParams getAdConfig() {
        return dataSourceFactory.getAdConfig();
    }

    public LiveData<PagedList<Station>> getPagedList() {
        return pagedList;
    }

    public LiveData<ListStatus> getStatus() {
        return statusLiveData;
    }

    public void refresh() {
        dataSourceFactory.refresh();
    }

    public void retry() {
        dataSourceFactory.retry();
    }

    public void setRetryListener(@Nullable ReloadCallback listener) {
        this.listener = listener;
    }

    public interface ReloadCallback {
        void onReload();
    }
}
