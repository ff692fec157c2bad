/*
 * Runs a color-floor minigame: each round repaints a wool floor between two stored corners every
 * 20 ticks with one of three random patterns, then picks one of the colors just painted, removes
 * every other block and eliminates players found on bedrock. start() schedules nextRound(), which
 * launches a repeating repaint task; when that task's random repaint count is spent it calls
 * stopRound(). stopRound() runs a chain of delayed tasks that scores survivors, plugs holes with
 * barriers and calls nextRound() again, until currentRound reaches maxRounds and stop() resets the
 * floor. usedColors is shared between the repaint task and stopRound() and holds the colors of the
 * latest repaint. Names, location keys, item names and titles come from a static string table
 * indexed through a static integer table, both built in the static initializer before any instance
 * exists.
 */
package net.galrevik.games.marioparty.games.color;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.games.marioparty.games.PartyGame;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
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

public class ColorPartyGame extends PartyGame {
    /**
     * Scheduler id of the running repaint task, overwritten each round and cancelled by
     * stopRound().
     */
    private int taskId;
    /**
     * Colors painted by the latest repaint, with duplicates kept so they weight the pick in
     * stopRound(); it is created in start(), so nextRound() and stopRound() need start() to have
     * run first.
     */
    private List<XMaterial> usedColors;
    /**
     * Floor corner. Loops run x from pos1 up to pos2 and z from pos2 up to pos1, and an empty
     * range paints nothing, so the corners must be ordered that way on both axes.
     */
    private Location pos2;
    /**
     * Rounds started so far; nextRound() compares it to maxRounds before starting another and adds
     * one after scheduling.
     */
    private int currentRound;
    // Encoded string table, decoded once by initStrings()
    private static String[] strings;
    // Integer table, filled once by initConstants()
    private static int[] constants;
    /**
     * Read from the static table, which class initialization fills before any instance field
     * initializer runs.
     */
    private int maxRounds = ColorPartyGame.constants[0];
    /**
     * Set in start() and cleared in stop(), so getInstance() returns null outside a running game.
     */
    private static ColorPartyGame instance;
    /**
     * Created in start(); the listener registered there is a separate new BukkitEventHandler, not
     * this object.
     */
    private BukkitHandler bukkitHandler;
    private Location pos1;
    /**
     * Fixed-size list of the seven wool colors built in the static block; every random color pick
     * indexes into it.
     */
    private static final List<XMaterial> woolSubIds;

    public BukkitHandler getBukkitHandler() {
        return this.bukkitHandler;
    }

    /**
     * Identity comparison, used here on enum constants (game modes, materials), where identity
     * gives the same result as equals().
     */
    private static boolean referenceEquals(Object o, Object o1) {
        return o == o1;
    }

    public int getMaxRounds() {
        return this.maxRounds;
    }

    @Override
    public String getName() {
        return ColorPartyGame.strings[ColorPartyGame.constants[4]];
    }

    public static ColorPartyGame getInstance() {
        return ColorPartyGame.instance;
    }

    private static boolean isZero8(int i) {
        return i == 0;
    }

    /**
     * Publishes this object as the instance, creates usedColors, registers a listener, then
     * schedules the first nextRound() 100 ticks later.
     */
    @Override
    public void start(GameAPI gameAPI) {
        super.start(gameAPI);
        ColorPartyGame.instance = this;
        this.bukkitHandler = new BukkitEventHandler();
        this.usedColors = new ArrayList<>();
        this.getPos1();
        this.addListener(new BukkitEventHandler());
        this.register();
        Core.getInstance().runTaskLater(this::nextRound, 100L);
    }

