/*
 * Answers a Discord slash command by showing one clan's details as an embed. execute accepts at
 * most one supplied option: a Discord user, a player name, or a clan name (two options resolve a
 * clan name the same way), falling back to the caller's own account. It resolves that choice to a
 * Clan and passes it to sendClanMessage, which builds the embed and queues it on the event's hook.
 * Every option name, reply text and field label comes from stringTable, which the static
 * initializer fills once at class load by running each entry through one of three decoding
 * helpers, indexed through intConstants. initIntConstants must run before initStringTable because
 * the table length, every index and the helpers' numeric cipher arguments are read from
 * intConstants.
 */
package net.galrevik.modules.discord.commands.impl;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.DatabaseClan;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.DefaultConstants;

public class ClanCommand extends SlashCommand {

    /**
     * Holds 44 entries where each slot stores its own index (0 to 43); every table index, the
     * table length and the numeric cipher arguments are read through it, so it must be filled
     * before anything touches stringTable.
     */
    private static int[] intConstants;

    static {
        // Order matters here: initStringTable sizes the table with intConstants[43] and the
        // decoders read intConstants[0], [2] and [8], so swapping these two calls would throw a
        // NullPointerException during class initialization.
        initIntConstants();
        initStringTable();
    }

    @Override
    public List<OptionData> initOptionData() {
        // All four options are declared not required, so the command can run with none of them and
        // execute falls through to the caller's own clan. Each option takes its name and
        // description from consecutive table pairs: 2 and 3, 4 and 5, 6 and 7, 8 and 9.
        List<OptionData> list = new ArrayList<>();
        list.add(new OptionData(OptionType.USER, stringTable[intConstants[2]], stringTable[intConstants[3]], false));
        list.add(new OptionData(OptionType.STRING, stringTable[intConstants[4]], stringTable[intConstants[5]], false));
        list.add(new OptionData(OptionType.STRING, stringTable[intConstants[6]], stringTable[intConstants[7]], false));
        list.add(new OptionData(OptionType.STRING, stringTable[intConstants[8]], stringTable[intConstants[9]], false));
        return list;
    }

    @Override
    public List<SlashSubCommand> initSlashSubCommands() {
        // There are no subcommands; the options alone select the lookup mode.
        return new ArrayList<>();
    }

    @Override
    public List<String> initAliases() {
        return new ArrayList<>();
    }

