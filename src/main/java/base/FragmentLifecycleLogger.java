/*
 * Registered with a FragmentManager, these callbacks log the fragment's simple class name at
 * attach, resume and detach; nothing else is logged.
 */
package base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import logging2.Logger;

/**
 * Leaves a crash-report breadcrumb when a fragment of the host is attached, resumed or detached.
 */
public class FragmentLifecycleLogger extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        // Only the class name is logged, so two instances of the same fragment class produce
        // identical lines.
        Logger.log("Fragment attached: " + f.getClass().getSimpleName());
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        Logger.log("Fragment resumed: " + f.getClass().getSimpleName());
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        Logger.log("Fragment detached: " + f.getClass().getSimpleName());
    }
}
