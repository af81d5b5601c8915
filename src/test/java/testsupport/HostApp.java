package testsupport;

import com.facebook.FacebookSdk;
import com.hv.galsarel.GalsarelApp;

/**
 * The app as a device starts it: Android runs the manifest's init providers (here Facebook's
 * FacebookInitProvider) before Application.onCreate, which Robolectric does not do.
 */
public class HostApp extends GalsarelApp {

    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
