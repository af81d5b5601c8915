package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Puts the default locale into the context's resources, so that texts follow it.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static void apply(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = Locale.getDefault();
        if (!locale.equals(config.locale)) {
            config.setLocale(locale);
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
}
