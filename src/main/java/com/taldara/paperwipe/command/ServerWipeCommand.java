package com.taldara.paperwipe.command;

import com.taldara.paperwipe.PaperWipePlugin;
import com.taldara.paperwipe.exempt.ExemptionStore;
import com.taldara.paperwipe.log.WipeAuditLog;
import com.taldara.paperwipe.log.WipeType;
import com.taldara.paperwipe.message.MessageService;
import com.taldara.paperwipe.util.ConfirmationPrompt;
import com.taldara.paperwipe.util.Durations;
import com.taldara.paperwipe.util.Players;
import com.taldara.paperwipe.wipe.PendingWipeStore;
import com.taldara.paperwipe.wipe.WipeCategory;
import com.taldara.paperwipe.wipe.WipeResult;
import com.taldara.paperwipe.wipe.WipeService;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * {@code /serverwipe} — wipes every player on the server.
 *
 * <p>The command cannot be run without an explicit confirmation:
 * {@code /serverwipe} stages the action and prompts the issuer to confirm
 * (for example with {@code /serverwipe confirm}) within the configured
 * timeout. No batch logic runs until the wipe is confirmed.
 *
 * <p>Actual work is chunked over multiple ticks (100 names / tick) so
 * single-tick work stays bounded.
 */
public final class ServerWipeCommand {

    /** Permission granting access to {@code /serverwipe}. */
    private static final String PERMISSION = "paperwipe.server.wipe";
    /** Players processed per scheduler tick during a batch run. */
    private static final int BATCH_SIZE = 100;

    private final PaperWipePlugin plugin;
    private final MessageService messages;
    private final WipeService wipeService;
    private final ExemptionStore exemptions;
    private final PendingWipeStore pendingWipes;
    private final WipeAuditLog audit;

    /** Pending confirmation deadlines, keyed by sender name -> expiry (ms epoch). */
    private final Map<String, Long> pendingConfirmations = new HashMap<>();
    /** {@code true} while a batch run is executing — a second run is rejected. */
    private boolean running;

    public ServerWipeCommand(PaperWipePlugin plugin, MessageService messages, WipeService wipeService,
            ExemptionStore exemptions, PendingWipeStore pendingWipes, WipeAuditLog audit) {
        this.plugin = plugin;
        this.messages = messages;
        this.wipeService = wipeService;
        this.exemptions = exemptions;
        this.pendingWipes = pendingWipes;
        this.audit = audit;
    }

    /** @return the {@code /serverwipe} root node with its {@code confirm} sub-command */
    public LiteralCommandNode<CommandSourceStack> node() {
        return Commands.literal("serverwipe")
                .requires(source -> source.getSender().hasPermission(PERMISSION))
                .then(Commands.literal("confirm").executes(ctx -> {
                    handleConfirm(ctx.getSource().getSender());
                    return Command.SINGLE_SUCCESS;
                }))
                .executes(ctx -> {
                    handlePrompt(ctx.getSource().getSender());
                    return Command.SINGLE_SUCCESS;
                })
                .build();
    }

    // ---------------------------------------------------------------- prompt

