/*
 * Provides an in-game admin command, reachable as levelcontrol or levelc, that sets a player's
 * level, sets their XP, or adds or removes XP. Each editing subcommand resolves the typed player
 * name to a UUID and loads that player through the core. It then changes their level data and
 * reports the result to the sender, built from fragments of the shared messages array. When the
 * target is connected, it also asks the player's database record to refresh two cache entries. The
 * messages array is filled once by a static initializer through three decoding helpers, so the
 * editing handlers rely on class loading having run loadMessages first.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.level;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

/**
 * The command framework registers the class under both aliases. The class-level permission gates
 * every subcommand, and each of the four editing subcommands adds its own narrower permission on
 * top.
 */
@CommandAlias(value = "levelcontrol|levelc")
@CommandPermission(value = "system.level.control")
public class LevelControlCommand extends BaseCommand {

   // Message texts and cache keys, decrypted once when the class is loaded
   private static String[] messages;

   static {
      // Runs when the class loads, before the framework can dispatch any handler, so the message
      // indices the handlers read are already populated.
      loadMessages();
   }

   /**
    * Default handler: with no subcommand the framework routes here and shows its generated help,
    * optionally at the page given.
    */
   @Default
   @Description("Erhalte eine Hilfe")
   @HelpCommand
   @Syntax(value = "[Seite]")
   public static void onHelp(CommandHelp help) {
      help.showHelp();
   }

