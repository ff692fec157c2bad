/*
 * Handles sneak toggles. When a player starts sneaking while an item selector that closes on sneak
 * is open, the player gets their prefix plus a decrypted message and the selector is destroyed
 * with the SNEAK reason. Any other toggle, including stopping sneaking, goes to the API listeners
 * as onPlayerToggleSneak.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.impl.items.ItemSelector;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public class PlayerToggleSneakEventHandler extends BukkitEventHandler<PlayerToggleSneakEvent> {

    /**
     * Decrypted once when the class loads; if decryption fails the field is null, and string
     * concatenation then appends the text null after the prefix.
     */
    private static final String CLOSE_ON_SNEAK_MESSAGE = decrypt("1R19OqmXFXJMJ6Rz8VtVbq25jj9dk9Hh6gbLez1pfHY=", "EdnUR");

    // Decrypts a Base64 Blowfish string whose key is the MD5 digest of the given key
    private static String decrypt(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    @EventHandler
    public void handleEvent(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());

        // The conditions are checked left to right, so itemSelector() is only reached for a
        // non-null ItemSelector and only on the toggle that starts sneaking.
        if(apiPlayer.getSelector() != null && event.isSneaking() && apiPlayer.getSelector() instanceof ItemSelector
            && apiPlayer.getSelector().itemSelector().isCloseOnSneak()){
            apiPlayer.sendMessage(apiPlayer.getPrefix() + CLOSE_ON_SNEAK_MESSAGE);
            apiPlayer.getSelector().destroy(true, SelectorDestroyEvent.DestroyReason.SNEAK);
            // Returning here keeps listeners from receiving the toggle that closed the selector.
            return;
        }

        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerToggleSneak(apiPlayer, event));
    }

}
