/*
 * Renders a footer row whose text is the item's next.footer_button, or the translated search-more
 * string when that is null or empty. A tap on the row sends the last bound TitleLinkItem to the
 * listener.
 */
package app.search.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;

import app.feed.items.TitleLinkItem;

import app.holders.BaseViewHolder;

public class MoreHolder extends BaseViewHolder {

    private final ListEventListener listener;
    private final TextView titleView;
    private TitleLinkItem item;

    public MoreHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.title);
        // The click reads the item field when tapped, so it delivers whatever bind stored last, or
        // null if bind has not run yet.
        itemView.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onData(item);
            }
        });
    }

    public static MoreHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new MoreHolder(BaseViewHolder.inflate(parent, R.layout.layout_search_more), listener);
    }

    public void bind(TitleLinkItem item) {
        this.item = item;
        titleView.setText(item.next != null && !TextUtils.isEmpty(item.next.footer_button) ? item.next.footer_button : itemView.getContext().getString(com.hv.galsarel.translations.R.string.search_more));
    }
}
