/*
 * Prices items in money and totals them for a player's carried items, a container, or every online
 * player. itemWorth is the single pricing rule: an item with a positive coin value is worth that
 * value times its amount, and anything else is priced by the item-value service. Appraisals split
 * the same items into category buckets, with coins always filed under currency. Online rankings
 * sort either full carried worth or one category's total, from highest to lowest.
 */
package com.example.civeconomy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class WorthService {
    private final CivEconomyPlugin plugin;
    private final ItemValueService itemValueService;
    private final CurrencyItemService currencyItemService;
    private final CategoryService categoryService;

    public WorthService(CivEconomyPlugin plugin, ItemValueService itemValueService,
            CurrencyItemService currencyItemService, CategoryService categoryService) {
        this.plugin = plugin;
        this.itemValueService = itemValueService;
        this.currencyItemService = currencyItemService;
        this.categoryService = categoryService;
    }

    public BigDecimal heldWorth(ItemStack item) {
        return itemWorth(item);
    }

    /**
     * Storage contents cover the main inventory and hotbar but not armor or the off-hand, so
     * adding those two separately counts each slot exactly once.
     */
    public BigDecimal carriedWorth(Player player) {
        BigDecimal total = BigDecimal.ZERO;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            total = total.add(itemWorth(item));
        }
        for (ItemStack item : player.getInventory().getArmorContents()) {
            total = total.add(itemWorth(item));
        }
        total = total.add(itemWorth(player.getInventory().getItemInOffHand()));
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal inventoryWorth(Inventory inventory) {
        BigDecimal total = BigDecimal.ZERO;
        for (ItemStack item : inventory.getContents()) {
            total = total.add(itemWorth(item));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal containerWorth(BlockState state) {
        if (state instanceof Container container) {
            return inventoryWorth(container.getInventory());
        }
        return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
    }

    public List<PlayerWorth> onlineWorthRanking() {
        return onlineWorthRanking(null);
    }

    public List<PlayerWorth> onlineWorthRanking(String category) {
        List<PlayerWorth> ranking = new ArrayList<>();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Category names are lowercased with the root locale so the lookup does not depend on
            // the server's default locale.
            BigDecimal worth = category == null ? carriedWorth(player)
                    : appraise(player).category(category.toLowerCase(Locale.ROOT));
            ranking.add(new PlayerWorth(player.getName(), worth));
        }
        // List.sort is stable, so players with equal worth keep the order in which the server
        // listed them.
        ranking.sort(Comparator.comparing(PlayerWorth::worth).reversed());
        return ranking;
    }

    public Appraisal appraise(Player player) {
        Map<String, BigDecimal> totals = new HashMap<>();
        List<ItemStack> items = new ArrayList<>();
        Collections.addAll(items, player.getInventory().getStorageContents());
        Collections.addAll(items, player.getInventory().getArmorContents());
        items.add(player.getInventory().getItemInOffHand());
        return appraiseItems(items, totals);
    }

    public Appraisal appraiseContainer(BlockState state) {
        if (state instanceof Container container) {
            return appraiseInventory(container.getInventory());
        }
        return emptyAppraisal();
    }

    private Appraisal appraiseInventory(Inventory inventory) {
        Map<String, BigDecimal> totals = new HashMap<>();
        List<ItemStack> items = new ArrayList<>();
        Collections.addAll(items, inventory.getContents());
        return appraiseItems(items, totals);
    }

    /**
     * Empty slots are skipped. Coins are matched before the category lookup, so a coin is never
     * also counted under its material's category. Afterwards every available category without
     * items is set to 0.00, so callers see each category even when it is empty.
     */
    private Appraisal appraiseItems(List<ItemStack> items, Map<String, BigDecimal> totals) {
        for (ItemStack item : items) {
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            BigDecimal worth = itemWorth(item);
            if (currencyItemService.isCoin(item)) {
                add(totals, "currency", worth);
                continue;
            }
            add(totals, categoryService.category(item), worth);
        }
        for (String category : categoryService.availableCategories()) {
            totals.putIfAbsent(category, BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP));
        }
        return new Appraisal(totals);
    }

    private Appraisal emptyAppraisal() {
        Map<String, BigDecimal> totals = new HashMap<>();
        for (String category : categoryService.availableCategories()) {
            totals.put(category, BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP));
        }
        return new Appraisal(totals);
    }

    private BigDecimal itemWorth(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
        // Only a positive coin value marks a coin here; zero falls through to normal item pricing.
        // For example, a coin value of 0.25 in a stack of 64 gives 16.00.
        BigDecimal coinValue = currencyItemService.coinValue(item);
        if (coinValue.compareTo(BigDecimal.ZERO) > 0) {
            return coinValue.multiply(BigDecimal.valueOf(item.getAmount())).setScale(2, RoundingMode.HALF_UP);
        }
        return itemValueService.worth(item);
    }

    /**
     * A category with no entry yet starts from zero, and the running total is rescaled to two
     * places after every addition.
     */
    private void add(Map<String, BigDecimal> totals, String category, BigDecimal amount) {
        totals.put(category, totals.getOrDefault(category, BigDecimal.ZERO).add(amount)
                .setScale(2, RoundingMode.HALF_UP));
    }
}
