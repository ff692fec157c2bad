package net.galrevik.games.mlgrush.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Optional;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.mlgrush.MLGRush;
import net.galrevik.games.mlgrush.MLGRushPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("quit")
public class QuitCommand extends CoreCommand {

    private static String[] strings;
    private static int[] numbers;

    static {
        initNumbers();
        initStrings();
    }

    @Default
    public static void onQuit(CommandSender sender, @Optional String[] args) {

        BukkitAPIPlayer apiPlayer = Core.getInstance().getBySender(sender).bukkit();

        MLGRushPlayer player = (MLGRushPlayer) apiPlayer.getGamePlayer();

        if (player.isSpectator()) {
            player.setSpectator(numbers[0] != 0);
            player.teleport(MLGRush.getInstance().getCurrentMap().getCreatorLocation(numbers[0], strings[numbers[0]]));
            player.giveSpawnInventory();

            return;
        }

        if (isNull(player.getArena())) {
            player.sendMessage(player.getPrefix() + strings[numbers[1]]);
            return;
        }

        MLGRush.getInstance().getArenaManager().destroy(player.getArena(), player.getTeam());
    }

    private static void initStrings() {
        strings = new String[numbers[2]];
        strings[numbers[0]] = decryptDes("BT+lUWme1b4=", "MTtnu");
        strings[numbers[1]] = decryptBlowfish("aOsCmimkNFsGgRC4jdvcu8e/8yCzZBH4S/gCoAmDbCg=", "NfDpA");
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    // Decrypts a Base64 string with a DES key taken from the first 8 bytes of the password's MD5 hash.
    private static String decryptDes(String encrypted, String password) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)), numbers[3]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(numbers[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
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

    private static void initNumbers() {
        numbers = new int[4];
        numbers[0] = (0x17 ^ 0x43) & ~(0x1e ^ 0x4a);
        numbers[1] = " ".length();
        numbers[2] = "  ".length();
        numbers[3] = 0x84 ^ 0x8c;
    }

}
