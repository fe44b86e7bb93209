/*
 * Prices item stacks as money amounts with two decimal places, using worths read from
 * item-values.yml in the plugin data folder. worth picks one base value, trying in turn a
 * custom-item tag, a configured named item, a potion recognised by its display name, and finally
 * the material. It then scales that base by a quality read from lore, by the multipliers from
 * plugin.priceModifiers() and plugin.supplyPricing(), and by the stack size. For materials with no
 * items entry, a chain of private fallback tables derives a worth from other materials through
 * getOrZero, which calls back into that chain, so configuring one base material reprices
 * everything built from it. The loaded configuration is shared state: reload replaces it,
 * saveHeldItemValue writes to it and to disk, and every lookup reads it again rather than caching
 * results.
 */
package com.example.civeconomy;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ItemValueService {
    private final CivEconomyPlugin plugin;
    /**
     * Persistent-data key under this plugin's namespace; customItemId reads a string under it to
     * mark an item as a custom item.
     */
    private final NamespacedKey customItemKey;
    /**
     * Reassigned on every reload; save writes the whole configuration back to this file.
     */
    private File file;
    /**
     * Live configuration that every pricing method reads; reload swaps in a fresh object, and
     * config() hands out this same instance.
     */
    private FileConfiguration config;

    /**
     * Calls reload before returning, so file and config are set before any pricing or saving
     * method can run.
     */
    public ItemValueService(CivEconomyPlugin plugin) {
        this.plugin = plugin;
        this.customItemKey = new NamespacedKey(plugin, "custom_item_id");
        reload();
    }

    /**
     * Rebuilds the path and reloads from disk; a missing or unreadable file gives an empty
     * configuration, so every configured lookup misses and derived prices apply. Edits made
     * through config() and never saved are discarded.
     */
    public void reload() {
        this.file = new File(plugin.getDataFolder(), "item-values.yml");
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Total worth of the whole stack, rounded HALF_UP to two places.
     */
    public BigDecimal worth(ItemStack item) {
        // Null or air stacks are worth 0.00 before any configuration is consulted, which also
        // protects the later calls that assume a real item.
        if (item == null || item.getType() == Material.AIR) return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);

        String customId = customItemId(item);
        String namedId = namedItemId(item);
        // Computed up front but only used when the item has neither a custom id nor a matching
        // named entry.
        BigDecimal drinkWorth = breweryDrinkWorth(item);
        BigDecimal base;
        // Precedence is custom tag, then named entry, then drink, then material; the first source
        // that applies wins even when its worth is zero.
        if (customId != null) {
            // A tagged item with no worth under its custom-items entry gets 0.00 from the default
            // text and is not priced by its material.
            base = money(config.getString("custom-items." + customId + ".worth", "0.00"));
        } else if (namedId != null) {
            // A named item whose entry lacks a worth also falls to 0.00 here instead of to
            // material pricing.
            base = money(config.getString("named-items." + namedId + ".worth", "0.00"));
        } else if (drinkWorth != null) {
            base = drinkWorth;
        } else {
            // Plain items go through items.<MATERIAL> first and then the derived tables.
            base = vanillaItemWorth(item.getType());
        }

        // quality(item) is read only when supportsQuality says the item takes part; otherwise the
        // factor is exactly 1.
        BigDecimal qualityMultiplier = supportsQuality(item) ? qualityMultiplier(quality(item)) : BigDecimal.ONE;
        // The multiplications are exact, and rounding happens only once at the end. For example, a
        // base of 2.00 with a quality factor of 1.25, both plugin multipliers at 1, and a stack of
        // 16 gives 2.50 × 16 = 40.00.
        return base.multiply(qualityMultiplier)
                .multiply(plugin.priceModifiers().multiplier(item))
                .multiply(plugin.supplyPricing().multiplier(item))
                .multiply(BigDecimal.valueOf(item.getAmount()))
                .setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * A configured items.<NAME> entry for the enum name overrides derivation, so setting
     * items.DIAMOND_BLOCK replaces the 9 × DIAMOND rule for that block.
     */
    private BigDecimal vanillaItemWorth(Material material) {
        String id = material.name();
        BigDecimal configured = configuredItemWorth(id);
        if (configured != null) return configured;

        return derivedVanillaWorth(material);
    }

    /**
     * Returns null only when the path is absent, which is what tells callers to derive a value
     * instead.
     */
    private BigDecimal configuredItemWorth(String id) {
        String path = "items." + id;
        // The presence test comes first so that an explicit "0" or "0.00" is honoured as a real
        // worth rather than falling through to derivation.
        if (!config.contains(path)) return null;
        return money(config.getString(path, "0.00"));
    }

    /**
     * An ordered chain of matches on the enum name where the first match wins, so moving a check
     * can change prices. Most steps round to two places, so long ingredient chains add up per-step
     * rounding.
     */
    private BigDecimal derivedVanillaWorth(Material material) {
        String id = material.name();

        // Materials that are fully derived from a raw/base resource.
        if (id.equals("DIAMOND_BLOCK")) return times("DIAMOND", 9);
        if (id.equals("EMERALD_BLOCK")) return times("EMERALD", 9);
        if (id.equals("IRON_BLOCK")) return times("IRON_INGOT", 9);
        if (id.equals("GOLD_BLOCK")) return times("GOLD_INGOT", 9);
        if (id.equals("COPPER_BLOCK") || id.equals("WAXED_COPPER_BLOCK")) return times("COPPER_INGOT", 9);
        if (id.equals("NETHERITE_BLOCK")) return times("NETHERITE_INGOT", 9);
        if (id.equals("COAL_BLOCK")) return times("COAL", 9);
        if (id.equals("REDSTONE_BLOCK")) return times("REDSTONE", 9);
        if (id.equals("LAPIS_BLOCK")) return times("LAPIS_LAZULI", 9);
        if (id.equals("RAW_IRON_BLOCK")) return times("RAW_IRON", 9);
        if (id.equals("RAW_GOLD_BLOCK")) return times("RAW_GOLD", 9);
        if (id.equals("RAW_COPPER_BLOCK")) return times("RAW_COPPER", 9);
        // Quartz and amethyst blocks count four units; the storage blocks above count nine of
        // their item.
        if (id.equals("QUARTZ_BLOCK")) return times("QUARTZ", 4);
        if (id.equals("HAY_BLOCK")) return times("WHEAT", 9);
        // Dried kelp blocks use a fixed 1.00 rather than being built from kelp.
        if (id.equals("DRIED_KELP_BLOCK")) return money("1.00");
        if (id.equals("AMETHYST_BLOCK")) return times("AMETHYST_SHARD", 4);
        // Nuggets are a ninth of an ingot, rounded HALF_UP; an ingot configured at 5.00 gives
        // 0.5555… → 0.56.
        if (id.equals("IRON_NUGGET")) return divide("IRON_INGOT", 9);
        if (id.equals("GOLD_NUGGET")) return divide("GOLD_INGOT", 9);

        // Any id ending in _ORE, including the deepslate and nether forms, is worth one unit of
        // the item it is tested against; an _ORE id that matches none of these names continues to
        // the later checks.
        if (id.endsWith("_ORE")) {
            if (id.contains("DIAMOND")) return getOrZero("DIAMOND");
            if (id.contains("EMERALD")) return getOrZero("EMERALD");
            if (id.contains("IRON")) return getOrZero("RAW_IRON");
            if (id.contains("GOLD")) return getOrZero("RAW_GOLD");
            if (id.contains("COPPER")) return getOrZero("RAW_COPPER");
            if (id.contains("COAL")) return getOrZero("COAL");
            if (id.contains("REDSTONE")) return getOrZero("REDSTONE");
            if (id.contains("LAPIS")) return getOrZero("LAPIS_LAZULI");
            if (id.contains("QUARTZ")) return getOrZero("QUARTZ");
        }

        // woodFamily matches anywhere in the name, so leaves, saplings and other family ids also
        // enter this block; if none of the suffixes below fit, they continue to the later tables.
        String wood = woodFamily(id);
        if (wood != null) {
            // A family log with no configured worth is not derived from itself.
            BigDecimal log = id.equals(wood + "_LOG") ? BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP) : getOrZero(wood + "_LOG");
            // Logs and stems are worth their family log, so an unconfigured family log prices at
            // 0.00 here rather than at the generic block floor.
            if (id.endsWith("_LOG") || id.endsWith("_STEM")) return log;
            // Bark blocks are 1.2 logs; a log at 2.00 gives 2.40.
            if (id.endsWith("_WOOD") || id.endsWith("_HYPHAE")) return log.multiply(new BigDecimal("1.20")).setScale(2, RoundingMode.HALF_UP);
            if (id.startsWith("STRIPPED_") && (id.endsWith("_LOG") || id.endsWith("_STEM"))) return log;
            if (id.startsWith("STRIPPED_") && (id.endsWith("_WOOD") || id.endsWith("_HYPHAE"))) return log.multiply(new BigDecimal("1.20")).setScale(2, RoundingMode.HALF_UP);

            // Planks are a quarter log. With a log at 2.00, the plank is 0.50, a slab 0.25, stairs
            // and trapdoors 0.75, fences, gates, doors, plates and signs 1.00, a button 0.50, and
            // a boat 2.50.
            BigDecimal plank = log.divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
            if (id.endsWith("_PLANKS")) return plank;
            if (id.endsWith("_SLAB")) return plank.divide(new BigDecimal("2"), 2, RoundingMode.HALF_UP);
            if (id.endsWith("_STAIRS")) return plank.multiply(new BigDecimal("1.50")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_FENCE") || id.endsWith("_FENCE_GATE")) return plank.multiply(new BigDecimal("2.00")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_DOOR")) return plank.multiply(new BigDecimal("2.00")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_TRAPDOOR")) return plank.multiply(new BigDecimal("1.50")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_BUTTON")) return plank;
            if (id.endsWith("_PRESSURE_PLATE")) return plank.multiply(new BigDecimal("2.00")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_SIGN") || id.endsWith("_HANGING_SIGN")) return plank.multiply(new BigDecimal("2.00")).setScale(2, RoundingMode.HALF_UP);
            // _CHEST_BOAT and _HANGING_SIGN ids also end in _BOAT and _SIGN, so they get the same
            // worth as the plain boat and sign.
            if (id.endsWith("_BOAT") || id.endsWith("_CHEST_BOAT")) return plank.multiply(new BigDecimal("5.00")).setScale(2, RoundingMode.HALF_UP);
        }

        // Plain blocks and natural terrain.
        if (id.equals("STONE") || id.equals("COBBLESTONE") || id.equals("DEEPSLATE") || id.equals("COBBLED_DEEPSLATE")) return money("0.20");
        if (id.equals("DIRT") || id.equals("GRASS_BLOCK") || id.equals("COARSE_DIRT") || id.equals("ROOTED_DIRT")) return money("0.05");
        if (id.equals("SAND") || id.equals("RED_SAND") || id.equals("GRAVEL")) return money("0.10");
        // Clay and brick blocks count four of their item, each resolved through getOrZero.
        if (id.equals("CLAY")) return times("CLAY_BALL", 4);
        if (id.equals("BRICKS")) return times("BRICK", 4);
        if (id.equals("GLASS_PANE")) return money("0.25");
        // Every id ending in _TERRACOTTA, the glazed ones included, is caught here at 0.75.
        if (id.endsWith("_TERRACOTTA") || id.equals("TERRACOTTA")) return money("0.75");
        if (id.endsWith("_CONCRETE") || id.endsWith("_CONCRETE_POWDER")) return money("0.60");
        // Full stained glass blocks take the worth of plain GLASS; the panes are a separate case
        // because their ids end in _PANE.
        if (id.endsWith("_STAINED_GLASS")) return getOrZero("GLASS");
        if (id.endsWith("_STAINED_GLASS_PANE")) return money("0.25");
        // Coloured wool is priced as WHITE_WOOL; white wool itself is excluded so that it is never
        // priced from itself.
        if (id.endsWith("_WOOL") && !id.equals("WHITE_WOOL")) return getOrZero("WHITE_WOOL");
        // Carpet is a third of white wool, so wool at 0.90 gives 0.30.
        if (id.endsWith("_CARPET")) return getOrZero("WHITE_WOOL").divide(new BigDecimal("3"), 2, RoundingMode.HALF_UP);
        // A bed is three white wool plus one OAK_LOG.
        if (id.endsWith("_BED")) return getOrZero("WHITE_WOOL").multiply(new BigDecimal("3")).add(getOrZero("OAK_LOG")).setScale(2, RoundingMode.HALF_UP);

        // Common functional blocks.
        if (id.equals("CHEST") || id.equals("BARREL")) return getOrZero("OAK_LOG").multiply(new BigDecimal("2.00")).setScale(2, RoundingMode.HALF_UP);
        // Each ingredient is looked up again through getOrZero, so a configured OAK_LOG flows into
        // the chest, barrel and crafting table.
        if (id.equals("CRAFTING_TABLE")) return getOrZero("OAK_LOG");
        if (id.equals("FURNACE")) return money("1.60");
        // FURNACE resolves to its configured worth or to the 1.60 below, plus five iron ingots.
        if (id.equals("BLAST_FURNACE")) return getOrZero("FURNACE").add(times("IRON_INGOT", 5)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SMOKER")) return getOrZero("FURNACE").add(getOrZero("OAK_LOG")).setScale(2, RoundingMode.HALF_UP);
        // IRON_BLOCK derives as nine ingots unless configured, so an anvil is 31 ingots; ingots at
        // 3.00 give 93.00.
        if (id.equals("ANVIL")) return times("IRON_BLOCK", 3).add(times("IRON_INGOT", 4)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("BUCKET")) return times("IRON_INGOT", 3);
        if (id.equals("SHEARS")) return times("IRON_INGOT", 2);
        if (id.equals("COMPASS")) return times("IRON_INGOT", 4).add(getOrZero("REDSTONE")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("CLOCK")) return times("GOLD_INGOT", 4).add(getOrZero("REDSTONE")).setScale(2, RoundingMode.HALF_UP);

        // Farm products and common consumables.
        if (id.equals("WHEAT_SEEDS") || id.equals("BEETROOT_SEEDS") || id.equals("MELON_SEEDS") || id.equals("PUMPKIN_SEEDS")) return money("0.10");
        if (id.equals("MELON")) return times("MELON_SLICE", 9);
        if (id.equals("SUGAR_CANE")) return money("0.50");
        if (id.equals("SUGAR")) return money("0.50");
        if (id.equals("EGG")) return money("0.75");
        // BUCKET is three ingots, so ingots at 3.00 make milk 9.00 + 2.00 = 11.00.
        if (id.equals("MILK_BUCKET")) return getOrZero("BUCKET").add(money("2.00")).setScale(2, RoundingMode.HALF_UP);
        // Filled buckets are worth only the empty bucket.
        if (id.equals("WATER_BUCKET") || id.equals("LAVA_BUCKET") || id.equals("POWDER_SNOW_BUCKET")) return getOrZero("BUCKET");

        // Zero from the broad tables means no match, so the search moves on to the technical check
        // and the generic floors.
        BigDecimal broadFallback = broadVanillaFallbackWorth(id);
        if (broadFallback.compareTo(BigDecimal.ZERO) > 0) return broadFallback.setScale(2, RoundingMode.HALF_UP);

        // Unknown creative/admin-style items stay inert unless an admin maps them manually.
        if (isAdminOnlyOrTechnical(id)) return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);

        // The floors are 0.05 for a block and 0.10 for a non-block item. They also catch ids whose
        // derivation came to zero because their ingredients were unpriced.
        if (material.isBlock()) return money("0.05");
        if (material.isItem()) return money("0.10");
        // Reached only by materials that Bukkit reports as neither a block nor an item.
        return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Nether and End materials and other loot, followed by four more tables in a fixed order; each
     * table only counts when it returns more than zero, and 0.00 means nothing matched.
     */
    private BigDecimal broadVanillaFallbackWorth(String id) {
        // Combat/Nether loot and materials.
        if (id.equals("NETHERRACK")) return money("0.10");
        if (id.equals("NETHER_GOLD_ORE")) return getOrZero("RAW_GOLD");
        if (id.equals("NETHER_QUARTZ_ORE")) return getOrZero("QUARTZ");
        if (id.equals("BLAZE_ROD")) return money("8.00");
        if (id.equals("ENDER_PEARL")) return money("6.00");
        if (id.equals("DRAGON_BREATH")) return money("25.00");
        // With the built-in 8.00 rod and 2.00 popped chorus fruit, an end rod is 10.00 / 4 = 2.50.
        if (id.equals("END_ROD")) return getOrZero("BLAZE_ROD").add(getOrZero("POPPED_CHORUS_FRUIT")).divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
        if (id.equals("END_PORTAL_FRAME")) return money("100.00");
        if (id.equals("WITHER_ROSE")) return money("8.00");
        if (id.equals("NETHER_STAR")) return money("250.00");
        // A soul torch is a torch plus a quarter of soul sand, with the quarter rounded before it
        // is added.
        if (id.equals("SOUL_TORCH")) return getOrZero("TORCH").add(getOrZero("SOUL_SAND").divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SOUL_SAND") || id.equals("SOUL_SOIL")) return money("0.50");
        if (id.equals("BASALT") || id.equals("SMOOTH_BASALT")) return money("0.25");
        if (id.equals("BLACKSTONE")) return money("0.25");
        if (id.equals("TUFF")) return money("0.20");
        if (id.equals("CALCITE")) return money("0.35");
        if (id.equals("DRIPSTONE_BLOCK")) return money("0.35");
        if (id.equals("POINTED_DRIPSTONE")) return money("0.20");
        if (id.equals("END_STONE")) return money("0.40");
        if (id.equals("OBSIDIAN")) return money("5.00");
        if (id.equals("CRYING_OBSIDIAN")) return money("8.00");
        if (id.equals("GLOWSTONE_DUST")) return money("2.00");
        if (id.equals("GLOWSTONE")) return times("GLOWSTONE_DUST", 4);
        if (id.equals("NETHER_WART")) return money("1.50");
        if (id.equals("NETHER_BRICK")) return money("0.25");
        if (id.equals("NETHER_BRICKS")) return times("NETHER_BRICK", 4);
        // With the built-in 0.25 brick and 1.50 wart, red nether bricks are 0.50 + 3.00 = 3.50.
        if (id.equals("RED_NETHER_BRICKS")) return times("NETHER_BRICK", 2).add(times("NETHER_WART", 2)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("MAGMA_CREAM")) return money("6.00");
        if (id.equals("MAGMA_BLOCK")) return times("MAGMA_CREAM", 4);
        if (id.equals("QUARTZ_BRICKS") || id.equals("QUARTZ_PILLAR") || id.equals("CHISELED_QUARTZ_BLOCK") || id.equals("SMOOTH_QUARTZ")) return getOrZero("QUARTZ_BLOCK");
        if (id.equals("GILDED_BLACKSTONE")) return getOrZero("BLACKSTONE").add(getOrZero("GOLD_NUGGET").multiply(new BigDecimal("4"))).setScale(2, RoundingMode.HALF_UP);
        // Debris and scrap are each a quarter of NETHERITE_INGOT; an ingot configured at 100.00
        // makes them 25.00.
        if (id.equals("ANCIENT_DEBRIS")) return getOrZero("NETHERITE_INGOT").divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
        if (id.equals("NETHERITE_SCRAP")) return getOrZero("NETHERITE_INGOT").divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
        if (id.equals("CRIMSON_STEM") || id.equals("WARPED_STEM")) return getOrZero("OAK_LOG");
        if (id.equals("STRIPPED_CRIMSON_STEM") || id.equals("STRIPPED_WARPED_STEM")) return getOrZero("OAK_LOG");
        if (id.equals("CRIMSON_HYPHAE") || id.equals("WARPED_HYPHAE") || id.equals("STRIPPED_CRIMSON_HYPHAE") || id.equals("STRIPPED_WARPED_HYPHAE")) return getOrZero("OAK_LOG").multiply(new BigDecimal("1.20")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SHROOMLIGHT")) return money("2.00");
        if (id.equals("WARPED_WART_BLOCK") || id.equals("NETHER_WART_BLOCK")) return times("NETHER_WART", 9);
        if (id.equals("CRIMSON_FUNGUS") || id.equals("WARPED_FUNGUS")) return money("0.30");
        if (id.equals("CRIMSON_ROOTS") || id.equals("WARPED_ROOTS") || id.equals("NETHER_SPROUTS")) return money("0.15");
        if (id.equals("WEEPING_VINES") || id.equals("TWISTING_VINES")) return money("0.25");
        // Covers copper ids other than the ingot itself. Slabs are half a COPPER_BLOCK, stairs 1.5
        // blocks, and cut, grate, bulb and door forms a full block; with an ingot at 1.00 the
        // block is 9.00, a slab 4.50 and stairs 13.50. Other copper ids fall through.
        if (id.contains("COPPER") && !id.equals("COPPER_INGOT")) {
            BigDecimal copperBlock = getOrZero("COPPER_BLOCK");
            if (id.endsWith("_SLAB")) return copperBlock.divide(new BigDecimal("2"), 2, RoundingMode.HALF_UP);
            if (id.endsWith("_STAIRS")) return copperBlock.multiply(new BigDecimal("1.50")).setScale(2, RoundingMode.HALF_UP);
            if (id.contains("CUT_COPPER") || id.endsWith("COPPER_GRATE") || id.endsWith("COPPER_BULB") || id.endsWith("COPPER_DOOR") || id.endsWith("COPPER_TRAPDOOR")) return copperBlock;
        }

        // Each sub-table returns 0.00 for "no match", which is why only a positive result ends the
        // search.
        BigDecimal shapedStone = shapedStoneVariantWorth(id);
        if (shapedStone.compareTo(BigDecimal.ZERO) > 0) return shapedStone;

        BigDecimal crafted = commonCraftedWorth(id);
        if (crafted.compareTo(BigDecimal.ZERO) > 0) return crafted;

        BigDecimal equipment = equipmentFallbackWorth(id);
        if (equipment.compareTo(BigDecimal.ZERO) > 0) return equipment;

        BigDecimal extra = extraVanillaFallbackWorth(id);
        if (extra.compareTo(BigDecimal.ZERO) > 0) return extra;

        return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * The named brick families are mapped first because cutting the suffix off, for example,
     * NETHER_BRICK_SLAB leaves NETHER_BRICK, the single 0.25 brick, while these parts are meant to
     * use the full block (NETHER_BRICKS, 1.00 by default).
     */
    private BigDecimal shapedStoneVariantWorth(String id) {
        // Nether brick family.
        if (id.startsWith("NETHER_BRICK_") && (id.endsWith("_SLAB") || id.endsWith("_STAIRS") || id.endsWith("_WALL") || id.endsWith("_FENCE"))) return shapedPartWorth(id, "NETHER_BRICKS");
        // Red nether brick parts use RED_NETHER_BRICKS as their base.
        if (id.startsWith("RED_NETHER_BRICK_") && (id.endsWith("_SLAB") || id.endsWith("_STAIRS") || id.endsWith("_WALL"))) return shapedPartWorth(id, "RED_NETHER_BRICKS");

        // Stone family.
        if (id.startsWith("STONE_BRICK_") && (id.endsWith("_SLAB") || id.endsWith("_STAIRS") || id.endsWith("_WALL"))) return shapedPartWorth(id, "STONE_BRICKS");
        // Prismarine brick parts use PRISMARINE_BRICKS, 2.00 unless configured.
        if (id.startsWith("PRISMARINE_BRICK_") && (id.endsWith("_SLAB") || id.endsWith("_STAIRS"))) return shapedPartWorth(id, "PRISMARINE_BRICKS");
        if (id.startsWith("POLISHED_BLACKSTONE_BRICK_") && (id.endsWith("_SLAB") || id.endsWith("_STAIRS") || id.endsWith("_WALL"))) return shapedPartWorth(id, "POLISHED_BLACKSTONE_BRICKS");

        // Generic slabs are half of whatever the name without _SLAB resolves to; ANDESITE_SLAB
        // gives 0.20 / 2 = 0.10. If that name is not a Material or is unpriced, this returns 0.00
        // at once and the caller moves on to the later tables.
        if (id.endsWith("_SLAB")) {
            String full = id.substring(0, id.length() - "_SLAB".length());
            return getOrZero(full).divide(new BigDecimal("2"), 2, RoundingMode.HALF_UP);
        }
        // Generic stairs are 1.5 of the full block; STONE_STAIRS with STONE at 0.20 gives 0.30.
        if (id.endsWith("_STAIRS")) {
            String full = id.substring(0, id.length() - "_STAIRS".length());
            return getOrZero(full).multiply(new BigDecimal("1.50")).setScale(2, RoundingMode.HALF_UP);
        }
        // Walls are worth one full block, so COBBLESTONE_WALL equals COBBLESTONE.
        if (id.endsWith("_WALL")) {
            String full = id.substring(0, id.length() - "_WALL".length());
            return getOrZero(full);
        }

        // Cut, cracked and chiselled variants cost the same as their raw stone; no premium is
        // added for the extra processing.
        if (id.equals("STONE_BRICKS") || id.equals("MOSSY_STONE_BRICKS") || id.equals("CRACKED_STONE_BRICKS") || id.equals("CHISELED_STONE_BRICKS")) return getOrZero("STONE");
        if (id.equals("DEEPSLATE_BRICKS") || id.equals("CRACKED_DEEPSLATE_BRICKS") || id.equals("DEEPSLATE_TILES") || id.equals("CRACKED_DEEPSLATE_TILES") || id.equals("CHISELED_DEEPSLATE")) return getOrZero("DEEPSLATE");
        if (id.equals("POLISHED_DEEPSLATE")) return getOrZero("DEEPSLATE");
        if (id.equals("POLISHED_BLACKSTONE") || id.equals("CHISELED_POLISHED_BLACKSTONE")) return getOrZero("BLACKSTONE");
        if (id.equals("POLISHED_BLACKSTONE_BRICKS") || id.equals("CRACKED_POLISHED_BLACKSTONE_BRICKS")) return getOrZero("POLISHED_BLACKSTONE");
        if (id.equals("POLISHED_BASALT")) return getOrZero("BASALT");
        if (id.equals("POLISHED_TUFF") || id.equals("TUFF_BRICKS") || id.equals("CHISELED_TUFF") || id.equals("CHISELED_TUFF_BRICKS")) return getOrZero("TUFF");
        if (id.equals("POLISHED_ANDESITE")) return getOrZero("ANDESITE");
        if (id.equals("POLISHED_DIORITE")) return getOrZero("DIORITE");
        if (id.equals("POLISHED_GRANITE")) return getOrZero("GRANITE");
        if (id.equals("ANDESITE") || id.equals("DIORITE") || id.equals("GRANITE")) return money("0.20");
        // Each sandstone form is four sand, 0.40 with the built-in 0.10 sand.
        if (id.equals("SANDSTONE") || id.equals("CUT_SANDSTONE") || id.equals("CHISELED_SANDSTONE") || id.equals("SMOOTH_SANDSTONE")) return times("SAND", 4);
        if (id.equals("RED_SANDSTONE") || id.equals("CUT_RED_SANDSTONE") || id.equals("CHISELED_RED_SANDSTONE") || id.equals("SMOOTH_RED_SANDSTONE")) return times("RED_SAND", 4);
        if (id.equals("PRISMARINE") || id.equals("PRISMARINE_BRICKS") || id.equals("DARK_PRISMARINE")) return money("2.00");
        if (id.equals("SEA_LANTERN")) return money("6.00");
        if (id.equals("PURPUR_BLOCK") || id.equals("PURPUR_PILLAR")) return money("1.50");
        if (id.equals("END_STONE_BRICKS")) return getOrZero("END_STONE");
        if (id.equals("MUD_BRICKS") || id.equals("PACKED_MUD")) return money("0.50");
        // With the built-in 0.20 cobblestone, mossy cobblestone is 0.30.
        if (id.equals("MOSSY_COBBLESTONE")) return getOrZero("COBBLESTONE").add(money("0.10")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SMOOTH_STONE")) return getOrZero("STONE");
        // A stonecutter is one ingot plus three STONE.
        if (id.equals("STONECUTTER")) return getOrZero("IRON_INGOT").add(times("STONE", 3)).setScale(2, RoundingMode.HALF_UP);

        return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Shared pricing for the named families: a slab is half the base, stairs are 1.5 times it, and
     * walls, fences and any other id take the full base.
     */
    private BigDecimal shapedPartWorth(String id, String baseMaterial) {
        BigDecimal base = getOrZero(baseMaterial);
        if (id.endsWith("_SLAB")) return base.divide(new BigDecimal("2"), 2, RoundingMode.HALF_UP);
        if (id.endsWith("_STAIRS")) return base.multiply(new BigDecimal("1.50")).setScale(2, RoundingMode.HALF_UP);
        if (id.endsWith("_WALL") || id.endsWith("_FENCE")) return base;
        return base;
    }

    /**
     * Recipe-style prices for redstone parts, rails, lighting and utility blocks, built from other
     * worths through getOrZero and times.
     */
    private BigDecimal commonCraftedWorth(String id) {
        // A quarter OAK_LOG, rounded, that stands in for one oak plank; it is worked out on every
        // call even when no branch uses it.
        BigDecimal oneOakPlank = getOrZero("OAK_LOG").divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
        if (id.equals("BOWL")) return oneOakPlank.multiply(new BigDecimal("0.75")).setScale(2, RoundingMode.HALF_UP);
        // Seven sticks shared over three ladders; sticks at 0.10 give 0.70 / 3 = 0.2333… → 0.23.
        if (id.equals("LADDER")) return times("STICK", 7).divide(new BigDecimal("3"), 2, RoundingMode.HALF_UP);
        // Coal plus a stick shared over four torches; coal at 1.00 and a stick at 0.10 give 0.275
        // → 0.28.
        if (id.equals("TORCH")) return getOrZero("COAL").add(getOrZero("STICK")).divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
        if (id.equals("SOUL_TORCH")) return getOrZero("TORCH").add(getOrZero("SOUL_SAND").divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("REDSTONE_TORCH")) return getOrZero("REDSTONE").add(getOrZero("STICK")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("CHAIN")) return getOrZero("IRON_INGOT").add(times("IRON_NUGGET", 2)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("LANTERN")) return getOrZero("TORCH").add(times("IRON_NUGGET", 8)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SOUL_LANTERN")) return getOrZero("SOUL_TORCH").add(times("IRON_NUGGET", 8)).setScale(2, RoundingMode.HALF_UP);
        // Six ingots over sixteen bars; ingots at 3.00 give 18 / 16 = 1.125 → 1.13.
        if (id.equals("IRON_BARS")) return times("IRON_INGOT", 6).divide(new BigDecimal("16"), 2, RoundingMode.HALF_UP);
        if (id.equals("IRON_DOOR")) return times("IRON_INGOT", 6).divide(new BigDecimal("3"), 2, RoundingMode.HALF_UP);
        if (id.equals("IRON_TRAPDOOR")) return times("IRON_INGOT", 4);
        if (id.equals("STONE_BUTTON")) return getOrZero("STONE");
        if (id.equals("STONE_PRESSURE_PLATE")) return times("STONE", 2);
        if (id.equals("POLISHED_BLACKSTONE_BUTTON")) return getOrZero("POLISHED_BLACKSTONE");
        if (id.equals("POLISHED_BLACKSTONE_PRESSURE_PLATE")) return times("POLISHED_BLACKSTONE", 2);
        if (id.equals("HEAVY_WEIGHTED_PRESSURE_PLATE")) return times("IRON_INGOT", 2);
        if (id.equals("LIGHT_WEIGHTED_PRESSURE_PLATE")) return times("GOLD_INGOT", 2);
        if (id.equals("CAULDRON")) return times("IRON_INGOT", 7);
        // CHEST resolves to two oak logs unless configured, and the hopper adds five ingots; the
        // minecart combinations below add that part's worth to MINECART.
        if (id.equals("HOPPER")) return getOrZero("CHEST").add(times("IRON_INGOT", 5)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("MINECART")) return times("IRON_INGOT", 5);
        if (id.equals("CHEST_MINECART")) return getOrZero("MINECART").add(getOrZero("CHEST")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("HOPPER_MINECART")) return getOrZero("MINECART").add(getOrZero("HOPPER")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("FURNACE_MINECART")) return getOrZero("MINECART").add(getOrZero("FURNACE")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("TNT_MINECART")) return getOrZero("MINECART").add(getOrZero("TNT")).setScale(2, RoundingMode.HALF_UP);
        // Six ingots and a stick over sixteen rails; 18.10 / 16 = 1.13125 → 1.13.
        if (id.equals("RAIL")) return times("IRON_INGOT", 6).add(getOrZero("STICK")).divide(new BigDecimal("16"), 2, RoundingMode.HALF_UP);
        if (id.equals("POWERED_RAIL")) return times("GOLD_INGOT", 6).add(getOrZero("STICK")).add(getOrZero("REDSTONE")).divide(new BigDecimal("6"), 2, RoundingMode.HALF_UP);
        if (id.equals("DETECTOR_RAIL")) return times("IRON_INGOT", 6).add(getOrZero("STONE_PRESSURE_PLATE")).add(getOrZero("REDSTONE")).divide(new BigDecimal("6"), 2, RoundingMode.HALF_UP);
        if (id.equals("ACTIVATOR_RAIL")) return times("IRON_INGOT", 6).add(times("STICK", 2)).add(getOrZero("REDSTONE_TORCH")).divide(new BigDecimal("6"), 2, RoundingMode.HALF_UP);
        if (id.equals("LEVER")) return getOrZero("COBBLESTONE").add(getOrZero("STICK")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("TRIPWIRE_HOOK")) return getOrZero("IRON_INGOT").add(getOrZero("STICK")).add(oneOakPlank).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("REPEATER")) return times("REDSTONE_TORCH", 2).add(getOrZero("REDSTONE")).add(times("STONE", 3)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("COMPARATOR")) return times("REDSTONE_TORCH", 3).add(getOrZero("QUARTZ")).add(times("STONE", 3)).setScale(2, RoundingMode.HALF_UP);
        // Three planks, four cobblestone, one ingot and one redstone, with the plank taken from
        // oneOakPlank.
        if (id.equals("PISTON")) return oneOakPlank.multiply(new BigDecimal("3")).add(times("COBBLESTONE", 4)).add(getOrZero("IRON_INGOT")).add(getOrZero("REDSTONE")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("STICKY_PISTON")) return getOrZero("PISTON").add(getOrZero("SLIME_BALL")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("DROPPER")) return times("COBBLESTONE", 7).add(getOrZero("REDSTONE")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("DISPENSER")) return times("COBBLESTONE", 7).add(getOrZero("BOW")).add(getOrZero("REDSTONE")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("OBSERVER")) return times("COBBLESTONE", 6).add(times("REDSTONE", 2)).add(getOrZero("QUARTZ")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("TARGET")) return getOrZero("HAY_BLOCK").add(times("REDSTONE", 4)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("NOTE_BLOCK")) return oneOakPlank.multiply(new BigDecimal("8")).add(getOrZero("REDSTONE")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("JUKEBOX")) return oneOakPlank.multiply(new BigDecimal("8")).add(getOrZero("DIAMOND")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("DAYLIGHT_DETECTOR")) return times("GLASS", 3).add(times("QUARTZ", 3)).add(getOrZero("OAK_SLAB").multiply(new BigDecimal("3"))).setScale(2, RoundingMode.HALF_UP);
        // With BAMBOO at its built-in 0.20, this is (1.20 + STRING) / 6.
        if (id.equals("SCAFFOLDING")) return times("BAMBOO", 6).add(getOrZero("STRING")).divide(new BigDecimal("6"), 2, RoundingMode.HALF_UP);
        if (id.equals("BAMBOO")) return money("0.20");
        // A plain candle is its string plus a fixed 2.00.
        if (id.equals("CANDLE") ) return getOrZero("STRING").add(money("2.00")).setScale(2, RoundingMode.HALF_UP);
        // Coloured candles cost one plain CANDLE plus 0.10.
        if (id.endsWith("_CANDLE")) return getOrZero("CANDLE").add(money("0.10")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("TNT")) return times("GUNPOWDER", 5).add(times("SAND", 4)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("FLOWER_POT")) return times("BRICK", 3);
        if (id.equals("ITEM_FRAME")) return times("STICK", 8).add(getOrZero("LEATHER")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("GLOW_ITEM_FRAME")) return getOrZero("ITEM_FRAME").add(getOrZero("GLOW_INK_SAC")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("ARMOR_STAND")) return times("STICK", 6).add(getOrZero("SMOOTH_STONE_SLAB")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("PAINTING")) return times("STICK", 8).add(getOrZero("WHITE_WOOL")).setScale(2, RoundingMode.HALF_UP);

        // Coloured variants fall back to the worth of their uncoloured base, if it has one.
        String noColour = stripColourPrefix(id);
        if (!noColour.equals(id)) {
            // The uncoloured base only counts when it prices above zero; otherwise the table
            // reports no match.
            BigDecimal base = getOrZero(noColour);
            if (base.compareTo(BigDecimal.ZERO) > 0) return base;
        }

        return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Tools and armour are priced as a tier ingredient times a per-piece count, plus sticks for
     * tools, with separate rules for chainmail and a few fixed prices.
     */
    private BigDecimal equipmentFallbackWorth(String id) {
        String metal = null;
        String ingredient = null;
        // The first prefix that matches sets the tier. Wooden gear uses whole OAK_LOG units rather
        // than planks, and stone gear uses COBBLESTONE.
        if (id.startsWith("WOODEN_")) {
            metal = "WOODEN";
            ingredient = "OAK_LOG";
        } else if (id.startsWith("STONE_")) {
            metal = "STONE";
            ingredient = "COBBLESTONE";
        } else if (id.startsWith("IRON_")) {
            metal = "IRON";
            ingredient = "IRON_INGOT";
        } else if (id.startsWith("GOLDEN_")) {
            metal = "GOLDEN";
            ingredient = "GOLD_INGOT";
        } else if (id.startsWith("DIAMOND_")) {
            metal = "DIAMOND";
            ingredient = "DIAMOND";
        } else if (id.startsWith("NETHERITE_")) {
            metal = "NETHERITE";
            ingredient = "NETHERITE_INGOT";
        }

        // Excluding the ingredient itself matters because the unit lookup below runs before any
        // suffix test; without it, an unconfigured NETHERITE_INGOT or IRON_INGOT would ask
        // getOrZero for its own worth.
        if (metal != null && !id.equals(ingredient)) {
            BigDecimal unit = getOrZero(ingredient);
            // With an ingot at 3.00 and a stick at 0.10, this gives a sword 6.10, pickaxe and axe
            // 9.20, shovel 3.20, hoe 6.20, helmet 15.00, chestplate 24.00, leggings 21.00, boots
            // 12.00 and horse armour 18.00.
            if (id.endsWith("_SWORD")) return unit.multiply(new BigDecimal("2")).add(getOrZero("STICK")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_PICKAXE")) return unit.multiply(new BigDecimal("3")).add(times("STICK", 2)).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_AXE")) return unit.multiply(new BigDecimal("3")).add(times("STICK", 2)).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_SHOVEL")) return unit.add(times("STICK", 2)).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_HOE")) return unit.multiply(new BigDecimal("2")).add(times("STICK", 2)).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_HELMET")) return unit.multiply(new BigDecimal("5")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_CHESTPLATE")) return unit.multiply(new BigDecimal("8")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_LEGGINGS")) return unit.multiply(new BigDecimal("7")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_BOOTS")) return unit.multiply(new BigDecimal("4")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_HORSE_ARMOR")) return unit.multiply(new BigDecimal("6")).setScale(2, RoundingMode.HALF_UP);
        }

        // Chainmail uses CHAIN, which is one ingot plus two nuggets; an ingot at 3.00 gives 0.33
        // per nugget, a chain of 3.66 and a helmet of 18.30.
        if (id.startsWith("CHAINMAIL_")) {
            BigDecimal chain = getOrZero("CHAIN");
            if (id.endsWith("_HELMET")) return chain.multiply(new BigDecimal("5")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_CHESTPLATE")) return chain.multiply(new BigDecimal("8")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_LEGGINGS")) return chain.multiply(new BigDecimal("7")).setScale(2, RoundingMode.HALF_UP);
            if (id.endsWith("_BOOTS")) return chain.multiply(new BigDecimal("4")).setScale(2, RoundingMode.HALF_UP);
        }

        if (id.equals("LEATHER_HORSE_ARMOR")) return times("LEATHER", 7);
        if (id.equals("TURTLE_HELMET")) return money("25.00");
        if (id.equals("ELYTRA")) return money("500.00");
        if (id.equals("MACE")) return money("250.00");
        return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * The last table, holding workstations, decoration, plants, ocean items, mob drops, tools and
     * rare loot; 0.00 means no match.
     */
    private BigDecimal extraVanillaFallbackWorth(String id) {
        if (id.equals("TRAPPED_CHEST")) return getOrZero("CHEST").add(getOrZero("TRIPWIRE_HOOK")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("ENDER_CHEST")) return times("OBSIDIAN", 8).add(getOrZero("ENDER_PEARL")).setScale(2, RoundingMode.HALF_UP);
        // Matches every id ending SHULKER_BOX, coloured ones included, at 25.00.
        if (id.endsWith("SHULKER_BOX")) return money("25.00");
        if (id.equals("BUNDLE")) return times("RABBIT_HIDE", 6).add(times("STRING", 2)).setScale(2, RoundingMode.HALF_UP);
        // Same quarter-log plank as in commonCrafted, worked out again here.
        BigDecimal oneOakPlank = getOrZero("OAK_LOG").divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
        if (id.equals("BOOKSHELF")) return times("BOOK", 3).add(oneOakPlank.multiply(new BigDecimal("6"))).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("CHISELED_BOOKSHELF")) return oneOakPlank.multiply(new BigDecimal("6")).add(times("OAK_SLAB", 3)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("LECTERN")) return getOrZero("BOOKSHELF").add(times("OAK_SLAB", 4)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("ENCHANTING_TABLE")) return times("OBSIDIAN", 4).add(times("DIAMOND", 2)).add(getOrZero("BOOK")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("CARTOGRAPHY_TABLE")) return oneOakPlank.multiply(new BigDecimal("4")).add(times("PAPER", 2)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("FLETCHING_TABLE")) return oneOakPlank.multiply(new BigDecimal("4")).add(times("FLINT", 2)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SMITHING_TABLE")) return oneOakPlank.multiply(new BigDecimal("4")).add(times("IRON_INGOT", 2)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("LOOM")) return oneOakPlank.multiply(new BigDecimal("2")).add(times("STRING", 2)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("GRINDSTONE")) return getOrZero("STONE_SLAB").add(times("STICK", 2)).add(oneOakPlank.multiply(new BigDecimal("2"))).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("COMPOSTER")) return times("OAK_SLAB", 7);
        if (id.equals("BREWING_STAND")) return getOrZero("BLAZE_ROD").add(times("COBBLESTONE", 3)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("BELL")) return money("35.00");
        // With the built-in 8.00 crying obsidian and glowstone at 4 × 2.00 dust, the anchor is
        // 48.00 + 24.00 = 72.00.
        if (id.equals("RESPAWN_ANCHOR")) return times("CRYING_OBSIDIAN", 6).add(times("GLOWSTONE", 3)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("LODESTONE")) return times("CHISELED_STONE_BRICKS", 8).add(getOrZero("NETHERITE_INGOT")).setScale(2, RoundingMode.HALF_UP);
        // Five glass, three obsidian and a fixed 250.00.
        if (id.equals("BEACON")) return times("GLASS", 5).add(times("OBSIDIAN", 3)).add(money("250.00")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("CAMPFIRE")) return times("STICK", 3).add(getOrZero("COAL")).add(times("OAK_LOG", 3)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SOUL_CAMPFIRE")) return times("STICK", 3).add(getOrZero("SOUL_SAND")).add(times("OAK_LOG", 3)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("REDSTONE_LAMP")) return getOrZero("GLOWSTONE").add(times("REDSTONE", 4)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("LIGHTNING_ROD")) return times("COPPER_INGOT", 3);
        if (id.equals("DECORATED_POT")) return times("BRICK", 4);
        if (id.endsWith("_POTTERY_SHERD")) return money("3.00");
        if (id.equals("HONEYCOMB_BLOCK")) return times("HONEYCOMB", 4);
        if (id.equals("HONEY_BLOCK")) return times("HONEY_BOTTLE", 4);
        if (id.equals("SLIME_BLOCK")) return times("SLIME_BALL", 9);
        if (id.equals("SNOW_BLOCK")) return money("0.40");
        if (id.equals("ICE")) return money("0.40");
        if (id.equals("PACKED_ICE")) return money("2.00");
        if (id.equals("BLUE_ICE")) return money("8.00");
        // Six white wool plus a stick for every banner id.
        if (id.endsWith("_BANNER")) return times("WHITE_WOOL", 6).add(getOrZero("STICK")).setScale(2, RoundingMode.HALF_UP);
        if (id.endsWith("_WALL_BANNER")) return times("WHITE_WOOL", 6).add(getOrZero("STICK")).setScale(2, RoundingMode.HALF_UP);
        if (id.endsWith("_SHULKER_BOX")) return getOrZero("SHULKER_BOX");
        if (id.endsWith("_GLAZED_TERRACOTTA")) return getOrZero("TERRACOTTA");
        // Dyes and bone meal share a flat 0.50.
        if (id.endsWith("_DYE") || id.equals("BONE_MEAL")) return money("0.50");
        if (id.endsWith("_SAPLING") || id.endsWith("_LEAVES") || id.equals("VINE") || id.equals("LILY_PAD")) return money("0.10");
        if (id.endsWith("_FLOWER") || id.endsWith("_TULIP") || id.equals("DANDELION") || id.equals("POPPY") || id.equals("BLUE_ORCHID") || id.equals("ALLIUM") || id.equals("AZURE_BLUET") || id.equals("OXEYE_DAISY") || id.equals("CORNFLOWER") || id.equals("LILY_OF_THE_VALLEY") || id.equals("WITHER_ROSE")) return money("0.25");
        if (id.equals("SUNFLOWER") || id.equals("LILAC") || id.equals("ROSE_BUSH") || id.equals("PEONY") || id.equals("PITCHER_PLANT") || id.equals("SPORE_BLOSSOM")) return money("0.40");
        if (id.equals("BROWN_MUSHROOM") || id.equals("RED_MUSHROOM") || id.equals("BROWN_MUSHROOM_BLOCK") || id.equals("RED_MUSHROOM_BLOCK") || id.equals("MUSHROOM_STEM")) return money("0.25");
        if (id.equals("CACTUS") || id.equals("KELP") || id.equals("DRIED_KELP") || id.equals("SEAGRASS") || id.equals("SEA_PICKLE")) return money("0.20");
        if (id.equals("BIG_DRIPLEAF") || id.equals("SMALL_DRIPLEAF") || id.equals("MOSS_BLOCK") || id.equals("MOSS_CARPET") || id.equals("AZALEA") || id.equals("FLOWERING_AZALEA")) return money("0.20");
        if (id.equals("SCULK") || id.equals("SCULK_VEIN") || id.equals("SCULK_SENSOR") || id.equals("SCULK_CATALYST") || id.equals("SCULK_SHRIEKER")) return money("1.00");
        // Any id containing CORAL, including blocks and fans, is 0.30.
        if (id.contains("CORAL") || id.equals("TUBE_CORAL") || id.equals("BRAIN_CORAL") || id.equals("BUBBLE_CORAL") || id.equals("FIRE_CORAL") || id.equals("HORN_CORAL")) return money("0.30");
        if (id.equals("PRISMARINE_SHARD")) return money("1.00");
        if (id.equals("PRISMARINE_CRYSTALS")) return money("1.50");
        if (id.equals("NAUTILUS_SHELL")) return money("12.00");
        if (id.equals("HEART_OF_THE_SEA")) return money("150.00");
        // With the built-in 150.00 heart and 12.00 shells, a conduit is 150.00 + 96.00 = 246.00.
        if (id.equals("CONDUIT")) return getOrZero("HEART_OF_THE_SEA").add(times("NAUTILUS_SHELL", 8)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SPONGE") || id.equals("WET_SPONGE")) return money("10.00");
        if (id.equals("MUSHROOM_STEW")) return money("1.50");
        if (id.equals("RABBIT_STEW")) return getOrZero("RABBIT").add(getOrZero("CARROT")).add(getOrZero("BAKED_POTATO")).add(getOrZero("BROWN_MUSHROOM")).add(getOrZero("BOWL")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SUSPICIOUS_STEW")) return getOrZero("MUSHROOM_STEW").add(money("1.00")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("GOLDEN_CARROT")) return getOrZero("CARROT").add(times("GOLD_NUGGET", 8)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("GLISTERING_MELON_SLICE")) return getOrZero("MELON_SLICE").add(times("GOLD_NUGGET", 8)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("POISONOUS_POTATO")) return money("0.25");
        if (id.equals("CHORUS_FRUIT")) return money("1.50");
        if (id.equals("POPPED_CHORUS_FRUIT")) return money("2.00");
        if (id.equals("CHORUS_FLOWER") || id.equals("CHORUS_PLANT")) return money("0.75");
        if (id.equals("COCOA_BEANS")) return money("0.75");
        if (id.equals("SHORT_GRASS") || id.equals("TALL_GRASS") || id.equals("FERN") || id.equals("LARGE_FERN")) return money("0.05");
        if (id.equals("SNOWBALL")) return money("0.05");
        if (id.equals("SNOW_BLOCK")) return times("SNOWBALL", 4);
        if (id.equals("ICE")) return money("0.50");
        if (id.equals("PACKED_ICE")) return times("ICE", 9);
        if (id.equals("BLUE_ICE")) return times("PACKED_ICE", 9);
        if (id.equals("ROTTEN_FLESH") || id.equals("SPIDER_EYE")) return money("0.50");
        if (id.equals("FERMENTED_SPIDER_EYE")) return getOrZero("SPIDER_EYE").add(getOrZero("SUGAR")).add(getOrZero("BROWN_MUSHROOM")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("PHANTOM_MEMBRANE")) return money("8.00");
        if (id.equals("RABBIT_FOOT")) return money("6.00");
        if (id.equals("BLAZE_ROD")) return money("8.00");
        // Half the rod, so 4.00 with the built-in 8.00.
        if (id.equals("BLAZE_POWDER")) return divide("BLAZE_ROD", 2);
        if (id.equals("GHAST_TEAR")) return money("20.00");
        if (id.equals("SHULKER_SHELL")) return money("12.00");
        if (id.equals("ECHO_SHARD")) return money("30.00");
        if (id.equals("DISC_FRAGMENT_5")) return money("5.00");
        if (id.equals("TRIAL_KEY") || id.equals("OMINOUS_TRIAL_KEY")) return money("25.00");
        if (id.equals("BREEZE_ROD")) return money("15.00");
        if (id.equals("WIND_CHARGE")) return money("2.00");
        if (id.equals("HEAVY_CORE")) return money("120.00");
        // Flint, stick and feather shared over four arrows, rounded HALF_UP at the division.
        if (id.equals("ARROW")) return getOrZero("FLINT").add(getOrZero("STICK")).add(getOrZero("FEATHER")).divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
        if (id.equals("SPECTRAL_ARROW")) return getOrZero("ARROW").add(getOrZero("GLOWSTONE_DUST")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("FIREWORK_ROCKET")) return getOrZero("PAPER").add(getOrZero("GUNPOWDER")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("FIREWORK_STAR")) return getOrZero("GUNPOWDER").add(money("0.50")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("FISHING_ROD")) return times("STICK", 3).add(times("STRING", 2)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("CARROT_ON_A_STICK")) return getOrZero("FISHING_ROD").add(getOrZero("CARROT")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("WARPED_FUNGUS_ON_A_STICK")) return getOrZero("FISHING_ROD").add(getOrZero("WARPED_FUNGUS")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("LEAD")) return times("STRING", 4).add(getOrZero("SLIME_BALL")).divide(new BigDecimal("2"), 2, RoundingMode.HALF_UP);
        if (id.equals("NAME_TAG")) return money("10.00");
        if (id.equals("SADDLE")) return money("15.00");
        if (id.equals("BRUSH")) return getOrZero("FEATHER").add(getOrZero("COPPER_INGOT")).add(getOrZero("STICK")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("SPYGLASS")) return times("COPPER_INGOT", 2).add(getOrZero("AMETHYST_SHARD")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("RECOVERY_COMPASS")) return getOrZero("COMPASS").add(times("ECHO_SHARD", 8)).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("GOAT_HORN")) return money("8.00");
        if (id.equals("TOTEM_OF_UNDYING")) return money("250.00");
        // Every MUSIC_DISC_ id is 15.00, and every _SMITHING_TEMPLATE below is 50.00.
        if (id.startsWith("MUSIC_DISC_")) return money("15.00");
        if (id.endsWith("_SMITHING_TEMPLATE")) return money("50.00");
        if (id.equals("NETHER_STAR")) return money("250.00");
        if (id.equals("DRAGON_EGG")) return money("1000.00");
        if (id.equals("END_CRYSTAL")) return times("GLASS", 7).add(getOrZero("EYE_OF_ENDER")).add(getOrZero("GHAST_TEAR")).setScale(2, RoundingMode.HALF_UP);
        if (id.equals("ENDER_PEARL")) return money("6.00");
        // With the built-in pearl at 6.00 and powder at 4.00, an eye is 10.00.
        if (id.equals("ENDER_EYE") || id.equals("EYE_OF_ENDER")) return getOrZero("ENDER_PEARL").add(getOrZero("BLAZE_POWDER")).setScale(2, RoundingMode.HALF_UP);
        // Mob heads and skulls share a flat 10.00.
        if (id.endsWith("_HEAD") || id.endsWith("_SKULL")) return money("10.00");
        if (id.endsWith("_WALL_HEAD") || id.endsWith("_WALL_SKULL")) return money("10.00");
        return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Returns null when the item is not a named potion or no worth applies, which tells worth to
     * move on to material pricing.
     */
    private BigDecimal breweryDrinkWorth(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return null;
        String material = item.getType().name();
        // Only the three potion materials qualify.
        if (!material.equals("POTION") && !material.equals("SPLASH_POTION") && !material.equals("LINGERING_POTION")) return null;

        ItemMeta meta = item.getItemMeta();
        // The display name is the only thing that identifies the drink; a potion with no name or a
        // blank name is skipped.
        if (meta == null || !meta.hasDisplayName()) return null;
        String name = plain(meta.getDisplayName());
        if (name.isBlank()) return null;

        // Configured drinks are looked up under brewery-drinks.<slug>.worth. A present value is
        // returned as given, even 0.00, and it overrides the built-in defaults.
        String key = slug(name);
        String path = "brewery-drinks." + key + ".worth";
        if (config.contains(path)) return money(config.getString(path, "0.00"));

        BigDecimal fallback = defaultBreweryDrinkWorth(name);
        // Unknown names give zero here and turn into null, so the potion falls back to ordinary
        // material pricing.
        if (fallback.compareTo(BigDecimal.ZERO) <= 0) return null;
        return fallback.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Built-in worths for drinks listed by display name. Each name fixes an ingredient cost, the
     * cooking minutes, distill runs, ageing minutes and a quality tier, and brew turns these into
     * a price.
     */
    private BigDecimal defaultBreweryDrinkWorth(String displayName) {
        // Names must match exactly once colour codes are stripped, the text is trimmed and
        // lowercased; the leading adjective picks the bad, normal or good tier.
        String n = plain(displayName).toLowerCase(Locale.ROOT);

        // Cereal beers
        if (n.equals("skunky wheatbeer")) return brew(times("WHEAT", 3), 8, 0, 2, "bad");
        // If WHEAT were configured at 0.50, wheatbeer would be 1.50 + labour 2.30 = 3.80; the fine
        // tier gives 4.94 and the skunky tier 2.85.
        if (n.equals("wheatbeer")) return brew(times("WHEAT", 3), 8, 0, 2, "normal");
        if (n.equals("fine wheatbeer")) return brew(times("WHEAT", 3), 8, 0, 2, "good");

        if (n.equals("skunky beer")) return brew(times("WHEAT", 6), 8, 0, 3, "bad");
        if (n.equals("beer")) return brew(times("WHEAT", 6), 8, 0, 3, "normal");
        if (n.equals("fine beer")) return brew(times("WHEAT", 6), 8, 0, 3, "good");

        if (n.equals("skunky darkbeer")) return brew(times("WHEAT", 6), 8, 0, 8, "bad");
        if (n.equals("darkbeer")) return brew(times("WHEAT", 6), 8, 0, 8, "normal");
        if (n.equals("fine darkbeer")) return brew(times("WHEAT", 6), 8, 0, 8, "good");

        // Wines and meads
        if (n.equals("red wine")) return brew(times("SWEET_BERRIES", 5), 5, 0, 20, "normal");

        if (n.equals("awkward mead")) return brew(times("SUGAR_CANE", 6), 3, 0, 4, "bad");
        if (n.equals("mead")) return brew(times("SUGAR_CANE", 6), 3, 0, 4, "normal");
        if (n.equals("golden mead")) return brew(times("SUGAR_CANE", 6), 3, 0, 4, "good");

        if (n.equals("apple mead")) return brew(times("SUGAR_CANE", 6).add(times("APPLE", 2)), 4, 0, 4, "bad");
        if (n.equals("sweet apple mead")) return brew(times("SUGAR_CANE", 6).add(times("APPLE", 2)), 4, 0, 4, "normal");
        if (n.equals("sweet golden apple mead")) return brew(times("SUGAR_CANE", 6).add(times("APPLE", 2)), 4, 0, 4, "good");

        // Apple ciders and liquors
        if (n.equals("poor cidre")) return brew(times("APPLE", 14), 7, 0, 3, "bad");
        if (n.equals("apple cider")) return brew(times("APPLE", 14), 7, 0, 3, "normal");
        if (n.equals("great apple cider")) return brew(times("APPLE", 14), 7, 0, 3, "good");

        if (n.equals("sour apple liquor")) return brew(times("APPLE", 12), 16, 3, 6, "bad");
        if (n.equals("apple liquor")) return brew(times("APPLE", 12), 16, 3, 6, "normal");
        if (n.equals("calvados")) return brew(times("APPLE", 12), 16, 3, 6, "good");

        // Wheat spirits
        if (n.equals("unsightly whiskey")) return brew(times("WHEAT", 10), 10, 2, 18, "bad");
        if (n.equals("whiskey")) return brew(times("WHEAT", 10), 10, 2, 18, "normal");
        if (n.equals("scotch whiskey")) return brew(times("WHEAT", 10), 10, 2, 18, "good");

        // Sugar cane spirits
        if (n.equals("bitter rum")) return brew(times("SUGAR_CANE", 18), 6, 2, 14, "bad");
        if (n.equals("spicy rum")) return brew(times("SUGAR_CANE", 18), 6, 2, 14, "normal");
        if (n.equals("golden rum")) return brew(times("SUGAR_CANE", 18), 6, 2, 14, "good");

        // Potato spirits
        if (n.equals("lousy vodka")) return brew(times("POTATO", 10), 15, 3, 0, "bad");
        if (n.equals("vodka")) return brew(times("POTATO", 10), 15, 3, 0, "normal");
        if (n.equals("russian vodka")) return brew(times("POTATO", 10), 15, 3, 0, "good");

        // Both names use one recipe, and only the "glowing" prefix selects the good tier.
        if (n.equals("mushroom vodka") || n.equals("glowing mushroom vodka")) {
            return brew(times("POTATO", 10).add(times("RED_MUSHROOM", 3)).add(times("BROWN_MUSHROOM", 3)), 18, 5, 0,
                    n.startsWith("glowing") ? "good" : "normal");
        }

        // Gins
        if (n.equals("pale gin")) return brew(times("WHEAT", 9).add(money("3.00")).add(getOrZero("APPLE")), 6, 2, 0, "bad");
        if (n.equals("gin")) return brew(times("WHEAT", 9).add(money("3.00")).add(getOrZero("APPLE")), 6, 2, 0, "normal");
        if (n.equals("old tom gin")) return brew(times("WHEAT", 9).add(money("3.00")).add(getOrZero("APPLE")), 6, 2, 0, "good");

        // Agave spirits
        if (n.equals("mezcal")) return brew(times("CACTUS", 8), 15, 2, 12, "bad");
        if (n.equals("tequila")) return brew(times("CACTUS", 8), 15, 2, 12, "normal");
        if (n.equals("tequila anejo")) return brew(times("CACTUS", 8), 15, 2, 12, "good");

        // Absinthes
        if (n.equals("poor absinthe")) return brew(times("SHORT_GRASS", 15), 3, 6, 0, "bad");
        if (n.equals("absinthe")) return brew(times("SHORT_GRASS", 15), 3, 6, 0, "normal");
        if (n.equals("strong absinthe")) return brew(times("SHORT_GRASS", 15), 3, 6, 0, "good");

        if (n.equals("green absinthe")) {
            return brew(times("SHORT_GRASS", 17).add(times("POISONOUS_POTATO", 2)), 5, 6, 0, "normal");
        }
        if (n.equals("bright green absinthe")) {
            return brew(times("SHORT_GRASS", 17).add(times("POISONOUS_POTATO", 2)), 5, 6, 0, "good");
        }

        if (n.equals("potato soup")) return brew(times("POTATO", 5).add(times("SHORT_GRASS", 3)), 3, 0, 0, "normal");

        if (n.equals("stale coffee")) return brew(times("COCOA_BEANS", 12).add(times("MILK_BUCKET", 2)), 2, 0, 0, "bad");
        if (n.equals("coffee")) return brew(times("COCOA_BEANS", 12).add(times("MILK_BUCKET", 2)), 2, 0, 0, "normal");
        if (n.equals("strong coffee")) return brew(times("COCOA_BEANS", 12).add(times("MILK_BUCKET", 2)), 2, 0, 0, "good");

        if (n.equals("egg liquor")) return brew(times("EGG", 5).add(times("SUGAR", 2)).add(getOrZero("MILK_BUCKET")), 2, 0, 3, "bad");
        if (n.equals("eggnog")) return brew(times("EGG", 5).add(times("SUGAR", 2)).add(getOrZero("MILK_BUCKET")), 2, 0, 3, "normal");
        if (n.equals("advocaat")) return brew(times("EGG", 5).add(times("SUGAR", 2)).add(getOrZero("MILK_BUCKET")), 2, 0, 3, "good");

        if (n.equals("rancid vodka")) return brew(times("POTATO", 10).add(times("GOLD_NUGGET", 2)), 18, 3, 0, "bad");
        if (n.equals("golden vodka")) return brew(times("POTATO", 10).add(times("GOLD_NUGGET", 2)), 18, 3, 0, "normal");
        if (n.equals("shimmering golden vodka")) return brew(times("POTATO", 10).add(times("GOLD_NUGGET", 2)), 18, 3, 0, "good");

        if (n.equals("powdery whiskey")) return brew(times("WHEAT", 10).add(times("BLAZE_POWDER", 2)), 12, 3, 18, "bad");
        if (n.equals("burning whiskey")) return brew(times("WHEAT", 10).add(times("BLAZE_POWDER", 2)), 12, 3, 18, "normal");
        if (n.equals("blazing whiskey")) return brew(times("WHEAT", 10).add(times("BLAZE_POWDER", 2)), 12, 3, 18, "good");

        if (n.equals("hot chocolate")) return brew(times("COOKIE", 3), 2, 0, 0, "normal");
        if (n.equals("watery coffee")) return brew(times("COOKIE", 8).add(times("SNOWBALL", 4)).add(getOrZero("MILK_BUCKET")), 1, 0, 0, "bad");
        if (n.equals("iced coffee")) return brew(times("COOKIE", 8).add(times("SNOWBALL", 4)).add(getOrZero("MILK_BUCKET")), 1, 0, 0, "normal");
        if (n.equals("strong iced coffee")) return brew(times("COOKIE", 8).add(times("SNOWBALL", 4)).add(getOrZero("MILK_BUCKET")), 1, 0, 0, "good");

        return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Adds labour to the ingredient cost, then applies the tier factor, rounding once at the end.
     */
    private BigDecimal brew(BigDecimal ingredients, int cookingMinutes, int distillRuns, int ageMinutes, String quality) {
        // Labour is 0.25 per cooking minute, 2.00 per distill run and 0.15 per ageing minute; for
        // 10, 2 and 18 that is 2.50 + 4.00 + 2.70 = 9.20.
        BigDecimal labour = BigDecimal.valueOf(cookingMinutes).multiply(new BigDecimal("0.25"))
                .add(BigDecimal.valueOf(distillRuns).multiply(new BigDecimal("2.00")))
                .add(BigDecimal.valueOf(ageMinutes).multiply(new BigDecimal("0.15")));
        // Any tier text other than "bad" or "good" leaves the price unscaled.
        BigDecimal multiplier = switch (quality) {
            case "bad" -> new BigDecimal("0.75");
            case "good" -> new BigDecimal("1.30");
            default -> BigDecimal.ONE;
        };
        return ingredients.add(labour).multiply(multiplier).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * These ids get 0.00 instead of the generic floors, but only when none of the broad tables has
     * priced them first.
     */
    private boolean isAdminOnlyOrTechnical(String id) {
        return id.equals("BEDROCK") || id.equals("BARRIER") || id.equals("LIGHT")
                || id.equals("COMMAND_BLOCK") || id.equals("CHAIN_COMMAND_BLOCK") || id.equals("REPEATING_COMMAND_BLOCK")
                || id.equals("STRUCTURE_BLOCK") || id.equals("STRUCTURE_VOID") || id.equals("JIGSAW")
                || id.equals("DEBUG_STICK") || id.equals("TRIAL_SPAWNER") || id.equals("SPAWNER")
                || id.equals("VAULT") || id.equals("OMINOUS_TRIAL_SPAWNER");
    }

    /**
     * Runs of anything outside a-z and 0-9, accented letters included, become one underscore, and
     * edge underscores are removed; "&6Fine  Beer!" becomes "fine_beer".
     */
    private String slug(String value) {
        return plain(value).toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
    }

    /**
     * Removes at most one leading colour, the first in the list that matches with its underscore;
     * every id without a colour prefix comes back unchanged.
     */
    private String stripColourPrefix(String id) {
        String[] colours = {"WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK", "GRAY", "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK"};
        for (String colour : colours) {
            String prefix = colour + "_";
            if (id.startsWith(prefix)) return id.substring(prefix.length());
        }
        return id;
    }

    /**
     * The recursion point of all derivation: a configured items entry wins, and otherwise the name
     * is priced again through derivedVanillaWorth, so ANVIL reaches IRON_BLOCK and then
     * IRON_INGOT.
     */
    private BigDecimal getOrZero(String materialName) {
        BigDecimal configured = configuredItemWorth(materialName);
        if (configured != null) return configured;
        try {
            return derivedVanillaWorth(Material.valueOf(materialName));
        } catch (IllegalArgumentException ignored) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
    }

    /**
     * Rounds the product to two places.
     */
    private BigDecimal times(String materialName, int amount) {
        return getOrZero(materialName).multiply(BigDecimal.valueOf(amount)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Divides with HALF_UP at two places; GOLD_INGOT at 5.00 split nine ways gives 0.56.
     */
    private BigDecimal divide(String materialName, int amount) {
        return getOrZero(materialName).divide(BigDecimal.valueOf(amount), 2, RoundingMode.HALF_UP);
    }

    /**
     * Finds which wood family an id belongs to by substring, so STRIPPED_BIRCH_LOG resolves to
     * BIRCH; ids with no family return null.
     */
    private String woodFamily(String id) {
        // DARK_OAK and PALE_OAK come before OAK because their names also contain "OAK_"; in the
        // other order DARK_OAK_DOOR would be priced from OAK_LOG instead of DARK_OAK_LOG.
        String[] families = {"DARK_OAK", "PALE_OAK", "OAK", "SPRUCE", "BIRCH", "JUNGLE", "ACACIA", "MANGROVE", "CHERRY", "BAMBOO", "CRIMSON", "WARPED"};
        for (String family : families) {
            if (id.contains(family + "_")) {
                // Bamboo, pale oak, crimson and warped items are priced from OAK_LOG. Their own
                // stems or logs are therefore not the family log name, so they take OAK_LOG's
                // worth instead of being zeroed.
                if (family.equals("BAMBOO")) return "OAK";
                if (family.equals("PALE_OAK")) return "OAK";
                if (family.equals("CRIMSON") || family.equals("WARPED")) return "OAK";
                return family;
            }
        }
        return null;
    }

    /**
     * Says whether quality lore should scale this item's price.
     */
    public boolean supportsQuality(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;
        String customId = customItemId(item);
        // Custom items use their own custom-items.<id>.quality flag, then
        // quality.custom-item-default, then false.
        if (customId != null) return config.getBoolean("custom-items." + customId + ".quality", config.getBoolean("quality.custom-item-default", false));
        // Other items take part only when their exact enum name appears in quality.applies-to; a
        // missing list matches nothing.
        return config.getStringList("quality.applies-to").contains(item.getType().name());
    }

    /**
     * Expects a non-null item; worth only calls it after its own null and air check.
     */
    public ItemQuality quality(ItemStack item) {
        // The configured default tier, itself parsed with FINE as the backup, is used when no lore
        // line gives a quality.
        ItemQuality fallback = ItemQuality.fromText(config.getString("quality.default", "fine"), ItemQuality.FINE);
        ItemMeta meta = item.getItemMeta();
        if (meta == null || meta.getLore() == null) return fallback;
        String prefix = config.getString("quality.lore-prefix", "Quality:");
        // Lines are checked in order and the first one that starts with the prefix decides the
        // tier, even if its text does not parse.
        for (String line : meta.getLore()) {
            String plain = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', line));
            // The match ignores case and colour codes, so "&7QUALITY: Rare" matches "Quality:",
            // and "Rare" is passed to ItemQuality.fromText.
            if (plain != null && plain.toLowerCase().startsWith(prefix.toLowerCase())) {
                return ItemQuality.fromText(plain.substring(prefix.length()).trim(), fallback);
            }
        }
        return fallback;
    }

    /**
     * A tier with no entry is worth 1.00 times; text that is not a number becomes 0.00 through
     * money and makes the whole worth 0.00.
     */
    public BigDecimal qualityMultiplier(ItemQuality quality) {
        return money(config.getString("quality.multipliers." + quality.configName(), "1.00"));
    }

    /**
     * Null when there is no meta or no string stored under customItemKey.
     */
    public String customItemId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(customItemKey, PersistentDataType.STRING);
    }

    /**
     * Finds the named-items entry whose material (ignoring case) and colour-stripped name
     * (ignoring case) both match the item. Matching never relies on the entry's key, so entries
     * written by saveHeldItemValue are found the same way as ones written by hand.
     */
    public String namedItemId(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (!meta.hasDisplayName()) return null;
        String currentName = plain(meta.getDisplayName());
        if (currentName.isBlank()) return null;
        // With no named-items section at all, no item can match.
        ConfigurationSection section = config.getConfigurationSection("named-items");
        if (section == null) return null;
        for (String id : section.getKeys(false)) {
            String path = "named-items." + id;
            String material = config.getString(path + ".material", "");
            String name = plain(config.getString(path + ".name", ""));
            // Entries are scanned in configuration order, and the first match wins when two
            // entries share a material and name.
            if (material.equalsIgnoreCase(item.getType().name()) && name.equalsIgnoreCase(currentName)) return id;
        }
        return null;
    }

    /**
     * Stores an admin-chosen worth rounded to two places and writes it to disk at once; returns
     * the key it wrote, or null for null or air. value must be non-null.
     */
    public String saveHeldItemValue(ItemStack item, BigDecimal value) {
        if (item == null || item.getType() == Material.AIR) return null;
        // Items with a display name become named entries, so only stacks with that same material
        // and name pick up the price.
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            String displayName = plain(item.getItemMeta().getDisplayName());
            String id = generatedNamedItemId(item.getType(), displayName);
            String path = "named-items." + id;
            config.set(path + ".material", item.getType().name());
            config.set(path + ".name", displayName);
            config.set(path + ".worth", value.setScale(2, RoundingMode.HALF_UP).toPlainString());
            save();
            return id;
        }
        // Otherwise the material-wide entry is set. Because getOrZero reads it, setting, for
        // example, IRON_INGOT also reprices IRON_BLOCK, BUCKET and every iron tool derived from
        // it.
        config.set("items." + item.getType().name(), value.setScale(2, RoundingMode.HALF_UP).toPlainString());
        save();
        return item.getType().name();
    }

    /**
     * Exposes the tag key so other code can read or write the same custom-item marker.
     */
    public NamespacedKey customItemKey() { return customItemKey; }
    /**
     * Returns the live object; changes made through it affect pricing at once but reach disk only
     * through a later save.
     */
    public FileConfiguration config() { return config; }

    /**
     * A failed write is logged at SEVERE and the in-memory value stays set, so prices use it until
     * the next reload.
     */
    private void save() {
        try { config.save(file); }
        catch (IOException exception) { plugin.getLogger().log(Level.SEVERE, "Could not save item-values.yml", exception); }
    }

    /**
     * Builds a stable key from the material and the display name, so saving the same item again
     * overwrites its earlier entry.
     */
    private String generatedNamedItemId(Material material, String displayName) {
        String slug = displayName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        if (slug.isBlank()) slug = "named_item";
        // The hex hashCode of the exact name is appended so that names which slug alike but differ
        // in case or symbols usually get separate keys; a name made only of symbols uses
        // "named_item", as in diamond_named_item_ followed by the hex.
        return material.name().toLowerCase(Locale.ROOT) + "_" + slug + "_" + Integer.toHexString(displayName.hashCode());
    }

    /**
     * Turns & codes into colour codes before stripping them, so both forms are removed; null
     * becomes an empty string, and the result is trimmed.
     */
    private String plain(String raw) {
        String coloured = ChatColor.translateAlternateColorCodes('&', raw == null ? "" : raw);
        String stripped = ChatColor.stripColor(coloured);
        return stripped == null ? "" : stripped.trim();
    }

    /**
     * Parses decimal text to two places with HALF_UP: "12" gives 12.00, "1.005" gives 1.01, and
     * text that does not parse gives 0.00.
     */
    private BigDecimal money(String raw) {
        try { return new BigDecimal(raw).setScale(2, RoundingMode.HALF_UP); }
        catch (NumberFormatException exception) { return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP); }
    }
}
