/*
 * Handles /prices for holders of civeconomy.prices. Players can view the global multiplier and
 * supply pricing state, and set or reset manual price multipliers kept by PriceModifierService.
 * Subcommands are matched by name and exact argument count; any other input prints the usage line.
 * Numbers typed in chat pass through parseMultiplier, which rejects non-numbers and negatives
 * before any value reaches the service.
 */
package com.example.civeconomy;

import java.math.BigDecimal;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public final class PriceCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;

    public PriceCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // This single check gates every subcommand, including the read-only status view.
        if (!sender.hasPermission("civeconomy.prices")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to change prices.");
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("status")) {
            ChatUi.header(sender, "Dynamic Pricing");
            // Shortens the service's text, e.g. "Global price multiplier: 1.2500" becomes "Global
            // x1.2500".
            ChatUi.row(sender, "Status", plugin.priceModifiers().status()
                    .replace("Global price multiplier: ", "Global x"));
            ChatUi.row(sender, "Supply pricing", ChatUi.yesNo(plugin.supplyPricing().enabled()));
            ChatUi.muted(sender, "Use /prices setglobal <x> or /supply debug <item> for detail.");
            ChatUi.footer(sender);
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("reset")) {
            plugin.priceModifiers().reset();
            ChatUi.success(sender, "Dynamic Pricing", "All manual price modifiers were reset.");
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("setglobal")) {
            BigDecimal multiplier = parseMultiplier(sender, args[1]);
            if (multiplier != null) {
                plugin.priceModifiers().setGlobal(multiplier);
                // The confirmation echoes the number as typed, such as 1.5x, while the service
                // stores it rounded to four decimals.
                ChatUi.success(sender, "Dynamic Pricing", "Global multiplier set to " + multiplier + "x.");
            }
            return true;
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("setcategory")) {
            BigDecimal multiplier = parseMultiplier(sender, args[2]);
            if (multiplier != null) {
                plugin.priceModifiers().setCategory(args[1], multiplier);
                ChatUi.success(sender, "Dynamic Pricing", "Category '" + args[1].toLowerCase() + "' multiplier set to " + multiplier + "x.");
            }
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("sethand")) {
            // The sender and held-item checks run before parsing, so a console sender or an empty
            // hand gets that error even when the multiplier is also invalid.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Only players can set the held item multiplier.");
                return true;
            }

            ItemStack held = player.getInventory().getItemInMainHand();
            if (held == null || held.getType() == Material.AIR) {
                player.sendMessage(ChatColor.RED + "Hold an item first.");
                return true;
            }

            BigDecimal multiplier = parseMultiplier(sender, args[1]);
            if (multiplier != null) {
                plugin.priceModifiers().setItem(held, multiplier);
                ChatUi.success(player, "Dynamic Pricing", "Held item multiplier set to " + multiplier + "x.");
            }
            return true;
        }

        ChatUi.usage(sender, "/prices <status|reset|setglobal|setcategory|sethand>");
        return true;
    }

    /**
     * Messages the sender and returns null when the text is not a decimal or is below zero. Zero
     * is accepted, and it makes every matching price multiply to zero.
     */
    private BigDecimal parseMultiplier(CommandSender sender, String raw) {
        try {
            BigDecimal multiplier = new BigDecimal(raw);
            if (multiplier.compareTo(BigDecimal.ZERO) < 0) {
                ChatUi.error(sender, "Multiplier cannot be negative.");
                return null;
            }
            return multiplier;
        } catch (NumberFormatException exception) {
            ChatUi.error(sender, "Multiplier must be a number, like 0.75, 1.00, or 1.50.");
            return null;
        }
    }
}
