/*
 * Reacts to server events for a running game: it records player-versus-player damage, gives
 * joining players a lobby or spectator role by the current phase, clears damage, vote and Elo
 * state when players quit or die, and restricts what spectators can do. Armor-stand hits and
 * right-clicks are routed to InteractArmorStand instances through two instance fields that
 * remember matched and unmatched entities. Chunk loads rebind stored armor-stand references to the
 * loaded entities. Most handlers return early unless GameAPI.hasGameApi() is true. Texts for
 * messages, permissions and map-name checks come from a static array filled by three private
 * decoding helpers when the class loads.
 */
package net.galrevik.gameapi.handler;

import de.tr7zw.nbtapi.NBTItem;

import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.service.ServiceState;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.GameStyle;
import net.galrevik.gameapi.armorstand.InteractArmorStand;
import net.galrevik.gameapi.armorstand.StatisticsHologram;
import net.galrevik.gameapi.armorstand.servercounter.ArmorStandServerCounter;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.event.MapMarkerScannedEvent;
import net.galrevik.gameapi.map.voting.MapVoting;
import net.galrevik.gameapi.statistics.StatisticsArmorStand;
import net.galrevik.gameapi.statistics.TopStatistics;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.games.replay.ReplayServer;
import net.galrevik.modules.party.models.Party;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.WorldUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

import xyz.haoshoku.nick.events.NickFinishEvent;

/**
 * Registered with the listener framework at LOWEST priority; each override receives the wrapped
 * player or entity alongside the raw Bukkit event.
 */
@EventHandler(priority = HandlerPriority.LOWEST)
public class BukkitEventHandler extends BukkitHandler {

    /**
     * Maps an armor-stand entity to the InteractArmorStand it was matched to, so later clicks or
     * hits on it skip the scan of all active stands.
     */
    private final HashMap<Entity, InteractArmorStand> interactCache = new HashMap<>();
    /**
     * Armor stands that matched no InteractArmorStand; checked before the cache so they return at
     * once. Entries are only added in this class, never removed.
     */
    private final List<Entity> ignore = new ArrayList<>();

    // Encrypted string constants, decoded once when the class is loaded
    private static String[] STRINGS;

    static {
        // Sixteen slots, indices 0 to 15, each filled by one of the three helpers; a cipher helper
        // that fails internally stores null in its slot.
        STRINGS = new String[16];
        STRINGS[0] = decryptXor("", "");
        STRINGS[1] = decryptCipher("", "");
        STRINGS[2] = decryptXor("", "");
        STRINGS[3] = decryptDes("", "");
        STRINGS[4] = decryptXor("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decryptDes("", "");
        STRINGS[7] = decryptCipher("", "");
        STRINGS[8] = decryptCipher("", "");
        STRINGS[9] = decryptCipher("", "");
        STRINGS[10] = decryptDes("", "");
        STRINGS[11] = decryptXor("", "");
        STRINGS[12] = decryptXor("", "");
        STRINGS[13] = decryptCipher("", "");
        STRINGS[14] = decryptDes("", "");
        STRINGS[15] = decryptDes("", "");
    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer attacker, BukkitAPIPlayer victim, EntityDamageEvent event) {
        // Guards run in order: no game, cancelled hits, team spectators, game spectators and lobby
        // hits all record nothing.
        if (!GameAPI.hasGameApi()) return;
        if (event.isCancelled()) return;
        if (victim.isTeamSpectator()) return;
        if (victim.getGamePlayer().isSpectator()) return;
        if (GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY)) return;
        // Hits during RESTARTING are also skipped; in every other phase the event's damage is
        // added to the victim's damage record for this attacker.
        if (!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.RESTARTING)) {
            victim.getGamePlayer().addDamage(attacker.getGamePlayer(), event.getDamage());
        }
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        if (!GameAPI.hasGameApi()) return;
        // Every active statistics hologram is refreshed for the joiner before any phase-specific
        // handling.
        for (StatisticsHologram instance : StatisticsHologram.getActive()) {
            instance.updateHologram(player);
        }

