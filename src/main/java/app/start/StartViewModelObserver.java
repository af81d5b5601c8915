/*
 * Observes StartResult values and leaves the start activity for the next screen, first showing an
 * app-open ad when the result asks for one. onChanged either navigates at once or hands navigation
 * to the ad manager's dismiss action and show-error listener. navigate waits about 100 ms before
 * launching, either by a delayed post or by holding drawing of the content view through a pre-draw
 * listener. The pre-draw path is used only below API 34, for results without ads. The finished
 * flag, set by cancel, stops any further navigation.
 */
package app.start;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.StartActivity;

import ads.AdManager;

import util.log.LogHelper;

public class StartViewModelObserver implements Observer<StartResult> {

    public interface IntentProvider {
        Intent getIntent();
    }

    private final LogHelper.TagBuilder log = LogHelper.create("StartViewModelObserver");
    private boolean finished = false;
    private final StartActivity activity;
    private final AdManager adManager;
    private final IntentProvider intentProvider;
    private final StartView startView;

    public StartViewModelObserver(@NonNull StartActivity activity, AdManager adManager, @NonNull StartView startView, @Nullable IntentProvider intentProvider) {
        this.activity = activity;
        this.adManager = adManager;
        this.intentProvider = intentProvider;
        this.startView = startView;
    }
    

    /**
     * Clears the ad listener and dismiss action first so an ad callback cannot call navigate
     * again.
     */
    private void navigate(@NonNull StartResult result) {
        Handler handler = new Handler(Looper.getMainLooper());

        // Uses the provided intent when an IntentProvider was given, else opens the dashboard; it
        // marks the intro shown, starts with no transition animation and finishes this activity.
        Runnable launch = () -> {
            if (finished) return;
            Intent intent;
            if (intentProvider != null) {
                intent = intentProvider.getIntent();
            } else {
                intent = new Intent(activity, DashBoardActivity.class);
            }
            ((GalsarelApp) activity.getApplication()).setIntroShown();
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
            activity.finish();
        };

        adManager.setAppOpenListener(null);
        adManager.setDismissAction(null);
        // Progress visibility is updated on the main thread whatever path follows.
        handler.post(() -> startView.setProgressVisible(activity.shouldShowProgress()));

        if (finished) {
            return;
        }

        // API 34 and above always use the plain delayed post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            handler.postDelayed(launch, 100);
            return;
        }

        // otherwise hold drawing of the content view for at least 100 ms, then launch
        if (result.withAds) {
            handler.postDelayed(launch, 100);
        } else {
            final long start = SystemClock.elapsedRealtime();
            View content = startView.getContentView();
            if (content != null) {
                content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Returning false cancels the current frame, so content stays undrawn
                        // until 100 ms have passed since navigate began; then the listener removes
                        // itself and launches.
                        if (SystemClock.elapsedRealtime() - start >= 100) {
                            content.getViewTreeObserver().removeOnPreDrawListener(this);
                            launch.run();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onChanged(StartResult result) {
        if (finished || result == null) {
            return;
        }

        // An app-open result is acted on only while the activity is in the foreground; otherwise
        // this change does nothing.
        if (result.showAppOpen) {
            AdManager.ShowErrorListener listener = error -> navigate(result);
            if (activity.isInForeground()) {
                // If an ad is showing, pending or starts showing now, navigation waits for its
                // dismissal; a show error navigates through the listener.
                if (adManager.isAppOpenShowing() || adManager.isAppOpenPending()
                        || adManager.tryShowAppOpen(activity, "start", listener)) {
                    adManager.setDismissAction(() -> navigate(result));
                } else {
                    navigate(result);
                }
            }
        } else {
            navigate(result);
        }
    }

    public void cancel() {
        // Permanent: once cancelled, this observer never navigates again.
        finished = true;
    }
}
