/*
 * Builds a game player whose constructor reaches its work through method handles linked at run
 * time rather than through direct calls. A static initializer fills a small int table, decodes a
 * string table from Base64 text with XOR or DES, and builds a table of call-site specs from those
 * strings. Each handle is linked lazily through a bootstrap handle found on this class. The
 * result, or the error raised while linking it, is stored once in a three-slot atomic array and
 * reused by later calls. The constructor gets a HashMap from one site and passes it, the id and
 * the new player to the other.
 */
package net.galrevik.games.privateserver;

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
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;

public class PrivateServerPlayer extends AbstractGamePlayer {

    /**
     * Decoded strings; index 0 is the separator for call-site specs, and indexes 1 and 2 fill the
     * spec table.
     */
    private static String[] strings;

    /**
     * Index constants read by every other initializer; tracing initInts gives 0, 1, 3, 2, 4, 5 and
     * 8 at indexes 0 to 6.
     */
    private static int[] ints;

    private static Class[] classes;

    /**
     * Call-site specs, looked up by the numeric name that bootstrap receives.
     */
    private static String[] siteSpecs;

    static {
        // The order matters: the string and table setup both index into ints, and initTables reads
        // strings, so each step needs the one before it.
        initInts();
        initStrings();
        initTables();
    }

    private static void initTables() {
        // Sizes the spec table to two entries (ints[3] is 2) and copies strings 1 and 2 into slots
        // 0 and 1.
        PrivateServerPlayer.siteSpecs = new String[PrivateServerPlayer.ints[3]];
        PrivateServerPlayer.siteSpecs[PrivateServerPlayer.ints[0]] = PrivateServerPlayer.strings[PrivateServerPlayer.ints[1]];
        PrivateServerPlayer.siteSpecs[PrivateServerPlayer.ints[1]] = PrivateServerPlayer.strings[PrivateServerPlayer.ints[3]];
        PrivateServerPlayer.classes = new Class[PrivateServerPlayer.ints[0]];
    }

