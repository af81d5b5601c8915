package com.hv.galsarel.data.images;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.hv.galsarel.data.api.ApiManager;
import com.hv.galsarel.data.api.RadioAPI;
import com.hv.galsarel.dev.b;
import com.hv.galsarel.helpers.p;
import com.hv.galsarel.proto.prefs.PrefHelper;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.l;
import com.squareup.picasso.s;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.c;
import okhttp3.d;
import okhttp3.e;
import okhttp3.t;
import okhttp3.w;
import okhttp3.z;

/**
 * Singleton that holds the shared client (type w), the memory cache l and two s instances built
 * around CacheFirstDownloader. The constructor passes PicassoInterceptor into the client builder
 * and, unless skipped, calls updatePicasso. That method publishes a temporary s at once, then
 * queues picassoNow on a private single-thread executor to attach the disk cache from PrefHelper
 * and build the final s. picasso() serves the temporary instance until the final one exists.
 * ApiManager can hand in a new client through updateClient, which repeats the same two-step
 * rebuild.
 */
public class PicassoApi implements ApiManager.ApiClient {

    private final b.a_2 LOG = b.a("PicassoApi");
    /**
     * One thread per instance, so queued picassoNow rebuilds run in order.
     */
    private ExecutorService exec = Executors.newSingleThreadExecutor(p.a("PicassoApi Task"));

    private w client;
    private s mPicasso;
    private s mPicassoTmp;

    private Context ctx;
    private l memCache;
    private static volatile PicassoApi singleton = null;

    public static PicassoApi get(@NonNull Context ctx) {
        return get(ctx, false);
    }

    /**
     * Both arguments matter only on the call that creates the instance; later calls return the
     * existing one unchanged.
     */
    public static PicassoApi get(@NonNull Context ctx, boolean skipInitPicasso) {
        if (singleton == null) {
            synchronized (PicassoApi.class) {
                if (singleton == null) {
                    singleton = new PicassoApi(ctx, skipInitPicasso);
                }
            }
        }
        return singleton;
    }

    private PicassoApi(Context ctx, boolean skipInitPicasso) {
        // Stores the application context, which outlives any single activity.
        this.ctx = ctx.getApplicationContext();
        client = new w.a_2()
                .a(new PicassoInterceptor())
                .a();
        memCache = new l(this.ctx);
        ApiManager am = ApiManager.getInstance();
        if(am != null) {
            am.registerClient(this);
        }
        // When skipped, both s fields stay null until picassoNow is called, so picasso() returns
        // null before that.
        if(!skipInitPicasso) {
            updatePicasso();
        }
    }

