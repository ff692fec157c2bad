/*
 * Holds one hosted server's record and converts it to and from a BSON Document, so it can be
 * stored and sent across the cloud network. The static initializer fills a string table first, and
 * the field keys used by the read and write methods come from that table. readFromDocument fills
 * the fields and then looks up the live cloud service by its stored name. getServiceState and
 * isOnline report state from that service, and update sends the current document to the lobby
 * services and to this server's own service.
 */
package net.galrevik.modules.privateserver.utils;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.games.privateserver.PrivateServerPlayer;
import net.galrevik.modules.privateserver.PrivateServerModule;
import net.galrevik.modules.privateserver.packet.PrivateServerUpdatePacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;

/**
 * Lombok generates accessors for every field, but the explicit setServiceName below is used for
 * that field.
 */
@Getter
@Setter
public class PrivateServer extends DocumentCommon<Document> {

    // Encrypted string table, decrypted once when the class is loaded
    private static final String[] STRINGS;

    static {
        // The size of 17 covers indices 0 to 16. Slot 0 is the default service name, slots 1 to 8
        // are the keys read by readFromDocument, and slots 9 to 16 are the keys written by
        // createDocument.
        STRINGS = new String[17];
        STRINGS[0] = decryptDes("", "");
        STRINGS[1] = decryptCipher("", "");
        STRINGS[2] = decryptXor("", "");
        STRINGS[3] = decryptCipher("", "");
        STRINGS[4] = decryptXor("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decryptCipher("", "");
        STRINGS[7] = decryptCipher("", "");
        STRINGS[8] = decryptCipher("", "");
        STRINGS[9] = decryptDes("", "");
        STRINGS[10] = decryptCipher("", "");
        STRINGS[11] = decryptDes("", "");
        STRINGS[12] = decryptCipher("", "");
        STRINGS[13] = decryptDes("", "");
        STRINGS[14] = decryptCipher("", "");
        STRINGS[15] = decryptCipher("", "");
        STRINGS[16] = decryptCipher("", "");
    }

    /**
     * isOperator compares player ids against this value, so the player with this id counts as an
     * operator without being in the operator list.
     */
    private UUID uniqueId;
    private PrivateGameType gameType;
    private PrivateServerVersion serverVersion;
    /**
     * This field is never written to the document. readFromDocument rebuilds it from serviceName,
     * and a null value makes getServiceState report CLOSED.
     */
    private ICloudService cloudService;
    private boolean publicServer = false;
    /**
     * setOperator adds without checking for duplicates, and List.remove drops only one matching
     * entry. Adding a player twice and removing them once leaves them an operator.
     */
    private List<UUID> operator;
    private int maxPlayers;
    private String serviceName = STRINGS[0];
    private Document settings;

    /**
     * These defaults apply until readFromDocument overwrites every field.
     */
    public PrivateServer() {
        this.operator = new ArrayList<>();
        this.gameType = PrivateGameType.UNKNOWN;
        this.serverVersion = PrivateServerVersion.MC_1_8;
        this.settings = new Document();
        this.maxPlayers = 30;
    }

    @Override
    public PrivateServer readFromDocument(Document document) {
        this.uniqueId = CastUtils.getUniqueId(STRINGS[1], document);
        this.maxPlayers = CastUtils.getInteger(STRINGS[2], document);
        // getBoolean returns a Boolean, so if the key is missing, unboxing it into the primitive
        // field throws a NullPointerException.
        this.publicServer = document.getBoolean(STRINGS[3]);
        this.serviceName = document.getString(STRINGS[4]);
        this.operator = CastUtils.getUniqueIdList(STRINGS[5], document);
        // This lookup must come after serviceName is read on the previous line.
        this.cloudService = CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(this.serviceName);
        // valueOf throws if the stored name matches no constant and also throws if the key is
        // absent. createDocument stores name(), so its own output always round-trips.
        this.serverVersion = PrivateServerVersion.valueOf(document.getString(STRINGS[6]));
        this.gameType = PrivateGameType.valueOf(document.getString(STRINGS[7]));
        this.settings = CastUtils.getSubDocument(STRINGS[8], document);
        return this;
    }

    @Override
    public Document createDocument() {
        // The id is stored as text and the enums are stored by name, which matches how
        // readFromDocument parses them back. A null uniqueId throws here.
        return new Document()
                .append(STRINGS[9], uniqueId.toString())
                .append(STRINGS[10], publicServer)
                .append(STRINGS[11], serviceName)
                .append(STRINGS[12], operator)
                .append(STRINGS[13], serverVersion.name())
                .append(STRINGS[14], gameType.name())
                .append(STRINGS[15], settings)
                .append(STRINGS[16], maxPlayers);
    }

    /**
     * This setter only changes the name. cloudService stays as it was until readFromDocument
     * resolves it again.
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isOnline() {
        // Only VISIBLE counts as online. This includes a missing service, which getServiceState
        // reports as CLOSED.
        return getServiceState() == ServiceState.VISIBLE;
    }

    public ServiceState getServiceState() {
        if (cloudService == null) return ServiceState.CLOSED;
        return cloudService.getState();
    }

    public boolean isOperator(UUID playerId) {
        // The owner check runs first, and a null playerId throws here.
        if(playerId.equals(this.uniqueId)) return true;
        return operator.contains(playerId);
    }

    public boolean isOperator(APIPlayer player) {
        if(player.getUniqueId().equals(this.uniqueId)) return true;
        return operator.contains(player.getUniqueId());
    }

    public void setOperator(PrivateServerPlayer player, boolean operator) {
        if(operator) {
            this.operator.add(player.getUniqueId());
        } else {
            this.operator.remove(player.getUniqueId());
        }
    }

    public void update() {
        var packet = new PrivateServerUpdatePacket();
        packet.setUniqueId(this.uniqueId);
        packet.setServerData(this.createDocument());
        // The lobby list is copied so that adding this server's own service does not change the
        // module's list.
        List<ICloudService> services = new ArrayList<>(PrivateServerModule.getInstance().getLobbyService());
        if(cloudService!=null) services.add(cloudService);
        packet.sendPacket(services);
    }

    // Decrypts a Base64 string with a key derived from the digest of the given key
    private static String decryptCipher(String encoded, String key) {
        // The key's digest is used as the raw key bytes. The input is Base64-decoded, decrypted
        // and read as UTF-8. Any exception is printed and gives null, which leaves that table slot
        // null.
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 string with DES, using the first 8 bytes of the key's digest
    private static String decryptDes(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so Arrays.copyOf keeps only the first 8 digest bytes. For
            // example, a 20-byte digest keeps bytes 0 to 7.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string and XORs it with the repeated key
    private static String decryptXor(String encoded, String key) {
        // Unlike the other two routines, this one catches nothing. Invalid Base64 throws out of
        // the static initializer, and the class then fails to load.
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats through the modulo. With a 2-character key, positions 0, 1 and 2 use
            // key characters 0, 1 and 0. For example, 'A' (65) XOR 'x' (120) gives 57, which is
            // '9'.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
