/*
 * Builds and opens a 45-slot clan inventory where the viewing player edits one clan member, shown
 * with that member's name and current rank. The buttons depend on whether the two are friends;
 * they also let the viewer pick a new rank from the clan's other ranks or go back to the main clan
 * inventory. Most buttons close the inventory and pass a text, made from a STRINGS entry and the
 * member's name, to performOnOtherService. The static block fills STRINGS through the three decode
 * helpers before any instance can read them.
 */
package net.galrevik.modules.clan.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.Data;

import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

@AllArgsConstructor
@Data
public class ClanEditMemberInventoryAction extends ClanAction {

    // Text shown in the inventory, stored encoded and decoded once when the class loads
    private static final String[] STRINGS;

    static {
        // All sixteen indices are read by perform or toString at fixed positions. Two of the
        // helpers return null on failure, which leaves that entry null.
        STRINGS = new String[16];
        STRINGS[0] = decryptDes("", "");
        STRINGS[1] = decryptWithDigestKey("", "");
        STRINGS[2] = decryptXor("", "");
        STRINGS[3] = decryptDes("", "");
        STRINGS[4] = decryptWithDigestKey("", "");
        STRINGS[5] = decryptXor("", "");
        STRINGS[6] = decryptWithDigestKey("", "");
        STRINGS[7] = decryptXor("", "");
        STRINGS[8] = decryptXor("", "");
        STRINGS[9] = decryptDes("", "");
        STRINGS[10] = decryptWithDigestKey("", "");
        STRINGS[11] = decryptXor("", "");
        STRINGS[12] = decryptDes("", "");
        STRINGS[13] = decryptXor("", "");
        STRINGS[14] = decryptWithDigestKey("", "");
        STRINGS[15] = decryptDes("", "");
    }

    private final BukkitAPIPlayer apiPlayer;
    private final APIPlayer member;

    @Override
    public void perform() {

        // The clan is fetched once, and every click handler below works on this same object.
        Clan clan = apiPlayer.getClan();

        InventoryHandler inventory = new InventoryHandler(apiPlayer, STRINGS[0], 45);
        inventory.setMayClick(true);
        inventory.fillFirstPlaceholder();

        // Slot 13 gets a skeleton skull at once. Its handler cancels the click, so the item cannot
        // be taken out.
        inventory.setItem(new ItemBuilder(XMaterial.SKELETON_SKULL).setApiPlayer(apiPlayer).setName(member.getName()).setLore(
                    STRINGS[1] + clan.getMembersRank(member).getName()
                ).build(),
                13,
                event -> event.setCancelled(true)
        );

        // When the head item arrives through this callback, it overwrites slot 13 with the same
        // name. The lore prefix here is STRINGS[15], not STRINGS[1], and the rank is looked up
        // again at that moment.
        new ItemHead(member.getUniqueId()).getItemStack(itemStack -> {
            inventory.setItem(new ItemBuilder(itemStack).setApiPlayer(apiPlayer).setName(member.getName()).setLore(
                            STRINGS[15] + clan.getMembersRank(member).getName()
                    ).build(),
                    13,
                    event -> event.setCancelled(true)
            );
        });

        // The friend check compares unique ids and decides which button fills position 6,3.
        // Friends get a cake that uses STRINGS[2] and STRINGS[14]; anyone else gets paper that
        // uses STRINGS[3] and STRINGS[13].
        if (apiPlayer.getFriends().getFriendList().contains(member.getUniqueId())) {
            inventory.setItem(new ItemBuilder(XMaterial.CAKE).setApiPlayer(apiPlayer).setName(STRINGS[2]).build(),
                    6, 3, callback -> {
                // The inventory is closed before the text is passed on.
                apiPlayer.getPlayer().closeInventory();
                apiPlayer.getHandle().performOnOtherService(STRINGS[14] + member.getName());
            });
        } else {
            inventory.setItem(new ItemBuilder(XMaterial.PAPER).setApiPlayer(apiPlayer).setName(STRINGS[3]).build(),
                    6, 3, callback -> {
                        apiPlayer.getPlayer().closeInventory();
                        apiPlayer.getHandle().performOnOtherService(STRINGS[13] + member.getName());
                    });
        }

        // The rank picker is offered every cached rank except the member's current one. For ranks
        // A, B and C with the member at B, it lists A and C.
        inventory.setItem(new ItemBuilder(XMaterial.GOLDEN_HELMET).setApiPlayer(apiPlayer).setName(STRINGS[4]).build(),
                4, 3, callback -> new ClanSelectRankInventoryAction(apiPlayer, clan.getCachedRanks().values().parallelStream().filter(rank -> !rank.equals(clan.getMembersRank(member))).collect(Collectors.toList()), rank -> {
                    apiPlayer.getPlayer().closeInventory();
                    // The chosen rank's name follows STRINGS[12], after the member's name.
                    apiPlayer.getHandle().performOnOtherService(STRINGS[11] + member.getName() + STRINGS[12] + rank.getName());
                }).perform());

        inventory.setItem(new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(apiPlayer).setName(STRINGS[5]).build(),
                2, 3, callback -> {
                    apiPlayer.getPlayer().closeInventory();
                    apiPlayer.getHandle().performOnOtherService(STRINGS[10] + member.getName());
                });

        // The back arrow at position 0,4 reopens the main clan inventory for the same viewer.
        inventory.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack()).setApiPlayer(apiPlayer).setName(STRINGS[6]).build(),
                0, 4, callback -> new ClanMainInventoryAction(apiPlayer).perform());


        inventory.open();
    }

    @Override
    public String toString() {
        // This replaces the toString that Lombok's @Data would generate, placing the two fields
        // between STRINGS[7], STRINGS[8] and STRINGS[9].
        return STRINGS[7] + getApiPlayer() + STRINGS[8] + getMember() + STRINGS[9];
    }

    /**
     * The key text is hashed, and the whole digest becomes the key bytes. The input is
     * Base64-decoded, decrypted and read as UTF-8. Any exception is printed and null is returned.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so only the first 8 bytes of the digest are kept.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * After Base64 decoding, each char is XORed with the key chars in a cycle; with a 3-char key,
     * char 4 uses keyChars[1]. There is no try/catch here, so bad Base64 throws
     * IllegalArgumentException instead of returning null.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }
}
