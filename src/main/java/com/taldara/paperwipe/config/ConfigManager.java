/*
 * Builds the main and messages config wrappers once and keeps them in a fixed list, so loading and
 * reloading walk them in the same order, main first and then messages. Log lines report the list
 * size, which is two here.
 */
package com.taldara.paperwipe.config;

import com.taldara.paperwipe.PaperWipePlugin;

import java.util.List;

/**
 * Lifecycle manager for every plugin configuration file.
 *
 * <p>Holds typed references to each config wrapper.
 */
public final class ConfigManager {

    private final PaperWipePlugin plugin;

    private final MainConfig main;
    private final MessagesConfig messages;

    private final List<AbstractConfig> all;

    public ConfigManager(PaperWipePlugin plugin) {
        this.plugin = plugin;
        this.main = new MainConfig(plugin);
        this.messages = new MessagesConfig(plugin);
        // The immutable list fixes the load order. A new config wrapper is only loaded or reloaded
        // if it is also added here.
        this.all = List.of(main, messages);
    }

    public void loadAll() {
        for (AbstractConfig cfg : all) {
            cfg.load();
        }
        plugin.log().debug("Loaded " + all.size() + " configuration files.");
    }

    public void reloadAll() {
        for (AbstractConfig cfg : all) {
            cfg.reload();
        }
        plugin.log().info("Reloaded " + all.size() + " configuration files.");
    }

    public MainConfig main() {
        return main;
    }

    public MessagesConfig messages() {
        return messages;
    }
}
