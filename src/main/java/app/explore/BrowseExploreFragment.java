/*
 * Browse variant of the home explore screen that reports "explore" as its favourite source and
 * never offers casting.
 */
package app.explore;

import app.fragments.FragmentName;

@FragmentName(simpleFragmentName = "Browse")
public class BrowseExploreFragment extends HomeExploreFragment {

    @Override
    public String getFavSource() {
        return "explore";
    }

    @Override
    public boolean supportsCast() {
        return false;
    }
}
