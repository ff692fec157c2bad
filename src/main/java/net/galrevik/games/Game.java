/*
 * Base class for a game that holds its type, style and ranked type, and reaches the game API,
 * phases, maps, replay module, cloud core, command manager and player map only through private
 * link helpers. Each helper asks link for its own numbered Linkage cell. On first use, link runs
 * the handle from bootstrapHandle with a lookup, a name and the helper's MethodType, and the cell
 * then keeps the resulting call site, or the LinkageError raised while linking, for all later
 * calls. bootstrap turns a linkNames entry into a MethodHandle inside a ConstantCallSite, using
 * linkClasses for field types. The static initializer must run initInts, then initStrings, then
 * initLinkNames, because the decoders read ints and linkNames is filled from the decoded strings.
 * The public methods are short chains of these helpers, and the date windows in reloadGameStyle
 * are the main logic outside the linking code.
 */
package net.galrevik.games;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.BukkitCommandCompletionContext;
import co.aikar.commands.CommandCompletions;
import co.aikar.commands.PaperCommandManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.GameStyle;
import net.galrevik.gameapi.gamsettings.GameSettings;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.gameapi.phase.PhaseAdapter;
import net.galrevik.gameapi.styles.halloween.flyingpumpkin.FlyingPumpkinManager;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.modules.replay.ReplayServerSettings;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.World;

public abstract class Game<T extends AbstractGamePlayer> implements IGame {

    /**
     * Decoded constants read by position. Entries 0 to 5 drive the server-name parsing, entry 6 is
     * the separator bootstrap splits on, and entries 7 to 59 are copied into linkNames.
     */
    private static String[] strings = null;

    /**
     * Link entries that bootstrap resolves by index. Each entry holds an owner class, a member
     * name, a descriptor or linkClasses index, and a kind marker, joined by strings[6].
     */
    private static String[] linkNames;

    /**
     * Field types for getter and setter entries, picked by the index in part 2 of an entry.
     */
    private static Class[] linkClasses;

    public GameType type;

    public GameStyle gameStyle;


    public RankedType rankedType;



    /**
     * Runs after the static initializer has filled ints, strings and linkNames, so the link
     * helpers work here. The default ranked type is fetched (cell 2) and stored (cell 0) before
     * the default style is fetched (cell 4) and stored (cell 3). A subclass constructor body runs
     * only after both calls return.
     */
    public Game(){
        this.linkSetRankedType(this, this.linkDefaultRankedType());
        this.linkSetGameStyle(this, this.linkDefaultGameStyle());
    }

    public abstract void load(GameAPI gameApi);



    public abstract void register();

    public abstract void unload();

    public abstract T getNewGamePlayer(UUID uuid);

    /**
     * Does nothing here. It is public and non-final, so a subclass can override it to react to a
     * forced stop.
     */
    public void onForceStop(){

    }

    /**
     * Walks three linked steps: this game's GameAPI (cell 11), its phase adapter (cell 10), then
     * the adapter's phase (cell 9). A cell that failed to link rethrows its cached LinkageError
     * here.
     */
    public Phase getCurrentPhase() {
        GameAPI gameApi = this.linkGameApiForCurrentPhase(this);
        PhaseAdapter phaseAdapter = this.linkPhaseAdapterOf(gameApi);
        return this.linkPhaseOf(phaseAdapter);
    }

    /**
     * Two linked steps: the GameAPI for this game (cell 13), then that API's map (cell 12).
     */
    public net.galrevik.gameapi.map.Map getCurrentMap() {
        GameAPI gameApi = this.linkGameApiForMap(this);
        Map mapx = this.linkMapOf(gameApi);
        return mapx;
    }

    /**
     * Stores the map on the GameAPI first. It starts a replay only when the map has a world and
     * the replay module reports itself enabled.
     */
    public void setCurrentMap(Map map) {
        this.linkSetCurrentMap(this.linkGameApiForSetMap(this), map);
        // The && short-circuits, so the replay module is not queried at all when the map's world
        // is null.
        if(this.linkWorldOfMap(map) != null && this.linkReplayEnabled(this.linkReplayModule())) {
            // The replay server name is set to the map name before start is called, so the start
            // step runs with the new name already in place. Cells 58, 61 and 64 each fetch the
            // replay module separately.
            this.linkSetReplayServerName(this.linkReplaySettings(this.linkReplayModuleB()), this.linkMapName(map));
            this.linkReplayStart(this.linkReplayModuleC());
        }
    }

    /**
     * Copies the GameAPI's world onto the map (cells 16, 15, 14) before handing the map to the
     * linked setter in cell 17. The stored map therefore already carries that world.
     */
    public void setGameMap(Map map) {
        Map map2 = map;
        World world = this.linkWorldOf(this.linkGameApiForWorld(this));
        this.linkSetMapWorld(map2, world);
        this.linkSetGameMap(this, map2);
    }

    /**
     * Uses cells 81, 80 and 79, not the ones getCurrentPhase uses. Setting and reading the phase
     * therefore link and cache independently, even though both go from GameAPI to adapter.
     */
    public void setCurrentPhase(Phase phase) {
        PhaseAdapter this2 = this.linkPhaseAdapterForSet(this.linkGameApiForCurrentPhase2(this));
        Phase steve = phase;
        this.linkSetPhase(this2, steve);
    }

    /**
     * Stores through cell 65. The constructor uses a different cell (cell 0) for the same (Game,
     * RankedType) shape, so the two paths link on their own.
     */
    public void setRankedType(RankedType rankedType) {
        this.linkSetRankedTypeField(this, rankedType);
    }

    /**
     * Reads through cell 5. getGameStyle below does the same kind of read through cell 6.
     */
    public RankedType getRankedType() {
        return this.linkGetRankedType(this);
    }

    public GameStyle getGameStyle() {
        return this.linkGetGameStyle(this);
    }

