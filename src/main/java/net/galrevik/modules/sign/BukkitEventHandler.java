/*
 * Handles a player's clicks on blocks and does two jobs with them. A blaze rod whose item data
 * carries the expected key registers the clicked block as a sign, unless the block is already a
 * sign. Clicks on a block found in BukkitSign's sign map are rate-limited through a delayed action
 * task. Each such click then either sends a message chosen by the sign's layout state or connects
 * the player to the sign's current service. The static initializer fills the int table before the
 * string table, because decoding every message reads that int table.
 */
package net.galrevik.modules.sign;

import de.tr7zw.nbtapi.NBTItem;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;

import org.bukkit.event.player.PlayerInteractEvent;

public class BukkitEventHandler extends BukkitHandler {

    /**
     * Message and key texts, filled once at class load and always indexed through entries of
     * numbers rather than literals.
     */
    private static String[] strings;
    private static int[] numbers;

    static {
        // This order is required: initStringConstants and the decrypt helpers read numbers for the
        // array size, the indices and the cipher mode, so numbers must exist first.
        initIntConstants();
        initStringConstants();
    }

    private static boolean isLessThan(int left, int right) {
        return left < right;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static void initStringConstants() {
        strings = new String[numbers[11]];
        strings[numbers[0]] = decryptDes("", "");
        strings[numbers[1]] = decryptWithDigestKey("", "");
        strings[numbers[2]] = decryptWithDigestKey("", "");
        strings[numbers[3]] = decryptWithDigestKey("", "");
        strings[numbers[4]] = decryptDes("", "");
        strings[numbers[5]] = decryptXor("", "");
        strings[numbers[6]] = decryptXor("", "");
        strings[numbers[7]] = decryptXor("", "");
        strings[numbers[8]] = decryptDes("", "");
        strings[numbers[9]] = decryptDes("", "");
        strings[numbers[10]] = decryptWithDigestKey("", "");
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decryptXor(String encoded, String key) {
        // The decoded bytes become a String before the XOR, so the key is applied per char, not
        // per byte.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = numbers[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = numbers[0];
        while (BukkitEventHandler.isLessThan(i, length)) {
            char current = chars[i];
            // The modulo wraps the key, so with a 3-char key the fifth char (keyIndex 4) uses
            // keyChars[1].
            stringBuilder.append((char) (current ^ keyChars[keyIndex++ % keyChars.length]));
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Reference equality is enough here because XMaterial constants are enum constants, each
     * existing exactly once.
     */
    private static boolean isSameObject(Object first, Object second) {
        return first == second;
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {
        // Clicks that hit no block are ignored by both the registration and the sign handling.
        if (BukkitEventHandler.isNull(event.getClickedBlock())) {
            return;
        }
        if (BukkitEventHandler.isNotNull(event.getItem()) && BukkitEventHandler.isSameObject(XMaterial.matchXMaterial(event.getItem()), XMaterial.BLAZE_ROD)) {
            // A block that is already a sign only gets a reply; returning here also skips the
            // click handling below.
            if (SignModule.getInstance().isSign(event.getClickedBlock())) {
                player.sendMessage(player.getPrefix() + strings[numbers[0]]);
                return;
            }
            NBTItem nbtItem = new NBTItem(event.getItem());
            // hasKey returns a Boolean, so it is unboxed for the test.
            if (nbtItem.hasKey(strings[numbers[1]]).booleanValue()) {
                String nbtValue = nbtItem.getString(strings[numbers[2]]);
                // numbers[1] is the length of a one-space string, so this flag is always true.
                SignModule.getInstance().addSign(event.getClickedBlock(), nbtValue, numbers[1] != 0);
                player.sendMessage(player.getPrefix() + strings[numbers[3]]);
            }
        }
        // Also reached after a blaze rod click on an unregistered block, so a block registered
        // just above may be handled as a click in the same event.
        switch (event.getAction()) {
            case RIGHT_CLICK_BLOCK:
            case LEFT_CLICK_BLOCK: {
                if (!BukkitSign.getSigns().containsKey(event.getClickedBlock())) {
                    return;
                }
                BukkitSign bukkitSign = BukkitSign.getSigns().get(event.getClickedBlock());
                // A blocked task means a recent click on a sign, so the click is dropped;
                // otherwise use(15L) starts a new wait.
                if (player.getDelayedActionTask(strings[numbers[4]]).isBlocked()) {
                    return;
                }
                player.getDelayedActionTask(strings[numbers[5]]).use(15L);
                // The SEARCHING, STARTING and MAINTENANCE states only reply with a message, FULL
                // connects only players holding the permission, and VISIBLE connects everyone.
                switch (bukkitSign.getLayoutType()) {
                    case SEARCHING: {
                        player.sendMessage(player.getPrefix() + strings[numbers[10]]);
                        break;
                    }
                    case STARTING: {
                        player.sendMessage(player.getPrefix() + strings[numbers[9]]);
                        break;
                    }
                    case MAINTENANCE: {
                        player.sendMessage(player.getPrefix() + strings[numbers[8]]);
                        break;
                    }
                    case FULL: {
                        String permission = strings[numbers[6]];
                        if (!player.hasPermission(permission)) {
                            player.sendMessage(player.getPrefix() + strings[numbers[7]]);
                            return;
                        }
                        player.connect(bukkitSign.getCurrentService());
                        break;
                    }
                    case VISIBLE: {
                        // As the last case it has no break, and nothing follows it.
                        player.connect(bukkitSign.getCurrentService());
                    }
                }
            }
        }
    }

    // Decrypts with a key built from the digest of the given key string
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            // The raw digest output is used directly as the key bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // numbers[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(numbers[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure is printed and yields null, so the matching strings slot holds null and
            // that message would read as "null".
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts with DES, using the first 8 bytes of the key's digest
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf cuts the digest to numbers[8] bytes, or pads it with zero bytes if the
            // digest is shorter.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(numbers[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initIntConstants() {
        // numbers[11] sizes the strings array, so it must be larger than every numbers value that
        // is used as a string index.
        numbers = new int[12];
        // Entries 0 to 3 come from the lengths of strings with zero to three spaces.
        BukkitEventHandler.numbers[0] = "".length();
        BukkitEventHandler.numbers[1] = " ".length();
        BukkitEventHandler.numbers[2] = "  ".length();
        BukkitEventHandler.numbers[3] = "   ".length();
        BukkitEventHandler.numbers[4] = 0xC4 ^ 0xC0;
        BukkitEventHandler.numbers[5] = 0x93 ^ 0x96;
        BukkitEventHandler.numbers[6] = 0xAB ^ 0xAD;
        BukkitEventHandler.numbers[7] = 0x7F ^ 0x78;
        BukkitEventHandler.numbers[8] = 0x2E ^ 0x1E ^ 0x45 ^ 0x7D;
        BukkitEventHandler.numbers[9] = 123 + 120 - 107 + 43 ^ 53 + 122 - -9 + 2;
        BukkitEventHandler.numbers[10] = 0xCB ^ 0xC1;
        BukkitEventHandler.numbers[11] = 0x74 ^ 0x7F;
    }
}
