/*
 * Builds the standalone pwreload root, gated on paperwipe.reload. On execution it calls
 * PaperWipePlugin.reloadConfigs, then logs and messages success or failure. It does the same work
 * as the reload branch of the paperwipe command, under a different permission and with its own way
 * of naming the sender.
 */
package com.taldara.paperwipe.command;

import com.taldara.paperwipe.PaperWipePlugin;
import com.taldara.paperwipe.message.MessageService;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /pwreload} — reloads the plugin configuration.
 */
public final class ReloadCommand {

    private static final String PERM_RELOAD = "paperwipe.reload";

    private final PaperWipePlugin plugin;
    private final MessageService messages;

    public ReloadCommand(final PaperWipePlugin plugin, final MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
    }

    /** @return the root literal node to register. */
    public LiteralCommandNode<CommandSourceStack> node() {
        return Commands.literal("pwreload")
                .requires(source -> source.getSender().hasPermission(PERM_RELOAD))
                .executes(ctx -> {
                    handleReload(ctx.getSource().getSender());
                    return Command.SINGLE_SUCCESS;
                })
                .build();
    }

    private void handleReload(final CommandSender sender) {
        if (!sender.hasPermission(PERM_RELOAD)) {
            messages.send(sender, "GENERAL.NO-PERMISSION");
            return;
        }
        // Every sender that is not a Player, command blocks included, is logged as CONSOLE. The
        // paperwipe command names senders through Players.senderName instead.
        final String who = sender instanceof Player player
                ? player.getName()
                : "CONSOLE";
        try {
            // LinkageError is caught too, so a class that fails to load during the reload ends as
            // RELOAD.ERROR and a severe log entry rather than an exception out of the command.
            plugin.reloadConfigs();
            plugin.log().info(who + " ran /pwreload — configuration reloaded.");
            messages.send(sender, "RELOAD.SUCCESS");
        } catch (final RuntimeException | LinkageError ex) {
            plugin.log().severe("Reload requested by " + who + " failed.", ex);
            messages.send(sender, "RELOAD.ERROR");
        }
    }
}
