/*
 * Builds a SearchViewModel from the context, initial query and mode given at construction.
 */
package app.ads3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SearchViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;
    private final String query;
    private final int mode;

    public SearchViewModelFactory(Context context, String query, int mode) {
        this.context = context;
        this.query = query;
        this.mode = mode;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored, so the unchecked cast holds only when SearchViewModel is
        // requested.
        return (T) new SearchViewModel(context, query, mode);
    }
}
