/*
 * Represents one SkyWars participant on top of a team-game player base. It holds the chosen kit
 * and builds this player's lobby hotbar, scoreboard, action bar and settings item. The kit is
 * cached in a field: getCurrentKit loads the saved kit name from per-mode server settings on first
 * use, setCurrentKit writes it back, and removeCache empties the field so the next read loads it
 * again. Scoreboard and action bar lines read live values through suppliers, such as the forced or
 * voted map, the team and the kit. All display text and settings keys come from a static table
 * that the class's static initializer fills before any instance exists.
 */
package net.galrevik.games.skywars;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.TeamGamePlayer;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.games.skywars.kit.impl.fun.DelayedKit;
import net.galrevik.serverapi.language.impl.LanguageActionbar;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.placeholder.impl.PlayerPlaceholderCollection;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

public class SkyWarsPlayer extends TeamGamePlayer<SkyWarsTeam> {

    /**
     * Only forwards the player's unique id to the team-game base; the kit cache starts empty.
     */
    public SkyWarsPlayer(UUID uuid) {
        super(uuid);
    }

    /**
     * Kit cache: null means not loaded yet or emptied by removeCache, and getCurrentKit fills it
     * on demand.
     */
    private Kit currentKit;

    /**
     * Builds the lobby hotbar in one of four layouts, chosen by the op flag and by whether this
     * player is the server owner. A bed in slot 0 and an arrow head in slot 8 are placed first as
     * defaults, and some branches then overwrite those slots with differently named copies. For
     * example, a non-op owner ends with bed 0, chest 4, clock 6 and a renamed arrow 8, plus
     * whatever the start-item call places.
     */
    public void giveLobbyItems(boolean isOp) {
        // Clearing first matters because each layout fills only some slots, and items from an
        // earlier layout would otherwise stay in the rest.
        getPlayer().getInventory().clear();


        getPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.WHITE_BED)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(strings[48]).build()
        );
        getPlayer().getInventory().setItem(8, new ItemBuilder(ItemHead.ARROW_RIGHT.getItemStack())
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(strings[49]).build()
        );

        // The op branch and the non-op branch each split again on the owner check, so exactly one
        // of four layouts is applied.
        if (isOp) {

            // Owner test: the server owner's id from the game API is compared with this player's
            // id.
            if (SkyWars.getInstance().getGameApi().getServerOwnerUniqueId().equals(getUniqueId())) {

                // Op owner layout: the start-item call gets 1 and true, then map at 3, chest at 5
                // and the settings clock at 7.
                giveStartItem(1, true);

                getPlayer().getInventory().setItem(3, new ItemBuilder(XMaterial.FILLED_MAP)
                        .setApiPlayer(getBukkitAPIPlayer())
                        .setName(strings[50]).build()
                );

                getPlayer().getInventory().setItem(5, new ItemBuilder(XMaterial.CHEST)
                        .setApiPlayer(getBukkitAPIPlayer())
                        .setName(strings[51]).build()
                );

                setSettingsItem(7);

            }else{
                // Op non-owner: slot 0 is replaced with a bed carrying a different name text.
                getPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.WHITE_BED)
                        .setApiPlayer(getBukkitAPIPlayer())
                        .setName(strings[52]).build()
                );
                // The boolean returned by the start-item call picks the slots: true puts the chest
                // at 6 and the map at 4, false puts the chest at 5 and the map at 3.
                if (giveStartItem(2)) {

                    getPlayer().getInventory().setItem(6, new ItemBuilder(XMaterial.CHEST)
                            .setApiPlayer(getBukkitAPIPlayer())
                            .setName(strings[53]).build()
                    );

                    getPlayer().getInventory().setItem(4, new ItemBuilder(XMaterial.FILLED_MAP)
                            .setApiPlayer(getBukkitAPIPlayer())
                            .setName(strings[54]).build()
                    );

                }else {

                    getPlayer().getInventory().setItem(5, new ItemBuilder(XMaterial.CHEST)
                            .setApiPlayer(getBukkitAPIPlayer())
                            .setName(strings[55]).build()
                    );

                    getPlayer().getInventory().setItem(3, new ItemBuilder(XMaterial.FILLED_MAP)
                            .setApiPlayer(getBukkitAPIPlayer())
                            .setName(strings[56]).build()
                    );

                }
            }

        } else {


            if (SkyWars.getInstance().getGameApi().getServerOwnerUniqueId().equals(getUniqueId())) {

                // Non-op owner: the default bed in slot 0 is replaced with one carrying a
                // different name.
                getPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.WHITE_BED)
                        .setApiPlayer(getBukkitAPIPlayer())
                        .setName(strings[57]).build()
                );

                // The start-item call here gets 2 and true, and the chest at 4 and the clock at 6
                // are placed around it.
                giveStartItem(2, true);

                getPlayer().getInventory().setItem(4, new ItemBuilder(XMaterial.CHEST)
                        .setApiPlayer(getBukkitAPIPlayer())
                        .setName(strings[58]).build()
                );

                setSettingsItem(6);

                // Slot 8 is overwritten so the owner's arrow has its own name text.
                getPlayer().getInventory().setItem(8, new ItemBuilder(ItemHead.ARROW_RIGHT.getItemStack())
                        .setApiPlayer(getBukkitAPIPlayer())
                        .setName(strings[59]).build()
                );

            } else {
                // Non-op non-owner keeps the default bed and arrow; the start-item result only
                // decides whether the chest goes to slot 5 (true) or slot 4 (false).
                if (giveStartItem(3)) {


                    getPlayer().getInventory().setItem(5, new ItemBuilder(XMaterial.CHEST)
                            .setApiPlayer(getBukkitAPIPlayer())
                            .setName(strings[60]).build()
                    );


                } else {

                    getPlayer().getInventory().setItem(4, new ItemBuilder(XMaterial.CHEST)
                            .setApiPlayer(getBukkitAPIPlayer())
                            .setName(strings[61]).build()
                    );

                }



            }

        }
    }

    /**
     * Updates the cache and saves the kit's name, so the choice survives a later removeCache or a
     * new instance.
     */
    public void setCurrentKit(Kit kit){
        this.currentKit = kit;
        APIPlayer player = getBukkitAPIPlayer().getHandle();
        // The settings section is picked by mode: fun is checked before ranked, so fun wins when
        // both are set, and the third entry is used when neither is. This reads table entries 5 to
        // 9 while getCurrentKit reads 0 to 4, so a saved kit is found again only if both groups
        // give the same section and key.
        player.getServerSettings(strings[5]+(SkyWars.getInstance().isFun() ? strings[6] : SkyWars.getInstance().isRanked() ? strings[7] : strings[8])).update(strings[9],kit.getName());
    }

    /**
     * Only the in-memory field is cleared; the stored setting stays, so the next getCurrentKit
     * reloads the same kit.
     */
    public void removeCache() {
        this.currentKit = null;
    }

    /**
     * Lazy getter: it reads settings only while the cache is null, then returns the cached kit on
     * every later call until removeCache.
     */
    public Kit getCurrentKit() {
        if (currentKit == null) {
            APIPlayer player = getBukkitAPIPlayer().getHandle();
            // The same fun, then ranked, then other order picks the section, and the default kit's
            // name is used when no value is stored; that name is then looked up with Kit.getKit.
            currentKit = Kit.getKit(player.getServerSettings(strings[0]+(SkyWars.getInstance().isFun() ? strings[1] : SkyWars.getInstance().isRanked() ? strings[2] : strings[3])).getString(strings[4],Kit.getDefault().getName()));
        }
        return currentKit;
    }

    /**
     * Each call makes a fresh animated scoreboard, sets its title, splitter and placeholders, adds
     * lines for the given phase and only then starts the animation. The int on each line call is
     * its score slot, and lines are added from the highest slot down. LOBBY uses 13 down to 1 as
     * spacer, header, value groups for map, team, kit and a fourth line. INGAME uses 10 down to 1
     * and has no team group, and RESTARTING uses 13 down to 10 with only the winner.
     */
    public void setScoreBoard(PhaseType phaseType) {

        AnimatedScoreboard scoreboard = new AnimatedScoreboard(getBukkitAPIPlayer());

        // The base scoreboard is set first because the title, splitter and placeholder calls are
        // chained on it.
        scoreboard.setScoreboard(scoreboard.createDefaultScoreboard())
                .setPermanentTitle(strings[10])
                .setSplitter(strings[11])
                .setAnimatedTitle(strings[12])
                .setPlaceholders();

        // Arrow cases without a default: any phase other than these three gets only the title
        // setup and no lines.
        switch (phaseType) {
            case LOBBY -> {

                scoreboard.setEmptyTeam(13);

                scoreboard.updateTeam(strings[13], strings[14], strings[15], 12, true);

                // The supplier is run again for each render, and a forced map takes precedence
                // over the voted map.
                scoreboard.updateTeam(strings[16], () -> LanguageScoreboardLine.builder(strings[85])
                        .withValuePrefix()
                        .setSuffix(new PlayerText()
                                .secondColor()
                                .placeholder(strings[86]))
                        .placeholderProvider()
                        .placeholder(strings[87], () -> SkyWars.getInstance().getForcedMap() != null ? SkyWars.getInstance().getForcedMap().getDisplayName() : SkyWars.getInstance().getVotedMap().getDisplayName())
                        .finish(getBukkitAPIPlayer().getHandle())
                        .build(), 11);

                scoreboard.setEmptyTeam(10);

                scoreboard.updateTeam(strings[17], strings[18], strings[19], 9, true);

                // Shows the team name, or a fallback text from the table while the player has no
                // team.
                scoreboard.updateTeam(strings[20], () -> LanguageScoreboardLine.builder(strings[81])
                        .withValuePrefix()
                        .setSuffix(new PlayerText()
                                .secondColor()
                                .placeholder(strings[82]))
                        .placeholderProvider()
                        .placeholder(strings[83], () -> getTeam() != null ? getTeam().getName() : strings[84])
                        .finish(getBukkitAPIPlayer().getHandle())
                        .build(), 8);

                scoreboard.setEmptyTeam(7);

                scoreboard.updateTeam(strings[21], strings[22], strings[23], 6, true);

                // Reads getCurrentKit on each render, so a kit set through setCurrentKit appears
                // without rebuilding the board, and an emptied cache triggers a settings lookup.
                scoreboard.updateTeam(strings[24], () -> LanguageScoreboardLine.builder(strings[78])
                        .withValuePrefix()
                        .withValuePrefix()
                        .setSuffix(new PlayerText()
                                .secondColor()
                                .placeholder(strings[79]))
                        .placeholderProvider()
                        .placeholder(strings[80], () -> getCurrentKit().getName())
                        .finish(getBukkitAPIPlayer().getHandle())
                        .build(), 5);

                scoreboard.setEmptyTeam(4);

                scoreboard.updateTeam(strings[25], strings[26], strings[27], 3, true);

                // Unlike the other value lines, this one has no placeholder provider or finish
                // call, and its suffix joins two placeholders with a text piece in between.
                scoreboard.updateTeam(strings[28], () -> LanguageScoreboardLine.builder(strings[74])
                        .withValuePrefix()
                        .setSuffix(new PlayerText()
                                .secondColor()
                                .placeholder(strings[75])
                                .text(strings[76])
                                .secondColor()
                                .placeholder(strings[77]))
                        .build(), 2);

                scoreboard.setEmptyTeam(1);
            }
            // The in-game board starts at slot 10 and shows the map, kit and a last value line,
            // without the team line.
            case INGAME -> {

                scoreboard.setEmptyTeam(10);

                scoreboard.updateTeam(strings[33], strings[34], strings[35], 9, true);

                scoreboard.updateTeam(strings[36], () -> LanguageScoreboardLine.builder(strings[67])
                        .withValuePrefix()
                        .setSuffix(new PlayerText()
                                .secondColor()
                                .placeholder(strings[68]))
                        .placeholderProvider()
                        .placeholder(strings[69], () -> SkyWars.getInstance().getForcedMap() != null ? SkyWars.getInstance().getForcedMap().getDisplayName() : SkyWars.getInstance().getVotedMap().getDisplayName())
                        .finish(getBukkitAPIPlayer().getHandle())
                        .build(), 8);

                scoreboard.setEmptyTeam(7);

                scoreboard.updateTeam(strings[37], strings[38], strings[39], 6, true);

                scoreboard.updateTeam(strings[40], () -> LanguageScoreboardLine.builder(strings[64])
                        .withValuePrefix()
                        .withValuePrefix()
                        .setSuffix(new PlayerText()
                                .secondColor()
                                .placeholder(strings[65]))
                        .placeholderProvider()
                        .placeholder(strings[66], () -> getCurrentKit().getName())
                        .finish(getBukkitAPIPlayer().getHandle())
                        .build(), 5);

                scoreboard.setEmptyTeam(4);

                scoreboard.updateTeam(strings[41], strings[42], strings[43], 3, true);

                // Single-placeholder line built without a provider, like the last lobby line.
                scoreboard.updateTeam(strings[44], () -> LanguageScoreboardLine.builder(strings[62])
                        .withValuePrefix()
                        .setSuffix(new PlayerText()
                                .secondColor()
                                .placeholder(strings[63]))
                        .build(), 2);

                scoreboard.setEmptyTeam(1);
            }
            // After the game only the winner is shown, with a fallback text when no winner team is
            // set.
            case RESTARTING -> {
                scoreboard.setEmptyTeam(13);

                scoreboard.updateTeam(strings[29], strings[30], strings[31], 12, true);

                scoreboard.updateTeam(strings[32], () -> LanguageScoreboardLine.builder(strings[70])
                        .withValuePrefix()
                        .setSuffix(new PlayerText()
                                .secondColor()
                                .placeholder(strings[71]))
                        .placeholderProvider()
                        .placeholder(strings[72], () -> SkyWars.getInstance().getWinnerTeam() != null ? SkyWars.getInstance().getWinnerTeam().getName() : strings[73])
                        .finish(getBukkitAPIPlayer().getHandle())
                        .build(), 11);

                scoreboard.setEmptyTeam(10);
            }
        }

        // Started last so the animation runs over the finished set of lines.
        scoreboard.startAnimation();
    }

    /**
     * Starts the player's action bar and adds a consumer that picks the text by priority: a
     * delayed kit's text in fun mode, then the duel display while a target exists, otherwise a
     * fixed text.
     */
    public void setActionBar() {

        getBukkitAPIPlayer().getActionbar().start();
        getBukkitAPIPlayer().getActionbar().addConsumer(actionbar -> {


            // First priority, only in fun mode with a DelayedKit; the returned text must not be
            // null, because isEmpty is called on it.
            if (SkyWars.getInstance().isFun() && getCurrentKit() instanceof DelayedKit) {
                String value = ((DelayedKit)getCurrentKit()).getActionbar(SkyWarsPlayer.this);
                if (!value.isEmpty()) {
                    // An empty kit text falls through to the checks below, and a non-empty one
                    // ends the consumer here.
                    actionbar.setCurrentActionbar(strings[88]+value);
                    return;
                }
            }

            // The duel display needs a current target and the player's own boolean setting, which
            // counts as true when it is unset.
            if (getBukkitAPIPlayer().getTarget() != null && getBukkitAPIPlayer().getHandle().getSettings().getBoolean(strings[89],true)){

                // The click counters of both this player and the target are started on every pass
                // while the duel display is chosen.
                getBukkitAPIPlayer().getClicksCounter().start();
                BukkitAPIPlayer target = getBukkitAPIPlayer().getTarget();
                target.getClicksCounter().start();

                // A supplier is passed, so the line is rebuilt each time it is shown. Two separate
                // player placeholder collections bind the target and this player under their own
                // keys.
                actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(strings[91])
                        .withPrefix()
                        .setDefaultActionbar(new PlayerText()
                                .firstColor()
                                .placeholder(strings[92])
                                .text(strings[93])
                                .secondColor()
                                .text(strings[94])
                                .firstColor()
                                .placeholder(strings[95])
                                .text(strings[96])
                                .secondColor()
                                .placeholder(strings[97])
                                .text(strings[98])
                                .firstColor()
                                .placeholder(strings[99])
                                .text(strings[100])
                                .secondColor()
                                .placeholder(strings[101])
                                .text(strings[102])
                                .firstColor()
                                .placeholder(strings[103])
                                .text(strings[104])
                                .secondColor()
                                .placeholder(strings[105]))
                        .placeholderProvider()
                        .placeholder(new PlayerPlaceholderCollection()
                                .addPlayerPlaceholder(strings[106], target.getHandle()))
                        .placeholder(new PlayerPlaceholderCollection()
                                .addPlayerPlaceholder(strings[107], getBukkitAPIPlayer().getHandle()))
                        .finish(getBukkitAPIPlayer().getHandle())
                        .build());
            } else
                actionbar.setCurrentActionbar(strings[90]);

        });

    }

    /**
     * Puts the settings clock into the given slot; giveLobbyItems uses 7 for the op owner and 6
     * for the non-op owner. The name suffix switches on the op-loot flag, so the item must be
     * given again to show a change.
     */
    public void setSettingsItem(int i) {
        getPlayer().getInventory().setItem(i, new ItemBuilder(XMaterial.CLOCK)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(strings[45]+(SkyWars.getInstance().isOpLoot() ? strings[46] : strings[47])).build()
        );
    }

    // Encoded text table, decoded once when the class is loaded
    private static String[] strings;

    static {
        // Size 108 covers indices 0 to 107, which are all the indices used above; adding a text
        // means growing the array too.
        strings = new String[108];
        // Each entry is filled by one of three helpers. desDecode and cipherDecode return null on
        // any exception, so a failed entry stays null in the table.
        strings[0] = xorDecode("", "");
        strings[1] = cipherDecode("", "");
        strings[2] = cipherDecode("", "");
        strings[3] = desDecode("", "");
        strings[4] = cipherDecode("", "");
        strings[5] = cipherDecode("", "");
        strings[6] = desDecode("", "");
        strings[7] = xorDecode("", "");
        strings[8] = cipherDecode("", "");
        strings[9] = xorDecode("", "");
        strings[10] = xorDecode("", "");
        strings[11] = cipherDecode("", "");
        strings[12] = xorDecode("", "");
        strings[13] = xorDecode("", "");
        strings[14] = xorDecode("", "");
        strings[15] = desDecode("", "");
        strings[16] = desDecode("", "");
        strings[17] = cipherDecode("", "");
        strings[18] = cipherDecode("", "");
        strings[19] = desDecode("", "");
        strings[20] = cipherDecode("", "");
        strings[21] = xorDecode("", "");
        strings[22] = cipherDecode("", "");
        strings[23] = desDecode("", "");
        strings[24] = desDecode("", "");
        strings[25] = cipherDecode("", "");
        strings[26] = cipherDecode("", "");
        strings[27] = desDecode("", "");
        strings[28] = desDecode("", "");
        strings[29] = cipherDecode("", "");
        strings[30] = desDecode("", "");
        strings[31] = cipherDecode("", "");
        strings[32] = xorDecode("", "");
        strings[33] = xorDecode("", "");
        strings[34] = desDecode("", "");
        strings[35] = cipherDecode("", "");
        strings[36] = cipherDecode("", "");
        strings[37] = cipherDecode("", "");
        strings[38] = xorDecode("", "");
        strings[39] = cipherDecode("", "");
        strings[40] = xorDecode("", "");
        strings[41] = cipherDecode("", "");
        strings[42] = xorDecode("", "");
        strings[43] = cipherDecode("", "");
        strings[44] = cipherDecode("", "");
        strings[45] = cipherDecode("", "");
        strings[46] = xorDecode("", "");
        strings[47] = desDecode("", "");
        strings[48] = desDecode("", "");
        strings[49] = desDecode("", "");
        strings[50] = cipherDecode("", "");
        strings[51] = xorDecode("", "");
        strings[52] = xorDecode("", "");
        strings[53] = desDecode("", "");
        strings[54] = cipherDecode("", "");
        strings[55] = xorDecode("", "");
        strings[56] = xorDecode("", "");
        strings[57] = xorDecode("", "");
        strings[58] = desDecode("", "");
        strings[59] = desDecode("", "");
        strings[60] = xorDecode("", "");
        strings[61] = xorDecode("", "");
        strings[62] = xorDecode("", "");
        strings[63] = xorDecode("", "");
        strings[64] = cipherDecode("", "");
        strings[65] = desDecode("", "");
        strings[66] = xorDecode("", "");
        strings[67] = cipherDecode("", "");
        strings[68] = cipherDecode("", "");
        strings[69] = xorDecode("", "");
        strings[70] = cipherDecode("", "");
        strings[71] = desDecode("", "");
        strings[72] = xorDecode("", "");
        strings[73] = xorDecode("", "");
        strings[74] = cipherDecode("", "");
        strings[75] = cipherDecode("", "");
        strings[76] = desDecode("", "");
        strings[77] = desDecode("", "");
        strings[78] = desDecode("", "");
        strings[79] = xorDecode("", "");
        strings[80] = cipherDecode("", "");
        strings[81] = xorDecode("", "");
        strings[82] = desDecode("", "");
        strings[83] = cipherDecode("", "");
        strings[84] = xorDecode("", "");
        strings[85] = cipherDecode("", "");
        strings[86] = desDecode("", "");
        strings[87] = desDecode("", "");
        strings[88] = cipherDecode("", "");
        strings[89] = desDecode("", "");
        strings[90] = xorDecode("", "");
        strings[91] = cipherDecode("", "");
        strings[92] = desDecode("", "");
        strings[93] = cipherDecode("", "");
        strings[94] = cipherDecode("", "");
        strings[95] = cipherDecode("", "");
        strings[96] = cipherDecode("", "");
        strings[97] = xorDecode("", "");
        strings[98] = xorDecode("", "");
        strings[99] = xorDecode("", "");
        strings[100] = cipherDecode("", "");
        strings[101] = cipherDecode("", "");
        strings[102] = xorDecode("", "");
        strings[103] = desDecode("", "");
        strings[104] = cipherDecode("", "");
        strings[105] = desDecode("", "");
        strings[106] = desDecode("", "");
        strings[107] = desDecode("", "");
    }

    // Base64-decodes the text, then XORs it character by character with the repeating key
    private static String xorDecode(String encoded, String key) {
        // The Base64 bytes are turned back into a UTF-8 string before the XOR, so the key is
        // applied per char, not per byte.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The index modulo the key length repeats the key: with a three-char key, char 4 uses
            // key char 1 and char 5 uses key char 2.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    // DES decryption with a key taken from the first 8 bytes of the hashed key text
    private static String desDecode(String encoded, String key) {
        try {
            // Arrays.copyOf trims the digest to exactly 8 bytes, the length a DES key spec needs.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            // A bare "DES" transformation leaves mode and padding to the provider default, so
            // encrypted values must use the same default.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including bad Base64, a wrong key or bad padding, is printed and turned
            // into null instead of being thrown.
            e.printStackTrace();
            return null;
        }
    }

    // Decryption with the full hash of the key text as key
    private static String cipherDecode(String encoded, String key) {
        try {
            // The whole digest is used as key material, so its length must be one the chosen key
            // algorithm accepts.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures are handled as in desDecode: the stack trace is printed and null is
            // returned.
            e.printStackTrace();
            return null;
        }
    }

}
