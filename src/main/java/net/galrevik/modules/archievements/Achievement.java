/*
 * Provides the shared base for achievements. Each subclass instance registers itself on
 * construction into a static map keyed by type and a static list per group, and load() fills both
 * by instantiating the class of every AchievementType. Per-player progress lives in a sub-document
 * of the player's achievements document, keyed by the type's name; reads create a default when it
 * is missing and write it back into that cache. levelUp, getFullState and getItemStack all build
 * on getCurrentState to message the player, grant XP and rewards, and render an item.
 */
package net.galrevik.modules.archievements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.Symboles;
import net.galrevik.serverapi.utils.common.logger.Logger;
import net.galrevik.serverapi.utils.common.reward.Reward;
import net.galrevik.xversions.XMaterial;

import org.bson.Document;
import org.bukkit.inventory.ItemStack;

@Getter
public abstract class Achievement {

    private final String name;
    private final XMaterial material;
    private final AchievementGroup group;
    private final AchievementType type;
    /**
     * Number of levels; getFullState draws one symbol for each level from 1 up to this value.
     */
    private final int states;

    /**
     * One entry per type; a second registration of the same type replaces the first here.
     */
    private static final HashMap<AchievementType, Achievement> achievements;
    /**
     * Unlike the type map, a duplicate registration adds a second entry to the group's list.
     */
    private static final HashMap<AchievementGroup, List<Achievement>> achievementGroups;

    // Texts and document keys, decoded once when the class is loaded
    private static String[] strings;

    /**
     * Registers this instance in both static maps, so merely constructing a subclass makes it
     * visible through getAchievement and isLoaded.
     */
    public Achievement(String name, AchievementType type, AchievementGroup group, int states, XMaterial material) {
        this.name = name;
        this.type = type;
        this.group = group;
        this.states = states;
        this.material = material;
        if (achievementGroups.containsKey(group)) {
            achievementGroups.get(group).add(this);
        } else {
            List<Achievement> achievementList = new ArrayList<>();
            achievementList.add(this);
            achievementGroups.put(group, achievementList);
        }
        achievements.put(type, this);
    }

    /**
     * Text shown as the second lore line of the item built by getItemStack.
     */
    public abstract String getState(BukkitAPIPlayer player);

