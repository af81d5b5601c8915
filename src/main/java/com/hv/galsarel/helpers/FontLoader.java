/*
 * Loads typefaces from assets and sets them on text views: with binds the application context,
 * font looks a path up in a process-wide cache shared by every FontLoader, and the returned
 * FontRequest applies the result.
 */
package com.hv.galsarel.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets once and applies them to text views. A font that the
 * assets lack leaves the view's typeface as it is.
 */
public final class FontLoader {

    private static final Map<String, Typeface> cache = new HashMap<>();

    private final Context context;

    private FontLoader(Context context) {
        // The application context is kept so that a loader held longer than an activity does not
        // hold on to that activity.
        this.context = context.getApplicationContext();
    }

    public static FontLoader with(Context context) {
        return new FontLoader(context);
    }

    public FontRequest font(String assetPath) {
        return new FontRequest(load(context, assetPath));
    }

    private static synchronized Typeface load(Context context, String assetPath) {
        // containsKey is checked rather than a null value, so a path that failed once stays cached
        // as null and is not tried again.
        if (!cache.containsKey(assetPath)) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                typeface = null;
            }
            cache.put(assetPath, typeface);
        }
        return cache.get(assetPath);
    }

    public static final class FontRequest {
        private final Typeface typeface;

        FontRequest(Typeface typeface) {
            this.typeface = typeface;
        }

        public void applyTo(TextView view) {
            if (typeface != null && view != null) {
                view.setTypeface(typeface);
            }
        }
    }
}
