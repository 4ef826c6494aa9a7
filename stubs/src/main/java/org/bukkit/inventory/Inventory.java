// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A container's items; the stand-in keeps them without slots. */
public class Inventory {

    private final List<ItemStack> contents = new ArrayList<>();

    public ItemStack[] getContents() {
        return contents.toArray(new ItemStack[0]);
    }

    public void setContents(ItemStack[] items) {
        contents.clear();
        // Drops nulls, where Bukkit keeps empty slots.
        Arrays.stream(items).filter(Objects::nonNull).forEach(contents::add);
    }

    public void clear() {
        contents.clear();
    }
}
