/*
 * Serves the proxy's module management command. The reload subcommand finds a loaded module by the
 * name of its key class and reloads it, and the list subcommand sends the key class names of the
 * loaded modules. In reload and list, each core API call goes through a private static helper. On
 * first use, that helper asks the class's own bootstrap method for a call site, stores it in its
 * slot of Linkage.cells, and then invokes the target with invokeExact. The static initializer must
 * fill ints, then strings, then bootstrapNames before any helper runs, because bootstrap resolves
 * members from descriptors in bootstrapNames and all message texts come from strings.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.Module;
import net.galrevik.modules.ModuleHandler;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * The permission applies to every subcommand of the class, and both aliases reach the same
 * handlers.
 */
@CommandPermission("system.modules.manage")
@CommandAlias("bungeemodule|proxiedmodule")
public class BungeeModuleCommand extends CoreCommand {

    /**
     * Runs for "reload <Module>". moduleName is compared with the name that getClassName10 yields
     * for each key class of the module map, so what counts as a match is decided by the member
     * that namesMatch9's call site resolves to.
     */
    @Subcommand("reload")
    @Description("Lade ein Module neu")
    @CommandCompletion("@activeModules")
    @Syntax("<Module>")
    public void onReload(CommandSender sender, String moduleName) {
        // The sender is passed as a plain Object because the site linked for getApiPlayer0 has
        // type (CloudBasedCore, Object)APIPlayer, and invokeExact needs that exact static type.
        // All replies go to the returned APIPlayer, not to the sender.
        APIPlayer apiPlayer = getApiPlayer0(getCore1(), sender);
        Module module = null;
        // Builds the key iterator in one chain: a CloudBasedCore from a no-argument site, then a
        // ModuleHandler, a HashMap, its Set and an Iterator over it. Each step has its own helper
        // and cell, so the similar chain used for the lookup below links separately.
        Iterator iterator = iterateSet2(mapToSet3(getModuleMap4(getModuleHandler5(getCore6()))));
        // The loop does not stop at a match. Every key is checked and a later match replaces an
        // earlier one, so if two key classes both match, the one the iterator yields last is
        // reloaded.
        while (hasNext7(iterator)) {
            // The raw iterator yields Object, so this cast throws ClassCastException if the map
            // ever holds a key that is not a Class.
            Class moduleClass = (Class) next8(iterator);
            if (namesMatch9(getClassName10(moduleClass), moduleName)) {
                // The module is fetched through a fresh core, handler and map chain rather than
                // through the one being iterated. A null value stored under the key leaves module
                // null and ends in the not-found reply.
                module = (Module) mapGet11(getModuleMap12(getModuleHandler13(getCore14())), moduleClass);
            }
        }
        // Reached when no key matched or when the matched key mapped to null. The reply is the
        // player's name followed by strings[ints[3]], and nothing is reloaded.
        if(module == null){
            sendMessage15(apiPlayer, toString16(append17(append18(new StringBuilder(), getName19(apiPlayer)), strings[ints[3]])));
            return;
        }
        // Runs only with a non-null module. The success text is sent after reloadModule20 returns,
        // so an exception from the reload passes up unchanged through Linkage.pass and no
        // confirmation is sent.
        reloadModule20(module);
        sendMessage21(apiPlayer, toString22(append23(append24(new StringBuilder(), getName25(apiPlayer)), strings[ints[4]])));
    }

