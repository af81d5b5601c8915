/*
 * Factory that keeps the explore list's arguments and builds an ExploreViewModel from them
 * whenever a view model is requested.
 */
package explore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import stationlist.StationMatcher;

public class ExploreViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Held for the factory's lifetime and passed into each view model; the data source itself
     * keeps only the application context.
     */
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
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored and the result is cast unchecked, so asking for any other type
        // fails with a ClassCastException at the caller's assignment.
        return (T) new ExploreViewModel(context, listKey, favoriteStore, adConfigListener, conditionCheck);
    }
}
