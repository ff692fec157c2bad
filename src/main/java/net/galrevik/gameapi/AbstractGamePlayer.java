/*
 * Wraps one Bukkit API player with per-match minigame state: a spectator flag, kill streak, damage
 * dealt to each victim, last-kill times, team, free-form data and an Elo hologram. Each new
 * instance registers itself in a static map keyed by UUID. Statistic methods write to the player's
 * statistics under the lower-cased game name, usually taken from the first registered GameAPI. The
 * elo methods compute gains and losses on an async task, then write them and refresh name tag
 * suffixes on the main thread when a league changes. Most IAPIPlayer methods forward to the
 * wrapped BukkitAPIPlayer or its handle.
 */
package net.galrevik.gameapi;

import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.api.player.text.CloudText;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.module.permission.group.IPermissionGroup;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.armorstand.UpdateAbleHologram;
import net.galrevik.gameapi.elo.EloLiga;
import net.galrevik.gameapi.elo.EloUtils;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.modules.archievements.Achievement;
import net.galrevik.modules.archievements.AchievementType;
import net.galrevik.modules.archievements.impl.general.KillStreakAchievement;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.bukkit.nametags.NameTagData;
import net.galrevik.serverapi.utils.common.VerificationObject;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.serverapi.utils.common.settings.ServerSettingsObject;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

import xyz.haoshoku.nick.api.NickAPI;

/**
 * The BukkitAPIPlayer is looked up once in the constructor and kept, so every later call works on
 * that same object. No equals or hashCode is defined here, so the damage and lastKill maps key
 * other players by object identity: two wrappers for one UUID count as different keys.
 */
public class AbstractGamePlayer implements IAPIPlayer {

    /**
     * Registry of wrappers by player UUID. Entries are added only by the constructor, and a second
     * wrapper for the same UUID replaces the first.
     */
    private static HashMap<UUID, AbstractGamePlayer> players = new HashMap<>();

    private final UUID uniqueId;
    private final BukkitAPIPlayer bukkitAPIPlayer;
    /**
     * New players start as spectators until setSpectator is called with false.
     */
    private boolean spectator;
    private boolean troller;
    /**
     * Set by checkGoodGame on the first matching message, so the reward is paid at most once
     * unless setGoodGame clears the flag.
     */
    private boolean goodGame;
    /**
     * Raised by a counted KILLS statistic and reset to zero by DEATHS; setKillStreak also keeps
     * the stored KILL_STREAK record up to date.
     */
    private int killStreak;
    /**
     * Free-form per-player values; getData(key, type) reads them with a cast chosen by the caller.
     */
    private HashMap<String, Object> data;
    /**
     * Running total of damage this player has dealt to each victim; elo passes it to EloUtils when
     * countDamage is true.
     */
    private HashMap<AbstractGamePlayer, Double> damage;
    /**
     * Time in epoch milliseconds when this player last killed each other player, written by
     * addLastKill.
     */
    private HashMap<AbstractGamePlayer, Long> lastKill;
    /**
     * Optional callback run after every counted kill with the streak value that already includes
     * that kill.
     */
    private Consumer<Integer> onKillStreak;
    private Team team;
    /**
     * Built by loadEloHologram, which destroys and replaces any earlier hologram first.
     */
    private UpdateAbleHologram eloHologram;

    /**
     * Starts with empty maps, a zero streak and both extra flags off; the wrapped player is
     * resolved through Core at this point.
     */
    public AbstractGamePlayer(UUID uuid) {
        this.uniqueId = uuid;
        this.bukkitAPIPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(this.uniqueId);
        this.spectator = true;
        this.troller = false;
        this.goodGame = false;
        this.killStreak = 0;
        this.damage = new HashMap<>();
        this.lastKill = new HashMap<>();
        this.data = new HashMap<>();
        // Registration runs after every field is set, so a lookup in the map returns a fully built
        // wrapper.
        players.put(uuid, this);
    }

    /**
     * Returns the registry itself rather than a copy, so a caller's changes affect every later
     * lookup.
     */
    public static HashMap<UUID, AbstractGamePlayer> getPlayers() {
        return players;
    }

    /**
     * Acts only while a GameAPI exists, the phase is RESTARTING and no reward has been paid yet.
     * The message is lower-cased first, so the substring test is case-insensitive. On a match it
     * pays 10 coins, sends a prefixed message and plays the level-up sound.
     */
    public void checkGoodGame(String message) {
        if (!GameAPI.hasGameApi()) return;
        if (!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.RESTARTING)) return;
        if (this.goodGame) return;
        message = message.toLowerCase();

        // Any one of the five decrypted or decoded strings appearing anywhere in the message
        // counts as a match; with none present the method returns without changing state.
        if (!(message.contains(decryptAes("", "")) ||
                message.contains(decryptAes("", "")) ||
                message.contains(decryptDes("", "")) ||
                message.contains(decodeXor("", "")) ||
                message.contains(decryptDes("", "")))) {
            return;
        }

        // The flag is set before the reward is paid, so any later message in the same phase
        // returns at the goodGame check.
        this.goodGame = true;