    /**
     * Blocking. It sends one request to a fixed CDN address with the user agent suffixed
     * "/WarmUpCdn", on a derived client using the given connect and read values in seconds. It
     * returns true whenever call.b() completes, whatever the status. The response is closed
     * unread, and any exception gives false.
     */
    public boolean warmUpCdn(int connect, int read) {
        z request = new z.a_2()
                .a("http://cdn.radio-app.example/favicon.ico")
                .a("User-Agent", RadioAPI.getUserAgent() + "/WarmUpCdn")
                .a();
        e call = client.y()
                .a(connect, TimeUnit.SECONDS)
                .b(read, TimeUnit.SECONDS)
                .a().a(request);
        try {
            ab resp = call.b();
            resp.close();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    private void updatePicasso() {
        // Clearing mPicasso makes picasso() fall back to the temporary instance, built from the
        // client as it is now, until the background rebuild finishes.
        mPicasso = null;
        mPicassoTmp = new s.a_2(ctx).a(new CacheFirstDownloader(client)).a(memCache).a();

        // onPostExecute does nothing; the result reaches readers only through the mPicasso field
        // that picassoNow sets.
        new AsyncTask<Void, Void, s>() {
            @Override
            protected s doInBackground(Void... params) {
                return picassoNow();
            }

            @Override
            protected void onPostExecute(s picasso) {

            }
        }.executeOnExecutor(exec);
    }

    /**
     * Loaded once on the first picassoNow and reused by every later rebuild.
     */
    private c diskCache;
    @NonNull
    public synchronized s picassoNow() {
        if(diskCache == null) diskCache = PrefHelper.getImageCache(ctx);
        client = client.y().a(diskCache).a();

        mPicasso = new s.a_2(ctx).a(new CacheFirstDownloader(client)).a(memCache).a();
        return mPicasso;
    }

    @NonNull
    public s picasso() {
        return mPicasso == null ? mPicassoTmp : mPicasso;
    }

    public int getMemoryCacheSize() {
        return memCache.a();
    }

    /**
     * Any exception from clearing is swallowed, so callers get no failure signal.
     */
    public void clearMemoryCache() {
        try {
            memCache.d();
        } catch (Exception ignored) {

        }
    }

    @Override
    public w getCurrentClient() {
        return client;
    }

    @Override
    public synchronized void updateClient(w newClient) {
        // The queued picassoNow later attaches diskCache to newClient, so getCurrentClient returns
        // a derived client rather than newClient itself.
        client = newClient;
        updatePicasso();
    }

    @Override
    public int getClientType() {
        return 3;
    }

    private static class PicassoInterceptor implements t {
        @Override
        public ab intercept(t.a_2 chain) throws IOException {
            // Builds a copy of the chain's request with User-Agent set from RadioAPI and continues
            // the chain with that copy.
            z originalRequest = chain.a();
            z.a_2 newRequest = originalRequest.e().a("User-Agent", RadioAPI.getUserAgent());
            return chain.a(newRequest.a());
        }
    }

    private static class CacheFirstDownloader implements com.squareup.picasso.Downloader {

        private final b.a_2 LOG = b.a("PicassoApi", "Downloader");

        private final w client;
        private final c cache;


        CacheFirstDownloader(w client) {
            this.client = client;
            // Whatever client.g() returns is kept only for shutdown, which skips it when it is
            // null.
            this.cache = client.g();
        }

        @Override
        public a_2 load(Uri uri, int networkPolicy) throws IOException {
            // A policy of 0 means no restrictions; otherwise p.c decides whether only local data
            // may be used.
            boolean localCacheOnly = networkPolicy != 0 && com.squareup.picasso.p.c(networkPolicy);

            //check local cache
            ab cacheResponse;
            boolean fromCache;
            z cacheRequest = new z.a_2().a(uri.toString()).a(d.b).a();
            cacheResponse = client.a(cacheRequest).b();
            // An entry counts as fresh when k() is non-null. For a 200 with an Expires header it
            // must also not be past that time: an Expires one minute ago sends the load to the
            // network.
            fromCache = cacheResponse.k() != null;
            if(fromCache && cacheResponse.c() == 200) {
                Date returnDate = cacheResponse.g().b("Expires");
                if(returnDate != null) {
                    fromCache = System.currentTimeMillis() <= returnDate.getTime();
                }
            }

            //Read data from cache
            if (fromCache || localCacheOnly) {
                ac responseBody = cacheResponse.h();
                InputStream is = responseBody.byteStream();
                if(is != null && responseBody.contentLength() > 0) {
                    return new a_2(is, fromCache, responseBody.contentLength());
                }
            }
            // The cache response is released before the second request is made.
            cacheResponse.close();


            d cacheControl = null;
            // Policy 0 adds no cache control. p.c reuses d.b. Otherwise each of p.a and p.b that
            // is false adds one builder setting.
            if (networkPolicy != 0) {
                if (com.squareup.picasso.p.c(networkPolicy)) {
                    cacheControl = d.b;
                } else {
                    d.a_2 cacheBuilder = new d.a_2();
                    if (!com.squareup.picasso.p.a(networkPolicy)) {
                        cacheBuilder.a();
                    }
                    if (!com.squareup.picasso.p.b(networkPolicy)) {
                        cacheBuilder.b();
                    }
                    cacheControl = cacheBuilder.d();
                }
            }

            z.a_2 builder = new z.a_2().a(uri.toString());
            if(cacheControl != null) builder.a(cacheControl);
            z request = builder.a();

            ab response = client.a(request).b();
            int responseCode = response.c();
            // Any code of 300 or above, redirects included, closes the body and throws with the
            // code and message text.
            if (responseCode >= 300) {
                response.h().close();
                throw new Downloader.ResponseException(responseCode + " " + response.e(), networkPolicy,
                        responseCode);
            }

            // Recomputed from the network response, so a result the client serves from its own
            // cache is still marked as cached.
            fromCache = response.k() != null;
            ac responseBody = response.h();


            return new a_2(responseBody.byteStream(), fromCache, responseBody.contentLength());
        }

        /**
         * Close errors are ignored; nothing happens when no cache was found.
         */
        public void shutdown() {
            if (cache != null) {
                try {
                    cache.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
