/*
 * Handles /mount for players. The reload argument reloads the plugin config and the mount value
 * service, and only holders of the admin permission may use it. Any other argument, or none, picks
 * a mount and prints an appraisal card. The mount is the ridden vehicle if it is supported,
 * otherwise the nearest supported entity within eight blocks roughly along the line of sight. All
 * numbers come from MountValueService.appraise; this class only turns them into coloured chat
 * lines with ten-cell bars and percentages.
 */
package com.example.civeconomy;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public final class MountCommand implements CommandExecutor {
    private final CivEconomyPlugin plugin;

    public MountCommand(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Console and command-block senders are turned away because both finding and showing a
        // mount depend on the player's position and view direction.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can inspect mounts in-world.");
            return true;
        }

        // Reload is let through while mount values are disabled, so an admin can turn them back on.
        if (!plugin.getConfig().getBoolean("mount-values.enabled", true) && !(args.length > 0 && args[0].equalsIgnoreCase("reload"))) {
            player.sendMessage(ChatColor.RED + "Mount values are disabled in config.yml.");
            return true;
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!player.hasPermission("civeconomy.mount.admin")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to reload mount values.");
                return true;
            }
            // The main config is reloaded before the service is told to reload, so the service
            // sees the fresh file.
            plugin.reloadConfig();
            plugin.mountValues().reload();
            player.sendMessage(ChatColor.GREEN + "Mount value config reloaded.");
            return true;
        }

        // Every argument other than reload reaches this point, so /mount stats, /mount with no
        // arguments and /mount anything behave the same.
        Entity mount = findMount(player);
        if (mount == null) {
            player.sendMessage(ChatColor.RED + "Look at a horse, camel, donkey, mule, llama, skeleton horse, or zombie horse within 8 blocks, or sit on it, then run /mount stats.");
            return true;
        }

        MountValueService.MountWorth worth = plugin.mountValues().appraise(mount);
        sendMountCard(player, worth);
        // Returning true on every path keeps Bukkit from printing the command's usage text.
        return true;
    }

    /**
     * The entity being ridden wins when it is supported. Otherwise nearby entities are filtered to
     * supported ones inside the view cone and sorted by distance from the player's feet, and the
     * closest is returned, or null when none qualify.
     */
    private Entity findMount(Player player) {
        Entity vehicle = player.getVehicle();
        if (vehicle != null && plugin.mountValues().isSupportedMount(vehicle)) {
            return vehicle;
        }

        Vector eye = player.getEyeLocation().toVector();
        Vector direction = player.getEyeLocation().getDirection().normalize();

        // The search box reaches 8 blocks horizontally and 5 vertically; isInFront then trims it
        // to a true 8-block distance from the eyes.
        List<Entity> candidates = player.getNearbyEntities(8, 5, 8).stream()
                .filter(entity -> plugin.mountValues().isSupportedMount(entity))
                .filter(entity -> isInFront(eye, direction, entity))
                .sorted(Comparator.comparingDouble(entity -> entity.getLocation().distanceSquared(player.getLocation())))
                .toList();

        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /**
     * Aims at the entity's mid-height rather than its feet, so looking at a tall mount's body
     * still counts. Distances of 0.1 or less are rejected before normalizing. A dot product above
     * 0.88 with the unit look vector means the entity lies within about 28 degrees of where the
     * player looks.
     */
    private boolean isInFront(Vector eye, Vector direction, Entity entity) {
        Vector toEntity = entity.getLocation().add(0.0, entity.getHeight() * 0.5, 0.0).toVector().subtract(eye);
        double distance = toEntity.length();
        if (distance <= 0.1 || distance > 8.0) {
            return false;
        }

        double dot = toEntity.normalize().dot(direction);
        return dot > 0.88;
    }

    /**
     * Lays out a fixed card. Scores go through bar, which clamps, and percent, which does not, so
     * an out-of-range score would show a full or empty bar beside its raw percentage.
     */
    private void sendMountCard(Player player, MountValueService.MountWorth worth) {
        ChatColor border = ChatColor.DARK_GRAY;
        ChatColor title = ChatColor.GOLD;
        ChatColor highlight = ChatColor.YELLOW;
        ChatColor label = ChatColor.GRAY;
        ChatColor value = ChatColor.WHITE;

        player.sendMessage(border + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        player.sendMessage(border + "║ " + title + "Mount Appraisal" + border + " » " + highlight + prettyType(worth.type()));
        player.sendMessage(border + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563");
        player.sendMessage(border + "║ " + label + "Worth " + ChatColor.GREEN + plugin.formatMoney(worth.worth())
                + border + "  •  " + label + "Multiplier " + value + format(worth.multiplier()) + "x");
        // Hearts are half the max health, so 30 HP shows as 15.0 hearts.
        player.sendMessage(border + "║ " + label + "Health " + value + formatOne(worth.maxHealth()) + " HP"
                + " / " + formatOne(worth.maxHealth() / 2.0) + " hearts "
                + bar(worth.healthScore()) + border + " " + percent(worth.healthScore()));
        player.sendMessage(border + "║ " + label + "Speed  " + value + formatOne(worth.speedBlocksPerSecond()) + " blocks/sec"
                + border + "  (raw " + value + format(worth.movementSpeed()) + border + ") "
                + bar(worth.speedScore()) + border + " " + percent(worth.speedScore()));

        // jumpBlocks is zero when no jump strength could be read or it was not positive. In that
        // case a placeholder replaces the raw value, while the bar still shows jumpScore, which
        // the service may have set to a fixed value.
        if (worth.jumpBlocks() > 0.0) {
            player.sendMessage(border + "║ " + label + "Jump   " + value + formatOne(worth.jumpBlocks()) + " blocks"
                    + border + "  (raw " + value + format(worth.jumpStrength()) + border + ") "
                    + bar(worth.jumpScore()) + border + " " + percent(worth.jumpScore()));
        } else {
            player.sendMessage(border + "║ " + label + "Jump   " + value + "not exposed" + border + "  "
                    + bar(worth.jumpScore()) + border + " " + percent(worth.jumpScore()));
        }

        player.sendMessage(border + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563");
        player.sendMessage(border + "║ " + label + "Tamed " + yesNo(worth.tamed())
                + border + "  •  " + label + "Chested " + yesNo(worth.chested())
                + border + "  •  " + label + "Bonuses " + ChatColor.AQUA + plugin.formatMoney(BigDecimal.valueOf(worth.bonus())));
        player.sendMessage(border + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
    }

    /**
     * Clamps the score to 0..1 and rounds to the nearest of ten cells: 0.44 fills 4 cells and 0.46
     * fills 5.
     */
    private String bar(double score) {
        int total = 10;
        int filled = (int) Math.round(Math.max(0.0, Math.min(1.0, score)) * total);
        StringBuilder builder = new StringBuilder();
        builder.append(ChatColor.DARK_GRAY).append('[');
        for (int i = 0; i < total; i++) {
            builder.append(i < filled ? ChatColor.GREEN : ChatColor.DARK_GRAY).append('■');
        }
        builder.append(ChatColor.DARK_GRAY).append(']');
        return builder.toString();
    }

    /**
     * Turns an enum-style name into title case, e.g. SKELETON_HORSE becomes Skeleton Horse. Empty
     * pieces from leading or doubled underscores are skipped, so no extra spaces appear.
     */
    private String prettyType(String raw) {
        String[] parts = raw.toLowerCase(Locale.ROOT).split("_");
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return name.toString();
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the server locale. Three decimals
     * are used for raw attribute values; formatOne gives one decimal for readable units.
     */
    private String format(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private String formatOne(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Expects a 0..1 fraction: 0.5 prints 50% and 0.456 prints 46%.
     */
    private String percent(double value) {
        return String.format(Locale.ROOT, "%.0f%%", value * 100.0);
    }

    private String yesNo(boolean value) {
        return value ? ChatColor.GREEN + "yes" : ChatColor.RED + "no";
    }
}
