/*
 * Models one team in a game: its name, color, player list, points and the name tag its members
 * show to other players. A player joins or leaves through joinTeam/leaveTeam, which fire a
 * cancellable event through Core, optionally broadcast a message, update the player's team link
 * and this team's list, then refresh name tags and every open TeamInventory. The team's ChatColor
 * drives everything cosmetic: the tag prefix, the bed head item and the banner, wall banner and
 * wool materials. Text constants come from a static table filled once by loadStrings before any
 * instance exists, so every method that reads strings depends on that table.
 */
package net.galrevik.gameapi.teams;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.teams.events.PlayerTeamJoinEvent;
import net.galrevik.gameapi.teams.events.PlayerTeamLeaveEvent;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.bukkit.nametags.NameTagData;
import net.galrevik.serverapi.utils.common.StringUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import xyz.haoshoku.nick.api.NickAPI;

@Getter
public abstract class Team {

    // encrypted string table, decrypted once on class load
    private static String[] strings;

    /**
     * Display name as given; identifier() and the multi-player tag prefix are derived from it.
     */
    private final String name;
    /**
     * Built from name by StringUtils.firstLetters in both constructors.
     */
    private final String shortName;
    /**
     * Picks every cosmetic value; colors not listed in the switches below fall back to white
     * items.
     */
    private final ChatColor chatColor;

    /**
     * Template tag built once in the constructor; getNameTagData clones it per player and never
     * hands out this instance itself.
     */
    private NameTagData nameTagData;

    /**
     * Changed only by addPoint/removePoint, with no bounds, so it can go below zero.
     */
    @Getter
    private int points;

    /**
     * Is -1 when the constructor without an id is used, and is then part of the tag name.
     */
    private int teamId;

    private final TeamAdapter<? extends Team> adapter;

    /**
     * Defaults to true.
     */
    private boolean friendlyFire = true;

    /**
     * Upper bound checked by joinTeam before the event fires.
     */
    private final int maxPlayers;

    /**
     * The caller's list is stored directly, so outside changes to it change this team's
     * membership.
     */
    private final List<AbstractGamePlayer> players;

    private final TeamNameType nameType;

    static {
        // Runs before any constructor, because setDefaultNameTag reads the table.
        loadStrings();
    }

