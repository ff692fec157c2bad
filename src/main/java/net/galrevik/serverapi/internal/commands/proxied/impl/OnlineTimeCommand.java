/*
 * Reports network online time as a chat command. With no argument it shows the sender's own time.
 * With a player name it looks that player up and shows their time, read from the live cloud player
 * when connected and from an offline-player query otherwise. All message text comes from
 * SYS_STRINGS and all small constants from SYS_INTS, both filled once by the static initializer
 * before any handler runs. Lookups and replies happen inside a task handed to Core.runTaskAsync,
 * so the calling thread returns at once.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromiseListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TimeUtils;

@CommandAlias("ot|onlinetime|playtime|pt")
public class OnlineTimeCommand extends BaseCommand {

   /**
    * Small integers used as flags, array sizes and indexes; these must be filled before
    * SYS_STRINGS, because initMessages sizes and indexes that array with them.
    */
   private static int[] SYS_INTS;
   private static String[] SYS_STRINGS;

   static {
      // Order matters: initMessages and the decode helpers read SYS_INTS, so initIntConstants has
      // to run first.
      initIntConstants();
      initMessages();
   }

   @HelpCommand
   @Description("Erhalte eine Hilfe")
   @Syntax("[Seite]")
   public static void onHelp(CommandHelp help) {
      // Paging is handled by the framework's help object; the optional page syntax is declared
      // only on the annotation.
      help.showHelp();
   }

   @Default
   @Syntax("[Spieler]")
   @Description("Zeige dir die Spielzeit an")
   public static void onOnlineTime(CommandSender sender, @Optional String name) {

      // The receiver is resolved on the calling thread, before the async task starts, and every
      // reply in every branch goes to it.
      APIPlayer receiver = Core.getInstance().getBySender(sender);

      Core.getInstance().runTaskAsync(() -> {

         long playTime;

         // name is null when the optional argument is left out, which skips this block and falls
         // through to the sender's own time below.
         if (notNull(name)) {
            // The second argument is a constant flag taken from SYS_INTS[0].
            APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(name, SYS_INTS[0] != 0);

            if (isNull(target)) {

               receiver.sendMessage(
                   receiver.getPrefix() + SYS_STRINGS[0]
               );

               return;
            }

            // Connected players are read from the live cloud player; every other found player goes
            // through the offline query below.
            if (isNonZero(target.isConnected() ? 1 : 0)) {
               playTime = target.getCloudPlayer().getOnlineTime();

               // All five TimeUtils flags come from SYS_INTS[1], which is one space's length, so
               // each is true; the offline and self replies repeat the same call.
               receiver.sendMessage(receiver.getPrefix() + SYS_STRINGS[1] + target.getRank().getName() +
                   SYS_STRINGS[2] + target.getName() +
                   SYS_STRINGS[3] + TimeUtils.getTime(playTime, SYS_INTS[1] != 0, SYS_INTS[1] != 0, SYS_INTS[1] != 0, SYS_INTS[1] != 0, SYS_INTS[1] != 0));

               return;
            }

            // player is offline on the entire network
            CloudAPI.getInstance().getCloudPlayerManager().getOfflineCloudPlayer(target.getUniqueId())
                .addCompleteListener((ICommunicationPromiseListener<IOfflineCloudPlayer>) promise -> {

                    // This listener fires once the query finishes, after the surrounding task has
                    // already returned. A cancelled query and a failed one get separate messages,
                    // and only a query passing both checks reaches getNow.
                    if (isNonZero(promise.isCancelled() ? 1 : 0)) {

                        receiver.sendMessage(
                            receiver.getPrefix() + SYS_STRINGS[5]
                        );

                        return;
                    }

                    if (isZero(promise.isSuccess() ? 1 : 0)) {
                        receiver.sendMessage(
                            receiver.getPrefix() + SYS_STRINGS[6]
                        );

                        return;
                    }

                    long time = promise.getNow().getOnlineTime();

                    receiver.sendMessage(receiver.getPrefix() + SYS_STRINGS[7] + target.getRank().getName() +
                        SYS_STRINGS[8] + target.getName() +
                        SYS_STRINGS[9] + TimeUtils.getTime(time, SYS_INTS[1] != 0, SYS_INTS[1] != 0, SYS_INTS[1] != 0, SYS_INTS[1] != 0, SYS_INTS[1] != 0));
                });

            // Without this return, the task would also fall through and report the sender's own
            // time right after queuing the lookup.
            return;
         }

         playTime = receiver.getCloudPlayer().getOnlineTime();

         receiver.sendMessage(receiver.getPrefix() + SYS_STRINGS[4]
             + TimeUtils.getTime(playTime, SYS_INTS[1] != 0, SYS_INTS[1] != 0, SYS_INTS[1] != 0,
             SYS_INTS[1] != 0, SYS_INTS[1] != 0));
      });
   }

   private static void initIntConstants() {
      // There are eleven slots; index 10 sizes SYS_STRINGS, and index 8 sets the DES key length in
      // decryptDes.
      SYS_INTS = new int[11];
      SYS_INTS[0] = "".length();
      SYS_INTS[1] = " ".length();
      SYS_INTS[2] = "  ".length();
      SYS_INTS[3] = "   ".length();
      SYS_INTS[4] = 167 ^ 163;
      SYS_INTS[5] = 149 ^ 144;
      SYS_INTS[6] = 45 ^ 43;
      SYS_INTS[7] = (85 ^ 58) ^ (224 ^ 136);
      SYS_INTS[8] = (90 ^ 47) ^ (32 ^ 93);
      SYS_INTS[9] = 202 ^ 195;
      SYS_INTS[10] = 55 ^ 61;
   }

   private static void initMessages() {
      // The length must exceed every index written below, or the static initializer throws
      // ArrayIndexOutOfBoundsException and the class cannot load.
      SYS_STRINGS = new String[SYS_INTS[10]];
      SYS_STRINGS[SYS_INTS[0]] = decodeXor("", "");
      SYS_STRINGS[SYS_INTS[1]] = decryptDes("", "");
      SYS_STRINGS[SYS_INTS[2]] = decodeXor("", "");
      SYS_STRINGS[SYS_INTS[3]] = decryptDes("", "");
      SYS_STRINGS[SYS_INTS[4]] = decryptBlob("", "");
      SYS_STRINGS[SYS_INTS[5]] = decodeXor("", "");
      SYS_STRINGS[SYS_INTS[6]] = decryptDes("", "");
      SYS_STRINGS[SYS_INTS[7]] = decryptBlob("", "");
      SYS_STRINGS[SYS_INTS[8]] = decodeXor("", "");
      SYS_STRINGS[SYS_INTS[9]] = decodeXor("", "");
   }

   private static boolean isNull(Object o) {
      return null == o;
   }

   private static boolean notNull(Object o) {
      return null != o;
   }

   private static boolean isZero(int i) {
      return 0 == i;
   }

   private static boolean isNonZero(int i) {
      return 0 != i;
   }

   /**
    * Decodes a String that was originally encrypted with xor
    *
    * @param code - the encoded system string
    * @param key - the chiper key
    *
    * @return the raw string which has been generated
    */
   private static String decodeXor(String code, String key) {
      // The input is Base64 text; the decoded bytes are read as UTF-8 before the XOR pass, so the
      // loop works on chars, not bytes.
      code = new String(Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

      //Decrypt
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = SYS_INTS[0];

      for (char systemChar : code.toCharArray()) {
         // The key repeats: with a key "ab" and a three-char input, the chars are XORed with a, b,
         // then a again.
         char mchar = keyChars[keyIndex % keyChars.length];
         builder.append((char) (systemChar ^ mchar));
         keyIndex++;
      }

      return String.valueOf(builder);
   }

   /**
    * Decodes a String that was originally encrypted with DES
    *
    * @param code - the encoded system string
    * @param key - the chiper key
    *
    * @return the raw string which has been generated
    */
   private static String decryptDes(String code, String key) {
      try {
         MessageDigest messageDigest = MessageDigest.getInstance("");
         // Arrays.copyOf cuts the digest down, or pads it with zero bytes, to SYS_INTS[8] bytes,
         // and those bytes become the DES key.
         SecretKeySpec key1 = new SecretKeySpec(Arrays.copyOf(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), SYS_INTS[8]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // SYS_INTS[2] is two spaces' length, 2, which is the Cipher.DECRYPT_MODE value.
         cipher.init(SYS_INTS[2], key1);

         //Parse System string to bytes and decrypt
         byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8)));

         return new String(bytes, StandardCharsets.UTF_8); //De coded
      } catch (Exception exception) {
         // Any failure is only printed and the method then returns null; string concatenation in
         // the handlers renders a null message as the text "null".
         exception.printStackTrace();
      }

      return null;
   }

   /**
    * Decodes a String that was originally encrypted with the named cipher, keyed by a digest of the key
    *
    * @param code - the encoded system string
    * @param key - the chiper key
    *
    * @return the raw string which has been generated
    */
   private static String decryptBlob(String code, String key) {

      try {
         MessageDigest messageDigest = MessageDigest.getInstance("");
         // Unlike decryptDes, this uses the full digest as the key, with no length cut.
         SecretKeySpec key1 = new SecretKeySpec(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(SYS_INTS[2], key1);

         //Parse System string to bytes and decrypt
         byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8)));

         return new String(bytes, StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      return null;
   }


}
