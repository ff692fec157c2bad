/*
 * Backs the dc/discord command, whose create, info, update/reload and delete subcommands build a
 * verification action for the sender and whose help subcommand shows command help. Each handler
 * first gets a core and resolves the sender's player through it. It then builds the matching
 * action, passes the action to a register helper and hands a Runnable that calls perform() to a
 * run helper. Every helper links its own call site on first use through a bootstrap handle, caches
 * it in a slot of the shared Linkage table, and later calls reuse that cached target. The static
 * initializer must fill the int constants first, then the decoded strings, then the descriptors,
 * because each step reads the previous one.
 */
package net.galrevik.modules.verification.discord.proxied.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.verification.discord.actions.VerificationCreateRequestAction;
import net.galrevik.modules.verification.discord.actions.VerificationDeleteAction;
import net.galrevik.modules.verification.discord.actions.VerificationInfoAction;
import net.galrevik.modules.verification.discord.actions.VerificationUpdateAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Both aliases reach the same subcommand methods below.
 */
@CommandAlias("dc|discord")
public class DiscordCommand extends BaseCommand {

    /**
     * Decoded string table sized by constants[7]. The slot at constants[0] is also the separator
     * that bootstrap splits descriptors on.
     */
    private static String[] strings;
    /**
     * Field types looked up by the decimal index found in a field descriptor's fourth part;
     * bootstrap only reads it for getter and setter handles.
     */
    private static Class[] fieldTypes;
    /**
     * Descriptor strings, indexed by the decimal number bootstrap receives as its name argument.
     * Each entry is copied from a slot of strings.
     */
    private static String[] descriptors;
    /**
     * Small ints used as array indices, lengths and handle-kind selectors everywhere else. They
     * are set first so that every later initializer can read them.
     */
    private static int[] constants;

    static {
        // The order is required: decodeXor reads constants[0], the string table is sized from
        // constants, and the descriptors copy already decoded strings.
        initIntConstants();
        initDecodedStrings();
        initBootstrapDescriptors();
    }

