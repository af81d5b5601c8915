/*
 * Binds a StationItem onto a basic station row. It sets title, subtitle and logo URL, hides the
 * actions, renders, then sets the bottom line and themed background.
 */
package app.holders;

import android.view.View;

import com.hv.galsarel.proto.views.StationItemViewBasic;

import app.contextmenu.item.StationItem;

public class BasicStationHolder extends BaseHolder {

    public BasicStationHolder(View view) {
        super(view);
    }

    public void bind(StationItem item) {
        StationItemViewBasic root = (StationItemViewBasic) rootView;
        // A new cache is created on every bind rather than once per holder.
        root.setCache(new StationItemViewBasic.ItemCache(rootView.getContext()));
        root.setTitle(item.getTitle());
        root.setSubtitle(item.getSubtitle());
        root.setLogoUrl(item.getLogoUrl());
        root.setActionsVisible(false);
        root.renderAll();
        root.setBottomLineVisible(item.isBottomLineVisible());

        applyBackground(item, root);
    }

}
