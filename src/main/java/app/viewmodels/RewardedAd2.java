/*
 * Holds the shop tab's content and load status as LiveData, and the constructor starts the first
 * load. reload sets status 1 on the calling thread, then fetches the premium tab on a background
 * thread. It posts the container and then status 3 when the response succeeds with a non-null
 * premium, and otherwise posts 2.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.RadioApi;
import app.cover.ThreadUtils;
import app.remote2.PremiumResponse;
import app.remote2.RemoteConfig;
import responses.PremiumTabResponse;

/**
 * The shop tab's state: its content from the store (store/tab) and the load status (1 loading,
 * 2 failed or empty, 3 loaded).
 */
public class RewardedAd2 extends AndroidViewModel {

    private final MutableLiveData<Integer> status = new MutableLiveData<>();
    private final MutableLiveData<RemoteConfig.PremiumContainer> premium = new MutableLiveData<>();

    public RewardedAd2(@NonNull Application application) {
        super(application);
        reload();
    }

    public LiveData<Integer> getStatusData() {
        return status;
    }

    public LiveData<RemoteConfig.PremiumContainer> getPremiumData() {
        return premium;
    }

    public void reload() {
        // setValue requires the main thread, so reload must be called from it.
        status.setValue(1);
        ThreadUtils.executeInBackground(() -> {
            PremiumTabResponse response = RadioApi.with(getApplication()).getPremiumTab();
            PremiumResponse data = response.isSuccess() ? response.getData() : null;
            if (data != null && data.premium != null) {
                premium.postValue(data.premium);
                status.postValue(3);
            } else {
                // On failure, premium keeps whatever an earlier load posted.
                status.postValue(2);
            }
        });
    }
}