    private static String decryptDes(String obj, String key) {
        try {
            // Hashes the key, keeps the first 8 bytes (ints[6]) because DES takes an 8-byte key,
            // and wraps them as a DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), PrivateServerPlayer.ints[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE, so the Base64-decoded input is decrypted.
            des.init(PrivateServerPlayer.ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and null is returned, so callers get null rather than an
            // exception.
            e.printStackTrace();
            return null;
        }
    }

    private static void initInts() {
        PrivateServerPlayer.ints = new int[7];
        // The XOR terms cancel to 0, because 0x0c is masked with its own complement.
        PrivateServerPlayer.ints[0] = ((0x1c ^ 0x12) & ~(0xc ^ 2) ^ (0xb9 ^ 0xb5)) & (0x9e ^ 0xb0 ^ (0x8b ^ 0xa9) ^ -" ".length());
        PrivateServerPlayer.ints[1] = " ".length();
        PrivateServerPlayer.ints[2] = "   ".length();
        PrivateServerPlayer.ints[3] = "  ".length();
        PrivateServerPlayer.ints[4] = (0x4a ^ 0x4e);
        PrivateServerPlayer.ints[5] = (0x29 ^ 0x2c);
        // 6 ^ 0x65 is 0x63, 0x58 ^ 0x33 is 0x6b, and 0x63 ^ 0x6b is 8.
        PrivateServerPlayer.ints[6] = (6 ^ 0x65 ^ (0x58 ^ 0x33));
    }

    private static String xorDecode(String obj, String key) {
        // The input is Base64-decoded first, and the XOR is then applied to the chars of the
        // decoded UTF-8 text.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = PrivateServerPlayer.ints[0];
        char[] cs;
        int length = (cs = obj.toCharArray()).length;
        int i1 = PrivateServerPlayer.ints[0];
        // i and i1 both start at 0 and advance together; i picks the key char modulo the key
        // length, so the key repeats over longer input.
        while (i1 < length) {
            char c = cs[i1];
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            ++i;
            ++i1;
        }
        return String.valueOf(sb);
    }

    private static void initStrings() {
        // Three slots (ints[2]); slots 0 and 2 are XOR-decoded and slot 1 is DES-decrypted.
        PrivateServerPlayer.strings = new String[PrivateServerPlayer.ints[2]];
        PrivateServerPlayer.strings[PrivateServerPlayer.ints[0]] = xorDecode("", "");
        PrivateServerPlayer.strings[PrivateServerPlayer.ints[1]] = decryptDes("", "");
        PrivateServerPlayer.strings[PrivateServerPlayer.ints[3]] = xorDecode("", "");
    }

    // Resolves a call site from the spec table: class, member name, kind marker and descriptor or type index.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name given to the call site is a decimal index into siteSpecs, and the spec is
            // split on strings[0] into class, member name, kind marker and a fourth field.
            final String[] split = PrivateServerPlayer.siteSpecs[Integer.parseInt(s)].split(PrivateServerPlayer.strings[PrivateServerPlayer.ints[0]]);
            final Class<?> classIn = Class.forName(split[PrivateServerPlayer.ints[0]]);
            final String name = split[PrivateServerPlayer.ints[1]];
            MethodHandle methodHandle = null;
            final int length;
            // Only the length of the kind marker matters: 0 or 1 means a static method, 2 a
            // virtual method, 3 a field getter, 4 a static getter, 5 a setter and any longer
            // length a static setter.
            if ((length = split[PrivateServerPlayer.ints[2]].length()) <= PrivateServerPlayer.ints[3]) {
                // For methods the fourth field is a JVM descriptor, resolved with this class's
                // loader.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[PrivateServerPlayer.ints[3]], PrivateServerPlayer.class.getClassLoader());
                if (length == PrivateServerPlayer.ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields the fourth field is a decimal index into classes that gives the field
                // type.
                final Class typeLookup = PrivateServerPlayer.classes[Integer.parseInt(split[PrivateServerPlayer.ints[3]])];
                if (length == PrivateServerPlayer.ints[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == PrivateServerPlayer.ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == PrivateServerPlayer.ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // The handle is wrapped in a constant site, so its target never changes once it is
            // linked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On any failure null is returned; Linkage.site then rejects it as not a CallSite.
            ex.printStackTrace();
            return null;
        }
    }

    public PrivateServerPlayer(final UUID uniqueId) {
        super(uniqueId);
        // mapSite runs before callSite0, so the map is ready as the first argument, and super has
        // already run before this player is passed on.
        callSite0(mapSite(), uniqueId, this);
    }

    private static Object callSite0(final HashMap map, final Object uniqueId, final Object player) {
        // Slot 0 holds this site; the first caller links it, and later calls reuse the stored site
        // or rethrow the stored error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (HashMap, Object, Object)Object from invokeType,
            // which is why the result is cast to Object.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, uniqueId, player);
        } catch (final Throwable t) {
            // Rethrows any throwable, including checked ones, without wrapping it.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looks up a static method on this class with the three-argument bootstrap
                // signature; slot 1 caches it for both sites.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PrivateServerPlayer.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                // Reflective exceptions become matching LinkageErrors, so every cached failure has
                // one type.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameterArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterArray);
    }

    private static MethodType invokeType() {
        final Class<?>[] parameterArray = {HashMap.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameterArray);
    }

    private static HashMap mapSite() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The call takes no arguments and must return HashMap exactly, matching mapType.
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType mapType() {
        final Class<?>[] parameterArray = {};
        return MethodType.methodType(HashMap.class, parameterArray);
    }

    // Caches each linked call site or the error raised while linking it.
    private static final class Linkage {

        /**
         * Slots 0, 1 and 2 hold the main call site, the bootstrap handle and the map site.
         */
        static final AtomicReferenceArray<Linkage> cells;

        /**
         * Exactly one of value and error is meant to be set; get rethrows error if it is present.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int i, final Object value, final LinkageError error) {
            // compareAndSet lets only the first writer store a result, and reading the slot back
            // makes racing threads all return that same stored entry.
            Linkage.cells.compareAndSet(i, null, new Linkage(value, error));
            return Linkage.cells.get(i);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object returned = bootstrap.invokeWithArguments(args);
                // A bootstrap must return a CallSite whose target type equals the requested type
                // (args[2]); otherwise linking fails.
                if (!(returned instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) returned).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return returned;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                // Rejects a bootstrap that takes fewer than two parameters or whose first
                // parameter is not a Lookup, then casts the result to the class given in args[2].
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            // A LinkageError cause is reused as is; otherwise the exception type picks the error,
            // and a later match overrides the IncompatibleClassChangeError default.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }
            linkageError.initCause((e.getCause() != null) ? e.getCause() : e);
            return linkageError;
        }

        /**
         * Throws t unchecked through an erased type parameter; the RuntimeException return type
         * lets callers write throw Linkage.pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            cells = new AtomicReferenceArray<Linkage>(3);
        }
    }
}
