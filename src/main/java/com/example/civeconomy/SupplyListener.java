package com.example.civeconomy;

import org.bukkit.block.Container;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Feeds supply totals from play: inventories as players join and quit, containers as they are
 * closed or broken.
 */
public final class SupplyListener implements Listener {
    private final CivEconomyPlugin plugin;

    public SupplyListener(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.supplyPricing().updateOnlinePlayerSnapshot(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.supplyPricing().updateOfflinePlayerSnapshot(event.getPlayer());
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Only windows that belong to a container block are tracked, not trade windows.
        if (event.getInventory().getHolder() instanceof Container container) {
            plugin.supplyPricing().markContainerTouched(container);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (event.getBlock().getState() instanceof Container) {
            plugin.supplyPricing().removeContainer(event.getBlock());
        }
    }
}
