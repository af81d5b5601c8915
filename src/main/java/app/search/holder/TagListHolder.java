/*
 * Displays a row of search tags. bind turns each tag string into a SearchSuggestionItem and passes
 * the list to the ActionsLayout, whose render callback writes each suggestion's text into its
 * entry and reports taps to the listener.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belritra.widget.actionslayout.ActionsLayout;
import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;

import app.feed.items.TagListItem;

import app.feed.model.SearchSuggestionItem;

import app.holders.BaseViewHolder;

import app.feed.items.ListItem;

import java.util.ArrayList;

public class TagListHolder extends BaseViewHolder {

    private ListEventListener listener;
    private ActionsLayout actionsLayout;

    public TagListHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;

        // The inflated root itself must be the ActionsLayout, and each rendered entry view must be
        // a TextView, or the casts fail.
        actionsLayout = (ActionsLayout) itemView;
        actionsLayout.setOnItemRender((item, v) -> {
            SearchSuggestionItem suggestionItem = (SearchSuggestionItem) item;
            TextView textView = (TextView) v;
            textView.setText(suggestionItem.getText());
            v.setOnClickListener(view -> {
                if (this.listener != null) {
                    this.listener.onData(suggestionItem);
                }
            });
        });
    }

    public static TagListHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new TagListHolder(BaseViewHolder.inflate(parent, R.layout.layout_search_tag_list_item), listener);
    }

    public void bind(TagListItem item) {
        ArrayList<ListItem> items = new ArrayList<>();
        // A null item still sends an empty list to the layout instead of skipping the update.
        if (item != null) {
            for (String query : item.tags) {
                items.add(SearchSuggestionItem.fromQuery(query));
            }
        }
        actionsLayout.setItems(items, false);
    }
}
