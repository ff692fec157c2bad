/*
 * Base class for one minigame of a party round: it holds the minigame's event listeners, keeps a
 * points table per player, and drives the round from start to finish. start(gameAPI) must come
 * first, because it stores the GameAPI that getAlive, getSpectator, getGameOver and stop read, and
 * it fills the points table. stop ranks players by points, hands out dice, and after a delay
 * returns everyone to the board and starts the next dice roll. Subclasses supply the name, the
 * location prefix and spectator handling, and may fill the reset hook.
 */
package net.galrevik.games.marioparty.games;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.games.marioparty.utils.GameState;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;

public abstract class PartyGame {

    private List<BukkitHandler> listener;
    private GameAPI gameAPI;
    /**
     * Filled with 0 for every online player in start; addPoint adds onto an existing entry, so it
     * expects the player to be present already.
     */
    private HashMap<MarioPlayer, Integer> points;
    /**
     * True until start runs and set back by stop, so a second stop call does nothing.
     */
    private boolean stopped;

    // Texts are stored encoded and decoded once when the class is loaded
    private static String[] strings;

    static {
        // Sized for indexes 0 to 13, which start, stop and getLocation read.
        strings = new String[14];
        strings[0] = decryptCipher("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptCipher("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptCipher("", "");
        strings[13] = decryptXor("", "");
    }

    public PartyGame() {
        this.points = new HashMap<>();
        this.listener = new ArrayList<>();
        this.stopped = true;
    }

    public abstract String getName();

    /**
     * A player counts only if the GameAPI reports them alive and their MarioPlayer alive flag is
     * also true.
     */
    public List<MarioPlayer> getAlive(){
        List<MarioPlayer> players = new ArrayList<>();
        this.gameAPI.getAlive().forEach(player -> {
            MarioPlayer gamePlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
            if(!gamePlayer.isAlive()) return;
            players.add(gamePlayer);
        });
        return players;
    }

    public List<MarioPlayer> getSpectator(){
        List<MarioPlayer> players = new ArrayList<>();
        this.gameAPI.getSpectator().forEach(player -> {
            MarioPlayer gamePlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
            if(!gamePlayer.isSpectator()) return;
            players.add(gamePlayer);
        });
        return players;
    }

    /**
     * Takes players the GameAPI still reports alive but whose MarioPlayer flag is false, meaning
     * they are out of this minigame.
     */
    public List<MarioPlayer> getGameOver(){
        List<MarioPlayer> players = new ArrayList<>();
        this.gameAPI.getAlive().forEach(player -> {
            MarioPlayer gamePlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
            if(gamePlayer.isAlive()) return;
            players.add(gamePlayer);
        });
        return players;
    }

    public GameAPI getGameAPI(){
        return this.gameAPI;
    }

    public boolean isStopped(){
        return this.stopped;
    }

    /**
     * Adds every collected listener to the core listener provider; unregister undoes this for the
     * same list.
     */
    public void register(){
        this.listener.forEach(bukkitHandler -> {
            Core.getInstance().bukkit().getListenerProvider().register(bukkitHandler);
        });
    }

    public void unregister(){
        this.listener.forEach(bukkitHandler -> {
            Core.getInstance().bukkit().getListenerProvider().unregister(bukkitHandler);
        });
    }

    public void addPoint(MarioPlayer marioPlayer){
        addPoint(marioPlayer, 1);
    }

    public void addPoint(MarioPlayer marioPlayer, int points){
        this.points.put(marioPlayer, this.points.get(marioPlayer) + points);
    }

    /**
     * The GameAPI is stored before the broadcasts so later calls reach the same game.
     */
    public void start(GameAPI gameAPI){
        this.stopped = false;
        this.gameAPI = gameAPI;
        gameAPI.broadcastMessage(strings[0] + getName() + strings[1]);
        gameAPI.broadcastTitle(strings[2] + getName(), strings[3]);
        // Every online player loses their inventory and has dice and points set to 0; only
        // non-spectators are marked alive.
        Bukkit.getOnlinePlayers().forEach(player -> {
            player.getInventory().clear();
            MarioPlayer gamePlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
            if(!gamePlayer.isSpectator()){
                gamePlayer.setAlive(true);
            }
            gamePlayer.setDices(0);
            points.put(gamePlayer, 0);
        });
    }

    /**
     * Empty hook run at the end of the delayed task in stop; subclasses can override it to clear
     * their own state.
     */
    public void reset(){

    }

    public void stop() {
        if(this.stopped) return;
        this.stopped = true;
        // Players still alive are switched to spectator mode while the results are shown.
        getAlive().forEach(marioPlayer -> {
            marioPlayer.getPlayer().setGameMode(GameMode.SPECTATOR);
        });
        gameAPI.broadcastMessage(strings[4]);
        Map.Entry<MarioPlayer, Integer>[] array = this.points.entrySet().toArray((Map.Entry<MarioPlayer, Integer>[]) new Map.Entry[0]);
        // Sorts by points, highest first. Arrays.sort keeps ties in the input order, which comes
        // from HashMap iteration and so has no fixed order.
        Arrays.sort(array, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));
        int rank = 1;
        for (Map.Entry<MarioPlayer, Integer> entry : array) {
            MarioPlayer marioPlayer = entry.getKey();
            // Spectators are skipped before rank++, so they use up no rank. With A=5, spectator
            // S=4 and B=2, A is ranked 1 and B is ranked 2.
            if(marioPlayer.isSpectator()) continue;
            int score = entry.getValue();
            marioPlayer.setAlive(true);
            // Ranks 1 to 3 get strings[5] as the suffix and the rest get strings[6]. A dice is
            // awarded below only when the chosen suffix is non-empty.
            String additionalSpace = (rank <= 3)
                    ? strings[5]
                    : strings[6];
            gameAPI.broadcastMessage(strings[7] + rank + strings[8] + marioPlayer.getDisplayName() + strings[9] + score + additionalSpace);
            if(!additionalSpace.isEmpty()) marioPlayer.addDice();
            rank++;
        }
        // Runs after a delay of 60. If the party is restarting by then, only the listeners are
        // removed and the players are left as they are.
        Core.getInstance().runTaskLater(() -> {
            if(MarioParty.getInstance().getState() == GameState.RESTARTING) {
                unregister();
                return;
            }
            Bukkit.getOnlinePlayers().forEach(player -> {
                player.getInventory().clear();
                // Passing null clears all armor slots.
                player.getInventory().setArmorContents(null);
                MarioPlayer gamePlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
                if(gamePlayer.isSpectator()) {
                    gamePlayer.getPlayer().setGameMode(GameMode.SPECTATOR);
                    player.teleport(MarioParty.getInstance().getFieldManager().getLocationCollection().getLocation(strings[13]));
                    return;
                }
                gamePlayer.setAlive(true);
                gamePlayer.teleportField();
                player.setGameMode(GameMode.ADVENTURE);
            });

            // Listeners are dropped only after players are reset. Then the state moves to
            // ROLL_DICE before the roll starts, and the reset hook runs last.
            this.unregister();

            MarioParty.getInstance().setState(GameState.ROLL_DICE);
            MarioParty.getInstance().getDiceManager().rollDice();
            this.reset();

        }, 60L);
    }

