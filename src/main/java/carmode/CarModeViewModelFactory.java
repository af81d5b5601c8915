package carmode;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.e1_2;

import kotlin.reflect.KClass;

public class CarModeViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;
    private final int mode;

    public CarModeViewModelFactory(@NonNull Context context, int mode) {
        // mode becomes the view model's tabId: 1 selects remote stations, and any other value
        // selects favorites.
        this.mode = mode;
        this.context = context;
    }

    @Override
    public ViewModel create(KClass modelClass, q3.a_2 extras) {
        return e1_2.c(this, modelClass, extras);
    }

    /**
     * Returns a CarModeViewModel whatever class is requested; the unchecked cast fails at the
     * caller if T is another type.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new CarModeViewModel(context, mode);
    }

    @Override
    public ViewModel create(Class modelClass, q3.a_2 extras) {
        return e1_2.b(this, modelClass, extras);
    }
}
