/*
 * Adds a ResourcesLoader built from the color replacement map to the context's Resources, and
 * returns false with no change when none could be built. Added loaders take precedence over the
 * app's own values for the resources they supply.
 */
package app.theme2;

import android.content.Context;
import android.content.res.loader.ResourcesLoader;

import java.util.Map;

final class ResourcesLoading {

    static boolean loadThemeResources(Context context, Map<Integer, Integer> colorReplacementMap) {
        ResourcesLoader loader = SearchEngine.buildLoader(context, colorReplacementMap);
        if (loader == null) {
            return false;
        }

        context.getResources().addLoaders(loader);
        return true;
    }
}
