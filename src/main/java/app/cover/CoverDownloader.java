/*
 * Fetches a cover image by URL and keeps its raw bytes in a 50 MB disk LRU cache shared by all
 * instances. It hands the caller three bitmaps: the decoded image, a half-width copy and a blurred
 * version sized to the screen. download cancels earlier work, then runs an AsyncTask on the
 * instance's own pool. The task reads the cache first and otherwise streams the HTTP body into a
 * cache entry and decodes it from there. The callback runs on the worker thread; when the task is
 * cancelled or no callback is set, the bitmaps are recycled instead.
 */
package app.cover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.jakewharton.disklrucache.DiskLruCache;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.ApiConstants;
import api.RadioApi;
import app.image.ImageLoader;
import http.HttpCall;
import logging2.Logger;
import util.log.LogHelper;

public class CoverDownloader {

    private final int maxCount = 5;
    private final LogHelper.TagBuilder logger = LogHelper.create("CoverDownloader");
    private final ExecutorService executor;
    private final Context context;

    /**
     * Read when each download finishes rather than when it starts, so setting a new callback
     * affects tasks already running.
     */
    private ResultCallback2 listener;
    private AsyncTask<String, Void, Void> task;
    private HttpCall currentRequest;
    /**
     * Static, so every instance shares one cache handle; openCache guards it with the class lock.
     */
    private static DiskLruCache sharedCache;

    /**
     * Portrait-shaped target: the width is the shorter screen side and the height is the longer
     * side minus the status and navigation bars.
     */
    private int targetWidth;
    private int targetHeight;

