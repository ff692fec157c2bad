/*
 * Runs the core where no game server exists. Plain tasks run at once on the calling thread and
 * delayed ones on a daemon Timer. Messages print to standard output, player queries answer as if
 * nobody is online, and any sender maps to the console player. The constructor hands the setup
 * flag to Core, records its own thread as the main thread, creates the timer and then calls
 * register, which loads modules by standalone type. Shutdown cancels the timer if it was already
 * created.
 */
package net.galrevik.serverapi;

import co.aikar.commands.BaseCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import net.galrevik.modules.rest.RestModule;
import net.galrevik.serverapi.enums.StandaloneType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

/**
 * The core of a stand-alone program (setup, tests, REST API): no Minecraft server and no cloud
 * around it, so tasks run on a timer and there are no players.
 */
public class StandAloneCore extends Core {

    @Getter
    private final StandaloneType standaloneType;
    private final Thread mainThread;
    private Timer timer;

    public StandAloneCore(StandaloneType standaloneType) {
        // Core receives null as its first argument, the CLOUD environment, and a flag that is true
        // only for the SETUP type.
        super(null, Environment.CLOUD, standaloneType == StandaloneType.SETUP);
        this.standaloneType = standaloneType;
        // The constructing thread counts as the main thread for isMainThread.
        this.mainThread = Thread.currentThread();
        // A daemon timer thread, so pending delayed tasks do not keep the JVM alive.
        this.timer = new Timer(true);
        // register runs only after standaloneType is assigned, because it switches on that field.
        this.register();
    }

    @Override
    public void register() {
        // Only the type matched by case 3 loads the REST module; every other type registers
        // nothing here.
        switch (StandAloneCore$3.$SwitchMap$net$galrevik$serverapi$enums$StandaloneType[this.standaloneType.ordinal()]) {
            case 3:
                this.getModuleHandler().load(RestModule.class);
                break;
        }
    }

    @Override
    public void runTask(@NonNull Runnable runnable) {
        // Runs at once on the caller's thread, as there is no separate main loop to hand it to.
        runnable.run();
    }

    @Override
    public void runTaskAsync(@NonNull Runnable runnable) {
        this.runTaskAsync(runnable, false);
    }

    @Override
    public int runTaskLater(@NonNull Runnable runnable, long delay) {
        // The delay is in ticks at 50 ms each, so 20 ticks become 1000 ms; the returned id is
        // always 0.
        this.timer.schedule(new StandAloneCore$2(this, runnable), delay * 50L);
        return 0;
    }

    @Override
    public int runTaskAsyncLater(@NonNull Runnable runnable, long delay) {
        this.timer.schedule(new StandAloneCore$1(this, runnable), delay * 50L);
        return 0;
    }

    @Override
    public void cancelTask(int task) {
    }

    @Override
    public void registerCommand(BaseCommand baseCommand) {
    }

    @Override
    public void unregisterCommand(BaseCommand baseCommand) {
    }

    @Override
    public void performCommand(APIPlayer player, String message) {
    }

    @Override
    public APIPlayer getBySender(Object player) {
        return APIPlayer.getConsole();
    }

    @Override
    public APIPlayer getApiPlayerFromNickName(String nickname) {
        return null;
    }

    @Override
    public boolean isNameNicked(String name) {
        return false;
    }

    @Override
    public boolean isOnline(UUID uuid) {
        return false;
    }

    // Also reached from Core's constructor when the start fails, before the timer exists.
    @Override
    protected void initShutdown() {
        if (this.timer != null) this.timer.cancel();
    }

    @Override
    public boolean hasPermission(APIPlayer player, String permission) {
        return false;
    }

    @Override
    public void sendMessage(APIPlayer receiver, String message) {
        System.out.println(message);
    }

    @Override
    public String getName() {
        return this.standaloneType.getName();
    }

    @Override
    public List<APIPlayer> getOnlinePlayers() {
        return new ArrayList<>();
    }

    @Override
    public boolean isMainThread() {
        return Thread.currentThread() == this.mainThread;
    }

    @Override
    public boolean isPlayerConnected(UUID uuid) {
        return false;
    }

    @Override
    public void callEvent(Object event) {
    }

}
