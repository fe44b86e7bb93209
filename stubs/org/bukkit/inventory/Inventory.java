// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a fixed number of item slots.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private static final int MAX_STACK = 64;

    private final ItemStack[] slots;
    private final InventoryHolder holder;

    public Inventory(int size, InventoryHolder holder) {
        this.slots = new ItemStack[size];
        this.holder = holder;
    }

    public int getSize() {
        return slots.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** The inventory's own stack, so changes to it show in the inventory; null when empty. */
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** The inventory's own stacks, with null for empty slots. */
    public ItemStack[] getContents() {
        return slots.clone();
    }

    /** The slots that addItem fills. */
    protected int storageSize() {
        return slots.length;
    }

    /**
     * Tops up similar stacks to 64, then fills empty slots. What did not fit comes back under the
     * index of the item it came from.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int remaining = item.getAmount();
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (slots[slot] != null && slots[slot].isSimilar(item) && slots[slot].getAmount() < MAX_STACK) {
                    int moved = Math.min(remaining, MAX_STACK - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (slots[slot] == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(remaining, MAX_STACK));
                    slots[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(index, rest);
            }
        }
        return leftover;
    }
}
