package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import sun.misc.Unsafe;

/**
 * Robolectric gives each test a new application, but the app's singletons (and those of WorkManager
 * and its start) keep the one of the test before (its preferences, database and listeners). This
 * drops those already made before each test starts; a class not yet initialised is left alone (its
 * static setup needs the new main looper).
 */
public class ResetSingletons implements TestEnvironmentLifecyclePlugin {

    private static final String[] SINGLETONS = {
            "com.hv.galsarel.proto.prefs.Prefs", "app.user.UserManager", "api.UserConfigManager", "api.RadioApi",
            "com.hv.galsarel.proto.sync.SyncManager", "com.hv.galsarel.proto.UserPlayStatus", "consent.CmpManager",
            "app.billing.RecentItem", "app.image.ImageLoader", "ads.PlayerManager", "widget.WidgetManager",
            "com.hv.galsarel.managers.BluetoothAppManager", "com.hv.galsarel.services.PlayerService",
            "com.hv.galsarel.services.AlarmPlayerService", "monitor.PlaybackMonitor", "storage.ArtworkCache",
            "tags.TagService", "itunes.ITunesApi", "spotify.api.SpotifyApi",
            "app.playback.WakeLockManager", "alarm.player.WakeLockManager",
            "com.google.android.gms.cast.framework.CastContext", "com.hv.galsarel.proto.ActionDelayGate",
            "androidx.startup.AppInitializer", "androidx.work.impl.WorkManagerImpl",
    };

    @Override
    public void onSetupApplicationState() {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName(name, false, getClass().getClassLoader());
                if (unsafe.shouldBeInitialized(type)) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
