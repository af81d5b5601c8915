package app.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import api.RadioApi;
import responses.VerifyResponse;

/**
 * Verifies a purchase with the app's store (store/verify): 1 (premium) when the store accepts it,
 * 2 (non-premium) when it refuses it or there is no purchase data, 0 when the store can't be
 * reached.
 */
public class StoreResultFactory implements ResultFactory {

    private final Context context;

    public StoreResultFactory(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public VerificationResult createResult(PurchaseRecord record, @NonNull String verifyPayload, long purchaseTime) {
        if (record == null || !record.hasPurchaseData()) {
            return new VerificationResult(2);
        }
        VerifyResponse response = RadioApi.with(context).storeVerify(record.isValid, record.signature, verifyPayload, purchaseTime);
        int code = response.isSuccess() ? 1 : (response.getResponseCode() >= 400 && response.getResponseCode() < 500 ? 2 : 0);
        VerificationResult result = new VerificationResult(code);
        result.setMessage(response.getErrorMessage());
        return result;
    }
}
