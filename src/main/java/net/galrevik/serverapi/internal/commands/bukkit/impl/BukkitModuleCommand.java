/*
 * Implements a command with list and reload subcommands over loaded modules, and replies to the
 * sender with text messages. The two handlers route every step except creating a StringBuilder
 * through private static wrappers. On first use, each wrapper links a ConstantCallSite through a
 * bootstrap method and caches it in its own slot of CallSiteLinkage.cells, then calls the target
 * with invokeExact. The static initializer must build the integer table first, then the strings,
 * then the bootstrap specs, because each stage indexes into the one before. Listing walks the
 * module map and collects a text per entry; reloading searches the map keys for a name equal to
 * the argument and reloads the module mapped to it.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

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

import net.galrevik.modules.Module;
import net.galrevik.modules.ModuleHandler;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

/**
 * The annotations register the command alias and its required permission, so the command framework
 * refuses senders without that permission before any handler below runs. The handlers receive the
 * CommandSender that the framework passes in.
 */
@CommandAlias("bukkitmodule")
@CommandPermission("system.modules.manage")
public class BukkitModuleCommand extends CoreCommand {

    /**
     * bootstrapSpecs holds one spec per linkable member, indexed by the number that bootstrap
     * parses from its name argument. In strings, the slots at constants[0] to constants[6] hold
     * reply fragments, constants[7] holds the separator that specs are split on, and the remaining
     * slots feed bootstrapSpecs.
     */
    private static String[] bootstrapSpecs, strings;
    /**
     * The integer table is filled first in the static initializer. Every array size and index,
     * cipher mode and bootstrap kind below is read from it, so changing one entry silently changes
     * the meaning of every read that uses that slot.
     */
    private static int[] constants;
    /**
     * Field types that bootstrap looks up, by the number in a spec's third part, when it links a
     * getter or setter. The array is allocated with constants[0] slots at the end of
     * initBootstrapSpecs.
     */
    private static Class[] fieldTypes;

    // Decodes the constant tables used by the strings and the call sites.
    static {
        // The order is required. initStrings sizes and indexes its array from constants, and
        // initBootstrapSpecs copies from strings, so running a step before its predecessor would
        // dereference a null array and fail class initialization.
        initConstants();
        initStrings();
        initBootstrapSpecs();
    }

    /**
     * Handles the list subcommand. It builds one text from every module map entry, then sends the
     * sender two messages: a header wrapped around a text taken from the core, and the accumulated
     * entry text.
     */
    @Subcommand("list")
    @Description("Liste alle geladenen Module auf")
    public void onList(CommandSender commandSender) {
        // Resolves the reply target for the sender through cell 0. The target receives the core
        // from cell 2 and the sender as a plain Object, and both replies below go to the player it
        // returns.
        APIPlayer apiPlayer = getApiPlayer(getCloudCore1(), commandSender);
        StringBuilder builder = new StringBuilder();
        // The lambda is handed to the (HashMap, BiConsumer) site in cell 3 together with the map
        // from cells 6, 5 and 4. It captures builder, so everything it appends stays in that
        // single builder for the second message. The map value argument is ignored.
        forEachModule(getModuleMap(getModuleHandler(getCloudCore2())), (clazz, module) -> {
            // The separator in strings[constants[5]] is added only when the (String)boolean site
            // in cell 7 returns false for the text built so far. If that site reports the empty
            // first text as true, the separator lands between entries and never before the first
            // one.
            if (!isEmptyString(builderToString(builder))) {
                appendText(builder, strings[constants[5]]);
            }
            // appendText3 is the inner call, so the fragment in strings[constants[6]] goes in
            // first and the name derived from the key Class through cell 12 follows. For three
            // entries the text reads fragment+name, then separator+fragment+name twice more.
            appendText2(appendText3(builder, strings[constants[6]]), classToName((Class) clazz));
        });
        // Header message. The innermost call appends strings[constants[0]], then the String that
        // cell 18 derives from the core, then strings[constants[1]]. The result is turned into
        // text through cell 14 and sent through cell 13.
        sendMessage(apiPlayer, builderToString2(appendText4(appendText5(appendText6(new StringBuilder(), strings[constants[0]]), getCoreName(getCloudCore3())), strings[constants[1]])));
        // Second message: strings[constants[2]] followed by the entry text, sent after the header.
        // With an empty module map the lambda never appends, so only the fragment goes out.
        sendMessage2(apiPlayer, builderToString3(appendText7(appendText8(new StringBuilder(), strings[constants[2]]), builderToString4(builder))));
    }

