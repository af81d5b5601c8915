package com.hv.galsarel.activities.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.storage.Station;
import app.storage.StationRepository;
import testsupport.Waits;

/**
 * What the TV screen tests share: the start from the TV launcher, the cards a remote user chooses,
 * and the screens started.
 */
final class TvTestSupport {

    private TvTestSupport() {
    }

    /** The intent with which a TV launcher starts the app: resolved through the manifest's LEANBACK_LAUNCHER entry. */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(context.getPackageName());
        String activity = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return intent.setClassName(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Starts the app from the TV launcher and the dashboard that its start opens. */
    static DashBoardActivityTV startDashboard() {
        StartActivityTV start = Robolectric.buildActivity(StartActivityTV.class, launcherIntent()).setup().get();
        return Robolectric.buildActivity(DashBoardActivityTV.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** Waits until the screen shows the card with this title and returns it. */
    static ImageCardView card(Activity activity, String title) {
        List<ImageCardView> found = new ArrayList<>();
        Waits.waitFor(() -> find(activity.getWindow().getDecorView(), title, found));
        return found.get(0);
    }

    private static boolean find(View view, String title, List<ImageCardView> found) {
        if (view instanceof ImageCardView && title.equals(String.valueOf(((ImageCardView) view).getTitleText()))) {
            found.add((ImageCardView) view);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), title, found)) return true;
            }
        }
        return false;
    }

    static void addFavourite(String uri, String name) {
        StationRepository repository = new StationRepository();
        repository.setContext(RuntimeEnvironment.getApplication());
        Station station = new Station();
        station.uri = uri;
        station.name = name;
        List<Boolean> added = new ArrayList<>();
        repository.changeFavStatus(station, "test", added::add, null);
        Waits.waitFor(() -> added.size() == 1);
    }

    /** The activity the screen started last, as its intent's class name (null when none). */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
