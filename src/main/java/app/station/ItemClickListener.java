/*
 * Callback for feed item clicks, carrying the view, an action code and an optional parameter.
 */
package app.station;

import android.view.View;

import androidx.annotation.Nullable;

public interface ItemClickListener {
    void onClick(View view, int action, @Nullable Object param);
}
