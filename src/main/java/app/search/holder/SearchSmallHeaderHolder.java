/*
 * Binds a small search header whose title comes either from a resource id or from a string
 * resolved at runtime, with no click handling.
 */
package app.search.holder;

import app.ads3.ListEventListener;
import app.holders.BaseViewHolder;
import app.cover.VariousHelper;
import app.feed.items.TitleResItem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

public class SearchSmallHeaderHolder extends BaseViewHolder {

    private final TextView titleView;

    public SearchSmallHeaderHolder(@NonNull View itemView, ListEventListener clickListener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }

    public static SearchSmallHeaderHolder create(@NonNull ViewGroup parent, ListEventListener clickListener) {
        return new SearchSmallHeaderHolder(inflate(parent, R.layout.layout_search_header_small), clickListener);
    }

    /**
     * A non-zero titleRes wins; with 0, the title string goes through
     * VariousHelper.resolveStringResource. The top padding comes from resolveTopDp with 0 as its
     * first argument, and the other paddings keep their layout values. The title is made
     * non-clickable and non-focusable on every bind.
     */
    public void bind(TitleResItem headerItem) {
        if (headerItem.titleRes != 0) {
            titleView.setText(headerItem.titleRes);
        } else {
            titleView.setText(VariousHelper.resolveStringResource(itemView.getContext(), headerItem.title));
        }

        titleView.setPadding(
                titleView.getPaddingLeft(),
                headerItem.resolveTopDp(0, titleView.getContext()),
                titleView.getPaddingRight(),
                titleView.getPaddingBottom());

        titleView.setClickable(false);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
    }
}