    @CommandCompletion("@activeModules")
    @Subcommand("reload")
    @Description("Lade ein Module neu")
    @Syntax("<Module>")
    public void onReload(CommandSender commandSender, String moduleName) {
        // Player resolution works as in onList, but through separate cells 25 and 26, so the two
        // handlers link their sites independently of each other.
        APIPlayer apiPlayer = getApiPlayer2(getCloudCore4(), commandSender);
        // Stays null unless a key matches. The null check below relies on this to report an
        // unknown name.
        Module module = null;
        // Iterator over the key set of the module map. Evaluation runs innermost first, through
        // cells 31, 30, 29, 28 and then 27.
        Iterator iterator = getModuleIterator(getModuleSet(getModuleMap2(getModuleHandler2(getCloudCore5()))));
        while (hasNext(iterator)) {
            Class clazz = (Class) next(iterator);
            // The comparison goes through cell 34, with the derived name first and the argument
            // second. The loop checks every key and never exits early, so when several keys match,
            // the last one visited decides the module.
            if (equalsString(classToName2(clazz), moduleName)) {
                // Fetches the map a second time through cells 39, 38 and 37, then reads the value
                // for the matching key through cell 36. A matching key mapped to null leaves
                // module null.
                module = (Module) mapGet(getModuleMap3(getModuleHandler3(getCloudCore6())), clazz);
            }
        }
        // Unknown name: the reply is the player's name from cell 44 followed by
        // strings[constants[3]], and the method returns without reloading anything.
        if (module == null) {
            sendMessage3(apiPlayer, builderToString5(appendText9(appendText10(new StringBuilder(), getPlayerName(apiPlayer)), strings[constants[3]])));
            return;
        }
        // Runs the (Module)void site in cell 45. Any throwable from it is rethrown unchanged by
        // pass, so the success reply below is skipped.
        reloadModule(module);
        // Success reply: the player's name from cell 50 followed by strings[constants[4]], built
        // in a fresh builder.
        sendMessage4(apiPlayer, builderToString6(appendText11(appendText12(new StringBuilder(), getPlayerName2(apiPlayer)), strings[constants[4]])));
    }

    /**
     * Marked as the default, so the command framework calls it when no subcommand matches the
     * input. It only delegates to the CoreCommand help output.
     */
    @Default
    @Override
    public void onHelp(CommandHelp commandHelp) {
        super.onHelp(commandHelp);
    }

    /**
     * Decrypts a Base64 text with a key made by hashing the UTF-8 bytes of the key string; the
     * full digest becomes the key material. Any exception is printed and turned into a null
     * result, which then sits in the strings slot that called this method.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is the length of a two-space string, 2, which is the value of
            // Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKeySpec);
            // Base64 decoding has to come first because the cipher works on raw bytes; the
            // decrypted bytes are then read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key's characters
     * in a repeating cycle. It has no try/catch, so malformed Base64 throws
     * IllegalArgumentException straight out of the static initializer, and the class then fails to
     * initialize.
     */
    private static String decodeXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and index start from the same slot and advance together, so each character
        // pairs with the key character at the same offset, taken modulo the key length.
        int keyIndex = constants[0];
        char[] chars = decoded.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            // Example: with a three-character key and a start of 0, text offsets 0, 1, 2, 3 and 4
            // use key characters 0, 1, 2, 0 and 1. XOR is its own inverse, so applying the same
            // key again restores the input.
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Fills the strings table, sized by constants[27], by passing each encoded literal through one
     * of the three helpers. The slots are not filled in sequence, so the index expressions decide
     * where each text lands, not the order of the lines. A cipher helper that fails leaves null in
     * its slot.
     */
    private static void initStrings() {
        BukkitModuleCommand.strings = new String[constants[27]];
        // Slots constants[0] to constants[6] feed the replies in onList and onReload. Slot
        // constants[7] is the separator that bootstrap splits every spec on.
        BukkitModuleCommand.strings[constants[0]] = BukkitModuleCommand.decodeXor("", "");
        BukkitModuleCommand.strings[constants[1]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[2]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[3]] = BukkitModuleCommand.decodeXor("", "");
        BukkitModuleCommand.strings[constants[4]] = BukkitModuleCommand.decodeXor("", "");
        BukkitModuleCommand.strings[constants[5]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[6]] = decodeXor("", "");
        BukkitModuleCommand.strings[constants[7]] = decodeXor("", "");
        // The texts from here on are copied into bootstrapSpecs, so each must follow the layout
        // that bootstrap parses: class, member name, descriptor or field-type index, and kind
        // marker.
        BukkitModuleCommand.strings[constants[9]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[11]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[12]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[14]] = BukkitModuleCommand.decryptCipher("", "");
        BukkitModuleCommand.strings[constants[10]] = BukkitModuleCommand.decodeXor("", "");
        BukkitModuleCommand.strings[constants[15]] = BukkitModuleCommand.decryptCipher("", "");
        BukkitModuleCommand.strings[constants[16]] = decodeXor("", "");
        BukkitModuleCommand.strings[constants[13]] = BukkitModuleCommand.decodeXor("", "");
        BukkitModuleCommand.strings[constants[17]] = BukkitModuleCommand.decodeXor("", "");
        BukkitModuleCommand.strings[constants[18]] = BukkitModuleCommand.decryptCipher("", "");
        BukkitModuleCommand.strings[constants[19]] = BukkitModuleCommand.decodeXor("", "");
        BukkitModuleCommand.strings[constants[8]] = BukkitModuleCommand.decryptCipher("", "");
        BukkitModuleCommand.strings[constants[20]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[21]] = BukkitModuleCommand.decodeXor("", "");
        BukkitModuleCommand.strings[constants[22]] = BukkitModuleCommand.decodeXor("", "");
        BukkitModuleCommand.strings[constants[23]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[24]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[25]] = BukkitModuleCommand.decryptDes("", "");
        BukkitModuleCommand.strings[constants[26]] = BukkitModuleCommand.decryptDes("", "");
    }

