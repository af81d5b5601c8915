/*
 * Replaces the Leanback title bar with a single text label. Leanback asks the view for its
 * TitleViewAdapter, and of that adapter's calls only setTitle reaches the label. The adapter
 * offers no search affordance, and badge, search-click and visibility calls are ignored.
 */
package com.hv.galsarel.tv.dash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import com.hv.galsarel.R;

/**
 * Simple view for Title (TextView)
 */
public class CustomTitleView extends RelativeLayout implements TitleViewAdapter.Provider {

    private TextView titleView;
    private final TitleViewAdapter titleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            return null;
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
        }

        @Override
        public void setOnSearchClickedListener(View.OnClickListener listener) {
        }

        @Override
        public void setTitle(CharSequence title) {
            CustomTitleView.this.setTitle(title);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
        }
    };

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this view as the parent and attached to it, so the returned root is this
        // layout and the label is found among its children.
        View titleRoot = inflater.inflate(R.layout.tv_title_view, this);
        titleView = titleRoot.findViewById(R.id.title_tv);
        // Lets children draw outside this view's bounds and padding.
        setClipToPadding(false);
        setClipChildren(false);
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return titleViewAdapter;
    }

    /**
     * Only hides the label when a drawable is given. Nothing here draws the drawable or shows the
     * label again, and the adapter never calls this method.
     */
    public void setBadgeDrawable(Drawable drawable) {
        if (drawable != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * A null title is ignored and leaves the old text; any other title also makes a hidden label
     * visible again.
     */
    public void setTitle(CharSequence title) {
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
