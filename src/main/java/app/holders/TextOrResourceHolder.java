/*
 * Sets a MenuItemType27 title on a row whose root view is a TextView. A non-zero string resource
 * is used before the plain string.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import app.contextmenu.item.MenuItemType27;

public class TextOrResourceHolder extends BaseHolder {

    public TextOrResourceHolder(View itemView) {
        super(itemView);
    }

    public void bind(MenuItemType27 menuItem) {
        final TextView textView = (TextView) rootView;


        final int titleRes = menuItem.getTitleRes();
        final String title = menuItem.getTitle();
        if (titleRes == 0 && title == null) {
            textView.setText(null);
            // An empty row is hidden from accessibility so screen readers skip it. The other
            // branch turns it back on after recycling.
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            if (titleRes == 0) {
                textView.setText(title);
            } else {
                textView.setText(titleRes);
            }
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
