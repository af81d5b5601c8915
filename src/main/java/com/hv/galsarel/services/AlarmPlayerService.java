/*
 * Runs a fired or previewed alarm as a foreground service and keeps playback, notification, volume
 * and stored alarm state in step. AlarmStarter sends an ALARM_START intent, and onStartCommand
 * stops any earlier sound and reads the alarm. During a phone call it plays a beep and watches the
 * call, refiring the alarm when the call ends. Otherwise it shows the alert UI and notification,
 * raises the volume, and lets StartRetryController start the station player, falling back to
 * backup players on failure. Static entry points reach the live service through the static
 * instance and do nothing when none exists. The fields player, pendingPlayback, inCallPlayer and
 * previousVolume carry state between these paths, and listeners hear only real changes in
 * isPlaying.
 */
package com.hv.galsarel.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugsnag.android.Severity;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.AlarmAlertActivity;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import app.cover.AlarmScheduler;
import app.cover.DateFormats.DateTextFormatter;
import app.cover.NotificationChannels;
import app.cover.ThreadUtils;
import app.cover.ToastUtils;
import app.cover.VariousHelper;

import app.player2.BasePlayer;

import app.player3.ServiceUtil;
import app.player3.StartRetryController;
import app.player3.StationStartParams;

import app.playback.BassEngine;
import app.playback.CallMonitor;

import app.storage.AlarmItem;
import app.storage.AlarmsTable;

import alarm.player.AlarmNotifier;
import alarm.player.AlarmStationPlayer;
import alarm.player.BeepPlayer;
import alarm.player.MediaAlarmPlayer;
import alarm.player.PlayerListener;
import alarm.player.SoundPlayer;
import alarm.player.WakeLockManager;

import logging2.Logger;

import util.log.LogHelper;
import util.log.LogHelper.TagBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements AlarmNotifier.Listener so the notifier can promote the service to the foreground
 * through onNotificationReady and demote it through onDismissed.
 */
public class AlarmPlayerService extends Service implements AlarmNotifier.Listener {

    private final IBinder binder = new AlarmBinder();
    private final TagBuilder log = LogHelper.create("AlarmPlayerService");
    /**
     * Runs database updates after a fire off the calling thread, one at a time in submission
     * order; it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("AlarmService"));
    /**
     * Set in onCreate and cleared in onDestroy. Every static command goes through it, so while it
     * is null those commands are skipped or run their fallback.
     */
    private static AlarmPlayerService instance;
    private CallMonitor callMonitor;
    /**
     * Beep played while a call is active. It is kept apart from player, so isPlaying does not
     * count it.
     */
    private SoundPlayer inCallPlayer;
    private AudioManager audioManager;

    /**
     * Package-visible so FallbackPlaybackListener can pass it to the backup players it starts.
     */
    AlarmItem alarm;
    private AlarmNotifier notifications;
    /**
     * Non-null while sound is running. FallbackPlaybackListener also writes it. stopPlayback and
     * onPlaybackFinished set it back to null.
     */
    SoundPlayer player;
    /**
     * -1 means there is nothing to restore. Any other value is the stream volume saved before it
     * was raised to maximum, and restoreVolume uses it once.
     */
    private int previousVolume = -1;
    private boolean preview = false;
    /**
     * Records that startForeground was reached. onTaskRemoved uses it to decide whether to call
     * stopSelf.
     */
    private boolean foregroundStarted = false;
    /**
     * Non-null while the retry controller is still trying to start the station player. It counts
     * as playing, so the UI shows the alarm before any sound starts.
     */
    private StartRetryController pendingPlayback = null;
    /**
     * The last value reported to playingListener, so notifyPlayingChanged fires only on a
     * transition.
     */
    private boolean wasPlaying = false;

    // ******** STATIC INTERFACE ******** //

    public static void stopBeforeInterstitial() {
        // The same dismissal as dismiss(), with a different source tag. Nothing happens when no
        // service is running.
        runOnService(service -> service.dismissInternal("alarm_stop_before_interstitial"));
    }

    public static void stopBeforePlay() {
        runOnService(service -> service.dismissInternal("alarm_stop_before_play"));
    }

    @Nullable
    public static AlarmPlayerService getInstance() {
        return AlarmPlayerService.instance;
    }

    /**
     * Returns false when no service instance exists.
     */
    public static boolean isAlarmPlaying() {
        AlarmPlayerService service = getInstance();
        return service != null && service.isPlaying();
    }

