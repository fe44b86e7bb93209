// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
