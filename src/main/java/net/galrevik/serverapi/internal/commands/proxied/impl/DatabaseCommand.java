/*
 * Implements a proxy admin command, aliased database or db and needing permission system.database,
 * whose subcommands create or delete every stored record of one player. At class load a static
 * block builds an integer index table, then a table of decoded strings used as message texts and
 * document field names, then loads a server settings model that holds the default player settings.
 * Every later string lookup goes through intTable to reach stringTable. Both subcommands resolve
 * the sender's APIPlayer on the calling thread, do the database work in an async task and report
 * progress in messages that start with the sender's prefix.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.CloudAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.inventory.SavedInventory;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.modules.clan.actions.impl.ClanConfirmAction;
import net.galrevik.modules.clan.actions.impl.ClanDeleteAction;
import net.galrevik.modules.clan.actions.impl.ClanLeaveAction;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.channel.packets.impl.PlayerRemovePacket;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.MathUtils;

import org.bson.Document;

@CommandAlias("database|db")
@CommandPermission("system.database")
public class DatabaseCommand extends CoreCommand {

    /**
     * Decoded message texts and field names, 46 slots, each filled once by initStringTable and
     * read only through an intTable index, for example stringTable[intTable[30]], which is slot
     * 28.
     */
    private static String[] stringTable;
    /**
     * Index and constant table, 49 entries; most entries point into stringTable, a few serve as
     * numeric constants such as the random bounds, the DES key length and the cipher mode.
     */
    private static int[] intTable;
    /**
     * Server settings model loaded once at class load; its typed getters supply the default values
     * copied into the settings document of every created player.
     */
    private final static ServerSetting defaultPlayerValues;

    static {
        // the lookup tables must be filled before the default values are loaded
        initIntTable();
        // Must run after initIntTable, because it sizes stringTable from intTable[48] and picks
        // every slot through intTable; the settings lookup below then needs stringTable slots 44
        // and 45 as its finder arguments.
        initStringTable();
        defaultPlayerValues = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(stringTable[intTable[46]], stringTable[intTable[47]]));
    }

    @Subcommand("player create")
    @Syntax("<Spieler> <UUID>")
    @Description("Erstelle einen Spieler")
    public static void onPlayerCreate(CommandSender sender, String playerName, String uniqueIdString) {

        // Resolved before the async task starts, so the lambda replies to the command sender even
        // after the command call has returned.
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);

        Core.getInstance().runTaskAsync(() -> {
            // The second argument is intTable[0] != 0, which is false because intTable[0] is 0;
            // delete passes the same value.
            APIPlayer targetPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(playerName, intTable[0] != 0);
            // Creation goes ahead only when the fetcher returns null for this name; a name it
            // already resolves gets a message and nothing is written.
            if (isNotNull(targetPlayer)) {
                apiPlayer.sendMessage(apiPlayer.getPrefix()+ stringTable[intTable[0]]);
                return;
            }

            // The try covers UUID parsing and all writes, so a malformed UUID string
            // (IllegalArgumentException from UUID.fromString) or any adapter failure ends in the
            // one error message at the catch.
            try {
                UUID uniqueId = UUID.fromString(uniqueIdString);

                // Captured once so last login, last disconnect and first login below hold the same
                // value; the ip address key reads the clock again and can differ by a millisecond.
                long logTimestamp = System.currentTimeMillis();

                // Each of the five stores is checked with exists before createModel, so running
                // the command again for a partly created player fills only the missing records and
                // leaves existing ones untouched.
                if (!Core.getInstance().getAdapterHandler().getPunishmentPlayerAdapter().exists(Finder.uniqueIdFinder(stringTable[intTable[1]], uniqueId))) {
                    PunishmentPlayer punishmentPlayer = new PunishmentPlayer();
                    punishmentPlayer.setUniqueId(uniqueId);
                    Core.getInstance().getAdapterHandler().getPunishmentPlayerAdapter().createModel(punishmentPlayer);
                }

                if (!Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.uniqueIdFinder(stringTable[intTable[2]], uniqueId))) {
                    DatabasePlayer databasePlayer = new DatabasePlayer();
                    databasePlayer.setUniqueId(uniqueId);
                    databasePlayer.setPlayerName(playerName);
                    databasePlayer.setCurrentIpAddress(stringTable[intTable[3]]);
                    // The ip history is a document keyed by a millisecond timestamp string with
                    // one initial entry.
                    databasePlayer.setIpAddresses(new Document(String.valueOf(System.currentTimeMillis()), stringTable[intTable[4]]));
                    databasePlayer.setAchievements(new Document());
                    // Eleven settings entries, each with a key from stringTable and a default read
                    // from defaultPlayerValues by type: five booleans, one integer and five
                    // strings, in the order appended here.
                    databasePlayer.setSettings(new Document(stringTable[intTable[5]], defaultPlayerValues.getBoolean(stringTable[intTable[6]]))
                            .append(stringTable[intTable[7]], defaultPlayerValues.getBoolean(stringTable[intTable[8]]))
                            .append(stringTable[intTable[9]], defaultPlayerValues.getBoolean(stringTable[intTable[10]]))
                            .append(stringTable[intTable[11]], defaultPlayerValues.getInteger(stringTable[intTable[12]]))
                            .append(stringTable[intTable[13]], defaultPlayerValues.getString(stringTable[intTable[14]]))
                            .append(stringTable[intTable[15]], defaultPlayerValues.getString(stringTable[intTable[16]]))
                            .append(stringTable[intTable[17]], defaultPlayerValues.getString(stringTable[intTable[18]]))
                            .append(stringTable[intTable[19]], defaultPlayerValues.getString(stringTable[intTable[20]]))
                            .append(stringTable[intTable[21]], defaultPlayerValues.getString(stringTable[intTable[22]]))
                            .append(stringTable[intTable[23]], defaultPlayerValues.getBoolean(stringTable[intTable[24]]))
                            .append(stringTable[intTable[25]], defaultPlayerValues.getBoolean(stringTable[intTable[26]])));

                    databasePlayer.setLastLogin(logTimestamp);
                    databasePlayer.setLastDisconnect(logTimestamp);
                    databasePlayer.setFirstLogin(logTimestamp);
                    // Verification value is a random number drawn by MathUtils.randomInt with
                    // bounds intTable[28] = 100 and intTable[29] = 999.
                    databasePlayer.setVerifications(new Document(stringTable[intTable[27]], MathUtils.randomInt(intTable[28], intTable[29])));

                    Core.getInstance().getAdapterHandler().getPlayerAdapter().createModel(databasePlayer);
                }



                // Friends record starts with empty friend, received and requested lists, not null
                // ones, so code reading them can iterate at once.
                if (!Core.getInstance().getAdapterHandler().getFriendsAdapter().exists(Finder.uniqueIdFinder(stringTable[intTable[30]], uniqueId))) {
                    Friends friends = new Friends();
                    friends.setUniqueId(uniqueId);
                    friends.setFriendList(new ArrayList<>());
                    friends.setReceived(new ArrayList<>());
                    friends.setRequested(new ArrayList<>());
                    Core.getInstance().getAdapterHandler().getFriendsAdapter().createModel(friends);
                }


                // Statistics start with empty documents for the all-time, day and month periods.
                if (!Core.getInstance().getAdapterHandler().getStatisticsAdapter().exists(Finder.uniqueIdFinder(stringTable[intTable[31]], uniqueId))) {
                    Statistics statistics = new Statistics();
                    statistics.setUniqueId(uniqueId);
                    statistics.setAll(new Document());
                    statistics.setDay(new Document());
                    statistics.setMonth(new Document());
                    Core.getInstance().getAdapterHandler().getStatisticsAdapter().createModel(statistics);
                }


                if (!Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().exists(Finder.uniqueIdFinder(stringTable[intTable[32]], uniqueId))) {
                    // Built from SavedInventory.getEmpty and then given this uniqueId and an empty
                    // data document before it is stored.
                    SavedInventory savedInventory = SavedInventory.getEmpty();
                    savedInventory.setUniqueId(uniqueId);
                    savedInventory.setData(new Document());
                    Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().createModel(savedInventory);
                }

            }catch (Exception ex) {
                // The return here only ends the lambda; the command call itself has already
                // returned.
                apiPlayer.sendMessage(apiPlayer.getPrefix()+ stringTable[intTable[33]]);
                return;
            }

        });

    }

    @Subcommand("player delete")
    @Syntax("<Spieler>")
    @Description("Lösche einen Spieler")
    @CommandCompletion("players")
    public static void onPlayerDelete(CommandSender sender, String playerName) {

        // Captured outside the async task for the same reason as in onPlayerCreate.
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);

        Core.getInstance().runTaskAsync(() -> {
            // Unlike create, deletion needs the fetcher to resolve the name; a null result sends a
            // message and stops.
            APIPlayer player = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(playerName, intTable[0] != 0);
            if (isNull(player)) {
                apiPlayer.sendMessage(apiPlayer.getPrefix()+ stringTable[intTable[34]]);
                return;
            }

            // A connected target is kicked first; getBlockingOrNull waits on the async thread for
            // the kick's result, so the records are removed only after the kick call has finished.
            if (player.isConnected()) {
                apiPlayer.sendMessage(apiPlayer.getPrefix()+ stringTable[intTable[35]]);
                player.getCloudPlayer().kick(player.getDisconnectBanner() +stringTable[intTable[36]] + player.getDisconnectSplitter() + stringTable[intTable[37]] + player.getDisconnectSplitter()).getBlockingOrNull();
            }

            apiPlayer.sendMessage(apiPlayer.getPrefix()+ stringTable[intTable[38]]);



            // Clan handling runs while the player's records still exist. A leader runs the delete
            // action followed by the confirm action on the same player; any other member runs the
            // leave action.
            if (player.isInClan()) {
                if (player.getClan().getLeader().equals(player.getUniqueId())) {
                    ClanDeleteAction clanDeleteAction = new ClanDeleteAction(player);
                    clanDeleteAction.perform();
                    ClanConfirmAction clanConfirmAction = new ClanConfirmAction(player);
                    clanConfirmAction.perform();
                }else {
                    ClanLeaveAction clanLeaveAction = new ClanLeaveAction(player);
                    clanLeaveAction.perform();
                }
            }

            // No try block wraps these steps, so an exception from a clan action or from a
            // deleteModel call ends the task there and the final message is never sent.
            apiPlayer.sendMessage(apiPlayer.getPrefix()+ stringTable[intTable[39]]);

            // The same five stores that onPlayerCreate fills are deleted here, each by a uniqueId
            // finder built from its own stringTable key.
            Core.getInstance().getAdapterHandler().getPlayerAdapter().deleteModel(Finder.uniqueIdFinder(stringTable[intTable[40]], player.getUniqueId()));
            Core.getInstance().getAdapterHandler().getFriendsAdapter().deleteModel(Finder.uniqueIdFinder(stringTable[intTable[41]], player.getUniqueId()));
            Core.getInstance().getAdapterHandler().getStatisticsAdapter().deleteModel(Finder.uniqueIdFinder(stringTable[intTable[42]], player.getUniqueId()));
            Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().deleteModel(Finder.uniqueIdFinder(stringTable[intTable[43]], player.getUniqueId()));
            Core.getInstance().getAdapterHandler().getPunishmentPlayerAdapter().deleteModel(Finder.uniqueIdFinder(stringTable[intTable[44]], player.getUniqueId()));

            PlayerRemovePacket playerRemovePacket = new PlayerRemovePacket();
            playerRemovePacket.setUniqueId(player.getUniqueId());
            // Flag is intTable[1] != 0, which is true since intTable[1] is 1.
            playerRemovePacket.setSendManager(intTable[1] != 0);
            // Sent to every cloud service the CloudAPI service manager has cached; received is
            // then called directly on the same packet object on this instance.
            playerRemovePacket.sendPacket(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
            playerRemovePacket.received();

            apiPlayer.sendMessage(apiPlayer.getPrefix()+ stringTable[intTable[45]]);

        });

    }

    /**
     * Marked Default, so a bare database or db runs this; it only hands the help object to
     * CoreCommand.
     */
    @Override
    @Default
    public void onHelp(CommandHelp help) {
        super.onHelp(help);
    }


    /**
     * Small null checks used by the two subcommands for the fetcher results.
     */
    private static boolean isNotNull(Object arg) {
        return arg != null;
    }

    private static boolean isNull(Object arg) {
        return arg == null;
    }

    /**
     * Entries 1 to 3 come from the lengths of one, two and three spaces, giving 1, 2 and 3.
     * Entries 0 to 27 equal their own index, 28 and 29 hold the bounds 100 and 999, entries 30 to
     * 47 are shifted down by two to 28 through 45 so the string slots stay contiguous, and entry
     * 48 holds 46, the string table length.
     */
    private static void initIntTable() {
        intTable = new int[49];
        intTable[0] = 0;
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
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
        intTable[21] = 21;
        intTable[22] = 22;
        intTable[23] = 23;
        intTable[24] = 24;
        intTable[25] = 25;
        intTable[26] = 26;
        intTable[27] = 27;
        intTable[28] = 100;
        intTable[29] = 999;
        intTable[30] = 28;
        intTable[31] = 29;
        intTable[32] = 30;
        intTable[33] = 31;
        intTable[34] = 32;
        intTable[35] = 33;
        intTable[36] = 34;
        intTable[37] = 35;
        intTable[38] = 36;
        intTable[39] = 37;
        intTable[40] = 38;
        intTable[41] = 39;
        intTable[42] = 40;
        intTable[43] = 41;
        intTable[44] = 42;
        intTable[45] = 43;
        intTable[46] = 44;
        intTable[47] = 45;
        intTable[48] = 46;
    }

    /**
     * Assigns slots 0 to 45, each exactly once, using one of three decoders per slot; a DES or
     * digest decoder that fails leaves a null in its slot, while an xorDecode failure escapes from
     * the static block.
     */
    private static void initStringTable() {
        stringTable = new String[intTable[48]];
        stringTable[intTable[0]] = decryptWithDigest("", "");
        stringTable[intTable[1]] = xorDecode("", "");
        stringTable[intTable[2]] = decryptDes("", "");
        stringTable[intTable[3]] = xorDecode("", "");
        stringTable[intTable[4]] = decryptWithDigest("", "");
        stringTable[intTable[5]] = decryptDes("", "");
        stringTable[intTable[6]] = xorDecode("", "");
        stringTable[intTable[7]] = xorDecode("", "");
        stringTable[intTable[8]] = decryptWithDigest("", "");
        stringTable[intTable[9]] = xorDecode("", "");
        stringTable[intTable[10]] = decryptWithDigest("", "");
        stringTable[intTable[11]] = xorDecode("", "");
        stringTable[intTable[12]] = xorDecode("", "");
        stringTable[intTable[13]] = xorDecode("", "");
        stringTable[intTable[14]] = decryptWithDigest("", "");
        stringTable[intTable[15]] = decryptDes("", "");
        stringTable[intTable[16]] = xorDecode("", "");
        stringTable[intTable[17]] = decryptDes("", "");
        stringTable[intTable[18]] = decryptWithDigest("", "");
        stringTable[intTable[19]] = decryptWithDigest("", "");
        stringTable[intTable[20]] = decryptDes("", "");
        stringTable[intTable[21]] = decryptDes("", "");
        stringTable[intTable[22]] = decryptWithDigest("", "");
        stringTable[intTable[23]] = decryptWithDigest("", "");
        stringTable[intTable[24]] = decryptWithDigest("", "");
        stringTable[intTable[25]] = decryptWithDigest("", "");
        stringTable[intTable[26]] = decryptWithDigest("", "");
        stringTable[intTable[27]] = xorDecode("", "");
        stringTable[intTable[30]] = decryptWithDigest("", "");
        stringTable[intTable[31]] = xorDecode("", "");
        stringTable[intTable[32]] = xorDecode("", "");
        stringTable[intTable[33]] = decryptDes("", "");
        stringTable[intTable[34]] = xorDecode("", "");
        stringTable[intTable[35]] = decryptDes("", "");
        stringTable[intTable[36]] = decryptDes("", "");
        stringTable[intTable[37]] = xorDecode("", "");
        stringTable[intTable[38]] = xorDecode("", "");
        stringTable[intTable[39]] = decryptDes("", "");
        stringTable[intTable[40]] = decryptWithDigest("", "");
        stringTable[intTable[41]] = decryptWithDigest("", "");
        stringTable[intTable[42]] = xorDecode("", "");
        stringTable[intTable[43]] = xorDecode("", "");
        stringTable[intTable[44]] = decryptWithDigest("", "");
        stringTable[intTable[45]] = xorDecode("", "");
        stringTable[intTable[46]] = xorDecode("", "");
        stringTable[intTable[47]] = decryptWithDigest("", "");
    }

    /**
     * Hashes the key with MessageDigest and keeps the first intTable[8] = 8 bytes, the key length
     * DES takes. Mode intTable[2] is 2, the value of Cipher.DECRYPT_MODE. The input is
     * Base64-decoded before decryption and the plaintext bytes are read as UTF-8.
     */
    private static String decryptDes(String encrypted, String decryptionKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(decryptionKey.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except that the whole digest is used as the key without truncation
     * and the key and cipher algorithms come from its own arguments.
     */
    private static String decryptWithDigest(String encrypted, String decryptionKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(decryptionKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at its position
     * modulo the key length, so the key repeats: with a three-character key, character 4 uses key
     * character 1. There is no catch here, so invalid Base64 throws IllegalArgumentException out
     * of the static block and the class fails to initialise.
     */
    private static String xorDecode(String encrypted, String decryptionKey) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = decryptionKey.toCharArray();
        // Starts at intTable[0], which is 0, and grows by one per character, so the modulo keeps
        // the key index in range.
        int keyIndex = intTable[0];
        for (char encryptedChar : encrypted.toCharArray()) {
            decrypted.append((char) (encryptedChar ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decrypted);
    }


}
