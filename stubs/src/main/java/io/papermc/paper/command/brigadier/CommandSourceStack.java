// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

/** Who runs a brigadier command. */
public final class CommandSourceStack {

    private final CommandSender sender;

    public CommandSourceStack(CommandSender sender) {
        this.sender = sender;
    }

    public CommandSender getSender() {
        return sender;
    }
}
