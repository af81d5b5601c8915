/*
 * Decides what the action button of the premium info dialog does for users who already have
 * premium. Each of the three static show methods puts the requested slide type under "slide" and
 * shows the dialog under the same fragment tag. Only showAlreadyPremiumFragment also sets
 * "single_slide". setupContent relabels the action text when more than one slide is present.
 * onActionClicked runs a type-specific step when there is exactly one slide, then dismisses.
 */
package app.premium;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.translations.R;

import app.theme.ThemeHelper;

public class PremiumAlreadyDialog extends PremiumInfoDialog {

    /**
     * Shows through the parent fragment manager of the given fragment, so the fragment's host
     * shows the dialog rather than the fragment's child manager.
     */
    public static void showAlreadyPremiumFragment(@NonNull Fragment fragment, int type) {
        PremiumAlreadyDialog dialog = new PremiumAlreadyDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("slide", type);
        bundle.putBoolean("single_slide", true);
        dialog.setArguments(bundle);
        dialog.show(fragment.getParentFragmentManager(), "AppPremiumInfoDialogSliderAlreadyPremium");
    }

    public static void showAlreadyPremiumActivity(@NonNull AppCompatActivity activity, int type) {
        PremiumAlreadyDialog dialog = new PremiumAlreadyDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("slide", type);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "AppPremiumInfoDialogSliderAlreadyPremium");
    }

    public static void showAlreadyPremiumFragmentWithSlide(@NonNull Fragment fragment, int type) {
        PremiumAlreadyDialog dialog = new PremiumAlreadyDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("slide", type);
        dialog.setArguments(bundle);
        dialog.show(fragment.getParentFragmentManager(), "AppPremiumInfoDialogSliderAlreadyPremium");
    }

    @Override
    public void setupContent(@NonNull View root) {
        // With a single slide the existing action text is left unchanged.
        if (getSlides().size() > 1) {
            TextView topText = root.findViewById(com.hv.galsarel.base.R.id.action_text);
            topText.setText(R.string.label_premium_is_active);
        }
    }

    @Override
    public void onActionClicked(@NonNull View button) {
        // Type-specific handling applies only to a single slide; with several slides a click only
        // dismisses, and types other than 2 and 3 also go straight to dismissal.
        if (getSlides().size() == 1) {
            switch (getSlides().get(0).type) {
                case 2:
                    // The theme is re-applied only on API 26 (O) and above, and only when the host
                    // is an ActivityThemed.
                    if (getActivity() instanceof ActivityThemed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ThemeHelper.applyActivityTheme(getActivity());
                    }
                    break;
                case 3:
                    // Sends the user to the home screen in a new task. If starting that intent
                    // throws, the host activity's task is moved to the back instead, which is
                    // skipped when the dialog is detached.
                    try {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    } catch (Exception e) {
                        if (getActivity() != null) {
                            getActivity().moveTaskToBack(false);
                        }
                    }
                    break;
            }
        }
        // Dismisses in every case, allowing state loss so the call does not throw when the host
        // has already saved its state.
        dismissAllowingStateLoss();
    }
}