    /**
     * Computes the 28 table entries from literal arithmetic and string lengths; entries 1, 2 and 3
     * are the lengths of one-, two- and three-space strings. Nothing else writes this array, so
     * every later index depends only on these expressions.
     */
    private static void initConstants() {
        BukkitModuleCommand.constants = new int[28];
        // Both sides are parenthesised, so the two XOR chains are evaluated separately and then
        // combined with &. The term -" ".length() is minus one.
        BukkitModuleCommand.constants[0] = (0x6A ^ 0x2A ^ (0x2B ^ 0x57)) & (0xB2 ^ 0x90 ^ (0x22 ^ 0x3C) ^ -" ".length());
        BukkitModuleCommand.constants[1] = " ".length();
        BukkitModuleCommand.constants[2] = "  ".length();
        BukkitModuleCommand.constants[3] = "   ".length();
        BukkitModuleCommand.constants[4] = 0x37 ^ 0x33;
        // In Java, ^ binds more loosely than + and -, so each side is summed first and only then
        // are the two sums XORed. The same rule applies to slots 17, 22 and 25.
        BukkitModuleCommand.constants[5] = 20 + 150 - 81 + 65 ^ 4 + 39 - -80 + 36;
        BukkitModuleCommand.constants[6] = 0xFE ^ 0xC4 ^ (0xA1 ^ 0x9D);
        BukkitModuleCommand.constants[7] = 0xB1 ^ 0xB6;
        BukkitModuleCommand.constants[8] = 0xE8 ^ 0xAA ^ (0x53 ^ 2);
        BukkitModuleCommand.constants[9] = 0xA4 ^ 0x8F ^ (0xE5 ^ 0xC6);
        BukkitModuleCommand.constants[10] = 0x6B ^ 0x5C ^ (5 ^ 0x3E);
        BukkitModuleCommand.constants[11] = 0x8B ^ 0x82;
        BukkitModuleCommand.constants[12] = 0x27 ^ 0x12 ^ (0x75 ^ 0x4A);
        BukkitModuleCommand.constants[13] = 0xB6 ^ 0xB9;
        BukkitModuleCommand.constants[14] = "  ".length() ^ (0x9D ^ 0x94);
        BukkitModuleCommand.constants[15] = 0x1C ^ 0x11;
        BukkitModuleCommand.constants[16] = 0x22 ^ 0x2C;
        BukkitModuleCommand.constants[17] = 131 + 34 - 139 + 135 ^ 80 + 8 - -59 + 30;
        BukkitModuleCommand.constants[18] = 0x4F ^ 0x5E;
        BukkitModuleCommand.constants[19] = 0x39 ^ 0x2B;
        BukkitModuleCommand.constants[20] = 5 ^ 0x11;
        BukkitModuleCommand.constants[21] = 0x15 ^ 0;
        BukkitModuleCommand.constants[22] = 151 + 96 - 209 + 116 ^ 43 + 30 - 57 + 124;
        BukkitModuleCommand.constants[23] = 0xAD ^ 0xBA;
        BukkitModuleCommand.constants[24] = 0x28 ^ 0x30;
        BukkitModuleCommand.constants[25] = 113 + 51 - -36 + 16 ^ 185 + 126 - 279 + 161;
        BukkitModuleCommand.constants[26] = 0xE0 ^ 0xAA ^ (0x15 ^ 0x45);
        BukkitModuleCommand.constants[27] = 0x65 ^ 0x7E;
    }

