/*
 * Builds a two-level selector menu in which a lobby player chooses a sound for one of three
 * settings. openSoundSettings shows three modules, and each one destroys that menu and opens
 * openSoundSelector with its own setting identifier, title, description and icon. That second menu
 * offers six modules. Each of them destroys the menu, plays a sound to the player and stores a
 * value under the chosen identifier in the player's settings. Every label comes from the static
 * strings table, which is filled once at class load by one of three decoding helpers; the numbers
 * table must exist first, because it supplies the table size and every index.
 */
package net.galrevik.games.oldlobby.utils.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.games.oldlobby.LobbyPlayer;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.inventory.ItemStack;

public class SoundSettings {

    /**
     * Index table where numbers[i] equals i except at 0 and 1, which are swapped (numbers[0] is 1,
     * numbers[1] is 0). It serves both as array indices and as boolean flags through the test x !=
     * 0, so numbers[0] reads as true and numbers[1] as false.
     */
    private static int[] numbers;
    /**
     * Holds 30 decoded texts (indices 0 to 29): menu names, module titles and descriptions, the
     * three setting identifiers and the value stored by the first sound option.
     */
    private static String[] strings;

    // Decodes a Base64 text encrypted with DES, keyed by the first 8 bytes of the key's digest.
    private static String decryptDes(String text, String key) {
        try {
            // The digest bytes are cut down to the first numbers[8], that is 8, bytes because a
            // DES key is 8 bytes long.
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            keyBytes = Arrays.copyOf(keyBytes, numbers[8]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes,
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            cipher.init(numbers[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 text encrypted with a cipher keyed by the full digest of the key.
    private static String decryptWithDigestKey(String text, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Unlike decryptDes, the whole digest is used as key material, so the key length is
            // whatever the digest algorithm produces.
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes,
                    "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static void openSoundSettings(LobbyPlayer player) {

        AbstractSelector abstractSelector = AbstractSelector.create(player.getBukkitAPIPlayer());
        // numbers[0] is 1, so the selector is told to ignore its delay (true).
        abstractSelector.itemSelector().setIgnoreDelay(numbers[0] != 0);

        // Because numbers[1] is 0 and numbers[0] is 1, the menu name comes from strings[0] and the
        // description from strings[1].
        abstractSelector.setName(strings[numbers[1]]);
        abstractSelector.setDescription(strings[numbers[0]]);
        abstractSelector.setMainItemStack(XMaterial.JUKEBOX.parseItem());

        // Each module takes the next free slot, so the order in which modules are created sets
        // their layout order. The first module uses strings[2] and strings[3] as title and
        // description.
        AbstractModule abstractModule = abstractSelector.createModule(strings[numbers[2]], strings[numbers[3]], XMaterial.IRON_SWORD.parseItem(), abstractSelector.getNextSlot());
        abstractModule.setOnInteract(() -> {
            // numbers[1] is 0, so this menu is destroyed with false as the first argument. The
            // sound menu passes numbers[0], which is true.
            abstractSelector.destroy(numbers[1] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            // The current menu is destroyed before the sound menu opens. The setting identifier,
            // name and description come from strings[27] to strings[29], and the icon is shown
            // again as the new menu's main item.
            openSoundSelector(player, strings[numbers[27]], strings[numbers[28]], strings[numbers[29]], XMaterial.IRON_SWORD.parseItem());
        });

        abstractModule = abstractSelector.createModule(strings[numbers[4]], strings[numbers[5]], XMaterial.GOLDEN_CHESTPLATE.parseItem(), abstractSelector.getNextSlot());
        abstractModule.setOnInteract(() -> {
            abstractSelector.destroy(numbers[1] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            // Same flow as the first module, but with strings[24] to strings[26] and the
            // chestplate icon.
            openSoundSelector(player, strings[numbers[24]], strings[numbers[25]], strings[numbers[26]], XMaterial.GOLDEN_CHESTPLATE.parseItem());
        });

        abstractModule = abstractSelector.createModule(strings[numbers[6]], strings[numbers[7]], XMaterial.WHITE_BED.parseItem(), abstractSelector.getNextSlot());
        abstractModule.setOnInteract(() -> {
            abstractSelector.destroy(numbers[1] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            // Same flow, using strings[21] to strings[23] and the bed icon.
            openSoundSelector(player, strings[numbers[21]], strings[numbers[22]], strings[numbers[23]], XMaterial.WHITE_BED.parseItem());
        });

        // spawn is called only after all three modules and their handlers are attached.
        abstractSelector.spawn();
    }

    /**
     * Each handler captures identifier and passes it as the settings key to every update call, so
     * all six options write to the same setting.
     */
    private static void openSoundSelector(LobbyPlayer player, String identifier, String name, String description, ItemStack itemStack) {

        AbstractSelector abstractSelector = AbstractSelector.create(player.getBukkitAPIPlayer());
        abstractSelector.itemSelector().setIgnoreDelay(numbers[0] != 0);

        abstractSelector.setName(name);
        abstractSelector.setDescription(description);
        abstractSelector.setMainItemStack(itemStack);

        // The six modules take their titles and descriptions from consecutive pairs of strings,
        // indices 8 to 19.
        AbstractModule abstractModule = abstractSelector.createModule(strings[numbers[8]], strings[numbers[9]], XMaterial.BARRIER.parseItem(), abstractSelector.getNextSlot());
        abstractModule.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            // The first option plays the level-up sound as a preview but stores strings[20], not a
            // sound name.
            player.getBukkitAPIPlayer().getHandle().getSettings().update(identifier, strings[numbers[20]]);
        });

        abstractModule = abstractSelector.createModule(strings[numbers[10]], strings[numbers[11]], XMaterial.GOLD_NUGGET.parseItem(), abstractSelector.getNextSlot());
        abstractModule.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            // This option passes the XSound constant itself to update, while the four options
            // after it pass the constant's name() text.
            player.getBukkitAPIPlayer().getHandle().getSettings().update(identifier, XSound.ENTITY_PLAYER_LEVELUP);
        });

        abstractModule = abstractSelector.createModule(strings[numbers[12]], strings[numbers[13]], XMaterial.FEATHER.parseItem(), abstractSelector.getNextSlot());
        abstractModule.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
            player.getBukkitAPIPlayer().getHandle().getSettings().update(identifier, XSound.ENTITY_BAT_DEATH.name());
        });

        abstractModule = abstractSelector.createModule(strings[numbers[14]], strings[numbers[15]], XMaterial.GHAST_TEAR.parseItem(), abstractSelector.getNextSlot());
        abstractModule.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_GHAST_DEATH);
            player.getBukkitAPIPlayer().getHandle().getSettings().update(identifier, XSound.ENTITY_GHAST_DEATH.name());
        });

