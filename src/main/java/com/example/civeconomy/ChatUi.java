/*
 * Sends framed, colored chat messages to a command sender, one sendMessage call per line. A full
 * card is built by calling header first, then any row, muted or divider lines, then footer, and
 * the frame only lines up when that order is kept. success and warn build a complete three-line
 * card in one call. error and usage send a single unframed line. yesNo and prettyMaterial only
 * build strings for use as row values.
 */
package com.example.civeconomy;

import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Draws the chat cards that the commands send: a dark gray frame around a gold title and rows of
 * yellow labels with white values.
 */
public final class ChatUi {
    /**
     * The top, divider and bottom lines all put this same 30-character rule between their corner
     * pieces, so all three come out the same width.
     */
    private static final String RULE = "\u2550".repeat(30);

    private ChatUi() {
    }

    /**
     * Opens a card with the top frame line, the gold title and then a divider, so any rows sent
     * next sit below the title; footer must be called to close the card.
     */
    public static void header(CommandSender sender, String title) {
        sender.sendMessage(ChatColor.DARK_GRAY + "\u2554" + RULE + "\u2557");
        sender.sendMessage(ChatColor.DARK_GRAY + "║ " + ChatColor.GOLD + title);
        divider(sender);
    }

    public static void row(CommandSender sender, String label, String value) {
        sender.sendMessage(ChatColor.DARK_GRAY + "║ " + ChatColor.YELLOW + label + ChatColor.GRAY + " » " + ChatColor.WHITE + value);
    }

    public static void divider(CommandSender sender) {
        sender.sendMessage(ChatColor.DARK_GRAY + "\u2560" + RULE + "\u2563");
    }

    public static void footer(CommandSender sender) {
        sender.sendMessage(ChatColor.DARK_GRAY + "\u255a" + RULE + "\u255d");
    }

    public static void muted(CommandSender sender, String text) {
        sender.sendMessage(ChatColor.DARK_GRAY + "║ " + ChatColor.GRAY + text);
    }

    public static void success(CommandSender sender, String title, String message) {
        card(sender, title, ChatColor.GREEN + message);
    }

    public static void warn(CommandSender sender, String title, String message) {
        card(sender, title, ChatColor.YELLOW + message);
    }

    public static void error(CommandSender sender, String message) {
        sender.sendMessage(ChatColor.RED + message);
    }

    public static void usage(CommandSender sender, String usage) {
        sender.sendMessage(ChatColor.YELLOW + "Usage: " + usage);
    }

    public static String yesNo(boolean value) {
        return value ? ChatColor.GREEN + "yes" : ChatColor.RED + "no";
    }

    /**
     * "COPPER_INGOT" becomes "Copper Ingot". Empty pieces left by doubled underscores are skipped.
     */
    public static String prettyMaterial(String name) {
        StringBuilder pretty = new StringBuilder();
        // Locale.ROOT keeps the lowercasing the same under any server locale. Splitting on single
        // underscores is what leaves the empty pieces that are skipped below.
        for (String part : name.toLowerCase(Locale.ROOT).split("_")) {
            if (part.isBlank()) {
                continue;
            }
            if (!pretty.isEmpty()) {
                pretty.append(' ');
            }
            // Every kept piece is non-empty, so charAt(0) exists; only that first letter is
            // raised, so "WOODEN_PICKAXE" becomes "Wooden Pickaxe".
            pretty.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return pretty.toString();
    }

    /**
     * The message already carries its color from success or warn, so this line is just the frame
     * edge followed by that colored text, with no label.
     */
    private static void card(CommandSender sender, String title, String message) {
        header(sender, title);
        sender.sendMessage(ChatColor.DARK_GRAY + "║ " + message);
        footer(sender);
    }
}
