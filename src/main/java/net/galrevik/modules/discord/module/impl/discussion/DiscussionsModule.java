/*
 * A discussions module that posts a daily topic to the day channel owned by DayNightChatModule.
 * The constructor fills the settings from the shared module settings, marks the module loaded if
 * enabled, and then starts a repeating task. Each minute the task formats the current time with a
 * pattern from decryptDes. When the result starts with a set prefix, it splits the result and
 * passes the third field to setDailyTopic. That field is the key into the settings' topic map, and
 * the embed posted is then pinned in place of the earlier pins.
 */
package net.galrevik.modules.discord.module.impl.discussion;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;
import net.md_5.bungee.BungeeCord;
import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.module.impl.daynight.DayNightChatModule;
import net.galrevik.modules.discord.utils.MessageUtils;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.DefaultConstants;

import org.bson.Document;

public class DiscussionsModule extends DiscordModule {

    /**
     * Created with the field and filled in the constructor, so getSettings() never returns null.
     */
    private final DiscussionsSettings settings = new DiscussionsSettings();

    public DiscussionsModule() {
        this.settings.readFromDocument(getDiscordModule().getSettings().getModuleSettings().get(decryptAes("", ""), Document.class));
        this.setLoaded(this.settings.isEnabled());
        // Called after setLoaded, because timer() checks isLoaded().
        this.timer();
    }

    // Checks every minute on the main proxy whether the daily topic is due.
    private void timer() {
        // Only the constructor calls this, so a module that is disabled at construction never
        // schedules the task.
        if (!this.isLoaded())
            return;
        // First run comes after 60 seconds, then every 60 seconds, on the BungeeCord scheduler
        // under the core plugin.
        BungeeCord.getInstance().getScheduler().schedule(Core.getInstance().bungee().getPlugin(), () -> {
            // The task runs on every proxy, but only the main proxy goes on.
            if (!Core.getInstance().isMainProxy())
                return;
            // A new formatter on each run, because SimpleDateFormat must not be shared across
            // threads.
            SimpleDateFormat formatter = new SimpleDateFormat(decryptDes("", ""));
            Date date = new Date(System.currentTimeMillis());
            // split takes a regex. Fewer than three fields would throw
            // ArrayIndexOutOfBoundsException inside the task.
            if (formatter.format(date).startsWith(decryptAes("", "")))
                this.setDailyTopic(formatter.format(date).split(decryptAes("", ""))[2]);
        }, 60L, 60L, TimeUnit.SECONDS);
    }

    // Base64-decodes the input and XORs each char with the repeating key.
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keys = key.toCharArray();
        // Both the key index and the loop index start at 0, since x ^ x is 0.
        int kEY = 0x57 ^ 0x57;
        char[] cs = encoded.toCharArray();
        int n = cs.length;
        for (int i = 0x24 ^ 0x24; i < n; ++i) {
            char c = cs[i];
            stringBuilder.append((char) (c ^ keys[kEY % keys.length]));
            ++kEY;
        }
        return String.valueOf(stringBuilder);
    }

    @Override
    public void saveSettings() {
        // Document.append puts the key, so saving again overwrites the earlier settings document
        // under the same name.
        getDiscordModule().getSettings().getModuleSettings().append(decodeXor("", ""), this.settings.createDocument());
    }

    // Decrypts a Base64 string with a key derived from the hashed password; null on failure.
    private static String decryptAes(String encrypted, String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Decrypts a Base64 string with DES, keyed by the first 8 bytes of the hashed password; null on failure.
    private static String decryptDes(String encrypted, String key) {
        try {
            // 0x4b ^ 0x43 is 8, the key length DES requires.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 0x4b ^ 0x43), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public DiscussionsSettings getSettings() {
        return this.settings;
    }

    @Override
    public EventHandler getEventHandler() {
        // No event handler, so callers must cope with null here.
        return null;
    }

    /**
     * The parameter is not parsed as a date; it is used only as the key into the topic map.
     */
    public void setDailyTopic(String date) {
        TextChannel textChannel = DiscordModule.getModuleManager().get(DayNightChatModule.class).getDayChannel();
        // Nothing is posted if DayNightChatModule has no day channel.
        if (textChannel == null)
            return;

        // With no topic for the key, a fixed body is posted; otherwise the stored topic sits
        // between two decrypted strings. The empty second array means one embed, and pin runs once
        // the send succeeds.
        if (!this.settings.getTopics().containsKey(date))
            textChannel.sendMessageEmbeds(MessageUtils.getMessageEmbed(textChannel.getJDA().getSelfUser(), decryptAes("", "") + DefaultConstants.NETWORK_NAME, decryptAes("", "")), new MessageEmbed[0x44 ^ 0x44]).queue(this::pin);
        else
            textChannel.sendMessageEmbeds(MessageUtils.getMessageEmbed(textChannel.getJDA().getSelfUser(), decryptAes("", "") + DefaultConstants.NETWORK_NAME, decryptDes("", "") + this.settings.getTopics().get(date) + decryptAes("", "")), new MessageEmbed[0x78 ^ 0x78]).queue(this::pin);
    }

    // Unpins all currently pinned messages, then pins the new one.
    private void pin(Message message) {
        // Once the pinned list arrives, each message in it gets its own unpin request.
        message.getTextChannel().retrievePinnedMessages().queue((messages) -> messages.forEach((m) -> m.unpin().queue()));
        message.pin().queue();
    }

}
