/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import java.util.Collection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
    List<Entity> getEntities();
    boolean setSpawnLocation(int x, int y, int z);
    Chunk getChunkAt(int x, int z);
    boolean loadChunk(int x, int z, boolean generate);
    Location getSpawnLocation();
    FallingBlock spawnFallingBlock(Location location, Material material, byte data);
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    <T extends Entity> T spawn(Location location, Class<T> type);
    Entity spawnEntity(Location location, EntityType type);
    Item dropItem(Location location, ItemStack item);
    Item dropItemNaturally(Location location, ItemStack item);
    Entity strikeLightning(Location location);
    Entity strikeLightningEffect(Location location);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void setDifficulty(Difficulty difficulty);
    void setTime(long time);
}
