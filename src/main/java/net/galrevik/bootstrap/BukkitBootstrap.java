/*
 * Bukkit plugin entry point: on enable it either loads a support library or loads another plugin
 * jar, chosen by a system property, then creates and enables the BukkitCore. On disable it sends
 * each online player with a cloud player to the lobby, saves that player's database record,
 * statistics and saved inventory, then shuts the core down. All string literals and small integers
 * are read from the static constants and strings tables, which the static initializer fills.
 * Constants must be built first, because the strings table's size and indices are read from it.
 */
package net.galrevik.bootstrap;

import eu.thesimplecloud.api.player.ICloudPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.inventory.SavedInventory;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.LibraryLoader;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitBootstrap extends JavaPlugin {
    private static String[] strings;
    /**
     * constants[0] evaluates to 0, entries 1 to 6 equal their index and entry 7 is 8, so
     * "constants[1] != 0" means true and "constants[0] != 0" means false.
     */
    private static int[] constants;
    /**
     * Stays null until onEnable runs, which is why onDisable checks it first.
     */
    private BukkitCore core;

    @Override
    public void onEnable() {
        // The property named by strings[0] is tested against the prefix in strings[1]; a match
        // loads the library, otherwise the jar at the path in strings[2] is loaded.
        if (System.getProperty(BukkitBootstrap.strings[BukkitBootstrap.constants[0]]).startsWith(BukkitBootstrap.strings[BukkitBootstrap.constants[1]])) {
            try {
                // A failure is only printed, and enabling carries on to create the core anyway.
                new LibraryLoader().loadLib();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final File pluginFile = new File(BukkitBootstrap.strings[BukkitBootstrap.constants[2]]);
            try {
                Bukkit.getPluginManager().loadPlugin(pluginFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The core is created on both branches, whether or not the load above succeeded.
        this.core = new BukkitCore(this);
        this.core.setEnabled(BukkitBootstrap.constants[1] != 0);
    }

    @Override
    public void onDisable() {
        if (this.core != null) {
            // The core is marked disabled (false) before any player data is written.
            this.core.setEnabled(BukkitBootstrap.constants[0] != 0);
            for (final BukkitAPIPlayer bukkitPlayer : this.core.getOnlineBukkitPlayers()) {
                final ICloudPlayer cloudPlayer = bukkitPlayer.getCloudPlayer();
                // Players without a cloud player are skipped entirely, so the saves below do not
                // run for them.
                if (cloudPlayer == null) {
                    continue;
                }
                // Blocks until the lobby transfer completes, then pauses 100 ms, so shutdown takes
                // at least 100 ms per such player; 20 players add at least 2 seconds.
                cloudPlayer.sendToLobby().getBlocking();
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final DatabasePlayer databasePlayer = bukkitPlayer.getHandle().getDatabasePlayer();
                // Each of the three saves looks the document up by the player's UUID under a field
                // name from its own table entry (3, 4 or 5) and passes true as the last argument.
                Core.getInstance().getAdapterHandler().getPlayerAdapter().updateModel(Finder.uniqueIdFinder(BukkitBootstrap.strings[BukkitBootstrap.constants[3]], bukkitPlayer.getUniqueId()), databasePlayer, BukkitBootstrap.constants[1] != 0);
                final Statistics statistics = bukkitPlayer.getHandle().getStatistics();
                Core.getInstance().getAdapterHandler().getStatisticsAdapter().updateModel(Finder.uniqueIdFinder(BukkitBootstrap.strings[BukkitBootstrap.constants[4]], bukkitPlayer.getUniqueId()), statistics, BukkitBootstrap.constants[1] != 0);
                final SavedInventory savedInventory = bukkitPlayer.getSavedInventory();
                Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().updateModel(Finder.uniqueIdFinder(BukkitBootstrap.strings[BukkitBootstrap.constants[5]], bukkitPlayer.getUniqueId()), savedInventory, BukkitBootstrap.constants[1] != 0);
            }
            try {
                // A final 250 ms pause after all players, before the core shuts down.
                Thread.sleep(250L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.core.shutdown();
        }
    }

    // Decodes the encrypted string table
    private static void initStrings() {
        (BukkitBootstrap.strings = new String[BukkitBootstrap.constants[6]])[BukkitBootstrap.constants[0]] = decodeXor("", "");
        BukkitBootstrap.strings[BukkitBootstrap.constants[1]] = decryptDes("", "");
        BukkitBootstrap.strings[BukkitBootstrap.constants[2]] = decryptDes("", "");
        BukkitBootstrap.strings[BukkitBootstrap.constants[3]] = decryptDes("", "");
        BukkitBootstrap.strings[BukkitBootstrap.constants[4]] = decryptCipher("", "");
        BukkitBootstrap.strings[BukkitBootstrap.constants[5]] = decryptCipher("", "");
    }

    /**
     * Entry 0 traced: 194 ^ 130 is 64, 218 ^ 158 ^ -1 is -69, and 64 & -69 is 0 because bit 6 is
     * clear in -69. Entry 7 gives the 8-byte DES key length.
     */
    private static void initConstants() {
        (BukkitBootstrap.constants = new int[8])[0] = ((127 + 37 - 30 + 60 ^ 62 + 62 - 69 + 75) & (10 + 44 - -94 + 70 ^ 4 + 23 - -16 + 115 ^ -" ".length()));
        BukkitBootstrap.constants[1] = " ".length();
        BukkitBootstrap.constants[2] = "  ".length();
        BukkitBootstrap.constants[3] = "   ".length();
        BukkitBootstrap.constants[4] = 4;
        BukkitBootstrap.constants[5] = 5;
        BukkitBootstrap.constants[6] = 6;
        BukkitBootstrap.constants[7] = 8;
    }

    /**
     * Base64-decodes the input and decrypts it with DES. The key is the digest of the key text,
     * cut to its first 8 bytes by Arrays.copyOf. Mode constants[2] is 2, which is
     * Cipher.DECRYPT_MODE. Any exception is printed and yields null.
     */
    private static String decryptDes(String input, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), BukkitBootstrap.constants[7]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(BukkitBootstrap.constants[2], secretKey);
            input = new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return input;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // The order matters: initStrings reads sizes and indices from constants.
        initConstants();
        initStrings();
    }

    /**
     * Same steps as decryptDes, except the whole digest is used as the key, with no cut to 8
     * bytes.
     */
    private static String decryptCipher(String input, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(BukkitBootstrap.constants[2], secretKey);
            input = new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return input;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes to UTF-8, then XORs each char with the key char at the same index modulo the
     * key length; with a 3-char key, input char 4 uses key char 1. Exceptions are not caught here.
     */
    private static String decodeXor(String input, final String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = BukkitBootstrap.constants[0];
        final char[] inputChars = input.toCharArray();
        final int length = inputChars.length;
        int i = BukkitBootstrap.constants[0];
        while (i < length) {
            final char inputChar = inputChars[i];
            builder.append((char) (inputChar ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(builder);
    }
}
