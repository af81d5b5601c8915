package app.web;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.RadioApi;

/**
 * The object that the app's web views (popups, extra screens, HTML ads) add as "GalsarelApp". The
 * pages' calls into it are named nowhere in this tree, so it carries only its host; links such
 * as galsarel: uris are handled by the web views' clients.
 */
public class JsBridge {

    private final Object host;

    public JsBridge(@NonNull Object host) {
        this.host = host;
    }

    @NonNull
    public Object getHost() {
        return host;
    }

    /**
     * Whether a page is the app's own, that is on the host of the app's API root; a page from any
     * other site gets no bridge.
     */
    public static boolean isAppPage(@Nullable String url) {
        String appHost = Uri.parse(RadioApi.getApiRootUrl()).getHost();
        return url != null && appHost != null && appHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }
}
