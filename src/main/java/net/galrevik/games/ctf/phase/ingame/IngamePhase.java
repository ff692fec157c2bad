/*
 * Builds the in-game phase of the CaptureTheFlag game, making each of its calls to other game
 * objects through method handles linked lazily at run time. A static initializer fills an int
 * table, then a string table decoded from Base64 text by one of three decoders, then an alias
 * table that reorders those strings. bootstrap splits an alias entry into its parts and turns them
 * into a constant call site. Each private static wrapper owns one slot in CallSiteLinkage.cells,
 * links it on first use through bootstrapHandle and site, and afterwards invokes the cached target
 * with invokeExact. The constructor chains these wrappers: it fetches the game, its API and an
 * adapter for the superclass, then registers a restarting-phase factory and an event handler, runs
 * one more call on itself and passes the round manager to a last call.
 */
package net.galrevik.games.ctf.phase.ingame;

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

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.gameapi.phase.PhaseAdapter;
import net.galrevik.games.ctf.CaptureTheFlag;
import net.galrevik.games.ctf.phase.restarting.RestartingPhase;
import net.galrevik.games.ctf.rounds.RoundManager;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;

public class IngamePhase extends Phase {
    /**
     * Field types for getter and setter links, chosen by the number in part 2 of an alias entry;
     * it has one slot, holding PhaseType.class.
     */
    private static Class[] classTable;
    /**
     * Every index, size and cipher mode in this class is read from here, so it must be filled
     * before any other table is built or any link is made.
     */
    private static int[] intTable;
    private static String[] stringTable;
    /**
     * Member references that bootstrap parses; a call site's name selects a position in this
     * table, not in stringTable.
     */
    private static String[] stringAliasTable;

    public IngamePhase() {
        // The superclass arguments are evaluated left to right: the game, its GameAPI, the adapter
        // built from that API, a name from stringTable, the phase type, and finally -1.
        super(toPhaseAdapter(getGameApi(getGame())), stringTable[intTable[0]], phaseType(), intTable[1]);
        // The Runnable wraps RestartingPhase::new, so each time it runs it creates a fresh
        // RestartingPhase.
        registerRestartingPhase(this, RestartingPhase::new);
        registerEventHandler(this, new BukkitEventHandler());
        initialize(this);
        // The round manager comes from a second game lookup in cell 10 instead of reusing the game
        // fetched for the super call.
        initRoundManager(getRoundManager(getGameForRounds()));
    }

    static {
        // intTable must be filled first because both other initializers index through it, and the
        // alias table copies from stringTable, so these three calls must stay in this order.
        initIntTable();
        initStringTable();
        initAliasTable();
    }

