// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: the attributes a mount is scored on,
// under their current names.
package org.bukkit.attribute;

public final class Attribute {
    public static final Attribute MAX_HEALTH = new Attribute();
    public static final Attribute MOVEMENT_SPEED = new Attribute();

    private Attribute() {
    }
}
