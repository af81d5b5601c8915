/*
 * Paints the row background once, in the constructor. The row is black when ThemeHelper reports a
 * full-black or dark accent, and the primary surface color otherwise.
 */
package app.holders;

import android.view.View;

import app.theme.ThemeHelper;

public class ThemedBackgroundHolder extends BaseHolder {
    public ThemedBackgroundHolder(View itemView) {
        super(itemView);
        // The full-black test runs first. Both accent branches use the same black.
        if (ThemeHelper.isFullBlackAccent(itemView.getContext())) {
            itemView.setBackgroundColor(ThemeHelper.getBlackColor());
        } else if (ThemeHelper.isDarkAccent(itemView.getContext())) {
            itemView.setBackgroundColor(ThemeHelper.getBlackColor());
        } else {
            itemView.setBackgroundColor(ThemeHelper.getPrimarySurfaceColor(itemView.getContext()));
        }
    }
}
