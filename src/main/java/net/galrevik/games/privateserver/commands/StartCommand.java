/*
 * Handles the "startgame" command. It turns the sender into an APIPlayer, looks up the current
 * private game and then does one of four things: it reports that there is no game, notifies a
 * player whom the check refuses, sends a message when the game check returns true, or starts the
 * game. Every call to other code goes through a private static wrapper. On its first use, each
 * wrapper links a call site through the bootstrap method and caches the result in its own slot of
 * Linkage.cells. The bootstrap parses member references from linkNames, which the static
 * initializer builds from stringConstants and intConstants, so those tables must be filled before
 * any wrapper runs. A linkage failure is also cached, and it is rethrown on every later call
 * through that slot.
 */
package net.galrevik.games.privateserver.commands;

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
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;

import net.galrevik.games.privateserver.PrivateServerGame;
import net.galrevik.games.privateserver.games.GameHandler;
import net.galrevik.games.privateserver.games.PrivateGame;
import net.galrevik.modules.privateserver.utils.PrivateServer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("startgame")
public class StartCommand extends BaseCommand {


    /**
     * Runs the checks in a fixed order and returns at the first one that fails, so the game is
     * started only when all of them pass. The optional args array is accepted but never read.
     */
    @Default
    public static void onStart(CommandSender commandSender, @Optional String[] args){


        // The sender is resolved through the core into an APIPlayer. That one object is used for
        // every message and for the permission check below, and it is never checked for null.
        APIPlayer apiPlayer = getApiPlayer(getCloudBasedCore(), commandSender);

        // The game found here is used only for the null check. Each later step fetches the whole
        // chain again through wrappers with their own slots.
        PrivateGame privateGame = getPrivateGame(getGameHandler(getPrivateServerGame()));

        if(privateGame == null){
            // Built from the inside out. A new StringBuilder gets the player's name from
            // appendText2, then appendText adds the text entry stringConstants[intConstants[0]],
            // and the builder's string is sent to the player.
            sendMessage(apiPlayer,builderToString(appendText(appendText2(new StringBuilder(), getPlayerName(apiPlayer)), stringConstants[intConstants[0]])));
            return;
        }

        // canStart takes the private server from a fresh PrivateServerGame together with the
        // player. When it returns false, the player only gets notifyPlayer's output and nothing
        // else happens.
        if(!canStart(getPrivateServer(getPrivateServerGame2()), apiPlayer)){
            notifyPlayer(apiPlayer);
            return;
        }

        // A true result from isGameReady stops the command with a message. The message follows the
        // pattern above but uses the entry at intConstants[1] and its own wrappers in slots 19 to
        // 23.
        if(isGameReady(getPrivateGame2(getGameHandler2(getPrivateServerGame3())))){
            sendMessage2(apiPlayer,builderToString2(appendText3(appendText4(new StringBuilder(), getPlayerName2(apiPlayer)), stringConstants[intConstants[1]])));
            return;
        }

        // Reached only when a game exists, canStart returned true and isGameReady returned false.
        startGame(getPrivateGame3(getGameHandler3(getPrivateServerGame4())));

    }
    
    /**
     * Index table that the rest of the class reads instead of literal numbers. It is filled first,
     * because both other init methods size and index their arrays with it.
     */
    private static int[] intConstants;
    
    /**
     * Field types for getter and setter references. bootstrap selects one by the number stored in
     * the reference's third part.
     */
    private static java.lang.Class[] classConstants;
    
    /**
     * Decoded texts. These include the messages sent by onStart, the separator that bootstrap
     * splits on and the member references that initLinkHandles copies.
     */
    private static java.lang.String[] stringConstants;
    
    /**
     * Member references, each a delimited string. bootstrap finds one by parsing the call-site
     * name as an index into this array.
     */
    private static java.lang.String[] linkNames;
    
    static {
        // The order matters. initStringConstants sizes and indexes its array with intConstants,
        // and initLinkHandles copies entries out of stringConstants.
        initIntConstants();
        initStringConstants();
        initLinkHandles();
    }
    
