// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: something that happened on the server.
package org.bukkit.event;

public abstract class Event {
}
