package services;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Which store services the device has: 1 Google Play services, 2 Huawei (never found here: the
 * HMS SDK is not part of this build), 0 none.
 */
public final class MobileServices {
    private static Context appContext;

    private MobileServices() {
    }

    public static int getServicesType(Context context) {
        appContext = context.getApplicationContext();
        return getServicesType();
    }

    public static int getServicesType() {
        if (appContext != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
            return 1;
        }
        return 0;
    }
}
