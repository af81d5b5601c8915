/*
 * Binds a SelectableItem title to a single-text row that consumes clicks. defaultTint overrides
 * the base tint with the theme primary color passed through ColorUtils.darken with a factor of
 * 0.5. bind passes the item and the root view to applyBackground.
 */
package app.holders;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import app.contextmenu.item.SelectableItem;
import app.cover.ColorUtils;
import com.hv.galsarel.base.R;
import app.theme.ThemeHelper;

public class HighlightListItemHolder extends BaseHolder {

    private final TextView listItem;

    public HighlightListItemHolder(View itemView) {
        super(itemView);

        listItem = itemView.findViewById(R.id.list_item);

        // Setting any listener makes the view clickable, so taps are handled by this row.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks without any action.
            }
        });
    }

    @Override
    public ColorStateList defaultTint() {
        return ColorStateList.valueOf(
                ColorUtils.darken(
                        ThemeHelper.getThemeAttrColor(rootView.getContext(), R.attr.theme_primary),
                        0.5f
                )
        );
    }

    public void bind(SelectableItem selectableItem) {
        listItem.setText(selectableItem.getTitleRes());

        applyBackground(selectableItem, rootView);
    }
}
