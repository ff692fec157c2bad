/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

import java.io.Serializable;

public final class NamespacedKey implements Serializable {
    private final String namespace;
    private final String key;

    /**
     * Any strings are stored unchecked; Bukkit rejects invalid characters with
     * IllegalArgumentException.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    public String getKey() { return key; }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespacedKey && namespace.equals(((NamespacedKey) obj).namespace) && key.equals(((NamespacedKey) obj).key);
    }

    @Override
    public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
