/*
 * Handles /appraise. After a permission and argument check, it appraises either the block a player
 * is looking at or an online player named in the argument. It asks the worth service for an
 * Appraisal and prints one row per known category plus a total. Every path returns true, so the
 * server never falls back to printing the command's own usage line.
 */
package com.example.civeconomy;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class AppraiseCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;

    public AppraiseCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(
            @NotNull CommandSender sender,
            @NotNull Command command,
            @NotNull String label,
            @NotNull String[] args
    ) {
        if (!sender.hasPermission("civeconomy.appraise")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to appraise players.");
            return true;
        }

        if (args.length != 1) {
            ChatUi.usage(sender, "/appraise <player|container>");
            return true;
        }

        // The keyword is tested before any player lookup, so an argument of "container" in any
        // letter case never reaches a player by that name.
        if (args[0].equalsIgnoreCase("container")) {
            return appraiseContainer(sender);
        }

        Player target = plugin.getServer().getPlayerExact(args[0]);

        if (target == null) {
            ChatUi.error(sender, "That player must be online.");
            return true;
        }

        sendAppraisal(sender, "Player Appraisal » " + target.getName(), plugin.worth().appraise(target));
        return true;
    }

    private boolean appraiseContainer(CommandSender sender) {
        if (sender instanceof Player player) {
            // Looks up to six blocks along the player's line of sight; only a block whose state is
            // a Container gets appraised.
            Block block = player.getTargetBlockExact(6);
    
            if (block == null || !(block.getState() instanceof Container)) {
                ChatUi.error(player, "Look at a chest, barrel, shulker, or other container first.");
                return true;
            }
    
            sendAppraisal(player, "Container Appraisal", plugin.worth().appraiseContainer(block.getState()));
            return true;
        }

        sender.sendMessage(ChatColor.RED + "Only players can appraise a container by looking at it.");
        return true;
    }

    private void sendAppraisal(CommandSender sender, String title, Appraisal appraisal) {
        ChatUi.header(sender, title);

        // Rows follow the alphabetical category list, so zero-valued categories still show. Values
        // stored under names outside that list count toward the total but get no row of their own.
        for (String category : plugin.categories().sortedCategories()) {
            ChatUi.row(sender, pretty(category), plugin.formatMoney(appraisal.category(category)));
        }

        ChatUi.divider(sender);
        ChatUi.row(sender, "Total", ChatColor.GOLD + plugin.formatMoney(appraisal.total()));
        ChatUi.footer(sender);
    }

    private String pretty(String category) {
        // Expects a non-empty name and capitalizes only its first letter, e.g. "gear" becomes
        // "Gear".
        return category.substring(0, 1).toUpperCase() + category.substring(1);
    }
}