    private void handlePrompt(CommandSender sender) {
        if (!sender.hasPermission(PERMISSION)) {
            messages.send(sender, "GENERAL.NO-PERMISSION");
            return;
        }
        if (running) {
            messages.sendPrefixed(sender, "&cA server wipe is already in progress.");
            return;
        }

        // Server wipes are always gated behind a confirmation — do not honour the per-wipe confirm toggle.
        long timeout = Durations.parse(plugin.configs().main().serverwipeTimeout()).orElse(30L);
        String key = Players.senderName(sender);
        // A second /serverwipe from the same sender overwrites the earlier deadline, so only the
        // latest window counts.
        long deadline = System.currentTimeMillis() + timeout * 1000L;
        pendingConfirmations.put(key, deadline);

        // Only a Player sender gets the interactive prompt; for any other sender the &&
        // short-circuits, prompted stays false and the text instruction below is sent instead.
        boolean prompted = sender instanceof Player && ConfirmationPrompt.send(
                plugin, messages, sender, "SERVERWIPE.CONFIRM-PROMPT", Map.of(), timeout,
                // A click is checked like a typed confirm, so it cannot act once the window is used up.
                () -> handleConfirm(sender),
                () -> {
                    pendingConfirmations.remove(key);
                    messages.send(sender, "SERVERWIPE.CANCELLED");
                },
                () -> {
                    // The expiry message is sent only if this prompt's window was still pending, so a
                    // window already consumed, cancelled or replaced by a later /serverwipe stays silent.
                    if (pendingConfirmations.remove(key, deadline)) {
                        messages.send(sender, "SERVERWIPE.CONFIRM-EXPIRED");
                    }
                });

        // Console or text-only sender: leave the pending window open; the operator can type /serverwipe confirm later.
        if (!prompted) {
            messages.sendPrefixed(sender, "&cThis will wipe EVERY player on the server and cannot be undone."
                    + " Run &f/serverwipe confirm&c within &f" + timeout + "s&c to proceed.");
        }
    }

    private void handleConfirm(CommandSender sender) {
        if (!sender.hasPermission(PERMISSION)) {
            messages.send(sender, "GENERAL.NO-PERMISSION");
            return;
        }
        String key = Players.senderName(sender);
        Long expiry = pendingConfirmations.get(key);
        if (expiry == null) {
            messages.sendPrefixed(sender, "&cNothing to confirm. Run &f/serverwipe&c first.");
            return;
        }
        // The deadline is checked here as well, because a console sender has no prompt expiry
        // callback to clear the entry.
        if (System.currentTimeMillis() > expiry) {
            pendingConfirmations.remove(key);
            messages.send(sender, "SERVERWIPE.CONFIRM-EXPIRED");
            return;
        }
        consumeAndRun(sender);
    }

    /** Removes the pending-confirmation entry for {@code sender} and starts the batch. */
    private void consumeAndRun(CommandSender sender) {
        // The entry is removed before the running check, so a confirm that is rejected because a
        // batch is running still uses up the window.
        pendingConfirmations.remove(Players.senderName(sender));
        // This is checked again because a batch may have started between the prompt and this
        // confirmation.
        if (running) {
            messages.sendPrefixed(sender, "&cA server wipe is already in progress.");
            return;
        }
        messages.send(sender, "SERVERWIPE.CONFIRMED");
        start(sender);
    }

    // ----------------------------------------------------------------- batch

    private void start(CommandSender sender) {
        Set<WipeCategory> categories = wipeService.enabledCategories();
        boolean exemptionEnabled = plugin.configs().main().exemptionEnabled();

        // Decide targets up front so the exemption list cannot shift mid-batch.
        List<OfflinePlayer> targets = new ArrayList<>();
        int exemptSkipped = 0;
        for (OfflinePlayer candidate : gatherEveryone()) {
            if (exemptionEnabled && exemptions.isExempt(candidate.getUniqueId())) {
                exemptSkipped++;
                continue;
            }
            targets.add(candidate);
        }

        String actor = Players.senderName(sender);
        // The START record is written before any player is processed, so an interrupted run still
        // leaves its target and exempt counts in the audit log.
        audit.recordRaw("actor=" + actor + " type=" + WipeType.SERVERWIPE + " START targets=" + targets.size()
                + " exempt=" + exemptSkipped);
        plugin.log().info(actor + " started /serverwipe — " + targets.size() + " target(s), "
                + exemptSkipped + " exempt.");

        // This is set before scheduling so that a prompt or confirm arriving on a later tick is
        // rejected while the batch runs.
        running = true;
        new BatchRunner(sender, actor, targets, categories, exemptSkipped).schedule();
    }

