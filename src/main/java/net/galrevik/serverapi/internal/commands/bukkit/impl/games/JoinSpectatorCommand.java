/*
 * Registers a player command that lists the running servers of the named cloud groups and lets the
 * player join one of them from a paged inventory. When the class loads, the static block fills the
 * index table i and the text table s, which every later step reads. The command handler matches
 * cached service groups on a background task and passes any matches to connect. connect gathers
 * the services that are in the INVISIBLE state, builds one clickable item for each of them, and
 * then hands the sorting and opening of the inventory to a separate runTask call.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.games;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ServiceState;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;

@CommandAlias("joinspec|joinspectator|js")
public class JoinSpectatorCommand extends CoreCommand {

    /**
     * Holds nine texts at indices 0 to 8, filled once by initialize; a slot holds null if its
     * decoder failed.
     */
    private static String[] s;
    /**
     * Each entry equals its own index (i[k] == k), so i[9] sizes s at 9 and i[2] equals the
     * decrypt mode constant 2 of Cipher.
     */
    private static int[] i;

    static {
        initialize();
    }

    private static void initialize() {
        i = new int[10];
        i[0] = 0;
        i[1] = 1;
        i[2] = 2;
        i[3] = 3;
        i[4] = 4;
        i[5] = 5;
        i[6] = 6;
        i[7] = 7;
        i[8] = 8;
        i[9] = 9;
        s = new String[i[9]];

        // message texts are stored encrypted and decoded once at class load
        s[i[0]] = decryptWithHashedKey("", "");
        s[i[1]] = decryptDes("", "");
        s[i[2]] = decodeXor("", "");
        s[i[3]] = decryptDes("", "");
        s[i[4]] = decryptDes("", "");
        s[i[5]] = decryptDes("", "");
        s[i[6]] = decodeXor("", "");
        s[i[7]] = decodeXor("", "");
        s[i[8]] = decryptWithHashedKey("", "");

    }

    /**
     * Base64-decodes the input as UTF-8 and XORs each char with the key chars in a cycle, starting
     * at i[0] = 0; with a three-char key, the fourth char reuses k[0] because 3 % 3 = 0.
     */
    private static String decodeXor(String encryptedB64, String key) {
        String enc_decoded = new String(Base64.getDecoder().decode(encryptedB64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        char[] k = key.toCharArray();
        int j = i[0];
        for (char ch : enc_decoded.toCharArray()) {
            sb.append((char) (ch ^ k[j++ % k.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Uses the whole digest of the password as the key and decrypts the Base64 payload; on any
     * exception it prints the trace and returns null.
     */
    private static String decryptWithHashedKey(String encrypted, String password) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(i[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String password) {
        try {
            // Cuts the digest to i[8] = 8 bytes, because a DES key takes exactly eight bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), i[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(i[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Default
    @Syntax("<Gruppe>")
    @Description("Betrete ein Spiel als Zuschauer")
    public void onQuickJoin(CommandSender sender, String groups) {
        // Resolves the player from the sender before the async task starts, so the lambda captures
        // a ready player object.
        BukkitAPIPlayer player = Core.getInstance().getBySender(sender).bukkit();
        Core.getInstance().runTaskAsync(() -> {
            // String.split treats s[4] as a regular expression, so regex metacharacters in that
            // text change how the argument splits.
            String[] split = groups.split(s[i[4]]);

            List<ICloudServiceGroup> groupList = new ArrayList<>();

            search:
            for (ICloudServiceGroup group : CloudAPI.getInstance().getCloudServiceGroupManager().getAllCachedObjects()) {

                // The three exclusion prefixes are checked before any match, so a group they cover
                // is skipped even when its name matches a requested prefix.
                if (group.getName().startsWith(s[i[5]])) continue;
                if (group.getName().startsWith(s[i[6]])) continue;
                if (group.getName().startsWith(s[i[7]])) continue;

                for (String name : split) {
                    if (group.getName().startsWith(name)) {
                        groupList.add(group);
                        // Jumping to the outer label adds each group at most once, even when
                        // several requested names match it.
                        continue search;
                    }
                }

            }

            // With no matching group the player only gets the prefixed s[8] text, and connect is
            // not called.
            if (groupList.size() == i[0]) {
                player.sendMessage(player.getPrefix() + s[i[8]]);
                return;
            }

            connect(player, groupList);
        });
    }

    private void connect(BukkitAPIPlayer player, List<ICloudServiceGroup> groups) {

        List<ICloudService> cloudServices = new ArrayList<>();

        for (ICloudServiceGroup group : groups) {
            for (ICloudService service : group.getAllServices()) {
                // Only services in the INVISIBLE state are listed; every other state is passed
                // over.
                if (service.getState() != ServiceState.INVISIBLE) continue;

                cloudServices.add(service);
            }
        }

        PageInventory pageInventory = new PageInventory(player, s[i[0]]);
        // i[1] != 0 is true, so design and last-page filling are both switched on.
        pageInventory.setDesign(i[1] != 0);
        pageInventory.setFiller(new ItemBuilder(XMaterial.BARRIER).setApiPlayer(player).setName(s[i[1]]).build());
        pageInventory.setFillLastPage(i[1] != 0);

        for (final ICloudService service : cloudServices) {
            pageInventory.addItem(new ItemBuilder(XMaterial.MAP)
                            .setApiPlayer(player)
                            .setName(service.getName())
                            .setLore(s[i[2]] + service.getOnlineCount() + s[i[3]])
                            .build()
                    , service.getOnlineCount(), event -> {
                        // Each loop pass captures its own final service, so clicking an item
                        // connects the player to the server shown on that item.
                        player.connect(service);
                    });
        }

        // The inventory is built inside the async task, then sorted and opened with open(1)
        // through runTask.
        Core.getInstance().runTask(() -> {
            pageInventory.resort();
            pageInventory.open(i[1]);
        });

    }

}
