/*
 * Hosts a WebView supplied by the HtmlRenderer for a web item and sizes it, converting dp values
 * from the item to pixels with the screen density. bind asks the renderer for the view first. If
 * one comes back, it works out the row margins from the item's padding, writes them into the row's
 * RecyclerView layout params, and gives the WebView fixed params of the computed width and height.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import app.ads3.HtmlRenderer;

import app.feed.items.WebItem;

import app.holders.BaseViewHolder;

import app.fragments2.BasicModernListFragment;

import app.layout.Dimensions;
import app.layout.Padding;

import util.log.LogHelper;

public class ExploreHtmlHolder extends BaseViewHolder {

    private final LogHelper.TagBuilder logger = LogHelper.create("HtmlHolder");

    private final HtmlRenderer listener;

    public ExploreHtmlHolder(@NonNull View itemView, @NonNull HtmlRenderer listener) {
        super(itemView);
        this.listener = listener;
    }

    public static ExploreHtmlHolder create(@NonNull ViewGroup parent, @NonNull HtmlRenderer listener) {
        return new ExploreHtmlHolder(BaseViewHolder.inflate(parent, R.layout.item_explore_html), listener);
    }

    public void bind(WebItem item, BasicModernListFragment fragment, int position) {
        // The row view is cast to ViewGroup here, outside the try, so the inflated layout root
        // must be a ViewGroup. A null result leaves the row's layout as it was.
        WebView view = listener.obtain((ViewGroup) itemView, item, position);
        if(view != null){
            try {
                float density = itemView.getContext().getResources().getDisplayMetrics().density;
                // The cast holds because the row sits in a RecyclerView; these params are changed
                // in place and set back on the row below.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Defaults are full row width and 50 dp height, e.g. 150 px at density 3.0. A
                // positive width or height in the item's dimensions replaces the matching default,
                // so width 320 at density 2.0 gives 640 px.
                int height = Math.round(50 * density);
                final Dimensions dimenItem = item.dimensions;

                if (dimenItem != null) {
                    if (dimenItem.width != null && dimenItem.width > 0) {
                        width = Math.round(dimenItem.width * density);
                    }
                    if (dimenItem.height != null && dimenItem.height > 0) {
                        height = Math.round(dimenItem.height * density);
                    }
                }
                // Without an explicit width the view spans the row, so both side margins apply
                boolean isExternFixed = width == ViewGroup.LayoutParams.MATCH_PARENT;
                int margin16 = Math.round(16 * density);
                Padding padding = item.padding;
                if (padding != null) {
                    // Sides given in the padding are scaled by density and truncated by the int
                    // cast, while the 16 dp default is rounded. A missing left side falls back to
                    // 16 dp, a missing right side to 16 dp only for full-width views, and a
                    // missing top or bottom to 0.
                    lp.leftMargin = padding.left != null ? (int) (padding.left * density) : margin16;
                    lp.topMargin = padding.top != null ? (int) (padding.top * density) : 0;
                    lp.rightMargin = padding.right != null ? (int) (padding.right * density) : isExternFixed ? margin16 : 0;
                    lp.bottomMargin = padding.bottom != null ? (int) (padding.bottom * density) : 0;
                } else {
                    if (isExternFixed) {
                        lp.leftMargin = margin16;
                        lp.rightMargin = margin16;
                    } else {
                        lp.leftMargin = margin16;
                        lp.rightMargin = 0;
                    }
                    lp.topMargin = 0;
                    lp.bottomMargin = 0;
                }
                itemView.setLayoutParams(lp);
                // New params are built on each bind, so a recycled row does not keep the previous
                // item's size.
                FrameLayout.LayoutParams viewLp = new FrameLayout.LayoutParams(width, height);
                view.setLayoutParams(viewLp);
            } catch (Exception e) {
            }
        }
    }
}
