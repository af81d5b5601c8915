/*
 * Builds and pushes RemoteViews for the home-screen player widgets, showing the current station's
 * name, a subtitle, artwork and playback buttons. updateAllWidgets walks the regular and big
 * provider classes, asks createRemoteViews for a layout, fills it with populateViews and hands it
 * to AppWidgetManager. populateViews draws with whatever logo and favorite state the singleton
 * already holds, then queues a background task that looks up the favorite flag, loads and scales
 * the station logo into logoBitmap and a memory-sized LogoCache, and seeds two default logos.
 * Those results appear on the next refresh, and the first time a logo becomes available the task
 * triggers that refresh itself.
 */
package widget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.PendingIntents;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.widgets.PlayerBigWidgetDarkProvider;
import com.hv.galsarel.widgets.PlayerBigWidgetLightProvider;
import com.hv.galsarel.widgets.PlayerSmallWidgetDarkProvider;
import com.hv.galsarel.widgets.PlayerSmallWidgetLightProvider;
import com.hv.galsarel.widgets.PlayerWidgetDarkProvider;
import com.hv.galsarel.widgets.PlayerWidgetLightProvider;
import com.squareup.picasso.LruCache;

import app.cover.ColorUtils;
import app.cover.IntentHelper;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;

import app.image.ImageLoader;

import ads.PlayerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.player3.TrackTitle;

import app.storage.Station;
import com.hv.galsarel.data.FavSongsTable;

import app.playback.PendingIntentCache;

import billing.store.BillingPrefsStore;

import util.log.LogHelper;

public class WidgetManager {

    private final LogHelper.TagBuilder logger = LogHelper.create("WidgetManager");

    /**
     * Shared by updateAllWidgets and every caller of getInstance; volatile so the reference
     * published inside the lock is seen by other threads.
     */
    private static volatile WidgetManager instance;

    /**
     * Created on first use by getExecutor; each populateViews call that reaches a station queues
     * its logo and favorite task here.
     */
    private ExecutorService executor;
    /**
     * Built on first use by getHelper and kept afterwards, so it holds the Context from the first
     * call that needed it.
     */
    private PendingIntentCache helper;
    /**
     * Built lazily by isPremium; populateViews reads it once per call to choose between purchase
     * intents and real playback actions.
     */
    private transient BillingPrefsStore premium;
    /**
     * Artwork shown by the next populateViews call; written only by the background task, and set
     * to null when the station has no loadable logo, which makes the widget fall back to a cached
     * default logo.
     */
    private volatile Bitmap logoBitmap = null;

    /**
     * Favorite flag painted by populateViews; the background lookup updates it, so the icon
     * reflects the result of an earlier refresh.
     */
    private volatile boolean favorite = false;

    private WidgetManager() {
    }

    /**
     * The instance is constructed before taking the lock; if two threads race, the locked re-check
     * keeps only the first one stored and both return it.
     */
    public static WidgetManager getInstance() {
        if (instance == null) {
            WidgetManager inst = new WidgetManager();
            synchronized (WidgetManager.class) {
                if (instance == null) {
                    instance = inst;
                }
            }
        }
        return instance;
    }

    /**
     * Memory-bounded bitmap store keyed by strings such as "bmp:default:dark" or "bmp:" + station
     * uri + "-" + target size; it holds the scaled station logos and the two default logos.
     */
    private static class LogoCache {

        private final LogHelper.TagBuilder logger = LogHelper.create("LogoCache");
        private static LogoCache instance;
        private final LruCache cache;

        private LogoCache(Context context) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            int memClass = am.getMemoryClass();
            // One eighth of the app's memory class in bytes: a memory class of 128 MB gives 1024 *
            // 1024 * 128 / 8 = 16,777,216 bytes as the cache limit.
            final long cacheSize = 1024L * 1024L * memClass / 8L;
            cache = new LruCache((int) cacheSize);
        }

