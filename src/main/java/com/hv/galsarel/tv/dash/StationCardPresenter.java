package com.hv.galsarel.tv.dash;

import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import app.image.ImageLoader;
import app.storage.Station;

/**
 * Cards of the TV rows: a station (logo, name, subname) or a link to an explore list (its label).
 */
public class StationCardPresenter extends Presenter {

    /**
     * An explore list that a card opens in ExploreListActivityTV.
     */
    public static class ExploreLink {
        public final String url;
        public final String title;
        public final int type;

        public ExploreLink(String url, String title, int type) {
            this.url = url;
            this.title = title;
            this.type = type;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The TV screens carry the app's theme, which has none of leanback's card styles.
        ImageCardView card = new ImageCardView(new ContextThemeWrapper(parent.getContext(), androidx.leanback.R.style.Theme_Leanback));
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        int size = parent.getResources().getDimensionPixelSize(com.hv.galsarel.R.dimen.tv_card_size);
        card.setMainImageDimensions(size, size);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ImageCardView card = (ImageCardView) viewHolder.view;
        if (item instanceof Station) {
            Station station = (Station) item;
            card.setTitleText(station.name);
            card.setContentText(station.subname);
            ImageLoader.get(card.getContext()).loadStationLogo(card.getMainImageView(), station.logo_large);
        } else if (item instanceof ExploreLink) {
            card.setTitleText(((ExploreLink) item).title);
            card.setContentText(null);
            card.setMainImage(null);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
