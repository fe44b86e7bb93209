// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a block state with an inventory.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
}
