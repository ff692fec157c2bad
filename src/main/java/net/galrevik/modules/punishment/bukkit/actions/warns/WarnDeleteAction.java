/*
 * Deletes a warn by making four linked calls in order: the action's Warn goes to a call returning
 * a PunishmentPlayer, that player goes to a call returning a List, an element is removed from that
 * List, and the player is then passed to a void call. No call site is wired at compile time. Each
 * private static helper lazily builds a CallSite through the class's own bootstrap method, which
 * reads a member spec from the bootstrapSpecs table, and caches it in its own Linkage cell. The
 * static initializer must fill constants, then strings, then bootstrapSpecs and specTypes, because
 * each table is built from the one before it. Equality, hashing, toString and both getters use the
 * same linked-call mechanism.
 */
package net.galrevik.modules.punishment.bukkit.actions.warns;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.modules.punishment.model.Warn;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * An IModuleAction built from an APIPlayer and a Warn, with value-style equals, hashCode and
 * toString over those two fields.
 */
public class WarnDeleteAction implements IModuleAction {

    /**
     * Set once by the constructor; equals, hashCode, toString and getApiPlayer read it only
     * through linked call sites of type (WarnDeleteAction) APIPlayer.
     */
    public final APIPlayer apiPlayer;
    /**
     * Set once by the constructor; perform reads it twice, once to look up the player and once as
     * the element to remove, each time through a separate linked call.
     */
    public final Warn warn;

    /**
     * The order matters: the player must exist before its list is read, and the removal happens on
     * that same List before the player is handed to the final void call.
     */
    @Override
    public void perform() {
        // Cell 2 yields a Warn from this action, and cell 0 maps that Warn to a PunishmentPlayer;
        // if either link fails, the cached LinkageError is thrown here.
        PunishmentPlayer player = toPunishmentPlayer(fetchWarn(this));
        // The raw List comes from the player through cell 4, so the removal below acts on whatever
        // list object that call returns.
        List warns = getWarns(player);
        removeWarn(warns, fetchWarnValue(this));
        // Runs even when nothing was removed, because the removal result is never checked.
        updatePlayer(player);
    }

    /**
     * Member specs indexed by the decimal string that each call site passes to bootstrap; each
     * entry is split into owner, name, descriptor or type index, and kind marker.
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for getter and setter specs, looked up by the index text in a spec's fourth
     * part; slot constants[1] holds Warn and slot constants[0] holds APIPlayer.
     */
    private static Class[] specTypes;
    /**
     * Integer table that every index, size and mode in the class comes from; it must be filled
     * before any other static table.
     */
    private static int[] constants;
    /**
     * Decrypted text used as toString labels, the spec separator and the spec bodies; it is filled
     * by initStrings and sized by constants[20].
     */
    private static String[] strings;

    static {
        // Must run first, since initStrings sizes its array and picks its slots from constants,
        // and the decrypt helpers read constants as well.
        initInts();
        initStrings();
        initSpecs();
    }

    /**
     * Decodes Base64 text and decrypts it with DES, using a key made from a MessageDigest hash of
     * the key's UTF-8 bytes cut to constants[10] bytes. It returns null after printing the stack
     * trace on any failure, so callers can receive a null table entry.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf truncates the digest, or zero-pads it if the digest is shorter, to
            // exactly constants[10] bytes before the key spec is built.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[4] is the length of a two-space string, 2, which equals
            // Cipher.DECRYPT_MODE.
            cipher.init(constants[4], keySpec);
            // The ciphertext is Base64-decoded first, and the plaintext bytes are read back as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // The failure is swallowed here and null is returned, so a bad entry only shows up
            // later when that null is used.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, except that the full digest is used as the key bytes and the cipher
     * and key algorithm come from the strings passed to getInstance and SecretKeySpec. It also
     * returns null on failure.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all 21 slots from literal expressions; no slot depends on another slot, so the order
     * of the assignments within this method does not matter.
     */
    private static void initInts() {
        // The size must cover the highest index used, constants[20]; every later table takes its
        // size and indices from this array.
        constants = new int[21];
        constants[0] = " ".length();
        constants[1] = (0x91 ^ 0xAC) & ~(0x8D ^ 0xB0);
        constants[2] = (0x62 ^ 0x59);
        constants[3] = ((0xB0 ^ 0xBB) ^ (0x54 ^ 0x74));
        constants[4] = "  ".length();
        constants[5] = "   ".length();
        constants[6] = (0x90 ^ 0x94);
        constants[7] = (0x17 ^ 0x12);
        constants[8] = (0x36 ^ 0x38);
        constants[9] = (0x87 ^ 0x8D);
        constants[10] = (0xB ^ 0x3);
        constants[11] = (0x83 ^ 0x8F);
        constants[12] = ((0xE6 ^ 0x94) ^ (0x4C ^ 0x38));
        constants[13] = (0x41 ^ 0x46);
        constants[14] = (0x54 ^ 0x5D);
        constants[15] = (0x50 ^ 0x5B);
        constants[16] = (0x70 ^ 0x0) ^ (0xE7 ^ 0x9A);
        constants[17] = (0 + 26 - -34 + 73 ^ 94 + 34 - 109 + 119);
        constants[18] = (88 + 131 - 180 + 99 ^ 38 + 36 - -26 + 54);
        constants[19] = (0x56 ^ 0x47);
        constants[20] = (0x25 ^ 0x37);
    }

