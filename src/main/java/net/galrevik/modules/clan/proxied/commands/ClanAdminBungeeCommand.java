/*
 * Provides proxy-side admin commands to inspect and repair clan data held in ClanModule's two
 * caches, in Redis and in the clan and player database adapters reached through Core. Empty clans
 * are found by counting, for each clan, the loaded players whose clan id matches it, and deleting
 * one removes it from the database, Redis and both caches. The member debug pass runs
 * asynchronously: it resets players whose clan is gone and writes every other player into their
 * clan's members document. All message prefixes and field names come from stringTable, which is
 * built once in the static initializer.
 */
package net.galrevik.modules.clan.proxied.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Subcommand;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.DatabaseClan;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;

import org.bson.Document;

/**
 * Both aliases reach the same subcommands, and the permission is checked by the command framework
 * before any handler runs.
 */
@CommandAlias("clanadminbungee|cab")
@CommandPermission("system.debug.clan")
public class ClanAdminBungeeCommand extends BaseCommand {

    @Subcommand("cached object")
    public void isObjectCached(CommandSender commandSender, int clanId){
        commandSender.sendMessage(String.valueOf(new StringBuilder().append(stringTable[intTable[11]]).append(ClanModule.getInstance().getCachedClans().containsKey(clanId))));
        // The two lines below read get(clanId) directly, so an uncached id must stop here after
        // its presence has been reported.
        if (!ClanModule.getInstance().getCachedClans().containsKey(clanId)) return;
        commandSender.sendMessage(String.valueOf(new StringBuilder().append(stringTable[intTable[12]]).append(ClanModule.getInstance().getCachedClans().get(clanId).isLoaded())));
        // Prints the cached clan's database model as JSON, so the full cached state can be
        // compared with what is stored.
        commandSender.sendMessage(String.valueOf(new StringBuilder().append(stringTable[intTable[13]]).append(ClanModule.getInstance().getCachedClans().get(clanId).getDatabaseClan().createDocument().toJson())));


    }

    @Subcommand("cache clear")
    public void onClearCache(CommandSender commandSender){
        // The size is read before clearing so the reply can say how many clan entries were
        // dropped; the Redis-side cache is cleared too, but its size is not counted.
        int cache = ClanModule.getInstance().getCachedClans().size();
        ClanModule.getInstance().getCachedClans().clear();
        ClanModule.getInstance().getCachedRedisClans().clear();

        commandSender.sendMessage(String.valueOf(new StringBuilder().append(stringTable[intTable[6]]).append(cache).append(stringTable[intTable[7]])));

    }

    @Subcommand("cached redis")
    public void isRedisCached(CommandSender commandSender, int clanId){
        // The existence result is only printed; the next two lines call getRedisClan(clanId)
        // whatever it was.
        commandSender.sendMessage(String.valueOf(new StringBuilder().append(stringTable[intTable[8]]).append(ClanModule.getInstance().isRedisClanExists(clanId))));
        commandSender.sendMessage(String.valueOf(new StringBuilder().append(stringTable[intTable[9]]).append(ClanModule.getInstance().getRedisClan(clanId).getKey())));
        commandSender.sendMessage(String.valueOf(new StringBuilder().append(stringTable[intTable[10]]).append(ClanModule.getInstance().getRedisClan(clanId).getDocumentObject().createDocument().toJson())));

    }

