/*
 * Runs a replay game mode inside the game framework. On load it publishes itself as the static
 * instance, hooks a Bukkit event handler into the core's listener provider, sets the spawn point
 * of the world named by WORLD_NAME, and registers a ReplayListener under the core's plugin. Unload
 * clears the instance, and each UUID gets a ReplayPlayer.
 */
package net.galrevik.games.replay;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.Game;
import net.galrevik.serverapi.CloudBasedCore;

import org.bukkit.Bukkit;

public class ReplayServer extends Game {

    /**
     * Set in load and reset to null in unload, so it is null outside a loaded game.
     */
    public static ReplayServer instance;

    /**
     * Resolved once at class initialization; it is null if decryptDes fails.
     */
    private static final String WORLD_NAME = decryptDes("", "");

    // Decodes a Base64 constant encrypted with DES under a digest of the given key.
    private static String decryptDes(String data, String key) {
        try {
            // DES takes an 8-byte key, so the digest of the key's UTF-8 bytes is cut to its first
            // 8 bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure is printed, and the method returns null instead of throwing.
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public ReplayPlayer getNewGamePlayer(UUID uniqueId) {
        return new ReplayPlayer(uniqueId);
    }

    @Override
    public void load(GameAPI gameAPI) {
        instance = this;
        register();
        // Relies on WORLD_NAME naming a world that is already loaded.
        Bukkit.getWorld(WORLD_NAME).setSpawnLocation(69, -4835, 10);
        Bukkit.getPluginManager().registerEvents(new ReplayListener(), CloudBasedCore.getInstance().bukkit().getPlugin());
    }

    @Override
    public void register() {
        CloudBasedCore.getInstance().bukkit().getListenerProvider().register(new BukkitEventHandler());
    }

    @Override
    public void unload() {
        instance = null;
    }
}
