package net.galrevik.gameapi.selector;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.impl.inventory.InventorySelector;
import net.galrevik.gameapi.selector.impl.items.ItemModule;
import net.galrevik.gameapi.selector.impl.items.ItemSelector;
import net.galrevik.gameapi.utils.LocationUtils;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.MinecraftVersion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class AbstractSelector {

    private String name;
    private boolean alive;
    private ItemStack mainItemStack;
    private final Player player;
    private int slot;
    private String description;
    private final List<AbstractModule> modules;
    private String mainItemStackLanguageKey = stringTable[intTable[0]];
    private final BukkitAPIPlayer apiPlayer;

    /**
     * Gets the next slot relative to the current slot position.
     *
     * @return The next slot number as an integer.
     */
    public int getNextSlot() {
        return this.getNextSlot(this.slot);
    }

    /**
     * Calculates and returns the next slot based on the provided integer slot value.
     *
     * @param slot An integer representing the current slot.
     * @return An integer representing the next slot after the provided slot value.
     */
    public abstract int getNextSlot(int slot);

    /**
     * Gets the current slot of AbstractSelector.
     *
     * @return The slot
     */
    public int getSlot() {
        return this.slot;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public List<AbstractModule> getModules() {
        return this.modules;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public String getMainItemStackLanguageKey() {
        return this.mainItemStackLanguageKey;
    }

    public ItemStack getMainItemStack() {
        return this.mainItemStack;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Prepares the AbstractSelector before it is spawned with {@link #spawn()}
     */
    public abstract void prepare();

    /**
     * Spawns the AbstractSelector in the world
     */
    public abstract void spawn();

    /**
     * Destroys the AbstractSelector with an reason.
     *
     * @param removeSelector - If the selector should be removed from the holding player
     * @param destroyReason  - The reason of the destroy.
     */
    public abstract void destroy(boolean removeSelector, SelectorDestroyEvent.DestroyReason destroyReason);

    /**
     * Creates a new AbstractSelector instance with the specified APIPlayer object.
     *
     * @param apiPlayer The API player associated with the AbstractSelector.
     * @throws NullPointerException if apiPlayer is null.
     */
    public AbstractSelector(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
        this.player = apiPlayer.getPlayer();
        this.modules = new ArrayList<>();
        this.alive = false;
        this.name = stringTable[intTable[1]];
        this.description = stringTable[intTable[2]];
        this.slot = ((this instanceof InventorySelector) ? intTable[3] : 0);
        if (apiPlayer.getSelector() != null) {
            apiPlayer.getSelector().destroy(true, SelectorDestroyEvent.DestroyReason.CUSTOM);
        }
        apiPlayer.setSelector(this);
        updater();
    }

    public BukkitAPIPlayer getApiPlayer() {
        return this.apiPlayer;
    }

    public Player getPlayer() {
        return this.player;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAlive() {
        return this.alive;
    }

    public void setMainItemStack(ItemStack mainItemStack, String mainItemStackLanguageKey) {
        this.mainItemStack = mainItemStack;
        this.mainItemStackLanguageKey = mainItemStackLanguageKey;
    }

    public void setMainItemStack(ItemStack mainItemStack) {
        this.mainItemStack = mainItemStack;
    }

    /**
     * Creates a new instance of {@link AbstractModule} with given parameters and a language key.
     *
     * @param name             the name of the module.
     * @param description      the description of the module.
     * @param itemStack        the ItemStack of the module.
     * @param position         the position of the module in the selector.
     * @param languageKey      the languageKey of the module.
     * @return                 the instance of the module created.
     */
    public abstract AbstractModule createModule(String name, String description, ItemStack itemStack, int position, String languageKey);

    /**
     * Creates a new instance of {@link AbstractModule} with given parameters.
     *
     * @param name        The name of the module.
     * @param description The description of the module.
     * @param itemStack   The item stack representing the module.
     * @param position    The position of the module in the selector.
     * @return A new instance of {@link AbstractModule} with the given parameters.
     */
    public abstract AbstractModule createModule(String name, String description, ItemStack itemStack, int position);

    /**
     * Converts the current AbstractSelector to an InventorySelector if it is an ItemSelector.
     * Otherwise, returns the current AbstractSelector.
     *
     * @return the converted InventorySelector if the current AbstractSelector is an ItemSelector.
     */
    public InventorySelector inventorySelector() {
        return (InventorySelector) ((this instanceof ItemSelector)
                ? new InventorySelector(this.apiPlayer)
                : this);
    }

    /**
     * Returns the current object as an ItemSelector instance.
     * If the current object is an InventorySelector, it is first converted to an ItemSelector
     * using the {@link ItemSelector#ItemSelector(BukkitAPIPlayer apiPlayer)} constructor.
     *
     * @return The ItemSelector instance representing the current object.
     */
    public ItemSelector itemSelector() {
        return (ItemSelector) ((this instanceof InventorySelector)
                ? new ItemSelector(this.apiPlayer)
                : this);
    }

    public static AbstractSelector create(BukkitAPIPlayer apiPlayer) {
        return (Core.getInstance().bukkit().getMinecraftVersion() == MinecraftVersion.MC_1_16_5_R1
                ? new InventorySelector(apiPlayer)
                : apiPlayer.isSelector() ? new ItemSelector(apiPlayer)
                : new InventorySelector(apiPlayer));
    }

    private static void updater() {
        if (running) {
            return;
        }
        running = true;
        Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> Bukkit.getOnlinePlayers().forEach(p -> {
            final BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(p.getUniqueId());
            if (!(apiPlayer.getSelector() == null)) {
                final AbstractSelector selector = apiPlayer.getSelector();
                if (!(!(selector instanceof ItemSelector))) {
                    final ItemSelector itemSelector = (ItemSelector)selector;
                    if (itemSelector.isUpdateLocation()) {
                        final Location location = apiPlayer.getPlayer().getLocation();
                        if (!itemSelector.isUpdateHead()) {
                            location.setYaw(itemSelector.getYaw());
                            location.setPitch(itemSelector.getPitch());
                        }
                        itemSelector.getModules().forEach(module -> module.update(LocationUtils.get(location, module.getSlot(), ((ItemModule)module).getRadius())));
                    }
                }
            }
        }), 1L, 1L);
    }

    private static boolean running = false;
    private static String[] stringTable;
    private static int[] intTable;

    static {
        initIntTable();
        initStringTable();
        running = (0 != intTable[0]);
    }

    private static void initIntTable() {
        intTable = new int[6];
        intTable[0] = (0xFE ^ 0xC3) & ~(0x97 ^ 0xAA);
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 0x5A ^ 0x41;
        intTable[4] = 3;
        intTable[5] = 0x66 ^ 0x6E;
    }

    // Decodes the class's obfuscated string constants.
    private static void initStringTable() {
        stringTable = new String[intTable[4]];
        stringTable[intTable[0]] = decodeXor("", "");
        stringTable[intTable[1]] = decryptDes("", "");
        stringTable[intTable[2]] = decryptDes("", "");
    }

    private static String decodeXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();

        int keyIndex = intTable[0];
        for (char c : input.toCharArray()) {
            char decoded = (char) (c ^ keyChars[keyIndex % keyChars.length]);
            builder.append(decoded);
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    private static String decryptDes(String input, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[5]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
