// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: whatever owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
