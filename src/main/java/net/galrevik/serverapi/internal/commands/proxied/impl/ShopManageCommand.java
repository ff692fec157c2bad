/*
 * Grants a player a timed rank through a staff command guarded by the system.shop.manage
 * permission. The target is resolved by name and given a RankReward lasting the requested number
 * of days. Only if the target is currently connected, a background task then kicks them from the
 * network and logs a note. Message text is read from SYS_STRINGS, which the static initializer
 * fills using indexes from SYS_INTS, so initIntConstants must run before initMessages.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.punishment.bukkit.actions.notes.NoteCreateAction;
import net.galrevik.modules.punishment.proxied.actions.PunishmentNetworkKickAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.reward.impl.RankReward;

@CommandAlias("shopmanage")
@CommandPermission("system.shop.manage")
public class ShopManageCommand extends CoreCommand {

   private static int[] SYS_INTS;
   private static String[] SYS_STRINGS;

   static {
      initIntConstants();
      initMessages();
   }

   @Syntax("<Spieler> <Rank> <Tage>")
   @Default
   @Description("Gebe einem Spieler einen Rank!")
   public void addRank(CommandSender sender, String playerName, String rank, int days) {

      // The second argument is a constant flag; SYS_INTS[0] is one space's length, so it passes
      // true.
      APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(playerName, SYS_INTS[0] != 0);

      if(isNull(target)) {
         // The name as typed, not a resolved one, is placed between the two message parts, so the
         // reply echoes the sender's input.
         sender.sendMessage(SYS_STRINGS[SYS_INTS[1]] + playerName + SYS_STRINGS[SYS_INTS[0]]);
         return;
      }

      // Days become milliseconds: 30 days gives 2,592,000,000 ms. Even Integer.MAX_VALUE days fits
      // in a long, so this conversion cannot overflow.
      RankReward rankReward = new RankReward(rank, TimeUnit.DAYS.toMillis(days));
      // The rank is given before the online check, so offline players still receive it; only the
      // kick and the note depend on a connection.
      rankReward.give(target);

      if(isZero(target.isConnected() ? 1 : 0)) {
         return;
      }

      // The kick and note run off the command thread, and both use playerName as typed rather than
      // the fetched player's name.
      Core.getInstance().runTaskAsync(() -> {

         // The kick is attributed to the sender's API player, while the note below is recorded as
         // coming from the console.
         new PunishmentNetworkKickAction(Core.getInstance().getBySender(sender), playerName, SYS_STRINGS[SYS_INTS[2]]).perform();

         // The note text splices the rank and the day count between three fixed message parts.
         new NoteCreateAction(APIPlayer.getConsole(), playerName, SYS_STRINGS[SYS_INTS[3]] + rank +
             SYS_STRINGS[SYS_INTS[4]] + days + SYS_STRINGS[SYS_INTS[5]]).perform();
      });

   }

   private static boolean isNull(Object o) {
      return null == o;
   }

   private static boolean isZero(int i) {
      return 0 == i;
   }

   private static void initMessages() {
      // SYS_INTS[6] sizes the array and must exceed every index written below.
      SYS_STRINGS = new String[SYS_INTS[6]];
      SYS_STRINGS[SYS_INTS[1]] = decryptBlob("", "");
      SYS_STRINGS[SYS_INTS[0]] = decryptBlob("", "");
      SYS_STRINGS[SYS_INTS[2]] = decryptDes("", "");
      SYS_STRINGS[SYS_INTS[3]] = decryptDes("", "");
      SYS_STRINGS[SYS_INTS[4]] = decryptDes("", "");
      SYS_STRINGS[SYS_INTS[5]] = decryptDes("", "");
   }

   private static void initIntConstants() {
      SYS_INTS = new int[8];
      SYS_INTS[0] = " ".length();
      // The expression has the form x & ~x, which is 0 for any x. So the not-found prefix lands at
      // slot 0, while SYS_INTS[0] puts the suffix at slot 1.
      SYS_INTS[1] = (136 ^ 178) & ~(85 ^ 111);
      SYS_INTS[2] = "  ".length();
      SYS_INTS[3] = "   ".length();
      SYS_INTS[4] = " ".length() ^ (172 ^ 169);
      SYS_INTS[5] = (233 ^ 134) ^ (68 ^ 46);
      SYS_INTS[6] = 38 ^ 32;
      SYS_INTS[7] = 11 ^ 3;
   }

   private static String decryptBlob(String code, String key) {

      try {
         MessageDigest messageDigest = MessageDigest.getInstance("");
         SecretKeySpec key1 = new SecretKeySpec(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // SYS_INTS[2] is 2, matching Cipher.DECRYPT_MODE; the full digest becomes the key.
         cipher.init(SYS_INTS[2], key1);

         //Parse System string to bytes and decrypt
         byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8)));

         return new String(bytes, StandardCharsets.UTF_8);
      } catch (Exception exception) {
         // Failures are printed and the method returns null, which concatenation later renders as
         // "null".
         exception.printStackTrace();
      }

      return null;
   }

   private static String decryptDes(String code, String key) {
      try {
         MessageDigest messageDigest = MessageDigest.getInstance("");
         // The digest is cut or zero-padded to SYS_INTS[7] bytes to form the DES key; here the
         // length sits at index 7 rather than 8.
         SecretKeySpec key1 = new SecretKeySpec(Arrays.copyOf(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), SYS_INTS[7]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(SYS_INTS[2], key1);

         //Parse System string to bytes and decrypt
         byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8)));

         return new String(bytes, StandardCharsets.UTF_8); //De coded
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      return null;
   }

}
