/* Stand-in for the LabyMod server API, which no registry serves: only what this project names. */
package net.labymod.serverapi.bukkit;

import com.google.gson.JsonElement;
import org.bukkit.entity.Player;

public abstract class LabyModPlugin {
    private static LabyModPlugin instance;

    protected LabyModPlugin() {
        instance = this;
    }

    public static LabyModPlugin getInstance() { return instance; }

    public abstract void sendServerMessage(Player player, String messageKey, JsonElement messageContents);
}
