/*
 * Sets up the in-game phase of a SkyWars round. The constructor hands a phase adapter, a name
 * string, a phase type and an int to the Phase superclass. It then registers an event handler,
 * registers a kit handler only when a SkyWars check passes, and stores a callback that constructs
 * a RestartingPhase. Apart from the three handler and phase constructions, each call goes through
 * a private static helper. The helper reads a fixed index in Linkage.cells, links a CallSite
 * through a reflective bootstrap on first use, and invokes its target with invokeExact. The static
 * initializer must fill the int table, then the encoded strings, then the decoded table, because
 * the bootstrap and the constructor read all three.
 */
package net.galrevik.games.skywars.phase.ingame;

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
import net.galrevik.games.skywars.SkyWars;
import net.galrevik.games.skywars.kit.impl.fun.FunKitEventHandler;
import net.galrevik.games.skywars.phase.restarting.RestartingPhase;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;

/**
 * Cell indexes 0 to 20 are each used by exactly one helper, matching the 21 slots of
 * Linkage.cells; a new helper needs an unused index and a larger array, or cells.get throws
 * IndexOutOfBoundsException.
 */
public class IngamePhase extends Phase {

    public IngamePhase() {
        // Superclass arguments are evaluated before super runs, so they can only come from static
        // helpers; the adapter is derived in three linked steps, SkyWars to GameAPI to
        // PhaseAdapter, through cells 3, 2 and 0.
        super(getPhaseAdapter(toGameApi(getSkyWars())), encodedStrings[intConstants[0]], phaseType(), intConstants[1]);
        // Registration goes through cell 5, whose (IngamePhase, BukkitHandler)void type only
        // accepts a handler usable as a BukkitHandler.
        registerEventHandler(this, new IngameEventHandle());
        // The lambda below captures this same instance, so the handler passed at restart is the
        // object created here, not a new one.
        FunKitEventHandler funKitEventHandler = new FunKitEventHandler();
        // The SkyWars instance is fetched again through its own cell 7 rather than reusing the one
        // from cell 3, and the check links through cell 6.
        if(isFunKitEnabled(getSkyWarsForKits())){
            // Chain of three linked calls: the CloudBasedCore from cell 11 is turned into a
            // BukkitCore by cell 10, that gives the ListenerProvider from cell 9, and cell 8
            // performs the registration.
            registerListenerProvider(getListenerProviderFor(toBukkitCore(getCloudBasedCore())), funKitEventHandler);
        }
        // Runs after both handler registrations, so whatever it triggers already sees them in
        // place.
        onPhaseCreated(this);
        // The lambda runs only when its receiver calls run; its body uses a second set of cells,
        // 14 to 19, separate from those used above.
        setPhaseCallback(this, () -> {
            // The check is made again at the moment the callback runs, so its outcome can differ
            // from the check made during construction.
            if (isFunKitEnabledOnRestart(getSkyWarsForRestart())) {
                registerListenerProviderOnRestart(getListenerProviderOnRestart(toBukkitCoreOnRestart(getCloudBasedCoreOnRestart())), funKitEventHandler);
            }
            // The new phase is not stored; constructing it is the whole step.
            new RestartingPhase();
        });
        // Linked through cell 20; it comes last, after the callback has been handed over.
        onPhaseReady(this);
    }

