/*
 * Builds and opens a 45-slot editing menu for one punishment, shown to one staff player. Its
 * display strings come from a static table of 24 texts, filled once at class load by three
 * decoding helpers. perform() builds the item stacks on the calling thread and passes the
 * inventory construction to Core.runTask. Each click handler then moves the slower work (state
 * change, deletion, end-time or proof edits, reopening menus) into Core.runTaskAsync. Most edits
 * end by calling updateCache on the punishment's player and reopening PunishmentsInventoryAction,
 * so the list shows the new state.
 */
package net.galrevik.modules.punishment.bukkit.actions.inventory.punishment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.bukkit.actions.inventory.note.NotesInventoryAction;
import net.galrevik.modules.punishment.bukkit.actions.punishment.PunishmentDeleteAction;
import net.galrevik.modules.punishment.bukkit.actions.punishment.PunishmentStateAction;
import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.exceptions.IllegalTimePatternInputException;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

@Data
public class PunishmentEditInventoryAction implements IModuleAction {

    // the texts are stored encoded and decoded once when the class is loaded
    private static String[] texts;

    static {
        loadTexts();
    }

    /**
     * The staff player who sees the menu, who receives every message and who is passed to the
     * follow-up actions.
     */
    private final BukkitAPIPlayer apiPlayer;
    /**
     * The punishment being edited; the click handlers change it in place (end time, proof) rather
     * than replacing it.
     */
    private final Punishment punishment;

    /**
     * Each slot is filled by exactly one helper, and the index is how perform() and toString()
     * find the text. Reordering or resizing this table would shift every label that uses an index.
     */
    private static void loadTexts() {
        texts = new String[24];
        texts[0] = decryptXor("", "");
        texts[1] = decryptDes("", "");
        texts[2] = decryptDes("", "");
        texts[3] = decryptXor("", "");
        texts[4] = decryptCipher("", "");
        texts[5] = decryptXor("", "");
        texts[6] = decryptDes("", "");
        texts[7] = decryptDes("", "");
        texts[8] = decryptDes("",
                "");
        texts[9] = decryptCipher("", "");
        texts[10] = decryptXor("", "");
        texts[11] = decryptDes("", "");
        texts[12] = decryptCipher("", "");
        texts[13] = decryptCipher("", "");
        texts[14] = decryptCipher("", "");
        texts[15] = decryptDes("", "");
        texts[16] = decryptXor("", "");
        texts[17] = decryptDes("", "");
        texts[18] = decryptXor("", "");
        texts[19] = decryptXor("", "");
        texts[20] = decryptCipher("", "");
        texts[21] = decryptCipher("", "");
        texts[22] = decryptCipher("", "");
        texts[23] = decryptDes("",
                "");
    }

    /**
     * Hashes the UTF-8 key bytes with the digest named in the call and uses the whole hash as the
     * key. It then Base64-decodes the data, decrypts it and reads the result as UTF-8. Any
     * exception is printed and null is returned, so that text slot holds null.
     */
    private static String decryptCipher(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptCipher, but truncates the key digest to its first 8 bytes, because a DES
     * key is 8 bytes long. Failures are printed and give null.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the data into a UTF-8 string, then XORs each character with the key character
     * at the same position modulo the key length. For example, with five data characters and a
     * three-character key, the key indices used are 0, 1, 2, 0, 1.
     */
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder()
                .decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    @Override
    public void perform() {
        // A diamond sword marks an active punishment and an iron sword an inactive one. This stack
        // is reused both as the display in slot 13 and as the item shown by the confirm dialog.
        ItemStack deleteItem = new ItemBuilder(this.punishment.isActive() ? XMaterial.DIAMOND_SWORD : XMaterial.IRON_SWORD)
                .setApiPlayer(this.apiPlayer)
                .setName(texts[0])
                .setLore(
                        texts[1] + Core.getInstance().getUniqueIdFetcher().fetchName(this.punishment.getUniqueId(), true),
                        texts[2] + this.punishment.getType().getName(),
                        texts[3] + this.punishment.getReason(),
                        texts[4] + TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(this.punishment.getTime())),
                        texts[5] + TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(this.punishment.getEndTime()))
                )
                .build();

