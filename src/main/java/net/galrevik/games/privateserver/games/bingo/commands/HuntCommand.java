/*
 * Builds and opens a per-player chest menu that lists the bingo game's items, entities and biomes,
 * each marked by whether the player has finished it. The command handler gathers the three lists
 * off the main thread through a shared task chain. If the player is still online, it then lays
 * them out on the main thread in a 54-slot menu that cancels clicks on every stack it places. All
 * text comes from a static string table that the static initializer fills at class load by
 * decoding stored values. Slots, sizes and table indices are read from an int table, which must be
 * filled first.
 */
package net.galrevik.games.privateserver.games.bingo.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Optional;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.privateserver.games.bingo.BingoGame;
import net.galrevik.games.privateserver.games.bingo.BingoType;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.StringUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

/**
 * Registered under the aliases hunt and hunts; the plain command runs onHunt and the help
 * subcommand runs onHelp.
 */
@CommandAlias("hunt|hunts")
public class HuntCommand extends BaseCommand {

  // Decoded string table and the index constants used to access it
  private static String[] decodedStrings;
  /**
   * Holds small integers used as array indices, slot numbers, sizes and the cipher mode, e.g.
   * entry 2 is the menu size 54 and entry 9 is the mode value 2.
   */
  private static int[] intConstants;

  static {
    // Order matters: string decoding reads intConstants for table indices, the XOR start index and
    // the cipher mode, so the int table has to exist first.
    initIntConstants();
    initDecodedStrings();
  }

