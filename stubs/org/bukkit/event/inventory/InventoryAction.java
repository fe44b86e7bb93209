// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: what a click does with the stacks.
package org.bukkit.event.inventory;

public enum InventoryAction {
    SWAP_WITH_CURSOR,
    MOVE_TO_OTHER_INVENTORY,
    COLLECT_TO_CURSOR
}
