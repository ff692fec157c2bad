/*
 * Builds a shop entry that sells a stack of 64 of a material picked per player, priced at 1250.
 * Every member call goes through a private static helper. On first use the helper runs a bootstrap
 * method that turns a spec from memberSpecs into a ConstantCallSite, caches the site (or the
 * LinkageError) in a shared ten-cell array, and then invokes the site's target. The static
 * initializer must fill strings before memberSpecs, because the specs are copied out of strings
 * and bootstrap splits them with strings[2]. The text values come from three decoders at class
 * load: a Base64-plus-XOR routine and two javax.crypto routines keyed from a message digest.
 */
package net.galrevik.games.buildffa.shop.blocks.impl;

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

import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.games.buildffa.shop.blocks.ShopBlock;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

public class ClayShopBlock extends ShopBlock {

    /**
     * Decoded text filled once by initStrings. Slot 2 is the separator bootstrap splits specs on,
     * and slots 3 to 10 are copied into memberSpecs.
     */
    private static String[] strings;
    /**
     * Member descriptions indexed by the numeric name a call site is bootstrapped with; each
     * splits into owner class, member name, descriptor or type index, and a kind part.
     */
    private static String[] memberSpecs;
    /**
     * Field types for getter and setter specs, looked up by the number in a spec's third part;
     * slot 0 holds XMaterial.
     */
    private static Class[] memberTypes;

    public ClayShopBlock() {
        // The name and material come through the cached call sites, which is possible here because
        // the static block has already filled strings and memberSpecs before any instance exists.
        super(strings[0], material(), false, 1250);
    }

    static {
        // Order matters: initMemberSpecs reads strings[3] to strings[10], so it would copy nulls
        // if it ran first.
        initStrings();
        initMemberSpecs();
    }

    @Override
    public ItemStack getItemStack(BuildFFAPlayer buildFFAPlayer) {
        // Evaluated innermost first: player to BukkitAPIPlayer, to an int, to an XMaterial, into a
        // new ItemBuilder. The builder then gets the player, the name strings[1] and an amount of
        // 64, and is finally turned into an ItemStack; each step is its own cached call site.
        return buildItem(setAmount(setName(setPlayer(new ItemBuilder(materialFromId(getPlayerValue(getBukkitPlayer(buildFFAPlayer)))), getAPIPlayer(buildFFAPlayer)), strings[1]), 64));
    }

    private static void initMemberSpecs() {
        // Slots are filled out of order, so memberSpecs[4] holds strings[3] and memberSpecs[0]
        // holds strings[4]; the index a call site is bootstrapped with picks the slot, not the
        // fill order.
        memberSpecs = new String[8];
        memberSpecs[4] = strings[3];
        memberSpecs[0] = strings[4];
        memberSpecs[5] = strings[5];
        memberSpecs[1] = strings[6];
        memberSpecs[3] = strings[7];
        memberSpecs[2] = strings[8];
        memberSpecs[6] = strings[9];
        memberSpecs[7] = strings[10];
        memberTypes = new Class[1];
        memberTypes[0] = XMaterial.class;
    }

    private static void initStrings() {
        // xorDecode throws on malformed input, while the two cipher decoders print the error and
        // leave a null in the slot.
        strings = new String[11];
        strings[0] = xorDecode("", "");
        strings[1] = xorDecode("", "");
        strings[2] = xorDecode("", "");
        strings[3] = decryptDes("", "");
        strings[4] = xorDecode("", "");
        strings[5] = xorDecode("", "");
        strings[6] = xorDecode("", "");
        strings[7] = decryptCipher("", "");
        strings[8] = decryptDes("", "");
        strings[9] = xorDecode("", "");
        strings[10] = decryptCipher("", "");
    }

