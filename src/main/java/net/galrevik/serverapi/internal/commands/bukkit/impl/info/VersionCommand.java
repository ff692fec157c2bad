/*
 * Registers a chat command under the aliases in @CommandAlias, using the ACF command framework.
 * Its default handler sends the calling player two lines, built around the texts held in
 * serverVersion and proxyVersion. Both texts are rebuilt with more parts, including a String taken
 * from the Bukkit Server, only when a flag check on the player passes. onDefault calls no outside
 * API directly: each call goes through a small static helper that links a CallSite on first use
 * through this class's bootstrap method, then caches that site, or the linking error, in one cell
 * of Linkage.cells. The bootstrap chooses its target from handleSpecs, member descriptors that the
 * static initializer decodes along with every other text in the class, filling numbers first, then
 * strings, then handleSpecs, because each step reads the one before it.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.info;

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

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/**
 * ACF splits the alias list on the bar, so each of the four words starts the same command;
 * BaseCommand is the ACF base type that lets the framework find the handler below.
 */
@CommandAlias("ver|version|bungee|bungeecord")
public class VersionCommand extends BaseCommand {
    /**
     * Field types for resolveHandle, indexed by the decimal number a field descriptor carries in
     * its third part; created in initBootstrapStrings.
     */
    private static Class[] handleTypes;
    /**
     * Small integer table used as array indexes and constants throughout the class;
     * initIntConstants sets numbers[i] to i for each i from 0 to 20, so it must be filled before
     * any other static step reads it.
     */
    private static int[] numbers;
    /**
     * Member descriptors for resolveHandle, indexed by the integer parsed from a call site's name;
     * each entry splits on strings[10] into owner class, member name, descriptor or type index,
     * and a kind marker.
     */
    private static String[] handleSpecs;
    /**
     * Twenty decoded texts: indexes 0 to 9 feed onDefault (index 2 goes to hasFlag, the rest into
     * the two texts and the two lines), index 10 is the split separator, and 11 to 19 are copied
     * into handleSpecs.
     */
    private static String[] strings;

