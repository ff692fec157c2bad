/*
 * Handles players on this server: on join it puts them in adventure mode at a map location, prints
 * the allowed commands and fills the hotbar, then it reacts to low positions, hotbar item clicks
 * and commands. Every location key, permission node, task key, server name and message text comes
 * from the static stringTable. The static initializer fills that table through three decoders
 * before any handler method can run. FallBack.ALLOWED_COMMANDS is turned into a lowercase list by
 * the same join loop in three places: join, the paper item and the command filter.
 */
package net.galrevik.games.fallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.maintenance.MaintenanceModule;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.GameMode;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Registered through the EventHandler annotation at LOW priority; overrides DefaultHandler
 * callbacks for join, delayed movement, item use and command preprocessing, all reading keys and
 * texts from stringTable by fixed index.
 */
@EventHandler(
        priority = HandlerPriority.LOW
)
public class FallbackEventHandler extends DefaultHandler {

    /**
     * The join message block is framed by two splitter lines, and the hotbar depends on the
     * permission in entry 6.
     */
    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        player.getPlayer().setGameMode(GameMode.ADVENTURE);
        player.getNameTag().setDefaultPrefix();
        // Entry 0 is the location key looked up on the current map, so every joining player starts
        // at the same named spot.
        player.getPlayer().teleport(FallBack.getInstance().getCurrentMap().getLocationDirect(stringTable[0]));
        player.sendMessage(player.getHandle().getMessageSplitter());
        player.sendMessage(stringTable[1]);
        player.sendMessage(stringTable[2]);
        StringBuilder builder = new StringBuilder();
        // A separator goes in front of every command except the first, because it is appended only
        // once the builder is non-empty; for commands A and B the result is entry4 + "a" + entry3
        // + entry4 + "b".
        for(String cmd : FallBack.ALLOWED_COMMANDS){
            if(!builder.toString().isEmpty()) builder.append(stringTable[3]);
            builder.append(stringTable[4]).append(cmd.toLowerCase());
        }
        player.sendMessage(stringTable[5] + builder);
        player.sendMessage(player.getHandle().getMessageSplitter());

