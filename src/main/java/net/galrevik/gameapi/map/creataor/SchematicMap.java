/*
 * Pastes a named schematic file into the world of the wrapped map, then loads that map's default
 * markers so they come from the freshly pasted build. Any failure on the way is printed and
 * swallowed, so the caller is never told.
 */
package net.galrevik.gameapi.map.creataor;

import com.boydti.fawe.object.schematic.Schematic;
import com.boydti.fawe.util.EditSessionBuilder;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.BukkitWorld;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.galrevik.gameapi.map.Map;

@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class SchematicMap {

    /**
     * The only field, so the Lombok-generated constructor, getter, equals and hashCode all depend
     * on this map alone.
     */
    private final Map map;

    public void pasteSchematic(String name) {
        try {
            // Makes sure the schematic folder exists before a file inside it is loaded.
            SchematicUtils.MAP_SCHEMATICS.mkdirs();
            Schematic schematic = SchematicUtils.load(new File(SchematicUtils.MAP_SCHEMATICS, name + xorDecode("", "")));
            // Edit session on the map's world with memory checks, region limits, the change limit
            // and change recording all turned off.
            EditSession session = new EditSessionBuilder(new BukkitWorld(this.map.getWorld())).autoQueue(true).checkMemory(false).allowedRegionsEverywhere().limitUnlimited().changeSetNull().fastmode(true).build();
            SchematicUtils.paste(schematic, session, Vector.toBlockPoint(0.0, 60.0, 0.0), 0D, 180D, 0D, new HashMap<>());
            // Reached only if loading and pasting did not throw.
            this.map.loadDefaultMapMarker(0,0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return xorDecode("", "") + getMap() + xorDecode("", "");
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String xorDecode(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = input.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            char c = chars[i];
            // The key repeats by position: with a three-char key, the char at index 4 is XORed
            // with key char 4 % 3 = 1.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(result);
    }

}
