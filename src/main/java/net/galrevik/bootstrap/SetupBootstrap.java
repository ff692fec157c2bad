/*
 * Starts the setup program from the command line: it first runs a library loader, then constructs
 * and runs Setup if the one accepted argument is given, printing messages from a decoded string
 * table along the way. Every outside call goes through a private wrapper that links a method
 * handle on first use. The wrapper asks bootstrap for a ConstantCallSite, bootstrap reads a spec
 * string naming the owner class, member, descriptor and member kind, and the result is cached in a
 * Linkage cell. The static initializer must fill constants, then strings, then bootstrapSpecs,
 * because each later table is indexed by or copied from the earlier ones. A linking failure is
 * cached as an error and rethrown on each later call through that wrapper.
 */
package net.galrevik.bootstrap;

import java.io.PrintStream;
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

import net.galrevik.serverapi.utils.common.LibraryLoader;
import net.galrevik.setup.Setup;

public class SetupBootstrap {

    /**
     * Small integers used throughout as array indices, array sizes, the cipher mode and the DES
     * key length; filled first by initConstants.
     */
    private static int[] constants;
    /**
     * Field types looked up by index when a spec describes a field getter or setter.
     */
    private static Class[] classes;
    /**
     * Decoded text: messages and the argument to match in slots 0 to 4, the spec delimiter in slot
     * 5 and raw spec strings in slots 6 to 13.
     */
    private static String[] strings;
    /**
     * Eight spec strings, one per call-site index that bootstrap parses from its name argument.
     */
    private static String[] bootstrapSpecs;

    static {
        // Order matters: initStrings and the decoders index constants, and initBootstrapSpecs
        // copies entries out of strings.
        initConstants();
        initStrings();
        initBootstrapSpecs();
    }

