/*
 * Opens and closes a pair of Discord text channels by time of day, using a BungeeCord repeating
 * task. load reads this module's settings document, marks the module loaded from its enabled flag
 * and starts the task. Every ten seconds on the main proxy, the task formats the current time and
 * tests it against two exact table entries. Otherwise it reads an hour and swaps public
 * permissions, posts embeds and rewrites both topics, but only when the day channel's open marker
 * disagrees with that hour. All text, patterns and keys come from a static table that loadStrings
 * fills once at class initialization through three decoding helpers.
 */
package net.galrevik.modules.discord.module.impl.daynight;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.TextChannel;
import net.md_5.bungee.BungeeCord;
import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.utils.MessageUtils;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.Checks;
import net.galrevik.serverapi.utils.common.DefaultConstants;

import org.bson.Document;

public class DayNightChatModule extends DiscordModule {

    /**
     * Filled from the module settings in load; holds the default, day and night channel ids and
     * the enabled flag.
     */
    private DayNightSettings settings;
    /**
     * Set to the last instance whose load ran, and stays null until then.
     */
    private static DayNightChatModule instance;
    // Encoded string table, decoded once when the class is initialized
    private static String[] strings;

    static {
        loadStrings();
    }

    @Override
    public void load() {
        instance = this;
        this.settings = new DayNightSettings();
        this.settings.readFromDocument(getDiscordModule().getSettings().getModuleSettings().get(strings[0], Document.class));
        this.setLoaded(this.settings.isEnabled());
        this.timer();
    }

    @Override
    public void unload() {
        this.setLoaded(false);
    }

    /**
     * When the module is not loaded this returns the default channel. Otherwise it returns the day
     * channel if that channel's topic holds the open marker, else the night channel, so the answer
     * follows whatever the timer last wrote into the topic.
     */
    public TextChannel getActive() {
        if(!this.isLoaded()) {
            TextChannel channel = getDiscordModule().getJda().getTextChannelById(this.settings.getDefaultChannelId());
            Checks.notNull(channel, strings[1]);
            return channel;
        }
        return this.isChannelOpen(this.getDayChannel()) ? this.getDayChannel() : this.getNightChannel();
    }

    /**
     * When the module is not loaded this falls back to the default channel id, so callers still
     * get a channel from a disabled module.
     */
    public TextChannel getDayChannel() {
        if(!this.isLoaded()) {
            TextChannel channel = getDiscordModule().getJda().getTextChannelById(this.settings.getDefaultChannelId());
            Checks.notNull(channel, strings[2]);
            return channel;
        }
        TextChannel channel = getDiscordModule().getJda().getTextChannelById(this.settings.getDayChatChannelId());
        Checks.notNull(channel, strings[3]);
        return channel;
    }

    /**
     * Mirrors getDayChannel: it uses the default channel when not loaded, else the configured
     * night channel id, and each lookup is passed to Checks.notNull with its own table message.
     */
    public TextChannel getNightChannel() {
        if(!this.isLoaded()) {
            TextChannel channel = getDiscordModule().getJda().getTextChannelById(this.settings.getDefaultChannelId());
            Checks.notNull(channel, strings[4]);
            return channel;
        }
        TextChannel channel = getDiscordModule().getJda().getTextChannelById(this.settings.getNightChatChannelId());
        Checks.notNull(channel, strings[5]);
        return channel;
    }

    public DayNightSettings getSettings() {
        return settings;
    }

    public static DayNightChatModule getInstance() {
        return instance;
    }

    /**
     * The open state lives only in the topic text: a channel counts as open while its topic
     * contains table entry 6, so the topic rewrites in the timer are what flip this result.
     */
    private boolean isChannelOpen(TextChannel channel) {
        return channel.getTopic().contains(strings[6]);
    }

    @Override
    public EventHandler getEventHandler() {
        return null;
    }

