/*
 * Holds the state of one two-player trade: the shared window, which sides have accepted, and a
 * completing flag. The constructor lays out the window, filling every slot outside the two offer
 * areas with panes. Callers use isOwnOfferSlot and isAcceptSlot to decide which clicks a player
 * may make, accept to mark a side, resetAcceptance to clear both sides, and bothAccepted to tell
 * when both have agreed. Players are matched to sides by UUID, so a player who is not part of the
 * trade gets false or no effect from each check.
 */
package com.example.civeconomy;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One trade between two players, shown to both in the same 54-slot window. The requester is the
 * left side and the target the right. Each side offers in its four columns of the first five rows;
 * the middle column and the bottom row hold filler panes, apart from each side's accept button
 * under its offer.
 */
public final class TradeSession {
    /**
     * The left offer is columns 0 to 3 of rows 0 to 4: slots 0-3, 9-12, 18-21, 27-30 and 36-39.
     * The right offer is columns 5 to 8, from 5-8 down to 41-44, which leaves column 4 between
     * them.
     */
    public static final Set<Integer> LEFT_SLOTS = offerSlots(0);
    public static final Set<Integer> RIGHT_SLOTS = offerSlots(5);
    /**
     * The bottom row is slots 45 to 53; 48 is column 3, under the left offer, and 50 is column 5,
     * under the right offer.
     */
    private static final int LEFT_ACCEPT_SLOT = 48;
    private static final int RIGHT_ACCEPT_SLOT = 50;

    private final UUID leftPlayer;
    private final UUID rightPlayer;
    private final Inventory inventory;
    /**
     * Records the sides that have accepted since the last reset. An EnumSet holds each side at
     * most once, so accepting twice still counts once.
     */
    private final Set<TradeSide> accepted = EnumSet.noneOf(TradeSide.class);
    private boolean completing;

    public TradeSession(Player requester, Player target) {
        this.leftPlayer = requester.getUniqueId();
        this.rightPlayer = target.getUniqueId();
        this.inventory = Bukkit.createInventory(new TradeHolder(this), 54,
                "Trade: " + requester.getName() + " / " + target.getName());
        // This pass also puts gray panes on the two accept slots; resetAcceptance below replaces
        // those with red buttons.
        for (int slot = 0; slot < 54; slot++) {
            if (!LEFT_SLOTS.contains(slot) && !RIGHT_SLOTS.contains(slot)) {
                inventory.setItem(slot, pane(Material.GRAY_STAINED_GLASS_PANE, " "));
            }
        }
        resetAcceptance();
    }

    public Inventory inventory() {
        return inventory;
    }

    public UUID leftPlayer() {
        return leftPlayer;
    }

    public UUID rightPlayer() {
        return rightPlayer;
    }

    public boolean isParticipant(Player player) {
        return side(player) != null;
    }

    public boolean isOwnOfferSlot(Player player, int rawSlot) {
        TradeSide side = side(player);
        // && binds tighter than ||, so each side is tested only against its own offer slots, and a
        // player with no side gets false.
        return side == TradeSide.LEFT && LEFT_SLOTS.contains(rawSlot)
                || side == TradeSide.RIGHT && RIGHT_SLOTS.contains(rawSlot);
    }

    /**
     * Only the player's own button counts.
     */
    public boolean isAcceptSlot(Player player, int rawSlot) {
        TradeSide side = side(player);
        return side != null && rawSlot == acceptSlot(side);
    }

    public void accept(Player player) {
        TradeSide side = side(player);
        if (side == null) {
            return;
        }
        accepted.add(side);
        // The button turns lime so both players can see that this side has accepted.
        inventory.setItem(acceptSlot(side), pane(Material.LIME_STAINED_GLASS_PANE, ChatColor.GREEN + "Accepted"));
    }

    public void resetAcceptance() {
        accepted.clear();
        for (TradeSide side : TradeSide.values()) {
            inventory.setItem(acceptSlot(side), pane(Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "Click to accept"));
        }
    }

    public boolean bothAccepted() {
        // True only when every TradeSide value is in the set.
        return accepted.size() == TradeSide.values().length;
    }

    public boolean completing() {
        return completing;
    }

    public void setCompleting(boolean completing) {
        this.completing = completing;
    }

    private TradeSide side(Player player) {
        // If one UUID were both players, it would be matched as LEFT first.
        if (player.getUniqueId().equals(leftPlayer)) {
            return TradeSide.LEFT;
        }
        return player.getUniqueId().equals(rightPlayer) ? TradeSide.RIGHT : null;
    }

    private int acceptSlot(TradeSide side) {
        return side == TradeSide.LEFT ? LEFT_ACCEPT_SLOT : RIGHT_ACCEPT_SLOT;
    }

    private static ItemStack pane(Material material, String name) {
        ItemStack pane = new ItemStack(material);
        ItemMeta meta = pane.getItemMeta();
        meta.setDisplayName(name);
        pane.setItemMeta(meta);
        return pane;
    }

    /**
     * The four columns from firstColumn on, in each of the first five rows.
     */
    private static Set<Integer> offerSlots(int firstColumn) {
        // A TreeSet keeps the slots in ascending order, and the set returned is a view that cannot
        // be changed.
        Set<Integer> slots = new TreeSet<>();
        for (int row = 0; row < 5; row++) {
            for (int column = firstColumn; column < firstColumn + 4; column++) {
                // The slot index is row times 9 plus column; for example, row 2, column 5 is slot
                // 23.
                slots.add(row * 9 + column);
            }
        }
        return Collections.unmodifiableSet(slots);
    }
}
