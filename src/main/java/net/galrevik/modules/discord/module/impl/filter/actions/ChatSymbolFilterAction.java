/*
 * Decides whether one incoming Discord message is blocked by checking its raw text against the
 * chat module's contains-blacklist. On a hit it sends the author a private embed, deletes the
 * message and sets the block flag, which callers read through the generated getter. The static
 * initializer fills an int table and then a string table, whose entries become the embed title and
 * body pieces. perform() reads both tables.
 */
package net.galrevik.modules.discord.module.impl.filter.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.chat.ChatModule;
import net.galrevik.modules.discord.module.impl.filter.ChatFilterModule;
import net.galrevik.modules.discord.utils.MessageUtils;
import net.galrevik.serverapi.utils.common.DefaultConstants;

@Getter
public class ChatSymbolFilterAction implements IModuleAction {
    @Getter
    private final ChatModule chatModule;
    /**
     * Result of perform(). A caller reads it through the class-level getter once perform()
     * returns, and can also set it directly.
     */
    @Setter
    private boolean block;
    private static String[] stringTable;
    private static int[] intTable;
    static {
        // The int table has to be built first, because initStringConstants sizes and indexes its
        // array through intTable.
        ChatSymbolFilterAction.initIntConstants();
        ChatSymbolFilterAction.initStringConstants();
    }

    private final User user;
    private final Message message;

    public ChatSymbolFilterAction(final User author, final Message incoming) {
        this.user = author;
        this.message = incoming;
        // Captured once at construction, and perform() reads the blacklist from this instance.
        this.chatModule = ChatModule.getInstance();
    }

    @Override
    public void perform() {
        if (!ChatFilterModule.getInstance().isLoaded()) {
            //module not loaded, allow all chat messages
            this.block = (ChatSymbolFilterAction.intTable[0] != 0);
            return;
        }
        // The match is a case-insensitive substring test: with entry "Foo", the message "xfOOy"
        // hits because both sides are lower-cased. Only the first matching entry acts, because the
        // branch returns.
        for (final String blackListed : this.chatModule.getContainsBlackList()) {
            if (this.message.getContentRaw().toLowerCase().contains(blackListed.toLowerCase())) {
                this.block = (ChatSymbolFilterAction.intTable[1] != 0);
                // The private channel opens asynchronously. The title is a table text plus the
                // network name, and the body wraps the offending raw text between two table texts.
                // A null table entry is appended as the text "null" by StringBuilder.
                this.user.openPrivateChannel().queue(privateChannel -> privateChannel.sendMessageEmbeds(MessageUtils.getMessageEmbed(this.user, new StringBuilder().append(ChatSymbolFilterAction.stringTable[ChatSymbolFilterAction.intTable[0]]).append(DefaultConstants.NETWORK_NAME).toString(), new StringBuilder().append(ChatSymbolFilterAction.stringTable[ChatSymbolFilterAction.intTable[1]]).append(this.message.getContentRaw()).append(ChatSymbolFilterAction.stringTable[ChatSymbolFilterAction.intTable[2]]).toString()), new MessageEmbed[ChatSymbolFilterAction.intTable[0]]).queue());
                // Deletion is queued right after the DM request, so it does not wait for the DM to
                // arrive.
                this.message.delete().queue();
                return;
            }
        }
    }

    // decodes the message texts used by perform()
    private static void initStringConstants() {
        // Sized by intTable[3], which is 3 ("   ".length()), giving one slot per decoded text.
        ChatSymbolFilterAction.stringTable = new String[ChatSymbolFilterAction.intTable[3]];
        ChatSymbolFilterAction.stringTable[ChatSymbolFilterAction.intTable[0]] = decryptWithHashedKey("", "");
        ChatSymbolFilterAction.stringTable[ChatSymbolFilterAction.intTable[1]] = decryptDes("", "");
        ChatSymbolFilterAction.stringTable[ChatSymbolFilterAction.intTable[2]] = decodeXor("", "");
    }

    /**
     * Hashes the key with the named digest and uses the whole hash as the cipher key. It then
     * decrypts the Base64 input into UTF-8 text. Any exception prints its stack trace and yields
     * null.
     */
    private static String decryptWithHashedKey(final String encrypted, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // intTable[2] is 2 ("  ".length()), the value of Cipher.DECRYPT_MODE.
            cipher.init(ChatSymbolFilterAction.intTable[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each char with the key char at the same
     * position modulo the key length. For example, key "ab" is applied as a, b, a, b over four
     * chars.
     */
    private static String decodeXor(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = ChatSymbolFilterAction.intTable[0];
        for (final char c : encoded.toCharArray()) {
            sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }
    private static String decryptDes(final String encrypted, final String key) {
        try {
            // Only the first intTable[4] bytes of the digest are kept as the DES key, and
            // Arrays.copyOf drops the rest.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ChatSymbolFilterAction.intTable[4]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ChatSymbolFilterAction.intTable[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }























    // index, array size and key length constants
    private static void initIntConstants() {
        (ChatSymbolFilterAction.intTable = new int[5])[0] = (0x6E ^ 0xD) & ~(0x63 ^ 0x0);
        ChatSymbolFilterAction.intTable[1] = " ".length();
        ChatSymbolFilterAction.intTable[2] = "  ".length();
        ChatSymbolFilterAction.intTable[3] = "   ".length();
        ChatSymbolFilterAction.intTable[4] = 46 + 44 - 87 + 144 ^ 131 + 22 - 109 + 111;
    }
}
