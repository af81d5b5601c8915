/*
 * Hosts a horizontal RecyclerView inside a NestedScrollView and sets it up once in the constructor
 * from XML attributes: padding, optional snapping, spacing, and the item layout handed to a
 * StationMenuAdapter. Item lists reach that adapter through the setItems family or replaceItems,
 * optionally with a callback after the next global layout. With useLayoutMeasure set, onMeasure
 * picks an item width that leaves a fraction of one item showing at the end of the row, stores it
 * with a matching height, and forces this view's height to that item height. A scroll listener
 * holds off layout in an enclosing RecyclerView while the list moves and reports the offset when
 * it stops.
 */
package com.belritra.widget.actionslayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import java.util.ArrayList;

import ui.actions.ItemClickListener;
import app.feed.items.ListItem;
import ui.actions.OnScrollIdleListener;
import ui.actions.SpacingItemDecoration;
import ui.actions.StationMenuAdapter;
import ui.actions.SwipeGuardRecyclerView;

public class ActionsLayout extends NestedScrollView {

    private StationMenuAdapter adapter;
    private SwipeGuardRecyclerView recyclerView;
    /**
     * Set by setOnScrollIdle; while null, idle offsets are not reported.
     */
    private OnScrollIdleListener scrollIdleListener;

    /**
     * Base item width in px. At 0, onMeasure skips the width computation and copies the raw sizes
     * instead.
     */
    private int itemWidth = 0;
    /**
     * Upper bound applied by clampItemWidth; 0 means no bound.
     */
    private int itemWidthMax = 0;
    /**
     * Fraction of one item width that the computed layout leaves visible after the whole items,
     * for example 0.6 of the last item.
     */
    private float itemWidthHideFactor = .6f;
    private int itemHeight = 0;
    private int itemPadding = 0;
    private boolean itemSnapping = false;
    private int itemLayout = 0;
    /**
     * Order is left, top, right, bottom, as filled from the attributes in initFromAttributes.
     */
    private final int[] listPadding = new int[4];
    private int listPaddingLeftExtra = 0;
    /**
     * When above 0, the item height is the measured width times this ratio, and itemHeight is not
     * used for scaling.
     */
    private float itemHeightToWidth = 0;

    /**
     * Both measured sizes are written only in onMeasure and only when useLayoutMeasure is true;
     * they read 0 before the first measure or when that flag is off.
     */
    private int measuredItemWidth = 0;
    private int measuredItemHeight = 0;
    private boolean useLayoutMeasure = false;

    public ActionsLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // With no attrs, every field keeps its initializer default and the list is still built
        // below.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActionsLayout);
            itemWidth = ta.getDimensionPixelSize(R.styleable.ActionsLayout_itemWidth, 0);
            itemWidthMax = ta.getDimensionPixelSize(R.styleable.ActionsLayout_itemWidthMax, 0);
            itemWidthHideFactor = ta.getFloat(R.styleable.ActionsLayout_itemWidthHideFactor, 0.6f);
            itemHeight = ta.getDimensionPixelSize(R.styleable.ActionsLayout_itemHeight, 0);
            itemHeightToWidth = ta.getFloat(R.styleable.ActionsLayout_itemHeightToWidth, 0f);
            itemPadding = ta.getDimensionPixelSize(R.styleable.ActionsLayout_itemPadding, 0);
            itemSnapping = ta.getBoolean(R.styleable.ActionsLayout_itemSnapping, false);
            itemLayout = ta.getResourceId(R.styleable.ActionsLayout_itemLayout, 0);
            useLayoutMeasure = ta.getBoolean(R.styleable.ActionsLayout_useLayoutMeasure, false);

            listPadding[0] = ta.getDimensionPixelSize(R.styleable.ActionsLayout_listPaddingLeft, 0);
            listPadding[1] = ta.getDimensionPixelSize(R.styleable.ActionsLayout_listPaddingTop, 0);
            listPadding[2] = ta.getDimensionPixelSize(R.styleable.ActionsLayout_listPaddingRight, 0);
            listPadding[3] = ta.getDimensionPixelSize(R.styleable.ActionsLayout_listPaddingBottom, 0);

            listPaddingLeftExtra = ta.getDimensionPixelSize(R.styleable.ActionsLayout_listPaddingLeftExtra, 0);

