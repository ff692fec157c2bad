/*
 * Handles a start command for a game. The default handler lowers a running countdown to a fixed
 * bound. The force subcommand feeds a descending run of numbers into a countdown consumer and then
 * runs the phase. Both read a game object from an argument list, check its phase first, and reply
 * with a prefixed message from the strings table on each early exit. Apart from creating
 * StringBuilders, the handlers make every call through a private wrapper that links a call site
 * through the bootstrap method on first use and caches it per slot in Linkage.CACHE.
 */
package net.galrevik.gameapi.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Subcommand;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.countdown.Countdown;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.gameapi.phase.PhaseAdapter;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("start")
@CommandPermission("system.game.start")
public class StartCommand extends BaseCommand {
    /**
     * Decoded text table, sized numbers[32] and filled once by initStrings. The slots at
     * numbers[0] through numbers[10] hold the reply texts and the bootstrap separator, and the
     * rest are copied into descriptors.
     */
    private static String[] strings;
    /**
     * Field types for field-kind descriptors, looked up by the number in a descriptor's second
     * part. It holds one entry, so any field-kind descriptor can only resolve a PhaseType field.
     */
    private static Class[] classes;
    /**
     * Link descriptors, indexed by the call-site name parsed as an int. Each entry is a copy of a
     * strings slot, split by bootstrap into owner, member name, type, and a part whose length
     * selects the handle kind.
     */
    private static String[] descriptors;
    /**
     * Small int constants used for every array index, argument position, loop bound and threshold
     * in the class. Every other static table and handler reads this array, so it is filled first.
     */
    private static int[] numbers;

    static {
        // Order matters: initStrings indexes with numbers and its decoders read numbers too, and
        // initDescriptors copies entries out of strings. Swapping any two of these calls leaves
        // null arrays behind and fails class initialization.
        initNumbers();
        // The decoders called here read numbers[0] as the XOR start position, numbers[1] as the
        // cipher mode and numbers[9] as the DES key length.
        initStrings();
        // A strings slot left null by a failed decrypt becomes a null descriptor here. Bootstrap's
        // split then throws, which it catches before returning null, and link turns that into a
        // cached BootstrapMethodError.
        initDescriptors();
    }

    /**
     * Skips the countdown check that onStart makes, pushes a run of values into the phase's
     * countdown consumer, and then runs the phase directly.
     */
    @Subcommand("force")
    @CommandPermission("system.start.force")
    public static void onForce(CommandSender sender) {
        // The sender is widened to Object because the linked target's type is (CloudBasedCore,
        // Object)APIPlayer. The result is used only for the name prefix and as the message
        // recipient.
        APIPlayer player = getPlayer(getCore(), sender);
        // Exits early when the argument list's size equals numbers[0], the same number used next
        // as the index into that list.
        if (argCount(getArgs()) == numbers[0]) {
            // The inner append2 call receives the name result and the outer append receives the
            // table text, so the name-derived text comes first in the builder.
            sendMessage(player, buildString(append(append2(new StringBuilder(), getName(player)), strings[numbers[7]])));
            return;
        }
        // The list is typed List<String> but getArg returns Object, so the cast to GameAPI is the
        // only runtime check. The element must really be a GameAPI, or a ClassCastException
        // escapes the handler.
        GameAPI game = (GameAPI) getArg(getArgs2(), numbers[0]);
        // The adapter and phase are fetched again through their own wrappers at every step rather
        // than held in a local, so each check reads the phase as it is at that moment.
        if (getPhase(getAdapter(game)) == null) {
            sendMessage2(player, buildString2(append3(append4(new StringBuilder(), getName2(player)), strings[numbers[8]])));
            return;
        }
        // Compares references, so the phase type must be the very instance that requiredPhaseType
        // returns. A different object that is equal in value would still fail this check.
        if (getPhaseType(getPhase2(getAdapter2(game))) != requiredPhaseType()) {
            sendMessage3(player, buildString3(append5(append6(new StringBuilder(), getName3(player)), strings[numbers[9]])));
            return;
        }
        // The confirmation is sent before the loop, so it reaches the player even when a consumer
        // call or runPhase then throws.
        sendMessage4(player, buildString4(append7(append8(new StringBuilder(), getName4(player)), strings[numbers[10]])));
        // Counts down from numbers[4] while staying above numbers[0], giving numbers[4] -
        // numbers[0] calls. No calls are made when numbers[4] <= numbers[0].
        for (int i = numbers[4]; i > numbers[0]; i--) {
            // The consumer is looked up anew on each pass, so if a callback replaces the phase or
            // its countdown, the next value goes to the new one. boxInt supplies the Integer
            // passed as the Object argument.
            accept(getConsumer(getCountdown(getPhase3(getAdapter3(game)))), boxInt(i));
        }
        // The phase is fetched again after the loop, so the object that runs is whichever one the
        // adapter holds once all consumer calls have finished.
        runPhase(getPhase4(getAdapter4(game)));
    }

