/*
 * Error row for a SearchErrorItem: bind stores the item and copies its title, message and retry
 * label into the views. The retry click, set once in the constructor, sends the stored item to the
 * listener.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;
import app.feed.items.SearchErrorItem;
import app.holders.BaseViewHolder;

/**
 * The failed-search row: title, message and a retry button that hands the item to the listener.
 */
public class PlaceholderViewHolder extends BaseViewHolder {

    private final TextView titleView;
    private final TextView bodyView;
    private final Button retryButton;
    private final ListEventListener listener;
    /**
     * Null until bind; the retry button does nothing before then or without a listener.
     */
    private SearchErrorItem item;

    public PlaceholderViewHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.placeholderTitle);
        bodyView = itemView.findViewById(R.id.placeholderBody);
        retryButton = itemView.findViewById(R.id.placeholderButtonClick);
        retryButton.setOnClickListener(v -> {
            if (this.listener != null && item != null) {
                this.listener.onData(item);
            }
        });
    }

    public static PlaceholderViewHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new PlaceholderViewHolder(inflate(parent, R.layout.layout_explore_error), listener);
    }

    public void bind(SearchErrorItem item) {
        this.item = item;
        titleView.setText(item.title);
        bodyView.setText(item.message);
        // The button text comes from the item too, so each error can name its own action.
        retryButton.setText(item.retryLabel);
    }
}
