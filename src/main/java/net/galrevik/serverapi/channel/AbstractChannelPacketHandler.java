/*
 * Keeps a registry of channel packets keyed by their class name and leaves sending and shutdown to
 * subclasses, which work from the same map that registerPacket, unregisterPacket and isRegistered
 * read and write. A static initializer also builds private lookup tables. First it fills an
 * integer table, then a string pool decoded from Base64 input, then link specs copied out of that
 * pool. The bootstrap method parses those specs into method-handle call sites. Every table is
 * indexed through the integer table, so the initializers must run in that fixed order.
 */
package net.galrevik.serverapi.channel;

import eu.thesimplecloud.api.service.ICloudService;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.DatabasePlayerUpdatePacket;
import net.galrevik.serverapi.channel.packets.impl.PlayerPerformCommandPacket;
import net.galrevik.serverapi.channel.packets.impl.PlayerRemovePacket;
import net.galrevik.serverapi.channel.packets.impl.PlayerServerConnectPacket;
import net.galrevik.serverapi.channel.packets.impl.TeamNotifyChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.TestChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisClanChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisFriendsChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisPlayerChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisPunishmentPlayerChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisSavedInventoryChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisStatisticsChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.serversettings.ServerSettingsReGetCachePacket;
import net.galrevik.serverapi.channel.packets.impl.serversettings.ServerSettingsUpdatePacket;
import net.galrevik.serverapi.channel.packets.impl.update.DesignUpdatePacket;
import net.galrevik.serverapi.channel.packets.impl.update.PrefixUpdatePacket;
import net.galrevik.serverapi.channel.packets.impl.update.RankUpdatePacket;
import net.galrevik.serverapi.channel.packets.impl.update.RanksUpdatePacket;

public abstract class AbstractChannelPacketHandler {

    /**
     * Maps a packet class's fully qualified name to the single instance registered for it, so
     * there is at most one packet per class.
     */
    public final HashMap<String, ChannelPacket> packets = new HashMap<>();

    /**
     * Looks the key up by class name, so any registered instance of that class counts, whichever
     * object it is.
     */
    public boolean isRegistered(Class<? extends ChannelPacket> packetClass) {
        return this.getPackets().containsKey(packetClass.getName());
    }

    public abstract void shutdown();

    public abstract void sendPacket(ChannelPacket packet, List<ICloudService> serverNames);

    /**
     * A second registration of the same class replaces the earlier instance under that name.
     */
    public void registerPacket(ChannelPacket packet) {
        this.packets.put(packet.getClass().getName(), packet);
    }

    public abstract void sendPacket(ChannelPacket packet, ICloudService... names);

    /**
     * Returns this so a handler can be created and loaded in one chained expression.
     */
    public AbstractChannelPacketHandler registerDefaultPackets() {
        registerPacket(new TeamNotifyChannelPacket());
        registerPacket(new DesignUpdatePacket());
        registerPacket(new PrefixUpdatePacket());
        registerPacket(new TestChannelPacket());
        registerPacket(new RankUpdatePacket());
        registerPacket(new PlayerPerformCommandPacket());
        registerPacket(new PlayerServerConnectPacket());
        registerPacket(new PlayerRemovePacket());
        registerPacket(new ServerSettingsUpdatePacket());
        registerPacket(new ServerSettingsReGetCachePacket());
        registerPacket(new RanksUpdatePacket());
        registerPacket(new DatabasePlayerUpdatePacket());
        registerPacket(new RedisPlayerChannelPacket());
        registerPacket(new RedisPunishmentPlayerChannelPacket());
        registerPacket(new RedisStatisticsChannelPacket());
        registerPacket(new RedisFriendsChannelPacket());
        registerPacket(new RedisSavedInventoryChannelPacket());
        registerPacket(new RedisClanChannelPacket());

        return this;
    }

    /**
     * Hands out the live map itself, so callers that change it change the registry.
     */
    public HashMap<String, ChannelPacket> getPackets() {
        return packets;
    }

    /**
     * The two-argument remove drops the entry only while the name still maps to an instance equal
     * to the given one. A newer instance of the same class stays registered.
     */
    public void unregisterPacket(ChannelPacket packet) {
        this.packets.remove(packet.getClass().getName(), packet);
    }

    public abstract void sendPacket(ChannelPacket packet);

