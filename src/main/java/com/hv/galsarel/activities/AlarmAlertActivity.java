/*
 * Shows a full-screen alert while an alarm rings, over the lock screen, with a live clock, the
 * alarm's name and dismiss, snooze and stop controls. The alarm comes as an AlarmItem packed into
 * the launch intent by startAlarm. onNewIntent reads it back, and onCreate also calls it with the
 * first intent; the item is kept in the alarm field and survives recreation through the saved
 * bundle. While the screen is started, a local broadcast receiver closes it on play finish,
 * dismiss or snooze, and onStart asks AlarmPlayerService whether anything is still playing. The
 * clock is refreshed every second by a Timer that exists only between onResume and onPause.
 */
package com.hv.galsarel.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.services.AlarmPlayerService;

import app.storage.AlarmItem;

import com.hv.galsarel.proto.ActivityThemed;

import app.annotations.ActivityName;

import app.cover.ToastUtils;
import com.hv.galsarel.proto.sync.SyncEventBus;
import app.cover.DateFormats;
import androidx.core.app.NotificationManagerCompat;


import com.hv.galsarel.proto.prefs.Prefs;

import app.theme.ThemeHelper;

import logging2.Logger;

import util.log.LogHelper;

import events.AlarmEvent;

import java.util.Timer;
import java.util.TimerTask;

@ActivityName(simpleActivityName = "Alarm Alert")
public class AlarmAlertActivity extends ActivityThemed {

    private final LogHelper.TagBuilder logger = LogHelper.create("AlarmAlertActivity");

