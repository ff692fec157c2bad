/*
 * Handles a Discord slash command that replies with an embed of one player's game statistics for a
 * single game mode and time span, both picked from fixed option choices. execute picks whose
 * statistics to show in a set order: a text option resolved to a player first, then a mentioned
 * Discord user, then the caller. The two Discord-user paths are gated by isUserVerified. The
 * chosen Statistics object then goes to sendStatisticsMessage, which builds the embed fields and
 * replies through the interaction hook. Every name, description, option key and reply text is read
 * from a static string table filled at class load and indexed through a separate int table, which
 * three private decoders turn from stored Base64 text into strings.
 */
package net.galrevik.modules.discord.commands.impl;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.DefaultConstants;

import org.bson.Document;

/**
 * Supplies a name, a description, one alias, four options and no subcommands, so every choice the
 * user can make is fixed here and resolved in execute.
 */
public class StatisticsCommand
        extends SlashCommand {

    /**
     * Index table filled first by initIntConstants with 49 entries; every stringConstants lookup
     * goes through it, and its entries also serve as booleans through != 0 and as offsets and
     * lengths.
     */
    private static int[] intConstants;
    /**
     * Sized by intConstants[48] and written once during class loading; a slot holds null when its
     * decoder hit an exception and returned null.
     */
    private static String[] stringConstants;

    static {
        // Order matters: initStringConstants reads intConstants both for its array length and for
        // every slot index, so running it first would throw a NullPointerException.
        StatisticsCommand.initIntConstants();
        StatisticsCommand.initStringConstants();
    }

    @Override
    public String getName() {
        // Read from the static table, so every instance returns the same String object.
        return StatisticsCommand.stringConstants[StatisticsCommand.intConstants[0]];
    }

    @Override
    public String getDescription() {
        return StatisticsCommand.stringConstants[StatisticsCommand.intConstants[1]];
    }

    @Override
    public List<String> initAliases() {
        // Arrays.asList gives a fixed-size list, so anything that tries to add to or remove from
        // the returned aliases throws UnsupportedOperationException.
        return Arrays.asList(new String[]{StatisticsCommand.stringConstants[StatisticsCommand.intConstants[2]]});
    }

    @Override
    public List<OptionData> initOptionData() {
        // Four options are added in this order: two STRING options with fixed choices, a third
        // STRING option with no choices and a USER option; the first two are marked required
        // because intConstants[1] is the length of a one-space string, 1, while the other two take
        // their flag from intConstants[0].
        ArrayList<OptionData> data = new ArrayList<OptionData>();
        // Each addChoice takes a display label and a stored value; the stored value is what
        // execute later compares, ignoring case, against the game-mode keys of the player's
        // statistics, and eight such choices are offered here.
        data.add(new OptionData(OptionType.STRING, StatisticsCommand.stringConstants[StatisticsCommand.intConstants[3]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[4]], StatisticsCommand.intConstants[1] != 0).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[5]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[6]]).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[7]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[8]]).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[9]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[10]]).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[11]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[12]]).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[13]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[14]]).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[15]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[16]]).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[17]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[18]]).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[19]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[20]]));
        // The chosen value is upper-cased in execute and passed to StatisticsDuration.valueOf, so
        // each of these three stored values must match an enum constant name apart from case, or
        // the command throws IllegalArgumentException.
        data.add(new OptionData(OptionType.STRING, StatisticsCommand.stringConstants[StatisticsCommand.intConstants[21]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[22]], StatisticsCommand.intConstants[1] != 0).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[23]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[24]]).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[25]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[26]]).addChoice(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[27]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[28]]));
        data.add(new OptionData(OptionType.STRING, StatisticsCommand.stringConstants[StatisticsCommand.intConstants[29]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[30]], StatisticsCommand.intConstants[0] != 0));
        data.add(new OptionData(OptionType.USER, StatisticsCommand.stringConstants[StatisticsCommand.intConstants[31]], StatisticsCommand.stringConstants[StatisticsCommand.intConstants[32]], StatisticsCommand.intConstants[0] != 0));
        return data;
    }

    @Override
    public List<SlashSubCommand> initSlashSubCommands() {
        // A new empty list on each call, so the command has no subcommands.
        return new ArrayList<SlashSubCommand>();
    }

    /**
     * The first two options are read with getAsString and no null check, which holds because they
     * are required. A given text option wins over a given user option, and the caller is used only
     * when neither is present. Each path ends in one reply and returns at once.
     */
    @Override
    public void execute(User executor, InteractionHook hook, SlashCommandEvent event) {
        APIPlayer targetPlayer;
        // Kept as given; sendStatisticsMessage matches it against game-mode keys with
        // equalsIgnoreCase.
        String filter = event.getOption(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[33]]).getAsString();
        StatisticsDuration statisticsDuration = StatisticsDuration.valueOf(event.getOption(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[34]]).getAsString().toUpperCase());
        // JDA returns null from getOption when the user left that option out, which is what this
        // null check relies on.
        if (StatisticsCommand.isNonNull(event.getOption(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[35]]))) {
            // A null result means no player was found for the given text, which is answered with a
            // plain message below.
            targetPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(event.getOption(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[36]]).getAsString(), StatisticsCommand.intConstants[0] != 0);
            if (StatisticsCommand.isNull(targetPlayer)) {
                // queue sends the reply asynchronously; the return stops execution here so no
                // statistics message follows it.
                hook.sendMessage(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[37]]).queue();
                return;
            }
            // This path calls no isUserVerified check, unlike the two paths that start from a
            // Discord user.
            this.sendStatisticsMessage(filter, statisticsDuration, targetPlayer.getStatistics(), event);
            return;
        }
        if (StatisticsCommand.isNonNull(event.getOption(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[38]]))) {
            User user = event.getOption(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[39]]).getAsUser();
            // A mentioned user who is not verified gets the no-verify reply with the flag set to
            // true, since intConstants[1] is 1.
            if (!this.isUserVerified(user)) {
                this.sendNoVerifyMessage(event, StatisticsCommand.intConstants[1] != 0);
                return;
            }
            // The result is used without a null check, which relies on getApiPlayer finding a
            // player for every user that passed isUserVerified.
            APIPlayer apiPlayer = this.getApiPlayer(user);
            this.sendStatisticsMessage(filter, statisticsDuration, apiPlayer.getStatistics(), event);
            return;
        }
        // Fallback when neither target option was given: the statistics shown are the caller's
        // own.
        if (!this.isUserVerified(executor)) {
            this.sendNoVerifyMessage(event, StatisticsCommand.intConstants[0] != 0);
            return;
        }
        targetPlayer = this.getApiPlayer(executor);
        this.sendStatisticsMessage(filter, statisticsDuration, targetPlayer.getStatistics(), event);
    }

    @Override
    public boolean isEphemeral() {
        // Whether replies are ephemeral depends only on intConstants[0].
        return StatisticsCommand.intConstants[0] != 0;
    }

    /**
     * getData(statisticsDuration) is fetched again at each use instead of being kept in a local.
     * An empty result gets a plain text reply and no embed. Otherwise only entries whose key
     * equals the filter, ignoring case, become embed fields, so when nothing matches the embed
     * still goes out with just its title and footer.
     */
    private void sendStatisticsMessage(String filter, StatisticsDuration statisticsDuration, Statistics playerStatistics, SlashCommandEvent event) {
        // Looked up only for the main guild and the emote settings used in the title below.
        DiscordModule discordModule = Core.getInstance().getModuleHandler().get(DiscordModule.class);
        if (playerStatistics.getData(statisticsDuration).isEmpty()) {
            event.getHook().sendMessage(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[40]]).queue();
            return;
        }
        // The title joins an emote mention, a text slot and the network name, and the footer joins
        // the network name, a text slot and the caller's name, with the caller's avatar as the
        // icon. JDA's getEmoteById returns null for an unknown id, so the emote id stored in
        // settings must exist in the main guild.
        EmbedBuilder embedBuilder = new EmbedBuilder().setColor(Color.ORANGE).setTitle(String.valueOf(new StringBuilder().append(discordModule.getMainGuild().getEmoteById(discordModule.getSettings().getEmotes().getString(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[41]])).getAsMention()).append(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[42]]).append(DefaultConstants.NETWORK_NAME))).setFooter(String.valueOf(new StringBuilder().append(DefaultConstants.NETWORK_NAME).append(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[43]]).append(event.getUser().getName())), event.getUser().getAvatarUrl());
        // Inside this lambda, return skips only the current entry and works like continue in a
        // loop.
        playerStatistics.getData(statisticsDuration).forEach((gamemode, data) -> {
            if (!gamemode.equalsIgnoreCase(filter)) {
                return;
            }
            StringBuilder statisticsText = new StringBuilder();
            // The sub-document's keys are statistic type names; each one is upper-cased and passed
            // to StatisticsType.valueOf, so a key that matches no constant throws and aborts the
            // whole reply.
            Document subDocument = CastUtils.getSubDocument(gamemode, playerStatistics.getData(statisticsDuration));
            // Records which types are already in the text, so the ratio line below is added at
            // most once.
            ArrayList<StatisticsType> types = new ArrayList<>();
            for (String s : subDocument.keySet()) {
                StatisticsType current = StatisticsType.valueOf(s.toUpperCase());
                types.add(current);
                // The first statistic starts the text with no leading separator, and each later
                // one is prefixed with the separator slot. For keys in the order kills, deaths,
                // wins, the text becomes the kills entry, then the deaths entry, then the ratio,
                // then wins.
                if (StatisticsCommand.isZero(statisticsText.length())) {
                    statisticsText = new StringBuilder(String.valueOf(new StringBuilder().append(current.getName()).append(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[44]]).append(playerStatistics.get(gamemode, current, statisticsDuration))));
                } else {
                    statisticsText.append(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[45]]).append(current.getName()).append(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[46]]).append(playerStatistics.get(gamemode, current, statisticsDuration));
                }
                // Add the K/D ratio once, as soon as both kills and deaths were listed
                if (types.contains(StatisticsType.KILLS) && types.contains(StatisticsType.DEATHS) && !types.contains(StatisticsType.KD)) {
                    // The ratio is appended right after whichever of kills and deaths comes
                    // second. It uses the lower-cased game mode, while the other lookups pass
                    // gamemode unchanged. If the document has its own kd key, that key is also
                    // listed as an ordinary entry, and the extra ratio is skipped only when that
                    // key came earlier.
                    statisticsText.append(StatisticsCommand.stringConstants[StatisticsCommand.intConstants[47]]).append(playerStatistics.get(gamemode.toLowerCase(), StatisticsType.KD, statisticsDuration));
                    types.add(StatisticsType.KD);
                }
            }
            // The field name upper-cases a leading part of the key and lower-cases everything from
            // index 1 on, so the key must be at least one character long or substring throws. The
            // inline flag is true because intConstants[1] is 1.
            embedBuilder.addField(String.valueOf(new StringBuilder().append(gamemode.substring(StatisticsCommand.intConstants[0], StatisticsCommand.intConstants[1]).toUpperCase()).append(gamemode.substring(StatisticsCommand.intConstants[1]).toLowerCase())), String.valueOf(statisticsText), StatisticsCommand.intConstants[1] != 0);
        });
        // queue has no callbacks, so a failed send goes to JDA's default failure handling and not
        // back to this method.
        event.getHook().sendMessageEmbeds(embedBuilder.build(), new MessageEmbed[StatisticsCommand.intConstants[0]]).queue();
    }

    private static boolean isNonNull(Object object) {
        return object != null;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Used to tell the first statistic in a field from the ones that follow.
     */
    private static boolean isZero(int n) {
        return n == 0;
    }

    /**
     * Used as the loop condition in xorDecode.
     */
    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    // Decrypts a Base64 string with DES, keyed by the first bytes of a digest of the key text
    private static String decryptDesTruncatedKey(String string, String string2) {
        try {
            // The digest of the key text is cut to intConstants[8] bytes to form the DES key, and
            // the cipher mode comes from intConstants[2], which is 2, the value of
            // Cipher.DECRYPT_MODE.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), StatisticsCommand.intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(StatisticsCommand.intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 string, keyed by the full digest of the key text
    private static String decryptWithDigestKey(String string, String string2) {
        try {
            // Unlike decryptDesTruncatedKey, the whole digest is used as the key, so the key
            // length equals the digest length.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(StatisticsCommand.intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Failure handling matches decryptDesTruncatedKey: a stack trace, then null in the
            // table slot.
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the string, then XORs it with the repeated key text
    private static String xorDecode(String string, String string2) {
        // The Base64 bytes are turned back into text as UTF-8 before the XOR, so the XOR works on
        // chars and not on raw bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        // n walks the key and n3 walks the decoded text; they start from the same entry and move
        // forward together.
        int n = StatisticsCommand.intConstants[0];
        char[] charArray = string.toCharArray();
        int n2 = charArray.length;
        int n3 = StatisticsCommand.intConstants[0];
        while (StatisticsCommand.isLessThan(n3, n2)) {
            char c = charArray[n3];
            // The key position wraps with the modulo, so with a three-char key the text chars at
            // positions 0 to 4 are XORed with key chars 0, 1, 2, 0 and 1.
            stringBuilder.append((char)(c ^ cArray[n++ % cArray.length]));
            ++n3;
        }
        return String.valueOf(stringBuilder);
    }

    private static void initIntConstants() {
        // Slot 48 holds the size of the string table, and slots 1 to 3 are the lengths of one, two
        // and three spaces, which is 1, 2 and 3. The other slots are worked out from constant XOR
        // and add expressions each time the class loads.
        StatisticsCommand.intConstants = new int[49];
        StatisticsCommand.intConstants[0] = (0x37 ^ 0x23 ^ (0x58 ^ 0x50)) & (54 + 71 - 0 + 13 ^ 106 + 12 - 109 + 141 ^ -" ".length());
        StatisticsCommand.intConstants[1] = " ".length();
        StatisticsCommand.intConstants[2] = "  ".length();
        StatisticsCommand.intConstants[3] = "   ".length();
        StatisticsCommand.intConstants[4] = 144 + 33 - 62 + 70 ^ 91 + 63 - -22 + 13;
        StatisticsCommand.intConstants[5] = 78 + 103 - 149 + 140 ^ 44 + 48 - -36 + 41;
        StatisticsCommand.intConstants[6] = 0xDB ^ 0xA9 ^ (0xC2 ^ 0xB6);
        StatisticsCommand.intConstants[7] = 0x78 ^ 0x7F;
        StatisticsCommand.intConstants[8] = 0x80 ^ 0xC2 ^ (0x14 ^ 0x5E);
        StatisticsCommand.intConstants[9] = 0x3C ^ 0x35;
        StatisticsCommand.intConstants[10] = 65 + 116 - -11 + 13 ^ 112 + 9 - 53 + 131;
        StatisticsCommand.intConstants[11] = 66 + 136 - 187 + 140 ^ 126 + 104 - 89 + 3;
        StatisticsCommand.intConstants[12] = 25 + 65 - -29 + 43 ^ 151 + 8 - 98 + 113;
        StatisticsCommand.intConstants[13] = 125 + 58 - 5 + 26 ^ 5 + 14 - -120 + 54;
        StatisticsCommand.intConstants[14] = 0x13 ^ 0x57 ^ (0x6C ^ 0x26);
        StatisticsCommand.intConstants[15] = 0xB7 ^ 0xB8;
        StatisticsCommand.intConstants[16] = 0xD5 ^ 0xC5;
        StatisticsCommand.intConstants[17] = 0xD7 ^ 0xC6;
        StatisticsCommand.intConstants[18] = 0x3B ^ 0x19 ^ (0x93 ^ 0xA3);
        StatisticsCommand.intConstants[19] = 0x9D ^ 0x8E;
        StatisticsCommand.intConstants[20] = 0xDD ^ 0x88 ^ (0xF7 ^ 0xB6);
        StatisticsCommand.intConstants[21] = 0x3C ^ 0x11 ^ (0x45 ^ 0x7D);
        StatisticsCommand.intConstants[22] = 0xB2 ^ 0xA4;
        StatisticsCommand.intConstants[23] = 0xB7 ^ 0xA0;
        StatisticsCommand.intConstants[24] = 7 ^ 0x4D ^ (0x77 ^ 0x25);
        StatisticsCommand.intConstants[25] = 0x41 ^ 0x58;
        StatisticsCommand.intConstants[26] = 0x7F ^ 0x56 ^ (1 ^ 0x32);
        StatisticsCommand.intConstants[27] = 0x80 ^ 0x9B;
        StatisticsCommand.intConstants[28] = 154 + 158 - 132 + 40 ^ 181 + 182 - 328 + 157;
        StatisticsCommand.intConstants[29] = 0x89 ^ 0x9E ^ (0x72 ^ 0x78);
        StatisticsCommand.intConstants[30] = 0xAF ^ 0xB1;
        StatisticsCommand.intConstants[31] = 0x51 ^ 0x4E;
        StatisticsCommand.intConstants[32] = 0x71 ^ 0x1F ^ (0xC5 ^ 0x8B);
        StatisticsCommand.intConstants[33] = 0x8E ^ 0xAF;
        StatisticsCommand.intConstants[34] = "  ".length() ^ (0xD ^ 0x2D);
        StatisticsCommand.intConstants[35] = 20 + 89 - -1 + 38 ^ 54 + 80 - -3 + 46;
        StatisticsCommand.intConstants[36] = 0xB0 ^ 0x94;
        StatisticsCommand.intConstants[37] = 0xB8 ^ 0x9D;
        StatisticsCommand.intConstants[38] = 0x44 ^ 0x62;
        StatisticsCommand.intConstants[39] = 0x57 ^ 0x70;
        StatisticsCommand.intConstants[40] = 0x54 ^ 0x7C;
        StatisticsCommand.intConstants[41] = 0xA8 ^ 0x81;
        StatisticsCommand.intConstants[42] = 55 + 62 - 80 + 154 ^ 79 + 75 - 131 + 126;
        StatisticsCommand.intConstants[43] = 44 + 108 - 101 + 111 ^ 51 + 9 - -74 + 3;
        StatisticsCommand.intConstants[44] = 0x15 ^ 0x7F ^ (0x5B ^ 0x1D);
        StatisticsCommand.intConstants[45] = 0x18 ^ 0x35;
        StatisticsCommand.intConstants[46] = 0x4C ^ 0x5E ^ (0x8F ^ 0xB3);
        StatisticsCommand.intConstants[47] = 0x14 ^ 0x3B;
        StatisticsCommand.intConstants[48] = 98 + 146 - 118 + 32 ^ 57 + 110 - 101 + 108;
    }

    private static void initStringConstants() {
        // Each line below writes the slot named by the matching int entry, using one of the three
        // decoders, and runs once at class load; any slot not written stays null.
        StatisticsCommand.stringConstants = new String[StatisticsCommand.intConstants[48]];
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[0]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[1]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[2]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[3]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[4]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[5]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[6]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[7]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[8]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[9]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[10]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[11]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[12]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[13]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[14]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[15]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[16]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[17]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[18]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[19]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[20]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[21]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[22]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[23]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[24]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[25]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[26]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[27]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[28]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[29]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[30]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[31]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[32]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[33]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[34]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[35]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[36]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[37]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[38]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[39]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[40]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[41]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[42]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[43]] = StatisticsCommand.xorDecode("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[44]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[45]] = StatisticsCommand.decryptWithDigestKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[46]] = StatisticsCommand.decryptDesTruncatedKey("", "");
        StatisticsCommand.stringConstants[StatisticsCommand.intConstants[47]] = StatisticsCommand.decryptWithDigestKey("", "");
    }
}
