package accessibility;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityEvent;

public final class AccessibilityEventUtils {
    /**
     * Much like [AccessibilityEvent::getContentChangeTypes], but suppresses a lint error.
     */
    @Deprecated
    @SuppressLint("WrongConstant")
    public static int getContentChangeTypes(AccessibilityEvent receiver) {
        return receiver.getContentChangeTypes();
    }

    /**
     * Sets the content change types of the event.
     */
    @Deprecated
    public static void setContentChangeTypes(AccessibilityEvent receiver, int value) {
        receiver.setContentChangeTypes(value);
    }
}