        // With the permission the hotbar gets four items in slots 1, 3, 5 and 7, including the
        // nether star that connects elsewhere in onPlayerItemInteract.
        if(player.hasPermission(stringTable[6])){
            player.getPlayer().getInventory().setItem(1,
                    new ItemBuilder(XMaterial.IRON_SWORD)
                    .setApiPlayer(player)
                    .setName(stringTable[7])
                    .build());

            player.getPlayer().getInventory().setItem(3,
                    new ItemBuilder(XMaterial.BOOK)
                            .setApiPlayer(player)
                            .setName(stringTable[8])
                            .build());

            player.getPlayer().getInventory().setItem(5,
                    new ItemBuilder(XMaterial.NETHER_STAR)
                            .setApiPlayer(player)
                            .setName(stringTable[9])
                            .build());

            player.getPlayer().getInventory().setItem(7,
                    new ItemBuilder(XMaterial.PAPER)
                            .setApiPlayer(player)
                            .setName(stringTable[10])
                            .build());
        }else{
            // Without the permission three items go into slots 2, 4 and 6 and no nether star is
            // given, so this handler hands the connect item only to permitted players.
            player.getPlayer().getInventory().setItem(2,
                    new ItemBuilder(XMaterial.IRON_SWORD)
                            .setApiPlayer(player)
                            .setName(stringTable[11])
                            .build());

            player.getPlayer().getInventory().setItem(4,
                    new ItemBuilder(XMaterial.BOOK)
                            .setApiPlayer(player)
                            .setName(stringTable[12])
                            .build());

            player.getPlayer().getInventory().setItem(6,
                    new ItemBuilder(XMaterial.PAPER)
                            .setApiPlayer(player)
                            .setName(stringTable[13])
                            .build());
        }

    }

    /**
     * Runs on delayed moves and sends the player back to the location keyed by entry 24 once they
     * drop below the height limit.
     */
    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer player, PlayerMoveEvent event) {
        // Strictly below 52: a target Y of 51.9 teleports, 52.0 does not.
        if(event.getTo().getY()<52){
            player.getPlayer().teleport(FallBack.getInstance().getCurrentMap().getLocationDirect(stringTable[24]));
        }
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack item, PlayerInteractEvent event) {
        // The blocked check uses the task keyed by entry 14, while the next line starts the one
        // keyed by entry 15 with 25.
        if(player.getDelayedActionTask(stringTable[14]).isBlocked()) return;
        // Both steps run before the material switch, so any unblocked click starts the task, even
        // with an item that matches no case.
        player.getDelayedActionTask(stringTable[15]).use(25);
        // XMaterial.matchXMaterial maps the held stack to its enum constant, so each case is
        // chosen by material alone and the item name is not checked.
        switch (XMaterial.matchXMaterial(item)) {
            case NETHER_STAR:
                // The target passed to connect is entry 16.
                player.connect(stringTable[16]);
                break;
            case BOOK:
                player.sendMessage(player.getHandle().getMessageSplitter());
                player.sendMessage(stringTable[17]);
                // The reason and the end text come straight from the MaintenanceModule singleton
                // at click time, so they reflect its current state.
                player.sendMessage(stringTable[18] + MaintenanceModule.getInstance().getReason());
                player.sendMessage(stringTable[19] + MaintenanceModule.getInstance().getEndString(true));
                player.sendMessage(player.getHandle().getMessageSplitter());
                break;
            case IRON_SWORD:
                player.sendMessage(player.getPrefix() + stringTable[20]);
                break;
            // Rebuilds the same command list as on join, but with separators from entries 21 and
            // 22 and behind the player's prefix.
            case PAPER: {
                StringBuilder builder = new StringBuilder();
                for(String cmd : FallBack.ALLOWED_COMMANDS){
                    if(!builder.toString().isEmpty()) builder.append(stringTable[21]);
                    builder.append(stringTable[22]).append(cmd.toLowerCase());
                }
                player.sendMessage(player.getPrefix() + stringTable[23] + builder);
                break;
            }
            // Any other material does nothing beyond the task use above.
            default:
                break;
        }
    }

    /**
     * Players with the permission in entry 25 skip the filter; everyone else may run only the
     * listed commands.
     */
    @Override
    public void onPlayerCommandPreprocess(BukkitAPIPlayer player, String message, PlayerCommandPreprocessEvent event) {
        if(player.hasPermission(stringTable[25])) return;
        // replaceFirst treats entry 26 as a regular expression and replaces only its first match
        // with entry 27.
        String cmd = message.replaceFirst(stringTable[26],
                stringTable[27]);
        // The lookup uses the upper-cased command, so ALLOWED_COMMANDS is searched with upper-case
        // text.
        if(FallBack.ALLOWED_COMMANDS.contains(cmd.toUpperCase())) return;
        // The event is cancelled only after both early returns have failed, so the command never
        // runs and the player gets the allowed list instead.
        event.setCancelled(true);
        StringBuilder builder = new StringBuilder();
        for(String command : FallBack.ALLOWED_COMMANDS){
            if(!builder.toString().isEmpty()) builder.append(stringTable[28]);
            builder.append(stringTable[29]).append(command.toLowerCase());
        }
        player.sendMessage(player.getPrefix() + stringTable[30] + builder);
    }

    // encrypted string constants, decrypted once at class load
    private static String[] stringTable;

    static {
        // The field above has no initializer, so nothing resets stringTable after this block fills
        // it.
        initStringTable();
    }

    /**
     * Hashes the key text with the digest named by KEY_ENCRYPTION_SCHEMA, builds a DES key from
     * it, then decrypts the Base64-decoded input and reads the result as UTF-8.
     */
    private static String decryptDes(String str, String secretKey) {
        try {
            //Key generieren

            String KEY_ENCRYPTION_SCHEMA = "";

            MessageDigest digest = MessageDigest.getInstance(KEY_ENCRYPTION_SCHEMA);
            byte[] digestOfPassword = digest.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            // Keeps the first 8 bytes of the digest, padding with zero bytes if it were shorter.
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, 8); // DES uses a key which is 8 bytes wide.
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            //En/Decrypter
            Cipher ci = Cipher.getInstance("DES");
            ci.init(Cipher.DECRYPT_MODE, key);
            return new String(ci.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is only printed, and the method then returns null, which becomes the
            // table entry.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like decryptDes, but the whole digest becomes the key and the cipher is named by
     * KEY_ENCRYPTION_CIPHER; failures also yield null.
     */
    private static String decryptCipher(String str, String secretKey) {
        try {
            //Key generieren
            String KEY_ENCRYPTION_SCHEMA = "";

            byte[] key = (secretKey).getBytes(StandardCharsets.UTF_8);
            MessageDigest sha = MessageDigest.getInstance(KEY_ENCRYPTION_SCHEMA);
            // The digest length sets the key length here, with no truncation.
            key = sha.digest(key);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");

            //En/Decrypter
            String KEY_ENCRYPTION_CIPHER = "";

            Cipher ci = Cipher.getInstance(KEY_ENCRYPTION_CIPHER);
            ci.init(Cipher.DECRYPT_MODE, secretKeySpec);

            return new String(ci.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key repeated over
     * its length.
     */
    private static String xorDecode(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i and j always advance together, so j % keyChars.length cycles the key: with a
        // 3-character key, index 4 uses keyChars[1].
        for (int i = 0, j = 0; i < str.length(); i++, j++) {
            stringBuilder.append((char) (str.toCharArray()[i] ^ keyChars[j % keyChars.length]));
        }
        return stringBuilder.toString();
    }
    /**
     * Fills all 31 slots, indices 0 to 30, each through one of the three decoders; the handlers
     * read these by fixed index.
     */
    private static void initStringTable() {
        stringTable = new String[31];
        stringTable[0] = xorDecode("", "");
        stringTable[1] = decryptCipher("",
                "");
        stringTable[2] = decryptCipher("",
                "");
        stringTable[3] = decryptDes("", "");
        stringTable[4] = decryptDes("", "");
        stringTable[5] = decryptDes("",
                "");
        stringTable[6] = decryptCipher("", "");
        stringTable[7] = decryptDes("", "");
        stringTable[8] = decryptCipher("", "");
        stringTable[9] = xorDecode("", "");
        stringTable[10] = xorDecode("", "");
        stringTable[11] = decryptCipher("", "");
        stringTable[12] = xorDecode("", "");
        stringTable[13] = decryptDes("", "");
        stringTable[14] = decryptCipher("", "");
        stringTable[15] = xorDecode("", "");
        stringTable[16] = xorDecode("", "");
        stringTable[17] = xorDecode("",
                "");
        stringTable[18] = decryptCipher("", "");
        stringTable[19] = decryptCipher("", "");
        stringTable[20] = xorDecode("",
                "");
        stringTable[21] = xorDecode("", "");
        stringTable[22] = decryptDes("", "");
        stringTable[23] = decryptDes("",
                "");
        stringTable[24] = decryptDes("", "");
        stringTable[25] = decryptDes("", "");
        stringTable[26] = xorDecode("", "");
        stringTable[27] = decryptDes("", "");
        stringTable[28] = decryptCipher("", "");
        stringTable[29] = decryptDes("", "");
        stringTable[30] = decryptCipher("",
                "");
    }
}
