/*
 * Handles a Discord slash subcommand that replies with one orange embed summarising the cloud
 * network. The first field lists each cached wrapper with its host, memory and CPU, two blank
 * fields follow, and the last field lists the services of each group that has online services. The
 * reply goes out through the interaction hook. The name, permission, description, alias and every
 * text fragment come from a static string table. That table is built once at class load by three
 * decoding helpers, indexed through an int table that must be filled first.
 */
package net.galrevik.modules.discord.commands.impl.cloud;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;
import eu.thesimplecloud.api.wrapper.IWrapperInfo;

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
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.MathUtils;

/**
 * All accessors read the static string table, which the static initializer fills before any
 * instance can exist.
 */
public class CloudListCommand extends SlashSubCommand {

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getDescription() {
        return strings[2];
    }

    @Override
    public List<String> initAliases() {
        // Arrays.asList gives a fixed-size list holding the single alias.
        return Arrays.asList(
                strings[3]
        );
    }

    @Override
    public boolean isEphemeral() {
        return true;
    }

    @Override
    public String getPermission() {
        return strings[1];
    }

    @Override
    public List<OptionData> initSubOptionData() {
        // The subcommand takes no options; each call returns a new empty list.
        return new ArrayList<>();
    }

    public CloudListCommand(SlashCommand module) {
        super(module);
    }

    @Override
    public void execute(User user, InteractionHook channel, SlashCommandEvent event) {
        // The emote id is read from the settings under the key strings[4] and must resolve in the
        // main guild, because the lookup result is dereferenced directly. The footer uses the
        // invoking user's name and avatar.
        EmbedBuilder embedBuilder = new EmbedBuilder()
                .setColor(Color.ORANGE)
                .setTitle(DiscordModule.getInstance().getMainGuild().getEmoteById(DiscordModule.getInstance().getSettings().getEmotes().getString(strings[4])).getAsMention() + strings[5] + DefaultConstants.NETWORK_NAME)
                .setFooter(DefaultConstants.NETWORK_NAME + strings[6] + event.getUser().getName(), event.getUser().getAvatarUrl());

        //region Wrappers
        StringBuilder wrapperBuilder = new StringBuilder();

        // Iterates the wrapper manager's cached objects, so only wrappers currently in that cache
        // are listed.
        for (IWrapperInfo wrapperInfo : CloudAPI.getInstance().getWrapperManager().getAllCachedObjects()) {
        // The separator is added only when the builder already holds text, so it falls between
        // entries: three wrappers give two separators and none leads.
        if(!wrapperBuilder.toString().isEmpty()) wrapperBuilder.append(strings[7]);
        // Used and max memory are appended as reported, while CPU usage first passes through
        // MathUtils.roundToHalf.
        wrapperBuilder.append(strings[8] + wrapperInfo.getName() + strings[9] + wrapperInfo.getHost() + strings[10] + wrapperInfo.getUsedMemory() + strings[11] + wrapperInfo.getMaxMemory() + strings[12] + MathUtils.roundToHalf(wrapperInfo.getCpuUsage()) + strings[13]);

        }
        // The count in the heading comes from querying the cache again, not from counting the
        // appended lines.
        embedBuilder.addField(strings[14] + CloudAPI.getInstance().getWrapperManager().getAllCachedObjects().size() + strings[15], wrapperBuilder.toString(), true);

        // Two blank inline fields follow the inline wrapper field, so the groups field is placed
        // after them.
        embedBuilder.addBlankField(true);
        embedBuilder.addBlankField(true);

        //endregion

        //region Groups

        StringBuilder groupBuilder = new StringBuilder();
        for (ICloudServiceGroup group : CloudAPI.getInstance().getCloudServiceGroupManager().getAllCachedObjects()) {
            // A fresh builder per group keeps each group's service lines separate until they are
            // joined below.
            StringBuilder serviceBuilder = new StringBuilder();
            // A group with no online service is skipped entirely and adds no text or separator,
            // yet it still counts in the heading built after the loop.
            if (group.getOnlineServiceCount() == 0) continue;
            // Once a group qualifies, all of its services are listed, not only the online ones.
            for (ICloudService service : group.getAllServices()) {
                if(!serviceBuilder.toString().isEmpty()) serviceBuilder.append(strings[16]);

                serviceBuilder.append(strings[17] + service.getName() + strings[18] + service.getOnlineCount() + strings[19] + service.getMaxPlayers() + strings[20] + service.getMaxMemory() + strings[21]);

            }

            // The group separator goes only between kept groups. With groups A (2 online), B (0)
            // and C (1), the text is A's services, the separator, then C's services.
            if (!groupBuilder.toString().isEmpty())
                groupBuilder.append(strings[22] + strings[23]);
            groupBuilder.append(serviceBuilder.toString());
        }
        embedBuilder.addField(strings[24] + CloudAPI.getInstance().getCloudServiceGroupManager().getAllCachedObjects().size() + strings[25], groupBuilder.toString(), true);

        // A single embed holds both sections; queue() sends it asynchronously.
        channel.sendMessageEmbeds(embedBuilder.build()).queue();

        //endregion
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key repeated
     * cyclically. With a key of length 3, input index 4 uses key index 4 % 3 = 1. The counters i
     * and j advance together, so j only differs from i through the modulo.
     */
    private static String decodeXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keys = key.toCharArray();
        // intConstants[0] is 0, so both counters start at the first character.
        int j = intConstants[0];
        char[] inputs = input.toCharArray();
        int n = inputs.length;
        int i = intConstants[0];
        while (isLessThan(i, n)) {
            char charInput = inputs[i];
            char xorKey = keys[j % keys.length];
            builder.append((char) (charInput ^ xorKey));
            j++;
            i++;
        }
        return String.valueOf(builder);
    }