            // The values are already copied into fields, so the TypedArray can be handed back
            // here.
            ta.recycle();
        }

        // Only values above 1 are reset; 0 or negative factors pass through unchanged.
        if (itemWidthHideFactor > 1) {
            itemWidthHideFactor = 0.6f;
        }

        // The adapter is given this view and the item layout resource id, which stays 0 when the
        // attribute is absent.
        adapter = new StationMenuAdapter(this, itemLayout);

        final LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false){
        };


        recyclerView = new SwipeGuardRecyclerView(context);
        // Left padding is the sum of both left attributes, e.g. 16 + 8 = 24 px. Because
        // clipToPadding is off, items scroll through the padding instead of being cut at it.
        recyclerView.setPadding(listPadding[0] + listPaddingLeftExtra, listPadding[1], listPadding[2], listPadding[3]);
        recyclerView.setClipToPadding(false);
        // Keeps the horizontal list from taking part in nested scrolling with this
        // NestedScrollView.
        recyclerView.setNestedScrollingEnabled(false);
        // No change animations by default; setItemAnimator can install one later.
        recyclerView.setItemAnimator(null);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        recyclerView.setHorizontalScrollBarEnabled(false);
        // FrameLayout params match what NestedScrollView, a FrameLayout, expects from its child.
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Item views cannot take focus; only the list itself can.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Any non-idle state suppresses layout of an enclosing RecyclerView, and
                        // reaching idle releases it. This keeps parent layout passes from running
                        // mid-scroll, and a missed idle would leave the parent suppressed.
                        if (getParent() instanceof RecyclerView) {
                            ((RecyclerView) getParent()).suppressLayout(newState != RecyclerView.SCROLL_STATE_IDLE);
                        }

                        // The offset is the list's horizontal scroll offset in pixels as computed
                        // by RecyclerView.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollIdleListener != null) {
                            scrollIdleListener.onScrollIdle(recyclerView.computeHorizontalScrollOffset());
                        }
                    }
                }
        );

        // The snap helper is attached only when itemSnapping is true.
        if (itemSnapping) {
            // LinearSnapHelper settles the item nearest the list's center into the center after a
            // fling or drag.
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }

        // The decoration is added only for positive padding, yet onMeasure adds itemPadding to
        // each item's full width whether or not it is added.
        if (itemPadding > 0) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(itemPadding));
        }

        // The list becomes this view's only child; NestedScrollView accepts just one direct child,
        // so adding another view later throws.
        addView(recyclerView);
    }

    /**
     * Caps a computed width at itemWidthMax when that is positive. For example, max 200 and
     * candidate 250 give 200; with max 0, 250 is returned as is.
     */
    private int clampItemWidth(int candidateWidth) {
        if (itemWidthMax > 0 && candidateWidth > itemWidthMax) {
            return itemWidthMax;
        }
        return candidateWidth;
    }

    /**
     * The callback is null, so the layout-wait flag has no effect here.
     */
    public void setItems(ArrayList<ListItem> items, boolean forceScrollToFist) {
        setItemsWithCallbackAndLayoutWait(items, forceScrollToFist, null, true);
    }

    public void setItemsWithCallback(ArrayList<ListItem> items, boolean forceScrollToFist, @Nullable Runnable callback) {
        setItemsWithCallbackAndLayoutWait(items, forceScrollToFist, callback, true);
    }

    /**
     * The scroll to position 0 runs before the adapter receives the new items.
     */
    public void setItemsWithCallbackAndLayoutWait(ArrayList<ListItem> items, boolean forceScrollToFist, @Nullable Runnable callback, boolean waitForLayout) {
        if (forceScrollToFist) {
            recyclerView.scrollToPosition(0);
        }

        int currentItemCount = adapter.getItemCount();

        adapter.updateItems(items);

        currentItemCount = adapter.getItemCount();

        if (callback != null) {
            // The one-shot listener removes itself before running the callback, so the callback
            // runs once, on the next global layout of this view's tree after registration,
            // whatever triggers it.
            if (waitForLayout) {
                getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                callback.run();
                            }
                        }
                );
            } else {
                // Without waiting, the callback runs synchronously right after updateItems
                // returns.
                callback.run();
            }
        }
    }

    /**
     * Goes straight to the adapter with no scroll reset and no callback.
     */
    public void replaceItems(ArrayList<ListItem> items) {
        adapter.replaceItems(items);
    }

    public ArrayList<ListItem> getItems() {
        return adapter.getItems();
    }

    public int getMeasuredItemHeight() {
        return measuredItemHeight;
    }

    public int getMeasuredItemWidth() {
        return measuredItemWidth;
    }

    /**
     * Returns the layout manager's saved state, which includes the scroll position, or null when
     * no manager is set.
     */
    @Nullable
    public Parcelable getSaveInstanceState() {
        if (recyclerView.getLayoutManager() != null) {
            return recyclerView.getLayoutManager().onSaveInstanceState();
        }

        return null;
    }

    public boolean isScrollIdle() {
        return recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    public void restoreLayoutState(@Nullable Parcelable state) {
        // A restore that arrives while the list is scrolling is dropped, not queued for later.
        if (isScrollIdle() && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }

    public void scrollToStart() {
        recyclerView.scrollToPosition(0);
    }

    public void notifyItemChanged(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Worked case: itemWidth 180 and itemPadding 20 give itemFullWidth 200. A parent of 1080
        // gives countNum 5.4, remainder 0.4 and count 5.
        if (useLayoutMeasure) {
            if (itemWidth > 0) {
                int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
                int itemFullWidth = itemWidth + itemPadding;
                float countNum = (float) parentWidth / (float) itemFullWidth;
                float countRemainder = countNum % 1;

                int count = (int) (countNum - countRemainder);

                // Remainder below the factor: count-1 whole items plus the fraction fill the
                // parent. With the numbers above, 1080 / 4.6 = 234.78, rounded to 235. If
                // parentWidth is under one full width, count is 0, the max keeps the divisor at
                // the factor, and 100 / 0.6 gives 167.
                if (countRemainder < itemWidthHideFactor) {
                    measuredItemWidth = clampItemWidth(Math.round(parentWidth / (Math.max(count - 1, 0) + itemWidthHideFactor)));
                    // The ratio is taken against the padded width, so with itemHeight 100 the
                    // height becomes (int)(100 × 235 / 200) = 117.
                    float scaleRatio = (float) measuredItemWidth / (float) itemFullWidth;
                    if (itemHeightToWidth > 0) {
                        measuredItemHeight = (int) (measuredItemWidth * itemHeightToWidth);
                    } else {
                        measuredItemHeight = (int) (itemHeight * scaleRatio);
                    }
                } else if (countRemainder > itemWidthHideFactor) {
                    measuredItemWidth = clampItemWidth(Math.round(parentWidth / (count + itemWidthHideFactor)));
                    float scaleRatio = (float) measuredItemWidth / (float) itemFullWidth;
                    if (itemHeightToWidth > 0) {
                        measuredItemHeight = (int) (measuredItemWidth * itemHeightToWidth);
                    } else {
                        measuredItemHeight = (int) (itemHeight * scaleRatio);
                    }
                } else {
                    // Reached only when the remainder equals the factor exactly; the configured
                    // width is used, still capped.
                    measuredItemWidth = clampItemWidth(itemWidth);
                    if (itemHeightToWidth > 0) {
                        measuredItemHeight = (int) (measuredItemWidth * itemHeightToWidth);
                    } else {
                        measuredItemHeight = itemHeight;
                    }
                }

                // Only the height is forced, to exactly the item height; the width spec passes
                // through unchanged.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredItemHeight, MeasureSpec.EXACTLY);
            } else {
                // Without itemWidth, the raw attributes are exposed and the incoming height spec
                // is left alone.
                measuredItemWidth = itemWidth;
                measuredItemHeight = itemHeight;
            }

            // measured with the resulting height spec
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // With useLayoutMeasure off, both measured item sizes keep their previous values, which
        // start at 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    /**
     * The listener is handed to the adapter as its click listener.
     */
    public void setOnItemRender(ItemClickListener onItemRender) {
        adapter.setClickListener(onItemRender);
    }

    /**
     * Passing null stops the idle reports.
     */
    public void setOnScrollIdle(OnScrollIdleListener listener) {
        scrollIdleListener = listener;
    }

    public void setRecyclerImportantForAccessibility(int importantForAccessibility) {
        recyclerView.setImportantForAccessibility(importantForAccessibility);
    }

    /**
     * Sharing one pool lets several lists reuse each other's recycled item views.
     */
    public void setSharedRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        recyclerView.setRecycledViewPool(pool);
    }
}
