/*
 * Builds and opens a chest-style server picker for the current game type, listing cloud services
 * from the groups configured for it. The static block fills the int table, then the string table,
 * then creates the shared SELECTOR, and this order is required because the string table and the
 * no-arg constructor index through ints. open lays out a fixed frame and shows the inventory at
 * once. It then gathers online services in a task given to Core's runTaskAsync and sorts them into
 * visible and invisible lists. Finally it either connects the player directly or hands item
 * placement to Core's runTask.
 */
package net.galrevik.serverapi.utils.bukkit.inventory;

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
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.GameConfiguration;
import net.galrevik.games.GameType;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bson.Document;
import org.bukkit.inventory.ItemStack;

/**
 * One instance holds a display name, an icon material, the group names to scan and whether a lone
 * visible server is joined without showing a list.
 */
public class ServerSelectorInventory {

    /**
     * Built once by the static block from the server settings of the game type active when the
     * class loads.
     */
    public static final ServerSelectorInventory SELECTOR;
    /**
     * Group names searched in open; the no-arg constructor appends one per matching config entry,
     * so a group configured twice is scanned twice.
     */
    private final List<String> serverGroups;
    private final String name;
    /**
     * When true and open finds at most one visible service, the player is connected or messaged
     * instead of shown the list.
     */
    private final boolean directConnect;
    private final XMaterial material;

    /**
     * Index table for decoded texts, sized by ints[20]; slots that initStrings never assigns stay
     * null, and a failed decryption also leaves null.
     */
    private static String[] strings;
    /**
     * Shared table of indices, slot numbers, sizes and flags, filled by initInts before anything
     * else reads it.
     */
    private static int[] ints;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show through
     * getServerGroups; directConnect comes from the table, not from a parameter.
     */
    public ServerSelectorInventory(String name, XMaterial material, List<String> serverGroups) {
        this.serverGroups = serverGroups;
        this.name = name;
        this.material = material;
        this.directConnect = ints[0] != 0;
    }

