/*
 * Drives the /appraise command through scripted StandIn commands and checks the chat lines it
 * prints. Each test starts a fresh StandIn in a temporary folder, sets up players and items with
 * script lines, then runs the command and matches the expected lines. The tests cover a player's
 * inventory, the container a player looks at, how items are sorted into categories when
 * categories.yml is rewritten, and the refusals.
 */
package com.example.civeconomy;

import static com.example.civeconomy.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppraiseTest {
    @TempDir
    Path folder;

    @Test
    void playerAppraisalSplitsWorthByCategory() throws Exception {
        StandIn server = new StandIn(folder);
        // Sum check: 3 + 1 + 5.05 + 1 CP is 10.05 CP, and adding 1 SP gives 2 SP 0.05 CP, so ten
        // CP are carried into one SP in the display.
        server.run("join Alice op", "add Alice IRON_INGOT 4", "add Alice WHEAT 4", "/coin give Alice copper 3",
                "add Alice IRON_SWORD", "add Alice COBBLESTONE 5");
        // Coins are PAPER, which categories.yml lists under records, yet they count as currency.
        assertShows(server.run("/appraise Alice"), "[console] ║ Player Appraisal » Alice", "Currency » 3 CP", "Food » 1 CP",
                "Gear » 5.05 CP", "Goods » 1 CP", "Ores » 1 SP", "Records » 0 CP", "Total » 2 SP 0.05 CP");
    }

    @Test
    void containerAppraisalCoversTheChestLookedAt() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "chest Alice DIAMOND", "chest Alice BOOK 2");
        // Gear is listed at 0 CP with nothing in it, so a category appears even when empty; 5 SP
        // plus 3 CP makes the total.
        assertShows(server.run("as Alice /appraise container"), "[Alice] ║ Container Appraisal", "Ores » 5 SP",
                "Records » 3 CP", "Gear » 0 CP", "Total » 5 SP 3 CP");
    }

    @Test
    void categoryPrecedence() throws Exception {
        StandIn server = new StandIn(folder);
        Files.writeString(server.file("categories.yml").toPath(), """
                categories:
                  uncategorized-label: Misc
                  tools:
                    materials: [IRON_SWORD, PAPER]
                  valuables:
                    materials: [DIAMOND]
                  records:
                    custom-items: [merchant_ledger]
                  gems:
                    materials: [DIAMOND]
                """);
        // The rewritten file is only read after reloadPluginConfig, so this call must come before
        // the items are appraised.
        server.plugin().reloadPluginConfig();
        // Totals: 2 + 5.05 + 0.3 + 12.5 + 1.5 + 50 CP is 71.35 CP, shown as 7 SP 1.35 CP.
        server.run("join Alice op", "add Alice IRON_SWORD", "/coin give Alice copper 2", "add Alice PAPER",
                "/civitem give Alice merchant_ledger", "add Alice BOOK", "add Alice DIAMOND");
        // Quality item is gear though listed under tools; coin is currency though PAPER is listed; the
        // ledger goes by its id, a plain BOOK to the fallback; DIAMOND to the first section listing it.
        assertShows(server.run("/appraise Alice"), "Currency » 2 CP", "Gear » 5.05 CP", "Tools » 0.3 CP",
                "Records » 1 SP 2.5 CP", "Misc » 1.5 CP", "Valuables » 5 SP", "Gems » 0 CP", "Total » 7 SP 1.35 CP");
    }

    @Test
    void errorsForPermissionArgumentsOfflineAndConsole() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "join Bob");
        String usage = "[console] Usage: /appraise <player|container>";
        String[][] cases = {
            {"as Bob /appraise Alice", "[Bob] You do not have permission to appraise players."},
            {"/appraise", usage},
            {"/appraise Alice Bob", usage},
            {"/appraise Carol", "[console] That player must be online."},
            {"/appraise container", "[console] Only players can appraise a container by looking at it."},
            {"as Alice /appraise container", "[Alice] Look at a chest, barrel, shulker, or other container first."},
        };
        // The command text is passed as the failure message, so a failing case names itself.
        for (String[] c : cases) {
            assertEquals(c[1], server.run(c[0]), c[0]);
        }
    }
}