    // Each helper below resolves its target once through the bootstrap method and caches the call site.
    private static PhaseAdapter getPhaseAdapter(GameAPI gameApi) {
        // A null cell means not linked yet; two threads may both link, but keep stores only the
        // first result and both continue with it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The expected type must equal the invokeExact signature below; Linkage.site
                // compares the target type with it, so a mismatch fails at link time as
                // WrongMethodTypeException wrapped in BootstrapMethodError.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiToAdapterType()), null);
            } catch (LinkageError error) {
                // The error is cached, so every later call rethrows the same error instead of
                // linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The cast to PhaseAdapter fixes the symbolic return type of invokeExact; any other
            // cast would not match (GameAPI)PhaseAdapter and would throw WrongMethodTypeException.
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable thrown) {
            // pass never returns normally; the throw keyword only lets the compiler see that this
            // path ends.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap MethodHandle itself, so every call-site helper shares one
     * reflective lookup.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(IngamePhase.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // The checked reflective exception is turned into the matching LinkageError so it
                // can be cached and rethrown unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Returns the cached handle or rethrows the cached error.
        return (MethodHandle) linked.get();
    }

    /**
     * Standard bootstrap shape (Lookup, String, MethodType)CallSite, the same signature
     * bootstrapCallSite declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Linking type for cell 0; it must stay identical to the invokeExact call in getPhaseAdapter.
     */
    private static MethodType gameApiToAdapterType() {
        Class<?>[] parameters = {GameAPI.class};
        return MethodType.methodType(PhaseAdapter.class, parameters);
    }

    /**
     * Linking type for cell 2, taking SkyWars and returning GameAPI.
     */
    private static MethodType skyWarsToGameApiType() {
        Class<?>[] parameters = {SkyWars.class};
        return MethodType.methodType(GameAPI.class, parameters);
    }

    /**
     * No-argument type shared by cells 3, 7 and 15; each cell still links its own site.
     */
    private static MethodType skyWarsSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(SkyWars.class, parameters);
    }

