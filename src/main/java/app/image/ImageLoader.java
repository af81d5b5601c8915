/*
 * Loads station logos, avatars, banners and shortcut icons through one shared Picasso instance,
 * with its in-memory LRU cache and a disk-cached OkHttp client. Callers reach the loader through
 * init or get, which build it once from the application context; every load method then builds a
 * RequestCreator with resizing, circle cropping or overlay transforms and delivers into an
 * ImageView, a Target or a synchronous Bitmap. The OkHttp interceptor makes each download depend
 * on connectivity: online requests revalidate, and offline requests read only the disk cache. A
 * lazily created RenderScript is shared with ResizeTransform through the provider interface.
 */
package app.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.RenderScript;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.hv.galsarel.base.R;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import app.cover.ColorUtils;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;

import app.effect.BackgroundTransform;
import app.effect.ColorOverlayTransform;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import api.ApiConstants;
import api.RadioApi;

import app.transform.CircleTransform;
import app.transform.ResizeTransform;
import app.transform.ShortcutTransform;

import app.theme.ThemeHelper;

import util.log.LogHelper;

/**
 * Implements RenderScriptProvider so each ResizeTransform built here gets its RenderScript from
 * this loader through getRenderScript, passed in as this.
 */
public class ImageLoader implements ResizeTransform.RenderScriptProvider
{
    /**
     * Volatile so the unlocked null check in init and hasInstance sees a fully published loader.
     */
    private static volatile ImageLoader instance;
    /**
     * A max-age of zero makes OkHttp revalidate a cached response with the server before using it,
     * instead of serving it as fresh.
     */
    private final static CacheControl zeroMaxAge = new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build();

    // When set, logos are scaled with ResizeTransform instead of Picasso's resize
    private static boolean circleAvatars = false;

    private final Picasso picasso;
    private final LruCache memoryCache;
    private final LogHelper.TagBuilder logger = LogHelper.create("Picasso");
    private final Context appContext;

    private RenderScript renderScript;

    private BitmapDrawable noAdsIcon;
    private BitmapDrawable noAdsIconRounded;
    /**
     * Guarded by menuLock; clearNoAdsReferences empties it under that lock.
     */
    private final ArrayList<MenuItem> menuItems = new ArrayList<>();
    private final Object menuLock = new Object();
    private final ExecutorService iconExecutor = ThreadUtils.createSingleExecutor("Load NoAds Icon Task");

    /**
     * Guards the lazy creation in getRenderScript so concurrent transforms create only one
     * RenderScript.
     */
    private final Object renderScriptLock = new Object();

