/*
 * Holds a StartActivity as a StartViewModel.StartCallback; the class declares no methods of its
 * own.
 */
package app.wiring;

import com.hv.galsarel.activities.StartActivity;

import app.start.StartViewModel;

public final class StartActivityFirstCallback implements StartViewModel.StartCallback {
    public final StartActivity activity;

    public StartActivityFirstCallback(StartActivity activity) {
        this.activity = activity;
    }
}
