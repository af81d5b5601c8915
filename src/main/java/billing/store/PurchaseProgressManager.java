package billing.store;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the started screens of one activity when a purchase flow starts (onStart2) and ends
 * (onStop2), so they can show a loading state on their shop entries meanwhile.
 */
public class PurchaseProgressManager {

    public interface Listener {
        void onStart2();

        void onStop2();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private boolean inProgress;

    public void addListener(@NonNull Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (inProgress) {
            listener.onStart2();
        }
    }

    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        if (this.inProgress == inProgress) {
            return;
        }
        this.inProgress = inProgress;
        for (Listener listener : new ArrayList<>(listeners)) {
            if (inProgress) {
                listener.onStart2();
            } else {
                listener.onStop2();
            }
        }
    }
}
