/*
 * Shows the premium info slider dialog and routes its action button either to a plain dismissal or
 * to the premium info screen. Every show method stores the slide type and the force-close flag in
 * the arguments and shows the dialog under the same tag. On a click, onActionClicked reads that
 * flag back through shouldShowCloseButton. It combines the flag with the stored premium state and
 * the type of the host activity to pick the route.
 */
package app.premium;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hv.galsarel.activities.PremiumInfoActivity;
import com.hv.galsarel.proto.ActivityBilling;

import billing.store.BillingPrefsStore;

public class PremiumInfoSliderDialog extends PremiumInfoDialog {

    public static void showSliderActivity(@NonNull AppCompatActivity activity, int type, boolean forceShowCloseButton) {
        showSliderActivityWithSubtitle(activity, type, null, forceShowCloseButton);
    }

    /**
     * Uses the parent fragment manager of the given fragment, unlike the activity variants, which
     * use the support fragment manager.
     */
    public static void showSliderFragment(@NonNull Fragment fragment, int type, @Nullable String subtitle, boolean forceShowCloseButton) {
        PremiumInfoSliderDialog dialog = new PremiumInfoSliderDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("slide", type);
        bundle.putBoolean("force_close_button", forceShowCloseButton);
        dialog.setArguments(bundle);
        dialog.show(fragment.getParentFragmentManager(), "AppPremiumInfoDialogSlider");
    }

    public static void showSliderFragmentNoSubtitle(@NonNull Fragment fragment, int type, boolean forceShowCloseButton) {
        showSliderFragment(fragment, type, null, forceShowCloseButton);
    }

    /**
     * Returns false when there are no arguments or the flag was never stored.
     */
    private boolean shouldShowCloseButton() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getBoolean("force_close_button", false);
        }
        return false;
    }

    public static void showSliderActivityWithSubtitle(@NonNull AppCompatActivity activity, int type, @Nullable String subtitle, boolean forceShowCloseButton) {
        PremiumInfoSliderDialog dialog = new PremiumInfoSliderDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("slide", type);
        bundle.putBoolean("force_close_button", forceShowCloseButton);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "AppPremiumInfoDialogSlider");
    }

    @Override
    public void setupContent(@NonNull View root) {
        //no-op
    }

    @Override
    public void onActionClicked(@NonNull View button) {
        // The button's context is used to read the stored premium state at the moment of the
        // click.
        BillingPrefsStore prefs = new BillingPrefsStore(button.getContext());
        FragmentActivity activity = getActivity();
        // Dismisses at once when the user is already premium, when the host is not an
        // ActivityBilling, or when the close button was forced; only otherwise is the premium info
        // activity opened.
        if (prefs.isPremium() || !(activity instanceof ActivityBilling)
                || shouldShowCloseButton()) {
            dismissAllowingStateLoss();
        } else {
            startActivity(new Intent(activity, PremiumInfoActivity.class));
            // The dismissal is posted to the main looper 300 ms later instead of running at once,
            // so the dialog stays up for that time after startActivity has been called.
            new Handler(Looper.getMainLooper()).postDelayed(this::dismissAllowingStateLoss,300);
        }
    }
}
