/*
 * Base fragment that shows a cursor-backed list in a RecyclerView, fed by a loader that each
 * subclass defines through createAdapter, createLoader and getLoaderId. onCreateView inflates
 * getLayoutRes(), sets up the toolbar and its edge-to-edge top insets, and attaches a fresh
 * adapter. onActivityCreated then starts the loader if shouldStartLoaderOnCreate() allows it. The
 * loader callbacks can hide the list while loading, swap each finished cursor into the adapter,
 * and show createEmptyView's view in the overlay frame instead of the list when the cursor is null
 * or empty. A subclass that turns off the start on create must call startLoader itself.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.CursorRecyclerAdapter;
import com.hv.galsarel.proto.recycler.LinearLayoutManagerHv;

import app.cover.VariousHelper;

import app.theme.ThemeHelper;

public abstract class BaseRecyclerFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView recyclerView;
    private FloatingActionButton fabExtraToolbarButton;
    private FrameLayout overlayFrame;
    private Toolbar toolbar;
    private TextView secondaryTitle;
    private TextView secondarySubtitle;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Created anew in each onCreateView, so it is null until the view exists. onLoadFinished and
     * onLoaderReset use it directly, so they rely on the view having been created first.
     */
    private transient CursorRecyclerAdapter adapter;

    public CursorRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Called once per onCreateView. The result is set on the RecyclerView and later receives each
     * loader cursor through swapCursor.
     */
    public abstract CursorRecyclerAdapter createAdapter();

    /**
     * onCreateLoader returns this only when the requested id equals getLoaderId().
     */
    public abstract CursorLoader createLoader();

    /**
     * The same id starts the loader in startLoader and is matched in onCreateLoader, so it must
     * stay constant for the fragment's life.
     */
    public abstract int getLoaderId();

    /**
     * onLoadFinished passes the overlay frame here, not the root view, so a subclass can use it as
     * the parent when inflating. The default null keeps an empty list visible with no overlay.
     */
    public View createEmptyView(View rootView) {
        return null;
    }

    /**
     * The layout must contain the recycler and overlayFrame ids, which are used without null
     * checks; toolbar, toolbar_box, allFrame and content_container are optional.
     */
    public int getLayoutRes() {
        return R.layout.fragment_base_recyclerview;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Inflated against overlayFrame without attaching, so it gets that frame's layout params;
     * title and body are string resource ids. The button is shown only when a listener is given
     * and the layout has the button. With buttonText 0 it keeps the layout's own label and
     * description but is still shown.
     */
    protected View createPlaceholderView(int title, int body, int buttonText, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_placeholder_scrolled, overlayFrame, false);

        TextView titleText = view.findViewById(R.id.placeholderTitle);
        titleText.setText(title);

        TextView bodyText = view.findViewById(R.id.placeholderBody);
        bodyText.setText(body);

        if (onClickListener != null) {
            Button button = view.findViewById(R.id.placeholderButtonClick);
            if (button != null) {
                if (buttonText != 0) {
                    button.setContentDescription(getResources().getString(buttonText));
                    button.setText(buttonText);
                }
                button.setOnClickListener(onClickListener);
                button.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    /**
     * Returning false leaves the loader unstarted until startLoader is called.
     */
    public boolean shouldStartLoaderOnCreate() {
        return true;
    }

    /**
     * When true, onCreateLoader makes the list INVISIBLE, which keeps its space, until
     * onLoadFinished shows it again.
     */
    public boolean isHideRecyclerWhileLoading() {
        return true;
    }

    /**
     * initLoader reuses an existing loader with this id and redelivers its last result instead of
     * restarting it.
     */
    public void startLoader() {
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        recyclerView = rootView.findViewById(R.id.recycler);
        fabExtraToolbarButton = rootView.findViewById(R.id.fabExtraToolbarButton);
        overlayFrame = rootView.findViewById(R.id.overlayFrame);
        secondaryTitle = rootView.findViewById(R.id.secondary_title);
        secondarySubtitle = rootView.findViewById(R.id.secondary_subtitle);
        toolbar = rootView.findViewById(R.id.toolbar);
        // Inset handling is set up only when a toolbar exists and edge-to-edge is allowed;
        // otherwise the toolbar only gets its style.
        if (toolbar != null && ThemeHelper.isEdgeToEdgeAllowed(rootView.getContext())) {
            // Captured once, before the listener, so each inset callback adds insetTop to the
            // original padding instead of piling onto the last result.
            final int recyclerViewPaddingTop = recyclerView.getPaddingTop();
            final int toolbarPaddingTop = toolbar.getPaddingTop();
            // For example, a density of 2.75 gives (int) 22.0 = 22 px.
            final int insetPadding = (int) (getResources().getDisplayMetrics().density * 8F); // 8dp
            VariousHelper.addTopInsetListener(rootView, insetTop -> {
                // With a toolbar_box, the box is padded below the status bar and the list scrolls
                // beneath it; without one, the toolbar itself is padded and the content container
                // is pushed down.
                View toolbarBox = rootView.findViewById(R.id.toolbar_box);
                if (toolbarBox != null) {
                    toolbarBox.setPadding(
                            toolbar.getPaddingLeft(),
                            toolbarPaddingTop + insetTop,
                            toolbar.getPaddingRight(),
                            toolbar.getPaddingBottom());
                    toolbarBox.setBackgroundColor(ThemeHelper.getToolbarDimmedColor(toolbarBox.getContext()));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    // Dropping the BELOW rule lets the list start at the top of its parent, behind
                    // the box, and the top padding keeps the first row clear. For example, padding
                    // 0, gap 22, toolbar size 154 and inset 66 give 0 + 22 + 154 + 66 = 242 px.
                    layoutParams.removeRule(RelativeLayout.BELOW);
                    recyclerView.setPadding(
                            recyclerView.getPaddingLeft(),
                            recyclerViewPaddingTop + insetPadding + getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) + insetTop,
                            recyclerView.getPaddingRight(),
                            recyclerView.getPaddingBottom());
                } else {
                    ThemeHelper.applyToolbarStyle(toolbar);
                    // Only layouts that contain allFrame get the toolbar padding and the container
                    // margin.
                    if (rootView.findViewById(R.id.allFrame) != null) {
                        toolbar.setPadding(
                                toolbar.getPaddingLeft(),
                                toolbarPaddingTop + insetTop,
                                toolbar.getPaddingRight(),
                                toolbar.getPaddingBottom());
                        final View contentContainer = rootView.findViewById(R.id.content_container);
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
                        // Set fresh on each callback, so it does not grow, and requestLayout
                        // applies the changed params.
                        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) + insetTop;
                        contentContainer.requestLayout();
                    }
                }
            });
        } else {
            ThemeHelper.applyToolbarStyle(toolbar);
        }

        if (toolbar != null) {
            if (!isToolbarVisible()) {
                toolbar.setVisibility(View.GONE);
                // Once the toolbar is gone, the list's margins are zeroed in a runnable posted to
                // the view's message queue.
                recyclerView.post(() -> {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                });
            }
        }

        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManagerHv(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldStartLoaderOnCreate()) {
            startLoader();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (isHideRecyclerWhileLoading() && recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
        // Any other id gets no loader, though the list was already hidden above for it.
        if (id == getLoaderId()) {
            return createLoader();
        }
        return null;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the cursor so the adapter stops reading one the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The overlay is cleared and the list shown before the branch, so each result starts from
        // the same state.
        adapter.swapCursor(data);
        overlayFrame.setVisibility(View.GONE);
        overlayFrame.removeAllViews();
        recyclerView.setVisibility(View.VISIBLE);
        // A null cursor or zero rows leads to the empty view. If createEmptyView returns null, the
        // empty list stays visible.
        if (data == null || data.getCount() <= 0) {
            View emptyView = createEmptyView(overlayFrame);
            if (emptyView != null) {
                overlayFrame.addView(emptyView);
                overlayFrame.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            overlayFrame.removeAllViews();
            overlayFrame.setVisibility(View.GONE);
        }
    }

    public FloatingActionButton getFab() {
        return fabExtraToolbarButton;
    }

    @Override
    public void refreshViews() {
        super.refreshViews();

        // Setting the adapter again makes the RecyclerView drop its current item views and bind
        // every row afresh.
        if (recyclerView != null) {
            recyclerView.setAdapter(getAdapter());
        }
    }
}
