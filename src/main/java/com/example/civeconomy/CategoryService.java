/*
 * Maps items to lowercase category names using rules stored in categories.yml, lists the
 * categories that exist, and appends materials or named item ids to a category. The YAML is loaded
 * at construction and again on reload, and lookups read only that in-memory copy. Each assign call
 * changes the copy and then saves the whole file. Besides the configured sections, "currency",
 * "gear" and the fallback label always count as categories.
 */
package com.example.civeconomy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public final class CategoryService {
    private final CivEconomyPlugin plugin;
    private final ItemValueService itemValueService;

    private File file;
    private FileConfiguration config;

    public CategoryService(CivEconomyPlugin plugin, ItemValueService itemValueService) {
        this.plugin = plugin;
        this.itemValueService = itemValueService;
        reload();
    }

    /**
     * A missing file yields an empty configuration, after which every item falls back to the
     * uncategorized label.
     */
    public void reload() {
        file = new File(plugin.getDataFolder(), "categories.yml");
        config = YamlConfiguration.loadConfiguration(file);
    }

    public String category(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return fallbackCategory();
        }

        // Items that support quality are always "gear", ahead of any configured rule.
        if (itemValueService.supportsQuality(item)) {
            return "gear";
        }

        String customItemId = itemValueService.customItemId(item);
        String namedItemId = itemValueService.namedItemId(item);

        ConfigurationSection categories = config.getConfigurationSection("categories");

        if (categories == null) {
            return fallbackCategory();
        }

        // The first section with any match wins, so an item listed under two categories takes the
        // earlier one. Within a section the custom id is tried first, then the named id, then the
        // material name, each as an exact string match.
        for (String category : categories.getKeys(false)) {
            // This key holds the fallback label string rather than a category section, so it is
            // skipped.
            if (category.equalsIgnoreCase("uncategorized-label")) {
                continue;
            }

            String path = "categories." + category;

            if (customItemId != null
                    && config.getStringList(path + ".custom-items").contains(customItemId)) {
                return normalize(category);
            }

            if (namedItemId != null
                    && config.getStringList(path + ".named-items").contains(namedItemId)) {
                return normalize(category);
            }

            if (config.getStringList(path + ".materials").contains(item.getType().name())) {
                return normalize(category);
            }
        }

        return fallbackCategory();
    }

    public boolean isKnownCategory(String category) {
        String normalized = normalize(category);

        // Comparison uses the lowercased name, so "GEAR" and "Gear" are both known.
        return normalized.equals("currency")
                || normalized.equals("gear")
                || availableCategories().contains(normalized);
    }

    public Set<String> availableCategories() {
        Set<String> categories = new HashSet<>();

        categories.add("currency");
        categories.add("gear");

        ConfigurationSection section = config.getConfigurationSection("categories");

        if (section != null) {
            for (String key : section.getKeys(false)) {
                if (!key.equalsIgnoreCase("uncategorized-label")) {
                    categories.add(normalize(key));
                }
            }
        }

        // Added last to a set, so a label equal to a configured section or a built-in name appears
        // only once.
        categories.add(fallbackCategory());

        return categories;
    }

    public List<String> sortedCategories() {
        List<String> categories = new ArrayList<>(availableCategories());
        Collections.sort(categories);
        return categories;
    }

    /**
     * Section paths use the lowercased name and YAML keys are case-sensitive, so a hand-written
     * "Food" section is not reused when assigning to "food".
     */
    public void assignNamedItem(String category, String namedItemId) {
        String normalized = normalize(category);
        String path = "categories." + normalized + ".named-items";
    
        List<String> namedItems = new ArrayList<>(config.getStringList(path));
    
        // A repeat assignment leaves the list unchanged but still rewrites the file.
        if (!namedItems.contains(namedItemId)) {
            namedItems.add(namedItemId);
        }
    
        config.set(path, namedItems);
    
        // Creates empty sibling lists so a new section carries all three keys that category()
        // reads.
        if (!config.contains("categories." + normalized + ".custom-items")) {
            config.set("categories." + normalized + ".custom-items", new ArrayList<>());
        }
    
        if (!config.contains("categories." + normalized + ".materials")) {
            config.set("categories." + normalized + ".materials", new ArrayList<>());
        }
    
        save();
    }

    public void assignMaterial(String category, Material material) {
        String normalized = normalize(category);
        String path = "categories." + normalized + ".materials";

        List<String> materials = new ArrayList<>(config.getStringList(path));

        if (!materials.contains(material.name())) {
            materials.add(material.name());
        }

        config.set(path, materials);

        if (!config.contains("categories." + normalized + ".custom-items")) {
            config.set("categories." + normalized + ".custom-items", new ArrayList<>());
        }

        if (!config.contains("categories." + normalized + ".named-items")) {
            config.set("categories." + normalized + ".named-items", new ArrayList<>());
        }

        save();
    }

    private void save() {
        try {
            config.save(file);
        } catch (IOException exception) {
            // A failed write is only logged; the change stays in memory until the next reload
            // rereads the file.
            plugin.getLogger().log(Level.SEVERE, "Could not save categories.yml", exception);
        }
    }

    private String fallbackCategory() {
        // Defaults to "goods" when the label is absent; either way the result is lowercased.
        return normalize(config.getString("categories.uncategorized-label", "goods"));
    }

    private String normalize(String category) {
        return category.toLowerCase(Locale.ROOT);
    }
}
