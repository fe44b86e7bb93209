// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: one in-memory world with its
// blocks, creatures and folder on disk.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final String name;
    private final UUID uid;
    private final File folder;
    private final WorldBorder border;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server, String name, File folder) {
        this.server = server;
        this.name = name;
        this.folder = folder;
        // A real server keeps a world's UID in its folder; here it follows from the name, so it too
        // stays the same across restarts.
        this.uid = UUID.nameUUIDFromBytes(name.getBytes());
        this.border = new WorldBorder(new Location(this, 0, 0, 0));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public File getWorldFolder() {
        return folder;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    /** Every chunk of the in-memory world stays loaded. */
    public boolean isChunkLoaded(int x, int z) {
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + ":" + y + ":" + z, key -> new Block(this, x, y, z));
    }

    /** The creatures standing in the world, players aside. */
    public List<Entity> getEntities() {
        return entities;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[drop] " + item.getAmount() + " x " + item.getType().name() + " at "
                + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ());
    }
}
