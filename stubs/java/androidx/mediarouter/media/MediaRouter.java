/*
 * Stand-in for androidx.mediarouter (route discovery and the cast button), which no registry here
 * serves at a version that links against this build. Only the members the app calls: routes are
 * kept in memory and none is discovered unless one is selected through MediaRouter.selectRoute.
 */
package androidx.mediarouter.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    public static final int UNSELECT_REASON_UNKNOWN = 0;

    private static MediaRouter instance;
    private final List<Callback> callbacks = new ArrayList<>();

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** The user picked a route in the chooser. */
    public void selectRoute(RouteInfo route) {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onRouteSelected(this, route, UNSELECT_REASON_UNKNOWN);
        }
    }

    public static class RouteInfo {
        private final String name;

        public RouteInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route, int reason) {
        }
    }
}
