/*
 * A leanback guided step that lists five theme backgrounds as one radio set, with the currently
 * resolved background checked. When a free user clicks, the buy screen opens with the
 * background-changer source and this screen stays open. When a premium user clicks, the choice's
 * id is saved as the background, the TV player opens if openPlayerOnSelect is set, and the host
 * activity finishes.
 */
package background;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.tv.BuyPremiumActivityTV;
import com.hv.galsarel.activities.tv.PlayerActivityTV;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.List;

/**
 * The TV background choice (the app's theme backgrounds). Changing it is a premium feature: a
 * free user is sent to the buy screen. With openPlayerOnSelect the player opens after the choice.
 */
public class BackgroundFragment extends GuidedStepSupportFragment {

    /**
     * VALUES and NAMES are parallel by index: VALUES[i] is the stored preference value and the
     * action id, and NAMES[i] is its label.
     */
    private static final int[] VALUES = {1, 4, 7, 6, 8};
    private static final int[] NAMES = {R.string.theme_bg_white_simple, R.string.theme_bg_black_simple,
            R.string.theme_bg_full_black_simple, R.string.theme_bg_auto_dark_simple, R.string.theme_bg_auto_black_simple};

    /**
     * Defaults to false, so the screen just closes after a choice unless the caller sets this.
     */
    private boolean openPlayerOnSelect;

    public void setOpenPlayerOnSelect(boolean openPlayerOnSelect) {
        this.openPlayerOnSelect = openPlayerOnSelect;
    }

    @Override
    public int onProvideTheme() {
        // The TV screens carry the app's theme, which has none of leanback's guided step styles.
        return androidx.leanback.R.style.Theme_Leanback_GuidedStep;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Only the title is set; description, breadcrumb and icon stay empty.
        return new GuidanceStylist.Guidance(getString(R.string.tv_settings_bg_title), null, null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedInstanceState) {
        // If the resolved value matches none of VALUES, no action is checked.
        int current = Prefs.getInstance(requireContext()).getThemeBgResolved();
        for (int i = 0; i < VALUES.length; i++) {
            // Each action shares check set 1, so checking one unchecks the others.
            actions.add(new GuidedAction.Builder(requireContext())
                    .id(VALUES[i])
                    .title(getString(NAMES[i]))
                    .checkSetId(1)
                    .checked(VALUES[i] == current)
                    .build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The host activity must be an ActivityBilling, or this cast throws.
        ActivityBilling activity = (ActivityBilling) requireActivity();
        if (!activity.isPremium()) {
            BuyPremiumActivityTV.Companion.start(activity, BuyPremiumActivityTV.KEY_SOURCE_BGCHANGER);
            return;
        }
        // The id narrows back to int losslessly, since every id comes from VALUES.
        Prefs.getInstance(activity).setThemeBg((int) action.getId());
        if (openPlayerOnSelect) {
            // The player is started before finish so the user lands on it instead of the screen
            // below.
            startActivity(new Intent(activity, PlayerActivityTV.class));
        }
        activity.finish();
    }
}