   /**
    * Sets the target's level outright. It uses message indices 22 to 28: 22 is the not-found
    * reply, 23 to 26 wrap the rank name, player name and level in the confirmation, and 27 and 28
    * are the cache keys refreshed afterwards.
    */
   @Description("Level setzten")
   @Syntax(value = "<Spieler> <XP>")
    @Subcommand(value = "setLevel")
   @CommandCompletion(value = "@displayedPlayers")
    @CommandPermission(value = "system.level.control.set")
   public static void onLevelSet(CommandSender sender, String key, Integer level) {
      // Maps the sender to its own API player, so replies carry that player's prefix.
      APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
      // A null UUID means the typed name could not be resolved, and the command stops before
      // touching any level data.
      UUID uniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(key, false);
      if(uniqueId == null) {
         apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[22]);
         return;
      }
      BukkitAPIPlayer targetPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(uniqueId);
      targetPlayer.getLevel().setLevel(level);
      // The confirmation alternates fixed fragments with the rank name from getRank(false), the
      // player name and the new value.
      apiPlayer.sendMessage(apiPlayer.getPrefix()+messages[23]+targetPlayer.getRank(false).getName()+messages[24]+targetPlayer.getName()+messages[25]+level+messages[26]);
      // The change and the confirmation both happen before this check, so an offline target is
      // still updated and the sender still informed; only the cache refresh is skipped.
      if(!targetPlayer.getHandle().isConnected()) return;
      DatabasePlayer databasePlayer = targetPlayer.getHandle().getDatabasePlayer();
      // Both cache keys go in a single array, so the record refreshes them in one call.
      databasePlayer.updateCache(new String[]{messages[27], messages[28]});
   }

   /**
    * Same flow as setLevel, with indices 0 to 6: 0 is the not-found reply, 1 to 4 frame the
    * confirmation, and 5 and 6 are the cache keys.
    */
   @Description("XP setzten")
   @Subcommand(value = "setxp")
   @CommandCompletion(value = "@displayedPlayers")
    @CommandPermission(value = "system.xp.control.set")
   @Syntax(value = "<Spieler> <XP>")
   public static void onSetXp(CommandSender sender, String key, Integer xp) {
      APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
      UUID uniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(key, false);
      if(uniqueId == null) {
         apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[0]);
         return;
      }
      BukkitAPIPlayer targetPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(uniqueId);
      targetPlayer.getLevel().setXp(xp);
      apiPlayer.sendMessage(apiPlayer.getPrefix()+messages[1]+targetPlayer.getRank(false).getName()+messages[2]+targetPlayer.getName()+messages[3]+xp+messages[4]);
      if(!targetPlayer.getHandle().isConnected()) return;
      DatabasePlayer databasePlayer = targetPlayer.getHandle().getDatabasePlayer();
      databasePlayer.updateCache(new String[]{messages[5], messages[6]});
   }

   /**
    * Same flow again, with indices 7 to 13 laid out as in setxp: 7 is the not-found reply, 8 to 11
    * frame the confirmation, and 12 and 13 are the cache keys.
    */
   @Description("XP hinzuf\u00fcgem")
   @Subcommand(value = "addxp")
   @CommandCompletion(value = "@displayedPlayers")
   @Syntax(value = "<Spieler> <XP>")
    @CommandPermission(value = "system.xp.control.add")
   public static void onAddXp(CommandSender sender, String key, Integer xp) {
      APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
      UUID uniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(key, false);
      if(uniqueId == null) {
         apiPlayer.sendMessage(apiPlayer.getPrefix()+messages[7]);
         return;
      }
      BukkitAPIPlayer targetPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(uniqueId);
      targetPlayer.getLevel().addXp(xp);
      apiPlayer.sendMessage(apiPlayer.getPrefix()+messages[8]+targetPlayer.getRank(false).getName()+messages[9]+targetPlayer.getName()+messages[10]+xp+messages[11]);
      if(!targetPlayer.getHandle().isConnected()) return;
      DatabasePlayer databasePlayer = targetPlayer.getHandle().getDatabasePlayer();
      databasePlayer.updateCache(new String[]{messages[12], messages[13]});
   }

   /**
    * Uses indices 14 to 21. Beyond the usual layout, 15 is the reply sent when the removal would
    * push XP below zero.
    */
   @Description(value = "XP entfernen")
   @Subcommand(value = "removexp")
    @CommandPermission(value = "system.xp.control.remove")
   @CommandCompletion(value = "@displayedPlayers")
   @Syntax(value = "<Spieler> <XP>")
   public static void onRemoveXp(CommandSender sender, String key, Integer xp) {
      APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
      UUID uniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(key, false);
      if(uniqueId == null) {
         apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[14]);
         return;
      }
      BukkitAPIPlayer targetPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(uniqueId);
      int currentXp = targetPlayer.getLevel().getCurrentXp();
      // With 50 current XP, removing 80 gives -30, so the command replies with messages[15] and
      // changes nothing. Removing exactly 50 gives 0, which is allowed.
      if(currentXp-xp < 0) {
         apiPlayer.sendMessage(apiPlayer.getPrefix()+messages[15]);
         return;
      }
      targetPlayer.getLevel().removeXp(xp);
      apiPlayer.sendMessage(apiPlayer.getPrefix()+messages[16]+targetPlayer.getRank(false).getName()+messages[17]+targetPlayer.getName()+messages[18]+xp+messages[19]);
      if(!targetPlayer.getHandle().isConnected()) return;
      DatabasePlayer databasePlayer = targetPlayer.getHandle().getDatabasePlayer();
      databasePlayer.updateCache(new String[]{messages[20], messages[21]});
   }

   /**
    * Fills all 29 slots. The indices are shared with the handlers, so changing a handler's message
    * layout means updating the matching slot here.
    */
   private static void loadMessages() {
      messages = new String[29];
      messages[0] = decryptDes("", "");
      messages[1] = decryptWithCipher("", "");
      messages[2] = decryptXor("", "");
      messages[3] = decryptXor("", "");
      messages[4] = decryptWithCipher("", "");
      messages[5] = decryptDes("", "");
      messages[6] = decryptDes("", "");
      messages[7] = decryptXor("", "");
      messages[8] = decryptDes("", "");
      messages[9] = decryptXor("", "");
      messages[10] = decryptWithCipher("", "");
      messages[11] = decryptDes("", "");
      messages[12] = decryptWithCipher("", "");
      messages[13] = decryptDes("", "");
      messages[14] = decryptDes("", "");
      messages[15] = decryptXor("", "");
      messages[16] = decryptXor("", "");
      messages[17] = decryptDes("", "");
      messages[18] = decryptDes("", "");
      messages[19] = decryptWithCipher("", "");
      messages[20] = decryptDes("", "");
      messages[21] = decryptXor("", "");
      messages[22] = decryptXor("", "");
      messages[23] = decryptDes("", "");
      messages[24] = decryptDes("", "");
      messages[25] = decryptDes("", "");
      messages[26] = decryptWithCipher("", "");
      messages[27] = decryptDes("", "");
      messages[28] = decryptWithCipher("", "");
   }

   /**
    * Base64-decodes the input to text, then XORs each character with the key character at the same
    * position, cycling through the key. With a three-character key, the character at index 4 uses
    * key character index 1.
    */
   private static String decryptXor(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = 0;
      for (char c : encoded.toCharArray()) {
         result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
      }
      return String.valueOf(result);
   }

   /**
    * Builds a DES key by hashing the key text and keeping only the first eight bytes of the
    * digest. It then Base64-decodes the input, decrypts it and reads the result as UTF-8 text.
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
         // Any failure is printed and yields null, so the matching messages slot holds null, which
         // string concatenation in the handlers renders as the word null.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Works like decryptDes, but the whole digest becomes the key, and the key algorithm and cipher
    * transformation come from the call arguments rather than being fixed to DES.
    */
   private static String decryptWithCipher(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
               .digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(Cipher.DECRYPT_MODE, keySpec);
         return new String(cipher.doFinal(Base64.getDecoder()
               .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Fails the same way as decryptDes: it prints the stack trace and returns null.
         e.printStackTrace();
         return null;
      }
   }

}
