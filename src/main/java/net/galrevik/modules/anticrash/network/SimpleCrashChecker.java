package net.galrevik.modules.anticrash.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import net.galrevik.modules.anticrash.utils.ExploitData;
import net.galrevik.modules.anticrash.utils.Settings;
import net.galrevik.serverapi.internal.events.bukkit.impl.ExploitEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;

public class SimpleCrashChecker {

    private static int[] lIlIlllIlIIll;
    private static String[] lIlIlIlllIlII;
    private static String[] lIlIlIlllllIl;
    private static Class[] lIlIlIlllIlIl;

    static {
        lIIlIIlIllIlII();
        lIIlIIIlIlIIlI();
        lIIlIIIIlIIIII();
    }

    // Fills the integer constant table used throughout the class.
    private static void lIIlIIlIllIlII() {
        lIlIlllIlIIll = new int[73];
        lIlIlllIlIIll[0] = (0x48 ^ 0x56 ^ (0x25 ^ 0x19)) & (0xb5 ^ 0x86 ^ (0x5c ^ 0x4d) ^ -" ".length());
        lIlIlllIlIIll[1] = -" ".length();
        lIlIlllIlIIll[2] = " ".length();
        lIlIlllIlIIll[3] = "  ".length();
        lIlIlllIlIIll[4] = "   ".length();
        lIlIlllIlIIll[5] = 0x28 ^ 0x31 ^ (1 ^ 0x1c);
        lIlIlllIlIIll[6] = 175 + 42 - 140 + 99 ^ 30 + 124 - 17 + 44;
        lIlIlllIlIIll[7] = 0x24 ^ 0x37 ^ (0x6f ^ 0x7a);
        lIlIlllIlIIll[8] = 0x1e ^ 0x3a ^ (0x12 ^ 0x31);
        lIlIlllIlIIll[9] = 0x3c ^ 0x34;
        lIlIlllIlIIll[10] = 0xc8 ^ 0xc1;
        lIlIlllIlIIll[11] = 0x34 ^ 0x3b ^ (0x98 ^ 0x9d);
        lIlIlllIlIIll[12] = 0xb6 ^ 0xbd;
        lIlIlllIlIIll[13] = 0x36 ^ 0x3a;
        lIlIlllIlIIll[14] = 6 ^ 0x49 ^ (0x5b ^ 0x19);
        lIlIlllIlIIll[15] = 0xa2 ^ 0xac;
        lIlIlllIlIIll[16] = 0x51 ^ 0x5e;
        lIlIlllIlIIll[17] = 0xbb ^ 0xc2 ^ (7 ^ 0x6e);
        lIlIlllIlIIll[18] = 0x40 ^ 0x31 ^ (0x6d ^ 0xd);
        lIlIlllIlIIll[19] = 0x53 ^ 0x41;
        lIlIlllIlIIll[20] = 0x1e ^ 0xd;
        lIlIlllIlIIll[21] = 0x8d ^ 0x80 ^ (0x6a ^ 0x73);
        lIlIlllIlIIll[22] = 0x7d ^ 0x23 ^ (0xe0 ^ 0xab);
        lIlIlllIlIIll[23] = 0x55 ^ 0x71 ^ (0x39 ^ 0xb);
        lIlIlllIlIIll[24] = 0xb4 ^ 0xa3;
        lIlIlllIlIIll[25] = 0x6d ^ 0x75;
        lIlIlllIlIIll[26] = 0x12 ^ 0x34 ^ (0x90 ^ 0xaf);
        lIlIlllIlIIll[27] = 0x75 ^ 0x6f;
        lIlIlllIlIIll[28] = 0x39 ^ 0x4e ^ (0x74 ^ 0x18);
        lIlIlllIlIIll[29] = 1 ^ 0x1d;
        lIlIlllIlIIll[30] = 0x40 ^ 0x5d;
        lIlIlllIlIIll[31] = 0x74 ^ 0x6a;
        lIlIlllIlIIll[32] = 0x9b ^ 0x84;
        lIlIlllIlIIll[33] = 0x52 ^ 0x72;
        lIlIlllIlIIll[34] = 113 + 99 - 130 + 78 ^ 60 + 114 - 56 + 11;
        lIlIlllIlIIll[35] = 0xa5 ^ 0x8b ^ (0xa1 ^ 0xad);
        lIlIlllIlIIll[36] = 0x90 ^ 0xb3;
        lIlIlllIlIIll[37] = 0x53 ^ 0x77;
        lIlIlllIlIIll[38] = 0xb0 ^ 0x95;
        lIlIlllIlIIll[39] = 0x88 ^ 0xa1 ^ (6 ^ 9);
        lIlIlllIlIIll[40] = 0x89 ^ 0xae;
        lIlIlllIlIIll[41] = 0x2c ^ 4;
        lIlIlllIlIIll[42] = 0x44 ^ 0x6d;
        lIlIlllIlIIll[43] = 0xb0 ^ 0x9a;
        lIlIlllIlIIll[44] = 0x9c ^ 0x93 ^ (0xbd ^ 0x99);
        lIlIlllIlIIll[45] = 6 ^ 0x2a;
        lIlIlllIlIIll[46] = 0x16 ^ 0x6d ^ (0x48 ^ 0x1e);
        lIlIlllIlIIll[47] = 0x19 ^ 0x16 ^ (0x8a ^ 0xab);
        lIlIlllIlIIll[48] = 0x23 ^ 0xc;
        lIlIlllIlIIll[49] = 0x6b ^ 0x5b;
        lIlIlllIlIIll[50] = 2 + 115 - 44 + 55 ^ 18 + 156 - 33 + 36;
        lIlIlllIlIIll[51] = 0x72 ^ 0x78 ^ (0x49 ^ 0x71);
        lIlIlllIlIIll[52] = 0x4c ^ 9 ^ (5 ^ 0x73);
        lIlIlllIlIIll[53] = 0x3d ^ 0x50 ^ (0xc3 ^ 0x9a);
        lIlIlllIlIIll[54] = 0x1b ^ 8 ^ (1 ^ 0x27);
        lIlIlllIlIIll[55] = 0x88 ^ 0xbe;
        lIlIlllIlIIll[56] = 0x9a ^ 0xad;
        lIlIlllIlIIll[57] = 0x7d ^ 0x45;
        lIlIlllIlIIll[58] = 0x4c ^ 0xb ^ (0x78 ^ 6);
        lIlIlllIlIIll[59] = 8 ^ 0x32;
        lIlIlllIlIIll[60] = 0x21 ^ 3 ^ (0x53 ^ 0x4a);
        lIlIlllIlIIll[61] = 125 + 74 - 73 + 13 ^ 146 + 41 - 80 + 76;
        lIlIlllIlIIll[62] = 0x66 ^ 0x5b;
        lIlIlllIlIIll[63] = 0xff ^ 0x8b ^ (0xb ^ 0x41);
        lIlIlllIlIIll[64] = 3 + 179 - 6 + 12 ^ 77 + 49 - 84 + 89;
        lIlIlllIlIIll[65] = 0x52 ^ 0x6c ^ (0x79 ^ 7);
        lIlIlllIlIIll[66] = 0x2a ^ 0x79 ^ (0x82 ^ 0x90);
        lIlIlllIlIIll[67] = 0x67 ^ 0x25;
        lIlIlllIlIIll[68] = 159 + 100 - 210 + 151 ^ 83 + 65 - 101 + 92;
        lIlIlllIlIIll[69] = 7 + 91 - 1 + 104 ^ 13 + 60 - 31 + 99;
        lIlIlllIlIIll[70] = 4 ^ 0x21 ^ (0xf3 ^ 0x93);
        lIlIlllIlIIll[71] = 0x7e ^ 0x38;
        lIlIlllIlIIll[72] = 0xea ^ 0xad;
    }