        ItemStack clockItem = new ItemBuilder(XMaterial.CLOCK)
                .setApiPlayer(this.apiPlayer)
                .setName(texts[6])
                .setLore(
                        texts[7] + TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(this.punishment.getEndTime()))
                )
                .build();

        Core.getInstance().runTask(() -> {
            // This runs inside runTask, so the inventory is built and opened through Core's
            // scheduler, not on whichever thread called perform().
            InventoryHandler inventory = new InventoryHandler(apiPlayer, texts[11], 45);
            inventory.setMayClick(true);

            // Fills every slot 0–44 with the player's placeholder first, so that the setItem calls
            // below overwrite only their own slots.
            inventory.fill(this.apiPlayer.getFirstPlaceHolder(), 0, 44);

            inventory.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack())
                    .setApiPlayer(this.apiPlayer)
                    .setName(texts[12])
                    .build(), 4, 0, click -> {
                // The back button opens the notes view through runTaskAsync instead of reopening
                // it inline.
                Core.getInstance().runTaskAsync(() -> new NotesInventoryAction(this.apiPlayer, this.punishment.getPunishmentPlayer()).perform());
            });

            inventory.setItem(deleteItem, 13, event -> {
                // Cancelling the event keeps the summary item from being taken out of the menu.
                event.setCancelled(true);
            });

            inventory.setItem(new ItemBuilder(XMaterial.RED_DYE)
                    .setApiPlayer(this.apiPlayer)
                    .setName(this.punishment.isActive() ? texts[13] : texts[14])
                    .build(), 31, (confirmClick) -> {

                ConfirmInventoryHandler confirmInventory = new ConfirmInventoryHandler(this.apiPlayer, deleteItem);
                // After the dialog, an active punishment is switched off through
                // PunishmentStateAction with false. An inactive one is removed through
                // PunishmentDeleteAction. In both cases the punishments list is reopened
                // afterwards.
                confirmInventory.setResult((confirmResult) -> {
                    Core.getInstance().runTaskAsync(() -> {
                        if (this.punishment.isActive()) {
                            PunishmentStateAction stateAction = new PunishmentStateAction(
                                    this.apiPlayer.getHandle(),
                                    this.punishment.getPunishmentPlayer().getApiPlayer().getName(),
                                    this.punishment.getType(),
                                    false
                            );
                            // The exact punishment is passed along, so the state action works on
                            // this record and not only on the type and name.
                            stateAction.setPunishment(this.punishment);
                            stateAction.perform();
                        } else {
                            PunishmentDeleteAction deleteAction = new PunishmentDeleteAction(this.apiPlayer.getHandle(), this.punishment);
                            deleteAction.perform();
                        }

                        PunishmentsInventoryAction punishmentsAction = new PunishmentsInventoryAction(this.apiPlayer, this.punishment.getPunishmentPlayer());
                        punishmentsAction.perform();
                    });
                });
            });

            inventory.setItem(clockItem, 28, (clockClick) -> {
                new AnvilGui(this.apiPlayer.getPlayer(), texts[21], (anvilGui, text) -> {
                    Core.getInstance().runTaskAsync(() -> {
                        // The duration is in milliseconds because it is added to
                        // System.currentTimeMillis(). If the input parses to 3,600,000, for
                        // example, the punishment ends one hour from now.
                        long duration = 0L;
                        try {
                            duration = TimeUtils.getFromPatterns(text, texts[22]);
                        } catch (IllegalTimePatternInputException e) {
                            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + texts[23]);
                            // On input that cannot be parsed, the end time stays unchanged and the
                            // list is not reopened.
                            return;
                        }
                        this.punishment.setEndTime(System.currentTimeMillis() + duration);
                        this.punishment.getPunishmentPlayer().updateCache();
                        PunishmentsInventoryAction punishmentsAction = new PunishmentsInventoryAction(this.apiPlayer, this.punishment.getPunishmentPlayer());
                        punishmentsAction.perform();
                    });
                    // Returning the typed text hands it back to AnvilGui; the real work continues
                    // in the async task above.
                    return text;
                });
            });

            inventory.setItem(new ItemBuilder(XMaterial.BOOK)
                    .setApiPlayer(this.apiPlayer)
                    .setName(texts[15])
                    .setLore(texts[16] + (this.punishment.hasProof() ? this.punishment.getProof() : texts[17]))
                    .build(), 34, (proofClick) -> {
                // A right-click by a player holding the permission opens the proof editor. Any
                // other click only shows the proof.
                if(proofClick.getClick() == ClickType.RIGHT && this.apiPlayer.hasPermission(texts[18])) {
                    new AnvilGui(this.apiPlayer.getPlayer(), this.punishment.hasProof() ? this.punishment.getProof() : texts[19], (gui, text) -> {
                        // The punishment is changed, and the cache refreshed, only when the new
                        // text differs from the current proof ignoring case. Either way the list
                        // is reopened.
                        if(!text.equalsIgnoreCase(this.punishment.getProof())){
                            this.punishment.setProof(text);
                            this.punishment.getPunishmentPlayer().updateCache();
                        }

                        PunishmentsInventoryAction proofAction = new PunishmentsInventoryAction(this.apiPlayer, this.punishment.getPunishmentPlayer());
                        proofAction.perform();
                        return text;
                    });
                } else {
                    // A replay-type proof starts playback of the stored replay id; any other proof
                    // is sent to the player as a chat message.
                    if(this.punishment.isReplayProof()){
                        this.apiPlayer.playReplay(this.punishment.getReplayId());
                    } else {
                        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + texts[20] + this.punishment.getProof());
                    }
                }
            });

            // The menu opens only after every slot has been assigned.
            inventory.open();
        });

    }

    @Override
    public String toString() {
        // Joins texts 8, 9 and 10 around the player and the punishment, replacing the toString
        // that Lombok would otherwise generate.
        return texts[8] + this.getApiPlayer() + texts[9] + this.getPunishment() + texts[10];
    }
}
