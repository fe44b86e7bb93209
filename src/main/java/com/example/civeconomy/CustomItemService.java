package com.example.civeconomy;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds the custom items defined in item-values.yml under custom-items.<id>. Each has a material,
 * a name and lore beside the worth and quality keys that ItemValueService reads. The id is stored
 * on the item, so worth, weight, category and price follow it.
 */
public final class CustomItemService {
    private final CivEconomyPlugin plugin;
    private final ItemValueService itemValueService;

    public CustomItemService(CivEconomyPlugin plugin, ItemValueService itemValueService) {
        this.plugin = plugin;
        this.itemValueService = itemValueService;
    }

    /**
     * The defined ids, in file order. They are read on every call, so a reload of item-values.yml
     * takes effect at once.
     */
    public List<String> ids() {
        ConfigurationSection section = itemValueService.config().getConfigurationSection("custom-items");
        return section == null ? List.of() : new ArrayList<>(section.getKeys(false));
    }

    /**
     * Returns null for an undefined id, or one whose material is unknown. The quality line is
     * written only when a quality is given and the item supports quality.
     */
    public ItemStack create(String id, int amount, ItemQuality quality) {
        FileConfiguration config = itemValueService.config();
        String path = "custom-items." + id;
        if (!ids().contains(id)) {
            return null;
        }
        Material material = Material.matchMaterial(config.getString(path + ".material", ""));
        if (material == null || material == Material.AIR) {
            plugin.getLogger().warning("Custom item " + id + " has no valid material in item-values.yml.");
            return null;
        }

        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (config.contains(path + ".name")) {
            meta.setDisplayName(color(config.getString(path + ".name")));
        }
        List<String> lore = new ArrayList<>();
        for (String line : config.getStringList(path + ".lore")) {
            lore.add(color(line));
        }
        meta.getPersistentDataContainer().set(itemValueService.customItemKey(), PersistentDataType.STRING, id);
        meta.setLore(lore);
        item.setItemMeta(meta);

        // Whether the item supports quality depends on its id, so this is asked once the id is on
        // the item. The line is written first in gray, as /quality set writes it.
        if (quality != null && itemValueService.supportsQuality(item)) {
            String prefix = config.getString("quality.lore-prefix", "Quality:");
            lore.add(0, ChatColor.GRAY + prefix + " " + QualityCommand.prettyQuality(quality));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
