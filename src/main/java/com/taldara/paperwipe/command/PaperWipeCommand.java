/*
 * Builds the Brigadier tree for the paperwipe root and runs its three branches: a full wipe of one
 * player, toggling a player in the ExemptionStore, and a reload through the plugin. The wipe and
 * exempt branches resolve the typed name with Players.resolve. The wipe branch snapshots the
 * enabled categories, may ask a player sender to confirm through ConfirmationPrompt, then calls
 * WipeService.wipe and reports the WipeResult. Every wipe, whether completed or thrown, is written
 * to the plugin log and to WipeAuditLog under WipeType.PAPERWIPE. Permissions are checked by each
 * node's requirement and again at the top of each handler.
 */
package com.taldara.paperwipe.command;

import com.taldara.paperwipe.PaperWipePlugin;
import com.taldara.paperwipe.exempt.ExemptionStore;
import com.taldara.paperwipe.log.WipeAuditLog;
import com.taldara.paperwipe.log.WipeType;
import com.taldara.paperwipe.message.MessageService;
import com.taldara.paperwipe.util.ConfirmationPrompt;
import com.taldara.paperwipe.util.Durations;
import com.taldara.paperwipe.util.Players;
import com.taldara.paperwipe.wipe.WipeCategory;
import com.taldara.paperwipe.wipe.WipeResult;
import com.taldara.paperwipe.wipe.WipeService;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The {@code /pw} command family.
 *
 * <pre>
 * /pw &lt;player&gt;          full wipe of every enabled category
 *                        (paperwipe.full.wipe); categories that cannot be
 *                        applied now may be queued
 * /pw exempt &lt;player&gt;   toggle a player in the exemption list
 *                        (paperwipe.exempt)
 * /pw reload             reload configuration (paperwipe.admin)
 * </pre>
 */
public final class PaperWipeCommand {

    /**
     * There is one node per branch. Holding any one of them shows the root, and each branch then
     * needs its own.
     */
    private static final String PERM_WIPE = "paperwipe.full.wipe";
    private static final String PERM_EXEMPT = "paperwipe.exempt";
    private static final String PERM_ADMIN = "paperwipe.admin";

    private final PaperWipePlugin plugin;
    private final MessageService messages;
    private final WipeService wipeService;
    private final ExemptionStore exemptions;
    private final WipeAuditLog audit;

    public PaperWipeCommand(final PaperWipePlugin plugin, final MessageService messages,
                            final WipeService wipeService, final ExemptionStore exemptions,
                            final WipeAuditLog audit) {
        this.plugin = plugin;
        this.messages = messages;
        this.wipeService = wipeService;
        this.exemptions = exemptions;
        this.audit = audit;
    }

    /** @return the root literal node to register. */
    public LiteralCommandNode<CommandSourceStack> node() {
        // The exempt and reload literals sit beside the player argument, and Brigadier prefers a
        // matching literal child. As a result, /pw reload always runs the reload branch.
        return Commands.literal("paperwipe")
                // Reached by anyone holding any of the paperwipe permissions.
                .requires(source -> source.getSender().hasPermission(PERM_WIPE)
                        || source.getSender().hasPermission(PERM_EXEMPT)
                        || source.getSender().hasPermission(PERM_ADMIN))

                // ---- exempt: /pw exempt <player> --------------------------
                .then(Commands.literal("exempt")
                        .requires(source -> source.getSender().hasPermission(PERM_EXEMPT))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(this::suggestPlayers)
                                .executes(ctx -> {
                                    handleExempt(ctx.getSource().getSender(),
                                            StringArgumentType.getString(ctx, "player"));
                                    return Command.SINGLE_SUCCESS;
                                })))

                // ---- reload: /pw reload --------------------------------------
                .then(Commands.literal("reload")
                        .requires(source -> source.getSender().hasPermission(PERM_ADMIN))
                        .executes(ctx -> {
                            handleReload(ctx.getSource().getSender());
                            return Command.SINGLE_SUCCESS;
                        }))

