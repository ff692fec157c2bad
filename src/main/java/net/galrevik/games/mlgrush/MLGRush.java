/*
 * Sets up a rush game mode as a singleton Game. load() publishes the instance, creates the arena
 * manager and default world, loads the current map with its markers and hologram location,
 * registers listeners and commands, and then loads the extra maps named in a server setting;
 * unload() only clears the instance. Map and setting names come from a static strings table filled
 * once during class initialisation, indexed through a parallel constants table.
 */
package net.galrevik.games.mlgrush;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.games.Game;
import net.galrevik.games.mlgrush.arena.Arena;
import net.galrevik.games.mlgrush.arena.ArenaManager;
import net.galrevik.games.mlgrush.commands.InventoryCommand;
import net.galrevik.games.mlgrush.commands.QueueCommand;
import net.galrevik.games.mlgrush.commands.QuitCommand;
import net.galrevik.games.mlgrush.commands.SettingsCommand;
import net.galrevik.games.mlgrush.commands.SpectateCommand;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;

@Getter
public class MLGRush extends Game<MLGRushPlayer> {

    private ArenaManager arenaManager;
    /**
     * Null until loadMaps runs; rebuilt as a new list on each load.
     */
    private List<Map> maps;

    @Getter
    private static MLGRush instance;

    @Override
    public void unload() {
        // After this the static getter returns null until the next load.
        instance = null;
    }

    @Override
    public void load(GameAPI gameApi) {
        instance = this;

        this.arenaManager = new ArenaManager();

        gameApi.createDefaultGameWorld();

        // constants[0] is 0, so strings[0] names the current map.
        setCurrentMap(gameApi.getMapAdapter().loadMap(strings[constants[0]]));
        getCurrentMap().loadDefaultMapMarker(constants[0], constants[1]);
        // constants[2] is 1, so strings[1] is passed with index 0 to pick the creator location.
        gameApi.setEloLigenHologramLocation(getCurrentMap().getCreatorLocation(constants[0], strings[constants[2]]));

        this.register();

        // Runs after register, so listeners and commands are already active while the extra maps
        // load.
        this.loadMaps();
    }

    private void loadMaps() {
        this.maps = new ArrayList<>();

        // constants[5] is 4, so strings[4] is the setting key; every listed name is loaded in
        // order, and a duplicate name adds a second entry.
        List<String> mapNames = getServerSettings().getList(strings[constants[5]], String.class);

        for (String mapName : mapNames) {
            this.maps.add(getGameApi().getMapAdapter().loadMap(mapName));
        }

    }

    public ServerSetting getServerSettings (){
        // Looked up fresh on each call using strings[2] and strings[3] (constants[3] is 2,
        // constants[4] is 3); nothing is cached.
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(strings[constants[3]], strings[constants[4]]));
    }

    @Override
    public MLGRushPlayer getNewGamePlayer(UUID uuid) {
        return new MLGRushPlayer(uuid);
    }

    @Override
    public void register() {
        // Each call registers new listener and command objects, so register should run once per
        // load.
        Core.getInstance().bukkit().getListenerProvider().register(Arena.getEventHandler());
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitEventHandler());

        Core.getInstance().bukkit().getCommandManager().registerCommand(new QuitCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new QueueCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new SettingsCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new SpectateCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new InventoryCommand());
    }

    private static String[] strings;
    private static int[] constants;

    static {
        // Must run before initStrings, which sizes and indexes its array from constants; swapped,
        // it would hit a null array.
        initConstants();
        initStrings();
    }

    private static void initConstants(){
        // Slot 6 (5) sizes the strings table, slot 7 (8) is the DES key length, and slot 3 (2)
        // doubles as Cipher.DECRYPT_MODE.
        constants = new int[8];
        constants[0] = 0;
        constants[1] = 20;
        constants[2] = 1;
        constants[3] = 2;
        constants[4] = 3;
        constants[5] = 4;
        constants[6] = 5;
        constants[7] = 8;
    }

    private static void initStrings() {
        strings = new String[constants[6]];
        // A helper that fails prints its stack trace and leaves null in that slot.
        strings[constants[0]] = decryptCipher("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptCipher("", "");
        strings[constants[4]] = xorDecode("", "");
        strings[constants[5]] = decryptCipher("", "");
    }

    // Base64-decodes the text, then XORs each char with the repeating key
    private static String xorDecode(String s, String key) {
        // The decoded bytes are read as UTF-8 first, so the XOR works on chars rather than raw
        // bytes.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keys = key.toCharArray();
        // The index wraps by modulo; a 5-char text with a 2-char key uses key chars 0, 1, 0, 1, 0.
        int j = constants[0];
        for(char c : s.toCharArray()){
            sb.append((char) (c ^ keys[j % keys.length]));
            j++;
        }
        return String.valueOf(sb);
    }

    // Decrypts Base64 text with a DES key taken from the first 8 bytes of the key's digest
    private static String decryptDes(String message, String key) {
        try {
            // Arrays.copyOf truncates the digest to its first 8 bytes, the DES key size.
            SecretKeySpec key2 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], key2);
            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts Base64 text with a key derived from the digest of the given key
    private static String decryptCipher(String message, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key without truncation.
            SecretKeySpec key2 = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], key2);
            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
