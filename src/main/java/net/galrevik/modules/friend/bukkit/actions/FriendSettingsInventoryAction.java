/*
 * Builds and opens a menu for one player: an InventoryHandler titled and sized from two static
 * tables, filled with placeholders, then given four barrier items and a left-arrow head. The
 * barriers' click handlers only set cancellation, while the arrow opens FriendMainInventoryAction
 * for the same player. The static tables are filled once when the class loads, constants before
 * labels, and labels come from three decode helpers. equals, hashCode and toString all derive from
 * the single apiPlayer field.
 */
package net.galrevik.modules.friend.bukkit.actions;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

public class FriendSettingsInventoryAction implements IModuleAction {

    /**
     * The player the menu is built for and opened to; it is also the only field that equals and
     * hashCode compare.
     */
    private final BukkitAPIPlayer apiPlayer;

    @Override
    public void perform() {

        // Title and size come from the static tables, which the static initializer has filled
        // before any instance can exist.
        InventoryHandler inventory = new InventoryHandler(apiPlayer, labels[0], constants[1]);
        // Click permission and every barrier's cancel flag read the same table entry, so changing
        // constants[2] affects both at once.
        inventory.setMayClick(constants[2] != 0);
        inventory.fillFirstPlaceholder();

        // Each barrier gets its name from the label table and its two position arguments from the
        // constants table; some constants entries serve both as label indices and as positions.
        inventory.setItem(
                new ItemBuilder(XMaterial.BARRIER)
                        .setApiPlayer(this.apiPlayer)
                        .setName(labels[constants[2]])
                        .build(),
                constants[2],
                constants[3],
                event -> event.setCancelled(constants[2] != 0));

        inventory.setItem(
                new ItemBuilder(XMaterial.BARRIER)
                        .setApiPlayer(this.apiPlayer)
                        .setName(labels[constants[3]])
                        .build(),
                constants[4],
                constants[3],
                event -> event.setCancelled(constants[2] != 0));

        inventory.setItem(
                new ItemBuilder(XMaterial.BARRIER)
                        .setApiPlayer(this.apiPlayer)
                        .setName(labels[constants[4]])
                        .build(),
                constants[5],
                constants[3],
                event -> event.setCancelled(constants[2] != 0));

        inventory.setItem(
                new ItemBuilder(XMaterial.BARRIER)
                        .setApiPlayer(this.apiPlayer)
                        .setName(labels[constants[6]])
                        .build(),
                constants[7],
                constants[3],
                event -> event.setCancelled(constants[2] != 0));

        // Back button, the only item whose click does more than cancel: it builds a new
        // FriendMainInventoryAction for the same player and performs it.
        inventory.setItem(
                new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack())
                        .setApiPlayer(this.apiPlayer)
                        .setName(labels[5])
                        .build(),
                constants[0],
                constants[6],
                event -> new FriendMainInventoryAction(this.apiPlayer).perform());

