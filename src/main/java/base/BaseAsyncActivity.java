package base;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.hv.galsarel.proto.ActivityThemed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the simple screens (account, login, rating, forms): sets the layout that the screen
 * names and, when it has one, its toolbar with a back icon. The other hooks say what the screen
 * shows; their defaults suit a plain full screen.
 */
public abstract class BaseAsyncActivity extends ActivityThemed {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getLayoutRes() != 0 ? getLayoutRes() : getLayoutResId();
        if (layout != 0) {
            setContentView(layout);
        }
        if (getToolbarResId() != 0 && findViewById(getToolbarResId()) instanceof Toolbar) {
            Toolbar toolbar = findViewById(getToolbarResId());
            int icon = getHomeIconRes();
            if (icon != 0 && (showsBackButton() || isBackButtonEnabled())) {
                toolbar.setNavigationIcon(icon);
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
            }
        }
    }

    public int getLayoutRes() {
        return 0;
    }

    public int getLayoutResId() {
        return 0;
    }

    public int getToolbarResId() {
        return 0;
    }

    public int getHomeIconRes() {
        return getNavigationIconResId();
    }

    public int getNavigationIconResId() {
        return getNavigationIconRes();
    }

    public int getNavigationIconRes() {
        return 0;
    }

    public String getScreenName() {
        return getSimpleActivityName();
    }

    public boolean showsBackButton() {
        return true;
    }

    public boolean isBackButtonEnabled() {
        return showsBackButton();
    }

    public boolean shouldShowBackButton() {
        return showsBackButton();
    }

    public boolean shouldShowNavigationIcon() {
        return showsBackButton();
    }

    public boolean isNavigationIconVisible() {
        return showsBackButton();
    }

    public boolean showsMiniPlayer() {
        return false;
    }

    public boolean allowsMiniPlayer() {
        return showsMiniPlayer();
    }

    public boolean isMiniPlayerEnabled() {
        return showsMiniPlayer();
    }

    public boolean showsNavigation() {
        return false;
    }

    public boolean isBottomBarEnabled() {
        return showsNavigation();
    }

    public boolean allowsDrawer() {
        return false;
    }

    public boolean isDrawerEnabled() {
        return allowsDrawer();
    }

    public boolean allowsBackStack() {
        return true;
    }

    public boolean handlesBackPress() {
        return false;
    }

    public boolean handleBackNavigation() {
        return handlesBackPress();
    }

    public boolean showsMenu() {
        return false;
    }

    public boolean shouldShowMenu() {
        return showsMenu();
    }

    public boolean shouldShowSubtitle() {
        return false;
    }

    public boolean shouldShowRating() {
        return false;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    public boolean isSimpleActivity() {
        return true;
    }

    public boolean isAuthScreen() {
        return false;
    }

    public boolean isSearchEnabled() {
        return false;
    }

    public boolean isShareEnabled() {
        return false;
    }

    public boolean isFeedbackEnabled() {
        return false;
    }

    public boolean isAdEnabled() {
        return false;
    }

    public boolean isAdsEnabled() {
        return isAdEnabled();
    }

    @Nullable
    private android.widget.TextView toolbarTitleView;

    public android.view.View findView(int id) {
        return findViewById(id);
    }

    /**
     * The text view in the toolbar that shows the screen's title.
     */
    public void setToolbarTitleView(@Nullable android.widget.TextView titleView) {
        toolbarTitleView = titleView;
    }

    @Nullable
    public Toolbar getToolbar() {
        android.view.View view = findViewById(getToolbarResId() != 0 ? getToolbarResId() : com.hv.galsarel.base.R.id.toolbar);
        return view instanceof Toolbar ? (Toolbar) view : null;
    }

    /**
     * The back icon on the screen's toolbar; the title is shown by the title view, not the toolbar.
     */
    public void setupToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        if (toolbarTitleView != null) {
            toolbar.setTitle(null);
        }
        int icon = getHomeIconRes();
        if (icon != 0 && showsBackButton()) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    /**
     * A disabled button is drawn faded.
     */
    public void updateButtonStyle(android.widget.Button button) {
        button.setAlpha(button.isEnabled() ? 1f : 0.5f);
    }

    // ******** One background task at a time, with its progress (account and rating screens) ******** //

    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private volatile boolean taskRunning = false;

    /**
     * Runs the task off the main thread and shows the progress view, unless a task is still
     * running or the screen is closing. Returns whether the task was started; the screen calls
     * hideProgress once the task's result is shown.
     */
    public boolean runInBackground(@NonNull Runnable task) {
        if (taskRunning || isFinishingOrDestroyed()) {
            return false;
        }
        taskRunning = true;
        showProgress();
        backgroundExecutor.execute(task);
        return true;
    }

    public void showProgress() {
        View progress = getProgressView();
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        taskRunning = false;
        View progress = getProgressView();
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Nullable
    public View getProgressView() {
        return findViewById(com.hv.galsarel.R.id.progress);
    }

    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void onDestroy() {
        backgroundExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * A short sideways shake: the input was refused.
     */
    public void playShake(@NonNull View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 12 * getResources().getDisplayMetrics().density, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(shake);
    }

    /**
     * Pulses the view (a button whose request is running) until stopAnimation.
     */
    public void playPulse(@NonNull View view) {
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(500);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        view.startAnimation(pulse);
    }

    public void stopAnimation(@NonNull View view) {
        view.clearAnimation();
    }
}
