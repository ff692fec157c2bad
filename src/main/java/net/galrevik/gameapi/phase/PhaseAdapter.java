/*
 * Keeps a name-keyed map of Phase objects and a current phase for a game, and routes the work of
 * every public method except the constructor through lazily linked method-handle call sites
 * instead of direct field or method access. Class initialization fills a table of small integers,
 * then decodes a table of text whose entries become member specs and a field-type table. On first
 * use, each private site method asks bootstrap, through the handle from bootstrapHandle, to turn a
 * spec into a ConstantCallSite, and stores the result or the linkage error in its own Linkage
 * slot. Later calls reuse that slot, so each site is resolved at most once.
 */
package net.galrevik.gameapi.phase;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.GameAdapter;
import net.galrevik.gameapi.enums.PhaseType;

public class PhaseAdapter extends GameAdapter<Phase> {

    /**
     * Field types for field-access specs, picked by the number in a spec's third part: slot 0 is
     * HashMap and slot 1 is Phase.
     */
    private static Class[] classes;
    /**
     * Decoded text. Slot 0 is the separator that bootstrap splits specs on, and slots 1 to 9 are
     * copied into specs.
     */
    private static String[] strings;
    /**
     * Nine member descriptions. Each splits into an owner class name, a member name, a method
     * descriptor or a classes index, and a kind part whose length selects the lookup.
     */
    private static String[] specs;
    /**
     * Small integers used as indexes and sizes everywhere else. Some come from literal lengths: "
     * " gives 1, "  " gives 2 and "   " gives 3.
     */
    private static int[] constants;

    static {
        // The order is required. initStrings and initSpecs index through constants, and initSpecs
        // reads strings, so any other order would dereference a null array during class
        // initialization.
        initConstants();
        initStrings();
        initSpecs();
    }

    public Phase currentPhase;
    /**
     * Created once in the constructor and final, so the same map object serves the adapter's whole
     * life while its contents change.
     */
    public final HashMap<String, Phase> phases;

    /**
     * Gets the map through slot 3 and a key derived from the phase through slot 4, then passes
     * both to the slot 2 site. The value that site returns is discarded.
     */
    public void remove(Phase phase) {
        removePhaseSite(phasesForRemove(this), phaseNameOf(phase));
    }

    public boolean isPhase(PhaseType phaseType) {
        // A null from the slot 5 site means there is no current phase, so the method answers false
        // before any type is read.
        if (loadCurrentPhase(this) == null) {
            return false;
        }
        // A second, separately linked site (slot 7) fetches the phase again. Its type comes from
        // slot 6 and is compared by identity with ==, not equals.
        return phaseTypeOf(currentPhaseForType(this)) == phaseType;
    }

    public Phase getCurrentPhase() {
        // Whatever the slot 8 site yields for this adapter is returned unchanged, including null.
        return currentPhaseSite(this);
    }

    public void setCurrentPhase(Phase phase) {
        // Delegates to the slot 0 site, the only void site, with this adapter and the given phase.
        setPhaseSite(this, phase);
    }

    public PhaseAdapter(GameAPI gameAPI) {
        super(gameAPI);
        // No phase is current after construction until something sets one.
        this.phases = new HashMap<>();
    }

    public boolean exists(String name) {
        // The raw name is the key here. The map comes from slot 10 and the test from slot 9.
        return containsKeySite(phasesForExists(this), name);
    }

    public Phase get(String name) {
        // The slot 11 site is typed to return Object, so the cast to Phase happens here and throws
        // ClassCastException if the stored value is not a Phase.
        return (Phase) mapGetSite(phasesForGet(this), name);
    }

    public boolean exists(Phase phase) {
        // The key is derived from the phase through slot 15 rather than using the phase itself, so
        // two Phase objects yielding equal key strings test the same.
        return containsKeyForPhaseSite(phasesForExistsPhase(this), phaseNameForExists(phase));
    }

