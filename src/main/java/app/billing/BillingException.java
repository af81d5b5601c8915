/*
 * Exception that carries a billing response code and the raw debug message. Its message is the
 * code's description, followed by " - " and the sanitized debug text only when that text is
 * non-empty.
 */
package app.billing;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public class BillingException extends Exception
{
    private final int responseCode;
    private final String debugMessage;

    public BillingException(int responseCode, @Nullable String debugMessage)
    {
        super(BillingMessages.describeCode(responseCode)
                + (TextUtils.isEmpty(BillingMessages.sanitize(debugMessage)) ? "" : " - " + BillingMessages.sanitize(debugMessage)));
        this.responseCode = responseCode;
        // Keeps the unsanitized text; only the exception message uses the sanitized form.
        this.debugMessage = debugMessage;
    }
    
    public int getResponseCode()
    {
        return responseCode;
    }

    @Nullable
    public String getDebugMessage()
    {
        return debugMessage;
    }
}
