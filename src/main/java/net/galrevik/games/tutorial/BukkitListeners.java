/*
 * Runs the tutorial's Bukkit event handling: it isolates each joining player, blocks world and
 * inventory interaction for non-builders, and moves each TutorialPlayer through its TutorialState
 * steps. Every handler that touches tutorial progress looks up the same TutorialPlayer by UUID
 * through Tutorial.getInstance(), so the state set in one handler is what the next handler checks.
 * A join sets CAMERA_1. Counted moves during WALK_SELECTOR, selector clicks during OPEN_SELECTOR
 * and a non-custom selector close during CLOSE_SELECTOR each advance the state with getNextState.
 */
package net.galrevik.games.tutorial;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.gameapi.selector.impl.items.ItemSelector;
import net.galrevik.gameapi.title.SubTitleBuilder;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The selector title and module labels come from the TEXTS array, so a text that fails to decode
 * reaches the builder and modules as null.
 */
public class BukkitListeners extends BukkitHandler {

    // Texts used by the selector title and modules, decoded once at class load
    private static final String[] TEXTS = {
            decryptXor("", ""),
            decryptDes("", ""),
            decryptDes("", ""),
            decryptDigestKeyed("", ""),
            decryptDigestKeyed("", ""),
            decryptDigestKeyed("", ""),
            decryptDigestKeyed("", ""),
            decryptXor("", ""),
            decryptXor("", ""),
            decryptDes("", "")
    };

    // Base64-decodes the input and XORs every char with the repeating key
    private static String decryptXor(String encoded, String key) {
        // The Base64 bytes are read back as UTF-8 text, so the XOR below works on chars rather
        // than raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The modulo wraps the key index, so the key repeats: with a 3-char key, the 4th char
            // is XORed with keyChars[0].
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    // DES decryption with a key taken from the first 8 bytes of the key's digest
    private static String decryptDes(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so the digest is cut to its first 8 bytes, or padded with
            // zero bytes if it is shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned instead of throwing,
            // so class loading still completes.
            e.printStackTrace();
            return null;
        }
    }

