/*
 * Star button showing whether a station is a favourite. It tints a filled and an outlined star at
 * construction, and setIsFav swaps between them. Both setters rebuild the spoken description from
 * current state, so they can be called in either order.
 */
package com.hv.galsarel.proto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.storage.Station;

import app.theme.ThemeHelper;
import com.hv.galsarel.R;

public class FavStarImage extends AppCompatImageView {

    private String stationName;
    private boolean isFav = false;
    private Drawable favDrawable;
    private Drawable unfavDrawable;

    public FavStarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.CENTER_INSIDE);
        // No image is set here, so the view stays empty until setIsFav is first called.
        loadDrawables();
    }

    private void updateContentDescription() {
        setContentDescription(isFav
                ? getResources().getString(R.string.cd_remove_from_favorites, stationName)
                : getResources().getString(R.string.cd_add_to_favorites, stationName));
    }

    /**
     * Only the cached drawables are refreshed, so after a theme change setIsFav must be called to
     * show them. The filled star uses a fixed color literal in every theme.
     */
    public void loadDrawables() {
        int tintColor = ThemeHelper.isDarkTheme(getContext())
                ? ContextCompat.getColor(getContext(), R.color.fav_star_unfav_tint_dark)
                : ContextCompat.getColor(getContext(), R.color.fav_star_unfav_tint_light);
        favDrawable = ThemeHelper.getTintedDrawable(getContext(), R.drawable.ic_star, 0xFFFBCB07);
        unfavDrawable = ThemeHelper.getTintedDrawable(getContext(), R.drawable.ic_star_outline, tintColor);
    }

    public void setIsFav(boolean fav) {
        isFav = fav;
        Drawable toSet = isFav
                ? favDrawable
                : unfavDrawable;
        setImageDrawable(toSet);
        updateContentDescription();
    }

    public void setStationName(Station station) {
        this.stationName = station.name;
        updateContentDescription();
    }
}
