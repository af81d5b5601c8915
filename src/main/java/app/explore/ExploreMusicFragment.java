/*
 * A MusicExploreFragment set up for the explore screen: it returns fixed strings for screen name,
 * favorite source, event source and source tag. It turns off cast support, uses the music title,
 * reports tab type 2 and marks itself as a child screen.
 */
package app.explore;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hv.galsarel.translations.R;

import app.fragments.FragmentName;

@FragmentName(simpleFragmentName = "Music")
public class ExploreMusicFragment extends MusicExploreFragment {

    /**
     * Sets an empty arguments bundle; this class reads no arguments itself.
     */
    static public ExploreMusicFragment newInstance() {
        ExploreMusicFragment fragment = new ExploreMusicFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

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
        return false;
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
    public boolean isChildScreen() {
        return true;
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
