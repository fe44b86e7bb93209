/*
 * Holds pending trade requests and open trade sessions, keyed by player UUID. request records
 * target to requester, and accept turns a matching request into a TradeSession. That session is
 * stored under both players and its window is opened for each. complete hands each side's offer to
 * the other player, and cancel returns offers to their owners. Both set the session to completing,
 * drop it from the map, then close windows, so the close listener ignores those closes.
 */
package com.example.civeconomy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class TradeService {
    private final CivEconomyPlugin plugin;
    /**
     * Keyed by target with the requester as value, so a target has at most one pending request and
     * a newer one overwrites it.
     */
    private final Map<UUID, UUID> requests = new HashMap<>();
    /**
     * The same session object sits under both participants' UUIDs.
     */
    private final Map<UUID, TradeSession> sessions = new HashMap<>();

    public TradeService(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    public void request(Player sender, Player target) {
        requests.put(target.getUniqueId(), sender.getUniqueId());
        sender.sendMessage(ChatColor.GREEN + "Trade request sent to " + target.getName() + ".");
        target.sendMessage(ChatColor.YELLOW + sender.getName() + " wants to trade. Use /trade accept " + sender.getName() + ".");
    }

    public boolean accept(Player target, Player requester) {
        UUID pending = requests.get(target.getUniqueId());
        // Only the latest request to this target counts; if A and then B asked C, "/trade accept
        // A" fails.
        if (pending == null || !pending.equals(requester.getUniqueId())) {
            return false;
        }

        requests.remove(target.getUniqueId());
        // A trade either player is still in is cancelled first, so its offers go back and its
        // window's close finds no session to cancel.
        for (Player player : List.of(requester, target)) {
            TradeSession open = sessions.get(player.getUniqueId());
            if (open != null) {
                cancel(open);
            }
        }
        TradeSession session = new TradeSession(requester, target);
        sessions.put(requester.getUniqueId(), session);
        sessions.put(target.getUniqueId(), session);
        requester.openInventory(session.inventory());
        target.openInventory(session.inventory());
        return true;
    }

    public void cancelRequest(Player player) {
        requests.remove(player.getUniqueId());
        // Also drops requests this player sent, so none outlive them.
        requests.values().removeIf(uuid -> uuid.equals(player.getUniqueId()));
    }

    public TradeSession session(Player player) {
        return sessions.get(player.getUniqueId());
    }

    public void complete(TradeSession session) {
        Player left = plugin.getServer().getPlayer(session.leftPlayer());
        Player right = plugin.getServer().getPlayer(session.rightPlayer());
        // If either player is offline the trade falls back to cancel, which returns offers to
        // whoever is present.
        if (left == null || right == null) {
            cancel(session);
            return;
        }

        // Set before any window closes, so onInventoryClose skips its deferred cancel and a later
        // cancel on this session returns at once.
        session.setCompleting(true);
        // Items in LEFT_SLOTS go to the right player and items in RIGHT_SLOTS to the left player.
        moveItems(session, TradeSession.LEFT_SLOTS, right);
        moveItems(session, TradeSession.RIGHT_SLOTS, left);
        // Sessions are removed before windows close, so the close handler's lookup finds none.
        cleanup(session);
        left.closeInventory();
        right.closeInventory();
        left.sendMessage(ChatColor.GREEN + "Trade completed.");
        right.sendMessage(ChatColor.GREEN + "Trade completed.");
    }

    public void cancel(TradeSession session) {
        // Makes cancel run once: a repeat call, or a call after complete, does nothing.
        if (session.completing()) {
            return;
        }
        session.setCompleting(true);

        Player left = plugin.getServer().getPlayer(session.leftPlayer());
        Player right = plugin.getServer().getPlayer(session.rightPlayer());

        // Each present player gets back only their own side's slots; the side of a player who is
        // not online is skipped.
        if (left != null) {
            returnItems(session, TradeSession.LEFT_SLOTS, left);
            left.sendMessage(ChatColor.RED + "Trade cancelled.");
        }
        if (right != null) {
            returnItems(session, TradeSession.RIGHT_SLOTS, right);
            right.sendMessage(ChatColor.RED + "Trade cancelled.");
        }

        cleanup(session);

        if (left != null) {
            left.closeInventory();
        }
        if (right != null) {
            right.closeInventory();
        }
    }

    /**
     * Walks the given slots, skipping empty ones, hands each stack to target and clears its slot.
     */
    private void moveItems(TradeSession session, Set<Integer> slots, Player target) {
        for (int slot : slots) {
            ItemStack item = session.inventory().getItem(slot);
            if (item == null) {
                continue;
            }
            giveOrDrop(target, item);
            // Clearing right after giving means a stack is never both delivered and left in the
            // window.
            session.inventory().setItem(slot, null);
        }
    }

    private void returnItems(TradeSession session, Set<Integer> slots, Player target) {
        for (int slot : slots) {
            ItemStack item = session.inventory().getItem(slot);
            if (item == null) {
                continue;
            }
            giveOrDrop(target, item);
            session.inventory().setItem(slot, null);
        }
    }

    private void giveOrDrop(Player player, ItemStack item) {
        // addItem returns the stacks that did not fit, and each is dropped at the player's
        // location; 64 items with room for 40 drops 24.
        Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
        for (ItemStack leftover : overflow.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }

    private void cleanup(TradeSession session) {
        sessions.remove(session.leftPlayer());
        sessions.remove(session.rightPlayer());
    }

    /**
     * Serves /trade cancel and quitting: the player's session is cancelled first, then requests
     * both ways are cleared.
     */
    public void remove(Player player) {
        TradeSession session = sessions.get(player.getUniqueId());
        if (session != null) {
            cancel(session);
        }
        cancelRequest(player);
    }

    /**
     * Builds a fresh set of the two UUIDs; if both are equal the set holds one entry.
     */
    public Set<UUID> participants(TradeSession session) {
        Set<UUID> ids = new HashSet<>();
        ids.add(session.leftPlayer());
        ids.add(session.rightPlayer());
        return ids;
    }
}
