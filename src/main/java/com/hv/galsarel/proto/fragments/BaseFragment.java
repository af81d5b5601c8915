/*
 * Supplies shared fragment behaviour: instance retention, tracking whether transactions may be
 * committed, choosing transition animations, resolving a display name, and holding two activity
 * callbacks while attached. The commit flag turns false in onSaveInstanceState and true again in
 * onResume. Animation choice depends on skipAnimationOnce, on skipAnimationSecondPlay (set once
 * onActivityCreated has run) and on whether the class is listed in mainFragments. Subclasses
 * override the empty hooks such as onThemeChanged, onBackAction and resetToTop.
 */
package com.hv.galsarel.proto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.hv.galsarel.R;
import com.hv.galsarel.fragments.SearchRadioFragment;
import com.hv.galsarel.fragments.a.a_2;
import com.hv.galsarel.fragments.b.b;
import com.hv.galsarel.helpers.g;
import com.hv.galsarel.proto.DashBoardActivityWrapper;
import com.hv.galsarel.proto.FragmentLoadFinish;

import java.io.Serializable;

public class BaseFragment extends Fragment implements Serializable {

    private transient DashBoardActivityWrapper mDashBoardActivityWrapper;
    private transient FragmentLoadFinish mFragmentLoadFinish;
    private transient boolean skipAnimationSecondPlay = false;
    /**
     * Fully qualified class names compared by isMainFragment; the listed classes get zero-length
     * transitions.
     */
    private final transient String[] mainFragments = new String[]{
            a_2.class.getName(),
            b.class.getName(),
            com.hv.galsarel.fragments.a_2.class.getName(),
            SearchRadioFragment.class.getName(),
            com.hv.galsarel.fragments.c.a_2.class.getName()
    };

    private transient boolean mAllowCommit = true;
    private transient boolean skipAnimationOnce = false;
    /**
     * Unlike the other fields it is not transient, so it survives serialization of the fragment.
     */
    private String customScreenName = null;

    public BaseFragment setSkipAnimationOnce(boolean skipAnimationOnce) {
        this.skipAnimationOnce = skipAnimationOnce;
        return this;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public BaseFragment setCustomScreenName(String screenName) {
        customScreenName = screenName;
        return this;
    }

    public String getCustomScreenName() {
        return customScreenName;
    }

    /**
     * Prefers the custom name, then the descriptor's simpleFragmentName, then the full class name.
     */
    public String getScreenOrFragmentName() {
        return customScreenName != null ? customScreenName : getFragmentSimpleName();
    }

    public boolean isRetainedFragment() {
        return true;
    }

    /**
     * Exact string match against mainFragments. Callers pass getClass().getName(), so subclasses
     * of listed classes do not match.
     */
    public boolean isMainFragment(@NonNull String className) {
        boolean found = false;
        for (String fragment : mainFragments) {
            if (fragment.equals(className)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cleared before super so any check made from here on sees commits as disallowed; a plain
        // commit after state saving throws IllegalStateException.
        mAllowCommit = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAllowCommit = true;
    }

    public boolean allowFragmentCommit() {
        return mAllowCommit;
    }

    /**
     * An empty Animation with duration 0 means no visible transition. A pending skipAnimationOnce
     * is consumed first. Next, an enter after this instance's onActivityCreated has run is
     * skipped. Otherwise, fragments not listed as main get anim_enter or anim_exit, and main
     * fragments never animate.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (skipAnimationOnce) {
            skipAnimationOnce = false;
            animation = new Animation() {
            };
            animation.setDuration(0);
        } else {
            boolean isMainFragment = isMainFragment(getClass().getName());
            if (skipAnimationSecondPlay && enter) {
                animation = new Animation() {
                };
                animation.setDuration(0);
            } else if (!isMainFragment) {
                animation = enter ? AnimationUtils.loadAnimation(getActivity(), R.anim.anim_enter) : AnimationUtils.loadAnimation(getActivity(), R.anim.anim_exit);
            } else {
                animation = new Animation() {
                };
                animation.setDuration(0);
            }
        }

        return animation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention follows isRetainedFragment, which is true by default.
        setRetainInstance(isRetainedFragment());
    }

    public String getFragmentSimpleName() {
        // Reads the runtime-retained annotation. An annotated class that keeps the default name
        // returns that default, not the class name.
        BaseFragmentDescriptor bfd = getClass().getAnnotation(BaseFragmentDescriptor.class);

        return bfd != null ? bfd.simpleFragmentName() : getClass().getName();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Both are cleared in onDetach, so getDashWrapper returns null and loadFinish does nothing
        // while detached.
        mDashBoardActivityWrapper = g.a(activity, DashBoardActivityWrapper.class);
        mFragmentLoadFinish = g.a(activity, FragmentLoadFinish.class);
    }

    @Override
    public void onDetach() {
        mDashBoardActivityWrapper = null;
        mFragmentLoadFinish = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on, onCreateAnimation skips entering transitions for this instance.
        skipAnimationSecondPlay = true;
    }

    public DashBoardActivityWrapper getDashWrapper() {
        return mDashBoardActivityWrapper;
    }

    public boolean onBackAction() {
        return false;
    }

    public Toolbar getToolbar() {
        return null;
    }

    public void loadFinish() {
        if (mFragmentLoadFinish != null) {
            mFragmentLoadFinish.onFragmentLoadFinish();
        }
    }

    public void onThemeChanged() {
    }

    public void changeAdVisibility(boolean isVisible) {
    }

    public void resetToTop() {
    }
}
