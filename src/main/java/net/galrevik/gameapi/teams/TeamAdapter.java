/*
 * Keeps a game's teams in a map keyed by team name, along with a static list of every adapter
 * created. The constructor registers a TeamEventHandler listener, adds the adapter to that list
 * and clears the teams. createTeams (directly or through parse) wipes the existing teams, builds
 * up to sixteen new ones in a fixed colour order through the subclass's createTeam, stores them
 * and logs the result. Lookups go by name or by numeric id, with ids cached until the next clear.
 * Players are placed in the least-filled team that still has room, and the team selector inventory
 * is reused per player behind a delay check.
 */
package net.galrevik.gameapi.teams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.GameAdapter;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.StringUtils;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bukkit.ChatColor;

public abstract class TeamAdapter<T extends Team> extends GameAdapter<T> {

    /**
     * Every constructed adapter is appended here. unregister does not remove it, so entries stay
     * for the life of the class.
     */
    private static final List<TeamAdapter<? extends Team>> adapters = new ArrayList<>();

    // Encoded string constants, decoded once when the class is loaded
    private static String[] strings;

    static {
        loadStrings();
    }

    public static List<TeamAdapter<? extends Team>> getAdapters() {
        return adapters;
    }

    private final HashMap<String, T> teams;
    /**
     * Filled lazily by getTeamById and emptied only by clearAllTeams.
     */
    private HashMap<Integer, T> cachedTeamIds = new HashMap<>();
    private final TeamEventHandler teamHandler;

    public TeamAdapter(GameAPI gameAPI) {
        super(gameAPI);
        this.teams = new HashMap<>();
        this.teamHandler = new TeamEventHandler(this);
        Core.getInstance().bukkit().getListenerProvider().register(teamHandler);
        adapters.add(this);
        // The teams map was created empty just above.
        clearAllTeams();
    }

    public Collection<T> getTeams() {
        return this.teams.values();
    }

    public T get(String name) {
        return this.teams.get(name);
    }

    public boolean exists(T team) {
        // Matches by name only, so a different team object with the same name also counts as
        // existing.
        return this.teams.containsKey(team.getName());
    }

    public boolean exists(String name) {
        return this.teams.containsKey(name);
    }

    public abstract T createTeam(TeamAdapter<T> adapter, String name, ChatColor color, int maxPlayerPerTeam, ArrayList<AbstractGamePlayer> players, int teamId, TeamNameType nameType);

    public void add(T team) {
        // A team whose name is already present replaces the old entry.
        this.teams.put(team.getName(), team);
    }

    public void unregister() {
        // Only detaches the event listener; the teams and the static adapter list are left
        // unchanged.
        Core.getInstance().bukkit().getListenerProvider().unregister(teamHandler);
    }

    /**
     * Returns the non-full team with the fewest players, or null when there are no teams or all
     * are full. On a tie the earlier team in the map's iteration order is kept, because only a
     * strictly smaller size replaces the current pick.
     */
    public T getEmptyTeam() {
        T emptyTeam = null;
        for (T team : getTeams()) {
            if (team.isTeamFull()) continue;
            if (emptyTeam == null) {
                emptyTeam = team;
                continue;
            }
            if (team.getPlayers().size() < emptyTeam.getPlayers().size()) emptyTeam = team;
        }
        return emptyTeam;
    }

