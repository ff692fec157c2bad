/*
 * Builds and opens the party menu for one player from texts decrypted once at class load into a
 * static array. The static block fills the number table first, because the decrypt helpers and the
 * array indexing read from it. perform picks between two layouts depending on whether the player
 * is in a party. For a party it places fixed controls, then adds one head per member on an async
 * task and reopens the menu on the main task, so the menu is shown first with only the fixed
 * items.
 */
package net.galrevik.modules.party.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.actions.PartyCreateAction;
import net.galrevik.modules.party.actions.PartyDeleteAction;
import net.galrevik.modules.party.actions.PartyLeaveAction;
import net.galrevik.modules.party.actions.PartyTogglePublicAction;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

/**
 * Lombok generates the accessor and equality code for the single final field, but toString is
 * written by hand below and takes the place of the generated one.
 */
@Data
public class PartyInventoryAction extends ModuleAction {

    private final BukkitAPIPlayer apiPlayer;

    // Texts of the menu, decoded once when the class is loaded
    private static String[] decodedStrings;

    private static int[] intConstants;

    static {
        initIntConstants();
        initDecodedStrings();
    }

    // Decodes a Base64 text with a cipher keyed by the digest of the given key
    private static String decryptAes(String encrypted, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestedKey = md.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec spec = new SecretKeySpec(digestedKey, "");
            Cipher cipher = Cipher.getInstance("");
            final int decryptMode = intConstants[4];
            cipher.init(decryptMode, spec);
            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 text with DES keyed by the first 8 bytes of the digest of the given key
    private static String decryptDes(String encrypted, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestedKey = md.digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] truncatedKey = Arrays.copyOf(digestedKey, intConstants[10]);
            SecretKeySpec spec = new SecretKeySpec(truncatedKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            final int decryptMode = intConstants[4];
            cipher.init(decryptMode, spec);
            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 text and XORs it with the repeated key
    private static String decodeXor(String encoded, String key) {
        // The Base64 bytes are read back as UTF-8 before XOR, so the key is applied per char, not
        // per byte.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        final int zero = intConstants[0];
        int keyIndex = zero;
        char[] characters = encoded.toCharArray();
        final int length = characters.length;
        for (int i = zero; i < length; i++) {
            char character = characters[i];
            // The key repeats through the modulo: with a 2-char key, position i = 2 uses
            // keyChars[0] again.
            result.append((char) ((int) character ^ (int) keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    /**
     * Index table for the class. From index 4 on each value is its index minus 2, for example
     * intConstants[15] = 13. The class reads index 4 as the cipher mode, index 10 as the DES key
     * length and index 15 as the size of the text array.
     */
    private static void initIntConstants() {
        intConstants = new int[16];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 59;
        intConstants[3] = 43;
        intConstants[4] = 2;
        intConstants[5] = 3;
        intConstants[6] = 4;
        intConstants[7] = 5;
        intConstants[8] = 6;
        intConstants[9] = 7;
        intConstants[10] = 8;
        intConstants[11] = 9;
        intConstants[12] = 10;
        intConstants[13] = 11;
        intConstants[14] = 12;
        intConstants[15] = 13;
    }

    private static void initDecodedStrings() {
        // The 13 slots are filled by indices 0, 1 and 4 to 14 of the table, which map to 0, 1 and
        // 2 to 12, so every slot gets one assignment.
        decodedStrings = new String[intConstants[15]];
        decodedStrings[intConstants[0]] = decryptAes("", "");
        decodedStrings[intConstants[1]] = decryptDes("", "");
        decodedStrings[intConstants[4]] = decryptAes("", "");
        decodedStrings[intConstants[5]] = decryptAes("", "");
        decodedStrings[intConstants[6]] = decryptDes("", "");
        decodedStrings[intConstants[7]] = decryptDes("", "");
        decodedStrings[intConstants[8]] = decodeXor("", "");
        decodedStrings[intConstants[9]] = decodeXor("", "");
        decodedStrings[intConstants[10]] = decryptAes("", "");
        decodedStrings[intConstants[11]] = decryptDes("", "");
        decodedStrings[intConstants[12]] = decryptAes("", "");
        decodedStrings[intConstants[13]] = decodeXor("", "");
        decodedStrings[intConstants[14]] = decryptDes("", "");
    }

    public PartyInventoryAction(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    @Override
    public String toString() {
        // Puts the player between text slots 1 and 2.
        return decodedStrings[intConstants[1]] + getApiPlayer() + decodedStrings[intConstants[4]];
    }

    @Override
    public void perform() {
        // Text slot 0 is the menu title. Searching is enabled only for players in a party.
        final PageInventory inventory = new PageInventory(this.apiPlayer, decodedStrings[intConstants[0]]);
        inventory.setAllowSearch(this.apiPlayer.getHandle().isInParty());
        if (this.apiPlayer.getHandle().isInParty()) {
            final Party party = this.apiPlayer.getHandle().getParty();
            inventory.defaultItems(menu -> {
                party.getLeader().bukkit().getHead(head -> {
                    // The leader head is placed at 4, 0 once its head item reaches the callback.
                    // Its name is text slot 12 followed by the member count. A click is always
                    // cancelled, because intConstants[1] != 0 is true.
                    menu.setItem(new ItemBuilder(head).setApiPlayer(apiPlayer).setName(decodedStrings[intConstants[14]] + party.getMembers().size()).build(), intConstants[6], intConstants[0], event -> event.setCancelled(intConstants[1] != 0));
                });

                final ItemBuilder partyVisibilityBuilder = new ItemBuilder(XMaterial.IRON_DOOR).setApiPlayer(this.apiPlayer);
                // Name and lore both follow the current visibility. A private party's lore ends
                // with the leader's display name.
                String partyVisibilityName = party.isPublicParty() ? decodedStrings[intConstants[8]] : decodedStrings[intConstants[9]];
                String partyVisibilityLore;
                if (party.isPublicParty()) {
                    partyVisibilityLore = decodedStrings[intConstants[10]];
                } else {
                    partyVisibilityLore = decodedStrings[intConstants[11]] + party.getLeader().getDisplayName();
                }
                partyVisibilityBuilder.setName(partyVisibilityName).setLore(partyVisibilityLore);
                // A click toggles visibility and closes the menu, so the player sees the new state
                // only after reopening it.
                menu.setItem(partyVisibilityBuilder.build(), intConstants[4], intConstants[6], toggleEvent -> {
                    new PartyTogglePublicAction(this.apiPlayer.getHandle()).perform();
                    this.apiPlayer.getPlayer().closeInventory();
                });

                final ItemBuilder partyLeaveBuilder = new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(this.apiPlayer);
                // The leader sees text slot 10 and everyone else slot 11.
                String partyLeaveName = party.getRank(this.apiPlayer.getHandle()) == PartyRankType.LEADER ? decodedStrings[intConstants[12]] : decodedStrings[intConstants[13]];
                partyLeaveBuilder.setName(partyLeaveName);
                menu.setItem(partyLeaveBuilder.build(), intConstants[8], intConstants[6], leaveEvent -> {
                    // Rank is checked again at click time rather than reusing the label choice.
                    // The leader deletes the party and others leave with a false flag.
                    ModuleAction action = party.getRank(this.apiPlayer.getHandle()) == PartyRankType.LEADER ? new PartyDeleteAction(this.apiPlayer.getHandle()) : new PartyLeaveAction(this.apiPlayer.getHandle(), intConstants[0] != 0);
                    action.perform();
                    this.apiPlayer.getPlayer().closeInventory();
                });
            });

            // Each member's player object and head are looked up on an async task. Each head is
            // added with the member's sort value, which sets its order once resort runs.
            Core.getInstance().runTaskAsync(() -> {
                party.getMembers().forEach((uuid, partyMember) -> {
                    final APIPlayer targetPlayer = Core.getInstance().getAPIPlayer(uuid);
                    inventory.addItem(new ItemBuilder(targetPlayer.bukkit().getHead()).setApiPlayer(this.apiPlayer).setName(targetPlayer.getDisplayName()).setLore(decodedStrings[intConstants[7]] + partyMember.getName()).build(), partyMember.getSort(), memberEditEvent -> new PartyInventoryMemberEditAction(this.apiPlayer, targetPlayer).perform());
                });
                // Resorting and reopening are handed back to the main task after all members are
                // added, which redraws the menu with their heads.
                Core.getInstance().runTask(() -> {
                    inventory.resort();
                    inventory.open(intConstants[1]);
                });
            });
        } else {
            inventory.defaultItems(menu -> {
                // Outside a party, the anvil at 3, 4 creates a party with a false flag and closes
                // the menu. The cake at 5, 4 opens the list of public parties.
                menu.setItem(new ItemBuilder(XMaterial.ANVIL).setApiPlayer(this.apiPlayer).setName(decodedStrings[intConstants[5]]).build(), intConstants[5], intConstants[6], createEvent -> {
                    new PartyCreateAction(this.apiPlayer.getHandle(), intConstants[0] != 0).perform();
                    this.apiPlayer.getPlayer().closeInventory();
                });
                menu.setItem(new ItemBuilder(XMaterial.CAKE).setApiPlayer(this.apiPlayer).setName(decodedStrings[intConstants[6]]).build(), intConstants[7], intConstants[6], joinEvent -> new PartyPublicInventoryAction(this.apiPlayer).perform());
            });
        }
        // Runs for both layouts. In the party case this first opening shows only the fixed
        // controls, before the async member loading has finished.
        inventory.resort();
        inventory.open(intConstants[1]);
    }

}
