/*
 * Tests /worth: the held item's worth, a player's carried total, the paged ranking of online
 * players, saving values and categories with sethand, the container a player looks at, and every
 * refusal message. Money prints as gold, silver and copper at 10 CP per SP and 10 SP per GP,
 * dropping trailing zeros: 12 units show as 1 SP 2 CP and 2.50 as 2.5 CP. Each test uses its own
 * StandIn in a fresh temporary folder.
 */
package com.example.civeconomy;

import static com.example.civeconomy.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorthCommandTest {
    @TempDir
    Path folder;

    @Test
    void handShowsAmountEachStackAndCategory() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "hold Alice IRON_INGOT 3");
        // The bare /worth from a player gives the same output as /worth hand.
        for (String line : List.of("as Alice /worth", "as Alice /worth hand")) {
            // Three ingots at 2.5 CP each make a stack worth 7.5 CP.
            assertShows(server.run(line), "Item Worth » Iron Ingot", "[Alice] ║ Amount » 3", "Each » 2.5 CP", "Stack » 7.5 CP",
                    "Category » ores");
        }
    }

    @Test
    void playerTotalCoversStorageArmourAndOffhand() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Bob", "add Bob IRON_INGOT 4");
        // In the player inventory's index layout, 36 to 39 are the armour slots and 40 is the
        // offhand, so the total includes these two items only if those slots are counted.
        server.player("Bob").getInventory().setItem(36, new ItemStack(Material.IRON_HELMET));
        server.player("Bob").getInventory().setItem(40, new ItemStack(Material.DIAMOND));
        // 10 + 12.50 + 50
        assertShows(server.run("/worth Bob"), "[console] ║ Carried Worth » Bob", "Total » 7 SP 2.5 CP");
    }

    @Test
    void globalRanksOnlinePlayersInPagesOfTen() throws Exception {
        StandIn server = new StandIn(folder);
        for (int i = 1; i <= 11; i++) {
            // P1 holds one wheat and P2 to P11 each hold i iron ingots. P11 has 11 × 2.5 = 27.5 (2
            // SP 7.5 CP), P2 has 5 CP, and P1's wheat at 0.25 CP ranks last.
            server.run("join P" + i, "hold P" + i + (i == 1 ? " WHEAT" : " IRON_INGOT " + i));
        }
        String first = server.run("/worth global");
        assertShows(first, "Global carried worth » Page 1/2", "#1 P11 » 2 SP 7.5 CP", "#10 P2 » 5 CP");
        // Eleven players at ten per page make two pages, so page 1 stops at #10.
        assertFalse(first.contains("#11"), first);
        assertShows(server.run("/worth global 2"), "Page 2/2", "#11 P1 » 0.25 CP");
        // A page number past the end shows the last page instead of failing.
        assertShows(server.run("/worth global 9"), "Page 2/2", "#11 P1");
        // The category name is matched ignoring case. The count still reads Page 1/2, so players
        // holding no food remain in the ranking.
        assertShows(server.run("/worth global FOOD"), "Global food worth » Page 1/2", "#1 P1 » 0.25 CP");
        assertEquals("[console] Unknown worth category. Available: currency, food, gear, goods, ores, records",
                server.run("/worth global bogus"));
        // Here the category is valid and only the page argument, x, is rejected.
        assertEquals("[console] Page must be a whole number.", server.run("/worth global ores x"));
    }

    @Test
    void sethandSavesMaterialOrNamedItemAndCategory() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "hold Alice COBBLESTONE 2");
        // The category typed as Building is saved in lower case, and the value 1.5 is stored as
        // the two-decimal string "1.50".
        assertEquals("[Alice] Saved held item value as 1.5 CP and added COBBLESTONE to category 'building'.",
                server.run("as Alice /worth sethand 1.5 Building"));
        server.run("hold Alice NAME_TAG");
        ItemStack tag = server.player("Alice").getInventory().getItemInMainHand();
        ItemMeta meta = tag.getItemMeta();
        // The display name carries a colour code, yet the saved id starts with the lowercase
        // material and name, as the check on id shows.
        meta.setDisplayName("§6Royal Seal");
        tag.setItemMeta(meta);
        assertEquals("[Alice] Saved held item value as 1 SP 2 CP and added it to category 'treasure'.",
                server.run("as Alice /worth sethand 12 treasure"));

        YamlConfiguration values = YamlConfiguration.loadConfiguration(server.file("item-values.yml"));
        YamlConfiguration categories = YamlConfiguration.loadConfiguration(server.file("categories.yml"));
        assertEquals("1.50", values.getString("items.COBBLESTONE"));
        // The single key under named-items is the generated id for the named tag.
        String id = values.getConfigurationSection("named-items").getKeys(false).iterator().next();
        assertTrue(id.startsWith("name_tag_royal_seal_"), id);
        assertEquals("12.00", values.getString("named-items." + id + ".worth"));
        assertEquals("NAME_TAG", values.getString("named-items." + id + ".material"));
        assertEquals(List.of("COBBLESTONE"), categories.getStringList("categories.building.materials"));
        assertEquals(List.of(id), categories.getStringList("categories.treasure.named-items"));

        assertShows(server.run("as Alice /worth"), "Stack » 1 SP 2 CP", "Category » treasure");
        server.run("hold Alice NAME_TAG");
        // A plain NAME_TAG without the name falls back to its material value of 1 SP and the
        // category goods.
        assertShows(server.run("as Alice /worth"), "Stack » 1 SP", "Category » goods");
    }

    @Test
    void containerTotalsTheChestLookedAtWithinSixBlocks() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice", "chest Alice DIAMOND 2", "chest Alice IRON_INGOT 4");
        // The chest at 0, 65, 2 holds 2 diamonds and 4 iron: 100 + 10 = 110 units, which prints as
        // 1 GP 1 SP.
        assertShows(server.run("as Alice /worth container"), "[Alice] ║ Container Worth", "Block » Chest",
                "Location » world 0, 65, 2", "Total » 1 GP 1 SP");

        World world = server.console().world();
        world.getBlockAt(0, 65, 2).setType(Material.AIR);
        // The barrel at distance 8 is beyond the six-block reach, so the command refuses.
        world.getBlockAt(0, 65, 8).setType(Material.BARREL);
        String none = "[Alice] Look at a chest, barrel, shulker, or other container first.";
        assertEquals(none, server.run("as Alice /worth container"));
        world.getBlockAt(0, 65, 6).setType(Material.BARREL);
        // The barrel at 0, 65, 6 is within reach and empty, so its total is 0 CP.
        assertShows(server.run("as Alice /worth container"), "Block » Barrel", "world 0, 65, 6", "Total » 0 CP");
        // Stone at 0, 65, 2 now stands between Alice and the barrel, and the command refuses
        // rather than looking past it.
        world.getBlockAt(0, 65, 2).setType(Material.STONE);
        assertEquals(none, server.run("as Alice /worth container"));
    }

    @Test
    void errorsForPermissionArgumentsOfflineConsoleAndEmptyHand() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "join Bob", "hold Bob DIAMOND");
        // Each pair is a console line and its exact output. "hold Alice GRAVEL" prints nothing. A
        // value of 0 is accepted, since only negative values are refused, and it saves with a
        // message that names no category.
        String[][] cases = {
            {"as Bob /worth Alice", "[Bob] You do not have permission to check other players."},
            {"as Bob /worth global", "[Bob] You do not have permission to check global worth."},
            {"as Bob /worth sethand 5", "[Bob] You do not have permission to set item worth."},
            {"/worth", "[console] Console must use /worth <player> or /worth global."},
            {"/worth container", "[console] Only players can check a container by looking at it."},
            {"/worth sethand 5", "[console] Only players can set held item worth."},
            {"as Alice /worth", "[Alice] Hold an item first."},
            {"as Alice /worth sethand 5", "[Alice] Hold an item first."},
            {"hold Alice GRAVEL", ""},
            {"as Alice /worth sethand", "[Alice] Usage: /worth sethand <value> [category]"},
            {"as Alice /worth sethand ten", "[Alice] Value must be a number, like 12 or 12.50."},
            {"as Alice /worth sethand -1", "[Alice] Value cannot be negative."},
            {"as Alice /worth sethand 0", "[Alice] Saved held item value as 0 CP in item-values.yml."},
            {"quit Bob", "[server] Bob left"},
            {"/worth Bob", "[console] That player must be online for carried-worth checks."},
        };
        for (String[] c : cases) {
            assertEquals(c[1], server.run(c[0]), c[0]);
        }
        YamlConfiguration values = YamlConfiguration.loadConfiguration(server.file("item-values.yml"));
        // Gravel is saved as "0.00". Diamond keeps its default "50.00" because Bob's sethand was
        // refused.
        assertEquals("0.00", values.getString("items.GRAVEL"));
        assertEquals("50.00", values.getString("items.DIAMOND"));
    }
}
