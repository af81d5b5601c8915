/*
 * Renders one station row: a logo, a two-part styled title, an optional HQ badge, a favorite star
 * and a more-actions button, all inflated from one layout. Callers fill it through chained setters
 * (title, subtitle, logo URL, station, mode, flags) and then call renderAll, which turns that
 * stored state into text spans, logo loading, visibility and margins. Setters that touch views
 * directly (favorite, station, bottom line, line margin) act at once; the rest wait for the next
 * renderAll. A shared ItemCache must be set before rendering, since it supplies the image loader
 * and the right-to-left flag. Star clicks go to an ActionListener. The more button hands the
 * station to a bottom-context-menu listener when one is set, and otherwise builds a popup menu on
 * each click.
 */
package com.hv.galsarel.proto.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.ImageViewCompat;

import com.bugsnag.android.Severity;
import com.hv.galsarel.activities.ReportListActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.helpers.SystemCompat;
import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.DirectionalColorSpan;
import com.hv.galsarel.proto.FavStarImage;
import com.hv.galsarel.proto.FontSpan;

import ads.PlayerManager;

import billing.store.BillingPrefsStore;

import app.image.ImageLoader;

import util.log.LogHelper;

import logging2.Logger;

import app.storage.Station;

import app.theme.ThemeHelper;

public class StationItemViewBasic extends ConstantRelativeLayout {

    private final LogHelper.TagBuilder logger = LogHelper.create("StationItemViewBasic");

    /**
     * 0 is the default mode, which uses the theme text color for the title and leaves the logo
     * inert. Any other value uses the primary color, shows the play indicator and makes the logo
     * clickable.
     */
    private int mode = 0;

    private boolean favorite = false;
    private boolean actionsVisible = true;
    private boolean hqBadgeVisible = false;

    /**
     * Consulted only while building the popup menu, to decide whether the add-shortcut entry is
     * offered.
     */
    private BillingPrefsStore shortcutHelper;

    private ImageViewLogo logoView;
    private TextView titleView;
    private ImageView moreActionView;
    private FavStarImage favActionView;
    private ImageView hqBadgeView;
    private View bottomLineView;

    private StationItemViewDefault.ActionListener actionListener;
    private ItemResultListener bottomContextMenuListener;

    private String title;
    private String subtitle;
    private String logoUrl;
    private Station station;

    /**
     * Shared across rows and supplied through setCache. renderAll reads its image loader outside
     * the try block, so the cache must be set before the first render.
     */
    private ItemCache itemCache;

    /**
     * Per-list state shared by many rows, so each render neither fetches the image loader nor
     * re-reads the direction flag from resources. The flag is read once at construction and
     * changes only when refreshDirection is called.
     */
    public static class ItemCache {

        private final ImageLoader imageLoader;
        private boolean rightToLeft;

        public ItemCache(@NonNull Context context) {
            rightToLeft = context.getResources().getBoolean(R.bool.is_right_to_left_enabled);
            imageLoader = ImageLoader.get(context.getApplicationContext());
        }

        public void refreshDirection(@NonNull Context context) {
            rightToLeft = context.getResources().getBoolean(R.bool.is_right_to_left_enabled);
        }
    }

