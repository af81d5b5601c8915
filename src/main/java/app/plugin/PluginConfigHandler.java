/*
 * Specializes ConfigurableHook so that its second type argument is a PluginInstance of the same
 * config type.
 */
package app.plugin;

import pluginbase.ConfigurableHook;

public interface PluginConfigHandler<PluginConfig> extends ConfigurableHook<PluginConfig, PluginInstance<PluginConfig>> {

}
