package tools;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import app.cover.ToastUtils;
import app.cover.VariousHelper;

/**
 * Runs a screen action only when the network allows it; otherwise the user is told why.
 */
public final class ActionChecks {

    public interface Action {
        void run(@NonNull Context context);
    }

    /**
     * Returns true when it told the user itself, so no further message is needed.
     */
    public interface Fallback {
        boolean run(@NonNull Context context);
    }

    private ActionChecks() {
    }

    public static void runIfConnected(@NonNull Context context, @NonNull Action action) {
        runIfConnectedElse(context, action, ctx -> false);
    }

    public static void runIfConnectedElse(@NonNull Context context, @NonNull Action action, @NonNull Fallback fallback) {
        if (VariousHelper.isNetworkConnected(context)) {
            action.run(context);
        } else if (!fallback.run(context)) {
            ToastUtils.showToast(context, R.string.placeholder_error_no_internet_title, false);
        }
    }

    /**
     * Allowed unless the user turned cellular data off and the device is on a mobile network.
     */
    public static void runIfAllowed(@NonNull Context context, @NonNull Action action) {
        if (Prefs.getInstance(context).isCellularBlocked()) {
            ToastUtils.showToast(context, R.string.toast_cellular_data_off, false);
        } else {
            action.run(context);
        }
    }
}
