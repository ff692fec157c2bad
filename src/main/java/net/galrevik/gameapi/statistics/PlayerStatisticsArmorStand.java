/*
 * Keeps armor stands as a leaderboard, each instance bound to one statistic field and one rank and
 * showing the player who holds that rank. start registers the instance in a shared static list and
 * makes sure one repeating asynchronous task exists, and that task calls update on a snapshot of
 * the list every 1200 ticks. update reads the ranked document from the player collection, builds
 * the hologram lines and the player's head, then applies the helmet and redisplays the hologram
 * through Core's runTask. Text prefixes come from a static array filled by the decrypt helpers at
 * class load.
 */
package net.galrevik.gameapi.statistics;

import com.mongodb.client.model.Filters;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;

@Getter
public class PlayerStatisticsArmorStand {

    // Encoded text constants, decoded once when the class is loaded
    private static String[] texts;

    static {
        // Index order matters: update passes texts[0] with the document to CastUtils.getUniqueId
        // and uses texts[1] to texts[4] as line prefixes.
        texts = new String[5];
        texts[0] = decryptDigestKeyed("", "");
        texts[1] = decryptDes("", "");
        texts[2] = decryptXor("", "");
        texts[3] = decryptDigestKeyed("", "");
        texts[4] = decryptDes("", "");
    }

    /**
     * Shared by every instance; the updater iterates a copy, so start and stop can change it
     * between runs.
     */
    @Getter
    private final static ArrayList<PlayerStatisticsArmorStand> armorStands = new ArrayList<>();

    private final ArmorStand armorStand;
    private final Hologram hologram;
    private final String key;
    private final String keyName;
    private final int rank;
    /**
     * Zero means no updater has been scheduled; once set it is never reset here.
     */
    private static int taskId = 0;

    /**
     * The instance is added before updater runs, so the first run, which has no delay, already
     * includes it.
     */
    public void start() {
        armorStands.add(this);
        updater();
    }

    /**
     * Only removes the instance from the list; the repeating task keeps running and simply stops
     * updating it.
     */
    public void stop() {
        armorStands.remove(this);
    }

    public void update() {
        // Sorts descending on the statistic field and skips rank - 1 documents, so rank 1 skips 0
        // and takes the top entry, while rank 3 skips 2 and takes the third.
        Document document = Core.getInstance().getAdapterHandler().getPlayerAdapter().getCollection().find().sort(Filters.eq(this.key, -1)).skip(this.rank - 1).limit(1).first();
        // Fewer players than the rank: the previous helmet and lines stay as they were.
        if (document == null) return;
        UUID uuid = CastUtils.getUniqueId(texts[0], document);
        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(uuid);
        ItemStack helmet = new ItemHead(player, true).getItemStack();
        List<String> lines = new ArrayList<>();
        lines.add(texts[1] + player.getName());
        lines.add(texts[2] + this.rank);
        // The shown value is read with the same key the query sorted on.
        lines.add(texts[3] + this.keyName + texts[4] + CastUtils.getInteger(this.key, document));
        this.hologram.setLines(lines);
        // Only the helmet and the hologram redisplay are handed to runTask; the database read
        // above happens on the asynchronous scheduler thread.
        Core.getInstance().runTask(() -> {
            this.armorStand.setHelmet(helmet);
            this.hologram.undisplay();
            this.hologram.broadcast();
        });
    }

    public PlayerStatisticsArmorStand(ArmorStand armorStand, String keyName, String key, int rank) {
        this.armorStand = armorStand;
        // The hologram floats 2.6 blocks above the stand and has no lines until the first update.
        this.hologram = new Hologram(armorStand.getLocation().add(0.0D, 2.6D, 0.0D), new String[0]);
        this.key = key;
        this.keyName = keyName;
        this.rank = rank;
        // Hides the stand's own name so only the hologram text is visible.
        this.armorStand.setCustomNameVisible(false);
    }

    private static void updater() {
        // Keeps a single repeating task no matter how many instances are started.
        if (taskId != 0) return;
        taskId = Bukkit.getScheduler().scheduleAsyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), () -> {
            // Iterating a snapshot avoids a ConcurrentModificationException if start or stop
            // changes the list mid-run.
            for (PlayerStatisticsArmorStand armorStand : new ArrayList<>(armorStands)) {
                armorStand.update();
            }
        }, 0L, 1200);
    }

    // Decrypts a Base64 text with a cipher keyed by the digest of the given key
    private static String decryptDigestKeyed(String encoded, String key) {
        try {
            // The key's digest becomes the raw key bytes; any failure prints the stack trace and
            // yields null for that text.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 text with DES, keyed by the first 8 bytes of the key's digest
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 text and XORs it with the repeating key characters
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats by index modulo its length: with a 3-character key, characters 0, 1,
            // 2, 3 use key positions 0, 1, 2, 0.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
}
