/*
 * Builds a shop block the same way as its quartz counterpart, but decodes its strings with a
 * repeating-key XOR over Base64 text. The static initializer fills constants first, then
 * decodedStrings, then the single bootstrap spec copied from decodedStrings[2]. The constructor
 * reads the name from decodedStrings[0] and gets its material from materialSite. materialSite
 * links a call site once through Linkage, caching results in cells 0 and 1, and invokes its
 * target.
 */
package net.galrevik.games.skywarsffa.shop.blocks.impl;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.galrevik.games.skywarsffa.shop.blocks.ShopBlock;
import net.galrevik.xversions.XMaterial;

public class SandStoneShopBlock extends ShopBlock {

    private static String[] bootstrapSpecs;
    private static String[] decodedStrings;
    private static Class[] classes;
    /**
     * Index table consulted for every array slot and literal; it has no entry for 8 because no DES
     * key is cut here.
     */
    private static int[] constants;

    static {
        // Reordering breaks initialisation: decodeXor reads constants[0], and initBootstrapSpecs
        // reads decodedStrings[2].
        initConstants();
        initStrings();
        initBootstrapSpecs();
    }

    private static void initConstants() {
        constants = new int[7];
        constants[0] = 0;
        constants[1] = 750;
        constants[2] = 1;
        constants[3] = 3;
        constants[4] = 2;
        constants[5] = 4;
        constants[6] = 5;
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each char with the key char at the same
     * position modulo the key length. For example, with a 3-char key the fifth char (index 4) uses
     * key[1].
     */
    private static String decodeXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        for (char c : str.toCharArray()) {
            // The XOR works on UTF-16 chars, so a result may contain chars that do not round-trip
            // through the byte decoding above.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(sb);
    }

    private static void initBootstrapSpecs() {
        bootstrapSpecs = new String[constants[2]];
        // Spec index 0 is the value the bootstrap's name argument must parse to.
        bootstrapSpecs[constants[0]] = decodedStrings[constants[4]];
        classes = new Class[constants[2]];
        classes[constants[0]] = XMaterial.class;
    }

    // Bootstrap method, resolved reflectively by its name in bootstrapHandle()
    private static CallSite lIllIIIIII(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // spec layout: owner, member name, descriptor or type index, kind marker
            String[] split = bootstrapSpecs[Integer.parseInt(s)].split(decodedStrings[constants[2]]);
            Class<?> owner = Class.forName(split[constants[0]]);
            String name = split[constants[2]];
            MethodHandle methodHandle = null;
            // The fourth part's length picks the handle: 1 static method, 2 virtual method, 3
            // getter, 4 static getter, 5 setter, and any other length a static setter.
            int kind = split[constants[3]].length();
            if (kind <= constants[4]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[4]],
                        SandStoneShopBlock.class.getClassLoader());
                if (kind == constants[4]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                // Field kinds read their type from classes by the index in the third part.
                Class fieldType = classes[Integer.parseInt(split[constants[4]])];
                if (kind == constants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[6]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null result reaches Linkage.site, which rejects it as not a CallSite and throws
            // BootstrapMethodError.
            return null;
        }
    }

    private static void initStrings() {
        // Slot 0 holds the name passed to ShopBlock, slot 1 the regex delimiter for specs, and
        // slot 2 the spec text.
        decodedStrings = new String[constants[3]];
        decodedStrings[constants[0]] = decodeXor("", "");
        decodedStrings[constants[2]] = decodeXor("", "");
        decodedStrings[constants[4]] = decodeXor("",
                "");
    }

    public SandStoneShopBlock() {
        // The third argument is false (0 != 0) and the fourth is 750 from constants[1].
        super(decodedStrings[constants[0]], materialSite(), constants[0] != 0, constants[1]);
    }

    /**
     * On first use builds the call site and stores it in cell 0; a LinkageError is stored in its
     * place and thrown again on each later call.
     */
    private static XMaterial materialSite() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The "" name reaches the bootstrap, where Integer.parseInt turns it into the spec
                // index.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The cast and empty arguments give invokeExact the type ()XMaterial, which must match
            // the target exactly.
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up the bootstrap by name with the type from bootstrapType and caches the handle or its
     * mapped error in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SandStoneShopBlock.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType materialType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    // Caches linked call sites and bootstrap handles, or the error raised while linking them
    private static final class Linkage {
        /**
         * Each cell is written at most once through compareAndSet; nothing clears it.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // A losing thread discards its own entry and returns the winner's, even when the two
            // differ in success or failure.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType passed by materialSite; a mismatch throws
                // WrongMethodTypeException, which is then wrapped.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle adapts the bootstrap's result to the class in arguments[2],
                // throwing if it is not compatible.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Starts from IncompatibleClassChangeError and replaces it with IllegalAccessError,
            // NoSuchMethodError or NoSuchFieldError when the exception type matches.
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
            // The cause is the original cause when present, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so this throws the given Throwable unchanged while
            // compiling as unchecked.
            throw (T) thrown;
        }
    }
}
