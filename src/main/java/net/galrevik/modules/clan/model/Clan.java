package net.galrevik.modules.clan.model;

import eu.thesimplecloud.api.service.ICloudService;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

public class Clan {

    static {
        lllIIlllIlIIl();
        lllIIlIIlllIl();
        lllIIIlIllIll();
    }

    public final int id;
    private static Class[] lIIIIllIlIIlI;
    public Rank cachedDefaultRank;
    public HashMap<String, Rank> cachedRanks;
    private static String[] lIIIIllIlIIIl;
    public DatabaseClan databaseClan;
    private static int[] lIIIlIIIllllI;
    private static String[] lIIIIllIlIlIl;

    // Base64-decodes the input and XORs each character with the repeating key
    private static String lllIIIllIllII(String encrypted, String key) {
        byte[] b64decoded = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
        encrypted = new String(b64decoded, StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int j = lIIIlIIIllllI[1];
        char[] chars = encrypted.toCharArray();
        int length = chars.length;
        int index = lIIIlIIIllllI[1];
        while (index < length) {
            char c = chars[index];
            result.append((char) (c ^ keyChars[j % keyChars.length]));
            j++;
            index++;
        }
        return String.valueOf(result);
    }

    public String getTag() {
        return site$0(site$1(this));
    }

    public Clan(int id, DatabaseClan data) {
        this.id = id;
        site$31(this, data);
        site$32(this, new HashMap<>());
    }

    public void updateCache(ClanUpdatePacket.UpdateType updateType) {
        RedisClan redisClan = site$3(site$4(), site$5(site$6(this)));
        site$7(redisClan, site$8(this));
        site$9(redisClan);

        ClanUpdatePacket packet = new ClanUpdatePacket();
        site$10(packet, updateType);
        site$11(packet, site$12(this));

        List<ICloudService> receivers = new ArrayList<>();
        Iterator iterator = site$13(site$14(site$15(site$16(this))));
        while (site$17(iterator)) {
            String uniqueId = (String) site$18(iterator);
            UUID uuid = site$19(uniqueId);
            APIPlayer player = site$20(site$21(), uuid);
            if (!site$22(player)) continue;
            site$23(receivers, site$24(player));
        }
        site$25(packet, receivers);
    }

    public void unloadCache() {
        int unload = lIIIlIIIllllI[0];
        Iterator iterator = site$33(site$34(this));
        while (site$35(iterator)) {
            APIPlayer clanPlayer = (APIPlayer) site$36(iterator);
            if (site$37(clanPlayer)) unload = lIIIlIIIllllI[1];
        }
        if (unload == 0) return;
        site$38(this, null);
        site$39(site$40(this));
    }

    public void loadRanks() {
        site$58(site$59(this));
        Iterator iterator = site$60(site$61(site$62(site$63(this))));
        while (site$64(iterator)) {
            String id = (String) site$65(iterator);
            Rank rank = site$66(site$67(this), id) ? (Rank) site$68(site$69(this), id) : new Rank(this);
            site$70(rank, (Document) site$71(site$72(site$73(this)), id, Document.class));
            site$74(site$75(this), id, rank);
            if (site$76((Rank) site$77(site$78(this), id)))
                site$79(this, (Rank) site$80(site$81(this), id));
        }
    }

    public Rank getMembersRank(UUID uniqueId) {
        String rankId = site$41(site$42(site$43(this)), site$44(uniqueId));
        if (rankId == null) return site$45(this);
        if (!site$46(site$47(this), rankId)) {
            Document rankSubDocument = site$48(rankId, site$49(site$50(this)));
            Rank rank = new Rank(this);
            site$51(rank, rankSubDocument);
            site$52(site$53(this), rankId, rank);
        }
        return (Rank) site$54(site$55(this), rankId);
    }

    public void sendMessage(String message) {
        site$2(this, message, new ArrayList<>());
    }

    public void removeMember(APIPlayer player) {
        site$26(site$27(site$28(this)), site$29(site$30(player)));
    }

    public Color getColor() {
        return site$56(site$57(this));
    }


}
