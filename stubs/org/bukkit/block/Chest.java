// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a chest, whose own block inventory is
// half of a double chest's inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Chest extends Container {
    Inventory getBlockInventory();
}
