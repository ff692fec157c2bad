/*
 * Keeps an in-memory list of private servers and drives their cloud services through start and
 * stop. Starting checks the server's game type, version and owner in a fixed order, caps the
 * number of matching cloud services, starts a service from the version's group, then waits for it
 * to become visible before updating the server and calling back. Stopping shuts the service down,
 * retries after a delay on failure, and removes the entry from the shared list. Lookups by id
 * return the registered entry or an unregistered default. Error texts, a permission and a
 * service-name prefix come from a table filled once at class load.
 */
package net.galrevik.modules.privateserver.utils;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ServiceState;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromiseListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.RequiredArgsConstructor;

import net.galrevik.modules.privateserver.PrivateServerModule;
import net.galrevik.modules.privateserver.exception.PrivateServerStartFailedException;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.WaitUntilFinish;

import org.bson.Document;

/**
 * Lombok generates a constructor taking only the module, because the server list is already
 * initialised.
 */
@RequiredArgsConstructor
public class PrivateServerManager {

    private final PrivateServerModule privateServerModule;

    // Encoded message table, decoded once when the class is loaded
    private static String[] messages;

    /**
     * Entries are added by start, added again by the readiness callback if missing, and removed by
     * stop.
     */
    private final List<PrivateServer> servers = new ArrayList<>();

    static {
        // Each of the nine entries comes from one of three decoders; the cipher-based ones store
        // null if decoding throws.
        messages = new String[9];
        messages[0] = xorDecode("", "");
        messages[1] = desDecode("", "");
        messages[2] = cipherDecode("", "");
        messages[3] = cipherDecode("", "");
        messages[4] = xorDecode("", "");
        messages[5] = xorDecode("", "");
        messages[6] = cipherDecode("", "");
        messages[7] = xorDecode("", "");
        messages[8] = cipherDecode("", "");
    }

    public void start(PrivateServer server, Consumer<PrivateServer> callback) throws PrivateServerStartFailedException{
        // The server's unique id doubles as the owning player's id; that player is used for the
        // compatibility and permission checks.
        APIPlayer player = Core.getInstance().getAPIPlayer(server.getUniqueId());

        if(server.getGameType() == PrivateGameType.UNKNOWN){
            throw new PrivateServerStartFailedException(messages[0]);
        }

        if(server.getServerVersion() == PrivateServerVersion.UNKNOWN){
            throw new PrivateServerStartFailedException(messages[1]);
        }

        // The game type must list this version's Minecraft version among its supported versions.
        if(!server.getGameType().getSupportedVersions().contains(server.getServerVersion().minecraftVersion())){
            throw new PrivateServerStartFailedException(messages[2]);
        }

        if(!server.getServerVersion().minecraftVersion().isCompatible(player.bukkit())){
            throw new PrivateServerStartFailedException(messages[3]);
        }

        if(!player.hasPermission(messages[4])){
            throw new PrivateServerStartFailedException(messages[5]);
        }

        // Counts cloud services whose names start with the prefix in the table. For example, three
        // such services let the start continue, while four refuse it.
        int count = 0;

        for (Object cachedObject : CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects()) {
            if(((ICloudService) cachedObject).getName().startsWith(messages[6])){
                count++;
            }
        }

        if(count >= 4){
            throw new PrivateServerStartFailedException(messages[7]);
        }


        // The server is registered right after this start call, before the service is visible, so
        // stop and getServer can already find it.
        ICloudService cloudService = CloudAPI.getInstance()
                .getCloudServiceGroupManager()
                .getServerGroupByName(server.getServerVersion().getGroupName())
                .createStartConfiguration()
                .startService()
                .getBlockingOrNull();

        this.servers.add(server);

        new WaitUntilFinish<ICloudService>(cloudService, 40L) {
            @Override
            public boolean check(ICloudService iCloudService) {
                return cloudService.getState() == ServiceState.VISIBLE;
            }

            @Override
            public void result(ICloudService iCloudService) {
                // Guards against a duplicate entry while still restoring one that was removed
                // during the wait.
                if (!servers.contains(server)) servers.add(server);
                server.setCloudService(cloudService);
                // The update runs asynchronously after a delay of 100. The callback is scheduled
                // with a further delay of 100, so it sees the updated server.
                Core.getInstance().runTaskAsyncLater(() -> {
                    server.update();
                    Core.getInstance().runTaskLater(() -> callback.accept(server), 100L);
                }, 100L);
            }
        };
    }



    public void stop(UUID uniqueId, Runnable onStopped, int attempts){
        // For an unknown id, this is a fresh default with no service, so the branch below runs
        // onStopped at once.
        PrivateServer server = getServer(uniqueId);

        if(server.getCloudService() == null){
            servers.remove(server);
            onStopped.run();
            return;
        }

        // The listener runs when the shutdown promise completes, successful or not.
        server.getCloudService().shutdown().addCompleteListener((ICommunicationPromiseListener) promise -> {
            if(!promise.isSuccess()){
                // Starting from attempts 0, failures at 0 through 5 each reschedule; a failure at
                // 6 ends the chain with an exception. That makes seven shutdown tries in all.
                if(attempts > 5) {
                    throw new NullPointerException(messages[8] + server.getCloudService().getName());
                }
                // Retries look the server up again by id after a delay of 30, with the counter
                // raised by one.
                Core.getInstance().runTaskLater(() -> stop(uniqueId, onStopped, attempts + 1), 30L);
                return;
            }

            getServer(uniqueId).setCloudService(null);
            servers.remove(server);
            // onStopped is handed to the core scheduler rather than run inside the promise
            // listener.
            Core.getInstance().runTask(onStopped);
        });
    }

    /**
     * Returns the registered entry only when exactly one entry matches. With no match or with
     * duplicates, it builds a private default that is never added to the list: no operators,
     * version MC_1_8, empty settings and a null game type.
     */
    public PrivateServer getServer(UUID uniqueId){
        Stream<PrivateServer> stream = servers.parallelStream().filter(server -> server.getUniqueId().equals(uniqueId));
        List<PrivateServer> matches = stream.collect(Collectors.toList());
        if(matches.size() == 1){
            return matches.get(0);
        }
        PrivateServer newServer = new PrivateServer();
        newServer.setUniqueId(uniqueId);
        newServer.setPublicServer(false);
        newServer.setOperator(new ArrayList<>());
        newServer.setServerVersion(PrivateServerVersion.MC_1_8);
        newServer.setSettings(new Document());
        newServer.setGameType(null);
        return newServer;
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key cycled by index.
     * For example, with a three-character key, character 4 uses key character 4 % 3 = 1.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * The key is the digest of the UTF-8 key bytes. Any failure is printed and yields null instead
     * of throwing.
     */
    private static String cipherDecode(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String desDecode(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so the digest is cut to its first 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
