/*
 * Explore screen for tab type 2, with the music title, cast offered, and its own favourite, event
 * and source tags. Unlike the home screen, it never gets the search menu.
 */
package app.explore;

import androidx.annotation.NonNull;

import app.fragments.FragmentName;

import com.hv.galsarel.translations.R;

@Deprecated
@FragmentName(simpleFragmentName = "Music")
public class MusicExploreFragment extends ExploreBaseFragment {

    @Override
    public String getScreenName() {
        return "explore";
    }

    @Override
    public String getFavSource() {
        return "explore_music";
    }

    @Override
    public boolean supportsCast() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.music_title;
    }

    @Override
    public int getTabType() {
        return 2;
    }

    @Override
    @NonNull
    public String getEventSource() {
        return "explore_search_item";
    }

    @Override
    public String getSourceTag() {
        return "stories_search";
    }
}