    /**
     * Lowers the current phase's countdown to numbers[4]. It refuses when the argument list is
     * empty, the game's own list is too short, no phase is set, the phase type differs, or the
     * time is already at or below that bound.
     */
    @Default
    public static void onStart(CommandSender sender, @Optional String[] args) {
        // Uses its own wrappers (slots 42 and 43), separate from onForce's, so a link failure
        // cached for one handler does not block the other.
        APIPlayer player = getPlayer2(getCore2(), sender);
        // Same sentinel check as onForce: the list's size is compared with numbers[0], which then
        // serves as the element index.
        if (argCount2(getArgs3()) == numbers[0]) {
            sendMessage5(player, buildString5(append9(append10(new StringBuilder(), getName5(player)), strings[numbers[0]])));
            return;
        }
        // The element at numbers[0] must be a GameAPI at runtime; the erased List<String> type
        // gives no check before this cast.
        GameAPI game = (GameAPI) getArg2(getArgs4(), numbers[0]);
        // numbers[1] is 2, so the game's list needs at least two entries. For example, a
        // one-element list gets the strings[numbers[2]] reply and nothing changes.
        if (argCount3(getGameArgs(game)) < numbers[1]) {
            sendMessage6(player, buildString6(append11(append12(new StringBuilder(), getName6(player)), strings[numbers[2]])));
            return;
        }
        // Runs after the list-size check, so a game with too short a list is refused before its
        // phase is ever read.
        if (getPhase5(getAdapter5(game)) == null) {
            sendMessage7(player, buildString7(append13(append14(new StringBuilder(), getName7(player)), strings[numbers[1]])));
            return;
        }
        // Reference comparison against the value from requiredPhaseType2, which links separately
        // from onForce's requiredPhaseType but has the same signature.
        if (getPhaseType2(getPhase6(getAdapter6(game))) != requiredPhaseType2()) {
            sendMessage8(player, buildString8(append15(append16(new StringBuilder(), getName8(player)), strings[numbers[3]])));
            return;
        }
        // The command only ever lowers the time. If the countdown reads numbers[4] or less, it
        // replies and leaves the value unchanged.
        if (getCountdownTime(getCountdown2(getPhase7(getAdapter7(game)))) <= numbers[4]) {
            sendMessage9(player, buildString9(append17(append18(new StringBuilder(), getName9(player)), strings[numbers[5]])));
            return;
        }
        // The success reply goes out before the write below, so a failure in setCountdownTime
        // still follows the message.
        sendMessage10(player, buildString10(append19(append20(new StringBuilder(), getName10(player)), strings[numbers[6]])));
        // Writes the same bound the check above used. A second run right after therefore reads
        // exactly numbers[4], takes the <= branch, and is refused.
        setCountdownTime(getCountdown3(getPhase8(getAdapter8(game))), numbers[4]);
    }