    /**
     * Runs for "list". It first collects every key class of the module map into one builder, then
     * sends two messages: a header around the core name, and the collected list.
     */
    @Subcommand("list")
    @Description("Liste alle geladenen Module auf")
    public void onList(CommandSender sender) {
        APIPlayer apiPlayer = getApiPlayer26(getCore27(), sender);
        // Shared with the lambda below, which appends into it for each map entry. It stays empty
        // when the map has no entries, so the list message then carries only its prefix.
        StringBuilder sb = new StringBuilder();
        forEach28(getModuleMap29(getModuleHandler30(getCore31())), (cls, module) -> {
            // The separator strings[ints[5]] is added only when something is already in the
            // builder, so it falls between entries and never before the first. For keys A and B
            // the result is prefix+A, then separator+prefix+B, where prefix is strings[ints[6]].
            if (!isEmpty32(toString33(sb))) append34(sb, strings[ints[5]]);
            // Only the key class is used. The module value handed to the lambda is ignored.
            append35(append36(sb, strings[ints[6]]), getClassName37((Class) cls));
        });
        // Header message: strings[ints[0]], then the String that the getCoreName43 site returns
        // for the core, then strings[ints[1]].
        sendMessage38(apiPlayer, toString39(append40(append41(append42(new StringBuilder(), strings[ints[0]]), getCoreName43(getCore44())), strings[ints[1]])));
        // List message: strings[ints[2]] followed by the text the lambda collected, read only
        // after forEach28 has returned.
        sendMessage45(apiPlayer, toString46(append47(append48(new StringBuilder(), strings[ints[2]]), toString49(sb))));
    }

    @Override
    @Default
    public void onHelp(CommandHelp help) {
        super.onHelp(help);
    }

