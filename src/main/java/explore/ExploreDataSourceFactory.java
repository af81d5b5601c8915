package explore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.e0_2;

import app.remote2.ExploreListData;
import app.storage.Station;
import stationlist.StationMatcher;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a new ExploreListDataSource on each call to b() and keeps only the newest one, so
 * getAdConfig, refresh and retry always act on the current list.
 */
public class ExploreDataSourceFactory extends t3.p_2.c_2<String, Station> {

    private final Context context;
    private final String listKey;
    private final StationMatcher favoriteStore;
    private final AdConfigListener adConfigListener;
    private final t3.p_2.d_2 boundaryCallback;
    private final e0_2<ExploreListDataSource> dataSourceLiveData;
    private final ConditionCheck conditionCheck;
    private ExploreListDataSource dataSource;

    public ExploreDataSourceFactory(
        @NonNull Context context,
        @NonNull String listKey,
        @NonNull t3.p_2.d_2 boundaryCallback,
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

        dataSourceLiveData = new e0_2<>();
    }

    @NotNull
    @Override
    public t3.p_2<String, Station> b() {
        // This replaces the stored source, and the previous one is no longer reachable from here.
        dataSource = new ExploreListDataSource(
            context,
            listKey,
            favoriteStore,
            adConfigListener,
            conditionCheck
        );
        dataSourceLiveData.n(dataSource);
        dataSource.a(
            boundaryCallback
        );
        return dataSource;
    }

    @Nullable
    public ExploreListData.ExploreListAdParams getAdConfig() {
        // Null until b() has run once, or while the current source has no ad config yet.
        return dataSource != null ? dataSource.getAdConfig() : null;
    }

    public e0_2<ExploreListDataSource> getDataSourceLiveData() {
        return dataSourceLiveData;
    }

    public void refresh() {
        // Before the first source exists, refresh and retry do nothing.
        if (dataSource != null) {
            dataSource.getStatusLiveData().q(ListStatus.RUNNING_STATUS);
            dataSource.d();
        }
    }

    public void retry() {
        if (dataSource != null) {
            dataSource.getStatusLiveData().q(ListStatus.RUNNING_STATUS);
            dataSource.retryLastLoad();
        }
    }
}
