/*
 * RedisConnection binds a Jedis client to the thread that constructs it and offers set, get,
 * delete, key listing, publish, subscribe, expiry, existence and ping calls on that client. Every
 * field access and library call in the public methods goes through a private static helper. On
 * first use, a helper links a call site through bootstrap, which splits an entry of bootstrapNames
 * into owner, member and descriptor, and it keeps the site or the linkage failure in its own
 * Linkage.cache cell. The static block must fill stringConstants before bootstrapNames, because
 * the names and the split separator come from it. Instances are tracked in a static map keyed by
 * thread id: save closes any earlier holder of the id before storing, close hands the key and
 * instance to removeMapping, and checkClose closes instances whose last action plus timeout has
 * passed.
 */
package net.galrevik.database.redis;

import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

public class RedisConnection {

    /**
     * Public static map of connections keyed by the boxed thread id, shared by all instances. The
     * methods of this class reach a map only through the connections helper, connectionsAlt and
     * connectionsAlt2 to connectionsAlt5, whose ConcurrentHashMap return type matches this field;
     * outside code can also read it directly or through getConnections.
     */
    public static final ConcurrentHashMap<Long, RedisConnection> connections = new ConcurrentHashMap<>();

    /**
     * The client every Redis call runs on. It is not final, so reconnect can install a replacement
     * through setJedisAlt2. It may hold null, which isConnectionActive reports as inactive and
     * reconnect skips when closing.
     */
    public Jedis jedis;
    /**
     * Id of the thread that ran the constructor, fixed once set. The per-call checks compare a
     * value read for this connection with the calling thread's id. When they differ they log a
     * message, and the call still goes ahead.
     */
    public final long threadId;
    /**
     * Allowed idle span: 2_000 from the one-argument constructor, or the caller's value from the
     * two-argument one. checkClose adds the value from timeOutOfAlt to the last-action value to
     * get the deadline it compares against.
     */
    public final long timeOut;
    /**
     * Last-action value, written by the setLastAction helpers in the constructors and read through
     * lastActionOf in checkClose and lastActionOfAlt in getLastAction; nothing shown updates it
     * after construction.
     */
    public long lastAction;

    // Tables used to resolve the dynamically linked call sites.
    private static String[] stringConstants;
    /**
     * Forty-nine link descriptors indexed by a call site's numeric name. initBootstrapTables
     * writes each slot from 0 to 48 exactly once from stringConstants[10] to [58], in a shuffled
     * order. bootstrap splits an entry on stringConstants[9] into owner class, member name,
     * descriptor or class index, and a kind marker whose length picks the lookup.
     */
    private static String[] bootstrapNames;
    /**
     * Field types for the getter and setter kinds in bootstrap, chosen by the decimal index in a
     * descriptor's third part: 0 is Jedis, 1 is long, 2 is ConcurrentHashMap and 3 is PrintStream.
     */
    private static Class[] bootstrapClasses;

    static {
        // Order matters. initBootstrapTables copies out of stringConstants, so running it first
        // would dereference a null array. Any exception that escapes either call fails class
        // initialization with ExceptionInInitializerError, and every later use of the class then
        // fails as well.
        initStringConstants();
        initBootstrapTables();
    }

    public RedisConnection(Jedis jedis) {
        // Java lets a final field be assigned only once in the constructor, so threadId and
        // timeOut are set directly while the client and last-action values go through linked
        // helpers.
        setJedis(this, jedis);
        // The id comes from whichever thread runs the constructor, read through currentThread and
        // then getId. Later calls from any other thread only add a log message before doing their
        // work.
        this.threadId = getId(currentThread());
        setLastAction(this, currentTime());
        // The int literal is widened by the cast. checkClose closes the instance only when the
        // current-time value is strictly greater than last action plus this 2_000. For example, a
        // last action of 10_000 gives a deadline of 12_000, and a time of exactly 12_000 does not
        // close it.
        this.timeOut = (long) 2_000;
        // A second last-action write through a separate helper, set 1000 past the value
        // currentTimeAlt returns. It runs after setLastAction, so if both helpers reach the same
        // field, this later value is the one kept.
        setLastActionAlt(this, currentTimeAlt()+1000L);

        // Registration comes last, so the instance handed to register already carries its client,
        // thread id, timeout and last-action values.
        register(this);
    }

    /**
     * Same steps as the one-argument constructor, but through its own set of helper cells and with
     * the caller choosing the timeout. A timeout of zero makes checkClose close the instance as
     * soon as the current-time value passes the last-action value.
     */
    public RedisConnection(Jedis jedis, long timeOut) {
        setJedisAlt(this, jedis);
        this.threadId = getIdAlt(currentThreadAlt());
        setLastActionAlt2(this, currentTimeAlt3());
        this.timeOut = timeOut;
        setLastActionAlt3(this, currentTimeAlt4()+1000L);

        // As in the other constructor, registration follows every field assignment, so a
        // registered instance is never missing its thread id or timeout.
        registerAlt(this);
    }

    /**
     * Walks the values of the map returned by connectionsAlt and calls closeConnection on each
     * instance past its deadline. An iterator over a ConcurrentHashMap view is weakly consistent,
     * so entries removed while closing do not raise ConcurrentModificationException. Entries added
     * during the walk may or may not be visited.
     */
    public static void checkClose() {
        Iterator iterator = iteratorOf(valuesOf(connectionsAlt()));
        while (hasNext(iterator)) {
            RedisConnection connection = (RedisConnection) next(iterator);
            // The comparison is strict. With lastActionOf giving 10_000 and timeOutOfAlt giving
            // 2_000, a current value of 12_001 closes the instance and 12_000 leaves it open.
            if (currentTimeAlt2() > lastActionOf(connection) + timeOutOfAlt(connection)) {
                closeConnection(connection);
            }
        }
    }

    /**
     * Replaces the client only when isConnectionActive reports false, closing the old client first
     * when one is present, so calling this on a healthy connection does nothing.
     */
    public void reconnect() {
        // Passing this as an argument selects the static isConnectionActive(RedisConnection)
        // helper in cell 97, not the instance method of the same name.
        if (isConnectionActive(this)){
            return;
        }

        // The null check and the close read the client through two separate helpers, jedisOfAlt12
        // and jedisOfAlt13, each with its own cell.
        if (jedisOfAlt12(this) != null){
            closeJedisAlt(jedisOfAlt13(this));
        }

        // Read from the innermost call outward: getCore supplies a Core, getPoolConnection takes
        // it, getPool yields a JedisPool, getResource takes a Jedis from that pool, and
        // setJedisAlt2 stores it on this instance.
        setJedisAlt2(this, getResource(getPool(getPoolConnection(getCore()))));
        // Builds stringConstants[8] followed by this connection's thread id and prints it with
        // println to the stream that systemOut returns.
        println(systemOut(), builderToStringAlt6(appendLongAlt6(appendStringAlt6(new StringBuilder(), stringConstants[8]), threadIdOfAlt8(this))));
    }

    /**
     * Reads the timeout through the timeOutOf helper in cell 30, not the field expression.
     */
    public long getTimeOut() {
        return timeOutOf(this);
    }

    /**
     * Active means all three hold: the client is present, isConnected reports true for it, and
     * isBroken reports false. Each test reads the client through its own helper, so the client is
     * fetched three times.
     */
    public boolean isConnectionActive() {
        if (jedisOfAlt3(this) == null){
            return false;
        } else if (!isConnected(jedisOfAlt4(this))) {
            return false;
        }

        // The conditional operator binds more loosely than &, so the false branch is 1 & 1, which
        // is 1. A broken client yields 0 and false; any other yields 1 and true.
        return (isBroken(jedisOfAlt5(this)) ? 0 : 1 & 1) != 0;
    }

    /**
     * Passes key and value to setKey along with the client from jedisOfAlt6, and drops the String
     * it returns. If the calling thread's id differs from this connection's, a message made of
     * stringConstants[0] and the caller's id goes to logMessageAlt2 first, and the write still
     * goes ahead.
     */
    public void set(String key, String value) {
        // The id used in the comparison and the id put in the message come from two separate
        // helper calls, currentThreadIdAlt3 and currentThreadIdAlt4.
        if (threadIdOfAlt3(this) != currentThreadIdAlt3()) {
            logMessageAlt2(builderToStringAlt2(appendLongAlt2(appendStringAlt2(new StringBuilder(), stringConstants[0]), currentThreadIdAlt4())));
        }
        setKey(jedisOfAlt6(this), key, value);
    }

    /**
     * Returns the String that jedisGet gives for key. It first runs the same thread check as set,
     * with the text stringConstants[5] and its own helper cells 77 to 83.
     */
    public String get(String key) {
        if (threadIdOfAlt6(this) != currentThreadIdAlt7()) {
            logMessageAlt4(builderToStringAlt4(appendLongAlt4(appendStringAlt4(new StringBuilder(), stringConstants[5]), currentThreadIdAlt8())));
        }
        return jedisGet(jedisOfAlt9(this), key);
    }

    /**
     * Passes key to delKey and drops the Long result. The thread check uses stringConstants[6],
     * and its message puts the caller's id after that text.
     */
    public void del(String key) {
        if (threadIdOf(this) != currentThreadId()) {
            logMessage(builderToString(appendLong(appendString(new StringBuilder(), stringConstants[6]), currentThreadIdAlt0())));
        }
        delKey(jedisOf(this), key);
    }

    /**
     * Unlike the other key methods, this one runs no thread check. The prefix goes unchanged as
     * the pattern argument of keysMatching, with nothing added to it, and the Set from that call
     * is returned as is.
     */
    public Set<String> keys(String prefix) {
        return keysMatching(jedisOfAlt10(this), prefix);
    }

