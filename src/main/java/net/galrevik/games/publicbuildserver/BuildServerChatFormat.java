/*
 * Formats chat for a ChatFormat: getReceiver returns one list for every sender, getPrefix builds a
 * prefix from the sender's game player, getMessage passes the text through, and sendMessage builds
 * one line and sends it to a receiver. Every outside call goes through a private static helper
 * that links a CallSite on first use, caches it in one cell of Linkage.cells, and then calls its
 * target with invokeExact. Linking runs bootstrap, which picks an entry of bootstrapNames by the
 * call's name, splits it with strings[4] and looks up a method, getter or setter. The static block
 * must fill constants, then strings, then bootstrapNames, since each step reads the one before.
 */
package net.galrevik.games.publicbuildserver;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.chat.ChatFormat;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

/**
 * The four overrides are the ChatFormat callbacks; every private static below exists only to serve
 * them through cached call sites.
 */
public class BuildServerChatFormat extends ChatFormat {

    @Override
    public List<BukkitAPIPlayer> getReceiver(BukkitAPIPlayer apiPlayer, String message) {
        // Ignores both the sender and the message, so every message gets the same receiver list:
        // the CloudBasedCore from getCloudCore is converted by toBukkitCore and handed to
        // getReceivers.
        return getReceivers(toBukkitCore(getCloudCore()));
    }

    @Override
    public String getPrefix(BukkitAPIPlayer apiPlayer, BukkitAPIPlayer receiver, String message) {
        // Reads inside out: the sender goes to toGamePlayer, the result is cast to
        // PublicBuildServerPlayer, then getBuilderRank, getRank and getRankPrefix each feed the
        // next; receiver and message are unused. The cast throws ClassCastException if the game
        // player is some other AbstractGamePlayer type.
        return getRankPrefix(getRank(getBuilderRank((PublicBuildServerPlayer) toGamePlayer(apiPlayer))));
    }

    @Override
    public void sendMessage(BukkitAPIPlayer apiPlayer, BukkitAPIPlayer receiver, String message) {
        // The first branch runs when the receiver is the very same object as the sender (reference
        // ==, not equals) and hasBuildAccess holds for it, or when isSameGame holds for the pair;
        // && binds tighter than ||, and short-circuiting means hasBuildAccess runs only when the
        // references match.
        if ((receiver == apiPlayer && hasBuildAccess(toApiPlayer(apiPlayer))) || isSameGame(apiPlayer, receiver)) {
            // The nested calls append, in this order: formatMessage's result, the sender's name
            // from getPlayerName, strings[0], the receiver's name via toApiPlayerAgain and
            // getName, strings[1], then the raw message; toText turns the builder into the line
            // that sendChat delivers to the receiver.
            sendChat(receiver, toText(appendStep6(appendStep5(appendStep4(appendStep3(appendStep2(appendStep1(new StringBuilder(), formatMessage(this, apiPlayer, receiver, message)), getPlayerName(apiPlayer)), strings[constants[0]]), getName(toApiPlayerAgain(receiver))), strings[constants[1]]), message)));
        } else {
            // Builds the same six-part line as the first branch, but with strings[2] and
            // strings[3] as separators, and through its own cells 23 to 34, so each of these call
            // sites links and caches apart from the first branch's.
            sendChatAgain(receiver, toTextAgain(appendAltStep6(appendAltStep5(appendAltStep4(appendAltStep3(appendAltStep2(appendAltStep1(new StringBuilder(), formatMessageAgain(this, apiPlayer, receiver, message)), getPlayerNameAgain(apiPlayer)), strings[constants[2]]), getNameAgain(toApiPlayerThird(receiver))), strings[constants[3]]), message)));
        }
    }

    @Override
    public String getMessage(BukkitAPIPlayer apiPlayer, String input) {
        // Returns the input untouched; no filtering or rewriting happens at this step.
        return input;
    }

