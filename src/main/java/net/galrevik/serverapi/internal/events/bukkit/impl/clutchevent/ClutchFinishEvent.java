/*
 * Extends ClutchEvent with a finished-clutch length that is stored at construction and read back
 * through a run-time resolved method handle rather than directly. Its static initializer builds
 * its own int, string, spec and class tables, in that order, separate from the parent's same-named
 * private ones. getClutchLength asks its own Linkage cache for slot 0, builds the call site
 * through bootstrapHandle and bootstrap on first use, then invokes it with invokeExact. The parent
 * constructor runs first, so the parent's call-site resolution happens before clutchLength is set.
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

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

/**
 * Clutch event carrying the length of the finished clutch.
 */
public class ClutchFinishEvent extends ClutchEvent {

    /**
     * If the parent's counter linking throws inside super, no event is produced; clutchLength is
     * only assigned once super returns.
     */
    public ClutchFinishEvent(BukkitAPIPlayer apiPlayer, int clutchLength) {
        super(apiPlayer);
        this.clutchLength = clutchLength;
    }

    /**
     * Same DES decode as the parent's: the key digest is cut or padded to intTable[6] bytes, and
     * null is returned after printing on any exception.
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
     * Stored exactly as passed, with no range check.
     */
    public final int clutchLength;

    static {
        // Ints first, then strings, then tables, because each step indexes or copies from the one
        // before.
        initIntTable();
        initStringTable();
        initTables();
    }

    /**
     * These hide the parent's private tables of the same names; this class's static methods see
     * only these copies.
     */
    private static String[] encodedStrings;
    private static Class[] classTable;
    private static int[] intTable;
    private static String[] memberSpecs;

    /**
     * Sized intTable[3] (2): the separator from decodeXor at intTable[0] and the single member
     * spec from decryptDes at intTable[1].
     */
    private static void initStringTable() {
        encodedStrings = new String[intTable[3]];

        encodedStrings[intTable[0]] = decodeXor("", "");

        encodedStrings[intTable[1]] = decryptDes("",
                "");

    }

    /**
     * Base64-decodes obj and XORs each char with the key repeated cyclically, the counter starting
     * at intTable[0] and taken modulo the key length.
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
     * Entries 1 to 6 are string lengths 1, 3, 2, 4, 5 and 8; entry 0 is a bitwise expression over
     * such lengths.
     */
    private static void initIntTable() {
        intTable = new int[7];

        intTable[0] = "".length() & (("  ".length() << " ".length() ^ 74) & ("   ".length()
                << "  ".length() ^ 77));

        intTable[1] = " ".length();

        intTable[2] = "   ".length();

        intTable[3] = "  ".length();

        intTable[4] = "    ".length();

        intTable[5] = "     ".length();

        intTable[6] = "        ".length();
    }

    /**
     * Same selector dispatch as the parent's bootstrap, parsing descriptors with this class's
     * loader. Here the only registered field type is int.class, so a field spec whose third field
     * parses to intTable[0] is typed int.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            String[] split = memberSpecs[Integer.parseInt(s)].split(encodedStrings[intTable[0]]);
            Class<?> classIn = Class.forName(split[intTable[0]]);
            String name = split[intTable[1]];
            MethodHandle methodHandle = null;
            int length = split[intTable[2]].length();

            if (length <= intTable[3]) {
                MethodType methodType0 = MethodType.fromMethodDescriptorString(split[intTable[3]],
                        ClutchFinishEvent.class.getClassLoader());

                if (length == intTable[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodType0);

                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodType0);

                }

            } else {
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

            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * One spec and one class: memberSpecs gets the DES-decoded string, and classTable offers
     * int.class as the field type a spec can name.
     */
    private static void initTables() {
        memberSpecs = new String[intTable[1]];

        memberSpecs[intTable[0]] = encodedStrings[intTable[1]];

        classTable = new Class[intTable[1]];

        classTable[intTable[0]] = int.class;


    }


    /**
     * Routed through slot 0 with type (ClutchFinishEvent)int rather than read directly from
     * clutchLength.
     */
    public int getClutchLength() {
        return callGetClutchLength(this);
    }

    /**
     * First use caches the call site, or the LinkageError raised while building it, in slot 0. The
     * (int) cast is needed for invokeExact to match the primitive return type exactly.
     */
    private static int callGetClutchLength(ClutchFinishEvent instance) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getClutchLengthType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Caches this class's own bootstrap handle in slot 1, turning reflective failures into
     * LinkageErrors through Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, lookup.findStatic(ClutchFinishEvent.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                linked = Linkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match this class's bootstrap signature exactly for findStatic.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType getClutchLengthType() {
        return MethodType
                .methodType(int.class, new Class[] {ClutchFinishEvent.class});
    }


    /**
     * Two slots, separate from the parent's cache: 0 holds the clutch length site and 1 the
     * bootstrap handle.
     */
    private static final class Linkage {
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);

        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first entry stored wins a race; every caller gets back the stored winner.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * A cached error is rethrown on every access, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Accepts only a CallSite whose target type equals arguments[2]. Errors pass through;
         * other throwables become a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a Lookup-first bootstrap and converts its result to the class in arguments[2]
         * through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2
                        && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns a LinkageError cause directly; otherwise it picks the Error subtype matching the
         * reflective exception, defaulting to IncompatibleClassChangeError, and attaches the
         * cause.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            } else {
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
        }

        /**
         * Rethrows any throwable unchanged; T is inferred as unchecked, so checked exceptions need
         * no throws clause.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
