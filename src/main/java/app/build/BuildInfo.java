package app.build;

import com.hv.galsarel.AppBuildConfig;

import java.lang.reflect.Field;

public class BuildInfo {

    public static int versionCode() {
        try {
            Field versionCodeField = AppBuildConfig.class.getField("VERSION_CODE");
            versionCodeField.setAccessible(true);
            // Only a primitive int field is read. An Integer-typed field falls through to the
            // default.
            if (versionCodeField.getType() == Integer.TYPE) {
                return versionCodeField.getInt(null);
            }
        } catch (Exception ignored) {

        }
        return BuildInfoDefaults.DEFAULT_VERSION_CODE;
    }

    public static String versionName() {
        try {
            Field versionCodeField = AppBuildConfig.class.getField("VERSION_NAME");
            versionCodeField.setAccessible(true);
            Object versionCodeField2 = versionCodeField.get(null);
            if (versionCodeField2 instanceof String) {
                return (String) versionCodeField2;
            }
        } catch (Exception ignored) {

        }
        // Fallback used when VERSION_NAME is missing or not a String.
        return "3.3.9";
    }

}
