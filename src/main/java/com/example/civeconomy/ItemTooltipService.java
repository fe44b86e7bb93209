/*
 * Keeps one "worth" line at the end of each item's lore. Each update first removes every existing
 * line that starts with the configured prefix, compared with colours removed. It then appends a
 * fresh line with plugin.worth().heldWorth, unless show-worth is off or the item is a coin that is
 * skipped. Because old lines are always removed first, repeated updates never stack duplicates,
 * and turning show-worth off clears the lines on the next update.
 */
package com.example.civeconomy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemTooltipService {
    private final CivEconomyPlugin plugin;

    public ItemTooltipService(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    public void updateInventory(Inventory inventory) {
        // Empty slots come through as null or AIR, and updateItem ignores them.
        for (ItemStack item : inventory.getContents()) {
            updateItem(item);
        }
    }

    public void updateItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }

        String prefix = color(plugin.getConfig().getString("item-tooltips.worth-line-prefix", "&6Worth:"));
        String plainPrefix = plain(prefix);
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        // Comparing plain text means a recoloured prefix still matches old lines. Any other lore
        // line that begins with the same text is removed too.
        lore.removeIf(line -> plain(line).startsWith(plainPrefix));

        // The stripped lore is still written back, so disabling the feature removes lines added
        // earlier.
        if (!plugin.getConfig().getBoolean("item-tooltips.show-worth", false)) {
            meta.setLore(lore);
            item.setItemMeta(meta);
            return;
        }

        // skip-currency defaults to true, so coins show no worth line unless the config turns this
        // off.
        if (plugin.getConfig().getBoolean("item-tooltips.skip-currency", true) && plugin.currencyItems().isCoin(item)) {
            meta.setLore(lore);
            item.setItemMeta(meta);
            return;
        }

        BigDecimal worth = plugin.worth().heldWorth(item);
        String worthLine = prefix + " " + ChatColor.GRAY + plugin.formatMoney(worth);
        lore.add(worthLine);

        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Null becomes an empty string. & codes are translated before stripping, so both & and § forms
     * are removed.
     */
    private String plain(String text) {
        String colored = color(text == null ? "" : text);
        String plain = ChatColor.stripColor(colored);
        return plain == null ? "" : plain.trim();
    }
}
