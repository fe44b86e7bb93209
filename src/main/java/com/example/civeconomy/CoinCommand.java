/*
 * Handles the /coin command for physical currency items. It first checks the
 * physical-currency.enabled config flag, which defaults to true, and then routes on the first
 * argument to one handler per subcommand. Each handler checks its own permission and replies
 * through ChatUi. Values, serials, denominations and visual refreshes come from
 * plugin.currencyItems(), so this class only parses arguments and formats results. The pack
 * subcommands work on a ZIP and .sha1 pair under the data folder: refresh overwrites both from the
 * jar, and the plain form hashes the ZIP and compares it with the saved value.
 */
package com.example.civeconomy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Every handler returns true, even on errors, so Bukkit never prints the command's registered
 * usage text itself.
 */
public final class CoinCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;

    public CoinCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!plugin.getConfig().getBoolean("physical-currency.enabled", true)) {
            sender.sendMessage(ChatColor.RED + "Physical currency is disabled.");
            return true;
        }
        // value, inspect and audit match only with exactly one argument, so "/coin value x" falls
        // through to the usage message. debug, refreshinventory and pack accept extra arguments.
        if (args.length == 1 && args[0].equalsIgnoreCase("value")) {
            return value(sender);
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("inspect")) {
            return inspect(sender);
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("audit")) {
            return audit(sender);
        }
        if (args.length >= 1 && args[0].equalsIgnoreCase("debug")) {
            return debug(sender);
        }
        if (args.length >= 1 && args[0].equalsIgnoreCase("refreshinventory")) {
            return refreshInventory(sender, args);
        }
        // Only the exact form "pack refresh" re-exports the pack. Any other second argument, such
        // as "pack foo", shows the pack details instead.
        if (args.length >= 1 && args[0].equalsIgnoreCase("pack")) {
            if (args.length == 2 && args[1].equalsIgnoreCase("refresh")) {
                return refreshPack(sender);
            }
            return pack(sender);
        }
        // At least a player and a denomination are required, because give reads args[1] and
        // args[2] without checking the length. Shorter forms reach the usage text.
        if (args.length >= 3 && args[0].equalsIgnoreCase("give")) {
            return give(sender, args);
        }
        ChatUi.usage(sender, "/coin value, /coin inspect, /coin audit, /coin debug, /coin refreshinventory [player], /coin pack [refresh], or /coin give <player> <copper|silver|gold|platinum> [amount]");
        return true;
    }

    private boolean value(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can check held currency.");
            return true;
        }
        if (!player.hasPermission("civeconomy.coin")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to check physical currency.");
            return true;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        BigDecimal each = plugin.currencyItems().coinValue(held);
        // The per-item value is multiplied by the stack size, so a stack of 3 coins worth 5 each
        // reports 15. An item with no coin value gives a total of zero, which the check below
        // rejects.
        BigDecimal stack = each.multiply(BigDecimal.valueOf(held.getAmount()));
        if (stack.compareTo(BigDecimal.ZERO) <= 0) {
            ChatUi.error(player, "You are not holding physical currency.");
            return true;
        }
        ChatUi.header(player, "Coin Value");
        ChatUi.row(player, "Held stack", ChatColor.GOLD + plugin.formatMoney(stack));
        ChatUi.footer(player);
        return true;
    }

    private boolean inspect(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can inspect held currency.");
            return true;
        }
        if (!player.hasPermission("civeconomy.coin")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to inspect physical currency.");
            return true;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        BigDecimal each = plugin.currencyItems().coinValue(held);
        String serial = plugin.currencyItems().serial(held);
        // Both a positive value and a serial are required. An item that has a value but no serial
        // is therefore rejected here, even though /coin value would still price it.
        if (each.compareTo(BigDecimal.ZERO) <= 0 || serial == null) {
            ChatUi.error(player, "You are not holding valid CivEconomy currency.");
            return true;
        }
        BigDecimal stack = each.multiply(BigDecimal.valueOf(held.getAmount()));
        ChatUi.header(player, "Currency Inspection");
        ChatUi.row(player, "Denomination", plugin.currencyItems().denomination(held));
        ChatUi.row(player, "Each", plugin.formatMoney(each));
        ChatUi.row(player, "Stack", ChatColor.GOLD + plugin.formatMoney(stack));
        ChatUi.row(player, "Serial", serial);
        ChatUi.footer(player);
        return true;
    }

    private boolean debug(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can debug held currency visuals.");
            return true;
        }
        // Uses the give permission rather than civeconomy.coin, so holding only the basic coin
        // permission is not enough.
        if (!player.hasPermission("civeconomy.coin.give")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to debug currency visuals.");
            return true;
        }
        ChatUi.header(player, "Coin Visual Debug");
        ChatUi.muted(player, plugin.currencyItems().visualDebug(player.getInventory().getItemInMainHand()));
        ChatUi.muted(player, "Coin type should be PAPER, CMD 1001-1004, and itemModel civeconomy:<coin>_coin.");
        ChatUi.footer(player);
        return true;
    }

    private boolean refreshInventory(CommandSender sender, String[] args) {
        if (!sender.hasPermission("civeconomy.coin.give")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to refresh currency visuals.");
            return true;
        }
        Player target;
        // A named target must be online and match the name exactly. Without a name, only a player
        // sender can target themselves.
        if (args.length >= 2) {
            target = plugin.getServer().getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "That player must be online.");
                return true;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(ChatColor.RED + "Console usage: /coin refreshinventory <player>");
            return true;
        }
        // Both the main inventory and the ender chest are rewritten. Each call returns the number
        // of coins it changed, and both counts are reported to the sender.
        int changed = plugin.currencyItems().refreshInventoryCoins(target.getInventory());
        int enderChanged = plugin.currencyItems().refreshInventoryCoins(target.getEnderChest());
        // Resends the inventory to the client so the rewritten items show without the player
        // reopening anything.
        target.updateInventory();
        ChatUi.header(sender, "Coin Visual Refresh");
        ChatUi.row(sender, "Player", target.getName());
        ChatUi.row(sender, "Inventory", changed + " coins");
        ChatUi.row(sender, "Ender chest", enderChanged + " coins");
        ChatUi.footer(sender);
        // This is a reference comparison. The target is notified only when someone else, including
        // the console, ran the refresh.
        if (sender != target) {
            ChatUi.success(target, "Coin Visual Refresh", "Your CivEconomy coin visuals were refreshed by staff.");
        }
        return true;
    }

    private boolean pack(CommandSender sender) {
        if (!sender.hasPermission("civeconomy.coin.give")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to view resource-pack setup details.");
            return true;
        }
        File packFile = new File(plugin.getDataFolder(), "resourcepack/CivEconomy-Coins-ResourcePack-1.21.11.zip");
        File shaFile = new File(plugin.getDataFolder(), "resourcepack/CivEconomy-Coins-ResourcePack-1.21.11.sha1");
        // Only the ZIP must exist. A missing .sha1 file just skips the comparison below.
        if (!packFile.exists()) {
            sender.sendMessage(ChatColor.RED + "Coin resource pack was not found. Restart the server or reinstall the plugin jar.");
            return true;
        }
        // The hash is recomputed from the ZIP on every call, so it reflects the file currently on
        // disk rather than the saved value.
        String sha1 = calculateSha1(packFile);
        String savedSha1 = readSavedSha1(shaFile);
        ChatUi.header(sender, "Coin Resource Pack");
        sendPackLine(
            sender,
            ChatColor.DARK_GRAY + "║ " + ChatColor.YELLOW + "File" + ChatColor.GRAY + " » " + ChatColor.WHITE + packFile.getPath(),
            "File: " + packFile.getPath()
        );
        sendPackLine(
            sender,
            ChatColor.DARK_GRAY + "║ " + ChatColor.YELLOW + "Server property" + ChatColor.GRAY + " » " + ChatColor.WHITE + "resource-pack=<direct zip URL>",
            "Server property: resource-pack=<direct zip URL>"
        );
        sendPackLine(
            sender,
            ChatColor.DARK_GRAY + "║ " + ChatColor.YELLOW + "Require pack" + ChatColor.GRAY + " » " + ChatColor.WHITE + "true",
            "Server property: require-resource-pack=true"
        );
        sendPackLine(
            sender,
            ChatColor.DARK_GRAY + "║ " + ChatColor.YELLOW + "SHA1" + ChatColor.GRAY + " » " + ChatColor.WHITE + sha1,
            "SHA1 calculated from exported ZIP: " + sha1
        );
        // The comparison ignores case, so an uppercase saved hash still matches. A missing,
        // unreadable or blank .sha1 gives null and shows no warning.
        if (savedSha1 != null && !savedSha1.equalsIgnoreCase(sha1)) {
            sendPackLine(
                sender,
                ChatColor.DARK_GRAY + "║ " + ChatColor.RED + "Warning" + ChatColor.GRAY + " » saved .sha1 differs: " + savedSha1,
                "Warning: saved .sha1 file is different: " + savedSha1
            );
            sendPackLine(
                sender,
                ChatColor.DARK_GRAY + "║ " + ChatColor.RED + "Use calculated ZIP SHA1 above, not the stale saved value.",
                "Use the calculated ZIP SHA1 above, not the stale saved value."
            );
        }
        sendPackLine(
            sender,
            ChatColor.DARK_GRAY + "║ " + ChatColor.GRAY + "Upload the ZIP to a direct host, then set the URL/SHA1 in the panel.",
            "Upload the ZIP somewhere with a direct download link, then paste that URL into server.properties."
        );
        sendPackLine(
            sender,
            ChatColor.DARK_GRAY + "║ " + ChatColor.GRAY + "After an updated jar, use /coin pack refresh before uploading.",
            "After installing an updated jar, use /coin pack refresh to overwrite the exported pack."
        );
        ChatUi.footer(sender);
        return true;
    }

    private boolean refreshPack(CommandSender sender) {
        if (!sender.hasPermission("civeconomy.coin.give")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to refresh the resource pack.");
            return true;
        }
        try {
            // Passing true overwrites files that were already exported. Bukkit throws
            // IllegalArgumentException when the resource is not in the jar, and the catch below
            // reports it.
            plugin.saveResource("resourcepack/CivEconomy-Coins-ResourcePack-1.21.11.zip", true);
            plugin.saveResource("resourcepack/CivEconomy-Coins-ResourcePack-1.21.11.sha1", true);
            ChatUi.success(sender, "Coin Resource Pack", "Exported resource pack refreshed. Now run /coin pack for the SHA1.");
            plugin.getLogger().info("Refreshed the exported CivEconomy coin resource pack.");
            plugin.getLogger().info("Now run /coin pack and update your hosted ZIP/SHA1 if needed.");
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(ChatColor.RED + "Could not refresh resource pack: " + exception.getMessage());
        }
        return true;
    }

    /**
     * Each pack line goes to the sender with colours and to the server log as plain text, so the
     * setup details stay in the log after chat scrolls away.
     */
    private void sendPackLine(CommandSender sender, String chatLine, String consoleLine) {
        sender.sendMessage(chatLine);
        plugin.getLogger().info(consoleLine);
    }

    /**
     * Returns null for a missing, unreadable or blank file. Surrounding whitespace and trailing
     * newlines are trimmed so they do not spoil the comparison.
     */
    private String readSavedSha1(File shaFile) {
        if (!shaFile.exists()) {
            return null;
        }
        try {
            String value = Files.readString(shaFile.toPath()).trim();
            return value.isBlank() ? null : value;
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Reads the file in 8192-byte chunks, so the whole ZIP is never held in memory. It then writes
     * the 20-byte digest as 40 lowercase hex characters, two per byte; a byte of -1 becomes "ff".
     * On failure it returns a readable message instead, and that text appears in the SHA1 line.
     */
    private String calculateSha1(File packFile) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            try (FileInputStream input = new FileInputStream(packFile)) {
                int read;
                while ((read = input.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            StringBuilder builder = new StringBuilder();
            for (byte value : digest.digest()) {
                builder.append(String.format("%02x", value));
            }
            return builder.toString();
        } catch (IOException | NoSuchAlgorithmException exception) {
            return "Could not calculate SHA1: " + exception.getMessage();
        }
    }

    private boolean give(CommandSender sender, String[] args) {
        if (!sender.hasPermission("civeconomy.coin.give")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to give physical currency.");
            return true;
        }
        Player target = plugin.getServer().getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "That player must be online.");
            return true;
        }
        // The name is lowercased before lookup, so "/coin give <player> GOLD" matches gold. The
        // confirmation also shows the lowercase name.
        String denomination = args[2].toLowerCase();
        if (!plugin.currencyItems().hasDenomination(denomination)) {
            sender.sendMessage(ChatColor.RED + "Unknown denomination. Use copper, silver, gold, or platinum.");
            return true;
        }
        int amount = 1;
        if (args.length >= 4) {
            try {
                // Zero and negative amounts are raised to 1. Non-numeric text and numbers outside
                // the int range both throw NumberFormatException.
                amount = Math.max(1, Integer.parseInt(args[3]));
            } catch (NumberFormatException exception) {
                sender.sendMessage(ChatColor.RED + "Amount must be a whole number.");
                return true;
            }
        }
        ItemStack coin = plugin.currencyItems().createDenomination(denomination, amount);
        // addItem returns the parts that did not fit, keyed by argument index. These are dropped
        // at the target's location so nothing is lost when the inventory is full.
        HashMap<Integer, ItemStack> leftover = target.getInventory().addItem(coin);
        for (ItemStack item : leftover.values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), item);
        }
        // Reports the requested amount, including any part that was dropped on the ground.
        ChatUi.success(sender, "Coins Given", "Gave " + amount + " " + denomination + " pieces to " + target.getName() + ".");
        return true;
    }

    private boolean audit(CommandSender sender) {
        if (!sender.hasPermission("civeconomy.coin.audit")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to audit physical currency.");
            return true;
        }
        // add returns false for a serial already seen, so only later occurrences are listed and
        // the first holder is not. A single stack is one ItemStack and counts once, however many
        // coins it holds.
        Set<String> seenSerials = new HashSet<>();
        List<String> suspicious = new ArrayList<>();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // getContents covers the player inventory only. Ender chests and offline players are
            // not scanned by this audit.
            for (ItemStack item : player.getInventory().getContents()) {
                String serial = plugin.currencyItems().serial(item);
                if (serial == null) {
                    continue;
                }
                if (!seenSerials.add(serial)) {
                    suspicious.add(player.getName() + " has a repeated currency serial: " + serial);
                }
            }
        }
        if (suspicious.isEmpty()) {
            ChatUi.success(sender, "Coin Audit", "No repeated online currency serials found.");
            return true;
        }
        ChatUi.header(sender, "Coin Audit » Suspicious Serials");
        // At most ten findings are printed. For 13 findings, the extra line reads "And 3 more."
        for (int i = 0; i < Math.min(10, suspicious.size()); i++) {
            ChatUi.muted(sender, suspicious.get(i));
        }
        if (suspicious.size() > 10) {
            ChatUi.muted(sender, "And " + (suspicious.size() - 10) + " more.");
        }
        ChatUi.footer(sender);
        return true;
    }
}
