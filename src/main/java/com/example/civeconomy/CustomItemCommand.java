/*
 * Gives a stack of a configured custom item to an online player. The checks run in a fixed order:
 * permission, argument shape, online target, known id, amount, then quality. The first failure
 * sends one message and stops. When every check passes, the item is built through the plugin's
 * custom item service and put into the target's inventory, and any overflow is dropped on the
 * ground.
 */
package com.example.civeconomy;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /civitem give <player> <id> [amount] [crude|fine|master]. Every branch returns true, so
 * Bukkit never prints the command's registered usage text.
 */
public final class CustomItemCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;

    public CustomItemCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("civeconomy.civitem")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to give custom items.");
            return true;
        }
        // Three to five arguments are allowed: the word give in any case, a player name, an id,
        // then an optional amount and an optional quality. "/civitem give Alice" has only two
        // arguments and gets the usage line.
        if (args.length < 3 || args.length > 5 || !args[0].equalsIgnoreCase("give")) {
            ChatUi.usage(sender, "/civitem give <player> <id> [amount] [crude|fine|master]");
            return true;
        }
        // getPlayerExact takes only a whole name, not a prefix, and finds only players who are
        // online now.
        Player target = plugin.getServer().getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "That player must be online.");
            return true;
        }
        String id = args[2];
        // List.contains compares exactly, so the id must match the case used in item-values.yml.
        // The error lists every defined id.
        if (!plugin.customItems().ids().contains(id)) {
            ChatUi.error(sender, "Unknown custom item. Defined: " + String.join(", ", plugin.customItems().ids()));
            return true;
        }
        int amount = 1;
        if (args.length >= 4) {
            try {
                amount = Integer.parseInt(args[3]);
            } catch (NumberFormatException exception) {
                // A non-number becomes 0 so it falls into the same refusal as 0 or a negative
                // count; "ten" and "-2" both get the whole-number message.
                amount = 0;
            }
            if (amount < 1) {
                ChatUi.error(sender, "Amount must be a whole number of at least 1.");
                return true;
            }
        }
        // Null means no quality was asked for, and create then writes no quality line.
        ItemQuality quality = null;
        if (args.length == 5) {
            quality = ItemQuality.fromText(args[4], null);
            if (quality == null) {
                ChatUi.error(sender, "Quality must be crude, fine, or master.");
                return true;
            }
        }
        // Null at this point means the id is defined but its material does not resolve; the
        // service also logs a warning for it.
        ItemStack item = plugin.customItems().create(id, amount, quality);
        if (item == null) {
            ChatUi.error(sender, "Custom item " + id + " has no valid material in item-values.yml.");
            return true;
        }
        // Whatever does not fit is dropped at the target's feet, so the full amount is handed out.
        Map<Integer, ItemStack> leftover = target.getInventory().addItem(item);
        for (ItemStack rest : leftover.values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), rest);
        }
        // The reported amount is the full request, including any part that was dropped at the
        // target's feet.
        ChatUi.success(sender, "Custom Item Given", "Gave " + amount + " " + id + " to " + target.getName() + ".");
        return true;
    }
}
