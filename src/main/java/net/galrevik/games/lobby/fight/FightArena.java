/*
 * Runs a one-on-one sword duel between two lobby players and keeps its score. Creating an instance
 * builds a hologram for each player above the counter stands, registers both with the current map,
 * and calls start, which teleports each player to a spawn and gives them an unbreakable iron
 * sword. Each call to respawn scores a point for the opponent of the player passed, refreshes that
 * side's hologram and head counter, and sends the player back to the spawn farther from the
 * opponent. The first side to reach ten points triggers destroy, which clears the manager's arena,
 * messages both players, warps them away and removes the holograms.
 */
package net.galrevik.games.lobby.fight;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

public class FightArena {

    /**
     * Spawn points for player one and player two, and also the two candidates that getSpawn
     * chooses between on respawn.
     */
    public static Location spawn1;
    public static Location spawn2;

    public static Location death;

    public static Location pos1;
    public static Location pos2;

    /**
     * Stands whose helmet shows each side's score as a number head. The constructor places the
     * holograms relative to these stands, so both must be assigned before any arena is built.
     */
    public static ArmorStand counter1;
    public static ArmorStand counter2;

    /**
     * Twenty text fragments, filled once by the static initializer. Indexes 0-3 and 16-19 prefix
     * the hologram lines, 4-9 are start messages and sword names, and 10-15 are end messages and
     * warp names.
     */
    private static String[] strings;

    @Getter
    private final LobbyPlayer lobbyPlayer1;
    @Getter
    private final LobbyPlayer lobbyPlayer2;

    @Getter
    private final Hologram hologram1;
    @Getter
    private final Hologram hologram2;

    /**
     * Points scored by each side. Respawn raises them, and the match ends when one reaches ten.
     */
    @Getter
    private int count1, count2;

    public FightArena(LobbyPlayer player1, LobbyPlayer player2) {
        this.count1 = 0;
        this.count2 = 0;
        this.lobbyPlayer1 = player1;
        this.lobbyPlayer2 = player2;
        // Each hologram is placed 2.5 blocks above its counter stand, with the player's name on
        // the first line and the score on the second.
        this.hologram1 = new Hologram(counter1.getLocation().add(0.0D, 2.5D, 0.0D), new String[]{strings[0] + player1.getDisplayName(), strings[1] + count1});
        this.hologram2 = new Hologram(counter2.getLocation().add(0.0D, 2.5D, 0.0D), new String[]{strings[2] + player2.getDisplayName(), strings[3] + count1});
        this.hologram1.broadcast();
        this.hologram2.broadcast();
        // The holograms stay in the current map's list until destroy removes them.
        Lobby.getInstance().getCurrentMap().getHolograms().add(this.hologram1);
        Lobby.getInstance().getCurrentMap().getHolograms().add(this.hologram2);
        // Both counters start at the zero head.
        counter1.setHelmet(ItemHead.getNumber(0));
        counter2.setHelmet(ItemHead.getNumber(0));
        this.start();
    }

