/*
 * Handles a player joining by hiding the default join message, registering the API player as
 * online, notifying listeners, and then restoring per-player state such as nickname, rank, name
 * tag and statistics displays. Listeners run before the auto-nick and the rank reload, so they see
 * the player before either is applied.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.statistics.StatisticsWall;
import net.galrevik.gameapi.statistics.TopStatistics;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinEventHandler extends BukkitEventHandler<PlayerJoinEvent> {

    /**
     * Decrypted once when the class loads; if decryption fails the field is null, and null is what
     * sendActionbar receives.
     */
    private static final String JOIN_ACTIONBAR = decrypt("ZztlLIpcrVs=", "OtFFT");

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
    public void handleEvent(PlayerJoinEvent event){
        // Null suppresses Bukkit's default join message.
        event.setJoinMessage(null);

        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());
        Core.getInstance().bukkit().getOnlineBukkitPlayers().add(player);
        // The online count is raised by reading the value and writing it back plus one; the kick
        // handler lowers it the same way.
        Core.getInstance().bukkit().getOnlineCount().set(Core.getInstance().bukkit().getOnlineCount().get() + 1);

        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerJoin(player, event));

        if(player.getHandle().isAutoNickEnabled()){
            player.nick(null, null);
        }

        // The rank is reloaded with both flag values, true first.
        player.getHandle().reloadRank(true);
        player.getHandle().reloadRank(false);

        player.getNameTag().updateDisplay();

        player.sendActionbar(JOIN_ACTIONBAR);

        // Every active statistics wall and top-statistics display is refreshed for the joining
        // player.
        StatisticsWall.getActiveWalls().forEach(wall -> wall.update(player));
        TopStatistics.getActive().forEach(statistics -> statistics.update(player));
    }

}
