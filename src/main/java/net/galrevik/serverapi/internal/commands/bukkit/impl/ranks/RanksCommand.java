/*
 * Lets a player list, create, edit and delete rank records through inventory and anvil GUIs,
 * backed by the rank adapter from Core's adapter handler. onDefault lists the ranks and links to
 * onCreate and onEdit. onCreate, the delete button and the save button all return to onDefault,
 * and each field edit reopens onEdit, so the three methods call each other in a loop rather than
 * stacking screens. Database work runs inside runTaskAsync and the GUI is opened again through
 * runTask once it finishes. Each display string and lookup key comes from the static texts array,
 * which three private decoders fill at class load.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.ranks;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import edu.emory.mathcs.backport.java.util.Arrays;

import eu.thesimplecloud.api.CloudAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.channel.packets.impl.update.RanksUpdatePacket;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.command.CommandSender;

/**
 * The class-level permission covers the default handler and both subcommands, so onCreate and
 * onEdit need no permission checks of their own when reached from a GUI click.
 */
@CommandAlias("ranks|rangs")
@CommandPermission("system.ranks.edit")
public class RanksCommand extends CoreCommand {

    // Display texts and lookup keys, decoded once when the class is loaded
    private static String[] texts;

    static {
        // Every index from 0 to 41 is assigned below, each by one of the three decoders. Both
        // decrypt helpers return null when decryption throws, so an entry can end up null rather
        // than failing class loading.
        texts = new String[42];
        texts[0] = decryptDes("", "");
        texts[1] = decryptDes("", "");
        texts[2] = decryptDes("", "");
        texts[3] = decryptDes("", "");
        texts[4] = decryptDes("", "");
        texts[5] = decryptDes("", "");
        texts[6] = xorDecode("", "");
        texts[7] = xorDecode("", "");
        texts[8] = decryptDes("", "");
        texts[9] = xorDecode("", "");
        texts[10] = decryptCipher("", "");
        texts[11] = decryptCipher("", "");
        texts[12] = decryptDes("", "");
        texts[13] = xorDecode("", "");
        texts[14] = decryptDes("", "");
        texts[15] = decryptCipher("", "");
        texts[16] = xorDecode("", "");
        texts[17] = xorDecode("", "");
        texts[18] = decryptCipher("", "");
        texts[19] = xorDecode("", "");
        texts[20] = decryptDes("", "");
        texts[21] = decryptCipher("", "");
        texts[22] = decryptCipher("", "");
        texts[23] = decryptDes("", "");
        texts[24] = decryptCipher("", "");
        texts[25] = decryptCipher("", "");
        texts[26] = xorDecode("", "");
        texts[27] = decryptDes("", "");
        texts[28] = decryptDes("", "");
        texts[29] = decryptDes("", "");
        texts[30] = decryptDes("", "");
        texts[31] = decryptCipher("", "");
        texts[32] = decryptDes("", "");
        texts[33] = decryptDes("", "");
        texts[34] = decryptDes("", "");
        texts[35] = xorDecode("", "");
        texts[36] = decryptDes("", "");
        texts[37] = decryptDes("", "");
        texts[38] = decryptDes("", "");
        texts[39] = decryptCipher("", "");
        texts[40] = decryptCipher("", "");
        texts[41] = xorDecode("", "");
    }

