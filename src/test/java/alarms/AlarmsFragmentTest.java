/*
 * Checks, under Robolectric, that the alarms tab lists a stored alarm and that the row's switch
 * drives the system alarm. The alarm is inserted into AlarmsTable and scheduled before the
 * dashboard opens. The test then clicks the row's alarm_enabled switch twice, reading the shadow
 * AlarmManager and the stored enabled value after each click.
 */
package alarms;

import static org.junit.Assert.assertEquals;
import static testsupport.Waits.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.activities.DashBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


import app.storage.AlarmItem;
import app.storage.AlarmsTable;

@RunWith(RobolectricTestRunner.class)
public class AlarmsFragmentTest {

    /** The alarms list shows a stored alarm; its switch cancels it and schedules it again. */
    @Test
    public void switchOnTheListCancelsAndSchedulesTheAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmItem alarm = new AlarmItem();
        alarm.uri = "galsarel:1";
        alarm.station_name_local = "Test FM";
        alarm.time = AlarmSetupFragment.getEpochCalendar().getTimeInMillis();
        alarm.repeat = AlarmsTable.ALL_DAYS;
        AlarmsTable table = new AlarmsTable();
        table.setContext(context);
        // insert returns the new row id; keeping it in _id lets selectOne read this same alarm
        // back later.
        alarm._id = table.insert(alarm);
        // Scheduled before the activity starts, so the first assertion already finds a pending
        // alarm.
        app.cover.AlarmScheduler.scheduleAlarm(context, alarm);

        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        dash.openTabById(1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.peekNextScheduledAlarm() != null);
        waitFor(() -> dash.getCurrentFragment() instanceof AlarmsFragment && dash.getCurrentFragment().getView() != null);
        RecyclerView list = dash.getCurrentFragment().getView().findViewById(com.hv.galsarel.base.R.id.recycler);
        // Requiring exactly one adapter item and one attached child makes getChildAt(0) the stored
        // alarm's row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

        View row = list.getChildAt(0);
        row.findViewById(com.hv.galsarel.base.R.id.alarm_enabled).performClick();
        waitFor(() -> alarms.peekNextScheduledAlarm() == null);
        assertEquals(Integer.valueOf(0), table.selectOne(alarm._id).enabled);

        // The row is looked up again rather than reused, as the list may have rebound its child
        // after the first change.
        row = list.getChildAt(0);
        row.findViewById(com.hv.galsarel.base.R.id.alarm_enabled).performClick();
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // Switching back on must reschedule at the start_timestamp now stored for the alarm.
        assertEquals(table.selectOne(alarm._id).start_timestamp.longValue(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
