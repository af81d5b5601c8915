/*
 * A Robolectric test of the whole alarm path through the UI. It opens the alarms list on the
 * dashboard, opens the setup screen from its toolbar, supplies a station and repeat days, and
 * saves. It then reads the shadow AlarmManager, runs the receiver and the player service by hand,
 * and opens the alert screen from the notification's intent to snooze. waitFor polls for each
 * asynchronous step to land before the test moves on.
 */
package alarms;

import static testsupport.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hv.galsarel.activities.AlarmAlertActivity;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.receivers.StartAlarmReceiver;
import com.hv.galsarel.services.AlarmPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.cover.DateFormats;
import app.storage.AlarmItem;
import app.storage.AlarmsTable;
import app.storage.Station;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetupFragmentTest {

    /**
     * An alarm for Monday and Wednesday made on the edit screen is scheduled; when it fires the
     * service plays it, the alert screen shows, the alarm is armed for its next day, and snoozing
     * schedules it again five minutes later.
     */
    @Test
    public void alarmForTwoDaysIsScheduledFiresAndSnoozes() {
        Application app = RuntimeEnvironment.getApplication();
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        dash.openTabById(1);
        // Fragment changes and view creation finish later, so the test waits until the alarms list
        // is current and has its view before using its toolbar.
        waitFor(() -> dash.getCurrentFragment() instanceof AlarmsFragment && dash.getCurrentFragment().getView() != null);
        ((AlarmsFragment) dash.getCurrentFragment()).getToolbar().getMenu().performIdentifierAction(888, 0);
        waitFor(() -> dash.getCurrentFragment() instanceof AlarmSetupFragment && dash.getCurrentFragment().getView() != null);
        AlarmSetupFragment setup = (AlarmSetupFragment) dash.getCurrentFragment();

        Station station = new Station();
        station.uri = "galsarel:1";
        station.name = "Test FM";
        setup.setStation(station);
        Bundle days = new Bundle();
        days.putInt("alarm_repeat_days", AlarmsTable.CUSTOM_DAYS);
        // Seven day flags; the 1s at positions 0 and 2 are the days that the dayOfWeekIndex check
        // below accepts.
        days.putString("alarm_repeat_days_days", "1010000");
        // The repeat choice is delivered as a fragment result under "request_repeat_alarm" instead
        // of through a picker screen.
        setup.getParentFragmentManager().setFragmentResult("request_repeat_alarm", days);
        setup.getToolbar().getMenu().performIdentifierAction(889, 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        // The earliest scheduled alarm must be in the future and must fall on one of the two
        // chosen days.
        assertTrue(first.getTimeInMillis() > System.currentTimeMillis());
        int day = DateFormats.dayOfWeekIndex(first);
        assertTrue(day == 0 || day == 2);

        // The AlarmManager drops an alarm it delivers.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        long firedAt = System.currentTimeMillis();
        // The receiver is called directly with the saved intent and is expected to start
        // AlarmPlayerService, which is read back as the next started service.
        new StartAlarmReceiver().onReceive(app, fired);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlarmPlayerService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, so the service runs as if started
        // once.
        Robolectric.buildService(AlarmPlayerService.class, start).create().startCommand(0, 1);
        assertTrue(AlarmPlayerService.isAlarmPlaying());

        AlarmItem stored = AlarmPlayerService.getInstance().getAlarm();
        AlarmsTable table = new AlarmsTable();
        table.setContext(app);
        // The fired alarm is armed again at its next Monday or Wednesday after the moment it fired
        // (the clock can't be moved to the alarm's own time here, so that is the first one again).
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        long next = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The stored start_timestamp must match the time handed to the AlarmManager, so the table
        // and the schedule agree.
        assertEquals(table.selectOne(stored._id).start_timestamp.longValue(), next);
        assertTrue(next > firedAt);
        assertEquals(first.getTimeInMillis(), next);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertNotNull(notification);
        // The alert screen is opened from the notification's contentIntent, the intent a tap on
        // the notification would send.
        Intent alert = shadowOf(notification.contentIntent).getSavedIntent();
        AlarmAlertActivity screen = Robolectric.buildActivity(AlarmAlertActivity.class, alert).setup().get();
        long snoozedAt = System.currentTimeMillis();
        screen.findViewById(com.hv.galsarel.R.id.alarm_alert_snooze).performClick();

        assertTrue(screen.isFinishing());
        // Waiting for a trigger earlier than the repeating one tells the snooze alarm apart from
        // the Monday/Wednesday alarm.
        waitFor(() -> alarms.peekNextScheduledAlarm() != null
                && alarms.peekNextScheduledAlarm().triggerAtTime < first.getTimeInMillis());
        long snoozeTo = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The target is five minutes, 300000 ms, after the click, with 10 s allowed for the test's
        // own run time; a click at 1000000 expects a trigger strictly between 1290000 and 1310000.
        assertTrue(Math.abs(snoozeTo - (snoozedAt + 5 * 60000L)) < 10000);
    }
}