        if (GameAPI.getGameApi().isRanked()) {
            // The Elo hologram is loaded after a delay of 20 rather than during the join call
            // itself.
            Core.getInstance().runTaskLater(() -> player.getGamePlayer().loadEloHologram(), 20L);
            // A ranked joiner is counted as Elo-affected only in the lobby or while the cloud
            // service is still VISIBLE; onPlayerQuit removes players only outside the lobby or
            // when no phase is set.
            if (GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY) || Core.getInstance().getCloudService().getState() == ServiceState.VISIBLE)
                GameAPI.getGameApi().getAffectedEloPlayers().add(player.getGamePlayer());
        }

        // A joiner never starts with a pumpkin helmet, such as the one onPlayerToggleSneak puts on
        // sneaking players.
        if (player.getPlayer().getInventory().getHelmet() != null) {
            if (XMaterial.matchXMaterial(player.getPlayer().getInventory().getHelmet()) == XMaterial.PUMPKIN) {
                player.getPlayer().getInventory().setHelmet(null);
            }
        }

        for (StatisticsArmorStand armorStand : StatisticsArmorStand.getArmorStands()) {
            armorStand.getHologram().display(event.getPlayer());
        }

        // Map holograms are built for this player before the phase check below, so they appear
        // even when no phase is active yet.
        GameAPI.getGameApi().getCurrentMap().buildHolograms(player);
        player.spawnMapHolograms();

        if (GameAPI.getGameApi().getPhaseAdapter().getCurrentPhase() == null) return;
        AbstractGamePlayer gamePlayer = player.getGamePlayer();
        // Lobby joiners become active players; joiners in DEATH_MATCH, PREPARATION_TIME, INGAME or
        // RESTARTING become spectators through the three-flag overload.
        switch (GameAPI.getGameApi().getPhaseAdapter().getCurrentPhase().getPhaseType()) {
            case LOBBY:
                gamePlayer.setSpectator(false);
                // On Halloween-style games whose map name contains STRINGS[6], a harmless
                // lightning effect strikes the map location keyed by STRINGS[15] after a delay of
                // 10.
                if (GameAPI.getGameApi().getGame().getGameStyle() == GameStyle.HALLOWEEN &&
                        GameAPI.getGameApi().getCurrentMap().getName().contains(STRINGS[6])) {
                    Core.getInstance().runTaskLater(() -> {
                        player.getPlayer().getWorld().strikeLightningEffect(GameAPI.getGameApi().getCurrentMap().getLocationDirect(STRINGS[15]));
                    }, 10L);
                }
                // Party auto-teaming needs at least two teams, and only the leader's join triggers
                // it, so members joining one by one don't each reassign the whole party.
                if (GameAPI.getGameApi().getTeamAdapter().getTeams().size() >= 2 && player.getHandle().isInParty()) {
                    Party party = player.getHandle().getParty();
                    if (party.getLeader().getUniqueId().equals(player.getUniqueId())) {
                        // Runs asynchronously after a delay of 15: member ids are resolved to
                        // APIPlayers, a team is chosen, and every member joins it from this async
                        // task.
                        Core.getInstance().runTaskAsyncLater(() -> {
                            List<APIPlayer> partyMembers = party.getMembers().keySet().parallelStream().map(Core.getInstance()::getAPIPlayer).collect(Collectors.toList());
                            int size = partyMembers.size();
                            Team lowestTeam = null;
                            // Among teams whose remaining room fits the whole party, keeps the one
                            // with the most room; ties keep the earlier team. Example: party of 3,
                            // teams with room 2, 4, 5: 2 is skipped, 4 is taken first, then 5
                            // replaces it.
                            for (Team team : GameAPI.getGameApi().getTeamAdapter().getTeams()) {
                                if (team.getRemainSize() < size) continue;
                                if (lowestTeam == null) {
                                    lowestTeam = team;
                                    continue;
                                }
                                if (lowestTeam.getRemainSize() < team.getRemainSize()) {
                                    lowestTeam = team;
                                    continue;
                                }
                            }
                            // When no team can hold the full party, the party is told via
                            // STRINGS[14] and nobody is moved, so a party is never split across
                            // teams.
                            if (lowestTeam == null) {
                                party.broadcast(STRINGS[14]);
                                return;
                            }
                            for (APIPlayer partyMember : partyMembers) {
                                lowestTeam.joinTeam(partyMember.bukkit().getGamePlayer());
                            }
                        }, 15L);
                    }
                }
                break;
            case DEATH_MATCH:
            case PREPARATION_TIME:
            case INGAME:
            case RESTARTING:
                gamePlayer.setSpectator(true, true, true);
                break;
        }
    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer player, PlayerMoveEvent event) {
        if (!GameAPI.hasGameApi()) return;
        // Reads the first registered GameAPI from getApis() directly instead of getGameApi().
        GameAPI gameAPI = GameAPI.getApis().get(0);
        if (gameAPI.getCurrentMap() == null) return;
        // Only maps whose name contains STRINGS[12], and only players standing in the world named
        // after that map, are checked.
        if (!gameAPI.getCurrentMap().getName().contains(STRINGS[12])) return;
        if (!player.getPlayer().getWorld().getName().equals(gameAPI.getCurrentMap().getName())) return;
        // Falling below y = 30 teleports the player back to creator location 0 keyed by
        // STRINGS[13].
        if (player.getPlayer().getLocation().getY() < 30D)
            player.getPlayer().teleport(gameAPI.getCurrentMap().getCreatorLocation(0, STRINGS[13]));

    }

    /**
     * Intentionally empty: map markers need no handling here.
     */
    @Override
    public void onMapMarker(Map map, Entity marker, MapMarkerScannedEvent event) {
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        if (!GameAPI.hasGameApi()) return;
        // A ClassCastException thrown anywhere in this block is caught silently, which skips every
        // cleanup step after the throwing one.
        try {
            AbstractGamePlayer gamePlayer = player.getGamePlayer();
            // In ranked games the quitter loses Elo-affected status unless the lobby phase is
            // active; a null current phase also removes them.
            if (GameAPI.getGameApi().isRanked() && (!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY) || (GameAPI.getGameApi().getPhaseAdapter().getCurrentPhase() == null))) {
                GameAPI.getGameApi().getAffectedEloPlayers().remove(gamePlayer);
            }

            // A non-spectator who quits with a last damager is treated as dying: every registered
            // BukkitHandler, this one included, gets onPlayerDeath with the current location, a
            // copy of the inventory as drops, silent = true and a null event, so those handlers
            // must accept a null PlayerDeathEvent.
            if (player.hasLastDamager() && !player.getGamePlayer().isSpectator()) {
                Core.getInstance().bukkit().getListenerProvider().iterator(bukkitHandler -> bukkitHandler.onPlayerDeath(
                        player,
                        player.getPlayer().getLocation(),
                        new LinkedList<>(Arrays.asList(player.getPlayer().getInventory().getContents())),
                        true,
                        null
                ));
            }

            // Withdraws the quitter's vote from every map voting, passing true as the second
            // argument.
            MapVoting.getVotings().forEach(mapVoting -> mapVoting.removeVote(gamePlayer, true));

            // Resets the quitter's own streak and damage record before removing them from everyone
            // else's.
            gamePlayer.setKillStreak(0);
            gamePlayer.getDamage().clear();

            // Drops the quitter from every online player's damage record, so no entry keeps
            // pointing at a player who left.
            Core.getInstance().bukkit().getOnlineBukkitPlayers().forEach(bukkitAPIPlayer -> {
                bukkitAPIPlayer.getGamePlayer().getDamage().remove(gamePlayer);
            });

        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onPlayerDeath(BukkitAPIPlayer player, Location deathLocation, List<ItemStack> dropItems, boolean silent, PlayerDeathEvent event) {

        // After a delay of 10, removes the dead player from every online player's damage record;
        // the key set is iterated on a copy so remove() never alters the map being looped over.
        Core.getInstance().runTaskLater(() -> {
            for (BukkitAPIPlayer bukkitAPIPlayer : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                for (AbstractGamePlayer damager : new HashMap<>(bukkitAPIPlayer.getGamePlayer().getDamage()).keySet()) {
                    if (damager.equals(player.getGamePlayer())) {
                        bukkitAPIPlayer.getGamePlayer().getDamage().remove(damager);
                    }
                }
            }
        }, 10L);

        // Kill credit goes to the last damager at once, before the delayed cleanup above runs.
        if (player.hasLastDamager()) {
            player.getLastDamager().getGamePlayer().addLastKill(player.getGamePlayer());
        }
    }

    @Override
    public void onPlayerChangeWorld(BukkitAPIPlayer player, PlayerChangedWorldEvent event) {
        // Same hologram call as on join, repeated on every world change.
        player.spawnMapHolograms();
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {
        // Spectators can never drop items, in any phase.
        if (player.getGamePlayer().isSpectator()) {
            event.setCancelled(true);
        }
    }

    @Override
    public void onPlayerInteractAtEntity(BukkitAPIPlayer player, PlayerInteractAtEntityEvent event) {
        // Only armor stands are routed; other right-clicked entities are ignored.
        if (event.getRightClicked().getType() != EntityType.ARMOR_STAND) return;
        if (this.ignore.contains(event.getRightClicked())) return;

        // A cached match skips the scan and calls the remembered stand's interact directly.
        if (this.interactCache.containsKey(event.getRightClicked())) {
            this.interactCache.get(event.getRightClicked()).interact(player);
            return;
        }

        // Each active stand is checked in order, by UUID first and then by distance below one
        // block, so an earlier stand that is merely close wins over a later stand with the exact
        // UUID.
        for (InteractArmorStand interactArmorStand : InteractArmorStand.getActive()) {
            if (interactArmorStand.getEntity().getUniqueId().equals(event.getRightClicked().getUniqueId())) {
                interactArmorStand.interact(player);
                this.interactCache.put(event.getRightClicked(), interactArmorStand);
                return;
            }
            double distance = WorldUtils.distance(event.getRightClicked().getLocation(), interactArmorStand.getEntity().getLocation());
            if (distance < 1.0D && distance > -1.0D) {
                interactArmorStand.interact(player);
                this.interactCache.put(event.getRightClicked(), interactArmorStand);
                return;
            }
        }
        // An entity matching no stand is ignored from now on, even if a matching
        // InteractArmorStand becomes active later.
        this.ignore.add(event.getRightClicked());
    }

    @Override
    public void onEntityDamageByEntity(Entity damager, EntityDamageByEntityEvent event) {
        // Requires event.getDamager() to be a player and the damager argument to be an armor
        // stand; the hitting player is looked up by event.getDamager()'s UUID.
        if (!(event.getDamager() instanceof Player)) return;
        if (damager.getType() != EntityType.ARMOR_STAND) return;
        if (this.ignore.contains(damager)) return;

        BukkitAPIPlayer player = net.galrevik.serverapi.Core.getInstance().bukkit().getBukkitAPIPlayer(event.getDamager().getUniqueId());

        // Same cache, scan and ignore sequence as onPlayerInteractAtEntity, sharing both fields,
        // so a stand resolved by a click is also resolved for hits.
        if (this.interactCache.containsKey(damager)) {
            this.interactCache.get(damager).interact(player);
            return;
        }

        for (InteractArmorStand interactArmorStand : InteractArmorStand.getActive()) {
            if (interactArmorStand.getEntity().getUniqueId().equals(damager.getUniqueId())) {
                interactArmorStand.interact(player);
                this.interactCache.put(damager, interactArmorStand);
                return;
            }
            double distance = WorldUtils.distance(damager.getLocation(), interactArmorStand.getEntity().getLocation());
            if (distance < 1.0D && distance > -1.0D) {
                interactArmorStand.interact(player);
                this.interactCache.put(damager, interactArmorStand);
                return;
            }
        }
        this.ignore.add(damager);
    }

    @Override
    public void onPlayerNickUpdate(BukkitAPIPlayer player, NickFinishEvent event) {
        // Once a nick change finishes, the name tag is resent to its receivers.
        player.getNameTag().updateReceivers();
    }

    @Override
    public void onChunkLoad(Chunk chunk, ChunkLoadEvent event) {
        // Skips the entity scan entirely when no server counter or top-statistics stand is
        // tracked.
        if (ArmorStandServerCounter.getActive().isEmpty() && TopStatistics.getArmorStands().isEmpty()) return;
        // Stored ArmorStand references are rebound by UUID to the entities of the newly loaded
        // chunk, so later updates act on those entity objects.
        for (Entity entity : chunk.getEntities()) {
            if (!(entity instanceof ArmorStand)) continue;
            for (ArmorStandServerCounter instance : ArmorStandServerCounter.getActive()) {
                if (instance.getFirstArmorStand().getUniqueId().equals(entity.getUniqueId())) {
                    entity.setCustomNameVisible(false);
                    instance.setFirstArmorStand((ArmorStand) entity);
                } else if (instance.getSecondArmorStand().getUniqueId().equals(entity.getUniqueId())) {
                    entity.setCustomNameVisible(false);
                    instance.setSecondArmorStand((ArmorStand) entity);
                }
            }
            // Replaces the stored stand under the same id, keeping the id-to-stand mapping
            // unchanged.
            for (int id : TopStatistics.getArmorStands().keySet()) {
                ArmorStand armorStand = TopStatistics.getArmorStands().get(id);
                if (entity.getUniqueId().equals(armorStand.getUniqueId())) {
                    TopStatistics.getArmorStands().put(id, (ArmorStand) entity);
                }
            }
        }
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack item, PlayerInteractEvent event) {
        if (!GameAPI.hasGameApi()) return;
        // Dispatches on the held item's material; any other material does nothing.
        switch (XMaterial.matchXMaterial(item.getType())) {
            case COMPASS: {
                if (GameAPI.getGameApi().getGame() instanceof ReplayServer) return;
                if (!player.getGamePlayer().isSpectator()) return;
                // Compass use is throttled by the delayed action keyed STRINGS[11] with a value of
                // 20; a true result means the use is blocked and the menu stays closed.
                if (player.getDelayedActionTask(STRINGS[11]).useOrBlocked(20L)) return;
                player.getGamePlayer().openSpectateInventory();
                break;
            }
            case SLIME_BALL: {
                // The server selector opens in any phase and for players and spectators alike.
                player.openServerSelector();
                break;
            }
            case NETHER_STAR: {
                if (!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY)) return;
                // Runs command STRINGS[7] as the player, only in the lobby phase.
                player.getPlayer().performCommand(STRINGS[7]);
                break;
            }
            case PLAYER_HEAD:
            case CREEPER_HEAD:
            case SKELETON_SKULL: {
                if (Core.getInstance().getCloudService().isLobby()) return;
                // Slot 8 is the last hotbar slot (indices 0 to 8); a head held elsewhere does
                // nothing.
                if (player.getPlayer().getInventory().getHeldItemSlot() != 8) return;
                if (Core.getInstance().getName().startsWith(STRINGS[8])) return;
                NBTItem nbtItem = new NBTItem(item);
                // Heads whose NBT has key STRINGS[9] and a true boolean under STRINGS[10] are
                // exempt from sending the player to the lobby.
                if (nbtItem.hasKey(STRINGS[9]) && nbtItem.getBoolean(STRINGS[10])) return;
                player.getHandle().sendLobby();
                break;
            }
        }
    }

    @Override
    public void onInventoryClick(BukkitAPIPlayer player, InventoryClickEvent event) {
        if (!GameAPI.hasGameApi()) return;
        // Spectators are blocked from inventory clicks only during INGAME; other phases allow
        // them.
        if (!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.INGAME)) return;
        if (player.getGamePlayer().isSpectator()) {
            event.setCancelled(true);
        }
    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        if (!GameAPI.hasGameApi()) return;
        // Weather changes are cancelled unless the game settings allow them.
        if (GameAPI.getGameApi().getGameSettings().isCanChangeWeather()) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerToggleSneak(BukkitAPIPlayer player, PlayerToggleSneakEvent event) {
        if (!GameAPI.hasGameApi()) return;
        // Only in the lobby of a Halloween-style game whose map name contains STRINGS[5]; every
        // other case returns untouched.
        if (GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY)) {
            if (
                    GameAPI.getGameApi().getGame().getGameStyle() != GameStyle.HALLOWEEN ||
                            !GameAPI.getGameApi().getCurrentMap().getName().contains(STRINGS[5])
            ) return;

            // Sneaking puts on a pumpkin helmet and releasing clears the helmet slot, so any other
            // helmet worn there is also removed.
            if (event.isSneaking()) {
                player.getPlayer().getInventory().setHelmet(XMaterial.PUMPKIN.parseItem());
            } else {
                player.getPlayer().getInventory().setHelmet(null);
            }
        }
    }

    @Override
    public void onPlayerAsyncChat(BukkitAPIPlayer player, AsyncPlayerChatEvent event) {
        // Called from the chat event, which may run off the main server thread.
        player.getGamePlayer().checkGoodGame(event.getMessage());
    }

    @Override
    public void onCreatureSpawn(Entity entity, CreatureSpawnEvent.SpawnReason reason, CreatureSpawnEvent event) {
        if (!GameAPI.hasGameApi()) return;
        if (GameAPI.getGameApi().getGameSettings().isCanSpawnEntities()) return;
        // Only NATURAL spawns are cancelled when entity spawning is disabled; spawns with any
        // other reason go through.
        if (reason != CreatureSpawnEvent.SpawnReason.NATURAL) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {
        // Spectators can never pick up items, in any phase.
        if (player.getGamePlayer().isSpectator()) {
            event.setCancelled(true);
        }
    }

    @Override
    public void onPlayerLogin(BukkitAPIPlayer player, PlayerLoginEvent event) {
        if (!GameAPI.hasGameApi()) return;
        GameAPI gameAPI = GameAPI.getApis().get(0);
        if (gameAPI.getPhaseAdapter().getCurrentPhase() == null) return;
        if (gameAPI.getPhaseAdapter().getCurrentPhase() == null) return;
        // Every phase after the lobby allows the login outright, overriding an earlier disallow
        // such as a full-server kick.
        switch (gameAPI.getPhaseAdapter().getCurrentPhase().getPhaseType()) {
            case RESTARTING:
            case INGAME:
            case PREPARATION_TIME:
            case DEATH_MATCH:
                event.allow();
                break;
            case LOBBY:
                // Below the maximum player count the login is left untouched.
                if (Bukkit.getOnlinePlayers().size() < gameAPI.getMaxPlayers()) return;
                // A full lobby rejects joiners lacking permission STRINGS[0] with message
                // STRINGS[1].
                if (!player.hasPermission(STRINGS[0])) {
                    event.disallow(PlayerLoginEvent.Result.KICK_OTHER, STRINGS[1]);
                    return;
                }
                // A privileged joiner frees a slot: the first alive player lacking STRINGS[2] is
                // messaged and sent to the lobby, and the login proceeds. Example: 12 of 12
                // online, the first such alive player is moved and the joiner stays. Only one
                // player is moved per login.
                for (AbstractGamePlayer gamePlayer : gameAPI.getAlive()) {
                    if (!gamePlayer.hasPermission(STRINGS[2])) {
                        gamePlayer.sendMessage(gamePlayer.getPrefix() + STRINGS[3]);
                        gamePlayer.getCloudPlayer(ICloudPlayer::sendToLobby);
                        return;
                    }
                }
                // When every alive player holds STRINGS[2], no slot can be freed and the joiner is
                // rejected with STRINGS[4].
                event.disallow(PlayerLoginEvent.Result.KICK_OTHER, STRINGS[4]);
                break;
        }
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each char with the key char at
     * index modulo key length; for example, with a 3-char key, index 5 uses key char 2.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[index % keyChars.length]));
            index++;
        }
        return String.valueOf(builder);
    }

    /**
     * The key is a digest of the key string's UTF-8 bytes; the Base64-decoded input is decrypted
     * and read as UTF-8. Any exception is printed and null is returned.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a DES key from the first 8 bytes of a digest of the key string (Arrays.copyOf
     * truncates, or pads with zeros if the digest is shorter), then decrypts the Base64-decoded
     * input. Failures print the stack trace and return null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
