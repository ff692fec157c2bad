/*
 * Builds a shop block whose constructor passes ShopBlock a decrypted string, an XMaterial, true
 * and 0. The static initializer computes an integer table, decrypts three strings with Blowfish or
 * DES, and then stores one encoded member reference. On first construction, getSite obtains a
 * handle to the private bootstrap method and runs it with index "0" to resolve that reference into
 * a constant call site. It caches the site in Linkage and invokes it for the XMaterial. Later
 * constructions reuse the cached site, or rethrow a cached linkage error.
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

import net.galrevik.games.buildffa.shop.blocks.ShopBlock;
import net.galrevik.xversions.XMaterial;

public class SandStoneShopBlock extends ShopBlock {
    /**
     * Encoded member references, each split by strings[1] into class name, member name, a
     * descriptor or class index, and a kind marker whose length chooses the lookup.
     */
    private static String[] linkNames;
    /**
     * Computed by initInts as 0, 1, 3, 2, 4, 5, 8; array sizes, cipher mode, key length and split
     * positions all read from it.
     */
    private static int[] ints;
    /**
     * Slot 0 goes to the superclass constructor, slot 1 is the DES-decrypted separator, and slot 2
     * is the member reference.
     */
    private static String[] strings;
    /**
     * Field types for field references, chosen by the number in part 2; slot 0 is XMaterial.
     */
    private static Class<?>[] linkClasses;

    public SandStoneShopBlock() {
        // Each construction resolves the XMaterial through the cached call site, so a failed link
        // shows up here as the stored LinkageError.
        super(strings[ints[0]], getSite(), true, 0);
    }

    // Builds a constant call site from an encoded member reference; the length of the third part selects the kind of handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String instructionIndex, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            int index = Integer.parseInt(instructionIndex);
            // ints[1] is 1, so strings[1] is the separator; index "0" is the only entry in
            // linkNames.
            String[] links = linkNames[index].split(strings[ints[1]]);
            Class<?> clazz = Class.forName(links[ints[0]]);
            String name = links[ints[1]];
            MethodHandle handle = null;
            // ints[2] is 3, so the marker is part 3, and its length picks the handle: 1 or less
            // gives a static method, 2 a virtual method, 3 an instance getter, 4 a static getter,
            // 5 an instance setter, and longer a static setter.
            int sLength = links[ints[2]].length();
            if (sLength <= ints[3]) {
                // For methods, part 2 is a JVM descriptor resolved with this class's loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(links[ints[3]], SandStoneShopBlock.class.getClassLoader());
                if (sLength == ints[3]) {
                    handle = lookup.findVirtual(clazz, name, methodType);
                } else {
                    handle = lookup.findStatic(clazz, name, methodType);
                }
            } else {
                // For fields, part 2 is a number indexing linkClasses for the field type.
                Class<?> rtClass = linkClasses[Integer.parseInt(links[ints[3]])];
                if (sLength == ints[2]) {
                    handle = lookup.findGetter(clazz, name, rtClass);
                } else if (sLength == ints[4]) {
                    handle = lookup.findStaticGetter(clazz, name, rtClass);
                } else if (sLength == ints[5]) {
                    handle = lookup.findSetter(clazz, name, rtClass);
                } else {
                    handle = lookup.findStaticSetter(clazz, name, rtClass);
                }
            }
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // Failures are printed and null is returned; Linkage.site then fails its CallSite
            // check and raises a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 DES-encrypted string, keyed by the first eight bytes of the pass phrase's MD5 digest.
    private static String decryptDes(String string, String passPhrase) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // ints[6] = 8 keeps the first 8 bytes of the 16-byte MD5 digest, the size of a DES
            // key.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digester.digest(passPhrase.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, Cipher.DECRYPT_MODE.
            cipher.init(ints[3], key);
            String decryptedText = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decryptedText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initLinkage() {
        // Fixed at one entry; getSite always asks bootstrap for index "0".
        linkNames = new String[1];
        SandStoneShopBlock.linkNames[0] = strings[ints[3]];
        SandStoneShopBlock.linkClasses = new Class<?>[1];
        SandStoneShopBlock.linkClasses[0] = XMaterial.class;
    }

    private static void initStrings() {
        // Sized by ints[2] = 3; every slot index comes from ints, so initInts must already have
        // run.
        strings = new String[ints[2]];
        SandStoneShopBlock.strings[ints[0]] = decryptBlowfish("6GMiEOfBkPxE4Y/i+LEMRA==", "FLzqm");
        SandStoneShopBlock.strings[ints[1]] = decryptDes("7d86li2ESkg=", "DmonJ");
        SandStoneShopBlock.strings[ints[3]] = decryptBlowfish("LwAqQFgfoR+UiWVekEOippT0pg5lOY1Fk3qkFhtsnm7eOD0NqBrFpmrylh7bmrJILoA7rzQ6snI=", "xDEcW");
    }

    private static void initInts() {
        ints = new int[7];
        SandStoneShopBlock.ints[0] = 0;
        // The lengths of one, three and two spaces give 1, 3 and 2 for slots 1 to 3.
        SandStoneShopBlock.ints[1] = " ".length();
        SandStoneShopBlock.ints[2] = "   ".length();
        SandStoneShopBlock.ints[3] = "  ".length();
        // 3 ^ 94 is 93, and 93 ^ 89 is 4.
        SandStoneShopBlock.ints[4] = 3 ^ 94 ^ 89;
        // Addition and subtraction bind tighter than ^: 96 + 130 - 71 + 10 = 165 and 71 + 152 -
        // 153 + 90 = 160, and 165 ^ 160 = 5.
        SandStoneShopBlock.ints[5] = 96 + 130 - 71 + 10 ^ 71 + 152 - 153 + 90;
        SandStoneShopBlock.ints[6] = 8;
    }

    // Decodes a Base64 Blowfish-encrypted string, keyed by the MD5 digest of the pass phrase.
    private static String decryptBlowfish(String string, String passPhrase) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            SecretKeySpec key = new SecretKeySpec(digester.digest(passPhrase.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // Uses the full 16-byte digest as the Blowfish key; ints[3] = 2 selects decryption.
            cipher.init(ints[3], key);
            String decryptedText = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decryptedText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static XMaterial getSite() {
        Linkage inner;
        // Cell 0 caches the call site, so linking happens only on the first construction.
        if ((inner = Linkage.cells.get(0)) == null) {
            try {
                // Bootstraps with this class's lookup, index "0" and type ()XMaterial, which
                // Linkage.site compares with the site's target type.
                inner = Linkage.keep(0, Linkage.site(getHandle(), MethodHandles.lookup(), "0", siteType()), null);
            } catch (LinkageError error) {
                // Storing the error makes every later construction rethrow it instead of retrying.
                inner = Linkage.keep(0, null, error);
            }
        }
        try {
            // The cast gives invokeExact the exact type ()XMaterial that the target must have.
            return (XMaterial) ((CallSite) inner.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // Any Throwable from the target is rethrown unchecked and unwrapped through pass.
            throw Linkage.pass(t);
        }
    }

    static {
        // initInts must come first, and initLinkage reads strings[2], so initStrings precedes it.
        initInts();
        initStrings();
        initLinkage();
    }

    private static MethodHandle getHandle() {
        Linkage inner;
        // Cell 1 caches the bootstrap handle; a reflective lookup failure is converted to a
        // LinkageError before being stored.
        if ((inner = Linkage.cells.get(1)) == null) {
            try {
                inner = Linkage.keep(1, MethodHandles.lookup().findStatic(SandStoneShopBlock.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                inner = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                inner = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) inner.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's (Lookup, String, MethodType)CallSite signature, which findStatic
        // requires.
        final Class<?>[] array = new Class<?>[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodType siteType() {
        return MethodType.methodType(XMaterial.class, new Class<?>[0]);
    }

    // Lazily links and caches the bootstrap handle and the call site, remembering any linkage failure.
    private static final class Linkage {
        /**
         * Slot 0 holds the call site and slot 1 the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int adding, final Object value, final LinkageError error) {
            // compareAndSet stores only into an empty slot, so under a race the first entry is
            // kept and returned to every caller.
            Linkage.cells.compareAndSet(adding, null, new Linkage(value, error));
            return Linkage.cells.get(adding);
        }

        Object get() {
            // A cached failure is rethrown each time the entry is read.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle handle, final Object... args) {
            try {
                final Object output = handle.invokeWithArguments(args);
                if (!(output instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; a target typed, say, ()Object rather than
                // ()XMaterial is rejected.
                if (!((CallSite) output).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return output;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle handle, final Object... args) {
            try {
                // Requires at least two parameters with a Lookup first; identity on the class in
                // args[2] casts the bootstrap result to that type.
                if (handle.type().parameterCount() >= 2 && handle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) args[2]).invoke(handle.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException linkageFailure) {
            // A LinkageError cause is reused directly; otherwise IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException map to their matching errors, and
            // anything else maps to IncompatibleClassChangeError.
            if (linkageFailure.getCause() instanceof LinkageError) {
                return (LinkageError) linkageFailure.getCause();
            }
            LinkageError linkageError;
            linkageError = new IncompatibleClassChangeError(linkageFailure.getMessage());
            if (linkageFailure instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(linkageFailure.getMessage());
            }
            if (linkageFailure instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(linkageFailure.getMessage());
            }
            if (linkageFailure instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(linkageFailure.getMessage());
            }
            // Chains the original cause if there is one, otherwise the exception itself.
            linkageError.initCause((linkageFailure.getCause() == null) ? linkageFailure : linkageFailure.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The unchecked cast to T lets a checked Throwable be thrown without a throws clause;
            // callers write throw pass(t) only to satisfy the compiler.
            throw (T)t;
        }

        static {
            cells = new AtomicReferenceArray<>(2);
        }
    }
}
