/*
 * Carries a verification verdict code and an optional server message. Code 1 means premium, 2
 * means non-premium and 0 means a server error, as describeCode labels them;
 * RecentItem.verifyPurchase updates the cache only for codes 1 and 2.
 */
package app.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VerificationResult {
    private String getMessage;
    private int getCode;

    public VerificationResult(int code) {
        this.getCode = code;
    }

    /**
     * Any code outside 0 to 2 prints as "Unknown (n)", so code 5 gives "Unknown (5)".
     */
    private String describeCode () {
        switch (getCode) {
            case 2: return "NON_PREMIUM";
            case 1: return "PREMIUM";
            case 0: return "SERVER_ERROR";
            default: return "Unknown ("+getCode+")";
        }
    }

    @Nullable
    public String messageText() {
        return getMessage;
    }

    public int codeValue () {
        return getCode;
    }

    public void setMessage(@Nullable String message) {
        this.getMessage = message;
    }

    public void setCode(int code) {
        this.getCode = code;
    }

    @Override
    @NonNull
    public String toString() {
        return "{s="+describeCode()+", m="+getMessage+"}";
    }
}
