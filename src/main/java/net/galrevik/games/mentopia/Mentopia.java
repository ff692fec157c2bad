/*
 * Runs the Mentopia game module on a Bukkit server, with players, warps, a Vault economy, periodic
 * entity cleanup, custom enchantments, armor stands and sellable items. A static initializer first
 * fills an integer table, then a string table decoded through three private helpers, and every
 * key, index and name below is read through these two tables. load sets the singleton, builds the
 * shared services, then calls register, vaultInject, loadArmorStands, loadWorlds and
 * loadSellAbleItems in that order. Server settings and locations are fetched from the core
 * adapters on each call rather than cached.
 */
package net.galrevik.games.mentopia;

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

import me.angeschossen.lands.api.integration.LandsIntegration;

import net.milkbowl.vault.economy.Economy;
import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.games.Game;
import net.galrevik.games.mentopia.commands.MentopiaDebugCommand;
import net.galrevik.games.mentopia.commands.SellCommand;
import net.galrevik.games.mentopia.commands.TeleportCommand;
import net.galrevik.games.mentopia.economy.EconomyCommand;
import net.galrevik.games.mentopia.economy.EconomyControlCommand;
import net.galrevik.games.mentopia.economy.PayCommand;
import net.galrevik.games.mentopia.economy.VaultEconomy;
import net.galrevik.games.mentopia.enchantments.CustomEnchantment;
import net.galrevik.games.mentopia.enchantments.PreEnchantmentEventHandler;
import net.galrevik.games.mentopia.listeners.BukkitEventHandler;
import net.galrevik.games.mentopia.listeners.ChunkPreClaimListener;
import net.galrevik.games.mentopia.listeners.LandCreateListener;
import net.galrevik.games.mentopia.listeners.WorldChangeListener;
import net.galrevik.games.mentopia.utils.SellAbleItem;
import net.galrevik.games.mentopia.utils.SpawnArmorStand;
import net.galrevik.games.mentopia.warps.WarpCommand;
import net.galrevik.games.mentopia.warps.WarpManager;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.utils.bukkit.EntityRemover;
import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.ServicePriority;

/**
 * Game module typed on LandPlayer; getNewGamePlayer supplies a LandPlayer for each new UUID.
 */
public class Mentopia extends Game<LandPlayer> {

    static {
        // Must stay first: initStringConstants sizes and indexes its array from intConstants, and
        // every decode helper reads intConstants too.
        initIntConstants();
        initStringConstants();
    }

    /**
     * Set in load and reset to null in unload, so getInstance returns null before loading and
     * after unloading.
     */
    private static Mentopia instance;

    public static Mentopia getInstance() {
        return instance;
    }

    /**
     * Created empty in load; until then this and the other service fields are null.
     */
    private HashMap<UUID, LandPlayer> players;
    private WarpManager warpManager;
    private VaultEconomy economy;
    private EntityRemover entityRemover;
    private List<SellAbleItem> sellAbleItems;

    private LandsIntegration landsIntegration;

    public LandsIntegration getLandsIntegration() {
        return landsIntegration;
    }

    public WarpManager getWarpManager() {
        return warpManager;
    }

    /**
     * Declared without an initializer, so the array built by the static block, which runs earlier
     * in text order, is not overwritten.
     */
    private static String[] stringConstants;

