// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: one block of a world; a chest or
// barrel keeps a 27-slot inventory in its state.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private Container container;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    /** A chest or barrel gets a new, empty inventory; any other type has none. */
    public void setType(Material type) {
        this.type = type;
        this.container = type == Material.CHEST ? new ChestState() : type == Material.BARREL ? new ContainerState() : null;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockState getState() {
        return container != null ? container : this::getLocation;
    }

    private class ContainerState implements Container {
        private final Inventory inventory = new Inventory(27, this);

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        @Override
        public Location getLocation() {
            return Block.this.getLocation();
        }
    }

    /** No chest here is part of a double chest, so its block inventory is all of its inventory. */
    private final class ChestState extends ContainerState implements Chest {
        @Override
        public Inventory getBlockInventory() {
            return getInventory();
        }
    }
}
