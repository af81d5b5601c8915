/*
 * Keeps one ordered list of fragments per container id and mirrors each list in the
 * FragmentManager by adding or removing fragments in that container. A stack must first be
 * registered with registerStack; add, pop and full-pop calls on an unregistered id do nothing.
 * Each added fragment gets a tag built from its class, container and position. saveState writes
 * those tags per container into the Bundle, and restoreState matches them against the fragments
 * the FragmentManager still holds to rebuild the lists.
 */
package com.hv.galsarel.proto.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.google.gson.g;
import com.google.gson.i;
import com.google.gson.l;
import com.google.gson.n;
import com.hv.galsarel.R;
import com.hv.galsarel.dev.b;
import com.hv.galsarel.helpers.m;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Manages independent fragment stacks, one per container id.
 *
 * saveState/restoreState have to be called by the owner from its own lifecycle methods.
 */
public class FragmentStacksManager {

    private final b.a_2 LOG = b.a("FragmentStacksManager");

    /**
     * Container view ids that callers can pass as stack ids.
     */
    public static final int FRAME_0 = R.id.f5_frame;
    public static final int FRAME_1 = R.id.f4_frame;
    public static final int FRAME_2 = R.id.f6_frame;
    public static final int FRAME_3 = R.id.f2x_frame;
    public static final int FRAME_4 = R.id.f0_frame;

    private FragmentManager fm;

    public FragmentStacksManager(FragmentManager fragmentManager) {
        fm = fragmentManager;
        stack = new SparseArray<>();
    }

    /**
     * Keyed by container id; each list runs bottom to top, so the last element is the visible top.
     */
    private SparseArray<ArrayList<Fragment>> stack;

    /**
     * Calling again for an existing id keeps its list, so registering twice never drops fragments.
     */
    public FragmentStacksManager registerStack(@NonNull Integer stackId) {
        if (stack.get(stackId) == null) {
            stack.put(stackId, new ArrayList<Fragment>());
        }
        return this;
    }

    /**
     * The fragment is appended before the transaction so the list size, used as the last tag part,
     * counts it: the first fragment of class HomeFragment in container 0x7f0a0012 gets tag
     * HomeFragment/7f0a0012/1. That tag is what saveState stores and restoreState matches.
     */
    @SuppressLint("CommitTransaction")
    public FragmentStacksManager addToStack(Integer stackId, Fragment f) {
        if (stack.get(stackId) != null) {
            stack.get(stackId).add(f);

            fm.beginTransaction()
                    .add(stackId, f, f.getClass().getSimpleName()+"/"+ Integer.toHexString(stackId)+"/"+stack.get(stackId).size())
                    .commitNowAllowingStateLoss();
        }

        return this;
    }

    /**
     * Removes the last list element from both the container and the list; expects a registered,
     * non-empty stack, since the top is read at index size - 1.
     */
    @SuppressLint("CommitTransaction")
    public FragmentStacksManager popFromStack(Integer stackId) {
        if (stack.get(stackId) != null) {
            Fragment fragToRemove = stack.get(stackId).get(stack.get(stackId).size() - 1);

            // If the removal cannot run immediately it is queued instead, so the fragment still
            // leaves the list and the stack stays consistent for later pops.
            try {
                fm.beginTransaction().remove(fragToRemove).commitNowAllowingStateLoss();
            } catch (IllegalStateException ignored) {
                fm.beginTransaction().remove(fragToRemove).commitAllowingStateLoss();
            }
            stack.get(stackId).remove(fragToRemove);
        }

        return this;
    }

    /**
     * All fragments leave in one transaction, top first, and the list is then emptied; an
     * unregistered or empty stack is left untouched.
     */
    @SuppressLint("CommitTransaction")
    public FragmentStacksManager popFromStackFull(Integer stackId) {
        if (stack.get(stackId) != null) {
            // This local shadows the field, so the clear below goes through this.stack.
            ArrayList<Fragment> stack = getStack(stackId);
            if (stack != null && stack.size() > 0) {
                FragmentTransaction ft = fm.beginTransaction();
                for (int i = stack.size() - 1; i >= 0; i--) {
                    ft.remove(stack.get(i));
                }
                ft.commitNowAllowingStateLoss();

                this.stack.get(stackId).clear();
            }
        }

        return this;
    }

    /**
     * True both for an unregistered id and for a registered one with no fragments.
     */
    public boolean isStackEmpty(Integer stackId) {
        return stack.get(stackId) == null || stack.get(stackId).size() == 0;
    }

    /**
     * Null when the id is unregistered or its list is empty.
     */
    @Nullable
    public Fragment getStackTop(Integer stackId) {
        return stack.get(stackId) != null && stack.get(stackId).size() > 0 ?
                stack.get(stackId).get(stack.get(stackId).size() - 1) : null;
    }

    @Nullable
    private ArrayList<Fragment> getStack(Integer stackId) {
        return stack.get(stackId);
    }

    public void printStack() {
    }

    private static final String KEY_STACK_STATE = "stack_state";

    /**
     * Writes nothing when no stack is registered, and skips empty stacks, so restoreState only
     * sees containers that held fragments. Keys are the container ids as decimal strings and tags
     * go in list order, bottom first.
     */
    public void saveState(Bundle outState) {
        if (stack.size() > 0) {
            n data = new n();

            for (int index = 0; index < stack.size(); index++) {
                int key = stack.keyAt(index);

                ArrayList<Fragment> frags = stack.get(key);
                if (frags != null && frags.size() > 0) {
                    i elem = new i();
                    for (Fragment frag : frags) {
                        elem.a(frag.getTag());
                    }
                    data.a(Integer.toString(key), elem);
                }
            }

            String saveData = new g().b().c().a(data);
            outState.putString(KEY_STACK_STATE, saveData);
        }
    }

    /**
     * Stacks must be registered before this runs, because matches are appended to
     * stack.get(stackKey). Each saved tag is compared through m.a with every live fragment's tag
     * and each match is appended, so results add to what the list already holds. With no saved
     * string or no fragments in the FragmentManager nothing is restored.
     */
    public void restoreState(@Nullable Bundle savedState) {
        if (savedState != null && savedState.containsKey(KEY_STACK_STATE)) {
            String stackString = savedState.getString(KEY_STACK_STATE, null);
            if (stackString != null && stackString.length() > 0) {
                n data = new g().b().c().a(stackString, n.class);

                List<Fragment> frags = fm.getFragments();
                if (frags != null && frags.size() > 0) {
                    for (Map.Entry<String, l> entry : data.o()) {
                        // Keys were written with Integer.toString, so Integer.valueOf turns them
                        // back into container ids.
                        Integer stackKey = Integer.valueOf(entry.getKey());

                        for (l val : entry.getValue().l()) {
                            for (Fragment frag : frags) {
                                if (frag != null) {
                                    String tag = frag.getTag();
                                    String valueTag = val.b();
                                    if (m.a(tag, valueTag)) {
                                        stack.get(stackKey).add(frag);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
