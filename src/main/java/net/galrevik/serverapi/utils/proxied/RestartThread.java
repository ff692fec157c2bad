/*
 * Runs on a timer tick and, only on a BungeeCord proxy, matches the current formatted time against
 * a fixed set of strings to choose a step in a restart sequence. Steps 0–7 broadcast a countdown
 * built from the time, step 8 sends a fixed notice, and step 9 kicks every player with a cloud
 * handle. After step 9, the main proxy schedules a pass that clears daily statistics, and monthly
 * ones too on a matching month. All text comes from a string table that the static block decodes
 * once, after the integer table it indexes with.
 */
package net.galrevik.serverapi.utils.proxied;

import com.mongodb.client.FindIterable;

import eu.thesimplecloud.api.player.ICloudPlayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

/**
 * Each call to run works only from the clock and the shared Core singleton, so the class keeps no
 * per-instance state.
 */
public class RestartThread implements Runnable{

    static {
        // Must run first, because initStringTable and both cipher helpers index intConstants.
        initIntConstants();
        initStringTable();
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Both indices start at intConstants[0], which is 0; keyIndex wraps over the key via the
        // modulo below, so a key shorter than the text repeats.
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = intConstants[0];
        while (RestartThread.isLessThan(i, length)) {
            char c = chars[i];
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The key is the digest of the UTF-8 key text, cut or padded by Arrays.copyOf to
            // intConstants[10], which is 8 bytes, the key length DES takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[4] is 2, which is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // On any failure the stack trace is printed and null goes into the table slot, so a
            // later use of that slot fails where it is read, not here.
            return null;
        }
    }

    private static void initStringTable() {
        // intConstants[22] is 20, so slots 0 through 19 exist; each statement below fills one slot
        // through a different index constant.
        stringTable = new String[intConstants[22]];
        RestartThread.stringTable[intConstants[0]] = RestartThread.decryptAes("", "");
        RestartThread.stringTable[intConstants[2]] = RestartThread.decryptAes("", "");
        RestartThread.stringTable[intConstants[4]] = RestartThread.decryptDes("", "");
        RestartThread.stringTable[intConstants[5]] = RestartThread.decryptDes("", "");
        RestartThread.stringTable[intConstants[6]] = RestartThread.xorDecode("", "");
        RestartThread.stringTable[intConstants[7]] = RestartThread.xorDecode("", "");
        RestartThread.stringTable[intConstants[8]] = RestartThread.decryptAes("", "");
        RestartThread.stringTable[intConstants[9]] = RestartThread.xorDecode("", "");
        RestartThread.stringTable[intConstants[10]] = RestartThread.decryptDes("", "");
        RestartThread.stringTable[intConstants[11]] = RestartThread.xorDecode("", "");
        RestartThread.stringTable[intConstants[12]] = RestartThread.xorDecode("", "");
        RestartThread.stringTable[intConstants[13]] = RestartThread.decryptAes("", "");
        RestartThread.stringTable[intConstants[14]] = RestartThread.decryptAes("", "");
        RestartThread.stringTable[intConstants[15]] = RestartThread.decryptDes("", "");
        RestartThread.stringTable[intConstants[16]] = RestartThread.xorDecode("", "");
        RestartThread.stringTable[intConstants[17]] = RestartThread.decryptAes("", "");
        RestartThread.stringTable[intConstants[18]] = RestartThread.xorDecode("", "");
        RestartThread.stringTable[intConstants[19]] = RestartThread.decryptAes("", "");
        RestartThread.stringTable[intConstants[20]] = RestartThread.decryptDes("", "");
        RestartThread.stringTable[intConstants[21]] = RestartThread.xorDecode("", "");
    }

    private static String decryptAes(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key, with no cut to a fixed
            // length.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initIntConstants() {
        intConstants = new int[23];
        intConstants[0] = 0;
        intConstants[1] = 60;
        intConstants[2] = 1;
        intConstants[3] = -1;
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
        intConstants[16] = 14;
        intConstants[17] = 15;
        intConstants[18] = 16;
        intConstants[19] = 17;
        intConstants[20] = 18;
        intConstants[21] = 19;
        intConstants[22] = 20;
    }

    /**
     * These four helpers each wrap one comparison, used in the loops and checks of this class.
     */
    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isNotSame(Object object, Object object2) {
        return object != object2;
    }

