/*
 * Carries a player and a ClutchCounter built from that player, but counter creation and both
 * getters go through method handles resolved at run time rather than direct calls. A static
 * initializer fills an int table, then a string table decoded by XOR or Cipher helpers, then the
 * member-spec and class tables that bootstrap reads. Each routed call asks the nested Linkage
 * cache for its slot and, on first use, builds a call site through bootstrapHandle and bootstrap.
 * It then invokes the site's target with invokeExact. All slots and tables are static and shared
 * by every instance.
 */
package net.galrevik.serverapi.internal.events.bukkit.impl.clutchevent;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.ClutchCounter;

/**
 * Event carrying a player together with their clutch counter.
 */
public class ClutchEvent extends BukkitCoreEvent {

    /**
     * Entry intTable[0] is the separator bootstrap splits specs on; the other entries are copied
     * into memberSpecs by initTables.
     */
    private static String[] encodedStrings;

    static {
        // Order matters: initStrings and initTables index through intTable, and initTables copies
        // from encodedStrings, so running a later step first would read a null array.
        initIntTable();
        initStrings();
        initTables();
    }
    /**
     * Declared without an initializer, so class initialization does not reset the values the
     * static block above already stored.
     */
    private static int[] intTable;

    /**
     * Base64-decodes obj and runs it through a Cipher keyed by a digest of key, in the mode held
     * in intTable[3]; any exception is printed and null is returned instead of a failure.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec secret = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[3], secret);
            return new String(cipher
                    .doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The value comes from whatever member call-site slot 0 resolves to, invoked with this event,
     * rather than from a direct field read.
     */
    public BukkitAPIPlayer getApiPlayer() {
        return callGetApiPlayer(this);
    }

    /**
     * Resolves one member into a call site: s indexes memberSpecs, and the spec is split on the
     * separator into owner class name, member name, a descriptor or class index, and a selector.
     * Any exception is printed and null is returned, which Linkage.site turns into a
     * BootstrapMethodError wrapping a ClassCastException.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            String[] split = memberSpecs[Integer.parseInt(s)].split(encodedStrings[intTable[0]]);
            Class<?> classIn = Class.forName(split[intTable[0]]);
            String name = split[intTable[1]];
            MethodHandle methodHandle = null;
            // The selector's length picks the lookup: 2 findVirtual, 0 or 1 findStatic, 3
            // findGetter, 4 findStaticGetter, 5 findSetter, longer findStaticSetter. For example,
            // length 4 takes the field branch and looks up a static getter typed
            // classTable[parseInt(split[2])].
            int length = split[intTable[2]].length();

            if (length <= intTable[3]) {
                // For method kinds the third field is a JVM descriptor, parsed with this class's
                // loader so project types resolve.
                MethodType methodType0 = MethodType.fromMethodDescriptorString(split[intTable[3]],
                        ClutchEvent.class.getClassLoader());

                if (length == intTable[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodType0);

                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodType0);

                }

            } else {
                // For field kinds the same third field is instead a decimal index into classTable
                // that gives the field type.
                Class typeLookup = classTable[Integer.parseInt(split[intTable[3]])];

                if (length == intTable[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);

                } else if (length == intTable[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);

                } else if (length == intTable[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);

                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);

                }
            }

            // A ConstantCallSite never changes target, so the handle cached in a Linkage slot
            // serves every later call.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills four slots, with the separator coming from decodeXor and the specs from the Cipher and
     * DES helpers. A helper that fails leaves null in its slot, and bootstrap later fails on it,
     * prints the error and returns null.
     */
    private static void initStrings() {
        encodedStrings = new String[intTable[4]];

        encodedStrings[intTable[0]] = decodeXor("", "");

        encodedStrings[intTable[1]] = decryptCipher("",
                "");

        encodedStrings[intTable[3]] = decryptDes("",
                "");

        encodedStrings[intTable[2]] = decryptDes("",
                "");


    }

    /**
     * Routed through slot 3 with target type (ClutchEvent)ClutchCounter rather than reading the
     * field.
     */
    public ClutchCounter getClutchCounter() {
        return callGetClutchCounter(this);
    }

    /**
     * Each entry is built from lengths of literal strings, so entries 1 to 6 are 1, 3, 2, 4, 5 and
     * 8; entry 0 is a bitwise expression over such lengths.
     */
    private static void initIntTable() {
        intTable = new int[7];

        intTable[0] = (" ".length() & ("".length() ^ -" ".length())) & (("   ".length() ^ 38 ^ 158
                ^ 193) & (
                ("   ".length() ^ 31) & ("  ".length() & " ".length() ^ -"".length()) ^ -" ".length()));

        intTable[1] = " ".length();

        intTable[2] = "   ".length();

        intTable[3] = "  ".length();

        intTable[4] = "    ".length();

        intTable[5] = "     ".length();

        intTable[6] = "        ".length();
    }

