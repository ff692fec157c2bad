/*
 * Builds and starts the in-game phase of a BedWars round. The constructor registers the phase with
 * IngameEventHandle as its handler and arranges for a RestartingPhase to be created when it stops.
 * It then turns the current map's spawner locations into started ItemSpawners for brick, iron or
 * gold and calls ItemSpawner.updater once. Next it marks empty teams as having no bed and prepares
 * each team player, sets every scoreboard in a second pass, and calls start last. Names, messages
 * and numbers come from static arrays that are filled before any constructor runs.
 */
package net.galrevik.games.bedwars.phase.ingame;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.bedwars.BedWars;
import net.galrevik.games.bedwars.BedWarsPlayer;
import net.galrevik.games.bedwars.phase.restarting.RestartingPhase;
import net.galrevik.games.bedwars.team.BedWarsTeam;
import net.galrevik.games.bedwars.utils.ItemSpawner;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.GameMode;

public class IngamePhase extends Phase {

    /**
     * Holds indexes, amounts, the food level and a key length; initStringConstants and both
     * ciphers read it, so it must be filled first.
     */
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        // intConstants must be ready before initStringConstants, which sizes and indexes its array
        // through it.
        initIntConstants();
        initStringConstants();
    }

    public IngamePhase() {
        // The last argument is intConstants[1], which is -" ".length(), that is -1.
        super(BedWars.getInstance().getGameApi().getPhaseAdapter(), stringConstants[0], PhaseType.INGAME, intConstants[1]);
        this.setDefaultHandler(new IngameEventHandle());
        this.registerEventHandler();
        // The lambda defers creating RestartingPhase until this phase stops.
        this.setOnStop(() -> new RestartingPhase());

        BedWars.getInstance().getCurrentMap().getCreatorLocations().forEach((item, spawners) -> {
            spawners.forEach((name, location) -> {
                // Only names starting with this prefix are spawners; return acts as continue
                // inside the lambda.
                if (!name.startsWith(stringConstants[intConstants[3]])) {
                    return;
                }

                // Takes the second field of the name, upper-cased; split treats the separator as a
                // regular expression, and a name without the separator throws
                // ArrayIndexOutOfBoundsException here.
                final String type = name.split(stringConstants[intConstants[4]])[intConstants[3]].toUpperCase();
                ItemSpawner spawner;
                // maps the spawner type to 0 (brick), 1 (iron) or 2 (gold)
                int switchKey = -1;
                // The hash picks a candidate and equals confirms it, so a colliding hash does not
                // match; an unmatched type leaves switchKey at -1.
                switch (type.hashCode()) {
                    case 2193504:
                        if (type.equals(stringConstants[intConstants[7]])) {
                            switchKey = intConstants[4];
                        }
                        break;
                    case 2256072:
                        if (type.equals(stringConstants[intConstants[6]])) {
                            switchKey = intConstants[3];
                        }
                        break;
                    case 1967683994:
                        if (type.equals(stringConstants[intConstants[5]])) {
                            switchKey = intConstants[0];
                        }
                        break;
                }
                switch (switchKey) {
                    case 0: {
                        // The stack amount is intConstants[3], which is 1, and the third argument
                        // differs per material (intConstants[3], [8] or [9]).
                        spawner = new ItemSpawner(location, new ItemBuilder(XMaterial.BRICK).setAmount(intConstants[3]).build(), intConstants[3]);
                        // intConstants[2] also sets the players' food level below, so changing it
                        // affects both.
                        spawner.setAddInventory(intConstants[2] != 0);
                        break;
                    }
                    case 1: {
                        spawner = new ItemSpawner(location, new ItemBuilder(XMaterial.IRON_INGOT).setAmount(intConstants[3]).build(), intConstants[8]);
                        spawner.setAddInventory(intConstants[2] != 0);
                        break;
                    }
                    case 2: {
                        spawner = new ItemSpawner(location, new ItemBuilder(XMaterial.GOLD_INGOT).setAmount(intConstants[3]).build(), intConstants[9]);
                        spawner.setAddInventory(intConstants[2] != 0);
                        break;
                    }
                    default:
                        // The exception escapes the forEach and the constructor, so later spawners
                        // are not built and start is not called.
                        throw new IllegalStateException(stringConstants[intConstants[10]] + name.split(stringConstants[intConstants[11]])[intConstants[3]].toUpperCase());

                }
                // Each spawner starts as soon as it is built, before updater runs.
                spawner.start();
            });
        });
        ItemSpawner.updater();


        for (BedWarsTeam team : BedWars.getInstance().getTeams()) {
            // A team without players is marked as having no bed.
            if (isZero(team.getPlayers().size())) {
                team.setHasBed(false);
            }

            // Both casts assume every team player is a BedWarsPlayer, otherwise they throw
            // ClassCastException.
            for (AbstractGamePlayer player : team.getPlayers()) {
                player.addStatistics(StatisticsType.PLAYED);
                BedWars.getInstance().getShop().inventoryHandler((BedWarsPlayer) player, null);
                team.teleportSpawn(player);
                player.getPlayer().getInventory().clear();
                player.getPlayer().setFoodLevel(intConstants[2]);
                player.getPlayer().setGameMode(GameMode.SURVIVAL);
                ((BedWarsPlayer) player).setActionBar();
            }
        }

        // Runs after the first loop, so each scoreboard is set once every team's bed flag and
        // players have been updated.
        for (BedWarsTeam team : BedWars.getInstance().getTeams()) {
            for (AbstractGamePlayer player : team.getPlayers()) {
                ((BedWarsPlayer) player).setScoreBoard(PhaseType.INGAME);
            }
        }

        // Started last, after spawners and players are ready.
        this.start();
    }

    private static boolean isZero(int var) {
        return var == 0;
    }

    /**
     * Entries 3, 4 and 5 are 1, 2 and 3 from string lengths, and entry 1 is -1.
     */
    private static void initIntConstants() {
        intConstants = new int[13];
        intConstants[0] = (0xFD ^ 0xA6) & ~(0xED ^ 0xB6);
        intConstants[1] = -" ".length();
        intConstants[2] = 0x92 ^ 0x86;
        intConstants[3] = " ".length();
        intConstants[4] = "  ".length();
        intConstants[5] = "   ".length();
        intConstants[6] = 0x5C ^ 0x6C ^ (0x15 ^ 0x21);
        intConstants[7] = 0 + 77 - 20 + 87 ^ 119 + 4 - 112 + 138;
        intConstants[8] = 0x11 ^ 0x1E;
        intConstants[9] = 0x5F ^ 0x63;
        intConstants[10] = 0x8B ^ 0xC7 ^ (0x5B ^ 0x11);
        intConstants[11] = 0xA ^ 0x4E ^ (0xF8 ^ 0xBB);
        intConstants[12] = 0xCA ^ 0xC2;
    }

    /**
     * The array length intConstants[12] is also the DES key length used in decryptDes.
     */
    private static void initStringConstants() {
        stringConstants = new String[intConstants[12]];
        stringConstants[intConstants[0]] = decryptWithKey("", "");
        stringConstants[intConstants[3]] = decodeXor("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decryptWithKey("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = decodeXor("", "");
        stringConstants[intConstants[10]] = decryptWithKey("", "");
        stringConstants[intConstants[11]] = decryptWithKey("", "");
    }

    private static String decryptDes(String toDecrypt, String password) {
        try {
            // The digest is trimmed or zero-padded to intConstants[12] bytes for the DES key.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), intConstants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[4] is "  ".length(), which is 2, Cipher.DECRYPT_MODE.
            cipher.init(intConstants[4], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(toDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the value, then XORs it with the repeating key
    private static String decodeXor(String v, String k) {
        // XORs each decoded char with the key char at ki modulo the key length, so the key repeats
        // from offset intConstants[0].
        v = new String(Base64.getDecoder().decode(v.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] kc = k.toCharArray();
        int ki = intConstants[0];
        for (final char c : v.toCharArray()) {
            sb.append((char) (c ^ kc[ki % kc.length]));
            ki++;
        }
        return String.valueOf(sb);
    }

    /**
     * The hashed password serves as the key; on any exception it prints the stack trace and
     * returns null.
     */
    private static String decryptWithKey(String msg, String password) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[4], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(msg.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

}
