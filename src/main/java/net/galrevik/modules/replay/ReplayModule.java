/*
 * Sets up replay support for the module system. load stores a static instance, registers the
 * replays command and the play-channel packet, and then checks whether a named Bukkit plugin is
 * present. On lobby services it disables that plugin and marks replay support unavailable.
 * Otherwise it builds the API provider and the server settings, pushes the settings once, and adds
 * the clip command and the save listener. Plugin and service names are rebuilt at runtime from
 * Base64 text by three private helpers, one using XOR and two using cipher decryption.
 */
package net.galrevik.modules.replay;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.galrevik.modules.Module;
import net.galrevik.modules.replay.commands.ClipCommand;
import net.galrevik.modules.replay.commands.ReplaysCommand;
import net.galrevik.modules.replay.ftp.ReplaySaveListener;
import net.galrevik.modules.replay.packet.ReplayPlayChannelPacket;
import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

@EqualsAndHashCode(callSuper = false)
public class ReplayModule extends Module {
    @EqualsAndHashCode.Exclude
    private static ReplayModule instance;

    /**
     * Delegates to a provider-wide instance rather than holding any state in this module.
     */
    public ReplayDatabaseProvider getDatabaseProvider() {
        return ReplayDatabaseProvider.getProviderInstance();
    }
    /**
     * serverSettings is assigned only on the load path where the replay plugin is usable.
     */
    public void updateServerSettings() {
        this.serverSettings.update();
    }

    public ICloudService getReplayServer() {
        // The service name is decoded again on every call, and the service is looked up by that
        // name.
        return CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(xorDecode("", ""));
    }


    @Getter
    @Setter
    private boolean isReplayApiAvailable = false;
    @Getter
    @Setter
    private ReplayServerSettings serverSettings;
    @Getter
    @Setter
    private ReplayApiProvider provider;

    @Override
    public void load() {
        instance = this;
        // Availability is decided only by whether a plugin with the decoded name is registered.
        isReplayApiAvailable = Bukkit.getPluginManager().getPlugin(xorDecode("", "")) != null;
        addCommand(new ReplaysCommand());
        addPacket(new ReplayPlayChannelPacket());

        // The replay plugin is never kept active on lobby servers
        if (Core.getInstance().getCloudService().isLobby()) {
            if (isReplayApiAvailable) {
                // Looks up the plugin under a name produced by a different decoder, then disables
                // it.
                Plugin replayPlugin = Bukkit.getPluginManager().getPlugin(decryptDes("", ""));
                Bukkit.getPluginManager().disablePlugin(replayPlugin);
            }
            // Cleared even when the plugin was absent, so the check below always takes the early
            // return on lobbies.
            isReplayApiAvailable = false;
        }

        if (!isReplayApiAvailable) {
            // Base loading still runs, but the provider, settings, clip command and listener are
            // never created.
            super.load();
            return;
        }

        this.provider = new ReplayApiProvider();
        this.serverSettings = new ReplayServerSettings();
        // The name is set before the first update so that the update carries it.
        this.serverSettings.setServerName(Core.getInstance().getName());
        this.updateServerSettings();

        addCommand(new ClipCommand());
        Bukkit.getPluginManager().registerEvents(new ReplaySaveListener(), Core.getInstance().bukkit().getPlugin());

        super.load();
    }

    @Override
    public void unload() {
        // After unload, getInstance returns null until load runs again.
        instance = null;
        super.unload();
    }

    public static ReplayModule getInstance() {
        return instance;
    }

    @Override
    public String toString() {
        // Decoded literal pieces are interleaved with the settings, the flag and the provider; a
        // helper that fails returns null, which is appended as the text "null".
        return decryptDes("", "") + getServerSettings()
                + decryptDes("", "") + isReplayApiAvailable()
                + decryptWithDigestKey("", "") + getProvider()
                + decryptDes("", "");
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String xorDecode(String input, String key) {
        String decodedUrl = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder decodedString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        // The key index cycles over the key, so a two-char key applies chars 0,1,0,1. For example,
        // 'A' (0x41) XOR 0x03 gives 'B' (0x42).
        for (char c : decodedUrl.toCharArray()) {

            char decodedChar = (char) (c ^ keyChars[keyIndex % keyChars.length]);
            decodedString.append(decodedChar);
            keyIndex++;
        }

        return decodedString.toString();
    }

    // DES key is the first 8 bytes of the hashed key string
    private static String decryptDes(String encryptedString, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digest = md.digest(key.getBytes(StandardCharsets.UTF_8));
            // DES takes a 64-bit key, so only the first 8 digest bytes are kept.
            byte[] keyBytes = Arrays.copyOf(digest, 8);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            // Giving only "DES" leaves the mode and padding to the provider's defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] decodedBytes = Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDigestKey(String encryptedString, String secretKeyStr) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digest = md.digest(secretKeyStr.getBytes(StandardCharsets.UTF_8));
            // The whole digest becomes the key, unlike in decryptDes, so the key length equals the
            // digest length.
            SecretKeySpec keySpec = new SecretKeySpec(digest, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] decodedBytes = Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



}
