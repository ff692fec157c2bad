/*
 * Routes the module's lifecycle and instance lookup through method handles that are linked at run
 * time instead of through direct calls. Each site$N method reads its own Linkage cell and, on
 * first use, runs the bootstrap handle to turn a member-reference string into a ConstantCallSite,
 * whose target it then calls with invokeExact. The member references come from strings decoded in
 * the static initializer, which must run initIntConstants, initStringConstants and initMemberRefs
 * in that order because each one reads arrays the one before it filled. Linking failures are
 * cached as well, so a site that failed to link throws the same error on every later call.
 */
package net.galrevik.modules.archievements;

import co.aikar.commands.BaseCommand;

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

import net.galrevik.modules.Module;

public class AchievementModule extends Module {

    public static AchievementModule instance;

    /**
     * Returns whatever the target of cell 0 returns; that site is linked with the type
     * ()AchievementModule.
     */
    public static AchievementModule getInstance() {
        return site$0();
    }

    @Override
    public void load() {
        site$1(this);

        site$2();

        site$3(this, new AchievementCommand());

        site$4(this);
    }

    @Override
    public void unload() {
        // Calls cell 6 with this and then cell 7 with null, so the second target receives null as
        // its AchievementModule argument.
        site$5(this);

        site$6(null);
    }

    @Override
    public void reload() {
        // Calls cells 8 and 9 in that order, each with this as its only argument.
        site$7(this);

        site$8(this);
    }

    // Each site$N links its call site lazily through the bootstrap method and caches it in Linkage.cells.
    private static AchievementModule site$0() {
        // Cell 1 is kept for the bootstrap handle, which is why the remaining sites use cells 2 to
        // 9.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at the same time, keep's compareAndSet stores only the first
                // result and both threads get that stored cell, so a site stays tied to one call
                // site for the life of the class.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getInstanceType()), null);
            } catch (LinkageError error) {
                // The LinkageError is stored as the cell's result, so linked.get() below rethrows
                // it now and on every later call without trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to match getInstanceType exactly; without
            // the cast the call would be typed as returning Object and would throw
            // WrongMethodTypeException.
            return (AchievementModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass never returns; the throw in front of it only satisfies the compiler, and
            // checked throwables from the target escape unwrapped.
            throw Linkage.pass(t);
        }
    }

    private static void site$1(AchievementModule instance) {
        // Same pattern as site$0, using cell 2 and the type (AchievementModule)void; the argument
        // passed to invokeExact must be statically typed as AchievementModule to match.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void site$2() {
        // Cell 3 is linked with a type that has no parameters, so invokeExact is called with no
        // arguments.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void site$3(AchievementModule instance, BaseCommand command) {
        // Cell 4 takes both the module and the command; the parameter types declared here must
        // stay exactly AchievementModule and BaseCommand to match moduleCommandVoidType.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleCommandVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, command);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void site$4(AchievementModule instance) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void site$5(AchievementModule instance) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void site$6(AchievementModule instance) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void site$7(AchievementModule instance) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void site$8(AchievementModule instance) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // An error from this lookup is a LinkageError, so each site$N that called it catches the
        // error and caches it in its own cell as well as in cell 1.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(AchievementModule.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError so that they can
                // be cached and thrown in the same way as native linkage errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the signature of bootstrap: (Lookup, String, MethodType) returning CallSite.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType getInstanceType() {
        return MethodType.methodType(AchievementModule.class);
    }

    private static MethodType moduleVoidType() {
        return MethodType.methodType(void.class, AchievementModule.class);
    }

    private static MethodType voidType() {
        return MethodType.methodType(void.class);
    }

    private static MethodType moduleCommandVoidType() {
        return MethodType.methodType(void.class, AchievementModule.class, BaseCommand.class);
    }

