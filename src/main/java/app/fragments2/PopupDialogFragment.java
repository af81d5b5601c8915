/*
 * An ExtraFragmentBase screen registered as "Popup Dialog" that shows neither its own toolbar nor
 * the main toolbar.
 */
package app.fragments2;

import extrafragment.ExtraFragmentBase;

import app.fragments.FragmentName;

@FragmentName(simpleFragmentName = "Popup Dialog")
public final class PopupDialogFragment extends ExtraFragmentBase {

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public boolean usesMainToolbar() {
        return false;
    }
}
