/*
 * Resolves player names to unique ids and back. Each lookup first checks nicknames of online
 * players, then two in-memory maps, then a database query through the core's player adapter, and
 * every database hit fills both maps. The Consumer overloads run the same blocking lookup
 * asynchronously on a named shared TaskChain and hand the result to the consumer in a synchronous
 * step. A static block fills a string table that supplies the chain names and database finder
 * keys.
 */
package net.galrevik.serverapi.utils.common.uniqueid;

import co.aikar.taskchain.TaskChain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class UniqueIdFetcher {

    // String constants, decoded once when the class is loaded
    private static String[] strings;

    private final Core core;
    /**
     * Unique id to player name, filled by both lookup directions.
     */
    private final HashMap<UUID,String> cachedNames;
    /**
     * Name to unique id, filled by both lookup directions.
     */
    private final HashMap<String,UUID> cachedUniqueIds;

    static {
        strings = new String[4];
        strings[0] = decryptXor("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptWithDigestKey("", "");
        strings[3] = decryptDes("", "");
    }

    public UniqueIdFetcher(Core core){
        this.core  = core;
        this.cachedNames = new HashMap<>();
        this.cachedUniqueIds = new HashMap<>();
    }

    /**
     * With checkCloud false, a currently used nickname resolves to the nicked player's real id
     * before any cache or database work; a true flag skips that step. Returns null when the
     * database has no match.
     */
    public UUID fetchUniqueId(String name, boolean checkCloud){
        if(!checkCloud && Core.getInstance().isNameNicked(name))
            return Core.getInstance().getApiPlayerFromNickName(name).getUniqueId();

        // Lowercased before the cache lookup and query, so inputs that differ only in case are
        // looked up the same way.
        name = name.toLowerCase();
        if(this.cachedUniqueIds.containsKey(name))
            return this.cachedUniqueIds.get(name);

        // strings[2] is passed with the lowercased name to Finder.stringFinder to build the query.
        DatabasePlayer model = this.core.getAdapterHandler().getPlayerAdapter().getModel(Finder.stringFinder(strings[2],name));
        if(model == null)
            return null;

        // Both maps are written so that a later fetchName for this id is answered without a query.
        this.cachedUniqueIds.put(model.getUsername(), model.getUniqueId());
        this.cachedNames.put(model.getUniqueId(), model.getPlayerName());
        return model.getUniqueId();
    }

    /**
     * The boolean is forwarded as checkCloud, so true skips nickname resolution.
     */
    public APIPlayer fetchApiPlayer(String name, boolean checkNicked){
        UUID uniqueId = this.fetchUniqueId(name, checkNicked);
        if(uniqueId == null)
            return null;

        return Core.getInstance().getAPIPlayer(uniqueId);
    }

    public void fetchUniqueId(String name, final Consumer<UUID> consumer){
        this.fetchUniqueId(name,consumer,false);
    }

    public void fetchUniqueId(String name, final Consumer<UUID> consumer, boolean checkCloud){
        // Shared chains with the same name run in sequence, so concurrent lookups queue behind
        // each other instead of overlapping.
        TaskChain<UUID> taskChain = BukkitCore.getTaskChainFactory().newSharedChain(strings[0])
                .asyncFirst(() -> this.fetchUniqueId(name, checkCloud));
        // syncLast delivers the result, which can be null, on the main thread after the async
        // lookup finishes.
        taskChain.syncLast(consumer::accept).execute();
    }

    public void fetchApiPlayer(String name, final Consumer<APIPlayer> consumer){
        // Uses checkCloud false, so nicknames are honoured.
        this.fetchUniqueId(name, uniqueId -> consumer.accept(Core.getInstance().getAPIPlayer(uniqueId)));
    }

    public void fetchApiPlayer(String name, boolean checkNicked, final Consumer<APIPlayer> consumer){
        this.fetchUniqueId(name, uniqueId -> consumer.accept(Core.getInstance().getAPIPlayer(uniqueId)), checkNicked);
    }

    public String fetchName(UUID uniqueId, boolean checkCloud){
        if(uniqueId == null)
            return null;

        // An online nicked player reports the nickname rather than the stored name, but only when
        // checkCloud is false.
        if(!checkCloud){
            APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(uniqueId);
            if(apiPlayer.isOnline() && apiPlayer.isNicked()){
                return apiPlayer.getDisplayName();
            }
        }

        if(this.cachedNames.containsKey(uniqueId))
            return this.cachedNames.get(uniqueId);

        DatabasePlayer model = this.core.getAdapterHandler().getPlayerAdapter().getModel(Finder.uniqueIdFinder(strings[3],uniqueId));
        if(model == null)
            return null;

        this.cachedUniqueIds.put(model.getUsername(), model.getUniqueId());
        this.cachedNames.put(model.getUniqueId(), model.getPlayerName());
        return model.getPlayerName();
    }

    public void fetchName(UUID uniqueId, final Consumer<String> consumer){
        this.fetchName(uniqueId,consumer,false);
    }

    /**
     * Same async-then-sync pattern as the id lookup, on a chain named by strings[1].
     */
    public void fetchName(UUID uniqueId, final Consumer<String> consumer, boolean checkCloud){
        TaskChain<String> taskChain = BukkitCore.getTaskChainFactory().newSharedChain(strings[1])
                .asyncFirst(() -> this.fetchName(uniqueId, checkCloud));
        taskChain.syncLast(consumer::accept).execute();
    }

    /**
     * Base64-decodes data, then XORs each char with the key repeated cyclically; with a three-char
     * key, the fourth char uses keyChars[0] again.
     */
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decryptWithDigestKey(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String data, String key) {
        try {
            // The digest of the key is cut to its first 8 bytes with Arrays.copyOf, because DES
            // keys are 8 bytes long.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
