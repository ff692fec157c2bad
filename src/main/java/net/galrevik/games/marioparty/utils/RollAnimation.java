/*
 * Runs a dice-roll animation for one player: a floating head switches to a random face every few
 * ticks, and once a fixed number of faces has been shown, the last one becomes the roll's result.
 * The constructor draws a starting result and makes sure one shared async timer exists; that timer
 * walks the dice manager's map of rolling players and calls randomDice on each animation. start
 * spawns the selector holding the die, randomDice advances it until maxRolls is reached, and stop
 * removes the selector and reports the result through onResult. Display texts and head textures
 * are decoded into a static array when the class loads.
 */
package net.galrevik.games.marioparty.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.impl.items.ItemModule;
import net.galrevik.gameapi.selector.impl.items.ItemSelector;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

public class RollAnimation {

    public final static ItemHead dice1, dice2, dice3, dice4, dice5, dice6;
    /**
     * Number of faces shown before the roll ends. At the timer's 3-tick period this is about 47 ×
     * 3 = 141 ticks, roughly seven seconds at Bukkit's usual 20 ticks per second.
     */
    private static final int maxRolls = 47;
    /**
     * Zero means no timer has been scheduled yet. updater stores the Bukkit task id here so later
     * instances do not schedule a second timer.
     */
    private static int taskId = 0;

    // Encoded texts, decoded once when the class loads
    private static String[] texts;

    private final MarioPlayer marioPlayer;
    private ItemSelector selector;
    private ItemModule dice;
    private Consumer<Integer> onResult;

    private int currentRoll = 0;
    private boolean running;
    private int result;

    private static int counter = 0;

    static {
        // loadTexts has to run first, since the six heads below are built from texts[14] to
        // texts[19].
        loadTexts();
        dice1 = new ItemHead(texts[14]);
        dice2 = new ItemHead(texts[15]);
        dice3 = new ItemHead(texts[16]);
        dice4 = new ItemHead(texts[17]);
        dice5 = new ItemHead(texts[18]);
        dice6 = new ItemHead(texts[19]);
    }

    public RollAnimation(MarioPlayer marioPlayer) {
        this.marioPlayer = marioPlayer;
        this.running = false;
        // Gives result a value before start, so getResult and a forced stop still have a face even
        // if no roll took place.
        this.result = MathUtils.randomInt(1, 6);
        // Every new animation calls updater, but the taskId guard means only the first call
        // schedules the timer.
        updater();
    }

    public void start(){
        // Set before spawning, so both the randomDice call at the end and the timer's later ticks
        // advance this animation.
        this.running = true;
        this.selector = new ItemSelector(marioPlayer.getBukkitAPIPlayer());
        this.selector.setUpdateHead(true);
        this.selector.setCloseOnSneak(false);
        this.dice = (ItemModule) selector.createModule(texts[0], texts[1], null, 1);
        // Clicking the die while holding a clock calls openRaking; any other held item does
        // nothing.
        this.dice.setOnInteract(() -> {
            if(getMarioPlayer().getPlayer().getItemInHand() == null) return;
            switch (XMaterial.matchXMaterial(getMarioPlayer().getPlayer().getItemInHand())){
                case CLOCK:
                    getMarioPlayer().openRaking();
                    break;
            }
        });
        this.dice.setRadius(1.2F);
        selector.spawn();
        // Shows the first face at once instead of waiting for the timer's next tick.
        randomDice();
    }

    public void stop(boolean force) {
        // Cleared first so that later timer ticks return early from randomDice and skip this
        // animation.
        this.running = false;
        this.selector.destroy(true, SelectorDestroyEvent.DestroyReason.CUSTOM);
        // The feedback and the callback go through Core's task runner rather than running on the
        // timer's async thread. onResult is called whether or not the stop is forced, so it must
        // be set before the roll can end; with force true, only the callback runs.
        Core.getInstance().runTask(() -> {
            if(!force){
                marioPlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                marioPlayer.getBukkitAPIPlayer().sendTitle(texts[10] + result, texts[11]);
                marioPlayer.sendMessage(marioPlayer.getPrefix() + texts[12] + result + texts[13]);
            }
            onResult.accept(result);
        });
    }

