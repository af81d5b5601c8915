/*
 * Checks that the queue screen's toolbar navigation icon finishes the activity.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest {

    @Test
    public void backIconOfTheQueueClosesTheScreen() {
        ActivityController<QueueActivity> controller = Robolectric.buildActivity(QueueActivity.class).setup();
        QueueActivity activity = controller.get();

        Toolbar toolbar = activity.findViewById(com.hv.galsarel.base.R.id.toolbar);
        // The back icon is taken to be the last toolbar child that has a content description. If
        // no child has one, back stays null and the click throws.
        View back = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getContentDescription() != null) {
                back = toolbar.getChildAt(i);
            }
        }
        back.performClick();

        assertTrue(activity.isFinishing());
    }
}