    /**
     * Message texts and descriptor strings, filled once by initStrings. Both the command methods
     * and bootstrap index into it through ints.
     */
    private static String[] strings;
    /**
     * Descriptor table read by bootstrap. initNames fills it with entries copied from strings.
     */
    private static String[] bootstrapNames;
    /**
     * Index and size constants. They must be filled first, since every other initializer and both
     * decoders index with them.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter call sites, indexed by the number that bootstrap parses
     * from a descriptor's third part.
     */
    private static Class<?>[] classes;
    /**
     * Reverses a cycling XOR. The text is Base64-decoded to a UTF-8 string, then each char is
     * XORed with the key char at the same position modulo the key length. A three-char key, for
     * example, reuses its first char at positions 3, 6 and so on.
     */
    private static String decodeXor(String obj, String key) {
        // Decoding goes from Base64 bytes to a String, so the XOR works on chars, not bytes. Byte
        // sequences that are not valid UTF-8 are replaced during decoding, before the XOR is
        // applied.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The loop starts at index ints[0], and chars before that index are not copied into the
        // result.
        for (int i = ints[0], keyLen = keyChars.length; i < obj.length(); i++) {
            sb.append((char) (obj.charAt(i) ^ keyChars[i % keyLen]));
        }
        return sb.toString();
    }
    /**
     * Decrypts Base64 text with a key made from a message digest of the key string.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[2] is the length of a two-space string, that is two, which is the value of
            // Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKey);

            // doFinal decrypts the whole Base64-decoded input in one step, and the plaintext bytes
            // are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Printing the trace and returning null means a failed decrypt does not stop class
            // initialization. The null only shows up where that string is later used.
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Works like decryptDes, except that the digest is cut to ints[9] bytes with Arrays.copyOf and
     * both key and cipher use DES. copyOf pads with zero bytes if the digest is shorter than that.
     */
    private static String decryptDesHashed(String obj, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Decrypt mode again, since ints[2] is two.
            cipher.init(ints[2], secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptDes, any failure leaves a null in the caller's slot rather than an
            // exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the 28-slot constant table. The values are fixed expressions, so each index keeps the
     * same meaning on every run.
     */
    private static void initInts() {
        ints = new int[28];
        ints[0] = (0x81 ^ 0x97 ^ (0x63 ^ 0x78)) & (0xa4 ^ 0xbc ^ (0x86 ^ 0x93) ^ -" ".length());
        // Slots one to three hold the lengths of strings of one, two and three spaces, that is 1,
        // 2 and 3.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x22 ^ 0x70 ^ (0xd8 ^ 0x8e);
        ints[5] = 0x37 ^ 0x71 ^ (1 ^ 0x42);
        ints[6] = 41 + 9 - -110 + 23 ^ 111 + 92 - 111 + 85;
        ints[7] = 142 + 194 - 167 + 30 ^ 139 + 36 - 120 + 137;
        ints[8] = 0xa6 ^ 0xb5;
        ints[9] = 0x94 ^ 0x9c;
        ints[10] = 2 ^ 0xe;
        ints[11] = 0x56 ^ 0x5f;
        ints[12] = 0xb3 ^ 0x82 ^ (0x49 ^ 0x75);
        ints[13] = 0x38 ^ 0x32;
        ints[14] = 0x33 ^ 0x38;
        ints[15] = 0x2a ^ 0x24;
        ints[16] = 0x47 ^ 0x33 ^ (6 ^ 0x7d);
        ints[17] = 0x81 ^ 0x91;
        ints[18] = 0x24 ^ 0x35;
        ints[19] = 0x7e ^ 0x6c;
        ints[20] = 0xc ^ 0x42 ^ (0x64 ^ 0x3e);
        ints[21] = 0x94 ^ 0x81;
        ints[22] = "   ".length() ^ (0x25 ^ 0x30);
        ints[23] = 0x86 ^ 0xa7 ^ (6 ^ 0x30);
        ints[24] = 0x3b ^ 0x63 ^ (0xfc ^ 0xbc);
        ints[25] = 0xa4 ^ 0xbd;
        ints[26] = 0x85 ^ 0x8f ^ (0x66 ^ 0x76);
        ints[27] = 0x87 ^ 0xc6 ^ (0xc2 ^ 0x98);
    }
    private static void initStrings() {
        // Sized by ints[27]. Each slot is filled by one of the three decoders, and a decoder that
        // fails stores null in its slot.
        strings = new String[ints[27]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[3]] = decryptDesHashed("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[9]] = decodeXor("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[13]] = decodeXor("", "");
        strings[ints[14]] = decodeXor("", "");
        strings[ints[10]] = decodeXor("", "");
        strings[ints[12]] = decodeXor("", "");
        strings[ints[15]] = decryptDesHashed("", "");
        strings[ints[16]] = decryptDes("", "");
        strings[ints[17]] = decodeXor("", "");
        strings[ints[18]] = decodeXor("", "");
        strings[ints[19]] = decryptDes("", "");
        strings[ints[8]] = decodeXor("", "");
        strings[ints[20]] = decodeXor("", "");
        strings[ints[21]] = decryptDesHashed("", "");
        strings[ints[22]] = decryptDesHashed("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[24]] = decryptDes("", "");
        strings[ints[25]] = decodeXor("", "");
        strings[ints[26]] = decodeXor("", "");
    }
    /**
     * Copies descriptors out of strings into their bootstrap slots, so it has to run after
     * initStrings. A null copied here makes bootstrap's split throw; bootstrap catches that and
     * returns no call site.
     */
    private static void initNames() {
        // Call site descriptors, indexed by the name passed to the bootstrap method
        bootstrapNames = new String[ints[8]];
        // Destination and source indices differ, so a descriptor's bootstrap slot is not its
        // position in strings. Changing either side changes which member a call site resolves to.
        bootstrapNames[ints[5]] = strings[ints[9]];
        bootstrapNames[ints[10]] = strings[ints[11]];
        bootstrapNames[ints[12]] = strings[ints[13]];
        bootstrapNames[ints[6]] = strings[ints[14]];
        bootstrapNames[ints[14]] = strings[ints[10]];
        bootstrapNames[ints[15]] = strings[ints[12]];
        bootstrapNames[ints[13]] = strings[ints[15]];
        bootstrapNames[ints[1]] = strings[ints[16]];
        bootstrapNames[ints[9]] = strings[ints[17]];
        bootstrapNames[ints[3]] = strings[ints[18]];
        bootstrapNames[ints[16]] = strings[ints[19]];
        bootstrapNames[ints[18]] = strings[ints[8]];
        bootstrapNames[ints[2]] = strings[ints[20]];
        bootstrapNames[ints[11]] = strings[ints[21]];
        bootstrapNames[ints[4]] = strings[ints[22]];
        bootstrapNames[ints[0]] = strings[ints[23]];
        bootstrapNames[ints[7]] = strings[ints[24]];
        bootstrapNames[ints[17]] = strings[ints[25]];
        bootstrapNames[ints[19]] = strings[ints[26]];
        classes = new Class[ints[0]];
    }
    /**
     * Holds the outcome of linking one call site: either the resolved object or the LinkageError
     * that linking raised. A failure is therefore remembered and rethrown on each later call
     * instead of linking again.
     */
    private static final class Linkage {
        /**
         * One cell per helper. Cells 0 to 50 are used, with bootstrapHandle on cell 1 and each
         * helper whose name ends in N on cell N+1. A new helper needs a new cell and a larger
         * array, since a shared cell would hand it another helper's call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(51);

        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle. Callers pass null here
         * whenever they store an error.
         */
        final Object value;
        /**
         * Set only when linking failed. get rethrows this same instance each time.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell. When two threads link the same site at
         * once, the first store wins, and both continue with the stored Linkage even if the losing
         * caller's own result differed.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error rather than returning null, so a caller never invokes a missing
         * call site.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type). It accepts the result only if it
         * is a CallSite whose target type equals the requested type in arguments[2]; that check is
         * what lets the helpers use invokeExact with their fixed casts.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null from bootstrap, which it returns after printing an exception, fails this
                // test and becomes a BootstrapMethodError below.
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into a matching LinkageError subclass, so that
         * bootstrapHandle can cache and rethrow it like any other linking failure.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is, without wrapping.
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            // IncompatibleClassChangeError is the default. The checks below replace it for access,
            // missing-method and missing-field failures.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The new error's cause is the original cause when there is one, and otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without the compiler requiring it to be declared: T is inferred
         * as an unchecked type at the call and the cast is unchecked, so checked exceptions from a
         * target pass through unchanged. The RuntimeException return type lets callers write throw
         * Linkage.pass(...), which the compiler treats as ending the path.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    static {
        // Order matters. The decoders and every initializer index through ints, and initNames
        // copies from strings, so ints is filled first and bootstrapNames last.
        initInts();
        initStrings();
        initNames();
    }
    /**
     * Resolves the member for a call site. The name is parsed as an int into bootstrapNames, that
     * descriptor is split at the separator strings[ints[7]], and its parts give the owner class,
     * member name, type and a kind marker. The returned ConstantCallSite never changes target, so
     * the Linkage cached for it stays valid.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] split = bootstrapNames[Integer.parseInt(s)].split(strings[ints[7]]);

            // The owner class is loaded with Class.forName from the part at ints[0], using this
            // class's loader and initializing the class.
            final Class<?> classIn = Class.forName(split[ints[0]]);
            final String name = split[ints[1]];
            final MethodHandle methodHandle;

            // The length of the fourth part selects the kind of member handle
            int length = split[ints[3]].length();
            // A kind marker of length up to two means a method: exactly two selects findVirtual,
            // and a shorter one selects findStatic. A virtual target's type starts with the
            // receiver, so the helper's first parameter must be that receiver type.
            if(length <= ints[2]){
                // For methods, the third part is a JVM method descriptor, with its types resolved
                // through this class's loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[2]], BungeeModuleCommand.class.getClassLoader());
                if(length == ints[2]) methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                else methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }else{
                // For fields, the third part is instead a number indexing classes, which gives the
                // field type.
                Class<?> typeLookup = classes[Integer.parseInt(split[ints[2]])];
                // A marker of length three selects an instance getter, length ints[4] a static
                // getter, length ints[5] an instance setter, and any other length a static setter.
                if(length == ints[3]) methodHandle = lookup.findGetter(classIn, name, typeLookup);
                else if(length == ints[4]) methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                else if(length == ints[5]) methodHandle = lookup.findSetter(classIn, name, typeLookup);
                else methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
            }

            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Reflection and parse failures stop here and null is returned. The caller then sees
            // only a BootstrapMethodError, with this stack trace printed separately.
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Links lazily. If cell 0 is empty, it links a site of type (CloudBasedCore, Object)APIPlayer
     * through the bootstrap handle and stores it, or stores the LinkageError if linking fails;
     * later calls reuse the cell. onReload uses it to turn the sender into an APIPlayer.
     */
    private static APIPlayer getApiPlayer0(CloudBasedCore core1, Object p1) {
        // A plain read comes first, so after the first link there is no further synchronization or
        // retry.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                // The failure is cached, so every later call rethrows this error from linked.get()
                // instead of linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly the site's type. Here the arguments are statically
            // CloudBasedCore and Object and the result is cast to APIPlayer, matching signature1;
            // changing a cast or an argument type throws WrongMethodTypeException.
            return ((APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core1, p1));
        } catch (Throwable thrown) {
            // Exceptions from the target, checked or not, are rethrown unchanged.
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Looks up, once, a static method of this class shaped (Lookup, String, MethodType)CallSite,
     * and caches it in cell 1. Every other helper passes this handle to Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // MethodHandles.lookup() here carries this class's private access, which
                // findStatic needs for a private member.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BungeeModuleCommand.class, "", signature0()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted by Linkage.failure, so the cell holds a
                // LinkageError like the other helpers' cells do.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Returns the cached handle, or rethrows the cached error, for each later caller.
        return ((MethodHandle) linked.get());
    }
    /**
     * Bootstrap method type: Lookup, String and MethodType in, CallSite out. Used only by
     * bootstrapHandle.
     */
    private static MethodType signature0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    /**
     * Call type (CloudBasedCore, Object)APIPlayer, shared by getApiPlayer0 and getApiPlayer26.
     */
    private static MethodType signature1() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }
    /**
     * No-argument site returning CloudBasedCore, on cell 2, that feeds onReload's player lookup.
     * getCore6, getCore14, getCore27, getCore31 and getCore44 use the same signature, but each has
     * its own cell and links on its own.
     */
    private static CloudBasedCore getCore1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // With no arguments, invokeExact's call type is just the CloudBasedCore return that
            // the cast fixes.
            return ((CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type ()CloudBasedCore, shared by all six getCore helpers.
     */
    private static MethodType signature2() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }
    /**
     * Cell 3, type (Set)Iterator. onReload walks the key set through the iterator returned here.
     */
    private static Iterator iterateSet2(Set p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return ((Iterator) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (Set)Iterator, used only by iterateSet2.
     */
    private static MethodType signature3() {
        Class<?>[] parameters = {Set.class};
        return MethodType.methodType(Iterator.class, parameters);
    }
    /**
     * Cell 4, type (HashMap)Set. It gives onReload the set it iterates, taken from the map that
     * getModuleMap4 returns.
     */
    private static Set mapToSet3(HashMap p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return ((Set) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (HashMap)Set, used only by mapToSet3.
     */
    private static MethodType signature4() {
        Class<?>[] parameters = {HashMap.class};
        return MethodType.methodType(Set.class, parameters);
    }
    /**
     * Cell 5, type (ModuleHandler)HashMap. The map returned here is the one whose keys onReload
     * walks.
     */
    private static HashMap getModuleMap4(ModuleHandler p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return ((HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (ModuleHandler)HashMap, shared by getModuleMap4, getModuleMap12 and getModuleMap29.
     */
    private static MethodType signature5() {
        Class<?>[] parameters = {ModuleHandler.class};
        return MethodType.methodType(HashMap.class, parameters);
    }
    /**
     * Cell 6, type (CloudBasedCore)ModuleHandler: the step from core to handler in onReload's
     * iteration chain.
     */
    private static ModuleHandler getModuleHandler5(CloudBasedCore p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return ((ModuleHandler) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (CloudBasedCore)ModuleHandler, shared by getModuleHandler5, getModuleHandler13 and
     * getModuleHandler30.
     */
    private static MethodType signature6() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(ModuleHandler.class, parameters);
    }
    /**
     * Cell 7, the core at the start of onReload's iteration chain. It links separately from
     * getCore1 even though both have type ()CloudBasedCore.
     */
    private static CloudBasedCore getCore6() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return ((CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 8, type (Iterator)boolean. Its result is the loop condition in onReload.
     */
    private static boolean hasNext7(Iterator p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            // The cast is to primitive boolean so that the call type ends in boolean, as
            // signature7 does. A cast to Boolean would change the type and fail invokeExact.
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (Iterator)boolean, used only by hasNext7. It differs from signature8 only in its return
     * type.
     */
    private static MethodType signature7() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    /**
     * Cell 9, type (Iterator)Object. onReload casts each result to Class.
     */
    private static Object next8(Iterator p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            // The cast to Object is not redundant: it sets the call type's return to Object, as
            // signature8 requires.
            return ((Object) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (Iterator)Object, used only by next8.
     */
    private static MethodType signature8() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Cell 10, type (String, String)boolean. onReload passes the key class's name first and the
     * typed module name second, and a true result selects that key.
     */
    private static boolean namesMatch9(String p1, String p2) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (String, String)boolean, used only by namesMatch9.
     */
    private static MethodType signature9() {
        Class<?>[] parameters = {String.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    /**
     * Cell 11, type (Class)String. It gives onReload the name it compares for each key class.
     */
    private static String getClassName10(Class p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (Class)String, shared by getClassName10 and getClassName37, which supply names for
     * matching and for listing.
     */
    private static MethodType signature10() {
        Class<?>[] parameters = {Class.class};
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 12, type (HashMap, Object)Object. onReload passes the map and the matched key class,
     * then casts the result to Module.
     */
    private static Object mapGet11(HashMap p1, Object p2) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return ((Object) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (HashMap, Object)Object, used only by mapGet11. The key is typed Object, so the Class
     * is passed without a cast.
     */
    private static MethodType signature11() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Cell 13, the map step of onReload's lookup chain, linked apart from getModuleMap4.
     */
    private static HashMap getModuleMap12(ModuleHandler p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return ((HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 14, the handler step of that same lookup chain.
     */
    private static ModuleHandler getModuleHandler13(CloudBasedCore p1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return ((ModuleHandler) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 15, the core at the start of the lookup chain. A fresh core is fetched each time a key
     * matches.
     */
    private static CloudBasedCore getCore14() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return ((CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 16, type (APIPlayer, String)void. It sends onReload's not-found reply.
     */
    private static void sendMessage15(APIPlayer p1, String p2) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        // Called as a statement, so the call type returns void, matching signature12. Assigning or
        // casting the result would break invokeExact.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (APIPlayer, String)void, shared by the four sendMessage helpers.
     */
    private static MethodType signature12() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }
    /**
     * Cell 17, type (StringBuilder)String. It turns the not-found reply into the String that
     * sendMessage15 takes.
     */
    private static String toString16(StringBuilder p1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (StringBuilder)String, shared by all six toString helpers.
     */
    private static MethodType signature13() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 18, type (StringBuilder, String)StringBuilder. It appends strings[ints[3]] after the
     * player name, and the builder it returns is what toString16 reads.
     */
    private static StringBuilder append17(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (StringBuilder, String)StringBuilder, shared by all twelve append helpers.
     */
    private static MethodType signature14() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }
    /**
     * Cell 19, the inner append of the not-found reply. It puts the player name into the new
     * builder before append17 adds the text.
     */
    private static StringBuilder append18(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 20, type (APIPlayer)String. It supplies the name that starts the not-found reply.
     */
    private static String getName19(APIPlayer p1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (APIPlayer)String, shared by getName19 and getName25.
     */
    private static MethodType signature15() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 21, type (Module)void. onReload calls it only after the null check, with the module
     * found in the map.
     */
    private static void reloadModule20(Module p1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (Module)void, used only by reloadModule20.
     */
    private static MethodType signature16() {
        Class<?>[] parameters = {Module.class};
        return MethodType.methodType(void.class, parameters);
    }
    /**
     * Cell 22, sends the success reply once the reload has returned.
     */
    private static void sendMessage21(APIPlayer p1, String p2) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        // Statement form again, keeping the void return that invokeExact expects.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 23, builds the success reply's String for sendMessage21.
     */
    private static String toString22(StringBuilder p1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 24, appends strings[ints[4]] after the player name in the success reply.
     */
    private static StringBuilder append23(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 25, puts the player name into the new builder of the success reply.
     */
    private static StringBuilder append24(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 26, supplies the player name for the success reply, linked apart from getName19.
     */
    private static String getName25(APIPlayer p1) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 27, the player lookup in onList. It has the same (CloudBasedCore, Object)APIPlayer type
     * as getApiPlayer0 but links on its own.
     */
    private static APIPlayer getApiPlayer26(CloudBasedCore core1, Object p1) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return ((APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core1, p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 28, the core handed to getApiPlayer26 in onList.
     */
    private static CloudBasedCore getCore27() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return ((CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 29, type (HashMap, BiConsumer)void. onList passes the module map and the lambda that
     * fills its builder; the raw BiConsumer parameter keeps the call type equal to signature17.
     */
    private static void forEach28(HashMap p1, BiConsumer p2) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        // The call has no cast, so its type returns void, as signature17 does.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (HashMap, BiConsumer)void, used only by forEach28.
     */
    private static MethodType signature17() {
        Class<?>[] parameters = {HashMap.class, BiConsumer.class};
        return MethodType.methodType(void.class, parameters);
    }
    /**
     * Cell 30, the map that onList walks with forEach28.
     */
    private static HashMap getModuleMap29(ModuleHandler p1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return ((HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 31, the handler step before getModuleMap29 in onList.
     */
    private static ModuleHandler getModuleHandler30(CloudBasedCore p1) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return ((ModuleHandler) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 32, the core at the start of onList's map chain.
     */
    private static CloudBasedCore getCore31() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return ((CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 33, type (String)boolean. Inside the lambda, its result decides whether a separator
     * goes in before the next entry.
     */
    private static boolean isEmpty32(String p1) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (String)boolean, used only by isEmpty32.
     */
    private static MethodType signature18() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    /**
     * Cell 34, turns the list builder into the String that isEmpty32 checks, once per map entry.
     */
    private static String toString33(StringBuilder p1) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 35, appends the separator between list entries.
     */
    private static StringBuilder append34(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 36, the outer append of each entry, which adds the class name after the prefix.
     */
    private static StringBuilder append35(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 37, the inner append of each entry, which adds strings[ints[6]] before the name.
     */
    private static StringBuilder append36(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 38, supplies the class name of each listed key, linked apart from getClassName10.
     */
    private static String getClassName37(Class p1) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 39, sends onList's header message first.
     */
    private static void sendMessage38(APIPlayer p1, String p2) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 40, builds the header String.
     */
    private static String toString39(StringBuilder p1) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 41, the outermost header append, which adds strings[ints[1]] after the core name.
     */
    private static StringBuilder append40(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 42, adds the core name after the opening text.
     */
    private static StringBuilder append41(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 43, the innermost header append, which puts strings[ints[0]] into the new builder.
     */
    private static StringBuilder append42(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 44, type (CloudBasedCore)String. It supplies the text placed inside the header.
     */
    private static String getCoreName43(CloudBasedCore p1) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Type (CloudBasedCore)String, used only by getCoreName43. It differs from signature6 only in
     * its return type.
     */
    private static MethodType signature19() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 45, the core passed to getCoreName43.
     */
    private static CloudBasedCore getCore44() {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return ((CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 46, sends the list message last.
     */
    private static void sendMessage45(APIPlayer p1, String p2) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 47, builds the list message String.
     */
    private static String toString46(StringBuilder p1) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 48, the outer append of the list message, which adds the collected entries.
     */
    private static StringBuilder append47(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 49, puts strings[ints[2]] into the new builder of the list message.
     */
    private static StringBuilder append48(StringBuilder p1, String p2) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 50, the last cell of Linkage.cells. It reads the collected list out of the lambda's
     * builder after forEach28 has run.
     */
    private static String toString49(StringBuilder p1) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(p1));
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