    /**
     * Passes channel and message to publishMessage and drops its Long result. The thread check
     * uses stringConstants[3] and the helpers in cells 10 to 16.
     */
    public void publish(String channel, String message) {
        if (threadIdOfAlt(this) != currentThreadIdAlt()) {
            logMessageAlt(builderToStringAlt(appendLongAlt(appendStringAlt(new StringBuilder(), stringConstants[3]), currentThreadIdAlt2())));
        }
        publishMessage(jedisOfAlt(this), channel, message);
    }

    /**
     * Wraps the single channel in a one-element array to match the String[] parameter of
     * subscribeChannels. The thread check uses stringConstants[2], and this method returns only
     * when the subscribeChannels call returns.
     */
    public void subscribe(JedisPubSub pubSub, String channel) {
        if (threadIdOfAlt4(this) != currentThreadIdAlt5()) {
            logMessageAlt3(builderToStringAlt3(appendLongAlt3(appendStringAlt3(new StringBuilder(), stringConstants[2]), currentThreadIdAlt6())));
        }
        subscribeChannels(jedisOfAlt7(this), pubSub, new String[]{channel});
    }

    /**
     * Passes key and time to expireKey, whose handle type takes a primitive long and returns a
     * Long, and drops that result. The thread check uses stringConstants[1].
     */
    public void expire(String key, long time) {
        if (threadIdOfAlt7(this) != currentThreadIdAlt9()) {
            logMessageAlt5(builderToStringAlt5(appendLongAlt5(appendStringAlt5(new StringBuilder(), stringConstants[1]), currentThreadIdAlt10())));
        }
        expireKey(jedisOfAlt11(this), key, time);
    }

    /**
     * Converts the Boolean from existsKey to a boolean through unboxBoolean. The thread check uses
     * stringConstants[4] and cells 125 to 131.
     */
    public boolean exists(String key) {
        if (threadIdOfAlt12(this) != currentThreadIdAlt11()) {
            logMessageAlt6(builderToStringAlt7(appendLongAlt7(appendStringAlt7(new StringBuilder(), stringConstants[4]), currentThreadIdAlt12())));
        }
        return unboxBoolean(existsKey(jedisOfAlt13b(this), key));
    }

    /**
     * The inner call has a single Jedis argument, so it resolves to the static ping(Jedis) helper
     * in cell 142, not back to this method. The thread check uses stringConstants[7].
     */
    public String ping() {
        if (threadIdOfAlt13(this) != currentThreadIdAlt13()) {
            logMessageAlt7(builderToStringAlt8(appendLongAlt8(appendStringAlt8(new StringBuilder(), stringConstants[7]), currentThreadIdAlt14())));
        }
        return ping(jedisOfAlt14(this));
    }

    /**
     * Synchronized on the instance, so concurrent close calls on the same connection run one after
     * the other instead of interleaving.
     */
    public synchronized void close() {
        // Any Exception from closing the client is swallowed so that the map removal below still
        // runs. An Error, such as a LinkageError rethrown from a helper cell, is not caught and
        // skips the removal.
        try {
            closeJedis(jedisOfAlt2(this));
        } catch (Exception ignored) { }
        // removeMapping receives the map, the boxed thread id and this instance, so the instance
        // is passed as the expected value alongside the key.
        removeMapping(connections(), boxLong(threadIdOfAlt2(this)), this);
    }

    /**
     * Returns the map from connectionsAlt5 in cell 144, not by reading the field expression.
     */
    public static ConcurrentHashMap<Long, RedisConnection> getConnections() {
        return connectionsAlt5();
    }

    /**
     * Returns the client read through jedisOfAlt8; it may be null before reconnect has run.
     */
    public Jedis getJedis() {
        return jedisOfAlt8(this);
    }

    /**
     * Reads the thread id through threadIdOfAlt5 in cell 74.
     */
    public long getThreadId() {
        return threadIdOfAlt5(this);
    }

    /**
     * Reads the last-action value through lastActionOfAlt in cell 76.
     */
    public long getLastAction() {
        return lastActionOfAlt(this);
    }

    /**
     * Keeps one connection per thread id. If containsKey finds the given connection's id, the
     * instance mapped there is fetched and passed to closeConnectionAlt. Then mapPut stores the
     * given connection under that id.
     */
    public static void save(RedisConnection redisConnection) {
        // Each of the three map calls boxes the thread id afresh. ConcurrentHashMap compares Long
        // keys with equals, so separate boxes of the same id still match.
        if (containsKey(connectionsAlt2(), boxLongAlt(threadIdOfAlt9(redisConnection)))) {
            RedisConnection connection = (RedisConnection) mapGet(connectionsAlt3(), boxLongAlt2(threadIdOfAlt10(redisConnection)));
            closeConnectionAlt(connection);
        }

        // The put runs whether or not an earlier entry existed, so a found entry is replaced after
        // being closed.
        mapPut(connectionsAlt4(), boxLongAlt3(threadIdOfAlt11(redisConnection)), redisConnection);
    }

    /**
     * Fills the 59 slots in index order, each through one of the three decoders. Slots 0 to 8 hold
     * the texts used in the public methods' messages, slot 9 is the separator that bootstrap
     * splits on, and slots 10 to 58 become bootstrapNames. The DES and digest-keyed decoders
     * return null on failure and leave that slot null. decryptXor has no catch, so its failures
     * propagate out of class initialization.
     */
    private static void initStringConstants() {
        stringConstants = new String[59];
        stringConstants[0] = decryptXor("", "");
        stringConstants[1] = decryptDes("", "");
        stringConstants[2] = decryptXor("", "");
        stringConstants[3] = decryptDes("", "");
        stringConstants[4] = decryptDigestKeyed("", "");
        stringConstants[5] = decryptDes("", "");
        stringConstants[6] = decryptDes("", "");
        stringConstants[7] = decryptDes("", "");
        stringConstants[8] = decryptDes("", "");
        stringConstants[9] = decryptXor("", "");
        stringConstants[10] = decryptXor("", "");
        stringConstants[11] = decryptXor("", "");
        stringConstants[12] = decryptDes("", "");
        stringConstants[13] = decryptXor("", "");
        stringConstants[14] = decryptDes("", "");
        stringConstants[15] = decryptDigestKeyed("", "");
        stringConstants[16] = decryptXor("", "");
        stringConstants[17] = decryptDes("", "");
        stringConstants[18] = decryptXor("", "");
        stringConstants[19] = decryptDigestKeyed("", "");
        stringConstants[20] = decryptDes("", "");
        stringConstants[21] = decryptXor("", "");
        stringConstants[22] = decryptDigestKeyed("", "");
        stringConstants[23] = decryptXor("", "");
        stringConstants[24] = decryptDigestKeyed("", "");
        stringConstants[25] = decryptDigestKeyed("", "");
        stringConstants[26] = decryptDes("", "");
        stringConstants[27] = decryptDes("", "");
        stringConstants[28] = decryptDes("", "");
        stringConstants[29] = decryptDigestKeyed("", "");
        stringConstants[30] = decryptDigestKeyed("", "");
        stringConstants[31] = decryptDes("", "");
        stringConstants[32] = decryptDes("", "");
        stringConstants[33] = decryptDigestKeyed("", "");
        stringConstants[34] = decryptDigestKeyed("", "");
        stringConstants[35] = decryptDes("", "");
        stringConstants[36] = decryptDes("", "");
        stringConstants[37] = decryptXor("", "");
        stringConstants[38] = decryptDes("", "");
        stringConstants[39] = decryptDigestKeyed("", "");
        stringConstants[40] = decryptDigestKeyed("", "");
        stringConstants[41] = decryptXor("", "");
        stringConstants[42] = decryptDigestKeyed("", "");
        stringConstants[43] = decryptDes("", "");
        stringConstants[44] = decryptDes("", "");
        stringConstants[45] = decryptDigestKeyed("", "");
        stringConstants[46] = decryptDigestKeyed("", "");
        stringConstants[47] = decryptXor("", "");
        stringConstants[48] = decryptDes("", "");
        stringConstants[49] = decryptDigestKeyed("", "");
        stringConstants[50] = decryptXor("", "");
        stringConstants[51] = decryptDigestKeyed("", "");
        stringConstants[52] = decryptXor("", "");
        stringConstants[53] = decryptXor("", "");
        stringConstants[54] = decryptDigestKeyed("", "");
        stringConstants[55] = decryptDigestKeyed("", "");
        stringConstants[56] = decryptXor("", "");
        stringConstants[57] = decryptDes("", "");
        stringConstants[58] = decryptXor("", "");
    }

