// Stand-in for the Minecraft server, written for CivEconomy: a horse-like mount; public, since
// MountValueService reads its jump strength by reflection.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.EntityType;

public class Mount extends Creature implements AbstractHorse {
    private final double jumpStrength;
    private final boolean tamed;

    public Mount(EntityType type, Location location, double maxHealth, double speed, double jumpStrength, boolean tamed) {
        super(type, location, maxHealth, speed);
        this.jumpStrength = jumpStrength;
        this.tamed = tamed;
    }

    public double getJumpStrength() {
        return jumpStrength;
    }

    @Override
    public boolean isTamed() {
        return tamed;
    }
}