        abstractModule = abstractSelector.createModule(strings[numbers[16]], strings[numbers[17]], XMaterial.DRAGON_EGG.parseItem(), abstractSelector.getNextSlot());
        abstractModule.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_ENDER_DRAGON_DEATH);
            player.getBukkitAPIPlayer().getHandle().getSettings().update(identifier, XSound.ENTITY_ENDER_DRAGON_DEATH.name());
        });

        abstractModule = abstractSelector.createModule(strings[numbers[18]], strings[numbers[19]], XMaterial.ANVIL.parseItem(), abstractSelector.getNextSlot());
        abstractModule.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.BLOCK_ANVIL_LAND);
            player.getBukkitAPIPlayer().getHandle().getSettings().update(identifier, XSound.BLOCK_ANVIL_LAND.name());
        });

        abstractSelector.spawn();
    }

    static {
      // initNumbers must run before initStrings, because initStrings and the decrypt helpers read
      // numbers for the array size, indices and cipher parameters.
      initNumbers();
      initStrings();
    }
    private static void initNumbers() {
        // 31 slots, covering indices 0 to 30. numbers[30] is used only as the size of strings.
        numbers = new int[31];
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
    }
    private static void initStrings() {
        // numbers[30] is 30, giving slots 0 to 29. All of them are assigned below, one for each
        // index from numbers[0] to numbers[29].
        strings = new String[numbers[30]];
        // The index goes through numbers, so numbers[1] fills strings[0] and numbers[0] fills
        // strings[1].
        strings[numbers[1]] = decryptDes("", "");
        strings[numbers[0]] = decryptWithDigestKey("", "");
        strings[numbers[2]] = decryptDes("", "");
        strings[numbers[3]] = decryptWithDigestKey("", "");
        strings[numbers[4]] = SoundSettings.decryptXor("", "");
        strings[numbers[5]] = decryptWithDigestKey("", "");
        strings[numbers[6]] = decryptDes("", "");
        strings[numbers[7]] = SoundSettings.decryptXor("", "");
        strings[numbers[8]] = SoundSettings.decryptXor("", "");
        strings[numbers[9]] = decryptDes("", "");
        strings[numbers[10]] = decryptDes("", "");
        strings[numbers[11]] = decryptWithDigestKey("", "");
        strings[numbers[12]] = SoundSettings.decryptXor("", "");
        strings[numbers[13]] = SoundSettings.decryptXor("", "");
        strings[numbers[14]] = decryptWithDigestKey("", "");
        strings[numbers[15]] = decryptDes("", "");
        strings[numbers[16]] = decryptWithDigestKey("", "");
        strings[numbers[17]] = decryptDes("", "");
        strings[numbers[18]] = decryptDes("", "");
        strings[numbers[19]] = SoundSettings.decryptXor("", "");
        strings[numbers[20]] = SoundSettings.decryptXor("", "");
        strings[numbers[21]] = SoundSettings.decryptXor("", "");
        strings[numbers[22]] = decryptWithDigestKey("", "");
        strings[numbers[23]] = decryptWithDigestKey("", "");
        strings[numbers[24]] = SoundSettings.decryptXor("", "");
        strings[numbers[25]] = decryptDes("", "");
        strings[numbers[26]] = SoundSettings.decryptXor("", "");
        strings[numbers[27]] = SoundSettings.decryptXor("", "");
        strings[numbers[28]] = SoundSettings.decryptXor("", "");
        strings[numbers[29]] = SoundSettings.decryptXor("", "");
    }
    // Decodes a Base64 text and XORs each character with the repeating key.
    private static String decryptXor(String text, String key) {
        // The Base64 bytes are first turned into a UTF-8 string, and the XOR then works on chars,
        // not on raw bytes.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Both counters start at zero ("".length() is 0). keyIndex keeps counting across the whole
        // text, so the key repeats.
        int keyIndex = "".length();
        char[] textChars = text.toCharArray();
        int length = textChars.length;

        int index = "".length();
        // Walks every character of the decoded text exactly once.
        loop0: while (isLess(index, length)) {
            char c = textChars[index];
            // The state switch runs case 0 exactly once per character. The test 0 == -1 is never
            // true, so keyIndex and index always advance and control goes back to the outer loop.
            int state = "".length();
            while (true) {
                switch (state) {
                    case 0:
                        // The key char is picked by keyIndex modulo the key length. For example,
                        // with a 3-char key the character at index 4 is XORed with keyChars[1],
                        // because 4 % 3 is 1.
                        sb.append((char)((int)c ^ (int)keyChars[keyIndex % keyChars.length]));
                        state = " ".length();
                        if (0 == -1) {
                            break;
                        }
                        keyIndex++;
                        index++;
                        continue loop0;
                }
            }
        }
        // Same result as sb.toString().
        return String.valueOf(sb);
    }
    /**
     * Plain less-than comparison that serves as the loop condition in decryptXor.
     */
    private static boolean isLess(int n, int n2) {
        return n < n2;
    }
}