    // Decryption with the full digest of the key as secret key
    private static String decryptDigestKeyed(String encoded, String key) {
        try {
            // Unlike decryptDes, this uses the whole digest as the key bytes, so the digest length
            // must suit the cipher.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures give null here too, which then sits in TEXTS.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent e) {
        // Each online player and the joiner are hidden from each other in both directions, so
        // everyone sees only themselves.
        Bukkit.getOnlinePlayers().forEach(player -> {
            player.hidePlayer(apiPlayer.getPlayer());
            apiPlayer.getPlayer().hidePlayer(player);
        });

        TutorialPlayer player = Tutorial.getInstance().getGamePlayer(apiPlayer.getUniqueId());

        // While the count is -1, onPlayerDelayedMove ignores movement, so walking progress cannot
        // build up from the join alone.
        player.setMoveCount(-1);
        player.setState(TutorialState.CAMERA_1);

        apiPlayer.getNameTag().setDefaultPrefix();
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {
        // Builders keep normal interaction. Every other player has the event cancelled, and most
        // handlers below follow the same rule.
        if(player.isBuilder()) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {
        if(player.isBuilder()) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {
        if(player.isBuilder()) return;
        event.setCancelled(true);
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        if(player.isBuilder()) return;
        event.setCancelled(true);
    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        // Weather changes are cancelled in every world, with no builder check.
        event.setCancelled(true);
    }

    @Override
    public void onInventoryClick(BukkitAPIPlayer player, InventoryClickEvent event) {
        if(player.isBuilder()) return;
        event.setCancelled(true);
    }

    @Override
    public void onSelectorDestroy(BukkitAPIPlayer player, AbstractSelector selector, SelectorDestroyEvent event) {
        TutorialPlayer p = Tutorial.getInstance().getGamePlayer(player.getUniqueId());
        // Destroys with the CUSTOM reason never advance the tutorial. Only other reasons do, and
        // only while the player is in CLOSE_SELECTOR.
        if(event.getDestroyReason() == SelectorDestroyEvent.DestroyReason.CUSTOM) return;
        if(p.getState() != TutorialState.CLOSE_SELECTOR) return;
        // The state is read again when the delayed task runs, so getNextState applies to whatever
        // state the player holds after the delay of 30.
        Core.getInstance().runTaskAsyncLater(() -> {
            p.setState(p.getState().getNextState());
        }, 30L);
    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer apiPlayer, PlayerMoveEvent event) {
        TutorialPlayer player = Tutorial.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        if(player.getState() != TutorialState.WALK_SELECTOR) return;
        // A count of -1 turns counting off even in WALK_SELECTOR.
        if(player.getMoveCount() == -1) return;
        player.setMoveCount(player.getMoveCount()+1);
        // Progress counts up to 15 moves. From 0, the first move gives exp 1/15, about 0.067, and
        // the 15th move fails this check and completes the step.
        if(player.getMoveCount() < 15){
            float progress = (float) player.getMoveCount() / 15F;
            player.getPlayer().setExp(progress);
            // The int cast of a value below 1 is 0, so the level shown stays 0 while the exp bar
            // fills.
            player.getPlayer().setLevel((int) progress);
            return;
        }

        apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);

        // The exp bar is cleared before the state advances. After that, further moves return at
        // the state check unless the next state is also WALK_SELECTOR.
        player.getPlayer().setExp(0.0F);
        player.setState(player.getState().getNextState());

    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {
        if(player.isBuilder()) return;
        event.setCancelled(true);
    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer player, Block block, BlockPlaceEvent event) {
        if(player.isBuilder()) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack itemStack, PlayerInteractEvent event) {
        // Builders return before the item switch, so the compass does nothing for them and their
        // event is not cancelled.
        if(player.isBuilder()) return;

        event.setCancelled(true);

        TutorialPlayer gamePlayer = Tutorial.getInstance().getGamePlayer(player.getUniqueId());

        // Only COMPASS has handling. Any other item is just cancelled.
        switch (itemStack.getType()) {
            case COMPASS:

                SubTitleBuilder subTitleBuilder = new SubTitleBuilder(player);
                subTitleBuilder.setPrefix(TEXTS[0]);
                subTitleBuilder.setSuffix(TEXTS[1]);
                subTitleBuilder.setSubTitle(TEXTS[2]);
                subTitleBuilder.setTitle(TEXTS[3]);

                // The selector is built in this callback, not right away, so it is created only
                // when the subtitle builder runs its finished action.
                subTitleBuilder.setFinished(() -> {

                    AbstractSelector selector = new ItemSelector(player);

                    // Destroy delay and close-on-sneak are turned off, so sneaking does not close
                    // the selector during the tutorial.
                    selector.itemSelector().setDestroyDelay(false);
                    selector.itemSelector().setCloseOnSneak(false);

                    // Each module takes the slot getNextSlot returns when it is created, so the
                    // modules' order of creation sets their slot order.
                    AbstractModule wall = selector.createModule(TEXTS[4], TEXTS[5], new ItemStack(Material.IRON_SWORD), selector.getNextSlot());

                    // All three modules share this guard, so a click advances the tutorial only
                    // while the player is in OPEN_SELECTOR. Once the state has moved on, clicks on
                    // any module change nothing.
                    wall.setOnInteract(() -> {
                        if(gamePlayer.getState() == TutorialState.OPEN_SELECTOR){
                            gamePlayer.setState(gamePlayer.getState().getNextState());
                        }
                    });

                    AbstractModule teleport = selector.createModule(TEXTS[6], TEXTS[7], new ItemStack(Material.STICK), selector.getNextSlot());

                    teleport.setOnInteract(() -> {
                        if(gamePlayer.getState() == TutorialState.OPEN_SELECTOR){
                            gamePlayer.setState(gamePlayer.getState().getNextState());
                        }
                    });

                    AbstractModule money = selector.createModule(TEXTS[8], TEXTS[9], new ItemStack(Material.DIAMOND), selector.getNextSlot());

                    money.setOnInteract(() -> {
                        if(gamePlayer.getState() == TutorialState.OPEN_SELECTOR){
                            gamePlayer.setState(gamePlayer.getState().getNextState());
                        }
                    });

                    // The selector is spawned only after all three modules are registered on it.
                    selector.spawn();

                });
                // The title is sent now, and the selector callback above runs later.
                subTitleBuilder.build().send();

                // Every inventory slot, the compass included, is filled with the placeholder item
                // right after the title is sent, before the selector appears.
                for (int i = 0; i < player.getPlayer().getInventory().getSize(); i++) {
                    player.getPlayer().getInventory().setItem(i, player.getFirstPlaceHolder());
                }


                break;
        }

    }
}
