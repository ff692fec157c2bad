/*
 * Runs a subclass's perform either synchronously or asynchronously by passing it as a Runnable,
 * together with a CloudBasedCore, to targets that are linked at runtime through method handles.
 * The static initializer must fill the constants first, then the decoded strings, then the symbol
 * table, because each step reads the one before it. Each private call helper owns one slot in
 * Linkage.cells. On first use it runs the bootstrap method through bootstrapHandle and caches the
 * resulting CallSite, or the LinkageError. Every later call reuses that slot, so a failed link is
 * rethrown on each call.
 */
package net.galrevik.modules;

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

import net.galrevik.serverapi.CloudBasedCore;

public abstract class ModuleAction implements IModuleAction {

    /**
     * Decoded values: index 0 is the separator that splits a descriptor in bootstrap, and the
     * other entries feed the symbol table.
     */
    private static String[] decodedStrings;
    /**
     * Member descriptors, looked up by the integer that bootstrap parses from the call-site name.
     */
    private static String[] symbols;
    /**
     * Field types for the getter and setter branches of bootstrap, indexed by a number taken from
     * a descriptor.
     */
    private static Class[] classes;
    /**
     * Index table read by every other method; the index and the value differ, for example
     * constants[3] is 2 and constants[2] is 3.
     */
    private static int[] constants;

    static {
        // The order matters because initStrings reads constants and initSymbols copies from
        // decodedStrings.
        initConstants();
        initStrings();
        initSymbols();
    }

    /**
     * Resolves the core first, then hands it and a reference to this object's perform to the
     * linked sync target.
     */
    public void performSync() {
        dispatchSync(resolveCoreSync(), this::perform);
    }

    /**
     * Same flow as performSync, but it uses the async cells (3 and 4) instead of cells 0 and 2.
     */
    public void performAsync() {
        dispatchAsync(resolveCoreAsync(), this::perform);
    }

    private static void initStrings() {
        initDecodedStrings();
    }

    private static void initConstants() {
        constants = new int[7];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 8;
    }