    // Decrypts a Base64 DES payload whose key is derived from a digest of the given key.
    private static String decryptDes(String encoded, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // The DES key is the digest of the UTF-8 key text cut to numbers[8], which is 8 bytes,
            // the key size DES takes; Arrays.copyOf would pad with zero bytes if the digest were
            // shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), VersionCommand.numbers[8]), "DES");
            // Giving only the algorithm name leaves mode and padding to the provider's defaults,
            // so the ciphertext must have been made with the same defaults.
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            cipher.init(VersionCommand.numbers[2], keySpec);
            // The Base64 text is first turned into raw ciphertext bytes, and the resulting
            // plaintext bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure is printed and turned into a null result, so a slot in strings filled by
            // this method may hold null.
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 payload using the full digest of the given key as the secret key.
    private static String decryptDigestKeyed(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as key material with no truncation, so
            // the digest length must be a key size the chosen cipher accepts.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // numbers[2] is 2, Cipher.DECRYPT_MODE, the same mode decryptDes uses.
            cipher.init(VersionCommand.numbers[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // As in decryptDes, any failure is printed and returned as null.
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves the field or method described by the handle spec at the given index.
    private static CallSite resolveHandle(MethodHandles.Lookup lookup, String siteName, MethodType type) throws ReflectiveOperationException {
        MethodHandle methodHandle = null;
        // The site name must be a decimal index into handleSpecs, 0 to 8; String.split treats
        // strings[10] as a regular expression, so any special characters in the separator take
        // their regex meaning.
        String[] parts = handleSpecs[Integer.parseInt(siteName)].split(strings[VersionCommand.numbers[10]]);
        // parts[0] names the owner class, which Class.forName loads and initializes through this
        // class's own loader.
        Class<?> owner = Class.forName(parts[VersionCommand.numbers[0]]);
        String memberName = parts[VersionCommand.numbers[1]];
        // Only the length of parts[3] matters, never its content: length 0 or 1 means a static
        // method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an instance
        // setter, and anything longer a static setter.
        int kind = parts[VersionCommand.numbers[3]].length();
        if (kind <= VersionCommand.numbers[2]) {
            // For methods, parts[2] is a JVM method descriptor, resolved with this class's loader
            // so that the plugin's own types can appear in it.
            MethodType methodType = MethodType.fromMethodDescriptorString(parts[VersionCommand.numbers[2]], VersionCommand.class.getClassLoader());
            methodHandle = kind == VersionCommand.numbers[2] ? lookup.findVirtual(owner, memberName, methodType) : lookup.findStatic(owner, memberName, methodType);
        } else {
            // For fields, parts[2] is instead a decimal index into handleTypes that gives the
            // field's type.
            Class fieldType = handleTypes[Integer.parseInt(parts[VersionCommand.numbers[2]])];
            methodHandle = kind == VersionCommand.numbers[3] ? lookup.findGetter(owner, memberName, fieldType) : (kind == VersionCommand.numbers[4] ? lookup.findStaticGetter(owner, memberName, fieldType) : (kind == VersionCommand.numbers[5] ? lookup.findSetter(owner, memberName, fieldType) : lookup.findStaticSetter(owner, memberName, fieldType)));
        }
        // A ConstantCallSite fixes the target for good; Linkage.site then checks that its type
        // equals the requested MethodType before the caller caches it.
        return new ConstantCallSite(methodHandle);
    }

    @Default
    public static void onDefault(CommandSender sender, @Optional String[] args) {
        // Resolves the sender's APIPlayer through the cloud core. Every later lookup and both
        // sends work on that player, not on the raw CommandSender.
        APIPlayer apiPlayer = VersionCommand.getApiPlayer(VersionCommand.getCloudCore(), sender);
        // Both texts start as strings[0] and strings[1] and are sent unchanged unless the flag
        // check below passes.
        String serverVersion = strings[VersionCommand.numbers[0]];
        String proxyVersion = strings[VersionCommand.numbers[1]];
        // Only when hasFlag returns true for strings[2] are both texts rebuilt: the first from
        // itself, strings[3], the String taken from the Server and strings[4], the second from
        // itself and strings[5], each passed in that order through the (StringBuilder, String)
        // helpers.
        if (VersionCommand.hasFlag(apiPlayer, strings[VersionCommand.numbers[2]])) {
            // Each helper returns a StringBuilder that is reassigned, so every step continues on
            // the builder the previous linked target returned.
            StringBuilder versionBuilder = new StringBuilder();
            versionBuilder = VersionCommand.appendPart2(versionBuilder, serverVersion);
            versionBuilder = VersionCommand.appendPart3(versionBuilder, strings[VersionCommand.numbers[3]]);
            versionBuilder = VersionCommand.appendPart4(versionBuilder, VersionCommand.getServerVersion(VersionCommand.getServer()));
            versionBuilder = VersionCommand.appendPart5(versionBuilder, strings[VersionCommand.numbers[4]]);
            // The first builder's String replaces serverVersion before a fresh builder starts, so
            // the two texts never share a builder.
            serverVersion = VersionCommand.buildServerVersion(versionBuilder);
            versionBuilder = new StringBuilder();
            versionBuilder = VersionCommand.appendPart7(versionBuilder, proxyVersion);
            versionBuilder = VersionCommand.appendPart8(versionBuilder, strings[VersionCommand.numbers[5]]);
            proxyVersion = VersionCommand.buildProxyVersion(versionBuilder);
        }
        // The first line is built from strings[6], the String from getPlayerName, strings[7] and
        // serverVersion, whether or not it was rebuilt, in that order.
        StringBuilder serverLine = new StringBuilder();
        serverLine = VersionCommand.appendPart10(serverLine, strings[VersionCommand.numbers[6]]);
        serverLine = VersionCommand.appendPart11(serverLine, VersionCommand.getPlayerName(apiPlayer));
        serverLine = VersionCommand.appendPart12(serverLine, strings[VersionCommand.numbers[7]]);
        serverLine = VersionCommand.appendPart13(serverLine, serverVersion);
        // Sent through the sendMessage site before the second line is built, so an exception here
        // means the second line is never sent.
        VersionCommand.sendMessage(apiPlayer, VersionCommand.buildServerMessage(serverLine));
        // The second line mirrors the first with strings[8], getPlayerLabel's String, strings[9]
        // and proxyVersion, and it goes out through its own site in cell 21.
        StringBuilder proxyLine = new StringBuilder();
        proxyLine = VersionCommand.appendPart15(proxyLine, strings[VersionCommand.numbers[8]]);
        proxyLine = VersionCommand.appendPart16(proxyLine, VersionCommand.getPlayerLabel(apiPlayer));
        proxyLine = VersionCommand.appendPart17(proxyLine, strings[VersionCommand.numbers[9]]);
        proxyLine = VersionCommand.appendPart18(proxyLine, proxyVersion);
        VersionCommand.sendProxyMessage(apiPlayer, VersionCommand.buildProxyMessage(proxyLine));
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeString(String encoded, String key) {
        // Base64 is undone first and the bytes are read as UTF-8, so the XOR below works on chars
        // rather than raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        // The key must have at least one char whenever the decoded text is non-empty, because the
        // modulo below divides by the key's length.
        char[] keyChars = key.toCharArray();
        // keyIndex and index both start at numbers[0], which is 0, and advance together, so
        // keyIndex always equals index.
        int keyIndex = numbers[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = numbers[0];
        while (index < length) {
            char c = chars[index];
            // The key repeats through the modulo: with key "ab", the third char uses 'a' again,
            // and 'A' (65) XOR 'b' (98) gives 35, the char '#'.
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Copies strings[11] to strings[19] into handleSpecs in a fixed shuffled order, for example
     * handleSpecs[1] from strings[11] and handleSpecs[0] from strings[17]. It must run after
     * initStrings, and the slot a spec lands in is the index a call site's name must carry to
     * reach it.
     */
    private static void initBootstrapStrings() {
        // numbers[9] is 9, one slot for each index 0 to 8, and each slot is assigned exactly once
        // below.
        handleSpecs = new String[numbers[9]];
        handleSpecs[numbers[1]] = strings[numbers[11]];
        handleSpecs[numbers[7]] = strings[numbers[12]];
        handleSpecs[numbers[4]] = strings[numbers[13]];
        handleSpecs[numbers[6]] = strings[numbers[14]];
        handleSpecs[numbers[5]] = strings[numbers[15]];
        handleSpecs[numbers[2]] = strings[numbers[16]];
        handleSpecs[numbers[0]] = strings[numbers[17]];
        handleSpecs[numbers[8]] = strings[numbers[18]];
        handleSpecs[numbers[3]] = strings[numbers[19]];
        handleTypes = new Class[numbers[0]];
    }

    /**
     * Each entry is written as an XOR or arithmetic expression that works out to its own index.
     */
    private static void initIntConstants() {
        numbers = new int[21];
        // 146 ^ 188 is 46 and 155 ^ 181 is also 46, so this is 46 & ~46, which is 0.
        VersionCommand.numbers[0] = (146 ^ 188) & ~(155 ^ 181);
        // The lengths of one, two and three spaces give 1, 2 and 3.
        VersionCommand.numbers[1] = " ".length();
        VersionCommand.numbers[2] = "  ".length();
        VersionCommand.numbers[3] = "   ".length();
        VersionCommand.numbers[4] = 43 ^ 47;
        // 81 ^ 118 is 39 and 87 ^ 117 is 34, and 39 ^ 34 gives 5.
        VersionCommand.numbers[5] = 81 ^ 118 ^ (87 ^ 117);
        VersionCommand.numbers[6] = 75 ^ 77;
        VersionCommand.numbers[7] = 129 ^ 134;
        VersionCommand.numbers[8] = 18 ^ 26;
        VersionCommand.numbers[9] = 177 ^ 184;
        // 229 ^ 134 is 99 and 169 ^ 192 is 105, and 99 ^ 105 gives 10.
        VersionCommand.numbers[10] = 229 ^ 134 ^ (169 ^ 192);
        VersionCommand.numbers[11] = 166 ^ 173;
        VersionCommand.numbers[12] = 100 ^ 104;
        VersionCommand.numbers[13] = 91 ^ 28 ^ (46 ^ 100);
        VersionCommand.numbers[14] = 187 ^ 181;
        // Addition binds tighter than ^: 131 + 18 - 133 + 117 is 133 and 135 + 69 - 150 + 84 is
        // 138, and 133 ^ 138 gives 15.
        VersionCommand.numbers[15] = 131 + 18 - 133 + 117 ^ 135 + 69 - 150 + 84;
        VersionCommand.numbers[16] = 146 ^ 130;
        VersionCommand.numbers[17] = 60 ^ 45;
        VersionCommand.numbers[18] = 58 ^ 40;
        // Same shape as numbers[15]: the sums are 133 and 150, and 133 ^ 150 gives 19.
        VersionCommand.numbers[19] = 100 + 31 - 122 + 124 ^ 123 + 149 - 176 + 54;
        // 188 ^ 168 gives 20, the size of the strings table.
        VersionCommand.numbers[20] = 188 ^ 168;
    }

    /**
     * Each slot from 0 to 19 is filled through one of the three decoders; the two cipher-based
     * ones leave null in a slot when they fail.
     */
    private static void initStrings() {
        // numbers[20] is 20, one slot for each index assigned below.
        strings = new String[numbers[20]];
        VersionCommand.strings[VersionCommand.numbers[0]] = VersionCommand.decodeString("", "");
        VersionCommand.strings[VersionCommand.numbers[1]] = VersionCommand.decryptDes("", "");
        VersionCommand.strings[VersionCommand.numbers[2]] = VersionCommand.decryptDigestKeyed("", "");
        VersionCommand.strings[VersionCommand.numbers[3]] = VersionCommand.decryptDes("", "");
        VersionCommand.strings[VersionCommand.numbers[4]] = VersionCommand.decryptDes("", "");
        VersionCommand.strings[VersionCommand.numbers[5]] = VersionCommand.decryptDigestKeyed("", "");
        VersionCommand.strings[VersionCommand.numbers[6]] = VersionCommand.decryptDigestKeyed("", "");
        VersionCommand.strings[VersionCommand.numbers[7]] = VersionCommand.decryptDigestKeyed("", "");
        VersionCommand.strings[VersionCommand.numbers[8]] = VersionCommand.decodeString("", "");
        VersionCommand.strings[VersionCommand.numbers[9]] = VersionCommand.decryptDigestKeyed("", "");
        VersionCommand.strings[VersionCommand.numbers[10]] = VersionCommand.decodeString("", "");
        VersionCommand.strings[VersionCommand.numbers[11]] = VersionCommand.decodeString("", "");
        VersionCommand.strings[VersionCommand.numbers[12]] = VersionCommand.decryptDes("",
                "");
        VersionCommand.strings[VersionCommand.numbers[13]] = VersionCommand.decryptDes("",
                "");
        VersionCommand.strings[VersionCommand.numbers[14]] = VersionCommand.decryptDes("",
                "");
        VersionCommand.strings[VersionCommand.numbers[15]] = VersionCommand.decryptDes("",
                "");
        VersionCommand.strings[VersionCommand.numbers[16]] = VersionCommand.decryptDes("",
                "");
        VersionCommand.strings[VersionCommand.numbers[17]] = VersionCommand.decryptDes("",
                "");
        VersionCommand.strings[VersionCommand.numbers[18]] = VersionCommand.decryptDigestKeyed("",
                "");
        VersionCommand.strings[VersionCommand.numbers[19]] = VersionCommand.decodeString("", "");
    }

    static {
        // Order matters: the other two initializers index numbers, and initBootstrapStrings copies
        // from strings.
        VersionCommand.initIntConstants();
        VersionCommand.initStrings();
        VersionCommand.initBootstrapStrings();
    }

    /**
     * Calls the (CloudBasedCore, Object) -> APIPlayer site cached in cell 0, linking it on first
     * use through the shared bootstrap handle.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore cloudCore, Object sender) {
        // A null cell means the site was never linked; a stored Linkage holds either the CallSite
        // or the LinkageError from a failed attempt.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linkage.site runs the bootstrap with this class's lookup, a name and
                // apiPlayerType(), and rejects any result that is not a CallSite of exactly that
                // type.
                linkage = Linkage.keep(0, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                // The linking error is cached, so later calls rethrow the same error from get()
                // instead of linking again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact demands the exact type, so the cast to APIPlayer and the
            // (CloudBasedCore, Object) argument types must match apiPlayerType(); changing one
            // without the other throws WrongMethodTypeException.
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(cloudCore, sender);
        } catch (Throwable throwable) {
            // Linkage.pass rethrows the target's throwable unchanged, checked or not; the throw
            // keyword only satisfies the compiler.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finds this class's static bootstrap method with type (Lookup, String, MethodType) ->
     * CallSite and caches the handle in cell 1, which every site helper shares.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(VersionCommand.class, "", VersionCommand.bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // Reflective lookup failures are turned into a matching LinkageError by
                // Linkage.failure and cached like any other linking error.
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // get() throws the cached error, if any, on every call, so a failed lookup makes every
        // site helper fail too.
        return (MethodHandle)linkage.get();
    }

    /**
     * Matches the three arguments Linkage.site passes: the lookup, the name and the requested
     * type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType apiPlayerType() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * No-argument site in cell 2 whose CloudBasedCore result onDefault hands straight to
     * getApiPlayer.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.cloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The CloudBasedCore cast and the empty argument list must match cloudCoreType() for
            // invokeExact.
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType cloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Site in cell 3 of type (APIPlayer, String) -> boolean; its result decides whether onDefault
     * rebuilds both texts.
     */
    private static boolean hasFlag(APIPlayer apiPlayer, String string) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.flagType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            // The cast is to primitive boolean, not Boolean, because invokeExact checks the return
            // type exactly.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType flagType() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * (StringBuilder) -> String site in cell 4; onDefault uses its result as the new first text.
     */
    private static String buildServerVersion(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.toStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 4, 11, 15 and 22, the four helpers that turn a builder into a String.
     */
    private static MethodType toStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Shared by every appendPart helper: cells 5 to 8, 12, 13, 16 to 19 and 23 to 26.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Each appendPart helper has its own cell, numbered in reverse of call order within a chain,
     * from appendPart2 in cell 8 down to appendPart5 in cell 5. Two helpers must never share a
     * cell, or the first one linked would serve both.
     */
    private static StringBuilder appendPart2(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 7, the second step of the first text's chain, with the same linking and error caching
     * as appendPart2.
     */
    private static StringBuilder appendPart3(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 6; onDefault passes it the String taken from the Server.
     */
    private static StringBuilder appendPart4(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 5, the last step of the first text's chain before buildServerVersion.
     */
    private static StringBuilder appendPart5(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Site in cell 9 of type (Server) -> String; onDefault feeds it the Server from getServer.
     */
    private static String getServerVersion(Server server) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.serverVersionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(server);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType serverVersionType() {
        Class<?>[] parameters = {Server.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * No-argument site in cell 10 whose Server result goes straight into getServerVersion.
     */
    private static Server getServer() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.serverType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (Server)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType serverType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Server.class, parameters);
    }

    /**
     * Cell 11, the same type as buildServerVersion but linked separately; its result becomes the
     * new second text.
     */
    private static String buildProxyVersion(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.toStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13, the first step of the second text's chain, followed by appendPart8 in cell 12.
     */
    private static StringBuilder appendPart7(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder appendPart8(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Void site in cell 14 of type (APIPlayer, String) that delivers the first line.
     */
    private static void sendMessage(APIPlayer apiPlayer, String message) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.sendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        // A void target must be invoked as a bare statement with no cast, to match sendType()'s
        // void return under invokeExact.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by sendMessage in cell 14 and sendProxyMessage in cell 21.
     */
    private static MethodType sendType() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 15; turns the first line's builder into the String that sendMessage sends.
     */
    private static String buildServerMessage(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.toStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cells 19 down to 16 serve appendPart10 through appendPart13, the chain that builds the first
     * line.
     */
    private static StringBuilder appendPart10(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder appendPart11(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder appendPart12(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder appendPart13(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Site in cell 20 of type (APIPlayer) -> String; its result goes into the first line.
     */
    private static String getPlayerName(APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.playerNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by getPlayerName in cell 20 and getPlayerLabel in cell 27.
     */
    private static MethodType playerNameType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 21, the same type as sendMessage but linked separately; it delivers the second line.
     */
    private static void sendProxyMessage(APIPlayer apiPlayer, String message) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.sendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        // Invoked as a bare statement with no cast, as in sendMessage, because the target returns
        // void.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 22; turns the second line's builder into the String that sendProxyMessage sends.
     */
    private static String buildProxyMessage(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.toStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cells 26 down to 23 serve appendPart15 through appendPart18, the chain that builds the
     * second line.
     */
    private static StringBuilder appendPart15(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder appendPart16(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder appendPart17(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder appendPart18(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 27, the highest of the 28 cells, with the same type as getPlayerName; its result goes
     * into the second line.
     */
    private static String getPlayerLabel(APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(VersionCommand.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", VersionCommand.playerNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Target of bootstrapHandle; its signature must stay (Lookup, String, MethodType) -> CallSite
     * to match bootstrapType().
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name given to Linkage.site arrives here as s and selects the handleSpecs entry.
            return resolveHandle(lookup, s, type);
        } catch (Exception exception) {
            // Any exception, such as a bad index or a failed lookup, is printed and becomes null;
            // Linkage.site then rejects null with a ClassCastException wrapped in
            // BootstrapMethodError, which the calling helper caches.
            exception.printStackTrace();
            return null;
        }
    }

    // Caches each lazily linked call site, or the error raised while linking it.
    private static final class Linkage {

        /**
         * One slot per site helper, indexes 0 to 27; keep() writes a slot only through
         * compareAndSet from null, so each slot is set at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(28);
        /**
         * The linked object, a CallSite or, in cell 1, the bootstrap MethodHandle; callers pass
         * null here whenever they pass an error.
         */
        final Object value;
        /**
         * Set instead of value when linking failed; get() rethrows it.
         */
        final LinkageError error;

        static Linkage keep(int cell, Object value, LinkageError error) {
            // When two threads link the same cell at once, only the first Linkage is stored, and
            // reading the slot back makes both callers use that one.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * The arguments are the lookup, the name and the MethodType, in that order; arguments[2]
         * is the type the result must carry.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            Object made;
            try {
                // invokeWithArguments adapts the Object array to the bootstrap method's own
                // parameter types.
                made = bootstrap.invokeWithArguments(arguments);
                // A result that is not a CallSite, null included, fails here.
                if (!CallSite.class.isInstance(made)) {
                    throw new ClassCastException();
                }
                // The target must have exactly the requested type, since the helpers later call it
                // with invokeExact.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return made;
        }

        /**
         * Maps a reflective lookup failure to a LinkageError: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and any other kind to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError linkageError;
            // A cause that is already a LinkageError is returned as it is.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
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
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself, so the stack trace still leads back to the lookup.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * T appears only in the throws clause, so Java infers it as RuntimeException and callers
         * need not declare checked exceptions; the cast to T is erased and checks nothing. The
         * method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T{
            throw (T)throwable;
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Throws the cached LinkageError on every call once linking has failed; otherwise returns
         * the stored object.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap and returns its result passed through MethodHandles.identity for the
         * Class in arguments[2], which converts the result to that type; arguments[2] must
         * therefore be a Class.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // Only a bootstrap taking at least two parameters with a Lookup first is accepted;
                // any other shape raises BootstrapMethodError.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                // As in site, Errors pass through unchanged and any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
    }
}