    public ServerSelectorInventory() {
        GameType gameType = GameAPI.getGameApi().getGameType();
        this.serverGroups = new ArrayList<>();
        // The setting model is looked up with a finder built from two table strings; each
        // top-level key of its data names a sub-document holding one game configuration.
        ServerSetting serverSetting = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(strings[ints[0]], strings[ints[1]]));
        for(Iterator iterator = serverSetting.getData().keySet().iterator(); isNonZero(iterator.hasNext() ? 1 : 0);) {
            String key;
            Document document = serverSetting.getSubDocument(key = (String)iterator.next());
            GameConfiguration config = new GameConfiguration();
            // The sub-document is parsed into a fresh configuration so its game type and server
            // group can be read.
            config.readFromDocument(document);
            // Only collect the server groups configured for the current game type
            if (isNotSame(config.getGameType(), gameType)) {
                if (null != null)
                    throw null;
                continue;
            }
            this.serverGroups.add(config.getServerGroup());
            if (((0x3C ^ 0x39) & ~(6 ^ 3)) > 0)
                throw null;
        }
        // Name and icon come from the game type, with the icon material matched from the type of
        // its statistics item.
        this.name = gameType.getName();
        this.material = XMaterial.matchXMaterial(gameType.getStatisticsItem().getType());
        // Direct connect holds only for exactly one matched group; for example two configs for
        // this game type give size 2 and a full list, and zero matches also give false.
        this.directConnect = (isEqual(this.serverGroups.size(), 1) ? 1 : 0) != 0;
    }

    /**
     * Assigns only some slots of the table, each through one of the three decoders, and needs ints
     * already filled because every index comes from it.
     */
    private static void initStrings() {
        strings = new String[ints[20]];
        strings[ints[0]] = decryptCipher("", "");
        strings[ints[1]] = decodeXor("", "");
        strings[ints[2]] = decryptCipher("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[10]] = decryptCipher("", "");
        strings[ints[12]] = decodeXor("", "");
        strings[ints[13]] = decryptCipher("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[4]] = decryptCipher("", "");
        strings[ints[16]] = decodeXor("", "");
        strings[ints[17]] = decryptDes("", "");
    }

    /**
     * Entries 1, 2 and 9 are the lengths of one-, two- and three-space strings, so they hold 1, 2
     * and 3; the rest are used as slot bounds, sizes and indices in open and the decoders.
     */
    private static void initInts() {
        ints = new int[21];
        ints[0] = (0x56 ^ 0x61 ^ (0x79 ^ 0x57)) & (43 + 175 - 157 + 160 ^ 76 + 67 - 142 + 195 ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = 2 ^ 0x2F;
        ints[4] = 0xDD ^ 0xB6 ^ (0x21 ^ 0x43);
        ints[5] = 96 + 14 - 104 + 169 ^ 87 + 7 - 36 + 132;
        ints[6] = 0x3E ^ 0x6E ^ (0x2F ^ 0x64);
        ints[7] = 0x23 ^ 0;
        ints[8] = 0xCB ^ 0xA4 ^ (0x14 ^ 0x57);
        ints[9] = "   ".length();
        ints[10] = 0x73 ^ 0x77;
        ints[11] = 0x13 ^ 5;
        ints[12] = 0x62 ^ 0x6D ^ (0x79 ^ 0x73);
        ints[13] = 0x95 ^ 0x93;
        ints[14] = 118 + 38 - 86 + 67 ^ 6 + 119 - 101 + 118;
        ints[15] = 0x25 ^ 0x2D;
        ints[16] = 0x61 ^ 0x6B;
        ints[17] = 151 + 133 - 203 + 82 ^ 34 + 79 - -5 + 50;
        ints[18] = 0x95 ^ 0xC2 ^ (0 ^ 0x4B);
        ints[19] = 0x9F ^ 0xBD;
        ints[20] = 0xB4 ^ 0xB8;
    }

    private static boolean isNonZero(int paramInt) {
        return (paramInt != 0);
    }

    private static boolean isZero(int paramInt) {
        return (paramInt == 0);
    }

    private static boolean isNull(Object paramObject) {
        return (paramObject == null);
    }

    /**
     * Compares by reference, not equals, so two equal but distinct objects count as different.
     */
    private static boolean isNotSame(Object paramObject1, Object paramObject2) {
        return (paramObject1 != paramObject2);
    }

    private static boolean isEqual(int paramInt1, int paramInt2) {
        return (paramInt1 == paramInt2);
    }

    private static boolean isSame(Object paramObject1, Object paramObject2) {
        return (paramObject1 == paramObject2);
    }

    private static boolean isLessOrEqual(int paramInt1, int paramInt2) {
        return (paramInt1 <= paramInt2);
    }

    // Base64-decodes the message and XORs each character with the repeating key
    private static String decodeXor(String message, String key) {
        StringBuilder result = new StringBuilder();
        // Despite its name this is the running index into the key, starting at ints[0] and
        // advanced once per message character.
        int keyLength = ints[0];
        message = new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        for(char character : message.toCharArray())
            result.append((char) (character ^ key.toCharArray()[keyLength++ % key.toCharArray().length]));
        return String.valueOf(result);
    }

    /**
     * Hashes the password with MessageDigest, uses the digest bytes as the key and decrypts the
     * Base64-decoded data. ints[2] is 2, the value of Cipher.DECRYPT_MODE. Any exception is
     * printed and null returned, so callers may receive null.
     */
    private static String decryptCipher(String data, String password) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String data, String password) {
        try {
            // Same flow as decryptCipher, but the digest is cut to ints[15] bytes to form the DES
            // key.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), ints[15]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    static {
        // Ints first, strings second, selector last; reversing any step would index into an
        // unfilled array.
        initInts();
        initStrings();
        SELECTOR = new ServerSelectorInventory();
    }

    public String getName() {
        return this.name;
    }

    /**
     * The inventory is opened at the end of this method while its server items are still being
     * gathered, so the listed servers appear after the window is already visible.
     */
    public void open(BukkitAPIPlayer player) {
        // The title is a table prefix followed by this selector's name, and the size comes from
        // ints[3].
        InventoryHandler inventory = new InventoryHandler(player, String.valueOf((new StringBuilder()).append(strings[ints[2]]).append(this.name)), ints[3]);
        // ints[1] is 1, so clicks are allowed and the per-item handlers below decide what a click
        // does.
        inventory.setMayClick(((ints[1] != 0)));
        inventory.fillFirstPlaceholder(ints[0], ints[4]);
        inventory.fillFirstPlaceholder(ints[5], ints[6]);
        inventory.fillFirstPlaceholder(ints[7], ints[8]);
        // Both decorative items cancel their click event through ints[1] != 0, which is always
        // true, so they cannot be taken.
        inventory.setItem((new ItemBuilder(XMaterial.MAP)).setApiPlayer(player).setName(strings[ints[9]]).build(), ints[10], event -> event.setCancelled(((ints[1] != 0))));
        inventory.setItem((new ItemBuilder(XMaterial.IRON_SWORD)).setApiPlayer(player).setName(strings[ints[10]]).build(), ints[11], event -> event.setCancelled(((ints[1] != 0))));
        Core.getInstance().runTaskAsync(() -> {
            List<ICloudService> nonHiddenServers = new ArrayList<>();
            List<ICloudService> hiddenServers = new ArrayList<>();
            for(Iterator iterator = this.serverGroups.iterator(); isNonZero(iterator.hasNext() ? 1 : 0);) {
                String group;
                // Groups are resolved by name at open time; a name with no matching group is
                // skipped rather than failing.
                ICloudServiceGroup servicesGroup = CloudAPI.getInstance().getCloudServiceGroupManager().getServiceGroupByName(group = (String)iterator.next());
                if (isNull(servicesGroup)) {
                    if (-" ".length() >= "  ".length())
                        return;
                    continue;
                }
                for(Iterator iterator1 = servicesGroup.getAllServices().iterator(); isNonZero(iterator1.hasNext() ? 1 : 0);) {
                    ICloudService friendService = (ICloudService)iterator1.next();
                    // Offline services are never listed.
                    if (isZero(friendService.isOnline() ? 1 : 0)) {
                        if ("  ".length() != "  ".length())
                            continue;
                        continue;
                    }
                    // Services whose MOTD starts with a table string are left out of both lists.
                    if (isNonZero(friendService.getMOTD().startsWith(strings[ints[12]]) ? 1 : 0)) {
                        if (((91 + 30 - 54 + 72 ^ 67 + 68 - 80 + 40) & (79 + 39 - 95 + 90 ^ 115 + 69 - 129 + 97 ^ -" ".length())) <= "  ".length())
                            continue;
                        if ("   ".length() > (132 + 52 - 141 + 90 ^ 118 + 56 - 123 + 90))
                            return;
                        continue;
                    }
                    // Only VISIBLE and INVISIBLE services are kept; any other state falls through
                    // to neither list.
                    if (isSame(friendService.getState(), ServiceState.VISIBLE)) {
                        nonHiddenServers.add(friendService);
                        if (-" ".length() == -" ".length())
                            continue;
                        return;
                    }
                    if (isSame(friendService.getState(), ServiceState.INVISIBLE))
                        hiddenServers.add(friendService);
                    if (null != null)
                        return;
                }
                if (-" ".length() >= "  ".length())
                    return;
            }
            // With direct connect on and ints[1] = 1, zero visible services sends the player a
            // prefixed message and one connects to it; for example one visible and three invisible
            // services still connects straight to the visible one.
            if (isNonZero(isDirectConnect() ? 1 : 0) && isLessOrEqual(nonHiddenServers.size(), ints[1])) {
                if (isZero(nonHiddenServers.size())) {
                    player.sendMessage(String.valueOf((new StringBuilder()).append(player.getPrefix()).append(strings[ints[13]])));
                    return;
                }
                player.connect(nonHiddenServers.get(ints[0]));
                return;
            }
            // Keyed by service in a HashMap, whose iteration order is unspecified, so slot order
            // need not follow group or discovery order.
            HashMap<ICloudService, ItemStack> items = new HashMap<>();
            for(Iterator iterator = nonHiddenServers.iterator(); isNonZero(iterator.hasNext() ? 1 : 0);) {
                ICloudService service = (ICloudService)iterator.next();
                ItemBuilder builder = new ItemBuilder(this.material);
                builder.setApiPlayer(player);
                // The stack size mirrors the online player count, and the lore shows online and
                // maximum players between table texts.
                builder.setAmount(service.getOnlineCount());
                builder.setLore(new String[] { String.valueOf((new StringBuilder()).append(strings[ints[14]]).append(service.getOnlineCount()).append(strings[ints[15]]).append(service.getMaxPlayers()).append(strings[ints[4]])) });
                builder.setName(service.getName());
                items.put(service, builder.build());
                if (null != null)
                    return;
            }
            HashMap<ICloudService, ItemStack> items2 = new HashMap<>();
            for(Iterator iterator = hiddenServers.iterator(); isNonZero(iterator.hasNext() ? 1 : 0);) {
                ICloudService service = (ICloudService)iterator.next();
                ItemBuilder builder = new ItemBuilder(this.material);
                builder.setApiPlayer(player);
                builder.setAmount(service.getOnlineCount());
                // Invisible entries show only the online count in their lore, not the maximum.
                builder.setLore(new String[] { String.valueOf((new StringBuilder()).append(strings[ints[16]]).append(service.getOnlineCount()).append(strings[ints[17]])) });
                builder.setName(service.getName());
                items2.put(service, builder.build());
                if (((0x49 ^ 0x15) & (0x42 ^ 0x2E ^ -" ".length())) == "  ".length())
                    return;
            }
            // Slot placement is handed to runTask after both item maps are complete, so the
            // placing code only reads maps that are no longer being filled.
            Core.getInstance().runTask(() -> {
                // Visible items fill slots from ints[16] upward; once position reaches ints[5] it
                // stops advancing, and every remaining item is skipped without being placed.
                int position = ints[16];
                for(Iterator iterator3 = items.keySet().iterator(); isNonZero(iterator3.hasNext() ? 1 : 0);) {
                    ICloudService service = (ICloudService)iterator3.next();
                    ItemStack item = items.get(service);
                    // Visible servers occupy the slots up to the end slot; the rest is skipped
                    if (isEqual(position, ints[5])) {
                        if ("  ".length() >= (0x17 ^ 0x14 ^ ("   ".length() ^ 0xBB ^ 0x9C)))
                            return;
                        continue;
                    }
                    // Clicking an entry connects the player to that captured service and closes
                    // the inventory.
                    inventory.setItem(item, position, event -> {
                        player.connect(service);
                        player.getPlayer().closeInventory();
                    });
                    position++;
                    if (-(23 + 97 - 74 + 66 ^ 142 + 70 - 177 + 142) >= 0)
                        return;
                }
                // Invisible items restart at ints[18] and stop at ints[19] in the same way, so
                // each range holds a fixed number of items.
                position = ints[18];
                for(Iterator iterator2 = items2.keySet().iterator(); isNonZero(iterator2.hasNext() ? 1 : 0);) {
                    ICloudService service = (ICloudService)iterator2.next();
                    ItemStack item = items2.get(service);
                    // Invisible servers occupy the lower slot range; the rest is skipped
                    if (isEqual(position, ints[19])) {
                        if (-(154 + 190 - 212 + 73 ^ 24 + 39 - 25 + 104) >= 0)
                            return;
                        continue;
                    }
                    inventory.setItem(item, position, event -> {
                        player.connect(service);
                        player.getPlayer().closeInventory();
                    });
                    position++;
                    if (((21 + 48 - 32 + 99 ^ 15 + 135 - 48 + 49) & (153 + 13 - 151 + 164 ^ 126 + 108 - 49 + 12 ^ -" ".length())) == 0)
                        return;
                }
            });
        });
        inventory.open();
    }

    public boolean isDirectConnect() {
        return this.directConnect;
    }

    public XMaterial getMaterial() {
        return this.material;
    }

    /**
     * Returns the stored list itself, so callers that modify it change which groups open scans.
     */
    public List<String> getServerGroups() {
        return this.serverGroups;
    }
}
