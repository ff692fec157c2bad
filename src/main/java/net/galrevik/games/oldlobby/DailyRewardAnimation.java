/*
 * Plays a client-side daily reward animation for one player: a cauldron is moved down a vertical
 * column of fake blocks and back up, with click sounds, then a random reward is shown in a title
 * and given. The constructor teleports the player, fills the shared column of locations once for
 * the whole class, and starts down(), which chains delayed tasks and ends by calling up(). All
 * block changes go through setState and setBlock, which send them only to this player's client. A
 * callback set with setFinished runs at the end of up(), but only if it was set before that last
 * task fires.
 */
package net.galrevik.games.oldlobby;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.title.SubTitleBuilder;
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

    private static final int states;

    static {
        // initConstants must run first, because initStrings sizes and indexes its array with the
        // constants, and the states lookup below reads both arrays.
        initConstants();
        initStrings();
        // Number of column entries, read from a sub-document of the server settings. setState
        // reads indices up to 3, so the column must hold at least four entries.
        states = CastUtils.getInteger(DailyRewardAnimation.decodedStrings[DailyRewardAnimation.constants[12]], OldLobby.getInstance().getServerSetting().getSubDocument(DailyRewardAnimation.decodedStrings[DailyRewardAnimation.constants[13]]));
    }

    /**
     * Shared by every instance and filled only on the first animation, so all players see the same
     * column.
     */
    private static final LinkedList<Location> locations;

    static {
        locations = new LinkedList<>();
    }

    private final Player player;
    private final BukkitAPIPlayer apiPlayer;

    /**
     * Construction starts the animation at once; a finished callback can still be set afterwards,
     * since it is only read in the last delayed step of up().
     */
    public DailyRewardAnimation(LobbyPlayer lobbyPlayer) {

        this.player = lobbyPlayer.getPlayer();
        this.apiPlayer = lobbyPlayer.getBukkitAPIPlayer();

        this.player.teleport(OldLobby.getInstance().getCurrentMap().getDefaultCreatorLocation(decodedStrings[constants[0]]));

        loadLocations();

        this.down();
    }


    private static void loadLocations() {
        // With constants[1] being 1, an empty list never passes this check, so the first call
        // always builds the column.
        if (isZero(locations.isEmpty() ? constants[1] : constants[0])) return;
        // The column starts 4 blocks toward negative x and 1 block above the map location that the
        // key selects.
        Location start = OldLobby.getInstance().getCurrentMap().getDefaultCreatorLocation(decodedStrings[constants[4]]).clone().subtract(4, 0, 0).add(0, 1, 0);
        locations.add(start);
        // Each pass adds a location i blocks below start; with states = 4 the list holds start,
        // start-1, start-2 and start-3, which are indices 0 to 3.
        int i = constants[1];
        while (isLess(i, states)) {
            locations.add(start.clone().subtract(0, i, 0));
            i++;
        }
    }

    public void down() {
        this.setState(constants[0]);
        // Each later state is set in a task nested inside the previous one, so the steps happen in
        // order with a delay of 3 between them, each with a click sound.
        Core.getInstance().runTaskLater(() -> {
            this.setState(constants[1]);
            apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
            Core.getInstance().runTaskLater(() -> {
                this.setState(constants[2]);
                apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
                Core.getInstance().runTaskLater(() -> {
                    this.setState(constants[3]);
                    this.apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
                    // A longer delay of 30 holds the cauldron at the bottom before it rises.
                    Core.getInstance().runTaskLater(this::up, 30L);
                }, 3L);
            }, 3L);
        }, 3L);
    }

    /**
     * Reverses down() through states 2 and 1 back to the first, with no immediate first step,
     * since the bottom state is already shown.
     */
    public void up() {
        Core.getInstance().runTaskLater(() -> {
            this.setState(constants[2]);
            apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
            Core.getInstance().runTaskLater(() -> {
                this.setState(constants[1]);
                this.apiPlayer.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
                Core.getInstance().runTaskLater(() -> {
                    this.setState(constants[0]);
                    this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
                    if (isNotNull(finished)) {
                        this.finished.run();
                    }
                    // A new reward is drawn for each animation.
                    Reward reward = getReward();
                    SubTitleBuilder builder = new SubTitleBuilder(this.apiPlayer);
                    builder.setPrefix(decodedStrings[constants[10]]);
                    builder.setSuffix(decodedStrings[constants[8]]);
                    builder.setSubTitle(reward.getName());
                    builder.setTitle(decodedStrings[constants[11]]);
                    // The reward is given and announced in the title's finished callback, not at
                    // the moment the title is built.
                    builder.setFinished(() -> {
                        reward.give(this.apiPlayer.getHandle());
                        reward.sendNotifyMessage(this.apiPlayer.getHandle());
                    });
                    builder.build().send();
                }, 3L);
            }, 3L);
        }, 3L);
    }

    /**
     * Cases are literal 0 to 3; any other value changes nothing. The cauldron sits at the index
     * equal to the state, the entries above it become fences and the ones below it show the
     * style's fluid.
     */
    public void setState(int state) {
        switch (state) {
            case 0: {
                this.setBlock(locations.get(constants[0]), XMaterial.CAULDRON);
                this.setBlock(locations.get(constants[1]), XMaterial.AIR);
                this.setBlock(locations.get(constants[2]), this.getFluidMaterial());
                this.setBlock(locations.get(constants[3]), this.getFluidMaterial());
                break;
            }
            case 1: {
                this.setBlock(locations.get(constants[0]), XMaterial.DARK_OAK_FENCE);
                this.setBlock(locations.get(constants[1]), XMaterial.CAULDRON);
                this.setBlock(locations.get(constants[2]), this.getFluidMaterial());
                this.setBlock(locations.get(constants[3]), this.getFluidMaterial());
                break;
            }
            case 2: {
                this.setBlock(locations.get(constants[0]), XMaterial.DARK_OAK_FENCE);
                this.setBlock(locations.get(constants[1]), XMaterial.DARK_OAK_FENCE);
                this.setBlock(locations.get(constants[2]), XMaterial.CAULDRON);
                this.setBlock(locations.get(constants[3]), this.getFluidMaterial());
                break;
            }
            case 3: {
                this.setBlock(locations.get(constants[0]), XMaterial.DARK_OAK_FENCE);
                this.setBlock(locations.get(constants[1]), XMaterial.DARK_OAK_FENCE);
                this.setBlock(locations.get(constants[2]), XMaterial.DARK_OAK_FENCE);
                this.setBlock(locations.get(constants[3]), XMaterial.CAULDRON);
                break;
            }
        }
    }

    /**
     * A coins, a tokens and a rank reward are all built, but only one is returned.
     */
    private static Reward getReward() {
        CoinsReward coins = new CoinsReward(constants[5]);
        JoinMeTokensReward token = new JoinMeTokensReward(constants[1]);
        RankReward rank = new RankReward(decodedStrings[constants[6]], 259200000L);
        int rand = MathUtils.randomInt(constants[0], constants[7]);
        // Values below constants[8] (7) pick the rank reward and values below constants[9] pick
        // tokens. Anything else becomes coins, with the random value itself as the amount,
        // replacing the constructor amount.
        if (isLess(rand, constants[8])) {
            return rank;
        } else if (isLess(rand, constants[9])) {
            return token;
        } else {
            coins.setAmount(rand);
            return coins;
        }
    }

    private void setBlock(Location loc, XMaterial material) {
        // The online state is mapped to an int; when online, the check sees constants[1] (1) and
        // continues.
        if (isZero(this.player.isOnline() ? constants[1] : constants[0])) return;
        Material mat = material.parseMaterial();
        // A material whose name contains one decoded substring is swapped for the material named
        // by a regex replacement; Material.valueOf throws if the resulting name does not exist.
        if (isNonZero(mat.name().contains(decodedStrings[constants[1]]) ? constants[1] : constants[0]))
            mat = Material.valueOf(mat.name().replaceAll(decodedStrings[constants[2]], decodedStrings[constants[3]]));
        // Only this player's client sees the change; the server world block stays as it is.
        this.player.sendBlockChange(loc, mat, material.getData());
        this.registerClientBlock(loc.getBlock());
    }

    /**
     * Picks the block shown below the cauldron from the lobby's game style; any unlisted style
     * falls back to water.
     */
    private XMaterial getFluidMaterial() {
        return switch (OldLobby.getInstance().getGameStyle()) {
            case NORMAL, SUMMER -> XMaterial.WATER;
            case HALLOWEEN -> XMaterial.LAVA;
            case WINTER -> XMaterial.ICE;
            default -> XMaterial.WATER;
        };
    }

    /**
     * Optional callback run once at the end of up(), before the reward title is sent.
     */
    private Runnable finished;

    public void setFinished(Runnable finished) {
        this.finished = finished;
    }

    private void registerClientBlock(Block block) {
    }


    /**
     * Declared without an initializer, so the values assigned in the earlier static block are
     * kept.
     */
    private static String[] decodedStrings;

    private static int[] constants;

    private static boolean isLess(int left, int right) {
        return left < right;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Hashes the secret to build the key and decrypts Base64 input. On any failure it prints the
     * stack trace and returns null, which would then be stored in decodedStrings.
     */
    private static String decrypt(String encryptedData, String secret) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String encryptedData, String secret) {
        try {
            // The digest is cut to constants[11] (8) bytes, the key length DES takes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static void initStrings() {
        decodedStrings = new String[constants[14]];
        decodedStrings[constants[0]] = decodeXor("", "");
        decodedStrings[constants[1]] = decodeXor("", "");
        decodedStrings[constants[2]] = decodeXor("", "");
        decodedStrings[constants[3]] = decodeXor("", "");
        decodedStrings[constants[4]] = decrypt("", "");
        decodedStrings[constants[6]] = decrypt("", "");
        decodedStrings[constants[10]] = decrypt("", "");
        decodedStrings[constants[8]] = decrypt("", "");
        decodedStrings[constants[11]] = decryptDes("", "");
        decodedStrings[constants[12]] = decrypt("", "");
        decodedStrings[constants[13]] = decryptDes("", "");
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at counter modulo
     * key length, so the key repeats over longer data.
     */
    private static String decodeXor(String obfuscatedData, String keyString) {
        obfuscatedData = new String(Base64.getDecoder().decode(obfuscatedData.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] key = keyString.toCharArray();
        int keyPosition = 0;
        char[] data = obfuscatedData.toCharArray();
        int currentKeyValue = 0;
        int dataLength = data.length;
        int i = constants[0];
        while (isLess(i, dataLength)) {
            char dataValue = data[i];
            // Despite its name, keyPosition holds the key character, not a position.
            keyPosition = key[currentKeyValue % key.length];
            stringBuilder.append((char) (dataValue ^ keyPosition));
            i++;
            currentKeyValue++;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Must run before any other static use of constants; each index is fixed, and the array holds
     * 15 entries.
     */
    private static void initConstants() {
        constants = new int[15];
        constants[0] = (2 ^ 0x3a) & ~(0x2d ^ 0x15);
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = ~0x5023 & 0x55ff;
        constants[6] = 0x49 ^ 0x4c;
        constants[7] = -(~0x6260 & 0x7a77) & (~0x4400 & 0x5ffe);
        constants[8] = 7;
        constants[9] = 6 ^ 0x3b ^ (0x44 ^ 4);
        constants[10] = 0x6d ^ 0x6b;
        constants[11] = 8;
        constants[12] = 0xac ^ 0xa5;
        constants[13] = 10;
        constants[14] = 11;
    }
}