    /**
     * Hashes the key's UTF-8 bytes with MessageDigest, uses the whole digest as the secret key,
     * and decrypts the Base64-decoded text into a UTF-8 string.
     */
    private static String decryptCipher(String encryptedText, String key) {
        try {
            // The digest length fixes the key length here, unlike decryptDes, which cuts its
            // digest to a set size.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // numbers[1] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(numbers[1], secretKey);
            // The Base64 input is read as UTF-8 bytes before decoding, and the plaintext bytes are
            // read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure (bad Base64, unknown algorithm, wrong key or padding) is printed and
            // reported as null, so the strings slot being filled stays null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text, reads it as UTF-8, then XORs each char with the key's chars in
     * turn, wrapping around the key. No exception is caught here, so malformed Base64 throws
     * IllegalArgumentException out of the static initializer.
     */
    private static String decodeXor(String encryptedText, String key) {
        // The XOR works on the decoded chars, not on raw bytes, so the key must line up with the
        // UTF-8 text rather than with the byte stream.
        encryptedText = new String(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedText = new StringBuilder();
        // Starting at numbers[0] instead of a literal shifts which key char pairs with the first
        // text char.
        int keyPosition = numbers[0];
        for (char c : encryptedText.toCharArray()) {
            // The key index wraps modulo the key length. With a 3-char key, positions p, p+1, p+2
            // use key[p%3], key[(p+1)%3], key[(p+2)%3], and p+3 is back at key[p%3].
            decryptedText.append((char) (c ^ key.toCharArray()[keyPosition % key.toCharArray().length]));
            keyPosition++;
        }
        // String.valueOf on a StringBuilder returns its toString() result.
        return String.valueOf(decryptedText);
    }

    /**
     * Decrypts with DES, deriving the key by hashing the key string and cutting the digest to
     * numbers[9] bytes.
     */
    private static String decryptDes(String encryptedText, String key) {
        try {
            // Arrays.copyOf truncates the digest to numbers[9] bytes, or zero-pads it if the
            // digest is shorter, and that is the key length SecretKeySpec receives.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[9]), "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            // Same decrypt mode as decryptCipher: numbers[1] is 2, Cipher.DECRYPT_MODE.
            desCipher.init(numbers[1], secretKey);
            return new String(desCipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure is printed and mapped to null, just as in decryptCipher.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills each strings slot with one of three decoders, in no index order. The slots are
     * independent of one another, so only the array allocation must come first.
     */
    private static void initStrings() {
        // One slot is assigned below for each of numbers[0] through numbers[31], so the size
        // numbers[32] must exceed every one of those values.
        strings = new String[numbers[32]];
        // onStart sends this text when its argument list size equals numbers[0].
        strings[numbers[0]] = decodeXor("",
                "");
        // onStart sends this text when the game's list has fewer than numbers[1] entries.
        strings[numbers[2]] = decryptDes("",
                "");
        // onStart sends this text when the game's adapter has no phase.
        strings[numbers[1]] = decryptCipher("",
                "");
        // onStart sends this text when the phase type is not the required one.
        strings[numbers[3]] = decodeXor("",
                "");
        // onStart sends this text when the countdown is already at or below numbers[4].
        strings[numbers[5]] = decryptDes("", "");
        // onStart sends this text just before lowering the countdown.
        strings[numbers[6]] = decryptCipher("", "");
        // onForce sends this text when its argument list size equals numbers[0].
        strings[numbers[7]] = decodeXor("",
                "");
        // onForce sends this text when no phase is set.
        strings[numbers[8]] = decodeXor("",
                "");
        // onForce sends this text when the phase type differs from the required one.
        strings[numbers[9]] = decryptDes("",
                "");
        // onForce sends this text before feeding the countdown consumer.
        strings[numbers[10]] = decryptDes("", "");
        // bootstrap splits every descriptor on this text, so it must be decoded before the first
        // call site links.
        strings[numbers[4]] = decodeXor("", "");
        // The slots from here down, numbers[11] through numbers[31], are the ones initDescriptors
        // copies into descriptors.
        strings[numbers[13]] = decodeXor("",
                "");
        strings[numbers[14]] = decodeXor("",
                "");
        strings[numbers[15]] = decryptDes("",
                "");
        strings[numbers[12]] = decryptCipher("",
                "");
        strings[numbers[16]] = decryptDes("",
                "");
        strings[numbers[17]] = decryptDes("",
                "");
        strings[numbers[19]] = decryptCipher("",
                "");
        strings[numbers[20]] = decryptCipher("",
                "");
        strings[numbers[18]] = decryptDes("",
                "");
        strings[numbers[21]] = decryptDes("",
                "");
        strings[numbers[11]] = decryptDes("",
                "");
        strings[numbers[22]] = decodeXor("",
                "");
        strings[numbers[23]] = decryptCipher("",
                "");
        strings[numbers[24]] = decryptCipher("",
                "");
        strings[numbers[25]] = decryptCipher("", "");
        strings[numbers[26]] = decodeXor("",
                "");
        strings[numbers[27]] = decodeXor("",
                "");
        strings[numbers[28]] = decryptDes("",
                "");
        strings[numbers[29]] = decryptCipher("",
                "");
        strings[numbers[30]] = decryptCipher("",
                "");
        strings[numbers[31]] = decodeXor("",
                "");
    }

    /**
     * Holds 33 constants, one per index 0 through 32. Each right-hand side is a compile-time
     * constant expression, so the values are fixed and depend on no input.
     */
    private static void initNumbers() {
        numbers = new int[33];
        // Used as the list index, loop floor, argument-count sentinel, XOR start position and the
        // single classes slot.
        numbers[0] = ((0x69 ^ 0x38) & ~(0x6a ^ 0x3b));
        // 2: the cipher mode, the minimum size of the game's list, and the bootstrap bound that
        // separates method kinds from field kinds.
        numbers[1] = ("  ".length());
        // 1: the length of classes, also a descriptor slot and a strings index.
        numbers[2] = (" ".length());
        // 3: the descriptor part whose length is the kind marker, and also the kind value that
        // selects an instance getter.
        numbers[3] = ("   ".length());
        // Used as the force loop's start, onStart's threshold and new countdown time, and the
        // strings index of the bootstrap separator.
        numbers[4] = ((0x3d ^ 0x37));
        // bootstrap compares the kind length with this value to pick a static getter.
        numbers[5] = ((0x58 ^ 0x5c));
        // bootstrap compares the kind length with this value to pick a setter.
        numbers[6] = ((0x11 ^ 0x14));
        numbers[7] = ((0x11 ^ 0x20 ^ (0x54 ^ 0x63)));
        numbers[8] = ((0x37 ^ 0x3a ^ (0x1c ^ 0x16)));
        // Used as the DES key length in decryptDes and as a strings and descriptors index.
        numbers[9] = ((0x51 ^ 0x59));
        numbers[10] = ((0x5b ^ 0x45 ^ (0x3f ^ 0x28)));
        // Used as the length of descriptors, so every descriptor index in initDescriptors must be
        // below it.
        numbers[11] = ((0x84 ^ 0x91));
        numbers[12] = ((0x89 ^ 0x87));
        numbers[13] = ((0x37 ^ 0x3c));
        numbers[14] = ((0x80 ^ 0xc3 ^ (0x3c ^ 0x73)));
        numbers[15] = ((0xa6 ^ 0xab));
        // Additive operators bind tighter than ^, so this reads (1 + 41 - -87 + 54) ^ (160 + 183 -
        // 263 + 104), and - -87 adds 87.
        numbers[16] = ((1 + 41 - -87 + 54 ^ 160 + 183 - 263 + 104));
        // Grouped as (20 + 12 - -64 + 40) ^ (54 + 33 - 76 + 141) by the same precedence rule.
        numbers[17] = ((20 + 12 - -64 + 40 ^ 54 + 33 - 76 + 141));
        numbers[18] = ((0xe ^ 0x60 ^ (0x28 ^ 0x55)));
        // Grouped as (151 + 35 - 109 + 100) ^ (103 + 75 - 135 + 117).
        numbers[19] = ((151 + 35 - 109 + 100 ^ 103 + 75 - 135 + 117));
        numbers[20] = ((0xb9 ^ 0xa4 ^ (0x8d ^ 0x82)));
        numbers[21] = ((0xd0 ^ 0xc4));
        numbers[22] = ((0x39 ^ 0x2f));
        numbers[23] = ((0x5e ^ 0xb ^ (0x13 ^ 0x51)));
        numbers[24] = ((0x69 ^ 0x48 ^ (0x5e ^ 0x67)));
        numbers[25] = ((0x2e ^ 0x37));
        numbers[26] = ((0x7b ^ 0x61));
        numbers[27] = ((0xdc ^ 0xc7));
        numbers[28] = ((0x53 ^ 0x13 ^ (0xcb ^ 0x97)));
        numbers[29] = ((0x1f ^ 2));
        numbers[30] = ((0xa1 ^ 0xbf));
        numbers[31] = ((0x69 ^ 0x76));
        // Used as the length of strings.
        numbers[32] = ((0x1d ^ 0x10 ^ (0x78 ^ 0x55)));
    }

    /**
     * Builds the descriptor table by copying strings slots numbers[11] through numbers[31] into a
     * permuted set of slots, then sets up the one-entry field-type table.
     */
    private static void initDescriptors() {
        // Sized numbers[11]; bootstrap uses the call-site name parsed as an int as the index here.
        descriptors = new String[numbers[11]];
        // Each line copies a reference, so a strings slot that decoded to null leaves a null
        // descriptor at the target index.
        descriptors[numbers[12]] = strings[numbers[13]];
        descriptors[numbers[13]] = strings[numbers[14]];
        descriptors[numbers[2]] = strings[numbers[15]];
        descriptors[numbers[8]] = strings[numbers[12]];
        descriptors[numbers[16]] = strings[numbers[16]];
        descriptors[numbers[6]] = strings[numbers[17]];
        descriptors[numbers[18]] = strings[numbers[19]];
        descriptors[numbers[14]] = strings[numbers[20]];
        descriptors[numbers[20]] = strings[numbers[18]];
        descriptors[numbers[7]] = strings[numbers[21]];
        descriptors[numbers[17]] = strings[numbers[11]];
        descriptors[numbers[19]] = strings[numbers[22]];
        descriptors[numbers[21]] = strings[numbers[23]];
        descriptors[numbers[15]] = strings[numbers[24]];
        descriptors[numbers[3]] = strings[numbers[25]];
        descriptors[numbers[4]] = strings[numbers[26]];
        descriptors[numbers[5]] = strings[numbers[27]];
        descriptors[numbers[1]] = strings[numbers[28]];
        descriptors[numbers[10]] = strings[numbers[29]];
        descriptors[numbers[9]] = strings[numbers[30]];
        descriptors[numbers[0]] = strings[numbers[31]];
        // numbers[2] is 1, so classes has one slot.
        classes = new Class[numbers[2]];
        // A field-kind descriptor's second part must parse to numbers[0], the only valid index
        // here, or the lookup throws and is caught in bootstrap.
        classes[numbers[0]] = PhaseType.class;
    }

    // Resolves a call site from the encoded descriptor table; the descriptor's third part encodes the handle kind.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A call-site name that is not an integer, or an index outside descriptors, throws
            // here and is caught below, making bootstrap return null.
            String[] parts = descriptors[Integer.parseInt(invokedName)].split(strings[numbers[4]]);
            // Class.forName loads and initializes the owner with the class loader that defined
            // StartCommand.
            Class<?> owner = Class.forName(parts[numbers[0]]);
            String methodName = parts[numbers[2]];
            MethodHandle methodHandle = null;
            // The kind comes from the length of part numbers[3], not from its content. Lengths up
            // to 2 mean methods, and longer ones mean fields.
            int invocationKind = parts[numbers[3]].length();
            if (invocationKind <= numbers[1]) {
                // The method type text is resolved against StartCommand's class loader, so classes
                // named in the signature must be visible to it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[numbers[1]], StartCommand.class.getClassLoader());
                if (invocationKind == numbers[1]) {
                    // A virtual handle takes the receiver as an extra first parameter. For
                    // example, a no-argument instance method on PhaseAdapter returning Phase
                    // becomes (PhaseAdapter)Phase, the adapterToPhaseType shape.
                    methodHandle = caller.findVirtual(owner, methodName, descriptor);
                } else {
                    // Kind lengths 0 and 1 both fall through to a static method lookup.
                    methodHandle = caller.findStatic(owner, methodName, descriptor);
                }
            } else {
                // For fields, the second part is an index into classes rather than a type
                // descriptor.
                Class fieldType = classes[Integer.parseInt(parts[numbers[1]])];
                if (invocationKind == numbers[3]) {
                    // A getter handle has the type (Owner)FieldType, and a static getter has
                    // ()FieldType.
                    methodHandle = caller.findGetter(owner, methodName, fieldType);
                } else if (invocationKind == numbers[5]) {
                    methodHandle = caller.findStaticGetter(owner, methodName, fieldType);
                } else if (invocationKind == numbers[6]) {
                    methodHandle = caller.findSetter(owner, methodName, fieldType);
                } else {
                    // Any other length above numbers[1] that matches none of the three values
                    // above resolves as a static setter.
                    methodHandle = caller.findStaticSetter(owner, methodName, fieldType);
                }
            }
            // A ConstantCallSite's target never changes, and its type is the handle's type, which
            // link compares with the wrapper's expected MethodType.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Exceptions are printed and turned into a null return. Link then rejects null as not
            // a CallSite, so the failure surfaces as a cached BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Slot 1 caches the bootstrap MethodHandle itself rather than a CallSite. Every wrapper calls
     * this once on its own first link.
     */
    private static MethodHandle getBootstrap() {
        Linkage linked = Linkage.CACHE.get(1);
        if (linked == null) {
            try {
                // The lookup needs a static method on StartCommand whose type is exactly
                // bootstrapType, that is (Lookup, String, MethodType)CallSite.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(StartCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted to a matching LinkageError so it can be cached
                // and thrown through get().
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                // A LinkageError is stored as it stands.
                linked = Linkage.keep(1, null, error);
            }
        }
        // Once a failure is cached, every call throws it again. Callers in the wrappers catch it
        // as a LinkageError and cache it in their own slot as well.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The standard bootstrap shape: the lookup, the call-site name and the expected type come
        // in, and a CallSite goes out.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Slot 0. Links a target of type (CloudBasedCore, Object)APIPlayer; taking the sender as
     * Object keeps the invokeExact type equal to playerType.
     */
    private static APIPlayer getPlayer(CloudBasedCore core, Object sender) {
        // A non-null slot means linking has already run, successfully or not, so later calls go
        // straight to the invoke.
        Linkage linked = Linkage.CACHE.get(0);
        if (linked == null) {
            try {
                // Passes the lookup, call-site name and expected type to the bootstrap. Link
                // rejects a call site whose target type differs, so the invokeExact below cannot
                // hit a type mismatch.
                linked = Linkage.keep(0, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                // The failure is cached as well, so every later call rethrows this error through
                // linked.get() instead of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the symbolic type formed by these argument types and the return
            // cast to equal the target type exactly. Changing the cast here without changing
            // playerType breaks the call.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            // Propagates whatever the target threw, checked or not, without wrapping. The throw
            // keyword only satisfies the compiler's return-path check.
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by getPlayer and getPlayer2, so a change here must still match both call sites'
     * invokeExact types.
     */
    private static MethodType playerType() {
        return MethodType.methodType(APIPlayer.class, new Class[]{CloudBasedCore.class, Object.class});
    }

    /**
     * Slot 2. Calls a no-argument target returning CloudBasedCore, whose result onForce passes
     * straight to getPlayer.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.CACHE.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast to CloudBasedCore sets the return type of the invokeExact call to match
            // coreType.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }

    /**
     * Slot 3. Invokes a (List)int target; onForce compares its result with numbers[0] to decide on
     * the early reply.
     */
    private static int argCount(List<String> list) {
        Linkage linked = Linkage.CACHE.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", argCountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (int) cast gives the call a primitive int return, matching Integer.TYPE in
            // argCountType without boxing.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by argCount, argCount2 and argCount3.
     */
    private static MethodType argCountType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{List.class});
    }

    /**
     * Slot 4. Returns the List from a no-argument target; only argCount consumes it.
     */
    private static List<String> getArgs() {
        Linkage linked = Linkage.CACHE.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", argsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // The raw List cast matches List.class in argsType, and the List<String> return type
            // is unchecked.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by getArgs, getArgs2, getArgs3 and getArgs4.
     */
    private static MethodType argsType() {
        return MethodType.methodType(List.class, new Class[0]);
    }

    /**
     * Slot 5. Passes the player and built text to a (APIPlayer, String)void target.
     */
    private static void sendMessage(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        // The target is invoked as a statement, so the call's symbolic return is void, matching
        // Void.TYPE in sendType.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by all ten sendMessage wrappers.
     */
    private static MethodType sendType() {
        return MethodType.methodType(Void.TYPE, new Class[]{APIPlayer.class, String.class});
    }

    /**
     * Slot 6. Turns the finished builder into the String that onForce sends on its empty-argument
     * path.
     */
    private static String buildString(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by the ten buildString wrappers.
     */
    private static MethodType buildType() {
        return MethodType.methodType(String.class, new Class[]{StringBuilder.class});
    }

    /**
     * Slot 7. Outer link of the empty-argument reply: it receives the builder returned by append2
     * and the table text.
     */
    private static StringBuilder append(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by all twenty append wrappers: each takes a builder and a String and returns a
     * builder for the next call.
     */
    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, String.class});
    }

    /**
     * Slot 8. Inner link: it receives a fresh builder and the getName result, and its return feeds
     * append.
     */
    private static StringBuilder append2(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 9. Invokes an (APIPlayer)String target whose result starts onForce's empty-argument
     * reply.
     */
    private static String getName(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by the ten getName wrappers.
     */
    private static MethodType nameType() {
        return MethodType.methodType(String.class, new Class[]{APIPlayer.class});
    }

    /**
     * Slot 10. Calls a (List, int)Object target with onForce's list and index numbers[0]; the
     * caller casts the result to GameAPI.
     */
    private static Object getArg(List<String> list, int index) {
        Linkage linked = Linkage.CACHE.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", argType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            // The (Object) cast is needed so the call's return type is Object, as argType states.
            // Without the cast the return type would not match.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(list, index);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by getArg and getArg2.
     */
    private static MethodType argType() {
        return MethodType.methodType(Object.class, new Class[]{List.class, Integer.TYPE});
    }

    /**
     * Slot 11. A separate link of the same ()List target type as getArgs, used for the element
     * read in onForce.
     */
    private static List<String> getArgs2() {
        Linkage linked = Linkage.CACHE.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", argsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 12. Maps an adapter to a Phase; onForce uses a null result to refuse.
     */
    private static Phase getPhase(PhaseAdapter adapter) {
        Linkage linked = Linkage.CACHE.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", adapterToPhaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by every getPhase wrapper (getPhase through getPhase8).
     */
    private static MethodType adapterToPhaseType() {
        return MethodType.methodType(Phase.class, new Class[]{PhaseAdapter.class});
    }

    /**
     * Slot 13. Maps the game to its PhaseAdapter for onForce's null-phase check.
     */
    private static PhaseAdapter getAdapter(GameAPI game) {
        Linkage linked = Linkage.CACHE.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", gameToAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by getAdapter through getAdapter8.
     */
    private static MethodType gameToAdapterType() {
        return MethodType.methodType(PhaseAdapter.class, new Class[]{GameAPI.class});
    }

    /**
     * Slot 14. Sends onForce's null-phase reply.
     */
    private static void sendMessage2(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 15. Builds onForce's null-phase reply text.
     */
    private static String buildString2(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 16. Outer append of the null-phase reply; it takes append4's result and the table text.
     */
    private static StringBuilder append3(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 17. Inner append of the null-phase reply; it takes the new builder and getName2's
     * result.
     */
    private static StringBuilder append4(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 18. Supplies the name-derived prefix of onForce's null-phase reply.
     */
    private static String getName2(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 19. Reads a PhaseType from the phase for onForce's type check.
     */
    private static PhaseType getPhaseType(Phase phase) {
        Linkage linked = Linkage.CACHE.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", phaseToTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by getPhaseType and getPhaseType2.
     */
    private static MethodType phaseToTypeType() {
        return MethodType.methodType(PhaseType.class, new Class[]{Phase.class});
    }

    /**
     * Slot 20. Fetches the phase again for the type check, separately from the null check before
     * it.
     */
    private static Phase getPhase2(PhaseAdapter adapter) {
        Linkage linked = Linkage.CACHE.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", adapterToPhaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 21. Supplies the adapter that getPhase2 reads from.
     */
    private static PhaseAdapter getAdapter2(GameAPI game) {
        Linkage linked = Linkage.CACHE.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", gameToAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 22. A no-argument target returning the PhaseType that onForce requires.
     */
    private static PhaseType requiredPhaseType() {
        Linkage linked = Linkage.CACHE.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", phaseConstantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by requiredPhaseType and requiredPhaseType2. A no-argument PhaseType result is the
     * shape a static getter for a PhaseType field would give.
     */
    private static MethodType phaseConstantType() {
        return MethodType.methodType(PhaseType.class, new Class[0]);
    }

    /**
     * Slot 23. Sends onForce's wrong-phase reply.
     */
    private static void sendMessage3(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 24. Builds onForce's wrong-phase reply text.
     */
    private static String buildString3(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 25. Outer append of the wrong-phase reply.
     */
    private static StringBuilder append5(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 26. Inner append of the wrong-phase reply; it receives getName3's result.
     */
    private static StringBuilder append6(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 27. Supplies the prefix of the wrong-phase reply.
     */
    private static String getName3(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 28. Sends the reply that comes before onForce's countdown loop.
     */
    private static void sendMessage4(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 29. Builds the pre-loop reply text.
     */
    private static String buildString4(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 30. Outer append of the pre-loop reply.
     */
    private static StringBuilder append7(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 31. Inner append of the pre-loop reply; it receives getName4's result.
     */
    private static StringBuilder append8(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 32. Supplies the prefix of the pre-loop reply.
     */
    private static String getName4(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 33. Invokes a (Consumer, Object)void target once per loop pass, with the value boxed
     * beforehand by boxInt.
     */
    private static void accept(Consumer<Integer> consumer, Object time) {
        Linkage linked = Linkage.CACHE.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", acceptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(consumer, time);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * The value parameter is Object rather than Integer, so the boxed value is passed as an
     * Object.
     */
    private static MethodType acceptType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Consumer.class, Object.class});
    }

    /**
     * Slot 34. Obtains a Consumer from the countdown. It is called anew on every loop pass, so
     * nothing is reused between passes.
     */
    private static Consumer<Integer> getConsumer(Countdown countdown) {
        Linkage linked = Linkage.CACHE.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", countdownToConsumerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            // The raw Consumer cast matches Consumer.class in the linked type; the Integer element
            // type is not checked.
            return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(countdown);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Used only by getConsumer.
     */
    private static MethodType countdownToConsumerType() {
        return MethodType.methodType(Consumer.class, new Class[]{Countdown.class});
    }

    /**
     * Slot 35. Maps the phase to its Countdown inside the force loop.
     */
    private static Countdown getCountdown(Phase phase) {
        Linkage linked = Linkage.CACHE.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", phaseToCountdownType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (Countdown) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Shared by getCountdown, getCountdown2 and getCountdown3.
     */
    private static MethodType phaseToCountdownType() {
        return MethodType.methodType(Countdown.class, new Class[]{Phase.class});
    }

    /**
     * Slot 36. Fetches the phase inside the force loop, once per pass.
     */
    private static Phase getPhase3(PhaseAdapter adapter) {
        Linkage linked = Linkage.CACHE.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", adapterToPhaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 37. Supplies the adapter for the force loop, again once per pass.
     */
    private static PhaseAdapter getAdapter3(GameAPI game) {
        Linkage linked = Linkage.CACHE.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", gameToAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 38. Turns the loop counter into an Integer through an (int)Integer target.
     */
    private static Integer boxInt(int value) {
        Linkage linked = Linkage.CACHE.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", boxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            // Passing the int parameter and casting to Integer gives the call the type
            // (int)Integer, exactly boxType.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    private static MethodType boxType() {
        return MethodType.methodType(Integer.class, new Class[]{Integer.TYPE});
    }

    /**
     * Slot 39. Passes the phase to a (Phase)void target after the force loop ends.
     */
    private static void runPhase(Phase phase) {
        Linkage linked = Linkage.CACHE.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", runPhaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Used only by runPhase.
     */
    private static MethodType runPhaseType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Phase.class});
    }

    /**
     * Slot 40. Fetches the phase that runPhase receives, after the loop.
     */
    private static Phase getPhase4(PhaseAdapter adapter) {
        Linkage linked = Linkage.CACHE.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", adapterToPhaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 41. Supplies the adapter for that final phase fetch.
     */
    private static PhaseAdapter getAdapter4(GameAPI game) {
        Linkage linked = Linkage.CACHE.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", gameToAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 42. onStart's own link of the playerType target, kept apart from getPlayer's slot 0.
     */
    private static APIPlayer getPlayer2(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.CACHE.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 43. onStart's link of the core target.
     */
    private static CloudBasedCore getCore2() {
        Linkage linked = Linkage.CACHE.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 44. onStart's count of its argument list, compared with numbers[0].
     */
    private static int argCount2(List<String> list) {
        Linkage linked = Linkage.CACHE.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", argCountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 45. Supplies the list counted by argCount2.
     */
    private static List<String> getArgs3() {
        Linkage linked = Linkage.CACHE.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", argsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 46. Sends onStart's empty-argument reply.
     */
    private static void sendMessage5(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 47. Builds onStart's empty-argument reply text.
     */
    private static String buildString5(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 48. Outer append of onStart's empty-argument reply.
     */
    private static StringBuilder append9(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 49. Inner append of that reply; it receives getName5's result.
     */
    private static StringBuilder append10(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 50. Supplies the prefix for onStart's empty-argument reply.
     */
    private static String getName5(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 51. Reads the element at numbers[0] from onStart's list; the caller casts it to
     * GameAPI.
     */
    private static Object getArg2(List<String> list, int index) {
        Linkage linked = Linkage.CACHE.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", argType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(list, index);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 52. Supplies the list that getArg2 reads.
     */
    private static List<String> getArgs4() {
        Linkage linked = Linkage.CACHE.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", argsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 53. Counts the game's own list. It takes List<Object> but links with the same (List)int
     * type as argCount, since generics are erased.
     */
    private static int argCount3(List<Object> list) {
        Linkage linked = Linkage.CACHE.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", argCountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 54. Obtains a List from the game, whose size must reach numbers[1].
     */
    private static List<Object> getGameArgs(GameAPI game) {
        Linkage linked = Linkage.CACHE.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", gameToArgsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            // The raw List cast matches List.class in gameToArgsType.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Used only by getGameArgs.
     */
    private static MethodType gameToArgsType() {
        return MethodType.methodType(List.class, new Class[]{GameAPI.class});
    }

    /**
     * Slot 55. Sends the reply for a game list that is too short.
     */
    private static void sendMessage6(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 56. Builds the too-short reply text.
     */
    private static String buildString6(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 57. Outer append of the too-short reply.
     */
    private static StringBuilder append11(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 58. Inner append of the too-short reply; it receives getName6's result.
     */
    private static StringBuilder append12(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 59. Supplies the prefix of the too-short reply.
     */
    private static String getName6(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 60. Fetches the phase for onStart's null check.
     */
    private static Phase getPhase5(PhaseAdapter adapter) {
        Linkage linked = Linkage.CACHE.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", adapterToPhaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 61. Supplies the adapter for that null check.
     */
    private static PhaseAdapter getAdapter5(GameAPI game) {
        Linkage linked = Linkage.CACHE.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", gameToAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 62. Sends onStart's null-phase reply.
     */
    private static void sendMessage7(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 63. Builds onStart's null-phase reply text.
     */
    private static String buildString7(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 64. Outer append of onStart's null-phase reply.
     */
    private static StringBuilder append13(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 65. Inner append of that reply; it receives getName7's result.
     */
    private static StringBuilder append14(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 66. Supplies the prefix of onStart's null-phase reply.
     */
    private static String getName7(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 67. Reads the phase type for onStart's reference comparison.
     */
    private static PhaseType getPhaseType2(Phase phase) {
        Linkage linked = Linkage.CACHE.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", phaseToTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 68. Fetches the phase again for the type check.
     */
    private static Phase getPhase6(PhaseAdapter adapter) {
        Linkage linked = Linkage.CACHE.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", adapterToPhaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 69. Supplies the adapter for the type check.
     */
    private static PhaseAdapter getAdapter6(GameAPI game) {
        Linkage linked = Linkage.CACHE.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", gameToAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 70. onStart's link of the required PhaseType target.
     */
    private static PhaseType requiredPhaseType2() {
        Linkage linked = Linkage.CACHE.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", phaseConstantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 71. Sends onStart's wrong-phase reply.
     */
    private static void sendMessage8(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 72. Builds onStart's wrong-phase reply text.
     */
    private static String buildString8(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 73. Outer append of onStart's wrong-phase reply.
     */
    private static StringBuilder append15(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 74. Inner append of that reply; it receives getName8's result.
     */
    private static StringBuilder append16(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 75. Supplies the prefix of onStart's wrong-phase reply.
     */
    private static String getName8(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 76. Reads an int from the countdown, which onStart compares with numbers[4].
     */
    private static int getCountdownTime(Countdown countdown) {
        Linkage linked = Linkage.CACHE.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", countdownTimeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            // The (int) cast keeps the return primitive, matching Integer.TYPE in
            // countdownTimeType.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(countdown);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Used only by getCountdownTime.
     */
    private static MethodType countdownTimeType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Countdown.class});
    }

    /**
     * Slot 77. Maps the phase to the countdown whose time is read.
     */
    private static Countdown getCountdown2(Phase phase) {
        Linkage linked = Linkage.CACHE.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", phaseToCountdownType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (Countdown) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 78. Fetches the phase for the time check.
     */
    private static Phase getPhase7(PhaseAdapter adapter) {
        Linkage linked = Linkage.CACHE.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", adapterToPhaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 79. Supplies the adapter for the time check.
     */
    private static PhaseAdapter getAdapter7(GameAPI game) {
        Linkage linked = Linkage.CACHE.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", gameToAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 80. Sends the reply for a countdown already at or below numbers[4].
     */
    private static void sendMessage9(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 81. Builds that reply's text.
     */
    private static String buildString9(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 82. Outer append of the time-too-low reply.
     */
    private static StringBuilder append17(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 83. Inner append of that reply; it receives getName9's result.
     */
    private static StringBuilder append18(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 84. Supplies the prefix of the time-too-low reply.
     */
    private static String getName9(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 85. Sends onStart's success reply before the countdown is written.
     */
    private static void sendMessage10(APIPlayer player, String message) {
        Linkage linked = Linkage.CACHE.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 86. Builds the success reply text.
     */
    private static String buildString10(StringBuilder builder) {
        Linkage linked = Linkage.CACHE.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 87. Outer append of the success reply.
     */
    private static StringBuilder append19(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 88. Inner append of the success reply; it receives getName10's result.
     */
    private static StringBuilder append20(StringBuilder builder, String message) {
        Linkage linked = Linkage.CACHE.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 89. Supplies the prefix of the success reply.
     */
    private static String getName10(APIPlayer player) {
        Linkage linked = Linkage.CACHE.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 90. Passes the countdown and the new time to a (Countdown, int)void target.
     */
    private static void setCountdownTime(Countdown countdown, int time) {
        Linkage linked = Linkage.CACHE.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", setTimeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(countdown, time);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Used only by setCountdownTime. A (Countdown, int)void type is also the shape findSetter
     * gives for an int field, but the descriptor decides which kind is linked.
     */
    private static MethodType setTimeType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Countdown.class, Integer.TYPE});
    }

    /**
     * Slot 91. Maps the phase to the countdown being written. This is a fresh fetch, not the
     * countdown read by getCountdown2.
     */
    private static Countdown getCountdown3(Phase phase) {
        Linkage linked = Linkage.CACHE.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", phaseToCountdownType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (Countdown) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 92. Fetches the phase for the write.
     */
    private static Phase getPhase8(PhaseAdapter adapter) {
        Linkage linked = Linkage.CACHE.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", adapterToPhaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            return (Phase) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    /**
     * Slot 93, the last slot in CACHE. Supplies the adapter for the write.
     */
    private static PhaseAdapter getAdapter8(GameAPI game) {
        Linkage linked = Linkage.CACHE.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", gameToAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw Linkage.sneaky(thrown);
        }
    }

    // Lazily links call sites and caches the result (or the linkage error) per slot.
    private static final class Linkage {
        /**
         * Holds 94 slots, indices 0 through 93. The wrappers take slot 0 and slots 2 through 93,
         * and getBootstrap takes slot 1. A wrapper given an index at or beyond 94 would throw
         * IndexOutOfBoundsException.
         */
        private static final AtomicReferenceArray<Linkage> CACHE = new AtomicReferenceArray<>(94);
        /**
         * Either a CallSite or, in slot 1, the bootstrap MethodHandle. It is null when linking
         * failed.
         */
        private final Object value;
        /**
         * Non-null only for a failed link. get() checks it first, so a stored error wins over any
         * value.
         */
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // The first stored result for a slot wins; later callers get that one.
        private static Linkage keep(int index, Object value, LinkageError error) {
            // If two threads link the same slot at once, only the first compareAndSet stores. The
            // other Linkage is dropped, and reading the slot back hands every thread the stored
            // instance.
            CACHE.compareAndSet(index, null, new Linkage(value, error));
            return CACHE.get(index);
        }

        private Object get() {
            // A stored error is thrown as the same instance on every call, so its stack trace is
            // the one from the first failure.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals the requested type, which is arguments[2].
         */
        private static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array into the bootstrap's three parameters,
                // converting types as needed.
                Object value = bootstrap.invokeWithArguments(arguments);
                // Bootstrap returns null after any caught exception, and null fails this
                // instanceof test, so link throws ClassCastException, which is wrapped below.
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Ensures each wrapper's invokeExact, built against its own MethodType, will match
                // the linked target.
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                // Errors pass through unchanged. LinkageErrors are then cached by the calling
                // wrapper, while other Errors escape without being cached.
                throw error;
            } catch (Throwable thrown) {
                // Any other throwable becomes a BootstrapMethodError, a LinkageError, so the
                // wrapper's catch caches it.
                throw new BootstrapMethodError(thrown);
            }
        }

        private static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError that matches it, so getBootstrap
         * can cache and rethrow it like any other link failure.
         */
        private static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it stands, without a new
            // wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default is IncompatibleClassChangeError. The checks below replace it for the
            // three specific exception types, and only one of them can match.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Attaches the underlying cause when there is one, otherwise the reflective exception
            // itself. For example, a NoSuchMethodException with no cause gives a NoSuchMethodError
            // whose cause is that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        private static <T extends Throwable> RuntimeException sneaky(Throwable thrown) throws T {
            // The cast to the type parameter is unchecked and erased, so no check happens at
            // runtime. The caller's throw then needs no return statement after it.
            throw (T) thrown;
        }
    }
}
