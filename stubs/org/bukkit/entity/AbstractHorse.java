// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a rideable horse-like mount.
package org.bukkit.entity;

public interface AbstractHorse extends LivingEntity {
    boolean isTamed();
}
