/*
 * Feeds a ViewPager from a mutable fragment list that callers grow, trim or replace;
 * FragmentStatePagerAdapter reads it through getItem and getCount. Changes call
 * notifyDataSetChanged, except addFragment with animate false, which leaves the pager unaware
 * until the next notify. getItemPosition keeps listed fragments in place and returns POSITION_NONE
 * for removed ones, so the pager discards their pages on refresh.
 */
package com.hv.galsarel.proto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DashBoardPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fm;

    public DashBoardPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    /**
     * Returns the live list, so edits made through it do not notify the pager.
     */
    public List<Fragment> getFragmentList() {
        return fragments;
    }

    public void initFragments(ArrayList<Fragment> fl) {
        for (Fragment f : fl) {
            fragments.add(f);
        }
    }

    /**
     * Removes by object, so if the fragment appears twice only its first occurrence goes; the
     * pager is not notified.
     */
    private void remove(int fragmentToDelete) {
        Fragment f = fragments.get(fragmentToDelete);
        fragments.remove(f);
    }

    public void addFragment(Fragment f, boolean animate) {
        fragments.add(f);
        if (animate) notifyDataSetChanged();
    }

    public void resetToFragment(Fragment f) {
        fragments.clear();
        fragments.add(f);
        notifyDataSetChanged();
    }

    /**
     * Only the first fragment is kept: [A,B,C] with (D,E) becomes [A,D,E]. An empty list simply
     * receives the given fragments.
     */
    public void resetAndAdd(Fragment... f) {

        // Leave allways first fragment to be shown
        Iterator<Fragment> fi = fragments.iterator();
        // Check if has Fragment, the first is allways left
        if (fi.hasNext()) {
            fi.next();

            while (fi.hasNext()) {
                fi.next();
                fi.remove();
            }
        }
        Collections.addAll(fragments, f);

        notifyDataSetChanged();
    }

    /**
     * Removes every fragment after the given index: [A,B,C,D] with 1 becomes [A,B], and -1 empties
     * the list.
     */
    public void deleteNextFragments(int currentFragmentPos) {

        Iterator<Fragment> fi = fragments.iterator();
        int i = 0;
        while (fi.hasNext()) {
            fi.next();
            if (i > currentFragmentPos) {
                fi.remove();
            }
            i++;
        }

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);

        // Any fragment still in the list keeps its page whatever its index; one that is missing
        // yields POSITION_NONE.
        switch (index) {
            case -1:
                return POSITION_NONE;
            case 0:
                return POSITION_UNCHANGED;
            default:
                if (index < fragments.size()) {
                    return POSITION_UNCHANGED;
                } else {
                    return POSITION_NONE;
                }
        }
    }
}
