package app.blog;

import static org.junit.Assert.assertEquals;
import static testsupport.Waits.waitFor;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.activities.BlogPostBrowser;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class BlogFragmentTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void blogListsThePostsAndATapOpensThePost() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        BlogFragment blog = new BlogFragment();
        dash.addFragment(null, blog);
        waitFor(() -> blog.getView() != null && ((RecyclerView) blog.getView().findViewById(R.id.recycler)).getChildCount() > 0);

        View first = ((RecyclerView) blog.getView().findViewById(R.id.recycler)).getChildAt(0);
        assertEquals("Harbour Jazz: jazz, blues from United Kingdom", ((android.widget.TextView) first.findViewById(R.id.title)).getText().toString());
        first.performClick();
        Intent post = Shadows.shadowOf(dash).getNextStartedActivity();
        assertEquals(BlogPostBrowser.class.getName(), post.getComponent().getClassName());
        assertEquals(api.server.root() + "blog/harbour-jazz.html", post.getStringExtra("url"));
    }

    /** When the server does not answer, the blog shows its error row with a retry button. */
    @Test
    public void blogShowsTheErrorRowWhenTheServerDoesNotAnswer() {
        api.server.stop();
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        BlogFragment blog = new BlogFragment();
        dash.addFragment(null, blog);
        waitFor(() -> blog.getView() != null && blog.getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, blog.getView().findViewById(R.id.error).findViewById(R.id.placeholderButtonClick).getVisibility());
    }
}
