/*
 * Implements a permission-gated map command for SkyWars FFA with two handlers: a list subcommand
 * that sends every map's display name in one message, and a default handler that changes the
 * upcoming map either by name or through an inventory menu. Static initialization first fills an
 * int table and then a message table. Both handlers read their indices, slots and texts from these
 * tables, so initConstants must run before initStrings, which sizes its array from the int table.
 * The default handler refuses when the map countdown disallows changes or when the player's
 * delayed-action task is blocked.
 */
package net.galrevik.games.skywarsffa.commands;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.map.Map;
import net.galrevik.games.skywarsffa.SkyWarsFFA;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;

/**
 * The class-level permission and alias apply to the help, list and default handlers declared
 * below.
 */
@CommandPermission("system.game.forcemap")
@CommandAlias("forcemap")
public class ForceMapCommand extends BaseCommand {

    /**
     * Holds 19 ints that serve as array indices, inventory slots, the menu size, the cipher mode
     * and booleans, where nonzero means true.
     */
    private static int[] constants;
    /**
     * Holds 12 messages filled once by initStrings; an entry is null if its decryption threw.
     */
    private static String[] strings;
    static {
        // The order is required: initStrings reads constants[18] and other entries, so it would
        // fail on a null table if it ran first.
        initConstants();
        initStrings();
    }

    // Decodes the message table; each entry is looked up through the constant table
    private static void initStrings() {
        // The first six entries fill slots 0 to 5 in turn. The rest go to slots read from the
        // constant table: 6, 8, 9, 10, 11 and constants[13].
        strings = new String[constants[18]];
        int n = 0;

        strings[n] = xorDecode("", "");
        n++;
        strings[n] = decryptDes("", "");
        n++;
        strings[n] = decryptDes("", "");
        n++;
        strings[n] = decryptCipher("", "");
        n++;
        strings[n] = decryptDes("", "");
        n++;
        strings[n] = xorDecode("", "");
        n++;
        strings[constants[12]] = decryptCipher("", "");
        strings[constants[13]] = xorDecode("", "");
        strings[constants[16]] = xorDecode("", "");
        strings[constants[7]] = xorDecode("", "");
        strings[constants[14]] = decryptCipher("", "");
        strings[constants[17]] = decryptCipher("", "");
    }

    /**
     * Compares references rather than using equals, so the current-map check below matches only
     * the identical Map instance.
     */
    private static boolean isSame(Object a, Object b){
        return a == b;
    }

    private static boolean isNull(Object a){
        return a == null;
    }

    private static boolean isZero(int a){
        return a == 0;
    }

    private static boolean isLess(int a, int b){
        return a < b;
    }

    private static boolean isEqual(int a, int b){
        return a == b;
    }

    private static boolean isNotNull(Object a){
        return a != null;
    }

    private static boolean isNonZero(int a){
        return a != 0;
    }

