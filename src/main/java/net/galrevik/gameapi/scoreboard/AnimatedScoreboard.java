/*
 * Drives a per-player Minecraft sidebar scoreboard whose title types itself out and erases itself
 * letter by letter, and whose lines are teams whose prefix and suffix are refreshed with player
 * and game placeholders. Each sidebar line is a team that owns one invisible chat-color entry, and
 * the entry's score sets the line's position. Instances join a shared static list through
 * startAnimation. Two asynchronous timers, started once by updater, walk a copy of that list: one
 * re-applies placeholders to every team, the other redraws the title. Text constants come from a
 * table built when the class loads, and loadSettings can later replace the defaults with server
 * settings.
 */
package net.galrevik.gameapi.scoreboard;

import co.aikar.taskchain.TaskChain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.placeholder.impl.PlayerPlaceholderCollection;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Lives only as long as its entry in the shared list and its link from the BukkitAPIPlayer: the
 * timers drop an instance once the player is null or the player points at a different scoreboard.
 */
public class AnimatedScoreboard {

    @Getter
    private static String valuePrefix;

    @Getter
    private static String keyPrefix;

    @Getter
    private final Player player;

    /**
     * Period of the team-refresh timer in ticks, read only when that timer is scheduled, so
     * changing it afterwards has no effect on a running timer.
     */
    private static long updateDelay = 2;
    /**
     * Number of title calls the typewriter spends holding the fully typed or fully erased title
     * before it starts moving again.
     */
    private static long stayDelay = 40;
    @Getter
    private Scoreboard scoreboard;

    public HashMap<Team, TeamData> getTeams() {
        // Returns the live map, so changes a caller makes to it are seen by the timers.
        return teams;
    }

    @Getter
    private String permanentTitle;
    @Getter
    private String animatedTitle;

    @Getter
    @Setter
    private int currentTick;
    @Getter
    @Setter
    private int currentLetter;
    /**
     * Counts how many title calls the current hold has lasted, and is reset to zero whenever
     * typing or erasing restarts.
     */
    @Getter
    @Setter
    private int stay;
    private String splitter;

    @Setter
    @Getter
    private HashMap<Team, TeamData> teams;

    private static String arrow;
    private static String placeholder;

    /**
     * Zero means the shared timers have not been scheduled yet, and updater returns at once when
     * it is nonzero.
     */
    private static int taskId = 0;

    @Getter
    private final BukkitAPIPlayer apiPlayer;

    /**
     * A plain list, so adding the same instance twice makes the timers process it twice on each
     * run.
     */
    private static Collection<AnimatedScoreboard> scoreboards = new ArrayList<>();

    // encrypted string table, filled once when the class is loaded
    private static String[] strings;

    static {
        // The table must be filled before the defaults below read from it.
        loadStrings();
        arrow = strings[53];
        placeholder = strings[54];
        keyPrefix = strings[55];
        valuePrefix = strings[56];
    }

