/*
 * Keeps a server-wide maintenance switch, its optional end time, reason and close mode in a stored
 * server-settings model, and exposes the module as a singleton that load sets and unload clears.
 * Setters append values to the model, and update writes the model back and pushes it to the caches
 * of the lobbies and the proxy, excluding the current service. Reading the active flag can itself
 * end maintenance once the end time has passed. Enabling close mode kicks players who are not
 * super accounts from the proxy services. The static initializer fills the string table of setting
 * keys and messages before any method runs.
 */
package net.galrevik.modules.maintenance;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.player.SimpleCloudPlayer;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.servicegroup.grouptype.ICloudProxyGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.Module;
import net.galrevik.modules.maintenance.bukkit.commands.MaintenanceCommand;
import net.galrevik.modules.maintenance.bukkit.listeners.BukkitEventHandler;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.TimeUtils;

public class MaintenanceModule extends Module {

    // Private fields
    private static MaintenanceModule instance;
    /**
     * Holds the indices 0 to 19 that address stringTable; it must be filled before stringTable,
     * because initStringTable sizes and indexes through it.
     */
    private static int[] intTable;
    /**
     * Nineteen entries, indices 0 to 18, used as setting keys, finder arguments and player
     * messages throughout the class.
     */
    private static String[] stringTable;

