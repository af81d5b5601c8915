/*
 * Reads the version code and name from the generated build config class by reflection. A default
 * is used whenever a field is missing, cannot be read or has an unexpected type.
 */
package app.build;

import com.hv.galsarel.AppBuildConfig;

import java.lang.reflect.Field;

public class BuildInfo {

    public static int versionCode() {
        try {
            Field versionCodeField = AppBuildConfig.class.getField("VERSION_CODE");
            versionCodeField.setAccessible(true);
            // The type check means getInt runs only on an int field; any other type falls through
            // to the default code.
            if (versionCodeField.getType() == Integer.TYPE) {
                return versionCodeField.getInt(null);
            }
        } catch (Exception ignored) {

        }
        return BuildInfoDefaults.DEFAULT_VERSION_CODE;
    }

    public static String versionName() {
        try {
            Field versionNameField = AppBuildConfig.class.getField("VERSION_NAME");
            versionNameField.setAccessible(true);
            Object versionName = versionNameField.get(null);
            if (versionName instanceof String) {
                return (String) versionName;
            }
        } catch (Exception ignored) {

        }
        // Returned when VERSION_NAME is missing, unreadable or not a String.
        return "3.3.9";
    }

}
