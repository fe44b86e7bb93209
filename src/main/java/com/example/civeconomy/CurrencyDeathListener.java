package com.example.civeconomy;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Physical coins are carried money, so they drop on death even where the server keeps inventories.
 */
public final class CurrencyDeathListener implements Listener {
    private final CivEconomyPlugin plugin;

    public CurrencyDeathListener(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Without keepInventory every item drops already. If the key is absent, physical currency
        // counts as enabled.
        if (!event.getKeepInventory() || !plugin.getConfig().getBoolean("physical-currency.enabled", true)) {
            return;
        }
        Inventory inventory = event.getEntity().getInventory();
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (plugin.currencyItems().isCoin(contents[slot])) {
                event.getDrops().add(contents[slot]);
                inventory.setItem(slot, null);
            }
        }
    }
}
