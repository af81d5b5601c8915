/*
 * Base view holder for settings-style list rows. It keeps the row's root view and offers shared
 * helpers that choose a background drawable from an item's StateSource flags, tint it and set it
 * on a given view. defaultTint picks the tint from the current theme state, and applyBackground
 * uses it. applyBackgroundTinted takes its tint from the caller instead. Items that are not a
 * StateSource leave the background untouched, and several subclasses call applyBackground at the
 * end of their bind.
 */
package app.holders;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import app.cover.ColorUtils;
import app.contextmenu.item.MenuItem2;
import app.settings.StateSource;
import app.theme.ThemeHelper;

import androidx.core.graphics.drawable.DrawableCompat;

public class BaseHolder extends RecyclerView.ViewHolder {

    /**
     * The view passed to the constructor, kept as a plain View so each subclass can cast it to its
     * own row type.
     */
    public View rootView;

    public BaseHolder(View view) {
        super(view);
        rootView = view;
    }

    /**
     * The theme is read on every call and nothing is cached. Branch order matters: a dynamic theme
     * in full-black mode wins first and gives the primary surface color darkened by 0.65f. Next, a
     * full-black accent or a dark accent both give the black color. Any other case gives the plain
     * primary surface color.
     */
    public ColorStateList defaultTint() {
        if (ThemeHelper.isDynamicTheme(rootView.getContext()) && ThemeHelper.isFullBlackMode(rootView.getContext())) {
            return ColorStateList.valueOf(ColorUtils.darken(ThemeHelper.getPrimarySurfaceColor(rootView.getContext()), 0.65f));
        } else if (ThemeHelper.isFullBlackAccent(rootView.getContext())) {
            return ColorStateList.valueOf(ThemeHelper.getBlackColor());
        } else if (ThemeHelper.isDarkAccent(rootView.getContext())) {
            return ColorStateList.valueOf(ThemeHelper.getBlackColor());
        } else {
            return ColorStateList.valueOf(ThemeHelper.getPrimarySurfaceColor(rootView.getContext()));
        }
    }

    /**
     * Maps the two flags to one of four theme attributes. Neither flag gives
     * theme_settings_item_bg, both give theme_settings_item_bg_top_bottom, only isVisible gives
     * theme_settings_item_bg_top, and only isEnabled gives theme_settings_item_bg_bottom. For
     * example, visible true and enabled false resolves theme_settings_item_bg_top. The drawable is
     * then tinted with defaultTint.
     */
    public void applyBackground(MenuItem2 item, View view) {
        if (item instanceof StateSource) {
            StateSource visibleItem = (StateSource) item;
            int bg = 0;
            if (!visibleItem.isVisible() && !visibleItem.isEnabled()) {
                bg = ThemeHelper.getThemeResourceId(view.getContext(), R.attr.theme_settings_item_bg);
            } else if (visibleItem.isVisible() && visibleItem.isEnabled()) {
                bg = ThemeHelper.getThemeResourceId(view.getContext(), R.attr.theme_settings_item_bg_top_bottom);
            } else if (visibleItem.isVisible()) {
                bg = ThemeHelper.getThemeResourceId(view.getContext(), R.attr.theme_settings_item_bg_top);
            } else if (visibleItem.isEnabled()) {
                bg = ThemeHelper.getThemeResourceId(view.getContext(), R.attr.theme_settings_item_bg_bottom);
            }

            // When the lookup yields 0, nothing is set and the view keeps whatever background it
            // had, for example one from an earlier bind.
            if (bg != 0) {
                try {
                    Drawable backgroundDrawable = ContextCompat.getDrawable(view.getContext(), bg);
                    if (backgroundDrawable != null) {
                        Drawable wrapped = DrawableCompat.wrap(backgroundDrawable);
                        // mutate gives this wrapper its own state, so the tint does not spread to
                        // other users of the same drawable resource.
                        wrapped = wrapped.mutate();
                        DrawableCompat.setTintList(wrapped, defaultTint());
                        // SRC_IN keeps the drawable's alpha shape but fills it with the tint
                        // color.
                        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
                        view.setBackground(wrapped);
                    }
                } catch (Exception ignored) {
                }
            }

        }
    }

    /**
     * Same flag mapping as applyBackground, but the tint comes from the caller. The two one-flag
     * cases use fixed drawables rather than theme attributes, so only the two attribute lookups
     * can leave bg at 0. Any exception while loading or tinting is swallowed, which leaves the
     * previous background in place.
     */
    public void applyBackgroundTinted(MenuItem2 item, View view, ColorStateList color) {
        if (item instanceof StateSource) {
            StateSource visibleItem = (StateSource) item;
            int bg = 0;
            if (!visibleItem.isVisible() && !visibleItem.isEnabled()) {
                bg = ThemeHelper.getThemeResourceId(view.getContext(), R.attr.theme_settings_item_bg);
            } else if (visibleItem.isVisible() && visibleItem.isEnabled()) {
                bg = ThemeHelper.getThemeResourceId(view.getContext(), R.attr.theme_settings_item_bg_top_bottom);
            } else if (visibleItem.isVisible()) {
                bg = R.drawable.default_click_bg_settings_light_top2;
            } else if (visibleItem.isEnabled()) {
                bg = R.drawable.default_click_bg_settings_light_bottom2;
            }

            if (bg != 0) {
                try {
                    Drawable backgroundDrawable = ContextCompat.getDrawable(view.getContext(), bg);
                    if (backgroundDrawable != null) {
                        Drawable wrapped = DrawableCompat.wrap(backgroundDrawable);
                        wrapped = wrapped.mutate();
                        DrawableCompat.setTintList(wrapped, color);
                        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
                        view.setBackground(wrapped);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