    /**
     * Fills linkNames by copying stringConstants entries into slots. Both the destination slot and
     * the source entry are chosen through intConstants, so the reference at a given linkNames
     * index can come from a different stringConstants index.
     */
    private static void initLinkHandles() {
        // Every index written below must be less than this length. An out-of-range index throws
        // during static initialization, which makes the class unusable.
        linkNames = new java.lang.String[intConstants[6]];
        linkNames[intConstants[7]] = stringConstants[intConstants[3]];
        linkNames[intConstants[1]] = stringConstants[intConstants[4]];
        linkNames[intConstants[2]] = stringConstants[intConstants[5]];
        linkNames[intConstants[5]] = stringConstants[intConstants[8]];
        linkNames[intConstants[9]] = stringConstants[intConstants[10]];
        linkNames[intConstants[11]] = stringConstants[intConstants[12]];
        linkNames[intConstants[8]] = stringConstants[intConstants[13]];
        linkNames[intConstants[10]] = stringConstants[intConstants[14]];
        linkNames[intConstants[12]] = stringConstants[intConstants[11]];
        linkNames[intConstants[4]] = stringConstants[intConstants[9]];
        linkNames[intConstants[14]] = stringConstants[intConstants[7]];
        linkNames[intConstants[3]] = stringConstants[intConstants[6]];
        linkNames[intConstants[13]] = stringConstants[intConstants[15]];
        linkNames[intConstants[0]] = stringConstants[intConstants[16]];
        // Sized from intConstants[0]. bootstrap reads from this table only for field references,
        // whose marker is longer than intConstants[2].
        classConstants = new java.lang.Class[intConstants[0]];
    }
    
