/*
 * Tests the player trade window. A request followed by an accept opens one shared inventory for
 * both players. Each player clicks items from their own inventory into their own offer slots, and
 * once both accept buttons are pressed the offers swap. Closing the window, /trade cancel,
 * quitting or accepting another trade returns each offer to its owner. Clicks and drags outside a
 * player's own slots are cancelled. In the slots used here, Alice offers at 0 and 1, Bob at 5,
 * Alice's button is 48 and Bob's is 50. Before each test Alice holds 3 diamonds and Bob 5 iron
 * ingots.
 */
package com.example.civeconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TradeTest {
    @TempDir
    Path folder;
    StandIn server;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder);
        server.run("join Alice", "join Bob", "hold Alice DIAMOND 3", "hold Bob IRON_INGOT 5");
    }

    /**
     * Sums the stack amounts of one material across every slot the inventory returns, skipping
     * empty (null) slots.
     */
    private int count(String player, Material material) {
        return Arrays.stream(server.player(player).getInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == material).mapToInt(item -> item.getAmount()).sum();
    }

    /**
     * Opens a trade and moves Alice's diamonds into slot 0 and Bob's iron into slot 5. The zero
     * count proves both stacks left the players' inventories.
     */
    private void offer() {
        server.run("as Alice /trade Bob", "as Bob /trade accept Alice", "click Alice 0", "click Bob 5");
        assertEquals(0, count("Alice", Material.DIAMOND) + count("Bob", Material.IRON_INGOT));
    }

    /**
     * Fires an event straight through the plugin manager, reaching click flags and drag slot sets
     * the console lines do not cover, and returns the same event so its cancelled state can be
     * read.
     */
    private Event call(Event event) {
        server.console().server().getPluginManager().callEvent(event);
        return event;
    }

    @Test
    void bothAcceptingSwapsTheOffers() {
        String out = server.run("as Alice /trade Bob", "as Bob /trade accept Alice");
        assertTrue(out.contains("[Alice] Trade request sent to Bob."));
        assertTrue(out.contains("[Bob] Alice wants to trade. Use /trade accept Alice."));
        // assertSame requires one shared Inventory object, not two copies, so both players see the
        // same offers.
        assertSame(server.player("Alice").getOpenView().getTopInventory(), server.player("Bob").getOpenView().getTopInventory());

        // After both buttons are pressed the goods swap: Alice ends with 0 diamonds and 5 iron,
        // Bob with 3 diamonds and 0 iron. Bob's window closes and the request is used up, so
        // accepting it again fails.
        out = server.run("click Alice 0", "click Bob 5", "click Alice 48", "click Bob 50");
        assertTrue(out.contains("[Alice] You accepted the trade.") && out.contains("[Bob] Trade completed."));
        assertEquals(List.of(0, 5, 3, 0), List.of(count("Alice", Material.DIAMOND), count("Alice", Material.IRON_INGOT),
                count("Bob", Material.DIAMOND), count("Bob", Material.IRON_INGOT)));
        assertNull(server.player("Bob").getOpenView());
        assertTrue(server.run("as Bob /trade accept Alice").contains("[Bob] No trade request from that player."));
    }

    @Test
    void offersGoBackOnCloseCancelAndQuit() {
        offer();
        // Closes Alice's window directly rather than through a console line.
        server.player("Alice").closeInventory();
        // The cancel waits for the next tick: Bob's window is still open and the offers still in it.
        assertNotNull(server.player("Bob").getOpenView());
        assertEquals(0, count("Alice", Material.DIAMOND));
        assertTrue(server.run("tick").contains("[Bob] Trade cancelled."));

        // The first round only re-checks the close above. The other two rounds set up a fresh
        // offer and end it with /trade cancel or with Bob quitting. Every round must end with both
        // players holding their own goods and Alice's window closed.
        for (String end : List.of("tick", "as Bob /trade cancel", "quit Bob")) {
            if (!end.equals("tick")) {
                offer();
                assertTrue(server.run(end).contains("[Alice] Trade cancelled."), end);
            }
            assertEquals(List.of(3, 5), List.of(count("Alice", Material.DIAMOND), count("Bob", Material.IRON_INGOT)), end);
            assertNull(server.player("Alice").getOpenView(), end);
        }
    }

    @Test
    void windowLocksAllButOwnOfferSlotsAndButton() {
        // Carol opens the same window as a third viewer, so her click at slot 0 must change
        // nothing.
        server.run("as Alice /trade Bob", "as Bob /trade accept Alice", "join Carol", "hold Carol GOLD_INGOT");
        Inventory window = server.player("Alice").getOpenView().getTopInventory();
        server.player("Carol").openInventory(window);
        // These clicks hit the other player's offer slot (Alice at 5, Bob at 3), the other
        // player's button (Alice at 50, Bob at 48), divider slot 4 and control slot 45. All are
        // ignored: nobody accepts and no item moves.
        String out = server.run("click Alice 5", "click Alice 50", "click Alice 4", "click Alice 45", "click Bob 3",
                "click Bob 48", "click Carol 0");
        assertFalse(out.contains("accepted"));
        assertEquals(List.of(3, 5), List.of(count("Alice", Material.DIAMOND), count("Bob", Material.IRON_INGOT)));
        assertTrue(Arrays.stream(window.getContents()).filter(Objects::nonNull)
                .noneMatch(item -> Set.of(Material.DIAMOND, Material.IRON_INGOT, Material.GOLD_INGOT).contains(item.getType())));

        // Changing an offer after accepting resets acceptance, so Bob's accept alone completes nothing.
        out = server.run("click Alice 48", "click Alice 1", "click Bob 50");
        assertTrue(out.contains("[Alice] You accepted the trade.") && !out.contains("completed"));
        // Alice's button is red again because her offer changed after she accepted, and Bob's is
        // lime because he has accepted.
        assertEquals(Material.RED_STAINED_GLASS_PANE, window.getItem(48).getType());
        assertEquals(Material.LIME_STAINED_GLASS_PANE, window.getItem(50).getType());

        InventoryView view = server.player("Alice").getOpenView();
        // With the flag set to true, the click on slot 60 in Alice's own inventory is cancelled,
        // and it also clears Bob's acceptance: his button is back to red. The same click with
        // false passes.
        assertTrue(((InventoryClickEvent) call(new InventoryClickEvent(view, 60, true))).isCancelled());
        assertEquals(Material.RED_STAINED_GLASS_PANE, window.getItem(50).getType());
        assertFalse(((InventoryClickEvent) call(new InventoryClickEvent(view, 60, false))).isCancelled());
        // A drag touching Bob's slot 5 or control slot 49 is cancelled as a whole. A drag over 2,
        // 39 and 60 passes, so 39 still lies in Alice's offer area and 60 in her own inventory.
        assertTrue(((InventoryDragEvent) call(new InventoryDragEvent(view, Set.of(2, 5)))).isCancelled());
        assertTrue(((InventoryDragEvent) call(new InventoryDragEvent(view, Set.of(2, 49)))).isCancelled());
        assertFalse(((InventoryDragEvent) call(new InventoryDragEvent(view, Set.of(2, 39, 60)))).isCancelled());

        // A double click, in Bob's own inventory or his own offer, gathers nothing out of Alice's offer
        // (the first click gives Bob's diamonds the same worth line as hers).
        server.run("hold Bob DIAMOND 3", "click Bob 60", "click Bob 60 double", "click Bob 5 double");
        // Bob still has his 3 diamonds, and slot 1 still holds the 3 diamonds Alice moved there.
        assertEquals(List.of(3, 3), List.of(count("Bob", Material.DIAMOND), window.getItem(1).getAmount()));
    }

    @Test
    void acceptingAnotherTradeCancelsTheOpenOne() {
        offer();
        server.run("join Carol", "as Carol /trade Alice");
        // Accepting Carol's request while Alice is trading with Bob cancels the Bob trade on the
        // next tick and returns its offers. Carol is not told of any cancel.
        String out = server.run("as Alice /trade accept Carol", "tick");
        assertTrue(out.contains("[Bob] Trade cancelled.") && !out.contains("[Carol] Trade cancelled."), out);
        assertEquals(List.of(3, 5), List.of(count("Alice", Material.DIAMOND), count("Bob", Material.IRON_INGOT)));
        assertSame(server.player("Alice").getOpenView().getTopInventory(), server.player("Carol").getOpenView().getTopInventory());
        assertNull(server.player("Bob").getOpenView());
    }

    @Test
    void requestErrors() {
        String out = server.run("as Alice /trade Alice", "as Alice /trade Carol", "as Alice /trade accept Bob",
                "/trade Bob", "as Alice /trade", "as Alice /trade a b c");
        for (String line : List.of("[Alice] You cannot trade with yourself.", "[Alice] That player must be online.",
                "[Alice] No trade request from that player.", "[console] Only players can trade.",
                "[Alice] Usage: /trade <player>, /trade accept <player>, or /trade cancel")) {
            assertTrue(out.contains(line), line);
        }
        // Two of the lines are usage messages: the bare /trade and "/trade a b c" with too many
        // arguments.
        assertEquals(2, out.split("Usage").length - 1);
        // A cancelled request can no longer be accepted.
        out = server.run("as Alice /trade Bob", "as Alice /trade cancel", "as Bob /trade accept Alice");
        assertTrue(out.contains("[Bob] No trade request from that player."));
        assertNull(server.player("Bob").getOpenView());
    }
}