    public List<T> createTeams(int counts, int maxPlayerPerTeam, TeamNameType nameType) {
        getGameAPI().setUseTeams(true);

        //IMPORTANT: CLEAR ALL TEAMS FIRST
        clearAllTeams();

        List<T> teams = new ArrayList<>();

        // The team count decides how far down this fixed list to go: counts 3 gives RED id 1, BLUE
        // id 2 and YELLOW id 3. A count below 1 creates no teams, and anything above 16 is capped
        // at 16.
        if (counts >= 1) teams.add(getTeamByColor(ChatColor.RED, maxPlayerPerTeam, 1, nameType));
        if (counts >= 2) teams.add(getTeamByColor(ChatColor.BLUE, maxPlayerPerTeam, 2, nameType));
        if (counts >= 3) teams.add(getTeamByColor(ChatColor.YELLOW, maxPlayerPerTeam, 3, nameType));
        if (counts >= 4) teams.add(getTeamByColor(ChatColor.GREEN, maxPlayerPerTeam, 4, nameType));
        if (counts >= 5) teams.add(getTeamByColor(ChatColor.AQUA, maxPlayerPerTeam, 5, nameType));
        if (counts >= 6) teams.add(getTeamByColor(ChatColor.GOLD, maxPlayerPerTeam, 6, nameType));
        if (counts >= 7) teams.add(getTeamByColor(ChatColor.BLACK, maxPlayerPerTeam, 7, nameType));
        if (counts >= 8) teams.add(getTeamByColor(ChatColor.LIGHT_PURPLE, maxPlayerPerTeam, 8, nameType));
        if (counts >= 9) teams.add(getTeamByColor(ChatColor.DARK_PURPLE, maxPlayerPerTeam, 9, nameType));
        if (counts >= 10) teams.add(getTeamByColor(ChatColor.DARK_RED, maxPlayerPerTeam, 10, nameType));
        if (counts >= 11) teams.add(getTeamByColor(ChatColor.DARK_AQUA, maxPlayerPerTeam, 11, nameType));
        if (counts >= 12) teams.add(getTeamByColor(ChatColor.DARK_BLUE, maxPlayerPerTeam, 12, nameType));
        if (counts >= 13) teams.add(getTeamByColor(ChatColor.GRAY, maxPlayerPerTeam, 13, nameType));
        if (counts >= 14) teams.add(getTeamByColor(ChatColor.DARK_GREEN, maxPlayerPerTeam, 14, nameType));
        if (counts >= 15) teams.add(getTeamByColor(ChatColor.DARK_GRAY, maxPlayerPerTeam, 15, nameType));
        if (counts >= 16) teams.add(getTeamByColor(ChatColor.WHITE, maxPlayerPerTeam, 16, nameType));

        // Teams are keyed by name, so two teams built with the same name would leave only the last
        // one in the map, although the returned list holds both.
        teams.forEach(team -> this.teams.put(team.getName(), team));

        StringBuilder teamsLog = new StringBuilder();
        for (Team team : teams) {
            // Puts the separator before every name except the first.
            if (!teamsLog.toString().isEmpty()) teamsLog.append(strings[2]);
            teamsLog.append(team.getName());
        }
        Logger.info(strings[3] + counts + strings[4] + maxPlayerPerTeam + strings[5]);
        Logger.info(strings[6] + teamsLog);

        return teams;
    }

    private T getTeamByColor(ChatColor chatColor, int maxPlayerPerTeam, int teamId, TeamNameType nameType) {
        // COLORS names the team after its colour; any other name type uses a fixed prefix followed
        // by the id, for example id 4 gives the prefix plus "4".
        String name = nameType == TeamNameType.COLORS ? StringUtils.toName(chatColor) : strings[7] + teamId;
        return createTeam(this, name, chatColor, maxPlayerPerTeam, new ArrayList<>(), teamId, nameType);
    }

    public void clearAllTeams() {
        teams.forEach((s, team) -> {
            // Loops over a copy, so leaveTeam can change the team's player list while the loop
            // runs.
            for (AbstractGamePlayer player : new ArrayList<>(team.getPlayers())) {
                team.leaveTeam(player, false, strings[11], false, new ArrayList<>());
            }
        });
        teams.clear();
        cachedTeamIds.clear();
    }

    public List<T> parse(String input, TeamNameType nameType) {
        // The team count is the text before the first separator, and the team size is the text
        // after the second separator constant. Input that is not numeric there throws
        // NumberFormatException, and input without the separator throws
        // ArrayIndexOutOfBoundsException.
        int teamCount = Integer.parseInt(input.split(strings[0])[0]);
        int maxPlayerPerTeam = Integer.parseInt(input.split(strings[1])[1]);
        return createTeams(teamCount, maxPlayerPerTeam, nameType);
    }