    /**
     * Starts one round: ends the game once currentRound reaches maxRounds, otherwise revives
     * players eliminated last round, draws a repaint count and a pattern, and schedules a task
     * that repaints the floor every 20 ticks until the count is spent and then hands over to
     * stopRound().
     */
    public void nextRound() {
        // Cleared before the stop checks so stopRound() never sees colors from an earlier round.
        this.usedColors.clear();
        if (this.isStopped()) {
            return;
        }
        // Equality ends the game; currentRound grows by exactly one per started round, so it meets
        // maxRounds exactly rather than passing it.
        if (intEquals(this.currentRound, this.maxRounds)) {
            this.stop();
            return;
        }
        this.hideSpectators();
        Bukkit.getOnlinePlayers().forEach(player -> {
            MarioPlayer gamePlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
            // Only before the first round is everyone, spectators included, teleported to the
            // start location.
            if (isZero8(this.currentRound)) {
                player.teleport(this.getLocation(ColorPartyGame.strings[ColorPartyGame.constants[16]]));
            }
            if (gamePlayer.isSpectator()) {
                return;
            }
            // Players put into spectator mode by the last stopRound() are brought back:
            // teleported, switched to adventure and marked alive again, since constants[2] is one
            // and the flag is true.
            if (referenceEquals(player.getGameMode(), GameMode.SPECTATOR)) {
                gamePlayer.getPlayer().teleport(this.getLocation(ColorPartyGame.strings[ColorPartyGame.constants[17]]));
                player.setGameMode(GameMode.ADVENTURE);
                gamePlayer.setAlive(ColorPartyGame.constants[2] != 0);
            }
            return;
        });
        // Repaint budget for this round. The task repaints while its counter is below this value,
        // so with a draw of 9 and a counter starting at c it repaints 9 - c times and calls
        // stopRound() on the following run.
        int randomInt = MathUtils.randomInt(ColorPartyGame.constants[6], ColorPartyGame.constants[7]);
        // AtomicInteger lets the scheduled lambda change the counter, since lambdas can only
        // capture effectively final locals.
        AtomicInteger atomicInteger = new AtomicInteger(ColorPartyGame.constants[1]);
        // Pick one of three floor patterns for this round
        switch (MathUtils.randomInt(ColorPartyGame.constants[2], ColorPartyGame.constants[4])) {
            // Pattern 1: each x column gets one random color along its whole z range.
            case 1: {
                // Column x values are collected once, outside the repeating task, so every repaint
                // covers the same columns.
                ArrayList<Integer> arrayList = new ArrayList<>();
                int blockX = this.pos1.getBlockX();
                while (isLessOrEqual(blockX, this.pos2.getBlockX())) {
                    arrayList.add(Integer.valueOf(blockX));
                    ++blockX;
                    if (((0x3d ^ 0x66 ^ (0x4b ^ 0x72) & ~(0xbc ^ 0x85)) & (2 ^ 0x49 ^ (0x7a ^ 0x6a) ^ -" ".length())) != 0) {
                        return;
                    }
                }
                // Runs at once and then every 20 ticks; the budget check comes first, and on
                // either exit stopRound() cancels this task through taskId.
                this.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), () -> {
                    if (isLessOrEqual(randomInt, atomicInteger.get())) {
                        this.stopRound();
                        return;
                    }
                    if (this.isStopped()) {
                        this.stopRound();
                        return;
                    }
                    else {
                        atomicInteger.set(atomicInteger.get() + ColorPartyGame.constants[2]);
                        // Cleared on each repaint so usedColors lists only what is on the floor
                        // now, which stopRound() depends on.
                        this.usedColors.clear();
                        arrayList.forEach(n2 -> {
                            // Index drawn from constants[1] to size - 1, covering the whole wool
                            // list.
                            XMaterial xMaterial = ColorPartyGame.woolSubIds.get(MathUtils.randomInt(ColorPartyGame.constants[1], ColorPartyGame.woolSubIds.size() - ColorPartyGame.constants[2]));
                            int blockZ = this.pos2.getBlockZ();
                            while (isLessOrEqual(blockZ, this.pos1.getBlockZ())) {
                                Location location = new Location(this.pos1.getWorld(), n2, this.pos1.getBlockY(), blockZ);
                                XBlock.setType(location.getBlock(), xMaterial);
                                // Added per block, so a column of 10 blocks puts its color into
                                // the list 10 times.
                                this.usedColors.add(xMaterial);
                                ++blockZ;
                                if (((0x32 ^ 0x3c) & ~(0x44 ^ 0x4a)) < 0) {
                                    return;
                                }
                            }
                        });
                        this.getGameAPI().broadcastSound(XSound.BLOCK_LAVA_POP);
                        // Every alive player's inventory is filled with wool of a separate random
                        // color, drawn independently of the floor.
                        setItemStack(new ItemBuilder(ColorPartyGame.woolSubIds.get(MathUtils.randomInt(ColorPartyGame.constants[1], ColorPartyGame.woolSubIds.size() - ColorPartyGame.constants[2]))).setName(ColorPartyGame.strings[ColorPartyGame.constants[15]]).build());
                        return;
                    }
                }, 0L, 20L);
                if (1 >= 2) {
                    return;
                }
                break;
            }
            // Pattern 2: neighbouring columns come in pairs that share one color.
            case 2: {
                ArrayList<Integer> arrayList2 = new ArrayList<>();
                int blockX = this.pos1.getBlockX();
                while (isLessOrEqual(blockX, this.pos2.getBlockX())) {
                    arrayList2.add(Integer.valueOf(blockX));
                    ++blockX;
                    if ((0x7a ^ 0x62 ^ (0xa ^ 0x17)) == 0) {
                        return;
                    }
                }
                this.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), () -> {
                    if (isLessOrEqual(randomInt, atomicInteger.get())) {
                        this.stopRound();
                        return;
                    }
                    if (this.isStopped()) {
                        this.stopRound();
                        return;
                    }
                    else {
                        atomicInteger.set(atomicInteger.get() + ColorPartyGame.constants[2]);
                        this.usedColors.clear();
                        // Every other row gets a new color, the row after it repeats that color
                        int n2 = ColorPartyGame.constants[1];
                        XMaterial xMaterial = XMaterial.WHITE_WOOL;
                        final Iterator<Integer> iterator = arrayList2.iterator();
                        while (iterator.hasNext()) {
                            final Integer n3 = iterator.next();
                            // n2 flips between constants[1] and constants[2] after each column and
                            // a new color is drawn only when it is zero, so four columns get
                            // colors A, A, B, B.
                            if (isZero8(n2)) {
                                xMaterial = ColorPartyGame.woolSubIds.get(MathUtils.randomInt(ColorPartyGame.constants[1], ColorPartyGame.woolSubIds.size() - ColorPartyGame.constants[2]));
                            }
                            int blockZ = this.pos2.getBlockZ();
                            while (isLessOrEqual(blockZ, this.pos1.getBlockZ())) {
                                final Location location =  new Location(this.pos1.getWorld(), n3, this.pos1.getBlockY(), blockZ);
                                XBlock.setType(location.getBlock(), xMaterial);
                                ++blockZ;
                                if ((0x82 ^ 0xa7 ^ (0x66 ^ 0x47)) == "   ".length()) {
                                    return;
                                }
                            }
                            // Added once per column here, unlike patterns 1 and 3, so each color
                            // is weighted by column count rather than block count.
                            this.usedColors.add(xMaterial);
                            int constant;
                            if (isZero8(n2)) {
                                constant = ColorPartyGame.constants[2];
                                if (((124 + 120 - 226 + 145 ^ 125 + 62 - 137 + 131) & (0x31 ^ 0xa ^ (0x20 ^ 0xd) ^ -" ".length())) > 0) {
                                    return;
                                }
                            }
                            else {
                                constant = ColorPartyGame.constants[1];
                            }
                            n2 = constant;
                            if (-" ".length() > ((0x3f ^ 0x5f) & ~(0x35 ^ 0x55))) {
                                return;
                            }
                        }
                        this.getGameAPI().broadcastSound(XSound.BLOCK_LAVA_POP);
                        setItemStack(new ItemBuilder(ColorPartyGame.woolSubIds.get(MathUtils.randomInt(ColorPartyGame.constants[1], ColorPartyGame.woolSubIds.size() - ColorPartyGame.constants[2]))).setName(ColorPartyGame.strings[ColorPartyGame.constants[14]]).build());
                        return;
                    }
                }, 0L, 20L);
                if ("   ".length() < "   ".length()) {
                    return;
                }
                break;
            }
            // Pattern 3: every single block gets its own random color.
            case 3: {
                final ArrayList<Integer> list = new ArrayList<>();
                int blockX = this.pos1.getBlockX();
                while (isLessOrEqual(blockX, this.pos2.getBlockX())) {
                    list.add(blockX);
                    ++blockX;
                    if (((0xa1 ^ 0x91) & ~(0xb ^ 0x3b)) != 0) {
                        return;
                    }
                }
                this.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), () -> {
                    if (isLessOrEqual(randomInt, atomicInteger.get())) {
                        this.stopRound();
                        return;
                    }
                    if (this.isStopped()) {
                        this.stopRound();
                        return;
                    }
                    else {
                        atomicInteger.set(atomicInteger.get() + ColorPartyGame.constants[2]);
                        this.usedColors.clear();
                        list.forEach(n2 -> {
                            int blockZ = this.pos2.getBlockZ();
                            while (isLessOrEqual(blockZ, this.pos1.getBlockZ())) {
                                final Location location = new Location(this.pos1.getWorld(), n2, this.pos1.getBlockY(), blockZ);
                                final XMaterial xMaterial = ColorPartyGame.woolSubIds.get(MathUtils.randomInt(ColorPartyGame.constants[1], ColorPartyGame.woolSubIds.size() - ColorPartyGame.constants[2]));
                                XBlock.setType(location.getBlock(), xMaterial);
                                // Added per block, so in this pattern usedColors holds one entry
                                // for every floor block.
                                this.usedColors.add(xMaterial);
                                ++blockZ;
                                if ("  ".length() == 0) {
                                    return;
                                }
                            }
                        });
                        this.getGameAPI().broadcastSound(XSound.BLOCK_LAVA_POP);
                        setItemStack(new ItemBuilder(ColorPartyGame.woolSubIds.get(MathUtils.randomInt(ColorPartyGame.constants[1], ColorPartyGame.woolSubIds.size() - ColorPartyGame.constants[2]))).setName(ColorPartyGame.strings[ColorPartyGame.constants[13]]).build());
                        return;
                    }
                }, 0L, 20L);
                break;
            }
        }
        // Marks the round as started; the first-round teleport above only happens before the first
        // increment.
        this.currentRound += ColorPartyGame.constants[2];
    }

    public int getTaskId() {
        return this.taskId;
    }

    /**
     * Fills the shared string table used for the game name, location keys, item names and titles.
     * It indexes through constants[], so initConstants() must run first, as the static block
     * ensures; the two cipher decoders put null into a slot when they fail.
     */
    private static void initStrings() {
        ColorPartyGame.strings = new String[ColorPartyGame.constants[7]];
        ColorPartyGame.strings[ColorPartyGame.constants[1]] = xorDecode2("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[2]] = decryptDes9("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[3]] = decryptDes9("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[4]] = decryptDes9("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[5]] = decryptDes9("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[8]] = xorDecode2("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[0]] = decryptAes3("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[6]] = decryptDes9("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[11]] = xorDecode2("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[12]] = decryptAes3("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[13]] = decryptAes3("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[14]] = decryptAes3("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[15]] = xorDecode2("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[16]] = decryptDes9("", "");
        ColorPartyGame.strings[ColorPartyGame.constants[17]] = decryptAes3("", "");
    }

    public int getCurrentRound() {
        return this.currentRound;
    }

    /**
     * Builds the 18-entry integer table that every other member indexes with; entries 2, 3 and 4
     * are the lengths of one-, two- and three-space strings, that is 1, 2 and 3. It must run
     * before initStrings() and the wool list.
     */
    private static void initConstants() {
        ColorPartyGame.constants = new int[18];
        ColorPartyGame.constants[0] = 0x3d ^ 0x3b;
        ColorPartyGame.constants[1] = (0x3b ^ 0x28) & ~(0x6b ^ 0x78);
        ColorPartyGame.constants[2] = " ".length();
        ColorPartyGame.constants[3] = "  ".length();
        ColorPartyGame.constants[4] = "   ".length();
        ColorPartyGame.constants[5] = 0x12 ^ 0x16;
        ColorPartyGame.constants[6] = 0x98 ^ 0x9f;
        ColorPartyGame.constants[7] = 0x40 ^ 0x77 ^ (0x43 ^ 0x7b);
        ColorPartyGame.constants[8] = 0x88 ^ 0x8d;
        ColorPartyGame.constants[9] = 0xa0 ^ 0x89 ^ (0x1e ^ 0x23);
        ColorPartyGame.constants[10] = 0x6c ^ 0x44;
        ColorPartyGame.constants[11] = 0x53 ^ 0x23 ^ (0x20 ^ 0x58);
        ColorPartyGame.constants[12] = 0x23 ^ 0x12 ^ (0x60 ^ 0x58);
        ColorPartyGame.constants[13] = 0x1a ^ 0x10;
        ColorPartyGame.constants[14] = 0x54 ^ 0x5f;
        ColorPartyGame.constants[15] = 160 + 122 - 178 + 70 ^ 113 + 158 - 163 + 54;
        ColorPartyGame.constants[16] = 0x9d ^ 0x90;
        ColorPartyGame.constants[17] = 44 + 107 - 88 + 121 ^ 107 + 164 - 246 + 157;
    }

    public Location getPos1() {
        return this.pos1;
    }

    /**
     * Puts the same ItemStack into every slot of each alive player's inventory, from constants[1]
     * up to getSize() - 1, replacing whatever was there.
     */
    private void setItemStack(final ItemStack itemStack) {
        this.getGameAPI().getAlive().forEach(abstractGamePlayer -> {
            final MarioPlayer gamePlayer = MarioParty.getInstance().getGamePlayer(abstractGamePlayer.getUniqueId());
            int n = ColorPartyGame.constants[1];
            while (isLessThan4(n, gamePlayer.getPlayer().getInventory().getSize())) {
                gamePlayer.getPlayer().getInventory().setItem(n, itemStack);
                ++n;
                if ("  ".length() > "   ".length()) {
                    return;
                }
            }
        });
    }

    private static boolean referenceNotEquals(Object o, Object o1) {
        return o != o1;
    }

    public Location getPos2() {
        return this.pos2;
    }

    /**
     * Hashes the password with MessageDigest, uses the digest as the key, Base64-decodes the
     * message, decrypts it and returns the result as UTF-8 text. Any exception is printed and null
     * is returned, so the caller gets a null slot instead of an exception.
     */
    private static String decryptAes3(String message, String password) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            String decoded = new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decoded;
        } catch ( Exception exception) {
            exception.printStackTrace();
            return  null;
        }
    }

    private static boolean isLessThan4(int i, int i1) {
        return i < i1;
    }

    static {
        // Order is required: constants first, then strings (indexed by constants), then the wool
        // list (sized and indexed by constants).
        initConstants();
        initStrings();
        // Seven colors are assigned below; Arrays.asList wraps the array as a fixed-size list, so
        // woolSubIds cannot grow or shrink.
        XMaterial[] xMaterials = new XMaterial[ColorPartyGame.constants[6]];
        xMaterials[ColorPartyGame.constants[1]] = XMaterial.WHITE_WOOL;
        xMaterials[ColorPartyGame.constants[2]] = XMaterial.RED_WOOL;
        xMaterials[ColorPartyGame.constants[3]] = XMaterial.YELLOW_WOOL;
        xMaterials[ColorPartyGame.constants[4]] = XMaterial.ORANGE_WOOL;
        xMaterials[ColorPartyGame.constants[5]] = XMaterial.GREEN_WOOL;
        xMaterials[ColorPartyGame.constants[8]] = XMaterial.BLACK_WOOL;
        xMaterials[ColorPartyGame.constants[0]] = XMaterial.LIGHT_GRAY_WOOL;
        woolSubIds = Arrays.asList(xMaterials);
    }

    /**
     * Teleports the given spectator to the location keyed by strings[constants[3]].
     */
    @Override
    public void handleSpectataor(MarioPlayer player) {
        player.getPlayer().teleport(this.getLocation(ColorPartyGame.strings[ColorPartyGame.constants[3]]));
    }

    /**
     * Base64-decodes the input into a UTF-8 string, then XORs each character with the key
     * character at the same position modulo the key length, so with a 3-character key, character 3
     * reuses key character 0.
     */
    private static String xorDecode2(String encryptedString, String keyString) {
        encryptedString = new String(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] encryptKey = keyString.toCharArray();
        int pos = ColorPartyGame.constants[1];
        char[] encryptedCharArray = encryptedString.toCharArray();
        int length = encryptedCharArray.length;
        int i = ColorPartyGame.constants[1];
        while (isLessThan4(i, length)) {
            char charData = encryptedCharArray[i];
            sb.append((char) (charData ^ encryptKey[pos % encryptKey.length]));
            ++pos;
            ++i;
            if (((0x3b ^ 0xc ^ (0x73 ^ 0x25)) & (156 + 13 - -6 + 30 ^ 96 + 123 - 126 + 79 ^ -" ".length())) > (102 + 46 - 23 + 32 ^ 19 + 32 - -60 + 42)) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    /**
     * The corners are looked up once here, per instance, not once per round, so later changes to
     * the stored locations do not reach a running game.
     */
    public ColorPartyGame() {
        this.currentRound = ColorPartyGame.constants[1];
        this.pos1 = this.getLocation(ColorPartyGame.strings[ColorPartyGame.constants[1]]);
        this.pos2 = this.getLocation(ColorPartyGame.strings[ColorPartyGame.constants[2]]);
        this.taskId = ColorPartyGame.constants[1];
    }

    private static boolean intEquals(int n, int n2) {
        return n == n2;
    }

    /**
     * Works like decryptAes3, but resizes the digest to constants[11] bytes with Arrays.copyOf
     * (truncating or zero-padding) and uses the DES cipher; failures are likewise printed and give
     * null.
     */
    private static String decryptDes9(String message, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), ColorPartyGame.constants[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String decoded = new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decoded;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the live list, not a copy; it is cleared and refilled on every repaint.
     */
    public List<XMaterial> getUsedColors() {
        return this.usedColors;
    }

    @Override
    public String getLocationKey() {
        return ColorPartyGame.strings[ColorPartyGame.constants[5]];
    }

    /**
     * Ends the repaint phase: cancels the task, picks the target color and shows it to alive
     * players. After a random delay of constants[9] to constants[10] ticks it removes every floor
     * block of another color; 20 ticks later it eliminates fallen players, scores survivors, fills
     * holes with barriers and schedules nextRound() 80 ticks later.
     */
    private void stopRound() {
        // Cancelled before the stopped check so a stopped game leaves no repaint task running.
        Core.getInstance().cancelTask(this.taskId);
        if (this.isStopped()) {
            return;
        }
        this.getGameAPI().broadcastSound(XSound.BLOCK_ANVIL_LAND);
        // usedColors must be non-empty here. Because it holds one entry per painted block or
        // column, colors covering more of the floor are more likely to be chosen.
        XMaterial xMaterial = this.usedColors.get(MathUtils.randomInt(ColorPartyGame.constants[1], this.usedColors.size() - ColorPartyGame.constants[2]));
        setItemStack(new ItemBuilder(xMaterial).setName(ColorPartyGame.strings[ColorPartyGame.constants[8]]).build());
        // After a random delay remove every block that is not the chosen color
        Core.getInstance().runTaskLater(() -> {
            ArrayList<Integer> list = new ArrayList<>();
            int blockX = this.pos1.getBlockX();
            while (isLessOrEqual(blockX, this.pos2.getBlockX())) {
                list.add((blockX));
                ++blockX;
                if ("   ".length() <= 0) {
                    return;
                }
            }
            final Iterator<Integer> iterator = list.iterator();
            while (iterator.hasNext()) {
                Integer intValue =  iterator.next();
                int blockZ = this.pos2.getBlockZ();
                while (isLessOrEqual(blockZ, this.pos1.getBlockZ())) {
                    Location location = new Location(this.pos1.getWorld(), intValue, this.pos1.getBlockY(), blockZ);
                    Block block = location.getBlock();

                    // XMaterial constants are compared by identity, so a block survives only if
                    // XBlock maps it to the very constant that was chosen.
                    if (referenceEquals(XBlock.getType(block),xMaterial)) {
                        if ((0x8 ^ 0xC) < 0) {
                            return;
                        }
                    }
                    else {
                        block.setType(Material.AIR);
                    }
                    ++blockZ;
                    if ("   ".length() < -" ".length()) {
                        return;
                    }
                }
                if ((0x8d ^ 0x89) <= " ".length()) {
                    return;
                }
            }
            // One second later eliminate fallen players, score the rest and close the holes
            Core.getInstance().runTaskLater(() -> {
                // A game stopped during the 20-tick wait skips scoring, and no next round is
                // scheduled.
                if (this.isStopped()) {
                    return;
                }
                else {
                    Bukkit.getOnlinePlayers().forEach(player -> {
                        MarioPlayer gamePlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
                        if (gamePlayer.isSpectator()) {
                            return;
                        }
                        // A player counts as fallen when the block at their feet, or the block one
                        // below, is bedrock; someone standing on remaining wool matches neither
                        // check.
                        if (!referenceNotEquals(player.getLocation().getBlock().getType(),Material.BEDROCK) || referenceEquals(player.getLocation().subtract(0.0, 1.0, 0.0).getBlock().getType(),Material.BEDROCK)) {
                            player.setGameMode(GameMode.SPECTATOR);
                            gamePlayer.setAlive(ColorPartyGame.constants[1] != 0);
                        }
                        // Tests game mode rather than the check above, so players already in
                        // spectator mode from earlier rounds also get the first title pair and no
                        // point; everyone else still in play gets the second pair and one point
                        // for each round survived.
                        if (referenceEquals(player.getGameMode(), GameMode.SPECTATOR)) {
                            gamePlayer.getBukkitAPIPlayer().sendTitle(ColorPartyGame.strings[ColorPartyGame.constants[0]], ColorPartyGame.strings[ColorPartyGame.constants[6]]);
                            gamePlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                            if (((0x41 ^ 0x59) & ~(6 ^ 0x1e)) != ((0x20 ^ 0x40) & ~(0x23 ^ 0x43))) {
                                return;
                            }
                            return;
                        }
                        else {
                            gamePlayer.getBukkitAPIPlayer().sendTitle(ColorPartyGame.strings[ColorPartyGame.constants[11]], ColorPartyGame.strings[ColorPartyGame.constants[12]]);
                            gamePlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                            this.addPoint(gamePlayer);
                            return;
                        }
                    });
                    // Every floor block left as air becomes a barrier, so the holes stay blocked
                    // until the next repaint overwrites them with wool.
                    final Iterator<Integer> listIterator = list.iterator();
                    while (listIterator.hasNext()) {
                        final Integer n = listIterator.next();
                        int n2 = this.pos2.getBlockZ();
                        while (isLessOrEqual(n2, this.pos1.getBlockZ())) {
                            final Location location = new Location(this.pos1.getWorld(), n, this.pos1.getBlockY(), n2);
                            final Block block2 = location.getBlock();
                            if (referenceNotEquals(block2.getType(),Material.AIR)) {
                                if (null != null) {
                                    return;
                                }
                            }
                            else {
                                block2.setType(Material.BARRIER);
                            }
                            ++n2;
                            if (-(0x28 ^ 0x4d ^ (0xf ^ 0x6e)) > 0) {
                                return;
                            }
                        }
                        if ("   ".length() == -" ".length()) {
                            return;
                        }
                    }
                    // After an 80-tick pause nextRound() runs and decides whether the game ends or
                    // another round starts.
                    Core.getInstance().runTaskLater(this::nextRound, 80L);
                    return;
                }
            }, 20L);
        }, MathUtils.randomInt(ColorPartyGame.constants[9], ColorPartyGame.constants[10]));
    }

    /**
     * Resets the whole region between the corners to light gray wool, barriers included, before
     * the base stop logic runs, then clears the static instance.
     */
    @Override
    public void stop() {
        WorldUtils.getBlocks(this.pos1, this.pos2).forEach(block -> XBlock.setType(block, XMaterial.LIGHT_GRAY_WOOL));
        super.stop();
        ColorPartyGame.instance = null;
    }

    private static boolean isLessOrEqual(int i, int i1) {
        return i <= i1;
    }
}
