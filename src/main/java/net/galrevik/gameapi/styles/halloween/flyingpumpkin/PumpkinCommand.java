/*
 * Provides a command that opens an event menu showing a player's per-year counters, and lets them
 * spend one stored count on an animated random reward. onDefault builds a 27-slot menu whose chest
 * item calls onReward. onReward checks the stored count, builds up to ten random rewards keyed by
 * their item stacks, opens a 36-slot menu, starts setRandom and then lowers the count by one.
 * setRandom reschedules itself with a growing delay, reshuffling items until its round target is
 * reached, then grants the reward shown in slot 13. Menu texts and setting keys come from the
 * static stringTable, which is filled at class load.
 */
package net.galrevik.gameapi.styles.halloween.flyingpumpkin;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Subcommand;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.serverapi.utils.common.reward.Reward;
import net.galrevik.serverapi.utils.common.reward.impl.CoinsReward;
import net.galrevik.serverapi.utils.common.reward.impl.JoinMeTokensReward;
import net.galrevik.serverapi.utils.common.reward.impl.NickReward;
import net.galrevik.serverapi.utils.common.reward.impl.RankReward;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

@CommandAlias("pumpkin|pumpkins|halloween-event")
public class PumpkinCommand extends CoreCommand {

    @Default
    public void onDefault(CommandSender commandSender) {
        BukkitAPIPlayer player = Core.getInstance().getBySender(commandSender).bukkit();
        // A 27-slot menu is three rows of nine; the title and every other text or key in this
        // class come from stringTable, which the static initializer fills before any instance can
        // exist.
        InventoryHandler inventoryHandler = new InventoryHandler(player, stringTable[0], 27);
        inventoryHandler.setMayClick(true);
        inventoryHandler.fillFirstPlaceholder(0, 26);

        // Each setting name has the current year appended, so each year reads and writes its own
        // stored counters, and a missing value counts as 0.
        int rewards = player.getServerSettings(stringTable[1] + TimeUtils.getYear()).getInteger(stringTable[2], 0);
		int tokens = player.getServerSettings(stringTable[3] + TimeUtils.getYear()).getInteger(stringTable[4], 0);
        ItemBuilder stats = new ItemBuilder(XMaterial.BOOK)
				.setApiPlayer(player)
                .setName(stringTable[5])
                .setLore(stringTable[6],
                    stringTable[7],
                    stringTable[8],
                    stringTable[9],
                    stringTable[10],
                    stringTable[11] + tokens);
        // The stats book sits in slot 11 and cancels its click event.
        inventoryHandler.setItem(stats.build(), 11, event -> event.setCancelled(true));


        ItemBuilder reward = new ItemBuilder(XMaterial.CHEST)
				.setApiPlayer(player)
                .setName(stringTable[12])
                .setLore(stringTable[13],
                    stringTable[14],
                    stringTable[15],
                    stringTable[16] + rewards);
        // Clicking the chest in slot 15 runs onReward with the same sender that opened this menu.
        inventoryHandler.setItem(reward.build(), 15, event -> this.onReward(commandSender));

        inventoryHandler.open();
    }

    private final int[] rewardSlots;

    public PumpkinCommand() {
        super();
        // The nine slots zigzag across a 36-slot menu: 9, 11, 13, 15, 17 are the even columns of
        // the second row, and 19, 21, 23, 25 are the odd columns of the third. Slot 13 is in
        // column 4, the same column as the arrow heads that onReward puts at 4 and 31.
        int[] nArray = new int[9];
        nArray[0] = 9;
        nArray[1] = 19;
        nArray[2] = 11;
        nArray[3] = 21;
        nArray[4] = 13;
        nArray[5] = 23;
        nArray[6] = 15;
        nArray[7] = 25;
        nArray[8] = 17;
        this.rewardSlots = nArray;
    }

