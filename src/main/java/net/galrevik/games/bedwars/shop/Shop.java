/*
 * Builds an 18-slot clickable shop inventory for a player: the top row shows one icon per
 * registered category, with the selected one enchanted, and the bottom row shows that category's
 * entries, each wired to buy on click. Categories are registered through addCategory, which links
 * each one back to this shop before storing it. Entries without a fixed slot are placed by
 * getNextSlot from their 1-based position and the entry count. The inventory title and the
 * toString text around the list come from stringConstants, decrypted once when the class is
 * initialised. Equality and hashing depend only on the category list.
 */
package net.galrevik.games.bedwars.shop;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.bedwars.BedWarsPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class Shop {

    /**
     * List order decides each category's icon slot: the first category goes to slot 0, the next to
     * slot 1, and so on.
     */
    private final List<ShopCategory> categories = new ArrayList<>();

    public InventoryHandler inventoryHandler(BedWarsPlayer player, ShopCategory selectedCategory) {
        // True only when a category is selected; with null, only the category icons and
        // placeholders are drawn.
        boolean isEntryMenu = isNotNull(selectedCategory);
        // Title comes from the first decrypted constant; 18 slots gives two rows of nine,
        // categories above and entries below.
        InventoryHandler inventoryHandler = new InventoryHandler(player.getBukkitAPIPlayer(), stringConstants[0], 18);
        inventoryHandler.setMayClick(true);
        inventoryHandler.setRawClickAllowed(true);

        // Placeholders go into every slot first so that any slot not later set by a category or
        // entry still shows something.
        inventoryHandler.fillFirstPlaceholder(0, 17);
        int category = 0;
        for (ShopCategory shopCategory : this.categories) {
            ItemStack iconItemStack = shopCategory.itemStack(player);
            if (shopCategory.equals(selectedCategory)) {
                // The enchantment is added to a clone, so the highlight is built from a copy of
                // the category's icon stack.
                ItemBuilder builder = new ItemBuilder(shopCategory.itemStack(player).clone());
                builder.addEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, 1);
                iconItemStack = builder.build();
            }
            inventoryHandler.setItem(iconItemStack, category, event -> {
                // Clicking the category that is already shown does nothing; any other icon opens
                // its own category.
                if (shopCategory.equals(selectedCategory)) return;
                shopCategory.open(player);
            });
            category++;
        }

        if (isEntryMenu) {
            // i is the entry's 1-based position in the category, which getNextSlot expects.
            int i = 1;
            for (ShopEntry entry : selectedCategory.getEntries()) {
                ItemStack iconItemStack = entry.itemStack(player);
                int slot = entry.getSlot();
                // A slot of -1 means the entry has no fixed slot; any other value is used as
                // given.
                if (intsEqual(slot, -1)) {
                    // Example: a category with three entries and no fixed slots places them at 11,
                    // 13 and 15.
                    slot = getNextSlot(i, selectedCategory.getEntries().size());
                }

                inventoryHandler.setItem(iconItemStack, slot, event -> {
                    entry.buy(player, event);
                });

                i++;
            }
        }

        return inventoryHandler;
    }

    // Slot for an entry without a fixed slot, depending on its position and the number of entries
    private int getNextSlot(int count, int size) {
        // Picks a bottom-row slot from the 1-based position count and the entry count size,
        // centring small groups; any case without its own table falls back to 8 + count, so count
        // 1 lands in slot 9.
        switch (size) {
            case 2:
                switch (count) {
                    case 1:
                        return 11;
                    case 2:
                        return 15;
                }
                // Only reached for positions past 2; for example count 3 gives slot 11.
                return 8 + count;
            case 3:
                switch (count) {
                    case 1:
                        return 11;
                    case 2:
                        return 13;
                    case 3:
                        return 15;
                }
                // further positions use the four-entry layout
                break;
            case 4:
                break;
            case 5:
                switch (count) {
                    case 1:
                        return 11;
                    case 2:
                        return 12;
                    case 3:
                        return 13;
                    case 4:
                        return 14;
                    case 5:
                        return 15;
                }
                // Five entries sit side by side from 11 to 15, leaving the middle of the row
                // filled.
                return 8 + count;
            case 6:
                switch (count) {
                    case 1:
                        // Six entries skip slot 13, giving two groups of three around the centre.
                        return 10;
                    case 2:
                        return 11;
                    case 3:
                        return 12;
                    case 4:
                        return 14;
                    case 5:
                        return 15;
                    case 6:
                        return 16;
                }
                return 8 + count;
            case 7:
                switch (count) {
                    case 1:
                        return 10;
                    case 2:
                        return 11;
                    case 3:
                        return 12;
                    case 4:
                        return 13;
                    case 5:
                        return 14;
                    case 6:
                        return 15;
                    case 7:
                        return 16;
                }
                return 8 + count;
            default:
                return 8 + count;
        }

        // four-entry layout
        switch (count) {
            // Sizes 3 and 4 reach here, spacing entries two slots apart: 10, 12, 14, 16.
            case 1:
                return 10;
            case 2:
                return 12;
            case 3:
                return 14;
            case 4:
                return 16;
        }

        // A position past the table, such as count 5, falls back to 8 + count, giving 13.
        return 8 + count;
    }

    public List<ShopCategory> getCategories() {
        // Returns the live list, so changes made by a caller alter the shop's icons, equality and
        // hash.
        return this.categories;
    }

    public void addCategory(ShopCategory category) {
        // The category is given this shop before it is stored.
        category.setShop(this);
        this.categories.add(category);
    }

    public ShopCategory getCategory(int slot) {
        // Takes a 1-based position: slot 1 returns the first category, and slot 0 or a value past
        // the list size makes the list throw IndexOutOfBoundsException.
        return this.categories.get(slot - 1);
    }

    /**
     * Any failure, from a bad key to invalid Base64 or padding, prints the stack trace and returns
     * null instead of throwing.
     */
    private static String decryptBlowfish(String encryptedText, String secretKey) {
        try {
            // 1. Erstelle einen MD5-Hash des Klartext-Schlüssels
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] keyBytes = md.digest(secretKey.getBytes(StandardCharsets.UTF_8));

            // 2. Erstelle einen SecretKeySpec-Schlüssel aus dem MD5-Hash und wähle Blowfish als Algorithmus
            SecretKeySpec key = new SecretKeySpec(keyBytes, "Blowfish");

            // 3. Erstelle eine Blowfish-Cipher-Instanz
            Cipher blowfishCipher = Cipher.getInstance("Blowfish");

            // 4. Initialisiere die Cipher im DECRYPT_MODE mit dem generierten Schlüssel
            blowfishCipher.init(Cipher.DECRYPT_MODE, key);

            // 5. Dekodiere den verschlüsselten Text von Base64 zurück in ein Byte-Array
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));

            // 6. Entschlüssele das Byte-Array mit der Cipher-Instanz
            byte[] originalTextBytes = blowfishCipher.doFinal(encryptedBytes);

            // 7. Konvertiere das entschlüsselte Byte-Array zurück in einen String und gib diesen zurück
            return new String(originalTextBytes, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encryptedText, String passphrase) {
        try {
            // Erzeugen Sie einen MD5 Hash aus dem Passwort
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The 16-byte MD5 digest is cut to its first 8 bytes below, the key length DES takes;
            // like the Blowfish variant, failures yield null.
            byte[] keyBytes = md.digest(passphrase.getBytes(StandardCharsets.UTF_8));

            // Nutzen Sie die ersten 8 Bytes für den DES Schlüssel
            keyBytes = Arrays.copyOf(keyBytes, 8);

            // Erzeugen Sie den DES Schlüssel
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");

            // Erzeugen und konfigurieren Sie das Cipher Objekt
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            // Dekodieren Sie den Base64-Text
            byte[] encryptedBytes = java.util.Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));

            // Entschlüsseln Sie den Text
            byte[] plainTextBytes = cipher.doFinal(encryptedBytes);

            // Konvertieren Sie das Byte Array zurück in einen String
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean intsEqual(int left, int right) {
        return left == right;
    }

    private static boolean isSameObject(Object left, Object right) {
        return left == right;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    private static void initStringConstants() {
        // Index 0 is the inventory title; indices 1 and 2 are placed before and after the category
        // list in toString.
        stringConstants = new String[3];
        stringConstants[0] = decryptBlowfish("n2AXrR86JAkXqfTf3Hb+HQ==", "TbVye");
        stringConstants[1] = decryptDes("o2zsHivLpetdZAXugYSWaxtiUn/aWbdQ", "CZAUQ");
        stringConstants[2] = decryptBlowfish("/vH7ckeYrbo=", "EstVO");
    }

    @Override
    public String toString() {
        // If a constant failed to decrypt it is null, and string concatenation then prints the
        // text "null".
        return stringConstants[1] + this.getCategories() + stringConstants[2];
    }

    @Override
    public int hashCode() {
        // The list field is final and set at construction, so in this class the 43 branch for a
        // null list is not taken and the hash is 59 plus the list's hash.
        int prime = 59;
        int result = 1;
        Object categoryList = this.getCategories();
        result = result * prime + (isNull(categoryList) ? 43 : categoryList.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (isSameObject(o, this)) {
            // isNonZero(1) is true and isNonZero(0) is false; these calls stand for the boolean
            // results.
            return isNonZero(1);
        }
        if (!(o instanceof Shop)) {
            return isNonZero(0);
        }
        Shop other = (Shop) o;
        // Asking the other object as well lets a subclass refuse equality with a plain Shop,
        // keeping equals symmetric.
        if (!other.canEqual(this)) {
            return isNonZero(0);
        }
        Object thisCategories = this.getCategories();
        Object otherCategories = other.getCategories();
        if (!isNull(thisCategories)) {
            if (!thisCategories.equals(otherCategories)) {
                return isNonZero(0);
            }
        } else if (isNotNull(otherCategories)) {
            return isNonZero(0);
        }
        return isNonZero(1);
    }

    protected boolean canEqual(Object other) {
        return other instanceof Shop;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Filled by the static block below, which runs after this declaration when the class is
     * initialised, so the array exists before any instance is used.
     */
    private static String[] stringConstants;

    static {
        Shop.initStringConstants();
    }
}
