/*
 * Builds an int table with one entry per XVersions.Version value, then writes the case numbers 1,
 * 2 and 3 into int arrays at the ordinals of three versions. Each array, version and ordinal is
 * reached through a call site that bootstrap links from a spec in memberSpecs. Linkage caches each
 * link, or the error it raised, in a fixed slot. The static block must run initInts, then
 * initStrings, then initMemberSpecs: strings are placed by ints indexes, the specs copy strings,
 * and bootstrap reads all three tables. A version whose constant is missing at runtime is skipped
 * and its entry stays 0.
 */
package net.galrevik.xversions.nms.entity.craftentity;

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

import net.galrevik.xversions.XVersions;

class XCraftEntity$1 {

    /**
     * Small constant table from initInts. Every other method indexes into it, so initInts must run
     * before anything else in the static block.
     */
    private static int[] ints;
    /**
     * Six link specs, picked by the call-site name that bootstrap parses as an integer. Each spec
     * is split on strings[0] into owner class, member name, descriptor or type index, and access
     * kind.
     */
    private static String[] memberSpecs;
    /**
     * Field types for getter and setter links, picked by the number in a spec's third part: 0 is
     * int[] and 1 is XVersions.Version.
     */
    private static Class[] classes;
    /**
     * Seven decoded texts. Entry 0 is the separator bootstrap splits specs on, and entries 1 to 6
     * become the specs.
     */
    private static String[] strings;
    /**
     * One entry per Version ordinal. A version written by the static block holds its case number
     * 1, 2 or 3; every other ordinal keeps the default 0.
     */
    public static final int[] $SwitchMap$net$galrevik$xversions$XVersions$Version;

