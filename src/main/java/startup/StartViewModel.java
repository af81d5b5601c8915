package startup;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.UserConfigManager;
import app.cover.ThreadUtils;
import responses.ConfigResponse;

/**
 * The TV start's loading: the device config is fetched once; the state is 1 while loading, 2 when
 * it failed (the screen offers a retry) and 3 when the dashboard can open.
 */
public class StartViewModel extends AndroidViewModel {

    private final MutableLiveData<Integer> loadState = new MutableLiveData<>();

    public StartViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Integer> getLoadState() {
        return loadState;
    }

    public void load() {
        loadState.setValue(1);
        ThreadUtils.executeInBackground(() -> {
            ConfigResponse response = UserConfigManager.get().executeSynchronized(getApplication(), false, false);
            loadState.postValue(response != null && response.isSuccess() ? 3 : 2);
        });
    }

    public void reload() {
        load();
    }
}
