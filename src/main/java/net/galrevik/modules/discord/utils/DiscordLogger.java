/*
 * Posts moderation and activity embeds to Discord text channels through JDA, building their text
 * from a table of strings decoded when the class loads. Report and punishment logging each work in
 * one of two ways: if the model still holds the sentinel table entry as its message id, they send
 * a new embed and write the returned id back onto the model; otherwise they fetch the stored
 * message and edit it in place. Join-me announcements go to the channel the day/night chat module
 * marks active, and each one is scheduled for deletion after it is sent. The log overloads post a
 * caller-supplied title and description to the configured log channel or to a given one. The
 * static initializer fills the string table first and then reads channel ids from settings, so
 * DiscordModule must be available before any method here is first used.
 */
package net.galrevik.modules.discord.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.impl.daynight.DayNightChatModule;
import net.galrevik.modules.joinme.JoinMe;
import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.modules.report.model.Report;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.utils.common.Checks;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.logger.Logger;

public class DiscordLogger {

    private static final String discordChannelId;
    /**
     * Read once at class load from the log-channel-ids settings section, under a key taken from
     * the string table; changes made later to that section are not seen here.
     */
    private static final String punishmentChannelId;
    private static final String reportChannelId;

    // Encoded strings, decoded once when the class is loaded
    private static String[] stringTable;

    static {
        // Must run first, because the three lines after it index stringTable[63], [64] and [65],
        // and the array is null until this call fills it.
        initStringTable();
        discordChannelId = DiscordModule.getInstance().getSettings().getLogChannelIds().getString(stringTable[63]);
        reportChannelId = DiscordModule.getInstance().getSettings().getLogChannelIds().getString(stringTable[64]);
        punishmentChannelId = DiscordModule.getInstance().getSettings().getLogChannelIds().getString(stringTable[65]);
    }

    public static void logReport(Report report) {
        // Returns before any Discord call when report logging is switched off in settings.
        if (!DiscordModule.getInstance().getSettings().isLogReports()) return;
        try {
            TextChannel channel = DiscordModule.getInstance().getMainGuild().getTextChannelById(reportChannelId);
            Checks.notNull(channel, stringTable[13]);
            // A message id equal to table entry 14 means no embed has been posted for this report
            // yet. Any other value is taken as the id of an existing message in the report channel
            // to edit. A null id throws here and ends in the catch block.
            if (report.getDiscordMessageId().equalsIgnoreCase(stringTable[14])) {
                // The description chains label entries 16 to 23 with report fields. When no team
                // member is assigned, entry 22 replaces the handler's name.
                channel.sendMessageEmbeds(
                        MessageUtils.getMessageEmbed(
                                DiscordModule.getInstance().getJda().getSelfUser(),
                                stringTable[15] + DefaultConstants.NETWORK_NAME,
                                stringTable[16] + report.getId() +
                                stringTable[17] + report.getApiTargetPlayer().getName() +
                                stringTable[18] + report.getApiPlayer().getName() +
                                stringTable[19] + report.getApiTargetPlayer().getServerName() +
                                stringTable[20] + report.getState().getName() +
                                stringTable[21] + (isNotNull(report.getTeamUniqueId()) ? Core.getInstance().getAPIPlayer(report.getTeamUniqueId()).getName() : stringTable[22]) +
                                stringTable[23] + report.getReplayId()
                        )
                ).queue(sentMessage -> {
                    // Runs asynchronously after Discord accepts the message, outside the
                    // surrounding try/catch. The id is stored before update(false) so the
                    // persisted report carries it, and later calls take the edit branch instead of
                    // posting again.
                    report.setDiscordMessageId(sentMessage.getId());
                    report.update(false);
                });
            } else {
                // Rebuilds the full embed from entries 54 to 62 rather than patching single
                // fields, so the edited message shows the report's current state, handler and
                // replay id.
                channel.retrieveMessageById(report.getDiscordMessageId()).queue(message -> {
                    message.editMessageEmbeds(
                            MessageUtils.getMessageEmbed(
                                    DiscordModule.getInstance().getJda().getSelfUser(),
                                    stringTable[54] + DefaultConstants.NETWORK_NAME,
                                    stringTable[55] + report.getId() +
                                    stringTable[56] + report.getApiTargetPlayer().getName() +
                                    stringTable[57] + report.getApiPlayer().getName() +
                                    stringTable[58] + report.getApiTargetPlayer().getServerName() +
                                    stringTable[59] + report.getState().getName() +
                                    stringTable[60] + (isNotNull(report.getTeamUniqueId()) ? Core.getInstance().getAPIPlayer(report.getTeamUniqueId()).getName() : stringTable[61]) +
                                    stringTable[62] + report.getReplayId()
                            )
                    ).queue();
                });
            }
        } catch (Exception ex) {
            // Exceptions thrown in the try block are logged with the report id and swallowed, so
            // callers never see them. Errors inside the queued callbacks run later and never reach
            // this handler.
            Logger.error(stringTable[24] + report.getId());
            ex.printStackTrace();
        }
    }

