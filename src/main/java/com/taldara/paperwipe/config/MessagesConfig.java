/*
 * Reads text from messages.yml by path, with fallbacks for missing keys, and offers list and
 * presence checks.
 */
package com.taldara.paperwipe.config;

import com.taldara.paperwipe.PaperWipePlugin;

import java.util.List;

/**
 * Typed accessor for {@code messages.yml}.
 */
public final class MessagesConfig extends AbstractConfig {

    public MessagesConfig(PaperWipePlugin plugin) {
        super(plugin, "messages.yml");
    }

    public String prefix() {
        return config.getString("PREFIX", "");
    }

    public String get(String path) {
        // A missing key returns its own path, so an absent entry such as SERVERWIPE.COMPLETE shows
        // that literal text.
        return config.getString(path, path);
    }

    public String get(String path, String def) {
        return config.getString(path, def);
    }

    public List<String> getList(String path) {
        return config.getStringList(path);
    }

    public boolean isList(String path) {
        return config.isList(path);
    }

    public boolean has(String path) {
        return config.contains(path);
    }
}