    /**
     * Entry point with no subcommand, and also the screen that every other screen in this class
     * returns to.
     */
    @Default
    @Description("Öffne das GUI")
    public static void onDefault(CommandSender sender) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        // Console senders get the players-only message and nothing else, because every screen
        // needs a Bukkit player to open on. onCreate and onEdit start with the same guard.
        if(apiPlayer.isConsole()){
            apiPlayer.sendOnlyPlayer();
            return;
        }
        BukkitAPIPlayer player = apiPlayer.bukkit();
        // texts[0] is passed to the page inventory together with the player. Search is switched on
        // for the rank list.
        PageInventory inventory = new PageInventory(player, texts[0]);
        inventory.setAllowSearch(1 != 0);
        // The default items are the fixed controls shown alongside the rank entries: the anvil in
        // slot 38 and the green dye in slot 42.
        inventory.defaultItems(handler -> {
            handler.setItem(new ItemBuilder(XMaterial.ANVIL)
                            .setApiPlayer(player)
                            .setName(texts[40])
                            .build(),
                    38,
                    event -> {
                        // Passing the original sender lets onCreate resolve the same APIPlayer
                        // again through getBySender.
                        onCreate(sender);
                    });
            handler.setItem(new ItemBuilder(XMaterial.GREEN_DYE)
                            .setApiPlayer(player)
                            .setName(texts[41])
                            .build(),
                    42,
                    event -> {
                        // The green dye first reopens the list for the clicking player and then
                        // starts the network-wide refresh in the background.
                        onDefault(sender);
                        Core.getInstance().runTaskAsync(() -> {
                            // The RanksUpdatePacket is sent with setSendManager(true) to every
                            // service the cloud service manager currently has cached.
                            RanksUpdatePacket packet = new RanksUpdatePacket();
                            packet.setSendManager(1 != 0);
                            packet.sendPacket(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
                            // The adapter cache and the cached sort order are both cleared before
                            // getAllModels, so the reload reads rank data afresh rather than from
                            // the old cache.
                            Core.getInstance().getAdapterHandler().getRankAdapter().getAdapterCache().clear();
                            Core.getInstance().getAdapterHandler().getRankAdapter().getCachedSort().clear();
                            Core.getInstance().getAdapterHandler().getRankAdapter().getAllModels();
                            // Re-apply the default prefix for tagged players who still use it
                            for(BukkitAPIPlayer onlinePlayer : Core.getInstance().bukkit().getOnlineBukkitPlayers()){
                                // Only players who have a name tag and whose real tag data still
                                // uses the default prefix get setDefaultPrefix again. Players with
                                // any other prefix are left unchanged.
                                if(onlinePlayer.getNameTag().hasTag()){
                                    if(onlinePlayer.getNameTag().getRealNameTagData().isDefaultPrefix()){
                                        onlinePlayer.getNameTag().setDefaultPrefix();
                                    }
                                }
                            }
                        });
                    });
        });
        // The inventory is sorted and opened straight away with only its default items. The rank
        // entries arrive later from the async task below.
        inventory.resort();
        inventory.open(0 + 0 + 0 + 1);
        Core.getInstance().runTaskAsync(() -> {
            // Each rank gets one iron-helmet entry named after the rank. Clicking it opens onEdit
            // by that name, so the editor looks the rank up again instead of reusing this Rank
            // object.
            for(Rank rank : Core.getInstance().getAdapterHandler().getRankAdapter().getAllModels()){
                inventory.addItem(new ItemBuilder(XMaterial.IRON_HELMET)
                        .setApiPlayer(player)
                        .setName(rank.getName())
                        .build(), event -> onEdit(sender, rank.getName()));
            }
            // After all entries are added, the list is sorted once more and opened again through
            // runTask, so the player sees the filled list.
            inventory.resort();
            Core.getInstance().runTask(() -> inventory.open(1));
        });
    }

