package app.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import api.RadioApi;
import responses.PurchaseResponse;

/**
 * Asks the app's store (store/purchase) what to sell for a source. Its answer names no product
 * here, so the request carries the store's status and message and the purchase ends with error 8.
 */
public class StoreRequestFactory implements RequestFactory {

    private final Context context;

    public StoreRequestFactory(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public PurchaseRequest createRequest(@NonNull String productId, long nonce) {
        PurchaseResponse response = RadioApi.with(context).storeGet(productId, nonce);
        PurchaseRequest request = new PurchaseRequest();
        request.status = response.getResponseCode();
        request.errorMessage = response.getErrorMessage(context);
        return request;
    }
}
