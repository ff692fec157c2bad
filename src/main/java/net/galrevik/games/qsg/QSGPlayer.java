/*
 * Represents one player of a team game: it keeps the player's spawn location and builds the lobby
 * hotbar, a sidebar scoreboard for the current phase and an action bar. Every text shown comes
 * from the static texts array, which loadTexts fills when the class is loaded, using three
 * decoders: xorDecode, decryptDesText and decryptCipherText. setScoreBoard picks its lines from
 * the PhaseType it is given. Several lines are suppliers whose lambdas read game state from
 * QSG.getInstance() when they run, not when the scoreboard is built. setActionBar registers a
 * consumer that shows either a two-player display or a fixed text, depending on whether the player
 * has a target.
 */
package net.galrevik.games.qsg;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.TeamGamePlayer;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.serverapi.language.impl.LanguageActionbar;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.placeholder.impl.PlayerPlaceholderCollection;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Location;

/**
 * The type argument QSGTeam ties this player to the team type used by TeamGamePlayer.
 */
public class QSGPlayer extends TeamGamePlayer<QSGTeam> {

    // Encoded texts, decoded once when the class is loaded.
    private static String[] texts;

    /**
     * Null until setSpawn is called; this class only stores it and never reads it.
     */
    private Location spawn;

    static {
        // Runs once when the class is initialised, so texts is filled before any instance method
        // indexes into it. An exception thrown out of loadTexts here would make class
        // initialisation fail.
        loadTexts();
    }

    public QSGPlayer(UUID uuid) {
        // The UUID is passed unchanged to TeamGamePlayer, which owns the player's identity.
        super(uuid);
    }

    /**
     * Returns whatever setSpawn last stored, or null if it was never called.
     */
    public Location getSpawn() {
        return spawn;
    }

    public void setSpawn(Location spawn) {
        this.spawn = spawn;
    }

