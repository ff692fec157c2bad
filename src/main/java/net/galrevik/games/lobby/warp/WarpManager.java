/*
 * Keeps a case-insensitive table of warp locations and teleports lobby players to them. The table
 * is empty until reload fills it from named creator locations of the current map, and every key is
 * lowercased, matching the lowercasing in exists and getWarp. teleportWarp passes through a
 * per-player delayed action gate, resolves the location via getWarp, plays a sound and may
 * schedule an animated subtitle. Constructing a manager registers the warp command, which calls
 * exists and teleportWarp.
 */
package net.galrevik.games.lobby.warp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.title.SubTitleBuilder;
import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.xversions.XSound;

import org.bukkit.Location;

public class WarpManager {

    private final HashMap<String, Location> warps = new HashMap<>();
    private static int[] ints;
    private static String[] strings;

    static {
        // initInts must run first: initStrings sizes its array with ints[11] and the decoders read
        // ints[0], ints[2] and ints[8].
        initInts();
        initStrings();
    }

    public WarpManager() {
        Core.getInstance().registerCommand(new WarpCommand());
    }

    private static void initStrings() {
        strings = new String[ints[11]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[6]] = decryptString("", "");
        strings[ints[7]] = decryptString("", "");
        strings[ints[8]] = decryptString("", "");
        strings[ints[9]] = decodeXor("", "");
        strings[ints[10]] = decryptString("", "");
    }

    private static void initInts() {
        ints = new int[12];
        // Both XORs give 0x61, and a value ANDed with its complement is 0.
        ints[0] = (0xfe ^ 0x9f) & ~(0x7c ^ 0x1d);
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 3 ^ 7;
        ints[5] = 0x6a ^ 0x6f;
        ints[6] = 0x7b ^ 9 ^ (0x2a ^ 0x5e);
        ints[7] = 0xd2 ^ 0x84 ^ (0xd6 ^ 0x87);
        // & binds tighter than ^, so this is 0 ^ 0x08 = 8; ints[4] through ints[11] likewise come
        // to 4 through 11, so strings holds indices 0 to 10.
        ints[8] = (0x50 ^ 0x18) & ~(0xc2 ^ 0x8a) ^ (0x93 ^ 0x9b);
        ints[9] = 0x2e ^ 0x27;
        ints[10] = 0xb ^ 0x6a ^ (0xe7 ^ 0x8c);
        ints[11] = 0x84 ^ 0x8f;
    }

    public Location getWarp(String name) {
        // With no player, an unknown name falls back without any message.
        return this.getWarp(null, name);
    }

    public boolean exists(String name) {
        name = name.toLowerCase();
        return this.warps.containsKey(name);
    }

    public Location getWarp(LobbyPlayer player, String name) {
        name = name.toLowerCase();
        // strings[1] passes even if absent, and then warps.get returns null. Other unknown names
        // are reported and swapped for the lookup of strings[4], which goes through this same
        // check, so that name must be present for the call to return.
        if (!this.exists(name) && !name.equals(strings[ints[1]])) {
            if (player != null) {
                player.sendMessage("" + player.getPrefix() + strings[ints[2]] + name + strings[ints[3]]);
            }
            return this.getWarp(strings[ints[4]]);
        }
        return this.warps.get(name);
    }

    public void teleportWarp(LobbyPlayer player, String warpName, boolean withTitle, boolean fast) {
        DelayedActionTask delayedTask = player.getDelayedActionTask(strings[ints[5]]);
        // fast shortens the delay handed to the gate from 20 to 5.
        long delay = fast ? 5L : 20L;
        boolean result = delayedTask.useOrBlocked(delay, ints[1] != 0);
        // A true result from the gate means this use is refused, so nothing is teleported or
        // shown.
        if (result) {
            return;
        }
        Location warp = this.getWarp(player, warpName);
        player.teleport(warp);
        player.getBukkitAPIPlayer().playSound(XSound.BLOCK_LAVA_POP);
        if (withTitle) {
            // Sent 10 units later on an async task; the subtitle shows warpName as the caller
            // passed it, not the lowercased key.
            Core.getInstance().runTaskAsyncLater(() -> {
                SubTitleBuilder builder = new SubTitleBuilder(player.getBukkitAPIPlayer());
                builder.setPrefix(strings[ints[6]]);
                builder.setSuffix(strings[ints[7]]);
                builder.setSubTitle(warpName);
                builder.setSpeed(2L);
                builder.setFinishSound(null);
                builder.setAnimationSound(XSound.BLOCK_LAVA_POP);
                builder.build().send();
            }, 10L);
        }
    }

    public void reload() {
        // Clearing first means warps gone from the map are dropped; if two names rename to the
        // same key, whichever is put last wins.
        this.warps.clear();
        ((HashMap) Lobby.getInstance().getCurrentMap().getCreatorLocations().get(ints[0]))
                .forEach((BiConsumer<String, Location>) (name, warp) -> {
            // Only names starting with strings[8] become warps.
            if (!name.startsWith(strings[ints[8]])) {
                return;
            }
            // replaceFirst reads strings[9] as a regular expression and swaps its first match for
            // strings[10].
            this.warps.put(name.replaceFirst(strings[ints[9]], strings[ints[10]]).toLowerCase(), warp);
        });
        // The supplier returns the live key set of warps, so completions follow later reloads
        // without registering again.
        Core.getInstance().bukkit().getCommandManager().getCommandCompletions().registerAsyncCompletion(strings[ints[0]], c -> this.warps.keySet());
    }

    private static String decryptDes(String data, String keyText) {
        try {
            // Digest of keyText cut or zero-padded to ints[8] = 8 bytes; ints[2] = 2 is
            // Cipher.DECRYPT_MODE.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception is printed and leaves that strings slot null.
            return null;
        }
    }

    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = ints[0];
        while (i < length) {
            char c = chars[i];
            // Each decoded character is XORed with key[i % key length]; an empty key makes the
            // modulo throw ArithmeticException.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
            if (-" ".length() > "  ".length()) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private static String decryptString(String data, String keyText) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, with no truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
