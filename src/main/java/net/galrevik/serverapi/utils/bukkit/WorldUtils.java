/*
 * Static Bukkit helpers for worlds: creating a flat world without structures, loading a world by
 * name unless one already matches, listing every position or Block in the box between two
 * locations, and measuring distance within one world. A static initializer fills two shared arrays
 * that the other methods read as indexes, flags and generator settings.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;

public class WorldUtils {

    /**
     * Set once by initConstants: index 0 holds 1 and index 1 holds 0, used as array size, loop
     * starts, index and flag.
     */
    private static int[] constants;
    /**
     * One slot, filled by initStrings and passed as the flat world's generator settings.
     */
    private static String[] strings;

    static {
        // Must run before initStrings, which sizes its array from constants and calls xorDecode,
        // whose counters start at constants[1].
        initConstants();
        initStrings();
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Key and character positions both start at 0; a non-empty input needs a non-empty key, or
        // the modulo below divides by zero.
        int keyIndex = constants[1];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = constants[1];
        while (lessThan(index, length)) {
            char c = chars[index];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
            if (((0x71 ^ 0x68) & ~(0x12 ^ 0xB)) != 0) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    public static World createEmptyWorld(String worldName) {
        // Bukkit.createWorld loads the world if it exists, otherwise generates it;
        // generateStructures receives false because constants[1] is 0.
        return Bukkit.createWorld(WorldCreator.name(worldName).type(WorldType.FLAT)
                .generatorSettings(strings[constants[1]]).generateStructures(constants[1] != 0));
    }

    public static void importWorld(String worldName) {
        if (WorldUtils.isImported(worldName)) {
            return;
        }
        // A default WorldCreator loads the named world from disk, or generates it with default
        // settings.
        Bukkit.createWorld(new WorldCreator(worldName));
    }

    public static boolean isImported(String worldName) {
        int value;
        // Counts loaded worlds matching the name ignoring case: exactly one match sets value to 1
        // and returns true; zero matches, or two such as "Lobby" and "lobby", give 0 and false.
        if (isZero(WorldUtils.compare(Bukkit.getWorlds().parallelStream().filter(world -> world.getName().equalsIgnoreCase(worldName)).count(), 1L))) {
            value = constants[0];
            if ("  ".length() == 0) return ((0x9B ^ 0x83) & ~(0xAE ^ 0xB6) & 1) != 0;
        } else {
            value = constants[1];
        }
        return (value & 1) != 0;
    }

    /**
     * Inclusive box walk with x outermost and y fastest; corners (0,0,0) and (1,2,0) give 2*3*1 =
     * 6 vectors, starting (0,0,0), (0,1,0), (0,2,0), (1,0,0).
     */
    public static List<Vec3i> getVector(Location pos1, Location pos2) {
        ArrayList<Vec3i> vectors = new ArrayList<Vec3i>();
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
        int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
        int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
        int x = minX;
        while (lessOrEqual(x, maxX)) {
            int z = minZ;
            while (lessOrEqual(z, maxZ)) {
                int y = minY;
                while (lessOrEqual(y, maxY)) {
                    vectors.add(new Vec3i(x, y, z));
                    ++y;
                    if ("   ".length() < "   ".length()) {
                        return null;
                    }
                }
                ++z;
                if (((0x14 ^ 0x6 ^ (0x9 ^ 0x3A)) & (0x3D ^ 0x44 ^ (0x52 ^ 0xA) ^ -" ".length())) == 0) continue;
                return null;
            }
            ++x;
            if (-"  ".length() < 0) continue;
            return null;
        }
        return vectors;
    }

    public static List<Block> getBlocks(Location pos1, Location pos2) {
        ArrayList<Block> blocks = new ArrayList<Block>();
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
        int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
        int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
        int x = minX;
        while (lessOrEqual(x, maxX)) {
            int z = minZ;
            while (lessOrEqual(z, maxZ)) {
                int y = minY;
                while (lessOrEqual(y, maxY)) {
                    // Every block comes from pos1's world; pos2 contributes only its coordinates.
                    Block block = pos1.getWorld().getBlockAt(x, y, z);
                    blocks.add(block);
                    ++y;
                    if ("  ".length() != 0) continue;
                    return null;
                }
                ++z;
                if (((230 + 52 - 67 + 39 ^ 138 + 164 - 161 + 34) & (0x70 ^ 0x42 ^ (0xC8 ^ 0xAB) ^ -" ".length()))
                        <= (0x4F ^ 0x1C ^ (0x11 ^ 0x46))) continue;
                return null;
            }
            ++x;
            if (((0x4E ^ 0x53) & ~(0x55 ^ 0x48)) != -" ".length()) continue;
            return null;
        }
        return blocks;
    }

    private static int compare(long first, long second) {
        // Returns -1, 0 or 1, so isImported can test equality with isZero.
        return first < second ? -1 : (first == second ? 0 : 1);
    }

    public static double distance(Location from, Location to) {
        if (!from.getWorld().getName().equals(to.getWorld().getName())) {
            // Worlds are compared by name, and -1.0, which no real distance can be, stands for
            // different worlds, where Location.distance would throw.
            return -1.0;
        }
        return from.distance(to);
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static boolean lessOrEqual(int first, int second) {
        return first <= second;
    }

    private static void initConstants() {
        constants = new int[2];
        WorldUtils.constants[0] = " ".length();
        WorldUtils.constants[1] = (0x43 ^ 0x5A) & ~(0xA4 ^ 0xBD);
    }

    private static boolean lessThan(int first, int second) {
        return first < second;
    }

    private static void initStrings() {
        strings = new String[constants[0]];
        WorldUtils.strings[constants[1]] = WorldUtils.xorDecode("", "");
    }
}
