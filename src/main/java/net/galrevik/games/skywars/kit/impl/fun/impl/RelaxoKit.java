/*
 * The kit gives its holder an endless potion effect, reaching its player, effect type and icon
 * through call sites that are linked lazily on first use. Each of the four bridging methods keeps
 * its linked call site, or the linking error, in a slot of Linkage.cells, and links through a
 * bootstrap method that reads a string entry from links. The static initializer must build ints,
 * then strings, then links in that order, because each table is filled from the one before it.
 */
package net.galrevik.games.skywars.kit.impl.fun.impl;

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

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.impl.fun.FunKit;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RelaxoKit extends FunKit {

    @Override
    public void giveInventory(SkyWarsPlayer skyWarsPlayer) {
        // Integer.MAX_VALUE is the longest duration an int allows, so the effect stays on for any
        // normal match length.
        sendEffect(getPlayer(skyWarsPlayer), new PotionEffect(getEffectType(), Integer.MAX_VALUE, 1));
    }

    public RelaxoKit() {
        // The static block has already run before any constructor, so strings and ints are filled
        // here; getIcon links its call site on this first use.
        super(strings[ints[0]], getIcon(), strings[ints[1]]);
    }

    static {
        // initStrings indexes with ints and initLinks copies from strings, so reordering these
        // calls reads unfilled arrays.
        initInts();
        initStrings();
        initLinks();
    }

    private static boolean sendEffect(Player p0, PotionEffect p1) {
        // Slot 0 holds either the linked call site or the LinkageError from the first attempt, so
        // a failed link is rethrown on every later call instead of being retried.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The name argument reaches bootstrap as its index string, and link rejects any
                // call site whose target type differs from sendEffectType.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendEffectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the argument and cast types to match the call site type exactly;
            // changing the boolean cast or a parameter type causes WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // pass rethrows the target's exception unchanged, checked ones included, instead of
            // wrapping it.
            throw Linkage.pass(thrown);
        }
    }


    private static Player getPlayer(SkyWarsPlayer p0) {
        // The same link-once pattern as sendEffect, using slot 2 and the SkyWarsPlayer to Player
        // type.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PotionEffectType getEffectType() {
        // Slot 3, linked against a type with no parameters that returns PotionEffectType.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getEffectTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (PotionEffectType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XMaterial getIcon() {
        // Slot 4; this one runs during construction, so a linking failure surfaces when the kit is
        // created.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getIconType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    // Per-slot cache of linked call sites and handles, or the error raised while linking them.
    private static final class Linkage {
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * A stored error is thrown, so callers never see a null value standing in for a failed
         * link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Five slots: 0, 2, 3 and 4 hold call sites and slot 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);

        /**
         * Under compareAndSet the first stored entry wins; a thread that loses the race gets the
         * winner's entry, so all callers share one result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Turns a reflective exception into the matching LinkageError; for example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if(thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if(thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * arguments[2] is the requested MethodType; if bootstrap returns null it is not a
         * CallSite, so the ClassCastException ends up wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) { throw new ClassCastException(); }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) { throw new WrongMethodTypeException(); }
                return made;
            } catch (Error error) { throw error;
            } catch (Throwable thrown) { throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) { throw new BootstrapMethodError(); }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) { throw error;
            } catch (Throwable thrown) { throw new BootstrapMethodError(thrown);
            }
        }


        /**
         * The unchecked generic cast lets checked exceptions escape; the return type only lets
         * callers write throw pass(...), because the method always throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

    private static int[] ints;
    /**
     * Every value here is used as an array index, size, length or cipher mode elsewhere, so
     * changing one shifts the lookups in every other table.
     */
    private static void initInts() {
        ints = new int[10];

        ints[0] = " ".length() & (" ".length() ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = ~0 & 0x7FFFFFFF;
        ints[3] = "  ".length();
        ints[4] = "   ".length();
        ints[5] = 0x42 ^ 0x46;
        ints[6] = 150 + 94 - 184 + 122 ^ 88 + 95 - 122 + 118;
        ints[7] = 0x1b ^ 0x30 ^ (0xb2 ^ 0x9f);
        ints[8] = 0x4f ^ 0x48;
        ints[9] = 0x57 ^ 0x5f;
    }

    private static String strings[];
    /**
     * strings[ints[3]] is the separator bootstrap splits link entries on, the first two slots feed
     * the constructor, and slots ints[4] to ints[7] are copied into links.
     */
    private static void initStrings() {
        strings = new String[ints[8]];

        strings[ints[0]] = decryptCipher("", "");
        strings[ints[1]] = xorDecode("", "");
        strings[ints[3]] = xorDecode("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = xorDecode("", "");
        strings[ints[7]] = xorDecode("", "");
    }

    private static String decryptCipher(String input, String key)
    {
        try
        {
            // The key bytes are the digest of the key text; any failure prints a stack trace and
            // returns null, which leaves a null in that strings slot.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private static String xorDecode(String input, String key)
    {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        // Key characters are used in a cycle from index ints[0]; with key "ab", three decoded
        // characters are XORed with a, b, a.
        int keyCharCount = ints[0];
        char[] keyChars = key.toCharArray();

        for(char xorIndex : input.toCharArray())
        {
            sb.append((char)(xorIndex ^ keyChars[keyCharCount % keyChars.length]));
            ++keyCharCount;
        }

        return String.valueOf(sb);
    }

    private static String decryptDes(String input, String key)
    {
        try
        {
            // Arrays.copyOf cuts the digest down, or pads it with zeros, to ints[9] bytes before
            // it becomes the DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // Resolves the method or field handle described by the link entry at the given index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // An entry is split into a class name, a member name, a descriptor or type index, and
            // a kind marker whose length picks the lookup.
            String[] split = links[Integer.parseInt(index)].split(strings[ints[3]]);
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            int length = split[ints[4]].length();
            // A marker no longer than ints[3] means a method: equal length gives findVirtual and
            // shorter gives findStatic.
            if (length <= ints[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], RelaxoKit.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field kinds the descriptor position holds an index into linkTypes; lengths
                // ints[4], ints[5] and ints[6] choose getter, static getter and setter, and any
                // other length chooses static setter.
                Class typeLookup = linkTypes[Integer.parseInt(split[ints[3]])];
                if (length == ints[4]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[6]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the resolved handle, so each slot's target never changes
            // after linking.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * This must match the invokeExact call in sendEffect: Player and PotionEffect in, boolean out.
     */
    private static MethodType sendEffectType() {
        Class<?>[] parameters = new Class<?>[] { Player.class, PotionEffect.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to bootstrap, so the lookup runs at most once per stored
        // result.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RelaxoKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into LinkageErrors so they can be stored and
                // rethrown through Linkage.get.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * This matches bootstrap's signature of Lookup, String and MethodType returning CallSite;
     * findStatic fails if the two differ.
     */
    private static MethodType bootstrapType() {
        Class<?>[] ptypes = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }

    /**
     * The field types that getter and setter entries refer to by index.
     */
    private static Class[] linkTypes;

    private static void initLinks() {
        // Every entry is copied from a strings slot, so this only works after initStrings has run.
        links = new String[ints[5]];

        links[ints[3]] = strings[ints[4]];
        links[ints[0]] = strings[ints[5]];
        links[ints[1]] = strings[ints[6]];
        links[ints[4]] = strings[ints[7]];

        linkTypes = new Class[ints[3]];

        linkTypes[ints[0]] = XMaterial.class;
        linkTypes[ints[1]] = PotionEffectType.class;
    }
    private static MethodType getPlayerType() {
        // Matches getPlayer's invokeExact: one SkyWarsPlayer in, Player out.
        Class<?>[] parameters = new Class<?>[] { SkyWarsPlayer.class };
        return MethodType.methodType( Player.class, parameters);
    }

    private static MethodType getEffectTypeType() {
        Class<?>[] parameters = new Class<?>[]{} ;
        return MethodType.methodType( PotionEffectType.class, parameters);
    }

    private static MethodType getIconType() {
        Class<?>[] parameters = new Class<?>[]{} ;
        return MethodType.methodType( XMaterial.class, parameters);
    }

    /**
     * The member descriptions read by bootstrap, indexed by the number passed as its name
     * argument.
     */
    private static String links[];

}
