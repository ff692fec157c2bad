/*
 * Sets up the free-for-all game when the game API loads it. It reads a server setting record and
 * loads every configured map world with spawn, marker, border and arrow cleanup. It then picks a
 * random current map, starts a map countdown, and registers listeners, kits, shop blocks and a
 * gadget. The static instance is set at the start of load and cleared in unload, and changing the
 * map through setCurrentMap also pushes the map's display name as the server MOTD.
 */
package net.galrevik.games.skywarsffa;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.games.Game;
import net.galrevik.games.RankedType;
import net.galrevik.games.skywarsffa.commands.ForceMapCommand;
import net.galrevik.games.skywarsffa.handler.BlockListener;
import net.galrevik.games.skywarsffa.handler.BukkitListeners;
import net.galrevik.games.skywarsffa.kit.impl.PyroKit;
import net.galrevik.games.skywarsffa.kit.impl.RodKit;
import net.galrevik.games.skywarsffa.kit.impl.SnowKit;
import net.galrevik.games.skywarsffa.kit.impl.SpeedKit;
import net.galrevik.games.skywarsffa.shop.blocks.impl.ClayShopBlock;
import net.galrevik.games.skywarsffa.shop.blocks.impl.EndStoneShopBlock;
import net.galrevik.games.skywarsffa.shop.blocks.impl.PrismarineShopBlock;
import net.galrevik.games.skywarsffa.shop.blocks.impl.QuartzShopBlock;
import net.galrevik.games.skywarsffa.shop.blocks.impl.SandStoneShopBlock;
import net.galrevik.games.skywarsffa.shop.gadget.impl.NoGadget;
import net.galrevik.games.skywarsffa.utils.MapCountdown;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.utils.bukkit.EntityRemover;
import net.galrevik.serverapi.utils.common.MathUtils;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

@Getter
public class SkyWarsFFA extends Game<SkyWarsFFAPlayer> {

    /**
     * Each constant is resolved once at class load; the two cipher decoders yield null on any
     * failure, and that null then reaches the setting lookups and messages that use these keys.
     */
    private static final String SETTING_FINDER_KEY = decryptDes("", "");
    private static final String SETTING_FINDER_VALUE = decryptCipher("", "");
    private static final String MAPS_SETTING = decryptCipher("", "");
    private static final String HOLOGRAM_MARKER = decryptCipher("", "");
    private static final String MAPS_COMPLETION = decryptCipher("", "");
    private static final String DISABLED_KITS_SETTING = decryptDes("", "");
    private static final String WORLD_ERROR_PREFIX = decryptCipher("", "");
    private static final String BORDER_MARKER = decryptXor("", "");

    @Getter
    private static SkyWarsFFA instance;
    private ServerSetting serverSetting;
    private EntityRemover entityRemover;
    private List<Map> maps;
    private List<String> disabledKits;
    @Setter
    private MapCountdown mapCountdown;

    @Override
    public void load(GameAPI gameApi) {
        instance = this;
        this.disabledKits = new ArrayList<>();
        this.maps = new ArrayList<>();
        // Must run before loadMaps and loadKits, since both read lists from this setting record.
        this.serverSetting = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(SETTING_FINDER_KEY, SETTING_FINDER_VALUE));
        // Created before loadMaps so that each map world can be added to it; it is started only
        // after all worlds have been added.
        this.entityRemover = new EntityRemover(20 * 60, EntityType.ARROW);
        this.getGameApi().setRanked(true);
        this.setRankedType(RankedType.ONLY_RANKED);
        gameApi.setDefaultInventories(new HashMap<>());

