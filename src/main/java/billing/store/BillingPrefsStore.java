package billing.store;

import android.content.Context;

import androidx.annotation.NonNull;

import app.billing.PurchaseCache;
import app.billing.PurchaseRecord;

import com.hv.galsarel.proto.prefs.Prefs2;

/**
 * The local premium state: the purchase store that the billing repository writes its verification
 * outcomes into (put), kept in the app's preferences. Free until a verified purchase is put here.
 */
public class BillingPrefsStore implements PurchaseCache {

    private static final String KEY_PREMIUM = "billing_premium";
    private static final String KEY_SOURCE = "billing_purchase_source";
    private static final String KEY_TIMESTAMP = "billing_purchase_timestamp";
    private static final String KEY_SIGNATURE = "billing_purchase_signature";
    private static final String KEY_DATA = "billing_purchase_data";

    private final Prefs2 store;

    public BillingPrefsStore(@NonNull Context context) {
        store = new Prefs2(context.getApplicationContext());
    }

    /**
     * True when no verification outcome was recorded yet.
     */
    @Override
    public boolean isEmpty() {
        return !store.contains(KEY_PREMIUM);
    }

    /**
     * The recorded outcome: true only after a purchase was verified and put with allow true.
     */
    @Override
    public boolean isExpired() {
        return store.getBoolean(KEY_PREMIUM, false);
    }

    /**
     * The recorded purchase, or an empty record for productId when none holds purchase data.
     */
    @NonNull
    @Override
    public PurchaseRecord get(@NonNull String productId, long timeout) {
        String data = store.getString(KEY_DATA, null);
        String signature = store.getString(KEY_SIGNATURE, null);
        if (data == null || signature == null) {
            return new PurchaseRecord(productId, timeout);
        }
        PurchaseRecord record = new PurchaseRecord(store.getString(KEY_SOURCE, productId), store.getLong(KEY_TIMESTAMP, timeout));
        record.isValid = data;
        record.signature = signature;
        return record;
    }

    @Override
    public void put(boolean allow, @NonNull PurchaseRecord record) {
        store.putBoolean(KEY_PREMIUM, allow);
        store.putString(KEY_SOURCE, record.source);
        store.putLong(KEY_TIMESTAMP, record.timestamp);
        store.putString(KEY_SIGNATURE, record.signature);
        store.putString(KEY_DATA, record.isValid);
    }

    @Override
    public void remove(@NonNull PurchaseRecord record) {
        clear();
    }

    @Override
    public void clear() {
        store.remove(KEY_PREMIUM);
        store.remove(KEY_SOURCE);
        store.remove(KEY_TIMESTAMP);
        store.remove(KEY_SIGNATURE);
        store.remove(KEY_DATA);
    }

    public boolean isPremium() {
        return isExpired();
    }

    public boolean isPurchased() {
        return isPremium();
    }

    public boolean isPremiumActive() {
        return isPremium();
    }

    public boolean isAdFree() {
        return isPremium();
    }

    public boolean hasNoAdsPurchase() {
        return isPremium();
    }

    public boolean isPlaybackAllowed() {
        return isPremium();
    }

    public boolean isEnabled() {
        return isPremium();
    }

    public boolean isCompact() {
        return isPremium();
    }

    public boolean isShortcutSupported() {
        return isPremium();
    }

    public boolean isReady() {
        return isPremium();
    }
}