    /**
     * Asks for a rank name in an anvil GUI and creates a rank with fixed starting values under
     * that name.
     */
    @Description("Erstelle einen neuen Rang")
    @Subcommand("create")
    public static void onCreate(CommandSender sender) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        if(apiPlayer.isConsole()){
            apiPlayer.sendOnlyPlayer();
            return;
        }
        BukkitAPIPlayer bukkitPlayer = apiPlayer.bukkit();
        new AnvilGui(bukkitPlayer, texts[1], (anvilGui, s) -> {
            // Names longer than 16 characters are rejected before any database call: a bat-death
            // sound plays and the list reopens. For example, a 17-character name never reaches the
            // exists check.
            if(s.length() > 16){
                bukkitPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                onDefault(sender);
                return s;
            }
            Core.getInstance().runTaskAsync(() -> {
                // The duplicate check uses the texts[2] lookup key with the typed name. An
                // existing match returns to the list through runTask without creating anything.
                if(Core.getInstance().getAdapterHandler().getRankAdapter().exists(Finder.stringFinder(texts[2], s))){
                    bukkitPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                    Core.getInstance().runTask(() -> onDefault(sender));
                    return;
                }
                // Fixed starting values for a new rank: both numeric group ids are -1, the sort
                // value is 50, the RGB list is 85, 85, 85 and colorDecimal is 0xAAAAAA (11184810).
                Rank rank = new Rank();
                rank.setTeamSpeakGroupId(-1);
                rank.setDiscordRoleId(texts[3]);
                rank.setForumGroupId(-1);
                // The chat prefix is texts[4], then the typed name, then texts[5]. The tab prefix
                // below is built the same way from texts[6] and texts[7].
                rank.setChatPrefix(new StringBuilder().append(texts[4]).append(s)
                        .append(texts[5]).toString());
                rank.setTabPrefix(new StringBuilder().append(texts[6]).append(s).append(texts[7]).toString());
                rank.setSort(50);
                rank.setRawChatColor(texts[8]);
                rank.setRgb(Arrays.asList(new Integer[]{85, 85, 85}));
                rank.setColorDecimal(0xAAAAAA);
                rank.setName(s);
                // createModel runs inside the async task, and the list reopens through runTask
                // only after it returns, so the new rank can already appear in that listing.
                Core.getInstance().getAdapterHandler().getRankAdapter().createModel(rank);
                Core.getInstance().runTask(() -> onDefault(sender));
            });
            // The typed text is returned whether the name was accepted or rejected.
            return s;
        });

    }

    /**
     * Opens the edit screen for the rank with the given name, either from a list click or typed as
     * the argument.
     */
    @Description("Bearbeite einen Rang")
    @Subcommand("edit")
    @Syntax("<Rang>")
    public static void onEdit(CommandSender sender, String rankName){
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        if(apiPlayer.isConsole()){
            apiPlayer.sendOnlyPlayer();
            return;
        }
        BukkitAPIPlayer bukkitPlayer = apiPlayer.bukkit();
        Core.getInstance().runTaskAsync(() -> {
            // An unknown name only sends the player their prefix plus texts[10]. No inventory
            // opens.
            if(!Core.getInstance().getAdapterHandler().getRankAdapter().exists(Finder.stringFinder(texts[9], rankName))){
                apiPlayer.sendMessage(new StringBuilder().append(apiPlayer.getPrefix()).append(texts[10]).toString());
                return;
            }
            // The setters in the callbacks below change only this Rank object. Nothing is written
            // until the save button calls updateModel. Each field edit reopens onEdit, which calls
            // getModel again, so whether unsaved changes survive depends on what getModel returns.
            Rank rank = Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(texts[11], rankName));
            Core.getInstance().runTask(() -> {
                // 54-slot editor. The two placeholder fills cover slots 0 to 21 and 25 to 53, and
                // the buttons are then placed in slots 0, 11 to 15, 20, 21, 38 and 42.
                InventoryHandler handler = new InventoryHandler(bukkitPlayer, texts[12], 54);
                handler.setMayClick(1 != 0);
                handler.fillFirstPlaceholder(0 + 0 + 0, 21);
                handler.fillFirstPlaceholder(25, 53);
                // The barrier in slot 0 goes back to the list and drops any changes that were not
                // saved.
                handler.setItem(new ItemBuilder(XMaterial.BARRIER)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[13])
                                .build(),
                        0,
                        event -> {
                            onDefault(sender);
                        });
                handler.setItem(new ItemBuilder(XMaterial.NAME_TAG)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[14])
                                .setLore(new StringBuilder()
                                        .append(texts[15]).append(rank.getName()).toString())
                                .build(),
                        11,
                        event -> {
                            // The name tag only shows the name and cannot be edited. The delete
                            // and save buttons look the rank up by rank.getName(), so that name
                            // has to stay fixed.
                            event.setCancelled(1 != 0);
                        });
                handler.setItem(new ItemBuilder(XMaterial.PAINTING)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[16])
                                .setLore(new StringBuilder()
                                        .append(texts[17]).append(rank.getSort()).toString())
                                .build(),
                        12,
                        event -> {
                            // The anvil opens pre-filled with the current sort value. Input that
                            // is not a whole number closes the anvil with a bat-death sound and
                            // does not reopen the editor.
                            new AnvilGui(
                                    bukkitPlayer,
                                    String.valueOf(rank.getSort()),
                                    (anvilGui, s) -> {
                                        try{
                                            rank.setSort(Integer.parseInt(s));
                                            onEdit(sender, rankName);
                                        }catch (NumberFormatException e){
                                            anvilGui.closeInventory();
                                            bukkitPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                                            return s;
                                        }
                                        return s;
                                    }
                            );
                    });
                handler.setItem(new ItemBuilder(XMaterial.PAPER)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[18])
                                .setLore(new StringBuilder()
                                        .append(texts[19]).append(rank.getChatPrefix()).toString())
                                .build(), 13,
                        event -> {
                            // The anvil opens with texts[36] replaced by texts[37] in the prefix,
                            // and the submitted text goes back through the texts[38] to texts[39]
                            // replacement before it is stored.
                            new AnvilGui(
                                    bukkitPlayer,
                                    rank.getChatPrefix().replaceAll(texts[36], texts[37]),
                                    (anvilGui, s) -> {
                                        // The 32-character limit is checked on the raw input,
                                        // before the replacement on the next step can change its
                                        // length.
                                        if(s.length() > 32){
                                            anvilGui.closeInventory();
                                            bukkitPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                                            return s;
                                        }
                                        rank.setChatPrefix(s.replaceAll(texts[38], texts[39]));
                                        onEdit(sender, rankName);
                                        return s;
                                    });
                        });
                handler.setItem(new ItemBuilder(XMaterial.WRITABLE_BOOK)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[20])
                                .setLore(new StringBuilder()
                                        .append(texts[21]).append(rank.getTabPrefix()).toString())
                                .build(), 14,
                        event -> {
                            // Same round trip as the chat prefix, using texts[32] and texts[33]
                            // for display and texts[34] and texts[35] on submit.
                            new AnvilGui(
                                    bukkitPlayer,
                                    rank.getTabPrefix().replaceAll(texts[32], texts[33]),
                                    (anvilGui, s) -> {
                                        // The tab prefix allows at most 16 characters of raw
                                        // input, half the chat-prefix limit.
                                        if(s.length() > 16){
                                            anvilGui.closeInventory();
                                            bukkitPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                                            return s;
                                        }
                                        rank.setTabPrefix(s.replaceAll(texts[34], texts[35]));
                                        onEdit(sender, rankName);
                                        return s;
                                    });
                        });
                handler.setItem(new ItemBuilder(XMaterial.STICK)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[22])
                                .setLore(new StringBuilder()
                                        .append(texts[23]).append(rank.getForumGroupId()).toString())
                                .build(),
                        20,
                        event -> {
                            // The group id in slot 20 must parse as an int. Typing -1 gives back
                            // the starting value set by onCreate.
                            new AnvilGui(
                                    bukkitPlayer,
                                    String.valueOf(rank.getForumGroupId()),
                                    (anvilGui, s) -> {
                                        try{
                                            rank.setForumGroupId(Integer.parseInt(s));
                                            onEdit(sender, rankName);
                                        }catch (NumberFormatException e){
                                            anvilGui.closeInventory();
                                            bukkitPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                                            return s;
                                        }
                                        return s;
                                    }
                            );
                        });
                handler.setItem(new ItemBuilder(XMaterial.JUKEBOX)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[24])
                                .setLore(new StringBuilder()
                                        .append(texts[25]).append(rank.getTeamSpeakGroupId()).toString())
                                .build(),
                        21,
                        event -> {
                            // Edited the same way as the slot 20 id: the anvil starts at the
                            // current value and only whole numbers are accepted.
                            new AnvilGui(
                                    bukkitPlayer,
                                    String.valueOf(rank.getTeamSpeakGroupId()),
                                    (anvilGui, s) -> {
                                        try{
                                            rank.setTeamSpeakGroupId(Integer.parseInt(s));
                                            onEdit(sender, rankName);
                                        }catch (NumberFormatException e){
                                            anvilGui.closeInventory();
                                            bukkitPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                                            return s;
                                        }
                                        return s;
                                    }
                            );
                        });
                handler.setItem(new ItemBuilder(XMaterial.LIGHT_BLUE_DYE)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[26])
                                .setLore(new StringBuilder()
                                        .append(texts[27]).append(rank.getDiscordRoleId()).toString())
                                .build(),
                        15,
                        event -> {
                            // The role id is stored exactly as typed. Unlike the numeric ids it is
                            // a String, so no parsing or length check applies.
                            new AnvilGui(
                                    bukkitPlayer,
                                    rank.getDiscordRoleId(),
                                    (anvilGui, s) -> {
                                        try{
                                            rank.setDiscordRoleId(s);
                                            onEdit(sender, rankName);
                                        }catch (NumberFormatException e){
                                            anvilGui.closeInventory();
                                            bukkitPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                                            return s;
                                        }
                                        return s;
                                    }
                            );
                        });
                handler.setItem(new ItemBuilder(XMaterial.RED_DYE)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[28])
                                .build(),
                        38,
                        event -> {
                            // Deletion needs a second answer from a confirmation screen, which
                            // shows an iron helmet.
                            ConfirmInventoryHandler confirmHandler = new ConfirmInventoryHandler(bukkitPlayer, new ItemBuilder(XMaterial.IRON_HELMET)
                                    .setApiPlayer(bukkitPlayer)
                                    .build());
                            confirmHandler.setResult(aBoolean -> {
                                if(aBoolean){
                                    // Only a positive answer deletes the rank, looked up by its
                                    // name through the texts[31] key. The list reopens after
                                    // either answer.
                                    Core.getInstance().getAdapterHandler().getRankAdapter().deleteModel(Finder.stringFinder(texts[31], rank.getName()));
                                }
                                onDefault(sender);
                            });
                        });
                handler.setItem(new ItemBuilder(XMaterial.LIME_DYE)
                                .setApiPlayer(bukkitPlayer)
                                .setName(texts[29])
                                .build(),
                        42,
                        event -> {
                            // The save button writes the whole Rank object through updateModel,
                            // matched by name through the texts[30] key with the flag set to true,
                            // and then returns to the list.
                            Core.getInstance().getAdapterHandler().getRankAdapter().updateModel(Finder.stringFinder(texts[30], rank.getName()), rank, 1 != 0);
                            onDefault(sender);
                        });
                handler.open();
            });
        });
    }

    /**
     * Builds a DES key from the first 8 bytes of the key string's digest, then decrypts the
     * Base64-decoded data and reads the result as UTF-8. Any exception is printed and turned into
     * a null return.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(java.util.Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except the whole digest becomes the key instead of its first 8
     * bytes.
     */
    private static String decryptCipher(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the data into a UTF-8 string, then XORs each character with the key character
     * at the same position, cycling through the key. With a 3-character key, the fourth data
     * character uses key character 0 again. Unlike the two decrypt methods, this one catches
     * nothing.
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder()
                .decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
