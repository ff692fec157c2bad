/*
 * Defines a fun SkyWars kit that, when given to a player, sets the player's health to 8.0 and
 * applies a potion effect with duration Integer.MAX_VALUE and amplifier 1. Its text values are
 * produced at class load by Base64-decoding and then decrypting with AES, DES or a repeating XOR
 * key. Each of the six member helpers lazily builds a CallSite in its own slot of Linkage.cells
 * through the bootstrap method. The bootstrap method reads a link spec that names the target
 * member, and the helper then calls the cached target with invokeExact.
 */
package net.galrevik.games.skywars.kit.impl.fun.impl;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.impl.fun.FunKit;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class BarbarKit extends FunKit {

    /**
     * Index 0 and 1 go to the FunKit constructor, index 2 is the separator bootstrap splits specs
     * with, and indexes 3 to 7 are copied into linkSpecs.
     */
    private static String[] strings;
    private static Class[] classValues;
    private static String[] linkSpecs;
    static {
        // Order matters: initLinkSpecs reads strings, so running it before initStrings would copy
        // nulls into every spec.
        initStrings();
        initClassValues();
        initLinkSpecs();
    }
    public BarbarKit() {
        // getMaterial runs during construction, so the first BarbarKit created links slot 0 and
        // later instances reuse the stored call site.
        super(strings[0], getMaterial(), strings[1]);
    }

    private static void initStrings() {
        strings = new String[8];
        strings[0] = decryptDes("", "");
        strings[1] = decryptAes("", "");
        strings[2] = decryptAes("", "");
        strings[3] = decryptAes("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptXor("", "");
        strings[7] = decryptAes("", "");
    }

    private static String decryptAes(String obj, String key) {
        try {
            // The cipher key is a digest of the key text, so any key length yields a fixed-size
            // key; any failure prints the stack trace and yields null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String obj, String key) {
        try {
            // A DES key is 8 bytes, so only the first 8 digest bytes are kept.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initClassValues() {
        classValues = new Class[2];
        classValues[0] = XMaterial.class;
        classValues[1] = PotionEffectType.class;
    }

    private static void initLinkSpecs() {
        linkSpecs = new String[5];
        // Specs are filled out of order (spec 4 from strings[3], spec 0 from strings[4] and so
        // on), and bootstrap selects by the spec index, not the strings index.
        linkSpecs[4] = strings[3];
        linkSpecs[0] = strings[4];
        linkSpecs[2] = strings[5];
        linkSpecs[1] = strings[6];
        linkSpecs[3] = strings[7];
    }

    private static String decryptXor(String obj, String key) {
        // XOR is applied to the characters of the decoded UTF-8 text, not to the raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int keyIndex = 0;
        char[] objChars = obj.toCharArray();
        int length = objChars.length;
        int index = 0;

        while(index < length) {
            char c = objChars[index];
            // The key repeats cyclically: with a 3-character key, input character 4 is XORed with
            // key character 4 % 3 = 1.
            result.append((char)(c ^ keyArray[keyIndex % keyArray.length]));
            keyIndex++;
            index++;
        }

        return String.valueOf(result);
    }

    // Link spec fields: owner class, member name, descriptor or class index, and a marker whose length selects the handle kind.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // invokedName is parsed as a decimal index into linkSpecs, and String.split treats
            // strings[2] as a regular expression.
            String[] split = linkSpecs[Integer.parseInt(invokedName)].split(strings[2]);
            Class<?> receiverType = Class.forName(split[0]);
            String methodName = split[1];
            // The marker length picks the handle kind. Length 2 gives findVirtual, 0 or 1 gives
            // findStatic, and both use split[2] as a method descriptor. Length 3 gives a getter, 4
            // a static getter, 5 a setter and anything longer a static setter.
            int linkKind = split[3].length();
            MethodHandle methodHandle = null;
            if (linkKind <= 2) {
                MethodType mt = MethodType.fromMethodDescriptorString(split[2], BarbarKit.class.getClassLoader());
                if (linkKind == 2) methodHandle = caller.findVirtual(receiverType, methodName, mt);
                else methodHandle = caller.findStatic(receiverType, methodName, mt);
            } else {
                // For field kinds, split[2] is an index rather than a descriptor: "0" selects
                // XMaterial as the field type and "1" selects PotionEffectType.
                Class<?> classValue = classValues[Integer.parseInt(split[2])];
                if(linkKind == 3) methodHandle = caller.findGetter(receiverType, methodName, classValue);
                else if (linkKind == 4) methodHandle = caller.findStaticGetter(receiverType, methodName, classValue);
                else if (linkKind == 5) methodHandle = caller.findSetter(receiverType, methodName, classValue);
                else methodHandle = caller.findStaticSetter(receiverType, methodName, classValue);
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null return makes Linkage.bind fail with a ClassCastException wrapped in
        // BootstrapMethodError.
        return null;
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {

        setHealth(getPlayer(player), 8.0);
        // getPlayer and getPlayerAgain resolve the player separately, each through its own cached
        // slot.
        addPotionEffect(getPlayerAgain(player),new PotionEffect(getPotionEffectType(), Integer.MAX_VALUE, 1));
    }

    /**
     * One immutable record per slot, holding either the linked value or the LinkageError that
     * linking raised.
     */
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(7);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, so when threads race, the first record
            // wins and every caller gets that same record back from cells.get.
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            // A stored error is rethrown on every call, so a failed link is never retried.
            if (error != null) throw error;
            return value;
        }

        static Object bind(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // args[2] is the requested MethodType; matching it here means the caller's
                // invokeExact with that same type cannot fail on a type mismatch.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        @SuppressWarnings("unused")
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters, the first a Lookup. Passing its
                // result through identity for the class args[2] casts it, and a mismatch surfaces
                // as a wrapped ClassCastException.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // An existing LinkageError cause is returned as is. Otherwise the error type follows
            // the exception class, defaulting to IncompatibleClassChangeError, with the underlying
            // cause attached.
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();

            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * The unchecked cast lets any throwable, checked ones included, escape methods that do not
         * declare it. The RuntimeException return type lets callers write throw pass(t) so the
         * compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }

    private static XMaterial getMaterial() {
        // Every helper follows this pattern: read the slot, link on first use, store either the
        // success or the LinkageError, then call the target.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try { cell = Linkage.keep(0, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null); }
            catch (LinkageError e) { cell = Linkage.keep(0, null, e); }
        }
        try {
            // invokeExact requires the call's static type to match exactly (no arguments,
            // returning XMaterial); the cast supplies that type, and bind has already checked it.
            return (XMaterial) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            // Slot 1 caches a handle whose type matches bootstrap's signature (Lookup, String,
            // MethodType returning CallSite); reflective failures are turned into LinkageErrors by
            // Linkage.failure.
            try { cell = Linkage.keep(1, MethodHandles.lookup().findStatic(BarbarKit.class, "", bootstrapType()), null); }
            catch (ReflectiveOperationException e) { cell = Linkage.keep(1, null, Linkage.failure(e)); }
            catch (LinkageError e) { cell = Linkage.keep(1, null, e); }
        }
        return (MethodHandle) cell.get();
    }
    private static MethodType bootstrapType() { return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class); }
    private static MethodType materialType() { return MethodType.methodType(XMaterial.class); }

    private static void setHealth(Player receiver, double arg) {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try { cell = Linkage.keep(2, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", setHealthType()), null); }
            catch (LinkageError e) { cell = Linkage.keep(2, null, e); }
        }
        // The call must have exactly the shape (Player, double) returning void that setHealthType
        // gave to bind.
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(receiver, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType setHealthType() { return MethodType.methodType(void.class, Player.class, double.class); }

    private static Player getPlayer(SkyWarsPlayer arg0) {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try { cell = Linkage.keep(3, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null); }
            catch (LinkageError e) { cell = Linkage.keep(3, null, e); }
        }
        try {
            return (Player) ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType playerType() { return MethodType.methodType(Player.class, SkyWarsPlayer.class); }

    private static boolean addPotionEffect(Player receiver, PotionEffect arg) {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try { cell = Linkage.keep(4, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", addPotionEffectType()), null); }
            catch (LinkageError e) { cell = Linkage.keep(4, null, e); }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(receiver, arg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType addPotionEffectType() { return MethodType.methodType(boolean.class, Player.class, PotionEffect.class); }

    private static Player getPlayerAgain(SkyWarsPlayer arg0) {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            // This uses the same type as getPlayer but its own slot 5, so it is linked and cached
            // separately.
            try { cell = Linkage.keep(5, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null); }
            catch (LinkageError e) { cell = Linkage.keep(5, null, e); }
        }
        try {
            return (Player) ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PotionEffectType getPotionEffectType() {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try { cell = Linkage.keep(6, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", effectTypeType()), null); }
            catch (LinkageError e) { cell = Linkage.keep(6, null, e); }
        }
        try {
            // The cast makes the exact type no arguments returning PotionEffectType, which matches
            // effectTypeType.
            return (PotionEffectType) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType effectTypeType() { return MethodType.methodType(PotionEffectType.class); }

}
