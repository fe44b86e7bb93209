/*
 * Exercises every /coin subcommand: give, value, inspect, audit, debug, refreshinventory, pack and
 * pack refresh, along with the refusals and the disabled switch. Each test starts a fresh StandIn
 * in a temporary folder with Alice as an operator and Bob as a plain player. It runs script lines
 * and checks both the printed text and the items left in inventories. Coin properties such as
 * worth, serial, model data and item model are read back through the plugin's currency item
 * service.
 */
package com.example.civeconomy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoinCommandTest {
    /**
     * This is the base path of the exported resource pack; the pack tests add the .zip and .sha1
     * endings to it.
     */
    private static final String PACK = "resourcepack/CivEconomy-Coins-ResourcePack-1.21.11";

    @TempDir
    Path folder;

    private StandIn server;
    private CurrencyItemService coins;

    /**
     * Runs before each test, so no players, items or config changes carry over from one test to
     * the next.
     */
    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder);
        coins = server.plugin().currencyItems();
        server.run("join Alice op", "join Bob");
    }

    /**
     * Reads one slot of the player's main inventory, where 0 is the first storage slot and 35 the
     * last.
     */
    private ItemStack slot(String player, int slot) {
        return server.player(player).getInventory().getItem(slot);
    }

    @Test
    void giveMakesValuedSerialCoinsAndDropsWhatDoesNotFit() {
        server.run("add Alice STONE 2240"); // 35 of the 36 storage slots
        // With only one slot free, 64 of the 70 coins go into slot 35 and the other 6 are dropped
        // at the player's location.
        String out = server.run("/coin give Alice gold 70");
        assertTrue(out.contains("Gave 70 gold pieces to Alice."), out);
        assertTrue(out.contains("[drop] 6 x PAPER at 0, 64, 0"), out);
        assertTrue(server.run("inv Alice").contains("inventory 35: 64 x PAPER \"Gold Coin\" [Worth 1 GP]"));
        ItemStack coin = slot("Alice", 35);
        // The stored worth of a gold coin is 100.00, which is displayed as 1 GP.
        assertEquals(new BigDecimal("100.00"), coins.coinValue(coin));
        assertNotNull(coins.serial(coin));
        // Gold carries custom model data 1003 and the gold coin item model; the debug test shows
        // 1001 for copper.
        assertEquals(1003, coin.getItemMeta().getCustomModelData());
        assertEquals("civeconomy:gold_coin", coin.getItemMeta().getItemModel().toString());
    }

    @Test
    void valueShowsTheHeldStack() {
        server.run("/coin give Alice silver 3");
        assertTrue(server.run("as Alice /coin value").contains("[Alice] ║ Held stack » 3 SP"));
    }

    @Test
    void inspectShowsDenominationEachStackAndSerial() {
        server.run("/coin give Alice platinum 2");
        String out = server.run("as Alice /coin inspect");
        // Platinum is 10 GP each, so two coins make 20 GP in the stack row, and the serial shown
        // must equal the one stored on the stack.
        assertTrue(out.contains("Denomination » platinum\n[Alice] ║ Each » 10 GP\n[Alice] ║ Stack » 20 GP\n"
                + "[Alice] ║ Serial » " + coins.serial(slot("Alice", 0))), out);
    }

    @Test
    void auditReportsSerialsHeldTwiceOnline() {
        server.run("/coin give Alice copper 5", "/coin give Bob copper 5");
        // The audit finds no repeat, so the two separate gives carry different serials.
        assertTrue(server.run("/coin audit").contains("No repeated online currency serials found."));

        // Two of Alice's coins move to Bob: both stacks now carry her serial.
        ItemStack part = slot("Alice", 0).clone();
        part.setAmount(2);
        slot("Alice", 0).setAmount(3);
        // The split leaves 3 coins with Alice and 2 with Bob under one serial, and the report
        // names Bob as holding the repeat.
        server.player("Bob").getInventory().addItem(part);
        assertTrue(server.run("/coin audit").contains("[console] ║ Bob has a repeated currency serial: " + coins.serial(part)));
    }

    @Test
    void auditListsAtMostTenFindings() {
        server.run("/coin give Alice copper 768"); // 12 stacks of one serial, 11 repeats
        String out = server.run("/coin audit");
        // The number of split pieces minus one counts the matches, and the -1 limit keeps a
        // trailing empty piece so a match at the very end still counts. With eleven repeats, ten
        // lines are shown plus one remainder line.
        assertEquals(10, out.split("has a repeated currency serial", -1).length - 1);
        assertTrue(out.contains("║ And 1 more."));
    }

    @Test
    void debugShowsTheVisualComponents() {
        server.run("/coin give Alice copper 3");
        // Copper maps to model data 1001 and the copper coin item model, and the coin's worth is
        // shown as 1 CP.
        assertTrue(server.run("as Alice /coin debug").contains("type=PAPER, amount=3, hasCustomModelData=true, customModelData=1001, "
                + "coinValue=1 CP, denomination=copper, hasItemModel=true, itemModel=civeconomy:copper_coin"));
    }

    @Test
    void refreshInventoryRewritesCoinsFromTheCurrentConfig() {
        server.run("/coin give Alice silver 5");
        // This coin is made from a bare value with no denomination. The report below counts 5
        // inventory coins, not 9, so these four are left out of the count.
        server.player("Alice").getInventory().addItem(coins.createCoin(new BigDecimal("2.50"), 4)); // no denomination
        server.player("Alice").getEnderChest().addItem(coins.createDenomination("gold", 2));
        String serial = coins.serial(slot("Alice", 0));
        // The silver definition is changed in memory without a reload, which shows that refresh
        // reads the current config.
        server.plugin().getConfig().set("physical-currency.denominations.silver.name", "&fSilver Mark");
        server.plugin().getConfig().set("physical-currency.denominations.silver.material", "GOLD_NUGGET");
        server.plugin().getConfig().set("physical-currency.denominations.silver.custom-model-data", 2002);

        String out = server.run("/coin refreshinventory Alice");
        assertTrue(out.contains("║ Player » Alice\n[console] ║ Inventory » 5 coins\n[console] ║ Ender chest » 2 coins"), out);
        assertTrue(out.contains("[Alice] ║ Your CivEconomy coin visuals were refreshed by staff."));
        assertTrue(server.run("inv Alice").contains("inventory 0: 5 x GOLD_NUGGET \"Silver Mark\" [Worth 1 SP]"));
        // The serial survives the rewrite while the material, name and model data change.
        assertEquals(serial, coins.serial(slot("Alice", 0)));
        assertEquals(2002, slot("Alice", 0).getItemMeta().getCustomModelData());
        // When players refresh their own coins, no staff notice is sent.
        assertFalse(server.run("as Alice /coin refreshinventory").contains("by staff"));
    }

    @Test
    void packShowsPathAndZipSha1AndWarnsWhenTheSavedSha1Differs() throws Exception {
        File zip = server.file(PACK + ".zip");
        // The SHA-1 of the zip bytes on disk, as lowercase hex, is what /coin pack is expected to
        // print.
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(zip.toPath())));
        String out = server.run("/coin pack");
        assertTrue(out.contains("[console] ║ File » " + zip.getPath()), out);
        assertTrue(out.contains("[console] ║ SHA1 » " + sha1), out);
        assertFalse(out.contains("Warning"));

        // An uppercase copy with a trailing newline raises no warning, so the comparison ignores
        // case and the line end; only a different value produces the warning.
        Files.writeString(server.file(PACK + ".sha1").toPath(), sha1.toUpperCase() + "\n");
        assertFalse(server.run("/coin pack").contains("Warning"));
        Files.writeString(server.file(PACK + ".sha1").toPath(), "0123abcd\n");
        assertTrue(server.run("/coin pack").contains("[console] ║ Warning » saved .sha1 differs: 0123abcd"));
    }

    @Test
    void packRefreshOverwritesZipAndSha1FromTheJar() throws Exception {
        for (String ending : List.of(".zip", ".sha1")) {
            // Both files are first overwritten with other text, so the refresh must really rewrite
            // them.
            Files.writeString(server.file(PACK + ending).toPath(), "stale");
        }
        assertTrue(server.run("/coin pack refresh").contains("Exported resource pack refreshed."));
        for (String ending : List.of(".zip", ".sha1")) {
            // Each exported file must equal, byte for byte, the resource at the same path on the
            // test classpath.
            try (InputStream packaged = getClass().getClassLoader().getResourceAsStream(PACK + ending)) {
                assertArrayEquals(packaged.readAllBytes(), Files.readAllBytes(server.file(PACK + ending).toPath()), ending);
            }
        }
    }

    @Test
    void refusesWhatItMustNotDo() {
        // Alice holds an ordinary item, so inspect finds no coin to read.
        server.run("hold Alice IRON_INGOT");
        String[][] cases = {
            {"as Bob /coin give Bob gold", "[Bob] You do not have permission to give physical currency."},
            {"as Bob /coin audit", "[Bob] You do not have permission to audit physical currency."},
            {"as Bob /coin debug", "[Bob] You do not have permission to debug currency visuals."},
            {"as Bob /coin pack", "[Bob] You do not have permission to view resource-pack setup details."},
            {"as Bob /coin pack refresh", "[Bob] You do not have permission to refresh the resource pack."},
            {"as Bob /coin refreshinventory", "[Bob] You do not have permission to refresh currency visuals."},
            {"as Bob /coin value", "[Bob] You are not holding physical currency."},
            {"as Alice /coin inspect", "[Alice] You are not holding valid CivEconomy currency."},
            {"/coin give Alice bronze", "[console] Unknown denomination. Use copper, silver, gold, or platinum."},
            {"/coin give Alice copper two", "[console] Amount must be a whole number."},
            {"/coin give Carol copper", "[console] That player must be online."},
            {"/coin refreshinventory Carol", "[console] That player must be online."},
            {"/coin value", "[console] Only players can check held currency."},
            {"/coin inspect", "[console] Only players can inspect held currency."},
            {"/coin debug", "[console] Only players can debug held currency visuals."},
            {"/coin refreshinventory", "[console] Console usage: /coin refreshinventory <player>"},
            {"/coin give Alice", "[console] Usage: /coin value, /coin inspect"},
        };
        for (String[] line : cases) {
            // Only the start of the output is compared, so any lines printed after the refusal do
            // not matter.
            assertTrue(server.run(line[0]).startsWith(line[1]), line[0]);
        }
        // Bob's refused give left his first slot empty.
        assertNull(slot("Bob", 0));
        // An amount of 0 still gives one coin instead of being refused.
        assertTrue(server.run("/coin give Bob copper 0").contains("Gave 1 copper pieces to Bob."));

        // With physical currency off, that message comes before any other check, even for an
        // operator's pack request.
        server.plugin().getConfig().set("physical-currency.enabled", false);
        assertEquals("[console] Physical currency is disabled.", server.run("/coin give Alice gold"));
        assertEquals("[Alice] Physical currency is disabled.", server.run("as Alice /coin pack"));
    }
}
