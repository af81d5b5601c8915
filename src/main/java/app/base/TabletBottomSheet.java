/*
 * Widens a bottom-sheet dialog on tablets or in landscape: on each resume it caps the dialog
 * window's width at the max_bottom_dialog_width dimension and stretches its height to match the
 * parent.
 */
package app.base;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.hv.galsarel.base.R;

import app.cover.VariousHelper;

public class TabletBottomSheet extends BottomSheetDialogFragment {

    @Override
    public void onResume() {
        super.onResume();
        if (getResources().getBoolean(R.bool.isTablet) || VariousHelper.isLandscape(getActivity())) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int maxWidth = getResources().getDimensionPixelSize(R.dimen.max_bottom_dialog_width);
                // If the screen is no wider than the cap, the window fills the width instead; for
                // example, a 600 px cap on a 500 px screen gives MATCH_PARENT, and on an 800 px
                // screen gives 600 px.
                if (maxWidth >= width) {
                    maxWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                getDialog().getWindow().setLayout(
                        maxWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
