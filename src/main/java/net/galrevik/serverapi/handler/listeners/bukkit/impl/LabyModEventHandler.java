/*
 * Runs on player join: it compares the Minecraft version reported by the server core with a second
 * version value, and only when they are the same object does it build a subtitle for the player
 * and send it, then build and send one again. Every call out of this class goes through a private
 * static helper. Each helper links a method handle lazily through the bootstrap method and caches
 * the call site, or the linkage error, in its own slot of the shared cells array. It then calls
 * the handle with invokeExact. The bootstrap finds its target in linkStrings, which the static
 * initializer fills from decoded strings, so ints has to be filled before anything else.
 */
package net.galrevik.serverapi.handler.listeners.bukkit.impl;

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

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.MinecraftVersion;
import net.galrevik.serverapi.utils.bukkit.labymod.LabyModSubTitle;

import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Handles the {@link PlayerJoinEvent} event and sends a LabyMod Subtitle to the
 * player.
 *
 * @see PlayerJoinEvent
 */
@EventHandler(priority = HandlerPriority.LOW)
public class LabyModEventHandler extends BukkitHandler {

    /**
     * Returns with nothing sent unless both version lookups give the same reference, since the
     * test uses != and not equals. A failure in any linked call propagates out of the handler
     * unchanged.
     */
    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent rawEvent) {
        // The core's static type is narrowed through a linked call before the version is asked
        // for.
        MinecraftVersion version = getVersion(toBukkitCore(getCloudCore()));
        if (version != getVersionNoArg()) return;

        // The second create-and-send pair goes through cells 8 and 7, not 6 and 5, so each call is
        // linked and cached on its own.
        LabyModSubTitle subTitle = createSubTitle(apiPlayer);
        sendSubTitle(subTitle);

        subTitle = createSubTitleAgain(apiPlayer);
        sendSubTitleAgain(subTitle);
    }

    /**
     * Holds one slot per linked call, with indices 0 to 8 each used by exactly one helper. A slot
     * stays null until the first call and then keeps a Linkage for good.
     */
    private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
    /**
     * The decoded strings. Slot 0 is the separator that bootstrap splits on, and slots 1 to 7 are
     * copied into linkStrings.
     */
    private static String[] strings;
    /**
     * Small index constants that all other tables are read through. Each value comes from
     * arithmetic alone: in order they are 0, 1, 3, 2, 4, 5, 7, 6, 8.
     */
    private static int[] ints;
    private static String[] linkStrings;
    /**
     * Field types for getter and setter links, chosen by an index parsed from a link string.
     */
    private static Class[] classes;

    static {
        // The order matters: initStrings and initLinkStrings both index through ints, and
        // initLinkStrings copies from strings.
        initInts();
        initStrings();
        initLinkStrings();
    }

    private static void initInts() {
        ints = new int[9];
        // Both sides of the & work out to 0x48 and its complement, so the result is 0.
        ints[0] = (0xb5 ^ 0xb9 ^ (0x7e ^ 0x3a)) & (2 ^ 4 ^ (0xd1 ^ 0x9f) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0xc0 ^ 0xc4;
        ints[5] = 0x52 ^ 0x27 ^ (0x44 ^ 0x34);
        ints[6] = 0x4c ^ 0x4b;
        ints[7] = 0x79 ^ 9 ^ (0x59 ^ 0x2f);
        ints[8] = 0x72 ^ 0x7a;
    }

    /**
     * Resolves a call site from the name, which is parsed as an index into linkStrings. Any
     * exception is printed and null is returned, and the caller then fails its CallSite type
     * check.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The split gives the owner class name, the member name, a kind marker whose length
            // picks the lookup, and either a method descriptor or an index into classes.
            String[] split = linkStrings[Integer.parseInt(name)].split(strings[ints[0]]);
            Class<?> clazz = Class.forName(split[ints[0]]);
            String method = split[ints[1]];
            MethodHandle handler = null;

            int type2 = split[ints[2]].length();

            // A marker of length 2 or less means a method: length 2 is a virtual lookup and
            // lengths 0 and 1 are static ones. For example, a two-character marker with descriptor
            // "(I)V" becomes findVirtual with type (int)void.
            if (type2 <= ints[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(split[ints[3]], LabyModEventHandler.class.getClassLoader());
                if (type2 == ints[3]) {
                    handler = caller.findVirtual(clazz, method, methodType);
                } else {
                    handler = caller.findStatic(clazz, method, methodType);
                }
            } else {
                // Longer markers mean field access: length 3 is a getter, 4 a static getter, 5 a
                // setter, and any other length a static setter.
                Class fieldType = classes[Integer.parseInt(split[ints[3]])];
                if (type2 == ints[2]) {
                    handler = caller.findGetter(clazz, method, fieldType);
                } else if (type2 == ints[4]) {
                    handler = caller.findStaticGetter(clazz, method, fieldType);
                } else if (type2 == ints[5]) {
                    handler = caller.findSetter(clazz, method, fieldType);
                } else {
                    handler = caller.findStaticSetter(clazz, method, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so once a helper caches it, every later call
            // reaches the same member.
            return new ConstantCallSite(handler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The array has 8 slots, and each index from 0 to 7 is filled once by a decode call.
     */
    private static void initStrings() {
        strings = new String[ints[8]];
        strings[ints[0]] = decryptBase64Des("", "");
        strings[ints[1]] = xorDecode("", "");
        strings[ints[3]] = xorDecode("", "");
        strings[ints[2]] = decryptBase64Des("", "");
        strings[ints[4]] = decryptBase64Des("", "");
        strings[ints[5]] = decryptBase64Des("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[6]] = decryptBase64Des("", "");
    }

    /**
     * Copies strings 1 to 7 into link indices 0 to 6 in a shuffled order. The separator,
     * strings[0], is not copied.
     */
    private static void initLinkStrings() {
        linkStrings = new String[ints[6]];
        linkStrings[ints[1]] = strings[ints[1]];
        linkStrings[ints[7]] = strings[ints[3]];
        linkStrings[ints[3]] = strings[ints[2]];
        linkStrings[ints[4]] = strings[ints[4]];
        linkStrings[ints[0]] = strings[ints[5]];
        linkStrings[ints[5]] = strings[ints[7]];
        linkStrings[ints[2]] = strings[ints[6]];

        // Only one field type exists, at index 0, so a link string's field index has to be 0.
        classes = new Class[ints[1]];
        classes[ints[0]] = MinecraftVersion.class;
    }

    /**
     * Derives a DES key from the first 8 bytes of the salt's digest, Base64-decodes the input, and
     * decrypts it; mode 2 is Cipher.DECRYPT_MODE. On any exception it prints the trace and returns
     * null.
     */
    private static String decryptDes(String str, String salt) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(salt.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character in turn, cycling
     * through the key. With the key "ab", the third character is XORed with 'a', since 2 % 2 = 0.
     */
    private static String xorDecode(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();
        int n = ints[0];
        char[] array = str.toCharArray();
        int length = array.length;
        for (int i = ints[0]; i < length; ++i) {
            char c = array[i];
            stringBuilder.append((char)(c ^ chars[n % chars.length]));
            ++n;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Like decryptDes, but the whole digest is used as the key, with no 8-byte truncation.
     */
    private static String decryptBase64Des(String str, String salt) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(salt.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /** Caches a resolved call site or the error raised while resolving it. */
    private static final class Linkage {
        /**
         * Exactly one of value and error is set by the factories. get rethrows the stored error,
         * so a failed link fails the same way on every call.
         */
        final Object value;
        final LinkageError error;
        static Linkage of(Object body) {
            return new Linkage(body, null);
        }
        static Linkage of(LinkageError oops) {
            return new Linkage(null, oops);
        }
        private Linkage(Object body, LinkageError oops) {
            value = body;
            error = oops;
        }
        Object get() {
            if (error != null)
                throw error;
            return value;
        }
        /**
         * Only the first store into an empty slot wins. Re-reading the slot means threads that
         * race on first use all end up with the same Linkage.
         */
        static Linkage keep(int name, Object body, LinkageError oops) {
            cells.compareAndSet(name, null, body != null ? Linkage.of(body) : Linkage.of(oops));
            return cells.get(name);
        }
        /**
         * Uses the cause directly if it is already a LinkageError. Otherwise it maps the
         * reflective exception to the matching LinkageError, and the later checks override the
         * default IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError)ex.getCause();
            LinkageError oops = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                oops = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                oops = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                oops = new NoSuchFieldError(ex.getMessage());
            // Keeps the deepest known cause, or the exception itself when it has none, so the
            // original stack trace stays reachable.
            oops.initCause(ex.getCause() != null ? ex.getCause() : ex);
            return oops;
        }
        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object body = bootstrapMethod.invokeWithArguments(args);
                if (!(body instanceof CallSite))  throw new ClassCastException();
                // invokeExact in the helpers needs this exact type match; a handle that differs
                // even in a boxed or widened type would fail at call time.
                if (!(((CallSite)body).getTarget().type().equals(args[2])))  throw new WrongMethodTypeException();
                return body;
            }
            catch (Error ex) { throw ex; }
            catch (Throwable wrap) { throw new BootstrapMethodError(wrap); }
        }
        /**
         * Requires at least two parameters with a Lookup first, then passes the bootstrap result
         * through an identity handle of the class in args[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 ||
                        bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            }
            catch (Error ex) { throw ex; }
            catch (Throwable wrap) { throw new BootstrapMethodError(wrap); }
        }
        /** Rethrows any throwable unchanged, checked or not. */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * The shape bootstrap has to match: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] $ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType $type = MethodType.methodType(CallSite.class, $ptypes);
        return $type;
    }

    /**
     * Each of these builders describes one helper's call. The helper's invokeExact argument and
     * cast have to match it exactly, for example (BukkitCore)MinecraftVersion for getVersion.
     */
    private static MethodType versionType() {
        Class<?>[] $ptypes = {BukkitCore.class};
        MethodType $type = MethodType.methodType(MinecraftVersion.class, $ptypes);
        return $type;
    }

    private static MethodType bukkitCoreType() {
        Class<?>[] $ptypes = {CloudBasedCore.class};
        MethodType $type = MethodType.methodType(BukkitCore.class, $ptypes);
        return $type;
    }

    private static MethodType cloudCoreType() {
        Class<?>[] $ptypes = {};
        MethodType $type = MethodType.methodType(CloudBasedCore.class, $ptypes);
        return $type;
    }

    private static MethodType versionNoArgType() {
        Class<?>[] $ptypes = {};
        MethodType $type = MethodType.methodType(MinecraftVersion.class, $ptypes);
        return $type;
    }

    private static MethodType subTitleSendType() {
        Class<?>[] $ptypes = {LabyModSubTitle.class};
        MethodType $type = MethodType.methodType(void.class, $ptypes);
        return $type;
    }

    private static MethodType subTitleCreateType() {
        Class<?>[] $ptypes = {BukkitAPIPlayer.class};
        MethodType $type = MethodType.methodType(LabyModSubTitle.class, $ptypes);
        return $type;
    }

    /**
     * Finds the bootstrap method once, keeps it in cell 1, and shares it among all call helpers. A
     * failed lookup is turned into a LinkageError and stored there as well.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage $site = cells.get(1);
        if ($site == null) {
            try {
                $site = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(LabyModEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e$) {
                $site = Linkage.keep(1, null, Linkage.failure(e$));
            } catch (LinkageError e$) {
                $site = Linkage.keep(1, null, e$);
            }
        }
        return (MethodHandle) $site.get();
    }

    /**
     * Cell 2. The cast and the CloudBasedCore argument make the call's type
     * (CloudBasedCore)BukkitCore, as invokeExact requires.
     */
    private static BukkitCore toBukkitCore(CloudBasedCore apiInstance) {
        Linkage $site = cells.get(2);
        if ($site == null) {
            try {
                $site = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError e$) {
                $site = Linkage.keep(2, null, e$);
            }
        }
        try {
            // A failure from the target is rethrown unchanged through pass, with no wrapping.
            return (BukkitCore) ((CallSite) $site.get()).getTarget().invokeExact(apiInstance);
        } catch (Throwable e$) {
            throw Linkage.pass(e$);
        }
    }

    /**
     * Cell 3. Takes no arguments and returns the CloudBasedCore that toBukkitCore converts.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage $site = cells.get(3);
        if ($site == null) {
            try {
                $site = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError e$) {
                $site = Linkage.keep(3, null, e$);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) $site.get()).getTarget().invokeExact();
        } catch (Throwable e$) {
            throw Linkage.pass(e$);
        }
    }

    /**
     * Cell 0. Links a call from BukkitCore to MinecraftVersion. A link error is cached, and every
     * later call rethrows it through get.
     */
    private static MinecraftVersion getVersion(BukkitCore bukkitCore) {
        Linkage $site = cells.get(0);
        if ($site == null) {
            try {
                $site = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            } catch (LinkageError e$) {
                $site = Linkage.keep(0, null, e$);
            }
        }
        try {
            return (MinecraftVersion) ((CallSite) $site.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable e$) {
            throw Linkage.pass(e$);
        }
    }

    /**
     * Cell 4. Gets the version that onPlayerJoin compares the core's version against.
     */
    private static MinecraftVersion getVersionNoArg() {
        Linkage $site = cells.get(4);
        if ($site == null) {
            try {
                $site = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", versionNoArgType()), null);
            } catch (LinkageError e$) {
                $site = Linkage.keep(4, null, e$);
            }
        }
        try {
            return (MinecraftVersion) ((CallSite) $site.get()).getTarget().invokeExact();
        } catch (Throwable e$) {
            throw Linkage.pass(e$);
        }
    }

    /**
     * Cell 5. The statement form with no cast matches the void return of subTitleSendType.
     */
    private static void sendSubTitle(LabyModSubTitle subTitle) {
        Linkage $site = cells.get(5);
        if ($site == null) {
            try {
                $site = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", subTitleSendType()), null);
            } catch (LinkageError e$) {
                $site = Linkage.keep(5, null, e$);
            }
        }
        try {
            ((CallSite) $site.get()).getTarget().invokeExact(subTitle);
        } catch (Throwable e$) {
            throw Linkage.pass(e$);
        }
    }

    /**
     * Cell 6. Builds a subtitle for the given player through the linked call.
     */
    private static LabyModSubTitle createSubTitle(BukkitAPIPlayer player) {
        Linkage $site = cells.get(6);
        if ($site == null) {
            try {
                $site = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", subTitleCreateType()), null);
            } catch (LinkageError e$) {
                $site = Linkage.keep(6, null, e$);
            }
        }
        try {
            return (LabyModSubTitle) ((CallSite) $site.get()).getTarget().invokeExact(player);
        } catch (Throwable e$) {
            throw Linkage.pass(e$);
        }
    }

    /**
     * Same call type as sendSubTitle, but cached separately in cell 7.
     */
    private static void sendSubTitleAgain(LabyModSubTitle subTitle) {
        Linkage $site = cells.get(7);
        if ($site == null) {
            try {
                $site = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", subTitleSendType()), null);
            } catch (LinkageError e$) {
                $site = Linkage.keep(7, null, e$);
            }
        }
        try {
            ((CallSite) $site.get()).getTarget().invokeExact(subTitle);
        } catch (Throwable e$) {
            throw Linkage.pass(e$);
        }
    }

    /**
     * Same call type as createSubTitle, but cached separately in cell 8, so it has its own link
     * and its own stored error.
     */
    private static LabyModSubTitle createSubTitleAgain(BukkitAPIPlayer player) {
        Linkage $site = cells.get(8);
        if ($site == null) {
            try {
                $site = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", subTitleCreateType()), null);
            } catch (LinkageError e$) {
                $site = Linkage.keep(8, null, e$);
            }
        }
        try {
            return (LabyModSubTitle) ((CallSite) $site.get()).getTarget().invokeExact(player);
        } catch (Throwable e$) {
            throw Linkage.pass(e$);
        }
    }

}
