/*
 * Opens a profile menu for a lobby player, built around the player's own head item, with four
 * option modules that each close the menu and run a command as that player. All names,
 * descriptions and commands come from a static string table. Three decoders fill that table once
 * when the class loads: two cipher-based ones and one XOR over Base64. Slots in the table are
 * addressed through a static int table. The int table must be filled before the strings, because
 * the string table's size, every slot position and the decoders' parameters all read it.
 */
package net.galrevik.games.lobby.utils.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

public class Profile {

    /**
     * Decoded menu texts. A slot is null if its cipher decode failed, which would surface later as
     * a null name or command.
     */
    private static String[] strings;
    /**
     * Slot positions into strings plus numeric parameters for the decoders. Filled once by
     * initIndices and never changed afterwards.
     */
    private static int[] indices;

    static {
        // Must run before initStrings, which reads indices for the array size and for every slot.
        initIndices();
        initStrings();
    }

    public static void openProfile(LobbyPlayer player){
        // The selector is built only inside the callback that receives the head item stack, so
        // nothing is shown until that item is supplied.
        new ItemHead(player.getUniqueId()).getItemStack(itemStack -> {
            AbstractSelector selector = AbstractSelector.create(player.getBukkitAPIPlayer());
            selector.setName(strings[indices[0]]);
            selector.setDescription(strings[indices[1]]);
            selector.setMainItemStack(itemStack, strings[indices[2]]);

            // Each module takes the selector's next free slot, so modules appear in creation
            // order.
            AbstractModule statistics = selector.createModule(strings[indices[3]], strings[indices[4]], XMaterial.IRON_CHESTPLATE.parseItem(), selector.getNextSlot(), strings[indices[5]]);
            statistics.setOnInteract(() -> {
                // The selector is destroyed before the command runs, so the player leaves this
                // menu first. The flag passed is indices[0] != 0.
                selector.destroy(indices[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
                player.getPlayer().performCommand(strings[indices[18]]);
            });

            AbstractModule elo = selector.createModule(strings[indices[6]], strings[indices[7]], XMaterial.GOLDEN_HELMET.parseItem(), selector.getNextSlot(), strings[indices[8]]);
            elo.setOnInteract(() -> {
                selector.destroy(indices[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
                player.getPlayer().performCommand(strings[indices[17]]);
            });

            AbstractModule rewardsHistory = selector.createModule(strings[indices[9]], strings[indices[10]], XMaterial.CAKE.parseItem(), selector.getNextSlot(), strings[indices[11]]);
            rewardsHistory.setOnInteract(() -> {
                selector.destroy(indices[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
                player.getPlayer().performCommand(strings[indices[16]]);
            });

            AbstractModule achievementManage = selector.createModule(strings[indices[12]], strings[indices[13]], XMaterial.NETHER_STAR.parseItem(), selector.getNextSlot(), strings[indices[14]]);
            achievementManage.setOnInteract(() -> {
                selector.destroy(indices[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
                player.getPlayer().performCommand(strings[indices[15]]);
            });

            // Spawned only after all four modules exist, so the menu opens complete.
            selector.spawn();
        });
    }

    private static void initStrings() {
        // Sized from indices[19], so initIndices must have run. Slots are filled by position from
        // indices, not in textual order.
        strings = new String[indices[19]];
        strings[indices[0]] = decryptDes("", "");
        strings[indices[1]] = decryptDes("", "");
        strings[indices[2]] = decryptCipher("", "");
        strings[indices[3]] = decryptCipher("", "");
        strings[indices[4]] = decryptDes("", "");
        strings[indices[5]] = decryptCipher("", "");
        strings[indices[6]] = xorDecode("", "");
        strings[indices[7]] = decryptCipher("", "");
        strings[indices[8]] = xorDecode("", "");
        strings[indices[9]] = decryptCipher("", "");
        strings[indices[10]] = decryptCipher("", "");
        strings[indices[11]] = decryptCipher("", "");
        strings[indices[12]] = xorDecode("", "");
        strings[indices[13]] = decryptCipher("", "");
        strings[indices[14]] = decryptDes("", "");
        strings[indices[15]] = decryptCipher("", "");
        strings[indices[16]] = xorDecode("", "");
        strings[indices[17]] = decryptDes("", "");
        strings[indices[18]] = xorDecode("", "");
    }

    private static String decryptDes(String encrypted, String password) {
        try{
            // Arrays.copyOf cuts or zero-pads the password digest to indices[8] bytes before it
            // becomes the key.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password
          .getBytes(StandardCharsets.UTF_8)), indices[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The cipher mode comes from indices[2] rather than a named Cipher constant.
            cipher.init(indices[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted
          .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e){
            // Any failure is printed and yields null, so class loading continues with that slot
            // left null.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(String encrypted, String password) {
        try{
            // Unlike decryptDes, the full digest is used as the key with no length change.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password
          .getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(indices[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted
          .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String encoded, String key) {
        // Input is Base64 decoded to text first. There is no try block, so bad input throws out of
        // the static initializer and the class fails to load.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = indices[0];
        for (char c : encoded.toCharArray()) {
            // The key repeats by taking keyIndex modulo its length; with a 3-character key,
            // keyIndex 4 uses keyChars[1].
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    private static void initIndices(){
        // Twenty entries, indices 0 to 19, covering every position read elsewhere in the class.
        indices = new int[20];
        indices[0] = (0xa8 ^ 0x8a ^ (0x9c ^ 0xb7)) &
          (0x92 ^ 0xa6 ^ (0x64 ^ 0x59) ^ -" ".length());
        indices[1] = " ".length();
        indices[2] = "  ".length();
        indices[3] = "   ".length();
        indices[4] = 0xc2 ^ 0xc6;
        indices[5] = 0xae ^ 0xab;
        indices[6] = 0x7a ^ 0x7c;
        indices[7] = 0x16 ^ 0x11;
        indices[8] = 91 + 159 - 229 + 167 ^ 23 + 100 - -34 + 23;
        indices[9] = 0x6e ^ 0x1e ^ (0xda ^ 0xa3);
        indices[10] = 0xb6 ^ 0xbc;
        indices[11] = 0x46 ^ 0x38 ^ (0x2f ^ 0x5a);
        indices[12] = 0x30 ^ 0x3c;
        indices[13] = 0x66 ^ 0x6b;
        indices[14] = 0x42 ^ 0x38 ^ (0x6b ^ 0x1f);
        indices[15] = 165 + 0 - 66 + 86 ^ 124 + 130 - 102 + 30;
        indices[16] = 0x94 ^ 0x84;
        indices[17] = 0x53 ^ 0x42;
        indices[18] = 0x2a ^ 0x38;
        indices[19] = 0x37 ^ 0x24;
    }

}