    public void randomDice() {
        if(!running) return;
        // When currentRoll has reached 47, no new face is drawn, so the reported result is the
        // face drawn on the 47th call.
        if (currentRoll >= maxRolls) {
            stop(false);
            return;
        }
        currentRoll+=1;
        this.result = MathUtils.randomInt(1, 6);
        // Moves the head's holder, as sent to this player, 0.3 below its armor stand's current
        // location. It then puts the new face in equipment slot 4.
        dice.getItemHolder().teleport(dice.getItemHolder().getArmorStand().getLocation().clone().subtract(0, 0.3, 0), marioPlayer.getPlayer());
        dice.getItemHolder().setEquipment(getMarioPlayer().getPlayer(), translate(result), 4);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Maps a face number to its head item, so each head's ItemStack is built once and the same
     * instance is returned on later calls.
     */
    private static final HashMap<Integer, ItemStack> headCache = new HashMap<>();

    public static void updater() {
        if(taskId != 0) return;
        // Runs with no initial delay and then every 3 ticks.
        taskId = Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {
            // Animations in the map that are not running return at once from randomDice.
            MarioParty.getInstance().getDiceManager().getCurrentRollingPlayers().forEach((marioPlayer, rollAnimation) -> {
                rollAnimation.randomDice();
            });
        }, 0, 3).getTaskId();
    }

    /**
     * Faces 2 to 6 map to their own heads. 1 and any other number, such as 0 or 7, fall through to
     * the dice1 head and are cached under that number.
     */
    public static ItemStack translate(int number) {
        if (headCache.containsKey(number)) return headCache.get(number);
        ItemStack itemStack = null;
        switch (number) {
            case 2:
                itemStack = dice2.getItemStack();
                break;
            case 3:
                itemStack = dice3.getItemStack();
                break;
            case 4:
                itemStack = dice4.getItemStack();
                break;
            case 5:
                itemStack = dice5.getItemStack();
                break;
            case 6:
                itemStack = dice6.getItemStack();
                break;
            default:
                itemStack = dice1.getItemStack();
        }

        headCache.put(number, itemStack);
        return itemStack;
    }

    /**
     * Fills the 20 entries as they are used below: 0 and 1 for the die module, 2 to 9 as the
     * separators in toString, 10 to 13 for the result title and chat message, and 14 to 19 for the
     * six head textures.
     */
    private static void loadTexts() {
        texts = new String[20];
        texts[0] = decodeXor("", "");
        texts[1] = decryptDigestKey("", "");
        texts[2] = decryptDes("", "");
        texts[3] = decryptDes("", "");
        texts[4] = decryptDes("", "");
        texts[5] = decryptDigestKey("", "");
        texts[6] = decryptDes("", "");
        texts[7] = decryptDigestKey("", "");
        texts[8] = decryptDes("", "");
        texts[9] = decryptDes("", "");
        texts[10] = decryptDes("", "");
        texts[11] = decodeXor("", "");
        texts[12] = decodeXor("", "");
        texts[13] = decryptDes("", "");
        texts[14] = decodeXor("",
                "");
        texts[15] = decodeXor("",
                "");
        texts[16] = decryptDigestKey("",
                "");
        texts[17] = decodeXor("",
                "");
        texts[18] = decodeXor("",
                "");
        texts[19] = decodeXor("",
                "");
    }

