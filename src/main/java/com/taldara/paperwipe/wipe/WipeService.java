package com.taldara.paperwipe.wipe;

import com.taldara.paperwipe.PaperWipePlugin;
import com.taldara.paperwipe.config.MainConfig;
import com.taldara.paperwipe.log.PaperWipeLogger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Applies the destructive reset to a player's account state, one category at a
 * time, so a single failing step never leaves a wipe quietly half-done — the
 * failure is logged and the remaining categories still run.
 *
 * <p>Online players are wiped directly. Offline players are handed off to
 * {@link PendingWipeStore} and applied on rejoin (see {@link PendingWipeListener}).
 * The one exception is {@link WipeCategory#isCommandBased() command-based} categories
 * (Economy), which are dispatched immediately by name regardless of online state.
 */
public final class WipeService {

    private final MainConfig config;
    private final PaperWipeLogger log;
    private final PendingWipeStore pendingWipes;

    public WipeService(PaperWipePlugin plugin, PendingWipeStore pendingWipes) {
        this.config = plugin.configs().main();
        this.log = plugin.log();
        this.pendingWipes = pendingWipes;
    }

    /** Categories the operator has switched on in {@code config.yml}. */
    public Set<WipeCategory> enabledCategories() {
        Set<WipeCategory> enabled = EnumSet.noneOf(WipeCategory.class);
        for (WipeCategory category : WipeCategory.values()) {
            if (config.categoryEnabled(category.configKey())) {
                enabled.add(category);
            }
        }
        return enabled;
    }

    /** Chat-friendly label for {@code category}. */
    public String label(WipeCategory category) {
        return config.categoryLabel(category.configKey());
    }

    /** Comma-joined labels of {@code categories}, or {@code "none"} if empty. */
    public String labels(Set<WipeCategory> categories) {
        if (categories.isEmpty()) {
            return "none";
        }
        List<String> names = new ArrayList<>();
        for (WipeCategory category : categories) {
            names.add(label(category));
        }
        return String.join(", ", names);
    }

    /**
     * Wipes {@code categories} for {@code target}. Command-based categories are
     * dispatched immediately; the rest either apply now (online) or are queued for
     * the next join (offline).
     */
    public WipeResult wipe(OfflinePlayer target, Set<WipeCategory> categories) {
        return wipe(target, categories, false);
    }

    /**
     * @param deferQueuePersist when true, queued offline wipes are kept in memory
     *                          until {@link PendingWipeStore#flush()} is called.
     */
    public WipeResult wipe(OfflinePlayer target, Set<WipeCategory> categories, boolean deferQueuePersist) {
        // Each category ends up in at most one of these three sets.
        Set<WipeCategory> applied = EnumSet.noneOf(WipeCategory.class);
        Set<WipeCategory> queued = EnumSet.noneOf(WipeCategory.class);
        Set<WipeCategory> failed = EnumSet.noneOf(WipeCategory.class);
        String targetName = displayName(target);

        // Command-based categories (Economy) run by name — online or offline — so they
        // are applied immediately and never queued.
        if (categories.contains(WipeCategory.ECONOMY)) {
            // Runs before native categories, so economy is reset even if the native part later
            // fails or is queued.
            if (runEconomyCommands(target, targetName)) {
                applied.add(WipeCategory.ECONOMY);
            } else {
                failed.add(WipeCategory.ECONOMY);
            }
        }

        // Native categories touch the live player, or wait for their next join.
        Set<WipeCategory> nativeCategories = EnumSet.noneOf(WipeCategory.class);
        // The incoming set is copied, so removing ECONOMY does not alter the caller's set.
        nativeCategories.addAll(categories);
        nativeCategories.remove(WipeCategory.ECONOMY);
        if (!nativeCategories.isEmpty()) {
            // Null when offline; that decides between applying now and queueing.
            Player online = target.getPlayer();
            if (online != null) {
                WipeResult nativeResult = applyToOnline(online, nativeCategories);
                applied.addAll(nativeResult.applied());
                failed.addAll(nativeResult.failed());
            } else {
                try {
                    // Deferred queueing lets a batch of offline targets be written with one
                    // flush().
                    if (deferQueuePersist) {
                        pendingWipes.queueDeferred(target.getUniqueId(), nativeCategories);
                    } else {
                        pendingWipes.queue(target.getUniqueId(), nativeCategories);
                    }
                    // Reached only if queueing did not throw.
                    queued.addAll(nativeCategories);
                } catch (RuntimeException | LinkageError ex) {
                    // Could not queue — the wipe did NOT happen, so report it as
                    // a failure rather than "queued" (which would claim work is pending).
                    failed.addAll(nativeCategories);
                    log.warning("Could not queue offline wipe for " + targetName, ex);
                }
            }
        }

        return new WipeResult(applied, queued, failed);
    }

    /** Applies the native {@code categories} to a player object known to be online. */
    public WipeResult applyToOnline(Player player, Set<WipeCategory> categories) {
        Set<WipeCategory> applied = EnumSet.noneOf(WipeCategory.class);
        Set<WipeCategory> failed = EnumSet.noneOf(WipeCategory.class);

        for (WipeCategory category : categories) {
            // Keeps ECONOMY from being counted as applied here without its commands running.
            if (category.isCommandBased()) {
                continue; // handled by runEconomyCommands(), which is offline-capable
            }
            try {
                switch (category) {
                    case INVENTORY -> wipeInventory(player);
                    case ENDERCHEST -> player.getEnderChest().clear();
                    case XP_STATS -> wipeXpAndStatistics(player);
                    case POTION_EFFECTS -> wipePotionEffects(player);
                    case HEALTH_HUNGER -> wipeHealthAndHunger(player);
                    case ADVANCEMENTS -> wipeAdvancements(player);
                    // Unreachable for current native categories; if a new one is added without a
                    // case, it would be counted as applied although nothing ran.
                    default -> {
                    }
                }
                // Added only after the category's step completes; a throw midway leaves it failed
                // with partial changes possibly already made.
                applied.add(category);
                log.debug("Wiped " + label(category) + " for " + player.getName() + ".");
            } catch (RuntimeException | LinkageError ex) {
                failed.add(category);
                log.warning("Wipe category " + label(category)
                        + " failed for " + player.getName()
                        + " — continuing with the remaining categories.", ex);
            }
        }

        // Nothing is queued here; callers that need `queued` use wipe().
        return new WipeResult(applied, EnumSet.noneOf(WipeCategory.class), failed);
    }

    /**
     * Dispatches the configured {@code ECONOMY.COMMANDS} lines from the console with
     * the target's name, so they work whether the player is online or offline.
     * Returns {@code false} if the commands cannot be read or any line fails.
     */
    private boolean runEconomyCommands(OfflinePlayer target, String targetName) {
        List<String> commands;
        try {
            commands = config.categoryCommands(WipeCategory.ECONOMY.configKey());
        } catch (RuntimeException | LinkageError ex) {
            log.warning("Could not read CATEGORIES.ECONOMY.COMMANDS from config.yml.", ex);
            return false;
        }
        return dispatchAll(commands, targetName, "Economy");
    }

    /**
     * Replaces {@code {player}} in each line and dispatches it from the console.
     * Returns {@code true} when there are no lines or every line was recognised and
     * dispatched without throwing.
     */
    public boolean dispatchAll(List<String> commands, String targetName, String context) {
        // An empty list counts as success, so an ECONOMY section with no commands reports as
        // applied.
        if (commands.isEmpty()) {
            log.debug(context + " has no configured COMMANDS — nothing to run.");
            return true;
        }
        boolean allDispatched = true;
        for (String command : commands) {
            // Uses the display name, which is the UUID string when the name is unknown, so
            // commands may receive a UUID.
            String resolved = command.replace("{player}", targetName);
            try {
                // False means the server did not recognise the command, not that the command
                // itself succeeded or failed.
                if (!Bukkit.dispatchCommand(Bukkit.getConsoleSender(), resolved)) {
                    allDispatched = false;
                    log.warning(context + " command was not recognised by the server: /" + resolved);
                } else {
                    log.debug("Dispatched " + context + " command: /" + resolved);
                }
            } catch (RuntimeException | LinkageError ex) {
                allDispatched = false;
                log.warning(context + " command threw: /" + resolved, ex);
            }
        }
        return allDispatched;
    }

    private void wipeInventory(Player player) {
        player.getInventory().clear();
        // clear() is followed by explicit armour and off-hand resets so those slots are cleared as
        // well.
        player.getInventory().setArmorContents(new ItemStack[4]);
        player.getInventory().setItemInOffHand(null);
    }

    private void wipeXpAndStatistics(Player player) {
        // Experience first ...
        player.setExp(0f);
        player.setLevel(0);
        player.setTotalExperience(0);
        // ... then every server statistic back to zero, enumerated rather than hardcoded.
        for (Statistic statistic : Statistic.values()) {
            switch (statistic.getType()) {
                case UNTYPED -> player.setStatistic(statistic, 0);
                case ITEM, BLOCK -> {
                    for (Material material : Material.values()) {
                        // Legacy materials are skipped; only current materials are passed to
                        // setStatistic.
                        if (material.isLegacy()) {
                            continue;
                        }
                        // Not every statistic and material pair is accepted; rejected ones throw
                        // and are skipped, so the loop keeps going.
                        try {
                            player.setStatistic(statistic, material, 0);
                        } catch (IllegalArgumentException ignored) {
                            // This statistic doesn't apply to this material.
                        }
                    }
                }
                case ENTITY -> {
                    for (EntityType entityType : EntityType.values()) {
                        try {
                            player.setStatistic(statistic, entityType, 0);
                        } catch (IllegalArgumentException ignored) {
                            // This statistic doesn't apply to this entity type.
                        }
                    }
                }
            }
        }
    }

    private void wipePotionEffects(Player player) {
        // Iterates over a copy because removing effects changes the live collection.
        for (PotionEffect effect : new ArrayList<>(player.getActivePotionEffects())) {
            player.removePotionEffect(effect.getType());
        }
    }

    private void wipeHealthAndHunger(Player player) {
        // Use the live MAX_HEALTH value, falling back to 20.0 when the attribute is missing.
        AttributeInstance maxHealth = player.getAttribute(Attribute.MAX_HEALTH);
        // 20.0 is the vanilla default maximum health, used when the attribute is absent.
        player.setHealth(maxHealth != null ? maxHealth.getValue() : 20.0);
        player.setFoodLevel(20);
        player.setSaturation(20f);
        player.setExhaustion(0f);
    }

    private void wipeAdvancements(Player player) {
        // Revoke every awarded criterion on every server advancement.
        Iterator<Advancement> advancements = Bukkit.advancementIterator();
        while (advancements.hasNext()) {
            AdvancementProgress progress = player.getAdvancementProgress(advancements.next());
            // Copied first because revoking criteria changes the awarded set being iterated.
            for (String criterion : new ArrayList<>(progress.getAwardedCriteria())) {
                progress.revokeCriteria(criterion);
            }
        }
    }

    /** Display name for {@code target}, falling back to the UUID when no name is known. */
    public static String displayName(OfflinePlayer target) {
        return target.getName() != null ? target.getName() : target.getUniqueId().toString();
    }
}
