package app.web;

import androidx.annotation.NonNull;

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
}
