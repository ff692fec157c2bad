/*
 * Carries out an action on the Friends lists of players taken from this action, with every member
 * call routed through call sites that are linked on first use. perform checks two guards, and each
 * failing guard sends one player a message built by a LanguageChatMessage builder chain and then
 * returns. Otherwise it applies two (List, Object) boolean operations keyed by player UUIDs, sends
 * a message, optionally sends another, and makes two final calls with this action and a player.
 * Class initialization fills an int table, then a string table from three decoders, then linkage
 * entries copied from those strings, in that required order. Each callSite wrapper links through
 * Linkage.site, which runs bootstrap to turn an entry into a method or field handle, and
 * Linkage.cells keeps the first stored CallSite or error per cell for all later calls.
 */
package net.galrevik.modules.friend.actions.impl;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Declares no instance fields of its own; per-action state reaches FriendAction through the
 * constructor. The static tables and Linkage cells are shared by every instance, so linking done
 * for one action is reused by the next.
 */
public class FriendRemoveAction extends FriendAction {

    /**
     * Linkage entries read by bootstrap, indexed by the number parsed from a call site's name.
     * Bootstrap splits each entry into an owner class, a member name, a descriptor or field-type
     * index, and a kind selector.
     */
    private static String[] linkageNames;
    /**
     * Decoded text shared by three readers. perform passes some entries into its message builder
     * chains, bootstrap uses one entry as the split separator, and initLinkageNames copies entries
     * into linkageNames.
     */
    private static String[] strings;
    /**
     * Integer table that supplies every array index, array size, key length and cipher mode in
     * this class, so it has to be filled before any other static step runs.
     */
    private static int[] constants;
    /**
     * Field types for the getter and setter kinds in bootstrap, looked up by the number stored in
     * an entry's third part.
     */
    private static Class[] classes;

    static {
        // The order is required: initStrings sizes and indexes by constants, and initLinkageNames
        // copies from strings. Running either step earlier would read a null array and fail class
        // initialization.
        initConstants();
        initStrings();
        initLinkageNames();
    }

