// Stand-in for the Minecraft server, written for CivEconomy: a player played from the stand-in console. It
// stands where it joined, looking along its facing, and prints what it is sent.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * A console player whose health stays at 20 and whose eyes stay 1.62 above its feet.
 * updateInventory does nothing here, unlike Bukkit, which resends the inventory to the client.
 * getTargetBlockExact steps along the gaze every 0.05 blocks and returns the first non-air block,
 * where Bukkit ray-traces block collision shapes. getNearbyEntities compares feet positions, not
 * bounding boxes as Bukkit does. Permissions come only from op status or the default set.
 */
public class StandinPlayer extends Creature implements Player {
    private final Server server;
    private final String name;
    private final UUID uid;
    private final Set<String> everyonePermissions;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(27, this);
    private boolean op;
    private boolean online;
    private InventoryView openView;
    private Entity vehicle;

    public StandinPlayer(Server server, String name, Location location, Set<String> everyonePermissions) {
        super(EntityType.PLAYER, location, 20.0, 0.1);
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.everyonePermissions = everyonePermissions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uid;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    /** Ops have every permission; others those that plugin.yml gives by default. */
    @Override
    public boolean hasPermission(String permission) {
        return op || everyonePermissions.contains(permission);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    /** The client is told nothing in the stand-in. */
    @Override
    public void updateInventory() {
    }

    @Override
    public World getWorld() {
        return getLocation().getWorld();
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0.0, 1.62, 0.0);
    }

    @Override
    public Block getTargetBlockExact(int range) {
        Location eye = getEyeLocation();
        Vector direction = eye.getDirection();
        for (double distance = 0.0; distance <= range; distance += 0.05) {
            Block block = eye.clone().add(direction.getX() * distance, direction.getY() * distance,
                    direction.getZ() * distance).getBlock();
            if (block.getType() != Material.AIR) {
                return block;
            }
        }
        return null;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> candidates = new ArrayList<>(getWorld().getEntities());
        candidates.addAll(server.getOnlinePlayers());
        candidates.remove(this);
        Location here = getLocation();
        candidates.removeIf(entity -> Math.abs(entity.getLocation().getX() - here.getX()) > x
                || Math.abs(entity.getLocation().getY() - here.getY()) > y
                || Math.abs(entity.getLocation().getZ() - here.getZ()) > z);
        return candidates;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    public void setVehicle(Entity vehicle) {
        this.vehicle = vehicle;
    }

    /** A window already open is closed first. */
    @Override
    public InventoryView openInventory(Inventory window) {
        closeInventory();
        openView = new InventoryView(window, this);
        server.getPluginManager().callEvent(new InventoryOpenEvent(openView));
        return openView;
    }

    @Override
    public void closeInventory() {
        InventoryView closing = openView;
        openView = null;
        if (closing != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }

    public InventoryView getOpenView() {
        return openView;
    }
}
