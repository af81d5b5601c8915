/*
 * Sets a MenuItemType35 title on a row whose root view is a TextView. A non-zero string resource
 * is used before the plain string.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import app.contextmenu.item.MenuItemType35;

public class TextOrResourceBodyHolder extends BaseHolder {

    public TextOrResourceBodyHolder(View itemView) {
        super(itemView);
    }

    public void bind(MenuItemType35 menuItem) {
        final TextView textView = (TextView) rootView;

        final int strRes = menuItem.getTitleRes();
        final String titleString = menuItem.getTitle();
        if (strRes == 0 && titleString == null) {
            textView.setText(null);
            // An empty row is dropped from accessibility so screen readers skip it. The other
            // branch turns it back on for recycled rows.
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            if (strRes == 0) {
                textView.setText(titleString);
            } else {
                textView.setText(strRes);
            }
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