    /**
     * Returns the live internal list, so changes to it affect what register and unregister act on.
     */
    public List<BukkitHandler> addListener(BukkitHandler listener){
        this.listener.add(listener);
        return this.listener;
    }

    public void hideSpectators(){
        MarioParty.getInstance().hideSpectators();
    }

    public abstract void handleSpectataor(MarioPlayer player);

    public abstract String getLocationKey();

    /**
     * The key is built as getLocationKey() + strings[10] + key, so "spawn" becomes the prefix, the
     * separator and "spawn". It is then looked up in the location model selected by the finder
     * built from strings[11] and strings[12].
     */
    public Location getLocation(String key) {
        key = getLocationKey() + strings[10] + key;
        return Core.getInstance().getAdapterHandler().getLocationAdapter().getModel(Finder.stringFinder(strings[11], strings[12])).getLocation(key);
    }

    /**
     * Hashes the key with MessageDigest and uses the digest as the secret key. It then
     * Base64-decodes the input, decrypts it and reads the result as UTF-8. Any exception is
     * printed and null is returned.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each char with the key char at index mod key length. For
     * example, with a 2-char key, chars 0, 1 and 2 use key chars 0, 1 and 0.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[index % keyChars.length]));
            index++;
        }
        return builder.toString();
    }
}
