package net.galrevik.games.mlgrush.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.mlgrush.MLGRush;
import net.galrevik.games.mlgrush.MLGRushPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;

@CommandAlias("spec|spectate")
public class SpectateCommand extends CoreCommand {

    private static String[] strings;
    private static int[] numbers;

    static {
        initNumbers();
        initStrings();
    }

    @Default
    public static void onSpectate(CommandSender sender) {

        BukkitAPIPlayer apiPlayer = Core.getInstance().getBySender(sender).bukkit();

        PageInventory inventory = new PageInventory(apiPlayer, strings[numbers[0]]);
        inventory.setAllowSearch(numbers[1] != 0);

        apiPlayer.getTaskChain().asyncFirst(() -> {

            for (AbstractGamePlayer abstractGamePlayer : GameAPI.getGameApi().getAlive()) {

                MLGRushPlayer player = (MLGRushPlayer) abstractGamePlayer;

                if (isNull(player.getArena())) continue;


                inventory.addItem(new ItemBuilder(abstractGamePlayer.getBukkitAPIPlayer().getHead()).setApiPlayer(apiPlayer).setName(abstractGamePlayer.getName()).build(), event -> {
                    if (abstractGamePlayer.isSpectator() || isNull(player.getArena())) {
                        apiPlayer.getPlayer().closeInventory();
                        apiPlayer.sendMessage(apiPlayer.getPrefix() + strings[numbers[1]]);
                        return;
                    }
                    apiPlayer.getPlayer().closeInventory();
                    apiPlayer.getPlayer().getInventory().clear();
                    apiPlayer.getPlayer().getInventory().setItem(numbers[0], new ItemBuilder(XMaterial.COMPASS).setApiPlayer(apiPlayer).setName(strings[numbers[2]]).build());
                    apiPlayer.getPlayer().getInventory().setItem(numbers[3], new ItemBuilder(XMaterial.CLOCK).setApiPlayer(apiPlayer).setName(strings[numbers[4]]).build());
                    apiPlayer.getPlayer().getInventory().setItem(numbers[5], new ItemBuilder(ItemHead.ARROW_RIGHT.getItemStack()).setApiPlayer(apiPlayer).addData(strings[numbers[3]], numbers[1] != 0).setName(strings[numbers[6]]).build());
                    apiPlayer.getPlayer().teleport(abstractGamePlayer.getPlayer().getLocation());
                    MLGRush.getInstance().getGamePlayer(apiPlayer.getUniqueId()).setSpectator(numbers[1] != 0);

                });

            }

            return inventory;
        }).syncLast(obj -> {
            PageInventory inv = obj;
            inv.resort();
            inv.open(numbers[1]);
        }).execute();

    }

    private static void initNumbers() {
        numbers = new int[8];
        numbers[0] = (0xbb ^ 0xbd) & ~(0xb6 ^ 0xb0);
        numbers[1] = " ".length();
        numbers[2] = "  ".length();
        numbers[3] = 0x24 ^ 0x6e ^ (0x76 ^ 0x38);
        numbers[4] = "   ".length();
        numbers[5] = 1 + 78 - -1 + 73 ^ 78 + 97 - 41 + 11;
        numbers[6] = 0x78 ^ 0x58 ^ (0xb9 ^ 0x9c);
        numbers[7] = 120 + 128 - 184 + 65 ^ 129 + 106 - 122 + 22;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    // Decrypts a Base64 string with a DES key taken from the first 8 bytes of the password's MD5 hash.
    private static String decryptDes(String encrypted, String password) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)), numbers[5]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(numbers[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initStrings() {
        strings = new String[numbers[7]];
        strings[numbers[0]] = decryptBlowfish("", "");
        strings[numbers[1]] = decryptDes("2kdoHj9QcNo7GsBp60+R2ml5l7y58sXaCqZSz55gspaUeT+IGNiedg==", "zaScu");
        strings[numbers[2]] = decryptBlowfish("", "");
        strings[numbers[4]] = decryptBlowfish("", "");
        strings[numbers[3]] = decryptDes("HqOZ+xyHZZui7SXNWOPmnqh0lFwiz3Qd", "rpHAt");
        strings[numbers[6]] = decryptDes("lslibQZOUkA=", "vwVOF");
    }

    // Decrypts a Base64 string with a Blowfish key made from the password's MD5 hash.
    private static String decryptBlowfish(String encrypted, String password) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(numbers[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