    private List<Reward> getRewards() {
        List<Reward> rewards = new ArrayList<>();
        // Exactly ten rewards are drawn independently, so the same kind and amount can appear more
        // than once.
        for (int i = 0; i < 10; ++i) {
            Reward reward;
            // The roll picks the reward. 0 and 2 give 30-day ranks, 1 a 7-day rank, 3 to 10 JoinMe
            // tokens, 11 a 3-day rank, 12 and 13 a 30-day nick, 14 and 15 give 5000 coins, and any
            // other roll gives twice its value in coins.
            int random = MathUtils.randomInt(0, 85);
            if (random == 0) {
                reward = new RankReward(stringTable[26], TimeUnit.DAYS.toMillis(30L));
            } else if (random == 1) {
                reward = new RankReward(stringTable[27], TimeUnit.DAYS.toMillis(7L));
            } else if (random == 2) {
				reward = new RankReward(stringTable[28], TimeUnit.DAYS.toMillis(30L));
            } else if (random <= 10) {
				// Integer division gives a roll of 3 → 2 tokens, 4 → 3 and 10 → 6.
				reward = new JoinMeTokensReward(random / 2 + 1);
            } else if (random == 11) {
                reward = new RankReward(stringTable[29], TimeUnit.DAYS.toMillis(3L));
			} else if (random != 12 && random != 13 && random != 14 && random != 15) {
                // This branch covers 16 and above, for example a roll of 40 gives 80 coins.
                reward = new CoinsReward(random * 2);
            } else if (random == 14 || random == 15) {
				reward = new CoinsReward(5000);
            } else {
				reward = new NickReward(TimeUnit.DAYS.toMillis(30L));
            }
            rewards.add(reward);
        }
        return rewards;
    }

    // Shuffles rewards into the slots with a growing delay until the target round, then hands out the one in slot 13.
    private void setRandom(BukkitAPIPlayer player, InventoryHandler inventoryHandler, HashMap<ItemStack, Reward> rewards, int defaultVal, int rewardNumberInt, long rewardNumberMaths) {
        // The spin ends once the round counter reaches its target or the player goes offline. The
        // reward is looked up by the stack now in slot 13, which works because the stacks placed
        // there are the map's own keys.
        if (defaultVal == rewardNumberInt || !player.isOnline()) {
            ItemStack itemStack = inventoryHandler.getInventory().getItem(13);
            Reward reward = rewards.get(itemStack);
            // All nine slots, 13 included, are blanked first and slot 13 is then refilled. Doing
            // it in the other order would erase the reward item.
            for (int slot : this.rewardSlots)
                inventoryHandler.setItem(ItemBuilder.VOID, slot, event -> event.setCancelled(true));
            // After the spin, clicking the reward item reopens the main menu.
            inventoryHandler.setItem(itemStack, 13, event -> {
                this.onDefault(player.getPlayer());
            });
            player.playSound(XSound.ENTITY_PLAYER_LEVELUP);
			reward.give(player.getHandle());
            return;
        }
        // Stacks are drawn without repeats. The pool refills only when the map holds fewer than
        // nine keys, which happens when equal stacks merged in onReward.
        List<ItemStack> rewardItemStacks = new ArrayList<>(rewards.keySet());
        for (int slots = 0; slots < 9; ++slots) {
            if (rewardItemStacks.isEmpty()) rewardItemStacks.addAll(rewards.keySet());
            ItemStack itemStack = MathUtils.random(rewardItemStacks);
            rewardItemStacks.remove(itemStack);
            int slot = this.rewardSlots[slots];
            inventoryHandler.setItem(itemStack, slot, event -> event.setCancelled(true));
        }
        player.playSound(XSound.BLOCK_WOODEN_BUTTON_CLICK_ON);
        // Each round waits two units longer than the last. Starting at 3 with a target of 10,
        // rounds 0 to 9 schedule delays of 3, 5, … 21, a total of 120 before the reveal.
        Core.getInstance().runTaskLater(() -> this.setRandom(player, inventoryHandler, rewards, defaultVal + 1, rewardNumberInt, rewardNumberMaths + 2L), rewardNumberMaths);
    }

