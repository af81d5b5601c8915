/*
 * Keeps one fragment back stack per frame container, one container per tab position, in step with
 * the FragmentManager back stack, and also remembers each position's root ("main") fragment.
 * Pushes go through StackStore, which hands out a tag that serves as both the fragment tag and the
 * back-stack name, so later pops can find and pop that same transaction inclusively. The listener
 * hears of each push and pop. save and restore carry the stack layout and the main positions
 * through a Bundle. restore looks fragments up by tag, so it needs a FragmentManager that already
 * holds the restored fragments.
 */
package app.stack;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.blog.BlogFragment;
import app.explore.BrowseExploreFragment;
import app.explore.HomeExploreFragment;
import app.fragments.BaseFragment;
import app.fragments2.PremiumFragment;
import app.picker.FavoritesPickerFragment;
import app.picker.FavouritesFragment;
import app.search.SearchMainFragment;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.fragments.stack.StackEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

import logging2.Logger;
import util.log.LogHelper;

public class FragmentStackManager {

    private final LogHelper.TagBuilder log = LogHelper.create("FragmentStackManager");

    private final StackStore store;
    private final FragmentManager fragmentManager;
    private final StackListener listener;
    /**
     * Maps tab position (0 explore to 4 premium, as listed in the constructor) to its root
     * fragment; save writes its keys in insertion order.
     */
    private final LinkedHashMap<Integer, Fragment> mainFragments;


    public FragmentStackManager(FragmentManager fragmentManager, StackListener listener) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        this.mainFragments = new LinkedHashMap<>();
        this.store = new StackStore();

