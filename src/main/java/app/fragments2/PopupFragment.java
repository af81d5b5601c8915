/*
 * An ExtraFragmentBase screen registered as "Popup Fragment" that uses its own toolbar rather than
 * the main one and reports 2 as its animation type. It holds a style value that starts as
 * StationLinks.arrowBackIcon and can be replaced through setStyle.
 */
package app.fragments2;

import extrafragment.ExtraFragmentBase;

import app.playservices.StationLinks;

import app.fragments.FragmentName;

@FragmentName(simpleFragmentName = "Popup Fragment")
public final class PopupFragment extends ExtraFragmentBase {

    private int style = StationLinks.arrowBackIcon;

    @Override
    public boolean usesMainToolbar() {
        return false;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public int getAnimationType() {
        return 2;
    }

    public final void setStyle(int newStyle) {
        style = newStyle;
    }
}