    @Subcommand("reward")
    public void onReward(CommandSender sender) {
        BukkitAPIPlayer player = Core.getInstance().getBySender(sender).bukkit();

        // Only a stored count of exactly 0 stops the spin here, after a message and a sound and
        // with the menu closed.
        if (player.getServerSettings(stringTable[17] + TimeUtils.getYear()).getInteger(stringTable[18], 0) == 0) {
            player.sendMessage(player.getPrefix() + stringTable[19]);
            player.playSound(XSound.ENTITY_BAT_DEATH);
            player.getPlayer().closeInventory();
            return;
        }

        HashMap<ItemStack, Reward> itemStackRewardHashMap = new HashMap<>();

        // The map's keys are the built stacks, so rewards whose stacks are equal collapse into one
        // entry and the later reward replaces the earlier one.
        this.getRewards().forEach((reward) -> {
            ItemStack itemStack = new ItemBuilder(reward.getXMaterialName())
				.setApiPlayer(player)
                .setName(reward.getName())
                .setLore(reward.getItemLore())
                .setAmount(reward.getItemAmount()).build();
            itemStackRewardHashMap.put(itemStack, reward);
        });

        InventoryHandler inventoryHandler = new InventoryHandler(player, stringTable[20], 36);
        inventoryHandler.setMayClick(true);
        // Rows one and four are filled with placeholders, leaving the two middle rows for the
        // zigzag reward slots.
        inventoryHandler.fillFirstPlaceholder(0, 8);
        inventoryHandler.fillFirstPlaceholder(27, 35);
        inventoryHandler.setItem(ItemHead.ARROW_DOWN.getItemStack(), 4, event -> event.setCancelled(true));
        inventoryHandler.setItem(ItemHead.ARROW_UP.getItemStack(), 31, event -> event.setCancelled(true));
        // The first shuffle runs right away, before the menu opens, so the items are in place when
        // it appears. The round target is drawn from 10 to 17, and the first delay is 3.
        this.setRandom(player, inventoryHandler, itemStackRewardHashMap, 0, MathUtils.randomInt(10, 17), 3L);
        inventoryHandler.open();

        // The count is lowered after the spin has already started, by reading the stored value and
        // writing it back minus one.
        int tokens = player.getServerSettings(stringTable[21] + TimeUtils.getYear()).getInteger(stringTable[22], 0);
        int new_tokens = tokens - 1;
        player.getServerSettings(stringTable[23] + TimeUtils.getYear()).update(stringTable[24], new_tokens);

        DatabasePlayer databasePlayer = player.getHandle().getDatabasePlayer();
        // Refreshes the player's cached database data after the stored count has changed.
        databasePlayer.updateCache(stringTable[25]);
    }

