/*
 * Adds a proxy command, "tcpshield fix players", that scans every stored player record and removes
 * the IP address entries that TCPShieldUtils recognises as TCPShield servers. Each changed player
 * is then pushed through its Redis update. The static block fills two lookup tables at class load:
 * intConstants holds the indexes and sizes used throughout, and stringConstants holds the progress
 * messages produced by the decode helpers. The command does its work on an async task and reports
 * progress to the sender between steps.
 */
package net.galrevik.modules.punishment.proxied.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Subcommand;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TCPShieldUtils;

import org.bson.Document;

@CommandPermission("system.tcpshield")
@CommandAlias("tcpshield")
public class TCPShieldCommand extends CoreCommand {

    private  static int[] intConstants;
    private static String[] stringConstants;

    static {
      initIntConstants();
      initStrings();
    }

    private static void initIntConstants() {
        intConstants = new int[7];
        intConstants[0] = (0xc4 ^ 0x94) & ~(0x51 ^ 1);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x81 ^ 0x85;
        intConstants[5] = 0x20 ^ 0x65 ^ (0xce ^ 0x8e);
        intConstants[6] = 0x59 ^ 0x57 ^ (0x60 ^ 0x66);
    }

    @Subcommand("fix players")
    public void fixPlayers(CommandSender sender){
        // Resolved on the calling thread before the task starts; the async lambda then sends all
        // progress messages to this player.
        APIPlayer player = Core.getInstance().getBySender(sender);

        Core.getInstance().runTaskAsync(() -> {

            player.sendMessage(stringConstants[intConstants[0]]);

            // Loads every stored player model at once, and the count is sent to the sender before
            // the loop starts.
            List<DatabasePlayer> players = Core.getInstance().getAdapterHandler().getPlayerAdapter().getAllModels();
            player.sendMessage(players.size() + stringConstants[intConstants[1]]);
            for (DatabasePlayer databasePlayer : players) {
                APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(databasePlayer.getUniqueId());
                // Per-player flag that starts from whether intConstants[0] is nonzero.
                // AtomicBoolean lets the lambda below change it, because a captured local must be
                // effectively final.
                AtomicBoolean changed = new AtomicBoolean(intConstants[0] != 0);
                // Iterates over a copy of the address map (a bson Document built from a map copies
                // it), so removing entries from the live map inside the loop does not disturb the
                // iteration. remove(key, value) drops an entry only while it still maps to that
                // address.
                new Document(apiPlayer.getDatabasePlayer().getIpAddresses()).forEach((date, address) -> {
                    if(TCPShieldUtils.isTcpShieldServer(String.valueOf(address))){
                        apiPlayer.getDatabasePlayer().getIpAddresses().remove(date, address);
                        changed.set(intConstants[1] != 0);
                    }
                });
                // Only players who lost at least one address are written back through the Redis
                // update, so unchanged records cause no update.
                if(changed.get()){
                    player.sendMessage(stringConstants[intConstants[2]] + apiPlayer.getName());
                    apiPlayer.getRedisPlayer().update();
                    player.sendMessage(stringConstants[intConstants[3]]);
                }
            }

            player.sendMessage(stringConstants[intConstants[4]]);
        });

    }

    private static void initStrings() {
        stringConstants = new String[intConstants[5]];
        stringConstants[intConstants[0]] = desDecrypt("", "");
        stringConstants[intConstants[1]] = xorDecode("", "");
        stringConstants[intConstants[2]] = desDecrypt("", "");
        stringConstants[intConstants[3]] = decryptWithDigest("", "");
        stringConstants[intConstants[4]] = xorDecode("", "");
    }

    /**
     * Hashes the key with MessageDigest, keeps the first intConstants[6] bytes of the digest as
     * the DES key, Base64-decodes the input and decrypts it; the mode intConstants[2] is two,
     * which is Cipher.DECRYPT_MODE. Any failure prints the stack trace and returns null, and that
     * null then becomes the value of the stringConstants slot being filled.
     */
    private static String desDecrypt(String encrypted, String key){
        try{
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),intConstants[6]),"DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as desDecrypt, except that the whole digest is used as the key and the algorithm
     * names are this method's own. A failure here also yields null.
     */
    private static String decryptWithDigest(String encrypted, String key){
        try{
          SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2],secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs each char with the key char at the same position modulo
     * the key length. With a 3-char key, for example, the key repeats at positions 3, 6 and so on.
     */
    private static String xorDecode(String encrypted, String key){
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyarray = key.toCharArray();
        int i = intConstants[0];
        char[] cs = encrypted.toCharArray();
        int j = cs.length;
        int k = intConstants[0];
        while (isLessThan(k,j)){
            char c = cs[k];
            stringBuilder.append((char)(c ^ keyarray[i % keyarray.length]));
            ++i;
            ++k;
        }
        return String.valueOf(stringBuilder);
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }
}
