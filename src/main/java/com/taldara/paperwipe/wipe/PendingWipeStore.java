package com.taldara.paperwipe.wipe;

import com.taldara.paperwipe.PaperWipePlugin;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists wipes that were confirmed while the target player was offline, so the
 * wipe can be applied the moment they next join (see {@link PendingWipeListener}).
 *
 * Backed by {@code pending-wipes.yml} in the plugin data folder.
 */
public final class PendingWipeStore {

    private final PaperWipePlugin plugin;
    private final File file;
    /**
     * Null until load() runs; every other method assumes load() was called first.
     */
    private YamlConfiguration data;

    public PendingWipeStore(PaperWipePlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "pending-wipes.yml");
    }

    /** Loads the file from disk (creates an empty in-memory store if it doesn't exist). */
    public void load() {
        if (!file.exists()) {
            data = new YamlConfiguration();
            return;
        }
        // A malformed file yields an empty or partial configuration instead of throwing.
        data = YamlConfiguration.loadConfiguration(file);
    }

    /** Queues {@code categories} to be applied when {@code uuid} next joins. */
    public void queue(UUID uuid, Set<WipeCategory> categories) {
        if (queueDeferred(uuid, categories)) {
            save();
        }
    }

    /** Queues a wipe in memory without writing {@code pending-wipes.yml} yet. */
    public boolean queueDeferred(UUID uuid, Set<WipeCategory> categories) {
        // Returns false with nothing written, so queue() skips saving for an empty request.
        if (categories.isEmpty()) {
            return false;
        }
        // Merges with anything already queued for this player instead of replacing it; take() also
        // clears the old entry before the merged list is set back.
        Set<WipeCategory> merged = EnumSet.copyOf(categories);
        merged.addAll(take(uuid));
        List<String> names = merged.stream().map(Enum::name).toList();
        data.set(uuid.toString(), names);
        return true;
    }

    /** Writes all queued offline wipes to disk. */
    public void flush() {
        save();
    }

    /**
     * Pulls and clears the pending categories for {@code uuid}. Empty if none are
     * queued. The entry is removed, so it never replays.
     */
    public Set<WipeCategory> take(UUID uuid) {
        // A missing key gives an empty list, so an unknown UUID yields an empty set.
        List<String> names = data.getStringList(uuid.toString());
        // Cleared before parsing, so an entry holding only unknown names is still dropped for
        // good.
        data.set(uuid.toString(), null);
        if (names.isEmpty()) {
            return EnumSet.noneOf(WipeCategory.class);
        }
        Set<WipeCategory> categories = EnumSet.noneOf(WipeCategory.class);
        for (String name : names) {
            try {
                categories.add(WipeCategory.valueOf(name));
            } catch (IllegalArgumentException ignored) {
                // Unknown category name in the file - ignore it rather than failing
                // the wipe.
            }
        }
        return categories;
    }

    /**
     * Failures are logged, not thrown; in-memory state stays queued until restart.
     */
    private void save() {
        try {
            data.save(file);
        } catch (IOException ex) {
            plugin.log().warning("Could not save pending-wipes.yml — queued offline wipes may be lost on restart.", ex);
        }
    }
}