  @Description("Schaue dir deine Hunts an")
  @Default
  public static void onHunt(CommandSender sender, @Optional String[] args) {
    // Console senders get the sendOnlyPlayer reply, and the method returns before any menu work.
    APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
    if (apiPlayer.isConsole()) {
      apiPlayer.sendOnlyPlayer();
      return;
    }

    // The chain name is decodedStrings[0]; shared chains with the same name run one after another,
    // so repeated commands queue instead of overlapping. The first step runs asynchronously and
    // returns a map from bingo type to its display stacks.
    BukkitCore.getTaskChainFactory().newSharedChain(decodedStrings[intConstants[0]])
            .asyncFirst(() -> {
              HashMap<BingoType, List<ItemStack>> items = new HashMap<>();

              List<ItemStack> itemStacks = new ArrayList<>();
              // Each item becomes a stack of itself with a one-line lore: prefix
              // decodedStrings[18] followed by decodedStrings[19] if the player has finished it,
              // otherwise decodedStrings[20].
              BingoGame.getInstance().getItems().forEach((item, value) -> {
                ItemBuilder builder = (new ItemBuilder(item)).setApiPlayer(apiPlayer.bukkit()).setName(StringUtils.toName(item));
                String[] lore = new String[intConstants[1]];
                int index = intConstants[0];
                StringBuilder append = (new StringBuilder()).append(decodedStrings[intConstants[4]]);
                String status;
                if(BingoGame.getInstance().hasFinished(apiPlayer.getUniqueId(), item)) {
                  status = decodedStrings[intConstants[27]];
                } else {
                  status = decodedStrings[intConstants[28]];
                }

                lore[index] = append.append(status).toString();
                itemStacks.add(builder.setLore(lore).build());
              });

              List<ItemStack> entityStacks = new ArrayList<>();
              BingoGame.getInstance().getEntities().forEach((entity, value) -> {
                try {
                  // The icon material is looked up by the entity's enum name joined with suffix
                  // decodedStrings[11]. Enum valueOf throws for a name with no matching constant,
                  // which sends the entity to the catch branch. Lore here is prefix
                  // decodedStrings[12] plus status 13 when finished, else 14.
                  ItemBuilder builder = (new ItemBuilder(XMaterial.valueOf((new StringBuilder()).append(entity.name()).append(decodedStrings[intConstants[20]]).toString()))).setApiPlayer(apiPlayer.bukkit()).setName(StringUtils.toName(entity));
                  String[] lore = new String[intConstants[1]];
                  int index = intConstants[0];
                  StringBuilder append = (new StringBuilder()).append(decodedStrings[intConstants[21]]);
                  String status;
                  if(BingoGame.getInstance().hasFinished(apiPlayer.getUniqueId(), entity)) {
                    status = decodedStrings[intConstants[22]];
                  } else {
                    status = decodedStrings[intConstants[23]];
                  }

                  lore[index] = append.append(status).toString();
                  entityStacks.add(builder.setLore(lore).build());
                } catch (Exception exception) {
                  // No matching material for this entity, fall back to a generic spawn egg
                  ItemBuilder builder = (new ItemBuilder(XMaterial.SALMON_SPAWN_EGG)).setApiPlayer(apiPlayer.bukkit()).setName(StringUtils.toName(entity));
                  String[] lore = new String[intConstants[1]];
                  int index = intConstants[0];
                  // The fallback lore has its own prefix decodedStrings[15] and statuses 16
                  // (finished) or 17.
                  StringBuilder append = (new StringBuilder()).append(decodedStrings[intConstants[24]]);
                  String status;
                  if(BingoGame.getInstance().hasFinished(apiPlayer.getUniqueId(), entity)) {
                    status = decodedStrings[intConstants[25]];
                  } else {
                    status = decodedStrings[intConstants[26]];
                  }

                  lore[index] = append.append(status).toString();
                  entityStacks.add(builder.setLore(lore).build());
                }
              });

              List<ItemStack> biomeStacks = new ArrayList<>();
              BingoGame.getInstance().getBiomes().forEach((biome, value) -> {
                // Biomes all share the MAP icon; lore is prefix decodedStrings[8] plus status 9
                // when finished, else 10.
                ItemBuilder builder = (new ItemBuilder(XMaterial.MAP)).setApiPlayer(apiPlayer.bukkit()).setName(StringUtils.toName(biome));
                String[] lore = new String[intConstants[1]];
                int index = intConstants[0];
                StringBuilder append = (new StringBuilder()).append(decodedStrings[intConstants[3]]);
                String status;
                if(BingoGame.getInstance().hasFinished(apiPlayer.getUniqueId(), biome)) {
                  status = decodedStrings[intConstants[8]];
                } else {
                  status = decodedStrings[intConstants[19]];
                }

                lore[index] = append.append(status).toString();
                biomeStacks.add(builder.setLore(lore).build());
              });

              // Each type is stored even when its list is empty, so the sync step always finds all
              // three keys.
              items.put(BingoType.ITEM, itemStacks);
              items.put(BingoType.ENTITY, entityStacks);
              items.put(BingoType.BIOME, biomeStacks);

              return items;
            })
            // Do not open the inventory if the player went offline in the meantime
            .abortIf(result -> !apiPlayer.isOnline())
            .syncLast(items -> {
              // Runs on the main thread with the async result. The menu gets title
              // decodedStrings[1] and 54 slots, which is six rows of nine.
              InventoryHandler inventory = new InventoryHandler(apiPlayer.bukkit(), decodedStrings[intConstants[1]], intConstants[2]);
              // intConstants[1] is 1, so this passes true. The same comparison in each click
              // handler below cancels every click on the placed stacks.
              inventory.setMayClick(intConstants[1] != 0);
              // Placeholders are requested for slot ranges 0–8, 18–26 and 36–44, which are the
              // first, third and fifth rows. The headers sit in those rows, and the lists go in
              // the rows beneath them.
              inventory.fillFirstPlaceholder(intConstants[0], intConstants[3]);
              inventory.fillFirstPlaceholder(intConstants[4], intConstants[5]);
              inventory.fillFirstPlaceholder(intConstants[6], intConstants[7]);

              // A header is placed only when its list has at most nine entries; e.g. nine items
              // give 9 <= 9, so the stick appears. The stick goes to slot 4, the middle of the
              // first row, with name decodedStrings[2] and lore decodedStrings[3].
              if(lessOrEqual(BingoGame.getInstance().getItems().size(), intConstants[8])) {
                ItemBuilder builder = (new ItemBuilder(XMaterial.STICK)).setApiPlayer(apiPlayer.bukkit()).setName(decodedStrings[intConstants[9]]);
                String[] lore = new String[intConstants[1]];
                lore[intConstants[0]] = decodedStrings[intConstants[10]];
                inventory.setItem(builder.setLore(lore).build(), intConstants[11], (event) -> {
                  event.setCancelled(intConstants[1] != 0);
                });
              }

              // The entity header is an iron sword at slot 22, the centre of the third row, with
              // text from decodedStrings[4] and [5].
              if(lessOrEqual(BingoGame.getInstance().getEntities().size(), intConstants[8])) {
                ItemBuilder builder = (new ItemBuilder(XMaterial.IRON_SWORD)).setApiPlayer(apiPlayer.bukkit()).setName(decodedStrings[intConstants[11]]);
                String[] lore = new String[intConstants[1]];
                lore[intConstants[0]] = decodedStrings[intConstants[12]];
                inventory.setItem(builder.setLore(lore).build(), intConstants[13], (event) -> {
                  event.setCancelled(intConstants[1] != 0);
                });
              }

              // The biome header is a map at slot 40, the centre of the fifth row, with text from
              // decodedStrings[6] and [7].
              if(lessOrEqual(BingoGame.getInstance().getBiomes().size(), intConstants[8])) {
                ItemBuilder builder = (new ItemBuilder(XMaterial.MAP)).setApiPlayer(apiPlayer.bukkit()).setName(decodedStrings[intConstants[14]]);
                String[] lore = new String[intConstants[1]];
                lore[intConstants[0]] = decodedStrings[intConstants[15]];
                inventory.setItem(builder.setLore(lore).build(), intConstants[16], (event) -> {
                  event.setCancelled(intConstants[1] != 0);
                });
              }

              // Each list starts on the row under its header row: items at 9, entities at 27,
              // biomes at 45. Each following stack takes the next slot, so five entities fill 27
              // through 31. Because each type has a fixed start, the HashMap's iteration order
              // does not change the layout; a type matching no case keeps slot 0.
              items.forEach((bingoType, itemStacks) -> {
                int slot = intConstants[0];
                switch (bingoType) {
                  case ITEM:
                    slot = intConstants[8];
                    break;
                  case ENTITY:
                    slot = intConstants[17];
                    break;
                  case BIOME:
                    slot = intConstants[18];
                }

                Iterator iterator = itemStacks.iterator();

                while(iterator.hasNext()) {
                  ItemStack itemStack = (ItemStack)iterator.next();
                  inventory.setItem(itemStack, slot, (event) -> {
                    event.setCancelled(intConstants[1] != 0);
                  });
                  ++slot;
                }

              });
              // Opened only after every header and list slot has been set.
              inventory.open();
            }).execute();
  }

