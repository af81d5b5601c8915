/*
 * Checkable option row that selects premium mode, value 2, on PersonalizationOrPremiumFragment;
 * refreshList then shows the continue button, which starts the purchase, and hides the free
 * button.
 */
package settings;

import android.view.View;

import app.contextmenu.item.MenuItemType40;

import com.hv.galsarel.translations.R;

class PremiumOptionItem extends MenuItemType40 {

    final PersonalizationOrPremiumFragment fragment;

    PremiumOptionItem(PersonalizationOrPremiumFragment fragment) {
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
        return R.string.settings_personalization_or_premium_premium_title;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (fragment.isAdded()) {
                fragment.selectedMode = 2;
                // Both option rows set freeChosen, so after any tap the button visibility depends
                // only on selectedMode.
                fragment.freeChosen = true;
                fragment.refreshList();
            }
        };
    }

    @Override
    public boolean isChecked() {
        return fragment.selectedMode == 2;
    }

    @Override
    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_personalization_or_premium_premium_desc);
    }
}
