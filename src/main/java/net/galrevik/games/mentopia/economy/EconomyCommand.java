/*
 * Answers the command's default form by sending the sender a line made of their name, a stored
 * text, the double returned by getBalance and a second stored text. The sender is turned into an
 * APIPlayer, and when checkPlayer returns true only handleInvalidPlayer runs. Otherwise a task
 * handed to runAsync walks from the player to a LandPlayer, then a MentopiaPlayer, then the
 * double, and builds the message in one StringBuilder. Apart from creating that StringBuilder,
 * each call goes through a private wrapper that resolves its target once through the bootstrap
 * method, caches it in a numbered Linkage cell and calls it with invokeExact. The static
 * initializer has to fill the index table, then the encoded strings, then the decoded table,
 * because the resolution step reads all three.
 */
package net.galrevik.games.mentopia.economy;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;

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

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.games.mentopia.LandPlayer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.database.model.mentopia.MentopiaPlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("economy|eco")
public class EconomyCommand extends BaseCommand {

    @Default
    public static void onDefault(CommandSender sender) {

        // getCore() runs first and its result becomes the first argument, matching the
        // (CloudBasedCore, Object) type used to resolve cell 0.
        APIPlayer apiPlayer = getApiPlayer(getCore(), sender);

        // A true result means the player is rejected, and the return stops the scheduling below
        // from running.
        if(checkPlayer(apiPlayer)) {
            handleInvalidPlayer(apiPlayer);
            return;
        }

        // The core here comes from cell 6, not cell 2, so it may be resolved to a different member
        // than getCore; the lambda captures apiPlayer and runs whenever runAsync's target runs it.
        runAsync(getCoreForTask(), () -> {
            // The cast throws ClassCastException if toGamePlayer returns any AbstractGamePlayer
            // that is not a LandPlayer.
            LandPlayer landPlayer = (LandPlayer) toGamePlayer(toBukkitPlayer(apiPlayer));
            // Calls are evaluated innermost first, so the text comes out as name,
            // encodedStrings[indexes[0]], the double, encodedStrings[indexes[1]], and buildString
            // turns it into the String that sendMessage delivers.
            sendMessage(apiPlayer,
                        buildString(
                            appendString(
                                    appendDouble(
                                            appendText(appendLabel(
                                                    new StringBuilder(), getPlayerName(apiPlayer)), encodedStrings[indexes[0]]), getBalance(getMentopiaPlayer(landPlayer))), encodedStrings[indexes[1]])));
        });

    }

