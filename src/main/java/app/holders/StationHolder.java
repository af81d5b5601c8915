/*
 * Binds a MenuItemType44 to a simple station row. A click listener set once in the constructor
 * reads the current item at click time. bind renders the title and subtitle, hides both action
 * views and applies the background.
 */
package app.holders;

import android.view.View;

import com.hv.galsarel.proto.views.StationItemViewSimple;

import app.contextmenu.item.MenuItemType44;

public class StationHolder extends BaseHolder {

    private MenuItemType44 current;

    public StationHolder(View view) {
        super(view);
        // Does nothing before the first bind or when the item has no click listener.
        view.setOnClickListener(v -> {
            if (current != null && current.getClickListener() != null) {
                current.getClickListener().onClick(v);
            }
        });
    }

    public void bind(MenuItemType44 item) {
        current = item;
        StationItemViewSimple root = (StationItemViewSimple) rootView;

        root.setTitle(item.getTitleText());
        root.setSubtitle(item.getSubtitleText());
        root.renderAll();

        root.getFavSongAction().setVisibility(View.GONE);
        root.getSpotifyAction().setVisibility(View.GONE);
        // A 16dp end margin; at density 2.0 that is 32px.
        root.setTextEndMargin((int) (16f * rootView.getResources().getDisplayMetrics().density));

        applyBackground(item, root);
    }
}
