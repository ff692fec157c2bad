/*
 * Adapts a wrapped Bukkit entity to the XCraftEntity API by routing each operation through method
 * handles resolved at run time instead of direct calls. A static initializer fills a table of
 * small integers, decrypts a table of strings, and from those builds member specs and a one-entry
 * class table; bootstrap turns a spec into a constant call site. Each private helper lazily links
 * its own call site into one cell of Linkage.cells, caching either the site or the linking error,
 * then invokes the site's target with invokeExact. The public overrides chain two or three of
 * these helpers.
 */
package net.galrevik.xversions.nms.entity.craftentity.impl;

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

import net.galrevik.xversions.nms.entity.craftentity.XCraftEntity;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class CraftEntity_MC_1_16_R1 extends XCraftEntity {

    private static String[] memberSpecs;
    private static String[] decodedStrings;
    private static int[] intConstants;
    private static Class[] classTable;
    /**
     * Set by a cast in the constructor, so an entity that is not a CraftEntity fails with
     * ClassCastException at construction.
     */
    public final CraftEntity craftEntity;

    public CraftEntity_MC_1_16_R1(Entity entity) {
        super(entity);
        this.craftEntity = (CraftEntity) entity;
    }

    @Override
    public void setVelocity(Vector vector) {
        // Site 7 maps this wrapper to a CraftEntity, which is passed with the vector to site 6,
        // whose handle is typed (CraftEntity, Vector)void.
        invokeSetVelocity(asCraftEntityForVelocity(this), vector);
    }

    @Override
    public void setInvisible(boolean b) {
        // Three sites in sequence: site 5 yields a CraftEntity, site 4 maps it to the server-side
        // Entity, and site 3 receives that entity and the flag.
        invokeSetInvisible(getHandle(asCraftEntityForInvisible(this)), b);
    }

    @Override
    public void setSilent(boolean b) {
        invokeSetSilent(asCraftEntity(this), b);
    }

    // Resolves a member spec (owner class, member name, kind marker, descriptor or class table index) to a handle
    private static CallSite bootstrap(MethodHandles.Lookup cs, String lc, MethodType lookup) throws NoSuchMethodException, IllegalAccessException {
       try {
           // The spec is split on decodedStrings[0]; lc is parsed as a decimal index into
           // memberSpecs, which has five entries (0 to 4).
           String[] data = memberSpecs[Integer.parseInt(lc)].split(decodedStrings[intConstants[0]]);
           Class<?> c = Class.forName(data[intConstants[0]]);
           String method = data[intConstants[1]];
           MethodHandle m = null;
           // The member kind is encoded as the length of the third field. With intConstants[3] =
           // 2: length 2 gives findVirtual, 0 or 1 gives findStatic, 3 a getter, 4 a static
           // getter, 5 a setter, and any longer value a static setter.
           int invoke = data[intConstants[2]].length();
           if (invoke <= intConstants[3]) {
               // Descriptor types are resolved through this class's own loader.
               MethodType type = MethodType.fromMethodDescriptorString(data[intConstants[3]], CraftEntity_MC_1_16_R1.class.getClassLoader());
               if (invoke == intConstants[3]) {
                   m = cs.findVirtual(c, method, type);
               } else
                   m = cs.findStatic(c, method, type);
           } else {
               // For field kinds, the fourth field indexes classTable, which holds only
               // CraftEntity at index 0.
               Class a = classTable[Integer.parseInt(data[intConstants[3]])];
               if (invoke == intConstants[2])
                   m = cs.findGetter(c, method, a);
               else if (invoke == intConstants[4])
                   m = cs.findStaticGetter(c, method, a);
               else if (invoke == intConstants[5])
                   m = cs.findSetter(c, method, a);
               else
                   m = cs.findStaticSetter(c, method, a);
           }return new ConstantCallSite(m);
       }catch (Exception e){
          // Every failure is printed and null is returned; Linkage.site then rejects the null
          // because it is not a CallSite, so linking fails with BootstrapMethodError.
          e.printStackTrace();
       }
        return null;
    }

    /**
     * Traced through the expressions, the array is {0, 1, 3, 2, 4, 5, 6, 8}. For example, a[5] =
     * 137 ^ 140 = 5, and a[7] = 0x73 ^ 0x7b = 8.
     */
    private static void initIntConstants() {
        int[] a;
        a = intConstants = new int[8];
        // Since + binds before ^ and ^ before &: the left side is 0x33 ^ 0x39 = 10, the right side
        // is 185 ^ 179 ^ -1 = ~10, and 10 & ~10 = 0.
        a[0] = (0xb3 ^ 0x80 ^ (0xe ^ 0x37)) & (94 + 74 - -11 + 6 ^ 47 + 174 - 218 + 176 ^ -" ".length());
        a[1] =" ".length();
        a[2] ="   ".length();
        a[3] ="  ".length();
        a[4] =0xa1 ^ 0xa5;
        a[5] = 43 + 41 - -26 + 27 ^ 132 + 100 - 157 + 65;
        a[6] =0xc0 ^ 0xc6;
        a[7] = 0xd4 ^ 0xa7 ^ (0xc5 ^ 0xbe);
    }
    private static String decryptCipher(String obj, String key) {
        try {
            // The key bytes are the digest of the key's UTF-8 bytes.
            SecretKeySpec sk = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE; the input is Base64 text decoded before doFinal.
            cipher.init(intConstants[3], sk);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure the caller stores null in that decodedStrings slot.
        return null;
    }
    private static String xorDecode(String obj, String key){
        // The input is Base64-decoded to UTF-8 text first, and the XOR runs over its chars, not
        // its bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder res = new StringBuilder();
        char[] keyChar = key.toCharArray();
        char[] objChar = obj.toCharArray();
        int i = intConstants[0];
        for (char c : objChar) {
            // The key repeats cyclically: with a two-char key, decoded chars 0, 1 and 2 are XORed
            // with key chars 0, 1 and 0.
            res.append((char) (c ^ keyChar[i % keyChar.length]));
            i++;
        }
        return String.valueOf(res);
    }
    /**
     * Builds memberSpecs with five slots, mapped as spec 0 ← decoded 4, 1 ← 5, 2 ← 3, 3 ← 2 and 4
     * ← 1, so decoded 0 (the separator) is never a spec.
     */
    private static void initStrings(){
        String[] f;
        int[] cA = intConstants;
        f = memberSpecs = new String[cA[5]];
        cA = intConstants;
        f[cA[4]] = decodedStrings[intConstants[1]];
        cA = intConstants;
        f[cA[2]] = decodedStrings[intConstants[3]];
        cA = intConstants;
        f[cA[3]] = decodedStrings[intConstants[2]];
        cA = intConstants;
        f[cA[0]] = decodedStrings[intConstants[4]];
        cA = intConstants;
        f[cA[1]] = decodedStrings[intConstants[5]];
        classTable = new Class[intConstants[1]];
        cA = intConstants;
        classTable[cA[0]] = CraftEntity.class;
    }
    private static void initDecodedStrings(){
        String[] s;
        // Six slots: 0, 1 and 5 come from decryptCipher, 2 and 3 from xorDecode, and 4 from
        // decryptDes.
        s = decodedStrings = new String[intConstants[6]];
        s[intConstants[0]] = decryptCipher("", "");
        s[intConstants[1]] = decryptCipher("", "");
        int n = intConstants[3];
        int n1 = intConstants[2];
        s[n] = xorDecode("", "");
        s[n1] = xorDecode("", "");
        s[intConstants[4]] = decryptDes("", "");
        s[intConstants[5]] = decryptCipher("", "");
    }
    static {
        // Order matters: every later step indexes intConstants, and initStrings copies from
        // decodedStrings.
        initIntConstants();
        initDecodedStrings();
        initStrings();
    }

    private static String decryptDes(String obj, String key) {
        try {
            // A DES key is 8 bytes, so the digest is cut to intConstants[7] = 8 bytes.
            SecretKeySpec sk = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], sk);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void invokeSetSilent(CraftEntity arg0, boolean arg1) {
        // Cell 0 belongs to this site alone; a null cell means it has not been linked yet.
        Linkage call_site = Linkage.cells.get(0);
        if (call_site == null)
            try {
                // Linking passes this class's lookup, a name and the expected type; Linkage.site
                // verifies that the returned target has exactly this type.
                call_site = Linkage.keep(0, Linkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", setSilentType()),
                        null);
            } catch (LinkageError err) {
                // The failure is cached, so every later call rethrows the same error without
                // trying to link again.
                call_site = Linkage.keep(0, null, err);
            }
        try {
                ((CallSite)call_site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable err) {
            // Any throwable from the target, checked ones included, propagates unchanged.
            throw Linkage.pass(err);
        }
    }
    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the one handle that every site uses to link: a static method of this class
        // typed (Lookup, String, MethodType)CallSite.
        Linkage MH_bootstrap = Linkage.cells.get(1);
        if (MH_bootstrap == null)
            try {
                MH_bootstrap = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CraftEntity_MC_1_16_R1.class,
                                "", bootstrapType()), null);
            } catch (ReflectiveOperationException err) {
                // Reflective exceptions are converted to the matching LinkageError before caching.
                MH_bootstrap = Linkage.keep(1, null, Linkage.failure(err));
            } catch (LinkageError err) {
                MH_bootstrap = Linkage.keep(1, null, err);
            }
        // Throws the cached error if the lookup failed.
        return (MethodHandle) MH_bootstrap.get();
    }
    private static MethodType bootstrapType() {
        Class<?>[] paramClasses = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(CallSite.class, paramClasses);
    }
    private static MethodType setSilentType() {
        Class<?>[] paramClasses = {
                CraftEntity.class,
                boolean.class
        };
        return MethodType.methodType(void.class, paramClasses);
    }
    private static CraftEntity asCraftEntity(CraftEntity_MC_1_16_R1 arg0) {
        // Cell 2 serves setSilent; cells 5 and 7 use the same type but are linked separately.
        Linkage call_site = Linkage.cells.get(2);
        if (call_site == null)
            try {
                call_site = Linkage.keep(2, Linkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", asCraftEntityType()),
                        null);
            } catch (LinkageError err) {
                call_site = Linkage.keep(2, null, err);
            }
        try {
            return (CraftEntity) ((CallSite)call_site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }
    private static MethodType asCraftEntityType() {
        Class<?>[] paramClasses = {
                CraftEntity_MC_1_16_R1.class
        };
        return MethodType.methodType(CraftEntity.class, paramClasses);
    }
    private static void invokeSetInvisible(net.minecraft.server.v1_16_R3.Entity arg0, boolean arg1) {
        Linkage call_site = Linkage.cells.get(3);
        if (call_site == null)
            try {
                call_site = Linkage.keep(3, Linkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", setInvisibleType()),
                        null);
            } catch (LinkageError err) {
                call_site = Linkage.keep(3, null, err);
            }
        try {
            ((CallSite)call_site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }
    private static MethodType setInvisibleType() {
        Class<?>[] paramClasses = {
                net.minecraft.server.v1_16_R3.Entity.class,
                boolean.class
        };
        return MethodType.methodType(void.class, paramClasses);
    }
    private static net.minecraft.server.v1_16_R3.Entity getHandle(CraftEntity arg0) {
        // Cell 4 returns the server-side Entity that site 3 consumes.
        Linkage call_site = Linkage.cells.get(4);
        if (call_site == null)
            try {
                call_site = Linkage.keep(4, Linkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()),
                        null);
            } catch (LinkageError err) {
                call_site = Linkage.keep(4, null, err);
            }
        try {
            return (net.minecraft.server.v1_16_R3.Entity) ((CallSite)call_site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }
    private static MethodType getHandleType() {
        Class<?>[] paramClasses = {
                CraftEntity.class
        };
        return MethodType.methodType(net.minecraft.server.v1_16_R3.Entity.class, paramClasses);
    }
    private static CraftEntity asCraftEntityForInvisible(CraftEntity_MC_1_16_R1 arg0) {
        Linkage call_site = Linkage.cells.get(5);
        if (call_site == null)
            try {
                call_site = Linkage.keep(5, Linkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", asCraftEntityType()),
                        null);
            } catch (LinkageError err) {
                call_site = Linkage.keep(5, null, err);
            }
        try {
            return (CraftEntity) ((CallSite)call_site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }
    private static void invokeSetVelocity(CraftEntity arg0, Vector arg1) {
        // Cell 6, paired with cell 7 inside setVelocity.
        Linkage call_site = Linkage.cells.get(6);
        if (call_site == null)
            try {
                call_site = Linkage.keep(6, Linkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", setVelocityType()),
                        null);
            } catch (LinkageError err) {
                call_site = Linkage.keep(6, null, err);
            }
        try {
            ((CallSite)call_site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }
    private static MethodType setVelocityType() {
        Class<?>[] paramClasses = {
                CraftEntity.class,
                Vector.class
        };
        return MethodType.methodType(void.class, paramClasses);
    }
    private static CraftEntity asCraftEntityForVelocity(CraftEntity_MC_1_16_R1 arg0) {
        Linkage call_site = Linkage.cells.get(7);
        if (call_site == null)
            try {
                call_site = Linkage.keep(7, Linkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", asCraftEntityType()),
                        null);
            } catch (LinkageError err) {
                call_site = Linkage.keep(7, null, err);
            }
        try {
            return (CraftEntity) ((CallSite)call_site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }
    // Lazily linked call sites, one cell per site
    private static final class Linkage {

        /**
         * Eight cells, indexed 0 to 7, each matching one hard-coded index in the helpers above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int n, Object value, LinkageError error) {
            // Only the first writer wins, so threads that race to link the same site all end up
            // with the stored result.
            cells.compareAndSet(n, null, new Linkage(value, error));
            return cells.get(n);
        }

        Object get() {
            // Failure takes precedence: a cell holding an error never yields its value.
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle boot, Object... args) {
            try {
                // The arguments are the lookup, the name and the MethodType, in that order;
                // args[2] is the type checked below.
                Object result = boot.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error err) {
                throw err;
            } catch (Throwable err) {
                throw new BootstrapMethodError(err);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                // Rejects a bootstrap that does not take a Lookup as its first of at least two
                // parameters.
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Passing the result through an identity handle on the requested class converts it
                // to that class.
                return MethodHandles.identity((Class<?>)args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable err) {
                throw new BootstrapMethodError(err);
            }
        }

        static LinkageError failure(ReflectiveOperationException err) {
            // A LinkageError cause is returned as it is; otherwise the if-chain picks the
            // subclass, defaulting to IncompatibleClassChangeError.
            if (err.getCause() instanceof LinkageError)
                return (LinkageError)err.getCause();
            LinkageError error = new IncompatibleClassChangeError(err.getMessage());
            if (err instanceof IllegalAccessException)
                error = new IllegalAccessError(err.getMessage());
            if (err instanceof NoSuchMethodException)
                error = new NoSuchMethodError(err.getMessage());
            if (err instanceof NoSuchFieldException)
                error = new NoSuchFieldError(err.getMessage());
            // The cause is the exception's own cause when present, else the exception itself.
            error.initCause((err.getCause() == null) ? err : err.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // The unchecked cast is erased, so a checked throwable leaves without being declared;
            // the RuntimeException return type lets callers write throw Linkage.pass(err) to end
            // the path.
            throw (T)e;
        }
    }
}