    /**
     * Decodes one string: Base64 text is decrypted with DES under a key made from a digest of the
     * key text, and the plaintext bytes are read as UTF-8.
     */
    private static String decryptDes(String data, String key) {
        try {
            // Arrays.copyOf fixes the digest to exactly constants[8] bytes, so SecretKeySpec gets
            // a key of that length whatever the length of the key text.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is the mode passed to Cipher.init, and decryptCipher passes the same
            // entry, so both decoders run their cipher in the same direction.
            cipher.init(constants[2], secretKey);
            // Order matters here: the text is Base64-decoded from its UTF-8 bytes before
            // decryption, and only the decrypted bytes are turned back into a UTF-8 string.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as invalid Base64 or a padding error, prints the trace and yields
            // null. initStrings stores that null as it is, so the problem only shows where the
            // entry is later used.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the shared strings table; each slot gets the result of one of the three decoders, and
     * a slot whose decoder failed holds null.
     */
    private static void initStrings() {
        // Sized from constants[34]. Slots are written by indexes read from constants rather than
        // in numeric order, so the order of the assignments below carries no meaning.
        strings = new String[constants[34]];
        strings[constants[0]] = FriendRemoveAction.decryptCipher("", "");
        strings[constants[1]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[2]] = FriendRemoveAction.decryptCipher("", "");
        strings[constants[3]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[4]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[5]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[6]] = FriendRemoveAction.decryptCipher("", "");
        strings[constants[7]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[8]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[9]] = FriendRemoveAction.decryptCipher("", "");
        strings[constants[10]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[11]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[12]] = FriendRemoveAction.decryptCipher("", "");
        strings[constants[14]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[16]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[17]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[18]] = FriendRemoveAction.decryptCipher("", "");
        strings[constants[19]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[20]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[21]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[15]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[13]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[22]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[23]] = FriendRemoveAction.decryptCipher("", "");
        strings[constants[24]] = FriendRemoveAction.decryptCipher("", "");
        strings[constants[25]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[26]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[27]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[28]] = FriendRemoveAction.decryptCipher("", "");
        strings[constants[29]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[30]] = FriendRemoveAction.decryptXor("", "");
        strings[constants[31]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[32]] = FriendRemoveAction.decryptDes("", "");
        strings[constants[33]] = FriendRemoveAction.decryptXor("", "");
    }

    /**
     * Builds the integer table from fixed expressions on literals: XORs, sums and the lengths of
     * space strings. Its contents are therefore the same on every run and depend on no input.
     */
    private static void initConstants() {
        // 35 slots cover indexes 0 through 34, and constants[34] is the largest index read
        // anywhere in the class.
        constants = new int[35];
        constants[0] = (0x17 ^ 0x58) & ~(4 ^ 0x4b);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x62 ^ 0x66;
        constants[5] = 0x18 ^ 0x1d;
        constants[6] = 0x16 ^ 0x10;
        constants[7] = 0xB6 ^ 0xb1;
        constants[8] = 0x94 ^ 0x9c;
        constants[9] = 0xef ^ 0xb0 ^ (0x57 ^ 1);
        constants[10] = 0x8f ^ 0x9a ^ (0x4b ^ 0x54);
        constants[11] = 0x6c ^ 0x67;
        // Java gives + and - higher precedence than ^, so each side is summed left to right first
        // and the two sums are then XORed; the expressions for slots 28 and 33 work the same way.
        constants[12] = 32 + 52 - 32 + 116 ^ 92 + 138 - 162 + 96;
        constants[13] = 0xb1 ^ 0xa4;
        constants[14] = 0x21 ^ 0x2c;
        constants[15] = 0x40 ^ 0x54;
        constants[16] = 0x9e ^ 0x90;
        constants[17] = 0x20 ^ 0x2f;
        constants[18] = 0x68 ^ 0x4b ^ (0x9b ^ 0xa8);
        constants[19] = 0xad ^ 0xbc;
        constants[20] = " ".length() ^ (0x14 ^ 7);
        constants[21] = 0x2d ^ 0x3e;
        constants[22] = 0x3f ^ 0x4f ^ (0x33 ^ 0x55);
        constants[23] = 0x65 ^ 0x72;
        constants[24] = 0x2c ^ 0x34;
        constants[25] = 0x4f ^ 0x56;
        constants[26] = 0x47 ^ 0x5d;
        constants[27] = 0x72 ^ 0x69;
        constants[28] = 136 + 115 - 166 + 59 ^ 132 + 45 - 146 + 109;
        constants[29] = 0xac ^ 0xb1;
        constants[30] = 6 ^ 0x18;
        constants[31] = 0xc ^ 0x66 ^ (0xeb ^ 0x9e);
        constants[32] = 0x3e ^ 0x1e;
        constants[33] = 11 + 6 - -91 + 22 ^ 20 + 59 - 49 + 133;
        constants[34] = 0x44 ^ 0x66;
    }

    /**
     * Passes the acting player, the target's name and the target player straight to FriendAction;
     * nothing is linked or checked until perform runs.
     */
    public FriendRemoveAction(APIPlayer player, String targetName, APIPlayer target) {
        super(player, targetName, target);
    }

    // Resolves a call site from its encoded linkage entry: owner class, member name, descriptor and kind.
    private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.String callSite, java.lang.invoke.MethodType methodType) throws java.lang.NoSuchMethodException, java.lang.IllegalAccessException {
        try {
            // The call site name carries the entry number as decimal text; Integer.parseInt throws
            // NumberFormatException for anything else, and the catch below turns that into a null
            // result.
            int index = Integer.parseInt(callSite);
            String linkageName = linkageNames[index];
            // String.split treats the separator as a regular expression, so the separator entry is
            // read as a pattern; the parts are then picked by fixed positions taken from
            // constants.
            String[] parts = linkageName.split(strings[constants[12]]);
            // Class.forName loads the owner class with the loader that defined FriendRemoveAction
            // and initializes that class if needed.
            Class clazz = java.lang.Class.forName(parts[constants[0]]);
            String methodName = parts[constants[1]];
            MethodHandle handle = null;

            // Only the length of the fourth part is used, as a kind code: lengths up to
            // constants[2] mean a method, and longer ones mean a field accessor.
            int type = parts[constants[3]].length();
            if (type <= constants[2]) {
                // For methods the third part is a JVM method descriptor, resolved with this
                // class's loader so that the types it names come from the same loader.
                java.lang.invoke.MethodType mt = java.lang.invoke.MethodType.fromMethodDescriptorString(parts[constants[2]], FriendRemoveAction.class.getClassLoader());
                if (type == constants[2]) {
                    // A virtual handle's type starts with the owner class as receiver, followed by
                    // the descriptor's parameters; Linkage.site later compares this whole type
                    // with the wrapper's call type.
                    handle = lookup.findVirtual(clazz, methodName, mt);
                } else {
                    // Kind codes below constants[2] give a static method, whose handle type is
                    // exactly the parsed descriptor.
                    handle = lookup.findStatic(clazz, methodName, mt);
                }
            } else {
                // For fields the third part is not a descriptor but a decimal index into classes,
                // which gives the field type to look up.
                Class fieldClazz = classes[Integer.parseInt(parts[1 + 1])];
                // The remaining codes choose, in order, instance getter, static getter and
                // instance setter; any other length falls through to static setter.
                if (type == constants[3]) {
                    handle = lookup.findGetter(clazz, methodName, fieldClazz);
                } else if (type == constants[4]) {
                    handle = lookup.findStaticGetter(clazz, methodName, fieldClazz);
                } else if (type == constants[5]) {
                    handle = lookup.findSetter(clazz, methodName, fieldClazz);
                } else {
                    handle = lookup.findStaticSetter(clazz, methodName, fieldClazz);
                }
            }

            // ConstantCallSite fixes the target for good, so a linked wrapper always calls the
            // same handle for as long as its Linkage cell holds it.
            return new java.lang.invoke.ConstantCallSite(handle);
        } catch (Exception e) {
            // A null result is not a CallSite, so Linkage.site raises ClassCastException and wraps
            // it in BootstrapMethodError, which the calling wrapper caches as that cell's failure.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies entries from strings into linkageNames under a fixed permutation of indexes taken
     * from constants; it must run after initStrings or it would read a null strings array.
     */
    private static void initLinkageNames() {
        // The table has constants[13] slots; an index parsed by bootstrap outside that range
        // throws, and bootstrap then returns null.
        linkageNames = new String[constants[13]];
        linkageNames[constants[11]] = strings[constants[14]];
        linkageNames[constants[15]] = strings[constants[16]];
        linkageNames[constants[9]] = strings[constants[17]];
        linkageNames[constants[8]] = strings[constants[18]];
        linkageNames[constants[18]] = strings[constants[19]];
        linkageNames[constants[14]] = strings[constants[20]];
        linkageNames[constants[20]] = strings[constants[21]];
        linkageNames[constants[6]] = strings[constants[15]];
        linkageNames[constants[2]] = strings[constants[13]];
        linkageNames[constants[16]] = strings[constants[22]];
        linkageNames[constants[0]] = strings[constants[23]];
        linkageNames[constants[12]] = strings[constants[24]];
        linkageNames[constants[3]] = strings[constants[25]];
        linkageNames[constants[7]] = strings[constants[26]];
        linkageNames[constants[4]] = strings[constants[27]];
        linkageNames[constants[5]] = strings[constants[28]];
        linkageNames[constants[10]] = strings[constants[29]];
        linkageNames[constants[17]] = strings[constants[30]];
        linkageNames[constants[1]] = strings[constants[31]];
        linkageNames[constants[19]] = strings[constants[32]];
        linkageNames[constants[21]] = strings[constants[33]];

        // Allocated after the entries and sized by constants[0]; no slot of classes is assigned in
        // this method.
        classes = new Class[constants[0]];

    }

    /**
     * Decodes one string by Base64-decoding the input and XORing each resulting character with the
     * secret's characters, repeating the secret as often as needed.
     */
    private static String decryptXor(String toDecrypt, String secret) {
        // The Base64 bytes become a UTF-8 string first, so the XOR works on UTF-16 chars rather
        // than raw bytes, and a multi-byte character counts as one position.
        toDecrypt = new String(Base64.getDecoder().decode(toDecrypt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] holderChar = secret.toCharArray();
        // Position counting starts at constants[0] rather than at a literal.
        int n1 = constants[0];
        for (char c2 : toDecrypt.toCharArray()) {
            // The modulo cycles through the secret: with a three-character secret, position 4 uses
            // secret character 4 % 3 = 1, and position 5 uses character 2.
            stringBuilder.append((char) (c2 ^ holderChar[n1 % holderChar.length]));
            ++n1;
        }
        // String.valueOf on the builder returns the same text as its toString.
        return String.valueOf(stringBuilder);
    }

    /**
     * Works like decryptDes, with Base64, then decryption, then UTF-8, but the key bytes are the
     * whole digest instead of a truncated copy.
     */
    private static String decryptCipher(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Uses the same constants[2] mode as decryptDes.
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the trace is printed and null is returned, and initStrings stores
            // that null unchanged.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Control flow is two early-exit guards followed by the changes and messages; a failing guard
     * sends one message and returns before anything after it runs.
     */
    @Override
    public void perform() {
        // Every call here goes through a lazily bootstrapped call site.
        if (!callSite0(this)) {
            // Reached when callSite0 reports false for this action. callSite1 hands the player
            // from callSite2 a LanguagePerformer whose body builds the message, so that chain runs
            // only if and when the performer is invoked, and cells 4 to 12 are not linked by this
            // call.
            callSite1(callSite2(this),
                    () -> callSite3(callSite4(callSite5(callSite6(callSite7(callSite8(strings[constants[10]]),
                    callSite9(callSite10(new PlayerText()), strings[constants[11]]))), this), callSite11(this))));
            // Returning here keeps the second guard, both list operations and the final calls from
            // running.
            return;
        }

        // Second guard: callSite12 tests the List from the Friends of callSite15's player with the
        // UUID of callSite17's player. Java evaluates the list argument fully before the UUID
        // argument, and a false result stops the action after a message.
        if (!callSite12(callSite13(callSite14(callSite15(this))), callSite16(callSite17(this)))) {
            // Same message shape as the first guard, with strings[constants[8]] starting the
            // builder and strings[constants[9]] applied to the PlayerText.
            callSite18(callSite19(this),
                    () -> callSite20(callSite21(callSite22(callSite23(callSite24(callSite25(strings[constants[8]]),
                    callSite26(callSite27(new PlayerText()), strings[constants[9]]))), this), callSite28(this))));
            // Leaves before either list operation, so a failed second guard changes nothing.
            return;
        }

        // First change: callSite29 takes the List from the Friends of callSite32's player together
        // with the UUID of callSite34's player. Its boolean result is ignored, so whatever it
        // reports does not alter the flow.
        callSite29(callSite30(callSite31(callSite32(this))), callSite33(callSite34(this)));
        // Second change, the same shape on cells 36 to 41, with callSite38 supplying the list's
        // player and callSite40 the UUID's player; it runs even if the first one reported false.
        callSite35(callSite36(callSite37(callSite38(this))), callSite39(callSite40(this)));

        // Sent every time both changes have run. Its PlayerText gets three string pieces,
        // innermost first: strings[constants[5]], then constants[6], then constants[7]. The text
        // then joins the builder started from strings[constants[4]].
        callSite41(callSite42(this),
                () -> callSite43(callSite44(callSite45(callSite46(callSite47(callSite48(strings[constants[4]]),
                callSite49(callSite50(callSite51(callSite52(callSite53(new PlayerText()), strings[constants[5]])),
                strings[constants[6]]), strings[constants[7]]))), this), callSite54(this))));

        // Optional last message, sent only when callSite55 reports true for the player returned by
        // callSite56; otherwise control goes straight to the final calls.
        if (callSite55(callSite56(this))) {
            // Builder chain as above, starting from strings[constants[0]], with the pieces from
            // constants[1], constants[2] and constants[3] applied in that order.
            callSite57(callSite58(this),
                    () -> callSite59(callSite60(callSite61(callSite62(callSite63(callSite64(strings[constants[0]]),
                    callSite65(callSite66(callSite67(callSite68(callSite69(new PlayerText()), strings[constants[1]])),
                    strings[constants[2]]), strings[constants[3]]))), this), callSite70(this))));
        }

        // Both final calls pass this action and a player from their own wrapper, callSite72 and
        // then callSite74. They run in this order, and only after every step above finished
        // without throwing.
        callSite71(this, callSite72(this));
        callSite73(this, callSite74(this));
    }

    /**
     * Boolean test on this action, linked in cell 0 with callType1; it is the first guard in
     * perform.
     */
    private static boolean callSite0(FriendRemoveAction p0) {
        // Reads the cell without locking; null means no thread has stored a result yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links by calling bootstrap through bootstrapHandle with a fresh lookup of this
                // class, the site name and the exact type this wrapper invokes. keep then stores
                // the result unless another thread stored one first.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType1()), null);
            } catch (LinkageError error) {
                // A linking failure is cached too, so every later call rethrows the same error
                // instead of retrying; errors that are not LinkageError are not caught here and
                // leave the cell empty.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument and return types to equal the target's type
            // exactly; Linkage.site already checked the target type against callType1, so the
            // boolean cast matches.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // Anything the target throws, and a cached error from get, leaves through pass
            // unchanged, including checked exceptions that this method does not declare.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds the static bootstrap method of this class with signature callType0 on first use and
     * caches the handle, or the failure, in cell 1, which is reserved for it. Every wrapper calls
     * this before linking its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(FriendRemoveAction.class, "", callType0()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted by failure into a matching LinkageError, so
                // the cache only ever holds LinkageError values.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Returns the cached handle or throws the cached error; inside a wrapper that error is
        // caught as a LinkageError and cached again in the wrapper's own cell.
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of bootstrap itself, taking a lookup, a site name and a call type and returning a
     * CallSite; findStatic needs this exact type to locate it.
     */
    private static MethodType callType0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The (FriendRemoveAction) boolean type, used only by callSite0.
     */
    private static MethodType callType1() {
        Class<?>[] parameters = {FriendRemoveAction.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 2, with type void(APIPlayer, LanguagePerformer) from callType2: it delivers the first
     * guard's performer to callSite2's player. callSite18, callSite41 and callSite57 reuse the
     * same type.
     */
    private static void callSite1(APIPlayer p0, LanguagePerformer p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the four message-delivery wrappers; the void return means invokeExact's result is
     * discarded without a cast.
     */
    private static MethodType callType2() {
        Class<?>[] parameters = {APIPlayer.class, LanguagePerformer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3, with type (FriendRemoveAction) APIPlayer: it supplies the recipient of the first
     * guard's message.
     */
    private static APIPlayer callSite2(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The player-from-action type and the most reused shape: cells 3, 12, 16, 18, 20, 29, 33, 35,
     * 39, 41, 43, 55, 57, 59, 71, 73 and 75 all link with it, each in its own cell.
     */
    private static MethodType callType3() {
        Class<?>[] parameters = {FriendRemoveAction.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 4: turns the LanguageBuilder into the LanguageKey that the first performer returns, as
     * the last step of that chain.
     */
    private static LanguageKey callSite3(LanguageBuilder p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType4() {
        Class<?>[] parameters = {LanguageBuilder.class};
        return MethodType.methodType(LanguageKey.class, parameters);
    }

    /**
     * Cell 5: combines the placeholder provider with callSite11's player into a LanguageBuilder.
     */
    private static LanguageBuilder callSite4(PlaceholderProvider p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType5() {
        Class<?>[] parameters = {PlaceholderProvider.class, APIPlayer.class};
        return MethodType.methodType(LanguageBuilder.class, parameters);
    }

    /**
     * Cell 6: this action is passed as the PlaceholderCollection, which compiles only because the
     * action type is assignable to PlaceholderCollection.
     */
    private static PlaceholderProvider callSite5(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType6() {
        Class<?>[] parameters = {PlaceholderProvider.class, PlaceholderCollection.class};
        return MethodType.methodType(PlaceholderProvider.class, parameters);
    }

    /**
     * Cell 7: converts the chat message builder into a PlaceholderProvider.
     */
    private static PlaceholderProvider callSite6(LanguageChatMessage.Builder p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType7() {
        Class<?>[] parameters = {LanguageChatMessage.Builder.class};
        return MethodType.methodType(PlaceholderProvider.class, parameters);
    }

    /**
     * Cell 8: attaches the PlayerText to the builder and returns a builder of the same type for
     * callSite6.
     */
    private static LanguageChatMessage.Builder callSite7(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType8() {
        Class<?>[] parameters = {LanguageChatMessage.Builder.class, PlayerText.class};
        return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
    }

    /**
     * Cell 9: starts the first message chain from strings[constants[10]]; a null entry is passed
     * on to the target as it is.
     */
    private static LanguageChatMessage.Builder callSite8(String p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType9() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
    }

    /**
     * Cell 10: applies strings[constants[11]] to the PlayerText.
     */
    private static PlayerText callSite9(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType10() {
        Class<?>[] parameters = {PlayerText.class, String.class};
        return MethodType.methodType(PlayerText.class, parameters);
    }

    /**
     * Cell 11: first step on the newly created PlayerText, returning a PlayerText for callSite9.
     */
    private static PlayerText callSite10(PlayerText p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType11() {
        Class<?>[] parameters = {PlayerText.class};
        return MethodType.methodType(PlayerText.class, parameters);
    }

    /**
     * Cell 12: same type as callSite2 but with its own cell and link; its player goes into the
     * LanguageBuilder rather than receiving the message.
     */
    private static APIPlayer callSite11(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, with type (List, Object) boolean: the second guard's test. The UUID is passed as
     * Object to match callType12 exactly.
     */
    private static boolean callSite12(List p0, Object p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType12() {
        Class<?>[] parameters = {List.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 14: turns Friends into the List that the guard test reads.
     */
    private static List callSite13(Friends p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType13() {
        Class<?>[] parameters = {Friends.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 15: turns the player from callSite15 into its Friends.
     */
    private static Friends callSite14(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType14() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(Friends.class, parameters);
    }

    /**
     * Cell 16: supplies the player whose Friends list the second guard tests.
     */
    private static APIPlayer callSite15(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17: turns an APIPlayer into the UUID that the second guard tests the list with.
     */
    private static UUID callSite16(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType15() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 18: supplies the player whose UUID the second guard uses.
     */
    private static APIPlayer callSite17(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19: delivers the second guard's message; same type as callSite1, but linked separately.
     */
    private static void callSite18(APIPlayer p0, LanguagePerformer p1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20: supplies the recipient of the second guard's message.
     */
    private static APIPlayer callSite19(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21: produces the LanguageKey returned by the second guard's performer.
     */
    private static LanguageKey callSite20(LanguageBuilder p0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22: builds the LanguageBuilder from the provider and callSite28's player.
     */
    private static LanguageBuilder callSite21(PlaceholderProvider p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23: adds this action as the PlaceholderCollection in the second chain.
     */
    private static PlaceholderProvider callSite22(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24: turns the builder into a PlaceholderProvider in the second chain.
     */
    private static PlaceholderProvider callSite23(LanguageChatMessage.Builder p0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25: attaches the PlayerText in the second chain.
     */
    private static LanguageChatMessage.Builder callSite24(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26: starts the second chain from strings[constants[8]].
     */
    private static LanguageChatMessage.Builder callSite25(String p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27: applies strings[constants[9]] to the PlayerText.
     */
    private static PlayerText callSite26(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28: first step on the new PlayerText of the second chain.
     */
    private static PlayerText callSite27(PlayerText p0) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29: supplies the player passed into the second message's LanguageBuilder.
     */
    private static APIPlayer callSite28(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30: the first list operation, with the same (List, Object) boolean type as the guard
     * test; perform discards its result.
     */
    private static boolean callSite29(List p0, Object p1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31: supplies the List for the first operation.
     */
    private static List callSite30(Friends p0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32: supplies the Friends for the first operation.
     */
    private static Friends callSite31(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33: supplies the player whose Friends list the first operation uses.
     */
    private static APIPlayer callSite32(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34: produces the UUID argument of the first operation.
     */
    private static UUID callSite33(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35: supplies the player whose UUID the first operation uses.
     */
    private static APIPlayer callSite34(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36: the second list operation; its result is also discarded.
     */
    private static boolean callSite35(List p0, Object p1) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37: supplies the List for the second operation.
     */
    private static List callSite36(Friends p0) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38: supplies the Friends for the second operation.
     */
    private static Friends callSite37(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39: supplies the player whose Friends list the second operation uses.
     */
    private static APIPlayer callSite38(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40: produces the UUID argument of the second operation.
     */
    private static UUID callSite39(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41: supplies the player whose UUID the second operation uses.
     */
    private static APIPlayer callSite40(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42: delivers the message sent after both list operations.
     */
    private static void callSite41(APIPlayer p0, LanguagePerformer p1) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43: supplies the recipient of that message.
     */
    private static APIPlayer callSite42(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44: produces the LanguageKey returned by the third performer.
     */
    private static LanguageKey callSite43(LanguageBuilder p0) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45: builds the LanguageBuilder with callSite54's player.
     */
    private static LanguageBuilder callSite44(PlaceholderProvider p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46: passes this action as the PlaceholderCollection in the third chain.
     */
    private static PlaceholderProvider callSite45(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47: turns the builder into a PlaceholderProvider in the third chain.
     */
    private static PlaceholderProvider callSite46(LanguageChatMessage.Builder p0) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48: attaches the three-piece PlayerText to the builder.
     */
    private static LanguageChatMessage.Builder callSite47(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49: starts the third chain from strings[constants[4]].
     */
    private static LanguageChatMessage.Builder callSite48(String p0) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50: applies strings[constants[7]], the last piece, to the PlayerText from callSite50.
     */
    private static PlayerText callSite49(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51: applies strings[constants[6]] to callSite51's result.
     */
    private static PlayerText callSite50(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52: PlayerText step between the first and second pieces.
     */
    private static PlayerText callSite51(PlayerText p0) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53: applies strings[constants[5]], the first piece.
     */
    private static PlayerText callSite52(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54: first step on the new PlayerText of the third chain.
     */
    private static PlayerText callSite53(PlayerText p0) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55: supplies the player in the third message's LanguageBuilder.
     */
    private static APIPlayer callSite54(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56, with type (APIPlayer) boolean from callType16: decides whether the optional message
     * is sent.
     */
    private static boolean callSite55(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by callSite55.
     */
    private static MethodType callType16() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 57: supplies the player that callSite55 tests.
     */
    private static APIPlayer callSite56(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58: delivers the optional message.
     */
    private static void callSite57(APIPlayer p0, LanguagePerformer p1) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59: supplies the recipient of the optional message.
     */
    private static APIPlayer callSite58(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60: produces the LanguageKey returned by the optional performer.
     */
    private static LanguageKey callSite59(LanguageBuilder p0) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61: builds the LanguageBuilder with callSite70's player.
     */
    private static LanguageBuilder callSite60(PlaceholderProvider p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62: passes this action as the PlaceholderCollection in the optional chain.
     */
    private static PlaceholderProvider callSite61(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63: turns the builder into a PlaceholderProvider in the optional chain.
     */
    private static PlaceholderProvider callSite62(LanguageChatMessage.Builder p0) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64: attaches the PlayerText to the optional chain's builder.
     */
    private static LanguageChatMessage.Builder callSite63(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65: starts the optional chain from strings[constants[0]].
     */
    private static LanguageChatMessage.Builder callSite64(String p0) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66: applies strings[constants[3]], the last piece.
     */
    private static PlayerText callSite65(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67: applies strings[constants[2]] to callSite67's result.
     */
    private static PlayerText callSite66(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68: PlayerText step between the first and second pieces.
     */
    private static PlayerText callSite67(PlayerText p0) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69: applies strings[constants[1]], the first piece.
     */
    private static PlayerText callSite68(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70: first step on the new PlayerText of the optional chain.
     */
    private static PlayerText callSite69(PlayerText p0) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71: supplies the player in the optional message's LanguageBuilder.
     */
    private static APIPlayer callSite70(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72, with type void(FriendRemoveAction, APIPlayer) from callType17: the first final
     * call, taking callSite72's player.
     */
    private static void callSite71(FriendRemoveAction p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by callSite71 and callSite73 only.
     */
    private static MethodType callType17() {
        Class<?>[] parameters = {FriendRemoveAction.class, APIPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 73: supplies the player for the first final call.
     */
    private static APIPlayer callSite72(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74: the second final call, taking callSite74's player.
     */
    private static void callSite73(FriendRemoveAction p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75, the highest index; Linkage.cells has 76 slots, so this is the last one.
     */
    private static APIPlayer callSite74(FriendRemoveAction p0) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // One cell per call site; holds the linked value or the error from linking it.
    private static final class Linkage {
        /**
         * Holds 76 slots: cell 0 for callSite0, cell 1 for the bootstrap handle, and cell n + 1
         * for each callSiten from 1 to 74. A new wrapper needs a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(76);
        /**
         * The linked object, either a CallSite or the bootstrap MethodHandle; null when error is
         * set.
         */
        final Object value;
        /**
         * The cached linking failure, rethrown by get on every call.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result once. compareAndSet only succeeds on an empty cell, and the cell is
         * read again afterwards, so a thread that lost the race returns the winner's entry and
         * each cell keeps one CallSite even if two threads ran bootstrap at the same time.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error instead of returning when linking failed, so a site that failed
         * to link fails the same way on each call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle with a lookup, a name and a type, then checks the result: it
         * must be a CallSite whose target type equals the requested type in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the varargs array over the handle's parameters and
                // adapts types as a plain invoke would.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // MethodType equality compares the return and parameter classes exactly; for
                // example, a target of type (FriendAction) boolean would be rejected for
                // callType1, which is (FriendRemoveAction) boolean.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Any other throwable, including the two exceptions raised above, becomes a
                // BootstrapMethodError, which callers catch as a LinkageError and cache.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Variant that produces a plain value. It requires a handle taking at least two
         * parameters, the first a Lookup, invokes it, and passes the result through an identity
         * handle of the class in arguments[2], which converts the value to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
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
         * Maps a reflective lookup failure to a LinkageError, so it can be cached and rethrown
         * like any other linking error.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Starts from IncompatibleClassChangeError and narrows it by exception type; for
            // example, a NoSuchMethodException becomes a NoSuchMethodError with the same message.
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
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself, so the stack trace still shows the reflective failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The declared RuntimeException return lets callers write throw Linkage.pass(...), so
            // the compiler sees the catch block end. The unchecked cast to T is erased, and the
            // original throwable is thrown unchanged.
            throw (T) thrown;
        }
    }

}
