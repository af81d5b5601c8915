/*
 * Binds a MenuItemType34 to a row whose root view is itself a TextView. bind sets its text and its
 * left, right and top margins.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.contextmenu.item.MenuItemType34;

public class MarginTextHolder extends BaseHolder {

    public MarginTextHolder(View itemView) {
        super(itemView);
    }

    public void bind(MenuItemType34 menuItem) {
        final TextView textView = (TextView) rootView;

        final int strRes = menuItem.getTitleRes();
        final String titleString = menuItem.getTitle();
        // A non-zero resource id wins over the string. An id plus title "x" shows the resource, id
        // 0 with "x" shows "x", and when both are absent the text is cleared.
        if (strRes == 0 && titleString == null) {
            textView.setText(null);
        } else {
            if (strRes == 0) {
                textView.setText(titleString);
            } else {
                textView.setText(strRes);
            }
        }

        ((RecyclerView.LayoutParams) textView.getLayoutParams()).leftMargin = menuItem.getSideMargin();
        ((RecyclerView.LayoutParams) textView.getLayoutParams()).rightMargin = menuItem.getSideMargin();
        ((RecyclerView.LayoutParams) textView.getLayoutParams()).topMargin = menuItem.getTopMargin();
        // Side margins come from getSideMargin and the top margin from getTopMargin, in pixels.
        // Reassigning the params requests a layout so the edits apply.
        textView.setLayoutParams(textView.getLayoutParams());
    }
}
