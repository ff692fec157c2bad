/*
 * Shows a per-rank leaderboard of the current game as holograms, with each ranked player's head
 * placed on a matching armor stand. start() registers the instance in the shared active list and
 * runs a repeating asynchronous task that reads ranks 1 to topSize from the statistics adapter.
 * Each run hands the collected maps to set() through Core's runTask, which creates or rewrites one
 * hologram per rank. update() shows the holograms to a player who joins later, and stop() cancels
 * the task, removes the holograms from online players and unregisters the instance.
 */
package net.galrevik.gameapi.statistics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.gameapi.map.Map;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;

public class TopStatistics {

    private static final List<TopStatistics> active;
    /**
     * Shared by all instances and keyed by rank; set() expects an entry for every rank it fills.
     */
    private final static HashMap<Integer, ArmorStand> armorStands;

    public static HashMap<Integer, ArmorStand> getArmorStands() {
        return armorStands;
    }

    /**
     * The map's creator location is looked up under a fixed prefix followed by the rank, then
     * raised one block.
     */
    public Location getTopHologramLocation(int position) {
        return this.map.getCreatorLocation(0, strings[0] + position)
                .add(0, 1, 0);
    }

    static {
        initStrings();
        active = new ArrayList<>();
        armorStands = new HashMap<>();
    }

    private final Map map;
    private final int topSize;
    /**
     * Keyed by rank; an entry is created on the first fill and reused afterwards.
     */
    private final HashMap<Integer, Hologram> holograms;
    private int taskId;
    private boolean loaded;

    @SuppressWarnings("deprecation")
    private void set(HashMap<Integer, UUID> uuids, HashMap<UUID, Integer> elos, HashMap<UUID, String> names, HashMap<UUID, ItemStack> items) {
        uuids.forEach((key, uuid) -> {
            int elo = elos.get(uuid);
            String name = names.get(uuid);
            ItemStack item = items.get(uuid);
            List<String> lines = new ArrayList<>();
            lines.add(strings[1] + key + strings[2] + name);
            lines.add(strings[3] + (GameAPI.getGameApi().isRanked() ? strings[4] : strings[5]) + strings[6] + elo);

            Hologram hologram;

            if(!holograms.containsKey(key)) {
                hologram = new Hologram(getTopHologramLocation(key), lines);
                holograms.put(key, hologram);
            } else {
                hologram = holograms.get(key);
                Bukkit.getOnlinePlayers().forEach(player -> hologram.destroy(player, 1 != 0));
            }

            hologram.setLines(lines);
            hologram.broadcast();

            ArmorStand armorStand = getArmorStands().get(key);
            // This return ends only the current rank's lambda, so the helmet is skipped when the
            // chunk is unloaded while later ranks still update.
            if (!armorStand.getLocation().getChunk().isLoaded()) return;
            armorStand.setHelmet(item);
        });
    }

    public TopStatistics(Map map, int topSize) {
        this.map = map;
        this.loaded = false;
        this.topSize = topSize;
        this.holograms = new HashMap<>();
    }

    public static List<TopStatistics> getActive() {
        return active;
    }

    public void start() {
        active.add(this);
        // Runs with no delay and then every 12 * 50 = 600 ticks, which is 30 seconds at 20 ticks
        // per second.
        this.taskId = Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {

            // The first run always loads the data; after that, runs are skipped while nobody is
            // online.
            if (Bukkit.getOnlinePlayers().size() == 0 && loaded) {
                return;
            }

            loaded = true;

            HashMap<Integer, UUID> uuids = new HashMap<>();
            HashMap<UUID, Integer> elos = new HashMap<>();
            HashMap<UUID, String> names = new HashMap<>();
            HashMap<UUID, ItemStack> items = new HashMap<>();

            // Ranks are 1-based and the top size is inclusive
            for (int i = 1; i <= this.topSize; i++) {
                Statistics statistic = Core.getInstance().getAdapterHandler().getStatisticsAdapter().getRank(GameAPI.getGameApi().getGameName().toLowerCase(), StatisticsDuration.ALL, GameAPI.getGameApi().isRanked() ? StatisticsType.ELO : StatisticsType.POINTS, i);
                // A missing rank is skipped, so its existing hologram keeps the previous lines.
                if (statistic == null) continue;
                UUID uuid = statistic.getUniqueId();
                // The same value is read back for the game name, with ELO when the game is ranked
                // and POINTS otherwise.
                int elo = (Integer) statistic.get(GameAPI.getGameApi().getGameName().toLowerCase(), GameAPI.getGameApi().isRanked() ? StatisticsType.ELO : StatisticsType.POINTS, StatisticsDuration.ALL);
                String name = Core.getInstance().getUniqueIdFetcher().fetchName(uuid, false);
                uuids.put(i, uuid);
                elos.put(uuid, elo);
                names.put(uuid, name);
                items.put(uuid, new ItemHead(uuid).getItemStack());
            }

            // The maps are built on the timer thread and are handed to set() through Core's
            // runTask, not applied in the timer body.
            Core.getInstance().runTask(() -> set(uuids, elos, names, items));

        }, 0, 12 * 50).getTaskId();
    }

    public void stop() {
        Core.getInstance().cancelTask(taskId);
        // Holograms are removed only for players online at this moment, and the map is then
        // cleared so a later start() creates new ones.
        this.holograms.values().forEach(hologram -> Bukkit.getOnlinePlayers().forEach(player -> hologram.destroy(player, 1 != 0)));
        this.holograms.clear();
        active.remove(this);
    }

    public void update(BukkitAPIPlayer apiPlayer) {
        this.holograms.values().forEach(hologram -> {
            // Holograms in another world are not sent to this player.
            if (!hologram.getLocation().getWorld().equals(apiPlayer.getPlayer().getWorld())) return;
            hologram.display(apiPlayer.getPlayer());
        });
    }

    private static String[] strings;

    private static void initStrings() {
        strings = new String[7];
        strings[0] = decryptCipher("", "");
        strings[1] = decryptCipher("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptCipher("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptXor("", "");
    }

    // Base64-decodes the data and XORs each char with the repeating key
    private static String decryptXor(String data, final String key) {
        // Key characters repeat cyclically: with a three-character key, the character at index 4
        // is XORed with key[4 % 3] = key[1].
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray2 = key.toCharArray();
        @SuppressWarnings("static-access") int more2SkirmishHealers = 0;

        final char[] charArray3 = data.toCharArray();
        final int n = charArray3.length;
        int i = 0;

        while (i < n) {
            final char c = charArray3[i];
            sb.append((char) (c ^ charArray2[more2SkirmishHealers % charArray2.length]));
            ++more2SkirmishHealers;
            ++i;
        }

        return String.valueOf(sb);
    }

    // Decrypts Base64 data with a cipher keyed by the digest of the given key
    private static String decryptCipher(String data, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
