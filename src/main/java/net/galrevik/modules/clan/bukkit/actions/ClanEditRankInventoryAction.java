/*
 * Builds and opens an inventory menu for editing one clan rank, with items that show the rank,
 * pick a new sort number, enter a new name, send a rank command, or return to the main clan menu.
 * Picks and text input are sent as command strings to another service through the player's handle.
 * Every title, label and command prefix comes from the static strings table, and every index, size
 * and slot comes from the ints table. The static initializer must fill ints before strings,
 * because strings is sized and indexed through ints. Equality and hashing depend on the player and
 * the rank.
 */
package net.galrevik.modules.clan.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.IntegerPickInventory;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

public class ClanEditRankInventoryAction extends ClanAction {


    /**
     * The player who sees the menu; it is also used to build items and as the sender of every
     * command.
     */
    private final BukkitAPIPlayer apiPlayer;
    private final Rank rank;

    @Override
    public void perform() {
        // The title comes from the strings table, and the second int sets the menu's size as
        // InventoryHandler reads it.
        InventoryHandler inventoryHandler = new InventoryHandler(this.apiPlayer, strings[ints[0]], ints[1]);
        // ints[2] is " ".length(), which is 1, so clicks are allowed here.
        inventoryHandler.setMayClick(ints[2] != 0);
        inventoryHandler.fillFirstPlaceholder();

        // The helmet only shows the rank name; its handler cancels the click event, because
        // ints[2] != 0 is true.
        inventoryHandler.setItem(new ItemBuilder(XMaterial.GOLDEN_HELMET)
                        .setApiPlayer(this.apiPlayer)
                        .setName(this.rank.getName())
                        .build(),
                ints[3], ints[2], event -> event.setCancelled(ints[2] != 0));

        // The lore shows a label followed by the rank's current sort id, so the player sees the
        // value before changing it.
        inventoryHandler.setItem(new ItemBuilder(XMaterial.PAPER)
                        .setApiPlayer(this.apiPlayer)
                        .setName(strings[ints[2]])
                        .setLore(new String[]{strings[ints[4]] + this.rank.getSortId()})
                        .build(),
                ints[5], ints[6], event -> {
                    // The picker shows the same rank helmet as the menu, so the rank being edited
                    // stays visible.
                    IntegerPickInventory pickInventory = new IntegerPickInventory(this.apiPlayer, ints[2], ints[15], new ItemBuilder(XMaterial.GOLDEN_HELMET)
                            .setApiPlayer(this.apiPlayer)
                            .setName(this.rank.getName())
                            .build());
                    // Starting the picker at the current sort id means an unchanged confirm sends
                    // the same value back.
                    pickInventory.setCurrentAmount(this.rank.getSortId());
                    pickInventory.open(amount -> {
                        // The menu is closed before the command is sent, so the player does not
                        // act on stale data while the service applies the change.
                        this.apiPlayer.getPlayer().closeInventory();
                        // The command is prefix, rank name, separator, then the picked number,
                        // joined as plain strings.
                        this.apiPlayer.getHandle().performOnOtherService(strings[ints[16]] + this.rank.getName() + strings[ints[17]] + amount);
                    });
                }
        );

        inventoryHandler.setItem(new ItemBuilder(XMaterial.NAME_TAG)
                        .setApiPlayer(this.apiPlayer)
                        .setName(strings[ints[6]])
                        .build(),
                ints[3], ints[6], event -> new AnvilGui(this.apiPlayer, this.rank.getName(), (apiPlayer, text) -> {
                    // Typed text is joined to the current rank name in a command, so the service
                    // is told both the old name and the new one.
                    this.apiPlayer.getHandle().performOnOtherService(strings[ints[13]] + this.rank.getName() + strings[ints[14]] + text);
                    // The entered text goes back to the anvil callback unchanged.
                    return text;
                })
        );

        inventoryHandler.setItem(new ItemBuilder(XMaterial.RED_DYE)
                        .setApiPlayer(this.apiPlayer)
                        .setName(strings[ints[3]])
                        .build(),
                ints[4], ints[6], event -> {
                    // This uses the field, because the lambda has no parameter of its own with
                    // that name.
                    apiPlayer.getPlayer().closeInventory();
                    // Only the rank name follows the prefix, so this command carries no further
                    // argument.
                    apiPlayer.getHandle().performOnOtherService(strings[ints[12]] + this.rank.getName());
                }
        );


        inventoryHandler.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack())
                        .setApiPlayer(this.apiPlayer)
                        .setName(strings[ints[7]])
                        .build(),
                ints[0], ints[3], event -> {
                    // A new main clan action is built and performed, so the menu here is replaced,
                    // not reused.
                    new ClanMainInventoryAction(this.apiPlayer).perform();
                }
        );

        // Opening comes last, so every item and handler is in place before the player can click.
        inventoryHandler.open();

    }

    // Decrypts a Base64 string with a cipher keyed by the digest of the password
    private static String decryptDesBlankKey(String encrypted, String password) {
        // Any failure in digest, key, cipher or Base64 decoding falls to the catch, which prints
        // it and returns null.
        try {
           // The key bytes are the full digest of the UTF-8 password, with no trimming.
           SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
           Cipher cipher = Cipher.getInstance("");
           cipher.init(ints[4], secretKeySpec);
           // The input is Base64-decoded before decryption, and the plaintext is read back as
           // UTF-8.
           return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
           exception.printStackTrace();
           return null;
        }
    }

    private static boolean isSameReference(Object object, Object other) {
        return object == other;
    }

    private static boolean isLessThan(int i, int bound) {
        return i < bound;
    }

    /**
     * Runs after initInts; slots whose index is never assigned stay null.
     */
    private static void initStrings() {
        strings = new String[ints[18]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[2]] = decryptDesBlankKey("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[6]] = decryptDesBlankKey("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[10]] = decryptDesBlankKey("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[12]] = decryptDesBlankKey("", "");
        strings[ints[13]] = decodeXor("", "");
        strings[ints[14]] = decryptDesBlankKey("", "");
        strings[ints[16]] = decodeXor("", "");
        strings[ints[17]] = decryptDesBlankKey("", "");
    }

    private static void initInts() {
        // Holds 19 values; the table is read-only after static init.
        ints = new int[19];
        ints[0] = (0xad ^ 0x96 ^ "   ".length()) & (0xab ^ 0xa2 ^ (0x1a ^ 0x2b) ^ -" ".length());
        ints[1] = 0x1e ^ 0x33;
        ints[2] = " ".length();
        ints[3] = 27 + 53 - -30 + 20 ^ 90 + 86 - 103 + 61;
        ints[4] = "  ".length();
        ints[5] = 0xb2 ^ 0xb4;
        ints[6] = "   ".length();
        ints[7] = 0 ^ 5 ^ (0xe5 ^ 0xac) & ~(4 ^ 0x4d);
        ints[8] = 0xc ^ 0x37;
        ints[9] = 0x57 ^ 0x7c;
        ints[10] = 0xbc ^ 0xbb;
        ints[11] = 0x93 ^ 0x9b;
        ints[12] = 0x5d ^ 0x54;
        ints[13] = 6 ^ 0x53 ^ (0x70 ^ 0x2f);
        ints[14] = 0x8b ^ 0x80;
        ints[15] = 0xa3 ^ 0xc7;
        ints[16] = 0x51 ^ 0x5d;
        ints[17] = 0x52 ^ 0x5f;
        ints[18] = 56 + 11 - 25 + 85 ^ (0x20 ^ 0x51);
    }

    /**
     * Same flow as decryptDesBlankKey, but the key is fitted to a fixed length and both key and
     * cipher use DES.
     */
    private static String decryptDes(String encrypted, String password) {
        try {
            byte[] key = MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf trims the digest to ints[11] bytes, or pads it with zeros if the
            // digest is shorter.
            SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(key, ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[4], desKey);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    // Decodes Base64 and XORs each character with the repeating key
    private static String decodeXor(String encoded, String key) {
        // The text is Base64-decoded to UTF-8 before the XOR step, so the key works on characters,
        // not bytes.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at ints[0] and goes up by one for each character.
        int keyIndex = ints[0];
        for(char symbol : decoded.toCharArray()) {
            // The modulo wraps the index, so a short key repeats; with a two-character key
            // starting at 0, characters use key positions 0, 1, 0, 1.
            result.append((char) (symbol ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    public ClanEditRankInventoryAction(BukkitAPIPlayer apiPlayer, Rank rank) {
        this.apiPlayer = apiPlayer;
        this.rank = rank;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static String[] strings;
    private static int[] ints;

    static {
        // Order matters: initStrings sizes its array and indexes it through ints.
        initInts();
        initStrings();
    }

    @Override
    public boolean equals(Object object) {
        // The same reference is equal; ints[2] != 0 is true.
        if(isSameReference(object, this)) return ints[2] != 0;
        else if(!(object instanceof ClanEditRankInventoryAction)) return ints[0] != 0;
        ClanEditRankInventoryAction action = (ClanEditRankInventoryAction)object;
        if(!action.canEqual(this)) return ints[0] != 0;
        Object thisApiPlayer = getApiPlayer();
        Object otherApiPlayer = action.getApiPlayer();
        if(isNull(thisApiPlayer)) {
            if(isNotNull(otherApiPlayer)) {
                // This evaluates to 0 & 0, which is 0, so the result is false when only one player
                // is null.
                return ((true ? 0 : 1) & (!true ? 1 : 0)) != 0;
            }
        } else if(!thisApiPlayer.equals(otherApiPlayer)) return ints[0] != 0;
        Object thisRank = getRank();
        Object otherRank = action.getRank();
        if(isNull(thisRank)) {
            if(isNotNull(otherRank))
                return ((true ? 0 : 1) & (!true ? 1 : 0)) != 0;
        } else if(!thisRank.equals(otherRank)) return ints[0] != 0;
        // Reached only when both player and rank match, or are both null.
        return ints[2] != 0;
    }

    public Rank getRank() {
        return this.rank;
    }

    public BukkitAPIPlayer getApiPlayer() {
        return this.apiPlayer;
    }

    @Override
    public String toString() {
        // Labels from the strings table are placed around the player and the rank values.
        return new StringBuilder().append(strings[ints[5]]).append(getApiPlayer()).append(strings[ints[10]]).append(getRank()).append(strings[ints[11]]).toString();
    }

    /**
     * Lets a subclass turn down equality, so equals stays symmetric across the hierarchy.
     */
    protected boolean canEqual(Object object) {
        return object instanceof ClanEditRankInventoryAction;
    }

    @Override
    public int hashCode() {
        int prime = ints[8];
        int result = ints[2];
        Object apiPlayerValue = getApiPlayer();
        // Each field folds in as result * prime + hash; a null field adds ints[9] in place of a
        // hash, so two null fields still give a stable value.
        result = result * prime + (isNull(apiPlayerValue) ? ints[9] : apiPlayerValue.hashCode());
        Object rankValue = getRank();
        result = result * prime + (isNull(rankValue) ? ints[9] : rankValue.hashCode());
        return result;
    }
}
