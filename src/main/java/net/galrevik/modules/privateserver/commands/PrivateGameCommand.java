/*
 * Runs a player command that starts a private game server through the CloudAPI and then connects
 * the player to it. The command builds a service group name from table prefixes plus the typed
 * game and size, and looks that group up on an async task. When the group is missing, it replies
 * with either the known game names or the sizes found among existing group names. When the group
 * exists, it checks a per-player delay and a count of matching services, starts a service, waits
 * until it is visible, sends a channel packet carrying the player's id, and connects the player.
 */
package net.galrevik.modules.privateserver.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ServiceState;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.privateserver.PrivateServerModule;
import net.galrevik.modules.privateserver.packet.PrivateGameChannelPacket;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.WaitUntilFinish;

import org.bukkit.command.CommandSender;

@CommandAlias("privategame|pg|pgame")
@CommandPermission("system.privategame")
public class PrivateGameCommand extends CoreCommand {

    @Description("Starte eine private Runde")
    @Syntax("<Spiel> <Größe>")
    @CommandCompletion("@privategames @privategamesize")
    @Default
    public static void onDefault(CommandSender commandSender, String gameName, String gameSize){
        APIPlayer sender = Core.getInstance().getBySender(commandSender);

        // The name is a prefix, the upper-cased game, a separator and the size exactly as typed;
        // it is held in a local that never changes, so the async lambda below can capture it.
        String finalName = String.valueOf(new StringBuilder().append(strings[ints[0]])
                .append(gameName.toUpperCase())
                .append(strings[ints[1]])
                .append(gameSize));

        // All cloud lookups and replies run inside this task, so each early return below only ends
        // the task, not the command call.
        Core.getInstance().runTaskAsync(() -> {
            ICloudServiceGroup group = CloudAPI.getInstance().getCloudServiceGroupManager().getServiceGroupByName(finalName);
            if(isNull(group)){
                // The typed game name is matched case-insensitively against the module's cached
                // private game names.
                boolean validGroup = PrivateServerModule.getInstance().getCachedPrivateGameGroups().parallelStream().anyMatch(group1 -> group1.equalsIgnoreCase(gameName));
                if(!validGroup){
                    StringBuilder availableGroups = new StringBuilder();
                    for (String privateGamesMode : PrivateServerModule.getInstance().getCachedPrivateGameGroups()) {
                        // A separator goes before every name but the first, decided by whether the
                        // builder is still empty; an empty cache yields an empty list after the
                        // message text.
                        if(!String.valueOf(availableGroups).isEmpty()) availableGroups.append(strings[ints[2]]);
                        availableGroups.append(privateGamesMode);
                    }

                    sender.sendMessage(String.valueOf(new StringBuilder().append(sender.getPrefix())
                            .append(strings[ints[3]])
                            .append(availableGroups)));
                    return;
                }
                // Collects the size suffixes for this game: it keeps group names with one prefix
                // but not another, and starting with a prefix plus gameName as typed, with no
                // upper-casing here. It then splits each name, treating the separator as a regular
                // expression, keeps the part at index ints[2], which is 2, and drops duplicates.
                List<String> gamesModes = CloudAPI.getInstance().getCloudServiceGroupManager().getAllCachedObjects().parallelStream()
                        .map(ICloudServiceGroup::getName)
                        .collect(Collectors.toList())
                        .parallelStream()
                        .filter(name -> name.startsWith(strings[ints[13]]))
                        .filter(name -> !name.startsWith(strings[ints[12]]))
                        .filter(name -> name.startsWith(String.valueOf(new StringBuilder().append(strings[ints[11]]).append(gameName))))
                        .map(group1 -> group1.split(strings[ints[10]])[ints[2]])
                        .distinct()
                        .collect(Collectors.toList());

                StringBuilder playModeString = new StringBuilder();
                for (String playMode : gamesModes) {
                    if(!String.valueOf(playModeString).isEmpty()) playModeString.append(strings[ints[4]]);
                    playModeString.append(playMode);
                }

                sender.sendMessage(String.valueOf(new StringBuilder().append(sender.getPrefix())
                        .append(strings[ints[5]])
                        .append(playModeString)));
                return;
            }

            // Reached only once the group exists; the flag passed is true because ints[1] is 1,
            // and a true result ends the task before anything is started.
            if(sender.getDelayedActionTask(strings[ints[6]]).useOrBlocked(60L, ints[1] != 0)) return;

            // The counter starts from ints[0] and rises by one for each cached service whose name
            // has the table prefix; the total is compared with ints[4] below, and the start is
            // refused at or above it.
            int runningMatch = ints[0];
            for (ICloudService service : CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects()) {
                if(service.getName().startsWith(strings[ints[7]])){
                    runningMatch++;
                }
            }

            if(isGreaterOrEqual(runningMatch, ints[4])){
                sender.sendMessage(String.valueOf(new StringBuilder().append(sender.getPrefix())
                        .append(strings[ints[8]])));
                return;
            }

            sender.sendMessage(String.valueOf(new StringBuilder().append(sender.getPrefix())
                    .append(strings[ints[9]])));
            // The callback returns the started service so the promise chain keeps its value.
            group.createStartConfiguration().startService().then(service -> {
                // Wait until the started service is visible, then send the channel packet and connect the player
                new WaitUntilFinish<ICloudService>(service, 40L){
                    // Used only to size and index the one-element array passed to sendPacket;
                    // constants[0] is " ".length(), which is 1.
                    private static int[] constants;

                    static {
                        initConstants();
                    }

                    @Override
                    public void result(ICloudService finishedService) {
                        // The packet is sent after a delay of 100, and the connect follows 50
                        // later, so the packet always goes out ahead of the player's connect.
                        Core.getInstance().runTaskLater(() -> {
                            PrivateGameChannelPacket privateGameChannelPacket = new PrivateGameChannelPacket();
                            privateGameChannelPacket.setUniqueId(sender.getUniqueId());
                            ICloudService[] services = new ICloudService[constants[0]];
                            services[constants[1]] = service;
                            privateGameChannelPacket.sendPacket(services);
                            Core.getInstance().runTaskLater(() -> sender.connect(service), 50L);
                        }, 100L);
                    }

                    @Override
                    public boolean check(ICloudService checkedService) {
                        // The argument is ignored; the captured service's own state is polled
                        // until it reports VISIBLE.
                        return service.getState() == ServiceState.VISIBLE;
                    }

                    private static void initConstants() {
                        constants = new int[2];
                        constants[0] = " ".length();
                        constants[1] = (0x93 ^ 0x8A) & ~(0x74 ^ 0x6D);
                    }
                };
                return service;
            });
        });
    }