    /** Online and known-offline players combined, deduplicated by UUID. */
    private List<OfflinePlayer> gatherEveryone() {
        Map<UUID, OfflinePlayer> byId = new LinkedHashMap<>();
        // Online players are inserted first, and putIfAbsent keeps their live Player object when
        // the same UUID also appears in the offline list.
        for (Player online : Bukkit.getOnlinePlayers()) {
            byId.put(online.getUniqueId(), online);
        }
        for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
            byId.putIfAbsent(offline.getUniqueId(), offline);
        }
        return new ArrayList<>(byId.values());
    }

    /**
     * Processes the target list in {@link #BATCH_SIZE}-sized chunks, one chunk
     * per scheduler tick, to keep single-tick work bounded.
     */
    private final class BatchRunner implements Runnable {

        private final CommandSender sender;
        private final String actor;
        private final List<OfflinePlayer> targets;
        private final Set<WipeCategory> categories;
        private final int exemptCount;
        private final List<String> auditLines = new ArrayList<>();
        private int index;
        private int wiped;
        private int queued;
        private int failed;
        private BukkitTask task;

        BatchRunner(CommandSender sender, String actor, List<OfflinePlayer> targets,
                Set<WipeCategory> categories, int exemptCount) {
            this.sender = sender;
            this.actor = actor;
            this.targets = targets;
            this.categories = categories;
            this.exemptCount = exemptCount;
        }

        void schedule() {
            // This runs every tick with no initial delay. With 250 targets, the ticks process 100,
            // 100 and then 50 players, and finish() is called on the third tick. With no targets,
            // finish() is called on the first tick.
            task = Bukkit.getScheduler().runTaskTimer(plugin, this, 0L, 1L);
        }

        @Override
        public void run() {
            int end = Math.min(index + BATCH_SIZE, targets.size());
            while (index < end) {
                process(targets.get(index));
                index++;
            }
            if (index >= targets.size()) {
                finish();
            }
        }

        private void process(OfflinePlayer target) {
            String name = WipeService.displayName(target);
            try {
                WipeResult result = wipeService.wipe(target, categories, true);
                // One player can count toward failed, queued and wiped at the same time, so the
                // three totals can add up to more than the number of targets.
                if (result.hasFailures()) {
                    failed++;
                }
                if (!result.queued().isEmpty()) {
                    queued++;
                }
                // A player counts as wiped when anything was applied or anything was queued for
                // later.
                if (!result.nothingApplied() || !result.queued().isEmpty()) {
                    wiped++;
                }
                auditLines.add(audit.format(actor, WipeType.SERVERWIPE, name,
                        "ok=[" + wipeService.labels(result.applied()) + "] failed=["
                                + wipeService.labels(result.failed()) + "] queued=["
                                + wipeService.labels(result.queued()) + "]"));
            } catch (RuntimeException | LinkageError ex) {
                failed++;
                plugin.log().warning("Server wipe failed for " + name + ".", ex);
                auditLines.add(audit.format(actor, WipeType.SERVERWIPE, name, "result=ERROR"));
            }
        }

        private void finish() {
            // The task is cancelled first, so the timer never calls run() again after the last
            // chunk.
            if (task != null) {
                task.cancel();
            }
            // The running flag is cleared before the flush and audit writes, so a failure in them
            // cannot leave the command locked.
            running = false;
            try {
                pendingWipes.flush();
            } catch (RuntimeException | LinkageError ex) {
                plugin.log().warning("Could not persist queued offline wipes after /serverwipe.", ex);
            }
            audit.recordBatch(actor, WipeType.SERVERWIPE, auditLines);
            audit.recordRaw("actor=" + actor + " type=" + WipeType.SERVERWIPE
                    + " COMPLETE wiped=" + wiped + " queued=" + queued + " failed=" + failed
                    + " exempt=" + exemptCount);
            messages.send(sender, "SERVERWIPE.COMPLETE", Map.of(
                    "count", String.valueOf(wiped),
                    "queued-count", String.valueOf(queued),
                    "failed-count", String.valueOf(failed),
                    "exempt-count", String.valueOf(exemptCount)));
        }
    }
}
