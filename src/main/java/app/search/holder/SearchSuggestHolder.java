/*
 * Shows one search-history query as a tappable line of text. A tap sends the item's next value to
 * onData when it has one, and otherwise the item itself. The click handler reads the item field at
 * tap time, so it follows the last bind, and before any bind it passes null.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;

import app.feed.items.SearchHistoryItem;

import app.holders.BaseViewHolder;

public class SearchSuggestHolder extends BaseViewHolder {

    private TextView titleView;
    private ListEventListener listener;
    private SearchHistoryItem item;

    public SearchSuggestHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.text);
        itemView.setOnClickListener((v) -> {
            if (this.listener != null) {
                this.listener.onData(item != null && item.next != null ? item.next : item);
            }
        });
    }

    public static SearchSuggestHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new SearchSuggestHolder(inflate(parent, R.layout.layout_search_suggest_item), listener);
    }

    public void bind(SearchHistoryItem item) {
        this.item = item;
        titleView.setText(item.query);
    }
}
