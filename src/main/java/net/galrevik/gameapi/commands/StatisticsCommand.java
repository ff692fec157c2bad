/*
 * Implements the statistics command, which opens a statistics display for the sender or for
 * another player over a chosen time span (all time, month or day). Each handler follows the same
 * path. It gates the sender through a delayed-action task, picks the first registered GameAPI and
 * checks that it has statistics types, then resolves the target player asynchronously and spawns a
 * StatisticsDisplay. All player-facing text and task keys come from a shared static string table.
 * That table is filled once in the static initializer, so it is ready before any handler can run.
 */
package net.galrevik.gameapi.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.statistics.StatisticsDisplay;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

/**
 * The command is registered under three aliases, and the handlers below are static, so no instance
 * state is involved.
 */
@CommandAlias("statistics|statistic|stats")
public class StatisticsCommand extends BaseCommand {

    /**
     * The bare command shows all-time statistics, the same span as the all subcommand, but it
     * draws its keys and messages from its own slots of the string table.
     */
    @Default
    @Syntax("[Spieler]")
    @CommandCompletion("@displayedPlayers")
    @Description("Schau dir die Statistiken an")
    public static void onDefault(CommandSender sender, @Optional String targetName) {
        // The sender is wrapped as an APIPlayer, so cooldown checks and messages go through the
        // API player rather than the raw CommandSender.
        APIPlayer player = Core.getInstance().getBySender(sender);

        // When the checked task is not blocked, the sender is let through and another task is used
        // with 30. Otherwise the prefixed message is sent and the command ends before any lookup
        // work starts.
        if (!player.getDelayedActionTask(stringConstants[0]).isBlocked()) {
            player.getDelayedActionTask(stringConstants[2]).use(30L);
        } else {
            player.sendMessage(player.getPrefix() + stringConstants[1]);
            return;
        }

        // Only the first entry of GameAPI.getApis() is used, and an empty list is turned into null
        // so that a single check below covers it.
        GameAPI gameApi = GameAPI.getApis().isEmpty() ? null : GameAPI.getApis().get(0);
        if (gameApi == null) {
            player.sendMessage(player.getPrefix() + stringConstants[3]);
            return;
        } else if (gameApi.getStatisticsTypes().isEmpty()) {
            player.sendMessage(player.getPrefix() + stringConstants[4]);
            return;
        }

        // Name lookups, rank queries and building the display run in an async task, so the calling
        // thread is not held up. The lambda captures the effectively final player, gameApi and
        // targetName.
        Core.getInstance().runTaskAsync(() -> {

            // The sender's own UUID is the default, so running the command without an argument
            // shows the sender's own statistics.
            UUID targetUuid = player.getUniqueId();

            if (targetName != null) {
                // a prefixed argument selects the player at that leaderboard rank
                if (targetName.startsWith(stringConstants[42])) {
                    try {
                        // The marker substring is replaced and the rest is parsed as an int. Text
                        // that is not a number throws NumberFormatException, which the catch below
                        // turns into a message.
                        int id = Integer.parseInt(targetName.replace(stringConstants[43], stringConstants[44]));
                        // Only ranks 1 through 500 are accepted, inclusive. For example 500
                        // passes, while 0 and 501 are rejected here before the leaderboard is
                        // queried.
                        if (id > 500 || id < 1) {
                            player.sendMessage(player.getPrefix() + stringConstants[45]);
                            return;
                        }
                        // The leaderboard is queried for the all-time span, ranked by ELO when the
                        // game is ranked and by POINTS otherwise. The UUID of the entry at that
                        // position becomes the target.
                        targetUuid = Core.getInstance().getAdapterHandler().getStatisticsAdapter().getRank(gameApi.getGameName(), StatisticsDuration.ALL, GameAPI.getGameApi().isRanked() ? StatisticsType.ELO : StatisticsType.POINTS, id).getUniqueId();
                        if (targetUuid == null) {
                            player.sendMessage(player.getPrefix() + stringConstants[46]);
                            return;
                        }
                    } catch (Exception e) {
                        player.sendMessage(player.getPrefix() + stringConstants[47]);
                        return;
                    }
                } else {
                    // A plain name is resolved to a UUID by the fetcher. A null result means no
                    // UUID was found for the name, and the command stops with a message.
                    targetUuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(targetName, false);
                    if (targetUuid == null) {
                        player.sendMessage(player.getPrefix() + stringConstants[48]);
                        return;
                    }
                }
            }
            // Both the target and the viewer are turned into BukkitAPIPlayer instances by UUID.
            // The display is then built for the viewer, about the target, for this handler's span,
            // and spawned.
            BukkitAPIPlayer targetPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(targetUuid);
            StatisticsDisplay display = new StatisticsDisplay(Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId()), targetPlayer, gameApi, StatisticsDuration.ALL);
            display.spawn();

        });

    }

    /**
     * The month subcommand repeats the default flow with StatisticsDuration.MONTH for both the
     * rank query and the display, and uses string slots 15 to 19 and 21 to 27.
     */
    @Subcommand("month|monthly")
    @Syntax("[Spieler]")
    @CommandCompletion("@displayedPlayers")
    @Description("Monatlichen Statistiken")
    public static void onMonthlyStats(CommandSender sender, @Optional String targetName) {
        APIPlayer player = Core.getInstance().getBySender(sender);

        if (!player.getDelayedActionTask(stringConstants[15]).isBlocked()) {
            player.getDelayedActionTask(stringConstants[17]).use(30L);
        } else {
            player.sendMessage(player.getPrefix() + stringConstants[16]);
            return;
        }

        GameAPI gameApi = GameAPI.getApis().isEmpty() ? null : GameAPI.getApis().get(0);
        if (gameApi == null) {
            player.sendMessage(player.getPrefix() + stringConstants[18]);
            return;
        } else if (gameApi.getStatisticsTypes().isEmpty()) {
            player.sendMessage(player.getPrefix() + stringConstants[19]);
            return;
        }

        Core.getInstance().runTaskAsync(() -> {

            UUID targetUuid = player.getUniqueId();

            if (targetName != null) {
                // a prefixed argument selects the player at that leaderboard rank
                if (targetName.startsWith(stringConstants[21])) {
                    try {
                        int id = Integer.parseInt(targetName.replace(stringConstants[22], stringConstants[23]));
                        if (id > 500 || id < 1) {
                            player.sendMessage(player.getPrefix() + stringConstants[24]);
                            return;
                        }
                        // Ranks are looked up on the monthly leaderboard, so the same number can
                        // point to a different player than in the all-time lookup.
                        targetUuid = Core.getInstance().getAdapterHandler().getStatisticsAdapter().getRank(gameApi.getGameName(), StatisticsDuration.MONTH, GameAPI.getGameApi().isRanked() ? StatisticsType.ELO : StatisticsType.POINTS, id).getUniqueId();
                        if (targetUuid == null) {
                            player.sendMessage(player.getPrefix() + stringConstants[25]);
                            return;
                        }
                    } catch (Exception e) {
                        player.sendMessage(player.getPrefix() + stringConstants[26]);
                        return;
                    }
                } else {
                    targetUuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(targetName, false);
                    if (targetUuid == null) {
                        player.sendMessage(player.getPrefix() + stringConstants[27]);
                        return;
                    }
                }
            }
            BukkitAPIPlayer targetPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(targetUuid);
            StatisticsDisplay display = new StatisticsDisplay(Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId()), targetPlayer, gameApi, StatisticsDuration.MONTH);
            display.spawn();

        });

    }

    /**
     * The all subcommand repeats the default flow with StatisticsDuration.ALL. It uses string
     * slots 5 to 9 and 35 to 41 for its keys and messages.
     */
    @Subcommand("all|alltime")
    @Syntax("[Spieler]")
    @CommandCompletion("@displayedPlayers")
    @Description("All-Time Statistiken")
    public static void onAllTime(CommandSender sender, @Optional String targetName) {
        APIPlayer player = Core.getInstance().getBySender(sender);

        if (!player.getDelayedActionTask(stringConstants[5]).isBlocked()) {
            player.getDelayedActionTask(stringConstants[7]).use(30L);
        } else {
            player.sendMessage(player.getPrefix() + stringConstants[6]);
            return;
        }

        GameAPI gameApi = GameAPI.getApis().isEmpty() ? null : GameAPI.getApis().get(0);
        if (gameApi == null) {
            player.sendMessage(player.getPrefix() + stringConstants[8]);
            return;
        } else if (gameApi.getStatisticsTypes().isEmpty()) {
            player.sendMessage(player.getPrefix() + stringConstants[9]);
            return;
        }

        Core.getInstance().runTaskAsync(() -> {

            UUID targetUuid = player.getUniqueId();

            if (targetName != null) {
                // a prefixed argument selects the player at that leaderboard rank
                if (targetName.startsWith(stringConstants[35])) {
                    try {
                        int id = Integer.parseInt(targetName.replace(stringConstants[36], stringConstants[37]));
                        if (id > 500 || id < 1) {
                            player.sendMessage(player.getPrefix() + stringConstants[38]);
                            return;
                        }
                        targetUuid = Core.getInstance().getAdapterHandler().getStatisticsAdapter().getRank(gameApi.getGameName(), StatisticsDuration.ALL, GameAPI.getGameApi().isRanked() ? StatisticsType.ELO : StatisticsType.POINTS, id).getUniqueId();
                        if (targetUuid == null) {
                            player.sendMessage(player.getPrefix() + stringConstants[39]);
                            return;
                        }
                    } catch (Exception e) {
                        player.sendMessage(player.getPrefix() + stringConstants[40]);
                        return;
                    }
                } else {
                    targetUuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(targetName, false);
                    if (targetUuid == null) {
                        player.sendMessage(player.getPrefix() + stringConstants[41]);
                        return;
                    }
                }
            }
            BukkitAPIPlayer targetPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(targetUuid);
            StatisticsDisplay display = new StatisticsDisplay(Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId()), targetPlayer, gameApi, StatisticsDuration.ALL);
            display.spawn();

        });

    }

    /**
     * The day subcommand repeats the default flow with StatisticsDuration.DAY. It uses string
     * slots 10 to 14 and 28 to 34.
     */
    @Subcommand("day|daily")
    @Syntax("[Spieler]")
    @CommandCompletion("@displayedPlayers")
    @Description("Tägliche Statistiken")
    public static void onDailyStats(CommandSender sender, @Optional String targetName) {
        APIPlayer player = Core.getInstance().getBySender(sender);

        if (!player.getDelayedActionTask(stringConstants[10]).isBlocked()) {
            player.getDelayedActionTask(stringConstants[12]).use(30L);
        } else {
            player.sendMessage(player.getPrefix() + stringConstants[11]);
            return;
        }

        GameAPI gameApi = GameAPI.getApis().isEmpty() ? null : GameAPI.getApis().get(0);
        if (gameApi == null) {
            player.sendMessage(player.getPrefix() + stringConstants[13]);
            return;
        } else if (gameApi.getStatisticsTypes().isEmpty()) {
            player.sendMessage(player.getPrefix() + stringConstants[14]);
            return;
        }

        Core.getInstance().runTaskAsync(() -> {

            UUID targetUuid = player.getUniqueId();

            if (targetName != null) {
                // a prefixed argument selects the player at that leaderboard rank
                if (targetName.startsWith(stringConstants[28])) {
                    try {
                        int id = Integer.parseInt(targetName.replace(stringConstants[29], stringConstants[30]));
                        if (id > 500 || id < 1) {
                            player.sendMessage(player.getPrefix() + stringConstants[31]);
                            return;
                        }
                        // The daily leaderboard is queried here, so rank numbers refer to the
                        // current daily standings used by the statistics adapter.
                        targetUuid = Core.getInstance().getAdapterHandler().getStatisticsAdapter().getRank(gameApi.getGameName(), StatisticsDuration.DAY, GameAPI.getGameApi().isRanked() ? StatisticsType.ELO : StatisticsType.POINTS, id).getUniqueId();
                        if (targetUuid == null) {
                            player.sendMessage(player.getPrefix() + stringConstants[32]);
                            return;
                        }
                    } catch (Exception e) {
                        player.sendMessage(player.getPrefix() + stringConstants[33]);
                        return;
                    }
                } else {
                    targetUuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(targetName, false);
                    if (targetUuid == null) {
                        player.sendMessage(player.getPrefix() + stringConstants[34]);
                        return;
                    }
                }
            }
            BukkitAPIPlayer targetPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(targetUuid);
            StatisticsDisplay display = new StatisticsDisplay(Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId()), targetPlayer, gameApi, StatisticsDuration.DAY);
            display.spawn();

        });

    }

    /**
     * The help command shows the generated help for this command's subcommands, and the optional
     * argument selects the page.
     */
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    @HelpCommand
    public static void onHelp(CommandHelp help) {
        help.showHelp();
    }

    /**
     * This table holds every message, task key and rank marker used by the handlers, plus the
     * toString value. It has 49 slots, indexed 0 to 48, and each handler reads only its own slots.
     */
    private static String[] stringConstants;

    static {
        // The initializer runs when the class loads, before any static handler can read from the
        // table.
        initStringConstants();
    }

    /**
     * Each slot is filled by one of three decoders. The two cipher-based decoders return null when
     * they fail, so a failing entry leaves a null slot rather than stopping class loading.
     */
    private static void initStringConstants() {
        stringConstants = new String[49];
        stringConstants[0] = xorDecode("", "");
        stringConstants[1] = xorDecode("", "");
        stringConstants[2] = xorDecode("", "");
        stringConstants[3] = decryptWithDigestKey("", "");
        stringConstants[4] = xorDecode("", "");
        stringConstants[5] = xorDecode("", "");
        stringConstants[6] = decryptWithDigestKey("", "");
        stringConstants[7] = xorDecode("", "");
        stringConstants[8] = xorDecode("", "");
        stringConstants[9] = xorDecode("", "");
        stringConstants[10] = decryptDes("", "");
        stringConstants[11] = decryptWithDigestKey("", "");
        stringConstants[12] = decryptWithDigestKey("", "");
        stringConstants[13] = xorDecode("", "");
        stringConstants[14] = decryptDes("", "");
        stringConstants[15] = decryptWithDigestKey("", "");
        stringConstants[16] = decryptDes("", "");
        stringConstants[17] = decryptWithDigestKey("", "");
        stringConstants[18] = xorDecode("", "");
        stringConstants[19] = xorDecode("", "");
        stringConstants[20] = xorDecode("", "");
        stringConstants[21] = decryptDes("", "");
        stringConstants[22] = xorDecode("", "");
        stringConstants[23] = decryptWithDigestKey("", "");
        stringConstants[24] = decryptWithDigestKey("", "");
        stringConstants[25] = decryptDes("", "");
        stringConstants[26] = decryptWithDigestKey("", "");
        stringConstants[27] = xorDecode("", "");
        stringConstants[28] = xorDecode("", "");
        stringConstants[29] = decryptDes("", "");
        stringConstants[30] = xorDecode("", "");
        stringConstants[31] = xorDecode("", "");
        stringConstants[32] = decryptDes("", "");
        stringConstants[33] = decryptDes("", "");
        stringConstants[34] = xorDecode("", "");
        stringConstants[35] = decryptDes("", "");
        stringConstants[36] = xorDecode("", "");
        stringConstants[37] = xorDecode("", "");
        stringConstants[38] = xorDecode("", "");
        stringConstants[39] = decryptDes("", "");
        stringConstants[40] = decryptWithDigestKey("", "");
        stringConstants[41] = decryptDes("", "");
        stringConstants[42] = decryptWithDigestKey("", "");
        stringConstants[43] = decryptDes("", "");
        stringConstants[44] = decryptWithDigestKey("", "");
        stringConstants[45] = xorDecode("", "");
        stringConstants[46] = decryptDes("", "");
        stringConstants[47] = decryptDes("", "");
        stringConstants[48] = decryptWithDigestKey("", "");
    }

    /**
     * The input is Base64-decoded and read as UTF-8. Each character is then XORed with the key
     * character at the same position, cycling through the key.
     */
    private static String xorDecode(String toDecode, String key) {
        byte[] decodedBase64 = Base64.getDecoder().decode(toDecode.getBytes(StandardCharsets.UTF_8));
        String s = new String(decodedBase64, StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        int n = 0;
        char[] cArray = s.toCharArray();
        for (char c : cArray) {
            // The key index wraps modulo the key length. With a 3-character key, the fourth
            // character (n = 3) uses key character 0, because 3 % 3 = 0.
            stringBuilder.append((char)(c ^ key.toCharArray()[n++ % key.toCharArray().length]));
        }

        return stringBuilder.toString();
    }

    /**
     * The key is hashed, the digest is cut to a DES key, and the Base64-decoded message is
     * decrypted with the provider's default DES mode and padding.
     */
    private static String decryptDes(String message, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(key.getBytes(StandardCharsets.UTF_8));
            // DES needs an 8-byte key, so only the first 8 bytes of the digest are kept. The
            // remaining bytes are dropped.
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, 8);

            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");

            Cipher decipher = Cipher.getInstance("DES");
            decipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            // decode the Base 64 and decrypt the code
            byte[] plainText = decipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)));

            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm, bad Base64 or bad padding, is printed and
            // then falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    // the key is the full digest of the password
    private static String decryptWithDigestKey(String message, String key) {
        // Unlike the DES variant, this decoder passes the whole digest to SecretKeySpec as the
        // key. The digest length must therefore be a valid key size for the named cipher.
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKeySpec = new SecretKeySpec(digestOfPassword, "");

            Cipher decipher = Cipher.getInstance("");
            decipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            byte[] plainText = decipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)));

            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only after an exception has been printed, so callers get either the
        // decrypted text or null.
        return null;
    }

    /**
     * This lets a subclass refuse equality with this class. equals calls it on the other object,
     * which keeps the comparison symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof StatisticsCommand;
    }

    /**
     * The class has no instance fields, so any two StatisticsCommand objects that pass the
     * canEqual check are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof StatisticsCommand)) return false;
        final StatisticsCommand other = (StatisticsCommand) o;
        if (!other.canEqual((Object) this)) return false;
        return true;
    }

    /**
     * A constant hash of 1 matches equals, since all equal instances must share the same hash
     * code.
     */
    @Override
    public int hashCode() {
        int result = 1;
        return result;
    }

    /**
     * The string form is read from slot 20 of the table, which the handlers do not use.
     */
    @Override
    public String toString() {
        return stringConstants[20];
    }
}