    private CoverDownloader(Context context) {
        this.executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("ArtworkDownload Task"));
        this.context = context.getApplicationContext();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        try {
            int navBarHeight = VariousHelper.getNavigationBarHeight(context);
            int statusBarHeight = VariousHelper.getStatusBarHeight(context);
            // A nonzero navigation bar height selects the full physical size from getRealSize.
            // Both bar heights are subtracted afterward in either branch.
            if (Math.abs(navBarHeight) > 0) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    Point size = new Point();
                    windowManager.getDefaultDisplay().getRealSize(size);
                    targetWidth = Math.min(size.x, size.y);
                    targetHeight = Math.max(size.x, size.y);
                }
            } else {
                targetWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                targetHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
            // Example: a 1080x2400 display with a 63 px status bar and a 126 px navigation bar
            // gives a 1080x2211 target.
            targetHeight = targetHeight - statusBarHeight - navBarHeight;
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
            // On any failure the DisplayMetrics sides are used, and the bars are not subtracted.
            targetWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            targetHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
    }

    private File getCoversDir() {
        File dir = new File(context.getCacheDir(), "covers_cache_v2");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private DiskLruCache openCache() {
        synchronized (CoverDownloader.class) {
            if (sharedCache == null || sharedCache.isClosed()) {
                try {
                    // A handle that is missing or was closed is reopened with app version 1, one
                    // value per entry and a 52,428,800-byte limit. If opening fails, null is
                    // returned and callers carry on without caching.
                    sharedCache = DiskLruCache.open(getCoversDir(), 1, 1, 50 * 1024 * 1024);
                } catch (Exception e) {
                    return null;
                }
            }
            return sharedCache;
        }
    }

    private static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    @Nullable
    private Bitmap loadCachedBitmap(@Nullable DiskLruCache cache, String url) {
        Bitmap bitmap = null;
        if (cache != null) {
            // Entries are keyed by the URL's lowercase hex MD5. A missing entry, a decode failure
            // and an I/O error all yield null.
            String key = StringUtils.md5(url);
            try (DiskLruCache.Snapshot snapshot = cache.get(key)) {
                if (snapshot != null) {
                    InputStream fs = snapshot.getInputStream(0);
                    BufferedInputStream buf = new BufferedInputStream(fs, 8192);
                    bitmap = BitmapFactory.decodeStream(buf);
                    buf.close();
                    fs.close();
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return bitmap;
    }

    /**
     * Every call builds a new instance with its own thread pool; the disk cache handle is shared
     * between instances.
     */
    public static CoverDownloader getInstance(@NonNull Context context) {
        return new CoverDownloader(context);
    }

    private static boolean shouldScale(boolean scale, int width, int height, int maxWidth, int maxHeight) {
        // With scale false the result is always true. With scale true it is true only when a side
        // exceeds its nonzero maximum, e.g. 600x600 against 1080x2211 gives false.
        return !scale || (maxWidth != 0 && width > maxWidth) || (maxHeight != 0 && height > maxHeight);
    }

    public CoverDownloader cancel() {
        // Read into locals once, so the worker thread clearing the field cannot change the value
        // between the null check and the call.
        HttpCall request = currentRequest;
        if (request != null) {
            request.cancel();
        }
        AsyncTask<String, Void, Void> currentTask = task;
        if (currentTask != null) {
            // cancel(true) interrupts the worker thread, and the download loop also polls
            // isCancelled after each buffer.
            currentTask.cancel(true);
        }
        return this;
    }

    public void reset() {
        cancel();
        task = null;
        currentRequest = null;
    }

    public CoverDownloader setCallback(ResultCallback2 listener) {
        this.listener = listener;
        return this;
    }

    @Nullable
    public File getCoverFile(@NonNull String url) {
        try {
            // DiskLruCache stores value 0 of a key as key plus ".0", so this is the cached file
            // for the URL. It may not exist yet.
            return new File(getCoversDir(), StringUtils.md5(url) + ".0");
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public CoverDownloader download(@NonNull String imageUrl) {
        // Only one download per instance is active: starting another cancels the current request
        // and task.
        cancel();

        task = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {

                String originThreadName = Thread.currentThread().getName();
                // The pool thread is renamed while the task runs and given back its name at the
                // end of the task.
                Thread.currentThread().setName("Download Task");

                String url = params[0];

                // Open the disk cache lazily, on the background thread; the shared handle is
                // reused by later downloads.
                final DiskLruCache cache = openCache();

                // Load thumbnail from cache
                Bitmap thumbBitmap = loadCachedBitmap(cache, url);

                // A cancel that arrives during the cache read drops the hit; the later isCancelled
                // checks then skip the rest.
                if (isCancelled()) {
                    thumbBitmap = null;
                }

                boolean imageOk = thumbBitmap != null;

                // Download image to cache
                if (!imageOk && !isCancelled()) {
                    final HttpCall request = new HttpCall.HttpCallBuilder()
                            .url(url)
                            .addHeader(ApiConstants.USER_AGENT, RadioApi.getUserAgent())
                            .build();
                    // Published under the instance lock so that cancel, called from another
                    // thread, can abort the request while it executes.
                    synchronized (CoverDownloader.this) {
                        currentRequest = request;
                    }

                    // Open a stream from the URL
                    InputStream in = null;
                    try {
                        request.execute();
                        if (request.isSuccess()) {
                            in = request.getInputStream();
                        }
                        // A failed status leaves the stream null; the throw lands in the outer
                        // catch, and the task ends without a result.
                        if (in != null) {
                            DiskLruCache.Editor editor = null;
                            try {
                                OutputStream out = null;
                                // Without a cache the body is still read and discarded, and
                                // imageOk becomes true. The reload below then returns null, so the
                                // callback receives null bitmaps.
                                if (cache != null) {
                                    try {
                                        String key = StringUtils.md5(url);
                                        editor = cache.edit(key);
                                        out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
                                    } catch (IOException e) {
                                        //ignore
                                    }
                                }

                                try {
                                    //noinspection IOResourceOpenedButNotSafelyClosed
                                    byte[] buffer = new byte[8192];
                                    int bytesRead;
                                    // Reads until read returns -1 or 0.
                                    while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
                                        if (out != null) {
                                            out.write(buffer, 0, bytesRead);
                                        }
                                        if (isCancelled()) {
                                            break;
                                        }
                                    }
                                    in.close();
                                    if (out != null) {
                                        out.close();
                                    }

                                    if (isCancelled()) {
                                        // A cancelled transfer aborts the edit, so a partly
                                        // written body never becomes a readable entry.
                                        if (editor != null) {
                                            editor.abort();
                                        }
                                    } else {
                                        if (editor != null) {
                                            cache.flush();
                                            // Committing is what makes the entry visible to the
                                            // loadCachedBitmap reload further down.
                                            editor.commit();
                                        }
                                        imageOk = true;
                                    }
                                } catch (Exception e1) {
                                    closeQuietly(in);
                                    closeQuietly(out);
                                    if (editor != null) {
                                        try {
                                            editor.abort();
                                        } catch (Exception e2) {
                                            //ignore
                                        }
                                    }
                                }
                            } catch (Exception e1) {
                                //ignore
                            }
                        } else {
                            throw new IOException("Stream is null");
                        }
                    } catch (Exception e1) {
                        //ignore
                    } finally {
                        try {
                            request.close();
                        } catch (Exception e) {
                            //ignore
                        }
                        synchronized (CoverDownloader.this) {
                            // Cleared only if it still refers to this request, so a newer
                            // download's request published in the meantime is kept.
                            if (currentRequest == request) {
                                currentRequest = null;
                            }
                        }
                    }
                }

                if (imageOk && !isCancelled()) {

                    Bitmap halfSizeBitmap = null;
                    Bitmap blurredBitmap = null;
                    Bitmap croppedBitmap = null;

                    if (thumbBitmap == null) {
                        // On the download path the image is decoded from the committed cache
                        // entry, not from the network stream.
                        thumbBitmap = loadCachedBitmap(cache, url);
                    }

                    if (thumbBitmap != null) {
                        try {
                            // The half-size image is made from a copy, so recycling the copy
                            // leaves thumbBitmap intact for the callback; a 600 px wide image
                            // gives a 300 px target width.
                            Bitmap thumbCopy = ColorUtils.copyBitmap(thumbBitmap);
                            if (thumbCopy != null) {
                                halfSizeBitmap = ImageLoader.get(context).scaleBitmap(thumbCopy, (int) (thumbCopy.getWidth() * 0.5));
                                try {
                                    thumbCopy.recycle();
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        } catch (Exception e) {
                            //ignore
                        }

                        try {
                            Matrix m = new Matrix();
                            int srcWidth = thumbBitmap.getWidth();
                            int srcHeight = thumbBitmap.getHeight();
                            // Example: a 600x600 source with a 1080x2211 target gives sx 1.8 and
                            // sy 3.685. Since sx is smaller, the crop width is ceil(600*1.8/3.685)
                            // = 294, x is 153, and sx becomes 1080/294. The result is a centered
                            // 294x600 strip with the target's aspect ratio. When a target side is
                            // 0, the other side's ratio is used for both.
                            float sx = targetWidth != 0 ? targetWidth / (float) srcWidth : targetHeight / (float) srcHeight;
                            float sy = targetHeight != 0 ? targetHeight / (float) srcHeight : targetWidth / (float) srcWidth;
                            int x = 0;
                            int y = 0;
                            int width = srcWidth;
                            int height = srcHeight;
                            // Crop the source to the target aspect ratio and rescale along the cropped side
                            if (sx > sy) {
                                height = (int) Math.ceil(srcHeight * (sy / sx));
                                y = (srcHeight - height) / 2;
                                sy = targetHeight / (float) height;
                            } else if (sx < sy) {
                                width = (int) Math.ceil(srcWidth * (sx / sy));
                                x = (srcWidth - width) / 2;
                                sx = targetWidth / (float) width;
                            }
                            // For the 600x600 example this is false, so no pre-scale is set; the
                            // crop keeps source size and createScaledBitmap does the enlarging.
                            if (shouldScale(true, srcWidth, srcHeight, targetWidth, targetHeight)) {
                                m.preScale(sx, sy);
                            }
                            if (width > 0 && height > 0 && targetWidth > 0 && targetHeight > 0) {
                                if (!thumbBitmap.isRecycled()) {
                                    croppedBitmap = Bitmap.createBitmap(thumbBitmap, x, y, width, height, m, true);
                                    // Forces exactly the target size, whatever rounding the matrix
                                    // produced.
                                    Bitmap scaled = Bitmap.createScaledBitmap(croppedBitmap, targetWidth, targetHeight, true);

                                    if (scaled != null) {
                                        Bitmap blurred = new BlurTransformation(context, 15, 5).transform(scaled);
                                        // The transformation's output is enlarged fivefold per
                                        // side, the same factor passed as its sampling argument.
                                        blurredBitmap = Bitmap.createScaledBitmap(blurred, blurred.getWidth() * 5, blurred.getHeight() * 5, true);
                                        blurred.recycle();
                                    } else {
                                        blurredBitmap = null;
                                    }
                                    // croppedBitmap is only an intermediate; just blurredBitmap leaves
                                    // this block.
                                    croppedBitmap.recycle();
                                } else {
                                    blurredBitmap = null;
                                    // A source that was already recycled is not passed to the
                                    // callback.
                                    thumbBitmap = null;
                                }
                            } else {
                                blurredBitmap = null;
                            }

                        } catch (Exception e) {
                            Logger.logError(e, Severity.WARNING);
                        }
                    }

                    // The callback receives the bitmaps as they are; otherwise all three are
                    // recycled here.
                    if (!isCancelled() && listener != null) {
                        listener.onResult(System.currentTimeMillis(), thumbBitmap, halfSizeBitmap, blurredBitmap, url);
                    } else {
                        if (thumbBitmap != null) {
                            thumbBitmap.recycle();
                        }
                        if (halfSizeBitmap != null) {
                            halfSizeBitmap.recycle();
                        }
                        if (blurredBitmap != null) {
                            blurredBitmap.recycle();
                        }
                    }
                }

                Thread.currentThread().setName(originThreadName);
                return null;
            }
        };

        task.executeOnExecutor(executor, imageUrl);

        return this;
    }

    public interface ResultCallback2 {
        /**
         * id is the wall-clock time in milliseconds at delivery, and any of the bitmaps may be
         * null.
         */
        void onResult(long id, Bitmap full, Bitmap halfSize, Bitmap blurred, String url);
    }
}