    /**
     * Clears the whole inventory first, so items from earlier calls do not pile up, then fills
     * fixed hotbar slots 0 and 8 and places the start item and the optional map in between.
     */
    public void giveLobbyItems(boolean mapVote) {
        this.getPlayer().getInventory().clear();
        this.getPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.WHITE_BED).setApiPlayer(this.getBukkitAPIPlayer()).setName(texts[35]).build());
        // With map voting the start item is requested at slot 3, which keeps slot 4 free for the
        // map; without voting it goes to slot 4. The boolean result of giveStartItem then decides
        // where the map goes.
        boolean giveTeamSelector = this.giveStartItem(mapVote ? 3 : 4);
        // When giveStartItem returns true and voting is on, the map goes to slot 5 with texts[36];
        // when it returns false, the map goes to slot 4 with texts[37]. Without voting, no map is
        // given in either branch.
        if (giveTeamSelector) {
            if (mapVote) {
                this.getPlayer().getInventory().setItem(5, new ItemBuilder(XMaterial.MAP).setApiPlayer(this.getBukkitAPIPlayer()).setName(texts[36]).build());
            }
        } else {
            if (mapVote) {
                this.getPlayer().getInventory().setItem(4, new ItemBuilder(XMaterial.MAP).setApiPlayer(this.getBukkitAPIPlayer()).setName(texts[37]).build());
            }
        }
        this.getPlayer().getInventory().setItem(8, new ItemBuilder(ItemHead.ARROW_RIGHT.getItemStack()).setApiPlayer(this.getBukkitAPIPlayer()).setName(texts[38]).build());
    }

    /**
     * Builds a new AnimatedScoreboard on every call and starts its animation at the end. Lines are
     * placed by descending score: 10 down to 1 for LOBBY and INGAME, and 13 down to 10 for
     * RESTARTING. Any other phase type gets only the title, splitter and animation.
     */
    public void setScoreBoard(PhaseType phaseType) {
        AnimatedScoreboard scoreboard = new AnimatedScoreboard(this.getBukkitAPIPlayer());
        scoreboard.setScoreboard(scoreboard.createDefaultScoreboard())
                .setPermanentTitle(texts[0])
                .setSplitter(texts[1])
                .setAnimatedTitle(texts[2])
                .setPlaceholders();

        switch (phaseType) {
            case LOBBY:
                // setEmptyTeam is called at scores 10, 7, 4 and 1, separating the groups of text
                // lines.
                scoreboard.setEmptyTeam(10);
                scoreboard.updateTeam(texts[3],
                        texts[4],
                        texts[5],
                        9,
                        true);
                // The line at score 8 is passed as a supplier, so the map name lambda runs when
                // the line is built, not now.
                scoreboard.updateTeam(texts[6],
                        () -> LanguageScoreboardLine.builder(texts[55]).withValuePrefix().setSuffix(new PlayerText().secondColor()
                                .placeholder(texts[56]))
                                .placeholderProvider()
                                .placeholder(texts[57], () -> {
                                    // A forced map takes priority over the voted one; getVotedMap
                                    // is only reached when getForcedMap returns null.
                                    if (isNotNull(QSG.getInstance().getForcedMap())) return QSG.getInstance().getForcedMap().getDisplayName();
                                    return QSG.getInstance().getVotedMap().getDisplayName();
                                })
                                .finish(this.getBukkitAPIPlayer().getHandle())
                                .build(),
                        8);
                scoreboard.setEmptyTeam(7);
                scoreboard.updateTeam(texts[7],
                        texts[8],
                        texts[9],
                        6,
                        true);
                scoreboard.updateTeam(texts[10],
                        texts[11],
                        texts[12],
                        5,
                        true);
                scoreboard.setEmptyTeam(4);
                scoreboard.updateTeam(texts[13],
                        texts[14],
                        texts[15],
                        3,
                        true);
                scoreboard.updateTeam(texts[16],
                        texts[17],
                        texts[18],
                        2,
                        true);
                scoreboard.setEmptyTeam(1);
                break;
            case INGAME:
                scoreboard.setEmptyTeam(10);
                scoreboard.updateTeam(texts[23],
                        texts[24],
                        texts[25],
                        9,
                        true);
                scoreboard.updateTeam(texts[26],
                        () -> LanguageScoreboardLine.builder(texts[48]).withValuePrefix().setSuffix(new PlayerText().secondColor()
                                                .placeholder(texts[49]))
                                        .placeholderProvider()
                                        .placeholder(texts[50], () -> {
                                            if (isNotNull(QSG.getInstance().getForcedMap()))
                                                return QSG.getInstance().getForcedMap().getDisplayName();
                                            return QSG.getInstance().getVotedMap().getDisplayName();
                                        })
                                        .finish(this.getBukkitAPIPlayer().getHandle())
                                        .build(),
                        8);
                scoreboard.setEmptyTeam(7);
                scoreboard.updateTeam(texts[27],
                        texts[28],
                        texts[29],
                        6,
                        true);
                // The score 5 line shows the INGAME phase time as minutes and seconds, built by
                // the lambda below.
                scoreboard.updateTeam(texts[30],
                        () -> LanguageScoreboardLine.builder(texts[42]).withValuePrefix().setSuffix(new PlayerText().secondColor()
                                                .placeholder(texts[43]))
                                        .placeholderProvider()
                                        .placeholder(texts[44], () -> {
                                            final Phase phase = QSG.getInstance().getCurrentPhase();

                                            // Returns 0 instead of a formatted time when no phase
                                            // is active or the phase is not INGAME.
                                            if (isNull(phase))
                                                return 0;
                                            if (isNotSame(phase.getPhaseType(), PhaseType.INGAME)) return 0;

                                            final int time = phase.getTime();

                                            final int minutes = time / 60;
                                            // Splits the time into whole minutes and remaining
                                            // seconds; for example, time 125 gives minutes 2 and
                                            // seconds 5.
                                            final int seconds = time - minutes * 60;

                                            String lastMinute = String.valueOf(seconds);
                                            // A value under 10 gets texts[45] (seconds) or
                                            // texts[46] (minutes) put before it. For time 125,
                                            // both parts get that prefix and are joined by
                                            // texts[47].
                                            if (isLessThan(seconds, 10)) {
                                                lastMinute = texts[45] + seconds;
                                            }

                                            String firstMinute = String.valueOf(minutes);
                                            if (isLessThan(minutes, 10)) {
                                                firstMinute = texts[46] + minutes;
                                            }
                                            return firstMinute + texts[47] + lastMinute;
                                        })
                                        .finish(this.getBukkitAPIPlayer().getHandle())
                                        .build(),
                        5);
                scoreboard.setEmptyTeam(4);
                scoreboard.updateTeam(texts[31],
                        texts[32],
                        texts[33],
                        3,
                        true);
                // The score 2 line reads getKillStreak through a method reference, so its value is
                // taken when the placeholder is resolved.
                scoreboard.updateTeam(texts[34],
                        () -> LanguageScoreboardLine.builder(texts[39]).withValuePrefix().setSuffix(new PlayerText().secondColor()
                                                .placeholder(texts[40]))
                                        .placeholderProvider()
                                        .placeholder(texts[41], this::getKillStreak)
                                        .finish(this.getBukkitAPIPlayer().getHandle())
                                        .build(),
                        2);
                scoreboard.setEmptyTeam(1);
                break;
            case RESTARTING:
                scoreboard.setEmptyTeam(13);
                scoreboard.updateTeam(texts[19],
                        texts[20],
                        texts[21],
                        12,
                        true);
                scoreboard.updateTeam(texts[22],
                        () -> LanguageScoreboardLine
                                .builder(texts[51]).withValuePrefix().setSuffix(new PlayerText()
                                                .secondColor()
                                                .placeholder(texts[52]))
                                        .placeholderProvider()
                                        .placeholder(texts[53],
                                                () -> {
                                                    // Uses the winner team's name when one is set, and
                                                    // falls back to texts[54] otherwise.
                                                    if (isNotNull(QSG.getInstance().getWinnerTeam())) return QSG.getInstance().getWinnerTeam().getName();
                                                    return texts[54];
                                                }).finish(this.getBukkitAPIPlayer().getHandle()).build(),
                        11);
                scoreboard.setEmptyTeam(10);
                break;
        }

        scoreboard.startAnimation();
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /**
     * Starts the player's action bar and adds a consumer that the action bar invokes with itself.
     * Each time the consumer runs, it chooses the display again from the current target and
     * setting.
     */
    public void setActionBar() {
        this.getBukkitAPIPlayer().getActionbar().start();
        this.getBukkitAPIPlayer().getActionbar().addConsumer((actionbar) -> {
            // Needs both a non-null target and the boolean setting keyed by texts[58], which
            // defaults to true when unset; otherwise the else branch shows the fixed text.
            if (isNotNull(this.getBukkitAPIPlayer().getTarget()) && this.getBukkitAPIPlayer().getHandle().getSettings().getBoolean(texts[58], true)) {
                // Both players' click counters are started before the display is built, because
                // its placeholders are tied to both players' handles.
                this.getBukkitAPIPlayer().getClicksCounter().start();
                final BukkitAPIPlayer target = this.getBukkitAPIPlayer().getTarget();
                target.getClicksCounter().start();

                // The display alternates firstColor and secondColor segments. The two
                // PlayerPlaceholderCollection entries bind texts[75] to the target and texts[76]
                // to this player.
                actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(texts[60]).withPrefix().setDefaultActionbar(new PlayerText().firstColor()
                                        .placeholder(texts[61])
                                        .text(texts[62])
                                        .secondColor()
                                        .text(texts[63])
                                        .firstColor()
                                        .placeholder(texts[64])
                                        .text(texts[65])
                                        .secondColor()
                                        .placeholder(texts[66])
                                        .text(texts[67])
                                        .firstColor()
                                        .placeholder(texts[68])
                                        .text(texts[69])
                                        .secondColor()
                                        .placeholder(texts[70])
                                        .text(texts[71])
                                        .firstColor()
                                        .placeholder(texts[72])
                                        .text(texts[73])
                                        .secondColor()
                                        .placeholder(texts[74]))
                                .placeholderProvider()
                                .placeholder(new PlayerPlaceholderCollection().addPlayerPlaceholder(texts[75], target.getHandle()))
                                .placeholder(new PlayerPlaceholderCollection().addPlayerPlaceholder(texts[76], this.getBukkitAPIPlayer().getHandle()))
                                .finish(this.getBukkitAPIPlayer().getHandle())
                                .build());
            } else {
                actionbar.setCurrentActionbar(texts[59]);
            }
        });
    }

    /**
     * Compares by reference with !=, which for the PhaseType enum constants used here is the same
     * as comparing by value.
     */
    private static boolean isNotSame(Object obj, Object obj2) {
        return obj != obj2;
    }

    /**
     * Fills all 77 slots, indices 0 through 76, which match the highest index read elsewhere in
     * the class. Each slot uses one of the three decoders with its own input and key. A decoder
     * that catches an exception leaves its slot null.
     */
    private static void loadTexts() {
        texts = new String[77];
        texts[0] = xorDecode("", "");
        texts[1] = decryptDesText("", "");
        texts[2] = xorDecode("", "");
        texts[3] = decryptDesText("", "");
        texts[4] = decryptDesText("", "");
        texts[5] = xorDecode("", "");
        texts[6] = decryptDesText("", "");
        texts[7] = xorDecode("", "");
        texts[8] = decryptDesText("", "");
        texts[9] = decryptCipherText("", "");
        texts[10] = xorDecode("", "");
        texts[11] = decryptDesText("", "");
        texts[12] = decryptDesText("", "");
        texts[13] = decryptDesText("", "");
        texts[14] = xorDecode("", "");
        texts[15] = decryptDesText("", "");
        texts[16] = decryptDesText("", "");
        texts[17] = decryptDesText("", "");
        texts[18] = decryptDesText("", "");
        texts[19] = decryptCipherText("", "");
        texts[20] = decryptDesText("", "");
        texts[21] = decryptDesText("", "");
        texts[22] = decryptDesText("", "");
        texts[23] = xorDecode("", "");
        texts[24] = decryptCipherText("", "");
        texts[25] = decryptCipherText("", "");
        texts[26] = xorDecode("", "");
        texts[27] = xorDecode("", "");
        texts[28] = xorDecode("", "");
        texts[29] = decryptDesText("", "");
        texts[30] = xorDecode("", "");
        texts[31] = decryptDesText("", "");
        texts[32] = decryptCipherText("", "");
        texts[33] = decryptDesText("", "");
        texts[34] = xorDecode("", "");
        texts[35] = xorDecode("", "");
        texts[36] = decryptCipherText("", "");
        texts[37] = decryptDesText("", "");
        texts[38] = xorDecode("", "");
        texts[39] = decryptCipherText("", "");
        texts[40] = decryptDesText("", "");
        texts[41] = xorDecode("", "");
        texts[42] = decryptCipherText("", "");
        texts[43] = decryptDesText("", "");
        texts[44] = xorDecode("", "");
        texts[45] = decryptDesText("", "");
        texts[46] = decryptCipherText("", "");
        texts[47] = decryptCipherText("", "");
        texts[48] = decryptDesText("", "");
        texts[49] = xorDecode("", "");
        texts[50] = decryptDesText("", "");
        texts[51] = decryptCipherText("", "");
        texts[52] = decryptCipherText("", "");
        texts[53] = decryptCipherText("", "");
        texts[54] = decryptDesText("", "");
        texts[55] = decryptDesText("", "");
        texts[56] = xorDecode("", "");
        texts[57] = xorDecode("", "");
        texts[58] = decryptCipherText("", "");
        texts[59] = decryptDesText("", "");
        texts[60] = decryptCipherText("", "");
        texts[61] = xorDecode("", "");
        texts[62] = decryptCipherText("", "");
        texts[63] = decryptCipherText("", "");
        texts[64] = xorDecode("", "");
        texts[65] = xorDecode("", "");
        texts[66] = decryptDesText("", "");
        texts[67] = xorDecode("", "");
        texts[68] = decryptCipherText("", "");
        texts[69] = decryptCipherText("", "");
        texts[70] = decryptDesText("", "");
        texts[71] = xorDecode("", "");
        texts[72] = decryptCipherText("", "");
        texts[73] = decryptDesText("", "");
        texts[74] = decryptDesText("", "");
        texts[75] = decryptCipherText("", "");
        texts[76] = decryptDesText("", "");
    }

    /**
     * Hashes the key with MessageDigest and keeps the first 8 bytes as the DES key, since DES
     * takes an 8-byte key. The input is Base64-decoded before decryption, and the result is read
     * as UTF-8.
     */
    private static String decryptDesText(String encryptedText, String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    /**
     * Unlike decryptDesText, the full digest becomes the key, and one algorithm name is passed to
     * both SecretKeySpec and Cipher.getInstance. The Base64 and UTF-8 handling is the same.
     */
    private static String decryptCipherText(String encryptedText, String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            final byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The input is first Base64-decoded and read as UTF-8. Each char is then XORed with a key char
     * chosen cyclically; with a 3-char key, char 4 uses key char 1, because 4 % 3 is 1. Exceptions
     * are not caught here, so they propagate to the caller.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] chars = key.toCharArray();
        int j = 0;
        char[] builder = encoded.toCharArray();
        int length = builder.length;
        for (int i = 0; isLessThan(i, length); ++i) {
            char a = builder[i];
            decoded.append((char) (a ^ chars[j % chars.length]));
            // j advances once per character, in step with i, so the key repeats across the whole
            // text.
            ++j;
        }
        return String.valueOf(decoded);
    }

}
