/*
 * Handles the ci/connectionInfo proxy command: resolves an APIPlayer from the core and the sender,
 * then sends it lines built from the player name, service names and fixed texts from strings,
 * adding two more lines only for senders who pass a permission check. Every method call in the
 * command body goes through a numbered wrapper that owns one slot in Linkage.key, links that slot
 * on first use by running the bootstrap against a descriptor string, and then invokes the cached
 * target. The static initializer fills ints, then strings, then callSiteDescriptors, because
 * descriptors are copied out of strings and the bootstrap reads all three. Linkage caches either
 * the call site or the linkage error per slot, so a failed link is rethrown on every later call
 * rather than retried.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;

import eu.thesimplecloud.api.service.ICloudService;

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

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Registered under the aliases ci and connectioninfo; every helper below is static, so instances
 * hold no state and all shared state lives in the static arrays and the Linkage slot table.
 */
@CommandAlias("ci|connectioninfo")
public class ConnectionInfoCommand extends CoreCommand {

    /**
     * Default handler: sends two lines that each join the player name, fixed texts and two service
     * names, then two permission-gated lines whose wording depends on a boolean test of the core.
     * Each numbered helper is its own call site with its own slot, so even repeated operations
     * such as the four core lookups are linked and cached independently.
     */
    @Default
    public static void onConnectionInfo(CommandSender commandSender) {
        // The sender is passed as the Object parameter that getPlayerType declares, which is what
        // lets the exact invocation inside getApiPlayer0 match its call site type.
        APIPlayer apiPlayer = getApiPlayer0(getCore1(), commandSender);

        // Arguments are evaluated innermost first, so the text reads: player name, strings[0],
        // service name, strings[1], service name, strings[2]; the highest-numbered append writes
        // first and appendString4 writes last, and both service names come from fresh
        // player-service lookups in separate slots.
        sendMessage2(apiPlayer,
                builderToString3(appendString4(appendString5(appendString6(appendString7(appendString8(appendString9(new StringBuilder(), getPlayerName10(apiPlayer)),
                strings[0]), getServiceName11(getPlayerService12(apiPlayer))), strings[1]),
                getServiceName13(getPlayerService14(apiPlayer))), strings[2])));

        // Same shape as the first line with strings[3], strings[4] and strings[5] as the fixed
        // parts, linked through its own set of slots 17 to 28.
        sendMessage15(apiPlayer,
                builderToString16(appendString17(appendString18(appendString19(appendString20(appendString21(appendString22(new StringBuilder(), getPlayerName23(apiPlayer)),
                strings[3]), getServiceName24(getPlayerService25(apiPlayer))), strings[4]),
                getServiceName26(getPlayerService27(apiPlayer))), strings[5])));

        // The remaining two lines are sent only when this check on the raw sender and strings[6]
        // returns true; otherwise the method ends after the two lines above.
        if (hasPermission28(commandSender, strings[6])) {
            // Prefix is player name then strings[7]; the suffix is chosen below and appended just
            // before sending.
            StringBuilder builder = appendString29(appendString30(new StringBuilder(), getPlayerName31(apiPlayer)), strings[7]);
            String state;
            // The core is fetched again rather than reused from the start of the method, so each
            // test sees whatever the core lookup returns at that moment.
            if (checkCore32(getCore33())) {
                state = strings[8];
            } else {
                state = strings[9];
            }
            sendMessage34(apiPlayer, builderToString35(appendString36(builder, state)));

            // Prefix of the fourth line is player name then strings[10], followed by either a
            // fixed text or a text built around the core's own service name.
            StringBuilder serviceBuilder = appendString37(appendString38(new StringBuilder(), getPlayerName39(apiPlayer)), strings[10]);
            String serviceInfo;
            if (checkCore40(getCore41())) {
                serviceInfo = strings[11];
            } else {
                // Built as strings[12], the name of the core's service, then strings[13]; slots 43
                // to 49 are used only in this branch, so they stay unlinked until the check on the
                // core first returns false.
                serviceInfo = builderToString42(appendString43(appendString44(appendString45(new StringBuilder(), strings[12]),
                        getServiceName46(getCoreService47(getCore48()))), strings[13]));
            }
            sendMessage49(apiPlayer, builderToString50(appendString51(serviceBuilder, serviceInfo)));
        }
    }

