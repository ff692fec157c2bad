/* Stand-in for the LabyMod server API, which no registry serves: only what this project names. */
package net.labymod.serverapi.bungee;

import com.google.gson.JsonElement;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public abstract class LabyModPlugin {
    private static LabyModPlugin instance;

    protected LabyModPlugin() {
        instance = this;
    }

    public static LabyModPlugin getInstance() { return instance; }

    public abstract void sendServerMessage(ProxiedPlayer player, String messageKey, JsonElement messageContents);
}
