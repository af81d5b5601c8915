/*
 * Plain data for one context menu row: a title as string resource or string, an icon as drawable
 * resource or drawable, a style code, and enabled and visible flags that start true.
 */
package app.contextmenu;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ContextMenuItem {
    @StringRes
    public int titleRes;
    public String title;
    @DrawableRes
    public int iconRes;
    public Drawable icon;
    public int style;
    public boolean enabled = true;
    public boolean visible = true;

    public ContextMenuItem(@StringRes int titleRes, @DrawableRes int iconRes, int style) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.style = style;
    }

    /**
     * Leaves iconRes at 0, so ContextMenuItemHolder.bind falls back to this drawable.
     */
    public ContextMenuItem(@StringRes int titleRes, Drawable icon, int style) {
        this.titleRes = titleRes;
        this.icon = icon;
        this.style = style;
    }

    public ContextMenuItem(String title, @DrawableRes int iconRes, int style) {
        this.title = title;
        this.iconRes = iconRes;
        this.style = style;
    }
}
