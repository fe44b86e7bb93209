// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: an entity with health and attributes.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public interface LivingEntity extends Entity {
    AttributeInstance getAttribute(Attribute attribute);

    double getHealth();
}