    @Override
    public void execute(User user, InteractionHook interactionHook, SlashCommandEvent event) {
        // At most one option may be supplied; with two or more, for example a user and a clan
        // name, the command replies with an error text instead of choosing one.
        if(event.getOptions().size() > 1){
            interactionHook.sendMessage(stringTable[intConstants[10]]).queue();
            return;
        }
        // The branches are tried in order, user option first, so the first option found present
        // decides the lookup path.
        if(event.getOption(stringTable[intConstants[11]]) != null){
            User discordUser = event.getOption(stringTable[intConstants[12]]).getAsUser();
            // A mentioned Discord user must be verified before an APIPlayer is fetched for them;
            // an unverified user ends the command here.
            if(!isUserVerified(discordUser)){
                sendNoVerifyMessage(event, true);
                return;
            }

            APIPlayer apiPlayer = getApiPlayer(discordUser);
            if(!apiPlayer.isInClan()){
                interactionHook.sendMessage(stringTable[intConstants[13]]).queue();
                return;
            }
            sendClanMessage(event, apiPlayer.getClan());
        } else if(event.getOption(stringTable[intConstants[14]]) != null){
            // Resolves the player from the given name string through the unique id fetcher; a null
            // result means no such player and ends with an error reply.
            APIPlayer apiPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(event.getOption(stringTable[intConstants[15]]).getAsString(), false);
            if(apiPlayer == null){
                interactionHook.sendMessage(stringTable[intConstants[16]]).queue();
                return;
            }
            if(!apiPlayer.isInClan()){
                interactionHook.sendMessage(stringTable[intConstants[17]]).queue();
                return;
            }
            sendClanMessage(event, apiPlayer.getClan());
        } else if(event.getOption(stringTable[intConstants[18]]) != null){
            // Zero doubles as "not found": it stays 0 unless the clan adapter reports a matching
            // record, and an id of 0 is treated as missing.
            int clanid = 0;

            // The input is lowercased before the lookup, so "Wolves" and "wolves" search for the
            // same value.
            String clanname = event.getOption(stringTable[intConstants[19]]).getAsString().toLowerCase();

            // exists is checked first so that getModel is only called when a record matches the
            // string finder over the lowercased name.
            if(Core.getInstance().getAdapterHandler().getClanAdapter().exists(Finder.stringFinder(stringTable[intConstants[20]], clanname))) {
                DatabaseClan databaseclan = Core.getInstance().getAdapterHandler().getClanAdapter().getModel(Finder.stringFinder(stringTable[intConstants[21]], clanname));
                clanid = databaseclan.getId();
            }
            if(clanid == 0) {
                interactionHook.sendMessage(stringTable[intConstants[22]]).queue();
                return;
            }

            // The database record only supplies the id; the Clan that is shown comes from
            // ClanModule's own lookup by that id.
            Clan clan = ClanModule.getInstance().getClan(clanid);

            sendClanMessage(event, clan);
        } else if(event.getOption(stringTable[intConstants[23]]) != null){
            // Same flow as the previous branch, with its option name, finder fields and error text
            // taken from table entries 24 to 27.
            int clanid = 0;

            String clanname = event.getOption(stringTable[intConstants[24]]).getAsString().toLowerCase();

            if(Core.getInstance().getAdapterHandler().getClanAdapter().exists(Finder.stringFinder(stringTable[intConstants[25]], clanname))) {
                DatabaseClan databaseclan = Core.getInstance().getAdapterHandler().getClanAdapter().getModel(Finder.stringFinder(stringTable[intConstants[26]], clanname));
                clanid = databaseclan.getId();
            }
            if(clanid == 0) {
                interactionHook.sendMessage(stringTable[intConstants[27]]).queue();
                return;
            }

            Clan clan = ClanModule.getInstance().getClan(clanid);

            sendClanMessage(event, clan);
        } else {
            // With no option at all, the caller's own Discord account is used, under the same
            // verification and clan membership checks as the user option.
            if(!isUserVerified(event.getUser())){
                sendNoVerifyMessage(event);
                return;
            }
            APIPlayer apiPlayer = getApiPlayer(event.getUser());
            if(!apiPlayer.isInClan()){
                interactionHook.sendMessage(stringTable[intConstants[28]]).queue();
                return;
            }

            sendClanMessage(event, apiPlayer.getClan());
        }
    }

