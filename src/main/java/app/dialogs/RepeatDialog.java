/*
 * Edits a repeat setting made of one of five modes plus a seven-day pattern, and returns both
 * together as a fragment result. The radio group drives presets: the first four options rewrite
 * the day checkboxes through setDays as all off, all on, first five on, or last two on. Tapping a
 * day switches to the fifth option and toggles that day. Builder fills the arguments that
 * onCreateDialog turns into the first selection, and OK encodes the checkboxes as a '0'/'1' string
 * and maps the checked radio id to 0–4. The day pattern is saved in onSaveInstanceState and
 * re-applied in onCreateView.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.CircleCheckedText;

import dialog.VolumeKeyDialogFragment;

import app.theme.ThemeHelper;

import app.cover.ColorUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class RepeatDialog extends VolumeKeyDialogFragment {

    /**
     * Filled in onCreateDialog in layout order, day0 to day6, so index i matches character i of
     * every days string.
     */
    private final CircleCheckedText[] dayCheckBoxes = new CircleCheckedText[7];
    /**
     * Held as a field so the day click listener and the OK handler can read and change the
     * selection.
     */
    private RadioGroup radioGroup;

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder setRepeatMode(int repeatMode) {
            arguments.putInt("repeat_mode", repeatMode);
            return this;
        }

        public Builder setDays(@NonNull String days) {
            arguments.putString("days", days);
            return this;
        }

        public Builder setRequestKey(@NonNull String key) {
            arguments.putString("request_key", key);
            return this;
        }

        public Builder setResultKey(@NonNull String key) {
            arguments.putString("result_key", key);
            return this;
        }

        public void show(FragmentManager fragmentManager, String tag) {
            RepeatDialog dialog = new RepeatDialog();
            dialog.setArguments(arguments);
            dialog.show(fragmentManager, tag);
        }
    }

    // Each of the seven characters marks one day: '1' checked, anything else unchecked
    private void setDays(String days) {
        // days must hold at least seven characters, because charAt past the end throws
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < 7; i++) {
            dayCheckBoxes[i].setChecked(days.charAt(i) == '1');
        }
    }

    /**
     * Builds a two-state tint: unchecked buttons use the theme's colorControlNormal and checked
     * ones use color. The first entry matches only unchecked views and the second only checked
     * ones, so each state gets exactly one color.
     */
    public static void tintRadioButton(@NonNull RadioButton rb, @ColorInt int color) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int normalColor = ColorUtils.resolveColorAttr(rb.getContext(), androidx.appcompat.R.attr.colorControlNormal);
        rb.setButtonTintList(new ColorStateList(states, new int[]{normalColor, color}));
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getActivity() != null && getArguments() != null) {

            String result_key = getArguments().getString("result_key");
            int repeat_mode = getArguments().getInt("repeat_mode");
            // Falls back to "app_repeat_dialog" when no request key was set; result_key has no
            // such default.
            String request_key = getArguments().getString("request_key", "app_repeat_dialog");
            String days = getArguments().getString("days");

            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_repeat, null, false);

            radioGroup = contentView.findViewById(R.id.radios);
            // The preset options overwrite all seven days. option4 has no branch here, so checking
            // it keeps whatever days are shown.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.option0) {
                    setDays("0000000");
                } else if (checkedId == R.id.option1) {
                    setDays("1111111");
                } else if (checkedId == R.id.option2) {
                    setDays("1111100");
                } else if (checkedId == R.id.option3) {
                    setDays("0000011");
                }
            });

            dayCheckBoxes[0] = contentView.findViewById(R.id.day0);
            dayCheckBoxes[1] = contentView.findViewById(R.id.day1);
            dayCheckBoxes[2] = contentView.findViewById(R.id.day2);
            dayCheckBoxes[3] = contentView.findViewById(R.id.day3);
            dayCheckBoxes[4] = contentView.findViewById(R.id.day4);
            dayCheckBoxes[5] = contentView.findViewById(R.id.day5);
            dayCheckBoxes[6] = contentView.findViewById(R.id.day6);

            int primaryColor = ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary);
            RadioButton[] radioButtons = new RadioButton[5];
            radioButtons[0] = contentView.findViewById(R.id.option0);
            radioButtons[1] = contentView.findViewById(R.id.option1);
            radioButtons[2] = contentView.findViewById(R.id.option2);
            radioButtons[3] = contentView.findViewById(R.id.option3);
            radioButtons[4] = contentView.findViewById(R.id.option4);

            for (int i = 0; i < 5; i++) {
                tintRadioButton(radioButtons[i], primaryColor);
            }

            // A missing or empty pattern becomes all zeros, so the setDays call below does not
            // read past the end.
            if (days == null || days.length() == 0) {
                days = "0000000";
            }

            // Checking option4 first makes the group listener leave the days alone, and then the
            // tapped day is flipped by hand. With option2 showing "1111100", tapping the last day
            // gives "1111101" under option4.
            View.OnClickListener onDayClick = view -> {
                radioGroup.check(R.id.option4);

                CheckedTextView checkedTextView = (CheckedTextView) view;
                checkedTextView.setChecked(!checkedTextView.isChecked());
            };

            for (int i = 0; i < 7; i++) {
                dayCheckBoxes[i].setOnClickListener(onDayClick);
            }

            // Modes 1 to 3 get their days through the group listener, and only mode 4 uses the
            // passed pattern. Any other number, 0 included, falls to option0, which clears every
            // day.
            switch (repeat_mode) {
                case 1:
                    radioGroup.check(R.id.option1);
                    break;
                case 2:
                    radioGroup.check(R.id.option2);
                    break;
                case 3:
                    radioGroup.check(R.id.option3);
                    break;
                case 4:
                    radioGroup.check(R.id.option4);
                    setDays(days);
                    break;
                default:
                    radioGroup.check(R.id.option0);
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

            builder.setTitle(com.hv.galsarel.translations.R.string.repeat_dialog_title);

            builder.setPositiveButton(com.hv.galsarel.translations.R.string.label_ok, (dialog, which) -> {
                char[] dayFlags = "0000000".toCharArray();
                for (int i = 0; i < 7; i++) {
                    dayFlags[i] = dayCheckBoxes[i].isChecked() ? '1' : '0';
                }

                // Any id not matched below, including -1 when nothing is checked, reports option
                // 0.
                int selected = radioGroup.getCheckedRadioButtonId(), option = 0;

                if (selected == R.id.option1) {
                    option = 1;
                } else if (selected == R.id.option2) {
                    option = 2;
                } else if (selected == R.id.option3) {
                    option = 3;
                } else if (selected == R.id.option4) {
                    option = 4;
                }

                Bundle result = new Bundle();
                result.putInt(result_key, option);
                // With result_key "rep" and option2 checked, the bundle holds rep=2 and
                // rep_days="1111100".
                result.putString(result_key + "_days", String.valueOf(dayFlags));
                getParentFragmentManager().setFragmentResult(request_key, result);
                dismissAllowingStateLoss();
            });

            builder.setNegativeButton(com.hv.galsarel.translations.R.string.label_cancel, (dialog, which) -> dismissAllowingStateLoss());

            builder.setView(contentView);

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the saved pattern is written over the days that onCreateDialog set from
        // the arguments, so custom day changes survive. The checkboxes already exist here because
        // DialogFragment creates its dialog before onCreateView runs.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            String days = savedInstanceState.getString("days");
            for (int i = 0; i < 7; i++) {
                dayCheckBoxes[i].setChecked(days.charAt(i) == '1');
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the checkbox states in the same '0'/'1' form that onCreateView reads back.
        char[] dayFlags = "0000000".toCharArray();
        for (int i = 0; i < 7; i++) {
            dayFlags[i] = dayCheckBoxes[i].isChecked() ? '1' : '0';
        }
        outState.putString("days", String.valueOf(dayFlags));
        super.onSaveInstanceState(outState);
    }
}
