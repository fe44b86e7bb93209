// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: a namespace:key pair.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /**
     * Bukkit throws IllegalArgumentException on an invalid key; this stub accepts any key.
     */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    /** A text without a namespace goes under the plug-in's; an invalid text gives null. */
    public static NamespacedKey fromString(String string, Plugin defaultNamespace) {
        // An empty string gives null here, whereas Bukkit throws IllegalArgumentException.
        String[] parts = string.split(":", -1);
        if (parts.length > 2) {
            return null;
        }
        String key = parts[parts.length - 1];
        String namespace = parts.length == 2 && !parts[0].isEmpty() ? parts[0]
                : defaultNamespace == null ? "minecraft" : defaultNamespace.getName().toLowerCase(Locale.ROOT);
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey key && toString().equals(key.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
