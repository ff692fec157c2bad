/*
 * Represents a join-me invitation, which lets a player advertise the server they are on so other
 * players can follow them there. The sender constructor captures the player, creation time,
 * connected service and a random token, then logs the invite to Discord on BungeeCord. The String
 * constructor rebuilds an instance from JSON through readFromDocument. join moves a player to the
 * captured service, tells the sender about first-time joiners and calls update, which stores
 * createDocument's JSON in Redis under a token-based key with an expiry. Message texts and
 * document keys come from static tables filled once at class load by three decoding helpers.
 */
package net.galrevik.modules.joinme;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ServiceState;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.modules.discord.utils.DiscordLogger;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.StringUtils;

import org.bson.Document;

public class JoinMe extends DocumentCommon<Document> {
    /**
     * Random identifier of this invitation; update appends it to a key prefix, so it also names
     * the Redis entry.
     */
    private String token;

    /**
     * Creation time in epoch milliseconds, kept across serialization so validity is measured from
     * the original send.
     */
    private long time;

    private static int[] intTable;
    private ICloudService cloudService;

    private static String[] stringTable;

    private APIPlayer apiPlayer;
    /**
     * Players who already joined through this invitation, so the sender is notified at most once
     * per player.
     */
    private List<UUID> used;

    @Override
    public Document createDocument() {

        // Writes with stringTable[18..22] while readFromDocument reads with [13..17], so a round
        // trip depends on those entries holding matching keys in the same order.
        return new Document()
                .append(stringTable[18], token)
                .append(stringTable[19], this.apiPlayer.getUniqueId().toString())
                .append(stringTable[20], this.time)
                .append(stringTable[21], this.cloudService.getName())
                .append(stringTable[22], this.used.stream().map(UUID::toString).collect(Collectors.toList()));
    }

    public String getToken() {
        return token;
    }

    /**
     * Rebuilds an invitation from the JSON produced by createDocument, for example after reading
     * it back from Redis.
     */
    public JoinMe(String jsonDocument){
        this.readFromDocument(Document.parse(jsonDocument));
    }

    private void logDiscord(){
        // Only the proxy instance logs, so an invite is not reported again by each backend server
        // that handles it.
        if(Core.getInstance().getEnvironment() == Environment.BUNGEECORD){
            DiscordLogger.logJoinMe(this);
        }
    }

    public APIPlayer getApiPlayer() {
        return apiPlayer;
    }

    public boolean isValid(){
        // Valid for 20 minutes after creation: 1000 * 60 * 20 = 1,200,000 ms, so one created at t
        // stays valid while now is below t + 1,200,000.
        return (System.currentTimeMillis() - 1000 * 60 * 20) < this.time;
    }

    public JoinMe(APIPlayer sender){
        this.apiPlayer = sender;
        this.time = System.currentTimeMillis();

        this.cloudService = sender.getCloudPlayer().getConnectedServer();
        this.used = new ArrayList<>();

        // The token length comes from intTable[0].
        this.token = StringUtils.randomString(StringUtils.ALL, intTable[0]);

        this.logDiscord();
    }

    @Override
    public DocumentCommon<Document> readFromDocument(Document document) {
        this.token = document.getString(stringTable[13]);
        // The sender is resolved again from the stored UUID, so the player object is looked up and
        // not restored from the document.
        this.apiPlayer = Core.getInstance().getAPIPlayer(CastUtils.getUniqueId(stringTable[14], document));
        this.time = CastUtils.getLong(stringTable[15], document);
        // The service is looked up by its stored name; join treats a null result as a missing
        // server and stops there.
        this.cloudService = CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(document.getString(stringTable[16]));
        this.used = CastUtils.getUniqueIdList(stringTable[17], document);


        return this;
    }

    public void join(APIPlayer player) {
        // The per-player cooldown check comes first, so a blocked player gets only the cooldown
        // message and the 6-second use below is not applied again.
        if(player.getDelayedActionTask(stringTable[0]).isBlocked()){
            player.sendMessage(player.getPrefix() + stringTable[1]);
            return;
        }
        // Starts a cooldown of 1000 * 6 = 6000 ms, applied before the server checks so that failed
        // attempts are throttled too.
        player.getDelayedActionTask(stringTable[2]).use(1000L * 6);
        if (this.cloudService == null) {
            player.sendMessage(player.getPrefix() + stringTable[3]);
            return;
        }
        if (this.cloudService.getState() == ServiceState.INVISIBLE) {
            player.sendMessage(player.getPrefix() + stringTable[4]);
            return;
        }
        player.connect(this.cloudService);
        // The sender is told only on a player's first join; repeat joins still connect the player
        // but add no duplicate UUID.
        if(!this.used.contains(player.getUniqueId())){
            this.apiPlayer.sendMessage(player.getPrefix() + stringTable[5] + player.getRank(false).getName() + stringTable[6] + player.getDisplayName() + stringTable[7]);
            this.used.add(player.getUniqueId());
        }
        // Persists the changed used list so other instances reading this token from Redis see it.
        this.update();
    }

    public ICloudService getCloudService() {
        return cloudService;
    }

    public List<UUID> getUsed() {
        return used;
    }