        inventory.open();

    }

    /**
     * Shared by all instances and written only during class initialization; perform, toString and
     * the decode helpers read them.
     */
    private static String[] labels;
    /**
     * Holds indices, sizes, positions and flag sources; each XOR expression is evaluated once when
     * the class loads.
     */
    private static int[] constants;

    static {
        // Order matters: initLabels sizes its array from constants[11] and indexes it with other
        // entries, so running it first would throw NullPointerException on the unset array.
        initConstants();
        initLabels();
    }

    private static void initConstants() {
        constants = new int[12];
        constants[0] = (0x59 ^ 0x67) & ~(0x4d ^ 0x73);
        constants[1] = 0xb5 ^ 0x98;
        constants[2] = " ".length();
        constants[3] = "  ".length();
        constants[4] = "   ".length();
        constants[5] = 0x51 ^ 0x54;
        constants[6] = 0x3a ^ 0x3e;
        constants[7] = (0xef ^ 0x9c) ^ (0xed ^ 0x99);
        constants[8] = 0xfa ^ 0xc1;
        constants[9] = (0xb ^ 0x6d) ^ (0x73 ^ 0x3e);
        constants[10] = 0x64 ^ 0x62;
        constants[11] = (0x4f ^ 0x72) ^ (0xba ^ 0x8f);
    }

    private static void initLabels() {
        // Any label slot not assigned below stays null.
        labels = new String[constants[11]];
        // The two cipher helpers return null after printing a stack trace on failure, so any entry
        // they fill may be null.
        labels[constants[0]] = decodeXorBase64("", "");
        labels[constants[2]] = decryptWithKey("", "");
        labels[constants[3]] = decryptDes("", "");
        labels[constants[4]] = decryptWithKey("", "");
        labels[constants[6]] = decryptWithKey("", "");
        labels[constants[5]] = decryptDes("", "");
        labels[constants[10]] = decryptDes("",
                "");
        labels[constants[7]] = decryptDes("", "");
    }

    // Base64-decodes the input and XORs each character with the repeating key.
    private static String decodeXorBase64(String encoded, String key) {
        // The Base64 bytes are turned into a UTF-8 string first, so the XOR works on chars rather
        // than raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(UTF_8)), UTF_8);
        StringBuilder result = new StringBuilder();
        char[] chars = key.toCharArray();
        // The key index starts at constants[0] and rises per character; the modulo wraps it back
        // to the start of the key.
        int pos = constants[0];
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ chars[pos++ % chars.length]));
        }
        return String.valueOf(result);
    }

    @Override
    public String toString() {
        // Wraps the player's string form between two labels; StringBuilder appends a null label or
        // a null player as the text null.
        return new StringBuilder()
                .append(labels[constants[10]])
                .append(getApiPlayer())
                .append(labels[constants[7]])
                .toString();
    }

    private static boolean isSame(Object o, Object o2) {
        return o == o2;
    }

    @Override
    public int hashCode() {
        // Seed times multiplier plus the player's hash, or constants[9] when the player is null;
        // int overflow wraps silently.
        int m = constants[8];
        int result = constants[2];
        final Object $apiPlayer = getApiPlayer();
        result = result * m + (isNull($apiPlayer) ? constants[9]
                : $apiPlayer.hashCode());
        return result;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    /**
     * equals calls this on the other object, so a subclass overriding it can refuse equality in
     * both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FriendSettingsInventoryAction;
    }

    @Override
    public boolean equals(final Object o) {
        if (isSame(o, this))
            return constants[2] != 0;
        if (!(o instanceof FriendSettingsInventoryAction))
            return constants[0] != 0;
        final FriendSettingsInventoryAction other = (FriendSettingsInventoryAction) o;
        if (!other.canEqual((Object) this))
            return constants[0] != 0;
        final Object this$apiPlayer = getApiPlayer();
        final Object other$apiPlayer = other.getApiPlayer();
        // Two null players count as equal; otherwise equality is delegated to
        // BukkitAPIPlayer.equals.
        if (isNull(this$apiPlayer)) {
            if (isNotNull(other$apiPlayer))
                return constants[0] != 0;
        } else if (!this$apiPlayer.equals(other$apiPlayer))
            return constants[0] != 0;
        return constants[2] != 0;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    public BukkitAPIPlayer getApiPlayer() {
        return this.apiPlayer;
    }

    public FriendSettingsInventoryAction(BukkitAPIPlayer apiPlayer) {
        super();
        this.apiPlayer = apiPlayer;
    }

    /**
     * Digests the key into raw key bytes, decrypts the Base64 input and reads it as UTF-8; any
     * exception, including an unknown algorithm name, prints a trace and returns null instead of
     * aborting class initialization.
     */
    private static String decryptWithKey(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(key.getBytes(UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            // The mode comes from constants[3], the same entry perform passes as a position
            // argument.
            cipher.init(constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(UTF_8))), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(key.getBytes(UTF_8)), constants[11]),
                    "DES");
            // Only the algorithm name is given, so the provider's default mode and padding for DES
            // apply.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(UTF_8))), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
