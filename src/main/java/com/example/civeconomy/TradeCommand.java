/*
 * Player command that drives trades through TradeService. "/trade <player>" sends a request.
 * "/trade accept <player>" opens the shared trade window if that player's request is pending.
 * "/trade cancel" drops the player's session and requests. Non-players and players without
 * civeconomy.trade are turned away first.
 */
package com.example.civeconomy;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class TradeCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;
    private final TradeService tradeService;

    public TradeCommand(CivEconomyPlugin plugin, TradeService tradeService) {
        this.plugin = plugin;
        this.tradeService = tradeService;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can trade.");
            return true;
        }
        if (!player.hasPermission("civeconomy.trade")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to trade.");
            return true;
        }

        // remove cancels any open session, returning offers, and clears requests to or from this
        // player; the message is sent even if there was nothing to cancel.
        if (args.length == 1 && args[0].equalsIgnoreCase("cancel")) {
            tradeService.remove(player);
            player.sendMessage(ChatColor.YELLOW + "Trade cancelled.");
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("accept")) {
            // getPlayerExact needs the full name of an online player; an offline or misspelled
            // requester gets the same reply as no request.
            Player requester = plugin.getServer().getPlayerExact(args[1]);
            if (requester == null || !tradeService.accept(player, requester)) {
                player.sendMessage(ChatColor.RED + "No trade request from that player.");
            }
            return true;
        }
        // By here cancel and accept have been handled, so a single remaining argument is taken as
        // a target player name.
        if (args.length != 1) {
            player.sendMessage(ChatColor.YELLOW + "Usage: /trade <player>, /trade accept <player>, or /trade cancel");
            return true;
        }

        Player target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "That player must be online.");
            return true;
        }
        // Players are compared by UUID, so a player cannot send a request to themselves.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You cannot trade with yourself.");
            return true;
        }
        // A new request replaces any pending request already waiting for this target.
        tradeService.request(player, target);
        return true;
    }
}
