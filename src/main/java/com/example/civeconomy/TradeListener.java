/*
 * Guards trade windows and ties their events to TradeService. The click and drag handlers
 * recognise a trade window by its TradeHolder and keep each participant to their own offer slots
 * and accept slot. Any change to an offer clears both acceptances, so an edited offer must be
 * accepted again. Closing a window or quitting the server cancels the trade and returns the
 * offers.
 */
package com.example.civeconomy;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class TradeListener implements Listener {
    private final CivEconomyPlugin plugin;
    private final TradeService tradeService;

    public TradeListener(CivEconomyPlugin plugin, TradeService tradeService) {
        this.plugin = plugin;
        this.tradeService = tradeService;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Only events whose top inventory belongs to a trade are handled; all others pass
        // untouched.
        if (!(event.getView().getTopInventory().getHolder() instanceof TradeHolder holder)) {
            return;
        }

        TradeSession session = holder.session();
        // Anyone viewing the window who is not one of the two traders can change nothing.
        if (!session.isParticipant(player)) {
            event.setCancelled(true);
            return;
        }

        // A double click collects matching items from every slot, the other player's offer included.
        if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            event.setCancelled(true);
            return;
        }

        int rawSlot = event.getRawSlot();
        int size = event.getView().getTopInventory().getSize();
        // Raw slots at or above the top size are the player's own inventory. Shift-clicks there
        // are blocked because they would push items into the trade grid. Other clicks are allowed
        // but still reset acceptance.
        if (rawSlot >= size) {
            if (event.isShiftClick()) {
                event.setCancelled(true);
            }
            session.resetAcceptance();
            return;
        }

        // The accept slot works as a button, so the click is cancelled to leave its item in place;
        // when this makes both players accepted, the trade completes at once.
        if (session.isAcceptSlot(player, rawSlot)) {
            event.setCancelled(true);
            session.accept(player);
            player.sendMessage(ChatColor.GREEN + "You accepted the trade.");
            if (session.bothAccepted()) {
                tradeService.complete(session);
            }
            return;
        }

        // Every other top slot, such as the partner's offer, is locked.
        if (!session.isOwnOfferSlot(player, rawSlot)) {
            event.setCancelled(true);
            return;
        }

        // Changing one's own offer voids both players' acceptance.
        session.resetAcceptance();
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (!(event.getView().getTopInventory().getHolder() instanceof TradeHolder holder)) {
            return;
        }

        TradeSession session = holder.session();
        // A drag is cancelled if it touches any top-inventory slot outside the dragger's offer;
        // drags only inside the player's own inventory pass but still reset acceptance.
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot < event.getView().getTopInventory().getSize() && !session.isOwnOfferSlot(player, rawSlot)) {
                event.setCancelled(true);
                return;
            }
        }
        session.resetAcceptance();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        // The session is looked up by player, not by the closed inventory's holder.
        TradeSession session = tradeService.session(player);
        // complete and cancel set completing before closing windows, so their own closeInventory
        // calls do not schedule another cancel.
        if (session == null || session.completing()) {
            return;
        }

        // The cancel runs on a later server tick, after this close event has finished; cancel then
        // closes the partner's window, and the completing flag stops that close from repeating it.
        plugin.getServer().getScheduler().runTask(plugin, () -> tradeService.cancel(session));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Quitting cancels any session and drops requests to or from the player.
        tradeService.remove(event.getPlayer());
    }
}
