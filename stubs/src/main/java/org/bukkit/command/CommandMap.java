// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

/** The server's Bukkit commands by lower-case label. */
public final class CommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    /** @return the live map: what is put or removed here is what the server runs */
    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }
}
