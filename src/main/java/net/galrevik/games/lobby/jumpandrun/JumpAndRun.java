/*
 * Runs one player's jump-and-run course in the lobby. The first call to next, made with no
 * standing block while no course exists, places an iron start block at a random spot inside the
 * configured bounds, teleports the player onto it and builds the first target through a randomly
 * weighted JumpAndRunModule. Each target gets a heavy pressure plate on top, and stepping on that
 * plate advances the course. The current, next and nextChecker blocks are per-instance state,
 * while the constants and messages tables are static and filled once by the static initializer.
 * stop clears every block still placed and detaches the game from the player.
 */
package net.galrevik.games.lobby.jumpandrun;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class JumpAndRun {

    /**
     * Small lookup table read by nearly every method. For example, index 0 holds 1, index 1 holds
     * 0, index 2 holds 2 (the cipher mode) and index 10 holds 8 (the DES key length).
     */
    private static int[] constants;
    /**
     * Player-facing and toString texts, indexed 0 to 10; an entry is null if its decoding threw.
     */
    private static String[] messages;
    private final int resetHigh;
    private final LobbyPlayer lobbyPlayer;
    private int currentCount;
    private Block current;
    private Block next;
    private Block nextChecker;
    /**
     * Shared by all instances and filled lazily by getModule, with each module repeated to weight
     * the random choice.
     */
    private static final List<JumpAndRunModule> modules=new ArrayList<>();



    static {
        // Constants must be set before messages, because initMessages sizes and indexes the array
        // through constants.
        JumpAndRun.initConstants();
        JumpAndRun.initMessages();
    }

    

    public JumpAndRun(LobbyPlayer lPlayer){
        // The count starts at 1, so the start block counts as the first step.
        this.currentCount=JumpAndRun.constants[0];
        this.resetHigh= JumpAndRun.constants[1];
        this.lobbyPlayer=lPlayer;
    }

    private static JumpAndRunSettings getSettings() {
        return Lobby.getInstance().getJumpAndRunSettings();
    }

    /**
     * Hashes the key, uses the digest bytes as the secret key and decrypts the Base64-decoded
     * value in mode 2 (Cipher.DECRYPT_MODE). Any exception is printed and yields null rather than
     * propagating.
     */
    private static String decrypt(final String value, final String key) {
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("");

            final SecretKeySpec secretKey = new SecretKeySpec(sha1.digest(key.getBytes(StandardCharsets.UTF_8)), "");

            final Cipher cipher = Cipher.getInstance("");
            cipher.init(JumpAndRun.constants[2], secretKey);

            final byte[] cleartextBytes = cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)));
            return new String(cleartextBytes, StandardCharsets.UTF_8);

        } catch (final Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the message and XORs it with the repeating key
    private static String xorDecode(String message, String key){
        message=new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder newString = new StringBuilder();
        // The key index starts at 0 and wraps with modulo, so the key "ab" applied to three
        // characters uses a, b, a.
        int keyChar = JumpAndRun.constants[1];

        char[] keychar = key.toCharArray();
        for (char c : message.toCharArray()) {
                newString.append((char) (c ^ keychar[keyChar % keychar.length])); keyChar++;
        }
        return String.valueOf(newString);
    }

    /**
     * Works like decrypt, but cuts the digest to 8 bytes, the key length DES requires, before
     * building the DES key.
     */
    private static String decryptDes(String message, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), JumpAndRun.constants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(JumpAndRun.constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the shared list once, adding each module getPercent times; for example, percents of 30
     * and 70 give a 100-entry list where the first module is picked with a 0.3 chance. A module
     * whose percent is zero or negative is never added.
     */
    private static JumpAndRunModule getModule(){
        if(JumpAndRun.modules.isEmpty())
            for(JumpAndRunModule m : JumpAndRunModule.values())
                for(int i=JumpAndRun.constants[1];i<m.getPercent();i++) JumpAndRun.modules.add(m);
        return MathUtils.random(JumpAndRun.modules);
    }

    /**
     * Clears the player's reference first, then removes each placed block that exists, reports
     * failure with message 2 or success with message 3, and plays the lock sound.
     */
    public void stop(boolean fail){
        this.lobbyPlayer.setJumpAndRun(null);
        if(isNotNull(this.nextChecker)) this.nextChecker.setType(Material.AIR);
        if(isNotNull(this.next)) this.next.setType(Material.AIR);
        if(isNotNull(this.current)) this.current.setType(Material.AIR);
        if(fail) {
            this.lobbyPlayer.sendMessage(this.lobbyPlayer.getPrefix() + JumpAndRun.messages[2]);
        }else{
            this.lobbyPlayer.sendMessage(this.lobbyPlayer.getPrefix() + JumpAndRun.messages[3]);
        }
        this.lobbyPlayer.getBukkitAPIPlayer().playSound(XSound.BLOCK_CHEST_LOCKED);
    }


    /**
     * Must first be called with null while no course exists, to start it. Later calls pass the
     * block the player stands on, and only a match with nextChecker advances the course. On an
     * advance the old current block and the plate are removed, next becomes current and a new next
     * is built from it.
     */
    public void next(Block playersStandingBlock){

        this.lobbyPlayer.getBukkitAPIPlayer().playSound(XSound.BLOCK_LAVA_POP);

        if(isNull(this.current) && isNull(playersStandingBlock)) {
            int x = MathUtils.randomInt(getSettings().getX1(), getSettings().getX2());
            int z = MathUtils.randomInt(getSettings().getZ1(), getSettings().getZ2());
            this.current=lobbyPlayer.getPlayer().getLocation().getWorld().getBlockAt(x,  getSettings().getY(), z);
            // The start spot must be empty air; otherwise the game stops instead of overwriting an
            // existing block.
            if(notSame(this.current.getType(), Material.AIR)) {
                // 1 != 0, so this always reports a failure.
                this.stop(JumpAndRun.constants[0] != JumpAndRun.constants[1]);
                return;
            }else{
                this.current.setType(Material.IRON_BLOCK);
                // The player is placed 1.5 above the block so they land on top of it.
                this.lobbyPlayer.getPlayer().teleport(this.current.getLocation().add(0, 1.5, 0));
            }
            JumpAndRunModule module=getModule();
            this.next=module.build(this.current.getLocation());
        }else{
            if(this.nextChecker.equals(playersStandingBlock)){
                this.currentCount++;
                switch(this.currentCount){
                    // The counter rises before this check, so from the starting value of 1 the
                    // fourth plate reached makes it 5 and sends the first milestone message.
                    // Milestones come every 5 steps up to 50, then every 10 up to 100.
                    case 5,10,15,20,25,30,35,40,45,50,60,70,80,90,100:
                        this.lobbyPlayer.sendMessage(this.lobbyPlayer.getPrefix() + JumpAndRun.messages[0] + this.currentCount + JumpAndRun.messages[1]);
                    break;
                }
                this.current.setType(Material.AIR);
                this.nextChecker.setType(Material.AIR);
                this.current=this.next;
                JumpAndRunModule module=getModule();
                this.next=module.build(this.current.getLocation());
            }
        }
        // A null next means the module could not build a target, and the game ends as a failure.
        if(isNull(this.next)) {
            this.stop(JumpAndRun.constants[0] != JumpAndRun.constants[1]);
            return;
        }
        // The plate sits one block above the target, and this is the block later compared against
        // the player's standing block.
        this.nextChecker=this.next.getLocation().add(0,1,0).getBlock();
        this.next.setType(Material.IRON_BLOCK);
        this.nextChecker.setType(XMaterial.HEAVY_WEIGHTED_PRESSURE_PLATE.parseMaterial());
    }

    private static void initConstants() {
        JumpAndRun.constants = new int[14];
        JumpAndRun.constants[0] = 1;
        JumpAndRun.constants[1] = 0;
        JumpAndRun.constants[2] = 2;
        JumpAndRun.constants[3] = 3;
        JumpAndRun.constants[4] = 59;
        JumpAndRun.constants[5] = 43;
        JumpAndRun.constants[6] = 4;
        JumpAndRun.constants[7] = 5;
        JumpAndRun.constants[8] = 6;
        JumpAndRun.constants[9] = 7;
        JumpAndRun.constants[10] = 8;
        JumpAndRun.constants[11] = 9;
        JumpAndRun.constants[12] = 10;
        JumpAndRun.constants[13] = 11;
    }

    public Block getNextChecker() {
        return this.nextChecker;
    }

    public void setNextChecker(final Block nextChecker) {
        this.nextChecker = nextChecker;
    }

    public Block getCurrent() {
        return this.current;
    }

    public void setCurrent(final Block current) {
        this.current = current;
    }

    public Block getNext() {
        return this.next;
    }

    public void setNext(final Block next) {
        this.next = next;
    }

    public int getResetHigh() {
        return this.resetHigh;
    }

    public int getCurrentCount() {
        return this.currentCount;
    }

    public void setCurrentCount(final int currentCount) {
        this.currentCount = currentCount;
    }

    public LobbyPlayer getLobbyPlayer() {
        return this.lobbyPlayer;
    }

    /**
     * Compares every field, and canEqual lets a subclass refuse equality so the relation stays
     * symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof JumpAndRun)) return false;
        final JumpAndRun other = (JumpAndRun) o;
        if (!other.canEqual(this)) return false;
        if (this.getResetHigh() != other.getResetHigh()) return false;
        if (this.getCurrentCount() != other.getCurrentCount()) return false;
        final Object thisLobbyPlayer = this.getLobbyPlayer();
        final Object otherLobbyPlayer = other.getLobbyPlayer();
        if (thisLobbyPlayer == null ? otherLobbyPlayer != null : !thisLobbyPlayer.equals(otherLobbyPlayer)) return false;
        final Object thisCurrent = this.getCurrent();
        final Object otherCurrent = other.getCurrent();
        if (thisCurrent == null ? otherCurrent != null : !thisCurrent.equals(otherCurrent)) return false;
        final Object thisNext = this.getNext();
        final Object otherNext = other.getNext();
        if (thisNext == null ? otherNext != null : !thisNext.equals(otherNext)) return false;
        final Object thisNextChecker = this.getNextChecker();
        final Object otherNextChecker = other.getNextChecker();
        if (thisNextChecker == null ? otherNextChecker != null : !thisNextChecker.equals(otherNextChecker)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof JumpAndRun;
    }

    /**
     * Starts at 1, multiplies by 59 at each step and uses 43 for null fields. The hash changes
     * whenever the count or any of the three blocks changes.
     */
    @Override
    public int hashCode() {
        final int prime = JumpAndRun.constants[4];
        int result = JumpAndRun.constants[0];
        result = result * prime + this.getResetHigh();
        result = result * prime + this.getCurrentCount();
        final Object lobbyPlayer = this.getLobbyPlayer();
        result = result * prime + (lobbyPlayer == null ? JumpAndRun.constants[5] : lobbyPlayer.hashCode());
        final Object current = this.getCurrent();
        result = result * prime + (current == null ? JumpAndRun.constants[5] : current.hashCode());
        final Object next = this.getNext();
        result = result * prime + (next == null ? JumpAndRun.constants[5] : next.hashCode());
        final Object nextChecker = this.getNextChecker();
        result = result * prime + (nextChecker == null ? JumpAndRun.constants[5] : nextChecker.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return JumpAndRun.messages[4] + this.getLobbyPlayer()
                + JumpAndRun.messages[5] + this.getResetHigh()
                + JumpAndRun.messages[6] + this.getCurrent()
                + JumpAndRun.messages[7] + this.getNext()
                + JumpAndRun.messages[8] + this.getNextChecker()
                + JumpAndRun.messages[9] + this.getCurrentCount()
                + JumpAndRun.messages[10];
    }

    /**
     * Fills indices 0 through 10 of an 11-slot array; slots 0 and 1 frame the milestone count, 2
     * and 3 are the end messages, and 4 to 10 are the toString labels.
     */
    private static void initMessages() {
        JumpAndRun.messages = new String[JumpAndRun.constants[13]];
        JumpAndRun.messages[JumpAndRun.constants[1]] = xorDecode("", "");
        JumpAndRun.messages[JumpAndRun.constants[0]] = decrypt("", "");
        JumpAndRun.messages[JumpAndRun.constants[2]] = decrypt("", "");
        JumpAndRun.messages[JumpAndRun.constants[3]] = xorDecode("", "");
        JumpAndRun.messages[JumpAndRun.constants[6]] = xorDecode("", "");
        JumpAndRun.messages[JumpAndRun.constants[7]] = decryptDes("", "");
        JumpAndRun.messages[JumpAndRun.constants[8]] = decryptDes("", "");
        JumpAndRun.messages[JumpAndRun.constants[9]] = decryptDes("", "");
        JumpAndRun.messages[JumpAndRun.constants[10]] = xorDecode("", "");
        JumpAndRun.messages[JumpAndRun.constants[11]] = xorDecode("", "");
        JumpAndRun.messages[JumpAndRun.constants[12]] = xorDecode("", "");
    }

    private static boolean isNull(Object object){
        return (object == null);
    }

    private static boolean isNotNull(Object object){
        return (object != null);
    }

    /**
     * Compares by reference, which is enough for enum constants such as Material.
     */
    private static boolean notSame(Object a, Object b){
        return (a != b);
    }
}