    /**
     * Runs on a named shared TaskChain, so calls using the same chain name run one after another.
     * It produces nothing unless the player's language has a line for the key returned by the
     * callback.
     */
    public void updateTeam(String teamID, LanguagePerformer<LanguageScoreboardLine> lineCallback, int id) {
        if(this.scoreboard == null) return;
        TaskChain<LanguageKey<LanguageScoreboardLine>> chain = BukkitCore.getTaskChainFactory().newSharedChain(strings[44]);
        chain.asyncFirst(() -> {
            Team team;
            LanguageKey<LanguageScoreboardLine> key = lineCallback.perform();
            LanguageScoreboardLine plainPrefixSuffix = apiPlayer.getHandle().getLanguage().getScoreboardLine(key);
            if(plainPrefixSuffix == null) return null;
            TeamData teamData;
            // The existing-team branch expects that team to have been registered through this
            // class, because its TeamData is taken from the map.
            if(scoreboard.getTeam(teamID) != null && plainPrefixSuffix != null){
                team = scoreboard.getTeam(teamID);
                teamData = teams.get(team);
                teamData.setChatColor(getFromId(id));
                teamData.setId(id);
                teamData.setName(teamID);
                teamData.setRawPrefix(plainPrefixSuffix.getPrefix());
                teamData.setRawSuffix(plainPrefixSuffix.getSuffix());
            }else{
                team = scoreboard.registerNewTeam(teamID);
                teamData = new TeamData(teamID, id, getFromId(id), plainPrefixSuffix);
            }
            // Applies the language line's own replacement first and this class's placeholders
            // second, so text produced by the first step can still contain placeholders that get
            // filled.
            String prefix = plainPrefixSuffix.replace(apiPlayer.getHandle(), plainPrefixSuffix.getPrefix());
            String suffix = plainPrefixSuffix.replace(apiPlayer.getHandle(), plainPrefixSuffix.getSuffix());
            prefix = this.replacePlaceholder(prefix);
            suffix = this.replacePlaceholder(suffix);

            // Cut to 16 characters: for example, a 20-character prefix keeps only its first 16.
            if(prefix.length() > 16){
                prefix = prefix.substring(0, 16);
            }

            if(suffix.length() > 16){
                suffix = suffix.substring(0, 16);
            }

            // An empty result leaves the team's previous prefix or suffix in place instead of
            // blanking it.
            if(!prefix.isEmpty()) team.setPrefix(prefix);
            if(!suffix.isEmpty()) team.setSuffix(suffix);
            // The chat-color string is the invisible entry that makes the team show as a sidebar
            // row, and it is added only once.
            if(!team.hasEntry(teamData.getChatColor().toString())) team.addEntry(teamData.getChatColor().toString());

            this.teams.put(team, teamData);
            this.updateTeam(team);

            return plainPrefixSuffix;
        }).execute();
    }

    public AnimatedScoreboard removeTeam(String id) {
        if(this.scoreboard == null) return this;
        if(scoreboard.getTeam(id) == null) return this;
        scoreboard.getTeam(id).unregister();
        return this;
    }

    /**
     * The given scoreboard must already have a sidebar objective, since its display name is set
     * without a null check. The player is then switched to it and pointed back at this instance so
     * the timers keep updating it.
     */
    public AnimatedScoreboard setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
        scoreboard.getObjective(DisplaySlot.SIDEBAR).setDisplayName(this.replacePlaceLite(strings[37]));
        this.player.setScoreboard(scoreboard);
        this.apiPlayer.setAnimatedScoreboard(this);

