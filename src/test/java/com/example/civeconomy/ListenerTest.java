/*
 * Checks the event listeners that keep "[Worth: …]" tooltip lines on inventory items up to date on
 * join, open, click and pickup, and the death handling that always drops coins. The tests read
 * state through StandIn's "inv" and "[drop]" lines and flip config values directly to switch
 * features off.
 */
package com.example.civeconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListenerTest {
    @TempDir
    Path folder;

    @Test
    void tooltipsFollowJoinOpenClickAndPickup() throws Exception {
        StandIn server = new StandIn(folder);
        // Join, hold and "tick 7" take 9 ticks; the first inv line runs the tenth.
        server.run("join Alice op", "hold Alice IRON_INGOT 2", "tick 7");
        // The tooltip appears only from the tenth tick on. Two iron ingots are 2 × 2.50 = 5 CP.
        assertEquals("[inv] Alice inventory 0: 2 x IRON_INGOT\n[inv] Alice inventory 0: 2 x IRON_INGOT [Worth: 5 CP]",
                server.run("inv Alice", "inv Alice"));

        server.run("chest Alice DIAMOND 2", "open Alice");
        // Two diamonds are shown as 1 GP, which is 100 CP, or 50 CP each.
        assertTrue(server.run("inv Alice").contains("window 0: 2 x DIAMOND [Worth: 1 GP]"));

        // The click swaps hand and slot; the next tick rewrites both lines at the new prices.
        server.run("/prices setglobal 2", "click Alice 0");
        String out = server.run("inv Alice");
        assertTrue(out.contains("inventory 0: 2 x DIAMOND [Worth: 2 GP]"), out);
        assertTrue(out.contains("window 0: 2 x IRON_INGOT [Worth: 1 SP]"), out);

        server.run("pickup Alice COAL 4");
        assertTrue(server.run("inv Alice").contains("inventory 1: 4 x COAL [Worth: 4 CP]"));
    }

    @Test
    void tooltipsSkipCoinsAndAreStrippedWhenShowWorthIsOff() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "/coin give Alice copper 3", "add Alice IRON_INGOT", "tick 10");
        String out = server.run("inv Alice");
        // "[Worth 1 CP]" without a colon is the coin's own lore. The trailing newline proves that
        // no tooltip was appended to it.
        assertTrue(out.contains("inventory 0: 3 x PAPER \"Copper Coin\" [Worth 1 CP]\n"), out);
        assertTrue(out.contains("inventory 1: 1 x IRON_INGOT [Worth: 2.5 CP]"), out);

        server.plugin().getConfig().set("item-tooltips.show-worth", false);
        server.run("pickup Alice COAL");
        // With show-worth off, the next pickup strips existing tooltip lines as well as adding
        // none.
        assertFalse(server.run("inv Alice").contains("Worth:"));
    }

    @Test
    void coinsDropOnDeathEvenWithKeepInventory() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "/coin give Alice gold 5", "add Alice IRON_INGOT 3");
        String out = server.run("die Alice keep", "inv Alice");
        // Coins drop even with keep inventory, and the dropped paper carries no "Copper/Gold Coin"
        // name in the drop line. The iron stays in slot 1.
        assertTrue(out.contains("[drop] 5 x PAPER at 0, 64, 0"), out);
        assertFalse(out.contains("PAPER \""), out);
        assertTrue(out.contains("[inv] Alice inventory 1: 3 x IRON_INGOT"), out);

        server.run("/coin give Alice gold 5");
        out = server.run("die Alice", "inv Alice");
        assertTrue(out.contains("[drop] 5 x PAPER") && out.contains("[drop] 3 x IRON_INGOT"), out);
        // Without keep inventory, coins and iron both drop and the inventory is left empty.
        assertFalse(out.contains("[inv]"), out);

        server.plugin().getConfig().set("physical-currency.enabled", false);
        // A coin made directly while physical currency is disabled stays in slot 0 on death and is
        // not dropped.
        server.player("Alice").getInventory().addItem(server.plugin().currencyItems().createDenomination("gold", 5));
        out = server.run("die Alice keep", "inv Alice");
        assertFalse(out.contains("[drop]"), out);
        assertTrue(out.contains("[inv] Alice inventory 0: 5 x PAPER \"Gold Coin\""), out);
    }
}
