/*
 * Handles Bukkit events for the lobby's fight arena. Map marker scans fill FightArena's static
 * spawn points, corner positions and counter stands, which the chunk, move and quit handlers later
 * read, so markers must be scanned before those handlers have anything to use. A fighting player
 * who moves outside the pos1–pos2 box is respawned, a quitting fighter ends the arena, and every
 * damage event handled here is set to zero. The names compared against markers are built once, in
 * a static initializer, by the private decoding helpers.
 */
package net.galrevik.games.lobby.fight;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.event.MapMarkerScannedEvent;
import net.galrevik.gameapi.utils.LocationUtils;
import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Chunk;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;

public class FightArenaBukkitHandler extends BukkitHandler {

    /**
     * Index table used in place of literal numbers; entry 0 holds 1 and entry 1 holds 0, so
     * decodedStrings[constants[1]] is element 0.
     */
    private static int[] constants;
    private static String[] decodedStrings;
    static {
        // Order matters: initDecodedStrings and xorDecode read constants, so constants must be
        // filled first.
        initConstants();
        initDecodedStrings();
    }

    @Override
    public void onMapMarker(Map map, Entity entity, MapMarkerScannedEvent event) {
        if (!(entity instanceof ArmorStand)) return;

        // Only markers whose event name starts with decodedStrings[0] are handled; the custom name
        // then has its first regex match of decodedStrings[1] replaced by decodedStrings[2] and is
        // compared case-insensitively.
        if (event.getName().startsWith(decodedStrings[0])) {
            String markerName = entity.getCustomName().replaceFirst(decodedStrings[1], decodedStrings[2]);

            if (markerName.equalsIgnoreCase(decodedStrings[3])) {
                FightArena.spawn1 = entity.getLocation();
                // Pitch is zeroed so a player placed here faces level; the stand itself is removed
                // because only its location is kept.
                FightArena.spawn1.setPitch(0F);
                entity.remove();
            } else if (markerName.equalsIgnoreCase(decodedStrings[4])) {
                FightArena.spawn2 = entity.getLocation();
                FightArena.spawn2.setPitch(0F);
                entity.remove();
            } else if (markerName.equalsIgnoreCase(decodedStrings[5])) {
                // The two corners form the box that onPlayerDelayedMove tests against.
                FightArena.pos1 = entity.getLocation();
                entity.remove();
            } else if (markerName.equalsIgnoreCase(decodedStrings[6])) {
                FightArena.pos2 = entity.getLocation();
                entity.remove();
            } else if (markerName.equalsIgnoreCase(decodedStrings[7])) {
                // Counter stands stay in the world with their names hidden so the arena can use
                // them later; onChunkLoad refreshes these references.
                FightArena.counter1 = (ArmorStand) entity;
                entity.setCustomNameVisible(false);
            } else if (markerName.equalsIgnoreCase(decodedStrings[8])) {
                FightArena.counter2 = (ArmorStand) entity;
                entity.setCustomNameVisible(false);
            }
        }
    }

    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event) {
        // Damage is zeroed for every event handled here; non-fall events stay uncancelled, while
        // fall damage is cancelled outright.
        event.setDamage(0D);
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL)
            event.setCancelled(true);
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer bukkitAPIPlayer, PlayerQuitEvent event) {
        LobbyPlayer player = (LobbyPlayer) bukkitAPIPlayer.getGamePlayer();

        // A quitting fighter ends the arena, which is destroyed with the player that
        // getTargetPlayer returns for the quitter.
        if (Lobby.getInstance().getFightManager().isInFight(player)) {
            FightArena fightArena = Lobby.getInstance().getFightManager().getFightArena();
            fightArena.destroy(fightArena.getTargetPlayer(player));
        }

        // The call is made on player, so a null queued player simply compares false.
        if (player.equals(Lobby.getInstance().getFightManager().getQueuedPlayer()))
            Lobby.getInstance().getFightManager().setQueuedPlayer(null);
    }

    @Override
    public void onChunkLoad(Chunk chunk, ChunkLoadEvent event) {
        // Stays true unless a counter stand is found among this chunk's entities.
        boolean counter = true;
        for (Entity entity : chunk.getEntities()) {
            try {
                if (!(entity instanceof ArmorStand)) continue;
                // Stands are matched by UUID, and the stored reference is replaced with the entity
                // from the newly loaded chunk.
                if (entity.getUniqueId().equals(FightArena.counter1.getUniqueId())) {
                    FightArena.counter1 = (ArmorStand) entity;
                    counter = false;
                } else if (entity.getUniqueId().equals(FightArena.counter2.getUniqueId())) {
                    FightArena.counter2 = (ArmorStand) entity;
                    counter = false;
                }
            } catch (Exception e) {
                // counter stands may not be set yet
            }
        }

        // Counters are redrawn only when a counter stand was found and an arena exists.
        if (counter) return;
        if (Lobby.getInstance().getFightManager().getFightArena() == null) return;
        Lobby.getInstance().getFightManager().getFightArena().updateCounter(1);
        Lobby.getInstance().getFightManager().getFightArena().updateCounter(2);
    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer bukkitAPIPlayer, PlayerMoveEvent event) {
        LobbyPlayer player = (LobbyPlayer) bukkitAPIPlayer.getGamePlayer();

        if (!Lobby.getInstance().getFightManager().isInFight(player)) return;

        // Players inside the pos1–pos2 region are left alone; leaving it sends them back through
        // respawn.
        if (LocationUtils.isInLocation(bukkitAPIPlayer.getPlayer().getLocation(), FightArena.pos1, FightArena.pos2))
            return;

        Lobby.getInstance().getFightManager().getFightArena().respawn(player);
    }


    private static void initConstants() {
        constants = new int[10];
        constants[0] = 1;
        constants[1] = 0;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
    }

    private static void initDecodedStrings() {
        // constants[9] is 9, so there are nine slots, indices 0 to 8, each filled once below.
        decodedStrings = new String[constants[9]];
        decodedStrings[constants[1]] = xorDecode("", "");
        decodedStrings[constants[0]] = xorDecode("", "");
        decodedStrings[constants[2]] = xorDecode("", "");
        decodedStrings[constants[3]] = xorDecode("", "");
        decodedStrings[constants[4]] = decryptDes("", "");
        decodedStrings[constants[5]] = xorDecode("", "");
        decodedStrings[constants[6]] = decrypt("", "");
        decodedStrings[constants[7]] = decryptDes("", "");
        decodedStrings[constants[8]] = decrypt("", "");
    }


    // Base64-decodes the data and XORs it with the repeating key
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder finalString = new StringBuilder();
        char[] chars = key.toCharArray();
        int i = constants[1];
        // The key repeats: with a three-character key, the fourth data character (i = 3) uses key
        // index 3 % 3 = 0.
        for (char c : data.toCharArray())
            finalString.append((char) (c ^ chars[i++ % chars.length]));
        return String.valueOf(finalString);
    }

    /**
     * Hashes the secret with MessageDigest, uses the digest as the key bytes, and decrypts the
     * Base64-decoded input; constants[2] is 2, the value of Cipher.DECRYPT_MODE. Any exception is
     * printed and null is returned, leaving that decodedStrings slot null.
     */
    private static String decrypt(String strToDecrypt, String secret) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt
                    .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String strToDecrypt, String secret) {
        try {
            // The digest is cut to its first constants[8] = 8 bytes, the key length DES takes;
            // otherwise the flow matches decrypt, including the null result on failure.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(secret.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt
                    .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
