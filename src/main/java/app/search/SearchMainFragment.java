/*
 * Provides a search landing tab built on ExploreBaseFragment, with no header items, no title and
 * no cast support. Tapping its search field only asks the dashboard activity to open the search
 * overlay with a null query. Its own event and source tags separate its items from those in the
 * search list.
 */
package app.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;

import java.util.ArrayList;

import app.explore.ExploreBaseFragment;
import app.feed.items.ListItem;
import app.fragments.FragmentName;

@FragmentName(simpleFragmentName = "Search")
public class SearchMainFragment extends ExploreBaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_main;
    }

    @Override
    public String getScreenName() {
        return "search";
    }

    @Override
    public String getFavSource() {
        return "search";
    }

    @Override
    public boolean supportsCast() {
        return false;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onDestroyHook() {
        super.onDestroyHook();
        // Posted to the main looper, so the scroll reset runs after the current work. The null
        // check covers a list that is already gone.
        new Handler(Looper.getMainLooper()).post(() -> {
            if(recyclerView != null) recyclerView.scrollToPosition(0);
        });
    }

    @Override
    public int getTabType() {
        return 2;
    }

    @Override
    public ArrayList<ListItem> getHeaderItems() {
        return new ArrayList<>();
    }

    @Override
    public void bindView(View v, Bundle savedInstanceState) {
        super.bindView(v, savedInstanceState);

        v.findViewById(R.id.searchField).setOnClickListener(view -> {
            if (getActivity() instanceof DashBoardActivity) {
                ((DashBoardActivity) getActivity()).openSearch(null);
            }
        });
    }

    @NonNull
    @Override
    public String getEventSource() {
        return "explore_search_item";
    }

    @Override
    public String getSourceTag() {
        return "stories_search";
    }
}
