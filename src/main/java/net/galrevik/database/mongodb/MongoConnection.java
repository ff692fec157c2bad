/*
 * Opens a MongoDB database from a DatabaseConfig. The constructor sets a logger's level and builds
 * a connection URI from fixed pieces in strings and from config values, rebuilding it from a
 * second set of pieces when two further config values pass a check. It then creates client
 * settings, a client and the database named by the config. Every library and config call goes
 * through a private static wrapper that, on first use, asks bootstrap for a CallSite and stores
 * that site, or the LinkageError from linking it, in a fixed slot of Linkage.cells. bootstrap
 * looks its member up in descriptors, which initDescriptors fills from strings, which initStrings
 * fills using sizes and indexes from c, so the static initializer must run initConstants,
 * initStrings and initDescriptors in that order.
 */
package net.galrevik.database.mongodb;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Logger;

import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.DatabaseConfig;

/**
 * Final, with one public constructor and one public getter; every other member is static and
 * shared by all instances, so linking done while building the first instance is reused by every
 * later one.
 */
public final class MongoConnection {

    // Resolves a call site from its encoded descriptor: owner class, member name, type and access kind.
    private static java.lang.invoke.CallSite bootstrap(MethodHandles.Lookup callerClass, String dynMethodName, MethodType dynMethodType) throws NoSuchMethodException, IllegalAccessException {
        // Any exception from parsing or the lookups below is printed and becomes a null return;
        // Linkage.link then sees null instead of a CallSite, throws ClassCastException and wraps
        // it in BootstrapMethodError, which the calling wrapper caches permanently.
        try {
            // The call site name is parsed as a decimal index into descriptors, and that entry is
            // split on strings[9] into four parts: owner class name, member name, a type part and
            // a kind part. Only the kind part's length is read, never its content.
            String[] data = descriptors[Integer.parseInt(dynMethodName)].split(strings[9]);
            // Class.forName loads and initializes the owner through this class's defining loader;
            // a missing class raises ClassNotFoundException and takes the catch path.
            Class<?> ownerClass = Class.forName(data[0]);

            String methodName = data[1];

            MethodHandle methodHandle = null;
            // The kind length picks the lookup: 0 or 1 is a static method, 2 a virtual method, 3
            // an instance getter, 4 a static getter, 5 an instance setter and anything longer a
            // static setter. For example, a kind part of length 4 reaches findStaticGetter.
            int length = data[3].length();
            if (length <= c[2]) {
                // For methods the type part is a JVM method descriptor string, resolved with the
                // loader that loaded MongoConnection, so class names in it resolve through the
                // same loader as this class.
                MethodType methodType = MethodType.fromMethodDescriptorString(data[2], MongoConnection.class.getClassLoader());

                if (length == c[2]) {
                    // findVirtual yields a handle whose first parameter is the receiver, so a site
                    // linked to a virtual method must list the owner type before the declared
                    // parameters in its MethodType.
                    methodHandle = callerClass.findVirtual(ownerClass, methodName, methodType);
                } else {
                    methodHandle = callerClass.findStatic(ownerClass, methodName, methodType);
                }
            } else {
                // field access; the third part indexes the field type
                Class fieldType = typeClasses[Integer.parseInt(data[2])];
                // The field type was taken from typeClasses by index, so only Level at 0 and
                // MongoDatabase at 1 can be named; any other index throws
                // ArrayIndexOutOfBoundsException into the catch.
                if (length == c[3]) {
                    methodHandle = callerClass.findGetter(ownerClass, methodName, fieldType);
                } else if (length == c[4]) {
                    methodHandle = callerClass.findStaticGetter(ownerClass, methodName, fieldType);
                } else if (length == c[5]) {
                    methodHandle = callerClass.findSetter(ownerClass, methodName, fieldType);
                } else {
                    methodHandle = callerClass.findStaticSetter(ownerClass, methodName, fieldType);
                }
            }
            // A ConstantCallSite fixes its target for good, which is what lets each wrapper cache
            // the site once and call getTarget on every use without relinking.
            return new java.lang.invoke.ConstantCallSite(methodHandle);
        } catch (Exception e) { e.printStackTrace(); }
        // Reached only after the catch above has printed the exception.
        return null;
    }
    /**
     * Base64-decodes the input, reads those bytes as UTF-8 text, then XORs each character with the
     * key character at the same position modulo the key length, so the key repeats. With a
     * three-character key, the fifth input character is combined with keyChars[4 % 3], the second
     * key character. XOR is its own inverse, so the key that produced a value also restores it.
     */
    private static String decodeXor(String in, String key) {
        in = new String(Base64.getDecoder().decode(in.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at c[0], which is 0, so the first character pairs with the first
        // key character.
        int n = c[0];
        for (char ic : in.toCharArray()) {
            sb.append((char) (ic ^ keyChars[n % keyChars.length]));
            n++;
        }
        return String.valueOf(sb);
    }
    /**
     * Table of small ints that initStrings and initDescriptors read for array sizes and indexes;
     * it must be filled before either runs, which the static initializer ensures.
     */
    private static int[] c;

    private static void initConstants() {
        // Slots 10 to 19 do not hold their own index (c[10] is 19, c[11] is 12, c[12] is 10 and so
        // on), so an expression c[k] is not always k; read each one through this table when
        // tracing initDescriptors.
        c = new int[30];
        c[0] = 0;
        c[1] = 1;
        c[2] = 2;
        c[3] = 3;
        c[4] = 4;
        c[5] = 5;
        c[6] = 6;
        c[7] = 7;
        c[8] = 8;
        c[9] = 9;
        c[10] = 19;
        c[11] = 12;
        c[12] = 10;
        c[13] = 11;
        c[14] = 17;
        c[15] = 13;
        c[16] = 14;
        c[17] = 15;
        c[18] = 18;
        c[19] = 16;
        c[20] = 20;
        c[21] = 21;
        c[22] = 22;
        c[23] = 23;
        c[24] = 24;
        c[25] = 25;
        c[26] = 26;
        c[27] = 27;
        c[28] = 28;
        c[29] = 29;
    }

    /**
     * Text pieces by role: entry 0 is the argument to getLogger, 1 to 5 and 6 to 8 are the fixed
     * parts of the two URI layouts, 9 is the separator bootstrap splits on, and 10 to 28 become
     * descriptors, so each entry has exactly one use.
     */
    private static String[] strings;

    private static void initStrings() {
        // c[29] is 29, giving slots 0 to 28, each assigned once below. A slot filled by decryptDes
        // or decryptCipher is null when that call fails, and nothing here notices until the entry
        // is read.
        strings = new String[c[29]];
        strings[0] = decodeXor("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptCipher("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptCipher("", "");
        strings[6] = decryptCipher("", "");
        strings[7] = decodeXor("", "");
        strings[8] = decryptCipher("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decodeXor("", "");
        strings[14] = decryptCipher("", "");
        strings[15] = decryptCipher("", "");
        strings[16] = decryptCipher("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decodeXor("", "");
        strings[19] = decryptDes("", "");
        strings[20] = decodeXor("", "");
        strings[21] = decryptCipher("", "");
        strings[22] = decryptCipher("", "");
        strings[23] = decodeXor("", "");
        strings[24] = decryptCipher("", "");
        strings[25] = decryptDes("", "");
        strings[26] = decodeXor("", "");
        strings[27] = decryptCipher("", "");
        strings[28] = decryptDes("", "");
    }

    // Lazily linked call sites, one cell per site; a link failure is kept and rethrown on every use.
    private static final class Linkage {
        /**
         * 41 slots: slot 1 holds the bootstrap handle and every other slot belongs to exactly one
         * wrapper, from getDatabase at 0 to configString39 at 40.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(41);

        /**
         * A successful link stores a null error and a failed one a null value, so get can decide
         * by the error alone.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, so when threads race to link the same site
         * the first stored result wins, and the following read hands that same Linkage to every
         * caller, including a thread whose own result was discarded.
         */
        static Linkage store(int idx, Object result, LinkageError error) {
            cells.compareAndSet(idx, null, new Linkage(result, error));
            return cells.get(idx);
        }

        /**
         * A cached failure is thrown again on every call, so a site that failed to link once keeps
         * failing without running the bootstrap again.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2], the type the wrapper expects. Any other
         * result raises ClassCastException, and a mismatched target raises
         * WrongMethodTypeException; both are wrapped in BootstrapMethodError below.
         */
        static Object link(java.lang.invoke.MethodHandle bsm, Object... args) {
            try {
                Object made = bsm.invokeWithArguments(args);
                if (!(made instanceof java.lang.invoke.CallSite))
                    throw new ClassCastException();

                java.lang.invoke.CallSite cs = (java.lang.invoke.CallSite) made;
                if (cs.getTarget().type().equals(args[2]))
                    return cs;

                throw new WrongMethodTypeException();
            } catch (Error theE) {
                // Errors pass through unwrapped; a LinkageError keeps its type when the wrapper
                // caches it, while any other Error escapes the wrappers' LinkageError handlers and
                // leaves the slot empty for a later attempt.
                throw theE;
            } catch (Throwable t) {
                // Checked and runtime exceptions become BootstrapMethodError, a LinkageError, so
                // the calling wrapper caches them.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Links a constant rather than a call site: the bootstrap must take a Lookup first and
         * have at least two parameters, and its result passes through an identity handle for the
         * class in args[2], which fails with ClassCastException, wrapped below, when the result is
         * not of that class.
         */
        static Object constant(java.lang.invoke.MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error theE) {
                throw theE;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError so it can be cached and rethrown like
         * failures from link. A cause that already is a LinkageError is returned as is; otherwise
         * IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * NoSuchMethodError, NoSuchFieldException NoSuchFieldError, and anything else
         * IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();

            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                err = new IllegalAccessError(e.getMessage());

            if (e instanceof NoSuchMethodException)
                err = new NoSuchMethodError(e.getMessage());

            if (e instanceof NoSuchFieldException)
                err = new NoSuchFieldError(e.getMessage());

            // The original cause, or the exception itself when it has none, is attached so the
            // stack trace still shows where the lookup failed.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        /**
         * Throws any Throwable, checked or not, without wrapping: the cast to T is erased, so
         * nothing checks it at run time. The RuntimeException return type only lets callers write
         * throw rethrow(t), so the compiler knows that branch ends.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Member descriptors indexed by call site name; each entry is one of strings[10] to
     * strings[28], holding the four parts bootstrap splits out.
     */
    private static String[] descriptors;

    private static void initDescriptors() {
        // c[10] is 19, giving slots 0 to 18; traced through c, every slot is assigned exactly once
        // below. For example, descriptors[c[11]] is descriptors[12] and receives strings[c[12]],
        // which is strings[10].
        descriptors = new String[c[10]];
        descriptors[c[11]] = strings[c[12]];
        descriptors[c[4]] = strings[c[13]];
        descriptors[c[1]] = strings[c[11]];
        descriptors[c[14]] = strings[c[15]];
        descriptors[c[9]] = strings[c[16]];
        descriptors[c[17]] = strings[c[17]];
        descriptors[c[18]] = strings[c[19]];
        descriptors[c[13]] = strings[c[14]];
        descriptors[c[19]] = strings[c[18]];
        descriptors[c[7]] = strings[c[10]];
        descriptors[c[12]] = strings[c[20]];
        descriptors[c[16]] = strings[c[21]];
        descriptors[c[15]] = strings[c[22]];
        descriptors[c[2]] = strings[c[23]];
        descriptors[c[3]] = strings[c[24]];
        descriptors[c[6]] = strings[c[25]];
        descriptors[c[5]] = strings[c[26]];
        descriptors[c[0]] = strings[c[27]];
        descriptors[c[8]] = strings[c[28]];
        // typeClasses is filled here, so bootstrap's field lookups also depend on initDescriptors
        // having run; c[2] is 2, one slot per field type.
        typeClasses = new Class[c[2]];
        typeClasses[c[0]] = java.util.logging.Level.class;
        typeClasses[c[1]] = com.mongodb.client.MongoDatabase.class;
    }

    /**
     * Field types that bootstrap can name by index for getter and setter lookups.
     */
    private static Class[] typeClasses;

    static {
        // Each step reads the arrays filled by the one before; in another order a step would read
        // a null array, and class initialization would fail with ExceptionInInitializerError.
        initConstants();
        initStrings();
        initDescriptors();
    }

    /**
     * Slot 0, expected type (MongoConnection)MongoDatabase from siteType1. The slot is read once;
     * if it is empty the site is linked and the result, or the LinkageError from linking, is
     * stored in the same slot.
     */
    private static MongoDatabase getDatabase(MongoConnection target) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.store(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            // invokeExact compares the call's symbolic type, taken from the argument types and the
            // cast on the result, with the target's type; changing the (MongoDatabase) cast or the
            // argument type here throws WrongMethodTypeException even when the target could accept
            // the call.
            return (MongoDatabase) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            // Whatever the target throws, checked or not, reaches the caller unwrapped through
            // rethrow.
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Decrypts Base64 text: the key is the digest of the key string's UTF-8 bytes, used at full
     * length, and the plaintext bytes are read as UTF-8. Any failure, such as bad Base64 or bad
     * padding, is printed and gives null, which then sits in strings.
     */
    private static String decryptCipher(String data, String key) {
        try {
            java.security.Key secretKey = new SecretKeySpec(java.security.MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");

            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey);
            return new String(c.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }
    /**
     * Same scheme as decryptCipher but with DES, whose key is 8 bytes: Arrays.copyOf keeps the
     * first 8 bytes of the digest, or pads with zero bytes if the digest is shorter. Failures are
     * printed and give null.
     */
    private static String decryptDes(String data, String key) {
        try {
            java.security.Key secretKey = new SecretKeySpec(Arrays.copyOf(java.security.MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");

            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey);
            return new String(c.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Slot 1 caches a handle to a static method of this class with the type from bootstrapType,
     * and every wrapper passes it to Linkage.link. A lookup failure is converted to a LinkageError
     * and cached, so every later link attempt rethrows that same error from get.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(MongoConnection.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.store(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the shape bootstrap declares and the three arguments
     * each wrapper hands to Linkage.link.
     */
    private static MethodType bootstrapType() {
        Class[] mType = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(java.lang.invoke.CallSite.class, mType);
    }

    /**
     * One MongoConnection in and a MongoDatabase out, the expected type of slot 0.
     */
    private static MethodType siteType1() {
        Class[] mType = new Class[] { MongoConnection.class };
        return MethodType.methodType(MongoDatabase.class, mType);
    }

    /**
     * Slot 2 receives strings[0] from the constructor and returns the Logger that setLogLevel then
     * configures; it is linked against siteType2.
     */
    private static Logger getLogger(String arg0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (Logger) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (String)Logger, the expected type of slot 2.
     */
    private static MethodType siteType2() {
        Class[] mType = new Class[] { String.class };
        return MethodType.methodType(Logger.class, mType);
    }

    /**
     * Slot 3 has a void result, so invokeExact is used as a bare statement with no cast, matching
     * the void return in siteType3; adding a cast would change the symbolic type and fail the
     * exact call.
     */
    private static void setLogLevel(Logger arg0, java.util.logging.Level arg1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (Logger, Level)void; Level is also entry 0 of typeClasses.
     */
    private static MethodType siteType3() {
        Class[] mType = new Class[] { Logger.class, java.util.logging.Level.class };
        return MethodType.methodType(Void.TYPE, mType);
    }

    /**
     * Slot 4 takes no arguments and yields the Level the constructor passes to setLogLevel, so the
     * logger's level comes from this linked target, not from config.
     */
    private static java.util.logging.Level defaultLogLevel() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (java.util.logging.Level) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Empty parameter list with a Level result, as a no-argument site needs.
     */
    private static MethodType siteType4() {
        Class[] mType = new Class[] {  };
        return MethodType.methodType(java.util.logging.Level.class, mType);
    }

    /**
     * Slot 5 turns the first URI builder into the String that ConnectionString receives unless the
     * second layout replaces it.
     */
    private static String builderToString4(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (StringBuilder)String, shared by slots 5 and 25.
     */
    private static MethodType siteType5() {
        Class[] mType = new Class[] { StringBuilder.class };
        return MethodType.methodType(String.class, mType);
    }

    /**
     * Slot 6 appends the last config string of the first layout, from configString19. Like every
     * append wrapper it returns a StringBuilder that the constructor assigns back, so the chain
     * continues with whatever builder the target returns.
     */
    private static StringBuilder appendUriPart5(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (StringBuilder, String)StringBuilder, shared by fourteen String append wrappers; each still
     * links in its own slot and so resolves its own descriptor.
     */
    private static MethodType siteType6() {
        Class[] mType = new Class[] { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, mType);
    }

    /**
     * Slot 7 appends strings[5], the fixed piece between the Integer and the last config value of
     * the first layout.
     */
    private static StringBuilder appendUriPart6(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 8 takes an Object rather than a String, matching siteType7, so the Integer from
     * configInteger18 is passed unchanged; its text form is up to the linked target.
     */
    private static StringBuilder appendUriObject7(StringBuilder arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (StringBuilder, Object)StringBuilder, used only by slots 8 and 28, the two places where an
     * Integer config value enters a URI.
     */
    private static MethodType siteType7() {
        Class[] mType = new Class[] { StringBuilder.class, Object.class };
        return MethodType.methodType(StringBuilder.class, mType);
    }

    /**
     * Slot 9 appends strings[4], which comes just before the Integer in the first layout.
     */
    private static StringBuilder appendUriPart8(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 10 appends the third config string, from configString17.
     */
    private static StringBuilder appendUriPart9(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 11 appends strings[3], between the second and third config strings.
     */
    private static StringBuilder appendUriPart10(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 12 appends the second config string, from configString16.
     */
    private static StringBuilder appendUriPart11(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 13 appends strings[2], the piece after the first config string.
     */
    private static StringBuilder appendUriPart12(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 14 appends the first config string, from configString15.
     */
    private static StringBuilder appendUriPart13(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 15 opens the first layout by appending strings[1] to the empty builder; these append
     * wrappers appear in the reverse of the order the constructor calls them.
     */
    private static StringBuilder appendUriPart14(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 16 reads the first String value the first layout takes from config, linked against
     * siteType8.
     */
    private static String configString15(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (DatabaseConfig)String, the type of every config string reader: slots 16, 17, 18, 20, 22,
     * 24, 32, 34 and 40.
     */
    private static MethodType siteType8() {
        Class[] mType = new Class[] { DatabaseConfig.class };
        return MethodType.methodType(String.class, mType);
    }

    /**
     * Slot 17 supplies the second config string of the first layout.
     */
    private static String configString16(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 18 supplies the third config string of the first layout, placed after strings[3].
     */
    private static String configString17(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 19 returns a boxed Integer, so the cast on invokeExact must stay Integer rather than
     * int to match siteType9.
     */
    private static Integer configInteger18(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }
        try {
            return (Integer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (DatabaseConfig)Integer, shared by slots 19 and 33.
     */
    private static MethodType siteType9() {
        Class[] mType = new Class[] { DatabaseConfig.class };
        return MethodType.methodType(Integer.class, mType);
    }

    /**
     * Slot 20 supplies the last config string of the first layout, appended after strings[5].
     */
    private static String configString19(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 21 decides the first half of the constructor's condition; because of &&, neither
     * configString23 nor isSet22 is called, or linked, when this returns false.
     */
    private static boolean isSet20(String arg0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(21, null, error);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (String)boolean with the primitive boolean type, matching the (boolean) cast in both isSet
     * wrappers.
     */
    private static MethodType siteType10() {
        Class[] mType = new Class[] { String.class };
        return MethodType.methodType(Boolean.TYPE, mType);
    }

    /**
     * Slot 22 supplies the string that isSet20 tests.
     */
    private static String configString21(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(22, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 23 decides the second half of the condition, testing the value from configString23.
     */
    private static boolean isSet22(String arg0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(23, null, error);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 24 supplies the string that isSet22 tests.
     */
    private static String configString23(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(24, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 25 turns the second builder into the URI that replaces the first one.
     */
    private static String builderToString24(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(25, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 26 appends the last config string of the second layout, from configString33.
     */
    private static StringBuilder appendUriPart25(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 27 appends strings[8], just before that last config string.
     */
    private static StringBuilder appendUriPart26(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 28 appends the Integer from configInteger32 as an Object, the second layout's
     * counterpart of slot 8.
     */
    private static StringBuilder appendUriObject27(StringBuilder arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 29 appends strings[7], between the first config string and the Integer of the second
     * layout.
     */
    private static StringBuilder appendUriPart28(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 30 appends the first config string of the second layout, from configString31.
     */
    private static StringBuilder appendUriPart29(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 31 opens the second layout by appending strings[6] to the fresh builder.
     */
    private static StringBuilder appendUriPart30(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 32 supplies the first config string of the second layout.
     */
    private static String configString31(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(32, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 33 supplies the Integer for the second layout; it links separately from slot 19
     * although both use siteType9.
     */
    private static Integer configInteger32(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(33, null, error);
            }
        }
        try {
            return (Integer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 34 supplies the last config string of the second layout.
     */
    private static String configString33(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(34, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 35 turns the builder, after the connection string has been applied, into the
     * MongoClientSettings used to create the client.
     */
    private static com.mongodb.MongoClientSettings buildSettings34(MongoClientSettings.Builder arg0) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(35, null, error);
            }
        }
        try {
            return (com.mongodb.MongoClientSettings) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (MongoClientSettings.Builder)MongoClientSettings, used only by slot 35.
     */
    private static MethodType siteType11() {
        Class[] mType = new Class[] { MongoClientSettings.Builder.class };
        return MethodType.methodType(com.mongodb.MongoClientSettings.class, mType);
    }

    /**
     * Slot 36 applies the parsed ConnectionString to the builder from newSettingsBuilder36 and
     * returns a builder that buildSettings34 finishes.
     */
    private static MongoClientSettings.Builder applyConnectionString35(MongoClientSettings.Builder arg0, ConnectionString arg1) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(36, null, error);
            }
        }
        try {
            return (MongoClientSettings.Builder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType siteType12() {
        Class[] mType = new Class[] { MongoClientSettings.Builder.class, ConnectionString.class };
        return MethodType.methodType(com.mongodb.MongoClientSettings.Builder.class, mType);
    }

    /**
     * Slot 37 takes no arguments and supplies the new builder that starts the settings chain.
     */
    private static MongoClientSettings.Builder newSettingsBuilder36() {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(37, null, error);
            }
        }
        try {
            return (MongoClientSettings.Builder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType siteType13() {
        Class[] mType = new Class[] {  };
        return MethodType.methodType(com.mongodb.MongoClientSettings.Builder.class, mType);
    }

    /**
     * Slot 38 creates the MongoClient from the finished settings.
     */
    private static com.mongodb.client.MongoClient createClient37(com.mongodb.MongoClientSettings arg0) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.store(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(38, null, error);
            }
        }
        try {
            return (com.mongodb.client.MongoClient) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType siteType14() {
        Class[] mType = new Class[] { MongoClientSettings.class };
        return MethodType.methodType(com.mongodb.client.MongoClient.class, mType);
    }

    /**
     * Slot 39 selects a database by name from the client; the name comes from configString39.
     */
    private static MongoDatabase getDatabase38(MongoClient arg0, String arg1) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.store(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(39, null, error);
            }
        }
        try {
            return (MongoDatabase) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType siteType15() {
        Class[] mType = new Class[] { MongoClient.class, String.class };
        return MethodType.methodType(com.mongodb.client.MongoDatabase.class, mType);
    }

    /**
     * Slot 40 supplies the database name that the constructor passes to getDatabase38.
     */
    private static String configString39(DatabaseConfig arg0) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.store(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(40, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Assigned once in the constructor and never reassigned; it is the only state an instance
     * holds.
     */
    public final MongoDatabase database;

    /**
     * Steps must run in this order: the URI must be complete before ConnectionString parses it,
     * and the settings must be built before the client is created. The first construction links
     * every wrapper it reaches, so a LinkageError cached then makes every later construction fail
     * at the same step. Exceptions from the targets propagate out of the constructor and no
     * instance is created.
     */
    public MongoConnection(DatabaseConfig config) {
        Logger logger = getLogger(strings[0]);
        // defaultLogLevel runs first and its Level is then passed to setLogLevel; after the first
        // instance both use their cached slots.
        setLogLevel(logger, defaultLogLevel());
        // The first layout alternates fixed pieces and config values: strings[1], a config string,
        // strings[2], a config string, strings[3], a config string, strings[4], an Integer,
        // strings[5], a config string.
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder = appendUriPart14(uriBuilder, strings[1]);
        uriBuilder = appendUriPart13(uriBuilder, configString15(config));
        uriBuilder = appendUriPart12(uriBuilder, strings[2]);
        uriBuilder = appendUriPart11(uriBuilder, configString16(config));
        uriBuilder = appendUriPart10(uriBuilder, strings[3]);
        uriBuilder = appendUriPart9(uriBuilder, configString17(config));
        uriBuilder = appendUriPart8(uriBuilder, strings[4]);
        // configInteger18 is called once here, and its value is appended through the Object
        // overload with no check first.
        uriBuilder = appendUriObject7(uriBuilder, configInteger18(config));
        uriBuilder = appendUriPart6(uriBuilder, strings[5]);
        uriBuilder = appendUriPart5(uriBuilder, configString19(config));
        // This first URI is used unless the condition below holds.
        String uri = builderToString4(uriBuilder);
        // both values present: the URI is built anew from the second template
        if (isSet20(configString21(config)) && isSet22(configString23(config))) {
            // A fresh builder keeps nothing from the first layout: strings[6], a config string,
            // strings[7], an Integer, strings[8], a config string.
            uriBuilder = new StringBuilder();
            uriBuilder = appendUriPart30(uriBuilder, strings[6]);
            uriBuilder = appendUriPart29(uriBuilder, configString31(config));
            uriBuilder = appendUriPart28(uriBuilder, strings[7]);
            uriBuilder = appendUriObject27(uriBuilder, configInteger32(config));
            uriBuilder = appendUriPart26(uriBuilder, strings[8]);
            uriBuilder = appendUriPart25(uriBuilder, configString33(config));
            uri = builderToString24(uriBuilder);
        }
        // ConnectionString parses the final URI here; a malformed one throws
        // IllegalArgumentException before any settings or client exist.
        ConnectionString connectionString = new ConnectionString(uri);
        // The nested calls run from the inside out: newSettingsBuilder36 first, then
        // applyConnectionString35, then buildSettings34.
        MongoClientSettings settings = buildSettings34(applyConnectionString35(newSettingsBuilder36(), connectionString));
        MongoClient mongoClient = createClient37(settings);
        // The database name is read from config only now, after the client has been created.
        this.database = getDatabase38(mongoClient, configString39(config));
    }

    /**
     * Goes through slot 0 rather than returning the field directly, so the linked target decides
     * what is returned for this instance.
     */
    public MongoDatabase getDatabase() {
        return getDatabase(this);
    }
}