    private void timer() {
        // The task is scheduled only if the module is loaded, a main guild exists and both
        // channels resolve. The two channels are captured here once, so a running task keeps using
        // them until restart.
        if(!this.isLoaded()) return;
        if(Objects.isNull(getDiscordModule().getMainGuild())) return;
        TextChannel channel = this.getDayChannel();
        if(Objects.isNull(channel)) return;
        TextChannel nightChannel = this.getNightChannel();
        if(Objects.isNull(nightChannel)) return;
        BungeeCord.getInstance().getScheduler().schedule(Core.getInstance().bungee().getPlugin(), () -> {
            // Every proxy schedules the task, but only the one flagged as main goes on, so the
            // permission swap runs from a single place.
            if(!Core.getInstance().isMainProxy()) return;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strings[7]);
            Date resultdate = new Date(System.currentTimeMillis());
            // The two exact-time matches are tested before any hour parsing, and a match skips the
            // hour-based switch for that tick.
            if(simpleDateFormat.format(resultdate).equalsIgnoreCase(strings[8])) {
                channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(channel.getGuild().getSelfMember().getUser(), strings[9] + DefaultConstants.NETWORK_NAME, strings[10] + channel.getAsMention() + strings[11]));
            } else if(simpleDateFormat.format(resultdate).equalsIgnoreCase(strings[12])) {
                nightChannel.sendMessageEmbeds(MessageUtils.getMessageEmbed(channel.getGuild().getSelfMember().getUser(), strings[13] + DefaultConstants.NETWORK_NAME, strings[14] + nightChannel.getAsMention() + strings[15]));
            } else {
                // Takes the text before the first table entry 16 in the formatted time as an
                // integer hour. For example, 21 falls in the day range below, while 22 and 7 go to
                // the night branch.
                int hour = Integer.parseInt(simpleDateFormat.format(resultdate).split(strings[16])[0]);
                if(hour < 22 && hour >= 8) {
                    // Repeats the outer range test, so for hours 8 through 21 this body always
                    // runs.
                    if(hour < 22 && hour >= 8) {
                        try {
                            // Acts only when the day channel is not yet open, so ticks after a
                            // switch do nothing until the hour crosses the boundary again.
                            if(!this.isChannelOpen(channel)) {
                                channel.putPermissionOverride(channel.getGuild().getPublicRole()).setAllow(Permission.MESSAGE_SEND).setDeny(Permission.VIEW_CHANNEL).queue();
                                channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(channel.getGuild().getSelfMember().getUser(), strings[29] + DefaultConstants.NETWORK_NAME, strings[30] + channel.getAsMention() + strings[31] + nightChannel.getAsMention() + strings[32] + DefaultConstants.NETWORK_NAME + strings[33])).queue();
                                nightChannel.putPermissionOverride(nightChannel.getGuild().getPublicRole()).setDeny(Permission.MESSAGE_SEND, Permission.VIEW_CHANNEL).queue();
                                nightChannel.sendMessageEmbeds(MessageUtils.getMessageEmbed(channel.getGuild().getSelfMember().getUser(), strings[34] + DefaultConstants.NETWORK_NAME, strings[35] + nightChannel.getAsMention() + strings[36] + nightChannel.getAsMention() + strings[37] + DefaultConstants.NETWORK_NAME + strings[38])).queue();
                                // The topics are rewritten after the permission and message
                                // requests. The day topic gains the marker that isChannelOpen
                                // checks, which stops this branch from repeating on the next tick.
                                nightChannel.getManager().setTopic(nightChannel.getTopic().replaceAll(strings[39], strings[40])).queue();
                                channel.getManager().setTopic(channel.getTopic().replaceAll(strings[41], strings[42])).queue();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Night branch, the mirror of the day branch: it acts only while the day
                        // channel still counts as open, then closes it for the public role and
                        // opens the night channel.
                        if(this.isChannelOpen(channel)) {
                            channel.putPermissionOverride(channel.getGuild().getPublicRole()).setDeny(Permission.MESSAGE_SEND, Permission.VIEW_CHANNEL).queue();
                            channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(channel.getGuild().getSelfMember().getUser(), strings[17] + DefaultConstants.NETWORK_NAME, strings[18] + nightChannel.getAsMention() + strings[19] + channel.getAsMention() + strings[20])).queue();
                            nightChannel.putPermissionOverride(nightChannel.getGuild().getPublicRole()).setAllow(Permission.MESSAGE_SEND).deny(Permission.VIEW_CHANNEL).queue();
                            nightChannel.sendMessageEmbeds(MessageUtils.getMessageEmbed(channel.getGuild().getSelfMember().getUser(), strings[21] + DefaultConstants.NETWORK_NAME, strings[22] + nightChannel.getAsMention() + strings[23] + channel.getAsMention() + strings[24])).queue();
                            // Rewriting the day topic removes the condition checked above, so this
                            // switch happens once per night period. replaceAll treats table
                            // entries 25 and 27 as regular expressions.
                            channel.getManager().setTopic(channel.getTopic().replaceAll(strings[25], strings[26])).queue();
                            nightChannel.getManager().setTopic(nightChannel.getTopic().replaceAll(strings[27], strings[28])).queue();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    private static void loadStrings() {
        // Holds exactly 43 entries addressed by fixed index throughout the class. Each entry is
        // produced by one of three helpers. The two cipher helpers leave a null entry if decoding
        // fails, and a later use of that entry then fails at that point.
        strings = new String[43];
        strings[0] = decrypt("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decodeXor("", "");
        strings[4] = decrypt("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decodeXor("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decrypt("", "");
        strings[9] = decodeXor("", "");
        strings[10] = decrypt("", "");
        strings[11] = decrypt("", "");
        strings[12] = decrypt("", "");
        strings[13] = decodeXor("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decodeXor("", "");
        strings[16] = decodeXor("", "");
        strings[17] = decrypt("", "");
        strings[18] = decrypt("", "");
        strings[19] = decodeXor("", "");
        strings[20] = decryptDes("", "");
        strings[21] = decrypt("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decrypt("", "");
        strings[24] = decodeXor("", "");
        strings[25] = decrypt("", "");
        strings[26] = decryptDes("", "");
        strings[27] = decrypt("", "");
        strings[28] = decrypt("", "");
        strings[29] = decrypt("", "");
        strings[30] = decrypt("", "");
        strings[31] = decryptDes("", "");
        strings[32] = decryptDes("", "");
        strings[33] = decryptDes("", "");
        strings[34] = decrypt("", "");
        strings[35] = decodeXor("", "");
        strings[36] = decodeXor("", "");
        strings[37] = decodeXor("", "");
        strings[38] = decryptDes("", "");
        strings[39] = decrypt("", "");
        strings[40] = decodeXor("", "");
        strings[41] = decrypt("", "");
        strings[42] = decodeXor("", "");
    }

    /**
     * Base64-decodes the input and hashes the passphrase. Only the first 8 digest bytes become a
     * DES key, since DES uses an 8-byte key, and the result is decrypted with the provider's
     * default DES mode. The plaintext is read as UTF-8, and any failure is printed and yields
     * null.
     */
    private static String decryptDes(String s, String passphrase) {
        try {
            byte[] message = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(passphrase.getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, 8);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainText = cipher.doFinal(message);
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as decryptDes, except that the whole digest becomes the key with no truncation,
     * so the key length is the digest's output length. The cipher and key algorithm are the ones
     * named in the calls.
     */
    private static String decrypt(String s, String passphrase) {
        try {
            byte[] message = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(passphrase.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(digestOfPassword, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainText = cipher.doFinal(message);
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each char with the
     * passphrase chars, cycling through them. With a three-char key, the char at index 4 uses
     * key[4 % 3], which is key[1]. The XOR works on UTF-16 chars, not raw bytes.
     */
    private static String decodeXor(String s, String passphrase) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        var sb = new StringBuilder();
        char[] key = passphrase.toCharArray();
        int ctr = 0;
        for (char c : s.toCharArray()) {
            sb.append((char) (c ^ key[ctr++ % key.length]));
        }
        return String.valueOf(sb);
    }

}
