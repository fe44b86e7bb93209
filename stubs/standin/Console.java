// Stand-in for the Minecraft server, written for CivEconomy: the start. It loads the plug-in named by
// plugin.yml into an in-memory server with one world, enables it, and plays each line typed as the console
// or as a player, with one server tick after each line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public final class Console {
    private static final Set<String> CHESTED = Set.of("DONKEY", "MULE", "LLAMA", "TRADER_LLAMA");
    private static final Set<String> HORSES = Set.of("HORSE", "CAMEL", "SKELETON_HORSE", "ZOMBIE_HORSE");

    private final Server server;
    private final World world;
    private final JavaPlugin plugin;
    private final Set<String> everyonePermissions = new HashSet<>();
    private final Map<String, StandinPlayer> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            server.print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Starts the server in the run folder and enables the plug-in. */
    public Console(File runFolder, java.util.function.Consumer<String> output) throws Exception {
        server = new Server(output);
        Bukkit.setServer(server);
        world = new World(server, "world", new File(runFolder, "world"));
        server.getWorlds().add(world);
        Map<String, Object> description;
        try (Reader reader = new InputStreamReader(
                Console.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = new Yaml().load(reader);
        }
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            for (Map.Entry<?, ?> permission : permissions.entrySet()) {
                if (permission.getValue() instanceof Map<?, ?> details && Boolean.TRUE.equals(details.get("default"))) {
                    everyonePermissions.add((String) permission.getKey());
                }
            }
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(runFolder, "plugins"), description);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("run"), System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && console.execute(line)) {
            // Each line has run, with its tick.
        }
        console.stop();
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    public Server server() {
        return server;
    }

    public World world() {
        return world;
    }

    public StandinPlayer player(String name) {
        return players.get(name);
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs one line and then one tick; false for "stop". A failure is printed, not thrown. */
    public boolean execute(String line) {
        if (line.trim().equals("stop")) {
            return false;
        }
        try {
            run(line.stripLeading());
        } catch (Exception exception) {
            server.print("[error] " + exception);
        }
        // One tick per line here, not twenty a second by the clock as on a real server.
        server.getScheduler().tick();
        return true;
    }

    private void run(String line) throws InterruptedException {
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            dispatch(console, line);
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "as" -> dispatch(online(words[1]), rest.substring(words[1].length()).trim());
            case "tab" -> tab(words[1].equals("console") ? console : online(words[1]),
                    line.substring(line.indexOf('/')));
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> quit(online(words[1]));
            case "hold" -> online(words[1]).getInventory().setItemInMainHand(stack(words));
            case "add" -> give(online(words[1]), stack(words));
            case "chest" -> chest(online(words[1]), stack(words));
            case "open" -> open(online(words[1]));
            case "close" -> online(words[1]).closeInventory();
            case "break" -> breakBlock(online(words[1]));
            case "spawn" -> spawn(online(words[1]), words);
            case "click" -> click(online(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : "");
            case "pickup" -> pickup(online(words[1]), stack(words));
            case "die" -> die(online(words[1]), words.length > 2 && words[2].equals("keep"));
            case "inv" -> inventory(online(words[1]));
            case "tick" -> {
                // A real server never waits for asynchronous tasks; here the tick line waits for
                // all of them before its ticks run.
                server.getScheduler().awaitAsyncTasks();
                for (int tick = 1; tick < (words.length > 1 ? Integer.parseInt(words[1]) : 1); tick++) {
                    server.getScheduler().tick();
                }
            }
            default -> server.print("[console] Unknown line: " + line);
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).trim().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A trailing space completes an empty argument. */
    private void tab(CommandSender sender, String line) {
        List<String> words = new ArrayList<>(List.of(line.substring(1).trim().split("\\s+")));
        if (line.endsWith(" ")) {
            words.add("");
        }
        PluginCommand command = plugin.getCommand(words.get(0).toLowerCase(Locale.ROOT));
        List<String> completions = command == null || words.size() == 1 ? List.of()
                : command.tabComplete(sender, words.get(0), words.subList(1, words.size()).toArray(new String[0]));
        server.print("[tab] " + String.join(", ", completions));
    }

    private StandinPlayer online(String name) {
        StandinPlayer player = players.get(name);
        if (player == null || !player.isOnline()) {
            throw new IllegalArgumentException("No player named " + name + " is online.");
        }
        return player;
    }

    /** A player joins at the world's spawn, facing +Z; one who joined before keeps their inventories. */
    private void join(String name, boolean op) {
        StandinPlayer player = players.computeIfAbsent(name,
                key -> new StandinPlayer(server, key, new Location(world, 0.5, 64.0, 0.5), everyonePermissions));
        // Op status is set anew on each join, so joining without op removes it, while a real
        // server keeps ops across sessions.
        player.setOp(op);
        player.setOnline(true);
        server.addPlayer(player);
        server.print("[server] " + name + " joined");
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    private void quit(StandinPlayer player) {
        server.getPluginManager().callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.setVehicle(null);
        server.removePlayer(player);
        player.setOnline(false);
        server.print("[server] " + player.getName() + " left");
    }

    /** words: line, player, material, [amount] */
    private ItemStack stack(String[] words) {
        Material material = Material.matchMaterial(words[2]);
        if (material == null) {
            throw new IllegalArgumentException("Unknown material: " + words[2]);
        }
        return new ItemStack(material, words.length > 3 ? Integer.parseInt(words[3]) : 1);
    }

    private void give(StandinPlayer player, ItemStack item) {
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            world.dropItemNaturally(player.getLocation(), leftover);
        }
    }

    private Location inFront(Location from, double distance) {
        Vector direction = from.getDirection();
        return from.add(direction.getX() * distance, direction.getY() * distance, direction.getZ() * distance);
    }

    private void chest(StandinPlayer player, ItemStack item) {
        Block block = inFront(player.getEyeLocation(), 2.0).getBlock();
        if (block.getType() != Material.CHEST) {
            block.setType(Material.CHEST);
        }
        ((Container) block.getState()).getInventory().addItem(item);
    }

    private void open(StandinPlayer player) {
        Block block = player.getTargetBlockExact(6);
        if (block == null || !(block.getState() instanceof Container container)) {
            throw new IllegalStateException(player.getName() + " is not looking at a container.");
        }
        player.openInventory(container.getInventory());
    }

    /** A broken container drops what it held. */
    private void breakBlock(StandinPlayer player) {
        Block block = player.getTargetBlockExact(6);
        if (block == null) {
            throw new IllegalStateException(player.getName() + " is not looking at a block.");
        }
        server.getPluginManager().callEvent(new BlockBreakEvent(block));
        if (block.getState() instanceof Container container) {
            for (ItemStack item : container.getInventory().getContents()) {
                if (item != null) {
                    world.dropItemNaturally(block.getLocation(), item);
                }
            }
        }
        block.setType(Material.AIR);
    }

    /** spawn player TYPE maxHealth speed jump [tamed] [chested] [ride] */
    private void spawn(StandinPlayer player, String[] words) {
        String type = words[2].toUpperCase(Locale.ROOT);
        List<String> flags = List.of(words).subList(6, words.length);
        Location location = inFront(player.getLocation(), 3.0);
        double health = Double.parseDouble(words[3]);
        double speed = Double.parseDouble(words[4]);
        double jump = Double.parseDouble(words[5]);
        Creature creature = CHESTED.contains(type)
                ? new ChestedMount(EntityType.valueOf(type), location, health, speed, jump, flags.contains("tamed"), flags.contains("chested"))
                : HORSES.contains(type) ? new Mount(EntityType.valueOf(type), location, health, speed, jump, flags.contains("tamed"))
                : new Creature(EntityType.valueOf(type), location, health, speed);
        world.getEntities().add(creature);
        if (flags.contains("ride")) {
            player.setVehicle(creature);
        }
        server.print("[server] spawned " + type);
    }

    /**
     * When the click is not cancelled and lands in the window, the held stack and the slot's stack swap; a
     * double click instead gathers stacks like the held one out of the window into the hand, up to 64.
     */
    private void click(StandinPlayer player, int rawSlot, String how) {
        InventoryView view = player.getOpenView();
        if (view == null) {
            throw new IllegalStateException(player.getName() + " has no window open.");
        }
        InventoryClickEvent event = how.equals("double")
                ? new InventoryClickEvent(view, rawSlot, false, InventoryAction.COLLECT_TO_CURSOR)
                : new InventoryClickEvent(view, rawSlot, how.equals("shift"));
        server.getPluginManager().callEvent(event);
        Inventory window = view.getTopInventory();
        // The main-hand item takes the place of the stack on the cursor, which Minecraft keeps
        // apart from the hand.
        ItemStack held = player.getInventory().getItemInMainHand();
        if (!event.isCancelled() && event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            for (int slot = 0; slot < window.getSize(); slot++) {
                ItemStack item = window.getItem(slot);
                if (item != null && item.isSimilar(held)) {
                    // Caps at 64 for every material, where Minecraft uses the item's own stack
                    // size, such as 16 for ender pearls.
                    int moved = Math.min(item.getAmount(), 64 - held.getAmount());
                    held.setAmount(held.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                    window.setItem(slot, item.getAmount() > 0 ? item : null);
                }
            }
        } else if (!event.isCancelled() && rawSlot < window.getSize()) {
            ItemStack inSlot = window.getItem(rawSlot);
            window.setItem(rawSlot, held);
            player.getInventory().setItemInMainHand(inSlot);
        }
    }

    private void pickup(StandinPlayer player, ItemStack item) {
        server.getPluginManager().callEvent(new EntityPickupItemEvent(player));
        give(player, item);
    }

    /** Without keepInventory everything drops; the drops that the event leaves fall where the player stood. */
    private void die(StandinPlayer player, boolean keepInventory) {
        List<ItemStack> drops = new ArrayList<>();
        Inventory inventory = player.getInventory();
        if (!keepInventory) {
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                if (inventory.getItem(slot) != null) {
                    drops.add(inventory.getItem(slot));
                    inventory.setItem(slot, null);
                }
            }
        }
        server.getPluginManager().callEvent(new PlayerDeathEvent(player, drops, keepInventory));
        server.print("[server] " + player.getName() + " died");
        for (ItemStack drop : drops) {
            world.dropItemNaturally(player.getLocation(), drop);
        }
    }

    private void inventory(StandinPlayer player) {
        print(player, "inventory", player.getInventory());
        print(player, "ender chest", player.getEnderChest());
        if (player.getOpenView() != null) {
            print(player, "window", player.getOpenView().getTopInventory());
        }
    }

    private void print(StandinPlayer player, String area, Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) {
                continue;
            }
            StringBuilder line = new StringBuilder("[inv] " + player.getName() + " " + area + " " + slot + ": "
                    + item.getAmount() + " x " + item.getType().name());
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                line.append(" \"").append(item.getItemMeta().getDisplayName()).append('"');
            }
            if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
                line.append(" [").append(String.join(" | ", item.getItemMeta().getLore())).append(']');
            }
            server.print(line.toString());
        }
    }
}
