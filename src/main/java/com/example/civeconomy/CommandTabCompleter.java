/*
 * Supplies tab-completion suggestions for ten plugin commands. It picks a helper by the lowercased
 * command name and returns an empty list for any other command. Each helper uses the argument
 * count and the earlier words to decide which candidates apply. It then filters them through
 * complete or onlinePlayers, which both keep only candidates that start with the text being typed,
 * ignoring case. Category names come from plugin.categories(), and player names come from the
 * online players at the moment tab is pressed.
 */
package com.example.civeconomy;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommandTabCompleter implements TabCompleter {
    private final CivEconomyPlugin plugin;

    public CommandTabCompleter(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Switches on the registered command name rather than the alias typed, so every alias
        // completes the same way as its command.
        return switch (command.getName().toLowerCase()) {
            case "mount" -> mount(args);
            case "worth" -> worth(args);
            case "appraise" -> appraise(args);
            case "trade" -> trade(args);
            case "coin" -> coin(args);
            case "civitem" -> civitem(args);
            case "quality" -> quality(args);
            case "civevent" -> civevent(args);
            case "supply" -> supply(args);
            case "prices" -> prices(args);
            default -> List.of();
        };
    }

    private List<String> coin(String[] args) {
        if (args.length == 1) {
            return complete(args, List.of("give", "value", "inspect", "audit", "debug", "refreshinventory", "pack"));
        }
        // args.length includes the word currently being typed, so a length of 2 means the second
        // word is being completed.
        if (args.length == 2 && args[0].equalsIgnoreCase("pack")) {
            return complete(args, List.of("refresh"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("refreshinventory"))) {
            // At this length args[1] is the word under the cursor, so player names are filtered
            // against what has been typed so far.
            return onlinePlayers(args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            return complete(args, List.of("copper", "silver", "gold", "platinum"));
        }
        return List.of();
    }

    private List<String> worth(String[] args) {
        if (args.length == 1) {
            // Copied into a mutable list because List.of returns an immutable list and online
            // player names are appended below.
            List<String> values = new ArrayList<>(List.of("hand", "container", "global", "sethand"));
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                values.add(player.getName());
            }
            return complete(args, values);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("global")) {
            return complete(args, plugin.categories().sortedCategories());
        }
        return List.of();
    }

    private List<String> appraise(String[] args) {
        if (args.length != 1) return List.of();
        List<String> values = new ArrayList<>(List.of("container"));
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            values.add(player.getName());
        }
        return complete(args, values);
    }

    private List<String> trade(String[] args) {
        if (args.length == 1) {
            List<String> values = new ArrayList<>(List.of("accept", "cancel"));
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                values.add(player.getName());
            }
            return complete(args, values);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("accept")) {
            return onlinePlayers(args[1]);
        }
        return List.of();
    }

    private List<String> civitem(String[] args) {
        if (args.length == 1) {
            return complete(args, List.of("give"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("pack")) {
            return complete(args, List.of("refresh"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("refreshinventory"))) {
            return onlinePlayers(args[1]);
        }
        if (args.length == 5 && args[0].equalsIgnoreCase("give")) {
            return complete(args, List.of("crude", "fine", "master"));
        }
        return List.of();
    }

    private List<String> quality(String[] args) {
        // Ignores the argument count, so "set" is offered at every argument position.
        return complete(args, List.of("set"));
    }

    private List<String> civevent(String[] args) {
        // Like quality, this offers the same four words at every argument position.
        return complete(args, List.of("status", "start", "stop", "auto"));
    }

    private List<String> supply(String[] args) {
        if (args.length == 1) {
            return complete(args, List.of("status", "top", "rescan", "fullscan", "set"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("rescan")) {
            return complete(args, List.of("players", "touched"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("fullscan")) {
            return complete(args, List.of("start", "status", "cancel"));
        }
        // Third word after "fullscan start": "all" plus a fixed set of world names, not read from
        // the loaded worlds.
        if (args.length == 3 && args[0].equalsIgnoreCase("fullscan") && args[1].equalsIgnoreCase("start")) {
            return complete(args, List.of("all", "world", "world_nether", "world_the_end"));
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("set")) {
            return complete(args, List.of("scarce-under", "surplus-over"));
        }
        return List.of();
    }

    private List<String> mount(String[] args) {
        if (args.length == 1) {
            return complete(args, List.of("stats", "value", "worth", "reload"));
        }
        return List.of();
    }

    private List<String> prices(String[] args) {
        if (args.length == 1) {
            return complete(args, List.of("status", "reset", "setglobal", "setcategory", "sethand"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("setcategory")) {
            return complete(args, plugin.categories().sortedCategories());
        }
        return List.of();
    }

    private List<String> onlinePlayers(String input) {
        List<String> names = new ArrayList<>();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // The prefix match ignores case, but the name is returned with its real
            // capitalisation. An empty input matches every online player.
            if (player.getName().toLowerCase().startsWith(input.toLowerCase())) {
                names.add(player.getName());
            }
        }
        return names;
    }

    private List<String> complete(String[] args, List<String> values) {
        // Only the last argument is matched, since it is the word being completed. An empty token
        // matches every candidate, so pressing tab right after a space lists all options in their
        // given order.
        String token = args[args.length - 1].toLowerCase();
        List<String> matches = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase().startsWith(token)) {
                matches.add(value);
            }
        }
        return matches;
    }
}
