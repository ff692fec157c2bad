/*
 * Attaches per-player handlers to a player's Netty channel pipeline for the anti-crash module, and
 * detaches them again. Nearly every call goes through a lazily linked method-handle call site. A
 * static initializer runs in three steps: it builds an int table, then a string table decoded from
 * Base64 by one of three routines, then a table of call-site specs and field types. Each private
 * static stub owns one slot in Linkage.cells. On first use a stub asks bootstrap, through
 * bootstrapHandle, for a ConstantCallSite built from a spec, caches the call site or the
 * LinkageError, and then invokes the target with invokeExact. injectListener installs a
 * PacketDecoder_1_8, an optional PacketDecompress_1_8 and a PacketListener_1_8, scheduling one
 * delayed retry for a failed decoder or listener add; uninjectListener removes handlers by name
 * only after finding them.
 */
package net.galrevik.modules.anticrash.network.v1_8_R3;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelPipeline;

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

import net.galrevik.modules.anticrash.AntiCrashModule;
import net.galrevik.modules.anticrash.AntiCrashPlayer;
import net.galrevik.modules.anticrash.network.PacketDecoder;
import net.galrevik.modules.anticrash.network.PacketInjector;
import net.galrevik.modules.anticrash.utils.Settings;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.xversions.nms.entity.craftplayer.XCraftPlayer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class PacketInjector_1_8 extends PacketInjector {
    /**
     * Filled by initInts. Array sizes, string slots, the cipher mode and the bootstrap marker
     * lengths are all read from this table, so it has to be filled before any other table.
     */
    private static int[] ints;
    /**
     * Decoded text, addressed through ints. A slot is null when its cipher routine caught an
     * exception. The entries serve as pipeline names, log message fragments, the spec delimiter
     * and the raw call-site specs.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter specs. bootstrap picks an entry by the number written in
     * the spec's third part, used directly as the array index.
     */
    private static Class[] classes;
    /**
     * One spec string per call-site index, copied out of strings by initBootstrapSpecs. bootstrap
     * splits an entry into its parts.
     */
    private static String[] bootstrapSpecs;
    /**
     * Netty channel of the player, resolved once in the constructor and never reassigned, because
     * the field is final.
     */
    public final Channel channel;

    /**
     * The order matters. initStrings sizes and indexes its array through ints, and
     * initBootstrapSpecs copies out of strings, so each step reads what the one before wrote. An
     * exception escaping here, for example from decryptXor, fails class initialization.
     */
    static
    {
        initInts();
        initStrings();
        initBootstrapSpecs();
    }

    /**
     * Removes up to three handlers: one whose name is a prefix joined with the player's name, then
     * two with fixed names. Each remove runs inside a check that a lookup by name returned
     * non-null, because Netty's ChannelPipeline.remove(String) throws NoSuchElementException for
     * an unknown name. The channel and pipeline are fetched anew for every step.
     */
    @Override
    public void uninjectListener() {
        try
        {
            // The inner append adds strings[ints[16]] to the empty builder and the outer one adds
            // the player's name. Example: prefix P and player name player1 give the handler name
            // Pplayer1.
            if (getHandler0(getPipeline1(getChannel2(this)),
                    build3(appendText4(appendText5(new StringBuilder(), strings[ints[16]]), getName6(getPlayer7(this))))) != null)
            {
                // Rebuilds the name from strings[ints[17]] rather than reusing the checked string.
                // The remove hits the handler found above only if both slots hold the same text.
                removeHandler8(getPipeline9(getChannel10(this)),
                        build11(appendText12(appendText13(new StringBuilder(), strings[ints[17]]), getName14(getPlayer15(this)))));
            }
            // The second check reads strings[ints[18]] while the remove reads strings[ints[19]].
            // Like the first pair, they match only when both slots hold the same name.
            if (getHandler16(getPipeline17(getChannel18(this)), strings[ints[18]]) != null)
            {
                removeHandler19(getPipeline20(getChannel21(this)), strings[ints[19]]);
            }
            // The third check runs whether or not the earlier checks found anything; each pair is
            // independent.
            if (getHandler22(getPipeline23(getChannel24(this)), strings[ints[20]]) != null)
            {
                removeHandler25(getPipeline26(getChannel27(this)), strings[ints[21]]);
            }
        }
        catch (Exception ex)
        {
            // The catch is for Exception only. A LinkageError cached in a stub's cell is an Error,
            // so it leaves uninjectListener uncaught. The log line joins strings[ints[22]], the
            // AntiCrashPlayer's name, strings[ints[23]] and the exception description, in that
            // order.
            logError28(build29(appendText30(appendText31(appendText32(appendText33(new StringBuilder(), strings[ints[22]]),
                    getCrashPlayerName34(getCrashPlayer35(this))), strings[ints[23]]), describe36(ex))));
        }
    }

    /**
     * Fills a 63-entry table, each entry computed from a constant expression. The rest of the
     * class reads sizes and indices only through these entries; ints[62], for instance, decides
     * how long strings is.
     */
    private static void initInts()
    {
        ints = new int[63];
        ints[0] = (0x39 ^ 0x6f) & ~(0xd4 ^ 0x82);
        // ints[1], ints[2] and ints[3] are the lengths of one, two and three spaces, so they hold
        // 1, 2 and 3.
        ints[1] = " ".length();
        // Besides indexing, ints[2] (2) is the opmode passed to Cipher.init, where 2 is
        // Cipher.DECRYPT_MODE, and the marker length bootstrap treats as a virtual method.
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x13 ^ 0x17;
        ints[5] = 6 + 47 - 20 + 152 ^ 140 + 3 - 70 + 115;
        ints[6] = 65 + 115 - 175 + 129 ^ 16 + 15 - -21 + 76;
        ints[7] = 0x90 ^ 0x97;
        ints[8] = 0x88 ^ 0x80;
        ints[9] = 0x53 ^ 0x5a;
        ints[10] = 0xb9 ^ 0xb3;
        ints[11] = 75 + 100 - 111 + 71 ^ 24 + 51 - -34 + 31;
        ints[12] = 0x99 ^ 0x95;
        ints[13] = 19 + 4 - -8 + 111 ^ 61 + 78 - 83 + 75;
        ints[14] = 0x68 ^ 0x72 ^ (0x14 ^ 0);
        ints[15] = "  ".length() ^ (0x31 ^ 0x3c);
        ints[16] = 6 ^ 0x72 ^ (0x34 ^ 0x50);
        ints[17] = 0x63 ^ 0x12 ^ (0xa0 ^ 0xc0);
        ints[18] = 0x8a ^ 0x98;
        ints[19] = 46 + 52 - 37 + 115 ^ 9 + 0 - -19 + 135;
        ints[20] = 0xac ^ 0xb8;
        ints[21] = "  ".length() ^ (0x58 ^ 0x4f);
        ints[22] = 83 + 134 - 95 + 13 ^ 101 + 84 - 120 + 80;
        ints[23] = 5 + 169 - 45 + 43 ^ 178 + 1 - 82 + 90;
        ints[24] = 0xb9 ^ 0xa1;
        ints[25] = 0x27 ^ 0x33 ^ (0x60 ^ 0x6d);
        ints[26] = 0x75 ^ 0x6f;
        ints[27] = 0x7d ^ 0x5f ^ (0x3f ^ 6);
        ints[28] = 0x42 ^ 0x5e;
        ints[29] = 0xeb ^ 0xa8 ^ (2 ^ 0x5c);
        ints[30] = 0xe ^ 0x10;
        ints[31] = 0x6e ^ 0x71;
        ints[32] = 0x29 ^ 9;
        ints[33] = 0x6a ^ 0x4b;
        ints[34] = 31 + 118 - 64 + 70 ^ 61 + 96 - 90 + 118;
        ints[35] = 0x79 ^ 0x5a;
        ints[36] = 0xa6 ^ 0x82;
        ints[37] = 2 ^ 0x27;
        ints[38] = 122 + 33 - 135 + 127 ^ 177 + 73 - 154 + 85;
        ints[39] = 0x59 ^ 0x7e;
        ints[40] = 0x6e ^ 0x46;
        ints[41] = 57 + 67 - 120 + 154 ^ 133 + 145 - 269 + 174;
        ints[42] = 0x3b ^ 0x11;
        ints[43] = 0x63 ^ 0x29 ^ (0xcb ^ 0xaa);
        ints[44] = 0x9c ^ 0xb0;
        ints[45] = 121 + 0 - 40 + 72 ^ 147 + 174 - 196 + 55;
        ints[46] = 0x75 ^ 0x5b;
        ints[47] = 0x75 ^ 0x5a;
        ints[48] = 0x13 ^ 0x23;
        ints[49] = 0x58 ^ 0x69;
        ints[50] = 0x43 ^ 0x71;
        ints[51] = 0x61 ^ 0x6c ^ (0x65 ^ 0x5b);
        ints[52] = 0x65 ^ 0x51;
        ints[53] = 0x4e ^ 0xc ^ (0x7b ^ 0xc);
        ints[54] = 0x3f ^ 9;
        ints[55] = 0x4f ^ 0x1b ^ (0xd6 ^ 0xb5);
        ints[56] = 0xfc ^ 0xa6 ^ (0x48 ^ 0x2a);
        ints[57] = 0xa2 ^ 0x9b;
        ints[58] = 0x43 ^ 0x7f ^ (0xa6 ^ 0xa0);
        ints[59] = 0x93 ^ 0xa8;
        ints[60] = 0xdd ^ 0x93 ^ (0xcc ^ 0xbe);
        ints[61] = 0xaa ^ 0x97;
        ints[62] = 0x4a ^ 0xf ^ (9 ^ 0x72);
    }

    /**
     * Decodes each slot with one of three routines, each taking Base64 input and a key text. The
     * array is ints[62] long, and the slots are addressed through ints[0] to ints[61]. A failing
     * cipher routine leaves null in its slot, while decryptXor lets its exceptions escape from the
     * static initializer.
     */
    private static void initStrings()
    {
        strings = new String[ints[62]];
        strings[ints[0]] = decryptCipher("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[2]] = decryptCipher("", "");
        strings[ints[3]] = decryptXor("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptCipher("", "");
        strings[ints[6]] = decryptXor("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[9]] = decryptCipher("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[11]] = decryptCipher("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[16]] = decryptCipher("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[18]] = decryptCipher("", "");
        strings[ints[19]] = decryptDes("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[21]] = decryptCipher("", "");
        strings[ints[22]] = decryptDes("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[24]] = decryptXor("", "");
        strings[ints[25]] = decryptXor("", "");
        strings[ints[26]] = decryptCipher("", "");
        strings[ints[27]] = decryptDes("", "");
        strings[ints[28]] = decryptCipher("", "");
        strings[ints[29]] = decryptCipher("", "");
        strings[ints[30]] = decryptXor("", "");
        strings[ints[31]] = decryptCipher("", "");
        strings[ints[32]] = decryptDes("", "");
        strings[ints[33]] = decryptXor("", "");
        strings[ints[34]] = decryptDes("", "");
        // The entries from ints[35] onward are the raw call-site specs that initBootstrapSpecs
        // copies into bootstrapSpecs. ints[34] holds the delimiter that bootstrap splits them on.
        strings[ints[35]] = decryptXor("",
                "");
        strings[ints[36]] = decryptDes("",
                "");
        strings[ints[37]] = decryptCipher("",
                "");
        strings[ints[38]] = decryptXor("",
                "");
        strings[ints[39]] = decryptDes("",
                "");
        strings[ints[40]] = decryptCipher("",
                "");
        strings[ints[41]] = decryptXor("",
                "");
        strings[ints[42]] = decryptCipher("",
                "");
        strings[ints[43]] = decryptXor("",
                "");
        strings[ints[44]] = decryptDes("",
                "");
        strings[ints[45]] = decryptCipher("",
                "");
        strings[ints[46]] = decryptXor("",
                "");
        strings[ints[47]] = decryptCipher("",
                "");
        strings[ints[48]] = decryptCipher("",
                "");
        strings[ints[49]] = decryptDes("",
                "");
        strings[ints[50]] = decryptXor("",
                "");
        strings[ints[51]] = decryptXor("",
                "");
        strings[ints[52]] = decryptCipher("",
                "");
        strings[ints[53]] = decryptCipher("",
                "");
        strings[ints[54]] = decryptDes("",
                "");
        strings[ints[55]] = decryptDes("",
                "");
        strings[ints[56]] = decryptCipher("",
                "");
        strings[ints[57]] = decryptCipher("",
                "");
        strings[ints[58]] = decryptDes("",
                "");
        strings[ints[59]] = decryptXor("",
                "");
        strings[ints[60]] = decryptCipher("",
                "");
        strings[ints[61]] = decryptDes("",
                "");
    }

    /**
     * Derives a DES key by hashing the key text's UTF-8 bytes with the named MessageDigest and
     * keeping the first ints[8] bytes. Arrays.copyOf pads with zero bytes if the digest is
     * shorter. It then decrypts the Base64-decoded input and reads the plaintext as UTF-8. Any
     * failure is printed and yields null: an unknown digest, a bad key, bad padding or malformed
     * Base64.
     */
    private static String decryptDes(String varInput, String varKey)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("")
                            .digest(varKey.getBytes(StandardCharsets.UTF_8)),
                    ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the decrypt mode, so doFinal below turns ciphertext into plaintext.
            cipher.init(ints[2], keySpec);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(varInput.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same flow as decryptDes, except that the whole digest becomes the key and the
     * key algorithm and the transformation come from the given names. A digest length the cipher
     * rejects lands in the catch and gives a null result.
     */
    private static String decryptCipher(String varInput, String varKey)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(varKey.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], keySpec);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(varInput.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each UTF-16 char with the key char at the
     * running position modulo the key length, so the key repeats. Example: with a three-char key k
     * and start offset s, the fifth input char uses k[(s + 4) % 3]. Unlike the two cipher routines
     * it has no catch, so malformed Base64 throws IllegalArgumentException to its caller.
     */
    private static String decryptXor(String varInput, String varKey)
    {
        varInput = new String(Base64.getDecoder().decode(varInput.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = varKey.toCharArray();
        // The starting offset into the key comes from ints[0] and then grows by one per input
        // char.
        int pos = ints[0];
        for (char inputChar : varInput.toCharArray())
        {
            // The XOR result is cast back to char, so it stays within 16 bits. Applying the same
            // key at the same offsets a second time restores the text.
            builder.append((char) (inputChar ^ keyChars[pos % keyChars.length]));
            pos++;
        }
        return String.valueOf(builder);
    }

    // Spec parts: owner class, member name, method descriptor or field type index,
    // and a marker whose length selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException
    {
        try
        {
            // The parsed index selects a spec, which is split on strings[ints[34]]; String.split
            // treats that delimiter as a regular expression. A non-numeric index, an index outside
            // bootstrapSpecs or a null spec throws and ends in the catch below.
            String[] specParts = bootstrapSpecs[Integer.parseInt(index)].split(strings[ints[34]]);
            // Class.forName loads and initializes the owner class by its binary name, so an owner
            // whose static initializer fails makes this link fail.
            Class<?> targetClass = Class.forName(specParts[ints[0]]);
            String targetName = specParts[ints[1]];
            // Only the length of the fourth part matters, not its characters. A length up to 2
            // means a method, and part 2 is then a descriptor. A longer one means a field, and
            // part 2 is then an index into classes.
            int typeLength = specParts[ints[3]].length();
            final MethodHandle methodHandle;
            // Example: a marker of length 2 uses findVirtual, so the handle takes the receiver as
            // its first argument. Lengths 0 and 1 use findStatic, whose handle has exactly the
            // descriptor's parameters.
            if (typeLength <= ints[2])
            {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible to that loader, or parsing throws TypeNotPresentException.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(specParts[ints[2]],
                        PacketInjector_1_8.class.getClassLoader());
                if (typeLength == ints[2])
                {
                    methodHandle = lookup.findVirtual(targetClass, targetName, methodDesc);
                }
                else
                {
                    methodHandle = lookup.findStatic(targetClass, targetName, methodDesc);
                }
            }
            else
            {
                // Example: a part 2 of 3 picks classes[3], which holds Settings.class because
                // initBootstrapSpecs stores it at ints[3], and ints[3] is 3.
                Class<?> fieldType = classes[Integer.parseInt(specParts[ints[2]])];
                // Length ints[3] (3) selects an instance getter, ints[4] a static getter and
                // ints[5] an instance setter. Any other length above 2 falls through to a static
                // setter.
                if (typeLength == ints[3])
                {
                    methodHandle = lookup.findGetter(targetClass, targetName, fieldType);
                }
                else if (typeLength == ints[4])
                {
                    methodHandle = lookup.findStaticGetter(targetClass, targetName, fieldType);
                }
                else if (typeLength == ints[5])
                {
                    methodHandle = lookup.findSetter(targetClass, targetName, fieldType);
                }
                else
                {
                    methodHandle = lookup.findStaticSetter(targetClass, targetName, fieldType);
                }
            }
            // ConstantCallSite fixes the target permanently. Because the stubs also cache the call
            // site in their cell, each cell binds its spec once and keeps that binding.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex)
        {
            // Failures are printed and null is returned. Linkage.link then sees a non-CallSite and
            // turns it into a BootstrapMethodError, which the calling stub caches.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * super(player) runs first, then the channel is resolved in two linked steps. getCraftPlayer38
     * maps the Bukkit player to an XCraftPlayer, and getNettyChannel37 asks that object for its
     * Channel.
     */
    public PacketInjector_1_8(Player player) {
        super(player);
        this.channel = getNettyChannel37(getCraftPlayer38(player));
    }

    /**
     * Copies the raw specs from strings into bootstrapSpecs, which has ints[27] slots, and then
     * builds the classes table. The assignments are not in index order; only the target index
     * matters. Must run after initStrings. An index never assigned stays null, and bootstrap then
     * fails for it.
     */
    private static void initBootstrapSpecs()
    {
        bootstrapSpecs = new String[ints[27]];
        bootstrapSpecs[ints[2]] = strings[ints[35]];
        bootstrapSpecs[ints[3]] = strings[ints[36]];
        bootstrapSpecs[ints[23]] = strings[ints[37]];
        bootstrapSpecs[ints[5]] = strings[ints[38]];
        bootstrapSpecs[ints[25]] = strings[ints[39]];
        bootstrapSpecs[ints[24]] = strings[ints[40]];
        bootstrapSpecs[ints[14]] = strings[ints[41]];
        bootstrapSpecs[ints[16]] = strings[ints[42]];
        bootstrapSpecs[ints[4]] = strings[ints[43]];
        bootstrapSpecs[ints[17]] = strings[ints[44]];
        bootstrapSpecs[ints[0]] = strings[ints[45]];
        bootstrapSpecs[ints[15]] = strings[ints[46]];
        bootstrapSpecs[ints[13]] = strings[ints[47]];
        bootstrapSpecs[ints[7]] = strings[ints[48]];
        bootstrapSpecs[ints[26]] = strings[ints[49]];
        bootstrapSpecs[ints[18]] = strings[ints[50]];
        bootstrapSpecs[ints[11]] = strings[ints[51]];
        bootstrapSpecs[ints[1]] = strings[ints[52]];
        bootstrapSpecs[ints[6]] = strings[ints[53]];
        bootstrapSpecs[ints[22]] = strings[ints[54]];
        bootstrapSpecs[ints[8]] = strings[ints[55]];
        bootstrapSpecs[ints[9]] = strings[ints[56]];
        bootstrapSpecs[ints[12]] = strings[ints[57]];
        bootstrapSpecs[ints[21]] = strings[ints[58]];
        bootstrapSpecs[ints[19]] = strings[ints[59]];
        bootstrapSpecs[ints[20]] = strings[ints[60]];
        bootstrapSpecs[ints[10]] = strings[ints[61]];
        // classes has ints[7] slots, and a spec's numeric part indexes it directly. Example: a
        // part 2 of 1 gives PacketDecoder.class and 2 gives Player.class, since ints[1] and
        // ints[2] are 1 and 2.
        classes = new Class[ints[7]];
        classes[ints[6]] = AntiCrashPlayer.class;
        classes[ints[1]] = PacketDecoder.class;
        classes[ints[3]] = Settings.class;
        classes[ints[4]] = Settings.PACKET_DECODER.class;
        classes[ints[2]] = Player.class;
        classes[ints[5]] = boolean.class;
        classes[ints[0]] = Channel.class;
    }

    /**
     * Adds the decoder, then possibly a decompressor, then the packet listener, to the player's
     * channel pipeline. The decoder and listener adds each get one delayed retry on failure; the
     * decompressor adds do not.
     */
    @Override
    public void injectListener(AntiCrashPlayer player) {
        // Returns before touching the pipeline when the module reports itself disabled. In that
        // case no decoder is created and the packetDecoder field keeps its earlier value.
        if (isDisabled39(getModule40())) return;

        // The decoder is stored in the inherited packetDecoder field before the add is tried, so
        // the field is set even when the add fails. The retry lambda captures this same instance
        // rather than making a new one.
        PacketDecoder packetDecoder = new PacketDecoder_1_8(this);
        this.packetDecoder = packetDecoder;
        try {
            // Adds the decoder under strings[ints[1]] followed by the player's name, placed
            // relative to the handler named strings[ints[0]]. If the bound pipeline method rejects
            // the add, for example because the reference handler is missing or the name is taken,
            // the exception reaches the catch unchanged through Linkage.pass.
            addHandler41(getPipeline42(getChannel43(this)), strings[ints[0]],
                    build44(appendText45(appendText46(new StringBuilder(), strings[ints[1]]), getName47(getPlayer48(this)))),
                    packetDecoder);
        }
        catch (Throwable ex)
        {
            // Logs strings[ints[2]], the AntiCrashPlayer's name, strings[ints[3]], the error
            // description and strings[ints[4]]. It then schedules one retry with a delay of 30.
            // The method does not wait for it, so the listener below can be added before the
            // decoder is.
            logError49(build50(appendText51(appendText52(appendText53(appendText54(appendText55(new StringBuilder(),
                    strings[ints[2]]), getCrashPlayerName56(player)), strings[ints[3]]), describe57(ex)), strings[ints[4]])));

            // retry later
            scheduleTask58(getCore59(), () -> {
                // The retry re-reads the channel and player when it runs and reuses the captured
                // decoder. If it fails again, the error is only logged and no further attempt is
                // scheduled.
                try {
                    addHandler60(getPipeline61(getChannel62(this)), strings[ints[29]],
                            build63(appendText64(appendText65(new StringBuilder(), strings[ints[30]]), getName66(getPlayer67(this)))),
                            packetDecoder);
                }
                catch (Throwable ex2)
                {
                    logError68(build69(appendText70(appendText71(appendText72(appendText73(appendText74(new StringBuilder(),
                            strings[ints[31]]), getCrashPlayerName75(player)), strings[ints[32]]),
                            describe76(ex2)), strings[ints[33]])));
                }
            }, 30L);
        }

        // The decompressor is added only when the named plugin is found, isExempt79 is true for
        // this player and the decoder setting is enabled. && stops at the first false, so the
        // later lookups may never link or run.
        if (getPlugin77(getPluginManager78(), strings[ints[5]]) != null && isExempt79(getPlayer80(this))
                && isDecoderEnabled81(getPacketDecoder82(getSettings83())))
        {
            // Picks the placement. When a handler named strings[ints[6]] exists, the decompressor
            // goes next to strings[ints[7]]; otherwise it goes next to strings[ints[9]]. Neither
            // branch is inside a try, so a rejected add propagates out of injectListener.
            if (getHandler84(getPipeline85(getChannel86(this)), strings[ints[6]]) != null)
            {
                addHandler87(getPipeline88(getChannel89(this)), strings[ints[7]], strings[ints[8]], new PacketDecompress_1_8(this));
            }
            else
            {
                addHandler90(getPipeline91(getChannel92(this)), strings[ints[9]], strings[ints[10]], new PacketDecompress_1_8(this));
            }
        }

        // The listener add runs on every path past the disabled check, even after a failed decoder
        // add. It catches Throwable, which also covers a LinkageError cached in one of its stubs'
        // cells.
        try {
            addHandler93(getPipeline94(getChannel95(this)), strings[ints[11]], strings[ints[12]], new PacketListener_1_8(this));
        } catch (Throwable ex)
        {
            // Logs the parts strings[ints[13]], player name, strings[ints[14]], description and
            // strings[ints[15]], then schedules one retry with a delay of 30.
            logError96(build97(appendText98(appendText99(appendText100(appendText101(appendText102(
                    new StringBuilder(), strings[ints[13]]), getCrashPlayerName103(player)), strings[ints[14]]), describe104(ex)), strings[ints[15]])));
            // retry later
            scheduleTask105(getCore106(), () -> {
                try {
                    // The retry builds a fresh PacketListener_1_8 and reads its names from
                    // separate slots, strings[ints[24]] and strings[ints[25]].
                    addHandler107(getPipeline108(getChannel109(this)), strings[ints[24]], strings[ints[25]], new PacketListener_1_8(this));
                }
                catch (Throwable ex2)
                {
                    logError110(build111(appendText112(appendText113(appendText114(appendText115(appendText116(
                            new StringBuilder(), strings[ints[26]]), getCrashPlayerName117(player)), strings[ints[27]]),
                            describe118(ex2)), strings[ints[28]])));
                }
            }, 30L);
        }
    }

    /**
     * Cell 0 call site with type (ChannelPipeline, String) -> ChannelHandler, used by
     * uninjectListener's first check with the player-specific name. On its first call it links
     * through bootstrap and keeps the result; later calls read the kept Linkage. Every stub below
     * follows this pattern with its own cell.
     */
    private static ChannelHandler getHandler0(ChannelPipeline pipeline, String name) {
        // The lazy initialization takes no lock. Two threads may both link, but Linkage.keep
        // stores only the first result, and both threads go on with that stored value.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandlerByName()), null);
            } catch (LinkageError error) {
                // A LinkageError is cached as well, so every later call to this stub rethrows the
                // same error from get() without trying to link again.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the argument types and the cast result type to match the linked
            // MethodType exactly. Changing either, even to a supertype, raises
            // WrongMethodTypeException at run time.
            return (ChannelHandler) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, name);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it, so
            // callers see the original exception from the pipeline or player code.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a MethodHandle for a static method of this class with the shape (Lookup,
     * String, MethodType) -> CallSite, the same shape as bootstrap. Every stub fetches it before
     * linking its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PacketInjector_1_8.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException error) {
                // Linkage.failure turns reflective failures into the matching LinkageError
                // subclass, so they can be cached like any other linkage error.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // get() rethrows a cached error, so a failed lookup here makes the link step of every stub
        // fail with that same error.
        return (MethodHandle) linkage.get();
    }

    /**
     * The signature a bootstrap method must have to be found by bootstrapHandle; a different
     * parameter list gives NoSuchMethodException.
     */
    private static MethodType typeBootstrap() {
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * Shared by the lookup stubs and the remove stubs, so the spec, not the type, decides which
     * pipeline method a cell binds.
     */
    private static MethodType typeHandlerByName() {
        Class<?>[] args = {ChannelPipeline.class, String.class};
        return MethodType.methodType(ChannelHandler.class, args);
    }

    /**
     * Cell 2, Channel -> ChannelPipeline. It supplies the pipeline searched by getHandler0.
     */
    private static ChannelPipeline getPipeline1(Channel channel) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Every pipeline stub uses this one-argument Channel -> ChannelPipeline shape, so a virtual
     * method declared on Channel fits it.
     */
    private static MethodType typePipeline() {
        Class<?>[] args = {Channel.class};
        return MethodType.methodType(ChannelPipeline.class, args);
    }

    /**
     * Cell 3 takes this injector and returns its Channel; it is the first call evaluated in
     * uninjectListener's first check.
     */
    private static Channel getChannel2(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A receiver-only shape: the injector in, a Channel out. Either a virtual-method spec or an
     * instance-getter spec on the injector class produces exactly this type.
     */
    private static MethodType typeChannel() {
        Class<?>[] args = {PacketInjector_1_8.class};
        return MethodType.methodType(Channel.class, args);
    }

    /**
     * Cell 4 turns the finished builder into the handler name that getHandler0 looks up.
     */
    private static String build3(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuild()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * StringBuilder -> String, the shape used by every build stub to finish a name or log message.
     */
    private static MethodType typeBuild() {
        Class<?>[] args = {StringBuilder.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Cell 5, the outer append of the first name. It adds the player's name after the prefix added
     * by appendText5 and returns the builder for the next call.
     */
    private static StringBuilder appendText4(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every append stub; the builder each stub returns is the one the next stub outward
     * receives.
     */
    private static MethodType typeAppend() {
        Class<?>[] args = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, args);
    }

    /**
     * Cell 6, the inner append, which runs first and adds strings[ints[16]] to the empty builder.
     */
    private static StringBuilder appendText5(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7, Player -> String, supplying the name part of the handler name in the first check.
     */
    private static String getName6(Player player) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A single Player parameter with a String result; a virtual method on Player fits, as does a
     * static one taking Player.
     */
    private static MethodType typePlayerName() {
        Class<?>[] args = {Player.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Cell 8, injector -> Player; it is evaluated before getName6 because its result is that
     * stub's argument.
     */
    private static Player getPlayer7(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The injector-to-Player shape shared by every player stub.
     */
    private static MethodType typePlayer() {
        Class<?>[] args = {PacketInjector_1_8.class};
        return MethodType.methodType(Player.class, args);
    }

    /**
     * Cell 9 has the same type as the lookup stubs but is bound by its own spec. It is reached
     * only after getHandler0 returned non-null, and uninjectListener ignores its returned handler.
     */
    private static ChannelHandler removeHandler8(ChannelPipeline pipeline, String name) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandlerByName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (ChannelHandler) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10 fetches the pipeline for removeHandler8 again instead of reusing the one from the
     * check.
     */
    private static ChannelPipeline getPipeline9(Channel channel) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, the channel for the first remove.
     */
    private static Channel getChannel10(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 finishes the name passed to removeHandler8 from strings[ints[17]] and the player's
     * name.
     */
    private static String build11(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuild()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, the outer append of the remove name, adding the player's name.
     */
    private static StringBuilder appendText12(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, the inner append, adding strings[ints[17]] to the empty builder.
     */
    private static StringBuilder appendText13(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, the player name used in the remove name.
     */
    private static String getName14(Player player) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, the Player argument for getName14.
     */
    private static Player getPlayer15(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17 checks for the handler named strings[ints[18]].
     */
    private static ChannelHandler getHandler16(ChannelPipeline pipeline, String name) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandlerByName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (ChannelHandler) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18, the pipeline for the second existence check.
     */
    private static ChannelPipeline getPipeline17(Channel channel) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, the channel for the second existence check.
     */
    private static Channel getChannel18(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 removes strings[ints[19]] once getHandler16 has found strings[ints[18]].
     */
    private static ChannelHandler removeHandler19(ChannelPipeline pipeline, String name) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandlerByName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (ChannelHandler) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, the pipeline for the second remove.
     */
    private static ChannelPipeline getPipeline20(Channel channel) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, the channel for the second remove.
     */
    private static Channel getChannel21(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 performs the third check, for strings[ints[20]].
     */
    private static ChannelHandler getHandler22(ChannelPipeline pipeline, String name) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandlerByName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (ChannelHandler) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24, the pipeline for the third existence check.
     */
    private static ChannelPipeline getPipeline23(Channel channel) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25, the channel for the third existence check.
     */
    private static Channel getChannel24(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26 removes strings[ints[21]] after the third check succeeds.
     */
    private static ChannelHandler removeHandler25(ChannelPipeline pipeline, String name) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandlerByName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (ChannelHandler) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27, the pipeline for the third remove.
     */
    private static ChannelPipeline getPipeline26(Channel channel) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28, the channel for the third remove.
     */
    private static Channel getChannel27(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29, String -> void, writing the message built in uninjectListener's catch. With no
     * result to cast, invokeExact expects a void return, which typeLog supplies.
     */
    private static void logError28(String message) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLog()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A single String argument with a void return; every log stub is linked with this type.
     */
    private static MethodType typeLog() {
        Class<?>[] args = {String.class};
        return MethodType.methodType(void.class, args);
    }

    /**
     * Cell 30 turns the built message into the String handed to logError28.
     */
    private static String build29(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuild()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31, the outermost append, which adds the exception description last.
     */
    private static StringBuilder appendText30(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32 adds strings[ints[23]] after the player name.
     */
    private static StringBuilder appendText31(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33 adds the AntiCrashPlayer's name after the prefix.
     */
    private static StringBuilder appendText32(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34, the innermost append, which runs first and adds strings[ints[22]] to the empty
     * builder.
     */
    private static StringBuilder appendText33(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35, AntiCrashPlayer -> String, giving the name shown in the uninject failure message.
     */
    private static String getCrashPlayerName34(AntiCrashPlayer player) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCrashPlayerName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeCrashPlayerName() {
        Class<?>[] args = {AntiCrashPlayer.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Cell 36 fetches the AntiCrashPlayer tied to this injector; injectListener uses its parameter
     * instead.
     */
    private static AntiCrashPlayer getCrashPlayer35(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCrashPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The injector-to-AntiCrashPlayer shape, used by one stub only.
     */
    private static MethodType typeCrashPlayer() {
        Class<?>[] args = {PacketInjector_1_8.class};
        return MethodType.methodType(AntiCrashPlayer.class, args);
    }

    /**
     * Cell 37 takes Exception, unlike the Throwable-typed describe stubs in injectListener.
     * Because link compares types exactly, its spec must yield (Exception) -> String, not
     * (Throwable) -> String.
     */
    private static String describe36(Exception exception) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDescribeException()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(exception);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Differs from typeDescribe only in the parameter type, and that difference alone is enough to
     * fail the exact type check in link.
     */
    private static MethodType typeDescribeException() {
        Class<?>[] args = {Exception.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Cell 38, XCraftPlayer -> Channel, called once per instance by the constructor to fill the
     * final channel field.
     */
    private static Channel getNettyChannel37(XCraftPlayer craftPlayer) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNettyChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(38, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(craftPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A receiver-style shape, so a virtual method or an instance getter declared on XCraftPlayer
     * fits.
     */
    private static MethodType typeNettyChannel() {
        Class<?>[] args = {XCraftPlayer.class};
        return MethodType.methodType(Channel.class, args);
    }

    /**
     * Cell 39, Player -> XCraftPlayer. Either a static method taking Player or an instance method
     * on Player produces this type.
     */
    private static XCraftPlayer getCraftPlayer38(Player player) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCraftPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(39, null, error);
            }
        }
        try {
            return (XCraftPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The Player-to-XCraftPlayer shape, used by the constructor only.
     */
    private static MethodType typeCraftPlayer() {
        Class<?>[] args = {Player.class};
        return MethodType.methodType(XCraftPlayer.class, args);
    }

    /**
     * Cell 40, AntiCrashModule -> boolean. The primitive (boolean) cast fixes the call's return
     * type to boolean.class, as invokeExact requires.
     */
    private static boolean isDisabled39(AntiCrashModule module) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModuleCheck()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(40, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Boolean result with the module as the only argument.
     */
    private static MethodType typeModuleCheck() {
        Class<?>[] args = {AntiCrashModule.class};
        return MethodType.methodType(boolean.class, args);
    }

    /**
     * Cell 41 takes no arguments, so only a static-method or static-getter spec can produce its
     * type; nothing supplies a receiver.
     */
    private static AntiCrashModule getModule40() {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModule()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(41, null, error);
            }
        }
        try {
            return (AntiCrashModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The empty parameter list marks this as a static-only shape.
     */
    private static MethodType typeModule() {
        Class<?>[] args = {};
        return MethodType.methodType(AntiCrashModule.class, args);
    }

    /**
     * Cell 42, (pipeline, reference name, new name, handler) -> pipeline, adding the decoder on
     * the first attempt. A rejection from the bound method reaches injectListener's Throwable
     * catch unchanged.
     */
    private static ChannelPipeline addHandler41(ChannelPipeline pipeline, String baseName, String name, ChannelHandler handler) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAddHandler()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(42, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, baseName, name, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The four-argument add shape shared by every add stub; the returned pipeline is never used by
     * the callers.
     */
    private static MethodType typeAddHandler() {
        Class<?>[] args = {ChannelPipeline.class, String.class, String.class, ChannelHandler.class};
        return MethodType.methodType(ChannelPipeline.class, args);
    }

    /**
     * Cell 43, the pipeline for the first decoder add.
     */
    private static ChannelPipeline getPipeline42(Channel channel) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(43, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44, the channel for the first decoder add.
     */
    private static Channel getChannel43(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(44, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45 finishes the decoder's handler name.
     */
    private static String build44(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuild()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46, the outer append, adding the player's name to the decoder name.
     */
    private static StringBuilder appendText45(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(46, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47, the inner append, adding strings[ints[1]] to the empty builder.
     */
    private static StringBuilder appendText46(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(47, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48, the player name inside the decoder name.
     */
    private static String getName47(Player player) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49, the Player argument for getName47.
     */
    private static Player getPlayer48(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50 writes the message for a failed first decoder add.
     */
    private static void logError49(String message) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLog()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(50, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51 finishes that message.
     */
    private static String build50(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuild()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52, the outermost append, adding strings[ints[4]] last.
     */
    private static StringBuilder appendText51(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(52, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53 adds the description of the caught Throwable.
     */
    private static StringBuilder appendText52(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54 adds strings[ints[3]] after the player name.
     */
    private static StringBuilder appendText53(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(54, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55 adds the AntiCrashPlayer's name.
     */
    private static StringBuilder appendText54(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56, the innermost append, adding strings[ints[2]] first.
     */
    private static StringBuilder appendText55(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(56, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57 reads the name from injectListener's AntiCrashPlayer parameter, not from the
     * injector.
     */
    private static String getCrashPlayerName56(AntiCrashPlayer player) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCrashPlayerName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58, Throwable -> String, because injectListener's catch blocks catch Throwable.
     */
    private static String describe57(Throwable throwable) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDescribe()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(throwable);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The Throwable-typed describe shape, used by the four describe stubs of injectListener and
     * its retries.
     */
    private static MethodType typeDescribe() {
        Class<?>[] args = {Throwable.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Cell 59, (core, Runnable, long) -> int. injectListener discards the int, and the delay of 30
     * is passed through unchanged; its unit is whatever the bound method uses.
     */
    private static int scheduleTask58(CloudBasedCore core, Runnable task, long delay) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSchedule()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(59, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(core, task, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The long parameter must stay primitive, because a boxed Long would fail the exact type check
     * in link.
     */
    private static MethodType typeSchedule() {
        Class<?>[] args = {CloudBasedCore.class, Runnable.class, long.class};
        return MethodType.methodType(int.class, args);
    }

    /**
     * Cell 60, no arguments, returning the core object whose scheduler runs the decoder retry.
     */
    private static CloudBasedCore getCore59() {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCore()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(60, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A static-only shape like typeModule, with a CloudBasedCore result.
     */
    private static MethodType typeCore() {
        Class<?>[] args = {};
        return MethodType.methodType(CloudBasedCore.class, args);
    }

    /**
     * Cell 61 retries the decoder add inside the scheduled task, using strings[ints[29]] as the
     * reference name.
     */
    private static ChannelPipeline addHandler60(ChannelPipeline pipeline, String baseName, String name, ChannelHandler handler) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAddHandler()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(61, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, baseName, name, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62 runs when the task runs, so it sees the pipeline as it is at that later time.
     */
    private static ChannelPipeline getPipeline61(Channel channel) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(62, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63, the channel read for the decoder retry.
     */
    private static Channel getChannel62(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(63, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64 finishes the decoder name for the retry.
     */
    private static String build63(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuild()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65, the outer append, adding the player's name.
     */
    private static StringBuilder appendText64(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(65, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66, the inner append, adding strings[ints[30]].
     */
    private static StringBuilder appendText65(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(66, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67, the player name for the retried decoder name.
     */
    private static String getName66(Player player) {
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(67, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68, the Player argument for getName66.
     */
    private static Player getPlayer67(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(68, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69 logs a failed decoder retry; nothing is rescheduled after it.
     */
    private static void logError68(String message) {
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLog()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(69, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70 finishes the retry failure message.
     */
    private static String build69(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuild()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(70, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71, the outermost append, adding strings[ints[33]] last.
     */
    private static StringBuilder appendText70(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(71, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72 adds the description of the retry's Throwable.
     */
    private static StringBuilder appendText71(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(72, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 73 adds strings[ints[32]] after the player name.
     */
    private static StringBuilder appendText72(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(73, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74 adds the AntiCrashPlayer's name.
     */
    private static StringBuilder appendText73(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(74);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(74, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75, the innermost append, adding strings[ints[31]] first.
     */
    private static StringBuilder appendText74(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(75);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(75, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76 reads the name from the AntiCrashPlayer captured by the retry lambda.
     */
    private static String getCrashPlayerName75(AntiCrashPlayer player) {
        Linkage linkage = Linkage.cells.get(76);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCrashPlayerName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(76, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 77 describes the Throwable caught inside the decoder retry.
     */
    private static String describe76(Throwable throwable) {
        Linkage linkage = Linkage.cells.get(77);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDescribe()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(77, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(throwable);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 78, (PluginManager, String) -> Plugin. A null result makes the first operand of the
     * decompressor condition false, so the other checks are skipped.
     */
    private static Plugin getPlugin77(PluginManager pluginManager, String name) {
        Linkage linkage = Linkage.cells.get(78);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlugin()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(78, null, error);
            }
        }
        try {
            return (Plugin) ((CallSite) linkage.get()).getTarget().invokeExact(pluginManager, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Manager-plus-name shape, so a virtual method on PluginManager taking a String fits.
     */
    private static MethodType typePlugin() {
        Class<?>[] args = {PluginManager.class, String.class};
        return MethodType.methodType(Plugin.class, args);
    }

    /**
     * Cell 79, a no-argument static-only shape that supplies the manager for getPlugin77.
     */
    private static PluginManager getPluginManager78() {
        Linkage linkage = Linkage.cells.get(79);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePluginManager()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(79, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The empty parameter list again restricts the spec to a static method or static getter.
     */
    private static MethodType typePluginManager() {
        Class<?>[] args = {};
        return MethodType.methodType(PluginManager.class, args);
    }

    /**
     * Cell 80, Player -> boolean, the second condition for adding the decompressor.
     */
    private static boolean isExempt79(Player player) {
        Linkage linkage = Linkage.cells.get(80);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeExempt()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(80, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The Player-to-boolean shape; the primitive return type must stay as boolean.
     */
    private static MethodType typeExempt() {
        Class<?>[] args = {Player.class};
        return MethodType.methodType(boolean.class, args);
    }

    /**
     * Cell 81, the Player tested by isExempt79.
     */
    private static Player getPlayer80(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(81);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(81, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 82, the third condition, read from the decoder section of the settings.
     */
    private static boolean isDecoderEnabled81(Settings.PACKET_DECODER decoderSettings) {
        Linkage linkage = Linkage.cells.get(82);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDecoderEnabled()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(82, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(decoderSettings);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A receiver-style shape, so an instance getter of a boolean field fits; classes holds
     * boolean.class for such field specs.
     */
    private static MethodType typeDecoderEnabled() {
        Class<?>[] args = {Settings.PACKET_DECODER.class};
        return MethodType.methodType(boolean.class, args);
    }

    /**
     * Cell 83, Settings -> Settings.PACKET_DECODER. classes holds both types, so this may be bound
     * as an instance field getter.
     */
    private static Settings.PACKET_DECODER getPacketDecoder82(Settings settings) {
        Linkage linkage = Linkage.cells.get(83);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePacketDecoder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(83, null, error);
            }
        }
        try {
            return (Settings.PACKET_DECODER) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The Settings-to-decoder-settings shape, used by one stub only.
     */
    private static MethodType typePacketDecoder() {
        Class<?>[] args = {Settings.class};
        return MethodType.methodType(Settings.PACKET_DECODER.class, args);
    }

    /**
     * Cell 84, a no-argument stub returning the Settings object passed to getPacketDecoder82.
     */
    private static Settings getSettings83() {
        Linkage linkage = Linkage.cells.get(84);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSettings()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(84, null, error);
            }
        }
        try {
            return (Settings) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A static-only shape for the settings accessor.
     */
    private static MethodType typeSettings() {
        Class<?>[] args = {};
        return MethodType.methodType(Settings.class, args);
    }

    /**
     * Cell 85 checks for strings[ints[6]], which decides where the decompressor goes.
     */
    private static ChannelHandler getHandler84(ChannelPipeline pipeline, String name) {
        Linkage linkage = Linkage.cells.get(85);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandlerByName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(85, null, error);
            }
        }
        try {
            return (ChannelHandler) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 86, the pipeline for the placement check.
     */
    private static ChannelPipeline getPipeline85(Channel channel) {
        Linkage linkage = Linkage.cells.get(86);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(86, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(86, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 87, the channel for the placement check.
     */
    private static Channel getChannel86(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(87);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(87, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(87, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 88 adds the decompressor relative to strings[ints[7]] under the name strings[ints[8]].
     */
    private static ChannelPipeline addHandler87(ChannelPipeline pipeline, String baseName, String name, ChannelHandler handler) {
        Linkage linkage = Linkage.cells.get(88);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(88, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAddHandler()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(88, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, baseName, name, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 89, the pipeline for the first placement.
     */
    private static ChannelPipeline getPipeline88(Channel channel) {
        Linkage linkage = Linkage.cells.get(89);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(89, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(89, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 90, the channel for the first placement.
     */
    private static Channel getChannel89(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(90);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(90, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(90, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 91 is the fallback placement, relative to strings[ints[9]] under the name
     * strings[ints[10]].
     */
    private static ChannelPipeline addHandler90(ChannelPipeline pipeline, String baseName, String name, ChannelHandler handler) {
        Linkage linkage = Linkage.cells.get(91);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(91, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAddHandler()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(91, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, baseName, name, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 92, the pipeline for the fallback placement.
     */
    private static ChannelPipeline getPipeline91(Channel channel) {
        Linkage linkage = Linkage.cells.get(92);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(92, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(92, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 93, the channel for the fallback placement.
     */
    private static Channel getChannel92(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(93);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(93, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(93, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 94 adds the packet listener relative to strings[ints[11]] under the name
     * strings[ints[12]].
     */
    private static ChannelPipeline addHandler93(ChannelPipeline pipeline, String baseName, String name, ChannelHandler handler) {
        Linkage linkage = Linkage.cells.get(94);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(94, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAddHandler()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(94, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, baseName, name, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 95, the pipeline for the first listener add.
     */
    private static ChannelPipeline getPipeline94(Channel channel) {
        Linkage linkage = Linkage.cells.get(95);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(95, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(95, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 96, the channel for the first listener add.
     */
    private static Channel getChannel95(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(96);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(96, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(96, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 97 logs a failed first listener add.
     */
    private static void logError96(String message) {
        Linkage linkage = Linkage.cells.get(97);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(97, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLog()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(97, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 98 finishes that message.
     */
    private static String build97(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(98);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(98, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuild()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(98, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 99, the outermost append, adding strings[ints[15]] last.
     */
    private static StringBuilder appendText98(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(99);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(99, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(99, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 100 adds the description of the caught Throwable.
     */
    private static StringBuilder appendText99(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(100);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(100, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(100, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 101 adds strings[ints[14]] after the player name.
     */
    private static StringBuilder appendText100(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(101);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(101, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(101, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 102 adds the AntiCrashPlayer's name.
     */
    private static StringBuilder appendText101(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(102);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(102, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(102, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 103, the innermost append, adding strings[ints[13]] first.
     */
    private static StringBuilder appendText102(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(103);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(103, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(103, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 104 reads the name from injectListener's parameter for the listener failure message.
     */
    private static String getCrashPlayerName103(AntiCrashPlayer player) {
        Linkage linkage = Linkage.cells.get(104);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(104, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCrashPlayerName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(104, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 105 describes the Throwable from the first listener add.
     */
    private static String describe104(Throwable throwable) {
        Linkage linkage = Linkage.cells.get(105);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(105, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDescribe()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(105, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(throwable);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 106 schedules the listener retry; the returned int is discarded.
     */
    private static int scheduleTask105(CloudBasedCore core, Runnable task, long delay) {
        Linkage linkage = Linkage.cells.get(106);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(106, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSchedule()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(106, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(core, task, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 107 supplies the core for the listener retry.
     */
    private static CloudBasedCore getCore106() {
        Linkage linkage = Linkage.cells.get(107);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(107, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCore()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(107, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 108 retries the listener add with a new PacketListener_1_8, relative to
     * strings[ints[24]] under the name strings[ints[25]].
     */
    private static ChannelPipeline addHandler107(ChannelPipeline pipeline, String baseName, String name, ChannelHandler handler) {
        Linkage linkage = Linkage.cells.get(108);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(108, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAddHandler()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(108, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(pipeline, baseName, name, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 109 reads the pipeline when the scheduled listener retry runs.
     */
    private static ChannelPipeline getPipeline108(Channel channel) {
        Linkage linkage = Linkage.cells.get(109);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(109, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePipeline()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(109, null, error);
            }
        }
        try {
            return (ChannelPipeline) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 110, the channel for the listener retry.
     */
    private static Channel getChannel109(PacketInjector_1_8 injector) {
        Linkage linkage = Linkage.cells.get(110);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(110, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeChannel()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(110, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 111 logs a failed listener retry; no further attempt follows.
     */
    private static void logError110(String message) {
        Linkage linkage = Linkage.cells.get(111);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(111, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLog()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(111, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 112 finishes the listener retry failure message.
     */
    private static String build111(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(112);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(112, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuild()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(112, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 113, the outermost append, adding strings[ints[28]] last.
     */
    private static StringBuilder appendText112(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(113);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(113, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(113, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 114 adds the description of the retry's Throwable.
     */
    private static StringBuilder appendText113(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(114);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(114, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(114, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 115 adds strings[ints[27]] after the player name.
     */
    private static StringBuilder appendText114(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(115);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(115, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(115, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 116 adds the AntiCrashPlayer's name.
     */
    private static StringBuilder appendText115(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(116);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(116, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(116, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 117, the innermost append, adding strings[ints[26]] first.
     */
    private static StringBuilder appendText116(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(117);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(117, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(117, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 118 reads the name from the AntiCrashPlayer captured by the listener retry lambda.
     */
    private static String getCrashPlayerName117(AntiCrashPlayer player) {
        Linkage linkage = Linkage.cells.get(118);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(118, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCrashPlayerName()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(118, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 119 is the last slot of the 120-entry cells array; a new stub needs a larger array.
     */
    private static String describe118(Throwable throwable) {
        Linkage linkage = Linkage.cells.get(119);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(119, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDescribe()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(119, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(throwable);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Links each call site once and caches either the result or the linkage error.
    private static final class Linkage
    {
        /**
         * Holds 120 slots, one per stub index from 0 to 119, with slot 1 holding the bootstrap
         * handle instead of a call site. An index at or past the length makes
         * AtomicReferenceArray.get throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(120);
        /**
         * The linked object: a CallSite in the stub slots, a MethodHandle in slot 1, or null when
         * error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed; get() then throws it instead of returning value.
         */
        final LinkageError error;

        Linkage (Object object, LinkageError linkageError)
        {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Publishes a new Linkage only if the cell is still empty, then returns whatever the cell
         * holds. Racing threads therefore all use the first stored result and drop their own.
         */
        static Linkage keep (int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same cached LinkageError on each call, so a failed cell stays failed for as
         * long as this class stays loaded.
         */
        Object get ()
        {
            if (this.error != null)
            {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type). It accepts the result only if it
         * is a CallSite whose target type equals args[2], the requested MethodType.
         */
        static Object link (MethodHandle bootstrap, Object ... args)
        {
            Object result;
            try
            {
                Object candidate = bootstrap.invokeWithArguments(args);
                if (candidate instanceof CallSite)
                {
                    // The equality is exact, so a boxed return or a supertype parameter is
                    // refused. That guarantees the later invokeExact calls match their target.
                    if (((CallSite) candidate).getTarget().type().equals(args[2]))
                    {
                        result = candidate;
                    }
                    else
                    {
                        throw new WrongMethodTypeException();
                    }
                }
                else
                {
                    // A null from bootstrap also ends up here, because null is not an instance of
                    // CallSite.
                    throw new ClassCastException();
                }
            }
            catch (Error rethrow)
            {
                // Errors pass through unchanged. Everything else, including the two exceptions
                // thrown above, is wrapped in BootstrapMethodError, a LinkageError the stubs can
                // cache.
                throw rethrow;
            }
            catch (Throwable failure)
            {
                throw new BootstrapMethodError(failure);
            }
            return result;
        }

        /**
         * Invokes a handle that has at least two parameters and takes Lookup first, then passes
         * the result through an identity handle of the class in args[2]. That step converts the
         * result to that class and throws ClassCastException, wrapped below, when it does not fit.
         * A handle of the wrong shape is refused before it is called.
         */
        static Object constant (MethodHandle handle, Object ... args)
        {
            Object object;
            try
            {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                Object result = handle.invokeWithArguments(args);
                object = MethodHandles.identity((Class<?>) args[2]).invoke(result);
            }
            catch (Error rethrow)
            {
                throw rethrow;
            }
            catch (Throwable failure)
            {
                throw new BootstrapMethodError(failure);
            }
            return object;
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as it
         * is. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * become the matching Error, and any other exception becomes an
         * IncompatibleClassChangeError.
         */
        static LinkageError failure (ReflectiveOperationException failure)
        {
            if (failure.getCause() instanceof LinkageError)
            {
                return (LinkageError) failure.getCause();
            }
            LinkageError derived = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException)
            {
                derived = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException)
            {
                derived = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException)
            {
                derived = new NoSuchFieldError(failure.getMessage());
            }
            // The cause of the new error is the original cause when one exists, else the
            // reflective exception itself, so the stack trace leads back to the failed lookup.
            derived.initCause(failure.getCause() == null ? failure : failure.getCause());
            return derived;
        }

        /**
         * Throws any Throwable without declaring it, by casting to a type variable whose cast is
         * erased at run time. It never returns; the RuntimeException return type only lets callers
         * write throw pass(...), so their method visibly ends there.
         */
        static <T extends Throwable> RuntimeException pass (Throwable failure) throws T
        {
            throw (T) failure;
        }
    }
}
