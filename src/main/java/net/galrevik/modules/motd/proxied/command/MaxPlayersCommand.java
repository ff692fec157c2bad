/*
 * Implements a proxy command, registered through the aikar command annotations under two aliases
 * and a permission node, that sets a maximum player count and reports the new value back to the
 * sender. Every call to another class goes through a private static helper that links a method
 * handle on first use. The helper gets the bootstrap method handle cached in slot 1, asks it for a
 * call site, stores the call site or the LinkageError in its own slot of Linkage.cells, then
 * invokes the target with invokeExact. The bootstrap reads each link's class, member, descriptor
 * and kind from bootstrapArgs. The static initializer fills bootstrapArgs from stringConstants,
 * which the decrypt and decode helpers produce using indexes from intConstants, so the three init
 * methods must run in that order before any helper is called.
 */
package net.galrevik.modules.motd.proxied.command;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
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

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CloudUtils;

/**
 * The alias string gives two alternative command names separated by a pipe, and the permission
 * node gates who may run it; the command framework reads both annotations.
 */
@CommandAlias("setmaxplayers|setmax")
@CommandPermission("system.maxplayers.set")
public class MaxPlayersCommand extends CoreCommand {

    @Default
    @Syntax("<Spieler>")
    @Description("Setze die max. Spieleranzahl")
    public static void onDefault(CommandSender commandSender, Integer slots) {
        APIPlayer player = getAPIPlayer(getCore(), commandSender);
        setMaxPlayers(getCloudUtils(getCoreAgain()), unboxInt(slots));
        sendMessage(player,
                toString(appendString(appendObject(appendStringAgain(appendStringOnce(new StringBuilder(), getName(player)),
                                stringConstants[intConstants[0]]),
                        slots), stringConstants[intConstants[1]])));
    }

    /**
     * Index table used in place of literal integers; the other static arrays and many subscripts
     * read it, so it must be filled first. Entry i equals i for 0 through 5 and 11 through 13,
     * while entries 6 to 10 hold 10, 8, 6, 7 and 9.
     */
    private static int[] intConstants;
    /**
     * Thirteen decoded strings: entry 2 is the separator that bootstrap splits on, entries 0 and 1
     * are the message text around the slot count, and entries 3 to 12 are copied into
     * bootstrapArgs.
     */
    private static String[] stringConstants;
    /**
     * Field types for the getter and setter kinds in bootstrap, indexed by the number in the third
     * part of an entry.
     */
    private static Class[] classConstants;
    /**
     * One encoded link description per call site number; bootstrap picks an entry by parsing the
     * call site's name as an index.
     */
    private static String[] bootstrapArgs;

    static {
        // Order matters: the string decoders and the array sizes read intConstants, and
        // initBootstrapArgs copies from stringConstants, so swapping these calls would index a
        // null array.
        initIntConstants();
        initStringConstants();
        initBootstrapArgs();
    }

    private static void initBootstrapArgs() {
        // Ten slots, since intConstants[6] is 10, filled in shuffled order. Tracing the
        // subscripts, the slots receive stringConstants 3 through 12 and each of slots 0 to 9 is
        // set exactly once: for example slot 0 gets stringConstants[12] and slot 3 gets
        // stringConstants[3].
        bootstrapArgs = new String[intConstants[6]];
        bootstrapArgs[intConstants[3]] = stringConstants[intConstants[3]];
        bootstrapArgs[intConstants[2]] = stringConstants[intConstants[4]];
        bootstrapArgs[intConstants[7]] = stringConstants[intConstants[5]];
        bootstrapArgs[intConstants[4]] = stringConstants[intConstants[8]];
        bootstrapArgs[intConstants[9]] = stringConstants[intConstants[9]];
        bootstrapArgs[intConstants[8]] = stringConstants[intConstants[7]];
        bootstrapArgs[intConstants[1]] = stringConstants[intConstants[10]];
        bootstrapArgs[intConstants[10]] = stringConstants[intConstants[6]];
        bootstrapArgs[intConstants[5]] = stringConstants[intConstants[11]];
        bootstrapArgs[intConstants[0]] = stringConstants[intConstants[12]];
        classConstants = new Class[intConstants[0]];
    }

