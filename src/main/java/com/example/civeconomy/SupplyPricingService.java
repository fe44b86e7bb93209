/*
 * Estimates how much of each material exists on the server and turns a material's total into a
 * price multiplier: above one when the material is scarce and below one when it is plentiful.
 * Counts are kept as per-source snapshots: containers by location key, and players by UUID.
 * recalculate rebuilds the totals map from those snapshots, both on a repeating main-thread task
 * and after some changes. Snapshots and totals are stored in a YAML cache in the plugin data
 * folder, and reload reads them back. A full scan reads region and playerdata files on an async
 * thread into local maps, then, unless cancelled, swaps them into the snapshots on the main
 * thread.
 */
package com.example.civeconomy;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The async full scan writes only its own local maps and the volatile progress fields; the shared
 * maps change only when applyFullScan runs after the results are handed back to the main thread.
 */
public final class SupplyPricingService {
    private static final String CACHE_FILE = "supply-cache.yml";
    private final CivEconomyPlugin plugin;
    /**
     * Sum of every snapshot per material, cleared and rebuilt by each recalculate, so any direct
     * edit is lost on the next pass.
     */
    private final Map<Material, Integer> totals = new HashMap<>();
    /**
     * Location keys of tracked containers in the form worldUUID:x:y:z, persisted as a sorted list
     * under touched-containers.
     */
    private final Set<String> touchedContainers = new HashSet<>();
    /**
     * Per-container counts keyed like touchedContainers; a rescan drops keys whose block is no
     * longer a container, and a full scan replaces the whole map.
     */
    private final Map<String, Map<Material, Integer>> containerSnapshots = new HashMap<>();
    /**
     * Persisted counts for players who are away; recalculate skips any UUID found online, so a
     * player is not counted twice.
     */
    private final Map<UUID, Map<Material, Integer>> offlinePlayerSnapshots = new HashMap<>();
    /**
     * Memory-only counts for online players; entries for players not found online are pruned at
     * each recalculate.
     */
    private final Map<UUID, Map<Material, Integer>> onlinePlayerSnapshots = new HashMap<>();
    private File file;
    private FileConfiguration cache;
    /**
     * Bukkit id of the repeating recalculation task, or -1 when none is scheduled.
     */
    private int taskId = -1;
    /**
     * Progress fields are volatile because the async scan writes them while status callers read
     * them from other threads.
     */
    private volatile boolean fullScanRunning = false;
    private volatile boolean fullScanCancelRequested = false;
    private volatile String fullScanStatus = "Idle.";
    private volatile int fullScanRegions = 0;
    private volatile int fullScanChunks = 0;
    private volatile int fullScanContainers = 0;
    private volatile int fullScanPlayers = 0;
    private volatile long fullScanStartedAt = 0L;

