/*
 * Holds a row view with no binding and only passes it to BaseHolder.
 */
package app.holders;

import android.view.View;

public class EmptyStateHolder extends BaseHolder {

    public EmptyStateHolder(View itemView) {
        super(itemView);
    }
}
