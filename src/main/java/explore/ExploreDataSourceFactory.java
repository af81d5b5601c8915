/*
 * Paging factory for the explore list: each create() builds an ExploreListDataSource, posts it to
 * a LiveData and attaches the owner's invalidated callback. The view model follows that LiveData
 * to read the current source's status. refresh() marks the list as loading and invalidates the
 * current source, so the paging library calls create() again and a fresh source restarts from the
 * first page. retry() marks the list as loading and asks the current source to re-run its last
 * failed load. Both do nothing before the first create().
 */
package explore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import app.remote2.ExploreListData;
import app.storage.Station;
import stationlist.StationMatcher;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a new ExploreListDataSource on each call to create() and keeps only the newest one, so
 * getAdConfig, refresh and retry always act on the current list.
 */
public class ExploreDataSourceFactory extends DataSource.Factory<String, Station> {

    private final Context context;
    private final String listKey;
    private final StationMatcher favoriteStore;
    private final AdConfigListener adConfigListener;
    private final DataSource.InvalidatedCallback boundaryCallback;
    /**
     * Receives every new source, so observers that switch on it move to the newest one and drop
     * the old one.
     */
    private final MutableLiveData<ExploreListDataSource> dataSourceLiveData;
    private final ConditionCheck conditionCheck;
    /**
     * Null until the first create(); replaced on every later create(), so older sources are no
     * longer reachable from here.
     */
    private ExploreListDataSource dataSource;

    public ExploreDataSourceFactory(
        @NonNull Context context,
        @NonNull String listKey,
        @NonNull DataSource.InvalidatedCallback boundaryCallback,
        @NonNull StationMatcher favoriteStore,
        @NonNull AdConfigListener adConfigListener,
        @NonNull ConditionCheck conditionCheck
    ) {
        this.context = context;
        this.listKey = listKey;
        this.favoriteStore = favoriteStore;
        this.adConfigListener = adConfigListener;
        this.boundaryCallback = boundaryCallback;
        this.conditionCheck = conditionCheck;

        dataSourceLiveData = new MutableLiveData<>();
    }

    @NotNull
    @Override
    public DataSource<String, Station> create() {
        dataSource = new ExploreListDataSource(
            context,
            listKey,
            favoriteStore,
            adConfigListener,
            conditionCheck
        );
        // postValue rather than setValue, because the paging library may call create() on its
        // fetch thread, and setValue is only allowed on the main thread.
        dataSourceLiveData.postValue(dataSource);
        // The callback fires whenever this source is invalidated, including through refresh(),
        // which lets the owner react to each reload.
        dataSource.addInvalidatedCallback(
            boundaryCallback
        );
        return dataSource;
    }

    @Nullable
    public ExploreListData.ExploreListAdParams getAdConfig() {
        // Null until create() has run once, or while the current source has no ad config yet.
        return dataSource != null ? dataSource.getAdConfig() : null;
    }

    public MutableLiveData<ExploreListDataSource> getDataSourceLiveData() {
        return dataSourceLiveData;
    }

    public void refresh() {
        if (dataSource != null) {
            // setValue requires the main thread, so refresh() and retry() must be called from it.
            dataSource.getStatusLiveData().setValue(ListStatus.RUNNING_STATUS);
            // Invalidation makes the paged list request a new source through create(); the new
            // source starts with its item counter and ad config reset.
            dataSource.invalidate();
        }
    }

    public void retry() {
        if (dataSource != null) {
            dataSource.getStatusLiveData().setValue(ListStatus.RUNNING_STATUS);
            dataSource.retryLastLoad();
        }
    }
}
