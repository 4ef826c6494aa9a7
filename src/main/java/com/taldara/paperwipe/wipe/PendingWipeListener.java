package com.taldara.paperwipe.wipe;

import com.taldara.paperwipe.log.PaperWipeLogger;
import com.taldara.paperwipe.message.MessageService;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Applies queued offline wipes when the target player joins. Runs at
 * {@link EventPriority#MONITOR} so the wipe is the last thing a player's join
 * processing touches.
 */
public final class PendingWipeListener implements Listener {

    private final PendingWipeStore pendingWipes;
    private final WipeService wipeService;
    private final MessageService messages;
    private final PaperWipeLogger log;

    public PendingWipeListener(PendingWipeStore pendingWipes, WipeService wipeService,
                               MessageService messages, PaperWipeLogger log) {
        this.pendingWipes = pendingWipes;
        this.wipeService = wipeService;
        this.messages = messages;
        this.log = log;
    }

    /**
     * MONITOR runs after all other priorities, so the wipe comes after other plugins' join
     * handling.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Set<WipeCategory> categories;
        try {
            // take() only touches the in-memory pending-wipes.yml copy, so it is safe
            // to ask the store directly on the player's main thread.
            categories = pendingWipes.take(player.getUniqueId());
        } catch (RuntimeException | LinkageError ex) {
            // Never let a store problem break a player's join.
            log.warning("Could not read pending wipes for " + player.getName() + ".", ex);
            return;
        }
        // The common case: nobody queued anything for this player.
        if (categories.isEmpty()) {
            return;
        }

        // take() already removed the entry, so failed categories here are not requeued and will
        // not retry on the next join. The removal is written at once, so the entry does not
        // replay from the file after a restart.
        pendingWipes.flush();
        WipeResult result = wipeService.applyToOnline(player, categories);
        log.info("Applied queued wipe for " + player.getName() + " on join"
                + " — ok: [" + wipeService.labels(result.applied()) + "]"
                + ", failed: [" + wipeService.labels(result.failed()) + "]");

        // Partial failures still report the applied categories so the player sees what actually
        // changed.
        if (result.hasFailures()) {
            messages.send(player, "WIPE.QUEUED-APPLIED-PARTIAL", Map.of(
                    "succeeded", wipeService.labels(result.applied()),
                    "failed", wipeService.labels(result.failed())));
        } else {
            messages.send(player, "WIPE.QUEUED-APPLIED", Map.of(
                    "categories", wipeService.labels(result.applied())));
        }
    }
}
