/*
 * Builds and posts the player's media notification under notification id 2, either to put the
 * PlayerService in the foreground or to refresh an already posted notification. The setters store
 * the title, subtitle, artwork, logo and two state codes, and buildNotification turns that state
 * into a MediaStyle notification with prev, play/stop, next, favorite or Spotify, and an optional
 * close action. The chaining setters post nothing; the change shows on the next startForeground or
 * updateNotification, while updateArtwork and updateStationLogo repost right away when the bitmap
 * changes. attachService must come before these calls can reach a service, and each update also
 * refreshes every widget.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bugsnag.android.Severity;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.PendingIntents;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;

import app.cover.ColorUtils;
import app.cover.NotificationChannels;
import app.cover.ThreadUtils;
import app.player3.ServiceUtil;
import app.playback.PendingIntentCache;

import billing.store.BillingPrefsStore;

import logging2.Logger;

import util.log.LogHelper;

import widget.WidgetManager;

public class AppMediaNotify {

    /**
     * A snapshot of what one build produced, kept next to the notification so toString can
     * describe the title, state and chosen icon in log text.
     */
    private static class NotificationData {
        public Notification notification;
        public String title;
        public String subTitle;
        public int state;
        public Bitmap largeIcon;

        @NonNull
        @Override
        public String toString() {
            return "title=" + title +
                    ", subTitle=" + subTitle +
                    ", state=" + PlaybackStateNames.toName(state) +
                    ", largeIcon=" + ColorUtils.describeBitmap(largeIcon);
        }
    }

    /**
     * Opens DashBoardActivity with CLEAR_TOP and SINGLE_TOP, so tapping the notification brings
     * back an existing instance on top rather than stacking a new one.
     */
    private final Intent openIntent;
    private final PendingIntentCache actionIntents;
    private final Context context;
    private final LogHelper.TagBuilder logger = LogHelper.create("AppMediaNotify/" + hashCode());

    private BillingPrefsStore favoriteChecker;
    private PlayerService service;

    private MediaSessionCompat.Token sessionToken;
    private String title;
    private String subtitle;
    private Bitmap artwork;
    private Bitmap stationLogo;
    /**
     * Loaded on a background executor in attachService and read while building, so it is volatile
     * for the building thread to see the loaded bitmap.
     */
    private volatile Bitmap defaultArtwork;

    /**
     * The state code that picks the artwork and the play/stop button.
     */
    private int state = 0;
    private boolean isForeground = false;
    private boolean isReleased = false;
    /**
     * A separate code that only drives the favorite button and isPlaying; buildNotification never
     * reads it for the play button.
     */
    private int playbackState = 0;

    public AppMediaNotify(@NonNull Context context) {
        this.context = context;
        openIntent = new Intent(context, DashBoardActivity.class);
        openIntent.putExtra("read_open_tab_config", true);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        actionIntents = new PendingIntentCache(context);
    }

    private NotificationData buildNotification() {
        final Prefs prefs = Prefs.getInstance(context);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getNotificationChannelId());
        builder.setChannelId(NotificationChannels.getNotificationChannelId())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColorized(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .setTicker("Galsarel Radio")
                .setSmallIcon(R.drawable.galsarel_icon_status_bar);

        try {
            // If creating the content intent throws, the notification is built without a tap
            // action instead of failing.
            builder.setContentIntent(PendingIntent.getActivity(context, -1, openIntent, PendingIntents.Companion.getPendingFlags()));
        } catch (Exception ignore) {
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            builder.setColor(Color.BLACK);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            builder.setSubText(context.getString(R.string.app_name_title));
        }

        // no artwork while idle, failed or still starting
        if (state == 1 || state == 5 || state == 0) {
            artwork = null;
        }
        // Fallback order for the large icon: track artwork, then station logo, then the default
        // artwork; if none is set yet, for example before the background load ends, no large icon
        // is shown.
        final Bitmap playerNotifyIcon = artwork != null ? artwork : (stationLogo != null ? stationLogo : defaultArtwork != null ? defaultArtwork : null);
        builder.setLargeIcon(playerNotifyIcon);


        final String playBtnLabel;
        final int playBtnIconRes;
        final long playBtnAction;
        // states in which the main button stops playback
        if (state == 6 || state == 4 || state == 2 || state == 7) {
            playBtnIconRes = R.drawable.ic_notification_stop_legacy;
            playBtnLabel = "Stop";
            playBtnAction = PlaybackStateCompat.ACTION_PAUSE;
        } else {
            playBtnIconRes = R.drawable.ic_notification_play_legacy;
            playBtnLabel = "Play";
            playBtnAction = PlaybackStateCompat.ACTION_PLAY;
        }

        final NotificationCompat.Action playBtn = new NotificationCompat.Action.Builder(
                playBtnIconRes,
                playBtnLabel,
                actionIntents.getIntent(playBtnAction)
        ).build();
        final PendingIntent preStationIntent;
        final PendingIntent nextStationIntent;
        final Intent stopIntent = new Intent(context, PlayerService.class)
                .setAction("com.hv.galsarel.action.STOP_AND_CLOSE");

        final PendingIntent stopIntentPending = PendingIntent.getService(
                context, 100, stopIntent, PendingIntents.Companion.getPendingFlags());
        final boolean isPlayerServiceAlwaysFg = prefs.isPlayerServiceAlwaysFg();

        // Indexes 0, 1 and 2 are prev, play/stop and next, because addAction below adds them first
        // and in that order.
        int[] compactActions = new int[]{0, 1, 2};
        // Without the billing entitlement, prev and next share one PendingIntent that opens the
        // purchase activity instead of skipping stations.
        if (isFavoriteEnabled()) {
            preStationIntent = actionIntents.getIntent(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
            nextStationIntent = actionIntents.getIntent(PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        } else {
            preStationIntent = nextStationIntent = PendingIntent.getActivity(
                    context, 5, new Intent()
                            .setPackage("com.hv.galsarel")
                            .setAction("com.galsarel.notify.PURCHASE")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntents.Companion.getPendingFlags());
        }
        builder.addAction(new NotificationCompat.Action.Builder(
                R.drawable.ic_notification_prev_legacy,
                "Prev",
                preStationIntent
        ).build());

        builder.addAction(playBtn);
        builder.addAction(new NotificationCompat.Action.Builder(
                R.drawable.ic_notification_next_legacy,
                "Next",
                nextStationIntent
        ).build());


        // The favorite or Spotify button gets an intent only when state is 2 and playbackState is
        // above 0; otherwise it is added with a null intent, so it shows but does nothing when
        // tapped.
        final boolean isFavEnable = state == 2 && playbackState > 0;
        // A stored Spotify token swaps the favorite toggle for an add-to-Spotify button, so
        // exactly one of the two is added as the fourth action.
        if (prefs.hasSpotifyToken()) {
            builder.addAction(new NotificationCompat.Action.Builder(
                    R.drawable.ic_notification_spotify_on,
                    context.getString(R.string.player_notify_add_to_spotify),
                    isFavEnable ? PendingIntent.getService(
                            context, 4, new Intent(context, PlayerService.class)
                                    .setAction("com.hv.galsarel.action.SPOTIFY_ADD"), PendingIntents.Companion.getPendingFlags()) : null
            ).build());
        } else {
            // The favorite icon and label show the "on" form only when the button is enabled and
            // playbackState is exactly 1; a playbackState of 2, for example, gives the "off" form
            // with a working intent.
            builder.addAction(new NotificationCompat.Action.Builder(
                    isFavEnable && playbackState == 1 ? R.drawable.ic_notification_fav_on : R.drawable.ic_notification_fav_off,
                    isFavEnable && playbackState == 1 ? context.getString(R.string.player_notify_del_song_to_fav) : context.getString(R.string.player_notify_add_song_to_fav),
                    isFavEnable ? PendingIntent.getService(
                            context, 6, new Intent(context, PlayerService.class)
                                    .setAction("com.hv.galsarel.action.FAV_SONG_TOGGLE"),
                            PendingIntents.Companion.getPendingFlags()) : null
            ).build());
        }

        // When the preference keeps the service always in the foreground, no close action is
        // added, so the notification has four actions instead of five.
        if (!isPlayerServiceAlwaysFg) {
            builder.addAction(new NotificationCompat.Action.Builder(
                    R.drawable.ic_notification_close,
                    context.getString(R.string.label_close),
                    stopIntentPending
            ).build());
        }
        // supportsExpandedActions always returns true, so the compact view shows prev, play/stop
        // and next; the other branch would show only the first action.
        builder.setStyle(
                supportsExpandedActions()
                        ? new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(sessionToken)
                        .setShowCancelButton(true)
                        .setShowActionsInCompactView(compactActions)
                        .setCancelButtonIntent(stopIntentPending)
                        : new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(sessionToken)
                        .setShowCancelButton(true)
                        .setShowActionsInCompactView(0)
                        .setCancelButtonIntent(stopIntentPending)
        );

        builder.setContentTitle(title);
        builder.setContentText(subtitle);
        final NotificationData notificationData = new NotificationData();
        notificationData.notification = builder.build();
        notificationData.title = title;
        notificationData.subTitle = subtitle;
        notificationData.state = state;
        notificationData.largeIcon = playerNotifyIcon;

        return notificationData;
    }

    private static boolean supportsExpandedActions() {
        return true;
    }

    /**
     * The BillingPrefsStore is created lazily on the first build and reused after that.
     */
    private boolean isFavoriteEnabled() {
        if (favoriteChecker == null) {
            favoriteChecker = new BillingPrefsStore(context);
        }
        return favoriteChecker.isEnabled();
    }

    /**
     * Clearing the flag also stops later updateNotification calls from reposting id 2 until
     * startForeground runs again.
     */
    public void cancel() {
        isForeground = false;
        if (service != null) {
            service.getNotificationManager().cancel(2);
        }
    }

    public boolean isPlaying() {
        return this.playbackState == 1;
    }

    public void release(String releaseTag) {
        Logger.log("Notify.release: tag=" + releaseTag);
        isForeground = false;
        service = null;
        isReleased = true;
    }

    public void setArtwork(@Nullable Bitmap artwork) {
        this.artwork = artwork;
    }

    public void setForegroundFlag(boolean isForeground) {
        this.isForeground = isForeground;
    }

    public AppMediaNotify setState(int state) {
        this.state = state;
        return this;
    }

    public void setStationLogo(@Nullable Bitmap artwork) {
        this.stationLogo = artwork;
    }

    public AppMediaNotify setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public AppMediaNotify setTitle(@Nullable String title) {
        this.title = title;
        return this;
    }

    /**
     * The default bitmap is loaded only while none is set, and the task reads this.service when it
     * runs, so a service detached before then means nothing is loaded.
     */
    public AppMediaNotify attachService(PlayerService service, MediaSessionCompat.Token token) {
        this.service = service;
        this.sessionToken = token;
        if (defaultArtwork == null) {
            ThreadUtils.createSingleExecutor("Load Default Bitmap").execute(() -> {
                try {
                    final PlayerService currentService = this.service;
                    if (currentService != null) {
                        Drawable drawable = ContextCompat.getDrawable(currentService, R.drawable.noti_blue_dark);
                        if (drawable != null) {
                            defaultArtwork = ColorUtils.toBitmap(drawable);
                        }
                    }
                } catch (Exception error) {
                    Logger.logError(error, Severity.WARNING);
                }
            });
        }
        return this;
    }

    public void startForeground(@NonNull String reasonTag) {
        startForegroundService(reasonTag, null);
    }

    /**
     * A null service argument falls back to the attached one. Any exception from startForeground
     * is passed to logImportance, and the foreground flag is set afterwards either way.
     */
    public void startForegroundService(@NonNull String reasonTag, @Nullable PlayerService service) {
        final NotificationData data = buildNotification();
        Logger.log("Notify.startForeground: tag=" + reasonTag);

        if (service == null) {
            service = this.service;
        }
        try {
            // From Android Q, the media-playback foreground type is passed with the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(2, data.notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(2, data.notification);
            }
        } catch (Exception error) {
            ServiceUtil.logImportance(error);
        }
        isForeground = true;
    }

    /**
     * The notification is always rebuilt, but it is posted only while in foreground mode; widgets
     * are refreshed in both cases.
     */
    public void updateNotification(String reason) {
        final NotificationData data = buildNotification();
        if (isForeground) {
            try {
                service.getNotificationManager().notify(2, data.notification);
            } catch (Exception error) {
                Logger.log("AppMediaNotify.update: tag=" + reason);
                Logger.logError(error, Severity.INFO);
            }
        }
        WidgetManager.updateAllWidgets(context, "Notify.update-" + reason);
    }

    public void updateArtwork(@Nullable Bitmap artwork) {
        // These three checks amount to a reference inequality. Passing the same Bitmap object
        // again posts nothing, while an equal-looking new object does repost.
        final boolean isChange = (artwork == null && this.artwork != null)
                || (artwork != null && this.artwork == null)
                || (artwork != null && this.artwork != null && artwork != this.artwork);
        this.artwork = artwork;
        if (isChange) {
            updateNotification("updateArtwork");
        }
    }

    /**
     * Only stores the code; the notification shows it on the next build.
     */
    public void setPlaybackState(int changedValue, String reason) {
        if (playbackState != changedValue) {
            playbackState = changedValue;
        }
    }

    public void updateStationLogo(Bitmap bitmap) {
        // True whenever the old logo is null or a different object, so even null replaced by null
        // causes a repost.
        final boolean needUpdate = stationLogo == null || stationLogo != bitmap;
        stationLogo = bitmap;
        if (needUpdate) {
            updateNotification("updateStationLogo");
        }
    }
}
