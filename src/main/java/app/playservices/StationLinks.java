/*
 * Holds icon resource ids and an enabled flag, and opens fixed suggestion or update web pages
 * through VariousHelper.
 */
package app.playservices;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.hv.galsarel.base.R;

import app.cover.VariousHelper;

public class StationLinks {
    public static boolean enabled = true;
    /**
     * Chooses the separate back-arrow drawable only on API level 23 exactly; every other level
     * gets the standard one.
     */
    public static final int arrowBackIcon = Build.VERSION.SDK_INT == Build.VERSION_CODES.M ? R.drawable.ic_baseline_arrow_back_24_shift : R.drawable.ic_baseline_arrow_back_24;
    public static final int closeIcon = R.drawable.ic_close_black_24dp;

    public static void openSuggestStation(@Nullable Context context) {
        // A null context is ignored and nothing opens.
        if (context != null) {
            VariousHelper.openUrl(context, "https://redirect.radioapp.example/suggest-station");
        }
    }

    public static void openUpdateStation(@Nullable Context context) {
        if (context != null) {
            VariousHelper.openUrl(context, "https://redirect.radioapp.example/update-station");
        }
    }

}
