package com.taldara.paperwipe.config;

import com.taldara.paperwipe.PaperWipePlugin;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Typed accessor for {@code config.yml}: language, debug, confirmation,
 * the {@code /paperwipe} alias, category settings, exemption, logging,
 * and operator-defined custom wipes.
 */
public final class MainConfig extends AbstractConfig {

    public MainConfig(PaperWipePlugin plugin) {
        super(plugin, "config.yml");
    }

    public String language() {
        return config.getString("GENERAL.LANGUAGE", "en");
    }

    public boolean debug() {
        return config.getBoolean("GENERAL.DEBUG", false);
    }

    /**
     * @return the console/in-game alias bound to {@code /paperwipe}
     *         (default {@code pw})
     */
    public String alias() {
        // When GENERAL.ALIAS is missing, the default is pw.
        return config.getString("GENERAL.ALIAS", "pw");
    }

    /**
     * @return {@code true} when {@code /paperwipe} should require a
     *         confirmation before performing the wipe (default {@code false})
     */
    public boolean paperwipeRequireConfirm() {
        return config.getBoolean("CONFIRMATION.PAPERWIPE-REQUIRE-CONFIRM", false);
    }

    /** @return how long the confirmation prompt stays valid (default {@code 30s}). */
    public String paperwipeTimeout() {
        return config.getString("CONFIRMATION.PAPERWIPE-TIMEOUT", "30s");
    }

    /**
     * @param key the category key
     * @return {@code true} when that category should be wiped (default {@code true})
     */
    public boolean categoryEnabled(String key) {
        // When a category has no ENABLED entry, it is treated as enabled.
        return config.getBoolean("CATEGORIES." + key + ".ENABLED", true);
    }

    /**
     * @param key the category key
     * @return the human-facing label, defaulting to the key itself
     */
    public String categoryLabel(String key) {
        return config.getString("CATEGORIES." + key + ".LABEL", key);
    }

    /**
     * @param key the category key
     * @return the commands configured for that category; empty when none are set
     */
    public List<String> categoryCommands(String key) {
        // A missing key gives an empty list, not null.
        return config.getStringList("CATEGORIES." + key + ".COMMANDS");
    }

    /** @return how long {@code /serverwipe} waits for confirmation */
    public String serverwipeTimeout() {
        // The returned string is parsed by the caller. If it cannot be parsed, /serverwipe falls
        // back to 30 seconds.
        return config.getString("CONFIRMATION.SERVERWIPE-TIMEOUT", "30s");
    }

    /** @return {@code true} when the per-wipe exemption is consulted */
    public boolean exemptionEnabled() {
        return config.getBoolean("EXEMPTION.ENABLED", true);
    }

    /** Returns the names of all operator-defined custom wipes. */
    public Set<String> customWipeKeys() {
        ConfigurationSection section = config.getConfigurationSection("CUSTOM-WIPES");
        // When the CUSTOM-WIPES section is missing, this returns an immutable empty set. Only the
        // top-level names are returned, not nested keys.
        return section == null ? Collections.emptySet() : section.getKeys(false);
    }

    public String customWipeLabel(String name) {
        return config.getString("CUSTOM-WIPES." + name + ".LABEL", name);
    }

    /**
     * Permission required to run this custom wipe. When the operator did not
     * override it in {@code config.yml}, defaults to {@code paperwipe.custom.<name>}.
     */
    public String customWipePermission(String name) {
        // When there is no PERMISSION entry, the name is appended to paperwipe.custom., so a wipe
        // named addrank needs paperwipe.custom.addrank.
        return config.getString("CUSTOM-WIPES." + name + ".PERMISSION", "paperwipe.custom." + name);
    }

    /**
     * Root command the custom wipe promotes to a top-level registration
     * (e.g. {@code addrank} → {@code /addrank}), or {@code ""} when the wipe
     * is sub-command-only.
     */
    public String customWipePromotedCommand(String name) {
        // The value is trimmed, so a PROMOTE-TO-COMMAND that is only whitespace counts the same as
        // not set.
        return config.getString("CUSTOM-WIPES." + name + ".PROMOTE-TO-COMMAND", "").trim();
    }

    /** Commands the custom wipe executes. */
    public List<String> customWipeCommands(String name) {
        return config.getStringList("CUSTOM-WIPES." + name + ".COMMANDS");
    }

    public boolean loggingEnabled() {
        return config.getBoolean("LOGGING.ENABLED", true);
    }

    public boolean logToConsole() {
        return config.getBoolean("LOGGING.LOG-TO-CONSOLE", true);
    }

    public boolean logToFile() {
        return config.getBoolean("LOGGING.LOG-TO-FILE", true);
    }

    public String logFile() {
        return config.getString("LOGGING.FILE", "logs/wipe-history.log");
    }
}
