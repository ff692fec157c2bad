/*
 * Handles a chat command that gives a player a nickname and an optional skin name. onNick turns
 * the sender into an API player and checks permissions. It refuses players who already have a
 * nick, and unless the sender holds a bypass permission it checks each part of the requested name
 * against an allowed-character string. It then calls setNick. Every helper call goes through a
 * call site resolved once into a Linkage cell, using descriptor text that the static initializer
 * decodes into the strings and descriptors tables. That initializer must fill ints, then strings,
 * then descriptors, because each later table is indexed through the earlier ones.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.nick;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Optional;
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

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XSound;

import org.bukkit.command.CommandSender;

/**
 * All members are static and share the tables built once by the static initializer, so nothing
 * here depends on instance state.
 */
@CommandAlias("nick")
@CommandPermission("system.nick")
public class NickCommand extends CoreCommand {

    /**
     * Decoded constants, filled by initStrings and read through ints indices. A slot whose decoder
     * throws holds null, because the decoders print the trace and return null instead of failing
     * the initializer.
     */
    private static String[] strings;
    /**
     * One descriptor string per call site. bootstrap splits each one into owner class, member
     * name, type text and a kind marker.
     */
    private static String[] descriptors;
    /**
     * Field types for the getter and setter kinds of bootstrap, chosen by the index stored in the
     * descriptor's third part. initDescriptors gives it two entries.
     */
    private static Class[] classes;
    /**
     * Index table that every other table is read through. It must be filled before strings or
     * descriptors are touched, or each lookup would hit a null array.
     */
    private static int[] ints;

    static {
        // Order matters: initStrings sizes and indexes its array through ints, and initDescriptors
        // copies from strings, so swapping these calls fails during class initialization.
        initInts();
        initStrings();
        initDescriptors();
    }

    /**
     * Runs the nick flow for the issuing sender, and each refusal path returns before setNick.
     * With no nickname the permission check at the start does not block and the character check is
     * skipped, so setNick receives null for both names.
     */
    @Default
    @Syntax("[Nickname] [Skinname]")
    @Description("Setze dir einen bestimmten Nicknamen")
    public static void onNick(CommandSender sender, @Optional String nickname, @Optional String skinname) {
        // getCore supplies the core, getApiPlayer maps the raw sender to an API player, and
        // toBukkitPlayer narrows that to the Bukkit-side player that the later helpers take.
        BukkitAPIPlayer player = toBukkitPlayer(getApiPlayer(getCore(), sender));
        // Both conditions must hold to refuse: a missing permission only matters when a nickname
        // was actually passed.
        if (!hasPermission(player, strings[ints[0]]) && nickname != null) {
            player.sendNoPermissionMessage();
            return;
        }

        // toApiPlayer converts back because isNicked takes the API-level type, not the Bukkit one.
        if (isNicked(toApiPlayer(player))) {
            // The reply is built left to right on one StringBuilder: the player's name first, then
            // the constant from strings slot ints[1], then converted to a String.
            sendMessage(player, buildString(append(appendName(new StringBuilder(), getName(player)), strings[ints[1]])));
            return;
        }

        // every part of the nickname must be contained in the allowed characters
        if (nickname != null && !senderHasPermission(sender, strings[ints[2]])) {
            // split breaks the nickname on the separator held in strings slot ints[3]. Each piece
            // must be found in the allowed-character string, and the first piece that is not found
            // ends the command.
            for (String elem : split(nickname, strings[ints[3]])) {
                if (contains(getAllowedCharacters(), elem)) continue;
                // A failing piece triggers both feedback channels in this order: the error sound,
                // then an error message made of the player's nickname followed by the constant in
                // strings slot ints[4].
                playSound(player, getErrorSound());
                sendErrorMessage(player, buildMessage(appendSuffix(appendPrefix(new StringBuilder(), getNickname(player)), strings[ints[4]])));
                return;
            }
        }


        // When no skin name is given, the nickname doubles as the skin name. If both are null,
        // null is passed twice.
        setNick(player, nickname, skinname != null ? skinname : nickname);

    }

