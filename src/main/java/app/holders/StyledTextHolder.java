package app.holders;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.contextmenu.item.MenuItemType48;

public class StyledTextHolder extends BaseHolder {

    public StyledTextHolder(View itemView) {
        super(itemView);
    }

    public void bind(MenuItemType48 menuItem) {
        final TextView textView = (TextView) rootView;

        final int strRes = menuItem.getTitleRes();
        final String titleString = menuItem.getTitle();
        if (strRes == 0 && titleString == null) {
            textView.setText(null);
        } else {
            if (strRes == 0) {
                textView.setText(titleString);
            } else {
                textView.setText(strRes);
            }
        }

        // getTextSize is in sp. getTextColor is a color int, and zero keeps the current color.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, menuItem.getTextSize());
        if (menuItem.getTextColor() != 0) {
            textView.setTextColor(menuItem.getTextColor());
        }

        ((RecyclerView.LayoutParams) textView.getLayoutParams()).leftMargin = menuItem.getSideMargin();
        ((RecyclerView.LayoutParams) textView.getLayoutParams()).rightMargin = menuItem.getSideMargin();
        ((RecyclerView.LayoutParams) textView.getLayoutParams()).topMargin = menuItem.getTopMargin();
        // getSideMargin sets both side margins and getTopMargin the top, in pixels. Reassigning
        // the edited params requests a layout so they apply.
        textView.setLayoutParams(textView.getLayoutParams());
    }
}
