// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.inventory;

/** A player's inventory: clear() empties the storage; armour and off hand are set on their own. */
public final class PlayerInventory extends Inventory {

    /**
     * Bukkit's clear() also empties armour and off hand.
     */
    private ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        armor = items.clone();
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }
}
