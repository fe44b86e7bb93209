/*
 * Command executor that lets holders of civeconomy.event inspect or override the plugin's event
 * window. "status" reports the state, "start" and "stop" force the window open or closed, and
 * "auto" returns it to the configured schedule.
 */
package com.example.civeconomy;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public final class EventCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;

    public EventCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("civeconomy.event")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to manage the event window.");
            return true;
        }
        // Exactly one argument is required; anything else prints the usage line.
        if (args.length != 1) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /civevent <status|start|stop|auto>");
            return true;
        }

        // Lowercased so that, for example, START and start behave the same.
        switch (args[0].toLowerCase()) {
            case "status" -> sender.sendMessage(ChatColor.GOLD + plugin.eventWindow().statusText());
            case "start" -> {
                plugin.eventWindow().forceOpen();
                sender.sendMessage(ChatColor.GREEN + "The civilisation event window is now forced open.");
            }
            case "stop" -> {
                plugin.eventWindow().forceClosed();
                sender.sendMessage(ChatColor.RED + "The civilisation event window is now forced closed.");
            }
            case "auto" -> {
                plugin.eventWindow().automatic();
                sender.sendMessage(ChatColor.GREEN + "The civilisation event window is back on the configured schedule.");
            }
            default -> sender.sendMessage(ChatColor.YELLOW + "Usage: /civevent <status|start|stop|auto>");
        }
        // Always true, even on bad input, so Bukkit never adds its own plugin.yml usage message
        // after the custom one.
        return true;
    }
}
