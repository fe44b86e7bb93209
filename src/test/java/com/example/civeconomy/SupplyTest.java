/*
 * Tests supply tracking and supply-based pricing through /supply. Item totals are gathered from
 * online inventories, offline snapshots taken when players quit, and containers a player has
 * opened and closed. Each source counts only after a recalculation or rescan, except a broken
 * container, which drops out at once. Per-material scarce-under and surplus-over thresholds turn a
 * total into a price multiplier. The pricing switch and the thresholds are saved to config.yml.
 * Before each test a fresh StandIn starts with operator Alice online.
 */
package com.example.civeconomy;

import static com.example.civeconomy.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SupplyTest {
    @TempDir
    Path folder;
    /**
     * Shared by all the test methods and replaced by start before each one.
     */
    StandIn server;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder);
        server.run("join Alice op");
    }

    /**
     * Reads config.yml from disk to check what the commands saved.
     */
    private YamlConfiguration config() {
        return YamlConfiguration.loadConfiguration(server.file("config.yml"));
    }

    /**
     * Returns the multiplier as plain text, so "1.5000" and "1.5" are told apart and the
     * four-decimal scale is part of each check.
     */
    private String multiplier(Material material) {
        return server.plugin().supplyPricing().multiplier(new ItemStack(material)).toPlainString();
    }

    @Test
    void statusAndDebugShowTotalThresholdsMultiplierAndWorth() {
        // Pricing is off by default, so the multiplier is 1x and the worth is the base: one
        // diamond is 50 units (5 SP) and 64 diamonds are 3200 units (32 GP).
        String out = server.run("add Alice DIAMOND 10", "/supply recalc", "/supply status diamond", "/supply debug DIAMOND");
        assertShows(out, "Supply Status » Diamond", "Tracked » 10", "Scarce under » 25", "Surplus over » 200",
                "Pricing enabled » no", "Multiplier » 1x", "Supply Debug » Diamond", "Worth of 1 » 5 SP", "Worth of 64 » 32 GP",
                "Supply pricing is OFF");
    }

    @Test
    void totalsComeFromOnlineOfflineAndTouchedContainers() {
        // Bob's 7 diamonds still count after he quits, taken from his offline snapshot. The chest
        // counts as 4, its contents when it was closed; the 5 added later are not counted until a
        // rescan.
        String out = server.run("join Bob", "add Bob DIAMOND 7", "quit Bob", "add Alice IRON_INGOT 20",
                "chest Alice GOLD_INGOT 4", "open Alice", "close Alice", "chest Alice GOLD_INGOT 5", "/supply refresh", "/supply top");
        assertShows(out, "Supply totals recalculated", "#1 Iron Ingot » 20", "#2 Diamond » 7", "#3 Gold Ingot » 4");

        // Rescanning touched containers re-reads the one known chest, which now holds 4 + 5 = 9
        // gold ingots.
        assertShows(server.run("/supply rescan touched", "/supply status gold_ingot"), "Known: 1.", "Tracked » 9");
        // A player rescan re-reads online inventories, so Alice's iron becomes 20 + 5 = 25.
        assertShows(server.run("add Alice IRON_INGOT 5", "/supply rescan players", "/supply status iron-ingot"),
                "Rescanned 1 online player inventories.", "Tracked » 25");
    }

    @Test
    void pricingSwitchIsSavedAndChangesWorth() {
        // With pricing on, diamond at 1.3 gives 50 × 1.3 = 65 units (6 SP 5 CP) each and 4160
        // units (41 GP 6 SP) for 64. Iron at 0.85 gives 2.5 × 0.85 = 2.125, shown as 2.13 CP, and
        // 136 units (1 GP 3 SP 6 CP) for 64.
        String out = server.run("add Alice DIAMOND 10", "add Alice IRON_INGOT 300", "/supply pricing on",
                "/supply debug diamond", "/supply debug iron_ingot");
        assertShows(out, "Enabled and totals were recalculated.", "Multiplier » 1.3000x", "Worth of 1 » 6 SP 5 CP",
                "Worth of 64 » 41 GP 6 SP", "Multiplier » 0.8500x", "Worth of 1 » 2.13 CP", "Worth of 64 » 1 GP 3 SP 6 CP");
        assertTrue(config().getBoolean("supply-pricing.enabled", false));

        out = server.run("/supply pricing off", "/supply debug diamond");
        assertShows(out, "Disabled. Item values will use their base values.", "Worth of 1 » 5 SP");
        assertFalse(config().getBoolean("supply-pricing.enabled", true));
    }

    @Test
    void thresholdsAreSavedAndTheMultiplierFollows() {
        server.run("add Alice DIAMOND 10", "/supply pricing on");
        // The expected figures fit a linear rise from 1.0 at the threshold to 1.5 at zero: 10
        // against 25 gives 1.5 − 0.5 × 10/25 = 1.3, and 10 against 50 gives 1.4.
        assertShows(server.run("/supply set diamond scarce-under 50", "/supply status diamond"),
                "Diamond is now scarce under 50.", "Scarce under » 50", "Multiplier » 1.4000x");
        // A scarce threshold of 0 turns scarcity off. The 10 diamonds now exceed the surplus
        // threshold of 8, and the multiplier drops to 0.925.
        assertShows(server.run("/supply set diamond scarce-under 0", "/supply set DIAMOND surplus-over 8", "/supply status diamond"),
                "Diamond is now surplus over 8.", "Surplus over » 8", "Multiplier » 0.9250x");
        // The default of -1 proves the key was actually written as 0, rather than being absent.
        assertEquals(0, config().getInt("supply-pricing.thresholds.DIAMOND.scarce-under", -1));
        assertEquals(8, config().getInt("supply-pricing.thresholds.DIAMOND.surplus-over"));
    }

    @Test
    void playListenerFeedsTheTotals() {
        server.run("join Bob", "add Bob DIAMOND 7");
        // Join takes an online snapshot; the quit snapshot counts from the next recalculation.
        assertShows(server.run("quit Bob", "/supply status diamond"), "Tracked » 0");
        // A recalculation folds Bob's quit snapshot into the totals: one snapshot, 7 diamonds.
        assertShows(server.run("/supply recalc", "/supply status diamond"), "Tracked » 7", "Offline snapshots » 1");
        // Rejoining does not count Bob twice; the total stays 7.
        assertShows(server.run("join Bob", "/supply status diamond"), "Tracked » 7");

        // Closing the chest registers it as a known container, but its 5 diamonds count only from
        // the next recalculation, which brings the total to 12.
        assertShows(server.run("chest Alice DIAMOND 5", "open Alice", "close Alice", "/supply status diamond"),
                "Tracked » 7", "Known containers » 1");
        assertShows(server.run("/supply recalc", "/supply status diamond"), "Tracked » 12");
        // Breaking the chest removes it and its 5 diamonds at once, with no recalculation needed.
        assertShows(server.run("break Alice", "/supply status diamond"), "Tracked » 7", "Known containers » 0");
    }

    @Test
    void multiplierRules() {
        server.run("add Alice IRON_INGOT 100", "add Alice GOLD_INGOT 300", "add Alice EMERALD 1000", "/supply rescan players");
        // With pricing off the multiplier is exactly BigDecimal.ONE, even though the totals are
        // current.
        assertEquals(BigDecimal.ONE, server.plugin().supplyPricing().multiplier(new ItemStack(Material.DIAMOND)));
        server.run("/supply pricing on");
        // Diamond held at 0 gets 1.5, iron at 100 sits between the thresholds at 1.0, gold at 300
        // gets 0.85, and emerald at 1000 gets 0.7, the lowest value reached in these tests.
        assertEquals(List.of("1.5000", "1.0000", "0.8500", "0.7000"), List.of(multiplier(Material.DIAMOND),
                multiplier(Material.IRON_INGOT), multiplier(Material.GOLD_INGOT), multiplier(Material.EMERALD)));
        server.run("/supply set diamond scarce-under 0", "/supply set emerald surplus-over 0");
        // A threshold of 0 disables that side, so both materials fall back to 1.0000.
        assertEquals(List.of("1.0000", "1.0000"), List.of(multiplier(Material.DIAMOND), multiplier(Material.EMERALD)));
    }

    @Test
    void errors() {
        String out = server.run("/supply status foo", "/supply debug air", "/supply set diamond scarce-under x",
                "/supply set diamond scarce-under -1", "/supply set diamond plenty 5", "/supply pricing maybe",
                "join Bob", "as Bob /supply top", "/supply", "/supply set diamond 5");
        assertShows(out, "[console] Unknown material: foo. Example: COPPER_INGOT", "[console] Unknown material: air.",
                "[console] Amount must be a whole number.", "[console] Amount cannot be negative.",
                "[console] Use scarce-under or surplus-over.", "[console] Use /supply pricing on or /supply pricing off.",
                "[Bob] You do not have permission to inspect supply pricing.", "[console] Usage: /supply <status|debug> <material>");
        // Exactly two lines show this usage text: one from the bare /supply and one from "/supply
        // set diamond 5", which has too few arguments.
        assertEquals(2, out.split("Usage: /supply <status").length - 1);
        // None of the refused set commands saved a threshold for diamond.
        assertFalse(config().contains("supply-pricing.thresholds.DIAMOND"));
    }
}