    /**
     * Must run after initStrings. memberSpecs receives three decoded strings, and classTable maps
     * the indices used in field specs to ClutchCounter and BukkitAPIPlayer.
     */
    private static void initTables() {
        memberSpecs = new String[intTable[2]];

        memberSpecs[intTable[1]] = encodedStrings[intTable[1]];

        memberSpecs[intTable[3]] = encodedStrings[intTable[3]];

        memberSpecs[intTable[0]] = encodedStrings[intTable[2]];

        classTable = new Class[intTable[3]];

        classTable[intTable[1]] = ClutchCounter.class;

        classTable[intTable[0]] = BukkitAPIPlayer.class;


    }

    private static Class[] classTable;

    /**
     * Set once in the constructor and public, so it can be read directly without the call-site
     * route the getter takes.
     */
    public final BukkitAPIPlayer apiPlayer;

    public final ClutchCounter clutchCounter;

    /**
     * Works like decryptCipher but with DES: Arrays.copyOf cuts or zero-pads the key digest to
     * intTable[6] bytes (8), the DES key size. It returns null on any exception.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec secret = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intTable[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[3], secret);
            return new String(cipher
                    .doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The counter comes from the slot 2 call site, so the first construction triggers bootstrap
     * resolution. A failed resolution is cached and rethrown on every later construction.
     */
    public ClutchEvent(BukkitAPIPlayer player) {
        this.apiPlayer = player;
        this.clutchCounter = createClutchCounter(player);
    }

    /**
     * Indexed by the number parsed from the name passed to bootstrap; filled by initTables.
     */
    private static String[] memberSpecs;

    /**
     * Base64-decodes obj and XORs each char with the key char at the running counter modulo the
     * key length, so the key repeats: with a 3-char key, counter values 0 to 5 use key chars 0, 1,
     * 2, 0, 1, 2.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder string = new StringBuilder();
        char[] keys = key.toCharArray();
        int i = intTable[0];
        for (char c : obj.toCharArray()) {
            string.append(((char) (c ^ keys[i % keys.length])));
            i++;
        }
        return String.valueOf(string);
    }

    /**
     * On first use this builds the call site, or captures the LinkageError raised while building
     * it, and stores the result in slot 0; later calls reuse that slot. invokeExact needs the cast
     * and argument to match (ClutchEvent)BukkitAPIPlayer exactly, which Linkage.site has already
     * checked. Throwables, including a cached error, are rethrown unchanged through Linkage.pass.
     */
    private static BukkitAPIPlayer callGetApiPlayer(ClutchEvent instance) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Caches this class's bootstrap handle in slot 1. Linkage.failure turns reflective failures
     * into LinkageErrors so they can be cached and rethrown like resolution errors.
     */
    private static MethodHandle bootstrapHandle() {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, lookup.findStatic(ClutchEvent.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's parameters and return type exactly for findStatic to find it.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType getApiPlayerType() {
        return MethodType
                .methodType(BukkitAPIPlayer.class, new Class[] {ClutchEvent.class});
    }

    /**
     * Same cache-then-invoke pattern on slot 2, with target type (BukkitAPIPlayer)ClutchCounter.
     */
    private static ClutchCounter createClutchCounter(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createClutchCounterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ClutchCounter) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType createClutchCounterType() {
        return MethodType.methodType(ClutchCounter.class, new Class[] {BukkitAPIPlayer.class});
    }

    /**
     * Same pattern on slot 3; the cast to ClutchCounter is needed for invokeExact to match the
     * site's return type.
     */
    private static ClutchCounter callGetClutchCounter(ClutchEvent instance) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getClutchCounterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (ClutchCounter) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType getClutchCounterType() {
        return MethodType
                .methodType(ClutchCounter.class, new Class[] {ClutchEvent.class});
    }


    /**
     * Lazily filled cache of link results by slot: 0 getApiPlayer site, 1 bootstrap handle, 2
     * counter-creation site, 3 getClutchCounter site. Each entry holds either a value or an error.
     */
    private static final class Linkage {
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);

        private final Object value;
        private final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored entry wins a race. The loser's own result
         * is discarded and the winner's returned, so every caller of a slot sees the same target
         * or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown on every access, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes bootstrap with lookup, name and expected type, and accepts only a CallSite whose
         * target type equals arguments[2]. Errors pass through as they are; any other throwable,
         * including these checks' own exceptions, becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters. It passes the
         * bootstrap's result through an identity handle of the class in arguments[2], which
         * converts the result to that type or throws.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise the later checks override the
         * default IncompatibleClassChangeError: IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their Error counterparts. The cause, or the exception
         * itself, is attached.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                le = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(ex.getMessage());
            }
            le.initCause(ex.getCause() == null ? ex : ex.getCause());
            return le;
        }

        /**
         * Rethrows any throwable unwrapped: T is inferred as unchecked, so checked exceptions
         * escape without a throws clause. The return type exists only so callers can write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
