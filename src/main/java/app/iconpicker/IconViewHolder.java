/*
 * Binds one IconItem to a grid cell view and reports clicks to the adapter's listener. An
 * add-button item gets a faint primary-tinted background and its text label. Other items get a
 * selection stroke, a palette-based background tint, an accessibility description looked up by
 * resource name, and an optional tinted badge. The colour logic depends on themeIndex, dark mode
 * and iconType.
 */
package app.iconpicker;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ResourceResolver;

import app.cover.ColorUtils;

import app.theme.ThemeHelper;

public class IconViewHolder extends RecyclerView.ViewHolder {

    private final IconsAdapter.OnIconClickListener listener;

    private final ImageView icon;
    private final View iconColor;
    private final ImageView badge;
    private final View iconText;

    private IconItem item;

    /**
     * Indexed by themeIndex (-1 uses entry 0), so themeIndex must be -1..23 or the lookup throws.
     */
    private final String[] colorPalette = new String[]{
            "#1976D2",
            "#4169E1",
            "#039BAF",
            "#4050B6",
            "#542E94",
            "#693AB8",
            "#9E27B2",
            "#008080",
            "#008000",
            "#19A56F",
            "#33CC66",
            "#F8B70C",
            "#FF9809",
            "#E97451",
            "#DA7C20",
            "#801818",
            "#ED493C",
            "#B80000",
            "#D41B56",
            "#795449",
            "#B89957",
            "#737373",
            "#607D8C",
            "#000000"};

    public IconViewHolder(@NonNull View itemView, IconsAdapter.OnIconClickListener listener) {
        super(itemView);
        this.listener = listener;
        // The listener reads the item field at click time, so a recycled holder reports whichever
        // item it was last bound to.
        itemView.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onItemClick(item);
            }
        });

        icon = itemView.findViewById(R.id.icon);
        iconColor = itemView.findViewById(R.id.iconColor);
        badge = itemView.findViewById(R.id.badge);
        iconText = itemView.findViewById(R.id.icon_txt);
    }

    public void bind(IconItem item) {
        this.item = item;
        // The add button returns early, skipping all stroke, palette and badge logic below.
        if (this.item.isAddButton) {
            badge.setVisibility(View.GONE);
            icon.setImageDrawable(null);
            itemView.setContentDescription(null);

            iconText.setVisibility(View.VISIBLE);
            // The ripple colour 0xFFFFFF has zero alpha, so the add button shows no visible
            // ripple.
            if (itemView instanceof MaterialCardView) {
                ((MaterialCardView) itemView).setStrokeWidth(0);
                ((MaterialCardView) itemView).setCardBackgroundColor(ColorUtils.scaleAlpha(ThemeHelper.getThemeAttrColor(itemView.getContext(), R.attr.theme_primary), 0.05f));
                ((MaterialCardView) itemView).setRippleColor(ColorStateList.valueOf(0xFFFFFF));
            }
            return;
        }
        // -1 falls back to theme 0 for the stroke colour and palette lookups.
        int themeIndex = item.themeIndex == -1 ? 0 : item.themeIndex;
        // iconText is null-checked here because a custom layout passed to the adapter may lack
        // that view.
        if (iconText != null) iconText.setVisibility(View.GONE);

        icon.setAlpha(1f);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (itemView instanceof MaterialCardView) {

            ((MaterialCardView) itemView).setRippleColorResource(R.color.m3_app_action_button_selector);
            // Theme 23 in dark mode gets a fixed grey stroke instead of the primary colour.
            if (item.themeIndex == 23 && ThemeHelper.isDarkMode(itemView.getContext())) {
                ((MaterialCardView) itemView).setStrokeColor(0xFF5C5C5C);
            } else {
                ((MaterialCardView) itemView).setStrokeColor(ThemeHelper.getThemeAttrColor(itemView.getContext(), R.attr.theme_primary));
            }
            ((MaterialCardView) itemView).setStrokeWidth(item.selected ? itemView.getResources().getDimensionPixelSize(R.dimen.lay_icons_grid_stroke) : 0);
            // Resources are resolved by composed names. For example, themeIndex 5 looks up colour
            // "theme_5_md_theme_base_v2" and string "theme5_name_simple".
            ResourceResolver resolver = new ResourceResolver(itemView.getContext());
            // iconType 0 marks a colour swatch, shown as a tinted circle. Any other value is used
            // below as a drawable resource id.
            if (item.iconType == 0) {
                if (iconColor != null) {
                    iconColor.setBackground(ThemeHelper.getTintedDrawable(itemView.getContext(), R.drawable.round_circle, ContextCompat.getColor(itemView.getContext(), resolver.getColorId("theme_" + item.themeIndex + "_md_theme_base_v2"))));
                    itemView.setContentDescription(resolver.getString("theme" + item.themeIndex + "_name_simple"));
                }
            } else {
                itemView.setContentDescription(resolver.getString("icon" + item.themeIndex + (item.standardName ? "_name_standard" : "_name_modern")));
                // This replaces the stroke colour set above: white for theme 23 in dark mode,
                // otherwise the theme's own base colour.
                if (item.themeIndex == 23 && ThemeHelper.isDarkMode(itemView.getContext())) {
                    ((MaterialCardView) itemView).setStrokeColor(Color.WHITE);
                } else {
                    ((MaterialCardView) itemView).setStrokeColor(ContextCompat.getColor(itemView.getContext(), resolver.getColorId("theme_" + themeIndex + "_md_theme_base_v2")));
                }
            }
            // Themes 0 and 1 share palette entry 0. In dark mode the tone is lightened by half,
            // and it is then applied at 15% alpha as the card background.
            int colorIndex = Color.parseColor(colorPalette[themeIndex]);
            if (item.themeIndex == 0 || (item.themeIndex == 1)) colorIndex = Color.parseColor(colorPalette[0]);
            int colorTone = colorIndex;
            if (ThemeHelper.isDarkMode(itemView.getContext())) {
                colorTone = ColorUtils.lighten(colorIndex, 0.5f);
            }
            ((MaterialCardView) itemView).setCardBackgroundColor(ColorUtils.scaleAlpha(colorTone, 0.15f));
        }
        // The image is set for any non-zero iconType. It is cleared only on a non-card view with
        // iconType 0.
        if (!(itemView instanceof MaterialCardView) || item.iconType != 0) {
            if (item.iconType != 0) {
                icon.setImageResource(item.iconType);
            } else {
                icon.setImageBitmap(null);
            }
        }

        // The badge is tinted with the theme's palette colour. Theme 23 in dark mode uses black
        // lightened by half instead.
        if (item.badgeIcon != 0) {
            int colorIndex = Color.parseColor(colorPalette[themeIndex]);
            if (item.themeIndex == 23 && ThemeHelper.isDarkMode(badge.getContext())) {
                colorIndex = ColorUtils.lighten(Color.BLACK, 0.5f);
            }
            badge.setImageDrawable(ThemeHelper.getTintedDrawable(badge.getContext(), item.badgeIcon, colorIndex));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

}
