/*
 * Builds an in-game phase: the constructor passes four values to the Phase superclass, registers
 * an event handler, sets a finish action that starts one of two follow-up phases, and then runs a
 * post-init step. Every external call goes through a small static helper that links a CallSite
 * once, caches it in the Linkage cell with that helper's index, and invokes its target with
 * invokeExact. Each target is chosen by bootstrap from a descriptor string held in the descriptors
 * array. The static initializer must build intConstants, strings and descriptors in that order
 * before any helper runs.
 */
package net.galrevik.games.qsg.phase.ingame;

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
import net.galrevik.games.qsg.phase.deathmatch.DeathMatchPhase;
import net.galrevik.games.qsg.phase.restarting.RestartingPhase;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;

public class IngamePhase extends Phase
{

    public IngamePhase() {
        // The adapter argument comes from three chained linked calls (getQsgInstance, then
        // getGameApi, then getPhaseAdapter), so the first construction also links cells 3, 2 and
        // 0. The last argument, intConstants[1], evaluates to 300.
        super(getPhaseAdapter(getGameApi(getQsgInstance())), strings[intConstants[0]], phaseType(), intConstants[1]);
        // The handler object is created here and handed to the linked target together with this
        // phase.
        registerListener(this, new IngameEventHandle());
        registerHandlers(this);
        // The lambda runs only when the target installed by setFinishAction calls it. A non-null
        // result from getWinningTeam starts a RestartingPhase; a null result starts a
        // DeathMatchPhase.
        setFinishAction(this, () -> {
            if (getWinningTeam(getCurrentQsg()) != null) {
                new RestartingPhase();
            }
            else {
                new DeathMatchPhase();
            }
        });
        // Runs after the listener, handlers and finish action are in place, so the linked target
        // sees a fully set-up phase.
        postInit(this);
    }
    
    /**
     * Small ints used as array indices and sizes throughout the class. They are filled once by
     * initIntConstants and never written again.
     */
    private static int[] intConstants;
    /**
     * Decoded text. Slot 0 is the phase's name argument, slot 1 is the separator bootstrap splits
     * on, and the rest are copied into descriptors.
     */
    private static String[] strings;
    /**
     * Field types that getter and setter descriptors refer to by numeric index.
     */
    private static Class[] classes;
    /**
     * One entry per linkable member, indexed by the number bootstrap parses from its name
     * argument.
     */
    private static String[] descriptors;
    
    static {
        // The order matters: initStrings indexes by intConstants, and initDescriptors copies from
        // strings.
        initIntConstants();
        initStrings();
        initDescriptors();
    }
    
    /**
     * Worked values: [0]=0, [2]=1, [4]=2, [3]=3, [5]=4, [6]=5, [9]=6, [10]=7, [8]=8, [7]=9,
     * [11]=10, [12]=11. For example, [5] is 181 ^ 177 = 4, and [0] is 23 & ~23 = 0.
     */
    private static void initIntConstants() {
        (intConstants = new int[13])[0] = (25 + 41 - -8 + 74 ^ 46 + 109 - 124 + 100) & (0x3B ^ 0x19 ^ (0x5 ^ 0x30) ^ -" ".length());
        intConstants[1] = (0x652E & ~0x6402);
        intConstants[2] = " ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = "  ".length();
        intConstants[5] = 33 + 108 - 111 + 151 ^ 64 + 125 - 72 + 60;
        intConstants[6] = (0x44 ^ 0x41);
        intConstants[7] = (0x55 ^ 0x5C);
        intConstants[8] = (0x24 ^ 0x2C);
        intConstants[9] = (0x4A ^ 0x4C);
        intConstants[10] = (0xA0 ^ 0xA7);
        intConstants[11] = (0x1C ^ 0x16);
        intConstants[12] = (0x65 ^ 0x62 ^ (0x2C ^ 0x20));
    }
    
