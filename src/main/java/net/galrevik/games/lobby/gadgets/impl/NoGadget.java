/*
 * Implements a lobby gadget whose set, unset and use actions, and its icon, are reached through
 * lazily linked method handles instead of direct calls. The static initializer fills an integer
 * index table, then a string table decoded with DES or with Base64 plus XOR, then a table of link
 * descriptors taken from those strings. Each forwarding helper owns one slot in Linkage.cells. On
 * first use it runs the bootstrap method through Linkage.site, caches the call site or the linkage
 * error, and then calls the cached target with invokeExact.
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

public class NoGadget extends Gadget {

    /**
     * Index table used in place of literal numbers; the two later initializers read it, so it has
     * to be filled first.
     */
    private static int[] intConstants;
    /**
     * Field types for getter and setter links, chosen by the number in a descriptor's third part.
     */
    private static Class[] classConstants;
    /**
     * Link descriptors, indexed by a call-site name parsed as a decimal integer.
     */
    private static String[] linkTargets;
    private static String[] strings;

    static {
        // The order matters: strings need intConstants, and linkTargets copies entries out of
        // strings.
        initIntConstants();
        initStrings();
        initLinkTargets();
    }

    public NoGadget() {
        // The icon comes from call-site slot 5 while the arguments are evaluated, before super
        // runs, so the static tables must already be filled.
        super(strings[intConstants[0]], 0, strings[intConstants[1]], getIcon(), new String[0]);
    }

    @Override
    public void set(LobbyPlayer player) {
        // The gadget lookup in slot 2 and its handling in slot 0 both run before slot 3 is given
        // this gadget, so the lookup sees the player as it was before this call.
        applyGadget(findGadget(player), player);
        setPlayerGadget(player, this);
        showGadget(this, player);
    }

    @Override
    public void unset(LobbyPlayer player) {
        // The default gadget from slot 7 is fetched first, then passed with the player to slot 6.
        resetGadget(player, getDefaultGadget());
    }

    @Override
    public void use(LobbyPlayer player) {
        onUse(player);
    }

    /**
     * Slot 0. If the cell is empty, links by running the bootstrap handle with this class's
     * lookup, a name and applyType. Because keep uses compareAndSet, threads that race here all
     * end up using whichever Linkage was stored first.
     */
    private static void applyGadget(final Gadget gadget, final LobbyPlayer player) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyType()), null);
            } catch (final LinkageError error) {
                // Caching the error means every later call rethrows that same error instead of
                // retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(gadget, player);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked or not. The throw keyword only
            // satisfies the compiler, because pass never returns normally.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle itself; a reflective lookup failure is turned by failure
     * into the matching LinkageError before it is stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(NoGadget.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (final LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get throws the stored error when the lookup failed, so the cast runs only on a real
        // handle.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class,
        });
    }

    /**
     * Linkage.site compares the target's type with this one using equals, so the linked member's
     * handle must match it exactly.
     */
    private static MethodType applyType() {
        return MethodType.methodType(void.class, new Class<?>[] {
                Gadget.class,
                LobbyPlayer.class,
        });
    }

    private static Gadget findGadget(final LobbyPlayer player) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", findGadgetType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The (Gadget) cast is part of the exact call's signature; without it invokeExact
            // would expect an Object return and throw WrongMethodTypeException.
            return (Gadget) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType findGadgetType() {
        return MethodType.methodType(Gadget.class, new Class<?>[] {
                LobbyPlayer.class,
        });
    }

    private static void setPlayerGadget(final LobbyPlayer player, final Gadget gadget) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, gadget);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by both slot 3 and slot 6.
     */
    private static MethodType storeType() {
        return MethodType.methodType(void.class, new Class<?>[] {
                LobbyPlayer.class,
                Gadget.class,
        });
    }

    /**
     * Slot 4; the call type's first parameter is NoGadget, not Gadget.
     */
    private static void showGadget(final NoGadget noGadget, final LobbyPlayer player) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", showType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(noGadget, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType showType() {
        return MethodType.methodType(void.class, new Class<?>[] {
                NoGadget.class,
                LobbyPlayer.class,
        });
    }

    private static XMaterial getIcon() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iconType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType iconType() {
        return MethodType.methodType(XMaterial.class, new Class<?>[0]);
    }

    /**
     * Has the same type as slot 3 but its own slot, so it can resolve a different link descriptor.
     */
    private static void resetGadget(final LobbyPlayer player, final Gadget gadget) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, gadget);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Gadget getDefaultGadget() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultGadgetType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Gadget) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType defaultGadgetType() {
        return MethodType.methodType(Gadget.class, new Class<?>[0]);
    }

    /**
     * Slot 8, the last one; slots 0 through 8 match the nine cells of Linkage.cells.
     */
    private static void onUse(final LobbyPlayer player) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", useType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType useType() {
        return MethodType.methodType(void.class, new Class<?>[] {
                LobbyPlayer.class,
        });
    }

    /**
     * The key is a digest of the secret cut or zero-padded by Arrays.copyOf to intConstants[8] = 8
     * bytes, the DES key length. Mode intConstants[2] = 2 equals Cipher.DECRYPT_MODE. Any
     * exception is printed and null is returned.
     */
    private static String decryptDes(String str, final String secret) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            des.init(intConstants[2], key);
            // The input is Base64-decoded before decryption, and the plaintext bytes are read as
            // UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes to UTF-8 text, then XORs each char with the secret's chars in a cycle from
     * index 0. With a 3-char secret, chars 0, 1, 2 and 3 use key positions 0, 1, 2 and 0.
     */
    private static String decryptBase64Xor(String str, final String secret) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        int i = intConstants[0];
        for (final char c : str.toCharArray()) {
            sb.append((char) (c ^ secret.toCharArray()[i++ % secret.toCharArray().length]));
        }
        return sb.toString();
    }

    /**
     * invokedName selects a descriptor, which is split by strings[2] into the owner class name,
     * the member name, a type part, and a fourth part whose length picks the kind of member. Any
     * exception is printed and null is returned, which Linkage.site then rejects as not being a
     * CallSite.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        try {
            final String[] parts = linkTargets[Integer.parseInt(invokedName)].split(strings[intConstants[2]]);
            final Class<?> owner = Class.forName(parts[intConstants[0]]);
            final String memberName = parts[intConstants[1]];
            MethodHandle handle = null;
            // the length of the fourth part selects the kind of member to link
            switch (parts[intConstants[3]].length()) {
                case 0:
                case 1: {
                    // get static
                    handle = lookup.findStatic(
                            owner,
                            memberName,
                            MethodType.fromMethodDescriptorString(parts[intConstants[2]], NoGadget.class.getClassLoader())
                    );
                    break;
                }
                // For a virtual method, the receiver becomes the first parameter of the handle's
                // type.
                case 2: {
                    // get virtual
                    handle = lookup.findVirtual(
                            owner,
                            memberName,
                            MethodType.fromMethodDescriptorString(parts[intConstants[2]], NoGadget.class.getClassLoader())
                    );
                    break;
                }
                // For field access the type part is a decimal index, not a descriptor, and the
                // same length test is run again below.
                default: {
                    // classConstants has a single entry, so only index 0 resolves here.
                    Class<?> clazz = classConstants[Integer.parseInt(parts[intConstants[2]])];
                    switch (parts[intConstants[3]].length()) {
                        case 3: {
                            // field getter
                            handle = lookup.findGetter(owner, memberName, clazz);
                            break;
                        }
                        case 4: {
                            // static field getter
                            handle = lookup.findStaticGetter(owner, memberName, clazz);
                            break;
                        }
                        case 5: {
                            // field setter
                            handle = lookup.findSetter(owner, memberName, clazz);
                            break;
                        }
                        default: {
                            // static field setter
                            handle = lookup.findStaticSetter(owner, memberName, clazz);
                            break;
                        }
                    }
                }
            }
            // A ConstantCallSite keeps this target for good, so each slot is resolved only once.
            return new ConstantCallSite(handle);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initIntConstants() {
        intConstants = new int[11];
        intConstants[0] = 0;
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        // The two 29s cancel out, leaving 121 ^ 125 = 4, so the entry equals its index.
        intConstants[4] = (29 ^ 121) ^ (125 ^ 29);
        intConstants[5] = 5;
        // Entries 6 and 7 are swapped (7 and 6). Every other entry equals its index, so writing to
        // strings[intConstants[7]] fills slot 6.
        intConstants[6] = 7;
        intConstants[7] = 6;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
    }

    private static void initStrings() {
        strings = new String[intConstants[10]];
        strings[intConstants[0]] = decryptDes("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[2]] = decryptDes("", "");
        strings[intConstants[3]] = decryptBase64Xor("", "");
        strings[intConstants[4]] = decryptDes("", "");
        strings[intConstants[5]] = decryptDes("", "");
        strings[intConstants[7]] = decryptBase64Xor("", "");
        strings[intConstants[6]] = decryptBase64Xor("", "");
        strings[intConstants[8]] = decryptBase64Xor("", "");
        strings[intConstants[9]] = decryptDes("", "");
    }

    private static void initLinkTargets() {
        // Length intConstants[6] = 7. The assignments below fill indices 0 to 6 once each, using
        // strings 3 to 9. Strings 0 and 1 go to the constructor, and string 2 is the separator.
        linkTargets = new String[intConstants[6]];
        linkTargets[intConstants[1]] = strings[intConstants[3]];
        linkTargets[intConstants[4]] = strings[intConstants[4]];
        linkTargets[intConstants[2]] = strings[intConstants[5]];
        linkTargets[intConstants[3]] = strings[intConstants[7]];
        linkTargets[intConstants[5]] = strings[intConstants[6]];
        linkTargets[intConstants[0]] = strings[intConstants[8]];
        linkTargets[intConstants[7]] = strings[intConstants[9]];
        classConstants = new Class[intConstants[1]];
        classConstants[intConstants[0]] = XMaterial.class;
    }

    /**
     * Lazily linked call sites, one cell per site; a cell holds either the linked value
     * or the linkage error that is rethrown on every later use.
     */
    private static final class Linkage {
        /**
         * Nine cells. Slot 1 holds the bootstrap handle; the other slots hold call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store into an empty cell wins. The return value is the winner, which may
         * not be the Linkage built here.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if ( error != null ) {
                throw error;
            }
            return value;
        }

        /**
         * args are lookup, name and type, so args[2] is the requested MethodType that the target
         * must equal.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);
                if ( ! (result instanceof CallSite) ) {
                    throw new ClassCastException();
                }
                if ( ! ((CallSite) result).getTarget().type().equals(args[2]) ) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError it would have been at link time. A cause
         * that is already a LinkageError is returned as it is, and types not matched below become
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if ( e.getCause() instanceof LinkageError ) {
                return (LinkageError) e.getCause();
            }
            LinkageError t = new IncompatibleClassChangeError(e.getMessage());
            if ( e instanceof IllegalAccessException ) {
                t = new IllegalAccessError(e.getMessage());
            }
            if ( e instanceof NoSuchMethodException ) {
                t = new NoSuchMethodError(e.getMessage());
            }
            if ( e instanceof NoSuchFieldException ) {
                t = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original exception's cause when there is one, and
            // otherwise the exception itself.
            t.initCause(e.getCause() == null ? e : e.getCause());
            return t;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