    @Subcommand("emptyclans delete")
    public void onDeleteEmptyClans(CommandSender commandSender){

        // Players are loaded once and reused for every clan, so each clan costs an in-memory scan
        // rather than a query.
        List<DatabasePlayer> players = Core.getInstance().getAdapterHandler().getPlayerAdapter().getAllModels();

        for (DatabaseClan databaseClan : Core.getInstance().getAdapterHandler().getClanAdapter().getAllModels()) {

            // Counts players holding this clan's id; for clan 7 with no player whose clanId is 7
            // the count is 0.
            long members = players.parallelStream().filter(player -> player.getClanId() == databaseClan.getId()).count();

            // intTable[0] is 0, so only clans without a single member match.
            if (members == intTable[0]) {

                // Deletes by an integer finder on the clan id, using the field name in
                // stringTable[2].
                Core.getInstance().getAdapterHandler().getClanAdapter().deleteModel(Finder.integerFinder(stringTable[intTable[2]], databaseClan.getId()));
                // The Redis key is stringTable[3] followed by the id, so clan 7 uses that prefix
                // plus "7".
                Core.getInstance().getRedisPoolConnection().getRedisConnection().del(new StringBuilder().append(stringTable[intTable[3]]).append(databaseClan.getId()).toString());
                // The id is dropped from both caches so neither still holds the deleted clan.
                ClanModule.getInstance().getCachedRedisClans().remove(databaseClan.getId());
                ClanModule.getInstance().getCachedClans().remove(databaseClan.getId());
                commandSender.sendMessage(String.valueOf(new StringBuilder().append(databaseClan.getId()).append(stringTable[intTable[4]]).append(databaseClan.getName()).append(stringTable[intTable[5]])));
            }

        }

    }

    @Subcommand("emptyclans list")
    public void onListEmptyClans(CommandSender commandSender){

        // Uses the same member test as the delete command, so the list shows exactly the clans
        // delete would remove.
        List<DatabasePlayer> players = Core.getInstance().getAdapterHandler().getPlayerAdapter().getAllModels();

        for (DatabaseClan databaseClan : Core.getInstance().getAdapterHandler().getClanAdapter().getAllModels()) {

            long members = players.parallelStream().filter(player -> player.getClanId() == databaseClan.getId()).count();

            if (members == intTable[0]) {
                commandSender.sendMessage(String.valueOf(new StringBuilder().append(databaseClan.getId()).append(stringTable[intTable[0]]).append(databaseClan.getName()).append(stringTable[intTable[1]])));


            }

        }

    }

    @Subcommand("debug members")
    public void onDebugMembers(CommandSender commandSender){

        // Loading every player and writing many records happens on an async task; the reply is
        // also sent from that task.
        Core.getInstance().runTaskAsync(() -> {

            // A clan is added once per matching player, so a clan with three members appears three
            // times, the reply counts memberships and updateCache runs three times for it.
            List<Clan> clans = new ArrayList<>();

            for(DatabasePlayer databasePlayer :Core.getInstance().getAdapterHandler().getPlayerAdapter().getAllModels()){
                // Clan id 0 means the player has no clan.
                if(databasePlayer.getClanId() == intTable[0]) continue;
                // The player's clan id no longer exists in the database, so the player is reset to
                // no clan instead of being added.
                if(!Core.getInstance().getAdapterHandler().getClanAdapter().exists(Finder.integerFinder(stringTable[intTable[14]], databasePlayer.getClanId()))){

                    databasePlayer.setClanId(intTable[0]);
                    // Only the field named by stringTable[15] is refreshed in the player cache.
                    databasePlayer.updateCache(new String[]{stringTable[intTable[15]]});
                    // The last argument is intTable[1] == intTable[0], that is 1 == 0, which is
                    // always false.
                    Core.getInstance().getAdapterHandler().getPlayerAdapter().updateModel(Finder.uniqueIdFinder(stringTable[intTable[16]], databasePlayer.getUniqueId()), databasePlayer, intTable[1] == intTable[0]);

                    continue;
                }

                Clan clan = ClanModule.getInstance().getClan(databasePlayer.getClanId());
                Document document = clan.getDatabaseClan().getMembers();

                // The leader gets the rank name in stringTable[17] and anyone else gets the clan's
                // default rank; append on a BSON Document puts the key, so a rerun overwrites an
                // entry instead of duplicating it.
                document.append(databasePlayer.getUniqueId().toString(), clan.getLeader().equals(databasePlayer.getUniqueId()) ? stringTable[intTable[17]] : clan.getDefaultRank().getIdentifyName());

                // The updated database model is copied into the Redis object before it is pushed
                // to Redis and then saved to the database.
                clan.getRedisClan().setDocumentObject(clan.getDatabaseClan());
                clan.getRedisClan().update();
                clan.getRedisClan().saveInDatabase();

                clans.add(clan);
            }

            // Cache updates are sent only after every member write has finished.
            for(Clan clan : clans){
                clan.updateCache(ClanUpdatePacket.UpdateType.MEMBERS);
            }

            commandSender.sendMessage(String.valueOf(new StringBuilder().append(stringTable[intTable[18]]).append(clans.size()).append(stringTable[intTable[19]])));

        });
    }



