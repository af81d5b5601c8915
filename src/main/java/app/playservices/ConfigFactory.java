/*
 * Builds a new ConfigManager.Config with only active set, leaving verified at its default false.
 */
package app.playservices;

import android.content.Context;

import androidx.annotation.NonNull;

public class ConfigFactory {

    @NonNull
    public ConfigManager.Config create(Context context) {
        ConfigManager.Config config = new ConfigManager.Config();
        config.active = true;
        return config;
    }
}
