package services;

import android.content.Context;

import com.hv.galsarel.proto.prefs.Prefs;

/**
 * The app's stored switches that the Application reads at start and resume.
 */
public class AppDatabase {

    private final Prefs prefs;

    private AppDatabase(Context context) {
        prefs = Prefs.getInstance(context);
    }

    public static AppDatabase get(Context context) {
        return new AppDatabase(context.getApplicationContext());
    }

    public boolean isResumeActionDisabled() {
        return prefs.getBoolean("resume_action_disabled", false);
    }
}