    /**
     * Decodes Base64 text, derives a key by hashing the UTF-8 bytes of the password with a message
     * digest, decrypts with a Cipher in decrypt mode and reads the plaintext as UTF-8. Any
     * exception is printed and turns into a null result, so callers get null instead of a thrown
     * exception.
     */
    private static String decryptDefault(String string, String pw) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(pw.getBytes(StandardCharsets.UTF_8)), "");
            Cipher decPW = Cipher.getInstance("");
            decPW.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(decPW.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses a repeating-key XOR; unlike the two cipher decoders it has no try block, so
     * malformed Base64 input makes the decoder throw IllegalArgumentException to the caller.
     */
    private static String decryptXor(String string, String pw) {
        // The input goes Base64 to bytes, then bytes to a UTF-8 string, and the XOR runs over that
        // string's chars rather than over the raw bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] pwChars = pw.toCharArray();
        int j = 0;
        for (char c : string.toCharArray()) {
            // The password index wraps with the modulo: for a two-char password, input chars 0, 1,
            // 2, 3 use password chars 0, 1, 0, 1.
            sb.append((char)(c ^ pwChars[j % pwChars.length]));
            j++;
        }
        return String.valueOf(sb);
    }

    /**
     * Same flow as decryptDefault but for DES: the password digest is cut to its first 8 bytes
     * with Arrays.copyOf, since a DES key is 8 bytes long, and the key spec is tagged DES.
     * Failures are printed and give null.
     */
    private static String decryptDes(String string, String pw) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(pw.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher decPW = Cipher.getInstance("DES");
            decPW.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(decPW.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decoded texts shared by the command body and the linking code: entries 0 to 13 are message
     * parts and the permission argument, 14 is the separator the bootstrap splits descriptors on,
     * and 15 to 28 feed callSiteDescriptors.
     */
    private static String[] strings;

    /**
     * Fills all 29 entries, each through one of the three decoders; an entry produced by a cipher
     * decoder is null when that decoder fails. Must run before initCallSiteDescriptors, which
     * copies entries 15 to 28.
     */
    private static void initStrings() {
        strings = new String[29];
        strings[0] = decryptDefault("", "");
        strings[1] = decryptDefault("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptDefault("", "");
        strings[4] = decryptDefault("", "");
        strings[5] = decryptDefault("", "");
        strings[6] = decryptDefault("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDefault("", "");
        strings[9] = decryptXor("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptXor("", "");
        strings[14] = decryptXor("", "");
        strings[15] = decryptXor("", "");
        strings[16] = decryptXor("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDefault("", "");
        strings[19] = decryptDefault("", "");
        strings[20] = decryptXor("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptXor("", "");
        strings[24] = decryptDes("", "");
        strings[25] = decryptDes("", "");
        strings[26] = decryptDes("", "");
        strings[27] = decryptDefault("", "");
        strings[28] = decryptDefault("", "");
    }
    
    /**
     * Fills ints so that ints[i] equals i for i from 0 to 29; the bootstrap reads ints[0] to
     * ints[3] as split positions and ints[2] as the boundary between method and field lookups.
     */
    private static void initInts() {
        ints = new int[30];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 8;
        ints[9] = 9;
        ints[10] = 10;
        ints[11] = 11;
        ints[12] = 12;
        ints[13] = 13;
        ints[14] = 14;
        ints[15] = 15;
        ints[16] = 16;
        ints[17] = 17;
        ints[18] = 18;
        ints[19] = 19;
        ints[20] = 20;
        ints[21] = 21;
        ints[22] = 22;
        ints[23] = 23;
        ints[24] = 24;
        ints[25] = 25;
        ints[26] = 26;
        ints[27] = 27;
        ints[28] = 28;
        ints[29] = 29;
    }

    /**
     * Index table read by bootstrap; initInts sets each entry to its own position.
     */
    private static int[] ints;

    /**
     * Field types for the getter and setter lookups in bootstrap, selected by the decimal number
     * in a descriptor's third part.
     */
    private static Class[] classConstants;

    /**
     * Linking descriptors, 14 entries at indexes 0 to 13, selected by the number the bootstrap
     * parses from its name argument.
     */
    private static String[] callSiteDescriptors;

    // Descriptor parts: owner class, member name, method descriptor or class index, and a kind marker whose length selects the lookup
    private static CallSite bootstrap(MethodHandles.Lookup caller, String methodIndex, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Any exception inside, such as a bad index, an unknown class or a missing member, is
        // printed and the method returns null; Linkage.site then rejects that null because it is
        // not a CallSite and reports a BootstrapMethodError, which the wrapper caches for its
        // slot.
        try {
            // The split yields at least four parts: owner class name, member name, method
            // descriptor or class index, and the kind marker.
            String[] split = callSiteDescriptors[Integer.parseInt(methodIndex)].split(strings[14]);
            // Class.forName resolves the owner through this class's defining loader and
            // initializes it before the lookup runs.
            Class<?> _class = Class.forName(split[ints[0]]);
            String methodName = split[ints[1]];
            MethodHandle handle = null;
            // Worked cases: a marker of length 2 selects findVirtual, lengths 0 and 1 select
            // findStatic, and lengths 3 and up switch to field access with ints[2], which is 2, as
            // the dividing line.
            int length = split[ints[3]].length();
            if (length <= ints[2]) {
                // The descriptor string is parsed with this class's loader, so every type it names
                // must be visible from that loader.
                MethodType type = MethodType.fromMethodDescriptorString(split[ints[2]], ConnectionInfoCommand.class.getClassLoader());
                // Only length 2 matches the case; lengths 0 and 1 fall to default and become
                // static lookups.
                switch (length) {
                    case 2:
                        handle = caller.findVirtual(_class, methodName, type);
                        break;
                    default:
                        handle = caller.findStatic(_class, methodName, type);
                        break;
                }
            } else {
                // For field kinds part 2 is not a descriptor but a decimal index into
                // classConstants giving the field's type.
                Class type = classConstants[Integer.parseInt(split[ints[2]])];
                // Length 3 reads an instance field, 4 a static field, 5 writes an instance field,
                // and 6 or more falls to the static setter.
                switch (length) {
                    case 3:
                        handle = caller.findGetter(_class, methodName, type);
                        break;
                    case 4:
                        handle = caller.findStaticGetter(_class, methodName, type);
                        break;
                    case 5:
                        handle = caller.findSetter(_class, methodName, type);
                        break;
                    default:
                        handle = caller.findStaticSetter(_class, methodName, type);
                        break;
                }
            }
            // A ConstantCallSite's target can never be replaced, so the handle found here is what
            // the wrapper invokes for the rest of the run.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Maps each of the 14 descriptor slots to one of strings[15] to strings[28] in non-sequential
     * order, for example slot 0 gets strings[26] and slot 13 gets strings[18], so a slot number
     * says nothing about its position in strings.
     */
    private static void initCallSiteDescriptors() {
        callSiteDescriptors = new String[14];
        callSiteDescriptors[10] = strings[15];
        callSiteDescriptors[12] = strings[16];
        callSiteDescriptors[1] = strings[17];
        callSiteDescriptors[13] = strings[18];
        callSiteDescriptors[3] = strings[19];
        callSiteDescriptors[6] = strings[20];
        callSiteDescriptors[7] = strings[21];
        callSiteDescriptors[11] = strings[22];
        callSiteDescriptors[4] = strings[23];
        callSiteDescriptors[5] = strings[24];
        callSiteDescriptors[2] = strings[25];
        callSiteDescriptors[0] = strings[26];
        callSiteDescriptors[9] = strings[27];
        callSiteDescriptors[8] = strings[28];
        classConstants = new Class[0];
    }

    /**
     * Link-once wrapper for slot 0, typed (CloudBasedCore, Object) to APIPlayer. On first use it
     * builds the call site through Linkage.site with this class's lookup and getPlayerType; a
     * LinkageError is stored in the slot instead, so later calls rethrow it without retrying. When
     * two threads race, Linkage.keep returns whichever entry landed first and both use it.
     */
    private static APIPlayer getApiPlayer0(CloudBasedCore parameterValue1, Object parameterValue2) {
        Linkage linked = Linkage.key.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static argument types and the cast to match the call site
            // type exactly; declaring the second parameter as CommandSender instead of Object, for
            // instance, would throw WrongMethodTypeException.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            // Linkage.pass rethrows whatever the target threw, checked or not, unchanged; the
            // throw keyword here only satisfies the compiler.
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 1 holds the bootstrap MethodHandle itself rather than a call site and is shared by
     * every wrapper; it is a static method of this class whose type is bootstrapType. Reflective
     * lookup failures are converted by Linkage.failure into LinkageErrors so they can be cached
     * and rethrown like link errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.key.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ConnectionInfoCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Rethrows the cached LinkageError on every call if the lookup ever failed.
        return (MethodHandle) linked.get();
    }

    /**
     * Type every bootstrap must have, (Lookup, String, MethodType) to CallSite, matching the three
     * arguments each wrapper passes to Linkage.site.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (CloudBasedCore, Object) to APIPlayer; Linkage.site compares the linked target's type
     * against exactly this value.
     */
    private static MethodType getPlayerType() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Slot 2, no arguments, returns the CloudBasedCore the command starts from; getCore33,
     * getCore41 and getCore48 have the same type but their own slots 34, 42 and 49.
     */
    private static CloudBasedCore getCore1() {
        Linkage linked = Linkage.key.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * () to CloudBasedCore, shared by the four core wrappers.
     */
    private static MethodType coreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Slot 3, (APIPlayer, String) to void; with a void type the exact invocation is a plain
     * statement with no cast, and the same holds for the other message wrappers in slots 16, 35
     * and 50.
     */
    private static void sendMessage2(APIPlayer parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (APIPlayer, String) to void for all four message wrappers.
     */
    private static MethodType sendMessageType() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 4, turns the first line's builder into a String; the other builder-to-string wrappers
     * use slots 17, 36, 43 and 51.
     */
    private static String builderToString3(StringBuilder parameterValue1) {
        Linkage linked = Linkage.key.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (StringBuilder) to String, shared by the five builder-to-string wrappers.
     */
    private static MethodType toStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 5, (StringBuilder, String) to StringBuilder, appends strings[2], the last part of the
     * first line; the returned builder is what the next append receives, so text accumulates only
     * in the object each call returns.
     */
    private static StringBuilder appendString4(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (StringBuilder, String) to StringBuilder, shared by all 21 append wrappers.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 6, appends the second service name of the first line; same shape as appendString4 but
     * linked separately.
     */
    private static StringBuilder appendString5(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 7, appends strings[1] between the two service names of the first line.
     */
    private static StringBuilder appendString6(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 8, appends the first service name of the first line.
     */
    private static StringBuilder appendString7(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 9, appends strings[0] right after the player name.
     */
    private static StringBuilder appendString8(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 10, the innermost append of the first line, so it runs first and puts the player name
     * at the start.
     */
    private static StringBuilder appendString9(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 11, (APIPlayer) to String, supplies the leading name of the first line; slots 24, 32
     * and 40 repeat it for the later lines.
     */
    private static String getPlayerName10(APIPlayer parameterValue1) {
        Linkage linked = Linkage.key.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (APIPlayer) to String, shared by the four player-name wrappers.
     */
    private static MethodType playerNameType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 12, (ICloudService) to String, applied to the service from slot 13 to give the first
     * service name of the first line.
     */
    private static String getServiceName11(ICloudService parameterValue1) {
        Linkage linked = Linkage.key.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (ICloudService) to String for the four service-name wrappers.
     */
    private static MethodType serviceNameType() {
        Class<?>[] parameters = {ICloudService.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 13, (APIPlayer) to ICloudService; the service is looked up again for every name that
     * needs it rather than held in a local variable.
     */
    private static ICloudService getPlayerService12(APIPlayer parameterValue1) {
        Linkage linked = Linkage.key.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (APIPlayer) to ICloudService, shared by the four player-service wrappers.
     */
    private static MethodType playerServiceType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(ICloudService.class, parameters);
    }

    /**
     * Slot 14, paired with slot 15 to produce the second service name of the first line.
     */
    private static String getServiceName13(ICloudService parameterValue1) {
        Linkage linked = Linkage.key.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 15; its result goes straight into getServiceName13.
     */
    private static ICloudService getPlayerService14(APIPlayer parameterValue1) {
        Linkage linked = Linkage.key.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 16, sends the second line.
     */
    private static void sendMessage15(APIPlayer parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 17, finishes the second line's builder.
     */
    private static String builderToString16(StringBuilder parameterValue1) {
        Linkage linked = Linkage.key.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 18, appends strings[5], the last part of the second line; being outermost, it runs
     * last.
     */
    private static StringBuilder appendString17(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 19, appends the second service name of the second line.
     */
    private static StringBuilder appendString18(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 20, appends strings[4] between the two service names of the second line.
     */
    private static StringBuilder appendString19(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 21, appends the first service name of the second line.
     */
    private static StringBuilder appendString20(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 22, appends strings[3] right after the player name.
     */
    private static StringBuilder appendString21(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 23, the innermost append of the second line, writing the player name first.
     */
    private static StringBuilder appendString22(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 24, player name for the second line.
     */
    private static String getPlayerName23(APIPlayer parameterValue1) {
        Linkage linked = Linkage.key.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 25, applied to the service from slot 26 to give the first service name of the second
     * line.
     */
    private static String getServiceName24(ICloudService parameterValue1) {
        Linkage linked = Linkage.key.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 26, player service for the first service name of the second line.
     */
    private static ICloudService getPlayerService25(APIPlayer parameterValue1) {
        Linkage linked = Linkage.key.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 27, applied to the service from slot 28 to give the second service name of the second
     * line.
     */
    private static String getServiceName26(ICloudService parameterValue1) {
        Linkage linked = Linkage.key.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 28, player service for the second service name of the second line.
     */
    private static ICloudService getPlayerService27(APIPlayer parameterValue1) {
        Linkage linked = Linkage.key.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 29, (CommandSender, String) to boolean; the primitive boolean cast is what the exact
     * type needs, since a Boolean cast would change the call's return type and make the invocation
     * fail.
     */
    private static boolean hasPermission28(CommandSender parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", permissionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (CommandSender, String) to boolean.
     */
    private static MethodType permissionType() {
        Class<?>[] parameters = {CommandSender.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 30, appends strings[7] after the name on the third line.
     */
    private static StringBuilder appendString29(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 31, innermost append of the third line, writing the player name first.
     */
    private static StringBuilder appendString30(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 32, player name for the third line.
     */
    private static String getPlayerName31(APIPlayer parameterValue1) {
        Linkage linked = Linkage.key.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 33, (CloudBasedCore) to boolean; true picks strings[8] for the third line and false
     * picks strings[9].
     */
    private static boolean checkCore32(CloudBasedCore parameterValue1) {
        Linkage linked = Linkage.key.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreCheckType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (CloudBasedCore) to boolean, shared by the two core checks.
     */
    private static MethodType coreCheckType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 34, core instance tested by checkCore32.
     */
    private static CloudBasedCore getCore33() {
        Linkage linked = Linkage.key.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 35, sends the third line.
     */
    private static void sendMessage34(APIPlayer parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 36, finishes the third line's builder after the chosen suffix is added.
     */
    private static String builderToString35(StringBuilder parameterValue1) {
        Linkage linked = Linkage.key.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 37, appends the suffix chosen by the core check to the third line's prefix.
     */
    private static StringBuilder appendString36(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 38, appends strings[10] after the name on the fourth line.
     */
    private static StringBuilder appendString37(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 39, innermost append of the fourth line, writing the player name first.
     */
    private static StringBuilder appendString38(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 40, player name for the fourth line.
     */
    private static String getPlayerName39(APIPlayer parameterValue1) {
        Linkage linked = Linkage.key.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 41, (CloudBasedCore) to boolean; true picks strings[11] for the fourth line, false
     * builds the text around the core's service.
     */
    private static boolean checkCore40(CloudBasedCore parameterValue1) {
        Linkage linked = Linkage.key.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreCheckType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 42, core instance tested by checkCore40.
     */
    private static CloudBasedCore getCore41() {
        Linkage linked = Linkage.key.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 43, finishes the service text in the false branch only.
     */
    private static String builderToString42(StringBuilder parameterValue1) {
        Linkage linked = Linkage.key.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 44, appends strings[13] after the core's service name.
     */
    private static StringBuilder appendString43(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 45, appends the name of the core's service.
     */
    private static StringBuilder appendString44(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 46, innermost append of the service text, writing strings[12] first.
     */
    private static StringBuilder appendString45(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 47, name of the service returned by slot 48.
     */
    private static String getServiceName46(ICloudService parameterValue1) {
        Linkage linked = Linkage.key.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 48, (CloudBasedCore) to ICloudService, the only wrapper that reads a service from the
     * core rather than from the player.
     */
    private static ICloudService getCoreService47(CloudBasedCore parameterValue1) {
        Linkage linked = Linkage.key.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (CloudBasedCore) to ICloudService.
     */
    private static MethodType coreServiceType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(ICloudService.class, parameters);
    }

    /**
     * Slot 49, core instance whose service is named on the fourth line.
     */
    private static CloudBasedCore getCore48() {
        Linkage linked = Linkage.key.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 50, sends the fourth line.
     */
    private static void sendMessage49(APIPlayer parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 51, finishes the fourth line's builder.
     */
    private static String builderToString50(StringBuilder parameterValue1) {
        Linkage linked = Linkage.key.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Slot 52, appends the chosen service text to the fourth line; it is the highest slot, which
     * is why Linkage.key holds 53 entries.
     */
    private static StringBuilder appendString51(StringBuilder parameterValue1, String parameterValue2) {
        Linkage linked = Linkage.key.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(parameterValue1, parameterValue2);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    static {
        // Order matters: strings must be filled before initCallSiteDescriptors copies from it, and
        // the class initializer runs all three before any static wrapper or the command handler
        // can execute.
        initInts();
        initStrings();
        initCallSiteDescriptors();
    }

    // Caches each linked call site (or its linkage failure) once per slot
    private static final class Linkage {

        /**
         * One entry per slot 0 to 52; null until the slot is first linked, then fixed for good
         * because keep only writes over null.
         */
        private static final AtomicReferenceArray<Linkage> key;
        /**
         * The linked object: a CallSite, or for slot 1 the bootstrap MethodHandle; null when
         * linking failed.
         */
        private final Object value;
        /**
         * Non-null only for a failed slot; get throws it instead of returning value.
         */
        private final LinkageError exception;

        private Linkage(Object value, LinkageError exception) {
            this.value = value;
            this.exception = exception;
        }

        /**
         * Publishes an entry only while the slot is still empty, then returns whatever the slot
         * holds, so when two threads link at once the later one drops its own result and both use
         * the first, success or failure.
         */
        private static Linkage keep(int k, Object value, LinkageError exception) {
            Linkage.key.compareAndSet(k, null, new Linkage(value, exception));
            return Linkage.key.get(k);
        }

        /**
         * Rethrows the stored error on each call, so a slot that failed once fails the same way
         * every time.
         */
        private Object get() {
            if (this.exception != null) {
                throw this.exception;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with lookup, name and type and accepts only a CallSite whose target
         * type equals args[2], the expected MethodType. Errors pass through unchanged; the
         * ClassCastException or WrongMethodTypeException raised here and any other throwable are
         * wrapped in BootstrapMethodError, a LinkageError that the wrappers catch and cache.
         */
        private static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);

                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return value;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Variant for bootstraps that yield a value instead of a call site: it requires at least
         * two parameters with Lookup first, runs the bootstrap and passes the result through an
         * identity handle for the class in args[2], so the value is converted to that class by
         * invoke. Errors propagate; other throwables become BootstrapMethodError.
         */
        private static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to the matching linkage error: a LinkageError cause is
         * returned as is; otherwise the default IncompatibleClassChangeError is replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError according to the exception
         * type. The new error's cause is the inner cause when there is one, else the reflective
         * exception itself.
         */
        private static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            } else {
                LinkageError exception = new IncompatibleClassChangeError(cause.getMessage());

                if (cause instanceof IllegalAccessException) {
                    exception = new IllegalAccessError(cause.getMessage());
                }

                if (cause instanceof NoSuchMethodException) {
                    exception = new NoSuchMethodError(cause.getMessage());
                }

                if (cause instanceof NoSuchFieldException) {
                    exception = new NoSuchFieldError(cause.getMessage());
                }

                exception.initCause(cause.getCause() == null ? cause : cause.getCause());
                return exception;
            }
        }

        /**
         * Rethrows any throwable without declaring it: the cast to T is unchecked and erased, so
         * checked exceptions escape unchanged. The RuntimeException return type never yields a
         * value and only lets callers write throw Linkage.pass(ex).
         */
        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            // 53 slots at indexes 0 to 52: slot 1 for the bootstrap handle and one slot for each
            // of the 52 call wrappers.
            key = new AtomicReferenceArray(53);
        }
    }
}
