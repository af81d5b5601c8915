/*
 * Checks that a config refresh through UserConfigManager succeeds, marks the first request as
 * passed in Prefs and is announced by a local broadcast with the config-success action.
 */
package api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hv.galsarel.proto.prefs.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import responses.ConfigResponse;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserConfigManagerTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void aConfigRefreshLandsInThePreferencesAndIsAnnounced() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        // Registered before the refresh, so a broadcast sent during it is recorded.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("com.hv.galsarel.BROADCAST_CONFIG_SUCCESS"));

        ConfigResponse config = UserConfigManager.get().executeSynchronized(context, false, true);
        // LocalBroadcastManager delivers broadcasts through a main-thread handler; idling
        // Robolectric's main looper runs that pending delivery before the assertions read
        // received.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(config.isSuccess());
        assertNotNull(config.getData());
        assertTrue(Prefs.getInstance(context).isFirstRequestPassed());
        assertTrue(received.contains("com.hv.galsarel.BROADCAST_CONFIG_SUCCESS"));
    }
}