    private static String decryptDes(String encryptedText, String key) {
        try {
            // The digest of the key is cut or zero-padded by Arrays.copyOf to intConstants[8] = 8
            // bytes to form the DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKeySpec);
            String decryptedText = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decryptedText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static String decryptAes(String input, String key) {
        try {
            // Unlike decryptDes, the full digest is used as key material without truncation.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 again means decryption.
            cipher.init(intConstants[2], secretKeySpec);
            String decryptedText = new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decryptedText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

 

    /**
     * Each entry equals its own index, so intConstants[k] is simply k.
     */
    private static int[] intConstants;
    /**
     * Holds 26 entries; every index from 0 to 25 is assigned in initStrings.
     */
    private static String[] strings;

    static {
        // initInts must run first: initStrings reads intConstants for the array size and every
        // index, and the decoders read it too. Reversing the order would fail at class load.
        CloudListCommand.initInts();
        CloudListCommand.initStrings();
    }

    private static void initStrings() {
        // The size intConstants[26] = 26 matches the 26 assignments below.
        strings = new String[intConstants[26]];
        // Each slot is filled by one of the three decoders. A slot whose decryption fails stays
        // null rather than stopping class initialisation.
        CloudListCommand.strings[intConstants[0]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[1]] = CloudListCommand.decodeXor("", "");
        CloudListCommand.strings[intConstants[2]] = CloudListCommand.decodeXor("", "");
        CloudListCommand.strings[intConstants[3]] = CloudListCommand.decryptAes("", "");
        CloudListCommand.strings[intConstants[4]] = CloudListCommand.decodeXor("", "");
        CloudListCommand.strings[intConstants[5]] = CloudListCommand.decodeXor("", "");
        CloudListCommand.strings[intConstants[6]] = CloudListCommand.decodeXor("", "");
        CloudListCommand.strings[intConstants[7]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[8]] = CloudListCommand.decodeXor("", "");
        CloudListCommand.strings[intConstants[9]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[10]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[11]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[12]] = CloudListCommand.decryptAes("", "");
        CloudListCommand.strings[intConstants[13]] = CloudListCommand.decodeXor("", "");
        CloudListCommand.strings[intConstants[14]] = CloudListCommand.decryptAes("", "");
        CloudListCommand.strings[intConstants[15]] = CloudListCommand.decodeXor("", "");
        CloudListCommand.strings[intConstants[16]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[17]] = CloudListCommand.decryptAes("", "");
        CloudListCommand.strings[intConstants[18]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[19]] = CloudListCommand.decryptAes("", "");
        CloudListCommand.strings[intConstants[20]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[21]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[22]] = CloudListCommand.decodeXor("", "");
        CloudListCommand.strings[intConstants[23]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[24]] = CloudListCommand.decryptDes("", "");
        CloudListCommand.strings[intConstants[25]] = CloudListCommand.decryptAes("", "");
    }

    private static void initInts() {
        // 27 entries cover indexes 0 to 25 plus the value 26 used as the string table's size.
        intConstants = new int[27];
        CloudListCommand.intConstants[0] = 0;
        CloudListCommand.intConstants[1] = 1;
        CloudListCommand.intConstants[2] = 2;
        CloudListCommand.intConstants[3] = 3;
        CloudListCommand.intConstants[4] = 4;
        CloudListCommand.intConstants[5] = 5;
        CloudListCommand.intConstants[6] = 6;
        CloudListCommand.intConstants[7] = 7;
        CloudListCommand.intConstants[8] = 8;
        CloudListCommand.intConstants[9] = 9;
        CloudListCommand.intConstants[10] = 10;
        CloudListCommand.intConstants[11] = 11;
        CloudListCommand.intConstants[12] = 12;
        CloudListCommand.intConstants[13] = 13;
        CloudListCommand.intConstants[14] = 14;
        CloudListCommand.intConstants[15] = 15;
        CloudListCommand.intConstants[16] = 16;
        CloudListCommand.intConstants[17] = 17;
        CloudListCommand.intConstants[18] = 18;
        CloudListCommand.intConstants[19] = 19;
        CloudListCommand.intConstants[20] = 20;
        CloudListCommand.intConstants[21] = 21;
        CloudListCommand.intConstants[22] = 22;
        CloudListCommand.intConstants[23] = 23;
        CloudListCommand.intConstants[24] = 24;
        CloudListCommand.intConstants[25] = 25;
        CloudListCommand.intConstants[26] = 26;
    }



}