    /**
     * Base64-decodes the message as UTF-8 text, then XORs each character with the key, cycling
     * through the key's characters.
     */
    private static String xorDecode(String message, String key) {
        message = new String(Base64.getDecoder().decode((message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keys = key.toCharArray();
        int o = constants[0];
        char[] chars = message.toCharArray();
        final int len = chars.length;
        for (int i = constants[0]; isLess(i, len); ++i){
            char chars1 = chars[i];
            // With a 3-character key, message character 4 is XORed with key character 1, because 4
            // % 3 is 1.
            stringBuilder.append((char) (chars1 ^ keys[o % keys.length]));
            o++;
        }
        return stringBuilder.toString();
    }

    /**
     * Hashes the secret with MessageDigest and uses the whole digest as the key bytes. On any
     * exception it prints the stack trace and returns null.
     */
    private static String decryptCipher(String encString, String secret) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // Numeric constants used for indices, slots and sizes throughout this class
    private static void initConstants() {
        // Some entries are computed at class load from XORed sums rather than written as literals.
        constants = new int[19];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = ((62 + 55) - 114 + 150) ^ (33 + 25 - 27 + 158);
        constants[7] = 9;
        constants[8] = (64 + 96 - 53 + 52) ^ (6 + 69 - 23 + 90);
        constants[9] = ((67 + 138) - 75 + 9) ^ (110 + 103 - 187 + 127);
        constants[10] = 26;
        constants[11] = ((62 + 30) - 63 + 120) ^ (177 + 84 - 194 + 115);
        constants[12] = 6;
        constants[13] = (116 + 58 - 112 + 92) ^ (50 + 84 - 79 + 102);
        constants[14] = 10;
        constants[15] = 19;
        constants[16] = 8;
        constants[17] = 11;
        constants[18] = 12;
    }

    /**
     * Works like decryptCipher, but cuts the digest to constants[16], which is 8 bytes, the key
     * length DES takes.
     */
    private static String decryptDes(String encString, String keyDES) {
        try {
            byte[] digestOfPassword = MessageDigest.getInstance("")
                    .digest(keyDES.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digestOfPassword, constants[16]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @HelpCommand
    public static void onHelp(final CommandHelp help) {
        // ACF renders the help entries generated from this class's annotated handlers.
        help.showHelp();
    }

    @Description("Liste alle Maps auf")
    @Subcommand("list")
    @Syntax("[Seite]")
    public static void onList(CommandSender apiPlayer) {
    	APIPlayer player = Core.getInstance().getBySender(apiPlayer);

        StringBuilder msg = new StringBuilder();

        for (Map map : SkyWarsFFA.getInstance().getMaps()) {
            // An empty builder maps to 1 and isZero fails, so no separator goes before the first
            // name.
            if (isZero(msg.toString().isEmpty() ? constants[1] : constants[0]))
                msg.append(strings[constants[16]]);
            msg.append(strings[constants[7]]);
            msg.append(map.getDisplayName());
        }

        // With no maps, only the prefix and strings[10] are sent.
        player.sendMessage(player.getPrefix() + strings[constants[14]] + msg.toString());

    }

    @CommandCompletion("@maps")
    @Syntax("[Map]")
    @Default
    @Description("\u00c4ndere die Map")
    public static void onForceMap(CommandSender executor, @Optional String mapname) {
    	APIPlayer player = Core.getInstance().getBySender(executor);

    	// The boolean is turned into 1 or 0 and tested. A false canChangeMap gives 0, so the
    	// player gets strings[0] and nothing changes.
    	if(isZero(SkyWarsFFA.getInstance().getMapCountdown().canChangeMap() ? constants[1] : constants[0])) {
            player.sendMessage(player.getPrefix() + strings[constants[0]]);
            return;
        }

        // The delayed-action task is looked up under the key strings[1]; while it is blocked,
        // strings[2] is sent.
        if(isNonZero(player.getDelayedActionTask(strings[constants[1]]).isBlocked() ? constants[1] : constants[0])){
            player.sendMessage(player.getPrefix() + strings[constants[2]]);
            return;
        }

    	if(isNotNull(mapname)) {

    		Map map = null;

    		// The loop does not break, so when display names repeat without regard to case, the
    		// last match wins.
    		for(Map m : SkyWarsFFA.getInstance().getMaps()) {
    			if(isNonZero(m.getDisplayName().equalsIgnoreCase(mapname) ? constants[1] : constants[0])) map = m;
    		}

    		if(isNull(map)) {
    			player.sendMessage(player.getPrefix() + strings[constants[3]]);
    			return;
    		}

    		// Choosing the map already running sends strings[4] instead of forcing it again.
    		if(isSame(SkyWarsFFA.getInstance().getCurrentMap(), map)) {
    			player.sendMessage(player.getPrefix() + strings[constants[4]]);
    			return;
    		}

    		// The countdown receives both the player and the chosen map to carry out the switch.
    		SkyWarsFFA.getInstance().getMapCountdown().forceMap(player.bukkit(), map);

    		return;
    	}

    	// With no map name given, an inventory menu titled strings[5] is built, sized by
    	// constants[6].
    	InventoryHandler inventoryHandler = new InventoryHandler(player.bukkit(), strings[constants[5]], constants[6]);
    	// setMayClick gets true, because constants[1] is 1.
    	inventoryHandler.setMayClick(constants[1] != 0);

    	inventoryHandler.fillFirstPlaceholder(constants[0], constants[7]);
    	inventoryHandler.fillFirstPlaceholder(constants[8], constants[9]);
    	inventoryHandler.fillFirstPlaceholder(constants[10], constants[11]);

    	// A book in slot 4 shows the current map name as its only lore line.
    	ItemBuilder itemBuilder = new ItemBuilder(XMaterial.BOOK).setApiPlayer(player.bukkit())
    			.setName(strings[constants[12]]);

        String[] lore = new String[constants[1]];
        lore[constants[0]] = strings[constants[13]] + SkyWarsFFA.getInstance().getCurrentMap().getDisplayName();

        inventoryHandler.setItem(itemBuilder.setLore(lore).build(), constants[4], inventoryClickEvent -> {
    		// The click is cancelled, so the book stays in the menu.
    		inventoryClickEvent.setCancelled(constants[1] != 0);
    	});

    	// Map items start at slot 10. On reaching constants[8] the slot jumps to 19, and each map
    	// after that takes the next slot.
    	int slot = constants[14];

    	for(Map map : SkyWarsFFA.getInstance().getMaps()) {
    		if(isEqual(slot, constants[8])) slot = constants[15];
    		inventoryHandler.setItem(new ItemBuilder(map.getMaterial()).setApiPlayer(player.bukkit())
    				.setName(map.getDisplayName()).build(), slot, inventoryClickEvent -> {
    			// The menu is closed first, then the player runs a command made of strings[11]
    			// followed by the clicked map's display name.
    			player.bukkit().getPlayer().closeInventory();
    			player.bukkit().getPlayer().performCommand(strings[constants[17]] + map.getDisplayName());
    		});
    		slot++;
    	}

    	// The menu opens only after every item and click handler is set.
    	inventoryHandler.open();

    }

}
