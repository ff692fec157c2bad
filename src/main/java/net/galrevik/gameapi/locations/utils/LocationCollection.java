package net.galrevik.gameapi.locations.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;
import org.bukkit.Location;

public class LocationCollection extends DocumentCommon<Document> {

    public String name;
    public Document rawLocations;
    public HashMap<String, DatabaseLocation> cachedLocations;

    static {
        lllllIlllll();
        lllllIlIIlI();
        llllIllIIII();
    }

    public LocationCollection readFromDocument_3(Document document) {
        site$0(this, site$1(lIIlIlIIIlI[lIIlIllIlll[0]], document));
        site$2(this, site$3(document, lIIlIlIIIlI[lIIlIllIlll[1]]));
        return this;
    }

    public boolean exists(String name) {
        return site$4(site$5(this), name);
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return site$6(this, document);
    }

    public void setName(String name) {
        site$7(this, name);
    }

    public void setRawLocations(Document rawLocations) {
        site$8(this, rawLocations);
    }

    public void setCachedLocations(HashMap<String, DatabaseLocation> cachedLocations) {
        site$9(this, cachedLocations);
    }

    public LocationCollection() {
        site$10(this, new HashMap<>());
    }

    public Location getLocation(String id) {
        try {
            return site$11(site$12(site$13(this, id)));
        } catch (Exception e) {
            site$14(site$15(site$16(site$17(site$18(site$19(site$20(new StringBuilder(), lIIlIlIIIlI[lIIlIllIlll[4]]),
                    id), lIIlIlIIIlI[lIIlIllIlll[5]]), site$21(this)), lIIlIlIIIlI[lIIlIllIlll[6]])));
            site$22(e);
            return null;
        }
    }