    /**
     * Returns the player for a core and a sender through call site slot 0. The sender is typed
     * Object because invokeExact requires the call to match getPlayerType exactly,
     * (CloudBasedCore, Object) returning APIPlayer; changing the parameter type or dropping the
     * cast raises WrongMethodTypeException.
     */
    private static APIPlayer getAPIPlayer(CloudBasedCore cloudBasedCore, Object condyResult) {
        Linkage link;
        CallSite callSite;
        // A null slot means this site has not been linked yet; concurrent first calls may both
        // link, but keep lets only the first result stay.
        link = Linkage.cells.get(0);
        if (link == null) {
            try {
                // Links once and caches the result; a LinkageError is cached as well, so a site
                // that failed to link rethrows the same error on every later call instead of
                // retrying.
                link = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(0, null, ex);
            }
        }
        try {
            // get rethrows a cached error at this point; the catch sends that error, and any
            // exception from the target, out unchanged through pass.
            callSite = (CallSite) link.get();
            return (APIPlayer) callSite.getTarget().invokeExact(cloudBasedCore, condyResult);
        } catch (Throwable thrown) {
            // pass always throws, so this throw is never reached; it only tells the compiler that
            // the method ends here.
            throw Linkage.pass(thrown);
        }
    }

    private static void initStringConstants() {
        // Thirteen slots, from intConstants[13], and each index 0 to 12 is assigned once by one of
        // three decoders that take a ciphertext and a key. The two cipher-based decoders print a
        // stack trace and yield null on failure, while decodeXor lets its exceptions escape and
        // would fail class initialization.
        stringConstants = new String[intConstants[13]];
        stringConstants[intConstants[0]] = decryptDesNoAlgorithm("", "");
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decryptDesNoAlgorithm("", "");
        stringConstants[intConstants[3]] = decryptDesNoAlgorithm("", "");
        stringConstants[intConstants[4]] = decryptDesNoAlgorithm("", "");
        stringConstants[intConstants[5]] = decodeXor("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decryptDesNoAlgorithm("", "");
        stringConstants[intConstants[7]] = decryptDesNoAlgorithm("", "");
        stringConstants[intConstants[10]] = decodeXor("", "");
        stringConstants[intConstants[6]] = decodeXor("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[12]] = decodeXor("", "");
    }

    // Resolves a call site from the encoded "class, member, descriptor, kind" entry selected by name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name is an index into bootstrapArgs, and the entry is split on
            // stringConstants[2] into four parts: declaring class, member name, a descriptor or
            // field-type index, and a kind string whose length alone selects the lookup.
            String[] info = bootstrapArgs[Integer.parseInt(name)].split(stringConstants[intConstants[2]]);
            Class<?> declaringClass = Class.forName(info[intConstants[0]]);
            String memberName = info[intConstants[1]];
            MethodHandle methodHandle = null;
            // Kind by length: 3 is an instance getter, 4 a static getter, 5 an instance setter,
            // any other length above 2 a static setter, 2 a virtual method, and anything shorter a
            // static method.
            int opcode = info[intConstants[3]].length();
            if (opcode > intConstants[2]) {
                // For fields the third part is a number into classConstants that gives the field
                // type.
                Class<?> fldType = classConstants[Integer.parseInt(info[intConstants[2]])];
                if (opcode == intConstants[3]) {
                    methodHandle = lookup.findGetter(declaringClass, memberName, fldType);
                } else if (opcode == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(declaringClass, memberName, fldType);
                } else if (opcode == intConstants[5]) {
                    methodHandle = lookup.findSetter(declaringClass, memberName, fldType);
                } else {
                    methodHandle = lookup.findStaticSetter(declaringClass, memberName, fldType);
                }
            } else {
                // For methods the third part is a JVM method descriptor, resolved with this
                // class's loader so that the plugin's own types can appear in it.
                MethodType methodType = MethodType.fromMethodDescriptorString(info[intConstants[2]], MaxPlayersCommand.class.getClassLoader());
                if (opcode == intConstants[2]) {
                    methodHandle = lookup.findVirtual(declaringClass, memberName, methodType);
                } else {
                    methodHandle = lookup.findStatic(declaringClass, memberName, methodType);
                }
            }
            // A ConstantCallSite fixes the target for good, which is what lets each helper cache
            // its site once and reuse it.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Applies the slot count through slot 3 with the exact type (CloudUtils, int) returning void;
     * the int arrives already unboxed by unboxInt.
     */
    private static void setMaxPlayers(CloudUtils cloudUtils, int slots) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(3);
        if (link == null) {
            try {
                link = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setMaxPlayersType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(3, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            callSite.getTarget().invokeExact(cloudUtils, slots);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Base64-decodes the ciphertext and decrypts it with a key made from the whole digest of the
     * UTF-8 secret; mode intConstants[2], which is 2, is Cipher.DECRYPT_MODE. Unlike decryptDes it
     * keeps the digest at full length. A failure such as bad Base64 or bad padding prints the
     * trace and returns null.
     */
    private static String decryptDesNoAlgorithm(String ciphertext, String secret) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("");
            byte[] keyBytes = md5.digest(secret.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], key);
            byte[] encryptedBytes = Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the cloud utilities for a core through slot 4, with the exact type (CloudBasedCore)
     * returning CloudUtils.
     */
    private static CloudUtils getCloudUtils(CloudBasedCore cloudBasedCore) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(4);
        if (link == null) {
            try {
                link = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", cloudUtilsType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(4, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (CloudUtils) callSite.getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same method type as getCore but its own slot, 5; every call site needs a distinct slot
     * index, so two helpers must never share one even when their types match.
     */
    private static CloudBasedCore getCoreAgain() {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(5);
        if (link == null) {
            try {
                link = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(5, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (CloudBasedCore) callSite.getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one linking outcome per call site slot: either the linked value or the LinkageError
     * that prevented linking.
     */
    private static final class Linkage {
        /**
         * Fourteen slots: slot 1 holds the bootstrap method handle, and slots 0 and 2 to 13 each
         * hold one helper's call site.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(Object o, LinkageError linkageError) {
            this.value = o;
            this.error = linkageError;
        }

        /**
         * compareAndSet from null makes the first stored outcome win; reading the slot back means
         * a thread that lost the race uses the winner's object, so all callers share one call
         * site.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage linkage = new Linkage(value, error);
            cells.compareAndSet(index, null, linkage);
            return cells.get(index);
        }

        /**
         * Only one of the two fields is set by the callers; the error takes precedence, so a
         * cached failure is rethrown on each use.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * args are the lookup, name and requested type, in bootstrap's parameter order. The result
         * must be a CallSite whose target type equals args[2], the type the helper passes to
         * invokeExact, so a mismatch fails here at link time instead of at the call.
         */
        static Object link(MethodHandle bootstrapper, Object... args) {
            try {
                Object made = bootstrapper.invokeWithArguments(args);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                CallSite callSite = (CallSite) made;
                if (!callSite.getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrapper, Object... args) {
            try {
                if (bootstrapper.type().parameterCount() < 2 ||
                        bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                MethodHandle identity = MethodHandles.identity((Class) args[2]);
                return identity.invoke(bootstrapper.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError: a LinkageError cause is
         * returned as is; otherwise an IncompatibleClassChangeError is replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError according to the exception
         * type. The new error keeps the underlying cause, or the exception itself when there is
         * none.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            } else {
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
                error.initCause(ex.getCause() == null ? ex : ex.getCause());
                return error;
            }
        }

        /**
         * Rethrows any Throwable, checked or not, without wrapping: the cast to E is unchecked and
         * erased, so the compiler does not ask for checked exceptions to be declared. It never
         * returns normally.
         */
        static <E extends Throwable> RuntimeException pass(Throwable e) throws E {
            throw (E) e;
        }

        static {
            // The size must cover the highest slot index in use, 13.
            cells = new AtomicReferenceArray<>(14);
        }
    }

    /**
     * No parameters, returning CloudBasedCore; shared by getCore and getCoreAgain.
     */
    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[]{});
    }

    private static MethodType toStringType() {
        Class<?>[] classes = new Class[1];
        classes[intConstants[0]] = StringBuilder.class;
        return MethodType.methodType(String.class, classes);
    }

    /**
     * Must equal the static types at setMaxPlayers' invokeExact call, (CloudUtils, int) returning
     * void.
     */
    private static MethodType setMaxPlayersType() {
        Class<?>[] types = new Class[2];
        types[intConstants[0]] = CloudUtils.class;
        types[intConstants[1]] = int.class;
        return MethodType.methodType(void.class, types);
    }

    private static MethodType getPlayerType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = CloudBasedCore.class;
        parameters[1] = Object.class;
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * The shape the bootstrap method must have, matching bootstrap's own signature; findStatic in
     * bootstrapHandle fails if the two differ.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Finds the static bootstrap method once and caches it in slot 1. A lookup failure is turned
     * into a LinkageError by failure and cached, so every helper that links afterwards gets that
     * same error from get.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(MaxPlayersCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                link = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                link = Linkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType cloudUtilsType() {
        return MethodType.methodType(CloudUtils.class, new Class[]{CloudBasedCore.class});
    }

    /**
     * Converts the builder to a String through slot 8.
     */
    private static String toString(StringBuilder stringBuilder) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(8);
        if (link == null) {
            try {
                link = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(8, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (String) callSite.getTarget().invokeExact(stringBuilder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gets the core, with no arguments, through slot 2.
     */
    private static CloudBasedCore getCore() {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(2);
        if (link == null) {
            try {
                link = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(2, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (CloudBasedCore) callSite.getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by three append helpers, each of which still keeps its own slot: 9, 11 and 12.
     */
    private static MethodType appendStringType() {
        Class<?>[] types = new Class[2];
        types[intConstants[0]] = StringBuilder.class;
        types[intConstants[1]] = String.class;
        return MethodType.methodType(StringBuilder.class, types);
    }

    /**
     * The Object parameter lets the Integer slot count be appended without unboxing it first.
     */
    private static MethodType appendObjectType() {
        Class<?>[] types = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, types);
    }

    /**
     * Unboxes through slot 6 with the exact type (Integer) returning int.
     */
    private static int unboxInt(Integer integer) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(6);
        if (link == null) {
            try {
                link = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(6, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (int) callSite.getTarget().invokeExact(integer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType unboxIntType() {
        Class<?>[] paramClasses = new Class[1];
        paramClasses[intConstants[0]] = Integer.class;
        return MethodType.methodType(int.class, paramClasses);
    }

    /**
     * Appends any object through slot 10; onDefault uses it for the slot count.
     */
    private static StringBuilder appendObject(StringBuilder stringBuilder, Object o) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(10);
        if (link == null) {
            try {
                link = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(10, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (StringBuilder) callSite.getTarget().invokeExact(stringBuilder, o);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendStringAgain(StringBuilder stringBuilder, String s) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(11);
        if (link == null) {
            try {
                link = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(11, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (StringBuilder) callSite.getTarget().invokeExact(stringBuilder, s);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each char with the key
     * char at the same position modulo the key length, cycling through the key. With a three-char
     * key, the char at index 4 uses key char 4 % 3 = 1. Unlike the cipher decoders it has no
     * catch, so malformed Base64 throws.
     */
    private static String decodeXor(String base64encoded, String key) {
        byte[] decodedBytes = Base64.getDecoder().decode(base64encoded.getBytes(StandardCharsets.UTF_8));
        String str = new String(decodedBytes, StandardCharsets.UTF_8);

        StringBuilder decrypted = new StringBuilder();
        int keyIndex = intConstants[0];

        for (char c : str.toCharArray()) {
            // toCharArray copies the key again for every character; the result is unchanged, only
            // the work repeats.
            decrypted.append((char) (c ^ key.toCharArray()[keyIndex % key.length()]));
            keyIndex++;
        }
        return String.valueOf(decrypted);
    }

    /**
     * Appends a string through slot 12; onDefault uses it first, for the player's name.
     */
    private static StringBuilder appendStringOnce(StringBuilder stringBuilder, String s) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(12);
        if (link == null) {
            try {
                link = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(12, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (StringBuilder) callSite.getTarget().invokeExact(stringBuilder, s);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Sends the finished text to the player through slot 7, with the exact type (APIPlayer,
     * String) returning void.
     */
    private static void sendMessage(APIPlayer apiPlayer, String s) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(7);
        if (link == null) {
            try {
                link = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(7, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            callSite.getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends a string through slot 9; onDefault uses it last, for stringConstants[1].
     */
    private static StringBuilder appendString(StringBuilder stringBuilder, String s) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(9);
        if (link == null) {
            try {
                link = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(9, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (StringBuilder) callSite.getTarget().invokeExact(stringBuilder, s);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Reads the player's name through slot 13, with the exact type (APIPlayer) returning String.
     */
    private static String getName(APIPlayer apiPlayer) {
        Linkage link;
        CallSite callSite;
        link = Linkage.cells.get(13);
        if (link == null) {
            try {
                link = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError ex) {
                link = Linkage.keep(13, null, ex);
            }
        }
        try {
            callSite = (CallSite) link.get();
            return (String) callSite.getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType nameType() {
        Class<?>[] paramClasses = {APIPlayer.class};
        return MethodType.methodType(String.class, paramClasses);
    }

    private static MethodType sendMessageType() {
        Class<?>[] paramClasses = new Class[2];
        paramClasses[intConstants[0]] = APIPlayer.class;
        paramClasses[intConstants[1]] = String.class;
        return MethodType.methodType(void.class, paramClasses);
    }

    /**
     * Must run before the other init methods, since they read this table for array sizes and
     * subscripts.
     */
    private static void initIntConstants() {
        intConstants = new int[14];
        // Evaluates to 0: each of the two XOR groups comes to 0x08, and 0x08 AND its complement is
        // 0.
        intConstants[0] = (0x89 ^ 0xbb ^ (0xaf ^ 0x95)) & (0xf1 ^ 0x88 ^ (0x22 ^ 0x53) ^ ~(0x0 ^ 0x0 ^ (0x0 ^ 0x0 ^ 0x0 ^ 0x0 ^ 0x0)));
        // Evaluates to 1, since every term but the last is zero.
        intConstants[1] = (0x0 ^ 0x0 ^ 0x0 ^ 0x0 ^ 0x0 ^ 0x0) ^ (0x0 ^ 0x0 ^ 0x0 ^ 0x0) ^ (0x0 ^ 0x0 ^ 0x0 ^ 0x0 ^ 0x1);
        // The lengths of two- and three-space literals, so entries 2 and 3 hold 2 and 3.
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 10;
        intConstants[7] = 8;
        intConstants[8] = 6;
        intConstants[9] = 7;
        intConstants[10] = 9;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
    }

    /**
     * Works like decryptDesNoAlgorithm but cuts the digest to its first intConstants[7] bytes,
     * that is 8, the key size DES takes, and names DES for both the key and the cipher. On failure
     * it prints the trace and returns null.
     */
    private static String decryptDes(String ciphertext, String secret) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("");
            byte[] keyBytes = md5.digest(secret.getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes8Bytes = Arrays.copyOf(keyBytes, intConstants[7]);
            SecretKeySpec key = new SecretKeySpec(keyBytes8Bytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], key);
            byte[] decodedBytes = Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
