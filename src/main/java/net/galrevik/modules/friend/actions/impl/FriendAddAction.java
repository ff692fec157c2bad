package net.galrevik.modules.friend.actions.impl;
import eu.thesimplecloud.api.player.text.CloudText;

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

import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class FriendAddAction extends FriendAction {

    private static Class[] lllIlllllll;
    private static String[] lllIllllllI;
    private static String[] llllIIIIIII;
    private static int[] llllIIlIIIl;

    // decrypt des
    private static String llIIlIIIIIIl(String s, String key) {
        try {
            SecretKeySpec desKey = new SecretKeySpec(
                    Arrays.copyOf(
                            MessageDigest.getInstance("MD5").digest(
                                    key
                                            .getBytes(StandardCharsets.UTF_8)
                            ), llllIIlIIIl[8]
                    ), "DES"
            );
            Cipher c = Cipher.getInstance("DES");
            c.init(llllIIlIIIl[2], desKey);
            return new String(c.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void llIIlIlIIllI() {
        llllIIlIIIl = new int[63];
        llllIIlIIIl[0] = (0x3a ^ 0x70) & ~(0x7d ^ 0x37);
        llllIIlIIIl[1] = " ".length();
        llllIIlIIIl[2] = "  ".length();
        llllIIlIIIl[3] = "   ".length();
        llllIIlIIIl[4] = 0x43 ^ 0x47;
        llllIIlIIIl[5] = 36 + 51 - 13 + 99 ^ 131 + 157 - 256 + 136;
        llllIIlIIIl[6] = 0xa7 ^ 0xa1;
        llllIIlIIIl[7] = 0x77 ^ 0x70;
        llllIIlIIIl[8] = 0x98 ^ 0x90;
        llllIIlIIIl[9] = 0xd ^ 0x51 ^ (0xfd ^ 0xa8);
        llllIIlIIIl[10] = 122 + 108 - 185 + 113 ^ 140 + 56 - 128 + 80;
        llllIIlIIIl[11] = 0x2f ^ 0x24;
        llllIIlIIIl[12] = 0xf5 ^ 0xbd ^ (0x56 ^ 0x12);
        llllIIlIIIl[13] = 2 ^ 0x16 ^ (0x9c ^ 0x85);
        llllIIlIIIl[14] = 0x51 ^ 0x5f;
        llllIIlIIIl[15] = 0xa4 ^ 0x93 ^ (0x43 ^ 0x7b);
        llllIIlIIIl[16] = 101 + 72 - 104 + 103 ^ 156 + 168 - 206 + 70;
        llllIIlIIIl[17] = 0x89 ^ 0x98;
        llllIIlIIIl[18] = 4 ^ 0x16;
        llllIIlIIIl[19] = 0x42 ^ 0x46 ^ (0x56 ^ 0x41);
        llllIIlIIIl[20] = 0x46 ^ 0x23 ^ (0xf5 ^ 0x84);
        llllIIlIIIl[21] = 0x57 ^ 0x42;
        llllIIlIIIl[22] = 87 + 65 - 9 + 0 ^ 133 + 1 - 28 + 47;
        llllIIlIIIl[23] = 136 + 10 - 60 + 80 ^ 78 + 14 - 38 + 123;
        llllIIlIIIl[24] = 100 + 90 - 24 + 20 ^ 100 + 42 - 135 + 149;
        llllIIlIIIl[25] = 2 ^ 0x12 ^ (0x41 ^ 0x49);
        llllIIlIIIl[26] = 0x49 ^ 0x1c ^ (0xf6 ^ 0xba);
        llllIIlIIIl[27] = 78 + 77 - 107 + 137 ^ 8 + 75 - 54 + 126;
        llllIIlIIIl[28] = 33 + 119 - 37 + 65 ^ 136 + 2 - 78 + 114;
        llllIIlIIIl[29] = 0x17 ^ 0x33;
        llllIIlIIIl[30] = 9 ^ 0x38 ^ (0x1a ^ 0x30);
        llllIIlIIIl[31] = 131 + 40 - 115 + 111 ^ 81 + 75 - 4 + 35;
        llllIIlIIIl[32] = 0x87 ^ 0xa7;
        llllIIlIIIl[33] = 0x59 ^ 0x44;
        llllIIlIIIl[34] = 0x5f ^ 0x2c ^ (7 ^ 0x6a);
        llllIIlIIIl[35] = 0xac ^ 0xb3;
        llllIIlIIIl[36] = 0xc1 ^ 0xc7 ^ (0xb8 ^ 0x9f);
        llllIIlIIIl[37] = 0xfd ^ 0x95 ^ (0xdb ^ 0x90);
        llllIIlIIIl[38] = 33 + 149 - 165 + 149 ^ 130 + 76 - 94 + 19;
        llllIIlIIIl[39] = 0x46 ^ 6 ^ (0xf2 ^ 0x95);
        llllIIlIIIl[40] = 0x6d ^ 0x45;
        llllIIlIIIl[41] = 0x13 ^ 0x7e ^ (0xec ^ 0xa8);
        llllIIlIIIl[42] = 0x34 ^ 0x1e;
        llllIIlIIIl[43] = 0xb0 ^ 0x9b;
        llllIIlIIIl[44] = 0x6d ^ 0x41;
        llllIIlIIIl[45] = 2 ^ 0x2f;
        llllIIlIIIl[46] = 0xa4 ^ 0x8a;
        llllIIlIIIl[47] = 0xb ^ 0x24;
        llllIIlIIIl[48] = 0x35 ^ 5;
        llllIIlIIIl[49] = 0x6c ^ 0x4d ^ (0x18 ^ 8);
        llllIIlIIIl[50] = 0x5b ^ 0x46 ^ (2 ^ 0x2d);
        llllIIlIIIl[51] = 0xbc ^ 0x8f;
        llllIIlIIIl[52] = 0x16 ^ 0x22;
        llllIIlIIIl[53] = 0x79 ^ 0x72 ^ (0x60 ^ 0x5e);
        llllIIlIIIl[54] = 0xa4 ^ 0x92;
        llllIIlIIIl[55] = 0xb5 ^ 0x82;
        llllIIlIIIl[56] = 0x35 ^ 0xd;
        llllIIlIIIl[57] = 0xb8 ^ 0x81;
        llllIIlIIIl[58] = 0x31 ^ 0xb;
        llllIIlIIIl[59] = 0x1b ^ 0xd ^ (0x47 ^ 0x6a);
        llllIIlIIIl[60] = 0x43 ^ 0x67 ^ (0x75 ^ 0x6d);
        llllIIlIIIl[61] = 57 + 53 - 70 + 208 ^ 112 + 105 - 132 + 112;
        llllIIlIIIl[62] = 0xa6 ^ 0x98;
    }

    // decrypt xor with key
    private static String llIIlIIIIIlI(String s, String key) {
        s = new String(
                Base64.getDecoder().decode(
                        s
                                .getBytes(StandardCharsets.UTF_8)
                ), StandardCharsets.UTF_8
        );
        StringBuilder builder = new StringBuilder();
        char[] charArray = key.toCharArray();
        int keyIndex = llllIIlIIIl[0];
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = llllIIlIIIl[0];
        while (index < length) {
            char c = chars[index];
            builder.append((char) (c ^ charArray[keyIndex % charArray.length]));
            "".length();
            keyIndex++;
            index++;
            "".length();
        }
        return String.valueOf(builder);
    }

    private static void llIIlIIIIIII() {
        lllIllllllI = new String[llllIIlIIIl[24]];
        lllIllllllI[llllIIlIIIl[23]] = llllIIIIIII[llllIIlIIIl[25]];
        lllIllllllI[llllIIlIIIl[21]] = llllIIIIIII[llllIIlIIIl[26]];
        lllIllllllI[llllIIlIIIl[27]] = llllIIIIIII[llllIIlIIIl[28]];
        lllIllllllI[llllIIlIIIl[29]] = llllIIIIIII[llllIIlIIIl[30]];
        lllIllllllI[llllIIlIIIl[26]] = llllIIIIIII[llllIIlIIIl[31]];
        lllIllllllI[llllIIlIIIl[32]] = llllIIIIIII[llllIIlIIIl[33]];
        lllIllllllI[llllIIlIIIl[17]] = llllIIIIIII[llllIIlIIIl[34]];
        lllIllllllI[llllIIlIIIl[8]] = llllIIIIIII[llllIIlIIIl[35]];
        lllIllllllI[llllIIlIIIl[0]] = llllIIIIIII[llllIIlIIIl[32]];
        lllIllllllI[llllIIlIIIl[2]] = llllIIIIIII[llllIIlIIIl[36]];
        lllIllllllI[llllIIlIIIl[1]] = llllIIIIIII[llllIIlIIIl[27]];
        lllIllllllI[llllIIlIIIl[19]] = llllIIIIIII[llllIIlIIIl[37]];
        lllIllllllI[llllIIlIIIl[16]] = llllIIIIIII[llllIIlIIIl[29]];
        lllIllllllI[llllIIlIIIl[7]] = llllIIIIIII[llllIIlIIIl[38]];
        lllIllllllI[llllIIlIIIl[22]] = llllIIIIIII[llllIIlIIIl[24]];
        lllIllllllI[llllIIlIIIl[30]] = llllIIIIIII[llllIIlIIIl[39]];
        lllIllllllI[llllIIlIIIl[12]] = llllIIIIIII[llllIIlIIIl[40]];
        lllIllllllI[llllIIlIIIl[13]] = llllIIIIIII[llllIIlIIIl[41]];
        lllIllllllI[llllIIlIIIl[14]] = llllIIIIIII[llllIIlIIIl[42]];
        lllIllllllI[llllIIlIIIl[28]] = llllIIIIIII[llllIIlIIIl[43]];
        lllIllllllI[llllIIlIIIl[35]] = llllIIIIIII[llllIIlIIIl[44]];
        lllIllllllI[llllIIlIIIl[20]] = llllIIIIIII[llllIIlIIIl[45]];
        lllIllllllI[llllIIlIIIl[4]] = llllIIIIIII[llllIIlIIIl[46]];
        lllIllllllI[llllIIlIIIl[5]] = llllIIIIIII[llllIIlIIIl[47]];
        lllIllllllI[llllIIlIIIl[3]] = llllIIIIIII[llllIIlIIIl[48]];
        lllIllllllI[llllIIlIIIl[31]] = llllIIIIIII[llllIIlIIIl[49]];
        lllIllllllI[llllIIlIIIl[34]] = llllIIIIIII[llllIIlIIIl[50]];
        lllIllllllI[llllIIlIIIl[33]] = llllIIIIIII[llllIIlIIIl[51]];
        lllIllllllI[llllIIlIIIl[11]] = llllIIIIIII[llllIIlIIIl[52]];
        lllIllllllI[llllIIlIIIl[6]] = llllIIIIIII[llllIIlIIIl[53]];
        lllIllllllI[llllIIlIIIl[38]] = llllIIIIIII[llllIIlIIIl[54]];
        lllIllllllI[llllIIlIIIl[15]] = llllIIIIIII[llllIIlIIIl[55]];
        lllIllllllI[llllIIlIIIl[18]] = llllIIIIIII[llllIIlIIIl[56]];
        lllIllllllI[llllIIlIIIl[9]] = llllIIIIIII[llllIIlIIIl[57]];
        lllIllllllI[llllIIlIIIl[37]] = llllIIIIIII[llllIIlIIIl[58]];
        lllIllllllI[llllIIlIIIl[36]] = llllIIIIIII[llllIIlIIIl[59]];
        lllIllllllI[llllIIlIIIl[10]] = llllIIIIIII[llllIIlIIIl[60]];
        lllIllllllI[llllIIlIIIl[25]] = llllIIIIIII[llllIIlIIIl[61]];
        lllIlllllll = new Class[llllIIlIIIl[1]];
        lllIlllllll[llllIIlIIIl[0]] = CloudText.ClickEventType.class;
    }

    private static CallSite llIIIllllllI(MethodHandles.Lookup lookup, String methodClassString, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] methodClassStringParts = lllIllllllI[Integer.parseInt(methodClassString)].split(llllIIIIIII[llllIIlIIIl[23]]);
            Class<?> methodClass = Class.forName(methodClassStringParts[llllIIlIIIl[0]]);
            String methodName = methodClassStringParts[llllIIlIIIl[1]];
            MethodHandle methodHandle = null;
            int methodType = methodClassStringParts[llllIIlIIIl[3]].length();
            if (methodType <= llllIIlIIIl[2]) {
                MethodType desc = MethodType.fromMethodDescriptorString(
                        methodClassStringParts[llllIIlIIIl[2]],
                        FriendAddAction.class.getClassLoader());
                if (methodType == llllIIlIIIl[2]) {
                    methodHandle = lookup.findVirtual(methodClass, methodName, desc);
                    "".length();
                } else {
                    methodHandle = lookup.findStatic(methodClass, methodName, desc);
                }
                "".length();
            } else {
                Class fieldType = lllIlllllll[Integer.parseInt(methodClassStringParts[llllIIlIIIl[2]])];
                if (methodType == llllIIlIIIl[3]) {
                    methodHandle = lookup.findGetter(methodClass, methodName, fieldType);
                    "".length();
                } else if (methodType == llllIIlIIIl[4]) {
                    methodHandle = lookup.findStaticGetter(methodClass, methodName, fieldType);
                    "".length();
                } else if (methodType == llllIIlIIIl[5]) {
                    methodHandle = lookup.findSetter(methodClass, methodName, fieldType);
                    "".length();
                } else {
                    methodHandle = lookup.findStaticSetter(methodClass, methodName, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // decrypt blowfish with key
    private static String llIIlIIIIIll(String s, String key) {
        try {
            SecretKeySpec desKey = new SecretKeySpec(
                    MessageDigest.getInstance("MD5").digest(
                            key
                                    .getBytes(StandardCharsets.UTF_8)
                    ),
                    "Blowfish"
            );
            Cipher c = Cipher.getInstance("Blowfish");
            c.init(llllIIlIIIl[2], desKey);
            return new String(c.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void perform() {
        if (site$0(site$1(site$2(this)), site$3(this))) {
            site$4(site$5(this),
                    () -> site$6(site$7(site$8(site$9(site$10(site$11(llllIIIIIII[llllIIlIIIl[21]]),
                    site$12(site$13(new PlayerText()), llllIIIIIII[llllIIlIIIl[22]]))), this), site$14(this))));
            return;
        }
        if (site$15(site$16(site$17(this)), site$18(this))) {
            site$19(site$20(this),
                    () -> site$21(site$22(site$23(site$24(site$25(site$26(llllIIIIIII[llllIIlIIIl[19]]),
                    site$27(site$28(new PlayerText()), llllIIIIIII[llllIIlIIIl[20]]))), this), site$29(this))));
            return;
        }
        if (!site$30(this)) {
            site$31(site$32(this),
                    () -> site$33(site$34(site$35(site$36(site$37(site$38(llllIIIIIII[llllIIlIIIl[17]]),
                    site$39(site$40(new PlayerText()), llllIIIIIII[llllIIlIIIl[18]]))), this), site$41(this))));
            return;
        }
        if (site$42(site$43(this)) && !site$44(site$45(site$46(this)), site$47(this))) {
            site$48(site$49(this),
                    () -> site$50(site$51(site$52(site$53(site$54(site$55(llllIIIIIII[llllIIlIIIl[15]]),
                    site$56(site$57(new PlayerText()), llllIIIIIII[llllIIlIIIl[16]]))), this), site$58(this))));
            return;
        }

        if (site$59(site$60(site$61(site$62(this))), site$63(site$64(this)))) {
            site$65(site$66(this),
                    () -> site$67(site$68(site$69(site$70(site$71(site$72(llllIIIIIII[llllIIlIIIl[13]]),
                    site$73(site$74(new PlayerText()), llllIIIIIII[llllIIlIIIl[14]]))), this), site$75(this))));
            return;
        }

        if (site$76(site$77(site$78(site$79(this))), site$80(site$81(this)))) {
            FriendAcceptAction acceptFriendAction = new FriendAcceptAction(
                    site$82(this),
                    site$83(site$84(this)),
                    site$85(this)
            );
            site$86(acceptFriendAction);
            return;
        }

        if (site$87(site$88(site$89(site$90(this))), site$91(site$92(this)))) {
            site$93(site$94(this),
                    () -> site$95(site$96(site$97(site$98(site$99(site$100(llllIIIIIII[llllIIlIIIl[11]]),
                    site$101(site$102(new PlayerText()), llllIIIIIII[llllIIlIIIl[12]]))), this), site$103(this))));
            return;
        }

        site$104(site$105(site$106(site$107(this))), site$108(site$109(this)));
        "".length();

        site$110(site$111(site$112(site$113(this))), site$114(site$115(this)));
        "".length();

        if (site$116(site$117(this))) {

            CloudText textComponent = new CloudText(llllIIIIIII[llllIIlIIIl[0]]);
            site$118(textComponent, llllIIIIIII[llllIIlIIIl[1]]);
            "".length();
            site$119(textComponent, site$120(),
                    site$121(site$122(site$123(new StringBuilder(), llllIIIIIII[llllIIlIIIl[2]]),
                    site$124(site$125(this)))));
            "".length();

            CloudText cancelText = new CloudText(llllIIIIIII[llllIIlIIIl[3]]);
            site$126(cancelText, llllIIIIIII[llllIIlIIIl[4]]);
            "".length();
            site$127(cancelText, site$128(),
                    site$129(site$130(site$131(new StringBuilder(), llllIIIIIII[llllIIlIIIl[5]]),
                    site$132(site$133(this)))));
            "".length();

            CloudText separator = new CloudText(llllIIIIIII[llllIIlIIIl[6]]);

            site$134(separator, cancelText);
            "".length();

            site$135(textComponent, separator);
            "".length();

            site$136(site$137(this), cloudPlayer -> {

                site$138(site$139(this),
                        () -> site$140(site$141(site$142(site$143(site$144(site$145(llllIIIIIII[llllIIlIIIl[9]]),
                        site$146(site$147(new PlayerText()), llllIIIIIII[llllIIlIIIl[10]]))), this), site$148(this))));

                site$149(cloudPlayer, site$150(site$151(this)));
                "".length();

                site$152(cloudPlayer,
                        site$153(site$154(site$155(site$156(site$157(new StringBuilder(), llllIIIIIII[llllIIlIIIl[7]]),
                        site$158(site$159(this))), site$160(site$161(this))), llllIIIIIII[llllIIlIIIl[8]])));
                "".length();

                site$162(cloudPlayer, textComponent);
                "".length();

                site$163(cloudPlayer, site$164(site$165(this)));
                "".length();
            });

        }

        site$166(this, site$167(this));
        site$168(this, site$169(this));

    }

    private static boolean site$0(String p0, String p1) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(FriendAddAction.class, "llIIIllllllI", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$1() {
        Class<?>[] parameters = {String.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static String site$1(APIPlayer p0) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "1", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static APIPlayer site$2(FriendAddAction p0) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {FriendAddAction.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static String site$3(FriendAddAction p0) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {FriendAddAction.class};
        return MethodType.methodType(String.class, parameters);
    }

}
