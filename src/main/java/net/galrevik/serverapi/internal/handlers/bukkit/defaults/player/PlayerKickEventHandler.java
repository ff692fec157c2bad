/*
 * Handles a kick. A kick whose reason matches the decrypted marker text is cancelled outright.
 * Otherwise the player is removed from the online set, the online count drops by one, quit
 * listeners are scheduled, and the player's click counter and actionbar are shut down. The removal
 * and count change mirror the join handler's bookkeeping, which keeps the online set and count in
 * step.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerKickEvent;

public class PlayerKickEventHandler extends BukkitEventHandler<PlayerKickEvent> {

    /**
     * Decrypted once when the class loads; null if decryption fails.
     */
    private static final String CANCELLED_KICK_REASON = decrypt("4NjGELSBHefMrL2Re66b0g==", "qTSvO");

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
    public void handleEvent(PlayerKickEvent event) {
        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());

        // The match ignores case; a null marker never equals the reason, so in that case no kick
        // is cancelled.
        if(event.getReason().equalsIgnoreCase(CANCELLED_KICK_REASON)){
            event.setCancelled(true);
            return;
        }

        event.setLeaveMessage(null);

        Core.getInstance().bukkit().getOnlineBukkitPlayers().remove(player);
        Core.getInstance().bukkit().getOnlineCount().set(Core.getInstance().bukkit().getOnlineCount().get() - 1);

        // Quit listeners run later, with a delay of 5 given to runTaskLater, and receive null in
        // place of an event, so they must not rely on it.
        Core.getInstance().runTaskLater(() -> {
            Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerQuit(player, null));
        }, 5L);


        player.getClicksCounter().stop();

        //Clear ActionbarConsumer
        player.getActionbar().getConsumers().clear();
        player.getActionbar().stop();
    }

}
