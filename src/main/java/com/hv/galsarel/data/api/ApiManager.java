/*
 * Tracks the device's connection quality and tunes the timeouts of registered HTTP clients to
 * match it. init reads the active network once into lastNetworkState, and registerClient
 * immediately applies the timeout profile for that state to each new client. A profile is looked
 * up by network state and the client's own ClientType, then written into a copy of the client's
 * current w, which is handed back through ApiClient.updateClient. The client list is shared state
 * guarded by clientLock for add and remove.
 */
package com.hv.galsarel.data.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.w;

/**
 * Process-wide holder of the last measured network state and the clients whose timeouts follow it.
 */
public class ApiManager {
    private static final String EXTRA_AIRPLANE_STATE = "state";

    /**
     * Client type codes returned by ApiClient.getClientType; each selects one column of the
     * timeout tables in getConfig.
     */
    public static final int CLIENT_API = 0;
    public static final int CLIENT_API_FAST = 1;
    public static final int CLIENT_DOWNLOAD = 2;
    public static final int CLIENT_IMAGES = 3;

    /**
     * Network quality codes, from no connection (NONE) through best (MAX) to slowest (LOW);
     * getConfig has a timeout table for every code except NONE.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MAX = 1;
    public static final int NETWORK_FAST = 2;
    public static final int NETWORK_MID = 3;
    public static final int NETWORK_LOW = 4;

    private BroadcastReceiver connReceiver;
    private final Object clientLock = new Object();
    private ArrayList<ApiClient> clients = new ArrayList<>();
    /**
     * Starts as NETWORK_MAX, so clients registered before init receive the MAX profile.
     */
    private int lastNetworkState = NETWORK_MAX;

    // region Singleton

    private static volatile ApiManager singleton;
    /**
     * Created lazily on first call; later calls return the same instance.
     */
    public static ApiManager get() {
        if (singleton == null) singleton = new ApiManager();
        return singleton;
    }
    /**
     * Unlike get, this never creates the instance and returns null until get has been called, so
     * callers can skip registration when no manager exists.
     */
    @Nullable
    public static ApiManager getInstance() {
        return singleton;
    }

    /**
     * Does nothing if the singleton was never created.
     */
    public static void shutdown(@NonNull Context ctx) {
        if (singleton != null) singleton.shutdownInstance(ctx);
    }

    private ApiManager() {}

    // endregion

    // region Init

    public void init(@NonNull Context ctx) {
        // The application context is used so the lookup is not tied to a short-lived caller
        // context.
        Context appContext = ctx.getApplicationContext();
        // Measures once; the stored value only changes when init is called again.
        lastNetworkState = getNetworkState(appContext);
    }

    // endregion

    // region Getters

    public int getLastNetworkState() {return lastNetworkState;}

    /**
     * Maps the active network to a quality code: none or disconnected gives NETWORK_NONE, wifi,
     * WiMAX and ethernet give NETWORK_MAX, mobile is graded by its radio subtype, and any other
     * connected type falls through to NETWORK_MAX.
     */
    private int getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        if (ni == null || !ni.isConnected())
            return NETWORK_NONE;

        if (ni.getType() == ConnectivityManager.TYPE_WIFI)
            return NETWORK_MAX;

        if (ni.getType() == ConnectivityManager.TYPE_WIMAX)
            return NETWORK_MAX;

        if (ni.getType() == ConnectivityManager.TYPE_ETHERNET)
            return NETWORK_MAX;

