/*
 * Reports success with an optional data string, or failure with an integer code;
 * BillingViewModel.addListener passes it to getCountryCode.
 */
package app.billing;

import androidx.annotation.Nullable;

public interface ConsumeListener 
{
    void onSuccess(@Nullable String data);
    void onError(int errorCode);
}
