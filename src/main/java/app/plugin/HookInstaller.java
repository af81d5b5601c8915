/*
 * Declares a callback that installs a handler of the type parameter into a hook context.
 */
package app.plugin;

import org.jetbrains.annotations.NotNull;

import hooks.HookContext;

public interface HookInstaller<HookHandler> {

    void install(
            @NotNull
            HookContext context,
            HookHandler handler
    );

}
