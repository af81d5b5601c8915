/*
 * Binds a search section header row with a title and an optional action text. bind uses the item's
 * action code to choose one of three setups: a clear-history action on the text, a whole-row click
 * when a button label exists, or no action at all. Clicks go to ListEventListener.onData with the
 * item stored by the latest bind.
 */
package app.search.holder;

import app.ads3.ListEventListener;
import app.holders.BaseViewHolder;
import app.feed.items.LegacyItem;
import app.feed.items.LegacyTitleItem;
import app.theme.ThemeHelper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

@Deprecated
public class SearchCirclesHeaderHolder extends BaseViewHolder {

    /**
     * May be null; every click handler checks it before calling onData.
     */
    private final ListEventListener clickListener;
    private final TextView titleView;
    private final TextView actionView;
    private int position = RecyclerView.NO_POSITION;
    /**
     * Set by each bind and read by the click lambdas when they fire, so a recycled row reports its
     * current item.
     */
    private LegacyTitleItem item;

    public SearchCirclesHeaderHolder(@NonNull View itemView, ListEventListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        actionView = itemView.findViewById(R.id.action);
        titleView = itemView.findViewById(R.id.title);
    }

    public static SearchCirclesHeaderHolder create(@NonNull ViewGroup parent, ListEventListener clickListener) {
        return new SearchCirclesHeaderHolder(inflate(parent, R.layout.layout_search_header_circles), clickListener);
    }

    /**
     * Click, focus and background state of the row are reset first. A recycled holder may still
     * carry the whole-row click from an earlier action 2 bind, and only case 2 turns it back on.
     */
    public void bind(LegacyItem headerItem, int position) {
        this.position = position;
        this.item = headerItem;

        titleView.setText(headerItem.title);
        // The top padding comes from the item via resolveTopDp with 32 as its first argument; the
        // other three paddings keep their layout values.
        titleView.setPadding(
                titleView.getPaddingLeft(),
                headerItem.resolveTopDp(32, titleView.getContext()),
                titleView.getPaddingRight(),
                titleView.getPaddingBottom());

        itemView.setOnClickListener(null);
        itemView.setClickable(false);
        itemView.setFocusable(false);
        itemView.setFocusableInTouchMode(false);
        itemView.setBackground(null);

        switch (headerItem.action) {
            case 1: // clear history action
                // An empty title falls back to the search history title string, and an empty
                // action label to the clear string. The action is shown only when the resulting
                // text is non-empty.
                if (TextUtils.isEmpty(headerItem.title)) {
                    titleView.setText(com.hv.galsarel.translations.R.string.search_history_title);
                }
                actionView.setText(headerItem.titleAction);
                if (TextUtils.isEmpty(headerItem.titleAction)) {
                    actionView.setText(com.hv.galsarel.translations.R.string.search_history_clear);
                }
                actionView.setVisibility(TextUtils.isEmpty(actionView.getText().toString()) ? View.GONE : View.VISIBLE);
                // In this case only the action text is clickable; the row itself stays as reset
                // above.
                actionView.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onData(item);
                    }
                });
                actionView.setClickable(true);
                actionView.setFocusable(true);
                actionView.setFocusableInTouchMode(true);
                actionView.setTag(itemView.getContext().getString(com.hv.galsarel.translations.R.string.tag_theme_text));
                actionView.setTextColor(ThemeHelper.getThemeAttrColor(itemView.getContext(), R.attr.theme_text_compat));
                break;
            case 2: // header button action
                // With no navigation item or no button text, the action is hidden and the row is
                // not clickable.
                if (headerItem.actionLink == null || TextUtils.isEmpty(headerItem.actionLink.header_button)) {
                    actionView.setVisibility(View.GONE);
                } else {
                    // In this case the action text is non-clickable and uses the accent colour,
                    // while the whole row takes the click and the themed click background.
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText(headerItem.actionLink.header_button);
                    actionView.setOnClickListener(null);
                    actionView.setClickable(false);
                    actionView.setFocusable(false);
                    actionView.setFocusableInTouchMode(false);
                    actionView.setTag(itemView.getContext().getString(com.hv.galsarel.translations.R.string.tag_theme_primary_accent));
                    actionView.setTextColor(ThemeHelper.getThemeAttrColor(itemView.getContext(), R.attr.theme_primary_accent));

                    itemView.setClickable(true);
                    itemView.setFocusable(true);
                    itemView.setFocusableInTouchMode(true);
                    itemView.setBackgroundResource(ThemeHelper.getThemeResourceId(itemView.getContext(), R.attr.theme_default_click_bg));
                    itemView.setOnClickListener(v -> {
                        if (clickListener != null) {
                            clickListener.onData(item);
                        }
                    });
                }
                break;
            default:
                // Any other action code hides the action, and the row stays unclickable from the
                // reset.
                actionView.setVisibility(View.GONE);
        }
    }
}
