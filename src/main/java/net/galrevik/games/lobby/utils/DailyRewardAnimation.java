/*
 * Plays a client-side animation for one lobby player in which a cauldron descends a vertical
 * column of blocks and rises again, then hands out a randomly chosen daily reward. The constructor
 * teleports the player, builds the shared static column of positions on first use and starts
 * down(), which steps the column through states 0 to 4, pauses, and then calls up() to step back
 * from 3 to 0. Each state is drawn with sendBlockChange, so only this player sees the blocks. When
 * the column is back at the top, the optional finished callback runs and a title shows the reward,
 * which is only granted once that title completes.
 */
package net.galrevik.games.lobby.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.title.SubTitleBuilder;
import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.serverapi.utils.common.reward.Reward;
import net.galrevik.serverapi.utils.common.reward.impl.CoinsReward;
import net.galrevik.serverapi.utils.common.reward.impl.JoinMeTokensReward;
import net.galrevik.serverapi.utils.common.reward.impl.RankReward;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class DailyRewardAnimation {

    // Encoded texts, decoded once when the class is loaded
    private static final String[] strings;
    /**
     * Number of positions in the column, read from the server settings at class load; setState
     * reads indices 0 to 4, so the value must be at least 5.
     */
    private static final int states;
    /**
     * Static and shared by every instance: it is filled once and then reused by every later
     * animation, even if the current map changes.
     */
    private static final LinkedList<Location> locations = new LinkedList<>();

    static {
        strings = new String[11];
        strings[0] = decodeXorBase64("", "");
        strings[1] = decryptDesDefault("", "");
        strings[2] = decryptDesDefault("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptDesDefault("", "");
        strings[8] = decodeXorBase64("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptDesDefault("", "");
        // Running this at class load calls Lobby.getInstance(), so the class must not be loaded
        // before the lobby and its server settings are available.
        states = CastUtils.getInteger(strings[9], Lobby.getInstance().getServerSetting().getSubDocument(strings[10]));
    }

    private final BukkitAPIPlayer apiPlayer;
    private final Player player;
    /**
     * Optional callback, read only in the last step of up(); when it is null that step skips it.
     */
    private Runnable finished;

    /**
     * The constructor already starts the animation, so setting the callback right after
     * construction is early enough, since it is only read at the end of up().
     */
    public void setFinished(Runnable runnable) {
        this.finished = runnable;
    }

    public DailyRewardAnimation(LobbyPlayer lobbyPlayer) {
        this.player = lobbyPlayer.getPlayer();
        this.apiPlayer = lobbyPlayer.getBukkitAPIPlayer();
        // Moves the player to a map-defined viewing spot before the first block change is sent.
        player.teleport(Lobby.getInstance().getCurrentMap().getDefaultCreatorLocation(strings[0]));
        loadLocations();
        down();
    }

    /**
     * Index 0 is the anchor shifted up 1 and 3 along z, and index i is i blocks below it; for an
     * anchor at y 64 the list runs y 65, 64, 63, 62, 61.
     */
    private static void loadLocations() {
        if(!locations.isEmpty()) return;
        Location startLocation = Lobby.getInstance().getCurrentMap().getDefaultCreatorLocation(strings[4]).clone().add(0, 1, 3);
        locations.add(startLocation);
        for (int i = 1; i < states; i++) {
            locations.add(startLocation.clone().subtract(0, i, 0));
        }
    }

    /**
     * Mirrors down() in reverse with the same delay of 3 between steps; the reward is picked fresh
     * at the final step.
     */
    public void up() {
        Core.getInstance().runTaskLater(() -> {
            setState(3);
            apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
            Core.getInstance().runTaskLater(() -> {
                setState(2);
                apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
                Core.getInstance().runTaskLater(() -> {
                    setState(1);
                    apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
                    Core.getInstance().runTaskLater(() -> {
                        setState(0);
                        apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
                        // Runs before the reward is chosen or shown, so the callback cannot see
                        // which reward was drawn.
                        if(finished != null) finished.run();
                        Reward reward = getReward();
                        SubTitleBuilder subTitleBuilder = new SubTitleBuilder(apiPlayer);
                        subTitleBuilder.setPrefix(strings[6]);
                        subTitleBuilder.setSuffix(strings[7]);
                        subTitleBuilder.setSubTitle(reward.getName());
                        subTitleBuilder.setTitle(strings[8]);
                        // The reward is given and announced only when the title sequence finishes,
                        // not when it starts.
                        subTitleBuilder.setFinished(() -> {
                            reward.give(apiPlayer.getHandle());
                            reward.sendNotifyMessage(apiPlayer.getHandle());
                        });
                        subTitleBuilder.build().send();
                    }, 3L);
                }, 3L);
            }, 3L);
        }, 3L);
    }

    /**
     * Shows state 0 at once, then advances one state per delay of 3 until the cauldron reaches the
     * bottom.
     */
    public void down(){
        setState(0);
        Core.getInstance().runTaskLater(() -> {
            setState(1);
            apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
            Core.getInstance().runTaskLater(() -> {
                setState(2);
                apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
                Core.getInstance().runTaskLater(() -> {
                    setState(3);
                    apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
                    Core.getInstance().runTaskLater(() -> {
                        setState(4);
                        apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
                        // A longer delay of 30 holds the cauldron at the bottom before it rises
                        // again.
                        Core.getInstance().runTaskLater(this::up, 30L);
                    }, 3L);
                }, 3L);
            }, 3L);
        }, 3L);
    }

    /**
     * The cauldron sits at the index equal to the state, with dark oak fences above it and air
     * below; the bottom slot holds the style fluid until state 4 puts the cauldron there. Any
     * other value draws nothing.
     */
    public void setState(int state){
        switch (state) {
            case 0:
                setBlock(locations.get(0), XMaterial.CAULDRON);
                setBlock(locations.get(1), XMaterial.AIR);
                setBlock(locations.get(2), XMaterial.AIR);
                setBlock(locations.get(3), XMaterial.AIR);
                setBlock(locations.get(4), getFluidMaterial());
                break;
            case 1:
                setBlock(locations.get(0), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(1), XMaterial.CAULDRON);
                setBlock(locations.get(2), XMaterial.AIR);
                setBlock(locations.get(3), XMaterial.AIR);
                setBlock(locations.get(4), getFluidMaterial());
                break;
            case 2:
                setBlock(locations.get(0), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(1), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(2), XMaterial.CAULDRON);
                setBlock(locations.get(3), XMaterial.AIR);
                setBlock(locations.get(4), getFluidMaterial());
                break;
            case 3:
                setBlock(locations.get(0), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(1), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(2), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(3), XMaterial.CAULDRON);
                setBlock(locations.get(4), getFluidMaterial());
                break;
            case 4:
                setBlock(locations.get(0), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(1), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(2), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(3), XMaterial.DARK_OAK_FENCE);
                setBlock(locations.get(4), XMaterial.CAULDRON);
                break;
        }
    }

    /**
     * Styles not listed, and the fall-through after the switch, both give water.
     */
    private XMaterial getFluidMaterial(){
        switch (Lobby.getInstance().getGameStyle()) {
            case NORMAL:
            case SUMMER:
                return XMaterial.WATER;
            case HALLOWEEN:
                return XMaterial.LAVA;
            case WINTER:
                return XMaterial.ICE;

        }
        return XMaterial.WATER;
    }

    private void setBlock(Location location, XMaterial material){
        // Steps still scheduled after the player logs out send nothing.
        if(!player.isOnline()) return;
        Material parsedMat = material.parseMaterial();
        // When the material name contains the marker text, it is rewritten by a regex replace and
        // looked up again; Material.valueOf throws IllegalArgumentException if the result names no
        // constant.
        if(parsedMat.name().contains(strings[1])) parsedMat = Material.valueOf(parsedMat.name().replaceAll(strings[2], strings[3]));
        this.player.sendBlockChange(location, parsedMat, material.getData());
        registerClientBlock(location.getBlock());
    }

    private void registerClientBlock(Block block) {
    }

    /**
     * One roll picks the tier: below 7 gives the rank, 7 to 124 gives one token, and anything
     * higher gives that many coins. A roll of 5 gives the rank, 60 gives a token and 400 gives 400
     * coins, so the 1500 passed to the constructor is always overwritten.
     */
    private static Reward getReward(){
        CoinsReward coinsReward = new CoinsReward(1500);
        JoinMeTokensReward joinMeTokensReward = new JoinMeTokensReward(1);
        // 259200000 equals three days when counted in milliseconds.
        RankReward rankReward = new RankReward(strings[5], 259200000L);
        int amount = MathUtils.randomInt(0, 1000);
        if (amount < 7) {
            return rankReward;
        } else if (amount < 125) {
            return joinMeTokensReward;
        } else {
            coinsReward.setAmount(amount);
            return coinsReward;
        }
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each character with the key, cycling
     * through it; with a key of length 3, the character at index 4 uses key character 1.
     */
    private static String decodeXorBase64(String s, String key) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] k = key.toCharArray();
        int ii = 0;
        for (char c : s.toCharArray()) {
            decoded.append((char) (c ^ k[ii++ % k.length]));
        }
        return decoded.toString();
    }


    private static String decryptDes(String text, String key) {
        try {
            // The key text is hashed and the digest is cut to its first 8 bytes, the key length
            // DES needs.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except that the whole digest output is used as key material
     * instead of the first 8 bytes.
     */
    private static String decryptDesDefault(String text, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