    /**
     * Field types for getter and setter entries, indexed by the number in the third part of a
     * bootstrap entry.
     */
    private static Class[] classes;
    /**
     * Index table read everywhere in place of literals; slots 0 to 5 and 18 to 22 hold their own
     * index, the rest are permuted, for example constants[6] is 17 and constants[7] is 6.
     */
    private static int[] constants;
    /**
     * Decrypted text, 22 entries: 0 to 3 are the separators in sendMessage, 4 is the split pattern
     * in bootstrap, and 5 to 21 are copied into bootstrapNames.
     */
    private static String[] strings;
    /**
     * Seventeen entries that bootstrap resolves; the call's name, parsed as an int, picks one of
     * them.
     */
    private static String[] bootstrapNames;

    static {
        // Order matters: initStrings indexes through constants and initBootstrapNames copies from
        // strings, so swapping these calls would read a null array.
        initConstants();
        initStrings();
        initBootstrapNames();
    }

    // Base64-decodes the text, then XORs it with the repeating key.
    private static String decryptXor(String cipherText, String keyText) {
        // Decodes Base64 to bytes and reads them as UTF-8 before the XOR, so the XOR works on
        // chars, not on raw bytes.
        String decoded = new String(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key(keyText);
        // The key position starts at constants[0], which is 0, and advances once per char; the
        // modulo wraps it, so with a two-char key the char at index 3 uses keyChars[3 % 2], the
        // second key char.
        int keyIndex = constants[0];
        char[] chars = decoded.toCharArray();
        int length = chars.length;
        for (int index = constants[0]; index < length; ++index) {
            char c = chars[index];
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static char[] key(String keyText) {
        return keyText.toCharArray();
    }

    private static String decryptDes(String cipherText, String keyText) {
        try {
            // The key is the digest of the key text's UTF-8 bytes, so key text of any length gives
            // a key of the digest's fixed length.
            byte[] keyBytes = MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from an unknown algorithm to bad padding or bad Base64, is printed and
            // yields null, so the matching strings entry ends up null instead of aborting class
            // initialisation.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDesTruncatedKey(String cipherText, String keyText) {
        try {
            // The digest is cut to constants[12] bytes, which is 8, the key length DES takes; the
            // rest works as in decryptDes.
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), constants[12]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Same failure handling as decryptDes: the stack trace is printed and the entry
            // becomes null.
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // 23 slots; initStrings sizes its table with constants[22], which is 22, and
        // initBootstrapNames with constants[6], which is 17.
        constants = new int[23];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        // From here on the table is permuted, so read each use through it: constants[7] is 6, not
        // 7.
        constants[6] = 17;
        constants[7] = 6;
        constants[8] = 16;
        constants[9] = 15;
        constants[10] = 7;
        constants[11] = 13;
        constants[12] = 8;
        constants[13] = 9;
        constants[14] = 11;
        constants[15] = 10;
        constants[16] = 12;
        constants[17] = 14;
        constants[18] = 18;
        constants[19] = 19;
        constants[20] = 20;
        constants[21] = 21;
        constants[22] = 22;
    }

    private static void initBootstrapNames() {
        // Each index 0 to 16 is set exactly once below, from strings 5 to 21; the first line, for
        // example, stores strings[5] into bootstrapNames[6], since constants[5] is 5 and
        // constants[7] is 6.
        bootstrapNames = new String[constants[6]];
        bootstrapNames[constants[7]] = strings[constants[5]];
        bootstrapNames[constants[8]] = strings[constants[7]];
        bootstrapNames[constants[9]] = strings[constants[10]];
        bootstrapNames[constants[11]] = strings[constants[12]];
        bootstrapNames[constants[3]] = strings[constants[13]];
        bootstrapNames[constants[14]] = strings[constants[15]];
        bootstrapNames[constants[15]] = strings[constants[14]];
        bootstrapNames[constants[13]] = strings[constants[16]];
        bootstrapNames[constants[4]] = strings[constants[11]];
        bootstrapNames[constants[12]] = strings[constants[17]];
        bootstrapNames[constants[1]] = strings[constants[9]];
        bootstrapNames[constants[16]] = strings[constants[8]];
        bootstrapNames[constants[2]] = strings[constants[6]];
        bootstrapNames[constants[17]] = strings[constants[18]];
        bootstrapNames[constants[10]] = strings[constants[19]];
        bootstrapNames[constants[5]] = strings[constants[20]];
        bootstrapNames[constants[0]] = strings[constants[21]];
        classes = new Class[constants[0]];
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap MethodHandle itself rather than a CallSite; every other
        // helper calls this method when its own cell is empty.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) try {
            // Looks up a static method of this class with siteType0's shape, Lookup, String and
            // MethodType in and CallSite out, which is the shape bootstrap has.
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(BuildServerChatFormat.class, "", siteType0()), null);
        } catch (ReflectiveOperationException e) {
            // Reflective lookup failures are turned into the matching LinkageError and cached, so
            // get() rethrows the same error on every later call, with no retry.
            linkage = Linkage.keep(1, null, Linkage.failure(e));
        } catch (LinkageError e) {
            linkage = Linkage.keep(1, null, e);
        }
        // get() throws the cached error if there is one; the cast holds because only this method
        // fills cell 1.
        return (MethodHandle) linkage.get();
    }

    // Resolves a call site from an entry of the form "class<sep>name<sep>descriptor-or-type<sep>kind".
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name is parsed as the bootstrapNames index; String.split treats strings[4] as a
            // regular expression, not as literal text.
            String[] parts = bootstrapNames[Integer.parseInt(name)].split(strings[constants[4]]);
            // Class.forName loads and initialises the owner class with this class's loader.
            Class owner = Class.forName(parts[constants[0]]);
            String memberName = parts[constants[1]];
            MethodHandle handle;
            // The kind is the length of the fourth part, not its content: lengths 0 and 1 mean
            // static method, 2 virtual method, 3 instance getter, 4 static getter, 5 instance
            // setter, and anything longer a static setter.
            int kind = parts[constants[3]].length();
            if (kind <= constants[2]) {
                // For methods the third part is a JVM descriptor such as (Ljava/lang/String;)V,
                // resolved against this class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]], BuildServerChatFormat.class.getClassLoader());
                if (kind == constants[2]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For fields the third part is a decimal number indexing classes.
                Class fieldType = classes[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == constants[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == constants[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite's target never changes, which is what lets each cell keep its
            // site for the life of the class.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Failures print and return null; Linkage.link then rejects the null as not a CallSite
            // and raises a BootstrapMethodError, which the calling helper caches.
            e.printStackTrace();
            return null;
        }
    }

    private static MethodType siteType0() {
        // Lookup, name and expected type in, CallSite out; bootstrapHandle needs this exact shape
        // to find bootstrap.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static void initStrings() {
        strings = new String[constants[22]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptXor("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[10]] = decryptXor("", "");
        strings[constants[12]] = decryptXor("", "");
        strings[constants[13]] = decryptDesTruncatedKey("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[14]] = decryptDesTruncatedKey("", "");
        strings[constants[16]] = decryptDesTruncatedKey("", "");
        strings[constants[11]] = decryptDesTruncatedKey("", "");
        strings[constants[17]] = decryptXor("", "");
        strings[constants[9]] = decryptXor("", "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[6]] = decryptDesTruncatedKey("", "");
        strings[constants[18]] = decryptXor("", "");
        strings[constants[19]] = decryptXor("", "");
        strings[constants[20]] = decryptDesTruncatedKey("", "");
        strings[constants[21]] = decryptDesTruncatedKey("", "");
    }

    private static List getReceivers(BukkitCore core) {
        // Cell 0. Same pattern as every helper below: on first use link through bootstrapHandle
        // with this class's lookup, the name and the site type, then cache either the site or the
        // LinkageError.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) try {
            linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
        } catch (LinkageError e) {
            // Any LinkageError, including the BootstrapMethodError from link, is cached, so the
            // cell stays failed for the life of the class.
            linkage = Linkage.keep(0, null, e);
        }
        try {
            // invokeExact needs the call's static types to match siteType1 exactly, BukkitCore in
            // and List out; the (List) cast is part of that signature, and changing it or the
            // argument's static type gives WrongMethodTypeException.
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType1() {
        // Must equal the linked site's target type, or Linkage.link throws
        // WrongMethodTypeException during linking.
        return MethodType.methodType(List.class, new Class<?>[]{BukkitCore.class});
    }

    private static BukkitCore toBukkitCore(CloudBasedCore core) {
        // Cell 2; CloudBasedCore in, BukkitCore out, as getReceiver chains it.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) try {
            linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(2, null, e);
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType2() {
        return MethodType.methodType(BukkitCore.class, new Class<?>[]{CloudBasedCore.class});
    }

    private static CloudBasedCore getCloudCore() {
        // Cell 3; the only site here with no arguments, matching siteType3's empty parameter list.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) try {
            linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(3, null, e);
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType3() {
        return MethodType.methodType(CloudBasedCore.class, new Class<?>[]{});
    }

    private static String getRankPrefix(Rank rank) {
        // Cell 4; Rank in, String out, the last step of getPrefix.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) try {
            linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(4, null, e);
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(rank);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType4() {
        return MethodType.methodType(String.class, new Class<?>[]{Rank.class});
    }

    private static Rank getRank(BuilderRank rank) {
        // Cell 5; BuilderRank in, Rank out.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) try {
            linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(5, null, e);
        }
        try {
            return (Rank) ((CallSite) linkage.get()).getTarget().invokeExact(rank);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType5() {
        return MethodType.methodType(Rank.class, new Class<?>[]{BuilderRank.class});
    }

    private static BuilderRank getBuilderRank(PublicBuildServerPlayer player) {
        // Cell 6; takes the already cast PublicBuildServerPlayer, so the cast in getPrefix must
        // succeed before this runs.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) try {
            linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(6, null, e);
        }
        try {
            return (BuilderRank) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType6() {
        return MethodType.methodType(BuilderRank.class, new Class<?>[]{PublicBuildServerPlayer.class});
    }

    private static AbstractGamePlayer toGamePlayer(BukkitAPIPlayer player) {
        // Cell 7; BukkitAPIPlayer in, AbstractGamePlayer out.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) try {
            linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(7, null, e);
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType7() {
        return MethodType.methodType(AbstractGamePlayer.class, new Class<?>[]{BukkitAPIPlayer.class});
    }

    private static boolean hasBuildAccess(APIPlayer player) {
        // Cell 8; the (boolean) cast below is the primitive return in siteType8, and casting to
        // Boolean would not match.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) try {
            linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(8, null, e);
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType8() {
        return MethodType.methodType(boolean.class, new Class<?>[]{APIPlayer.class});
    }

    private static APIPlayer toApiPlayer(BukkitAPIPlayer player) {
        // Cell 9; siteType9 is shared with the cell-taking overload used for sendMessage's
        // receivers.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) try {
            linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(9, null, e);
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType9() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[]{BukkitAPIPlayer.class});
    }

    private static boolean isSameGame(BukkitAPIPlayer player, BukkitAPIPlayer receiver) {
        // Cell 10; the arguments go in the order sender, receiver, as siteType10 lists them.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) try {
            linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(10, null, e);
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(player, receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType10() {
        return MethodType.methodType(boolean.class, new Class<?>[]{BukkitAPIPlayer.class, BukkitAPIPlayer.class});
    }

    private static void sendChat(BukkitAPIPlayer player, String text) {
        // Cell 11; void target, one per first-branch send.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) try {
            linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(11, null, e);
        }
        // No cast and no use of the result, so the call's symbolic return type is void, matching
        // siteType11.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType11() {
        return MethodType.methodType(void.class, new Class<?>[]{BukkitAPIPlayer.class, String.class});
    }

    private static String toText(StringBuilder builder) {
        // Cell 12; StringBuilder in, String out, the last step before sendChat.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) try {
            linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(12, null, e);
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType12() {
        return MethodType.methodType(String.class, new Class<?>[]{StringBuilder.class});
    }

    // Shared body of the StringBuilder append call sites, each kept in its own cell.
    private static StringBuilder append(int cell, StringBuilder builder, String text) {
        // The cell decides which site is used; cells 13 to 18 serve the first sendMessage branch
        // and 25 to 30 the second, and all of them share siteType13.
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) try {
            linkage = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(cell, null, e);
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType13() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{StringBuilder.class, String.class});
    }

    private static StringBuilder appendStep6(StringBuilder builder, String text) {
        // Step numbers run inside out: appendStep1 is applied first in sendMessage and appendStep6
        // last.
        return append(13, builder, text);
    }

    private static StringBuilder appendStep5(StringBuilder builder, String text) {
        return append(14, builder, text);
    }

    private static StringBuilder appendStep4(StringBuilder builder, String text) {
        return append(15, builder, text);
    }

    private static StringBuilder appendStep3(StringBuilder builder, String text) {
        return append(16, builder, text);
    }

    private static StringBuilder appendStep2(StringBuilder builder, String text) {
        return append(17, builder, text);
    }

    private static StringBuilder appendStep1(StringBuilder builder, String text) {
        return append(18, builder, text);
    }

    private static String formatMessage(BuildServerChatFormat format, BukkitAPIPlayer player, BukkitAPIPlayer receiver, String message) {
        // Cell 19 for the first branch; formatMessageAgain uses cell 31 with the same site type.
        return formatMessage(19, format, player, receiver, message);
    }

    private static String formatMessage(int cell, BuildServerChatFormat format, BukkitAPIPlayer player, BukkitAPIPlayer receiver, String message) {
        // The format object is passed as the first argument, so the linked target gets the
        // BuildServerChatFormat that called sendMessage.
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) try {
            linkage = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(cell, null, e);
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(format, player, receiver, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType14() {
        return MethodType.methodType(String.class, new Class<?>[]{BuildServerChatFormat.class, BukkitAPIPlayer.class, BukkitAPIPlayer.class, String.class});
    }

    private static String getPlayerName(BukkitAPIPlayer player) {
        // Cell 20 for the first branch; getPlayerNameAgain uses cell 32.
        return getPlayerName(20, player);
    }

    private static String getPlayerName(int cell, BukkitAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) try {
            linkage = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(cell, null, e);
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType15() {
        return MethodType.methodType(String.class, new Class<?>[]{BukkitAPIPlayer.class});
    }

    private static String getName(APIPlayer player) {
        // Cell 21 for the first branch; getNameAgain uses cell 33.
        return getName(21, player);
    }

    private static String getName(int cell, APIPlayer player) {
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) try {
            linkage = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(cell, null, e);
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType16() {
        return MethodType.methodType(String.class, new Class<?>[]{APIPlayer.class});
    }

    private static APIPlayer toApiPlayerAgain(BukkitAPIPlayer player) {
        // Cell 22 for the first branch; toApiPlayerThird uses cell 34.
        return toApiPlayer(22, player);
    }

    private static APIPlayer toApiPlayer(int cell, BukkitAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) try {
            // Reuses siteType9, the same shape as toApiPlayer, but links into the given cell, so
            // it never shares cell 9's site.
            linkage = Linkage.keep(cell, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(cell, null, e);
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void sendChatAgain(BukkitAPIPlayer player, String text) {
        // Cell 23 for the second branch; same site type as sendChat but linked and cached
        // separately.
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) try {
            linkage = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(23, null, e);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toTextAgain(StringBuilder builder) {
        // Cell 24 for the second branch; same site type as toText.
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) try {
            linkage = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
        } catch (LinkageError e) {
            linkage = Linkage.keep(24, null, e);
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendAltStep6(StringBuilder builder, String text) {
        // Cells 25 to 30 mirror cells 13 to 18 for the second branch, applied in the same
        // inside-out order.
        return append(25, builder, text);
    }

    private static StringBuilder appendAltStep5(StringBuilder builder, String text) {
        return append(26, builder, text);
    }

    private static StringBuilder appendAltStep4(StringBuilder builder, String text) {
        return append(27, builder, text);
    }

    private static StringBuilder appendAltStep3(StringBuilder builder, String text) {
        return append(28, builder, text);
    }

    private static StringBuilder appendAltStep2(StringBuilder builder, String text) {
        return append(29, builder, text);
    }

    private static StringBuilder appendAltStep1(StringBuilder builder, String text) {
        return append(30, builder, text);
    }

    private static String formatMessageAgain(BuildServerChatFormat format, BukkitAPIPlayer player, BukkitAPIPlayer receiver, String message) {
        return formatMessage(31, format, player, receiver, message);
    }

    private static String getPlayerNameAgain(BukkitAPIPlayer player) {
        return getPlayerName(32, player);
    }

    private static String getNameAgain(APIPlayer player) {
        return getName(33, player);
    }

    private static APIPlayer toApiPlayerThird(BukkitAPIPlayer player) {
        return toApiPlayer(34, player);
    }

    private static Object constant(MethodHandle bootstrap, Object... arguments) {
        try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        } catch (Error error) {
            throw error;
        } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
        }
    }

    // Lazily linked call site or handle, cached once per cell together with any linkage failure.
    private static final class Linkage {
        /**
         * The linked CallSite, or the MethodHandle in cell 1; null when linking failed.
         */
        final Object value;
        /**
         * The failure that get() rethrows; null on success.
         */
        final LinkageError error;
        /**
         * 35 slots, each used by exactly one site: 0 and 2 to 34 hold call sites, 1 holds the
         * bootstrap handle. Writes go only through keep.
         */
        static final AtomicReferenceArray<BuildServerChatFormat.Linkage> cells = new AtomicReferenceArray<BuildServerChatFormat.Linkage>(35);

        /**
         * Generic rethrow: the unchecked cast to T is erased, so any Throwable, checked ones
         * included, leaves unwrapped; the RuntimeException return type lets callers write throw
         * pass(...) so the compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        static Object link(MethodHandle handle, Object... args) {
            try {
                // args are the lookup, the name and the MethodType, passed to the bootstrap handle
                // in that order.
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // args[2] is the MethodType the caller expects; a site whose target type differs
                // is rejected here, before any invokeExact.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error linkErr) {
                // Errors pass through as they are; anything else becomes a BootstrapMethodError, a
                // LinkageError subtype, so the callers' catch blocks cache it.
                throw linkErr;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static BuildServerChatFormat.Linkage keep(int id, Object value, LinkageError error) {
            // compareAndSet keeps the first value stored: if two threads link one cell at once,
            // the later result is dropped and both get the first, so all callers of a cell share
            // one site.
            cells.compareAndSet(id, null, new BuildServerChatFormat.Linkage(value, error));
            return cells.get(id);
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as is; otherwise the reflective exception's type
            // picks the error, with IncompatibleClassChangeError as the fallback.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                err = new NoSuchFieldError(e.getMessage());
            // The cause is the reflective exception's own cause when it has one, else the
            // exception itself.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        Object get() {
            // A failed cell throws the same error object on every call.
            if (error != null) throw error;
            return value;
        }
    }
}
