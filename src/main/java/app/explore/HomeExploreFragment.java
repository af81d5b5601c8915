/*
 * Main explore tab: tab type 1, explore title, cast always offered, and a search menu because the
 * base class adds one for this type. Its static factories build the top-level screen and browse
 * child screens.
 */
package app.explore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.fragments.FragmentName;

import com.hv.galsarel.translations.R;

@FragmentName(simpleFragmentName = "Home")
public class HomeExploreFragment extends ExploreBaseFragment {

    public static HomeExploreFragment newInstance() {
        // An empty bundle keeps getArguments() non-null but without load_url, so this is a
        // top-level screen.
        HomeExploreFragment fragment = new HomeExploreFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Both values go into the arguments. A non-null value makes the fragment a child screen and is
     * passed to the view model factory; a non-null title overrides the title resource.
     */
    public static BrowseExploreFragment newBrowseInstance(String value, String title) {
        BrowseExploreFragment browseExploreFragment = new BrowseExploreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("load_url", value);
        bundle.putString("load_title", title);
        browseExploreFragment.setArguments(bundle);
        return browseExploreFragment;
    }

    @Override
    public String getScreenName() {
        return "explore";
    }

    @Override
    public String getFavSource() {
        return "explore_radio";
    }

    @Override
    public boolean supportsCast() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.main_explore_title;
    }

    @Nullable
    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onDestroyHook() {
        super.onDestroyHook();
        // Posted to the main looper rather than run inline, so the scroll reset happens after the
        // current destroy callback returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    public int getTabType() {
        return 1;
    }

    @Override
    @NonNull
    public String getEventSource() {
        return "explore_radio_item";
    }

    @Override
    public String getSourceTag() {
        return "stories_explore";
    }
}
