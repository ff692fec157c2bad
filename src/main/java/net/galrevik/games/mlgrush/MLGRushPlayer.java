/*
 * Keeps one minigame player's state: a pending duel challenge, the arena they are in, cached arena
 * settings and a queue animation counter. A match forms through two challenge calls, one from each
 * side; the second opens a map selector, and the chosen map is passed to the arena manager.
 * setScoreboard and setActionBar start repeating displays whose lambdas read the arena and
 * challengedPlayer fields each time they run, so the shown content follows later changes to those
 * fields. All text, item names and setting keys come from a static string table filled by three
 * decoding helpers when the class loads.
 */
package net.galrevik.games.mlgrush;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.TeamGamePlayer;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.games.mlgrush.arena.Arena;
import net.galrevik.games.mlgrush.arena.ArenaSettings;
import net.galrevik.games.mlgrush.arena.ArenaTeam;
import net.galrevik.games.mlgrush.commands.QueueCommand;
import net.galrevik.serverapi.language.impl.LanguageActionbar;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.placeholder.impl.PlayerPlaceholderCollection;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.Actionbar;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;

/**
 * Parameterised with ArenaTeam, so getGameTeam must turn the generic team the base class tracks
 * into the arena's own team object.
 */
public class MLGRushPlayer extends TeamGamePlayer<ArenaTeam> {

    // Encrypted string table, decrypted once when the class is loaded
    private static String[] STRINGS;

    static {
        // Runs during class initialisation, so every method and lambda below finds the table
        // filled; an entry whose cipher decoding failed holds null instead.
        loadStrings();
    }

    /**
     * Holds the player who most recently challenged this one, not the one this player challenged:
     * challenge(opponent) writes the caller into the opponent's field. Null means no pending
     * challenge, and a newer challenger overwrites an older one.
     */
    private MLGRushPlayer challengedPlayer;
    /**
     * Filled lazily by getSettings and cleared by removeCache; saveSettings writes whatever it
     * holds at that moment.
     */
    private ArenaSettings settings;
    /**
     * Null while the player is not in a match; the action bar, getGameTeam and the map selector's
     * acceptance checks all read it.
     */
    private Arena arena;
    /**
     * Current frame of the queue animation in setActionBar; only frames 0, 1 and 2 have text.
     */
    private int queueAnimation = 0;
    /**
     * Added to queueAnimation on each action bar update and negated after every frame other than
     * 1, so the frame swings back and forth.
     */
    private int queueAnimationStep;

    public MLGRushPlayer(UUID uuid) {
        super(uuid);
        // Starting at 1 makes the first update move the frame from 0 to 1.
        queueAnimationStep = 1;
    }