    private static void initStringTable() {
        // A DES or hashed decoder that fails leaves null in its slot instead of stopping class
        // initialization.
        stringTable = new String[intTable[12]];
        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[2]] = decryptHashed("", "");
        stringTable[intTable[4]] = decryptHashed("",
                "");
        stringTable[intTable[3]] = decryptXor("",
                "");
        stringTable[intTable[5]] = decryptDes("",
                "");
        stringTable[intTable[6]] = decryptHashed("",
                "");
        stringTable[intTable[8]] = decryptXor("",
                "");
        stringTable[intTable[9]] = decryptHashed("",
                "");
        stringTable[intTable[10]] = decryptXor("",
                "");
        stringTable[intTable[7]] = decryptHashed("",
                "");
        stringTable[intTable[11]] = decryptXor("",
                "");
    }

    private static void initAliasTable() {
        // Must run after initStringTable, since every entry is copied from an already decoded
        // stringTable slot.
        stringAliasTable = new String[intTable[7]];
        stringAliasTable[intTable[2]] = stringTable[intTable[4]];
        stringAliasTable[intTable[8]] = stringTable[intTable[3]];
        stringAliasTable[intTable[9]] = stringTable[intTable[5]];
        stringAliasTable[intTable[10]] = stringTable[intTable[6]];
        stringAliasTable[intTable[0]] = stringTable[intTable[8]];
        stringAliasTable[intTable[5]] = stringTable[intTable[9]];
        stringAliasTable[intTable[4]] = stringTable[intTable[10]];
        stringAliasTable[intTable[6]] = stringTable[intTable[7]];
        stringAliasTable[intTable[3]] = stringTable[intTable[11]];
        // One slot only, filled with PhaseType.class, so PhaseType is the only field type
        // bootstrap can resolve for getters and setters.
        classTable = new Class[intTable[2]];
        classTable[intTable[0]] = PhaseType.class;
    }

    private static void initIntTable() {
        // Slots 2, 4 and 3 are the lengths of one-, two- and three-space strings, and slot 1 is
        // -1; the other slots come from constant arithmetic.
        intTable = new int[13];
        intTable[0] = (37 + 104 - 41 + 27 ^ (0x4a ^ 0x7c)) & (76 + 6 - -101 + 22 ^ 91 + 20 - 58 + 79 ^ -" ".length());
        intTable[1] = -" ".length();
        intTable[2] = " ".length();
        intTable[3] = "   ".length();
        intTable[4] = "  ".length();
        intTable[5] = 45 + 160 - 146 + 116 ^ 159 + 50 - 85 + 47;
        intTable[6] = 88 + 159 - 225 + 144 ^ 4 + 149 - 122 + 132;
        intTable[7] = 0x64 ^ 0x6d;
        intTable[8] = 0x4e ^ 0x33 ^ (0x1c ^ 0x67);
        intTable[9] = 96 + 114 - 116 + 63 ^ 96 + 78 - 89 + 69;
        intTable[10] = 8 ^ 0;
        intTable[11] = 0x84 ^ 0x8e;
        intTable[12] = 0x7e ^ 0x75;
    }

    private static String decryptDes(String obj, String key) {
        try {
            // The DES key is the first intTable[10] bytes of the digest of key's UTF-8 bytes, and
            // a DES key needs eight bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intTable[10]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            des.init(intTable[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure in the digest, key, padding or Base64 step prints its stack trace and
            // returns null rather than throwing.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes obj as UTF-8 text and XORs each character with the key character at the same
     * position modulo the key length, so the key repeats: with a three-character key, character 4
     * (counting from 0) uses key character 1.
     */
    private static String decryptXor(String obj, String key) {
        // Nothing here is caught, so malformed Base64 throws IllegalArgumentException out of the
        // static initializer, which the runtime reports as ExceptionInInitializerError.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intTable[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int charIndex = intTable[0];
        // keyIndex and charIndex start from the same value and advance together, so the key
        // position always follows the character position.
        while (charIndex < length) {
            char c = chars[charIndex];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            charIndex++;
        }
        return String.valueOf(sb);
    }

    /**
     * Same steps as decryptDes, except that the key is the whole digest and the digest, key
     * algorithm and cipher all come from the literals passed in; failures likewise print and
     * return null.
     */
    private static String decryptHashed(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static PhaseAdapter toPhaseAdapter(GameAPI gameApi) {
        // Cell 0 caches the linked site; on first use site asks bootstrap for a target of type
        // phaseAdapterType, and a LinkageError from that attempt is cached instead, so every later
        // call rethrows it without linking again.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseAdapterType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static type to equal the target's type exactly, here
            // (GameAPI)PhaseAdapter; changing the cast or the argument's declared type throws
            // WrongMethodTypeException.
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it; its
            // RuntimeException return type only lets this line be written as a throw.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the MethodHandle for bootstrap itself rather than a call site; a reflective
        // lookup failure is turned into a LinkageError by failure and cached like any link error.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(IngamePhase.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's parameters (Lookup, String, MethodType) and its CallSite return type,
     * or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType phaseAdapterType() {
        Class<?>[] parameters = {GameAPI.class};
        return MethodType.methodType(PhaseAdapter.class, parameters);
    }

    private static CaptureTheFlag getGame() {
        // Cell 3 links a no-argument call returning the CaptureTheFlag game used in the super
        // call.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (CaptureTheFlag) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType gameType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CaptureTheFlag.class, parameters);
    }

    private static void registerEventHandler(IngamePhase phase, BukkitHandler handler) {
        // Cell 6 links a void call taking this phase and a BukkitHandler.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventHandlerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        // A void target is invoked as a plain statement with no cast, which is what invokeExact
        // needs for a void return type.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase, handler);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType eventHandlerType() {
        Class<?>[] parameters = {IngamePhase.class, BukkitHandler.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Resolves an encoded member reference ("owner, name, kind, descriptor") into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an index into stringAliasTable, and the entry is
            // split on the separator text held in stringTable slot intTable[2].
            String[] split = stringAliasTable[Integer.parseInt(index)].split(stringTable[intTable[2]]);
            Class<?> owner = Class.forName(split[intTable[0]]);
            String name = split[intTable[2]];
            MethodHandle methodHandle = null;
            // The length of part 3, not its content, picks the member kind: up to two characters
            // means a method whose descriptor is part 2, and longer means a field whose type is
            // the classTable entry at the index written in part 2; for example, a two-character
            // part 3 leads to findVirtual and a one-character part 3 to findStatic.
            int length = split[intTable[3]].length();
            if (length <= intTable[4]) {
                // Descriptors are resolved with this class's loader, so every type they name must
                // be visible to it.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intTable[4]],
                        IngamePhase.class.getClassLoader());
                if (length == intTable[4]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                Class fieldType = classTable[Integer.parseInt(split[intTable[4]])];
                // Three characters gives an instance getter, the lengths in intTable[5] and
                // intTable[6] give a static getter and an instance setter, and any other length
                // above two gives a static setter.
                if (length == intTable[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (length == intTable[5]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (length == intTable[6]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so the cell that caches it stays valid
            // for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any exception, such as a bad index or number format, returns null; site then rejects
            // the null as not a CallSite and raises BootstrapMethodError wrapping a
            // ClassCastException, which the calling wrapper caches.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initialize(IngamePhase phase) {
        // Cell 7 links a void call that takes only this phase; the constructor runs it after both
        // registrations.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", initializeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType initializeType() {
        Class<?>[] parameters = {IngamePhase.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void initRoundManager(RoundManager roundManager) {
        // Cell 8 links a void call that receives the RoundManager obtained through cells 10 and 9;
        // it is the constructor's last step.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", roundManagerInitType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(roundManager);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType roundManagerInitType() {
        Class<?>[] parameters = {RoundManager.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void registerRestartingPhase(IngamePhase phase, Runnable factory) {
        // Cell 5 links a void call taking this phase and a Runnable; restartingPhaseType must keep
        // Runnable as the second parameter type to match this method's declared parameter for
        // invokeExact.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", restartingPhaseType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase, factory);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType restartingPhaseType() {
        Class<?>[] parameters = {IngamePhase.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static PhaseType phaseType() {
        // Cell 4 links a no-argument call returning the PhaseType passed to the superclass.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseTypeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType phaseTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PhaseType.class, parameters);
    }

    private static GameAPI getGameApi(CaptureTheFlag game) {
        // Cell 2 links a call that turns the game into the GameAPI that toPhaseAdapter then
        // converts.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType gameApiType() {
        Class<?>[] parameters = {CaptureTheFlag.class};
        return MethodType.methodType(GameAPI.class, parameters);
    }

    private static RoundManager getRoundManager(CaptureTheFlag game) {
        // Cell 9 links a call taking a CaptureTheFlag game and returning its RoundManager.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", roundManagerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (RoundManager) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType roundManagerType() {
        Class<?>[] parameters = {CaptureTheFlag.class};
        return MethodType.methodType(RoundManager.class, parameters);
    }

    private static CaptureTheFlag getGameForRounds() {
        // Same type as getGame but its own cell, 10, so it is linked and cached separately from
        // cell 3.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (CaptureTheFlag) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a link failure is kept and rethrown on every use.
    private static final class CallSiteLinkage {
        /**
         * Eleven slots, one per wrapper: 0 adapter, 1 bootstrap handle, 2 GameAPI, 3 game, 4 phase
         * type, 5 restart factory, 6 events, 7 initialize, 8 round init, 9 round manager, 10
         * second game lookup; two wrappers sharing an index would receive each other's site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);
        /**
         * get returns value when error is null and throws error otherwise.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object obj, LinkageError err) {
            this.value = obj;
            this.error = err;
        }

        /**
         * Invokes a bootstrap handle whose first parameter is a Lookup and passes the result
         * through an identity handle for the class in args[2], which casts it to that class; a
         * handle of any other shape raises a BootstrapMethodError with no cause, and other
         * non-Error failures are wrapped in one.
         */
        static <T> T constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() >= 2 && handle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return (T) MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and accepts the result only if it is
         * a CallSite whose target type equals args[2], the type the wrapper then uses with
         * invokeExact; otherwise the ClassCastException or WrongMethodTypeException is wrapped in
         * BootstrapMethodError.
         */
        static CallSite site(MethodHandle handle, Object... args) {
            CallSite cs;
            try {
                CallSite cs2;
                Object callSite = handle.invokeWithArguments(args);
                if (callSite instanceof CallSite) {
                    cs2 = (CallSite) callSite;
                } else {
                    throw new ClassCastException();
                }
                if (cs2.getTarget().type().equals(args[2])) {
                    cs = cs2;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                // Errors pass through unchanged, so a LinkageError raised inside bootstrap reaches
                // the wrapper's catch and is cached.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return cs;
        }

        static LinkageError failure(ReflectiveOperationException e) {
            Throwable err;
            // A cause that is already a LinkageError is returned as it is; otherwise
            // NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
            // NoSuchFieldError, IllegalAccessException becomes IllegalAccessError, and anything
            // else becomes IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError err2 = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err2 = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err2 = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err2 = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the exception's own cause when there is one, and the
            // exception itself otherwise.
            if (e.getCause() == null) {
                err = e;
            } else {
                err = e.getCause();
            }
            err2.initCause(err);
            return err2;
        }

        static CallSiteLinkage keep(int i, Object obj, LinkageError err) {
            AtomicReferenceArray<CallSiteLinkage> atomicReferenceArray = cells;
            // compareAndSet stores a cell only if slot i is still empty, and every caller reads
            // back whichever cell is stored, so racing threads end up with the same site or the
            // same error.
            atomicReferenceArray.compareAndSet(i, null, new CallSiteLinkage(obj, err));
            return atomicReferenceArray.get(i);
        }

        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            // The cast to T is unchecked and erased, so this throws th itself, whatever its
            // checked status.
            throw (T) th;
        }

        Object get() {
            // A cached error is rethrown on every call, so a site that failed to link is never
            // retried.
            LinkageError linkageError = this.error;
            if (linkageError == null) {
                return this.value;
            }
            throw linkageError;
        }
    }

}
