/*
 * Binds one Station to a dashboard card: splits the station name into title lines, picks the
 * background, text and play-circle colors from the mode, loads the logo, and wires the tap,
 * long-press and action-button handlers. The constructor looks the views up once and every bind
 * reuses them, so bind resets each property it touches (visibility, drawable, tint, listeners)
 * before the next station shows. Taps and long-presses go to the FavActionListener passed to bind.
 * The action button goes to the ItemResultListener given at construction.
 */
package app.dash;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cover.ColorUtils;
import app.image.ImageLoader;
import app.playback.TrackTitle;
import app.storage.Station;
import app.theme.ThemeHelper;

import com.google.android.material.card.MaterialCardView;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.views.CircleThemeView;
import com.hv.galsarel.proto.views.ImageViewWithRing;

public class CardViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private TextView subtitle;
    private CircleThemeView playIndicator;
    private ImageViewWithRing logo;
    private View userStation;
    private final MaterialCardView card;
    private View borderBg;
    private final ItemResultListener listener;
    private View actionFrame;

    /**
     * Any id missing from the inflated layout leaves its field null, and bind then dereferences
     * it; only the current-play indicator is looked up inside bind and null-checked there.
     * listener may be null, and the action click handler checks for that.
     */
    public CardViewHolder(View view, @Nullable ItemResultListener listener) {
        super(view);
        title = view.findViewById(R.id.item_title);
        subtitle = view.findViewById(R.id.item_subtitle);
        playIndicator = view.findViewById(R.id.play_icon_bg);
        logo = view.findViewById(R.id.item_logo);
        userStation = view.findViewById(R.id.item_user_station);
        card = view.findViewById(R.id.item_root_bg);
        borderBg = view.findViewById(R.id.item_border_bg);
        actionFrame = view.findViewById(R.id.actionFrame);
        this.listener = listener;
    }

    public void bind(@NonNull final Station station,
                     int mode,
                     StationFilter filter,
                     FavConfig favConfig,
                     FavActionListener stationActionListener,
                     boolean showActionsMode) {
        final Context context = itemView.getContext();
        boolean isPlaying = station.isPlaying;

        int background;
        int textColor = Color.WHITE;

        int playColor = ThemeHelper.getToolbarAccentColor(context);
        final TrackTitle trackTitle = new TrackTitle(station.name);
        // Mode 3 shows the whole name in the title alone. Other modes split it into artist and
        // title lines, and the title gets one line when a separator was found (the subtitle holds
        // the rest) and two lines when it was not.
        if (mode != 3) {
            title.setMaxLines(trackTitle.hasSeparator() ? 1 : 2);
            title.setText(trackTitle.getArtist());
            subtitle.setText(trackTitle.getTitle());
        } else {
            title.setText(trackTitle.getText());
        }

        borderBg.setVisibility(View.GONE);
        // This value stays for any mode other than 1 to 3, and in mode 1 it is the second argument
        // when the station's own color string is parsed.
        background = favConfig.getLayoutMode();
        // Mode 1 takes the station's own colors, modes 2 and 3 take theme colors
        switch (mode) {
            case 1:
                background = ColorUtils.parseColorOr(station.color_background, background);
                textColor = ColorUtils.parseColorOr(station.color_title, textColor);
                playColor = ColorUtils.scaleAlpha(0xFFEEEEEE, 0.2f);
                break;
            case 2:
                background = ThemeHelper.getBackgroundColor(card.getContext());
                textColor = ThemeHelper.getThemeAttrColor(card.getContext(), R.attr.theme_text_compat);
                break;
            case 3:
                background = ThemeHelper.getThemeAttrColor(card.getContext(), R.attr.theme_item_bg);
                textColor = ThemeHelper.getThemeAttrColor(card.getContext(), R.attr.theme_text_compat);
                break;
        }

        // In the other modes the ripple is a one-entry ColorStateList whose empty state set
        // matches every state, so it always uses the text color at 40% alpha and stands out
        // against the card background.
        if (mode == 2) {
            card.setRippleColorResource(R.color.m3_app_action_button_selector);
        } else {
            card.setRippleColor(new ColorStateList(
                    new int[][]{new int[0]},
                    new int[]{ColorUtils.scaleAlpha(textColor, 0.4f)}));
        }

        card.setCardBackgroundColor(background);
        // The tag lets code that only holds the card view find the bound station.
        card.setTag(R.id.recycler_item_object, station);
        title.setTextColor(textColor);
        subtitle.setTextColor(textColor);
        // Only the first child of the action frame is tinted, and only when the frame is a
        // ViewGroup and that child is an ImageView; other layouts skip the tint.
        if (actionFrame instanceof ViewGroup) {
            View actionIcon = ((ViewGroup) actionFrame).getChildAt(0);
            if (actionIcon instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) actionIcon), ColorStateList.valueOf(textColor));
            }
        }
        playIndicator.setCircleColor(playColor);

        userStation.setVisibility(View.GONE);
        // The logo is cleared before the load starts so a recycled card does not show the previous
        // station's logo. The ring shows only outside mode 1 and only when a small logo is set.
        logo.setImageResource(R.drawable.transparent_bg);
        logo.setRingVisible(mode != 1 && station.logo_small != null);
        ImageLoader.get(context).loadStationLogo(logo, station.logo_small);

        // Not every card layout has this indicator, so it is looked up on each bind and skipped
        // when absent.
        final CircleThemeView stationView = itemView.findViewById(R.id.currentPlayIndicator);
        if (stationView != null) {
            int color = ThemeHelper.getThemeAttrColor(context, R.attr.theme_item_bg);
            stationView.setBorderColor(color);
            stationView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
        // The listeners are created again on each bind so they capture the current station. A long
        // press returns false when there is no listener, which leaves the event unconsumed.
        card.setOnClickListener(v -> {
            if (stationActionListener != null) {
                stationActionListener.onPlayClick(v, station);
            }
        });
        card.setOnLongClickListener(v -> {
            if (stationActionListener != null) {
                stationActionListener.onOptionsClick(v, station);
                return true;
            }
            return false;
        });
        actionFrame.setVisibility(showActionsMode ? View.VISIBLE : View.GONE);
        actionFrame.setContentDescription(
                actionFrame.getResources().getString(
                        com.hv.galsarel.translations.R.string.favorites_accessibility_more, station.name)
        );
        // The clicked view is tagged with the station before the listener is told, so code reading
        // the tag sees the right item.
        actionFrame.setOnClickListener(v -> {
            v.setTag(R.id.recycler_item_object, station);
            if (listener != null) {
                listener.onResult(station);
            }
        });
    }
}
