/*
 * Checks one Discord message against caps, advertising and word filters. On a hit, it marks the
 * action blocked, sends the user a private embed quoting the message and deletes the message.
 * perform runs the checks only while the chat filter module is loaded, after fetching the user's
 * member in the main guild; members holding the message-manage permission are never checked.
 * Whitelist, blacklist, advert list and patterns come from the ChatModule captured at
 * construction. Embed texts and split separators sit in the strings table, which is filled at
 * class load by the decode helpers.
 */
package net.galrevik.modules.discord.module.impl.filter.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.chat.ChatModule;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.impl.filter.ChatFilterModule;
import net.galrevik.modules.discord.utils.MessageUtils;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.StringUtils;

public class ChatFilterAction implements IModuleAction {

    private static int[] intConstants;
    private static String[] strings;

    static {
        // initStrings sizes its array with intConstants[11] and indexes every entry through
        // intConstants, and the decode helpers read them too, so this order is required.
        initIntConstants();
        initStrings();
    }

    private final User user;
    private final ChatModule chatModule;
    private Message message;
    /**
     * This is the result read through isBlock. Any check that hits sets it to true, from inside
     * the asynchronous member callback in perform.
     */
    private boolean block;
    /**
     * Stays null until perform's member lookup completes or setMember is called.
     */
    private Member member;

