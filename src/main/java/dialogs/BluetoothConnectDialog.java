/*
 * Shows a rationale dialog with OK and cancel buttons. On OK, it requests BLUETOOTH_CONNECT from
 * the hosting activity on Android 12 and later.
 */
package dialogs;

import android.Manifest;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.prefs.Prefs;

/**
 * Tells once that starting by Bluetooth needs the Bluetooth permission (Android 12+) and asks for it.
 */
public class BluetoothConnectDialog extends DialogFragment {

    public static BluetoothConnectDialog newInstance() {
        return new BluetoothConnectDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The flag is set as soon as the dialog is built, so it counts as shown even when the user
        // cancels.
        Prefs.get(requireContext()).putBoolean("bluetooth_info_shown", true);
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.bluetooth_conect_permission_not_rationale)
                .setPositiveButton(android.R.string.ok, (d, w) -> requestPermission())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && getActivity() != null) {
            // The result goes to the activity's onRequestPermissionsResult with request code 4.
            // Below API 31 nothing is asked, since the permission is not a runtime one there.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 4);
        }
    }
}
