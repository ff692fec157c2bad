/*
 * Lets a sender holding the forcemap permission list the game's maps or force a switch to another
 * one, either by naming it or by clicking it in an inventory menu. A static initializer fills a
 * numeric table and then a message table, and every command method reads both: the numbers serve
 * as array indices, slot numbers and flags, and the strings as chat texts, titles and lore. Each
 * command first resolves the sender to an API player through the core singleton and sends every
 * reply prefixed with that player's prefix. A forced change is handed to the map countdown, which
 * also decides whether a change is allowed right now.
 */
package net.galrevik.games.buildffa.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.map.Map;
import net.galrevik.games.buildffa.BuildFFA;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;

@CommandAlias("forcemap")
@CommandPermission("system.game.forcemap")
public class ForceMapCommand extends BaseCommand {
    // Numeric constants and decrypted message texts, filled in by the static initializer
    private static int[] intTable;
    private static String[] stringTable;

    /**
     * Prints the command help generated by the command framework for this alias.
     */
    @HelpCommand
    public static void onHelp(CommandHelp help) {
        help.showHelp();
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position, cycling through the key with a modulo so a short key repeats over a
     * longer text.
     */
    private static String decodeXorString(String encrypted, String key) {
        Base64.Decoder decoder = Base64.getDecoder();
        encrypted = new String(decoder.decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] chars = encrypted.toCharArray();
        char[] keyChars = key.toCharArray();
        // Both counters start from table entry 0 and advance together, so the key position always
        // equals the text position before the modulo.
        int keyIndex = intTable[0];
        int length = chars.length;
        int index = intTable[0];
        while (isLessThan(index, length)) {
            char character = chars[index];
            result.append((char)(character ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(result);
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    @Subcommand(value="list")
    @Syntax(value="[Seite]")
    @Description(value="Liste alle Maps auf")
    public static void onList(CommandSender sender) {
        // The sender is mapped to the API player that receives the reply.
        APIPlayer player = Core.getInstance().getBySender(sender);
        StringBuilder lore = new StringBuilder();
        Iterator<Map> iterator = BuildFFA.getInstance().getMaps().iterator();
        while (iterator.hasNext()) {
            Map map = iterator.next();
            // A separator goes in before every entry except the first, detected by the builder
            // still being empty.
            if (!String.valueOf(lore).isEmpty()) {
                lore.append(stringTable[intTable[16]]);
            }
            lore.append(stringTable[intTable[7]]);
            lore.append(map.getDisplayName());
        }
        // Reply is the player prefix, a header text and then the joined list, sent as one message.
        player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringTable[intTable[14]]).append(String.valueOf(lore))));
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest is cut to the first eight bytes, the key length DES requires.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[16]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode value 2 is the decrypt mode of Cipher.
            cipher.init(intTable[2], secretKey);
            byte[] encryptedPayload = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedPayload), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure in hashing, key setup, Base64 or decryption is printed and turns into a
            // null entry in the message table.
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntTable() {
        // Nineteen entries: besides indices into the message table, they hold the menu size of 36,
        // placeholder ranges and start slots used by the menu.
        intTable = new int[19];
        intTable[0] = " ".length() & (" ".length() ^ -" ".length());
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        intTable[4] = 112 + 149 - 165 + 78 ^ 80 + 15 - 37 + 112;
        intTable[5] = 5;
        intTable[6] = 36;
        intTable[7] = 9;
        intTable[8] = 17;
        intTable[9] = 18;
        intTable[10] = 26;
        intTable[11] = 35;
        intTable[12] = 6;
        intTable[13] = 7;
        intTable[14] = 10;
        intTable[15] = 19;
        intTable[16] = 8;
        intTable[17] = 11;
        intTable[18] = 12;
    }

    private static boolean isSameObject(Object object, Object object2) {
        return object == object2;
    }

    @CommandCompletion(value="@maps")
    @Description(value="\u00c4ndere die Map")
    @Default
    @Syntax(value="[Map]")
    public static void onForceMap(CommandSender sender, @Optional String map) {
        APIPlayer player = Core.getInstance().getBySender(sender);
        // Refused while the countdown reports that the map cannot be changed.
        if (!BuildFFA.getInstance().getMapCountdown().canChangeMap()) {
            player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringTable[intTable[0]])));
            return;
        }
        // A per-player delayed action under a stored key blocks repeated use while it is active.
        if (player.getDelayedActionTask(stringTable[intTable[1]]).isBlocked()) {
            player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringTable[intTable[2]])));
            return;
        }
        if (isNotNull(map)) {
            Map targetMap = null;
            Iterator<Map> iterator = BuildFFA.getInstance().getMaps().iterator();
            // The loop never breaks, so if two maps share a display name ignoring case, the last
            // one in the list wins.
            while (iterator.hasNext()) {
                Map candidate = iterator.next();
                if (candidate.getDisplayName().equalsIgnoreCase(map)) {
                    targetMap = candidate;
                }
            }
            if (isNull(targetMap)) {
                player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringTable[intTable[3]])));
                return;
            }
            // Identity comparison: a separate object with the same name would not be caught here.
            if (isSameObject(BuildFFA.getInstance().getCurrentMap(), targetMap)) {
                player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringTable[intTable[4]])));
                return;
            }
            // Only this path changes the map; every earlier branch replies and returns.
            BuildFFA.getInstance().getMapCountdown().forceMap(player.bukkit(), targetMap);
            return;
        }
        // Menu of 36 slots titled with a stored text.
        InventoryHandler inventory = new InventoryHandler(player.bukkit(), stringTable[intTable[5]], intTable[6]);
        inventory.setMayClick(intTable[1] != 0);
        // Placeholder calls receive the pairs 0 and 9, 17 and 18, and 26 and 35.
        inventory.fillFirstPlaceholder(intTable[0], intTable[7]);
        inventory.fillFirstPlaceholder(intTable[8], intTable[9]);
        inventory.fillFirstPlaceholder(intTable[10], intTable[11]);
        // A book at slot 4 shows the current map name in its lore, and its click handler cancels
        // the event so it cannot be taken.
        inventory.setItem(new ItemBuilder(XMaterial.BOOK).setApiPlayer(player.bukkit()).setName(stringTable[intTable[12]]).setLore(stringTable[intTable[13]] + BuildFFA.getInstance().getCurrentMap().getDisplayName()).build(), intTable[4], inventoryClickEvent -> inventoryClickEvent.setCancelled(intTable[1] != 0));
        // Map icons start at slot 10.
        int i = intTable[14];
        for (Map mapEntry : BuildFFA.getInstance().getMaps()) {
            // Skip over the placeholder slots on the inventory border
            if (isEqual(i, intTable[8])) {
                // On reaching slot 17, placement jumps to 19: with eight maps, the first seven
                // fill slots 10 to 16 and the eighth lands on 19.
                i = intTable[15];
            }
            // The lambda captures the loop's map entry, so each icon acts on its own map.
            inventory.setItem(new ItemBuilder(mapEntry.getMaterial()).setApiPlayer(player.bukkit()).setName(mapEntry.getDisplayName()).build(), i++, inventoryClickEvent -> {
                player.bukkit().getPlayer().closeInventory();
                // A click closes the menu and makes the player run a command made of a stored
                // prefix and the map's display name.
                player.bukkit().getPlayer().performCommand(stringTable[intTable[17]] + mapEntry.getDisplayName());
            });
        }
        inventory.open();
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    private static String decryptCipher(String encrypted, String key) {
        try {
            // Unlike the DES variant, the whole digest is used as the key, with no truncation.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKey);
            byte[] encryptedPayload = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedPayload), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Numbers must be filled first, because the string decoders and every index below read the
        // numeric table.
        ForceMapCommand.initIntTable();
        ForceMapCommand.initStringTable();
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static void initStringTable() {
        // The table has twelve entries, and each of indices 0 to 11 is assigned exactly once
        // below.
        stringTable = new String[intTable[18]];
        ForceMapCommand.stringTable[intTable[0]] = ForceMapCommand.decodeXorString("", "");
        ForceMapCommand.stringTable[intTable[1]] = ForceMapCommand.decryptCipher("", "");
        ForceMapCommand.stringTable[intTable[2]] = ForceMapCommand.decryptCipher("", "");
        ForceMapCommand.stringTable[intTable[3]] = ForceMapCommand.decryptCipher("", "");
        ForceMapCommand.stringTable[intTable[4]] = ForceMapCommand.decryptCipher("", "");
        ForceMapCommand.stringTable[intTable[5]] = ForceMapCommand.decryptDes("", "");
        ForceMapCommand.stringTable[intTable[12]] = ForceMapCommand.decryptDes("", "");
        ForceMapCommand.stringTable[intTable[13]] = ForceMapCommand.decryptDes("", "");
        // Index 8 holds the list separator used by the list subcommand, and index 9 below holds
        // the text placed before each map name.
        ForceMapCommand.stringTable[intTable[16]] = ForceMapCommand.decryptDes("", "");
        ForceMapCommand.stringTable[intTable[7]] = ForceMapCommand.decryptCipher("", "");
        ForceMapCommand.stringTable[intTable[14]] = ForceMapCommand.decryptDes("", "");
        ForceMapCommand.stringTable[intTable[17]] = ForceMapCommand.decryptDes("", "");
    }
}
