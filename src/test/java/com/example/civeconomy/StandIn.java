package com.example.civeconomy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Console;
import standin.StandinPlayer;

/**
 * Test helper: the stand-in server with CivEconomy enabled in a temporary folder, played through
 * console lines as the README describes.
 */
final class StandIn {
    /** Synchronized, as a full scan logs from its own thread. */
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Console console;

    StandIn(Path folder) throws Exception {
        console = new Console(folder.toFile(), output::add);
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            console.execute(line);
        }
        synchronized (output) {
            return String.join("\n", output.subList(from, output.size()));
        }
    }

    CivEconomyPlugin plugin() {
        return (CivEconomyPlugin) console.plugin();
    }

    Console console() {
        return console;
    }

    StandinPlayer player(String name) {
        return console.player(name);
    }

    File file(String name) {
        return new File(plugin().getDataFolder(), name);
    }

    /** Fails unless the output holds each part. */
    static void assertShows(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part + " not in:\n" + out);
        }
    }
}
