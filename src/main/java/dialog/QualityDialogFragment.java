/*
 * Lets the user pick one of three quality options in a radio-style dialog and reports the choice
 * on OK. newInstance stores a title string resource id and the initially selected index, and
 * onAttach finds the listener on the target fragment or the host context. The current index lives
 * in selectedOption, is changed by the three checkable rows and is saved across recreation, so a
 * choice made before a rotation is kept.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.CheckableLinearLayout;

import app.cover.SafeCast;

import app.base.CustomDialogBuilder;

import app.theme.ThemeHelper;

public class QualityDialogFragment extends VolumeKeyDialogFragment {

    public interface QualityListener {
        void onQualitySelected(int option);
    }

    /**
     * May be null; OK then reports nothing.
     */
    private QualityListener listener;

    public static QualityDialogFragment newInstance(int title, int selectedOption) {
        QualityDialogFragment fragment = new QualityDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("string", title);
        bundle.putInt("sel", selectedOption);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Index of the checked row: 0, 1 and 2 map to line1, line2 and line3, and any other value
     * leaves every row unchecked.
     */
    private int selectedOption;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(this.getTargetFragment() != null) {
            // A target fragment takes priority; the context is only tried when none is set.
            listener = SafeCast.castOrNull(this.getTargetFragment(), QualityListener.class);
        } else {
            listener = SafeCast.castOrNull(context, QualityListener.class);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A saved index from onSaveInstanceState wins over the "sel" argument, which is the
        // fallback in both branches.
        if(savedInstanceState != null && savedInstanceState.containsKey("selectedOption")) {
            selectedOption = savedInstanceState.getInt("selectedOption", getArguments().getInt("sel"));
        } else {
            selectedOption = getArguments().getInt("sel");
        }

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity())
                .setTitle(getArguments() != null ? getArguments().getInt("string") : 0)
                .setPositiveButton(com.hv.galsarel.translations.R.string.label_ok, (dialog, dialogInterface, which) -> {
                    if(listener != null) {
                        listener.onQualitySelected(selectedOption);
                    }
                })
                .setNegativeButton(com.hv.galsarel.translations.R.string.label_cancel)
                .setView(R.layout.dialog_stream_quality, (dialog, view) -> {

                    CheckableLinearLayout line1 = view.findViewById(R.id.line1);
                    CheckableLinearLayout line2 = view.findViewById(R.id.line2);
                    CheckableLinearLayout line3 = view.findViewById(R.id.line3);
                    AppCompatRadioButton btn1 = view.findViewById(R.id.btn1);
                    AppCompatRadioButton btn2 = view.findViewById(R.id.btn2);
                    AppCompatRadioButton btn3 = view.findViewById(R.id.btn3);

                    int color = ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary);
                    CompoundButtonCompat.setButtonTintList(btn1, ColorStateList.valueOf(color));
                    CompoundButtonCompat.setButtonTintList(btn2, ColorStateList.valueOf(color));
                    CompoundButtonCompat.setButtonTintList(btn3, ColorStateList.valueOf(color));

                    // For example, sel 1 checks only line2 when the dialog first shows.
                    line1.setChecked(selectedOption == 0, true);
                    line2.setChecked(selectedOption == 1, true);
                    line3.setChecked(selectedOption == 2, true);

                    // Selecting a line unchecks the others; the selected line cannot be unchecked
                    line1.setOnCheckedChangeListener((compoundButton, b) -> {
                        // Tapping line1 while the index is 2 sets it to 0 and clears line2 and
                        // line3.
                        selectedOption = 0;
                        line2.setChecked(false, true);
                        line3.setChecked(false, true);
                        if(!b) line1.setChecked(true, true);
                    });

                    line2.setOnCheckedChangeListener((compoundButton, b) -> {
                        selectedOption = 1;
                        line1.setChecked(false, true);
                        line3.setChecked(false, true);
                        if(!b) line2.setChecked(true, true);
                    });

                    line3.setOnCheckedChangeListener((compoundButton, b) -> {
                        selectedOption = 2;
                        line2.setChecked(false, true);
                        line1.setChecked(false, true);
                        if(!b) line3.setChecked(true, true);
                    });
                });

        return builder.create();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the in-progress choice, which onCreateDialog restores ahead of the original
        // argument.
        outState.putInt("selectedOption", selectedOption);
    }
}