    private void sendClanMessage(SlashCommandEvent event, Clan clan){
        // The Discord module supplies the main guild and the settings holding the emote id used in
        // the title.
        DiscordModule module = Core.getInstance().getModuleHandler().get(DiscordModule.class);

        // The title puts the guild emote, looked up by an id read from the module settings, before
        // the network name; the thumbnail and footer use the caller's avatar and name, not anyone
        // from the clan.
        EmbedBuilder embedBuilder = new EmbedBuilder()
                .setColor(Color.YELLOW)
                .setThumbnail(event.getUser().getAvatarUrl())
                .setTitle(module.getMainGuild().getEmoteById(module.getSettings().getEmotes().getString(stringTable[intConstants[29]])).getAsMention() + stringTable[intConstants[30]] + DefaultConstants.NETWORK_NAME)
                .setFooter(DefaultConstants.NETWORK_NAME + stringTable[intConstants[31]] + event.getUser().getName(), event.getUser().getAvatarUrl());
        // Inline fields carry the clan's name, tag, color name, invite type name, level followed
        // by a table suffix, the number of ranks in its database record, and the leader's name.
        embedBuilder.addField(stringTable[intConstants[32]], clan.getName(), true);
        embedBuilder.addField(stringTable[intConstants[33]], clan.getTag(), true);
        embedBuilder.addField(stringTable[intConstants[34]], clan.getColor().getName(), true);
        embedBuilder.addField(stringTable[intConstants[35]], clan.getInviteType().getName(), true);
        embedBuilder.addField(stringTable[intConstants[36]], clan.getLevel() + stringTable[intConstants[37]], true);
        embedBuilder.addField(stringTable[intConstants[38]], String.valueOf(clan.getDatabaseClan().getRanks().size()), true);
        // The leader UUID is resolved to a display name through the fetcher rather than read from
        // the clan.
        embedBuilder.addField(stringTable[intConstants[39]], Core.getInstance().getUniqueIdFetcher().fetchName(clan.getLeader(), true), true);

        // Member names without the leader, joined with a separator
        StringBuilder members = new StringBuilder();
        // The first name replaces the empty builder and later names are prefixed with the
        // separator, so members A, leader L and B give "A", separator, "B" with no leading
        // separator.
        for(UUID member : clan.getMembers()){
            if(member.equals(clan.getLeader())) continue;
            if(members.length() == 0){
                members = new StringBuilder(Core.getInstance().getUniqueIdFetcher().fetchName(member, true));
            } else {
                members.append(stringTable[intConstants[40]]).append(Core.getInstance().getUniqueIdFetcher().fetchName(member, true));
            }
        }

        // The header count subtracts one, matching the skipped leader when the leader is listed
        // among the members; five members including the leader show as 4.
        embedBuilder.addField(stringTable[intConstants[41]] + (clan.getMembers().size() - 1) + stringTable[intConstants[42]], String.valueOf(members), true);
        // The embed is queued asynchronously on the event's hook, so execute returns before it is
        // delivered.
        event.getHook().sendMessageEmbeds(embedBuilder.build()).queue();
    }

