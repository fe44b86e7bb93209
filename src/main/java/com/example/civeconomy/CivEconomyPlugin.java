/*
 * Boots the economy plugin: it copies bundled default files into the data folder, builds the
 * shared services in dependency order, binds each command and its tab completer, and registers the
 * event listeners. Commands and listeners receive the plugin itself and reach the services through
 * its accessors, which return null before onEnable has run. It also turns copper amounts into a
 * gold, silver and copper display string, and re-reads configuration for the services that reload.
 */
package com.example.civeconomy;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public final class CivEconomyPlugin extends JavaPlugin {
    private EventWindowService eventWindowService;
    private ItemValueService itemValueService;
    private WeightService weightService;
    private CurrencyItemService currencyItemService;
    private CustomItemService customItemService;
    private WorthService worthService;
    private CategoryService categoryService;
    private TradeService tradeService;
    private ItemTooltipService itemTooltipService;
    private PriceModifierService priceModifierService;
    private SupplyPricingService supplyPricingService;
    private MountValueService mountValueService;

    @Override
    public void onEnable() {
        // Default files must be on disk before the services below are built, since CategoryService
        // reads categories.yml in its constructor.
        saveDefaultConfig();
        saveResourceIfMissing("item-values.yml");
        saveResourceIfMissing("weights.yml");
        saveResourceIfMissing("categories.yml");
        saveResourceIfMissing("price-modifiers.yml");

        saveResourceIfMissing("resourcepack/CivEconomy-Coins-ResourcePack-1.21.11.zip");
        saveResourceIfMissing("resourcepack/CivEconomy-Coins-ResourcePack-1.21.11.sha1");

        // Order matters: ItemValueService comes first because weights, custom items and categories
        // take it as a constructor argument. WorthService needs the currency and category services
        // already built.
        eventWindowService = new EventWindowService(this);
        itemValueService = new ItemValueService(this);
        weightService = new WeightService(this, itemValueService);
        currencyItemService = new CurrencyItemService(this);
        customItemService = new CustomItemService(this, itemValueService);
        categoryService = new CategoryService(this, itemValueService);
        worthService = new WorthService(this, itemValueService, currencyItemService, categoryService);
        tradeService = new TradeService(this);
        itemTooltipService = new ItemTooltipService(this);
        priceModifierService = new PriceModifierService(this);
        supplyPricingService = new SupplyPricingService(this);
        mountValueService = new MountValueService(this);

        // A command missing from plugin.yml throws here and aborts the rest of enabling, so no
        // listeners get registered.
        registerCommands();

        getServer().getPluginManager().registerEvents(new CurrencyDeathListener(this), this);
        getServer().getPluginManager().registerEvents(new TradeListener(this, tradeService), this);
        getServer().getPluginManager().registerEvents(new ItemTooltipListener(this, itemTooltipService), this);
        getServer().getPluginManager().registerEvents(new SupplyListener(this), this);

        getLogger().info("CivEconomy enabled.");
    }

    @Override
    public void onDisable() {
        // The service is null when onEnable failed before creating it.
        if (supplyPricingService != null) {
            supplyPricingService.shutdown();
        }

        getLogger().info("CivEconomy disabled.");
    }

    public EventWindowService eventWindow() {
        return eventWindowService;
    }

    public ItemValueService itemValues() {
        return itemValueService;
    }

    public WeightService weights() {
        return weightService;
    }

    public CurrencyItemService currencyItems() {
        return currencyItemService;
    }

    public CustomItemService customItems() {
        return customItemService;
    }

    public WorthService worth() {
        return worthService;
    }

    public CategoryService categories() {
        return categoryService;
    }

    public TradeService trades() {
        return tradeService;
    }

    public ItemTooltipService itemTooltips() {
        return itemTooltipService;
    }

    public PriceModifierService priceModifiers() {
        return priceModifierService;
    }

    public SupplyPricingService supplyPricing() {
        return supplyPricingService;
    }

    public MountValueService mountValues() {
        return mountValueService;
    }

    /**
     * Amounts are in copper, with 100 copper to a gold and 10 to a silver. For 1234.567 the value
     * rounds to 1234.57, giving 12 gold, a remainder of 34.57, 3 silver and 4.57 copper, printed
     * as "12 GP 3 SP 4.57 CP".
     */
    public String formatMoney(BigDecimal amount) {
        BigDecimal normalized = amount.setScale(2, RoundingMode.HALF_UP);

        BigDecimal hundred = BigDecimal.valueOf(100);

        BigDecimal goldValue = normalized.divideToIntegralValue(hundred).setScale(0, RoundingMode.DOWN);
        BigDecimal afterGold = normalized.remainder(hundred);

        BigDecimal silverValue = afterGold.divideToIntegralValue(BigDecimal.TEN).setScale(0, RoundingMode.DOWN);
        BigDecimal copperValue = afterGold.remainder(BigDecimal.TEN).setScale(2, RoundingMode.HALF_UP);

        // Abbreviations are read from config.yml on each call, so a reload changes them without a
        // restart.
        String cp = getConfig().getString("economy.copper-abbreviation", "CP");
        String sp = getConfig().getString("economy.silver-abbreviation", "SP");
        String gp = getConfig().getString("economy.gold-abbreviation", "GP");

        List<String> parts = new ArrayList<>();

        // Zero gold or silver is omitted. Copper appears when it is nonzero or when nothing else
        // was added, so 0 prints as "0 CP" and 200 as "2 GP".
        if (goldValue.compareTo(BigDecimal.ZERO) > 0) {
            parts.add(goldValue.toPlainString() + " " + gp);
        }

        if (silverValue.compareTo(BigDecimal.ZERO) > 0) {
            parts.add(silverValue.toPlainString() + " " + sp);
        }

        if (copperValue.compareTo(BigDecimal.ZERO) > 0 || parts.isEmpty()) {
            parts.add(formatCopper(copperValue) + " " + cp);
        }

        return String.join(" ", parts);
    }
    
    private String formatCopper(BigDecimal copperValue) {
        // Drops trailing zeros so 4.50 prints as 4.5 and 3.00 as 3. A negative scale, as 10
        // stripped to 1E+1 would have, is reset to zero.
        BigDecimal normalized = copperValue.stripTrailingZeros();

        if (normalized.scale() < 0) {
            normalized = normalized.setScale(0);
        }

        return normalized.toPlainString();
    }

    /**
     * config.yml is re-read first, then the listed services reload in this order.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        eventWindowService.reload();
        itemValueService.reload();
        weightService.reload();
        categoryService.reload();
        priceModifierService.reload();
        supplyPricingService.reload();
        mountValueService.reload();
    }

    private void registerCommands() {
        setExecutor("civevent", new EventCommand(this));
        setExecutor("worth", new WorthCommand(this));
        setExecutor("weight", new ItemInfoCommand(this));
        setExecutor("coin", new CoinCommand(this));
        setExecutor("civitem", new CustomItemCommand(this));
        setExecutor("quality", new QualityCommand(this));
        setExecutor("appraise", new AppraiseCommand(this));
        setExecutor("trade", new TradeCommand(this, tradeService));
        setExecutor("prices", new PriceCommand(this));
        setExecutor("supply", new SupplyCommand(this));
        setExecutor("mount", new MountCommand(this));

        // One completer instance is shared by all the commands below; "weight" gets none.
        CommandTabCompleter tabCompleter = new CommandTabCompleter(this);
        setTabCompleter("coin", tabCompleter);
        setTabCompleter("worth", tabCompleter);
        setTabCompleter("appraise", tabCompleter);
        setTabCompleter("trade", tabCompleter);
        setTabCompleter("civitem", tabCompleter);
        setTabCompleter("quality", tabCompleter);
        setTabCompleter("civevent", tabCompleter);
        setTabCompleter("prices", tabCompleter);
        setTabCompleter("supply", tabCompleter);
        setTabCompleter("mount", tabCompleter);
    }

    /**
     * A missing command is fatal here, while setTabCompleter below silently skips it.
     */
    private void setExecutor(String name, CommandExecutor executor) {
        PluginCommand command = getCommand(name);

        if (command == null) {
            throw new IllegalStateException("Command missing from plugin.yml: " + name);
        }

        command.setExecutor(executor);
    }

    private void setTabCompleter(String name, TabCompleter completer) {
        PluginCommand command = getCommand(name);

        if (command != null) {
            command.setTabCompleter(completer);
        }
    }

    /**
     * Copies a bundled resource only when no file exists at that path, so an edited copy on disk
     * is kept.
     */
    private void saveResourceIfMissing(String path) {
        File file = new File(getDataFolder(), path);

        if (!file.exists()) {
            saveResource(path, false);
        }
    }
}
