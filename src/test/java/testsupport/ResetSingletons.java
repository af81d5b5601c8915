package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import sun.misc.Unsafe;

/**
 * Robolectric gives each test a new application, but the app's singletons (and those of WorkManager
 * and its start) keep the one of the test before (its preferences, database and listeners). This
 * drops those already made before each test starts; a class not yet initialised is left alone (its
 * static setup needs the new main looper).
 * <p>
 * It also drops the analytics providers that each earlier app registered with the static
 * {@code app.log.Logger} (the new app registers its own in onCreate) and waits for the work
 * already queued on their worker threads. Left registered, every event of a later test reached all of them, and each one, on its
 * own thread, called {@code Prefs.getInstance} with its old app: if that happened after the Prefs
 * singleton was dropped here and before the new app made its own, the singleton was bound to an
 * earlier test's preferences (e.g. terms accepted and a launch counted, so the start showed the
 * intro slider instead of the dashboard).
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
            dropAnalyticsProviders(unsafe);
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

    /** Unregisters every provider of the earlier apps from app.log.Logger and lets their executors run out. */
    private void dropAnalyticsProviders(Unsafe unsafe) throws ReflectiveOperationException {
        Class<?> logger = Class.forName("app.log.Logger", false, getClass().getClassLoader());
        if (unsafe.shouldBeInitialized(logger)) {
            return;
        }
        Field listenersField = logger.getDeclaredField("listeners");
        listenersField.setAccessible(true);
        List<?> providers;
        synchronized (logger) {
            List<?> listeners = (List<?>) listenersField.get(null);
            providers = new ArrayList<>(listeners);
            listeners.clear();
        }
        // The work they already queued (flushes, property stores) runs out before the new app exists.
        List<Future<?>> drained = new ArrayList<>();
        for (Object provider : providers) {
            for (Class<?> type = provider.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && ExecutorService.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        ExecutorService executor = (ExecutorService) field.get(provider);
                        if (executor != null && !executor.isShutdown()) {
                            try {
                                drained.add(executor.submit(() -> { }));
                            } catch (RejectedExecutionException e) {
                                // Shut down meanwhile: nothing more runs on it.
                            }
                        }
                    }
                }
            }
        }
        // So does the config work that the earlier apps queued on UserConfigManager's single threads.
        Class<?> config = Class.forName("api.UserConfigManager", false, getClass().getClassLoader());
        for (Field field : unsafe.shouldBeInitialized(config) ? new Field[0] : config.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Executor.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                drained.add(((ExecutorService) field.get(null)).submit(() -> { }));
            }
        }
        for (Future<?> done : drained) {
            try {
                done.get(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException | TimeoutException e) {
                // Still busy after 5 s: go on; it no longer receives events.
            }
        }
    }
}
