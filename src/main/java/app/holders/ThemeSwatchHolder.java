/*
 * Colors a row of theme swatches once at construction and has no bind. Each child of box must be a
 * ViewGroup whose tag is an integer string. That number selects a color resource, which tints the
 * selector drawable set as the background of the child's first view, and that view must be an
 * ImageView.
 */
package app.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.base.R;

import app.theme.ThemeHelper;

public class ThemeSwatchHolder extends BaseHolder {

    private final ViewGroup box;

    public ThemeSwatchHolder(View view) {
        super(view);
        box = view.findViewById(R.id.box);

        // Swatch clicks are consumed without further action here.
        final View.OnClickListener listener = v -> {
        };

        for (int index = 0; index < box.getChildCount(); index++) {
            ViewGroup child = (ViewGroup) box.getChildAt(index);
            String tagColor = (String) child.getTag();
            // A null or non-numeric tag makes parseInt throw NumberFormatException, which fails
            // the constructor.
            int themeColor = Integer.parseInt(tagColor);
            // For example, tag "3" looks up "theme_3_md_theme_base_v2". A missing name returns 0,
            // and ContextCompat.getColor then throws Resources.NotFoundException.
            int themeColorRes = view.getResources().getIdentifier(
                    "theme_" + themeColor + "_md_theme_base_v2", "color", view.getContext().getPackageName());

            ((ImageView) child.getChildAt(0)).setBackground(ThemeHelper.getTintedDrawable(
                    view.getContext(),
                    R.drawable.theme_selector_item,
                    ContextCompat.getColor(view.getContext(), themeColorRes)
            ));
            child.setOnClickListener(listener);
        }
    }
}
