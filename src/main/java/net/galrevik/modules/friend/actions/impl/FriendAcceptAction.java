/*
 * Carries out one step in a friend relation between players: perform checks the action's players,
 * runs list calls on the List held by a Friends object with a player's UUID, sends chat messages
 * built from language keys, and then hands the action to two players. None of these operations is
 * called directly. Each one goes through a private static stub that links a CallSite through
 * bootstrapMethod on first use, caches it in its own slot of Linkage.cells, and calls the target
 * with invokeExact. bootstrapMethod reads member descriptions from callSpecs, which the static
 * block fills, along with the message texts in strings, from Base64 input passed through the
 * decrypt helpers.
 */
package net.galrevik.modules.friend.actions.impl;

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

public class FriendAcceptAction extends FriendAction {
    /**
     * Member descriptions, one per slot. The slot is chosen by the number bootstrapMethod parses
     * from its name argument. Each entry is split on strings[12] into four parts: an owner class
     * name, a member name, a descriptor or index into classes, and a marker whose length picks the
     * kind of lookup.
     */
    private static String[] callSpecs;
    /**
     * Small integers used for array sizes, indices and the cipher mode, filled by initInts. Most
     * entries equal their own index, so entry 7 holds 7. Entries 13 to 24 are shuffled among
     * themselves: entry 13 holds 24 and entry 15 holds 13.
     */
    private static int[] intConstants;
    /**
     * Decrypted text. Slots 0 to 11 hold the message names and literals that perform reads. Slot
     * 12 is the separator that bootstrapMethod splits on. Slots 13 to 36 are copied into
     * callSpecs. A slot holds null if its decryption threw.
     */
    private static String[] strings;
    /**
     * Field types for the accessor branches of bootstrapMethod, looked up by the index in the
     * third part of a spec. initStringRefs gives it length intConstants[0], which evaluates to 0.
     */
    private static Class[] classes;
    static {
        // The order of these three calls matters. initStrings sizes and indexes through
        // intConstants, and initStringRefs copies out of strings. Running either step before the
        // one it depends on would dereference a null array and fail class initialisation.
        initInts();
        initStrings();
        initStringRefs();
    }
    /**
     * Hashes the UTF-8 bytes of key with MessageDigest and uses the whole digest as the secret
     * key. It then decodes obj from Base64, decrypts those bytes and reads the result as UTF-8.
     * Any exception from the algorithm names, the Base64, the padding or the key size is printed
     * and turned into a null return, so a failed entry shows up later as a null slot in strings
     * rather than as an error during class initialisation.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // Key material is the raw digest of the key text, so equal key strings always give
            // equal secret keys.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt rather than encrypt.
            des.init(intConstants[2], keySpec);
            // The Base64 text is first turned into UTF-8 bytes for the decoder, then the decrypted
            // bytes are turned back into a UTF-8 string.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Same pipeline as decryptDes, with two differences: the digest is cut to intConstants[8]
     * bytes, which is 8, the key length DES takes, and both the key spec and the cipher name DES.
     * If the digest were shorter than 8 bytes, Arrays.copyOf would pad it with zero bytes.
     * Failures are printed and turned into a null return, as in decryptDes.
     */
    private static String decryptDesTruncated(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // The mode is again intConstants[2], so this helper also decrypts.
            des.init(intConstants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Resolves one member for a call site and wraps its handle in a ConstantCallSite, so the
     * binding never changes once linked. s is parsed as a decimal index into callSpecs, and the
     * entry is split on strings[12]. The declared checked exceptions never escape: every Exception
     * is printed and answered with null. Linkage.link then rejects the null as a
     * ClassCastException wrapped in BootstrapMethodError.
     */
    private static CallSite bootstrapMethod(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A non-numeric name, an index outside callSpecs, a null entry or a spec with fewer
            // than four parts all throw inside this try and end in the null return.
            String[] split = callSpecs[Integer.parseInt(s)].split(strings[intConstants[12]]);
            // Class.forName loads and initialises the owner class through this class's defining
            // loader.
            Class<?> classIn = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters, not its characters. Length 2 gives findVirtual and
            // 0 or 1 give findStatic. Length 3 gives a getter, 4 a static getter, 5 a setter, and
            // anything longer a static setter. For example, a three-character marker fails the
            // test below and then matches findGetter.
            int length = split[intConstants[3]].length();
            if (length <= intConstants[2]) {
                // For methods, the third part is a JVM method descriptor such as
                // (Ljava/util/UUID;)Z. It is resolved against this class's loader so that the
                // plugin's own types can appear in it.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[2]], FriendAcceptAction.class.getClassLoader());
                if (length == intConstants[2]) {
                    // findVirtual puts the receiver first in the handle type. An instance method
                    // on List taking Object therefore yields (List,Object)boolean, the shape that
                    // listContains13 and the updateList stubs call with.
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, the third part is a decimal index into classes that gives the
                // field's type, instead of a descriptor.
                Class typeLookup = classes[Integer.parseInt(split[intConstants[2]])];
                if (length == intConstants[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // Linkage.link still compares this target's type with the type the stub asked for, so
            // a member with a matching name but a different shape fails there.
            return new ConstantCallSite(methodHandle);
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Forwards the three arguments unchanged to FriendAction's constructor. The class keeps no
     * instance state of its own, and all behaviour is in perform.
     */
    public FriendAcceptAction(APIPlayer apiPlayer, String targetName, APIPlayer targetApiPlayer) {
        super(apiPlayer, targetName, targetApiPlayer);
    }
    /**
     * Decodes obj from Base64 and reads the bytes as UTF-8 text. It then XORs each char with the
     * key char at the same position modulo the key length, so the key repeats. With key "ab", the
     * third char is XORed with 'a' again because 2 % 2 is 0. XOR undoes itself, so running the
     * output through the same key gives the text back, and a char XORed with itself becomes 0.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i and i1 both start at intConstants[0], which is 0, and advance together. i chooses the
        // key char and i1 the text char.
        int i = intConstants[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int i1 = intConstants[0];
        while(i1 < length) {
            char c = cs[i1];
            // The cast back to char keeps the low 16 bits of the int that XOR produces, which is
            // all of them for two chars.
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            i++;
            i1++;
        }
        return String.valueOf(sb);
    }
    /**
     * Fills all 37 slots of strings, one decryption per line, with each line choosing among the
     * three decrypt helpers. Indices go through intConstants, and its entries 13 to 24 are
     * shuffled, so the slots are not written in numeric order: the line using intConstants[15]
     * writes slot 13. Each index from 0 to 36 appears exactly once, so no slot is written twice or
     * left out.
     */
    private static void initStrings() {
        // intConstants[37] is 37, one slot for each line below.
        strings = new String[intConstants[37]];
        strings[intConstants[0]] = decryptDes("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[2]] = decryptXor("", "");
        strings[intConstants[3]] = decryptDes("", "");
        strings[intConstants[4]] = decryptXor("", "");
        strings[intConstants[5]] = decryptXor("", "");
        strings[intConstants[6]] = decryptXor("", "");
        strings[intConstants[7]] = decryptXor("", "");
        strings[intConstants[8]] = decryptXor("", "");
        strings[intConstants[9]] = decryptDesTruncated("", "");
        strings[intConstants[10]] = decryptDes("", "");
        strings[intConstants[11]] = decryptDes("", "");
        // Slot 12 is the separator that bootstrapMethod splits every spec on, so a null here makes
        // every linking attempt fail.
        strings[intConstants[12]] = decryptDesTruncated("", "");
        strings[intConstants[15]] = decryptDes("", "");
        strings[intConstants[17]] = decryptDes("", "");
        strings[intConstants[14]] = decryptXor("", "");
        strings[intConstants[19]] = decryptDes("", "");
        strings[intConstants[16]] = decryptDesTruncated("", "");
        strings[intConstants[18]] = decryptDesTruncated("", "");
        strings[intConstants[20]] = decryptDesTruncated("", "");
        strings[intConstants[21]] = decryptDesTruncated("", "");
        strings[intConstants[23]] = decryptDes("", "");
        strings[intConstants[22]] = decryptDes("", "");
        strings[intConstants[24]] = decryptDes("", "");
        strings[intConstants[13]] = decryptDesTruncated("", "");
        strings[intConstants[25]] = decryptXor("", "");
        strings[intConstants[26]] = decryptDesTruncated("", "");
        strings[intConstants[27]] = decryptXor("", "");
        strings[intConstants[28]] = decryptDes("", "");
        strings[intConstants[29]] = decryptDes("", "");
        strings[intConstants[30]] = decryptDes("", "");
        strings[intConstants[31]] = decryptXor("", "");
        strings[intConstants[32]] = decryptDes("", "");
        strings[intConstants[33]] = decryptDesTruncated("", "");
        strings[intConstants[34]] = decryptDes("", "");
        strings[intConstants[35]] = decryptDes("", "");
        strings[intConstants[36]] = decryptDesTruncated("", "");
    }
    /**
     * Chooses one of three outcomes in order. If isSelfCheck0 is false and getPlayer1 gives null,
     * one message is sent and nothing else happens. If not, and listContains13 finds the UUID from
     * getUniqueId17 absent from the List reached through getFriends15 and getFriendList14, a
     * different message is sent. Otherwise four list calls run, up to two messages go out, and the
     * action is passed to sendAction84 and sendAction86. The first run of each branch also links
     * that branch's call sites.
     */
    @Override
    public void perform() {
        // Because of &&, getPlayer1 only runs when isSelfCheck0 returns false. When isSelfCheck0
        // is true, control moves on to the list check whatever getPlayer1 would give.
        if (!isSelfCheck0(this) && getPlayer1(this) == null) {
            // The lambda is a LanguagePerformer returning a LanguageKey, so the chain inside runs
            // only when the target of sendLanguage2 calls it. Read from the inside out:
            // newMessage9 starts a builder named strings[10]; createText11 then appendLiteral10
            // make a PlayerText carrying strings[11], and appendText8 attaches it. placeholdersOf7
            // and addPlaceholders6 add this action as the PlaceholderCollection, which compiles
            // only because the class is one. buildMessage5 binds the result to getPlayer12, and
            // buildKey4 yields the key.
            sendLanguage2(getPlayer3(this), () -> {
                return buildKey4(buildMessage5(addPlaceholders6(placeholdersOf7(appendText8(newMessage9(strings[intConstants[10]]), appendLiteral10(createText11(new PlayerText()), strings[intConstants[11]]))), this), getPlayer12(this)));
            });
        } else if (!listContains13(getFriendList14(getFriends15(getPlayer16(this))), getUniqueId17(getPlayer18(this)))) {
            // Reached when the UUID was not found in the list. The chain has the same shape as the
            // first branch, with name strings[8] and literal strings[9], sent to getPlayer20 and
            // bound to getPlayer29.
            sendLanguage19(getPlayer20(this), () -> {
                return buildKey21(buildMessage22(addPlaceholders23(placeholdersOf24(appendText25(newMessage26(strings[intConstants[8]]), appendLiteral27(createText28(new PlayerText()), strings[intConstants[9]]))), this), getPlayer29(this)));
            });
        } else {
            // Reached only when the list check found the UUID. The four list calls run in this
            // order, each on a List from its own Friends lookup and a UUID from its own player
            // lookup. They share listContains13's (List,Object)boolean type, and their boolean
            // results are dropped. What each one does is fixed by the member it links to, not by
            // its stub name.
            updateList30(getFriendList31(getFriends32(getPlayer33(this))), getUniqueId34(getPlayer35(this)));
            updateList36(getFriendList37(getFriends38(getPlayer39(this))), getUniqueId40(getPlayer41(this)));
            updateList42(getFriendList43(getFriends44(getPlayer45(this))), getUniqueId46(getPlayer47(this)));
            updateList48(getFriendList49(getFriends50(getPlayer51(this))), getUniqueId52(getPlayer53(this)));
            // The message to getPlayer57 goes out only if isOnline54 returns true for getPlayer55.
            // The message to getPlayer71 below is sent either way.
            if (isOnline54(getPlayer55(this))) {
                sendLanguage56(getPlayer57(this), () -> {
                    // This text carries three literals. strings[5] is applied to a fresh
                    // PlayerText, createText66 runs on that result, and then strings[6] and
                    // strings[7] are applied in that order. The message name is strings[4] and the
                    // bound player comes from getPlayer69.
                    return buildKey58(buildMessage59(addPlaceholders60(placeholdersOf61(appendText62(newMessage63(strings[intConstants[4]]), appendLiteral64(appendLiteral65(createText66(appendLiteral67(createText68(new PlayerText()), strings[intConstants[5]])), strings[intConstants[6]]), strings[intConstants[7]]))), this), getPlayer69(this)));
                });
            }
            sendLanguage70(getPlayer71(this), () -> {
                // Same shape as the conditional message above, with name strings[0] and literals
                // strings[1], strings[2] and strings[3] in that order, bound to getPlayer83.
                return buildKey72(buildMessage73(addPlaceholders74(placeholdersOf75(appendText76(newMessage77(strings[intConstants[0]]), appendLiteral78(appendLiteral79(createText80(appendLiteral81(createText82(new PlayerText()), strings[intConstants[1]])), strings[intConstants[2]]), strings[intConstants[3]]))), this), getPlayer83(this)));
            });
            // These calls come last, after both sendLanguage calls have returned: the action is
            // passed with getPlayer85 to sendAction84 and then with getPlayer87 to sendAction86.
            sendAction84(this, getPlayer85(this));
            sendAction86(this, getPlayer87(this));
        }
    }
    /**
     * Builds the 38 integers from constant expressions at class initialisation. In the arithmetic
     * lines, + and - bind tighter than ^. For entry 6 the two sides are 128+31+5+2 = 166 and
     * 92+65-82+85 = 160, and 166 ^ 160 = 6. Most entries come out equal to their index. Entries 13
     * to 24 form a shuffled range; for example, entry 13 is 0x41 ^ 0x59 = 24.
     */
    private static void initInts() {
        intConstants = new int[38];
        // 0x5a ^ 0x6d and 0xaa ^ 0x9d are both 0x37, and a value ANDed with its own complement is
        // 0.
        intConstants[0] = (0x5a ^ 0x6d) & ~(0xaa ^ 0x9d);
        // The string lengths give 1, 2 and 3 for entries 1 to 3.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        // 0x7c ^ 0x32 is 0x4e and 0x4c ^ 6 is 0x4a, and their XOR is 4.
        intConstants[4] = 0x7c ^ 0x32 ^ (0x4c ^ 6);
        intConstants[5] = "   ".length() ^ (0x97 ^ 0x91);
        intConstants[6] = 128 + 31 - -5 + 2 ^ 92 + 65 - 82 + 85;
        intConstants[7] = 0x65 ^ 0x46 ^ (0x8d ^ 0xa9);
        intConstants[8] = 0x58 ^ 0x46 ^ (0xb5 ^ 0xa3);
        intConstants[9] = 153 + 37 - 81 + 98 ^ 153 + 75 - 173 + 143;
        intConstants[10] = 0x15 ^ 0x3a ^ (0x8f ^ 0xaa);
        intConstants[11] = 0x35 ^ 0x3e;
        intConstants[12] = 0x7d ^ 0x71;
        // Entry 13 is 24, the size of callSpecs chosen in initStringRefs.
        intConstants[13] = 0x41 ^ 0x59;
        intConstants[14] = 8 ^ 7;
        intConstants[15] = 0x4b ^ 0x46;
        intConstants[16] = 47 + 97 - 10 + 3 ^ 98 + 60 - 25 + 19;
        intConstants[17] = 0xcd ^ 0x8c ^ (0x10 ^ 0x5f);
        intConstants[18] = 0x35 ^ 0x27;
        intConstants[19] = 115 + 126 - 95 + 33 ^ 58 + 21 - 55 + 139;
        intConstants[20] = 28 + 91 - 94 + 124 ^ 65 + 31 - 16 + 54;
        intConstants[21] = 0x62 ^ 0x76;
        intConstants[22] = 110 + 106 - 177 + 116 ^ 33 + 4 - -12 + 92;
        intConstants[23] = 0x23 ^ 0x36;
        intConstants[24] = 0x5c ^ 0x4b;
        intConstants[25] = 0x2e ^ 0x37;
        intConstants[26] = 0x55 ^ 0x4f;
        intConstants[27] = 0x39 ^ 0x22;
        intConstants[28] = 0x7f ^ 0x63;
        intConstants[29] = 0xde ^ 0xc3;
        intConstants[30] = 0xd9 ^ 0xa0 ^ (0x5f ^ 0x38);
        intConstants[31] = 0x5e ^ 0x20 ^ (0xc1 ^ 0xa0);
        intConstants[32] = 63 + 116 - 92 + 88 ^ 106 + 132 - 185 + 90;
        intConstants[33] = 150 + 21 - 60 + 45 ^ 171 + 115 - 164 + 67;
        intConstants[34] = 0x29 ^ 5 ^ (0x25 ^ 0x2b);
        intConstants[35] = 0x75 ^ 6 ^ (0x43 ^ 0x13);
        intConstants[36] = 0x5f ^ 0x70 ^ (0x23 ^ 0x28);
        // 0xd ^ 0x39 is 0x34 and 0x13 ^ 2 is 0x11, giving 0x25 = 37, the size of strings.
        intConstants[37] = 0xd ^ 0x39 ^ (0x13 ^ 2);
    }
    /**
     * Copies strings 13 to 36 into the 24 slots of callSpecs, leaving strings 0 to 12 for perform
     * and bootstrapMethod. Both sides are indexed through intConstants, so the mapping is not a
     * direct shift. For instance, callSpecs[intConstants[14]] is slot 15 and receives
     * strings[intConstants[15]], which is slot 13. Each callSpecs slot from 0 to 23 is written
     * exactly once.
     */
    private static void initStringRefs() {
        // intConstants[13] is 24.
        callSpecs = new String[intConstants[13]];
        callSpecs[intConstants[14]] = strings[intConstants[15]];
        callSpecs[intConstants[16]] = strings[intConstants[17]];
        callSpecs[intConstants[10]] = strings[intConstants[14]];
        callSpecs[intConstants[18]] = strings[intConstants[19]];
        callSpecs[intConstants[9]] = strings[intConstants[16]];
        callSpecs[intConstants[15]] = strings[intConstants[18]];
        callSpecs[intConstants[7]] = strings[intConstants[20]];
        callSpecs[intConstants[6]] = strings[intConstants[21]];
        callSpecs[intConstants[22]] = strings[intConstants[23]];
        callSpecs[intConstants[20]] = strings[intConstants[22]];
        callSpecs[intConstants[17]] = strings[intConstants[24]];
        callSpecs[intConstants[3]] = strings[intConstants[13]];
        callSpecs[intConstants[23]] = strings[intConstants[25]];
        callSpecs[intConstants[24]] = strings[intConstants[26]];
        callSpecs[intConstants[5]] = strings[intConstants[27]];
        callSpecs[intConstants[2]] = strings[intConstants[28]];
        callSpecs[intConstants[8]] = strings[intConstants[29]];
        callSpecs[intConstants[4]] = strings[intConstants[30]];
        callSpecs[intConstants[21]] = strings[intConstants[31]];
        callSpecs[intConstants[0]] = strings[intConstants[32]];
        callSpecs[intConstants[19]] = strings[intConstants[33]];
        callSpecs[intConstants[12]] = strings[intConstants[34]];
        callSpecs[intConstants[11]] = strings[intConstants[35]];
        callSpecs[intConstants[1]] = strings[intConstants[36]];
        // intConstants[0] is 0, so this array has length 0.
        classes = new Class[intConstants[0]];
    }
    /**
     * Stub for slot 0, the pattern all later stubs follow. If the slot is empty, it links through
     * bootstrapHandle with this class's lookup and isSelfCheckType, then stores the result with
     * keep. A LinkageError from linking is stored instead, so it is rethrown by get on this call
     * and on every later call rather than retried. invokeExact requires the static types here, a
     * FriendAcceptAction argument and a boolean result, to equal the linked type exactly.
     */
    private static boolean isSelfCheck0(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // If bootstrapHandle itself throws its stored LinkageError, that error is caught
                // below and kept in this slot as well. keep installs only into an empty slot, so
                // threads racing here all use whichever Linkage was stored first.
                linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", isSelfCheckType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // The (boolean) cast is part of the exact call type. Casting to Boolean or Object
            // would make invokeExact throw WrongMethodTypeException.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            // pass rethrows t unchanged, checked exceptions included, so errors from the target
            // reach perform's caller as they were thrown.
            throw Linkage.pass(t);
        }
    }
    /**
     * Finds a static method of this class with type (Lookup, String, MethodType)CallSite, once,
     * and caches it in slot 1, which every stub shares. Reflective failures are converted to
     * LinkageErrors by Linkage.failure and stored. From then on every stub that needs to link gets
     * the same error from get.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(FriendAcceptAction.class, "", bootstrapType()), null);
            } catch(ReflectiveOperationException rvex) {
                linkage = Linkage.keep(1, null, Linkage.failure(rvex));
            } catch(LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // Slot 1 only ever holds a MethodHandle value or an error, so this cast matches what keep
        // stored.
        return (MethodHandle) linkage.get();
    }
    /**
     * The same shape as bootstrapMethod's signature: a lookup, a name string and the expected call
     * type, returning a CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, paramTypes);
    }
    /**
     * (FriendAcceptAction)boolean. Linkage.link compares the linked target's type with this, so it
     * must agree with the invokeExact call in isSelfCheck0.
     */
    private static MethodType isSelfCheckType() {
        Class<?>[] paramTypes = {FriendAcceptAction.class};
        return MethodType.methodType(boolean.class, paramTypes);
    }
    /**
     * Slot 2. Returns the APIPlayer from a handle of type (FriendAcceptAction)APIPlayer, and
     * perform compares this result with null.
     */
    private static APIPlayer getPlayer1(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by every getPlayer stub, yet each of them links and caches separately in its own
     * slot.
     */
    private static MethodType getPlayerType() {
        Class<?>[] paramTypes = {FriendAcceptAction.class};
        return MethodType.methodType(APIPlayer.class, paramTypes);
    }
    /**
     * Slot 3. Passes a player and a LanguagePerformer to a void target. Whether and when the
     * performer is called is up to that target.
     */
    private static void sendLanguage2(APIPlayer target, LanguagePerformer performer) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendLanguageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, performer);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (APIPlayer, LanguagePerformer)void, reused by sendLanguage19, sendLanguage56 and
     * sendLanguage70.
     */
    private static MethodType sendLanguageType() {
        Class<?>[] paramTypes = {APIPlayer.class, LanguagePerformer.class};
        return MethodType.methodType(void.class, paramTypes);
    }
    /**
     * Slot 4. Supplies the player passed to sendLanguage2 in the first branch.
     */
    private static APIPlayer getPlayer3(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 5. The last step of the first message chain, turning a LanguageBuilder into the
     * LanguageKey that the performer returns.
     */
    private static LanguageKey buildKey4(LanguageBuilder builder) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildKeyType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (LanguageBuilder)LanguageKey, shared by the four buildKey stubs.
     */
    private static MethodType buildKeyType() {
        Class<?>[] paramTypes = {LanguageBuilder.class};
        return MethodType.methodType(LanguageKey.class, paramTypes);
    }
    /**
     * Slot 6. Combines a PlaceholderProvider with the player from getPlayer12 into a
     * LanguageBuilder.
     */
    private static LanguageBuilder buildMessage5(PlaceholderProvider provider, APIPlayer target) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildMessageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(provider, target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (PlaceholderProvider, APIPlayer)LanguageBuilder, shared by the four buildMessage stubs.
     */
    private static MethodType buildMessageType() {
        Class<?>[] paramTypes = {PlaceholderProvider.class, APIPlayer.class};
        return MethodType.methodType(LanguageBuilder.class, paramTypes);
    }
    /**
     * Slot 7. perform calls it with this action as the collection and keeps the returned
     * PlaceholderProvider for buildMessage5.
     */
    private static PlaceholderProvider addPlaceholders6(PlaceholderProvider provider, PlaceholderCollection collection) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addPlaceholdersType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linkage.get()).getTarget().invokeExact(provider, collection);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (PlaceholderProvider, PlaceholderCollection)PlaceholderProvider, shared by the four
     * addPlaceholders stubs.
     */
    private static MethodType addPlaceholdersType() {
        Class<?>[] paramTypes = {PlaceholderProvider.class, PlaceholderCollection.class};
        return MethodType.methodType(PlaceholderProvider.class, paramTypes);
    }
    /**
     * Slot 8. Turns a LanguageChatMessage.Builder into a PlaceholderProvider so that placeholders
     * can be added to it.
     */
    private static PlaceholderProvider placeholdersOf7(LanguageChatMessage.Builder builder) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", placeholdersOfType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType placeholdersOfType() {
        Class<?>[] paramTypes = {LanguageChatMessage.Builder.class};
        return MethodType.methodType(PlaceholderProvider.class, paramTypes);
    }
    /**
     * Slot 9. Attaches a PlayerText to a message builder and returns a builder, which lets perform
     * nest the calls.
     */
    private static LanguageChatMessage.Builder appendText8(LanguageChatMessage.Builder builder, PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType appendTextType() {
        Class<?>[] paramTypes = {LanguageChatMessage.Builder.class, PlayerText.class};
        return MethodType.methodType(LanguageChatMessage.Builder.class, paramTypes);
    }
    /**
     * Slot 10. Starts a LanguageChatMessage.Builder from a name string, strings[10] in the first
     * branch.
     */
    private static LanguageChatMessage.Builder newMessage9(String name) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linkage.get()).getTarget().invokeExact(name);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType newMessageType() {
        Class<?>[] paramTypes = {String.class};
        return MethodType.methodType(LanguageChatMessage.Builder.class, paramTypes);
    }
    /**
     * Slot 11. Applies a string to a PlayerText and returns a PlayerText, so the literal calls can
     * be nested.
     */
    private static PlayerText appendLiteral10(PlayerText playerText, String str) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendLiteralType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText, str);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (PlayerText, String)PlayerText, shared by all eight appendLiteral stubs.
     */
    private static MethodType appendLiteralType() {
        Class<?>[] paramTypes = {PlayerText.class, String.class};
        return MethodType.methodType(PlayerText.class, paramTypes);
    }
    /**
     * Slot 12. PlayerText in, PlayerText out. perform only calls these createText stubs on either
     * a new PlayerText or the result of an appendLiteral call.
     */
    private static PlayerText createText11(PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType createTextType() {
        Class<?>[] paramTypes = {PlayerText.class};
        return MethodType.methodType(PlayerText.class, paramTypes);
    }
    /**
     * Slot 13. The player bound to the first message in buildMessage5.
     */
    private static APIPlayer getPlayer12(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 14. Its result decides in perform between the second branch and the list calls of the
     * third.
     */
    private static boolean listContains13(List list, Object obj) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listContainsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (List, Object)boolean, also reused by the four updateList stubs, so their linked members
     * must have this shape too.
     */
    private static MethodType listContainsType() {
        Class<?>[] paramTypes = {List.class, Object.class};
        return MethodType.methodType(boolean.class, paramTypes);
    }
    /**
     * Slot 15. Gives the raw List from a Friends object, which listContains13 then searches.
     */
    private static List getFriendList14(Friends friends) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendListType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(friends);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Friends)List, shared by the five getFriendList stubs.
     */
    private static MethodType getFriendListType() {
        Class<?>[] paramTypes = {Friends.class};
        return MethodType.methodType(List.class, paramTypes);
    }
    /**
     * Slot 16. Gives a Friends object from an APIPlayer.
     */
    private static Friends getFriends15(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (APIPlayer)Friends, shared by the five getFriends stubs.
     */
    private static MethodType getFriendsType() {
        Class<?>[] paramTypes = {APIPlayer.class};
        return MethodType.methodType(Friends.class, paramTypes);
    }
    /**
     * Slot 17. The player whose Friends are looked up for the list check.
     */
    private static APIPlayer getPlayer16(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 18. The UUID whose presence listContains13 tests.
     */
    private static UUID getUniqueId17(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getUniqueIdType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (APIPlayer)UUID, shared by the five getUniqueId stubs.
     */
    private static MethodType getUniqueIdType() {
        Class<?>[] paramTypes = {APIPlayer.class};
        return MethodType.methodType(UUID.class, paramTypes);
    }
    /**
     * Slot 19. The player whose UUID is tested in the list check.
     */
    private static APIPlayer getPlayer18(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 20. Sends the second branch's message.
     */
    private static void sendLanguage19(APIPlayer target, LanguagePerformer performer) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendLanguageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, performer);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 21. The player passed to sendLanguage19.
     */
    private static APIPlayer getPlayer20(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 22. The final step of the second message chain, yielding the LanguageKey returned by
     * its performer.
     */
    private static LanguageKey buildKey21(LanguageBuilder builder) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildKeyType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 23. Binds the second message's provider to the player from getPlayer29.
     */
    private static LanguageBuilder buildMessage22(PlaceholderProvider provider, APIPlayer target) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildMessageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(provider, target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 24. Adds this action, as the PlaceholderCollection, to the second message.
     */
    private static PlaceholderProvider addPlaceholders23(PlaceholderProvider provider, PlaceholderCollection collection) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addPlaceholdersType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linkage.get()).getTarget().invokeExact(provider, collection);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 25. Turns the second message builder into a PlaceholderProvider.
     */
    private static PlaceholderProvider placeholdersOf24(LanguageChatMessage.Builder builder) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", placeholdersOfType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 26. Attaches the PlayerText carrying strings[9] to the builder named by strings[8].
     */
    private static LanguageChatMessage.Builder appendText25(LanguageChatMessage.Builder builder, PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 27. Starts the second message from strings[8].
     */
    private static LanguageChatMessage.Builder newMessage26(String name) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linkage.get()).getTarget().invokeExact(name);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 28. Applies strings[9] to the PlayerText from createText28.
     */
    private static PlayerText appendLiteral27(PlayerText playerText, String str) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendLiteralType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText, str);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 29. The first call made on the new PlayerText in the second branch.
     */
    private static PlayerText createText28(PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 30. The player passed to buildMessage22.
     */
    private static APIPlayer getPlayer29(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 31. The first of the four list calls in the third branch. It links with
     * listContainsType, so a member with any other type fails the type check in Linkage.link and
     * the failure stays stored in this slot.
     */
    private static boolean updateList30(List list, Object obj) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listContainsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 32. The List handed to updateList30.
     */
    private static List getFriendList31(Friends friends) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendListType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(friends);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 33. The Friends object behind that List, taken from the player from getPlayer33.
     */
    private static Friends getFriends32(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 34. The player whose Friends feed updateList30.
     */
    private static APIPlayer getPlayer33(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 35. The UUID argument of updateList30, taken from the player from getPlayer35.
     */
    private static UUID getUniqueId34(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getUniqueIdType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 36. The player whose UUID goes to updateList30.
     */
    private static APIPlayer getPlayer35(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 37. The second list call, fed by getFriendList37 and getFriends38 on getPlayer39, with
     * the UUID from getUniqueId40 on getPlayer41.
     */
    private static boolean updateList36(List list, Object obj) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listContainsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(37, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 38. The List handed to updateList36.
     */
    private static List getFriendList37(Friends friends) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendListType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(38, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(friends);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 39. The Friends object behind that List.
     */
    private static Friends getFriends38(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 40. The player whose Friends feed updateList36.
     */
    private static APIPlayer getPlayer39(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(40, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 41. The UUID argument of updateList36.
     */
    private static UUID getUniqueId40(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getUniqueIdType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(41, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 42. The player whose UUID goes to updateList36.
     */
    private static APIPlayer getPlayer41(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(42, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 43. The third list call, fed by getFriendList43 and getFriends44 on getPlayer45, with
     * the UUID from getUniqueId46 on getPlayer47.
     */
    private static boolean updateList42(List list, Object obj) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listContainsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(43, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 44. The List handed to updateList42.
     */
    private static List getFriendList43(Friends friends) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendListType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(44, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(friends);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 45. The Friends object behind that List.
     */
    private static Friends getFriends44(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(45, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 46. The player whose Friends feed updateList42.
     */
    private static APIPlayer getPlayer45(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(46, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 47. The UUID argument of updateList42.
     */
    private static UUID getUniqueId46(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getUniqueIdType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(47, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 48. The player whose UUID goes to updateList42.
     */
    private static APIPlayer getPlayer47(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(48, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 49. The fourth and last list call, run before the online check.
     */
    private static boolean updateList48(List list, Object obj) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listContainsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(49, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 50. The List handed to updateList48.
     */
    private static List getFriendList49(Friends friends) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendListType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(50, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(friends);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 51. The Friends object behind that List.
     */
    private static Friends getFriends50(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendsType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(51, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 52. The player whose Friends feed updateList48.
     */
    private static APIPlayer getPlayer51(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(52, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 53. The UUID argument of updateList48.
     */
    private static UUID getUniqueId52(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getUniqueIdType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(53, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 54. The player whose UUID goes to updateList48.
     */
    private static APIPlayer getPlayer53(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(54, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 55. Maps an APIPlayer to a boolean, and perform sends the message through
     * sendLanguage56 only when it is true.
     */
    private static boolean isOnline54(APIPlayer target) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", isOnlineType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(55, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (APIPlayer)boolean, used only by isOnline54.
     */
    private static MethodType isOnlineType() {
        Class<?>[] paramTypes = {APIPlayer.class};
        return MethodType.methodType(boolean.class, paramTypes);
    }
    /**
     * Slot 56. The player tested by isOnline54.
     */
    private static APIPlayer getPlayer55(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(56, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 57. Sends the message whose name is strings[4].
     */
    private static void sendLanguage56(APIPlayer target, LanguagePerformer performer) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendLanguageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(57, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, performer);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 58. The player passed to sendLanguage56.
     */
    private static APIPlayer getPlayer57(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(58, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 59. The final step of the message named by strings[4].
     */
    private static LanguageKey buildKey58(LanguageBuilder builder) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildKeyType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(59, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 60. Binds that message's provider to the player from getPlayer69.
     */
    private static LanguageBuilder buildMessage59(PlaceholderProvider provider, APIPlayer target) {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildMessageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(60, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(provider, target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 61. Adds this action's placeholders to the strings[4] message.
     */
    private static PlaceholderProvider addPlaceholders60(PlaceholderProvider provider, PlaceholderCollection collection) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addPlaceholdersType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(61, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linkage.get()).getTarget().invokeExact(provider, collection);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 62. Turns the strings[4] builder into a PlaceholderProvider.
     */
    private static PlaceholderProvider placeholdersOf61(LanguageChatMessage.Builder builder) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", placeholdersOfType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(62, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 63. Attaches the three-literal PlayerText to the strings[4] builder.
     */
    private static LanguageChatMessage.Builder appendText62(LanguageChatMessage.Builder builder, PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(63, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 64. Starts the message from strings[4].
     */
    private static LanguageChatMessage.Builder newMessage63(String name) {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(64, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linkage.get()).getTarget().invokeExact(name);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 65. The outermost literal, which applies strings[7] last.
     */
    private static PlayerText appendLiteral64(PlayerText playerText, String str) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendLiteralType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(65, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText, str);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 66. Applies strings[6] after createText66 and before appendLiteral64.
     */
    private static PlayerText appendLiteral65(PlayerText playerText, String str) {
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendLiteralType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(66, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText, str);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 67. Runs on the PlayerText that already carries strings[5].
     */
    private static PlayerText createText66(PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(67, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 68. The innermost literal, strings[5], applied to the PlayerText from createText68.
     */
    private static PlayerText appendLiteral67(PlayerText playerText, String str) {
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendLiteralType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(68, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText, str);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 69. The first call made on the new PlayerText for the strings[4] message.
     */
    private static PlayerText createText68(PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(69, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 70. The player passed to buildMessage59.
     */
    private static APIPlayer getPlayer69(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(70, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 71. Sends the message named by strings[0], which goes out whether or not isOnline54 was
     * true.
     */
    private static void sendLanguage70(APIPlayer target, LanguagePerformer performer) {
        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendLanguageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(71, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target, performer);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 72. The player passed to sendLanguage70.
     */
    private static APIPlayer getPlayer71(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(72, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 73. The final step of the strings[0] message.
     */
    private static LanguageKey buildKey72(LanguageBuilder builder) {
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildKeyType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(73, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 74. Binds that message's provider to the player from getPlayer83.
     */
    private static LanguageBuilder buildMessage73(PlaceholderProvider provider, APIPlayer target) {
        Linkage linkage = Linkage.cells.get(74);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildMessageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(74, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(provider, target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 75. Adds this action's placeholders to the strings[0] message.
     */
    private static PlaceholderProvider addPlaceholders74(PlaceholderProvider provider, PlaceholderCollection collection) {
        Linkage linkage = Linkage.cells.get(75);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addPlaceholdersType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(75, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linkage.get()).getTarget().invokeExact(provider, collection);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 76. Turns the strings[0] builder into a PlaceholderProvider.
     */
    private static PlaceholderProvider placeholdersOf75(LanguageChatMessage.Builder builder) {
        Linkage linkage = Linkage.cells.get(76);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", placeholdersOfType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(76, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 77. Attaches the PlayerText carrying strings[1] to strings[3] to the builder.
     */
    private static LanguageChatMessage.Builder appendText76(LanguageChatMessage.Builder builder, PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(77);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(77, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 78. Starts the message from strings[0].
     */
    private static LanguageChatMessage.Builder newMessage77(String name) {
        Linkage linkage = Linkage.cells.get(78);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(78, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linkage.get()).getTarget().invokeExact(name);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 79. The outermost literal, which applies strings[3] last.
     */
    private static PlayerText appendLiteral78(PlayerText playerText, String str) {
        Linkage linkage = Linkage.cells.get(79);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendLiteralType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(79, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText, str);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 80. Applies strings[2] after createText80.
     */
    private static PlayerText appendLiteral79(PlayerText playerText, String str) {
        Linkage linkage = Linkage.cells.get(80);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendLiteralType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(80, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText, str);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 81. Runs on the PlayerText that already carries strings[1].
     */
    private static PlayerText createText80(PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(81);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(81, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 82. The innermost literal, strings[1], applied to the PlayerText from createText82.
     */
    private static PlayerText appendLiteral81(PlayerText playerText, String str) {
        Linkage linkage = Linkage.cells.get(82);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendLiteralType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(82, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText, str);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 83. The first call made on the new PlayerText for the strings[0] message.
     */
    private static PlayerText createText82(PlayerText playerText) {
        Linkage linkage = Linkage.cells.get(83);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createTextType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(83, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linkage.get()).getTarget().invokeExact(playerText);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 84. The player passed to buildMessage73.
     */
    private static APIPlayer getPlayer83(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(84);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(84, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 85. Passes this action and a player to a void target, once both messages have been
     * handed off.
     */
    private static void sendAction84(FriendAcceptAction obj, APIPlayer target) {
        Linkage linkage = Linkage.cells.get(85);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendActionType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(85, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(obj, target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (FriendAcceptAction, APIPlayer)void, shared by sendAction84 and sendAction86.
     */
    private static MethodType sendActionType() {
        Class<?>[] paramTypes = {FriendAcceptAction.class, APIPlayer.class};
        return MethodType.methodType(void.class, paramTypes);
    }
    /**
     * Slot 86. The player passed to sendAction84.
     */
    private static APIPlayer getPlayer85(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(86);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(86, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(86, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 87. The second hand-off of the action, run after sendAction84 returns.
     */
    private static void sendAction86(FriendAcceptAction obj, APIPlayer target) {
        Linkage linkage = Linkage.cells.get(87);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(87, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendActionType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(87, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(obj, target);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 88, the last of the 89 cells. Gives the player passed to sendAction86.
     */
    private static APIPlayer getPlayer87(FriendAcceptAction obj) {
        Linkage linkage = Linkage.cells.get(88);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(88, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch(LinkageError error) {
                linkage = Linkage.keep(88, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Holds one lazily linked outcome per slot: either a value, which is a CallSite or the
     * bootstrap MethodHandle, or the LinkageError that linking raised. Slots are written at most
     * once, so each stub keeps its first stored outcome for the life of the class and never links
     * again after success or failure.
     */
    private static final class Linkage {
        /**
         * 89 cells cover slots 0 to 88. Slot 1 holds the bootstrap handle, and each other slot
         * belongs to exactly one stub.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(89);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet only succeeds on an empty slot. The method therefore returns what is
         * actually stored, which may be another thread's Linkage rather than the one just built.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }
        /**
         * Rethrows the same stored error instance each time, so a failed link keeps failing the
         * same way on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Calls bootstrap with the stubs' arguments: a lookup, a name and the expected MethodType.
         * The result must be a CallSite whose target type equals args[2], or a ClassCastException
         * or WrongMethodTypeException is raised. Those are not Errors, so they come out wrapped in
         * BootstrapMethodError, a LinkageError that the stubs then store. Errors thrown by the
         * bootstrap pass through unwrapped.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // equals on MethodType compares return and parameter types exactly, so boolean
                // against Boolean or a subtype against its supertype counts as a mismatch.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch(Error error) {
                throw error;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch(Error error) {
                throw error;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Maps a reflective exception to a LinkageError. A cause that is already a LinkageError is
         * returned as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. The new error
         * keeps the message, and its cause is the original cause, or the exception itself when
         * there is none.
         */
        static LinkageError failure(ReflectiveOperationException rvex) {
            if (rvex.getCause() instanceof LinkageError) {
                return (LinkageError) rvex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(rvex.getMessage());
            if (rvex instanceof IllegalAccessException) {
                error = new IllegalAccessError(rvex.getMessage());
            }
            if (rvex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(rvex.getMessage());
            }
            if (rvex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(rvex.getMessage());
            }
            Throwable rootCause = (rvex.getCause() == null) ? rvex : rvex.getCause();
            error.initCause(rootCause);
            return error;
        }
        /**
         * Rethrows t without wrapping it. T is inferred as RuntimeException at each call, so
         * checked exceptions pass through without a throws clause. The RuntimeException return
         * type only lets callers write throw pass(t) so the compiler sees that branch end. The
         * method never returns normally.
         */
        @SuppressWarnings("unchecked") 
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