    /**
     * Copies the spec texts from strings into bootstrapSpecs, which has constants[8] slots, using
     * a different index order. The slot each spec lands in is the number a call site must pass to
     * bootstrap to link it. This method reads strings, so it must run after initStrings.
     */
    private static void initBootstrapSpecs() {
        BukkitModuleCommand.bootstrapSpecs = new String[constants[8]];
        BukkitModuleCommand.bootstrapSpecs[constants[4]] = strings[constants[9]];
        BukkitModuleCommand.bootstrapSpecs[constants[10]] = strings[constants[11]];
        BukkitModuleCommand.bootstrapSpecs[constants[11]] = strings[constants[12]];
        BukkitModuleCommand.bootstrapSpecs[constants[13]] = strings[constants[14]];
        BukkitModuleCommand.bootstrapSpecs[constants[1]] = strings[constants[10]];
        BukkitModuleCommand.bootstrapSpecs[constants[12]] = strings[constants[15]];
        BukkitModuleCommand.bootstrapSpecs[constants[3]] = strings[constants[16]];
        BukkitModuleCommand.bootstrapSpecs[constants[14]] = strings[constants[13]];
        BukkitModuleCommand.bootstrapSpecs[constants[15]] = strings[constants[17]];
        BukkitModuleCommand.bootstrapSpecs[constants[2]] = strings[constants[18]];
        BukkitModuleCommand.bootstrapSpecs[constants[6]] = strings[constants[19]];
        BukkitModuleCommand.bootstrapSpecs[constants[7]] = strings[constants[8]];
        BukkitModuleCommand.bootstrapSpecs[constants[18]] = strings[constants[20]];
        BukkitModuleCommand.bootstrapSpecs[constants[17]] = strings[constants[21]];
        BukkitModuleCommand.bootstrapSpecs[constants[5]] = strings[constants[22]];
        BukkitModuleCommand.bootstrapSpecs[constants[0]] = strings[constants[23]];
        BukkitModuleCommand.bootstrapSpecs[constants[9]] = strings[constants[24]];
        BukkitModuleCommand.bootstrapSpecs[constants[16]] = strings[constants[25]];
        BukkitModuleCommand.bootstrapSpecs[constants[19]] = strings[constants[26]];
        // Created last, with constants[0] slots. bootstrap reads it only for field-kind specs.
        BukkitModuleCommand.fieldTypes = new Class[constants[0]];
    }

