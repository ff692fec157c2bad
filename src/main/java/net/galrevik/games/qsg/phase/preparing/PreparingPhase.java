/*
 * Builds the game's preparing phase, whose constructor reaches its collaborators through method
 * handles instead of direct calls. A static initializer fills four tables in order: integer
 * constants first, then decrypted strings, then member references built from those strings, plus a
 * class table. Each link method resolves one numbered slot through bootstrapCallSite, caches the
 * call site in CallSiteLink.cells, and invokes its target with an exact signature. The constructor
 * chains these calls to build the Phase, register a handler, and set the start action that picks
 * the next phase.
 */
package net.galrevik.games.qsg.phase.preparing;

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
import net.galrevik.games.qsg.QSG;
import net.galrevik.games.qsg.QSGTeam;
import net.galrevik.games.qsg.phase.ingame.IngamePhase;
import net.galrevik.games.qsg.phase.restarting.RestartingPhase;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;

/**
 * Every collaborator call below goes through a link method, so the real target of each step comes
 * from symbolTable rather than from this source.
 */
public class PreparingPhase extends Phase {

    static {
        // Order matters: the string and symbol tables index intConstants, and initSymbolTable
        // copies from stringTable, so swapping these calls would hit null arrays.
        PreparingPhase.initIntConstants();
        PreparingPhase.initStringTable();
        PreparingPhase.initSymbolTable();
    }

