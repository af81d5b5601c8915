package testsupport;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its icon does (the launcher activity, which loads the config) and goes on to the dashboard. */
public final class AppStart {

    private AppStart() {
    }

    /** The intent with which a launcher starts the app. */
    public static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static DashBoardActivity dashboard() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        // The config loads on a worker thread: wait for the hand-over in real time.
        Waits.waitFor(() -> Shadows.shadowOf(start.get()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(start.get()).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
    }
}