    /**
     * Uses the application context so the singleton does not keep an Activity alive. The memory
     * cache gets twice the getMemoryClassBytes share, about 2/7 of the heap class.
     */
    private ImageLoader(Context context) {
        appContext = context.getApplicationContext();
        int memoryCacheSize = getMemoryClassBytes(context) * 2;
        memoryCache = new LruCache(memoryCacheSize);

        // OkHttp's stock modern TLS spec, with no extra cipher suites.
        ConnectionSpec spec = ConnectionSpec.MODERN_TLS;

        // Both the modern spec and cleartext are offered. Protocols are limited to HTTP_1_1. Logos
        // are cached on disk in "logo_cache_v3", capped at 10 MB, and renaming that directory
        // starts from an empty disk cache.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(spec, ConnectionSpec.CLEARTEXT))
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .cache(new Cache(new File(appContext.getCacheDir(), "logo_cache_v3"), 10 * 1024 * 1024))
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Connectivity is checked for each request, not once. With no network,
                    // FORCE_CACHE means OkHttp answers from disk or fails with a 504 instead of
                    // trying the network.
                    CacheControl cacheControl = VariousHelper.isNetworkConnected(appContext) ? zeroMaxAge : CacheControl.FORCE_CACHE;
                    Request.Builder requestBuilder = request.newBuilder()
                            .addHeader(ApiConstants.USER_AGENT, RadioApi.getUserAgent())
                            .cacheControl(cacheControl);
                    return chain.proceed(requestBuilder.build());
                })
                .build();
        // The memory cache is kept in a field so the static clearMemoryCache can empty it without
        // going through Picasso.
        picasso = new Picasso.Builder(appContext).downloader(new OkHttp3Downloader(okHttpClient)).memoryCache(memoryCache).build();
    }

    /**
     * Does nothing before init has run. Any exception from clearing is swallowed, so callers can
     * invoke it freely, e.g. on low-memory callbacks.
     */
    public static void clearMemoryCache(){
        if(instance != null){
            try{
                instance.memoryCache.clear();
            }catch (Exception ignore){}
        }
    }

    /**
     * Returns one seventh of the app's heap class in bytes, using the large class when the
     * manifest requests a large heap. Example: a 256 MB class gives 268435456 / 7 = 38347922
     * bytes, and the constructor doubles it to 76695844. The multiply is done in long, and the
     * result stays well within int.
     */
    private static int getMemoryClassBytes(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        long memoryClassBytes = (largeHeap ? am.getLargeMemoryClass() : am.getMemoryClass()) * 1024L * 1024L;
        return (int) (memoryClassBytes / 7L);
    }

    public static ImageLoader get(@NonNull Context context) {
        return init(context);
    }

    /**
     * Picks the placeholder drawable by style: 1 or 3 give the small one, 4 the circles variant,
     * and any other value the default. If tinting or loading fails, it falls back to the tinted
     * status-bar icon, then to an empty transparent Drawable, so the result is never null.
     */
    @NonNull
    public static Drawable getLogoPlaceholder(@NonNull Context ctx, int style) {
        int logoPlaceholderTint = getLogoPlaceholderTint(ctx);

        int placeholderRes = R.drawable.logo_placeholder;
        if (style == 1 || style == 3) {
            placeholderRes = R.drawable.logo_placeholder_small;
        } else if (style == 4) {
            placeholderRes = R.drawable.logo_placeholder_eplore_circles;
        }

        Drawable drawable = null;

        try {
            drawable = ThemeHelper.tintDrawable(ContextCompat.getDrawable(ctx, placeholderRes), logoPlaceholderTint);
        } catch (Exception ignore) {
        }

        if (drawable == null) {
            try {
                drawable = ContextCompat.getDrawable(ctx, R.drawable.galsarel_icon_status_bar);
                drawable = ThemeHelper.tintDrawable(drawable, logoPlaceholderTint);
            } catch (Exception ignore) {
            }
        }

        if (drawable == null) {
            drawable = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                }

                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.TRANSPARENT;
                }
            };
        }
        return drawable;
    }

    /**
     * White on light themes. On dark themes it uses the theme's colorOnSurfaceVariant attribute,
     * so placeholders follow the active theme.
     */
    public static int getLogoPlaceholderTint(@NonNull Context ctx){
        int logoPlaceholderTint = Color.WHITE;
        if(ThemeHelper.isDarkTheme(ctx)) {
            logoPlaceholderTint = ThemeHelper.getAttrColor(ctx, com.google.android.material.R.attr.colorOnSurfaceVariant);
        }
        return logoPlaceholderTint;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * The constructor runs outside the lock, so two racing first callers may each build a loader.
     * Only the first one stored is kept, and all callers get that same instance.
     */
    public static ImageLoader init(@NonNull Context context) {
        if (instance == null) {
            ImageLoader temp = new ImageLoader(context);
            synchronized (ImageLoader.class) {
                if (instance == null) instance = temp;
            }
        }
        return instance;
    }

    public void addNoAdsIconListener(@Nullable MenuItem item, String from) {

    }

    /**
     * Picasso matches the cancel by target identity, so pass the same Target object that was used
     * for into.
     */
    public void cancelTarget(@NonNull Target target) {
        picasso.cancelRequest(target);
    }

    public void clearNoAdsMemoryCache() {
        noAdsIcon = null;
        noAdsIconRounded = null;
    }

    public void clearNoAdsReferences() {
        synchronized (menuLock) {
            menuItems.clear();
        }
    }

    /**
     * Synchronous: Picasso's get blocks and throws when called on the main thread, so call this
     * from a background thread. Empty or null URLs and any load failure give null.
     */
    @Nullable
    public Bitmap getBitmapDirect(@Nullable String logoUrl) {
        try {
            if (!TextUtils.isEmpty(logoUrl)) {
                return picasso().load(logoUrl).get();
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Draws the gray default logo centered on a light gray square with a border of 8 dp on each
     * side, then crops it with CircleTransform. Example: at density 2.0 the border is 16 px, so a
     * 48×48 icon goes into an 80×80 bitmap at 16..64. Returns null if the drawable is missing or
     * anything throws.
     */
    @Nullable
    public Bitmap getDefaultNoLogoBitmapRounded(Context context){
        try {
            int borderSize = (int) (8.0f * context.getResources().getDisplayMetrics().density);
            int borderSizeX2 = borderSize * 2;
            Drawable logo = ContextCompat.getDrawable(context, R.drawable.player_default_logo_small_gray);
            if (logo != null) {
                Bitmap iconBitmap = ColorUtils.toBitmap(logo);
                Bitmap borderBitmap = Bitmap.createBitmap(iconBitmap.getWidth() + borderSizeX2, iconBitmap.getHeight() + borderSizeX2, iconBitmap.getConfig());
                Canvas canvas = new Canvas(borderBitmap);
                Paint paint = new Paint();
                paint.setColor(0xFFE0E0E0);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                canvas.drawRect(0, 0, borderBitmap.getWidth(), borderBitmap.getHeight(), paint);
                canvas.drawBitmap(iconBitmap,
                        new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()),
                        new Rect(borderSize,
                                borderSize,
                                borderSize + iconBitmap.getWidth(),
                                borderSize + iconBitmap.getHeight()),
                        paint);
                return new CircleTransform().transform(borderBitmap);
            }
        }catch (Exception ignore){}
        return null;
    }

    /**
     * Created lazily on first use and kept for the loader's lifetime, so every ResizeTransform
     * shares one context.
     */
    @Override
    public RenderScript getRenderScript() {
        synchronized (renderScriptLock) {
            if (renderScript == null) {
                renderScript = RenderScript.create(appContext);
            }
            return renderScript;
        }
    }

    /**
     * Resizes to the settings avatar dimension, then crops to a circle. The callback runs only on
     * success, and errors are ignored.
     */
    public void loadAvatarIntoImageView(String avatarUrl, ImageView view, final @Nullable Runnable callback) {
        int size = appContext.getResources().getDimensionPixelSize(R.dimen.settings_avatar_size);

        picasso.load(avatarUrl)
                .transform(new ResizeTransform(this, appContext, size, true, circleAvatars))
                .transform(new CircleTransform())
                .into(view, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Intentionally left blank
                    }
                });
    }

    /**
     * The placeholder doubles as the error image only when one is given; otherwise a failed load
     * leaves the view as Picasso leaves it.
     */
    public void loadAvatarProfile(ImageView imageView, String url, @Nullable com.squareup.picasso.Callback callback, @Nullable Drawable placeholder) {
        int avatarSize = appContext.getResources().getDimensionPixelSize(R.dimen.profile_avatar_size);

        RequestCreator creator = picasso.load(url);
        if (placeholder != null) {
            creator.placeholder(placeholder).error(placeholder);
        }

        creator.transform(new ResizeTransform(this, appContext, avatarSize, true, circleAvatars));
        creator.transform(new CircleTransform());
        creator.into(imageView, callback);
    }

    /**
     * The avatar is resized to 25 dp and circle cropped, then placed on a transparent 28 dp canvas
     * at a 2 dp offset. Picasso holds Targets weakly, so the caller must keep its own reference
     * until delivery.
     */
    public void loadAvatarSmall(String url, Target target) {
        int avatarSize = (int) (25.0f * appContext.getResources().getDisplayMetrics().density);

        picasso.load(url)
                .transform(new ResizeTransform(this, appContext, avatarSize, true, circleAvatars))
                .transform(new CircleTransform())
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        int size = (int) (28.0f * appContext.getResources().getDisplayMetrics().density);
                        int offset = (int) (2.0f * appContext.getResources().getDisplayMetrics().density);

                        // Copies the source so it can be recycled. createBitmap may return the
                        // same object for a full-size copy, and the identity check stops the only
                        // copy from being recycled.
                        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
                        if (bitmap != source) {
                            source.recycle();
                        }

                        // Example at density 3: the canvas is 84 px and the offset 6 px, so a 75
                        // px avatar covers 6..81.
                        final Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(output);
                        canvas.drawBitmap(bitmap,
                                null,
                                new Rect(offset,
                                        offset,
                                        (offset + bitmap.getWidth()),
                                        (offset + bitmap.getHeight())),
                                null);
                        bitmap.recycle();

                        return output;
                    }

                    @Override
                    public String key() {
                        // Picasso adds transformation keys to its memory-cache key. This fixed key
                        // lets results of this transform be reused from the cache, and changing it
                        // stops matching earlier entries.
                        return "small_avatar_fix";
                    }
                })
                .into(target);
    }

    /**
     * Offline, NetworkPolicy.OFFLINE makes Picasso read only its caches, so the view shows a
     * cached copy or nothing.
     */
    public void loadFallbackAd(ImageView imageView) {
        RequestCreator requestCreator = picasso.load("https://fallback.example/tests/test-fallback.jpg");
        if (!VariousHelper.isNetworkConnected(appContext)) {
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
        }
        requestCreator.into(imageView);
    }

    /**
     * Cancelling first stops an earlier request for a recycled view from overwriting this logo. A
     * null URL returns after the cancel, leaving whatever image the view already had.
     */
    public void loadLogo(ImageView logoImage, @Nullable String logo_url, boolean fillImage, int target_dimen, final @Nullable Runnable callback) {
        picasso.cancelRequest(logoImage);

        if (logo_url == null) {
            return;
        }

        int size = appContext.getResources().getDimensionPixelSize(target_dimen);

        RequestCreator creator = picasso.load(logo_url);
        // circleAvatars is never set to true in this class, so resize is the branch that runs.
        // Both branches produce a square of the target dimension in pixels.
        if (circleAvatars) {
            creator.transform(new ResizeTransform(this, appContext, size, true, true));
        } else {
            creator.resize(size, size);
        }
        // Images that are not meant to fill get a background and a translucent gray overlay before
        // the circle crop. Transforms run in the order they are added.
        if (!fillImage) {
            creator.transform(new BackgroundTransform());
            creator.transform(new ColorOverlayTransform(0x80757575));
        }
        creator.transform(new CircleTransform())
                .error(R.drawable.transparent_bg)
                .into(logoImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Intentionally left blank
                    }
                });
    }

    /**
     * Picasso's into must be called on the main thread, so off-main callers post the request to
     * the main looper. The Target must stay strongly referenced by the caller.
     */
    public void loadStationBanner(@NonNull final Target target, final String url) {
        Runnable task = () -> {
            RequestCreator creator = picasso.load(url);
            creator.into(target);
        };

        if (VariousHelper.isMainThread()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Blocking call for background threads. Offline, it reads only from cache. Any failure, or an
     * empty URL, falls back to the rounded default logo, so the result is null only if that
     * fallback also fails.
     */
    public Bitmap loadStationBitmap(@Nullable String stationLogoUrl){
        Bitmap ret = null;

        try {
            if (!TextUtils.isEmpty(stationLogoUrl)) {

                int logo_size = appContext.getResources().getDimensionPixelSize(R.dimen.default_list_item_icon_size);

                RequestCreator creator = picasso.load(stationLogoUrl);
                if (!VariousHelper.isNetworkConnected(appContext)) {
                    creator.networkPolicy(NetworkPolicy.OFFLINE);
                }

                if (circleAvatars) {
                    creator.transform(new ResizeTransform(this, appContext, logo_size, true, true));
                } else {
                    creator.resize(logo_size, logo_size);
                }
                ret = creator.transform(new CircleTransform()).get();
            }
        } catch (Exception ignore) {
        }

        if (ret == null) {
            ret = getDefaultNoLogoBitmapRounded(appContext);
        }

        return ret;
    }

    /**
     * Same sizing and circle crop as loadStationBitmap, but delivered asynchronously to a Target.
     * It must therefore be called on the main thread.
     */
    public void loadStationIntoTarget(Target target, @Nullable String stationLogoUrl) {
        int logo_size = appContext.getResources().getDimensionPixelSize(R.dimen.default_list_item_icon_size);
        RequestCreator creator = picasso.load(stationLogoUrl);
        if (!VariousHelper.isNetworkConnected(appContext)) {
            creator.networkPolicy(NetworkPolicy.OFFLINE);
        }

        if (circleAvatars) {
            creator.transform(new ResizeTransform(this, appContext, logo_size, true, true));
        } else {
            creator.resize(logo_size, logo_size);
        }
        creator.transform(new CircleTransform());
        creator.into(target);
    }

    /**
     * A null URL shows the style-2 placeholder right away. Otherwise that placeholder covers both
     * loading and errors.
     */
    public void loadStationLogo(ImageView logoImage, @Nullable String stationLogoUrl) {
        picasso.cancelRequest(logoImage);
        
        Drawable placeholder = getLogoPlaceholder(logoImage.getContext(), 2);

        if (stationLogoUrl == null) {
            logoImage.setImageDrawable(placeholder);
            return;
        }

        int logo_size = appContext.getResources().getDimensionPixelSize(R.dimen.default_list_item_icon_size);

        RequestCreator creator = picasso.load(stationLogoUrl);
        if (circleAvatars) {
            creator.transform(new ResizeTransform(this, appContext, logo_size, true, true));
        } else {
            creator.resize(logo_size, logo_size);
        }
        creator.placeholder(placeholder)
                .error(placeholder)
                .transform(new CircleTransform())
                .into(logoImage);
    }

    /**
     * No resize or crop is applied, so the Target receives the image at full size. A null URL
     * returns without cancelling any earlier request for this target.
     */
    public void loadStationLogoAA(Target target, @Nullable String stationLogoUrl) {
        if (stationLogoUrl == null) return;
        RequestCreator creator = picasso.load(stationLogoUrl);
        creator.error(R.drawable.transparent_bg)
                .into(target);
    }

    /**
     * Same as loadStationLogo but without resizing, so the circle crop works on the decoded image
     * at full size.
     */
    public void loadStationLogoNoResize(ImageView logoImage, @Nullable String stationLogoUrl) {
        picasso.cancelRequest(logoImage);

        Drawable placeholder = getLogoPlaceholder(logoImage.getContext(), 2);

        if (stationLogoUrl == null) {
            logoImage.setImageDrawable(placeholder);
            return;
        }

        RequestCreator creator = picasso.load(stationLogoUrl);
        creator.placeholder(placeholder)
                .error(placeholder)
                .transform(new CircleTransform())
                .into(logoImage);
    }

    /**
     * Cancels any earlier request for this target, then delivers the image with no transforms,
     * placeholder or error image.
     */
    public void loadStationLogoNoResize(Target target, @Nullable String stationLogoUrl) {
        picasso.cancelRequest(target);
        RequestCreator creator = picasso.load(stationLogoUrl);
        creator.into(target);
    }

    /**
     * Blocking, like loadStationBitmap, but shaped by ShortcutTransform instead of the circle
     * crop. A failure or an empty URL also returns the rounded default logo.
     */
    public Bitmap loadStationShortcutBitmap(@Nullable String stationLogoUrl) {
        Bitmap ret = null;
        try {
            if (!TextUtils.isEmpty(stationLogoUrl)) {
                RequestCreator creator = picasso.load(stationLogoUrl);
                if (!VariousHelper.isNetworkConnected(appContext)) {
                    creator.networkPolicy(NetworkPolicy.OFFLINE);
                }
                creator.transform(new ShortcutTransform(appContext));

                ret =  creator.get();
            }
        }catch (Exception ignore){}

        if (ret == null) {
            ret = getDefaultNoLogoBitmapRounded(appContext);
        }

        return ret;
    }

    /**
     * Returns the Picasso instance used by this loader.
     */
    @NonNull
    public Picasso picasso() {
        return picasso;
    }

    public void removeNoAdsIconListener(@Nullable MenuItem item, String from) {

    }

    /**
     * Without circleAvatars the bitmap is scaled with filtering to exactly size×size, which
     * ignores the aspect ratio. The input bitmap is left as it is in that branch.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int size) {
        Bitmap bm;
        if (circleAvatars) {
            ResizeTransform transform = new ResizeTransform(this, appContext, size, false, true);
            bm = transform.transform(bitmap);
        } else {
            bm = Bitmap.createScaledBitmap(bitmap, size, size, true);
        }
        return bm;
    }
}
