/*
 * Sends a LabyMod "account_subtitle" server message that puts the player's rank name, at size 0.8,
 * under that player's name. The JSON array holds one entry keyed by the player's UUID, and the
 * same array goes to every player online when send() runs, the subject included.
 */
package net.galrevik.serverapi.utils.bukkit.labymod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import lombok.RequiredArgsConstructor;

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.labymod.serverapi.bukkit.LabyModPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The LabyMod subtitle under a player's name: the player's rank, sent to every online player.
 */
@RequiredArgsConstructor
public class LabyModSubTitle {

    private final BukkitAPIPlayer apiPlayer;

    public void send() {
        JsonObject subTitle = new JsonObject();
        subTitle.addProperty("uuid", this.apiPlayer.getUniqueId().toString());
        subTitle.addProperty("size", 0.8D);
        subTitle.addProperty("value", this.apiPlayer.getRank(false).getName());
        JsonArray subTitles = new JsonArray();
        subTitles.add(subTitle);
        for (Player player : Bukkit.getOnlinePlayers()) {
            LabyModPlugin.getInstance().sendServerMessage(player, "account_subtitle", subTitles);
        }
    }
}
