package com.taldara.paperwipe.config;

import com.taldara.paperwipe.PaperWipePlugin;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Base of every configuration file wrapper: one YAML file in the plugin data
 * folder, created from the bundled default on first load.
 */
public abstract class AbstractConfig {

    private final PaperWipePlugin plugin;
    private final String fileName;

    /** The loaded file; subclasses read their typed values from it. */
    protected YamlConfiguration config;

    protected AbstractConfig(PaperWipePlugin plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
    }

    /**
     * Writes the bundled default when the file does not exist yet, then reads it.
     *
     * @throws IllegalStateException when the file cannot be read or is not valid YAML
     */
    public void load() {
        if (!file().exists()) {
            // The false flag keeps a file the owner edited; the exists check already skips this
            // call whenever the file is there.
            plugin.saveResource(fileName, false);
        }
        reload();
    }

    /**
     * Reads the file again into this same object, since services keep the wrapper they were
     * given. A failed read keeps the previous values.
     *
     * @throws IllegalStateException when the file cannot be read or is not valid YAML
     */
    public void reload() {
        // Reading into a new object and assigning it only after success is what keeps the previous
        // values when the read fails.
        YamlConfiguration loaded = new YamlConfiguration();
        try {
            loaded.load(file());
        } catch (IOException | InvalidConfigurationException ex) {
            throw new IllegalStateException("Could not load " + fileName + ": " + ex.getMessage(), ex);
        }
        config = loaded;
    }

    private File file() {
        return new File(plugin.getDataFolder(), fileName);
    }
}
