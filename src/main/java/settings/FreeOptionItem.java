/*
 * Checkable option row that selects free mode, value 1, on PersonalizationOrPremiumFragment; its
 * checked state is read back from the fragment's selectedMode rather than stored in the row.
 */
package settings;

import android.view.View;

import app.contextmenu.item.MenuItemType40;

import com.hv.galsarel.translations.R;

class FreeOptionItem extends MenuItemType40 {

    final PersonalizationOrPremiumFragment fragment;

    FreeOptionItem(PersonalizationOrPremiumFragment fragment) {
        this.fragment = fragment;
    }

    public boolean isClickable() {
        return true;
    }

    public boolean hasAction() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_personalization_or_premium_free_title;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (fragment.isAdded()) {
                fragment.selectedMode = 1;
                fragment.freeChosen = true;
                // Setting freeChosen makes refreshList show the free button for mode 1, and the
                // rebuild rebinds both option rows so the check moves here.
                fragment.refreshList();
            }
        };
    }

    @Override
    public boolean isChecked() {
        return fragment.selectedMode == 1;
    }

    @Override
    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_personalization_or_premium_free_desc);
    }
}
