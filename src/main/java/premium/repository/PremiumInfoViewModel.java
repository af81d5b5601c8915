package premium.repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.billing.BillingViewModel;
import app.remote2.StoreProductsData;

/**
 * The premium info screen's state: the store's products (from the cache, then fresh from the
 * store) and the loading state (2 loading, 1 loaded, 3 failed).
 */
public class PremiumInfoViewModel extends AndroidViewModel {

    /**
     * The products to list; resetSelection when they differ from the ones listed before.
     */
    public static class BillingUpdate {
        @Nullable
        public final StoreProductsData products;
        public final boolean resetSelection;

        BillingUpdate(@Nullable StoreProductsData products, boolean resetSelection) {
            this.products = products;
            this.resetSelection = resetSelection;
        }
    }

    private final MutableLiveData<Integer> loading = new MutableLiveData<>(2);
    private final MutableLiveData<BillingUpdate> billing = new MutableLiveData<>();

    public PremiumInfoViewModel(@NonNull Application application, @NonNull BillingViewModel billingViewModel) {
        super(application);
        new PremiumInfoRepository(application).loadPremiumInfo(billingViewModel, new PremiumInfoRepository.PremiumInfoCallback() {
            @Override
            public void onResult(boolean fromCache) {
                if (fromCache) {
                    loading.setValue(1);
                }
            }

            @Override
            public void onLoaded(StoreProductsData data) {
                BillingUpdate current = billing.getValue();
                StoreProductsData shown = current != null ? current.products : null;
                billing.setValue(new BillingUpdate(data, shown != null && !shown.equals(data)));
                loading.setValue(1);
            }

            @Override
            public void onError() {
                loading.setValue(3);
                if (billing.getValue() == null) {
                    billing.setValue(new BillingUpdate(null, false));
                }
            }
        });
    }

    public LiveData<Integer> loadingLiveData() {
        return loading;
    }

    public LiveData<BillingUpdate> billingLiveData() {
        return billing;
    }

    /**
     * Sends the current products again, so the list is bound anew (its rows read the screen's
     * purchasing and premium state).
     */
    public void close() {
        BillingUpdate current = billing.getValue();
        if (current != null) {
            billing.setValue(new BillingUpdate(current.products, false));
        }
    }
}