    /**
     * Shared table of small ints used as array slots, lengths, cipher mode, key length and
     * offsets, so it has to be filled before any other static code reads it.
     */
    private static int[] indexes;
    /**
     * encodedStrings holds what the decrypt calls return, and decryptedStrings is a reordered copy
     * of the same entries that bootstrap looks up by the number it parses from a call-site name.
     */
    private static String[] encodedStrings, decryptedStrings;
    /**
     * Field types for the getter and setter handles, picked by a number parsed from a decoded
     * entry, and its length comes from indexes[0].
     */
    private static Class[] classes;

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key character at a
     * position that wraps around the key length.
     */
    private static String decrypt(String encodedData, String decryptionKey) {
        encodedData = new String(Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decodedData = new StringBuilder();
        char[] keyArray = decryptionKey.toCharArray();
        // The key position starts at indexes[0], so the key pattern is shifted by that many
        // characters before the first XOR.
        int index = indexes[0];
        for (char character : encodedData.toCharArray()) {
            // For a three-character key, the fifth data character uses key position (indexes[0] +
            // 4) % 3, and after each step the counter goes up by one.
            decodedData.append((char) (character ^ keyArray[index++ % keyArray.length]));
        }
        return String.valueOf(decodedData);
    }


    /**
     * Hashes the key with the named digest, keeps the first indexes[11] bytes as a DES key, and
     * decrypts the Base64 data to a UTF-8 string.
     */
    private static String decrypt2(String encodedData, String decryptionKey) {
        try{
            // Arrays.copyOf cuts the digest down to indexes[11] bytes, or pads it with zero bytes
            // if the digest is shorter.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest
                    .getInstance("")
                    .digest(decryptionKey.getBytes(StandardCharsets
                            .UTF_8)), indexes[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The cipher mode is taken from the index table, not from a Cipher constant in the
            // code.
            cipher.init(indexes[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encodedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Every failure, such as an unknown algorithm, a bad key or bad padding, is printed
            // and turned into null, so the caller stores null in encodedStrings.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decrypt2, but the full digest becomes the key and the key and cipher algorithms
     * are the names passed in the calls.
     */
    private static String decrypt3(String encodedData, String decryptionKey) {
        try{
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest
                    .getInstance("")
                    .digest(decryptionKey.getBytes(StandardCharsets
                            .UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(indexes[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encodedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // A null here leaves that encodedStrings slot null, and any bootstrap entry built from
            // it then fails later, when the call is resolved.
            return null;
        }
    }


    // 初始化解码字符串数组

    private static void initDecodedStrings() {
        // Must run after initEncodedStrings because it only copies references from there, and the
        // array's length comes from indexes[6].
        decryptedStrings = new String[indexes[6]];
        // Each line moves one encoded entry to a different slot number, and bootstrap depends on
        // this exact mapping, so changing one side means changing the other.
        decryptedStrings[indexes[2]] = encodedStrings[indexes[3]];
        decryptedStrings[indexes[0]] = encodedStrings[indexes[4]];
        decryptedStrings[indexes[7]] = encodedStrings[indexes[5]];
        decryptedStrings[indexes[3]] = encodedStrings[indexes[8]];
        decryptedStrings[indexes[9]] = encodedStrings[indexes[10]];
        decryptedStrings[indexes[1]] = encodedStrings[indexes[11]];
        decryptedStrings[indexes[12]] = encodedStrings[indexes[9]];
        decryptedStrings[indexes[8]] = encodedStrings[indexes[13]];
        decryptedStrings[indexes[13]] = encodedStrings[indexes[7]];
        decryptedStrings[indexes[4]] = encodedStrings[indexes[12]];
        // This entry keeps the same slot number in both arrays.
        decryptedStrings[indexes[14]] = encodedStrings[indexes[14]];
        decryptedStrings[indexes[11]] = encodedStrings[indexes[6]];
        decryptedStrings[indexes[5]] = encodedStrings[indexes[15]];
        decryptedStrings[indexes[10]] = encodedStrings[indexes[16]];
        // The classes array is created here, after the string tables, and bootstrap reads it only
        // for field-access entries.
        classes = new Class[indexes[0]];
    }

    // 初始载入
    static {
        // The order matters: the decrypt helpers and the array sizes read indexes, and
        // initDecodedStrings reads encodedStrings.
        initIndexes();
        initEncodedStrings();
        initDecodedStrings();
    }

    // 动态调用
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String identifierStr, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an int slot in decryptedStrings, and the entry is
            // split with encodedStrings[indexes[2]], which String.split treats as a regular
            // expression.
            String[] infoSlices = decryptedStrings[Integer.parseInt(identifierStr)].split(encodedStrings[indexes[2]]);
            Class<?> declaringClass = Class.forName(infoSlices[indexes[0]]);
            String memberName = infoSlices[indexes[1]];
            MethodHandle methodHandle = null;
            // The kind of member is given by the length of one slice, not by its content, so only
            // its character count matters.
            int type = infoSlices[indexes[3]].length();
            // indexes[2] is the length of a two-space string, so slices of length 0 to 2 pick a
            // method and longer ones pick a field.
            if (type <= indexes[2]) {
                // Slice indexes[2] is read as a JVM method descriptor and resolved with this
                // class's loader.
                MethodType calledType = MethodType.fromMethodDescriptorString(infoSlices[indexes[2]], EconomyCommand.class.getClassLoader());
                switch (type) {
                    case 2:
                        // A length of exactly 2 picks a virtual method, so the handle's first
                        // parameter is the receiver; for example, the (APIPlayer)String type used
                        // by getPlayerName fits a no-argument instance method on APIPlayer.
                        methodHandle = lookup.findVirtual(declaringClass, memberName, calledType);
                        break;
                    default:
                        // Lengths 0 and 1 both pick a static method with the described type.
                        methodHandle = lookup.findStatic(declaringClass, memberName, calledType);
                }
            } else {
                // For fields the same slice is a decimal slot in classes, not a descriptor.
                Class<?> calledField = classes[Integer.parseInt(infoSlices[indexes[2]])];
                switch (type) {
                    case 3:
                        // Length 3 picks an instance getter, 4 a static getter, 5 an instance
                        // setter, and anything longer a static setter.
                        methodHandle = lookup.findGetter(declaringClass, memberName, calledField);
                        break;
                    case 4:
                        methodHandle = lookup.findStaticGetter(declaringClass, memberName, calledField);
                        break;
                    case 5:
                        methodHandle = lookup.findSetter(declaringClass, memberName, calledField);
                        break;
                    default:
                        methodHandle = lookup.findStaticSetter(declaringClass, memberName, calledField);
                }
            }
            // A ConstantCallSite never changes target, so caching it once per cell is enough.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Returning null makes Linkage.site throw ClassCastException, which is wrapped as a
            // BootstrapMethodError and cached for that cell.
            return null;
        }
    }

    private static void initIndexes() {
        // The 18 slots are numbered 0 to 17, and indexes[17] then sizes encodedStrings.
        indexes = new int[18];
        indexes[0] = (0x1B ^ 0x29) & ~(0x7C ^ 0x4E);
        // Entries 1 to 3 are the lengths of strings with one, two and three spaces, so they hold
        // 1, 2 and 3.
        indexes[1] = " ".length();
        indexes[2] = "  ".length();
        indexes[3] = "   ".length();
        indexes[4] = 0xAB ^ 0xAF;
        indexes[5] = (0x90 ^ 0xAB) ^ (0x45 ^ 0x7B);
        indexes[6] = (80 + 126 - 164 + 91) ^ (93 + 21 - 63 + 88);
        indexes[7] = 0x24 ^ 0x2F;
        indexes[8] = 0x88 ^ 0x8E;
        indexes[9] = (20 + 15 - -92 + 73) ^ (87 + 140 - 164 + 130);
        indexes[10] = 0x5D ^ 0x5A;
        indexes[11] = (0xAB ^ 0xBF) ^ (0x75 ^ 0x69);
        indexes[12] = (134 + 30 - 93 + 131) ^ (102 + 113 - 102 + 85);
        indexes[13] = (47 + 104 - 78 + 56) ^ (18 + 49 - 33 + 105);
        indexes[14] = (117 + 98 - 124 + 36) ^ (0x22 ^ 0x50);
        indexes[15] = (28 + 117 - 142 + 156) ^ (16 + 11 - 4 + 121);
        indexes[16] = (0x1 ^ 0x14) ^ (0x41 ^ 0x44);
        indexes[17] = (90 + 154 - 225 + 171) ^ (52 + 3 - -22 + 98);
    }

    private static void initEncodedStrings() {
        // Slots are filled out of order, but every slot number comes from the index table;
        // decrypt2 and decrypt3 already read indexes[2] and indexes[11] while this runs.
        encodedStrings = new String[indexes[17]];
        encodedStrings[indexes[0]] = decrypt("", "");
        encodedStrings[indexes[1]] = decrypt2("", "");
        encodedStrings[indexes[2]] = decrypt2("", "");
        encodedStrings[indexes[3]] = decrypt3("", "");
        encodedStrings[indexes[4]] = decrypt("", "");
        encodedStrings[indexes[5]] = decrypt2("", "");
        encodedStrings[indexes[8]] = decrypt("", "");
        encodedStrings[indexes[10]] = decrypt2("", "");
        encodedStrings[indexes[11]] = decrypt2("", "");
        encodedStrings[indexes[9]] = decrypt3("", "");
        encodedStrings[indexes[13]] = decrypt3("", "");
        encodedStrings[indexes[7]] = decrypt("", "");
        encodedStrings[indexes[12]] = decrypt("", "");
        encodedStrings[indexes[14]] = decrypt("", "");
        encodedStrings[indexes[6]] = decrypt3("", "");
        encodedStrings[indexes[15]] = decrypt2("", "");
        encodedStrings[indexes[16]] = decrypt2("", "");

    }

    /**
     * Cell 0 holds the call site whose target turns a core and a sender into an APIPlayer.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
        Linkage linkage;
        // Resolves lazily, and if two threads race, keep lets the first stored Linkage win and
        // both threads use it.
        if ((linkage = Linkage.cells.get(0)) == null) {
            try {
                // The bootstrap is called with this class's Lookup, a name string and the exact
                // type that the target must have.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                // A failed link is stored as the cell's value, so every later call throws the same
                // error again and never tries again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type to match exactly, so the APIPlayer cast and
            // the argument types cannot be changed without a WrongMethodTypeException.
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable t) {
            // pass rethrows the original Throwable without wrapping it, and the throw keyword here
            // only satisfies the compiler.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the handle to this class's static bootstrap method, and every other wrapper
     * shares it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage keep;
        if ((keep = Linkage.cells.get(1)) == null) {
            try {
                keep = Linkage.keep(1, MethodHandles.lookup().findStatic(EconomyCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective exceptions are turned into the matching LinkageError so that the cell
                // can store them.
                keep = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                keep = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) keep.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameter list (Lookup, String, MethodType) and its CallSite result.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType getApiPlayerType() {
        // The second parameter is Object, not CommandSender, so the resolved target must take
        // Object as well.
        return MethodType.methodType(APIPlayer.class, new Class[] { CloudBasedCore.class, Object.class });
    }

    private static CloudBasedCore getCore() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(2)) == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The call passes no arguments, so the target has to be a static method or a static
            // getter.
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getCoreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }

    private static boolean checkPlayer(APIPlayer apiPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(3)) == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            // The primitive boolean cast is part of the exact type; using Boolean would not match
            // checkPlayerType.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType checkPlayerType() {
        // Boolean.TYPE is the primitive boolean, not the wrapper class.
        return MethodType.methodType(Boolean.TYPE, new Class[] { APIPlayer.class });
    }

    private static void handleInvalidPlayer(APIPlayer apiPlayer) {
        // Cell 4 is used only by this wrapper.
        final int n = 4;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleInvalidPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        // Without a cast the call has a void return, which matches Void.TYPE in
        // handleInvalidPlayerType.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType handleInvalidPlayerType() {
        return MethodType.methodType(Void.TYPE, new Class[] { APIPlayer.class });
    }

    private static void runAsync(CloudBasedCore core, Runnable runnable) {
        // Cell 5 holds a target that takes the core and the Runnable, and what it does with the
        // Runnable is up to that target.
        final int n = 5;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runAsyncType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(core, runnable);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType runAsyncType() {
        return MethodType.methodType(Void.TYPE, new Class[] { CloudBasedCore.class, Runnable.class });
    }

    private static CloudBasedCore getCoreForTask() {
        // This has the same type as getCore but its own cell, so its bootstrap may bind a
        // different member.
        final int n = 6;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static AbstractGamePlayer toGamePlayer(BukkitAPIPlayer bukkitAPIPlayer) {
        final int n = 7;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                // Cell 7 has a target that takes a BukkitAPIPlayer and returns an
                // AbstractGamePlayer.
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toGamePlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (AbstractGamePlayer)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toGamePlayerType() {
        return MethodType.methodType(AbstractGamePlayer.class, new Class[] { BukkitAPIPlayer.class });
    }

    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer apiPlayer) {
        final int n = 8;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                // Cell 8 must return a BukkitAPIPlayer exactly, because the result goes straight
                // into toGamePlayer.
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toBukkitPlayerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, new Class[] { APIPlayer.class });
    }

    private static void sendMessage(APIPlayer apiPlayer, String s) {
        final int n = 9;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        // Void call: the target must return void and take (APIPlayer, String).
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType sendMessageType() {
        return MethodType.methodType(Void.TYPE, new Class[] { APIPlayer.class, String.class });
    }

    private static String buildString(StringBuilder sb) {
        final int n = 10;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                // Cell 10 turns the StringBuilder into the String that the message uses.
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType buildStringType() {
        return MethodType.methodType(String.class, new Class[] { StringBuilder.class });
    }

    private static StringBuilder appendString(StringBuilder sb, String s) {
        final int n = 11;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            // Returns the builder so the nested calls in onDefault can chain.
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendStringType() {
        return MethodType.methodType(StringBuilder.class, new Class[] { StringBuilder.class, String.class });
    }

    private static StringBuilder appendDouble(StringBuilder sb, double n) {
        final int n2 = 12;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n2)) == null) {
            try {
                linkage = Linkage.keep(n2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendDoubleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n2, null, linkageError);
            }
        }
        try {
            // n must stay a primitive double, since a Double would change the invokeExact type.
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendDoubleType() {
        return MethodType.methodType(StringBuilder.class, new Class[] { StringBuilder.class, Double.TYPE });
    }

    private static StringBuilder appendText(StringBuilder sb, String s) {
        // Shares appendStringType with cells 11 and 14, but each cell resolves its own entry, so
        // the three wrappers may bind different members.
        final int n = 13;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendLabel(StringBuilder sb, String s) {
        // Cell 14 adds the player name first, on a new empty builder.
        final int n = 14;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getPlayerName(APIPlayer apiPlayer) {
        final int n = 15;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                // Cell 15 has the target that gives the name at the front of the message.
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getPlayerNameType() {
        return MethodType.methodType(String.class, new Class[] { APIPlayer.class });
    }

    private static double getBalance(MentopiaPlayer mentopiaPlayer) {
        final int n = 16;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBalanceType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            // The primitive double cast makes the result match Double.TYPE in getBalanceType.
            return (double)((CallSite)linkage.get()).getTarget().invokeExact(mentopiaPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getBalanceType() {
        return MethodType.methodType(Double.TYPE, new Class[] { MentopiaPlayer.class });
    }

    private static MentopiaPlayer getMentopiaPlayer(LandPlayer landPlayer) {
        final int n = 17;
        Linkage linkage;
        if ((linkage = Linkage.cells.get(n)) == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMentopiaPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            // The argument is a LandPlayer, so this target can only be reached after the cast in
            // onDefault succeeds.
            return (MentopiaPlayer)((CallSite)linkage.get()).getTarget().invokeExact(landPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getMentopiaPlayerType() {
        return MethodType.methodType(MentopiaPlayer.class, new Class[] { LandPlayer.class });
    }

    // Caches each resolved call site (or its linkage error) in its own cell
    private static final class Linkage
    {
        /**
         * One slot for each numbered wrapper, 0 to 17, and a null slot means that entry is not
         * resolved yet.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Holds a CallSite for call cells or a MethodHandle for cell 1, and stays null when error
         * is set.
         */
        final Object value;
        /**
         * When not null, this cached failure is what get throws.
         */
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(18);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int index, final Object o, final LinkageError linkageError) {
            // compareAndSet only stores into an empty slot, so a losing thread's Linkage is
            // discarded and get returns the winner.
            Linkage.cells.compareAndSet(index, null, new Linkage(o, linkageError));
            return Linkage.cells.get(index);
        }

        Object get() {
            // Stored errors are thrown from here, so reading the cell throws the same error object
            // each time.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals the requested type in array[2].
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            Object o;
            try {
                o = methodHandle.invokeWithArguments(array);
                // These checks run inside the try, so the ClassCastException or
                // WrongMethodTypeException is wrapped below as a BootstrapMethodError.
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)o).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error error) {
                // Errors, including LinkageErrors from the bootstrap, pass through unchanged, so
                // the wrappers can catch and cache them.
                throw error;
            }
            catch (Throwable t) {
                // Any other Throwable becomes a BootstrapMethodError, which is a LinkageError, so
                // the caller's catch stores it in the cell.
                throw new BootstrapMethodError(t);
            }
            return o;
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError: a LinkageError cause is returned as
         * is, otherwise the matching error subtype is built.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(ex.getMessage());
            // Checks run in order and the last match wins, and IncompatibleClassChangeError stays
            // the type for other exceptions.
            if (ex instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original cause when there is one, otherwise the exception itself.
            incompatibleClassChangeError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Generic erasure makes the cast to T unchecked, so checked Throwables are rethrown
         * without a throws clause; the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