        // Order matters: maps come first so a current map and countdown exist, and loadKits fills
        // disabledKits before the kit objects are constructed.
        this.loadMaps();
        this.register();
        this.loadKits();
        this.loadBlocks();
        this.loadGadgets();
    }

    private void loadKits() {
        // The kit instances built below are not stored in this class.
        disabledKits.addAll(this.serverSetting.getList(DISABLED_KITS_SETTING, String.class));

        new RodKit();
        new SnowKit();
        new PyroKit();
        new SpeedKit();
    }

    private void loadMaps() {
        // Each configured name is resolved to a map and its world; a single missing world throws
        // and aborts the remaining maps and the rest of load.
        this.serverSetting.getList(MAPS_SETTING, String.class).forEach((name) -> {
            Map map = this.getGameApi().getMapAdapter().getMap(name);
            World world = map.getWorld(true);
            if (Objects.isNull(world))
                throw new NullPointerException(WORLD_ERROR_PREFIX + name);
            // The spawn and the default marker both sit at x 0, y 100, z 0 of each world.
            world.setSpawnLocation(0, 100, 0);
            map.loadDefaultMapMarker(new Location(world, 0.0D, 100, 0.0D), 0, 20, true, world);
            this.entityRemover.addWorld(world);
            // The border uses the creator location stored under BORDER_MARKER with index 0, and
            // the value 125.
            map.setBoarder(map.getCreatorLocation(0, BORDER_MARKER), 125);
            maps.add(map);
        });
        this.entityRemover.start();
        // Goes through the overridden setCurrentMap, so the MOTD is updated to the randomly chosen
        // map.
        this.setCurrentMap(MathUtils.random(this.maps));
        // The hologram is placed 2.1 blocks above the HOLOGRAM_MARKER location of the map chosen
        // here.
        this.getGameApi().setEloLigenHologramLocation(this.getCurrentMap().getCreatorLocation(0, HOLOGRAM_MARKER).add(0.0D, 2.1D, 0.0D));

        // TimeUnit converts 5 minutes to 300, which is the value given to the countdown.
        this.mapCountdown = new MapCountdown((int) TimeUnit.MINUTES.toSeconds(5)).start();

        // Suggestions are rebuilt on each request and skip the current map by reference; for
        // example, with maps A, B and C and B current, the list holds the display names of A and
        // C.
        this.registerCommandCompletions(MAPS_COMPLETION, commandCompletionContext -> {
            List<String> displayNames = new ArrayList<>();
            for (Map map : this.maps) {
                if (map == this.getCurrentMap()) continue;
                displayNames.add(map.getDisplayName());
            }
            return displayNames;
        });
        Core.getInstance().bukkit().getCommandManager().registerCommand(new ForceMapCommand());
    }

    private void loadGadgets() {
        new NoGadget();
    }

    private void loadBlocks() {
        new PrismarineShopBlock();
        new SandStoneShopBlock();
        new EndStoneShopBlock();
        new ClayShopBlock();
        new QuartzShopBlock();
    }

    @Override
    public void unload() {
        instance = null;
    }

    @Override
    public void register() {
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitListeners());
        Core.getInstance().bukkit().getListenerProvider().register(new BlockListener());
    }

    @Override
    public SkyWarsFFAPlayer getNewGamePlayer(UUID uuid) {
        return new SkyWarsFFAPlayer(uuid);
    }

    @Override
    public SkyWarsFFAPlayer getGamePlayer(UUID uuid) {
        // An unknown UUID yields a fresh player from getNewGamePlayer, and this method does not
        // itself put that player into the players map. The cast is needed because that map holds a
        // wider type.
        if(!SkyWarsFFAPlayer.getPlayers().containsKey(uuid)) {
            return this.getNewGamePlayer(uuid);
        }else{
            return (SkyWarsFFAPlayer) SkyWarsFFAPlayer.getPlayers().get(uuid);
        }
    }

    @Override
    public void setCurrentMap(Map map) {
        // The superclass stores the map first, because updateMotd reads it back through
        // getCurrentMap.
        super.setCurrentMap(map);
        updateMotd();
    }

    public void updateMotd() {
        Core.getInstance().getCloudUtils().setMotd(this.getCurrentMap().getDisplayName());
    }

    // Decrypts an encoded string constant (Base64 + cipher, key derived from a digest of the key text).
    private static String decryptCipher(String encoded, String key) {
        try {
            // Follows the same steps as decryptDes but uses the whole digest as the key; failures
            // are printed and turned into null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts an encoded string constant with DES, using the first 8 digest bytes of the key text.
    private static String decryptDes(String encoded, String key) {
        try {
            // DES keys are 8 bytes, so the digest is cut to its first 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string constant and XORs it with the repeating key characters.
    private static String decryptXor(String encoded, String key) {
        // Unlike the cipher decoders, this one catches nothing, so invalid Base64 throws during
        // class initialisation.
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats through the modulo: with a 3-character key, the fifth character
            // (index 4) is XORed with key character 1.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
