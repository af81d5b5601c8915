/*
 * Checks that PlayerService starts playing when an audio route appears: a Bluetooth A2DP device
 * marked for autostart, or a plugged headset with its switch on. Broadcasts are sent through the
 * application and the main looper is idled, so receivers run. The start intent they issue is
 * picked up through Playing and delivered to a service controller. connect reads the device set by
 * enableBluetoothAutostart, so that method must run first.
 */
package com.hv.galsarel.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import api.UserConfigManager;
import testsupport.Playing;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class AutostartTest {

    @Rule
    public final ServerRule api = new ServerRule();

    private final GalsarelApp app = (GalsarelApp) RuntimeEnvironment.getApplication();
    /**
     * Set by enableBluetoothAutostart and read by connect for the broadcast's device extra.
     */
    private BluetoothDevice device;

    @Test
    public void connectingAnAutostartBluetoothDevicePlaysTheLastStationAndAgainAfterAStop() throws Exception {
        String last = enableBluetoothAutostart();
        ServiceController<PlayerService> controller = Playing.service(connect(BluetoothA2dp.STATE_CONNECTED));
        PlayerService service = controller.get();
        // Waits for both the player and the media session state, since each is checked separately
        // below.
        Playing.until(controller, () -> service.isPlaying() && Playing.sessionState(service) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, Playing.sessionState(service));
        // The station that starts must be the one stored as last_play_uri.
        assertEquals(last, service.getPlayerManager().getCurrentStation().uri);

        // A stop followed by a disconnect sets up a fresh connect, to show autostart fires again
        // after playback was stopped.
        service.stopPlayback("notification");
        connect(BluetoothA2dp.STATE_DISCONNECTED);

        // The same controller gets the new start intent; startCommand(0, 2) delivers it with flags
        // 0 and start id 2, as a second start of the running service.
        controller.withIntent(connect(BluetoothA2dp.STATE_CONNECTED)).startCommand(0, 2);
        Playing.until(controller, service::isPlaying);
        assertTrue(service.isPlaying());
    }

    @Test
    public void pluggingAHeadsetPlaysWhenItsSwitchIsOn() throws Exception {
        UserConfigManager.get().executeSynchronized(app, false, true);
        ServiceController<PlayerService> controller = Playing.service(new Intent(app, PlayerService.class));
        PlayerService service = controller.get();
        // The switch is turned on and the headset receiver registered before the plug broadcast,
        // so there is something to receive it.
        Prefs.get(app).setPlayerAutoPlayOnHeadset(true);
        app.getHeadsetManager().register();

        // In ACTION_HEADSET_PLUG, a state of 1 means a headset was plugged in.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Playing.until(controller, () -> service.isPlaying() && Playing.sessionState(service) == PlaybackStateCompat.STATE_PLAYING);
        assertTrue(service.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, Playing.sessionState(service));
    }

    /** As the app's start (config station as last played) and the settings' device switch do. */
    private String enableBluetoothAutostart() {
        UserConfigManager.get().executeSynchronized(app, false, true);
        // getRemoteDevice makes a device object for the address; no pairing happens.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.getBluetoothManager().setAutoStartDevice(device.getAddress(), true);
        // Bluetooth and the A2DP route are reported as on, as on a phone with the device
        // connected.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.getSystemService(AudioManager.class).setBluetoothA2dpOn(true);
        // The stored last-played uri is returned, so the test can compare it with the station that
        // starts.
        return Prefs.get(app).getString("last_play_uri");
    }

    /** Sends the device's A2DP state and returns the start intent that it made for PlayerService. */
    private Intent connect(int state) {
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothA2dp.EXTRA_STATE, state));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Playing.nextStart();
    }
}
