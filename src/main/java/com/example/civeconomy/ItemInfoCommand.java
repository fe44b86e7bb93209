/*
 * Player-only command, gated by civeconomy.weight, that reports the weight of the item in the main
 * hand as computed by plugin.weights().
 */
package com.example.civeconomy;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public final class ItemInfoCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;

    public ItemInfoCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can check held items.");
            return true;
        }

        // Read before the permission check but used only after it. An empty hand is passed on as
        // is.
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!player.hasPermission("civeconomy.weight")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to check item weight.");
            return true;
        }

        // toPlainString avoids scientific notation, so 1E+3 prints as 1000.
        player.sendMessage(ChatColor.GOLD + "Held item weight: " + plugin.weights().weight(item).toPlainString());
        return true;
    }
}
