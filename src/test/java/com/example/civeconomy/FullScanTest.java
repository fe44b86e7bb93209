/*
 * Tests the full supply scan by writing a real region file and player data files into the
 * temporary world folder, then driving the plugin through console commands. A small NBT and
 * zlib/gzip writer builds the chunk and player payloads, so the scanner and NbtReader read the
 * same bytes a server would store. Each test gets a fresh StandIn server from start(), and
 * `region` and `playerData` write into that server's world folder. The scan runs off the command
 * thread, and "tick 2" lets its results be applied before status is queried.
 */
package com.example.civeconomy;

import static com.example.civeconomy.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FullScanTest {
    @TempDir
    Path folder;
    StandIn server;
    /**
     * The server's world folder; `region` and `playerData` write beneath it, so it must be set
     * before either helper runs.
     */
    File world;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder);
        world = server.console().world().getWorldFolder();
    }

    // A tiny NBT writer: maps are compounds, lists are lists, boxed numbers, strings and arrays their own tags.
    private static int type(Object value) {
        // The list order fixes the tag ids: Byte is 1, Map is 10, long[] is 12. Inserting an entry
        // would shift every later id.
        List<Class<?>> types = List.of(Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class,
                byte[].class, String.class, List.class, Map.class, int[].class, long[].class);
        for (int index = 0; index < types.size(); index++) {
            if (types.get(index).isInstance(value)) {
                return index + 1;
            }
        }
        // Any value outside the list, such as a Boolean or a Character, stops the writer here
        // instead of emitting a bad tag.
        throw new IllegalArgumentException(String.valueOf(value));
    }

    private static void payload(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                out.writeByte(type(entry.getValue()));
                // Every compound key must be a String; a non-String key fails this cast.
                out.writeUTF((String) entry.getKey());
                payload(out, entry.getValue());
            }
            // The end tag closes the compound. Nested maps get their own, which makes the
            // recursion self-delimiting.
            out.writeByte(0);
        } else if (value instanceof List<?> list) {
            // An empty list gets element type 0. A non-empty list takes its type from the first
            // element only, so mixed lists would be written with a wrong type.
            out.writeByte(list.isEmpty() ? 0 : type(list.get(0)));
            out.writeInt(list.size());
            for (Object element : list) {
                payload(out, element);
            }
        } else if (value instanceof Byte b) {
            out.writeByte(b);
        } else if (value instanceof Short s) {
            out.writeShort(s);
        } else if (value instanceof Integer i) {
            out.writeInt(i);
        } else if (value instanceof Long l) {
            out.writeLong(l);
        } else if (value instanceof Float f) {
            out.writeFloat(f);
        } else if (value instanceof Double d) {
            out.writeDouble(d);
        } else if (value instanceof String s) {
            out.writeUTF(s);
        } else if (value instanceof byte[] bytes) {
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (value instanceof int[] ints) {
            out.writeInt(ints.length);
            for (int i : ints) {
                out.writeInt(i);
            }
        } else {
            long[] longs = (long[]) value;
            out.writeInt(longs.length);
            for (long l : longs) {
                out.writeLong(l);
            }
        }
    }

    private static byte[] nbt(Map<String, Object> root) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The root is a compound, tag 10 from `type`, with an empty name, as NbtReader.read
        // expects at the start of the stream.
        out.writeByte(10);
        out.writeUTF("");
        payload(out, root);
        return bytes.toByteArray();
    }

    private static byte[] compress(byte[] data, boolean gzip) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which flushes the deflater and the gzip trailer
        // before the bytes are taken. Reading earlier would give truncated data.
        try (OutputStream out = gzip ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /**
     * One chest at x, 64, 5 holding `diamonds` diamonds. Tests vary x to put chests inside or
     * outside the world border.
     */
    private static Map<String, Object> chest(int x, int diamonds) {
        return Map.of("id", "minecraft:chest", "x", x, "y", 64, "z", 5,
                "Items", List.of(Map.of("id", "minecraft:diamond", "count", diamonds)));
    }

    /** region/r.0.0.mca holding chunk 0,0 (index 0, sector 2) with these block entities. */
    private void region(Map<?, ?>... blockEntities) throws IOException {
        byte[] chunk = compress(nbt(Map.of("xPos", 0, "zPos", 0, "block_entities", List.of(blockEntities))), false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Location entry for chunk 0,0: sector offset 2 in the upper bits and a length of 1 sector
        // in the low byte. Payload sizes below 4091 bytes fit that one sector.
        out.writeInt(2 << 8 | 1);
        // The 4 bytes just written plus 8188 zeros make the 8192-byte header of location and
        // timestamp tables, so the chunk starts at sector 2.
        out.write(new byte[8188]);
        // The stored length counts the compression-type byte that follows, hence the +1.
        out.writeInt(chunk.length + 1);
        // Compression type 2 is zlib, which matches `compress(..., false)` and its
        // DeflaterOutputStream.
        out.writeByte(2);
        out.write(chunk);
        // Pads the 5-byte chunk header plus payload to a whole 4096-byte sector. For a 100-byte
        // payload that is 4096 − 105 = 3991 zeros. A total already on a sector boundary gets a
        // full extra sector of zeros.
        out.write(new byte[4096 - (chunk.length + 5) % 4096]);
        Files.createDirectories(world.toPath().resolve("region"));
        Files.write(world.toPath().resolve("region/r.0.0.mca"), bytes.toByteArray());
    }

    private void playerData(UUID uuid, byte[] data) throws IOException {
        Files.createDirectories(world.toPath().resolve("playerdata"));
        Files.write(world.toPath().resolve("playerdata/" + uuid + ".dat"), data);
    }

    private void playerData(UUID uuid, int inventory, byte ender) throws IOException {
        // Player files are gzip, unlike region chunks. Inventory uses a "count" int, and
        // EnderItems uses a "Count" byte, so the scanner is exercised on both spellings.
        playerData(uuid, compress(nbt(Map.of("Inventory", List.of(Map.of("id", "minecraft:diamond", "count", inventory)),
                "EnderItems", List.of(Map.of("id", "minecraft:diamond", "Count", ender)))), true));
    }

    @Test
    void fullScanReadsRegionChunksAndPlayerData() throws Exception {
        region(chest(5, 3));
        playerData(UUID.randomUUID(), 5, (byte) 2);
        assertShows(server.run("/supply fullscan start world"), "World » world", "Started async scan");
        String out = server.run("tick 2", "/supply fullscan status", "/supply status diamond");
        // The 10 diamonds tracked are the chest's 3 plus the offline player's 5 in the inventory
        // and 2 in the ender chest.
        assertShows(out, "Full supply scan complete. Scanned 1 chunks, 1 containers, and 1 offline player files.",
                "Tracked » 10", "Known containers » 1", "Offline snapshots » 1");
    }

    @Test
    void scanKeepsInsideTheBorderSkipsOnlinePlayersAndReplacesTheCache() throws Exception {
        server.run("join Alice op", "chest Alice GOLD_INGOT 4", "open Alice", "close Alice", "/supply recalc");
        // With a border of size 20, the chest at x 5 is counted and the one at x 12 is not, which
        // gives "1 containers".
        server.console().world().getWorldBorder().setSize(20);
        region(chest(5, 3), chest(12, 40));
        // Alice is online, so her 50-diamond file is skipped ("0 offline player files") and only
        // the 3 chest diamonds remain.
        playerData(server.player("Alice").getUniqueId(), 50, (byte) 0);
        assertShows(server.run("/supply fullscan start"), "World » all");
        String out = server.run("tick 2", "/supply fullscan status", "/supply status diamond", "/supply status gold_ingot");
        // "Tracked » 0" is gold: the gold chest tallied by /supply recalc is gone, because a
        // finished scan replaces the cached totals.
        assertShows(out, "1 containers, and 0 offline player files.", "Tracked » 3", "Tracked » 0", "Known containers » 1");
    }

    @Test
    void nbtReaderReadsEveryTagType() throws Exception {
        Map<String, Object> plain = Map.of("byte", (byte) 1, "short", (short) 2, "int", 3, "long", 4L, "float", 5.5f,
                "double", 6.25, "string", "seven", "list", List.of(8, 9), "compound", Map.of("ten", "x"));
        // The array entries are kept out of `plain` because assertEquals on maps compares arrays
        // by identity. They are removed and checked one by one before the maps are compared.
        Map<String, Object> root = new HashMap<>(plain);
        root.putAll(Map.of("bytes", new byte[] {1, 2}, "ints", new int[] {3, 4}, "longs", new long[] {5L, 6L}));
        @SuppressWarnings("unchecked")
        Map<String, Object> read = (Map<String, Object>) NbtReader.read(new ByteArrayInputStream(nbt(root)));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) read.remove("bytes"));
        assertArrayEquals(new int[] {3, 4}, (int[]) read.remove("ints"));
        assertArrayEquals(new long[] {5L, 6L}, (long[]) read.remove("longs"));
        assertEquals(plain, read);
        // Tag id 13 is past the last id `type` can produce (12), so the reader must reject it
        // rather than read on.
        assertThrows(IOException.class, () -> NbtReader.read(new ByteArrayInputStream(new byte[] {10, 0, 0, 13, 0, 0})));
    }

    @Test
    void unknownWorldDoesNotStartAndCancelLeavesTheCache() throws Exception {
        // "nether" matches no loaded world, so nothing starts and the cache stays empty for the
        // rest of the test.
        assertShows(server.run("/supply fullscan start nether"), "Full scan did not start. No loaded worlds matched 'nether'.");

        region(chest(5, 3));
        // Plain text is not gzip, so reading this file fails and the scanner logs the failure.
        playerData(UUID.randomUUID(), "not gzip".getBytes());
        // The scan logs the unreadable player file; holding it there keeps the scan running until cancelled.
        CountDownLatch reached = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        server.plugin().getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Blocks the scan's logging call until `release` fires. The 10-second timeout
                // keeps the scan thread from hanging forever if the test fails first.
                if (record.getMessage().startsWith("Could not scan offline player inventory")) {
                    reached.countDown();
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        String out;
        try {
            server.run("/supply fullscan start world");
            // Once the log line has been reached, the scan is known to be mid-way through player
            // data, so the second start, the cancel and the status below all see it running.
            assertTrue(reached.await(10, TimeUnit.SECONDS));
            out = server.run("/supply fullscan start", "/supply fullscan cancel", "/supply fullscan status");
        } finally {
            // Released in finally so the scan thread can continue and notice the cancellation,
            // even when an assertion above throws.
            release.countDown();
        }
        // After release and two ticks the cancelled scan reports, and diamonds stay at 0 because
        // the chest it read was not written to the cache.
        out += server.run("tick 2", "/supply fullscan status", "/supply status diamond");
        assertShows(out, "Full scan did not start. Scanning offline player data...", "Requested scan cancellation.",
                "Cancelling full supply scan...", "Full supply scan cancelled. Existing cached supply totals were left unchanged.",
                "Tracked » 0");
    }
}
