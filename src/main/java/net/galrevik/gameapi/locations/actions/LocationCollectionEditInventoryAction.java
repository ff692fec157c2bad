/*
 * Builds and opens a clickable menu for editing one location collection. It has a back button, a
 * name display, a button that opens the collection's location list, a delete button behind a
 * confirmation, and a save button that refreshes the location adapter's cache and stored model.
 * All menu titles, names, lore and finder keys come from the static strings table. Slot numbers
 * and flags come from intConstants. The static initializer fills intConstants first and then
 * strings, so both are ready before any instance method runs.
 */
package net.galrevik.gameapi.locations.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.Getter;
import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

@AllArgsConstructor
public class LocationCollectionEditInventoryAction implements IModuleAction {

    @Getter
    private final BukkitAPIPlayer apiPlayer;

    @Getter
    private final LocationCollection locationCollection;

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each character with the key
     * character at the same position modulo the key length. With a three-character key, the fourth
     * character is XORed with keyChars[0] again.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIdx = 0;
        for (char c : encoded.toCharArray()) {
            sb.append((char) (c ^ keyChars[keyIdx % keyChars.length]));
            keyIdx++;
        }
        return sb.toString();
    }

    /**
     * Hashes the key with MessageDigest and uses the digest bytes directly as the cipher key, then
     * decrypts the Base64-decoded text. Any failure prints the stack trace and returns null, so
     * the matching strings slot stays null instead of the class failing to load.
     */
    private static String decryptWithDigestKey(String encryptedText, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[4] is the length of a two-space string, which is 2, the value of
            // Cipher.DECRYPT_MODE.
            cipher.init(intConstants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptWithDigestKey, but passes the digest through Arrays.copyOf to cut it to
     * intConstants[13] bytes (or zero-pad it) for a DES key.
     */
    private static String decryptDes(String encryptedText, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[13]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[4], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Shared by every instance and filled once by initStringTable. A slot whose decryption failed
     * holds null.
     */
    private static String[] strings;

    @Override
    public void perform() {

        // intConstants[1] is the menu size passed to the handler, and strings[intConstants[0]] is
        // its title.
        InventoryHandler inventoryHandler = new InventoryHandler(apiPlayer, strings[intConstants[0]], intConstants[1]);
        // intConstants[2] is the length of a one-space string, which is 1, so this comparison and
        // the same one used elsewhere evaluate to true.
        inventoryHandler.setMayClick(intConstants[2] != 0);

        inventoryHandler.fillFirstPlaceholder(intConstants[0], intConstants[3]);
        // Back button: reopens the list of all location collections.
        inventoryHandler.setItem(new ItemBuilder(XMaterial.BARRIER).setApiPlayer(apiPlayer).setName(strings[intConstants[2]]).build(), intConstants[0], (event) -> {
            new LocationCollectionsInventoryAction(apiPlayer).perform();
        });

        inventoryHandler.setItem(new ItemBuilder(XMaterial.NAME_TAG).setApiPlayer(apiPlayer).setName(strings[intConstants[4]])
                        .setLore(strings[intConstants[5]] + this.locationCollection.getName()).build(), intConstants[6],
                (event) -> {
                    event.setCancelled(intConstants[2] != 0);
                });

        // The lore places the number of raw locations between two table strings. The empty string
        // literal forces string concatenation of the count.
        inventoryHandler.setItem(new ItemBuilder(XMaterial.CHEST).setApiPlayer(apiPlayer).setName(strings[intConstants[7]])
                        .setLore(strings[intConstants[8]] + this.locationCollection.getRawLocations().size() + "" + strings[intConstants[9]]).build(), intConstants[10],
                (event) -> {
                    new LocationsInventoryAction(apiPlayer, this.locationCollection).perform();
                });

        // Delete button: asks for confirmation using a map item labelled with the collection name.
        inventoryHandler.setItem(new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(apiPlayer).setName(strings[intConstants[11]]).build(), intConstants[12], (event) -> {
            ConfirmInventoryHandler confirmInventoryHandler = new ConfirmInventoryHandler(apiPlayer, new ItemBuilder(XMaterial.MAP).setApiPlayer(apiPlayer)
                    .setName(this.locationCollection.getName()).build());
            confirmInventoryHandler.setResult((result) -> {
                // The stored model is deleted only on a positive result. The collections list is
                // reopened whether or not deletion happened.
                if (result) {
                    Core.getInstance().getAdapterHandler().getLocationAdapter().deleteModel(Finder.stringFinder(strings[intConstants[10]], this.locationCollection.getName()));
                }
                new LocationCollectionsInventoryAction(apiPlayer).perform();
            });
        });

        // Save button: removes any cached entry found under this collection's name, caches this
        // instance under that name, then writes the model through updateModel with a true flag.
        // Removing before caching makes the cache hold this exact object when the update runs.
        inventoryHandler.setItem(new ItemBuilder(XMaterial.LIME_DYE).setApiPlayer(apiPlayer).setName(strings[intConstants[13]]).build(), intConstants[14], (event) -> {
            Core.getInstance().getAdapterHandler().getLocationAdapter().getAdapterCache().remove(Finder.stringFinder(strings[intConstants[19]], this.locationCollection.getName()));
            Core.getInstance().getAdapterHandler().getLocationAdapter().getAdapterCache().cache(Finder.stringFinder(strings[intConstants[20]], this.locationCollection.getName()), this.locationCollection);
            Core.getInstance().getAdapterHandler().getLocationAdapter().updateModel(Finder.stringFinder(strings[intConstants[21]], this.locationCollection.getName()), this.locationCollection, intConstants[2] != 0);
            new LocationCollectionsInventoryAction(apiPlayer).perform();
        });

        inventoryHandler.open();

    }

    /**
     * Compares references only, not equals, for the identity shortcut in equals.
     */
    private static boolean isSame(Object first, Object second) {
        return first == second;
    }

    /**
     * Holds every slot index, size and flag used by the class, and is filled by initIntConstants
     * before initStringTable reads it.
     */
    private static int[] intConstants;

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * Lets equals require that both objects accept each other, so a subclass that narrows canEqual
     * is never equal to a plain instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof LocationCollectionEditInventoryAction;
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference yields the intConstants[2] flag, which is true.
        if (isSame(o, this)) return intConstants[2] != 0;
        // Objects of another type, or ones rejected by canEqual, yield the intConstants[0] flag
        // instead.
        if (!(o instanceof LocationCollectionEditInventoryAction)) return intConstants[0]
        != 0;
        final LocationCollectionEditInventoryAction other = (LocationCollectionEditInventoryAction) o;
        if (!other.canEqual(this)) return intConstants[0] != 0;
        final Object this$apiPlayer = this.getApiPlayer();
        final Object other$apiPlayer = other.getApiPlayer();
        // A null field equals only a null field; otherwise the field's own equals decides, first
        // for the player and then for the collection.
        if (isNull(this$apiPlayer)) {
            if (isNotNull(other$apiPlayer)) return intConstants[0] != 0;
        } else if (!this$apiPlayer.equals(other$apiPlayer)) return intConstants[0] != 0;
        final Object this$locationCollection = this.getLocationCollection();
        final Object other$locationCollection = other.getLocationCollection();
        if (isNull(this$locationCollection)) {
            if (isNotNull(other$locationCollection)) return intConstants[0] != 0;
        } else if (!this$locationCollection.equals(other$locationCollection)) return intConstants[0] != 0;
        return intConstants[2] != 0;
    }


    /**
     * Sizes the table by intConstants[22] and fills selected slots through the three decoders.
     * Slots are addressed through intConstants, so this must run after initIntConstants.
     */
    private static void initStringTable() {
        strings = new String[intConstants[22]];
        strings[intConstants[0]] = decryptWithDigestKey("", "");
        strings[intConstants[2]] = decryptWithDigestKey("", "");
        strings[intConstants[4]] = decryptWithDigestKey("", "");
        strings[intConstants[5]] = decodeXor("", "");
        strings[intConstants[7]] = decryptWithDigestKey("", "");
        strings[intConstants[8]] = decodeXor("", "");
        strings[intConstants[9]] = decryptDes("", "");
        strings[intConstants[11]] = decryptWithDigestKey("", "");
        strings[intConstants[13]] = decryptWithDigestKey("", "");
        strings[intConstants[17]] = decryptWithDigestKey("", "");
        strings[intConstants[18]] = decryptWithDigestKey("", "");
        strings[intConstants[6]] = decryptWithDigestKey("", "");
        strings[intConstants[19]] = decodeXor("", "");
        strings[intConstants[20]] = decodeXor("", "");
        strings[intConstants[21]] = decodeXor("", "");
        strings[intConstants[10]] = decryptDes("", "");
    }

    @Override
    public String toString() {
        // Interleaves three table strings with the player and the collection, which are rendered
        // through their own toString.
        return strings[intConstants[17]] + this.getApiPlayer() + strings[intConstants[18]] + this.getLocationCollection() + strings[intConstants[6]];
    }

    /**
     * Every slot in the 23-entry array is assigned by a constant expression. Several entries are
     * reused as both menu slots and string-table indices.
     */
    private static void initIntConstants() {
        intConstants = new int[23];
        intConstants[0] = (35 + 2 - -50 + 49 ^ 60 + 105 - 115 + 98) & (106 + 28 - 107 + 134 ^ 137 + 148 - 129 + 33 ^ -" ".length());
        intConstants[1] = 0xB0 ^ 0x9D;
        intConstants[2] = " ".length();
        intConstants[3] = 0x1A ^ 0xE ^ (0x91 ^ 0xA9);
        intConstants[4] = "  ".length();
        intConstants[5] = "   ".length();
        intConstants[6] = 0xCC ^ 0xC7;
        intConstants[7] = (0x2E ^ 0x1A) & ~(0xA8 ^ 0x9A);
        intConstants[8] = 0x53 ^ 0x71 ^ (0xAE ^ 0x89);
        intConstants[9] = 0xA6 ^ 0xA0;
        intConstants[10] = 82 + 107 - 142 + 94 ^ 27 + 14 - -44 + 45;
        intConstants[11] = 0xA ^ 0x54 ^ (0x12 ^ 0x4B);
        intConstants[12] = 0x7C ^ 0x62;
        intConstants[13] = 0x57 ^ 0x5F;
        intConstants[14] = 0xB9 ^ 0x99;
        intConstants[15] = 0x4F ^ 0x74;
        intConstants[16] = 0xF ^ 0x24;
        intConstants[17] = 0x99 ^ 0x90;
        intConstants[18] = 0xC7 ^ 0xBD ^ (0x1D ^ 0x6D);
        intConstants[19] = 0xB3 ^ 0xBF;
        intConstants[20] = 145 + 12 - 142 + 156 ^ 45 + 121 - 64 + 64;
        intConstants[21] = 0x9C ^ 0x92;
        intConstants[22] = 93 + 151 - 224 + 171 ^ 53 + 3 - -72 + 47;
    }

    @Override
    public int hashCode() {
        // Combines the two fields in order, multiplying the running result by intConstants[15]
        // before each field is added. A null field contributes intConstants[16] instead of its
        // hash code, so objects that are equal under equals get the same hash.
        final int PRIME = intConstants[15];
        int result = intConstants[2];
        result = result * PRIME + (this.getApiPlayer() == null ? intConstants[16] : this.getApiPlayer().hashCode());
        result = result * PRIME + (this.getLocationCollection() == null ? intConstants[16] : this.getLocationCollection().hashCode());
        return result;
    }

    static {
        // The order matters: initStringTable reads intConstants, so swapping these calls would
        // leave intConstants null while the string table is being built.
        initIntConstants();
        initStringTable();
    }

}
