/*
 * Forwards each limit request unchanged to a PrefsLimitSource created with the manager.
 */
package app.limit;

import android.content.Context;

public class LimitManager {

    private LimitSource source = new PrefsLimitSource();

    public int getLimit(Context context, int dataLoadFrom) {
        return source.getLimit(context, dataLoadFrom);
    }
}
