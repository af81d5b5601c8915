/*
 * Holds a row view with no binding and only passes it to BaseHolder.
 */
package app.holders;

import android.view.View;

public class PlaceholderHolder extends BaseHolder {

    public PlaceholderHolder(View rootView) {
        super(rootView);
    }
}
