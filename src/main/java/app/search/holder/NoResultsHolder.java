/*
 * A placeholder whose title, body and button text are fixed resources set once in the constructor,
 * so only the item changes later, through setItem. The button is made visible and given the same
 * text as its content description. Its click reads the item stored at that moment.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;

import app.feed.items.NoResultsItem;

import app.holders.BaseViewHolder;

/**
 * Fixed "no results" placeholder whose button reports the current NoResultsItem.
 */
public class NoResultsHolder extends BaseViewHolder {

    /**
     * May be null; the button then does nothing.
     */
    private final ListEventListener listener;
    private NoResultsItem item;

    public NoResultsHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;

        ((TextView) itemView.findViewById(R.id.placeholderTitle)).setText(com.hv.galsarel.translations.R.string.search_no_result_head);
        ((TextView) itemView.findViewById(R.id.placeholderBody)).setText(com.hv.galsarel.translations.R.string.search_no_result_lead);


        Button button = itemView.findViewById(R.id.placeholderButtonClick);
        button.setText(com.hv.galsarel.translations.R.string.fav_no_item_browse);
        // Set visible here rather than relying on the layout's default.
        button.setVisibility(View.VISIBLE);
        button.setContentDescription(button.getResources().getString(com.hv.galsarel.translations.R.string.fav_no_item_browse));
        button.setOnClickListener((v) -> {
            if (listener != null) {
                if (item != null) {
                    // Marks the item visible before handing it on. onData receives null if setItem
                    // was never called.
                    item.setVisible(true);
                }
                listener.onData(item);
            }
        });
    }

    public static NoResultsHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new NoResultsHolder(inflate(parent, R.layout.layout_list_placeholder), listener);
    }

    public void setItem(NoResultsItem item) {
        // Replaces the item the next button press will report; the views are not touched.
        this.item = item;
    }
}