    private static XMaterial material() {
        // Cell 0 caches this site. On a miss the bootstrap handle is called with a fresh lookup, a
        // name and the exact expected type. A LinkageError is stored in place of the site, so
        // later calls rethrow it without linking again.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call to match the target type exactly (no arguments, returning
            // XMaterial); the cast to XMaterial is what makes the call type match materialType().
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    private static ItemStack buildItem(ItemBuilder itemBuilder) {
        // Same cache-then-invoke pattern using cell 2. The cells are 0 material, 1 the bootstrap
        // handle, 2 buildItem, 3 setAmount, 4 setName, 5 setPlayer, 6 materialFromId, 7
        // getPlayerValue, 8 getBukkitPlayer and 9 getAPIPlayer.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static ItemBuilder setAmount(ItemBuilder itemBuilder, int amount) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            // amount stays a primitive int so the call type matches setAmountType, which uses
            // Integer.TYPE; a boxed Integer would fail invokeExact.
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, amount);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static ItemBuilder setName(ItemBuilder itemBuilder, String name) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, name);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static ItemBuilder setPlayer(ItemBuilder itemBuilder, IAPIPlayer player) {
        // Cell 5; the player is typed as IAPIPlayer here to match setPlayerType exactly.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static XMaterial materialFromId(int id) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialFromIdType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact(id);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int getPlayerValue(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerValueType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            // The cast to int, not Integer, keeps the call's return type matching
            // getPlayerValueType.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static BukkitAPIPlayer getBukkitPlayer(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBukkitPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String decryptCipher(String data, String key) {
        try {
            // The key bytes are the whole digest of the key's UTF-8 bytes, the data is Base64
            // text, and any failure prints the trace and yields null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String data, String key) {
        // The data is Base64-decoded to UTF-8 text first, then each char is XORed with the key's
        // chars taken cyclically; with a 3-char key, the char at index 4 uses keyChars[1].
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = 0;
        for (char c : data.toCharArray()) {
            stringBuilder.append((char) (c ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String data, String key) {
        try {
            // A DES key needs exactly 8 bytes, so the digest is cut to its first 8 with
            // Arrays.copyOf.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves a member spec (owner, name, descriptor or type index, kind) into a call site;
    // the length of the kind part selects virtual/static method or field getter/setter.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is parsed as an index into memberSpecs, and the spec is split on
            // strings[2]. parts[0] is a class name loaded with Class.forName, and parts[1] is the
            // member name.
            String[] parts = memberSpecs[Integer.parseInt(index)].split(strings[2]);
            Class<?> owner = Class.forName(parts[0]);
            String memberName = parts[1];
            MethodHandle methodHandle = null;
            // Worked cases: a kind part of length 2 finds a virtual method, length 0 or 1 a static
            // method, 3 an instance getter, 4 a static getter, 5 an instance setter, and 6 or more
            // a static setter.
            int kind = parts[3].length();
            if (kind <= 2) {
                // Descriptor strings are resolved against this class's loader, so parameter types
                // must be visible to it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[2], ClayShopBlock.class.getClassLoader());
                if (kind == 2) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For fields the third part is a number, for example "0", which selects XMaterial
                // from memberTypes.
                Class fieldType = memberTypes[Integer.parseInt(parts[2])];
                if (kind == 3) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == 4) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == 5) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // On any failure null is returned. Linkage.site then fails its instanceof check and
            // wraps the ClassCastException in a BootstrapMethodError, which the calling helper
            // stores as a LinkageError.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static BukkitAPIPlayer getAPIPlayer(BuildFFAPlayer buildFFAPlayer) {
        // Cell 9 resolves with getBukkitPlayerType, the same call type as cell 8. Its
        // BukkitAPIPlayer result is passed where setPlayer expects an IAPIPlayer.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBukkitPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap method handle itself, found with findStatic on this class,
        // and every other helper fetches it through here.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ClayShopBlock.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // findStatic reports problems as checked ReflectiveOperationExceptions; failure
                // converts them into a LinkageError so they fit the cell's error slot.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // get rethrows a stored error on each call, so a failed lookup keeps failing the same way.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[3];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;
        // This is the shape of bootstrap: (Lookup, String, MethodType) returning CallSite. The
        // handle lookup in bootstrapHandle fails if they differ.
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType materialType() {
        Class<?>[] classArray = new Class[0];
        // Each of these type builders must equal the linked target's type exactly, since
        // Linkage.site compares against it and the helpers use invokeExact.
        return MethodType.methodType(XMaterial.class, classArray);
    }

    private static MethodType buildItemType() {
        Class<?>[] classArray = new Class[1];
        classArray[0] = ItemBuilder.class;
        return MethodType.methodType(ItemStack.class, classArray);
    }

    private static MethodType setAmountType() {
        Class<?>[] classArray = new Class[2];
        classArray[0] = ItemBuilder.class;
        classArray[1] = Integer.TYPE;
        return MethodType.methodType(ItemBuilder.class, classArray);
    }

    private static MethodType setNameType() {
        Class<?>[] classArray = new Class[2];
        classArray[0] = ItemBuilder.class;
        classArray[1] = String.class;
        return MethodType.methodType(ItemBuilder.class, classArray);
    }

    private static MethodType setPlayerType() {
        Class<?>[] classArray = new Class[2];
        classArray[0] = ItemBuilder.class;
        classArray[1] = IAPIPlayer.class;
        return MethodType.methodType(ItemBuilder.class, classArray);
    }

    private static MethodType materialFromIdType() {
        Class<?>[] classArray = new Class[1];
        classArray[0] = Integer.TYPE;
        return MethodType.methodType(XMaterial.class, classArray);
    }

    private static MethodType getPlayerValueType() {
        Class<?>[] classArray = new Class[1];
        classArray[0] = BukkitAPIPlayer.class;
        return MethodType.methodType(Integer.TYPE, classArray);
    }

    private static MethodType getBukkitPlayerType() {
        Class<?>[] classArray = new Class[1];
        classArray[0] = BuildFFAPlayer.class;
        return MethodType.methodType(BukkitAPIPlayer.class, classArray);
    }

    /**
     * Holds one cached outcome per cell, either a value (a call site or method handle) or the
     * LinkageError that linking produced.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int cell, Object object, LinkageError linkageError) {
            // compareAndSet only installs into an empty cell, and the read-back returns whichever
            // entry won, so threads racing on first use all share one result.
            cells.compareAndSet(cell, null, new Linkage(object, linkageError));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... arguments) {
            try {
                // arguments[2] is the expected MethodType; a target of any other type raises
                // WrongMethodTypeException, which is then wrapped in a BootstrapMethodError.
                Object object = methodHandle.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... arguments) {
            try {
                // The handle must take at least two parameters with Lookup first. Its result goes
                // through an identity handle of the class in arguments[2], which checks and
                // converts it to that type.
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned directly. Otherwise IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError, and any other to IncompatibleClassChangeError.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the exception's own cause when present, else the exception
            // itself, so the original trace is kept.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }
    }
}
