package app.station;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.e1_2;

import kotlin.reflect.KClass;

/**
 * Builds an ExploreViewModel whatever class is requested. The cast is unchecked, so a request for
 * another type fails where the caller uses the result.
 */
public class ExploreViewModelFactory implements ViewModelProvider.Factory {

    private final Context appContext;
    private final String sourceTag;
    private final int mode;

    public ExploreViewModelFactory(Context context, String sourceTag, int mode) {
        // Holds the application context, so the ViewModel never keeps an activity alive.
        this.appContext = context.getApplicationContext();
        this.sourceTag = sourceTag;
        this.mode = mode;
    }

    @Override
    public ViewModel create(KClass kClass, q3.a_2 aVar) {
        return e1_2.c(this, kClass, aVar);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ExploreViewModel(appContext, sourceTag, mode);
    }

    @Override
    public ViewModel create(Class cls, q3.a_2 aVar) {
        return e1_2.b(this, cls, aVar);
    }
}
