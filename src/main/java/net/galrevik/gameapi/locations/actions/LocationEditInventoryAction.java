/*
 * Builds and opens a 27-slot chest menu for one named entry of a location collection. It shows the
 * entry's name and stored coordinates, and has buttons to overwrite, teleport to, delete or
 * re-save the entry. Each change is written to the collection and then pushed through the core
 * location adapter. Menu titles and labels come from the static messages table, which the static
 * block fills after building the constants table.
 */
package net.galrevik.gameapi.locations.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;

public class LocationEditInventoryAction implements IModuleAction {

    private final BukkitAPIPlayer apiPlayer;
    private String name;
    private final LocationCollection locationCollection;
    /**
     * Resolved once in the constructor. Later clicks read this same object and do not look the
     * name up again.
     */
    private final LocationCollection.DatabaseLocation databaseLocation;

    public LocationEditInventoryAction(BukkitAPIPlayer apiPlayer, String name, LocationCollection locationCollection) {
        this.apiPlayer = apiPlayer;
        this.name = name;
        this.databaseLocation = locationCollection.getDatabaseLocation(name);
        this.locationCollection = locationCollection;
    }

    @Override
    public void perform() {
        // The menu has three rows of nine slots. The placeholder range 0 to 26 below covers all 27
        // of them.
        InventoryHandler inventoryHandler = new InventoryHandler(apiPlayer, messages[0], 9 * 3);
        inventoryHandler.setMayClick(true);
        inventoryHandler.fillFirstPlaceholder(0, 26);

        ItemBuilder itemBuilder = new ItemBuilder(XMaterial.NAME_TAG).setApiPlayer(apiPlayer).setName(messages[1]);
        itemBuilder.setLore(messages[2] + this.name);
        // The name tag only displays the entry name. Its handler cancels the click so the item
        // cannot be taken.
        inventoryHandler.setItem(itemBuilder.build(), 10, event -> event.setCancelled(true));

        itemBuilder = new ItemBuilder(XMaterial.COMPASS).setApiPlayer(apiPlayer).setName(messages[3]);
        // The lore shows the stored X, Z, yaw, pitch and world, followed by three more message
        // lines.
        itemBuilder.setLore(messages[4] + this.databaseLocation.getX(),
                messages[5] + this.databaseLocation.getZ(),
                messages[6] + this.databaseLocation.getYaw(),
                messages[7] + this.databaseLocation.getPitch(),
                messages[8] + this.databaseLocation.getWorld(),
                messages[9],
                messages[10],
                messages[11]
                );

        inventoryHandler.setItem(itemBuilder.build(), 12, event -> {
            // Left and shift-left share one branch, and right and shift-right share another. Any
            // other click type skips both and only reaches the reopen call below.
            switch (event.getClick()) {
                case LEFT:
                case SHIFT_LEFT: {
                    // Overwrites the entry with where the player stands now. The adapter then
                    // updates the stored model, which is keyed by a finder built from a message
                    // entry and the collection's name.
                    this.locationCollection.save(this.name, this.apiPlayer.getPlayer().getLocation());
                    Core.getInstance().getAdapterHandler().getLocationAdapter().updateModel(Finder.stringFinder(messages[16], this.locationCollection.getName()), this.locationCollection, true);
                    this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
                    break;
                }
                case RIGHT:
                case SHIFT_RIGHT: {
                    // Teleporting needs the stored world to be loaded. When Bukkit has no world by
                    // that name, the player gets an error message and sound, and the menu stays as
                    // it is.
                    if (isNull(Bukkit.getWorld(this.databaseLocation.getWorld()))) {
                        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + messages[17]);
                        this.apiPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                        return;
                    }
                    // Teleport is followed by closing the inventory, and the return skips the
                    // reopen.
                    this.apiPlayer.getPlayer().teleport(this.databaseLocation.getLocation());
                    this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
                    this.apiPlayer.getPlayer().closeInventory();
                    return;
                }
            }
            // Left-click saves break to here, so the menu is rebuilt after an overwrite. Unhandled
            // click types also land here.
            this.perform();
        });

        inventoryHandler.setItem(new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(apiPlayer).setName(messages[12]).build(), 14, event -> {
            // Deletion goes through a confirmation menu first. The callback gets true only when
            // the player confirms.
            new ConfirmInventoryHandler(apiPlayer, new ItemBuilder(XMaterial.MAP).build()).setResult(result -> {
                if (result) {
                    this.locationCollection.remove(this.name);
                    Core.getInstance().getAdapterHandler().getLocationAdapter().updateModel(Finder.stringFinder(messages[15], this.locationCollection.getName()), this.locationCollection, true);
                    this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
                }
                // Whether or not the player confirmed, control goes back to the list of all
                // locations in the collection.
                new LocationsInventoryAction(this.apiPlayer, this.locationCollection).perform();
            });
        });

