package net.galrevik.modules.clan.model;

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
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class Clan {
    private static Class[] lIIIIllIlIIlI;
    public HashMap<String, Rank> cachedRanks;
    private static String[] lIIIIllIlIIIl;
    private static int[] lIIIlIIIllllI;
    private static String[] lIIIIllIlIlIl;

    public Rank getCachedDefaultRank() {
        return site$82(this);
    }

    public InviteType getInviteType() {
        return site$83(site$84(this));
    }

    // Fills the call site string table and the field type table used by the bootstrap method
    private static void lllIIIlIllIll() {
        lIIIIllIlIIIl = new String[lIIIlIIIllllI[6]];
        lIIIIllIlIIIl[lIIIlIIIllllI[7]] = lIIIIllIlIlIl[lIIIlIIIllllI[0]];
        lIIIIllIlIIIl[lIIIlIIIllllI[8]] = lIIIIllIlIlIl[lIIIlIIIllllI[3]];
        lIIIIllIlIIIl[lIIIlIIIllllI[9]] = lIIIIllIlIlIl[lIIIlIIIllllI[2]];
        lIIIIllIlIIIl[lIIIlIIIllllI[10]] = lIIIIllIlIlIl[lIIIlIIIllllI[4]];
        lIIIIllIlIIIl[lIIIlIIIllllI[11]] = lIIIIllIlIlIl[lIIIlIIIllllI[5]];
        lIIIIllIlIIIl[lIIIlIIIllllI[12]] = lIIIIllIlIlIl[lIIIlIIIllllI[13]];
        lIIIIllIlIIIl[lIIIlIIIllllI[2]] = lIIIIllIlIlIl[lIIIlIIIllllI[14]];
        lIIIIllIlIIIl[lIIIlIIIllllI[15]] = lIIIIllIlIlIl[lIIIlIIIllllI[16]];
        lIIIIllIlIIIl[lIIIlIIIllllI[17]] = lIIIIllIlIlIl[lIIIlIIIllllI[18]];
        lIIIIllIlIIIl[lIIIlIIIllllI[19]] = lIIIIllIlIlIl[lIIIlIIIllllI[20]];
        lIIIIllIlIIIl[lIIIlIIIllllI[21]] = lIIIIllIlIlIl[lIIIlIIIllllI[15]];
        lIIIIllIlIIIl[lIIIlIIIllllI[22]] = lIIIIllIlIlIl[lIIIlIIIllllI[23]];
        lIIIIllIlIIIl[lIIIlIIIllllI[24]] = lIIIIllIlIlIl[lIIIlIIIllllI[25]];
        lIIIIllIlIIIl[lIIIlIIIllllI[26]] = lIIIIllIlIlIl[lIIIlIIIllllI[27]];
        lIIIIllIlIIIl[lIIIlIIIllllI[28]] = lIIIIllIlIlIl[lIIIlIIIllllI[29]];
        lIIIIllIlIIIl[lIIIlIIIllllI[3]] = lIIIIllIlIlIl[lIIIlIIIllllI[30]];
        lIIIIllIlIIIl[lIIIlIIIllllI[31]] = lIIIIllIlIlIl[lIIIlIIIllllI[32]];
        lIIIIllIlIIIl[lIIIlIIIllllI[33]] = lIIIIllIlIlIl[lIIIlIIIllllI[11]];
        lIIIIllIlIIIl[lIIIlIIIllllI[34]] = lIIIIllIlIlIl[lIIIlIIIllllI[26]];
        lIIIIllIlIIIl[lIIIlIIIllllI[35]] = lIIIIllIlIlIl[lIIIlIIIllllI[36]];
        lIIIIllIlIIIl[lIIIlIIIllllI[37]] = lIIIIllIlIlIl[lIIIlIIIllllI[33]];
        lIIIIllIlIIIl[lIIIlIIIllllI[38]] = lIIIIllIlIlIl[lIIIlIIIllllI[38]];
        lIIIIllIlIIIl[lIIIlIIIllllI[39]] = lIIIIllIlIlIl[lIIIlIIIllllI[40]];
        lIIIIllIlIIIl[lIIIlIIIllllI[4]] = lIIIIllIlIlIl[lIIIlIIIllllI[41]];
        lIIIIllIlIIIl[lIIIlIIIllllI[42]] = lIIIIllIlIlIl[lIIIlIIIllllI[43]];
        lIIIIllIlIIIl[lIIIlIIIllllI[44]] = lIIIIllIlIlIl[lIIIlIIIllllI[45]];
        lIIIIllIlIIIl[lIIIlIIIllllI[46]] = lIIIIllIlIlIl[lIIIlIIIllllI[35]];
        lIIIIllIlIIIl[lIIIlIIIllllI[25]] = lIIIIllIlIlIl[lIIIlIIIllllI[24]];
        lIIIIllIlIIIl[lIIIlIIIllllI[47]] = lIIIIllIlIlIl[lIIIlIIIllllI[48]];
        lIIIIllIlIIIl[lIIIlIIIllllI[49]] = lIIIIllIlIlIl[lIIIlIIIllllI[50]];
        lIIIIllIlIIIl[lIIIlIIIllllI[30]] = lIIIIllIlIlIl[lIIIlIIIllllI[46]];
        lIIIIllIlIIIl[lIIIlIIIllllI[32]] = lIIIIllIlIlIl[lIIIlIIIllllI[22]];
        lIIIIllIlIIIl[lIIIlIIIllllI[51]] = lIIIIllIlIlIl[lIIIlIIIllllI[52]];
        lIIIIllIlIIIl[lIIIlIIIllllI[29]] = lIIIIllIlIlIl[lIIIlIIIllllI[19]];
        lIIIIllIlIIIl[lIIIlIIIllllI[53]] = lIIIIllIlIlIl[lIIIlIIIllllI[10]];
        lIIIIllIlIIIl[lIIIlIIIllllI[54]] = lIIIIllIlIlIl[lIIIlIIIllllI[55]];
        lIIIIllIlIIIl[lIIIlIIIllllI[56]] = lIIIIllIlIlIl[lIIIlIIIllllI[49]];
        lIIIIllIlIIIl[lIIIlIIIllllI[16]] = lIIIIllIlIlIl[lIIIlIIIllllI[57]];
        lIIIIllIlIIIl[lIIIlIIIllllI[36]] = lIIIIllIlIlIl[lIIIlIIIllllI[58]];
        lIIIIllIlIIIl[lIIIlIIIllllI[57]] = lIIIIllIlIlIl[lIIIlIIIllllI[59]];
        lIIIIllIlIIIl[lIIIlIIIllllI[13]] = lIIIIllIlIlIl[lIIIlIIIllllI[60]];
        lIIIIllIlIIIl[lIIIlIIIllllI[14]] = lIIIIllIlIlIl[lIIIlIIIllllI[21]];
        lIIIIllIlIIIl[lIIIlIIIllllI[1]] = lIIIIllIlIlIl[lIIIlIIIllllI[61]];
        lIIIIllIlIIIl[lIIIlIIIllllI[62]] = lIIIIllIlIlIl[lIIIlIIIllllI[63]];
        lIIIIllIlIIIl[lIIIlIIIllllI[20]] = lIIIIllIlIlIl[lIIIlIIIllllI[64]];
        lIIIIllIlIIIl[lIIIlIIIllllI[5]] = lIIIIllIlIlIl[lIIIlIIIllllI[42]];
        lIIIIllIlIIIl[lIIIlIIIllllI[65]] = lIIIIllIlIlIl[lIIIlIIIllllI[31]];
        lIIIIllIlIIIl[lIIIlIIIllllI[66]] = lIIIIllIlIlIl[lIIIlIIIllllI[67]];
        lIIIIllIlIIIl[lIIIlIIIllllI[45]] = lIIIIllIlIlIl[lIIIlIIIllllI[66]];
        lIIIIllIlIIIl[lIIIlIIIllllI[0]] = lIIIIllIlIlIl[lIIIlIIIllllI[68]];
        lIIIIllIlIIIl[lIIIlIIIllllI[40]] = lIIIIllIlIlIl[lIIIlIIIllllI[9]];
        lIIIIllIlIIIl[lIIIlIIIllllI[48]] = lIIIIllIlIlIl[lIIIlIIIllllI[69]];
        lIIIIllIlIIIl[lIIIlIIIllllI[70]] = lIIIIllIlIlIl[lIIIlIIIllllI[71]];
        lIIIIllIlIIIl[lIIIlIIIllllI[43]] = lIIIIllIlIlIl[lIIIlIIIllllI[53]];
        lIIIIllIlIIIl[lIIIlIIIllllI[68]] = lIIIIllIlIlIl[lIIIlIIIllllI[47]];
        lIIIIllIlIIIl[lIIIlIIIllllI[59]] = lIIIIllIlIlIl[lIIIlIIIllllI[44]];
        lIIIIllIlIIIl[lIIIlIIIllllI[27]] = lIIIIllIlIlIl[lIIIlIIIllllI[34]];
        lIIIIllIlIIIl[lIIIlIIIllllI[71]] = lIIIIllIlIlIl[lIIIlIIIllllI[72]];
        lIIIIllIlIIIl[lIIIlIIIllllI[67]] = lIIIIllIlIlIl[lIIIlIIIllllI[70]];
        lIIIIllIlIIIl[lIIIlIIIllllI[73]] = lIIIIllIlIlIl[lIIIlIIIllllI[37]];
        lIIIIllIlIIIl[lIIIlIIIllllI[58]] = lIIIIllIlIlIl[lIIIlIIIllllI[17]];
        lIIIIllIlIIIl[lIIIlIIIllllI[72]] = lIIIIllIlIlIl[lIIIlIIIllllI[74]];
        lIIIIllIlIIIl[lIIIlIIIllllI[50]] = lIIIIllIlIlIl[lIIIlIIIllllI[65]];
        lIIIIllIlIIIl[lIIIlIIIllllI[75]] = lIIIIllIlIlIl[lIIIlIIIllllI[7]];
        lIIIIllIlIIIl[lIIIlIIIllllI[64]] = lIIIIllIlIlIl[lIIIlIIIllllI[28]];
        lIIIIllIlIIIl[lIIIlIIIllllI[63]] = lIIIIllIlIlIl[lIIIlIIIllllI[62]];
        lIIIIllIlIIIl[lIIIlIIIllllI[76]] = lIIIIllIlIlIl[lIIIlIIIllllI[73]];
        lIIIIllIlIIIl[lIIIlIIIllllI[69]] = lIIIIllIlIlIl[lIIIlIIIllllI[54]];
        lIIIIllIlIIIl[lIIIlIIIllllI[55]] = lIIIIllIlIlIl[lIIIlIIIllllI[77]];
        lIIIIllIlIIIl[lIIIlIIIllllI[18]] = lIIIIllIlIlIl[lIIIlIIIllllI[56]];
        lIIIIllIlIIIl[lIIIlIIIllllI[41]] = lIIIIllIlIlIl[lIIIlIIIllllI[12]];
        lIIIIllIlIIIl[lIIIlIIIllllI[74]] = lIIIIllIlIlIl[lIIIlIIIllllI[51]];
        lIIIIllIlIIIl[lIIIlIIIllllI[60]] = lIIIIllIlIlIl[lIIIlIIIllllI[8]];
        lIIIIllIlIIIl[lIIIlIIIllllI[23]] = lIIIIllIlIlIl[lIIIlIIIllllI[75]];
        lIIIIllIlIIIl[lIIIlIIIllllI[52]] = lIIIIllIlIlIl[lIIIlIIIllllI[76]];
        lIIIIllIlIIIl[lIIIlIIIllllI[77]] = lIIIIllIlIlIl[lIIIlIIIllllI[39]];
        lIIIIllIlIIIl[lIIIlIIIllllI[61]] = lIIIIllIlIlIl[lIIIlIIIllllI[6]];
        lIIIIllIlIIlI = new Class[lIIIlIIIllllI[5]];
        lIIIIllIlIIlI[lIIIlIIIllllI[2]] = Rank.class;
        lIIIIllIlIIlI[lIIIlIIIllllI[0]] = HashMap.class;
        lIIIIllIlIIlI[lIIIlIIIllllI[3]] = DatabaseClan.class;
        lIIIIllIlIIlI[lIIIlIIIllllI[1]] = int.class;
        lIIIIllIlIIlI[lIIIlIIIllllI[4]] = ClanUpdatePacket.UpdateType.class;
    }

    public boolean hasMember(UUID uuid) {
        if (site$85(site$86(this), uuid)) {
            return lIIIlIIIllllI[0] != 0;
        }
        return site$87(site$88(site$89(this)), site$90(uuid));
    }

    // Resolves an invokedynamic call site from an entry of the call site string table
    private static CallSite lllIIIlIlIIll(MethodHandles.Lookup lookup, String name, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            String[] stringArray = lIIIIllIlIIIl[
                Integer.parseInt(name)].split(lIIIIllIlIlIl[lIIIlIIIllllI[1]]);
            Class<?> clazz = Class.forName(stringArray[lIIIlIIIllllI[1]]);
            String methodName = stringArray[lIIIlIIIllllI[0]];
            MethodHandle methodHandle = null;
            int length = stringArray[lIIIlIIIllllI[2]].length();
            if (length <= lIIIlIIIllllI[3]) {
                MethodType type = MethodType.fromMethodDescriptorString(stringArray[lIIIlIIIllllI[3]], Clan.class.getClassLoader());
                if (length == lIIIlIIIllllI[3]) {
                    methodHandle = lookup.findVirtual(clazz, methodName, type);
                } else {
                    methodHandle = lookup.findStatic(clazz, methodName, type);
                }
            } else {
                Class<?> clazz2 = lIIIIllIlIIlI[Integer.parseInt(stringArray[lIIIlIIIllllI[3]])];
                if (length == lIIIlIIIllllI[2]) {
                    methodHandle = lookup.findGetter(clazz, methodName, clazz2);
                } else if (length == lIIIlIIIllllI[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, methodName, clazz2);
                } else if (length == lIIIlIIIllllI[5]) {
                    methodHandle = lookup.findSetter(clazz, methodName, clazz2);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, methodName, clazz2);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getName() {
        return site$91(site$92(this));
    }

    public void sendMessage(String message, List<UUID> ignorePlayerUuids) {
        site$93(site$94(this), uuid -> {
            if (site$95(ignorePlayerUuids, uuid))
                return;
            APIPlayer apiPlayer = site$96((UUID) uuid);
            if (!site$97(apiPlayer))
                return;
            site$98(apiPlayer, message);
        });
    }

    public void setRank(APIPlayer player, Rank rank) {
        site$99(site$100(site$101(this)), site$102(site$103(player)), site$104(rank));
        site$105(this, site$106());
    }

    public boolean isLoaded() {
        int i;
        if (site$107(this) != null) {
            i = lIIIlIIIllllI[0];
        } else {
            i = lIIIlIIIllllI[1];
        }
        return (i & 0x00000001) != 0;
    }

    public boolean hasPermission(UUID player, Permission permission) {
        if (site$108(site$109(this), player)) {
            return lIIIlIIIllllI[0] != 0;
        }
        return site$110(site$111(this, player), permission);
    }

    public void setCachedRanks(HashMap<String, Rank> cachedRanks) {
        site$112(this, cachedRanks);
    }

    public RedisClan getRedisClan() {
        return site$113(site$114(), site$115(this));
    }

    public int getLevel() {
        return site$116(site$117(this));
    }

    public void addMember(APIPlayer apiPlayer, Rank rank) {
        site$118(site$119(site$120(this)), site$121(site$122(apiPlayer)), site$123(rank));
    }

    // Decrypts a Base64 encoded DES string with a key derived from the MD5 digest of the given key
    private static String lllIIIlIlllII(String obj, String key) {
        try {
            SecretKeySpec specKey = new SecretKeySpec(Arrays
                .copyOf(MessageDigest.getInstance("MD5").digest(key
                    .getBytes(StandardCharsets.UTF_8)),
                lIIIlIIIllllI[16]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(lIIIlIIIllllI[3], specKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(obj.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getId() {
        return site$124(this);
    }

    public Rank getRank(String name) {
        Iterator iterator = site$125(site$126(site$127(this)));
        while (site$128(iterator)) {
            Rank rank = (Rank) site$129(iterator);
            if (site$130(site$131(rank), name)) {
                return rank;
            }
        }
        return null;
    }

    public DatabaseClan getDatabaseClan() {
        return site$132(this);
    }

    public void reload() {
        site$133(this, (DatabaseClan) site$134(site$135(site$136(), site$137(this))));
        site$138(this);
    }
}
