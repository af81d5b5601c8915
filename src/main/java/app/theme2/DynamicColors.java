/*
 * Singleton that applies replacement colors. It first adds resources built from the color map to
 * the context, and only if that succeeds applies the Material 3 personalized-colors overlay. A
 * false result means neither step changed anything.
 */
package app.theme2;

import android.content.Context;

import com.google.android.material.R;

import java.util.Map;

class DynamicColors implements FrequencyCapping {

    private DynamicColors() {
    }

    static FrequencyCapping getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public boolean apply(Context context, Map<Integer, Integer> colorReplacementMap) {
        boolean loaded = ResourcesLoading.loadThemeResources(context, colorReplacementMap);
        if (!loaded) {
            return false;
        }

        ThemeOverlays.applyThemeOverlay(context, R.style.ThemeOverlay_Material3_PersonalizedColors);

        return true;
    }

    /**
     * The holder defers construction until getInstance first runs, and class initialisation makes
     * that creation thread-safe.
     */
    private static class Holder {
        private static final DynamicColors INSTANCE = new DynamicColors();
    }
}