        inventoryHandler.setItem(new ItemBuilder(XMaterial.LIME_DYE).setApiPlayer(apiPlayer).setName(messages[13]).build(), 16, event -> {
            // Writes the already stored location back under the same name and pushes the
            // collection through the adapter, then returns to the list menu.
            this.locationCollection.save(this.name, this.databaseLocation.getLocation());
            Core.getInstance().getAdapterHandler().getLocationAdapter().updateModel(Finder.stringFinder(messages[14], this.locationCollection.getName()), this.locationCollection, true);
            this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
            new LocationsInventoryAction(this.apiPlayer, this.locationCollection).perform();
        });

        inventoryHandler.open();
    }

    private static String[] messages;

    private static int[] constants;

    // Fills the message table from the encoded strings.
    private static void initMessages() {
        // The array length comes from constants[20]. The slots are filled by constant indices in
        // no particular order, so any index not assigned stays null.
        messages = new String[constants[20]];
        messages[constants[0]] = xorDecode("", "");
        messages[constants[2]] = desDecrypt("", "");
        messages[constants[4]] = xorDecode("", "");
        messages[constants[6]] = decryptDigestKey("", "");
        messages[constants[8]] = desDecrypt("", "");
        messages[constants[9]] = xorDecode("", "");
        messages[constants[10]] = desDecrypt("", "");
        messages[constants[11]] = decryptDigestKey("", "");
        messages[constants[7]] = xorDecode("", "");
        messages[constants[12]] = decryptDigestKey("", "");
        messages[constants[5]] = decryptDigestKey("", "");
        messages[constants[13]] = desDecrypt("", "");
        messages[constants[14]] = xorDecode("", "");
        messages[constants[16]] = xorDecode("", "");
        messages[constants[15]] = desDecrypt("", "");
        messages[constants[18]] = desDecrypt("", "");
        messages[constants[17]] = decryptDigestKey("", "");
        messages[constants[19]] = xorDecode("", "");
    }

    /**
     * Hashes the key string s2 with MessageDigest and uses the whole digest as the secret key. It
     * Base64-decodes s and decrypts it. Any exception is printed and null is returned, which
     * leaves a null entry in messages.
     */
    private static String decryptDigestKey(final String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(
                    StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // constants[4] is the length of a two-space string, 2, the value of
            // Cipher.DECRYPT_MODE.
            instance.init(constants[4], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String desDecrypt(final String s, final String s2) {
        try {
            // Same steps as decryptDigestKey, except the digest is cut to constants[7] bytes to
            // form the DES key.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.
                    getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(constants[4], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String xorDecode(final String s, final String s2) {
        // The input is Base64-decoded into a string first, and the XOR then runs over its chars.
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // length is the running index into the key. It wraps by modulo the key length, so a short
        // key repeats over a longer input.
        int length = constants[0];
        final char[] charArray2 = s3.toCharArray();
        final int length2 = charArray2.length;
        int i = constants[0];
        while (isLessThan(i, length2)) {
            // For example, with key "ab" and decoded text "xyz", the output chars are 'x'^'a',
            // 'y'^'b' and 'z'^'a'.
            sb.append((char)((int)charArray2[i] ^ (int)charArray[length % charArray.length]));
            ++length;
            ++i;
            if ("   ".length() > "   ".length()) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    /**
     * Used to test whether Bukkit returned a world for the stored world name.
     */
    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static void initConstants() {
        // Each slot is computed from literal arithmetic or string lengths. These values serve as
        // array indices, the cipher mode and the DES key length.
        constants = new int[21];
        constants[0] = (0x35 ^ 0x7A ^ (0x15 ^ 0x69)) & (0xB7 ^ 0x8B ^ (0x46 ^ 0x49) ^ -" ".length());
        constants[1] = 0x71 ^ 0x51 ^ (0x60 ^ 0x5B);
        constants[2] = " ".length();
        constants[3] = 0x20 ^ 0x3A;
        constants[4] = "  ".length();
        constants[5] = 58 + 103 - 129 + 102 ^ 4 + 6 - -66 + 64;
        constants[6] = "   ".length();
        constants[7] = 0x77 ^ 5 ^ (0xEA ^ 0x90);
        constants[8] = 176 + 116 - 188 + 85 ^ 96 + 66 - 20 + 43;
        constants[9] = 0xB9 ^ 0xBC;
        constants[10] = 0x71 ^ 0x77;
        constants[11] = 0x7C ^ 0x7B;
        constants[12] = 0x8C ^ 0x85;
        constants[13] = 0x1D ^ 0x16;
        constants[14] = 0x7D ^ 0x31 ^ (0x1B ^ 0x5B);
        constants[15] = 0x5C ^ 0x52;
        constants[16] = 45 + 42 - -7 + 55 ^ 45 + 95 - 2 + 14;
        constants[17] = 0x98 ^ 0x88;
        constants[18] = 0x12 ^ 0x1D;
        constants[19] = 0x25 ^ 0x6F ^ (0xCB ^ 0x90);
        constants[20] = 0x66 ^ 0x74;
    }
    
    static {
        // The order matters because initMessages reads constants for its array size and indices.
        // The static block runs at class initialization, before any perform call reads messages.
        initConstants();
        initMessages();
    }
}