    /**
     * Gets this game's GameAPI (cell 8) and asks it whether play is ranked (cell 7).
     */
    public boolean isRanked() {
        GameAPI steve = this.linkGameApiForRanked(this);
        return this.linkIsRanked(steve);
    }

    /**
     * Gets this game's GameAPI (cell 53) and reads the statistics flag from it (cell 52).
     */
    public boolean isStatistics() {
        GameAPI this2 = this.linkGameApiForStatistics(this);
        return this.linkStatistics(this2);
    }

    /**
     * Reads through cell 51. getName reads the type through its own cell 31.
     */
    public GameType getType() {
        return this.linkGetTypeAgain(this);
    }

    /**
     * Picks the style for the current date. The day (cell 18) and month (cell 19) are read once,
     * then the checks below run in order, and the first match sets its style and returns. The last
     * range check contains both earlier month-12 windows, so its place after them is what lets
     * those windows win.
     */
    public void reloadGameStyle() {
        int day = this.linkDayOfMonth();
        int month = this.linkMonth();

        // With ints[6]=10, ints[7]=20, ints[8]=11 and ints[3]=3, this matches month 10 from day 20
        // on, or month 11 up to day 3. Month 11, day 2 lands here; month 11, day 4 matches nothing
        // below and falls to the default.
        if ((month == ints[6] && day >= ints[7]) || (month == ints[8] && day <= ints[3])) {
            GameStyle style = this.linkHalloweenStyle();
            this.linkSetHalloweenStyle(this, style);
            // A FlyingPumpkinManager is created only in this branch, and no reference to it is
            // kept here.
            new FlyingPumpkinManager();
            return;
        }

        // With ints[9]=12, ints[10]=23 and ints[11]=27, this matches month 12, days 23 through 27
        // inclusive. Month 12, day 25 stops here before reaching the wider month-12 check further
        // down.
        if (month == ints[9] && day >= ints[10] && day <= ints[11]) {
            GameStyle style = this.linkStyleB();
            this.linkSetStyleB(this, style);
            return;
        }

        // With ints[12]=31 and ints[1]=1, this matches month 12, day 31, or month 1, day 1. Month
        // 12, day 30 misses it and is taken by the next check. Month 1, day 1 would also match the
        // next check, so this one must stay first.
        if ((month == ints[9] && day >= ints[12]) || (month == ints[1] && day <= ints[1])) {
            GameStyle style = this.linkStyleC();
            this.linkSetStyleC(this, style);
            return;
        }

        // With ints[1]=1 and ints[13]=15, this matches any month-12 day from 1 on, or month 1 up
        // to day 15. Month 12, day 10 and month 1, day 5 both land here. Days 23 to 27 and day 31
        // of month 12 never reach it.
        if ((month == ints[9] && day >= ints[1]) || (month == ints[1] && day <= ints[13])) {
            GameStyle style = this.linkStyleD();
            this.linkSetStyleD(this, style);
            return;
        }

        // Reached for every date outside the four windows, for example month 6, day 1, or month 1,
        // day 16.
        GameStyle style = this.linkDefaultStyle();
        this.linkSetDefaultStyle(this, style);
    }

    /**
     * Reads the type through cell 31 and maps it to its name through cell 30.
     */
    public String getName() {
        GameType input = this.linkGetType(this);
        return this.linkTypeName(input);
    }

    /**
     * Stores the style (cell 32), then applies the settings of the current GameAPI (cells 35, 34,
     * 33). The settings step runs only after the store.
     */
    public void setGameStyle(GameStyle gameStyle) {
        this.linkAssignGameStyle(this, gameStyle);
        this.linkApplyGameSettings(this.linkGameSettingsOf(this.linkCurrentGameApi()));
    }

    public void setType(GameType type) {
        this.linkSetType(this, type);
    }

    /**
     * Resolves the cloud core, its Bukkit core and that core's PaperCommandManager afresh on each
     * call (cells 39, 38, 37), then registers the command there (cell 36).
     */
    public void registerCommand(BaseCommand baseCommand){
        PaperCommandManager commandManager = this.linkCommandManager(this.linkBukkitCore(this.linkCloudCore()));

        this.linkRegisterCommand(commandManager, baseCommand);
    }

    /**
     * Registers an async completion handler for commands
     * @param id The identifier of the completion
     * @param completionHandler The completion handler
     */
    public void registerCommandCompletions(String id, CommandCompletions.AsyncCommandCompletionHandler<BukkitCommandCompletionContext> completionHandler) {
        // Same chain as registerCommand but through cells 87, 86 and 85, then the manager's
        // completions (cell 84). The handler returned by the linked register call is not kept.
        PaperCommandManager commandManager = this.linkCommandManagerB(this.linkBukkitCoreB(this.linkCloudCoreE()));
        CommandCompletions commandCompletions = this.linkCompletions(commandManager);
        this.linkRegisterCompletion(commandCompletions, id, completionHandler);
    }

    /**
     * Derives the team size from the cloud server name. The name is compared to strings[3], and on
     * a match the chosen piece shifts up by one. The name is then split on strings[4], the chosen
     * piece is split on strings[5], and its second part is parsed. For pieces [p0, p1, p2] with no
     * match, p1 is chosen; if p1 splits into [q0, q1], the result is q1 parsed.
     */
    public int getTeamSizeByServerName() {
        int one = 0;
        CloudBasedCore steve = this.linkCloudCoreForTeamSize();
        String string = this.linkServerName(steve);

        // The equality test uses the name from one core lookup (cells 42, 41), while the split
        // below uses a second lookup (cells 47, 46).
        if(this.linkStringEquals(string, strings[3])) {
            one = 1;
        }

        String cloudServerName = this.linkServerNameB(this.linkCloudCoreB());
        String[] split = this.linkSplitB(cloudServerName, strings[4]);

        // If there are too few pieces, this index, or split2[1] below, throws
        // ArrayIndexOutOfBoundsException.
        String s = split[1 + one];
        String[] split2 = this.linkSplitA(s, strings[5]);

        String s1 = split2[1];
        // Parsing goes through cell 43, so a part that is not a number fails inside that linked
        // call.
        return this.linkParseInt(s1);
    }