    public StationItemViewBasic(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The row takes focus as a whole; its child buttons never receive focus themselves.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        LayoutInflater.from(context).inflate(R.layout.layout_station_item_view_basic, this, true);

        logoView = findViewById(R.id.item_logo);
        favActionView = findViewById(R.id.favAction);
        moreActionView = findViewById(R.id.moreAction);
        titleView = findViewById(R.id.item_title_full);
        hqBadgeView = findViewById(R.id.hq_badge);
        bottomLineView = findViewById(R.id.lineBottom);

        // Theme text color, used below to tint the more-actions icon.
        int defaultIconColor = ThemeHelper.getThemeAttrColor(context, R.attr.theme_text);

        shortcutHelper = new BillingPrefsStore(context);

        // Reports the currently bound station. With no listener the click does nothing.
        favActionView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onFavoriteToggled(station);
            }
        });

        ImageViewCompat.setImageTintList(moreActionView, ColorStateList.valueOf(defaultIconColor));
        moreActionView.setOnClickListener(v -> {
            // Tags the clicked view with the bound station, so whoever receives the view can read
            // the station back from it.
            v.setTag(R.id.recycler_item_object, station);

            // When a bottom-context-menu listener is set, it replaces the popup entirely. position
            // is set to 1 when station.isFav is true and to null otherwise; this reads the
            // station's own flag, not the favorite field.
            if (bottomContextMenuListener != null) {
                station.position = station.isFav ? 1L : null;
                bottomContextMenuListener.onResult(station);
            } else {
                // Rebuilt on every click, so the favorite entry's label follows the favorite field
                // at that moment. Each item handler returns false, so the click is not reported as
                // consumed.
                PopupMenu menu = new PopupMenu(v.getContext(), v, 0, androidx.appcompat.R.attr.actionOverflowMenuStyle, 0);
                menu.getMenu().add(com.hv.galsarel.translations.R.string.station_action_set_alarm).setOnMenuItemClickListener(item -> {
                    if (actionListener != null) {
                        actionListener.onSetAlarm(station);
                    }
                    return false;
                });
                menu.getMenu().add(com.hv.galsarel.translations.R.string.player_auto_off).setOnMenuItemClickListener(item -> {
                    if (actionListener != null) {
                        actionListener.onAutoOff(station);
                    }
                    return false;
                });
                menu.getMenu().add(favorite ? com.hv.galsarel.translations.R.string.station_action_fav_del : com.hv.galsarel.translations.R.string.station_action_fav_add).setOnMenuItemClickListener(item -> {
                    if (actionListener != null) {
                        actionListener.onFavoriteToggled(station);
                    }
                    return false;
                });
                // Pinned shortcuts are offered only on API 26 and above, and only when the billing
                // prefs store reports support.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (shortcutHelper.isShortcutSupported()) {
                        menu.getMenu().add(com.hv.galsarel.translations.R.string.station_add_shortcut).setOnMenuItemClickListener(item -> {
                            PlayerManager.createPinnedShortcut(context, station);
                            return false;
                        });
                    }
                }

                // Stations the user added locally get no share or report entries. Share also does
                // nothing when the station has no clean URI.
                if (!station.isUserLocalStation()) {
                    menu.getMenu().add(com.hv.galsarel.translations.R.string.player_menu_share).setOnMenuItemClickListener(item -> {
                        if (!TextUtils.isEmpty(station.getCleanUri())) {
                            if (actionListener != null) {
                                actionListener.onShare(station);
                            }
                        }
                        return false;
                    });
                    menu.getMenu().add(com.hv.galsarel.translations.R.string.report_list_title).setOnMenuItemClickListener(item -> {
                        ReportListActivity.start(getContext(), station);
                        return false;
                    });
                }

                menu.show();
            }
        });
    }

    public View getFavActionView() {
        return favActionView;
    }

    public View getMoreActionView() {
        return moreActionView;
    }

    // Rendering failures are reported only once per process
    private static boolean exceptionLogged = false;
    /**
     * Applies all stored state to the views; call it after the setters and setCache. Title and
     * subtitle are joined with a newline. The title part gets the mode color, and the subtitle
     * part, starting at the newline, gets a light font, the station subtitle size and the
     * secondary text color. Example: title "Jazz FM" and subtitle "Live" give a 12-character text,
     * with title spans over 0..7 and subtitle spans over 7..12. If styling throws, plain joined
     * text is set instead.
     */
    public void renderAll() {
        boolean isDefaultMode = (mode == 0);

        boolean viewChanged = false;
        try {
            int color = isDefaultMode ? ThemeHelper.getThemeAttrColor(getContext(), R.attr.theme_text) : ThemeHelper.getPrimaryColor(getContext());

            String titledFull = this.title;
            // An empty title gets no subtitle appended. A null title skips the whole block, so the
            // text view keeps its previous text.
            if (!TextUtils.isEmpty(titledFull)) {
                if (!TextUtils.isEmpty(subtitle)) {
                    titledFull += "\n" + subtitle;
                }
            }

            if (titledFull != null) {
                SpannableString styledTitle = new SpannableString(titledFull);
                // EXCLUSIVE_EXCLUSIVE keeps the title color from spreading to text inserted at
                // either edge.
                styledTitle.setSpan(new DirectionalColorSpan(color, false), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(subtitle)) {
                    // start is the index of the newline, so the newline carries the subtitle
                    // styling. The INCLUSIVE end lets these spans cover text appended after them.
                    int start = title.length();
                    int end = titledFull.length();
                    FontSpan fontSpanSmall = new FontSpan(SystemCompat.getFontSafe(getContext(), R.font.app_font_light));
                    AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.station_subtitle_font_size), false);
                    ForegroundColorSpan spanColor = new ForegroundColorSpan(ThemeHelper.getThemeAttrColor(getContext(), R.attr.theme_text_second));

                    styledTitle.setSpan(fontSpanSmall, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledTitle.setSpan(spanSize, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledTitle.setSpan(spanColor, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // The subtitle's directional span takes the cached right-to-left flag, while
                    // the title's span always passes false.
                    styledTitle.setSpan(new DirectionalColorSpan(ThemeHelper.getThemeAttrColor(getContext(), R.attr.theme_text_second), itemCache.rightToLeft), title.length(), titledFull.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                titleView.setText(styledTitle, TextView.BufferType.SPANNABLE);
            }

        } catch (Exception e) {
            if(!exceptionLogged) {
                Logger.logError(new RuntimeException("Station Item renderAll Exception", e), Severity.WARNING);
                exceptionLogged = true;
            }

            // Fallback without spans. Unlike the try block, it appends the subtitle even when the
            // title is empty.
            String titledFull = this.title;
            if (!TextUtils.isEmpty(subtitle)) {
                titledFull += "\n" + subtitle;
            }

            titleView.setText(titledFull);
        }

        // Clears the previous bitmap before the loader below fills in the new logo.
        logoView.setImageBitmap(null);
        logoView.setShowBgColor(true);
        logoView.setPlayIndicatorVisible(!isDefaultMode);
        // In default mode the logo is inert and not focusable. Otherwise it can take focus, and a
        // tap on it is forwarded to the row's own click handling through performClick.
        if (isDefaultMode) {
            logoView.setOnClickListener(null);
            logoView.setClickable(false);
            logoView.setFocusable(false);
            logoView.setFocusableInTouchMode(false);
        } else {
            logoView.setClickable(true);
            logoView.setFocusable(true);
            logoView.setFocusableInTouchMode(true);
            logoView.setOnClickListener(v -> performClick());
        }

        if (hqBadgeView != null) {
            int colorPrimary = ThemeHelper.getThemeAttrColor(hqBadgeView.getContext(), R.attr.theme_primary);
            Drawable drawable = ThemeHelper.getTintedDrawable(hqBadgeView.getContext(), R.drawable.ad_badge_bg, colorPrimary);
            hqBadgeView.setBackground(drawable);
            // INVISIBLE rather than GONE, so the badge keeps its space in the layout whether shown
            // or not.
            hqBadgeView.setVisibility(hqBadgeVisible ? View.VISIBLE : View.INVISIBLE);
        }

        itemCache.imageLoader.loadStationLogo(logoView, logoUrl);

        int visibility = actionsVisible ? View.VISIBLE : View.GONE;
        moreActionView.setVisibility(visibility);
        favActionView.setVisibility(visibility);

        // Title margins depend on whether the action buttons are shown
        float density = getContext().getResources().getDisplayMetrics().density;
        // Margins are in dp scaled by density. At density 2.0 the start margin is 176 px, and the
        // end margin is 180 px with the actions shown or 116 px with them hidden.
        int startMargin = (int) (88f * density);
        int bestEndMargin = (int) ((moreActionView.getVisibility() == View.VISIBLE ? 90f : 58f) * density);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // Both the absolute and the relative margin are set, but only the absolute one is
        // compared. The params are reapplied only when a value actually changed, so an unchanged
        // row triggers no new layout request here.
        if (params.leftMargin != startMargin) {
            params.leftMargin = startMargin;
            params.setMarginStart(startMargin);
            viewChanged = true;
        }
        if (params.rightMargin != bestEndMargin) {
            params.rightMargin = bestEndMargin;
            params.setMarginEnd(bestEndMargin);
            viewChanged = true;
        }
        if (viewChanged) {
            titleView.setLayoutParams(params);
            // The star's end margin follows the more button: 34 dp when it is visible and 7 dp
            // when it is hidden, e.g. 68 px or 14 px at density 2.0. It is updated only when a
            // title margin changed in this pass.
            int actionRightMargin = (int) (density * (moreActionView.getVisibility() == View.VISIBLE ? 34f : 7f));
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) favActionView.getLayoutParams();
            iconParams.rightMargin = actionRightMargin;
            iconParams.setMarginEnd(actionRightMargin);
            favActionView.setLayoutParams(iconParams);
        }
    }

    /**
     * Takes effect at the next renderAll, which shows both action buttons or sets them to GONE.
     */
    public StationItemViewBasic setActionsVisible(boolean visible) {
        this.actionsVisible = visible;
        return this;
    }

    /**
     * margin is in dp. At density 3.0 a margin of 16 becomes 48 px on both sides of the bottom
     * line. Applies at once, and does nothing while the line has no layout params.
     */
    public StationItemViewBasic setLineMargin(int margin) {
        float density = this.getResources().getDisplayMetrics().density;
        int px = (int) (density * margin);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLineView.getLayoutParams();
        if (lp != null) {
            lp.leftMargin = px;
            lp.rightMargin = px;
            bottomLineView.requestLayout();
        }

        return this;
    }

    /**
     * Updates the star right away. The popup menu also reads this field to choose its add or
     * remove favorite label.
     */
    public StationItemViewBasic setFavorite(boolean favorite) {
        this.favorite = favorite;
        favActionView.setIsFav(favorite);
        return this;
    }

    /**
     * Stored only; the badge's visibility changes at the next renderAll.
     */
    public StationItemViewBasic setHqBadgeVisible(boolean visible) {
        this.hqBadgeVisible = visible;
        return this;
    }

    public StationItemViewBasic setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public void setCache(ItemCache cache) {
        this.itemCache = cache;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnTouchListener l) {
        // Gives both action buttons the same touch listener, so touches that land on them reach it
        // as well. The null checks cover calls made before the buttons are looked up.
        super.setOnTouchListener(l);
        if (favActionView != null) {
            favActionView.setOnTouchListener(l);
        }
        if (moreActionView != null) {
            moreActionView.setOnTouchListener(l);
        }
    }

    /**
     * Stored only; renderAll passes it to the image loader.
     */
    public StationItemViewBasic setLogoUrl(@Nullable String url) {
        this.logoUrl = url;
        return this;
    }

    /**
     * When set, the more button hands the station to this listener instead of opening the popup.
     */
    public StationItemViewBasic setBottomContextMenuListener(ItemResultListener listener) {
        this.bottomContextMenuListener = listener;
        return this;
    }

    public StationItemViewBasic setActionListener(StationItemViewDefault.ActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    public StationItemViewBasic setBottomLineVisible(boolean visible) {
        bottomLineView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * station must be non-null: its name fills the more button's accessibility description right
     * away, and the click handlers use it later.
     */
    public StationItemViewBasic setStation(Station station) {
        this.station = station;

        moreActionView.setContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.favorites_accessibility_more, this.station.name));
        favActionView.setStationName(station);
        return this;
    }

    public StationItemViewBasic setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public StationItemViewBasic setTitle(@Nullable String title) {
        this.title = title;
        return this;
    }
}
