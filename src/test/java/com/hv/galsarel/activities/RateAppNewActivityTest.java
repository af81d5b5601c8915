/*
 * Follows the rating flow one click at a time. Love on the rating screen starts the store-review
 * screen, not-love starts the problem screen, and the problem screen's rate button starts the
 * contact form. Each step builds a fresh activity and checks only the class of the next started
 * intent.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.forms.ContactRateFormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateAppNewActivityTest {

    /** "Love it" leads to the store review; "not love" leads through the problem screen to the contact form. */
    @Test
    public void loveLeadsToTheStoreAndNotLoveToTheContactForm() {
        Activity rate = Robolectric.buildActivity(RateAppNewActivity.class).setup().get();
        rate.findViewById(R.id.love_img).performClick();
        assertEquals(RateAppPlayStoreActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());

        // A new instance is built for the second branch, so the first click's started intent and
        // finishing state do not carry over.
        Activity again = Robolectric.buildActivity(RateAppNewActivity.class).setup().get();
        again.findViewById(R.id.not_love_img).performClick();
        assertEquals(RateAppProblemActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        Activity problem = Robolectric.buildActivity(RateAppProblemActivity.class).setup().get();
        problem.findViewById(R.id.rateButton).performClick();
        assertEquals(ContactRateFormActivity.class.getName(), shadowOf(problem).getNextStartedActivity().getComponent().getClassName());
    }
}
