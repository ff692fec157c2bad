/*
 * Registers a help subcommand whose body is not called directly but through a lazily linked call
 * site. A static initializer fills an integer table, then a string table from two decoders, then a
 * symbol table. The bootstrap method splits a symbol entry into class, member, kind and type parts
 * and turns it into a method handle. dispatchHelp links that call site once through the Linkage
 * cache, then invokes it exactly with the CommandHelp.
 */
package net.galrevik.serverapi.internal.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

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

public class CoreCommand extends BaseCommand
{
    /**
     * Delimited entries looked up by bootstrap, which parses its name argument as a decimal index
     * into this array.
     */
    private static String[] symbols;
    /**
     * Small integers used as array indices, lengths and selectors by every other method, so they
     * must exist before anything else reads them.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter handles, picked by a numeric index in a symbol entry.
     */
    private static Class[] classTable;
    /**
     * Decoded text; slot 0 is the delimiter bootstrap splits on, slot 1 becomes the symbol entry.
     */
    private static String[] strings;

    static {
        // Order matters: initStrings indexes with constants, and initSymbols copies from strings,
        // so swapping calls would read null arrays.
        initConstants();
        initStrings();
        initSymbols();
    }

    private static void initConstants() {
        constants = new int[7];
        constants[0] = (141 + 112 - 193 + 91 ^ 2 + 66 - 14 + 105) & (0x84 ^ 0xBE ^ (0x13 ^ 0x21) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0xA0 ^ 0xA4;
        constants[5] = 124 ^ 0x79;
        constants[6] = 12 + 9 - -19 + 124 ^ 80 + 92 - 142 + 142;
    }

    /**
     * Hashes the key's UTF-8 bytes, resizes the digest to a fixed key length, Base64-decodes the
     * input and runs it through the cipher. Any exception is printed and null is returned.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // Arrays.copyOf cuts a longer digest down or zero-pads a shorter one to exactly
            // constants[6] bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each character with a key character chosen by a
     * counter that wraps around the key.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = constants[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int i1 = constants[0];
        while (i1 < length) {
            char c = cs[i1];
            // The counter moves with the input position and wraps by modulo, so with a
            // three-character key a counter of 4 uses key character 1.
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            i++;
            i1++;
        }
        return String.valueOf(sb);
    }

    /**
     * Slot 0 comes from the DES decoder and slot 1 from the XOR decoder; a failed DES decode
     * leaves slot 0 null.
     */
    private static void initStrings() {
        strings = new String[constants[3]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decryptXor("", "");
    }

    private static void initSymbols() {
        symbols = new String[constants[1]];
        // Bootstrap parses its name argument as the index into this array, so the name must be a
        // decimal index.
        symbols[constants[0]] = strings[constants[1]];
        classTable = new Class[constants[0]];
    }

    // Resolves a call site from an encoded "class, name, kind, descriptor" entry in the symbol table
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // Parts are class name, member name, a kind marker whose length picks the lookup, and
            // either a method descriptor or a classTable index.
            String[] split = symbols[Integer.parseInt(s)].split(strings[constants[0]]);
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            int length = split[constants[2]].length();
            // Marker lengths up to constants[3] mean a method: exactly that length is virtual,
            // shorter is static.
            if (length <= constants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]], CoreCommand.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            }
            else {
                // Longer markers mean a field accessor whose type comes from classTable: lengths
                // constants[2], constants[4] and constants[5] pick instance getter, static getter
                // and instance setter, any other length a static setter.
                Class typeLookup = classTable[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A constant call site keeps this handle as its target for good.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Returning null here makes Linkage.site fail its CallSite check, which it wraps in a
            // BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Help subcommand registered through the command framework's annotations; the optional
     * argument is a page number.
     */
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    @Subcommand("help")
    @HelpCommand
    public void onHelp(CommandHelp commandHelp) {
        dispatchHelp(commandHelp);
    }

    /**
     * Links cell 0 on first use and caches either the call site or the LinkageError, so later
     * calls reuse the site or rethrow the same error. invokeExact needs the target type to be
     * exactly (CommandHelp)void, which site has already checked.
     */
    private static void dispatchHelp(CommandHelp commandHelp) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // Anything the target throws, checked or not, is rethrown unchanged through pass.
        try { ((CallSite)linked.get()).getTarget().invokeExact(commandHelp); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    /**
     * Caches a static handle on this class with the bootstrap signature in cell 1, turning
     * reflective exceptions into LinkageErrors first.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CoreCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, matching bootstrap's parameters.
     */
    private static MethodType bootstrapType() {
        Class<?>[] p = new Class[3];
        p[0] = MethodHandles.Lookup.class;
        p[1] = String.class;
        p[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, p);
    }

    /**
     * (CommandHelp)void, the exact type dispatchHelp invokes with.
     */
    private static MethodType helpType() {
        Class<?>[] p = new Class[1];
        p[0] = CommandHelp.class;
        return MethodType.methodType(void.class, p);
    }

    // Caches each linked call site (or the error from linking it) once per slot
    private static final class Linkage {
        /**
         * Cell 0 holds the help call site and cell 1 the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, so threads racing on first use all
         * return whichever entry was stored first.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every call rather than retrying the link.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and rejects a result that is not a
         * CallSite or whose target type differs from arguments[2]. Errors pass through; other
         * throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        /**
         * Needs a bootstrap whose first parameter is a Lookup, and adapts its result to the class
         * in arguments[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        /**
         * Maps a reflective exception to its LinkageError counterpart; later checks override
         * earlier ones, so NoSuchMethodException becomes NoSuchMethodError and anything unmatched
         * becomes IncompatibleClassChangeError. An existing LinkageError cause is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError)thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof java.lang.NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof java.lang.NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast lets a checked Throwable escape undeclared; it never returns, and the
         * return type only lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
