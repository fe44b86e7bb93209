// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a player's 36 storage slots (the
// hotbar first, the main hand in slot 0), 4 armour slots and the offhand.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private static final int STORAGE = 36;
    private static final int OFFHAND = 40;
    private static final int MAIN_HAND = 0;

    public PlayerInventory(InventoryHolder holder) {
        super(41, holder);
    }

    @Override
    protected int storageSize() {
        return STORAGE;
    }

    public ItemStack getItemInMainHand() {
        return orAir(getItem(MAIN_HAND));
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(MAIN_HAND, item);
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFFHAND));
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(getContents(), 0, STORAGE);
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), STORAGE, OFFHAND);
    }

    private ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }
}
