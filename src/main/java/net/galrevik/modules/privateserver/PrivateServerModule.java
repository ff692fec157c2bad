/*
 * Sets up the private-server module: load builds two lists of name parts from the cloud's server
 * groups, then registers commands, tab completions that serve those lists, and packets before
 * handing over to the base module. Servers are kept in a per-player cache that getCachedServer
 * fills with defaults on first use. A lobby group name is read from a stored server setting so
 * that group's services can be listed. Every text key used here comes from lookupStrings, which
 * the static initializer fills before any instance method can run.
 */
package net.galrevik.modules.privateserver;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.games.privateserver.PrivateServerGame;
import net.galrevik.games.privateserver.PrivateServerPlayer;
import net.galrevik.modules.Module;
import net.galrevik.modules.privateserver.commands.PrivateGameCommand;
import net.galrevik.modules.privateserver.commands.PrivateServerCommand;
import net.galrevik.modules.privateserver.packet.PrivateGameChannelPacket;
import net.galrevik.modules.privateserver.packet.PrivateServerUpdatePacket;
import net.galrevik.modules.privateserver.utils.PrivateGameType;
import net.galrevik.modules.privateserver.utils.PrivateServer;
import net.galrevik.modules.privateserver.utils.PrivateServerManager;
import net.galrevik.modules.privateserver.utils.PrivateServerVersion;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bson.Document;

public class PrivateServerModule extends Module {

    /**
     * Holds 11 entries, indexes 0 to 10, all set once by initLookupStrings and read only through
     * constants indexes.
     */
    private static String[] lookupStrings;
    /**
     * Apart from constants[2] = 30, each entry is a small index, with constants[n] = n - 1 from n
     * = 3 up, so lookupStrings[constants[11]] means lookupStrings[10].
     */
    private static int[] constants;

    static {
        // Order matters: initLookupStrings sizes its array from constants[12] and indexes through
        // constants, and the decrypt helpers read constants[3] and constants[9].
        initConstants();
        initLookupStrings();
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each char with the key's chars in turn,
     * restarting the key when it runs out.
     */
    private static String decodeXorString(String encodedString, String key) {
        encodedString = new String(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder decodedString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encodedString.toCharArray()) {
            // The key repeats by index: with a 3-char key, the fifth char (index 4) uses key char
            // 4 % 3 = 1.
            char decodedChar = (char) (c ^ keyChars[keyIndex % keyChars.length]);
            decodedString.append(decodedChar);
            keyIndex++;
        }
        return String.valueOf(decodedString);
    }

    /**
     * Derives the key by hashing the password, decrypts the Base64-decoded bytes and reads the
     * result as UTF-8.
     */
    private static String decryptBlockCipher(String input, String passwort) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(passwort.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, from a bad algorithm name to bad padding, yields null after printing
            // the stack trace, so the matching lookupStrings slot can be null.
            return null;
        }
    }