    /**
     * Derives a DES key by hashing the UTF-8 passphrase and keeping the first eight bytes
     * (intConstants[8]), the key length DES takes. The Base64 text is decoded to bytes, run
     * through the cipher in the mode given by intConstants[2], and read back as UTF-8. Any failure
     * prints the stack trace and returns null, leaving that table entry null.
     */
    private static String decryptDes(String encryptedText, String passphrase) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(passphrase.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, but keeps the whole digest as the key with no truncation, so the key
     * length is whatever the digest produces; errors likewise print the stack trace and return
     * null.
     */
    private static String decryptWithDigestKey(String encryptedText, String passphrase) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(passphrase.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text and XORs each character with the key character at
     * keyIndex modulo the key length, starting at intConstants[0], which is 0. With a
     * three-character key, the fifth character (index 4) uses key[1]. Unlike the cipher helpers it
     * has no try block, so malformed Base64 throws during class initialization.
     */
    private static String xorDecode(String input, String key) {
        String decodedInput = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        int keyIndex = intConstants[0];

        for (char c : decodedInput.toCharArray()) {
            output.append((char) (c ^ key.toCharArray()[keyIndex % key.length()]));
            keyIndex++;
        }

        return output.toString();

    }
    private static void initIntConstants() {
        // 44 slots, 0 through 43; slot 43 is used only as the string table length.
        intConstants = new int[44];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
        intConstants[16] = 16;
        intConstants[17] = 17;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 20;
        intConstants[21] = 21;
        intConstants[22] = 22;
        intConstants[23] = 23;
        intConstants[24] = 24;
        intConstants[25] = 25;
        intConstants[26] = 26;
        intConstants[27] = 27;
        intConstants[28] = 28;
        intConstants[29] = 29;
        intConstants[30] = 30;
        intConstants[31] = 31;
        intConstants[32] = 32;
        intConstants[33] = 33;
        intConstants[34] = 34;
        intConstants[35] = 35;
        intConstants[36] = 36;
        intConstants[37] = 37;
        intConstants[38] = 38;
        intConstants[39] = 39;
        intConstants[40] = 40;
        intConstants[41] = 41;
        intConstants[42] = 42;
        intConstants[43] = 43;
    }
    /**
     * Declared without an initializer, which matters because it appears after the static block: an
     * initializer here would run after initStringTable and overwrite the filled table.
     */
    private static String[] stringTable;

    private static void initStringTable() {
        // Length 43 covers indices 0 to 42, the last one used by sendClanMessage; a new entry
        // needs both a larger length and a matching intConstants slot.
        stringTable = new String[intConstants[43]];
        // Each entry goes through one of the three helpers; the cipher helpers return null on
        // failure, so a failed entry surfaces later as a null option name, label or message text.
        stringTable[intConstants[0]] = decryptWithDigestKey("", "");
        stringTable[intConstants[1]] = decryptDes("", "");
        stringTable[intConstants[2]] = decryptDes("", "");
        stringTable[intConstants[3]] = xorDecode("", "");
        stringTable[intConstants[4]] = decryptWithDigestKey("", "");
        stringTable[intConstants[5]] = decryptWithDigestKey("", "");
        stringTable[intConstants[6]] = decryptWithDigestKey("", "");
        stringTable[intConstants[7]] = decryptDes("", "");
        stringTable[intConstants[8]] = decryptWithDigestKey("", "");
        stringTable[intConstants[9]] = decryptWithDigestKey("", "");
        stringTable[intConstants[10]] = decryptDes("", "");
        stringTable[intConstants[11]] = decryptWithDigestKey("", "");
        stringTable[intConstants[12]] = decryptWithDigestKey("", "");
        stringTable[intConstants[13]] = decryptWithDigestKey("", "");
        stringTable[intConstants[14]] = decryptDes("", "");
        stringTable[intConstants[15]] = xorDecode("", "");
        stringTable[intConstants[16]] = decryptDes("", "");
        stringTable[intConstants[17]] = xorDecode("", "");
        stringTable[intConstants[18]] = decryptWithDigestKey("", "");
        stringTable[intConstants[19]] = xorDecode("", "");
        stringTable[intConstants[20]] = decryptDes("", "");
        stringTable[intConstants[21]] = xorDecode("", "");
        stringTable[intConstants[22]] = decryptWithDigestKey("", "");
        stringTable[intConstants[23]] = decryptDes("", "");
        stringTable[intConstants[24]] = decryptWithDigestKey("", "");
        stringTable[intConstants[25]] = decryptDes("", "");
        stringTable[intConstants[26]] = decryptDes("", "");
        stringTable[intConstants[27]] = decryptWithDigestKey("", "");
        stringTable[intConstants[28]] = xorDecode("", "");
        stringTable[intConstants[29]] = decryptWithDigestKey("", "");
        stringTable[intConstants[30]] = decryptDes("", "");
        stringTable[intConstants[31]] = decryptDes("", "");
        stringTable[intConstants[32]] = decryptWithDigestKey("", "");
        stringTable[intConstants[33]] = decryptWithDigestKey("", "");
        stringTable[intConstants[34]] = decryptWithDigestKey("", "");
        stringTable[intConstants[35]] = decryptDes("", "");
        stringTable[intConstants[36]] = xorDecode("", "");
        stringTable[intConstants[37]] = xorDecode("", "");
        stringTable[intConstants[38]] = xorDecode("", "");
        stringTable[intConstants[39]] = decryptDes("", "");
        stringTable[intConstants[40]] = decryptWithDigestKey("", "");
        stringTable[intConstants[41]] = decryptWithDigestKey("", "");
        stringTable[intConstants[42]] = decryptWithDigestKey("", "");
    }

    @Override
    public String getName() {
        // The command's name and description are table entries 0 and 1, read on each call.
        return stringTable[intConstants[0]];
    }

    @Override
    public String getDescription() {
        return stringTable[intConstants[1]];
    }

    @Override
    public boolean isEphemeral() {
        return false;
    }
}
