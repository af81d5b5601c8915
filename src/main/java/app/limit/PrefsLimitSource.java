/*
 * Reads the player buffer size from Prefs, using the mobile setting when VariousHelper reports a
 * mobile network. It then raises the result to at least 5 unless dataLoadFrom is 0 or 1.
 */
package app.limit;

import android.content.Context;

import com.hv.galsarel.proto.prefs.Prefs;

import app.cover.VariousHelper;

public class PrefsLimitSource implements LimitSource {

    @Override
    public int getLimit(Context context, int dataLoadFrom) {
        Prefs prefs = Prefs.getInstance(context);
        int limit;
        if (VariousHelper.isMobileNetwork(context)) {
            limit = prefs.getPlayerBufferSizeMobile();
        } else {
            limit = prefs.getPlayerBufferSize();
        }
        // sources other than 0 and 1 use a minimum of 5
        if (dataLoadFrom != 0
                && dataLoadFrom != 1) {
            // Example: a stored value of 3 with dataLoadFrom 2 returns 5, a stored 8 returns 8,
            // and with dataLoadFrom 0 or 1 a stored 3 stays 3.
            limit = Math.max(5, limit);
        }
        return limit;
    }
}
