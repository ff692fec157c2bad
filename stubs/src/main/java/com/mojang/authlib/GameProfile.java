/* Stand-in for the Minecraft authentication library, which no registry serves: only what this project names. */
package com.mojang.authlib;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.properties.Property;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final Multimap<String, Property> properties = HashMultimap.create();

    /**
     * Unlike authlib, which throws when id and name are both blank, this stub has no such check.
     */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public Multimap<String, Property> getProperties() { return properties; }
}
