/*
 * Builds a shop gadget whose interaction does nothing and whose item is produced through method
 * handles linked at runtime rather than through direct calls. A static initializer first fills a
 * small integer index table, then decodes eight text constants, then assembles link descriptors
 * from them. Each helper, such as setName or itemMaterial, links a call site through the private
 * bootstrap method on first use. It caches that call site, or the linking error, in its own
 * Linkage slot and then invokes it exactly. getItemStack chains these helpers to go from a
 * material to a builder, then an owner, a name and the finished stack.
 */
package net.galrevik.games.skywarsffa.shop.gadget.impl;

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

import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.games.skywarsffa.shop.gadget.Gadget;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class NoGadget extends Gadget {
    
    /**
     * Decoded text constants filled by initStrings: strings[0] goes to the superclass constructor,
     * strings[1] to setName, strings[2] is the separator bootstrap splits on, and strings[3] to
     * strings[7] become bootstrapArgs.
     */
    private static String[] strings;
    /**
     * Index table; initInts sets each entry i to the value i, so ints[k] is used throughout as the
     * plain number k.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter handles, chosen by the number in a descriptor's third
     * part.
     */
    private static Class[] classes;
    /**
     * Link descriptors, indexed by the numeric site name that bootstrap parses.
     */
    private static String[] bootstrapArgs;
    
    static {
        // Order matters: both later initializers index through ints, and initBootstrapArgs copies
        // entries of strings, so it must run after initStrings.
        initInts();
        initStrings();
        initBootstrapArgs();
        
    }
    
    public NoGadget() {
        // ints[1] is 1, so the third argument is true and the fourth is 0; getFallbackMaterial
        // links its call site during construction, so a linking failure is thrown from here.
        super(strings[ints[0]],getFallbackMaterial(), ints[1]!=0, ints[0]);
    }

    @Override
    public void onInteract(PlayerInteractEvent event) {

    }

    @Override
    public ItemStack getItemStack(SkyWarsFFAPlayer skyWarsFFAPlayer) {
         // Arguments evaluate left to right: itemMaterial yields the material, a new ItemBuilder
         // wraps it, toApiPlayer converts the player, setOwner applies it, setName applies
         // strings[1], and buildItem produces the stack.
         return buildItem(setName(setOwner(new ItemBuilder(itemMaterial()),toApiPlayer(skyWarsFFAPlayer)),strings[ints[1]]));
    }

    private static String decryptDes(String obj, String key) {
        try {
            // The key is the digest of the UTF-8 key cut or zero-padded to ints[8], that is 8
            // bytes, the length a DES key needs.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),ints[8]),"DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and yields null, so the matching strings slot holds null
            // instead of aborting class initialization.
            return null;
        }
        
    }
    
    private static void initStrings() {
        // Eight slots, since ints[8] is 8; slots 0 to 7 are each filled once below.
        strings = new String[ints[8]];
        strings[ints[0]] = decryptCipher("","");
        strings[ints[1]] = decryptXor("","");
        strings[ints[2]] = decryptDes("","");
        strings[ints[3]] = decryptDes("","");
        strings[ints[4]] = decryptXor("","");
        strings[ints[5]] = decryptCipher("","");
        strings[ints[6]] = decryptXor("","");
        strings[ints[7]] = decryptXor("","");
    }
    
    private static ItemStack buildItem(ItemBuilder item) {
        // Slot 0 of Linkage.cells belongs to this call site; later calls reuse it without linking
        // again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",buildItemType()),null);
            } catch (LinkageError error) {
                // A linking error is cached too, so every later call rethrows that same error
                // instead of retrying.
                linked = Linkage.keep(0,null,error);
            }
        }
        try {
            // invokeExact needs argument and return types to match the handle exactly; the cast
            // supplies the return type, and site already checked the target type equals
            // buildItemType.
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked ones included.
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle of the bootstrap method itself, shared by every other helper.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,MethodHandles.lookup().findStatic(NoGadget.class,"",bootstrapType()),null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions become the matching LinkageError, so one cached type
                // covers all failures.
                linked = Linkage.keep(1,null,Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1,null,error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    private static MethodType bootstrapType() {
        // The standard bootstrap shape: lookup, site name and site type in, CallSite out.
        Class<?>[] parameters = {MethodHandles.Lookup.class,String.class,MethodType.class};
        return MethodType.methodType(CallSite.class,parameters);
    }
    
    private static MethodType buildItemType() {
        Class<?>[] parameters = {ItemBuilder.class};
        return MethodType.methodType(ItemStack.class,parameters);
    }
    
    private static ItemBuilder setOwner(ItemBuilder item, IAPIPlayer player) {
        // Slot 3; slot numbers follow no call order, but each helper keeps its own.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",setOwnerType()),null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3,null,error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(item,player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType setOwnerType() {
        Class<?>[] parameters = {ItemBuilder.class,IAPIPlayer.class};
        return MethodType.methodType(ItemBuilder.class,parameters);
    }

    
    private static ItemBuilder setName(ItemBuilder item, String name) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",setNameType()),null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2,null,error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(item,name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType setNameType() {
        Class<?>[] parameters = {ItemBuilder.class,String.class};
        return MethodType.methodType(ItemBuilder.class,parameters);
    }
    
    private static XMaterial itemMaterial() {
        // Slot 4; getFallbackMaterial shares materialType but links separately in slot 6, so the
        // two may resolve to different members.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",materialType()),null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4,null,error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType materialType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(XMaterial.class,parameters);
    }
    
    private static BukkitAPIPlayer toApiPlayer(SkyWarsFFAPlayer player) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",toApiPlayerType()),null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5,null,error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType toApiPlayerType() {
        Class<?>[] parameters = {SkyWarsFFAPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class,parameters);
    }
    
    private static XMaterial getFallbackMaterial() {
        // Runs from the constructor, so this site links when the first instance is created.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",materialType()),null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6,null,error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptXor(String obj, String key) {
        // The input is Base64-decoded to text first, then each char is XORed with the key char at
        // the same position modulo the key length.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] chars = key.toCharArray();
        int index = ints[0];
        for (char c : obj.toCharArray()) {
            // Example: with a three-char key, the char at index 4 uses chars[4 % 3], that is
            // chars[1].
            builder.append((char)(c^chars[index%chars.length]));
            index++;
        }
        return String.valueOf(builder);
    }
    
    private static void initInts() {
        ints = new int[9];
        // 0xfe^0xb4 and 3^0x49 are both 0x4a, so this is 0x4a & ~0x4a, which is 0.
        ints[0]=(0xfe^0xb4)&~(3^0x49);
        ints[1]=" ".length();
        ints[2]="  ".length();
        ints[3]="   ".length();
        ints[4]=0xb3^0xb7;
        // 133 ^ 128 gives 5.
        ints[5]=(87+77-143+112)^(31+80-98+115);
        ints[6]=0x97^0x91;
        // 158 ^ 153 gives 7.
        ints[7]=(108+107-101+44)^(67+17-(-23)+46);
        // 0x29 ^ 0x21 gives 8.
        ints[8]=0x29^0x21;
    }    
    
    private static String decryptCipher(String obj, String key) {
        try {
            // Same flow as decryptDes, except that the whole digest becomes the key bytes without
            // trimming.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),"");
            Cipher des = Cipher.getInstance("");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
    }

    // Each entry holds owner class, member name, descriptor or class index, and an access marker whose length picks the handle kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The site name is a decimal index into bootstrapArgs, and strings[2] separates its
            // four parts.
            String[] args = bootstrapArgs[Integer.parseInt(siteName)].split(strings[ints[2]]);
            Class<?> owner = Class.forName(args[ints[0]]);
            String name = args[ints[1]];
            MethodHandle handle = null;
            // Example: a marker of length 2 gives findVirtual and length 0 or 1 gives findStatic;
            // lengths 3, 4 and 5 give an instance getter, a static getter and a setter, and
            // anything longer gives a static setter.
            int accessType = args[ints[3]].length();
            if (accessType<=ints[2]) {
                // Descriptors resolve through this class's loader, so game and server types named
                // in them can be found.
                MethodType type = MethodType.fromMethodDescriptorString(args[ints[2]],NoGadget.class.getClassLoader());
                if (accessType==ints[2]) {
                    handle = lookup.findVirtual(owner,name,type);
                } else {
                    handle = lookup.findStatic(owner,name,type);
                }
            }else {
                // For field handles the third part is an index into classes instead of a
                // descriptor.
                Class<?> type = classes[Integer.parseInt(args[ints[2]])];
                if (accessType==ints[3]) {
                    handle = lookup.findGetter(owner,name,type);
                } else if (accessType==ints[4]) {
                    handle = lookup.findStaticGetter(owner,name,type);
                }else if (accessType==ints[5]) {
                    handle = lookup.findSetter(owner,name,type);
                }else {
                    handle = lookup.findStaticSetter(owner,name,type);
                }
            }
            // A constant call site never changes its target, so the cached link stays valid.
            return new ConstantCallSite(handle);
        } catch(Exception ex) {
            ex.printStackTrace();
            // The null return is rejected by Linkage.site as not a CallSite, which surfaces as a
            // BootstrapMethodError.
            return null;
        }
    }
    
    private static void initBootstrapArgs() {
        // Five descriptors, indices 0 to 4, each copied from one of strings[3] to strings[7] in a
        // shuffled order.
        bootstrapArgs = new String[ints[5]];
        bootstrapArgs[ints[2]]=strings[ints[3]];
        bootstrapArgs[ints[1]]=strings[ints[4]];
        bootstrapArgs[ints[4]]=strings[ints[5]];
        bootstrapArgs[ints[3]]=strings[ints[6]];
        bootstrapArgs[ints[0]]=strings[ints[7]];
        // One field type, used when a descriptor's third part is 0.
        classes = new Class[ints[1]];
        classes[ints[0]] = XMaterial.class;
    }
    
    // Caches each linked call site, or the error raised while linking it.
    private static final class Linkage {
        /**
         * Seven slots, one per linked site: 0 buildItem, 1 the bootstrap handle, 2 setName, 3
         * setOwner, 4 itemMaterial, 5 toApiPlayer, 6 getFallbackMaterial.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, so when threads race the first result
            // wins and each caller gets that stored entry back.
            cells.compareAndSet(cell,null,new Linkage(value,error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and site type, in the order the bootstrap takes
                // them.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected MethodType; rejecting a mismatched target here
                // keeps the later invokeExact from failing on type.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors such as LinkageError pass through untouched; any other throwable is
                // wrapped.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects bootstraps that cannot take a Lookup as their first argument.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity on the requested class casts the bootstrap's result to that type; a
                // result of the wrong type fails there and is wrapped below.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError carried as the cause is returned directly.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the reflective exception's own cause if present, otherwise
            // the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so any throwable leaves unchanged; the RuntimeException
            // return type only lets callers write throw pass(...).
            throw (T) thrown;
        }
    }
    
}