    public void start() {
        lobbyPlayer1.sendMessage(lobbyPlayer1.getPrefix() + strings[4]);
        lobbyPlayer2.sendMessage(lobbyPlayer2.getPrefix() + strings[5]);
        lobbyPlayer1.teleport(spawn1);
        lobbyPlayer2.teleport(spawn2);

        // Clearing the inventory first leaves the sword in slot 0 as the only item each player
        // holds.
        lobbyPlayer1.getBukkitAPIPlayer().getInventory().clear();
        lobbyPlayer2.getBukkitAPIPlayer().getInventory().clear();

        lobbyPlayer1.getBukkitAPIPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.IRON_SWORD)
                .setApiPlayer(lobbyPlayer1)
                .setUnbreakable()
                .setName(strings[6])
                .build(strings[7]));
        lobbyPlayer2.getBukkitAPIPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.IRON_SWORD)
                .setApiPlayer(lobbyPlayer2)
                .setUnbreakable()
                .setName(strings[8])
                .build(strings[9]));
    }

    /**
     * Returns the spawn farther from the opponent. If the opponent stands 5 blocks from spawn1 and
     * 20 from spawn2, spawn1 is returned. Any player not equal to lobbyPlayer1 is treated as
     * player two.
     */
    private Location getSpawn(LobbyPlayer player) {
        LobbyPlayer target = (player.equals(lobbyPlayer1) ? lobbyPlayer2 : lobbyPlayer1);
        return (target.getPlayer().getLocation().distance(spawn1) > target.getPlayer().getLocation().distance(spawn2) ? spawn1 : spawn2);
    }

    /**
     * Any player not equal to lobbyPlayer1, even one outside this match, yields lobbyPlayer1.
     */
    public LobbyPlayer getTargetPlayer(LobbyPlayer player) {
        return (player.equals(lobbyPlayer1) ? lobbyPlayer2 : lobbyPlayer1);
    }

    /**
     * Index 1 refreshes player one's hologram and stand, and index 2 refreshes player two's; any
     * other value does nothing. The hologram is hidden, given new lines, and broadcast again, and
     * the stand's helmet is set to the current count.
     */
    public void updateCounter(int index) {
        switch (index) {
            case 1:
                this.hologram1.undisplay();
                this.hologram1.setLines(Arrays.asList(strings[16] + lobbyPlayer1.getDisplayName(), strings[17] + this.count1));
                this.hologram1.broadcast();
                counter1.setHelmet(ItemHead.getNumber(this.count1));
                break;
            case 2:
                this.hologram2.undisplay();
                this.hologram2.setLines(Arrays.asList(strings[18] + lobbyPlayer2.getDisplayName(), strings[19] + this.count2));
                this.hologram2.broadcast();
                counter2.setHelmet(ItemHead.getNumber(this.count2));
                break;
        }

    }

    /**
     * Expects the player who was killed, so the point goes to the other side. For example, with
     * count2 at 9, a death of lobbyPlayer1 makes it 10, and destroy runs with lobbyPlayer2. In
     * that case the dead player is neither sounded nor teleported.
     */
    public void respawn(LobbyPlayer player) {
        if (player.equals(lobbyPlayer1)) {
            this.count2 += 1;
            if (this.count2 == 10) {
                destroy(lobbyPlayer2);
                return;
            }
            lobbyPlayer2.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            updateCounter(2);
        } else {
            this.count1 += 1;
            if (this.count1 == 10) {
                destroy(lobbyPlayer1);
                return;
            }
            lobbyPlayer1.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            updateCounter(1);
        }
        player.getBukkitAPIPlayer().playSound(XSound.BLOCK_LAVA_POP);
        player.teleport(getSpawn(player));
    }

    /**
     * Ends the match, putting the passed player's name into both players' messages. The manager's
     * arena is cleared first. Both players then hear a sound, have their hot bar set with false,
     * and are warped away, and the holograms are hidden and dropped from the map's list.
     */
    public void destroy(LobbyPlayer player) {
        Lobby.getInstance().getFightManager().setFightArena(null);
        lobbyPlayer1.sendMessage(lobbyPlayer1.getPrefix() + strings[10] + player.getDisplayName() + strings[11]);
        lobbyPlayer2.sendMessage(lobbyPlayer2.getPrefix() + strings[12] + player.getDisplayName() + strings[13]);
        lobbyPlayer1.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
        lobbyPlayer2.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
        lobbyPlayer1.setHotBar(false);
        lobbyPlayer2.setHotBar(false);
        lobbyPlayer1.teleportWarp(strings[14], false, true);
        lobbyPlayer2.teleportWarp(strings[15], false, true);
        this.hologram1.undisplay();
        this.hologram2.undisplay();
        Lobby.getInstance().getCurrentMap().getHolograms().remove(this.hologram1);
        Lobby.getInstance().getCurrentMap().getHolograms().remove(this.hologram2);
    }

    // Decodes the encoded string table used for messages and item names.
    private static void loadStrings() {
        strings = new String[20];
        strings[0] = decodeXor("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decodeCipher("", "");
        strings[3] = decodeDes("", "");
        strings[4] = decodeCipher("",
                "");
        strings[5] = decodeDes("",
                "");
        strings[6] = decodeCipher("", "");
        strings[7] = decodeDes("", "");
        strings[8] = decodeXor("", "");
        strings[9] = decodeDes("", "");
        strings[10] = decodeDes("", "");
        strings[11] = decodeXor("", "");
        strings[12] = decodeXor("", "");
        strings[13] = decodeXor("", "");
        strings[14] = decodeCipher("", "");
        strings[15] = decodeDes("", "");
        strings[16] = decodeCipher("", "");
        strings[17] = decodeDes("", "");
        strings[18] = decodeCipher("", "");
        strings[19] = decodeDes("", "");
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with the key char at the same
     * position modulo the key length. With a two-char key, for example, the third char uses key
     * char 0.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key with a MessageDigest and uses the digest bytes as the key to decrypt the
     * Base64-decoded input, returning it as UTF-8 text. Any exception is printed and null is
     * returned.
     */
    private static String decodeCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decodeCipher but uses DES, keyed with the first 8 bytes of the key's digest
     * because a DES key is 8 bytes long.
     */
    private static String decodeDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Runs once when the class loads, so the string table is filled before any constructor or
        // message reads it.
        loadStrings();
    }
}