        // positions: 0 explore, 1 search, 2 blog, 3 favourites, 4 premium
        List<Fragment> fragments = fragmentManager.getFragments();
        // Fragments that already exist, such as after recreation, are put back into their main
        // slots by type; the negated checks stop a FavoritesPickerFragment or a
        // BrowseExploreFragment from taking slot 3 or 0.
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof FavouritesFragment && !(fragment instanceof FavoritesPickerFragment)) {
                    putMain(3, fragment);
                } else if (fragment instanceof HomeExploreFragment && !(fragment instanceof BrowseExploreFragment)) {
                    putMain(0, fragment);
                } else if (fragment instanceof PremiumFragment) {
                    putMain(4, fragment);
                } else if (fragment instanceof SearchMainFragment) {
                    putMain(1, fragment);
                } else if (fragment instanceof BlogFragment) {
                    putMain(2, fragment);
                }
            }
        }
    }

    /**
     * Matches the exact class only, not subclasses, and handles every matching entry in the
     * frame's stack. An IllegalStateException from popping, as thrown after state is saved, is
     * swallowed and the entry still leaves the store.
     */
    private void removeMatching(@FrameIds int frameId, Class<?> fragmentClass, boolean withoutAnimation) {
        ArrayList<StackEntry> stack = store.getStack(frameId);

        if (!stack.isEmpty()) {
            for (ListIterator<StackEntry> iterator = stack.listIterator(); iterator.hasNext(); ) {
                StackEntry entry = iterator.next();

                if (entry.fragment instanceof BaseFragment) {
                    if (entry.fragment.getClass().equals(fragmentClass)) {
                        // Remove current element
                        if (withoutAnimation) {
                            ((BaseFragment) entry.fragment).requestSkipAnimation();
                        }

                        try {
                            fragmentManager.popBackStack(entry.tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (IllegalStateException ignore) {
                        }

                        // Removing through the iterator keeps the walk valid while the store's own
                        // list shrinks.
                        iterator.remove();

                        if (listener != null) {
                            listener.onPopped();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for a position that was never set.
     */
    @Nullable
    public synchronized Fragment getMainFragment(int position) {
        try {
            return mainFragments.get(position);
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * Converts a tab position to its container id; any position outside 1–4 falls back to the
     * explore frame, so 7 gives FRAME_F5.
     */
    @FrameIds
    public int getFrameId(int position) {
        switch (position) {
            case 3:
                return FrameIds.FRAME_F6;
            case 2:
                return FrameIds.FRAME_BLOG;
            case 1:
                return FrameIds.FRAME_F0;
            case 4:
                return FrameIds.FRAME_F4;
            case 0:
            default:
                return FrameIds.FRAME_F5;
        }
    }

    /**
     * Returns the entry just below the top, or null when the frame holds fewer than two.
     */
    @Nullable
    public synchronized Fragment getPreviousFragment(Integer frameId) {
        StackEntry entry = store.peekPrevious(frameId);
        if (entry != null) {
            return entry.fragment;
        }
        return null;
    }

    @Nullable
    public synchronized Fragment getTopFragment(@FrameIds int frameId) {
        StackEntry entry = store.peek(frameId);
        if (entry != null) {
            return entry.fragment;
        }
        return null;
    }

    public boolean hasEntries(@FrameIds int frameId) {
        return store.size(frameId) > 0;
    }

    /**
     * Each fragment gets its own committed transaction, replacing the frame's content and named by
     * its store tag. The store entry is added before the commit, and a failure is logged while the
     * loop moves on to the next fragment.
     */
    public void pushAll(@FrameIds int frameId, Fragment... fragments) {
        for (Fragment fragment : fragments) {
            try {
                String tag = store.push(frameId, fragment);

                fragmentManager.beginTransaction()
                        .replace(frameId, fragment, tag)
                        .addToBackStack(tag)
                        .commit();
                if (listener != null) {
                    listener.onPushed();
                }
            } catch (Exception e) {
                Logger.logError(e, Severity.ERROR);
            }
        }
    }

    /**
     * Same as clearAllMatching with animations left on.
     */
    public synchronized void clearAll(Class<?> fragmentClass) {
        clearAllMatching(fragmentClass, false);
    }

    /**
     * Walks a copy of the frame keys, so touching stacks during the loop cannot disturb it.
     */
    public synchronized void clearAllMatching(Class<?> fragmentClass, boolean withoutAnimation) {
        List<Integer> keys = store.getKeys();
        for (Integer key : keys) {
            removeMatching(key, fragmentClass, withoutAnimation);
        }
    }

    /**
     * The store finds the entry by comparing toString output, and the tag it returns is popped
     * inclusively with animation turned off.
     */
    public void removeFragment(@FrameIds int frameId, @NonNull Fragment fragment) {
        String ref = store.removeFragment(frameId, fragment);
        if (ref != null) {
            try {
                Fragment fragmentToRemove = fragmentManager.findFragmentByTag(ref);
                if (fragmentToRemove instanceof BaseFragment) {
                    ((BaseFragment) fragmentToRemove).withoutAnimation();
                }
                fragmentManager.popBackStack(ref, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (listener != null) {
                    listener.onPopped();
                }
            } catch (Exception e) {
                Logger.logError(e, Severity.ERROR);
            }
        }
    }

    public boolean popBackStack(@FrameIds int frameId, boolean withoutAnimation) {
        return popBackStackMatching(frameId, withoutAnimation, null);
    }

    /**
     * Returns true only when the store gave up an entry and the pop did not throw. If the top
     * fragment's class is stopAtClass, nothing is popped and the result is false. onShowHook runs
     * on the fragment that is leaving.
     */
    public boolean popBackStackMatching(@FrameIds int frameId, boolean withoutAnimation, @Nullable Class<?> stopAtClass) {
        String ref = store.pop(frameId, stopAtClass);
        if (ref != null) {
            try {
                Fragment fragmentToRemove = fragmentManager.findFragmentByTag(ref);
                if (fragmentToRemove instanceof BaseFragment) {
                    ((BaseFragment) fragmentToRemove).onShowHook();
                    if (withoutAnimation) {
                        ((BaseFragment) fragmentToRemove).withoutAnimation();
                    }
                }
                fragmentManager.popBackStack(ref, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (listener != null) {
                    listener.onPopped();
                }
                return true;
            } catch (Exception e) {
                Logger.logError(e, Severity.ERROR);
            }
        }
        return false;
    }

    public void popAll(@FrameIds int frameId, boolean withoutAnimation) {
        popAllMatching(frameId, withoutAnimation, null);
    }

    /**
     * With stack [A, B, C] and stopAtClass B's class, C is popped, then B is on top and the loop
     * stops. It also stops when the stack is empty or a pop throws.
     */
    public void popAllMatching(@FrameIds int frameId, boolean withoutAnimation, @Nullable Class<?> stopAtClass) {
        while (popBackStackMatching(frameId, withoutAnimation, stopAtClass)) {
            // keep popping until the stack is empty or the stop class is on top
        }
    }

    /**
     * The main fragment is not added to the back stack, and its tag "main-<position>" is the one
     * restore looks up.
     */
    public synchronized void setMain(int position, @NonNull Fragment fragment) {
        @FrameIds int frameId = getFrameId(position);
        fragmentManager.beginTransaction()
                .replace(frameId, fragment, "main-" + position)
                .commit();

        putMain(position, fragment);
    }

    /**
     * Main fragments are linked again by their "main-" tags; a tag that is not found maps the
     * position to null.
     */
    public void restore(@NonNull Bundle savedInstance) {
        store.restore(savedInstance, fragmentManager);

        ArrayList<Integer> mains = savedInstance.getIntegerArrayList("main-fragments");
        if (mains != null) {
            for (Integer mainKey : mains) {
                mainFragments.put(mainKey, fragmentManager.findFragmentByTag("main-" + mainKey));
            }
        }
    }

    public void save(@NonNull Bundle outState) {
        store.save(outState);

        ArrayList<Integer> keysList = new ArrayList<>(mainFragments.keySet());
        outState.putIntegerArrayList("main-fragments", keysList);
    }

    /**
     * Flags the top fragment of the position's frame to skip its animation, and does nothing when
     * the frame is empty.
     */
    public void notifyResume(int position) {
        Fragment fragment = getTopFragment(getFrameId(position));
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).markSkipAnimation();
        }
    }

    public synchronized void putMain(int position, Fragment fragment) {
        mainFragments.put(position, fragment);
    }
}
