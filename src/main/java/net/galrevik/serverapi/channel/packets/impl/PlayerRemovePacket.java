/*
 * Carries the unique id of a player to remove across the channel, writing it to a BSON Document
 * under WRITE_KEY and reading it back from READ_KEY. Both keys are resolved once at class load by
 * decrypting Base64 text with key material taken from a message digest; a failure prints the stack
 * trace and leaves that key null. On receipt, the packet drops the matching entry from the
 * APIPlayer registry and, in either Bukkit environment, from the online Bukkit player collection.
 */
package net.galrevik.serverapi.channel.packets.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bson.Document;

public class PlayerRemovePacket extends ChannelPacket {

    public UUID uniqueId;

    // Document keys are stored encrypted and decrypted when the class is loaded.
    private static final String READ_KEY = decryptWithDigestKey("", "");
    private static final String WRITE_KEY = decryptDes("", "");

    /**
     * Uses the first 8 bytes of the digest of key as the DES key, decrypts the Base64-decoded text
     * and returns it as UTF-8; any exception is printed and yields null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except the full digest is used as key bytes instead of being cut
     * to 8.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ChannelPacket emptyPacket() {
        return new PlayerRemovePacket();
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        return this.readFromDocument_3(document);
    }

    @Override
    public Document createDocument() {
        Document document = new Document();
        // A null uniqueId throws NullPointerException here; a round trip only works when WRITE_KEY
        // and READ_KEY hold the same text.
        document.append(WRITE_KEY, this.uniqueId.toString());
        return document;
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return this.readFromDocument_3(document);
    }

    /**
     * Fills and returns this instance rather than a new one; a missing entry gives null and a
     * malformed one an invalid string, and UUID.fromString throws on either.
     */
    public PlayerRemovePacket readFromDocument_3(Document document) {
        this.uniqueId = UUID.fromString(document.getString(READ_KEY));
        return this;
    }

    @Override
    public void received() {
        // Matches are collected first and removed afterwards, so the map is not changed while the
        // stream still walks its values view.
        List<APIPlayer> toRemove = APIPlayer.getPlayers().values().stream()
                .filter(p -> p.getUniqueId().equals(this.getUniqueId()))
                .collect(Collectors.toList());
        for (APIPlayer apiPlayer : toRemove) {
            APIPlayer.getPlayers().remove(apiPlayer.getUniqueId());
        }
        // Looks up the case number for the current environment: 1 or 2 clears Bukkit players, and
        // 0 falls through to default and does nothing more.
        switch (PlayerRemovePacket$1.$SwitchMap$net$galrevik$serverapi$utils$common$Environment[CloudBasedCore.getInstance().getEnvironment().ordinal()]) {
            case 1, 2 -> {
                List<BukkitAPIPlayer> bukkitToRemove = CloudBasedCore.getInstance().bukkit().getOnlineBukkitPlayers().stream()
                        .filter(p -> p.getUniqueId().equals(this.getUniqueId()))
                        .collect(Collectors.toList());
                // Removes by object, using the same collect-then-remove order as the registry step
                // above.
                for (BukkitAPIPlayer apiPlayer : bukkitToRemove) {
                    CloudBasedCore.getInstance().bukkit().getOnlineBukkitPlayers().remove(apiPlayer);
                }
            }
            default -> {
            }
        }
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public void setUniqueId(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }
}
