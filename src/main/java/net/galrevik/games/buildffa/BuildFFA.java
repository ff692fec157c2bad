/*
 * Runs this game mode as a ranked-only game: load wires up settings, maps, listeners, kits, shop
 * blocks and gadgets, and keeps the running instance in a static field. Configuration comes from a
 * server setting record fetched by two lookup keys; its lists name the maps to load and the
 * disabled kits. Loading maps picks a random current map, starts a countdown and registers a
 * map-forcing command with name completion, and every map change through setCurrentMap refreshes
 * the message of the day. The lookup keys come from static tables built when the class loads,
 * before any instance exists.
 */
package net.galrevik.games.buildffa;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.games.Game;
import net.galrevik.games.RankedType;
import net.galrevik.games.buildffa.commands.ForceMapCommand;
import net.galrevik.games.buildffa.handler.BukkitListeners;
import net.galrevik.games.buildffa.kit.impl.AxeKit;
import net.galrevik.games.buildffa.kit.impl.BowKit;
import net.galrevik.games.buildffa.kit.impl.KnockKit;
import net.galrevik.games.buildffa.kit.impl.RodKit;
import net.galrevik.games.buildffa.shop.blocks.impl.ClayShopBlock;
import net.galrevik.games.buildffa.shop.blocks.impl.EndStoneShopBlock;
import net.galrevik.games.buildffa.shop.blocks.impl.PrismarineShopBlock;
import net.galrevik.games.buildffa.shop.blocks.impl.QuartzShopBlock;
import net.galrevik.games.buildffa.shop.blocks.impl.SandStoneShopBlock;
import net.galrevik.games.buildffa.shop.gadget.impl.InstantHealGadget;
import net.galrevik.games.buildffa.shop.gadget.impl.NoGadget;
import net.galrevik.games.buildffa.shop.gadget.impl.SaveGadget;
import net.galrevik.games.buildffa.utils.MapCountdown;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.utils.bukkit.EntityRemover;
import net.galrevik.serverapi.utils.common.MathUtils;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

public class BuildFFA extends Game<BuildFFAPlayer> {

    /**
     * Set at the start of load and cleared in unload, so getInstance returns null before load and
     * after unload.
     */
    private static BuildFFA instance;
    private ServerSetting serverSetting;
    private MapCountdown mapCountdown;

    private EntityRemover entityRemover;
    /**
     * Filled from the server setting in loadKits; setDisabledKits replaces the whole list rather
     * than adding to it.
     */
    private List<String> disabledKits;

    /**
     * Filled by loadMaps in the order the server setting lists the map names; random selection and
     * command completion both read from it.
     */
    private List<Map> maps;

    @Override
    public BuildFFAPlayer getGamePlayer(UUID uuid) {
        // Returns the stored player when the static player map already holds this UUID, otherwise
        // builds a new one through getNewGamePlayer; this method itself puts nothing into the map.
        return (BuildFFAPlayer.getPlayers().containsKey(uuid) ? 1 : 0) == 0 ? this.getNewGamePlayer(uuid) : (BuildFFAPlayer) BuildFFAPlayer.getPlayers().get(uuid);
    }

    @Override
    public BuildFFAPlayer getNewGamePlayer(UUID uuid) {
        return new BuildFFAPlayer(uuid);
    }

    public MapCountdown getMapCountdown() {
        return mapCountdown;
    }

    public void updateMotd() {
        // Reads the current map, so a map must be set first; setCurrentMap calls this only after
        // the parent has stored the new map.
        Core.getInstance().getCloudUtils().setMotd(this.getCurrentMap().getDisplayName());
    }

