/*
 * Handles a quick-join command that takes a list of game modes, finds the cloud service groups
 * whose names start with each mode, and sends the player to a server or lets them choose. The
 * group lookup runs in an async task that fills two maps keyed by mode: the matching groups and
 * their summed online players. If exactly one mode matched, connect picks a visible service at
 * once; with several it builds a hopper menu in a follow-up task whose click handlers call
 * connect. All message text, the mode separator and the excluded prefixes come from stringTable,
 * which the static block builds through the decode helpers using intTable.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.games;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ServiceState;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;

/**
 * Registers the command under the aliases quickjoin and qj for the Aikar command framework that
 * CoreCommand builds on.
 */
@CommandAlias(value = "quickjoin|qj")
public class QuickJoinCommand extends CoreCommand {

    static {
        // intTable must be filled first, because initStringTable indexes stringTable through it
        // and the decode helpers read intTable[0], [2] and [8].
        initIntTable();
        initStringTable();
    }

    @Default
    @Description(value = "Betrete ein Spiel")
    @Syntax("<Gruppe>")
    public void onQuickJoin(CommandSender sender, String gamemodes) {
        // The player is resolved from the sender on the calling thread, before the async task
        // starts, and the lambdas below capture that one object.
        BukkitAPIPlayer player = Core.getInstance().getBySender(sender).bukkit();

        Core.getInstance().runTaskAsync(() -> {
            // Splits the argument on the separator held in stringTable[1], and the order of the
            // pieces is kept, so it sets which mode comes first in split and in the menu.
            String[] modes = gamemodes.split(stringTable[QuickJoinCommand.intTable[1]]);

            // servers maps a mode to every group it matched, and players maps the same mode to the
            // summed online count of those groups.
            HashMap<String, List<ICloudServiceGroup>> servers = new HashMap<>();
            HashMap<String, Integer> players = new HashMap<>();
            // groups with one of the excluded prefixes are skipped
            for (ICloudServiceGroup group : CloudAPI.getInstance().getCloudServiceGroupManager().getAllCachedObjects())
                if (group.getName().startsWith(stringTable[QuickJoinCommand.intTable[2]])) {
                } else if (group.getName().startsWith(stringTable[QuickJoinCommand.intTable[3]])) {
                } else if (group.getName().startsWith(stringTable[QuickJoinCommand.intTable[4]])) {

                } else {
                    // Each group is given only to the first mode in argument order whose text its
                    // name starts with. The break stops one group from being counted under two
                    // overlapping modes.
                    for (String str : modes) {
                        if (!group.getName().startsWith(str))
                            continue;
                        // getOrDefault does not store the new list, so it has to be put back after
                        // the add for a mode's first group to be kept.
                        List<ICloudServiceGroup> groups = servers.getOrDefault(str, new ArrayList<>());
                        groups.add(group);
                        servers.put(str, groups);
                        // Example: for modes A and B with groups A1 (3 online), A2 (4) and B1 (5),
                        // players ends as A=7 and B=5.
                        players.put(str, players.getOrDefault(str, QuickJoinCommand.intTable[0]) + group.getOnlinePlayerCount());
                        break;
                    }
                }
            // Keeps only the modes that matched at least one group, in argument order, so each
            // index in split points to a key that exists in servers.
            String[] split = Arrays.stream(modes).filter(servers::containsKey).toArray(String[]::new);

            // No mode matched any group, so the player only gets the message from stringTable[5]
            // and no connect or menu follows.
            if (isZero(servers.size())) {
                player.sendMessage(player.getPrefix() + stringTable[QuickJoinCommand.intTable[5]]);
                return;
            }

            // With one matched mode the menu is skipped and the player is connected to the best
            // service of that mode right away.
            if (!isGreaterThan(split.length, QuickJoinCommand.intTable[1]))
                connect(player, servers.get(split[QuickJoinCommand.intTable[0]]));
            else Core.getInstance().runTask(() -> {

                // The hopper inventory has five slots (0 to 4), and the title is stringTable[6],
                // the player's second color and stringTable[7].
                InventoryHandler inventory = new InventoryHandler(player,
                        stringTable[QuickJoinCommand.intTable[6]] + player.getColor2() + stringTable[
                                QuickJoinCommand.intTable[7]]
                        , InventoryType.HOPPER);
                // The comparison is 1 != 0, so clicking is always enabled, which the item click
                // handlers need in order to fire.
                inventory.setMayClick(QuickJoinCommand.intTable[1] != 0);

                inventory.fillFirstPlaceholder();
                // Items are placed only for two or three matched modes. Two modes use slots 1 and
                // 3, three use slots 1, 2 and 3, so the layout stays centered around slot 2.
                switch (servers.size()) {
                    case 2:
                        // Each item is a chest named after the mode, with lore that wraps the
                        // mode's summed player count in two table strings. Clicking it calls
                        // connect with that mode's groups.
                        inventory.setItem(new ItemBuilder(XMaterial.CHEST).setApiPlayer(player).setName(split[
                                QuickJoinCommand.intTable[0]]).setLore(stringTable[QuickJoinCommand.intTable[8]] + players.get(split[
                                QuickJoinCommand.intTable[0]]) + stringTable[QuickJoinCommand.intTable[9]]).build(), QuickJoinCommand.intTable[1], (clickEvent) -> connect(player, servers.get(split[
                                QuickJoinCommand.intTable[0]])));
                        inventory.setItem(new ItemBuilder(XMaterial.CHEST).setApiPlayer(player).setName(split[
                                QuickJoinCommand.intTable[1]]).setLore(stringTable[QuickJoinCommand.intTable[10]] + players.get(split[
                                QuickJoinCommand.intTable[1]]) + stringTable[QuickJoinCommand.intTable[11]]).build(), QuickJoinCommand.intTable[3], (clickEvent) -> connect(player, servers.get(split[
                                QuickJoinCommand.intTable[1]])));
                        break;
                    case 3:
                        inventory.setItem(new ItemBuilder(XMaterial.CHEST).setApiPlayer(player).setName(split[
                                QuickJoinCommand.intTable[0]]).setLore(stringTable[QuickJoinCommand.intTable[12]] + players.get(split[
                                QuickJoinCommand.intTable[0]]) + stringTable[QuickJoinCommand.intTable[13]]).build(), QuickJoinCommand.intTable[1], (clickEvent) -> connect(player, servers.get(split[
                                QuickJoinCommand.intTable[0]])));
                        inventory.setItem(new ItemBuilder(XMaterial.CHEST).setApiPlayer(player).setName(split[
                                QuickJoinCommand.intTable[1]]).setLore(stringTable[QuickJoinCommand.intTable[14]] + players.get(split[
                                QuickJoinCommand.intTable[1]]) + stringTable[QuickJoinCommand.intTable[15]]).build(), QuickJoinCommand.intTable[2], (clickEvent) -> connect(player, servers.get(split[
                                QuickJoinCommand.intTable[1]])));
                        inventory.setItem(new ItemBuilder(XMaterial.CHEST).setApiPlayer(player).setName(split[
                                QuickJoinCommand.intTable[2]]).setLore(stringTable[QuickJoinCommand.intTable[16]] + players.get(split[
                                QuickJoinCommand.intTable[2]]) + stringTable[QuickJoinCommand.intTable[17]]).build(), QuickJoinCommand.intTable[3], (clickEvent) -> connect(player, servers.get(split[
                                QuickJoinCommand.intTable[2]])));
                        break;
                }
                // The menu is opened only after fillFirstPlaceholder and the items have been set,
                // so the player sees the finished layout.
                inventory.open();
            });
        });
    }

