/*
 * Builds an ExploreViewModel with the application context, source tag and mode given at
 * construction.
 */
package app.station;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ExploreViewModelFactory implements ViewModelProvider.Factory {

    private final Context appContext;
    private final String sourceTag;
    private final int mode;

    public ExploreViewModelFactory(Context context, String sourceTag, int mode) {
        // Keeps the application context rather than the caller's, since a ViewModel can outlive
        // the activity it was created for.
        this.appContext = context.getApplicationContext();
        this.sourceTag = sourceTag;
        this.mode = mode;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Ignores modelClass and always builds an ExploreViewModel, cast unchecked to T.
        return (T) new ExploreViewModel(appContext, sourceTag, mode);
    }
}
