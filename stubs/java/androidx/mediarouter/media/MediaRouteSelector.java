/*
 * Stand-in for androidx.mediarouter (route discovery and the cast button), which no registry here
 * serves at a version that links against this build. Only the members the app calls: routes are
 * kept in memory and none is discovered unless one is selected through MediaRouter.selectRoute.
 */
package androidx.mediarouter.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            categories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(categories));
        }
    }
}
