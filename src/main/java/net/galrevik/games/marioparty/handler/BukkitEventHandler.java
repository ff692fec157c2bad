/*
 * Applies rules for the whole game. The clock item opens the rankings, hunger and weather changes
 * are always cancelled, and entity damage is cancelled in the lobby, dice-rolling and restarting
 * states. Quitting players are marked dead and dropped from the current dice rollers. Players who
 * join while the cloud service is INVISIBLE become dead spectators and are handed to the current
 * game, or else teleported to a stored location whose key is decrypted once when the class loads.
 */
package net.galrevik.games.marioparty.handler;

import eu.thesimplecloud.api.service.ServiceState;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;

public class BukkitEventHandler extends BukkitHandler {

    /**
     * Set once during class initialization; if decryption fails the field is null, and that null
     * is what the join teleport passes as the location key.
     */
    private static final String SPECTATOR_LOCATION = decrypt("wL+ebTyiXIhzIiDP8/G55g==", "kzwRv");

    // DES key is the first 8 bytes of the MD5 digest of the given key
    private static String decrypt(String encoded, String key) {
        try {
            // The DES key is built from the key string's UTF-8 bytes, and the encoded text is
            // Base64-decoded before decryption and read back as UTF-8.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, such as bad Base64, a padding error or an unavailable algorithm, is
            // printed and returns null instead of throwing during class initialization.
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack itemStack, PlayerInteractEvent event) {
        // Only the clock is handled; any other item falls through with no effect.
        switch (XMaterial.matchXMaterial(itemStack)) {

            case CLOCK:
                // The cast assumes the player's game player is a MarioPlayer.
                MarioPlayer gamePlayer = (MarioPlayer) player.getGamePlayer();
                gamePlayer.openRaking();
                break;

        }
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {

        // Runs on every join, before the spectator check.
        player.getNameTag().setDefaultPrefix();

        // Only when the service state is INVISIBLE do joiners become spectators; otherwise joining
        // only resets the name tag prefix.
        if(Core.getInstance().getCloudService().getState() == ServiceState.INVISIBLE){
            MarioPlayer marioPlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
            marioPlayer.setSpectator(true);
            marioPlayer.setAlive(false);
            marioPlayer.setScoreboard();

            MarioParty.getInstance().hideSpectators();

            // Team spectators keep the spectator flags but get no placement or teleport.
            if(player.isTeamSpectator()) return;

            // A running game decides where its spectator goes; with no current game the player is
            // sent to the stored spectator location.
            if(MarioParty.getInstance().getGameHandler().getCurrentGame() != null){
                MarioParty.getInstance().getGameHandler().getCurrentGame().handleSpectataor(marioPlayer);
            }else{
                marioPlayer.getPlayer().teleport(MarioParty.getInstance().getFieldManager().getLocationCollection().getLocation(SPECTATOR_LOCATION));
            }

        }


    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event) {
        // Only these three states cancel damage; in every other state this handler leaves the
        // event as it is.
        switch (MarioParty.getInstance().getState()){
            case ROLL_DICE:
            case LOBBY:
            case RESTARTING:
                event.setCancelled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        MarioPlayer marioPlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
        // Marking the quitter dead and removing them from the current rolling players means they
        // are no longer counted as alive or as rolling.
        marioPlayer.setAlive(false);
        MarioParty.getInstance().getDiceManager().getCurrentRollingPlayers().remove(marioPlayer);
    }

}