    /**
     * Derives the key bytes from a digest of the key text, Base64-decodes the input and decrypts
     * it; constants[3] is 2, which is Cipher.DECRYPT_MODE.
     */
    private static String decryptString(String location, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec signingKey = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher des = Cipher.getInstance("");
            des.init(constants[3], signingKey);
            byte[] stringArr = Base64.getDecoder().decode(location.getBytes(StandardCharsets.UTF_8));
            return new String(des.doFinal(stringArr), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Any failure prints its stack trace and yields null, so the slot in decodedStrings stays
        // null.
        return null;
    }

    private static String decryptDes(String location, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            // DES needs an 8-byte key, so the digest is cut to its first constants[6] = 8 bytes.
            SecretKeySpec signingKey = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)),
                    constants[6]),
                    "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[3], signingKey);
            byte[] stringArr = Base64.getDecoder().decode(location.getBytes(StandardCharsets.UTF_8));
            return new String(des.doFinal(stringArr), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input and then XORs each character with the key, cycling through the key
     * characters.
     */
    private static String xorDecode(String value, String key) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = value.toCharArray();
        int length = chars.length;

        for (int index = constants[0]; index < length; ++index) {
            char c = chars[index];
            // The key wraps around: with a 3-character key, the character at index 4 uses
            // keyChars[1].
            result.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return String.valueOf(result);
    }

    // Decoded strings used by the call site bootstrap
    private static void initDecodedStrings()
    {
        // The array has four slots, filled at indexes 0, 1, 2 and 3 (constants[3] is 2 and
        // constants[2] is 3).
        decodedStrings = new String[constants[4]];
        decodedStrings[constants[0]] = decryptString("", "");
        decodedStrings[constants[1]] = decryptString("", "");
        decodedStrings[constants[3]] = xorDecode("", "");
        decodedStrings[constants[2]] = decryptDes("", "");
    }

    // Call site descriptors, indexed by the name passed to the bootstrap method
    private static void initSymbols() {
        // Three descriptors: slot 0 comes from decodedStrings[3], and slots 1 and 2 come from the
        // same indexes.
        symbols = new String[constants[2]];
        symbols[constants[1]] = decodedStrings[constants[1]];
        symbols[constants[3]] = decodedStrings[constants[3]];
        symbols[constants[0]] = decodedStrings[constants[2]];
        // constants[0] is 0, so this array has no entries.
        classes = new Class[constants[0]];
    }

    /**
     * Links one call site by reading a descriptor from symbols, finding the named class and member
     * with the caller's Lookup, and wrapping the handle in a ConstantCallSite.
     */
    private static CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lhs, String name, java.lang.invoke.MethodType rhs)
    throws NoSuchMethodException, IllegalAccessException
    {
        try
        {
            // Splitting on decodedStrings[0] gives the parts: [0] class name, [1] member name, [2]
            // method descriptor or type index, and [3] a marker whose length is read below.
            String[] parts = symbols[Integer.parseInt(name)].split(decodedStrings[constants[0]]);
            Class<?> c = Class.forName(parts[constants[0]]);
            String methodName = parts[constants[1]];
            MethodHandle method;
            // the length of the last part selects the kind of member handle
            int flag = parts[constants[2]].length();
            if (flag <= constants[3])
            {
                MethodType mt = MethodType.fromMethodDescriptorString(parts[constants[3]], ModuleAction.class.getClassLoader());
                if (flag == constants[3]) method = lhs.findVirtual(c, methodName, mt);
                else method = lhs.findStatic(c, methodName, mt);
            }
            else
            {
                // For field access, parts[2] holds an index into classes instead of a method
                // descriptor.
                Class<?> t = classes[Integer.parseInt(parts[constants[3]])];
                if (flag == constants[2]) method = lhs.findGetter(c, methodName, t);
                else if (flag == constants[4]) method = lhs.findStaticGetter(c, methodName, t);
                else if (flag == constants[5]) method = lhs.findSetter(c, methodName, t);
                else method = lhs.findStaticSetter(c, methodName, t);
            }
            return new ConstantCallSite(method);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Any exception is printed and null is returned, which invokeBootstrap then turns into a
        // BootstrapMethodError.
        return null;
    }

    /**
     * Cell 1 caches the handle to bootstrap, shared by all four call helpers.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage link = Linkage.cells.get( 1);
        if (link == null)
        try
        {
            // The lookup type (Lookup, String, MethodType) returning CallSite matches bootstrap's
            // signature.
            link = Linkage.keep(1, MethodHandles.lookup().findStatic(ModuleAction.class,"",MethodType.methodType(CallSite.class,(Class<?>[]) new Class[]{MethodHandles.Lookup.class,String.class,MethodType.class})), null);
        } catch (ReflectiveOperationException exception)
        {
            // Reflective failures are converted to a LinkageError so they can be cached and
            // rethrown by get.
            link = Linkage.keep(1, null, Linkage.failure(exception));
        }
        catch (LinkageError ERROR){
            link = Linkage.keep(1, null, ERROR);
        }
        return (MethodHandle) link.get();
    }

    private static void dispatchAsync(CloudBasedCore handle, Runnable task)
    {
        Linkage entry = Linkage.cells.get(3);
        if (entry == null)
        try
        {
            // The expected type is (CloudBasedCore, Runnable)void, and invokeBootstrap rejects a
            // call site whose target type differs.
            entry = Linkage.keep(3, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class,(Class<?>[]) new Class[]{CloudBasedCore.class,Runnable.class})), null);
        } catch (LinkageError ERROR)
        {
            entry = Linkage.keep(3, null, ERROR);
        }

        try
        {
            CallSite selector = (CallSite) entry.get();
            // invokeExact needs the target type to match exactly, which the type check during
            // linking guarantees.
            selector.getTarget().invokeExact(handle, task);
        }
        catch (Throwable t)
        {
            // Failures from the target, and a cached LinkageError, are rethrown unchanged without
            // wrapping.
            throw Linkage.pass(t);
        }
    }

    private static CloudBasedCore resolveCoreAsync()
    {
        Linkage entry = Linkage.cells.get(4);
        if (entry == null)
            try
            {
                // A zero-argument target returning CloudBasedCore, cached in cell 4.
                entry = Linkage.keep(4, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(CloudBasedCore.class)), null);
            } catch (LinkageError ERROR)
            {
                entry = Linkage.keep(4, null, ERROR);
            }

        try
        {
            CallSite selector = (CallSite) entry.get();
            // The cast fixes the symbolic return type to CloudBasedCore, which invokeExact
            // requires.
            CloudBasedCore ret = (CloudBasedCore) selector.getTarget().invokeExact();
            return ret;
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 0 and the same steps as dispatchAsync: link once, cache the site or the error,
     * then invoke exactly.
     */
    private static void dispatchSync(CloudBasedCore core, Runnable task) {
        Linkage linkage = Linkage.cells.get(0);

        if (linkage == null) {
            try {
                MethodType methodType = MethodType.methodType(void.class,
                        CloudBasedCore.class, Runnable.class);
                Object result = Linkage.invokeBootstrap(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        methodType);
                linkage = Linkage.keep(0, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }

        try {
            CallSite callSite = (CallSite) linkage.get();
            callSite.getTarget().invokeExact(core, task);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 2 and mirrors resolveCoreAsync: a zero-argument target that returns the core.
     */
    private static CloudBasedCore resolveCoreSync() {
        Linkage entry = Linkage.cells.get(2);

        if (entry == null)
            try {
                Object ret = Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(CloudBasedCore.class));
                entry = Linkage.keep(2, ret, null);
            } catch (LinkageError ERROR) {
                entry = Linkage.keep(2, null, ERROR);
            }
        try {
            CallSite selector = (CallSite) entry.get();
            CloudBasedCore ret = (CloudBasedCore) selector.getTarget().invokeExact();

            return ret;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Holds either a linked value or the error from linking it; at most one is set by the callers.
     */
    private static final class Linkage {
        // one cell per call site, so each site is linked independently
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);

        private final Object value;

        private final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // Stores the first linkage result of a cell and returns the stored one
        public static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage link = null;
            Linkage entry = new Linkage(value, error);
            // Compare-and-set from null means the first thread to link a cell wins, and later
            // racers get the stored entry, so every caller sees one result.
            if (cells.compareAndSet(cell, link, entry)) link = entry;
            else link = cells.get(cell);
            return link;
        }

        public Object get() {
            // A cached error is thrown again on every access instead of linking again.
            if (error != null)
                throw error;
            else return value;
        }

        // Converts a reflective exception into the matching linkage error
        public static LinkageError failure(ReflectiveOperationException toCast) {
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // error, for example NoSuchMethodException becomes NoSuchMethodError.
            if (toCast.getCause() instanceof LinkageError)
                return (LinkageError) toCast.getCause();

            LinkageError res = new IncompatibleClassChangeError(toCast.getMessage());
            if (toCast instanceof IllegalAccessException)
                res = new IllegalAccessError(toCast.getMessage());
            if (toCast instanceof NoSuchMethodException)
                res = new NoSuchMethodError(toCast.getMessage());
            if (toCast instanceof NoSuchFieldException)
                res = new NoSuchFieldError(toCast.getMessage());
            // The cause is kept for diagnosis, either the original cause or, if there is none, the
            // exception itself.
            res.initCause(toCast.getCause() == null ? toCast : toCast.getCause());
            return res;
        }

        // Runs the bootstrap method and checks the call site it returns
        public static Object invokeBootstrap(MethodHandle stub, Object... args) {
            try {
                // The args are (Lookup, name, MethodType), so args[2] is the type the call site
                // must have.
                Object ret = stub.invokeWithArguments(args);
                if (!(ret instanceof java.lang.invoke.CallSite))
                    throw new ClassCastException();
                CallSite site = (java.lang.invoke.CallSite) ret;
                if (!site.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return ret;
            } catch (Error e) {
                throw e;
            } catch (Throwable toCast) {
                // Errors pass through unchanged, while checked and runtime exceptions, including
                // the ClassCastException above, are wrapped in BootstrapMethodError, which is
                // itself a LinkageError.
                throw new BootstrapMethodError(toCast);
            }
        }

        /**
         * Runs a bootstrap stub and passes its result through an identity handle for the class in
         * args[2], which casts it to that type.
         */
        public static Object constant(MethodHandle stub, Object... args)
        {
            try
            {
                // the bootstrap method must take a Lookup as its first parameter
                if (stub.type().parameterCount() < 2 || stub.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                Object res = stub.invokeWithArguments(args);
                return java.lang.invoke.MethodHandles.identity((Class<?>)args[2]).invoke(res);
            }
            catch (Error e){
                throw e;
            }
            catch (Throwable x)
            {
                throw new BootstrapMethodError(x);
            }
        }

        // Rethrows any throwable without declaring it
        public static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // T is inferred as an unchecked type, so checked throwables escape without a throws
            // clause, and the RuntimeException return type lets callers write throw pass(t).
            throw (T) t;
        }
    }

}