    public void forceJoin() {
        // Online players who are not yet in a team are each given the team that is least full at
        // that moment. If every team is full, getEmptyTeam returns null and the joinTeam call
        // throws.
        for (APIPlayer onlinePlayer : BukkitCore.getInstance().getOnlinePlayers()) {
            if (onlinePlayer.bukkit().getGamePlayer().isInTeam()) continue;
            getEmptyTeam().joinTeam(onlinePlayer.bukkit().getGamePlayer());
        }
    }

    public T getTeamById(int id) {
        // A cached id is returned without checking that the team is still in the map. If no team
        // has the id, get(0) on the empty list throws IndexOutOfBoundsException.
        if (cachedTeamIds.containsKey(id)) return cachedTeamIds.get(id);
        T team = getTeams().parallelStream().filter(t -> t.getTeamId() == id).collect(Collectors.toList()).get(0);
        cachedTeamIds.put(id, team);
        return team;
    }

    private static void loadStrings() {
        // The twelve slots are used by parse (0 and 1), createTeams logging (2 to 6), team naming
        // (7), the team selector (8 to 10) and clearAllTeams (11).
        strings = new String[12];
        strings[0] = xor("", "");
        strings[1] = decryptDES2("", "");
        strings[2] = decryptDES2("", "");
        strings[3] = xor("", "");
        strings[4] = decryptDES2("", "");
        strings[5] = decryptDES2("", "");
        strings[6] = decryptDES("", "");
        strings[7] = decryptDES2("", "");
        strings[8] = decryptDES("", "");
        strings[9] = xor("", "");
        strings[10] = decryptDES2("", "");
        strings[11] = xor("", "");
    }

    private static String xor(String input, String key) {
        // The input is Base64-decoded first, then each character is XORed with the key characters
        // in turn, wrapping back to the start of the key.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] chars = key.toCharArray();
        int j = 0;
        for (char aChar : input.toCharArray()) {
            result.append((char) (aChar ^ chars[j++ % chars.length]));
        }
        return String.valueOf(result);
    }

    private static String decryptDES(String input, String key) {
        try {
            // The key bytes are hashed, and the first 8 bytes of the digest become the DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] plainTextBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            byte[] cipherText = cipher.doFinal(plainTextBytes);
            return new String(cipherText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned, so that slot of
            // strings holds null.
            e.printStackTrace();
            return null;
        }
    }

    public void openTeamSelector(AbstractGamePlayer gamePlayer) {
        // While the delayed action is blocked, the player only gets a message and no inventory is
        // opened.
        if (gamePlayer.getBukkitAPIPlayer().getDelayedActionTask(strings[8]).isBlocked()) {
            gamePlayer.sendMessage(gamePlayer.getPrefix() + strings[9]);
            return;
        }
        // Starts the delay with a value of 20 before the inventory is shown.
        gamePlayer.getBukkitAPIPlayer().getDelayedActionTask(strings[10]).use(1 * 20L);
        // Each player's TeamInventory is created once, stored in the shared map and reopened on
        // later calls.
        if (TeamInventory.getInventories().containsKey(gamePlayer.getBukkitAPIPlayer())) {
            TeamInventory.getInventories().get(gamePlayer.getBukkitAPIPlayer()).open();
            return;
        }
        TeamInventory inventory = new TeamInventory(gamePlayer.getBukkitAPIPlayer());
        inventory.open();
        TeamInventory.getInventories().put(gamePlayer.getBukkitAPIPlayer(), inventory);
    }

    private static String decryptDES2(String input, String key) {
        try {
            // Unlike decryptDES, the whole digest is used as the key rather than its first 8
            // bytes. Failures are handled the same way: the stack trace is printed and null is
            // returned.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] plainTextBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            byte[] cipherText = cipher.doFinal(plainTextBytes);
            return new String(cipherText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