    public static void logPunishment(Punishment punishment) {
        // Returns before any Discord call when punishment logging is switched off.
        if (!DiscordModule.getInstance().getSettings().isLogPunishments()) return;
        try {
            TextChannel channel = DiscordModule.getInstance().getMainGuild().getTextChannelById(punishmentChannelId);
            Checks.notNull(channel, stringTable[25]);
            // Uses the same sentinel rule as reports, with table entry 26 as the "not posted yet"
            // marker.
            if (punishment.getDiscordMessageId().equalsIgnoreCase(stringTable[26])) {
                // The issuer name is resolved from punishment.getUniqueId() through Core's player
                // lookup. The active flag picks entry 36 or 37, and entry 39 stands in when no
                // unpunisher is recorded.
                channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(DiscordModule.getInstance().getJda().getSelfUser(), stringTable[27] + DefaultConstants.NETWORK_NAME,
                        stringTable[28] + punishment.getId() +
                        stringTable[29] + punishment.getPunishmentPlayer().getApiPlayer().getName() +
                        stringTable[30] + Core.getInstance().getAPIPlayer(punishment.getUniqueId()).getName() +
                        stringTable[31] + punishment.getType().getName() +
                        stringTable[32] + punishment.getReason() +
                        stringTable[33] + punishment.getProof() +
                        stringTable[34] + punishment.getReplayId() +
                        stringTable[35] + (punishment.isActive() ? stringTable[36] : stringTable[37]) +
                        stringTable[38] + (isNotNull(punishment.getUnpunisher()) ? Core.getInstance().getAPIPlayer(punishment.getUnpunisher()).getName() : stringTable[39])
                )).queue(sentMessage -> {
                    // The id is set before updateCache and saveInDatabase so both the cache and
                    // the stored record contain it. Later edits of this embed depend on that
                    // stored id.
                    punishment.setDiscordMessageId(sentMessage.getId());
                    punishment.getPunishmentPlayer().updateCache();
                    punishment.getPunishmentPlayer().getApiPlayer().getRedisPunishmentPlayer().saveInDatabase();
                });
            } else {
                // The edit path mirrors the send layout using entries 41 to 53.
                channel.retrieveMessageById(punishment.getDiscordMessageId()).queue(message -> {
                    message.editMessageEmbeds(MessageUtils.getMessageEmbed(
                            DiscordModule.getInstance().getJda().getSelfUser(),
                            stringTable[41] + DefaultConstants.NETWORK_NAME,
                            stringTable[42] + punishment.getId() +
                            stringTable[43] + punishment.getPunishmentPlayer().getApiPlayer().getName() +
                            stringTable[44] + Core.getInstance().getAPIPlayer(punishment.getUniqueId()).getName() +
                            stringTable[45] + punishment.getType().getName() +
                            stringTable[46] + punishment.getReason() +
                            stringTable[47] + punishment.getProof() +
                            stringTable[48] + punishment.getReplayId() +
                            stringTable[49] + (punishment.isActive() ? stringTable[50] : stringTable[51]) +
                            stringTable[52] + (isNotNull(punishment.getUnpunisher()) ? Core.getInstance().getAPIPlayer(punishment.getUnpunisher()).getName() : stringTable[53])
                    )).queue();
                });
            }
        } catch (Exception ex) {
            // Unlike report logging, this error line carries no punishment id; the stack trace
            // follows it.
            Logger.error(stringTable[40]);
            ex.printStackTrace();
        }
    }

    public static void logJoinMe(JoinMe joinMe) {
        if (!DiscordModule.getInstance().getSettings().isLogJoinMes()) return;
        if (isNull(DiscordModule.getInstance())) return;
        // The announcement channel comes from the day/night chat module, not from the configured
        // log channel ids.
        TextChannel channel = DayNightChatModule.getInstance().getActive();
        Checks.notNull(channel, stringTable[3]);
        // By default the bot's own member is the embed author and the player's display name is
        // used. A linked Discord account found below replaces both.
        Member member = DiscordModule.getInstance().getMainGuild().getSelfMember();
        String name = joinMe.getApiPlayer().getDisplayName();
        // Returns without posting when the player's delayed-action task under key entry 4 reports
        // true from useOrBlocked(2400L, false).
        if (joinMe.getApiPlayer().getDelayedActionTask(stringTable[4]).useOrBlocked(2400L, false)) return;
        if (joinMe.getApiPlayer().getVerification(VerificationType.DISCORD).hasVerification()) {
            // Looks up the member by the Discord id stored under key entry 5 of the verification
            // data. A linked account that is not in this channel's guild returns null and leaves
            // the defaults in place.
            Member m = channel.getGuild().getMemberById(joinMe.getApiPlayer().getVerification(VerificationType.DISCORD).getString(stringTable[5]));
            if (isNotNull(m)) {
                member = m;
                name = member.getAsMention();
            }
        }
        // The description joins rank name, display name or mention, cloud service name and join
        // token between table entries 7 to 12, with the dotted network name in the middle.
        channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(member.getUser(),
                stringTable[6] + DefaultConstants.NETWORK_NAME,
                stringTable[7] + joinMe.getApiPlayer().getRank(false).getName() + stringTable[8] + name + stringTable[9] + joinMe.getCloudService().getName() + stringTable[10] + DefaultConstants.NETWORK_NAME_WITH_DOT + stringTable[11] + joinMe.getToken() + stringTable[12]
        )).queue(sentMessage -> {
            // Once the message is sent, it is handed to Core's runTaskLater with a delay of 3600,
            // and the delete request is itself queued.
            Core.getInstance().runTaskLater(() -> {
                sentMessage.delete().queue();
            }, 3600L);
        });
    }

    public static void log(User staff, String title, String desc) {
        if(isNull(DiscordModule.getInstance())) return;
        // A null staff falls back to the bot's own user, so the embed always has an author.
        if (isNull(staff))
            staff = DiscordModule.getInstance().getJda().getSelfUser();
        // The channel is resolved through the staff user's JDA instance, using the single log
        // channel id from settings rather than the per-kind ids held in the static fields.
        TextChannel channel = staff.getJDA().getTextChannelById(Core.getInstance().getModuleHandler().get(DiscordModule.class).getSettings().getLogChannelId());
        Checks.notNull(channel, stringTable[2]);
        channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(staff, title, desc)).queue();
    }

    public static void log(User staff, TextChannel channel, String title, String desc) {
        if(isNull(DiscordModule.getInstance())) return;
        if (isNull(staff))
            staff = DiscordModule.getInstance().getJda().getSelfUser();
        // The caller supplies the channel, so there is no lookup or null check here; channel must
        // be non-null.
        channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(staff, title, desc)).queue();
    }

    public static void log(User user, String desc) {
        if(isNull(DiscordModule.getInstance())) return;
        if (isNull(user))
            user = DiscordModule.getInstance().getJda().getSelfUser();
        TextChannel channel = user.getJDA().getTextChannelById(Core.getInstance().getModuleHandler().get(DiscordModule.class).getSettings().getLogChannelId());
        Checks.notNull(channel, stringTable[0]);
        // The title is entry 1 followed by the network name, and desc is passed through unchanged.
        channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(user, stringTable[1] + DefaultConstants.NETWORK_NAME, desc)).queue();
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    /**
     * Used as the loop condition in decodeXor.
     */
    private static boolean isLessThan(int i, int i1) {
        return i < i1;
    }

    private static void initStringTable() {
        // The 66 slots cover indices 0 to 65 read by the methods above, each filled by one of
        // three decoders. The two cipher decoders return null on failure, and a null slot appears
        // as the text "null" wherever it is concatenated into an embed.
        stringTable = new String[66];
        stringTable[0] = decodeXor("", "");
        stringTable[1] = decryptCipher("", "");
        stringTable[2] = decryptDes("", "");
        stringTable[3] = decryptDes("", "");
        stringTable[4] = decodeXor("", "");
        stringTable[5] = decryptCipher("", "");
        stringTable[6] = decodeXor("", "");
        stringTable[7] = decryptCipher("", "");
        stringTable[8] = decryptCipher("", "");
        stringTable[9] = decryptCipher("", "");
        stringTable[10] = decryptDes("", "");
        stringTable[11] = decryptCipher("", "");
        stringTable[12] = decodeXor("", "");
        stringTable[13] = decodeXor("", "");
        stringTable[14] = decodeXor("", "");
        stringTable[15] = decryptCipher("", "");
        stringTable[16] = decryptDes("", "");
        stringTable[17] = decodeXor("", "");
        stringTable[18] = decryptDes("", "");
        stringTable[19] = decryptDes("", "");
        stringTable[20] = decryptCipher("", "");
        stringTable[21] = decryptDes("", "");
        stringTable[22] = decryptCipher("", "");
        stringTable[23] = decryptCipher("", "");
        stringTable[24] = decodeXor("", "");
        stringTable[25] = decodeXor("", "");
        stringTable[26] = decryptDes("", "");
        stringTable[27] = decryptCipher("", "");
        stringTable[28] = decryptCipher("", "");
        stringTable[29] = decryptDes("", "");
        stringTable[30] = decryptCipher("", "");
        stringTable[31] = decodeXor("", "");
        stringTable[32] = decodeXor("", "");
        stringTable[33] = decryptCipher("", "");
        stringTable[34] = decodeXor("", "");
        stringTable[35] = decodeXor("", "");
        stringTable[36] = decryptDes("", "");
        stringTable[37] = decodeXor("", "");
        stringTable[38] = decryptDes("", "");
        stringTable[39] = decodeXor("", "");
        stringTable[40] = decryptDes("", "");
        stringTable[41] = decryptDes("", "");
        stringTable[42] = decryptCipher("", "");
        stringTable[43] = decryptDes("", "");
        stringTable[44] = decryptCipher("", "");
        stringTable[45] = decodeXor("", "");
        stringTable[46] = decryptDes("", "");
        stringTable[47] = decryptDes("", "");
        stringTable[48] = decodeXor("", "");
        stringTable[49] = decryptDes("", "");
        stringTable[50] = decryptCipher("", "");
        stringTable[51] = decodeXor("", "");
        stringTable[52] = decodeXor("", "");
        stringTable[53] = decryptCipher("", "");
        stringTable[54] = decodeXor("", "");
        stringTable[55] = decryptCipher("", "");
        stringTable[56] = decodeXor("", "");
        stringTable[57] = decryptDes("", "");
        stringTable[58] = decodeXor("", "");
        stringTable[59] = decryptDes("", "");
        stringTable[60] = decryptCipher("", "");
        stringTable[61] = decryptDes("", "");
        stringTable[62] = decodeXor("", "");
        stringTable[63] = decodeXor("", "");
        stringTable[64] = decryptCipher("", "");
        stringTable[65] = decodeXor("", "");
    }

    private static String decryptDes(String data, String password) {
        try {
            // The password is hashed, and Arrays.copyOf truncates or zero-pads the digest to 8
            // bytes, the DES key size; a 32-byte digest, for example, keeps only its first 8
            // bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            // With no mode or padding given, the provider's default transformation for DES is
            // used.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // The input is Base64 text; its decoded bytes are decrypted in a single doFinal call,
            // and the result is read as UTF-8.
            byte[] decryptedData = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure, such as bad Base64, a wrong key or bad padding, prints the trace and
            // returns null instead of throwing, so the static initializer still completes.
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptCipher(String data, String password) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, so key length equals digest
            // length, and the key and cipher algorithm names come from these calls.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedData = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // As in decryptDes, a failure prints the trace and yields null for that table slot.
            ex.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String encryptedText, String key) {
        // Decodes from Base64 and reads the bytes as UTF-8 first, so the XOR below works on the
        // resulting UTF-16 chars, not on raw bytes.
        encryptedText = new String(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();

        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] textChars = encryptedText.toCharArray();
        int length = textChars.length;

        for (int i = 0; isLessThan(i, length); ++i) {
            char c = textChars[i];
            // The key repeats cyclically: char i uses key char i % key length, so with a 3-char
            // key, chars 0, 3 and 6 use key[0]. For example, 0x41 XOR 0x20 gives 0x61.
            result.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
        }

        return String.valueOf(result);
    }

}
