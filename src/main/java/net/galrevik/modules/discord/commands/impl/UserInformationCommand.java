/*
 * Answers a slash command that takes one user option and replies with an embed describing that
 * user as a member of the main guild: their ID, role mentions, verification state and, when
 * verified, a linked player name. Every displayed text and option name is read from
 * stringConstants, which the static initializer fills once at class load by decoding stored
 * strings through xorDecode, decryptDes or decryptCipher. intConstants maps each index i to i and
 * must be filled before stringConstants, because the string array's size, its slots and the cipher
 * mode all come from it.
 */
package net.galrevik.modules.discord.commands.impl;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.DefaultConstants;

public class UserInformationCommand extends SlashCommand {

    @Override
    public String getName() {
        // Name and description are slots 0 and 1 of the decoded table, resolved once at class load
        // rather than per call.
        return stringConstants[intConstants[0]];
    }

    @Override
    public String getDescription() {
        return stringConstants[intConstants[1]];
    }

    @Override
    public void execute(User user, InteractionHook hook, SlashCommandEvent cmdEvent) {
        DiscordModule discordModule = Core.getInstance().getModuleHandler().get(DiscordModule.class);
        User playerUser = cmdEvent.getOption(stringConstants[intConstants[4]]).getAsUser();
        // Membership is checked against the main guild only; a user outside it yields null, so the
        // method replies with slot 5 and stops before any embed work.
        Member playerMember = discordModule.getMainGuild().getMemberById(playerUser.getId());
        if (isNull(playerMember)) {
            hook.sendMessage(stringConstants[intConstants[5]]).queue();
            return;
        }
        // The title joins an emote mention, looked up by an ID from the module's emote settings,
        // with the network name; the footer credits the invoking user, and the thumbnail is the
        // target's avatar.
        EmbedBuilder builder = new EmbedBuilder()
                .setColor(Color.ORANGE)
                .setTitle(discordModule.getMainGuild().getEmoteById(discordModule.getSettings().getEmotes().getString(stringConstants[intConstants[6]])).getAsMention() + stringConstants[intConstants[7]] + DefaultConstants.NETWORK_NAME)
                .setFooter(DefaultConstants.NETWORK_NAME + stringConstants[intConstants[8]] + cmdEvent.getUser().getName(), cmdEvent.getUser().getAvatarUrl()).setThumbnail(playerUser.getAvatarUrl());

        StringBuilder description = new StringBuilder();
        description.append(stringConstants[intConstants[9]] + playerUser.getId() + stringConstants[intConstants[10]]);
        // Roles are joined with slot 12 as separator, and Collectors.joining keeps encounter order
        // even on a parallel stream, so roles follow the member's role list; a member with no
        // roles gets an empty string between slots 11 and 13.
        description.append(stringConstants[intConstants[11]] + playerMember.getRoles().parallelStream().map(role -> role.getAsMention()).collect(Collectors.joining(stringConstants[intConstants[12]])) + stringConstants[intConstants[13]]);

        boolean isVerified = isUserVerified(playerUser);
        // The flag becomes 1 or 0 and isNonZero turns it back, so a verified user gets slot 15 and
        // any other user gets slot 16.
        description.append(stringConstants[intConstants[14]] + (isNonZero(isVerified ? intConstants[1] : intConstants[0]) ? stringConstants[intConstants[15]] : stringConstants[intConstants[16]]) + stringConstants[intConstants[17]]);

        // getApiPlayer is reached only for verified users, so unverified users never trigger the
        // player lookup.
        if (isVerified) {
            description.append(stringConstants[intConstants[18]] + this.getApiPlayer(playerUser).getName());
        }

        // intConstants[1] != 0 is true, so the field is added inline.
        builder.addField(playerUser.getName(), description.toString(), intConstants[1] != 0);
        hook.sendMessageEmbeds(builder.build()).queue();
    }

    @Override
    public List<String> initAliases() {
        return new ArrayList<>();
    }

    @Override
    public List<OptionData> initOptionData() {
        List<OptionData> list = new ArrayList<>();
        // Slots 2 and 3 give the option's name and description; the final true marks the user
        // option as required.
        list.add(new OptionData(OptionType.USER, stringConstants[intConstants[2]], stringConstants[intConstants[3]], intConstants[1] != 0));
        return list;
    }

    @Override
    public List<SlashSubCommand> initSlashSubCommands() {
        return new ArrayList<>();
    }

    @Override
    public boolean isEphemeral() {
        // 0 != 0 evaluates to false, so this command reports itself as not ephemeral.
        return intConstants[0] != 0;
    }

    private static String decryptDes(String encryptedData, String secret) {
        try {
            // Arrays.copyOf cuts the secret's digest to 8 bytes, the key length DES takes; the
            // mode argument 2 equals Cipher.DECRYPT_MODE.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from bad Base64 input to an unavailable algorithm, is printed and
            // becomes a null result, so the matching stringConstants slot holds null.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptCipher(String encryptedData, String secret) {
        try {
            // Unlike decryptDes, the full digest is used as the key without trimming; both methods
            // Base64-decode the data before decrypting it.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String xorDecode(String input, String key) {
        // The input is Base64-decoded to UTF-8 text first, then each char is XORed with the key
        // char at ki modulo the key length; with a three-char key, input chars 0, 1, 2 and 3 use
        // key chars 0, 1, 2 and 0.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keys = key.toCharArray();
        int ki = intConstants[0];
        for (char c : input.toCharArray()) {
            sb.append((char) (c ^ keys[ki % keys.length]));
            ki++;
        }
        return sb.toString();
    }

    /**
     * Static and shared by every instance; both arrays are filled only by the static block below.
     */
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        // Order matters: initStringConstants and the decode helpers index intConstants, so running
        // them first would hit a null array.
        initIntConstants();
        initStringConstants();
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isNonZero(int val) {
        return val != 0;
    }

    private static void initStringConstants() {
        // Size 19 holds slots 0 through 18, and each of those slots is assigned below.
        stringConstants = new String[intConstants[19]];
        stringConstants[intConstants[0]] = xorDecode("", "");
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[2]] = xorDecode("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptCipher("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = decryptCipher("", "");
        stringConstants[intConstants[8]] = xorDecode("", "");
        stringConstants[intConstants[9]] = decryptDes("", "");
        stringConstants[intConstants[10]] = decryptCipher("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[12]] = decryptCipher("", "");
        stringConstants[intConstants[13]] = decryptCipher("", "");
        stringConstants[intConstants[14]] = decryptDes("", "");
        stringConstants[intConstants[15]] = decryptDes("", "");
        stringConstants[intConstants[16]] = decryptCipher("", "");
        stringConstants[intConstants[17]] = decryptDes("", "");
        stringConstants[intConstants[18]] = decryptCipher("", "");
    }

    private static void initIntConstants() {
        // Twenty entries, each equal to its index, so intConstants[i] reads as i everywhere in the
        // class.
        intConstants = new int[20];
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
    }
}
