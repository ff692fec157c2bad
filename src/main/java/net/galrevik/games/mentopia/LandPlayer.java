/*
 * Holds the per-player state for a lands game mode. It loads the player's stored MentopiaPlayer
 * record on first use, builds an animated sidebar scoreboard, starts an action bar that reports
 * the player's world, land and area, and shows holograms at configured locations. Every displayed
 * text and lookup key comes from the static strings table. The static initializer fills that table
 * at class load by first building the intConstants5 index table and then passing each entry
 * through one of three helper routines. The scoreboard's economy line reads the database record
 * through getMentopiaPlayer, so the record is fetched then unless setMentopiaPlayer supplied it
 * earlier.
 */
package net.galrevik.games.mentopia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.angeschossen.lands.api.land.Area;
import me.angeschossen.lands.api.land.Land;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.games.mentopia.utils.SpawnArmorStand;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.mentopia.MentopiaPlayer;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.utils.bukkit.Actionbar;

import org.bukkit.Location;

/**
 * Inherits getBukkitAPIPlayer, getPlayer, getPrefix and getUniqueId from AbstractGamePlayer, and
 * adds the database record and the visuals shown to this one player.
 */
public class LandPlayer extends AbstractGamePlayer {
    /**
     * Cached database record. It stays null until setMentopiaPlayer or a successful
     * getMentopiaPlayer call fills it, which isMentopiaPlayerCached reports.
     */
    private MentopiaPlayer mentopiaPlayer;

    /**
     * Lets a caller inject an already loaded record so that getMentopiaPlayer skips its database
     * lookup. Passing null makes the next getter call query again.
     */
    public void setMentopiaPlayer(MentopiaPlayer mentopiaPlayer) {
        this.mentopiaPlayer = mentopiaPlayer;
    }

    /**
     * Builds the sidebar using slot numbers 7 down to 1, with blank spacer slots at 7, 4 and 1.
     * Slot 5 gets a supplier rather than fixed text, and slot 2 appends the game's maximum player
     * count to its text.
     */
    public void setScoreboard(){
        AnimatedScoreboard scoreboard = new AnimatedScoreboard(getBukkitAPIPlayer());
        scoreboard.setScoreboard(scoreboard.createDefaultScoreboard());

        scoreboard.setPermanentTitle(strings[19]);
        scoreboard.setSplitter(strings[20]);
        scoreboard.setAnimatedTitle(strings[21]);
        scoreboard.setPlaceholders();

        scoreboard.setEmptyTeam(7);
        scoreboard.updateTeam(strings[22], strings[23], strings[24], 6, true);
        // The placeholder named by strings[34] is bound to a lambda, so the economy figure is
        // fetched whenever the builder evaluates it. If the record is not cached yet, that
        // evaluation triggers the lazy database load.
        scoreboard.updateTeam(strings[25], () -> LanguageScoreboardLine.builder(strings[32]).withValuePrefix()
                        .setSuffix(new PlayerText().secondColor().placeholder(strings[33])).placeholderProvider()
                        .placeholder(strings[34], () -> this.getMentopiaPlayer().getEconomy())
                        .finish(this.getBukkitAPIPlayer().getHandle()).build(),
                5);
        scoreboard.setEmptyTeam(4);
        scoreboard.updateTeam(strings[26], strings[27], strings[28], 3, true);
        // The maximum player count is concatenated once, here, so a later change to it only shows
        // after setScoreboard runs again.
        scoreboard.updateTeam(strings[29], strings[30], strings[31] + Mentopia.getInstance().getGameApi().getMaxPlayers(), 2);
        scoreboard.setEmptyTeam(1);

        scoreboard.startAnimation();
    }

    public LandPlayer(UUID uuid) {
        super(uuid);
    }