    /**
     * Fills all 25 slots; a slot stays null if its decrypt call fails, and a bad Base64 input in
     * decryptXor throws out of the static block and stops the class loading.
     */
    private static void loadStrings() {
        strings = new String[25];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptWithCipher("", "");
        strings[4] = decryptWithCipher("", "");
        strings[5] = decryptWithCipher("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptXor("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptWithCipher("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptWithCipher("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptXor("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptDes("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptDes("", "");
        strings[20] = decryptDes("", "");
        strings[21] = decryptWithCipher("", "");
        strings[22] = decryptWithCipher("", "");
        strings[23] = decryptXor("", "");
        strings[24] = decryptDes("", "");
    }

    public Team(TeamAdapter<? extends Team> adapter, String name, ChatColor chatColor, int maxPlayers, List<AbstractGamePlayer> players, TeamNameType nameType) {
        this.adapter = adapter;
        this.name = name;
        this.chatColor = chatColor;
        this.maxPlayers = maxPlayers;
        this.players = players;
        // Marks an unset id; the name tag below is built with this -1.
        this.teamId = -1;
        this.points = 0;
        this.nameType = nameType;
        this.shortName = StringUtils.firstLetters(name);
        // Must run after name, chatColor, nameType and teamId are set, since the tag is built from
        // all of them.
        this.setDefaultNameTag();
    }

    public Team(TeamAdapter<? extends Team> adapter, String name, ChatColor chatColor, int maxPlayers, List<AbstractGamePlayer> players, int teamId, TeamNameType nameType) {
        this.adapter = adapter;
        this.name = name;
        this.chatColor = chatColor;
        this.maxPlayers = maxPlayers;
        this.players = players;
        this.teamId = teamId;
        this.nameType = nameType;
        this.shortName = StringUtils.firstLetters(name);
        this.points = 0;

        this.setDefaultNameTag();
    }

    private void setDefaultNameTag() {
        // A team of exactly one player gets a tag with only the color as prefix; any other size
        // shows the team name in the prefix.
        if (this.getMaxPlayers() != 1) {
            // Tag name is a table prefix plus teamId, e.g. id 3 appends "3"; the prefix is color,
            // then uppercase initials for COLORS naming or the full name otherwise, then a
            // separator and the color again so the player name keeps the team color.
            this.nameTagData = new NameTagData(strings[0] + this.teamId,
                    "" + this.chatColor + (this.nameType == TeamNameType.COLORS ? StringUtils.firstLetters(this.name).toUpperCase() : this.name) + strings[1] + this.chatColor, strings[2]
                    , this.chatColor, false);
            return;
        }

        this.nameTagData = new NameTagData(strings[3] + this.teamId, this.chatColor.toString(), strings[4], this.chatColor, false);
    }

    public boolean isFriendlyFire() {
        return friendlyFire;
    }

    public boolean isMember(AbstractGamePlayer player) {
        return this.getPlayers().contains(player);
    }

    /**
     * With exactly one non-spectator left, the winner's name is shown; otherwise the team name.
     */
    public String getWinnerDisplay() {
        if (this.getAlive() == 1) {
            AbstractGamePlayer winner = this.getAlivePlayers().get(0);
            // A boolean in the winner's nick profile, read under a table key, chooses the plain
            // name over the display name.
            if (winner.getBukkitAPIPlayer().getHandle().getDatabasePlayer().getNickProfile().getBoolean(strings[5])) {
                return winner.getName();
            }
            return winner.getDisplayName();
        }
        return this.getName();
    }

    public ItemHead getBed() {
        // Maps the team color to a head item; DARK_RED shares RED's head and DARK_BLUE shares
        // DARK_AQUA's.
        switch (this.chatColor) {
            case DARK_RED:
            case RED:
                return new ItemHead(strings[10]);
            case YELLOW:
                return new ItemHead(strings[8]);
            case BLUE:
                return new ItemHead(strings[9]);
            case AQUA:
                return new ItemHead(strings[12]);
            case GREEN:
                return new ItemHead(strings[11]);
            case GOLD:
                return new ItemHead(strings[13]);
            case BLACK:
                return new ItemHead(strings[14]);
            case DARK_GREEN:
                return new ItemHead(strings[20]);
            case DARK_BLUE:
            case DARK_AQUA:
                return new ItemHead(strings[17]);
            case LIGHT_PURPLE:
                return new ItemHead(strings[15]);
            case DARK_PURPLE:
                return new ItemHead(strings[16]);
            case GRAY:
                return new ItemHead(strings[18]);
            case DARK_GRAY:
                return new ItemHead(strings[19]);
        }
        // Reached for any color without a case.
        return new ItemHead(strings[21]);
    }

    /**
     * Free slots; becomes negative if the list was filled beyond maxPlayers from outside.
     */
    public int getRemainSize() {
        return this.maxPlayers - this.players.size();
    }

    /**
     * strings[6] is used as a regular expression, so its matches in the lowercased name are
     * replaced with strings[7].
     */
    public String identifier() {
        return this.name.toLowerCase().replaceAll(strings[6], strings[7]);
    }

    /**
     * Broadcasts and updates the name tag, with default message and default recipients.
     */
    public PlayerTeamJoinEvent.Result joinTeam(AbstractGamePlayer gamePlayer) {
        return this.joinTeam(gamePlayer, true,
                null, true, null);
    }

    /**
     * Builds a new list of non-spectators in membership order; getWinnerDisplay takes index 0 from
     * it.
     */
    public List<AbstractGamePlayer> getAlivePlayers() {
        List<AbstractGamePlayer> alivePlayers = new ArrayList<>();
        for (AbstractGamePlayer player : this.players) {
            if (player.isSpectator()) continue;
            alivePlayers.add(player);
        }
        return alivePlayers;
    }

    public PlayerTeamJoinEvent.Result joinTeam(AbstractGamePlayer gamePlayer, boolean broadcast, String customJoinBroadcast, boolean updateNameTag, List<AbstractGamePlayer> customBroadcastProvider) {
        PlayerTeamJoinEvent event = new PlayerTeamJoinEvent(gamePlayer, this);
        // The custom text and recipient list are stored through the event's broadcast setters.
        if (customJoinBroadcast != null) {
            event.setLeaveBroadcast(customJoinBroadcast);
        }
        if (customBroadcastProvider != null) {
            event.setLeaveBroadcastProvider(customBroadcastProvider);
        }
        // Duplicate and full checks return before the event is fired, so listeners never see these
        // two outcomes.
        if (this.players.contains(gamePlayer)) {
            event.setCancelled(true);
            event.setResult(PlayerTeamJoinEvent.Result.ALREADY_IN_TEAM);
            return event.getResult();
        }
        // Uses <= so a list already over capacity is also rejected.
        if (this.maxPlayers <= this.players.size()) {
            event.setCancelled(true);
            event.setResult(PlayerTeamJoinEvent.Result.TEAM_FULL);
            return event.getResult();
        }
        event.setResult(PlayerTeamJoinEvent.Result.SUCCESSFULLY);
        // Listeners may cancel the event or change its result; the returned result is whatever the
        // event holds afterwards.
        Core.getInstance().callEvent(event);

        if (event.isCancelled()) return event.getResult();
        if (broadcast) {
            event.sendMessage();
        }
        // Leaving the old team must come before setTeam(this), because leaveTeam clears the
        // player's team link to null.
        if (gamePlayer.hasTeam()) {
            gamePlayer.getTeam().leaveTeam(gamePlayer);
        }
        gamePlayer.setTeam(this);
        this.players.add(gamePlayer);
        if (updateNameTag) this.setNameTag(gamePlayer);
        // Every registered TeamInventory is refreshed so menus show the new member counts.
        TeamInventory.getInventories().forEach((key, value) -> value.update());
        return event.getResult();
    }

    public PlayerTeamLeaveEvent.Result leaveTeam(AbstractGamePlayer gamePlayer) {
        return this.leaveTeam(gamePlayer, true, null, true, null);
    }

    /**
     * Mirrors joinTeam but fires the event at once, with no membership or capacity check first.
     */
    public PlayerTeamLeaveEvent.Result leaveTeam(AbstractGamePlayer gamePlayer, boolean broadcast, String customLeaveBroadcast, boolean updateNameTag, List<AbstractGamePlayer> customLeaveBroadcastProvider) {
        PlayerTeamLeaveEvent event = new PlayerTeamLeaveEvent(gamePlayer, this);
        if (customLeaveBroadcast != null) {
            event.setLeaveBroadcast(customLeaveBroadcast);
        }
        if (customLeaveBroadcastProvider != null) {
            event.setLeaveBroadcastProvider(customLeaveBroadcastProvider);
        }
        event.setResult(PlayerTeamLeaveEvent.Result.SUCCESSFULLY);
        Core.getInstance().callEvent(event);
        if (event.isCancelled()) {
            return event.getResult();
        }
        if (broadcast) {
            event.sendMessage();
        }
        // Unlinks the player and removes them from this list only after the event was not
        // cancelled and the message was sent.
        gamePlayer.setTeam(null);
        this.players.remove(gamePlayer);
        // When updateNameTag is false the player keeps this team's tag after leaving.
        if (updateNameTag) this.removeNameTag(gamePlayer);
        TeamInventory.getInventories().forEach((key, value) -> value.update());
        return event.getResult();
    }

    /**
     * Uses ==, so a list above maxPlayers reports not full while joinTeam still rejects new
     * players.
     */
    public boolean isTeamFull() {
        return this.maxPlayers == this.players.size();
    }

    public void addPoint() {
        this.points += 1;
    }

    public void removePoint() {
        this.points -= 1;
    }

    public int getMaxPlayers() {
        return this.maxPlayers;
    }

    /**
     * Same count as getAlivePlayers().size(), computed with a parallel stream and cast to int.
     */
    public int getAlive() {
        return (int) this.players.parallelStream().filter(player -> !player.isSpectator()).count();
    }

    public String getName() {
        return this.name;
    }

    /**
     * Tag name is the player's short unique id plus a table suffix, so each spectator gets a
     * separate tag, always in gray.
     */
    public static NameTagData getSpectatorNameTagData(AbstractGamePlayer player) {
        return new NameTagData(player.getShortUniqueId() + strings[22], strings[23], strings[24], ChatColor.GRAY, false);
    }

    public void removeNameTag(AbstractGamePlayer receiver) {
        // A player who is not nicked has the tag removed for all online players with the flag
        // true.
        if (!receiver.getBukkitAPIPlayer().getHandle().isNicked()) {
            receiver.getBukkitAPIPlayer().getNameTag().removeTag(Bukkit.getOnlinePlayers(), true);
        } else {
            // A nicked player's viewers are split: those on the player's NickAPI bypass list get
            // the removal with the flag false, everyone else with true.
            List<Player> toApply = new ArrayList<>(Bukkit.getOnlinePlayers());
            List<Player> silentToApply = new ArrayList<>();
            List<UUID> silent = NickAPI.getBypassList(receiver.getPlayer());
            // Loops over a copy because entries are removed from toApply inside the loop, which
            // would otherwise throw ConcurrentModificationException.
            for (Player onlinePlayer : new ArrayList<>(toApply)) {
                if (silent.contains(onlinePlayer.getUniqueId())) {
                    silentToApply.add(onlinePlayer);
                    toApply.remove(onlinePlayer);
                }
            }
            receiver.getBukkitAPIPlayer().getNameTag().removeTag(toApply, true);
            receiver.getBukkitAPIPlayer().getNameTag().removeTag(silentToApply, false);
        }
    }

    /**
     * Sends the tag to a snapshot of all online players.
     */
    public void setNameTag(AbstractGamePlayer receiver) {
        this.setNameTag(receiver, new ArrayList<>(Bukkit.getOnlinePlayers()));
    }

    /**
     * Not nicked: one setTag call with both flags true for all receivers; nicked: bypass viewers
     * get the third flag true and the others false, both with the fourth flag false.
     */
    public void setNameTag(AbstractGamePlayer receiver, List<Player> receivers) {
        if (!receiver.getBukkitAPIPlayer().getHandle().isNicked()) {
            receiver.getBukkitAPIPlayer().getNameTag().setTag(this.getNameTagData(receiver), receivers, true, true);
        } else {
            List<Player> toApply = new ArrayList<>(receivers);
            List<Player> silentToApply = new ArrayList<>();
            List<UUID> silent = NickAPI.getBypassList(receiver.getPlayer());
            // Copy again so toApply can be changed while it is iterated.
            for (Player onlinePlayer : new ArrayList<>(toApply)) {
                if (silent.contains(onlinePlayer.getUniqueId())) {
                    silentToApply.add(onlinePlayer);
                    toApply.remove(onlinePlayer);
                }
            }
            receiver.getBukkitAPIPlayer().getNameTag().setTag(this.getNameTagData(receiver), silentToApply, true, false);
            receiver.getBukkitAPIPlayer().getNameTag().setTag(this.getNameTagData(receiver), toApply, false, false);
        }
    }

    /**
     * Cloning keeps the shared template unchanged; appending the receiver's short unique id gives
     * each member a distinct tag name under the same prefix and suffix.
     */
    public NameTagData getNameTagData(AbstractGamePlayer receiver) {
        NameTagData toApply = this.nameTagData.clone();
        toApply.setName(toApply.getName() + receiver.getShortUniqueId());
        return toApply;
    }

    /**
     * Colors pair up as in getWool and getWallBanner: BLUE gives light blue, DARK_BLUE gives blue,
     * AQUA and DARK_AQUA both give cyan, GRAY and DARK_GRAY both give gray.
     */
    public XMaterial getBanner() {
        switch (this.chatColor) {
            case DARK_RED:
            case RED:
                return XMaterial.RED_BANNER;
            case YELLOW:
                return XMaterial.YELLOW_BANNER;
            case BLUE:
                return XMaterial.LIGHT_BLUE_BANNER;
            case AQUA:
                return XMaterial.CYAN_BANNER;
            case GREEN:
                return XMaterial.LIME_BANNER;
            case GOLD:
                return XMaterial.ORANGE_BANNER;
            case BLACK:
                return XMaterial.BLACK_BANNER;
            case DARK_GREEN:
                return XMaterial.GREEN_BANNER;
            case DARK_BLUE:
                return XMaterial.BLUE_BANNER;
            case LIGHT_PURPLE:
                return XMaterial.PINK_BANNER;
            case GRAY:
            case DARK_GRAY:
                return XMaterial.GRAY_BANNER;
            case DARK_PURPLE:
                return XMaterial.PURPLE_BANNER;
            case DARK_AQUA:
                return XMaterial.CYAN_BANNER;
        }
        // Any color without a case, such as WHITE, gets the white banner.
        return XMaterial.WHITE_BANNER;
    }

    public XMaterial getWallBanner() {
        switch (this.chatColor) {
            case DARK_RED:
            case RED:
                return XMaterial.RED_WALL_BANNER;
            case YELLOW:
                return XMaterial.YELLOW_WALL_BANNER;
            case BLUE:
                return XMaterial.LIGHT_BLUE_WALL_BANNER;
            case AQUA:
                return XMaterial.CYAN_WALL_BANNER;
            case GREEN:
                return XMaterial.LIME_WALL_BANNER;
            case GOLD:
                return XMaterial.ORANGE_WALL_BANNER;
            case BLACK:
                return XMaterial.BLACK_WALL_BANNER;
            case DARK_GREEN:
                return XMaterial.GREEN_WALL_BANNER;
            case DARK_BLUE:
                return XMaterial.BLUE_WALL_BANNER;
            case LIGHT_PURPLE:
                return XMaterial.PINK_WALL_BANNER;
            case GRAY:
            case DARK_GRAY:
                return XMaterial.GRAY_WALL_BANNER;
            case DARK_PURPLE:
                return XMaterial.PURPLE_WALL_BANNER;
            case DARK_AQUA:
                return XMaterial.CYAN_WALL_BANNER;
        }
        return XMaterial.WHITE_WALL_BANNER;
    }

    public XMaterial getWool() {
        switch (this.chatColor) {
            case DARK_RED:
            case RED:
                return XMaterial.RED_WOOL;
            case YELLOW:
                return XMaterial.YELLOW_WOOL;
            case BLUE:
                return XMaterial.LIGHT_BLUE_WOOL;
            case AQUA:
                return XMaterial.CYAN_WOOL;
            case GREEN:
                return XMaterial.LIME_WOOL;
            case GOLD:
                return XMaterial.ORANGE_WOOL;
            case BLACK:
                return XMaterial.BLACK_WOOL;
            case DARK_GREEN:
                return XMaterial.GREEN_WOOL;
            case DARK_BLUE:
                return XMaterial.BLUE_WOOL;
            case LIGHT_PURPLE:
                return XMaterial.PINK_WOOL;
            case GRAY:
            case DARK_GRAY:
                return XMaterial.GRAY_WOOL;
            case DARK_PURPLE:
                return XMaterial.PURPLE_WOOL;
            case DARK_AQUA:
                return XMaterial.CYAN_WOOL;
        }
        return XMaterial.WHITE_WOOL;
    }

    /**
     * Hashes the UTF-8 key with MessageDigest and uses the whole digest as the key, Base64-decodes
     * the input and decrypts it; any exception is printed and null is returned.
     */
    private static String decryptWithCipher(String str, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decode = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedText = cipher.doFinal(decode);
            return new String(decryptedText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input to text, then XORs each char with the key chars in turn; with a
     * 3-char key, input char 4 uses key char 1 because 4 % 3 = 1.
     */
    private static String decryptXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyCounter = 0;
        for (char c : str.toCharArray()) {
            // The counter wraps by modulo so keys shorter than the text are repeated.
            int index = keyCounter % keyChars.length;
            stringBuilder.append((char) (c ^ keyChars[index]));
            ++keyCounter;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Same flow as decryptWithCipher, but with a DES cipher and key; failures are printed and give
     * null.
     */
    private static String decryptDes(String str, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            // DES takes an 8-byte key, so Arrays.copyOf cuts the digest to its first 8 bytes.
            Key desKey = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            byte[] decode = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedText = cipher.doFinal(decode);
            return new String(decryptedText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
