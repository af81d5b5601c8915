package testsupport;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.hv.galsarel.GalsarelApp;

import org.robolectric.Robolectric;

/**
 * The app as a device starts it: Android creates the manifest's content providers (among them the
 * libraries' init providers: Facebook's, Picasso's, lifecycle-process's) before Application.onCreate,
 * which Robolectric leaves until a provider is first asked for. The app runs in its default process,
 * named after the package as Android names it (Robolectric leaves the name empty; WorkManager runs
 * work at once only in the default process).
 */
public class HostApp extends GalsarelApp {

    @Override
    public void onCreate() {
        getApplicationInfo().processName = getPackageName();
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
