/*
 * Handles the worth command and sends each report as formatted chat rows. After the base
 * permission check, the first argument picks a report. None or hand prices the held stack, global
 * pages a ranking of online players, sethand stores a value for the held item, and container
 * prices the block being looked at. Anything else is taken as an online player's name. Each branch
 * makes its own extra permission and sender-type checks and reads prices from the plugin's worth,
 * item-value and category services.
 */
package com.example.civeconomy;

import java.math.BigDecimal;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public final class WorthCommand implements CommandExecutor {
    /**
     * Number of ranking rows shown on each page of the global report.
     */
    private static final int PAGE_SIZE = 10;
    private final CivEconomyPlugin plugin;

    public WorthCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch returns true, including on errors, so the server never falls back to printing
     * the command's usage text; each handler reports its own problems.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        if (!sender.hasPermission("civeconomy.worth")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to check worth.");
            return true;
        }

        // Keywords are matched case-insensitively before the player-name fallback, so a first
        // argument equal to one of them never reaches the player lookup.
        if (args.length == 0 || args[0].equalsIgnoreCase("hand")) {
            return handWorth(sender);
        }

        if (args[0].equalsIgnoreCase("global")) {
            return globalWorth(sender, args);
        }

        if (args[0].equalsIgnoreCase("sethand")) {
            return setHandWorth(sender, args);
        }

        if (args[0].equalsIgnoreCase("container")) {
            return containerWorth(sender);
        }

        return playerWorth(sender, args[0]);
    }

    private boolean handWorth(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            ChatUi.error(sender, "Console must use /worth <player> or /worth global.");
            return true;
        }
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null || item.getType().isAir()) {
            ChatUi.error(player, "Hold an item first.");
            return true;
        }
        BigDecimal stackWorth = plugin.worth().heldWorth(item);
        // Each is priced from a fresh single item of the same material, so it reflects the plain
        // material only. Stack is priced from the held stack itself, with whatever it carries.
        BigDecimal eachWorth = plugin.itemValues().worth(new ItemStack(item.getType(), 1));
        ChatUi.header(player, "Item Worth » " + ChatUi.prettyMaterial(item.getType().name()));
        ChatUi.row(player, "Amount", String.valueOf(item.getAmount()));
        ChatUi.row(player, "Each", plugin.formatMoney(eachWorth));
        ChatUi.row(player, "Stack", ChatColor.GOLD + plugin.formatMoney(stackWorth));
        ChatUi.row(player, "Category", plugin.categories().category(item));
        ChatUi.footer(player);
        return true;
    }

    /**
     * Accepts any number BigDecimal can parse, including zero, and rejects negatives. With a third
     * argument the item is also put in that category: by its named-item id when it has one,
     * otherwise by its material.
     */
    private boolean setHandWorth(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can set held item worth.");
            return true;
        }
        if (!player.hasPermission("civeconomy.worth.set")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to set item worth.");
            return true;
        }
        if (args.length < 2 || args.length > 3) {
            player.sendMessage(ChatColor.YELLOW + "Usage: /worth sethand <value> [category]");
            return true;
        }

        BigDecimal value;
        try {
            value = new BigDecimal(args[1]);
        } catch (NumberFormatException exception) {
            player.sendMessage(ChatColor.RED + "Value must be a number, like 12 or 12.50.");
            return true;
        }
        if (value.compareTo(BigDecimal.ZERO) < 0) {
            player.sendMessage(ChatColor.RED + "Value cannot be negative.");
            return true;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        // A null id is treated as nothing being held, so the empty-hand check depends on the save
        // attempt rather than a separate test.
        String itemId = plugin.itemValues().saveHeldItemValue(held, value);
        if (itemId == null) {
            player.sendMessage(ChatColor.RED + "Hold an item first.");
            return true;
        }
        // The named-item id of the same held stack decides between filing this named item or its
        // material under the category; the message echoes the category lowercased.
        if (args.length == 3 && plugin.itemValues().namedItemId(held) != null) {
            plugin.categories().assignNamedItem(args[2], itemId);
            player.sendMessage(ChatColor.GREEN + "Saved held item value as " + plugin.formatMoney(value)
                    + " and added it to category '" + args[2].toLowerCase() + "'.");
        } else if (args.length == 3) {
            plugin.categories().assignMaterial(args[2], held.getType());
            player.sendMessage(ChatColor.GREEN + "Saved held item value as " + plugin.formatMoney(value)
                    + " and added " + held.getType().name() + " to category '" + args[2].toLowerCase() + "'.");
        } else {
            player.sendMessage(ChatColor.GREEN + "Saved held item value as " + plugin.formatMoney(value)
                    + " in item-values.yml.");
        }
        return true;
    }

    /**
     * Needs civeconomy.worth.others and the exact name of an online player, since carried worth is
     * read from a live Player's inventory; partial names are not matched.
     */
    private boolean playerWorth(CommandSender sender, String targetName) {
        if (!sender.hasPermission("civeconomy.worth.others")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to check other players.");
            return true;
        }

        Player target = plugin.getServer().getPlayerExact(targetName);
        if (target == null) {
            ChatUi.error(sender, "That player must be online for carried-worth checks.");
            return true;
        }

        ChatUi.header(sender, "Carried Worth » " + target.getName());
        ChatUi.row(sender, "Total", ChatColor.GOLD + plugin.formatMoney(plugin.worth().carriedWorth(target)));
        ChatUi.footer(sender);
        return true;
    }

    private boolean containerWorth(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can check a container by looking at it.");
            return true;
        }
        // Only a block within 6 blocks along the line of sight is considered, and any block whose
        // state is not a Container is rejected before pricing.
        Block block = player.getTargetBlockExact(6);
        if (block == null || !(block.getState() instanceof Container)) {
            player.sendMessage(ChatColor.RED + "Look at a chest, barrel, shulker, or other container first.");
            return true;
        }

        BigDecimal total = plugin.worth().containerWorth(block.getState());
        ChatUi.header(player, "Container Worth");
        ChatUi.row(player, "Block", ChatUi.prettyMaterial(block.getType().name()));
        ChatUi.row(player, "Location", block.getWorld().getName() + " "
                + block.getX() + ", " + block.getY() + ", " + block.getZ());
        ChatUi.row(player, "Total", ChatColor.GOLD + plugin.formatMoney(total));
        ChatUi.footer(player);
        return true;
    }

    /**
     * Parses optional [category] [page]. For example, /worth global ores 2 gives category ores and
     * page 2, while /worth global 3 gives no category and page 3, because an integer second
     * argument is read as the page.
     */
    private boolean globalWorth(CommandSender sender, String[] args) {
        if (!sender.hasPermission("civeconomy.worth.global")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to check global worth.");
            return true;
        }

        String category = null;
        int pageArg = 1;
        // A number too large for an int, such as 99999999999, fails isInteger and is therefore
        // checked as a category name.
        if (args.length >= 2 && !isInteger(args[1])) {
            category = args[1].toLowerCase();
            pageArg = 2;
            if (!plugin.categories().isKnownCategory(category)) {
                sender.sendMessage(ChatColor.RED + "Unknown worth category. Available: "
                        + String.join(", ", plugin.categories().sortedCategories()));
                return true;
            }
        }
        int page = 1;
        if (args.length > pageArg) {
            try {
                // Pages below 1, such as 0 or -4, become 1; pages past the end are clamped once
                // the ranking size is known.
                page = Math.max(1, Integer.parseInt(args[pageArg]));
            } catch (NumberFormatException exception) {
                sender.sendMessage(ChatColor.RED + "Page must be a whole number.");
                return true;
            }
        }

        List<PlayerWorth> ranking = plugin.worth().onlineWorthRanking(category);
        // With 23 players, ceil(2.3) gives 3 pages, and page 3 shows indexes 20 to 22. An empty
        // ranking still counts as one page, so the header reads 1/1.
        int pages = Math.max(1, (int) Math.ceil(ranking.size() / (double) PAGE_SIZE));
        page = Math.min(page, pages);
        int start = (page - 1) * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, ranking.size());
        String title = category == null ? "Global carried worth" : "Global " + category + " worth";
        ChatUi.header(sender, title + " » Page " + page + "/" + pages);
        if (ranking.isEmpty()) {
            ChatUi.muted(sender, "No online players.");
            ChatUi.footer(sender);
            return true;
        }
        for (int index = start; index < end; index++) {
            PlayerWorth entry = ranking.get(index);
            // Rank numbers come from the position in the full sorted list, so page 2 starts at
            // #11.
            ChatUi.row(sender, "#" + (index + 1) + " " + entry.playerName(), plugin.formatMoney(entry.worth()));
        }
        ChatUi.footer(sender);
        return true;
    }

    /**
     * True only for text Integer.parseInt accepts, which includes negatives and a leading plus
     * sign.
     */
    private boolean isInteger(String raw) {
        try {
            Integer.parseInt(raw);
            return true;
        } catch (NumberFormatException exception) {
            return false;
        }
    }
}