    private static void initStringConstants() {
        // Entries 3, 4 and 5 of intConstants come from string lengths and are 1, 2 and 3; the rest
        // are computed expressions, and each decoded string lands in the slot its index names.
        stringConstants = new String[intConstants[17]];
        stringConstants[intConstants[2]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[3]] = xorDecode("", "");
        stringConstants[intConstants[4]] = xorDecode("", "");
        stringConstants[intConstants[5]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[1]] = xorDecode("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = xorDecode("", "");
        stringConstants[intConstants[8]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[9]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[10]] = xorDecode("", "");
        stringConstants[intConstants[11]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[12]] = xorDecode("", "");
        stringConstants[intConstants[13]] = decryptDes("", "");
        stringConstants[intConstants[14]] = xorDecode("", "");
        stringConstants[intConstants[15]] = decryptDes("", "");
        stringConstants[intConstants[16]] = decryptDes("", "");
    }

    public LocationCollection getLocationCollection() {
        // Builds a string finder from two table entries and asks the core location adapter for the
        // matching model on every call.
        return Core.getInstance().getAdapterHandler().getLocationAdapter().getModel(Finder.stringFinder(stringConstants[intConstants[8]], stringConstants[intConstants[9]]));
    }

    public List<SellAbleItem> getSellAbleItems() {
        return sellAbleItems;
    }

    private static void initIntConstants() {
        intConstants = new int[18];
        // Entry 0 is handed to the EntityRemover constructor in load; entry 4 is also the cipher
        // mode in both decrypt helpers.
        intConstants[0] = -(~0x2563 & 0x65E7) & (~0xC & 0x57FF);
        intConstants[1] = 0x2C ^ 0x5B ^ (0xB ^ 0x78);
        intConstants[2] = (0x5F ^ 0x13) & ~(0x1D ^ 0x51);
        intConstants[3] = " ".length();
        intConstants[4] = "  ".length();
        intConstants[5] = "   ".length();
        intConstants[6] = 0x77 ^ 0x45 ^ (0x74 ^ 0x43);
        intConstants[7] = 0xAA ^ 0xAC;
        intConstants[8] = 57 + 119 - 39 + 18 ^ 13 + 7 - -36 + 100;
        intConstants[9] = 123 + 5 - 51 + 79 ^ 70 + 80 - 63 + 61;
        intConstants[10] = 0x8F ^ 0xC6 ^ (0x87 ^ 0xC7);
        intConstants[11] = 138 + 121 - 89 + 36 ^ 93 + 59 - -32 + 12;
        intConstants[12] = 0x31 ^ 0x58 ^ (0x5E ^ 0x3C);
        intConstants[13] = 6 + 129 - 63 + 59 ^ 67 + 118 - 160 + 118;
        intConstants[14] = 0x9D ^ 0x90;
        intConstants[15] = 0x38 ^ 0x36;
        intConstants[16] = 0x53 ^ 0x5C;
        intConstants[17] = 0x7E ^ 0x6E;
    }

    public HashMap<UUID, LandPlayer> getPlayers() {
        return this.players;
    }

    @Override
    public void register() {

        Core.getInstance().bukkit().getListenerProvider().register(new BukkitEventHandler());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new EconomyCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new EconomyControlCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new MentopiaDebugCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new WarpCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new TeleportCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new PayCommand());
        Core.getInstance().bukkit().getCommandManager().registerCommand(new SellCommand());

        // The completion handler ignores its context and returns the same four table strings every
        // time.
        super.registerCommandCompletions(stringConstants[intConstants[7]], context -> {
            List<String> values = new ArrayList<>();
            values.add(stringConstants[intConstants[13]]);
            values.add(stringConstants[intConstants[14]]);
            values.add(stringConstants[intConstants[15]]);
            values.add(stringConstants[intConstants[16]]);
            return values;
        });

        // These four listeners go straight to the Bukkit plugin manager, unlike
        // BukkitEventHandler, which goes through the core listener provider.
        Core.getInstance().bukkit().getPlugin().getServer().getPluginManager().registerEvents(new ChunkPreClaimListener(), Core.getInstance().bukkit().getPlugin());
        Core.getInstance().bukkit().getPlugin().getServer().getPluginManager().registerEvents(new LandCreateListener(), Core.getInstance().bukkit().getPlugin());
        Core.getInstance().bukkit().getPlugin().getServer().getPluginManager().registerEvents(new WorldChangeListener(), Core.getInstance().bukkit().getPlugin());
        Core.getInstance().bukkit().getPlugin().getServer().getPluginManager().registerEvents(new PreEnchantmentEventHandler(), Core.getInstance().bukkit().getPlugin());

    }

    private void loadSellAbleItems() {
        // Reads a list of sub-documents from the server settings data, under the key in table
        // entry 1.
        List<Document> sellAbleDocuments = CastUtils.getSubDocumentList(stringConstants[intConstants[3]], this.getServerSettings().getData());
        sellAbleDocuments.forEach(document -> {
            sellAbleItems.add(new SellAbleItem().readFromDocument(document));
        });
        // Runs after every document is added, so the list keeps only items whose build() returns
        // non-null; sellAbleItems must already exist, which load ensures.
        sellAbleItems.removeIf(sellAbleItem -> isNull(sellAbleItem.build()));
    }

    /**
     * No initializer here either, so the table filled by the static block survives class
     * initialization.
     */
    private static int[] intConstants;

