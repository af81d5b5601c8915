/*
 * Turns Play Billing response codes into their constant names and tidies debug text, as static
 * helpers visible only inside app.billing.
 */
package app.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;

/**
 * Texts for billing response codes, as BillingException puts them in its message.
 */
final class BillingMessages {

    /**
     * No instances: the class only holds static helpers.
     */
    private BillingMessages() {
    }

    /**
     * Maps each of the twelve listed BillingResponseCode constants to its own name. Any other code
     * falls to the default and still gives readable text rather than an exception, so 99 gives
     * "UNKNOWN (99)".
     */
    static String describeCode(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK: return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED: return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR: return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: return "ITEM_NOT_OWNED";
            default: return "UNKNOWN (" + code + ")";
        }
    }

    /**
     * The debug text trimmed, or null when there is none.
     */
    @Nullable
    static String sanitize(@Nullable String debugMessage) {
        // Only leading and trailing whitespace is removed, so a message of spaces alone becomes an
        // empty string, not null.
        return debugMessage == null ? null : debugMessage.trim();
    }
}
