/*
 * Holds a row view with no binding and only passes it to BaseHolder.
 */
package app.holders;

import android.view.View;

public class LoadingHolder extends BaseHolder {
    public LoadingHolder(View itemView) {
        super(itemView);
    }
}
