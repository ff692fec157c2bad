/*
 * Builds a shop block whose constructor hands ShopBlock a string, an XMaterial, a flag and a
 * number, all read from static tables filled when the class loads. The static initializer fills
 * the int table first, then decodes the string table with Base64 plus XOR or cipher decoding, then
 * builds a one-entry handle table naming a class, member, type and kind. createMaterial runs the
 * local bootstrap method through a method handle and checks that it returns a CallSite typed
 * ()XMaterial. It caches that result or its failure in Linkage, then invokes the call site's
 * target.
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
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.buildffa.shop.blocks.ShopBlock;
import net.galrevik.xversions.XMaterial;

public class EndStoneShopBlock extends ShopBlock {
    public EndStoneShopBlock() {
        // ints[0] is 0, so the string comes from strings[0] and the flag is always false; ints[1]
        // evaluates to 750.
        super(strings[ints[0]], createMaterial(), ints[0] != 0, ints[1]);
    }

    private static void initialize() {
        // Order matters: the decoders read ints[0] and ints[4], and initBootstrapData reads
        // strings[2], so ints must exist before strings, and strings before the handle table.
        initInts();
        initStrings();
        initBootstrapData();
    }

    private static void initBootstrapData() {
        // ints[2] is 1, so both tables hold a single entry at index ints[0], which is 0.
        bootstrapMethods = new String[ints[2]];
        bootstrapMethods[ints[0]] = strings[ints[4]];
        fieldTypes = new Class[ints[2]];
        fieldTypes[ints[0]] = XMaterial.class;
    }

    private static void initStrings() {
        // ints[3] is 3 slots; strings[ints[2]] (index 1) is the separator bootstrap splits entries
        // on, and strings[ints[4]] (index 2) is the handle entry itself.
        strings = new String[ints[3]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[2]] = decodeDes("", "");
        strings[ints[4]] = decodeXor("", "");
    }

    private static void initInts() {
        ints = new int[7];

        // Worked: 194 ^ 142 = 76, and 245 ^ 185 ^ -1 = ~76, so 76 & ~76 = 0.
        ints[0] = (69 + 89 - 79 + 115
            ^ 46 + 40 - -56 + 0)
            & (41 + 229 - 264 + 239 ^ 113 + 7 - -3 + 62
            ^ -" ".length());

        // 0x79db & ~0x69c9 = 0x1012 (4114), and 0x7eff & ~0x6c00 = 0x12ff; -4114 & 0x12ff =
        // 0x02ee, which is 750.
        ints[1] = -(~0x69c9 & 0x79db) & (~0x6c00 & 0x7eff);
        // String lengths give ints[2] = 1, ints[3] = 3 and ints[4] = 2; 2 also equals
        // Cipher.DECRYPT_MODE, which decodeDes passes to init.
        ints[2] = " ".length();
        ints[3] = "   ".length();
        ints[4] = "  ".length();
        // 0x82 ^ 0x86 = 4 and 0x18 ^ 0x1d = 5, the kind lengths that select a static getter and an
        // instance setter in bootstrap.
        ints[5] = 0x82 ^ 0x86;
        ints[6] = 0x18 ^ 0x1d;
    }

    // Resolves a method or field handle from an encoded "class, name, descriptor/type, kind" entry.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // After the split, info[0] is the class name, info[1] the member name, info[2] a
            // method descriptor or a fieldTypes index, and info[3] the kind; fewer than four parts
            // throws and is caught below.
            String[] info = bootstrapMethods[Integer.parseInt(name)].split(strings[ints[2]]);
            Class<?> implClass = Class.forName(info[ints[0]]);
            String implName = info[ints[2]];
            MethodHandle mh;
            // The length of the kind entry selects the handle type.
            int kind = info[ints[3]].length();

            // Kind length 0 or 1 resolves a static method, 2 a virtual method, 3 an instance
            // getter, 4 a static getter, 5 an instance setter, and anything longer a static
            // setter.
            if (kind <= ints[4]) {
                MethodType mt = MethodType.fromMethodDescriptorString(info[ints[4]], EndStoneShopBlock.class.getClassLoader());
                if (kind == ints[4]) {
                    mh = lookup.findVirtual(implClass, implName, mt);
                } else {
                    mh = lookup.findStatic(implClass, implName, mt);
                }
            } else {
                // info[2] is parsed as an index; with a one-entry table only "0" is valid, giving
                // XMaterial.class.
                Class fieldClass = fieldTypes[Integer.parseInt(info[ints[4]])];

                if (kind == ints[3]) {
                    mh = lookup.findGetter(implClass, implName, fieldClass);
                } else {
                    if (kind == ints[5])
                        mh = lookup.findStaticGetter(implClass, implName, fieldClass);
                    else {
                        if (kind == ints[6]) {
                            mh = lookup.findSetter(implClass, implName, fieldClass);
                        } else
                            mh = lookup.findStaticSetter(implClass, implName, fieldClass);
                    }
                }
            }
            return new ConstantCallSite(mh);
        } catch (Exception ex) {
            // Failures print and return null; Linkage.site rejects null as not a CallSite and
            // wraps that in BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }

    private static String decodeDes(String text, String key) {
        try {
            // The digest of the key's UTF-8 bytes is used whole as the raw key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failed decode leaves the string slot null.
            return null;
        }
    }

    private static String decodeXor(String text, String key) {
        // The text is Base64-decoded and read as UTF-8 before the XOR pass.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Indexing starts at ints[0] = 0 and wraps, so a 3-char key is used as 0,1,2,0,1...; an
        // empty key with non-empty text makes the modulo throw ArithmeticException.
        int i = ints[0];

        for (char c : text.toCharArray()) {
            builder.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(builder);
    }

    private static MethodType bootstrapType() {
        // These parameters match bootstrap's signature, which findStatic needs for an exact match.
        Class<?>[] arguments = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, arguments);
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle or its failure; reflective exceptions are turned into
        // LinkageError so every later call rethrows the same error.
        Linkage data = Linkage.cells.get(1);
        if (data == null) {
            try {
                data = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(EndStoneShopBlock.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                data = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                data = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) data.get();
    }

    private static MethodType materialType() {
        Class<?>[] arguments = new Class[0];
        return MethodType.methodType(XMaterial.class, arguments);
    }

    /**
     * bootstrapMethods is indexed by the name string bootstrap parses; fieldTypes is indexed by
     * the number in an entry's third part.
     */
    private static String[] bootstrapMethods;
    private static Class[] fieldTypes;
    private static String[] strings;
    private static int[] ints;

    static {
        initialize();
    }

    private static XMaterial createMaterial() {
        // Cell 0 caches the validated call site, so bootstrap runs at most once per successful
        // store.
        Linkage data = Linkage.cells.get(0);
        if (data == null) {
            try {
                data = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                data = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly ()XMaterial, which site has already
            // checked.
            return (XMaterial) ((CallSite) data.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows the throwable unchanged, checked ones included, without wrapping.
            throw Linkage.pass(t);
        }
    }

    private static final class Linkage {
        /**
         * Two cells: index 0 holds the call site, index 1 the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell, so when threads race the first stored result
            // wins and all of them return it.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            // A stored error is rethrown on each get, so a failed link is never retried.
            if (this.error != null) throw this.error;
            return this.value;
        }

        static Object site(MethodHandle method, Object... args) {
            try {
                Object result = method.invokeWithArguments(args);

                if (!(result instanceof CallSite)) throw new ClassCastException();
                // The call site's target type must equal the requested type passed as args[2],
                // ()XMaterial here.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle method, Object... args) {
            try {
                if ((method.type().parameterCount() < 2) || (method.type().parameterType(0) != MethodHandles.Lookup.class))
                {
                    throw new BootstrapMethodError();
                }
                Object result = method.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(result);
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // error, defaulting to IncompatibleClassChangeError.
            if ((ex.getCause() instanceof LinkageError)) return (LinkageError) ex.getCause();

            LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
            if ((ex instanceof IllegalAccessException)) result = new IllegalAccessError(ex.getMessage());
            if ((ex instanceof NoSuchMethodException)) result = new NoSuchMethodError(ex.getMessage());
            if ((ex instanceof NoSuchFieldException)) result = new NoSuchFieldError(ex.getMessage());
            result.initCause(ex.getCause() == null ? ex : ex.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
            // The cast to T is erased, so any Throwable escapes undeclared; the RuntimeException
            // return type lets callers write throw.
            throw (T) value;
        }
    }
}