        this.getBukkitAPIPlayer().addCoins(10);
        this.sendMessage(this.getPrefix() + decryptAes("", ""));
        this.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
    }

    /**
     * Returns 0 for a victim this player never damaged.
     */
    public double getDamage(AbstractGamePlayer victim) {
        return this.damage.getOrDefault(victim, 0D);
    }

    /**
     * Adds to the stored total instead of replacing it, e.g. hits of 4.0 and 2.5 leave 6.5 for
     * that victim.
     */
    public void addDamage(AbstractGamePlayer victim, double damage) {
        double damageGiven = this.damage.getOrDefault(victim, 0D) + damage;
        this.damage.put(victim, damageGiven);
    }

    /**
     * Adds 1 of the given type for every StatisticsDuration under the lower-cased name of the
     * first registered API, and skips troll games. Some types then trigger more work in the switch
     * below.
     */
    public void addStatistics(StatisticsType statisticsType) {
        if (GameAPI.getGameApi().isTrollGame()) return;
        if (!GameAPI.hasGameApi()) return;

        this.getBukkitAPIPlayer().getStatistics().add(GameAPI.getApis().get(0).getGameName().toLowerCase(),
                1, statisticsType, Arrays.asList(StatisticsDuration.values()));

        // KILLS also raises the streak, feeds the kill-streak achievement, runs onKillStreak and
        // adds 3 POINTS; DEATHS resets the streak; WINS adds 7 POINTS; every other type gets only
        // the +1 above.
        switch (statisticsType) {
            case KILLS:

                // Goes through setKillStreak, not the field, so the stored KILL_STREAK record can
                // rise along with the streak.
                this.setKillStreak(this.getKillStreak() + 1);

                KillStreakAchievement achievement = (KillStreakAchievement) Achievement.getAchievement(AchievementType.STATISTICS_KILL_STREAK);
                achievement.addKillStreak(bukkitAPIPlayer);

                // Runs after the increment, so on the third kill in a row the callback receives 3.
                if (this.onKillStreak != null) this.onKillStreak.accept(this.getKillStreak());

                this.getBukkitAPIPlayer().getStatistics().add(GameAPI.getApis().get(0).getGameName().toLowerCase(),
                        3, StatisticsType.POINTS, Arrays.asList(StatisticsDuration.values()));
                break;
            case DEATHS:
                setKillStreak(0);
                break;
            case WINS:
                this.getBukkitAPIPlayer().getStatistics().add(GameAPI.getApis().get(0).getGameName().toLowerCase(),
                        7, StatisticsType.POINTS, Arrays.asList(StatisticsDuration.values()));
                break;

        }
    }

    /**
     * Adds the given points for every duration, but takes the game name from getGameApi() rather
     * than from the first entry of getApis().
     */
    public void addStatisticsPoints(int points) {

        this.getBukkitAPIPlayer().getStatistics().add(GameAPI.getGameApi().getGameName().toLowerCase(),
                points, StatisticsType.POINTS, Arrays.asList(StatisticsDuration.values()));
    }

    /**
     * Does nothing when no API is registered; otherwise subtracts 1 of the type for every
     * duration.
     */
    public void removeStatistics(StatisticsType statisticsType) {
        if (GameAPI.getApis().size() == 0) return;
        this.getBukkitAPIPlayer().getStatistics().remove(GameAPI.getApis().get(0).getGameName().toLowerCase(),
                1, statisticsType, Arrays.asList(StatisticsDuration.values()));
    }

    /**
     * Uses the defaults: no chat announcement, stored damage counted, and the victim loses Elo.
     */
    public void elo(AbstractGamePlayer victim) {
        this.elo(victim, false, true, true, null);
    }

    /**
     * Same defaults as the one-argument form, with announce chosen by the caller.
     */
    public void elo(AbstractGamePlayer victim, boolean announce) {
        this.elo(victim, announce, true, true, null);
    }

    /**
     * Same as the full form without a callback.
     */
    public void elo(AbstractGamePlayer victim, boolean announce, boolean countDamage, boolean loose) {
        this.elo(victim, announce, countDamage, loose, null);
    }

    /**
     * Runs only in ranked, non-troll games. With countDamage false, -1 goes to EloUtils instead of
     * the stored damage. With loose false, no loss is computed and deathElo stays -1. The optional
     * callback receives the attacker's gain.
     */
    public void elo(AbstractGamePlayer victim, boolean announce, boolean countDamage, boolean loose, Consumer<Integer> callback) {
        if (!GameAPI.getGameApi().isRanked()) return;
        if (GameAPI.getGameApi().isTrollGame()) return;

        double damage;
        if (countDamage) damage = this.getDamage(victim);
        else damage = -1;

        // The lambda can capture only an effectively final local, so the damage chosen above is
        // copied into one.
        double finalDamage = damage;
        // The EloUtils calculations, the announcements and the callback run on this async task;
        // the statistic writes and name tag updates are handed back to the main thread through
        // runTask.
        Core.getInstance().runTaskAsync(() -> {
            int killElo = EloUtils.killElo(this, victim, StatisticsDuration.ALL, finalDamage);
            int deathElo;
            if (loose)
                deathElo = EloUtils.deathElo(victim, this, StatisticsDuration.ALL, finalDamage);
            else deathElo = -1;

            if (announce) {
                this.sendMessage(this.getPrefix() + decryptAes("", "") + killElo + decodeXor("", ""));
                // The victim gets a message only when a loss was actually computed, i.e. when
                // loose was true.
                if (deathElo != -1) {
                    victim.sendMessage(victim.getPrefix() + decryptAes("", "") + deathElo + decodeXor("", ""));
                }
            }
            // Runs on the async thread before the new Elo is written, so reading statistics inside
            // the callback still shows the old values.
            if (callback != null) callback.accept(killElo);
            Core.getInstance().runTask(() -> {

                // Leagues are read before the writes so that a change of league can be detected
                // right after them.
                EloLiga ligaAttacker = this.getEloLiga();
                EloLiga ligaVictim = victim.getEloLiga();

                this.getStatistics().add(GameAPI.getGameApi().getGameName().toLowerCase(), killElo, StatisticsType.ELO, StatisticsDuration.ALL);
                victim.getStatistics().remove(GameAPI.getGameApi().getGameName().toLowerCase(), deathElo, StatisticsType.ELO, StatisticsDuration.ALL);

                // Name tags are rebuilt only when the attacker has moved into another league and
                // currently shows a tag.
                if (this.getEloLiga() != ligaAttacker) {
                    if (this.getBukkitAPIPlayer().getNameTag().hasTag()) {

                        NameTagData data = this.getBukkitAPIPlayer().getNameTag().getRealNameTagData();
                        NameTagData dataFake = this.getBukkitAPIPlayer().getNameTag().getFakeNameTagData();

                        // For a team member, a real tag equal to the team's tag data is left as it
                        // is; only a tag that differs gets the default suffix.
                        if (this.isInTeam()) {
                            if (!data.equals(this.getTeam().getNameTagData(this))) {
                                // Real and fake tag data both get the suffix, so players who see
                                // the nick and players who see the real name show the same league.
                                data.setSuffix(this.getBukkitAPIPlayer().getNameTag().getDefaultSuffix());
                                dataFake.setSuffix(this.getBukkitAPIPlayer().getNameTag().getDefaultSuffix());

                                // Without a nick, one update goes to every online player.
                                if (!this.getBukkitAPIPlayer().getHandle().isNicked()) {
                                    this.getBukkitAPIPlayer().getNameTag().setTag(data, Bukkit.getOnlinePlayers(), true, true);
                                } else {
                                    // With a nick, online players on the nick bypass list get the
                                    // real tag data and everyone else gets the fake data.
                                    List<Player> send = new ArrayList<>(Bukkit.getOnlinePlayers());
                                    List<Player> nicked = new ArrayList<>();
                                    List<UUID> bypassList = NickAPI.getBypassList(this.getPlayer());
                                    // Iterates over a copy so that removing players from send
                                    // inside the loop cannot break the iteration.
                                    for (Player player : new ArrayList<>(send)) {
                                        if (bypassList.contains(player.getUniqueId())) {
                                            nicked.add(player);
                                            send.remove(player);
                                        }
                                    }

                                    this.getBukkitAPIPlayer().getNameTag().setTag(dataFake, send, false, false);
                                    this.getBukkitAPIPlayer().getNameTag().setTag(data, nicked, true, false);
                                }
                            }

                        } else {
                            // Outside a team, the suffix is always reset and pushed in the same
                            // nick-aware way as above.
                            data.setSuffix(this.getBukkitAPIPlayer().getNameTag().getDefaultSuffix());
                            dataFake.setSuffix(this.getBukkitAPIPlayer().getNameTag().getDefaultSuffix());

                            if (!this.getBukkitAPIPlayer().getHandle().isNicked()) {
                                this.getBukkitAPIPlayer().getNameTag().setTag(data, Bukkit.getOnlinePlayers(), true, true);
                            } else {
                                List<Player> send = new ArrayList<>(Bukkit.getOnlinePlayers());
                                List<Player> nicked = new ArrayList<>();
                                List<UUID> bypassList = NickAPI.getBypassList(this.getPlayer());
                                for (Player p : new ArrayList<>(send)) {
                                    if (bypassList.contains(p.getUniqueId())) {
                                        nicked.add(p);
                                        send.remove(p);
                                    }
                                }
                                this.getBukkitAPIPlayer().getNameTag().setTag(dataFake, send, false, false);
                                this.getBukkitAPIPlayer().getNameTag().setTag(data, nicked, true, false);
                            }
                        }

                        //Update Display, after nametag-package update
                        Core.getInstance().runTaskLater(() -> {
                            this.getBukkitAPIPlayer().getNameTag().updateDisplay();
                        }, 5);
                    }
                }

                // The victim's tag is touched only when a positive loss was computed, so the -1
                // from loose being false skips this block.
                if (deathElo > 0) {
                    if (victim.getEloLiga() != ligaVictim) {

                        if (victim.getBukkitAPIPlayer().getNameTag().hasTag()) {

                            NameTagData data = victim.getBukkitAPIPlayer().getNameTag().getRealNameTagData();
                            NameTagData dataFake = victim.getBukkitAPIPlayer().getNameTag().getFakeNameTagData();

                            // Mirrors the attacker's handling, using the victim's own team, nick
                            // state and bypass list.
                            if (victim.isInTeam()) {
                                if (!data.equals(victim.getTeam().getNameTagData(victim))) {
                                    data.setSuffix(victim.getBukkitAPIPlayer().getNameTag().getDefaultSuffix());
                                    dataFake.setSuffix(victim.getBukkitAPIPlayer().getNameTag().getDefaultSuffix());

                                    if (!victim.getBukkitAPIPlayer().getHandle().isNicked()) {
                                        victim.getBukkitAPIPlayer().getNameTag().setTag(data, Bukkit.getOnlinePlayers(), true, true);
                                    } else {
                                        List<Player> send = new ArrayList<>(Bukkit.getOnlinePlayers());
                                        List<Player> nicked = new ArrayList<>();
                                        List<UUID> bypassList = NickAPI.getBypassList(victim.getPlayer());
                                        for (Player player : new ArrayList<>(send)) {
                                            if (bypassList.contains(player.getUniqueId())) {
                                                nicked.add(player);
                                                send.remove(player);
                                            }
                                        }

                                        victim.getBukkitAPIPlayer().getNameTag().setTag(dataFake, send, false, false);
                                        victim.getBukkitAPIPlayer().getNameTag().setTag(data, nicked, true, false);
                                    }
                                }

                            } else {
                                data.setSuffix(victim.getBukkitAPIPlayer().getNameTag().getDefaultSuffix());
                                dataFake.setSuffix(victim.getBukkitAPIPlayer().getNameTag().getDefaultSuffix());

                                if (!victim.getBukkitAPIPlayer().getHandle().isNicked()) {
                                    victim.getBukkitAPIPlayer().getNameTag().setTag(data, Bukkit.getOnlinePlayers(), true, true);
                                } else {
                                    List<Player> send = new ArrayList<>(Bukkit.getOnlinePlayers());
                                    List<Player> nicked = new ArrayList<>();
                                    List<UUID> bypassList = NickAPI.getBypassList(victim.getPlayer());
                                    for (Player p : new ArrayList<>(send)) {
                                        if (bypassList.contains(p.getUniqueId())) {
                                            nicked.add(p);
                                            send.remove(p);
                                        }
                                    }
                                    victim.getBukkitAPIPlayer().getNameTag().setTag(dataFake, send, false, false);
                                    victim.getBukkitAPIPlayer().getNameTag().setTag(data, nicked, true, false);
                                }
                            }

                            //Update Display, after nametag-package update
                            Core.getInstance().runTaskLater(() -> {
                                victim.getBukkitAPIPlayer().getNameTag().updateDisplay();
                            }, 5);
                        }
                    }
                }

            });
        });

    }

    /**
     * Maps the all-time ELO statistic to a league. The value is cast to Integer, so it must be
     * stored as one or a ClassCastException is thrown.
     */
    public EloLiga getEloLiga() {
        return EloLiga.getLiga((Integer) this.getStatistics(StatisticsType.ELO, StatisticsDuration.ALL));
    }

    /**
     * Reads the statistic under the name from getGameApi(), not from the first entry of getApis().
     */
    public Object getStatistics(StatisticsType type, StatisticsDuration duration) {
        return this.getBukkitAPIPlayer().getStatistics().get(GameAPI.getGameApi().getGameName().toLowerCase(), type, duration);
    }

    /**
     * Changes mode without giving items or changing the name tag.
     */
    public void setSpectator(boolean spectator) {
        setSpectator(spectator, false, false);
    }

    /**
     * With onlyFlag true only the field changes; otherwise this runs the same full mode change as
     * the one-argument form.
     */
    public void setSpectator(boolean spectator, boolean onlyFlag) {
        this.spectator = spectator;
        if (onlyFlag) return;
        setSpectator(spectator);
    }

    /**
     * Sets the flag, then optionally the spectator name tag and the hotbar items, always calls
     * hideSpectators, and finally applies spectator or player movement settings. Each step that
     * needs the Bukkit player is skipped while getPlayer returns null.
     */
    public void setSpectator(boolean spectator, boolean items, boolean nameTag) {
        this.spectator = spectator;
        if (nameTag) this.setSpectatorNameTag();

        // Clears the inventory and places the compass in slot 0, the next-round item in slot 4 and
        // the leave item in slot 8.
        if (items && this.getPlayer() != null) {
            this.getPlayer().getInventory().clear();
            this.getPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.COMPASS).setApiPlayer(this.getBukkitAPIPlayer()).setName(decryptDes("", "")).build());
            this.setNextRoundItem();
            this.setLeaveItem();
        }

        // Runs both when entering and when leaving spectator mode, so visibility is recomputed
        // either way.
        GameAPI.getGameApi().hideSpectators();

        // Spectators are put in adventure mode with flight on, healed to max health and cleared of
        // every potion effect, then teleported to the current map's creator location when that
        // exists.
        if (spectator) {

            if (this.getPlayer() != null) {
                this.getPlayer().setGameMode(GameMode.ADVENTURE);
                this.getPlayer().setAllowFlight(true);
                this.getPlayer().setFlying(true);
                this.getPlayer().setHealth(this.getPlayer().getMaxHealth());
                this.getPlayer().getActivePotionEffects()
                        .forEach(potionEffect -> this.getPlayer().removePotionEffect(potionEffect.getType()));

                // Teleports only when a current map exists, it has creator locations under index
                // 0, and those contain the decoded key.
                if (GameAPI.getGameApi().getCurrentMap() != null)
                    if (GameAPI.getGameApi().getCurrentMap().getCreatorLocations().containsKey(0)) {
                        if (GameAPI.getGameApi().getCurrentMap().getCreatorLocations().get(0).containsKey(decodeXor("", ""))) {
                            this.bukkitAPIPlayer.getPlayer().teleport(GameAPI.getGameApi().getCurrentMap().getDefaultCreatorLocation(decryptDes("", "")));
                        }
                    }

                // A nicked spectator's hidden-player list is reloaded before NickAPI hides those
                // players from them.
                if (this.getBukkitAPIPlayer().getHandle().isNicked()) {
                    this.getBukkitAPIPlayer().reloadNickedHideList();
                    NickAPI.hidePlayer(this.getPlayer(), this.getBukkitAPIPlayer().getToHideNicked());
                }
            }
        } else {
            // Leaving spectator mode only turns flight off; the game mode is left as it was.
            if (this.getPlayer() != null) {
                this.getPlayer().setAllowFlight(false);
                this.getPlayer().setFlying(false);
            }
        }
    }

    /**
     * Any existing hologram is destroyed first, so calling this again never leaves two holograms.
     * A new one is built only in ranked games.
     */
    public void loadEloHologram() {
        if (this.eloHologram != null) {
            this.eloHologram.destroy(this.getPlayer(), this.isOnline());
            this.eloHologram = null;
        }

        if (GameAPI.getGameApi().isRanked()) {

            Location location;
            // Without a configured location, the hologram sits 3.1 blocks above creator location 0
            // of the named map for the current game style.
            if (GameAPI.getGameApi().getEloLigenHologramLocation() == null) {
                location = GameAPI.getGameApi().getMapAdapter().getMap(decodeXor("", ""), GameAPI.getGameApi().getGame().getGameStyle()).getCreatorLocation(0, decodeXor("", "")).add(0, 3.1, 0);
            } else {
                location = GameAPI.getGameApi().getEloLigenHologramLocation();
            }

            // The initial lines are the league info; the two extra lines are appended after the
            // update callback is registered, so the first display has the same layout the callback
            // rebuilds.
            this.eloHologram = new UpdateAbleHologram(this.bukkitAPIPlayer, location, EloLiga.getLigenInfo(this.getEloLiga()));
            // On each refresh the lines are cleared and rebuilt from the current league and
            // all-time Elo.
            this.eloHologram.update(() -> {
                this.eloHologram.getLines().clear();
                this.eloHologram.getLines().addAll(EloLiga.getLigenInfo(this.getEloLiga()));
                this.eloHologram.getLines().add(decodeXor("", ""));
                this.eloHologram.getLines().add(decryptAes("", "") + this.bukkitAPIPlayer.getHandle().getArrow() + decryptDes("", "") + this.getStatistics(StatisticsType.ELO, StatisticsDuration.ALL) + this.getEloLiga().getSuffix());
            });
            this.eloHologram.getLines().add(decodeXor("", ""));
            this.eloHologram.getLines().add(decryptAes("", "") + this.bukkitAPIPlayer.getHandle().getArrow() + decryptDes("", "") + this.getStatistics(StatisticsType.ELO, StatisticsDuration.ALL) + this.getEloLiga().getSuffix());
            this.eloHologram.display(this.bukkitAPIPlayer.getPlayer());
        }
    }

    public UpdateAbleHologram getEloHologram() {
        return eloHologram;
    }

    public void setEloHologram(UpdateAbleHologram eloHologram) {
        this.eloHologram = eloHologram;
    }

    /**
     * Stores the current time in milliseconds, overwriting any earlier kill of the same player.
     */
    public void addLastKill(AbstractGamePlayer player) {
        this.lastKill.put(player, System.currentTimeMillis());
    }

    /**
     * Returns -1 when this player has never killed the given player.
     */
    public long getLastKill(AbstractGamePlayer player) {
        return this.lastKill.getOrDefault(player, -1L);
    }

    /**
     * Returns the live map, so edits by the caller change this player's state.
     */
    public HashMap<AbstractGamePlayer, Long> getLastKill() {
        return lastKill;
    }

    public void setLastKill(HashMap<AbstractGamePlayer, Long> lastKill) {
        this.lastKill = lastKill;
    }

    /**
     * Returns the live map that addDamage writes to.
     */
    public HashMap<AbstractGamePlayer, Double> getDamage() {
        return damage;
    }

    public void setDamage(HashMap<AbstractGamePlayer, Double> damage) {
        this.damage = damage;
    }

    public int getKillStreak() {
        return killStreak;
    }

    /**
     * Sets the field, then raises the stored KILL_STREAK record for each duration whose stored
     * value is lower, e.g. stored 5 and streak 6 gives 6. Setting 0 never lowers a record. Skipped
     * when no API is registered or the first API does not track KILL_STREAK.
     */
    public void setKillStreak(int killStreak) {
        this.killStreak = killStreak;
        if (GameAPI.getApis().size() == 0) return;
        if (!GameAPI.getApis().get(0).getStatisticsTypes().contains(StatisticsType.KILL_STREAK)) return;
        for (StatisticsDuration statisticsDuration : StatisticsDuration.values()) {
            // The stored value is cast to int, so it must be held as an Integer.
            int kills = (int) this.getBukkitAPIPlayer().getStatistics().get(GameAPI.getApis().get(0).getGameName().toLowerCase(), StatisticsType.KILL_STREAK, statisticsDuration);
            if (kills < killStreak)
                this.getBukkitAPIPlayer().getStatistics().set(GameAPI.getApis().get(0).getGameName().toLowerCase(), killStreak, StatisticsType.KILL_STREAK, statisticsDuration);
        }
    }

    public Consumer<Integer> getOnKillStreak() {
        return onKillStreak;
    }

    public void setOnKillStreak(Consumer<Integer> onKillStreak) {
        this.onKillStreak = onKillStreak;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    /**
     * Same test as isInTeam.
     */
    public boolean hasTeam() {
        return this.team != null;
    }

    public boolean isInTeam() {
        return this.team != null;
    }

    public BukkitAPIPlayer getBukkitAPIPlayer() {
        return bukkitAPIPlayer;
    }

    /**
     * From here the IAPIPlayer methods mostly forward to the wrapped BukkitAPIPlayer or to its
     * handle, without state of their own.
     */
    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getShortUniqueId() {
        return this.bukkitAPIPlayer.getShortUniqueId();
    }

    public Player getPlayer() {
        return bukkitAPIPlayer.getPlayer();
    }

    public boolean isSpectator() {
        return spectator;
    }

    @Override
    public String getName() {
        return this.bukkitAPIPlayer.getName();
    }

    @Override
    public boolean isConsole() {
        return this.getBukkitAPIPlayer().isConsole();
    }

    @Override
    public boolean isOnline() {
        return this.bukkitAPIPlayer.isOnline();
    }

    @Override
    public int getCoins() {
        return this.bukkitAPIPlayer.getHandle().getCoins();
    }

    @Override
    public void setCoins(int coins) {
        this.bukkitAPIPlayer.getHandle().setCoins(coins);
    }

    @Override
    public void addCoins(int amount) {
        this.bukkitAPIPlayer.getHandle().addCoins(amount);
    }

    @Override
    public void removeCoins(int amount) {
        this.bukkitAPIPlayer.getHandle().removeCoins(amount);
    }

    @Override
    public Friends getFriends() {
        return this.bukkitAPIPlayer.getHandle().getFriends();
    }

    @Override
    public Clan getClan() {
        return this.bukkitAPIPlayer.getHandle().getClan();
    }

    @Override
    public boolean isInClan() {
        return this.bukkitAPIPlayer.getHandle().isInClan();
    }

    @Override
    public String getDisplayName() {
        return this.bukkitAPIPlayer.getDisplayName();
    }

    @Override
    public String getDisplayName(BukkitAPIPlayer bukkitAPIPlayer) {
        return this.bukkitAPIPlayer.getDisplayName(bukkitAPIPlayer);
    }

    @Override
    public Statistics getStatistics() {
        return this.bukkitAPIPlayer.getHandle().getStatistics();
    }

    @Override
    public void sendLobby() {
        this.getBukkitAPIPlayer().sendLobby();
    }

    @Override
    public boolean isNicked() {
        return this.getBukkitAPIPlayer().isNicked();
    }

    @Override
    public void setNicked(boolean nicked, boolean force) {
        this.getBukkitAPIPlayer().setNicked(nicked, force);
    }

    @Override
    public void getOfflineCloudPlayer(Consumer<IOfflineCloudPlayer> consumer) {
        this.bukkitAPIPlayer.getOfflineCloudPlayer(consumer);
    }

    @Override
    public void getCloudPlayer(Consumer<ICloudPlayer> consumer) {
        this.bukkitAPIPlayer.getCloudPlayer(consumer);
    }

    @Override
    public ICloudService getServer() {
        return this.getBukkitAPIPlayer().getServer();
    }

    @Override
    public ProxiedAPIPlayer bungee() {
        return this.getBukkitAPIPlayer().bungee();
    }

    @Override
    public BukkitAPIPlayer bukkit() {
        return this.getBukkitAPIPlayer();
    }

    @Override
    public void updateNickProfile() {
        this.getBukkitAPIPlayer().updateNickProfile();
    }

    @Override
    public boolean isAutoNickEnabled() {
        return this.getBukkitAPIPlayer().isAutoNickEnabled();
    }

    @Override
    public void setAutoNick(boolean enabled, boolean reloadList) {
        this.getBukkitAPIPlayer().setAutoNick(enabled, reloadList);
    }

    @Override
    public ICloudPlayer getCachedCloudPlayer() {
        return this.getBukkitAPIPlayer().getCachedCloudPlayer();
    }

    @Override
    public ICloudPlayer getCloudPlayer() {
        return this.bukkitAPIPlayer.getCloudPlayer();
    }

    @Override
    public void getPermissionPlayer(Consumer<IPermissionPlayer> consumer) {
        this.getBukkitAPIPlayer().getPermissionPlayer(consumer);
    }

    @Override
    public IPermissionPlayer getCachedPermissionPlayer() {
        return this.bukkitAPIPlayer.getHandle().getCachedPermissionPlayer();
    }

    @Override
    public void getPermissionGroup(Consumer<IPermissionGroup> consumer) {
        this.getBukkitAPIPlayer().getPermissionGroup(consumer);
    }

    @Override
    public IPermissionGroup getCachedPermissionGroup() {
        return this.bukkitAPIPlayer.getHandle().getCachedPermissionGroup();
    }

    @Override
    public void hasOfflinePermission(String s, Consumer<Boolean> consumer) {
        this.getBukkitAPIPlayer().hasOfflinePermission(s, consumer);
    }

    @Override
    public String getPrefix() {
        return this.bukkitAPIPlayer.getPrefix();
    }

    @Override
    public void sendMessage(String message) {
        this.bukkitAPIPlayer.sendMessage(message);
    }

    @Override
    public void sendMessages(List<String> messages) {
        // Sends each message in list order through sendMessage.
        messages.forEach(this::sendMessage);
    }

    @Override
    public void sendCloudText(CloudText text) {
        this.getBukkitAPIPlayer().sendCloudText(text);
    }

    @Override
    public void sendNoPermissionMessage() {
        this.bukkitAPIPlayer.sendNoPermissionMessage();
    }

    @Override
    public void sendUsage(String commandLabel) {
        this.getBukkitAPIPlayer().sendUsage(commandLabel);
    }

    @Override
    public String replacePlaceholder(String input) {
        return this.bukkitAPIPlayer.replacePlaceholder(input);
    }

    @Override
    public boolean hasPermission(String permission) {
        return this.bukkitAPIPlayer.getHandle().hasPermission(permission);
    }

    @Override
    public Language getLanguage() {
        return this.bukkitAPIPlayer.getLanguage();
    }

    @Override
    public void connect(String name) {
        this.bukkitAPIPlayer.getHandle().connect(name);
    }

    @Override
    public void connect(ICloudService service) {
        this.bukkitAPIPlayer.getHandle().connect(service);
    }

    @Override
    public List<ICloudService> getOtherConnectedServices() {
        return this.bukkitAPIPlayer.getHandle().getOtherConnectedServices();
    }

    @Override
    public String getColor1() {
        return this.bukkitAPIPlayer.getColor2();
    }

    @Override
    public String getColor2() {
        return this.bukkitAPIPlayer.getColor1();
    }

    @Override
    public ICloudService getProxy() {
        return this.getBukkitAPIPlayer().getProxy();
    }

    @Override
    public String getServerName() {
        return this.getBukkitAPIPlayer().getServerName();
    }

    @Override
    public DelayedActionTask getDelayedActionTask(String name) {
        return this.bukkitAPIPlayer.getHandle().getDelayedActionTask(name);
    }

    @Override
    public VerificationObject getVerification(VerificationType type) {
        return null;
    }

    @Override
    public ServerSettingsObject getServerSettings(String settingsGroup) {
        return this.getBukkitAPIPlayer().getServerSettings(settingsGroup);
    }

    public boolean isTroller() {
        return troller;
    }

    public void setTroller(boolean troller) {
        this.troller = troller;
    }

    public boolean isGoodGame() {
        return goodGame;
    }

    public void setGoodGame(boolean goodGame) {
        this.goodGame = goodGame;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    /**
     * The type argument only fixes T; the cast is unchecked, so a wrong type fails with
     * ClassCastException where the caller uses the value. A missing key returns null.
     */
    public <T> T getData(String key, Class<T> type) {
        return (T) this.data.get(key);
    }

    /**
     * Applies the spectator tag from Team. Without a nick all online players get it with both
     * flags true; with a nick, players on the bypass list get it with the first flag true and all
     * others with it false.
     */
    public void setSpectatorNameTag() {

        if (!this.getBukkitAPIPlayer().getHandle().isNicked()) {
            this.getBukkitAPIPlayer().getNameTag().setTag(Team.getSpectatorNameTagData(this), Bukkit.getOnlinePlayers(), true, true);
        } else {
            // players on the nick bypass list are split off and get their own tag update
            List<Player> send = new ArrayList<>(Bukkit.getOnlinePlayers());
            List<Player> nicked = new ArrayList<>();
            List<UUID> bypassList = NickAPI.getBypassList(this.getPlayer());
            for (Player p : new ArrayList<>(send)) {
                if (bypassList.contains(p.getUniqueId())) {
                    nicked.add(p);
                    send.remove(p);
                }
            }
            this.getBukkitAPIPlayer().getNameTag().setTag(Team.getSpectatorNameTagData(this), nicked, true, false);
            this.getBukkitAPIPlayer().getNameTag().setTag(Team.getSpectatorNameTagData(this), send, false, false);
        }
    }

    /**
     * Needs the player to be online, since getPlayer is used directly.
     */
    public void teleport(Location location) {
        this.getPlayer().teleport(location);
    }

    /**
     * Overwrites the value for a single duration under the first API's game name; does nothing
     * when no API is registered.
     */
    public void setStatistics(StatisticsType type, Object object, StatisticsDuration duration) {
        if (GameAPI.getApis().size() == 0) return;
        this.getBukkitAPIPlayer().getStatistics().set(GameAPI.getApis().get(0).getGameName().toLowerCase(), object, type, duration);
    }

    /**
     * Resets every statistic type the first API tracks for the given duration.
     */
    public void resetStatistics(StatisticsDuration duration) {
        if (GameAPI.getApis().size() == 0) return;
        this.getBukkitAPIPlayer().getStatistics().reset(GameAPI.getApis().get(0).getGameName().toLowerCase(), GameAPI.getApis().get(0).getStatisticsTypes(), duration);
    }

    /**
     * Opens the spectate menu without an extra click handler.
     */
    public void openSpectateInventory() {
        openSpectateInventory(null);
    }

    /**
     * Builds a searchable paged inventory of head items for the alive players on the async step of
     * the task chain, then resorts it and opens page 1 on the sync step. Each click runs the
     * caller's handler first.
     */
    public void openSpectateInventory(Consumer<InventoryClickEvent> onPlayerClick) {
        PageInventory inventory = new PageInventory(this.getBukkitAPIPlayer(), decodeXor("", ""));
        inventory.setAllowSearch(true);

        this.getBukkitAPIPlayer().getTaskChain()
                .asyncFirst(() -> {
                    for (AbstractGamePlayer alivePlayer : GameAPI.getGameApi().getAlive()) {
                        inventory.addItem(new ItemBuilder(alivePlayer.getBukkitAPIPlayer().getHead()).setApiPlayer(this.getBukkitAPIPlayer()).setName(alivePlayer.getName()).build(), inventoryClickEvent -> {

                            if (onPlayerClick != null) {
                                onPlayerClick.accept(inventoryClickEvent);
                            }

                            // Checked at click time because the target may have become a spectator
                            // after the menu was built; in that case the menu closes with a
                            // message and no teleport happens.
                            if (alivePlayer.isSpectator()) {
                                this.getPlayer().closeInventory();
                                this.sendMessage(this.getPrefix() + decryptDes("", ""));
                                return;
                            }

                            this.getPlayer().closeInventory();
                            // Teleports to where the target is at the moment of the click, not
                            // when the menu was built.
                            this.getPlayer().teleport(alivePlayer.getPlayer().getLocation());
                        });
                    }
                    return inventory;
                }).syncLast(object -> {
            // Sorting happens once on the main thread after all items were added, before the first
            // page is shown.
            PageInventory inv = object;
            inv.resort();
            inv.open(1);
        }).execute();
    }

    /**
     * Gives the start item only if the player has the permission.
     */
    public boolean giveStartItem(int slot) {
        return this.giveStartItem(slot, false);
    }

    /**
     * Without force the player needs the permission; returns whether the item was placed in the
     * given slot.
     */
    public boolean giveStartItem(int slot, boolean force) {
        if (!this.hasPermission(decryptDes("", "")) && !force) return false;
        this.getPlayer().getInventory().setItem(slot, new ItemBuilder(XMaterial.NETHER_STAR).setApiPlayer(this.getBukkitAPIPlayer()).setName(decryptAes("", "")).build());
        return true;
    }

    /**
     * Always slot 4, the slot that setSpectator fills between the compass and the leave item.
     */
    public void setNextRoundItem() {
        this.getPlayer().getInventory().setItem(4, new ItemBuilder(XMaterial.SLIME_BALL).setApiPlayer(this.getBukkitAPIPlayer()).setName(decryptDes("", "")).build());
    }

    /**
     * Always slot 8, the last hotbar slot.
     */
    public void setLeaveItem() {
        this.getPlayer().getInventory().setItem(8, new ItemBuilder(ItemHead.ARROW_RIGHT.getItemStack()).setApiPlayer(this.getBukkitAPIPlayer()).setName(decryptAes("", "")).build());
    }

    /**
     * Hashes the UTF-8 secret with a MessageDigest to form the key bytes, Base64-decodes the input
     * and decrypts it. Any failure prints the stack trace and returns null.
     */
    private static String decryptAes(String encryptedData, String secret) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String encryptedData, String secret) {
        try {
            // A DES key takes 8 bytes, so the digest is cut to its first 8 bytes with
            // Arrays.copyOf.
            SecretKeySpec key2 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key2);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length. With a 3-character key, characters 0, 3 and 6 all
     * use key[0]. Bad Base64 is not caught and throws IllegalArgumentException.
     */
    private static String decodeXor(String encryptedData, String secret) {
        encryptedData = new String(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);

        StringBuilder result = new StringBuilder();
        char[] key = secret.toCharArray();
        for (int i = 0, j = 0; i < encryptedData.toCharArray().length; i++) {
            result.append((char) (encryptedData.toCharArray()[i] ^ key[j % key.length]));
            j++;
        }
        return result.toString();
    }
}