    private static String decryptDes(String input, String passwort) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(passwort.getBytes(StandardCharsets.UTF_8));
            // DES takes an 8-byte key (constants[9] = 8), so the hash is cut down to its first 8
            // bytes.
            keyBytes = Arrays.copyOf(keyBytes, constants[9]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], keySpec);
            byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    private PrivateServerManager serverManager;
    private List<String> cachedPrivateGameGroups;
    private List<String> cachedPrivateGameSizes;
    /**
     * Keyed by player UUID and filled only by getCachedServer, unless replaced through
     * setCachedServers.
     */
    private HashMap<UUID, PrivateServer> cachedServers;
    private static PrivateServerModule instance;

    private PrivateServerPlayer getNewGamePlayer(UUID uuid) {
        return new PrivateServerPlayer(uuid);
    }

    @Override
    public void load() {
        // Set on load and cleared on unload, so getInstance returns null outside that span.
        this.instance = this;
        this.cachedServers = new HashMap<>();
        // Group names that start with lookupStrings[10] but not lookupStrings[9] are split and
        // their second part kept once each.
        this.cachedPrivateGameGroups = CloudAPI.getInstance().getCloudServiceGroupManager().getServerGroups()
                .parallelStream()
                .filter(group -> group.getName().startsWith(lookupStrings[constants[11]]))
                .filter(group -> !group.getName().startsWith(lookupStrings[constants[10]]) & constants[1] != 0)
                .map(group -> group.getName().split(lookupStrings[constants[9]])[constants[1]])
                .distinct()
                .collect(Collectors.toList());

        // Works like the groups list but with lookupStrings[7] and [6] as prefixes, splitting on
        // lookupStrings[5] and keeping the third part (constants[3] = 2).
        this.cachedPrivateGameSizes = CloudAPI.getInstance().getCloudServiceGroupManager().getServerGroups()
                .parallelStream()
                .filter(group -> group.getName().startsWith(lookupStrings[constants[8]]))
                .filter(group -> !group.getName().startsWith(lookupStrings[constants[7]]) & constants[1] != 0)
                .map(group -> group.getName().split(lookupStrings[constants[6]])[constants[3]])
                .distinct()
                .collect(Collectors.toList());

        this.serverManager = new PrivateServerManager(this);

        this.addCommand(new PrivateServerCommand());
        this.addCommand(new PrivateGameCommand());

        // The lambda reads the field on each completion, so lists swapped in later through the
        // setters are what players see.
        Core.getInstance().bukkit().getCommandManager().getCommandCompletions().registerAsyncCompletion(lookupStrings[constants[0]], context -> this.cachedPrivateGameGroups);
        Core.getInstance().bukkit().getCommandManager().getCommandCompletions().registerAsyncCompletion(lookupStrings[constants[1]], context -> this.cachedPrivateGameSizes);

        this.addPacket(new PrivateServerUpdatePacket());
        this.addPacket(new PrivateGameChannelPacket());

        // The base load runs last, after commands and packets are added.
        super.load();
    }

    @Override
    public void unload() {
        // The base unload runs while instance is still set, so code it calls can still reach
        // getInstance.
        super.unload();
        this.instance = null;
    }


    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    /**
     * Returns the same object on every call for a player, so changes made to it last as long as
     * the cache.
     */
    public PrivateServer getCachedServer(BukkitAPIPlayer player) {
        if (this.cachedServers.containsKey(player.getUniqueId())) {
            return this.cachedServers.get(player.getUniqueId());
        } else {
            PrivateServer server = new PrivateServer();
            server.setUniqueId(player.getUniqueId());
            server.setGameType(PrivateGameType.UNKNOWN);
            server.setSettings(new Document());
            // New entries default to 30 max players, an unknown game type and version, empty
            // settings and no operators.
            server.setMaxPlayers(constants[2]);
            server.setServerVersion(PrivateServerVersion.UNKNOWN);
            server.setOperator(new ArrayList<>());
            // constants[1] is 1, so new servers start public.
            server.setPublicServer(constants[1] != 0);
            this.cachedServers.put(player.getUniqueId(), server);
            return server;
        }
    }
    public PrivateServerManager getServerManager() {
        return this.serverManager;
    }

    public PrivateServer service() {
        return PrivateServerGame.getInstance().getPrivateServer();
    }

    public static PrivateServerModule getInstance() {
        return instance;
    }

    public void setServerManager(PrivateServerManager serverManager) {
        this.serverManager = serverManager;
    }

    public List<String> getCachedPrivateGameGroups() {
        return cachedPrivateGameGroups;
    }

    public void setCachedPrivateGameGroups(List<String> cachedPrivateGameGroups) {
        this.cachedPrivateGameGroups = cachedPrivateGameGroups;
    }

    public List<String> getCachedPrivateGameSizes() {
        return cachedPrivateGameSizes;
    }

    public void setCachedPrivateGameSizes(List<String> cachedPrivateGameSizes) {
        this.cachedPrivateGameSizes = cachedPrivateGameSizes;
    }

    public HashMap<UUID, PrivateServer> getCachedServers() {
        return cachedServers;
    }

    public void setCachedServers(HashMap<UUID, PrivateServer> cachedServers) {
        this.cachedServers = cachedServers;
    }

    /**
     * Looks up the setting model whose field lookupStrings[3] equals lookupStrings[4].
     */
    public ServerSetting getServerSetting() {
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter()
                .getModel(Finder.stringFinder(lookupStrings[constants[4]], lookupStrings[constants[5]]));
    }

    public String getServerLobbyName() {
        // The lobby group name sits under key lookupStrings[2] in that setting.
        return this.getServerSetting().getString(lookupStrings[constants[3]]);
    }

    public List<ICloudService> getLobbyService() {
        // The setting is fetched again on every call, so a changed lobby name takes effect without
        // reloading.
        return CloudAPI.getInstance().getCloudServiceGroupManager().getServiceGroupByName(this.getServerLobbyName()).getAllServices();
    }

    // Array indices and small numeric values used throughout the class
    private static void initConstants() {
        constants = new int[13];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 30;
        constants[3] = 2;

        constants[4] = 3;
        constants[5] = 4;

        constants[6] = 5;
        constants[7] = 6;
        constants[8] = 7;
        constants[9] = 8;
        constants[10] = 9;
        constants[11] = 10;
        constants[12] = 11;
    }

    private static void initLookupStrings() {
        lookupStrings = new String[constants[12]];
        // Each slot is filled by one of the three decoders; the two cipher-based ones leave null
        // in a slot when decryption fails.
        lookupStrings[constants[0]] = decryptBlockCipher("", "");
        lookupStrings[constants[1]] = decryptBlockCipher("", "");
        lookupStrings[constants[3]] = decodeXorString("", "");
        lookupStrings[constants[4]] = decodeXorString("", "");
        lookupStrings[constants[5]] = decodeXorString("", "");
        lookupStrings[constants[6]] = decryptBlockCipher("", "");
        lookupStrings[constants[7]] = decryptDes("", "");
        lookupStrings[constants[8]] = decryptDes("", "");
        lookupStrings[constants[9]] = decodeXorString("", "");
        lookupStrings[constants[10]] = decryptDes("", "");
        lookupStrings[constants[11]] = decodeXorString("", "");
    }

}