    //region obfuscator
    private static String[] stringTable;
    static {
        // The int table must exist first, since the string table is sized and indexed through it
        // and the decoders read intTable too.
        initIntTable();
        initStringTable();
    }

    /**
     * Declared without an initializer, so the value set by initIntTable in the earlier static
     * block is kept; each slot holds its own index.
     */
    private static int[] intTable;
    private static boolean isLessThan(int a1, int a2){ return a1 < a2; }
    private static boolean isEqual(int a1, int a2){ return a1 == a2; }
    private static void initIntTable() {
        intTable = new int[21];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
        intTable[18] = 18;
        intTable[19] = 19;
        intTable[20] = 20;
    }

    private static void initStringTable() {
        // intTable[20] gives 20 slots, indexes 0 to 19, one for each assignment below.
        stringTable = new String[intTable[20]];
        stringTable[intTable[0]] = xorDecode("", "");
        stringTable[intTable[1]] = decryptDes("", "");
        stringTable[intTable[2]] = decryptWithDigestKey("", "");
        stringTable[intTable[3]] = xorDecode("", "");
        stringTable[intTable[4]] = xorDecode("", "");
        stringTable[intTable[5]] = decryptDes("", "");
        stringTable[intTable[6]] = decryptWithDigestKey("", "");
        stringTable[intTable[7]] = decryptWithDigestKey("", "");
        stringTable[intTable[8]] = xorDecode("", "");
        stringTable[intTable[9]] = decryptWithDigestKey("", "");
        stringTable[intTable[10]] = decryptDes("", "");
        stringTable[intTable[11]] = decryptWithDigestKey("", "");
        stringTable[intTable[12]] = decryptDes("", "");
        stringTable[intTable[13]] = xorDecode("", "");
        stringTable[intTable[14]] = xorDecode("", "");
        stringTable[intTable[15]] = xorDecode("", "");
        stringTable[intTable[16]] = xorDecode("", "");
        stringTable[intTable[17]] = (decryptWithDigestKey("", ""));
        stringTable[intTable[18]] = (decryptDes("", ""));
        stringTable[intTable[19]] = decryptWithDigestKey("", "");
    }

    private static String xorDecode(String data, String key) {
        // The data is Base64-decoded and read as UTF-8 text before the XOR step.
        String interPartOne = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        int dCounter = intTable[0];
        char[] keyCharArray = key.toCharArray();
        for (char tempChar : interPartOne.toCharArray()) {
            // The key repeats cyclically: character i is XORed with key[i % key length], so with a
            // three-character key the fourth character uses key[0].
            sb.append((char) (tempChar ^ keyCharArray[dCounter % keyCharArray.length]));
            ++dCounter;
        }
        return String.valueOf(sb);
    }

    private static String decryptDes(String encryptedData, String secretKey) {
        try {
            // The key's digest is cut to its first 8 bytes, the key length DES takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null returned, so that stringTable
            // slot holds null and StringBuilder.append prints it as "null".
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDigestKey(String encryptedData, String secretKey) {
        try {
            // Unlike decryptDes, the whole digest is used as the key, with no truncation.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //endregion

}
