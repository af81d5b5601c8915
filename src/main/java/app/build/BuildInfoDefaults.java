/*
 * Holds the fallback version code that BuildInfo returns when reflection fails.
 */
package app.build;

public final class BuildInfoDefaults {

    public static final Integer DEFAULT_VERSION_CODE = 339;

}
