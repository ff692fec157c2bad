/*
 * A slash sub-command that answers with a reply visible to everyone and takes no options. Its
 * reply text and permission come from decryptAes, while its name, description and single alias
 * come from decodeXor, and each is decoded again on every call. decryptAes returns null when
 * anything throws, so the reply and the permission can be null.
 */
package net.galrevik.modules.discord.commands.impl.cloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;

public class CloudReloadCommand extends SlashSubCommand {

    public CloudReloadCommand(SlashCommand slashCommand) {
        super(slashCommand);
    }

    @Override
    public void execute(User user, InteractionHook hook, SlashCommandEvent event) {
        // setEphemeral(false) applies to this reply only, and queue() sends it without blocking
        // the handler.
        hook.setEphemeral(false)
                .sendMessage(decryptAes("", "")).queue();
    }

    @Override
    public String getName() {
        return decodeXor("", "");
    }

    @Override
    public String getDescription() {
        return decodeXor("", "");
    }

    @Override
    public boolean isEphemeral() {
        // Always true, because 1 != 0 is a constant expression.
        return 1 != 0;
    }

    @Override
    public List<String> initAliases() {
        return Arrays.asList(decodeXor("", ""));
    }

    @Override
    public List<OptionData> initSubOptionData() {
        // A new empty mutable list, so the sub-command declares no options.
        return new ArrayList<>();
    }

    @Override
    public String getPermission() {
        return decryptAes("", "");
    }

    // Decrypts a Base64 string with a key derived from the hashed password; null on failure.
    private static String decryptAes(String encrypted, String key) {
        try {
            // The whole digest of the key's UTF-8 bytes becomes the key material, so the key
            // length equals the digest length.
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key, bad padding or an unknown algorithm all end here and fall
            // through to null.
            e.printStackTrace();
        }
        return null;
    }

    // Base64-decodes the input and XORs each char with the repeating key.
    private static String decodeXor(String encoded, String key) {
        // The decoded bytes are read as UTF-8 first, so the XOR below works on chars, not raw
        // bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keys = key.toCharArray();
        int kEY = 0;
        char[] cs = encoded.toCharArray();
        int n = cs.length;
        for (int i = 0xa2 ^ 0xa2; i < n; ++i) {
            char c = cs[i];
            // The counter is taken modulo the key length to cycle the key; with a 3-char key, the
            // fourth char uses keys[0] again.
            stringBuilder.append((char) (c ^ keys[kEY % keys.length]));
            ++kEY;
        }
        return String.valueOf(stringBuilder);
    }
}