    /**
     * Used only as the loop test in decryptXor.
     */
    private static boolean isLessThan(int i, int i1) {
        return i < i1;
    }

    private static boolean isGreaterOrEqual(int i, int i1) {
        return i >= i1;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    // Decrypts a Base64 string with a cipher keyed by the digest of the given key
    private static String decryptAes(String encrypted, String key) {
        // The key text is hashed, and the digest bytes become the secret key. The Base64 input is
        // decoded and then run through the cipher in mode ints[2], which is 2, the value of
        // Cipher.DECRYPT_MODE.
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    ""
            );

            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKeySpec);

            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))
            ), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure prints the trace and yields null, so the matching string slot is left
            // null instead of stopping class initialization.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // Arrays.copyOf cuts the digest down, or pads it with zero bytes, to ints[8] bytes
            // before it becomes the DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(
                            MessageDigest.getInstance("").digest(
                                    key.getBytes(StandardCharsets.UTF_8)
                            ),
                            ints[8]
                    ),
                    "DES"
            );

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKeySpec);

            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))
            ), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptAes, a failure yields null rather than an exception.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String encrypted, String key) {
        // Unlike the two cipher helpers there is no catch here, so invalid Base64 throws out to
        // the caller.
        encrypted = new String(
                Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8
        );
        StringBuilder sb = new StringBuilder();

        // i walks the decoded text while j runs beside it, and j modulo the key length repeats the
        // key. For a three-char key, text positions 0, 1, 2, 3 use key chars 0, 1, 2, 0.
        for (int i = ints[0], j = ints[0]; isLessThan(i, encrypted.toCharArray().length); i++, j++) {
            sb.append((char) (encrypted.toCharArray()[i] ^ key.toCharArray()[j % key.toCharArray().length]));
        }

        return String.valueOf(sb);
    }

    /**
     * Fills the fifteen-slot table used as indexes into strings, as array sizes and as thresholds;
     * slots 1, 2 and 3 hold 1, 2 and 3, and the rest are written as constant expressions.
     */
    private static void initIntConstants() {
        ints = new int[15];
        ints[0] = (110 + 2 - 13 + 43 ^ 11 + 112 - 59 + 132) & (7 ^ 0x4B ^ (0x85 ^ 0x83) ^ -1);
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 0xA2 ^ 0xAD ^ (0x91 ^ 0x9A);
        ints[5] = 0x9F ^ 0x9A;
        ints[6] = 0x74 ^ 0x72;
        ints[7] = 0x43 ^ 0x44;
        ints[8] = 0x53 ^ 0x1B ^ (0x6A ^ 0x2A);
        ints[9] = 0x40 ^ 3 ^ (0xC9 ^ 0x83);
        ints[10] = 0x30 ^ 0x39 ^ "   ".length();
        ints[11] = 0x52 ^ 0x59;
        ints[12] = 113 + 129 - 88 + 28 ^ 66 + 12 - 55 + 163;
        ints[13] = 78 + 16 - 21 + 60 ^ 3 + 36 - -80 + 17;
        ints[14] = 0x24 ^ 0x2A;
    }

    private static void initStringConstants() {
        // The array is sized by ints[14], and each slot index comes from ints[0] through ints[13],
        // so this must run after initIntConstants.
        strings = new String[ints[14]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[2]] = decryptAes("", "");
        strings[ints[3]] = decryptAes("", "");
        strings[ints[4]] = decryptAes("", "");
        strings[ints[5]] = decryptAes("", "");
        strings[ints[6]] = decryptAes("", "");
        strings[ints[7]] = decryptAes("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[9]] = decryptXor("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[11]] = decryptAes("", "");
        strings[ints[12]] = decryptAes("", "");
        strings[ints[13]] = decryptDes("", "");
    }

    private static String[] strings;

    /**
     * Shared by every static method here, and read from within the async task and its nested
     * callbacks.
     */
    private static int[] ints;

    static {
        // The int table is filled first because initStringConstants reads it both for its size and
        // for every slot index.
        initIntConstants();
        initStringConstants();
    }
}