    /**
     * Builds the launch intent for an alarm and starts this screen from any context. NEW_TASK
     * allows a non-activity context; SINGLE_TOP with CLEAR_TOP makes a running instance at the top
     * take the intent through onNewIntent rather than stacking a second alert.
     */
    public static void startAlarm(Context context, AlarmItem alarmModel) {

        Intent intent = new Intent(context, AlarmAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The alarm's fields travel as intent extras written by saveToIntent; onNewIntent reads
        // them back with BaseEntry.fromIntent.
        context.startActivity(alarmModel.saveToIntent(intent));
    }

    private AlarmItem alarm;
    private Timer clockTimer;
    private DateFormats.DateTextFormatter clockFormatter;
    private TextView dateView;
    private TextView timeView;
    private TextView titleView;

    /**
     * Closes the alert when any of the three alarm actions arrives. It is registered in onStart
     * and unregistered in onStop, so it acts only while the screen is started; null or other
     * actions are ignored.
     */
    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.hv.galsarel.action.ALARM_INTENT_ACTION_PLAY_FINISH":
                case "com.hv.galsarel.action.ALARM_INTENT_ACTION_DISMISS":
                case "com.hv.galsarel.action.ALARM_INTENT_ACTION_SNOOZE":
                    finish();
                    break;
            }
        }
    };

    private void cancelAlarmNotification() {

        // Id 3 is the alarm service's notification.
        NotificationManagerCompat.from(this).cancel(3);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These flags let the alert show above the keyguard and wake the display, and they are
        // added before setContentView.
        final Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        win.setBackgroundDrawableResource(R.drawable.alarm_alert_window_bg);
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && ThemeHelper.isDarkMode(this)) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_alarm_alert);
        SyncEventBus.getBus().register(this);

        dateView = findViewById(R.id.dateText);
        timeView = findViewById(R.id.timeText);
        titleView = findViewById(R.id.title);

        Toolbar toolbar = findViewById(R.id.toolbar);

        findViewById(R.id.alarm_alert_dismiss).setOnClickListener(this::onDismissClicked);
        TextView snooze = findViewById(R.id.alarm_alert_snooze);
        snooze.setOnClickListener(this::onSnoozeClicked);
        // The label carries the configured snooze time, e.g. a snooze time of 10 gives the snooze
        // string, then " (10 ", the short minutes string and ")".
        snooze.setText(getResources().getString(R.string.alarm_alert_snooze) + " (" + Prefs.getInstance(this).getAlarmSnoozeTime() + " " + getResources().getString(R.string.minutes_short) + ")");

        clockFormatter = new DateFormats.DateTextFormatter(this);
        // Fills the clock at once, so it is not blank before the timer's first tick.
        updateClock();

        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.getMenu().add(R.string.alarm_alert_stop).setOnMenuItemClickListener(this::onStopMenuClicked).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Restoring the alarm here means the onNewIntent call below finds a non-null alarm; if the
        // intent holds the same uri, only the title is set and the Fired event is not sent again.
        if (savedInstanceState != null) {
            alarm = BaseEntry.fromBundle(savedInstanceState, AlarmItem.class);
        }

        if (Prefs.getInstance(this).isPlayerAlarmPlayOnAlarmChannel()) {
            setVolumeControlStream(AudioManager.STREAM_ALARM);
        }

        // Sends the launch intent through onNewIntent, so the first launch and later deliveries
        // share one path.
        onNewIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        if (alarm != null) {  // same alarm delivered again: only refresh the title

            AlarmItem newAlarm = BaseEntry.fromIntent(intent, AlarmItem.class);
            boolean equals;
            // A null uri on the current alarm, or a null newAlarm, throws here; the catch counts
            // that as a different alarm, so it is loaded in full below.
            try {
                equals = alarm.uri.equals(newAlarm.uri);
            } catch (Exception ex) {
                equals = false;
            }

            if (equals) {

                titleView.setText(alarm.display_name);
                return;
            }
        }

        // Replaces the current alarm. If the intent holds no alarm, the screen has nothing to show
        // and finishes.
        alarm = BaseEntry.fromIntent(intent, AlarmItem.class);

        if (alarm != null) {

            titleView.setText(alarm.display_name);
            if (alarm.display_name == null || alarm.display_name.length() == 0) {
                titleView.setVisibility(View.GONE);
            }

            // Keep-screen-on follows each alarm's own setting, so the flag is cleared as well as
            // set when a new alarm replaces an old one.
            if (alarm.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            app.log.Logger.dispatchMessage(new AlarmEvent(alarm, "Fired"));
        } else {

            finish();
        }
    }

    @Override
    public boolean isLockScreenActivity() {
        return true;
    }

    /**
     * With this empty body, the back key does not close the alert; it closes only through the
     * buttons, the stop item, the receiver or the service checks.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {

        // The timer is cancelled and dropped while paused, so no ticks run in the background;
        // onResume makes a new one each time.
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        clockTimer = new Timer();
        // First tick after 500 ms, then one every 1000 ms at a fixed rate. run() executes on the
        // Timer's thread, so the view update is posted to the UI thread. isFinishing is checked on
        // both sides because the activity may start finishing between the post and the update.
        clockTimer.scheduleAtFixedRate(new TimerTask() {
            private void updateClockOnUi() {
                if (!isFinishing()) {
                    updateClock();
                }
            }

            @Override
            public void run() {
                if (!isFinishing()) {
                    runOnUiThread(this::updateClockOnUi);
                }
            }
        }, 500, 1000);

        updateClock();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writing the alarm to the bundle lets onCreate restore it before onNewIntent runs.
        if (alarm != null)
            alarm.saveToBundle(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {

        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hv.galsarel.action.ALARM_INTENT_ACTION_SNOOZE");
        filter.addAction("com.hv.galsarel.action.ALARM_INTENT_ACTION_DISMISS");
        filter.addAction("com.hv.galsarel.action.ALARM_INTENT_ACTION_PLAY_FINISH");
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver, filter);

        // If the service cannot be reached, or is reached but not playing, the alarm is already
        // over: the notification is cancelled and the screen closes.
        AlarmPlayerService.runOnServiceOrElse(
            this::onServiceReady,
            this::onServiceUnavailable
        );
    }

    @Override
    protected void onStop() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
        super.onStop();
    }

    private void updateClock() {
        if (isFinishing()) return;
        long now = System.currentTimeMillis();
        timeView.setText(clockFormatter.formatTimeOnly(now));
        dateView.setText(clockFormatter.formatDateFull(now));
    }

    private void onServiceUnavailable() {
        cancelAlarmNotification();
        finish();
    }

    private void onServiceReady(AlarmPlayerService playerService) {
        if (!playerService.isPlaying()) {
            cancelAlarmNotification();
            finish();
        }
    }

    /**
     * Stop dismisses through the service and always cancels the notification, unlike the dismiss
     * button; returning false leaves the click unconsumed.
     */
    private boolean onStopMenuClicked(MenuItem item) {
        AlarmPlayerService.dismiss();
        cancelAlarmNotification();
        finish();
        return false;
    }

    private boolean isAlarmPlaying() {
        AlarmPlayerService service = AlarmPlayerService.getInstance();
        return service != null && service.isPlaying();
    }

    /**
     * Snooze takes effect only while the alarm plays. Otherwise only a toast is shown.
     */
    private void onSnoozeClicked(View view) {
        // The playing check reads the service instance directly; a missing instance counts as not
        // playing.
        if (!isAlarmPlaying()) {
            ToastUtils.showToast(getApplicationContext(), R.string.alarm_alert_snooze_unavailable, false);
        } else {
            Logger.log("Alarm snooze");
            String minutes = Prefs.getInstance(this.getApplicationContext()).getAlarmSnoozeTime() + "";
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.alarm_alert_snoozed_for, minutes), false);
            AlarmPlayerService.snooze();
            finish();
        }
    }

    /**
     * After dismiss, the notification is cancelled here only if the service no longer reports
     * playing.
     */
    private void onDismissClicked(View view) {
        Logger.log("Alarm dismiss");
        AlarmPlayerService.dismiss();
        if (!isAlarmPlaying()) {
            cancelAlarmNotification();
        }
        finish();
    }
}
