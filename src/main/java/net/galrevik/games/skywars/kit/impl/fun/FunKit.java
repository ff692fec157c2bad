/*
 * Defines an abstract kit whose item decoration, item building, action-bar check and player
 * lookups are all made through lazily linked method handles rather than direct calls. The static
 * initializer fills three tables in order: an index table, then strings decoded at class load,
 * then a descriptor table copied from those strings. Each step reads the table filled before it.
 * Each call helper follows one pattern: read its slot in Linkage.cells; on first use, link a
 * CallSite through bootstrapHandle and cache it, or cache the LinkageError; then invoke the site's
 * target with invokeExact. getPlayerItem chains four of these helpers to decorate and then build
 * an ItemStack.
 */
package net.galrevik.games.skywars.kit.impl.fun;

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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public abstract class FunKit extends Kit {

    /**
     * Index table read in place of literal indices everywhere below; it must be filled first,
     * since initStrings both sizes and fills strings through it.
     */
    private static int[] intConstants;
    /**
     * Field types for getter and setter handles, read by linkBootstrap at the index given in a
     * descriptor; initBootstrapArgs creates it with intConstants[0] = 0 entries.
     */
    private static Class[] classes;
    /**
     * Decoded text, sized intConstants[13] = 13; an entry is null if its decoding threw, because
     * the decrypt helpers return null on failure.
     */
    private static String[] strings;
    /**
     * Descriptor strings copied out of strings, sized intConstants[6] = 7.
     */
    private static String[] bootstrapArgs;
    static {
        // The order is fixed: initStrings indexes through intConstants and initBootstrapArgs
        // copies from strings, so running either earlier would throw NullPointerException on the
        // still-null array.
        initIntConstants();
        initStrings();
        initBootstrapArgs();
    }

    public FunKit(String name, XMaterial material, String description) {
        super(name, material, description);
    }

    public ItemStack getPlayerItem(SkyWarsPlayer skyWarsPlayer, boolean dropable, ItemBuilder itemBuilder) {
        // Each step takes the builder returned by the previous one; the labels come from decoded
        // slots 0, 1 and 2, and the name step is given the player's UUID as text.
        itemBuilder = withDescription(itemBuilder, strings[intConstants[0]], getKitName(this));
        itemBuilder = withName(itemBuilder, strings[intConstants[1]], getUuidString(getUniqueId(skyWarsPlayer)));
        itemBuilder = withDropable(itemBuilder, strings[intConstants[2]], dropable);
        return buildItem(itemBuilder);
    }

    public String getActionbar(SkyWarsPlayer skyWarsPlayer) {
        // The check runs through the call site cached in slot 8 and picks decoded string 3 or 4.
        if(isEnabled(skyWarsPlayer)) {
            return strings[intConstants[3]];
        }else{
            return strings[intConstants[4]];
        }
    }

    public FunKit(String name, XMaterial material, List<String> description) {
        super(name, material, description);
    }

    private static boolean isEnabled(SkyWarsPlayer player) {
        // Slot 8 caches a site of type (SkyWarsPlayer)boolean; a LinkageError while linking is
        // stored instead, so every later call rethrows that same error from Linkage.get.
        Linkage linkage = Linkage.cells.get(8);
        if(linkage == null) {
            try{
                // keep only installs its Linkage if the slot is still empty, so when two threads
                // link at once both use whichever value landed first.
                linkage = Linkage.keep(8,Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", siteType7()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep( 8,null, e);
            }
        }
        try {
            // invokeExact needs the cast to boolean to match the type from siteType7 exactly, or
            // it throws WrongMethodTypeException; any throwable from the target, checked or not,
            // is rethrown unchanged by pass.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(player);
        }catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType7() {
        Class<?>[] args = {SkyWarsPlayer.class};
        return MethodType.methodType(boolean.class, args);
    }

    private static UUID getUniqueId(SkyWarsPlayer player) {
        // Same lazy pattern on slot 7, with site type (SkyWarsPlayer)UUID.
        Linkage linkage = Linkage.cells.get(7);
        if(linkage == null) {
            try{
                linkage = Linkage.keep(7,Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", siteType6()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep( 7,null, e);
            }
        }
        try {
            return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(player);
        }catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType6() {
        Class<?>[] args = {SkyWarsPlayer.class};
        return MethodType.methodType(UUID.class, args);
    }

    private static String getUuidString(UUID uuid) {
        // Same lazy pattern on slot 6, with site type (UUID)String.
        Linkage linkage = Linkage.cells.get(6);
        if(linkage == null) {
            try{
                linkage = Linkage.keep(6,Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", siteType5()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep( 6,null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(uuid);
        }catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType5() {
        Class<?>[] args = {UUID.class};
        return MethodType.methodType(String.class, args);
    }

    private static String getKitName(FunKit funKit) {
        // Same lazy pattern on slot 5, with site type (FunKit)String; getPlayerItem passes this
        // kit.
        Linkage linkage = Linkage.cells.get(5);
        if(linkage == null) {
            try{
                linkage = Linkage.keep(5,Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", siteType4()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep( 5,null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(funKit);
        }catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType4() {
        Class<?>[] args = {FunKit.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Empty body, so using the item does nothing unless a subclass overrides it.
     */
    public void  interact(SkyWarsPlayer skyWarsPlayer, ItemStack itemStack, PlayerInteractEvent event) {}

    private static ItemBuilder withDescription(ItemBuilder itemBuilder, String s, String s1) {
        // Slot 4; shares siteType3 with withName but has its own cell, so the two link and cache
        // separate sites.
        Linkage linkage = Linkage.cells.get(4);
        if(linkage == null) {
            try {
                linkage = Linkage.keep( 4,Linkage.site(bootstrapHandle(),MethodHandles.lookup(), "",siteType3() ),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder,s,s1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ItemBuilder withName(ItemBuilder itemBuilder, String s, String s1) {
        // Slot 3, same (ItemBuilder, String, String)ItemBuilder type as withDescription.
        Linkage linkage = Linkage.cells.get(3);
        if(linkage == null) {
            try {
                linkage = Linkage.keep( 3,Linkage.site(bootstrapHandle(),MethodHandles.lookup(), "",siteType3() ),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep( 3,null, e);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder,s,s1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType3() {
        Class<?>[] args = {ItemBuilder.class,String.class,String.class};
        return MethodType.methodType(ItemBuilder.class,args);
    }

    private static ItemBuilder withDropable(ItemBuilder itemBuilder, String str, boolean dropable) {
        // Slot 2; the site type uses primitive boolean, which must match the argument exactly for
        // invokeExact.
        Linkage linkage = Linkage.cells.get(2);
        if(linkage == null) {
            try {
                linkage = Linkage.keep( 2,Linkage.site(bootstrapHandle(),MethodHandles.lookup(), "",siteType2() ),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2,null, e);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder,str,dropable);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType2() {
        Class<?>[] args = {ItemBuilder.class,String.class,boolean.class};
        return MethodType.methodType(ItemBuilder.class,args);
    }

    private static ItemStack buildItem(ItemBuilder itemBuilder) {
        // Slot 0; slot 1 is held by bootstrapHandle, so the call sites use 0 and 2 to 8.
        Linkage linkage = Linkage.cells.get(0);
        if(linkage == null) {
            try {
                linkage = Linkage.keep( 0,Linkage.site(bootstrapHandle(),MethodHandles.lookup(), "",siteType1() ),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType1() {
        Class<?>[] args = {ItemBuilder.class};
        return MethodType.methodType(ItemStack.class,args);
    }

    private static void initIntConstants() {
        intConstants = new int[14];
        // Each index maps to itself except 6 and 7, which are swapped: intConstants[6] is 7 and
        // intConstants[7] is 6, and the code below relies on that.
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 7;
        intConstants[7] = 6;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
    }

    private static void initStrings() {
        // Thirteen slots, 0 to 12, each filled exactly once below.
        strings = new String[intConstants[13]];
        strings[intConstants[0]] = decryptDes("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[2]] = decryptXor("", "");
        strings[intConstants[3]] = decryptXor("", "");
        strings[intConstants[4]] = decryptDes("", "");
        strings[intConstants[5]] = decryptDes("", "");
        // Because of the swap, this line fills slot 6 and the next one, written with
        // intConstants[6], fills slot 7.
        strings[intConstants[7]] = decryptXor("",
                "");
        strings[intConstants[6]] = decryptDes("", "");
        strings[intConstants[8]] = decryptDes("", "");
        strings[intConstants[9]] = decryptDesAlt("", "");
        strings[intConstants[10]] = decryptDesAlt("", "");
        strings[intConstants[11]] = decryptDes("", "");
        strings[intConstants[12]] = decryptDes("", ""
        );

    }

    // Descriptors resolved by linkBootstrap, indexed by the call site key
    private static void initBootstrapArgs() {
        // Seven slots; traced through the swap, slots 3, 5, 2, 1, 4, 0 and 6 receive strings 6, 7,
        // 8, 9, 10, 11 and 12, so each slot 0 to 6 is filled once.
        bootstrapArgs = new String[intConstants[6]];
        bootstrapArgs[intConstants[3]] = strings[intConstants[7]];
        bootstrapArgs[intConstants[5]] = strings[intConstants[6]];
        bootstrapArgs[intConstants[2]] = strings[intConstants[8]];
        bootstrapArgs[intConstants[1]] = strings[intConstants[9]];
        bootstrapArgs[intConstants[4]] = strings[intConstants[10]];
        bootstrapArgs[intConstants[0]] = strings[intConstants[11]];
        bootstrapArgs[intConstants[7]] = strings[intConstants[12]];
        // Created with zero entries, so any descriptor that indexes classes would fail with
        // ArrayIndexOutOfBoundsException inside linkBootstrap.
        classes = new Class[intConstants[0]];
    }

    private static String decryptDesAlt(String str, String key) {
        String s;
        try {
            // Unlike decryptDes, the digest is used whole as key material rather than cut to eight
            // bytes.
            SecretKeySpec skeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(
                    key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], skeySpec);
            s = new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e) {
            // Failures are printed and turned into null, so initStrings never aborts class loading
            // here.
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    private static String decryptXor(String str, String key) {
        // The input is Base64-decoded first; each char is then XORed with the key char at the same
        // position modulo the key length, so a three-char key is applied as positions 0, 1, 2, 0,
        // 1, and so on.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = key.toCharArray();
        int n = intConstants[0];
        for (final char c : str.toCharArray()) {
            stringBuilder.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String str, String key) {
        String s;
        try {
            // DES takes an eight-byte key, so Arrays.copyOf cuts the digest to intConstants[8] = 8
            // bytes before the key spec is built.
            SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").digest(
                            key.getBytes(
                                    StandardCharsets.UTF_8)), intConstants[8]),"DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], skeySpec);
            s = new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    // Bootstrap for the call sites: the length of the fourth descriptor part selects the kind of handle
    private static CallSite linkBootstrap(MethodHandles.Lookup caller, String key, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The key is parsed as an index into bootstrapArgs and that descriptor is split on
            // strings[5]; part 0 names the class, part 1 the member, and part 3 matters only by
            // its length.
            String[] parts = bootstrapArgs[Integer.parseInt(key)].split(strings[intConstants[5]]);
            final Class<?> c = Class.forName(parts[intConstants[0]]);
            final String name = parts[intConstants[1]];
            MethodHandle mh = null;
            int n = parts[intConstants[3]].length();
            // A length of at most 2 means a method, described by part 2: exactly 2 gives
            // findVirtual and less gives findStatic; for example a length of 1 yields a static
            // handle.
            if (n <= intConstants[2]) {
                final MethodType mt = MethodType.fromMethodDescriptorString(parts[intConstants[2]], FunKit.class.getClassLoader());
                if (n == intConstants[2]) {
                    mh = caller.findVirtual(c, name, mt);
                }
                else {
                    mh = caller.findStatic(c, name, mt);
                }
            }
            else {
                // Lengths 3, 4 and 5 give an instance getter, a static getter and an instance
                // setter, and anything longer gives a static setter; the field type is classes at
                // the index written in part 2.
                final Class<?> cl = FunKit.classes[Integer.parseInt(parts[intConstants[2]])];
                if (n == intConstants[3]) {
                    mh = caller.findGetter(c, name, cl);
                }
                else if (n == intConstants[4]) {
                    mh = caller.findStaticGetter(c, name, cl);
                }
                else if (n == intConstants[5]) {
                    mh = caller.findSetter(c, name, cl);
                }
                else {
                    mh = caller.findStaticSetter(c, name, cl);
                }
            }
            return new ConstantCallSite(mh);
        }catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }



    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the static bootstrap handle in FunKit with type (Lookup, String,
        // MethodType)CallSite; failure converts a reflective exception into the matching
        // LinkageError, which is stored like a site failure.
        Linkage local = Linkage.cells.get(1);
        if (local == null) {
            try {
                local = Linkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(FunKit.class, "", siteType0()),
                        null);
            } catch (ReflectiveOperationException e) {
                local = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError le) {
                local = Linkage.keep(1, null, le);
            }
        }
        // Rethrows the stored error when the lookup failed, so every helper that calls this fails
        // the same way.
        return (MethodHandle) local.get();
    }

    private static MethodType siteType0() {
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }

    // Caches each linked call site (or its linkage error) once per slot
    private static final class Linkage {
        /**
         * Nine slots, 0 to 8: one for the bootstrap handle and eight for the call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet against null keeps the first Linkage stored; a later keep on a filled
            // slot discards its arguments and returns the existing one, so a cached error is never
            // replaced by a success.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals arguments[2]; Errors pass through unchanged and
         * anything else becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters; it runs the bootstrap and passes the result through an identity handle of
         * the class in arguments[2], which casts or unboxes it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                final MethodHandle handle = bootstrap;
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Class<?> constantType = (Class<?>) arguments[2];
                final Object provided = handle.invokeWithArguments(arguments);
                return MethodHandles.identity(constantType).invoke(provided);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException ref) {
            // A LinkageError cause is reused as is; otherwise the error type follows the exception
            // kind, defaulting to IncompatibleClassChangeError, with its cause set to the
            // exception's own cause or, if there is none, to the exception itself.
            if (ref.getCause() instanceof LinkageError) {
                return (LinkageError) ref.getCause();
            }

            LinkageError err = new IncompatibleClassChangeError(ref.getMessage());
            if (ref instanceof IllegalAccessException) {
                err = new IllegalAccessError(ref.getMessage());
            }
            if (ref instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(ref.getMessage());
            }
            if (ref instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(ref.getMessage());
            }

            err.initCause(ref.getCause() == null ? ref : ref.getCause());
            return err;
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The cast to T is erased, so the original throwable leaves unchanged even when
            // checked; callers write throw pass(t) only to satisfy the compiler, since this never
            // returns.
            throw (T) t;
        }
    }
}
