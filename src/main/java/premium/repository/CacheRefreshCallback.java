/*
 * Billing listener registered only when the product cache file is missing. On success it fetches
 * store products with the given access token on the repository's executor and writes the data of a
 * successful response into the cache file. On error it does nothing, so the next
 * fetchProductsIfMissing call tries again.
 */
package premium.repository;

import androidx.annotation.Nullable;

import app.billing.ConsumeListener;
import responses.StoreProductsResponse;

import api.RadioApi;

class CacheRefreshCallback implements ConsumeListener {

    final PremiumInfoRepository repository;

    CacheRefreshCallback(final PremiumInfoRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onSuccess(@Nullable String accessToken) {
        repository.executor.execute(() -> {
           StoreProductsResponse response = api.RadioApi.with(repository.context).getStoreProducts(accessToken);
            if (response.isSuccess()) {
                repository.writeCache(response.getData());
            }
        });
    }

    @Override
    public void onError(int consumeError) {
        // cache is missing, let it be recreated on the next occasion
    }
}
