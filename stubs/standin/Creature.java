// Stand-in for the Minecraft server, written for CivEconomy: a creature standing in the stand-in world, with
// its maximum health and movement speed.
package standin;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

/**
 * A creature whose health always equals its maximum and whose height is fixed at 1.6 for every
 * non-player type, unlike Bukkit's living entities.
 */
public class Creature implements LivingEntity {
    private final EntityType type;
    private final Location location;
    private final double maxHealth;
    private final double speed;

    public Creature(EntityType type, Location location, double maxHealth, double speed) {
        this.type = type;
        this.location = location;
        this.maxHealth = maxHealth;
        this.speed = speed;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public double getHeight() {
        return type == EntityType.PLAYER ? 1.8 : 1.6;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        if (attribute == Attribute.MAX_HEALTH) {
            return new AttributeInstance(maxHealth);
        }
        return attribute == Attribute.MOVEMENT_SPEED ? new AttributeInstance(speed) : null;
    }

    @Override
    public double getHealth() {
        return maxHealth;
    }
}