    /**
     * intTable holds the value i at index i for 0 to 17. The static fields have no initializer, so
     * the values written by the earlier static block remain.
     */
    private static int[] intTable;

    private static String[] stringTable;

    private static void initIntTable() {
        intTable = new int[18];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
    }

    /**
     * These helpers wrap the plain operators !=, >, == 0 and == null. isNotSame compares
     * references, which for enum constants such as ServiceState is the same as equality.
     */
    private static boolean isNotSame(Object arg0, Object arg1) {
        return arg0 != arg1;
    }

    private static boolean isGreaterThan(int arg0, int arg1) {
        return arg0 > arg1;
    }

    private static boolean isZero(int arg0) {
        return arg0 == 0;
    }

    private static boolean isNull(Object arg0) {
        return arg0 == null;
    }

    /**
     * Each entry is decoded once, at class load, by one of three helpers. An entry whose
     * decryption throws stays null.
     */
    private static void initStringTable() {
        stringTable = new String[18];
        stringTable[intTable[0]] = decodeXor("", "");
        stringTable[intTable[1]] = decodeXor("", "");
        stringTable[intTable[2]] = decodeXor("", "");
        stringTable[intTable[3]] = decryptAes("", "");
        stringTable[intTable[4]] = decodeXor("", "");
        stringTable[intTable[5]] = decodeXor("", "");
        stringTable[intTable[6]] = decryptAes("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[8]] = decryptAes("", "");
        stringTable[intTable[9]] = decryptDes("", "");
        stringTable[intTable[10]] = decryptAes("", "");
        stringTable[intTable[11]] = decryptAes("", "");
        stringTable[intTable[12]] = decodeXor("", "");
        stringTable[intTable[13]] = decodeXor("", "");
        stringTable[intTable[14]] = decryptAes("", "");
        stringTable[intTable[15]] = decryptAes("", "");
        stringTable[intTable[16]] = decryptDes("", "");
        stringTable[intTable[17]] = decodeXor("", "");
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, and XORs each character with the
     * key character at the same index modulo the key length, so the key repeats.
     */
    private static String decodeXor(String xorText, String keyText) {

        xorText = new String(Base64.getDecoder().decode(xorText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] chars = keyText.toCharArray();
        int index = intTable[0];

        for (char c : xorText.toCharArray()) {
            // Example: with a three-character key, the character at index 4 is XORed with key
            // character 4 % 3 = 1.
            builder.append((char) (c ^ chars[index % chars.length]));
            index++;
        }

        return String.valueOf(builder);
    }

    /**
     * Hashes the UTF-8 password with MessageDigest and uses the whole digest as the cipher key,
     * then decrypts the Base64-decoded text and reads the result as UTF-8.
     */
    private static String decryptAes(final String text, final String password) {
        try {
            byte[] instanceBytes = password.getBytes(StandardCharsets.UTF_8);
            instanceBytes = MessageDigest.getInstance("").digest(instanceBytes);

            SecretKeySpec secretKeySpec = new SecretKeySpec(instanceBytes, "");
            Cipher cipher = Cipher.getInstance("");
            // intTable[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up for
            // decryption.
            cipher.init(intTable[2], secretKeySpec);
            byte[] dataBytes = Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8));
            byte[] resultBytes = cipher.doFinal(dataBytes);

            return new String(resultBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, such as a bad algorithm name, a bad key or bad padding, is printed and
            // the method returns null instead of throwing.
            exception.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(final String encryptedText, final String password) {
        try {
            byte[] instanceBytes = password.getBytes(StandardCharsets.UTF_8);
            // DES keys are 8 bytes, so only the first intTable[8] = 8 bytes of the digest are
            // kept.
            instanceBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(instanceBytes), intTable[8]);

            SecretKeySpec secretKeySpec = new SecretKeySpec(instanceBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], secretKeySpec);
            byte[] dataBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            byte[] resultBytes = cipher.doFinal(dataBytes);

            return new String(resultBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Looks across every service of all the given groups for a target. Only services in the
     * VISIBLE state count.
     */
    private void connect(BukkitAPIPlayer player, List<ICloudServiceGroup> groups) {

        ICloudService service = null;
        for (ICloudServiceGroup group : groups) {
            for (ICloudService cloudService : group.getAllServices())
                if (isNotSame(cloudService.getState(), ServiceState.VISIBLE)) {
                } else if (isNull(service)) {
                    // The first visible service found becomes the current choice.
                    service = cloudService;
                } else if (isGreaterThan(service.getOnlineCount(), cloudService.getOnlineCount())) {
                } else {
                    // A visible service replaces the current choice unless the choice has more
                    // players. The fullest visible service wins, and on a tie the later one is
                    // taken.
                    service = cloudService;
                }
        }

        // No group had a visible service, so the player gets the message from stringTable[0] and
        // is not moved.
        if (isNull(service)) {
            player.sendMessage(player.getPrefix() + stringTable[QuickJoinCommand.intTable[0]]);
            return;
        }

        player.connect(service);
    }
}
