package net.galrevik.modules.clan.model;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class Clan {

    public final int id;
    // Integer constants shared by the class, filled by initConstants()
    private static int[] constants;

    private static void initConstants() {
        constants = new int[79];
        constants[0] = " ".length();
        constants[1] = (69 + 104 - -6 + 2 ^ 109 + 145 - 215 + 120) & (0x77 ^ 0x60 ^ (0xfe ^ 0xc3) ^ -" ".length());
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x52 ^ 0x56;
        constants[5] = 0x5c ^ 0x77 ^ (0x9a ^ 0xb4);
        constants[6] = 157 + 179 - 173 + 72 ^ 118 + 85 - 37 + 0;
        constants[7] = 0x18 ^ 0x5e ^ (0xa1 ^ 0xa7);
        constants[8] = 0xe0 ^ 0xb7 ^ (0x28 ^ 0x36);
        constants[9] = 0x25 ^ 0xf ^ (0x8b ^ 0x92);
        constants[10] = 0x9f ^ 0xbc;
        constants[11] = 0x9b ^ 0x89;
        constants[12] = 0x80 ^ 0xc7;
        constants[13] = 0x1f ^ 0x19;
        constants[14] = 0x3c ^ 0x66 ^ (0xe2 ^ 0xbf);
        constants[15] = 0x23 ^ 0xd ^ (0x5d ^ 0x78);
        constants[16] = 0x10 ^ 0x15 ^ (0x14 ^ 0x19);
        constants[17] = 0x1b ^ 0x26;
        constants[18] = 0x28 ^ 0x21;
        constants[19] = 89 + 59 - 132 + 208 ^ 40 + 177 - 67 + 44;
        constants[20] = 115 + 74 - 56 + 25 ^ 78 + 7 - 28 + 91;
        constants[21] = 0xfc ^ 0xc0 ^ (0x4e ^ 0x58);
        constants[22] = 0xd ^ 0x3c ^ (0x3c ^ 0x2d);
        constants[23] = 0x58 ^ 0x67 ^ (0x16 ^ 0x25);
        constants[24] = 0x90 ^ 0x8c;
        constants[25] = 0x96 ^ 0x9b;
        constants[26] = 45 + 25 - 60 + 152 ^ 123 + 166 - 116 + 4;
        constants[27] = 0xb ^ 0x4c ^ (0x42 ^ 0xb);
        constants[28] = 0xec ^ 0xad;
        constants[29] = 0x29 ^ 0x26;
        constants[30] = 0x6c ^ 0x7c;
        constants[31] = 0x4b ^ 0x18 ^ (0x43 ^ 0x3f);
        constants[32] = 0x95 ^ 0x84;
        constants[33] = 0x6f ^ 5 ^ 82 + 125 - 100 + 20;
        constants[34] = 0xa0 ^ 0x99;
        constants[35] = 126 + 104 - 136 + 78 ^ 96 + 142 - 109 + 54;
        constants[36] = 208 + 37 - 73 + 38 ^ 99 + 136 - 161 + 124;
        constants[37] = 0xa8 ^ 0x94;
        constants[38] = 0x38 ^ 0x2e;
        constants[39] = 0x4f ^ 3;
        constants[40] = 0x27 ^ 0x1b ^ (0x3e ^ 0x15);
        constants[41] = 0x27 ^ 0x52 ^ (0xe8 ^ 0x85);
        constants[42] = 0xb2 ^ 0xa3 ^ (0x6e ^ 0x51);
        constants[43] = 0x8e ^ 0x97;
        constants[44] = 0x5c ^ 7 ^ (0x29 ^ 0x4a);
        constants[45] = 0x42 ^ 0x6f ^ (0xc ^ 0x3b);
        constants[46] = 144 + 102 - 161 + 84 ^ 12 + 69 - -26 + 75;
        constants[47] = 0xae ^ 0x99;
        constants[48] = 0xb0 ^ 0xad;
        constants[49] = 0x6f ^ 0x4a;
        constants[50] = 72 + 26 - -43 + 33 ^ 105 + 92 - 111 + 90;
        constants[51] = 0x7a ^ 0x6d ^ (0xd4 ^ 0x8b);
        constants[52] = 129 + 120 - 217 + 102 ^ 110 + 49 - 25 + 33;
        constants[53] = 0x7b ^ 0x4d;
        constants[54] = 62 + 106 - 6 + 88 ^ 186 + 82 - 207 + 129;
        constants[55] = 0xbe ^ 0x93 ^ (0x4b ^ 0x42);
        constants[56] = 0xf6 ^ 0xc1 ^ (0xf2 ^ 0x83);
        constants[57] = 0x40 ^ 0x66;
        constants[58] = 0x79 ^ 0x59 ^ (0x24 ^ 0x23);
        constants[59] = 0xd ^ 0x25;
        constants[60] = 0x1c ^ 0x35;
        constants[61] = 0x59 ^ 0x72;
        constants[62] = 0xe0 ^ 0xa2;
        constants[63] = 0x55 ^ 0x40 ^ (0x38 ^ 1);
        constants[64] = 0x6a ^ 0xb ^ (0x75 ^ 0x39);
        constants[65] = 0x12 ^ 0x6c ^ (0x87 ^ 0xc6);
        constants[66] = 0xad ^ 0x95 ^ (0x5f ^ 0x56);
        constants[67] = 0x1a ^ 0x2a;
        constants[68] = 67 + 236 - 287 + 227 ^ 97 + 179 - 267 + 184;
        constants[69] = 0x3f ^ 0xb;
        constants[70] = 0x68 ^ 0x53;
        constants[71] = 0xa5 ^ 0x9d ^ (0x97 ^ 0x9a);
        constants[72] = 0x97 ^ 0xc3 ^ (0x57 ^ 0x39);
        constants[73] = 0xc4 ^ 0xb3 ^ (0x60 ^ 0x54);
        constants[74] = 0x5b ^ 0x65;
        constants[75] = 0xc4 ^ 0x8e;
        constants[76] = 0x52 ^ 0x19;
        constants[77] = 0xee ^ 0xa3 ^ (0x80 ^ 0x88);
        constants[78] = 70 + 119 - 147 + 165 ^ 120 + 36 - 60 + 33;
    }

    public List<APIPlayer> getAPIPlayerMembers() {
        ArrayList<APIPlayer> apiPlayers = new ArrayList<>();
        this.site$139(this.site$140(this), uuid -> this.site$141(apiPlayers, this.site$142(this.site$143(), (UUID) uuid)));
        return apiPlayers;
    }

    public String getIdentifyName() {
        return this.site$144(this.site$145(this));
    }

    public boolean hasPermission(APIPlayer member, Permission permission) {
        return this.site$146(this, this.site$147(member), permission);
    }

    public List<UUID> getMembers() {
        ArrayList<UUID> members = new ArrayList<UUID>();
        Iterator iterator = this.site$148(this.site$149(this.site$150(this.site$151(this))));
        while (this.site$152(iterator)) {
            String id = (String) this.site$153(iterator);
            this.site$154(members, this.site$155(id));
        }
        return members;
    }

    public HashMap<String, Rank> getCachedRanks() {
        return this.site$156(this);
    }

    public Rank getMembersRank(APIPlayer member) {
        return this.site$157(this, this.site$158(member));
    }

    public UUID getLeader() {
        return this.site$159(this.site$160(this));
    }

    public void setDatabaseClan(DatabaseClan databaseClan) {
        this.site$161(this, databaseClan);
    }

    // Blowfish decryption of Base64 data with a key derived from the MD5 of the given key
    private static String decrypt(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public String getIdentifyTag() {
        return this.site$162(this.site$163(this));
    }

    public Clan(int id) {
        this.id = id;
        this.site$164(this, new HashMap());
    }

    public int getXp() {
        return this.site$165(this.site$166(this));
    }

    public void setCachedDefaultRank(Rank cachedDefaultRank) {
        this.site$167(this, cachedDefaultRank);
    }

    public Rank getDefaultRank() {
        if (this.site$168(this) == null) this.site$169(this);
        return this.site$170(this);
    }

    private static String site$0(DatabaseClan p0) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "70", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    // Bootstrap method handle shared by all call sites
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(Clan.class, "lllIIIlIlIIll", type$0()),
                        null);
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
        Class<?>[] parameters = {DatabaseClan.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static DatabaseClan site$1(Clan p0) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(DatabaseClan.class, parameters);
    }

    private static void site$2(Clan p0, String p1, List p2) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "35", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {Clan.class, String.class, List.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static RedisClan site$3(ClanModule p0, int p1) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4, Linkage$.site(handle$0(), MethodHandles.lookup(), "19", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (RedisClan) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {ClanModule.class, int.class};
        return MethodType.methodType(RedisClan.class, parameters);
    }

    private static ClanModule site$4() {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5, Linkage$.site(handle$0(), MethodHandles.lookup(), "17", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ClanModule.class, parameters);
    }

    private static int site$5(DatabaseClan p0) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6, Linkage$.site(handle$0(), MethodHandles.lookup(), "43", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {DatabaseClan.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static DatabaseClan site$6(Clan p0) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$7(RedisClan p0, DocumentCommon p1) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8, Linkage$.site(handle$0(), MethodHandles.lookup(), "44", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {RedisClan.class, DocumentCommon.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static DatabaseClan site$8(Clan p0) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$9(RedisClan p0) {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10, Linkage$.site(handle$0(), MethodHandles.lookup(), "45", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {RedisClan.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void site$10(ClanUpdatePacket p0, ClanUpdatePacket.UpdateType p1) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11, Linkage$.site(handle$0(), MethodHandles.lookup(), "46", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {ClanUpdatePacket.class, ClanUpdatePacket.UpdateType.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void site$11(ClanUpdatePacket p0, int p1) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12, Linkage$.site(handle$0(), MethodHandles.lookup(), "47", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$10() {
        Class<?>[] parameters = {ClanUpdatePacket.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }
}
