package com.taldara.paperwipe.exempt;

import com.taldara.paperwipe.PaperWipePlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists which players are exempt from wiping in {@code exemptions.yml}.
 *
 * <p>Exemptions are keyed by UUID; a name, when known, is stored alongside for reference only.
 */
public final class ExemptionStore {

    private static final String UUIDS_KEY = "EXEMPT";
    private static final String NAMES_KEY = "NAMES";

    private final PaperWipePlugin plugin;
    private final File file;
    private final Set<UUID> exempt = new HashSet<>();

    private YamlConfiguration data;

    public ExemptionStore(PaperWipePlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "exemptions.yml");
    }

    public void load() {
        // Cleared first so a reload drops players removed from the file.
        exempt.clear();
        // A missing file starts empty; the file is only created on the first save.
        this.data = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();

        for (String raw : data.getStringList(UUIDS_KEY)) {
            try {
                exempt.add(UUID.fromString(raw));
            } catch (IllegalArgumentException ex) {
                // A malformed entry is skipped rather than failing the whole load.
                plugin.log().warning("Ignoring malformed UUID in exemptions.yml: " + raw);
            }
        }

        plugin.log().debug("Loaded " + exempt.size() + " exemption(s).");
    }

    /**
     * Only UUIDs count; the stored names are never consulted.
     */
    public boolean isExempt(UUID uuid) {
        return exempt.contains(uuid);
    }

    public int size() {
        return exempt.size();
    }

    /**
     * Toggles whether a player is exempt, persisting immediately.
     *
     * @param name may be {@code null}, in which case no name is recorded
     * @return the new state: {@code true} if the player is now exempt
     */
    public boolean toggle(UUID uuid, String name) {
        boolean nowExempt;
        // remove() returning true means the player was exempt, so this branch un-exempts them.
        if (exempt.remove(uuid)) {
            // Setting null deletes the name key, keeping the file free of names for non-exempt
            // players.
            data.set(NAMES_KEY + "." + uuid, null);
            nowExempt = false;
        } else {
            exempt.add(uuid);
            if (name != null) {
                data.set(NAMES_KEY + "." + uuid, name);
            }
            nowExempt = true;
        }
        // Every toggle rewrites the whole file; the in-memory set is the source of truth.
        save();
        return nowExempt;
    }

    private void save() {
        // Written from the set, so malformed entries skipped on load are dropped from the file on
        // the next save.
        List<String> raw = new ArrayList<>(exempt.size());
        for (UUID uuid : exempt) {
            raw.add(uuid.toString());
        }
        data.set(UUIDS_KEY, raw);
        try {
            data.save(file);
        } catch (IOException ex) {
            // The change still applies for this session.
            plugin.log().warning("Could not save exemptions.yml — the change will be lost on restart.", ex);
        }
    }
}