    /**
     * Each call looks the model up through the adapter, so every getter and setter below works on
     * whatever the adapter returns for this finder.
     */
    public ServerSetting getServerSettings() {
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(stringTable[0], stringTable[1]));
    }

    /**
     * Only a real change of state is written to storage, with the adapter flag true; setting the
     * current value again just appends it to the model.
     */
    public void setActive(boolean active) {
        if (active != this.isActive()) {
            this.getServerSettings().append(stringTable[14], active);
            Core.getInstance().getAdapterHandler().getServerSettingAdapter().updateModel(Finder.stringFinder(stringTable[15], stringTable[16]), getServerSettings(), true);
        } else {
            this.getServerSettings().append(stringTable[17], active);
        }    }

    public boolean isCloseMode() {
        return this.getServerSettings().getBoolean(stringTable[4]);
    }

    /**
     * Besides reading the flag, this can write false and call update, so callers such as
     * getEndString and setCloseMode may end maintenance just by asking.
     */
    public boolean isActive() {
        boolean active = this.getServerSettings().getBoolean(stringTable[2]);
        // an elapsed end time (0 means no end) switches maintenance off
        if (active && this.getTime() < System.currentTimeMillis() && this.getTime() != 0L) {
            this.getServerSettings().append(stringTable[3], false);
            this.update();
            return false;
        }
        return active;
    }

    /**
     * The flag is stored and broadcast first; players are kicked only when close mode is enabled
     * while maintenance is still active.
     */
    public void setCloseMode(boolean active) {
        this.getServerSettings().append(stringTable[7], active);
        update();
        if (active && isActive()) {
            for (ICloudProxyGroup proxyGroup : CloudAPI.getInstance().getCloudServiceGroupManager().getProxyGroups()) {
                for (ICloudService cloudService : proxyGroup.getAllServices()) {
                    // Player lists arrive asynchronously, so the kicks run in this callback after
                    // the method has returned; super accounts are skipped and everyone else gets
                    // the message at index 18.
                    cloudService.getOnlinePlayers().then(players -> {
                        for (SimpleCloudPlayer player : players) {
                            APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(player.getUniqueId());
                            if (apiPlayer.isSuperAccount()) continue;
                            apiPlayer.getCloudPlayer().kick(stringTable[18]);
                        }
                        return players;
                    });
                }
            }
        }    }

    /**
     * Writes the model with the adapter flag false, then pushes the same settings to the caches of
     * the other services.
     */
    public void update() {
        Core.getInstance().getAdapterHandler().getServerSettingAdapter().updateModel(Finder.stringFinder(stringTable[8], stringTable[9]), this.getServerSettings(), false);

        ICloudService cloudService = Core.getInstance().getCloudService();
        List<ICloudService> allServices = Core.getInstance().getCloudUtils().getLobbys();
        // The proxy joins the lobby list and the current service is removed, so the cache update
        // reaches only the other services.
        allServices.add(Core.getInstance().getProxyService());
        allServices.remove(cloudService);
        Core.getInstance().getAdapterHandler().getServerSettingAdapter().updateCache(this.getServerSettings(), allServices);
    }

    public void setEndTime(long endTime) {
        this.getServerSettings().append(stringTable[6], endTime);
    }

    public void setReason(String reason) {
        this.getServerSettings().append(stringTable[5], reason);
    }


    public String getReason() {
        return this.getServerSettings().getString(stringTable[10]);
    }

    /**
     * Reads the end time from the raw data map; 0 means no end, which isActive and getEndString
     * both treat specially.
     */
    public long getTime() {
        return CastUtils.getLong(stringTable[13], getServerSettings().getData());
    }

    /**
     * With smart false and maintenance off, the fixed text at index 11 is returned. Otherwise an
     * end time of 0 gives the text at index 12, and any other time is formatted as remaining time.
     * For example, smart true with maintenance off and a stored time of 0 still returns the index
     * 12 text.
     */
    public String getEndString(boolean smart) {
        if (!this.isActive() && !smart) {
            return stringTable[11];
        }
        if (this.getTime() == 0L) {
            return stringTable[12];
        }
        return TimeUtils.getRemainTimeSmart(this.getTime());
    }

    public static MaintenanceModule getInstance() {
        return instance;
    }

    @Override
    public void load() {
        // The singleton is set before the environment check, so the early unload below clears it
        // again.
        instance = this;

        // The module is kept only on lobby services or under BungeeCord; any other service unloads
        // and skips super.load.
        if (!Core.getInstance().getCloudService().isLobby() && Core.getInstance().getEnvironment() != Environment.BUNGEECORD) {
            this.unload();
            return;
        }

        // The listener and command are registered only under Bukkit; other environments that pass
        // the check load with nothing extra registered.
        switch (Core.getInstance().getEnvironment()) {
            case BUKKIT -> {
                Core.getInstance().bukkit().getListenerProvider().register(new BukkitEventHandler());
                this.addCommand(new MaintenanceCommand());
            }
            default -> {

            }
        }

        super.load();
    }

    @Override
    public void unload() {
        // The singleton is cleared after the parent unload, so getInstance returns null once the
        // module is unloaded.
        super.unload();
        instance = null;
    }


    static {
        // The int table must come first, because initStringTable reads its entries for sizing and
        // indexing.
        initIntTable();
        initStringTable();
    }

    private static void initIntTable() {
        intTable = new int[20];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
        intTable[18] = 18;
        intTable[19] = 19;
        return;
    }

    private static void initStringTable() {
        stringTable = new String[intTable[19]];
        stringTable[intTable[0]] = decryptCipher("", "");
        stringTable[intTable[1]] = decryptDesWithDigestKey("", "");
        stringTable[intTable[2]] = decryptXor("", "");
        stringTable[intTable[3]] = decryptXor("", "");
        stringTable[intTable[4]] = decryptDesWithDigestKey("", "");
        stringTable[intTable[5]] = decryptXor("", "");
        stringTable[intTable[6]] = decryptDesWithDigestKey("", "");
        stringTable[intTable[7]] = decryptXor("", "");
        stringTable[intTable[8]] = decryptXor("", "");
        stringTable[intTable[9]] = decryptDesWithDigestKey("", "");
        stringTable[intTable[10]] = decryptCipher("", "");
        stringTable[intTable[11]] = decryptDesWithDigestKey("", "");
        stringTable[intTable[12]] = decryptCipher("", "");
        stringTable[intTable[13]] = decryptXor("", "");
        stringTable[intTable[14]] = decryptDesWithDigestKey("", "");
        stringTable[intTable[15]] = decryptCipher("", "");
        stringTable[intTable[16]] = decryptDesWithDigestKey("", "");
        stringTable[intTable[17]] = decryptDesWithDigestKey("", "");
        stringTable[intTable[18]] = decryptDesWithDigestKey("", "");
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each character with the key character
     * at the same position modulo the key length, so a 3-character key is reused from position 3
     * onward.
     */
    private static String decryptXor(String inputString, String key) {
        inputString = new String(Base64.getDecoder().decode(inputString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder outputString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int xorPos = intTable[0];
        char[] inputChars = inputString.toCharArray();
        int inputLength = inputChars.length;
        int n = intTable[0];
        while (isLessThan(n, inputLength)) {
            char c = inputChars[n];
            outputString.append((char) (c ^ keyChars[xorPos % keyChars.length]));
            ++xorPos;
            ++n;
        }
        return String.valueOf(outputString);
    }

    /**
     * Hashes the key, keeps the first 8 bytes of the digest as a DES key, and decrypts the
     * Base64-decoded input in mode 2, which is Cipher.DECRYPT_MODE. Any failure prints the stack
     * trace and returns null.
     */
    private static String decryptDesWithDigestKey(String encrypted, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] digestedBytes = Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]);
            SecretKeySpec spec = new SecretKeySpec(digestedBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as decryptDesWithDigestKey but uses the full digest as the key; a
     * failure likewise prints the trace and leaves that table entry null.
     */
    private static String decryptCipher(String encrypted, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] digestedBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec spec = new SecretKeySpec(digestedBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }
}