    /**
     * Mirrors getTeamSizeByServerName with its own strings (0, 1, 2) and cells, but parses the
     * first part of the chosen piece instead of the second. For pieces [p0, p1] with no match,
     * where p1 splits into [q0, q1], the result is q0 parsed.
     */
    public int getTeamsByServerName() {
        int one = 0;
        CloudBasedCore steve = this.linkCloudCoreC();
        String string = this.linkServerNameC(steve);

        // A match with strings[0] moves the chosen piece from index 1 to index 2.
        if(this.linkStringEqualsB(string, strings[0])) {
            one = 1;
        }

        String cloudServerName = this.linkServerNameD(this.linkCloudCoreD());
        String[] split = this.linkSplitD(cloudServerName, strings[1]);

        // Fewer than 2 pieces (3 after a match) makes this index throw
        // ArrayIndexOutOfBoundsException.
        String s = split[1 + one];
        String[] split2 = this.linkSplitC(s, strings[2]);

        String s1 = split2[0];
        return this.linkParseIntB(s1);
    }

    /**
     * Gets the player's UUID (cell 50) and resolves the game player through cell 49, passing this
     * game. The cast to T is erased, so a wrong subtype only fails where the caller uses the
     * result.
     */
    public T getGamePlayer(BukkitAPIPlayer player) {
        return (T) this.linkGamePlayerByUuid(this, this.linkUuidOf(player));
    }

    /**
     * Returns the mapped player when the player map contains the UUID. Otherwise it asks the
     * linked create call (cell 78) for a new one, passing this game.
     */
    public T getGamePlayer(UUID uuid) {
        final AbstractGamePlayer player;

        // The map is fetched twice, once for contains (cell 75) and once for get (cell 77), so
        // each lookup uses whatever its linked call returns at that moment.
        if (this.linkMapContains(this.linkPlayerMap(), uuid)) {
            player = (AbstractGamePlayer) this.linkMapGet(this.linkPlayerMapB(), uuid);
        } else {
            // Nothing in this method puts the created player into the map; any storing is up to
            // the linked target.
            player = this.linkGamePlayerCreate(this, uuid);
        }

        return (T) player;
    }

    /**
     * The linked target in cell 48 takes no arguments, so it does not receive this game.
     */
    public GameAPI getGameApi() {
        return this.linkGameApiField();
    }

    static {
        // Order matters: the decoders read ints, and initLinkNames copies from strings. The field
        // initializer sets strings to null before this block runs, and ints has no initializer, so
        // the values set here are kept.
        initInts();
        initStrings();
        initLinkNames();
    }

    /**
     * Constant table read by index throughout. Entries 0 to 5 equal their own index, and bootstrap
     * uses them as part positions and kind lengths.
     */
    private static int[] ints;

    private static void initInts(){
        ints = new int[]{
            0,                                      // 0
            1,                                      // 1
            2,                                      // 2
            3,                                      // 3
            4,                                      // 4
            5,                                      // 5
            10,                                     // 6
            20,                                     // 7
            11,                                     // 8
            12,                                     // 9
            23,                                     // 10
            27,                                     // 11
            31,                                     // 12
            15,                                     // 13
            6,                                      // 14
            53,                                     // 15
            7,                                      // 16
            45,                                     // 17
            8,                                      // 18
            32,                                     // 19
            9,                                      // 20
            37,                                     // 21
            26,                                     // 22
            17,                                     // 23
            42,                                     // 24
            13,                                     // 25
            14,                                     // 26
            38,                                     // 27
            16,                                     // 28
            49,                                     // 29
            18,                                     // 30
            19,                                     // 31
            39,                                     // 32
            52,                                     // 33
            21,                                     // 34
            43,                                     // 35
            22,                                     // 36
            29,                                     // 37
            24,                                     // 38
            33,                                     // 39
            25,                                     // 40
            51,                                     // 41
            50,                                     // 42
            28,                                     // 43
            30,                                     // 44
            36,                                     // 45
            34,                                     // 46
            35,                                     // 47
            40,                                     // 48
            48,                                     // 49
            41,                                     // 50
            44,                                     // 51
            46,                                     // 52
            47,                                     // 53
            54,                                     // 54
            55,                                     // 55
            56,                                     // 56
            57,                                     // 57
            58,                                     // 58
            59,                                     // 59
            60,                                     // 60
        };
    }

