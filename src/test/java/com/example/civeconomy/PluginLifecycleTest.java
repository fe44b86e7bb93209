/*
 * Drives the plugin end to end through StandIn console lines. One test checks what enabling sets
 * up: the data files written to the plugin folder, every command answering, the listeners feeding
 * inventory worth, and the supply cache written on stop. The other checks that reloadPluginConfig
 * re-reads files edited on disk. Each test builds its own StandIn in a fresh JUnit temporary
 * folder, so files written by one test never reach the other.
 */
package com.example.civeconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginLifecycleTest {
    /**
     * JUnit injects a new empty directory for each test method, and it becomes the plugin data
     * folder.
     */
    @TempDir
    Path folder;

    @Test
    void enableWritesDefaultsAndRegistersCommandsAndListeners() throws Exception {
        StandIn server = new StandIn(folder);
        // Each path is resolved under the plugin data folder by StandIn.file, and the assertion
        // message names whichever file is missing.
        for (String file : List.of("config.yml", "item-values.yml", "weights.yml", "categories.yml", "price-modifiers.yml",
                "resourcepack/CivEconomy-Coins-ResourcePack-1.21.11.zip", "resourcepack/CivEconomy-Coins-ResourcePack-1.21.11.sha1")) {
            assertTrue(server.file(file).isFile(), file);
        }
        for (String command : List.of("civevent", "worth", "weight", "coin", "civitem", "quality", "appraise", "trade",
                "prices", "supply", "mount")) {
            assertNotNull(server.plugin().getCommand(command), command);
            // A command counts as registered when its output lacks the platform's "Unknown
            // command" text, whatever else it prints.
            assertTrue(!server.run("/" + command).contains("Unknown command"), command);
        }
        assertEquals("[tab] give", server.run("tab console /civitem g"));

        // The four listeners: join (supply), quit (trade and supply), container close, death.
        server.run("join Alice op", "hold Alice IRON_INGOT 3", "/coin give Alice copper 2", "tick 10");
        // The worth line is three iron ingots at 2.5 CP each, which is the base iron value the
        // worth tests also expect.
        assertTrue(server.run("inv Alice").contains("Worth: 7.5 CP"));

        server.console().stop();
        // supply-cache.yml is read only after the console stops, and it must hold a totals key, so
        // supply totals are written out at shutdown.
        assertTrue(Files.readString(server.file("supply-cache.yml").toPath()).contains("totals"));
    }

    @Test
    void reloadRereadsConfigAndFileBackedServices() throws Exception {
        StandIn server = new StandIn(folder);
        server.run("join Alice op", "hold Alice IRON_INGOT");
        Files.writeString(server.file("item-values.yml").toPath(), "items:\n  IRON_INGOT: '9.00'\n");
        Files.writeString(server.file("config.yml").toPath(),
                Files.readString(server.file("config.yml").toPath()).replace("gold-abbreviation: GP", "gold-abbreviation: Crowns"));
        // Before the reload the held ingot still shows the old 2.5 CP, so values read at enable
        // stay in use even after the files change on disk.
        assertTrue(server.run("as Alice /worth hand").contains("Each » 2.5 CP"));

        server.plugin().reloadPluginConfig();
        assertTrue(server.run("as Alice /worth hand").contains("Each » 9 CP"));
        // 100 base units print as one gold unit, and the label now comes from the edited config
        // line.
        assertEquals("1 Crowns", server.plugin().formatMoney(new java.math.BigDecimal("100")));
        assertTrue(YamlConfiguration.loadConfiguration(server.file("config.yml")).contains("mount-values"));
    }
}