    /**
     * Replaces any existing action bar on the Bukkit wrapper with a fresh one, registers a
     * consumer that chooses its text, then starts it. The consumer checks in a fixed order and
     * returns at the first match: two world-name tests, then land lookup, then area lookup. So a
     * world whose name contains strings[35] or strings[38] never shows land data.
     */
    public void sendActionbar() {
        this.getBukkitAPIPlayer().setActionbar(new Actionbar(this.getBukkitAPIPlayer()));
        this.getBukkitAPIPlayer().getActionbar().addConsumer(actionbar -> {
            if (this.getBukkitAPIPlayer().getPlayer().getWorld().getName().contains(strings[35])) {
                actionbar.setCurrentActionbar(this.getPrefix() + strings[36] + this.getBukkitAPIPlayer().getHandle().getArrow() + strings[37]);
                return;
            }
            if (this.getBukkitAPIPlayer().getPlayer().getWorld().getName().contains(strings[38])) {
                actionbar.setCurrentActionbar(this.getPrefix() + strings[39] + this.getBukkitAPIPlayer().getHandle().getArrow() + strings[40]);
                return;
            }
            // Land and area are looked up from the player's location at the moment the consumer
            // runs, not from a stored value. A null land means the position is outside every land.
            Land land = Mentopia.getInstance().getLandsIntegration().getLand(this.getBukkitAPIPlayer().getPlayer().getLocation());
            if (land == null) {
                actionbar.setCurrentActionbar(this.getPrefix() + strings[41] + this.getBukkitAPIPlayer().getHandle().getArrow() + strings[42]);
                return;
            }
            Area area = Mentopia.getInstance().getLandsIntegration().getArea(this.getBukkitAPIPlayer().getPlayer().getLocation());
            // The player is inside a land but no area was found, so only the land name is
            // appended.
            if (area == null) {
                actionbar.setCurrentActionbar(this.getPrefix() + strings[43] + this.getBukkitAPIPlayer().getHandle().getArrow() + strings[44] + land.getName());
                return;
            }
            // For the default area, the fixed text strings[48] replaces the area name. Any other
            // area shows its own name after the land name.
            actionbar.setCurrentActionbar(this.getPrefix() + strings[45] + this.getBukkitAPIPlayer().getHandle().getArrow() + strings[46] + land.getName() + strings[47] + (area.isDefault() ? strings[48] : area.getName()));
        });

        this.getBukkitAPIPlayer().getActionbar().start();

    }

    /**
     * Loads the record on the first call by passing strings[0] and the player's unique id to
     * Finder.uniqueIdFinder, then caches it; later calls return the cached object without another
     * query. If the adapter returns null, the field stays null and the next call queries again.
     */
    public MentopiaPlayer getMentopiaPlayer() {
        if(this.mentopiaPlayer == null) {
            this.mentopiaPlayer = Core.getInstance().getAdapterHandler().getMentopiaPlayerAdapter().getModel(Finder.uniqueIdFinder(strings[0], this.getUniqueId()));
        }
        return mentopiaPlayer;
    }

    /**
     * Does nothing while getPlayer returns null. Otherwise it builds two holograms at the
     * locations named by strings[1] and strings[10], each with eight text lines, and displays them
     * to this player. Then each armor stand held by SpawnArmorStand spawns its own hologram for
     * this player.
     */
    public void spawnHolograms(){
        if(this.getPlayer() == null) return;

        Location location = Mentopia.getInstance().getLocationCollection().getLocation(strings[1]);
        Hologram hologram2 = new Hologram(location,
                strings[2],
                strings[3],
                strings[4],
                strings[5],
                strings[6],
                strings[7],
                strings[8],
                strings[9]);
        Hologram hologram1 = new Hologram(Mentopia.getInstance().getLocationCollection().getLocation(strings[10]),
                strings[11],
                strings[12],
                strings[13],
                strings[14],
                strings[15],
                strings[16],
                strings[17],
                strings[18]);

        hologram2.display(this.getPlayer());
        hologram1.display(this.getPlayer());

        SpawnArmorStand.getArmorStands().forEach(armorStand -> armorStand.spawnHologram(this));

    }

    /**
     * Lets callers check whether the record is already in memory without triggering the database
     * lookup in getMentopiaPlayer.
     */
    public boolean isMentopiaPlayerCached(){
        return this.mentopiaPlayer != null;
    }

    /**
     * Decoded texts shared by every instance and filled once by the static initializer. A slot
     * holds null if its decrypt helper caught an exception.
     */
    private static String[] strings;
    /**
     * Index values used by initStrings and the helpers. Entry 2 also serves as the DES key length
     * in decryptDesHashedKey, and entry 3 as the mode passed to cipher.init.
     */
    private static int[] intConstants5;

