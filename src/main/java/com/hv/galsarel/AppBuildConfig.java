/*
 * Fixed build constants: version code and name, target form, and the debug flag.
 */
package com.hv.galsarel;

public class AppBuildConfig {
    public static final int VERSION_CODE = 2500339;
    public static final String VERSION_NAME = "3.3.9";
    public static final String BUILD_FOR = "Mobile";
    public static final boolean DEBUG = false;
}
