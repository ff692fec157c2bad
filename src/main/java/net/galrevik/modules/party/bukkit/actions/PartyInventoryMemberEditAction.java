package net.galrevik.modules.party.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.actions.PartyKickAction;
import net.galrevik.modules.party.actions.PartyRankSetAction;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

@AllArgsConstructor
@Getter
@EqualsAndHashCode(callSuper = false)
public class PartyInventoryMemberEditAction extends ModuleAction {

    // Texts are stored encrypted and decoded once when the class is loaded
    private static final String[] STRINGS = new String[16];

    static {
        STRINGS[0] = decryptDes("", "");
        STRINGS[1] = decryptBlowfish("",
                "");
        STRINGS[2] = decryptBlowfish("",
                "");
        STRINGS[3] = decryptDes("", "");
        STRINGS[4] = decryptBlowfish("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decryptDes("", "");
        STRINGS[7] = decryptBlowfish("", "");
        STRINGS[8] = decryptBlowfish("", "");
        STRINGS[9] = decryptBlowfish("", "");
        STRINGS[10] = decryptBlowfish("",
                "");
        STRINGS[11] = decryptXor("YUMbFTEqBhs1MyQzAxU6KBFS", "McotC");
        STRINGS[12] = decryptBlowfish("", "");
        STRINGS[13] = decryptBlowfish("", "");
        STRINGS[14] = decryptBlowfish("", "");
        STRINGS[15] = decryptBlowfish("", "");
    }

    private final BukkitAPIPlayer apiPlayer;
    private final APIPlayer targetApiPlayer;

    @Override
    public void perform() {
        if (!this.apiPlayer.getHandle().isInParty()) {
            this.apiPlayer.getPlayer().closeInventory();
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[0]);
            return;
        }

        if (!this.targetApiPlayer.isInParty()) {
            this.apiPlayer.getPlayer().closeInventory();
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[1]);
            return;
        }

        if (!this.targetApiPlayer.getParty().equals(this.apiPlayer.getHandle().getParty())) {
            this.apiPlayer.getPlayer().closeInventory();
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[2]);
            return;
        }

        InventoryHandler handler = new InventoryHandler(this.apiPlayer, STRINGS[3], 9*5);
        handler.setMayClick(true);
        handler.fillFirstPlaceholder();

        handler.setItem(new ItemBuilder(XMaterial.SKELETON_SKULL).setApiPlayer(this.apiPlayer).setName(this.targetApiPlayer.getName())
                        .setLore(
                                STRINGS[4] + this.targetApiPlayer.getParty().getRank(this.targetApiPlayer).getName()
                        ).build(),
                4, 1, event -> {
                    event.setCancelled(true);
                });
        this.targetApiPlayer.bukkit().getHead(itemStack -> {

            handler.setItem(new ItemBuilder(itemStack).setApiPlayer(this.apiPlayer).setName(this.targetApiPlayer.getName())
                            .setLore(
                                    STRINGS[15] + this.targetApiPlayer.getParty().getRank(this.targetApiPlayer).getName()
                            ).build(),
                    4, 1, event -> {
                        event.setCancelled(true);
                    });

        });

        handler.setItem(new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(this.apiPlayer).setName(STRINGS[5])
                        .build(),
                2, 3, event -> {
                    this.apiPlayer.getPlayer().closeInventory();
                    new PartyKickAction(this.apiPlayer.getHandle(), this.targetApiPlayer.getName()).performAsync();
                });

        handler.setItem(new ItemBuilder(XMaterial.GOLDEN_HELMET).setApiPlayer(this.apiPlayer).setName(STRINGS[6])
                        .build(),
                4, 3, event -> {
                    this.apiPlayer.getPlayer().closeInventory();
                    this.apiPlayer.getHandle().performOnOtherService(STRINGS[14] + this.targetApiPlayer.getName());
                });

        handler.setItem(new ItemBuilder(XMaterial.IRON_SWORD).setApiPlayer(this.apiPlayer).setName(STRINGS[7])
                        .setLore(STRINGS[8] + this.apiPlayer.getHandle().getParty().getRank(this.targetApiPlayer).getName())
                        .build(),
                6, 3, event -> {

                    PageInventory inventory = new PageInventory(this.apiPlayer, STRINGS[13]);
                    inventory.setAllowSearch(false);

                    for (PartyRankType rankType : PartyRankType.values()) {
                        inventory.addItem(new ItemBuilder(XMaterial.DIAMOND_HELMET).setApiPlayer(this.apiPlayer).setName(rankType.getName())
                                        .build(),
                                rankType.getSort(), rankEvent -> {
                                    new PartyRankSetAction(this.apiPlayer.getHandle(), this.targetApiPlayer.getName(), rankType.name()).performAsync();
                                    this.apiPlayer.getPlayer().closeInventory();
                                });
                    }

                    inventory.resort();
                    inventory.open(1);

                });

        handler.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack()).setApiPlayer(this.apiPlayer).setName(STRINGS[9])
                        .build(),
                0, 4, event -> {
                    new PartyInventoryAction(this.apiPlayer).perform();
                });

        handler.open();

    }

    @Override
    public String toString() {
        return STRINGS[10] + this.getApiPlayer() + STRINGS[11] + this.getTargetApiPlayer() + STRINGS[12];
    }

    // Base64 text, DES with the first 8 bytes of the key's MD5 hash
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Base64 text, Blowfish with the key's MD5 hash
    private static String decryptBlowfish(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Base64 text, each char XORed with the key chars in turn
    private static String decryptXor(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder()
                .decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encrypted.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