    private static void initIntConstants() {
        intConstants = new int[12];
        intConstants[0] = " ".length() & (" ".length() ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = 76 + 63 - 39 + 84 ^ 69 + 126 - 72 + 66;
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = 197 + 35 - 219 + 185 ^ 86 + 156 - 199 + 151;
        intConstants[6] = (0xF1 ^ 0x9A ^ (0xDC ^ 0xB1));
        intConstants[7] = (0x8C ^ 0x8B ^ (0x90 ^ 0x97) & ~(0x30 ^ 0x37));
        intConstants[8] = 0xAD ^ 0xA5;
        intConstants[9] = (0x8D ^ 0xA2 ^ (0x3A ^ 0x1C));
        intConstants[10] = 0x72 ^ 0x78;
        intConstants[11] = (0x92 ^ 0x99);
    }

    private static void initStrings() {
        strings = new String[intConstants[11]];
        strings[intConstants[0]] = xorDecode("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[3]] = xorDecode("", "");
        strings[intConstants[4]] = decryptCipher("", "");
        strings[intConstants[5]] = decryptCipher("", "");
        strings[intConstants[2]] = xorDecode("", "");
        strings[intConstants[6]] = xorDecode("", "");
        strings[intConstants[7]] = decryptDes("", "");
        strings[intConstants[8]] = decryptDes("", "");
        strings[intConstants[9]] = xorDecode("", "");
        strings[intConstants[10]] = xorDecode("", "");
    }

    /**
     * The ChatModule singleton is read once here, so it must exist before an action is created,
     * because every check calls through it.
     */
    public ChatFilterAction(final User user, final Message message) {
        this.user = user;
        this.message = message;
        this.chatModule = ChatModule.getInstance();
    }

    /**
     * Base64-decodes the input and decrypts it with a key made from the digest of the key string.
     * intConstants[3], set from a two-space length, is Cipher.DECRYPT_MODE. Any exception is
     * printed and null is returned.
     */
    private static String decryptCipher(final String input, final String key) {
        try {
            final MessageDigest sha = MessageDigest.getInstance("");
            final byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            final byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            final byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isBlock() {
        return this.block;
    }

    /**
     * For ordinary values this returns -1, 0 or 1, where 1 is the length of a one-space string. A
     * NaN on either side fails both tests and yields 1. For example, compareDoubles(70.0, 65.0)
     * gives 1.
     */
    private static int compareDoubles(final double n, final double n2) {
        return (n < n2) ? -" ".length() : ((n == n2) ? 0 : " ".length());
    }

    public void setMember(final Member member) {
        this.member = member;
    }

    public ChatModule getChatModule() {
        return this.chatModule;
    }

    public void setBlock(final boolean block) {
        this.block = block;
    }

    /**
     * Base64-decodes the input to text, then XORs each character with one key character. Because n
     * advances with i and is taken modulo the key length, the key repeats: with a three-character
     * key, the fourth character uses the same key position as the first.
     */
    private static String xorDecode(final String input, final String key) {
        final String s = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = intConstants[0];
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        int i = intConstants[0];
        while (i < length) {
            final char c = charArray2[i];
            stringBuilder.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
            ++i;
            if ((71 + 11 - -9 + 37 ^ 63 + 39 - 18 + 48) <= -" ".length()) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Splits the displayed text on strings[intConstants[1]], which String.split treats as a
     * regular expression, then tests each lowercased token. A whitelisted token is passed over.
     * Otherwise the token blocks the message if the IP or advert pattern finds a match anywhere
     * inside it, or if the advertisement set contains it exactly. The first hit ends the scan, so
     * one message gets at most one advert warning.
     */
    private void checkAdvertisement() {
        final String[] split = this.message.getContentDisplay().split(strings[intConstants[1]]);
        final int length = split.length;
        int i = intConstants[0];
        while (i < length) {
            String s = split[i];
            s = s.toLowerCase();
            if (this.chatModule.getWhiteList().contains(s) ? (intConstants[1] != 0) : (intConstants[0] != 0)) {
                // whitelisted words are skipped
                if ((0x4E ^ 0x4A) <= "   ".length()) {
                    return;
                }
            } else if ((this.chatModule.getIpPattern().matcher(s).find() ? (intConstants[1] != 0) : (intConstants[0] != 0))
                    || (this.chatModule.getAdvertPattern().matcher(s).find() ? (intConstants[1] != 0) : (intConstants[0] != 0))
                    || (this.chatModule.getAdvertisements().contains(s) ? (intConstants[1] != 0) : (intConstants[0] != 0))) {
                this.block = (intConstants[1] != 0);
                // Opening the private channel and sending are both queued, so the warning arrives
                // after this method returns. The title is a fixed prefix plus the network name.
                // The text wraps the raw content, mentions unrendered, between two fixed pieces.
                this.user.openPrivateChannel().queue(privateChannel -> privateChannel.sendMessageEmbeds(MessageUtils.getMessageEmbed(this.user, new StringBuilder().append(ChatFilterAction.strings[intConstants[2]]).append(DefaultConstants.NETWORK_NAME).toString(), new StringBuilder().append(ChatFilterAction.strings[intConstants[6]]).append(this.message.getContentRaw()).append(ChatFilterAction.strings[intConstants[7]]).toString()), new MessageEmbed[intConstants[0]]).queue());
                // Deletion is requested without waiting for the warning to be sent.
                this.message.delete().queue();
                return;
            }
            ++i;
            if (((0x1C ^ 0x44) & ~(0xD0 ^ 0x88) & ~((9 ^ 0x2E) & ~(0x8C ^ 0xAB))) != 0) {
                return;
            }
        }
    }

    /**
     * Decrypts with DES, using a key taken from the digest of the key string. Arrays.copyOf cuts
     * that digest to intConstants[8] bytes, or pads it with zero bytes if it is shorter. Failures
     * are printed and return null.
     */
    private static String decryptDes(final String input, final String key) {
        try {
            final MessageDigest sha = MessageDigest.getInstance("");
            final byte[] keyBytes = Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKeySpec);
            final byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            final byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void perform() {
        // If the filter module is not loaded, no check runs and block is set from intConstants[0].
        if (ChatFilterModule.getInstance().isLoaded() ? (intConstants[1] != 0) : (intConstants[0] != 0)) {
            // retrieveMember is queued, so perform returns before any check has run. A caller
            // reading isBlock straight afterwards still sees the earlier value.
            DiscordModule.getInstance().getMainGuild().retrieveMember(this.user).queue(member -> {
                final Permission[] permissions = new Permission[intConstants[1]];
                permissions[intConstants[0]] = Permission.MESSAGE_MANAGE;
                if (!(member.hasPermission(permissions) ? (intConstants[1] != 0) : (intConstants[0] != 0))) {
                    this.member = member;
                    // The checks run in this fixed order, and none reads block first. A message
                    // that is both shouting and advertising therefore gets two warnings and two
                    // delete requests.
                    this.checkCaps();
                    this.checkAdvertisement();
                    this.checkWords();
                }
            });
            return;
        }
        this.block = (intConstants[0] != 0);
    }

    /**
     * Uses the same token loop as checkAdvertisement, but splits on strings[intConstants[0]]. A
     * token blocks only when the blacklist contains it exactly after lowercasing, so a longer word
     * that merely contains a listed word passes. The first listed token ends the scan.
     */
    private void checkWords() {
        final String[] split = this.message.getContentDisplay().split(strings[intConstants[0]]);
        final int length = split.length;
        int i = intConstants[0];
        while (i < length) {
            String s = split[i];
            s = s.toLowerCase();
            if (this.chatModule.getWhiteList().contains(s) ? (intConstants[1] != 0) : (intConstants[0] != 0)) {
                // whitelisted words are skipped
                if (null != null) {
                    return;
                }
            } else if (this.chatModule.getBlackList().contains(s) ? (intConstants[1] != 0) : (intConstants[0] != 0)) {
                this.block = (intConstants[1] != 0);
                this.user.openPrivateChannel().queue(privateChannel -> privateChannel.sendMessageEmbeds(MessageUtils.getMessageEmbed(this.user, new StringBuilder().append(ChatFilterAction.strings[intConstants[8]]).append(DefaultConstants.NETWORK_NAME).toString(), new StringBuilder().append(ChatFilterAction.strings[intConstants[9]]).append(this.message.getContentRaw()).append(ChatFilterAction.strings[intConstants[10]]).toString()), new MessageEmbed[intConstants[0]]).queue());
                this.message.delete().queue();
                return;
            }
            ++i;
            if (((0x16 ^ 5 ^ (0 ^ 0x32)) & (0x5F ^ 0x47 ^ (0x9C ^ 0xA5) ^ -" ".length()))
                    < ((60 + 103 - 16 + 23 ^ 38 + 84 - -10 + 7) & (0xF0 ^ 0x8A ^ (0x2E ^ 0x75) ^ -" ".length()))) {
                return;
            }
        }
    }

    private static boolean isNegative(final int n) {
        return n < 0;
    }

    /**
     * Blocks shouting. The displayed text must be at least intConstants[2] characters long, must
     * not be whitelisted as a whole, and must be at least 65 percent uppercase by
     * StringUtils.getUppercasePercentage.
     */
    private void checkCaps() {
        if (this.message.getContentDisplay().length() < intConstants[2]) {
            return;
        }
        // The whitelist is checked against the entire lowercased message, not per word, so a
        // whitelisted word inside a longer message does not exempt it.
        if (this.chatModule.getWhiteList().contains(this.message.getContentDisplay().toLowerCase()) ? (intConstants[1] != 0) : (intConstants[0] != 0)) {
            return;
        }
        // A value of 70.0 compares to 1, which is not negative, so the message is blocked. Exactly
        // 65.0 compares to 0 and is blocked too, while 64.9 gives -1 and returns here.
        if (isNegative(compareDoubles(StringUtils.getUppercasePercentage(this.message.getContentDisplay()), 65.0))) {
            return;
        }
        this.block = (intConstants[1] != 0);
        // This check has no token loop, so it warns and deletes at most once per message.
        this.user.openPrivateChannel().queue(privateChannel -> privateChannel.sendMessageEmbeds(MessageUtils.getMessageEmbed(this.user, new StringBuilder().append(ChatFilterAction.strings[intConstants[3]]).append(DefaultConstants.NETWORK_NAME).toString(), new StringBuilder().append(ChatFilterAction.strings[intConstants[4]]).append(this.message.getContentRaw()).append(ChatFilterAction.strings[intConstants[5]]).toString()), new MessageEmbed[intConstants[0]]).queue());
        this.message.delete().queue();
    }

    public Member getMember() {
        return this.member;
    }

    public Message getMessage() {
        return this.message;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * The pending checks read this field when the member callback runs. Replacing the message
     * after perform has started changes what they inspect and delete.
     */
    public void setMessage(final Message message) {
        this.message = message;
    }
}
