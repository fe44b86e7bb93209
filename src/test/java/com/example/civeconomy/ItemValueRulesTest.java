/*
 * Checks the prices ItemValues gives single stacks: values derived from base materials through
 * crafting and smelting, quality multipliers, Brewery drinks recognised by display name, and the
 * GP/SP/CP money format. Several tests edit item-values.yml and call reloadPluginConfig, so they
 * also confirm that derived prices are recomputed from the new base values.
 */
package com.example.civeconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemValueRulesTest {
    @TempDir
    Path folder;

    private StandIn server;

    /**
     * toPlainString avoids scientific notation, so expected values compare as plain two-decimal
     * text.
     */
    private String worth(ItemStack item) {
        return server.plugin().itemValues().worth(item).toPlainString();
    }

    /** Pairs of material name and expected worth of one. */
    private void expect(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(pairs[i + 1], worth(new ItemStack(Material.valueOf(pairs[i]))), pairs[i]);
        }
    }

    /**
     * Builds a stack with a display name and lore, the only parts of the meta that these price
     * rules read. A null name leaves the item unnamed.
     */
    private static ItemStack item(Material material, int amount, String name, String... lore) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(List.of(lore));
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void derivedWorthFollowsTheBaseMaterials() throws Exception {
        server = new StandIn(folder);
        // Blocks and ores are built from their base item. For example, IRON_BLOCK is 9 × 2.50 =
        // 22.50. Creative-only items such as BEDROCK and COMMAND_BLOCK are worth 0.00.
        expect("DIAMOND_BLOCK", "450.00", "IRON_BLOCK", "22.50", "QUARTZ_BLOCK", "4.00",
                "IRON_ORE", "2.00", "DEEPSLATE_DIAMOND_ORE", "50.00", "COPPER_ORE", "0.75",
                "OAK_WOOD", "0.48", "OAK_PLANKS", "0.10", "OAK_SLAB", "0.05", "BAMBOO_PLANKS", "0.10", "OAK_BOAT", "0.50",
                "IRON_SWORD", "5.05", "DIAMOND_PICKAXE", "150.10", "IRON_HELMET", "12.50",
                "IRON_NUGGET", "0.28", "GOLD_NUGGET", "0.56",
                "RED_WOOL", "1.20", "WHITE_STAINED_GLASS", "0.30", "RED_CANDLE", "2.40",
                "BEDROCK", "0.00", "COMMAND_BLOCK", "0.00", "DEBUG_STICK", "0.00", "COOKIE", "0.10");

        Path values = server.file("item-values.yml").toPath();
        // The replacements depend on the exact text of the generated file, including two-space
        // indentation and quoted values. A changed layout would leave them doing nothing.
        Files.writeString(values, Files.readString(values).replace("IRON_INGOT: '2.50'", "IRON_INGOT: '3.00'")
                .replace("OAK_LOG: '0.40'", "OAK_LOG: '0.80'").replace("items:\n", "items:\n  COBBLESTONE: '0.00'\n"));
        server.plugin().reloadPluginConfig();
        // A block or item that no rule prices (here a wall of zero-worth cobblestone) falls back to 0.05 / 0.10.
        expect("IRON_BLOCK", "27.00", "IRON_NUGGET", "0.33", "IRON_SWORD", "6.05", "IRON_ORE", "2.00",
                "OAK_PLANKS", "0.20", "OAK_SLAB", "0.10", "BAMBOO_PLANKS", "0.20", "CHEST", "1.60",
                "COBBLESTONE", "0.00", "COBBLESTONE_WALL", "0.05");
    }

    @Test
    void baseMaterialWithoutWorthIsNotDerivedFromItself() throws Exception {
        server = new StandIn(folder);
        Path values = server.file("item-values.yml").toPath();
        Files.writeString(values, Files.readString(values).replaceAll(
                "\n  (OAK_LOG|BIRCH_LOG|WHITE_WOOL|IRON_INGOT|NETHERITE_INGOT|COPPER_INGOT): '[0-9.]+'", ""));
        server.plugin().reloadPluginConfig();
        // Logs drop to 0.00 instead of looping through their own recipes. Ingots fall back to
        // 0.10, so a block of nine becomes 0.90.
        expect("OAK_LOG", "0.00", "BIRCH_LOG", "0.00", "BAMBOO_PLANKS", "0.00", "WHITE_WOOL", "0.05", "WHITE_CARPET", "0.02",
                "IRON_INGOT", "0.10", "IRON_BLOCK", "0.90", "NETHERITE_INGOT", "0.10", "COPPER_INGOT", "0.10",
                "COPPER_BLOCK", "0.90", "CUT_COPPER", "0.90");
    }

    @Test
    void qualityMultipliesOnlyItemsThatSupportIt() throws Exception {
        server = new StandIn(folder);
        assertEquals("5.05", worth(new ItemStack(Material.IRON_SWORD)));
        // Quality is matched case-insensitively after colour codes are removed, and on any lore
        // line, not only the first. An unknown word such as Legendary leaves the price unchanged.
        assertEquals("7.58", worth(item(Material.IRON_SWORD, 1, null, "§7Quality: Master")));
        // The multiplier applies before rounding: 2 × 5.05 × 1.5 = 15.15, not 2 × 7.58.
        assertEquals("15.15", worth(item(Material.IRON_SWORD, 2, null, "quality: master")));
        assertEquals("3.79", worth(item(Material.IRON_SWORD, 1, null, "Forged well", "Quality: Crude")));
        assertEquals("5.05", worth(item(Material.IRON_SWORD, 1, null, "Quality: Legendary")));
        assertEquals("30.00", worth(item(Material.IRON_CHESTPLATE, 1, null, "Quality: Master")));
        assertEquals("5.10", worth(item(Material.IRON_HOE, 1, null, "Quality: Master")));
        // Paper cannot have quality, so the master line leaves its 0.30 unchanged.
        assertEquals("0.30", worth(item(Material.PAPER, 1, null, "Quality: Master")));
    }

    @Test
    void breweryDrinksByNameWithConfigOverride() throws Exception {
        server = new StandIn(folder);
        // Fine Beer: (6 wheat 1.50 + 8 min cooking 2.00 + 3 min ageing 0.45) x 1.30 good quality.
        assertEquals("5.14", worth(item(Material.POTION, 1, "§6Fine Beer")));
        assertEquals("3.95", worth(item(Material.SPLASH_POTION, 1, "Beer")));
        // An unknown drink name falls back to the plain 0.10 item price. A matching name on paper
        // is ignored, and the paper keeps its own 0.30.
        assertEquals("0.10", worth(item(Material.POTION, 1, "Mystery Brew")));
        assertEquals("0.30", worth(item(Material.PAPER, 1, "Fine Beer")));

        Path values = server.file("item-values.yml").toPath();
        Files.writeString(values, Files.readString(values) + "\nbrewery-drinks:\n  fine_beer:\n    worth: '7.00'\n");
        server.plugin().reloadPluginConfig();
        // The configured worth of 7.00 replaces the computed price outright, with no quality
        // factor, so two drinks are 14.00. Plain Beer keeps its computed 3.95.
        assertEquals("14.00", worth(item(Material.POTION, 2, "Fine Beer")));
        assertEquals("3.95", worth(item(Material.POTION, 1, "Beer")));
    }

    @Test
    void formatMoneySplitsRoundedAmountIntoGoldSilverCopper() throws Exception {
        server = new StandIn(folder);
        // 100 CP make 1 GP and 10 CP make 1 SP, so 1234.5 is 12 GP, 3 SP and 4.5 CP. Rounding to
        // two decimals is half up and comes first: 0.005 becomes 0.01, 0.004 becomes 0, and 9.999
        // becomes 10.00, shown as 1 SP.
        String[][] cases = {
            {"1234.5", "12 GP 3 SP 4.5 CP"}, {"100", "1 GP"}, {"0", "0 CP"}, {"20.00", "2 SP"},
            {"250.05", "2 GP 5 SP 0.05 CP"}, {"0.005", "0.01 CP"}, {"0.004", "0 CP"}, {"9.999", "1 SP"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], server.plugin().formatMoney(new BigDecimal(c[0])), c[0]);
        }
    }
}
