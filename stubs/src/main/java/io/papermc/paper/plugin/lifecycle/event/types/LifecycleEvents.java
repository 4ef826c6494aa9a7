// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

/** The lifecycle events a plug-in can handle. */
public final class LifecycleEvents {

    /** Fired after the plug-in is enabled, to register its brigadier commands. */
    public static final LifecycleEventType<ReloadableRegistrarEvent<Commands>> COMMANDS = new LifecycleEventType<>();

    private LifecycleEvents() {
    }
}
