package base;

import android.graphics.Typeface;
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

import com.hv.galsarel.helpers.SystemCompat;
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
        setupToolbar();
    }

    /**
     * The screen's toolbar, when it names one, gets the back icon.
     */
    public void setupToolbar() {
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
     * A disabled button is drawn faded.
     */
    public void updateButtonStyle(android.widget.Button button) {
        button.setAlpha(button.isEnabled() ? 1f : 0.5f);
    }
}