    // Holds a linked value or the error raised while linking it.
    private static final class Linkage {
        /**
         * Ten cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 9 hold the call sites
         * of site$0 to site$8.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty cell; the result is read back so that the thread
         * that loses a race returns the winner's value.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is thrown again rather than wrapped, so callers see the same
            // LinkageError instance each time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and then checks, as the JVM does
         * for invokedynamic, that the result is a CallSite whose target type equals args[2].
         * Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object callSite = handle.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) callSite).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                // Accepts only handles with at least two parameters whose first parameter is a
                // Lookup; the result of the handle is then passed through identity on the class in
                // args[2], which converts it to that type.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2])
                        .invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is. Otherwise the default is
            // IncompatibleClassChangeError, and each later instanceof check replaces it with a
            // more specific error. The cause is set to the original cause if there is one, or else
            // to the exception itself.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause(ex.getCause() != null ? ex.getCause() : ex);
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // At each call site T is inferred as RuntimeException, so the compiler accepts the
            // call, and the erased cast lets checked exceptions through.
            throw (T) t;
        }
    }

    // Resolves a member reference (class, name, kind, descriptor or type index) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType descriptor) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The method name is parsed as an index into memberRefs, and the entry is split on
            // strings[ints[0]]. The fields are then read as follows: index[0] is the class name,
            // index[1] is the member name, index[3] is the kind field and index[2] holds a
            // descriptor or a type index.
            String[] index = memberRefs[Integer.parseInt(methodName)].split(strings[ints[0]]);
            Class<?> cls = Class.forName(index[ints[0]]);
            String member = index[ints[1]];
            MethodHandle methodHandle = null;
            // The kind is coded by the length of its field. A length of 2 gives findVirtual, 0 or
            // 1 gives findStatic, 3 gives a getter, 4 a static getter, 5 a setter, and 6 or more a
            // static setter. For example, a length of 2 parses index[2] as a method descriptor and
            // looks up an instance method.
            int type = index[ints[2]].length();
            if (type <= ints[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(index[ints[3]], AchievementModule.class.getClassLoader());
                if (type == ints[3]) methodHandle = lookup.findVirtual(cls, member, methodType);
                else methodHandle = lookup.findStatic(cls, member, methodType);
            } else {
                // Field types are looked up in types by parsed index; types has a single entry, so
                // any index other than 0 throws, and the exception is caught below.
                Class<?> rtype = types[Integer.parseInt(index[ints[3]])];
                if (type == ints[2]) methodHandle = lookup.findGetter(cls, member, rtype);
                else if (type == ints[4]) methodHandle = lookup.findStaticGetter(cls, member, rtype);
                else if (type == ints[5]) methodHandle = lookup.findSetter(cls, member, rtype);
                else methodHandle = lookup.findStaticSetter(cls, member, rtype);
            }
            // A ConstantCallSite's target can never change, which matches the one-time caching of
            // each cell.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e){
            e.printStackTrace();
        }

        // A null result is rejected by Linkage.site as not being a CallSite, so the site caches a
        // BootstrapMethodError.
        return null;
    }

    private static void initIntConstants() {
        // Index constants that the other methods use in place of literals; ints[i] is not always
        // i, because ints[2] is 3, ints[3] is 2, and ints[6] to ints[8] hold 8, 6 and 7.
        ints = new int[10];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 8;
        ints[7] = 6;
        ints[8] = 7;
        ints[9] = 231 ^ 238;
    }

    private static void initStringConstants() {
        // decodeXor reads ints[0], and the decryptors read ints[3] and ints[6], so ints must be
        // filled before this method runs.
        strings = new String[ints[9]];
        strings[ints[0]] = decryptCipher("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[3]] = decodeXor("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[8]] = decodeXor("", "");
        strings[ints[6]] = decryptCipher("", "");
    }

    private static void initMemberRefs() {
        // memberRefs gets ints[6] slots, which is eight, and each slot takes one decoded string in
        // a permuted order; a slot is null if its decoder failed.
        memberRefs = new String[ints[6]];
        memberRefs[ints[5]] = strings[ints[1]];
        memberRefs[ints[3]] = strings[ints[3]];
        memberRefs[ints[0]] = strings[ints[2]];
        memberRefs[ints[7]] = strings[ints[4]];
        memberRefs[ints[4]] = strings[ints[5]];
        memberRefs[ints[8]] = strings[ints[7]];
        memberRefs[ints[2]] = strings[ints[8]];
        memberRefs[ints[1]] = strings[ints[6]];
        // types holds the field types that bootstrap looks up by index; it has one entry.
        types = new Class[ints[1]];
        types[ints[0]] = AchievementModule.class;
    }

    static {
        // The order matters, because each method reads the arrays filled by the one before it.
        initIntConstants();
        initStringConstants();
        initMemberRefs();
    }

    /**
     * These declarations have no initializers, and that must stay so: an initializer placed here
     * would run after the static block above and overwrite the arrays it filled.
     */
    private static String[] strings;
    private static int[] ints;
    private static Class[] types;
    private static String[] memberRefs;

    private static String decodeXor(final String string, final String secret) {
        // The input is Base64-decoded and read as UTF-8 text, and then each char is XORed with the
        // secret's chars in turn, wrapping around. For example, with a three-char secret, the char
        // at position 5 uses secretChar[2].
        String str = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] secretChar = secret.toCharArray();
        int index = ints[0];
        for (char c : str.toCharArray())
            builder.append((char) (c ^ secretChar[index++ % secretChar.length]));
        return String.valueOf(builder);
    }

    private static String decryptCipher(final String string, final String secret) {
        // The key is a digest of the secret. ints[3] is 2, which is Cipher.DECRYPT_MODE. Any
        // exception is printed and null is returned, which leaves a null entry in strings.
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[3], key);
            return new String(des.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(final String string, final String secret) {
        try {
            // Arrays.copyOf cuts or pads the digest to ints[6] bytes, which is eight, the key
            // length that DES needs. Mode and failure handling are the same as in decryptCipher.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[3], key);
            return new String(des.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