    /**
     * Base64-decodes the input, decrypts it with a DES key derived from the digest of the key
     * text, and reads the result as UTF-8. Any failure is printed and yields null, which then
     * flows into strings.
     */
    private static String decryptDes(String string, final String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to intConstants[8] = 8 bytes.
            final SecretKeySpec key2 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // intConstants[4] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(intConstants[4], key2);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Same steps as decryptDes, except that the whole digest becomes the key with no truncation,
     * and the algorithm names come from the literals passed to SecretKeySpec and Cipher.
     */
    private static String decryptDesEmpty(String string, final String key) {
        try {
            final SecretKeySpec key2 = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(intConstants[4], key2);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    // Resolves a call site from an encoded "class/name/kind/descriptor" entry in descriptors
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The entry splits into fields: [0] class name, [1] member name, [2] a kind marker
            // whose length selects the lookup, and [3] a method descriptor or an index into
            // classes.
            final String[] split = descriptors[Integer.parseInt(s)].split(strings[intConstants[2]]);
            final Class<?> forName = Class.forName(split[intConstants[0]]);
            final String s2 = split[intConstants[2]];
            MethodHandle methodHandle = null;
            // Kind lengths map as follows: 1 static method, 2 virtual method, 3 instance getter, 4
            // static getter, 5 instance setter, anything longer a static setter.
            final int length = split[intConstants[3]].length();
            if (length <= intConstants[4]) {
                // Descriptor types resolve through this class's loader, so the named types must be
                // visible to it.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[intConstants[4]], IngamePhase.class.getClassLoader());
                if (length == intConstants[4]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For field access, field [3] is parsed as an int. Index 0 is PhaseType.class, the
                // only entry in classes.
                final Class clazz = classes[Integer.parseInt(split[intConstants[4]])];
                if (length == intConstants[3]) {
                    methodHandle = lookup.findGetter(forName, s2, (Class<?>)clazz);
                }
                else if (length == intConstants[5]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, (Class<?>)clazz);
                }
                else if (length == intConstants[6]) {
                    methodHandle = lookup.findSetter(forName, s2, (Class<?>)clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, (Class<?>)clazz);
                }
            }
            // A ConstantCallSite cannot be retargeted, so each cached site keeps its first handle.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A null return reaches Linkage.site, where null fails the CallSite check and turns
            // into a BootstrapMethodError.
            return null;
        }
    }
    
    /**
     * Fills all 11 slots (size intConstants[12]). Each slot decodes its input with one of three
     * schemes.
     */
    private static void initStrings() {
        strings = new String[intConstants[12]];
        strings[intConstants[0]] = decryptDes("", "");
        strings[intConstants[2]] = decryptDes("", "");
        strings[intConstants[4]] = decryptXor("", "");
        strings[intConstants[3]] = decryptXor("", "");
        strings[intConstants[5]] = decryptDesEmpty("", "");
        strings[intConstants[6]] = decryptDes("", "");
        strings[intConstants[9]] = decryptXor("", "");
        strings[intConstants[10]] = decryptDes("", "");
        strings[intConstants[8]] = decryptDes("", "");
        strings[intConstants[7]] = decryptDes("", "");
        strings[intConstants[11]] = decryptDesEmpty("", "");
    }
    
    /**
     * Base64-decodes the input to UTF-8 text, then XORs each char with the key's chars in turn. If
     * the key is empty and the input is not, the modulo throws an ArithmeticException, which this
     * method does not catch.
     */
    private static String decryptXor(String string, final String s) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        int n = intConstants[0];
        final char[] charArray2 = string.toCharArray();
        for (int length = charArray2.length, i = intConstants[0]; i < length; ++i) {
            final char c = charArray2[i];
            // The key repeats: with a 3-char key, input char 4 is XORed with key char 4 % 3 = 1.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }
    
    /**
     * Maps descriptor slot to string slot as 0←6, 1←2, 2←8, 3←4, 4←9, 5←3, 6←10, 7←7, 8←5. All
     * nine slots (size intConstants[7]) are filled, and strings slots 0 and 1 are not copied.
     */
    private static void initDescriptors() {
        (descriptors = new String[intConstants[7]])[intConstants[2]] = strings[intConstants[4]];
        descriptors[intConstants[6]] = strings[intConstants[3]];
        descriptors[intConstants[3]] = strings[intConstants[5]];
        descriptors[intConstants[8]] = strings[intConstants[6]];
        descriptors[intConstants[0]] = strings[intConstants[9]];
        descriptors[intConstants[10]] = strings[intConstants[10]];
        descriptors[intConstants[4]] = strings[intConstants[8]];
        descriptors[intConstants[5]] = strings[intConstants[7]];
        descriptors[intConstants[9]] = strings[intConstants[11]];
        (classes = new Class[intConstants[2]])[intConstants[0]] = PhaseType.class;
    }

    /**
     * Uses cell 0. The first call links a site; a LinkageError is cached in its place, so every
     * later call rethrows that error instead of trying again.
     */
    private static PhaseAdapter getPhaseAdapter(final GameAPI gameApi) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Racing threads may both link a site, but keep stores only the first result and
                // returns the stored one, so all callers share a single site.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createAdapterType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(0, null, err);
            }
        }
        try {
            // invokeExact needs the call's static types to match the site type exactly. That is
            // why the result is cast and gameApi is passed as declared.
            return (PhaseAdapter)((CallSite)linkage.get()).getTarget().invokeExact(gameApi);
        }
        catch (Throwable t) {
            // Rethrows any Throwable from the target unchanged, including checked exceptions,
            // without wrapping it.
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Uses cell 1 to hold a handle to a static method of this class with the (Lookup, String,
     * MethodType) -> CallSite shape that every helper uses as its bootstrap.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(IngamePhase.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective lookup failures become the matching LinkageError, so they can be
                // cached and rethrown like the other cells' errors.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(1, null, err);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    private static MethodType bootstrapType() {
        // This shape must match bootstrap's parameters, or findStatic fails and cell 1 stores the
        // error.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    private static MethodType createAdapterType() {
        return MethodType.methodType(PhaseAdapter.class, new Class[] { GameAPI.class });
    }
    
    private static GameAPI getGameApi(final QSG qsg) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getGameApiType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(2, null, err);
            }
        }
        try {
            return (GameAPI)((CallSite)linkage.get()).getTarget().invokeExact(qsg);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Must equal the cast and argument of invokeExact in getGameApi. Linkage.site also rejects any
     * site whose target type differs from this.
     */
    private static MethodType getGameApiType() {
        return MethodType.methodType(GameAPI.class, new Class[] { QSG.class });
    }
    
    /**
     * Uses cell 3 and takes no argument. It shares noArgQsgType with getCurrentQsg but links its
     * own site.
     */
    private static QSG getQsgInstance() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgQsgType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(3, null, err);
            }
        }
        try {
            return (QSG)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType noArgQsgType() {
        return MethodType.methodType(QSG.class, new Class[0]);
    }
    
    /**
     * Uses cell 4. The result is the third superclass argument.
     */
    private static PhaseType phaseType() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPhaseTypeType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(4, null, err);
            }
        }
        try {
            return (PhaseType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType getPhaseTypeType() {
        return MethodType.methodType(PhaseType.class, new Class[0]);
    }
    
    /**
     * Uses cell 5. The target returns void, so invokeExact is called as a statement with no cast.
     */
    private static void registerListener(final IngamePhase obj, final BukkitHandler obj2) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerListenerType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(5, null, err);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj, obj2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType registerListenerType() {
        return MethodType.methodType(Void.TYPE, new Class[] { IngamePhase.class, BukkitHandler.class });
    }
    
    /**
     * Uses cell 6. It shares phaseVoidType with postInit, but each has its own cell and site.
     */
    private static void registerHandlers(final IngamePhase obj) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseVoidType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(6, null, err);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType phaseVoidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { IngamePhase.class });
    }
    
    /**
     * Uses cell 7. The Runnable is passed through as is, and nothing here runs it.
     */
    private static void setFinishAction(final IngamePhase obj, final Runnable obj2) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setFinishActionType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(7, null, err);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj, obj2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType setFinishActionType() {
        return MethodType.methodType(Void.TYPE, new Class[] { IngamePhase.class, Runnable.class });
    }
    
    /**
     * Uses cell 8. The finish action treats only a null result as the case that starts a
     * DeathMatchPhase.
     */
    private static QSGTeam getWinningTeam(final QSG qsg) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", winningTeamType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(8, null, err);
            }
        }
        try {
            return (QSGTeam)((CallSite)linkage.get()).getTarget().invokeExact(qsg);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType winningTeamType() {
        return MethodType.methodType(QSGTeam.class, new Class[] { QSG.class });
    }
    
    /**
     * Uses cell 9, which is linked separately from cell 3, so the two calls can resolve to
     * different members.
     */
    private static QSG getCurrentQsg() {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgQsgType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(9, null, err);
            }
        }
        try {
            return (QSG)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Uses cell 10, the highest index, and matches the 11 cells allocated in Linkage.
     */
    private static void postInit(final IngamePhase obj) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseVoidType()), null);
            }
            catch (LinkageError err) {
                linkage = Linkage.keep(10, null, err);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    // Caches each linked call site (or its linkage failure) once per cell
    private static final class Linkage
    {
        /**
         * Either a CallSite or a MethodHandle, depending on the cell. It is null when error is
         * set.
         */
        final Object value;
        final LinkageError error;
        /**
         * Shared by all helpers and indexed 0–10. A slot is null until its first link attempt.
         */
        static final AtomicReferenceArray<Linkage> cells;
        
        Linkage(final Object object, final LinkageError linkageError) {
            super();
            this.value = object;
            this.error = linkageError;
        }
        
        /**
         * compareAndSet only succeeds on an empty slot, so a later result, even a successful one,
         * never replaces what is already stored.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * A stored error is rethrown on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap with (lookup, name, type), then checks that the result is a CallSite
         * whose target type equals the requested type, obj2[2]. Errors pass through unchanged;
         * other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle obj, final Object... obj2) {
            try {
                final Object invokeWithArguments = obj.invokeWithArguments(obj2);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(obj2[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a handle with at least two parameters whose first is a Lookup. It invokes the
         * handle and passes the result through an identity handle of class array[2], which casts
         * the result to that class.
         */
        static Object constant(final MethodHandle obj, final Object... array) {
            try {
                if (obj.type().parameterCount() < 2 || obj.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(obj.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A LinkageError cause is returned as is. Otherwise the exception type picks the error:
         * IllegalAccess, NoSuchMethod or NoSuchField, with IncompatibleClassChangeError as the
         * default. The cause is set to the original cause when there is one, or else to the
         * exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            Object o = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                o = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                o = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                o = new NoSuchFieldError(ex.getMessage());
            }
            ((Error)o).initCause((ex.getCause() == null) ? ex : ex.getCause());
            return (LinkageError)o;
        }
        
        /**
         * Relies on erasure so the unchecked cast lets any Throwable escape without a throws
         * clause. The RuntimeException return type lets callers write "throw pass(t)" even though
         * the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            cells = new AtomicReferenceArray<Linkage>(11);
        }
    }
}
