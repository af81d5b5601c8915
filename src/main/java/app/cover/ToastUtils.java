/*
 * Shows short or long toasts from a string or a string resource, placed bottom-centre. Each toast
 * is raised by a margin that depends on a compact flag from a lazily created, process-wide
 * BillingPrefsStore. makeToast returns null for a finishing activity or when there is no message.
 * The show methods skip null and log any exception from show.
 */
package app.cover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.base.R;

import billing.store.BillingPrefsStore;
import logging2.Logger;

public class ToastUtils {

    /**
     * Created once, with the first context passed in, and kept for the life of the process.
     */
    private static BillingPrefsStore displayHelper;

    private static synchronized BillingPrefsStore getDisplayHelper(Context context) {
        if (displayHelper == null) {
            displayHelper = new BillingPrefsStore(context);
        }
        return displayHelper;
    }

    public static void showToast(Context context, int message, boolean shortToast) {
        Toast toast = makeToast(context, null, message, shortToast);
        if(toast == null) return;
        try {
            toast.show();
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    public static void showToast(Context context, String message, boolean shortToast) {

        Toast toast = makeToast(context, message, 0, shortToast);
        if(toast == null) return;
        try {
            toast.show();
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    public static void showShortToast(Context context, int message) {
        showToast(context, message, true);
    }

    public static void showShortToast(Context context, String message) {
        showToast(context, message, true);
    }


    @SuppressLint("ShowToast")
    @Nullable
    private static Toast makeToast(Context context, String message, int messageRes, boolean shortToast) {

        if(
                context instanceof Activity
                        && ((Activity) context).isFinishing()
                ) return null;

        // A resource id of 0 means the string is used; with both absent there is nothing to show.
        if (messageRes == 0 && message == null) {
            return null;
        }
        boolean compactMode = getDisplayHelper(context).isCompact();
        // Example: at density 2.0, compact mode gives 32 px plus the toolbar_size_double
        // dimension, and non-compact mode gives 192 px plus the same dimension.
        int marginPx = (int) ((compactMode ? 16 : 96) * context.getResources().getDisplayMetrics().density) + context.getResources().getDimensionPixelSize(R.dimen.toolbar_size_double);

        Toast originalToast;
        if (messageRes != 0) {
            originalToast = Toast.makeText(context, context.getString(messageRes), shortToast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        } else {
            originalToast = Toast.makeText(context, message, shortToast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        }
        // With BOTTOM gravity the y offset moves the toast up from the bottom edge.
        originalToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, marginPx);
        return originalToast;
    }

    public static void showLongToast(@NonNull Context context, int message) {
        showToast(context, message, false);
    }

    public static void showLongToast(@NonNull Context context, String message) {
        showToast(context, message, false);
    }

}
