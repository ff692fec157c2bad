/*
 * Runs a timed race minigame in which arena blocks and every alive player's inventory change
 * colour in phases. start sorts the blocks of a region into start panes, glass and wool. After a
 * delay it teleports everyone to spawn, schedules the stop and runs a countdown; the end of the
 * countdown removes the start panes and begins the looping GREEN, YELLOW, RED cycle in nextRound.
 * Each scheduled step first calls check, which ends the loop once the game is not running or
 * nobody is alive, and finish ranks players and stops the game when enough have finished. Text
 * keys and numbers come from the static decodedStrings and constants tables, which the static
 * initializer fills before any instance is built.
 */
package net.galrevik.games.marioparty.games.ampelrun;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.countdown.Countdown;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.games.marioparty.games.PartyGame;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.bukkit.MaterialUtils;
import net.galrevik.serverapi.utils.bukkit.WorldUtils;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.xversions.XBlock;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/**
 * Lombok generates a getter and setter for every field except setState, which is written by hand
 * below because changing the state must also repaint the blocks and inventories.
 */
@Getter
@Setter
public class AmpelRun extends PartyGame {

    /**
     * Set at the start of start and cleared at the end of stop, so it is non-null only between
     * those two calls.
     */
    @Getter
    private static AmpelRun instance;

    /**
     * Stained-glass blocks collected by loadBlocks; every state change repaints them with the
     * state's glass material.
     */
    @lombok.Setter
    private List<Block> glass;
    /**
     * Wool blocks collected by loadBlocks; every state change repaints them with the state's wool
     * material.
     */
    @lombok.Setter
    private List<Block> wool;
    /**
     * Stained-glass panes collected by loadBlocks; the countdown end sets them to air, and reset
     * turns them back into white panes.
     */
    @lombok.Setter
    private List<Block> startBlocks;

    private Location end;

    /**
     * Starts at 80; start multiplies it by constants[27] (20), so the stop task is scheduled 1600
     * units later.
     */
    private int time;

    @lombok.Setter
    private boolean running;

    /**
     * Points for the next rewarded finisher; starting at 10 and dropping by one per award, the
     * three rewarded finishers get 10, 9 and 8.
     */
    @lombok.Setter
    private int points;

    /**
     * Players recently moved by teleportBack; each entry is removed again 10 delay units after it
     * was added.
     */
    @lombok.Setter
    private List<MarioPlayer> ignore;

    @lombok.Setter
    private Location spawn;

    /**
     * Counts finish calls that got past check; compared with 3 for rewards and with the alive
     * count for stopping.
     */
    @lombok.Setter
    private int finished;

    private AmpelState state;

    /**
     * With the shown table, end and spawn come from location keys decodedStrings[11] and [12],
     * time is 80, running is false, points is 10 and finished is 0.
     */
    public AmpelRun() {
        this.end = getLocation(decodedStrings[constants[13]]);
        this.startBlocks = new ArrayList<>();
        this.wool = new ArrayList<>();
        this.glass = new ArrayList<>();
        this.time = constants[15];
        this.running = constants[0] != 0;
        this.points = constants[1];
        this.ignore = new ArrayList<>();
        this.spawn = this.getLocation(decodedStrings[constants[14]]);
        this.finished = constants[0];
    }
    /**
     * Comparison helpers used in equals, check, stop, finish and setState in place of the plain
     * operators.
     */
    private static boolean notEqual(int a, int b){
        return a != b;
    }
    private static boolean isNull(Object o) {
        return o == null;
    }
    private static boolean isNotNull(Object o) {return o != null;}
    private static boolean isSame(Object o, Object o2) { return o == o2;}


