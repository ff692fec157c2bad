/*
 * Handles the command registered under the plugin, plugins and pl aliases by resolving the sending
 * player and sending three chat messages whose text comes from strings decrypted when the class
 * loads. Every outside call goes through a lazily linked call site: a wrapper method reads its
 * fixed Linkage slot, links it on first use by invoking bootstrap through a cached handle, and
 * then calls the site's target with invokeExact. bootstrap splits a spec string into owner class,
 * member name, descriptor or type index, and mode, and returns a constant site over the matching
 * method or field handle. The static tables must be filled in order: constants, then strings, then
 * call specs.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Optional;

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
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

/**
 * ACF registers this class under the three aliases; onDefault runs when no subcommand matches.
 */
@CommandAlias("plugin|plugins|pl")
public class PluginCommand extends BaseCommand {
    /**
     * Spec strings that bootstrap indexes by parsing its name argument as an int; each spec splits
     * into four parts.
     */
    private static String[] callSpecs;
    /**
     * Decrypted text: message fragments, the separator used to split specs, and the raw spec texts
     * copied into callSpecs.
     */
    private static String[] strings;
    /**
     * Field types that bootstrap looks up by the index held in a field spec's third part.
     */
    private static Class[] classes;
    /**
     * Small integers used as array indexes, cipher modes and spec modes throughout; constants[1],
     * [2] and [3] are 1, 2 and 3, taken from string lengths.
     */
    private static int[] constants;

    static {
        // The order matters: initStrings reads constants, and initCallSpecs copies entries of
        // strings, so reordering leaves null tables.
        initConstants();
        initStrings();
        initCallSpecs();
    }

