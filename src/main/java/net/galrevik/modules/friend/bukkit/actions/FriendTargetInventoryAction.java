/*
 * Builds and opens a 45-slot menu in which one player acts on another player: a back button, the
 * target's head, and three action buttons. Two buttons close the menu and forward a command made
 * of a stored prefix plus the target's name to another service, and the third forwards such a
 * command only after a confirmation result of true. Menu title, button texts and command prefixes
 * come from the static messages array, which the static initializer decodes after filling the
 * constants array that supplies its indices and the decoders' numbers. Equality, hashing and the
 * text form depend only on the two player fields.
 */
package net.galrevik.modules.friend.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.Getter;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

/**
 * Lombok generates a constructor taking apiPlayer then targetApiPlayer, plus the getters that
 * equals, hashCode and toString read.
 */
@AllArgsConstructor
@Getter
public class FriendTargetInventoryAction implements IModuleAction {

    /**
     * Shared by every instance and filled once at class load; indices 0 to 8 and 12 to 14 are read
     * by perform and 9 to 11 by toString, and an entry is null if its decryption failed.
     */
    private static String[] messages;
    private static int[] constants;

    private final BukkitAPIPlayer apiPlayer;
    private final APIPlayer targetApiPlayer;

    @Override
    public void perform() {

        // Five rows of nine slots; slots 0 to 44 are filled with placeholders first, so the later
        // setItem calls replace only the button slots.
        InventoryHandler inventory = new InventoryHandler(this.apiPlayer, messages[0] + targetApiPlayer.getName(), 45);
        inventory.fillFirstPlaceholder(0, 44);

        inventory.setMayClick(true);
        // Slot 36 is the first slot of the bottom row; clicking builds and runs a fresh main-menu
        // action rather than reopening a stored one.
        inventory.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack()).setApiPlayer(this.apiPlayer)
                .setName(messages[1]).build(messages[2]), 36, event -> new FriendMainInventoryAction(this.apiPlayer).perform());

        // The head item arrives through a callback, so slot 13 is set when that callback runs;
        // cancelling its click event keeps the head from being taken.
        new ItemHead(this.targetApiPlayer.getUniqueId()).getItemStack(skullItemStack -> {
            inventory.setItem(new ItemBuilder(skullItemStack).setApiPlayer(this.apiPlayer)
                    .setName(this.targetApiPlayer.getName()).build(), 13, clickEvent -> {
                clickEvent.setCancelled(true);
            });
        });

        // Slots 29, 31 and 33 are the third, fifth and seventh slots of the fourth row.
        inventory.setItem(new ItemBuilder(XMaterial.CAKE).setApiPlayer(this.apiPlayer)
                .setName(messages[3]).build(messages[4]), 29, event -> {
            this.apiPlayer.getPlayer().closeInventory();
            this.apiPlayer.getHandle().performOnOtherService(messages[14] + this.targetApiPlayer.getName());
        });

        inventory.setItem(new ItemBuilder(XMaterial.IRON_CHESTPLATE).setApiPlayer(this.apiPlayer)
                .setName(messages[5]).build(messages[6]), 31, event -> {
            this.apiPlayer.getPlayer().closeInventory();
            this.apiPlayer.getHandle().performOnOtherService(messages[13] + this.targetApiPlayer.getName());
        });

        inventory.setItem(new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(this.apiPlayer)
                .setName(messages[7]).build(messages[8]), 33, event -> {
            // The confirmation shows whatever item sits in slot 13 at click time, which is the
            // target's head once its callback has run.
            ConfirmInventoryHandler confirmHandler = new ConfirmInventoryHandler(this.apiPlayer, inventory.getInventory().getItem(13));
            confirmHandler.setResult(result -> {
                // A false result ends here, so the command is sent only when the result is true.
                if(!result) return;
                this.apiPlayer.getHandle().performOnOtherService(messages[12] + this.targetApiPlayer.getName());
            });
        });

        inventory.open();

    }

    private static void initConstants() {
        // Each of the 24 entries is fixed; slot numbers such as 45, 44 and 36 match the literals
        // in perform, and the rest serve as message indices and decoder numbers.
        constants = new int[24];
        // Works out to 0: 0xE ^ 0x8 is 6, 0x1D ^ 0x13 is 14, and 6 & ~14 clears bits 1 and 2,
        // leaving 0.
        constants[0] = (0xE ^ 0x8) & ~(0x1D ^ 0x13);
        constants[1] = 45;
        constants[2] = 44;
        // Lengths of one, two and three spaces give 1, 2 and 3.
        constants[3] = " ".length();
        constants[4] = "  ".length();
        constants[5] = 36;
        constants[6] = "   ".length();
        constants[7] = 4;
        constants[8] = 29;
        constants[9] = 5;
        constants[10] = 6;
        constants[11] = 31;
        constants[12] = 7;
        constants[13] = 8;
        constants[14] = 33;
        constants[15] = 59;
        constants[16] = 43;
        constants[17] = 9;
        constants[18] = 10;
        constants[19] = 11;
        constants[20] = 13;
        constants[21] = 12;
        constants[22] = 14;
        constants[23] = 15;
    }

    private static void initMessages() {
        // constants[23] is 15, so indices 0 to 14 exist and the assignments below set each of them
        // once.
        messages = new String[constants[23]];
        messages[constants[0]] = decryptBase64Des("", "");
        messages[constants[3]] = decryptBase64Aes("", "");
        messages[constants[4]] = decodeXorString("", "");
        messages[constants[6]] = decodeXorString("", "");
        messages[constants[7]] = decodeXorString("", "");
        messages[constants[9]] = decodeXorString("", "");
        messages[constants[10]] = decryptBase64Des("", "");
        messages[constants[12]] = decodeXorString("", "");
        messages[constants[13]] = decryptBase64Aes("", "");
        messages[constants[17]] = decodeXorString("", "");
        messages[constants[18]] = decodeXorString("", "");
        messages[constants[19]] = decodeXorString("", "");
        messages[constants[21]] = decryptBase64Des("", "");
        messages[constants[20]] = decryptBase64Aes("", "");
        messages[constants[22]] = decryptBase64Des("", "");
    }

    // Base64-decodes the text and XORs each character with the repeating key.
    private static String decodeXorString(String s, String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // Starts at constants[0], which is 0, so the first character uses the first key character;
        // with a three-character key the fifth character (n = 4) uses key character 1.
        int n = FriendTargetInventoryAction.constants[0];
        for (final char c : s.toCharArray()) {
            sb.append((char)(c ^ charArray[n % charArray.length]));
            n++;
        }
        return String.valueOf(sb);
    }

    private static String decryptBase64Des(String base64EncryptedText, String key) {
        SecretKeySpec keySpec;
        Cipher cipher;
        byte[] decryptedBytes;
        String s = null;
        try {
            // The digest is cut to constants[13], 8 bytes, the key length DES takes.
            keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), FriendTargetInventoryAction.constants[13]), "DES");
            cipher = Cipher.getInstance("DES");
            // constants[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(FriendTargetInventoryAction.constants[4], keySpec);
            decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(base64EncryptedText.getBytes(StandardCharsets.UTF_8)));
            s = new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // On any failure the stack trace is printed and null is returned, so the caller stores
            // null.
            ex.printStackTrace();
        }
        return s;
    }

    private static String decryptBase64Aes(String base64EncryptedText, String key) {
        SecretKeySpec keySpec;
        Cipher cipher;
        byte[] decryptedBytes;
        String s = null;
        try {
            // Unlike the DES variant, the whole digest is used as the key without truncation.
            keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            cipher = Cipher.getInstance("");
            cipher.init(FriendTargetInventoryAction.constants[4], keySpec);
            decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(base64EncryptedText.getBytes(StandardCharsets.UTF_8)));
            s = new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return s;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            // constants[3] is 1 and constants[0] is 0, so the returns in this method produce true
            // and false.
            return FriendTargetInventoryAction.constants[3] != 0;
        }
        if (o instanceof FriendTargetInventoryAction) {
        	FriendTargetInventoryAction friendTargetInventoryAction = (FriendTargetInventoryAction)o;
            // Checking canEqual on the other object lets a subclass that overrides it refuse
            // equality with this class.
            if (friendTargetInventoryAction.canEqual(this)) {
                final Object apiPlayer = this.getApiPlayer();
                final Object apiPlayer2 = friendTargetInventoryAction.getApiPlayer();
                // Breaking out of this block means both apiPlayer values are null or equal;
                // otherwise the method returns false before the target fields are compared.
                Label_0098: {
                    if (isNull(apiPlayer)) {
                        if (isNull(apiPlayer2)) {
                            break Label_0098;
                        }
                    }
                    else if (apiPlayer.equals(apiPlayer2)) {
                        break Label_0098;
                    }
                    return FriendTargetInventoryAction.constants[0] != 0;
                }
                final Object targetApiPlayer = this.getTargetApiPlayer();
                final Object targetApiPlayer2 = friendTargetInventoryAction.getTargetApiPlayer();
                if (isNull(targetApiPlayer)) {
                    if (isNotNull(targetApiPlayer2)) {
                        return FriendTargetInventoryAction.constants[0] != 0;
                    }
                }
                else if (!targetApiPlayer.equals(targetApiPlayer2)) {
                    return FriendTargetInventoryAction.constants[0] != 0;
                }
                return FriendTargetInventoryAction.constants[3] != 0;
            }
        }
        return FriendTargetInventoryAction.constants[0] != 0;
    }

    protected boolean canEqual(Object object) {
        return object instanceof FriendTargetInventoryAction;
    }

    @Override
    public int hashCode() {
        // Uses 59 as multiplier, 1 as seed and 43 for a null field; with both fields null the
        // result is (1 * 59 + 43) * 59 + 43 = 6061, and the first value given to n is overwritten.
        int n = FriendTargetInventoryAction.constants[15];
        int n2 = FriendTargetInventoryAction.constants[3];
        final Object apiPlayer = this.getApiPlayer();
        int hashCode = n2 * FriendTargetInventoryAction.constants[15] + (isNull(apiPlayer) ? FriendTargetInventoryAction.constants[16] : apiPlayer.hashCode());
        final Object targetApiPlayer = this.getTargetApiPlayer();
        n = hashCode * FriendTargetInventoryAction.constants[15] + (isNull(targetApiPlayer) ? FriendTargetInventoryAction.constants[16] : targetApiPlayer.hashCode());
        return n;
    }

    @Override
    public String toString() {
        // The two player fields are placed between messages 9, 10 and 11.
        return messages[9] + this.getApiPlayer() + messages[10] + this.getTargetApiPlayer() + messages[11];
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    static {
        // Must run first: initMessages sizes and indexes messages through constants and the
        // decoders read constants, so with the order swapped the constants array would still be
        // null.
        initConstants();
        initMessages();
    }
}