    /**
     * Slots are assigned in scattered order, but each target index is read from constants, so the
     * only requirement is that initInts has already run.
     */
    private static void initStrings() {
        // Sized by constants[20]; every index used below must be lower than this value or the
        // array store throws during class initialization.
        strings = new String[constants[20]];
        strings[constants[1]] = decryptCipher("", "");
        strings[constants[0]] = decryptXor("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptXor("", "");
        strings[constants[6]] = decryptXor("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[13]] = decryptXor("", "");
        strings[constants[10]] = decryptCipher("", "");
        strings[constants[14]] = decryptDes("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[11]] = decryptCipher("", "");
        strings[constants[16]] = decryptCipher("", "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[17]] = decryptCipher("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[19]] = decryptDes("", "");
    }

    /**
     * Builds the spec table from already-decrypted strings and sets up the two field types; it
     * must run after initStrings, or every spec would be null.
     */
    private static void initSpecs() {
        // The spec count comes from constants[8], and each index a call site passes to bootstrap
        // must be below it.
        bootstrapSpecs = new String[constants[8]];
        bootstrapSpecs[constants[9]] = strings[constants[6]];
        bootstrapSpecs[constants[10]] = strings[constants[7]];
        bootstrapSpecs[constants[11]] = strings[constants[12]];
        bootstrapSpecs[constants[7]] = strings[constants[13]];
        bootstrapSpecs[constants[14]] = strings[constants[10]];
        bootstrapSpecs[constants[5]] = strings[constants[14]];
        bootstrapSpecs[constants[13]] = strings[constants[9]];
        bootstrapSpecs[constants[15]] = strings[constants[15]];
        bootstrapSpecs[constants[6]] = strings[constants[11]];
        bootstrapSpecs[constants[12]] = strings[constants[16]];
        bootstrapSpecs[constants[16]] = strings[constants[8]];
        bootstrapSpecs[constants[0]] = strings[constants[17]];
        bootstrapSpecs[constants[1]] = strings[constants[18]];
        bootstrapSpecs[constants[4]] = strings[constants[19]];
        // Holds two entries, matching constants[4], the length of a two-space string; only the two
        // field types below are available to field specs.
        specTypes = new Class[constants[4]];
        specTypes[constants[1]] = Warn.class;
        specTypes[constants[0]] = APIPlayer.class;
    }

    /**
     * Base64-decodes the text as UTF-8, then XORs each character with the key's characters in
     * turn, cycling through the key. The character at position i after the start pairs with
     * key[(start + i) % key length], so a 3-character key repeats every 3 characters.
     */
    private static String decryptXor(String encoded, String key) {
        // The text is decoded to a String before the XOR step, so the mixing works on UTF-16
        // chars, not on raw bytes.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The starting offset into the key is constants[1], which shifts which key character pairs
        // with the first data character.
        int index = constants[1];
        for (char c : decoded.toCharArray()) {
            // The modulo wraps the index back to the start of the key once it passes the key's
            // end.
            char mixed = (char) (c ^ keyChars[index % keyChars.length]);
            builder.append(mixed);
            ++index;
        }
        return String.valueOf(builder);
    }

    // Resolves a call site from an encoded spec: owner class, member name, descriptor or type index, and a kind marker.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String spec, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Any failure, including a bad spec index or an unknown class or member, is printed and
        // turned into a null CallSite; Linkage.link then rejects the null with a
        // ClassCastException, which it wraps in a BootstrapMethodError.
        try {
            MethodHandle methodHandle;
            // The call site's name is parsed as a decimal index into bootstrapSpecs, and
            // strings[constants[5]] is used as a regular-expression separator by String.split.
            String[] parts = bootstrapSpecs[Integer.parseInt(spec)].split(strings[constants[5]]);
            // The owner class is loaded by name with Class.forName, so its static initializer runs
            // here if it has not run yet.
            Class<?> owner = Class.forName(parts[constants[1]]);
            String name = parts[constants[0]];
            // The kind is the length of the fourth part, not its text, so only the number of
            // characters there selects the lookup.
            int kind = parts[constants[5]].length();
            // Lengths up to constants[4], which is 2, mean the spec describes a method whose third
            // part is a JVM method descriptor.
            if (kind <= constants[4]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[4]], WarnDeleteAction.class.getClassLoader());
                // A length of exactly 2 gives a virtual method, and lengths 0 or 1 give a static
                // one; both are resolved against the caller's Lookup, so its access rules apply.
                methodHandle = kind == constants[4] ? lookup.findVirtual(owner, name, descriptor) : lookup.findStatic(owner, name, descriptor);
            } else {
                // For field specs, the third part is a decimal index into specTypes, giving the
                // field's declared type.
                Class<?> fieldType = specTypes[Integer.parseInt(parts[constants[4]])];
                // constants[5] is 3, the length of a three-space string, so a 3-character marker
                // gives an instance getter. constants[6] gives a static getter, constants[7] gives
                // an instance setter, and any other length gives a static setter.
                if (kind == constants[5]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[6]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[7]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // The handle is fixed into a ConstantCallSite, so a linked call site never changes its
            // target after linking.
            MethodHandle resolved = methodHandle;
            return new ConstantCallSite(resolved);
        } catch (Exception exception) {
            // The exception is only printed; the null returned here becomes an error in
            // Linkage.link, so the real cause shows up only in the printed trace.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The test is a plain instanceof on this class, so subclasses pass it too.
     */
    public boolean canEqual(Object object) {
        return object instanceof net.galrevik.modules.punishment.bukkit.actions.warns.WarnDeleteAction;
    }

    /**
     * Compares the two fields in order, apiPlayer and then warn, treating two nulls as equal.
     * Every read and comparison goes through a linked call site, and the boolean results come from
     * testing constants entries against zero.
     */
    @Override
    public boolean equals(Object object) {
        // An instance compared with itself returns constants[0] != 0, and constants[0] is 1, so
        // this is true.
        if (object == this) {
            return constants[0] != 0;
        }
        if (!(object instanceof net.galrevik.modules.punishment.bukkit.actions.warns.WarnDeleteAction)) {
            return constants[1] != 0;
        }
        WarnDeleteAction other = (WarnDeleteAction) object;
        // The other instance and this one are passed to the (WarnDeleteAction, Object) boolean
        // call site in cell 8, so a subclass can decline the match from its own side.
        if (!canEqualOf(other, this)) {
            return constants[1] != 0;
        }
        Object thisPlayer = thisApiPlayer(this);
        Object otherPlayer = otherApiPlayer(other);
        // Null-safe check: a null field on this side matches only a null field on the other side;
        // otherwise the (Object, Object) boolean call in cell 11 decides.
        if (thisPlayer == null ? otherPlayer != null : !apiPlayerEquals(thisPlayer, otherPlayer)) {
            return constants[1] != 0;
        }
        Object thisWarnValue = thisWarn(this);
        Object otherWarnValue = otherWarn(other);
        // Same null-safe pattern for warn, written out as nested branches, with the comparison
        // done by cell 14.
        if (thisWarnValue == null) {
            if (otherWarnValue != null) {
                return constants[1] != 0;
            }
        } else if (!warnEquals(thisWarnValue, otherWarnValue)) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    @Override
    public String toString() {
        // The calls run from the innermost outward: label strings[constants[1]], then apiPlayer,
        // then text strings[constants[0]], then warn, then closing text strings[constants[4]], and
        // finally the (StringBuilder) String call.
        return toStringOf(appendString(appendObject(appendText(appendValue(appendLabel(new StringBuilder(), strings[constants[1]]), apiPlayerText(this)), strings[constants[0]]), warnText(this)), strings[constants[4]]));
    }

    @Override
    public int hashCode() {
        // The multiplier is read from constants[2], and the same constant is also used directly in
        // both steps below.
        int prime = constants[2];
        int result = constants[0];
        Object playerValue = apiPlayerHash(this);
        // Each step multiplies by constants[2] and adds the field's hash, or constants[3] when the
        // field is null. Starting from 1 with multiplier m, the result is (1 * m + h1) * m + h2,
        // where h1 and h2 are the two field hashes.
        result = result * constants[2] + (playerValue == null ? constants[3] : hashOfApiPlayer(playerValue));
        Object warnValue = warnHash(this);
        result = result * constants[2] + (warnValue == null ? constants[3] : hashOfWarn(warnValue));
        return result;
    }

    // Links each call site lazily and caches the result (or the linkage error) per cell.
    private final static class Linkage {
        /**
         * Holds 28 cells, one for each linked helper below (indices 0 to 27); each helper always
         * uses its own fixed index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        /**
         * The linked CallSite, or the MethodHandle in cell 1; it is null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The compare-and-set stores only into an empty cell, so when two threads link at once the
         * first stored result wins and both callers return that same stored Linkage.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            // A failure is stored the same way as a success, so a failed link is never retried;
            // later calls rethrow the cached error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached LinkageError unchanged, so every later use of a failed cell fails with
         * the same error instance.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks the result before it is
         * cached. Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments adapts the Object array to the handle's parameter types, so
                // arguments must be in the order Lookup, String, MethodType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // The target's type must equal the requested MethodType exactly, because the
                // helpers call the target with invokeExact, which would otherwise fail at every
                // call.
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Checked exceptions thrown by bootstrap become an Error here, so each helper's
                // catch of LinkageError can cache them.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap handle takes a Lookup first and at least two parameters, runs
         * it, and passes the result through an identity handle for the Class in arguments[2],
         * which fails if the result is not of that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The shape check happens before the call, so a handle of the wrong type fails
                // with a bare BootstrapMethodError instead of running.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity of the requested class casts the bootstrap result to that class, so a
                // result of another type throws ClassCastException, which is then wrapped in a
                // BootstrapMethodError.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError so that it can be
         * cached in a cell. A cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // This branch keeps the original error, so callers see the underlying LinkageError
            // rather than a new wrapper.
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            // IncompatibleClassChangeError is the default; the checks below override it, and the
            // last matching check wins.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            // The cause is set to the inner cause when one exists, so the stack trace points at
            // the root failure rather than the reflective wrapper.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws any Throwable, checked or not, without wrapping, because the unchecked cast to T
         * is erased at run time. The declared RuntimeException return type lets callers write
         * throw in front of the call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Stores both references as given; neither is checked for null, and equals and hashCode allow
     * null fields.
     */
    public WarnDeleteAction(APIPlayer apiPlayer, Warn warn) {
        this.apiPlayer = apiPlayer;
        this.warn = warn;
    }

    /**
     * Reads the field through the Warn call site in cell 7 rather than directly, so it fails with
     * that cell's cached error if linking failed.
     */
    public Warn getWarn() {
        return readWarn(this);
    }

    /**
     * Reads the field through the APIPlayer call site in cell 27; link failures surface here as
     * the cached LinkageError.
     */
    public APIPlayer getApiPlayer() {
        return readApiPlayer(this);
    }

    /**
     * Links cell 0 on first use with type (Warn) PunishmentPlayer and then calls its target. Every
     * helper below follows this pattern with its own cell and type.
     */
    private static PunishmentPlayer toPunishmentPlayer(Warn warn) {
        // A non-null cell means linking was already tried, successfully or not, so the link work
        // is skipped.
        Linkage cached = Linkage.cells.get(0);
        if (cached == null) {
            try {
                // bootstrapHandle is fetched first, so a failure to find the bootstrap method is
                // cached in cell 1 and also cached here.
                cached = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", punishmentPlayerType()), null);
            } catch (LinkageError error) {
                // The error is cached in cell 0 instead of being thrown, and cached.get() on the
                // next line then throws it.
                cached = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types at this call to match the linked type exactly,
            // which Linkage.link has already checked.
            return (PunishmentPlayer) ((CallSite) cached.get()).getTarget().invokeExact(warn);
        } catch (Throwable thrown) {
            // Throwables from the target, checked ones included, are rethrown unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 1 the MethodHandle of this class's static bootstrap method that every other
     * cell uses for linking; a lookup failure is stored as a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                // The method is looked up by name with the type built by bootstrapType, (Lookup,
                // String, MethodType) CallSite, which matches the signature of bootstrap.
                cached = Linkage.keep(1, MethodHandles.lookup().findStatic(net.galrevik.modules.punishment.bukkit.actions.warns.WarnDeleteAction.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // ReflectiveOperationException is checked, so it is converted through failure
                // before it can be stored as the cell's error.
                cached = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cached = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Builds the bootstrap signature, returning CallSite and taking Lookup, String and MethodType,
     * which Linkage.constant also requires of its first parameter.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call-site type for cell 0: it takes a Warn and returns a PunishmentPlayer.
     */
    private static MethodType punishmentPlayerType() {
        Class[] parameters = new Class[1];
        parameters[0] = Warn.class;
        return MethodType.methodType(PunishmentPlayer.class, parameters);
    }

    /**
     * Cell 2, of type (WarnDeleteAction) Warn, is the first read of warn in perform.
     */
    private static Warn fetchWarn(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(2);
        if (cached == null) {
            try {
                cached = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", warnType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Warn) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 2, 5, 7, 12, 13, 22 and 25; each still links its own call site from its own
     * spec.
     */
    private static MethodType warnType() {
        Class[] parameters = new Class[1];
        parameters[0] = net.galrevik.modules.punishment.bukkit.actions.warns.WarnDeleteAction.class;
        return MethodType.methodType(Warn.class, parameters);
    }

    /**
     * Cell 3, of type (List, Object) boolean; perform ignores the returned flag.
     */
    private static boolean removeWarn(List list, Object element) {
        Linkage cached = Linkage.cells.get(3);
        if (cached == null) {
            try {
                cached = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listRemoveType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The element parameter is typed Object, so the Warn is passed as an Object and the linked
     * target must accept (List, Object).
     */
    private static MethodType listRemoveType() {
        Class[] parameters = new Class[2];
        parameters[0] = List.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 4, of type (PunishmentPlayer) List, returns the list that perform then changes in
     * place.
     */
    private static List getWarns(PunishmentPlayer player) {
        Linkage cached = Linkage.cells.get(4);
        if (cached == null) {
            try {
                cached = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", warnsType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(4, null, error);
            }
        }
        try {
            return (List) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType warnsType() {
        Class[] parameters = new Class[1];
        parameters[0] = PunishmentPlayer.class;
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 5 has the same type as cell 2 but is a separate cell, so it links its own call site on
     * first use.
     */
    private static Warn fetchWarnValue(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(5);
        if (cached == null) {
            try {
                cached = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", warnType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Warn) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6, of type (PunishmentPlayer) void, is the last step of perform and gets the player
     * after the removal.
     */
    private static void updatePlayer(PunishmentPlayer player) {
        Linkage cached = Linkage.cells.get(6);
        if (cached == null) {
            try {
                cached = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", updateType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The return type is Void.TYPE, so the target's result is discarded and the call in
     * updatePlayer has no value.
     */
    private static MethodType updateType() {
        Class[] parameters = new Class[1];
        parameters[0] = PunishmentPlayer.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 7 backs getWarn.
     */
    private static Warn readWarn(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(7);
        if (cached == null) {
            try {
                cached = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", warnType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Warn) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, of type (WarnDeleteAction, Object) boolean; equals passes the other instance first
     * and this one second.
     */
    private static boolean canEqualOf(WarnDeleteAction action, Object other) {
        Linkage cached = Linkage.cells.get(8);
        if (cached == null) {
            try {
                cached = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(action, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType canEqualType() {
        Class[] parameters = new Class[2];
        parameters[0] = net.galrevik.modules.punishment.bukkit.actions.warns.WarnDeleteAction.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 9 reads apiPlayer from the receiver side of equals.
     */
    private static APIPlayer thisApiPlayer(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(9);
        if (cached == null) {
            try {
                cached = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(9, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 9, 10, 21, 23 and 27, which all read an APIPlayer from an action.
     */
    private static MethodType apiPlayerType() {
        Class[] parameters = new Class[1];
        parameters[0] = net.galrevik.modules.punishment.bukkit.actions.warns.WarnDeleteAction.class;
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 10 reads apiPlayer from the argument side of equals.
     */
    private static APIPlayer otherApiPlayer(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(10);
        if (cached == null) {
            try {
                cached = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(10, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, of type (Object, Object) boolean, runs only when the first value is non-null; the
     * second value may be null.
     */
    private static boolean apiPlayerEquals(Object first, Object second) {
        Linkage cached = Linkage.cells.get(11);
        if (cached == null) {
            try {
                cached = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Both operands are typed Object, so these equality calls accept any values.
     */
    private static MethodType objectsEqualType() {
        Class[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 12 reads warn from the receiver side of equals.
     */
    private static Warn thisWarn(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(12);
        if (cached == null) {
            try {
                cached = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", warnType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Warn) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13 reads warn from the argument side of equals.
     */
    private static Warn otherWarn(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(13);
        if (cached == null) {
            try {
                cached = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", warnType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Warn) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14 uses the same (Object, Object) boolean type as cell 11 but links its own call site.
     */
    private static boolean warnEquals(Object first, Object second) {
        Linkage cached = Linkage.cells.get(14);
        if (cached == null) {
            try {
                cached = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15 turns the finished builder into the toString result.
     */
    private static String toStringOf(StringBuilder builder) {
        Linkage cached = Linkage.cells.get(15);
        if (cached == null) {
            try {
                cached = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringType() {
        Class[] parameters = new Class[1];
        parameters[0] = StringBuilder.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 16 appends the closing text in toString and returns the builder so the calls can chain.
     */
    private static StringBuilder appendString(StringBuilder builder, String text) {
        Linkage cached = Linkage.cells.get(16);
        if (cached == null) {
            try {
                cached = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendStringType() {
        Class[] parameters = new Class[2];
        parameters[0] = StringBuilder.class;
        parameters[1] = String.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 17 appends the warn value; it is typed Object, so the target must accept a null warn.
     */
    private static StringBuilder appendObject(StringBuilder builder, Object value) {
        Linkage cached = Linkage.cells.get(17);
        if (cached == null) {
            try {
                cached = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendObjectType() {
        Class[] parameters = new Class[2];
        parameters[0] = StringBuilder.class;
        parameters[1] = Object.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 18 appends the text between the two field values.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        Linkage cached = Linkage.cells.get(18);
        if (cached == null) {
            try {
                cached = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19 appends the apiPlayer value right after the label.
     */
    private static StringBuilder appendValue(StringBuilder builder, Object value) {
        Linkage cached = Linkage.cells.get(19);
        if (cached == null) {
            try {
                cached = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 appends the first label to an empty builder.
     */
    private static StringBuilder appendLabel(StringBuilder builder, String text) {
        Linkage cached = Linkage.cells.get(20);
        if (cached == null) {
            try {
                cached = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 supplies apiPlayer to toString.
     */
    private static APIPlayer apiPlayerText(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(21);
        if (cached == null) {
            try {
                cached = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(21, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22 supplies warn to toString.
     */
    private static Warn warnText(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(22);
        if (cached == null) {
            try {
                cached = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", warnType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Warn) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 supplies apiPlayer to hashCode, which checks it for null before hashing.
     */
    private static APIPlayer apiPlayerHash(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(23);
        if (cached == null) {
            try {
                cached = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(23, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24, of type (Object) int, runs only for a non-null apiPlayer.
     */
    private static int hashOfApiPlayer(Object value) {
        Linkage cached = Linkage.cells.get(24);
        if (cached == null) {
            try {
                cached = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The int return type is Integer.TYPE, so the hash comes back as a primitive without boxing.
     */
    private static MethodType hashType() {
        Class[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 25 supplies warn to hashCode.
     */
    private static Warn warnHash(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(25);
        if (cached == null) {
            try {
                cached = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", warnType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Warn) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26, of type (Object) int, runs only for a non-null warn.
     */
    private static int hashOfWarn(Object value) {
        Linkage cached = Linkage.cells.get(26);
        if (cached == null) {
            try {
                cached = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(26, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27 backs getApiPlayer and is the highest index, so the 28-cell array is exactly large
     * enough.
     */
    private static APIPlayer readApiPlayer(WarnDeleteAction action) {
        Linkage cached = Linkage.cells.get(27);
        if (cached == null) {
            try {
                cached = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(27, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
