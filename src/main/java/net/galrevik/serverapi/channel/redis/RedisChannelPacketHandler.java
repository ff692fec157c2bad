/*
 * Carries channel packets over Redis publish/subscribe with Jedis. Outgoing packets become a JSON
 * envelope holding the packet class name, a list of target service names and the packet's own
 * document, published through the core's pooled Redis connection. The constructor starts a thread
 * that takes a pooled Jedis and blocks in subscribe with a RedisMessageReceiver listener; shutdown
 * unsubscribes, interrupts that thread and closes the Jedis. Keys and channel names are entries of
 * the static strings array, filled at class load.
 */
package net.galrevik.serverapi.channel.redis;

import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.redis.RedisPoolConnection;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.AbstractChannelPacketHandler;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

import redis.clients.jedis.Jedis;

public class RedisChannelPacketHandler extends AbstractChannelPacketHandler {

    // decrypted once when the class is loaded
    private static String[] strings;

    /**
     * The same listener is used by the subscriber thread, unsubscribe and isSubscribed.
     */
    private final RedisMessageReceiver pubSub;
    private Thread subscriberThread;
    /**
     * Assigned on the subscriber thread, not on the constructor's thread.
     */
    private Jedis receiver;

    public RedisChannelPacketHandler() {
        this.pubSub = new RedisMessageReceiver();
        // The constructor returns before the background thread has subscribed.
        this.subscribe();
    }


    /**
     * Entry 0 names the thread, 1 is the unsubscribe channel and 16 the subscribe channel. Each
     * sendPacket overload reads its own block: 12-15, 2-6 and 7-11.
     */
    private static void loadStrings() {
        strings = new String[17];
        strings[0] = decryptXor("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptCipher("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptXor("", "");
        strings[7] = decryptCipher("", "");
        strings[8] = decryptCipher("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptCipher("", "");
        strings[12] = decryptXor("", "");
        strings[13] = decryptCipher("", "");
        strings[14] = decryptCipher("", "");
        strings[15] = decryptCipher("", "");
        strings[16] = decryptDes("", "");
    }

    /**
     * DES takes the first 8 bytes of the digest via Arrays.copyOf. Failures print and return null.
     */
    private static String decryptDes(final String encrypted, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same scheme as decryptDes, but the whole digest is the key and the algorithm names come from
     * the literals.
     */
    private static String decryptCipher(final String encrypted, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes, then XORs each char with the key char at keyIndex modulo key length. With a
     * 3-char key, char 4 uses key char 1.
     */
    private static String decryptXor(String encrypted, final String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        final char[] chars = encrypted.toCharArray();
        final int length = chars.length;
        int i = 0;
        while (isLessThan(i, length)) {
            final char c = chars[i];
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            // keyIndex and i advance together, so they stay equal.
            keyIndex++;
            i++;
            // never true
            if (((0x3f ^ 0x2e ^ (0x69 ^ 0x23)) & (0x3b ^ 1 ^ (0x4a ^ 0x2b) ^ -" ".length())) < 0) {
                return null;
            }
        }
        return String.valueOf(builder);
    }

    @Override
    public void shutdown() {
        // Unsubscribing first lets the blocking subscribe call return before the thread is
        // interrupted and its connection closed.
        this.unsubscribe();
        this.subscriberThread.interrupt();
        this.receiver.close();
    }

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    @Override
    public void sendPacket(final ChannelPacket channelPacket) {
        final Document document = channelPacket.createDocument();
        // The envelope is the packet's own createDocument, so its fields sit at the top level as
        // well as under the payload key.
        document.append(strings[12], channelPacket.getClass().getName());
        // This overload sends an empty target list.
        document.append(strings[13], new ArrayList<String>());
        document.append(strings[14], channelPacket.createDocument());
        this.getRedisPoolConnection().getRedisConnection().publish(strings[15], document.toJson());
    }

    @Override
    public void sendPacket(final ChannelPacket channelPacket, final ICloudService... services) {
        final Document document = channelPacket.createDocument();
        document.append(strings[2], channelPacket.getClass().getName());
        // Builds the list of target service names; a parallel stream collected with toList keeps
        // the order of the services array.
        final List<String> serviceNames = Arrays.asList(services).parallelStream().map(ICloudService::getName).collect(Collectors.toList());
        if (channelPacket.isSendManager()) {
            // When sendManager is set, one more name is added after the service names.
            serviceNames.add(strings[3]);
        }
        document.append(strings[4], serviceNames);
        document.append(strings[5], channelPacket.createDocument());
        this.getRedisPoolConnection().getRedisConnection().publish(strings[6], document.toJson());
    }

    static {
        loadStrings();
    }

    @Override
    public void sendPacket(final ChannelPacket channelPacket, final List<ICloudService> services) {
        final Document document = channelPacket.createDocument();
        document.append(strings[7], channelPacket.getClass().getName());
        // Same envelope as the varargs overload, built from the list.
        final List<String> serviceNames = services.parallelStream().map(ICloudService::getName).collect(Collectors.toList());
        if (channelPacket.isSendManager()) {
            serviceNames.add(strings[8]);
        }
        document.append(strings[9], serviceNames);
        document.append(strings[10], channelPacket.createDocument());
        this.getRedisPoolConnection().getRedisConnection().publish(strings[11], document.toJson());
    }

    public boolean isSubscribed() {
        return this.pubSub.isSubscribed();
    }

    public void unsubscribe() {
        final RedisMessageReceiver pubSub = this.pubSub;
        final String[] channels = new String[1];
        // The channel left uses entry 1, while subscribe uses entry 16.
        channels[0] = strings[1];
        pubSub.unsubscribe(channels);
    }

    /**
     * The thread is named from entry 0.
     */
    public void subscribe() {
        (this.subscriberThread = new Thread(() -> {
            // The Jedis is taken from the pool on the new thread; subscribe then blocks that
            // thread, passing messages to pubSub until unsubscribed.
            this.receiver = this.getRedisPoolConnection().getPool().getResource();
            this.receiver.subscribe(this.pubSub, new String[] { strings[16] });
        }, strings[0])).start();
    }

    private RedisPoolConnection getRedisPoolConnection() {
        // Looked up from the core singleton on each call, not cached.
        return Core.getCore().getRedisPoolConnection();
    }
}
