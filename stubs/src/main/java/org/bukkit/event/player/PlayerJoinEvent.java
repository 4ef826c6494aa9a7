// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player comes online. */
public final class PlayerJoinEvent {

    private final Player player;

    public PlayerJoinEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