    /**
     * Each of the 18 entries is computed from integer arithmetic, from XOR of literals or from the
     * length of a string of spaces. Entries 1 to 3 are those lengths, 1, 2 and 3.
     */
    private static void initIntConstants() {
        intConstants = new int[18];
        intConstants[0] = (0xc ^ 0x7e ^ (0xdb ^ 0x83)) & (73 + 106 - 134 + 98 ^ 66 + 152 - 135 + 82 ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x2b ^ 0x6b ^ (0xfa ^ 0xbe);
        intConstants[5] = 0xa6 ^ 0xa3;
        intConstants[6] = 0xc8 ^ 0xc6;
        intConstants[7] = 123 + 35 - 135 + 128 ^ 75 + 2 - 7 + 84;
        intConstants[8] = 0x47 ^ 0x41;
        intConstants[9] = 0x1f ^ 0x75 ^ (0x3a ^ 0x5c);
        intConstants[10] = 0x23 ^ 0x71 ^ (0xfe ^ 0xab);
        intConstants[11] = 0x1c ^ 0x11 ^ (0xbc ^ 0xba);
        intConstants[12] = 3 ^ 0xb;
        intConstants[13] = 0x36 ^ 0xe ^ (0x38 ^ 9);
        intConstants[14] = 0x40 ^ 0x4a;
        intConstants[15] = 0x52 ^ 0x34 ^ (0x60 ^ 9);
        intConstants[16] = 0x4a ^ 0x5a;
        intConstants[17] = 40 + 20 - -12 + 60 ^ 100 + 64 - 46 + 31;
    }
    
    /**
     * Sized by intConstants[17]. Each entry is produced from an (encoded text, key) pair by one of
     * three decoders, and the two cipher decoders store null when decryption fails.
     */
    private static void initStringConstants() {
        stringConstants = new java.lang.String[intConstants[17]];
        stringConstants[intConstants[0]] = xorDecode( "", "");
        stringConstants[intConstants[1]] = xorDecode( "", "");
        stringConstants[intConstants[2]] = decryptCipher( "", "");
        stringConstants[intConstants[3]] = decryptCipher( "", "");
        stringConstants[intConstants[4]] = decryptCipher( "", "");
        stringConstants[intConstants[5]] = xorDecode( "", "");
        stringConstants[intConstants[8]] = decryptCipher( "", "");
        stringConstants[intConstants[10]] = decryptCipher( "", "");
        stringConstants[intConstants[12]] = decryptDes( "", "");
        stringConstants[intConstants[13]] = decryptCipher( "", "");
        stringConstants[intConstants[14]] = decryptDes( "", "");
        stringConstants[intConstants[11]] = xorDecode( "", "");
        stringConstants[intConstants[9]] = decryptCipher( "", "");
        stringConstants[intConstants[7]] = decryptCipher( "", "");
        stringConstants[intConstants[6]] = decryptCipher( "", "");
        stringConstants[intConstants[15]] = xorDecode( "", "");
        stringConstants[intConstants[16]] = decryptDes( "", "");
    }
    
    /**
     * Base64-decodes the input, reads the bytes as UTF-8 and XORs each character with the key,
     * stepping through the key cyclically. With a three-character key, the character at position 4
     * of the decoded text uses key character 4 % 3 = 1.
     */
    private static java.lang.String xorDecode(java.lang.String s, java.lang.String key) {
        s = new java.lang.String(java.util.Base64.getDecoder().decode(s.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
        final java.lang.StringBuilder sb = new java.lang.StringBuilder();
        final char[] keyChars = key.toCharArray();
        // The key position starts at intConstants[0] and advances once per character.
        int keyIdx = intConstants[0];
        for (final char c : s.toCharArray()) {
            sb.append((char)(c ^ keyChars[keyIdx % keyChars.length]));
            " ".length();
            ++keyIdx;
            " ".length();
        }
        return String.valueOf(sb);
    }
    
    /**
     * Derives a DES key from a digest of the secret and decrypts the Base64-decoded input, reading
     * the result as UTF-8. Any exception is printed and turned into a null return, so callers
     * receive null rather than an exception.
     */
    private static java.lang.String decryptDes(final java.lang.String strToDecrypt, final java.lang.String secret) {
        try {
            // Arrays.copyOf either truncates the digest or pads it with zero bytes to exactly
            // intConstants[12] bytes, the length handed to the DES key spec.
            final javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(
                    MessageDigest.getInstance("").digest(secret.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                    intConstants[12]), "DES");
            final javax.crypto.Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            cipher.init(intConstants[2], key);
            return new java.lang.String(cipher.doFinal(java.util.Base64.getDecoder().decode(strToDecrypt.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Works like decryptDes, but the whole digest becomes the key, so the key length equals the
     * digest length. The algorithm for both the key and the cipher comes from the given string
     * arguments.
     */
    private static java.lang.String decryptCipher(final java.lang.String strToDecrypt, final java.lang.String secret) {
        try {
            final javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(java.nio.charset.StandardCharsets.UTF_8)), "");
            final javax.crypto.Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], key);
            return new java.lang.String(cipher.doFinal(java.util.Base64.getDecoder().decode(strToDecrypt.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves an encoded member reference from linkNames into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name must be a decimal index into linkNames. The entry is split with
            // String.split, so the separator is treated as a regular expression. The parts are the
            // owner class, the member name, a descriptor or a class index, and a marker whose
            // length chooses the kind of lookup.
            String[] split = linkNames[Integer.parseInt(s)].split(stringConstants[intConstants[2]]);
            Class<?> classIn = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            // Marker lengths up to 2 mean a method: 2 means virtual and anything shorter means
            // static. Longer markers mean a field: 3 is an instance getter, intConstants[4] a
            // static getter, intConstants[5] a setter, and any other length a static setter.
            int length = split[intConstants[3]].length();
            if (length <= intConstants[2]) {
                // The descriptor is resolved with this class's loader, so the types it names are
                // found on the same classpath as this command.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[2]],
                        StartCommand.class.getClassLoader());
                if (length == intConstants[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                Class typeLookup = classConstants[Integer.parseInt(split[intConstants[2]])];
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
            // A ConstantCallSite keeps its target fixed. Linkage.site then checks that the
            // target's type equals the type the wrapper asked for.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure is printed and null is returned. Linkage.site rejects the null as not a
            // CallSite and raises a BootstrapMethodError, which the wrapper caches.
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Uses slot 0. The first call links through bootstrapHandle and Linkage.site and stores the
     * result, and later calls reuse the stored call site. invokeExact needs argument types that
     * match getApiPlayerType exactly, which is why the parameters are declared as CloudBasedCore
     * and Object.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore p0, Object p1) {
        // A null cell means this slot has not been linked yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives this class's lookup, the name and the expected type. If
                // another thread has already stored an entry, keep returns that entry instead of
                // this one.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                // Storing the error means later calls rethrow it from get() instead of linking
                // again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // get() throws a cached error. The cast to APIPlayer is needed so that the compiled
            // call signature matches the target exactly for invokeExact.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // pass throws the target's exception unchanged, checked ones included. The throw
            // keyword only satisfies the compiler.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle to bootstrap itself, found with findStatic on this class using
     * bootstrapType. Reflective failures are converted by Linkage.failure into the matching
     * LinkageError before they are cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(StartCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must stay the same as bootstrap's parameter and return types, or the findStatic lookup in
     * bootstrapHandle fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] param = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, param);
    }

    /**
     * Linkage.site compares the linked target's type with this type. A mismatch raises a
     * WrongMethodTypeException, wrapped as a BootstrapMethodError.
     */
    private static MethodType getApiPlayerType() {
        Class<?>[] param = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, param);
    }

    /**
     * Slot 2 holds a call site with no arguments that returns the CloudBasedCore.
     */
    private static CloudBasedCore getCloudBasedCore() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudBasedCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCloudBasedCoreType() {
        Class<?>[] param = {};
        return MethodType.methodType(CloudBasedCore.class, param);
    }

    /**
     * Slot 3 maps a GameHandler to its PrivateGame. onStart treats a null result as "no game".
     */
    private static PrivateGame getPrivateGame(GameHandler p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPrivateGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (PrivateGame) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPrivateGameType() {
        Class<?>[] param = {GameHandler.class};
        return MethodType.methodType(PrivateGame.class, param);
    }

    /**
     * Slot 4 maps a PrivateServerGame to its GameHandler.
     */
    private static GameHandler getGameHandler(PrivateServerGame p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getGameHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (GameHandler) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getGameHandlerType() {
        Class<?>[] param = {PrivateServerGame.class};
        return MethodType.methodType(GameHandler.class, param);
    }

    /**
     * Slot 5 supplies the PrivateServerGame with no arguments. Slots 13, 18 and 27 link the same
     * type separately.
     */
    private static PrivateServerGame getPrivateServerGame() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPrivateServerGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PrivateServerGame) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPrivateServerGameType() {
        Class<?>[] param = {};
        return MethodType.methodType(PrivateServerGame.class, param);
    }

    /**
     * Slot 6 returns void, so invokeExact is used as a statement, which matches the void type from
     * sendMessageType.
     */
    private static void sendMessage(APIPlayer p0, java.lang.String p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sendMessageType() {
        Class<?>[] param = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, param);
    }

    /**
     * Slot 7 turns the finished builder into the message string.
     */
    private static java.lang.String builderToString(java.lang.StringBuilder p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderToStringType() {
        Class<?>[] param = {StringBuilder.class};
        return MethodType.methodType(String.class, param);
    }

    /**
     * Slot 8 appends a string and returns the builder, so appends can be chained.
     */
    private static java.lang.StringBuilder appendText(java.lang.StringBuilder p0, java.lang.String p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 8, 9, 21 and 22. Each of those slots still links its own reference, chosen
     * by its own name.
     */
    private static MethodType appendTextType() {
        Class<?>[] param = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, param);
    }

    /**
     * Slot 9 has the same type as appendText, but it has its own slot, so the two appends in one
     * message may be bound to different references.
     */
    private static java.lang.StringBuilder appendText2(java.lang.StringBuilder p0, java.lang.String p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 10 reads the player's name for the first message.
     */
    private static java.lang.String getPlayerName(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerNameType() {
        Class<?>[] param = {APIPlayer.class};
        return MethodType.methodType(String.class, param);
    }

    /**
     * Slot 11 returns a primitive boolean. The cast to boolean keeps the invokeExact signature
     * exact.
     */
    private static boolean canStart(PrivateServer p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canStartType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType canStartType() {
        Class<?>[] param = {PrivateServer.class, APIPlayer.class};
        return MethodType.methodType(boolean.class, param);
    }

    /**
     * Slot 12 gets the PrivateServer that canStart checks from a PrivateServerGame.
     */
    private static PrivateServer getPrivateServer(PrivateServerGame p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPrivateServerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PrivateServer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPrivateServerType() {
        Class<?>[] param = {PrivateServerGame.class};
        return MethodType.methodType(PrivateServer.class, param);
    }

    /**
     * Slot 13 is a separate link of the no-argument PrivateServerGame supplier, used only for the
     * canStart check.
     */
    private static PrivateServerGame getPrivateServerGame2() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPrivateServerGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (PrivateServerGame) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 14 is called only when canStart returns false.
     */
    private static void notifyPlayer(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", notifyPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType notifyPlayerType() {
        Class<?>[] param = {APIPlayer.class};
        return MethodType.methodType(void.class, param);
    }

    /**
     * Slot 15 returns true when onStart should send the second message instead of starting the
     * game.
     */
    private static boolean isGameReady(PrivateGame p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isGameReadyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType isGameReadyType() {
        Class<?>[] param = {PrivateGame.class};
        return MethodType.methodType(boolean.class, param);
    }

    /**
     * Slot 16 fetches the PrivateGame again for the isGameReady check.
     */
    private static PrivateGame getPrivateGame2(GameHandler p0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPrivateGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (PrivateGame) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 17 supplies the GameHandler for that same check.
     */
    private static GameHandler getGameHandler2(PrivateServerGame p0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getGameHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (GameHandler) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 18 supplies the PrivateServerGame at the start of that chain.
     */
    private static PrivateServerGame getPrivateServerGame3() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPrivateServerGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (PrivateServerGame) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 19 sends the message built when isGameReady returns true.
     */
    private static void sendMessage2(APIPlayer p0, java.lang.String p1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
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
     * Slot 20 turns the second message's builder into a string.
     */
    private static java.lang.String builderToString2(java.lang.StringBuilder p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 21 appends the text entry stringConstants[intConstants[1]].
     */
    private static java.lang.StringBuilder appendText3(java.lang.StringBuilder p0, java.lang.String p1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 22 appends the player's name first, because it is the inner call.
     */
    private static java.lang.StringBuilder appendText4(java.lang.StringBuilder p0, java.lang.String p1) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 23 reads the name used in the second message.
     */
    private static java.lang.String getPlayerName2(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 24 is the last call in onStart and runs only after every check has passed.
     */
    private static void startGame(PrivateGame p0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", startGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType startGameType() {
        Class<?>[] param = {PrivateGame.class};
        return MethodType.methodType(void.class, param);
    }

    /**
     * Slot 25 fetches the PrivateGame again right before it is started.
     */
    private static PrivateGame getPrivateGame3(GameHandler p0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPrivateGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (PrivateGame) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 26 supplies the GameHandler for the start chain.
     */
    private static GameHandler getGameHandler3(PrivateServerGame p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getGameHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (GameHandler) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 27 is the highest slot in use, which fits the 28 cells of Linkage.cells.
     */
    private static PrivateServerGame getPrivateServerGame4() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPrivateServerGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (PrivateServerGame) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site (or its linkage failure) per slot.
    private static final class Linkage {
        /**
         * One cell per wrapper plus the bootstrap handle. Each wrapper must use its own index,
         * because a shared index would return a call site of the wrong type.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        /**
         * Holds a CallSite, or for slot 1 a MethodHandle. It is null when linking failed.
         */
        final Object value;
        /**
         * Non-null only for a failed link. get() then throws it instead of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new entry only if the cell is still empty. Reading the cell
         * back means every racing caller ends up with the same first stored entry, even when its
         * own attempt had a different outcome.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failed entry throws the same error object on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals that expected type. Errors pass through as they are, and any other throwable
         * is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType that the wrapper expects.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap that has at least two parameters and takes a Lookup first. Its
         * result is passed through an identity handle of the class in arguments[2], which converts
         * the result to that type or fails.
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
         * Converts a reflective exception into a LinkageError. A LinkageError cause is returned as
         * it is. Otherwise the error is IllegalAccessError, NoSuchMethodError or NoSuchFieldError
         * to match the exception, with IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The new error's cause is the exception's own cause, or the exception itself when
            // there is none. For example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError caused by that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is erased, so this cast is never checked and any throwable escapes unchanged. The
            // RuntimeException return type lets callers write "throw pass(x)".
            throw (T) thrown;
        }
    }

}
