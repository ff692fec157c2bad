/*
 * Keeps inventories as Base64 text in the data map inherited from SavedInventory, keyed by the
 * server's Minecraft version name, an entry of keyPrefixes and the lowercased id. toBase64 writes
 * the slot count and then each slot's ItemStack through Bukkit object streams, and fromBase64
 * reads that layout back into a new inventory of the same size. get and getAsync first create a
 * missing entry from the default inventory, then check the player's inventory cache, and otherwise
 * deserialize the entry. They copy item meta from default items of the same material onto the
 * loaded items and cache the result. getAsync does the loading in an async TaskChain step and
 * hands the result back on the main thread. The static block must fill intConstants before
 * keyPrefixes, because keyPrefixes takes its size and every index from it.
 */
package net.galrevik.gameapi.inventory;

import co.aikar.taskchain.TaskChain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class BukkitInventoryProvider extends SavedInventory {

    /**
     * Fourteen segments, filled once in the static block, that are put between the version name
     * and the id in data keys, or in front of the id in cache keys.
     */
    private static String[] keyPrefixes;
    /**
     * Holds 0 through 14, each at its own index, and is read in place of int literals throughout
     * the class.
     */
    private static int[] intConstants;

    static {
        // This order is required: initKeyPrefixes reads intConstants[14] and every index, so
        // running it first would hit a null array.
        initIntConstants();
        initKeyPrefixes();
    }

    private static void initIntConstants() {
        intConstants = new int[15];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
    }

    private static void initKeyPrefixes() {
        // The length comes from intConstants[14], so slots 0 to 13 are each assigned exactly once
        // below.
        keyPrefixes = new String[intConstants[14]];
        keyPrefixes[intConstants[0]] = xorDecode("", "");
        keyPrefixes[intConstants[1]] = xorDecode("", "");
        keyPrefixes[intConstants[2]] = xorDecode("", "");
        keyPrefixes[intConstants[3]] = decryptBlob("", "");
        keyPrefixes[intConstants[4]] = xorDecode("", "");
        keyPrefixes[intConstants[5]] = xorDecode("", "");
        keyPrefixes[intConstants[6]] = decryptDes("", "");
        keyPrefixes[intConstants[7]] = decryptBlob("", "");
        keyPrefixes[intConstants[8]] = decryptBlob("", "");
        keyPrefixes[intConstants[9]] = xorDecode("", "");
        keyPrefixes[intConstants[10]] = xorDecode("", "");
        keyPrefixes[intConstants[11]] = xorDecode("", "");
        keyPrefixes[intConstants[12]] = decryptBlob("", "");
        keyPrefixes[intConstants[13]] = decryptDes("", "");
    }

    /**
     * Base64-decodes data into UTF-8 text, then XORs each character with the key characters in a
     * repeating cycle; with a 3-character key, the fifth data character (counter 4) uses key
     * character 4 % 3 = 1.
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyFactor = intConstants[0];
        for (char c : data.toCharArray())
            stringBuilder.append((char) (c ^ keyChars[keyFactor++ % keyChars.length]));
        return String.valueOf(stringBuilder);
    }

    /**
     * Hashes the key with MessageDigest, uses the whole digest as key material, and runs the
     * cipher over the Base64-decoded data; any exception is printed and gives null, which then
     * ends up in that keyPrefixes slot.
     */
    private static String decryptBlob(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Expects the layout toBase64 writes: an int slot count followed by that many objects, where a
     * null object clears its slot; any failure, such as a truncated stream or a wrong cast, is
     * printed and yields null.
     */
    @Override
    public Object fromBase64(String data) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64Coder.decodeLines(data));
            BukkitObjectInputStream dataInputStream = new BukkitObjectInputStream(byteArrayInputStream);
            Inventory inventory = Bukkit.createInventory(null, dataInputStream.readInt());
            int index = intConstants[0];
            while (isLessThan(index, inventory.getSize())) {
                inventory.setItem(index, (ItemStack) dataInputStream.readObject());
                index++;
            }
            return inventory;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Any input that is not an Inventory fails the cast, is caught, and gives null.
     */
    @Override
    public String toBase64(Object inventoryData) {
        try {
            Inventory inventory = (Inventory) inventoryData;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutputStream = new BukkitObjectOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(inventory.getSize());
            int index = intConstants[0];
            while (isLessThan(index, inventory.getSize())) {
                dataOutputStream.writeObject(inventory.getItem(index));
                index++;
            }
            // Closing flushes the object stream's buffered data into the byte array; without it,
            // toByteArray could miss the trailing bytes.
            dataOutputStream.close();
            return Base64Coder.encodeLines(byteArrayOutputStream.toByteArray());
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the enum constant name of the running version, so an inventory saved under one version
     * is not found under another.
     */
    private static String getVersionKey() {
        return Core.getInstance().bukkit().getMinecraftVersion().name();
    }

    @Override
    public boolean exists(String name) {
        return getData().containsKey(getVersionKey() + keyPrefixes[intConstants[10]] + name.toLowerCase());
    }

    @Override
    public Object get(String id, Object defaultData) {
        Inventory defaultInventory = (Inventory) defaultData;
        // Lowercasing makes ids that differ only in case share one stored entry.
        id = id.toLowerCase();
        // create stores the default inventory and caches it before the cache check below.
        if (!exists(id))
            create(id, defaultInventory);
        // On a cache hit the cached object is returned as it is, without reading the data map.
        if (getApiPlayer().isInventoryCached(keyPrefixes[intConstants[0]] + id))
            return getApiPlayer().getCachedInventory(keyPrefixes[intConstants[1]] + id);
        Inventory inventory = (Inventory) fromBase64(getData()
                .getString(getVersionKey() + keyPrefixes[intConstants[2]] + id));
        // Each loaded non-air item takes the full meta of every default item that has meta and the
        // same material, so when several match, the last in slot order wins; for example, default
        // swords in slots 2 and 5 leave slot 5's meta on the loaded sword. Items with no match
        // keep their own meta.
        for (ItemStack itemStack : inventory.getContents()) {
            if (isNull(itemStack)) continue;
            if (isSame(itemStack.getType(), Material.AIR)) continue;
            for (ItemStack defaultItem : defaultInventory.getContents()) {
                if (isNull(defaultItem)) continue;
                if (isSame(defaultItem.getType(), Material.AIR)) continue;
                if (!defaultItem.hasItemMeta()) continue;
                if (isNotSame(defaultItem.getType(), itemStack.getType())) continue;
                itemStack.setItemMeta(defaultItem.getItemMeta());
            }
        }
        // Caches the result so that later calls return it from the cache check above.
        getApiPlayer().cacheInventory(keyPrefixes[intConstants[3]] + id, inventory);
        return inventory;
    }

    @Override
    public void getAsync(String id, Object defaultData, Consumer<Object> callback) {
        Inventory defaultInventory = (Inventory) defaultData;
        id = id.toLowerCase();
        // The cache check runs on the caller's thread, and a hit calls back at once with no chain.
        if (getApiPlayer().isInventoryCached(keyPrefixes[intConstants[4]] + id)) {
            callback.accept(getApiPlayer().getCachedInventory(keyPrefixes[intConstants[5]]
                    + id));
            return;
        }
        // A shared chain under the name in keyPrefixes[6]; TaskChain runs chains that share a name
        // one after another.
        final TaskChain<Inventory> taskChain = BukkitCore.getTaskChainFactory()
                .newSharedChain(keyPrefixes[intConstants[6]]);
        // The lambdas need an effectively final copy, because id was reassigned above.
        String finalId = id;
        taskChain
                .<Inventory>asyncFirst(() -> {
                    if (!exists(finalId))
                        create(finalId, defaultInventory);
                    Inventory inventory = (Inventory) fromBase64(getData()
                            .getString(getVersionKey() + keyPrefixes[intConstants[13]]
                                    + finalId));
                    for (int inventorySlot = intConstants[0]; isLessThan(inventorySlot,
                            inventory.getSize()); inventorySlot++) {
                        ItemStack itemStack = inventory.getItem(inventorySlot);
                        if (isNull(itemStack)) continue;
                        if (isSame(itemStack.getType(), Material.AIR)) continue;
                        // Unlike get, this looks up one default item per material through
                        // InventoryUtils.getItemStack and copies only its display name and lore,
                        // so the loaded item keeps the rest of its own meta.
                        ItemStack defaultItem = InventoryUtils.getItemStack(defaultInventory, itemStack.getType());
                        if (isNull(defaultItem)) continue;
                        if (defaultItem.hasItemMeta()) {
                            ItemMeta itemMeta = itemStack.getItemMeta();
                            itemMeta.setDisplayName(defaultItem.getItemMeta().getDisplayName());
                            itemMeta.setLore(defaultItem.getItemMeta().getLore());
                            itemStack.setItemMeta(itemMeta);
                        }
                    }
                    return inventory;
                })
                .syncLast(inventory -> {
                    callback.accept(inventory);
                    getApiPlayer().cacheInventory(keyPrefixes[intConstants[12]] + finalId, inventory);
                })
                .execute();
    }

    @Override
    public void create(String id, Object inventoryData) {
        Inventory inventory = (Inventory) inventoryData;
        getData().put(getVersionKey() + keyPrefixes[intConstants[7]] + id.toLowerCase(), toBase64(inventory));
        getApiPlayer().cacheInventory(keyPrefixes[intConstants[8]] + id, inventory);
    }

    @Override
    public void reset(String id, Object inventoryData) {
        create(id.toLowerCase(), inventoryData);
    }

    @Override
    public void update(String id, Object inventoryData) {
        Inventory inventory = (Inventory) inventoryData;
        create(id.toLowerCase(), inventory);
        // Caches the same inventory once more under keyPrefixes[9] and the id as given.
        getApiPlayer().cacheInventory(keyPrefixes[intConstants[9]] + id, inventory);
    }

    /**
     * Typed wrapper over get that casts the result to Inventory.
     */
    public Inventory getInventory(String id, Inventory defaultData) {
        return (Inventory) get(id, defaultData);
    }

    /**
     * Typed wrapper over getAsync that casts the result before it reaches the callback.
     */
    public void getAsyncInventory(String id, Inventory defaultData, Consumer<Inventory> callback) {
        getAsync(id, defaultData, object -> callback.accept((Inventory) object));
    }

    /**
     * Compares references; for Material, an enum, this matches equality of constants.
     */
    private static boolean isSame(Object o1, Object o2) {
        return o1 == o2;
    }

    private static boolean isNotSame(Object o1, Object o2) {
        return o1 != o2;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }
}
