/*
 * Turns Bluetooth device data into readable labels. getDeviceClassName maps a device's class to a
 * constant-style name, getConnectionStateName does the same for BluetoothProfile connection
 * states, and isNameAllowed is a name check that accepts everything. Both mappings fall back to a
 * string holding the raw number when no case matches.
 */
package app.playback;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BluetoothUtil {

    /**
     * Returns "Unknown" when the device or its class is null, "PERIPHERAL" for any device in the
     * peripheral major class, the listed name when the full device class matches a case, and
     * otherwise "Unknown (n)" with the class in decimal. For example 0x0418 yields
     * "AUDIO_VIDEO_HEADPHONES", while 0x0444, which has no case, yields "Unknown (1092)".
     */
    @SuppressLint("MissingPermission")
    @NonNull
    public static String getDeviceClassName(BluetoothDevice device) {
        String name = "Unknown";

        if (device != null && device.getBluetoothClass() != null) {
            // Set before any matching so every unmatched class keeps its number in the label.
            name = "Unknown (" + device.getBluetoothClass().getDeviceClass() + ")";
            // The peripheral test runs on the major class before the switch, so peripherals get
            // one label whatever their minor bits, and no 0x05xx cases are needed below.
            if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) {
                name = "PERIPHERAL";
            } else {
                // Cases match the whole device class value: the upper byte picks the group (0x01
                // computer, 0x02 phone, 0x04 audio/video, 0x07 wearable, 0x08 toy, 0x09 health)
                // and the lower byte the kind within it.
                switch (device.getBluetoothClass().getDeviceClass()) {

                    case 0x0100:
                        name = "COMPUTER_UNCATEGORIZED";
                        break;
                    case 0x0104:
                        name = "COMPUTER_DESKTOP";
                        break;
                    case 0x0108:
                        name = "COMPUTER_SERVER";
                        break;
                    case 0x010C:
                        name = "COMPUTER_LAPTOP";
                        break;
                    case 0x0110:
                        name = "COMPUTER_HANDHELD_PC_PDA";
                        break;
                    case 0x0114:
                        name = "COMPUTER_PALM_SIZE_PC_PDA";
                        break;
                    case 0x0118:
                        name = "COMPUTER_WEARABLE";
                        break;
                    case 0x0200:
                        name = "PHONE_UNCATEGORIZED";
                        break;
                    case 0x0204:
                        name = "PHONE_CELLULAR";
                        break;
                    case 0x0208:
                        name = "PHONE_CORDLESS";
                        break;
                    case 0x020C:
                        name = "PHONE_SMART";
                        break;
                    case 0x0210:
                        name = "PHONE_MODEM_OR_GATEWAY";
                        break;
                    case 0x0214:
                        name = "PHONE_ISDN";
                        break;
                    // Audio/video cases run in steps of 4 up to 0x0440, then jump to 0x0448, so
                    // 0x0444 falls to the default label.
                    case 0x0400:
                        name = "AUDIO_VIDEO_UNCATEGORIZED";
                        break;
                    case 0x0404:
                        name = "AUDIO_VIDEO_WEARABLE_HEADSET";
                        break;
                    case 0x0408:
                        name = "AUDIO_VIDEO_HANDSFREE";
                        break;
                    case 0x0410:
                        name = "AUDIO_VIDEO_MICROPHONE";
                        break;
                    case 0x0414:
                        name = "AUDIO_VIDEO_LOUDSPEAKER";
                        break;
                    case 0x0418:
                        name = "AUDIO_VIDEO_HEADPHONES";
                        break;
                    case 0x041C:
                        name = "AUDIO_VIDEO_PORTABLE_AUDIO";
                        break;
                    case 0x0420:
                        name = "AUDIO_VIDEO_CAR_AUDIO";
                        break;
                    case 0x0424:
                        name = "AUDIO_VIDEO_SET_TOP_BOX";
                        break;
                    case 0x0428:
                        name = "AUDIO_VIDEO_HIFI_AUDIO";
                        break;
                    case 0x042C:
                        name = "AUDIO_VIDEO_VCR";
                        break;
                    case 0x0430:
                        name = "AUDIO_VIDEO_VIDEO_CAMERA";
                        break;
                    case 0x0434:
                        name = "AUDIO_VIDEO_CAMCORDER";
                        break;
                    case 0x0438:
                        name = "AUDIO_VIDEO_VIDEO_MONITOR";
                        break;
                    case 0x043C:
                        name = "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER";
                        break;
                    case 0x0440:
                        name = "AUDIO_VIDEO_VIDEO_CONFERENCING";
                        break;
                    case 0x0448:
                        name = "AUDIO_VIDEO_VIDEO_GAMING_TOY";
                        break;
                    // No case exists for group 0x06, so a 0x06xx class ends at the default and
                    // keeps its number.
                    case 0x0700:
                        name = "WEARABLE_UNCATEGORIZED";
                        break;
                    case 0x0704:
                        name = "WEARABLE_WRIST_WATCH";
                        break;
                    case 0x0708:
                        name = "WEARABLE_PAGER";
                        break;
                    case 0x070C:
                        name = "WEARABLE_JACKET";
                        break;
                    case 0x0710:
                        name = "WEARABLE_HELMET";
                        break;
                    case 0x0714:
                        name = "WEARABLE_GLASSES";
                        break;
                    case 0x0800:
                        name = "TOY_UNCATEGORIZED";
                        break;
                    case 0x0804:
                        name = "TOY_ROBOT";
                        break;
                    case 0x0808:
                        name = "TOY_VEHICLE";
                        break;
                    case 0x080C:
                        name = "TOY_DOLL_ACTION_FIGURE";
                        break;
                    case 0x0810:
                        name = "TOY_CONTROLLER";
                        break;
                    case 0x0814:
                        name = "TOY_GAME";
                        break;
                    case 0x0900:
                        name = "HEALTH_UNCATEGORIZED";
                        break;
                    case 0x0904:
                        name = "HEALTH_BLOOD_PRESSURE";
                        break;
                    case 0x0908:
                        name = "HEALTH_THERMOMETER";
                        break;
                    case 0x090C:
                        name = "HEALTH_WEIGHING";
                        break;
                    case 0x0910:
                        name = "HEALTH_GLUCOSE";
                        break;
                    case 0x0914:
                        name = "HEALTH_PULSE_OXIMETER";
                        break;
                    case 0x0918:
                        name = "HEALTH_PULSE_RATE";
                        break;
                    case 0x091C:
                        name = "HEALTH_DATA_DISPLAY";
                        break;
                    // Unmatched values leave name as the "Unknown (n)" string set before the
                    // peripheral test.
                    default:
                        break;
                }
            }
        }
        return name;
    }

    /**
     * Always returns true, for null too; the argument is not examined.
     */
    public static boolean isNameAllowed(@Nullable String name) {
        return true;
    }

    /**
     * Maps the four BluetoothProfile connection states to their names; any other value, for
     * example 7, returns "Unknown (7)".
     */
    public static String getConnectionStateName(int connectionState) {
        String typeName = "Unknown (" + connectionState + ")";
        switch (connectionState) {
            case BluetoothProfile.STATE_DISCONNECTED:
                typeName = "DISCONNECTED";
                break;
            case BluetoothProfile.STATE_CONNECTING:
                typeName = "CONNECTING";
                break;
            case BluetoothProfile.STATE_CONNECTED:
                typeName = "CONNECTED";
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                typeName = "DISCONNECTING";
                break;
        }
        return typeName;
    }
}
