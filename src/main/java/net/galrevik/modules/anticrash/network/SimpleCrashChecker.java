/*
 * Checks a decoded packet against four tests, each on a String taken from the packet's Class and
 * on decoder size limits, and on a match builds an ExploitData, passes an ExploitEvent to a
 * CloudBasedCore call, writes a message, and returns true. checkCrash holds all of the decision
 * logic. Every call it makes to other code goes through a private site$ method, which links a
 * CallSite through bootstrap on first use and caches it in its own Linkage cell. bootstrap reads
 * the tables that the static initializer fills: constants first, then strings, then descriptors
 * and classes. A link failure is cached in its cell and thrown again on each later use.
 */
package net.galrevik.modules.anticrash.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.GenericFutureListener;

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
import net.galrevik.modules.anticrash.AntiCrashModule;
import net.galrevik.modules.anticrash.AntiCrashPlayer;
import net.galrevik.modules.anticrash.utils.ExploitData;
import net.galrevik.modules.anticrash.utils.Settings;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.events.bukkit.impl.ExploitEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;

/**
 * Holds only static members. Its state is the four lookup tables plus the Linkage cells. All of
 * the tables are written once, in the static initializer, and are only read after that.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SimpleCrashChecker {

    // Integer table indexed throughout. It gives array sizes, loop starts, split indexes,
    // bootstrap kind lengths and the -1 sentinel that checkCrash tests decoder values against.
    private static int[] constants;
    // Member specifications indexed by the number each site$ method passes to bootstrap as its
    // name. Each entry is split into a class name, a member name, a type part and a kind part.
    private static String[] descriptors;
    // Text table. checkCrash reads its comparison strings and message pieces from here,
    // initDescriptors copies descriptor entries from here, and bootstrap takes its split separator
    // from entry constants[38].
    private static String[] strings;
    // Field types for getter and setter specs. A spec's third part is parsed as an index into this
    // array.
    private static Class[] classes;

    static {
        // The order is required. initStrings sizes and indexes with constants, and initDescriptors
        // copies from strings, so calling either earlier would dereference a null array.
        initConstants();
        initStrings();
        initDescriptors();
    }

    // Fills the integer constant table used throughout the class.
    private static void initConstants() {
        // The array has 73 slots, indexes 0 to 72. constants[72] then sizes the strings table, so
        // adding a string entry means growing both this array and that entry.
        constants = new int[73];
        // constants[0] is the start index for the loops in decodeXor and initStrings. bootstrap
        // also uses it to select the split part that is loaded as a class name.
        constants[0] = (0x48 ^ 0x56 ^ (0x25 ^ 0x19)) & (0xb5 ^ 0x86 ^ (0x5c ^ 0x4d) ^ -" ".length());
        // Evaluates to -1. checkCrash treats a decoder value equal to this as "test off" for the
        // branch that reads it.
        constants[1] = -" ".length();
        // Evaluates to 1. It is the member-name index in bootstrap, the threshold for the first
        // branch's buffer check, and the source of the true result that checkCrash returns after a
        // match.
        constants[2] = " ".length();
        // Evaluates to 2. It is the descriptor or field-type index in bootstrap, the largest kind
        // length that still means a method, and the Cipher.DECRYPT_MODE value passed by both
        // decrypt helpers.
        constants[3] = "  ".length();
        // Evaluates to 3. It is the index of the kind part in bootstrap, the kind length that
        // means an instance getter, and the size of the classes array.
        constants[4] = "   ".length();
        // bootstrap compares a spec's kind length against this entry to choose a static field
        // getter.
        constants[5] = 0x28 ^ 0x31 ^ (1 ^ 0x1c);
        // bootstrap compares a spec's kind length against this entry to choose an instance field
        // setter. Any other length above 2 falls through to a static setter.
        constants[6] = 175 + 42 - 140 + 99 ^ 30 + 124 - 17 + 44;
        constants[7] = 0x24 ^ 0x37 ^ (0x6f ^ 0x7a);
        constants[8] = 0x1e ^ 0x3a ^ (0x12 ^ 0x31);
        // decryptDes passes this as the length the MD5 digest is cut or padded to before it
        // becomes the DES key.
        constants[9] = 0x3c ^ 0x34;
        constants[10] = 0xc8 ^ 0xc1;
        constants[11] = 0x34 ^ 0x3b ^ (0x98 ^ 0x9d);
        constants[12] = 0xb6 ^ 0xbd;
        constants[13] = 0x36 ^ 0x3a;
        constants[14] = 6 ^ 0x49 ^ (0x5b ^ 0x19);
        constants[15] = 0xa2 ^ 0xac;
        constants[16] = 0x51 ^ 0x5e;
        constants[17] = 0xbb ^ 0xc2 ^ (7 ^ 0x6e);
        constants[18] = 0x40 ^ 0x31 ^ (0x6d ^ 0xd);
        constants[19] = 0x53 ^ 0x41;
        constants[20] = 0x1e ^ 0xd;
        constants[21] = 0x8d ^ 0x80 ^ (0x6a ^ 0x73);
        constants[22] = 0x7d ^ 0x23 ^ (0xe0 ^ 0xab);
        constants[23] = 0x55 ^ 0x71 ^ (0x39 ^ 0xb);
        constants[24] = 0xb4 ^ 0xa3;
        constants[25] = 0x6d ^ 0x75;
        constants[26] = 0x12 ^ 0x34 ^ (0x90 ^ 0xaf);
        constants[27] = 0x75 ^ 0x6f;
        constants[28] = 0x39 ^ 0x4e ^ (0x74 ^ 0x18);
        constants[29] = 1 ^ 0x1d;
        constants[30] = 0x40 ^ 0x5d;
        constants[31] = 0x74 ^ 0x6a;
        constants[32] = 0x9b ^ 0x84;
        constants[33] = 0x52 ^ 0x72;
        // Sets the size of the descriptors table, so it bounds which numeric names bootstrap can
        // resolve.
        constants[34] = 113 + 99 - 130 + 78 ^ 60 + 114 - 56 + 11;
        constants[35] = 0xa5 ^ 0x8b ^ (0xa1 ^ 0xad);
        constants[36] = 0x90 ^ 0xb3;
        constants[37] = 0x53 ^ 0x77;
        constants[38] = 0xb0 ^ 0x95;
        // Index of the strings entry that bootstrap uses as the regular expression for splitting a
        // descriptor.
        constants[39] = 0x88 ^ 0xa1 ^ (6 ^ 9);
        constants[40] = 0x89 ^ 0xae;
        constants[41] = 0x2c ^ 4;
        constants[42] = 0x44 ^ 0x6d;
        constants[43] = 0xb0 ^ 0x9a;
        constants[44] = 0x9c ^ 0x93 ^ (0xbd ^ 0x99);
        constants[45] = 6 ^ 0x2a;
        constants[46] = 0x16 ^ 0x6d ^ (0x48 ^ 0x1e);
        constants[47] = 0x19 ^ 0x16 ^ (0x8a ^ 0xab);
        constants[48] = 0x23 ^ 0xc;
        constants[49] = 0x6b ^ 0x5b;
        constants[50] = 2 + 115 - 44 + 55 ^ 18 + 156 - 33 + 36;
        constants[51] = 0x72 ^ 0x78 ^ (0x49 ^ 0x71);
        constants[52] = 0x4c ^ 9 ^ (5 ^ 0x73);
        constants[53] = 0x3d ^ 0x50 ^ (0xc3 ^ 0x9a);
        constants[54] = 0x1b ^ 8 ^ (1 ^ 0x27);
        constants[55] = 0x88 ^ 0xbe;
        constants[56] = 0x9a ^ 0xad;
        constants[57] = 0x7d ^ 0x45;
        constants[58] = 0x4c ^ 0xb ^ (0x78 ^ 6);
        constants[59] = 8 ^ 0x32;
        constants[60] = 0x21 ^ 3 ^ (0x53 ^ 0x4a);
        constants[61] = 125 + 74 - 73 + 13 ^ 146 + 41 - 80 + 76;
        constants[62] = 0x66 ^ 0x5b;
        constants[63] = 0xff ^ 0x8b ^ (0xb ^ 0x41);
        constants[64] = 3 + 179 - 6 + 12 ^ 77 + 49 - 84 + 89;
        constants[65] = 0x52 ^ 0x6c ^ (0x79 ^ 7);
        constants[66] = 0x2a ^ 0x79 ^ (0x82 ^ 0x90);
        constants[67] = 0x67 ^ 0x25;
        constants[68] = 159 + 100 - 210 + 151 ^ 83 + 65 - 101 + 92;
        constants[69] = 7 + 91 - 1 + 104 ^ 13 + 60 - 31 + 99;
        constants[70] = 4 ^ 0x21 ^ (0xf3 ^ 0x93);
        constants[71] = 0x7e ^ 0x38;
        // Sets the size of strings and the bound of the fill loop in initStrings.
        constants[72] = 0xea ^ 0xad;
    }

    // Decodes a Base64, DES-encrypted string; the key is derived from the MD5 of the given key.
    private static String decryptDes(String obj, String key) {
        try {
            // MD5 always yields 16 bytes. Arrays.copyOf cuts them down to, or pads them with zeros
            // up to, constants[9] bytes, so the key is fixed by the digest and not by the length
            // of the key text.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts and does
            // not encrypt.
            des.init(constants[3], keySpec);
            // The text is Base64-decoded first, then decrypted as a whole with the provider's
            // default DES mode and padding. The plain bytes are read as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a wrong key or bad padding, is printed and turned
            // into null, so a caller has to handle null and gets no exception.
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string and XORs it with the repeated key.
    private static String decodeXor(String obj, String key) {
        // The XOR works on the chars of the UTF-8 decoded text, not on raw bytes. Base64 output
        // whose bytes are not valid UTF-8 is replaced during decoding before the XOR runs.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and charIndex start equal and are increased together. The separate key counter
        // is what the modulo below wraps.
        int keyIndex = constants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int charIndex = constants[0];
        while (charIndex < length) {
            char c = chars[charIndex];
            // The key repeats cyclically. With a two-char key and five input chars, the key chars
            // used are 0, 1, 0, 1, 0, because keyIndex % 2 runs through those values.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            charIndex++;
        }
        return String.valueOf(sb);
    }

    // Decodes a Base64, Blowfish-encrypted string; the key is the MD5 of the given key.
    private static String decryptBlowfish(String obj, String key) {
        try {
            // The whole 16-byte MD5 digest becomes the Blowfish key, while decryptDes cuts its key
            // down. The same key text therefore yields different key bytes in the two helpers.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher blowfish = Cipher.getInstance("Blowfish");
            // constants[3] is 2, Cipher.DECRYPT_MODE, the same mode that decryptDes uses.
            blowfish.init(constants[3], keySpec);
            return new String(blowfish.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures are printed and turned into null, as in decryptDes. No exception reaches
            // the caller.
            e.printStackTrace();
            return null;
        }
    }

    // Bootstrap for the invokedynamic call sites: resolves a method, getter or setter from the spec table.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // s is the name a site$ method passes, such as "7", parsed as an index into
            // descriptors. A non-numeric name or a missing entry lands in the catch below.
            String[] split = descriptors[Integer.parseInt(s)].split(strings[constants[38]]);
            // Part 0 is the owner class. Class.forName loads it through this class's loader and
            // initializes it.
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[2]];
            MethodHandle methodHandle = null;
            // The length of the fourth part (index 3) selects the member kind. A length of 0 to 2
            // means a method (exactly 2 is virtual, shorter is static), 3 means an instance
            // getter, constants[5] a static getter, constants[6] an instance setter, and anything
            // else a static setter.
            int length = split[constants[4]].length();
            if (length <= constants[3]) {
                // For methods, part 2 is a JVM method descriptor. It is parsed with this class's
                // loader so that the module's own types resolve.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        SimpleCrashChecker.class.getClassLoader());
                if (length == constants[3]) {
                    // findVirtual takes the receiver as the first handle parameter. That is why a
                    // site type such as type$4 (Class to String) lists the receiver as its first
                    // argument.
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, part 2 is an index into classes. For example "1" selects
                // classes[constants[2]], which is Settings.class, as the field type.
                Class typeLookup = classes[Integer.parseInt(split[constants[3]])];
                if (length == constants[4]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[6]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // The target is fixed at link time, so later calls through this site never run the
            // lookup again.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A lookup failure is printed and returns null. Linkage.site then rejects the null
            // with a ClassCastException wrapped in BootstrapMethodError, and that error is cached
            // for the cell.
            ex.printStackTrace();
            return null;
        }
    }

    // Returns true when the packet matches one of four branches. Each branch pairs a test on the
    // String taken from the packet's Class with readableBytes exceeding a decoder value that is
    // not -1. Otherwise it returns constants[0] != 0. The branches are tried in order, and only
    // the first match acts.
    public static boolean checkCrash(Object packet, ByteBuf in, Settings.PACKET_DECODER decoder, int readableBytes, PacketInjector injector, Player player, ChannelHandlerContext ctx) {
        // The module's boolean flag, read through site$1 and site$0, is checked first. When it is
        // set, no packet test runs, and no message or event is produced.
        if (site$0(site$1())) {
            return constants[0] != 0;
        }

        // Branch 1. The three conditions short-circuit. The Class and String lookups run first,
        // and the decoder value is read twice: once as the bound and once against -1. Without the
        // -1 test, any readableBytes of 0 or more would exceed a -1 bound.
        if (site$2(site$3(site$4(packet)), strings[constants[0]]) && readableBytes > site$5(decoder)
                && site$6(decoder) != constants[1]) {
            // The third argument is a text built from strings[constants[2]], readableBytes,
            // strings[constants[3]], the decoder value and strings[constants[4]], in that order.
            // For readableBytes 5000 and a decoder value of 2000, both numbers appear in that
            // order.
            ExploitData exploitData = new ExploitData(site$7(injector), site$8(site$9(packet)), site$10(site$11(site$12(site$13(site$14(site$15(new StringBuilder(), strings[constants[2]]), readableBytes), strings[constants[3]]), site$16(decoder)), strings[constants[4]])), constants[0] != 0, constants[0] != 0, strings[constants[5]]);
            // constants[2] is 1, so this branch calls site$18 only when the buffer value is more
            // than 1. The other three branches use more than 0.
            if (site$17(in) > constants[2]) {
                // The ByteBuf returned by site$18 is ignored. Only its effect on in matters here.
                site$18(in);
            }

            // A KICK value read from Settings chooses the path. Zero means the event is fired only
            // after the channel future from ctx completes; any other value hands a task over at
            // once.
            if (site$19(site$20(site$21())) == 0) {
                // The listener ignores the future's outcome and always schedules the event.
                // exploitData is captured by the lambda, so it must stay effectively final.
                site$22(site$23(ctx), future -> site$24(site$25(),
                        () -> site$26(site$27(), new ExploitEvent(site$28(injector), exploitData))));
            } else {
                // Unlike the zero path, this task also resolves a BukkitAPIPlayer by the injector
                // player's UUID and sends that player a message before firing the event.
                site$29(site$30(), () -> {
                    // Reached only when the KICK value is non-zero. The lookup runs inside the
                    // task, so the player is resolved when the task runs, not when checkCrash
                    // runs.
                    BukkitAPIPlayer onlineAPIPlayer = site$31(site$32(site$33()), site$34(site$35(injector)));
                    // The message sent to the injector's Player is the BukkitAPIPlayer's string
                    // followed by strings[constants[37]].
                    site$36(site$37(injector), site$38(site$39(site$40(new StringBuilder(), site$41(onlineAPIPlayer)), strings[constants[37]])));
                    // Each event gets its AntiCrashPlayer from the injector again, through its own
                    // site, rather than reusing the value stored in exploitData.
                    site$42(site$43(), new ExploitEvent(site$44(injector), exploitData));
                });
            }

            // The message text runs strings[constants[6]], the player string,
            // strings[constants[7]], the packet's Class string, strings[constants[8]] and the
            // ExploitData string. It is written synchronously, before the method returns and
            // possibly before any event runs.
            site$45(site$46(site$47(site$48(site$49(site$50(site$51(site$52(new StringBuilder(), strings[constants[6]]), site$53(player)), strings[constants[7]]), site$54(site$55(packet))), strings[constants[8]]), site$56(exploitData))));
            // constants[2] is 1, so every matched branch returns true.
            return constants[2] != 0;
        }

        // Branch 2 has the same shape as branch 1, but it compares against strings[constants[9]]
        // and reads its bound through descriptor "22" instead of "5".
        if (site$57(site$58(site$59(packet)), strings[constants[9]]) && readableBytes > site$60(decoder)
                && site$61(decoder) != constants[1]) {
            // The message text is strings[constants[10]], readableBytes, strings[constants[11]],
            // the decoder value and strings[constants[12]]. The last ExploitData argument is
            // strings[constants[13]].
            ExploitData exploitData = new ExploitData(site$62(injector), site$63(site$64(packet)), site$65(site$66(site$67(site$68(site$69(site$70(new StringBuilder(), strings[constants[10]]), readableBytes), strings[constants[11]]), site$71(decoder)), strings[constants[12]])), constants[0] != 0, constants[0] != 0, strings[constants[13]]);
            // Here any buffer value above 0 triggers site$73, compared with above 1 in branch 1.
            if (site$72(in) > 0) {
                site$73(in);
            }

            // The same KICK value as in branch 1 chooses between the future-listener path and the
            // direct task.
            if (site$74(site$75(site$76())) == 0) {
                // The event task is scheduled only once the future from ctx completes, whatever
                // its outcome.
                site$77(site$78(ctx), future -> site$79(site$80(),
                        () -> site$81(site$82(), new ExploitEvent(site$83(injector), exploitData))));
            } else {
                // Unlike branches 1, 3 and 4, this task does no BukkitAPIPlayer lookup. The
                // message prefix comes straight from the AntiCrashPlayer's string.
                site$84(site$85(), () -> {
                    // The text is the AntiCrashPlayer's string followed by strings[constants[36]],
                    // sent to the injector's Player.
                    site$86(site$87(injector), site$88(site$89(site$90(new StringBuilder(), site$91(site$92(injector))), strings[constants[36]])));
                    // The event is passed to the CloudBasedCore call after the message is sent,
                    // inside the same task.
                    site$93(site$94(), new ExploitEvent(site$95(injector), exploitData));
                });
            }

            // The message pieces are strings[constants[14]], [15] and [16], placed around the
            // player string, the packet's Class string and the ExploitData string.
            site$96(site$97(site$98(site$99(site$100(site$101(site$102(site$103(new StringBuilder(), strings[constants[14]]), site$104(player)), strings[constants[15]]), site$105(site$106(packet))), strings[constants[16]]), site$107(exploitData))));
            // A match in branch 2 also returns true.
            return constants[2] != 0;
        }

        // Branch 3 compares against strings[constants[17]] and takes its bound from descriptor
        // "23". The -1 test works as in the earlier branches.
        if (site$108(site$109(site$110(packet)), strings[constants[17]]) && readableBytes > site$111(decoder)
                && site$112(decoder) != constants[1]) {
            // The message is built from strings[constants[18]], [19] and [20] around readableBytes
            // and the decoder value. The last argument is strings[constants[21]].
            ExploitData exploitData = new ExploitData(site$113(injector), site$114(site$115(packet)), site$116(site$117(site$118(site$119(site$120(site$121(new StringBuilder(), strings[constants[18]]), readableBytes), strings[constants[19]]), site$122(decoder)), strings[constants[20]])), constants[0] != 0, constants[0] != 0, strings[constants[21]]);
            // A buffer value above 0 triggers the ByteBuf call.
            if (site$123(in) > 0) {
                site$124(in);
            }

            // A zero KICK value defers the event until the ctx future completes. A non-zero value
            // runs the task path.
            if (site$125(site$126(site$127())) == 0) {
                // The listener ignores success or failure of the future.
                site$128(site$129(ctx), future -> site$130(site$131(),
                        () -> site$132(site$133(), new ExploitEvent(site$134(injector), exploitData))));
            } else {
                // Same steps as branch 1's task: UUID lookup, message to the injector's Player,
                // then the event.
                site$135(site$136(), () -> {
                    // The BukkitAPIPlayer is looked up through BukkitCore by the injector player's
                    // UUID.
                    BukkitAPIPlayer onlineAPIPlayer = site$137(site$138(site$139()), site$140(site$141(injector)));
                    // The message suffix for this branch is strings[constants[35]].
                    site$142(site$143(injector), site$144(site$145(site$146(new StringBuilder(), site$147(onlineAPIPlayer)), strings[constants[35]])));
                    // Fired after the message, so a failure while sending stops the event.
                    site$148(site$149(), new ExploitEvent(site$150(injector), exploitData));
                });
            }

            // The message pieces are strings[constants[22]], [23] and [24].
            site$151(site$152(site$153(site$154(site$155(site$156(site$157(site$158(new StringBuilder(), strings[constants[22]]), site$159(player)), strings[constants[23]]), site$160(site$161(packet))), strings[constants[24]]), site$162(exploitData))));
            // A match in branch 3 also returns true.
            return constants[2] != 0;
        }

        // Branch 4, written in negated form. It returns early unless the Class string matches
        // strings[constants[25]] or strings[constants[26]]. It also returns early when
        // readableBytes is at or below the descriptor "24" value, or that value is -1. With a
        // bound of 100, readableBytes 100 exits here and 101 goes on.
        if (!site$163(site$164(site$165(packet)), strings[constants[25]])
                && !site$166(site$167(site$168(packet)), strings[constants[26]])
                || readableBytes <= site$169(decoder) || site$170(decoder) == constants[1]) {
            return constants[0] != 0;
        }

        // The message is built from strings[constants[27]], [28] and [29] around readableBytes and
        // the decoder value. The last argument is strings[constants[30]].
        ExploitData exploitData = new ExploitData(site$171(injector), site$172(site$173(packet)), site$174(site$175(site$176(site$177(site$178(site$179(new StringBuilder(), strings[constants[27]]), readableBytes), strings[constants[28]]), site$180(decoder)), strings[constants[29]])), constants[0] != 0, constants[0] != 0, strings[constants[30]]);
        // A buffer value above 0 triggers the ByteBuf call.
        if (site$181(in) > 0) {
            site$182(in);
        }

        // Either path chosen by the KICK value fires the same ExploitEvent.
        if (site$183(site$184(site$185())) == 0) {
            // The deferred path waits for the ctx future before scheduling the event.
            site$186(site$187(ctx), future -> site$188(site$189(),
                    () -> site$190(site$191(), new ExploitEvent(site$192(injector), exploitData))));
        } else {
            // The task looks up the BukkitAPIPlayer, sends the message, then fires the event.
            site$193(site$194(), () -> {
                // The UUID comes from the injector's Player, not from the player parameter.
                BukkitAPIPlayer onlineAPIPlayer = site$195(site$196(site$197()), site$198(site$199(injector)));
                // The suffix of the message is strings[constants[34]].
                site$200(site$201(injector), site$202(site$203(site$204(new StringBuilder(), site$205(onlineAPIPlayer)), strings[constants[34]])));
                // The event is built inside the task, so its AntiCrashPlayer is read when the task
                // runs.
                site$206(site$207(), new ExploitEvent(site$208(injector), exploitData));
            });
        }

        // The message pieces are strings[constants[31]], [32] and [33].
        site$209(site$210(site$211(site$212(site$213(site$214(site$215(site$216(new StringBuilder(), strings[constants[31]]), site$217(player)), strings[constants[32]]), site$218(site$219(packet))), strings[constants[33]]), site$220(exploitData))));
        // A match in branch 4 also returns true.
        return constants[2] != 0;
    }

    // Fills the string table; every entry is stored encoded.
    private static void initStrings() {
        // The length is constants[72], so every index up to constants[72] - 1 exists after this
        // loop.
        strings = new String[constants[72]];
        // Each slot is written in order. Nothing after the static initializer writes this array
        // again.
        for (int i = constants[0]; i < constants[72]; i++) {
            strings[i] = decodeXor("", "");
        }
    }

    private static void initDescriptors() {
        // Sized by constants[34]. Every index that a site$ method names must be below this size,
        // or bootstrap fails and the failure is cached.
        descriptors = new String[constants[34]];
        // Each descriptor slot copies one strings entry. The slots are filled in a scattered
        // order, but each slot is written exactly once.
        descriptors[constants[23]] = strings[constants[39]];
        descriptors[constants[26]] = strings[constants[40]];
        descriptors[constants[6]] = strings[constants[41]];
        descriptors[constants[12]] = strings[constants[42]];
        descriptors[constants[19]] = strings[constants[43]];
        descriptors[constants[3]] = strings[constants[44]];
        descriptors[constants[29]] = strings[constants[45]];
        descriptors[constants[33]] = strings[constants[46]];
        descriptors[constants[24]] = strings[constants[47]];
        descriptors[constants[27]] = strings[constants[48]];
        descriptors[constants[28]] = strings[constants[49]];
        descriptors[constants[10]] = strings[constants[50]];
        descriptors[constants[11]] = strings[constants[51]];
        descriptors[constants[14]] = strings[constants[52]];
        descriptors[constants[9]] = strings[constants[53]];
        descriptors[constants[0]] = strings[constants[54]];
        descriptors[constants[31]] = strings[constants[55]];
        descriptors[constants[25]] = strings[constants[56]];
        descriptors[constants[18]] = strings[constants[57]];
        descriptors[constants[21]] = strings[constants[58]];
        descriptors[constants[22]] = strings[constants[59]];
        descriptors[constants[2]] = strings[constants[60]];
        descriptors[constants[8]] = strings[constants[61]];
        descriptors[constants[20]] = strings[constants[62]];
        descriptors[constants[30]] = strings[constants[63]];
        descriptors[constants[32]] = strings[constants[64]];
        descriptors[constants[5]] = strings[constants[65]];
        descriptors[constants[13]] = strings[constants[66]];
        descriptors[constants[4]] = strings[constants[67]];
        descriptors[constants[15]] = strings[constants[68]];
        descriptors[constants[7]] = strings[constants[69]];
        descriptors[constants[16]] = strings[constants[70]];
        descriptors[constants[17]] = strings[constants[71]];
        // Three field types. The third part of a field spec picks one of them by index:
        // classes[constants[0]] is int, classes[constants[2]] (index 1) is Settings, and
        // classes[constants[3]] (index 2) is Settings.KICK.
        classes = new Class[constants[4]];
        classes[constants[3]] = Settings.KICK.class;
        classes[constants[0]] = int.class;
        classes[constants[2]] = Settings.class;
    }

    // Returns the handle to bootstrap, resolved once and kept in cell 1. Every site$ method calls
    // this only while its own cell is still empty.
    private static MethodHandle handle$0() {
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(1);
        MethodHandle result = null;
        if (site == null) {
            try {
                // findStatic needs bootstrap's exact type, type$0 (Lookup, String, MethodType to
                // CallSite), or the lookup throws NoSuchMethodException.
                site = Linkage.keep(1, MethodHandles.lookup().findStatic(SimpleCrashChecker.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError by
                // Linkage.failure, so the cell caches an Error that every later caller gets.
                site = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                site = Linkage.keep(1, null, error);
            }
        }
        // get throws the cached error if the lookup failed. Otherwise the handle is returned as
        // is.
        result = (MethodHandle) site.get();
        return result;
    }

    // Cell 0 and descriptor "1". It takes the AntiCrashModule from site$1 and returns the boolean
    // that makes checkCrash return before any packet test. Every site$ method follows this
    // pattern: link on the first call, cache, then invokeExact.
    private static boolean site$0(AntiCrashModule module) {
        boolean result = false;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(0);
        if (site == null) {
            try {
                // The arguments are the bootstrap handle, this class's lookup, the descriptor
                // number as the name, and the expected type. Linkage.site rejects any CallSite
                // whose target type differs from type$1.
                site = Linkage.keep(0, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$1()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static types. The cast to boolean and the
            // AntiCrashModule argument must match type$1, or a WrongMethodTypeException is thrown.
            result = (boolean) ((CallSite) site.get()).getTarget().invokeExact(module);
            return result;
        } catch (Throwable throwable) {
            // Linkage.pass rethrows the original Throwable unchanged, so checked exceptions from
            // the target reach checkCrash's caller without wrapping.
            throw Linkage.pass(throwable);
        }
    }

    // Cell 2 and descriptor "0", with no arguments, returning the AntiCrashModule that site$0
    // tests. Cell 1 is taken by handle$0, so cell numbers skip it here.
    private static AntiCrashModule site$1() {
        @SuppressWarnings("all")
        AntiCrashModule result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(2);
        if (site == null) {
            try {
                site = Linkage.keep(2, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$2()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(2, null, error);
            }
        }
        try {
            result = (AntiCrashModule) ((CallSite) site.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 3 and descriptor "4", typed (String, Object) to boolean. It decides whether branch 1
    // applies, testing the Class string from site$3 against strings[constants[0]]. site$57,
    // site$108, site$163 and site$166 link the same entry.
    private static boolean site$2(String text, Object candidate) {
        boolean result = false;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(3);
        if (site == null) {
            try {
                site = Linkage.keep(3, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$3()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(3, null, error);
            }
        }
        try {
            result = (boolean) ((CallSite) site.get()).getTarget().invokeExact(text, candidate);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 4 and descriptor "3", Class to String. It turns the packet's Class from site$4 into the
    // String that site$2 tests.
    private static String site$3(Class type) {
        String result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(4);
        if (site == null) {
            try {
                site = Linkage.keep(4, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(4, null, error);
            }
        }
        try {
            result = (String) ((CallSite) site.get()).getTarget().invokeExact(type);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 5 and descriptor "2", Object to Class. It is applied to the packet at the start of
    // branch 1. The same entry is linked again in its own cell by every later Object-to-Class
    // site.
    private static Class site$4(Object instance) {
        @SuppressWarnings("all")
        Class result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(5);
        if (site == null) {
            try {
                site = Linkage.keep(5, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(5, null, error);
            }
        }
        try {
            result = (Class) ((CallSite) site.get()).getTarget().invokeExact(instance);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 6 and descriptor "5", decoder to int. It gives the bound that readableBytes must exceed
    // in branch 1.
    private static int site$5(Settings.PACKET_DECODER decoder) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(6);
        if (site == null) {
            try {
                site = Linkage.keep(6, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$6()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(6, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(decoder);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 7, also descriptor "5". It has its own cell, so it is linked separately and reads the
    // decoder value again for the -1 test.
    private static int site$6(Settings.PACKET_DECODER decoder) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(7);
        if (site == null) {
            try {
                site = Linkage.keep(7, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$6()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(7, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(decoder);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 8 and descriptor "6", PacketInjector to AntiCrashPlayer. Its result is the first
    // ExploitData argument in branch 1.
    private static AntiCrashPlayer site$7(PacketInjector injector) {
        @SuppressWarnings("all")
        AntiCrashPlayer result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(8);
        if (site == null) {
            try {
                site = Linkage.keep(8, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(8, null, error);
            }
        }
        try {
            result = (AntiCrashPlayer) ((CallSite) site.get()).getTarget().invokeExact(injector);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 9 and descriptor "3". It gives the packet's Class string as the second ExploitData
    // argument in branch 1.
    private static String site$8(Class type) {
        String result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(9);
        if (site == null) {
            try {
                site = Linkage.keep(9, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(9, null, error);
            }
        }
        try {
            result = (String) ((CallSite) site.get()).getTarget().invokeExact(type);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 10 and descriptor "2". It gets the packet's Class for site$8.
    private static Class site$9(Object instance) {
        @SuppressWarnings("all")
        Class result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(10);
        if (site == null) {
            try {
                site = Linkage.keep(10, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(10, null, error);
            }
        }
        try {
            result = (Class) ((CallSite) site.get()).getTarget().invokeExact(instance);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 11 and descriptor "9", StringBuilder to String. It finishes branch 1's ExploitData text
    // after the last append, in site$11.
    private static String site$10(StringBuilder builder) {
        @SuppressWarnings("all")
        String result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(11);
        if (site == null) {
            try {
                site = Linkage.keep(11, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(11, null, error);
            }
        }
        try {
            result = (String) ((CallSite) site.get()).getTarget().invokeExact(builder);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 12 and descriptor "7", the (StringBuilder, String) append. It adds
    // strings[constants[4]], the last piece of branch 1's ExploitData text.
    private static StringBuilder site$11(StringBuilder builder, String text) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(12);
        if (site == null) {
            try {
                site = Linkage.keep(12, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(12, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, text);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 13 and descriptor "8", the (StringBuilder, int) append. It adds the decoder value that
    // site$16 reads.
    private static StringBuilder site$12(StringBuilder builder, int length) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(13);
        if (site == null) {
            try {
                site = Linkage.keep(13, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(13, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, length);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 14 and descriptor "7". It adds strings[constants[3]] between readableBytes and the
    // decoder value.
    private static StringBuilder site$13(StringBuilder builder, String text) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(14);
        if (site == null) {
            try {
                site = Linkage.keep(14, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(14, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, text);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 15 and descriptor "8". It adds readableBytes right after the opening text.
    private static StringBuilder site$14(StringBuilder builder, int length) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(15);
        if (site == null) {
            try {
                site = Linkage.keep(15, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(15, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, length);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 16 and descriptor "7". It runs first in the chain, adding strings[constants[2]] to the
    // new StringBuilder.
    private static StringBuilder site$15(StringBuilder builder, String text) {
        @SuppressWarnings("all")
        StringBuilder result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(16);
        if (site == null) {
            try {
                site = Linkage.keep(16, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(16, null, error);
            }
        }
        try {
            result = (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, text);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 17 and descriptor "5", the same entry as site$5 and site$6. It reads the decoder value
    // a third time, this time for the message text.
    private static int site$16(Settings.PACKET_DECODER decoder) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(17);
        if (site == null) {
            try {
                site = Linkage.keep(17, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$6()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(17, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(decoder);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 18 and descriptor "10", ByteBuf to int. Branch 1 calls site$18 only when this value is
    // above 1.
    private static int site$17(ByteBuf buffer) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(18);
        if (site == null) {
            try {
                site = Linkage.keep(18, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$11()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(18, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(buffer);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 19 and descriptor "11", ByteBuf to ByteBuf. It runs on in only after the site$17 test
    // passes, and its result is dropped.
    private static ByteBuf site$18(ByteBuf buffer) {
        @SuppressWarnings("all")
        ByteBuf result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(19);
        if (site == null) {
            try {
                site = Linkage.keep(19, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$12()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(19, null, error);
            }
        }
        try {
            result = (ByteBuf) ((CallSite) site.get()).getTarget().invokeExact(buffer);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 20 and descriptor "14", KICK to int. A result of 0 sends branch 1 down the ctx future
    // path.
    private static int site$19(Settings.KICK kick) {
        int result = 0;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(20);
        if (site == null) {
            try {
                site = Linkage.keep(20, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$13()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(20, null, error);
            }
        }
        try {
            result = (int) ((CallSite) site.get()).getTarget().invokeExact(kick);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 21 and descriptor "13", Settings to KICK. It takes the Settings from site$21.
    private static Settings.KICK site$20(Settings settings) {
        @SuppressWarnings("all")
        Settings.KICK result = null;
        @SuppressWarnings("all")
        Linkage site = Linkage.cells.get(21);
        if (site == null) {
            try {
                site = Linkage.keep(21, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(21, null, error);
            }
        }
        try {
            result = (Settings.KICK) ((CallSite) site.get()).getTarget().invokeExact(settings);
            return result;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Cell 22 and descriptor "12", no arguments, returning the Settings that branch 1 reads its
    // KICK from.
    private static Settings site$21() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Settings) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 23 and descriptor "16". It attaches the listener to the future from site$23. The
    // returned future is not used.
    private static ChannelFuture site$22(ChannelFuture future, GenericFutureListener listener) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(future, listener);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 24 and descriptor "15", context to ChannelFuture. Its future is what delays the event
    // on the zero KICK path.
    private static ChannelFuture site$23(ChannelHandlerContext context) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 25 and descriptor "18", (CloudBasedCore, Runnable) to void. It runs inside the
    // listener, so the event task is handed over only after the future completes.
    private static void site$24(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 26 and descriptor "17", no arguments, returning CloudBasedCore. It is called inside the
    // listener, not when checkCrash runs.
    private static CloudBasedCore site$25() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 27 and descriptor "31", (CloudBasedCore, Object) to void. It receives branch 1's
    // ExploitEvent on the deferred path.
    private static void site$26(CloudBasedCore core, Object value) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 28 and descriptor "17". It supplies the core for site$26 inside the task.
    private static CloudBasedCore site$27() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 29 and descriptor "6". It reads the AntiCrashPlayer again for the deferred event,
    // separately from site$7.
    private static AntiCrashPlayer site$28(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 30 and descriptor "18", the same entry as site$24. On the non-zero KICK path it
    // receives the task directly, with no future.
    private static void site$29(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 31 and descriptor "17". It supplies the core that site$29 schedules on.
    private static CloudBasedCore site$30() {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 32 and descriptor "28", (BukkitCore, UUID) to BukkitAPIPlayer. It resolves the player
    // whose string starts the message inside branch 1's task.
    private static BukkitAPIPlayer site$31(BukkitCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 33 and descriptor "25", CloudBasedCore to BukkitCore. It gives site$31 its BukkitCore.
    private static BukkitCore site$32(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 34 and descriptor "17". This core is converted to BukkitCore by site$32.
    private static CloudBasedCore site$33() {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 35 and descriptor "27", Player to UUID. It turns the injector's Player into the key for
    // site$31.
    private static UUID site$34(Player player) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 36 and descriptor "26", PacketInjector to Player. The player comes from the injector,
    // not from checkCrash's player argument.
    private static Player site$35(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 37 and descriptor "30", (Player, String) to void. It receives the message built from
    // the BukkitAPIPlayer string plus strings[constants[37]].
    private static void site$36(Player player, String value) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 38 and descriptor "26". It gives site$36 the injector's Player as the receiver.
    private static Player site$37(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 39 and descriptor "9". It finishes the message text for site$36.
    private static String site$38(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 40 and descriptor "7". It appends strings[constants[37]] after the player string.
    private static StringBuilder site$39(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 41 and descriptor "7". It appends the BukkitAPIPlayer string from site$41 to a fresh
    // StringBuilder.
    private static StringBuilder site$40(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 42 and descriptor "29", BukkitAPIPlayer to String. It is applied to the result of
    // site$31.
    private static String site$41(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 43 and descriptor "31". It receives the ExploitEvent on branch 1's direct task path,
    // after the message is sent.
    private static void site$42(CloudBasedCore core, Object value) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 44 and descriptor "17". It supplies the core for site$42.
    private static CloudBasedCore site$43() {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 45 and descriptor "6". It gives the AntiCrashPlayer for the event on branch 1's direct
    // path.
    private static AntiCrashPlayer site$44(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 46 and descriptor "21", String to void. It receives branch 1's message synchronously,
    // before checkCrash returns true.
    private static void site$45(String message) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 47 and descriptor "9". It finishes branch 1's message text.
    private static String site$46(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 48 and descriptor "7". It makes the last append of branch 1's message, the ExploitData
    // string from site$56.
    private static StringBuilder site$47(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 49 and descriptor "7". It appends strings[constants[8]] before the ExploitData string.
    private static StringBuilder site$48(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 50 and descriptor "7". It appends the packet's Class string from site$54.
    private static StringBuilder site$49(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 51 and descriptor "7". It appends strings[constants[7]] after the player string.
    private static StringBuilder site$50(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 52 and descriptor "7". It appends the player string from site$53.
    private static StringBuilder site$51(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 53 and descriptor "7". It opens branch 1's message with strings[constants[6]] on a new
    // StringBuilder.
    private static StringBuilder site$52(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 54 and descriptor "19", Player to String. It is applied to checkCrash's player
    // parameter, not to the injector's Player.
    private static String site$53(Player player) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 55 and descriptor "3". It gives the packet's Class string for branch 1's message.
    private static String site$54(Class type) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 56 and descriptor "2". It gets the packet's Class again for site$54.
    private static Class site$55(Object value) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 57 and descriptor "20", ExploitData to String. Its result is the last piece of branch
    // 1's message.
    private static String site$56(ExploitData exploit) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(exploit);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 58 and descriptor "4". It decides branch 2 by testing the Class string against
    // strings[constants[9]].
    private static boolean site$57(String text, Object value) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 59 and descriptor "3". It gives site$57 the packet's Class string.
    private static String site$58(Class type) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 60 and descriptor "2". It is applied to the packet at the start of branch 2.
    private static Class site$59(Object value) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 61 and descriptor "22", decoder to int. This is branch 2's own bound, a different entry
    // from branch 1's "5".
    private static int site$60(Settings.PACKET_DECODER decoder) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 62 and descriptor "22". It reads branch 2's bound again for the -1 test.
    private static int site$61(Settings.PACKET_DECODER decoder) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 63 and descriptor "6". It gives the AntiCrashPlayer that is the first argument of
    // branch 2's ExploitData.
    private static AntiCrashPlayer site$62(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 64 and descriptor "3". It gives the packet's Class string for branch 2's ExploitData.
    private static String site$63(Class type) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 65 and descriptor "2". It gets the packet's Class for site$63.
    private static Class site$64(Object value) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 66 and descriptor "9". It finishes branch 2's ExploitData text.
    private static String site$65(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 67 and descriptor "7". It appends strings[constants[12]], the last piece.
    private static StringBuilder site$66(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 68 and descriptor "8". It appends branch 2's decoder value from site$71.
    private static StringBuilder site$67(StringBuilder builder, int number) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 69 and descriptor "7". It appends strings[constants[11]] between the two numbers.
    private static StringBuilder site$68(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 70 and descriptor "8". It appends readableBytes.
    private static StringBuilder site$69(StringBuilder builder, int number) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 71 and descriptor "7". It opens the text with strings[constants[10]].
    private static StringBuilder site$70(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 72 and descriptor "22". It reads branch 2's bound for the message, a third read of that
    // entry.
    private static int site$71(Settings.PACKET_DECODER decoder) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 73 and descriptor "10". Branch 2 calls site$73 when this value is above 0.
    private static int site$72(ByteBuf buffer) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 74 and descriptor "11". It acts on in, and its result is dropped.
    private static ByteBuf site$73(ByteBuf buffer) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (ByteBuf) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 75 and descriptor "14". A result of 0 picks branch 2's future path.
    private static int site$74(Settings.KICK kick) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(kick);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 76 and descriptor "13". It reads the KICK from the Settings given by site$76.
    private static Settings.KICK site$75(Settings settings) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (Settings.KICK) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 77 and descriptor "12". It supplies the Settings for branch 2's path choice.
    private static Settings site$76() {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (Settings) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 78 and descriptor "16". It registers branch 2's listener. The returned future is not
    // used.
    private static ChannelFuture site$77(ChannelFuture future, GenericFutureListener listener) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(future, listener);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 79 and descriptor "15". It gives the ctx future that branch 2's listener waits on.
    private static ChannelFuture site$78(ChannelHandlerContext context) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 80 and descriptor "18". It hands the event task over from inside the listener.
    private static void site$79(CloudBasedCore core, Runnable task) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 81 and descriptor "17". It is read when the listener fires.
    private static CloudBasedCore site$80() {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 82 and descriptor "31". It receives branch 2's deferred ExploitEvent.
    private static void site$81(CloudBasedCore core, Object value) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 83 and descriptor "17". It supplies the core for site$81.
    private static CloudBasedCore site$82() {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 84 and descriptor "6". It gives the AntiCrashPlayer for branch 2's deferred event.
    private static AntiCrashPlayer site$83(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 85 and descriptor "18". It takes branch 2's direct task on the non-zero KICK path.
    private static void site$84(CloudBasedCore core, Runnable task) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 86 and descriptor "17". It supplies the core for site$84.
    private static CloudBasedCore site$85() {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 87 and descriptor "30". It receives branch 2's message text: the AntiCrashPlayer string
    // followed by strings[constants[36]].
    private static void site$86(Player player, String message) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 88 and descriptor "26". It gives site$86 the injector's Player.
    private static Player site$87(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 89 and descriptor "9". It finishes the message text for site$86.
    private static String site$88(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 90 and descriptor "7". It appends strings[constants[36]].
    private static StringBuilder site$89(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 91 and descriptor "7". It appends the AntiCrashPlayer string to a new StringBuilder.
    private static StringBuilder site$90(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 92 and descriptor "32", AntiCrashPlayer to String. Only branch 2 uses this entry; it
    // stands where the other branches use a BukkitAPIPlayer string.
    private static String site$91(AntiCrashPlayer player) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 93 and descriptor "6". It supplies the AntiCrashPlayer that site$91 turns into text.
    private static AntiCrashPlayer site$92(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 94 and descriptor "31". It receives branch 2's event after the message.
    private static void site$93(CloudBasedCore core, Object value) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 95 and descriptor "17". It supplies the core for site$93.
    private static CloudBasedCore site$94() {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 96 and descriptor "6". It gives the AntiCrashPlayer for branch 2's direct-path event.
    private static AntiCrashPlayer site$95(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 97 and descriptor "21". It receives branch 2's message before the method returns.
    private static void site$96(String message) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(97, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 98 and descriptor "9". It finishes branch 2's message text.
    private static String site$97(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.keep(98, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(98, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 99 and descriptor "7". It appends the ExploitData string from site$107, the last piece.
    private static StringBuilder site$98(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.keep(99, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(99, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 100 and descriptor "7". It appends strings[constants[16]].
    private static StringBuilder site$99(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.keep(100, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(100, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 101 and descriptor "7". It appends the packet's Class string from site$105.
    private static StringBuilder site$100(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.keep(101, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(101, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 102 and descriptor "7". It appends strings[constants[15]].
    private static StringBuilder site$101(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.keep(102, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(102, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 103 and descriptor "7". It appends the player string from site$104.
    private static StringBuilder site$102(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.keep(103, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(103, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 104 and descriptor "7". It opens branch 2's message with strings[constants[14]].
    private static StringBuilder site$103(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.keep(104, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(104, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 105 and descriptor "19". It turns checkCrash's player parameter into text for branch
    // 2's message.
    private static String site$104(Player player) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.keep(105, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(105, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 106 and descriptor "3". It gives the packet's Class string for branch 2's message.
    private static String site$105(Class type) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.keep(106, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(106, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 107 and descriptor "2". It gets the packet's Class for site$105.
    private static Class site$106(Object value) {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.keep(107, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(107, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 108 and descriptor "20". It gives the ExploitData string at the end of branch 2's
    // message.
    private static String site$107(ExploitData data) {
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.keep(108, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(108, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(data);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 109 and descriptor "4". It decides branch 3 by testing the Class string against
    // strings[constants[17]].
    private static boolean site$108(String name, Object value) {
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.keep(109, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(109, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(name, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 110 and descriptor "3". It gives site$108 its String.
    private static String site$109(Class type) {
        Linkage linked = Linkage.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage.keep(110, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(110, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 111 and descriptor "2". It is applied to the packet at the start of branch 3.
    private static Class site$110(Object value) {
        Linkage linked = Linkage.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage.keep(111, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(111, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 112 and descriptor "23", decoder to int. This is branch 3's own bound.
    private static int site$111(Settings.PACKET_DECODER decoder) {
        Linkage linked = Linkage.cells.get(112);
        if (linked == null) {
            try {
                linked = Linkage.keep(112, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(112, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 113 and descriptor "23". It reads branch 3's bound again for the -1 test.
    private static int site$112(Settings.PACKET_DECODER decoder) {
        Linkage linked = Linkage.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage.keep(113, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(113, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 114 and descriptor "6". It gives the first argument of branch 3's ExploitData.
    private static AntiCrashPlayer site$113(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage.keep(114, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(114, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 115 and descriptor "3". It gives the packet's Class string for branch 3's ExploitData.
    private static String site$114(Class type) {
        Linkage linked = Linkage.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage.keep(115, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(115, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 116 and descriptor "2". It gets the packet's Class for site$114.
    private static Class site$115(Object value) {
        Linkage linked = Linkage.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage.keep(116, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(116, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 117 and descriptor "9". It finishes branch 3's ExploitData text.
    private static String site$116(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage.keep(117, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(117, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 118 and descriptor "7". It appends strings[constants[20]], the last piece.
    private static StringBuilder site$117(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage.keep(118, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(118, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 119 and descriptor "8". It appends branch 3's decoder value from site$122.
    private static StringBuilder site$118(StringBuilder builder, int number) {
        Linkage linked = Linkage.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage.keep(119, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(119, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 120 and descriptor "7". It appends strings[constants[19]].
    private static StringBuilder site$119(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage.keep(120, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(120, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 121 and descriptor "8". It appends readableBytes.
    private static StringBuilder site$120(StringBuilder builder, int number) {
        Linkage linked = Linkage.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage.keep(121, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(121, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 122 and descriptor "7". It opens the text with strings[constants[18]].
    private static StringBuilder site$121(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage.keep(122, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(122, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 123 and descriptor "23". It reads branch 3's bound for the text.
    private static int site$122(Settings.PACKET_DECODER decoder) {
        Linkage linked = Linkage.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage.keep(123, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(123, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 124 and descriptor "10". Branch 3 calls site$124 when this value is above 0.
    private static int site$123(ByteBuf buffer) {
        Linkage linked = Linkage.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage.keep(124, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(124, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 125 and descriptor "11". It acts on in, and its result is dropped.
    private static ByteBuf site$124(ByteBuf buffer) {
        Linkage linked = Linkage.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage.keep(125, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(125, null, error);
            }
        }
        try {
            return (ByteBuf) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 126 and descriptor "14". A result of 0 picks branch 3's future path.
    private static int site$125(Settings.KICK kick) {
        Linkage linked = Linkage.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage.keep(126, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(126, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(kick);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 127 and descriptor "13". It reads the KICK from the Settings given by site$127.
    private static Settings.KICK site$126(Settings settings) {
        Linkage linked = Linkage.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage.keep(127, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(127, null, error);
            }
        }
        try {
            return (Settings.KICK) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 128 and descriptor "12". It supplies the Settings for branch 3.
    private static Settings site$127() {
        Linkage linked = Linkage.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage.keep(128, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(128, null, error);
            }
        }
        try {
            return (Settings) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 129 and descriptor "16". It registers branch 3's listener. The returned future is not
    // used.
    private static ChannelFuture site$128(ChannelFuture future, GenericFutureListener listener) {
        Linkage linked = Linkage.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage.keep(129, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(129, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(future, listener);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 130 and descriptor "15". It gives the future that branch 3's listener waits on.
    private static ChannelFuture site$129(ChannelHandlerContext context) {
        Linkage linked = Linkage.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage.keep(130, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(130, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 131 and descriptor "18". It hands the event task over from inside the listener.
    private static void site$130(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage.keep(131, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(131, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 132 and descriptor "17". It is read when branch 3's listener fires.
    private static CloudBasedCore site$131() {
        Linkage linked = Linkage.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage.keep(132, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(132, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 133 and descriptor "31". It receives branch 3's deferred event.
    private static void site$132(CloudBasedCore core, Object value) {
        Linkage linked = Linkage.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage.keep(133, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(133, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 134 and descriptor "17". It supplies the core for site$132.
    private static CloudBasedCore site$133() {
        Linkage linked = Linkage.cells.get(134);
        if (linked == null) {
            try {
                linked = Linkage.keep(134, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(134, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 135 and descriptor "6". It gives the AntiCrashPlayer for branch 3's deferred event.
    private static AntiCrashPlayer site$134(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage.keep(135, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(135, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 136 and descriptor "18". It takes branch 3's direct task.
    private static void site$135(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(136);
        if (linked == null) {
            try {
                linked = Linkage.keep(136, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(136, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 137 and descriptor "17". It supplies the core for site$135.
    private static CloudBasedCore site$136() {
        Linkage linked = Linkage.cells.get(137);
        if (linked == null) {
            try {
                linked = Linkage.keep(137, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(137, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 138 and descriptor "28". It resolves branch 3's BukkitAPIPlayer by UUID inside the
    // task.
    private static BukkitAPIPlayer site$137(BukkitCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage.keep(138, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(138, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 139 and descriptor "25". It turns the core into the BukkitCore for site$137.
    private static BukkitCore site$138(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage.keep(139, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(139, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 140 and descriptor "17". It supplies the core for site$138.
    private static CloudBasedCore site$139() {
        Linkage linked = Linkage.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage.keep(140, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(140, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 141 and descriptor "27". It gives the UUID key from the injector's Player.
    private static UUID site$140(Player player) {
        Linkage linked = Linkage.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage.keep(141, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(141, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 142 and descriptor "26". It gives the injector's Player for the UUID lookup.
    private static Player site$141(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(142);
        if (linked == null) {
            try {
                linked = Linkage.keep(142, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(142, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 143 and descriptor "30". It receives branch 3's message: the BukkitAPIPlayer string
    // plus strings[constants[35]].
    private static void site$142(Player player, String value) {
        Linkage linked = Linkage.cells.get(143);
        if (linked == null) {
            try {
                linked = Linkage.keep(143, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(143, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 144 and descriptor "26". It gives site$142 its Player.
    private static Player site$143(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(144);
        if (linked == null) {
            try {
                linked = Linkage.keep(144, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(144, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 145 and descriptor "9". It finishes that message text.
    private static String site$144(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(145);
        if (linked == null) {
            try {
                linked = Linkage.keep(145, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(145, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 146 and descriptor "7". It appends strings[constants[35]].
    private static StringBuilder site$145(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(146);
        if (linked == null) {
            try {
                linked = Linkage.keep(146, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(146, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 147 and descriptor "7". It appends the BukkitAPIPlayer string from site$147.
    private static StringBuilder site$146(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(147);
        if (linked == null) {
            try {
                linked = Linkage.keep(147, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(147, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 148 and descriptor "29". It turns branch 3's resolved BukkitAPIPlayer into text.
    private static String site$147(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(148);
        if (linked == null) {
            try {
                linked = Linkage.keep(148, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(148, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 149 and descriptor "31". It receives branch 3's event after the message.
    private static void site$148(CloudBasedCore core, Object value) {
        Linkage linked = Linkage.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage.keep(149, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(149, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 150 and descriptor "17". It supplies the core for site$148.
    private static CloudBasedCore site$149() {
        Linkage linked = Linkage.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage.keep(150, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(150, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 151 and descriptor "6". It gives the AntiCrashPlayer for branch 3's direct-path event.
    private static AntiCrashPlayer site$150(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage.keep(151, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(151, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 152 and descriptor "21". It receives branch 3's message synchronously.
    private static void site$151(String message) {
        Linkage linked = Linkage.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage.keep(152, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(152, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 153 and descriptor "9". It finishes branch 3's message text.
    private static String site$152(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage.keep(153, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(153, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 154 and descriptor "7". It appends the ExploitData string from site$162.
    private static StringBuilder site$153(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(154);
        if (linked == null) {
            try {
                linked = Linkage.keep(154, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(154, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 155 and descriptor "7". It appends strings[constants[24]].
    private static StringBuilder site$154(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(155);
        if (linked == null) {
            try {
                linked = Linkage.keep(155, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(155, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 156 and descriptor "7". It appends the packet's Class string from site$160.
    private static StringBuilder site$155(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(156);
        if (linked == null) {
            try {
                linked = Linkage.keep(156, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(156, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 157 and descriptor "7". It appends strings[constants[23]].
    private static StringBuilder site$156(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(157);
        if (linked == null) {
            try {
                linked = Linkage.keep(157, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(157, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 158 and descriptor "7". It appends the player string from site$159.
    private static StringBuilder site$157(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(158);
        if (linked == null) {
            try {
                linked = Linkage.keep(158, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(158, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 159 and descriptor "7". It opens branch 3's message with strings[constants[22]].
    private static StringBuilder site$158(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(159);
        if (linked == null) {
            try {
                linked = Linkage.keep(159, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(159, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 160 and descriptor "19". It turns checkCrash's player parameter into text for branch 3.
    private static String site$159(Player player) {
        Linkage linked = Linkage.cells.get(160);
        if (linked == null) {
            try {
                linked = Linkage.keep(160, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(160, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 161 and descriptor "3". It gives the packet's Class string for branch 3's message.
    private static String site$160(Class type) {
        Linkage linked = Linkage.cells.get(161);
        if (linked == null) {
            try {
                linked = Linkage.keep(161, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(161, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 162 and descriptor "2". It gets the packet's Class for site$160.
    private static Class site$161(Object value) {
        Linkage linked = Linkage.cells.get(162);
        if (linked == null) {
            try {
                linked = Linkage.keep(162, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(162, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 163 and descriptor "20". It gives the ExploitData string at the end of branch 3's
    // message.
    private static String site$162(ExploitData data) {
        Linkage linked = Linkage.cells.get(163);
        if (linked == null) {
            try {
                linked = Linkage.keep(163, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(163, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(data);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 164 and descriptor "4". It is the first of branch 4's two tests, against
    // strings[constants[25]]. When it passes, the second test is skipped.
    private static boolean site$163(String text, Object other) {
        Linkage linked = Linkage.cells.get(164);
        if (linked == null) {
            try {
                linked = Linkage.keep(164, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(164, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 165 and descriptor "3". It gives site$163 its String.
    private static String site$164(Class type) {
        Linkage linked = Linkage.cells.get(165);
        if (linked == null) {
            try {
                linked = Linkage.keep(165, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(165, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 166 and descriptor "2". It is applied to the packet for branch 4's first test.
    private static Class site$165(Object value) {
        Linkage linked = Linkage.cells.get(166);
        if (linked == null) {
            try {
                linked = Linkage.keep(166, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(166, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 167 and descriptor "4". It is branch 4's second test, against strings[constants[26]],
    // and runs only when the first one fails.
    private static boolean site$166(String text, Object other) {
        Linkage linked = Linkage.cells.get(167);
        if (linked == null) {
            try {
                linked = Linkage.keep(167, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(167, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 168 and descriptor "3". It gives site$166 its String.
    private static String site$167(Class type) {
        Linkage linked = Linkage.cells.get(168);
        if (linked == null) {
            try {
                linked = Linkage.keep(168, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(168, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 169 and descriptor "2". It gets the packet's Class a second time for site$167.
    private static Class site$168(Object value) {
        Linkage linked = Linkage.cells.get(169);
        if (linked == null) {
            try {
                linked = Linkage.keep(169, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(169, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 170 and descriptor "24", decoder to int. This is branch 4's own bound; readableBytes at
    // or below it ends the method.
    private static int site$169(Settings.PACKET_DECODER decoder) {
        Linkage linked = Linkage.cells.get(170);
        if (linked == null) {
            try {
                linked = Linkage.keep(170, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(170, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 171 and descriptor "24". It reads the same bound again; -1 ends the method.
    private static int site$170(Settings.PACKET_DECODER decoder) {
        Linkage linked = Linkage.cells.get(171);
        if (linked == null) {
            try {
                linked = Linkage.keep(171, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(171, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 172 and descriptor "6". It gives the first argument of branch 4's ExploitData.
    private static AntiCrashPlayer site$171(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(172);
        if (linked == null) {
            try {
                linked = Linkage.keep(172, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(172, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 173 and descriptor "3". It gives the packet's Class string for branch 4's ExploitData.
    private static String site$172(Class type) {
        Linkage linked = Linkage.cells.get(173);
        if (linked == null) {
            try {
                linked = Linkage.keep(173, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(173, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 174 and descriptor "2". It gets the packet's Class for site$172.
    private static Class site$173(Object value) {
        Linkage linked = Linkage.cells.get(174);
        if (linked == null) {
            try {
                linked = Linkage.keep(174, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(174, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 175 and descriptor "9". It finishes branch 4's ExploitData text.
    private static String site$174(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(175);
        if (linked == null) {
            try {
                linked = Linkage.keep(175, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(175, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 176 and descriptor "7". It appends strings[constants[29]], the last piece.
    private static StringBuilder site$175(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(176);
        if (linked == null) {
            try {
                linked = Linkage.keep(176, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(176, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 177 and descriptor "8". It appends branch 4's decoder value from site$180.
    private static StringBuilder site$176(StringBuilder builder, int number) {
        Linkage linked = Linkage.cells.get(177);
        if (linked == null) {
            try {
                linked = Linkage.keep(177, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(177, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 178 and descriptor "7". It appends strings[constants[28]].
    private static StringBuilder site$177(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(178);
        if (linked == null) {
            try {
                linked = Linkage.keep(178, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(178, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 179 and descriptor "8". It appends readableBytes.
    private static StringBuilder site$178(StringBuilder builder, int number) {
        Linkage linked = Linkage.cells.get(179);
        if (linked == null) {
            try {
                linked = Linkage.keep(179, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(179, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 180 and descriptor "7". It opens the text with strings[constants[27]].
    private static StringBuilder site$179(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(180);
        if (linked == null) {
            try {
                linked = Linkage.keep(180, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(180, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 181 and descriptor "24". It reads branch 4's bound a third time, for the text.
    private static int site$180(Settings.PACKET_DECODER decoder) {
        Linkage linked = Linkage.cells.get(181);
        if (linked == null) {
            try {
                linked = Linkage.keep(181, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(181, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(decoder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 182 and descriptor "10". Branch 4 calls site$182 when this value is above 0.
    private static int site$181(ByteBuf buffer) {
        Linkage linked = Linkage.cells.get(182);
        if (linked == null) {
            try {
                linked = Linkage.keep(182, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(182, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 183 and descriptor "11". It acts on in, and its result is dropped.
    private static ByteBuf site$182(ByteBuf buffer) {
        Linkage linked = Linkage.cells.get(183);
        if (linked == null) {
            try {
                linked = Linkage.keep(183, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(183, null, error);
            }
        }
        try {
            return (ByteBuf) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 184 and descriptor "14". A result of 0 picks branch 4's future path.
    private static int site$183(Settings.KICK kick) {
        Linkage linked = Linkage.cells.get(184);
        if (linked == null) {
            try {
                linked = Linkage.keep(184, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(184, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(kick);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 185 and descriptor "13". It reads the KICK from the Settings given by site$185.
    private static Settings.KICK site$184(Settings settings) {
        Linkage linked = Linkage.cells.get(185);
        if (linked == null) {
            try {
                linked = Linkage.keep(185, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(185, null, error);
            }
        }
        try {
            return (Settings.KICK) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 186 and descriptor "12". It supplies the Settings for branch 4.
    private static Settings site$185() {
        Linkage linked = Linkage.cells.get(186);
        if (linked == null) {
            try {
                linked = Linkage.keep(186, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(186, null, error);
            }
        }
        try {
            return (Settings) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 187 and descriptor "16". It registers branch 4's listener. The returned future is not
    // used.
    private static ChannelFuture site$186(ChannelFuture future, GenericFutureListener listener) {
        Linkage linked = Linkage.cells.get(187);
        if (linked == null) {
            try {
                linked = Linkage.keep(187, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(187, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(future, listener);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 188 and descriptor "15". It gives the future that branch 4's listener waits on.
    private static ChannelFuture site$187(ChannelHandlerContext context) {
        Linkage linked = Linkage.cells.get(188);
        if (linked == null) {
            try {
                linked = Linkage.keep(188, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(188, null, error);
            }
        }
        try {
            return (ChannelFuture) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 189 and descriptor "18". It hands the event task over once the future completes.
    private static void site$188(CloudBasedCore core, Runnable task) {
        Linkage linked = Linkage.cells.get(189);
        if (linked == null) {
            try {
                linked = Linkage.keep(189, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(189, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 190 and descriptor "17". It is read when branch 4's listener fires.
    private static CloudBasedCore site$189() {
        Linkage linked = Linkage.cells.get(190);
        if (linked == null) {
            try {
                linked = Linkage.keep(190, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(190, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 191 and descriptor "31". It receives branch 4's deferred event.
    private static void site$190(CloudBasedCore core, Object value) {
        Linkage linked = Linkage.cells.get(191);
        if (linked == null) {
            try {
                linked = Linkage.keep(191, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(191, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 192 and descriptor "17". It supplies the core for site$190.
    private static CloudBasedCore site$191() {
        Linkage linked = Linkage.cells.get(192);
        if (linked == null) {
            try {
                linked = Linkage.keep(192, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(192, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 193 and descriptor "6". It gives the AntiCrashPlayer for branch 4's deferred event.
    private static AntiCrashPlayer site$192(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(193);
        if (linked == null) {
            try {
                linked = Linkage.keep(193, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(193, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 194 and descriptor "18". It takes branch 4's direct task.
    private static void site$193(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(194);
        if (linked == null) {
            try {
                linked = Linkage.keep(194, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(194, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 195 and descriptor "17". It supplies the core for site$193.
    private static CloudBasedCore site$194() {
        Linkage linked = Linkage.cells.get(195);
        if (linked == null) {
            try {
                linked = Linkage.keep(195, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(195, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 196 and descriptor "28". It resolves branch 4's BukkitAPIPlayer by UUID.
    private static BukkitAPIPlayer site$195(BukkitCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(196);
        if (linked == null) {
            try {
                linked = Linkage.keep(196, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(196, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 197 and descriptor "25". It gives the BukkitCore for site$195.
    private static BukkitCore site$196(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(197);
        if (linked == null) {
            try {
                linked = Linkage.keep(197, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(197, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 198 and descriptor "17". It supplies the core for site$196.
    private static CloudBasedCore site$197() {
        Linkage linked = Linkage.cells.get(198);
        if (linked == null) {
            try {
                linked = Linkage.keep(198, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(198, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 199 and descriptor "27". It gives the UUID of the injector's Player.
    private static UUID site$198(Player player) {
        Linkage linked = Linkage.cells.get(199);
        if (linked == null) {
            try {
                linked = Linkage.keep(199, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(199, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 200 and descriptor "26". It gives the injector's Player for the UUID.
    private static Player site$199(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(200);
        if (linked == null) {
            try {
                linked = Linkage.keep(200, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(200, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 201 and descriptor "30". It receives branch 4's message: the BukkitAPIPlayer string
    // plus strings[constants[34]].
    private static void site$200(Player player, String value) {
        Linkage linked = Linkage.cells.get(201);
        if (linked == null) {
            try {
                linked = Linkage.keep(201, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(201, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 202 and descriptor "26". It gives site$200 its Player.
    private static Player site$201(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(202);
        if (linked == null) {
            try {
                linked = Linkage.keep(202, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(202, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 203 and descriptor "9". It finishes that message text.
    private static String site$202(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(203);
        if (linked == null) {
            try {
                linked = Linkage.keep(203, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(203, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 204 and descriptor "7". It appends strings[constants[34]].
    private static StringBuilder site$203(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(204);
        if (linked == null) {
            try {
                linked = Linkage.keep(204, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(204, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 205 and descriptor "7". It appends the BukkitAPIPlayer string from site$205.
    private static StringBuilder site$204(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(205);
        if (linked == null) {
            try {
                linked = Linkage.keep(205, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(205, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 206 and descriptor "29". It turns branch 4's resolved BukkitAPIPlayer into text.
    private static String site$205(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(206);
        if (linked == null) {
            try {
                linked = Linkage.keep(206, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(206, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 207 and descriptor "31". It receives branch 4's event after the message.
    private static void site$206(CloudBasedCore core, Object value) {
        Linkage linked = Linkage.cells.get(207);
        if (linked == null) {
            try {
                linked = Linkage.keep(207, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(207, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 208 and descriptor "17". It supplies the core for site$206.
    private static CloudBasedCore site$207() {
        Linkage linked = Linkage.cells.get(208);
        if (linked == null) {
            try {
                linked = Linkage.keep(208, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(208, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 209 and descriptor "6". It gives the AntiCrashPlayer for branch 4's direct-path event.
    private static AntiCrashPlayer site$208(PacketInjector injector) {
        Linkage linked = Linkage.cells.get(209);
        if (linked == null) {
            try {
                linked = Linkage.keep(209, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(209, null, error);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linked.get()).getTarget().invokeExact(injector);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 210 and descriptor "21". It receives branch 4's message before true is returned.
    private static void site$209(String message) {
        Linkage linked = Linkage.cells.get(210);
        if (linked == null) {
            try {
                linked = Linkage.keep(210, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(210, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 211 and descriptor "9". It finishes branch 4's message text.
    private static String site$210(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(211);
        if (linked == null) {
            try {
                linked = Linkage.keep(211, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(211, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 212 and descriptor "7". It appends the ExploitData string from site$220.
    private static StringBuilder site$211(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(212);
        if (linked == null) {
            try {
                linked = Linkage.keep(212, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(212, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 213 and descriptor "7". It appends strings[constants[33]].
    private static StringBuilder site$212(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(213);
        if (linked == null) {
            try {
                linked = Linkage.keep(213, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(213, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 214 and descriptor "7". It appends the packet's Class string from site$218.
    private static StringBuilder site$213(StringBuilder target, String value) {
        Linkage linked = Linkage.cells.get(214);
        if (linked == null) {
            try {
                linked = Linkage.keep(214, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(214, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Cell 215 and descriptor "7". It appends strings[constants[32]].
    private static StringBuilder site$214(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(215);
        if (linked == null) {
            try {
                linked = Linkage.keep(215, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(215, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 216 and descriptor "7". It appends the player string from site$217.
    private static StringBuilder site$215(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(216);
        if (linked == null) {
            try {
                linked = Linkage.keep(216, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(216, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 217 and descriptor "7". It opens branch 4's message with strings[constants[31]].
    private static StringBuilder site$216(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(217);
        if (linked == null) {
            try {
                linked = Linkage.keep(217, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(217, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 218 and descriptor "19". It turns checkCrash's player parameter into text for branch 4.
    private static String site$217(Player player) {
        Linkage linked = Linkage.cells.get(218);
        if (linked == null) {
            try {
                linked = Linkage.keep(218, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(218, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 219 and descriptor "3". It gives the packet's Class string for branch 4's message.
    private static String site$218(Class type) {
        Linkage linked = Linkage.cells.get(219);
        if (linked == null) {
            try {
                linked = Linkage.keep(219, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(219, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 220 and descriptor "2". It gets the packet's Class for site$218.
    private static Class site$219(Object value) {
        Linkage linked = Linkage.cells.get(220);
        if (linked == null) {
            try {
                linked = Linkage.keep(220, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(220, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 221, the last slot of the 222-cell array, and descriptor "20". It gives the ExploitData
    // string at the end of branch 4's message.
    private static String site$220(ExploitData data) {
        Linkage linked = Linkage.cells.get(221);
        if (linked == null) {
            try {
                linked = Linkage.keep(221, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(221, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(data);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // bootstrap's own signature. handle$0 finds it with this type, so changing bootstrap's
    // parameters breaks every link.
    private static MethodType type$0() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        result = MethodType.methodType(CallSite.class, parameters);
        return result;
    }

    // Expected type for site$0. Linkage.site compares the linked target to it, and invokeExact
    // needs the same boolean(AntiCrashModule) shape.
    private static MethodType type$1() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {AntiCrashModule.class};
        result = MethodType.methodType(boolean.class, parameters);
        return result;
    }

    // Expected type for site$1: no arguments, returning the AntiCrashModule.
    private static MethodType type$2() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {};
        result = MethodType.methodType(AntiCrashModule.class, parameters);
        return result;
    }

    // Shared by every descriptor "4" site. A target with a narrower first parameter than String
    // would fail Linkage.site's equality check.
    private static MethodType type$3() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {String.class, Object.class};
        result = MethodType.methodType(boolean.class, parameters);
        return result;
    }

    // Used by every Class-to-String site. For a virtual method the receiver Class fills the single
    // parameter.
    private static MethodType type$4() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Class.class};
        result = MethodType.methodType(String.class, parameters);
        return result;
    }

    // Used by every Object-to-Class site. The packet is passed as Object, so the target must take
    // Object exactly.
    private static MethodType type$5() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Object.class};
        result = MethodType.methodType(Class.class, parameters);
        return result;
    }

    // Shared by the four decoder entries "5", "22", "23" and "24". They differ only in the member
    // that their descriptor names.
    private static MethodType type$6() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Settings.PACKET_DECODER.class};
        result = MethodType.methodType(int.class, parameters);
        return result;
    }

    // Used by every PacketInjector-to-AntiCrashPlayer site. All of them link descriptor "6".
    private static MethodType type$7() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {PacketInjector.class};
        result = MethodType.methodType(AntiCrashPlayer.class, parameters);
        return result;
    }

    // Used by every StringBuilder-to-String site that finishes a message.
    private static MethodType type$8() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {StringBuilder.class};
        result = MethodType.methodType(String.class, parameters);
        return result;
    }

    // Used by every String append. The result is passed to the next append, so the return type
    // must be StringBuilder.
    private static MethodType type$9() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {StringBuilder.class, String.class};
        result = MethodType.methodType(StringBuilder.class, parameters);
        return result;
    }

    // Used by the int appends for readableBytes and decoder values.
    private static MethodType type$10() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {StringBuilder.class, int.class};
        result = MethodType.methodType(StringBuilder.class, parameters);
        return result;
    }

    // Used by the buffer tests whose result is compared with 1 or 0.
    private static MethodType type$11() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {ByteBuf.class};
        result = MethodType.methodType(int.class, parameters);
        return result;
    }

    // Used by the ByteBuf calls whose result checkCrash drops.
    private static MethodType type$12() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {ByteBuf.class};
        result = MethodType.methodType(ByteBuf.class, parameters);
        return result;
    }

    // Used by the KICK-to-int sites whose zero result picks the future path.
    private static MethodType type$13() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Settings.KICK.class};
        result = MethodType.methodType(int.class, parameters);
        return result;
    }

    // Used by the Settings-to-KICK sites.
    private static MethodType type$14() {
        @SuppressWarnings("all")
        MethodType result = null;
        Class<?>[] parameters = {Settings.class};
        result = MethodType.methodType(Settings.KICK.class, parameters);
        return result;
    }

    // Used by the no-argument Settings sites.
    private static MethodType type$15() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Settings.class, parameters);
    }

    // Used by the listener-registration sites. The listener parameter is raw
    // GenericFutureListener, so a lambda converts to it.
    private static MethodType type$16() {
        Class<?>[] parameters = {ChannelFuture.class, GenericFutureListener.class};
        return MethodType.methodType(ChannelFuture.class, parameters);
    }

    // Used by the sites that take a ChannelFuture from the handler context.
    private static MethodType type$17() {
        Class<?>[] parameters = {ChannelHandlerContext.class};
        return MethodType.methodType(ChannelFuture.class, parameters);
    }

    // Used by the sites that hand a Runnable to the core. The void return means invokeExact is
    // called without a cast.
    private static MethodType type$18() {
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Used by every no-argument CloudBasedCore site.
    private static MethodType type$19() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    // Used by the event sites. The ExploitEvent is passed as Object, so the target must accept
    // Object exactly.
    private static MethodType type$20() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Used by the UUID lookup sites.
    private static MethodType type$21() {
        Class<?>[] parameters = {BukkitCore.class, UUID.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    // Used by the CloudBasedCore-to-BukkitCore sites.
    private static MethodType type$22() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    // Used by the Player-to-UUID sites.
    private static MethodType type$23() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    // Used by the PacketInjector-to-Player sites.
    private static MethodType type$24() {
        Class<?>[] parameters = {PacketInjector.class};
        return MethodType.methodType(Player.class, parameters);
    }

    // Used by the sites that send text to a Player.
    private static MethodType type$25() {
        Class<?>[] parameters = {Player.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Used by the BukkitAPIPlayer-to-String sites.
    private static MethodType type$26() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Used by the String-consuming sites that receive each branch's message.
    private static MethodType type$27() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Used by the sites that turn checkCrash's player into text.
    private static MethodType type$28() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Used by the ExploitData-to-String sites at the end of each message.
    private static MethodType type$29() {
        Class<?>[] parameters = {ExploitData.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Used only by site$91 in branch 2.
    private static MethodType type$30() {
        Class<?>[] parameters = {AntiCrashPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Caches each linked call site, or the error from linking it, in its own cell.
    private static final class Linkage {

        /**
         * One slot per cell number. The cells in use run from 0 to 221, so a new site$ method
         * needs an unused index below 222, or this size must grow. A cell stays null until first
         * use.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(222);

        /**
         * The linked result: a MethodHandle for cell 1 or a CallSite for the others. Every keep
         * call shown passes null here when error is set.
         */
        final Object value;
        /**
         * The cached link failure. When it is set, get throws this same instance on every call.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first Linkage stored in a cell is kept. When two threads link at once, the
         * loser's result is dropped and both return what is in the cell, so every caller sees one
         * outcome.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again, not retried, so a cell that failed once keeps
            // failing for the life of the class.
            if (this.error != null) throw this.error;
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are (lookup, name, type), so arguments[2] is the expected
                // MethodType that the check below compares against.
                Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap that returns null, as bootstrap does on failure, is rejected here,
                // and the rejection is wrapped in BootstrapMethodError below.
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // The type must match exactly. Without this check, invokeExact in the site$ method
                // would fail later with a less direct error.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                // Errors pass through unchanged. Site methods catch only LinkageError, so any
                // other Error escapes to checkCrash's caller and is not cached.
                throw error;
            } catch (Throwable thrown) {
                // All other throwables, checked or not, become BootstrapMethodError, which is a
                // LinkageError and therefore gets cached by keep.
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is reused as is, so a class-loading failure
            // keeps its own type.
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            // The default is IncompatibleClassChangeError. The tests below replace it in turn, so
            // the most specific matching type wins.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The cause is the original cause when one exists, else the exception itself, so the
            // stack trace stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws thrown unchecked through the erased cast. The declared RuntimeException return
         * only lets callers write "throw Linkage.pass(x)"; the method never returns normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
