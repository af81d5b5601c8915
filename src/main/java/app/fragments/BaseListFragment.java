/*
 * Base for fragments that show a Cursor from a CursorLoader in an AbsListView, with an optional
 * toolbar, progress overlay, empty placeholder and edge-to-edge insets. onCreateView inflates the
 * subclass layout, finds the views and installs the adapter. onActivityCreated then starts the
 * loader unless the subclass opts out, and onCreateLoader hides the list and shows progress while
 * loading. onLoadFinished delivers the cursor either at once with a fade-in, or through
 * pendingCursor and the main-thread handler while the enter transition runs. markTransitionDone
 * can flush that pending cursor early.
 */
package app.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.data.BaseEntry;

import app.adapter.CursorListAdapter;
import app.cover.VariousHelper;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import app.theme.ThemeHelper;

public abstract class BaseListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Cleared by the first onLoadFinished, so the host notification is posted once per fragment
     * instance.
     */
    private boolean firstLoad = true;

    private transient View extraShadow;
    private transient AbsListView listView;
    private transient FloatingActionButton fab;
    private transient FloatingActionButton extraFab;
    private transient FrameLayout overlayFrame;
    private transient Toolbar toolbar;
    private transient TextView titleView;
    private transient TextView subtitleView;

    private transient View progressOverlay;
    private transient MaterialProgressBar progressWheel;
    private transient View progressPlugImage;

    private transient RotateAnimation progressLoaderAnim;

    private transient CursorListAdapter adapter;

    /**
     * Holds the cursor that waits for the transition to finish. It is set only in the
     * non-animated, non-empty path of onLoadFinished and cleared once swapped in.
     */
    private transient Cursor pendingCursor = null;
    /**
     * Bound to the main looper, so delayed flushes run on the UI thread where the adapter is used.
     */
    private final transient Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The null check makes a second call a no-op. Even if both the delayed post and
     * markTransitionDone run, the cursor is swapped only once.
     */
    private synchronized void flushPendingCursor() {
        if (pendingCursor != null) {
            adapter.swapCursor(pendingCursor);
            pendingCursor = null;
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isAnimated() {
        return true;
    }

    protected AbsListView getListView() {
        return listView;
    }

    public CursorListAdapter getAdapter() {
        return adapter;
    }

    public abstract CursorLoader createLoader();

    public FloatingActionButton getFab() {
        return extraFab;
    }

    /**
     * pos must lie within 0 to the cursor count minus one. The adapter's shared cursor stays at
     * that position after the call.
     */
    @Nullable
    public <T> T getItemAt(int pos, Class<T> clazz) {
        if (getAdapter() == null) {
            return null;
        }
        Cursor cursor = getAdapter().getCursor();
        if (cursor == null) {
            return null;
        }
        cursor.moveToPosition(pos);
        return BaseEntry.fromCursor(cursor, clazz);
    }

    public abstract int getLayoutRes();

    /**
     * Extra top padding added on top of the toolbar height in edge-to-edge layouts; subclasses
     * override it to change the gap.
     */
    public int getListTopPadding() {
        return getResources().getDimensionPixelSize(R.dimen.default_list_top_padding);
    }

    public abstract int getLoaderId();

    /**
     * Only consulted when isAnimated is false and the load returned no rows. Returning null shows
     * no placeholder and leaves the empty list visible.
     */
    public View createEmptyView(View parent) {
        return null;
    }

    public abstract CursorListAdapter createAdapter();

    /**
     * When true, onCreateLoader makes the list INVISIBLE, and onLoadFinished shows it again.
     */
    public boolean shouldHideListOnLoad() {
        return true;
    }

    /**
     * Removes every queued post on the handler and swaps the waiting cursor at once. The list then
     * fills as soon as the transition ends instead of after the 300 ms delay.
     */
    @Override
    public void markTransitionDone() {
        super.markTransitionDone();
        handler.removeCallbacksAndMessages(null);
        flushPendingCursor();
    }

    /**
     * The view is inflated against overlayFrame for its layout params but not attached; callers
     * such as createEmptyView return it for onLoadFinished to add. The button is only made visible
     * and wired when clickToAction is non-null. A buttonLabelRes of 0 keeps the layout's own
     * label.
     */
    public View createPlaceholder(int titleRes, int bodyRes, int buttonLabelRes, View.OnClickListener clickToAction) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_placeholder_scrolled, overlayFrame, false);
        ((TextView) view.findViewById(R.id.placeholderTitle)).setText(titleRes);
        ((TextView) view.findViewById(R.id.placeholderBody)).setText(bodyRes);
        if (clickToAction != null) {
            Button button = view.findViewById(R.id.placeholderButtonClick);
            if (buttonLabelRes != 0) {
                button.setText(buttonLabelRes);
                button.setContentDescription(getResources().getString(buttonLabelRes));
            }
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(clickToAction);
        }
        return view;
    }

    /**
     * initLoader reuses an existing loader with the same id. Calling it again therefore delivers
     * the current cursor instead of restarting the query.
     */
    public void startLoader() {
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }

    /**
     * Subclasses that return false must call startLoader themselves, or no data is loaded.
     */
    public boolean shouldLoadOnActivityCreated() {
        return true;
    }

    /**
     * When true, the layout must contain the progress views. They are shown while loading and
     * faded out in onLoadFinished.
     */
    public boolean hasProgress() {
        return false;
    }

    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldLoadOnActivityCreated()) {
            startLoader();
        }
    }

    /**
     * The list is hidden and progress shown before the id check, so these happen for any id.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (shouldHideListOnLoad()) {
            getListView().setVisibility(View.INVISIBLE);
        }
        if (hasProgress()) {
            progressOverlay.setVisibility(View.VISIBLE);
        }
        // Only the loader with getLoaderId is managed; any other id returns null.
        if (id == getLoaderId()) {
            return createLoader();
        } else {
            return null;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Detaches the cursor from the adapter when the loader resets.
        adapter.swapCursor(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);

        // Spins around the view's own centre (0.5 relative to itself), making one turn every 900
        // ms at constant speed indefinitely. showProgress runs it on progressPlugImage.
        progressLoaderAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        progressLoaderAnim.setDuration(900);
        progressLoaderAnim.setRepeatCount(Animation.INFINITE);
        progressLoaderAnim.setRepeatMode(Animation.INFINITE);
        progressLoaderAnim.setInterpolator(new LinearInterpolator());

        listView = rootView.findViewById(R.id.list);
        //Toolbar bottom shadow
        extraShadow = rootView.findViewById(R.id.toolbar_shadow);
        // fabs
        fab = rootView.findViewById(R.id.fabButton);
        extraFab = rootView.findViewById(R.id.fabExtraToolbarButton);
        overlayFrame = rootView.findViewById(R.id.overlayFrame);

        progressOverlay = rootView.findViewById(R.id.progressOverlay);
        progressPlugImage = rootView.findViewById(R.id.progressPlugImage);
        progressWheel = rootView.findViewById(R.id.mProgressWheel);

        // get toolbar
        toolbar = findToolbar(rootView);
        titleView = rootView.findViewById(R.id.secondary_title);
        subtitleView = rootView.findViewById(R.id.secondary_subtitle);

        // The margin reset is posted so it runs after the list has layout params from its
        // RelativeLayout parent.
        if (toolbar != null && !shouldShowToolbar()) {
            toolbar.setVisibility(View.GONE);
            // remove extra margin
            listView.post(() -> {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                listView.requestLayout();
            });
        }

        if (hasProgress()) {
            progressWheel.setVisibility(View.VISIBLE);
        }

        //config list
        adapter = createAdapter();
        listView.setAdapter(adapter);

        // Scroll direction comes from comparing the first visible position with the previous one.
        // Example: going from 3 to 5 calls onScrollDown and, first time in the gesture,
        // onScrollDownFirst. Staying at 5 calls nothing. Moving to 4 then calls onScrollUp and
        // onScrollUpFirst.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible = 0;
            private boolean firstDownScroll = true;
            private boolean firstUpScroll = true;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops, the next gesture reports its first direction again.
                if (scrollState == SCROLL_STATE_IDLE) {
                    firstDownScroll = true;
                    firstUpScroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int pos, int visibleItemCount, int totalItemCount) {
                if (pos > lastFirstVisible) {
                    onScrollDown();
                    if (firstDownScroll) {
                        onScrollDownFirst();
                        firstDownScroll = false;
                    }
                } else if (pos < lastFirstVisible) {
                    onScrollUp();
                    if (firstUpScroll) {
                        onScrollUpFirst();
                        firstUpScroll = false;
                    }
                }
                // The position is stored after the comparison so the next callback compares
                // against this one.
                lastFirstVisible = pos;
            }
        });

        ThemeHelper.applyDefaultPressable(toolbar);

        Context context = listView.getContext();
        // The base paddings are captured once, before the listener is added. Each inset callback
        // then recomputes from these values instead of stacking insets on earlier results.
        if (ThemeHelper.isEdgeToEdgeAllowed(context)) {
            final int baseListPaddingTop = listView.getPaddingTop();
            final int baseToolbarPaddingTop = toolbar != null ? toolbar.getPaddingTop() : 0;
            VariousHelper.addTopInsetListener(rootView, topInset -> {
                // Example: base padding 8, toolbar size 56, inset 24 and extra padding 4 give 92
                // px, so the first row starts below the toolbar and status bar.
                int listTopPadding = baseListPaddingTop + getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) + topInset + getListTopPadding();

                ThemeHelper.applyToolbarStyle(toolbar);

                View appBarLayout = rootView.findViewById(R.id.appBar);
                View swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
                // With an app bar, the rule placing swipeRefresh below it is removed so content
                // draws behind it, and the app bar absorbs the inset as top padding.
                if (appBarLayout != null) {
                    RelativeLayout.LayoutParams swipeRefreshParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
                    swipeRefreshParams.removeRule(RelativeLayout.BELOW);
                    appBarLayout.setBackgroundColor(ThemeHelper.getToolbarDimmedColor(appBarLayout.getContext()));
                    appBarLayout.setPadding(0, topInset, 0, 0);
                } else {
                    if (rootView.findViewById(R.id.allFrame) != null) {
                        // The list padding leaves out the toolbar and inset here, because the
                        // content_container margin below already clears both.
                        listTopPadding = baseListPaddingTop + getListTopPadding();
                        ThemeHelper.applyToolbarStyle(toolbar);
                        toolbar.setPadding(
                                toolbar.getPaddingLeft(),
                                baseToolbarPaddingTop + VariousHelper.getStatusBarHeight(toolbar.getContext()),
                                toolbar.getPaddingRight(),
                                toolbar.getPaddingBottom());

                        View content = rootView.findViewById(R.id.content_container);
                        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
                        params.topMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) + VariousHelper.getStatusBarHeight(content.getContext());
                        content.requestLayout();
                    } else {
                        // Without allFrame, the list is moved up behind the toolbar box, and that
                        // box takes the inset as padding.
                        RelativeLayout.LayoutParams listViewParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                        listViewParams.removeRule(RelativeLayout.BELOW);
                        View toolbarBox = rootView.findViewById(R.id.toolbar_box);
                        toolbarBox.setBackgroundColor(ThemeHelper.getToolbarDimmedColor(toolbar.getContext()));
                        toolbarBox.setPadding(0, topInset, 0, 0);
                    }
                }

                listView.setPadding(listView.getPaddingLeft(), listTopPadding, listView.getPaddingRight(), listView.getPaddingBottom());
            });
        } else {
            ThemeHelper.applyViewThemeInternal(toolbar, toolbar.getContext(), false);
        }

        return rootView;
    }

    /**
     * Rebinds the visible rows from the current cursor without replacing it.
     */
    public void refreshAdapter() {

        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Clears any placeholder from an earlier load before deciding what to show.
        overlayFrame.setVisibility(View.GONE);
        overlayFrame.removeAllViews();

        if (hasProgress()) {
            showProgress(false);
        }

        // In the animated path the cursor is swapped at once and the list fades in over 250 ms.
        // Visibility is restored at animation start because onCreateLoader may have hidden the
        // list.
        if (isAnimated()) {
            adapter.swapCursor(data);

            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(250);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getListView().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getListView().clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            getListView().startAnimation(animation);
        } else {
            getListView().setVisibility(View.VISIBLE);
            // The non-empty case is the only one that waits for the transition.
            if (data != null && data.getCount() > 0) {
                overlayFrame.removeAllViews();
                overlayFrame.setVisibility(View.GONE);
                // While the transition is still running, hand the cursor
                // to the adapter 300 ms later.
                if (isTransitionDone()) {
                    adapter.swapCursor(data);
                } else {
                    // Only the newest cursor is kept, and removing earlier posts restarts the 300
                    // ms delay for each new result.
                    pendingCursor = data;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(this::flushPendingCursor, 300);
                }
            } else {
                // An empty or null result is swapped immediately. When a placeholder is supplied,
                // it replaces the list, which becomes GONE.
                adapter.swapCursor(data);
                final View emptyView = createEmptyView(overlayFrame);
                if (emptyView != null) {
                    overlayFrame.addView(emptyView);
                    overlayFrame.setVisibility(View.VISIBLE);
                    getListView().setVisibility(View.GONE);
                }
            }
        }

        if (firstLoad) {
            firstLoad = false;
            // Posted to the list's queue so it runs after the current load handling has finished.
            getListView().post(this::notifyHost);
        }
    }

    /**
     * Scroll hooks called by the list's scroll listener; they do nothing by default.
     */
    public void onScrollUp() {
    }

    public void onScrollDown() {
    }

    public void onScrollDownFirst() {
    }

    public void onScrollUpFirst() {
    }

    /**
     * Showing makes the overlay visible, animates its alpha from the current value to 1 over 250
     * ms, and spins the plug image. Hiding stops the spin, hides the wheel and fades to 0, setting
     * the overlay GONE only when the fade ends.
     */
    public void showProgress(boolean show) {
        if (show) {
            progressWheel.setVisibility(View.VISIBLE);

            progressOverlay.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(progressOverlay, "alpha", 1.0f).setDuration(250).start();
            progressPlugImage.startAnimation(progressLoaderAnim);

        } else {
            progressPlugImage.clearAnimation();

            progressWheel.setVisibility(View.GONE);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(progressOverlay, "alpha", 0.0f).setDuration(250);
            fadeOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    progressOverlay.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            fadeOut.start();
        }
    }

    @Override
    public void applyToolbarTheme() {
        // Setting the adapter again makes the list recreate its rows, so they pick up the new
        // theme.
        super.applyToolbarTheme();
        if (getListView() != null) {
            getListView().setAdapter(getAdapter());
        }
    }
}
