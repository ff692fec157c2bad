/*
 * Keeps in-memory caches of Party objects and their RedisParty wrappers, keyed by integer party
 * id, and wires the party feature into whichever server environment is running. Lookups go through
 * getParty and getRedisParty, which fill the caches on a miss. existsParty and deleteAllParties go
 * straight to the connection from RedisParty.getActiveConnection() and skip the caches. load()
 * must run before getInstance() returns anything. The store keys and completion ids come from a
 * static string table, which is filled in the class initializer before any instance method can
 * run.
 */
package net.galrevik.modules.party;

import co.aikar.commands.BungeeCommandCompletionContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.Module;
import net.galrevik.modules.party.bukkit.commands.PartyGuiCommand;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyChannelPacket;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.modules.party.models.RedisParty;
import net.galrevik.modules.party.proxied.PartyCommand;
import net.galrevik.modules.party.proxied.PartyEventHandler;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class PartyModule extends Module {

    /**
     * Set only inside load(), so it stays null until the module has been loaded.
     */
    private static PartyModule instance;
    public static PartyModule getInstance() {
        return instance;
    }

    /**
     * Plain HashMap with no synchronization; the getter hands out the live map, so callers can
     * change it directly.
     */
    private final HashMap<Integer, Party> cachedObjects;

    public HashMap<Integer, Party> getCachedObjects() {
        return cachedObjects;
    }

    public PartyModule() {
        this.cachedObjects = new HashMap<>();
        this.cachedRedisObjects = new HashMap<>();
    }

    public Party getParty(int id) {
        return this.getParty(id, true);
    }

    /**
     * A cache hit reloads an unloaded party whatever create is, while a miss always caches the new
     * Party but reloads it only when create is true. For example, getParty(7, false) on an empty
     * cache stores an unloaded party 7, and a later getParty(7) finds it and reloads it.
     */
    public Party getParty(int id, boolean create) {
        if (this.cachedObjects.containsKey(id)) {
            Party party = this.cachedObjects.get(id);
            if (!party.isLoaded()) party.reload();
            return party;
        } else {
            Party party = new Party();
            party.setId(id);
            this.cachedObjects.put(id, party);
            if (!party.isLoaded() && create) party.reload();
            return party;
        }
    }

    /**
     * Checks the store, not the local caches, so a party cached here can still report false.
     */
    public boolean existsParty(int id) {
        return RedisParty.getActiveConnection().exists(lookupStrings[5] + id);
    }

    private final HashMap<Integer, RedisParty> cachedRedisObjects;

    public HashMap<Integer, RedisParty> getCachedRedisObjects() {
        return cachedRedisObjects;
    }

    public boolean isRedisPartyCached(int id) {
        return this.cachedRedisObjects.containsKey(id);
    }

    public RedisParty getRedisParty(int id) {
        return this.getRedisParty(id, null);
    }

    /**
     * A cached wrapper is returned as is and the party argument is ignored. On a miss, the given
     * party seeds the document only when one is passed and the new wrapper has no raw document
     * yet.
     */
    public RedisParty getRedisParty(int id, Party party) {
        if (this.cachedRedisObjects.containsKey(id)) {
            return this.cachedRedisObjects.get(id);
        }
        RedisParty redisParty = new RedisParty(id);
        if (party != null && redisParty.getRawDocumentObject() == null)
            redisParty.setDocumentObject(party);

        this.cachedRedisObjects.put(id, redisParty);
        return redisParty;
    }

    public void removeParty(Party party) {
        this.removeParty(party.getId());
    }

    /**
     * Drops the id from both local caches only; nothing here deletes data from the store.
     */
    public void removeParty(int id) {
        this.cachedRedisObjects.remove(id);
        this.cachedObjects.remove(id);
    }

    /**
     * Overwrites the cache entry under the wrapper's own id; this method only touches the local
     * map.
     */
    public void saveRedisParty(RedisParty party) {
        this.cachedRedisObjects.put(party.getId(), party);
    }

    @Override
    public void load() {
        super.load();
        // Assigned right after super.load() and before any command or listener is registered, so
        // getInstance() is non-null from here on.
        instance = this;
        Core.getInstance().getChannelPacketHandler().registerPacket(new PartyChannelPacket());

        // PRIVATE_SERVER falls through to BUKKIT and gets only the GUI command. BUNGEECORD gets
        // the text command, the event listener and two async completions. Any other environment
        // registers only the channel packet.
        switch (Core.getInstance().getEnvironment()) {
            case PRIVATE_SERVER:
            case BUKKIT:
                addCommand(new PartyGuiCommand());
                registerCommands();
                break;
            case BUNGEECORD:
                addCommand(new PartyCommand());
                registerCommands();
                addListener(new PartyEventHandler());
                registerListeners();
                Core.getInstance().bungee().getCommandManager().getCommandCompletions().registerAsyncCompletion(lookupStrings[0], context -> {
                    BungeeCommandCompletionContext bungeeContext = context;
                    Collection<String> completions = new ArrayList<>();

                    APIPlayer player = Core.getInstance().getBySender(bungeeContext.getSender());
                    // Console senders and players outside a party get an empty list. Otherwise
                    // every key of the party's member map becomes a display name, with no filter
                    // on the sender.
                    if (player.isConsole()) return completions;

                    if (!player.isInParty()) return completions;
                    for (UUID uuid : player.getParty().getMembers().keySet()) {
                        APIPlayer p = Core.getInstance().getAPIPlayer(uuid);
                        completions.add(p.getDisplayName());
                    }

                    return completions;
                });
                // Collectors.toList keeps the enum's declaration order even on a parallel stream,
                // because the source stream is ordered.
                Core.getInstance().bungee().getCommandManager().getCommandCompletions().registerAsyncCompletion(lookupStrings[1], commandCompletionContext -> Arrays.stream(PartyRankType.values()).parallel().map(PartyRankType::getName).collect(Collectors.toList()));
                break;
        }

    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public void unload() {
        super.unload();
    }

    /**
     * For each key matching the pattern, the id is the second piece after splitting on the
     * separator. getParty(id) loads the party, or creates and caches it, before delete(true). A
     * failed del only prints its trace and the loop goes on. A key whose second piece is not an
     * integer throws NumberFormatException outside the try, which stops the loop. This method
     * never calls removeParty itself.
     */
    public void deleteAllParties() {
        for (String key : RedisParty.getActiveConnection().keys(lookupStrings[2])) {
            int id = Integer.parseInt(key.split(lookupStrings[3])[1]);
            Party party = this.getParty(id);
            party.delete(true);
            try {
                RedisParty.getActiveConnection().del(lookupStrings[4] + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Index 0 and 1 are completion ids, 2 a key pattern, 3 a key separator, and 4 and 5 key
     * prefixes joined with a party id.
     */
    private static String[] lookupStrings;
    private static int[] intConstants;

    static {
        // Must run first, because both decrypt helpers read intConstants while the string table is
        // being built.
        initIntConstants();
        initLookupStrings();
    }

    /**
     * Base64-decodes to a UTF-8 string, then XORs each character with the key character at the
     * same position modulo the key length. i and j always move together, so with a 3-character key
     * the fourth character (i = 3) uses key character 0.
     */
    private static String xorDecode(String base64String, String key) {
        base64String = new String(Base64.getDecoder().decode(base64String.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decodedString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        for (int i = 0, j = 0; i < base64String.toCharArray().length; i++, j++) {
            decodedString.append((char) (base64String.toCharArray()[i] ^ keyChars[j % keyChars.length]));
        }
        return decodedString.toString();
    }

    /**
     * The key bytes are the digest of the key text cut to intConstants[7] = 8 bytes, the key size
     * DES takes. Mode intConstants[2] = 2 matches Cipher.DECRYPT_MODE. Any failure prints the
     * trace and returns null.
     */
    private static String decryptDes(String base64EncodedText, String base64EncodedKey) {
        try {
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(base64EncodedKey.getBytes(StandardCharsets.UTF_8)), intConstants[7]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(base64EncodedText.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as decryptDes, but the whole digest is used as key material without trimming. Any
     * exception again gives null.
     */
    private static String decryptDefault(String base64EncodedText, String base64EncodedKey) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(base64EncodedKey.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(base64EncodedText.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each entry equals its index except entry 7, which is 8. Entry 2 serves as the cipher mode
     * and entry 7 as the key length.
     */
    private static void initIntConstants() {
        intConstants = new int[8];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 8;
    }

    private static void initLookupStrings() {
        lookupStrings = new String[6];
        lookupStrings[0] = decryptDefault("", "");
        lookupStrings[1] = decryptDes("", "");
        lookupStrings[2] = decryptDes("", "");
        lookupStrings[3] = xorDecode("", "");
        lookupStrings[4] = decryptDefault("", "");
        lookupStrings[5] = xorDecode("", "");
    }


}
