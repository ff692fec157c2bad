/*
 * Registers the flying pumpkin listener and command, then keeps spawning flying pumpkins near
 * randomly chosen online players on a repeating random delay. The constructor starts the cycle;
 * each startSpawnRandom run spawns a batch sized by the online player count, then schedules itself
 * again, and the scheduled run only proceeds while randomSpawning is true. Every number comes from
 * the key table, which the static initializer fills before any instance field is set.
 */
package net.galrevik.gameapi.styles.halloween.flyingpumpkin;

import java.util.ArrayList;
import java.util.List;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.MathUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class FlyingPumpkinManager {

    private static int[] key;

    static {
        initDecryptConstants();
    }

    /**
     * Starts false (key[0] = 0); startSpawnRandom switches it on.
     */
    private boolean randomSpawning = key[0] != 0;

    private static boolean isTrue(boolean b) {
        return b;
    }

    private static boolean isFalse(boolean b) {
        return !b;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isLess(int i, int i2) {
        return i < i2;
    }

    private static boolean isNotZero(int i) {
        return i != 0;
    }

    private final FlyingPumpkinEventHandler eventHandler;
    private final PumpkinCommand command;

    public FlyingPumpkinManager() {
        this.eventHandler = new FlyingPumpkinEventHandler();
        this.command = new PumpkinCommand();
        Core.getInstance().bukkit().getListenerProvider().register(this.eventHandler);
        Core.getInstance().bukkit().getCommandManager().registerCommand(this.command);
        startSpawnRandom();
    }

    public void startSpawnRandom() {
        randomSpawning = key[1] != 0;

        // Batch size steps up with online players: 2 by default, 3 above 4, 4 above 6, 5 above 8;
        // 7 players gives 4.
        int amount = key[2];
        int onlinePlayers = Bukkit.getOnlinePlayers().size();
        try {
            if(isNotZero(onlinePlayers)) {
                if(isTrue(onlinePlayers > key[3])) {
                    amount = key[4];
                }
                if(isTrue(onlinePlayers > key[5])) {
                    amount = key[3];
                }
                if(isTrue(onlinePlayers > key[6])) {
                    amount = key[7];
                }
                List<Player> onlinePlayerList = new ArrayList<>(Bukkit.getOnlinePlayers());
                for (int i = key[0]; isLess(i, amount); i++) {
                    Player player = MathUtils.random(onlinePlayerList);
                    if(isNull(player)) continue;
                    // Removing the chosen player stops one batch from spawning two pumpkins at the
                    // same player; a null pick is skipped without spawning.
                    onlinePlayerList.remove(player);
                    Location playerLocation = player.getLocation();
                    // spawn a random distance away from the player, on either side
                    if(isNotZero(MathUtils.randomInt(key[0], key[1]))) {
                        // Offsets come from randomInt(15, 45) and randomInt(20, 45) on x and z;
                        // only the add branch also raises y by 1.
                        playerLocation.subtract(MathUtils.randomInt(key[8], key[9]), 0.0, MathUtils.randomInt(key[10], key[9]));
                    } else {
                        playerLocation.add(MathUtils.randomInt(key[10], key[9]), key[1], MathUtils.randomInt(key[8], key[9]));
                    }
                    // Random facing from randomInt(0, 360) with a level pitch.
                    playerLocation.setYaw(MathUtils.randomInt(key[0], key[11]));
                    playerLocation.setPitch(key[0]);
                    // Each pumpkin gets an end time 180000 ms (3 minutes) after now.
                    FlyingPumpkin flyingPumpkin = new FlyingPumpkin(playerLocation, System.currentTimeMillis() + 180000L);
                    flyingPumpkin.spawn();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rescheduling happens even with no players online or after a caught exception, with a
        // delay from randomInt(600, 1400); the next run stops if randomSpawning was cleared
        // meanwhile.
        Core.getInstance().runTaskLater(() -> {
            if(isFalse(randomSpawning)) return;
            startSpawnRandom();
        }, MathUtils.randomInt(key[12], key[13]));
    }

    private static void initDecryptConstants() {
        // Values are not in index order (key[3] is 4, key[4] is 3), so read each use by its value.
        key = new int[14];
        key[0] = 0;
        key[1] = 1;
        key[2] = 2;
        key[3] = 4;
        key[4] = 3;
        key[5] = 6;
        key[6] = 8;
        key[7] = 5;
        key[8] = 15;
        key[9] = 45;
        key[10] = 20;
        key[11] = 360;
        key[12] = 600;
        key[13] = 1400;
    }

}
