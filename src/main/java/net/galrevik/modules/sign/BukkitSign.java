/*
 * Keeps one object per sign block, registered in a static map, that builds four text lines from
 * the animation frames of a layout picked for the current cloud service, fills in service values,
 * and sends those lines to nearby players as a sign-update packet. The constructor calls update at
 * once, and since no lines exist yet, update first runs prepareUpdate. prepareUpdate must run
 * again before update for the lines to change, because update only rebuilds them when there are
 * not exactly four. The static initializer fills the int table before the string table, because
 * the string table's size and the helpers that fill it read the int table.
 */
package net.galrevik.modules.sign;

import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;

import net.galrevik.packetwrapper.WrapperPlayServerUpdateSign;
import net.galrevik.serverapi.utils.bukkit.Vec3i;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

@Getter
public class BukkitSign {

    /**
     * Keyed by block, so building a second sign for the same block replaces the earlier entry; the
     * constructor adds the entry only after its first update has been sent.
     */
    @Getter
    private static final HashMap<Block, BukkitSign> signs = new HashMap<>();

    private boolean needUpdate;
    private SignLayoutType layoutType = SignLayoutType.SEARCHING;
    private int currentAnimationFrame;
    private ICloudService currentService;
    private List<String> nextLines = new ArrayList<>();
    private Location location;
    private BlockPosition blockPosition;
    private World world;
    private Vec3i vector;

    public void setCurrentService(ICloudService currentService) {
        this.currentService = currentService;
    }

    public BukkitSign(Block block)  {
        this.vector = new Vec3i(block);
        this.world = block.getWorld();
        this.needUpdate = true;
        this.currentAnimationFrame = 1;
        // Uses the block's integer corner coordinates with no centre offset; update measures
        // player distance from this point.
        this.location = new Location(this.getWorld(), block.getX(), block.getY(), block.getZ());
        this.blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());

        this.update();

        signs.put(block, this);
    }

    /**
     * Picks the layout type from the service (which may be null), advances one animation frame and
     * replaces the four lines, so afterwards nextLines always holds exactly four entries.
     */
    public void prepareUpdate() {

        this.layoutType = SignLayoutType.translate(this.currentService);

        this.nextLines.clear();
        SignLayout layout = this.getNextAnimation();

        this.nextLines.add(replacePlaceholders(layout.getLine1()));
        this.nextLines.add(replacePlaceholders(layout.getLine2()));
        this.nextLines.add(replacePlaceholders(layout.getLine3()));
        this.nextLines.add(replacePlaceholders(layout.getLine4()));

        // needUpdate() reads a fixed table value of 1, so this branch runs on every call and the
        // flag ends up true.
        if (this.needUpdate()) {
            this.needUpdate = true;
        }
    }

    private static String[] stringConstants;
    private static int[] intConstants;

    /**
     * With no service the text is returned unchanged; otherwise each pattern goes through
     * String.replaceAll, so the patterns are read as regular expressions.
     */
    private String replacePlaceholders(String text) {
        if (isNull(this.currentService)) return text;

        text = text
                .replaceAll(stringConstants[0x00], String.valueOf(this.currentService.getOnlineCount()))
                .replaceAll(stringConstants[0x01], this.currentService.getName())
                .replaceAll(stringConstants[0x02], String.valueOf(this.currentService.getMaxPlayers()));

        // An empty message of the day, or one equal to table entry 4, is shown as table entry 5
        // instead.
        text = text.replaceAll(stringConstants[0x03], this.currentService.getMOTD().isEmpty() || this.currentService.getMOTD().equals(stringConstants[0x04]) ? stringConstants[0x05] : this.currentService.getMOTD());
        return text;
    }

    /**
     * One packet is built and the same object is sent to every player who qualifies.
     */
    public void update() {

        if (isNotEqual(nextLines.size(), 0x4)) {
            this.prepareUpdate();
        }

        WrapperPlayServerUpdateSign packet = new WrapperPlayServerUpdateSign();
        packet.setLocation(this.blockPosition);
        WrappedChatComponent[] lines = new WrappedChatComponent[0x4];

        lines[0x0] = WrappedChatComponent.fromText(this.nextLines.get(0x0));
        lines[0x1] = WrappedChatComponent.fromText(this.nextLines.get(0x1));
        lines[0x2] = WrappedChatComponent.fromText(this.nextLines.get(0x2));
        lines[0x3] = WrappedChatComponent.fromText(this.nextLines.get(0x3));

        packet.setLines(lines);

        for (Player player : Bukkit.getOnlinePlayers()) {
            // distances can only be measured within the sign's world
            if (!player.getWorld().equals(this.location.getWorld())) continue;
            // Players more than 20 blocks away are skipped; at exactly 20.0 compareDoubles returns
            // 0, so they still get the packet.
            if (isPositive(compareDoubles(player.getLocation().distance(this.location), 20.0))) continue;

            packet.sendPacket(player);
        }
    }

    /**
     * Frames are numbered from 1 and the counter moves before it is read, so a new sign shows
     * frame 2 first. With 3 frames the sequence is 2, 3, 1, 2, and so on: 3 becomes 4, which is
     * more than 3, and wraps to 1.
     */
    public SignLayout getNextAnimation() {
        this.currentAnimationFrame++;
        if (isLessThan(this.layoutType.getFrames(), this.currentAnimationFrame)) {
            this.currentAnimationFrame = 1;
        }
        return this.layoutType.getLayOut(this.currentAnimationFrame);
    }

    private boolean needUpdate() {
        return intConstants[0] != 0;
    }

    static {
        initIntConstants();

        initStringConstants();
    }

    private static void initStringConstants() {
        // Table entry 6 holds 6, which gives exactly the six slots filled below.
        stringConstants = new String[intConstants[6]];
        stringConstants[0x00] = decryptDes("", "");
        stringConstants[0x01] = decryptDes("", "");
        stringConstants[0x02] = decodeXor("", "");
        stringConstants[0x03] = decryptDes("", "");
        stringConstants[0x04] = decryptAes("", "");
        stringConstants[0x05] = decodeXor("", "");
    }

    private static void initIntConstants() {
        intConstants = new int[8];
        intConstants[0x00] = 0b000001;
        intConstants[0x01] = 0b000100;
        intConstants[0x02] = 0b000000;
        intConstants[0x03] = 0b000010;
        intConstants[0x04] = 0b000011;
        intConstants[0x05] = 0b000101;
        intConstants[0x06] = 0b000110;
        intConstants[0x07] = 0b001000;
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isNotEqual(int a, int b) {
        return a != b;
    }

    private static boolean isPositive(int n) {
        return n > 0;
    }

    /**
     * Returns 1, 0 or -1 like a comparator; NaN compares neither greater nor equal, so it gives
     * -1.
     */
    private static int compareDoubles(double a, double b) {
        return a > b ? 1 : a == b ? 0 : -1;
    }

    /**
     * Any exception is printed and yields null; table entry 3 is passed to the cipher as its
     * operation mode.
     */
    private static String decryptAes(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The digest is cut to the length in table entry 7 (8 bytes), the key size DES takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text, then XORs each character with the key characters in turn, wrapping
     * through the key with keyIndex modulo its length, which starts at table entry 2 (0).
     */
    private static String decodeXor(String text, String key) {
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0x2];
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i = 0b000000;
        while (isLessThan(i, length)) {
            char ch = chars[i];
            stringBuilder.append((char) (ch ^ keyChars[keyIndex % keyChars.length]));
            ++i;
            ++keyIndex;
        }
        return String.valueOf(stringBuilder);
    }

}
