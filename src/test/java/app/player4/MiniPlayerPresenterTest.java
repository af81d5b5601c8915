package app.player4;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerPresenterTest {

    @Test
    public void tappingTheMiniPlayerOpensNowPlaying() {
        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();

        activity.findViewById(com.hv.galsarel.base.R.id.playerTitlesBox).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        while (next != null && !PlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
    }
}
