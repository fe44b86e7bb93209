// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: runs a command.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
