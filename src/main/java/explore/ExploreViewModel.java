package explore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.a1_2;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.z0_2;

import stationlist.StationMatcher;

import java.util.concurrent.Executors;

import t3.h0_2;
import t3.x0_2;

import app.cover.ThreadUtils;
import app.remote2.ExploreListData;
import app.storage.Station;

/**
 * Exposes the paged station list and the status of whichever data source is current.
 */
public class ExploreViewModel extends a1_2 {

    private final b0_2<x0_2<Station>> pagedList;
    private final b0_2<ListStatus> statusLiveData;
    private final ExploreDataSourceFactory dataSourceFactory;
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
                // This is the boundary callback. It forwards to the listener from setRetryListener
                // and does nothing while none is set.
                if (listener != null) {
                    listener.onReload();
                }
            },
            favoriteStore,
            adConfigListener,
            conditionCheck
        );

        // Tracks the factory's current source, so status keeps updating after a refresh builds a
        // new source.
        statusLiveData = z0_2.c(dataSourceFactory.getDataSourceLiveData(), ExploreListDataSource::getStatusLiveData);

        x0_2.d_2 pagedListConfig = new x0_2.d_2.a_2()
            .b(false)
            .c(15)
            .d(15)
            .a();

        // Paging work runs on its own pool, separate from the data source's network pool.
        pagedList = new h0_2<>(dataSourceFactory, pagedListConfig)
            .b(Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("LivePagedList Task")))
            .a();
    }

    @Nullable
    public ExploreListData.ExploreListAdParams getAdConfig() {
        return dataSourceFactory.getAdConfig();
    }

    public b0_2<x0_2<Station>> getPagedList() {
        return pagedList;
    }

    public b0_2<ListStatus> getStatus() {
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