    // Resolves a descriptor (class, name, kind, type) into a constant call site; the length of the kind part selects the handle kind.
    private static CallSite bootstrap(MethodHandles.Lookup methodHandle, String callType, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is parsed as a decimal index into descriptors. Because
            // String.split treats the separator as a regular expression, the descriptor yields
            // class, member name, kind marker and type parts in that order.
            final String[] split = descriptors[Integer.parseInt(callType)].split(strings[constants[0]]);
            final String handleClass = split[constants[0]];
            final String handleName = split[constants[1]];
            final int handleType = split[constants[2]].length();
            // Class.forName both loads and initializes the owner class, so any static initializer
            // it has runs during linking.
            final Class<?> aClass = Class.forName(handleClass);
            MethodHandle handle = null;
            // Kind lengths up to constants[3] denote methods: a length equal to it gives a virtual
            // lookup, and a shorter length gives a static lookup. The method type is parsed from
            // the fourth part with this class's loader.
            if (handleType <= constants[3]) {
                final MethodType methodType = MethodType.fromMethodDescriptorString(split[constants[3]], DiscordCommand.class.getClassLoader());
                if (handleType == constants[3]) {
                    handle = methodHandle.findVirtual(aClass, handleName, methodType);
                } else {
                    handle = methodHandle.findStatic(aClass, handleName, methodType);
                }
            } else {
                // For fields, the fourth part is a decimal index into fieldTypes rather than a
                // descriptor string.
                final Class aClass1 = fieldTypes[Integer.parseInt(split[constants[3]])];
                // Lengths equal to constants[2], constants[4] and constants[5] pick the instance
                // getter, static getter and instance setter. Any other longer length falls through
                // to the static setter.
                if (handleType == constants[2]) {
                    handle = methodHandle.findGetter(aClass, handleName, aClass1);
                } else if (handleType == constants[4]) {
                    handle = methodHandle.findStaticGetter(aClass, handleName, aClass1);
                } else if (handleType == constants[5]) {
                    handle = methodHandle.findSetter(aClass, handleName, aClass1);
                } else {
                    handle = methodHandle.findStaticSetter(aClass, handleName, aClass1);
                }
            }
            // A ConstantCallSite fixes the target, so the site resolves to one member for its
            // whole life.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any exception only prints a trace and yields null. Linkage.makeSite then rejects the
            // null as a ClassCastException, which it wraps in a BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    @Description("Erstelle einen Code")
    @Subcommand("create")
    public static void onCreate(final CommandSender sender) {
        // The player lookup receives the core as an argument, so the core is fetched before the
        // player. A second core is fetched from a separate slot to run the action.
        final APIPlayer player = createPlayer(createCore(), sender);
        final VerificationCreateRequestAction action = new VerificationCreateRequestAction(player);
        final CloudBasedCore core = createActionCore();
        // The Class that createRegister returns is not used here.
        createRegister(action);
        // The lambda captures the action, and perform() runs only when the run target invokes the
        // Runnable.
        createRun(core, () -> action.perform());
    }

    @Description("Erhalte Infos über deine Verknüpfung")
    @Subcommand("info")
    @Default
    public static void onInfo(final CommandSender sender) {
        final APIPlayer player = infoPlayer(infoCore(), sender);
        final VerificationInfoAction action = new VerificationInfoAction(player);
        final CloudBasedCore core = infoActionCore();
        infoRegister(action);
        infoRun(core, () -> action.perform());
    }

    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    @HelpCommand
    public static void onHelp(final CommandHelp help) {
        // Forwards ACF's CommandHelp to the slot 11 call site; the optional page argument from the
        // syntax is carried inside the help object.
        helpRun(help);
    }

    private static String decodeXor(String data, final String secret) {
        // The input is Base64-decoded and read as UTF-8 text before the XOR, so the XOR works on
        // chars, not bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = secret.toCharArray();
        // The key position starts at constants[0] and wraps with a modulo. For example, with a
        // 3-char key and a start of k, the chars of the decoded text use key[k%3], key[(k+1)%3],
        // key[(k+2)%3], and so on.
        int n = constants[0];
        for (final char c : data.toCharArray()) {
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static String decryptDes(final String data, final String secret) {
        try {
            // The key is the secret's digest cut or padded to constants[8] bytes by Arrays.copyOf.
            // For example, a 32-byte digest cut to 8 bytes keeps its first 8 bytes, and a shorter
            // digest is padded with zero bytes.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // The cipher mode comes from constants[3], and the decrypted bytes are read as UTF-8.
            instance.init(constants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure the stack trace is printed and null is returned, so the string slot
            // filled by this call holds null.
            return null;
        }
    }

    private static String decryptCipher(final String data, final String secret) {
        try {
            // Unlike decryptDes, the whole digest becomes the key with no truncation. Failures are
            // handled the same way and yield null.
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(constants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Description("Lade deine Verknüpfung neu")
    @Subcommand("update|reload")
    public static void onUpdate(final CommandSender sender) {
        // The UUID is read from the resolved player through its own slot, because the update
        // action takes a UUID rather than the player.
        final APIPlayer player = updatePlayer(updateCore(), sender);
        // The flag is derived from constants[0]; changing that constant also shifts every array
        // index that uses it.
        final VerificationUpdateAction action = new VerificationUpdateAction(updateUuid(player), null, constants[0] != 0);
        final CloudBasedCore core = updateActionCore();
        updateRegister(action);
        updateRun(core, () -> action.perform());
    }

    @Description("Trenne die Verknüpfung")
    @Subcommand("delete")
    public static void onDelete(final CommandSender sender) {
        final APIPlayer player = deletePlayer(deleteCore(), sender);
        // The delete flow matches update but builds its action with only the UUID and a null, with
        // no flag.
        final VerificationDeleteAction action = new VerificationDeleteAction(deleteUuid(player), null);
        final CloudBasedCore core = deleteActionCore();
        deleteRegister(action);
        deleteRun(core, () -> action.perform());
    }

    private static void initIntConstants() {
        // Nine entries, indices 0 to 8, each read elsewhere. Editing a value shifts which strings,
        // descriptors and handle kinds are selected.
        constants = new int[]{(101 + 152 - 132 + 59 ^ 50 + 14 - -39 + 58) & (0x43 ^ 0x36 ^ (0x65 ^ 5) ^ -" ".length()), " ".length(), "   ".length(), "  ".length(), 0x38 ^ 0x75 ^ (0x14 ^ 0x5D), 0xA8 ^ 0xAD, 0x22 ^ 0x61 ^ (0xF1 ^ 0xB4), 0x1C ^ 0x39 ^ (0xB ^ 0x29), 55 + 38 - -16 + 71 ^ 150 + 41 - 20 + 17};
    }

    private static void initDecodedStrings() {
        // Slots are filled out of index order by three different decoders. Each slot written by
        // decryptDes or decryptCipher may be null if decoding failed.
        strings = new String[constants[7]];
        strings[constants[0]] = decodeXor("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[5]] = decodeXor("", "");
        strings[constants[6]] = decryptCipher("", "");
    }

    private static void initBootstrapDescriptors() {
        // The copy is a permutation: a descriptor's index, which is what bootstrap receives,
        // differs from the position of its source string.
        descriptors = new String[constants[6]];
        descriptors[constants[2]] = strings[constants[1]];
        descriptors[constants[5]] = strings[constants[3]];
        descriptors[constants[3]] = strings[constants[2]];
        descriptors[constants[1]] = strings[constants[4]];
        descriptors[constants[4]] = strings[constants[5]];
        descriptors[constants[0]] = strings[constants[6]];
        // The field type table is sized from constants[0] and left without entries here.
        fieldTypes = new Class[constants[0]];
    }

    private static APIPlayer createPlayer(CloudBasedCore core, Object sender) {
        // Each helper below follows one pattern: it reads its own cell and, if the cell is empty,
        // links a site with the expected type. A LinkageError is stored in the cell, so later
        // calls rethrow it instead of linking again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.store(0, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the site type exactly. That is
            // why sender is declared Object and the result is cast to APIPlayer, matching
            // playerType; declaring CommandSender instead would raise WrongMethodTypeException.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows the original throwable unchanged, checked or not; the throw
            // keyword only satisfies the compiler.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle of this class's static bootstrap method, which every other slot
        // uses for linking.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(DiscordCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are mapped to the matching LinkageError so that they
                // can be cached like the other link failures.
                linked = Linkage.store(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's signature exactly, or findStatic fails with
        // NoSuchMethodException.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType playerType() {
        // The type shared by the four player slots, 0, 6, 12 and 18.
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static CloudBasedCore createCore() {
        // Slot 2: a no-argument call that returns a core.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreType() {
        // The no-argument core type is shared by eight slots: 2, 3, 7, 8, 13, 15, 19 and 21.
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static CloudBasedCore createActionCore() {
        // Slot 3 has the same type as slot 2 but is linked on its own, so its descriptor may name
        // a different member.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Class createRegister(Object action) {
        // Slot 4. The action is passed as Object to match classType exactly under invokeExact.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", classType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType classType() {
        // The register type shared by slots 4, 9, 16 and 22.
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Class.class, parameters);
    }

    private static void createRun(CloudBasedCore core, Runnable task) {
        // Slot 5. There is no cast because the site returns void, which the statement form of
        // invokeExact matches.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType runType() {
        // The run type shared by slots 5, 10, 17 and 23.
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static APIPlayer infoPlayer(CloudBasedCore core, Object sender) {
        // Slot 6 resolves the player for info, separately from the create flow's slot 0.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore infoCore() {
        // Slot 7 is the core passed to infoPlayer.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore infoActionCore() {
        // Slot 8 is the core that runs the info action.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Class infoRegister(Object action) {
        // Slot 9 receives the info action.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", classType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void infoRun(CloudBasedCore core, Runnable task) {
        // Slot 10 runs the info action's Runnable.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void helpRun(CommandHelp help) {
        // Slot 11 is the only site with the help type.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(help);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType helpType() {
        // The single CommandHelp parameter must match onHelp's argument for invokeExact.
        Class<?>[] parameters = {CommandHelp.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static APIPlayer updatePlayer(CloudBasedCore core, Object sender) {
        // Slot 12 resolves the player for update.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore updateCore() {
        // Slot 13 is the core passed to updatePlayer.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID updateUuid(APIPlayer player) {
        // Slot 14 reads a UUID from the player using uuidType.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", uuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType uuidType() {
        // Shared by slots 14 and 20, the only UUID lookups.
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static CloudBasedCore updateActionCore() {
        // Slot 15 is the core that runs the update action.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Class updateRegister(Object action) {
        // Slot 16 receives the update action.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", classType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void updateRun(CloudBasedCore core, Runnable task) {
        // Slot 17 runs the update action's Runnable.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer deletePlayer(CloudBasedCore core, Object sender) {
        // Slot 18 resolves the player for delete.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore deleteCore() {
        // Slot 19 is the core passed to deletePlayer.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID deleteUuid(APIPlayer player) {
        // Slot 20 reads the UUID that the delete action is built from.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", uuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore deleteActionCore() {
        // Slot 21 is the core that runs the delete action.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(21, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Class deleteRegister(Object action) {
        // Slot 22 receives the delete action.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", classType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(22, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void deleteRun(CloudBasedCore core, Runnable task) {
        // Slot 23 is the highest slot and matches the table size of 24.
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is cached and rethrown on every use.
    private static final class Linkage
    {
        /**
         * Holds 24 cells, one per slot from 0 to 23. Each cell is written at most once through
         * store.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Holds the linked CallSite, or the MethodHandle in slot 1, and is null when linking
         * failed.
         */
        final Object value;
        /**
         * Once set, this error is thrown by get on every access, so a failed link is never
         * retried.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments are the lookup, the name and the expected type; args[2] must therefore be
         * the MethodType. The result must be a CallSite whose target type equals it exactly.
         */
        static Object makeSite(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object makeConstant(final MethodHandle methodHandle, final Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(methodHandle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is. Otherwise the most specific matching error
            // replaces the IncompatibleClassChangeError default: for example, a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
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
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        static {
            // The size must cover the highest slot index a helper uses; a larger index would throw
            // IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<Linkage>(24);
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The unchecked cast is erased at run time, so the throwable escapes as it is. The
            // declared return type only lets callers write throw.
            throw (T)t;
        }

        static Linkage store(final int index, final Object value, final LinkageError error) {
            // compareAndSet installs an entry only into an empty cell, and the re-read returns
            // whichever entry won. For example, if two threads link slot 5 at once, both get back
            // the first stored Linkage, whether it holds a success or a failure.
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }
    }
}
