/*
 * Fills a RecyclerView row with a native ad view taken from AdCache and colours it. Colours start
 * from the theme's primary and text-on-primary values. Type 2 switches to the background and
 * regular text colours. Otherwise an AdItem can supply light and dark colours, each falling back
 * to the theme value when it cannot be parsed. The background is applied as an outline drawable
 * tinted with the chosen colour.
 */
package app.dash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import ads.template.NativeAdTemplateView;

import app.cover.ColorUtils;

import app.theme.ThemeHelper;

import util.log.LogHelper;

public class DashAdViewHolder extends RecyclerView.ViewHolder {

    private final LogHelper.TagBuilder logger = LogHelper.create("DashAdViewHolder");

    /**
     * Shared with the adapter; it supplies and positions the ad view for each type and position.
     */
    private final AdCache adCache;

    public DashAdViewHolder(@NonNull View itemView, @NonNull AdCache adCache) {
        super(itemView);
        this.adCache = adCache;
    }

    private int themeColor(Context context) {
        return ThemeHelper.getBackgroundColor(context);
    }

    /**
     * Does nothing when the cache returns no view for this type and position, leaving the row as
     * it is.
     */
    public void bind(int type, int position, Object item) {
        NativeAdTemplateView adView = adCache.getAdView(type, position, (ViewGroup) itemView);
        if (adView == null) {
            return;
        }

        int backgroundColor = ThemeHelper.getThemeAttrColor(itemView.getContext(), R.attr.theme_primary);
        int textColor = ThemeHelper.getThemeAttrColor(itemView.getContext(), R.attr.theme_text_on_primary);
        // Type 2 takes priority, so an AdItem's own colours are ignored for that type.
        if (type == 2) {
            backgroundColor = themeColor(itemView.getContext());
            textColor = ThemeHelper.getThemeAttrColor(itemView.getContext(), R.attr.theme_text);
        } else if (item instanceof DashAdapter.AdItem) {
            DashAdapter.AdItem adItem = (DashAdapter.AdItem) item;
            boolean darkMode = ThemeHelper.isDarkMode(itemView.getContext());
            // Dark mode reads the dark background and title colours, light mode the light ones;
            // each falls back on its own to the theme colour.
            if (darkMode) {
                backgroundColor = ColorUtils.parseColorOr(adItem.getDarkBackground(), backgroundColor);
            } else {
                backgroundColor = ColorUtils.parseColorOr(adItem.getLightBackground(), backgroundColor);
            }
            textColor = darkMode
                    ? ColorUtils.parseColorOr(adItem.getDarkTitle(), textColor)
                    : ColorUtils.parseColorOr(adItem.getLightTitle(), textColor);
        }

        // The outline drawable is tinted with the chosen colour instead of setting a flat
        // background colour.
        Drawable tintedDrawable = ThemeHelper.getTintedDrawable(itemView.getContext(), R.drawable.layout_outline_clip_black, backgroundColor);
        adView.setTag(itemView.getResources().getString(com.hv.galsarel.translations.R.string.tag_theme_primary));
        adView.setBackground(tintedDrawable);
        // For type 2 this recomputes the theme text colour; that is the same value textColor
        // already holds for that type.
        adView.setHeadlineTextColor(type == 2
                ? ThemeHelper.getThemeAttrColor(itemView.getContext(), R.attr.theme_text)
                : textColor
        );
    }
}
