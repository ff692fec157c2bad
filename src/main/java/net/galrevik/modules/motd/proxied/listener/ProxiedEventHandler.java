/*
 * Handles two proxy events: after a player logs in it may disconnect that player with a composed
 * message, and when the proxy is pinged it rewrites the ServerPing's favicon, description, sample
 * player list and protocol entry before passing the ping back to the event. Most calls the two
 * handlers make go through a private static helper. On first use, each helper links a method
 * handle through the bootstrap method, stores it in its own slot of Linkage.cells, and then calls
 * it with invokeExact. The bootstrap reads a member spec from methodSpecs, which static
 * initialisation copies out of the strings table, which is filled by three decoding routines
 * indexed through the ints table. The static block must therefore run initInts, initStrings and
 * initMethodSpecs in that order, and every helper depends on all three tables being filled before
 * its first call.
 */
package net.galrevik.modules.motd.proxied.listener;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.galrevik.modules.maintenance.MaintenanceModule;
import net.galrevik.modules.motd.MOTDModule;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;

/**
 * The two overrides of ProxiedHandler are the only non-private members; everything else in the
 * class exists to serve them.
 */
public class ProxiedEventHandler extends ProxiedHandler {

    /**
     * Field types indexed by number for field-access specs; bootstrap parses the third spec part
     * as an index into this table when the fourth part is longer than ints[2] characters.
     */
    private static Class[] classTable;
    /**
     * Member specs, one per index; bootstrap splits an entry by the separator in strings[ints[15]]
     * into owner class name, member name, descriptor or classTable index, and a kind marker whose
     * length picks the handle kind.
     */
    private static String [] methodSpecs;
    /**
     * Decoded text table; handler code reads entries through ints[0] to ints[14], bootstrap reads
     * the separator at ints[15], and initMethodSpecs copies the entries read through ints[16] to
     * ints[50].
     */
    private static String [] strings;
    /**
     * Index and size table; every other table is sized or indexed through it, so it must be filled
     * before any of them.
     */
    private static int [] ints;
    static {
        // Order matters: initStrings sizes and indexes its array with ints, and initMethodSpecs
        // copies out of strings, so swapping these calls would fail class initialisation with a
        // NullPointerException.
        initInts();
        initStrings();
        initMethodSpecs();
    }
    /**
     * Fills strings by calling one of three decoders per slot, each turning a Base64 payload plus
     * a key into text; decryptDes and decryptRaw leave null in a slot when decryption throws. The
     * slots are not filled in numeric order.
     */
    private static void initStrings(){
        // The array length comes from ints[51]; any index written below must be smaller, or class
        // initialisation fails with ArrayIndexOutOfBoundsException.
        strings = new String [ints[51]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decodeXor("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[3]] = decryptRaw("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = decryptRaw("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[8]] = decodeXor("", "");
        strings[ints[9]] = decodeXor("", "");
        strings[ints[10]] = decodeXor("", "");
        strings[ints[11]] = decryptRaw("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[14]] = decryptRaw("", "");
        strings[ints[15]] = decodeXor("", "");
        // The sequence jumps from ints[15] to ints[18]; ints[16], ints[17] and the other skipped
        // indices are filled further down, so all slots from ints[0] to ints[50] are written by
        // the end of the method.
        strings[ints[18]] = decryptDes("", "");
        strings[ints[20]] = decryptRaw("", "");
        strings[ints[21]] = decryptDes("", "");
        strings[ints[22]] = decodeXor("", "");
        strings[ints[24]] = decryptRaw("", "");
        strings[ints[26]] = decodeXor("", "");
        strings[ints[27]] = decryptDes("", "");
        strings[ints[29]] = decryptRaw("", "");
        strings[ints[30]] = decodeXor("", "");
        strings[ints[31]] = decryptRaw("", "");
        strings[ints[32]] = decryptRaw("", "");
        strings[ints[25]] = decryptRaw("", "");
        strings[ints[17]] = decodeXor("", "");
        strings[ints[33]] = decodeXor("", "");
        strings[ints[34]] = decodeXor("", "");
        strings[ints[19]] = decryptDes("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[35]] = decodeXor("", "");
        strings[ints[28]] = decryptDes("", "");
        strings[ints[16]] = decryptDes("", "");
        strings[ints[36]] = decodeXor("", "");
        strings[ints[37]] = decodeXor("", "");
        strings[ints[38]] = decodeXor("", "");
        strings[ints[39]] = decryptDes("", "");
        strings[ints[40]] = decryptDes("", "");
        strings[ints[41]] = decryptDes("", "");
        strings[ints[42]] = decryptRaw("", "");
        strings[ints[43]] = decryptDes("", "");
        strings[ints[44]] = decryptDes("", "");
        strings[ints[45]] = decryptDes("", "");
        strings[ints[46]] = decodeXor("", "");
        strings[ints[47]] = decryptDes("", "");
        strings[ints[48]] = decodeXor("", "");
        strings[ints[49]] = decodeXor("", "");
        strings[ints[50]] = decodeXor("", "");
    }
    /**
     * Resolves one member spec into a constant call site. Link calls it with the caller's Lookup,
     * a name string that is parsed as an index into methodSpecs, and the exact MethodType the
     * caller will invoke. Any exception is printed and null is returned; link then rejects the
     * null with a ClassCastException wrapped in BootstrapMethodError.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The spec is split into parts by the separator stored at strings[ints[15]];
            // spec[ints[3]] is the fourth part, so a spec with fewer than four parts throws
            // ArrayIndexOutOfBoundsException and ends up in the catch below.
            String[] spec = methodSpecs[Integer.parseInt(index)].split(strings[ints[15]]);
            // The first part names the owning class; Class.forName resolves it through this
            // class's own loader, and the Lookup passed in must have access to the member named
            // next.
            Class<?> owner = Class.forName(spec[ints[0]]);
            String name = spec[ints[1]];
            MethodHandle handle = null;
            // the length of the fourth part selects the kind of handle to resolve
            int kind;
            // The fourth part's length is the kind. Lengths up to ints[2], which is 2, describe
            // methods, and for those the third part is a JVM method descriptor such as
            // (Ljava/lang/String;)Z.
            if((kind = spec[ints[3]].length()) <= ints[2]) {
                // Descriptor type names resolve through this class's loader; a name that loader
                // cannot find makes this throw, and the spec then resolves to null.
                MethodType descriptor = MethodType.fromMethodDescriptorString(spec[ints[2]], ProxiedEventHandler.class.getClassLoader());
                // Length exactly 2 gives a virtual method, and its receiver becomes the handle's
                // first parameter, so the caller's MethodType must list the receiver first.
                // Lengths 0 and 1 give a static method.
                if(kind == ints[2]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Field kinds read the third part as a decimal index into classTable instead of a
                // descriptor; classTable has ints[1] entries, which is 1, so "0" is the only index
                // that works.
                Class fieldType = classTable[Integer.parseInt(spec[ints[2]])];
                // Length 3 gives an instance getter whose handle takes the object and returns the
                // field value.
                if(kind == ints[3]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if(kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if(kind == ints[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // ConstantCallSite fixes the target permanently, so each cell resolves its spec once
            // and later calls go straight to the handle.
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            // Failures are printed rather than thrown; link turns the null into a
            // BootstrapMethodError, which the calling helper then stores in its cell.
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Copies entries out of strings into methodSpecs, then builds classTable; it must run after
     * initStrings has filled every slot it reads.
     */
    private static void initMethodSpecs(){
        // The length is ints[16]; the assignments below fill the slots indexed by ints[0] through
        // ints[35] except ints[16] itself, in shuffled order.
        methodSpecs = new String [ints[16]];
        methodSpecs[ints[17]] = strings[ints[18]];
        methodSpecs[ints[19]] = strings[ints[20]];
        methodSpecs[ints[1]] = strings[ints[21]];
        methodSpecs[ints[3]] = strings[ints[22]];
        methodSpecs[ints[23]] = strings[ints[24]];
        methodSpecs[ints[25]] = strings[ints[26]];
        methodSpecs[ints[6]] = strings[ints[27]];
        methodSpecs[ints[28]] = strings[ints[29]];
        methodSpecs[ints[13]] = strings[ints[30]];
        methodSpecs[ints[18]] = strings[ints[31]];
        methodSpecs[ints[9]] = strings[ints[32]];
        methodSpecs[ints[32]] = strings[ints[25]];
        methodSpecs[ints[11]] = strings[ints[17]];
        methodSpecs[ints[2]] = strings[ints[33]];
        methodSpecs[ints[5]] = strings[ints[34]];
        methodSpecs[ints[12]] = strings[ints[19]];
        methodSpecs[ints[20]] = strings[ints[23]];
        methodSpecs[ints[34]] = strings[ints[35]];
        methodSpecs[ints[8]] = strings[ints[28]];
        methodSpecs[ints[14]] = strings[ints[16]];
        methodSpecs[ints[26]] = strings[ints[36]];
        methodSpecs[ints[0]] = strings[ints[37]];
        methodSpecs[ints[33]] = strings[ints[38]];
        methodSpecs[ints[29]] = strings[ints[39]];
        methodSpecs[ints[15]] = strings[ints[40]];
        methodSpecs[ints[21]] = strings[ints[41]];
        methodSpecs[ints[22]] = strings[ints[42]];
        methodSpecs[ints[10]] = strings[ints[43]];
        methodSpecs[ints[35]] = strings[ints[44]];
        methodSpecs[ints[31]] = strings[ints[45]];
        methodSpecs[ints[24]] = strings[ints[46]];
        methodSpecs[ints[30]] = strings[ints[47]];
        methodSpecs[ints[7]] = strings[ints[48]];
        methodSpecs[ints[27]] = strings[ints[49]];
        methodSpecs[ints[4]] = strings[ints[50]];
        // One-slot table, since ints[1] is 1; String.class is its single entry.
        classTable = new Class [ints[1]];
        classTable[ints[0]] = String.class;
    }
    /**
     * Builds the 52-entry index table from constant expressions. In Java, + and - bind tighter
     * than ^, so each line reduces to one fixed int when it runs.
     */
    private static void initInts(){
        ints = new int [52];
        ints[0] = (126 + 92 - 177 + 90 ^ 109 + 99 - 53 + 11) & (69 + 95 - 126 + 89 ^ (0xe0 ^ 0xba) ^ -" ".length());
        // The lengths of literal strings holding one, two and three spaces give 1, 2 and 3 for
        // ints[1] to ints[3]; bootstrap uses these as part positions and kind lengths.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        // From here most entries XOR two sums, and the sums are computed first; with made-up
        // numbers, 1 + 2 ^ 4 + 0 is 3 ^ 4, which is 7.
        ints[4] = 90 + 113 - 92 + 29 ^ 101 + 17 - 74 + 92;
        ints[5] = 0x5d ^ 0x58;
        ints[6] = 0x67 ^ 0xb ^ (0x5e ^ 0x34);
        ints[7] = 0xbd ^ 0xba;
        ints[8] = 0x91 ^ 0x99;
        ints[9] = 0x57 ^ 0x58 ^ (0x5a ^ 0x5c);
        ints[10] = 130 + 112 - 102 + 60 ^ 36 + 107 - 56 + 107;
        ints[11] = 0x2d ^ 0x42 ^ (0x45 ^ 0x21);
        ints[12] = 0x60 ^ 0x6c;
        ints[13] = 0x22 ^ 0x2f;
        ints[14] = 0xa3 ^ 0xbb ^ (0x1b ^ 0xd);
        ints[15] = 5 ^ 0x44 ^ (0x74 ^ 0x3a);
        ints[16] = 0 + 29 - 12 + 128 ^ 171 + 128 - 136 + 15;
        ints[17] = 113 + 25 - 4 + 48 ^ 127 + 89 - 109 + 63;
        ints[18] = 0x4d ^ 0x5d;
        ints[19] = 0x3b ^ 0x24;
        ints[20] = 0x54 ^ 0x45;
        ints[21] = 0xb2 ^ 0x9d ^ (0xfc ^ 0xc1);
        ints[22] = 0x43 ^ 0x50;
        ints[23] = 0x21 ^ 1;
        ints[24] = 0xd ^ 0x19;
        ints[25] = 0x9c ^ 0x97 ^ (0xbc ^ 0xac);
        ints[26] = 153 + 142 - 207 + 80 ^ 32 + 156 - 135 + 136;
        ints[27] = 0xae ^ 0x8b ^ (0x20 ^ 0x13);
        ints[28] = 0x6c ^ 0x4e;
        ints[29] = 0x1a ^ 0xd;
        ints[30] = 0xd ^ 0x15;
        ints[31] = 0xac ^ 0xb5;
        ints[32] = 0xab ^ 0xb1;
        ints[33] = 0x1a ^ 7;
        ints[34] = 0x69 ^ 0x77;
        ints[35] = 0x9f ^ 0xa1 ^ (0x36 ^ 0x29);
        ints[36] = 117 + 39 - 94 + 74 ^ 97 + 144 - 180 + 111;
        ints[37] = 0xbd ^ 0x98;
        ints[38] = 0xdf ^ 0x8e ^ (0xb4 ^ 0xc3);
        ints[39] = 0xe4 ^ 0xc3;
        ints[40] = 44 + 54 - -7 + 24 ^ 145 + 150 - 287 + 161;
        ints[41] = 0x24 ^ 0xd;
        ints[42] = 136 + 82 - 212 + 137 ^ 17 + 65 - 75 + 158;
        ints[43] = 40 + 54 - -27 + 116 ^ 168 + 187 - 244 + 87;
        ints[44] = 0xb2 ^ 0x9a ^ (0x22 ^ 0x26);
        ints[45] = 0x92 ^ 0xbf;
        ints[46] = 0x24 ^ 0xa;
        ints[47] = 0xb5 ^ 0x92 ^ (0x6d ^ 0x65);
        ints[48] = 0xb0 ^ 0x80;
        ints[49] = 187 + 171 - 140 + 29 ^ 115 + 124 - 140 + 99;
        ints[50] = 0x2f ^ 1 ^ (0x61 ^ 0x7d);
        // ints[51] sizes the strings array, so it must be larger than every index initStrings
        // writes.
        ints[51] = 0x9c ^ 0xaf;
    }
    /**
     * Decodes Base64 into UTF-8 text, then XORs each char with the key's chars in a repeating
     * cycle. For a three-char decoded text and a two-char key k0 k1, the chars are XORed with k0,
     * k1 and k0.
     */
    private static String decodeXor(String encoded, String key){
        // The decoded bytes are read back as UTF-8 text, so the XOR below works on chars, not
        // bytes. Input that is not valid Base64 throws IllegalArgumentException, which is not
        // caught here and would fail class initialisation.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder builder  = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars;
        int length = (chars = encoded.toCharArray()).length;
        for(int i = ints[0]; i < length; ++i) {
            char c = chars[i];
            // Taking keyIndex modulo the key length wraps the key around. XOR of two chars yields
            // an int, so the cast turns it back into a char.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }
    /**
     * Decrypts a Base64 DES ciphertext. The key is built by hashing strKey and keeping the first
     * ints[8] bytes of the digest. Any failure, such as a wrong key, bad padding or bad Base64, is
     * printed and returns null, so the matching strings slot stays null.
     */
    private static String decryptDes(String strEncrypted, String strKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(strKey.getBytes(StandardCharsets.UTF_8)), ints[8]),"DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], key);
            // doFinal decrypts the whole payload in one pass and removes the padding; the
            // resulting bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(strEncrypted.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs after a player logs in. It leaves the player alone when the boolean check returns true,
     * or when the first count is below the second. Otherwise it builds a text and passes it, with
     * the player, to the void target in cell 34.
     */
    @Override
    public void onPostJoin(ProxiedPlayer player, PostLoginEvent event) {
        // The check receives the player and the text at strings[ints[8]] and is linked through
        // cell 0; a true result ends the handler at once.
        if(isExempt(player, strings[ints[8]])) return;
        // The left count comes through cells 5, 4, 3 and 2, and the right count through cells 8, 7
        // and 6. With 40 and 50 the method returns; with 50 and 50, or 51 and 50, it goes on. Each
        // chain fetches its own objects rather than sharing one.
        if(getOnlinePlayerCount(getProxy(getBungeeCore(getCloudCore())))<getMaxPlayerCount(asBungeeCore(fetchCloudCore()))) return;
        // Java evaluates the innermost call first, so the pieces reach the builder targets in this
        // order: getText1 to getText4, strings[ints[9]], getText5, strings[ints[10]], getText6,
        // strings[ints[11]], getText7, strings[ints[12]], getText8, strings[ints[13]], getText9
        // and strings[ints[14]]. Cell 9 then turns the builder into the message.
        String kickMessage = buildMessage(appendText1(appendText2(appendText3(appendText4(appendText5(appendText6(appendText7(appendText8(appendText9(appendText10(appendText11(appendText12(appendText13(appendText14(appendText15(new StringBuilder(), getText1()),getText2()),getText3()),getText4()),strings[ints[9]]),getText5()),strings[ints[10]]),getText6()),strings[ints[11]]),getText7()),strings[ints[12]]),getText8()),strings[ints[13]]),getText9()),strings[ints[14]]));
        // The player and the message go to the (ProxiedPlayer,String)void target in cell 34.
        disconnect(player, kickMessage);
    }
    /**
     * Works like decryptDes but uses the full digest as the raw key bytes without shortening it; a
     * failure is printed and returns null.
     */
    private static String decryptRaw(String encrypted, String key){
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),"");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 again, which is Cipher.DECRYPT_MODE.
            cipher.init(ints[2], keySpec);
            return
            new
            String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        }
        catch(Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Rewrites the ServerPing in four steps (favicon, description, sample players, protocol entry)
     * and then hands the ping to the event through cell 84. The steps always run in this order,
     * and each step fetches the module object it needs anew through its own cell.
     */
    @Override
    public void onProxiedPing(ServerPing ping, PendingConnection connection, ProxyPingEvent event) {
        // The favicon step runs only when the Object from cells 36 and 35 is not null. The value
        // actually set comes from a second call through cells 39 and 38 and is cast to Favicon, so
        // any other type there throws ClassCastException.
        if(getFaviconHolder(getMotdModule()) != null) {
            setFavicon(ping, (Favicon)getFaviconData(findMotdModule()));
        }

        // The builder calls run innermost first: cell 44 receives the text from cells 46 and 45,
        // cell 43 receives strings[ints[0]], and cell 42 receives the text from cells 48 and 47.
        // Cell 41 turns the builder into the string that cell 40 puts on the ping. If those
        // targets append, the pieces "A", " " and "B" would give "A B".
        setDescription(ping, buildDescription(appendDescription1(appendDescription2(appendDescription3(new StringBuilder(),getDescriptionText(resolveMotdModule())),strings[ints[0]]),getDescriptionSource(lookupMotdModule()))));

        // The sample list is replaced only when the boolean from cells 50 and 49 is true.
        if(isPlayerInfoEnabled(fetchMotdModule())) {
            // Builds four entries. Each pairs the String that a one-argument target makes from one
            // of strings[ints[1]] to strings[ints[4]] with a UUID from a no-argument target. The
            // names come from cells 51, 53, 55 and 57, and the UUIDs from cells 52, 54, 56 and 58.
            ServerPing.PlayerInfo[] playerInfo = new ServerPing.PlayerInfo[]{new ServerPing.PlayerInfo(createPlayerName1(strings[ints[1]]), randomUuid1()), new ServerPing.PlayerInfo(createPlayerName2(strings[ints[2]]), randomUuid2()), new ServerPing.PlayerInfo(createPlayerName3(strings[ints[3]]), randomUuid3()), new ServerPing.PlayerInfo(createPlayerName4(strings[ints[4]]), randomUuid4())};
            ServerPing.Players players;
            // The Players object read from the ping through cell 59 is changed by cell 60 and then
            // written back through cell 61, so the ping holds the updated object.
            setSamplePlayers(players = getPlayers(ping), playerInfo);
            setPlayers(ping, players);
        }

        // Maintenance takes priority: when the boolean from cells 63 and 62 is true, the override
        // branch is skipped even if its own flag is set.
        if(isMaintenanceEnabled(getMaintenanceModule())) {
            // The new Protocol's number is the current one, read through cells 66 and 65, minus
            // ints[1], which is 1; a current value of 763 becomes 762. Its name is
            // strings[ints[5]], and cell 64 sets it on the ping.
            setProtocol(ping, new ServerPing.Protocol(strings[ints[5]], getProtocolVersion(getProtocol(ping))-ints[1]));
        } else if(isProtocolOverrideEnabled(loadMotdModule())) {
            // The name pieces go in innermost first: strings[ints[6]], the int from cells 78, 77
            // and 76, strings[ints[7]], then the int from cells 81, 80 and 79. Cell 71 builds the
            // string and cell 70 maps it; with pieces "P", 12, "/" and 100 appended, the name
            // would be P12/100. The number is the ping's protocol, read through cells 83 and 82,
            // minus 1.
            setProtocolOverride(ping, new ServerPing.Protocol(createProtocolName(buildProtocolText(appendProtocolVersion(appendProtocolName(appendProtocolNumber(appendProtocolText(new StringBuilder(), strings[ints[6]]), countPlayerSlots(toBungeeCore(loadCloudCore()))), strings[ints[7]]), countMaxPlayers(castBungeeCore(resolveCloudCore()))))), getProtocolNumber(getPingProtocol(ping))-ints[1]));
        }

        // Runs on every path, so the ping is handed to the event even when no optional step
        // applied.
        updatePing(event, ping);

    }

    /**
     * The first of the linking helpers; the others follow the same pattern with their own cell and
     * MethodType. On first use it calls link with the shared bootstrap handle, a Lookup for this
     * class, a name string and the exact (ProxiedPlayer,String)boolean type, and stores the result
     * in cell 0.
     */
    private static boolean isExempt(ProxiedPlayer proxiedPlayer, String key) {
        Linkage linkage;
        // A null cell means not linked yet. A filled cell is never reset, so a good link and a
        // failure are both kept for the life of the class.
        if((linkage = Linkage.cells.get(0)) == null) {
            try {
                // keep stores only into an empty cell; if two threads race, both use whichever
                // Linkage was stored first and the other result is dropped.
                linkage = Linkage.keep(0, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", isExemptType()), null);
            } catch (LinkageError linkageError) {
                // A linking failure is cached too, so every later call rethrows the same error
                // from get instead of trying to link again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }

        try {
            // invokeExact needs the call's static type to match the target exactly. The (boolean)
            // cast and the two argument types form (ProxiedPlayer,String)boolean, which link has
            // already checked against the target.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(proxiedPlayer, key);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target or get threw, checked or unchecked, without
            // wrapping it; the throw keyword only tells the compiler this path ends.
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Returns the handle to the bootstrap method, found once and kept in cell 1 for all other
     * helpers to share; cell 1 therefore holds a MethodHandle, not a CallSite.
     */
    private static MethodHandle getBootstrap() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(1))==null) {
            try {
                // Looks up a static method of this class with the
                // (Lookup,String,MethodType)CallSite type from bootstrapType.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ProxiedEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflection failures are converted into LinkageErrors by failure, so they can be
                // cached and rethrown like any other link error.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed, so the first link in every helper then
        // fails with that same error.
        return (MethodHandle) linkage.get();
    }

    /**
     * The standard bootstrap shape: the caller's Lookup, a name and the requested type, returning
     * a CallSite.
     */
    private static MethodType bootstrapType(){
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    /**
     * The exact type for cell 0. Link compares the call site's target type to it with equals, so
     * any mismatch surfaces as a WrongMethodTypeException wrapped in BootstrapMethodError.
     */
    private static MethodType isExemptType(){
        Class<?>[] parameters = {ProxiedPlayer.class, String.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }
    /**
     * Links cell 2 with (ProxyServer)int and returns that int; in onPostJoin it is the left side
     * of the comparison.
     */
    private static int getOnlinePlayerCount(ProxyServer proxyServer) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(2)) == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getOnlinePlayerCountType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }

        try {
            // The (int) cast keeps the call type at (ProxyServer)int, as invokeExact requires.
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(proxyServer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getOnlinePlayerCountType(){
        Class<?>[] parameters = {ProxyServer.class};
        return MethodType.methodType(int.class, parameters);
    }
    /**
     * Cell 3, (BungeeCore)ProxyServer; its result is the argument for cell 2.
     */
    private static ProxyServer getProxy(BungeeCore bungeeCore) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(3)) == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getProxyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }

        try {
            return (ProxyServer) ((CallSite)linkage.get()).getTarget().invokeExact(bungeeCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getProxyType(){
        Class<?>[] parameters = {BungeeCore.class};
        return MethodType.methodType(ProxyServer.class, parameters);
    }
    /**
     * Cell 4, (CloudBasedCore)BungeeCore. Cells 7, 77 and 80 share this type but are linked
     * separately, so each can bind to a different member.
     */
    private static BungeeCore getBungeeCore(CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(4)) == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getBungeeCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }

        try {
            return (BungeeCore) ((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getBungeeCoreType(){
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BungeeCore.class, parameters);
    }
    /**
     * Cell 5 takes no arguments and returns a CloudBasedCore; it starts the left-hand chain in
     * onPostJoin. Cells 8, 78 and 81 use the same type for the other chains.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(5)) == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }

        try {
            // With no arguments the call type is ()CloudBasedCore, so only a static method or a
            // static getter can fit, not an instance member.
            return (CloudBasedCore) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getCloudCoreType(){
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }
    /**
     * Cell 6, (BungeeCore)int; it gives the right side of the comparison in onPostJoin. Cells 76
     * and 79 share the type.
     */
    private static int getMaxPlayerCount(BungeeCore bungeeCore) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(6)) == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMaxPlayerCountType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(bungeeCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getMaxPlayerCountType(){
        Class<?>[] parameters = {BungeeCore.class};
        return MethodType.methodType(int.class, parameters);
    }
    /**
     * Cell 7; its result is the argument for cell 6.
     */
    private static BungeeCore asBungeeCore(CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(7)) == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getBungeeCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }

        try {
            return (BungeeCore) ((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 8 starts the right-hand chain and fetches its own object, independent of cell 5's
     * result.
     */
    private static CloudBasedCore fetchCloudCore() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(8)) == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 9, (StringBuilder)String, turns the finished builder into the message. Cells 41 and 71
     * share the type.
     */
    private static String buildMessage(StringBuilder stringBuilder) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(9)) == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Shared by cells 9, 41 and 71.
     */
    private static MethodType buildStringType(){
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 10 is the outermost builder step in onPostJoin, so it receives the last piece,
     * strings[ints[14]]. Cells 10 to 24 all take (StringBuilder,String) and return the builder
     * that the next outer call receives.
     */
    private static StringBuilder appendText1(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(10)) == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Shared by every string builder step: cells 10 to 24, 42 to 44, 73 and 75.
     */
    private static MethodType appendTextType(){
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }
    /**
     * Cell 11 receives getText9's result.
     */
    private static StringBuilder appendText2(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(11)) == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 12 receives strings[ints[13]].
     */
    private static StringBuilder appendText3(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(12)) == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 13 receives getText8's result.
     */
    private static StringBuilder appendText4(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(13)) == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 14 receives strings[ints[12]].
     */
    private static StringBuilder appendText5(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(14)) == null) {
            try {
                linkage = Linkage.keep(14, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 15 receives getText7's result.
     */
    private static StringBuilder appendText6(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(15)) == null) {
            try {
                linkage = Linkage.keep(15, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 16 receives strings[ints[11]].
     */
    private static StringBuilder appendText7(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(16)) == null) {
            try {
                linkage = Linkage.keep(16, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 17 receives getText6's result.
     */
    private static StringBuilder appendText8(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(17)) == null) {
            try {
                linkage = Linkage.keep(17, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 18 receives strings[ints[10]].
     */
    private static StringBuilder appendText9(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(18)) == null) {
            try {
                linkage = Linkage.keep(18, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 19 receives getText5's result.
     */
    private static StringBuilder appendText10(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(19)) == null) {
            try {
                linkage = Linkage.keep(19, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 20 receives strings[ints[9]].
     */
    private static StringBuilder appendText11(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(20)) == null) {
            try {
                linkage = Linkage.keep(20, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 21 receives getText4's result.
     */
    private static StringBuilder appendText12(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(21)) == null) {
            try {
                linkage = Linkage.keep(21, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 22 receives getText3's result.
     */
    private static StringBuilder appendText13(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(22)) == null) {
            try {
                linkage = Linkage.keep(22, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 23 receives getText2's result.
     */
    private static StringBuilder appendText14(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(23)) == null) {
            try {
                linkage = Linkage.keep(23, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 24 is the innermost step: it gets the new empty StringBuilder and getText1's result, so
     * it runs first.
     */
    private static StringBuilder appendText15(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(24)) == null) {
            try {
                linkage = Linkage.keep(24, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 25, ()String, supplies the first piece of the message. Cells 26 to 33 share this type
     * for the later pieces.
     */
    private static String getText1() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(25)) == null) {
            try {
                linkage = Linkage.keep(25, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * The no-argument String type shared by cells 25 to 33.
     */
    private static MethodType getTextType(){
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 26 gives the second piece, which goes to cell 23.
     */
    private static String getText2() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(26)) == null) {
            try {
                linkage = Linkage.keep(26, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 27 gives the third piece, which goes to cell 22.
     */
    private static String getText3() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(27)) == null) {
            try {
                linkage = Linkage.keep(27, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 28 gives the fourth piece, which goes to cell 21.
     */
    private static String getText4() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(28)) == null) {
            try {
                linkage = Linkage.keep(28, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 29's piece goes to cell 19, after strings[ints[9]].
     */
    private static String getText5() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(29)) == null) {
            try {
                linkage = Linkage.keep(29, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 30's piece goes to cell 17.
     */
    private static String getText6() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(30)) == null) {
            try {
                linkage = Linkage.keep(30, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 31's piece goes to cell 15.
     */
    private static String getText7() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(31)) == null) {
            try {
                linkage = Linkage.keep(31, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 32's piece goes to cell 13.
     */
    private static String getText8() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(32)) == null) {
            try {
                linkage = Linkage.keep(32, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 33 gives the last fetched piece, which goes to cell 11 before the final
     * strings[ints[14]].
     */
    private static String getText9() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(33)) == null) {
            try {
                linkage = Linkage.keep(33, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 34, (ProxiedPlayer,String)void, receives the player and the built message as the last
     * step of onPostJoin.
     */
    private static void disconnect(ProxiedPlayer proxiedPlayer, String s) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(34)) == null) {
            try {
                linkage = Linkage.keep(34, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", disconnectType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(proxiedPlayer, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * With a void return, the call in disconnect has no cast; adding one would change the call
     * type and make invokeExact fail.
     */
    private static MethodType disconnectType(){
        Class<?>[] parameters = {ProxiedPlayer.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 35, (MOTDModule)Object; onProxiedPing only checks its result for null.
     */
    private static Object getFaviconHolder(MOTDModule motdModule) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(35))==null) {
            try {
                linkage = Linkage.keep(35, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getFaviconHolderType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }

        try {
            return (Object) ((CallSite)linkage.get()).getTarget().invokeExact(motdModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Shared by cells 35 and 38.
     */
    private static MethodType getFaviconHolderType(){
        Class<?>[] parameters = {MOTDModule.class};
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Cell 36, ()MOTDModule, supplies the argument for cell 35. Cells 39, 46, 48, 50 and 68 share
     * this type, and each fetches the module separately.
     */
    private static MOTDModule getMotdModule() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(36))==null) {
            try {
                linkage = Linkage.keep(36, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMotdModuleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }

        try {
            return (MOTDModule) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getMotdModuleType(){
        Class<?>[] parameters = {};
        return MethodType.methodType(MOTDModule.class, parameters);
    }
    /**
     * Cell 37, (ServerPing,Favicon)void; receives the value from cell 38 after the cast to
     * Favicon.
     */
    private static void setFavicon(ServerPing serverPing, Favicon favicon) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(37))==null) {
            try {
                linkage = Linkage.keep(37, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", setFaviconType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(serverPing, favicon);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType setFaviconType(){
        Class<?>[] parameters = {ServerPing.class, Favicon.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 38; its Object result is cast to Favicon in onProxiedPing before being passed to cell
     * 37.
     */
    private static Object getFaviconData(MOTDModule motdModule) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(38))==null) {
            try {
                linkage = Linkage.keep(38, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getFaviconHolderType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }

        try {
            return (Object) ((CallSite)linkage.get()).getTarget().invokeExact(motdModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 39 supplies the argument for cell 38.
     */
    private static MOTDModule findMotdModule() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(39))==null) {
            try {
                linkage = Linkage.keep(39, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMotdModuleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }

        try {
            return (MOTDModule) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 40, (ServerPing,String)void, receives the built description.
     */
    private static void setDescription(ServerPing serverPing, String s) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(40))==null) {
            try {
                linkage = Linkage.keep(40, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", setDescriptionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(serverPing, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType setDescriptionType(){
        Class<?>[] parameters = {ServerPing.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 41 turns the description builder into a String.
     */
    private static String buildDescription(StringBuilder stringBuilder) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(41))==null) {
            try {
                linkage = Linkage.keep(41, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 42 is the outermost description step and receives the text from cell 47.
     */
    private static StringBuilder appendDescription1(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(42))==null) {
            try {
                linkage = Linkage.keep(42, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 43 receives strings[ints[0]], which sits between the two module texts.
     */
    private static StringBuilder appendDescription2(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(43))==null) {
            try {
                linkage = Linkage.keep(43, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 44 is the innermost description step; it gets the empty builder and the text from cell
     * 45.
     */
    private static StringBuilder appendDescription3(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(44))==null) {
            try {
                linkage = Linkage.keep(44, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 45, (MOTDModule)String, gives the first description text.
     */
    private static String getDescriptionText(MOTDModule motdModule) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(45))==null) {
            try {
                linkage = Linkage.keep(45, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getDescriptionTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(motdModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Shared by cells 45 and 47.
     */
    private static MethodType getDescriptionTextType(){
        Class<?>[] parameters = {MOTDModule.class};
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 46 supplies the module for cell 45.
     */
    private static MOTDModule resolveMotdModule() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(46))==null) {
            try {
                linkage = Linkage.keep(46, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMotdModuleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }

        try {
            return (MOTDModule) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 47 has the same type as cell 45 but is linked on its own; it gives the last description
     * piece.
     */
    private static String getDescriptionSource(MOTDModule motdModule) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(47))==null) {
            try {
                linkage = Linkage.keep(47, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getDescriptionTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(motdModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 48 supplies the module for cell 47.
     */
    private static MOTDModule lookupMotdModule() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(48))==null) {
            try {
                linkage = Linkage.keep(48, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMotdModuleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(48, null, linkageError);
            }
        }

        try {
            return (MOTDModule) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 49, (MOTDModule)boolean, decides whether the sample player step runs.
     */
    private static boolean isPlayerInfoEnabled(MOTDModule motdModule) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(49))==null) {
            try {
                linkage = Linkage.keep(49, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", isPlayerInfoEnabledType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(49, null, linkageError);
            }
        }

        try {
            return (boolean) ((CallSite)linkage.get()).getTarget().invokeExact(motdModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Shared by cells 49 and 67, which are both boolean tests on the module.
     */
    private static MethodType isPlayerInfoEnabledType(){
        Class<?>[] parameters = {MOTDModule.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }
    /**
     * Cell 50 supplies the module for cell 49.
     */
    private static MOTDModule fetchMotdModule() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(50))==null) {
            try {
                linkage = Linkage.keep(50, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMotdModuleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(50, null, linkageError);
            }
        }

        try {
            return (MOTDModule) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 51, (String)String, is given strings[ints[1]] for the first sample entry's name. Cells
     * 53, 55, 57 and 70 share the type.
     */
    private static String createPlayerName1(String s) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(51))==null) {
            try {
                linkage = Linkage.keep(51, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", createPlayerNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(51, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Shared by cells 51, 53, 55, 57 and 70.
     */
    private static MethodType createPlayerNameType(){
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 52, ()UUID, gives the id for the first sample entry. Cells 54, 56 and 58 use the same
     * type but are linked separately.
     */
    private static UUID randomUuid1() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(52))==null) {
            try {
                linkage = Linkage.keep(52, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", randomUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(52, null, linkageError);
            }
        }

        try {
            return (UUID) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType randomUuidType(){
        Class<?>[] parameters = {};
        return MethodType.methodType(UUID.class, parameters);
    }
    /**
     * Cell 53 gives the second entry's name, from strings[ints[2]].
     */
    private static String createPlayerName2(String s) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(53))==null) {
            try {
                linkage = Linkage.keep(53, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", createPlayerNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(53, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 54 gives the second entry's id.
     */
    private static UUID randomUuid2() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(54))==null) {
            try {
                linkage = Linkage.keep(54, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", randomUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(54, null, linkageError);
            }
        }

        try {
            return (UUID) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 55 gives the third entry's name, from strings[ints[3]].
     */
    private static String createPlayerName3(String s) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(55))==null) {
            try {
                linkage = Linkage.keep(55, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", createPlayerNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(55, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 56 gives the third entry's id.
     */
    private static UUID randomUuid3() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(56))==null) {
            try {
                linkage = Linkage.keep(56, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", randomUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(56, null, linkageError);
            }
        }

        try {
            return (UUID) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 57 gives the fourth entry's name, from strings[ints[4]].
     */
    private static String createPlayerName4(String s) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(57))==null) {
            try {
                linkage = Linkage.keep(57, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", createPlayerNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(57, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 58 gives the fourth entry's id.
     */
    private static UUID randomUuid4() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(58))==null) {
            try {
                linkage = Linkage.keep(58, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", randomUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(58, null, linkageError);
            }
        }

        try {
            return (UUID) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 59, (ServerPing)ServerPing.Players; its result is changed by cell 60 and then written
     * back by cell 61.
     */
    private static ServerPing.Players getPlayers(ServerPing serverPing) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(59))==null) {
            try {
                linkage = Linkage.keep(59, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getPlayersType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(59, null, linkageError);
            }
        }

        try {
            return (ServerPing.Players) ((CallSite)linkage.get()).getTarget().invokeExact(serverPing);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getPlayersType(){
        Class<?>[] parameters = {ServerPing.class};
        return MethodType.methodType(ServerPing.Players.class, parameters);
    }
    /**
     * Cell 60, (Players,PlayerInfo[])void, receives the four-entry array built in onProxiedPing.
     */
    private static void setSamplePlayers(ServerPing.Players players, ServerPing.PlayerInfo[] playerInfos) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(60))==null) {
            try {
                linkage = Linkage.keep(60, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", setSamplePlayersType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(60, null, linkageError);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(players, playerInfos);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * The parameter type must be exactly PlayerInfo[] for the equality check in link to accept the
     * target.
     */
    private static MethodType setSamplePlayersType(){
        Class<?>[] parameters = {ServerPing.Players.class, ServerPing.PlayerInfo[].class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 61 writes the Players object back onto the ping.
     */
    private static void setPlayers(ServerPing serverPing, ServerPing.Players players) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(61))==null) {
            try {
                linkage = Linkage.keep(61, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", setPlayersType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(61, null, linkageError);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(serverPing, players);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType setPlayersType(){
        Class<?>[] parameters = {ServerPing.class, ServerPing.Players.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 62, (MaintenanceModule)boolean, decides whether the first protocol branch runs.
     */
    private static boolean isMaintenanceEnabled(MaintenanceModule maintenanceModule) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(62))==null) {
            try {
                linkage = Linkage.keep(62, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", isMaintenanceEnabledType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(62, null, linkageError);
            }
        }

        try {
            return (boolean) ((CallSite)linkage.get()).getTarget().invokeExact(maintenanceModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType isMaintenanceEnabledType(){
        Class<?>[] parameters = {MaintenanceModule.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }
    /**
     * Cell 63 supplies the argument for cell 62.
     */
    private static MaintenanceModule getMaintenanceModule() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(63))==null) {
            try {
                linkage = Linkage.keep(63, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMaintenanceModuleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(63, null, linkageError);
            }
        }

        try {
            return (MaintenanceModule) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getMaintenanceModuleType(){
        Class<?>[] parameters = {};
        return MethodType.methodType(MaintenanceModule.class, parameters);
    }
    /**
     * Cell 64, (ServerPing,Protocol)void, is used in the maintenance branch; cell 69 shares its
     * type for the other branch.
     */
    private static void setProtocol(ServerPing serverPing, ServerPing.Protocol protocol) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(64))==null) {
            try {
                linkage = Linkage.keep(64, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", setProtocolType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(64, null, linkageError);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(serverPing, protocol);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType setProtocolType(){
        Class<?>[] parameters = {ServerPing.class, ServerPing.Protocol.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 65, (Protocol)int, reads the number the maintenance branch lowers by one. Cell 82
     * shares the type.
     */
    private static int getProtocolVersion(ServerPing.Protocol protocol) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(65))==null) {
            try {
                linkage = Linkage.keep(65, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getProtocolNumberType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(65, null, linkageError);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(protocol);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Integer.TYPE is the same class as int.class used elsewhere, so these types compare equal in
     * link.
     */
    private static MethodType getProtocolNumberType(){
        Class<?>[] parameters = {ServerPing.Protocol.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }
    /**
     * Cell 66, (ServerPing)Protocol, gives the protocol read in the maintenance branch. Cell 83
     * shares the type.
     */
    private static ServerPing.Protocol getProtocol(ServerPing serverPing) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(66))==null) {
            try {
                linkage = Linkage.keep(66, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getProtocolType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(66, null, linkageError);
            }
        }

        try {
            return (ServerPing.Protocol) ((CallSite)linkage.get()).getTarget().invokeExact(serverPing);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getProtocolType(){
        Class<?>[] parameters = {ServerPing.class};
        return MethodType.methodType(ServerPing.Protocol.class, parameters);
    }
    /**
     * Cell 67 is the boolean test on the module, reached only when maintenance is off.
     */
    private static boolean isProtocolOverrideEnabled(MOTDModule motdModule) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(67))==null) {
            try {
                linkage = Linkage.keep(67, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", isPlayerInfoEnabledType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(67, null, linkageError);
            }
        }

        try {
            return (boolean) ((CallSite)linkage.get()).getTarget().invokeExact(motdModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 68 supplies the module for cell 67.
     */
    private static MOTDModule loadMotdModule() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(68))==null) {
            try {
                linkage = Linkage.keep(68, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMotdModuleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(68, null, linkageError);
            }
        }

        try {
            return (MOTDModule) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 69 sets the protocol built in the override branch.
     */
    private static void setProtocolOverride(ServerPing serverPing, ServerPing.Protocol protocol) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(69))==null) {
            try {
                linkage = Linkage.keep(69, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", setProtocolType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(69, null, linkageError);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(serverPing, protocol);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 70, (String)String, takes the built override name; its result becomes the Protocol's
     * name.
     */
    private static String createProtocolName(String s) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(70))==null) {
            try {
                linkage = Linkage.keep(70, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", createPlayerNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(70, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 71 turns the override builder into a String.
     */
    private static String buildProtocolText(StringBuilder stringBuilder) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(71))==null) {
            try {
                linkage = Linkage.keep(71, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(71, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 72 is the outermost override step, typed (StringBuilder,int)StringBuilder; it receives
     * the int from cell 79.
     */
    private static StringBuilder appendProtocolVersion(StringBuilder stringBuilder, int n) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(72))==null) {
            try {
                linkage = Linkage.keep(72, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(72, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * The int-taking builder type shared by cells 72 and 74; passing a primitive int keeps the
     * call type exact for invokeExact.
     */
    private static MethodType appendIntType(){
        Class<?>[] parameters = {StringBuilder.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, parameters);
    }
    /**
     * Cell 73 receives strings[ints[7]].
     */
    private static StringBuilder appendProtocolName(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(73))==null) {
            try {
                linkage = Linkage.keep(73, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(73, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 74 receives the int from cell 76.
     */
    private static StringBuilder appendProtocolNumber(StringBuilder stringBuilder, int n) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(74))==null) {
            try {
                linkage = Linkage.keep(74, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(74, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 75 is the innermost override step; it gets the empty builder and strings[ints[6]].
     */
    private static StringBuilder appendProtocolText(StringBuilder stringBuilder, String text) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(75))==null) {
            try {
                linkage = Linkage.keep(75, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(75, null, linkageError);
            }
        }

        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(stringBuilder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 76, (BungeeCore)int, gives the first number in the override name.
     */
    private static int countPlayerSlots(BungeeCore bungeeCore) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(76))==null) {
            try {
                linkage = Linkage.keep(76, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMaxPlayerCountType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(76, null, linkageError);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(bungeeCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 77 supplies the argument for cell 76.
     */
    private static BungeeCore toBungeeCore(CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(77))==null) {
            try {
                linkage = Linkage.keep(77, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getBungeeCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(77, null, linkageError);
            }
        }

        try {
            return (BungeeCore) ((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 78 starts the chain for the first number.
     */
    private static CloudBasedCore loadCloudCore() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(78))==null) {
            try {
                linkage = Linkage.keep(78, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(78, null, linkageError);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 79 has the same type as cell 76 and gives the second number in the override name.
     */
    private static int countMaxPlayers(BungeeCore bungeeCore) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(79))==null) {
            try {
                linkage = Linkage.keep(79, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getMaxPlayerCountType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(79, null, linkageError);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(bungeeCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 80 supplies the argument for cell 79.
     */
    private static BungeeCore castBungeeCore(CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(80))==null) {
            try {
                linkage = Linkage.keep(80, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getBungeeCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(80, null, linkageError);
            }
        }

        try {
            return (BungeeCore) ((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 81 starts the chain for the second number.
     */
    private static CloudBasedCore resolveCloudCore() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(81))==null) {
            try {
                linkage = Linkage.keep(81, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(81, null, linkageError);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 82 reads the number the override branch lowers by one.
     */
    private static int getProtocolNumber(ServerPing.Protocol protocol) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(82))==null) {
            try {
                linkage = Linkage.keep(82, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getProtocolNumberType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(82, null, linkageError);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(protocol);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 83 gives the protocol read in the override branch.
     */
    private static ServerPing.Protocol getPingProtocol(ServerPing serverPing) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(83))==null) {
            try {
                linkage = Linkage.keep(83, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", getProtocolType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(83, null, linkageError);
            }
        }

        try {
            return (ServerPing.Protocol) ((CallSite)linkage.get()).getTarget().invokeExact(serverPing);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 84, (ProxyPingEvent,ServerPing)void, is the last call of onProxiedPing on every path.
     */
    private static void updatePing(ProxyPingEvent proxyPingEvent, ServerPing serverPing) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(84))==null) {
            try {
                linkage = Linkage.keep(84, Linkage.link(getBootstrap(), MethodHandles.lookup(), "", updatePingType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(84, null, linkageError);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(proxyPingEvent, serverPing);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType updatePingType(){
        Class<?>[] parameters = {ProxyPingEvent.class, ServerPing.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    // Caches each linked call site (or its linkage failure) in a fixed slot.
    private static final class Linkage {
        /**
         * Exactly 85 cells, numbered 0 to 84: one per helper plus cell 1 for the bootstrap handle.
         * A new helper needs an unused index and a larger array, otherwise get throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(85);
        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle; null when linking failed.
         */
        final Object value;
        /**
         * Non-null only for a failed link; get checks it before returning the value.
         */
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * Stores a result only into an empty cell and returns whatever the cell holds afterwards,
         * which may be another thread's earlier result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        /**
         * Rethrows the stored error on every call, so a failed cell keeps failing instead of
         * linking again.
         */
        Object get() {
            if(this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        /**
         * Calls the bootstrap with (Lookup, name, MethodType) and checks the result before it is
         * cached; arguments[2] must be the MethodType the helper will later use with invokeExact.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null from bootstrap fails this test as well, because null is not an instance
                // of any type.
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested type exactly; a target of
                // (BungeeCore)Object requested as (BungeeCore)ProxyServer is rejected here rather
                // than at invokeExact.
                if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged, so an existing LinkageError keeps its type.
                // Anything else, including the ClassCastException and WrongMethodTypeException
                // above, becomes a BootstrapMethodError, which is a LinkageError the helpers can
                // cache.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Converts a reflection exception into a LinkageError of the matching kind. A LinkageError
         * cause is reused as is; otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their Error counterparts, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original exception's own cause when it has one, else the exception
            // itself, so the stack trace leads back to the reflection failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        /**
         * Throws any Throwable without declaring it. T is inferred as RuntimeException at each
         * call site and the unchecked cast is erased, so a checked exception passes through
         * unwrapped; the RuntimeException return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
