/*
 * Records an ordered list of entries for each frame key; each entry pairs a fragment with a tag
 * that is unique within its list, and the last element is the top. push appends and returns the
 * new tag, pop and removeFragment take an entry off and return its tag, and peek and peekPrevious
 * read from the end. Lookups create an empty list for an unknown key, so even reading registers
 * that key in getKeys and save. save writes each list to a Bundle under "fs-item-<key>" and
 * restore reads them back, reattaching fragments by tag.
 */
package app.stack;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.proto.fragments.stack.StackEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class StackStore {

    /**
     * Frame key to entry list, kept in insertion order.
     */
    private final LinkedHashMap<Integer, ArrayList<StackEntry>> stacks;

    public StackStore() {
        stacks = new LinkedHashMap<>();
    }

    @NonNull
    private ArrayList<StackEntry> getOrCreateStack(int key) {
        ArrayList<StackEntry> stack = stacks.get(key);
        if (stack == null) {
            stack = new ArrayList<>();
            stacks.put(key, stack);
        }
        return stack;
    }

    /**
     * A linear scan, so choosing a free tag in push costs time that grows with the stack's depth.
     */
    private static boolean hasTag(@NonNull List<StackEntry> stack, @NonNull String tag) {
        for (StackEntry entry : stack) {
            if (tag.equals(entry.tag)) {
                return true;
            }
        }
        return false;
    }

    public synchronized String push(int key, @NonNull Fragment fragment) {
        ArrayList<StackEntry> stack = getOrCreateStack(key);
        // The tag starts from the current depth; the third push on key 7 gives "stack-7-id-2",
        // skipping ids still held by entries in the stack, and a tag is used again after a pop.
        int index = stack.size();
        String tag = "stack-" + key + "-id-" + index;
        while (hasTag(stack, tag)) {
            index++;
            tag = "stack-" + key + "-id-" + index;
        }

        StackEntry item = new StackEntry();
        item.entryId = key;
        item.fragment = fragment;
        item.tag = tag;
        stack.add(item);

        return tag;
    }

    /**
     * Returns the live list, not a copy; removeMatching in FragmentStackManager deletes from it
     * directly.
     */
    @NonNull
    public synchronized ArrayList<StackEntry> getStack(int key) {
        return getOrCreateStack(key);
    }

    @NonNull
    public synchronized List<Integer> getKeys() {
        return new ArrayList<>(stacks.keySet());
    }

    /**
     * With [A, B, C] this gives B; with one entry, index -1 throws and null is returned.
     */
    public synchronized StackEntry peekPrevious(int key) {
        ArrayList<StackEntry> stack = getStack(key);
        if (stack.size() > 0) {
            try {
                return stack.get(stack.size() - 2);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public synchronized int size(int key) {
        return getOrCreateStack(key).size();
    }

    public synchronized StackEntry peek(int key) {
        ArrayList<StackEntry> stack = getStack(key);
        if (stack.size() > 0) {
            return stack.get(stack.size() - 1);
        }
        return null;
    }

    /**
     * The top entry is kept when its class name equals classToTest's, giving null, just as an
     * empty stack does; otherwise it is removed and its tag returned.
     */
    @Nullable
    public synchronized String pop(int frameId, @Nullable Class<?> classToTest) {
        ArrayList<StackEntry> stack = getOrCreateStack(frameId);
        int lastIndex = stack.size() - 1;
        if (lastIndex >= 0) {
            StackEntry item = stack.get(lastIndex);
            if (classToTest != null && item.fragment != null
                    && item.fragment.getClass().getName().equals(classToTest.getName())) {
                return null;
            }
            item = stack.remove(lastIndex);
            return item.tag;
        }
        return null;
    }

    /**
     * Matches on toString output rather than identity and removes only the first match; returning
     * right after the removal keeps the for-each loop from going on over the changed list.
     */
    @Nullable
    public synchronized String removeFragment(int frameId, Fragment fragment) {
        ArrayList<StackEntry> stack = getOrCreateStack(frameId);
        for (StackEntry item : stack) {
            if (item.fragment != null && item.fragment.toString().equals(fragment.toString())) {
                stack.remove(item);
                return item.tag;
            }
        }
        return null;
    }

    /**
     * Drops all current stacks and parses each key from the text after "fs-item-". An entry whose
     * tag the FragmentManager cannot find keeps a null fragment.
     */
    public void restore(@NonNull Bundle savedInstance, FragmentManager fm) {
        stacks.clear();

        Set<String> keys = savedInstance.keySet();
        for (String key : keys) {
            if (key.startsWith("fs-item-")) {
                ArrayList<StackEntry> items = savedInstance.getParcelableArrayList(key);
                if (items != null) {
                    Integer keyInt = Integer.valueOf(key.replace("fs-item-", ""));
                    stacks.put(keyInt, items);

                    for (StackEntry stackEntry : items) {
                        stackEntry.fragment = fm.findFragmentByTag(stackEntry.tag);
                    }
                }
            }
        }
    }

    /**
     * Writes one list per key, including empty lists created by earlier lookups.
     */
    public void save(@NonNull Bundle outState) {
        Set<Integer> keys = stacks.keySet();
        for (Integer key : keys) {
            ArrayList<StackEntry> items = stacks.get(key);
            outState.putParcelableArrayList("fs-item-" + key, items);
        }
    }

    /**
     * One line per frame key showing its entry list.
     */
    @NonNull
    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder();
        for (Integer key : stacks.keySet()) {
            out.append(key);
            out.append(" -> ");
            out.append(stacks.get(key));
            out.append("\n");
        }
        return out.toString();
    }
}