    /**
     * Decrypts a Base64 value with a key derived by hashing the UTF-8 key text. Any exception is
     * printed and turned into a null return, so the caller stores null rather than aborting class
     * loading.
     */
    private static String decryptCipher(String value, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[2] is built from a two-character string, so it equals 2, the value of
            // Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKeySpec);
            // The value is Base64-decoded before decryption, and the plaintext bytes are read back
            // as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the 25-entry index table that strings, descriptors and bootstrap read positions from.
     * Each entry is a constant expression, so the table is the same on every run.
     */
    private static void initInts() {
        ints = new int[25];
        ints[0] = (0x5D ^ 0x7D) & ~(0x7B ^ 0x5B);
        // Entries 1, 2 and 3 come from string lengths, giving 1, 2 and 3. bootstrap relies on
        // ints[2] and ints[3] as the split between method kinds and field kinds.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0xB2 ^ 0xA8 ^ (0x7A ^ 0x64);
        ints[5] = 0x64 ^ 0x61;
        ints[6] = 0x74 ^ 0x4A ^ (0x69 ^ 0x45);
        ints[7] = 0x6D ^ 0x66;
        ints[8] = 0x65 ^ 0x20 ^ (0xC5 ^ 0x86);
        ints[9] = 0x9 ^ 0x56 ^ (0xE7 ^ 0xB0);
        ints[10] = (0x6B ^ 0x3C) & ~ (0xDD ^ 0x8A) ^ (0x74 ^ 0x73);
        ints[11] = 0x29 ^ 0x53 ^ (0x1 ^ 0x74);
        ints[12] = 0xA ^ 0x0;
        ints[13] = 9 + 121 - 52 + 69 ^ 66 + 91 - 21 + 18;
        ints[14] = 79 + 63 - 46 + 50 ^ 79 + 9 - 56 + 126;
        ints[15] = 0xD ^ 0x1C;
        ints[16] = 0x51 ^ 0x5C;
        ints[17] = 103 + 109 - 111 + 101 ^ 114 + 94 - 82 + 70;
        ints[18] = 40 + 1 - -86 + 15 ^ 131 + 65 - 45 + 7;
        ints[19] = 0x86 ^ 0x95;
        ints[20] = 0x4A ^ 0x5E;
        ints[21] = 34 + 88 - 77 + 113 ^ 78 + 69 - 89 + 81;
        ints[22] = 0x7B ^ 0x6D;
        ints[23] = 85 + 95 - 53 + 12 ^ 94 + 143 - 167 + 86;
        ints[24] = 0x3B ^ 0x23;
    }

    // Resolves a call site from an encoded descriptor: owner, name, descriptor or type index, and a kind marker
    // whose length selects virtual/static method or getter/static getter/setter/static setter.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // Parses the index argument as a position in descriptors and splits that entry with
            // the separator stored in strings slot ints[5]. A non-numeric index throws
            // NumberFormatException, which the catch below turns into a null return.
            String[] parts = descriptors[Integer.parseInt(index)].split(strings[ints[5]]);
            // The owner class is loaded by name with Class.forName, so the descriptor must hold a
            // binary class name visible to this class's loader.
            Class<?> owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle methodHandle = null;
            // Only the length of the marker part matters, not its characters. For example, a
            // two-character marker gives kind 2 and so a virtual method lookup.
            int kind = parts[ints[3]].length();
            // Kinds up to 2 treat the third part as a JVM method descriptor. Kind 2 resolves a
            // virtual method, and smaller kinds resolve a static method.
            if (kind <= ints[2]) {
                // The descriptor text is resolved with this class's own loader, so every type
                // named in it must be loadable from there.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[2]], NickCommand.class.getClassLoader());
                if (kind == ints[2]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Field kinds reuse the third part as a numeric index into classes, so it must be
                // below that array's length of 2.
                Class fieldType = classes[Integer.parseInt(parts[ints[2]])];
                if (kind == ints[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target for good, which is why each Linkage cell can
            // keep the site once and never re-link it.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            // Failures are printed and null is returned. Linkage.site then sees a non-CallSite
            // result and raises a ClassCastException, wrapped as BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the value as UTF-8 text, then XORs each character with the key character
     * chosen by cycling through the key.
     */
    private static String decryptXor(String value, String key) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        // An empty key gives a zero-length array, so the modulo below would throw
        // ArithmeticException on the first character.
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = value.toCharArray();
        int length = chars.length;
        int i = ints[0];
        // keyIndex and i start from the same value and advance together. With a 3-character key,
        // character 3 reuses key character 0, character 4 reuses key character 1, and so on.
        while (i < length) {
            char c = chars[i];
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Same scheme as decryptCipher but fixed to DES. Failures likewise print the trace and return
     * null.
     */
    private static String decryptDes(String value, String key) {
        try {
            // The hashed key is cut down, or zero-padded if the hash is shorter, to ints[9] bytes
            // with Arrays.copyOf before being wrapped as a DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Again ints[2] is 2, the Cipher.DECRYPT_MODE constant.
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes each constant into its slot through one of the three decoders. The slots are filled
     * out of numeric order, so a slot's position comes only from its ints index, not from the
     * order of these lines.
     */
    private static void initStrings() {
        // The array length comes from ints[24], so every index used below must be smaller than
        // that value.
        strings = new String[ints[24]];
        strings[ints[0]] = NickCommand.decryptCipher("", "");
        strings[ints[1]] = NickCommand.decryptDes("", "");
        strings[ints[2]] = NickCommand.decryptCipher("", "");
        strings[ints[3]] = NickCommand.decryptDes("", "");
        strings[ints[4]] = NickCommand.decryptCipher("", "");
        strings[ints[5]] = NickCommand.decryptDes("", "");
        strings[ints[8]] = NickCommand.decryptDes("", "");
        strings[ints[10]] = NickCommand.decryptCipher("", "");
        strings[ints[9]] = NickCommand.decryptXor("", "");
        strings[ints[13]] = NickCommand.decryptDes("", "");
        strings[ints[12]] = NickCommand.decryptXor("", "");
        strings[ints[7]] = NickCommand.decryptDes("", "");
        strings[ints[14]] = NickCommand.decryptCipher("", "");
        strings[ints[16]] = NickCommand.decryptCipher("", "");
        strings[ints[17]] = NickCommand.decryptCipher("", "");
        strings[ints[11]] = NickCommand.decryptDes("", "");
        strings[ints[18]] = NickCommand.decryptDes("", "");
        strings[ints[15]] = NickCommand.decryptCipher("", "");
        strings[ints[6]] = NickCommand.decryptXor("", "");
        strings[ints[19]] = NickCommand.decryptCipher("", "");
        strings[ints[20]] = NickCommand.decryptDes("", "");
        strings[ints[21]] = NickCommand.decryptDes("", "");
        strings[ints[22]] = NickCommand.decryptCipher("", "");
        strings[ints[23]] = NickCommand.decryptDes("", "");
    }

    // Lazily linked call sites, one cell per site
    private static final class Linkage {
        /**
         * Holds one cell per call site, 25 in total. Cell 1 stores the bootstrap method handle
         * itself, and cells 0 and 2 to 24 each store one wrapper method's resolved CallSite or its
         * linkage error.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(25);
        /**
         * The resolved object for this cell: a CallSite for wrapper cells, or a MethodHandle for
         * the bootstrap cell. It is null when error is set.
         */
        final Object value;
        /**
         * When set, every later use of this cell rethrows this same error instead of retrying
         * resolution.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty cell, so when threads race the first stored
         * result wins. Re-reading the cell returns that winner, even if this thread's own value
         * was discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached linkage error on each call, so a failed resolution fails identically
         * every time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with lookup, index string and expected MethodType, then
         * checks that the result is usable before it is cached.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null or non-CallSite result is rejected here. The ClassCastException is then
                // caught below and wrapped as BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the wrapper will invokeExact with. A site whose
                // target differs in any parameter or return type is refused now, rather than
                // failing at invocation.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Resolves a constant rather than a call site: the bootstrap result is passed through an
         * identity handle for the class in arguments[2], which rejects a value of the wrong type.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // The bootstrap must take at least two parameters and take a Lookup first,
                // otherwise a BootstrapMethodError is raised before it is invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(...).invoke casts the bootstrap's return value to the requested class,
                // so a mismatch surfaces as ClassCastException, wrapped below.
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup exception to the matching LinkageError. If the exception's
         * cause is already a LinkageError, that cause is returned unchanged.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError linkageError;
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it, so
            // NoSuchMethodException becomes NoSuchMethodError and NoSuchFieldException becomes
            // NoSuchFieldError.
            linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the underlying cause when there is one, otherwise the
            // reflective exception itself, so the original trace is kept.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast is erased, so any throwable, checked or not, leaves this method
            // unchanged. It never returns, and the RuntimeException return type only lets callers
            // write throw Linkage.pass(...).
            throw (T) throwable;
        }
    }

    /**
     * Places decoded strings into descriptor slots through ints indices, so a descriptor's slot
     * and its source string slot generally differ. It then builds the field-type table.
     */
    private static void initDescriptors() {
        // The array length is ints[6], and every descriptor index bootstrap receives must fall
        // below it.
        descriptors = new String[ints[6]];
        descriptors[ints[7]] = strings[ints[8]];
        descriptors[ints[9]] = strings[ints[10]];
        descriptors[ints[11]] = strings[ints[9]];
        descriptors[ints[12]] = strings[ints[13]];
        descriptors[ints[5]] = strings[ints[12]];
        descriptors[ints[4]] = strings[ints[7]];
        descriptors[ints[10]] = strings[ints[14]];
        descriptors[ints[15]] = strings[ints[16]];
        descriptors[ints[14]] = strings[ints[17]];
        descriptors[ints[0]] = strings[ints[11]];
        descriptors[ints[2]] = strings[ints[18]];
        descriptors[ints[18]] = strings[ints[15]];
        descriptors[ints[16]] = strings[ints[6]];
        descriptors[ints[17]] = strings[ints[19]];
        descriptors[ints[3]] = strings[ints[20]];
        descriptors[ints[8]] = strings[ints[21]];
        descriptors[ints[1]] = strings[ints[22]];
        descriptors[ints[13]] = strings[ints[23]];
        // The two field types are String at index 0 and XSound at index 1, matching the field-kind
        // index in a descriptor's third part.
        classes = new Class[ints[2]];
        NickCommand.classes[ints[1]] = XSound.class;
        NickCommand.classes[ints[0]] = String.class;
    }

    /**
     * Like every wrapper below, it resolves its call site once into its own Linkage cell. Later
     * calls reuse the cached site, or rethrow the cached error.
     */
    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer apiPlayer) {
        // Reading the cell without locking is fine because keep only ever moves a cell from null
        // to a final value.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The MethodType handed to site must equal the exact type used by invokeExact
                // below. Otherwise site rejects the target with WrongMethodTypeException.
                linkage = Linkage.keep(0, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.toBukkitPlayerType()), null);
            } catch (LinkageError linkageError) {
                // A linkage failure is cached too, so the next call rethrows it from linkage.get()
                // without bootstrapping again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the static types at this call, including the cast to
            // BukkitAPIPlayer, to match toBukkitPlayerType() exactly. Changing the cast or
            // argument type breaks the call.
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Looks up the static bootstrap method of this class once and caches the handle in cell 1,
     * which all other wrappers share.
     */
    private static MethodHandle bootstrapHandle() {
        MethodHandle methodHandle;
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The lookup is done by name together with bootstrapType(), so the target must be
                // a static method taking (Lookup, String, MethodType) and returning CallSite.
                methodHandle = MethodHandles.lookup().findStatic(NickCommand.class, "", NickCommand.bootstrapType());
                linkage = Linkage.keep(1, methodHandle, null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted by failure into the LinkageError that
                // the JVM would raise for the same problem.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // get() rethrows a cached failure, so every wrapper that needs the bootstrap fails the
        // same way if this lookup failed once.
        methodHandle = (MethodHandle)linkage.get();
        return methodHandle;
    }

    /**
     * The bootstrap signature (Lookup, String, MethodType) returning CallSite, used both to find
     * the bootstrap method and, through site, to call it.
     */
    private static MethodType bootstrapType() {
        MethodType methodType;
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        methodType = MethodType.methodType(CallSite.class, parameters);
        return methodType;
    }

    /**
     * Exact type (APIPlayer) returning BukkitAPIPlayer, shared by the site check and the
     * invokeExact in toBukkitPlayer.
     */
    private static MethodType toBukkitPlayerType() {
        MethodType methodType;
        Class[] parameters = new Class[]{APIPlayer.class};
        methodType = MethodType.methodType(BukkitAPIPlayer.class, parameters);
        return methodType;
    }

    /**
     * Cell 2. The sender is typed Object, not CommandSender, because getApiPlayerType declares
     * Object and invokeExact matches declared types exactly.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.getApiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The arguments are the core first, then the sender, in the order getApiPlayerType
            // lists them.
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Two parameters, CloudBasedCore and Object, returning APIPlayer.
     */
    private static MethodType getApiPlayerType() {
        MethodType methodType;
        Class[] parameters = new Class[]{CloudBasedCore.class, Object.class};
        methodType = MethodType.methodType(APIPlayer.class, parameters);
        return methodType;
    }

    /**
     * Cell 3. The call takes no arguments and yields the core that getApiPlayer needs.
     */
    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.getCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            // A throwable from the target is rethrown unchanged through pass, so callers see the
            // target's own exception type.
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCoreType() {
        MethodType methodType;
        Class[] parameters = new Class[]{};
        methodType = MethodType.methodType(CloudBasedCore.class, parameters);
        return methodType;
    }

    /**
     * Cell 4. It checks a named permission on the Bukkit-side player. onNick uses it with the
     * string in slot ints[0].
     */
    private static boolean hasPermission(BukkitAPIPlayer player, String permission) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.hasPermissionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            // The (boolean) cast makes the call-site return type primitive boolean, matching
            // Boolean.TYPE in hasPermissionType.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(player, permission);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType hasPermissionType() {
        MethodType methodType;
        Class[] parameters = new Class[]{BukkitAPIPlayer.class, String.class};
        methodType = MethodType.methodType(Boolean.TYPE, parameters);
        return methodType;
    }

    /**
     * Cell 5. It takes one Bukkit-side player and returns nothing, and uses its own resetNickType.
     */
    private static void resetNick(BukkitAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.resetNickType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        // For a void target the call carries no cast, so its type is (BukkitAPIPlayer)void, as
        // resetNickType declares.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(player);
            return;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType resetNickType() {
        MethodType methodType;
        Class[] parameters = new Class[]{BukkitAPIPlayer.class};
        methodType = MethodType.methodType(Void.TYPE, parameters);
        return methodType;
    }

    /**
     * Cell 6. It answers whether the API player currently has a nick. A true result makes onNick
     * reply and stop before any validation.
     */
    private static boolean isNicked(APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.isNickedType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType isNickedType() {
        MethodType methodType;
        Class[] parameters = new Class[]{APIPlayer.class};
        methodType = MethodType.methodType(Boolean.TYPE, parameters);
        return methodType;
    }

    /**
     * Cell 7. It is the reverse of toBukkitPlayer's narrowing, and is needed because isNicked is
     * typed on APIPlayer.
     */
    private static APIPlayer toApiPlayer(BukkitAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.toApiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toApiPlayerType() {
        MethodType methodType;
        Class[] parameters = new Class[]{BukkitAPIPlayer.class};
        methodType = MethodType.methodType(APIPlayer.class, parameters);
        return methodType;
    }

    /**
     * Cell 8. It delivers a String to the player. sendErrorMessage shares its type but has a
     * separate cell, so the two may resolve to different targets.
     */
    private static void sendMessage(BukkitAPIPlayer player, String message) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.sendMessageType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(player, message);
            return;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType sendMessageType() {
        MethodType methodType;
        Class[] parameters = new Class[]{BukkitAPIPlayer.class, String.class};
        methodType = MethodType.methodType(Void.TYPE, parameters);
        return methodType;
    }

    /**
     * Cell 9. It turns a StringBuilder into the final String. buildMessage uses the same type in
     * cell 20.
     */
    private static String buildString(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.buildStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType buildStringType() {
        MethodType methodType;
        Class[] parameters = new Class[]{StringBuilder.class};
        methodType = MethodType.methodType(String.class, parameters);
        return methodType;
    }

    /**
     * Cell 10. Appends a String and returns the builder, which lets onNick nest calls so the
     * innermost append runs first.
     */
    private static StringBuilder append(StringBuilder stringBuilder, String value) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType appendType() {
        MethodType methodType;
        Class[] parameters = new Class[]{StringBuilder.class, String.class};
        methodType = MethodType.methodType(StringBuilder.class, parameters);
        return methodType;
    }

    /**
     * Cell 11. It shares appendType with append, appendSuffix and appendPrefix, and only the cell
     * and its descriptor tell them apart.
     */
    private static StringBuilder appendName(StringBuilder stringBuilder, String value) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 12. Gives the String shown first in the already-nicked reply. getNickname has the same
     * type but its own cell 23.
     */
    private static String getName(BukkitAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.getNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getNameType() {
        MethodType methodType;
        Class[] parameters = new Class[]{BukkitAPIPlayer.class};
        methodType = MethodType.methodType(String.class, parameters);
        return methodType;
    }

    /**
     * Cell 13. It checks a permission on the raw CommandSender, not the API player. onNick uses it
     * to skip the character check when the sender holds the permission in slot ints[2].
     */
    private static boolean senderHasPermission(CommandSender sender, String permission) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.senderHasPermissionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(sender, permission);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType senderHasPermissionType() {
        MethodType methodType;
        Class[] parameters = new Class[]{CommandSender.class, String.class};
        methodType = MethodType.methodType(Boolean.TYPE, parameters);
        return methodType;
    }

    /**
     * Cell 14. It splits the nickname into pieces. If the nickname contains no separator, the
     * whole name is checked as a single piece.
     */
    private static String[] split(String value, String separator) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.splitType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            // The result is cast to String[] so the call-site type matches splitType, which
            // returns String[].
            return (String[])((CallSite)linkage.get()).getTarget().invokeExact(value, separator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType splitType() {
        MethodType methodType;
        Class[] parameters = new Class[]{String.class, String.class};
        methodType = MethodType.methodType(String[].class, parameters);
        return methodType;
    }

    /**
     * Cell 15. The second parameter is CharSequence, so the String pieces from split widen to
     * CharSequence when passed.
     */
    private static boolean contains(String value, CharSequence part) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.containsType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(value, part);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType containsType() {
        MethodType methodType;
        Class[] parameters = new Class[]{String.class, CharSequence.class};
        methodType = MethodType.methodType(Boolean.TYPE, parameters);
        return methodType;
    }

    /**
     * Cell 16. A no-argument call returning the String that each nickname piece must be found in.
     */
    private static String getAllowedCharacters() {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.getAllowedCharactersType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getAllowedCharactersType() {
        MethodType methodType;
        Class[] parameters = new Class[]{};
        methodType = MethodType.methodType(String.class, parameters);
        return methodType;
    }

    /**
     * Cell 17. Plays an XSound to the player. onNick calls it only on the rejected-characters
     * path.
     */
    private static void playSound(BukkitAPIPlayer player, XSound sound) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.playSoundType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(player, sound);
            return;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType playSoundType() {
        MethodType methodType;
        Class[] parameters = new Class[]{BukkitAPIPlayer.class, XSound.class};
        methodType = MethodType.methodType(Void.TYPE, parameters);
        return methodType;
    }

    /**
     * Cell 18. It returns the XSound played when a nickname piece is rejected.
     */
    private static XSound getErrorSound() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.getErrorSoundType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (XSound)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getErrorSoundType() {
        MethodType methodType;
        Class[] parameters = new Class[]{};
        methodType = MethodType.methodType(XSound.class, parameters);
        return methodType;
    }

    /**
     * Cell 19. It has the same (BukkitAPIPlayer, String)void shape as sendMessage, and is used for
     * the rejected-characters message.
     */
    private static void sendErrorMessage(BukkitAPIPlayer player, String message) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                // sendMessageType is reused on purpose: the site check compares only the shape,
                // not which method the descriptor names.
                linkage = Linkage.keep(19, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.sendMessageType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(player, message);
            return;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 20. It is the builder-to-String step for the error message, and has the same type as
     * buildString.
     */
    private static String buildMessage(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                // Reusing buildStringType keeps the (StringBuilder)String type that the
                // invokeExact below relies on.
                linkage = Linkage.keep(20, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.buildStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 21. It is the outer append in the error message chain, so its text goes after whatever
     * appendPrefix added.
     */
    private static StringBuilder appendSuffix(StringBuilder stringBuilder, String value) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 22. It is the inner append in the error message, so its value, the player's nickname,
     * goes into the builder first.
     */
    private static StringBuilder appendPrefix(StringBuilder stringBuilder, String value) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 23. It uses the (BukkitAPIPlayer)String shape of getName and supplies the nickname
     * placed first in the error message.
     */
    private static String getNickname(BukkitAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                // getNameType is shared with getName, and only the separate cell and descriptor
                // distinguish the target.
                linkage = Linkage.keep(23, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.getNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 24. It applies the nickname and skin name. Either may be null when onNick passes on
     * missing arguments.
     */
    private static void setNick(BukkitAPIPlayer player, String nickname, String skinname) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(NickCommand.bootstrapHandle(), MethodHandles.lookup(), "", NickCommand.setNickType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(player, nickname, skinname);
            return;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The three parameters are the Bukkit-side player, then the nickname, then the skin name, in
     * the order setNick passes them.
     */
    private static MethodType setNickType() {
        MethodType methodType;
        Class[] parameters = new Class[]{BukkitAPIPlayer.class, String.class, String.class};
        methodType = MethodType.methodType(Void.TYPE, parameters);
        return methodType;
    }
}
