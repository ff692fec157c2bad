/*
 * Builds a map into a Bukkit world by pasting schematic files from SchematicUtils.MAP_SCHEMATICS
 * and, after each paste, asking the Map to place its default markers for that slot.
 * pasteClipboards is the entry point: it makes sure a world exists, builds an EditSession, then
 * picks a layout from the map's schematic type and, for LARGE/SMALL maps, pastes more spawns as
 * the team count grows. The schematic getters load each file lazily and cache it on this instance,
 * while the file getters build paths from the map name plus two entries of a static string table.
 * Both static tables are filled once at class load, the int table first, because the string
 * table's size and slots are read from it.
 */
package net.galrevik.gameapi.map.creataor;

import com.boydti.fawe.object.schematic.Schematic;
import com.boydti.fawe.util.EditSessionBuilder;
import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.BukkitWorld;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.map.Map;
import net.galrevik.serverapi.utils.bukkit.Vec3i;
import net.galrevik.serverapi.utils.bukkit.WorldUtils;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.logger.Logger;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Location;
import org.bukkit.World;

public class MapCreator {

    /**
     * Holds 25 path pieces and setting keys decoded at class load; every use indexes it through
     * intConstants.
     */
    private static String[] stringConstants;
    /**
     * Lookup table of small ints used in place of literals throughout; for example index 1 holds 0
     * and index 2 holds 1, so "!= intConstants[1]" is a non-zero test.
     */
    private static int[] intConstants;

    // the int table has to exist before the strings are decoded
    static {
        initIntConstants();
        initStringConstants();
    }

    private final Map map;

    /**
     * Null after the one-argument constructor until setWorld or pasteClipboards supplies one.
     */
    private org.bukkit.World world;

    /**
     * WorldEdit wrapper of world; every assignment to world in this class rebuilds it, so the two
     * stay paired.
     */
    private com.sk89q.worldedit.world.World faweWorld;

    /**
     * Y level (85) for the middle and spawn pastes of LARGE/SMALL maps; the other layouts paste at
     * a literal Y of 100.
     */
    private int high = intConstants[0];

    /**
     * Each Schematic field caches one loaded file; it stays null until its getter first succeeds.
     */
    private Schematic smallSingleSchematic;
    private Schematic firstSchematic;
    private Schematic secondSchematic;

    private Schematic spawnSchematic;

    private Schematic rotatedSpawnSchematic;

    private Schematic rotatedHalfMiddleSchematic;

    private Schematic halfMiddleSchematic;

    private Schematic middleSchematic;

    /**
     * Creates the schematic directory up front so that the file lookups below resolve against an
     * existing folder.
     */
    public MapCreator(Map map, World world) {
        this.map = map;
        this.world = world;
        this.faweWorld = new BukkitWorld(this.world);
        SchematicUtils.MAP_SCHEMATICS.mkdirs();
    }

    /**
     * Leaves world unset; pasteClipboards then creates an empty world named after the map.
     */
    public MapCreator(Map map) {
        this.map = map;
        SchematicUtils.MAP_SCHEMATICS.mkdirs();
    }

