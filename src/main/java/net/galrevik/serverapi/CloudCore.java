/*
 * Adapts the core API to the cloud module side. The constructor passes a null database config and
 * the CLOUD environment to the superclass, so the inherited main-proxy lookup skips the comparison
 * against its own service. It then registers event listeners and a console command and loads
 * modules. Player queries go to the cloud player cache, commands are sent as packets to the main
 * proxy, and tasks run on the launcher's scheduler, with delays multiplied by 50 to get
 * milliseconds.
 */
package net.galrevik.serverapi;

import co.aikar.commands.BaseCommand;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.eventapi.IEvent;
import eu.thesimplecloud.api.eventapi.IListener;
import eu.thesimplecloud.api.eventapi.exception.EventException;
import eu.thesimplecloud.api.external.ICloudModule;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.launcher.console.command.ICommandHandler;
import eu.thesimplecloud.launcher.startup.Launcher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import net.galrevik.cloud.commands.HasteCommand;
import net.galrevik.serverapi.channel.packets.impl.PlayerPerformCommandPacket;
import net.galrevik.serverapi.internal.handlers.cloud.permission.PermissionPlayerUpdatedEventHandlerSimple;
import net.galrevik.serverapi.internal.handlers.cloud.service.CloudServiceStartedEventHandler;
import net.galrevik.serverapi.internal.handlers.cloud.service.CloudServiceStartingEventHandler;
import net.galrevik.serverapi.internal.handlers.cloud.service.CloudServiceUnregisteredEventHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

public class CloudCore extends CloudBasedCore {

    // Encrypted string constants, decrypted once when the class is loaded
    private static String[] strings;

    static {
        strings = new String[5];
        strings[0] = decryptXor("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptDes("", "");
    }

    /**
     * The module the console command is registered under; it must be set before register() runs.
     */
    private final ICloudModule cloudModule;

    public CloudCore(ICloudModule cloudModule) {
        super(null, Environment.CLOUD);
        this.cloudModule = cloudModule;
        // register reads cloudModule, so this call has to follow the assignment above.
        register();
        this.getModuleHandler().loadModules();
    }

    /**
     * The same DES routine as in CloudBasedCore, repeated here because that one is private and
     * this class cannot reach it.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The XOR counterpart, repeated for the same reason; key chars cycle with the char position.
     */
    private static String decryptXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    @Override
    public ICloudService getCloudService() {
        // Returns null; the CLOUD environment makes reloadMainProxy return before this value would
        // be compared.
        return null;
    }

    @Override
    public void sendMessage(APIPlayer player, String message) {
        player.getCloudPlayer().sendMessage(message);
    }

    @Override
    public APIPlayer getApiPlayerFromNickName(String nickName) {
        return null;
    }

    @Override
    public APIPlayer getBySender(Object sender) {
        return null;
    }

    @Override
    public boolean isOnline(UUID uuid) {
        // A player counts as online when the cloud player manager has a cached entry for the UUID;
        // isPlayerConnected applies the same test.
        return CloudAPI.getInstance().getCloudPlayerManager().getCachedCloudPlayer(uuid) != null;
    }

    @Override
    public boolean isNameNicked(String name) {
        return false;
    }

    @Override
    public boolean isMainThread() {
        return false;
    }

    @Override
    public boolean hasPermission(APIPlayer player, String permission) {
        // Answers from the permission player cached on the APIPlayer.
        return player.getCachedPermissionPlayer().hasPermission(permission);
    }

    @Override
    public void performCommand(APIPlayer player, String command) {
        PlayerPerformCommandPacket packet = new PlayerPerformCommandPacket();
        packet.setUniqueId(player.getUniqueId());
        packet.setCommand(command);
        // Targets the proxy chosen at construction. In the CLOUD environment isMainProxy returns
        // false before any refresh, so this class never reruns reloadMainProxy itself.
        // getMainProxy is null when the proxy group lookup failed.
        packet.sendPacket(this.getMainProxy());
    }

    @Override
    public List<APIPlayer> getOnlinePlayers() {
        // Each cached cloud player is mapped to an APIPlayer through the inherited getAPIPlayer
        // and collected into a new list.
        return CloudAPI.getInstance().getCloudPlayerManager().getAllCachedObjects().parallelStream()
                .map(player -> getAPIPlayer(player.getUniqueId()))
                .collect(Collectors.toList());
    }

    @Override
    public boolean isPlayerConnected(UUID uuid) {
        return CloudAPI.getInstance().getCloudPlayerManager().getCachedCloudPlayer(uuid) != null;
    }

    @Override
    public void register() {
        Arrays.asList(
                new CloudServiceStartedEventHandler(),
                new CloudServiceUnregisteredEventHandler(),
                new CloudServiceStartingEventHandler(),
                new PermissionPlayerUpdatedEventHandlerSimple()
        ).forEach(listener -> {
            // Listeners are registered under this side's cloud module taken from CloudAPI, while
            // the command below uses the module passed to the constructor.
            CloudAPI.getInstance().getEventManager().registerListener(CloudAPI.getInstance().getThisSidesCloudModule(), (IListener) listener);
        });

        Arrays.asList(new HasteCommand()).forEach(commandHandler -> {
            Launcher.getInstance().getCommandManager().registerCommand(cloudModule, (ICommandHandler) commandHandler);
        });
    }

    @Override
    protected void initShutdown() {

    }

    @Override
    public void callEvent(Object event) {
        try {
            // The cast fails with ClassCastException for objects that are not an IEvent; an
            // EventException is printed and not rethrown, so callers never see it.
            CloudAPI.getInstance().getEventManager().call((IEvent) event, true);
        } catch (EventException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void runTask(@NonNull Runnable runnable) {
        // Runs synchronously on the calling thread; a null runnable throws with the message in
        // strings[4].
        if(runnable == null) throw new NullPointerException(strings[4]);
        runnable.run();
    }

    @Override
    public int runTaskAsyncLater(@NonNull Runnable runnable, @NonNull long delay) {
        if(runnable == null) throw new NullPointerException(strings[2]);
        // The delay is multiplied by 50 to get milliseconds, so 20 becomes 1000 ms; the method
        // returns 0 whatever was scheduled.
        Launcher.getInstance().getScheduler().schedule(runnable, delay * 50L, TimeUnit.MILLISECONDS);
        return 0;
    }

    @Override
    public int runTaskLater(@NonNull Runnable runnable, @NonNull long delay) {
        if(runnable == null) throw new NullPointerException(strings[3]);
        // Scheduled on the same launcher scheduler as runTaskAsyncLater with the same 50 ms
        // factor, so both methods have the same timing.
        Launcher.getInstance().getScheduler().schedule(runnable, delay * 50L, TimeUnit.MILLISECONDS);
        return 0;
    }

    @Override
    public void runTaskAsync(@NonNull Runnable runnable) {
        if(runnable == null) throw new NullPointerException(strings[1]);
        // Handed to the scheduler with no delay.
        Launcher.getInstance().getScheduler().execute(runnable);
    }

    @Override
    public void cancelTask(@NonNull int i) {

    }

    @Override
    public void registerCommand(BaseCommand baseCommand) {

    }

    @Override
    public void unregisterCommand(BaseCommand baseCommand) {

    }

    @Override
    public String getName() {
        // The name is the first decoded constant.
        return strings[0];
    }

}