    /**
     * Construction runs reload, so the cache is read, totals are computed and the timer is started
     * at once.
     */
    public SupplyPricingService(CivEconomyPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Order matters: snapshots must be loaded before recalculate, which also rereads touched
     * containers in loaded chunks. startTask cancels any earlier timer, so repeated reloads never
     * stack tasks.
     */
    public void reload() {
        file = new File(plugin.getDataFolder(), CACHE_FILE);
        cache = YamlConfiguration.loadConfiguration(file);
        touchedContainers.clear();
        containerSnapshots.clear();
        offlinePlayerSnapshots.clear();
        onlinePlayerSnapshots.clear();
        touchedContainers.addAll(cache.getStringList("touched-containers"));
        loadContainerSnapshots();
        loadOfflinePlayerSnapshots();
        recalculate(false, true);
        startTask();
    }

    /**
     * The cancel flag lets a running async scan stop at its next check and never apply its
     * results; the final save writes whatever the cache currently holds.
     */
    public void shutdown() {
        fullScanCancelRequested = true;
        if (taskId != -1) { Bukkit.getScheduler().cancelTask(taskId); taskId = -1; }
        save();
    }

    public boolean enabled() { return plugin.getConfig().getBoolean("supply-pricing.enabled", false); }

    /**
     * Scarcity is checked first and rises linearly from 1 up to the maximum as the total falls to
     * zero. Example: scarce-under 25, total 10, maximum 1.50 gives a missing ratio of 15/25 = 0.6,
     * extra 0.5 × 0.6 = 0.30, result 1.3000. A threshold of 0 turns that side off. When pricing is
     * disabled, or for null or air, plain ONE with scale 0 is returned.
     */
    public BigDecimal multiplier(ItemStack itemStack) {
        if (!enabled() || itemStack == null || itemStack.getType() == Material.AIR) return BigDecimal.ONE;
        Material material = itemStack.getType();
        int total = total(material);
        int scarceUnder = scarceUnder(material);
        int surplusOver = surplusOver(material);

        if (scarceUnder > 0 && total < scarceUnder) {
            BigDecimal missingRatio = BigDecimal.valueOf(scarceUnder - total).divide(BigDecimal.valueOf(scarceUnder), 6, RoundingMode.HALF_UP);
            BigDecimal extra = maxScarceMultiplier().subtract(BigDecimal.ONE).multiply(missingRatio);
            return BigDecimal.ONE.add(extra).setScale(4, RoundingMode.HALF_UP);
        }
        // Surplus falls linearly and is clamped at the minimum. With surplus-over 200 and minimum
        // 0.70, a total of 300 gives ratio 0.5, minus 0.15, result 0.8500. A total of 500 gives 1
        // − 0.45 = 0.55, which is raised to 0.7000.
        if (surplusOver > 0 && total > surplusOver) {
            BigDecimal surplusRatio = BigDecimal.valueOf(total - surplusOver).divide(BigDecimal.valueOf(surplusOver), 6, RoundingMode.HALF_UP);
            BigDecimal minusAmount = BigDecimal.ONE.subtract(minSurplusMultiplier()).multiply(surplusRatio);
            BigDecimal result = BigDecimal.ONE.subtract(minusAmount);
            if (result.compareTo(minSurplusMultiplier()) < 0) result = minSurplusMultiplier();
            return result.setScale(4, RoundingMode.HALF_UP);
        }
        return BigDecimal.ONE.setScale(4, RoundingMode.HALF_UP);
    }

    public int total(Material material) { return totals.getOrDefault(material, 0); }
    /**
     * Keys under supply-pricing.thresholds.<MATERIAL> override the global defaults of 25 and 200.
     * The setters clamp negatives to 0, which disables that side, and save the config immediately.
     */
    public int scarceUnder(Material material) { return threshold(material, "scarce-under", plugin.getConfig().getInt("supply-pricing.default-scarce-under", 25)); }
    public int surplusOver(Material material) { return threshold(material, "surplus-over", plugin.getConfig().getInt("supply-pricing.default-surplus-over", 200)); }
    public void setScarceUnder(Material material, int value) { plugin.getConfig().set("supply-pricing.thresholds." + material.name() + ".scarce-under", Math.max(0, value)); plugin.saveConfig(); }
    public void setSurplusOver(Material material, int value) { plugin.getConfig().set("supply-pricing.thresholds." + material.name() + ".surplus-over", Math.max(0, value)); plugin.saveConfig(); }

    /**
     * Sorted by count, largest first, with ties left in arbitrary HashMap order. A list no longer
     * than limit is returned whole; a longer one comes back as a subList view of the sorted copy.
     */
    public List<Map.Entry<Material, Integer>> top(int limit) {
        List<Map.Entry<Material, Integer>> entries = new ArrayList<>(totals.entrySet());
        entries.sort(Comparator.comparingInt(Map.Entry<Material, Integer>::getValue).reversed());
        if (entries.size() <= limit) return entries;
        return entries.subList(0, limit);
    }

    public int touchedContainerCount() { return touchedContainers.size(); }
    public int offlinePlayerSnapshotCount() { return offlinePlayerSnapshots.size(); }

    /**
     * Non-container states are ignored. The key and snapshot are written to the cache right away,
     * but totals include them only after the next recalculate.
     */
    public void markContainerTouched(BlockState state) {
        if (!(state instanceof Container container)) return;
        String key = locationKey(state.getLocation());
        touchedContainers.add(key);
        containerSnapshots.put(key, countInventory(container.getInventory()));
        saveTouchedContainers();
        saveContainerSnapshots();
    }

    /**
     * Replaces this player's snapshot and rebuilds totals immediately, unlike the container path.
     */
    public void updateOnlinePlayerSnapshot(Player player) {
        if (player == null || !player.isOnline()) return;
        onlinePlayerSnapshots.put(player.getUniqueId(), countInventory(player.getInventory()));
        recalculate(false, false);
    }

    /**
     * Moves the player's counts from the memory-only online map into the persisted offline map, so
     * they keep counting while the player is away. Totals are not rebuilt here.
     */
    public void updateOfflinePlayerSnapshot(Player player) {
        if (player == null) return;
        offlinePlayerSnapshots.put(player.getUniqueId(), countInventory(player.getInventory()));
        onlinePlayerSnapshots.remove(player.getUniqueId());
        saveOfflinePlayerSnapshots();
    }

    /**
     * Forgets the location in both collections, saves, and rebuilds totals so the block's items
     * stop counting at once.
     */
    public void removeContainer(Block block) {
        String key = locationKey(block.getLocation());
        touchedContainers.remove(key);
        containerSnapshots.remove(key);
        saveTouchedContainers();
        saveContainerSnapshots();
        recalculate(false, false);
    }

    /**
     * Totals are summed from three sources in this order: online players, offline snapshots for
     * UUIDs not online, then container snapshots. Each flag forces its source even when that
     * tracking option is off. rescanPlayers recounts every online inventory instead of reusing
     * cached snapshots, and rescanTouchedContainers rereads container snapshots from loaded chunks
     * first.
     */
    public void recalculate(boolean rescanPlayers, boolean rescanTouchedContainers) {
        totals.clear();
        Set<UUID> online = new HashSet<>();

        if (plugin.getConfig().getBoolean("supply-pricing.track-player-inventories", true) || rescanPlayers) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                UUID uuid = player.getUniqueId();
                online.add(uuid);
                Map<Material, Integer> snapshot = onlinePlayerSnapshots.get(uuid);
                if (rescanPlayers || snapshot == null) {
                    snapshot = countInventory(player.getInventory());
                    onlinePlayerSnapshots.put(uuid, snapshot);
                }
                addCounts(snapshot);
            }
        }
        // When player tracking is off and no rescan is requested, online stays empty. This line
        // then clears every online snapshot, and the loop below adds every offline snapshot.
        onlinePlayerSnapshots.keySet().removeIf(uuid -> !online.contains(uuid)); // Clean up snapshots of players who just left

