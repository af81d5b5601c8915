/*
 * Builds the intents that open the app's entry screens. SimpleIntentBuilder targets StartActivity
 * and copies a source intent's action and data, plus an optional caller extra. MainIntentBuilder
 * retargets to DashBoardActivity and adds the show_fav_first flag. createStartIntent chains the
 * main builder and can make the dashboard the root of a fresh task.
 */
package com.hv.galsarel.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.StartActivity;

/**
 * The intents that open the app's first screens, carrying a source intent's action and data.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * The dashboard after the intro; newTask starts it as the root of a new task.
     */
    public static Intent createStartIntent(Context context, boolean showFavAsFirst, boolean newTask, @Nullable Intent source) {
        Intent intent = new MainIntentBuilder(context)
                .setShowFavAsFirst(showFavAsFirst)
                .setSourceIntent(source)
                .build();
        // NEW_TASK together with CLEAR_TASK removes every activity of the task before the
        // dashboard starts, so back does not return to earlier screens.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    public static class SimpleIntentBuilder {
        final Context context;
        Intent source;
        String caller;

        public SimpleIntentBuilder(Context context) {
            this.context = context;
        }

        public SimpleIntentBuilder setSourceIntent(@Nullable Intent source) {
            this.source = source;
            return this;
        }

        public SimpleIntentBuilder setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        /**
         * Subclasses override this to change only the target screen, and build uses it as the
         * intent's component.
         */
        Class<?> target() {
            return StartActivity.class;
        }

        public Intent build() {
            Intent intent = new Intent(context, target());
            if (source != null) {
                // Only the action and data are copied; the source's extras and flags are not
                // carried over.
                intent.setAction(source.getAction()).setData(source.getData());
            }
            if (caller != null) {
                intent.putExtra("caller", caller);
            }
            return intent;
        }
    }

    public static class MainIntentBuilder extends SimpleIntentBuilder {
        private boolean showFavAsFirst;

        public MainIntentBuilder(Context context) {
            super(context);
        }

        public MainIntentBuilder setShowFavAsFirst(boolean showFavAsFirst) {
            this.showFavAsFirst = showFavAsFirst;
            return this;
        }

        /**
         * Overridden only to narrow the return type, so chains such as
         * setSourceIntent(...).setShowFavAsFirst(...) still compile.
         */
        @Override
        public MainIntentBuilder setSourceIntent(@Nullable Intent source) {
            super.setSourceIntent(source);
            return this;
        }

        @Override
        public MainIntentBuilder setCaller(String caller) {
            super.setCaller(caller);
            return this;
        }

        @Override
        Class<?> target() {
            return DashBoardActivity.class;
        }

        @Override
        public Intent build() {
            // The extra is always written, so the dashboard reads false rather than a missing key
            // when the flag was never set.
            return super.build().putExtra("show_fav_first", showFavAsFirst);
        }
    }
}
