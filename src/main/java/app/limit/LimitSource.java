/*
 * Contract for computing an integer limit from a context and a dataLoadFrom value.
 */
package app.limit;

import android.content.Context;

public interface LimitSource {
    int getLimit(Context context, int dataLoadFrom);
}