    private static String decryptDes(String text, String decryptionKey) {
        String decryptedText = null;

        try {
            byte[] key = MessageDigest.getInstance("").digest(decryptionKey.getBytes(StandardCharsets.UTF_8));
            // numbers[6] is 8, so the digest is cut or zero-padded to the eight key bytes DES
            // uses.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(key, numbers[6]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // numbers[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(numbers[3], secretKey);

            byte[] cipherText = Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8));
            decryptedText = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedText;
    }

    private static String decryptCipherText(String text, String decryptionKey) {
        String decryptedText = null;

        try {
            // Unlike decryptDes, the whole digest becomes the key, with no trimming to a fixed
            // length.
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(decryptionKey.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[3], key);

            byte[] cipherText = Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8));
            decryptedText = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedText;
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String obfString(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        char[] objChars = obj.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        char[] charKey = key.toCharArray();
        // numbers[0] is 0, so the key index starts at the first key character. With key "ab",
        // characters 0, 1 and 2 are XORed with a, b and a.
        int b = numbers[0];
        for (char c : objChars) {
            c ^= (charKey[b % charKey.length]);
            stringBuilder.append(c);
            b++;
        }
        return String.valueOf(stringBuilder);
    }

    // Resolves a call site from the link spec at the given index: owner, name, kind length and descriptor or type index
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // Picks the spec whose index is the site name parsed as an integer, then splits it on
            // the separator held in stringPool[0].
            String[] parsedData = linkSpecs[Integer.parseInt(siteIndex)].split(stringPool[numbers[0]]);

            Class where = Class.forName(parsedData[numbers[0]]);
            String method = parsedData[numbers[1]];

            MethodHandle handle = null;

            // The length of the third field, not its content, selects the kind of handle.
            int length = parsedData[numbers[2]].length();

            // Lengths up to 2 mean a method. The fourth field is then a descriptor string,
            // resolved through this class's loader.
            if (length <= numbers[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parsedData[numbers[3]], AbstractChannelPacketHandler.class.getClassLoader());

                // Length 2 gives an instance method. Shorter lengths give a static one.
                if (length == numbers[3]) {
                    handle = lookup.findVirtual(where, method, descriptor);
                } else {
                    handle = lookup.findStatic(where, method, descriptor);
                }
            } else {
                // Lengths of 3 and above mean a field. The fourth field is then an index into
                // linkClasses that supplies the field type.
                Class typeLookup = linkClasses[Integer.parseInt(parsedData[numbers[3]])];

                // Length 3 gives an instance getter, 4 a static getter and 5 an instance setter.
                // Any greater length falls through to a static setter.
                if (length == numbers[2]) {
                    handle = lookup.findGetter(where, method, typeLookup);
                } else if (length == numbers[4]) {
                    handle = lookup.findStaticGetter(where, method, typeLookup);
                } else if (length == numbers[5]) {
                    handle = lookup.findSetter(where, method, typeLookup);
                } else {
                    handle = lookup.findStaticSetter(where, method, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target permanently once the site is linked.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // A bad spec, an unknown class or a failed lookup is printed, and the method then
            // returns null instead of a call site.
            ex.printStackTrace();
        }
        return null;
    }

    private static void initStringPool() {
        // numbers[9] is 9, so the pool has slots 0 through 8. The writes below reach every slot,
        // in a scrambled order.
        stringPool = new String[numbers[9]];

        stringPool[numbers[0]] = obfString("", "");
        stringPool[numbers[1]] = decryptDes("", "");
        stringPool[numbers[3]] = obfString("", "");
        stringPool[numbers[2]] = decryptDes("", "");
        stringPool[numbers[4]] = decryptDes("", "");
        stringPool[numbers[5]] = decryptDes("", "");
        stringPool[numbers[8]] = decryptCipherText("", "");
        stringPool[numbers[7]] = decryptDes("", "");
        stringPool[numbers[6]] = obfString("", "");
    }

    private static void initNumbers() {
        numbers = new int[10];
        // Evaluates to 1 & (1 ^ -1), which is 1 & -2, giving 0.
        numbers[0] = (" ".length() & (" ".length() ^ -" ".length()));
        // After this method the table reads 0, 1, 3, 2, 4, 5, 8, 7, 6, 9 for indices 0 through 9.
        numbers[1] = " ".length();
        numbers[2] = "   ".length();
        numbers[3] = "  ".length();
        numbers[4] = 4;
        numbers[5] = 5;
        numbers[6] = 8;
        numbers[7] = 7;
        numbers[8] = 6;
        numbers[9] = 9;
    }

    private static void initLinkSpecs() {
        // numbers[6] is 8, and the eight assignments below fill indices 0 to 7 with pool entries 1
        // to 8. Pool entry 0 stays the field separator.
        linkSpecs = new String[numbers[6]];
        linkSpecs[numbers[0]] = stringPool[numbers[1]];
        linkSpecs[numbers[4]] = stringPool[numbers[3]];
        linkSpecs[numbers[7]] = stringPool[numbers[2]];
        linkSpecs[numbers[2]] = stringPool[numbers[4]];
        linkSpecs[numbers[8]] = stringPool[numbers[5]];
        linkSpecs[numbers[5]] = stringPool[numbers[8]];
        linkSpecs[numbers[1]] = stringPool[numbers[7]];
        linkSpecs[numbers[3]] = stringPool[numbers[6]];

        // The table has one slot, so a field spec's type index can only be 0, which is HashMap.
        linkClasses = new Class[numbers[1]];
        linkClasses[numbers[0]] = HashMap.class;
    }

    private static Class[] linkClasses;
    private static String[] linkSpecs;
    private static int[] numbers;
    private static String[] stringPool;

    static {
        // The string pool indexes through numbers, and the link specs copy from the string pool,
        // so the initializers must keep this order.
        initNumbers();
        initStringPool();
        initLinkSpecs();
    }
}
