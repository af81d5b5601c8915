/*
 * Builds FavSongChangeModel for a fixed application and anchor station. modelClass is not
 * consulted: every request yields a FavSongChangeModel, cast unchecked to T.
 */
package app.contextmenu;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.storage.Station;

public class FavSongChangeModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final Station item;

    public FavSongChangeModelFactory(Application application, Station item) {
        this.application = application;
        this.item = item;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new FavSongChangeModel(application, item);
    }
}
