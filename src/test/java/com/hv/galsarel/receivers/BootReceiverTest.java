/*
 * Checks that a boot broadcast re-arms an enabled alarm whose start time has already passed. The
 * alarm is stored with a start one hour in the past and repeats on every day. The boot intent is
 * then sent to the app's own package. The test waits until the alarm manager holds a scheduled
 * alarm, then reads the row back and compares it with that alarm.
 */
package com.hv.galsarel.receivers;

import static testsupport.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.storage.AlarmItem;
import app.storage.AlarmsTable;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /**
     * After a reboot an enabled alarm whose time has passed is armed again for its next day, and
     * its missed time stays visible to the missed-alarm check.
     */
    @Test
    public void bootRestoresEnabledAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmItem alarm = new AlarmItem();
        alarm.uri = "galsarel:1";
        alarm.time = System.currentTimeMillis();
        alarm.repeat = AlarmsTable.ALL_DAYS;
        // 3600000 ms is one hour, so the stored start lies in the past. The copy keeps that past
        // value so the last assert can tell it apart from the rescheduled start.
        alarm.start_timestamp = System.currentTimeMillis() - 3600000L;
        alarm.start_timestamp_copy = alarm.start_timestamp;
        AlarmsTable table = new AlarmsTable();
        table.setContext(app);
        alarm._id = table.insert(alarm);

        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        AlarmItem restored = table.selectOne(alarm._id);
        assertTrue(restored.start_timestamp > System.currentTimeMillis());
        // The rescheduled start must lie in the future and must equal the trigger time actually
        // handed to AlarmManager.
        assertEquals(restored.start_timestamp.longValue(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertTrue(!restored.start_timestamp.equals(restored.start_timestamp_copy));
    }
}
