/*
 * Builds a lobby gadget whose outside calls all go through lazily linked method handles instead of
 * direct calls. A static initialiser fills integer, string and class tables. Each private wrapper
 * asks a bootstrap method for a constant call site, which reads a descriptor from those tables and
 * resolves a method or field handle, and the Linkage helper caches that site in a per-wrapper
 * slot. The overridden set, unset and use methods, and the constructor, only chain these wrappers,
 * so the tables must be filled before any of them runs.
 */
package net.galrevik.games.lobby.gadgets.impl;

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

import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.games.lobby.gadgets.Gadget;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PumpkinGadget extends Gadget {
    /**
     * Holds the text produced by initStrings; the constructor reads its display values here, and
     * bootstrap reads its descriptor separator here.
     */
    private static String[] strings;
    /**
     * Descriptors indexed by the integer value of a call-site name; bootstrap splits each one into
     * owner class, member name, a kind marker and a type part.
     */
    private static String[] stringRefs;
    private static int[] ints;
    /**
     * Field types for getter and setter handles, picked by the numeric type part of a descriptor.
     */
    private static Class[] classes;

    static {
        // Order matters: initStrings and initRefs both index through ints, and initRefs copies
        // entries out of strings, so swapping these calls would read arrays that are still null.
        initInts();
        initStrings();
        initRefs();
    }

    /**
     * Fills the index table that every other static method uses for array sizes, positions and
     * length comparisons, so changing one expression shifts every lookup that uses that index.
     */
    private static void initInts() {
        ints = new int[14];
        ints[0] = (0x74 ^ 2 ^ (0x46 ^ 0x38)) & ("  ".length() ^ (0x33 ^ 0x39) ^ -" ".length());
        ints[1] = 249 + 111 - 229 + 119;
        ints[2] = " ".length();
        ints[3] = "  ".length();
        ints[4] = "   ".length();
        ints[5] = " ".length() ^ (0x3e ^ 0x3b);
        ints[6] = 0x5e ^ 0x66 ^ (0x5b ^ 0x66);
        ints[7] = 0x43 ^ 0x1b ^ (0x79 ^ 0x28);
        ints[8] = 0x19 ^ 0x14 ^ (0x68 ^ 0x62);
        ints[9] = 0x11 ^ 0x17;
        ints[10] = 0x37 ^ 0x3f;
        ints[11] = 0x71 ^ 0x69 ^ (0x66 ^ 0x74);
        ints[12] = 0x49 ^ 0x42;
        ints[13] = 0xc9 ^ 0xc5;
    }

    @Override
    public void unset(LobbyPlayer lobbyPlayer) {
        // Resolves the player, then its inventory, then passes null as the item, with each step
        // going through its own cached call site.
        setInventoryItem(getInventory(getPlayer(lobbyPlayer)),null);
    }

    public PumpkinGadget() {
        // Display values come from strings, so this constructor depends on the static initialiser
        // having completed; the material is fetched through the slot 4 call site.
        super(strings[ints[0]], ints[1], strings[ints[2]], getGadgetMaterial(), new String[ints[0]]);
    }

    /**
     * Copies selected strings into the descriptor table at scattered positions; bootstrap finds a
     * descriptor by parsing its call-site name as an index, so the positions here must match the
     * indices the call sites ask for.
     */
    private static void initRefs() {
        stringRefs = new String[ints[7]];
        stringRefs[ints[3]] = strings[ints[4]];
        stringRefs[ints[8]] = strings[ints[5]];
        stringRefs[ints[2]] = strings[ints[6]];
        stringRefs[ints[9]] = strings[ints[9]];
        stringRefs[ints[0]] = strings[ints[8]];
        stringRefs[ints[5]] = strings[ints[10]];
        stringRefs[ints[4]] = strings[ints[7]];
        stringRefs[ints[10]] = strings[ints[11]];
        stringRefs[ints[6]] = strings[ints[12]];

        // A one-entry type table holding the material type, used by field-access descriptors.
        classes = new Class[ints[2]];
        classes[ints[0]] = XMaterial.class;

    }

    /**
     * Hashes the key text and uses the whole digest as the secret key, Base64-decodes the input,
     * and runs the cipher in the mode held in ints[3]; any failure is printed and yields null,
     * which is then stored in the strings table.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(ints[3], key);
            return new String(instance.doFinal(Base64.getDecoder()
                .decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void set(LobbyPlayer lobbyPlayer) {
        // The current gadget is read first and handed, with the player, to the slot 5 site; only
        // after that is this gadget passed to the slot 7 and slot 8 sites.
        applyGadget(getGadget(lobbyPlayer), lobbyPlayer);
        setActiveGadget(lobbyPlayer, this);
        onGadgetSet(this, lobbyPlayer);
    }

    /**
     * Serves as the bootstrap for every wrapper: the name argument is parsed as an index into
     * stringRefs, and the descriptor is split on the separator held in strings.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] split = PumpkinGadget.stringRefs[Integer.parseInt(s)].split(PumpkinGadget.strings[ints[3]]);
            final Class<?> forName = Class.forName(split[ints[0]]);
            final String memberName = split[ints[2]];
            MethodHandle methodHandle = null;
            // The length of the kind marker, not its content, chooses the handle kind.
            final int length = split[ints[4]].length();
            // Markers up to ints[3] long denote methods, whose descriptor text is parsed with this
            // class's loader; equal length gives a virtual method and a shorter one gives a static
            // method.
            if (length <= ints[3]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ints[3]], PumpkinGadget.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(forName, memberName, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, memberName, fromMethodDescriptorString);
                }
            } else {
                // Longer markers denote fields, and the type part is then an index into classes;
                // lengths matching ints[4], ints[5] and ints[6] give an instance getter, a static
                // getter and a setter, and any other length gives a static setter.
                final Class typeLookup = PumpkinGadget.classes[Integer.parseInt(split[ints[3]])];
                if (length == ints[4]) {
                    methodHandle = lookup.findGetter(forName, memberName, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findStaticGetter(forName, memberName, typeLookup);
                } else if (length == ints[6]) {
                    methodHandle = lookup.findSetter(forName, memberName, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, memberName, typeLookup);
                }
            }
            // A constant site fixes its target for good, so a slot never relinks once Linkage has
            // cached it.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On any failure the stack trace is printed and null is returned, which Linkage.site
            // then rejects with a ClassCastException wrapped in a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDesAlt(final String s, final String s2) {
        try {
            // Works like decryptDes but truncates the digest to ints[10] bytes and uses DES for
            // both key and cipher; DES needs a key of fixed length, which is why the copy cuts the
            // digest.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), net.galrevik.games.lobby.gadgets.impl.PumpkinGadget.ints[10]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ints[3], key);
            return new String(instance.doFinal(Base64.getDecoder()
                .decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Each entry goes through one of three decoders chosen per index; when a DES-based decoder
        // fails, null is stored in that entry.
        strings = new String[ints[13]];
        strings[ints[0]] = decryptDesAlt("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptDesAlt("", "");
        strings[ints[5]] = decryptDesAlt("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[9]] = decryptDesAlt("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[10]] = decryptDesAlt("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[11]] = decryptDesAlt("", "");
        strings[ints[12]] = decryptDesAlt("", "");
    }

    /**
     * Base64-decodes the input to text and XORs each character with the key character at a running
     * index taken modulo the key length, so with a two-character key successive characters
     * alternate between the two key positions.
     */
    private static String decryptXor(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder()
            .decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // The key position starts at the value held in ints[0].
        int n2 = ints[0];
        for (final char c : s3.toCharArray()) {
            sb.append((char) (c ^ charArray[n2 % charArray.length]));
            ++n2;
        }
        return String.valueOf(sb);
    }

    @Override
    public void use(LobbyPlayer lobbyPlayer) {
        // Delegates entirely to the slot 9 call site.
        onGadgetUse(lobbyPlayer);
    }

    /**
     * Each wrapper follows one pattern: it reads its slot, and on first use links a call site
     * through bootstrapHandle and Linkage.site and caches it, or caches the LinkageError so later
     * calls rethrow that same error without relinking.
     */
    private static void setInventoryItem(final PlayerInventory playerInventory, final ItemStack itemStack) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(0)) == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the argument and return types at the call to equal methodType1
        // exactly; Linkage.site has already checked the target against that type.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerInventory, itemStack);
        } catch (Throwable t) {
            // Any throwable from the target, checked ones included, is rethrown unchanged through
            // pass.
            throw Linkage.pass(t);
        }
    }

    /**
     * Finds the static bootstrap method of this class with the signature from methodType0 and
     * caches it in slot 1; reflective failures are first turned into matching LinkageErrors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(1)) == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(PumpkinGadget.class, "", methodType0()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error2) {
                linkage = Linkage.keep(1, null, error2);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType methodType0() {
        // These types must match bootstrap's parameters and return type exactly, or findStatic
        // fails and the error is cached in slot 1.
        final Class[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodType methodType1() {
        final Class[] array = {PlayerInventory.class, ItemStack.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    private static PlayerInventory getInventory(final Player player) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(2)) == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast to PlayerInventory is part of the invokeExact signature; casting to any
            // other type would throw WrongMethodTypeException.
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType2() {
        final Class[] array = {Player.class};
        return MethodType.methodType(PlayerInventory.class, array);
    }

    /**
     * Slot 3 maps a lobby player to its Bukkit player; unset relies on this before it can reach
     * the inventory.
     */
    private static Player getPlayer(final LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(3)) == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(lobbyPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType3() {
        final Class[] array = {LobbyPlayer.class};
        return MethodType.methodType(Player.class, array);
    }

    private static XMaterial getGadgetMaterial() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(4)) == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            // Takes no arguments, so the linked target may be a static getter or a static method
            // with no parameters, depending on the descriptor.
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType4() {
        final Class<XMaterial> returnType = XMaterial.class;
        final Class[] array = {};
        return MethodType.methodType(returnType, array);
    }

    /**
     * Slot 5 takes the gadget returned by getGadget, which may be a different Gadget instance than
     * this one.
     */
    private static void applyGadget(final Gadget gadget, final LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(5)) == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(gadget, lobbyPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType5() {
        final Class[] array = {Gadget.class, LobbyPlayer.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 6 returns the gadget bound to the player before set changes anything.
     */
    private static Gadget getGadget(final LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(6)) == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Gadget) ((CallSite) linkage.get()).getTarget().invokeExact(lobbyPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType6() {
        final Class<Gadget> returnType = Gadget.class;
        final Class[] array = {LobbyPlayer.class};
        return MethodType.methodType(returnType, array);
    }

    private static void setActiveGadget(final LobbyPlayer lobbyPlayer, final Gadget gadget) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(7)) == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(lobbyPlayer, gadget);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType7() {
        final Class[] array = {LobbyPlayer.class, Gadget.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * The concrete PumpkinGadget type is part of this signature, so the linked target must accept
     * exactly that parameter type or Linkage.site rejects it.
     */
    private static void onGadgetSet(final PumpkinGadget pumpkinGadget, final LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(8)) == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType8()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(pumpkinGadget, lobbyPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType8() {
        final Class[] array = {PumpkinGadget.class, LobbyPlayer.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    private static void onGadgetUse(final LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(9)) == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(lobbyPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType9() {
        final Class[] array = {LobbyPlayer.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    private static final class Linkage {
        /**
         * One slot per wrapper, ten in all: slot 1 holds the bootstrap handle and the others hold
         * call sites, and a slot never changes once it is set.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes an outcome only if the slot is still empty and then returns whatever the slot
         * holds, so when two threads link the same slot at once both use the first stored outcome
         * and the other result is dropped.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            Linkage next = new Linkage(value, error);
            cells.compareAndSet(slot, null, next);
            return cells.get(slot);
        }

        /**
         * A stored error is rethrown on every call, so a failed link fails the same way each time
         * instead of being retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * The arguments are lookup, name and type; a result that is not a CallSite, or whose
         * target type differs from arguments[2], is rejected, and any failure that is not an Error
         * is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the bootstrap takes a Lookup first and has at least two parameters, then
         * passes its result through an identity handle for the class in arguments[2], which casts
         * or unboxes it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps reflective exceptions to their linkage-error counterparts: a LinkageError cause is
         * returned as is; otherwise the last matching check wins, so a NoSuchMethodException with
         * no cause becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError l = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) l = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) l = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) l = new NoSuchFieldError(e.getMessage());
            // Attaches the exception's own cause when it has one, and otherwise the exception
            // itself.
            l.initCause(e.getCause() == null ? e : e.getCause());
            return l;
        }

        /**
         * The unchecked cast to an inferred type parameter lets checked throwables escape without
         * being declared; the RuntimeException return type only lets callers write throw so the
         * compiler sees that branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
