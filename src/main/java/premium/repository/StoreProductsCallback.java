/*
 * Billing listener that finishes loadPremiumInfo. On success it fetches store products on the
 * repository executor, rewrites the cache and delivers it through deliverCache. hasCache records
 * whether cached data was already delivered, and errors reach the callback only when it was not,
 * so a caller already showing cached products is never sent onError.
 */
package premium.repository;

import androidx.annotation.Nullable;

import app.billing.ConsumeListener;
import responses.StoreProductsResponse;

import api.RadioApi;

class StoreProductsCallback implements ConsumeListener {

    final PremiumInfoRepository repository;
    final PremiumInfoRepository.PremiumInfoCallback callback;
    final boolean hasCache;

    StoreProductsCallback(final PremiumInfoRepository repository, final PremiumInfoRepository.PremiumInfoCallback callback, final boolean hasCache) {
        this.repository = repository;
        this.callback = callback;
        this.hasCache = hasCache;
    }

    @Override
    public void onSuccess(@Nullable String accessToken) {
        repository.executor.execute(() -> {
            StoreProductsResponse response = api.RadioApi.with(repository.context).getStoreProducts(accessToken);
            if (response.isSuccess()) {
                repository.writeCache(response.getData());
                // deliverCache rereads the file, so delivered is false when the write failed or
                // the new products are empty. Example: with hasCache false and an empty product
                // list, onError is posted.
                boolean delivered = repository.deliverCache(callback);
                if (!delivered && !hasCache) {
                    repository.mainHandler.post(callback::onError);
                }
            } else if (!hasCache) {
                repository.mainHandler.post(callback::onError);
            }
        });
    }

    @Override
    public void onError(int consumeError) {
        // With hasCache true a billing failure is silent and the earlier cached delivery stands.
        if (!hasCache) {
            repository.mainHandler.post(callback::onError);
        }
    }
}
