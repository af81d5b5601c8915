/*
 * Refreshes the signed-in user's profile from the server on a background executor and reports
 * progress through loadingState: 0 idle, 1 for an explicit refresh, 2 for refreshIfLoggedIn. Only
 * one request runs at a time, and calls made while one is running are dropped. The exception is an
 * explicit refresh during a background one: it raises the state to 1 and queues its callback. When
 * the request ends, the state returns to 0 and the queued callbacks are posted to the main thread.
 */
package app.user;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.cover.ThreadUtils;
import api.RadioApi;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class UserProfileViewModel extends AndroidViewModel {

    private final ExecutorService executor = ThreadUtils.createCachedExecutor("UserProfileViewModel Task");

    private final MutableLiveData<Integer> loadingState = new MutableLiveData<>(0);
    /**
     * Guarded by pendingLock; filled by startRefresh and emptied when a request ends or the model
     * is cleared.
     */
    private final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    private final Object pendingLock = new Object();

    public UserProfileViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * setValue requires the main thread, so this must be called there. For example, in state 2,
     * refresh(r) sets 1 and queues r without a new request; in state 1, refreshIfLoggedIn does
     * nothing.
     */
    private void startRefresh(int maxLoading, @Nullable Runnable runInMainThread) {
        Integer loading = loadingState.getValue();
        if (loading != null && loading != 0) {
            if (loading == 2 && maxLoading == 1) {
                loadingState.setValue(maxLoading);
                addPending(runInMainThread);
            }
            return;
        }

        loadingState.setValue(maxLoading);
        addPending(runInMainThread);
        executor.execute(() -> {
            RadioApi apiWrapper = RadioApi.with(getApplication());
            try {
                // Failures are ignored, so the state still returns to 0 and callbacks still run.
                UserManager.getInstance().loadUserData(getApplication()).updateFromProfile(getApplication(), apiWrapper.userMe());
            } catch (Exception e) {
                // ignored
            }

            // The state returns to 0 and the callbacks run on the main thread in one step, so a
            // refresh there either joins this request before its end or starts a new one.
            ThreadUtils.runOnMainThread(() -> {
                loadingState.setValue(0);
                synchronized (pendingLock) {
                    if (!pendingTasks.isEmpty()) {
                        for (Runnable task : pendingTasks) {
                            // Each task is posted rather than run inline, so it runs after this
                            // block has released the lock.
                            ThreadUtils.runOnMainThread(task);
                        }
                    }
                    pendingTasks.clear();
                }
            });
        });
    }

    private void addPending(@Nullable Runnable runInMainThread) {
        synchronized (pendingLock) {
            if (runInMainThread != null) {
                pendingTasks.add(runInMainThread);
            }
        }
    }

    @NonNull
    public MutableLiveData<Integer> getLoadingState() {
        return loadingState;
    }

    public void refreshIfLoggedIn() {
        // Reads the login state through Prefs first, so a logged-out user sends no request.
        if (UserManager.getInstance().loadUserData(getApplication()).isLoggedIn()) {
            startRefresh(2, null);
        }
    }

    public void refresh(@Nullable Runnable runInMainThread) {
        startRefresh(1, runInMainThread);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        synchronized (pendingLock) {
            // Drops waiting callbacks; a request already running still resets the state when it
            // ends.
            pendingTasks.clear();
        }
    }
}
