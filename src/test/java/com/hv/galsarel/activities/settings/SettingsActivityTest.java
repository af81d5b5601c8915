/*
 * Builds the settings screen, finds rows in its list by title with findRow, and checks what a row
 * does. For the two switches it checks the Prefs values they change. For the buffer preferences it
 * checks the size shown or saved when the stored value is not one of the listed choices. For the
 * about row it checks the activity that gets started. Prefs written through the application before
 * the activity is built act as a value stored by an earlier run.
 */
package com.hv.galsarel.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.showsText;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The settings main list (SettingsActivity hosting UserSettingsFragment2): a switch row changes
 * its preference, an action row opens its sub-page, a buffer row takes a stored size that is not
 * listed as the listed size below it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void keepScreenOnSwitchIsKeptInPrefs() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Keep-screen-on starts off, so one click on its switch must turn it on.
        assertFalse(Prefs.getInstance(activity).isPlayerKeepScreenOn());

        View row = findRow(activity.findViewById(com.hv.galsarel.base.R.id.recycler),
                activity.getString(R.string.settings_keep_screen_on));
        row.findViewById(com.hv.galsarel.base.R.id.switchButton).performClick();

        assertTrue(Prefs.getInstance(activity).isPlayerKeepScreenOn());
    }

    @Test
    public void turnOffBackupSoundSwitchTurnsTheBackupSoundOff() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Backup sound starts enabled, and its row is a turn-off switch: it starts unchecked, and
        // checking it clears the preference.
        assertTrue(Prefs.getInstance(activity).isPlayerEnableSoundBackup());

        View row = findRow(activity.findViewById(com.hv.galsarel.base.R.id.recycler),
                activity.getString(R.string.settings_disable_alarm_sound_backup));
        CompoundButton turnOff = row.findViewById(com.hv.galsarel.base.R.id.switchButton);
        assertFalse(turnOff.isChecked());
        turnOff.performClick();

        assertFalse(Prefs.getInstance(activity).isPlayerEnableSoundBackup());
    }

    @Test
    public void unlistedWifiBufferSizeShowsTheSizeBelowIt() {
        // A stored wifi buffer size of 30 is not a listed choice, and the row must show the listed
        // size below it, "15 seconds".
        Prefs.getInstance(RuntimeEnvironment.getApplication()).setPlayerBufferSize(30);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        View row = findRow(activity.findViewById(com.hv.galsarel.base.R.id.recycler),
                activity.getString(R.string.settings_buffer_size));

        assertTrue(showsText(row, "15 seconds"));
    }

    @Test
    public void unlistedMobileBufferSizeIsKeptAsTheSizeBelowIt() {
        // A stored mobile buffer size of 4 is not listed. Confirming the dialog without choosing
        // must save the size below it, 3.
        Prefs.getInstance(RuntimeEnvironment.getApplication()).setPlayerBufferSizeMobile(4);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        findRow(activity.findViewById(com.hv.galsarel.base.R.id.recycler),
                activity.getString(R.string.settings_buffer_size_mobile)).performClick();
        // The click shows a dialog fragment tagged buffer_mobile, and idling runs the transaction
        // so the lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("buffer_mobile");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the save run before Prefs is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, Prefs.getInstance(activity).getPlayerBufferSizeMobile());
    }

    @Test
    public void aboutRowOpensTheAboutPage() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        findRow(activity.findViewById(com.hv.galsarel.base.R.id.recycler),
                activity.getString(R.string.settings_about)).performClick();

        // The about row must start SettingsAboutActivity, whose intent is the next one on the
        // activity's shadow.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsAboutActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * The row (its itemClickBox) whose title shows the text, scrolling the list until it is there.
     */
    static View findRow(RecyclerView list, String title) {
        assertNotNull(list);
        // Measuring and laying out at an exact 1080 by 20000 pixels makes the list place rows down
        // to that height, so rows far down become children without any scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Only laid-out children are searched, so a row placed below 20000 pixels would not be
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children that have no itemClickBox view are skipped.
            View box = list.getChildAt(i).findViewById(com.hv.galsarel.base.R.id.itemClickBox);
            if (box != null && showsText(box, title)) {
                return box;
            }
        }
        // Throwing AssertionError makes a missing title fail the test with a message that names
        // the title.
        throw new AssertionError("no row titled " + title);
    }
}
