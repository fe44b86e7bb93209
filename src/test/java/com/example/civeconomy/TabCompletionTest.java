/*
 * Tests tab completion through "tab console" lines. Each case pairs typed text with the exact
 * suggestion text StandIn prints after "[tab] ", comma-separated, where an empty string means no
 * suggestions. Keywords are matched on the typed prefix ignoring case, and player names are
 * offered only in the argument positions that take a player.
 */
package com.example.civeconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TabCompletionTest {
    @TempDir
    Path folder;

    /**
     * Prefixes each typed line with "tab console" and compares the whole output, so both the order
     * of suggestions and any extra ones matter.
     */
    private static void check(StandIn server, String[][] cases) {
        for (String[] line : cases) {
            assertEquals("[tab] " + line[1], server.run("tab console " + line[0]), line[0]);
        }
    }

    @Test
    void keywordsAreFilteredByTheTypedPrefixIgnoringCase() throws Exception {
        StandIn server = new StandIn(folder);
        // Upper and mixed case prefixes such as "RE" and "sEt" still match lowercase keywords. A
        // trailing space means an empty prefix, which lists every option in the command's own
        // order, not sorted ("status, top, rescan, fullscan, set"). Positions past the last
        // argument, such as after the coin type, offer nothing.
        check(server, new String[][] {
            {"/coin RE", "refreshinventory"},
            {"/coin pack r", "refresh"},
            {"/coin give Alice S", "silver"},
            {"/coin give Alice silver ", ""},
            {"/worth global ", "currency, food, gear, goods, ores, records"},
            {"/civevent ST", "status, start, stop"},
            {"/prices sEt", "setglobal, setcategory, sethand"},
            {"/prices setcategory O", "ores"},
            {"/civitem g", "give"},
            {"/civitem give Alice merchant_ledger 1 M", "master"},
            {"/quality S", "set"},
            {"/supply ", "status, top, rescan, fullscan, set"},
            {"/supply rescan T", "touched"},
            {"/supply fullscan c", "cancel"},
            {"/supply fullscan start world_", "world_nether, world_the_end"},
            {"/supply set DIAMOND s", "scarce-under, surplus-over"},
            {"/mount ", "stats, value, worth, reload"},
            {"/mount stats ", ""},
        });
    }

    @Test
    void playerNamesAreOfferedWhereTheCodeExpectsThem() throws Exception {
        StandIn server = new StandIn(folder);
        // Alice, Albert and Bob join in that order, and names are suggested in that same order.
        server.run("join Alice", "join Albert", "join Bob");
        // "aL" matches both Alice and Albert regardless of case. In /worth and /trade the keywords
        // come before the names, and "/appraise container " offers no names.
        check(server, new String[][] {
            {"/coin give aL", "Alice, Albert"},
            {"/worth ", "hand, container, global, sethand, Alice, Albert, Bob"},
            {"/appraise b", "Bob"},
            {"/appraise container ", ""},
            {"/trade A", "accept, Alice, Albert"},
            {"/trade accept B", "Bob"},
            {"/civitem give ", "Alice, Albert, Bob"},
        });
    }
}
