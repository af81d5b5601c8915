/*
 * Builds CarModeViewModel instances for a ViewModelProvider, passing the stored context and mode
 * through as the view model's tab id.
 */
package carmode;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CarModeViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;
    private final int mode;

    public CarModeViewModelFactory(@NonNull Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Always builds a CarModeViewModel, whatever modelClass is asked for.
        return (T) new CarModeViewModel(context, mode);
    }
}
