/*
 * Keeps leaderboard displays up to date. Each instance ties an armor stand to one rank of a game
 * statistic, and a shared static list holds the started instances. start registers an instance and
 * makes sure one repeating asynchronous task exists. That task calls update on every registered
 * instance, which looks up the player at that rank, rebuilds a floating text block above the stand
 * and puts that player's head on it. The text prefixes are decoded once when the class loads and
 * are shared by all instances.
 */
package net.galrevik.gameapi.statistics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;

import org.bukkit.Bukkit;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;

public class StatisticsArmorStand {

    /**
     * Shared registry read by the repeating task; start adds to it and stop removes from it.
     */
    private static final ArrayList<StatisticsArmorStand> armorStands = new ArrayList<>();
    /**
     * Zero means no repeating task has been scheduled yet.
     */
    private static int taskId = 0;
    /**
     * Four prefixes that update uses, in order, for the name, rank and statistic lines.
     */
    private static String[] texts;

    private final ArmorStand armorStand;
    private final Hologram hologram;
    private final String game;
    private final StatisticsType type;
    private final StatisticsDuration duration;
    private final int rank;

    static {
        texts = new String[4];
        texts[0] = decryptCipher("", "");
        texts[1] = decryptXor("", "");
        texts[2] = decryptCipher("", "");
        texts[3] = decryptXor("", "");
    }

    public StatisticsArmorStand(ArmorStand armorStand, String game, StatisticsType type, StatisticsDuration duration, int rank){
        this.armorStand = armorStand;
        // The hologram starts with no lines and sits 2.6 blocks above the stand; its lines are
        // filled on the first update.
        this.hologram = new Hologram(armorStand.getLocation().add(0.0, 2.6, 0.0), new String[0]);
        this.game = game;
        this.type = type;
        this.duration = duration;
        this.rank = rank;
        this.armorStand.setCustomNameVisible(false);
    }

    public void start(){
        armorStands.add(this);
        updater();
    }

    public void stop(){
        // Does not cancel the repeating task; a removed instance is just left out of the next
        // pass.
        armorStands.remove(this);
    }

    public int getRank() {
        return rank;
    }

    public ArmorStand getArmorStand() {
        return armorStand;
    }

    public Hologram getHologram() {
        return hologram;
    }

    public String getGame() {
        return game;
    }

    public StatisticsDuration getDuration() {
        return duration;
    }

    public StatisticsType getType() {
        return type;
    }

    public static ArrayList<StatisticsArmorStand> getArmorStands() {
        return armorStands;
    }

    private static void updater(){
        // This guard lets several start calls share one task instead of each scheduling its own.
        if(taskId != 0) return;
        // The task runs at once and then every 1200 ticks, which is one minute at the usual 20
        // ticks per second.
        taskId = Bukkit.getScheduler().scheduleAsyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), () -> {
            // Iterates over a copy, so start or stop called during a pass does not disturb the
            // loop.
            for(StatisticsArmorStand statisticsArmorStand : new ArrayList<>(armorStands)){
                statisticsArmorStand.update();
            }
        }, 0L, 1200L);

    }

    public void update(){
        Statistics statistics = Core.getInstance().getAdapterHandler().getStatisticsAdapter().getRank(this.game, this.duration, this.type, this.rank);
        // When there is no entry for this rank, the hologram keeps showing its previous lines.
        if (statistics == null) return;
        UUID uniqueId = statistics.getUniqueId();
        BukkitAPIPlayer bukkitAPIPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(uniqueId);
        ItemStack helmet = new ItemHead(bukkitAPIPlayer, true).getItemStack();

        List<String> lines = new ArrayList<>();
        lines.add(texts[0] + bukkitAPIPlayer.getName());
        lines.add(texts[1] + this.rank);
        // The third line puts two prefixes around the statistic type name and the player's value
        // for this game, type and duration.
        lines.add(texts[2] + type.getName() + texts[3] + bukkitAPIPlayer.getStatistics().get(this.game, this.type, this.duration));

        this.hologram.setLines(lines);
        // Helmet and hologram changes are handed to Core.runTask instead of being made inside the
        // asynchronous pass. The hologram is hidden and then broadcast again so viewers get the
        // new lines.
        Core.getInstance().runTask(() -> {
            this.armorStand.setHelmet(helmet);
            this.hologram.undisplay();
            this.hologram.broadcast();
        });
    }

    // Decodes a Base64 text and XORs it with the repeated key characters
    private static String decryptXor(String encoded, String key){
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for(char character : encoded.toCharArray()){
            // The key repeats over the text: with a three-character key, the fourth character is
            // XORed with the first key character again.
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    // Decrypts a Base64 text with a key derived from the digest of the given key
    private static String decryptCipher(String encoded, String key){
        try {
            // The digest bytes become the raw key, so the key length equals the digest length.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
