/*
 * Checks the /weight, /civitem and /quality commands through StandIn, comparing exact chat output
 * and the resulting item stacks. Weight and worth are read back after items are given or
 * relabelled, so the tests also confirm that the quality lore line and the custom item id feed
 * into those calculations.
 */
package com.example.civeconomy;

import static com.example.civeconomy.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemCommandsTest {
    @TempDir
    Path folder;

    /**
     * Each case is a command and its full expected output. The command is also the failure
     * message, so a mismatch names the step. An empty expectation asserts that the command printed
     * nothing.
     */
    static void check(StandIn server, String[][] cases) {
        for (String[] c : cases) {
            assertEquals(c[1], server.run(c[0]), c[0]);
        }
    }

    @Test
    void weightIsBaseTimesQualityMultiplierTimesAmount() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "hold Alice BOOK 2");
        ItemStack book = server.player("Alice").getInventory().getItemInMainHand();
        ItemMeta meta = book.getItemMeta();
        // This quality line is written by hand instead of through /quality, yet /weight below
        // still applies the crude multiplier to it.
        meta.setLore(List.of("Quality: Crude"));
        book.setItemMeta(meta);
        // The commands run in order, and each hold replaces the held item. For example, ten
        // cobblestone weigh 20.00, so one weighs 2.00 and no quality applies. Dirt weighs 0.00.
        // The console has no held item to check.
        check(server, new String[][] {
            {"as Alice /weight", "[Alice] Held item weight: 0.60"},
            {"hold Alice COBBLESTONE 10", ""},
            {"as Alice /weight", "[Alice] Held item weight: 20.00"},
            {"hold Alice IRON_SWORD", ""},
            {"as Alice /quality set crude", "[Alice] Set held item quality to crude."},
            {"as Alice /weight", "[Alice] Held item weight: 3.00"},
            {"hold Alice DIRT 5", ""},
            {"as Alice /weight", "[Alice] Held item weight: 0.00"},
            {"/weight", "[console] Only players can check held items."},
        });
    }

    @Test
    void civitemGivesTaggedItemValuedWeighedAndCategorisedById() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "join Bob");
        assertShows(server.run("/civitem give Alice iron_longsword 1 master"), "Gave 1 iron_longsword to Alice.");
        ItemStack sword = server.player("Alice").getInventory().getItemInMainHand();
        // The given item carries its custom id, and that id, not the IRON_SWORD material, decides
        // its name, lore, worth, weight and category below.
        assertEquals("iron_longsword", server.plugin().itemValues().customItemId(sword));
        assertShows(server.run("inv Alice"),
                "0: 1 x IRON_SWORD \"Iron Longsword\" [Quality: Master | A long blade forged in the capital.");
        // The custom sword is worth 6 SP in its stack and sits in the "gear" category, values that
        // the plain iron sword tested elsewhere (5.05 CP) does not give.
        assertShows(server.run("as Alice /worth"), "Stack » 6 SP", "Category » gear");
        assertEquals("[Alice] Held item weight: 2.70", server.run("as Alice /weight"));

        // The ledger has no quality, so the quality word adds no line.
        assertShows(server.run("/civitem give Bob merchant_ledger 3 master"), "Gave 3 merchant_ledger to Bob.");
        assertShows(server.run("inv Bob"), "0: 3 x BOOK \"Merchant Ledger\" [Records of the guild trade.]");
        // Three ledgers are worth 3 SP 7.5 CP in total, which is 12.50 CP each. Their category is
        // the custom "records".
        assertShows(server.run("as Bob /worth"), "Stack » 3 SP 7.5 CP", "Category » records");
        assertEquals("[Bob] Held item weight: 1.50", server.run("as Bob /weight"));
    }

    @Test
    void civitemErrorsGiveNothing() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "join Bob");
        check(server, new String[][] {
            {"/civitem give Alice sword", "[console] Unknown custom item. Defined: iron_longsword, merchant_ledger"},
            {"/civitem give Alice merchant_ledger x", "[console] Amount must be a whole number of at least 1."},
            {"/civitem give Alice merchant_ledger 0", "[console] Amount must be a whole number of at least 1."},
            {"/civitem give Alice iron_longsword 1 shiny", "[console] Quality must be crude, fine, or master."},
            {"/civitem give Carol merchant_ledger", "[console] That player must be online."},
            {"/civitem give Alice", "[console] Usage: /civitem give <player> <id> [amount] [crude|fine|master]"},
            {"as Bob /civitem give Bob merchant_ledger", "[Bob] You do not have permission to give custom items."},
            {"inv Alice", ""},
            {"inv Bob", ""},
        });
    }

    @Test
    void qualitySetWritesOneLoreLineThatWorthAndWeightFollow() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "hold Alice IRON_SWORD");
        assertEquals("[Alice] Set held item quality to master.", server.run("as Alice /quality set master"));
        // Master turns the plain sword's 5.05 into 7.58, which is 5.05 × 1.5 = 7.575 rounded half
        // up.
        assertShows(server.run("as Alice /worth"), "Each » 5.05 CP", "Stack » 7.58 CP");
        assertEquals("[Alice] Held item weight: 2.25", server.run("as Alice /weight"));

        // The upper-case word is accepted, and setting quality again replaces the existing line
        // rather than adding a second one, as the count check below requires.
        server.run("as Alice /quality set CRUDE");
        List<String> lore = server.player("Alice").getInventory().getItemInMainHand().getItemMeta().getLore();
        // The lore line may carry a colour code, so colour is stripped before the text is
        // compared.
        assertEquals("Quality: Crude", org.bukkit.ChatColor.stripColor(lore.get(0)));
        assertEquals(1, lore.stream().filter(line -> line.contains("Quality:")).count(), lore.toString());
        // Crude gives 5.05 × 0.75 = 3.7875, shown as 3.79.
        assertShows(server.run("as Alice /worth"), "Stack » 3.79 CP");
    }

    @Test
    void qualityErrors() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "join Bob", "hold Bob IRON_SWORD");
        // Checks run in a fixed order: permission, player-only, held item, item kind, quality
        // word, then usage. The holds in between move Alice past each check in turn.
        check(server, new String[][] {
            {"as Bob /quality set fine", "[Bob] You do not have permission to set item quality."},
            {"/quality set fine", "[console] Only players can set held item quality."},
            {"as Alice /quality set fine", "[Alice] Hold an item first."},
            {"hold Alice COBBLESTONE", ""},
            {"as Alice /quality set fine", "[Alice] Only tools, weapons, and armour can have quality."},
            {"hold Alice IRON_SWORD", ""},
            {"as Alice /quality set shiny", "[Alice] Quality must be crude, fine, or master."},
            {"as Alice /quality master", "[Alice] Usage: /quality set <crude|fine|master>"},
        });
        String inventories = server.run("inv Alice", "inv Bob");
        assertShows(inventories, "Alice inventory 0: 1 x IRON_SWORD", "Bob inventory 0: 1 x IRON_SWORD");
        // None of the failed commands wrote a quality line to either sword.
        assertTrue(!inventories.contains("Quality"), inventories);
    }
}
