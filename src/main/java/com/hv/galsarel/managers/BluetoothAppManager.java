/*
 * Keeps a list of Bluetooth device addresses flagged for auto start, stored as JSON in prefs, and
 * starts the player service with a play action when a flagged device connects. The constructor
 * queues loading the config, syncing the manifest BTReceiver enabled state and migrating a legacy
 * preference on a single-thread executor. The cached config is guarded by lock. setAutoStartDevice
 * and clearAutoStartDevices write it back, then sync both the manifest component and this object's
 * runtime registration, so broadcasts are only handled while at least one device has auto start.
 * The delayedAction fields remember the last connect-triggered start, so that a disconnect from
 * the same device can stop playback.
 */
package com.hv.galsarel.managers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bugsnag.android.Severity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.receivers.BTReceiver;
import com.hv.galsarel.services.PlayerService;

import app.cover.ThreadUtils;

import ads.PlayerManager;

import app.player3.ServiceUtil;

import app.playback.BluetoothUtil;

import logging2.Logger;

import util.log.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Acts as its own runtime receiver: syncReceiverRegistration registers this instance with the
 * application context, and handleReceive also serves callers that pass isFromManifest.
 */
public class BluetoothAppManager extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("BluetoothAppManager");

    /**
     * Single thread, so queued constructor work and later component updates run one at a time, in
     * submission order, off the caller's thread.
     */
    private final ExecutorService executor = ThreadUtils.createSingleExecutor("BluetoothAppManager Task");

    private static volatile BluetoothAppManager instance = null;

    private final Context context;
    private final Prefs prefs;
    private Gson gson;

    /**
     * True only between a successful registerReceiver in syncReceiverRegistration and the next
     * unregister; read and written under the instance monitor.
     */
    private boolean receiverRegistered = false;

    public static class AutoStartConfig {

        /**
         * Short JSON keys "a" and "b" are what is stored in prefs; renaming them would leave
         * previously saved configs unparsed.
         */
        @SerializedName("a")
        ArrayList<AutoStartDevice> devices = new ArrayList<>();

        /**
         * True when at least one entry has autoStart set; an empty list gives false, which
         * disables both the manifest component and the runtime receiver.
         */
        boolean hasAutoStartDevice() {
            if (!devices.isEmpty()) {
                for (AutoStartDevice device : devices) {
                    if (device.autoStart) {
                        return true;
                    }
                }
            }
            return false;
        }

        @NonNull
        @Override
        public String toString() {
            return "{devices=" + devices + "}";
        }
    }

    /**
     * Guards lazy loading and mutation of config, separately from the instance monitor that the
     * synchronized methods use.
     */
    private final Object lock = new Object();
    private AutoStartConfig config;

    public static class AutoStartDevice {
        @SerializedName("a")
        public String address;
        @SerializedName("b")
        public boolean autoStart;

        public AutoStartDevice(String address, boolean autoStart) {
            this.address = address;
            this.autoStart = autoStart;
        }

        @NonNull
        @Override
        public String toString() {
            return "{adr=" + address + ", auto_start=" + autoStart + "}";
        }
    }

    /**
     * The application context is kept because this object can live as a process-wide singleton and
     * register itself as a receiver; the constructor returns before the queued work runs.
     */
    public BluetoothAppManager(@NonNull Context context, @NonNull Prefs prefs) {
        this.context = context.getApplicationContext();
        this.prefs = prefs;

        // Order matters: loadConfig caches the config, updateComponentState then reads it, and the
        // migration may call setAutoStartDevice, which edits that same cached config.
        executor.execute(() -> {
            loadConfig();
            updateComponentState();
            autoStartBondedDevices();
        });
    }

    /**
     * One-time migration of the legacy headset key: the key is removed so later runs skip this
     * block. If Bluetooth is off, the method returns before touching the key, so migration waits
     * for a run with Bluetooth enabled. When the old value was true, every bonded device is
     * flagged for auto start.
     */
    public void autoStartBondedDevices() {
        if (!isBluetoothEnabled()) {
            return;
        }

        if (prefs.hasKey("player_auto_play_on_bt_headset")) {

            boolean oldValue = prefs.getBoolean("player_auto_play_on_bt_headset", false);

            prefs.removeKey("player_auto_play_on_bt_headset");
            prefs.setPlayerAutoPlayOnHeadset(oldValue); // <- migrate to the new prefs name

            if (oldValue) {

                final Set<BluetoothDevice> devices = getBondedDevices();
                if (devices != null && !devices.isEmpty()) {
                    for (BluetoothDevice device : devices) {
                        // Each call rewrites the whole JSON and schedules a component update, so
                        // three bonded devices produce three prefs writes.
                        setAutoStartDevice(device.getAddress(), true);
                    }
                }
            }
        }
    }

    /**
     * Reads prefs only while config is null; once cached, later changes to the stored string are
     * not re-read. A missing or empty string, or JSON that fails to parse (logged as a warning),
     * yields an empty config instead of null.
     */
    @NonNull
    private AutoStartConfig loadConfig() {
        synchronized (lock) {
            if (config == null) {
                String json = prefs.getString("bluetooth_devices_config");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        config = getGson().fromJson(json, AutoStartConfig.class);
                    } catch (Exception e) {
                        Logger.logError(e, Severity.WARNING);
                    }
                }

                if (config == null) {
                    config = new AutoStartConfig();
                }
            }
            return config;
        }
    }

    /**
     * Created lazily and not synchronized itself; both callers reach it while holding lock.
     * serializeNulls writes null fields explicitly instead of omitting them.
     */
    @NonNull
    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().serializeNulls().create();
        }
        return gson;
    }

    @NonNull
    public static synchronized BluetoothAppManager getInstance(@NonNull Context context) {
        if (instance == null) {

            BluetoothAppManager newInstance = new BluetoothAppManager(context, Prefs.get(context));

            synchronized (BluetoothAppManager.class) {
                if (instance == null) {
                    instance = newInstance;
                }
            }
        }

        return instance;
    }

    private void log(String message) {
        logEvent(message, null);
    }

    private void logEvent(String message, @Nullable String sessionId) {
        // Every message gets the "BTReceiver: " prefix; the sessionId argument is not written
        // here.
        Logger.log("BTReceiver: " + message);
    }

    /**
     * Enables the manifest BTReceiver only while an auto-start device exists and disables it
     * otherwise. COMPONENT_ENABLED_STATE_DEFAULT is treated as not enabled, so the first sync with
     * a device present always writes ENABLED explicitly. Writes happen only on a mismatch, with
     * DONT_KILL_APP so the process keeps running; any PackageManager failure is logged and the
     * state is left as is.
     */
    private void updateComponentState() {
        try {
            final PackageManager pm = context.getPackageManager();
            final ComponentName cn = new ComponentName(context.getPackageName(), BTReceiver.class.getName());

            final int componentEnabledSetting = pm.getComponentEnabledSetting(cn);
            final boolean componentEnabled;

            if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                componentEnabled = false;
            } else {
                componentEnabled = componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            }

            final boolean hasAutoStartDevice = loadConfig().hasAutoStartDevice();

            if (hasAutoStartDevice && !componentEnabled) {
                pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else if (!hasAutoStartDevice && componentEnabled) {
                pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Example: with [{A,true},{B,false}], setAutoStartDevice("A", false) removes A as a match and
     * B as not auto, leaving []. setAutoStartDevice("C", true) on [{A,true}] gives
     * [{A,true},{C,true}]. After any call, every stored entry has autoStart true.
     */
    public synchronized void setAutoStartDevice(@NonNull String address, boolean autoStart) {

        final String json;

        synchronized (lock) {
            final AutoStartConfig config = loadConfig();

            // Drop the entry for this address and every entry without auto start
            for (Iterator<AutoStartDevice> iterator = config.devices.iterator(); iterator.hasNext(); ) {
                AutoStartDevice device = iterator.next();
                if (device.address.equals(address) || !device.autoStart) {
                    iterator.remove();
                }
            }

            if (autoStart) {
                config.devices.add(new AutoStartDevice(address, true));
            }

            // Serialized while still holding lock, so the JSON is a consistent snapshot; the
            // slower prefs write happens after the lock is released.
            json = getGson().toJson(config);
        }

        prefs.putString("bluetooth_devices_config", json);
        // The component update is queued on the executor, while the runtime registration below is
        // synced at once on the caller's thread.
        executor.execute(this::updateComponentState);
        syncReceiverRegistration("saveAsAutoStartDevice");
    }

    /**
     * Linear scan where the first matching address decides; an unknown address gives false.
     */
    public synchronized boolean isAutoStartDevice(@NonNull String address) {
        final AutoStartConfig config = loadConfig();

        for (AutoStartDevice device : config.devices) {
            if (address.equals(device.address)) {
                return device.autoStart;
            }
        }

        return false;
    }

    public synchronized void clearAutoStartDevices() {
        synchronized (lock) {
            loadConfig().devices.clear();
        }
        // An empty string makes any later load fall back to an empty config.
        prefs.putString("bluetooth_devices_config", "");
        // Runs on the caller's thread here, not on the executor, and disables the component
        // because the list is now empty.
        updateComponentState();
        unregister("clearAndUpdateState");
    }

    /**
     * Set to SystemClock.elapsedRealtime() each time a play start is enqueued; it is static, so it
     * is shared across instances.
     */
    public static long delayedActionTime = 0;
    private Runnable delayedAction = null;
    private BluetoothDevice delayedActionDevice = null;

    /**
     * Clearing delayedAction lets the next connect of an auto-start device enqueue a new start.
     */
    public void cancelDelayedAction() {
        delayedAction = null;
        delayedActionDevice = null;
    }

    @SuppressLint("MissingPermission")
    @Nullable
    public Set<BluetoothDevice> getBondedDevices() {
        try {
            // Returns null when there is no adapter or when the call throws, for example a
            // SecurityException when Bluetooth permission is missing.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                return bluetoothAdapter.getBondedDevices();
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public boolean isBluetoothEnabled() {
        try {
            // A device with no adapter makes getDefaultAdapter() return null; the resulting
            // NullPointerException is caught and reported as false.
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean isReceiverRegistered() {
        return receiverRegistered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleReceive(context, intent, false);
    }

    public void handleReceive(Context context, Intent intent, boolean isFromManifest) {
        // Nothing is handled unless the global Bluetooth auto-start setting is on and at least one
        // device is flagged.
        if (!prefs.isBtAutostartEnabled() || !loadConfig().hasAutoStartDevice()) {
            return;
        }

        // The elapsed-realtime timestamp groups all log lines from a single broadcast.
        final String sessionId = "" + SystemClock.elapsedRealtime();
        final String action = intent != null ? intent.getAction() : null;
        BluetoothDevice device = null;
        String deviceType = null;

        logEvent("Start HandleOnReceive action=" + action, sessionId);

        try {
            if (intent != null) {

                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device != null) {
                    deviceType = BluetoothUtil.getDeviceClassName(device);
                } else {
                    logEvent("BluetoothDevice.Extra is NULL", sessionId);
                }
            } else {
                logEvent("HandleOnReceive intent is NULL, action=" + action, sessionId);
            }
        } catch (Exception ignore) {
            // ignore
        }

        // Three actions are accepted, although the runtime filter registers only the A2DP state
        // change; ACL events arrive through other callers of handleReceive.
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ||
                        BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ||
                        "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {

            if (intent.getExtras() != null) {

                // getInt returns 0 when the extra is absent, which equals STATE_DISCONNECTED. ACL
                // broadcasts therefore fall into the disconnect branch unless the action check
                // below catches ACL_CONNECTED first.
                final int state = intent.getExtras().getInt(BluetoothA2dp.EXTRA_STATE);
                final int previousState = intent.getExtras().getInt(BluetoothA2dp.EXTRA_PREVIOUS_STATE);

                if (state == BluetoothA2dp.STATE_CONNECTED || BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                    logEvent("Bluetooth connect/state_changed action, isFromManifest=" + isFromManifest +
                            ", hasRegisteredReceiver=" + isReceiverRegistered() +
                            ", device=" + device + ", deviceType=" + deviceType +
                            ", state=" + BluetoothUtil.getConnectionStateName(state) +
                            ", previousState=" + BluetoothUtil.getConnectionStateName(previousState), sessionId);

                    if (device != null && BluetoothUtil.isNameAllowed(deviceType)) {

                        final boolean isPlayingOrBuffering = PlayerManager.getInstance(context).isActive();
                        boolean skipPlay = false;

                        // Parsed as isPlayingOrBuffering || (isFromManifest &&
                        // isReceiverRegistered()). When the runtime receiver is also registered,
                        // the manifest-delivered copy yields, so a single connect does not start
                        // playback twice.
                        if (isPlayingOrBuffering || isFromManifest && isReceiverRegistered()) {
                            skipPlay = true;

                            logEvent("Skip play action, BluetoothAppManager handle action, isPlayingOrBuffering=" + isPlayingOrBuffering, sessionId);
                        }

                        if (!skipPlay) {
                            if (!isAutoStartDevice(device.getAddress())) {

                                logEvent("Device " + device + " is not set as AutoStart", sessionId);

                            } else {

                                // Only one start can be pending: a second connect while
                                // delayedAction is set only logs. It is cleared by a disconnect of
                                // the same device or by cancelDelayedAction.
                                if (delayedAction == null) {
                                    logEvent("Enqueue delayed play action, delay=5000 ms, device=" + device +
                                            ", deviceType=" + deviceType, sessionId);
                                    delayedActionDevice = device;
                                    delayedAction = () -> {
                                    };

                                    delayedActionTime = SystemClock.elapsedRealtime();

                                    try {
                                        // Starts the service as a foreground service because
                                        // broadcasts usually arrive while the app is in the
                                        // background. The Source extra tells the service which
                                        // receiver path triggered the start.
                                        ContextCompat.startForegroundService(
                                                context.getApplicationContext(),
                                                new Intent(context.getApplicationContext(), PlayerService.class)
                                                        .setPackage(context.getApplicationContext().getPackageName())
                                                        .setAction("com.hv.galsarel.action.PLAY_BT")
                                                        .putExtra("Source", isFromManifest ? "Manifest Receiver" : "Service Receiver")
                                                        .putExtra("Type", deviceType)
                                        );
                                    } catch (Exception e) {
                                        // A failed start is only logged; delayedAction stays set,
                                        // so later connects are skipped until it is cleared.
                                        ServiceUtil.logImportance(e);
                                    }
                                } else {
                                    logEvent("Skip start play action, one is scheduled, device=" + device, sessionId);
                                }
                            }
                        }
                    } else {
                        logEvent("No device info", sessionId);
                    }
                } else if (state == BluetoothA2dp.STATE_DISCONNECTED || BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action)) {

                    if (prefs.isBtDisconnectCancelEnabled()) {

                        logEvent("Bluetooth disconnect/state_changed action, isFromManifest=" + isFromManifest +
                                ", hasRegisteredReceiver=" + isReceiverRegistered() +
                                ", device=" + device + ", deviceType=" + deviceType +
                                ", state=" + BluetoothUtil.getConnectionStateName(state) +
                                ", previousState=" + BluetoothUtil.getConnectionStateName(previousState) +
                                ", delayedAction=" + delayedAction +
                                        ", delayedActionDevice=" + delayedActionDevice,
                                sessionId);

                        // Playback is stopped only when the disconnecting device's address matches
                        // the device that triggered the pending start. Only delayedAction is
                        // cleared; delayedActionDevice keeps the old device.
                        if (delayedAction != null && delayedActionDevice != null && device != null) {
                            if (TextUtils.equals(delayedActionDevice.getAddress(), device.getAddress())) {
                                logEvent("Cancel delayed action on disconnect, delayedActionDevice=" + delayedActionDevice + ", device=" + device, sessionId);
                                delayedAction = null;
                                // Runs on the player service with "bt_disconnect" as the stop
                                // reason.
                                PlayerService.runOnService(service -> service.stopPlayback("bt_disconnect"));
                            } else {
                                logEvent("Delayed action device address is not equal to current device address, skip cancel, delayedActionDevice=" + delayedActionDevice + ", device=" + device, sessionId);
                            }
                        } else {
                            logEvent("No delayed action to cancel on disconnect", sessionId);
                        }
                    }
                } else {

                    logEvent("Other state=" + BluetoothUtil.getConnectionStateName(state) + ", previousState=" + BluetoothUtil.getConnectionStateName(previousState), sessionId);
                }
            } else {
                logEvent("Intent getExtras is NULL", sessionId);
            }
        } else {
            log("Skip bluetooth action. Unknown intent action=" + action);
        }
    }

    /**
     * Reconciles the runtime registration with the config: registers when a device is flagged and
     * this instance is not yet registered, and unregisters when none is flagged.
     */
    public synchronized void syncReceiverRegistration(String source) {
        final boolean hasAutoStart = loadConfig().hasAutoStartDevice();

        if (receiverRegistered) {
            if (!hasAutoStart) {
                unregister(source);
            }
        } else {
            if (hasAutoStart) {
                final IntentFilter filter = new IntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                context.registerReceiver(this, filter);
                receiverRegistered = true;
            }
        }
    }

    /**
     * The flag guard avoids the IllegalArgumentException that unregisterReceiver throws for a
     * receiver that is not registered.
     */
    public synchronized void unregister(String source) {
        if (receiverRegistered) {
            context.unregisterReceiver(this);
            receiverRegistered = false;
        }
    }
}
