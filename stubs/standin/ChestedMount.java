// Stand-in for the Minecraft server, written for CivEconomy: a donkey, mule or llama, which may carry a chest.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public class ChestedMount extends Mount {
    private final boolean carryingChest;

    public ChestedMount(EntityType type, Location location, double maxHealth, double speed, double jumpStrength,
            boolean tamed, boolean carryingChest) {
        super(type, location, maxHealth, speed, jumpStrength, tamed);
        this.carryingChest = carryingChest;
    }

    public boolean isCarryingChest() {
        return carryingChest;
    }
}
