/*
 * A single-choice list dialog whose title, items, preselected index and keys come from an
 * arguments Bundle filled by ListDialogBuilder. Tapping an item only records its index in
 * selectedIndex. OK hands that index, with both keys, to the hosting activity if it implements
 * OnListItemSelectedListener; Cancel just dismisses. When the help_icon argument is true, an extra
 * icon is added to the title bar after layout, and it opens an InfoDialog about the current
 * station.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.R;
import com.hv.galsarel.activities.DashBoardActivity;

import app.storage.Station;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ListDialogFragment extends VolumeKeyDialogFragment {
    /**
     * Index of the checked row. onCreateDialog replaces it from the "selected" argument, and each
     * item tap updates it.
     */
    private int selectedIndex = -1;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null || getArguments() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final ListDialogFragment dialog = this;
        final String resultKey = getArguments().getString("result_key");
        // Falls back to "app_list_dialog" when no request key was given, so the listener always
        // receives a non-null request key.
        final String requestKey = getArguments().getString("request_key", "app_list_dialog");

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        // A title resource wins when present; otherwise the plain "title" string argument is used.
        if (getArguments().containsKey("title_res")) {
            builder.setTitle(getArguments().getInt("title_res"));
        } else {
            builder.setTitle(getArguments().getString("title"));
        }

        builder.setPositiveButton(R.string.label_ok, (dialogInterface, i) -> {
            // The result goes to the activity, not to a fragment result, so a host that doesn't
            // implement the interface receives nothing.
            if (dialog.getActivity() instanceof OnListItemSelectedListener) {
                ((OnListItemSelectedListener) dialog.getActivity()).onListItemSelected(resultKey, requestKey, selectedIndex);
            }
            dialog.dismissAllowingStateLoss();
        });

        builder.setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> dialog.dismissAllowingStateLoss());

        if (getArguments().containsKey("items_array")) {
            // A missing "selected" argument reads as 0, which preselects the first row. Items come
            // from the string array when one was given, otherwise from the array resource ID
            // stored under "items".
            selectedIndex = getArguments().getInt("selected");
            builder.setSingleChoiceItems(getArguments().getStringArray("items_array"), selectedIndex, (dialogInterface, i) -> selectedIndex = i);
        } else {
            selectedIndex = getArguments().getInt("selected");
            builder.setSingleChoiceItems(getArguments().getInt("items"), selectedIndex, (dialogInterface, i) -> selectedIndex = i);
        }

        Dialog alertDialog = builder.create();

        if (getArguments().getBoolean("help_icon", false) && alertDialog.getWindow() != null) {
            ViewGroup viewToSearch = (ViewGroup) alertDialog.getWindow().getDecorView();
            // Posted so the search runs after the dialog's views exist in the decor view.
            // title_template must be a LinearLayout for the extra icon to be appended.
            viewToSearch.post(() -> {
                View view = viewToSearch.findViewById(R.id.title_template);
                if (view instanceof LinearLayout) {
                    LayoutInflater inflater = LayoutInflater.from(view.getContext());
                    LinearLayout linearLayout = (LinearLayout) view;
                    View innerView = inflater.inflate(R.layout.layout_dialog_title_extra_icon, linearLayout, false);
                    View iconExtra = innerView.findViewById(com.hv.galsarel.base.R.id.iconExtra);
                    iconExtra.setOnClickListener(clicked -> {
                        // The list dialog closes first, then the info dialog opens in the same
                        // FragmentManager under the tag "info_msg".
                        dialog.dismissAllowingStateLoss();
                        String url = "";
                        // The URL stays empty unless the host is DashBoardActivity with a current
                        // station that has a display URL.
                        if (dialog.getActivity() instanceof DashBoardActivity) {
                            Station station = ((DashBoardActivity) dialog.getActivity()).getPlayerManager().getCurrentStation();
                            if (station != null && station.getDisplayUrl() != null) {
                                url = station.getDisplayUrl();
                            }
                        }
                        new InfoDialog.InfoDialogBuilder()
                                .setStyle(R.style.AppCentered_MaterialAlertDialog)
                                .setIcon(R.drawable.ic_outline_info)
                                .setTitle(R.string.dialog_streams_info_title)
                                .setMessageText(dialog.getResources().getString(R.string.dialog_streams_info_message, url))
                                .setOkButton(R.string.label_close)
                                .setHideCancel(true)
                                .show(dialog.getParentFragmentManager(), "info_msg");
                    });
                    linearLayout.addView(innerView);
                }
            });
        }

        return alertDialog;
    }

    /**
     * Writes the argument keys that onCreateDialog reads; setSelected stores the preselected row
     * index.
     */
    public static class ListDialogBuilder {
        private final Bundle args = new Bundle();
        public ListDialogBuilder setTitleRes(int titleRes) {
            args.putInt("title_res", titleRes);
            return this;
        }

        public ListDialogBuilder setItems(String[] items) {
            args.putStringArray("items_array", items);
            return this;
        }

        public ListDialogBuilder setSelected(int resourceId) {
            args.putInt("selected", resourceId);
            return this;
        }

        public ListDialogBuilder setResultKey(@NonNull String resultKey) {
            args.putString("result_key", resultKey);
            return this;
        }

        public ListDialogBuilder setRequestKey(@NonNull String resultKey) {
            args.putString("request_key", resultKey);
            return this;
        }

        public void show(FragmentManager fm, String tag) {
            ListDialogFragment fragment = new ListDialogFragment();
            fragment.setArguments(args);
            fragment.show(fm, tag);
        }
    }

    /**
     * Implemented by the hosting activity to receive both keys and the chosen index when OK is
     * pressed.
     */
    public interface OnListItemSelectedListener {
        void onListItemSelected(String resultKey, String requestKey, int selectedIndex);
    }
}
