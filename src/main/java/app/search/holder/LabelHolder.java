/*
 * Binds a text label row. The item's content is resolved as an HTML string into the title, the top
 * and bottom padding come from the item, and optional settings change the text size, color and
 * alignment.
 */
package app.search.holder;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.cover.JsonUtils;
import app.cover.VariousHelper;

import app.ads3.ListEventListener;

import app.feed.items.ContentItem;

import app.theme.ThemeHelper;

import app.holders.BaseViewHolder;

public class LabelHolder extends BaseViewHolder {

    private final TextView titleView;

    public LabelHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }

    public static LabelHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new LabelHolder(BaseViewHolder.inflate(parent, R.layout.layout_search_label), listener);
    }

    public void bind(ContentItem listItem, int position) {

        titleView.setText(VariousHelper.resolveHtmlString(titleView.getContext(), listItem.content));

        // Only vertical padding comes from the item, with 0 passed as the fallback to both
        // resolvers; left and right keep the layout's own padding.
        titleView.setPadding(
                titleView.getPaddingLeft(),
                listItem.resolveTopDp(0, titleView.getContext()),
                titleView.getPaddingRight(),
                listItem.resolveBottomDp(0, titleView.getContext())
        );

        if (listItem.settings != null) {
            int size = JsonUtils.getInt(listItem.settings, "size");
            // Only a positive size is applied, in scale-independent pixels; otherwise the view
            // keeps whatever size it last had.
            if (size > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
            String color = JsonUtils.getString(listItem.settings, "color");
            if (color != null) {
                // The theme's primary dark color is the fallback handed to parseThemeColor.
                // Wrapping the result in a ColorStateList gives every view state the same color.
                titleView.setTextColor(ColorStateList.valueOf(ThemeHelper.parseThemeColor(titleView.getContext(), color, ThemeHelper.getThemeAttrColor(titleView.getContext(), R.attr.theme_primary_dark))));
            }
            String align = JsonUtils.getString(listItem.settings, "align");
            if (align != null) {
                // START and END follow layout direction, so "right" maps to the trailing edge. Any
                // unrecognised value aligns like "left", and with no align key the gravity is left
                // as it was.
                switch (align) {
                    case "center": {
                        titleView.setGravity(Gravity.CENTER);
                        break;
                    }
                    case "right": {
                        titleView.setGravity(Gravity.END);
                        break;
                    }
                    case "left":
                    default: {
                        titleView.setGravity(Gravity.START);
                        break;
                    }
                }
            }
        }
    }
}
