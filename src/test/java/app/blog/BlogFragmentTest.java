/*
 * Robolectric tests of BlogFragment, added to a dashboard against the ServerRule server. Its rows
 * show the server's posts, and a tap starts BlogPostBrowser with the post's URL. A stopped server
 * shows the error row with its retry button, and refreshing after a second page shows the first
 * post again. Each test waits on the fragment's view, its RecyclerView and the adapter's item
 * count.
 */
package app.blog;

import static org.junit.Assert.assertEquals;
import static testsupport.Waits.waitFor;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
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

import app.paging.PagingItem;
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
        // Waits for the view and at least one laid-out row before reading the first child.
        waitFor(() -> blog.getView() != null && ((RecyclerView) blog.getView().findViewById(R.id.recycler)).getChildCount() > 0);

        View first = ((RecyclerView) blog.getView().findViewById(R.id.recycler)).getChildAt(0);
        assertEquals("Harbour Jazz: jazz, blues from United Kingdom", ((android.widget.TextView) first.findViewById(R.id.title)).getText().toString());
        first.performClick();
        // The tap is expected to start an activity, taken from the shadow activity's queue of
        // started intents.
        Intent post = Shadows.shadowOf(dash).getNextStartedActivity();
        assertEquals(BlogPostBrowser.class.getName(), post.getComponent().getClassName());
        assertEquals(api.server.root() + "blog/harbour-jazz.html", post.getStringExtra("url"));
    }

    /** When the server does not answer, the blog shows its error row with a retry button. */
    @Test
    public void blogShowsTheErrorRowWhenTheServerDoesNotAnswer() {
        // Stopped before the fragment is added, so its very first load fails.
        api.server.stop();
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        BlogFragment blog = new BlogFragment();
        dash.addFragment(null, blog);
        waitFor(() -> blog.getView() != null && blog.getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, blog.getView().findViewById(R.id.error).findViewById(R.id.placeholderButtonClick).getVisibility());
    }

    /** Loading the list again after a further page has loaded shows its first page again. */
    @Test
    public void reloadingTheBlogAfterASecondPageLoadedShowsTheFirstPostAgain() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        BlogFragment blog = new BlogFragment();
        dash.addFragment(null, blog);
        // Page 0 holds seven rows (four posts with ads between them); scrolling to its end loads page 1.
        waitFor(() -> blog.getView() != null && blog.getAdapter().getItemCount() == 7);
        RecyclerView list = blog.getView().findViewById(R.id.recycler);
        // Position 6 is the last of the seven rows, and showing it makes the list ask for page 1.
        list.scrollToPosition(6);
        waitFor(() -> blog.getAdapter().getItemCount() > 7);
        // With the fragment as owner, the provider hands back the model stored for it, so this
        // paging data is the list the fragment shows.
        BlogViewModel model = new ViewModelProvider(blog).get(BlogViewModel.class);
        PagedList<PagingItem> first = model.getPagingData().getValue();

        blog.getAdapter().refresh();
        // Compared by identity: the refresh is done once a new PagedList replaces the one captured
        // before.
        waitFor(() -> model.getPagingData().getValue() != first);

        list.scrollToPosition(0);
        // Waits until the first attached child sits at adapter position 0, so its title is the
        // first row's.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) == 0);
        assertEquals("Harbour Jazz: jazz, blues from United Kingdom",
                ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
