// A stand-in for the Didomi consent SDK (io.didomi.sdk:android), which can't be had here: it is
// ready once initialised, finds no regulation that applies, and never shows a notice.
package io.didomi.sdk;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

public class Didomi {

    private static Didomi instance;

    private boolean initialized;
    private final List<DidomiCallable> readyCallbacks = new ArrayList<>();
    private final List<EventListener> eventListeners = new ArrayList<>();

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    public void initialize(Application application, DidomiInitializeParameters parameters) {
        initialized = true;
        List<DidomiCallable> callbacks = new ArrayList<>(readyCallbacks);
        readyCallbacks.clear();
        for (DidomiCallable callable : callbacks) {
            call(callable);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isReady() {
        return initialized;
    }

    public boolean isError() {
        return false;
    }

    public void onReady(DidomiCallable callable) {
        if (initialized) {
            call(callable);
        } else {
            readyCallbacks.add(callable);
        }
    }

    public void onError(DidomiCallable callable) {
    }

    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    public CurrentUserStatus getCurrentUserStatus() {
        return new CurrentUserStatus();
    }

    public boolean isNoticeVisible() {
        return false;
    }

    public boolean isPreferencesVisible() {
        return false;
    }

    public void hideNotice() {
    }

    public void setupUI(FragmentActivity activity) {
    }

    public void forceShowNotice(FragmentActivity activity) {
    }

    public boolean shouldUserStatusBeCollected() {
        return false;
    }

    private static void call(DidomiCallable callable) {
        try {
            callable.call();
        } catch (Exception ignore) {
        }
    }
}