    // Decodes Base64 input and decrypts it with a DES key taken from the first bytes of the hashed key.
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf cuts the digest down, or pads it with zero bytes, to constants[8]
            // bytes, because DES needs a key of fixed length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the string slot becomes null, so the error shows later where that
            // string is used, not here.
            e.printStackTrace();
            return null;
        }
    } // decryptDes

    private static void initConstants() {
        constants = new int[13];
        constants[0] = (0x22 ^ 0x66) & ~(0x3 ^ 0x47);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x76 ^ 0x72;
        constants[5] = 91 + 153 - 180 + 109 ^ 115 + 58 - 147 + 142;
        constants[6] = 0x2f ^ 0x29;
        constants[7] = 47 + 141 - 65 + 39 ^ 127 + 9 - 117 + 146;
        constants[8] = 0xcd ^ 0xc5;
        constants[9] = 0xae ^ 0xa7;
        constants[10] = 0x15 ^ 0x1f;
        constants[11] = 0xe1 ^ 0xb7 ^ 0x32 ^ 0x6f;
        constants[12] = 0xbe ^ 0xa3 ^ 0xd4 ^ 0xc5;
    }

    // Decodes Base64 input and decrypts it using the full hashed key.
    private static String decryptDesRaw(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as key material, with no truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    } // decryptDesRaw

    // Decodes Base64 input and XORs each character with the repeating key.
    private static String decryptXor(String encoded, String key) {
        // The Base64 bytes are read as UTF-8 first, so the XOR below works on chars, not raw
        // bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = constants[0];

        while (index < length) {
            char c = chars[index];
            // The key index wraps by modulo, so a key shorter than the text repeats: with a
            // three-char key, the fourth character uses the same key char as the first.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }

        return String.valueOf(builder);
    } // decryptXor

    // Resolves a call spec (owner, name, descriptor or type index, mode) into a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String spec, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name bootstrap receives must be a decimal index into callSpecs; a bad number
            // throws NumberFormatException, which the catch below turns into a null return.
            String[] parts = callSpecs[Integer.parseInt(spec)].split(strings[constants[5]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle handle = null;
            // The mode is the length of the fourth part, not its content.
            int mode = parts[constants[3]].length();
            // A mode above 2 means field access, with part 2 an index into classes; a mode of 2 or
            // less means a method, with part 2 a JVM descriptor.
            if (mode > constants[2]) {
                Class fieldType = classes[Integer.parseInt(parts[constants[2]])];
                if (mode != constants[3]) {
                    if (mode != constants[4]) {
                        if (mode != constants[5]) {
                            // Any field mode that matches none of the three checks becomes a
                            // static setter.
                            handle = lookup.findStaticSetter(owner, name, fieldType);
                        } else {
                            handle = lookup.findSetter(owner, name, fieldType);
                        }
                    } else {
                        handle = lookup.findStaticGetter(owner, name, fieldType);
                    }
                } else {
                    handle = lookup.findGetter(owner, name, fieldType);
                }
            } else {
                // The descriptor resolves with this class's loader, so types such as APIPlayer and
                // CloudBasedCore can resolve.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]], PluginCommand.class.getClassLoader());
                // Exactly 2 gives a virtual handle, whose receiver becomes the first parameter, as
                // getNameType's (APIPlayer)String shows; 1 or less gives a static handle.
                if (mode == constants[2]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            }

            // A ConstantCallSite fixes the target for good, so later calls skip the lookup.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result makes Linkage.site throw ClassCastException, which it wraps in
            // BootstrapMethodError, and the wrapper stores that error in its slot.
            return null;
        }
    } // bootstrap

    @Default
    public static void onDefault(CommandSender commandSender, @Optional String[] args) {
        // getCore runs first and its result is passed as the receiver or first argument;
        // commandSender is passed where Object is expected, matching playerLookupType exactly.
        APIPlayer target = getApiPlayer(getCore(), commandSender);
        // Read from the inside out: appendFifth adds strings[0], append adds the player's name,
        // appendAgain adds strings[1], and toString yields the first message.
        sendMessage(target, toString(appendAgain(append(appendFifth(new StringBuilder(), strings[constants[0]]), getName(target)),
                strings[constants[1]])));
        // The second message has the same shape, with strings[2], the name and strings[3]; each
        // step uses its own slot, so it links separately from the first message.
        sendMessageAgain(target, toStringAgain(appendSecond(appendThird(appendFourth(new StringBuilder(), strings[constants[2]]),
                getNameAgain(target)), strings[constants[3]])));
        // The third message is strings[4] sent as it stands.
        sendMessageThird(target, strings[constants[4]]);
    } // onDefault

    private static void initCallSpecs() {
        // Each call spec is the text of one strings entry, placed at the slot whose index the
        // bootstrap name selects.
        callSpecs = new String[constants[6]];
        callSpecs[constants[2]] = strings[constants[6]];
        callSpecs[constants[1]] = strings[constants[7]];
        callSpecs[constants[5]] = strings[constants[8]];
        callSpecs[constants[3]] = strings[constants[9]];
        callSpecs[constants[0]] = strings[constants[10]];
        callSpecs[constants[4]] = strings[constants[11]];
        classes = new Class[constants[0]];
    }

    private static void initStrings() {
        // Each entry is decoded with one of the three routines; a routine that fails leaves its
        // entry null.
        strings = new String[constants[12]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[2]] = decryptXor("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDesRaw("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptDesRaw("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = decryptDesRaw("", "");
        strings[constants[9]] = decryptXor("", "");
        strings[constants[10]] = decryptXor("", "");
        strings[constants[11]] = decryptDesRaw("", "");
    }

    private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
        // Slot 0 belongs to this wrapper only; the wrappers use slots 0 to 15, which matches the
        // 16 cells.
        Linkage result = Linkage.cells.get(0);
        if (result == null) {
            try {
                // The bootstrap receives this class's lookup, the spec name and the expected type;
                // site rejects any target whose type differs from playerLookupType.
                result = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError e) {
                // The error is stored, so every later call rethrows it without trying to link
                // again.
                result = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static argument types and the cast to equal the site type
            // exactly; changing sender's declared type or dropping the cast throws
            // WrongMethodTypeException.
            return (APIPlayer) ((CallSite) result.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable t) {
            // pass rethrows whatever the target threw unchanged, checked exceptions included; the
            // throw keyword only satisfies the compiler.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap MethodHandle, not a call site, and every wrapper reuses it,
        // so the reflective lookup happens at most once.
        Linkage result = Linkage.cells.get(1);
        if (result == null) {
            try {
                result = Linkage.keep(1, MethodHandles.lookup().findStatic(PluginCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure turns reflective exceptions into a LinkageError so they fit the slot's
                // error field.
                result = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                result = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) result.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's own signature, (Lookup, String, MethodType) returning CallSite,
        // which findStatic needs.
        Class<?>[] globalTypeStorage = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, globalTypeStorage);
    }

    private static MethodType playerLookupType() {
        Class<?>[] globalTypeStorage = new Class<?>[]{CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, globalTypeStorage);
    }

    private static CloudBasedCore getCore() {
        // Slot 2 links a site that takes no arguments and returns the core.
        Linkage result = Linkage.cells.get(2);
        if (result == null) {
            try {
                result = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(2, null, e);
            }
        }
        try {
            // The site takes no arguments; the CloudBasedCore cast is part of the exact type.
            return (CloudBasedCore) ((CallSite) result.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType coreType() {
        Class<?>[] globalTypeStorage = new Class<?>[]{};
        return MethodType.methodType(CloudBasedCore.class, globalTypeStorage);
    }

    private static void sendMessage(APIPlayer target, String message) {
        // Slot 3; sendMessageAgain and sendMessageThird share this type but keep their own slots.
        Linkage result = Linkage.cells.get(3);
        if (result == null) {
            try {
                result = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(3, null, e);
            }
        }
        // The void target is invoked as a plain statement, matching the void return in
        // sendMessageType.
        try {
            ((CallSite) result.get()).getTarget().invokeExact(target, message);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType sendMessageType() {
        Class<?>[] globalTypeStorage = new Class<?>[]{APIPlayer.class, String.class};
        return MethodType.methodType(void.class, globalTypeStorage);
    }

    private static String toString(StringBuilder builder) {
        // Slot 4; toStringAgain links the same type in slot 10.
        Linkage result = Linkage.cells.get(4);
        if (result == null) {
            try {
                result = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toStringType() {
        Class<?>[] globalTypeStorage = new Class<?>[]{StringBuilder.class};
        return MethodType.methodType(String.class, globalTypeStorage);
    }

    private static StringBuilder appendAgain(StringBuilder builder, String text) {
        // Slot 5; all six append wrappers share appendType but link separate sites, so each can
        // resolve to a different spec.
        Linkage result = Linkage.cells.get(5);
        if (result == null) {
            try {
                result = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(5, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) result.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The shape of StringBuilder.append(String) as a virtual handle: the receiver first, then the
     * text.
     */
    private static MethodType appendType() {
        Class<?>[] globalTypeStorage = new Class<?>[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, globalTypeStorage);
    }

    private static StringBuilder append(StringBuilder builder, String text) {
        // Slot 6, used for the player's name in the first message.
        Linkage result = Linkage.cells.get(6);
        if (result == null) {
            try {
                result = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(6, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) result.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendFifth(StringBuilder builder, String text) {
        // Slot 7, which adds the first fragment of the first message.
        Linkage result = Linkage.cells.get(7);
        if (result == null) {
            try {
                result = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(7, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) result.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getName(APIPlayer player) {
        // Slot 8; getNameAgain uses slot 14 with the same type.
        Linkage result = Linkage.cells.get(8);
        if (result == null) {
            try {
                result = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getNameType() {
        Class<?>[] globalTypeStorage = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(String.class, globalTypeStorage);
    }

    private static void sendMessageAgain(APIPlayer target, String message) {
        // Slot 9, which sends the second message.
        Linkage result = Linkage.cells.get(9);
        if (result == null) {
            try {
                result = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(9, null, e);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(target, message);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringAgain(StringBuilder builder) {
        // Slot 10, which turns the second message's builder into a String.
        Linkage result = Linkage.cells.get(10);
        if (result == null) {
            try {
                result = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendSecond(StringBuilder builder, String text) {
        // Slot 11, the last append of the second message.
        Linkage result = Linkage.cells.get(11);
        if (result == null) {
            try {
                result = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(11, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) result.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendThird(StringBuilder builder, String text) {
        // Slot 12, which adds the name in the second message.
        Linkage result = Linkage.cells.get(12);
        if (result == null) {
            try {
                result = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(12, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) result.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendFourth(StringBuilder builder, String text) {
        // Slot 13, which adds the first fragment of the second message.
        Linkage result = Linkage.cells.get(13);
        if (result == null) {
            try {
                result = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(13, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) result.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getNameAgain(APIPlayer player) {
        // Slot 14, the second name lookup.
        Linkage result = Linkage.cells.get(14);
        if (result == null) {
            try {
                result = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void sendMessageThird(APIPlayer target, String message) {
        // Slot 15, the last slot, which sends the third message.
        Linkage result = Linkage.cells.get(15);
        if (result == null) {
            try {
                result = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                result = Linkage.keep(15, null, e);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(target, message);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Caches each lazily linked call site (or its linkage error) in a fixed slot.
    private static final class Linkage {
        /**
         * One cell per wrapper slot; an index of 16 or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
        /**
         * Either a CallSite or, in slot 1, a MethodHandle; callers cast to the kind they stored.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet fills the slot only while it is empty, so when two threads link at
            // once the first result wins and both read it back.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored failure is thrown on every access, which makes a failed link permanent.
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // The arguments are, in order, the lookup, the name and the expected MethodType.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // args[2] is the expected MethodType; a target of another type would make the
                // wrappers' invokeExact fail, so it is rejected here.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                // Errors such as LinkageError pass through unchanged; anything else becomes
                // BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // An existing LinkageError cause is returned directly rather than wrapped.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            // IncompatibleClassChangeError is the default; the checks below swap in a more
            // specific error, so NoSuchMethodException becomes NoSuchMethodError.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The cause is the original cause when there is one, otherwise the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
} // PluginCommand
