package net.galrevik.games.replay;

import de.musterbukkit.replaysystem.main.ReplayEndEvent;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.punishment.PunishmentModule;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ReplayListener implements Listener{

    static {
        // initInts must run first because every later step indexes through ints, and initStrings
        // must precede initDescriptors, which copies entries out of strings.
        initInts();
        initStrings();
        initDescriptors();
    }

    // Resolves the encoded member descriptor selected by methodName into a call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The descriptor is chosen by parsing the call-site name as an index into descriptors,
            // then split on the separator held in strings, giving class name, member name, a kind
            // marker and either a method descriptor or a class index.
            String[] parts = descriptors[Integer.parseInt(methodName)].split(strings[ints[0]]);
            Class<?> methodClass = Class.forName(parts[ints[0]]);
            String fieldName = parts[ints[1]];
            // The kind is taken from the length of the third part, not its content; lengths up to
            // ints[3] select a method lookup and larger ones a field getter or setter.
            int invocationKind = parts[ints[2]].length();
            MethodHandle methodHandle = null;
            if (invocationKind <= ints[3]) {
                // Method descriptors are resolved with this class's loader, so any type they name
                // must be visible from it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], ReplayListener.class.getClassLoader());
                if (invocationKind == ints[3]) {
                    methodHandle = lookup.findVirtual(methodClass, fieldName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(methodClass, fieldName, descriptor);
                }
            } else {
                // For field access the fourth part is a decimal index into classes, which
                // initDescriptors fills with PunishmentType only.
                Class<?> fieldType = classes[Integer.parseInt(parts[ints[3]])];
                if (invocationKind == ints[2]) {
                    methodHandle = lookup.findGetter(methodClass, fieldName, fieldType);
                } else if (invocationKind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(methodClass, fieldName, fieldType);
                } else if (invocationKind == ints[5]) {
                    methodHandle = lookup.findSetter(methodClass, fieldName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(methodClass, fieldName, fieldType);
                }
            }
            // A ConstantCallSite fixes the target permanently, so each cell in Linkage links once
            // and never relinks.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null here does not reach callers as null: Linkage.site rejects any
            // non-CallSite result and wraps that as a BootstrapMethodError.
            return null;
        }
    }

    private static void initStrings() {
        strings = new String[ints[10]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = xorDecode("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptWithDigest("", "");
        strings[ints[4]] = xorDecode("", "");
        strings[ints[5]] = decryptWithDigest("", "");
        strings[ints[9]] = xorDecode("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[7]] = xorDecode("", "");
        strings[ints[6]] = decryptWithDigest("", "");
    }

    private static String decryptDes(String type, String method) {
        try {
            // The key is the digest of the key string cut to ints[7] bytes, and the ciphertext is
            // Base64 text decoded to bytes before decryption.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(method.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is the length of a two-space string, 2, which matches Cipher.DECRYPT_MODE.
            cipher.init(ints[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(type.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure prints the stack trace and yields null, so the affected strings entry, and
        // later its descriptors entry, stays null.
        return null;
    }

    private static int[] ints;
    private static String[] strings;
    private static String[] descriptors;

    /**
     * When a replay ends, the event's player is resolved to a UUID, then to an APIPlayer through
     * the cloud core, then to a PunishmentPlayer; if that player holds the punishment type
     * returned by getPunishmentType, the punishment module is applied to the same APIPlayer. Each
     * step goes through a lazily linked call site, so the first event also pays the linking cost.
     */
    @EventHandler
    public void onEnd(ReplayEndEvent event){
        APIPlayer replayPlayer = getApiPlayer(getCloudCore(), this.getUniqueId(this.getPlayer(event)));
        if(hasPunishment(this.getPunishmentPlayer(replayPlayer), this.getPunishmentType())){
            applyPunishment(this.getPunishmentModule(), replayPlayer);
        }
    }

    private static void initDescriptors() {
        // descriptors is a reordering of strings: each slot receives one string entry, so
        // bootstrap's numeric name picks a descriptor slot whose text came from a different
        // strings slot.
        descriptors = new String[ints[6]];
        descriptors[ints[7]] = strings[ints[1]];
        descriptors[ints[8]] = strings[ints[3]];
        descriptors[ints[9]] = strings[ints[2]];
        descriptors[ints[1]] = strings[ints[4]];
        descriptors[ints[0]] = strings[ints[5]];
        descriptors[ints[4]] = strings[ints[9]];
        descriptors[ints[2]] = strings[ints[8]];
        descriptors[ints[3]] = strings[ints[7]];
        descriptors[ints[5]] = strings[ints[6]];
        // classes has length ints[1], which is 1, so only index 0 is valid for field-type lookups
        // in bootstrap.
        classes = new Class[ints[1]];
        classes[ints[0]] = PunishmentType.class;
    }

    private static void initInts() {
        // Eleven slots are filled from constant expressions; ints[1], ints[2] and ints[3] come
        // from string lengths and are 1, 3 and 2.
        ints = new int[11];
        ints[0] = (0xf ^ 2) & ~(0x33 ^ 0x3e);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 99 + 4 - 19 + 46 ^ 17 + 122 - 38 + 33;
        ints[5] = 0x13 ^ 0x16;
        ints[6] = 0x75 ^ 0x7c;
        ints[7] = 160 + 200 - 257 + 104 ^ 77 + 171 - 192 + 143;
        ints[8] = 0x39 ^ 0x3e;
        ints[9] = 95 + 81 - 50 + 57 ^ 110 + 93 - 125 + 99;
        ints[10] = 12 + 8 - -26 + 116 ^ 140 + 76 - 161 + 113;
    }

    private static Class[] classes;

    private static String xorDecode(String type, String method) {
        // The input is Base64 text that is decoded first; the XOR then runs over its characters.
        type = new String(Base64.getDecoder().decode(type.getBytes(
                                   StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = method.toCharArray();
        int counter = ints[0];
        char[] typeChars = type.toCharArray();
        int length = typeChars.length;
        int i = ints[0];
        while (i < length) {
            char typeChar = typeChars[i];
            // The key repeats cyclically: with a two-character key, character 0 uses key[0], 1
            // uses key[1], 2 uses key[0] again.
            builder.append((char) (typeChar ^
                                   keyChars[counter % keyChars.length]));
            counter += " ".length();
            ++i;
        }
        return String.valueOf(builder);
    }

    private static String decryptWithDigest(String type, String method) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, and the cipher algorithm is
            // given by name.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(method
                    .getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(type.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static APIPlayer getApiPlayer(final CloudBasedCore cloudBasedCore, final UUID uniqueId) {
        // Cell 0 caches the linked call site; a failed link is cached too, so later calls rethrow
        // the same LinkageError instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The lookup passed is this class's own, so the bootstrap resolves members with
                // this class's access rights.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static type to match the linked target exactly, which
            // is why the result is cast straight to APIPlayer and the arguments keep their
            // declared types.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore, uniqueId);
        }
        catch (Throwable t) {
            // pass rethrows the target's exception unchanged, including checked exceptions, rather
            // than wrapping it.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle itself, shared by every other cell's linking step.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ReplayListener.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // A reflective lookup failure is turned into the matching LinkageError so that it
                // can be cached and rethrown like the other cells.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                linked = Linkage.keep(1, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * This shape, Lookup, String and MethodType returning CallSite, must match bootstrap's
     * signature exactly or findStatic cannot find it.
     */
    private static MethodType bootstrapType() { final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class }; return MethodType.methodType(CallSite.class, parameters); }
    private static MethodType getApiPlayerType() { final Class<?>[] parameters = { CloudBasedCore.class, UUID.class }; return MethodType.methodType(APIPlayer.class, parameters); }

    private static CloudBasedCore getCloudCore() {
        // Cells 2 to 9 follow the same link-once pattern as getApiPlayer, each with its own index
        // and expected MethodType.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType getCloudCoreType() { final Class<?>[] parameters = { }; return MethodType.methodType(CloudBasedCore.class, parameters); }

    private static UUID getUniqueId(final Player player) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getUuidType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // Invoking through the linked site takes the player as its only argument, matching
            // getUuidType.
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType getUuidType() { final Class<?>[] parameters = { Player.class }; return MethodType.methodType(UUID.class, parameters); }

    private static Player getPlayer(final ReplayEndEvent replayEndEvent) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(replayEndEvent);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType getPlayerType() { final Class<?>[] parameters = { ReplayEndEvent.class }; return MethodType.methodType(Player.class, parameters); }

    private static boolean hasPunishment(final PunishmentPlayer punishmentPlayer, final PunishmentType punishmentType) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasPunishmentType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            // The cast to the primitive boolean keeps invokeExact's type at (PunishmentPlayer,
            // PunishmentType)boolean, matching hasPunishmentType.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(punishmentPlayer, punishmentType);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType hasPunishmentType() { final Class<?>[] parameters = { PunishmentPlayer.class, PunishmentType.class }; return MethodType.methodType(Boolean.TYPE, parameters); }

    private static PunishmentPlayer getPunishmentPlayer(final APIPlayer replayPlayer) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPunishmentPlayerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (PunishmentPlayer) ((CallSite) linked.get()).getTarget().invokeExact(replayPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType getPunishmentPlayerType() { final Class<?>[] parameters = { APIPlayer.class }; return MethodType.methodType(PunishmentPlayer.class, parameters); }

    private static PunishmentType getPunishmentType() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPunishmentTypeType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            // The target takes no arguments, so the type used by bootstrap must be a static method
            // or static getter.
            return (PunishmentType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType getPunishmentTypeType() { final Class<?>[] parameters = { }; return MethodType.methodType(PunishmentType.class, parameters); }

    private static void applyPunishment(final PunishmentModule punishmentModule, final APIPlayer replayPlayer) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyPunishmentType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(punishmentModule, replayPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType applyPunishmentType() { final Class<?>[] parameters = { PunishmentModule.class, APIPlayer.class }; return MethodType.methodType(Void.TYPE, parameters); }

    private static PunishmentModule getPunishmentModule() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPunishmentModuleType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            return (PunishmentModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType getPunishmentModuleType() { final Class<?>[] parameters = { }; return MethodType.methodType(PunishmentModule.class, parameters); }

    // Caches each linked call site (or its linkage failure) by cell index
    private static final class Linkage {
        /**
         * There are ten cells, indexed 0 to 9, one for each caching method in the listener; an
         * index of 10 or above would throw.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        /**
         * Exactly one of value and error is expected to be meaningful: get either throws the error
         * or returns the value.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int id, Object value, final LinkageError error) {
            // compareAndSet keeps only the first record stored for an index, so when two threads
            // link at once both go on with the winner's record, even if theirs differed.
            Linkage.cells.compareAndSet(id, null, new Linkage(value, error));
            value = Linkage.cells.get(id);
            return (Linkage) value;
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle bootstraph, final Object... arguments) {
            try {
                final Object resultSite = bootstraph.invokeWithArguments(arguments);
                if (!(resultSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final CallSite site = (CallSite) resultSite;
                // The site's target type must equal the requested MethodType, the third argument,
                // so that invokeExact in the caller cannot fail on type.
                if (!site.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstraph, final Object... arguments) {
            try {
                // The bootstrap must take at least two parameters, the first a Lookup; the value
                // it returns is then passed through an identity handle of the requested class,
                // which checks its type.
                if (bootstraph.type().parameterCount() < 2 || bootstraph.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstraph.invokeWithArguments(arguments));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned as is; otherwise the default
            // IncompatibleClassChangeError is replaced by a more specific error for access,
            // missing-method or missing-field failures.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError ree = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                ree = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                ree = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                ree = new NoSuchFieldError(e.getMessage());
            }
            // The cause chain keeps the underlying cause if there is one, else the original
            // exception.
            ree.initCause((e.getCause() == null) ? e : e.getCause());
            return ree;
        }

        /**
         * The unchecked cast to T lets a checked Throwable escape without being declared, and the
         * RuntimeException return type lets callers write throw so the compiler sees the method
         * end.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