    /**
     * Copies stringConstants[10] to [58] into bootstrapNames so that each of the 49 slots is
     * written exactly once, then records the four field types that bootstrap may need. A slot is
     * addressed by the call site's numeric name, so moving a copy changes which member that site
     * links to.
     */
    private static void initBootstrapTables() {
        bootstrapNames = new String[49];
        bootstrapNames[23] = stringConstants[10];
        bootstrapNames[27] = stringConstants[11];
        bootstrapNames[42] = stringConstants[12];
        bootstrapNames[21] = stringConstants[13];
        bootstrapNames[15] = stringConstants[14];
        bootstrapNames[46] = stringConstants[15];
        bootstrapNames[40] = stringConstants[16];
        bootstrapNames[17] = stringConstants[17];
        bootstrapNames[44] = stringConstants[18];
        bootstrapNames[24] = stringConstants[19];
        bootstrapNames[3] = stringConstants[20];
        bootstrapNames[30] = stringConstants[21];
        bootstrapNames[33] = stringConstants[22];
        bootstrapNames[9] = stringConstants[23];
        bootstrapNames[28] = stringConstants[24];
        bootstrapNames[18] = stringConstants[25];
        bootstrapNames[34] = stringConstants[26];
        bootstrapNames[41] = stringConstants[27];
        bootstrapNames[1] = stringConstants[28];
        bootstrapNames[25] = stringConstants[29];
        bootstrapNames[19] = stringConstants[30];
        bootstrapNames[5] = stringConstants[31];
        bootstrapNames[22] = stringConstants[32];
        bootstrapNames[7] = stringConstants[33];
        bootstrapNames[13] = stringConstants[34];
        bootstrapNames[38] = stringConstants[35];
        bootstrapNames[11] = stringConstants[36];
        bootstrapNames[16] = stringConstants[37];
        bootstrapNames[48] = stringConstants[38];
        bootstrapNames[47] = stringConstants[39];
        bootstrapNames[8] = stringConstants[40];
        bootstrapNames[20] = stringConstants[41];
        bootstrapNames[35] = stringConstants[42];
        bootstrapNames[0] = stringConstants[43];
        bootstrapNames[12] = stringConstants[44];
        bootstrapNames[37] = stringConstants[45];
        bootstrapNames[45] = stringConstants[46];
        bootstrapNames[2] = stringConstants[47];
        bootstrapNames[43] = stringConstants[48];
        bootstrapNames[6] = stringConstants[49];
        bootstrapNames[32] = stringConstants[50];
        bootstrapNames[29] = stringConstants[51];
        bootstrapNames[31] = stringConstants[52];
        bootstrapNames[14] = stringConstants[53];
        bootstrapNames[10] = stringConstants[54];
        bootstrapNames[26] = stringConstants[55];
        bootstrapNames[39] = stringConstants[56];
        bootstrapNames[36] = stringConstants[57];
        bootstrapNames[4] = stringConstants[58];
        // Only four field types exist, so a descriptor whose third part names index 4 or higher
        // fails inside bootstrap's try and ends in null.
        bootstrapClasses = new Class[4];
        bootstrapClasses[3] = PrintStream.class;
        bootstrapClasses[0] = Jedis.class;
        bootstrapClasses[1] = long.class;
        bootstrapClasses[2] = ConcurrentHashMap.class;
    }

    /**
     * Base64-decodes the input, decrypts it with DES under a key derived from a digest of the key
     * text, and reads the result as UTF-8. Any Exception, such as invalid Base64, an unknown
     * digest algorithm or bad padding, is printed and turned into null.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            byte[] keyDigest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // DES takes an 8-byte key, so only the first 8 bytes of the digest are used. A 32-byte
            // digest, for example, keeps bytes 0 to 7 and drops the other 24.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(keyDigest, 8), "DES");
            // A bare algorithm name leaves the mode and padding to the provider's defaults, so the
            // encrypted input must have been made with those same defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decoded = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, and XORs each character with the key character
     * at the same position modulo the key length. For example, a 3-character key applies key
     * characters 0, 1, 2, 0, 1 to the first five characters. Nothing is caught here, so invalid
     * Base64 raises IllegalArgumentException to the caller.
     */
    private static String decryptXor(String encrypted, String key) {
        String decoded = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            // XOR with the same key character is its own inverse, so running the result through
            // the same loop with the same key restores the decoded text.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Works like decryptDes, except that the whole digest becomes the key and both the key
     * algorithm and the cipher transformation come from literals, so the digest length must suit
     * that cipher. Failures print a stack trace and return null.
     */
    private static String decryptDigestKeyed(String encrypted, String key) {
        try {
            byte[] keyDigest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyDigest, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decoded = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a call-site index into a handle; each entry holds owner, member, descriptor or field type
    // index, and a marker whose length selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The numeric site name selects a bootstrapNames entry. A name that is not a decimal
            // number, or that falls outside 0 to 48, throws inside the try and ends in null.
            String[] parts = bootstrapNames[Integer.parseInt(siteName)].split(stringConstants[9]);
            // Class.forName with only a name also initializes the owner class, which runs its
            // static initializers the first time a site names it.
            Class<?> owner = Class.forName(parts[0]);
            String memberName = parts[1];
            MethodHandle handle = null;
            // Only the length of the fourth part matters, not its characters. Lengths 0 to 2
            // select a method lookup, and longer ones select a field access.
            int kind = parts[3].length();
            if (kind <= 2) {
                // For methods, the third part is a JVM method descriptor, resolved with this
                // class's loader so that types such as Jedis and JedisPool can be found.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[2],
                        RedisConnection.class.getClassLoader());
                // Length 2 gives a virtual lookup, whose handle takes the receiver as its first
                // parameter; for example, a (Jedis,String)String site fits an instance method on
                // Jedis that takes one String. Lengths 0 and 1 give a static lookup.
                if (kind == 2) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For fields, the third part is a decimal index into bootstrapClasses that names
                // the field's type.
                Class fieldType = bootstrapClasses[Integer.parseInt(parts[2])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // any greater length a static setter. An instance getter's handle takes the owner
                // object, so a (RedisConnection)long site fits a long field of this class.
                if (kind == 3) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == 4) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == 5) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite fixes its target permanently, so a site never relinks once
            // resolved.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // A failure yields null instead of a call site. Linkage.link then rejects the null
            // with a ClassCastException wrapped in a BootstrapMethodError, which the calling
            // helper stores in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Site type for println in cell 106: a virtual handle taking the PrintStream receiver and the
     * String to print, returning nothing.
     */
    private static MethodType typePrintlnArgs() {

        return MethodType.methodType(void.class, new Class[]{PrintStream.class, String.class});
    }

    /**
     * Site type shared by logMessage and logMessageAlt to logMessageAlt7: one String argument and
     * a void result.
     */
    private static MethodType typeStringVoid() {

        return MethodType.methodType(void.class, new Class[]{String.class});
    }

    /**
     * Site type for closeJedis and closeJedisAlt: takes the client and returns nothing.
     */
    private static MethodType typeJedisVoid() {

        return MethodType.methodType(void.class, new Class[]{Jedis.class});
    }

    /**
     * Site type for getCore: no arguments, returning the Core instance that starts the pool chain
     * in reconnect.
     */
    private static MethodType typeNoArgCore() {

        return MethodType.methodType(Core.class, new Class[0]);
    }

    /**
     * Site type for mapGet: map and key in, Object out, so save casts the result to
     * RedisConnection.
     */
    private static MethodType typeMapKeyObject() {

        return MethodType.methodType(Object.class, new Class[]{ConcurrentHashMap.class, Object.class});
    }

    /**
     * Site type for every appendString variant: builder and text in, builder out, which is what
     * lets the message calls chain.
     */
    private static MethodType typeBuilderAppendString() {

        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, String.class});
    }

    /**
     * Site type for existsKey: returns a boxed Boolean, which unboxBoolean then turns into a
     * primitive.
     */
    private static MethodType typeJedisKeyBoolean() {

        return MethodType.methodType(Boolean.class, new Class[]{Jedis.class, String.class});
    }

    /**
     * Site type for expireKey: the third parameter is a primitive long and the result a boxed
     * Long. link compares types with equals, so swapping long for Long here would fail linking.
     */
    private static MethodType typeJedisKeyLongLong() {

        return MethodType.methodType(Long.class, new Class[]{Jedis.class, String.class, long.class});
    }

    /**
     * Site type for next: an Iterator in and an Object out, which checkClose casts to
     * RedisConnection.
     */
    private static MethodType typeIteratorObject() {

        return MethodType.methodType(Object.class, new Class[]{Iterator.class});
    }

    /**
     * Site type for systemOut: no arguments, returning the PrintStream that reconnect prints to.
     */
    private static MethodType typeNoArgPrintStream() {

        return MethodType.methodType(PrintStream.class, new Class[0]);
    }

    /**
     * Site type for containsKey: map and key in, primitive boolean out.
     */
    private static MethodType typeMapKeyBool() {

        return MethodType.methodType(Boolean.TYPE, new Class[]{ConcurrentHashMap.class, Object.class});
    }

    /**
     * Site type for register, registerAlt, closeConnection and closeConnectionAlt: takes a
     * RedisConnection and returns nothing.
     */
    private static MethodType typeConnVoid() {

        return MethodType.methodType(void.class, new Class[]{RedisConnection.class});
    }

    /**
     * Site type for mapPut: map, key and value in, the Object result ignored by save.
     */
    private static MethodType typeMapKeyValueObject() {

        return MethodType.methodType(Object.class, new Class[]{ConcurrentHashMap.class, Object.class, Object.class});
    }

    /**
     * Site type for jedisGet: the client and key in, a String out.
     */
    private static MethodType typeJedisKey() {

        return MethodType.methodType(String.class, new Class[]{Jedis.class, String.class});
    }

    /**
     * Site type for removeMapping: map, key and expected value in, a primitive boolean out.
     */
    private static MethodType typeMapKeyValueBool() {

        return MethodType.methodType(Boolean.TYPE, new Class[]{ConcurrentHashMap.class, Object.class, Object.class});
    }

    /**
     * Site type for isConnected and isBroken: the client in, a primitive boolean out.
     */
    private static MethodType typeJedisBool() {

        return MethodType.methodType(Boolean.TYPE, new Class[]{Jedis.class});
    }

    /**
     * Site type for getResource: a JedisPool in, a Jedis out.
     */
    private static MethodType typeJedisFromPool() {

        return MethodType.methodType(Jedis.class, new Class[]{JedisPool.class});
    }