    /**
     * Builds a progress bar from the stored level: with 3 states and level 1, symbol 1 gets the
     * reached-level styling and symbols 2 and 3 the other styling.
     */
    public String getFullState(BukkitAPIPlayer player) {
        int currentState = getCurrentState(player);
        int states = getStates();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 1; i <= states; i++) {
            if (i <= currentState) {
                // A style prefix is appended only while the text built so far lacks the matching
                // marker, so it is not repeated before every reached symbol.
                if (!stringBuilder.toString().contains(strings[5])) {
                    stringBuilder.append(strings[6]);
                }
            } else {
                if (!stringBuilder.toString().contains(strings[7])) {
                    stringBuilder.append(strings[8]);
                }
            }
            // The Symboles entry is looked up by name, built from a fixed prefix followed by the
            // level number, so each level index needs a matching entry.
            stringBuilder.append(Symboles.valueOf(strings[9] + i).get());
        }
        return stringBuilder.toString();
    }

    public void levelUp(BukkitAPIPlayer player) {
        // Raises the stored level by one on every call, and the messages, XP and reward below all
        // use that new level.
        setCurrentState(player, getCurrentState(player) + 1);
        player.sendMessage(player.getPrefix() +
                strings[14] +
                player.getHandle().getArrow() +
                strings[15] + getName() + strings[16] + getFullState(player));
        player.sendMessage(player.getPrefix() + strings[17] +
                getDescription(getCurrentState(player)) + strings[18]);
        player.sendMessage(player.getPrefix() + strings[19] +
                player.getHandle().getArrow() +
                strings[20] + getReward(getCurrentState(player)).getName() + strings[21] +
                getXp(getCurrentState(player)) + strings[22]);
        // XP and reward both come from the state just reached, so a subclass's getXp and getReward
        // are indexed by the level being entered.
        player.getLevel().addXp(getXp(getCurrentState(player)));
        getReward(getCurrentState(player)).give(player.getHandle());
    }

    public abstract Reward getReward(int state);

    public abstract int getXp(int state);

    public abstract Document createDefault();

    public abstract String getDescription(int state);

    /**
     * Falls back to the subclass's createDefault when the player has no entry under this type's
     * name, then stores the result, so later reads find it.
     */
    public Document getAchievementData(BukkitAPIPlayer player) {
        Document document;
        if (!player.getHandle().getDatabasePlayer().getAchievements().containsKey(type.name())) {
            document = createDefault();
        } else {
            document = CastUtils.getSubDocument(type.name(), player.getHandle().getDatabasePlayer().getAchievements());
        }
        // Writes to the cached achievements document only; nothing is persisted because save is
        // false.
        setData(player, document, false);
        return document;
    }

    public void setCurrentState(BukkitAPIPlayer player, int state) {
        Document finalDocument = getAchievementData(player);
        // Document.append replaces any existing value under the key, so this overwrites the level
        // in place before storing it back.
        finalDocument.append(strings[4], state);
        setData(player, finalDocument, false);
    }

    /**
     * Returns a fresh document with the name, the lower-cased group name, the level count and a
     * starting value of 0.
     */
    public Document createDocument() {
        return new Document()
                .append(strings[10], name)
                .append(strings[11], group.name().toLowerCase())
                .append(strings[12], states)
                .append(strings[13], 0);
    }

    public int getCurrentState(BukkitAPIPlayer player) {
        Document finalDocument = getAchievementData(player);
        // Reading the level also creates and caches the default entry for a player who has none.
        return CastUtils.getInteger(strings[3], finalDocument);
    }

    /**
     * Every call in this class passes false; only a caller passing true triggers the cache update
     * for the achievements field.
     */
    public void setData(BukkitAPIPlayer player, Document document, boolean save) {
        player.getHandle().getDatabasePlayer().getAchievements().append(type.name(), document);
        if(save) player.getHandle().getDatabasePlayer().updateCache(new String[]{strings[23]});
    }

    /**
     * The description in the lore is for the next level, one above the current state.
     */
    public ItemStack getItemStack(BukkitAPIPlayer player) {
        return new ItemBuilder(material)
                .setApiPlayer(player)
                .setName(name)
                .setLore(
                        strings[0] + getDescription(getCurrentState(player) + 1),
                        strings[1] + getState(player),
                        strings[2] + getFullState(player)
                )
                .build();
    }

    public static boolean isLoaded() {
        // True once any achievement has registered, which happens during load().
        return achievements.size() != 0;
    }

    /**
     * Needs each type's class to have an accessible no-argument constructor; a failure is logged
     * with the type's name and the loop continues with the next type.
     */
    public static void load() {
        for (AchievementType achievementType : AchievementType.values()) {
            try {
                // Other exceptions thrown by a constructor are not caught here and end the loop.
                achievementType.getClazz().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                Logger.error(strings[24] + achievementType.name());
                e.printStackTrace();
            }
        }
    }

    public static HashMap<AchievementGroup, List<Achievement>> getAchievementGroups() {
        // Returns the live registry map, so changes by a caller affect every later lookup.
        return achievementGroups;
    }

    public static HashMap<AchievementType, Achievement> getAchievements() {
        return achievements;
    }

    public static Achievement getAchievement(AchievementType type) {
        return achievements.get(type);
    }

    // Base64 text decrypted with a DES key taken from the digest of the given key
    private static String decryptDes(String encrypted, String key) {
        try {
            // Only the first 8 digest bytes form the DES key; any failure prints the stack trace
            // and yields null.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64 text decrypted with a key made from the full digest of the given key
    private static String decryptCipher(String encrypted, String key) {
        try {
            // The whole digest is used as key material; on failure the result is null, as in
            // decryptDes.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64 text XOR-ed character by character with the repeated key
    private static String decryptXor(String encrypted, String key) {
        // Base64 decoding runs outside any try block, so malformed input throws instead of
        // returning null.
        encrypted = new String(Base64.getDecoder()
                .decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encrypted.toCharArray()) {
            // The key repeats cyclically: with key "ab" the third character is XOR-ed with 'a',
            // since 2 % 2 is 0.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return result.toString();
    }

    static {
        // An exception escaping any decode here fails class initialisation, leaving Achievement
        // unusable.
        strings = new String[25];
        strings[0] = decryptDes("", "");
        strings[1] = decryptCipher("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptCipher("", "");
        strings[5] = decryptCipher("", "");
        strings[6] = decryptXor("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptXor("", "");
        strings[14] = decryptCipher("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptXor("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptCipher("", "");
        strings[20] = decryptXor("", "");
        strings[21] = decryptCipher("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptDes("", "");
        strings[24] = decryptXor("", "");
        // The registries are created here, and no constructor can run before this static block
        // finishes.
        achievementGroups = new HashMap<>();
        achievements = new HashMap<>();
    }

}
