/*
 * Handles Bukkit events for players on the banned-player server. Most player, inventory, block,
 * food and weather events are cancelled, joining players are placed and set up, and a book or
 * paper in hand shows ban details. Join starts the BannedGamePlayer's scheduler and quit stops it;
 * both handlers look that player up from Banned by UUID. Message keys and texts come from
 * stringConstants, indexed through intConstants. A static block fills intConstants first because
 * the string table's size, its indices, the decoders' loop starts and the cipher mode all read
 * from it.
 */
package net.galrevik.games.banned;

import eu.thesimplecloud.api.player.text.CloudText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;

public class BukkitEventHandler extends BukkitHandler {

    @Override
    public void onPlayerInteractEntity(BukkitAPIPlayer player, Entity clickedEntity, PlayerInteractEntityEvent event) {
        // intConstants[1] is the length of a one-character string, so this flag is always true and
        // the interaction is cancelled; the other one-line handlers use the same expression.
        event.setCancelled(intConstants[1] != 0);
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {

        // The map's creator location takes an index and a key, both chosen through
        // intConstants[0]; teleporting happens before the game mode change and the game player
        // setup below.
        player.teleport(Banned.getInstance().getCurrentMap().getCreatorLocation(intConstants[0], stringConstants[intConstants[0]]));
        player.setGameMode(GameMode.ADVENTURE);

        // Assumes Banned already holds a game player for this UUID when the join event fires,
        // since the result is used without a check.
        BannedGamePlayer gamePlayer = Banned.getInstance().getGamePlayer(player.getUniqueId());
        gamePlayer.getBukkitAPIPlayer().getNameTag().setDefaultPrefix();

        gamePlayer.setCheckAgain(intConstants[0] != 0);
        // Starts the task that onPlayerQuit later stops with stopScheduler(), so the two handlers
        // must stay paired.
        gamePlayer.scheduler();
        gamePlayer.hide();
        gamePlayer.setInventory();

    }

    @Override
    public void onPlayerDamage(BukkitAPIPlayer player, EntityDamageEvent event) {
        event.setCancelled(intConstants[1] != 0);
    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {
        event.setCancelled(intConstants[1] != 0);
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        BannedGamePlayer gamePlayer = Banned.getInstance().getGamePlayer(player.getUniqueId());
        gamePlayer.stopScheduler();

        // Under the Bukkit API, a null quit message means no quit line is broadcast.
        event.setQuitMessage(null);
    }

    @Override
    public void onPlayerInteractAtEntity(BukkitAPIPlayer player, PlayerInteractAtEntityEvent event) {
        event.setCancelled(intConstants[1] != 0);
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {
        event.setCancelled(intConstants[1] != 0);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack item, PlayerInteractEvent event) {
        // Cancelling first means the book or paper never performs its normal use, whichever branch
        // below runs.
        event.setCancelled(intConstants[1] != 0);

        if(item.getType() == Material.BOOK) {

            // Cooldown gate: while the named delayed task is blocked the click is ignored;
            // otherwise use(40L) blocks it again before any message is sent.
            if (player.getDelayedActionTask(stringConstants[intConstants[1]]).isBlocked()) return;
            player.getDelayedActionTask(stringConstants[intConstants[2]]).use(40L);

            // Three outcomes follow from the active ban: no proof gives an info message, replay
            // proof gives a message whose callback starts the replay, and any other proof is sent
            // as a clickable link.
            Punishment punishment = player.getHandle().getPunishmentPlayer().getActivePunishment(PunishmentType.BAN);
            if(!punishment.hasProof()){
                // The message is built inside a supplier, so its key and default text are only
                // assembled when the queue asks for it.
                player.getHandle().queueMessage(() -> LanguageChatMessage
                        .builder(stringConstants[intConstants[13]])
                        .setDefaultChatMessage(new PlayerText()
                                .prefix().text(stringConstants[intConstants[14]]).nextLine()
                                .prefix().text(stringConstants[intConstants[15]])).build());
                return;
            }

            if(punishment.isReplayProof()){
                player.getHandle().queueMessage(() -> LanguageChatMessage
                        .builder(stringConstants[intConstants[11]])
                        .setDefaultChatMessage(new PlayerText()
                                .prefix().firstColor().text(stringConstants[intConstants[12]])).build(), object -> {
                    // Runs as the message's callback and uses the replay id of the punishment
                    // captured above.
                    player.getHandle().playReplay(punishment.getReplayId());
                });
                return;
            }

            // Placeholders are replaced in the player's prefix plus a fixed text; clicking the
            // result opens the proof string as a URL.
            CloudText cloudText = new CloudText(player.replacePlaceholder(new StringBuilder().append(player.getPrefix()).append(stringConstants[intConstants[3]]).toString()));
            cloudText.addClickEvent(CloudText.ClickEventType.OPEN_URL, punishment.getProof());
            player.getHandle().sendCloudText(cloudText);
            return;
        }

        if(item.getType() == Material.PAPER){

            // The same cooldown pattern as the book branch, but with its own task keys, so book
            // and paper clicks are throttled separately.
            if (player.getDelayedActionTask(stringConstants[intConstants[4]]).isBlocked()) return;
            player.getDelayedActionTask(stringConstants[intConstants[5]]).use(40L);

            // Queues a three-line info message; the second half of the first line takes the first
            // colour.
            player.getHandle().queueMessage(() -> LanguageChatMessage
                    .builder(stringConstants[intConstants[6]])
                    .setDefaultChatMessage(new PlayerText()
                            .prefix().text(stringConstants[intConstants[7]]).firstColor().text(stringConstants[intConstants[8]]).nextLine()
                            .prefix().text(stringConstants[intConstants[9]]).nextLine()
                            .prefix().text(stringConstants[intConstants[10]])).build());

        }

    }

    @Override
    public void onInventoryClick(BukkitAPIPlayer player, InventoryClickEvent event) {
        event.setCancelled(intConstants[1] != 0);
    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        event.setCancelled(intConstants[1] != 0);
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        event.setCancelled(intConstants[1] != 0);
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {
        event.setCancelled(intConstants[1] != 0);
    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {
        event.setCancelled(intConstants[1] != 0);
    }

    /**
     * Lookup tables shared by every handler and decoder; they are filled once in the static block
     * and read by index afterwards.
     */
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        // Must run before initStringConstants, which sizes and indexes its array and drives the
        // decoders through intConstants.
        initIntConstants();
        initStringConstants();
    }

    private static void initIntConstants() {
        // Each entry is a computed int. Entries 1 to 3 are the lengths of one-, two- and
        // three-space strings, so they hold 1, 2 and 3.
        intConstants = new int[17];
        intConstants[0] = (0xE3 ^ 0xBC) & ~(0x37 ^ 0x68);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0xE5 ^ 0xAE ^ (0x40 ^ 0xF);
        intConstants[5] = 0x63 ^ 0x66;
        intConstants[6] = 0xBC ^ 0xBA;
        intConstants[7] = 0xA3 ^ 0xB7 ^ (0x41 ^ 0x52);
        intConstants[8] = 0x71 ^ 0x79;
        intConstants[9] = 0x2E ^ 0x27;
        intConstants[10] = 0xD ^ 0x7;
        intConstants[11] = 0xE6 ^ 0xA3 ^ (0x47 ^ 0x9);
        intConstants[12] = 0x64 ^ 0x22 ^ (0x7C ^ 0x36);
        intConstants[13] = (78 + 119 - 6 + 15 ^ 101 + 95 - 105 + 104);
        intConstants[14] = (170 + 133 - 239 + 117 ^ 59 + 99 - 26 + 55);
        intConstants[15] = 0xAD ^ 0xA2;
        intConstants[16] = 0x2B ^ 0x3B;
    }

    private static void initStringConstants() {
        // The array length comes from intConstants[16]. Each slot is filled by one of three
        // decoders, each given an encoded text and a key.
        stringConstants = new String[intConstants[16]];
        stringConstants[intConstants[0]] = decryptAes("", "");
        stringConstants[intConstants[1]] = decodeXor("", "");
        stringConstants[intConstants[2]] = decryptAes("", "");
        stringConstants[intConstants[3]] = decodeXor("", "");
        stringConstants[intConstants[4]] = decodeXor("", "");
        stringConstants[intConstants[5]] = decryptAes("", "");
        stringConstants[intConstants[6]] = decryptAes("", "");
        stringConstants[intConstants[7]] = decryptDes("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decodeXor("", "");
        stringConstants[intConstants[10]] = decodeXor("", "");
        stringConstants[intConstants[11]] = decodeXor("", "");
        stringConstants[intConstants[12]] = decryptDes("", "");
        stringConstants[intConstants[13]] = decryptDes("", "");
        stringConstants[intConstants[14]] = decryptDes("", "");
        stringConstants[intConstants[15]] = decryptAes("", "");
    }

    /**
     * Hashes the key with the named digest and uses the hash as the secret key. It then
     * Base64-decodes the input and decrypts it as UTF-8.
     */
    private static String decryptAes(final String encryptedString,
            final String key) {
        try {
            final SecretKeySpec symetricKey = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], symetricKey);

            final byte[] decodedBytes = Base64.getDecoder()
                    .decode(encryptedString.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private static String decryptDes(final String encryptedString,
            final String key) {
        try {
            // Works like decryptAes, except Arrays.copyOf trims the digest to intConstants[8]
            // bytes, because DES takes a short fixed-size key rather than a full hash.
            final SecretKeySpec symetricKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                            intConstants[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], symetricKey);

            final byte[] decodedBytes = Base64.getDecoder()
                    .decode(encryptedString.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    // Base64-decodes the input and XORs each char with the repeating key
    private static String decodeXor(String encryptedString,
            final String key) {
        // The Base64 bytes are read back as a UTF-8 string before the XOR, so the key is applied
        // per char, not per byte.
        encryptedString = new String(java.util.Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);

        final StringBuilder sBuilder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // keyPos and i advance together, and the modulo wraps the key. For example, with a
        // three-char key and keyPos starting at 0, the fourth char is XORed with key char 0 again.
        int keyPos = intConstants[0];
        final char[] encryptedChars = encryptedString.toCharArray();
        int length = encryptedChars.length;
        int i = intConstants[0];

        // The loop ends after the last encoded char, so the output is always as long as the
        // decoded input.
        while (isLessThan(i, length)) {
            final char c = encryptedChars[i];
            sBuilder.append((char) (c ^ keyChars[keyPos % keyChars.length]));
            ++keyPos;
            ++i;
        }
        return String.valueOf(sBuilder);
    }

    /**
     * A plain strict comparison serving as the decoding loop's bound check.
     */
    private static boolean isLessThan(final int current,
            final int total) {
        return current < total;
    }

}
