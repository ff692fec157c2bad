/*
 * Builds a five-row inventory menu showing one punishment note to a player, with a way back to the
 * note list and a way to delete the note after confirmation. The paper item that describes the
 * note is built in the calling thread. The menu itself is assembled and opened inside a task
 * passed to Core.runTask. The back arrow and the confirmed delete both hand their work to
 * runTaskAsync, and each ends by opening a NotesInventoryAction for the note's punishment player.
 * Every label and lore prefix is read from the static string table filled at class load.
 */
package net.galrevik.modules.punishment.bukkit.actions.inventory.note;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.bukkit.actions.notes.NoteDeleteAction;
import net.galrevik.modules.punishment.model.Note;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

/**
 * Lombok generates getters and equals/hashCode over both final fields, and a constructor taking
 * the player and then the note.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class NoteEditInventoryAction implements IModuleAction {

    private final BukkitAPIPlayer apiPlayer;
    private final Note note;

    // Encoded string table, decoded once when the class is loaded
    private static String[] strings;

    static {
        // Ten slots are filled, indices 0 to 9, each read by toString or perform.
        strings = new String[10];
        strings[0] = cipherDecrypt("", "");
        strings[1] = xorDecode("", "");
        strings[2] = desDecrypt("", "");
        strings[3] = desDecrypt("", "");
        strings[4] = desDecrypt("", "");
        strings[5] = xorDecode("", "");
        strings[6] = cipherDecrypt("", "");
        strings[7] = xorDecode("", "");
        strings[8] = desDecrypt("", "");
        strings[9] = cipherDecrypt("", "");
    }

    /**
     * Base64-decodes the data into text, then XORs each character with the key character at the
     * same position modulo the key length, so a three-character key is reused at positions 0, 1,
     * 2, 0, 1 and onward.
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    /**
     * Hashes the key text and keeps only the first eight bytes of the digest via Arrays.copyOf,
     * since DES needs an eight-byte key. Any exception is printed and gives null, which later
     * concatenation would show as the text null.
     */
    private static String desDecrypt(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike desDecrypt, the whole digest becomes the key with no truncation. Failures are handled
     * the same way, returning null.
     */
    private static String cipherDecrypt(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return strings[4] + getApiPlayer() + strings[5] + getNote() + strings[6];
    }

    @Override
    public void perform() {
        // The lore includes a name lookup for the note's unique id, which runs in the caller's
        // thread before the menu task is scheduled.
        ItemBuilder paperBuilder = new ItemBuilder(XMaterial.PAPER)
                .setApiPlayer(apiPlayer)
                .setName(strings[0]);
        ItemStack paperItem = paperBuilder.setLore(strings[1] + Core.getInstance().getUniqueIdFetcher().fetchName(note.getUniqueId(), true),
                strings[2] + note.getReason(),
                strings[3] + TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(note.getTime()))).build();

        Core.getInstance().runTask(() -> {
            // Five rows of nine give 45 slots, numbered 0 to 44.
            InventoryHandler inventoryHandler = new InventoryHandler(this.apiPlayer, strings[7], 5 * 9);
            inventoryHandler.setMayClick(true);
            // Every slot from 0 to 44 gets the placeholder first. The setItem calls below then
            // overwrite their own slots.
            inventoryHandler.fill(apiPlayer.getFirstPlaceHolder(), 0, 44);
            inventoryHandler.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack())
                            .setApiPlayer(apiPlayer)
                            .setName(strings[8])
                            .build(), 4, 0,
                    event -> Core.getInstance().runTaskAsync(() -> new NotesInventoryAction(apiPlayer, note.getPunishmentPlayer()).perform()));
            // Clicks on the note item are cancelled, so the paper stays in slot 13.
            inventoryHandler.setItem(paperItem, 13, event -> event.setCancelled(true));
            inventoryHandler.setItem(new ItemBuilder(XMaterial.RED_DYE)
                    .setApiPlayer(apiPlayer)
                    .setName(strings[9])
                    .build(), 31, event -> {
                // The confirm dialog shows the same paper item, so the player sees which note is
                // being deleted.
                ConfirmInventoryHandler confirmInventoryHandler = new ConfirmInventoryHandler(this.apiPlayer, paperItem);
                // Deletion and reopening the note list run one after the other in a single async
                // task.
                confirmInventoryHandler.setResult(b -> Core.getInstance().runTaskAsync(() -> {
                    NoteDeleteAction deleteAction = new NoteDeleteAction(this.apiPlayer.getHandle(), note);
                    deleteAction.perform();
                    NotesInventoryAction inventoryAction = new NotesInventoryAction(this.apiPlayer, note.getPunishmentPlayer());
                    inventoryAction.perform();
                }));
            });
            // Opening comes last, after every slot and click handler has been set.
            inventoryHandler.open();
        });

    }
}