    public void add(Phase phase) {
        // The key comes from slot 18 and the map from slot 17, and slot 16 stores the phase under
        // that key. The value that site returns is ignored.
        mapPutSite(phasesForAdd(this), phaseNameForAdd(phase), phase);
    }

    private static void initConstants() {
        // Eleven slots, indexes 0 to 10. Every constants index used in the class is inside that
        // range.
        constants = new int[11];
        constants[0] = 0;
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 9;
        constants[7] = 8;
        constants[8] = 6;
        constants[9] = 7;
        constants[10] = 10;
    }

    // DES with a key taken from the first 8 digest bytes of the given key
    private static String decryptDes(String text, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                            constants[7]),
                    "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], secretKeySpec);
            // The input is Base64 text and the output bytes are read as UTF-8. Any failure prints
            // the stack trace and yields null, which then sits in the strings slot being filled.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the text and XORs it with the repeating key
    private static String decryptXor(String text, String key) {
        // XOR runs on the chars of the UTF-8 decoded text, not on its raw bytes.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = 0;
        final char[] textChars;
        final int length = (textChars = text.toCharArray()).length;
        int i = constants[0];
        while (i < length) {
            // The key position n wraps by modulo. With a three-char key, text chars 0 to 4 use key
            // chars 0, 1, 2, 0, 1. An empty key makes the modulo throw ArithmeticException as soon
            // as the text has a char.
            sb.append((char) (textChars[i] ^ keyChars[n++ % keyChars.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * Works like decryptDes, except that the whole digest is the key and the algorithm names come
     * from the call. It also returns null after printing on any failure.
     */
    private static String decryptCipher(String text, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initSpecs() {
        // The copies below leave strings[0] in place as the separator and spread strings 1 to 9
        // over specs 0 to 8 in a fixed permutation. For example, strings[1] goes to specs[0],
        // strings[2] to specs[4] and strings[9] to specs[2].
        final String[] specs = new String[constants[6]];
        specs[constants[0]] = strings[constants[1]];
        specs[constants[4]] = strings[constants[3]];
        specs[constants[7]] = strings[constants[2]];
        specs[constants[2]] = strings[constants[4]];
        specs[constants[8]] = strings[constants[5]];
        specs[constants[5]] = strings[constants[8]];
        specs[constants[1]] = strings[constants[9]];
        specs[constants[9]] = strings[constants[7]];
        specs[constants[3]] = strings[constants[6]];
        PhaseAdapter.specs = specs;
        // Two slots, matching the only field-type indexes a spec can name, "0" and "1".
        final Class[] classes = new Class[constants[3]];
        classes[constants[1]] = Phase.class;
        classes[constants[0]] = HashMap.class;
        PhaseAdapter.classes = classes;
    }

    private static void initStrings() {
        // Ten slots, each filled by one of three decoders. A decoder failure leaves null there,
        // and bootstrap then fails for any site whose spec came from that slot.
        final String[] strings = new String[constants[10]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decryptDes("",
                "");
        strings[constants[3]] = decryptCipher(
                "",
                "");
        strings[constants[2]] = decryptCipher(
                "",
                "");
        strings[constants[4]] = decryptXor("",
                "");
        strings[constants[5]] = decryptCipher(
                "",
                "");
        strings[constants[8]] = decryptXor("",
                "");
        strings[constants[9]] = decryptCipher(
                "",
                "");
        strings[constants[7]] = decryptCipher("",
                "");
        strings[constants[6]] = decryptXor("",
                "");
        // The static field is assigned only after every slot is filled, so initSpecs sees the
        // complete table.
        PhaseAdapter.strings = strings;
    }

    // Resolves the member spec selected by the call site name into a method or field handle
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is a decimal index into specs. A name that is not a number throws
            // NumberFormatException, which the catch below handles.
            final int index = Integer.parseInt(name);
            // String.split treats the separator as a regular expression.
            final String[] split = PhaseAdapter.specs[index].split(PhaseAdapter.strings[constants[0]]);
            final Class<?> owner = Class.forName(split[constants[0]]);
            final String memberName = split[constants[1]];
            MethodHandle handle = null;
            // The kind is chosen by the length of the fourth part, split[3], not by its content.
            final int length = split[constants[2]].length();
            if (length <= constants[3]) {
                // Lengths 0 to 2 mean a method: split[2] is a JVM method descriptor resolved with
                // this class's loader. Length 2 selects findVirtual, and 0 or 1 selects
                // findStatic.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[constants[3]],
                        PhaseAdapter.class.getClassLoader());
                if (length == constants[3]) {
                    handle = caller.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = caller.findStatic(owner, memberName, descriptor);
                }
            } else {
                // Lengths of 3 or more mean a field, and split[2] indexes classes. For example,
                // "1" gives Phase as the field type.
                final Class<?> fieldType = PhaseAdapter.classes[Integer.parseInt(split[constants[3]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter and
                // anything longer a static setter.
                if (length == constants[2]) {
                    handle = caller.findGetter(owner, memberName, fieldType);
                } else if (length == constants[4]) {
                    handle = caller.findStaticGetter(owner, memberName, fieldType);
                } else if (length == constants[5]) {
                    handle = caller.findSetter(owner, memberName, fieldType);
                } else {
                    handle = caller.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite never changes target, so keeping it in one Linkage slot keeps the
            // same member for every later call.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // On any failure the method prints and returns null. Linkage.site rejects that null as
            // not a CallSite and reports a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Template for all nineteen site methods. Each reads its own fixed slot, links on first use,
     * caches the call site or the error, then calls the target with invokeExact.
     */
    private static void setPhaseSite(PhaseAdapter adapter, Phase phase) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site gets the bootstrap handle, a lookup on this class, a name and the
                // exact method type that the invokeExact below must match.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(void.class, PhaseAdapter.class, Phase.class)), null);
            } catch (LinkageError linkageError) {
                // A failed link is cached, so every later call rethrows the same error instead of
                // retrying.
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(adapter, phase);
        } catch (Throwable caughtException) {
            // Whatever the target throws, checked or not, reaches the caller unwrapped.
            throw Linkage.pass(caughtException);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to a static method of this class with bootstrap's parameter
        // list and a CallSite return. It is looked up only while some site links for the first
        // time.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PhaseAdapter.class, "",
                        MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class,
                                MethodType.class)), null);
            } catch (ReflectiveOperationException ex) {
                // A reflective exception becomes a LinkageError, so it can be stored and rethrown
                // in the same way as a link failure.
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slot 2, typed (HashMap, Object) to Object. It is used only by remove.
     */
    private static Object removePhaseSite(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Object.class, HashMap.class, Object.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The (Object) cast fixes the return type in invokeExact's call type. Removing any
            // such cast in a site method changes that type and fails with
            // WrongMethodTypeException.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 3, adapter to HashMap, used only by remove.
     */
    private static HashMap phasesForRemove(PhaseAdapter adapter) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(HashMap.class, PhaseAdapter.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 4, Phase to String, which supplies the key in remove.
     */
    private static String phaseNameOf(Phase phase) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(String.class, Phase.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 5, whose result isPhase only tests for null.
     */
    private static Phase loadCurrentPhase(PhaseAdapter adapter) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Phase.class, PhaseAdapter.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 6, Phase to PhaseType, used in isPhase's comparison.
     */
    private static PhaseType phaseTypeOf(Phase phase) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(PhaseType.class, Phase.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 7 has the same type as slots 5 and 8 but links on its own, from whatever spec its own
     * call-site name selects.
     */
    private static Phase currentPhaseForType(PhaseAdapter adapter) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Phase.class, PhaseAdapter.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 8, backing getCurrentPhase.
     */
    private static Phase currentPhaseSite(PhaseAdapter adapter) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Phase.class, PhaseAdapter.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 9. The (boolean) cast keeps a primitive return in the exact type, so no boxing is
     * involved.
     */
    private static boolean containsKeySite(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(boolean.class, HashMap.class, Object.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 10, the map for exists(String).
     */
    private static HashMap phasesForExists(PhaseAdapter adapter) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(HashMap.class, PhaseAdapter.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 11, map and key to Object, for get.
     */
    private static Object mapGetSite(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Object.class, HashMap.class, Object.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 12, the map for get.
     */
    private static HashMap phasesForGet(PhaseAdapter adapter) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(HashMap.class, PhaseAdapter.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 13, the containment test for exists(Phase). It is linked apart from slot 9 even though
     * the type is the same.
     */
    private static boolean containsKeyForPhaseSite(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(boolean.class, HashMap.class, Object.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 14, the map for exists(Phase).
     */
    private static HashMap phasesForExistsPhase(PhaseAdapter adapter) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(HashMap.class, PhaseAdapter.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 15, the key taken from a phase for exists(Phase).
     */
    private static String phaseNameForExists(Phase phase) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(String.class, Phase.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 16 is the only three-argument site: map, key and value.
     */
    private static Object mapPutSite(HashMap map, Object key, Object value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Object.class, HashMap.class, Object.class, Object.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 17, the map for add.
     */
    private static HashMap phasesForAdd(PhaseAdapter adapter) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(HashMap.class, PhaseAdapter.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    /**
     * Slot 18 is the highest index, which is why cells has nineteen entries.
     */
    private static String phaseNameForAdd(Phase phase) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(String.class, Phase.class)), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable caughtException) {
            throw Linkage.pass(caughtException);
        }
    }

    // Caches a linked value or the linkage error per call site
    private static final class Linkage {

        /**
         * One entry per site method, indexes 0 to 18. A null entry means that site has not been
         * linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * In every keep call shown, exactly one of value and failure is non-null.
         */
        final Object value;
        final LinkageError failure;

        Linkage(final Object value, final LinkageError failure) {
            this.value = value;
            this.failure = failure;
        }

        static Linkage keep(final int index, final Object value, final LinkageError failure) {
            // compareAndSet stores only into an empty slot. If two threads link the same site at
            // once, the later result is dropped and both read back the first, so all callers share
            // one target or one error.
            cells.compareAndSet(index, null, new Linkage(value, failure));
            return cells.get(index);
        }

        Object get() {
            if (this.failure != null) {
                // The stored error is thrown again on every use, so a site that failed to link
                // stays failed.
                throw this.failure;
            }
            return this.value;
        }

        static Object site(final MethodHandle mh, final Object... args) {
            try {
                // args holds the lookup, the name and the MethodType in that order, matching
                // bootstrap's parameters.
                final Object made = mh.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final CallSite site = (CallSite) made;
                // The target must have exactly the requested type because the site methods call it
                // with invokeExact, which allows no conversion.
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through as they are. Any other throwable, including the two thrown
                // above, becomes a BootstrapMethodError, which the site methods catch as a
                // LinkageError and cache.
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle mh, final Object... args) {
            try {
                // The handle must take at least two parameters with a Lookup first. Otherwise a
                // BootstrapMethodError is raised without a cause.
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The handle's result goes through an identity handle for the class in args[2]
                // using invoke, which casts or unboxes it to that class.
                return MethodHandles.identity((Class) args[2]).invoke(mh.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException exception) {
            // A cause that is already a LinkageError is returned as is, without wrapping.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException are unrelated
            // types, so at most one of these checks replaces the IncompatibleClassChangeError
            // default.
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's own cause if it has one, otherwise the
            // exception itself.
            error.initCause((exception.getCause() != null) ? exception.getCause() : exception);
            return error;
        }

        // Rethrows any throwable unchanged, checked or not
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is erased, so nothing is checked and t is rethrown as it is. The
            // RuntimeException return type lets callers write throw Linkage.pass(t), which tells
            // the compiler the path ends, though the method never returns.
            throw (T) t;
        }

        static {
            // Nineteen slots, one for each site method index from 0 to 18.
            cells = new AtomicReferenceArray<>(19);
        }
    }
}
