/*
 * Works out whether the alarms lack something they need and exposes the answer as one boolean in
 * LiveData. The constructor runs refresh once, and callers can run it again to publish a fresh
 * State. Each check ORs into needsAction, so any single missing item flags the whole.
 */
package com.hv.galsarel.proto;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.cover.VariousHelper;

/**
 * Whether something the alarms need is missing (the checks of the alarm problems screen): the
 * exact-alarm permission (API 31+), the notification permission (API 33+), the full-screen
 * permission (API 34+) and, when asked for, battery optimization.
 */
public class ConfigAssistantViewModel extends AndroidViewModel {

    public static class ConfigAssistantInput {
        final boolean checkBattery;
        final boolean checkBackgroundRestriction;

        public ConfigAssistantInput(boolean checkBattery, boolean checkBackgroundRestriction) {
            this.checkBattery = checkBattery;
            this.checkBackgroundRestriction = checkBackgroundRestriction;
        }
    }

    public static class State {
        public final boolean needsAction;

        State(boolean needsAction) {
            this.needsAction = needsAction;
        }
    }

    private final ConfigAssistantInput input;
    private final MutableLiveData<State> state = new MutableLiveData<>();

    public ConfigAssistantViewModel(@NonNull Application application, @NonNull ConfigAssistantInput input) {
        super(application);
        this.input = input;
        refresh();
    }

    public LiveData<State> getState() {
        return state;
    }

    public void refresh() {
        Context context = getApplication();
        boolean needsAction = false;
        // The exact-alarm check applies only from API 31, since earlier versions allow exact
        // alarms without a permission, so needsAction starts false there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needsAction = !((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The |= keeps any problem an earlier check found, and the guard is needed because
            // POST_NOTIFICATIONS is a runtime permission only from API 33.
            needsAction |= ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            needsAction |= !((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).canUseFullScreenIntent();
        }
        if (input.checkBattery) {
            // For example, on API 30 with checkBattery true and the app still under battery
            // optimization, only this check runs and needsAction ends up true.
            needsAction |= VariousHelper.isNotIgnoringBatteryOptimizations(context);
        }
        if (input.checkBackgroundRestriction) {
            needsAction |= VariousHelper.isBackgroundRestricted(context);
        }
        // setValue must run on the main thread, so refresh, and with it the constructor, belongs
        // there.
        state.setValue(new State(needsAction));
    }
}