        /**
         * The cache is sized from the Context passed on the first call; Contexts passed later are
         * not used.
         */
        public static LogoCache getInstance(Context context) {
            if (instance == null) {
                LogoCache inst = new LogoCache(context);
                synchronized (LogoCache.class) {
                    if (instance == null) {
                        instance = inst;
                    }
                }
            }
            return instance;
        }

        /**
         * Returns null when the key was never stored or its bitmap was evicted to stay under the
         * size limit.
         */
        @Nullable
        public Bitmap get(String key) {
            return cache.get(key);
        }

        public void put(String key, Bitmap bitmap) {
            cache.set(key, bitmap);
        }
    }

    /**
     * Tint for the action buttons: white icons over the dark layouts, black over the light ones.
     */
    private int colorFor(boolean dark) {
        return dark ? Color.WHITE : Color.BLACK;
    }

    /**
     * A cached pool starts threads as tasks arrive and reuses idle ones, so overlapping refreshes
     * run their tasks in parallel.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("Bg Thread"));
        }
        return executor;
    }

    private PendingIntentCache getHelper(Context context) {
        if (helper == null) {
            helper = new PendingIntentCache(context);
        }
        return helper;
    }

    private boolean isPremium(Context context) {
        if (premium == null) {
            premium = new BillingPrefsStore(context);
        }
        return premium.isPremium();
    }

    /**
     * Only the regular and big providers are listed, so the small widgets are not refreshed from
     * here; origin is passed through to populateViews.
     */
    public static void updateAllWidgets(@NonNull Context context, @NonNull String origin) {
        Class[] classes = new Class[]{
                PlayerWidgetDarkProvider.class,
                PlayerWidgetLightProvider.class,
                PlayerBigWidgetDarkProvider.class,
                PlayerBigWidgetLightProvider.class
        };

        // One try covers the whole loop, so an exception thrown for one provider also skips the
        // providers after it.
        try {
            WidgetManager manager = getInstance();
            for (Class item : classes) {
                RemoteViews rv = manager.createRemoteViews(context, item);
                if (rv != null) {
                    manager.populateViews(context, item, rv, origin);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Replaces the views of every placed instance of that provider class with the
                    // freshly filled RemoteViews.
                    appWidgetManager.updateAppWidget(new ComponentName(context, item), rv);
                }
            }
        } catch (Exception ignore) {
            //ignore
        }
    }

    /**
     * Returns null only when building the bitmap fails; when the drawable cannot be loaded it
     * still returns a plain square of the background color.
     */
    @Nullable
    public Bitmap createDefaultLogo(Context context, boolean dark) {
        Bitmap drawableBitmap = null;
        try {
            // The dark variant draws the white drawable on a black square, and the light variant
            // draws the gray drawable on a white square.
            Drawable d = ContextCompat.getDrawable(context, dark ? R.drawable.player_default_logo_small_white : R.drawable.player_default_logo_small_gray);
            if (d != null) {
                drawableBitmap = ColorUtils.toBitmap(d);
            }
        } catch (Exception ignore) {
            //ignore
        }

        try {
            float scale = context.getResources().getDisplayMetrics().density;
            // Without a drawable the square is 24 dp; at density 2.0 that is 48 px, and the
            // padding is 8 px.
            int defaultSize = (int) (24 * scale);
            int padding = (int) (4 * scale);
            int logoContainerWidth = defaultSize;
            int logoContainerHeight = defaultSize;
            if (drawableBitmap != null) {
                // The drawable gets padding on every side: a 40 by 40 px drawable with 8 px
                // padding yields a 56 by 56 px bitmap.
                logoContainerWidth = padding * 2 + drawableBitmap.getWidth();
                logoContainerHeight = padding * 2 + drawableBitmap.getHeight();
            }
            // Reuses the drawable bitmap's config so the result keeps its pixel format, and uses
            // ARGB_8888 when there is no drawable.
            Bitmap bitmap = Bitmap.createBitmap(logoContainerWidth, logoContainerHeight, drawableBitmap != null ? drawableBitmap.getConfig() : Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(dark ? Color.BLACK : Color.WHITE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Fills the whole square with the background color before the drawable is drawn on top
            // at the padding offset.
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
            if (drawableBitmap != null) {
                canvas.drawBitmap(drawableBitmap,
                        new Rect(0, 0, drawableBitmap.getWidth(), drawableBitmap.getHeight()),
                        new Rect(padding, padding, padding + drawableBitmap.getWidth(), padding + drawableBitmap.getHeight()), paint);
            }
            return bitmap;
        } catch (Exception ignore) {
            //ignore
        }
        return null;
    }

    /**
     * Maps each provider class to its layout; any other class, including the small providers,
     * yields null so updateAllWidgets skips it.
     */
    @Nullable
    public RemoteViews createRemoteViews(@NonNull Context context, @NonNull Class<?> item) {
        int layoutId = 0;
        if (item.equals(PlayerWidgetDarkProvider.class)) {
            layoutId = R.layout.widget_player_dark;
        } else if (item.equals(PlayerWidgetLightProvider.class)) {
            layoutId = R.layout.widget_player_light;
        } else if (item.equals(PlayerBigWidgetDarkProvider.class)) {
            layoutId = R.layout.widget_player_big_dark;
        } else if (item.equals(PlayerBigWidgetLightProvider.class)) {
            layoutId = R.layout.widget_player_big_light;
        }

        return layoutId != 0 ? new RemoteViews(context.getPackageName(), layoutId) : null;
    }

    public void populateViews(@NonNull Context c, Class<?> item, RemoteViews rv, @NonNull String origin) {
        // On a television nothing is set, so updateAllWidgets pushes the layout as inflated.
        if (VariousHelper.isTelevision(c)) {
            return;
        }

        boolean premium = isPremium(c);

        // Set on every non-television refresh before the station check, so even a widget without a
        // station shows the player area.
        rv.setViewVisibility(R.id.player, View.VISIBLE);

        rv.setViewVisibility(R.id.premiumInfo, View.GONE);

        // size is 2 only for the small providers, and the whole population below is skipped for
        // them.
        int size;
        if (item.equals(PlayerSmallWidgetDarkProvider.class) || item.equals(PlayerSmallWidgetLightProvider.class)) {
            size = 2;
        } else {
            size = 1;
        }

        boolean big = item.equals(PlayerBigWidgetDarkProvider.class) || item.equals(PlayerBigWidgetLightProvider.class);

        // dark is true only for the dark regular and big providers; it picks the default logo key
        // and the button tint.
        boolean dark = item.equals(PlayerBigWidgetDarkProvider.class) || item.equals(PlayerWidgetDarkProvider.class);

        if (size != 2) {
            PlayerManager player = PlayerManager.getInstance(c);
            final Station station = player.getStationOrLast();
            // With no station or an empty name, texts, buttons and artwork stay as the layout
            // defines them.
            if (station != null && !TextUtils.isEmpty(station.name)) {
                int playBtn = big ? R.drawable.widget_big_play : R.drawable.widget_play_arrow;
                int stopBtn = big ? R.drawable.widget_big_stop : R.drawable.widget_stop;
                int favBtnOn = big ? R.drawable.widget_big_fav_on : R.drawable.widget_fav_on;
                int favBtnOff = big ? R.drawable.widget_big_fav_off : R.drawable.widget_fav_off;

                // The stop icon shows only while the player is active and not buffering; while
                // buffering the play icon is shown.
                int resourceIcon = player.isActive() && !player.isBuffering() ? stopBtn : playBtn;

                final String title = station.name;
                // The subtitle is the stream URL, or the localized stopped text when there is
                // none.
                String subTitle = player.getServiceStreamUrl();
                if (subTitle == null) {
                    subTitle = c.getResources().getString(com.hv.galsarel.translations.R.string.player_notify_stopped);
                }

                Intent favIntent = new Intent(c, PlayerService.class).setAction("com.hv.galsarel.action.FAV_SONG_TOGGLE");
                PendingIntent favIntentP = PendingIntent.getService(c, 6, favIntent, PendingIntents.Companion.getPendingFlags());
                PlayerService service = PlayerService.getInstance();
                // Without a running service or current player the favorite button gets no click
                // action; in the non-premium branch it is reassigned to the purchase intent
                // anyway.
                if (service == null || service.getCurrentPlayer() == null) {
                    favIntentP = null;
                }

                Bitmap logo = logoBitmap;

                // On the very first call the default logos are not cached yet, so the artwork can
                // be null until the background task has seeded them.
                if (logo == null) {
                    if (dark) {
                        logo = LogoCache.getInstance(c).get("bmp:default:dark");
                    } else {
                        logo = LogoCache.getInstance(c).get("bmp:default:light");
                    }
                }

                PendingIntent rootIntent = null;
                PendingIntent prevIntent = null;
                PendingIntent playStopIntent = null;
                PendingIntent nextIntent = null;
                PendingIntent randomIntent = null;

                // premium was read once at the top of this method, so a change in purchase state
                // shows on the next refresh.
                if (!premium) {
                    // Without premium every action opens the purchase screen
                    nextIntent = favIntentP = prevIntent = randomIntent = playStopIntent = rootIntent =
                            PendingIntent.getActivity(c, 5, new Intent()
                                    .setPackage("com.hv.galsarel")
                                    .setAction("com.galsarel.widget.PURCHASE")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntents.Companion.getPendingFlags());
                } else {
                    // Play/pause, next and previous come from the PendingIntentCache, keyed by
                    // PlaybackStateCompat action constants.
                    playStopIntent = getHelper(c).getIntent(PlaybackStateCompat.ACTION_PLAY_PAUSE);
                    nextIntent = getHelper(c).getIntent(PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
                    prevIntent = getHelper(c).getIntent(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
                    Intent intent = new Intent("com.hv.galsarel.action.PLAY_RANDOM");
                    intent.setComponent(new ComponentName(c, PlayerService.class));
                    // Random playback goes straight to PlayerService with request code 4, while
                    // the dashboard is opened with code 5.
                    randomIntent = IntentHelper.createServicePendingIntent(c, intent, 4);

                    rootIntent = PendingIntent.getActivity(c, 5, new Intent(c, DashBoardActivity.class),
                            PendingIntents.Companion.getPendingFlags());
                }

                rv.setOnClickPendingIntent(R.id.widget_root, rootIntent);
                rv.setOnClickPendingIntent(R.id.actionRandom, randomIntent);
                rv.setOnClickPendingIntent(R.id.actionPlayStop, playStopIntent);
                rv.setOnClickPendingIntent(R.id.actionNext, nextIntent);
                rv.setOnClickPendingIntent(R.id.actionPrev, prevIntent);
                rv.setOnClickPendingIntent(R.id.actionFav, favIntentP);

                rv.setTextViewText(R.id.titleLine, title);
                rv.setTextViewText(R.id.subTitleLine, subTitle);

                rv.setImageViewResource(R.id.actionPlayStop, resourceIcon);
                rv.setImageViewBitmap(R.id.artwork, logo);
                // favorite holds the value from the last completed lookup, not from the task
                // queued below.
                rv.setImageViewResource(R.id.actionFav, favorite ? favBtnOn : favBtnOff);
                rv.setInt(R.id.actionPlayStop, "setColorFilter", colorFor(dark));
                rv.setInt(R.id.actionRandom, "setColorFilter", colorFor(dark));
                rv.setInt(R.id.actionNext, "setColorFilter", colorFor(dark));
                rv.setInt(R.id.actionPrev, "setColorFilter", colorFor(dark));
                rv.setInt(R.id.actionFav, "setColorFilter", colorFor(dark));

                // From Android N on, both text lines are explicitly enabled through setEnabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    rv.setBoolean(R.id.titleLine, "setEnabled", true);
                    rv.setBoolean(R.id.subTitleLine, "setEnabled", true);
                }

                // Runs off the caller's thread; its results land in the shared fields and become
                // visible through a later populateViews call.
                getExecutor().execute(() -> {
                    TrackTitle trackTitle = player.getCurrentMetadata();
                    if (trackTitle != null && !trackTitle.isBlank()) {
                        String artist = trackTitle.getArtist();
                        String songTitle = trackTitle.getTitle();
                        FavSongsTable favTable = new FavSongsTable();
                        favTable.setContext(c);
                        // The lookup answers through a callback that stores the result in
                        // favorite; blank or missing metadata clears it instead.
                        favTable.isPresentInFav(artist, songTitle, favSong -> favorite = favSong);
                    } else {
                        favorite = false;
                    }
                    String key;

                    // Loads the large station logo synchronously on this background thread; null
                    // means no usable image.
                    Bitmap original = ImageLoader.get(c).getBitmapDirect(station.logo_large);
                    if (original != null) {
                        int maxSize = VariousHelper.getScreenPixelBudget(c);
                        int targetSize = 0;

                        int realSize = original.getWidth();
                        // Only the width is compared; a logo not wider than the budget keeps
                        // targetSize 0 and is used unscaled.
                        if (realSize > maxSize) {

                            Prefs prefs = Prefs.getInstance(c);
                            // Low-memory settings shrink the logo by 40 percent of the budget,
                            // otherwise by 10 px: a budget of 1000 gives 600 or 990, scaled to a
                            // square.
                            targetSize = prefs.isLowRamDevice() || prefs.isLowMemWidget() ?
                                    maxSize - (int) (maxSize * 0.40) : maxSize - 10;
                        }

                        LogoCache cache = LogoCache.getInstance(c);
                        String keyPrefix = "bmp";
                        // The target size is part of the key, so one station can have entries at
                        // several sizes; an unscaled logo gets a "-0" key under which nothing is
                        // stored.
                        key = keyPrefix + ":" + station.uri + "-" + targetSize;
                        Bitmap cachedBitmap = cache.get(key);
                        if (cachedBitmap == null) {
                            // Remembered to detect the change from no logo to a logo.
                            Bitmap wasLogoBitmap = logoBitmap;
                            try {
                                if (targetSize > 0) {
                                    logoBitmap = Bitmap.createScaledBitmap(original, targetSize, targetSize, false);
                                    cache.put(key, logoBitmap);
                                } else {
                                    // Unscaled originals are not cached, so each run fetches them
                                    // again through the loader.
                                    logoBitmap = original;
                                }
                            } catch (Exception ex) {
                                //ok
                            }

                            // Refresh widgets once the first logo becomes available
                            if (wasLogoBitmap == null && logoBitmap != null) {
                                // That refresh queues another task, whose own check sees
                                // logoBitmap already set unless it was cleared in between.
                                updateAllWidgets(c, "WidgetManager.logo_loaded");
                            }
                        } else {
                            // A cache hit neither rescales nor triggers a refresh.
                            logoBitmap = cachedBitmap;
                        }
                    } else {
                        // Clearing the logo makes the next refresh show the default logo matching
                        // the theme.
                        logoBitmap = null;
                    }

                    // Seeds both default logos when missing; if either is evicted, a later run
                    // rebuilds it.
                    LogoCache cache = LogoCache.getInstance(c);
                    if (cache.get("bmp:default:light") == null) {
                        cache.put("bmp:default:light", createDefaultLogo(c, false));
                    }
                    if (cache.get("bmp:default:dark") == null) {
                        cache.put("bmp:default:dark", createDefaultLogo(c, true));
                    }
                });

            }
        }

    }

}
