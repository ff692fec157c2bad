/*
 * Turns the map-building world a player stands in into schematic files for one map. perform()
 * checks that the player's world matches the map, asking for confirmation through a confirm
 * inventory if not. update() then reads the schematic type from that world, stores it on the map
 * and copies the type's fixed regions into files named after the map. All player-facing texts,
 * file name suffixes and setting keys come from the static strings array, which is filled once
 * when the class is loaded.
 */
package net.galrevik.gameapi.map.actions;

import com.sk89q.worldedit.regions.AbstractRegion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.creataor.MapSchematicType;
import net.galrevik.gameapi.map.creataor.SchematicUtils;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.World;

/**
 * Lombok builds getters for both fields (used by toString), equals/hashCode over the player and
 * the map, and a constructor taking the two final fields in the order apiPlayer, map.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class MapSchematicReloadAction implements IModuleAction {

    // Message and file name texts, decrypted once when the class is loaded
    private static String[] strings;

    static {
        // Runs before any instance exists, so perform, update and toString can always index the
        // array.
        loadStrings();
    }

    /**
     * The player who started the action; their current world is the source of every copied region,
     * and they receive all progress messages.
     */
    private final BukkitAPIPlayer apiPlayer;
    private final Map map;

    private static void loadStrings() {
        // Holds 36 entries, and indices 0 to 35 are all used in this class: 0–1 for the confirm
        // item, 2–17 as file name suffix pairs, 18–32 for setting keys and messages, and 33–35 for
        // toString. An entry is null if its decoder failed, and string concatenation then renders
        // it as "null".
        strings = new String[36];
        strings[0] = decryptDes("", "");
        strings[1] = decryptHashedKey("", "");
        strings[2] = decryptHashedKey("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptHashedKey("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptXor("", "");
        strings[13] = decryptHashedKey("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptHashedKey("", "");
        strings[16] = decryptDes("", "");
        strings[17] = decryptHashedKey("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptHashedKey("", "");
        strings[20] = decryptHashedKey("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptHashedKey("", "");
        strings[24] = decryptDes("", "");
        strings[25] = decryptHashedKey("", "");
        strings[26] = decryptXor("", "");
        strings[27] = decryptHashedKey("", "");
        strings[28] = decryptHashedKey("", "");
        strings[29] = decryptHashedKey("", "");
        strings[30] = decryptXor("", "");
        strings[31] = decryptXor("", "");
        strings[32] = decryptXor("", "");
        strings[33] = decryptXor("", "");
        strings[34] = decryptXor("", "");
        strings[35] = decryptDes("", "");
    }

    /**
     * Hashes the key text, keeps the first 8 digest bytes as the DES key, then Base64-decodes the
     * data and decrypts it. Any failure prints the stack trace and yields null instead of
     * throwing.
     */
    private static String decryptDes(String data, String key) {
        try {
            // DES keys are 8 bytes long, so the digest is cut down to that length; Arrays.copyOf
            // would pad with zeros if the digest were shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same pipeline as decryptDes, but it uses the whole digest as key material, so the digest
     * length must fit the chosen cipher's key size.
     */
    private static String decryptHashedKey(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String data, String key) {
        // The Base64 bytes are decoded to UTF-8 text first, so the XOR below works on chars, not
        // raw bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            // The key repeats cyclically. With a 3-char key, data chars 0..4 use key chars
            // 0,1,2,0,1. The key must be non-empty whenever the decoded data has characters, or
            // the modulo divides by zero; this method does not catch that.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return result.toString();
    }

    @Override
    public void perform() {
        // update() copies blocks from whatever world the player is in, so running it from another
        // world would overwrite this map's files with that world's contents; the confirm dialog
        // guards against that.
        if (!this.apiPlayer.getPlayer().getLocation().getWorld().getName().equals(map.getName())) {
            (new ConfirmInventoryHandler(this.apiPlayer, (new ItemBuilder(XMaterial.COMPASS)).setApiPlayer(this.apiPlayer).setName(strings[0]).setLore(new String[]{strings[1]}).build())).setResult((confirmed) ->
            {
                if (confirmed) {
                    // Declining returns the player to the map edit inventory instead of leaving
                    // them with no menu.
                    this.update();
                } else {
                    (new MapEditInventoryAction(this.apiPlayer, map)).perform();
                }
            });
        } else {
            this.update();
        }
    }

    private void update() {
        // Each file is named after the map plus two suffix entries. For map "Arena", allGameModes
        // is "Arena" + strings[2] + strings[3] in the schematics folder.
        File dir = SchematicUtils.MAP_SCHEMATICS;
        File allGameModes = new File(dir, map.getName() + strings[2] + strings[3]);
        File small = new File(dir, map.getName() + strings[4] + strings[5]);
        File teams2 = new File(dir, map.getName() + strings[6] + strings[7]);
        File rotatedHalf = new File(dir, map.getName() + strings[8] + strings[9]);
        File half = new File(dir, map.getName() + strings[10] + strings[11]);
        File team2 = new File(dir, map.getName() + strings[12] + strings[13]);
        // team1 is the target for both the DOUBLE and the SINGLE case.
        File team1 = new File(dir, map.getName() + strings[14] + strings[15]);
        File test = new File(dir, map.getName() + strings[16] + strings[17]);
        World world = this.apiPlayer.getPlayer().getWorld();
        // The type comes from the player's world, not the map. It is stored and pushed through
        // map.update() before any copying, so it stays changed even if a later save fails.
        MapSchematicType schematicType = MapSchematicType.getType(world);
        this.map.setSchematicType(schematicType);
        this.map.update();

        try {
            switch (schematicType) {
                case LARGE -> {
                    // If the settings lack this entry, a value of 50 is appended. The map is then
                    // updated again so the added setting goes out with it.
                    if (!this.map.getSettings().containsKey(strings[22])) {
                        this.map.getSettings().append(strings[23], 50);
                    }

                    this.map.update();
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[24]);
                    // Five regions are saved in a fixed order. If one copy or save throws, the
                    // files already written stay in place, the rest are skipped and the finish
                    // message is not sent.
                    AbstractRegion region = SchematicUtils.copy(SchematicUtils.LARGE_SPAWN_TOP.toLocation(world), SchematicUtils.LARGE_SPAWN_BOTTOM.toLocation(world));
                    SchematicUtils.save(allGameModes, region);
                    region = SchematicUtils.copy(SchematicUtils.LARGE_ROTATED_SPAWN_TOP.toLocation(world), SchematicUtils.LARGE_ROTATED_SPAWN_BOTTOM.toLocation(world));
                    SchematicUtils.save(small, region);
                    region = SchematicUtils.copy(SchematicUtils.LARGE_MIDDLE_TOP.toLocation(world), SchematicUtils.LARGE_MIDDLE_BOTTOM.toLocation(world));
                    SchematicUtils.save(teams2, region);
                    region = SchematicUtils.copy(SchematicUtils.LARGE_ROTATED_HALF_TOP.toLocation(world), SchematicUtils.LARGE_ROTATED_HALF_BOTTOM.toLocation(world));
                    SchematicUtils.save(rotatedHalf, region);
                    region = SchematicUtils.copy(SchematicUtils.LARGE_HALF_TOP.toLocation(world), SchematicUtils.LARGE_HALF_BOTTOM.toLocation(world));
                    SchematicUtils.save(half, region);
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[25]);
                }

                // Mirrors LARGE with the SMALL corner constants and its own setting and message
                // entries.
                case SMALL -> {
                    if (!this.map.getSettings().containsKey(strings[18])) {
                        this.map.getSettings().append(strings[19], 50);
                    }

                    this.map.update();
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[20]);
                    AbstractRegion region = SchematicUtils.copy(SchematicUtils.SMALL_SPAWN_TOP.toLocation(world), SchematicUtils.SMALL_SPAWN_BOTTOM.toLocation(world));
                    SchematicUtils.save(allGameModes, region);
                    region = SchematicUtils.copy(SchematicUtils.SMALL_ROTATED_SPAWN_TOP.toLocation(world), SchematicUtils.SMALL_ROTATED_SPAWN_BOTTOM.toLocation(world));
                    SchematicUtils.save(small, region);
                    region = SchematicUtils.copy(SchematicUtils.SMALL_MIDDLE_TOP.toLocation(world), SchematicUtils.SMALL_MIDDLE_BOTTOM.toLocation(world));
                    SchematicUtils.save(teams2, region);
                    region = SchematicUtils.copy(SchematicUtils.SMALL_ROTATED_HALF_TOP.toLocation(world), SchematicUtils.SMALL_ROTATED_HALF_BOTTOM.toLocation(world));
                    SchematicUtils.save(rotatedHalf, region);
                    region = SchematicUtils.copy(SchematicUtils.SMALL_HALF_TOP.toLocation(world), SchematicUtils.SMALL_HALF_BOTTOM.toLocation(world));
                    SchematicUtils.save(half, region);
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[21]);
                }

                case DOUBLE -> {
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[28]);
                    // Here the corner arguments are passed bottom first, then top, unlike the
                    // other cases.
                    AbstractRegion region = SchematicUtils.copy(SchematicUtils.DOUBLE_FIRST_BOTTOM.toLocation(world), SchematicUtils.DOUBLE_FIRST_TOP.toLocation(world));
                    SchematicUtils.save(team1, region);
                    region = SchematicUtils.copy(SchematicUtils.DOUBLE_SECOND_BOTTOM.toLocation(world), SchematicUtils.DOUBLE_SECOND_TOP.toLocation(world));
                    SchematicUtils.save(team2, region);
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[29]);
                }

                case SMALL_SINGLE -> {
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[30]);
                    AbstractRegion region = SchematicUtils.copy(SchematicUtils.SMALL_SINGLE_TOP.toLocation(world), SchematicUtils.SMALL_SINGLE_BOTTOM.toLocation(world));
                    // The single region goes to the file held in the test variable.
                    SchematicUtils.save(test, region);
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[31]);
                }

                case SINGLE -> {
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[26]);
                    AbstractRegion region = SchematicUtils.copy(SchematicUtils.SINGLE_TOP.toLocation(world), SchematicUtils.SINGLE_BOTTOM.toLocation(world));
                    SchematicUtils.save(team1, region);
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[27]);
                }

                // Any other type only gets a message, and no file is written.
                default -> this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[32]);
            }

        } catch (Exception ex) {
            // Catches failures from any copy or save. The player gets no error message; only the
            // stack trace is printed.
            ex.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Interleaves three array entries with the player and map, using the Lombok getters.
        return strings[33] + getApiPlayer() + strings[34] + getMap() + strings[35];
    }

}
