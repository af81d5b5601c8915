/*
 * Row for a SearchTitleItem: bind stores the item and shows its query text. The click set once in
 * the constructor sends the stored item to the listener.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;
import app.feed.items.SearchTitleItem;
import app.holders.BaseViewHolder;

/**
 * A past search in the smart search history; a tap hands the item to the listener.
 */
public class SuggestViewHolder extends BaseViewHolder {

    private final TextView titleView;
    private final ListEventListener listener;
    /**
     * Null until the first bind; taps before then, or with no listener, are ignored.
     */
    private SearchTitleItem item;

    public SuggestViewHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.text);
        itemView.setOnClickListener(v -> {
            if (this.listener != null && item != null) {
                this.listener.onData(item);
            }
        });
    }

    public static SuggestViewHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new SuggestViewHolder(inflate(parent, R.layout.layout_search_suggest_item_v2), listener);
    }

    public void bind(SearchTitleItem item) {
        this.item = item;
        // Only the query is shown; the whole item still goes to the listener on tap.
        titleView.setText(item.query);
    }
}
