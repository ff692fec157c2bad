/*
 * Runs the SkyWars in-game phase by reacting to Bukkit callbacks for damage, deaths, quits,
 * team-spectator switches, chests, items, enchanting tables and weather. Deaths, quits and
 * spectator joins follow one path: record a statistic, broadcast a message, make the player a
 * spectator, then ask SkyWars for a winner, and announce the team's state only if that check
 * returns false. Every message fragment, sound name and lookup key comes from the shared static
 * texts array, which is filled once when the class loads.
 */
package net.galrevik.games.skywars.phase.ingame;

import de.tr7zw.nbtapi.NBTItem;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.games.skywars.SkyWars;
import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.games.skywars.kit.impl.fun.FunKit;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.EnchantingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Each override replaces a BukkitHandler callback; unhandled events keep the base class behaviour.
 */
public class IngameEventHandle extends BukkitHandler {

    // Texts are stored encoded and decoded once when the class is loaded
    private static String[] texts;

    static {
        // Runs once when the class initialises, so texts is filled before any handler below reads
        // an index from it.
        loadTexts();
    }

    /**
     * The early return means a spectator victim is always protected, and the team check only runs
     * for living victims; hits between members of the same team are cancelled.
     */
    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer damager, BukkitAPIPlayer player, EntityDamageEvent event) {
        if (player.getGamePlayer().isSpectator()) {
            event.setCancelled(true);
            return;
        }

        if (damager.getGamePlayer().getTeam().isMember(player.getGamePlayer()))
            event.setCancelled(true);
    }

    @Override
    public void onPlayerDeath(BukkitAPIPlayer player, Location location, List<ItemStack> drops, boolean keepInventory, PlayerDeathEvent event) {

        SkyWarsPlayer sWP = (SkyWarsPlayer) player.getGamePlayer();

        // Team spectators are skipped entirely, so they get no sound, statistics, broadcast or
        // teleport.
        if (player.isTeamSpectator())
            return;

        player.playSound(texts[0]);
        player.getGamePlayer().addStatistics(StatisticsType.DEATHS);
        // With a known last damager, the damager's elo is updated against the victim, the kill
        // message includes the damager's current health, and the damager is credited a kill;
        // otherwise a death message without a killer is sent.
        if (player.hasLastDamager()) {
            SkyWarsPlayer lastDamager = (SkyWarsPlayer) player.getLastDamager().getGamePlayer();
            lastDamager.elo(sWP, true);

            SkyWars.getInstance().getGameApi().broadcastMessage(texts[1] + sWP.getTeam().getChatColor() + sWP.getDisplayName() + texts[2] + lastDamager.getTeam().getChatColor() + lastDamager.getDisplayName() + texts[3] + lastDamager.getBukkitAPIPlayer().getHealth());
            lastDamager.getBukkitAPIPlayer().playSound(texts[4]);
            lastDamager.addStatistics(StatisticsType.KILLS);
        } else {
            SkyWars.getInstance().getGameApi().broadcastMessage(texts[5] + sWP.getTeam().getChatColor() + sWP.getDisplayName() + texts[6]);

        }

        sWP.setSpectator(true, true, true);
        // The spectator is moved to the location stored under key texts[7] in the first entry of
        // the current map's creator locations.
        sWP.getPlayer().teleport(SkyWars.getInstance().getCurrentMap().getCreatorLocations().get(0).get(texts[7]));
        sWP.addStatistics(StatisticsType.LOSES);

        // When checkWinner returns true, the phase is ending and no team status message is sent.
        if (SkyWars.getInstance().checkWinner())
            return;

        // A non-zero alive count announces how many team members remain; zero announces that the
        // team is out.
        if(sWP.getTeam().getAlive() != 0) {
            SkyWars.getInstance().getGameApi().broadcastMessage(texts[8] + sWP.getTeam().getChatColor() + sWP.getTeam().getName() + texts[9] + sWP.getTeam().getAlive() + texts[10]);
        } else {
            SkyWars.getInstance().getGameApi().broadcastMessage(texts[11] + sWP.getTeam().getChatColor() + sWP.getTeam().getName() + texts[12]);
        }
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        if (player.getGamePlayer().isSpectator()) {
            event.setCancelled(true);
        }
    }

    /**
     * Living players at or below Y 0 take 6 damage (three hearts) on each delayed move event, so
     * this repeats until they die; Y exactly 0.0 already counts.
     */
    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer player, PlayerMoveEvent event) {
        if (player.getGamePlayer().isSpectator())
            return;
        if (player.getPlayer().getLocation().getY() > 0.0)
            return;
        player.getPlayer().damage(6d);
    }

    /**
     * Anyone joining during the in-game phase cannot play and is made a spectator with the in-game
     * scoreboard.
     */
    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        player.getGamePlayer().setSpectator(true, true, true);
        ((SkyWarsPlayer) player.getGamePlayer()).setScoreBoard(PhaseType.INGAME);
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        SkyWarsPlayer sWP = (SkyWarsPlayer) player.getGamePlayer();

        // The cache is cleared before the spectator check, so it is removed for spectators and
        // living players alike.
        sWP.removeCache();

        if (player.getGamePlayer().isSpectator()) return;

        player.getGamePlayer().addStatistics(StatisticsType.LOSES);
        SkyWars.getInstance().getGameApi().broadcastMessage(texts[15] + sWP.getTeam().getChatColor() + player.getDisplayName() + texts[16]);

        // Only the one-argument setSpectator is used here, and there is no teleport, unlike the
        // death path.
        sWP.setSpectator(true);

        if (SkyWars.getInstance().checkWinner())
            return;

        if(sWP.getTeam().getAlive() != 0) {
            SkyWars.getInstance().getGameApi().broadcastMessage(texts[17] + sWP.getTeam().getChatColor() + sWP.getTeam().getName() + texts[18] + sWP.getTeam().getAlive() + texts[19]);
        } else {
            SkyWars.getInstance().getGameApi().broadcastMessage(texts[20] + sWP.getTeam().getChatColor() + sWP.getTeam().getName() + texts[21]);
        }
    }

    /**
     * Every online player not in the team-spectator set stops seeing the new team spectator; the
     * player then counts as a loss and is eliminated like a quitting player.
     */
    @Override
    public void onTeamSpectatorJoin(BukkitAPIPlayer player, TeamSpectatorObject teamSpectator) {
        for (Player on : Bukkit.getOnlinePlayers()) {
            if(TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(on.getUniqueId())))
                continue;

            on.hidePlayer(player.getPlayer());
        }

        player.getGamePlayer().addStatistics(StatisticsType.LOSES);
        SkyWarsPlayer sWP = (SkyWarsPlayer) player.getGamePlayer();
        SkyWars.getInstance().getGameApi().broadcastMessage(texts[22] + sWP.getTeam().getChatColor() + player.getDisplayName() + texts[23]);
        sWP.setSpectator(true);

        if (SkyWars.getInstance().checkWinner())
            return;

        if(sWP.getTeam().getAlive() != 0) {
            SkyWars.getInstance().getGameApi().broadcastMessage(texts[24] + sWP.getTeam().getChatColor() + sWP.getTeam().getName() + texts[25] + sWP.getTeam().getAlive() + texts[26]);
        } else {
            SkyWars.getInstance().getGameApi().broadcastMessage(texts[27] + sWP.getTeam().getChatColor() + sWP.getTeam().getName() + texts[28]);
        }
    }

    /**
     * Leaving team spectating hides the player in the same way but gives ordinary spectator mode
     * and the in-game scoreboard, with no statistics or broadcast.
     */
    @Override
    public void onTeamSpectatorLeave(BukkitAPIPlayer player, TeamSpectatorObject teamSpectator) {
        for (Player on : Bukkit.getOnlinePlayers()) {
            if(TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(on.getUniqueId())))
                continue;

            on.hidePlayer(player.getPlayer());
        }
        player.getGamePlayer().setSpectator(true, true, true);
        ((SkyWarsPlayer) player.getGamePlayer()).setScoreBoard(PhaseType.INGAME);
    }

    /**
     * Only living players right-clicking a block that passes the Chest check are handled: the
     * default action is cancelled and the chest's block inventory is opened directly.
     */
    @Override
    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {
        if(player.getGamePlayer().isSpectator()) return;

        if(event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        if(!(event.getClickedBlock() instanceof Chest)) return;

        event.setCancelled(true);

        player.getPlayer().openInventory(((Chest) event.getClickedBlock()).getBlockInventory());

    }

    /**
     * Only in fun mode: the item must carry the NBT key texts[13], and the kit is looked up by the
     * string stored under texts[14]. A null or non-FunKit result fails instanceof and nothing
     * happens.
     */
    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack item, PlayerInteractEvent event) {
        if(!SkyWars.getInstance().isFun()) return;

        NBTItem nbtItem = new NBTItem(item);
        if(!nbtItem.hasKey(texts[13])) return;

        Kit kit = Kit.getKit(nbtItem.getString(texts[14]));

        if(!(kit instanceof FunKit)) return;

        ((FunKit)kit).interact(SkyWars.getInstance().getGamePlayer(player.getUniqueId()), item, event);
    }

    /**
     * Slot 1 of an enchanting inventory gets a full stack of 64 lapis each time it opens.
     */
    @Override
    public void onInventoryOpen(BukkitAPIPlayer player, InventoryOpenEvent event) {
        if(event.getInventory() instanceof EnchantingInventory) {
            EnchantingInventory timerSlot = (EnchantingInventory) event.getInventory();
            timerSlot.setItem(1, new ItemBuilder(XMaterial.LAPIS_LAZULI).setAmount(64).build());
        }
    }

    /**
     * The null check must come first because getType would fail on an empty slot; clicks on black
     * dye are blocked.
     */
    @Override
    public void onInventoryClick(BukkitAPIPlayer player, InventoryClickEvent event) {
        if (event.getCurrentItem() == null) return;

        if(XMaterial.matchXMaterial(event.getCurrentItem().getType()) == XMaterial.BLACK_DYE)
            event.setCancelled(true);
    }

    /**
     * Every weather change is cancelled, whatever the world.
     */
    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onInventoryClose(BukkitAPIPlayer player, InventoryCloseEvent event) {
        // Slot 1 is replaced with ItemBuilder.VOID on close, which removes the lapis supplied on
        // open.
        if(event.getInventory() instanceof EnchantingInventory) {
            event.getInventory().setItem(1, ItemBuilder.VOID);
        }
    }

    @Override
    public void onPlayerDamage(BukkitAPIPlayer player, EntityDamageEvent event) {
        // Block explosion damage is halved, so 8 becomes 4; a spectator's damage is then cancelled
        // whatever the cause.
        if(event.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION)
            event.setDamage(event.getDamage() / 2);

        if (player.getGamePlayer().isSpectator()) {
            event.setCancelled(true);
        }
    }

    /**
     * Fills all 29 slots, indexes 0 to 28, each through one of three decoders. decryptCipher and
     * decryptDes return null on failure, and string concatenation renders a null fragment as
     * "null".
     */
    private static void loadTexts() {
        texts = new String[29];
        texts[0] = decryptDes("", "");
        texts[1] = decryptCipher("", "");
        texts[2] = decryptCipher("", "");
        texts[3] = decryptXor("", "");
        texts[4] = decryptXor("", "");
        texts[5] = decryptXor("", "");
        texts[6] = decryptXor("", "");
        texts[7] = decryptDes("", "");
        texts[8] = decryptDes("", "");
        texts[9] = decryptCipher("", "");
        texts[10] = decryptDes("", "");
        texts[11] = decryptDes("", "");
        texts[12] = decryptXor("", "");
        texts[13] = decryptDes("", "");
        texts[14] = decryptDes("", "");
        texts[15] = decryptXor("", "");
        texts[16] = decryptXor("", "");
        texts[17] = decryptXor("", "");
        texts[18] = decryptXor("", "");
        texts[19] = decryptCipher("", "");
        texts[20] = decryptDes("", "");
        texts[21] = decryptCipher("", "");
        texts[22] = decryptXor("", "");
        texts[23] = decryptDes("", "");
        texts[24] = decryptDes("", "");
        texts[25] = decryptDes("", "");
        texts[26] = decryptCipher("", "");
        texts[27] = decryptXor("", "");
        texts[28] = decryptCipher("", "");
    }

    /**
     * Hashes the key's UTF-8 bytes and uses the full digest as the secret key, then Base64-decodes
     * the data, decrypts it and reads the result as UTF-8. Any exception prints a stack trace and
     * yields null.
     */
    private static String decryptCipher(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the data to a UTF-8 string and XORs each character with the key character at
     * position index modulo key length. With a 3-character key, the fifth character (index 4) uses
     * key character 1. Unlike the other two decoders it catches nothing, so malformed Base64
     * throws IllegalArgumentException to the caller.
     */
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder()
                .decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    private static String decryptDes(String data, String key) {
        try {
            // DES needs an 8-byte key, so Arrays.copyOf keeps the first 8 bytes of the digest; a
            // shorter digest would be padded with zero bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // As in decryptCipher, a failure yields null instead of throwing, so loading continues
            // with the next text.
            exception.printStackTrace();
            return null;
        }
    }

}
