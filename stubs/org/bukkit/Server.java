// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: the in-memory server's players,
// worlds, event dispatch and scheduler, and the console output that every message goes to.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final List<Player> players = new ArrayList<>();
    private final List<World> worlds = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Consumer<String> output;

    public Server(Consumer<String> output) {
        this.output = output;
    }

    /** Prints one console line with its colour codes stripped. */
    public void print(String line) {
        output.accept(ChatColor.stripColor(line));
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    /** Exact names only, though the case may differ. */
    public Player getPlayerExact(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(UUID uid) {
        for (Player player : players) {
            if (player.getUniqueId().equals(uid)) {
                return player;
            }
        }
        return null;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(UUID uid) {
        for (World world : worlds) {
            if (world.getUID().equals(uid)) {
                return world;
            }
        }
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
