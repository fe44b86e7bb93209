/*
 * Handles the player command that writes a quality grade onto the held item's lore. Each check
 * ends with a message and return true, so the command's registered usage text is never shown. The
 * checks are: the sender is a player, has permission, passes "set <grade>" with a known grade,
 * holds something, holds a kind plugin.itemValues() accepts, and the item has metadata. Once all
 * pass, any earlier quality line is removed and a fresh one is placed first in the lore.
 */
package com.example.civeconomy;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public final class QualityCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;

    public QualityCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can set held item quality.");
            return true;
        }

        if (!player.hasPermission("civeconomy.quality")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to set item quality.");
            return true;
        }

        if (args.length != 2 || !args[0].equalsIgnoreCase("set")) {
            player.sendMessage(ChatColor.YELLOW + "Usage: /quality set <crude|fine|master>");
            return true;
        }

        // The null fallback makes an unrecognised grade come back as null instead of some default
        // grade.
        ItemQuality quality = ItemQuality.fromText(args[1], null);
        if (quality == null) {
            player.sendMessage(ChatColor.RED + "Quality must be crude, fine, or master.");
            return true;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR) {
            player.sendMessage(ChatColor.RED + "Hold an item first.");
            return true;
        }

        if (!plugin.itemValues().supportsQuality(item)) {
            player.sendMessage(ChatColor.RED + "Only tools, weapons, and armour can have quality.");
            return true;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            player.sendMessage(ChatColor.RED + "This item cannot have quality.");
            return true;
        }

        // The prefix comes from config, with "Quality:" as fallback, and is compared
        // case-insensitively after colour codes (& or §) are stripped, so lines written in either
        // form are found.
        String prefix = plugin.itemValues().config().getString("quality.lore-prefix", "Quality:");
        List<String> lore = meta.getLore() == null ? new ArrayList<>() : new ArrayList<>(meta.getLore());
        // Removing every prefixed line before inserting keeps a single quality line no matter how
        // often the command is run on the same item.
        lore.removeIf(line -> {
            String plain = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', line));
            return plain != null && plain.toLowerCase().startsWith(prefix.toLowerCase());
        });
        lore.add(0, ChatColor.GRAY + prefix + " " + prettyQuality(quality));
        meta.setLore(lore);
        // The edited meta only reaches the held stack once it is set back on the item.
        item.setItemMeta(meta);

        player.sendMessage(ChatColor.GREEN + "Set held item quality to " + quality.configName() + ".");
        return true;
    }

    /**
     * Capitalises only the first letter of the config name, e.g. "master" becomes "Master".
     */
    static String prettyQuality(ItemQuality quality) {
        String value = quality.configName();
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }
}