    // Base64 text XOR-ed with the repeating key
    private static String decodeXor(String encoded, String key) {
        // The text is Base64-decoded first, then each char is XOR-ed with the key char at its
        // index modulo the key length. With a 3-char key, the fifth char (index 4) uses key char
        // 1, because 4 % 3 = 1.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key's UTF-8 bytes with a MessageDigest, uses the whole digest as the secret key,
     * and decrypts the Base64-decoded input. On any exception it prints the stack trace and
     * returns null, which leaves that texts entry null.
     */
    private static String decryptDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDigestKey but with DES. Arrays.copyOf keeps only the first 8 digest bytes,
     * the key length DES takes.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Compares every field, including running, result and currentRoll, which change while a roll
     * runs. Two animations are therefore equal only while they are at matching states.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RollAnimation)) return false;
        final RollAnimation other = (RollAnimation) o;
        // canEqual lets a subclass refuse equality with a plain RollAnimation, which keeps equals
        // symmetric.
        if (!other.canEqual((Object) this)) return false;
        if (this.isRunning() != other.isRunning()) return false;
        if (this.getResult() != other.getResult()) return false;
        if (this.getCurrentRoll() != other.getCurrentRoll()) return false;
        final Object this$marioPlayer = this.getMarioPlayer();
        final Object other$marioPlayer = other.getMarioPlayer();
        if (this$marioPlayer == null ? other$marioPlayer != null : !this$marioPlayer.equals(other$marioPlayer)) return false;
        final Object this$selector = this.getSelector();
        final Object other$selector = other.getSelector();
        if (this$selector == null ? other$selector != null : !this$selector.equals(other$selector)) return false;
        final Object this$dice = this.getDice();
        final Object other$dice = other.getDice();
        if (this$dice == null ? other$dice != null : !this$dice.equals(other$dice)) return false;
        final Object this$onResult = this.getOnResult();
        final Object other$onResult = other.getOnResult();
        if (this$onResult == null ? other$onResult != null : !this$onResult.equals(other$onResult)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RollAnimation;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, using multiplier 59, 79 or 97 for true or false, and
        // 43 for null. The hash of a running animation changes each time currentRoll advances.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isRunning() ? 79 : 97);
        result = result * PRIME + this.getResult();
        result = result * PRIME + this.getCurrentRoll();
        final Object $marioPlayer = this.getMarioPlayer();
        result = result * PRIME + ($marioPlayer == null ? 43 : $marioPlayer.hashCode());
        final Object $selector = this.getSelector();
        result = result * PRIME + ($selector == null ? 43 : $selector.hashCode());
        final Object $dice = this.getDice();
        result = result * PRIME + ($dice == null ? 43 : $dice.hashCode());
        final Object $onResult = this.getOnResult();
        result = result * PRIME + ($onResult == null ? 43 : $onResult.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // texts[2] to texts[9] serve as the labels and separators between the field values.
        return texts[2] + this.getMarioPlayer() + texts[3] + this.isRunning() + texts[4] + this.getResult() + texts[5] + this.getCurrentRoll() + texts[6] + this.getSelector() + texts[7] + this.getDice() + texts[8] + this.getOnResult() + texts[9];
    }

    public MarioPlayer getMarioPlayer() {
        return this.marioPlayer;
    }

    public boolean isRunning() {
        return this.running;
    }

    public ItemSelector getSelector() {
        return this.selector;
    }

    public ItemModule getDice() {
        return this.dice;
    }

    public Consumer<Integer> getOnResult() {
        return this.onResult;
    }

    public int getCurrentRoll() {
        return this.currentRoll;
    }

    public int getResult() {
        return this.result;
    }

    public void setSelector(final ItemSelector selector) {
        this.selector = selector;
    }

    public void setDice(final ItemModule dice) {
        this.dice = dice;
    }

    /**
     * The callback that stop invokes with the final face.
     */
    public void setOnResult(final Consumer<Integer> onResult) {
        this.onResult = onResult;
    }

    public void setCurrentRoll(final int currentRoll) {
        this.currentRoll = currentRoll;
    }

    public void setResult(final int result) {
        this.result = result;
    }
}