    /**
     * Base64-decodes the message and decrypts it with DES, keyed by a digest of the UTF-8 key cut
     * to constants[7], which is 0xB9 ^ 0xB1 = 8 bytes, the DES key size. Any failure prints the
     * stack trace and yields null, and that null is what ends up in the string table.
     */
    private static String decryptDesWithDigest(String encryptedMessage, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Values come from string lengths and XORs of literals, for example 0x18 ^ 0x1C = 4 and
     * (45+125-60+28) ^ (56+130-169+123) = 138 ^ 140 = 6. Indices 0 to 14 hold 0, 1, -1, 2, 3, 4,
     * 5, 8, 6, 7, 9, 10, 11, 12, 13, and index 15 holds 14, the string table size.
     */
    private static void initConstants() {
        constants = new int[16];
        constants[0] = "   ".length() & ~"   ".length();
        constants[1] = " ".length();
        // The -1 here serves main as the selector for no accepted argument.
        constants[2] = -" ".length();
        constants[3] = "  ".length();
        constants[4] = "   ".length();
        constants[5] = 0x18 ^ 0x1C;
        constants[6] = 0x2E ^ 0x2B;
        constants[7] = 0xB9 ^ 0xB1;
        constants[8] = (45 + 125 - 60 + 28 ^ 56 + 130 - 169 + 123);
        constants[9] = (76 + 102 - 155 + 133 ^ 6 + 121 - 122 + 150);
        constants[10] = 0x68 ^ 0x61;
        constants[11] = (95 + 31 - -2 + 56 ^ 68 + 74 - 102 + 138);
        constants[12] = (81 + 99 - 66 + 59 ^ 140 + 37 - 18 + 7);
        constants[13] = 0xBF ^ 0xB3;
        constants[14] = (50 + 2 - 34 + 116 ^ 0 + 117 - 88 + 110);
        constants[15] = 0xA1 ^ 0xAF;
    }

    /**
     * Fills all 14 slots, 0 through 13, each from one of three decoders; each slot is independent,
     * so the assignment order does not matter.
     */
    private static void initStrings() {
        strings = new String[constants[15]];
        strings[constants[0]] = xorDecode("", "");
        strings[constants[1]] = decryptDesWithDigest("", "");
        strings[constants[3]] = decryptDesWithDigest("", "");
        strings[constants[4]] = xorDecode("", "");
        strings[constants[5]] = xorDecode("", "");
        strings[constants[6]] = decryptDesNoSalt("", "");
        strings[constants[8]] = decryptDesNoSalt("", "");
        strings[constants[9]] = decryptDesWithDigest("", "");
        strings[constants[7]] = xorDecode("", "");
        strings[constants[10]] = decryptDesNoSalt("", "");
        strings[constants[11]] = xorDecode("", "");
        strings[constants[12]] = xorDecode("", "");
        strings[constants[13]] = decryptDesNoSalt("", "");
        strings[constants[14]] = decryptDesNoSalt("", "");
    }

    /**
     * Base64-decodes the message as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, so with a 3-character key the fourth character
     * reuses key character 0.
     */
    private static String xorDecode(String encryptedMessage, String key) {
        encryptedMessage = new String(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starts at constants[0], which is 0, so the first message character pairs with the first
        // key character.
        int k = constants[0];
        for (char c : encryptedMessage.toCharArray()) {
            sb.append((char) (c ^ keyChars[k % keyChars.length]));
            ++k;
        }
        return String.valueOf(sb);
    }

    /**
     * Same decode-then-decrypt path as decryptDesWithDigest, except the whole digest becomes the
     * key bytes with no truncation, and the algorithm names come from the literals given; failures
     * print and return null.
     */
    private static String decryptDesNoSalt(String encryptedMessage, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            instance.init(constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void main(String[] args) {
        // Only Exception subtypes are caught here; an Error, including a cached LinkageError
        // rethrown by a wrapper, leaves main uncaught.
        try {
            invokeLoader(new LibraryLoader());
        } catch (Exception e) {
            // On loader failure, sends message 0 and reports the exception, then stops without
            // looking at the arguments.
            sendString(strings[constants[0]]);
            reportException(e);
            return;
        }
        // With no arguments, prints message 1 to the stream from getStdout and exits.
        if (args.length == 0) {
            printTo(getStdout(), strings[constants[1]]);
            return;
        }
        String argument = args[constants[0]];
        // Starts at -1, so any argument that fails either check below falls to the default branch.
        int selector = constants[2];
        // An argument is accepted only if stringToInt gives the case value and stringMatches then
        // confirms it against strings[2]; both checks must pass to set selector to 0.
        switch (stringToInt(argument)) {
            case 109329021: {
                if (stringMatches(argument, strings[constants[3]])) {
                    selector = constants[0];
                }
                break;
            }
        }
        switch (selector) {
            default: {
                // Unaccepted argument: print message 4 and finish.
                printToLast(getStdoutLast(), strings[constants[5]]);
                break;
            }
            case 0: {
                try {
                    // Prints message 3 before constructing and running Setup; an Exception from
                    // either step goes to reportExceptionAgain.
                    printToAgain(getStdoutAgain(), strings[constants[4]]);
                    Setup setup = new Setup();
                    runSetup(setup);
                } catch (Exception e) {
                    reportExceptionAgain(e);
                }

            }
        }
    }

    /**
     * Builds the target for one call site. The name is parsed as an index into bootstrapSpecs, and
     * the spec is split on strings[5]: part 0 is loaded with Class.forName as the owner and part 1
     * is the member name. Any exception prints and returns null, which Linkage.site rejects as not
     * a CallSite, so the calling wrapper ends up caching a BootstrapMethodError.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            String[] data = bootstrapSpecs[Integer.parseInt(name)].split(strings[constants[6]]);
            Class<?> owner = Class.forName(data[constants[0]]);
            String memberName = data[constants[1]];
            MethodHandle target = null;
            // The length of the fourth part selects the kind of member handle
            int type0 = data[constants[4]].length();
            // Lengths 0 and 1 mean a static method and 2 a virtual one; part 2 is then a method
            // descriptor resolved with this class's loader.
            if (type0 <= constants[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(data[constants[3]], SetupBootstrap.class.getClassLoader());
                if (type0 == constants[3]) target = lookup.findVirtual(owner, memberName, methodType);
                else target = lookup.findStatic(owner, memberName, methodType);
            } else {
                // For fields, part 2 is an index into classes, which holds only PrintStream at 0.
                // Lengths 3, 4 and 5 give a getter, static getter and setter, and anything longer
                // gives a static setter.
                Class<?> fieldType = classes[Integer.parseInt(data[constants[3]])];
                if (type0 == constants[4]) target = lookup.findGetter(owner, memberName, fieldType);
                else if (type0 == constants[5]) target = lookup.findStaticGetter(owner, memberName, fieldType);
                else if (type0 == constants[6]) target = lookup.findSetter(owner, memberName, fieldType);
                else target = lookup.findStaticSetter(owner, memberName, fieldType);
            }
            // A ConstantCallSite never changes its target, so caching it once per cell is enough.
            return new ConstantCallSite(target);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies strings 6 to 13 into spec slots 0 to 7, each slot being the index bootstrap is asked
     * for; must run after initStrings.
     */
    private static void initBootstrapSpecs() {
        bootstrapSpecs = new String[constants[7]];
        bootstrapSpecs[constants[3]] = strings[constants[8]];
        bootstrapSpecs[constants[6]] = strings[constants[9]];
        bootstrapSpecs[constants[8]] = strings[constants[7]];
        bootstrapSpecs[constants[0]] = strings[constants[10]];
        bootstrapSpecs[constants[1]] = strings[constants[11]];
        bootstrapSpecs[constants[4]] = strings[constants[12]];
        bootstrapSpecs[constants[5]] = strings[constants[13]];
        bootstrapSpecs[constants[9]] = strings[constants[14]];
        // Sized constants[1] = 1, enough for the single PrintStream entry at index 0.
        classes = new Class[constants[1]];
        classes[constants[0]] = PrintStream.class;
    }

    /**
     * Uses cell 0. On the first call it links a site of type (LibraryLoader)void through
     * bootstrap, and later calls reuse the cached site. A LinkageError while linking is stored in
     * the cell instead, so every later call rethrows that same error.
     */
    private static void invokeLoader(LibraryLoader header) {
        Linkage linkage = Linkage.cells.get(constants[0]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[0], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", libraryLoaderType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[0], null, error);
        }
        // invokeExact needs the argument and return types to match the site type exactly, which
        // Linkage.site has already checked.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(header);
        } catch (Throwable ex) {
            // Rethrows whatever the target threw, checked or unchecked, without wrapping it.
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 1 caches the handle to a static method of type (Lookup, String, MethodType)CallSite.
     * Reflective failures are turned into the matching LinkageError by Linkage.failure, so they
     * can be cached like other link errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(constants[1]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[1], MethodHandles.lookup().findStatic(SetupBootstrap.class, "", bootstrapMethodType()), null);
        } catch (ReflectiveOperationException ex) {
            linkage = Linkage.keep(constants[1], null, Linkage.failure(ex));
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[1], null, error);
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapMethodType() {
        // Size constants[4] = 3 matches the three bootstrap parameters placed at slots 0, 1 and 2.
        Class[] params = new Class[constants[4]];
        params[constants[0]] = MethodHandles.Lookup.class;
        params[constants[1]] = String.class;
        params[constants[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType libraryLoaderType() {
        // One slot, since the loader is the only argument.
        Class[] params = new Class[constants[1]];
        params[constants[0]] = LibraryLoader.class;
        return MethodType.methodType(void.class, params);
    }

    /**
     * Same link-once pattern on cell 2, with a (String)void site.
     */
    private static void sendString(String mString) {
        Linkage linkage = Linkage.cells.get(constants[3]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[3], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[3], null, error);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(mString);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType stringType() {
        Class[] params = new Class[constants[1]];
        params[constants[0]] = String.class;
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 3, with an (Exception)void site; used when the library loader fails.
     */
    private static void reportException(Exception exception) {
        Linkage linkage = Linkage.cells.get(constants[4]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[4], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[4], null, error);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(exception);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType exceptionType() {
        Class[] params = new Class[constants[1]];
        params[constants[0]] = Exception.class;
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 4, with a (PrintStream, String)void site; shares its type with printToAgain and
     * printToLast but links and caches separately.
     */
    private static void printTo(PrintStream printStream, String str) {
        Linkage linkage = Linkage.cells.get(constants[5]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[5], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printStringType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[5], null, error);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(printStream, str);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType printStringType() {
        Class[] params = new Class[constants[3]];
        params[constants[0]] = PrintStream.class;
        params[constants[1]] = String.class;
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 5, with a site that takes nothing and returns a PrintStream; the cast gives invokeExact
     * the exact return type it needs.
     */
    private static PrintStream getStdout() {
        Linkage linkage = Linkage.cells.get(constants[6]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[6], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[6], null, error);
        }
        try {
            return (PrintStream) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType streamType() {
        // constants[0] is 0, so the type takes no parameters.
        return MethodType.methodType(PrintStream.class, new Class<?>[constants[0]]);
    }

    /**
     * Cell 6, with a (String)int site; the cast to int fixes the return type for invokeExact.
     */
    private static int stringToInt(String mString) {
        Linkage linkage = Linkage.cells.get(constants[8]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[8], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[8], null, error);
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(mString);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType stringToIntType() {
        Class[] params = new Class[constants[1]];
        params[constants[0]] = String.class;
        return MethodType.methodType(int.class, params);
    }

    /**
     * Cell 7, with a (String, Object)boolean site; main passes the argument and strings[2].
     */
    private static boolean stringMatches(String mString, Object obj) {
        Linkage linkage = Linkage.cells.get(constants[9]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[9], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[9], null, error);
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(mString, obj);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType stringObjectType() {
        Class[] params = new Class[constants[3]];
        params[constants[0]] = String.class;
        params[constants[1]] = Object.class;
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Cell 8, used on the accepted-argument path before Setup runs.
     */
    private static void printToAgain(PrintStream printStream, String str) {
        Linkage linkage = Linkage.cells.get(constants[7]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[7], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printStringType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[7], null, error);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(printStream, str);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 9, supplying the stream for printToAgain.
     */
    private static PrintStream getStdoutAgain() {
        Linkage linkage = Linkage.cells.get(constants[10]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[10], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[10], null, error);
        }
        try {
            return (PrintStream) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 10, with a (Setup)void site that is given the freshly built Setup.
     */
    private static void runSetup(Setup setup) {
        Linkage linkage = Linkage.cells.get(constants[11]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[11], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setupType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[11], null, error);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(setup);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType setupType() {
        Class[] params = new Class[constants[1]];
        params[constants[0]] = Setup.class;
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 11, reporting an Exception thrown while printing, constructing or running Setup.
     */
    private static void reportExceptionAgain(Exception exception) {
        Linkage linkage = Linkage.cells.get(constants[12]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[12], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[12], null, error);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(exception);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 12, printing the message for an unaccepted argument.
     */
    private static void printToLast(PrintStream printStream, String str) {
        Linkage linkage = Linkage.cells.get(constants[13]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[13], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printStringType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[13], null, error);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(printStream, str);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 13, the last of the fourteen cells.
     */
    private static PrintStream getStdoutLast() {
        Linkage linkage = Linkage.cells.get(constants[14]);
        if (linkage == null) try {
            linkage = Linkage.keep(constants[14], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(constants[14], null, error);
        }
        try {
            return (PrintStream) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    // Caches one linked call site (or its linkage failure) per cell
    private static final class Linkage {
        /**
         * Fourteen slots, indices 0 to 13, one for each wrapper above; an index outside this range
         * throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);

        /**
         * Set when linking succeeded; error is null in that case.
         */
        final Object value;
        /**
         * Set when linking failed; get then throws it instead of returning value.
         */
        final LinkageError error;

        Linkage(Object object, LinkageError error) {
            this.value = object;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first entry stored for an index, so if two threads link the same
         * cell at once, both use the winning entry returned by cells.get.
         */
        static Linkage keep(int i, Object object, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(object, error));
            return cells.get(i);
        }

        Object get() {
            // A cached failure is thrown again on every use; the link is not retried.
            if (error != null) throw error;
            else return value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and type, then requires a CallSite whose
         * target type equals the requested type at arguments[2]. Without this check a mismatch
         * would only show up later as a failed invokeExact. Errors pass through unchanged, and
         * anything else is wrapped in BootstrapMethodError so callers can cache it as a
         * LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                else if (!((CallSite) site).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                else return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for constant values: it requires a bootstrap with at least two parameters, the
         * first being Lookup. It invokes the bootstrap and passes the result through an identity
         * handle for the class in arguments[2], which casts or converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                else
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // Prefers a LinkageError already present as the cause. Otherwise it picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception class,
            // defaulting to IncompatibleClassChangeError, and chains the original cause, or the
            // exception itself when there is none.
            if (ex.getCause() instanceof LinkageError) return ((LinkageError) ex.getCause());
            else {
                LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException)
                    err = new IllegalAccessError(ex.getMessage());
                if (ex instanceof NoSuchMethodException)
                    err = new NoSuchMethodError(ex.getMessage());
                if (ex instanceof NoSuchFieldException)
                    err = new NoSuchFieldError(ex.getMessage());
                err.initCause(ex.getCause() == null ? ex : ex.getCause());
                return err;
            }
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Because T is erased, the cast is unchecked and the original throwable is thrown as
            // is. The RuntimeException return type lets callers write throw pass(ex) so the
            // compiler sees that branch end, though the method never returns.
            throw (T) t;
        }
    }
}
