/*
 * Loads premium store product data, backed by a JSON file in the app cache directory.
 * loadPremiumInfo checks connectivity, delivers any cached products, reports whether a cache
 * existed, then registers a StoreProductsCallback with the billing view model to fetch fresh data.
 * fetchProductsIfMissing registers a CacheRefreshCallback only when the file is absent. Disk and
 * network work runs on the cached executor, and every PremiumInfoCallback method is posted to the
 * main thread. The package-private fields, deliverCache and writeCache are shared with those two
 * callback classes.
 */
package premium.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.billing.BillingViewModel;
import app.cover.VariousHelper;
import app.cover.ThreadUtils;
import app.remote2.StoreProductsData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import util.log.LogHelper;

public class PremiumInfoRepository {

    private final LogHelper.TagBuilder log = LogHelper.create("PremiumInfoRepository");

    public interface PremiumInfoCallback {
        /**
         * fromCache is true when cached products were already handed to onLoaded before the
         * network fetch.
         */
        void onResult(boolean fromCache);
        void onLoaded(StoreProductsData data);
        void onError();
    }

    final Context context;
    private final String cacheFileName = "premium.cache";
    final ExecutorService executor = ThreadUtils.createCachedExecutor("PremiumInfoRepository Task");
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PremiumInfoRepository(@NonNull Context context) {
        this.context = context;
    }

    @Nullable
    private StoreProductsData readCache() {
        try {
            File cacheFile = new File(context.getCacheDir(), cacheFileName);
            Gson gson = new GsonBuilder().serializeNulls().create();
            try (Reader reader = new InputStreamReader(new FileInputStream(cacheFile), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, StoreProductsData.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    final boolean deliverCache(@NonNull PremiumInfoCallback callback) {
        StoreProductsData cache = readCache();
        // A cache with a null or empty product list counts as unavailable, so onLoaded never
        // receives empty products from here.
        boolean cacheAvailable = cache != null && cache.products != null && !cache.products.isEmpty();
        if (cacheAvailable) {
            mainHandler.post(() -> callback.onLoaded(cache));
        }
        return cacheAvailable;
    }

    /**
     * Null data leaves any existing file untouched. A failed write deletes the file.
     */
    final void writeCache(@Nullable StoreProductsData data) {
        if (data != null) {
            try {
                File cacheFile = new File(context.getCacheDir(), cacheFileName);
                Gson gson = new GsonBuilder().serializeNulls().create();
                String json = gson.toJson(data);
                try (FileOutputStream outputStream = new FileOutputStream(cacheFile)) {
                    outputStream.write(json.getBytes());
                    outputStream.flush();
                } catch (Exception e) {
                    cacheFile.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    public void fetchProductsIfMissing(@NonNull BillingViewModel billingViewModel) {
        executor.execute(() -> {
            try {
                File cacheFile = new File(context.getCacheDir(), cacheFileName);
                // Only the file's existence is checked; an existing but unreadable file does not
                // trigger a refresh.
                if (!cacheFile.exists()) {
                    billingViewModel.addListener(new CacheRefreshCallback(PremiumInfoRepository.this));
                }
            } catch (Exception e) {
            }
        });
    }

    public void loadPremiumInfo(@NonNull BillingViewModel billingViewModel, @NonNull PremiumInfoCallback callback) {
        executor.execute(() -> {
            boolean noNetwork = !VariousHelper.isNetworkConnected(context);
            // When offline only onError is posted, even if a usable cache exists.
            if (noNetwork) {
                mainHandler.post(callback::onError);
                return;
            }
            boolean cacheAvailable = deliverCache(callback);
            // Both posts go to the same main-thread handler in order, so a cached onLoaded always
            // runs before onResult.
            mainHandler.post(() -> callback.onResult(cacheAvailable));
            billingViewModel.addListener(new StoreProductsCallback(PremiumInfoRepository.this, callback, cacheAvailable));
        });
    }
}
