/*
 * Exposes the game's per-player currency to Vault by implementing its AbstractEconomy contract.
 * Each balance query or update first turns the player name into a UUID through the Core unique-id
 * fetcher, then reads or writes the economy value on the player object that Mentopia returns for
 * that UUID. A name with no UUID gives a balance of 0 or a FAILURE response. World-specific
 * overloads pass through to the plain ones, and all bank operations report FAILURE. Names and
 * response messages come from a static string table, which the class initializer fills once, after
 * the integer index table it relies on.
 */
package net.galrevik.games.mentopia.economy;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.milkbowl.vault.economy.AbstractEconomy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.galrevik.database.commons.Finder;
import net.galrevik.games.mentopia.LandPlayer;
import net.galrevik.games.mentopia.Mentopia;
import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class VaultEconomy extends AbstractEconomy {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        // Reads a slot of the decoded string table, so this returns null if decoding that slot
        // failed during class load.
        return stringConstants[intConstants[1]];
    }

    @Override
    public boolean hasBankSupport() {
        return false;
    }

    @Override
    public int fractionalDigits() {
        return 3;
    }

    @Override
    public String format(double amount) {
        // Uses Java's default double rendering rather than fractionalDigits, so 1234.5 gives
        // "1234.5" and 10000000.0 gives "1.0E7".
        return String.valueOf(amount);
    }

    @Override
    public String currencyNamePlural() {
        return stringConstants[intConstants[0]];
    }

    @Override
    public String currencyNameSingular() {
        return stringConstants[intConstants[3]];
    }

    @Override
    public boolean hasAccount(String playerName) {
        // An online player counts as having an account without any lookup, so the stored-record
        // check below runs only for offline names.
        Player player = Bukkit.getPlayer(playerName);
        if (player != null) return true;
        UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(playerName, false);
        if (uuid == null) return false;
        // The account exists only if the Mentopia player adapter finds a stored record matching
        // this UUID, through a finder built from a decoded field-name slot.
        return Core.getInstance().getAdapterHandler().getMentopiaPlayerAdapter().exists(Finder.uniqueIdFinder(stringConstants[intConstants[2]], uuid));
    }

    @Override
    public boolean hasAccount(String playerName, String worldName) {
        return hasAccount(playerName);
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    @Override
    public double getBalance(String playerName) {
        UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(playerName, false);
        // An unresolvable name reads as a zero balance instead of an error, which makes has() true
        // only for amounts of 0 or less.
        if (uuid == null) return 0;
        LandPlayer gamePlayer = Mentopia.getInstance().getGamePlayer(uuid);
        // The balance is whatever value the Mentopia player object currently holds for this UUID.
        return gamePlayer.getMentopiaPlayer().getEconomy();
    }

    @Override
    public double getBalance(String playerName, String worldName) {
        return getBalance(playerName);
    }

    @Override
    public boolean has(String playerName, double amount) {
        double balance = getBalance(playerName);
        // The player has the amount when the balance covers it fully
        return ((compareDoubles(((balance - amount)), 0)) >= 0);
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String xorDecode(String encodedInput, String key) {
        // Decoded bytes are read back as UTF-8 text before XOR, so the XOR is applied per char,
        // not per raw byte.
        encodedInput = new String(Base64.getDecoder().decode(encodedInput.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encodedInput.toCharArray()) {
            // The key index wraps modulo the key length. With a 3-char key, the fifth char uses
            // keyChars[1]. The key must be non-empty whenever the decoded input is non-empty.
            decrypted.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return decrypted.toString();
    }

    private static int compareDoubles(double d1, double d2) {
        // Returns 1, 0 or -1. Any comparison with NaN falls through to -1, while -0.0 and 0.0
        // compare equal.
        return d1 > d2 ? 1 : (d1 == d2 ? 0 : -1);
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    @Override
    public boolean has(String playerName, String worldName, double amount) {
        return has(playerName, amount);
    }

    private static String decryptDes(String encryptedData, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // The key string is hashed first, and the digest bytes, not the raw key, become the
            // cipher key material.
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // DES takes an 8-byte key, so the digest is cut to 8 bytes. Arrays.copyOf would pad
            // with zeros if the digest were shorter.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyBytes, intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode value 2 matches Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], secretKey);
            byte[] decodedBytes = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDesFallback(String encryptedData, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Unlike decryptDes, this uses the whole digest as the key without cutting it to a
            // fixed length.
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKey);
            byte[] decodedBytes = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(playerName, false);
        if (isNull(uuid))
            return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[4]);
        LandPlayer gamePlayer = Mentopia.getInstance().getGamePlayer(uuid);
        // Subtracts amount from the stored balance as given. Example: balance 10.5, withdraw 3
        // gives 7.5.
        gamePlayer.getMentopiaPlayer().setEconomy(gamePlayer.getMentopiaPlayer().getEconomy() - amount);
        // The response carries the requested amount and the balance read back after the update.
        return new EconomyResponse(amount, gamePlayer.getMentopiaPlayer().getEconomy(), EconomyResponse.ResponseType.SUCCESS, stringConstants[5]);
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, String worldName, double amount) {
        return withdrawPlayer(playerName, amount);
    }

    @Override
    public EconomyResponse depositPlayer(String playerName, double amount) {
        UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(playerName, false);
        if (isNull(uuid))
            return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[6]);
        LandPlayer gamePlayer = Mentopia.getInstance().getGamePlayer(uuid);
        // Adds amount to the stored balance. Example: balance 7.5, deposit 2.25 gives 9.75, and
        // that read-back value goes into the response.
        gamePlayer.getMentopiaPlayer().setEconomy(gamePlayer.getMentopiaPlayer().getEconomy() + amount);
        return new EconomyResponse(amount, gamePlayer.getMentopiaPlayer().getEconomy(), EconomyResponse.ResponseType.SUCCESS, stringConstants[7]);
    }

    @Override
    public EconomyResponse depositPlayer(String playerName, String worldName, double amount) {
        return depositPlayer(playerName, amount);
    }

    @Override
    public EconomyResponse createBank(String name, String player) {
        // Each bank operation returns FAILURE with its own message slot from the string table.
        return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[8]);
    }

    @Override
    public EconomyResponse deleteBank(String name) {
        return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[9]);
    }

    @Override
    public EconomyResponse bankBalance(String name) {
        return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[10]);
    }

    @Override
    public EconomyResponse bankHas(String name, double amount) {
        return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[11]);
    }

    @Override
    public EconomyResponse bankWithdraw(String name, double amount) {
        return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[12]);
    }

    @Override
    public EconomyResponse bankDeposit(String name, double amount) {
        return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[13]);
    }

    @Override
    public EconomyResponse isBankOwner(String name, String playerName) {
        return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[14]);
    }

    @Override
    public EconomyResponse isBankMember(String name, String playerName) {
        return new EconomyResponse(intConstants[1], intConstants[1], EconomyResponse.ResponseType.FAILURE, stringConstants[15]);
    }

    @Override
    public List<String> getBanks() {
        // A new empty list on each call, matching hasBankSupport returning false.
        return new ArrayList<>();
    }

    @Override
    public boolean createPlayerAccount(String playerName) {
        // Reports success without storing anything, because hasAccount decides existence from
        // online status or the stored player record.
        return true;
    }

    @Override
    public boolean createPlayerAccount(String playerName, String worldName) {
        return createPlayerAccount(playerName);
    }

    /**
     * Index table used to address stringConstants and to supply a few numeric arguments. It must
     * be filled before stringConstants.
     */
    private static int[] intConstants;
    /**
     * Decoded display names and response messages, addressed through intConstants indices.
     */
    private static String[] stringConstants;

    static {
        // Order matters: initStringConstants sizes its array with intConstants[16] and indexes
        // every slot through intConstants.
        initIntConstants();
        initStringConstants();
    }

    private static void initIntConstants() {
        // Seventeen entries. Entries 6 through 16 hold their own index, and entries 0, 2 and 3 are
        // 1, 3 and 2 from string lengths.
        intConstants = new int[17];
        intConstants[0] = " ".length();
        intConstants[1] = (0xEA ^ 0xAB) & ~(0x12 ^ 0x59);
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x6C ^ 0x68;
        intConstants[5] = 0x1 ^ 0x73 ^ (0x44 ^ 0x33);
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 0x7 ^ 0xE;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
        intConstants[16] = 16;
    }

    // Decodes the text constants once at class load
    private static void initStringConstants() {
        // Sixteen slots, each filled by one of the three decoders. A slot whose decode fails holds
        // null from then on.
        stringConstants = new String[intConstants[16]];
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[0]] = decryptDesFallback("", "");
        stringConstants[intConstants[3]] = xorDecode("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptDesFallback("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = xorDecode("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decryptDesFallback("", "");
        stringConstants[intConstants[10]] = xorDecode("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[12]] = xorDecode("", "");
        stringConstants[intConstants[13]] = decryptDes("", "");
        stringConstants[intConstants[14]] = decryptDesFallback("", "");
        stringConstants[intConstants[15]] = decryptDes("", "");
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static boolean isPositive(int n) {
        return n > 0;
    }

}
