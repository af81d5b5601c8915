/*
 * Starts a station in the player service and builds the dashboard. It waits until the mini
 * player's subtitle shows the playing track's title as TrackTitle::getTitle extracts it. A click
 * on the titles box must then start PlayerActivity; the test walks the activity's started intents,
 * skipping others, until it finds that one.
 */
package app.player4;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.PlayerActivity;
import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import app.player3.TrackTitle;
import testsupport.Playing;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerPresenterTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theMiniPlayerShowsThePlayingSongAndATapOpensNowPlaying() throws Exception {
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();

        // The mini player shows the song's title.
        Playing.untilSongShown(controller, activity.findViewById(com.hv.galsarel.base.R.id.playerHandlerSubTitle), TrackTitle::getTitle);

        activity.findViewById(com.hv.galsarel.base.R.id.playerTitlesBox).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Other activities may be started first, so their intents are skipped. If none is
        // PlayerActivity, next ends null and the assertion below throws.
        while (next != null && !PlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
    }
}
