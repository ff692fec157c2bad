/*
 * Holds fixed corner coordinates for several layouts and wraps FAWE and WorldEdit calls to paste,
 * save and load schematics. Pasting with all three angles at zero hands off straight to the
 * schematic. Otherwise the angles become one affine rotation, the paste runs through it, and a
 * material map then swaps block types in the returned edit session before its queue is flushed.
 * Saving always writes the SCHEMATIC clipboard format, while loading picks the reader from the
 * file itself. copy builds a cuboid region bound to a world from two Bukkit locations.
 */
package net.galrevik.gameapi.map.creataor;

import com.boydti.fawe.object.schematic.Schematic;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.regions.AbstractRegion;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.World;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;

import net.galrevik.serverapi.utils.bukkit.Vec3i;
import net.galrevik.serverapi.utils.common.LibraryLoader;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Location;

public class SchematicUtils {

    public final static String SCHEMATIC_FORMAT_MAP = decodeString("", "");
    public final static File SCHEMATICS = new File(LibraryLoader.read(decodeString("", "")), decodeString("", ""));
    /**
     * Refers to the very same File instance as SCHEMATICS, so both constants name one path.
     */
    public final static File MAP_SCHEMATICS = SCHEMATICS;

    /**
     * Each TOP/BOTTOM pair gives two opposite corners. Y is 21 on one corner and 167 on the other
     * in every pair except the small-single pair (50 and 118). Which corner is called TOP does not
     * follow Y: SMALL_SPAWN_TOP has Y 167, while SMALL_ROTATED_SPAWN_TOP has Y 21.
     */
    public final static Vec3i SMALL_SPAWN_TOP = new Vec3i(17,167,-17);
    public final static Vec3i SMALL_SPAWN_BOTTOM = new Vec3i(-17,21,17);
    public final static Vec3i SMALL_ROTATED_SPAWN_TOP = new Vec3i(-90,21,17);
    public final static Vec3i SMALL_ROTATED_SPAWN_BOTTOM = new Vec3i(-56,167,-17);
    public final static Vec3i SMALL_HALF_TOP = new Vec3i(11,21,36);
    public final static Vec3i SMALL_HALF_BOTTOM = new Vec3i(-11,167,58);
    public final static Vec3i SMALL_ROTATED_HALF_TOP = new Vec3i(-49,167,31);
    public final static Vec3i SMALL_ROTATED_HALF_BOTTOM = new Vec3i(-27,21,53);
    public final static Vec3i SMALL_MIDDLE_TOP = new Vec3i(17,167,72);
    public final static Vec3i SMALL_MIDDLE_BOTTOM = new Vec3i(-17,21,106);

    public final static Vec3i LARGE_SPAWN_TOP = new Vec3i(40,167,-40);
    public final static Vec3i LARGE_SPAWN_BOTTOM = new Vec3i(-22,21,22);
    public final static Vec3i LARGE_ROTATED_SPAWN_TOP = new Vec3i(-43,167,22);
    public final static Vec3i LARGE_ROTATED_SPAWN_BOTTOM = new Vec3i(-105,21,-40);
    public final static Vec3i LARGE_HALF_TOP = new Vec3i(-1,167,85);
    public final static Vec3i LARGE_HALF_BOTTOM = new Vec3i(35,21,49);
    public final static Vec3i LARGE_ROTATED_HALF_TOP = new Vec3i(-59,167,87);
    public final static Vec3i LARGE_ROTATED_HALF_BOTTOM = new Vec3i(-23,21,51);
    public final static Vec3i LARGE_MIDDLE_TOP = new Vec3i(1,167,103);
    public final static Vec3i LARGE_MIDDLE_BOTTOM = new Vec3i(71,21,173);

    public final static Vec3i SINGLE_TOP = new Vec3i(-99,167,99);
    public final static Vec3i SINGLE_BOTTOM = new Vec3i(99,21,-99);

    public final static Vec3i DOUBLE_FIRST_TOP = new Vec3i(-99,167,99);
    public final static Vec3i DOUBLE_FIRST_BOTTOM = new Vec3i(99,21,-99);

    public final static Vec3i DOUBLE_SECOND_TOP = new Vec3i(-99,167,105);
    public final static Vec3i DOUBLE_SECOND_BOTTOM = new Vec3i(99,21,305);

    public final static Vec3i SMALL_SINGLE_TOP = new Vec3i(45,118,37);
    public final static Vec3i SMALL_SINGLE_BOTTOM = new Vec3i(-45,50,-37);

