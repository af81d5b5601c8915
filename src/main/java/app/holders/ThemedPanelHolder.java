/*
 * Sets the panel background once, at construction: black for a full-black or dark accent, and the
 * primary surface color otherwise.
 */
package app.holders;

import android.view.View;

import app.theme.ThemeHelper;

public class ThemedPanelHolder extends BaseHolder {
    public ThemedPanelHolder(View itemView) {
        super(itemView);
        // The full-black accent is tested first, and both accent branches apply the same black.
        if (ThemeHelper.isFullBlackAccent(itemView.getContext())) {
            itemView.setBackgroundColor(ThemeHelper.getBlackColor());
        } else if (ThemeHelper.isDarkAccent(itemView.getContext())) {
            itemView.setBackgroundColor(ThemeHelper.getBlackColor());
        } else {
            itemView.setBackgroundColor(ThemeHelper.getPrimarySurfaceColor(itemView.getContext()));
        }
    }
}
