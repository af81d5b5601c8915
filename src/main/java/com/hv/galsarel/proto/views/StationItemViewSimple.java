/*
 * Shows a light list row with a styled two-part title and two icon buttons, one for a
 * favorite-song action and one for a Spotify action. Callers set the title and subtitle, then call
 * renderAll. renderAll builds the spans the same way as the station rows, but reads the
 * right-to-left flag from resources on every call instead of from a shared cache. Button clicks
 * are passed to a SimpleActionListener with no arguments and are ignored while none is set.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import com.bugsnag.android.Severity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.helpers.SystemCompat;
import com.hv.galsarel.proto.DirectionalColorSpan;
import com.hv.galsarel.proto.FontSpan;

import util.log.LogHelper;

import logging2.Logger;

import app.storage.Station;

import app.theme.ThemeHelper;

public class StationItemViewSimple extends RelativeLayout {

    // Rendering failures are reported only once per process
    private static boolean exceptionLogged;

    private final LogHelper.TagBuilder logger = LogHelper.create("StationItemViewSimple");

    private String title;
    private String subtitle;

    private TextView titleView;
    private ImageView favSongView;
    private ImageView spotifyView;
    private SimpleActionListener actionListener;

    private Station station;

    /**
     * Neither callback receives the row's station or the clicked view.
     */
    public interface SimpleActionListener {
        void onSpotifyClick();

        void onFavSongClick();
    }

    public StationItemViewSimple(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Focus goes to the row as a whole, never to its two buttons.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        LayoutInflater.from(context).inflate(R.layout.layout_station_item_view_simple, this, true);

        favSongView = findViewById(R.id.favSongAction);
        spotifyView = findViewById(R.id.spotifyAction);
        titleView = findViewById(R.id.item_title_full);
        // Both icons get one tint, chosen once from dark mode at construction.
        int defaultIconColor = ThemeHelper.isDarkMode(context) ? 0xff555555 : 0xff999999;
        ImageViewCompat.setImageTintList(favSongView, ColorStateList.valueOf(defaultIconColor));
        ImageViewCompat.setImageTintList(spotifyView, ColorStateList.valueOf(defaultIconColor));

        favSongView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onFavSongClick();
            }
        });
        spotifyView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onSpotifyClick();
            }
        });
    }

    /**
     * Builds the same spans as the station rows, but uses the default item subtitle size. Example:
     * title "Rock" and subtitle "Hits" give 9 characters, with the title color over 0..4 and the
     * subtitle styling over 4..9, starting at the newline. A null title leaves the text unchanged,
     * and an empty title gets no subtitle. On an exception, only the first failure per process is
     * logged, and plain joined text is set.
     */
    public void renderAll() {
        try {
            int color = ThemeHelper.getThemeAttrColor(getContext(), R.attr.theme_text);

            String titledFull = this.title;
            if (!TextUtils.isEmpty(titledFull)) {
                if (!TextUtils.isEmpty(subtitle)) {
                    titledFull += "\n" + subtitle;
                }
            }

            if (titledFull != null) {
                SpannableString styledTitle = new SpannableString(titledFull);
                // EXCLUSIVE_EXCLUSIVE keeps the title color from spreading to text inserted at
                // either edge; the subtitle spans use an INCLUSIVE end instead.
                styledTitle.setSpan(new DirectionalColorSpan(color, false), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(subtitle)) {
                    int start = title.length();
                    int end = titledFull.length();
                    FontSpan fontSpanSmall = new FontSpan(SystemCompat.getFontSafe(getContext(), R.font.app_font_light));
                    AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.default_item_text_sub_title_size), false);
                    ForegroundColorSpan spanColor = new ForegroundColorSpan(ThemeHelper.getThemeAttrColor(getContext(), R.attr.theme_text_second));

                    styledTitle.setSpan(fontSpanSmall, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledTitle.setSpan(spanSize, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledTitle.setSpan(spanColor, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Read on every render. StationItemViewBasic takes this flag from ItemCache
                    // instead.
                    boolean isRightToLeftEnabled = getResources().getBoolean(R.bool.is_right_to_left_enabled);
                    styledTitle.setSpan(new DirectionalColorSpan(ThemeHelper.getThemeAttrColor(getContext(), R.attr.theme_text_second), isRightToLeftEnabled), title.length(), titledFull.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                titleView.setText(styledTitle, TextView.BufferType.SPANNABLE);
            }

        } catch (Exception e) {
            if (!exceptionLogged) {
                Logger.logError(new RuntimeException("Station Item renderAll Exception", e), Severity.WARNING);
                exceptionLogged = true;
            }

            // This fallback appends the subtitle even when the title is empty.
            String titledFull = this.title;
            if (!TextUtils.isEmpty(subtitle)) {
                titledFull += "\n" + subtitle;
            }

            titleView.setText(titledFull);
        }


    }

    public StationItemViewSimple setActionListener(SimpleActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    public StationItemViewSimple setStation(Station station) {
        this.station = station;
        return this;
    }

    public StationItemViewSimple setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public ImageView getFavSongAction() {
        return favSongView;
    }

    public ImageView getSpotifyAction() {
        return spotifyView;
    }

    public StationItemViewSimple setTitle(@Nullable String title) {
        this.title = title;
        return this;
    }

    /**
     * margin is applied as given, in pixels with no density scaling. Setting the same params
     * object back makes the view lay out again with the new end margin.
     */
    public void setTextEndMargin(int margin) {
        LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
        titleParams.setMarginEnd(margin);
        titleView.setLayoutParams(titleView.getLayoutParams());
    }
}
