/*
 * Row for a LabelButtonItem: bind shows the label, shows the button text as a subtitle when
 * present, and sets vertical padding from the item. A click sends the item's next value, not the
 * item itself, to the listener.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;
import app.feed.items.LabelButtonItem;
import app.holders.BaseViewHolder;

/**
 * A row of a "lists" module: its label and button text; a tap opens the row's next target.
 */
public class SimpleViewHolder extends BaseViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;
    private final ListEventListener listener;
    private LabelButtonItem item;

    public SimpleViewHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.subtitle);
        itemView.setOnClickListener(v -> {
            if (this.listener != null && item != null) {
                // The listener gets the item's next field, so it receives the destination rather
                // than this row.
                this.listener.onData(item.next);
            }
        });
    }

    public static SimpleViewHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new SimpleViewHolder(inflate(parent, R.layout.layout_search_simple), listener);
    }

    public void bind(LabelButtonItem item) {
        this.item = item;
        titleView.setText(item.label);
        subtitleView.setText(item.button);
        // A null button hides the subtitle with GONE, so it takes no space; a later bind with text
        // shows it again.
        subtitleView.setVisibility(item.button != null ? View.VISIBLE : View.GONE);
        // Only top and bottom padding follow the item; left and right keep what the view already
        // had.
        itemView.setPadding(
                itemView.getPaddingLeft(),
                item.resolveTopDp(0, itemView.getContext()),
                itemView.getPaddingRight(),
                item.resolveBottomDp(0, itemView.getContext())
        );
    }
}
