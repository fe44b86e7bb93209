// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: anything that stands in a world.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
    EntityType getType();

    Location getLocation();

    double getHeight();
}
