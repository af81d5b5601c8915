/*
 * Shows an info block whose title, subtitle and button text come from an InfoWithButtonItem.
 * Pressing the button hands that item to the listener.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;

import app.feed.items.InfoWithButtonItem;

import app.holders.BaseViewHolder;

public class PlaceholderHolder extends BaseViewHolder {

    private InfoWithButtonItem placeholder;
    private final TextView titleView;
    private final TextView bodyView;
    private final Button buttonView;
    private final ListEventListener listener;

    public PlaceholderHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;

        titleView = itemView.findViewById(R.id.placeholderTitle);
        bodyView = itemView.findViewById(R.id.placeholderBody);
        buttonView = itemView.findViewById(R.id.placeholderButtonClick);
        // Only the button reacts to taps, not the whole row. The lambda reads placeholder when
        // pressed, so it sends the last bound item, or null before the first bind.
        buttonView.setOnClickListener(view -> {
            if (this.listener != null) {
                this.listener.onData(placeholder);
            }
        });
    }

    public static PlaceholderHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new PlaceholderHolder(BaseViewHolder.inflate(parent, R.layout.item_stations_list_search_full), listener);
    }

    public void bind(InfoWithButtonItem item) {
        placeholder = item;
        // The texts are set with no fallback, so a null field leaves the matching view empty.
        titleView.setText(item.title);
        bodyView.setText(item.subtitle);
        buttonView.setText(item.buttonText);
    }
}