    /**
     * Site type for delKey: the client and key in, a boxed Long out.
     */
    private static MethodType typeJedisKeyLong() {

        return MethodType.methodType(Long.class, new Class[]{Jedis.class, String.class});
    }

    /**
     * Site type for unboxBoolean: a boxed Boolean in, a primitive boolean out.
     */
    private static MethodType typeBoxedBool() {

        return MethodType.methodType(Boolean.TYPE, new Class[]{Boolean.class});
    }

    /**
     * Site type for the no-argument map helpers connections and connectionsAlt to connectionsAlt5.
     */
    private static MethodType typeNoArgMap() {

        return MethodType.methodType(ConcurrentHashMap.class, new Class[0]);
    }

    /**
     * Site type for keysMatching: the client and pattern in, a raw Set out.
     */
    private static MethodType typeJedisKeySet() {

        return MethodType.methodType(Set.class, new Class[]{Jedis.class, String.class});
    }

    /**
     * Site type for the clock and thread-id helpers: no arguments and a primitive long result,
     * used by every currentThreadId and currentTime variant.
     */
    private static MethodType typeNoArgLong() {

        return MethodType.methodType(Long.TYPE, new Class[0]);
    }

    /**
     * Site type for every jedisOf variant: a RedisConnection in, its Jedis out.
     */
    private static MethodType typeConnJedis() {

        return MethodType.methodType(Jedis.class, new Class[]{RedisConnection.class});
    }

    /**
     * Site type for setKey: the client, key and value in, a String out.
     */
    private static MethodType typeJedisKeyValueString() {

        return MethodType.methodType(String.class, new Class[]{Jedis.class, String.class, String.class});
    }

    /**
     * Site type for publishMessage: the client, channel and message in, a boxed Long out.
     */
    private static MethodType typeJedisKeyValueLong() {

        return MethodType.methodType(Long.class, new Class[]{Jedis.class, String.class, String.class});
    }

    /**
     * Site type for getPool: a RedisPoolConnection in, its JedisPool out.
     */
    private static MethodType typePoolFromConn() {

        return MethodType.methodType(JedisPool.class, new Class[]{RedisPoolConnection.class});
    }

