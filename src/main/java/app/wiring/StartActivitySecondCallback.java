/*
 * Holds a StartActivity as a StartViewModel.AppResumeCallback; the class declares no methods of
 * its own.
 */
package app.wiring;

import com.hv.galsarel.activities.StartActivity;

import app.start.StartViewModel;

public final class StartActivitySecondCallback implements StartViewModel.AppResumeCallback {
    public final StartActivity activity;

    public StartActivitySecondCallback(StartActivity activity) {
        this.activity = activity;
    }
}
