/*
 * Creates and reads physical currency items whose money value is stored in the item's persistent
 * data as a whole number of cents, next to a random serial string. The item's material, name,
 * lore, custom model data and item model all come from the config section
 * physical-currency.denominations.<name>. A coin's denomination is found later by comparing its
 * stored value against each configured value. refreshedCoinStack and refreshInventoryCoins reapply
 * the current config visuals to existing coins and keep their value and serial, so config edits
 * reach coins already held. Money is handled as BigDecimal at scale 2 throughout.
 */
package com.example.civeconomy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class CurrencyItemService {
    private final CivEconomyPlugin plugin;
    /**
     * Key for the coin's value in cents, stored as a LONG; a positive value under this key is the
     * only thing isCoin checks.
     */
    private final NamespacedKey valueKey;
    /**
     * Key for the per-creation UUID string; refreshes carry it over unchanged.
     */
    private final NamespacedKey serialKey;

    public CurrencyItemService(CivEconomyPlugin plugin) {
        this.plugin = plugin;
        this.valueKey = new NamespacedKey(plugin, "coin_value_cents");
        this.serialKey = new NamespacedKey(plugin, "coin_serial");
    }

    /**
     * Uses the "custom" denomination path, so visuals come from
     * physical-currency.denominations.custom if it exists, otherwise from the defaults
     * (GOLD_NUGGET, "&6Civil Coin", empty lore).
     */
    public ItemStack createCoin(BigDecimal value, int amount) {
        return createCoin("custom", value, amount);
    }

    public ItemStack createDenomination(String denomination, int amount) {
        // The name is lowercased for both the value lookup and the visuals path. A missing or
        // unparseable value gives 0.00, and isCoin later rejects the resulting item.
        String path = "physical-currency.denominations." + denomination.toLowerCase();
        BigDecimal value = readMoney(plugin.getConfig().getString(path + ".value", "0.00"));
        return createCoin(denomination.toLowerCase(), value, amount);
    }

    public boolean hasDenomination(String denomination) {
        ConfigurationSection denominations = plugin.getConfig().getConfigurationSection("physical-currency.denominations");
        return denominations != null && denominations.contains(denomination.toLowerCase());
    }

    private ItemStack createCoin(String denomination, BigDecimal value, int amount) {
        String path = "physical-currency.denominations." + denomination;
        Material material = materialFor(path);
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        // Materials without meta, such as AIR, come back as a plain stack with no value or serial.
        if (meta == null) {
            return item;
        }

        // Worked example: 1.005 is rounded HALF_UP to 1.01, then shifted to 101 cents.
        // longValueExact throws ArithmeticException if the cents do not fit in a long.
        long cents = value.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
        applyDenominationVisuals(meta, denomination, value);
        meta.getPersistentDataContainer().set(valueKey, PersistentDataType.LONG, cents);
        // Each call draws a fresh UUID, so separately created stacks differ, while all items in
        // one stack share a serial.
        meta.getPersistentDataContainer().set(serialKey, PersistentDataType.STRING, UUID.randomUUID().toString());

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Reverses the cent encoding, for example 101 becomes 1.01. A missing meta or key yields 0.00,
     * which callers read as "not a coin".
     */
    public BigDecimal coinValue(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
        PersistentDataContainer data = item.getItemMeta().getPersistentDataContainer();
        Long cents = data.get(valueKey, PersistentDataType.LONG);
        if (cents == null) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    public boolean isCoin(ItemStack item) {
        return coinValue(item).compareTo(BigDecimal.ZERO) > 0;
    }

    public String serial(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(serialKey, PersistentDataType.STRING);
    }

    /**
     * Returns null for non-coins and "unknown" when there is no denominations section or no
     * configured value matches. compareTo ignores scale, so 1.0 matches 1.00. If two keys share a
     * value, the first key from getKeys wins.
     */
    public String denomination(ItemStack item) {
        BigDecimal value = coinValue(item);
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }
        ConfigurationSection denominations = plugin.getConfig().getConfigurationSection("physical-currency.denominations");
        if (denominations == null) {
            return "unknown";
        }
        for (String key : denominations.getKeys(false)) {
            BigDecimal denominationValue = readMoney(plugin.getConfig().getString("physical-currency.denominations." + key + ".value", "0.00"));
            if (denominationValue.compareTo(value) == 0) {
                return key;
            }
        }
        return "unknown";
    }

    /**
     * The returned count is the sum of stack amounts of refreshed coins, not the number of slots.
     * Coins whose denomination is unknown are left as they are.
     */
    public int refreshInventoryCoins(Inventory inventory) {
        int refreshed = 0;
        if (inventory == null) {
            return refreshed;
        }

        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack current = contents[slot];
            ItemStack updated = refreshedCoinStack(current);
            if (updated != null) {
                // Writing back is required because refreshedCoinStack works on a clone.
                inventory.setItem(slot, updated);
                refreshed += current.getAmount();
            }
        }
        return refreshed;
    }

    public ItemStack refreshedCoinStack(ItemStack item) {
        if (!isCoin(item)) {
            return null;
        }

        String denomination = denomination(item);
        if (denomination == null || denomination.equals("unknown")) {
            return null;
        }

        String path = "physical-currency.denominations." + denomination;
        Material targetMaterial = materialFor(path);
        // A clone keeps the caller's stack unchanged. The material is swapped when the config now
        // names a different one.
        ItemStack updated = item.clone();
        if (updated.getType() != targetMaterial) {
            updated.setType(targetMaterial);
        }

        ItemMeta meta = updated.getItemMeta();
        if (meta == null) {
            return null;
        }

        // Value and serial are read from the original item, so they survive the rewrite of name
        // and lore.
        BigDecimal value = coinValue(item);
        String serial = serial(item);
        applyDenominationVisuals(meta, denomination, value);
        meta.getPersistentDataContainer().set(valueKey, PersistentDataType.LONG, value.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact());
        if (serial != null) {
            meta.getPersistentDataContainer().set(serialKey, PersistentDataType.STRING, serial);
        }
        updated.setItemMeta(meta);
        return updated;
    }

    /**
     * Builds a one-line diagnostic. Any RuntimeException from the item-model calls is reported
     * inside the string, and the rest of the report is still returned.
     */
    public String visualDebug(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return "empty hand";
        }

        StringBuilder debug = new StringBuilder();
        debug.append("type=").append(item.getType().name());
        debug.append(", amount=").append(item.getAmount());

        if (!item.hasItemMeta()) {
            debug.append(", no item meta");
            return debug.toString();
        }

        ItemMeta meta = item.getItemMeta();
        debug.append(", hasCustomModelData=").append(meta.hasCustomModelData());
        if (meta.hasCustomModelData()) {
            debug.append(", customModelData=").append(meta.getCustomModelData());
        }
        debug.append(", coinValue=").append(plugin.formatMoney(coinValue(item)));
        debug.append(", denomination=").append(denomination(item));
        try {
            debug.append(", hasItemModel=").append(meta.hasItemModel());
            debug.append(", itemModel=").append(meta.getItemModel() == null ? "<none>" : meta.getItemModel().toString());
        } catch (RuntimeException exception) {
            debug.append(", itemModel=<api error: ").append(exception.getMessage()).append(">");
        }
        return debug.toString();
    }

    /**
     * A missing or unrecognised material name falls back to GOLD_NUGGET.
     */
    private Material materialFor(String path) {
        Material material = Material.matchMaterial(plugin.getConfig().getString(path + ".material", "GOLD_NUGGET"));
        return material == null ? Material.GOLD_NUGGET : material;
    }

    private void applyDenominationVisuals(ItemMeta meta, String denomination, BigDecimal value) {
        String path = "physical-currency.denominations." + denomination;
        // A value of 0 or less is not applied, so any custom model data already on the meta stays.
        int customModelData = plugin.getConfig().getInt(path + ".custom-model-data", 0);
        if (customModelData > 0) {
            meta.setCustomModelData(customModelData);
        }

        applyItemModel(meta, path);
        // The name and the lore replace what the meta had. {value} in each lore line becomes the
        // formatted coin value.
        meta.setDisplayName(color(plugin.getConfig().getString(path + ".name", "&6Civil Coin")));

        List<String> lore = new ArrayList<>();
        for (String line : plugin.getConfig().getStringList(path + ".lore")) {
            lore.add(color(line.replace("{value}", plugin.formatMoney(value))));
        }
        meta.setLore(lore);
    }

    @SuppressWarnings("UnstableApiUsage")
    private void applyItemModel(ItemMeta meta, String path) {
        String raw = plugin.getConfig().getString(path + ".item-model", "");
        if (raw == null || raw.isBlank()) {
            return;
        }

        // Text without a namespace resolves to the plugin's namespace. Null means the text is not
        // a valid key; it is logged and skipped.
        NamespacedKey key = NamespacedKey.fromString(raw, plugin);
        if (key == null) {
            plugin.getLogger().warning("Invalid coin item-model key in config: " + raw);
            return;
        }

        try {
            // If the meta refuses the model, a warning is logged and the coin is still built
            // without it.
            meta.setItemModel(key);
        } catch (RuntimeException exception) {
            plugin.getLogger().warning("Could not apply item_model component for coin " + raw + ": " + exception.getMessage());
        }
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Any unparseable text becomes 0.00, and that value never counts as a coin.
     */
    private BigDecimal readMoney(String raw) {
        try {
            return new BigDecimal(raw).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException exception) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
    }
}