        return this;
    }

    /**
     * Registers a new objective on the sidebar with the static title text. Placeholders are not
     * applied here; the title timer replaces this text on its next run.
     */
    public Scoreboard createDefaultScoreboard() {
        this.scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective objective = this.scoreboard.registerNewObjective(strings[48], strings[49]);
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        objective.setDisplayName(permanentTitle + splitter + animatedTitle);
        return this.scoreboard;
    }

    /**
     * Unlinking from the player also makes the timers skip this instance, even if it is still in
     * the list.
     */
    public void removeScoreboard() {
        this.stopAnimation();
        this.apiPlayer.setAnimatedScoreboard(null);
    }

    public static void loadSettings(){
        // Overwrites the defaults the class set at load time. Delay values only take effect if
        // this runs before updater first schedules the timers.
        ServerSetting setting = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(strings[0], strings[1]));
        updateDelay = setting.getInteger(strings[2]);
        stayDelay = setting.getInteger(strings[3]);
        arrow = setting.getString(strings[4]);
        placeholder = setting.getString(strings[5]);
        keyPrefix = setting.getString(strings[6]);
        valuePrefix = setting.getString(strings[7]);

    }

    /**
     * Starts with the table's default title parts and an empty team map. Because updater guards on
     * taskId, only the first instance ever schedules the timers.
     */
    public AnimatedScoreboard(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
        this.player = apiPlayer.getPlayer();
        this.permanentTitle = strings[8];
        this.animatedTitle = strings[9];
        this.currentTick = 0;
        this.currentLetter = 0;
        this.stay = 0;
        this.teams = new HashMap<>();
        updater();
    }

    public AnimatedScoreboard setPermanentTitle(String permanentTitle) {
        this.permanentTitle = this.replacePlaceholder(permanentTitle);
        return this;
    }

    /**
     * Sets the score of the line's chat-color entry to its id, which fixes the row's position on
     * the sidebar. The team must already be in the map.
     */
    private AnimatedScoreboard updateTeam(Team team) {
        if(this.scoreboard == null) return this;
        TeamData teamData = this.teams.get(team);
        scoreboard.getObjective(strings[47]).getScore(teamData.getChatColor().toString()).setScore(teamData.getId());
        return this;
    }

    public static void updater() {

        // Both timers are scheduled together once, so later calls return immediately.
        if(taskId != 0) return;
        taskId = Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {
            // Iterates over a copy so that instances can be removed from the shared list during
            // the pass.
            new ArrayList<>(AnimatedScoreboard.scoreboards).forEach(scoreboard -> {
                Player player = scoreboard.getPlayer();
                Scoreboard bScoreboard = scoreboard.getScoreboard();
                if (player == null) {
                    AnimatedScoreboard.scoreboards.remove(scoreboard);
                    return;
                }
                // A player with no scoreboard link is skipped but stays in the list; a player
                // linked to a different instance gets this one removed.
                if(scoreboard.getApiPlayer().getAnimatedScoreboard() == null) return;
                if(!scoreboard.getApiPlayer().getAnimatedScoreboard().equals(scoreboard)){
                    AnimatedScoreboard.scoreboards.remove(scoreboard);
                    return;
                }
                if(scoreboard.onUpdate != null){
                    // Receives whatever scoreboard the player currently has, which need not be
                    // this instance's scoreboard.
                    scoreboard.onUpdate.accept(player.getScoreboard());
                }
                scoreboard.getTeams().forEach((team, teamData) -> {
                    if(team == null) return;
                    // Teams that were unregistered, for example through removeTeam, are skipped
                    // while their map entries remain.
                    if(bScoreboard.getTeam(teamData.getName()) == null) return;
                    // Lines from the language system re-run the language replacement on the raw
                    // text on every pass, so values that change, like coins, are refreshed.
                    if(teamData.getLanguageScoreboardLine() != null){
                        String prefix = scoreboard.replacePlaceholder(teamData.getLanguageScoreboardLine().replace(scoreboard.getApiPlayer().getHandle(), teamData.getRawPrefix()));
                        String suffix = scoreboard.replacePlaceholder(teamData.getLanguageScoreboardLine().replace(scoreboard.getApiPlayer().getHandle(), teamData.getRawSuffix()));
                        if(!prefix.isEmpty()) team.setPrefix(prefix);
                        if(!suffix.isEmpty()) team.setSuffix(suffix);
                        return;
                    }
                    if(teamData.getRawPrefix() != null){
                        team.setPrefix(scoreboard.replacePlaceholder(teamData.getRawPrefix()));
                    }

                    if(teamData.getRawSuffix() != null){
                        team.setSuffix(scoreboard.replacePlaceholder(teamData.getRawSuffix()));
                    }

                });
            });
        }, 0L, updateDelay).getTaskId();

        // Redraws the title every 2 ticks regardless of updateDelay, advancing the typewriter by
        // one step each run.
        Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {
            new ArrayList<>(AnimatedScoreboard.scoreboards).forEach(scoreboard -> {
                Player player = scoreboard.getPlayer();
                Scoreboard bScoreboard = scoreboard.getScoreboard();
                if (player == null) {
                    AnimatedScoreboard.scoreboards.remove(scoreboard);
                    return;
                }
                if(scoreboard.getApiPlayer().getAnimatedScoreboard() == null) return;
                if(!scoreboard.getApiPlayer().getAnimatedScoreboard().equals(scoreboard)){
                    AnimatedScoreboard.scoreboards.remove(scoreboard);
                    return;
                }
                String newTitle = scoreboard.permanentTitle + scoreboard.splitter + scoreboard.animatedTitle;
                // A per-player setting, defaulting to true, chooses between the animated title and
                // the fixed full title.
                if(scoreboard.getApiPlayer().getHandle().getSettings().getBoolean(strings[52], true)) newTitle = scoreboard.permanentTitle + scoreboard.getSplitter() + scoreboard.getCurrent();
                bScoreboard.getObjective(DisplaySlot.SIDEBAR).setDisplayName(scoreboard.replacePlaceLite(newTitle));
            });
        }, 0, 2);
    }

    public void onUpdate(Consumer<Scoreboard> onUpdate) {
        this.onUpdate = onUpdate;
    }

    public AnimatedScoreboard setSplitter(String splitter) {
        this.splitter = this.replacePlaceholder(splitter);
        return this;
    }

    public AnimatedScoreboard setAnimatedTitle(String animatedTitle) {
        this.animatedTitle = this.replacePlaceholder(animatedTitle);
        // Starts the typewriter at the fully typed state, so the first calls hold the full title.
        this.currentLetter = this.animatedTitle.length();
        return this;
    }

    /**
     * Calling this twice adds the instance twice, and one stopAnimation call removes only one of
     * those entries.
     */
    public AnimatedScoreboard startAnimation() {
        scoreboards.add(this);
        return this;
    }

    public AnimatedScoreboard stopAnimation() {
        scoreboards.remove(this);
        return this;
    }

    /**
     * Uses the id's own color code as the prefix. For example, id 3 gets the DARK_PURPLE code as
     * its prefix and the team name of strings[42] followed by 3.
     */
    public Team setEmptyTeam(int id) {
        return this.updateTeam(strings[42] + id, getFromId(id).toString(), strings[43], id);
    }

    public AnimatedScoreboard setPlaceholders(){
        // Ids 16 and 0 give these two lines the highest and lowest scores, so they sit above and
        // below the rows numbered 1 to 15 on the sidebar, which lists higher scores first.
        this.updateTeam(strings[38], placeholder + strings[39], placeholder, 16);
        this.updateTeam(strings[40], placeholder, placeholder + strings[41], 0);

        return this;
    }

    /**
     * With language enabled, builds the key from the lower-cased game name and team id, then hands
     * off to the asynchronous variant, so the team is changed later.
     */
    public void updateTeam(String teamID, String prefix, String suffix, int id, boolean isUseLanguage) {
        if(!isUseLanguage){
            this.updateTeam(teamID, prefix, suffix, id);
            return;
        }
        PlayerPlaceholderCollection placeholders = new PlayerPlaceholderCollection();
        placeholders.addPlayerPlaceholder(strings[45], this.apiPlayer.getHandle());
        String key = GameAPI.getGameApi().getGameName().toLowerCase()+strings[46]+teamID.toLowerCase();
        this.updateTeam(teamID, () -> LanguageScoreboardLine.builder(key).setPrefix(prefix).setSuffix(suffix).placeholderProvider().placeholder(placeholders).finish(this.apiPlayer.getHandle()).build(), id);
    }

    /**
     * Works immediately on the calling thread and returns the team, or null when no scoreboard is
     * set.
     */
    public Team updateTeam(String teamID, String prefix, String suffix, int id) {
        if(this.scoreboard == null) return null;
        Team team;
        TeamData teamData;
        if(scoreboard.getTeam(teamID) != null){
            team = scoreboard.getTeam(teamID);
            teamData = teams.get(team);
            teamData.setChatColor(getFromId(id));
            teamData.setId(id);
            teamData.setName(teamID);
            teamData.setRawPrefix(prefix);
            teamData.setRawSuffix(suffix);
        }else{
            team = scoreboard.registerNewTeam(teamID);
            teamData = new TeamData(teamID, id, getFromId(id), prefix, suffix);
        }
        // A null raw value comes back as strings[10], so the length checks below never see null.
        String fPrefix = this.replacePlaceholder(prefix);
        String fSuffix = this.replacePlaceholder(suffix);

        if(fPrefix.length() > 16){
            fPrefix = fPrefix.substring(0, 16);
        }

        if(fSuffix.length() > 16){
            fSuffix = fSuffix.substring(0, 16);
        }

        // Unlike the language variant, an empty prefix or suffix is still set here whenever the
        // raw value was given.
        if(prefix != null) team.setPrefix(fPrefix);
        if(suffix != null) team.setSuffix(fSuffix);
        if(!team.hasEntry(teamData.getChatColor().toString())) team.addEntry(teamData.getChatColor().toString());

        this.teams.put(team, teamData);
        this.updateTeam(team);
        return team;
    }

    /**
     * Gives ids 0 to 17 eighteen distinct color or format codes, so each id has its own unique
     * entry string and therefore its own row. Any other id gives null.
     */
    private ChatColor getFromId(int id) {
        switch (id) {
            case 0:
                return ChatColor.MAGIC;
            case 1:
                return ChatColor.GREEN;
            case 2:
                return ChatColor.WHITE;
            case 3:
                return ChatColor.DARK_PURPLE;
            case 4:
                return ChatColor.DARK_RED;
            case 5:
                return ChatColor.RED;
            case 6:
                return ChatColor.DARK_BLUE;
            case 7:
                return ChatColor.DARK_AQUA;
            case 8:
                return ChatColor.BLUE;
            case 9:
                return ChatColor.BLACK;
            case 10:
                return ChatColor.GOLD;
            case 11:
                return ChatColor.YELLOW;
            case 12:
                return ChatColor.GRAY;
            case 13:
                return ChatColor.DARK_GRAY;
            case 14:
                return ChatColor.DARK_GREEN;
            case 15:
                return ChatColor.AQUA;
            case 16:
                return ChatColor.BOLD;
            case 17:
                return ChatColor.LIGHT_PURPLE;
        }
        return null;
    }

    private String getSplitter() {
        // Hides the splitter while the animated part is fully erased, so the title does not end
        // with a bare separator.
        return this.currentLetter != 0 ? splitter : strings[50];
    }

    // Typewriter animation: hold the empty or full title for stayDelay ticks, then erase or type one letter per call
    private String getCurrent() {
        int i = this.animatedTitle.length();
        if (this.currentLetter == 0 && stay <= stayDelay) {
            this.stay = this.stay + 1;
            return strings[51];
        }
        if (this.currentLetter == i && stay <= stayDelay) {
            this.stay = this.stay + 1;
            return this.animatedTitle;
        }
        // Erasing needs the hold to have run out; the final step to zero letters resets stay so
        // the empty hold gets its full length.
        if (i >= this.currentLetter && stay >= stayDelay && this.currentLetter != 0) {
            this.currentLetter = this.currentLetter - 1;
            if (this.currentLetter == 0) {
                stay = 0;
            }
            return this.animatedTitle.substring(0, this.currentLetter);
        } else {
            // Typing resets stay on each step, so the full-title hold always starts counting from
            // zero.
            stay = 0;
            this.currentLetter = this.currentLetter + 1;
            return this.animatedTitle.substring(0, this.currentLetter);
        }
    }

    @Getter
    @Setter
    private Consumer<Scoreboard> onUpdate;

    /**
     * Fills only formatting values and the player's settings and colors, with no game state, so it
     * can be used for titles.
     */
    private String replacePlaceLite(String toReplace){
        // The patterns are regular expressions, and replaceAll treats a $ or backslash in any
        // replacement value as a group reference or escape.
        toReplace = toReplace.replaceAll(strings[26], keyPrefix)
                .replaceAll(strings[27], valuePrefix)
                .replaceAll(strings[28], arrow)
                .replaceAll(strings[29], this.apiPlayer.getHandle().getSettings().getString(strings[30]))
                .replaceAll(strings[31], this.apiPlayer.getHandle().getSettings().getString(strings[32]))
                .replaceAll(strings[33], this.apiPlayer.getHandle().getSettings().getString(strings[34]))
                .replaceAll(strings[35], this.apiPlayer.getColor1())
                .replaceAll(strings[36], this.apiPlayer.getColor2());

        return toReplace;
    }

    private String replacePlaceholder(String toReplace) {
        // Both early returns give table strings instead of null, so callers can always measure the
        // result.
        if (toReplace == null) return strings[10];
        if(this.player == null) return strings[11];

        BukkitAPIPlayer apiPlayer = this.apiPlayer;
        toReplace = toReplace.replaceAll(strings[12], keyPrefix)
                .replaceAll(strings[13], valuePrefix)
                .replaceAll(strings[14], arrow)
                .replaceAll(strings[15], this.apiPlayer.getLevel().getState());

        // Players outside a team or clan get a fixed table string instead of a name or tag.
        toReplace = toReplace.replaceAll(strings[16], this.apiPlayer.getGamePlayer().isInTeam() ? this.apiPlayer.getGamePlayer().getTeam().getName() : strings[17]);
        toReplace = toReplace.replaceAll(strings[18], this.apiPlayer.getRank(true).getName());
        toReplace = toReplace.replaceAll(strings[19], String.valueOf(this.apiPlayer.getHandle().getCoins()));
        toReplace = toReplace.replaceAll(strings[20], String.valueOf(this.apiPlayer.getLevel().getCurrentLevel()));
        toReplace = toReplace.replaceAll(strings[21], this.apiPlayer.getHandle().isInClan() ? this.apiPlayer.getHandle().getClan().getTag() : strings[22]);
        toReplace = toReplace.replaceAll(strings[23], String.valueOf(GameAPI.getGameApi().getAliveSize()));
        toReplace = toReplace.replaceAll(strings[24], String.valueOf(GameAPI.getGameApi().getMaxPlayers()));
        toReplace = toReplace.replaceAll(strings[25], String.valueOf(this.apiPlayer.getGamePlayer().getKillStreak()));

        // The player's own placeholder pass runs last, on text that already has this class's
        // values in it.
        toReplace = apiPlayer.replacePlaceholder(toReplace);

        return toReplace;
    }

    /**
     * Hashes the key, keeps the first 8 digest bytes as a DES key, Base64-decodes the input,
     * decrypts it and reads the result as UTF-8. Any exception is printed and gives null.
     */
    private static String decryptDes(String input, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes but uses the whole digest as the key for the named cipher. A failure
     * is printed and gives null.
     */
    private static String decryptWithDigestKey(String input, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to a UTF-8 string and XORs each character with the key, cycling
     * through it. With a 3-character key, the input character at index 4 uses key character 1.
     */
    private static String decryptXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : input.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Fills all 57 slots once when the class loads. A slot whose decoding fails holds null, which
     * later calls such as replaceAll would receive.
     */
    private static void loadStrings() {
        strings = new String[57];
        strings[0] = decryptWithDigestKey("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptWithDigestKey("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptWithDigestKey("", "");
        strings[9] = decryptWithDigestKey("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptXor("", "");
        strings[13] = decryptWithDigestKey("", "");
        strings[14] = decryptWithDigestKey("", "");
        strings[15] = decryptWithDigestKey("", "");
        strings[16] = decryptWithDigestKey("", "");
        strings[17] = decryptXor("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptWithDigestKey("", "");
        strings[20] = decryptXor("", "");
        strings[21] = decryptXor("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptWithDigestKey("", "");
        strings[24] = decryptDes("", "");
        strings[25] = decryptXor("", "");
        strings[26] = decryptXor("", "");
        strings[27] = decryptXor("", "");
        strings[28] = decryptDes("", "");
        strings[29] = decryptWithDigestKey("", "");
        strings[30] = decryptWithDigestKey("", "");
        strings[31] = decryptXor("", "");
        strings[32] = decryptXor("", "");
        strings[33] = decryptWithDigestKey("", "");
        strings[34] = decryptDes("", "");
        strings[35] = decryptDes("", "");
        strings[36] = decryptDes("", "");
        strings[37] = decryptXor("", "");
        strings[38] = decryptDes("", "");
        strings[39] = decryptWithDigestKey("", "");
        strings[40] = decryptXor("", "");
        strings[41] = decryptXor("", "");
        strings[42] = decryptWithDigestKey("", "");
        strings[43] = decryptXor("", "");
        strings[44] = decryptWithDigestKey("", "");
        strings[45] = decryptDes("", "");
        strings[46] = decryptXor("", "");
        strings[47] = decryptDes("", "");
        strings[48] = decryptWithDigestKey("", "");
        strings[49] = decryptWithDigestKey("", "");
        strings[50] = decryptWithDigestKey("", "");
        strings[51] = decryptXor("", "");
        strings[52] = decryptDes("", "");
        strings[53] = decryptDes("", "");
        strings[54] = decryptWithDigestKey("", "");
        strings[55] = decryptWithDigestKey("", "");
        strings[56] = decryptWithDigestKey("", "");
    }

}