    @Override
    public void run() {
        Object player;
        Iterator iterator;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(stringTable[intConstants[0]]);
        Date date = new Date(System.currentTimeMillis());
        String formattedDate = simpleDateFormat.format(date);
        // Splits the formatted time on stringTable[1], parses the second field, and subtracts it
        // from intConstants[1], which is 60. For example, a second field of 45 gives 15. It is
        // computed before the environment check, so a non-numeric or missing field throws even on
        // servers that would return at once.
        int remaining = intConstants[1] - Integer.parseInt(formattedDate.split(stringTable[intConstants[2]])[intConstants[2]]);
        // Compares by reference, so only the exact BUNGEECORD constant continues.
        if (RestartThread.isNotSame(Core.getInstance().getEnvironment(), Environment.BUNGEECORD)) {
            return;
        }
        String dateKey = formattedDate;
        // Starts at -1, which matches no branch of the second switch, so a time that equals none
        // of the table strings does nothing.
        int caseIndex = intConstants[3];
        // The hash code only narrows the candidates; the equals call in each branch confirms the
        // match, so a hash collision cannot pick a wrong step.
        switch (dateKey.hashCode()) {
            case 45816343: {
                if (!dateKey.equals(stringTable[intConstants[4]])) break;
                caseIndex = intConstants[0];
                break;
            }
            case 45816374: {
                if (!dateKey.equals(stringTable[intConstants[5]])) break;
                caseIndex = intConstants[2];
                break;
            }
            case 45816379: {
                if (!dateKey.equals(stringTable[intConstants[6]])) break;
                caseIndex = intConstants[4];
                break;
            }
            case 45816405: {
                if (!dateKey.equals(stringTable[intConstants[7]])) break;
                caseIndex = intConstants[5];
                break;
            }
            case 45816410: {
                if (!dateKey.equals(stringTable[intConstants[8]])) break;
                caseIndex = intConstants[6];
                break;
            }
            case 45816411: {
                if (!dateKey.equals(stringTable[intConstants[9]])) break;
                caseIndex = intConstants[7];
                break;
            }
            case 45816412: {
                if (!dateKey.equals(stringTable[intConstants[10]])) break;
                caseIndex = intConstants[8];
                break;
            }
            case 45816413: {
                if (!dateKey.equals(stringTable[intConstants[11]])) break;
                caseIndex = intConstants[9];
                break;
            }
            case 45816414: {
                if (!dateKey.equals(stringTable[intConstants[12]])) break;
                caseIndex = intConstants[10];
                break;
            }
            // This last match sets caseIndex to intConstants[11], which is 9, the kick-and-reset
            // step.
            case 45846041: {
                if (!dateKey.equals(stringTable[intConstants[13]])) break;
                caseIndex = intConstants[11];
                break;
            }
        }
        // Steps 0 to 7 share one broadcast. Step 8 has its own message. Step 9 is the only one
        // that changes state.
        switch (caseIndex) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: {
                // Each player gets their own prefix, then the countdown value from above, framed
                // by two table strings.
                iterator = Core.getInstance().getOnlinePlayers().iterator();
                while (iterator.hasNext()) {
                    player = (APIPlayer)iterator.next();
                    ((APIPlayer)player).sendMessage(String.valueOf(new StringBuilder().append(((APIPlayer)player).getPrefix()).append(stringTable[intConstants[14]]).append(remaining).append(stringTable[intConstants[15]])));
                }
                break;
            }
            case 8: {
                iterator = Core.getInstance().getOnlinePlayers().iterator();
                while (iterator.hasNext()) {
                    player = (APIPlayer)iterator.next();
                    ((APIPlayer)player).sendMessage(String.valueOf(new StringBuilder().append(((APIPlayer)player).getPrefix()).append(stringTable[intConstants[16]])));
                }
                break;
            }
            case 9: {
                iterator = Core.getInstance().getOnlinePlayers().iterator();
                while (iterator.hasNext()) {
                    player = (APIPlayer)iterator.next();
                    ICloudPlayer iCloudPlayer = ((APIPlayer)player).getCloudPlayer();
                    // Players without a cloud handle are skipped and stay connected.
                    if (RestartThread.isNull(iCloudPlayer)) continue;
                    iCloudPlayer.kick(stringTable[intConstants[17]]);
                }
                // Kicks happen on every proxy, but only the main proxy goes on to the statistics
                // reset, so the reset is scheduled once and not once per proxy.
                if (!Core.getInstance().isMainProxy()) break;
                // The reset runs after a delay of 60 passed to runTaskLater, so the kicks are
                // issued before the database pass starts.
                Core.getInstance().runTaskLater(() -> {
                    // Reads every document in the collection named by stringTable[16], with no
                    // filter.
                    FindIterable<Document> findIterable = Core.getInstance().getMongoConnection().getDatabase().getCollection(stringTable[intConstants[18]]).find();
                    int resetMonth = intConstants[0];
                    SimpleDateFormat monthFormat = new SimpleDateFormat(stringTable[intConstants[19]]);
                    // Uses date, captured when run started, so the month check follows the tick
                    // that triggered the restart, not the moment the delayed task runs.
                    if (monthFormat.format(date).equals(stringTable[intConstants[20]])) {
                        resetMonth = intConstants[2];
                    }
                    for (Document document : findIterable) {
                        Statistics statistics = new Statistics();
                        statistics.readFromDocument(document);
                        // The day section is always replaced with an empty document, and the month
                        // section only when resetMonth is set.
                        statistics.setDay(new Document());
                        if (RestartThread.isNonZero(resetMonth)) {
                            statistics.setMonth(new Document());
                        }
                        // Writes the record back, matched by its unique id under the field named
                        // by stringTable[19]. The last argument is intConstants[0] != 0, which is
                        // false.
                        Core.getInstance().getAdapterHandler().getStatisticsAdapter().updateModel(Finder.uniqueIdFinder(stringTable[intConstants[21]], statistics.getUniqueId()), statistics, intConstants[0] != 0);
                    }
                }, 60L);
                break;
            }
        }
    }

    /**
     * Holds the decoded strings for the whole class, filled once in the static block and only read
     * after that.
     */
    private static String[] stringTable;
    /**
     * Holds the fixed integers used as indices, limits and cipher mode. The list runs 0, 60, 1,
     * -1, then 2 through 20.
     */
    private static int[] intConstants;
}