    @Override
    public void setSpectator(boolean spectator) {
        // The compass is put in hotbar slot 0 whether spectator mode is being switched on or off.
        super.setSpectator(spectator);
        getPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.COMPASS)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(STRINGS[49])
                .build());
    }

    @Override
    public ArenaTeam getGameTeam() {
        // Requires a current arena, since it looks up the base-class team's id in that arena's
        // team adapter.
        return this.getArena().getTeamAdapter().getTeamById(this.getTeam().getTeamId());
    }

    @Override
    public Team getTeam() {
        return super.getTeam();
    }

    /**
     * Lets callers restart or reverse the animation; a frame outside 0 to 2 lands in the default
     * branch of setActionBar.
     */
    public void setQueueAnimation(int queueAnimation) {
        this.queueAnimation = queueAnimation;
    }

    public void setQueueAnimationStep(int queueAnimationStep) {
        this.queueAnimationStep = queueAnimationStep;
    }

    /**
     * Builds a searchable paged menu with one entry per loaded map; clicking an entry hands that
     * map to the callback.
     */
    public void openMapSelector(Consumer<Map> callback) {
        PageInventory pageInventory = new PageInventory(getBukkitAPIPlayer(), STRINGS[61]);

        pageInventory.setAllowSearch(true);

        for (Map map : MLGRush.getInstance().getMaps()) {
            // The map's material is the icon and its display name the title; the lore is a table
            // entry followed by the map's builder.
            ItemBuilder item = new ItemBuilder(map.getMaterial())
                    .setApiPlayer(getBukkitAPIPlayer())
                    .setName(map.getDisplayName());
            pageInventory.addItem(
                    item.setLore(
                            STRINGS[62] + map.getBuilder()
                    ).build(), event -> {
                        // The callback runs before the inventory is closed.
                        callback.accept(map);
                        this.getPlayer().closeInventory();
                    });
        }

        // Sorted only after every map is added, then opened at page 1.
        pageInventory.resort();

        pageInventory.open(1);

    }

    /**
     * Both sends and accepts challenges. Example: A calls challenge(B), which sets B's
     * challengedPlayer to A; when B later calls challenge(A), A equals B's field and the
     * acceptance branch runs with this = B.
     */
    public void challenge(MLGRushPlayer opponent) {
        // Returns early when the opponent's delayed-action task, keyed by a table entry with the
        // value 15, yields true, which limits how often challenges reach one opponent.
        if (opponent.getDelayedActionTask(STRINGS[23]).useOrBlocked(15L, false)) return;
        // Acceptance branch: the opponent is the player who challenged this one.
        if (opponent.equals(this.challengedPlayer)) {
            // Both fields are cleared before the map is chosen, so the same pair cannot accept a
            // second time while the menu is open.
            this.setChallengedPlayer(null);
            opponent.setChallengedPlayer(null);

            opponent.sendMessage(
                    opponent.getPrefix()+
                    STRINGS[24]+
                    this.getBukkitAPIPlayer().getRank(false).getName()+
                    STRINGS[25]+
                    this.getDisplayName()+
                    STRINGS[26]
            );
            this.sendMessage(
                    this.getPrefix()+
                    STRINGS[27]+
                    opponent.getBukkitAPIPlayer().getRank(false).getName()+
                    STRINGS[28]+
                    opponent.getDisplayName()+
                    STRINGS[29]
            );

            opponent.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            this.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);

            opponent.sendMessage(opponent.getPrefix()
                    + STRINGS[30]);

            // The accepting player picks the map. The callback checks again that both players are
            // online and neither is in an arena, because either may leave or join another match
            // while the menu is open.
            this.openMapSelector(map -> {

                if (!opponent.isOnline()) {
                    this.sendMessage(this.getPrefix()+ STRINGS[90]);
                    return;
                }

                if (opponent.getArena() != null) {
                    this.sendMessage(this.getPrefix()+ STRINGS[91]);
                    return;
                }

                if (!this.isOnline()) {
                    opponent.sendMessage(opponent.getPrefix()+ STRINGS[92]);
                    return;
                }

                if (this.getArena() != null) {
                    opponent.sendMessage(opponent.getPrefix()+ STRINGS[93]);
                    return;
                }

                // Uses the accepting player's settings, with each side passed as a one-player team
                // list.
                MLGRush.getInstance().getArenaManager().create(map, this.getSettings(), Collections.singletonList(this), Collections.singletonList(opponent));
            });

            return;
        }

        // A repeated challenge to the same opponent returns without messages, so the notices are
        // not sent twice.
        if (this.equals(opponent.getChallengedPlayer())) return;
        // Replaces any earlier challenger the opponent had.
        opponent.setChallengedPlayer(this);

        this.sendMessage(
                this.getPrefix()+
                STRINGS[31]+
                opponent.getBukkitAPIPlayer().getRank(false).getName()+
                STRINGS[32]+
                opponent.getDisplayName()+
                STRINGS[33]
        );

        opponent.sendMessage(
                this.getPrefix()+
                STRINGS[34]+
                this.getBukkitAPIPlayer().getRank(false).getName()+
                STRINGS[35]+
                this.getDisplayName()+
                STRINGS[36]
        );

    }

    /**
     * Withdraws a challenge this player sent. It acts only when the opponent's challenger is this
     * player, and otherwise returns silently.
     */
    public void removeChallenge(MLGRushPlayer opponent) {
        // Uses its own delayed-action key, separate from the one in challenge, with the same value
        // 15.
        if (opponent.getDelayedActionTask(STRINGS[37]).useOrBlocked(15L, false)) return;
        if (!this.equals(opponent.getChallengedPlayer())) return;
        opponent.setChallengedPlayer(null);
        this.sendMessage(
                this.getPrefix()+
                STRINGS[38]+
                opponent.getBukkitAPIPlayer().getRank(false).getName()+
                STRINGS[39]+
                opponent.getDisplayName()+
                STRINGS[40]
        );
        opponent.sendMessage(
                opponent.getPrefix()+
                STRINGS[41]+
                this.getBukkitAPIPlayer().getRank(false).getName()+
                STRINGS[42]+
                this.getDisplayName()+
                STRINGS[43]
        );
    }

    /**
     * Builds a new animated scoreboard whose layout depends on whether the player is in a match;
     * the integers passed are line positions from 7 down to 1.
     */
    public void setScoreboard(boolean inGame) {
        AnimatedScoreboard scoreboard = new AnimatedScoreboard(this.getBukkitAPIPlayer());
        scoreboard.setScoreboard(scoreboard.createDefaultScoreboard());

        scoreboard.setPermanentTitle(STRINGS[6]);
        scoreboard.setSplitter(STRINGS[7]);
        scoreboard.setAnimatedTitle(STRINGS[8]);

        scoreboard.setPlaceholders();

        if (inGame) {

            // In-game layout: blank at 7, fixed lines at 6 and 5, blank at 4, fixed at 3 and a
            // live points line at 2.
            scoreboard.setEmptyTeam(7);

            scoreboard.updateTeam(STRINGS[9], STRINGS[10], STRINGS[11], 6, true);
            scoreboard.updateTeam(STRINGS[12], STRINGS[13], STRINGS[14], 5, true);

            scoreboard.setEmptyTeam(4);

            scoreboard.updateTeam(STRINGS[15], STRINGS[16], STRINGS[17], 3, true);

            // Passed as a lambda, so the line is built when the scoreboard asks for it, and the
            // points placeholder reads the arena field at that time rather than now.
            scoreboard.updateTeam(STRINGS[18], () -> LanguageScoreboardLine.builder(STRINGS[98])
                            .withValuePrefix()
                                .setSuffix(new PlayerText()
                                        .secondColor()
                                            .placeholder(STRINGS[99]))
                            .placeholderProvider()
                                .placeholder(STRINGS[100], () -> arena.getPointsState())
                            .finish(this.getBukkitAPIPlayer().getHandle())
                    .build(), 2);

        } else {

            // Lobby layout: blank at 4, a fixed line at 3 and at 2 a line naming the current
            // challenger.
            scoreboard.setEmptyTeam(4);

            scoreboard.updateTeam(STRINGS[19], STRINGS[20], STRINGS[21], 3, true);

            scoreboard.updateTeam(STRINGS[22], () -> LanguageScoreboardLine.builder(STRINGS[94])
                    .withValuePrefix()
                        .setSuffix(new PlayerText()
                                    .secondColor()
                                        .placeholder(STRINGS[95]))
                    .placeholderProvider()
                        .placeholder(STRINGS[96], () -> {
                            // Shows a fallback table entry while nobody has challenged this
                            // player.
                            if (challengedPlayer == null) return STRINGS[97];
                            return challengedPlayer.getDisplayName();
                        })
                    .finish(this.getBukkitAPIPlayer().getHandle())
                    .build(), 2);

        }

        // Both layouts end with a blank line at 1.
        scoreboard.setEmptyTeam(1);

        scoreboard.startAnimation();
    }

    /**
     * Starts an action bar whose consumer recomputes the text on each run: match info when in an
     * arena, a three-frame animation when queued, and otherwise a default text.
     */
    public void setActionBar() {

        Actionbar actionbar = new Actionbar(this.getBukkitAPIPlayer());
        actionbar.setCurrentActionbar(STRINGS[44]);

        actionbar.addConsumer(c -> {
            // Reset first so that a player neither in a match nor queued, or one in the default
            // animation branch, sees this text.
            actionbar.setCurrentActionbar(STRINGS[63]);

            if (arena != null) {
                // The first target is the default; with more than one target and a recorded last
                // damager, the last damager replaces it, provided the first target's game player
                // is in the list.
                List<AbstractGamePlayer> targets = arena.getTargets(this);
                BukkitAPIPlayer target = targets.get(0).getBukkitAPIPlayer();
                if (targets.size() > 1 && this.getBukkitAPIPlayer().hasLastDamager() && targets.contains(target.getGamePlayer())) {
                    target = this.getBukkitAPIPlayer().getLastDamager();
                }
                // Starts the click counter on the chosen target.
                target.getClicksCounter().start();

                // The lambda below can capture only effectively final locals and target is
                // reassigned above, so a final copy is needed; in the text, one placeholder is
                // bound to this target and the other to this player.
                BukkitAPIPlayer finalTarget = target;
                actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(STRINGS[73])
                                .withPrefix()
                                .setDefaultActionbar(new PlayerText()
                                        .firstColor()
                                            .placeholder(STRINGS[74])
                                                .text(STRINGS[75])
                                            .secondColor()
                                                .text(STRINGS[76])
                                        .firstColor()
                                            .placeholder(STRINGS[77])
                                                .text(STRINGS[78])
                                        .secondColor()
                                            .placeholder(STRINGS[79])
                                                .text(STRINGS[80])
                                        .firstColor()
                                            .placeholder(STRINGS[81])
                                                .text(STRINGS[82])
                                        .secondColor()
                                            .placeholder(STRINGS[83])
                                                .text(STRINGS[84])
                                        .firstColor()
                                            .placeholder(STRINGS[85])
                                                .text(STRINGS[86])
                                        .secondColor()
                                            .placeholder(STRINGS[87]))
                                .placeholderProvider()
                                    .placeholder(new PlayerPlaceholderCollection()
                                            .addPlayerPlaceholder(STRINGS[88], finalTarget.getHandle()))
                                    .placeholder(new PlayerPlaceholderCollection()
                                            .addPlayerPlaceholder(STRINGS[89], getBukkitAPIPlayer().getHandle()))
                        .finish(this.getBukkitAPIPlayer().getHandle())
                        .build());
                // Returning here keeps the queue animation from overwriting the match display.
                return;
            }

            // Only players in the queue list animate.
            if (QueueCommand.QUEUE.contains(this)) {

                // Trace from frame 0, step 1: frames go 1, 2 (step flips to -1), 1, 0 (step flips
                // to 1), 1, 2 and so on, so the text bounces between the three variants.
                queueAnimation += queueAnimationStep;

                switch (queueAnimation) {
                    case 0:
                        actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(STRINGS[70])
                                .withPrefix()
                                .setDefaultActionbar(new PlayerText()
                                        .text(STRINGS[71]).arrow()
                                        .text(STRINGS[72]))
                                .build());
                        break;
                    case 1:
                        actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(STRINGS[67])
                                .withPrefix()
                                .setDefaultActionbar(new PlayerText()
                                        .text(STRINGS[68]).arrow()
                                        .text(STRINGS[69]))
                                .build());
                        break;
                    case 2:
                        actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(STRINGS[64])
                                .withPrefix()
                                .setDefaultActionbar(new PlayerText()
                                        .text(STRINGS[65]).arrow()
                                        .text(STRINGS[66]))
                                .build());
                        break;
                    // Any frame outside 0 to 2 resets frame to 0 and step to 1, then the flip
                    // below still applies because the frame is not 1.
                    default:
                        queueAnimation = 0;
                        queueAnimationStep = 1;
                        break;
                }

                // Frame 1 is the middle of the swing, so the direction changes only at the ends.
                if (queueAnimation != 1) {
                    queueAnimationStep *= -1;
                }
            }
        });

        // Nothing is shown until start; the consumer above is registered first so the first update
        // already uses it.
        actionbar.start();
    }

    /**
     * Clears the whole inventory first so that no match items remain, then fills hotbar slots 0,
     * 3, 5 and 8 with sword, clock, redstone and chest.
     */
    public void giveSpawnInventory() {
        this.getPlayer().getInventory().clear();
        this.getPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.IRON_SWORD)
                .setApiPlayer(this.getBukkitAPIPlayer())
                .setName(STRINGS[50])
                .build());
        this.getPlayer().getInventory().setItem(3, new ItemBuilder(XMaterial.CLOCK)
                .setApiPlayer(this.getBukkitAPIPlayer())
                .setName(
                        STRINGS[51]
                )
                .build());
        this.getPlayer().getInventory().setItem(5, new ItemBuilder(XMaterial.REDSTONE)
                .setApiPlayer(this.getBukkitAPIPlayer())
                .setName(
                        STRINGS[52]
                )
                .build());
        this.getPlayer().getInventory().setItem(8, new ItemBuilder(XMaterial.CHEST)
                .setApiPlayer(this.getBukkitAPIPlayer())
                .setName(
                        STRINGS[53]
                )
                .build());
    }

    public Inventory getDefaultInventory() {
        // The check, the lookup and the store below each use their own table entry as the cache
        // key.
        if (this.getBukkitAPIPlayer().isInventoryCached(STRINGS[54])) {
            return this.getBukkitAPIPlayer().getCachedInventory(STRINGS[55]);
        } else {
            // 9*4 gives a 36-slot inventory with no holder; only slots 0 to 2 are filled.
            Inventory inventory = Bukkit.createInventory(null, 9*4, STRINGS[56]);
            // Slot 0 is a stick with knockback 1, slot 1 an unbreakable iron pickaxe with dig
            // speed 1, slot 2 a full stack of 64 sandstone.
            inventory.setItem(0, new ItemBuilder(XMaterial.STICK)
                    .setApiPlayer(this.getBukkitAPIPlayer())
                    .setName(STRINGS[57])
                    .addEnchantment(XEnchantment.KNOCKBACK, 1)
                    .build());
            inventory.setItem(1, new ItemBuilder(XMaterial.IRON_PICKAXE)
                    .setApiPlayer(this.getBukkitAPIPlayer())
                    .setName(STRINGS[58])
                    .setUnbreakable()
                    .addEnchantment(XEnchantment.DIG_SPEED, 1)
                    .build());
            inventory.setItem(2, new ItemBuilder(XMaterial.SANDSTONE)
                    .setAmount(64)
                    .setApiPlayer(this.getBukkitAPIPlayer())
                    .setName(STRINGS[59])
                    .build());
            // Stored on the player's API object, so later calls return this instance instead of
            // building a new one.
            this.getBukkitAPIPlayer().cacheInventory(STRINGS[60], inventory);
            return inventory;
        }
    }

    public MLGRushPlayer getChallengedPlayer() {
        return challengedPlayer;
    }

    public void setChallengedPlayer(MLGRushPlayer player) {
        this.challengedPlayer = player;
    }

    public int getQueueAnimation() {
        return this.queueAnimation;
    }

    public int getQueueAnimationStep() {
        return this.queueAnimationStep;
    }

    /**
     * Loads once and keeps the result in the field until removeCache or setSettings replaces it.
     */
    public ArenaSettings getSettings() {
        if(settings == null) {
            // Writes the default settings document first when the player has none, so the read
            // below always finds a sub-document.
            if(!this.getServerSettings(STRINGS[0]).exists(STRINGS[1])) {
                this.getServerSettings(STRINGS[2]).update(STRINGS[3], ArenaSettings.DEFAULT.createDocument());
            }
            settings = new ArenaSettings().readFromDocument(this.getServerSettings(STRINGS[4])
                    .getSubDocument(STRINGS[5]));
        }
        return settings;
    }

    /**
     * Throttled: while the delayed-action task is blocked the call does nothing, otherwise it arms
     * the task with 30 and writes the document. The settings field must hold a value here, through
     * getSettings or setSettings.
     */
    public void saveSettings() {
        if(this.getDelayedActionTask(STRINGS[45]).isBlocked()) return;
        this.getDelayedActionTask(STRINGS[46]).use(30L);
        this.getServerSettings(STRINGS[47]).update(STRINGS[48], settings.createDocument());
    }

    /**
     * The next getSettings call reloads from the server settings, so changes not yet passed to
     * saveSettings are lost.
     */
    public void removeCache() {
        this.settings = null;
    }

    public void setSettings(ArenaSettings settings) {
        this.settings = settings;
    }

    public Arena getArena() {
        return arena;
    }

    public void setArena(Arena arena) {
        this.arena = arena;
    }

    /**
     * Fills 101 entries, indices 0 to 100, each decoded by one of the three helpers below; the
     * order of the calls does not matter because each writes its own index.
     */
    private static void loadStrings() {
        STRINGS = new String[101];
        STRINGS[0] = decryptDes("", "");
        STRINGS[1] = decryptDes("", "");
        STRINGS[2] = decryptWithKeyDigest("", "");
        STRINGS[3] = decryptWithKeyDigest("", "");
        STRINGS[4] = decryptDes("", "");
        STRINGS[5] = decryptWithKeyDigest("", "");
        STRINGS[6] = decryptWithKeyDigest("", "");
        STRINGS[7] = decryptDes("", "");
        STRINGS[8] = decryptWithKeyDigest("", "");
        STRINGS[9] = decryptXor("", "");
        STRINGS[10] = decryptXor("", "");
        STRINGS[11] = decryptXor("", "");
        STRINGS[12] = decryptXor("", "");
        STRINGS[13] = decryptXor("", "");
        STRINGS[14] = decryptXor("", "");
        STRINGS[15] = decryptWithKeyDigest("", "");
        STRINGS[16] = decryptWithKeyDigest("", "");
        STRINGS[17] = decryptWithKeyDigest("", "");
        STRINGS[18] = decryptWithKeyDigest("", "");
        STRINGS[19] = decryptWithKeyDigest("", "");
        STRINGS[20] = decryptXor("", "");
        STRINGS[21] = decryptXor("", "");
        STRINGS[22] = decryptXor("", "");
        STRINGS[23] = decryptDes("", "");
        STRINGS[24] = decryptDes("", "");
        STRINGS[25] = decryptDes("", "");
        STRINGS[26] = decryptDes("", "");
        STRINGS[27] = decryptXor("", "");
        STRINGS[28] = decryptWithKeyDigest("", "");
        STRINGS[29] = decryptDes("", "");
        STRINGS[30] = decryptXor("", "");
        STRINGS[31] = decryptDes("", "");
        STRINGS[32] = decryptDes("", "");
        STRINGS[33] = decryptWithKeyDigest("", "");
        STRINGS[34] = decryptDes("", "");
        STRINGS[35] = decryptXor("", "");
        STRINGS[36] = decryptWithKeyDigest("", "");
        STRINGS[37] = decryptDes("", "");
        STRINGS[38] = decryptDes("", "");
        STRINGS[39] = decryptWithKeyDigest("", "");
        STRINGS[40] = decryptWithKeyDigest("", "");
        STRINGS[41] = decryptDes("", "");
        STRINGS[42] = decryptXor("", "");
        STRINGS[43] = decryptDes("", "");
        STRINGS[44] = decryptWithKeyDigest("", "");
        STRINGS[45] = decryptXor("", "");
        STRINGS[46] = decryptXor("", "");
        STRINGS[47] = decryptXor("", "");
        STRINGS[48] = decryptWithKeyDigest("", "");
        STRINGS[49] = decryptDes("", "");
        STRINGS[50] = decryptWithKeyDigest("", "");
        STRINGS[51] = decryptDes("", "");
        STRINGS[52] = decryptXor("", "");
        STRINGS[53] = decryptDes("", "");
        STRINGS[54] = decryptDes("", "");
        STRINGS[55] = decryptDes("", "");
        STRINGS[56] = decryptDes("", "");
        STRINGS[57] = decryptDes("", "");
        STRINGS[58] = decryptXor("", "");
        STRINGS[59] = decryptXor("", "");
        STRINGS[60] = decryptXor("", "");
        STRINGS[61] = decryptDes("", "");
        STRINGS[62] = decryptWithKeyDigest("", "");
        STRINGS[63] = decryptDes("", "");
        STRINGS[64] = decryptDes("", "");
        STRINGS[65] = decryptDes("", "");
        STRINGS[66] = decryptDes("", "");
        STRINGS[67] = decryptWithKeyDigest("", "");
        STRINGS[68] = decryptDes("", "");
        STRINGS[69] = decryptXor("", "");
        STRINGS[70] = decryptDes("", "");
        STRINGS[71] = decryptWithKeyDigest("", "");
        STRINGS[72] = decryptDes("", "");
        STRINGS[73] = decryptXor("", "");
        STRINGS[74] = decryptDes("", "");
        STRINGS[75] = decryptDes("", "");
        STRINGS[76] = decryptDes("", "");
        STRINGS[77] = decryptDes("", "");
        STRINGS[78] = decryptWithKeyDigest("", "");
        STRINGS[79] = decryptXor("", "");
        STRINGS[80] = decryptXor("", "");
        STRINGS[81] = decryptXor("", "");
        STRINGS[82] = decryptDes("", "");
        STRINGS[83] = decryptWithKeyDigest("", "");
        STRINGS[84] = decryptDes("", "");
        STRINGS[85] = decryptXor("", "");
        STRINGS[86] = decryptXor("", "");
        STRINGS[87] = decryptXor("", "");
        STRINGS[88] = decryptWithKeyDigest("", "");
        STRINGS[89] = decryptDes("", "");
        STRINGS[90] = decryptDes("", "");
        STRINGS[91] = decryptWithKeyDigest("", "");
        STRINGS[92] = decryptWithKeyDigest("", "");
        STRINGS[93] = decryptDes("", "");
        STRINGS[94] = decryptXor("", "");
        STRINGS[95] = decryptWithKeyDigest("", "");
        STRINGS[96] = decryptWithKeyDigest("", "");
        STRINGS[97] = decryptDes("", "");
        STRINGS[98] = decryptWithKeyDigest("", "");
        STRINGS[99] = decryptXor("", "");
        STRINGS[100] = decryptDes("", "");
    }

    /**
     * Hashes the key's UTF-8 bytes with a message digest and uses the whole digest as the secret
     * key, then Base64-decodes the input, decrypts it and reads the result as UTF-8. Any exception
     * is printed and null returned.
     */
    private static String decryptWithKeyDigest(String encrypted, String key) {
        try {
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

    private static String decryptDes(String encrypted, String key) {
        try {
            // DES keys are 8 bytes, so Arrays.copyOf keeps only the first 8 bytes of the digest.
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

    /**
     * Base64-decodes the input into a UTF-8 string, then XORs each character with the key
     * character at the same position modulo the key length, so a 3-character key uses key index 1
     * for the fifth character. It has no catch, so invalid Base64 throws IllegalArgumentException
     * out of loadStrings and the class initialiser.
     */
    private static String decryptXor(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder()
                .decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encrypted.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

}
