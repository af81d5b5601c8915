package app.theme2;

import androidx.annotation.StyleRes;

/**
 * What ThemeApplier lays over an activity's theme: one style overlay, or none (0).
 */
public class ThemeConfig {

    @StyleRes
    final int themeOverlay;

    private ThemeConfig(int themeOverlay) {
        this.themeOverlay = themeOverlay;
    }

    public static class ThemeConfigBuilder {
        private int themeOverlay;

        public ThemeConfigBuilder setThemeOverlay(@StyleRes int themeOverlay) {
            this.themeOverlay = themeOverlay;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(themeOverlay);
        }
    }
}
