// A stand-in for UMP's ConsentForm (com.google.android.ump:user-messaging-platform), which can't be
// had here (no form is ever loaded: see UserMessagingPlatform).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