    /**
     * Signature that bootstrap must match exactly: Lookup, site name and MethodType in, CallSite
     * out. bootstrapHandle resolves bootstrap with it.
     */
    private static MethodType bootstrapType() {

        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Site type for the static isConnectionActive helper used by reconnect.
     */
    private static MethodType typeConnBool() {

        return MethodType.methodType(Boolean.TYPE, new Class[]{RedisConnection.class});
    }

    /**
     * Site type for the static ping helper: the client in, a String out.
     */
    private static MethodType typeJedisString() {

        return MethodType.methodType(String.class, new Class[]{Jedis.class});
    }

    /**
     * Site type for getId and getIdAlt: a Thread in, a primitive long out.
     */
    private static MethodType typeThreadLong() {

        return MethodType.methodType(Long.TYPE, new Class[]{Thread.class});
    }

    /**
     * Site type for the boxLong variants: a primitive long in, a boxed Long out, giving the map
     * key type.
     */
    private static MethodType typeLongBoxed() {

        return MethodType.methodType(Long.class, new Class[]{Long.TYPE});
    }

    /**
     * Site type for the setJedis variants: the connection and new client in, nothing out, which
     * fits an instance setter.
     */
    private static MethodType typeConnJedisVoid() {

        return MethodType.methodType(void.class, new Class[]{RedisConnection.class, Jedis.class});
    }

    /**
     * Site type for subscribeChannels: the client, the listener and the channel array in, nothing
     * out.
     */
    private static MethodType typeSubscribe() {

        return MethodType.methodType(void.class, new Class[]{Jedis.class, JedisPubSub.class, String[].class});
    }

    /**
     * Site type for hasNext: an Iterator in, a primitive boolean out.
     */
    private static MethodType typeIteratorBool() {

        return MethodType.methodType(Boolean.TYPE, new Class[]{Iterator.class});
    }

    /**
     * Site type for currentThread and currentThreadAlt: no arguments, returning a Thread.
     */
    private static MethodType typeNoArgThread() {

        return MethodType.methodType(Thread.class, new Class[0]);
    }

    /**
     * Site type for every appendLong variant: the builder and a primitive long in, the builder
     * out.
     */
    private static MethodType typeBuilderAppendLong() {

        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, Long.TYPE});
    }

    /**
     * Site type for valuesOf: the map in, a Collection of its values out.
     */
    private static MethodType typeMapCollection() {

        return MethodType.methodType(Collection.class, new Class[]{ConcurrentHashMap.class});
    }

    /**
     * Site type for iteratorOf: a Collection in, an Iterator out.
     */
    private static MethodType typeCollectionIterator() {

        return MethodType.methodType(Iterator.class, new Class[]{Collection.class});
    }

    /**
     * Site type for every builderToString variant: the builder in, the built String out.
     */
    private static MethodType typeBuilderString() {

        return MethodType.methodType(String.class, new Class[]{StringBuilder.class});
    }

    /**
     * Site type for the setLastAction variants: the connection and a primitive long in, nothing
     * out.
     */
    private static MethodType typeConnLongVoid() {

        return MethodType.methodType(void.class, new Class[]{RedisConnection.class, Long.TYPE});
    }

    /**
     * Site type for getPoolConnection: a Core in, a RedisPoolConnection out.
     */
    private static MethodType typeConnFromCore() {

        return MethodType.methodType(RedisPoolConnection.class, new Class[]{Core.class});
    }

    /**
     * Site type for the threadIdOf, timeOutOf and lastActionOf variants: a RedisConnection in, a
     * primitive long out, which fits an instance getter of a long field.
     */
    private static MethodType typeConnLong() {

        return MethodType.methodType(Long.TYPE, new Class[]{RedisConnection.class});
    }

    /**
     * Lazily resolves bootstrap as a static handle of type bootstrapType and keeps it in cell 1. A
     * ReflectiveOperationException is converted by toLinkageError and stored like any other
     * LinkageError. Once resolution fails, every later call gets the same error, including every
     * helper that is linking for the first time.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cache.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(RedisConnection.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.store(1, null, Linkage.toLinkageError(e));
            } catch (LinkageError e) {
                linked = Linkage.store(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Template for every helper below. On first use it links a call site of type typeConnLong
     * through bootstrapHandle and keeps the result in cell 0; a LinkageError, including one
     * rethrown from the bootstrap cell, is stored instead, so later calls fail the same way
     * without relinking. invokeExact needs the cast and argument types to match the site type
     * exactly. Whatever the target throws passes through rethrow unchanged. del uses this helper
     * for its thread comparison.
     */
    private static long threadIdOf(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(0);
        if (linked == null) {
            try {
                linked = Linkage.store(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(0, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 2, typed ()long. In del it supplies the id of the calling thread that is compared with
     * threadIdOf; the id in the message comes from currentThreadIdAlt0 in a separate call.
     */
    private static long currentThreadId() {
        Linkage linked = Linkage.cache.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(2, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 3, typed (String)void. It receives del's mismatch message, and a failure in its target
     * propagates out of del before the delete runs.
     */
    private static void logMessage(String msg) {
        Linkage linked = Linkage.cache.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(3, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(msg);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 4, typed (StringBuilder)String. It turns del's message builder into the String that
     * logMessage receives.
     */
    private static String builderToString(StringBuilder sb) {
        Linkage linked = Linkage.cache.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 5, typed (StringBuilder,long)StringBuilder. In del it appends the caller's id after the
     * text, taking the builder that appendString returned.
     */
    private static StringBuilder appendLong(StringBuilder sb, long v) {
        Linkage linked = Linkage.cache.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(5, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 6, typed (StringBuilder,String)StringBuilder. It puts stringConstants[6] first in del's
     * message, and runs before currentThreadIdAlt0 is evaluated because Java evaluates arguments
     * from left to right.
     */
    private static StringBuilder appendString(StringBuilder sb, String str) {
        Linkage linked = Linkage.cache.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(6, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 7, typed ()long. Its value is the id printed in del's message, read separately from the
     * id used in the comparison.
     */
    private static long currentThreadIdAlt0() {
        Linkage linked = Linkage.cache.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(7, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 8, typed (Jedis,String)Long. del passes the client and key here and discards the Long.
     */
    private static Long delKey(Jedis jedis, String key) {
        Linkage linked = Linkage.cache.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisKeyLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(8, null, e);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(jedis, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 9, typed (RedisConnection)Jedis. It supplies del's client at the moment of the call, so
     * a client swapped in by reconnect is the one used.
     */
    private static Jedis jedisOf(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(9, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 10, typed (RedisConnection)long. It is publish's read of this connection's thread id
     * for the comparison.
     */
    private static long threadIdOfAlt(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(10, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 11, typed ()long. It is publish's read of the calling thread's id for the comparison.
     */
    private static long currentThreadIdAlt() {
        Linkage linked = Linkage.cache.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(11, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 12, typed (String)void. It receives publish's mismatch message built from
     * stringConstants[3].
     */
    private static void logMessageAlt(String msg) {
        Linkage linked = Linkage.cache.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(12, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(msg);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 13, typed (StringBuilder)String. It finishes publish's message builder.
     */
    private static String builderToStringAlt(StringBuilder sb) {
        Linkage linked = Linkage.cache.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 14, typed (StringBuilder,long)StringBuilder. It appends the id from currentThreadIdAlt2
     * to publish's message.
     */
    private static StringBuilder appendLongAlt(StringBuilder sb, long v) {
        Linkage linked = Linkage.cache.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(14, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 15, typed (StringBuilder,String)StringBuilder. It places stringConstants[3] at the
     * start of publish's message.
     */
    private static StringBuilder appendStringAlt(StringBuilder sb, String str) {
        Linkage linked = Linkage.cache.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(15, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 16, typed ()long. It gives the id printed in publish's message.
     */
    private static long currentThreadIdAlt2() {
        Linkage linked = Linkage.cache.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(16, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 17, typed (Jedis,String,String)Long. It receives the client, channel and message from
     * publish, and the Long it returns is dropped there.
     */
    private static Long publishMessage(Jedis jedis, String channel, String msg) {
        Linkage linked = Linkage.cache.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisKeyValueLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(17, null, e);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(jedis, channel, msg);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 18, typed (RedisConnection)Jedis. It supplies publish's client.
     */
    private static Jedis jedisOfAlt(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(18, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 19, typed (Jedis)void. close calls it inside a try that swallows Exceptions but lets
     * Errors through.
     */
    private static void closeJedis(Jedis jedis) {
        Linkage linked = Linkage.cache.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(19, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(jedis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 20, typed (RedisConnection)Jedis. It supplies the client that close shuts.
     */
    private static Jedis jedisOfAlt2(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(20, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 21, typed (ConcurrentHashMap,Object,Object)boolean. close passes the map, the boxed id
     * and itself, and ignores the boolean result.
     */
    private static boolean removeMapping(ConcurrentHashMap map, Object key, Object value) {
        Linkage linked = Linkage.cache.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapKeyValueBool()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(21, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 22, typed ()ConcurrentHashMap. It supplies the map that close removes from.
     */
    private static ConcurrentHashMap connections() {
        Linkage linked = Linkage.cache.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgMap()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(22, null, e);
            }
        }
        try {
            return (ConcurrentHashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 23, typed (long)Long. It boxes close's thread id into the key type the map uses.
     */
    private static Long boxLong(long v) {
        Linkage linked = Linkage.cache.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLongBoxed()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(23, null, e);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 24, typed (RedisConnection)long. It gives the thread id that close boxes into the map
     * key.
     */
    private static long threadIdOfAlt2(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(24, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 25, typed (RedisConnection)Jedis. isConnectionActive uses it only for the null test.
     */
    private static Jedis jedisOfAlt3(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(25, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 26, typed (Jedis)boolean. isConnectionActive calls it only after the null test passes,
     * so it never receives the null that jedisOfAlt3 reported.
     */
    private static boolean isConnected(Jedis jedis) {
        Linkage linked = Linkage.cache.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisBool()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(26, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(jedis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 27, typed (RedisConnection)Jedis. It reads the client again for the connected test.
     */
    private static Jedis jedisOfAlt4(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(27, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 28, typed (Jedis)boolean. A true result makes isConnectionActive return false.
     */
    private static boolean isBroken(Jedis jedis) {
        Linkage linked = Linkage.cache.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisBool()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(28, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(jedis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 29, typed (RedisConnection)Jedis. It reads the client a third time, for the broken
     * test.
     */
    private static Jedis jedisOfAlt5(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(29, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 30, typed (RedisConnection)long. getTimeOut returns its result directly.
     */
    private static long timeOutOf(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(30, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 31, typed (RedisConnection)long. It gives this connection's thread id for set's
     * comparison.
     */
    private static long threadIdOfAlt3(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(31, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 32, typed ()long. It gives the caller's id for set's comparison.
     */
    private static long currentThreadIdAlt3() {
        Linkage linked = Linkage.cache.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(32, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 33, typed (String)void. It receives set's mismatch message built from
     * stringConstants[0].
     */
    private static void logMessageAlt2(String msg) {
        Linkage linked = Linkage.cache.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(33, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(msg);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 34, typed (StringBuilder)String. It finishes set's message.
     */
    private static String builderToStringAlt2(StringBuilder sb) {
        Linkage linked = Linkage.cache.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(34, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 35, typed (StringBuilder,long)StringBuilder. It appends the id from currentThreadIdAlt4
     * to set's message.
     */
    private static StringBuilder appendLongAlt2(StringBuilder sb, long v) {
        Linkage linked = Linkage.cache.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(35, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 36, typed (StringBuilder,String)StringBuilder. It places stringConstants[0] at the
     * start of set's message.
     */
    private static StringBuilder appendStringAlt2(StringBuilder sb, String str) {
        Linkage linked = Linkage.cache.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(36, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 37, typed ()long. It gives the id printed in set's message.
     */
    private static long currentThreadIdAlt4() {
        Linkage linked = Linkage.cache.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(37, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 38, typed (Jedis,String,String)String. It receives the client, key and value from set,
     * and set drops the returned String.
     */
    private static String setKey(Jedis jedis, String string, String string2) {
        Linkage linked = Linkage.cache.get(38);
        if (linked == null) {
            try {
                linked = Linkage.store(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisKeyValueString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(38, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(jedis, string, string2);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 39, typed (RedisConnection)Jedis. It supplies set's client.
     */
    private static Jedis jedisOfAlt6(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(39);
        if (linked == null) {
            try {
                linked = Linkage.store(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(39, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 40, typed (RedisConnection,Jedis)void. The one-argument constructor stores its client
     * through it before anything else.
     */
    private static void setJedis(RedisConnection conn, Jedis jedis) {
        Linkage linked = Linkage.cache.get(40);
        if (linked == null) {
            try {
                linked = Linkage.store(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedisVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(40, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(conn, jedis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 41, typed (Thread)long. It turns the Thread from currentThread into the id stored in
     * the final threadId field.
     */
    private static long getId(Thread thread) {
        Linkage linked = Linkage.cache.get(41);
        if (linked == null) {
            try {
                linked = Linkage.store(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeThreadLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(41, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(thread);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 42, typed ()Thread. It gives the constructing thread in the one-argument constructor.
     */
    private static Thread currentThread() {
        Linkage linked = Linkage.cache.get(42);
        if (linked == null) {
            try {
                linked = Linkage.store(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgThread()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(42, null, e);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 43, typed (RedisConnection,long)void. The one-argument constructor passes it the plain
     * value from currentTime.
     */
    private static void setLastAction(RedisConnection conn, long v) {
        Linkage linked = Linkage.cache.get(43);
        if (linked == null) {
            try {
                linked = Linkage.store(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLongVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(43, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(conn, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 44, typed ()long. It gives the first last-action value in the one-argument constructor.
     */
    private static long currentTime() {
        Linkage linked = Linkage.cache.get(44);
        if (linked == null) {
            try {
                linked = Linkage.store(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(44, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 45, typed (RedisConnection,long)void. It receives the currentTimeAlt value plus 1000
     * and runs after setLastAction.
     */
    private static void setLastActionAlt(RedisConnection conn, long v) {
        Linkage linked = Linkage.cache.get(45);
        if (linked == null) {
            try {
                linked = Linkage.store(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLongVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(45, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(conn, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 46, typed ()long. It is read separately from currentTime, so the two constructor writes
     * can rest on different readings.
     */
    private static long currentTimeAlt() {
        Linkage linked = Linkage.cache.get(46);
        if (linked == null) {
            try {
                linked = Linkage.store(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(46, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 47, typed (RedisConnection)void. It is the last step of the one-argument constructor.
     */
    private static void register(RedisConnection redis) {
        Linkage linked = Linkage.cache.get(47);
        if (linked == null) {
            try {
                linked = Linkage.store(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(47, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(redis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 48, typed (Collection)Iterator. It gives checkClose the iterator over the map's values.
     */
    private static Iterator iteratorOf(Collection col) {
        Linkage linked = Linkage.cache.get(48);
        if (linked == null) {
            try {
                linked = Linkage.store(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCollectionIterator()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(48, null, e);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(col);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 49, typed (ConcurrentHashMap)Collection. It gives the values view that checkClose
     * iterates.
     */
    private static Collection valuesOf(ConcurrentHashMap map) {
        Linkage linked = Linkage.cache.get(49);
        if (linked == null) {
            try {
                linked = Linkage.store(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapCollection()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(49, null, e);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 50, typed ()ConcurrentHashMap. It supplies the map that checkClose walks.
     */
    private static ConcurrentHashMap connectionsAlt() {
        Linkage linked = Linkage.cache.get(50);
        if (linked == null) {
            try {
                linked = Linkage.store(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgMap()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(50, null, e);
            }
        }
        try {
            return (ConcurrentHashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 51, typed (Iterator)boolean. Its result ends checkClose's loop; an empty map ends it
     * before any close.
     */
    private static boolean hasNext(Iterator it) {
        Linkage linked = Linkage.cache.get(51);
        if (linked == null) {
            try {
                linked = Linkage.store(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIteratorBool()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(51, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(it);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 52, typed (Iterator)Object. checkClose casts the Object it returns to RedisConnection.
     */
    private static Object next(Iterator it) {
        Linkage linked = Linkage.cache.get(52);
        if (linked == null) {
            try {
                linked = Linkage.store(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIteratorObject()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(52, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(it);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 53, typed ()long. It is read again for each instance, so one checkClose pass can
     * compare instances against different current values.
     */
    private static long currentTimeAlt2() {
        Linkage linked = Linkage.cache.get(53);
        if (linked == null) {
            try {
                linked = Linkage.store(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(53, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 54, typed (RedisConnection)long. It gives the last-action part of checkClose's
     * deadline.
     */
    private static long lastActionOf(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(54);
        if (linked == null) {
            try {
                linked = Linkage.store(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(54, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 55, typed (RedisConnection)long. It gives the timeout part of checkClose's deadline.
     */
    private static long timeOutOfAlt(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(55);
        if (linked == null) {
            try {
                linked = Linkage.store(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(55, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 56, typed (RedisConnection)void. checkClose calls it for each instance whose deadline
     * has passed.
     */
    private static void closeConnection(RedisConnection redis) {
        Linkage linked = Linkage.cache.get(56);
        if (linked == null) {
            try {
                linked = Linkage.store(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(56, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(redis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 57, typed (RedisConnection,Jedis)void. The two-argument constructor stores its client
     * through it.
     */
    private static void setJedisAlt(RedisConnection conn, Jedis jedis) {
        Linkage linked = Linkage.cache.get(57);
        if (linked == null) {
            try {
                linked = Linkage.store(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedisVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(57, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(conn, jedis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 58, typed (Thread)long. It gives the id that the two-argument constructor stores in
     * threadId.
     */
    private static long getIdAlt(Thread thread) {
        Linkage linked = Linkage.cache.get(58);
        if (linked == null) {
            try {
                linked = Linkage.store(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeThreadLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(58, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(thread);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 59, typed ()Thread. It gives the constructing thread in the two-argument constructor.
     */
    private static Thread currentThreadAlt() {
        Linkage linked = Linkage.cache.get(59);
        if (linked == null) {
            try {
                linked = Linkage.store(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgThread()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(59, null, e);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 60, typed (RedisConnection,long)void. It makes the first last-action write in the
     * two-argument constructor.
     */
    private static void setLastActionAlt2(RedisConnection conn, long v) {
        Linkage linked = Linkage.cache.get(60);
        if (linked == null) {
            try {
                linked = Linkage.store(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLongVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(60, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(conn, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 61, typed ()long. It gives the value for that first write.
     */
    private static long currentTimeAlt3() {
        Linkage linked = Linkage.cache.get(61);
        if (linked == null) {
            try {
                linked = Linkage.store(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(61, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 62, typed (RedisConnection,long)void. It makes the second write, which carries the
     * extra 1000.
     */
    private static void setLastActionAlt3(RedisConnection conn, long v) {
        Linkage linked = Linkage.cache.get(62);
        if (linked == null) {
            try {
                linked = Linkage.store(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLongVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(62, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(conn, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 63, typed ()long. Its result is offset by 1000 before setLastActionAlt3 receives it.
     */
    private static long currentTimeAlt4() {
        Linkage linked = Linkage.cache.get(63);
        if (linked == null) {
            try {
                linked = Linkage.store(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(63, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 64, typed (RedisConnection)void. It is the last step of the two-argument constructor.
     */
    private static void registerAlt(RedisConnection redis) {
        Linkage linked = Linkage.cache.get(64);
        if (linked == null) {
            try {
                linked = Linkage.store(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(64, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(redis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 65, typed (RedisConnection)long. It gives this connection's thread id for subscribe's
     * comparison.
     */
    private static long threadIdOfAlt4(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(65);
        if (linked == null) {
            try {
                linked = Linkage.store(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(65, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 66, typed ()long. It gives the caller's id for subscribe's comparison.
     */
    private static long currentThreadIdAlt5() {
        Linkage linked = Linkage.cache.get(66);
        if (linked == null) {
            try {
                linked = Linkage.store(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(66, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 67, typed (String)void. It receives subscribe's message built from stringConstants[2].
     */
    private static void logMessageAlt3(String msg) {
        Linkage linked = Linkage.cache.get(67);
        if (linked == null) {
            try {
                linked = Linkage.store(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(67, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(msg);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 68, typed (StringBuilder)String. It finishes subscribe's message.
     */
    private static String builderToStringAlt3(StringBuilder sb) {
        Linkage linked = Linkage.cache.get(68);
        if (linked == null) {
            try {
                linked = Linkage.store(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(68, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 69, typed (StringBuilder,long)StringBuilder. It appends the id from currentThreadIdAlt6
     * to subscribe's message.
     */
    private static StringBuilder appendLongAlt3(StringBuilder sb, long v) {
        Linkage linked = Linkage.cache.get(69);
        if (linked == null) {
            try {
                linked = Linkage.store(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(69, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 70, typed (StringBuilder,String)StringBuilder. It places stringConstants[2] at the
     * start of subscribe's message.
     */
    private static StringBuilder appendStringAlt3(StringBuilder sb, String str) {
        Linkage linked = Linkage.cache.get(70);
        if (linked == null) {
            try {
                linked = Linkage.store(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(70, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 71, typed ()long. It gives the id printed in subscribe's message.
     */
    private static long currentThreadIdAlt6() {
        Linkage linked = Linkage.cache.get(71);
        if (linked == null) {
            try {
                linked = Linkage.store(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(71, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 72, typed (RedisConnection)Jedis. It supplies subscribe's client.
     */
    private static Jedis jedisOfAlt7(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(72);
        if (linked == null) {
            try {
                linked = Linkage.store(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(72, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 73, typed (Jedis,JedisPubSub,String[])void. The array parameter is matched exactly,
     * which is why subscribe wraps its single channel.
     */
    private static void subscribeChannels(Jedis jedis, JedisPubSub pubSub, String[] channels) {
        Linkage linked = Linkage.cache.get(73);
        if (linked == null) {
            try {
                linked = Linkage.store(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSubscribe()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(73, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(jedis, pubSub, channels);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 74, typed (RedisConnection)long. getThreadId returns its result.
     */
    private static long threadIdOfAlt5(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(74);
        if (linked == null) {
            try {
                linked = Linkage.store(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(74, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 75, typed (RedisConnection)Jedis. getJedis returns its result unchanged.
     */
    private static Jedis jedisOfAlt8(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(75);
        if (linked == null) {
            try {
                linked = Linkage.store(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(75, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 76, typed (RedisConnection)long. getLastAction returns its result.
     */
    private static long lastActionOfAlt(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(76);
        if (linked == null) {
            try {
                linked = Linkage.store(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(76, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 77, typed (RedisConnection)long. It gives this connection's thread id for get's
     * comparison.
     */
    private static long threadIdOfAlt6(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(77);
        if (linked == null) {
            try {
                linked = Linkage.store(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(77, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 78, typed ()long. It gives the caller's id for get's comparison.
     */
    private static long currentThreadIdAlt7() {
        Linkage linked = Linkage.cache.get(78);
        if (linked == null) {
            try {
                linked = Linkage.store(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(78, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 79, typed (String)void. It receives get's message built from stringConstants[5].
     */
    private static void logMessageAlt4(String msg) {
        Linkage linked = Linkage.cache.get(79);
        if (linked == null) {
            try {
                linked = Linkage.store(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(79, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(msg);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 80, typed (StringBuilder)String. It finishes get's message.
     */
    private static String builderToStringAlt4(StringBuilder sb) {
        Linkage linked = Linkage.cache.get(80);
        if (linked == null) {
            try {
                linked = Linkage.store(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(80, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 81, typed (StringBuilder,long)StringBuilder. It appends the id from currentThreadIdAlt8
     * to get's message.
     */
    private static StringBuilder appendLongAlt4(StringBuilder sb, long v) {
        Linkage linked = Linkage.cache.get(81);
        if (linked == null) {
            try {
                linked = Linkage.store(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(81, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 82, typed (StringBuilder,String)StringBuilder. It places stringConstants[5] at the
     * start of get's message.
     */
    private static StringBuilder appendStringAlt4(StringBuilder sb, String str) {
        Linkage linked = Linkage.cache.get(82);
        if (linked == null) {
            try {
                linked = Linkage.store(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(82, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 83, typed ()long. It gives the id printed in get's message.
     */
    private static long currentThreadIdAlt8() {
        Linkage linked = Linkage.cache.get(83);
        if (linked == null) {
            try {
                linked = Linkage.store(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(83, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 84, typed (Jedis,String)String. get returns whatever this gives, null included.
     */
    private static String jedisGet(Jedis jedis, String key) {
        Linkage linked = Linkage.cache.get(84);
        if (linked == null) {
            try {
                linked = Linkage.store(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisKey()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(84, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(jedis, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 85, typed (RedisConnection)Jedis. It supplies get's client.
     */
    private static Jedis jedisOfAlt9(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(85);
        if (linked == null) {
            try {
                linked = Linkage.store(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(85, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 86, typed (Jedis,String)Set. keys returns the raw Set it gives as a Set of String
     * without copying it.
     */
    private static Set keysMatching(Jedis jedis, String pattern) {
        Linkage linked = Linkage.cache.get(86);
        if (linked == null) {
            try {
                linked = Linkage.store(86, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisKeySet()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(86, null, e);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(jedis, pattern);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 87, typed (RedisConnection)Jedis. It supplies the client for keys.
     */
    private static Jedis jedisOfAlt10(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(87);
        if (linked == null) {
            try {
                linked = Linkage.store(87, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(87, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 88, typed (RedisConnection)long. It gives this connection's thread id for expire's
     * comparison.
     */
    private static long threadIdOfAlt7(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(88);
        if (linked == null) {
            try {
                linked = Linkage.store(88, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(88, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 89, typed ()long. It gives the caller's id for expire's comparison.
     */
    private static long currentThreadIdAlt9() {
        Linkage linked = Linkage.cache.get(89);
        if (linked == null) {
            try {
                linked = Linkage.store(89, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(89, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 90, typed (String)void. It receives expire's message built from stringConstants[1].
     */
    private static void logMessageAlt5(String msg) {
        Linkage linked = Linkage.cache.get(90);
        if (linked == null) {
            try {
                linked = Linkage.store(90, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(90, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(msg);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 91, typed (StringBuilder)String. It finishes expire's message.
     */
    private static String builderToStringAlt5(StringBuilder sb) {
        Linkage linked = Linkage.cache.get(91);
        if (linked == null) {
            try {
                linked = Linkage.store(91, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(91, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 92, typed (StringBuilder,long)StringBuilder. It appends the id from
     * currentThreadIdAlt10 to expire's message.
     */
    private static StringBuilder appendLongAlt5(StringBuilder sb, long v) {
        Linkage linked = Linkage.cache.get(92);
        if (linked == null) {
            try {
                linked = Linkage.store(92, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(92, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 93, typed (StringBuilder,String)StringBuilder. It places stringConstants[1] at the
     * start of expire's message.
     */
    private static StringBuilder appendStringAlt5(StringBuilder sb, String str) {
        Linkage linked = Linkage.cache.get(93);
        if (linked == null) {
            try {
                linked = Linkage.store(93, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(93, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 94, typed ()long. It gives the id printed in expire's message.
     */
    private static long currentThreadIdAlt10() {
        Linkage linked = Linkage.cache.get(94);
        if (linked == null) {
            try {
                linked = Linkage.store(94, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(94, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 95, typed (Jedis,String,long)Long. It receives expire's key and time unchanged, with no
     * range check in this class.
     */
    private static Long expireKey(Jedis jedis, String key, long ttl) {
        Linkage linked = Linkage.cache.get(95);
        if (linked == null) {
            try {
                linked = Linkage.store(95, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisKeyLongLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(95, null, e);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(jedis, key, ttl);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 96, typed (RedisConnection)Jedis. It supplies expire's client.
     */
    private static Jedis jedisOfAlt11(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(96);
        if (linked == null) {
            try {
                linked = Linkage.store(96, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(96, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 97, typed (RedisConnection)boolean. reconnect returns early when it reports true.
     */
    private static boolean isConnectionActive(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(97);
        if (linked == null) {
            try {
                linked = Linkage.store(97, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnBool()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(97, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 98, typed (RedisConnection)Jedis. reconnect uses it only for its null test.
     */
    private static Jedis jedisOfAlt12(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(98);
        if (linked == null) {
            try {
                linked = Linkage.store(98, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(98, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 99, typed (Jedis)void. reconnect calls it without a try, so a failure here stops
     * reconnect before any new client is fetched.
     */
    private static void closeJedisAlt(Jedis jedis) {
        Linkage linked = Linkage.cache.get(99);
        if (linked == null) {
            try {
                linked = Linkage.store(99, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(99, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(jedis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 100, typed (RedisConnection)Jedis. It supplies the old client that reconnect closes.
     */
    private static Jedis jedisOfAlt13(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(100);
        if (linked == null) {
            try {
                linked = Linkage.store(100, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(100, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 101, typed (RedisConnection,Jedis)void. It stores the client that reconnect obtained
     * from the pool.
     */
    private static void setJedisAlt2(RedisConnection conn, Jedis jedis) {
        Linkage linked = Linkage.cache.get(101);
        if (linked == null) {
            try {
                linked = Linkage.store(101, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedisVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(101, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(conn, jedis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 102, typed (JedisPool)Jedis. It is the outermost step of reconnect's pool chain.
     */
    private static Jedis getResource(JedisPool pool) {
        Linkage linked = Linkage.cache.get(102);
        if (linked == null) {
            try {
                linked = Linkage.store(102, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisFromPool()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(102, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(pool);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 103, typed (RedisPoolConnection)JedisPool. It is the middle step of reconnect's chain.
     */
    private static JedisPool getPool(RedisPoolConnection poolConnection) {
        Linkage linked = Linkage.cache.get(103);
        if (linked == null) {
            try {
                linked = Linkage.store(103, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePoolFromConn()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(103, null, e);
            }
        }
        try {
            return (JedisPool) ((CallSite) linked.get()).getTarget().invokeExact(poolConnection);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 104, typed (Core)RedisPoolConnection. It takes the Core that getCore supplies.
     */
    private static RedisPoolConnection getPoolConnection(Core core) {
        Linkage linked = Linkage.cache.get(104);
        if (linked == null) {
            try {
                linked = Linkage.store(104, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnFromCore()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(104, null, e);
            }
        }
        try {
            return (RedisPoolConnection) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 105, typed ()Core. It is the innermost step of the chain and the first call made when
     * reconnect has to replace the client.
     */
    private static Core getCore() {
        Linkage linked = Linkage.cache.get(105);
        if (linked == null) {
            try {
                linked = Linkage.store(105, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgCore()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(105, null, e);
            }
        }
        try {
            return (Core) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 106, typed (PrintStream,String)void. It prints reconnect's message after the new client
     * has been stored.
     */
    private static void println(PrintStream out, String value) {
        Linkage linked = Linkage.cache.get(106);
        if (linked == null) {
            try {
                linked = Linkage.store(106, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePrintlnArgs()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(106, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(out, value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 107, typed ()PrintStream. It supplies the stream reconnect prints to.
     */
    private static PrintStream systemOut() {
        Linkage linked = Linkage.cache.get(107);
        if (linked == null) {
            try {
                linked = Linkage.store(107, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgPrintStream()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(107, null, e);
            }
        }
        try {
            return (PrintStream) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 108, typed (StringBuilder)String. It finishes reconnect's message.
     */
    private static String builderToStringAlt6(StringBuilder sb) {
        Linkage linked = Linkage.cache.get(108);
        if (linked == null) {
            try {
                linked = Linkage.store(108, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(108, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 109, typed (StringBuilder,long)StringBuilder. It appends this connection's own thread
     * id, not the caller's, to reconnect's message.
     */
    private static StringBuilder appendLongAlt6(StringBuilder sb, long v) {
        Linkage linked = Linkage.cache.get(109);
        if (linked == null) {
            try {
                linked = Linkage.store(109, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(109, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 110, typed (StringBuilder,String)StringBuilder. It places stringConstants[8] at the
     * start of reconnect's message.
     */
    private static StringBuilder appendStringAlt6(StringBuilder sb, String str) {
        Linkage linked = Linkage.cache.get(110);
        if (linked == null) {
            try {
                linked = Linkage.store(110, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(110, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 111, typed (RedisConnection)long. It gives the id printed by reconnect.
     */
    private static long threadIdOfAlt8(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(111);
        if (linked == null) {
            try {
                linked = Linkage.store(111, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(111, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 112, typed (ConcurrentHashMap,Object)boolean. Its result decides whether save closes an
     * earlier holder of the id.
     */
    private static boolean containsKey(ConcurrentHashMap map, Object key) {
        Linkage linked = Linkage.cache.get(112);
        if (linked == null) {
            try {
                linked = Linkage.store(112, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapKeyBool()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(112, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 113, typed ()ConcurrentHashMap. It supplies the map for save's containsKey test.
     */
    private static ConcurrentHashMap connectionsAlt2() {
        Linkage linked = Linkage.cache.get(113);
        if (linked == null) {
            try {
                linked = Linkage.store(113, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgMap()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(113, null, e);
            }
        }
        try {
            return (ConcurrentHashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 114, typed (long)Long. It boxes the key for save's containsKey test.
     */
    private static Long boxLongAlt(long v) {
        Linkage linked = Linkage.cache.get(114);
        if (linked == null) {
            try {
                linked = Linkage.store(114, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLongBoxed()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(114, null, e);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 115, typed (RedisConnection)long. It gives the id of the connection passed to save, for
     * the containsKey test.
     */
    private static long threadIdOfAlt9(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(115);
        if (linked == null) {
            try {
                linked = Linkage.store(115, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(115, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 116, typed (ConcurrentHashMap,Object)Object. It fetches the earlier holder that save
     * then closes.
     */
    private static Object mapGet(ConcurrentHashMap map, Object key) {
        Linkage linked = Linkage.cache.get(116);
        if (linked == null) {
            try {
                linked = Linkage.store(116, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapKeyObject()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(116, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 117, typed ()ConcurrentHashMap. It supplies the map for save's fetch.
     */
    private static ConcurrentHashMap connectionsAlt3() {
        Linkage linked = Linkage.cache.get(117);
        if (linked == null) {
            try {
                linked = Linkage.store(117, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgMap()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(117, null, e);
            }
        }
        try {
            return (ConcurrentHashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 118, typed (long)Long. It boxes the key for save's fetch.
     */
    private static Long boxLongAlt2(long v) {
        Linkage linked = Linkage.cache.get(118);
        if (linked == null) {
            try {
                linked = Linkage.store(118, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLongBoxed()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(118, null, e);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 119, typed (RedisConnection)long. It gives the id for save's fetch.
     */
    private static long threadIdOfAlt10(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(119);
        if (linked == null) {
            try {
                linked = Linkage.store(119, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(119, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 120, typed (RedisConnection)void. save calls it on the earlier holder before the put.
     */
    private static void closeConnectionAlt(RedisConnection redis) {
        Linkage linked = Linkage.cache.get(120);
        if (linked == null) {
            try {
                linked = Linkage.store(120, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(120, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(redis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 121, typed (ConcurrentHashMap,Object,Object)Object. save ignores the previous value it
     * returns.
     */
    private static Object mapPut(ConcurrentHashMap map, Object key, Object value) {
        Linkage linked = Linkage.cache.get(121);
        if (linked == null) {
            try {
                linked = Linkage.store(121, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapKeyValueObject()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(121, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 122, typed ()ConcurrentHashMap. It supplies the map for save's put.
     */
    private static ConcurrentHashMap connectionsAlt4() {
        Linkage linked = Linkage.cache.get(122);
        if (linked == null) {
            try {
                linked = Linkage.store(122, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgMap()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(122, null, e);
            }
        }
        try {
            return (ConcurrentHashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 123, typed (long)Long. It boxes the key for save's put.
     */
    private static Long boxLongAlt3(long v) {
        Linkage linked = Linkage.cache.get(123);
        if (linked == null) {
            try {
                linked = Linkage.store(123, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLongBoxed()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(123, null, e);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 124, typed (RedisConnection)long. It gives the id under which save stores the
     * connection.
     */
    private static long threadIdOfAlt11(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(124);
        if (linked == null) {
            try {
                linked = Linkage.store(124, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(124, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 125, typed (RedisConnection)long. It gives this connection's thread id for exists'
     * comparison.
     */
    private static long threadIdOfAlt12(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(125);
        if (linked == null) {
            try {
                linked = Linkage.store(125, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(125, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 126, typed ()long. It gives the caller's id for exists' comparison.
     */
    private static long currentThreadIdAlt11() {
        Linkage linked = Linkage.cache.get(126);
        if (linked == null) {
            try {
                linked = Linkage.store(126, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(126, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 127, typed (String)void. It receives exists' message built from stringConstants[4].
     */
    private static void logMessageAlt6(String msg) {
        Linkage linked = Linkage.cache.get(127);
        if (linked == null) {
            try {
                linked = Linkage.store(127, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(127, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(msg);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 128, typed (StringBuilder)String. It finishes exists' message.
     */
    private static String builderToStringAlt7(StringBuilder sb) {
        Linkage linked = Linkage.cache.get(128);
        if (linked == null) {
            try {
                linked = Linkage.store(128, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(128, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 129, typed (StringBuilder,long)StringBuilder. It appends the id from
     * currentThreadIdAlt12 to exists' message.
     */
    private static StringBuilder appendLongAlt7(StringBuilder sb, long v) {
        Linkage linked = Linkage.cache.get(129);
        if (linked == null) {
            try {
                linked = Linkage.store(129, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(129, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 130, typed (StringBuilder,String)StringBuilder. It places stringConstants[4] at the
     * start of exists' message.
     */
    private static StringBuilder appendStringAlt7(StringBuilder sb, String str) {
        Linkage linked = Linkage.cache.get(130);
        if (linked == null) {
            try {
                linked = Linkage.store(130, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(130, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 131, typed ()long. It gives the id printed in exists' message.
     */
    private static long currentThreadIdAlt12() {
        Linkage linked = Linkage.cache.get(131);
        if (linked == null) {
            try {
                linked = Linkage.store(131, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(131, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 132, typed (Boolean)boolean. It converts the Boolean from existsKey for exists to
     * return.
     */
    private static boolean unboxBoolean(Boolean v) {
        Linkage linked = Linkage.cache.get(132);
        if (linked == null) {
            try {
                linked = Linkage.store(132, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxedBool()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(132, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 133, typed (Jedis,String)Boolean. It receives exists' client and key.
     */
    private static Boolean existsKey(Jedis jedis, String key) {
        Linkage linked = Linkage.cache.get(133);
        if (linked == null) {
            try {
                linked = Linkage.store(133, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisKeyBoolean()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(133, null, e);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(jedis, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 134, typed (RedisConnection)Jedis. It supplies exists' client.
     */
    private static Jedis jedisOfAlt13b(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(134);
        if (linked == null) {
            try {
                linked = Linkage.store(134, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(134, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 135, typed (RedisConnection)long. It gives this connection's thread id for ping's
     * comparison.
     */
    private static long threadIdOfAlt13(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(135);
        if (linked == null) {
            try {
                linked = Linkage.store(135, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(135, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 136, typed ()long. It gives the caller's id for ping's comparison.
     */
    private static long currentThreadIdAlt13() {
        Linkage linked = Linkage.cache.get(136);
        if (linked == null) {
            try {
                linked = Linkage.store(136, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(136, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 137, typed (String)void. It receives ping's message built from stringConstants[7].
     */
    private static void logMessageAlt7(String msg) {
        Linkage linked = Linkage.cache.get(137);
        if (linked == null) {
            try {
                linked = Linkage.store(137, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringVoid()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(137, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(msg);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 138, typed (StringBuilder)String. It finishes ping's message.
     */
    private static String builderToStringAlt8(StringBuilder sb) {
        Linkage linked = Linkage.cache.get(138);
        if (linked == null) {
            try {
                linked = Linkage.store(138, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(138, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 139, typed (StringBuilder,long)StringBuilder. It appends the id from
     * currentThreadIdAlt14 to ping's message.
     */
    private static StringBuilder appendLongAlt8(StringBuilder sb, long v) {
        Linkage linked = Linkage.cache.get(139);
        if (linked == null) {
            try {
                linked = Linkage.store(139, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(139, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, v);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 140, typed (StringBuilder,String)StringBuilder. It places stringConstants[7] at the
     * start of ping's message.
     */
    private static StringBuilder appendStringAlt8(StringBuilder sb, String str) {
        Linkage linked = Linkage.cache.get(140);
        if (linked == null) {
            try {
                linked = Linkage.store(140, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppendString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(140, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 141, typed ()long. It gives the id printed in ping's message.
     */
    private static long currentThreadIdAlt14() {
        Linkage linked = Linkage.cache.get(141);
        if (linked == null) {
            try {
                linked = Linkage.store(141, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgLong()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(141, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 142, typed (Jedis)String. It is static and takes the client, which sets it apart from
     * the instance ping() that calls it.
     */
    private static String ping(Jedis jedis) {
        Linkage linked = Linkage.cache.get(142);
        if (linked == null) {
            try {
                linked = Linkage.store(142, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeJedisString()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(142, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(jedis);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 143, typed (RedisConnection)Jedis. It supplies ping's client.
     */
    private static Jedis jedisOfAlt14(RedisConnection conn) {
        Linkage linked = Linkage.cache.get(143);
        if (linked == null) {
            try {
                linked = Linkage.store(143, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConnJedis()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(143, null, e);
            }
        }
        try {
            return (Jedis) ((CallSite) linked.get()).getTarget().invokeExact(conn);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 144, the last cell, typed ()ConcurrentHashMap. getConnections returns the map it gives.
     */
    private static ConcurrentHashMap connectionsAlt5() {
        Linkage linked = Linkage.cache.get(144);
        if (linked == null) {
            try {
                linked = Linkage.store(144, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgMap()), null);
            } catch (LinkageError e) {
                linked = Linkage.store(144, null, e);
            }
        }
        try {
            return (ConcurrentHashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    // One cached call site, handle or linkage failure per cell.
    private static final class Linkage {

        /**
         * One cell per call site, 145 in all. Cell 1 holds the bootstrap handle, and each other
         * index from 0 to 144 belongs to exactly one helper. Cells start null and are filled at
         * most once through store.
         */
        static final AtomicReferenceArray<Linkage> cache = new AtomicReferenceArray<>(145);
        /**
         * A CallSite for the helper cells, or the bootstrap MethodHandle for cell 1. Every store
         * in this class sets either value or error and passes null for the other.
         */
        final Object value;
        /**
         * Linkage failure to rethrow on each use of the cell; it is null when linking succeeded.
         */
        final LinkageError error;

        /**
         * Plain holder; the final fields make an entry unchanging once a thread can see it through
         * the atomic array.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins. compareAndSet replaces only null, so when two threads link the
         * same cell at once, both get back whichever entry landed first and the other result is
         * dropped. A stored error is never replaced, so a failed link stays failed for the life of
         * the class.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            cache.compareAndSet(cell, null, new Linkage(value, error));
            return cache.get(cell);
        }

        /**
         * Throws the cached LinkageError on every call instead of retrying the link; otherwise it
         * returns the value, which callers cast to CallSite or MethodHandle.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, else it throws
         * BootstrapMethodError. It invokes the bootstrap with the caller's arguments and passes
         * the result through an identity handle for the class in caller[2], so a result of the
         * wrong type fails with an exception. Errors pass through unchanged, and any other
         * Throwable is wrapped in BootstrapMethodError.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... caller) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) caller[2]).invoke(bootstrap.invokeWithArguments(caller));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Invokes the bootstrap with lookup, name and type, and accepts the result only if it is a
         * CallSite whose target type equals the requested type exactly. For example, a site whose
         * target is (RedisConnection)Long fails against a requested (RedisConnection)long. Errors
         * pass through, and other throwables are wrapped in BootstrapMethodError, itself a
         * LinkageError, which the helpers store.
         */
        static Object link(MethodHandle bootstrap, Object... caller) {
            try {
                Object result = bootstrap.invokeWithArguments(caller);
                // A null result, as bootstrap returns on failure, also fails this test, since
                // instanceof is false for null.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(caller[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflection failure onto the matching LinkageError subtype so that it fits
         * Linkage's error field. A cause that is already a LinkageError is returned as is.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return ((LinkageError) e.getCause());
            } else {
                // The fallback is IncompatibleClassChangeError. The three exception types tested
                // below are unrelated classes, so at most one test can match and their order does
                // not matter.
                LinkageError error = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }
                // The cause of the new error is the original's cause when there is one, otherwise
                // the original exception itself, so the stack trace keeps the reflective failure.
                error.initCause(e.getCause() != null ? e.getCause() : e);
                return error;
            }
        }

        /**
         * Rethrows t unchanged, whether checked or not. The cast to T is erased at runtime, so the
         * compiler does not require a throws clause for checked types. Declaring a
         * RuntimeException return lets helpers write throw Linkage.rethrow(t), which the compiler
         * treats as ending the method; the method itself never returns.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
