package explore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.a1_2;
import androidx.lifecycle.d1_2;

import stationlist.StationMatcher;

/**
 * Passes the constructor arguments that ExploreViewModel needs, which the view model provider
 * cannot supply itself.
 */
public class ExploreViewModelFactory implements d1_2.c_2 {

    private final Context context;
    private final String listKey;
    private final StationMatcher favoriteStore;
    private final AdConfigListener adConfigListener;
    private final ConditionCheck conditionCheck;

    public ExploreViewModelFactory(
        Context context,
        String listKey,
        StationMatcher favoriteStore,
        @NonNull AdConfigListener adConfigListener,
        @NonNull ConditionCheck conditionCheck
    ) {
        this.context = context;
        this.listKey = listKey;
        this.favoriteStore = favoriteStore;
        this.adConfigListener = adConfigListener;
        this.conditionCheck = conditionCheck;
    }

    @NonNull
    @Override
    public <T extends a1_2> T b(@NonNull Class<T> modelClass) {
        // modelClass is not checked. Every request returns an ExploreViewModel, and the cast is
        // unchecked.
        return (T) new ExploreViewModel(context, listKey, favoriteStore, adConfigListener, conditionCheck);
    }
}