    /**
     * Linking type for cell 4, a supplier of the PhaseType passed to the superclass.
     */
    private static MethodType phaseTypeSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PhaseType.class, parameters);
    }

    /**
     * Linking type for cell 5, used to register the main event handler.
     */
    private static MethodType phaseHandlerType() {
        Class<?>[] parameters = {IngamePhase.class, BukkitHandler.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Predicate type shared by cells 6 and 14; the primitive boolean return must match the
     * (boolean) casts in both helpers.
     */
    private static MethodType skyWarsPredicateType() {
        Class<?>[] parameters = {SkyWars.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Shared by cells 8 and 16, the two registration calls on a ListenerProvider.
     */
    private static MethodType providerHandlerType() {
        Class<?>[] parameters = {ListenerProvider.class, BukkitHandler.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Shared by cells 9 and 17.
     */
    private static MethodType bukkitCoreToProviderType() {
        Class<?>[] parameters = {BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    /**
     * Shared by cells 10 and 18.
     */
    private static MethodType cloudToBukkitType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    /**
     * Shared by cells 11 and 19.
     */
    private static MethodType cloudSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Shared by cells 12 and 20, the two notifications that take only the phase.
     */
    private static MethodType phaseActionType() {
        Class<?>[] parameters = {IngamePhase.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Linking type for cell 13, which hands over the restart callback.
     */
    private static MethodType phaseRunnableType() {
        Class<?>[] parameters = {IngamePhase.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static boolean isFunKitEnabled(SkyWars skyWars) {
        // Cell 6 is used only during construction; the restart path uses cell 14 for the same
        // type, so the two are linked and cached independently.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", skyWarsPredicateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            // The cast is to primitive boolean, not Boolean; a boxed cast would give a different
            // call type and fail the exact match.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(skyWars);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean isFunKitEnabledOnRestart(SkyWars skyWars) {
        // Cell 14 is first touched when the restart callback runs, so its linking cost or error
        // surfaces then, not during construction.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", skyWarsPredicateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(skyWars);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PhaseType phaseType() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // A call with no arguments, matching the empty parameter list of
            // phaseTypeSupplierType.
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static SkyWars getSkyWars() {
        // One of three cells for the same SkyWars supplier; the others are 7 and 15.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", skyWarsSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (SkyWars) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static SkyWars getSkyWarsForKits() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", skyWarsSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (SkyWars) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static SkyWars getSkyWarsForRestart() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", skyWarsSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (SkyWars) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static GameAPI toGameApi(SkyWars skyWars) {
        // Cell 2 turns the SkyWars instance into the GameAPI that getPhaseAdapter consumes.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", skyWarsToGameApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact(skyWars);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore getCloudBasedCore() {
        // Start of the construction-time core chain; the restart path repeats it through cell 19.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BukkitCore toBukkitCore(CloudBasedCore cloudBasedCore) {
        // Converts the core from cell 11 into a BukkitCore; cell 18 does the same for the restart
        // path.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudToBukkitType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ListenerProvider getListenerProviderFor(BukkitCore bukkitCore) {
        // Gives the ListenerProvider that registerListenerProvider receives.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreToProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void registerListenerProvider(ListenerProvider provider, BukkitHandler handler) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        // Used as a statement without a cast, invokeExact has a void return type, matching
        // providerHandlerType.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void onPhaseCreated(IngamePhase phase) {
        // Cell 12, the first of the two phase-only notifications.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseActionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void registerEventHandler(IngamePhase phase, BukkitHandler handler) {
        // Cell 5, called first in the constructor, so its link and the bootstrap handle in cell 1
        // are usually resolved here.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setPhaseCallback(IngamePhase phase, Runnable callback) {
        // The Runnable is passed as is; the lambda body is not run during this call unless the
        // target runs it.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseRunnableType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore getCloudBasedCoreOnRestart() {
        // Restart-path counterpart of getCloudBasedCore, read through cell 19.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BukkitCore toBukkitCoreOnRestart(CloudBasedCore cloudBasedCore) {
        // Restart-path counterpart of toBukkitCore through cell 18.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudToBukkitType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ListenerProvider getListenerProviderOnRestart(BukkitCore bukkitCore) {
        // Restart-path counterpart of getListenerProviderFor through cell 17.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreToProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void registerListenerProviderOnRestart(ListenerProvider provider, BukkitHandler handler) {
        // Restart-path counterpart of registerListenerProvider through cell 16; it receives the
        // handler instance captured by the constructor.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void onPhaseReady(IngamePhase phase) {
        // Cell 20 is the highest index and the last slot of Linkage.cells.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseActionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    /**
     * Small ints used as array sizes and as indexes into the tables below; filled first by the
     * static initializer.
     */
    private static int[] intConstants;
    /**
     * Filled by initEncodedStrings; slot intConstants[0] names the phase, and slot intConstants[2]
     * is the separator the bootstrap splits on.
     */
    private static String[] encodedStrings;
    /**
     * Field types for getter and setter links, picked by the index in part intConstants[4] of a
     * decoded entry.
     */
    private static Class[] classConstants;

    /**
     * Indexed by the bootstrap's string argument parsed as an int; each entry joins the owner
     * class, member name, a kind marker and a descriptor or class index.
     */
    private static String[] decodedStrings;

    static {
        // Order matters: the next two steps index through intConstants, and initDecodedStrings
        // copies from encodedStrings.
        initIntConstants();
        initEncodedStrings();
        initDecodedStrings();
    }

    private static void initDecodedStrings() {
        decodedStrings
                = new String[intConstants[7]];
        // Each line copies one encodedStrings slot into a different decodedStrings slot; the index
        // pairs come from intConstants, so changing an int entry reorders the mapping.
        decodedStrings[intConstants[6]] = encodedStrings[intConstants[4]];
        decodedStrings[intConstants[5]] = encodedStrings[intConstants[3]];
        decodedStrings[intConstants[3]] = encodedStrings[intConstants[5]];
        decodedStrings[intConstants[8]] = encodedStrings[intConstants[6]];
        decodedStrings[intConstants[9]] = encodedStrings[intConstants[10]];
        decodedStrings[intConstants[0]] = encodedStrings[intConstants[9]];
        decodedStrings[intConstants[10]] = encodedStrings[intConstants[11]];
        decodedStrings[intConstants[11]] = encodedStrings[intConstants[12]];
        decodedStrings[intConstants[4]] = encodedStrings[intConstants[13]];
        decodedStrings[intConstants[14]] = encodedStrings[intConstants[14]];
        decodedStrings[intConstants[12]] = encodedStrings[intConstants[15]];
        decodedStrings[intConstants[13]] = encodedStrings[intConstants[8]];
        decodedStrings[intConstants[15]] = encodedStrings[intConstants[7]];
        decodedStrings[intConstants[2]] = encodedStrings[intConstants[16]];
        // Only the slot at intConstants[0] is filled, with PhaseType; any other slot in this array
        // stays null.
        classConstants = new Class[intConstants[2]];
        classConstants[intConstants[0]] = PhaseType.class;
    }

    private static void initIntConstants() {
        // Each entry is written once here; intConstants[17] sizes encodedStrings and
        // intConstants[7] sizes decodedStrings.
        intConstants = new int[18];
        intConstants[0] = (0xdc^0xbc)&~(0x2f^0x4f);
        intConstants[1] = -(1^0);
        intConstants[2] = (1^0);
        intConstants[3] = (3^0);
        intConstants[4] = (2^0);
        intConstants[5] = (167+44-176+151^169+120-192+93);
        intConstants[6] = (1^4);
        intConstants[7] = (0x4c^0x57)^(0x6f^0x7a);
        intConstants[8] = (0x86^0x8b);
        intConstants[9] = (0x4f^0x48);
        intConstants[10] = (84+113-190+123^80+117-177+112);
        intConstants[11] = (39+143-119+142^47+120-156+186);
        intConstants[12] = (0xbe^0xb7);
        intConstants[13] = (0xba^0xa5)^(0x36^0x23);
        intConstants[14] = (0x16^0x1d);
        intConstants[15] = (99+141-231+193^148+78-215+187);
        intConstants[16] = (0x13^0x1c);
        intConstants[17] = (0x75^0x4c)^(0x20^9);
    }

    /**
     * Hashes the key, keeps the first intConstants[11] bytes of the digest as the DES key,
     * Base64-decodes val and decrypts it as UTF-8 text.
     */
    private static String decryptDesWithDigest(String val,
            String key) {
        try {
            SecretKeySpec secretKeySpec
                    = new SecretKeySpec(Arrays.copyOf(MessageDigest
                                    .getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                            intConstants[11]), "DES");
            Cipher cipher
                    = Cipher.getInstance("DES");
            // The opmode equals Cipher.DECRYPT_MODE.
            cipher.init((2^0),
                    secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(val.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and returns null, so one bad entry leaves a null table slot
            // instead of aborting class initialization.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the call site for one helper; val selects the decoded entry, and the result is a
     * fixed handle to a method or field.
     */
    private static java.lang.invoke.CallSite bootstrapCallSite(java.lang.invoke.MethodHandles.Lookup lookup,
            String val,
            java.lang.invoke.MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // Split results: part intConstants[0] is a class name, part intConstants[2] is the
            // member name, part intConstants[3] is a marker whose length alone selects the link
            // kind.
            String[] names
                    = decodedStrings[Integer.parseInt(val)].split(encodedStrings[intConstants[2]]);
            Class<?> clazz
                    = Class.forName(names[intConstants[0]]);
            String name
                    = names[intConstants[2]];
            java.lang.invoke.MethodHandle mh
                    = null;
            int lIdx
                    = names[intConstants[3]].length();
            // A marker no longer than intConstants[4] means a method: equal length gives a virtual
            // method, shorter gives a static one.
            if (lIdx
                    <= intConstants[4]) {
                java.lang.invoke.MethodType mt
                        = java.lang.invoke.MethodType.fromMethodDescriptorString(names[intConstants[4]],
                        IngamePhase.class.getClassLoader());
                if (lIdx
                        == intConstants[4])
                    mh
                            = lookup.findVirtual(clazz,
                            name,
                            mt);
                else
                    mh
                            = lookup.findStatic(clazz,
                            name,
                            mt);
            } else {
                // Longer markers mean a field; its type comes from classConstants rather than from
                // a descriptor.
                Class<?> target
                        = classConstants[Integer.parseInt(names[intConstants[4]])];
                if (lIdx
                        == intConstants[3])
                    mh
                            = lookup.findGetter(clazz,
                            name,
                            target);
                else if (lIdx
                        == intConstants[5])
                    mh
                            = lookup.findStaticGetter(clazz,
                            name,
                            target);
                else if (lIdx
                        == intConstants[6])
                    mh
                            = lookup.findSetter(clazz,
                            name,
                            target);
                else
                    mh
                            = lookup.findStaticSetter(clazz,
                            name,
                            target);
            }
            // A ConstantCallSite never changes target, so caching the site in Linkage amounts to
            // caching the handle.
            return new ConstantCallSite(mh
            );
        } catch (Exception ex) {
            // Returning null makes Linkage.site see a non-CallSite and throw ClassCastException,
            // which it wraps in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Each slot receives the result of one of three decoders, at indexes taken from intConstants;
     * a decoder that fails leaves null in its slot.
     */
    private static void initEncodedStrings() {
        encodedStrings
                = new String[intConstants[17]];
        encodedStrings[intConstants[0]] = decodeXor("",
                "");
        encodedStrings[intConstants[2]] = decodeXor("",
                "");
        encodedStrings[intConstants[4]] = decryptDes("",
                "");
        encodedStrings[intConstants[3]] = decodeXor("",
                "");
        encodedStrings[intConstants[5]] = decryptDes("",
                "");
        encodedStrings[intConstants[6]] = decryptDes("",
                "");
        encodedStrings[intConstants[10]] = decryptDesWithDigest("",
                "");
        encodedStrings[intConstants[9]] = decryptDesWithDigest("",
                "");
        encodedStrings[intConstants[11]] = decryptDesWithDigest("",
                "");
        encodedStrings[intConstants[12]] = decodeXor("",
                "");
        encodedStrings[intConstants[13]] = decodeXor("",
                "");
        encodedStrings[intConstants[14]] = decryptDes("",
                "");
        encodedStrings[intConstants[15]] = decodeXor("",
                "");
        encodedStrings[intConstants[8]] = decryptDes("",
                "");
        encodedStrings[intConstants[7]] = decryptDes("",
                "");
        encodedStrings[intConstants[16]] = decodeXor("",
                "");
    }

    /**
     * Base64-decodes val, then XORs each character with a key character chosen by keyIndex modulo
     * the key length.
     */
    private static String decodeXor(String val,
            String key) {
        val = new String(Base64.getDecoder().decode(val.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder
                = new StringBuilder();
        char[] keyChars
                = key.toCharArray();
        int keyIndex
                = intConstants[0];
        char[] chars;
        int length = (chars = val.toCharArray()).length;
        for (int i = intConstants[0]; i < length; ++i) {
            char c = chars[i];
            // keyIndex rises by one per character, so the key repeats: with a two-character key,
            // successive characters alternate between its two characters.
            builder.append((char) (c^keyChars[keyIndex%keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(builder);
    }

    /**
     * Like decryptDesWithDigest, but the whole digest is used as key material, with no truncation.
     */
    private static String decryptDes(String val,
            String key) {
        try {
            SecretKeySpec keySpec
                    = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher
                    = Cipher.getInstance("");
            cipher.init((2^0),
                    keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(val.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure is printed and null is returned, as in the other decoders.
            e.printStackTrace();
            return null;
        }
    }

    // Holds a linked call site or method handle, or the error raised while linking it.
    private static final class Linkage {
        /**
         * One slot per helper index; null means not yet linked, and a filled slot is never
         * replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(21);
        /**
         * Holds either a CallSite or the bootstrap MethodHandle; callers cast it to the kind their
         * cell stores.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, and the slot is read back afterwards, so
         * racing callers all get the first stored Linkage.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error takes precedence, so a failed link is rethrown on each use and never
         * retried.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Runs the bootstrap and checks its result; arguments[2] is the expected MethodType.
         */
        static Object site(MethodHandle bootstrap,
                Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // Also covers a null result, since null is not an instance of CallSite.
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires at least two bootstrap parameters with Lookup first, then passes the bootstrap
         * result through the identity handle for the class in arguments[2], which checks it
         * against that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception type picks the error,
         * defaulting to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError)thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At each call T is inferred as RuntimeException, so callers need no throws clause,
            // and the erased cast does no check at run time.
            throw (T) thrown;
        }
    }
}