    // Decodes a Base64, DES-encrypted string; the key is derived from the MD5 of the given key.
    private static String lIIlIIIIlIIllI(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), lIlIlllIlIIll[9]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(lIlIlllIlIIll[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string and XORs it with the repeated key.
    private static String lIIlIIIIlIlIIl(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = lIlIlllIlIIll[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int charIndex = lIlIlllIlIIll[0];
        while (charIndex < length) {
            char c = chars[charIndex];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            charIndex++;
        }
        return String.valueOf(sb);
    }

    // Decodes a Base64, Blowfish-encrypted string; the key is the MD5 of the given key.
    private static String lIIlIIIIlIIIlI(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher blowfish = Cipher.getInstance("Blowfish");
            blowfish.init(lIlIlllIlIIll[3], keySpec);
            return new String(blowfish.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Bootstrap for the invokedynamic call sites: resolves a method, getter or setter from the spec table.
    private static CallSite lIIlIIIIIllIII(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            String[] split = lIlIlIlllIlII[Integer.parseInt(s)].split(lIlIlIlllllIl[lIlIlllIlIIll[38]]);
            Class<?> classIn = Class.forName(split[lIlIlllIlIIll[0]]);
            String name = split[lIlIlllIlIIll[2]];
            MethodHandle methodHandle = null;
            int length = split[lIlIlllIlIIll[4]].length();
            if (length <= lIlIlllIlIIll[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[lIlIlllIlIIll[3]],
                        SimpleCrashChecker.class.getClassLoader());
                if (length == lIlIlllIlIIll[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                Class typeLookup = lIlIlIlllIlIl[Integer.parseInt(split[lIlIlllIlIIll[3]])];
                if (length == lIlIlllIlIIll[4]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == lIlIlllIlIIll[5]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == lIlIlllIlIIll[6]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static boolean checkCrash(Object packet, ByteBuf in, Settings.PACKET_DECODER decoder, int readableBytes, PacketInjector injector, Player player, ChannelHandlerContext ctx) {
        if (site$0(site$1())) {
            return lIlIlllIlIIll[0] != 0;
        }

        if (site$2(site$3(site$4(packet)), lIlIlIlllllIl[lIlIlllIlIIll[0]]) && readableBytes > site$5(decoder)
                && site$6(decoder) != lIlIlllIlIIll[1]) {
            ExploitData exploitData = new ExploitData(site$7(injector), site$8(site$9(packet)), site$10(site$11(site$12(site$13(site$14(site$15(new StringBuilder(), lIlIlIlllllIl[lIlIlllIlIIll[2]]), readableBytes), lIlIlIlllllIl[lIlIlllIlIIll[3]]), site$16(decoder)), lIlIlIlllllIl[lIlIlllIlIIll[4]])), lIlIlllIlIIll[0] != 0, lIlIlllIlIIll[0] != 0, lIlIlIlllllIl[lIlIlllIlIIll[5]]);
            if (site$17(in) > lIlIlllIlIIll[2]) {
                site$18(in);
            }

            if (site$19(site$20(site$21())) == 0) {
                site$22(site$23(ctx), future -> site$24(site$25(),
                        () -> site$26(site$27(), new ExploitEvent(site$28(injector), exploitData))));
            } else {
                site$29(site$30(), () -> {
                    BukkitAPIPlayer onlineAPIPlayer = site$31(site$32(site$33()), site$34(site$35(injector)));
                    site$36(site$37(injector), site$38(site$39(site$40(new StringBuilder(), site$41(onlineAPIPlayer)), lIlIlIlllllIl[lIlIlllIlIIll[37]])));
                    site$42(site$43(), new ExploitEvent(site$44(injector), exploitData));
                });
            }

            site$45(site$46(site$47(site$48(site$49(site$50(site$51(site$52(new StringBuilder(), lIlIlIlllllIl[lIlIlllIlIIll[6]]), site$53(player)), lIlIlIlllllIl[lIlIlllIlIIll[7]]), site$54(site$55(packet))), lIlIlIlllllIl[lIlIlllIlIIll[8]]), site$56(exploitData))));
            return lIlIlllIlIIll[2] != 0;
        }

        if (site$57(site$58(site$59(packet)), lIlIlIlllllIl[lIlIlllIlIIll[9]]) && readableBytes > site$60(decoder)
                && site$61(decoder) != lIlIlllIlIIll[1]) {
            ExploitData exploitData = new ExploitData(site$62(injector), site$63(site$64(packet)), site$65(site$66(site$67(site$68(site$69(site$70(new StringBuilder(), lIlIlIlllllIl[lIlIlllIlIIll[10]]), readableBytes), lIlIlIlllllIl[lIlIlllIlIIll[11]]), site$71(decoder)), lIlIlIlllllIl[lIlIlllIlIIll[12]])), lIlIlllIlIIll[0] != 0, lIlIlllIlIIll[0] != 0, lIlIlIlllllIl[lIlIlllIlIIll[13]]);
            if (site$72(in) > 0) {
                site$73(in);
            }

            if (site$74(site$75(site$76())) == 0) {
                site$77(site$78(ctx), future -> site$79(site$80(),
                        () -> site$81(site$82(), new ExploitEvent(site$83(injector), exploitData))));
            } else {
                site$84(site$85(), () -> {
                    site$86(site$87(injector), site$88(site$89(site$90(new StringBuilder(), site$91(site$92(injector))), lIlIlIlllllIl[lIlIlllIlIIll[36]])));
                    site$93(site$94(), new ExploitEvent(site$95(injector), exploitData));
                });
            }

            site$96(site$97(site$98(site$99(site$100(site$101(site$102(site$103(new StringBuilder(), lIlIlIlllllIl[lIlIlllIlIIll[14]]), site$104(player)), lIlIlIlllllIl[lIlIlllIlIIll[15]]), site$105(site$106(packet))), lIlIlIlllllIl[lIlIlllIlIIll[16]]), site$107(exploitData))));
            return lIlIlllIlIIll[2] != 0;
        }

        if (site$108(site$109(site$110(packet)), lIlIlIlllllIl[lIlIlllIlIIll[17]]) && readableBytes > site$111(decoder)
                && site$112(decoder) != lIlIlllIlIIll[1]) {
            ExploitData exploitData = new ExploitData(site$113(injector), site$114(site$115(packet)), site$116(site$117(site$118(site$119(site$120(site$121(new StringBuilder(), lIlIlIlllllIl[lIlIlllIlIIll[18]]), readableBytes), lIlIlIlllllIl[lIlIlllIlIIll[19]]), site$122(decoder)), lIlIlIlllllIl[lIlIlllIlIIll[20]])), lIlIlllIlIIll[0] != 0, lIlIlllIlIIll[0] != 0, lIlIlIlllllIl[lIlIlllIlIIll[21]]);
            if (site$123(in) > 0) {
                site$124(in);
            }

            if (site$125(site$126(site$127())) == 0) {
                site$128(site$129(ctx), future -> site$130(site$131(),
                        () -> site$132(site$133(), new ExploitEvent(site$134(injector), exploitData))));
            } else {
                site$135(site$136(), () -> {
                    BukkitAPIPlayer onlineAPIPlayer = site$137(site$138(site$139()), site$140(site$141(injector)));
                    site$142(site$143(injector), site$144(site$145(site$146(new StringBuilder(), site$147(onlineAPIPlayer)), lIlIlIlllllIl[lIlIlllIlIIll[35]])));
                    site$148(site$149(), new ExploitEvent(site$150(injector), exploitData));
                });
            }

            site$151(site$152(site$153(site$154(site$155(site$156(site$157(site$158(new StringBuilder(), lIlIlIlllllIl[lIlIlllIlIIll[22]]), site$159(player)), lIlIlIlllllIl[lIlIlllIlIIll[23]]), site$160(site$161(packet))), lIlIlIlllllIl[lIlIlllIlIIll[24]]), site$162(exploitData))));
            return lIlIlllIlIIll[2] != 0;
        }

        if (!site$163(site$164(site$165(packet)), lIlIlIlllllIl[lIlIlllIlIIll[25]])
                && !site$166(site$167(site$168(packet)), lIlIlIlllllIl[lIlIlllIlIIll[26]])
                || readableBytes <= site$169(decoder) || site$170(decoder) == lIlIlllIlIIll[1]) {
            return lIlIlllIlIIll[0] != 0;
        }

        ExploitData exploitData = new ExploitData(site$171(injector), site$172(site$173(packet)), site$174(site$175(site$176(site$177(site$178(site$179(new StringBuilder(), lIlIlIlllllIl[lIlIlllIlIIll[27]]), readableBytes), lIlIlIlllllIl[lIlIlllIlIIll[28]]), site$180(decoder)), lIlIlIlllllIl[lIlIlllIlIIll[29]])), lIlIlllIlIIll[0] != 0, lIlIlllIlIIll[0] != 0, lIlIlIlllllIl[lIlIlllIlIIll[30]]);
        if (site$181(in) > 0) {
            site$182(in);
        }

        if (site$183(site$184(site$185())) == 0) {
            site$186(site$187(ctx), future -> site$188(site$189(),
                    () -> site$190(site$191(), new ExploitEvent(site$192(injector), exploitData))));
        } else {
            site$193(site$194(), () -> {
                BukkitAPIPlayer onlineAPIPlayer = site$195(site$196(site$197()), site$198(site$199(injector)));
                site$200(site$201(injector), site$202(site$203(site$204(new StringBuilder(), site$205(onlineAPIPlayer)), lIlIlIlllllIl[lIlIlllIlIIll[34]])));
                site$206(site$207(), new ExploitEvent(site$208(injector), exploitData));
            });
        }

        site$209(site$210(site$211(site$212(site$213(site$214(site$215(site$216(new StringBuilder(), lIlIlIlllllIl[lIlIlllIlIIll[31]]), site$217(player)), lIlIlIlllllIl[lIlIlllIlIIll[32]]), site$218(site$219(packet))), lIlIlIlllllIl[lIlIlllIlIIll[33]]), site$220(exploitData))));
        return lIlIlllIlIIll[2] != 0;
    }

}
