/*
 * Implements the sell command, which lets a player sell the item held in hand, list the items that
 * can be sold, and lets staff add or remove sellable entries. Each player subcommand resolves the
 * sender to an APIPlayer and stops for the console. It then checks the held item off the main
 * thread and comes back to the main thread for inventory or UI work. The sellable items live in an
 * in-memory list on the Mentopia instance and are mirrored as BSON documents inside the server
 * settings, so addItem and removeItem change both. All message texts and setting keys come from
 * stringTable and intTable, which the static initializer fills when the class loads.
 */
package net.galrevik.games.mentopia.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;
import co.aikar.taskchain.TaskChain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.games.mentopia.Mentopia;
import net.galrevik.games.mentopia.utils.SellAbleItem;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.adapter.database.model.mentopia.MentopiaPlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.StringUtils;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bson.Document;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Registered under two aliases; every handler is static and reads the shared tables, so the static
 * block must have run before any command fires.
 */
@CommandAlias("sell|verkaufen")
public class SellCommand extends BaseCommand {

    /**
     * Default handler: prices the held stack, asks for confirmation in an inventory, then removes
     * the stack and credits the price to the player's economy.
     */
    @Default
    @Description("Verkaufe das Item in deiner Hand")
    public static void onSell(final CommandSender commandSender) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(commandSender);
        if (apiPlayer.isConsole()) {
            apiPlayer.sendOnlyPlayer();
            return;
        }

        Player player = apiPlayer.bukkit().getPlayer();
        // The stack is read on the calling thread, before the async step, so every later check and
        // the removal refer to this same ItemStack object.
        ItemStack itemStack = player.getItemInHand();

        // TaskChain runs shared chains with the same name one after another, so two sell attempts
        // cannot overlap; the name is a table entry.
        TaskChain<Integer> taskChain = BukkitCore.getTaskChainFactory().newSharedChain(stringTable[0]);
        taskChain
                .asyncFirst(() -> {
                    // XMaterial values are enum constants, so the identity check in isSame is
                    // enough to spot an empty hand.
                    XMaterial xMaterial = XMaterial.matchXMaterial(itemStack);

                    // intTable[25] (-1) marks a sale that has to be aborted
                    if (isSame(xMaterial, XMaterial.AIR)) {
                        apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[25]);
                        return intTable[25];
                    }

                    // Only the first entry with a matching material is used; addItem refuses a
                    // second entry for a material that is already listed.
                    List<SellAbleItem> foundAbleItems = Mentopia.getInstance().getSellAbleItems().parallelStream().filter(sellAbleItem -> sellAbleItem.getMaterial().equals(xMaterial)).collect(Collectors.toList());
                    if(isZero(foundAbleItems.size())){
                        apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[26]);
                        return intTable[25];
                    }

                    SellAbleItem sellAbleItem = foundAbleItems.get(intTable[0]);