    /**
     * Path is the map name followed by two string-table entries; the other file getters follow the
     * same pattern with different entries.
     */
    public File getMiddleFile() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[21]] + stringConstants[intConstants[22]]);
    }

    /**
     * Existence checks like this decide which optional pastes pasteClipboards performs and which
     * file the rotated spawn getter picks.
     */
    public boolean hasRotatedSpawn() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[9]] + stringConstants[intConstants[10]]).exists();
    }

    public boolean hasHalfMiddle() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[5]] + stringConstants[intConstants[6]]).exists();
    }

    public boolean hasRotatedHalfMiddle() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[7]] + stringConstants[intConstants[8]]).exists();
    }

    /**
     * Uses the map's own creator locations.
     */
    public void pasteClipboards(int size, int mode) {
        pasteClipboards(size, mode, map.getCreatorLocations());
    }

    /**
     * Passes a null location and isAir false (0 != 0), so SMALL_SINGLE falls back to the fixed
     * origin.
     */
    public void pasteClipboards(int size, int mode, HashMap<Integer, HashMap<String, Location>> creatorLocations) {
        pasteClipboards(null, size, mode, creatorLocations, intConstants[1] != 0);
    }

    private void armorStandData(int teams) {
        armorStandData(null, teams);
    }

    /**
     * The marker call always passes 0 and false for its third and fourth arguments and the current
     * world; location may be null.
     */
    private void armorStandData(Location location, int teams) {
        this.map.loadDefaultMapMarker(location, teams, intConstants[1], intConstants[1] != 0, world);
    }

    /**
     * Returns the session built here, or for SMALL_SINGLE the session returned by its paste; any
     * exception, including a failed schematic load, is printed and yields null.
     */
    public EditSession pasteClipboards(Vec3i location, int size, int mode, HashMap<Integer, HashMap<String, Location>> creatorLocations, boolean isAir) {
        // Lazy world creation runs before the try, so a failure here is not caught below.
        if(isNull(this.world)) {
            this.world = WorldUtils.createEmptyWorld(this.map.getName());
            this.faweWorld = new BukkitWorld(this.world);
        }
        try {
            // Memory checking off (0) and auto-queue on (1).
            boolean checkMemory = intConstants[1] != 0;
            boolean autoQueue = intConstants[2] != 0;
            EditSession editSession = new EditSessionBuilder(this.faweWorld)
                    .autoQueue(autoQueue)
                    .checkMemory(checkMemory)
                    .allowedRegionsEverywhere()
                    .limitUnlimited()
                    .changeSetNull()
                    .build();

            // Each case pastes its pieces and, after each one, places markers for the matching
            // slot: 0 for the middle or first piece, then 1, 2 and so on.
            switch (map.getSchematicType()) {
                case LARGE:
                case SMALL: {

                    // When the map has the checked setting, the diameter is read from its
                    // settings; otherwise it defaults to 40.
                    int diameter = isNonZero(map.hasSetting(stringConstants[intConstants[1]])?intConstants[2]:intConstants[1]) ? CastUtils.getInteger(stringConstants[intConstants[2]], map.getSettings()) : intConstants[3];
                    // With the default 40, diameterHalf is 20, distanceToSpawn3Quarter is 30 and
                    // distanceToSpawnHalf3Quarter is 15, the casts dropping any fraction.
                    int diameterHalf = diameter / intConstants[4];

                    int distanceToSpawn3Quarter = (int) (diameter * 0.75);
                    int distanceToSpawnHalf3Quarter = (int) (diameterHalf * 0.75);

                    // Per-type sizes from the schematic type shift each paste point so pieces sit
                    // outward from the origin instead of overlapping it.
                    int firstSizeOfMap = map.getSchematicType().getFirstSize();
                    int secondSizeOfMaps = map.getSchematicType().getSecondSize();

                    // The middle piece is pasted for every LARGE/SMALL build, even when size is 0.
                    SchematicUtils.paste(getMiddleSchematic(), faweWorld, Vector.toBlockPoint(-firstSizeOfMap, high, -firstSizeOfMap), 0, 0, 0);
                    armorStandData(intConstants[1]);

                    // Each further block fires once size reaches its threshold (1 up to 8), so a
                    // size of 4 pastes the four axis-aligned spawns and none of the diagonal ones.
                    if(intGreaterOrEqual(size, intConstants[2])) {
                        // First spawn lies on the +Z axis at diameter + firstSize; with diameter
                        // 40 and a first size f that is (f, 85, 40 + f), with a middle argument of
                        // 180.
                        SchematicUtils.paste(getSpawnSchematic(), faweWorld, Vector.toBlockPoint(firstSizeOfMap, high, diameter + firstSizeOfMap), 0, 180, 0, getTeamReplacements(intConstants[2]));

                        // Converts hasHalfMiddle to 1 or 0 and tests it, so the half-middle piece
                        // is pasted only when its file exists.
                        if (isNonZero(hasHalfMiddle()?intConstants[2]:intConstants[1])) {
                            SchematicUtils.paste(getHalfMiddleSchematic(), faweWorld, Vector.toBlockPoint(secondSizeOfMaps, high, diameterHalf + secondSizeOfMaps), 0, 180, 0, getTeamReplacements(intConstants[2]));
                        }
                        armorStandData(intConstants[2]);
                    }

                    // Mirror of the first spawn on -Z, with a middle argument of 0.
                    if(intGreaterOrEqual(size, intConstants[4])) {
                        SchematicUtils.paste(getSpawnSchematic(), faweWorld, Vector.toBlockPoint(-firstSizeOfMap, high, -diameter -firstSizeOfMap), 0, 0, 0);
                        if (isNonZero(hasHalfMiddle()?intConstants[2]:intConstants[1])) {
                            SchematicUtils.paste(getHalfMiddleSchematic(), faweWorld, Vector.toBlockPoint(-secondSizeOfMaps, high, -diameterHalf -secondSizeOfMaps), 0, 0, 0);
                        }
                        armorStandData(intConstants[4]);
                    }

                    // The third and fourth spawns sit on +X and -X with middle arguments 90 and
                    // 270.
                    if(intGreaterOrEqual(size, intConstants[5])) {
                        SchematicUtils.paste(getSpawnSchematic(), faweWorld, Vector.toBlockPoint(diameter + firstSizeOfMap, high, -firstSizeOfMap), 0, 90, 0);
                        if (isNonZero(hasHalfMiddle()?intConstants[2]:intConstants[1])) {
                            SchematicUtils.paste(getHalfMiddleSchematic(), faweWorld, Vector.toBlockPoint(diameterHalf + secondSizeOfMaps, high, -secondSizeOfMaps), 0, 90, 0);
                        }
                        armorStandData(intConstants[5]);
                    }

                    if(intGreaterOrEqual(size, intConstants[6])) {
                        SchematicUtils.paste(getSpawnSchematic(), faweWorld, Vector.toBlockPoint(-diameter -firstSizeOfMap, high, firstSizeOfMap), 0, 270, 0);
                        if (isNonZero(hasHalfMiddle()?intConstants[2]:intConstants[1])) {
                            SchematicUtils.paste(getHalfMiddleSchematic(), faweWorld, Vector.toBlockPoint(-diameterHalf -secondSizeOfMaps, high, secondSizeOfMaps), 0, 270, 0);
                        }
                        armorStandData(intConstants[6]);
                    }

                    // Sizes 5 to 8 add spawns on the diagonals, offset by 0.75 of the diameter on
                    // both axes; with 40 that is 30 plus firstSize on X and Z.
                    if(intGreaterOrEqual(size, intConstants[7])) {
                        SchematicUtils.paste(getRotatedSpawnSchematic(), faweWorld, Vector.toBlockPoint(-distanceToSpawn3Quarter -firstSizeOfMap, high, -distanceToSpawn3Quarter-firstSizeOfMap), 0, 0, 0);
                        if (isNonZero(hasRotatedHalfMiddle()?intConstants[2]:intConstants[1])) {
                            // This one paste receives editSession rather than faweWorld as its
                            // target.
                            SchematicUtils.paste(getRotatedHalfMiddleSchematic(), editSession, Vector.toBlockPoint(-distanceToSpawnHalf3Quarter -secondSizeOfMaps, high, -distanceToSpawnHalf3Quarter-secondSizeOfMaps), 0, 0, 0);
                        }
                        armorStandData(intConstants[7]);
                    }

                    // Remaining diagonal spawns cycle the middle argument through 90, 180 and 270,
                    // matching the axis spawns' quadrants.
                    if(intGreaterOrEqual(size, intConstants[8])) {
                        SchematicUtils.paste(getRotatedSpawnSchematic(), faweWorld, Vector.toBlockPoint(distanceToSpawn3Quarter +firstSizeOfMap, high, -distanceToSpawn3Quarter-firstSizeOfMap), 0, 90, 0);
                        if (isNonZero(hasRotatedHalfMiddle()?intConstants[2]:intConstants[1])) {
                            SchematicUtils.paste(getRotatedHalfMiddleSchematic(), faweWorld, Vector.toBlockPoint(distanceToSpawnHalf3Quarter +secondSizeOfMaps, high, -distanceToSpawnHalf3Quarter-secondSizeOfMaps), 0, 90, 0);
                        }
                        armorStandData(intConstants[8]);
                    }

                    if(intGreaterOrEqual(size, intConstants[9])) {
                        SchematicUtils.paste(getRotatedSpawnSchematic(), faweWorld, Vector.toBlockPoint(distanceToSpawn3Quarter +firstSizeOfMap, high, distanceToSpawn3Quarter+firstSizeOfMap), 0, 180, 0);
                        if (isNonZero(hasRotatedHalfMiddle()?intConstants[2]:intConstants[1])) {
                            SchematicUtils.paste(getRotatedHalfMiddleSchematic(), faweWorld, Vector.toBlockPoint(distanceToSpawnHalf3Quarter +secondSizeOfMaps, high, distanceToSpawnHalf3Quarter+secondSizeOfMaps), 0, 180, 0);
                        }
                        armorStandData(intConstants[9]);
                    }

                    if(intGreaterOrEqual(size, intConstants[10])) {
                        SchematicUtils.paste(getRotatedSpawnSchematic(), faweWorld, Vector.toBlockPoint(-distanceToSpawn3Quarter -firstSizeOfMap, high, distanceToSpawn3Quarter+firstSizeOfMap), 0, 270, 0);
                        if (isNonZero(hasRotatedHalfMiddle()?intConstants[2]:intConstants[1])) {
                            SchematicUtils.paste(getRotatedHalfMiddleSchematic(), faweWorld, Vector.toBlockPoint(-distanceToSpawnHalf3Quarter -secondSizeOfMaps, high, distanceToSpawnHalf3Quarter+secondSizeOfMaps), 0, 270, 0);
                        }
                        armorStandData(intConstants[10]);
                    }

                    break;
                }
                // Single layout: one piece at (0, 100, 0) and markers for slot 0 only; size is not
                // consulted.
                case SINGLE:
                    SchematicUtils.paste(getFirstSchematic(), faweWorld, Vector.toBlockPoint(0, 100, 0), 0, 0, 0);
                    armorStandData(intConstants[1]);
                    break;
                case DOUBLE:

                    SchematicUtils.paste(getFirstSchematic(), faweWorld, Vector.toBlockPoint(0, 100, 0), 0, 0, 0);
                    armorStandData(intConstants[1]);
                    // Second piece is placed 700 blocks away on both X and Z from the first.
                    SchematicUtils.paste(getSecondSchematic(), faweWorld, Vector.toBlockPoint(700, 100, 700), 0, 0, 0);
                    armorStandData(intConstants[2]);

                    break;
                case SMALL_SINGLE:

                    // Uses the given Vec3i when present, else (0, 100, 0); isAir is handed
                    // through, and an empty replacement map is passed.
                    editSession = SchematicUtils.paste(getSmallSingleSchematic(), faweWorld,
                            isNull(location) ? Vector.toBlockPoint(0, 100, 0)
                                    : new BlockVector(location.getX(), location.getY(), location.getZ()),
                            isAir, 0, 0, 0, new HashMap<XMaterial, XMaterial>());

                    // The marker location is built in the map's world, not in this.world, when a
                    // Vec3i was given.
                    armorStandData(isNull(location) ? null : location.toLocation(map.getWorld()), intConstants[1]);

                    break;
                // Nothing is pasted; only an error naming the map is logged, and the session is
                // still returned.
                case NONE:
                    Logger.error(stringConstants[intConstants[4]] + map.getName());
                    break;
                default:
                    break;
            }

            return editSession;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The team argument does not affect the result; every call returns a fresh, empty map.
     */
    private HashMap<XMaterial, XMaterial> getTeamReplacements(int team) {
        return new HashMap<>();
    }

    public File getSmallSingleFile() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[23]] + stringConstants[intConstants[24]]);
    }

    public File getFirstFile() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[17]] + stringConstants[intConstants[18]]);
    }

    public File getSecond() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[19]] + stringConstants[intConstants[20]]);
    }

    public File getSpawnFile() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[11]] + stringConstants[intConstants[12]]);
    }

    /**
     * A failed load throws before the field is set, so the next call tries again; after a success,
     * the same object is returned for this instance's lifetime.
     */
    public Schematic getSmallSingleSchematic() throws Exception {
        if (isNotNull(smallSingleSchematic)) return smallSingleSchematic;
        smallSingleSchematic = SchematicUtils.load(getSmallSingleFile());
        return smallSingleSchematic;
    }

    public Schematic getFirstSchematic() throws Exception {
        if (isNotNull(firstSchematic)) return firstSchematic;
        firstSchematic = SchematicUtils.load(getFirstFile());
        return firstSchematic;
    }

    public Schematic getSecondSchematic() throws Exception {
        if (isNotNull(secondSchematic)) return secondSchematic;
        secondSchematic = SchematicUtils.load(getSecond());
        return secondSchematic;
    }

    public Schematic getSpawnSchematic() throws Exception {
        if (isNotNull(spawnSchematic)) return spawnSchematic;
        spawnSchematic = SchematicUtils.load(getSpawnFile());
        return spawnSchematic;
    }

    public File getRotatedHalfMiddleFile() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[13]] + stringConstants[intConstants[14]]);
    }

    public Schematic getRotatedHalfMiddleSchematic() throws Exception {
        if (isNotNull(rotatedHalfMiddleSchematic)) return rotatedHalfMiddleSchematic;
        rotatedHalfMiddleSchematic = SchematicUtils.load(getRotatedHalfMiddleFile());
        return rotatedHalfMiddleSchematic;
    }

    /**
     * Caches whichever file getRotatedSpawnFile chose on the first call, so a rotated file added
     * later is not picked up by this instance.
     */
    public Schematic getRotatedSpawnSchematic() throws Exception {
        if (isNotNull(rotatedSpawnSchematic)) return rotatedSpawnSchematic;
        rotatedSpawnSchematic = SchematicUtils.load(getRotatedSpawnFile());
        return rotatedSpawnSchematic;
    }

    public File getRotatedSpawnFile() {
        // falls back to the normal spawn when no rotated one exists
        if (isZero(hasRotatedSpawn()?intConstants[2]:intConstants[1])) return getSpawnFile();

        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[15]] + stringConstants[intConstants[16]]);
    }

    public Schematic getHalfMiddleSchematic() throws Exception {
        if (isNotNull(halfMiddleSchematic)) return halfMiddleSchematic;
        halfMiddleSchematic = SchematicUtils.load(getHalfMiddleFile());
        return halfMiddleSchematic;
    }

    public File getHalfMiddleFile() {
        return new File(SchematicUtils.MAP_SCHEMATICS, map.getName() + stringConstants[intConstants[25]] + stringConstants[intConstants[26]]);
    }

    public Schematic getMiddleSchematic() throws Exception {
        if (isNotNull(middleSchematic)) return middleSchematic;
        middleSchematic = SchematicUtils.load(getMiddleFile());
        return middleSchematic;
    }

    /**
     * Compares against intConstants[1], which is 0.
     */
    private static boolean isNonZero(int size) {
        return size != intConstants[1];
    }

    private static boolean isZero(int size) {
        return size == intConstants[1];
    }

    private static boolean isNotNull(Object o) {
        return !isNull(o);
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    /**
     * Replaces both world fields together; already cached schematics are kept.
     */
    public void setWorld(World world) {
        this.world = world;
        this.faweWorld = new BukkitWorld(this.world);
    }

    /**
     * Inclusive test, so a size exactly equal to a threshold triggers that block.
     */
    private static boolean intGreaterOrEqual(int size, int intConstant) {
        return size >= intConstant;
    }

    /**
     * Derives the key by digesting the key string and decodes Base64 input before decrypting; any
     * failure prints the trace and returns null.
     */
    private static String decryptAes(String input, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String input, String key) {
        try {
            // The digest is cut to 8 bytes (intConstants[10]), the key length DES takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs each char with the key's chars in turn, wrapping round
     * by index modulo key length; with a 3-char key, the fourth input char reuses key char 0.
     */
    private static String decryptXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keychars_index = intConstants[1];
        for (char c : input.toCharArray()) {
            out.append((char) (c ^ keyChars[keychars_index % keyChars.length]));
            keychars_index++;
        }
        return String.valueOf(out);
    }

    /**
     * Fills slots 0 to 24, each with the result of one of the three decode helpers; a helper that
     * fails leaves null in its slot, which the file getters then concatenate into the path.
     */
    private static void initStringConstants() {
        // Size comes from intConstants[27], which is 25.
        stringConstants = new String[intConstants[27]];
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decryptXor("", "");
        stringConstants[intConstants[4]] = decryptXor("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = decryptXor("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decryptDes("", "");
        stringConstants[intConstants[10]] = decryptAes("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[12]] = decryptDes("", "");
        stringConstants[intConstants[13]] = decryptXor("", "");
        stringConstants[intConstants[14]] = decryptXor("", "");
        stringConstants[intConstants[15]] = decryptDes("", "");
        stringConstants[intConstants[16]] = decryptDes("", "");
        stringConstants[intConstants[17]] = decryptXor("", "");
        stringConstants[intConstants[18]] = decryptXor("", "");
        stringConstants[intConstants[19]] = decryptAes("", "");
        stringConstants[intConstants[20]] = decryptAes("", "");
        stringConstants[intConstants[21]] = decryptXor("", "");
        stringConstants[intConstants[22]] = decryptXor("", "");
        stringConstants[intConstants[23]] = decryptAes("", "");
        stringConstants[intConstants[24]] = decryptAes("", "");
        stringConstants[intConstants[25]] = decryptDes("", "");
        stringConstants[intConstants[26]] = decryptDes("", "");
    }

    /**
     * Must run first: the static block, the string table's size and slots, and the high field's
     * initializer all read this array.
     */
    private static void initIntConstants() {
        intConstants = new int[28];
        intConstants[0] = 85;
        intConstants[1] = 0;
        intConstants[2] = 1;
        intConstants[3] = 40;
        intConstants[4] = 2;
        intConstants[5] = 3;
        intConstants[6] = 4;
        intConstants[7] = 5;
        intConstants[8] = 6;
        intConstants[9] = 7;
        intConstants[10] = 8;
        intConstants[11] = 9;
        intConstants[12] = 10;
        intConstants[13] = 11;
        intConstants[14] = 12;
        intConstants[15] = 13;
        intConstants[16] = 14;
        intConstants[17] = 15;
        intConstants[18] = 16;
        intConstants[19] = 17;
        intConstants[20] = 18;
        intConstants[21] = 19;
        intConstants[22] = 20;
        intConstants[23] = 21;
        intConstants[24] = 22;
        intConstants[25] = 23;
        intConstants[26] = 24;
        intConstants[27] = 25;

    }

}
