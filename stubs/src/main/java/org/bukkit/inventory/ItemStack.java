// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;

/** One item; the stand-in keeps only its type. */
public final class ItemStack {

    private final Material type;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }
}
