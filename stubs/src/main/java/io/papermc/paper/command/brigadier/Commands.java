// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;

/** Builds brigadier nodes, and registers roots with the server's dispatcher. */
public final class Commands {

    private final CommandDispatcher<CommandSourceStack> dispatcher;

    public Commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }

    public static RequiredArgumentBuilder<CommandSourceStack> argument(String name, StringArgumentType type) {
        // The type is ignored; brigadier parses with it, here any word fits.
        return new RequiredArgumentBuilder<>(name);
    }

    /** Adds the root under its own name and under each alias; the stand-in keeps no descriptions. */
    public void register(LiteralCommandNode<CommandSourceStack> node, String description,
            Collection<String> aliases) {
        dispatcher.register(node.getName(), node);
        for (String alias : aliases) {
            dispatcher.register(alias, node);
        }
    }
}