    /**
     * Most check blocks sit one step outward from a corner above, e.g. SINGLE_CHECK_BLOCK
     * (-100,167,100) beside SINGLE_TOP (-99,167,99).
     */
    public final static Vec3i LARGE_CHECK_BLOCK = new Vec3i(72,84,174);
    public final static Vec3i SMALL_CHECK_BLOCK = new Vec3i(18,84,107);
    public final static Vec3i SINGLE_CHECK_BLOCK = new Vec3i(-100,167,100);
    public final static Vec3i DOUBLE_CHECK_BLOCK = new Vec3i(100,21,304);
    public final static Vec3i SMALL_SINGLE_CHECK_BLOCK = new Vec3i(46,118,38);

    /**
     * Takes the three angles in degrees for X, Y and Z and returns the edit session the schematic
     * was pasted through; b is forwarded unchanged as the fourth argument of the rotated paste.
     */
    public static EditSession paste(Schematic schematic, World editSession, Vector vector, boolean b, double v, double v1, double v2, HashMap<XMaterial, XMaterial> materials) {
        // A -0.0 angle compares equal to 0 and counts as zero. In this branch the material map is
        // never applied, and the session comes straight from the schematic without a flush here.
        if (isZero(compareDoubles(v, 0)) && isZero(compareDoubles(v1, 0)) && isZero(compareDoubles(v2, 0))) return schematic.paste(editSession, vector, false, false, null);
        else {
            AffineTransform affineTransform = new AffineTransform();
            // Each angle is negated before use, and the rotations compose in X, then Y, then Z
            // order; an angle of 90 on Y alone becomes rotateY(-90).
            if (isNonZero(compareDoubles(v, 0))) {
                affineTransform = affineTransform.rotateX(-v);
            }
            if (isNonZero(compareDoubles(v1, 0))) {
                affineTransform = affineTransform.rotateY(-v1);
            }
            if (isNonZero(compareDoubles(v2, 0))) {
                affineTransform = affineTransform.rotateZ(-v2);
            }
            EditSession editSession2 = schematic.paste(editSession, vector, true, b, affineTransform);
            // Each map entry replaces blocks matching the key's id and data with the value's id
            // and data, within the clipboard's own region.
            materials.forEach((xMaterial, xMaterial2) -> {
                editSession2.replaceBlocks(schematic.getClipboard().getRegion(), Collections.singleton(new BaseBlock(xMaterial.getId(), xMaterial.getData())), new BaseBlock(xMaterial2.getId(), xMaterial2.getData()));
            });
            // Flushing after the replacements pushes the pasted and replaced blocks out before the
            // session is returned.
            editSession2.flushQueue();
            return editSession2;
        }
    }

    /**
     * Discards the returned session and always passes false for b.
     */
    public static void paste(Schematic schematic, World editSession, Vector vector, double v, double v1, double v2, HashMap<XMaterial, XMaterial> materials) {
        paste(schematic, editSession, vector, false, v, v1, v2, materials);
    }

    /**
     * Uses an empty map, so no blocks are replaced.
     */
    public static void paste(Schematic schematic, World editSession, Vector vector, double v, double v1, double v2) {
        paste(schematic, editSession, vector, false, v, v1, v2, new HashMap<>());
    }

    public static void save(File file, AbstractRegion abstractRegion) throws IOException {
        Schematic schematic = new Schematic(abstractRegion);
        schematic.save(file, ClipboardFormat.SCHEMATIC);
    }

    public static void save(File file, Clipboard clipboard) throws IOException {
        Schematic schematic = new Schematic(clipboard);
        schematic.save(file, ClipboardFormat.SCHEMATIC);
    }

    public static Schematic load(File file) throws IOException {
        return ClipboardFormats.findByFile(file).load(file);
    }

    public static CuboidRegion copy(Location location, Location location1) {
        // The two locations are converted to block points; the region takes its world from the
        // first location only, and no blocks are read.
        CuboidRegion region = new CuboidRegion(Vector.toBlockPoint(location.getX(), location.getY(), location.getZ()), Vector.toBlockPoint(location1.getX(), location1.getY(), location1.getZ()));
        region.setWorld(new BukkitWorld(location.getWorld()));
        return region;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    /**
     * Any NaN argument yields -1, so a NaN angle is treated as non-zero and sent to the rotation.
     */
    private static int compareDoubles(double n, double n2) {
        return (n > n2) ? 1 : ((n == n2) ? 0 : -1);
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    // Base64-decodes the input and XORs it character-wise with the repeating key
    private static String decodeString(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int i = 0;
        for (final char c : encoded.toCharArray()) {
            sb.append((char)(c ^ charArray[i % charArray.length]));
            ++i;
        }
        return String.valueOf(sb);
    }
}
