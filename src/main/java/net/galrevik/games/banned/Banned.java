/*
 * Acts as the game for this package. On load it stores itself as the shared instance and loads a
 * map whose name comes from a static string table. It applies the HALLOWEEN time setting, places a
 * default map marker, and registers the Bukkit listener. The static initializer fills the int
 * table before the string table, and unload clears the shared instance.
 */
package net.galrevik.games.banned;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.Game;
import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class Banned extends Game<BannedGamePlayer> {

    private static String[] strings;
    private static int[] ints;
    private static Banned instance;

    @Override
    public void register() {
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitEventHandler());
    }

    @Override
    public void load(GameAPI gameAPI) {
        // This is set before any map work, so getInstance returns this game for the rest of load
        // and until unload resets it to null.
        instance = this;

        setCurrentMap(gameAPI.loadMap(strings[ints[0]], gameAPI.getGame().getGameStyle()));
        switch (getGameStyle()){
            case HALLOWEEN -> {
                getGameApi().getGameSettings().setTime(18000);
            }
        }
        // The marker location is 0, 100, 0 in the Bukkit world whose name matches the loaded map.
        getCurrentMap().loadDefaultMapMarker(new Location(Bukkit.getWorld(getCurrentMap().getName()), 0, 100, 0), ints[0], ints[1], ints[2]!=0);
        register();
    }

    private static void initStrings(){
        strings = new String[ints[2]];
        strings[ints[0]] = decryptString("", "");
    }

    private static void initInts(){
        ints = new int[3];
        ints[0] = (0x12 ^ 0x2d ^ (0x52 ^ 0x21)) & (0x40 ^ 0x4c ^ (0x23 ^ 0x63) ^ -1);
        ints[1] = 0x70 ^ 0x53;
        ints[2] = 1;
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key, cycling through
     * the key characters starting at position ints[0].
     */
    private static String decryptString(String encrypted, String secretKey) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = secretKey.toCharArray();
        int index = ints[0];
        for (char c : encrypted.toCharArray()) {
            decrypted.append((char) (c ^ keyChars[(index++) % keyChars.length]));
        }
        return String.valueOf(decrypted);
    }

    static {
        // This must come first, because initStrings sizes and indexes its array through ints, and
        // decryptString reads ints[0].
        initInts();
        initStrings();
    }

    @Override
    public BannedGamePlayer getNewGamePlayer(UUID uuid) {
        return new BannedGamePlayer(uuid);
    }

    public static Banned getInstance() {
        return instance;
    }

    @Override
    public void unload() {
        instance = null;
    }
}
