// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: what a block holds beyond its type.
package org.bukkit.block;

import org.bukkit.Location;

public interface BlockState {
    Location getLocation();
}
