/*
 * Marks an inventory as a trade window; listeners find the TradeSession by checking for this
 * holder, and getInventory returns that session's inventory.
 */
package com.example.civeconomy;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class TradeHolder implements InventoryHolder {
    private final TradeSession session;

    public TradeHolder(TradeSession session) {
        this.session = session;
    }

    public TradeSession session() {
        return session;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return session.inventory();
    }
}