                // ---- wipe: /pw <player> -----------------------------------
                .then(Commands.argument("player", StringArgumentType.word())
                        .requires(source -> source.getSender().hasPermission(PERM_WIPE))
                        .suggests(this::suggestPlayers)
                        .executes(ctx -> {
                            handleWipe(ctx.getSource().getSender(),
                                    StringArgumentType.getString(ctx, "player"));
                            // Returns 1 whatever the wipe did; the outcome reaches the sender only
                            // as messages.
                            return Command.SINGLE_SUCCESS;
                        }))
                .build();
    }

    /** Suggests player names matching the typed prefix. */
    private CompletableFuture<Suggestions> suggestPlayers(
            final CommandContext<CommandSourceStack> ctx, final SuggestionsBuilder builder) {
        for (final String name : Players.matching(builder.getRemaining())) {
            builder.suggest(name);
        }
        return builder.buildFuture();
    }

    // =====================================================================
    // Wipe
    // =====================================================================

    /**
     * Runs a full PaperWipe of every enabled {@link WipeCategory} for a
     * single player. Player senders may first be asked to confirm, when the
     * configuration requires it.
     */
    private void handleWipe(final CommandSender sender, final String targetName) {
        // Repeats the node's requirement. A sender without the permission gets
        // GENERAL.NO-PERMISSION and nothing else happens.
        if (!sender.hasPermission(PERM_WIPE)) {
            messages.send(sender, "GENERAL.NO-PERMISSION");
            return;
        }
        // A null result means the name matched no player, so the message echoes the text as typed.
        final OfflinePlayer target = Players.resolve(targetName);
        if (target == null) {
            messages.send(sender, "GENERAL.PLAYER-NOT-FOUND", Map.of("player", targetName));
            return;
        }
        // The categories are fixed here, before any prompt. A confirmed wipe therefore applies the
        // categories enabled when the command was typed, even if a reload changes them before
        // confirmation.
        final Set<WipeCategory> categories = wipeService.enabledCategories();
        final boolean wantsConfirm = plugin.configs().main().paperwipeRequireConfirm();
        // Only Player senders are prompted. The console and other non-player senders run the wipe
        // at once, even when confirmation is required.
        if (wantsConfirm && sender instanceof Player) {
            // An unparseable or empty timeout falls back to 30 seconds.
            final long timeout = Durations.parse(plugin.configs().main().paperwipeTimeout()).orElse(30L);
            // The three callbacks are the confirm, cancel and expiry paths, and only confirm
            // reaches executeWipe.
            final boolean prompted = ConfirmationPrompt.send(plugin, messages, sender,
                    "PAPERWIPE.CONFIRM-PROMPT", Map.of("player", WipeService.displayName(target)), timeout,
                    () -> executeWipe(sender, target, categories),
                    () -> messages.send(sender, "PAPERWIPE.CANCELLED"),
                    () -> messages.send(sender, "PAPERWIPE.CONFIRM-EXPIRED"));
            // When send returns false, no prompt is waiting, so control falls through and the wipe
            // runs at once without confirmation.
            if (prompted) return;
        }
        executeWipe(sender, target, categories);
    }

    /**
     * Executes the PaperWipe: runs {@link WipeService#wipe}, logs and audits
     * the result, then reports the outcome. If the wipe itself throws, the
     * error is logged, audited and reported as a failure of every category.
     */
    private void executeWipe(final CommandSender sender, final OfflinePlayer target,
                             final Set<WipeCategory> categories) {
        // The same display name goes to the log, the audit and every message, so all three name
        // the target identically.
        final String targetName = WipeService.displayName(target);
        final String actor = Players.senderName(sender);
        final WipeResult result;
        // LinkageError is caught alongside RuntimeException. A class that fails to load or link
        // during the wipe is then logged, audited and reported instead of leaving the command.
        try {
            result = wipeService.wipe(target, categories);
        } catch (final RuntimeException | LinkageError ex) {
            plugin.log().severe("Wipe of " + targetName + " requested by " + actor + " could not be executed.", ex);
            // The audit gets only result=ERROR, while the stack trace goes to the severe log.
            audit.record(actor, WipeType.PAPERWIPE, targetName, "result=ERROR");
            // No WipeResult exists on this path, so the message lists every requested category as
            // failed.
            messages.send(sender, "WIPE.FAILED",
                    Map.of("player", targetName, "failed", wipeService.labels(categories)));
            return;
        }
        // One detail string, holding the labels of the applied, failed and queued categories in
        // that order, feeds both the info log and the audit record, so the two always match.
        final String detail = "ok=[" + wipeService.labels(result.applied())
                + "] failed=[" + wipeService.labels(result.failed())
                + "] queued=[" + wipeService.labels(result.queued()) + "]";
        plugin.log().info(actor + " ran /paperwipe on " + targetName + " — " + detail);
        audit.record(actor, WipeType.PAPERWIPE, targetName, detail);
        reportOutcome(sender, targetName, result);
    }

    /**
     * Reports a completed wipe to the sender — failed, partial, full, and
     * queued notices.
     */
    private void reportOutcome(final CommandSender sender, final String targetName, final WipeResult result) {
        // Sends at most one main message. Failures with nothing applied give FAILED, failures with
        // some applied give PARTIAL, and no failures with something applied give SUCCESS. With no
        // failures and nothing applied, for example when every category was queued, no main
        // message is sent.
        if (result.hasFailures() && result.nothingApplied()) {
            messages.send(sender, "WIPE.FAILED",
                    Map.of("player", targetName, "failed", wipeService.labels(result.failed())));
        } else if (result.hasFailures()) {
            messages.send(sender, "WIPE.PARTIAL", Map.of("player", targetName,
                    "succeeded", wipeService.labels(result.applied()),
                    "failed", wipeService.labels(result.failed())));
        } else if (!result.nothingApplied()) {
            messages.send(sender, "WIPE.SUCCESS",
                    Map.of("player", targetName, "categories", wipeService.labels(result.applied())));
        }
        // The queued notice is independent of the branch above. A partial wipe that also queued
        // categories therefore sends two messages, and an all-queued wipe sends only this one.
        if (!result.queued().isEmpty()) {
            messages.send(sender, "WIPE.QUEUED-NOTICE",
                    Map.of("player", targetName, "categories", wipeService.labels(result.queued())));
        }
    }

    // =====================================================================
    // Exempt
    // =====================================================================

    private void handleExempt(final CommandSender sender, final String input) {
        if (!sender.hasPermission(PERM_EXEMPT)) {
            messages.send(sender, "GENERAL.NO-PERMISSION");
            return;
        }
        // An unknown name stops here, before the exemption list is touched.
        final OfflinePlayer target = Players.resolve(input);
        if (target == null) {
            messages.send(sender, "GENERAL.PLAYER-NOT-FOUND", Map.of("player", input));
            return;
        }
        final String targetName = WipeService.displayName(target);
        // toggle returns the state after the flip: true means the player was just added, false
        // that they were just removed. It is given the UUID and the name from the OfflinePlayer.
        final boolean nowExempt = exemptions.toggle(target.getUniqueId(), target.getName());
        plugin.log().info(Players.senderName(sender) + (nowExempt ? " exempted " : " un-exempted ") + targetName + ".");
        messages.send(sender, nowExempt ? "EXEMPT.ADDED" : "EXEMPT.REMOVED",
                Map.of("player", targetName));
    }

    // =====================================================================
    // Reload
    // =====================================================================

    private void handleReload(final CommandSender sender) {
        // Uses paperwipe.admin, the same node as the reload branch's requirement. /pwreload
        // reaches the same reload under its own permission.
        if (!sender.hasPermission(PERM_ADMIN)) {
            messages.send(sender, "GENERAL.NO-PERMISSION");
            return;
        }
        final String who = Players.senderName(sender);
        try {
            // reloadConfigs runs its steps one after another. A throw partway leaves the earlier
            // steps reloaded and the later ones not, and the sender sees only RELOAD.ERROR.
            plugin.reloadConfigs();
            plugin.log().info(who + " ran /pw reload — configuration and custom wipes reloaded.");
            messages.send(sender, "RELOAD.SUCCESS");
        } catch (final RuntimeException | LinkageError ex) {
            plugin.log().severe("Reload requested by " + who + " failed.", ex);
            messages.send(sender, "RELOAD.ERROR");
        }
    }

}
