/*
 * Row holding a SimpleBlock: bind stores the block and shows its label and subtitle, and the click
 * set once in the constructor reads whichever block was bound last.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;
import app.feed.items.SimpleBlock;
import app.holders.BaseViewHolder;

/**
 * A bar with a label and a subtitle; a tap hands the block to the listener.
 */
public class ActionsBarViewHolder extends BaseViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;
    private final ListEventListener listener;
    /**
     * Null until the first bind; a tap before then reaches no listener.
     */
    private SimpleBlock item;

    public ActionsBarViewHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.subtitle);
        // One click handler per holder reads the field at tap time, so rebinding a recycled row
        // needs no new handler.
        itemView.setOnClickListener(v -> {
            if (this.listener != null && item != null) {
                this.listener.onData(item);
            }
        });
    }

    public static ActionsBarViewHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new ActionsBarViewHolder(inflate(parent, R.layout.layout_search_actions_bar), listener);
    }

    public void bind(SimpleBlock item) {
        this.item = item;
        titleView.setText(item.label);
        subtitleView.setText(item.subtitle);
    }
}
