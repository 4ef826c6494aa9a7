/*
 * Builds the Brigadier tree for /pwcustom: a root literal, then a wipe-name word, then a player
 * word. Once both words are typed, the two raw strings go to CustomWipeService.executeByName. The
 * same service's list of configured wipes decides whether the root is shown at all. That list also
 * feeds name suggestions, filtered by the sender's permissions, while player suggestions come from
 * Players.matching.
 */
package com.taldara.paperwipe.command;

import com.taldara.paperwipe.custom.CustomWipe;
import com.taldara.paperwipe.custom.CustomWipeService;
import com.taldara.paperwipe.util.Players;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * {@code /pwcustom <name> <player>} — executes the custom wipe called
 * {@code <name>} on the named player, using the
 * {@link CustomWipeService}.
 *
 * <p>Tab completion of the name respects each wipe's permission.</p>
 */
public final class CustomWipeCommand {

    private final CustomWipeService customWipes;

    public CustomWipeCommand(final CustomWipeService customWipes) {
        this.customWipes = customWipes;
    }

    /** @return the root literal node to register. */
    public LiteralCommandNode<CommandSourceStack> node() {
        // The requirement calls customWipes.all() each time Brigadier evaluates it. It therefore
        // reflects the service's current list, not the list at build time.
        return Commands.literal("pwcustom")
                // Hidden entirely when no custom wipes are configured.
                .requires(source -> !customWipes.all().isEmpty())
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(this::suggestNames)
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(this::suggestPlayers)
                                .executes(ctx -> {
                                    // Nothing is checked here beyond the root requirement. Both
                                    // words go unchanged to executeByName, and a word argument
                                    // cannot hold spaces.
                                    customWipes.executeByName(
                                            ctx.getSource().getSender(),
                                            StringArgumentType.getString(ctx, "name"),
                                            StringArgumentType.getString(ctx, "player"));
                                    // Returns 1 whatever executeByName did.
                                    return Command.SINGLE_SUCCESS;
                                })))
                .build();
    }

    /** Suggests the names of custom wipes the sender has permission to use. */
    private CompletableFuture<Suggestions> suggestNames(
            final CommandContext<CommandSourceStack> ctx, final SuggestionsBuilder builder) {
        // Matching is a case-insensitive prefix test: typed "Ev" becomes "ev", which matches a
        // wipe named "Event", and the suggestion keeps the configured spelling. Locale.ROOT keeps
        // lowercasing independent of the server locale.
        final String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (final CustomWipe wipe : customWipes.all()) {
            // Wipes the sender lacks permission for are left out of the suggestions only. This
            // command does not stop such a name from being typed in full.
            if (ctx.getSource().getSender().hasPermission(wipe.permission())
                    && wipe.name().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(wipe.name());
            }
        }
        return builder.buildFuture();
    }

    private CompletableFuture<Suggestions> suggestPlayers(
            final CommandContext<CommandSourceStack> ctx, final SuggestionsBuilder builder) {
        for (final String name : Players.matching(builder.getRemaining())) {
            builder.suggest(name);
        }
        return builder.buildFuture();
    }
}
