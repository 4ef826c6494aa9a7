// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit;

/** A handful of item and block types, enough to fill players.yml. */
public enum Material {
    STONE, DIRT, OAK_LOG, DIAMOND, IRON_SWORD, BREAD, DIAMOND_HELMET, DIAMOND_CHESTPLATE, SHIELD;

    public boolean isLegacy() {
        return name().startsWith("LEGACY_");
    }
}
