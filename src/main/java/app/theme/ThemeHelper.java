/*
 * Works out the app's theme colors, styles and display names from the stored theme preferences,
 * the system night mode and the current Android theme, then applies them to windows, toolbars and
 * view trees. Most color getters read Prefs for the theme index and the background mode, where
 * isDarkTheme tests modes 4 and 6 and isFullBlackMode tests modes 7 and 8, with 6 and 8 counting
 * only during system night mode. They then either look up a color resource by a built name or
 * blend the theme's colorSurface. applyThemeToView is the main flow. It reads colors from the
 * activity's current theme, calls applyActivityTheme, reads the same attributes again, sorts the
 * view tree by tag into buckets, and animates or sets each bucket from the old value to the new
 * one. applyThemeInstant walks the same kind of buckets without animation, and the static
 * colorTransition field is the only state kept between calls.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Severity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hv.galsarel.helpers.SystemCompat;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.PlayerDivider;
import com.hv.galsarel.proto.anim.PlayPauseButton;
import com.hv.galsarel.proto.bottomnav.AppBottomNavigationView;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.BadgeImageView;
import com.hv.galsarel.proto.views.BlinkingRingView;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.proto.views.CircleThemeView;
import com.hv.galsarel.proto.views.CustomFab;
import com.hv.galsarel.proto.views.ExploreLineDivider;
import com.hv.galsarel.proto.views.GradientView;
import com.hv.galsarel.proto.views.ImageViewLogo;
import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.proto.views.SeekBarHv;
import com.hv.galsarel.proto.views.SimpleProgress;
import com.hv.galsarel.proto.views.SwitchCompatHv;
import com.hv.galsarel.proto.views.ThemeGrayDivider;
import com.hv.galsarel.proto.views.ThemeGrayDivider1px;
import com.hv.galsarel.proto.views.ThemedRoundedRect;
import com.hv.galsarel.proto.views.ViewPagerHv;
import com.hv.galsarel.proto.views.StubView;
import com.hv.galsarel.proto.views.TintedTextView;
import com.hv.galsarel.proto.views.ThemedRelativeLayout;
import com.hv.galsarel.translations.R;
import com.wang.avi.AVLoadingIndicatorView;

import app.cover.ColorAnimator;
import app.cover.ColorUtils;
import app.cover.VariousHelper;

import app.theme2.ThemeApplier;
import app.theme2.ThemeColors;
import app.theme2.ThemeConfig;

import androidx.core.graphics.drawable.DrawableCompat;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import logging2.Logger;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import surface.SurfaceBlender;
import surface.SurfaceLevel;

public class ThemeHelper {
    /**
     * Background transition started by the latest applyThemeToView call. The next call cancels it
     * before starting its own. Its end listener sets the field back to null. Because the field is
     * static, one transition is tracked for every activity together.
     */
    private static ColorAnimator colorTransition;

    /**
     * AppCompat colorPrimary attribute, resolved through getAttrColor to color the background of
     * the toolbar action view with id 1024.
     */
    public static final int primaryColorAttr = androidx.appcompat.R.attr.colorPrimary;

    public static void resetActivityStyle(@NonNull Activity activity) {
    }

    /**
     * The view is never read. When both arguments are non-null the callback is called at once with
     * 0, and a null in either argument makes the call do nothing.
     */
    public static void applyWithCallback(@Nullable View view, @Nullable ThemeCallback callback) {
        if (view == null || callback == null) return;
        callback.onColorReady(0);
    }

    public static void applyDefaultPressable(@Nullable View view) {
        applyWithCallback(view, null);
    }

    /**
     * Color for toolbar button backgrounds. A dynamic theme reuses getToolbarAccentColor.
     * Otherwise a color resource is found by a name built from the stored theme index and the
     * light or dark variant, then darkened with 0.75 in full-black mode. For index 3 in a dark
     * mode the name is theme_3_md_theme_dark_toolbar_button_bg_v2. When no such resource exists,
     * getIdentifier yields 0 and getColor throws Resources.NotFoundException, so every theme index
     * needs both variants.
     */
    @SuppressLint("DiscouragedApi")
    public static int getToolbarButtonColor(@NonNull Context context) {
        if (isDynamicTheme(context)) {
            return getToolbarAccentColor(context);
        }
        int theme_index = Prefs.getInstance(context).getThemeV2();
        int resToolbarBg;
        // isDarkMode is also true in full-black mode, so full black picks the dark resource and
        // then darkens it below.
        if (isDarkMode(context)) {
            resToolbarBg = context.getResources().getIdentifier("theme_" + theme_index + "_md_theme_dark_toolbar_button_bg_v2", "color", context.getPackageName());
        } else {
            resToolbarBg = context.getResources().getIdentifier("theme_" + theme_index + "_md_theme_light_toolbar_button_bg_v2", "color", context.getPackageName());
        }
        int resource = context.getResources().getColor(resToolbarBg);
        if (isFullBlackMode(context)) {
            return ColorUtils.darken(resource, 0.75f);
        }
        return resource;
    }

    /**
     * Full-black mode takes a surface-based color, and every other mode uses the toolbar
     * background. With a dynamic theme in full black the value is darkened twice:
     * getPrimarySurfaceColor already returns the base surface darkened with 0.7, and this branch
     * darkens that result again with 0.65.
     */
    public static int getToolbarColor(@NonNull Context context) {
        if (isFullBlackMode(context)) {
            if (isDynamicTheme(context)) {
                return ColorUtils.darken(getPrimarySurfaceColor(context),0.65f);
            }
            return getPrimarySurfaceColor(context);
        } else {
            return getToolbarBgColor(context);
        }
    }

    /**
     * In full black the divider is the faint outline from getDarkOutlineColor. In every other mode
     * it equals the toolbar background, which in that case never takes the plain black that
     * getToolbarBgColor returns for full black.
     */
    public static int getDividerColor(@NonNull Context context) {
        if (isFullBlackMode(context)) {
            return getDarkOutlineColor(context);
        }
        return getToolbarBgColor(context);
    }

    public static int getBlackColor() {
        return Color.BLACK;
    }

    /**
     * The theme's Material colorOutline passed through ColorUtils.scaleAlpha with 0.25. An
     * unresolved attribute enters the scaling as 0, the default getAttrColor passes.
     */
    public static int getLightOutlineColor(@NonNull Context context) {
        return ColorUtils.scaleAlpha(getAttrColor(context, com.google.android.material.R.attr.colorOutline), 0.25f);
    }

    public static int getDarkOutlineColor(@NonNull Context context) {
        int color = getAttrColor(context, com.google.android.material.R.attr.colorOutline);
        if (isDarkMode(context)) {
            return ColorUtils.scaleAlpha(color, 0.05f);
        } else {
            return ColorUtils.scaleAlpha(color, 0.05f);
        }
    }

    /**
     * Raw Material colorSurface of the context's theme, with 0 passed as the fallback through
     * getAttrColor.
     */
    public static int getSurfaceColor(Context context) {
        return getAttrColor(context, com.google.android.material.R.attr.colorSurface);
    }

    /**
     * colorSurface blended by SurfaceBlender at 52.2 percent. getOverlaySurfaceColor and
     * getCardColor compute the same value.
     */
    public static int getBaseSurfaceColor(@NonNull Context context) {
        return getSurfaceColorAlpha(context, 52.2f);
    }

    /**
     * Base surface blend, darkened with 0.7 in full-black mode. Under a dynamic theme,
     * getToolbarButtonColor and createToolbarRippleDrawable both use this as the button color.
     */
    public static int getToolbarAccentColor(@NonNull Context context) {
        if (isFullBlackMode(context))
            return ColorUtils.darken(getBaseSurfaceColor(context), 0.7f);
        return getBaseSurfaceColor(context);
    }

    /**
     * Unlike getToolbarAccentColor, the non-full-black result is the unblended colorSurface. Only
     * full black switches to the darkened 52.2 percent blend.
     */
    public static int getPrimarySurfaceColor(@NonNull Context context) {
        if (isFullBlackMode(context))
            return ColorUtils.darken(getBaseSurfaceColor(context), 0.7f);
        return getAttrColor(context, com.google.android.material.R.attr.colorSurface);
    }

    /**
     * Dynamic themes never read color resources: full black gives Color.BLACK and every other mode
     * gives the SURFACE_2 level. Static themes also return black in full black. Otherwise they
     * build a resource name from the theme index, for example theme_5_md_theme_light_toolbar_bg_v2
     * for index 5 in a light mode.
     */
    public static int getToolbarBgColor(@NonNull Context context) {
        if (isDynamicTheme(context)) {
            if (isFullBlackMode(context)) {
                return ThemeHelper.getBlackColor();
            } else {
                return ThemeHelper.getSurface2Color(context);
            }
        }
        if (isFullBlackMode(context)) {
            return ThemeHelper.getBlackColor();
        }
        int theme_index = Prefs.getInstance(context).getThemeV2();
        int resToolbarBg;
        // isDarkTheme is enough here because full black has already returned above. The automatic
        // dark mode 6 picks the dark name only while the system is in night mode.
        if (isDarkTheme(context)) {
            resToolbarBg = context.getResources().getIdentifier("theme_" + theme_index + "_md_theme_dark_toolbar_bg_v2", "color", context.getPackageName());
        } else {
            resToolbarBg = context.getResources().getIdentifier("theme_" + theme_index + "_md_theme_light_toolbar_bg_v2", "color", context.getPackageName());
        }
        // Throws Resources.NotFoundException when the built name has no color resource, because
        // getIdentifier then yields 0.
        return context.getResources().getColor(resToolbarBg);
    }

    /**
     * Toolbar background passed through ColorUtils.scaleAlpha with 0.95. getToolbarDimmedColor
     * computes the same value.
     */
    public static int getToolbarDimColor(@NonNull Context context) {
        return ColorUtils.scaleAlpha(getToolbarBgColor(context),0.95f);
    }

    public static int getToolbarDimmedColor(@NonNull Context context) {
        return ColorUtils.scaleAlpha(getToolbarBgColor(context),0.95f);
    }

    /**
     * Same value as getToolbarColor, so it follows the same full-black and dynamic branches.
     */
    public static int getBackgroundColor(@NonNull Context context) {
        return getToolbarColor(context);
    }

    public static int getDefaultSurfaceColor(@NonNull Context context) {
        return getSurface1Color(context);
    }

    public static int getSurface1Color(@NonNull Context context) {
        return SurfaceLevel.SURFACE_1.getColor(context);
    }

    public static int getSurface2Color(@NonNull Context context) {
        return SurfaceLevel.SURFACE_2.getColor(context);
    }

    public static int getSurface5Color(@NonNull Context context) {
        return SurfaceLevel.SURFACE_5.getColor(context);
    }

    public static int getOverlaySurfaceColor(@NonNull Context context) {
        return getSurfaceColorAlpha(context, 52.2f);
    }

    /**
     * Reads colorSurface, with 0 as the fallback, and hands it with the percentage to a new
     * SurfaceBlender for this context. Nothing is kept between calls, so each call blends again.
     */
    public static int getSurfaceColorAlpha(@NonNull Context context, float opacityPercent) {
        int surfaceColor = getAttrColor(context, com.google.android.material.R.attr.colorSurface);
        return new SurfaceBlender(context)
                .blend(surfaceColor, opacityPercent);
    }

    /**
     * Switches on the resolved mode, so an automatic setting arrives here as 1, 4 or 7 depending
     * on system night mode. Mode 1 returns one fixed opaque color, modes 4 and 7 share another,
     * and every other mode value returns 0.
     */
    public static int getDefaultTextColor(Context context) {
        switch (getThemeMode(context)) {
            case 1:
                return 0xffe6e6e6;
            case 4:
            case 7:
                return 0xff0f0f0f;
            default:
                return 0;
        }
    }

    /**
     * Resolves one attribute as a color through a one-entry TypedArray, with 0 as the default when
     * unset. The array is recycled before returning, so the pooled instance is given back.
     */
    public static int getThemeColor(Context context, int attrId) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attrId});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }

    /**
     * Parses a color value; values of the form "theme:attr_name" are resolved from the current theme.
     */
    public static int parseThemeColor(@NonNull Context context, @Nullable String value, int defaultColor) {
        // A value such as "theme:colorAccent" has its 6-character prefix stripped. The rest,
        // "colorAccent", is looked up as an attr in the com.hv.galsarel package.
        if (value != null && value.startsWith("theme:")) {
            String attrName = value.substring(6).trim();
            try {
                int attrId = context.getResources().getIdentifier(attrName, "attr", "com.hv.galsarel");
                // getIdentifier returns 0 for an unknown name. In that case, and on any exception,
                // the original value, prefix included, is passed to ColorUtils.parseColorOr with
                // the same default. A null value goes straight to parseColor.
                if (attrId != 0) {
                    return getThemeAttrColor(context, attrId);
                }
            } catch (Exception e) {
                // fall back to parsing the value as a color
            }
        }
        return ColorUtils.parseColorOr(value, defaultColor);
    }

    /**
     * Returns the resource id an attribute points to. The result is 0 when the attribute is
     * missing or holds an inline value instead of a reference. getThemeAttrColor and the chevron
     * and logo refreshes depend on this id.
     */
    public static int getThemeResourceId(@Nullable Context context, int attrId) {
        if (context == null) return 0xff000000;
        int[] attrs = {attrId};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        int result = ta.getResourceId(0, 0);
        ta.recycle();
        return result;
    }

    /**
     * Resolves every attribute through one TypedArray. The list keeps the argument order and holds
     * 0 for any attribute that is not a resource reference. An empty argument list gives an empty
     * list.
     */
    public static ArrayList<Integer> getThemeResourceIds(Context context, int... attrsIds) {

        ArrayList<Integer> resourceIds = new ArrayList<>();
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrsIds);
        for (int i = 0; i < attrsIds.length; i++) {
            resourceIds.add(ta.getResourceId(i, 0));
        }
        ta.recycle();
        return resourceIds;
    }

    /**
     * The navigation bar gets black in full black and colorSurface otherwise. From Android O the
     * light-navigation-bar flag is toggled by read-modify-write on the decor view, so other system
     * UI flags already set there are kept.
     */
    public static void updateStatusAndNavBar(Activity activity) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        activity.getWindow().setNavigationBarColor(
                isFullBlackMode(activity) ? Color.BLACK : getSurfaceColor(activity)
        );
        if (sdk >= android.os.Build.VERSION_CODES.O) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (isDarkMode(activity)) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * In compat mode with a colored status bar, the status bar takes colorSurface blended at 1.0
     * percent. Every other case reuses the toolbar background color.
     */
    public static int getStatusBarColor(Activity activity) {
        if (VariousHelper.isCompatMode(activity) && VariousHelper.hasColoredStatusBar(activity)) {
            return getSurfaceColorAlpha(activity, 1.0f);
        }
        return ThemeHelper.getToolbarBgColor(activity);
    }

    public static int getAttrColor(Context context, int attrColor) {
        return ThemeColors.getColorOrDefault(context, attrColor, 0);
    }

    /**
     * Works in two steps: the attribute is resolved to a resource id with getThemeResourceId, then
     * ContextCompat loads that color resource. The attribute must reference a color resource. An
     * inline color or a missing attribute gives id 0, and ContextCompat.getColor throws
     * Resources.NotFoundException for it.
     */
    public static int getThemeAttrColor(Context context, int attrColor) {
        return ContextCompat.getColor(context, ThemeHelper.getThemeResourceId(context, attrColor));
    }

    /**
     * The theme's theme_primary, loaded through its color resource reference as in
     * getThemeAttrColor.
     */
    public static int getPrimaryColor(Context context) {
        return getThemeAttrColor(context, com.hv.galsarel.base.R.attr.theme_primary);
    }

    public static boolean isAndroid12OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Picks the static style for the stored theme index and the resolved mode. Mode 4 adds the
     * _Dark_Black suffix and mode 7 adds _Dark_Full_Black. Every other mode, including the light
     * result of an automatic setting, adds no suffix. For example, theme 12 in mode 7 looks up
     * AppMaterialTheme12_Dark_Full_Black.
     */
    @SuppressLint("SwitchIntDef")
    public static int getThemeResId(Activity activity) {
        int modeTheme = ThemeHelper.getThemeMode(activity);
        try {
            int theme_id = Prefs.getInstance(activity).getThemeV2();
            switch (modeTheme) {
                case 4:
                    return activity.getResources().getIdentifier("AppMaterialTheme" + theme_id + "_Dark_Black", "style", activity.getPackageName());
                case 7:
                    return activity.getResources().getIdentifier("AppMaterialTheme" + theme_id + "_Dark_Full_Black", "style", activity.getPackageName());
                default:
                    return activity.getResources().getIdentifier("AppMaterialTheme" + theme_id, "style", activity.getPackageName());
            }
        } catch (Exception ex) {
            // Only an exception thrown inside the try block reaches this point, because a style
            // name that does not exist makes getIdentifier return 0 rather than throw. After
            // logging at WARNING severity, theme 0 in the same mode variant is returned.
            Logger.logError(new RuntimeException("Exception getting theme", ex), Severity.WARNING);
        }
        switch (modeTheme) {
            case 4:
                return com.hv.galsarel.base.R.style.AppMaterialTheme0_Dark_Black;
            case 7:
                return com.hv.galsarel.base.R.style.AppMaterialTheme0_Dark_Full_Black;
            default:
                return com.hv.galsarel.base.R.style.AppMaterialTheme0;
        }
    }

    /**
     * True only for theme index 23 while isDarkTheme holds. Full-black mode is handled by
     * isFullBlackAccent instead.
     */
    public static boolean isDarkAccent(Context context) {
        if (!isDarkTheme(context)) return false;
        int theme_id = Prefs.getInstance(context).getThemeV2();
        return theme_id == 23;
    }

    /**
     * Covers both dark families: modes 4 and 7, and the automatic modes 6 and 8 while the system
     * is in night mode.
     */
    public static boolean isDarkMode(Context context) {
        return isDarkTheme(context) || isFullBlackMode(context);
    }

    /**
     * Mode 7 always counts, and mode 8 counts only while the system night flag is set. For
     * example, mode 8 during the day gives false here, and isDarkTheme is false too, so every dark
     * check reports a light screen.
     */
    public static boolean isFullBlackMode(Context context) {
        int modeTheme = Prefs.getInstance(context).getThemeBgResolved();
        if (modeTheme == 8 && isSystemNightMode(context))
            return true;
        return modeTheme == 7;
    }
    /**
     * Same index 23 test as isDarkAccent, limited to full-black mode.
     */
    public static boolean isFullBlackAccent(Context context) {
        if (!isFullBlackMode(context)) return false;
        int theme_id = Prefs.getInstance(context).getThemeV2();
        return theme_id == 23;
    }

    /**
     * Mode 4 always counts, and mode 6 counts only during system night mode. Full-black modes
     * return false here, so callers that need any dark state use isDarkMode.
     */
    public static boolean isDarkTheme(Context context) {
        int modeTheme = Prefs.getInstance(context).getThemeBgResolved();
        if (modeTheme == 6 && isSystemNightMode(context))
            return true;
        return modeTheme == 4;
    }

    /**
     * False for every dynamic theme. Otherwise true only for theme index 23 in a dark or
     * full-black mode.
     */
    public static boolean isDarkNotDynamic(Context context) {
        if (isDynamicTheme(context)) return false;
        return isFullBlackAccent(context) || isDarkAccent(context);
    }

    /**
     * Reads the night bits of the context's own configuration. A context that still holds an
     * earlier configuration reports that configuration's night state.
     */
    private static boolean isSystemNightMode(Context context) {
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * Single-method callback that applyWithCallback uses to hand back a color.
     */
    public interface ThemeCallback {
        void onColorReady(int color);
    }

    /**
     * Reads the dynamic theme flag from Prefs on each call. This class keeps no copy of it.
     */
    public static boolean isDynamicTheme(Context context) {
        return Prefs.getInstance(context).isDynamicThemeV2();
    }

    /**
     * On Android N and later, multi-window mode turns edge-to-edge off only for Activity contexts;
     * any other context skips that check. Compat mode turns it off in every case.
     */
    public static boolean isEdgeToEdgeAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isInMultiWindowMode())
                return false;
        }
        return !VariousHelper.isCompatMode(context);
    }

    /**
     * Builds the decor view flags from scratch and writes them in one call, replacing any earlier
     * flags, including the light navigation bar flag set by updateStatusAndNavBar. Call order
     * between the two therefore matters. Layout-stable is always set. Edge-to-edge adds
     * layout-fullscreen; otherwise the status bar gets an explicit color from getStatusBarColor.
     * Light status bar icons are requested for every non-dark mode.
     */
    public static void applySystemUiFlags(Activity activity) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isEdgeToEdgeAllowed(activity)) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            activity.getWindow().setStatusBarColor(getStatusBarColor(activity));
        }
        try {
            if (!isDarkMode(activity))
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    /**
     * Dynamic themes pick between two fixed dynamic styles by isDarkMode and pass a config to
     * ThemeApplier, with a full-black overlay added only in full-black mode. Static themes use the
     * style from getThemeResId. setTheme only affects attributes resolved and views inflated after
     * the call, which is why applyThemeToView reads colors both before and after calling this.
     */
    public static void applyActivityTheme(Activity activity) {
        if (isDynamicTheme(activity)) {
            if (ThemeHelper.isDarkMode(activity)) {
                activity.setTheme(com.hv.galsarel.base.R.style.AppThemeDynamicBlack);
            } else {
                activity.setTheme(com.hv.galsarel.base.R.style.AppThemeDynamicLight);
            }
            ThemeConfig.ThemeConfigBuilder builder = new ThemeConfig.ThemeConfigBuilder();
            if (ThemeHelper.isFullBlackMode(activity)) {
                builder.setThemeOverlay(com.hv.galsarel.base.R.style.AppThemeDynamicFullBlack);
            }
            ThemeApplier.apply(
                    activity,
                    builder.build());
        } else {
            activity.setTheme(ThemeHelper.getThemeResId(activity));
        }
    }
    
    /**
     * Moves an existing view tree from the activity's current theme to the newly selected one. The
     * order of steps matters: old colors are read first, applyActivityTheme then switches the
     * theme, the same attributes are read again, and only then are the views collected by tag and
     * updated. Some buckets run a ColorAnimator from the old value to the new one; others are set
     * at once, and the icon swaps are posted. Several buckets cast without an instanceof check, so
     * views carrying those tags must be of the expected class. The method returns true in every
     * path.
     */
    public static boolean applyThemeToView(Activity activity, View view) {
        // Stops any background transition still running from an earlier call before a new one is
        // set up.
        if (colorTransition != null) {
            colorTransition.cancel();
        }

        // The indexes here are used literally below: getColor(4) reads theme_primary and
        // getResourceId(6) reads the favorite icon. Entries must not be reordered or removed. A 0
        // entry is a placeholder that keeps later positions fixed, and reading it gives the
        // default value.
        int[] theme_attrs = new int[]{
                com.hv.galsarel.base.R.attr.theme_bg,//0
                com.hv.galsarel.base.R.attr.theme_default_click_bg,//1
                com.hv.galsarel.base.R.attr.theme_text,//2
                com.hv.galsarel.base.R.attr.theme_text_second,//3
                com.hv.galsarel.base.R.attr.theme_primary,//4
                com.hv.galsarel.base.R.attr.theme_divider,//5
                com.hv.galsarel.base.R.attr.theme_icon_ic_favorite_24dp,//6
                0,
                com.hv.galsarel.base.R.attr.theme_icon_ic_public_24dp,//8
                0,
                0,
                0,
                0,
                0,
                0,
                com.hv.galsarel.base.R.attr.theme_primary_accent,//15
                com.hv.galsarel.base.R.attr.theme_default_checkable_bg,//16
                com.hv.galsarel.base.R.attr.theme_bg_with_top_line,//17
                com.hv.galsarel.base.R.attr.theme_dark_click_bg,//18
                com.hv.galsarel.base.R.attr.theme_primary_dark,//19
                0,
                com.hv.galsarel.base.R.attr.theme_bg_with_bottom_half_line,//21
                com.hv.galsarel.base.R.attr.theme_default_click_bg_with_bottom_line,//22
                0,
                com.hv.galsarel.base.R.attr.theme_ic_clear_18dp,//24
                com.hv.galsarel.base.R.attr.theme_spotify_24dp,//25
                0,
                com.hv.galsarel.base.R.attr.theme_text_on_primary, //27
                0,
                com.hv.galsarel.base.R.attr.theme_text_third, //29
                0,
                0,
                0,
                com.hv.galsarel.base.R.attr.theme_ic_input_24dp,//33
                0,
                0,
                com.hv.galsarel.base.R.attr.theme_is_dark, //36
                com.hv.galsarel.base.R.attr.theme_text_header, //37
                com.hv.galsarel.base.R.attr.theme_ic_cancel_18dp,//38
                0,
                com.hv.galsarel.base.R.attr.theme_divider_color,//40
                0,
                0,
                0,
                0,
                0,
                com.hv.galsarel.base.R.attr.theme_ic_lock_outline_24dp,//46
                0,
                0,
                0,
                com.hv.galsarel.base.R.attr.theme_item_bg, //50
                com.hv.galsarel.base.R.attr.theme_explore_cards_top_div, //51
                0,
                com.hv.galsarel.base.R.attr.theme_ic_playlist_add_24dp,//53
                com.hv.galsarel.base.R.attr.theme_player_toolbar_bg,//54
                com.hv.galsarel.base.R.attr.theme_text_grayed,//55
                com.hv.galsarel.base.R.attr.theme_ic_notifications_active_24dp,//56
                com.hv.galsarel.base.R.attr.theme_ic_clear_50_18dp, //57
                com.hv.galsarel.base.R.attr.theme_edit_cursor, //58
                com.hv.galsarel.base.R.attr.theme_ic_search_18dp, //59
                com.hv.galsarel.base.R.attr.theme_ic_wallpaper_24dp, //60
                com.hv.galsarel.base.R.attr.theme_ic_stars_24dp, //61
                com.hv.galsarel.base.R.attr.theme_ic_dashboard_24dp, //62
                com.hv.galsarel.base.R.attr.theme_ic_radio_24dp, //63
                com.hv.galsarel.base.R.attr.theme_ic_last_tracks_24dp, //64
                com.hv.galsarel.base.R.attr.theme_ic_tune_24dp, //65
                com.hv.galsarel.base.R.attr.theme_settings_ads_icon_24dp, //66
                com.hv.galsarel.base.R.attr.theme_ic_network_check_24dp, //67
                com.hv.galsarel.base.R.attr.theme_ic_import_export_24dp, //68
                com.hv.galsarel.base.R.attr.theme_ic_replay_30_24dp, //69
                com.hv.galsarel.base.R.attr.theme_ic_last_fm, //70
                com.hv.galsarel.base.R.attr.theme_ic_network_cell_24dp, //71
                com.hv.galsarel.base.R.attr.theme_ic_restore_24dp, //72
                com.hv.galsarel.base.R.attr.theme_ic_high_quality_24dp, //73
                com.hv.galsarel.base.R.attr.theme_ic_play_on_start_24dp, //74
                com.hv.galsarel.base.R.attr.theme_ic_autostart_bluetooth_24dp,//75
                com.hv.galsarel.base.R.attr.theme_player_bg, //76
                com.hv.galsarel.base.R.attr.theme_ic_account_circle_settings,//77
                com.hv.galsarel.base.R.attr.theme_edit_border_bg,//78
                com.hv.galsarel.base.R.attr.theme_edit_bg,//79
                com.hv.galsarel.base.R.attr.theme_divider_non_full,//80
                com.hv.galsarel.base.R.attr.theme_play_icon_bg,//81
                com.hv.galsarel.base.R.attr.theme_toolbar_shadow,//82
                com.hv.galsarel.base.R.attr.theme_player_divider,//83
                com.hv.galsarel.base.R.attr.theme_player_shadow,//84
                com.hv.galsarel.base.R.attr.theme_icon_tint_color,//85
                com.hv.galsarel.base.R.attr.theme_toolbar_shadow_visibility,//86
                com.hv.galsarel.base.R.attr.theme_toolbar_drawer_color,//87
                com.hv.galsarel.base.R.attr.theme_shimmer_bg,//88
                com.hv.galsarel.base.R.attr.theme_toolbar_shadow_recent,//89
                com.hv.galsarel.base.R.attr.theme_settings_item_bg,//90

        };

        // First read, taken while the previous theme is still set. These values are the starting
        // points of the animations.
        TypedArray ta = activity.getTheme().obtainStyledAttributes(theme_attrs);

        int oldBg = ta.getColor(0, 0);

        int oldTextColorEnabled = ta.getColor(2, 0);
        // The disabled color is looked up in the state list for a state set without state_enabled.
        // It stays 0 when no entry matches or when the attribute has no state list.
        ColorStateList old_tintColorText = ta.getColorStateList(2);
        int oldTextColorDisabled = 0;
        if (old_tintColorText != null)
            oldTextColorDisabled = old_tintColorText.getColorForState(new int[]{
                    -android.R.attr.state_enabled
            }, 0);

        // Secondary text gets the same pair of enabled and disabled colors, reusing the variable
        // that held the primary text state list.
        int oldTextSecondColorEnabled = ta.getColor(3, 0);
        old_tintColorText = ta.getColorStateList(3);
        int oldTextSecondColorDisabled = 0;
        if (old_tintColorText != null)
            oldTextSecondColorDisabled = old_tintColorText.getColorForState(new int[]{
                    -android.R.attr.state_enabled
            }, 0);

        int oldPrimary = ta.getColor(4, 0);

        int oldPrimaryAccent = ta.getColor(15, 0);

        int oldPrimaryDark = ta.getColor(19, 0);

        int oldTextOnPrimary = ta.getColor(27, 0);

        int textThird = ta.getColor(29, 0);

        int textHeader = ta.getColor(37, 0);

        int itemBg = ta.getColor(50, 0);

        int oldTopBgDiv = ta.getColor(51, 0);

        int oldPlayerToolbarBg = ta.getColor(54, 0);

        int oldTextGrayed = ta.getColor(55, 0);

        // Recycled before applyActivityTheme so that the second read below can take a fresh array.
        ta.recycle();

        // From this call on, the activity theme resolves the new colors, so every read after it
        // gives the target values.
        ThemeHelper.applyActivityTheme(activity);

        // Second read over the same attribute array, so each index refers to the same attribute in
        // both reads.
        ta = activity.getTheme().obtainStyledAttributes(theme_attrs);

        int bg = ta.getColor(0, 0);
        int bgRes = ta.getResourceId(1, 0);
        int textColorEnabled = ta.getColor(2, 0);
        ColorStateList tintColorText = ta.getColorStateList(2);
        int textColorDisabled = 0;
        if (tintColorText != null) {
            int[] states = new int[]{-android.R.attr.state_enabled};
            textColorDisabled = tintColorText.getColorForState(states, 0);
        }

        tintColorText = ta.getColorStateList(2);
        int textSecondColorEnabled = ta.getColor(3, 0);
        ColorStateList secondTintColorText = ta.getColorStateList(3);
        int textSecondColorDisabled = 0;
        if (secondTintColorText != null) {
            int[] states = new int[]{-android.R.attr.state_enabled};
            textSecondColorDisabled = secondTintColorText.getColorForState(states, 0);
        }

        secondTintColorText = ta.getColorStateList(3);
        int primary = ta.getColor(4, 0);
        int divider = ta.getResourceId(5, 0);

        // Icon resources in the order of R.array.tag_icons: position k here is applied to views
        // tagged with tag_icons[k]. The trailing numbers give the position, and the call arguments
        // give the source index. For example, position 2 comes from index 8, the public icon
        // attribute. Positions taken from placeholder indexes hold 0.
        final int[] playPauseBgList = new int[]{
                ta.getResourceId(6, 0), //0
                ta.getResourceId(7, 0), //1
                ta.getResourceId(8, 0), //2
                ta.getResourceId(9, 0), //3
                ta.getResourceId(10, 0), //4
                ta.getResourceId(11, 0), //5
                ta.getResourceId(12, 0), //6
                ta.getResourceId(13, 0), //7
                ta.getResourceId(14, 0), //8
                ta.getResourceId(20, 0), //9
                ta.getResourceId(23, 0), //10
                ta.getResourceId(24, 0), //11
                ta.getResourceId(25, 0), //12
                ta.getResourceId(26, 0), //13
                ta.getResourceId(28, 0), //14
                ta.getResourceId(30, 0), //15
                ta.getResourceId(31, 0), //16
                ta.getResourceId(32, 0), //17
                ta.getResourceId(33, 0), //18
                ta.getResourceId(34, 0), //19
                ta.getResourceId(35, 0), //20
                ta.getResourceId(38, 0), //21
                ta.getResourceId(39, 0), //22
                ta.getResourceId(41, 0), //23
                ta.getResourceId(42, 0), //24
                ta.getResourceId(43, 0), //25
                ta.getResourceId(44, 0), //26
                ta.getResourceId(45, 0), //27
                ta.getResourceId(46, 0), //28
                ta.getResourceId(47, 0), //29
                ta.getResourceId(48, 0), //30
                ta.getResourceId(52, 0), //31
                ta.getResourceId(53, 0), //32
                ta.getResourceId(56, 0), //33
                ta.getResourceId(57, 0), //34
                ta.getResourceId(59, 0), //35
                ta.getResourceId(60, 0), //36
                ta.getResourceId(61, 0), //37
                ta.getResourceId(62, 0), //38
                ta.getResourceId(63, 0), //39
                ta.getResourceId(64, 0), //40
                ta.getResourceId(65, 0), //41
                ta.getResourceId(66, 0), //42
                ta.getResourceId(67, 0), //43
                ta.getResourceId(68, 0), //44
                ta.getResourceId(69, 0), //45
                ta.getResourceId(70, 0), //46
                ta.getResourceId(71, 0), //47
                ta.getResourceId(72, 0), //48
                ta.getResourceId(73, 0), //49
                ta.getResourceId(74, 0), //50
                ta.getResourceId(75, 0), //51
        };

        int primaryAccent = ta.getColor(15, 0);

        int checkableBg = ta.getResourceId(16, 0);

        int bgWithTopLine = ta.getResourceId(17, 0);

        int darkClickBg = ta.getResourceId(18, 0);

        int primaryDark = ta.getColor(19, 0);

        int bgWithBottomHalfLine = ta.getResourceId(21, 0);

        int bgWithBottomLine = ta.getResourceId(22, 0);

        int textOnPrimary = ta.getColor(27, 0);

        int textThird_n = ta.getColor(29, 0);

        int textHeader_n = ta.getColor(37, 0);

        int item_bg = ta.getColor(50, 0);

        int top_bg_div = ta.getColor(51, 0);

        int playerToolbarBg = ta.getColor(54, 0);

        int textGrayed = ta.getColor(55, 0);

        int playerBg = ta.getColor(76, 0);

        Drawable border = ta.getDrawable(78);

        int editBg = ta.getColor(79, 0);

        int dividerNonFull = ta.getColor(80, 0);

        int playIconBg = ta.getColor(81, 0);

        Drawable playerToolbarShadow = ta.getDrawable(82);

        Drawable playerToolbarShadowRecent = ta.getDrawable(89);

        int playerDividerColor = ta.getColor(83, 0);

        Drawable playerShadow = ta.getDrawable(84);

        int iconTint = ta.getColor(85, 0);

        int toolbarShadowVisibility = ta.getInt(86, 0);

        int toolbarDrawerColor = ta.getColor(87, 0);

        int shimmerBg = ta.getInt(88, 0);

        Drawable settingItemBg = ta.getDrawable(90);

        // Recycled before the icon attributes are read into another TypedArray.
        ta.recycle();

        // Second icon table, paired by position with R.array.new_tag_icons. Its 16 attributes are
        // resolved into iconsListRes in the same order.
        final int[] iconsList = new int[]{
                com.hv.galsarel.base.R.attr.theme_ic_autoplay_24dp, //0
                com.hv.galsarel.base.R.attr.theme_ic_autoplay_bt_24dp, //1
                com.hv.galsarel.base.R.attr.theme_ic_settings_24dp, //2
                com.hv.galsarel.base.R.attr.theme_ic_build_24dp, //3
                com.hv.galsarel.base.R.attr.theme_ic_volume_down_24dp, //4
                com.hv.galsarel.base.R.attr.theme_ic_account_circle_settings, //5
                com.hv.galsarel.base.R.attr.theme_ic_link_24dp, //6
                com.hv.galsarel.base.R.attr.theme_ic_equalizer_24dp, //7
                com.hv.galsarel.base.R.attr.theme_ic_fullscreen_24dp, //8
                com.hv.galsarel.base.R.attr.theme_ic_sleep_timer_zzz_24dp, //9
                com.hv.galsarel.base.R.attr.theme_ic_sleep_timer_no_zzz_24dp, //10
                com.hv.galsarel.base.R.attr.theme_ic_playlist_play_24dp, //11
                com.hv.galsarel.base.R.attr.theme_ic_chevron_right_24dp, //12
                com.hv.galsarel.base.R.attr.theme_ic_headset_24dp, //13
                com.hv.galsarel.base.R.attr.theme_ic_fiber_new_24dp, //14
                com.hv.galsarel.base.R.attr.theme_ic_account_check_24dp, //15
        };

        final int[] iconsListRes = new int[16];

        ta = activity.getTheme().obtainStyledAttributes(iconsList);

        iconsListRes[0] = ta.getResourceId(0, 0);
        iconsListRes[1] = ta.getResourceId(1, 0);
        iconsListRes[2] = ta.getResourceId(2, 0);
        iconsListRes[3] = ta.getResourceId(3, 0);
        iconsListRes[4] = ta.getResourceId(4, 0);
        iconsListRes[5] = ta.getResourceId(5, 0);
        iconsListRes[6] = ta.getResourceId(6, 0);
        iconsListRes[7] = ta.getResourceId(7, 0);
        iconsListRes[8] = ta.getResourceId(8, 0);
        iconsListRes[9] = ta.getResourceId(9, 0);
        iconsListRes[10] = ta.getResourceId(10, 0);
        iconsListRes[11] = ta.getResourceId(11, 0);
        iconsListRes[12] = ta.getResourceId(12, 0);
        iconsListRes[13] = ta.getResourceId(13, 0);
        iconsListRes[14] = ta.getResourceId(14, 0);
        iconsListRes[15] = ta.getResourceId(15, 0);

        ta.recycle();

        Resources resources = activity.getResources();
        // Maps a tag string to its views. A view can sit in one tag bucket and also in a class
        // bucket such as ThemeGrayDivider.
        HashMap<String, ArrayList<View>> themeViewsMap = new HashMap<>();
        // Walks the whole tree under view once, so views added after this point are not updated by
        // this pass.
        collectThemedViews(view, themeViewsMap);

        // findViewById returns the first match, so only the first view with the pager id in this
        // tree gets the primary edge glow.
        ViewPagerHv pager = view.findViewById(com.hv.galsarel.base.R.id.pager);
        if (pager != null) {
            SystemCompat.setEdgeGlowColor(pager, primary);
        }

        // The background transition runs only when at least one view carries the background tag.
        // Views with the default click background are set transparent for its duration and get the
        // click drawable back when it ends.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_bg))) {
            if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_default_click_bg))) {
                ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_default_click_bg));
                for (View v_tag : tViewArrayList) {
                    v_tag.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // Kept in the static field so that the next call can cancel it.
            colorTransition = new ColorAnimator(250);
            colorTransition
                    .setFrom(oldBg)
                    .setTo(bg)
                    .setEndListener(() -> {
                        // End listener: reapplies the new theme's click background resource, then
                        // clears the static reference.
                        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_default_click_bg))) {
                            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_default_click_bg));
                            for (View v_tag : tViewArrayList) {
                                v_tag.setBackgroundResource(bgRes);
                            }
                        }
                        colorTransition = null;
                    })//restore click backgrounds
                    .setStartListener(() -> {
                        // Start listener: divider views get the new divider resource at the moment
                        // the transition begins instead of being animated.
                        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_divider))) {
                            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_divider));
                            for (View v_tag : tViewArrayList) {
                                v_tag.setBackgroundResource(divider);
                            }
                        }
                    })
                    .setUpdateListener((value) -> {
                        // Update listener: every background-tagged view takes the interpolated
                        // color on each frame.
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_bg));
                        for (View v_tag : tViewArrayList) {
                            v_tag.setBackgroundColor(value);
                        }
                    })
                    .start();
        }

        // Only the enabled text color is animated frame by frame; disabled views get a separate
        // animator. The end listener then replaces the flat color with the new ColorStateList, so
        // state-dependent colors work again.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text))) {
            // Captured for the end listener. It is the state list from the second read, the new
            // theme's.
            ColorStateList current_colorStateList = tintColorText;

            new ColorAnimator(250)
                    .setFrom(oldTextColorEnabled)
                    .setTo(textColorEnabled)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag.isEnabled() && v_tag instanceof TextView) {
                                ((TextView) v_tag).setTextColor(value);
                            }
                        }
                    })//update enabled text color
                    .setEndListener(() -> {
                        // Restores the state list on every text-tagged TextView whatever its
                        // enabled state. A TintedTextView also gets primaryAccent as its tint.
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag instanceof TextView) {
                                ((TextView) v_tag).setTextColor(current_colorStateList);
                                if (v_tag instanceof TintedTextView) {
                                    ((TintedTextView) v_tag).setTintColor(primaryAccent);
                                }
                            }
                        }
                    })//revert color state list
                    .start();

            // The disabled animator is skipped when either theme had no disabled entry, since that
            // entry was read as 0. For example, with an old disabled color of 0 and a non-zero new
            // one, disabled views keep their color until the end listener above sets the state
            // list.
            if (oldTextColorDisabled != 0 && textColorDisabled != 0) {
                new ColorAnimator(250)
                        .setFrom(oldTextColorDisabled)
                        .setTo(textColorDisabled)
                        .setUpdateListener((value) -> {
                            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text));
                            for (View v_tag : tViewArrayList) {
                                if (!v_tag.isEnabled() && v_tag instanceof TextView) {
                                    ((TextView) v_tag).setTextColor(value);
                                }
                            }
                        })//update disabled text color
                        .start();
            }
        }

        // Secondary text follows the same pattern as the text bucket, but its end listener sets no
        // tint.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text_second))) {
            ColorStateList current_colorStateList = secondTintColorText;

            new ColorAnimator(250)
                    .setFrom(oldTextSecondColorEnabled)
                    .setTo(textSecondColorEnabled)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_second));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag.isEnabled() && v_tag instanceof TextView) {
                                ((TextView) v_tag).setTextColor(value);
                            }
                        }
                    })//update enabled text color
                    .setEndListener(() -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_second));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag instanceof TextView) {
                                ((TextView) v_tag).setTextColor(current_colorStateList);
                            }
                        }
                    })//revert color state list
                    .start();

            if (oldTextSecondColorDisabled != 0 && textSecondColorDisabled != 0) {
                new ColorAnimator(250)
                        .setFrom(oldTextSecondColorDisabled)
                        .setTo(textSecondColorDisabled)
                        .setUpdateListener((value) -> {
                            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_second));
                            for (View v_tag : tViewArrayList) {
                                if (!v_tag.isEnabled() && v_tag instanceof TextView) {
                                    ((TextView) v_tag).setTextColor(value);
                                }
                            }
                        })//update disabled text color
                        .start();
            }
        }

        // Primary bucket: a view with a background gets the color as its background, and a
        // TextView without one gets it as text color. Any other view without a background is left
        // alone by this animator.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_primary))) {
            new ColorAnimator(250)
                    .setFrom(oldPrimary)
                    .setTo(primary)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_primary));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag.getBackground() == null) {
                                if (v_tag instanceof TextView) {
                                    ((TextView) v_tag).setTextColor(value);
                                }
                            } else {
                                v_tag.setBackgroundColor(value);
                            }
                        }
                    })//update bg to primary
                    .start();
        }

        // Views other than ImageView animate their background. Image views are tinted straight to
        // the final color with no animation. AppBottomNavigationView additionally reads its colors
        // from the activity.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_player_toolbar_bg))) {
            new ColorAnimator(250)
                    .setFrom(oldPlayerToolbarBg)
                    .setTo(playerToolbarBg)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_player_toolbar_bg));
                        for (View v_tag : tViewArrayList) {
                            if (!(v_tag instanceof ImageView)) {
                                v_tag.setBackgroundColor(value);
                            }
                        }
                    })
                    .start();

            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_player_toolbar_bg));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageView) {
                    ImageViewCompat.setImageTintList((ImageView) v_tag, ColorStateList.valueOf(playerToolbarBg));
                } else if (v_tag instanceof AppBottomNavigationView) {
                    ((AppBottomNavigationView) v_tag).applyThemeColors(activity);
                }
            }
        }

        // Image views in this bucket are tinted with the new enabled theme_text color.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_icon_tint_color))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_icon_tint_color));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageView) {
                    ImageViewCompat.setImageTintList((ImageView) v_tag, ColorStateList.valueOf(textColorEnabled));
                }
            }
        }

        // The header bucket gets two animators: the text color moves from the old to the new
        // header color, and the background moves from the old to the new item background.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text_header))) {
            new ColorAnimator(250)
                    .setFrom(textHeader)
                    .setTo(textHeader_n)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_header));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag instanceof TextView) {
                                ((TextView) v_tag).setTextColor(value);
                            }
                        }
                    })//update enabled text color
                    .start();

            new ColorAnimator(250)
                    .setFrom(itemBg)
                    .setTo(item_bg)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_header));
                        for (View v_tag : tViewArrayList) {
                            v_tag.setBackgroundColor(value);
                        }
                    })
                    .start();
        }

        // Item background views animate from the old theme_item_bg color to the new one.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_item_bg))) {
            new ColorAnimator(250)
                    .setFrom(itemBg)
                    .setTo(item_bg)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_item_bg));
                        for (View v_tag : tViewArrayList) {
                            v_tag.setBackgroundColor(value);
                        }
                    })
                    .start();
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_primary_dark))) {
            new ColorAnimator(250)
                    .setFrom(oldPrimaryDark)
                    .setTo(primaryDark)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_primary_dark));
                        for (View v_tag : tViewArrayList) {
                            // BottomNavigationView views always get a background color. All other views follow the
                            // same background-or-text rule as the primary bucket.
                            if (v_tag instanceof BottomNavigationView) {
                                v_tag.setBackgroundColor(value);
                            } else {
                                if (v_tag.getBackground() == null) {
                                    if (v_tag instanceof TextView) {
                                        ((TextView) v_tag).setTextColor(value);
                                    }
                                } else {
                                    v_tag.setBackgroundColor(value);
                                }
                            }
                        }
                    })
                    .setEndListener(() -> {
                        // This sets the exact final value on BottomNavigationView views once the animation ends.
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_primary_dark));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag instanceof BottomNavigationView) {
                                ((BottomNavigationView) v_tag).setBackgroundColor(primaryDark);
                            }
                        }
                    })
                    .start();
        }


        // A second animator on the item background bucket: Toolbars in it get their title color
        // moved from the old to the new enabled text color, alongside their animated background.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_item_bg))) {
            new ColorAnimator(250)
                    .setFrom(oldTextColorEnabled)
                    .setTo(textColorEnabled)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_item_bg));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag instanceof Toolbar) {
                                ((Toolbar) v_tag).setTitleTextColor(value);
                            }
                        }
                    })
                    .start();
        }

        // Toolbars tagged as transparent change only their title color, using the same pair of
        // text colors.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_toolbar_transparent))) {
            new ColorAnimator(250)
                    .setFrom(oldTextColorEnabled)
                    .setTo(textColorEnabled)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_toolbar_transparent));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag instanceof Toolbar) {
                                ((Toolbar) v_tag).setTitleTextColor(value);
                            }
                        }
                    })
                    .start();
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text_on_primary))) {
            new ColorAnimator(250)
                    .setFrom(oldTextOnPrimary)
                    .setTo(textOnPrimary)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_on_primary));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag instanceof TextView) {
                                ((TextView) v_tag).setTextColor(value);
                            }
                        }
                    })
                    .start();
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text_third))) {
            new ColorAnimator(250)
                    .setFrom(textThird)
                    .setTo(textThird_n)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_third));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag instanceof TextView) {
                                ((TextView) v_tag).setTextColor(value);
                            }
                        }
                    })
                    .start();
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text_grayed))) {
            new ColorAnimator(250)
                    .setFrom(oldTextGrayed)
                    .setTo(textGrayed)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_grayed));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag instanceof TextView) {
                                ((TextView) v_tag).setTextColor(value);
                            }
                        }
                    })//update grayed text color
                    .start();
        }

        // Primary accent uses the same background-or-text rule as the primary bucket.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_primary_accent))) {
            new ColorAnimator(250)
                    .setFrom(oldPrimaryAccent)
                    .setTo(primaryAccent)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_primary_accent));
                        for (View v_tag : tViewArrayList) {
                            if (v_tag.getBackground() == null) {
                                if (v_tag instanceof TextView) {
                                    ((TextView) v_tag).setTextColor(value);
                                }
                            } else {
                                v_tag.setBackgroundColor(value);
                            }
                        }
                    })
                    .start();
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_explore_cards_top_div))) {
            new ColorAnimator(250)
                    .setFrom(oldTopBgDiv)
                    .setTo(top_bg_div)
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_explore_cards_top_div));
                        for (View v_tag : tViewArrayList) {
                            v_tag.setBackgroundColor(value);
                        }
                    })
                    .start();
        }

        // From here on every bucket except the lighter-primary one is set straight to the new
        // value, without animation.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_divider_non_full))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_divider_non_full));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundColor(dividerNonFull);
            }
        }

        // Every view with this tag must be a ThemedRoundedRect, since the cast is unchecked. The
        // view re-reads its own colors.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_themed_rounded_rect))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_themed_rounded_rect));
            for (View v_tag : tViewArrayList) {
                ((ThemedRoundedRect) v_tag).refreshColors();
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_player_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_player_bg));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundColor(playerBg);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_player_shadow))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_player_shadow));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackground(playerShadow);
            }
        }

        // ImageView.setColorFilter with a plain color draws it in SRC_ATOP mode over the image.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_imageview_primary_tint))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_imageview_primary_tint));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageView) {
                    ((ImageView) v_tag).setColorFilter(primary);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_imageview_primary_accent_tint))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_imageview_primary_accent_tint));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageView) {
                    ((ImageView) v_tag).setColorFilter(primaryAccent);
                }
            }
        }

        final int[] playPauseBgList_f = playPauseBgList;
        final int[] iconsListRes_f = iconsListRes;
        // Posted with a 1 ms delay through a Handler bound to the calling thread's Looper, so the
        // icon swap runs after this method and its synchronous updates have returned. The calling
        // thread must have a Looper.
        new Handler().postDelayed(() -> { // swap themed icons, matched by position in the tag arrays
            final String[] iconsTagsArray = resources.getStringArray(R.array.tag_icons);
            final String[] newIconsTagsArray = resources.getStringArray(R.array.new_tag_icons);

            // i walks the tag array in step with the resource table, and the loop ends at the
            // shorter of the two. For example, with 52 resources and 40 tags, resources 40 to 51
            // are never applied.
            int i = 0;
            for (int icon : playPauseBgList_f) {
                if (themeViewsMap.containsKey(iconsTagsArray[i])) {
                    ArrayList<View> tViewArrayList = themeViewsMap.get(iconsTagsArray[i]);
                    for (View v_tag : tViewArrayList) {
                        if (v_tag instanceof ImageView) {
                            ((ImageView) v_tag).setImageResource(icon);
                        }
                    }
                }

                i++;
                if (i >= iconsTagsArray.length)
                    break;
            }


            // Same pairing by position for the second table and R.array.new_tag_icons.
            int j = 0;
            for (int res : iconsListRes_f) {
                if (themeViewsMap.containsKey(newIconsTagsArray[j])) {
                    ArrayList<View> tViewArrayList = themeViewsMap.get(newIconsTagsArray[j]);
                    for (View v_tag : tViewArrayList) {
                        if (v_tag instanceof ImageView) {
                            ((ImageView) v_tag).setImageResource(res);
                        }
                    }
                }

                j++;
                if (j >= newIconsTagsArray.length)
                    break;
            }
        }, 1);


        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_seek_bar_hv))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_seek_bar_hv));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof SeekBarHv) {
                    ((SeekBarHv) v_tag).refreshThumbDrawable();
                }
            }
        }

        // The simple progress, fab and both play-pause tags are cast without checks, so only views
        // of those classes may carry them.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_simple_progress))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_simple_progress));
            for (View v_tag : tViewArrayList) {
                ((SimpleProgress) v_tag).setProgressBg(primaryAccent);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_fab))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_fab));
            for (View v_tag : tViewArrayList) {
                ((FloatingActionButton) v_tag).setBackgroundTintList(ColorStateList.valueOf(primaryAccent));
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_play_pause_button_big))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_play_pause_button_big));
            for (View v_tag : tViewArrayList) {
                ((PlayPauseButton) v_tag).setIconColor(primaryAccent);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_player_divider))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_player_divider));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof PlayerDivider) {
                    ((PlayerDivider) v_tag).updateBackground(activity);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_tinted_player_logo))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_tinted_player_logo));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageView) {
                    ((ImageView) v_tag).setImageResource(ThemeHelper.getThemeResourceId(activity, com.hv.galsarel.base.R.attr.theme_player_default_logo_small));
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_image_view_logo))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_image_view_logo));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageViewLogo) {
                    ((ImageViewLogo) v_tag).refreshColors(true);
                }
            }
        }

        // Each switch animates its own track from the old primary to the new one.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_switch_compat))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_switch_compat));
            for (View v_tag : tViewArrayList) {
                ((SwitchCompatHv) v_tag).animateTrackColor(oldPrimary, primary);
            }
        }


        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text_as_primary_accent))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_as_primary_accent));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof TextView) {
                    ((TextView) v_tag).setTextColor(primaryAccent);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_default_checkable_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_default_checkable_bg));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundResource(checkableBg);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_bg_with_top_line))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_bg_with_top_line));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundResource(bgWithTopLine);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_dark_click_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_dark_click_bg));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundResource(darkClickBg);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_play_pause_button))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_play_pause_button));
            for (View v_tag : tViewArrayList) {
                ((PlayPauseButton) v_tag).setBgColor(primaryAccent);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_bg_with_bottom_half_line))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_bg_with_bottom_half_line));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundResource(bgWithBottomHalfLine);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_default_click_bg_with_bottom_line))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_default_click_bg_with_bottom_line));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundResource(bgWithBottomLine);
            }
        }


        // Second pass over the primary bucket. MaterialProgressBar gets an indeterminate tint from
        // a state list with one empty state set, which matches every state.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_primary))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_primary));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof MaterialProgressBar) {//update progress tint to primary
                    ((MaterialProgressBar) v_tag).setSupportIndeterminateTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{primary}));
                }
            }
        }

        // Progress wheels: MaterialProgressBar takes primaryAccent and AVLoadingIndicatorView
        // takes the new third text color.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_progress_wheel))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_progress_wheel));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof MaterialProgressBar) {
                    ((MaterialProgressBar) v_tag).setSupportIndeterminateTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{primaryAccent}));
                } else if (v_tag instanceof AVLoadingIndicatorView) {
                    ((AVLoadingIndicatorView) v_tag).setIndicatorColor(textThird_n);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_progress_wheel_big))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_progress_wheel_big));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof MaterialProgressBar) {
                    ((MaterialProgressBar) v_tag).setSupportIndeterminateTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{primaryAccent}));
                }
            }
        }

        // CircularProgressBar views are replaced rather than recolored. Each one is removed, a
        // fresh layout_player_progress is inflated with the activity, which now carries the new
        // theme, and the new view is inserted at child index 1 with the old visibility. The parent
        // must still have a child after the removal, because addView at index 1 throws on an empty
        // parent. Reassigning the loop variable leaves the removed view in the bucket list.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_progress_wheel_player))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_progress_wheel_player));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof CircularProgressBar) {
                    int visibility = v_tag.getVisibility();
                    ViewGroup parent = (ViewGroup) v_tag.getParent();
                    parent.removeView(v_tag);
                    v_tag = LayoutInflater.from(activity).inflate(com.hv.galsarel.base.R.layout.layout_player_progress, parent, false);
                    v_tag.setVisibility(visibility);
                    parent.addView(v_tag, 1);
                }
            }
        }

        // Same replacement with the handler layout, inserted as the first child, which any parent
        // accepts.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_progress_wheel_player_handler))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_progress_wheel_player_handler));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof CircularProgressBar) {
                    int visibility = v_tag.getVisibility();
                    ViewGroup parent = (ViewGroup) v_tag.getParent();
                    parent.removeView(v_tag);
                    v_tag = LayoutInflater.from(activity).inflate(com.hv.galsarel.base.R.layout.layout_player_progress_handler, parent, false);
                    v_tag.setVisibility(visibility);
                    parent.addView(v_tag, 0);
                }
            }
        }

        // colorSwitch picks the circle color: 3 gives the background, 2 the primary accent, 4 the
        // play icon background, and any other value the primary. For example, a view with
        // colorSwitch 0 ends up with the new primary.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_circle_theme_view))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_circle_theme_view));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof CircleThemeView) {
                    if (((CircleThemeView) v_tag).getColorSwitch() != 3) {
                        if (((CircleThemeView) v_tag).getColorSwitch() == 2) {
                            ((CircleThemeView) v_tag).setCircleColor(primaryAccent);
                        } else if (((CircleThemeView) v_tag).getColorSwitch() == 4) {
                            ((CircleThemeView) v_tag).setCircleColor(playIconBg);
                        } else {
                            ((CircleThemeView) v_tag).setCircleColor(primary);
                        }
                    } else {
                        ((CircleThemeView) v_tag).setCircleColor(bg);
                    }
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_gradient_view))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_gradient_view));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof GradientView) {
                    ((GradientView) v_tag).reloadColors();
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_search_progress_wheel))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_search_progress_wheel));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof MaterialProgressBar) {
                    ((MaterialProgressBar) v_tag).setSupportProgressTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{textColorEnabled}));
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_search_edit))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_search_edit));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof EditText) {
                    ((EditText) v_tag).setHintTextColor(textSecondColorEnabled);
                    ((EditText) v_tag).setTextColor(textColorEnabled);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_blinking_ring))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_blinking_ring));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof BlinkingRingView) {
                    ((BlinkingRingView) v_tag).applyTheme();
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_button))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_button));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof EditText) {
                    ((EditText) v_tag).setTextColor(primary);
                } else if (v_tag instanceof Button) {
                    ((Button) v_tag).setTextColor(primary);
                }
            }
        }

        // The drawable read from the TypedArray is one instance, and this bucket and the shadow
        // and settings buckets below set that same object on every view they hold.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_edit_border_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_edit_border_bg));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackground(border);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_toolbar_shadow))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_toolbar_shadow));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackground(playerToolbarShadow);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_toolbar_shadow_recent))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_toolbar_shadow_recent));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackground(playerToolbarShadowRecent);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_search_icon))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_search_icon));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageView) {
                    ImageViewCompat.setImageTintList(((ImageView) v_tag), ColorStateList.valueOf(textGrayed));
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_ic_chevron_right_24dp))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_ic_chevron_right_24dp));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageView) {
                    ((ImageView) v_tag).setImageResource(ThemeHelper.getThemeResourceId(v_tag.getContext(), com.hv.galsarel.base.R.attr.theme_ic_chevron_right_24dp));
                }
            }
        }

        // Animates between lightened versions of both primaries, each passed through
        // ColorUtils.lighten with 0.1.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_primary_lighter))) {
            new ColorAnimator(250)
                    .setFrom(ColorUtils.lighten(oldPrimary, 0.1f))
                    .setTo(ColorUtils.lighten(primary, 0.1f))
                    .setUpdateListener((value) -> {
                        ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_primary_lighter));
                        for (View v_tag : tViewArrayList) {
                            v_tag.setBackgroundColor(value);
                        }
                    })
                    .start();
        }

        // A ThemedRoundedRect gets the edit background as a custom color; any other view gets it
        // as a flat background.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_edit_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_edit_bg));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ThemedRoundedRect) {
                    ((ThemedRoundedRect) v_tag).setCustomColor(editBg);
                } else {
                    v_tag.setBackgroundColor(editBg);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_search_songs_edit))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_search_songs_edit));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof EditText) {
                    ((EditText) v_tag).setTextColor(textColorEnabled);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_custom_fab))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_custom_fab));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof CustomFab) {
                    ((CustomFab) v_tag).updateBackground(activity);
                }
            }
        }

        // Resolved through getThemeAttrColor, so theme_text must reference a color resource here.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_fullscreen_icon_tint))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_fullscreen_icon_tint));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageView) {
                    ((ImageView) v_tag).setColorFilter(getThemeAttrColor(activity, com.hv.galsarel.base.R.attr.theme_text));
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_drawer_right_border))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_drawer_right_border));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof StubView) {
                    ((StubView) v_tag).fail();
                }
            }
        }

        // TextView is checked first, then ImageView. Views of neither kind are left alone.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_toolbar_drawer_color))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_toolbar_drawer_color));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof TextView) {
                    ((TextView) v_tag).setTextColor(toolbarDrawerColor);
                } else {
                    if (v_tag instanceof ImageView) {
                        ImageViewCompat.setImageTintList((ImageView) v_tag, ColorStateList.valueOf(toolbarDrawerColor));
                    }
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_save_fab))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_save_fab));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ExtendedFloatingActionButton) {
                    ((ExtendedFloatingActionButton) v_tag).setBackgroundTintList(ColorStateList.valueOf(playerToolbarBg));
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_shimmer_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_shimmer_bg));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundColor(shimmerBg);
            }
        }

        // Dividers in this bucket can also sit in the class buckets below, in which case they
        // apply their theme twice.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_gray_divider))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_gray_divider));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ThemeGrayDivider) {
                    ((ThemeGrayDivider) v_tag).applyTheme();
                    v_tag.invalidate();
                } else if (v_tag instanceof ThemeGrayDivider1px) {
                    ((ThemeGrayDivider1px) v_tag).applyBackground();
                    v_tag.invalidate();
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_settings_item_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_settings_item_bg));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackground(settingItemBg);
            }
        }

        // Class buckets are filled by collectThemedViews whatever the tag. Here
        // CheckableLinearLayout and ThemedRelativeLayout are only redrawn, while applyThemeInstant
        // also calls updatePaintColor on the latter.
        if (themeViewsMap.containsKey("CheckableLinearLayout")) {
            ArrayList<View> tViewArrayList = themeViewsMap.get("CheckableLinearLayout");
            for (View v_tag : tViewArrayList) {
                v_tag.invalidate();
            }
        }

        if (themeViewsMap.containsKey("AppRelativeLayout")) {
            ArrayList<View> tViewArrayList = themeViewsMap.get("AppRelativeLayout");
            for (View v_tag : tViewArrayList) {
                v_tag.invalidate();
            }
        }

        if (themeViewsMap.containsKey("ThemeGrayDivider")) {
            ArrayList<View> tViewArrayList = themeViewsMap.get("ThemeGrayDivider");
            for (View v_tag : tViewArrayList) {
                ((ThemeGrayDivider) v_tag).applyTheme();
                v_tag.invalidate();
            }
        }

        if (themeViewsMap.containsKey("ThemeGrayDivider1px")) {
            ArrayList<View> tViewArrayList = themeViewsMap.get("ThemeGrayDivider1px");
            for (View v_tag : tViewArrayList) {
                ((ThemeGrayDivider1px) v_tag).applyBackground();
                v_tag.invalidate();
            }
        }

        // A literal key, matched only when a view's tag string equals it exactly; it is not read
        // through a string resource.
        if (themeViewsMap.containsKey("tag_theme_icon_badge")) {
            ArrayList<View> tViewArrayList = themeViewsMap.get("tag_theme_icon_badge");
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof BadgeImageView) {
                    ((BadgeImageView) v_tag).applyTheme();
                }
            }
        }

        // collectViewsByClass matches exact class names, so plain RecyclerView and RecyclerViewHv
        // need separate passes to get the primary edge glow.
        ArrayList<View> result = new ArrayList<>();
        collectViewsByClass(view, result, RecyclerView.class, false);
        if (result.size() > 0) {
            for (View v : result) {
                SystemCompat.setEdgeGlowColor((RecyclerView) v, primary);
            }
        }
        result.clear();
        collectViewsByClass(view, result, RecyclerViewHv.class, false);
        if (result.size() > 0) {
            for (View v : result) {
                SystemCompat.setEdgeGlowColor((RecyclerViewHv) v, primary);
            }
        }

        return true;
    }

    /**
     * Applies the current theme's colors to the tagged views at once, without transitions.
     */
    public static void applyThemeInstant(Activity activity, View view) {
        // The theme must already be set. Unlike applyThemeToView, this reads the attributes once
        // and never calls applyActivityTheme. The indexes in this table are local to this method
        // and differ from those in applyThemeToView.
        int[] theme_attrs = new int[]{
                com.hv.galsarel.base.R.attr.theme_bg,//0
                com.hv.galsarel.base.R.attr.theme_primary_accent,//1
                com.hv.galsarel.base.R.attr.theme_item_bg,//2
                com.hv.galsarel.base.R.attr.theme_default_checkable_bg,//3
                com.hv.galsarel.base.R.attr.theme_text_grayed,//4
                com.hv.galsarel.base.R.attr.theme_explore_cards_top_div,//5
                com.hv.galsarel.base.R.attr.theme_text_header,//6
                com.hv.galsarel.base.R.attr.theme_default_click_bg,//7
                com.hv.galsarel.base.R.attr.theme_text,//8
                com.hv.galsarel.base.R.attr.theme_text_second,//9
                com.hv.galsarel.base.R.attr.theme_primary,//10
                com.hv.galsarel.base.R.attr.theme_settings_item_bg,//11
        };

        // One TypedArray read, recycled before any view is touched.
        TypedArray ta = activity.getTheme().obtainStyledAttributes(theme_attrs);
        int bg = ta.getColor(0, 0);
        int primaryAccent = ta.getColor(1, 0);
        int itemBg = ta.getColor(2, 0);
        int checkableBg = ta.getResourceId(3, 0);
        int textGrayed = ta.getColor(4, 0);
        int topBgDiv = ta.getColor(5, 0);
        int textHeader = ta.getColor(6, 0);
        int clickBg = ta.getResourceId(7, 0);
        ColorStateList textColors = ta.getColorStateList(8);
        ColorStateList textSecondColors = ta.getColorStateList(9);
        int primary = ta.getColor(10, 0);
        Drawable settingItemBg = ta.getDrawable(11);
        ta.recycle();

        Resources resources = activity.getResources();
        HashMap<String, ArrayList<View>> themeViewsMap = new HashMap<>();
        collectThemedViews(view, themeViewsMap);

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_ic_chevron_right_24dp))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_ic_chevron_right_24dp));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ImageView) {
                    ((ImageView) v_tag).setImageResource(ThemeHelper.getThemeResourceId(activity, com.hv.galsarel.base.R.attr.theme_ic_chevron_right_24dp));
                }
            }
        }

        // CardView takes setCardBackgroundColor, which keeps its rounded card background;
        // setBackgroundColor would replace that drawable.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_bg));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof CardView) {
                    ((CardView) v_tag).setCardBackgroundColor(bg);
                } else {
                    v_tag.setBackgroundColor(bg);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_primary_accent))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_primary_accent));
            for (View v_tag : tViewArrayList) {
                if (v_tag.getBackground() == null) {
                    if (v_tag instanceof TextView) {
                        ((TextView) v_tag).setTextColor(primaryAccent);
                    }
                } else {
                    v_tag.setBackgroundColor(primaryAccent);
                }
            }
        }

        // Unlike the animated path, image views without a background are tinted here too.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_primary))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_primary));
            for (View v_tag : tViewArrayList) {
                if (v_tag.getBackground() == null) {
                    if (v_tag instanceof TextView) {
                        ((TextView) v_tag).setTextColor(primary);
                    } else if (v_tag instanceof ImageView) {
                        ImageViewCompat.setImageTintList((ImageView) v_tag, ColorStateList.valueOf(primary));
                    }
                } else {
                    v_tag.setBackgroundColor(primary);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_item_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_item_bg));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof CardView) {
                    ((CardView) v_tag).setCardBackgroundColor(itemBg);
                } else {
                    v_tag.setBackgroundColor(itemBg);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_default_checkable_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_default_checkable_bg));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundResource(checkableBg);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text_grayed))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_grayed));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof TextView) {
                    ((TextView) v_tag).setTextColor(textGrayed);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_explore_cards_top_div))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_explore_cards_top_div));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundColor(topBgDiv);
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text_header))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_header));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof TextView) {
                    ((TextView) v_tag).setTextColor(textHeader);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_default_click_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_default_click_bg));
            for (View v_tag : tViewArrayList) {
                v_tag.setBackgroundResource(clickBg);
            }
        }

        // Dividers in this bucket refresh themselves. Any other view gets the shared settings
        // drawable.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_settings_item_bg))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_settings_item_bg));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ThemeGrayDivider) {
                    ((ThemeGrayDivider) v_tag).applyTheme();
                    v_tag.invalidate();
                } else if (v_tag instanceof ThemeGrayDivider1px) {
                    ((ThemeGrayDivider1px) v_tag).applyBackground();
                    v_tag.invalidate();
                } else {
                    v_tag.setBackground(settingItemBg);
                }
            }
        }

        // Text gets the full state lists, so enabled and disabled colors both apply at once.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof TextView) {
                    ((TextView) v_tag).setTextColor(textColors);
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_text_second))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_text_second));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof TextView) {
                    ((TextView) v_tag).setTextColor(textSecondColors);
                }
            }
        }

        // Each switch refreshes its track from the theme without animating.
        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_switch_compat))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_switch_compat));
            for (View v_tag : tViewArrayList) {
                ((SwitchCompatHv) v_tag).refreshTrackColors();
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_themed_rounded_rect))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_themed_rounded_rect));
            for (View v_tag : tViewArrayList) {
                ((ThemedRoundedRect) v_tag).refreshColors();
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_explore_line_divider))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_explore_line_divider));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ExploreLineDivider) {
                    ((ExploreLineDivider) v_tag).refresh();
                }
            }
        }

        if (themeViewsMap.containsKey(resources.getString(R.string.tag_theme_gray_divider))) {
            ArrayList<View> tViewArrayList = themeViewsMap.get(resources.getString(R.string.tag_theme_gray_divider));
            for (View v_tag : tViewArrayList) {
                if (v_tag instanceof ThemeGrayDivider) {
                    ((ThemeGrayDivider) v_tag).applyTheme();
                    v_tag.invalidate();
                } else if (v_tag instanceof ThemeGrayDivider1px) {
                    ((ThemeGrayDivider1px) v_tag).applyBackground();
                    v_tag.invalidate();
                }
            }
        }

        if (themeViewsMap.containsKey("CheckableLinearLayout")) {
            ArrayList<View> tViewArrayList = themeViewsMap.get("CheckableLinearLayout");
            for (View v_tag : tViewArrayList) {
                v_tag.invalidate();
            }
        }

        // This class bucket holds only ThemedRelativeLayout instances, so the cast always holds.
        // The paint color is refreshed before the redraw.
        if (themeViewsMap.containsKey("AppRelativeLayout")) {
            ArrayList<View> tViewArrayList = themeViewsMap.get("AppRelativeLayout");
            for (View v_tag : tViewArrayList) {
                ((ThemedRelativeLayout) v_tag).updatePaintColor();
                v_tag.invalidate();
            }
        }

        if (themeViewsMap.containsKey("ThemeGrayDivider")) {
            ArrayList<View> tViewArrayList = themeViewsMap.get("ThemeGrayDivider");
            for (View v_tag : tViewArrayList) {
                ((ThemeGrayDivider) v_tag).applyTheme();
                v_tag.invalidate();
            }
        }

        if (themeViewsMap.containsKey("ThemeGrayDivider1px")) {
            ArrayList<View> tViewArrayList = themeViewsMap.get("ThemeGrayDivider1px");
            for (View v_tag : tViewArrayList) {
                ((ThemeGrayDivider1px) v_tag).applyBackground();
                v_tag.invalidate();
            }
        }
    }

    public static void collectViewsByClass(View baseView, ArrayList<View> result, Class viewClass, boolean onlyFirst) {
        // This compares names, not types. For example, a RecyclerViewHv is not collected when viewClass
        // is RecyclerView.
        if (baseView.getClass().getName().equals(viewClass.getName())) {
            result.add(baseView);
            // With onlyFirst, a match stops only its own branch: its children are skipped, but
            // siblings and other branches are still visited. Two sibling RecyclerViews are
            // therefore both collected.
            if (onlyFirst)
                return;
        }

        if (baseView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) baseView;
            if (vg.getChildCount() > 0) {
                for (int i = 0; i < vg.getChildCount(); i++) {
                    collectViewsByClass(vg.getChildAt(i), result, viewClass, onlyFirst);
                }
            }
        }
    }

    /**
     * Always loads the small gray logo. It is tinted with 0x33ffffff when large is true and with
     * opaque white otherwise. A null context gives null.
     */
    @Nullable
    public static Drawable getDefaultLogo(Context context, boolean large) {
        if (context != null) {
            return ThemeHelper.tintDrawable(ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.player_default_logo_small_gray), large ? 0x33ffffff : Color.WHITE);
        } else {
            return null;
        }
    }

    /**
     * Reads the theme_name string attribute. TypedArray.getString returns null when the theme does
     * not define it.
     */
    public static String getThemeName(Activity activity) {
        final int[] theme_attrs = new int[]{com.hv.galsarel.base.R.attr.theme_name};
        TypedArray ta = activity.getTheme().obtainStyledAttributes(theme_attrs);
        String themeName = ta.getString(0);
        ta.recycle();
        return themeName;
    }

    /**
     * Uses the stored mode without resolving the automatic modes, so 6 and 8 get their own auto
     * names. Every other value falls back to the white name.
     */
    public static String getThemeBgName(Context context) {
        switch (Prefs.getInstance(context).getThemeBgResolved()) {
            case 4:
                return context.getResources().getString(R.string.theme_bg_black);
            case 7:
                return context.getResources().getString(R.string.theme_bg_full_black);
            case 6:
                return context.getResources().getString(R.string.theme_bg_auto_black);
            case 8:
                return context.getResources().getString(R.string.theme_bg_auto_full_black);
            default:
                return context.getResources().getString(R.string.theme_bg_white);
        }
    }

    /**
     * Same mapping as getThemeBgName, using the shorter simple strings.
     */
    public static String getThemeBgSimpleName(Context context) {
        switch (Prefs.getInstance(context).getThemeBgResolved()) {
            case 4:
                return context.getResources().getString(R.string.theme_bg_black_simple);
            case 7:
                return context.getResources().getString(R.string.theme_bg_full_black_simple);
            case 6:
                return context.getResources().getString(R.string.theme_bg_auto_dark_simple);
            case 8:
                return context.getResources().getString(R.string.theme_bg_auto_black_simple);
            default:
                return context.getResources().getString(R.string.theme_bg_white_simple);
        }
    }

    /**
     * Uses the resolved mode, so an automatic setting reports the dark or light name according to
     * the current system night mode. For example, stored mode 8 during the day gives the white
     * simple name.
     */
    public static String getSimpleThemeName(Context context) {
        switch (getThemeMode(context)) {
            case 4:
                return context.getResources().getString(R.string.theme_bg_black_simple);
            case 7:
                return context.getResources().getString(R.string.theme_bg_full_black_simple);
            default:
                return context.getResources().getString(R.string.theme_bg_white_simple);
        }
    }

    /**
     * Returns the theme mode setting with the automatic modes resolved against the system night mode.
     */
    public static int getThemeMode(Context context) {
        int modeTheme = Prefs.getInstance(context).getThemeBgResolved();
        // Example: stored 6 at night returns 4, and stored 8 during the day returns 1. Any other
        // stored value comes back unchanged.
        if (modeTheme == 6) {
            if (isSystemNightMode(context)) {
                return 4;
            } else {
                return 1;
            }
        } else if (modeTheme == 8) {
            if (isSystemNightMode(context)) {
                return 7;
            } else {
                return 1;
            }
        } else {
            return modeTheme;
        }
    }

    /**
     * Maps the stored mode onto AppCompat's process-wide default night mode. Modes 4 and 7 force
     * night. Modes 6 and 8 follow the system on Android Q and later, and before that switch with
     * battery saver. Any other value forces day.
     */
    public static void applyNightMode(@NonNull Context context) {
        switch (Prefs.getInstance(context).getThemeBgResolved()) {
            case 4:
            case 7: {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            }
            case 6:
            case 8: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }
                break;
            }
            default: {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            }
        }
    }

    /**
     * The standard icon group wins whenever its stored value is 0 or more; the modern group is
     * used only when the standard value is negative. With standard -1 and modern 2 the name
     * resource is icon2_name_modern. A missing string, or both values negative, falls back to
     * icon0_name_standard.
     */
    public static String getIconName(Context context) {
        Prefs prefs = Prefs.getInstance(context);
        int theme_icon_standard = prefs.getThemeIconForGroup(1);
        int theme_icon_modern = prefs.getThemeIconForGroup(2);

        int resIcon = 0;
        if (theme_icon_standard >= 0) {
            resIcon = context.getResources().getIdentifier("icon" + theme_icon_standard + "_name_standard", "string", context.getPackageName());
        } else if (theme_icon_modern >= 0) {
            resIcon = context.getResources().getIdentifier("icon" + theme_icon_modern + "_name_modern", "string", context.getPackageName());
        }

        if (resIcon == 0) {
            return context.getResources().getString(R.string.icon0_name_standard);
        } else {
            return context.getResources().getString(resIcon);
        }
    }

    /**
     * A theme index without a name falls back to the index itself as text, for example 12 when
     * theme12_name_simple does not exist.
     */
    public static String getThemeDisplayName(Context context) {
        int theme_index = Prefs.getInstance(context).getThemeV2();
        @SuppressLint("WrongConstant")
        int resTitle = context.getResources().getIdentifier("theme" + theme_index + "_name_simple", "string", context.getPackageName());
        if (resTitle == 0) {
            return "" + theme_index;
        } else {
            return context.getResources().getString(resTitle);
        }
    }

    /**
     * Compat mode forces a black navigation bar and clears the light flag. Otherwise the
     * activity's isLightNavigationBar chooses between the toolbar background with the light flag
     * set and black with it cleared. The flags are read-modify-write, so other system UI flags are
     * kept.
     */
    public static void updateNavigationBarColor(ActivityBilling activity) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        boolean compatMode = VariousHelper.isCompatMode(activity);

        if (compatMode) {
            activity.getWindow().setNavigationBarColor(Color.BLACK);
        } else {
            activity.getWindow().setNavigationBarColor(
                    activity.isLightNavigationBar() ? ThemeHelper.getToolbarBgColor(activity) : Color.BLACK
            );
        }

        if (sdk >= android.os.Build.VERSION_CODES.O) {
            View decorView = activity.getWindow().getDecorView();
            if (activity.isLightNavigationBar() && !compatMode) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    /**
     * Loads a fresh toolbar button drawable on each call, in the navigation or normal variant.
     * When it is a RippleDrawable, layer 0 is tinted and the ripple color is set; any other
     * drawable type is returned untouched. A null context gives null.
     */
    @Nullable
    private static Drawable createToolbarRippleDrawable(@Nullable Context context, float cornerRadiusDp, boolean navIcon) {
        if (context == null) return null;

        int drawableId;
        if (navIcon) {
            drawableId = com.hv.galsarel.base.R.drawable.toolbar_nav_icon_bg;
        } else {
            drawableId = com.hv.galsarel.base.R.drawable.toolbar_icon_bg;
        }

        // Dynamic themes tint layer 0 with the toolbar accent color. They take the ripple color
        // from a surface blend whose percentage is the radius argument times 100.
        if (isDynamicTheme(context)) {
            int color = getToolbarAccentColor(context);
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            if (drawable instanceof RippleDrawable) {
                RippleDrawable rippleDrawable = (RippleDrawable) drawable;
                rippleDrawable.setDrawable(0, ThemeHelper.tintDrawable(rippleDrawable.getDrawable(0), color));
                rippleDrawable.setColor(ColorStateList.valueOf(ThemeHelper.getSurfaceColorAlpha(context, cornerRadiusDp*100)));
            }
            return drawable;
        } else {
            // Static themes tint with the toolbar button color. The ripple is that color lightened
            // with 0.15 in dark modes or darkened with 0.85 in light modes.
            int color = getToolbarButtonColor(context);
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            if (drawable instanceof RippleDrawable) {
                RippleDrawable rippleDrawable = (RippleDrawable) drawable;
                rippleDrawable.setDrawable(0, ThemeHelper.tintDrawable(rippleDrawable.getDrawable(0), color));
                rippleDrawable.setColor(ColorStateList.valueOf(isDarkMode(context) ? ColorUtils.lighten(color, 0.15f) : ColorUtils.darken(color, 0.85f)));
            }
            return drawable;
        }
    }

    /**
     * Only the toolbar's direct children are visited: the items inside an ActionMenuView, and
     * AppCompatImageButton children, which get the navigation variant. Each button receives its
     * own newly created drawable instance.
     */
    @SuppressLint("RestrictedApi")
    private static void applyToolbarButtonBackgrounds(@Nullable Toolbar toolbar, Context context, float cornerRadiusDp) {
        if (toolbar == null) return;

        final int count = toolbar.getChildCount();
        if (count > 0) {
            // Converts dp to pixels with the display density. For example, 18 dp at density 2.0
            // gives 36, and that pixel value is what reaches createToolbarRippleDrawable.
            final float radius = cornerRadiusDp * toolbar.getContext().getResources().getDisplayMetrics().density;

            for (int i = 0; i < count; i++) {
                final View child = toolbar.getChildAt(i);
                if (child instanceof ActionMenuView) {
                    final ActionMenuView actionMenuView = (ActionMenuView) child;
                    final int iconsCount = actionMenuView.getChildCount();
                    //apply icon background
                    if (iconsCount > 0) {
                        for (int j = 0; j < iconsCount; j++) {

                            Drawable roundedDrawable = createToolbarRippleDrawable(
                                    context,
                                    radius, false);

                            final View actionView = actionMenuView.getChildAt(j);
                            if (actionView instanceof ActionMenuItemView) {
                                ((ActionMenuItemView) actionView).setBackgroundDrawable(roundedDrawable);
                            } else if (actionView instanceof MediaRouteButton) {
                                actionView.setBackground(roundedDrawable);
                            }

                            // The action view with id 1024 then gets the AppCompat primary color
                            // in place of the plain ripple. With flat icons this is a mutated
                            // toolbar_icon_bg with an SRC_IN color filter; otherwise a second
                            // ripple is tinted as a whole.
                            if (actionView.getId() == 1024) {
                                if (actionView instanceof ActionMenuItemView) {
                                    Drawable bg;
                                    if (VariousHelper.useFlatToolbarIcons()) {
                                        bg = ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.toolbar_icon_bg);
                                        // mutate keeps the color filter off other drawables loaded
                                        // from the same resource.
                                        bg = bg.mutate();
                                        bg.setColorFilter(getAttrColor(context, primaryColorAttr), PorterDuff.Mode.SRC_IN);
                                    } else {
                                        roundedDrawable = createToolbarRippleDrawable(context, radius, false);
                                        bg = ThemeHelper.tintDrawable(roundedDrawable, getAttrColor(context, primaryColorAttr));
                                    }
                                    ((ActionMenuItemView) actionView).setBackgroundDrawable(bg);
                                }
                            }
                        }
                    }
                } else if (child instanceof AppCompatImageButton) {
                    //apply navigationIcon background
                    Drawable roundedDrawable = createToolbarRippleDrawable(context, radius, true);
                    child.setBackground(roundedDrawable);
                }
            }
        }
    }

    public static void applyToolbarStyleWithContext(@Nullable Toolbar toolbar, Context context) {
        applyToolbarIconStyleWithContext(toolbar, context);
    }

    public static void applyToolbarStyle(@Nullable Toolbar toolbar) {
        applyToolbarIconStyle(toolbar);
    }

    private static void applyToolbarIconStyleWithContext(@Nullable Toolbar toolbar, Context context) {
        float cornerRadiusDp = 18f;
        applyToolbarButtonBackgrounds(toolbar, context, cornerRadiusDp);
    }

    /**
     * A null toolbar passes a null context, and applyToolbarButtonBackgrounds returns before using
     * it.
     */
    private static void applyToolbarIconStyle(@Nullable Toolbar toolbar) {
        float cornerRadiusDp = 18f;
        applyToolbarButtonBackgrounds(toolbar, toolbar != null ? toolbar.getContext() : null, cornerRadiusDp);
    }

    public static void applyViewTheme(@Nullable View view, Context context) {
        applyViewThemeInternal(view, context, true);
    }

    /**
     * A null view gives a null context. applyViewThemeInternal then does nothing, because each of
     * its steps needs a view.
     */
    public static void applyViewTheme(@Nullable View view) {
        Context context = view != null ? view.getContext() : null;
        applyViewTheme(view, context);
    }

    /**
     * The background always comes from getToolbarBgColor of the view's own context, while the
     * toolbar title and navigation icon colors come from theme_primary of the given context, and
     * the two contexts can differ. updateToolbar controls only the button backgrounds.
     */
    public static void applyViewThemeInternal(@Nullable View view, Context context, boolean updateToolbar) {
        if (view != null) {
            int color = getToolbarBgColor(view.getContext());
            view.setBackgroundColor(color);
        }

        if (updateToolbar && view instanceof Toolbar) {
            applyToolbarIconStyleWithContext((Toolbar) view, context);
        }

        if (view instanceof Toolbar) {
            int tintColor = getThemeAttrColor(context, com.hv.galsarel.base.R.attr.theme_primary);
            Toolbar toolbar = (Toolbar) view;
            toolbar.setTitleTextColor(tintColor);
            if (toolbar.getNavigationIcon() != null) {
                toolbar.setNavigationIcon(ThemeHelper.tintDrawable(toolbar.getNavigationIcon(), tintColor));
            }
        }
    }

    /**
     * Each view gets its own ripple from createToolbarRippleDrawable. Every element must be
     * non-null, since its context is read.
     */
    public static void setRippleBackgrounds(View... views) {
        for (View view : views) {
            Drawable ripple = createToolbarRippleDrawable(view.getContext(), 52.2f, false);
            view.setBackground(ripple);
        }
    }

    /**
     * The drawable is mutated before tinting so that the tint does not change other drawables
     * loaded from the same resource. The resource must exist, because a null drawable cannot be
     * mutated.
     */
    public static Drawable getTintedDrawable(@NonNull Context context, int resource, int tintColor) {
        return ThemeHelper.tintDrawable(
                ContextCompat.getDrawable(context, resource).mutate(),
                tintColor
        );
    }
    /**
     * Wraps the drawable for compatibility, mutates the wrapper and applies the tint in SRC_IN
     * mode. The alpha shape is kept and the colors are replaced, so a gray icon tinted red draws
     * red wherever it was opaque.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable tinted = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(tinted, color);
        DrawableCompat.setTintMode(tinted, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * Tinted with theme_primary resolved through getThemeAttrColor; getPrimaryTintedDrawableFor
     * computes the same.
     */
    public static Drawable getPrimaryTintedDrawable(Context context, int resource) {
        return getTintedDrawable(context, resource, ThemeHelper.getThemeAttrColor(context, com.hv.galsarel.base.R.attr.theme_primary));
    }

    public static Drawable getPrimaryTintedDrawableFor(@NonNull Context context, int resource) {
        return getTintedDrawable(context, resource, ThemeHelper.getThemeAttrColor(context, com.hv.galsarel.base.R.attr.theme_primary));
    }

    /**
     * Buckets each view under its tag's toString value, using the plain tag first and the keyed
     * theme_id tag only when the plain one is null. Four custom view types are also bucketed under
     * fixed class keys. The method recurses into every child, so the map covers the whole subtree
     * in pre-order.
     */
    private static void collectThemedViews(View baseView, HashMap<String, ArrayList<View>> results) {
        Object tag = baseView.getTag();
        if (tag == null) {
            tag = baseView.getTag(com.hv.galsarel.base.R.id.theme_id);
        }
        if (tag != null) {
            // Views that share a tag string collect in one list, in traversal order.
            if (!results.containsKey(tag.toString()))
                results.put(tag.toString(), new ArrayList<>());

            results.get(tag.toString()).add(baseView);
        }

        if (baseView instanceof CheckableLinearLayout) {
            if (!results.containsKey("CheckableLinearLayout")) {
                results.put("CheckableLinearLayout", new ArrayList<>());
            }
            results.get("CheckableLinearLayout").add(baseView);
        }

        if (baseView instanceof ThemedRelativeLayout) {
            if (!results.containsKey("AppRelativeLayout")) {
                results.put("AppRelativeLayout", new ArrayList<>());
            }
            results.get("AppRelativeLayout").add(baseView);
        }

        if (baseView instanceof ThemeGrayDivider) {
            if (!results.containsKey("ThemeGrayDivider")) {
                results.put("ThemeGrayDivider", new ArrayList<>());
            }
            results.get("ThemeGrayDivider").add(baseView);
        }

        if (baseView instanceof ThemeGrayDivider1px) {
            if (!results.containsKey("ThemeGrayDivider1px")) {
                results.put("ThemeGrayDivider1px", new ArrayList<>());
            }
            results.get("ThemeGrayDivider1px").add(baseView);
        }

        if (baseView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) baseView;
            if (vg.getChildCount() > 0) {
                for (int i = 0; i < vg.getChildCount(); i++) {
                    collectThemedViews(vg.getChildAt(i), results);
                }
            }
        }
    }

    @Nullable
    public static RecyclerView.OnScrollListener hideViewOnScroll(@Nullable RecyclerView recycler, @Nullable View targetView) {
        if (targetView!=null) {
            targetView.setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * Adds a listener that shows targetView once the list's vertical scroll offset is above 0 and
     * hides it at the top. The listener is returned so the caller can remove it later. A null
     * recycler adds nothing and gives null.
     */
    @Nullable
    public static RecyclerView.OnScrollListener attachScrollVisibility(@Nullable RecyclerView recycler, @Nullable View targetView) {
        if (recycler!=null) {
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (targetView!=null) {
                        boolean canScroll = recycler.computeVerticalScrollOffset() > 0;
                        if (canScroll) {
                            targetView.setVisibility(View.GONE);
                        }
                        targetView.setVisibility(canScroll ? View.VISIBLE : View.GONE);
                    }
                }
            };
            recycler.addOnScrollListener(listener);
            return listener;
        }
        return null;
    }

    // The colour of the cards on the settings screens (the premium actions grid).
    public static int getCardColor(@NonNull Context context) {
        // Same 52.2 percent surface blend as getBaseSurfaceColor.
        return getOverlaySurfaceColor(context);
    }

    /**
     * The theme of the screens shown as a dialog (the server popup dialog).
     */
    public static int getDialogTheme(Context context) {
        return com.hv.galsarel.R.style.PopupDialogTheme;
    }

    /**
     * The list rows' background, the theme's theme_item_bg.
     */
    public static int getItemBackgroundColor(Context context) {
        // theme_item_bg must reference a color resource, as getThemeAttrColor requires.
        return getThemeAttrColor(context, com.hv.galsarel.base.R.attr.theme_item_bg);
    }
}