    private static String decryptDesTruncatedKey(String cipherText, String key) {
        try {

            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // The digest is cut to 8 bytes, the key length DES takes. Arrays.copyOf truncates a
            // longer digest or pads a shorter one with zeros.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyBytes, 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // The input is Base64 text, decoded to raw bytes before decryption. The decrypted
            // bytes are read back as UTF-8.
            byte[] decoded = Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(decoded);

            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure in hashing, key setup, decoding or decryption is printed, and null is
        // returned in place of the text.
        return null;

    }

    private static String decryptDes(String cipherText, String key) {
        try {

            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // Unlike decryptDesTruncatedKey, the full digest is used as the key, and the key and
            // cipher algorithm names are passed through as given.
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");

            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] decoded = Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(decoded);

            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    private static String decodeXorBase64(String base64, String key) {
        // The Base64 bytes are first turned into a UTF-8 string, and each of its chars is XORed
        // with the key.
        base64 = new String(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();

        char[] keyChar = key.toCharArray();
        int keyIndex = 0;

        for (char jChar : base64.toCharArray())
            output.append((char) (jChar ^ keyChar[keyIndex++ % keyChar.length]));

        return String.valueOf(output);
    }

	// Index table used by initStringTable
	private static void initIntTable() {
		// Entries serve as indexes into stringTable, and entry 35, which is 30, gives that table's
		// length, so only values from 0 to 29 can index it.
		intTable = new int[36];
		intTable[0] = 9;
		intTable[1] = 0;
		intTable[2] = 1;
		intTable[3] = 19;
		intTable[4] = 2;
		intTable[5] = 11;
		intTable[6] = 3;
		intTable[7] = 21;
		intTable[8] = 4;
		intTable[9] = 13;
		intTable[10] = 5;
		intTable[11] = 23;
		intTable[12] = 6;
		intTable[13] = 15;
		intTable[14] = 7;
		intTable[15] = 25;
		intTable[16] = 8;
		intTable[17] = 17;
		intTable[18] = 27;
		intTable[19] = 26;
		intTable[20] = 10;
		intTable[21] = 12;
		intTable[22] = 14;
		intTable[23] = 16;
		intTable[24] = 18;
		intTable[25] = 20;
		intTable[26] = 36;
		intTable[27] = 35;
		intTable[28] = 31;
		intTable[29] = 22;
		intTable[30] = 24;
		intTable[31] = 85;
		intTable[32] = 28;
		intTable[33] = 29;
		intTable[34] = 5000;
		intTable[35] = 30;
	}
	private static int intTable[];

	private static String[] stringTable;

	private static void initStringTable() {
		// Slots are filled in a scrambled order through intTable. For example, intTable[1] is 0,
		// so the first line fills stringTable[0], and intTable[0] is 9, which fills
		// stringTable[9]. The thirty lookups cover the indexes 0 to 29 exactly once.
		stringTable = new String[intTable[35]];
		stringTable[intTable[1]] = decodeXorBase64("", "");
		stringTable[intTable[2]] = decryptDes("", "");
		stringTable[intTable[4]] = decryptDes("", "");
		stringTable[intTable[6]] = decodeXorBase64("", "");
		stringTable[intTable[8]] = decodeXorBase64("", "");
		stringTable[intTable[10]] = decodeXorBase64("", "");
		stringTable[intTable[12]] = decryptDesTruncatedKey("", "");
		stringTable[intTable[14]] = decryptDes("", "");
		stringTable[intTable[16]] = decryptDesTruncatedKey("", "");
		stringTable[intTable[0]] = decodeXorBase64("", "");
		stringTable[intTable[20]] = decryptDes("", "");
		stringTable[intTable[5]] = decodeXorBase64("", "");
		stringTable[intTable[21]] = decryptDesTruncatedKey("", "");
		stringTable[intTable[9]] = decryptDesTruncatedKey("", "");
		stringTable[intTable[22]] = decryptDes("", "");
		stringTable[intTable[13]] = decodeXorBase64("", "");
		stringTable[intTable[23]] = decodeXorBase64("", "");
		stringTable[intTable[17]] = decryptDes("", "");
		stringTable[intTable[24]] = decodeXorBase64("", "");
		stringTable[intTable[3]] = decryptDes("", "");
		stringTable[intTable[25]] = decryptDes("", "");
		stringTable[intTable[7]] = decodeXorBase64("", "");
		stringTable[intTable[29]] = decodeXorBase64("", "");
		stringTable[intTable[11]] = decryptDes("", "");
		stringTable[intTable[30]] = decryptDesTruncatedKey("", "");
		stringTable[intTable[15]] = decodeXorBase64("", "");
		stringTable[intTable[19]] = decryptDes("", "");
		stringTable[intTable[18]] = decodeXorBase64("", "");
		stringTable[intTable[32]] = decryptDesTruncatedKey("", "");
		stringTable[intTable[33]] = decryptDes("", "");
	}

	static {
		// initIntTable has to run first, because initStringTable reads intTable for both its size
		// and its indexes.
		initIntTable();
		initStringTable();
	}
}
