/*
 * Builds and opens a 45-slot inventory for one warn, shown to the given player. A paper item lists
 * the name fetched for the warn's unique id, the reason, and the start and end times. A left-arrow
 * head leads back to the notes view. A red dye opens a confirm screen that deactivates the warn if
 * it is active, or deletes it if it is not. The paper item is built first, the inventory is
 * assembled inside Core.runTask, and every follow-up action goes through runTaskAsync. All labels
 * come from the static strings table.
 */
package net.galrevik.modules.punishment.bukkit.actions.inventory.warn;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.bukkit.actions.inventory.note.NotesInventoryAction;
import net.galrevik.modules.punishment.bukkit.actions.warns.WarnDeleteAction;
import net.galrevik.modules.punishment.bukkit.actions.warns.WarnStateAction;
import net.galrevik.modules.punishment.model.Warn;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

@Getter
@AllArgsConstructor
@EqualsAndHashCode
public class WarnEditInventoryAction implements IModuleAction {

    // Display texts are stored encoded and decoded once when the class is loaded
    private static String[] strings;

    /**
     * The viewer; it owns the inventory, supplies the placeholder item and is passed to every
     * follow-up action.
     */
    private final BukkitAPIPlayer apiPlayer;
    /**
     * The warn being shown; its active flag picks both the dye label and the branch taken after
     * confirmation.
     */
    private final Warn warn;

    static {
        strings = new String[12];
        strings[0] = xorDecode("", "");
        strings[1] = desDecode("", "");
        strings[2] = desDecode("", "");
        strings[3] = xorDecode("", "");
        strings[4] = desDecode("", "");
        strings[5] = cipherDecode("", "");
        strings[6] = xorDecode("", "");
        strings[7] = cipherDecode("", "");
        strings[8] = xorDecode("", "");
        strings[9] = cipherDecode("", "");
        strings[10] = xorDecode("", "");
        strings[11] = cipherDecode("", "");
    }

    /**
     * Entries 0 to 4 and 8 to 11 of the strings table are used here; the table is filled before
     * any instance exists.
     */
    @Override
    public void perform() {
        ItemBuilder builder = new ItemBuilder(XMaterial.PAPER).setApiPlayer(this.apiPlayer).setName(strings[0]);
        // Each lore line is a label from the table plus a value; both timestamps are turned into
        // Date objects and formatted with TimeUtils.DEFAULT_DATE_FORMAT.
        ItemStack warnItem = builder.setLore(strings[1]+Core.getInstance().getUniqueIdFetcher().fetchName(this.warn.getUniqueId(), true), strings[2]+this.warn.getReason(), strings[3]+ TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(this.warn.getTime())), strings[4]+TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(this.warn.getEndTime()))).build();

        // The paper item is built before this task is scheduled, so the task's lambda and the
        // confirm screen both capture the same finished ItemStack.
        Core.getInstance().runTask(() -> {
            InventoryHandler inventory = new InventoryHandler(this.apiPlayer, strings[8], 45);
            inventory.setMayClick(true);
            // Filling indexes 0 through 44 covers all 45 slots, so any slot not set below shows
            // the viewer's placeholder.
            inventory.fill(this.apiPlayer.getFirstPlaceHolder(), 0, 44);
            // Clicking the back head starts a new NotesInventoryAction for the warn's punishment
            // player through runTaskAsync.
            inventory.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack()).setApiPlayer(this.apiPlayer).setName(strings[9]).build(), 4, 0, (e) -> Core.getInstance().runTaskAsync(() -> new NotesInventoryAction(this.apiPlayer, this.warn.getPunishmentPlayer()).perform()));
            // Clicks on the paper item are cancelled, so it cannot be taken out even though
            // setMayClick(true) was set.
            inventory.setItem(warnItem, 13, (e) -> e.setCancelled(true));
            // Slots 13 and 31 share the middle column of nine-wide rows (13 = 9 + 4, 31 = 27 + 4),
            // so the dye sits two rows below the paper item.
            inventory.setItem(new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(this.apiPlayer)
                            .setName(this.warn.isActive() ? strings[10] : strings[11]).build(),
                    31, (inventoryClickEvent) -> {
                        // The confirm screen reuses warnItem, so it shows the same details as this
                        // view.
                        ConfirmInventoryHandler confirmInventory = new ConfirmInventoryHandler(this.apiPlayer, warnItem);
                        confirmInventory.setResult((result) -> Core.getInstance().runTaskAsync(() -> {
                            // isActive is read again when the confirm result arrives, not when the
                            // button was drawn.
                            if(this.warn.isActive()){
                                // The false argument is passed as the new state, which switches an
                                // active warn off rather than removing it.
                                WarnStateAction warnStateAction = new WarnStateAction(this.apiPlayer.getHandle(), this.warn, false);
                                warnStateAction.perform();
                            }else {
                                WarnDeleteAction warnDeleteAction = new WarnDeleteAction(this.apiPlayer.getHandle(), this.warn);
                                warnDeleteAction.perform();
                            }
                            // The warn list for the same punishment player is reopened after
                            // either branch.
                            WarnsInventoryAction warnsInventoryAction = new WarnsInventoryAction(this.apiPlayer, this.warn.getPunishmentPlayer());
                            warnsInventoryAction.perform();
                        }));
                    });
            inventory.open();
        });


    }

    @Override
    public String toString() {
        // The labels in entries 5 to 7 wrap the two fields. The Lombok getters supply the values,
        // so both fields' own toString output appears here.
        return strings[5] + getApiPlayer() + strings[6] + getWarn() + strings[7];
    }

    /**
     * The input is Base64-decoded to text, and each character is XORed with the key repeated. With
     * a three-character key, the fourth character uses keyChars[0] again, because 3 % 3 = 0.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    private static String desDecode(String encoded, String key) {
        try {
            // DES takes an 8-byte key, so the digest of the key text is cut to its first 8 bytes
            // with Arrays.copyOf.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure is printed and turned into a null result instead of being thrown, so the
            // static block still finishes.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like desDecode, but the whole digest is used as the key and the transform comes from
     * Cipher.getInstance, with the same print-and-return-null handling.
     */
    private static String cipherDecode(String encoded, String key) {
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
}
