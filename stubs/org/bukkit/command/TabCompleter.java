// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: suggests a command's arguments.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
