// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a class with event handlers.
package org.bukkit.event;

public interface Listener {
}
