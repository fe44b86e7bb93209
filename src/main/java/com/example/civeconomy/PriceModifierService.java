/*
 * Keeps manual price multipliers in price-modifiers.yml and combines them for an item. The
 * combination is a global factor, a category factor, and one item-level factor chosen by custom
 * id, then named id, then material. Setters write four-decimal strings and save the file at once.
 * multiplier reads the same in-memory copy, so changes apply without a reload.
 */
package com.example.civeconomy;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public final class PriceModifierService {
    private final CivEconomyPlugin plugin;
    private File file;
    private FileConfiguration config;

    public PriceModifierService(CivEconomyPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * The constructor calls this, so file and config are set before any other method runs.
     */
    public void reload() {
        file = new File(plugin.getDataFolder(), "price-modifiers.yml");
        config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Example: global 1.10, category 0.90 and a material entry of 1.20 give 1.188, returned as
     * 1.1880. Absent keys count as 1.00, and disabled pricing or a null or air item returns
     * exactly 1.
     */
    public BigDecimal multiplier(ItemStack itemStack) {
        if (!plugin.getConfig().getBoolean("dynamic-pricing.enabled", true)) {
            return BigDecimal.ONE;
        }
        if (itemStack == null || itemStack.getType() == Material.AIR) {
            return BigDecimal.ONE;
        }

        BigDecimal result = read("global-multiplier", "1.00");
        result = result.multiply(read("categories." + plugin.categories().category(itemStack), "1.00"));

        String custom = plugin.itemValues().customItemId(itemStack);
        String namedItem = plugin.itemValues().namedItemId(itemStack);
        // Only the first matching item level applies, so a custom item ignores any named-item or
        // material entry for its base type.
        if (custom != null) {
            result = result.multiply(read("custom-items." + custom, "1.00"));
        } else if (namedItem != null) {
            result = result.multiply(read("named-items." + namedItem, "1.00"));
        } else {
            result = result.multiply(read("materials." + itemStack.getType().name(), "1.00"));
        }

        return result.setScale(4, RoundingMode.HALF_UP);
    }

    public void setGlobal(BigDecimal multiplier) {
        config.set("global-multiplier", normalize(multiplier).toPlainString());
        save();
    }

    public void setCategory(String category, BigDecimal multiplier) {
        config.set("categories." + category.toLowerCase(), normalize(multiplier).toPlainString());
        save();
    }

    /**
     * Uses the same custom, named, material priority as multiplier, so the written key is the one
     * read back for this item.
     */
    public void setItem(ItemStack itemStack, BigDecimal multiplier) {
        String custom = plugin.itemValues().customItemId(itemStack);
        String namedItem = plugin.itemValues().namedItemId(itemStack);
        if (custom != null) {
            config.set("custom-items." + custom, normalize(multiplier).toPlainString());
        } else if (namedItem != null) {
            config.set("named-items." + namedItem, normalize(multiplier).toPlainString());
        } else {
            config.set("materials." + itemStack.getType().name(), normalize(multiplier).toPlainString());
        }
        save();
    }

    public void reset() {
        config.set("global-multiplier", "1.00");
        // Setting a section to null removes it entirely, so every category and item entry falls
        // back to 1.00.
        config.set("categories", null);
        config.set("materials", null);
        config.set("custom-items", null);
        config.set("named-items", null);
        save();
    }

    public String status() {
        return "Global price multiplier: " + read("global-multiplier", "1.00").toPlainString();
    }

    /**
     * A stored value that does not parse counts as 1 rather than failing the price lookup.
     */
    private BigDecimal read(String path, String fallback) {
        try {
            return new BigDecimal(config.getString(path, fallback));
        } catch (NumberFormatException exception) {
            return BigDecimal.ONE;
        }
    }

    private BigDecimal normalize(BigDecimal multiplier) {
        return multiplier.setScale(4, RoundingMode.HALF_UP);
    }

    /**
     * A failed write is only logged; the in-memory change stays in effect until the next reload.
     */
    private void save() {
        try {
            config.save(file);
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save price-modifiers.yml", exception);
        }
    }
}
