// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: players, the mounts that
// MountValueService names, and one creature that is no mount.
package org.bukkit.entity;

public enum EntityType {
    PLAYER,
    HORSE,
    DONKEY,
    MULE,
    CAMEL,
    SKELETON_HORSE,
    ZOMBIE_HORSE,
    LLAMA,
    TRADER_LLAMA,
    COW
}