  @HelpCommand
  public static void onHelp(CommandHelp commandHelp) {
    // Lists the registered subcommands of this command through the command framework's help
    // output.
    commandHelp.showHelp();
  }

  // Decryption methods
  private static String decodeStringByXOR(String encodedString, String xorKey) {
    // Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
    // its position modulo the key length. With a three-character key, for example, the fourth
    // character reuses key character 0.
    encodedString = new String(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder decodedString = new StringBuilder();
    char[] xorKeyChars = xorKey.toCharArray();
    int xorIndex = intConstants[0];
    for (char c : encodedString.toCharArray()) {
      decodedString.append((char) (c ^ xorKeyChars[xorIndex % xorKeyChars.length]));
      xorIndex++;
    }
    return decodedString.toString();
  }

  private static String decodeStringByCipher(String encodedString, String decryptionKey) {
    try {
      // The passphrase's digest is used whole as the secret key. Cipher mode intConstants[9] is 2,
      // the value of Cipher.DECRYPT_MODE. On any failure the method prints the stack trace and
      // returns null, and that null is what lands in the string table.
      MessageDigest originalKeyDigest = MessageDigest.getInstance("");
      byte[] originalKeyBytes = originalKeyDigest.digest(decryptionKey.getBytes(StandardCharsets.UTF_8));
      SecretKeySpec decryptionKeyObject = new SecretKeySpec(originalKeyBytes, "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(intConstants[9], decryptionKeyObject);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return null;
  }

  private static String decodeStringByDES(String encodedString, String decryptionKey) {
    try {
      MessageDigest keyMessageDigest = MessageDigest.getInstance("");
      byte[] originalKeyBytes = keyMessageDigest.digest(decryptionKey.getBytes(StandardCharsets.UTF_8));
      // DES takes an 8-byte key, so the digest is cut to its first intConstants[3] = 8 bytes
      // before building the key spec.
      byte[] trimmedKeyBytes = Arrays.copyOf(originalKeyBytes, intConstants[3]);
      SecretKeySpec decryptionKeyObject = new SecretKeySpec(trimmedKeyBytes, "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(intConstants[9], decryptionKeyObject);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return null;
  }

  // Helper methods
  private static boolean lessOrEqual(int a, int b) {
    // Serves the at-most-nine checks that decide whether a header icon is shown.
    return a <= b;
  }

  private static void initIntConstants() {
    // Thirty entries, indices 0 to 29; entry 29 is 21, which sets the string table's length.
    intConstants = new int[30];
    intConstants[0] = 0;
    intConstants[1] = 1;
    intConstants[2] = 54;
    intConstants[3] = 8;
    intConstants[4] = 18;
    intConstants[5] = 26;
    intConstants[6] = 36;
    intConstants[7] = 44;
    intConstants[8] = 9;
    intConstants[9] = 2;
    intConstants[10] = 3;
    intConstants[11] = 4;
    intConstants[12] = 5;
    intConstants[13] = 22;
    intConstants[14] = 6;
    intConstants[15] = 7;
    intConstants[16] = 40;
    intConstants[17] = 27;
    intConstants[18] = 45;
    intConstants[19] = 10;
    intConstants[20] = 11;
    intConstants[21] = 12;
    intConstants[22] = 13;
    intConstants[23] = 14;
    intConstants[24] = 15;
    intConstants[25] = 16;
    intConstants[26] = 17;
    intConstants[27] = 19;
    intConstants[28] = 20;
    intConstants[29] = 21;
  }

  private static void initDecodedStrings() {
    // The indices assigned below, read through intConstants, cover 0 to 20 once each. An entry is
    // therefore null only if its decoder returned null.
    decodedStrings = new String[intConstants[29]];
    decodedStrings[intConstants[0]] = decodeStringByDES("", "");
    decodedStrings[intConstants[1]] = decodeStringByCipher("", "");
    decodedStrings[intConstants[9]] = decodeStringByXOR("", "");
    decodedStrings[intConstants[10]] = decodeStringByDES("", "");
    decodedStrings[intConstants[11]] = decodeStringByDES("", "");
    decodedStrings[intConstants[12]] = decodeStringByCipher("", "");
    decodedStrings[intConstants[14]] = decodeStringByCipher("", "");
    decodedStrings[intConstants[15]] = decodeStringByCipher("", "");
    decodedStrings[intConstants[3]] = decodeStringByXOR("", "");
    decodedStrings[intConstants[8]] = decodeStringByDES("", "");
    decodedStrings[intConstants[19]] = decodeStringByCipher("", "");
    decodedStrings[intConstants[20]] = decodeStringByCipher("", "");
    decodedStrings[intConstants[21]] = decodeStringByCipher("", "");
    decodedStrings[intConstants[22]] = decodeStringByDES("", "");
    decodedStrings[intConstants[23]] = decodeStringByDES("", "");
    decodedStrings[intConstants[24]] = decodeStringByDES("", "");
    decodedStrings[intConstants[25]] = decodeStringByDES("", "");
    decodedStrings[intConstants[26]] = decodeStringByXOR("", "");
    decodedStrings[intConstants[4]] = decodeStringByCipher("", "");
    decodedStrings[intConstants[27]] = decodeStringByXOR("", "");
    decodedStrings[intConstants[28]] = decodeStringByXOR("", "");
  }
}
