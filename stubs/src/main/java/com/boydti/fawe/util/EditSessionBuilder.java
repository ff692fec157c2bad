/* Stand-in for FastAsyncWorldEdit, which no registry serves: only what this project names. */
package com.boydti.fawe.util;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.world.World;

// The stand-in keeps no history and has no memory checks, region masks or limits: those options change nothing.
public class EditSessionBuilder {
    private final World world;
    private boolean autoQueue;

    public EditSessionBuilder(World world) {
        this.world = world;
    }

    public EditSessionBuilder autoQueue(boolean autoQueue) {
        this.autoQueue = autoQueue;
        return this;
    }

    public EditSessionBuilder fastmode(boolean fastmode) { return this; }
    public EditSessionBuilder checkMemory(boolean checkMemory) { return this; }
    public EditSessionBuilder allowedRegionsEverywhere() { return this; }
    public EditSessionBuilder limitUnlimited() { return this; }
    public EditSessionBuilder changeSetNull() { return this; }

    public EditSession build() { return new EditSession(world, autoQueue); }
}
