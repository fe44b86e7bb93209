// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a world's square border.
package org.bukkit;

public class WorldBorder {
    private final Location center;
    private double size = 59_999_968.0;

    public WorldBorder(Location center) {
        this.center = center;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public Location getCenter() {
        return center.clone();
    }
}
