// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A player the server knows, online or not. */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    /** @return the online player, or null while offline */
    Player getPlayer();
}