        // Add cached inventories of players who are offline right now
        for (Map.Entry<UUID, Map<Material, Integer>> entry : offlinePlayerSnapshots.entrySet()) {
            if (!online.contains(entry.getKey())) addCounts(entry.getValue());
        }

        if (plugin.getConfig().getBoolean("supply-pricing.track-touched-containers", true) || rescanTouchedContainers) {
            if (rescanTouchedContainers) rescanTouchedContainersOnly();
            for (Map<Material, Integer> snapshot : containerSnapshots.values()) addCounts(snapshot);
        }

        // saveTotals also writes the touched list and saves the file, so each recalculate ends in
        // a disk write.
        saveTotals();
    }

    /**
     * recalculate(true, …) recounts players even when player tracking is disabled. The returned
     * number is the count of players online after the pass.
     */
    public int rescanPlayersOnly() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            onlinePlayerSnapshots.put(player.getUniqueId(), countInventory(player.getInventory()));
        }
        recalculate(true, false);
        return Bukkit.getOnlinePlayers().size();
    }

    /**
     * Only containers in loaded chunks are read, so unloaded ones keep their last snapshot. A key
     * is dropped as stale if its world is gone, its text cannot be parsed, or its block is no
     * longer a container. Returns how many containers were read.
     */
    public int rescanTouchedContainersOnly() {
        int scanned = 0;
        List<String> stale = new ArrayList<>();
        for (String key : touchedContainers) {
            Location location = locationFromKey(key);
            if (location == null || location.getWorld() == null) {
                stale.add(key);
                continue;
            }
            World world = location.getWorld();
            // The arithmetic shift floors toward negative values, so block −20 falls in chunk −2
            // and block 10 in chunk 0.
            int chunkX = location.getBlockX() >> 4;
            int chunkZ = location.getBlockZ() >> 4;
            if (!world.isChunkLoaded(chunkX, chunkZ)) continue;
            BlockState state = location.getBlock().getState();
            if (state instanceof Container container) {
                // A chest counts only its own block, as each half of a double chest has its own key.
                containerSnapshots.put(key, countInventory(state instanceof Chest chest ? chest.getBlockInventory() : container.getInventory()));
                scanned++;
            } else {
                stale.add(key);
            }
        }
        if (!stale.isEmpty()) {
            touchedContainers.removeAll(stale);
            for (String key : stale) containerSnapshots.remove(key);
            saveTouchedContainers();
        }
        // Snapshots are saved even when nothing was stale, since the counts read above may have
        // changed.
        saveContainerSnapshots();
        return scanned;
    }

    public boolean isFullScanRunning() { return fullScanRunning; }
    /**
     * While a scan runs, live counters and whole elapsed seconds are appended to the current phase
     * message; otherwise the last final message is returned.
     */
    public String fullScanStatus() {
        if (!fullScanRunning) return fullScanStatus;
        long seconds = Math.max(0L, (System.currentTimeMillis() - fullScanStartedAt) / 1000L);
        return fullScanStatus + " Regions: " + fullScanRegions + ", chunks: " + fullScanChunks + ", containers: " + fullScanContainers + ", offline players: " + fullScanPlayers + ", elapsed: " + seconds + "s.";
    }

    /**
     * Only requests cancellation. The async scan sees the flag at its next check (per world,
     * region file, chunk or player file), and fullScanRunning stays true until then.
     */
    public void cancelFullScan() {
        if (!fullScanRunning) return;
        fullScanCancelRequested = true;
        fullScanStatus = "Cancelling full supply scan...";
    }

    /**
     * Returns false if a scan is already running or no loaded world matches; "all" matches every
     * world. Online players are captured here on the main thread so their files are skipped, and
     * world bounds are computed before the work goes async.
     */
    public boolean startFullScan(String worldName) {
        if (fullScanRunning) return false;
        List<ScanWorld> worlds = scanWorlds(worldName);
        if (worlds.isEmpty()) {
            fullScanStatus = "No loaded worlds matched '" + worldName + "'.";
            return false;
        }

        Set<UUID> onlinePlayers = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) onlinePlayers.add(player.getUniqueId());
        fullScanRunning = true;
        fullScanCancelRequested = false;
        fullScanStatus = "Starting full supply scan...";
        fullScanRegions = 0;
        fullScanChunks = 0;
        fullScanContainers = 0;
        fullScanPlayers = 0;
        fullScanStartedAt = System.currentTimeMillis();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> runFullScan(worlds, onlinePlayers));
        return true;
    }

    /**
     * Runs off the main thread: offline player files first, then each world's region files, all
     * collected into local maps. Only if not cancelled are the results handed to applyFullScan on
     * the main thread. A cancel or an exception leaves cached snapshots untouched and clears the
     * running flag.
     */
    private void runFullScan(List<ScanWorld> worlds, Set<UUID> onlinePlayers) {
        Map<String, Map<Material, Integer>> scannedContainers = new HashMap<>();
        Map<UUID, Map<Material, Integer>> scannedOfflinePlayers = new HashMap<>();
        try {
            fullScanStatus = "Scanning offline player data...";
            scanOfflinePlayers(worlds, onlinePlayers, scannedOfflinePlayers);
            for (ScanWorld world : worlds) {
                if (fullScanCancelRequested) { finishCancelledScan(); return; }
                fullScanStatus = "Scanning world '" + world.name + "' inside its worldborder...";
                scanWorldContainers(world, scannedContainers);
            }
            if (fullScanCancelRequested) { finishCancelledScan(); return; }
            Bukkit.getScheduler().runTask(plugin, () -> applyFullScan(scannedContainers, scannedOfflinePlayers));
        } catch (Exception exception) {
            plugin.getLogger().log(Level.SEVERE, "Full supply scan failed", exception);
            fullScanStatus = "Full supply scan failed: " + exception.getMessage();
            fullScanRunning = false;
            fullScanCancelRequested = false;
        }
    }

    /**
     * Replaces rather than merges: tracked containers and their snapshots become exactly what the
     * scan found, so containers that held no countable items drop out, and offline snapshots are
     * replaced too. Online snapshots are kept. The running flag clears only after totals are
     * rebuilt.
     */
    private void applyFullScan(Map<String, Map<Material, Integer>> scannedContainers, Map<UUID, Map<Material, Integer>> scannedOfflinePlayers) {
        touchedContainers.clear();
        touchedContainers.addAll(scannedContainers.keySet());
        containerSnapshots.clear();
        containerSnapshots.putAll(scannedContainers);
        offlinePlayerSnapshots.clear();
        offlinePlayerSnapshots.putAll(scannedOfflinePlayers);
        cache.set("last-full-scan", System.currentTimeMillis());
        saveTouchedContainers();
        saveContainerSnapshots();
        saveOfflinePlayerSnapshots();
        recalculate(false, false);
        fullScanStatus = "Full supply scan complete. Scanned " + fullScanChunks + " chunks, " + fullScanContainers + " containers, and " + fullScanPlayers + " offline player files.";
        fullScanRunning = false;
        fullScanCancelRequested = false;
    }

    private void finishCancelledScan() {
        fullScanStatus = "Full supply scan cancelled. Existing cached supply totals were left unchanged.";
        fullScanRunning = false;
        fullScanCancelRequested = false;
    }

    /**
     * Bounds are the worldborder square, center ± size/2. For example, size 1000 at center 0 gives
     * blocks −500..500 and chunks −32..31.
     */
    private List<ScanWorld> scanWorlds(String worldName) {
        List<ScanWorld> worlds = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            if (!"all".equalsIgnoreCase(worldName) && !world.getName().equalsIgnoreCase(worldName)) continue;
            WorldBorder border = world.getWorldBorder();
            double half = border.getSize() / 2.0D;
            double minX = border.getCenter().getX() - half;
            double maxX = border.getCenter().getX() + half;
            double minZ = border.getCenter().getZ() - half;
            double maxZ = border.getCenter().getZ() + half;
            worlds.add(new ScanWorld(world.getName(), world.getUID(), world.getWorldFolder(), minX, maxX, minZ, maxZ, floorChunk(minX), floorChunk(maxX), floorChunk(minZ), floorChunk(maxZ)));
        }
        return worlds;
    }

    /**
     * Flooring before the cast rounds negative fractions down (−0.5 becomes −1), and the shift
     * then floors again: −1 >> 4 = −1 and 17 >> 4 = 1.
     */
    private int floorChunk(double blockCoordinate) { return ((int) Math.floor(blockCoordinate)) >> 4; }

    /**
     * Each distinct playerdata folder is read once, even if several worlds share it. Only the
     * Inventory and EnderItems lists of each gzip NBT file are counted. Players online at scan
     * start, and files not named by a UUID, are skipped. An unreadable file is logged and skipped.
     * A player with no items adds no snapshot but still raises fullScanPlayers.
     */
    private void scanOfflinePlayers(List<ScanWorld> worlds, Set<UUID> onlinePlayers, Map<UUID, Map<Material, Integer>> scannedOfflinePlayers) {
        Set<File> playerDataFolders = new HashSet<>();
        for (ScanWorld world : worlds) {
            File folder = new File(world.folder, "playerdata");
            if (folder.isDirectory()) playerDataFolders.add(folder);
        }
        for (File folder : playerDataFolders) {
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".dat"));
            if (files == null) continue;
            for (File file : files) {
                if (fullScanCancelRequested) return;
                UUID uuid = uuidFromPlayerData(file.getName());
                if (uuid == null || onlinePlayers.contains(uuid)) continue;
                try (GZIPInputStream input = new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                    Object root = NbtReader.read(input);
                    Map<Material, Integer> counts = countItemsInNamedLists(root, Set.of("Inventory", "EnderItems"));
                    if (!counts.isEmpty()) scannedOfflinePlayers.put(uuid, counts);
                    fullScanPlayers++;
                } catch (IOException exception) {
                    plugin.getLogger().log(Level.WARNING, "Could not scan offline player inventory: " + file.getName(), exception);
                }
            }
        }
    }

    /**
     * Drops the four-character .dat suffix; any name that is not a UUID yields null.
     */
    private UUID uuidFromPlayerData(String fileName) {
        try { return UUID.fromString(fileName.substring(0, fileName.length() - 4)); }
        catch (RuntimeException exception) { return null; }
    }

    /**
     * A missing region folder makes listFiles return null, and that world contributes no
     * containers.
     */
    private void scanWorldContainers(ScanWorld world, Map<String, Map<Material, Integer>> scannedContainers) {
        File regionFolder = new File(world.folder, "region");
        File[] files = regionFolder.listFiles((dir, name) -> name.endsWith(".mca"));
        if (files == null) return;
        for (File regionFile : files) {
            if (fullScanCancelRequested) return;
            RegionCoordinate regionCoordinate = regionCoordinate(regionFile.getName());
            if (regionCoordinate == null || !regionTouchesBorder(regionCoordinate, world)) continue;
            fullScanRegions++;
            scanRegionFile(world, regionFile, regionCoordinate, scannedContainers);
        }
    }

    /**
     * Expects names like r.<x>.<z>.mca; r.-1.2.mca gives region (−1, 2), and anything else gives
     * null.
     */
    private RegionCoordinate regionCoordinate(String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 4) return null;
        try { return new RegionCoordinate(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])); }
        catch (NumberFormatException exception) { return null; }
    }

    /**
     * A region holds 32×32 chunks, so region −1 spans chunks −32..−1. It is scanned when that
     * range overlaps the border's chunk range on both axes.
     */
    private boolean regionTouchesBorder(RegionCoordinate region, ScanWorld world) {
        int minChunkX = region.x * 32;
        int maxChunkX = minChunkX + 31;
        int minChunkZ = region.z * 32;
        int maxChunkZ = minChunkZ + 31;
        return maxChunkX >= world.minChunkX && minChunkX <= world.maxChunkX && maxChunkZ >= world.minChunkZ && minChunkZ <= world.maxChunkZ;
    }

    private void scanRegionFile(ScanWorld world, File regionFile, RegionCoordinate region, Map<String, Map<Material, Integer>> scannedContainers) {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(regionFile)))) {
            // The header holds 1024 four-byte entries, followed by a timestamp table that is
            // skipped and not used.
            byte[] locations = new byte[4096];
            input.readFully(locations);
            input.skipNBytes(4096L);
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(regionFile, "r")) {
                for (int index = 0; index < 1024; index++) {
                    if (fullScanCancelRequested) return;
                    int locationOffset = index * 4;
                    // The first three bytes are a big-endian sector offset and the fourth is a
                    // sector count; offset 2 puts the chunk at byte 8192. A zero in either field
                    // means the chunk was never saved.
                    int sectorOffset = ((locations[locationOffset] & 0xFF) << 16) | ((locations[locationOffset + 1] & 0xFF) << 8) | (locations[locationOffset + 2] & 0xFF);
                    int sectorCount = locations[locationOffset + 3] & 0xFF;
                    if (sectorOffset == 0 || sectorCount == 0) continue;
                    // Entries run x-first, so index 33 is local chunk (1, 1).
                    int localChunkX = index & 31;
                    int localChunkZ = index >> 5;
                    int chunkX = region.x * 32 + localChunkX;
                    int chunkZ = region.z * 32 + localChunkZ;
                    // Chunks outside the border's chunk range are skipped, even inside a region
                    // that overlaps it.
                    if (chunkX < world.minChunkX || chunkX > world.maxChunkX || chunkZ < world.minChunkZ || chunkZ > world.maxChunkZ) continue;
                    // A chunk that cannot be read is skipped alone; the rest of the region is still scanned.
                    try {
                        scanChunk(world, randomAccessFile, sectorOffset, scannedContainers);
                    } catch (IOException exception) {
                        plugin.getLogger().log(Level.WARNING, "Could not scan chunk " + chunkX + ", " + chunkZ + " in region file: " + regionFile.getName(), exception);
                        continue;
                    }
                    // Counts only chunks read without an exception.
                    fullScanChunks++;
                }
            }
        } catch (IOException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not scan region file: " + regionFile.getName(), exception);
        }
    }

    /**
     * Chunk data starts with a four-byte length that includes the single compression byte, so the
     * payload is length − 1 bytes. A length of 1 or less, or above 16 MiB, returns without finding
     * containers. Each container found is stored under its key, and a later chunk giving the same
     * key overwrites it.
     */
    private void scanChunk(ScanWorld world, RandomAccessFile randomAccessFile, int sectorOffset, Map<String, Map<Material, Integer>> scannedContainers) throws IOException {
        randomAccessFile.seek(sectorOffset * 4096L);
        int length = randomAccessFile.readInt();
        if (length <= 1 || length > 16_777_216) return;
        int compression = randomAccessFile.readUnsignedByte();
        byte[] data = new byte[length - 1];
        randomAccessFile.readFully(data);
        try (BufferedInputStream chunkInput = compressedChunkInput(data, compression)) {
            Object root = NbtReader.read(chunkInput);
            List<ScannedContainer> containers = new ArrayList<>();
            findContainers(world, root, containers);
            for (ScannedContainer container : containers) {
                scannedContainers.put(container.key, container.counts);
                fullScanContainers++;
            }
        }
    }

    /**
     * Types 1, 2 and 3 are gzip, zlib and uncompressed, as defined by the region file format.
     */
    private BufferedInputStream compressedChunkInput(byte[] data, int compression) throws IOException {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
        if (compression == 1) return new BufferedInputStream(new GZIPInputStream(byteInput));
        if (compression == 2) return new BufferedInputStream(new InflaterInputStream(byteInput));
        if (compression == 3) return new BufferedInputStream(byteInput);
        // An unknown compression type throws here, and scanRegionFile skips that chunk.
        throw new IOException("Unsupported region chunk compression type: " + compression);
    }

    /**
     * Walks the whole NBT tree depth-first. Any compound with an Items list and numeric x, y and z
     * is taken as a container at those block coordinates, keyed like locationKey so it matches
     * keys made from live blocks. Containers outside the border, or with no countable items, are
     * not recorded. The walk also continues into matched compounds.
     */
    private void findContainers(ScanWorld world, Object node, List<ScannedContainer> containers) {
        if (node instanceof Map<?, ?> map) {
            Object items = map.get("Items");
            if (items instanceof List<?> itemList) {
                Integer x = intValue(map.get("x"));
                Integer y = intValue(map.get("y"));
                Integer z = intValue(map.get("z"));
                if (x != null && y != null && z != null && world.contains(x, z)) {
                    Map<Material, Integer> counts = countItems(itemList);
                    if (!counts.isEmpty()) containers.add(new ScannedContainer(world.uid + ":" + x + ":" + y + ":" + z, counts));
                }
            }
            for (Object child : map.values()) findContainers(world, child, containers);
        } else if (node instanceof List<?> list) {
            for (Object child : list) findContainers(world, child, containers);
        }
    }

    /**
     * Missing or non-list names contribute nothing; counts from all the named lists are summed.
     */
    private Map<Material, Integer> countItemsInNamedLists(Object root, Set<String> listNames) {
        Map<Material, Integer> counts = new HashMap<>();
        if (!(root instanceof Map<?, ?> map)) return counts;
        for (String listName : listNames) {
            Object list = map.get(listName);
            if (list instanceof List<?> itemList) addCountsTo(counts, countItems(itemList));
        }
        return counts;
    }

    /**
     * Each item compound needs a string id that resolves to a non-air Material, or it is skipped.
     * The amount is read from "count" and falls back to "Count". A missing, non-numeric or sub-1
     * amount counts as 1.
     */
    @SuppressWarnings("unchecked")
    private Map<Material, Integer> countItems(List<?> itemList) {
        Map<Material, Integer> counts = new HashMap<>();
        for (Object entry : itemList) {
            if (!(entry instanceof Map<?, ?> rawItem)) continue;
            Map<String, Object> item = (Map<String, Object>) rawItem;
            Object rawId = item.get("id");
            if (!(rawId instanceof String id)) continue;
            Material material = materialFromMinecraftId(id);
            if (material == null || material == Material.AIR) continue;
            int count = Math.max(1, numberValue(item.getOrDefault("count", item.get("Count"))));
            counts.merge(material, count, Integer::sum);
        }
        return counts;
    }

    /**
     * Strips any namespace, so minecraft:oak_log is matched as OAK_LOG.
     */
    private Material materialFromMinecraftId(String id) {
        String raw = id;
        int namespace = raw.indexOf(':');
        if (namespace >= 0) raw = raw.substring(namespace + 1);
        return Material.matchMaterial(materialName(raw));
    }

    /**
     * Returns null for non-numbers so findContainers can reject a compound with missing
     * coordinates.
     */
    private Integer intValue(Object value) {
        if (value instanceof Number number) return number.intValue();
        return null;
    }

    /**
     * Unlike intValue, a non-number yields 1, which countItems uses as its default amount.
     */
    private int numberValue(Object value) {
        if (value instanceof Number number) return number.intValue();
        return 1;
    }

    /**
     * The period is at least 30 seconds (default 180) and is converted at 20 ticks per second, so
     * 180 s becomes 3600 ticks for both the first delay and the period. The task runs on the main
     * thread.
     */
    private void startTask() {
        if (taskId != -1) Bukkit.getScheduler().cancelTask(taskId);
        long seconds = Math.max(30L, plugin.getConfig().getLong("supply-pricing.recalculate-seconds", 180L));
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> recalculate(false, false), 20L * seconds, 20L * seconds);
    }

    private void addInventory(Inventory inventory) {
        addCounts(countInventory(inventory));
    }

    /**
     * A null inventory gives an empty map; stacks of the same material are summed across slots.
     */
    private Map<Material, Integer> countInventory(Inventory inventory) {
        Map<Material, Integer> counts = new HashMap<>();
        if (inventory == null) return counts;
        for (ItemStack itemStack : inventory.getContents()) {
            if (itemStack == null || itemStack.getType() == Material.AIR) continue;
            counts.merge(itemStack.getType(), itemStack.getAmount(), Integer::sum);
        }
        return counts;
    }

    private void addCounts(Map<Material, Integer> counts) {
        addCountsTo(totals, counts);
    }

    private void addCountsTo(Map<Material, Integer> destination, Map<Material, Integer> source) {
        for (Map.Entry<Material, Integer> entry : source.entrySet()) destination.merge(entry.getKey(), entry.getValue(), Integer::sum);
    }

    private int threshold(Material material, String key, int fallback) { return plugin.getConfig().getInt("supply-pricing.thresholds." + material.name() + "." + key, fallback); }
    private BigDecimal maxScarceMultiplier() { return readConfigMoney("supply-pricing.scarce-maximum-multiplier", "1.50"); }
    private BigDecimal minSurplusMultiplier() { return readConfigMoney("supply-pricing.surplus-minimum-multiplier", "0.70"); }

    /**
     * Values are rounded to four decimals. An unparsable string falls back to the default, so
     * "abc" gives 1.5000 for the scarce maximum.
     */
    private BigDecimal readConfigMoney(String path, String fallback) {
        try { return new BigDecimal(plugin.getConfig().getString(path, fallback)).setScale(4, RoundingMode.HALF_UP); }
        catch (NumberFormatException exception) { return new BigDecimal(fallback).setScale(4, RoundingMode.HALF_UP); }
    }

    /**
     * Sorting keeps the saved list in a stable order between saves.
     */
    private void saveTouchedContainers() {
        List<String> sorted = new ArrayList<>(touchedContainers);
        Collections.sort(sorted);
        cache.set("touched-containers", sorted);
        save();
    }

    private void loadContainerSnapshots() {
        ConfigurationSection snapshots = cache.getConfigurationSection("container-snapshots");
        if (snapshots == null) return;
        for (String key : snapshots.getKeys(false)) {
            ConfigurationSection snapshot = snapshots.getConfigurationSection(key);
            if (snapshot == null) continue;
            containerSnapshots.put(key, materialCounts(snapshot));
        }
    }

    /**
     * The section is removed and rebuilt so deleted containers vanish from the file; each call
     * saves the whole cache file.
     */
    private void saveContainerSnapshots() {
        cache.set("container-snapshots", null);
        ConfigurationSection snapshots = cache.createSection("container-snapshots");
        for (Map.Entry<String, Map<Material, Integer>> containerEntry : containerSnapshots.entrySet()) {
            ConfigurationSection snapshot = snapshots.createSection(containerEntry.getKey());
            writeMaterialCounts(snapshot, containerEntry.getValue());
        }
        save();
    }

    private void loadOfflinePlayerSnapshots() {
        ConfigurationSection snapshots = cache.getConfigurationSection("offline-player-snapshots");
        if (snapshots == null) return;
        for (String key : snapshots.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                ConfigurationSection snapshot = snapshots.getConfigurationSection(key);
                if (snapshot != null) offlinePlayerSnapshots.put(uuid, materialCounts(snapshot));
            } catch (IllegalArgumentException ignored) { }
        }
    }

    private void saveOfflinePlayerSnapshots() {
        cache.set("offline-player-snapshots", null);
        ConfigurationSection snapshots = cache.createSection("offline-player-snapshots");
        for (Map.Entry<UUID, Map<Material, Integer>> playerEntry : offlinePlayerSnapshots.entrySet()) {
            ConfigurationSection snapshot = snapshots.createSection(playerEntry.getKey().toString());
            writeMaterialCounts(snapshot, playerEntry.getValue());
        }
        save();
    }

    /**
     * Names that match no Material, or match air, are dropped on load.
     */
    private Map<Material, Integer> materialCounts(ConfigurationSection section) {
        Map<Material, Integer> counts = new HashMap<>();
        for (String materialName : section.getKeys(false)) {
            Material material = Material.matchMaterial(materialName);
            if (material == null || material == Material.AIR) continue;
            counts.put(material, section.getInt(materialName));
        }
        return counts;
    }

    /**
     * Entries are written in material-name order so the file layout stays stable across saves.
     */
    private void writeMaterialCounts(ConfigurationSection section, Map<Material, Integer> counts) {
        Map<String, Integer> sorted = new LinkedHashMap<>();
        counts.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(Enum::name))).forEach(entry -> sorted.put(entry.getKey().name(), entry.getValue()));
        for (Map.Entry<String, Integer> entry : sorted.entrySet()) section.set(entry.getKey(), entry.getValue());
    }

    /**
     * The file is actually written through saveTouchedContainers, which calls save.
     */
    private void saveTotals() {
        cache.set("totals", null);
        ConfigurationSection section = cache.createSection("totals");
        writeMaterialCounts(section, totals);
        cache.set("last-recalculated", System.currentTimeMillis());
        saveTouchedContainers();
    }

    /**
     * Save failures are only logged; in-memory state is kept as it is.
     */
    private void save() {
        try { cache.save(file); } catch (IOException exception) { plugin.getLogger().log(Level.SEVERE, "Could not save " + CACHE_FILE, exception); }
    }

    /**
     * A location with no world gets the word unknown in place of a UUID. locationFromKey cannot
     * parse that, so a later rescan drops the key as stale.
     */
    private String locationKey(Location location) {
        String worldId = location.getWorld() == null ? "unknown" : location.getWorld().getUID().toString();
        return worldId + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }

    /**
     * Negative coordinates keep their minus sign, so splitting on ':' still gives four parts.
     * NumberFormatException is an IllegalArgumentException, so bad UUIDs and bad numbers both give
     * null, as does a world that is not loaded.
     */
    private Location locationFromKey(String key) {
        String[] parts = key.split(":");
        if (parts.length != 4) return null;
        try {
            UUID worldId = UUID.fromString(parts[0]);
            World world = Bukkit.getWorld(worldId);
            if (world == null) return null;
            return new Location(world, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * For example, oak-log becomes OAK_LOG; Locale.ROOT keeps the case mapping independent of the
     * server locale.
     */
    public String materialName(String raw) { return raw.toUpperCase(Locale.ROOT).replace('-', '_'); }

    /**
     * Holds block bounds as doubles for per-container checks, and chunk bounds as ints for region
     * and chunk filtering.
     */
    private record ScanWorld(String name, UUID uid, File folder, double minX, double maxX, double minZ, double maxZ,
            int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
        /**
         * Inclusive on both edges; height is not checked.
         */
        boolean contains(int x, int z) { return x >= minX && x <= maxX && z >= minZ && z <= maxZ; }
    }

    private record RegionCoordinate(int x, int z) { }
    private record ScannedContainer(String key, Map<Material, Integer> counts) { }
}
