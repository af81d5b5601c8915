/*
 * Builds a station row on StationItemView: it gives the inherited action frame a more-actions
 * button and wires the inherited primary action as a favorite star. Clicks go to an
 * ActionListener. The more button either hands the station to a bottom-context-menu listener or
 * builds a popup menu on each click. setStation must be called with a non-null station before the
 * buttons are used, because the handlers and the accessibility text read it.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.ImageViewCompat;

import com.hv.galsarel.activities.forms.ReportProblemActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.FavStarImage;
import com.hv.galsarel.proto.ViolationReporter;

import app.storage.Station;

import app.theme.ThemeHelper;

public class StationItemViewDefault extends StationItemView {

    private boolean favorite = false;
    private boolean actionsVisible = true;

    private ActionListener actionListener;
    private ItemResultListener bottomContextMenuListener;

    private Station station;

    /**
     * Callbacks for row actions. Each method receives the station bound through setStation, and
     * StationItemViewBasic uses this same interface.
     */
    public interface ActionListener {
        void onShare(Station station);

        void onAutoOff(Station station);

        void onSetAlarm(Station station);

        void onFavoriteToggled(Station station);
    }

    public StationItemViewDefault(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NonNull Context context) {
        // The icon tint depends only on dark mode and is fixed at construction.
        int defaultIconColor = ThemeHelper.isDarkMode(context) ? 0xff555555 : 0xff999999;

        // The action frame is fixed at 34 dp wide (102 px at density 3.0) and fills the row's
        // height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (34 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
        getActionFrame().setLayoutParams(params);

        setActionViewLayout(R.layout.layout_action_more_station_item);

        ImageView moreActionView = (ImageView) getActionView();
        if (moreActionView != null) {
            // Runs during construction, while actionsVisible still holds its initial true. Later
            // changes go through setActionsVisible, which hides the whole frame rather than this
            // view.
            moreActionView.setVisibility(actionsVisible ? View.VISIBLE : View.GONE);
            ImageViewCompat.setImageTintList(moreActionView, ColorStateList.valueOf(defaultIconColor));
        }

        setActionClickListener(v -> {
            v.setTag(R.id.recycler_item_object, station);

            // With a bottom-context-menu listener the popup is skipped. position becomes 1 when
            // the favorite field is true and null otherwise.
            if (bottomContextMenuListener != null) {
                station.position = favorite ? 1L : null;
                bottomContextMenuListener.onResult(station);
            } else {
                // Rebuilt per click, so the favorite entry's label follows the current favorite
                // field. Every handler returns false, so the click is not reported as consumed.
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

                // Locally added stations get no request-data, report or share entries.
                // Request-data and share also do nothing when the station has no clean URI, and
                // the report is built from that clean URI.
                if (!station.isUserLocalStation()) {
                    menu.getMenu().add(com.hv.galsarel.translations.R.string.player_menu_request_station_data).setOnMenuItemClickListener(item -> {
                        if (!TextUtils.isEmpty(station.getCleanUri())) {
                            ReportProblemActivity.start(context, station.uri, station.name);
                        }
                        return false;
                    });

                    menu.getMenu().add(com.hv.galsarel.translations.R.string.player_menu_report_station).setOnMenuItemClickListener(item -> {
                        ViolationReporter reporter = new ViolationReporter.Builder(context)
                                .setUri(station.getCleanUri())
                                .build();

                        reporter.report();
                        return false;
                    });

                    menu.getMenu().add(com.hv.galsarel.translations.R.string.player_menu_share).setOnMenuItemClickListener(item -> {
                        if (!TextUtils.isEmpty(station.getCleanUri())) {
                            if (actionListener != null) {
                                actionListener.onShare(station);
                            }
                        }
                        return false;
                    });
                }

                menu.show();
            }
        });

        FavStarImage primaryAction = getPrimaryAction();
        primaryAction.setVisibility(actionsVisible ? View.VISIBLE : View.GONE);
        // Reports the bound station; the click is ignored while no listener is set.
        primaryAction.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onFavoriteToggled(station);
            }
        });
        // favorite is still false during construction, so the star starts unset until setFavorite
        // runs.
        primaryAction.setIsFav(favorite);
    }

    /**
     * Unlike StationItemViewBasic's setter for the same listener, this one is not chainable.
     */
    public void setOnBottomContextMenu(ItemResultListener bottomContextMenuListener) {
        this.bottomContextMenuListener = bottomContextMenuListener;
    }

    /**
     * Hides both the star and the whole action frame at once; no render call is needed.
     */
    public StationItemViewDefault setActionsVisible(boolean visible) {
        this.actionsVisible = visible;
        getPrimaryAction().setVisibility(actionsVisible ? View.VISIBLE : View.GONE);
        getActionFrame().setVisibility(actionsVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Updates the star immediately. The popup and the bottom-context-menu path also read this
     * field on their next click.
     */
    public StationItemViewDefault setFavorite(boolean fav) {
        this.favorite = fav;
        getPrimaryAction().setIsFav(this.favorite);
        return this;
    }

    public StationItemViewDefault setActionListener(ActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    /**
     * station must be non-null: its name builds the action frame's accessibility description, and
     * the click handlers read it later.
     */
    public StationItemViewDefault setStation(Station station) {
        this.station = station;

        Context context = getActionFrame().getContext();
        getActionFrame().setContentDescription(context.getString(com.hv.galsarel.translations.R.string.favorites_accessibility_more, this.station.name));

        getPrimaryAction().setStationName(station);
        return this;
    }

}
