package com.taldara.paperwipe.wipe;

/**
 * One independently-selectable slice of a player's account state that can be
 * reset.
 *
 * <p>Every category except {@link #ECONOMY} is applied <em>directly</em> to the live
 * player object — that only works while the player is online, so an offline target
 * is queued instead (see {@link PendingWipeStore}). {@link #ECONOMY} is the one
 * exception: it is handled by dispatching configured commands with the player's
 * name, so it is applied immediately even for offline targets.
 */
public enum WipeCategory {

    /** Hotbar, main storage, armour and off hand. */
    INVENTORY("INVENTORY", false),
    /** The player's ender chest. */
    ENDERCHEST("ENDERCHEST", false),
    /** Experience level/progress and all server statistics. */
    XP_STATS("XP-STATS", false),
    /** Active potion effects. */
    POTION_EFFECTS("POTION-EFFECTS", false),
    /** Health and hunger restored to defaults. */
    HEALTH_HUNGER("HEALTH-HUNGER", false),
    /** Advancement progress on the server. */
    ADVANCEMENTS("ADVANCEMENTS", false),
    /** Configured economy commands — works offline. */
    ECONOMY("ECONOMY", true);

    /**
     * Key as written in config.yml, hyphenated, which differs from the enum name that
     * pending-wipes.yml stores.
     */
    private final String configKey;
    /**
     * Only ECONOMY sets this; WipeService skips these categories in applyToOnline and
     * special-cases ECONOMY in wipe().
     */
    private final boolean commandBased;

    WipeCategory(String configKey, boolean commandBased) {
        this.configKey = configKey;
        this.commandBased = commandBased;
    }

    /** The name of this category's subsection under {@code CATEGORIES} in {@code config.yml}. */
    public String configKey() {
        return configKey;
    }

    /**
     * Whether this category is applied by dispatching commands (offline-capable) rather
     * than being queued when the target is offline.
     */
    public boolean isCommandBased() {
        return commandBased;
    }
}