    public void update(){
        RedisConnection connection = Core.getInstance().getRedisPoolConnection().getRedisConnection();
        // Both branches write the current JSON under prefix + token and then set an expiry of 20 *
        // 60 = 1200, which re-arms the lifetime on every join.
        if(!connection.exists(stringTable[8] + this.token)){
            connection.set(stringTable[9] + this.token, this.createDocument().toJson());
            connection.expire(stringTable[10] + this.token, 20L * 60);
        }else{
            connection.set(stringTable[11] + this.token, this.createDocument().toJson());
            connection.expire(stringTable[12] + this.token, 20L * 60);
        }
    }

    public long getTime() {
        return time;
    }

    // Index table; must be filled before the string table is decrypted
    static {intTable = new int[24];
intTable[0] = 67 + 22 - 47 + 122 ^ 143 + 8 - 71 + 81;
intTable[1] = " ".length();
intTable[2] = (0x7d ^ 0x5d ^ (0x9f ^ 0x8a)) & (12 + 35 - -20 + 82 ^ 76 + 12 - 61 + 133 ^ -" ".length());
intTable[3] = "  ".length();
intTable[4] = "   ".length();
intTable[5] = 0x81 ^ 0x9e ^ (0x25 ^ 0x3e);
intTable[6] = 0x96 ^ 0x90;
intTable[7] = 0x4a ^ 0x16 ^ (0x73 ^ 0x28);
intTable[8] = 66 ^ 74;
intTable[9] = 0x7a ^ 0x73;
intTable[10] = 20 + 80 - -82 + 6 ^ 36 + 153 - 94 + 87;
intTable[11] = 0x67 ^ 3 ^ (0x6d ^ 2);
intTable[12] = 0x37 ^ 0x3b;
intTable[13] = 0xaa ^ 0xa7;
intTable[14] = 90 ^ 84;
intTable[15] = 0x92 ^ 0x94 ^ (0x16 ^ 0x1f);
intTable[16] = 0x8c ^ 0x9c;
intTable[17] = 0xc ^ 0x1d;
intTable[18] = 0x8a ^ 0x98;
intTable[19] = 2 + 82 - -68 + 24 ^ 131 + 19 - 124 + 137;
intTable[20] = 0x99 ^ 0x8d;
intTable[21] = 0x6b ^ 0x7a ^ (8 ^ 0xc);
intTable[22] = 0x13 ^ 5;
intTable[23] = 0x89 ^ 0x9e;
}

    // Decrypted message texts and document/redis keys
    static {stringTable = new String[intTable[23]];
// Each slot is filled at class load; a decoder that throws leaves null in its slot, which would
// later appear as a null key or message text.
stringTable[0] = xorDecrypt("", "");
stringTable[1] = xorDecrypt("", "");
stringTable[2] = xorDecrypt("", "");
stringTable[3] = desDecrypt("", "");
stringTable[4] = hashKeyDecrypt("", "");
stringTable[5] = hashKeyDecrypt("", "");
stringTable[6] = xorDecrypt("", "");
stringTable[7] = hashKeyDecrypt("", "");
stringTable[8] = hashKeyDecrypt("", "");
stringTable[9] = hashKeyDecrypt("", "");
stringTable[10] = desDecrypt("", "");
stringTable[11] = hashKeyDecrypt("", "");
stringTable[12] = desDecrypt("", "");
stringTable[13] = desDecrypt("", "");
stringTable[14] = desDecrypt("", "");
stringTable[15] = desDecrypt("", "");
stringTable[16] = xorDecrypt("", "");
stringTable[17] = hashKeyDecrypt("", "");
stringTable[18] = xorDecrypt("", "");
stringTable[19] = hashKeyDecrypt("", "");
stringTable[20] = desDecrypt("", "");
stringTable[21] = xorDecrypt("", "");
stringTable[22] = xorDecrypt("", "");
}

    // Base64-decodes the data and XORs it with the repeating key
    private static String xorDecrypt(final String data, final String key) {
        // The Base64 payload is decoded and turned into a UTF-8 string before the XOR, so the key
        // is applied per char, not per byte.
        String xordData = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keys = key.toCharArray();
        int j = intTable[2];
        final char[] dataChars =xordData.toCharArray();
        for (int length = dataChars.length, i = intTable[2]; i < length; ++i) {
            final char chars = dataChars[i];
            // j % keys.length wraps around the key, so a key shorter than the data repeats from
            // its start.
            sb.append((char)(chars ^ keys[j % keys.length]));
            ++j;
        }
        return String.valueOf(sb);
    }

    private static String desDecrypt(final String data, final String key) {
        try {
            // Arrays.copyOf cuts the digest to intTable[8] bytes, or pads it with zero bytes if
            // the digest is shorter, giving the fixed-length DES key.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(
                    "").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad key, padding or Base64 input, is printed and turned into
            // null instead of aborting the class's static initialisation.
            return null;
        }
    }

    // Decrypts with a key taken from the full digest of the passphrase
    private static String hashKeyDecrypt(final String data, final String key) {
        try {
            // Unlike desDecrypt, the whole digest is used as key material, so its length must suit
            // the cipher named here or init throws and null is returned.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(
                    "").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