        // Mobile subtypes decide the grade; for example LTE returns NETWORK_FAST, UMTS returns
        // NETWORK_MID and EDGE returns NETWORK_LOW.
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (ni.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return NETWORK_LOW;

                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_FAST;

                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return NETWORK_MID;

                // Unknown or unlisted mobile subtypes are treated as NETWORK_FAST rather than the
                // slowest grade.
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return NETWORK_FAST;
            }
        }

        return NETWORK_MAX;
    }

    // endregion

    // region Register Clients

    public void registerClient(@NonNull ApiClient client) {
        // Only the list change is locked; the timeout update below runs outside the lock and calls
        // back into the client.
        synchronized (clientLock) {
            clients.add(client);
        }
        // New clients get the current state's profile at once instead of keeping the timeouts they
        // were built with.
        updateClientForState(client, lastNetworkState);
    }

    public void unregisterClient(@NonNull ApiClient client) {
        // ArrayList.remove drops only the first equal entry, so a client registered twice stays
        // once.
        synchronized (clientLock) {
            clients.remove(client);
        }
    }

    // endregion

    // region Client configs

    private class BasicConfig {
        /**
         * Values are in seconds, since updateClientForState passes them with TimeUnit.SECONDS; the
         * field defaults are always overwritten by the constructor.
         */
        int connectTimeout = 10;
        int readTimeout = 10;
        int writeTimeout = 10;

        BasicConfig(int connect, int read, int write) {
            this.connectTimeout = connect;
            this.readTimeout = read;
            this.writeTimeout = write;
        }

        /**
         * Renders the three timeouts using the default locale.
         */
        @Override
        public String toString() {
            return String.format(Locale.getDefault(),
                    "{connectTimeout=%d, readTimeout=%d, writeTimeout=%d}",
                    connectTimeout, readTimeout, writeTimeout);
        }
    }

    /**
     * Returns a fresh timeout set for the pair, or null for NETWORK_NONE or an unknown code; for
     * example NETWORK_LOW with CLIENT_DOWNLOAD gives connect 25, read 25 and write 10 seconds.
     */
    @Nullable
    private BasicConfig getConfig(int state, @ClientType int clientType) {
        switch (state) {
            case NETWORK_MAX: {
                switch (clientType) {
                    case CLIENT_API: return new BasicConfig(10, 10, 10);
                    case CLIENT_API_FAST: return new BasicConfig(5, 5, 5);
                    case CLIENT_DOWNLOAD: return new BasicConfig(10,10, 10);
                    case CLIENT_IMAGES: return new BasicConfig(10, 10, 10);
                    default: return null;
                }
            }

            case NETWORK_FAST: {
                switch (clientType) {
                    case CLIENT_API: return new BasicConfig(15, 15, 10);
                    case CLIENT_API_FAST: return new BasicConfig(7, 7, 7);
                    case CLIENT_DOWNLOAD: return new BasicConfig(15,15, 10);
                    case CLIENT_IMAGES: return new BasicConfig(5, 5, 5);
                    default: return null;
                }
            }

            case NETWORK_MID: {
                switch (clientType) {
                    case CLIENT_API: return new BasicConfig(15, 15,  10);
                    case CLIENT_API_FAST: return new BasicConfig(7, 7, 7);
                    case CLIENT_DOWNLOAD: return new BasicConfig(20, 15, 10);
                    case CLIENT_IMAGES: return new BasicConfig(10, 10, 5);
                    default: return null;
                }
            }

            case NETWORK_LOW: {
                switch (clientType) {
                    case CLIENT_API: return new BasicConfig(15, 15, 10);
                    case CLIENT_API_FAST: return new BasicConfig(8, 8, 7);
                    case CLIENT_DOWNLOAD: return new BasicConfig(25, 25, 10);
                    case CLIENT_IMAGES: return new BasicConfig(15, 10, 10);
                    default: return null;
                }
            }
        }
        // Reached for NETWORK_NONE and any unlisted state.
        return null;
    }

    // endregion

    // region Util

    private static String stateToString(int state) {
        // Unlisted values are reported as NETWORK_NONE.
        switch (state) {
            case NETWORK_MAX: return "NETWORK_MAX";
            case NETWORK_FAST: return "NETWORK_FAST";
            case NETWORK_MID: return "NETWORK_MID";
            case NETWORK_LOW: return "NETWORK_LOW";
            case NETWORK_NONE:
            default: return "NETWORK_NONE";
        }
    }

    /**
     * Unlisted values are reported as CLIENT_API.
     */
    private static String clientTypeToString(@ClientType int clientType) {
        switch (clientType) {
            case CLIENT_API: return "CLIENT_API";
            case CLIENT_API_FAST: return "CLIENT_API_FAST";
            case CLIENT_DOWNLOAD: return "CLIENT_DOWNLOAD";
            case CLIENT_IMAGES: return "CLIENT_IMAGES";
            default: return "CLIENT_API";
        }
    }

    // endregion

    // region Client updaters

    private void updateClientForState(ApiClient client, int state) {
        // Timeouts are taken from the profile for the given network state
        BasicConfig config = getConfig(state, client.getClientType());
        // A null profile (no network or unknown type) leaves the client's current timeouts
        // untouched.
        if (config != null) {
            // The builder starts from the client's current w, so only the three timeouts set below
            // differ from it.
            w.a_2 builder = client.getCurrentClient().y();
            builder.a(config.connectTimeout, TimeUnit.SECONDS);
            builder.b(config.readTimeout, TimeUnit.SECONDS);
            builder.c(config.writeTimeout, TimeUnit.SECONDS);
            // The rebuilt w is handed back; the client decides how to adopt it.
            client.updateClient(builder.a());
        }
    }

    /**
     * Reapplies the profile for the given state to each registered client in list order.
     */
    private void networkSateChanged(int state) {
        for (ApiClient client : clients) updateClientForState(client, state);
    }

    // endregion

    // region Shutdown

    private void shutdownInstance(@NonNull Context ctx) {
        // Any exception from unregistering, such as for a receiver that is not registered, is
        // swallowed so shutdown does not throw.
        try {
            ctx.getApplicationContext().unregisterReceiver(connReceiver);
        } catch (Exception ignored) {}
    }

    // endregion

    // region Client interface

    public interface ApiClient {
        /**
         * Must return the w currently in use, since its builder copy is the base for the next
         * timeout update.
         */
        w getCurrentClient();
        /**
         * Receives the rebuilt w each time timeouts change.
         */
        void updateClient(w client);
        /**
         * Picks which column of the timeout tables applies to this client.
         */
        @ClientType int getClientType();
    }

    // endregion

    // region Types

    @IntDef({NETWORK_NONE, NETWORK_MAX, NETWORK_FAST, NETWORK_MID, NETWORK_LOW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkSpeedType {}

    /**
     * Source-only IntDef markers that let lint check int arguments against the constants; they do
     * not exist at runtime.
     */
    @IntDef({CLIENT_API, CLIENT_API_FAST, CLIENT_DOWNLOAD, CLIENT_IMAGES})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientType {}

    // endregion
}
