// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a connected player.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    UUID getUniqueId();

    boolean isOnline();

    void updateInventory();

    World getWorld();

    Location getEyeLocation();

    /** The first solid block along the line of sight within range, or null. */
    Block getTargetBlockExact(int range);

    List<Entity> getNearbyEntities(double x, double y, double z);

    Entity getVehicle();
}
