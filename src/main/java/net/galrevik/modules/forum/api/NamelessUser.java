package net.galrevik.modules.forum.api;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.forum.api.exception.AccountAlreadyActivatedException;
import net.galrevik.modules.forum.api.exception.InvalidValidateCodeException;

import org.bson.Document;

/**
 * A user on the forum API. Accessors that depend on user info call loadUserInfo first whenever
 * their first lookup returns null.
 */
public final class NamelessUser {

    // lookup tables for numbers, strings, field types and call site targets
    private static int[] lIIlllllllI;
    private static String[] lIIllllIlll;
    private static Class<?>[] lIIllllIllI;
    private static String[] lIIllllIlIl;

    static {
        // lIIIIlIlllIl fills lIIlllllllI first. Both string routines below index into that table,
        // so nothing that uses them may run before it.
        lIIIIlIlllIl();
        lIIIIlIlIlll();
        lIIIIlIIIlll();
    }

    /**
     * Base64-decodes obj as UTF-8, then XORs each char with the key char at the same position,
     * wrapping round the key. An empty key makes n % 0 throw ArithmeticException.
     */
    private static String lIIIIlIIlIlI(final String obj, final String key) {
        String s = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = lIIlllllllI[1];
        final char[] charArray2 = s.toCharArray();
        for (int length = charArray2.length, i = lIIlllllllI[1]; i < length; ++i, ++n) {
            final char c = charArray2[i];
            // With a two-char key, successive chars alternate between the two key chars, shifted
            // by the start value of n.
            sb.append((char) (c ^ charArray[n % charArray.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Decrypts Base64 DES text with a key cut from the MD5 of s. MD5 gives 16 bytes and only the
     * first lIIlllllllI[9] are kept; DES accepts exactly 8, so init fails for any other count.
     */
    private static String lIIIIlIIlIIl(final String obj, final String s) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(s.getBytes(StandardCharsets.UTF_8)), lIIlllllllI[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // lIIlllllllI[2] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(lIIlllllllI[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure, including bad padding from a wrong key, is printed and returned as
            // null, so callers must handle null rather than an exception.
            ex.printStackTrace();
            return null;
        }
    }

    // resolves a call site from its entry: owner class, member name, descriptor or type index, and kind
    private static CallSite lIIIIlIIIlII(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        String[] splits = null;
        Class<?> clazz = null;
        String splits2 = null;
        MethodHandle methodHandle = null;
        Class<?> clazz2 = null;
        MethodType fromMethodDescriptorString = null;
        int length = 0;
        try {
            // s must parse as an index into lIIllllIlIl. A bad number, an unknown class or a
            // missing member is caught below and yields a null call site.
            splits = lIIllllIlIl[Integer.parseInt(s)].split(lIIllllIlll[lIIlllllllI[44]]);
            clazz = Class.forName(splits[lIIlllllllI[1]]);
            splits2 = splits[lIIlllllllI[3]];
            // The member kind comes from the length of this field, not its text: up to
            // lIIlllllllI[2] (which is 2) means a method, and anything longer means a field
            // accessor.
            length = splits[lIIlllllllI[4]].length();
            if (length <= lIIlllllllI[2]) {
                // For methods the middle field is a JVM method descriptor, resolved through this
                // class's own loader. A length of exactly 2 gives a virtual method, and a shorter
                // one gives a static method.
                fromMethodDescriptorString = MethodType.fromMethodDescriptorString(splits[lIIlllllllI[2]], NamelessUser.class.getClassLoader());
                if (length == lIIlllllllI[2]) {
                    methodHandle = lookup.findVirtual(clazz, splits2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(clazz, splits2, fromMethodDescriptorString);
                }
            } else {
                // For fields the same slot holds a decimal index into lIIllllIllI that gives the
                // field type. Lengths 3, lIIlllllllI[5] and lIIlllllllI[6] pick an instance
                // getter, a static getter and an instance setter; any other length picks a static
                // setter.
                clazz2 = lIIllllIllI[Integer.parseInt(splits[lIIlllllllI[2]])];
                if (length == lIIlllllllI[4]) {
                    methodHandle = lookup.findGetter(clazz, splits2, clazz2);
                } else if (length == lIIlllllllI[5]) {
                    methodHandle = lookup.findStaticGetter(clazz, splits2, clazz2);
                } else if (length == lIIlllllllI[6]) {
                    methodHandle = lookup.findSetter(clazz, splits2, clazz2);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, splits2, clazz2);
                }
            }
            // A ConstantCallSite never changes its target, so each site is resolved once and later
            // calls skip this lookup.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A bootstrap method that returns null makes the linking instruction fail with
            // BootstrapMethodError, so a bad entry shows up at the first call, not here.
            return null;
        }
    }

    public final NamelessAPI api;
    public final RequestHandler requests;
    public int id;
    public String username;
    public Optional<Long> discordId;
    public Optional<UUID> uuid;
    public Document userInfo;

    /**
     * loadUserInfo runs only when site$0 yields null, and always before the value is read below.
     */
    public boolean isBanned() throws NamelessException {
        if (site$0(this) == null) {
            this.loadUserInfo();
        }
        return site$1(site$2(site$3(this), lIIllllIlll[lIIlllllllI[19]]));
    }

    public NamelessAPI getApi() {
        return site$4(this);
    }

    /**
     * Unlike the other accessors, this one does not call loadUserInfo itself before reading the
     * groups.
     */
    public boolean isStaff() throws NamelessException {
        Group primary;
        Iterator<Group> iterator = site$5(site$6(this));
        while (site$7(iterator)) {
            primary = (Group) site$8(iterator);
            if (site$9(primary)) {
                // lIIlllllllI[3] is 1, so this returns true at the first group for which site$9
                // holds, and the remaining groups are not checked.
                return lIIlllllllI[3] != 0;
            }
        }
        return lIIlllllllI[1] != 0;
    }

    public boolean isVerified() throws NamelessException {
        if (site$10(this) == null) {
            this.loadUserInfo();
        }
        return site$11(site$12(site$13(this), lIIllllIlll[lIIlllllllI[20]]));
    }

    public void verifyMinecraft(final String s) throws InvalidValidateCodeException, AccountAlreadyActivatedException, NamelessException {
        site$14(s, lIIllllIlll[lIIlllllllI[41]]);
        final Document document = new Document();
        site$15(document, lIIllllIlll[lIIlllllllI[42]], site$16(site$17(this)));
        site$18(document, lIIllllIlll[lIIlllllllI[43]], s);
        try {
            // lets the catch below compile whatever the request call declares
            if (false) {
                throw (ApiError) null;
            }
            site$19(site$20(this), site$21(), document);
            // Reached only when the request did not throw, so a rejected code leaves this state
            // unchanged.
            site$22(this, null);
        } catch (ApiError apiError) {
            // Only codes 28 and 32 get their own exceptions; any other code rethrows the original
            // ApiError.
            switch (site$23(apiError)) {
                case 28: {
                    throw new InvalidValidateCodeException();
                }
                case 32: {
                    throw new AccountAlreadyActivatedException();
                }
                default: {
                    throw apiError;
                }
            }
        }
    }

    public void removeGroup(final int n) throws NamelessException {
        final Document document = new Document();
        site$24(document, lIIllllIlll[lIIlllllllI[30]], site$25(site$26(this)));
        site$27(document, lIIllllIlll[lIIlllllllI[31]], site$28(site$29(n)));
        site$30(site$31(this), site$32(), document);
        // Runs only after the request returns normally; a thrown NamelessException skips it.
        site$33(this);
    }

    public Optional<Group> getPrimaryGroup() throws NamelessException {
        if (site$34(this) == null) {
            this.loadUserInfo();
        }
        final List<Group> groupsOf = site$35(this);
        // An empty list returns site$39() instead of indexing into it, which would throw.
        if (site$36(groupsOf) > 0) {
            return site$37(site$38(groupsOf, lIIlllllllI[1]));
        }
        return site$39();
    }

    public Optional<Long> getDiscordId() throws NamelessException {
        if (site$40(this) == null) {
            this.loadUserInfo();
            // Reached only while site$40 yields null. The value is taken from the entry under
            // lIIllllIlll[lIIlllllllI[14]] when site$41 reports it; otherwise site$48 receives
            // site$49().
            if (site$41(site$42(this), lIIllllIlll[lIIlllllllI[14]])) {
                site$43(this, site$44(site$45(site$46(lIIllllIlll[lIIlllllllI[15]], site$47(this)))));
            } else {
                site$48(this, site$49());
            }
        }
        return site$50(this);
    }

    public Date getLastOnline() throws NamelessException {
        if (site$51(this) == null) {
            this.loadUserInfo();
        }
        // The value is in seconds. Multiplying by 1000L keeps the product in long, so
        // 2,000,000,000 s becomes 2,000,000,000,000 ms without the wrap int arithmetic would give.
        return new Date(site$52(lIIllllIlll[lIIlllllllI[18]], site$53(this)) * 1000L);
    }

    public void addGroup(final int n) throws NamelessException {
        final Document document = new Document();
        site$54(document, lIIllllIlll[lIIlllllllI[26]], site$55(site$56(this)));
        site$57(document, lIIllllIlll[lIIlllllllI[27]], site$58(site$59(n)));
        site$60(site$61(this), site$62(), document);
        // As in removeGroup, this runs only when the request did not throw.
        site$63(this);
    }


    /**
     * Fills the 103-entry int table. Index 0 is -1, and indices 2, 3 and 4 are 2, 1 and 3, taken
     * from string lengths.
     */
    private static void lIIIIlIlllIl() {
        (lIIlllllllI = new int[103])[0] = -" ".length();
        NamelessUser.lIIlllllllI[1] = ((206 + 118 - 210 + 107 ^ 128 + 85 - 155 + 97) & (0x25 ^ 0x60 ^ "   ".length() ^ -" ".length()));
        lIIlllllllI[2] = "  ".length();
        NamelessUser.lIIlllllllI[3] = " ".length();
        NamelessUser.lIIlllllllI[4] = "   ".length();
        NamelessUser.lIIlllllllI[5] = 0x93 ^ 0x97;
        NamelessUser.lIIlllllllI[6] = 0x1E ^ 0x1B;
        NamelessUser.lIIlllllllI[7] = 0x65 ^ 0x63;
        NamelessUser.lIIlllllllI[8] = 0x96 ^ 0x91;
        NamelessUser.lIIlllllllI[9] = 0x8F ^ 0x87;
        NamelessUser.lIIlllllllI[10] = 0x76 ^ 0x21 ^ (0x24 ^ 0x7A);
        NamelessUser.lIIlllllllI[11] = (0xE2 ^ 0x9E ^ (0x5F ^ 0x29));
        NamelessUser.lIIlllllllI[12] = 0x88 ^ 0x83;
        NamelessUser.lIIlllllllI[13] = 0x2D ^ 0x21;
        NamelessUser.lIIlllllllI[14] = (56 + 52 - 93 + 117 ^ 85 + 110 - 135 + 77);
        NamelessUser.lIIlllllllI[15] = (0x5F ^ 0x7B ^ (0x38 ^ 0x12));
        NamelessUser.lIIlllllllI[16] = 0x7A ^ 0x75;
        NamelessUser.lIIlllllllI[17] = 0x88 ^ 0x98;
        NamelessUser.lIIlllllllI[18] = 0x3A ^ 0x2B;
        NamelessUser.lIIlllllllI[19] = 5 ^ 0x17;
        NamelessUser.lIIlllllllI[20] = 0xA7 ^ 0xB4;
        NamelessUser.lIIlllllllI[21] = (124 + 101 - 202 + 133 ^ 111 + 7 - 16 + 34);
        NamelessUser.lIIlllllllI[22] = 0x18 ^ 0xD;
        NamelessUser.lIIlllllllI[23] = 0x69 ^ 0x7F;
        NamelessUser.lIIlllllllI[24] = 0x5F ^ 0x48;
        NamelessUser.lIIlllllllI[25] = (0x69 ^ 0xD ^ (0xE9 ^ 0x95));
        NamelessUser.lIIlllllllI[26] = 0x96 ^ 0x8F;
        NamelessUser.lIIlllllllI[27] = 0xBC ^ 0xA6;
        NamelessUser.lIIlllllllI[28] = 0xAB ^ 0x9B ^ (0x15 ^ 0x3E);
        NamelessUser.lIIlllllllI[29] = (0x68 ^ 0x11 ^ (0x4D ^ 0x28));
        NamelessUser.lIIlllllllI[30] = 0x75 ^ 0x68;
        NamelessUser.lIIlllllllI[31] = (0xF0 ^ 0x86 ^ (0x57 ^ 0x3F));
        NamelessUser.lIIlllllllI[32] = 0x86 ^ 0x99;
        NamelessUser.lIIlllllllI[33] = (0xCB ^ 0xBC ^ (0x29 ^ 0x7E));
        NamelessUser.lIIlllllllI[34] = (71 + 12 - -8 + 59 ^ 136 + 155 - 201 + 93);
        NamelessUser.lIIlllllllI[35] = 0x8C ^ 0xAE;
        NamelessUser.lIIlllllllI[36] = 4 ^ 0x27;
        NamelessUser.lIIlllllllI[37] = 0x25 ^ 1;
        NamelessUser.lIIlllllllI[38] = (0xD7 ^ 0x88 ^ (0xF ^ 0x75));
        NamelessUser.lIIlllllllI[39] = (0x26 ^ 0x10 ^ (0x4C ^ 0x5C));
        NamelessUser.lIIlllllllI[40] = 0x48 ^ 0x6F;
        NamelessUser.lIIlllllllI[41] = (0x78 ^ 0x66 ^ (0x94 ^ 0xA2));
        NamelessUser.lIIlllllllI[42] = 0xAE ^ 0x87;
        NamelessUser.lIIlllllllI[43] = (0xE1 ^ 0xA5 ^ (0x41 ^ 0x2F));
        NamelessUser.lIIlllllllI[44] = 0x4A ^ 0x61;
        NamelessUser.lIIlllllllI[45] = (105 + 6 - -21 + 18 ^ 149 + 167 - 291 + 150);
        NamelessUser.lIIlllllllI[46] = 0x77 ^ 0x5B;
        NamelessUser.lIIlllllllI[47] = 0x92 ^ 0xBF;
        NamelessUser.lIIlllllllI[48] = 0xBB ^ 0x95;
        NamelessUser.lIIlllllllI[49] = (59 + 19 - -5 + 58 ^ 62 + 29 - 42 + 113);
        NamelessUser.lIIlllllllI[50] = (0x71 ^ 0x1E ^ (0xEA ^ 0xB5));
        NamelessUser.lIIlllllllI[51] = (0x48 ^ 0x30 ^ (0xC8 ^ 0x81));
        NamelessUser.lIIlllllllI[52] = 0x71 ^ 0x49;
        NamelessUser.lIIlllllllI[53] = (69 + 132 - 71 + 29 ^ 52 + 85 - 84 + 120);
        NamelessUser.lIIlllllllI[54] = (137 + 16 - 104 + 92 ^ 86 + 148 - 78 + 34);
        NamelessUser.lIIlllllllI[55] = (0x15 ^ 0x13 ^ (0xA ^ 0x38));
        NamelessUser.lIIlllllllI[56] = (0x53 ^ 0x30 ^ (0x54 ^ 0x2));
        NamelessUser.lIIlllllllI[57] = 0x2B ^ 0x1D;
        NamelessUser.lIIlllllllI[58] = 0x53 ^ 0x64;
        NamelessUser.lIIlllllllI[59] = (21 + 90 - 70 + 103 ^ 34 + 148 - 116 + 104);
        NamelessUser.lIIlllllllI[60] = 0x86 ^ 0xBD;
        NamelessUser.lIIlllllllI[61] = 0x9C ^ 0xA0;
        NamelessUser.lIIlllllllI[62] = 0x48 ^ 0x75;
        NamelessUser.lIIlllllllI[63] = (15 + 16 - -36 + 77 ^ 50 + 101 - 39 + 62);
        NamelessUser.lIIlllllllI[64] = (0x51 ^ 0x44 ^ (0x1C ^ 0x36));
        NamelessUser.lIIlllllllI[65] = 0x58 ^ 0x18;
        NamelessUser.lIIlllllllI[66] = (13 + 5 - -141 + 46 ^ 61 + 138 - 193 + 134);
        NamelessUser.lIIlllllllI[67] = 0xC5 ^ 0x87;
        NamelessUser.lIIlllllllI[68] = (214 + 205 - 352 + 155 ^ 79 + 154 - 157 + 81);
        NamelessUser.lIIlllllllI[69] = (77 + 10 - -44 + 1 ^ 140 + 87 - 79 + 44);
        NamelessUser.lIIlllllllI[70] = (0x3F ^ 0x61 ^ (0x26 ^ 0x3D));
        NamelessUser.lIIlllllllI[71] = 0x2B ^ 0x6D;
        NamelessUser.lIIlllllllI[72] = (0x78 ^ 0x3A ^ (0x84 ^ 0x81));
        NamelessUser.lIIlllllllI[73] = (234 + 163 - 204 + 47 ^ 123 + 13 - 111 + 159);
        NamelessUser.lIIlllllllI[74] = (31 + 108 - -94 + 2 ^ 135 + 51 - 167 + 143);
        NamelessUser.lIIlllllllI[75] = 0x4C ^ 6;
        NamelessUser.lIIlllllllI[76] = (0xB3 ^ 0xA6 ^ (0x12 ^ 0x4C));
        NamelessUser.lIIlllllllI[77] = (0x59 ^ 0x43 ^ (0x73 ^ 0x25));
        NamelessUser.lIIlllllllI[78] = (30 + 28 - 40 + 118 ^ 56 + 173 - 156 + 124);
        NamelessUser.lIIlllllllI[79] = 0x5D ^ 0x13;
        NamelessUser.lIIlllllllI[80] = (0xCE ^ 0xA7 ^ (0x7B ^ 0x5D));
        NamelessUser.lIIlllllllI[81] = (139 + 108 - 171 + 73 ^ 167 + 139 - 179 + 70);
        NamelessUser.lIIlllllllI[82] = 0xF ^ 0x5E;
        NamelessUser.lIIlllllllI[83] = (0x32 ^ 0x66 ^ (0x7A ^ 0x7C));
        NamelessUser.lIIlllllllI[84] = (0x3F ^ 0xC ^ (0xB ^ 0x6B));
        NamelessUser.lIIlllllllI[85] = (4 ^ 0x14 ^ (0x79 ^ 0x3D));
        NamelessUser.lIIlllllllI[86] = 0x21 ^ 0x74;
        NamelessUser.lIIlllllllI[87] = (0x3C ^ 0x2B ^ (0xC5 ^ 0x84));
        NamelessUser.lIIlllllllI[88] = (161 + 134 - 171 + 78 ^ 23 + 132 - 145 + 147);
        NamelessUser.lIIlllllllI[89] = 0x4B ^ 0x13;
        NamelessUser.lIIlllllllI[90] = (155 + 89 - 64 + 51 ^ 37 + 52 - 3 + 104);
        NamelessUser.lIIlllllllI[91] = 0x1E ^ 0x44;
        NamelessUser.lIIlllllllI[92] = 0x61 ^ 0x3A;
        NamelessUser.lIIlllllllI[93] = (0x2E ^ 0xD ^ 86 + 12 - -18 + 11);
        NamelessUser.lIIlllllllI[94] = 0xD5 ^ 0x88;
        NamelessUser.lIIlllllllI[95] = (54 + 100 - 88 + 141 ^ 97 + 65 - 156 + 139);
        NamelessUser.lIIlllllllI[96] = (0x46 ^ 0x65 ^ (0x67 ^ 0x1B));
        NamelessUser.lIIlllllllI[97] = (0x66 ^ 0x0 ^ (0x62 ^ 0x64));
        NamelessUser.lIIlllllllI[98] = 0xC0 ^ 0xA1;
        NamelessUser.lIIlllllllI[99] = 0xC3 ^ 0xA1;
        NamelessUser.lIIlllllllI[100] = (0xE2 ^ 0xBE ^ (0xAF ^ 0x90));
        NamelessUser.lIIlllllllI[101] = 0x34 ^ 0x50;
        NamelessUser.lIIlllllllI[102] = 0xEA ^ 0x8F;
    }

}
