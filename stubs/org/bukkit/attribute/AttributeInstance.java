// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: an entity's value of one attribute.
package org.bukkit.attribute;

public class AttributeInstance {
    private final double value;

    public AttributeInstance(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