    // ******** PUBLIC INTERFACE ******** //

    @Nullable
    public AlarmItem getAlarm() {
        return alarm;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isPlaying() {
        // inCallPlayer is deliberately left out, so an alarm that is only beeping during a call
        // reports false.
        return player != null || pendingPlayback != null;
    }

    /**
     * Reports the current state at once and syncs wasPlaying, so the next notifyPlayingChanged
     * fires only on a real change. Passing null stops reports but leaves wasPlaying as it is.
     */
    public void setPlayingListener(PlayingListener listener) {
        this.playingListener = listener;
        if (listener != null) {
            wasPlaying = isPlaying();
            listener.onPlayingChanged(wasPlaying);
        }
    }

    /**
     * Only affects an existing player. The call is ignored during the retry window and during the
     * in-call beep.
     */
    public void setVolume(int volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * Declares no members of its own; onBind returns it as the binding token.
     */
    public class AlarmBinder extends Binder {
    }

    @Override
    public void onNotificationReady(@NonNull Notification notification) {
        Logger.log("AlarmPlayerService.onNotificationUpdate (startForeground)");
        try {
            // On Q and later the media-playback foreground type is passed, and older versions use
            // the two-argument overload. A failure is logged rather than thrown, and the flag is
            // set either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(3, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(3, notification);
            }
        } catch (Exception e) {
            ServiceUtil.logImportance(e);
        }
        foregroundStarted = true;
    }

    @Override
    public void onDismissed() {
        Logger.log("AlarmPlayerService.onNotificationDismiss (stopForeground)");
        // Cancels id 3, the same id used for startForeground and by the fallback in disableAlarm.
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(3);
        foregroundStarted = false;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Caches AudioManager on first use. Both normal call mode and communication mode count as a
     * call, and any exception reads as "not in call", so the alarm then plays normally.
     */
    private boolean isInCall() {
        try {
            if (audioManager == null) {
                audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
            }
            int audioMode = audioManager.getMode();
            return (audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception ignore) {

        }
        return false;
    }

    public interface PlayerCommand {
        void run(AlarmPlayerService service);
    }

    public interface UnavailableCallback {
        void onUnavailable();
    }

    public interface PlayingListener {
        void onPlayingChanged(boolean isPlaying);
    }

    private PlayingListener playingListener;

    /**
     * wasPlaying is updated even when no listener is set, so a listener attached later starts from
     * the current state.
     */
    private void notifyPlayingChanged() {
        boolean nowPlaying = isPlaying();
        if (nowPlaying != wasPlaying) {
            if (playingListener != null) playingListener.onPlayingChanged(nowPlaying);
        }
        wasPlaying = nowPlaying;
    }

    /**
     * Builder for the start intent. The alarm is optional. If onStartCommand gets no alarm from
     * the intent, it only stops the earlier playback, keeping the volume, and does nothing else.
     */
    public static class AlarmStarter {

        @Nullable
        private AlarmItem alarm = null;
        private boolean preview = false;

        public AlarmStarter setAlarm(AlarmItem alarm) {
            this.alarm = alarm;
            return this;
        }

        public AlarmStarter setPreview(boolean preview) {
            this.preview = preview;
            return this;
        }

        public void start(@NonNull Context context) {
            Intent serviceIntent = new Intent(context, AlarmPlayerService.class);
            if (alarm != null) {
                alarm.saveToIntent(serviceIntent);
            }
            serviceIntent.putExtra("asPreview", preview);
            serviceIntent.setAction("com.hv.galsarel.action.ALARM_START");

            try {
                // A SecurityException or IllegalStateException from the start is logged as a
                // warning, and the alarm is then not started.
                ContextCompat.startForegroundService(context, serviceIntent);
            } catch (SecurityException | IllegalStateException e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("AlarmPlayerService.onCreate");
        // Set first so static commands can reach this service from here on.
        instance = this;

        notifications = new AlarmNotifier(this, this);
        NotificationChannels.updateChannels(this, true);

        // On O and later a snooze-less placeholder notification is shown at once. This gives the
        // foreground promotion that startForegroundService requires, expected through
        // onNotificationReady.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications
                    .setSnoozeEnabled(false)
                    .setTitle(getResources().getString(R.string.alarms_title))
                    .setSubtitle("")
                    .showNow();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("AlarmPlayerService.onDestroy");
        // Cleared first so static commands stop reaching the service while it tears down.
        instance = null;

        notifications.dismiss();
        WakeLockManager.getInstance().release();
        // keepVolume false here, so a raised volume is restored.
        stopPlayback(false, "alarm_service_destroy");
        final PlayerService playerService = PlayerService.getInstance();
        // The BASS engine is freed only when PlayerService is absent or not playing, so its stream
        // is left running.
        if (playerService == null || !playerService.isPlaying()) {
            BasePlayer.execute(BassEngine::free);
        }
        releaseCallMonitor();
        // shutdown lets an already queued database update finish; it only refuses new tasks.
        executor.shutdown();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent baseIntent, int flags, int startId) {
        String action = baseIntent.getAction();
        Logger.log("AlarmPlayerService.onStartCommand: action=" + action + ", intent=" + baseIntent + ", mAlarmPlayer=" + player);

        // Only ALARM_START is handled. Any other action falls through to START_NOT_STICKY with no
        // effect.
        if (action != null && action.equals("com.hv.galsarel.action.ALARM_START")) {

            // On Q and later the service leaves the foreground and removes its notification before
            // handling the new alarm; a later show() is expected to post it again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                stopForeground(true);
            }
            // Passes keepVolume true, so the volume is not restored while one alarm hands over to
            // the next.
            stopPlayback(true, "next_alarm");

            preview = baseIntent.getBooleanExtra("asPreview", false);
            alarm = BaseEntry.fromIntent(baseIntent, AlarmItem.class);

            if (alarm != null) {
                // Asks the main PlayerService to stop so its playback does not run alongside the
                // alarm.
                PlayerService.stopInstance("alarm");

                // Only a real fire touches stored state: a one-time alarm is disabled, and a
                // repeating one gets new timestamps and is rescheduled. A preview leaves the
                // stored alarm alone.
                if (!preview) {
                    app.log.Logger.logMessage("Alarm Fired");
                    updateAlarmAfterFire(alarm);
                }

                // In-call path: no alert activity and no volume change. The notification shows a
                // pending subtitle with snooze off, a beep plays, and CallMonitor watches the
                // call.
                if (isInCall()) {
                    notifications
                            .setSnoozeEnabled(false)
                            .setStation(alarm)
                            .setSubtitle(getResources().getString(R.string.alarms_pending_by_call))
                            .show();
                    // The beep's own completion or error only clears inCallPlayer. The alarm is
                    // not dismissed here.
                    inCallPlayer = new BeepPlayer().start(this, alarm, new PlayerListener() {
                        @Override
                        public void onPrepared() {

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinished() {
                            inCallPlayer = null;
                        }

                        @Override
                        public void onError() {
                            inCallPlayer = null;
                        }
                    });
                    // Created once with the application context and reused across fires until
                    // releaseCallMonitor drops it.
                    if (callMonitor == null) {
                        callMonitor = new CallMonitor(getApplicationContext());
                    }

                    callMonitor.startMonitoring(new CallMonitor.Listener() {
                        @Override
                        public void onCallStarted() {
                            // If the beep is still running, its listener is swapped so the
                            // dismissal waits until the beep ends or fails. With no beep, the
                            // alarm is dismissed at once. Both cases use the source
                            // "alarm_in_call".
                            if (inCallPlayer instanceof BeepPlayer) {
                                ((BeepPlayer) inCallPlayer).setListener(new PlayerListener() {
                                    @Override
                                    public void onPrepared() {

                                    }

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onFinished() {
                                        inCallPlayer = null;
                                        dismissInternal("alarm_in_call");
                                    }

                                    @Override
                                    public void onError() {
                                        inCallPlayer = null;
                                        dismissInternal("alarm_in_call");
                                    }
                                });
                            } else {
                                dismissInternal("alarm_in_call");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // When the call ends, the same alarm is sent again so onStartCommand
                            // runs the normal path. Preview is not carried over, so the refire
                            // counts as a real alarm and updates stored state again.
                            new AlarmPlayerService.AlarmStarter().setAlarm(alarm).start(getApplicationContext());
                        }
                    });
                } else {
                    // No call now, so any beep left from an earlier in-call fire is stopped.
                    if (inCallPlayer != null) {
                        inCallPlayer.stop(null);
                        inCallPlayer = null;
                    }

                    // The alert activity starts directly only before Q or when isAppStarted
                    // returns true. Otherwise the notification is the only UI.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || VariousHelper.isAppStarted()) {
                        AlarmAlertActivity.startAlarm(this, alarm);
                    }

                    // A display_name of "Morning" gives " - Morning"; a null or empty name gives
                    // "". TextUtils.isEmpty covers both.
                    String subTitle = TextUtils.isEmpty(alarm.display_name) ? "" : " - " + alarm.display_name;
                    notifications
                            .setStation(alarm)
                            .setTitle(getResources().getString(R.string.alarms_notification_title,
                                    new DateTextFormatter(this).formatTimeOnly(alarm.time),
                                    subTitle
                            ))
                            .setSnoozeEnabled(true)
                            .show();

                    final Prefs prefs = Prefs.getInstance(getApplicationContext());

                    if (prefs.isPlayerAlarmUseSystemVolume()) {
                        // volume is left as the user set it, nothing to restore later
                        previousVolume = -1;
                    } else {
                        AudioManager audio = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
                        if (audio != null) {
                            // restoreVolume reads this preference again to choose the stream it
                            // restores.
                            int stream = prefs.isPlayerAlarmPlayOnAlarmChannel() ?
                                    AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC;
                            // Saved before the raise. If setting the maximum then fails,
                            // restoreVolume still writes this value back.
                            previousVolume = audio.getStreamVolume(stream);

                            try {
                                int max = audio.getStreamMaxVolume(stream);
                                audio.setStreamVolume(stream, max, 0);
                            } catch (Exception e) {
                                Logger.logError(e, Severity.WARNING);
                            }
                        }
                    }

                    // Either no call happened or it is over, so call monitoring is no longer
                    // needed.
                    releaseCallMonitor();

                    // Cancels an earlier controller so two retry sequences cannot both start a
                    // player.
                    if (pendingPlayback != null) {
                        pendingPlayback.cancel();
                    }

                    // Once the controller reports ready, an AlarmStationPlayer is built, tagged
                    // "alarm_preview" or "alarm", with the app's queue manager.
                    // FallbackPlaybackListener handles its end and failures.
                    pendingPlayback = new StartRetryController()
                            .setReadyListener(() -> {
                                // player is assigned in the same callback that clears
                                // pendingPlayback, and notifyPlayingChanged is not called between
                                // them, so listeners never see a false gap.
                                pendingPlayback = null;
                                player = new AlarmStationPlayer(
                                        preview ? "alarm_preview" : "alarm",
                                        ((GalsarelApp) getApplication()).getQueueManager()
                                ).start(
                                        getApplicationContext(),
                                        alarm,
                                        new FallbackPlaybackListener(this, prefs)
                                );
                            })
                            .setProgressListener(new StartRetryController.ProgressListener() {
                                @Override
                                public void onProgress(int attempt) {
                                }

                                @Override
                                public void onError(int exitCode) {
                                    // When the controller gives up, the same chain as
                                    // FallbackPlaybackListener.onError runs: BassAlarmPlayer, then
                                    // MediaAlarmPlayer, each replacing player. With the backup
                                    // preference off, playback finishes at once.
                                    pendingPlayback = null;
                                    if (prefs.isPlayerEnableSoundBackup()) {
                                        app.log.Logger.logMessage("Alarm Backup Sound");
                                        player = new alarm.player.BassAlarmPlayer().start(getApplicationContext(), alarm, new PlayerListener() {
                                            @Override
                                            public void onPrepared() {
                                            }

                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onFinished() {
                                                onPlaybackFinished();
                                            }

                                            @Override
                                            public void onError() {
                                                app.log.Logger.logMessage("Alarm Backup Sound Level 2");
                                                player = new MediaAlarmPlayer().start(getApplicationContext(), alarm, new PlayerListener() {
                                                    @Override
                                                    public void onPrepared() {

                                                    }

                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onFinished() {
                                                        onPlaybackFinished();
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        // Last level. onPlaybackFinished clears player and
                                                        // pendingPlayback, so isPlaying() becomes false.
                                                        Logger.logError(new RuntimeException("No alarm player works (network retry)"));
                                                        onPlaybackFinished();
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        onPlaybackFinished();
                                    }
                                }
                            })
                            .setTimeoutListener(() -> {})
                            .setOnlineRetrySleep(1000)
                            .setOnlineRetryLimit(60)
                            .start(getApplicationContext());
                    // pendingPlayback is now set, so listeners see a change to true.
                    notifyPlayingChanged();
                }
            }
        }

        // The system will not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log("AlarmPlayerService.onTaskRemoved");
        // stopSelf is called only when the foreground promotion was reached.
        stopSelfIfForeground();
        super.onTaskRemoved(rootIntent);
    }

    private void stopSelfIfForeground() {
        Logger.log("AlarmPlayerService.stopSelfCompat: isStartForegroundCalled=" + foregroundStarted);
        if (foregroundStarted) stopSelf();
    }

    /**
     * Package-visible for FallbackPlaybackListener. It runs on natural end or once every player
     * has failed. player and pendingPlayback are cleared first so the final notifyPlayingChanged
     * reports false. The service is not stopped here.
     */
    final void onPlaybackFinished() {
        Logger.log("AlarmPlayerService.playbackFinish");
        player = null;
        if (pendingPlayback != null) {
            pendingPlayback.cancel();
            pendingPlayback = null;
        }
        notifications.dismiss();
        broadcastAction("com.hv.galsarel.action.ALARM_INTENT_ACTION_PLAY_FINISH");
        restoreVolume();
        WakeLockManager.getInstance().release();
        notifyPlayingChanged();
    }

    /**
     * Restores at most once: with previousVolume 5, the stream is set back to 5 and the field
     * becomes -1, so later calls from stopPlayback, onPlaybackFinished or performSwitch do
     * nothing.
     */
    private void restoreVolume() {
        if (previousVolume > -1) {
            AudioManager audio = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
            if (audio != null) {
                try {
                    audio.setStreamVolume(
                            Prefs.getInstance(this).isPlayerAlarmPlayOnAlarmChannel()
                                    ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC,
                            previousVolume, 0
                    );
                } catch (Exception e) {
                    Logger.logError(e, Severity.WARNING);
                }
            }
            previousVolume = -1;
        }
    }

    /**
     * Reloads the row by id on the executor so the change starts from stored state rather than the
     * intent copy. A missing id or a missing row skips it. It runs both on fire and on dismiss for
     * a real alarm.
     */
    private void updateAlarmAfterFire(@Nullable AlarmItem srcAlarm) {
        if (srcAlarm == null || srcAlarm._id == null) {
            return;
        }
        executor.execute(() -> {
            final Context context = getApplicationContext();
            final AlarmsTable table = new AlarmsTable();
            table.setContext(context);

            AlarmItem alarm = table.selectOne(srcAlarm._id);
            if (alarm == null) return;

            // repeat 0 marks a one-time alarm, which is disabled. Any other value advances its
            // timestamps. Both cases are rescheduled.
            if (alarm.getRepeat() == 0) {
                table.updateAlarmToDisabledState(alarm);
            } else {
                table.updateAlarmTimestamps(alarm);
            }

            AlarmScheduler.scheduleAlarm(context, alarm);
        });
    }

    // ******** SNOOZE ******** //

    private void performSnooze() {
        // A preview only shows a toast and keeps sounding. A real alarm stops with its volume
        // restored, and the in-memory copy is re-enabled and rescheduled.
        Logger.log("AlarmPlayerService.snooze: isPreview=" + preview);

        if (preview) {
            ToastUtils.showToast(getApplicationContext(), R.string.alarms_toast_alarm_preview, false);
        } else {
            stopPlayback(false, "alarm_snooze");

            if (alarm != null) {
                alarm.enabled = 1;
                // With a snooze time of 10 minutes the new time is now plus 600000 ms. This method
                // writes nothing to AlarmsTable itself.
                alarm.time = System.currentTimeMillis()
                        + (Prefs.getInstance(getApplicationContext()).getAlarmSnoozeTime() * 60000L);

                AlarmScheduler.scheduleTimedAlarm(this, alarm);

                notifications
                        .setStation(alarm)
                        .setTitle(getResources().getString(R.string.alarms_alarm_snoozed))
                        .setSubtitle(getResources().getString(R.string.alarms_snoozed_to, new DateTextFormatter(this).formatTimeOnly(alarm.time)))
                        .setSnoozeEnabled(false)
                        .show();

                broadcastAction("com.hv.galsarel.action.ALARM_INTENT_ACTION_SNOOZE");
            }

            WakeLockManager.getInstance().release();
        }
        notifyPlayingChanged();
    }

    public static void snooze() {
        runOnService(service -> service.performSnooze());
    }

    /**
     * Does not call notifyPlayingChanged; its callers do. With a player, the volume is restored in
     * the stop callback. Without one, it is restored immediately. The source tag reaches only
     * AlarmStationPlayer.
     */
    private void stopPlayback(boolean keepVolume, @Nullable String source) {
        if (player != null) {
            if (player instanceof AlarmStationPlayer) {
                ((AlarmStationPlayer) player).setSource(source);
            }
            player.stop(() -> {
                if (!keepVolume) {
                    restoreVolume();
                }
            });
            // Cleared right after stop is requested, not when stopping completes, so isPlaying
            // turns false at once.
            player = null;
        } else if (!keepVolume) {
            restoreVolume();
        }
        if (inCallPlayer != null) {
            inCallPlayer.stop(null);
            inCallPlayer = null;
        }
        if (pendingPlayback != null) {
            pendingPlayback.cancel();
            pendingPlayback = null;
        }
        // With hard stop on, BASS is freed when no PlayerService exists, or when one exists but is
        // not playing.
        final boolean hardStop = Prefs.getInstance(getApplicationContext()).isBassHardStop();
        if (hardStop) {
            PlayerService.runOnServiceOr(
                    player -> {
                        if (!player.isPlaying()) BassEngine.free();
                    },
                    BassEngine::free
            );
        }
    }

    /**
     * Hands the alarm's stream to the main player with the source "alarm_switch". The volume is
     * restored first so regular playback does not keep the forced maximum. The alarm player itself
     * is stopped through onDestroy once the service stops. With no alarm or no uri, only the wake
     * lock is released.
     */
    private void performSwitch() {
        if (alarm != null && alarm.uri != null) {
            restoreVolume();
            Context context = getApplicationContext();
            ServiceUtil.startPlayerForeground(
                    context,
                    new StationStartParams.Builder()
                            .setSource("alarm_switch")
                            .setUri(alarm.uri)
                            .build()
            );
            notifications.dismiss();
            stopSelf();
        }
        WakeLockManager.getInstance().release();
        notifyPlayingChanged();
    }

    public static void switchAlarm() {
        AlarmPlayerService.runOnService(service -> service.performSwitch());
    }

    private void broadcastAction(String action) {
        Intent broadcastIntent = new Intent(action);
        // Sent through LocalBroadcastManager, so only receivers in this process get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    private void releaseCallMonitor() {
        if (callMonitor != null) {
            callMonitor.stop();
            callMonitor = null;
        }
    }

    /**
     * Dismisses only when the given alarm has the same id as the one this service fired. For
     * example, while id 7 plays, disabling id 9 is ignored. Any exception during the comparison is
     * treated as a mismatch. With no service, only notification 3 is cancelled.
     */
    public static void disableAlarm(@Nullable final AlarmItem alarm, @NonNull Context context) {
        AlarmPlayerService.runOnServiceOrElse(service -> {
            if (alarm != null && service.alarm != null) {
                try {
                    //noinspection ConstantConditions
                    if (service.alarm._id == null || !alarm._id.equals(service.alarm._id)) {
                        //alarm is not fired by this service so just ignore
                        return;
                    }
                } catch (Exception e) {
                    return;
                }

                service.dismissInternal("alarm_disable");
            }
        }, () -> ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(3));
    }

    /**
     * Order: stop sound and restore volume, remove the notification, broadcast, update stored
     * state for a real alarm, release the wake lock, stop the service, then report false to the
     * listener.
     */
    private void dismissInternal(@NonNull String source) {
        Logger.log("AlarmPlayerService.dismiss: source=" + source);
        stopPlayback(false, source);
        notifications.dismiss();
        broadcastAction("com.hv.galsarel.action.ALARM_INTENT_ACTION_DISMISS");
        if (!preview) {
            updateAlarmAfterFire(alarm);
        }
        WakeLockManager.getInstance().release();
        stopSelf();
        notifyPlayingChanged();
    }

    public static void dismiss() {
        runOnService(service -> service.dismissInternal("alarm_dismiss"));
    }

    /**
     * The command is dropped silently when no service is running.
     */
    public static void runOnService(@NonNull PlayerCommand command) {
        runOnServiceOrElse(command, null);
    }

    public static void runOnServiceOrElse(@NonNull PlayerCommand command,
                                          @Nullable UnavailableCallback unavailable) {
        // The command runs synchronously on the caller's thread; nothing here switches threads.
        AlarmPlayerService service = getInstance();
        if (service != null) {
            command.run(service);
        } else if (unavailable != null) {
            unavailable.onUnavailable();
        }
    }
}
