package billing.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.ads.PopupWindowConfig;
import app.billing.PurchaseDetails;

/**
 * Tells the started screens of one activity when a purchase is being prepared (their shop icons
 * show a loader), when that ends, and what it loaded (the purchase details and the popup to show).
 */
public class PurchaseProgressManager {

    public interface Listener {
        /**
         * A purchase started: the screen shows its loading state.
         */
        void onPurchaseStarted();

        /**
         * The purchase ended one way or another: the loading state goes.
         */
        void onPurchaseFinished();

        void onItemLoaded(@Nullable PurchaseDetails activated, @Nullable PopupWindowConfig popup);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private boolean running;

    public void addListener(@NonNull Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPurchaseStarted();
        }
    }

    public void stop() {
        running = false;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPurchaseFinished();
        }
    }

    public void itemLoaded(@Nullable PurchaseDetails activated, @Nullable PopupWindowConfig popup) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemLoaded(activated, popup);
        }
    }
}
