/*
 * Turns an intent saved for the dashboard into an action once the activity is ready. Callers store
 * the intent with setPendingIntent or setPendingIntentIfAbsent, and may load the autostart
 * preference with loadAutoStart, which returns this for chaining. handleIntent later takes and
 * clears both values under one lock. It passes the intent to the activity, then branches on the
 * action: media search starts playback, purchase actions open premium screens, and other intents
 * are checked for a station, shortcut, purchase path or app URI.
 */
package ads;

import app.ads.PopupWindowConfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import app.cover.IntentHelper;
import app.cover.ThreadUtils;
import app.cover.ToastUtils;

import app.link.AppUriHandler;

import util.log.LogHelper;

import app.premium.PremiumInfoSliderDialog;

import billing.store.PurchaseInfoLoader;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;

public class DeepLinkManager {
    private final LogHelper.TagBuilder log = LogHelper.create("DeepLinkManager");
    /**
     * Guards pendingIntent and the autoStart reads in the methods below, so a stored intent is
     * taken and cleared in one step.
     */
    private final Object lock = new Object();

    private Intent pendingIntent;
    /**
     * Null means the preference was never loaded or was already used, and handleIntent treats it
     * the same as false.
     */
    private @Nullable Boolean autoStart = null;

    /**
     * Takes the pending intent and the autostart flag and clears them both. Calling it twice
     * handles an intent only once, and it returns at once when nothing is pending.
     */
    public void handleIntent(@NonNull final DashBoardActivity activity) {
        final Intent intentToHandle;
        final boolean autoStartToHandle;
        synchronized (lock) {
            intentToHandle = pendingIntent;
            pendingIntent = null;
            autoStartToHandle = autoStart != null && autoStart;
            autoStart = null;
        }

        if (intentToHandle == null) {
            return;
        }

        // The activity sees every pending intent before any action-specific branch runs.
        activity.processIntent(intentToHandle);

        String action = intentToHandle.getAction();

        if (Intent.ACTION_SEARCH.equals(action) || "com.google.android.gms.actions.SEARCH_ACTION".equals(action)) {
            // The query is read but search intents are not handled further
            intentToHandle.getStringExtra("query");
        } else if ("android.media.action.MEDIA_PLAY_FROM_SEARCH".equals(action)) {
            String query = intentToHandle.getStringExtra("query");
            // An empty or missing query picks action code 1, and a non-empty one picks 5. A null
            // query is sent as "" so the builder never gets null.
            ServiceUtil.startPlayerForeground(
                activity.getApplicationContext(),
                new StationStartParams.Builder()
                    .setAction(TextUtils.isEmpty(query) ? 1 : 5)
                    .setSearchQuery(query != null ? query : "")
                    .setSource("search")
                    .build());
        } else if ("com.galsarel.push.PURCHASE".equals(action)) {
            activity.openPremiumScreen("push", System.currentTimeMillis(), null);
        } else if ("com.galsarel.notify.PURCHASE".equals(action)) {
            long startMs = System.currentTimeMillis();
            activity.openPremiumScreen("notification", startMs, null);
            ToastUtils.showToast(activity, R.string.widget_premium_only, false);
        } else if ("com.galsarel.widget.PURCHASE".equals(action)) {
            // The flag is set before the slider opens, the same order used for the shortcut
            // paywall below.
            activity.setOpeningPremium(true);
            PremiumInfoSliderDialog.showSliderActivityWithSubtitle(activity, 3, null, false);
        } else {
            Uri data = intentToHandle.getData();
            if (data != null) {
                // Any data URI, not only an authorization callback, is handed to the Spotify
                // response parser.
                activity.onSpotifyAuthorization(AuthorizationResponse.fromUri(data));
            }

            boolean isDeepLink = false;
            boolean isShortcut = false;
            String stationId = null;
            // The station is looked up in a fixed order: a numeric id in the intent, then a
            // station in a deep link, then a shortcut id. Each later source is tried only when the
            // earlier ones gave nothing.
            Long stationIdLong = IntentHelper.parseStationId(intentToHandle);
            if (stationIdLong != null) {
                isDeepLink = true;
                stationId = stationIdLong.toString();
            } else {
                stationId = IntentHelper.getStationFromDeepLink(intentToHandle);
                if (stationId != null) {
                    isDeepLink = true;
                }
            }

            if (stationId == null) {
                String shortcutId = IntentHelper.getShortcutId(intentToHandle);
                if (shortcutId != null) {
                    isShortcut = true;
                    stationId = shortcutId;
                }
            }

            // The start source is consumed here even when playback is not started.
            String startSource = IntentHelper.consumeStartSource(intentToHandle);

            final Prefs prefs = Prefs.getInstance(activity);

            // Deep links and shortcuts always try to play. Autostart plays only when the start
            // source is not "alarm", so an alarm launch does not start a second stream.
            if (isDeepLink
                || isShortcut
                || (autoStartToHandle && !"alarm".equals(startSource))
            ) {
                // With no explicit station, playback falls back to the last played URI and then to
                // the initial station URI. The initial value is saved as the last URI, so the next
                // fallback finds it at the first step.
                if (stationId == null) {
                    stationId = prefs.getString("last_play_uri");
                    if (stationId == null) {
                        stationId = prefs.getString("init_station_uri");
                        prefs.putString("last_play_uri", stationId);
                    }
                }

                if (stationId != null) {
                    // Labels follow a fixed priority of shortcut, then deeplink, then autostart.
                    String station_source = isShortcut ? "shortcut" : isDeepLink ? "deeplink" : "autostart";
                    // Only shortcuts are gated behind premium. Deep links and autostart play for
                    // every user.
                    if (activity.isPremium() || !isShortcut) {
                        ServiceUtil.startPlayerForeground(
                            activity.getApplicationContext(),
                            new StationStartParams.Builder()
                                .setStationId(stationId)
                                .setSource(station_source)
                                .build()
                        );
                    } else {
                        activity.setOpeningPremium(true);
                        PremiumInfoSliderDialog.showSliderActivityWithSubtitle(activity, 2, null, false);
                    }
                }
            }

            String purch_path = IntentHelper.getPurchasePath(intentToHandle);
            // Only the presence of a purchase path matters here, because the loader is always
            // asked for "deeplink". A new single-thread executor is created for each such intent,
            // and showPurchasePopup is called from that thread.
            if (purch_path != null) {
                ThreadUtils.createSingleExecutor("purchaseDeepLink").execute(() -> {
                    PurchaseInfoLoader loader = new PurchaseInfoLoader(activity.getApplicationContext());
                    Object data1 = loader.load("deeplink", System.currentTimeMillis()).value;
                    if (data1 instanceof PopupWindowConfig) {
                        activity.showPurchasePopup((PopupWindowConfig) data1, "push");
                    }
                });
            }

            // Runs after the station and purchase steps, and only for URIs that AppUriHandler
            // reports it can handle. The payment supplier always returns null.
            if (data != null && AppUriHandler.Companion.canHandle(data.toString())) {
                final long startMs = System.currentTimeMillis();
                AppUriHandler handler = new AppUriHandler.Builder()
                    .withUri(data.toString())
                    .withActivity(activity)
                    .withReferrer("push")
                    .withPayment(() -> null)
                    .build();
                handler.handleUri("push", startMs);
            }
        }
    }

    /**
     * Stores the current autoplay preference so the next handleIntent call can use it once.
     */
    public DeepLinkManager loadAutoStart(Context context) {
        Prefs mPrefs = Prefs.getInstance(context);
        autoStart = mPrefs.isPlayerAutoPlayOnStart();
        return this;
    }

    /**
     * Replaces any pending intent, and a null argument clears it.
     */
    public void setPendingIntent(@Nullable Intent intent) {
        synchronized (lock) {
            pendingIntent = intent;
        }
    }

    /**
     * Keeps an intent that is already pending, so an earlier intent is not overwritten by a later
     * one.
     */
    public DeepLinkManager setPendingIntentIfAbsent(@Nullable Intent intent) {
        synchronized (lock) {
            if (pendingIntent == null) {
                pendingIntent = intent;
            }
        }
        return this;
    }
}