    public PreparingPhase() {
        // The arguments resolve inside out: linkQsg feeds linkGameApi, which feeds
        // linkPhaseAdapter; the name comes from stringTable slot 0 and the last argument is
        // intConstants[1], which works out to 155 ^ 148 = 15.
        super(linkPhaseAdapter(linkGameApi(linkQsg())), stringTable[intConstants[0]], linkPhaseType(), intConstants[1]);
        linkRegisterHandler(this, new PreparingHandler());
        linkInit(this);
        // The Runnable is handed over through a call site and runs when that target decides;
        // constructing it here starts neither phase.
        linkOnStart(this, () -> {
            // A non-null team from the linked lookup sends control to RestartingPhase, and a null
            // team sends it to IngamePhase.
            if (linkQsgTeam(linkQsgAgain()) != null) {
                new RestartingPhase();
            } else {
                new IngamePhase();
            }
        });
        linkFinish(this);
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key character at the
     * same position modulo the key length.
     */
    private static String xorDecode(String obj, String key) {
        byte[] bytes = obj.getBytes(StandardCharsets.UTF_8);
        obj = new String(Base64.getDecoder().decode(bytes), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] k = key.toCharArray();
        // The key index counts up together with i, so with key "ab" the characters at positions 0,
        // 1 and 2 use 'a', 'b' and 'a'.
        int kIndex = intConstants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        for (int i = intConstants[0]; i < length; ++i) {
            char c = chars[i];
            char enc = (char) (c ^ k[kIndex % k.length]);
            " ".length();
            sb.append(enc);
            kIndex++;
        }

        return String.valueOf(sb);
    }

    /**
     * Hashes the key and uses the whole digest as the cipher key, then Base64-decodes and decrypts
     * obj.
     */
    private static String decryptWithDigestKey(String obj, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(sha.digest(bytes), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[4], secretKeySpec);
            bytes = obj.getBytes(StandardCharsets.UTF_8);
            return new String(cipher.doFinal(Base64.getDecoder().decode(bytes)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves an encoded member reference (owner, name, descriptor or field type, kind) to a call site.
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String encoded, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The bootstrap name is a decimal index into symbolTable, and each entry is split on
            // the separator held in stringTable slot 1.
            String[] symbol = symbolTable[Integer.parseInt(encoded)].split(stringTable[intConstants[2]]);
            Class owner = Class.forName(symbol[intConstants[0]]);
            String name = symbol[intConstants[2]];
            MethodHandle target = null;
            // The kind is encoded as the length of field 3: lengths up to 2 mean a method and
            // longer ones mean a field.
            int opcode = symbol[intConstants[3]].length();
            if (opcode <= intConstants[4]) {
                MethodType descMethodType = MethodType.fromMethodDescriptorString(symbol[intConstants[4]], PreparingPhase.class.getClassLoader());
                // Length 2 picks an instance method and lengths 0 or 1 pick a static method, both
                // typed by the descriptor in field 2.
                if (opcode == intConstants[4]) {
                    target = lookup.findVirtual(owner, name, descMethodType);
                } else {
                    target = lookup.findStatic(owner, name, descMethodType);
                }
            } else {
                // For fields, field 2 is a decimal index into classTable instead of a descriptor;
                // length 3 gives a getter, 4 a static getter, 5 a setter, and anything longer a
                // static setter.
                Class type = classTable[Integer.parseInt(symbol[intConstants[4]])];
                if (opcode == intConstants[3]) {
                    target = lookup.findGetter(owner, name, type);
                } else if (opcode == intConstants[5]) {
                    target = lookup.findStaticGetter(owner, name, type);
                } else if (opcode == intConstants[6]) {
                    target = lookup.findSetter(owner, name, type);
                } else {
                    target = lookup.findStaticSetter(owner, name, type);
                }
            }

            // A ConstantCallSite fixes the target, so each slot links once and later calls reuse
            // the same handle.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills 11 slots (intConstants[12] = 11) from the two cipher helpers and the XOR decoder; the
     * slot order is scattered, but together the calls cover indices 0 to 10.
     */
    private static void initStringTable() {
        stringTable = new String[intConstants[12]];
        stringTable[intConstants[0]] = decryptWithDigestKey("", "");
        stringTable[intConstants[2]] = decryptDes("", "");
        stringTable[intConstants[4]] = xorDecode("", "");
        stringTable[intConstants[3]] = xorDecode("", "");
        stringTable[intConstants[5]] = xorDecode("", "");
        stringTable[intConstants[6]] = decryptDes("", "");
        stringTable[intConstants[8]] = xorDecode("", "");
        stringTable[intConstants[9]] = decryptDes("", "");
        stringTable[intConstants[10]] = xorDecode("", "");
        stringTable[intConstants[7]] = xorDecode("", "");
        stringTable[intConstants[11]] = decryptWithDigestKey("", "");
    }

    private static String decryptDes(String obj, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
            // DES takes an 8-byte key, so the digest is cut to intConstants[10] = 8 bytes;
            // decryption otherwise matches decryptWithDigestKey.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(sha.digest(bytes), intConstants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[4], secretKeySpec);
            bytes = obj.getBytes(StandardCharsets.UTF_8);
            return new String(cipher.doFinal(Base64.getDecoder().decode(bytes)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The values follow from the expressions: slots 0 through 12 hold 0, 15, 1, 3, 2, 4, 5, 9, 6,
     * 7, 8, 10 and 11.
     */
    private static void initIntConstants() {
        intConstants = new int[13];
        // Both sides of the AND come out as 65 and 65 ^ -1 = -66, and 65 & -66 = 0, so slot 0
        // holds zero.
        intConstants[0] = (190 + 5 - 60 + 73 ^ 87 + 51 - 73 + 80) & (33 + 156 - 78 + 116 ^ 31 + 112 - 74 + 93 ^ -" ".length());
        intConstants[1] = 155 ^ 148;
        intConstants[2] = " ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = "  ".length();
        intConstants[5] = 41 ^ 34 ^ 18 ^ 29;
        intConstants[6] = 64 ^ 35 ^ 14 ^ 104;
        intConstants[7] = 139 ^ 130;
        intConstants[8] = 136 ^ 142;
        intConstants[9] = 91 ^ 92;
        intConstants[10] = 191 ^ 183;
        intConstants[11] = 122 ^ 112;
        intConstants[12] = 255 ^ 178 ^ 228 ^ 162;
    }

    /**
     * Holds 9 entries (intConstants[7] = 9), each copied from a stringTable slot; entry n is the
     * member linked when bootstrapCallSite gets the name "n".
     */
    private static void initSymbolTable() {
        symbolTable = new String[intConstants[7]];
        symbolTable[intConstants[6]] = stringTable[intConstants[4]];
        symbolTable[intConstants[3]] = stringTable[intConstants[3]];
        symbolTable[intConstants[8]] = stringTable[intConstants[5]];
        symbolTable[intConstants[9]] = stringTable[intConstants[6]];
        symbolTable[intConstants[0]] = stringTable[intConstants[8]];
        symbolTable[intConstants[10]] = stringTable[intConstants[9]];
        symbolTable[intConstants[4]] = stringTable[intConstants[10]];
        symbolTable[intConstants[5]] = stringTable[intConstants[7]];
        symbolTable[intConstants[2]] = stringTable[intConstants[11]];
        // classTable has one slot, so PhaseType is the only field type a field reference can name,
        // through index 0.
        classTable = new Class[intConstants[2]];
        classTable[intConstants[0]] = PhaseType.class;
    }

    /**
     * Slot 0: links once, then invokes the target as (GameAPI)PhaseAdapter; invokeExact needs the
     * cast and argument types to match phaseAdapterType exactly.
     */
    private static PhaseAdapter linkPhaseAdapter(GameAPI game) {
        CallSiteLink link = CallSiteLink.cells.get(0);
        // When two threads race, both may run the bootstrap, but keep stores only the first result
        // and both use it.
        if (link == null) {
            try {
                link = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseAdapterType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // instead of linking again.
                link = CallSiteLink.keep(0, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) link.get()).getTarget().invokeExact(game);
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged, checked or not; the throw keyword
            // only satisfies the compiler.
            throw CallSiteLink.pass(throwable);
        }
    }

    /**
     * Slot 1 holds the bootstrap MethodHandle itself rather than a call site, so the lookup is
     * shared by every other slot.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink link = CallSiteLink.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(PreparingPhase.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into LinkageError subtypes by failure so they
                // fit the cached error field.
                link = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
            } catch (LinkageError error) {
                link = CallSiteLink.keep(1, null, error);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * Matches the signature of bootstrapCallSite: lookup, name and expected type, returning a
     * CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType phaseAdapterType() {
        Class<?>[] parameters = {GameAPI.class};
        return MethodType.methodType(PhaseAdapter.class, parameters);
    }

    private static GameAPI linkGameApi(QSG game) {
        CallSiteLink link = CallSiteLink.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(2, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) link.get()).getTarget().invokeExact(game);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static MethodType gameApiType() {
        Class<?>[] parameters = {QSG.class};
        return MethodType.methodType(GameAPI.class, parameters);
    }

    /**
     * Slot 3 takes no arguments and returns a QSG; linkQsgAgain uses the same type but slot 9, so
     * the two link and fail separately.
     */
    private static QSG linkQsg() {
        CallSiteLink link = CallSiteLink.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", qsgType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(3, null, error);
            }
        }
        try {
            return (QSG) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static MethodType qsgType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(QSG.class, parameters);
    }

    /**
     * Slot 4 supplies the PhaseType argument of the super call.
     */
    private static PhaseType linkPhaseType() {
        CallSiteLink link = CallSiteLink.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLink.keep(4, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseTypeType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(4, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static MethodType phaseTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PhaseType.class, parameters);
    }

    /**
     * Slot 5 is invoked with the phase and a fresh PreparingHandler and returns nothing.
     */
    private static void linkRegisterHandler(PreparingPhase phase, BukkitHandler handler) {
        CallSiteLink link = CallSiteLink.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLink.keep(5, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", registerHandlerType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(5, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(phase, handler);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static MethodType registerHandlerType() {
        Class<?>[] parameters = {PreparingPhase.class, BukkitHandler.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static void linkInit(PreparingPhase phase) {
        CallSiteLink link = CallSiteLink.cells.get(6);
        if (link == null) {
            try {
                link = CallSiteLink.keep(6, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseOnlyType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(6, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(phase);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static MethodType phaseOnlyType() {
        Class<?>[] parameters = {PreparingPhase.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static void linkOnStart(PreparingPhase phase, Runnable action) {
        CallSiteLink link = CallSiteLink.cells.get(7);
        if (link == null) {
            try {
                link = CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", onStartType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(7, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(phase, action);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static MethodType onStartType() {
        Class<?>[] parameters = {PreparingPhase.class, Runnable.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 8 maps a QSG to a QSGTeam; its result is what the start action tests against null.
     */
    private static QSGTeam linkQsgTeam(QSG game) {
        CallSiteLink link = CallSiteLink.cells.get(8);
        if (link == null) {
            try {
                link = CallSiteLink.keep(8, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", qsgTeamType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(8, null, error);
            }
        }
        try {
            return (QSGTeam) ((CallSite) link.get()).getTarget().invokeExact(game);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    private static MethodType qsgTeamType() {
        Class<?>[] parameters = {QSG.class};
        return MethodType.methodType(QSGTeam.class, parameters);
    }

    private static QSG linkQsgAgain() {
        CallSiteLink link = CallSiteLink.cells.get(9);
        if (link == null) {
            try {
                link = CallSiteLink.keep(9, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", qsgType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(9, null, error);
            }
        }
        try {
            return (QSG) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    /**
     * Slot 10 reuses phaseOnlyType like slot 6 but is linked as its own call site, and it is the
     * last step of the constructor.
     */
    private static void linkFinish(PreparingPhase phase) {
        CallSiteLink link = CallSiteLink.cells.get(10);
        if (link == null) {
            try {
                link = CallSiteLink.keep(10, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseOnlyType()), null);
            } catch (LinkageError error) {
                link = CallSiteLink.keep(10, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(phase);
        } catch (Throwable throwable) {
            throw CallSiteLink.pass(throwable);
        }
    }

    /**
     * Written only by the static initializer and read by the bootstrap and constructor, so these
     * arrays must not be reassigned afterwards.
     */
    private static Class[] classTable;
    private static String[] stringTable;
    private static String[] symbolTable;
    private static int[] intConstants;

    // Caches each linked call site (or its linkage failure) once per slot.
    private static final class CallSiteLink {
        /**
         * There are 11 cells, one per slot 0 through 10; a null cell means that slot has not been
         * linked yet.
         */
        static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLink keep(int index, Object value, LinkageError error) {
            // compareAndSet lets the first stored link win; reading the cell back returns that
            // winner, not necessarily the caller's own object.
            cells.compareAndSet(index, null, new CallSiteLink(value, error));
            return cells.get(index);
        }

        /**
         * Throws the cached LinkageError if linking failed, otherwise returns the stored site or
         * handle.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args is (lookup, name, type); the bootstrap result must be a CallSite whose target type
         * equals args[2], otherwise invokeExact would fail later.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object linked = bootstrap.invokeWithArguments(args);
                if (!(linked instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) linked).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return linked;
            } catch (Error err) {
                throw err;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, then runs the
         * result through an identity handle typed by the class in args[2], which casts it to that
         * type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is reused as is; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for the rest.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            // The new error keeps the deepest available cause: the exception's own cause when
            // present, else the exception.
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        /**
         * T is erased, so the cast does not check and any throwable escapes without a throws
         * clause; the RuntimeException return type only lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
