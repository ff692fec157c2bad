/*
 * Runs the board-party game inside the server framework, keeping one active instance in a static
 * field that other code reaches through getInstance. load wires the instance to the game API and
 * builds the field, dice and game handlers and the lobby phase. It then loads the map, sets player
 * limits and registers the event listener. The other methods read this shared state:
 * hideSpectators uses the alive count and the dice manager's rolling players, and onForceStop
 * stops whatever game, phase and roll are in progress. Labels and settings keys come from static
 * string and number tables built when the class loads.
 */
package net.galrevik.games.marioparty;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.Game;
import net.galrevik.games.marioparty.games.GameHandler;
import net.galrevik.games.marioparty.handler.BukkitEventHandler;
import net.galrevik.games.marioparty.manager.DiceManager;
import net.galrevik.games.marioparty.manager.GameFieldManager;
import net.galrevik.games.marioparty.phase.lobby.LobbyPhase;
import net.galrevik.games.marioparty.utils.GameState;
import net.galrevik.games.marioparty.utils.RollAnimation;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MarioParty extends Game<MarioPlayer> {

    // string and number tables, filled once at class load
    private static String[] strings;
    private static int[] constants;

    static {
        // The constant table must be filled first, because initStrings and the decode helpers read
        // their array sizes, indices and modes from it.
        initConstants();
        initStrings();
    }

    /**
     * Set by load and cleared by unload, so getInstance returns null before loading and after
     * unloading.
     */
    private static MarioParty instance;
    /**
     * Starts as null and changes only through setState, which ignores changes once RESTARTING is
     * reached.
     */
    private GameState state;
    private Phase currentPhase;
    private GameAPI gameAPI;
    private ServerSetting serverSetting;
    private GameFieldManager fieldManager;
    private DiceManager diceManager;
    private GameHandler gameHandler;

    public static MarioParty getInstance() {
        return MarioParty.instance;
    }

    private static void initConstants() {
        // Every slot is written once here and never changed, so any later read of constants is
        // fixed for the life of the class.
        constants = new int[17];
        constants[0] = (0xD3 ^ 0x8B) & ~(0x66 ^ 0x3E);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 126 + 93 - 161 + 124 ^ 85 + 168 - 179 + 114;
        constants[5] = 0x4A ^ 0x4E;
        constants[6] = 0x14 ^ 0xC;
        constants[7] = 0x81 ^ 0xA0 ^ (0x37 ^ 0x2D);
        constants[8] = 0x66 ^ 0x4D;
        constants[9] = 74 + 64 - 3 + 0 ^ 29 + 63 - 22 + 60;
        constants[10] = 0xC ^ 0xA;
        constants[11] = 0x5C ^ 0x8 ^ (0xDB ^ 0x88);
        constants[12] = 0x52 ^ 0x5A;
        constants[13] = 71 + 94 - 158 + 131 ^ 15 + 71 - 32 + 77;
        constants[14] = 178 + 63 - 218 + 160 ^ 27 + 90 - -52 + 19;
        constants[15] = 86 + 133 - 85 + 15 ^ 122 + 121 - 165 + 75;
        constants[16] = 134 + 176 - 220 + 87 ^ 153 + 28 - 161 + 168;
    }

    // Shows or hides every online player for every other one, depending on spectator/alive state
    // and on whether the viewer is currently rolling the dice.
    public void hideSpectators() {
        // Counted once per call, so each target is checked against the same alive total.
        final int players = MarioParty.getInstance().getGameAPI().getAlive().size();
        for (final Player target : Bukkit.getOnlinePlayers()) {
            final BukkitAPIPlayer targetBukkitAPIPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(target.getUniqueId());
            final MarioPlayer targetParty = (MarioPlayer) targetBukkitAPIPlayer.getGamePlayer();
            // Marks the target as a spectator or dead player; it starts from constants[0] and only
            // the two checks below can set it.
            final AtomicBoolean hideTarget = new AtomicBoolean(MarioParty.constants[0] != 0);
            // When set, this loop leaves the target's view of everyone unchanged, so no showPlayer
            // or hidePlayer call is made for it.
            final AtomicBoolean clearHiddenPlayers = new AtomicBoolean(MarioParty.constants[0] != 0);
            // The view is left alone only while more players than constants[4] are alive and the
            // target is one of the dice manager's current rollers.
            if (isGreater(players, MarioParty.constants[4]) && MarioParty.getInstance().getDiceManager().getCurrentRollingPlayers().containsKey(targetParty)) {
                clearHiddenPlayers.set(MarioParty.constants[1] != 0);
            }
            if (targetParty.isSpectator()) {
                hideTarget.set(MarioParty.constants[1] != 0);
            }
            if (!targetParty.isAlive()) {
                hideTarget.set(MarioParty.constants[1] != 0);
            }
            // The inner loop walks every online player again, the target included, and decides
            // whether the target sees each one.
            final Iterator<BukkitAPIPlayer> iterator2 = Core.getInstance().bukkit().getOnlineBukkitPlayers().iterator();
            while (iterator2.hasNext()) {
                final BukkitAPIPlayer players2 = iterator2.next();
                final MarioPlayer gamePlayer = (MarioPlayer) players2.getGamePlayer();
                // n becomes constants[1], which is one because it is the length of a single space,
                // when the other player is a spectator or dead; otherwise it stays constants[0].
                int n = MarioParty.constants[0];
                if (gamePlayer.isSpectator()) {
                    n = MarioParty.constants[1];
                }
                if (!gamePlayer.isAlive()) {
                    n = MarioParty.constants[1];
                }
                // The first two branches together cover every case where n is zero and both show
                // the other player, so hideTarget does not change the outcome here.
                if (hideTarget.get() && isZero(n)) {
                    if (!clearHiddenPlayers.get()) {
                        target.showPlayer(players2.getPlayer());
                        continue;
                    }
                    continue;
                } else if (!hideTarget.get() && isZero(n)) {
                    if (!clearHiddenPlayers.get()) {
                        target.showPlayer(players2.getPlayer());
                        continue;
                    }
                    continue;
                } else if (isNonZero(n)) {
                    if (!clearHiddenPlayers.get()) {
                        target.hidePlayer(players2.getPlayer());
                    }

                } else if (!clearHiddenPlayers.get()) {
                    target.showPlayer(players2.getPlayer());
                }
            }
        }
    }

    public void setFieldManager(final GameFieldManager fieldManager) {
        this.fieldManager = fieldManager;
    }

    public GameState getState() {
        return this.state;
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean isGreater(final int n, final int n2) {
        return n > n2;
    }

    private static void initStrings() {
        // The array is sized from constants[16]; only the slots assigned below are filled, and any
        // other slot stays null.
        strings = new String[constants[16]];
        strings[constants[0]] = decryptCipher("", "");
        strings[constants[1]] = decryptCipher("", "");
        strings[constants[2]] = decryptCipher("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[5]] = decryptCipher("", "");
        strings[constants[9]] = decodeXor("", "");
        strings[constants[10]] = decryptCipher("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[12]] = decryptCipher("", "");
        strings[constants[13]] = decryptCipher("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[14]] = decryptDes("", "");
        strings[constants[15]] = decodeXor("", "");
    }

    /**
     * Builds a fresh MarioPlayer for the UUID; getGamePlayer falls back to this when the shared
     * player map has no entry.
     */
    @Override
    public MarioPlayer getNewGamePlayer(final UUID uuid) {
        return new MarioPlayer(uuid);
    }

    @Override
    public MarioPlayer getGamePlayer(final UUID uuid) {
        // This method only reads the shared map and does not add the new player to it.
        if (!AbstractGamePlayer.getPlayers().containsKey(uuid)) {
            return this.getNewGamePlayer(uuid);
        }
        return (MarioPlayer) AbstractGamePlayer.getPlayers().get(uuid);
    }

    @Override
    public void setCurrentMap(final Map map) {
        // The message of the day is refreshed whenever the map changes, after the parent has
        // stored the new map.
        super.setCurrentMap(map);
        this.updateMotd();
    }

    public void updateMotd() {
        // The text comes from slot constants[5] of the string table, so the message does not
        // depend on the map just set.
        Core.getInstance().getCloudUtils().setMotd(MarioParty.strings[constants[5]]);
    }

    @Override
    public Phase getCurrentPhase() {
        return this.currentPhase;
    }

    @Override
    public void setCurrentPhase(final Phase currentPhase) {
        this.currentPhase = currentPhase;
    }

    public GameAPI getGameAPI() {
        return this.gameAPI;
    }

    public void setGameAPI(final GameAPI gameAPI) {
        this.gameAPI = gameAPI;
    }

    public ServerSetting getServerSetting() {
        return this.serverSetting;
    }

    public DiceManager getDiceManager() {
        return this.diceManager;
    }

    public void setState(final GameState state) {
        // Once the state is RESTARTING it stays that way; every later call returns without
        // changing it.
        if (isSameRef(this.state, GameState.RESTARTING)) {
            return;
        }
        this.state = state;
    }

    /**
     * Compares references only, which is enough for enum values such as GameState.
     */
    private static boolean isSameRef(final Object o, final Object o2) {
        return o == o2;
    }

    public GameFieldManager getFieldManager() {
        return this.fieldManager;
    }

    public void setServerSetting(final ServerSetting serverSetting) {
        this.serverSetting = serverSetting;
    }

    public GameHandler getGameHandler() {
        return this.gameHandler;
    }

    public void setDiceManager(final DiceManager diceManager) {
        this.diceManager = diceManager;
    }

    public void setGameHandler(final GameHandler gameHandler) {
        this.gameHandler = gameHandler;
    }

    @Override
    public void load(final GameAPI api) {
        // The instance is published before the managers are built, so any getInstance call made
        // while they are constructed already sees this object.
        MarioParty.instance = this;
        this.gameAPI = api;
        // The server setting is looked up by a key and value pair taken from the first two string
        // slots.
        this.serverSetting = Core.getInstance().getAdapterHandler()
                .getServerSettingAdapter().getModel(Finder.stringFinder(MarioParty.strings[MarioParty.constants[0]], MarioParty.strings[MarioParty.constants[1]]));
        // The field manager, dice manager, game handler and lobby phase are built fresh on each
        // load, replacing any earlier ones.
        this.fieldManager = new GameFieldManager();
        this.diceManager = new DiceManager();
        this.gameHandler = new GameHandler();
        this.currentPhase = new LobbyPhase();
        this.setCurrentMap(this.getGameAPI().getMapAdapter().loadMap(MarioParty.strings[MarioParty.constants[2]], this.getGameStyle()));
        // This second map lookup goes through the static game API rather than the api argument and
        // loads default markers for the map named in string slot 3.
        GameAPI.getGameApi().getMapAdapter().getMap(MarioParty.strings[MarioParty.constants[3]], this.getGameStyle()).loadDefaultMapMarker(MarioParty.constants[0], MarioParty.constants[4]);
        this.updateMotd();
        // The lobby phase built above is the one handed to the phase adapter, so currentPhase and
        // the adapter start on the same object.
        api.getPhaseAdapter().add(this.currentPhase);
        // Minimum and maximum player counts come from constants[5] and constants[6].
        api.setMinPlayers(MarioParty.constants[5]);
        api.setMaxPlayers(MarioParty.constants[6]);
        // Player limits are set before the restart checker runs, and the listener and dice heads
        // are prepared last.
        api.restartChecker();
        this.register();
        this.loadHeads();
    }

    @Override
    public void onForceStop() {
        // The current game and phase may be null and are stopped only if present, but the handler
        // and dice manager themselves are used without a check, so load must have run.
        if (isNotNull(this.getGameHandler().getCurrentGame())) {
            this.getGameHandler().getCurrentGame().stop();
        }
        if (isNotNull(this.getCurrentPhase())) {
            this.getCurrentPhase().stop();
        }
        // Any dice roll in progress is broken on every forced stop, whether or not a game or phase
        // was running.
        this.getDiceManager().breakRoll();
    }

    // touches each dice head once so its item stack is built ahead of use
    private void loadHeads() {
        RollAnimation.dice1.getItemStack();
        RollAnimation.dice2.getItemStack();
        RollAnimation.dice3.getItemStack();
        RollAnimation.dice4.getItemStack();
        RollAnimation.dice5.getItemStack();
        RollAnimation.dice6.getItemStack();
    }

    public PhaseType getPhaseType() {
        // Reads through currentPhase without a null check, so a phase must have been set, as load
        // does.
        return this.currentPhase.getPhaseType();
    }

    private static String decryptCipher(final String encryptedText, final String hashed) {
        // Hashes the key string, uses the digest as a secret key, Base64-decodes the text,
        // decrypts it and reads the result as UTF-8.
        try {
            final SecretKeySpec skeyspec = new SecretKeySpec(MessageDigest.getInstance("").digest(hashed.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher decipher = Cipher.getInstance("");
            // Mode value 2 is Cipher.DECRYPT_MODE in the Java crypto API.
            decipher.init(MarioParty.constants[2], skeyspec);
            return new String(decipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from lookup to padding, prints the stack trace and returns null, so a
            // string slot can hold null.
            return null;
        }
    }

    private static String decryptDes(final String encryptedText, final String key) {
        try {
            // The digest is cut to the first constants[12] bytes before it is used as a DES key.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), MarioParty.constants[12]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(MarioParty.constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Each field is placed between labels taken from the string table, in a fixed order ending
        // with the state and a closing label.
        return new StringBuilder().append(MarioParty.strings[MarioParty.constants[9]]).append(this.getGameAPI()).append(MarioParty.strings[MarioParty.constants[10]]).append(this.getFieldManager()).append(MarioParty.strings[MarioParty.constants[11]]).append(this.getDiceManager()).append(MarioParty.strings[MarioParty.constants[12]]).append(this.getServerSetting()).append(MarioParty.strings[MarioParty.constants[13]]).append(this.getGameHandler()).append(MarioParty.strings[MarioParty.constants[4]]).append(this.getCurrentPhase()).append(MarioParty.strings[MarioParty.constants[14]]).append(this.getState()).append(MarioParty.strings[MarioParty.constants[15]]).toString();
    }

    // Base64-decodes the text and XORs it char by char with the repeating key
    private static String decodeXor(final String encryptedText, final String hashed) {
        // The decoded bytes are read as UTF-8 first, so the XOR works on chars rather than raw
        // bytes.
        String byteString = new String(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] hashChars = hashed.toCharArray();
        int index = MarioParty.constants[0];
        final char[] e = byteString.toCharArray();

        for (int length = e.length, i = MarioParty.constants[0]; isLess(i, length); ++i) {
            final char b = e[i];
            // index counts every char, so the key wraps around: with a three-char key, text char 4
            // is XORed with key char 1 again.
            result.append((char) (b ^ hashChars[index++ % hashChars.length]));
        }

        return String.valueOf(result);
    }

    private static boolean isLess(final int n, final int n2) {
        return n < n2;
    }

    @Override
    public boolean equals(final Object o) {
        // The same reference is equal at once, without comparing any field.
        if (isSameRef(o, this)) {
            return MarioParty.constants[1] != 0;
        }
        // Anything that is not a MarioParty, null included, is unequal.
        if (!(o instanceof MarioParty)) {
            return MarioParty.constants[0] != 0;
        }
        final MarioParty marioParty = (MarioParty) o;
        // canEqual is called on the other object, so a subclass that overrides it can refuse to be
        // equal to a plain MarioParty.
        if (!marioParty.canEqual(this)) {
            return MarioParty.constants[0] != 0;
        }
        final GameAPI thisGameAPI = this.getGameAPI();
        final GameAPI thatGameAPI = marioParty.getGameAPI();
        // Each of the seven fields is compared the same way: two nulls match, one null does not,
        // otherwise equals decides, and the first mismatch returns at once.
        if (isNull(thisGameAPI)) {
            if (isNotNull(thatGameAPI)) {
                return MarioParty.constants[0] != 0;
            }
        } else if (!thisGameAPI.equals(thatGameAPI)) {
            return MarioParty.constants[0] != 0;
        }
        final GameFieldManager thisFieldManager = this.getFieldManager();
        final GameFieldManager thatFieldManager = marioParty.getFieldManager();
        if (isNull(thisFieldManager)) {
            if (isNotNull(thatFieldManager)) {
                return MarioParty.constants[0] != 0;
            }
        } else if (!thisFieldManager.equals(thatFieldManager)) {
            return MarioParty.constants[0] != 0;
        }
        final DiceManager thisDiceManager = this.getDiceManager();
        final DiceManager thatDiceManager = marioParty.getDiceManager();
        if (isNull(thisDiceManager)) {
            if (isNotNull(thatDiceManager)) {
                return MarioParty.constants[0] != 0;
            }
        } else if (!thisDiceManager.equals(thatDiceManager)) {
            return MarioParty.constants[0] != 0;
        }
        final ServerSetting thisServerSetting = this.getServerSetting();
        final ServerSetting thatServerSetting = marioParty.getServerSetting();
        if (isNull(thisServerSetting)) {
            if (isNotNull(thatServerSetting)) {
                return MarioParty.constants[0] != 0;
            }
        } else if (!thisServerSetting.equals(thatServerSetting)) {
            return MarioParty.constants[0] != 0;
        }
        final GameHandler thisGameHandler = this.getGameHandler();
        final GameHandler thatGameHandler = marioParty.getGameHandler();
        if (isNull(thisGameHandler)) {
            if (isNotNull(thatGameHandler)) {
                return MarioParty.constants[0] != 0;
            }
        } else if (!thisGameHandler.equals(thatGameHandler)) {
            return MarioParty.constants[0] != 0;
        }
        final Phase thisCurrentPhase = this.getCurrentPhase();
        final Phase thatCurrentPhase = marioParty.getCurrentPhase();
        if (isNull(thisCurrentPhase)) {
            if (isNotNull(thatCurrentPhase)) {
                return MarioParty.constants[0] != 0;
            }
        } else if (!thisCurrentPhase.equals(thatCurrentPhase)) {
            return MarioParty.constants[0] != 0;
        }
        final GameState thisState = this.getState();
        final GameState thatState = marioParty.getState();
        if (isNull(thisState)) {
            if (isNotNull(thatState)) {
                return MarioParty.constants[0] != 0;
            }
        } else if (!thisState.equals(thatState)) {
            return MarioParty.constants[0] != 0;
        }
        // Reached only when all seven fields match; constants[1] is one, so this returns true.
        return MarioParty.constants[1] != 0;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    /**
     * Accepts any MarioParty; subclasses can narrow it so equality stays symmetric.
     */
    protected boolean canEqual(final Object o) {
        return o instanceof MarioParty;
    }

    @Override
    public int hashCode() {
        // Starts from one and folds in the same seven fields that equals compares, in the same
        // order.
        int result = MarioParty.constants[1];
        final GameAPI this$gameAPI = this.getGameAPI();
        // Each step is previous times constants[7] plus the field's hash, or constants[8] for
        // null; with multiplier m and field hashes h1 and h2, two steps give (1*m + h1)*m + h2,
        // with int overflow wrapping.
        final int $gameAPI = result * MarioParty.constants[7] + (isNull(this$gameAPI) ? MarioParty.constants[8] : this$gameAPI.hashCode());
        final GameFieldManager this$fieldManager = this.getFieldManager();
        final int $fieldManager = $gameAPI * MarioParty.constants[7] + (isNull(this$fieldManager) ? MarioParty.constants[8] : this$fieldManager.hashCode());
        final DiceManager this$diceManager = this.getDiceManager();
        final int $diceManager = $fieldManager * MarioParty.constants[7] + (isNull(this$diceManager) ? MarioParty.constants[8] : this$diceManager.hashCode());
        final ServerSetting this$serverSetting = this.getServerSetting();
        final int $serverSetting = $diceManager * MarioParty.constants[7] + (isNull(this$serverSetting) ? MarioParty.constants[8] : this$serverSetting.hashCode());
        final GameHandler this$gameHandler = this.getGameHandler();
        final int $gameHandler = $serverSetting * MarioParty.constants[7] + (isNull(this$gameHandler) ? MarioParty.constants[8] : this$gameHandler.hashCode());
        final Phase $currentPhase = this.getCurrentPhase();
        result = $gameHandler * MarioParty.constants[7] + (isNull($currentPhase) ? MarioParty.constants[8] : $currentPhase.hashCode());
        final GameState $state = this.getState();
        // State is folded in last, so objects that equals treats as equal also get the same hash.
        result = result * MarioParty.constants[7] + (isNull($state) ? MarioParty.constants[8] : $state.hashCode());
        return result;
    }

    @Override
    public void unload() {
        // Only the static reference is cleared; the managers and phase stay on this object.
        MarioParty.instance = null;
    }

    @Override
    public void register() {
        // Each call registers a new BukkitEventHandler; load calls this once per load.
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitEventHandler());
    }
}
