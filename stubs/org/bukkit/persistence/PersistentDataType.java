// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: the kinds of persistent data used.
package org.bukkit.persistence;

public final class PersistentDataType<T> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Long> LONG = new PersistentDataType<>(Long.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }

    Class<T> type() {
        return type;
    }
}
