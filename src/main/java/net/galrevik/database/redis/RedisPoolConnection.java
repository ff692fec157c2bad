/*
 * Manages a Jedis connection pool built from a BSON Document configuration and hands out a Redis
 * connection for the calling thread. Nearly every operation goes through a private static wrapper
 * that links a method handle on first use. The wrapper asks bootstrap, through Linkage.callSite,
 * for a ConstantCallSite, caches it in its own Linkage cell, and then calls the target with
 * invokeExact. bootstrap reads a text spec from callSiteSpecs, which the static initializer builds
 * from decoded stringConstants, so the four init steps must run in a fixed order: integers,
 * strings, specs, class table. getRedisConnection calls initialize itself when ensurePool returns
 * null.
 */
package net.galrevik.database.redis;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.bson.Document;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisPoolConnection {

    /**
     * Set once in the constructor from the linked Document chain. Being final, the reference
     * cannot be reassigned, but the Document's entries can still change.
     */
    public final Document config;

    /**
     * Public and mutable, and starts null. The shown code never assigns it directly; connect hands
     * the new pool to the linked setPool target, which takes this connection and a JedisPool.
     */
    public JedisPool pool;

    public RedisPoolConnection() {
        // The calls run from the inside out: getCore supplies a Core, toConfig turns it into a
        // Document, and loadConfig gets stringConstants[0] as its key along with that Document.
        // The static initializer finishes before any constructor runs, so stringConstants is
        // already filled. Anything a linked target throws leaves the constructor unwrapped,
        // through Linkage.pass.
        this.config = loadConfig(stringConstants[intConstants[0]], toConfig(getCore()));
    }

    /**
     * Index table used in place of literals throughout the class. Slots 3, 4 and 5 are the string
     * lengths 1, 2 and 3, which bootstrap compares against marker lengths.
     */
    private static int[] intConstants;
    private static String[] stringConstants;
    private static void initIntConstants() {
        // Thirty slots, indices 0 to 29. Slot 29 then sets the size of stringConstants.
        intConstants = new int[30];
        intConstants[0] = (0x21 ^ 0x30) & ~(0x95 ^ 0x84);
        intConstants[1] = -(~0x788 & 0x379d) & (~0x4000 & 0x73fc);
        intConstants[2] = 137 + 66 - 121 + 138 ^ 99 + 158 - 122 + 49;
        // These three length expressions give 1, 2 and 3. Slot 4, value 2, is also the mode passed
        // to Cipher.init, which is Cipher.DECRYPT_MODE, and it sets the size of classTable.
        intConstants[3] = " ".length();
        intConstants[4] = "  ".length();
        intConstants[5] = "   ".length();
        intConstants[6] = 97 + 114 - 60 + 3 ^ 43 + 65 - 33 + 83;
        intConstants[7] = 5 + 155 - 123 + 133 ^ 24 + 99 - 118 + 170;
        intConstants[8] = 104 + 188 - 81 + 0 ^ 16 + 28 - 38 + 191;
        intConstants[9] = 0x7f ^ 0x75;
        intConstants[10] = 0x9f ^ 0x97;
        intConstants[11] = 0x67 ^ 0x61;
        intConstants[12] = 0xb5 ^ 0xba;
        intConstants[13] = 0x1f ^ 0x6c ^ (0x6f ^ 0x1b);
        intConstants[14] = 106 + 130 - 96 + 4 ^ 125 + 68 - 74 + 36;
        intConstants[15] = 0x59 ^ 0x3d ^ (0xa9 ^ 0xc4);
        intConstants[16] = 0x9b ^ 0x8a;
        intConstants[17] = 0x5e ^ 0x4b;
        intConstants[18] = 163 + 107 - 135 + 65 ^ 118 + 105 - 209 + 182;
        intConstants[19] = 0x84 ^ 0x89;
        intConstants[20] = 0x47 ^ 0x1f ^ (0x7b ^ 0x2d);
        intConstants[21] = 0xc2 ^ 0x92 ^ (0x28 ^ 0x68);
        intConstants[22] = 0x48 ^ 0x5a;
        intConstants[23] = 0x35 ^ 0x26;
        intConstants[24] = 122 + 125 - 162 + 76 ^ 171 + 50 - 111 + 71;
        intConstants[25] = 0x13 ^ 4;
        intConstants[26] = 0x74 ^ 0x3a ^ (0x49 ^ 0x1f);
        intConstants[27] = 0x4e ^ 0x77 ^ (0x75 ^ 0x55);
        intConstants[28] = 92 + 49 - 25 + 43 ^ 63 + 41 - 90 + 119;
        intConstants[29] = 0x26 ^ 0x3d;
    }

    private static void initStringConstants() {
        // Each slot is written through an index taken from intConstants, so intConstants must be
        // filled first. A decoder that fails returns null, which leaves a null string in its slot.
        stringConstants = new String[intConstants[29]];
        stringConstants[intConstants[0]] = decryptCipher("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decodeXor("", "");
        stringConstants[intConstants[6]] = decodeXor("", "");
        stringConstants[intConstants[7]] = decryptCipher("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[13]] = decodeXor("", "");
        stringConstants[intConstants[10]] = decodeXor("", "");
        stringConstants[intConstants[15]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decryptDes("", "");
        stringConstants[intConstants[14]] = decryptDes("", "");
        stringConstants[intConstants[18]] = decryptCipher("", "");
        stringConstants[intConstants[19]] = decodeXor("", "");
        stringConstants[intConstants[20]] = decryptCipher("", "");
        stringConstants[intConstants[12]] = decryptCipher("", "");
        stringConstants[intConstants[21]] = decryptCipher("", "");
        stringConstants[intConstants[16]] = decryptDes("", "");
        stringConstants[intConstants[22]] = decryptCipher("", "");
        stringConstants[intConstants[23]] = decodeXor("", "");
        stringConstants[intConstants[24]] = decryptCipher("", "");
        stringConstants[intConstants[17]] = decryptDes("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[25]] = decryptCipher("", "");
        stringConstants[intConstants[26]] = decryptDes("", "");
        stringConstants[intConstants[27]] = decryptCipher("", "");
        stringConstants[intConstants[28]] = decodeXor("", "");
    }

    /**
     * Base64-decodes the input and reads the bytes as UTF-8. It then XORs each character with the
     * key character at the same position, modulo the key length. With a two-character key,
     * characters 0, 2 and 4 use key[0] and characters 1 and 3 use key[1].
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = intConstants[0];

        while(index < length) {
            char current = chars[index];
            // keyIndex and index both start at intConstants[0] and rise together, so the key
            // repeats every keyChars.length characters.
            builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }

        return String.valueOf(builder);
    }

    /**
     * Hashes the secret with the named MessageDigest and uses the whole digest as key bytes. It
     * then runs the named Cipher in decrypt mode over the Base64-decoded input and reads the
     * plaintext as UTF-8. Any exception is printed and the method returns null instead of
     * throwing.
     */
    private static String decryptCipher(String encrypted, String secret) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] bytes = digest.digest(secret.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec spec = new SecretKeySpec(bytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[4], spec);
            encrypted = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    private static String decryptDes(String encrypted, String secret) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // DES takes an 8-byte key, so Arrays.copyOf keeps only the first 8 digest bytes. If
            // the digest were shorter, copyOf would pad it with zero bytes.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(digest.digest(secret.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[4], spec);
            encrypted = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    // Resolves a call site from its spec: owner class, member name, descriptor or field type index,
    // and a marker whose length picks virtual, static, getter or setter access.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // invokedName must be a decimal index into callSiteSpecs. The spec is split on the
            // separator held in stringConstants[intConstants[6]]. The parts are: the owner class
            // name, the member name, a method descriptor or class-table index, and a marker.
            String[] parts = callSiteSpecs[Integer.parseInt(invokedName)].split(stringConstants[intConstants[6]]);
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String memberName = parts[intConstants[3]];
            MethodHandle handle = null;
            // Only the marker's length matters, not its characters.
            int kind = parts[intConstants[5]].length();
            // Lengths up to 2 resolve methods, with the descriptor parsed from parts[2] using this
            // class's loader. For example, a one-character marker with descriptor
            // (Ljava/lang/String;)Ljava/lang/String; finds a static method that takes and returns
            // a String. A two-character marker finds an instance method instead.
            if (kind <= intConstants[4]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[4]], RedisPoolConnection.class.getClassLoader());
                if (kind == intConstants[4]) {
                    handle = caller.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = caller.findStatic(owner, memberName, descriptor);
                }

            } else {
                // Longer markers resolve fields, and parts[2] becomes an index into classTable,
                // where 0 is Document and 1 is JedisPool. Length 3 gives an instance getter. The
                // lengths in intConstants[6] and [7] pick a static getter and an instance setter.
                // Any other length gives a static setter.
                Class fieldType = classTable[Integer.parseInt(parts[intConstants[4]])];
                if (kind == intConstants[5]) {
                    handle = caller.findGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[6]) {
                    handle = caller.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[7]) {
                    handle = caller.findSetter(owner, memberName, fieldType);
                } else {
                    handle = caller.findStaticSetter(owner, memberName, fieldType);
                }
            }

            // A ConstantCallSite fixes its target for good, so the site cached in a Linkage cell
            // never needs relinking.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any failure here, such as a null spec, a missing class or a missing member, is
            // printed and turned into a null result. Linkage.callSite then rejects the null with a
            // ClassCastException wrapped in a BootstrapMethodError.
            e.printStackTrace();
            return null;
        }
    }

    private static void initCallSiteSpecs() {
        // Sized by intConstants[8]. Each spec slot copies a stringConstants slot at a different
        // index, so a call-site name points at a spec slot, not directly at stringConstants.
        callSiteSpecs = new String[intConstants[8]];
        callSiteSpecs[intConstants[9]] = stringConstants[intConstants[7]];
        callSiteSpecs[intConstants[10]] = stringConstants[intConstants[11]];
        callSiteSpecs[intConstants[12]] = stringConstants[intConstants[13]];
        callSiteSpecs[intConstants[3]] = stringConstants[intConstants[10]];
        callSiteSpecs[intConstants[14]] = stringConstants[intConstants[15]];
        callSiteSpecs[intConstants[11]] = stringConstants[intConstants[9]];
        callSiteSpecs[intConstants[16]] = stringConstants[intConstants[14]];
        callSiteSpecs[intConstants[17]] = stringConstants[intConstants[18]];
        callSiteSpecs[intConstants[0]] = stringConstants[intConstants[19]];
        callSiteSpecs[intConstants[18]] = stringConstants[intConstants[20]];
        callSiteSpecs[intConstants[7]] = stringConstants[intConstants[12]];
        callSiteSpecs[intConstants[20]] = stringConstants[intConstants[21]];
        callSiteSpecs[intConstants[4]] = stringConstants[intConstants[16]];
        callSiteSpecs[intConstants[19]] = stringConstants[intConstants[22]];
        callSiteSpecs[intConstants[15]] = stringConstants[intConstants[23]];
        callSiteSpecs[intConstants[21]] = stringConstants[intConstants[24]];
        callSiteSpecs[intConstants[22]] = stringConstants[intConstants[17]];
        callSiteSpecs[intConstants[24]] = stringConstants[intConstants[8]];
        callSiteSpecs[intConstants[6]] = stringConstants[intConstants[25]];
        callSiteSpecs[intConstants[13]] = stringConstants[intConstants[26]];
        callSiteSpecs[intConstants[5]] = stringConstants[intConstants[27]];
        callSiteSpecs[intConstants[23]] = stringConstants[intConstants[28]];
    }

    private static void initClassTable() {
        // Two entries: index 1 is JedisPool and index 0 is Document. bootstrap reads them as field
        // types when a marker selects a getter or setter.
        classTable = new Class[intConstants[4]];
        classTable[intConstants[3]] = JedisPool.class;
        classTable[intConstants[0]] = Document.class;
    }

    /**
     * Declared after the methods that use them but assigned in the static block, which runs before
     * any instance or static call.
     */
    private static String[] callSiteSpecs;
    private static Class[] classTable;

    static {
        // The order is required. Strings are indexed through intConstants, specs copy from
        // stringConstants, and the class table is indexed through intConstants. Swapping steps
        // would throw NullPointerException during class initialization.
        initIntConstants();
        initStringConstants();
        initCallSiteSpecs();
        initClassTable();
    }

    private static Document loadConfig(String key, Document document) {
        // Reads cell 0 first. When the cell is empty, the site is linked and offered to it with
        // compareAndSet, so concurrent first callers may each run bootstrap, but all of them use
        // whichever Linkage landed first.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // loadConfigType gives (String, Document)Document, which must equal the resolved
                // target's type exactly, or Linkage.callSite throws WrongMethodTypeException.
                linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", loadConfigType()), null);
            } catch (LinkageError error) {
                // The linkage failure is cached as well, so every later call rethrows the same
                // error without trying again.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static type, including the Document cast on the result,
            // to match the target's type exactly, with no boxing or widening.
            return (Document) ((CallSite)linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows whatever the target threw, checked exceptions included,
            // without wrapping. The throw keyword is only there for the compiler, because pass
            // never returns.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle to bootstrap itself, shared by every wrapper, so bootstrap is
        // looked up once at most.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RedisPoolConnection.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // findStatic reports problems as ReflectiveOperationException, so Linkage.failure
                // turns them into the matching LinkageError before they are cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's own signature, (Lookup, String, MethodType)CallSite, which
        // findStatic must receive exactly.
        Class[] types = new Class[]{ MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, types);
    }

    private static MethodType loadConfigType() {
        Class[] types = new Class[]{ String.class, Document.class };
        return MethodType.methodType(Document.class, types);
    }

    private static Document toConfig(Core core) {
        // Same linking pattern as loadConfig, using cell 2 and type (Core)Document.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", toConfigType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (Document) ((CallSite)linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toConfigType() {
        Class[] types = new Class[]{ Core.class };
        return MethodType.methodType(Document.class, types);
    }

    private static Core getCore() {
        // Cell 3, no arguments. It supplies the Core the constructor starts from.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (Core) ((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCoreType() {
        Class[] types = new Class[0];
        return MethodType.methodType(Core.class, types);
    }

    private static void closePool(JedisPool resource) {
        // Cell 5 is shared with nothing else. The target returns void, and a bare invokeExact
        // statement likewise needs a void return type.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", closePoolType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType closePoolType() {
        Class[] types = new Class[]{ JedisPool.class };
        return MethodType.methodType(void.class, types);
    }

    private static JedisPool currentPool(RedisPoolConnection connection) {
        // Cell 5, type (RedisPoolConnection)JedisPool. That type is also used by cells 17, 19, 22
        // and 33, each linked on its own.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionToPoolType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (JedisPool) ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType connectionToPoolType() {
        Class[] types = new Class[]{ RedisPoolConnection.class };
        return MethodType.methodType(JedisPool.class, types);
    }

    private static void setMaxWait(GenericObjectPoolConfig poolConfig, long millis) {
        // millis reaches invokeExact as a primitive long. invokeExact applies no widening, so this
        // parameter type is what keeps the call matching (GenericObjectPoolConfig, long)void.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setMaxWaitType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(poolConfig, millis);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setMaxWaitType() {
        Class[] types = new Class[]{ GenericObjectPoolConfig.class, long.class };
        return MethodType.methodType(void.class, types);
    }

    private static void setMaxIdle(GenericObjectPoolConfig poolConfig, int value) {
        // Cell 7 shares setIntType with setMinIdle in cell 8. Separate cells let the two wrappers
        // resolve to different targets despite the identical type.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(poolConfig, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setIntType() {
        Class[] types = new Class[]{ GenericObjectPoolConfig.class, int.class };
        return MethodType.methodType(void.class, types);
    }

    private static void setMinIdle(GenericObjectPoolConfig poolConfig, int value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(poolConfig, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setPool(RedisPoolConnection connection, JedisPool pool) {
        // Cell 9, type (RedisPoolConnection, JedisPool)void. connect uses it to hand over the new
        // pool.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setPoolType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(connection, pool);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setPoolType() {
        Class[] types = new Class[]{ RedisPoolConnection.class, JedisPool.class };
        return MethodType.methodType(void.class, types);
    }

    private static String decryptString(String value) {
        // Cell 10, type (String)String. connect passes the configured host string through it
        // before building the pool.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringToStringType() {
        Class[] types = new Class[]{ String.class };
        return MethodType.methodType(String.class, types);
    }

    private static String getString(Document document, Object key) {
        // The key is typed Object to match (Document, Object)String exactly. lookupString in cell
        // 15 has the same type but its own cell.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getStringType() {
        Class[] types = new Class[]{ Document.class, Object.class };
        return MethodType.methodType(String.class, types);
    }

    private static Document getConfig(RedisPoolConnection connection) {
        // Cells 12, 14, 16 and 18 all use (RedisPoolConnection)Document, and each keeps its own
        // linked target.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionToConfigType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (Document) ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType connectionToConfigType() {
        Class[] types = new Class[]{ RedisPoolConnection.class };
        return MethodType.methodType(Document.class, types);
    }

    private static int getInt(String key, Document document) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            // The (int) cast gives invokeExact a primitive int return type. Casting to Integer
            // would change the call type and fail.
            return (int) ((CallSite)linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getIntType() {
        Class[] types = new Class[]{ String.class, Document.class };
        return MethodType.methodType(int.class, types);
    }

    private static Document readConfig(RedisPoolConnection connection) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionToConfigType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }

        try {
            return (Document) ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String lookupString(Document document, Object key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document fetchConfig(RedisPoolConnection connection) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionToConfigType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }

        try {
            return (Document) ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static JedisPool getPool(RedisPoolConnection connection) {
        // Cell 17. The public getPool() just delegates here.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionToPoolType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }

        try {
            return (JedisPool) ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    public void disconnect() {
        // Reads the pool through currentPool and hands it to the closePool target.
        closePool(currentPool(this));
    }

    public void connect() {
        // Typed for Jedis, but passed to setters declared on the raw GenericObjectPoolConfig,
        // which raw typing allows.
        GenericObjectPoolConfig<Jedis> poolConfig = new GenericObjectPoolConfig<>();
        // 5000 milliseconds. The L suffix keeps the argument a long, matching setMaxWaitType.
        setMaxWait(poolConfig, 5000L);
        // Max idle comes from intConstants[1] and min idle from intConstants[2].
        setMaxIdle(poolConfig, intConstants[1]);
        setMinIdle(poolConfig, intConstants[2]);
        // Arguments follow JedisPool(config, host, port, timeout, password). The host is read
        // under key stringConstants[1] and passed through decryptString. The port comes from
        // getInt with key stringConstants[2]. The timeout reuses intConstants[1]. The password is
        // read under key stringConstants[3]. Each read goes through its own config accessor (cells
        // 12, 14, 16), and setPool then receives the new pool.
        setPool(this, new JedisPool(poolConfig, decryptString(getString(getConfig(this), stringConstants[intConstants[3]])), getInt(stringConstants[intConstants[4]], readConfig(this)), intConstants[1], lookupString(fetchConfig(this), stringConstants[intConstants[5]])));
    }

    public JedisPool getPool() {
        return getPool(this);
    }

    public Document getConfig() {
        // Delegates to cell 18 rather than returning the config field directly.
        return getConfigDocument(this);
    }

    public RedisConnection getRedisConnection() {
        // When ensurePool returns null, initialize runs on this connection before anything else.
        if (ensurePool(this) == null) {
            initialize(this);
        }

        // If poolOf returns true for the active pool, reconnect runs before a connection is handed
        // out.
        if (poolOf(activePool(this))) {
            reconnect(this);
        }

        // The calling thread's id is the key, boxed as a Long, so each thread looks up its own
        // entry.
        long threadId = getThreadId(currentThread());
        // The existence check reads the map returned by getConnections, while the fetch below
        // reads the map from connectionMap. Each uses a separately boxed key.
        if (containsKey(getConnections(), boxLong(threadId))) {
            RedisConnection connection = (RedisConnection) getConnection(connectionMap(), boxThreadId(threadId));
            return connection;
        } else {
            // With no entry for this thread, a new RedisConnection wraps a Jedis taken from the
            // pool that getPoolOf returns.
            return new RedisConnection(getJedis(getPoolOf(this)));
        }
    }

    private static JedisPool getPoolOf(RedisPoolConnection connection) {
        // Cell 33, the last of the 34 cells.
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionToPoolType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }

        try {
            return (JedisPool) ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document getConfigDocument(RedisPoolConnection connection) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionToConfigType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }

        try {
            return (Document) ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static JedisPool ensurePool(RedisPoolConnection connection) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionToPoolType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }

        try {
            return (JedisPool) ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void initialize(RedisPoolConnection connection) {
        // Cell 20, type (RedisPoolConnection)void. reconnect in cell 23 has the same type but
        // links on its own.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType connectionVoidType() {
        Class[] types = new Class[]{ RedisPoolConnection.class };
        return MethodType.methodType(void.class, types);
    }

    private static boolean poolOf(JedisPool pool) {
        // Cell 21, type (JedisPool)boolean. The (boolean) cast sets invokeExact's primitive return
        // type.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", isClosedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }

        try {
            return (boolean) ((CallSite)linked.get()).getTarget().invokeExact(pool);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType isClosedType() {
        Class[] types = new Class[]{ JedisPool.class };
        return MethodType.methodType(boolean.class, types);
    }

    private static JedisPool activePool(RedisPoolConnection connection) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionToPoolType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }

        try {
            return (JedisPool) ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void reconnect(RedisPoolConnection connection) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static long getThreadId(Thread thread) {
        // Cell 24, type (Thread)long. It gets its Thread from currentThread in cell 25.
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", threadIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }

        try {
            return (long) ((CallSite)linked.get()).getTarget().invokeExact(thread);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType threadIdType() {
        Class[] types = new Class[]{ Thread.class };
        return MethodType.methodType(long.class, types);
    }

    private static Thread currentThread() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", currentThreadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }

        try {
            return (Thread) ((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType currentThreadType() {
        Class[] types = new Class[0];
        return MethodType.methodType(Thread.class, types);
    }

    private static boolean containsKey(ConcurrentHashMap map, Object key) {
        // The raw ConcurrentHashMap parameter is part of the exact call type (ConcurrentHashMap,
        // Object)boolean in cell 26.
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", containsKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }

        try {
            return (boolean) ((CallSite)linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType containsKeyType() {
        Class[] types = new Class[]{ ConcurrentHashMap.class, Object.class };
        return MethodType.methodType(boolean.class, types);
    }

    private static ConcurrentHashMap getConnections() {
        // Cell 27 takes no arguments and returns a map. connectionMap in cell 30 has the same
        // type.
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }

        try {
            return (ConcurrentHashMap) ((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType connectionsType() {
        Class[] types = new Class[0];
        return MethodType.methodType(ConcurrentHashMap.class, types);
    }

    private static Long boxLong(long value) {
        // Cell 28, type (long)Long. boxThreadId in cell 31 has the same type, so each lookup in
        // getRedisConnection boxes the id separately.
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", boxLongType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }

        try {
            return (Long) ((CallSite)linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxLongType() {
        Class[] types = new Class[]{ long.class };
        return MethodType.methodType(Long.class, types);
    }

    private static Object getConnection(ConcurrentHashMap map, Object key) {
        // Cell 29 returns Object, and getRedisConnection casts the result to RedisConnection.
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getConnectionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getConnectionType() {
        Class[] types = new Class[]{ ConcurrentHashMap.class, Object.class };
        return MethodType.methodType(Object.class, types);
    }

    private static ConcurrentHashMap connectionMap() {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }

        try {
            return (ConcurrentHashMap) ((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Long boxThreadId(long threadId) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", boxLongType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }

        try {
            return (Long) ((CallSite)linked.get()).getTarget().invokeExact(threadId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Jedis getJedis(JedisPool pool) {
        // Cell 32, type (JedisPool)Jedis. It supplies the Jedis that a new RedisConnection wraps.
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getJedisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }

        try {
            return (Jedis) ((CallSite)linked.get()).getTarget().invokeExact(pool);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getJedisType() {
        Class[] types = new Class[]{ JedisPool.class };
        return MethodType.methodType(Jedis.class, types);
    }

    // Caches each resolved call site (or its linkage failure) in a fixed cell.
    private static final class Linkage {
        /**
         * Thirty-four cells, indices 0 to 33, one for each wrapper. An empty cell means not yet
         * linked, and an index of 34 or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(34);
        /**
         * Wrappers store either a linked value with a null error, or a null value with the error
         * that linking raised.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs the new Linkage only while the cell is still null. The cell
            // is then read again, so a thread that lost the race returns the winner's Linkage.
            // Once set, a cell never changes.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is rethrown as the same instance on every call, so a failed link
            // keeps failing the same way.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and expected type. arguments[2] is the MethodType
                // the wrapper will use with invokeExact, compared with equals against the target's
                // type.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors pass through untouched. Any other throwable becomes a
                // BootstrapMethodError, which is a LinkageError that the wrappers catch and cache.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap with at least two parameters, the first being a Lookup. It
                // runs the bootstrap, then passes the result through identity on the class in
                // arguments[2]. invoke converts the value to that class, so a result of the wrong
                // type raises ClassCastException, which is then wrapped.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as is. Otherwise the default is
            // IncompatibleClassChangeError, replaced by IllegalAccessError, NoSuchMethodError or
            // NoSuchFieldError to match the exception type. For example, a NoSuchMethodException
            // with no cause becomes a NoSuchMethodError whose cause is that exception.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                Object error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return (LinkageError)error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Callers let T be inferred as RuntimeException, so the compiler accepts an unchecked
            // throw of any Throwable. Erasure makes the cast do nothing at run time, so the
            // original exception object propagates unchanged.
            throw (T)thrown;
        }
    }
}
