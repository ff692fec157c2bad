/*
 * Builds player-head item stacks whose skin comes either from a UUID's looked-up texture or from a
 * given texture string, caching results in static maps. An instance holds exactly one source: the
 * UUID constructors set uniqueId and the String constructor sets url, and the UUID path wins
 * whenever uniqueId is non-null. Both getItemStack variants check a cache, then build the head by
 * storing a freshly made GameProfile in the item meta through reflection, caching a stripped copy
 * via getRaw. getTextureUrl does a network JSON lookup per UUID and memoises it. The static
 * initializer must fill the numbers table before the strings table, since every string lookup
 * indexes through numbers.
 */
package net.galrevik.serverapi.utils.bukkit.item;

import co.aikar.taskchain.TaskChain;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemHead {

    public static ItemHead NUMBER_0;
    public static ItemHead NUMBER_1;
    public static ItemHead NUMBER_2;
    public static ItemHead NUMBER_3;
    public static ItemHead NUMBER_4;
    public static ItemHead NUMBER_5;
    public static ItemHead NUMBER_6;
    public static ItemHead NUMBER_7;
    public static ItemHead NUMBER_8;
    public static ItemHead NUMBER_9;
    public static ItemHead QUESTION;
    public static ItemHead WOOD;
    /**
     * Memoised lookups: texture per UUID, finished heads per UUID, and finished heads per url; all
     * are ConcurrentHashMaps because the async path writes them off the main thread.
     */
    private static ConcurrentHashMap<UUID, String> cachedURLs;
    private static ConcurrentHashMap<UUID, ItemStack> cachedHeads;
    private static ConcurrentHashMap<String, ItemStack> cachedURLHeads;

    public static ItemHead ARROW_LEFT;
    public static ItemHead ARROW_RIGHT;
    public static ItemHead ARROW_DOWN;
    public static ItemHead ARROW_UP;

    private static HashMap<UUID, ItemMeta> cachedItemMeta;

    /**
     * Exactly one of these is set by the constructors; a null uniqueId sends every lookup down the
     * url path.
     */
    private UUID uniqueId;
    private String url;

    /**
     * Index table and value table; every literal this class uses is read as strings[numbers[i]],
     * so both must be loaded before any other member runs.
     */
    private static int[] numbers;
    private static String[] strings;

    /**
     * Delivers the head through the callback instead of returning it. On a cache hit the callback
     * runs at once on the caller's thread with a clone; otherwise the head is built on a
     * background task and the callback runs later on the server's main thread, receiving null if
     * building failed.
     */
    public void getItemStack(Consumer<ItemStack> callback) {
        if (isNotNull(uniqueId)) {
            if (cachedHeads.containsKey(uniqueId)) {
                callback.accept(cachedHeads.get(uniqueId).clone());
                return;
            }
        } else {
            if (cachedURLHeads.containsKey(url)) {
                callback.accept(cachedURLHeads.get(url).clone());
                return;
            }
        }
        // A shared chain runs its tasks one after another with other chains of the same name, so
        // concurrent requests for heads are built serially rather than in parallel.
        TaskChain<ItemStack> sharedChain = BukkitCore.getTaskChainFactory().newSharedChain(strings[numbers[4]]);
        TaskChain<ItemStack> value = sharedChain.asyncFirst(() -> {
            if (isNotNull(uniqueId)) {
                ItemStack itemStack;
                ItemMeta itemMeta;
                String value2;
                try {
                    value2 = ItemHead.getTextureUrl(uniqueId);
                    itemStack = XMaterial.PLAYER_HEAD.parseItem();
                    // An empty texture yields a plain head that is not cached, so the lookup is
                    // retried on the next request.
                    if (value2.isEmpty()) {
                        return itemStack.clone();
                    }
                    itemMeta = itemStack.getItemMeta();
                    itemStack.setItemMeta(assignItemMeta(itemMeta, value2));
                    // The cache keeps a copy without lore or display name, so later edits a caller
                    // makes to its returned clone never leak into other callers' heads.
                    cachedHeads.put(uniqueId, getRaw(itemStack));
                    return itemStack.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                ItemStack itemStack;
                ItemMeta itemMeta;
                String value3;
                try {
                    value3 = url;
                    itemStack = XMaterial.PLAYER_HEAD.parseItem();
                    if (value3.isEmpty()) {
                        return itemStack.clone();
                    }
                    itemMeta = itemStack.getItemMeta();
                    // Same steps as assignItemMeta, except the url itself is formatted into the
                    // payload instead of a looked-up texture.
                    GameProfile gameProfile = new GameProfile(UUID.randomUUID(), null);
                    byte[] byteArray = Base64.getEncoder().encode(String.format(strings[numbers[21]], value3).getBytes());
                    gameProfile.getProperties().put(strings[numbers[22]], new Property(strings[numbers[23]], new String(byteArray)));
                    Field declaredField = itemMeta.getClass().getDeclaredField(strings[numbers[24]]);
                    declaredField.setAccessible(numbers[0] != 0);
                    declaredField.set(itemMeta, gameProfile);
                    itemStack.setItemMeta(itemMeta);
                    cachedURLHeads.put(url, getRaw(itemStack));
                    return itemStack.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
        // Checked before execute so a null callback fails here, before any background work is
        // scheduled.
        Objects.requireNonNull(callback);
        value.syncLast((stack) -> callback.accept(stack)).execute();
    }

    // Writes a game profile carrying the texture into the meta's private profile field
    private static ItemMeta assignItemMeta(ItemMeta itemMeta, String value2) throws Exception {
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), null);
        // The texture is formatted into a template, Base64-encoded, and stored as a Property value
        // on a profile with a random UUID and no name.
        byte[] byteArray = Base64.getEncoder().encode(String.format(strings[numbers[1]], value2).getBytes());
        gameProfile.getProperties().put(strings[numbers[0]], new Property(strings[numbers[2]], new String(byteArray)));
        Field declaredField = itemMeta.getClass().getDeclaredField(strings[numbers[3]]);
        // numbers[0] is 1, so this passes true and lifts the access check on the reflected field.
        declaredField.setAccessible(numbers[0] != 0);
        declaredField.set(itemMeta, gameProfile);
        return itemMeta;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Base64-decodes data and decrypts it with a key made from a digest of the key string; init
     * mode numbers[2] is 2, which is Cipher.DECRYPT_MODE. Any failure is printed and null is
     * returned.
     */
    private static String decryptString(String data, String key) {
        try {
            SecretKeySpec sks = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[2], sks);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes data, then XORs each character with the key, cycling through it. j starts at
     * numbers[1], which is 0, so with a 3-character key the fourth data character is XORed with
     * key[0] again.
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] charArray = key.toCharArray();
        int j = numbers[1];
        for (char c : data.toCharArray()) {
            sb.append((char) (c ^ charArray[j % charArray.length]));
            j++;
        }
        return String.valueOf(sb);
    }

    /**
     * Maps 0 through 9 to the digit heads and any other value, such as 12 or -1, to QUESTION. It
     * uses the blocking getItemStack, so an uncached head is built on the calling thread.
     */
    public static ItemStack getNumber(int number) {
        switch (number) {
            case 0: {
                return NUMBER_0.getItemStack();
            }
            case 1: {
                return NUMBER_1.getItemStack();
            }
            case 2: {
                return NUMBER_2.getItemStack();
            }
            case 3: {
                return NUMBER_3.getItemStack();
            }
            case 4: {
                return NUMBER_4.getItemStack();
            }
            case 5: {
                return NUMBER_5.getItemStack();
            }
            case 6: {
                return NUMBER_6.getItemStack();
            }
            case 7: {
                return NUMBER_7.getItemStack();
            }
            case 8: {
                return NUMBER_8.getItemStack();
            }
            case 9: {
                return NUMBER_9.getItemStack();
            }
        }
        return QUESTION.getItemStack();
    }

    /**
     * The array has numbers[41] = 41 slots, and indices 0 to 40 are each filled once here.
     */
    private static void loadStrings() {
        strings = new String[numbers[41]];
        strings[numbers[1]] = xorDecode("", "");
        strings[numbers[0]] = xorDecode("", "");
        strings[numbers[2]] = decryptString("", "");
        strings[numbers[3]] = decryptDes("", "");
        strings[numbers[4]] = decryptDes("", "");
        strings[numbers[5]] = decryptDes("", "");
        strings[numbers[6]] = decryptString("", "");
        strings[numbers[7]] = xorDecode("", "");
        strings[numbers[8]] = decryptString("", "");
        strings[numbers[9]] = decryptDes("", "");
        strings[numbers[10]] = xorDecode("", "");
        strings[numbers[11]] = xorDecode("", "");
        strings[numbers[12]] = decryptString("", "");
        strings[numbers[13]] = decryptDes("", "");
        strings[numbers[14]] = xorDecode("", "");
        strings[numbers[15]] = decryptDes("", "");
        strings[numbers[16]] = decryptString("", "");
        strings[numbers[17]] = decryptString("", "");
        strings[numbers[18]] = xorDecode("", "");
        strings[numbers[19]] = decryptDes("", "");
        strings[numbers[20]] = decryptString("", "");
        strings[numbers[21]] = decryptString("", "");
        strings[numbers[22]] = decryptString("", "");
        strings[numbers[23]] = xorDecode("", "");
        strings[numbers[24]] = xorDecode("", "");
        strings[numbers[25]] = decryptDes("", "");
        strings[numbers[26]] = xorDecode("", "");
        strings[numbers[27]] = decryptDes("", "");
        strings[numbers[28]] = decryptDes("", "");
        strings[numbers[29]] = xorDecode("", "");
        strings[numbers[30]] = xorDecode("", "");
        strings[numbers[31]] = xorDecode("", "");
        strings[numbers[32]] = decryptString("", "");
        strings[numbers[33]] = decryptString("", "");
        strings[numbers[34]] = decryptDes("", "");
        strings[numbers[35]] = decryptDes("", "");
        strings[numbers[36]] = decryptString("", "");
        strings[numbers[37]] = decryptString("", "");
        strings[numbers[38]] = decryptString("", "");
        strings[numbers[39]] = xorDecode("", "");
        strings[numbers[40]] = xorDecode("", "");
    }

    /**
     * A nicked player shows their skin's UUID unless ignoreNick is true; otherwise the player's
     * own UUID is used.
     */
    public ItemHead(BukkitAPIPlayer player, boolean ignoreNick) {
        this(player.getHandle().isNicked() && !ignoreNick ? player.getSkinUniqueId() : player.getUniqueId());
    }

    /**
     * Builds meta for a new head and applies the UUID's texture; the texture lookup runs on the
     * calling thread. If applying fails, the unmodified meta is returned instead of null.
     */
    public static ItemMeta getItemMeta(UUID uuid) {
        ItemMeta itemMeta = Bukkit.getItemFactory().getItemMeta(XMaterial.PLAYER_HEAD.parseMaterial());
        try {
            return assignItemMeta(itemMeta, getTextureUrl(uuid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemMeta;
    }

    public ItemHead(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public ItemHead(String url) {
        this.url = url;
    }

    /**
     * Each slot holds its own index except slots 0 and 1, which are swapped: numbers[0] is 1 and
     * numbers[1] is 0. That makes numbers[0] != 0 true wherever it is used.
     */
    private static void loadNumbers() {
        numbers = new int[42];
        numbers[0] = 1;
        numbers[1] = 0;
        numbers[2] = 2;
        numbers[3] = 3;
        numbers[4] = 4;
        numbers[5] = 5;
        numbers[6] = 6;
        numbers[7] = 7;
        numbers[8] = 8;
        numbers[9] = 9;
        numbers[10] = 10;
        numbers[11] = 11;
        numbers[12] = 12;
        numbers[13] = 13;
        numbers[14] = 14;
        numbers[15] = 15;
        numbers[16] = 16;
        numbers[17] = 17;
        numbers[18] = 18;
        numbers[19] = 19;
        numbers[20] = 20;
        numbers[21] = 21;
        numbers[22] = 22;
        numbers[23] = 23;
        numbers[24] = 24;
        numbers[25] = 25;
        numbers[26] = 26;
        numbers[27] = 27;
        numbers[28] = 28;
        numbers[29] = 29;
        numbers[30] = 30;
        numbers[31] = 31;
        numbers[32] = 32;
        numbers[33] = 33;
        numbers[34] = 34;
        numbers[35] = 35;
        numbers[36] = 36;
        numbers[37] = 37;
        numbers[38] = 38;
        numbers[39] = 39;
        numbers[40] = 40;
        numbers[41] = 41;
    }

    /**
     * The digest is cut to numbers[8] = 8 bytes because a DES key is 8 bytes long; mode numbers[2]
     * is 2, Cipher.DECRYPT_MODE. Failures print and return null.
     */
    private static String decryptDes(String str, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), numbers[8]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            instance.init(numbers[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking counterpart of the callback version: the same cache check and build steps, but done
     * on the calling thread, which may include a network lookup for an uncached UUID.
     */
    public ItemStack getItemStack() {
        if (isNotNull(uniqueId)) {
            if (cachedHeads.containsKey(uniqueId)) {
                return cachedHeads.get(uniqueId).clone();
            }
            try {
                String textureUrl = getTextureUrl(uniqueId);
                ItemStack parseItem = XMaterial.PLAYER_HEAD.parseItem();
                // Unlike the cache-hit path, this returns the uncached stack directly rather than
                // a clone.
                if (textureUrl.isEmpty()) {
                    return parseItem;
                }
                ItemMeta itemMeta = parseItem.getItemMeta();
                GameProfile gameProfile = new GameProfile(UUID.randomUUID(), null);
                byte[] bytes = Base64.getEncoder().encode(String.format(strings[numbers[5]], textureUrl).getBytes());
                gameProfile.getProperties().put(strings[numbers[6]], new Property(strings[numbers[7]], new String(bytes)));
                // The meta's own runtime class is searched, since getDeclaredField finds only
                // fields declared on that exact class.
                final Field declaredField = itemMeta.getClass().getDeclaredField(strings[numbers[8]]);
                declaredField.setAccessible(numbers[0] != 0);
                declaredField.set(itemMeta, gameProfile);
                parseItem.setItemMeta(itemMeta);
                cachedHeads.put(this.uniqueId, getRaw(parseItem));
                return parseItem.clone();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (cachedURLHeads.containsKey(url)) {
                return cachedURLHeads.get(url).clone();
            }
            try {
                String value3 = url;
                ItemStack parseItem = XMaterial.PLAYER_HEAD.parseItem();
                if (value3.isEmpty()) {
                    return parseItem;
                }
                ItemMeta itemMeta = parseItem.getItemMeta();
                GameProfile gameProfile = new GameProfile(UUID.randomUUID(), null);
                byte[] bytes = Base64.getEncoder().encode(String.format(strings[numbers[9]], value3).getBytes());
                gameProfile.getProperties().put(strings[numbers[10]], new Property(strings[numbers[11]], new String(bytes)));
                final Field declaredField = itemMeta.getClass().getDeclaredField(strings[numbers[12]]);
                declaredField.setAccessible(numbers[0] != 0);
                declaredField.set(itemMeta, gameProfile);
                parseItem.setItemMeta(itemMeta);
                cachedURLHeads.put(this.url, getRaw(parseItem));
                return parseItem.clone();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached only after an exception in either branch has been printed.
        return null;
    }

    /**
     * Works on a clone so the caller's stack is untouched; a stack without meta is returned as
     * that clone unchanged.
     */
    public ItemStack getRaw(ItemStack itemStack) {
        ItemStack itemStack2 = itemStack.clone();
        if (!itemStack2.hasItemMeta()) {
            return itemStack2;
        }
        ItemMeta itemMeta = itemStack2.getItemMeta();
        itemMeta.setLore(null);
        itemMeta.setDisplayName(null);
        itemStack2.setItemMeta(itemMeta);
        return itemStack2;
    }

    private static boolean isLessThan(int counter, int b2) {
        return counter < b2;
    }

    /**
     * Memoised per UUID: the first call opens a URL built from a prefix and the UUID with a
     * pattern replaced, reads the JSON, descends three nested objects and returns one string
     * member.
     */
    public static String getTextureUrl(UUID uuid) {
        try {
            if (cachedURLs.containsKey(uuid)) {
                return cachedURLs.get(uuid);
            }
            // replaceAll treats strings[14] as a regular expression, not a literal.
            final URL obj = new URL(strings[numbers[13]] + uuid.toString().replaceAll(strings[numbers[14]], strings[numbers[15]]));
            final InputStreamReader reader = new InputStreamReader(obj.openStream());
            final JsonParser jsonParser = new JsonParser();
            final JsonObject asJsonObject = jsonParser.parse(reader).getAsJsonObject();
            final JsonObject textureObject = asJsonObject.get(strings[numbers[16]]).getAsJsonObject().get(strings[numbers[17]]).getAsJsonObject().get(strings[numbers[18]]).getAsJsonObject();
            final String asString = textureObject.get(strings[numbers[19]]).getAsString();
            cachedURLs.put(uuid, asString);
            return asString;
        } catch (IOException | IllegalStateException ex) {
            ex.printStackTrace();
            // The fallback is returned without caching, so a later call retries the network
            // lookup.
            return strings[numbers[20]];
        }
    }

    public ItemHead(BukkitAPIPlayer player) {
        // numbers[0] is 1, so ignoreNick is true and the player's real UUID is always used.
        this(player, numbers[0] != 0);
    }

    static {
        // Order matters: numbers feeds every index, strings feeds the head constructors below, and
        // the caches must exist before any getItemStack call.
        loadNumbers();
        loadStrings();
        ItemHead.cachedHeads = new ConcurrentHashMap<>();
        ItemHead.cachedURLHeads = new ConcurrentHashMap<>();
        ItemHead.cachedURLs = new ConcurrentHashMap<>();
        ItemHead.cachedItemMeta = new HashMap<>();
        ARROW_LEFT = new ItemHead(strings[numbers[25]]);
        ARROW_RIGHT = new ItemHead(strings[numbers[26]]);
        ARROW_DOWN = new ItemHead(strings[numbers[27]]);
        ARROW_UP = new ItemHead(strings[numbers[28]]);
        NUMBER_0 = new ItemHead(strings[numbers[29]]);
        NUMBER_1 = new ItemHead(strings[numbers[30]]);
        NUMBER_2 = new ItemHead(strings[numbers[31]]);
        NUMBER_3 = new ItemHead(strings[numbers[32]]);
        NUMBER_4 = new ItemHead(strings[numbers[33]]);
        NUMBER_5 = new ItemHead(strings[numbers[34]]);
        NUMBER_6 = new ItemHead(strings[numbers[35]]);
        NUMBER_7 = new ItemHead(strings[numbers[36]]);
        NUMBER_8 = new ItemHead(strings[numbers[37]]);
        NUMBER_9 = new ItemHead(strings[numbers[38]]);
        QUESTION = new ItemHead(strings[numbers[39]]);
        WOOD = new ItemHead(strings[numbers[40]]);
    }

}