    // Index table used by the string table initialisation
    private static void initIntConstants5(){
        // Most entries equal their own index. Entries 3 to 8 hold one less than their index, and
        // entry 2 holds 8. So, for example, the assignment through intConstants5[2] fills
        // strings[8], and the one through intConstants5[3] fills strings[2].
        intConstants5 = new int[50];
        intConstants5[0] = 0;
        intConstants5[1] = 1;
        intConstants5[2] = 8;
        intConstants5[3] = "  ".length();
        intConstants5[4] = "   ".length();
        intConstants5[5] = 4;
        intConstants5[6] = 5;
        intConstants5[7] = 6;
        intConstants5[8] = 7;
        intConstants5[9] = 9;
        intConstants5[10] = 10;
        intConstants5[11] = 11;
        intConstants5[12] = 12;
        intConstants5[13] = 13;
        intConstants5[14] = 14;
        intConstants5[15] = 15;
        intConstants5[16] = 16;
        intConstants5[17] = 17;
        intConstants5[18] = 18;
        intConstants5[19] = 19;
        intConstants5[20] = 20;
        intConstants5[21] = 21;
        intConstants5[22] = 22;
        intConstants5[23] = 23;
        intConstants5[24] = 24;
        intConstants5[25] = 25;
        intConstants5[26] = 26;
        intConstants5[27] = 27;
        intConstants5[28] = 28;
        intConstants5[29] = 29;
        intConstants5[30] = (113 + 123 - 206 + 143 ^ 124 + 86 - 180 + 149);
        intConstants5[31] = 31;
        intConstants5[32] = 32;
        intConstants5[33] = 33;
        intConstants5[34] = 34;
        intConstants5[35] = 35;
        intConstants5[36] = 36;
        intConstants5[37] = 37;
        intConstants5[38] = 38;
        intConstants5[39] = 39;
        intConstants5[40] = 40;
        intConstants5[41] = 41;
        intConstants5[42] = 42;
        intConstants5[43] = 43;
        intConstants5[44] = 44;
        intConstants5[45] = 45;
        intConstants5[46] = 46;
        intConstants5[47] = 47;
        intConstants5[48] = 48;
        intConstants5[49] = 49;
    }

    // Decodes every text used by this class into the string table
    private static void initStrings(){
        // The length comes from entry 49, which is 49, so valid slots are 0 to 48; strings[48] is
        // the highest slot read elsewhere in the class.
        strings = new String[intConstants5[49]];
        strings[intConstants5[0]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[1]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[3]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[4]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[5]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[6]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[7]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[8]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[2]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[9]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[10]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[11]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[12]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[13]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[14]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[15]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[16]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[17]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[18]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[19]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[20]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[21]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[22]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[23]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[24]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[25]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[26]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[27]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[28]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[29]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[30]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[31]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[32]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[33]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[34]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[35]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[36]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[37]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[38]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[39]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[40]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[41]] = decryptDesHashedKey(
                "",
                "");
        strings[intConstants5[42]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[43]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[44]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[45]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[46]] = decodeXorBase64(
                "",
                "");
        strings[intConstants5[47]] = decryptDesEmptyAlgorithm(
                "",
                "");
        strings[intConstants5[48]] = decryptDesHashedKey(
                "",
                "");
    }
    /**
     * Hashes the key text and keeps the first intConstants5[2] bytes, which is 8, the length a DES
     * key needs; Arrays.copyOf would zero-pad a shorter digest. It then Base64-decodes the input,
     * runs it through a DES cipher and reads the result as UTF-8. Any exception, such as invalid
     * Base64 or bad padding, is printed and returns null.
     */
    private static String decryptDesHashedKey(String encryptedText, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hashedKey = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] correctKey = Arrays.copyOf(hashedKey, intConstants5[2]);

            SecretKeySpec secretKeySpec = new SecretKeySpec(correctKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants5[3], secretKeySpec);

            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each character with the
     * key character at the same position modulo the key length. With a 3-character key, the fourth
     * character reuses the first key character. Unlike the other two helpers, it catches nothing,
     * so an exception here escapes the static initializer and loading of the class fails.
     */
    private static String decodeXorBase64(String encryptedText, String key) {
        byte[] bytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
        encryptedText = new String(bytes, StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The index starts at entry 0, which is 0, so the first text character pairs with the
        // first key character.
        int index = intConstants5[0];

        for (char s : encryptedText.toCharArray()) {
            result.append((char) (s ^ keyChars[index % keyChars.length]));
            index++;
        }

        return result.toString();
    }
    /**
     * Hashes the key text and uses the whole digest as the key, with no truncation, so the key
     * length equals the digest length. The cipher is initialised with the same mode entry as in
     * decryptDesHashedKey. Failures are printed and return null, which leaves that slot of strings
     * null.
     */
    private static String decryptDesEmptyAlgorithm(String encryptedText, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants5[3], secretKeySpec);
            byte[] bytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(bytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    static {
        // This call must come first, because initStrings and all three helpers index into
        // intConstants5 and would hit a null array otherwise.
        initIntConstants5();
        initStrings();
    }
}
