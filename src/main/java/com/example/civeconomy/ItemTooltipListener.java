/*
 * Keeps worth tooltips current by running ItemTooltipService.updateInventory whenever inventory
 * contents may change: on join, on open, on click and on pickup. Updates are scheduled on the
 * server thread and run later when the event fires before the change takes effect.
 */
package com.example.civeconomy;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public final class ItemTooltipListener implements Listener {
    private final CivEconomyPlugin plugin;
    private final ItemTooltipService tooltipService;

    public ItemTooltipListener(CivEconomyPlugin plugin, ItemTooltipService tooltipService) {
        this.plugin = plugin;
        this.tooltipService = tooltipService;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Runs 10 ticks after the join event instead of during it.
        plugin.getServer().getScheduler().runTaskLater(plugin, () ->
                tooltipService.updateInventory(event.getPlayer().getInventory()), 10L);
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        // Both the opened inventory and the player's own inventory are refreshed, since either can
        // be shown.
        tooltipService.updateInventory(event.getInventory());
        if (event.getPlayer() instanceof Player player) {
            tooltipService.updateInventory(player.getInventory());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Deferred to the next tick so the update sees the inventory after the click has been
        // applied.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            tooltipService.updateInventory(event.getInventory());
            if (event.getWhoClicked() instanceof Player player) {
                tooltipService.updateInventory(player.getInventory());
            }
        });
    }

    @EventHandler
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // One tick later, the picked-up item is already in the inventory.
        plugin.getServer().getScheduler().runTaskLater(plugin, () ->
                tooltipService.updateInventory(player.getInventory()), 1L);
    }
}