    // Blowfish decryption with an MD5-derived key
    private static String llllIllIIIl(String str, final String key) {
        try {
            final byte[] digestOfPassword = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec keySpec = new SecretKeySpec(digestOfPassword, "Blowfish");
            final Cipher decipher = Cipher.getInstance("Blowfish");
            decipher.init(2, keySpec);
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] decrypt = decipher.doFinal(decoder.decode(str.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypt, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public LocationCollection loadLocations() {
        site$23(site$24(this), (k, v) -> {
            site$25(this, (String) k);
            "".length();
        });
        return this;
    }

    public void remove(String id) {
        if (!site$26(this, id))
            return;

        site$27(site$28(this), id);
        "".length();
        site$29(site$30(this), id);
        "".length();
    }

    public void importWorld(String worldName) {
        if (!site$31(worldName)) {
            site$32(worldName);
        }
    }

    public String getName() {
        return site$33(this);
    }

    public Document getRawLocations() {
        return site$34(this);
    }

    // XOR decoding of a Base64 string with a repeating key
    private static String llllIllllII(final String str, final String key) {
        final String obfuscated = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        int chr;
        final char[] max = key.toCharArray();
        int i = 0;
        for (final char cur : obfuscated.toCharArray()) {
            chr = (cur ^ max[i % max.length]);
            decrypted.append((char) chr);
            ++i;
        }
        return String.valueOf(decrypted);
    }

    // Resolves a call site from the member reference table entry whose index is given as the name
    private static CallSite llllIlIllII(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        CallSite callSite = null;
        try {
            String[] refParts = lIIlIIlllIl[Integer.parseInt(name)].split(lIIlIlIIIlI[lIIlIllIlll[7]]);
            Class<?> ref = Class.forName(refParts[0]);
            String methodName = refParts[1];
            MethodHandle methodHandle = null;
            int refType = refParts[3].length();
            if (refType <= 2) {
                MethodType methodType = MethodType.fromMethodDescriptorString(refParts[2], LocationCollection.class.getClassLoader());
                if (refType == 2) {
                    methodHandle = caller.findVirtual(ref, methodName, methodType);
                } else {
                    methodHandle = caller.findStatic(ref, methodName, methodType);
                }
            } else {
                Class<?> returnType = lIIlIIllllI[Integer.parseInt(refParts[2])];
                if (refType == 3) {
                    methodHandle = caller.findGetter(ref, methodName, returnType);
                } else if (refType == 4) {
                    methodHandle = caller.findStaticGetter(ref, methodName, returnType);
                } else if (refType == 5) {
                    methodHandle = caller.findSetter(ref, methodName, returnType);
                } else {
                    methodHandle = caller.findStaticSetter(ref, methodName, returnType);
                }
            }
            callSite = new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callSite;
    }

    @Override
    public Document createDocument() {
        return site$35(site$36(new Document(), lIIlIlIIIlI[lIIlIllIlll[2]], site$37(this)), lIIlIlIIIlI[lIIlIllIlll[3]],
                site$38(this));
    }

    public void save(String id, Location location) {
        DatabaseLocation databaseLocation = new DatabaseLocation();
        site$39(databaseLocation, location);
        site$40(site$41(this), id, site$42(databaseLocation));
        "".length();
        site$43(site$44(this), id, databaseLocation);
        "".length();
    }

    // DES decryption with the first bytes of an MD5-derived key
    private static String llllIlllIll(String str, final String key) {
        try {
            final byte[] digestOfPassword = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            final byte[] keyBytes = Arrays.copyOf(digestOfPassword, 8);
            final SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            final Cipher decipher = Cipher.getInstance("DES");
            decipher.init(2, keySpec);
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] decrypt = decipher.doFinal(decoder.decode(str.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypt, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public HashMap<String, DatabaseLocation> getCachedLocations() {
        return site$45(this);
    }

    private static void lllllIlllll() {
        lIIlIllIlll = new int[43];
        lIIlIllIlll[0] = (6 + 200 - 184 + 218 ^ 100 + 45 - 30 + 78)
                & (86 + 152 - 149 + 75 ^ 133 + 80 - 71 + 7 ^ -" ".length());
        lIIlIllIlll[1] = " ".length();
        lIIlIllIlll[2] = "  ".length();
        lIIlIllIlll[3] = "   ".length();
        lIIlIllIlll[4] = 0x44 ^ 0x40;
        lIIlIllIlll[5] = 0x8c ^ 0x89;
        lIIlIllIlll[6] = 64 + 40 - 66 + 104 ^ 35 + 80 - 97 + 118;
        lIIlIllIlll[7] = 0x21 ^ 0x26;
        lIIlIllIlll[8] = 2 ^ 0x6f ^ (0x4c ^ 3);
        lIIlIllIlll[9] = 0xd ^ 0x18;
        lIIlIllIlll[10] = 147 + 135 - 205 + 84 ^ 89 + 158 - 144 + 66;
        lIIlIllIlll[11] = 2 ^ 0xb;
        lIIlIllIlll[12] = 0x2a ^ 0xb ^ (0xd ^ 0x3b);
        lIIlIllIlll[13] = 0x38 ^ 0x41 ^ (0x13 ^ 0x60);
        lIIlIllIlll[14] = 0x16 ^ 0x34 ^ (0xd ^ 0x3c);
        lIIlIllIlll[15] = 0x96 ^ 0x9d;
        lIIlIllIlll[16] = 0x15 ^ 0xe;
        lIIlIllIlll[17] = 96 + 19 - 91 + 167 ^ 85 + 132 - 182 + 144;
        lIIlIllIlll[18] = 0xc1 ^ 0xa9 ^ (0xd4 ^ 0xad);
        lIIlIllIlll[19] = 0x8e ^ 0x83;
        lIIlIllIlll[20] = 0x98 ^ 0x96;
        lIIlIllIlll[21] = 78 + 50 - 78 + 156 ^ 113 + 66 - 119 + 133;
        lIIlIllIlll[22] = 0x6e ^ 3 ^ (0x20 ^ 0x6c);
        lIIlIllIlll[23] = 3 + 23 - -41 + 60 ^ (0xfd ^ 0x92);
        lIIlIllIlll[24] = 0x33 ^ 0x5b ^ (0x63 ^ 0x19);
        lIIlIllIlll[25] = 157 + 34 - 143 + 140 ^ 8 + 152 - 155 + 163;
        lIIlIllIlll[26] = 0x28 ^ 0x3e;
        lIIlIllIlll[27] = 26 + 59 - 26 + 126 ^ 73 + 47 - -4 + 37;
        lIIlIllIlll[28] = 0x22 ^ 0x6b ^ (0x58 ^ 8);
        lIIlIllIlll[29] = 0x5d ^ 0x25 ^ (0xc0 ^ 0xa2);
        lIIlIllIlll[30] = 0x64 ^ 0x78;
        lIIlIllIlll[31] = 0xbb ^ 0xa3 ^ (0x66 ^ 0x63);
        lIIlIllIlll[32] = 100 + 43 - 58 + 44 ^ 84 + 17 - -10 + 48;
        lIIlIllIlll[33] = 0x9a ^ 0x85;
        lIIlIllIlll[34] = 7 ^ 0x2e ^ (0xa2 ^ 0xab);
        lIIlIllIlll[35] = 0x46 ^ 0x65;
        lIIlIllIlll[36] = 0x1c ^ 0x38;
        lIIlIllIlll[37] = 0x7c ^ 0x59;
        lIIlIllIlll[38] = 0x33 ^ 0x6e ^ (0xe3 ^ 0x98);
        lIIlIllIlll[39] = 0x7a ^ 0x5d;
        lIIlIllIlll[40] = 208 + 45 - 107 + 86 ^ 109 + 11 - 29 + 101;
        lIIlIllIlll[41] = 0x7b ^ 0x52;
        lIIlIllIlll[42] = 0xa6 ^ 0x90 ^ (0x19 ^ 5);
    }

    public DatabaseLocation getDatabaseLocation(String id) {
        if (site$46(site$47(this), id)) {
            return (DatabaseLocation) site$48(site$49(this), id);
        }
        DatabaseLocation databaseLocation = new DatabaseLocation();
        site$50(databaseLocation, (Document) site$51(site$52(this), id, Document.class));
        "".length();
        site$53(site$54(this), id, databaseLocation);
        "".length();
        site$55(this, site$56(databaseLocation));
        return databaseLocation;
    }

    private static void llllIllIIII() {
        lIIlIIlllIl = new String[lIIlIllIlll[8]];
        lIIlIIlllIl[lIIlIllIlll[9]] = lIIlIlIIIlI[lIIlIllIlll[10]];
        lIIlIIlllIl[lIIlIllIlll[11]] = lIIlIlIIIlI[lIIlIllIlll[11]];
        lIIlIIlllIl[lIIlIllIlll[12]] = lIIlIlIIIlI[lIIlIllIlll[13]];
        lIIlIIlllIl[lIIlIllIlll[14]] = lIIlIlIIIlI[lIIlIllIlll[15]];
        lIIlIIlllIl[lIIlIllIlll[16]] = lIIlIlIIIlI[lIIlIllIlll[17]];
        lIIlIIlllIl[lIIlIllIlll[18]] = lIIlIlIIIlI[lIIlIllIlll[19]];
        lIIlIIlllIl[lIIlIllIlll[1]] = lIIlIlIIIlI[lIIlIllIlll[20]];
        lIIlIIlllIl[lIIlIllIlll[4]] = lIIlIlIIIlI[lIIlIllIlll[21]];
        lIIlIIlllIl[lIIlIllIlll[22]] = lIIlIlIIIlI[lIIlIllIlll[23]];
        lIIlIIlllIl[lIIlIllIlll[20]] = lIIlIlIIIlI[lIIlIllIlll[18]];
        lIIlIIlllIl[lIIlIllIlll[6]] = lIIlIlIIIlI[lIIlIllIlll[24]];
        lIIlIIlllIl[lIIlIllIlll[21]] = lIIlIlIIIlI[lIIlIllIlll[14]];
        lIIlIIlllIl[lIIlIllIlll[17]] = lIIlIlIIIlI[lIIlIllIlll[25]];
        lIIlIIlllIl[lIIlIllIlll[3]] = lIIlIlIIIlI[lIIlIllIlll[9]];
        lIIlIIlllIl[lIIlIllIlll[26]] = lIIlIlIIIlI[lIIlIllIlll[26]];
        lIIlIIlllIl[lIIlIllIlll[2]] = lIIlIlIIIlI[lIIlIllIlll[12]];
        lIIlIIlllIl[lIIlIllIlll[24]] = lIIlIlIIIlI[lIIlIllIlll[27]];
        lIIlIIlllIl[lIIlIllIlll[10]] = lIIlIlIIIlI[lIIlIllIlll[28]];
        lIIlIIlllIl[lIIlIllIlll[25]] = lIIlIlIIIlI[lIIlIllIlll[29]];
        lIIlIIlllIl[lIIlIllIlll[29]] = lIIlIlIIIlI[lIIlIllIlll[16]];
        lIIlIIlllIl[lIIlIllIlll[28]] = lIIlIlIIIlI[lIIlIllIlll[30]];
        lIIlIIlllIl[lIIlIllIlll[7]] = lIIlIlIIIlI[lIIlIllIlll[31]];
        lIIlIIlllIl[lIIlIllIlll[13]] = lIIlIlIIIlI[lIIlIllIlll[32]];
        lIIlIIlllIl[lIIlIllIlll[15]] = lIIlIlIIIlI[lIIlIllIlll[33]];
        lIIlIIlllIl[lIIlIllIlll[34]] = lIIlIlIIIlI[lIIlIllIlll[34]];
        lIIlIIlllIl[lIIlIllIlll[5]] = lIIlIlIIIlI[lIIlIllIlll[22]];
        lIIlIIlllIl[lIIlIllIlll[33]] = lIIlIlIIIlI[lIIlIllIlll[8]];
        lIIlIIlllIl[lIIlIllIlll[31]] = lIIlIlIIIlI[lIIlIllIlll[35]];
        lIIlIIlllIl[lIIlIllIlll[32]] = lIIlIlIIIlI[lIIlIllIlll[36]];
        lIIlIIlllIl[lIIlIllIlll[27]] = lIIlIlIIIlI[lIIlIllIlll[37]];
        lIIlIIlllIl[lIIlIllIlll[19]] = lIIlIlIIIlI[lIIlIllIlll[38]];
        lIIlIIlllIl[lIIlIllIlll[30]] = lIIlIlIIIlI[lIIlIllIlll[39]];
        lIIlIIlllIl[lIIlIllIlll[23]] = lIIlIlIIIlI[lIIlIllIlll[40]];
        lIIlIIlllIl[lIIlIllIlll[0]] = lIIlIlIIIlI[lIIlIllIlll[41]];
        lIIlIIllllI = new Class[lIIlIllIlll[3]];
        lIIlIIllllI[lIIlIllIlll[2]] = String.class;
        lIIlIIllllI[lIIlIllIlll[1]] = Document.class;
        lIIlIIllllI[lIIlIllIlll[0]] = HashMap.class;
    }

    private static Class[] lIIlIIllllI;
    private static String[] lIIlIIlllIl;
    private static String[] lIIlIlIIIlI;
    private static int[] lIIlIllIlll;

    public class DatabaseLocation extends DocumentCommon<Document> {
    }
}
