/*
 * Drives the dashboard's reminders tab under Robolectric through three cases. A saved reminder is
 * listed and sets two alarms; firing its start intent by hand posts a notification. A delete task
 * is created while the screen is alive, then run after the activity is destroyed. A UTC-midnight
 * date fed to the setup screen while the default zone is New York becomes the local start day. The
 * first two cases share saveReminderInTwoHours, which stores a reminder through SchedulersTable
 * and returns the shadow alarm manager once both alarms are set.
 */
package app.reminder;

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
import android.widget.ListView;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.receivers.schedule.StartScheduleReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import app.contextmenu.item.MenuItem2;
import app.cover.DateFormats;
import app.storage.SchedulerItem;
import app.storage.SchedulersTable;
import app.storage.Station;
import app.storage.StationRepository;

@RunWith(RobolectricTestRunner.class)
public class RemindersFragmentTest {

    /**
     * A saved reminder is listed under its day and armed; at its start it posts a notification
     * with Play and Give up.
     */
    @Test
    public void savedReminderIsListedAndNotifiesAtItsStart() {
        Application app = RuntimeEnvironment.getApplication();
        // The uri is the same galsarel:1 that saveReminderInTwoHours gives the reminder, so the
        // stored station and the reminder point at one station.
        Station station = new Station();
        station.uri = "galsarel:1";
        station.name = "Test FM";
        StationRepository stations = new StationRepository();
        stations.setContext(app);
        stations.insert(station);

        SchedulerItem reminder = new SchedulerItem();
        // Set to the station's name, which is also the text expected as the notification's title.
        reminder.station_name = station.name;
        SchedulersTable schedulers = new SchedulersTable();
        ShadowAlarmManager alarms = saveReminderInTwoHours(app, schedulers, reminder);

        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // The wait that follows is needed because the tab's fragment and its view are checked only
        // after they appear.
        dash.openTabById(4);
        waitFor(() -> dash.getCurrentFragment() instanceof RemindersFragment && dash.getCurrentFragment().getView() != null);
        ListView list = ((RemindersFragment) dash.getCurrentFragment()).getListView2();
        // Two rows are expected for one reminder: the first has view type 1 and the second view
        // type 0, which fits the reminder being listed under a day row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(0, list.getAdapter().getItemViewType(1));

        Intent start = null;
        // Each alarm is told apart by the receiver its saved intent targets. The
        // StartScheduleReceiver alarm fires at start. The other fires remind_before minutes
        // earlier: 5 × 60000 = 300000 ms, so a start of now + 7200000 gives now + 6900000.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (StartScheduleReceiver.class.getName().equals(saved.getComponent().getClassName())) {
                assertEquals(reminder.start.longValue(), alarm.triggerAtTime);
                start = saved;
            } else {
                assertEquals(reminder.start - 5 * 60000L, alarm.triggerAtTime);
            }
        }
        // Fails if neither alarm targets StartScheduleReceiver.
        assertNotNull(start);
        // Reads the reminder back from the intent to get its stored _id, which is the
        // notification's id.
        SchedulerItem stored = com.hv.galsarel.proto.data.BaseEntry.fromIntent(start, SchedulerItem.class);
        // The receiver is called directly with the saved intent instead of waiting for the alarm
        // to fire.
        new StartScheduleReceiver().onReceive(app, start);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(stored._id.intValue());
        assertNotNull(notification);
        assertEquals("Test FM", shadowOf(notification).getContentTitle().toString());
        // The two actions are the Play and Give up buttons named in the test's description.
        assertEquals(2, notification.actions.length);
        // Receiving the start intent also updates the stored row's status.
        assertTrue(schedulers.selectOne(stored._id).status == SchedulerItem.STATUS_SHOWED);
    }

    /**
     * A delete still running when the user leaves the screen cancels the reminder's alarms and
     * deletes its row.
     */
    @Test
    public void deleteRunningAfterTheScreenIsLeftCancelsAlarmsAndDeletesRows() {
        Application app = RuntimeEnvironment.getApplication();
        SchedulersTable schedulers = new SchedulersTable();
        ShadowAlarmManager alarms = saveReminderInTwoHours(app, schedulers, new SchedulerItem());

        ActivityController<DashBoardActivity> screen = Robolectric.buildActivity(DashBoardActivity.class).setup();
        screen.get().openTabById(4);
        waitFor(() -> screen.get().getCurrentFragment() instanceof RemindersFragment && screen.get().getCurrentFragment().getView() != null);
        // DeleteSelectedTask is an inner class, so it is created through the live fragment. It
        // receives every row that selectList(null, null, null) returns, the same query later used
        // to count what remains.
        RemindersFragment.DeleteSelectedTask task = ((RemindersFragment) screen.get().getCurrentFragment())
                .new DeleteSelectedTask(schedulers.selectList(null, null, null));
        // The activity is paused, stopped and destroyed before the task does any work.
        screen.pause().stop().destroy();
        // doInBackground runs synchronously on the test thread, so its effects can be checked
        // right after.
        task.doInBackground();

        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, schedulers.selectList(null, null, null).size());
    }

    /**
     * West of UTC, today picked in the date picker (which answers with midnight UTC) becomes the
     * reminder's day instead of being refused as past.
     */
    @Test
    public void todayPickedWestOfUtcBecomesTheReminderDay() {
        // The default zone is saved here and restored in finally, so later tests do not run in New
        // York time.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
            dash.openTabById(4);
            waitFor(() -> dash.getCurrentFragment() instanceof RemindersFragment && dash.getCurrentFragment().getView() != null);
            ((RemindersFragment) dash.getCurrentFragment()).getToolbar().getMenu().performIdentifierAction(888, 0);
            waitFor(() -> dash.getCurrentFragment() instanceof ReminderSetupFragment && dash.getCurrentFragment().getView() != null);
            ReminderSetupFragment setup = (ReminderSetupFragment) dash.getCurrentFragment();

            Calendar today = Calendar.getInstance();
            // Builds today's date at 00:00 UTC, the form the picker answers with. In New York
            // (UTC−5 or −4) that instant is 19:00 or 20:00 on the previous local day, so a plain
            // local conversion would land on yesterday.
            Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            picked.clear();
            picked.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            // Every DateItem among the setup's items receives the positive click with that
            // instant.
            for (MenuItem2 item : setup.getItems()) {
                if (item instanceof DateItem) {
                    ((DateItem) item).dateListener.onPositiveButtonClick(picked.getTimeInMillis());
                }
            }

            // The expected value is today in the local zone with its time of day cleared.
            DateFormats.clearTimeOfDay(today);
            assertEquals(Long.valueOf(today.getTimeInMillis()), setup.startDate);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Saves a one-hour reminder of station galsarel:1 starting in two hours, and waits for its two alarms. */
    private static ShadowAlarmManager saveReminderInTwoHours(Application app, SchedulersTable schedulers, SchedulerItem reminder) {
        reminder.uri = "galsarel:1";
        // 2 × 3600000 = 7200000 ms, two hours after now.
        reminder.start = System.currentTimeMillis() + 2 * 3600000L;
        reminder.stop = reminder.start + 3600000L;
        // Counted in minutes, as the check of the earlier alarm (start − 5 × 60000) shows.
        reminder.remind_before = 5L;
        schedulers.setContext(app);
        schedulers.saveScheduleSettings(reminder, SchedulersTable.NO_REPEAT, "0000000", 1, null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly two alarms are awaited: one at the start and one before it for the reminder.
        waitFor(() -> alarms.getScheduledAlarms().size() == 2);
        return alarms;
    }
}
