/*
 * Holds a card of three maps, from item, entity type and biome to the players who have completed
 * that entry, and checks it as the game runs. After start, a task adds a second every 20 ticks and
 * marks the items each online player holds and the biome they stand in. Entity entries are not
 * checked by that task and are marked only through finish calls. The first player whose remain
 * count reaches 0 sets finished, which stops the ticking for everyone.
 */
package net.galrevik.games.privateserver.games.bingo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.games.privateserver.games.PrivateGame;
import net.galrevik.games.privateserver.games.bingo.commands.HuntCommand;
import net.galrevik.games.privateserver.games.bingo.commands.RandomCommand;
import net.galrevik.games.privateserver.games.bingo.handlers.BukkitEventHandler;
import net.galrevik.serverapi.Core;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Biome;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Bingo: whoever first collects every item, kills every entity and visits every biome of the card finishes.
 */
@Getter
@Setter
public class BingoGame extends PrivateGame {

    @Getter
    private static BingoGame instance;

    /**
     * Each list holds the UUIDs of players who completed that entry; a key with an empty list is
     * an entry still open for everyone.
     */
    private final HashMap<XMaterial, List<UUID>> items = new HashMap<>();
    private final HashMap<EntityType, List<UUID>> entities = new HashMap<>();
    private final HashMap<Biome, List<UUID>> biomes = new HashMap<>();
    /**
     * damage and hunger start true and the other flags start false; finished is set by the first
     * player to clear the card.
     */
    private boolean pvp, damage = true, hunger = true, keepInventory, ocean, lava, finished;
    private int seconds;

    @Override
    public void register() {
        instance = this;
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitEventHandler());
        Core.getInstance().registerCommand(new HuntCommand());
        Core.getInstance().registerCommand(new RandomCommand());
    }

    @Override
    public void start() {
        super.start();
        // Runs every 20 ticks, one second, starting one second after start.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), this::tick, 20L, 20L);
    }

    // Every second: counts the time and checks the items and the biome of every player.
    private void tick() {
        // Once someone has finished, seconds stops counting, so getTime keeps showing the winning
        // time.
        if (finished) return;
        seconds++;
        for (Player player : Bukkit.getOnlinePlayers()) {
            // The distinct and hasFinished filters make each card item count once per player, even
            // if it fills several slots.
            Arrays.stream(player.getInventory().getContents()).filter(item -> item != null)
                    .map(XMaterial::matchXMaterial).filter(items::containsKey).distinct()
                    .filter(item -> !hasFinished(player.getUniqueId(), item)).forEach(item -> finish(player.getUniqueId(), item));
            Biome biome = player.getLocation().getBlock().getBiome();
            if (biomes.containsKey(biome) && !hasFinished(player.getUniqueId(), biome)) finish(player.getUniqueId(), biome);
        }
    }

    /**
     * 125 seconds give 02:05; minutes are not wrapped into hours, so 3700 seconds show 61:40.
     */
    public String getTime() {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public Location getSpawnLocation() {
        return getWorld().getSpawnLocation();
    }

    public int challenges() {
        return items.size() + entities.size() + biomes.size();
    }

    /**
     * Counts entries whose list lacks the player: with 5 items, 2 entities and 3 biomes on the
     * card and 4 of them done, it returns 10 - 4 = 6.
     */
    public int remain(UUID uniqueId) {
        return (int) (count(items, uniqueId) + count(entities, uniqueId) + count(biomes, uniqueId));
    }

    private static long count(Map<?, List<UUID>> card, UUID uniqueId) {
        return card.values().stream().filter(players -> !players.contains(uniqueId)).count();
    }

    /**
     * Expects an item that is on the card, as tick guarantees by filtering with containsKey;
     * unlike the entity overload, it does not check the key itself.
     */
    public boolean hasFinished(UUID uniqueId, XMaterial item) {
        return items.get(item).contains(uniqueId);
    }

    public boolean hasFinished(UUID uniqueId, EntityType entity) {
        return entities.containsKey(entity) && entities.get(entity).contains(uniqueId);
    }

    public boolean hasFinished(UUID uniqueId, Biome biome) {
        return biomes.get(biome).contains(uniqueId);
    }

    public void finish(UUID uniqueId, XMaterial item) {
        finish(items.get(item), uniqueId);
    }

    /**
     * Entity types that are not on the card are ignored rather than added.
     */
    public void finish(UUID uniqueId, EntityType entity) {
        if (entities.containsKey(entity)) finish(entities.get(entity), uniqueId);
    }

    public void finish(UUID uniqueId, Biome biome) {
        finish(biomes.get(biome), uniqueId);
    }

    /**
     * The UUID is added without a duplicate check, which is why tick tests hasFinished first; the
     * game ends as soon as this player has no open entry left.
     */
    private void finish(List<UUID> players, UUID uniqueId) {
        players.add(uniqueId);
        if (remain(uniqueId) == 0) finished = true;
    }
}
