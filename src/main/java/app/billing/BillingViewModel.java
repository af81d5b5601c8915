/*
 * View model that sends purchase, restore and verification requests to a RecentItem instance,
 * obtained from getInstance and initialized with the constructor's arguments. Around those
 * requests it drives a loading LiveData for the UI. Purchase outcomes arrive through wrapped
 * PurchaseCallbacks, which lower the loading flag before passing the outcome to the caller's
 * listener. Refresh results go to a RefreshListener kept in a field, which onCleared clears along
 * with disconnecting the manager.
 */
package app.billing;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import util.log.LogHelper;

/**
 * Wraps RecentItem and exposes a loading flag for the UI.
 */
public class BillingViewModel extends AndroidViewModel
{
    private final LogHelper.TagBuilder log = LogHelper.create("BillingViewModel");

    private final RecentItem manager;

    /**
     * Starts as FALSE, so an observer receives a value as soon as it subscribes.
     */
    private final MutableLiveData<Boolean> loading =
            new MutableLiveData<>(Boolean.FALSE);

    public BillingViewModel(@NonNull Application application,
            int mode, RequestFactory requestFactory, ResultFactory resultFactory, PurchaseCache store)
    {
        super(application);
        // initialize runs again on every construction with this factory's arguments, even though
        // the instance comes from getInstance.
        this.manager = RecentItem.getInstance(application);
        this.manager.initialize(mode, requestFactory, resultFactory, store);
    }
    
    public void addListener(@NonNull ConsumeListener listener) 
    {
        manager.getCountryCode(listener);
    }

    /**
     * Получение объекта для отслеживания флага загрузки
     */
    public MutableLiveData<Boolean> getLoading() 
    {
        return loading;
    }
    
    public boolean isReady() 
    {
        return manager.hasPurchases();
    }
    
    public boolean hasPurchases() 
    {
        return manager.isPremium();
    }

    // ================ Billing flow stuff: ==========================================================
    // When a ViewModel is created for the first time, its onCleared() method is called when the
    // activity is finished() or when the fragment is detached() from the activity. When the
    // activity is recreated (for example, after a rotation), the original ViewModel survives
    // activity recreation.
    @Override
    protected void onCleared() {
        // Disconnect from billing:
        callback = null;
        manager.disconnect();
        super.onCleared();
    }
    
    // Force prepare data and purchase the product:
    public void purchase(Activity activity, 
            @NonNull String productId, long nonce, @Nullable PurchaseCallback listener) 
    {
        // postValue can be called from any thread, whereas setValue in the other request methods
        // must run on the main thread.
        loading.postValue(Boolean.TRUE);
        
        // Show new purchase dialog:
        manager.purchase(activity, new PurchaseCallback() {
            @Override
            public void onCancelled() 
            {
                // Cancellation clears the loading flag but is not passed on to the caller's
                // listener.
                loading.postValue(Boolean.FALSE);
            }
            
            @Override
            public void onPurchased(PurchaseDetails details, Object context) 
            {
                loading.postValue(Boolean.FALSE);
                if (listener != null) 
                {
                    listener.onPurchased(details, context);
                }
            }

            @Override
            public void onDismissed() 
            {
                loading.postValue(Boolean.FALSE);
                if (listener != null) 
                {
                    listener.onDismissed();
                }
            }

            @Override
            public void onError(int reason, String message, Object context) 
            {
                loading.postValue(Boolean.FALSE);
                if (listener != null) 
                {
                    listener.onError(reason, message, context);
                }
            }

            @Override
            public void onSuccess(String productId) 
            {
                loading.postValue(Boolean.FALSE);
                if (listener != null) 
                {
                    listener.onSuccess(productId);
                }
            }
        }, productId, nonce);
    }
    
    // Force prepare data and purchase the product:
    public void purchaseWithPopup(Activity activity, 
            @NonNull String productId, @NonNull PurchaseCallback listener, @Nullable String popup) 
    {
        // With the popup "extra_image" the loading flag is not raised.
        if (!"extra_image".equals(popup)) 
        {
            loading.setValue(Boolean.TRUE);
        }
        // Show new purchase dialog:
        manager.launchPurchase(activity, productId, new PurchaseCallback() {
            @Override
            public void onCancelled() 
            {
                listener.onCancelled();
            }
            
            @Override
            public void onPurchased(PurchaseDetails details, Object context) 
            {
                loading.postValue(Boolean.FALSE);
                listener.onPurchased(details, context);
            }

            @Override
            public void onDismissed() 
            {
                loading.postValue(Boolean.FALSE);
                listener.onDismissed();
            }

            @Override
            public void onError(int reason, String message, Object context) 
            {
                loading.postValue(Boolean.FALSE);
                listener.onError(reason, message, context);
            }

            @Override
            public void onSuccess(String productId) 
            {
                loading.postValue(Boolean.FALSE);
                listener.onSuccess(productId);
            }
        }, popup, System.currentTimeMillis());
    }
    
    
    public void consumePurchase(@Nullable ErrorListener errorListener, @NonNull String productId, long nonce) 
    {
        loading.setValue(Boolean.TRUE);
        
        // Only errors are passed to the listener, and only when one was given; a null listener
        // makes errors silent.
        manager.restorePurchases((errorCode, debugMessage) -> {
            if (errorListener != null) 
            {
                errorListener.onError(errorCode, debugMessage);
            }
        }, productId, nonce);
    }
    
    /**
     * Read when verification completes rather than when it starts, so setCallback or onCleared can
     * change who is notified for a request already running.
     */
    private RefreshListener callback;
    
    // Specify a callback for purchases refresh:
    public void setCallback(RefreshListener callback)
    {
        this.callback = callback;
    }

    // Reload purchases from Billing service to client app:
    public void refreshPurchases(@NonNull String productId, long nonce)
    {
        // The verification result is ignored; the callback is only told that a refresh finished.
        manager.verifyPurchases((result) -> {
            if (callback != null) 
            {
                callback.onRefresh();
            }
        }, productId, nonce);
    }
}