    static {
        // Must run first, because initStrings and initMemberSpecs place every entry by an ints
        // index and size their arrays from ints.
        initInts();
        initStrings();
        initMemberSpecs();
        // Sized by the linked values() call, so any ordinal of the running enum is a valid index;
        // all entries start at 0.
        $SwitchMap$net$galrevik$xversions$XVersions$Version = new int[versionValues().length];
        // Constants missing at runtime are skipped.
        try {
            // Links three call sites in turn, for the array, the version constant and its ordinal,
            // and stores ints[0], which is 1. The two blocks below do the same with 2 and 3.
            firstSwitchMap()[firstOrdinal(firstVersion())] = ints[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Only NoSuchFieldError is caught, so any other linkage error escapes the static block
            // and class initialization fails.
            secondSwitchMap()[secondOrdinal(secondVersion())] = ints[1];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            thirdSwitchMap()[thirdOrdinal(thirdVersion())] = ints[2];
        } catch (NoSuchFieldError ignored) {
        }
    }

    /**
     * Decrypts Base64 text with DES. The key is the digest of secretKey's UTF-8 bytes cut to its
     * first ints[8] = 8 bytes, the key length DES takes. On any exception it prints the stack
     * trace and returns null.
     */
    private static String decryptDesTruncated(final String cipherText, final String secretKey) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(secretKey.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");

            final Cipher des = Cipher.getInstance("DES");
            // ints[1] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[1], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies strings 1 to 6 into the six spec slots in a shuffled order; for example
     * memberSpecs[ints[2]], slot 3, gets strings[1]. Every slot 0 to 5 is set once, so strings
     * must already be filled.
     */
    private static void initMemberSpecs() {
        memberSpecs = new String[ints[6]];
        memberSpecs[ints[2]] = strings[ints[0]];
        memberSpecs[ints[0]] = strings[ints[1]];
        memberSpecs[ints[5]] = strings[ints[2]];
        memberSpecs[ints[3]] = strings[ints[4]];
        memberSpecs[ints[1]] = strings[ints[5]];
        memberSpecs[ints[4]] = strings[ints[6]];
        // Two entries: classes[0] is int[] and classes[1] is XVersions.Version, the field types a
        // spec's index can select.
        classes = new Class[ints[1]];
        classes[ints[3]] = int[].class;
        classes[ints[0]] = XVersions.Version.class;
    }

    /**
     * Works like decryptDesTruncated, except that the whole digest is the key and the algorithm
     * names come from its own getInstance and SecretKeySpec arguments. On any exception it prints
     * the trace and returns null.
     */
    private static String decryptDes(final String cipherText, final String secretKey) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(secretKey.getBytes(StandardCharsets.UTF_8)),
                    "");
            final Cipher des = Cipher.getInstance("");
            des.init(ints[1], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills all seven entries, 0 to 6, once each. Entry 2 comes from decodeXor, entry 5 from
     * decryptDesTruncated and the rest from decryptDes. A decoder that fails stores null, and
     * bootstrap then throws when it splits or resolves that entry.
     */
    private static void initStrings() {
        strings = new String[ints[7]];
        strings[ints[3]] = decryptDes("", "");
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decodeXor("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDesTruncated("", "");
        strings[ints[6]] = decryptDes("", "");
    }

    /**
     * Base64-decodes the text as UTF-8, then XORs each char with the key's chars in turn. It
     * starts at key index ints[3], which is 0, and wraps with %. With key "ab", chars 0, 1 and 2
     * are XORed with 'a', 'b' and 'a'.
     */
    private static String decodeXor(final String encoded, final String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = ints[3];
        for (final char c : decoded.toCharArray()) {
            sb.append((char) (c ^ keyChars[n++ % keyChars.length]));
        }
        return String.valueOf(sb);
    }

    // Links a call site from its encoded spec: owner class, member name, descriptor or type index,
    // and the kind of access given by the length of the last part.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as an index into memberSpecs, and that spec is split on
            // strings[0]. Part 0 names the owner class, part 1 the member, part 2 holds a method
            // descriptor or a classes index, and only the length of part 3 matters.
            final String[] memberSpec = memberSpecs[Integer.parseInt(name)].split(strings[ints[3]]);
            final Class<?> owner = Class.forName(memberSpec[ints[3]]);
            final String member = memberSpec[ints[0]];
            MethodHandle mh = null;
            final int invocationType = memberSpec[ints[2]].length();
            // A part 3 of length 0 or 1 links a static method and length 2 a virtual one. Both are
            // typed from the descriptor in part 2 and resolved with this class's loader.
            if (invocationType <= ints[1]) {
                final MethodType mType = MethodType.fromMethodDescriptorString(memberSpec[ints[1]],
                        XCraftEntity$1.class.getClassLoader());
                if (invocationType == ints[1]) {
                    mh = caller.findVirtual(owner, member, mType);
                } else {
                    mh = caller.findStatic(owner, member, mType);
                }
            } else {
                // Lengths above 2 link a field of type classes[part 2]: 3 a getter, 4 a static
                // getter, 5 a setter, and 6 or more a static setter. For example, length 4 with
                // part 2 "1" gives a static getter of type XVersions.Version.
                final Class fType = classes[Integer.parseInt(memberSpec[ints[1]])];
                if (invocationType == ints[2]) {
                    mh = caller.findGetter(owner, member, fType);
                } else if (invocationType == ints[4]) {
                    mh = caller.findStaticGetter(owner, member, fType);
                } else if (invocationType == ints[5]) {
                    mh = caller.findSetter(owner, member, fType);
                } else {
                    mh = caller.findStaticSetter(owner, member, fType);
                }
            }
            // ConstantCallSite fixes the target, so each spec is resolved once. The requested type
            // is not checked here; Linkage.site checks it against the target.
            return new ConstantCallSite(mh);
        } catch (final Exception ex) {
            // Reflective failures become the matching LinkageError through Linkage.failure.
            // Anything else, such as a bad index or an unparsable number, is wrapped in
            // BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * ints[0] to ints[2] are 1, 2 and 3 from string lengths, and ints[3] to ints[8] are 0 and 4 to
     * 8. These serve as array indexes, array sizes, case numbers, the cipher mode and the DES key
     * length.
     */
    private static void initInts() {
        ints = new int[9];
        ints[0] = " ".length();
        ints[1] = "  ".length();
        ints[2] = "   ".length();
        ints[3] = 0;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 8;
    }

    /**
     * Returns the Version array from the call site in slot 0, linking it on the first call. The
     * link invokes the method from bootstrapHandle with this class's lookup, a name and
     * valuesType. A LinkageError is stored in the slot, so every later call rethrows it.
     */
    private static XVersions.Version[] versionValues() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    valuesType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
        }
        try {
            // invokeExact needs the call to match ()Version[] exactly, so this cast and valuesType
            // must change together. Linkage.site has already rejected any target of another type.
            return (XVersions.Version[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked or not. The throw keyword is there
            // only because the compiler cannot see that pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds this class's static method typed (Lookup, String, MethodType)CallSite, the shape
     * bootstrap has, and caches it in slot 1. A reflective failure is stored as the LinkageError
     * from Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) try {
            linked = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup()
                    .findStatic(XCraftEntity$1.class, "", lookupType()), null);
        } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
        } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The shape a bootstrap method must have: a lookup, a call-site name and the requested type
     * in, a CallSite out.
     */
    private static MethodType lookupType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class,
                String.class, MethodType.class});
    }

    private static MethodType valuesType() {
        return MethodType.methodType(XVersions.Version[].class, new Class<?>[]{});
    }

    /**
     * Slot 2: a no-argument target returning int[]. The static block writes case number 1 into the
     * array it returns.
     */
    private static int[] firstSwitchMap() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    intArrayType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intArrayType() {
        return MethodType.methodType(int[].class, new Class<?>[]{});
    }

    /**
     * Slot 3: passes value to a (Version)int target. Its result indexes the array from
     * firstSwitchMap.
     */
    private static int firstOrdinal(XVersions.Version value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    ordinalType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType() {
        return MethodType.methodType(int.class, new Class<?>[]{XVersions.Version.class});
    }

    /**
     * Slot 4: a no-argument target returning the Version whose ordinal firstOrdinal takes.
     */
    private static XVersions.Version firstVersion() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    versionType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
        }
        try {
            return (XVersions.Version) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType versionType() {
        return MethodType.methodType(XVersions.Version.class, new Class<?>[]{});
    }

    /**
     * Slot 5: the array that receives case number 2.
     */
    private static int[] secondSwitchMap() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    intArrayType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6: the ordinal that indexes the array from secondSwitchMap.
     */
    private static int secondOrdinal(XVersions.Version value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    ordinalType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7: the Version passed to secondOrdinal.
     */
    private static XVersions.Version secondVersion() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    versionType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
        }
        try {
            return (XVersions.Version) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8: the array that receives case number 3.
     */
    private static int[] thirdSwitchMap() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    intArrayType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9: the ordinal that indexes the array from thirdSwitchMap.
     */
    private static int thirdOrdinal(XVersions.Version value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    ordinalType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 10: the Version passed to thirdOrdinal.
     */
    private static XVersions.Version thirdVersion() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    versionType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
        }
        try {
            return (XVersions.Version) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each linked call site (or its linkage error) once per slot.
    private static final class Linkage {
        /**
         * Eleven slots, 0 to 10, one per linking method above. A slot stays null until its first
         * link attempt and is never replaced after that.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        /**
         * The linked CallSite or MethodHandle, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object v, LinkageError e) {
            value = v;
            error = e;
        }

        /**
         * Stores only while the slot is still null. When threads race, the first result wins, and
         * every caller gets the stored Linkage back rather than necessarily its own.
         */
        static Linkage keep(int i, Object v, LinkageError e) {
            cells.compareAndSet(i, null, new Linkage(v, e));
            return cells.get(i);
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time
         * instead of being retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals the requested type args[2]. Errors pass through; any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap,
                           Object... args) {
            try {
                Object r = bootstrap.invokeWithArguments(args);
                if (!(r instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) r).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap,
                               Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is;
         * otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError. The cause, or the exception itself when there is none, is
         * attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The cast is to a type variable that erases to Throwable, so any throwable leaves
         * unchecked and unchanged. The method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