    private static String decryptDes(String encrypted, String key) {
        try {
            // The key text is hashed with the named digest, and Arrays.copyOf below cuts the hash
            // to intConstants[9] bytes, or pads it with zeros if shorter.
            byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(digest, intConstants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String encodedString, String key) {
        // The input is Base64 text; it is decoded to UTF-8 first, and the XOR works on those
        // characters.
        encodedString = new String(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        char[] secret = key.toCharArray();
        int b = intConstants[2];
        char[] encoded = encodedString.toCharArray();
        int arrayOfEncodedLength = encoded.length;
        for (int i = intConstants[2]; isLessThan(i, arrayOfEncodedLength); i++) {
            char c = encoded[i];
            // b starts at the same value as i and rises with it, cycling through the key; with key
            // "ab", characters 0 to 3 are XORed with a, b, a, b.
            int pos = b % secret.length;
            out.append((char) (c ^ secret[pos]));
            b++;
        }
        return String.valueOf(out);
    }

    public ServerSetting getServerSettings() {
        // Looked up fresh on each call, so loadArmorStands and loadSellAbleItems each fetch the
        // settings themselves.
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(stringConstants[intConstants[10]], stringConstants[intConstants[11]]));
    }

    @Override
    public void load(GameAPI api) {
        // Set before anything else so objects built below can already reach the module through
        // getInstance.
        instance = this;
        landsIntegration = new LandsIntegration(Core.getInstance().bukkit().getPlugin());
        this.warpManager = new WarpManager();
        this.players = new HashMap<>();
        this.economy = new VaultEconomy();
        // Only item frames, arrows, dropped items and paintings are targeted; worlds are added
        // later in loadWorlds, after start.
        this.entityRemover = new EntityRemover(intConstants[0], new EntityType[]{EntityType.ITEM_FRAME, EntityType.ARROW, EntityType.DROPPED_ITEM, EntityType.PAINTING});
        this.entityRemover.start();
        // Must exist before loadSellAbleItems, which appends to it.
        this.sellAbleItems = new ArrayList<>();
        // Runs the console command held in table entry 2 before enchantments and commands are
        // registered.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), stringConstants[intConstants[2]]);
        CustomEnchantment.registerAll();
        register();
        vaultInject();
        loadArmorStands();
        loadWorlds();
        loadSellAbleItems();
    }

    private static String decryptWithDigestKey(String encrypted, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // Unlike decryptDes, the full digest is used as the key, with algorithm names taken
            // from the given strings.
            SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public EntityRemover getEntityRemover() {
        return entityRemover;
    }

    private static boolean isLessThan(int firstInt, int secondInt) {
        return firstInt < secondInt;
    }

    private static boolean isNull(Object subject) {
        return subject == null;
    }

    private void loadArmorStands() {
        // Keys of the armor stand sub-document are ignored; each value is cast to Document, so a
        // non-document value throws ClassCastException and stops loading.
        Document armorStandDocument = getServerSettings().getSubDocument(stringConstants[intConstants[12]]);

        armorStandDocument.forEach((key, value) -> {
            SpawnArmorStand spawnArmorStand = new SpawnArmorStand();
            spawnArmorStand.readFromDocument((Document) value);
            // Added to a list reached statically through SpawnArmorStand, not to a field of this
            // module.
            SpawnArmorStand.getArmorStands().add(spawnArmorStand);
        });

    }

    @Override
    public LandPlayer getNewGamePlayer(UUID uuid) {
        return new LandPlayer(uuid);
    }

    public VaultEconomy getEconomy() {
        return economy;
    }

    private void vaultInject() {
        // Highest priority makes Vault prefer this economy over other registered Economy
        // providers.
        Bukkit.getServicesManager().register(Economy.class, economy, Core.getInstance().bukkit().getPlugin(), ServicePriority.Highest);
    }

    private void loadWorlds() {
        // Registers four world names, from table entries 4, 5, 1 and 6, with the already started
        // remover.
        this.entityRemover.addWorld(stringConstants[intConstants[4]]);
        this.entityRemover.addWorld(stringConstants[intConstants[5]]);
        this.entityRemover.addWorld(stringConstants[intConstants[1]]);
        this.entityRemover.addWorld(stringConstants[intConstants[6]]);
    }

    @Override
    public void unload() {
        // Clears only the singleton; the remover, listeners, commands and economy service set up
        // in load are left untouched here.
        instance = null;
    }
}
