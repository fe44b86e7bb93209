/*
 * Works out the carried weight of an item stack from weights.yml. A per-unit base weight is looked
 * up under items.<MATERIAL> for plain items or custom-items.<id> for custom ones. It is scaled by
 * a quality multiplier only for items that support quality, then by the stack amount. The
 * constructor reads the YAML once and each reload call reads it again, and every lookup uses the
 * most recently loaded copy.
 */
package com.example.civeconomy;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public final class WeightService {
    private final CivEconomyPlugin plugin;
    private final ItemValueService itemValueService;
    private FileConfiguration config;

    public WeightService(CivEconomyPlugin plugin, ItemValueService itemValueService) {
        this.plugin = plugin;
        this.itemValueService = itemValueService;
        reload();
    }

    public void reload() {
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "weights.yml"));
    }

    /**
     * Each factor is rounded to two places before multiplying, and the product is rounded again:
     * base 1.50, multiplier 1.25 and 3 items give 5.625, returned as 5.63. Missing keys fall back
     * to a 0.00 base and a 1.00 multiplier.
     */
    public BigDecimal weight(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
        String customId = itemValueService.customItemId(item);
        BigDecimal baseWeight = customId == null
                ? decimal(config.getString("items." + item.getType().name(), "0.00"))
                : decimal(config.getString("custom-items." + customId, "0.00"));
        ItemQuality quality = itemValueService.quality(item);
        BigDecimal qualityMultiplier = itemValueService.supportsQuality(item)
                ? decimal(config.getString("quality-weight-multipliers." + quality.configName(), "1.00"))
                : BigDecimal.ONE;
        return baseWeight.multiply(qualityMultiplier)
                .multiply(BigDecimal.valueOf(item.getAmount()))
                .setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Text that is not a valid number yields 0.00 instead of throwing, so a bad base entry weighs
     * nothing and a bad multiplier zeroes the whole weight.
     */
    private BigDecimal decimal(String raw) {
        try {
            return new BigDecimal(raw).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException exception) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
    }
}
