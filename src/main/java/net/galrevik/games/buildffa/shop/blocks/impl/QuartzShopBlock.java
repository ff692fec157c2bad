/*
 * Builds a shop block whose constructor passes ShopBlock a decrypted string, an XMaterial, false
 * and 900. The static initializer fills an integer table, decrypts three strings with Blowfish or
 * DES, and then stores one encoded member reference. On first construction, getSite asks Linkage
 * for a handle to the private bootstrap method. It runs bootstrap with index "0" to turn that
 * reference into a constant call site, caches the site and invokes it to get the XMaterial. Later
 * constructions reuse the cached site, or rethrow the cached linkage error.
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

public class QuartzShopBlock extends ShopBlock {
    /**
     * Field types for field references, indexed by the number found in part 2 of a reference; slot
     * 0 holds XMaterial.
     */
    private static Class<?>[] linkClasses;
    /**
     * Encoded member references, each split by strings[1] into class name, member name, a
     * descriptor or class index, and a kind marker whose length picks the lookup.
     */
    private static String[] linkNames;
    /**
     * Filled at class initialization: slot 0 goes to the superclass constructor, slot 1 is the
     * separator for linkNames, and slot 2 is the member reference itself.
     */
    private static String[] strings;
    /**
     * Constant table read by index everywhere, holding 0, 900, 1, 3, 2, 4, 5, 8; array sizes,
     * cipher mode and key length all come from it, so it must be filled first.
     */
    private static int[] ints;

    public QuartzShopBlock() {
        // getSite resolves the XMaterial through the cached call site; a failed link surfaces here
        // as the stored LinkageError, or as whatever the target threw.
        super(strings[ints[0]], getSite(), false, 900);
    }

    // Builds a constant call site from an encoded member reference; the length of the third part selects the kind of handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String instructionIndex, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            int index = Integer.parseInt(instructionIndex);
            // ints[2] is 1, so strings[1] is the separator; linkNames has one entry, so only index
            // "0" can resolve.
            String[] links = linkNames[index].split(strings[ints[2]]);
            Class<?> clazz = Class.forName(links[ints[0]]);
            String name = links[ints[2]];
            MethodHandle handle = null;
            // The length of part 3 picks the handle: 1 or less gives a static method, 2 a virtual
            // method, 3 an instance getter, 4 a static getter, 5 an instance setter, and anything
            // longer a static setter.
            int sLength = links[ints[3]].length();
            if (sLength <= ints[4]) {
                // For methods, part 2 is a JVM descriptor resolved with this class's loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(links[ints[4]], QuartzShopBlock.class.getClassLoader());
                if (sLength == ints[4]) {
                    handle = lookup.findVirtual(clazz, name, methodType);
                } else {
                    handle = lookup.findStatic(clazz, name, methodType);
                }
            } else {
                // For fields, part 2 is instead an index into linkClasses that gives the field
                // type.
                Class<?> rtClass = linkClasses[Integer.parseInt(links[ints[4]])];
                if (sLength == ints[3]) {
                    handle = lookup.findGetter(clazz, name, rtClass);
                } else if (sLength == ints[5]) {
                    handle = lookup.findStaticGetter(clazz, name, rtClass);
                } else if (sLength == ints[6]) {
                    handle = lookup.findSetter(clazz, name, rtClass);
                } else {
                    handle = lookup.findStaticSetter(clazz, name, rtClass);
                }
            }
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // Failures are printed and null is returned; Linkage.site then rejects the null as not
            // a CallSite, and it becomes a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Slot indexes come from ints, so initInts must run first, and strings[2] must be set before
     * initLinkage copies it.
     */
    private static void initStrings() {
        strings = new String[ints[3]];
        QuartzShopBlock.strings[ints[0]] = decryptBlowfish("N1T/JPis1t0=", "IRCUG");
        QuartzShopBlock.strings[ints[2]] = decryptBlowfish("UdXSBrintU8=", "PADoh");
        QuartzShopBlock.strings[ints[4]] = decryptDes("kJKcYZhlNG8BNWi+JLGqlhTELJsEkkWu9CE6VkXy6ovkRRpkfs8QE+qqW2scnLxumcfeb8pFNmg=", "XhLBV");
    }

    private static void initInts() {
        ints = new int[8];
        QuartzShopBlock.ints[0] = 0;
        QuartzShopBlock.ints[1] = 900;
        QuartzShopBlock.ints[2] = 1;
        QuartzShopBlock.ints[3] = 3;
        // Evaluates to 2, the value of Cipher.DECRYPT_MODE used by both decrypt methods.
        QuartzShopBlock.ints[4] = "  ".length();
        QuartzShopBlock.ints[5] = 4;
        QuartzShopBlock.ints[6] = 5;
        QuartzShopBlock.ints[7] = 8;
    }

    private static void initLinkage() {
        // One entry, sized by ints[2] = 1, copied from the decrypted member reference.
        linkNames = new String[ints[2]];
        QuartzShopBlock.linkNames[0] = strings[ints[4]];
        QuartzShopBlock.linkClasses = new Class<?>[ints[2]];
        QuartzShopBlock.linkClasses[0] = XMaterial.class;
    }

    // Decodes a Base64 Blowfish-encrypted string, keyed by the MD5 digest of the pass phrase.
    private static String decryptBlowfish(String string, String passPhrase) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            SecretKeySpec key = new SecretKeySpec(digester.digest(passPhrase.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // ints[4] is 2, Cipher.DECRYPT_MODE; Blowfish takes the whole 16-byte MD5 digest as
            // its key.
            cipher.init(ints[4], key);
            String decryptedText = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decryptedText;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null after printing the stack trace, instead of throwing.
            return null;
        }
    }

    // Decodes a Base64 DES-encrypted string, keyed by the first eight bytes of the pass phrase's MD5 digest.
    private static String decryptDes(String string, String passPhrase) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // ints[7] = 8 cuts the 16-byte digest down to the 8 bytes a DES key needs.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digester.digest(passPhrase.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[4], key);
            String decryptedText = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decryptedText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Order matters: ints feeds every later step, and initLinkage reads strings[2].
        initInts();
        initStrings();
        initLinkage();
    }

    private static XMaterial getSite() {
        Linkage inner;
        // Cell 0 holds the call site; it is linked once and then reused by every construction.
        if ((inner = Linkage.cells.get(0)) == null) {
            try {
                // Runs bootstrap with this class's own lookup, index "0" and type ()XMaterial;
                // Linkage.site checks that type against the returned site's target.
                inner = Linkage.keep(0, Linkage.site(getHandle(), MethodHandles.lookup(), "0", siteType()), null);
            } catch (LinkageError error) {
                // Caching the error makes later constructions rethrow it rather than try the link
                // again.
                inner = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call to have the exact static type ()XMaterial, which the cast
            // supplies.
            return (XMaterial) ((CallSite) inner.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows any Throwable unchecked, so checked exceptions from the target escape
            // unwrapped.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle getHandle() {
        Linkage inner;
        // Cell 1 caches the handle to the private bootstrap method; a reflective failure is first
        // turned into a LinkageError by failure.
        if ((inner = Linkage.cells.get(1)) == null) {
            try {
                inner = Linkage.keep(1, MethodHandles.lookup().findStatic(QuartzShopBlock.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                inner = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                inner = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) inner.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's (Lookup, String, MethodType)CallSite signature, so findStatic can
        // locate it.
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
         * Two slots: 0 for the call site and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int adding, final Object value, final LinkageError error) {
            // Only the first keep for a slot wins; a racing thread gets the stored entry back, so
            // all callers share one value or error.
            Linkage.cells.compareAndSet(adding, null, new Linkage(value, error));
            return Linkage.cells.get(adding);
        }

        Object get() {
            // A stored error is rethrown on every access.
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
                // args[2] is the expected MethodType; a site whose target is, for example,
                // ()Object instead of ()XMaterial is rejected.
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
                // Accepts only handles taking at least two parameters with a Lookup first; the
                // result is passed through identity on the class in args[2], which casts it to
                // that type.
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
            // A cause that is already a LinkageError is returned as is; otherwise the exception
            // kind picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and any other
            // kind gives IncompatibleClassChangeError.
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
            // The cause is the original cause when present, else the exception itself.
            linkageError.initCause((linkageFailure.getCause() == null) ? linkageFailure : linkageFailure.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The unchecked generic cast lets any Throwable be thrown without declaring it; the
            // RuntimeException return type only lets callers write throw.
            throw (T)t;
        }

        static {
            cells = new AtomicReferenceArray<>(2);
        }
    }
}
