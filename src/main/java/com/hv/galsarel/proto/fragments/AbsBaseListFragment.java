/*
 * Builds a cursor-backed list screen on top of BaseFragment. onCreateView inflates the subclass
 * layout, looks up the list, toolbar, side boxes, FAB buttons and progress and overlay views,
 * applies layout tweaks chosen by the overridable flag methods, attaches the subclass adapter and
 * installs a scroll listener. onActivityCreated starts the loader for getLoaderId. That triggers
 * onCreateLoader, which hides the list and shows the progress overlay. Then onLoadFinished swaps
 * the cursor into the adapter, clears the overlay frame and either fades the list in or shows a
 * no-data view. The view fields are set in onCreateView and read by the later callbacks, which
 * assume the view exists.
 */
package com.hv.galsarel.proto.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.data.ItemProto;
import com.hv.galsarel.proto.views.CircleThemeView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class AbsBaseListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * View references are transient because BaseFragment is Serializable; they are looked up again
     * on each onCreateView.
     */
    private transient Toolbar toolbar;
    private transient LinearLayout topBox;
    private transient LinearLayout bottomBox;
    private transient LinearLayout leftBox;
    private transient LinearLayout rightBox;
    private transient AbsListView list;
    private transient FloatingActionButton fabButton;
    private transient FloatingActionButton fabExtraToolbarButton;
    private transient CursorAdapter mSimpleCursorAdapter;
    private transient FrameLayout overlayFrame;
    private transient View progressOverlay;
    private transient View progressPlugImage;
    private transient MaterialProgressBar mProgressWheel;
    private transient RotateAnimation progressAnim;
    private transient TextView secondary_title;
    private transient TextView secondary_subtitle;
    /**
     * Guards the one-time loadFinish post in onLoadFinished. It is never set back to true, so a
     * retained instance reports only its first load.
     */
    private boolean isFirstLoad = true;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getSecondaryTitle() {
        return secondary_title;
    }

    public TextView getSecondarySubTitle() {
        return secondary_subtitle;
    }

    public MaterialProgressBar getProgressWheel() {
        return mProgressWheel;
    }

    public FrameLayout getOverlayFrame() {
        return overlayFrame;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the returned view to
        // container itself.
        View rootView = inflater.inflate(getLayoutRes(), container, false);

        // Spins the plug image about its own centre, one full turn every 900 ms, repeating
        // forever; showProgressOverlay starts and clears it.
        progressAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        progressAnim.setDuration(900);
        progressAnim.setRepeatCount(Animation.INFINITE);
        progressAnim.setRepeatMode(Animation.RESTART);
        progressAnim.setInterpolator(new LinearInterpolator());

        // Every id looked up here must exist in getLayoutRes's layout with the cast type. list and
        // overlayFrame are dereferenced later without null checks, and so are the progress views
        // when isShowProgressOverlay is true.
        list = (AbsListView) rootView.findViewById(R.id.list);
        fabButton = (FloatingActionButton) rootView.findViewById(R.id.fabButton);
        fabExtraToolbarButton = (FloatingActionButton) rootView.findViewById(R.id.fabExtraToolbarButton);

        topBox = (LinearLayout) rootView.findViewById(R.id.top_box);
        bottomBox = (LinearLayout) rootView.findViewById(R.id.bottom_box);
        leftBox = (LinearLayout) rootView.findViewById(R.id.left_box);
        rightBox = (LinearLayout) rootView.findViewById(R.id.right_box);

        overlayFrame = (FrameLayout) rootView.findViewById(R.id.overlayFrame);
        progressOverlay = rootView.findViewById(R.id.progressOverlay);
        progressPlugImage = rootView.findViewById(R.id.progressPlugImage);
        mProgressWheel = (MaterialProgressBar) rootView.findViewById(R.id.mProgressWheel);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        secondary_title = (TextView) rootView.findViewById(R.id.secondary_title);
        secondary_subtitle = (TextView) rootView.findViewById(R.id.secondary_subtitle);

        // With the toolbar hidden, all list margins are cleared. The change is posted to the list
        // so it runs after onCreateView returns. It assumes the list's params are
        // RelativeLayout.LayoutParams.
        if (toolbar != null && !isToolbarVisible()) {
            toolbar.setVisibility(View.GONE);
            list.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout.LayoutParams) list.getLayoutParams()).setMargins(0, 0, 0, 0);
                }
            });
        }

        // Replaces the list's layout params so it sits below top_extra_layout and between the
        // bottom, left and right boxes, with no margins. It then sets top padding to
        // toolbar_extra_list_padding and keeps the existing bottom padding.
        if (useExtraToolbar()) {
            rootView.findViewById(R.id.top_extra_layout).setVisibility(View.VISIBLE);
            fabExtraToolbarButton.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, R.id.top_extra_layout);
            lp.addRule(RelativeLayout.ABOVE, R.id.bottom_box);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_box);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.right_box);

            list.setLayoutParams(lp);
            list.setPadding(0, getResources().getDimensionPixelSize(R.dimen.toolbar_extra_list_padding), 0, list.getPaddingBottom());
        }

        if (isShowProgressOverlay()) {
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        // The adapter is created once per view; its cursor arrives later through onLoadFinished.
        mSimpleCursorAdapter = getSimpleCursorAdapter();
        list.setAdapter(mSimpleCursorAdapter);
        // Tells scroll direction by comparing the first visible position with the previous one. A
        // larger index fires onScrollToTop, a smaller one fires onScrollToBottom, and an equal one
        // fires nothing. Example: positions 0, 3, 5 fire onScrollToTop twice and
        // onScrollToTopStart once; after idle, 5 then 2 fires onScrollToBottom and
        // onScrollToBottomStart.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean firstScrollTopCall = true;
            private boolean firstScrollBottomCall = true;
            // Starts at 0, so the first callback is compared against position 0.
            private int prevScrollTop = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both Start flags are re-armed only at idle. A session that changes direction
                // without stopping still gets one Start call per direction.
                if (scrollState == SCROLL_STATE_IDLE) {
                    firstScrollTopCall = true;
                    firstScrollBottomCall = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > prevScrollTop) {
                    onScrollToTop();
                    if (firstScrollTopCall) {
                        onScrollToTopStart();
                        firstScrollTopCall = false;
                    }
                } else if (firstVisibleItem < prevScrollTop) {
                    onScrollToBottom();
                    if (firstScrollBottomCall) {
                        onScrollToBottomStart();
                        firstScrollBottomCall = false;
                    }
                }

                prevScrollTop = firstVisibleItem;
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When a subclass returns false, no loader starts here, and the adapter has no cursor
        // until the subclass starts one itself.
        if (initLoaderOnStart()) {
            getLoaderManager().initLoader(getLoaderId(), null, this);
        }
    }

    /**
     * onScrollToTop and onScrollToBottom is an event whenever user scrolls
     * TOP and BOTTOM are the direction user have scrolled
     */
    public void onScrollToTop() {
    }

    /**
     * same as <code>onScrollToTop</code> but called only one time for scroll session
     * called when actual scroll to top starts
     */
    public void onScrollToTopStart() {
    }

    public void onScrollToBottom() {
    }

    /**
     * same as <code>onScrollToBottom</code> but called only one time for scroll session
     * called when actual scroll to bottom starts
     */
    public void onScrollToBottomStart() {
    }

    public LinearLayout getTopBox() {
        return topBox;
    }

    public LinearLayout getBottomBox() {
        return bottomBox;
    }

    public LinearLayout getLeftBox() {
        return leftBox;
    }

    public LinearLayout getRightBox() {
        return rightBox;
    }

    /**
     * Overridable switches read by onCreateView, onCreateLoader and onLoadFinished. The defaults
     * give a fade-in list, a visible toolbar, no extra toolbar, no progress overlay, a loader
     * started in onActivityCreated, and a list hidden while loading.
     */
    public boolean animateShowList() {
        return true;
    }

    public boolean isShowProgressOverlay() {
        return false;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    public boolean useExtraToolbar() {
        return false;
    }

    public boolean initLoaderOnStart() {
        return true;
    }


    public boolean hideListOnCreateLoader() {
        return true;
    }

    /**
     * The only loader id that onCreateLoader answers; any other id gets null.
     */
    public abstract int getLoaderId();

    /**
     * Called from onCreateLoader each time the loader for getLoaderId is created.
     */
    public abstract CursorLoader getCursorLoader();

    /**
     * The layout must contain every id looked up in onCreateView.
     */
    public abstract int getLayoutRes();

    /**
     * Called once per onCreateView; the returned adapter is kept in mSimpleCursorAdapter.
     */
    public abstract CursorAdapter getSimpleCursorAdapter();

    public FloatingActionButton getExtraToolbarFab() {
        return fabExtraToolbarButton;
    }

    /**
     * Returns the view to place in overlayFrame when a load yields no rows; null, the default,
     * shows nothing. It is consulted only when animateShowList is false.
     */
    public View getNoDataView(View parent) {
        return null;
    }

    /**
     * Inflates layout_no_list_data with overlayFrame used only for layout params, ready for
     * getNoDataView to return. A null iconColor leaves the circle colour unset and tags the circle
     * with tag_theme_circle_theme_view instead. A non-null buyProClick reveals and wires the
     * premium box and replaces iconResource with the diamond drawable.
     */
    public View inflateNoDataView(String text1, String text2, Integer iconColor, int iconResource, View.OnClickListener onIconClick, View.OnClickListener buyProClick) {
        View res = LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_list_data, overlayFrame, false);
        ImageView noDataIcon = (ImageView) res.findViewById(R.id.noDataIcon);
        TextView noDataTitle1 = (TextView) res.findViewById(R.id.noDataTitle1);
        TextView noDataTitle2 = (TextView) res.findViewById(R.id.noDataTitle2);
        CircleThemeView noDataCircle = (CircleThemeView) res.findViewById(R.id.noDataCircle);

        if (iconColor != null) {
            noDataCircle.setCircleColor(iconColor);
        }
        else {
            noDataCircle.setTag(getResources().getString(R.string.tag_theme_circle_theme_view));
        }
        noDataIcon.setImageResource(iconResource);
        noDataTitle1.setText(text1);
        noDataTitle2.setText(text2);

        res.findViewById(R.id.noDataIconBox)
                .setOnClickListener(onIconClick);

        if (buyProClick != null) {
            res.findViewById(R.id.buyPremiumBox).setVisibility(View.VISIBLE);
            res.findViewById(R.id.buyPremiumClick).setOnClickListener(buyProClick);
            noDataIcon.setImageResource(R.drawable.diamond_48dp);
        }

        return res;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Runs whenever the loader is created, before getCursorLoader. Hiding the list here lets
        // onLoadFinished reveal it.
        if (hideListOnCreateLoader()) {
            getAbsListView().setVisibility(View.INVISIBLE);
        }
        if (isShowProgressOverlay()) {
            progressOverlay.setVisibility(View.VISIBLE);
        }
        return id == getLoaderId() ? getCursorLoader() : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor also closes the previously held cursor, unlike swapCursor.
        mSimpleCursorAdapter.changeCursor(data);
        // The frame is emptied first so every load starts from a cleared overlay; the non-animated
        // branch re-adds a no-data view when needed.
        overlayFrame.setVisibility(View.GONE);
        overlayFrame.removeAllViews();
        if (isShowProgressOverlay()) {
            showProgressOverlay(false);
        }

        // When animated, the list fades from alpha 0 to 1 over 250 ms and becomes visible as the
        // fade starts; this path never adds a no-data view.
        if (animateShowList()) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(250);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getAbsListView().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getAbsListView().clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            getAbsListView().startAnimation(alphaAnimation);
        }
        else {
            getAbsListView().setVisibility(View.VISIBLE);
            // A null cursor counts as empty, the same as zero rows.
            if (data == null || data.getCount() <= 0) {
                View noDataView = getNoDataView(overlayFrame);
                if (noDataView != null) {
                    overlayFrame.addView(noDataView);
                    overlayFrame.setVisibility(View.VISIBLE);
                }
            } else {
                overlayFrame.removeAllViews();
                overlayFrame.setVisibility(View.GONE);
            }
        }


        // Posted to the list so loadFinish runs after the current pass, and only for this
        // instance's first load.
        if (isFirstLoad) {
            isFirstLoad = false;
            getAbsListView().post(new Runnable() {
                @Override
                public void run() {
                    loadFinish();
                }
            });
        }
    }

    /**
     * setSelection(0) jumps to the first item without smooth scrolling. It does nothing before
     * onCreateView has set the list.
     */
    public void scrollToTop() {
        if (getAbsListView() != null) {
            getAbsListView().setSelection(0);
        }
    }

    /**
     * Showing makes the wheel and overlay visible, fades the overlay to alpha 1 and spins the plug
     * image. Hiding stops the spin, hides the wheel at once and fades the overlay to alpha 0 over
     * 250 ms, setting GONE only when that fade ends.
     */
    public void showProgressOverlay(boolean show) {
        if (show) {
            mProgressWheel.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
            // Given one target value, ObjectAnimator starts from the overlay's current alpha, so a
            // half-finished fade continues from where it is.
            ObjectAnimator.ofFloat(progressOverlay, "alpha", 1f)
                    .setDuration(250)
                    .start();

            progressPlugImage.startAnimation(progressAnim);
        } else {
            progressPlugImage.clearAnimation();
            mProgressWheel.setVisibility(View.GONE);

            ObjectAnimator anim = ObjectAnimator.ofFloat(progressOverlay, "alpha", 0f)
                    .setDuration(250);
            anim.addListener(new Animator.AnimatorListener() {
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
            anim.start();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the loader's cursor so the list no longer reads it.
        mSimpleCursorAdapter.changeCursor(null);
    }

    public FloatingActionButton getFabButton() {
        return fabButton;
    }

    public CursorAdapter getAdapter() {
        return mSimpleCursorAdapter;
    }

    /**
     * Moves the adapter's shared cursor to position and converts that row with
     * ItemProto.fromCursor, leaving the cursor there. A null cursor, before the first load or
     * after a reset, throws.
     */
    public <T> T getItemFromPos(int position, Class<T> itemClass) {
        Cursor c = getAdapter().getCursor();
        c.moveToPosition(position);
        return ItemProto.fromCursor(c, itemClass);
    }

    protected AbsListView getAbsListView() {
        return list;
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Setting the same adapter again makes the list rebuild its item views under the new theme.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (getAbsListView() != null) {
            getAbsListView().setAdapter(getAdapter());
        }
    }

    /**
     * Resets the list padding: the top gets the extra-toolbar padding when useExtraToolbar is
     * true, otherwise zero, and all other sides get zero.
     */
    @Override
    public void changeAdVisibility(boolean isVisible) {
        if (getAbsListView() != null) {
            getAbsListView().setPadding(0, useExtraToolbar() ? getResources().getDimensionPixelSize(R.dimen.toolbar_extra_list_padding) : 0, 0,
                    0);
        }
    }
}
