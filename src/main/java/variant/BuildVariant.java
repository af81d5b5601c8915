package variant;

import com.hv.galsarel.AppBuildConfig;

/**
 * Which build this is: 1 for the mobile build (AppBuildConfig.BUILD_FOR "Mobile"), 2 otherwise.
 */
public final class BuildVariant {

    private BuildVariant() {
    }

    public static int current() {
        return "Mobile".equals(AppBuildConfig.BUILD_FOR) ? 1 : 2;
    }
}
