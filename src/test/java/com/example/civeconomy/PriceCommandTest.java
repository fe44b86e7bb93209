/*
 * Tests /prices and PriceModifierService. Manual multipliers are saved to price-modifiers.yml as
 * four-decimal strings, and a held item's worth is the base value times the global, category and
 * item multipliers. The item multiplier is looked up by custom item id before display name before
 * material. Refused input leaves the saved file as it was. Each test starts StandIn in its own
 * temporary folder.
 */
package com.example.civeconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PriceCommandTest {
    @TempDir
    Path folder;

    /**
     * Loads the file again on every call, so assertions see what was written to disk rather than
     * the plugin's in-memory values.
     */
    private YamlConfiguration saved(StandIn server) {
        return YamlConfiguration.loadConfiguration(server.file("price-modifiers.yml"));
    }

    @Test
    void pricesAreSavedAndWorthFollowsGlobalTimesCategoryTimesItem() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "hold Alice IRON_INGOT");
        server.run("/prices setglobal 2", "/prices setcategory ORES 1.5", "as Alice /prices sethand 0.5");
        assertTrue(server.run("/prices status").contains("║ Status » Global x2.0000"));
        assertTrue(server.run("as Alice /worth hand").contains("Each » 3.75 CP")); // 2.50 x 2 x 1.5 x 0.5
        YamlConfiguration saved = saved(server);
        assertEquals("2.0000", saved.getString("global-multiplier"));
        // The category typed as ORES on the command line is stored under the lowercase key ores.
        assertEquals("1.5000", saved.getString("categories.ores"));
        assertEquals("0.5000", saved.getString("materials.IRON_INGOT"));

        assertTrue(server.run("/prices reset").contains("All manual price modifiers were reset."));
        saved = saved(server);
        // Reset writes the global multiplier back as "1.00" with two decimals, not the
        // four-decimal form the set commands use, and it removes the categories and materials
        // sections entirely.
        assertEquals("1.00", saved.getString("global-multiplier"));
        assertFalse(saved.contains("categories") || saved.contains("materials"));
        assertTrue(server.run("as Alice /worth hand").contains("Each » 2.5 CP"));
    }

    @Test
    void customIdBeatsNamedItemBeatsMaterialAndDisabledPricingGivesOne() throws Exception {
        StandIn server = new StandIn(folder);
        PriceModifierService prices = server.plugin().priceModifiers();
        // The plain BOOK gets multiplier 3, keyed on its material.
        server.run("join Alice op", "hold Alice BOOK", "as Alice /prices sethand 3");
        PlayerInventory inventory = server.player("Alice").getInventory();
        ItemStack book = inventory.getItemInMainHand().clone();

        // The atlas is the same book with a display name. /worth sethand turns it into a named
        // item, so the following /prices sethand 7 is keyed on that item and the plain book keeps
        // 3.
        ItemStack atlas = book.clone();
        ItemMeta meta = atlas.getItemMeta();
        meta.setDisplayName("Atlas");
        atlas.setItemMeta(meta);
        inventory.setItemInMainHand(atlas);
        server.run("as Alice /worth sethand 4", "as Alice /prices sethand 7");

        // The ledger comes from /civitem, and its multiplier of 5 applies only to it. The book and
        // the atlas keep 3 and 7.
        server.run("hold Alice AIR", "/civitem give Alice merchant_ledger", "as Alice /prices sethand 5");
        ItemStack ledger = inventory.getItemInMainHand();
        assertEquals(new BigDecimal("3.0000"), prices.multiplier(book));
        assertEquals(new BigDecimal("7.0000"), prices.multiplier(atlas));
        assertEquals(new BigDecimal("5.0000"), prices.multiplier(ledger));
        assertTrue(server.run("as Alice /worth hand").contains("Stack » 6 SP 2.5 CP")); // 12.50 x 5

        // The flag is changed in the live config without a reload, and multiplier then returns
        // BigDecimal.ONE for every item. assertEquals on BigDecimal also compares scale, so this
        // is ONE exactly, not 1.0000.
        server.plugin().getConfig().set("dynamic-pricing.enabled", false);
        assertEquals(BigDecimal.ONE, prices.multiplier(ledger));
        assertEquals(BigDecimal.ONE, prices.multiplier(book));
    }

    @Test
    void refusesBadMultipliersNonOpsEmptyHandsAndConsoleSethand() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "join Bob");
        // Each pair is a console line and its exact full output, so a single extra line of output
        // fails the case.
        String[][] cases = {
            {"/prices setglobal -1", "[console] Multiplier cannot be negative."},
            {"/prices setcategory ores x1", "[console] Multiplier must be a number, like 0.75, 1.00, or 1.50."},
            {"as Bob /prices setglobal 3", "[Bob] You do not have permission to change prices."},
            {"as Alice /prices sethand abc", "[Alice] Hold an item first."},
            {"/prices sethand 2", "[console] Only players can set the held item multiplier."},
            {"/prices setglobal", "[console] Usage: /prices <status|reset|setglobal|setcategory|sethand>"},
        };
        for (String[] line : cases) {
            assertEquals(line[1], server.run(line[0]), line[0]);
        }
        // None of the refused commands wrote anything: the global multiplier is still the default
        // "1.00" and no categories section exists.
        assertEquals("1.00", saved(server).getString("global-multiplier"));
        assertFalse(saved(server).contains("categories"));
    }
}
