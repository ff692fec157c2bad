/*
 * Handles a proxy post-login event. Unless a linked check answers true for the player and a
 * decoded name, it hands the player and a Boolean callback to another linked site. When that
 * callback's Boolean converts to true, it builds a string and passes it, with a ProxiedPlayer, to
 * a further site. Every outside call goes through a private stub that links a call site once, on
 * first use, through the static bootstrap method and caches it in Linkage.cells. The static
 * initializer must run initConstants, initEncryptedStrings and initDescriptors in that order,
 * because each one reads the arrays the previous one filled.
 */
package net.galrevik.modules.antialt.listener;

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
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class ProxiedEventHandler extends ProxiedHandler {

    /**
     * Index table that every other array access and cipher mode reads. It must be filled before
     * any other static state, which is why initConstants runs first in the static block.
     */
    private static int[] constants;
    /**
     * Decoded text shared by onJoin and bootstrap. Slot constants[0] goes to the exclusion site,
     * and constants[1] to constants[3] go into the message. Slot constants[4] is the separator
     * that bootstrap splits descriptors on, and the remaining slots are copied into
     * callSiteDescriptors.
     */
    private static String[] encryptedStrings;
    /**
     * Field types for field-access descriptors. Bootstrap indexes this array with the number in a
     * descriptor's third part, and only the slot at constants[0] is filled, with String.
     */
    private static Class[] classes;
    /**
     * One descriptor per call-site index. Bootstrap picks an entry by parsing the name it receives
     * as a decimal number.
     */
    private static String[] callSiteDescriptors;

    /**
     * Fills slots constants[0] through constants[15] of encryptedStrings, each once, using one of
     * three decoders. A decoder that fails leaves null in its slot, and any later split or lookup
     * on that slot then fails.
     */
    private static void initEncryptedStrings() {
        encryptedStrings = new String[constants[16]];
        encryptedStrings[constants[0]] = decryptDes("", "");
        encryptedStrings[constants[1]] = decryptDigestKey("", "");
        encryptedStrings[constants[2]] = decodeXor("", "");
        encryptedStrings[constants[3]] = decryptDes("", "");
        encryptedStrings[constants[4]] = decryptDigestKey("", "");
        encryptedStrings[constants[5]] = decryptDes("", "");
        encryptedStrings[constants[8]] = decryptDigestKey("", "");
        encryptedStrings[constants[9]] = decryptDigestKey("", "");
        encryptedStrings[constants[7]] = decodeXor("", "");
        encryptedStrings[constants[10]] = decodeXor("", "");
        encryptedStrings[constants[11]] = decodeXor("", "");
        encryptedStrings[constants[6]] = decryptDes("", "");
        encryptedStrings[constants[12]] = decryptDes("", "");
        encryptedStrings[constants[13]] = decryptDes("", "");
        encryptedStrings[constants[14]] = decryptDes("", "");
        encryptedStrings[constants[15]] = decryptDes("", "");
    }

    /**
     * Returns early when the exclusion site answers true. Otherwise it registers a callback that
     * does nothing unless the Boolean it receives converts to true through the isAlt site. The
     * message is then turned into a String by the buildString site and passed to the send site
     * together with the getProxiedPlayer site's result.
     */
    @Override
    public void onJoin(ProxiedAPIPlayer apiPlayer, PostLoginEvent event) {
        if(isExcluded(apiPlayer, encryptedStrings[constants[0]])) return;

        // onJoin does not wait for the callback. When, and on which thread, the callback runs
        // depends on the linked target.
        checkAltStatus(getApiPlayer(apiPlayer), isAlt -> {
            if(!isAlt(isAlt)) return;

            // The calls nest from the innermost outwards, so text is appended in this order: the
            // String from getApiPlayer2's result, piece constants[1], the String from
            // getApiPlayer3's result, piece constants[2], the separator site's String, piece
            // constants[3], and finally the String from getApiPlayer4's result.
            sendMessage(getProxiedPlayer(apiPlayer), buildString(appendFirst(appendSecond(appendThird(appendFourth(appendFifth(appendSixth(appendSeventh(new StringBuilder(), getPlayerName(getApiPlayer2(apiPlayer))),
                    encryptedStrings[constants[1]]), getPlayerName2(getApiPlayer3(apiPlayer))), encryptedStrings[constants[2]])
                    , getSeparator()), encryptedStrings[constants[3]]), getPlayerName3(getApiPlayer4(apiPlayer)))));
        });

    }

    /**
     * Base64-decodes obj and reads the bytes as UTF-8. It then XORs each character with the key
     * character at the running index modulo the key length, so the key repeats. For example, with
     * a three-character key and the index starting at 0, the fifth character (index 4) uses key
     * character 4 % 3 = 1. A key with no characters throws ArithmeticException once any character
     * is processed, and unlike the other decoders this one catches nothing.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        for (char c : obj.toCharArray()) {
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(sb);
    }

    /**
     * Works like decryptDes, except that the whole digest of key becomes the secret key instead of
     * a shortened copy, so the digest length must suit the cipher. Mode constants[2] is 2, the
     * value of Cipher.DECRYPT_MODE. Any failure, from bad Base64 to a wrong key, is printed and
     * turned into null.
     */
    private static String decryptDigestKey(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from its descriptor entry: owner class, member name, type and a kind marker whose length selects the lookup
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String descriptor, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // Layout of the split parts: parts 0 and 1 name the owner class and the member, part 2
            // is a JVM method descriptor for methods or an index into classes for fields, and part
            // 3 is the kind marker.
            final String[] parameters = ProxiedEventHandler.callSiteDescriptors[Integer.parseInt(descriptor)].split(ProxiedEventHandler.encryptedStrings[constants[4]]);
            // Class.forName with one argument uses the class loader of this class, so the owner
            // must be visible from it.
            final Class<?> owner = Class.forName(parameters[constants[0]]);
            final String memberName = parameters[constants[1]];
            MethodHandle handle = null;
            final int length;
            // Markers of length up to constants[2], which is two, denote methods. A marker of
            // exactly two gives a virtual lookup whose handle takes the receiver as its first
            // argument, and a shorter one gives a static lookup. Longer markers denote field
            // access handles.
            if ((length = parameters[constants[3]].length()) <= constants[2]) {
                // Resolving with this class's loader lets the descriptor name classes such as
                // ProxiedAPIPlayer that the bootstrap loader cannot see.
                final MethodType desc = MethodType.fromMethodDescriptorString(parameters[constants[2]], ProxiedEventHandler.class.getClassLoader());
                if (length == constants[2]) {
                    handle = lookup.findVirtual(owner, memberName, desc);
                }
                else {
                    handle = lookup.findStatic(owner, memberName, desc);
                }
            }
            else {
                // For field kinds, part 2 is parsed as a number, so only a type present in classes
                // can be named. The marker then picks a getter, static getter or setter by length
                // constants[3], constants[4] or constants[5], and any other length gives a static
                // setter.
                final Class fieldType = classes[Integer.parseInt(parameters[constants[2]])];
                if (length == constants[3]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                }
                else if (length == constants[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                }
                else if (length == constants[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                }
                else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // ConstantCallSite fixes the target, so each site is resolved once and never relinked.
            return new ConstantCallSite(handle);
        }
        catch (Exception e) {
            // A failure is printed and null returned. Linkage.site then rejects null as not a
            // CallSite and wraps the ClassCastException in a BootstrapMethodError, which the
            // calling stub stores.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the 17 slots of constants. Slots 1 to 3 are the lengths of one-, two- and three-space
     * strings, that is 1, 2 and 3, and the rest come from fixed XOR expressions. It takes no
     * input, so every run yields the same table.
     */
    private static void initConstants() {
        constants = new int[17];
        constants[0] = (0x35 ^ 0x74) & ~(0x48 ^ 0x09);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = (0xA6 ^ 0xA2);
        constants[5] = (0x2D ^ 0x28);
        constants[6] = (97 + 164 - 238 + 146 ^ 48 + 91 - 95 + 118);
        constants[7] = (0xFE ^ 0x96 ^ (0x12 ^ 0x72));
        constants[8] = (0x56 ^ 0x50);
        constants[9] = (0xE9 ^ 0x92 ^ (0xFF ^ 0x83));
        constants[10] = (0x76 ^ 0x12 ^ (0xF5 ^ 0x98));
        constants[11] = (0x78 ^ 0x72);
        constants[12] = (0x42 ^ 0x4E);
        constants[13] = (0x25 ^ 0x28);
        constants[14] = (0x72 ^ 0x7C);
        constants[15] = (0x4F ^ 0x40);
        constants[16] = (0x9B ^ 0xC4 ^ (0x6B ^ 0x24));
    }

    /**
     * Hashes key and keeps the first constants[7] bytes of the digest as a DES key; Arrays.copyOf
     * pads with zero bytes if the digest is shorter. It then decrypts the Base64-decoded obj in
     * mode constants[2], which is Cipher.DECRYPT_MODE. The plaintext is read as UTF-8, and any
     * exception is printed and null returned.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies eleven decoded strings into callSiteDescriptors and builds classes. Because it reads
     * encryptedStrings, it must run after initEncryptedStrings. The slot numbers on the two sides
     * differ, so the index a site's name parses to need not equal the encryptedStrings index that
     * fed it.
     */
    private static void initDescriptors() {
        callSiteDescriptors = new String[constants[6]];
        callSiteDescriptors[constants[0]] = encryptedStrings[constants[5]];
        callSiteDescriptors[constants[7]] = encryptedStrings[constants[8]];
        callSiteDescriptors[constants[4]] = encryptedStrings[constants[9]];
        callSiteDescriptors[constants[10]] = encryptedStrings[constants[7]];
        callSiteDescriptors[constants[9]] = encryptedStrings[constants[10]];
        callSiteDescriptors[constants[2]] = encryptedStrings[constants[11]];
        callSiteDescriptors[constants[8]] = encryptedStrings[constants[6]];
        callSiteDescriptors[constants[3]] = encryptedStrings[constants[12]];
        callSiteDescriptors[constants[11]] = encryptedStrings[constants[13]];
        callSiteDescriptors[constants[5]] = encryptedStrings[constants[14]];
        callSiteDescriptors[constants[1]] = encryptedStrings[constants[15]];
        classes = new Class[constants[1]];
        classes[constants[0]] = String.class;
    }

    /**
     * Stub for cell 0, and the pattern every stub below follows. It reads the cell and, if the
     * cell is empty, links it by passing the bootstrap handle, this class's lookup, a name and the
     * expected MethodType to Linkage.site, then stores the result with keep. The target is called
     * with invokeExact, so the cast to boolean and the argument types must match isExcludedType
     * exactly, or WrongMethodTypeException is thrown.
     */
    private static boolean isExcluded(ProxiedAPIPlayer apiPlayer, String name) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep returns whichever Linkage reached the cell first, so concurrent first calls
                // all use the same site.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isExcludedType()), null);
            }
            catch (LinkageError linkageError) {
                // A link failure is stored as well, so later calls rethrow the same error instead
                // of retrying.
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // get rethrows a stored LinkageError before the cast to CallSite is reached.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, name);
        }
        catch (Throwable t) {
            // pass rethrows whatever the target threw, checked or not, unchanged. The throw
            // keyword only satisfies the compiler, since pass never returns.
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches in cell 1 a handle to this class's static method with the signature (Lookup, String,
     * MethodType)CallSite, and every other stub links through it. A reflective failure becomes a
     * LinkageError through failure. Because stubs call this inside their own catch of
     * LinkageError, that error is stored in the calling stub's cell too.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ProxiedEventHandler.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's parameter list exactly, since findStatic matches on both name and
     * type.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] types = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * The type is (ProxiedAPIPlayer, String)boolean. Linkage.site compares the linked target
     * against it, so the descriptor must resolve to exactly this shape.
     */
    private static MethodType isExcludedType() {
        final Class<?>[] types = new Class<?>[] { ProxiedAPIPlayer.class, String.class };
        return MethodType.methodType(Boolean.TYPE, types);
    }

    /**
     * Cell 2. The invokeExact call is a bare statement, so its expected return is void, and
     * checkAltType must declare Void.TYPE to match.
     */
    private static void checkAltStatus(APIPlayer apiPlayer, Consumer<Boolean> callback) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkAltType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, callback);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Consumer is erased here, so the site cannot check the callback's Boolean type argument.
     */
    private static MethodType checkAltType() {
        final Class<?>[] types = new Class<?>[] { APIPlayer.class, Consumer.class };
        return MethodType.methodType(Void.TYPE, types);
    }

    /**
     * Converts a ProxiedAPIPlayer into an APIPlayer through cell 3. getApiPlayer2 to getApiPlayer4
     * make the same-typed conversion through cells 16, 18 and 21, each linked on its own and
     * possibly to a different descriptor.
     */
    private static APIPlayer getApiPlayer(ProxiedAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getApiPlayerType() {
        final Class<?>[] types = new Class<?>[] { ProxiedAPIPlayer.class };
        return MethodType.methodType(APIPlayer.class, types);
    }

    /**
     * Cell 4. Maps the callback's boxed Boolean to a primitive boolean through the linked target,
     * which decides how a null Boolean is handled.
     */
    private static boolean isAlt(Boolean isAlt) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isAltType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(isAlt);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The parameter is the boxed Boolean class, not boolean.class, so the target must accept a
     * Boolean reference.
     */
    private static MethodType isAltType() {
        final Class<?>[] types = new Class<?>[] { Boolean.class };
        return MethodType.methodType(Boolean.TYPE, types);
    }

    /**
     * Cell 5. Passes the ProxiedPlayer and the finished String to the target and yields nothing.
     */
    private static void sendMessage(ProxiedPlayer player, String message) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType sendMessageType() {
        final Class<?>[] types = new Class<?>[] { ProxiedPlayer.class, String.class };
        return MethodType.methodType(Void.TYPE, types);
    }

    /**
     * Cell 6. Yields the ProxiedPlayer that onJoin hands to sendMessage.
     */
    private static ProxiedPlayer getProxiedPlayer(ProxiedAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getProxiedPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (ProxiedPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getProxiedPlayerType() {
        final Class<?>[] types = new Class<?>[] { ProxiedAPIPlayer.class };
        return MethodType.methodType(ProxiedPlayer.class, types);
    }

    /**
     * Cell 7. Turns the finished StringBuilder into the String for sendMessage; the cast to String
     * must match buildStringType for invokeExact.
     */
    private static String buildString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType buildStringType() {
        final Class<?>[] types = new Class<?>[] { StringBuilder.class };
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cells 8 to 14 belong to appendFirst through appendSeventh, all typed by appendType. Each
     * returns the StringBuilder that the next call out in onJoin receives.
     */
    private static StringBuilder appendFirst(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Typed (StringBuilder, String)StringBuilder, so a virtual method found on StringBuilder would
     * take the builder as this first argument.
     */
    private static MethodType appendType() {
        final Class<?>[] types = new Class<?>[] { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, types);
    }

    private static StringBuilder appendSecond(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendThird(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendFourth(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendFifth(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendSixth(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 14. onJoin calls this first, on the new empty StringBuilder, so its String is the first
     * text of the message.
     */
    private static StringBuilder appendSeventh(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15. Reads a String from an APIPlayer. getPlayerName2 and getPlayerName3 share
     * getNameType but link cells 17 and 20 separately.
     */
    private static String getPlayerName(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getNameType() {
        final Class<?>[] types = new Class<?>[] { APIPlayer.class };
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 16. Feeds getPlayerName, whose String starts the message.
     */
    private static APIPlayer getApiPlayer2(ProxiedAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getPlayerName2(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18. Feeds getPlayerName2, whose String follows piece constants[1].
     */
    private static APIPlayer getApiPlayer3(ProxiedAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19. The site takes no arguments, so invokeExact is called with none and
     * getSeparatorType has an empty parameter list. Its String sits between pieces constants[2]
     * and constants[3].
     */
    private static String getSeparator() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getSeparatorType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getSeparatorType() {
        final Class<?>[] types = new Class<?>[0];
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 20. Supplies the last String appended to the message.
     */
    private static String getPlayerName3(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21, the highest index that fits the 22-cell array.
     */
    private static APIPlayer getApiPlayer4(ProxiedAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    static {
        // A decoder failure here only prints a stack trace; the class still loads, leaving null
        // slots behind.
        initConstants();
        initEncryptedStrings();
        initDescriptors();
    }

    // Lazily linked call sites, one cell per site; a failed link is kept and rethrown on every use
    private static final class Linkage
    {
        /**
         * One slot per stub, indexed 0 to 21; an empty slot means that stub is not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The shown callers set exactly one of value and error. value holds a CallSite or
         * MethodHandle, and error holds the failure from linking it.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only stores into an empty cell, so the first result wins and every caller
         * gets the stored Linkage. For example, if two threads link cell 5 at once, both
         * bootstrap, one compareAndSet succeeds, and both return that thread's site.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * A stored error is thrown on every call, never cleared.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and checks the result. A result
         * that is not a CallSite gives ClassCastException, and a target whose type differs from
         * array[2] gives WrongMethodTypeException. Those and any other non-Error throwable are
         * wrapped in BootstrapMethodError, a LinkageError the stubs catch and store; Errors pass
         * through as they are.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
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

        /**
         * Requires a handle with at least two parameters, the first being Lookup. It invokes that
         * handle, then passes the result through identity for the Class in array[2], so invoke
         * casts it to that class. A mismatch surfaces as ClassCastException wrapped in
         * BootstrapMethodError.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError, and returns a LinkageError cause as it
         * is. Otherwise the default is IncompatibleClassChangeError, replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError when ex is of the matching
         * type.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            // The new error keeps ex's cause, or ex itself if there is none. For example, a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }

        /**
         * T is inferred as RuntimeException at each call, and the cast is erased, so a checked
         * Throwable escapes unchanged from methods that do not declare it. The method never
         * returns normally.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // The size, 22, must cover every stub's cell index; a new stub needs an unused index
            // below it.
            cells = new AtomicReferenceArray<Linkage>(22);
        }
    }
}