                    // Stacks smaller than the entry's minimum amount are refused rather than
                    // priced.
                    if(isGreater(sellAbleItem.getMinAmount(),itemStack.getAmount())){
                        apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[27] + sellAbleItem.getMinAmount() + stringTable[28]);
                        return intTable[25];
                    }

                    // Price is the prize per unit times the stack size, in double arithmetic and
                    // then truncated; prize 10.0, minimum 4, stack 6 gives 10 / 4 = 2.5, times 6 =
                    // 15.0, so 15.
                    return Double.valueOf((sellAbleItem.getPrize() / sellAbleItem.getMinAmount()) * itemStack.getAmount()).intValue();
                })
                .abortIf(result -> isIntEqual(result,intTable[25]))
               .syncLast(price -> {
                   // The confirm dialog shows a copy of the held material and amount, named with
                   // the computed price.
                   ConfirmInventoryHandler confirmInventoryHandler = new ConfirmInventoryHandler(apiPlayer.bukkit(), new ItemBuilder(XMaterial.matchXMaterial(itemStack)).setApiPlayer(apiPlayer.bukkit()).setAmount(itemStack.getAmount()).setName(stringTable[21] + price).build());
                   confirmInventoryHandler.setResult(confirmed -> {
                       // A declined or closed dialog ends here with nothing removed or credited.
                       if(isZero(confirmed.booleanValue()?intTable[1]:intTable[0]))return;

                       // The inventory is checked again at confirm time, because the player may
                       // have moved, split or dropped the stack while the dialog was open.
                       if(isZero(player.getInventory().contains(itemStack)?intTable[1]:intTable[0])){
                           apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[22]);
                           return;
                       }

                       // Removal happens before the credit, so the item is already gone from the
                       // inventory when the economy is raised.
                       player.getInventory().remove(itemStack);

                       MentopiaPlayer mentopiaPlayer = Mentopia.getInstance().getGamePlayer(apiPlayer.getUniqueId()).getMentopiaPlayer();
                       // The credit is written to the MentopiaPlayer object in memory; nothing in
                       // this method saves it.
                       mentopiaPlayer.setEconomy(mentopiaPlayer.getEconomy() + price.intValue());
                       apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[23] + price + stringTable[24]);
                       apiPlayer.bukkit().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                   });
               })
                .execute();
    }

    /**
     * Shows every sellable entry in a searchable paged inventory, with its minimum amount and its
     * prize truncated to an int in the lore.
     */
    @Subcommand("list")
    @Description("Liste alle Items auf")
    public static void onList(final CommandSender commandSender) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(commandSender);
        if (apiPlayer.isConsole()) {
            apiPlayer.sendOnlyPlayer();
            return;
        }

        PageInventory pageInventory = new PageInventory(apiPlayer.bukkit(), stringTable[2]);
        // Both sides of the comparison are the same table slot, so search is always enabled; the
        // same comparison in the click handler below always cancels the click.
        pageInventory.setAllowSearch(intTable[1] == intTable[1]);

        TaskChain<HashMap<SellAbleItem,ItemStack>> taskChain = BukkitCore.getTaskChainFactory().newSharedChain(stringTable[3]);
        taskChain
                .asyncFirst(() -> {
                    // Display items are built off the main thread; the HashMap keeps no order, so
                    // the inventory is re-sorted after filling.
                    HashMap<SellAbleItem,ItemStack> sellAbleItems = new HashMap<>();
                    for(SellAbleItem sellAbleItem : Mentopia.getInstance().getSellAbleItems()){
                        ItemStack itemStack = new ItemBuilder(sellAbleItem.getMaterial()).setApiPlayer(apiPlayer.bukkit()).setName(StringUtils.toName(sellAbleItem.getMaterial())).setLore(new String[]{stringTable[4] + sellAbleItem.getMinAmount(), stringTable[5] + sellAbleItem.getPrize().intValue()}).build();
                        sellAbleItems.put(sellAbleItem,itemStack);
                    }
                    return sellAbleItems;
                }).syncLast(result -> {
                    for(SellAbleItem sellAbleItem : result.keySet()){
                        // Clicks are cancelled so that players cannot take the display items out
                        // of the list.
                        pageInventory.addItem(result.get(sellAbleItem), event -> event.setCancelled(intTable[1] == intTable[1]));
                    }
                    pageInventory.resort();
                    pageInventory.open(intTable[1]);
                })
                .execute();

        pageInventory.resort();
        pageInventory.open(intTable[1]);
    }

    /**
     * Staff command: registers the held material with the given price, taking the held stack size
     * as the minimum amount, and saves it in the server settings.
     */
    @Subcommand("addItem")
    @Description("")
    @Syntax("<Preis>")
    @CommandPermission("system.sellitems.add")
    public static void addItem(final CommandSender commandSender, final int price) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(commandSender);
        if (apiPlayer.isConsole()) {
            apiPlayer.sendOnlyPlayer();
            return;
        }

        Player player = apiPlayer.bukkit().getPlayer();
        ItemStack itemStack = player.getItemInHand();

        TaskChain<SellAbleItem> taskChain = BukkitCore.getTaskChainFactory().newSharedChain(stringTable[1]);
        taskChain
                .asyncFirst(() -> {

                    XMaterial xMaterial = XMaterial.matchXMaterial(itemStack);

                    if (isSame(xMaterial, XMaterial.AIR)) {
                        apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[14]);
                        return null;
                    }

                    // Prices below 1 are rejected; intTable[1] is 1.
                    if(isLess(price,intTable[1])){
                        apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[15]);
                        return null;
                    }

                    List<SellAbleItem> foundAbleItems = Mentopia.getInstance().getSellAbleItems().parallelStream().filter(sellAbleItem -> sellAbleItem.getMaterial().equals(xMaterial)).collect(Collectors.toList());
                    // A material can be listed only once; any existing match aborts the add.
                    if(isNonZero(foundAbleItems.size())){
                        apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[16]);
                        return null;
                    }

                    SellAbleItem sellAbleItem = new SellAbleItem();
                    sellAbleItem.setMaterial(xMaterial);
                    sellAbleItem.setMinAmount(itemStack.getAmount());
                    // The int price is stored as a Double by way of its decimal text, so 25
                    // becomes 25.0.
                    sellAbleItem.setPrize(Double.valueOf(String.valueOf(price)));

                    // The in-memory list is changed first, so the new entry can be sold at once,
                    // even before the settings update below returns.
                    Mentopia.getInstance().getSellAbleItems().add(sellAbleItem);

                    // The stored list of documents is fetched, the new entry's document is
                    // appended, and the list is written back under a table key.
                    List<Document> documents = CastUtils.getSubDocumentList(stringTable[17],Mentopia.getInstance().getServerSettings().getData());
                    documents.add(sellAbleItem.createDocument());

                    ServerSetting settings = Mentopia.getInstance().getServerSettings();
                    settings.append(stringTable[18],documents);

                    // The settings model is updated through the adapter with a string finder;
                    // isNonZero(intTable[0]) makes the last argument false.
                    Core.getInstance().getAdapterHandler().getServerSettingAdapter().updateModel(Finder.stringFinder(stringTable[19], stringTable[20]),settings,isNonZero(intTable[0]));

                    return sellAbleItem;
                })
                .abortIfNull()
                .syncLast(sellAbleItem -> {
                    apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[13]);
                })
                .execute();
    }

    /**
     * Staff command: removes the entry for the held material from the in-memory list and from the
     * stored settings documents.
     */
    @Subcommand("removeItem")
    @Description("Entferne ein Item")
    @CommandPermission("system.sellitems.remove")
    public static void removeItem(final CommandSender commandSender) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(commandSender);
        if (apiPlayer.isConsole()) {
            apiPlayer.sendOnlyPlayer();
            return;
        }

        Player player = apiPlayer.bukkit().getPlayer();
        ItemStack itemStack = player.getItemInHand();

        // This path uses a plain async task rather than a shared chain, so its messages are sent
        // from the async thread.
        Core.getInstance().runTaskAsync(() -> {

            XMaterial xMaterial = XMaterial.matchXMaterial(itemStack);

            if (isSame(xMaterial, XMaterial.AIR)) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[6]);
                return;
            }

            List<SellAbleItem> foundAbleItems = Mentopia.getInstance().getSellAbleItems().parallelStream().filter(sellAbleItem -> sellAbleItem.getMaterial().equals(xMaterial)).collect(Collectors.toList());
            if(isZero(foundAbleItems.size())){
                apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[7]);
                return;
            }

            SellAbleItem sellAbleItem = foundAbleItems.get(intTable[0]);

            // Only the first matching entry is removed from memory, while the loop below drops
            // every stored document whose material matches.
            Mentopia.getInstance().getSellAbleItems().remove(sellAbleItem);


            List<Document> documents = CastUtils.getSubDocumentList(stringTable[8],Mentopia.getInstance().getServerSettings().getData());
            // The loop runs over a copy, because removing from the list it iterates would throw
            // ConcurrentModificationException.
            for(Document document : new ArrayList<>(documents)){
                SellAbleItem sellAbleItem1 = new SellAbleItem();
                sellAbleItem1.readFromDocument(document);

                // Each stored document is read into a fresh SellAbleItem only to compare its
                // material by identity with the held one.
                if(isNotSame(sellAbleItem1.getMaterial(),xMaterial))continue;

                documents.remove(document);

                ServerSetting settings = Mentopia.getInstance().getServerSettings();
                settings.append(stringTable[9],documents);

                // Settings are written and the player is messaged once for each matching document
                // removed.
                Core.getInstance().getAdapterHandler().getServerSettingAdapter().updateModel(Finder.stringFinder(stringTable[10], stringTable[11]),settings,isNonZero(intTable[0]));

                apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[12]);
            }
        });
    }

    /**
     * Shows the help page that the command framework builds from the annotated subcommands.
     */
    @HelpCommand
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    public static void onHelp(final CommandHelp help) {
        help.showHelp();
    }


    // Encrypted string constants, decoded once when the class is loaded.

    static {
        // intTable must be filled first, because initStringTable takes the array size and the
        // decoders' cipher mode, key length and loop start from it.
        initIntTable();
        initStringTable();
    }

    /**
     * Small integer constants; most slots hold their own index, slot 1 is 1, slot 2 is 2, slot 25
     * is -1, and slots 26 to 30 hold 25 to 29.
     */
    private static int[] intTable;

    /**
     * Decoded message texts, chain names and settings keys, indexed 0 to 28.
     */
    private static String[] stringTable;

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    private static boolean isIntEqual(int n, int n2) {
        return n == n2;
    }

    private static void initStringTable() {
        // intTable[30] is 29, which matches the highest index 28 filled below.
        stringTable = new String[intTable[30]];
        stringTable[0] = SellCommand.desDecryptBase64("", "");
        stringTable[1] = SellCommand.xorDecodeBase64("", "");
        stringTable[2] = SellCommand.desDecryptBase64("", "");
        stringTable[3] = SellCommand.desDecryptBase64("", "");
        stringTable[4] = SellCommand.xorDecodeBase64("", "");
        stringTable[5] = SellCommand.decryptWithDigestKey("", "");
        stringTable[6] = SellCommand.desDecryptBase64("", "");
        stringTable[7] = SellCommand.desDecryptBase64("", "");
        stringTable[8] = SellCommand.desDecryptBase64("", "");
        stringTable[9] = SellCommand.xorDecodeBase64("", "");
        stringTable[10] = SellCommand.desDecryptBase64("", "");
        stringTable[11] = SellCommand.xorDecodeBase64("", "");
        stringTable[12] = SellCommand.xorDecodeBase64("", "");
        stringTable[13] = SellCommand.decryptWithDigestKey("", "");
        stringTable[14] = SellCommand.desDecryptBase64("", "");
        stringTable[15] = SellCommand.xorDecodeBase64("", "");
        stringTable[16] = SellCommand.xorDecodeBase64("", "");
        stringTable[17] = SellCommand.decryptWithDigestKey("", "");
        stringTable[18] = SellCommand.decryptWithDigestKey("", "");
        stringTable[19] = SellCommand.desDecryptBase64("", "");
        stringTable[20] = SellCommand.xorDecodeBase64("", "");
        stringTable[21] = SellCommand.desDecryptBase64("", "");
        stringTable[22] = SellCommand.xorDecodeBase64("", "");
        stringTable[23] = SellCommand.xorDecodeBase64("", "");
        stringTable[24] = SellCommand.desDecryptBase64("", "");
        stringTable[25] = SellCommand.xorDecodeBase64("", "");
        stringTable[26] = SellCommand.decryptWithDigestKey("", "");
        stringTable[27] = SellCommand.desDecryptBase64("", "");
        stringTable[28] = SellCommand.desDecryptBase64("", "");
    }

    private static boolean isSame(Object object, Object object2) {
        return object == object2;
    }

    private static void initIntTable() {
        intTable = new int[31];
        SellCommand.intTable[0] = 0;
        // Paired XORs cancel out, leaving 0 ^ 1 = 1.
        SellCommand.intTable[1] = 86 ^ 86 ^ (191 ^ 191) ^ 1;
        // 61 ^ 63 is 2, which Cipher uses as DECRYPT_MODE in the decoders.
        SellCommand.intTable[2] = 61 ^ 63;
        SellCommand.intTable[3] = 3;
        SellCommand.intTable[4] = 4;
        SellCommand.intTable[5] = 5;
        SellCommand.intTable[6] = 6;
        SellCommand.intTable[7] = 7;
        SellCommand.intTable[8] = 8;
        SellCommand.intTable[9] = 9;
        SellCommand.intTable[10] = 10;
        SellCommand.intTable[11] = 11;
        SellCommand.intTable[12] = 12;
        SellCommand.intTable[13] = 13;
        SellCommand.intTable[14] = 14;
        SellCommand.intTable[15] = 15;
        SellCommand.intTable[16] = 16;
        SellCommand.intTable[17] = 17;
        SellCommand.intTable[18] = 18;
        SellCommand.intTable[19] = 19;
        SellCommand.intTable[20] = 20;
        SellCommand.intTable[21] = 21;
        SellCommand.intTable[22] = 22;
        SellCommand.intTable[23] = 23;
        SellCommand.intTable[24] = 24;
        // Negating slot 1 gives -1, the abort marker compared in onSell.
        SellCommand.intTable[25] = -SellCommand.intTable[1];
        SellCommand.intTable[26] = 25;
        SellCommand.intTable[27] = 26;
        SellCommand.intTable[28] = 27;
        SellCommand.intTable[29] = 28;
        SellCommand.intTable[30] = 29;
    }

    /**
     * Decrypts Base64 text with a key made from the whole digest of the second argument; any
     * exception is printed and null is returned.
     */
    private static String decryptWithDigestKey(String string, String string2) {
        String string3 = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(SellCommand.intTable[2], secretKeySpec);
            // The Base64 input is decoded to bytes, decrypted, and the result is read as UTF-8.
            string3 = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return string3;
    }

    private static String desDecryptBase64(String string, String string2) {
        String string3 = null;
        try {
            // The digest is cut to its first 8 bytes (intTable[8]), the key length DES requires.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), SellCommand.intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(SellCommand.intTable[2], secretKeySpec);
            string3 = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On failure the stack trace is printed and the method returns null, so that table
            // slot ends up null.
            exception.printStackTrace();
        }
        return string3;
    }

    private static boolean isNotSame(Object object, Object object2) {
        return object != object2;
    }

    private static String xorDecodeBase64(String string, String string2) {
        // Base64 is decoded first; each decoded character is then XORed with the key character at
        // the same position, and the key repeats.
        String string3 = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        int n = SellCommand.intTable[0];
        int n2 = SellCommand.intTable[0];
        int n3 = string3.toCharArray().length;
        while (SellCommand.isLess(n2, n3)) {
            char c = string3.toCharArray()[n2];
            // n and n2 always advance together, so a key of length 3 XORs character 4 with key
            // character 1.
            stringBuilder.append((char)(c ^ cArray[n % cArray.length]));
            ++n;
            ++n2;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * These helpers only wrap single comparisons; isSame and isNotSame compare references, not
     * equals.
     */
    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isGreater(int n, int n2) {
        return n > n2;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }
}