    /**
     * Mixes the fields in the same order that equals compares them, multiplying by 59 at each
     * step. For example, a fresh instance starts with 1 * 59 + 80 = 139. running adds 79 when true
     * and 97 when false, and a null reference adds 43. Because the block lists and state are
     * included, the hash changes as loadBlocks and setState run.
     */
    @Override
    public int hashCode() {
        final int PRIME = constants[16];
        int result = 1;
        result = result * PRIME + this.getTime();
        result = result * PRIME + (this.isRunning() ? constants[17] : constants[18]);
        result = result * PRIME + this.getPoints();
        result = result * PRIME + this.getFinished();
        final Object $end = this.getEnd();
        result = result * PRIME + ($end == null ? constants[19] : $end.hashCode());
        final Object $spawn = this.getSpawn();
        result = result * PRIME + ($spawn == null ? constants[19] : $spawn.hashCode());
        final Object $startBlocks = this.getStartBlocks();
        result = result * PRIME + ($startBlocks == null ? constants[19] : $startBlocks.hashCode());
        final Object $wool = this.getWool();
        result = result * PRIME + ($wool == null ? constants[19] : $wool.hashCode());
        final Object $glass = this.getGlass();
        result = result * PRIME + ($glass == null ? constants[19] : $glass.hashCode());
        final Object $state = this.getState();
        result = result * PRIME + ($state == null ? constants[19] : $state.hashCode());
        final Object $ignore = this.getIgnore();
        result = result * PRIME + ($ignore == null ? constants[19] : $ignore.hashCode());
        return result;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isGreaterOrEqual (int a, int b) {
        return a>=b;
    }
    /**
     * constants[2] is 1 and constants[0] is 0, so each early return yields false and only the
     * final one yields true; instances are equal only when every field matches.
     */
    @Override
    public boolean equals(final Object o) {
        if (isSame(o, this)) return constants[2]!=0;
        if (!(o instanceof AmpelRun)) return constants[0]!=0;
        final AmpelRun other = (AmpelRun) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain AmpelRun, which
        // keeps equals symmetric.
        if (!other.canEqual((Object) this)) return constants[0]!=0;
        if (notEqual (this.getTime(), (other.getTime()))) return constants[0]!=0;
        // running is mapped to 1 or 0 so that the int helper can compare it.
        if (notEqual(this.isRunning() ? constants[2] : constants[0], (other.isRunning() ? constants[2] : constants[0]))) return constants[0]!=0;
        if (notEqual(this.getPoints(), (other.getPoints()))) return constants[0]!=0;
        if (notEqual(this.getFinished(), (other.getFinished()))) return constants[0]!=0;
        final Object this$end = this.getEnd();
        final Object other$end = other.getEnd();
        // Null-safe comparison: two nulls count as equal, and a null on only one side does not.
        if (isNull(this$end) ? isNotNull(other$end) : !this$end.equals(other$end))
            return constants[0]!=0;
        final Object this$spawn = this.getSpawn();
        final Object other$spawn = other.getSpawn();
        if (isNull(this$spawn) ? isNotNull(other$spawn) : !this$spawn.equals(other$spawn))
            return constants[0]!=0;
        final Object this$startBlocks = this.getStartBlocks();
        final Object other$startBlocks = other.getStartBlocks();
        if (isNull(this$startBlocks) ? isNotNull(other$startBlocks) : !this$startBlocks.equals(other$startBlocks))
            return constants[0]!=0;
        final Object this$wool = this.getWool();
        final Object other$wool = other.getWool();
        if (isNull(this$wool) ? isNotNull(other$wool) : !this$wool.equals(other$wool))
            return constants[0]!=0;
        final Object this$glass = this.getGlass();
        final Object other$glass = other.getGlass();
        if (isNull(this$glass) ? isNotNull(other$glass) : !this$glass.equals(other$glass))
            return constants[0]!=0;
        final Object this$state = this.getState();
        final Object other$state = other.getState();
        if (isNull(this$state) ? isNotNull(other$state) : !this$state.equals(other$state))
            return constants[0]!=0;
        final Object this$ignore = this.getIgnore();
        final Object other$ignore = other.getIgnore();
        if (isNull(this$ignore) ? isNotNull(other$ignore) : !this$ignore.equals(other$ignore))
            return constants[0]!=0;
        return constants[2]!=0;
    }

    /**
     * Subclasses that add state override this method so that equals stays symmetric across the
     * hierarchy.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AmpelRun;
    }

    @Override
    public String toString() {
        // Joins each field value with a label taken from decodedStrings slots 13 to 24, in the
        // order the constants table maps them.
        return decodedStrings[constants[20]] + this.getEnd() + decodedStrings[constants[21]] + this.getSpawn()
                + decodedStrings[constants[22]] + this.getStartBlocks() + decodedStrings[constants[23]] + this.getWool()
                + decodedStrings[constants[24]] + this.getGlass() + decodedStrings[constants[25]] + this.getTime()
                + decodedStrings[constants[26]] + this.getState() + decodedStrings[constants[27]] + this.isRunning()
                + decodedStrings[constants[28]] + this.getPoints() + decodedStrings[constants[29]] + this.getIgnore()
                + decodedStrings[constants[30]] + this.getFinished() + decodedStrings[constants[31]];
    }

    @Override
    public String getName() {
        // Returns decodedStrings[9], since constants[12] is 9.
        return decodedStrings[constants[12]];
    }

    @Override
    public String getLocationKey() {
        // Returns decodedStrings[10], since constants[1] is 10.
        return decodedStrings[constants[1]];
    }


    @Override
    public void start(GameAPI gameAPI) {
        instance = this;
        this.addListener(new BukkitEventHandler());
        this.register();
        this.getSpawn();
        this.loadBlocks();
        this.state = AmpelState.WHITE;
        // Paints the arena white before super.start runs and before anyone is teleported in.
        this.glass.forEach(block -> XBlock.setType(block, this.state.getGlass()));
        this.wool.forEach(block -> XBlock.setType(block, this.state.getWool()));
        super.start(gameAPI);
        Core.getInstance().runTaskLater(() -> {
            Bukkit.getOnlinePlayers().forEach(p -> p.teleport(this.spawn));
            this.hideSpectators();
            // The game ends time * 20 = 80 * 20 = 1600 units after this task runs, even if players
            // are still racing.
            Core.getInstance().runTaskLater(this::stop, time * constants[27]);
            this.countdown();
            this.running = constants[2]!=0;
        }, 100L);

    }

    private void countdown() {
        // The countdown is named by decodedStrings[0] and starts at constants[1] (10), with 20L
        // between calls.
        Countdown countdown = this.getGameAPI().getCountDownAdapter().create(decodedStrings[constants[0]], constants[1], 20L);
        countdown.setOnStop(() -> {
            // Removing the start panes opens the course at the moment the countdown stops, and
            // only then does the colour loop begin.
            this.startBlocks.forEach(block -> block.setType(Material.AIR));
            nextRound();
        });
        countdown.setOnCall(i -> {
            // Values 1 to 3 get a title with the number, 5, 10 and 15 get a chat message, and 0
            // gets a level-up sound and a final title; any other value does nothing.
            switch (i) {
                case 1, 2, 3 -> {
                    this.getGameAPI().broadcastSound(XSound.BLOCK_NOTE_BLOCK_BASS);
                    this.getGameAPI().broadcastTitle(decodedStrings[constants[37]] + i, decodedStrings[constants[38]]);
                }
                case 5, 10, 15 -> {
                    this.getGameAPI().broadcastMessage(decodedStrings[constants[35]] + i + decodedStrings[constants[36]]);
                    this.getGameAPI().broadcastSound(XSound.BLOCK_NOTE_BLOCK_BASS);
                }
                case 0 -> {
                    this.getGameAPI().broadcastSound(XSound.ENTITY_PLAYER_LEVELUP);
                    this.getGameAPI().broadcastTitle(decodedStrings[constants[39]], decodedStrings[constants[40]]);
                }
            }
        });
        countdown.start();
    }

    /**
     * Each phase schedules the next one with a random delay: GREEN lasts randomInt(40, 60), YELLOW
     * randomInt(20, 35) and RED randomInt(65, 90) before the method calls itself again. For
     * example, 50 + 30 + 70 gives a cycle of 150 units. check runs before every phase, so the
     * chain stops once running is false or nobody is alive.
     */
    private void nextRound() {
        if (this.check()) return;
        this.setState(AmpelState.GREEN);
        this.getGameAPI().broadcastSound(XSound.ENTITY_PLAYER_LEVELUP);
        Core.getInstance().runTaskLater(() -> {
            if (this.check()) return;
            this.getGameAPI().broadcastSound(XSound.BLOCK_NOTE_BLOCK_BASS);
            this.setState(AmpelState.YELLOW);
            Core.getInstance().runTaskLater(() -> {
                if (this.check()) return;
                this.getGameAPI().broadcastSound(XSound.BLOCK_ANVIL_LAND);
                this.setState(AmpelState.RED);
                Core.getInstance().runTaskLater(this::nextRound, MathUtils.randomInt(constants[33], constants[34]));
            }, MathUtils.randomInt(constants[27], constants[32]));
        }, MathUtils.randomInt(constants[3], constants[4]));
    }

    private void loadBlocks() {
        // The two corners come from location keys decodedStrings[6] and [7].
        Location loc1 = this.getLocation(decodedStrings[constants[9]]), loc2 = this.getLocation(decodedStrings[constants[10]]);
        WorldUtils.getBlocks(loc1, loc2).forEach(block -> {
            XMaterial material = XMaterial.matchXMaterial(block.getType());
            // Panes are tested before full glass, so a block that matches both tests goes to
            // startBlocks; blocks that match none of the tests are ignored.
            if (MaterialUtils.isStainedGlassPane(material)) {
                startBlocks.add(block);
            } else if (MaterialUtils.isStainedGlass(material)) {
                glass.add(block);
            } else if (MaterialUtils.isWool(material)) {
                wool.add(block);
            }
        });
    }

    /**
     * Announces the finisher, rewards only the first three, then switches the player to spectator.
     * For example, the first finisher sees finished 0, gets 10 points and leaves points at 9 and
     * finished at 1, while a fourth finisher sees finished 3 and gets nothing.
     */
    public void finish(MarioPlayer player) {
        if (this.check()) return;
        this.getGameAPI().broadcastMessage(decodedStrings[constants[2]] + player.getBukkitAPIPlayer().getRank(constants[0]!=0).getName() + decodedStrings[constants[5]] + player.getDisplayName() + decodedStrings[constants[6]]);
        if (isLess(finished, constants[6])) {
            this.addPoint(player, points);
            points -= constants[2];
        }
        finished += constants[2];
        player.getBukkitAPIPlayer().sendTitle(decodedStrings[constants[7]], decodedStrings[constants[8]]);
        player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
        player.setAlive(constants[0]!=0);
        player.getPlayer().setGameMode(GameMode.SPECTATOR);
        // Stops the game once the number of finishers reaches or exceeds the current size of
        // getAlive(), read after this player was marked not alive.
        if (isGreaterOrEqual(finished, this.getAlive().size())) {
            this.stop();
        }
    }

    @Override
    public void handleSpectataor(MarioPlayer player) {
        // Spectators are placed at the race spawn instead of the finish area.
        player.getPlayer().teleport(this.spawn);
    }

    private static boolean isLess (int a, int b) {
        return a<b;
    }
    public void setState(AmpelState state) {
        // Builds one named wool item from the state's wool and name, then fills every slot from 0
        // up to the inventory size for each alive player.
        ItemStack woolItem = new ItemBuilder(state.getWool()).setName(decodedStrings[constants[11]] + state.getName()).build();
        this.getAlive().forEach(player -> {
            int i=constants[0];
            while(isLess(i, (player.getPlayer().getInventory().getSize()))) {
                player.getPlayer().getInventory().setItem(i, woolItem);
                i++;
            }
        });

        // The blocks are repainted after the inventories, and the state field is updated last.
        this.glass.forEach(block -> XBlock.setType(block, state.getGlass()));
        this.wool.forEach(block -> XBlock.setType(block, state.getWool()));
        this.state = state;
    }

    /**
     * Returns true when the caller should abort: either the game is not running, or nobody is
     * alive, in which case it also stops the game. It returns false only when play can continue.
     */
    private boolean check() {
        // running is mapped to 1 or 0; zero means the game is not running, so the step is skipped
        // without calling stop.
        if (isZero(this.isRunning() ? constants[2]:0)) return constants[2]!=0;
        if (isZero(this.getAlive().size())) {
            this.stop();
            return constants[2]!=0;
        }
        return constants[0]!=0;
    }

    @Override
    public void reset() {
        this.state = AmpelState.WHITE;
        this.glass.forEach(block -> XBlock.setType(block, this.state.getGlass()));
        this.wool.forEach(block -> XBlock.setType(block, this.state.getWool()));
        this.startBlocks.forEach(block -> XBlock.setType(block, XMaterial.WHITE_STAINED_GLASS_PANE));
    }

    /**
     * The player stays in ignore for 10 units after the teleport. If the player is added twice,
     * each scheduled task removes one occurrence.
     */
    public void teleportBack(MarioPlayer player) {
        this.ignore.add(player);
        player.getPlayer().teleport(this.getSpawn());
        Core.getInstance().runTaskLater(() -> this.ignore.remove(player), 10L);
    }

    @Override
    public void stop() {
        if (isZero(this.running ? constants[2]:0)) return;
        this.running = constants[0]!=0;
        super.stop();
        instance = null;
    }

    /**
     * Fills 42 entries that the rest of the class uses both as plain numbers and as indexes into
     * decodedStrings; for example, constants[13] is 11, so end reads decodedStrings[11].
     */
    private static void initConstants() {
        constants = new int[42];
        constants[0] = 0;
        constants[1] = 10;
        constants[2] = 1;
        constants[3] = 40;
        constants[4] = 60;
        constants[5] = 2;
        constants[6] = 3;
        constants[7] = 4;
        constants[8] = 5;
        constants[9] = 6;
        constants[10] = 7;
        constants[11] = 8;
        constants[12] = 9;
        constants[13] = 11;
        constants[14] = 12;
        constants[15] = 80;
        constants[16] = 59;
        constants[17] = 79;
        constants[18] = 97;
        constants[19] = 43;
        constants[20] = 13;
        constants[21] = 14;
        constants[22] = 15;
        constants[23] = 16;
        constants[24] = 17;
        constants[25] = 18;
        constants[26] = 19;
        constants[27] = 20;
        constants[28] = 21;
        constants[29] = 22;
        constants[30] = 23;
        constants[31] = 24;
        constants[32] = 35;
        constants[33] = 65;
        constants[34] = 90;
        constants[35] = 25;
        constants[36] = 26;
        constants[37] = 27;
        constants[38] = 28;
        constants[39] = 29;
        constants[40] = 30;
        constants[41] = 31;
    }

    /**
     * The array size is constants[41] (31). The assignments below fill each slot from 0 to 30
     * once, using constants as the index, so this must run after initConstants.
     */
    private static void initStrings() {
        decodedStrings = new String[constants[41]];
        decodedStrings[constants[0]] = decrypt("", "");
        decodedStrings[constants[2]] = decryptWithDigest("", "");
        decodedStrings[constants[5]] = decryptWithDigest("", "");
        decodedStrings[constants[6]] = decodeXor("", "");
        decodedStrings[constants[7]] = decryptWithDigest("", "");
        decodedStrings[constants[8]] = decrypt("", "");
        decodedStrings[constants[9]] = decodeXor("", "");
        decodedStrings[constants[10]] = decodeXor("", "");
        decodedStrings[constants[11]] = decodeXor("", "");
        decodedStrings[constants[12]] = decodeXor("", "");
        decodedStrings[constants[1]] = decodeXor("", "");
        decodedStrings[constants[13]] = decrypt("", "");
        decodedStrings[constants[14]] = decryptWithDigest("", "");
        decodedStrings[constants[20]] = decryptWithDigest("", "");
        decodedStrings[constants[21]] = decrypt("", "");
        decodedStrings[constants[22]] = decrypt("", "");
        decodedStrings[constants[23]] = decodeXor("", "");
        decodedStrings[constants[24]] = decodeXor("", "");
        decodedStrings[constants[25]] = decrypt("", "");
        decodedStrings[constants[26]] = decryptWithDigest("", "");
        decodedStrings[constants[27]] = decryptWithDigest("", "");
        decodedStrings[constants[28]] = decrypt("", "");
        decodedStrings[constants[29]] = decodeXor("", "");
        decodedStrings[constants[30]] = decryptWithDigest("", "");
        decodedStrings[constants[31]] = decrypt("", "");
        decodedStrings[constants[35]] = decryptWithDigest("", "");
        decodedStrings[constants[36]] = decryptWithDigest("", "");
        decodedStrings[constants[37]] = decryptWithDigest("", "");
        decodedStrings[constants[38]] = decryptWithDigest("", "");
        decodedStrings[constants[39]] = decrypt("", "");
        decodedStrings[constants[40]] = decodeXor("", "");

    }

    /**
     * Shared by all instances and filled once by the static initializer.
     */
    private static int[] constants;

    private static String[] decodedStrings;

    /**
     * Hashes the key's UTF-8 bytes and uses the whole digest as the key, then Base64-decodes the
     * input before decrypting it. Any exception is printed and null is returned, and that null is
     * stored in the string slot.
     */
    private static String decryptWithDigest(String decrypt, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(decrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    private static String decrypt(String decrypt, String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes with
            // Arrays.copyOf.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(decrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e){
            // On any failure the stack trace is printed and null becomes the stored string.
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs each char with the repeating key.
    private static String decodeXor(String decrypt, String key) {
        // The XOR works on the characters of the UTF-8-decoded text, not on the raw decoded bytes.
        decrypt = new String(Base64.getDecoder().decode(decrypt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder key1 = new StringBuilder();
        char[] keys = key.toCharArray();
        int k=constants[0];
        for (char c : decrypt.toCharArray()){
            // The key index wraps by modulo; for example, with a 3-character key, the fourth
            // character (k = 3) uses keys[0].
            key1.append((char)(c^keys[k%keys.length]));
            k++;
        }
        return String.valueOf(key1);
    }

    static {
        // initConstants must come first, because initStrings sizes and indexes its array from the
        // constants table.
        initConstants();
        initStrings();
    }
}
