/*
 * Covers the launcher screen's hand-over to the dashboard against a stub API server. The launch
 * data and action carry over, a failed config load shows an error whose retry recovers, the intro
 * slider holds the hand-over back until it closes, and a second intent during the load still
 * starts the dashboard only once. Each test peeks at the start activity's started intents while
 * waiting, then takes them to assert.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.hv.galsarel.R;
import com.hv.galsarel.stubserver.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.start.StartViewModel;
import testsupport.AppStart;
import testsupport.Waits;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void launcherGoesOnToDashboardWithDataAndAction() {
        // The launch intent gets a station link as its data so the test can see it passed on.
        Intent launch = AppStart.launcher().setData(Uri.parse("galsarel://station/1"));
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launch).setup();

        // The config load runs on a worker thread: wait for the hand-over in real time.
        Waits.waitFor(() -> Shadows.shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        // The dashboard gets the main action and the same data URI, so the link goes with the
        // hand-over.
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertEquals(Uri.parse("galsarel://station/1"), next.getData());
    }

    /** With the server down the start shows its error; once the server is back, Retry loads again and goes on. */
    @Test
    public void retryAfterAFailedLoadGoesOnToDashboard() throws Exception {
        // The port is kept so the restarted server listens where the app already points.
        int port = api.server.port();
        // Stopping the server before the start is built makes its load fail, so the error view
        // comes up.
        api.server.stop();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, AppStart.launcher()).setup().get();
        View error = start.findViewById(R.id.error);
        Waits.waitFor(error::isShown);

        // The new server is stored back in api.server, replacing the stopped one.
        api.server = ApiServer.start(port);
        // Retry is clicked only after the server is back, so the reload can succeed.
        start.findViewById(R.id.error_button).performClick();

        Waits.waitFor(() -> Shadows.shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(DashBoardActivity.class.getName(), Shadows.shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a later start the intro slider covers the start; the dashboard comes only once it is closed. */
    @Test
    public void laterStartShowsIntroSliderThenDashboard() {
        // The first start: the dashboard opens and its terms are accepted.
        DashBoardActivity dash = AppStart.dashboard();
        // The terms dialog appears asynchronously, so the test waits for its fragment, tagged
        // accept_terms, before pressing accept.
        Waits.waitFor(() -> dash.getSupportFragmentManager().findFragmentByTag("accept_terms") != null);
        DialogFragment terms = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("accept_terms");
        ((AlertDialog) terms.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the accept handling queued on the main looper before the second start is
        // built.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // On this second launch, the first intent the start sends is the intro slider rather than
        // the dashboard.
        ActivityController<StartActivity> second = Robolectric.buildActivity(StartActivity.class, AppStart.launcher()).setup();
        Intent intro = Shadows.shadowOf(second.get()).getNextStartedActivity();
        assertEquals(StartSliderActivity.class.getName(), intro.getComponent().getClassName());
        // The start's load ends while the slider comes up; then the slider covers the start, which the system stops.
        StartViewModel load = new ViewModelProvider(second.get()).get(StartViewModel.class);
        // The test waits until the load result is set; only then is the start paused and stopped.
        Waits.waitFor(() -> load.getResult().getValue() != null);
        // This puts the start in the state it has while the slider covers it, and the finished
        // load must not start the dashboard from here.
        second.pause().stop();
        StartSliderActivity slider = Robolectric.buildActivity(StartSliderActivity.class, intro).setup().get();
        // After a second of looper time no intent may be queued, because the slider is still up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Shadows.shadowOf(second.get()).peekNextStartedActivity());

        slider.findViewById(R.id.button_action_cancel).performClick();
        assertTrue(slider.isFinishing());
        // Restart and resume bring the start back to the front once the slider finishes, and only
        // then does it go on to the dashboard.
        second.restart().resume();
        Waits.waitFor(() -> Shadows.shadowOf(second.get()).peekNextStartedActivity() != null);
        assertEquals(DashBoardActivity.class.getName(), Shadows.shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A second intent delivered while the start loads still opens the dashboard once. */
    @Test
    public void aSecondIntentDuringTheLoadOpensTheDashboardOnce() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, AppStart.launcher()).setup();
        // newIntent delivers a second launch intent while the first load is still running.
        controller.newIntent(AppStart.launcher());

        Waits.waitFor(() -> Shadows.shadowOf(controller.get()).peekNextStartedActivity() != null);
        // After the first hand-over, a further second of looper time gives any second dashboard
        // start a chance to be queued.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DashBoardActivity.class.getName(), Shadows.shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Nothing else is queued after the one dashboard intent is taken, so the dashboard was
        // started exactly once.
        assertNull(Shadows.shadowOf(controller.get()).peekNextStartedActivity());
    }
}