    /**
     * Fills 60 slots, each from one of three decoders. A decoder that fails returns null, so a
     * slot can be null, and the failure only shows where that slot is read.
     */
    private static void initStrings(){
        strings = new String[60];
        strings[0] = decryptDes("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptDefault("", "");
        strings[7] = decryptDefault("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptDefault("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptDefault("", "");
        strings[16] = decryptXor("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptXor("", "");
        strings[19] = decryptDefault("", "");
        strings[20] = decryptDefault("", "");
        strings[21] = decryptXor("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptXor("", "");
        strings[24] = decryptDes("", "");
        strings[25] = decryptDefault("", "");
        strings[26] = decryptDefault("", "");
        strings[27] = decryptXor("", "");
        strings[28] = decryptDefault("", "");
        strings[29] = decryptDes("", "");
        strings[30] = decryptDes("", "");
        strings[31] = decryptXor("", "");
        strings[32] = decryptDes("", "");
        strings[33] = decryptDefault("", "");
        strings[34] = decryptXor("", "");
        strings[35] = decryptDes("", "");
        strings[36] = decryptDes("", "");
        strings[37] = decryptDes("", "");
        strings[38] = decryptXor("", "");
        strings[39] = decryptDefault("", "");
        strings[40] = decryptDes("", "");
        strings[41] = decryptXor("", "");
        strings[42] = decryptDes("", "");
        strings[43] = decryptXor("", "");
        strings[44] = decryptXor("", "");
        strings[45] = decryptDes("", "");
        strings[46] = decryptDefault("", "");
        strings[47] = decryptDes("", "");
        strings[48] = decryptDefault("", "");
        strings[49] = decryptDefault("", "");
        strings[50] = decryptDefault("", "");
        strings[51] = decryptXor("", "");
        strings[52] = decryptXor("", "");
        strings[53] = decryptDefault("", "");
        strings[54] = decryptDes("", "");
        strings[55] = decryptDefault("", "");
        strings[56] = decryptDefault("", "");
        strings[57] = decryptDefault("", "");
        strings[58] = decryptDes("", "");
        strings[59] = decryptXor("", "");
    }

    /**
     * Each of the 53 slots gets one of strings[7] through strings[59], and every slot is assigned
     * once. A slot is null only if its decoder failed.
     */
    private static void initLinkNames() {
        linkNames = new String[53];

        linkNames[15] = strings[7];
        linkNames[45] = strings[8];
        linkNames[32] = strings[9];
        linkNames[37] = strings[10];
        linkNames[26] = strings[11];
        linkNames[17] = strings[12];
        linkNames[42] = strings[13];
        linkNames[13] = strings[14];
        linkNames[27] = strings[15];
        linkNames[38] = strings[16];
        linkNames[31] = strings[17];
        linkNames[49] = strings[18];
        linkNames[14] = strings[19];
        linkNames[39] = strings[20];
        linkNames[52] = strings[21];
        linkNames[43] = strings[22];
        linkNames[29] = strings[23];
        linkNames[0] = strings[24];
        linkNames[33] = strings[25];
        linkNames[51] = strings[26];
        linkNames[11] = strings[27];
        linkNames[50] = strings[28];
        linkNames[22] = strings[29];
        linkNames[2] = strings[30];
        linkNames[7] = strings[31];
        linkNames[36] = strings[32];
        linkNames[9] = strings[33];
        linkNames[6] = strings[34];
        linkNames[23] = strings[35];
        linkNames[5] = strings[36];
        linkNames[19] = strings[37];
        linkNames[1] = strings[38];
        linkNames[40] = strings[39];
        linkNames[3] = strings[40];
        linkNames[48] = strings[41];
        linkNames[21] = strings[42];
        linkNames[25] = strings[43];
        linkNames[16] = strings[44];
        linkNames[34] = strings[45];
        linkNames[4] = strings[46];
        linkNames[35] = strings[47];
        linkNames[18] = strings[48];
        linkNames[46] = strings[49];
        linkNames[30] = strings[50];
        linkNames[44] = strings[51];
        linkNames[10] = strings[52];
        linkNames[20] = strings[53];
        linkNames[47] = strings[54];
        linkNames[28] = strings[55];
        linkNames[8] = strings[56];
        linkNames[24] = strings[57];
        linkNames[41] = strings[58];
        linkNames[12] = strings[59];

        // Index 0 is RankedType, 1 is GameStyle and 2 is GameType, matching the number in part 2
        // of a field entry.
        linkClasses = new Class[3];
        linkClasses[2] = GameType.class;
        linkClasses[1] = GameStyle.class;
        linkClasses[0] = RankedType.class;
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with the key char at the same
     * position modulo the key length. With key "ab", chars 0, 1 and 2 use 'a', 'b' and 'a'. The
     * key needs at least one char whenever the decoded text has any, since i % 0 throws
     * ArithmeticException.
     */
    private static String decryptXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();

        int i = ints[0];
        for (char s : input.toCharArray()) {
            char k = keyChars[i % keyChars.length];
            builder.append((char) (s ^ k));
            i++;
        }

        return String.valueOf(builder);
    }

    /**
     * Decrypts Base64 input with DES. The key text is hashed with a MessageDigest, the hash is cut
     * to ints[18] = 8 bytes (the DES key size), and the cipher runs in mode ints[2] = 2, which is
     * Cipher.DECRYPT_MODE. Any failure is printed and null is returned.
     */
    private static String decryptDes(String input ,String key){
        try{
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[18]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as decryptDes, except that the whole digest becomes the key and the algorithm
     * names given to SecretKeySpec and Cipher.getInstance are used. Any failure is printed and
     * null is returned.
     */
    private static String decryptDefault(String input ,String key){
        try{
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /*
     * Resolves a call site from a linkNames entry: owner class, member name, descriptor or
     * linkClasses index, and a marker whose length selects virtual/static method or
     * getter/static getter/setter/static setter.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name is parsed as an index into linkNames. The entry is split on strings[6] into
            // part 0 (class), 1 (member), 2 (descriptor or linkClasses index) and 3 (kind marker).
            // A non-numeric name or an out-of-range index ends in the catch below.
            String[] decoded = linkNames[Integer.parseInt(name)].split(strings[6]);
            Class<?> cls = Class.forName(decoded[ints[0]]);
            String methodName = decoded[ints[1]];
            MethodHandle methodHandle = null;

            // Only the marker's length matters: 2 means virtual method, 0 or 1 static method, 3
            // getter, 4 static getter, 5 setter, and 6 or more static setter.
            int invocationType = decoded[ints[3]].length();

            if (invocationType <= ints[2]) {
                // Descriptors resolve against Game's class loader, so every type named in them
                // must be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(decoded[ints[2]], Game.class.getClassLoader());

                if (invocationType == ints[2]) {
                    methodHandle = lookup.findVirtual(cls, methodName, methodType);
                }else {
                    methodHandle = lookup.findStatic(cls, methodName, methodType);
                }

            } else {
                // For fields, part 2 is a decimal index, so "1" selects GameStyle from
                // linkClasses.
                Class<?> typeLookup = linkClasses[Integer.parseInt(decoded[ints[2]])];

                if (invocationType == ints[3]) {
                    methodHandle = lookup.findGetter(cls, methodName, typeLookup);
                } else {
                    if (invocationType == ints[4]) {
                        methodHandle = lookup.findStaticGetter(cls, methodName, typeLookup);
                    } else {
                        if (invocationType == ints[5]) {
                            methodHandle = lookup.findSetter(cls, methodName, typeLookup);
                        } else {
                            methodHandle = lookup.findStaticSetter(cls, methodName, typeLookup);
                        }
                    }
                }
            }

            // ConstantCallSite fixes the target, so a linked member cannot be rebound afterwards.
            return new ConstantCallSite(methodHandle);
        } catch(Exception ex) {
            // Errors are printed and null is returned. Linkage.callSite then rejects the null
            // because it is not a CallSite.
            ex.printStackTrace();
        }
        return null;
    }

    /*
     * Caches each linked call site (or the error raised while linking it) in a fixed cell.
     */
    private final static class Linkage {
        /**
         * 88 cells in all: cell 1 holds the bootstrap handle, and each link helper owns one
         * distinct other cell from 0 to 87.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(88);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only while the cell is still empty, and the stored value is read
         * back. Threads racing to link the same cell therefore all get the first stored Linkage.
         */
        static Linkage keep(final int cell, final Object value,
                            final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cell that cached a failure rethrows the same LinkageError instance on every use and
         * never retries.
         */
        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2] exactly. A mismatch fails here rather than at
         * a later invokeExact. Errors pass through unchanged, and everything else, including the
         * two exceptions thrown here, is wrapped in BootstrapMethodError.
         */
        static Object callSite(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object value = bootstrap.invokeWithArguments(args);

                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return value;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The bootstrap must take at least two parameters, with a Lookup first. Its result goes
         * through an identity handle for the class in args[2], which casts or unboxes it to that
         * class; a mismatch becomes BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError. A LinkageError cause is returned as
         * is. IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
         * Error counterparts, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }

            // The new error's cause is the original cause, or the exception itself when it has
            // none, so the stack trace still leads to the real failure.
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * Rethrows any throwable, checked ones included, without declaring it, because the cast to
         * T is erased. The RuntimeException return type only lets callers write throw
         * Linkage.pass(e); the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Looks up the bootstrap handle once and keeps it in cell 1. A lookup failure is converted and
     * cached there too, so every later link call rethrows it from get.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage it = Linkage.cells.get(1);
        if (it == null) {
            try {
                it = Linkage.keep(1, MethodHandles.lookup().findStatic(Game.class, "",
                        MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            } catch (final ReflectiveOperationException e) {
                it = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                it = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) it.get();
    }

    /**
     * Returns the cell's Linkage, creating it on first use by running the bootstrap with this
     * class's lookup, a name and the helper's type. A LinkageError, including one rethrown from
     * bootstrapHandle, is cached in the cell. Other Errors propagate and leave the cell empty, so
     * a later call tries again.
     */
    private static Linkage link(final int cell, final MethodType type) {
        Linkage it = Linkage.cells.get(cell);
        if (it == null) {
            try {
                it = Linkage.keep(cell, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (final LinkageError e) {
                it = Linkage.keep(cell, null, e);
            }
        }
        return it;
    }

    /**
     * Every helper follows one pattern: fetch the cell, cast its value to CallSite, and
     * invokeExact the target. The result cast and the argument types must equal the MethodType
     * given to link, here () -> GameStyle, or invokeExact throws WrongMethodTypeException.
     */
    private GameStyle linkDefaultGameStyle() {
        Linkage it = link(4, MethodType.methodType(GameStyle.class));
        try {
            return (GameStyle) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Zero-argument provider in cell 2. The constructor evaluates it before calling
     * linkSetRankedType, so cell 2 links before cell 0.
     */
    private RankedType linkDefaultRankedType() {
        Linkage it = link(2, MethodType.methodType(RankedType.class));
        try {
            return (RankedType) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The target returns void, so invokeExact is used as a statement. Assigning its result would
     * change the symbolic type away from (Game, GameStyle) -> void.
     */
    private void linkSetGameStyle(Game steve, GameStyle gameStyle) {
        Linkage it = link(3, MethodType.methodType(void.class, Game.class, GameStyle.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(steve, gameStyle);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The parameter is declared as Game, so passing this from any subclass still has the static
     * type Game.class that cell 0 requires.
     */
    private void linkSetRankedType(Game steve, RankedType rankedType) {
        Linkage it = link(0, MethodType.methodType(void.class, Game.class, RankedType.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(steve, rankedType);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The GameStyle cast is part of the exact call type (Game) -> GameStyle, not a separate
     * runtime conversion.
     */
    private GameStyle linkGetGameStyle(Game steve) {
        Linkage it = link(6, MethodType.methodType(GameStyle.class, Game.class));
        try {
            return (GameStyle) ((CallSite) it.get()).getTarget().invokeExact(steve);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Read counterpart used by getRankedType, with the exact type (Game) -> RankedType.
     */
    private RankedType linkGetRankedType(Game steve) {
        Linkage it = link(5, MethodType.methodType(RankedType.class, Game.class));
        try {
            return (RankedType) ((CallSite) it.get()).getTarget().invokeExact(steve);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The result is cast to primitive boolean, not Boolean, to match cell 7's type exactly.
     */
    private boolean linkIsRanked(GameAPI steve) {
        Linkage it = link(7, MethodType.methodType(boolean.class, GameAPI.class));
        try {
            return (boolean) ((CallSite) it.get()).getTarget().invokeExact(steve);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Gives isRanked its GameAPI. It has the same shape as cells 11, 13, 16, 53, 55 and 81, but
     * caches separately.
     */
    private GameAPI linkGameApiForRanked(Game steve) {
        Linkage it = link(8, MethodType.methodType(GameAPI.class, Game.class));
        try {
            return (GameAPI) ((CallSite) it.get()).getTarget().invokeExact(steve);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Used by getCurrentPhase. The adapter comes from whichever GameAPI the caller passes.
     */
    private PhaseAdapter linkPhaseAdapterOf(GameAPI arg0) {
        Linkage it = link(10, MethodType.methodType(PhaseAdapter.class, GameAPI.class));
        try {
            return (PhaseAdapter) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Same shape as cell 10 but kept in cell 80 for setCurrentPhase.
     */
    private PhaseAdapter linkPhaseAdapterForSet(GameAPI arg0) {
        Linkage it = link(80, MethodType.methodType(PhaseAdapter.class, GameAPI.class));
        try {
            return (PhaseAdapter) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Void setter on the adapter. The Phase argument is passed with its declared type to keep the
     * call exact.
     */
    private void linkSetPhase(PhaseAdapter arg0, Phase arg1) {
        Linkage it = link(79, MethodType.methodType(void.class, PhaseAdapter.class, Phase.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Last step of getCurrentPhase, reading the phase from the adapter.
     */
    private Phase linkPhaseOf(PhaseAdapter arg0) {
        Linkage it = link(9, MethodType.methodType(Phase.class, PhaseAdapter.class));
        try {
            return (Phase) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameAPI linkGameApiForCurrentPhase(Game arg0) {
        Linkage it = link(11, MethodType.methodType(GameAPI.class, Game.class));
        try {
            return (GameAPI) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Returns the map held by the given GameAPI for getCurrentMap.
     */
    private Map linkMapOf(GameAPI arg0) {
        Linkage it = link(12, MethodType.methodType(Map.class, GameAPI.class));
        try {
            return (Map) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameAPI linkGameApiForMap(Game arg0) {
        Linkage it = link(13, MethodType.methodType(GameAPI.class, Game.class));
        try {
            return (GameAPI) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Used by setGameMap to copy a world onto the map before the map is stored.
     */
    private void linkSetMapWorld(Map arg0, World arg1) {
        Linkage it = link(14, MethodType.methodType(void.class, Map.class, World.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Supplies the world from the GameAPI for setGameMap.
     */
    private World linkWorldOf(GameAPI arg0) {
        Linkage it = link(15, MethodType.methodType(World.class, GameAPI.class));
        try {
            return (World) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameAPI linkGameApiForWorld(Game arg0) {
        Linkage it = link(16, MethodType.methodType(GameAPI.class, Game.class));
        try {
            return (GameAPI) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Final store step of setGameMap, run after the world is set on the map.
     */
    private void linkSetGameMap(Game arg0, Map arg1) {
        Linkage it = link(17, MethodType.methodType(void.class, Game.class, Map.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The int cast keeps the primitive return type of cell 19. reloadGameStyle compares the result
     * with 1, 10, 11 and 12.
     */
    private int linkMonth() {
        Linkage it = link(19, MethodType.methodType(int.class));
        try {
            return (int) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Primitive day value compared in reloadGameStyle against 1, 3, 15, 20, 23, 27 and 31.
     */
    private int linkDayOfMonth() {
        Linkage it = link(18, MethodType.methodType(int.class));
        try {
            return (int) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Stores the style picked for month 12, days 23 to 27.
     */
    private void linkSetStyleB(Game steve, GameStyle gameStyle) {
        Linkage it = link(22, MethodType.methodType(void.class, Game.class, GameStyle.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(steve, gameStyle);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Stores the style picked for the window around months 10 and 11.
     */
    private void linkSetHalloweenStyle(Game steve, GameStyle gameStyle) {
        Linkage it = link(20, MethodType.methodType(void.class, Game.class, GameStyle.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(steve, gameStyle);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Zero-argument source of the style used alongside the FlyingPumpkinManager.
     */
    private GameStyle linkHalloweenStyle() {
        Linkage it = link(21, MethodType.methodType(GameStyle.class));
        try {
            return (GameStyle) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameStyle linkStyleB() {
        Linkage it = link(23, MethodType.methodType(GameStyle.class));
        try {
            return (GameStyle) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Stores the style for month 12, day 31, or month 1, day 1.
     */
    private void linkSetStyleC(Game steve, GameStyle gameStyle) {
        Linkage it = link(24, MethodType.methodType(void.class, Game.class, GameStyle.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(steve, gameStyle);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameStyle linkStyleC() {
        Linkage it = link(25, MethodType.methodType(GameStyle.class));
        try {
            return (GameStyle) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Stores the style for the wide month-12 to month-1 window.
     */
    private void linkSetStyleD(Game steve, GameStyle gameStyle) {
        Linkage it = link(26, MethodType.methodType(void.class, Game.class, GameStyle.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(steve, gameStyle);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameStyle linkStyleD() {
        Linkage it = link(27, MethodType.methodType(GameStyle.class));
        try {
            return (GameStyle) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Store step taken when no date window matches.
     */
    private void linkSetDefaultStyle(Game steve, GameStyle gameStyle) {
        Linkage it = link(28, MethodType.methodType(void.class, Game.class, GameStyle.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(steve, gameStyle);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameStyle linkDefaultStyle() {
        Linkage it = link(29, MethodType.methodType(GameStyle.class));
        try {
            return (GameStyle) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Maps a GameType to the String that getName returns.
     */
    private String linkTypeName(GameType arg0) {
        Linkage it = link(30, MethodType.methodType(String.class, GameType.class));
        try {
            return (String) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameType linkGetType(Game arg0) {
        Linkage it = link(31, MethodType.methodType(GameType.class, Game.class));
        try {
            return (GameType) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Store step of setGameStyle, run before the settings are applied.
     */
    private void linkAssignGameStyle(Game arg0, GameStyle arg1) {
        Linkage it = link(32, MethodType.methodType(void.class, Game.class, GameStyle.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Takes the GameAPI from linkCurrentGameApi and returns its settings for the apply step.
     */
    private GameSettings linkGameSettingsOf(GameAPI arg0) {
        Linkage it = link(34, MethodType.methodType(GameSettings.class, GameAPI.class));
        try {
            return (GameSettings) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Last step of setGameStyle, applying the fetched settings.
     */
    private void linkApplyGameSettings(GameSettings arg0) {
        Linkage it = link(33, MethodType.methodType(void.class, GameSettings.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Takes no receiver, so the GameAPI comes from a static source, not from this game.
     */
    private GameAPI linkCurrentGameApi() {
        Linkage it = link(35, MethodType.methodType(GameAPI.class));
        try {
            return (GameAPI) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Registers a command on the given manager; the target returns void.
     */
    private void linkRegisterCommand(PaperCommandManager arg0, BaseCommand arg1) {
        Linkage it = link(36, MethodType.methodType(void.class, PaperCommandManager.class, BaseCommand.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private PaperCommandManager linkCommandManager(BukkitCore arg0) {
        Linkage it = link(37, MethodType.methodType(PaperCommandManager.class, BukkitCore.class));
        try {
            return (PaperCommandManager) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private BukkitCore linkBukkitCore(CloudBasedCore arg0) {
        Linkage it = link(38, MethodType.methodType(BukkitCore.class, CloudBasedCore.class));
        try {
            return (BukkitCore) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private CloudBasedCore linkCloudCore() {
        Linkage it = link(39, MethodType.methodType(CloudBasedCore.class));
        try {
            return (CloudBasedCore) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Compares two strings for getTeamSizeByServerName; both arguments are declared String to
     * match cell 40.
     */
    private boolean linkStringEquals(String arg0, String arg1) {
        Linkage it = link(40, MethodType.methodType(boolean.class, String.class, String.class));
        try {
            return (boolean) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private String linkServerName(CloudBasedCore arg0) {
        Linkage it = link(41, MethodType.methodType(String.class, CloudBasedCore.class));
        try {
            return (String) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private CloudBasedCore linkCloudCoreForTeamSize() {
        Linkage it = link(42, MethodType.methodType(CloudBasedCore.class));
        try {
            return (CloudBasedCore) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Primitive int result. Parse failures surface from the linked target.
     */
    private int linkParseInt(String arg0) {
        Linkage it = link(43, MethodType.methodType(int.class, String.class));
        try {
            return (int) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Splits a piece of the server name; the result type String[] must match exactly.
     */
    private String[] linkSplitA(String arg0, String arg1) {
        Linkage it = link(44, MethodType.methodType(String[].class, String.class, String.class));
        try {
            return (String[]) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private String[] linkSplitB(String arg0, String arg1) {
        Linkage it = link(45, MethodType.methodType(String[].class, String.class, String.class));
        try {
            return (String[]) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private String linkServerNameB(CloudBasedCore arg0) {
        Linkage it = link(46, MethodType.methodType(String.class, CloudBasedCore.class));
        try {
            return (String) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private CloudBasedCore linkCloudCoreB() {
        Linkage it = link(47, MethodType.methodType(CloudBasedCore.class));
        try {
            return (CloudBasedCore) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Backs getGameApi with a zero-argument target.
     */
    private GameAPI linkGameApiField() {
        Linkage it = link(48, MethodType.methodType(GameAPI.class));
        try {
            return (GameAPI) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Resolves the game player for getGamePlayer(BukkitAPIPlayer), receiving this game and the
     * UUID.
     */
    private AbstractGamePlayer linkGamePlayerByUuid(Game arg0, UUID arg1) {
        Linkage it = link(49, MethodType.methodType(AbstractGamePlayer.class, Game.class, UUID.class));
        try {
            return (AbstractGamePlayer) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private UUID linkUuidOf(BukkitAPIPlayer arg0) {
        Linkage it = link(50, MethodType.methodType(UUID.class, BukkitAPIPlayer.class));
        try {
            return (UUID) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameType linkGetTypeAgain(Game arg0) {
        Linkage it = link(51, MethodType.methodType(GameType.class, Game.class));
        try {
            return (GameType) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private boolean linkStatistics(GameAPI arg0) {
        Linkage it = link(52, MethodType.methodType(boolean.class, GameAPI.class));
        try {
            return (boolean) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameAPI linkGameApiForStatistics(Game arg0) {
        Linkage it = link(53, MethodType.methodType(GameAPI.class, Game.class));
        try {
            return (GameAPI) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Stores the map on the GameAPI as the first step of setCurrentMap.
     */
    private void linkSetCurrentMap(GameAPI arg0, Map arg1) {
        Linkage it = link(54, MethodType.methodType(void.class, GameAPI.class, Map.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameAPI linkGameApiForSetMap(Game arg0) {
        Linkage it = link(55, MethodType.methodType(GameAPI.class, Game.class));
        try {
            return (GameAPI) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Null here makes setCurrentMap skip the replay step.
     */
    private World linkWorldOfMap(Map arg0) {
        Linkage it = link(56, MethodType.methodType(World.class, Map.class));
        try {
            return (World) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Checked only after the map's world is known to be non-null.
     */
    private boolean linkReplayEnabled(ReplayModule arg0) {
        Linkage it = link(57, MethodType.methodType(boolean.class, ReplayModule.class));
        try {
            return (boolean) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private ReplayModule linkReplayModule() {
        Linkage it = link(58, MethodType.methodType(ReplayModule.class));
        try {
            return (ReplayModule) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Sets the replay name before linkReplayStart runs.
     */
    private void linkSetReplayServerName(ReplayServerSettings arg0, String arg1) {
        Linkage it = link(59, MethodType.methodType(void.class, ReplayServerSettings.class, String.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private ReplayServerSettings linkReplaySettings(ReplayModule arg0) {
        Linkage it = link(60, MethodType.methodType(ReplayServerSettings.class, ReplayModule.class));
        try {
            return (ReplayServerSettings) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private ReplayModule linkReplayModuleB() {
        Linkage it = link(61, MethodType.methodType(ReplayModule.class));
        try {
            return (ReplayModule) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private String linkMapName(Map arg0) {
        Linkage it = link(62, MethodType.methodType(String.class, Map.class));
        try {
            return (String) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private void linkReplayStart(ReplayModule arg0) {
        Linkage it = link(63, MethodType.methodType(void.class, ReplayModule.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private ReplayModule linkReplayModuleC() {
        Linkage it = link(64, MethodType.methodType(ReplayModule.class));
        try {
            return (ReplayModule) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private void linkSetRankedTypeField(Game arg0, RankedType arg1) {
        Linkage it = link(65, MethodType.methodType(void.class, Game.class, RankedType.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private boolean linkStringEqualsB(String arg0, String arg1) {
        Linkage it = link(66, MethodType.methodType(boolean.class, String.class, String.class));
        try {
            return (boolean) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private String linkServerNameC(CloudBasedCore arg0) {
        Linkage it = link(67, MethodType.methodType(String.class, CloudBasedCore.class));
        try {
            return (String) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private CloudBasedCore linkCloudCoreC() {
        Linkage it = link(68, MethodType.methodType(CloudBasedCore.class));
        try {
            return (CloudBasedCore) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private int linkParseIntB(String arg0) {
        Linkage it = link(69, MethodType.methodType(int.class, String.class));
        try {
            return (int) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private String[] linkSplitC(String arg0, String arg1) {
        Linkage it = link(70, MethodType.methodType(String[].class, String.class, String.class));
        try {
            return (String[]) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private String[] linkSplitD(String arg0, String arg1) {
        Linkage it = link(71, MethodType.methodType(String[].class, String.class, String.class));
        try {
            return (String[]) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private String linkServerNameD(CloudBasedCore arg0) {
        Linkage it = link(72, MethodType.methodType(String.class, CloudBasedCore.class));
        try {
            return (String) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private CloudBasedCore linkCloudCoreD() {
        Linkage it = link(73, MethodType.methodType(CloudBasedCore.class));
        try {
            return (CloudBasedCore) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Declared HashMap and Object to match cell 74. A UUID passes as Object because the helper's
     * parameter type is what invokeExact sees.
     */
    private boolean linkMapContains(HashMap arg0, Object arg1) {
        Linkage it = link(74, MethodType.methodType(boolean.class, HashMap.class, Object.class));
        try {
            return (boolean) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private HashMap linkPlayerMap() {
        Linkage it = link(75, MethodType.methodType(HashMap.class));
        try {
            return (HashMap) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Returns Object. getGamePlayer casts it to AbstractGamePlayer, so a value of another type
     * fails there with ClassCastException.
     */
    private Object linkMapGet(HashMap arg0, Object arg1) {
        Linkage it = link(76, MethodType.methodType(Object.class, HashMap.class, Object.class));
        try {
            return (Object) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private HashMap linkPlayerMapB() {
        Linkage it = link(77, MethodType.methodType(HashMap.class));
        try {
            return (HashMap) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Creates a player when the map has none; it receives this game and the UUID.
     */
    private AbstractGamePlayer linkGamePlayerCreate(Game arg0, UUID arg1) {
        Linkage it = link(78, MethodType.methodType(AbstractGamePlayer.class, Game.class, UUID.class));
        try {
            return (AbstractGamePlayer) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Backs setType with the exact type (Game, GameType) -> void.
     */
    private void linkSetType(Game arg0, GameType arg1) {
        Linkage it = link(82, MethodType.methodType(void.class, Game.class, GameType.class));
        try {
            ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private GameAPI linkGameApiForCurrentPhase2(Game arg0) {
        Linkage it = link(81, MethodType.methodType(GameAPI.class, Game.class));
        try {
            return (GameAPI) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Three-argument call in cell 83. The raw handler type in the signature must match the
     * AsyncCommandCompletionHandler class in the MethodType.
     */
    private CommandCompletions.CommandCompletionHandler linkRegisterCompletion(CommandCompletions arg0, String arg1,
                                                            CommandCompletions.AsyncCommandCompletionHandler arg2) {
        Linkage it = link(83, MethodType.methodType(CommandCompletions.CommandCompletionHandler.class,
                CommandCompletions.class, String.class, CommandCompletions.AsyncCommandCompletionHandler.class));
        try {
            return (CommandCompletions.CommandCompletionHandler) ((CallSite) it.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Gets the completions registry of a command manager for registerCommandCompletions.
     */
    private CommandCompletions linkCompletions(PaperCommandManager arg0) {
        Linkage it = link(84, MethodType.methodType(CommandCompletions.class, PaperCommandManager.class));
        try {
            return (CommandCompletions) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private PaperCommandManager linkCommandManagerB(BukkitCore arg0) {
        Linkage it = link(85, MethodType.methodType(PaperCommandManager.class, BukkitCore.class));
        try {
            return (PaperCommandManager) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private BukkitCore linkBukkitCoreB(CloudBasedCore arg0) {
        Linkage it = link(86, MethodType.methodType(BukkitCore.class, CloudBasedCore.class));
        try {
            return (BukkitCore) ((CallSite) it.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private CloudBasedCore linkCloudCoreE() {
        Linkage it = link(87, MethodType.methodType(CloudBasedCore.class));
        try {
            return (CloudBasedCore) ((CallSite) it.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }
}