    @Override
    public void register() {
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitListeners());
    }

    private void loadKits() {
        // The setting's names are appended, so they add to whatever the list already holds.
        disabledKits.addAll(this.serverSetting.getList(stringTable[intTable[7]], String.class));
        // Kit objects are only constructed here; no reference to them is kept.
        new RodKit();
        new AxeKit();
        new BowKit();
        new KnockKit();
    }

    @Override
    public void load(GameAPI gameApi) {
        // Order matters: the instance, both lists and the server setting must exist before
        // loadMaps and loadKits read the setting and add to the lists. The entity remover must
        // exist before loadMaps adds worlds to it.
        instance = this;
        disabledKits = new ArrayList<>();
        maps = new ArrayList<>();
        serverSetting = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(
                Finder.stringFinder(stringTable[intTable[0]], stringTable[intTable[1]])
        );

        // Limited to arrows; loadMaps registers each map world with it and then starts it.
        this.entityRemover = new EntityRemover(1200, EntityType.ARROW);
        getGameApi().setRanked(((1) != 0));
        setRankedType(RankedType.ONLY_RANKED);
        gameApi.setDefaultInventories(new HashMap<>());

        loadMaps();
        register();
        loadKits();
        loadBlocks();
        loadGadgets();
    }

    @Override
    public void unload() {
        // Only the static reference is cleared; the countdown and entity remover started in
        // loadMaps are left untouched.
        instance = null;
    }

    public ServerSetting getServerSetting() {
        return serverSetting;
    }

    public void setServerSetting(ServerSetting serverSetting) {
        this.serverSetting = serverSetting;
    }

    public static BuildFFA getInstance() {
        return instance;
    }

    @Override
    public void setCurrentMap(Map currentMap) {
        // The parent stores the map first, so the message of the day shows the new map's display
        // name.
        super.setCurrentMap(currentMap);
        this.updateMotd();
    }

    public void setMaps(List<Map> maps) {
        this.maps = maps;
    }

    public List<Map> getMaps() {
        return maps;
    }

    public EntityRemover getEntityRemover() {
        return entityRemover;
    }

    public List<String> getDisabledKits() {
        return disabledKits;
    }

    public void setDisabledKits(List<String> disabledKits) {
        this.disabledKits = disabledKits;
    }

    private void loadMaps() {
        // Each listed name is resolved to a map and its world; a missing world throws and aborts
        // the whole load, with the map name in the message.
        this.serverSetting.getList(stringTable[intTable[3]], String.class).forEach(map -> {
            Map m = this.getGameApi().getMapAdapter().getMap(map);
            World world = m.getWorld(( (1) != 0 ), ( (1) != 0 ));
            if(isNull(world)) throw new NullPointerException(stringTable[intTable[8]] + map);
            // Spawn and the default marker both sit at x 0, y 100, z 0 of each world.
            world.setSpawnLocation(0, 100, 0);
            m.loadDefaultMapMarker(new Location(world, 0.0, 100.0, 0.0), 0, 20, ( (1) != 0 ), world);
            this.entityRemover.addWorld(world);
            // Border of 125 centred on a creator location of the map.
            m.setBoarder(m.getCreatorLocation(0, stringTable[intTable[11]]), 125);
            maps.add(m);
        });
        this.entityRemover.start();
        // The current map is chosen only after every listed map is loaded, and the override also
        // updates the message of the day.
        setCurrentMap(MathUtils.random(maps));
        // Hologram sits 3.1 blocks above a creator location of the chosen map.
        this.getGameApi().setEloLigenHologramLocation(this.getCurrentMap().getCreatorLocation(0, stringTable[intTable[4]]).add(0, 3.1D, 0));
        // Countdown built with 420 and started at once; the returned reference is kept for
        // getMapCountdown.
        this.mapCountdown = new MapCountdown(420).start();

        // Completion offers every map except the one currently played
        this.registerCommandCompletions(stringTable[intTable[6]], c -> {
            List<String> names = new ArrayList<>();
            for (Map map : maps) {
                // Built fresh on each request, so the excluded entry follows later map changes.
                if(isSameRef(map, getCurrentMap())) continue;
                names.add(map.getDisplayName());
            }
            return names;
        });
        Core.getInstance().bukkit().getCommandManager().registerCommand(new ForceMapCommand());
    }

    private void loadGadgets() {
        new NoGadget();
        new SaveGadget();
        new InstantHealGadget();
    }

    private void loadBlocks() {
        new PrismarineShopBlock();
        new SandStoneShopBlock();
        new EndStoneShopBlock();
        new ClayShopBlock();
        new QuartzShopBlock();
    }

    public void setMapCountdown(MapCountdown mapCountdown) {
        this.mapCountdown = mapCountdown;
    }

    public void setEntityRemover(EntityRemover entityRemover) {
        this.entityRemover = entityRemover;
    }

    private static String decodeXorString(String encryptedData, String key) {
        // Base64 text is decoded, read as UTF-8, and each char is XORed with the key char at its
        // position modulo the key length. With a three-char key, for example, the fourth char
        // reuses key char 0.
        byte[] deobfuscatedData = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
        StringBuilder decodedString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyLength = keyChars.length;
        int keyIndex = 0;
        for (char c : new String(deobfuscatedData, StandardCharsets.UTF_8).toCharArray()) {
            decodedString.append((char) (c ^ keyChars[keyIndex % keyLength]));
            keyIndex++;
        }
        return decodedString.toString();
    }

    private static String decryptDes(String data, String key) {
        try {
            // The hashed key is cut or padded to intTable[13] bytes for DES; any failure is
            // printed and yields null instead of an exception.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[13]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDigestKey(String encryptedData, String key) {
        try {
            byte[] digestBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // Unlike decryptDes, the whole digest is used as key material.
            SecretKeySpec secretKeySpec = new SecretKeySpec(digestBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught above.
        return null;
    }

    // Lookup tables filled once when the class is loaded
    private static String[] stringTable;
    private static int[] intTable;

    static {
        // The int table must be built first, because the string table takes its size and every
        // slot index from it.
        initIntTable();
        initStringTable();
    }

    private static boolean isSameRef(Object o1, Object o2) {
        // Reference identity, not equals, so two distinct maps with equal content still count as
        // different.
        return (o1 == o2);
    }

    private static boolean isNull(Object object) {
        return (object == null);
    }

    private static void initIntTable() {
        intTable = new int[14];
        intTable[0] = (0x78 ^ 0x26 ^ (0x41 ^ 0x12)) & (" ".length() & ~" ".length() ^ (0x42 ^ 0x4F) ^ -" ".length());
        intTable[1] = " ".length();
        intTable[2] = ~0x320B & 0x36BB;
        intTable[3] = "  ".length();
        intTable[4] = "   ".length();
        intTable[5] = ~0x385A & 0x39FE;
        intTable[6] = 0x57 ^ 0x24 ^ (0xE3 ^ 0x94);
        intTable[7] = 0x7D ^ 0x78;
        intTable[8] = 0x5B ^ 0x68 ^ (0xB8 ^ 0x8D);
        intTable[9] = 0xA5 ^ 0xC1;
        intTable[10] = 0xCE ^ 0xA1 ^ (0x3D ^ 0x46);
        intTable[11] = 0xA4 ^ 0xA3;
        intTable[12] = 0xB8 ^ 0x97 ^ (0x30 ^ 0x62);
        intTable[13] = 106 + 40 - 114 + 145 ^ 91 + 72 - 58 + 80;
    }

    private static void initStringTable() {
        // Only the slots at the indices assigned below are filled; any other slot stays null.
        stringTable = new String[intTable[13]];
        stringTable[intTable[0]] = decodeXorString("", "");
        stringTable[intTable[1]] = decryptWithDigestKey("", "");
        stringTable[intTable[3]] = decryptDes("", "");
        stringTable[intTable[4]] = decryptWithDigestKey("", "");
        stringTable[intTable[6]] = decryptDes("", "");
        stringTable[intTable[7]] = decodeXorString("", "");
        stringTable[intTable[8]] = decodeXorString("", "");
        stringTable[intTable[11]] = decodeXorString("", "");
    }

}
