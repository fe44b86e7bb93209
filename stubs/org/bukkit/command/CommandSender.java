// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: who typed a command.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
