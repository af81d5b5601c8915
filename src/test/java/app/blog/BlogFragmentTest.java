package app.blog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BlogFragmentTest {

    /**
     * The blog's pages lie under the API root, and with no server set nothing answers them: the
     * blog tab shows its error row with a retry button.
     */
    @Test
    public void blogTabWithoutPostsShowsErrorRow() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        BlogFragment blog = new BlogFragment();
        dash.addFragment(null, blog);

        View error = null;
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            error = blog.getView().findViewById(R.id.error);
            if (error.getVisibility() == View.VISIBLE) break;
        }

        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, error.findViewById(R.id.placeholderButtonClick).getVisibility());
    }
}
