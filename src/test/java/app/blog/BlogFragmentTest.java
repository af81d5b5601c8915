package app.blog;

import static org.junit.Assert.assertEquals;
import static testsupport.Waits.waitFor;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.activities.BlogPostBrowser;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import api.RadioApi;

@RunWith(RobolectricTestRunner.class)
public class BlogFragmentTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RadioApi.API_ROOT_PROPERTY, server.root());
    }

    @After
    public void stopServer() {
        System.clearProperty(RadioApi.API_ROOT_PROPERTY);
        server.stop();
    }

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
        assertEquals(server.root() + "blog/harbour-jazz.html", post.getStringExtra("url"));
    }

    /** When the server does not answer, the blog shows its error row with a retry button. */
    @Test
    public void blogShowsTheErrorRowWhenTheServerDoesNotAnswer() {
        server.stop();
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        BlogFragment blog = new BlogFragment();
        dash.addFragment(null, blog);
        waitFor(() -> blog.getView() != null && blog.getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, blog.getView().findViewById(R.id.error).findViewById(R.id.placeholderButtonClick).getVisibility());
    }
}
