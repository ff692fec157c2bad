/*
 * Cancels block, item, damage and interaction events in worlds whose names match entries of
 * stringTable, and broadcasts join and quit messages. Joining players go either to the lobby or
 * into the running game, and logins are checked against operator status, the public flag and a
 * player cap. All text and world names come from stringTable and all indices from intTable. The
 * static block fills both tables once at class load, before any callback can read them.
 */
package net.galrevik.games.privateserver.games;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.privateserver.PrivateServerGame;
import net.galrevik.modules.privateserver.utils.PrivateServer;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class BukkitEventHandler extends BukkitHandler {

    @Override
    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {
        // The name match is exact and case-sensitive; in any other world the event is left
        // untouched, so a cancellation set by another listener stands.
        if (player.getPlayer().getWorld().getName().equals(stringTable[9])) {
            // intTable[1] holds the length of a one-space string, 1, so this always passes true
            // and cancels the event.
            event.setCancelled(intTable[1] != 0);
        }
    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer player, Block block, BlockPlaceEvent event) {
        if (player.getPlayer().getWorld().getName().equals(stringTable[8])) {
            event.setCancelled(intTable[1] != 0);
        }
    }

    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event) {
        // Entities are matched by their own world, so damage to any entity there, players
        // included, is cancelled.
        if (entity.getWorld().getName().equals(stringTable[10])) {
            event.setCancelled(intTable[1] != 0);
        }
    }

    @Override
    public void onPlayerInteractAtEntity(BukkitAPIPlayer player, PlayerInteractAtEntityEvent event) {
        if (player.getPlayer().getWorld().getName().equals(stringTable[14])) {
            event.setCancelled(intTable[1] != 0);
        }
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {
        if (player.getPlayer().getWorld().getName().equals(stringTable[13])) {
            event.setCancelled(intTable[1] != 0);
        }
    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {
        if (player.getPlayer().getWorld().getName().equals(stringTable[11])) {
            event.setCancelled(intTable[1] != 0);
        }
    }

    @Override
    public void onEntityInteract(Entity entity, EntityInteractEvent event) {
        // Matched on the entity's world, because EntityInteractEvent carries no player.
        if (entity.getWorld().getName().equals(stringTable[12])) {
            event.setCancelled(intTable[1] != 0);
        }
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        // If either table entry is null, string concatenation prints the word null in its place.
        PrivateServerGame.getInstance().getGameAPI().broadcastMessage(stringTable[6] + player.getDisplayName() + stringTable[7]);
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {

        player.getNameTag().setDefaultPrefix();

        PrivateServerGame.getInstance().getGameAPI().broadcastMessage(stringTable[0] + player.getDisplayName() + stringTable[1]);

        // With no game yet, the player is reset to a clean lobby state and sent to the creator
        // location keyed by stringTable[2].
        if (Objects.isNull(PrivateServerGame.getInstance().getGameHandler().getCurrentGame())) {
            player.getPlayer().getInventory().clear();
            // Max health is set before health, because Bukkit rejects a health value above the
            // current maximum.
            player.getPlayer().setMaxHealth(20);
            player.getPlayer().setHealth(20);
            player.getPlayer().getInventory().setArmorContents(null);
            player.getPlayer().teleport(PrivateServerGame.getInstance().getLobbyMap().getCreatorLocation(intTable[0], stringTable[2]));
            return;
        }

        // A game exists but has not started: same reset, but the lobby location is keyed by
        // stringTable[3].
        if (!PrivateServerGame.getInstance().getGameHandler().getCurrentGame().isStarted()) {
            player.getPlayer().getInventory().clear();
            player.getPlayer().setMaxHealth(20);
            player.getPlayer().setHealth(20);
            player.getPlayer().getInventory().setArmorContents(null);
            player.getPlayer().teleport(PrivateServerGame.getInstance().getLobbyMap().getCreatorLocation(intTable[0], stringTable[3]));
            return;
        }

        // Only a started game takes over the join, through its own handleJoin.
        PrivateServerGame.getInstance().getGameHandler().getCurrentGame().handleJoin(player);
    }

    @Override
    public void onPlayerLogin(BukkitAPIPlayer player, PlayerLoginEvent event) {

        PrivateServer privateServer = PrivateServerGame.getInstance().getPrivateServer();

        // Without a private server, no login restrictions apply.
        if (Objects.isNull(privateServer)) return;

        // Operators skip both the closed-server check and the capacity check.
        if (privateServer.isOperator(player.getUniqueId())) return;

        // A non-public server turns away every non-operator, reported as KICK_FULL with the
        // stringTable[4] message.
        if (!privateServer.isPublicServer()) {
            event.disallow(PlayerLoginEvent.Result.KICK_FULL, stringTable[4]);
            return;
        }

        // Strict less-than: with a cap of 10 and 10 players online, the check fails and the login
        // is refused below; with 9 online, it passes.
        if (Bukkit.getOnlinePlayers().size() < privateServer.getMaxPlayers()) {
            return;
        }

        event.disallow(PlayerLoginEvent.Result.KICK_FULL, stringTable[5]);
    }

    /**
     * Both tables are filled once in the static block, and the handlers index stringTable through
     * fixed positions.
     */
    private static String stringTable[];
    private static int intTable[];

    /**
     * Must run before initStringTable, which reads intTable for the array size, every slot index
     * and the cipher mode.
     */
    private static void initIntTable() {
        intTable = new int[16];
        intTable[0] = (0xad ^ 0x8b) & ~(0xe ^ 0x28);
        // Entries 1 to 3 hold 1, 2 and 3, the lengths of one, two and three spaces.
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        intTable[4] = 91 + 106 - 161 + 107 ^ 29 + 3 - -9 + 98;
        intTable[5] = 0xb4 ^ 0x93 ^ (0x6c ^ 0x4e);
        intTable[6] = 0x6c ^ 0x6a;
        intTable[7] = 0xc ^ 0xb;
        intTable[8] = 0x1a ^ 0x36 ^ (0xb8 ^ 0x9c);
        intTable[9] = 0x69 ^ 0x60;
        intTable[10] = 0x44 ^ 0x4e;
        intTable[11] = 123 + 64 - 143 + 96 ^ 67 + 74 - 37 + 31;
        intTable[12] = 0x7f ^ 0x73;
        intTable[13] = 71 + 117 - 110 + 90 ^ 87 + 0 - 86 + 164;
        intTable[14] = 0x1f ^ 0x11;
        intTable[15] = 0x4f ^ 0x40;
    }

    private static void initStringTable() {
        // intTable[15] sets the array size, and each of slots 0 to 14 is filled once by one of the
        // three decoders below.
        stringTable = new String[intTable[15]];
        stringTable[intTable[0]] = decodeXorString("", "");
        stringTable[intTable[1]] = decryptAes("", "");
        stringTable[intTable[2]] = decryptDes("", "");
        stringTable[intTable[3]] = decodeXorString("", "");
        stringTable[intTable[4]] = decryptDes("", "");
        stringTable[intTable[5]] = decryptAes("", "");
        stringTable[intTable[6]] = decodeXorString("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[8]] = decodeXorString("", "");
        stringTable[intTable[9]] = decryptAes("", "");
        stringTable[intTable[10]] = decodeXorString("", "");
        stringTable[intTable[11]] = decryptDes("", "");
        stringTable[intTable[12]] = decryptDes("", "");
        stringTable[intTable[13]] = decryptAes("", "");
        stringTable[intTable[14]] = decodeXorString("", "");
    }

    private static String decryptAes(String input, String secret) {
        try {
            // The key is the digest of the secret, so a secret of any length gives a key of the
            // digest's fixed size.
            SecretKeySpec signingKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode intTable[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], signingKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String input, String secret) {
        try {
            // The digest is cut to the length held in intTable[8] before the key is built.
            SecretKeySpec signingKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], signingKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String decodeXorString(String string, String secret) {
        // The input is Base64-decoded first, and the resulting UTF-8 text is then XORed one
        // character at a time.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] secretToCharArray = secret.toCharArray();
        int index = intTable[0];
        for (char c : string.toCharArray()) {
            // The secret repeats cyclically: with a three-character secret, index 4 uses secret
            // character 4 % 3 = 1.
            sb.append((char) (c ^ secretToCharArray[index++ % secretToCharArray.length]));
        }
        return String.valueOf(sb);
    }
    static {
        // The order matters: string decoding reads intTable, so swapping these two calls would
        // dereference a null array.
        initIntTable();
        initStringTable();
    }
}