    /**
     * Follows the same flow as decryptCipher, but uses DES. Arrays.copyOf truncates the digest, or
     * pads it with zeros, to constants[9] bytes, and DES needs an 8-byte key. Failures print a
     * stack trace and return null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode constants[2] is 2, Cipher.DECRYPT_MODE, as in decryptCipher.
            cipher.init(BukkitModuleCommand.constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from its encoded spec; the length of the last part selects method or field access.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is a decimal index into bootstrapSpecs, and the spec is split on
            // the separator in strings[constants[7]]. A non-numeric name or an index out of range
            // ends in the catch below and returns null.
            String[] parts = bootstrapSpecs[Integer.parseInt(siteIndex)].split(strings[constants[7]]);
            // Part constants[0] is a class name resolved with Class.forName, which uses this
            // class's loader. Part 1 is the member name, part 2 is a method descriptor or a
            // field-type index, and the length of part 3 is the kind.
            Class<?> clazz = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            int kind = parts[constants[3]].length();
            // Kinds up to 2 are methods, and the descriptor is parsed with this class's loader, so
            // every type named in it must be visible there. Example: a fourth part of length 1
            // links a static method; length 2 links a virtual one.
            if (kind <= constants[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]], BukkitModuleCommand.class.getClassLoader());
                if (kind == constants[2]) {
                    // findVirtual returns a handle whose first parameter is the receiver. That is
                    // why the instance-call wrappers pass the target object as their first
                    // argument.
                    methodHandle = lookup.findVirtual(clazz, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(clazz, name, descriptor);
                }
            } else {
                // Field kinds read part 2 as an index into fieldTypes. A length of 3 or the value
                // in constants[4] or constants[5] selects an instance getter, a static getter or a
                // setter; any other length selects a static setter.
                Class fieldType = fieldTypes[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    methodHandle = lookup.findGetter(clazz, name, fieldType);
                } else if (kind == constants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findSetter(clazz, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, and each cell keeps the first site
            // stored, so a member is resolved once for each cell that links it.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            // Any lookup or parse failure is printed and null is returned. CallSiteLinkage.site
            // then fails its instanceof check and wraps the resulting ClassCastException in
            // BootstrapMethodError, which the calling wrapper caches.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Every wrapper below follows this pattern: read its own cell; if the cell is empty, link
     * through the bootstrap handle with the type from its paired type method and store the site or
     * the LinkageError with keep; then call the target exactly. Here, cell 0 takes a
     * CloudBasedCore and an Object and returns an APIPlayer.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore cloudBasedCore, Object object) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                // keep stores only if the cell is still empty and returns whatever the cell holds,
                // so when two threads link at once, both use the first result stored.
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.apiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                // A linking failure is cached as well, so every later call rethrows the same error
                // instead of trying again.
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires exactly the static types of apiPlayerType(). The (APIPlayer)
            // cast and the argument types here must match it, or the call throws
            // WrongMethodTypeException.
            return (APIPlayer)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(cloudBasedCore, object);
        }
        catch (Throwable throwable) {
            // pass rethrows the throwable unchanged, whether checked or not; the throw keyword is
            // there only so the compiler treats the branch as ending.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Lazily finds a static method of this class with the type given by bootstrapType() and caches
     * the handle in cell 1, so every other cell links through the same handle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BukkitModuleCommand.class, "", BukkitModuleCommand.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective lookup failures become the matching LinkageError through failure, so
                // callers see the same error kinds as for any other linking problem.
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        // get rethrows a cached error, so once this lookup has failed, every wrapper that is still
        // unlinked fails the same way.
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * The parameters are (Lookup, String, MethodType) and the return type is CallSite. The order
     * matters because CallSiteLinkage.site reads its third argument as the MethodType that the
     * linked target must have.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[constants[3]];
        classArray[constants[0]] = MethodHandles.Lookup.class;
        classArray[constants[1]] = String.class;
        classArray[constants[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Type for cells 0 and 25. The sender is declared as Object, so any CommandSender fits without
     * a cast under invokeExact.
     */
    private static MethodType apiPlayerType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[constants[0]] = CloudBasedCore.class;
        classArray[constants[1]] = Object.class;
        return MethodType.methodType(APIPlayer.class, classArray);
    }

    /**
     * Returns CloudBasedCore and is shared by cells 2, 6, 19, 26, 31 and 39. Nothing is stored in
     * the parameter array, and those wrappers call their targets with no arguments.
     */
    private static MethodType cloudCoreType() {
        Class<?>[] classArray = new Class[constants[0]];
        return MethodType.methodType(CloudBasedCore.class, classArray);
    }

    /**
     * Cell 2, called with no arguments. It supplies the core for the player lookup in onList; each
     * handler step fetches the core through its own cell instead of sharing one value.
     */
    private static CloudBasedCore getCloudCore1() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.cloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 3 takes a HashMap and a BiConsumer and returns nothing. onList passes its
     * entry-appending lambda as the BiConsumer.
     */
    private static void forEachModule(HashMap hashMap, BiConsumer biConsumer) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.forEachType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            ((CallSite)callSiteLinkage.get()).getTarget().invokeExact(hashMap, biConsumer);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Void.TYPE as the return type matches this void wrapper, which calls the target without
     * casting a result.
     */
    private static MethodType forEachType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[constants[0]] = HashMap.class;
        classArray[constants[1]] = BiConsumer.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Cell 4 takes a ModuleHandler and returns the HashMap whose entries onList passes to cell 3.
     */
    private static HashMap getModuleMap(ModuleHandler moduleHandler) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.moduleMapType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(moduleHandler);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 4, 29 and 37. The wrappers cast the result to HashMap under invokeExact, so
     * the declared return type must stay HashMap.
     */
    private static MethodType moduleMapType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = ModuleHandler.class;
        return MethodType.methodType(HashMap.class, classArray);
    }

    /**
     * Cell 5 produces the ModuleHandler from the core supplied by cell 6, for onList.
     */
    private static ModuleHandler getModuleHandler(CloudBasedCore cloudBasedCore) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.moduleHandlerType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (ModuleHandler)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 5, 30 and 38: one CloudBasedCore parameter, returning ModuleHandler.
     */
    private static MethodType moduleHandlerType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = CloudBasedCore.class;
        return MethodType.methodType(ModuleHandler.class, classArray);
    }

    /**
     * Cell 6 supplies the core whose module handler onList reads.
     */
    private static CloudBasedCore getCloudCore2() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.cloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 7 maps a String to a primitive boolean. onList uses its result to decide whether a
     * separator goes before the next entry.
     */
    private static boolean isEmptyString(String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.booleanStringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used only by cell 7. The return type is primitive boolean, so the wrapper must cast to
     * boolean rather than Boolean for invokeExact to match.
     */
    private static MethodType booleanStringType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = String.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Cell 8 turns a StringBuilder into a String. onList calls it inside the lambda for every
     * entry to read the text built so far.
     */
    private static String builderToString(StringBuilder stringBuilder) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.stringFromBuilderType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 8, 14, 21, 24, 41 and 47: one StringBuilder parameter, returning String.
     */
    private static MethodType stringFromBuilderType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = StringBuilder.class;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Cell 9 appends the separator fragment. Because the type returns the builder, calls can nest:
     * the builder returned by the inner append becomes the first argument of the outer one.
     */
    private static StringBuilder appendText(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by the twelve append cells 9, 10, 11, 15, 16, 17, 22, 23, 42, 43, 48 and 49. The
     * builder comes first, the text second, and the builder is returned for chaining.
     */
    private static MethodType builderAppendType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[constants[0]] = StringBuilder.class;
        classArray[constants[1]] = String.class;
        return MethodType.methodType(StringBuilder.class, classArray);
    }

    /**
     * Cell 10 appends the name derived from a key Class to the builder that appendText3 returned.
     */
    private static StringBuilder appendText2(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(10);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 11 appends strings[constants[6]] before each entry's name.
     */
    private static StringBuilder appendText3(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(11);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 12 maps a Class to a String. Its result is the text onList shows for each key.
     */
    private static String classToName(Class clazz) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(12);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.classNameType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(clazz);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 12 and 35. The name shown by list and the name reload compares against match
     * only if both specs link the same member.
     */
    private static MethodType classNameType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = Class.class;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Cell 13 takes an APIPlayer and a String and returns nothing; it sends the header message in
     * onList.
     */
    private static void sendMessage(APIPlayer apiPlayer, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(13);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            ((CallSite)callSiteLinkage.get()).getTarget().invokeExact(apiPlayer, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 13, 20, 40 and 46, which send every reply this command produces.
     */
    private static MethodType sendMessageType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[constants[0]] = APIPlayer.class;
        classArray[constants[1]] = String.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Cell 14 turns the header builder into the text for cell 13.
     */
    private static String builderToString2(StringBuilder stringBuilder) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(14);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.stringFromBuilderType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 15 appends strings[constants[1]], the last piece of the header.
     */
    private static StringBuilder appendText4(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(15);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 16 appends the text that cell 18 derives from the core, the middle piece of the header.
     */
    private static StringBuilder appendText5(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(16);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(16, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 17 appends strings[constants[0]] to a fresh builder. It runs first, because it is the
     * innermost call of the header chain.
     */
    private static StringBuilder appendText6(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(17);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 18 maps the CloudBasedCore supplied by cell 19 to the String placed in the header.
     */
    private static String getCoreName(CloudBasedCore cloudBasedCore) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(18);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.coreNameType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used only by cell 18: one CloudBasedCore parameter, returning String.
     */
    private static MethodType coreNameType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = CloudBasedCore.class;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Cell 19 supplies the core for the header text.
     */
    private static CloudBasedCore getCloudCore3() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(19);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.cloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(19, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 20 sends the second message of onList, after the header.
     */
    private static void sendMessage2(APIPlayer apiPlayer, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(20);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(20, null, linkageError);
            }
        }
        try {
            ((CallSite)callSiteLinkage.get()).getTarget().invokeExact(apiPlayer, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 21 turns the second message's builder into text.
     */
    private static String builderToString3(StringBuilder stringBuilder) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(21);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.stringFromBuilderType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(21, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 22 appends the collected entry text after the fragment.
     */
    private static StringBuilder appendText7(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(22);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(22, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 23 appends strings[constants[2]] to a fresh builder, opening the second message.
     */
    private static StringBuilder appendText8(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(23);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(23, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 24 reads the entry builder once more, after cell 3 has returned, to produce the
     * collected text.
     */
    private static String builderToString4(StringBuilder stringBuilder) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(24);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.stringFromBuilderType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(24, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 25 takes the core from cell 26 and the sender as Object, and returns the APIPlayer that
     * onReload replies to.
     */
    private static APIPlayer getApiPlayer2(CloudBasedCore cloudBasedCore, Object object) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(25);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.apiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(25, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(cloudBasedCore, object);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 26 supplies the core for player resolution in onReload.
     */
    private static CloudBasedCore getCloudCore4() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(26);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.cloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(26, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 27 maps a Set to an Iterator. onReload drives that iterator through cells 32 and 33.
     */
    private static Iterator getModuleIterator(Set set) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(27);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.iteratorType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(27, null, linkageError);
            }
        }
        try {
            return (Iterator)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(set);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used only by cell 27: one Set parameter, returning Iterator.
     */
    private static MethodType iteratorType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = Set.class;
        return MethodType.methodType(Iterator.class, classArray);
    }

    /**
     * Cell 28 maps the HashMap from cell 29 to the Set that onReload iterates.
     */
    private static Set getModuleSet(HashMap hashMap) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(28);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(28, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.moduleSetType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(28, null, linkageError);
            }
        }
        try {
            return (Set)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(hashMap);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used only by cell 28: one HashMap parameter, returning Set.
     */
    private static MethodType moduleSetType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = HashMap.class;
        return MethodType.methodType(Set.class, classArray);
    }

    /**
     * Cell 29 takes the ModuleHandler from cell 30 and returns the map that onReload searches.
     */
    private static HashMap getModuleMap2(ModuleHandler moduleHandler) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(29);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(29, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.moduleMapType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(29, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(moduleHandler);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 30 produces the ModuleHandler from the core supplied by cell 31.
     */
    private static ModuleHandler getModuleHandler2(CloudBasedCore cloudBasedCore) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(30);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(30, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.moduleHandlerType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(30, null, linkageError);
            }
        }
        try {
            return (ModuleHandler)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 31 supplies the core that starts the search chain in onReload.
     */
    private static CloudBasedCore getCloudCore5() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(31);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(31, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.cloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(31, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 32 maps the iterator to a primitive boolean and serves as the loop condition in
     * onReload, checked before every call to cell 33.
     */
    private static boolean hasNext(Iterator iterator) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(32);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(32, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.hasNextType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(32, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used only by cell 32. The return is primitive boolean, matching the cast in hasNext.
     */
    private static MethodType hasNextType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = Iterator.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Cell 33 returns a plain Object. onReload casts it to Class, so a key of any other type
     * throws ClassCastException there.
     */
    private static Object next(Iterator iterator) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(33);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(33, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.nextType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(33, null, linkageError);
            }
        }
        try {
            return ((CallSite)callSiteLinkage.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used only by cell 33: one Iterator parameter, returning Object, which keeps the key type
     * open.
     */
    private static MethodType nextType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = Iterator.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Cell 34 takes two Strings and returns a primitive boolean. onReload passes the derived name
     * first and the argument second.
     */
    private static boolean equalsString(String string, String other) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(34);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(34, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.equalsType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(34, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(string, other);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used only by cell 34: two String parameters, returning boolean.
     */
    private static MethodType equalsType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[constants[0]] = String.class;
        classArray[constants[1]] = String.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Cell 44 maps an APIPlayer to the String that opens the failure reply. Cell numbers need not
     * follow source order; each must only be unique.
     */
    private static String getPlayerName(APIPlayer apiPlayer) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(44);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(44, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.playerNameType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(44, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 44 and 50: one APIPlayer parameter, returning String.
     */
    private static MethodType playerNameType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = APIPlayer.class;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Cell 35 derives the name of each key that onReload compares, with the same type as cell 12
     * used for listing.
     */
    private static String classToName2(Class clazz) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(35);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(35, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.classNameType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(35, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(clazz);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 36 takes a HashMap and an Object key and returns an Object. The key is passed as Object
     * to fit the type, and onReload casts the result to Module.
     */
    private static Object mapGet(HashMap hashMap, Object object) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(36);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(36, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.mapGetType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(36, null, linkageError);
            }
        }
        try {
            return ((CallSite)callSiteLinkage.get()).getTarget().invokeExact(hashMap, object);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used only by cell 36. Both the key and the result are typed Object, so the wrapper adds no
     * type check of its own.
     */
    private static MethodType mapGetType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[constants[0]] = HashMap.class;
        classArray[constants[1]] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Cell 37 fetches the module map a second time, for the value lookup after a name match.
     */
    private static HashMap getModuleMap3(ModuleHandler moduleHandler) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(37);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(37, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.moduleMapType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(37, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(moduleHandler);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 38 produces the ModuleHandler, from the core supplied by cell 39, for that second map
     * fetch.
     */
    private static ModuleHandler getModuleHandler3(CloudBasedCore cloudBasedCore) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(38);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(38, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.moduleHandlerType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(38, null, linkageError);
            }
        }
        try {
            return (ModuleHandler)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 39 supplies the core for the value lookup in onReload.
     */
    private static CloudBasedCore getCloudCore6() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(39);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(39, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.cloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(39, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 45 takes the matched Module and returns nothing. It runs only after a match has been
     * found.
     */
    private static void reloadModule(Module module) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(45);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(45, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.reloadType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(45, null, linkageError);
            }
        }
        try {
            ((CallSite)callSiteLinkage.get()).getTarget().invokeExact(module);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Used only by cell 45: one Module parameter, returning void.
     */
    private static MethodType reloadType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = Module.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Cell 40 sends the reply for an unknown module name.
     */
    private static void sendMessage3(APIPlayer apiPlayer, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(40);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(40, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(40, null, linkageError);
            }
        }
        try {
            ((CallSite)callSiteLinkage.get()).getTarget().invokeExact(apiPlayer, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 41 turns the failure reply's builder into text.
     */
    private static String builderToString5(StringBuilder stringBuilder) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(41);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(41, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.stringFromBuilderType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(41, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 42 appends strings[constants[3]] after the player's name.
     */
    private static StringBuilder appendText9(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(42);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(42, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(42, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 43 appends the player's name to a fresh builder, opening the failure reply.
     */
    private static StringBuilder appendText10(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(43);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(43, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(43, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 46 sends the success reply after a reload.
     */
    private static void sendMessage4(APIPlayer apiPlayer, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(46);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(46, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(46, null, linkageError);
            }
        }
        try {
            ((CallSite)callSiteLinkage.get()).getTarget().invokeExact(apiPlayer, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 50, the highest cell number in use, derives the player's name for the success reply.
     */
    private static String getPlayerName2(APIPlayer apiPlayer) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(50);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(50, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.playerNameType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(50, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 47 turns the success reply's builder into text.
     */
    private static String builderToString6(StringBuilder stringBuilder) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(47);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(47, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.stringFromBuilderType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(47, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 48 appends strings[constants[4]] after the player's name.
     */
    private static StringBuilder appendText11(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(48);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(48, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(48, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 49 appends the player's name to a fresh builder, opening the success reply.
     */
    private static StringBuilder appendText12(StringBuilder stringBuilder, String string) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(49);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(49, CallSiteLinkage.site(BukkitModuleCommand.bootstrapHandle(), MethodHandles.lookup(), "", BukkitModuleCommand.builderAppendType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(49, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    // Holds each lazily linked call site, or the linkage error raised while linking it.
    private static final class CallSiteLinkage {
        /**
         * One slot for each wrapper plus cell 1 for the bootstrap handle. Cells 0 through 50 are
         * each claimed by exactly one method, so a new wrapper needs an unused number and a larger
         * array.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        /**
         * Holds a CallSite, or in cell 1 a MethodHandle; each caller casts it to the type its cell
         * holds.
         */
        final Object value;
        /**
         * Non-null means linking failed. In that case value is null, and get throws this error.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first result stored wins and later ones are dropped.
         * Reading the cell back returns that winner, even to the thread whose own result was
         * discarded.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, linkageError));
            return CallSiteLinkage.cells.get(cell);
        }

        /**
         * Returns the stored value when linking succeeded, and otherwise throws the cached error,
         * so a failed link fails the same way on every call.
         */
        Object get() {
            if (this.error == null) return this.value;
            throw this.error;
        }

        static {
            // The length 51 must stay above the highest cell number in use, which is 50, or get
            // and compareAndSet throw IndexOutOfBoundsException.
            cells = new AtomicReferenceArray(51);
        }

        /**
         * Runs the bootstrap handle with lookup, name and type, and returns the result only if it
         * is a CallSite whose target type equals arguments[2] exactly, so the invokeExact calls in
         * the wrappers cannot mismatch. Errors pass through as they are; any other throwable,
         * including the exceptions from these checks, becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite)made;
                // Example: if a spec links a method returning Object while the wrapper's type
                // expects String, the types differ, and linking fails here instead of when the
                // target is called.
                if (!callSite.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap that yields a value instead of a call site. It requires at least two
         * parameters with a Lookup first, then passes the result through an identity handle of the
         * class in arguments[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle identity = MethodHandles.identity((Class)arguments[2]);
                // invoke, not invokeExact, adapts the Object result to the identity handle's type,
                // so a value of the wrong class fails with ClassCastException, which is wrapped
                // below.
                return identity.invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective lookup failure into the LinkageError that linking would raise.
         * Subclass checks run in order, so the last matching check picks the error type.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception. If its cause is already a LinkageError, the early return
            // above gives that cause back directly.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast is erased and costs nothing at runtime. T is inferred as
            // RuntimeException at each call site, which keeps checked throwables out of the
            // callers' throws clauses.
            throw (T) throwable;
        }
    }
}
