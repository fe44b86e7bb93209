/*
 * Admin command for inspecting and steering supply-based pricing. onCommand checks the
 * civeconomy.supply permission once, then dispatches on the first argument and the argument count
 * to helpers that read or change state held by plugin.supplyPricing(), and for worth figures
 * plugin.itemValues(). Material arguments pass through supplyPricing().materialName before
 * Material.matchMaterial, so its name handling applies to every subcommand. Each path returns true
 * and reports through ChatUi, so unmatched input prints the combined usage line below rather than
 * the registered usage.
 */
package com.example.civeconomy;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public final class SupplyCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;

    public SupplyCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Unlike the trade and quality commands there is no player check, so any sender holding
        // the permission, console included, can run every subcommand.
        if (!sender.hasPermission("civeconomy.supply")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to inspect supply pricing.");
            return true;
        }

        // Branches are tried in order and each needs an exact argument count, so "status" without
        // a material or "top extra" falls through to the usage line.
        if (args.length == 2 && args[0].equalsIgnoreCase("status")) {
            return status(sender, args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("debug")) {
            return debug(sender, args[1]);
        }
        if (args.length == 1 && (args[0].equalsIgnoreCase("recalc") || args[0].equalsIgnoreCase("refresh"))) {
            // "recalc" and "refresh" are aliases for the same call; the touched-container rescan
            // below passes the two flags the other way round.
            plugin.supplyPricing().recalculate(true, false);
            ChatUi.header(sender, "Supply Refresh");
            ChatUi.row(sender, "Result", ChatColor.GREEN + "Supply totals recalculated");
            ChatUi.muted(sender, "Included online players, cached offline players, and cached containers.");
            ChatUi.muted(sender, "Use /supply status <material> to check the new multiplier.");
            ChatUi.footer(sender);
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("pricing")) {
            return pricing(sender, args[1]);
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("top")) {
            return top(sender);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("rescan") && args[1].equalsIgnoreCase("players")) {
            // The returned count of scanned online inventories is echoed back to the sender.
            int players = plugin.supplyPricing().rescanPlayersOnly();
            ChatUi.success(sender, "Supply Refresh", "Rescanned " + players + " online player inventories.");
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("rescan") && args[1].equalsIgnoreCase("touched")) {
            plugin.supplyPricing().recalculate(false, true);
            // The count is read after the rescan, so the message shows the total that rescan left
            // behind.
            ChatUi.success(sender, "Supply Refresh", "Rescanned loaded touched containers. Known: " + plugin.supplyPricing().touchedContainerCount() + ".");
            return true;
        }
        // Any length from one up is let through here; fullScan sorts out the sub-action and prints
        // its own usage for shapes it does not know.
        if (args.length >= 1 && args[0].equalsIgnoreCase("fullscan")) {
            return fullScan(sender, args);
        }
        // Needs exactly material, threshold kind and amount after "set"; their values are checked
        // inside set.
        if (args.length == 4 && args[0].equalsIgnoreCase("set")) {
            return set(sender, args);
        }

        ChatUi.usage(sender, "/supply <status|debug> <material>, /supply top, /supply recalc, /supply pricing <on|off>, /supply rescan players, /supply rescan touched, /supply fullscan <start|status|cancel> [world|all], /supply set <material> <scarce-under|surplus-over> <amount>");
        return true;
    }

    /**
     * Accepts on/true/enable/enabled or off/false/disable/disabled, ignoring case. The flag is
     * written to supply-pricing.enabled and saved, so it persists. Enabling also recalculates
     * totals so multipliers match current stock straight away. Disabling only writes the flag.
     */
    private boolean pricing(CommandSender sender, String state) {
        if (state.equalsIgnoreCase("on") || state.equalsIgnoreCase("true") || state.equalsIgnoreCase("enable") || state.equalsIgnoreCase("enabled")) {
            plugin.getConfig().set("supply-pricing.enabled", true);
            plugin.saveConfig();
            plugin.supplyPricing().recalculate(true, false);
            ChatUi.success(sender, "Supply Pricing", "Enabled and totals were recalculated.");
            return true;
        }
        if (state.equalsIgnoreCase("off") || state.equalsIgnoreCase("false") || state.equalsIgnoreCase("disable") || state.equalsIgnoreCase("disabled")) {
            plugin.getConfig().set("supply-pricing.enabled", false);
            plugin.saveConfig();
            ChatUi.warn(sender, "Supply Pricing", "Disabled. Item values will use their base values.");
            return true;
        }
        ChatUi.error(sender, "Use /supply pricing on or /supply pricing off.");
        return true;
    }

    /**
     * Shows the tracked total, both thresholds, the enabled flag and the multiplier, then how many
     * containers and offline snapshots are known. multiplier takes a stack, so a plain one-item
     * stack of the material is built to ask for it.
     */
    private boolean status(CommandSender sender, String rawMaterial) {
        Material material = material(sender, rawMaterial);
        if (material == null) {
            return true;
        }
        int total = plugin.supplyPricing().total(material);
        BigDecimal multiplier = plugin.supplyPricing().multiplier(new ItemStack(material));
        ChatUi.header(sender, "Supply Status » " + ChatUi.prettyMaterial(material.name()));
        ChatUi.row(sender, "Tracked", String.valueOf(total));
        ChatUi.row(sender, "Scarce under", String.valueOf(plugin.supplyPricing().scarceUnder(material)));
        ChatUi.row(sender, "Surplus over", String.valueOf(plugin.supplyPricing().surplusOver(material)));
        ChatUi.row(sender, "Pricing enabled", ChatUi.yesNo(plugin.supplyPricing().enabled()));
        ChatUi.row(sender, "Multiplier", multiplier.toPlainString() + "x");
        ChatUi.divider(sender);
        ChatUi.row(sender, "Known containers", String.valueOf(plugin.supplyPricing().touchedContainerCount()));
        ChatUi.row(sender, "Offline snapshots", String.valueOf(plugin.supplyPricing().offlinePlayerSnapshotCount()));
        ChatUi.muted(sender, "Uses online inventories, cached offline players, and known containers.");
        ChatUi.footer(sender);
        return true;
    }

    /**
     * Like status, but also prices the material through itemValues().worth for 1 item and for 64,
     * so an admin can compare both worths with the multiplier. When pricing is off, a hint tells
     * how to turn it on.
     */
    private boolean debug(CommandSender sender, String rawMaterial) {
        Material material = material(sender, rawMaterial);
        if (material == null) {
            return true;
        }
        // Reused for the multiplier so both the worth and the multiplier refer to the same
        // one-item stack.
        ItemStack one = new ItemStack(material, 1);
        BigDecimal oneWorth = plugin.itemValues().worth(one);
        BigDecimal stackWorth = plugin.itemValues().worth(new ItemStack(material, 64));
        BigDecimal multiplier = plugin.supplyPricing().multiplier(one);

        ChatUi.header(sender, "Supply Debug » " + ChatUi.prettyMaterial(material.name()));
        ChatUi.row(sender, "Enabled", ChatUi.yesNo(plugin.supplyPricing().enabled()));
        ChatUi.row(sender, "Tracked", String.valueOf(plugin.supplyPricing().total(material)));
        ChatUi.row(sender, "Scarce under", String.valueOf(plugin.supplyPricing().scarceUnder(material)));
        ChatUi.row(sender, "Surplus over", String.valueOf(plugin.supplyPricing().surplusOver(material)));
        ChatUi.row(sender, "Multiplier", multiplier.toPlainString() + "x");
        ChatUi.divider(sender);
        ChatUi.row(sender, "Worth of 1", plugin.formatMoney(oneWorth));
        ChatUi.row(sender, "Worth of 64", plugin.formatMoney(stackWorth));
        if (!plugin.supplyPricing().enabled()) {
            ChatUi.muted(sender, "Supply pricing is OFF. Run /supply pricing on to enable scarcity values.");
        }
        ChatUi.footer(sender);
        return true;
    }

    private boolean top(CommandSender sender) {
        // At most ten entries, ranked from 1 in the order top returns them.
        List<Map.Entry<Material, Integer>> entries = plugin.supplyPricing().top(10);
        ChatUi.header(sender, "Top Tracked Supplies");
        if (entries.isEmpty()) {
            ChatUi.muted(sender, "No tracked items yet. Use /supply rescan players or touch a container.");
            ChatUi.footer(sender);
            return true;
        }
        int rank = 1;
        for (Map.Entry<Material, Integer> entry : entries) {
            ChatUi.row(sender, "#" + rank + " " + ChatUi.prettyMaterial(entry.getKey().name()), String.valueOf(entry.getValue()));
            rank++;
        }
        ChatUi.footer(sender);
        return true;
    }

    /**
     * "/supply fullscan" alone or with "status" shows progress. "start" takes an optional world
     * argument. "cancel" must be the only argument after fullscan.
     */
    private boolean fullScan(CommandSender sender, String[] args) {
        if (args.length == 1 || (args.length == 2 && args[1].equalsIgnoreCase("status"))) {
            ChatUi.header(sender, "Full Supply Scan");
            ChatUi.muted(sender, plugin.supplyPricing().fullScanStatus());
            ChatUi.footer(sender);
            return true;
        }
        if (args.length >= 2 && args[1].equalsIgnoreCase("start")) {
            // Without a world argument "all" is passed on; how the name is read is up to
            // startFullScan.
            String worldArg = args.length >= 3 ? args[2] : "all";
            boolean started = plugin.supplyPricing().startFullScan(worldArg);
            // When the scan is refused, the current status text is shown as the reason.
            if (!started) {
                sender.sendMessage(ChatColor.RED + "Full scan did not start. " + plugin.supplyPricing().fullScanStatus());
                return true;
            }
            ChatUi.header(sender, "Full Supply Scan");
            ChatUi.row(sender, "World", worldArg);
            ChatUi.row(sender, "Status", ChatColor.GREEN + "Started async scan");
            ChatUi.muted(sender, "Only scans region chunks inside each worldborder.");
            ChatUi.muted(sender, "Check /supply fullscan status. Cancel with /supply fullscan cancel.");
            ChatUi.footer(sender);
            return true;
        }
        // The reply only confirms that cancellation was requested; /supply fullscan status shows
        // what the scan actually did.
        if (args.length == 2 && args[1].equalsIgnoreCase("cancel")) {
            plugin.supplyPricing().cancelFullScan();
            ChatUi.warn(sender, "Full Supply Scan", "Requested scan cancellation.");
            return true;
        }
        ChatUi.usage(sender, "/supply fullscan <start|status|cancel> [world|all]");
        return true;
    }

    /**
     * Arguments are set, material, kind, amount, and they are checked in that order. For example,
     * "/supply set COPPER_INGOT scarce-under 32" sets the threshold to 32, while "-5" is rejected.
     * A non-number such as "abc" fails before the kind is looked at, so a bad kind with a bad
     * amount reports the amount error.
     */
    private boolean set(CommandSender sender, String[] args) {
        Material material = material(sender, args[1]);
        if (material == null) {
            return true;
        }
        int amount;
        try {
            amount = Integer.parseInt(args[3]);
        } catch (NumberFormatException exception) {
            ChatUi.error(sender, "Amount must be a whole number.");
            return true;
        }
        if (amount < 0) {
            ChatUi.error(sender, "Amount cannot be negative.");
            return true;
        }
        if (args[2].equalsIgnoreCase("scarce-under")) {
            plugin.supplyPricing().setScarceUnder(material, amount);
            ChatUi.success(sender, "Supply Threshold", ChatUi.prettyMaterial(material.name()) + " is now scarce under " + amount + ".");
            return true;
        }
        if (args[2].equalsIgnoreCase("surplus-over")) {
            plugin.supplyPricing().setSurplusOver(material, amount);
            ChatUi.success(sender, "Supply Threshold", ChatUi.prettyMaterial(material.name()) + " is now surplus over " + amount + ".");
            return true;
        }
        ChatUi.error(sender, "Use scarce-under or surplus-over.");
        return true;
    }

    /**
     * Returns null only after telling the sender, so callers just return. AIR is refused along
     * with names matchMaterial cannot resolve.
     */
    private Material material(CommandSender sender, String rawMaterial) {
        Material material = Material.matchMaterial(plugin.supplyPricing().materialName(rawMaterial));
        if (material == null || material == Material.AIR) {
            ChatUi.error(sender, "Unknown material: " + rawMaterial + ". Example: COPPER_INGOT");
            return null;
        }
        return material;
    }
}
