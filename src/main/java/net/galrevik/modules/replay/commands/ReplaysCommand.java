/*
 * Provides a replay command with four aliases. It lists the sender's stored replays in a paged,
 * searchable book menu, plays a replay by id, or, with a permission, lists another player's
 * replays. Message texts are decoded once into a static array when the class loads, and the
 * handlers only read them by index. Database lookups run on an async task. Each menu is opened at
 * once and reopened on page 1 from a main-thread task after its items are added and sorted, and
 * clicking a book plays the replay whose id is its name.
 */
package net.galrevik.modules.replay.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.replay.Replay;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;

@CommandAlias("replays|replay|replaysgui|replaygui")
public class ReplaysCommand extends BaseCommand {

    // Message texts, stored encoded and decoded when the class is loaded
    private static String[] texts;

    static {
        loadTexts();
    }

    private static void loadTexts() {
        // Ten slots: index 0 and 7 to 9 serve the sender's own menu, 1 the play subcommand, and 2
        // to 6 the history subcommand, so indexes must stay aligned with those handlers.
        texts = new String[10];
        texts[0] = decryptXor("", "");
        texts[1] = decryptWithCipher("", "");
        texts[2] = decryptWithCipher("", "");
        texts[3] = decryptWithCipher("", "");
        texts[4] = decryptDes("", "");
        texts[5] = decryptDes("", "");
        texts[6] = decryptXor("", "");
        texts[7] = decryptWithCipher("", "");
        texts[8] = decryptWithCipher("", "");
        texts[9] = decryptWithCipher("", "");
    }

    /**
     * Hashes the key with the digest named in the call, uses the whole digest as key bytes,
     * Base64-decodes the input and decrypts it to UTF-8 text. Any exception is printed and null is
     * returned, so that text slot then holds null.
     */
    private static String decryptWithCipher(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // DES takes an 8-byte key, so only the first 8 bytes of the digest are kept through
            // Arrays.copyOf.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the same position, cycling through the key; with a 3-character key, the fifth character
     * (index 4) uses key index 1.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : encoded.toCharArray()) {
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    @Default
    public void onDefault(CommandSender sender) {
        // The sender's Bukkit API player both owns the menu and is the player whose replays are
        // listed.
        BukkitAPIPlayer apiPlayer = Core.getInstance().getBySender(sender).bukkit();
        PageInventory pageInventory = new PageInventory(apiPlayer, texts[0]);
        pageInventory.setDesign(true);
        pageInventory.setAllowSearch(true);
        Core.getInstance().runTaskAsync(() -> {
            // Runs off the main thread because getReplays queries the database provider.
            for (Replay replay : ReplayModule.getInstance().getDatabaseProvider().getReplays(apiPlayer)) {
                // Lore lines are the replay name, its length through getTimeSmart, and its
                // recording time, boxed as a Long for DEFAULT_DATE_FORMAT.
                ItemBuilder itembuilder = new ItemBuilder(XMaterial.BOOK).setApiPlayer(apiPlayer).setName(replay.getId()).setLore(texts[7] + replay.getName(),
                        texts[8] + TimeUtils.getTimeSmart(replay.getLength()),
                        texts[9] + TimeUtils.DEFAULT_DATE_FORMAT.format(Long.valueOf(replay.getTime())));
                // Each click handler captures its own replay, so a book plays its own id through
                // the player's handle.
                pageInventory.addItem(itembuilder.build(), (inventoryClickEvent) -> apiPlayer.getHandle().playReplay(replay.getId()));
            }
            pageInventory.resort();
            // Opening is handed back to the main task once every book has been added and sorted.
            Core.getInstance().runTask(() -> pageInventory.open(1));
        });
        // Shows the menu right away, before the async query has returned any replays.
        pageInventory.resort();
        pageInventory.open(1);
    }

    @Subcommand("play")
    @Description("Spiele ein Replay ab")
    public void onPlay(CommandSender sender, String id) {
        BukkitAPIPlayer apiPlayer = Core.getInstance().getBySender(sender).bukkit();
        Core.getInstance().runTaskAsync(() -> {
            // The existence check runs async with the database lookup; an unknown id gets the
            // prefixed text 1 message and nothing is played.
            if (!ReplayModule.getInstance().getDatabaseProvider().exist(id)) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + texts[1]);
                return;
            }
            apiPlayer.playReplay(id);
        });
    }

    @Subcommand("history")
    @CommandPermission("system.replays.other")
    @Description("Erhalte von einem Spieler alle Replays")
    @Syntax("<Spieler>")
    public void onReplays(CommandSender sender, String playerName) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        // Resolves the typed name to an API player and passes the result to the callback, where a
        // null result is answered with text 2.
        Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(playerName, true,
                (targetPlayer) -> {
                    if (targetPlayer == null) {
                        apiPlayer.sendMessage(apiPlayer.getPrefix() + texts[2]);
                    } else {
                        PageInventory pageInventory = new PageInventory(apiPlayer, texts[3]);
                        pageInventory.setDesign(true);
                        pageInventory.setAllowSearch(true);
                        Core.getInstance().runTaskAsync(() -> {
                            // Replays come from the target player, but the books are built for the
                            // sender and clicking them plays the replay for the sender.
                            for (Replay replay : ReplayModule.getInstance().getDatabaseProvider().getReplays(targetPlayer.bukkit())) {
                                ItemBuilder itembuilder = new ItemBuilder(XMaterial.BOOK).setApiPlayer(apiPlayer).setName(replay.getId()).setLore(
                                        texts[4] + replay.getName(),
                                        texts[5] + TimeUtils.getTimeSmart(replay.getLength()),
                                        texts[6] + TimeUtils.DEFAULT_DATE_FORMAT.format(Long.valueOf(replay.getTime())));
                                pageInventory.addItem(itembuilder.build(), (inventoryClickEvent) -> apiPlayer.playReplay(replay.getId()));
                            }
                            pageInventory.resort();
                            Core.getInstance().runTask(() -> pageInventory.open(1));
                        });
                        // As in the default handler, the menu opens before the async load fills
                        // it.
                        pageInventory.resort();
                        pageInventory.open(1);
                    }
                }
        );
    }

}
