/*
 * Runs the "queue" chat command and pairs waiting players into two-player MLGRush arena games.
 * onQueue turns a command sender into an MLGRushPlayer and then does one of four things: refuses a
 * player who is already in an arena, does nothing while a cooldown runs, takes a listed player out
 * of the waiting list, or reports the list size and calls sendJoinedQueue. addQueue either places
 * a player in an empty list or takes the first waiter and, inside a callback that receives a Map,
 * starts a game for both players. Nearly every operation goes through a private wrapper that links
 * a call site once by index and caches it in Linkage. The static initializer must first fill the
 * int table, then decode the string table, then build the descriptor table that bootstrap reads.
 */
package net.galrevik.games.mlgrush.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Optional;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.map.Map;
import net.galrevik.games.mlgrush.MLGRush;
import net.galrevik.games.mlgrush.MLGRushPlayer;
import net.galrevik.games.mlgrush.arena.Arena;
import net.galrevik.games.mlgrush.arena.ArenaManager;
import net.galrevik.games.mlgrush.arena.ArenaSettings;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;

import org.bukkit.command.CommandSender;

@CommandAlias("queue")
public class QueueCommand extends CoreCommand {
   /**
    * Field types that bootstrap may use for getter and setter lookups, chosen by an index in a
    * descriptor. initStrings fills exactly two slots: index 0 is List and index 1 is
    * ArenaSettings.
    */
   private static Class[] classes;
   /**
    * Member descriptors that bootstrap selects by the integer in its name argument. The table has
    * 28 slots, and initStrings copies each one from encryptedStrings slots 8 to 35 in a shuffled
    * order.
    */
   private static String[] strings;
   /**
    * Table of 37 small ints that the class uses in place of literals: array sizes, indexes, the
    * cipher mode (2) and the key length (8). Slots 0 to 7 hold their own index, and the other
    * slots hold a shuffled order.
    */
   private static int[] constants;
   /**
    * Created empty as the last step of the static initializer. None of the three init methods can
    * read it, because they run before it is assigned.
    */
   public static final List<MLGRushPlayer> QUEUE;
   /**
    * Decoded texts, 36 slots. onQueue and addQueue read slots 0 to 6 directly as message pieces
    * and as the cooldown key. bootstrap uses slot 7 as the field separator, and initStrings copies
    * slots 8 to 35 into strings.
    */
   private static String[] encryptedStrings;

   /**
    * The checks run in a fixed order. The arena check comes first, then the cooldown, then the
    * list toggle. A player already in an arena never reaches the cooldown or the list.
    */
   @Default
   public static void onQueue(CommandSender sender, @Optional String[] args) {
      // The sender is resolved in three steps: through the core into an APIPlayer, then into a
      // BukkitAPIPlayer, then into the game's player object.
      APIPlayer player = getApiPlayer(getCore(), sender);
      BukkitAPIPlayer bPlayer = asBukkitPlayer(player);
      // The cast throws ClassCastException if getGamePlayer returns a player type other than
      // MLGRushPlayer.
      MLGRushPlayer mlgRushPlayer = (MLGRushPlayer)getGamePlayer(bPlayer);
      // A non-null arena means the player is already playing, so only a message is sent and the
      // waiting list is not touched.
      if (findArena(mlgRushPlayer) != null) {
         // The nested calls run from the inside out. A fresh StringBuilder gets the player's name,
         // then encryptedStrings[0], and buildMessage turns it into the String that sendMessage
         // delivers.
         sendMessage(bPlayer, buildMessage(appendMessage(appendMessageTail(new StringBuilder(), getApiPlayerName(bPlayer)), encryptedStrings[0])));
      } else if (!isCooldownActive(getCooldownTask(bPlayer, encryptedStrings[1]), 20L)) {
         // The command toggles membership: a player already in the list is taken out, and any
         // other player goes to the join path.
         if (containsPlayer(getQueueForContains(), mlgRushPlayer)) {
            // The text is built and set while the player is still in the list, before leaveQueue
            // runs. It is the player's name followed by encryptedStrings[2].
            setQueueMessage(mlgRushPlayer, buildQueueMessage(appendQueueMessage(appendQueueMessageTail(new StringBuilder(), getPlayerNameForQueue(mlgRushPlayer)), encryptedStrings[2])));
            leaveQueue(getQueueForLeave(), mlgRushPlayer);
         } else {
            // The number appended is the current list size plus constants[1], which is 1. For
            // example, 2 waiting entries show "3". It is computed before sendJoinedQueue runs,
            // with encryptedStrings[3] before it and encryptedStrings[4] after it.
            setQueueStatus(mlgRushPlayer, buildStatus(appendStatus(appendCount(appendStatusText(appendStatusTail(new StringBuilder(), getPlayerStatusName(mlgRushPlayer)), encryptedStrings[3]), getQueueSize(getQueueForSize()) + constants[1]), encryptedStrings[4])));
            // Called only after the status text has been set, so the reported size does not depend
            // on what this call does.
            sendJoinedQueue(mlgRushPlayer);
         }
      }
   }

   /**
    * Matches the given player with whoever waits at the head of the list. If nobody waits, the
    * player becomes the waiter instead. The game itself is created inside a callback, so its
    * checks use the players' state at the moment runForPlayer invokes the callback.
    */
   public static void addQueue(MLGRushPlayer player) {
      // An empty list means there is no opponent, so the player is stored and no game starts.
      if (queueSize(getQueue()) == 0) {
         addToQueue(getQueueForAdd(), player);
      } else {
         // constants[0] is 0, so the opponent is the first entry in the list. The cast throws
         // ClassCastException if that entry is not an MLGRushPlayer.
         MLGRushPlayer otherPlayer = (MLGRushPlayer)getQueueEntry(getQueueForEntry(), constants[0]);
         // The opponent is removed before runForPlayer is called, so the removal does not depend
         // on the callback's checks.
         removeFromQueue(getQueueForRemove(), otherPlayer);
         // The callback receives the Map passed to createArenaGame. Its checks are evaluated only
         // when runForPlayer calls it, not at the moment of removal.
         runForPlayer(otherPlayer, (map) -> {
            // The opponent must pass isPlayerAvailable and have no arena. Otherwise the requesting
            // player gets sendAlreadyQueued.
            if (isPlayerAvailable(otherPlayer) && getPlayerArena(otherPlayer) == null) {
               // The requesting player must pass isPlayerFree and have no current arena. Otherwise
               // the opponent gets cancelQueue.
               if (isPlayerFree(player) && getCurrentArena(player) == null) {
                  // The requesting player's text is their name followed by encryptedStrings[5].
                  // The opponent's text, set next, is their name followed by encryptedStrings[6].
                  setQueueName(player, buildName(appendPlayerName(appendName(new StringBuilder(), getPlayerName(player)), encryptedStrings[5])));
                  setTargetName(otherPlayer, buildTargetName(appendSeparator(appendPrefix(new StringBuilder(), getTargetName(otherPlayer)), encryptedStrings[6])));
                  // The game is created from the arena manager of the game instance, the
                  // callback's map and the default settings. The requesting player goes in the
                  // first list and the opponent in the second.
                  createArenaGame(getArenaManager(getGameInstance()), map, getDefaultSettings(), toPlayerList(player), toTeamList(otherPlayer));
               } else {
                  cancelQueue(otherPlayer);
               }

            } else {
               sendAlreadyQueued(player);
            }
         });
      }
   }

   static {
      // The order matters. The decoders and initStrings index into constants, and initStrings
      // copies from encryptedStrings, so each step must come after the ones it reads.
      initConstants();
      initEncryptedStrings();
      initStrings();
      QUEUE = new ArrayList<>();
   }

   /**
    * Hashes the key's UTF-8 bytes with the named digest and uses the hash as the secret key. It
    * then Base64-decodes the text, decrypts it and reads the plaintext as UTF-8. Any exception
    * prints a stack trace and returns null, so that table slot stays null.
    */
   private static String decryptCipher(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(constants[2], keySpec);
         // The input is Base64 text, and the bytes it decodes to are what doFinal decrypts.
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Fills strings by copying from encryptedStrings through pairs of constants indexes, then
    * builds the two-entry classes table. It needs both constants and encryptedStrings to be filled
    * already.
    */
   private static void initStrings() {
      // constants[8] is 28. The 28 assignments below write each slot from 0 to 27 exactly once.
      strings = new String[constants[8]];
      // Worked example: constants[6] is 6 and constants[9] is 8, so this line sets strings[6] to
      // encryptedStrings[8].
      strings[constants[6]] = encryptedStrings[constants[9]];
      strings[constants[10]] = encryptedStrings[constants[11]];
      strings[constants[12]] = encryptedStrings[constants[13]];
      strings[constants[14]] = encryptedStrings[constants[15]];
      strings[constants[11]] = encryptedStrings[constants[16]];
      strings[constants[17]] = encryptedStrings[constants[10]];
      strings[constants[18]] = encryptedStrings[constants[12]];
      strings[constants[13]] = encryptedStrings[constants[19]];
      strings[constants[20]] = encryptedStrings[constants[21]];
      strings[constants[22]] = encryptedStrings[constants[23]];
      strings[constants[3]] = encryptedStrings[constants[24]];
      strings[constants[25]] = encryptedStrings[constants[26]];
      strings[constants[0]] = encryptedStrings[constants[20]];
      strings[constants[2]] = encryptedStrings[constants[18]];
      strings[constants[7]] = encryptedStrings[constants[27]];
      strings[constants[21]] = encryptedStrings[constants[25]];
      strings[constants[5]] = encryptedStrings[constants[17]];
      strings[constants[16]] = encryptedStrings[constants[14]];
      strings[constants[23]] = encryptedStrings[constants[22]];
      strings[constants[15]] = encryptedStrings[constants[28]];
      strings[constants[19]] = encryptedStrings[constants[8]];
      strings[constants[27]] = encryptedStrings[constants[29]];
      strings[constants[9]] = encryptedStrings[constants[30]];
      strings[constants[1]] = encryptedStrings[constants[31]];
      strings[constants[24]] = encryptedStrings[constants[32]];
      strings[constants[26]] = encryptedStrings[constants[33]];
      strings[constants[4]] = encryptedStrings[constants[34]];
      strings[constants[28]] = encryptedStrings[constants[35]];
      // constants[2] is 2, so the field-type table has exactly the two entries set below.
      classes = new Class[constants[2]];
      classes[constants[0]] = List.class;
      classes[constants[1]] = ArenaSettings.class;
   }

   // Each entry is "owner<sep>name<sep>descriptor or type index<sep>kind", where the length of the kind field selects the member lookup.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      // The name argument must be a decimal index into strings. A descriptor that cannot be parsed
      // or resolved ends up in the catch below.
      try {
         // String.split treats encryptedStrings[7] as a regular expression. The code reads four
         // parts: owner class, member name, descriptor or type index, and kind.
         String[] parts = strings[Integer.parseInt(index)].split(encryptedStrings[constants[7]]);
         // Class.forName with one argument loads the owner through this class's own class loader.
         Class owner = Class.forName(parts[constants[0]]);
         String name = parts[constants[1]];
         MethodHandle handle = null;
         // The kind is the length of the fourth part. Lengths 0 or 1 give a static method, 2 a
         // virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and 6 or
         // more a static setter.
         int kind = parts[constants[3]].length();
         if (kind <= constants[2]) {
            // Class names inside the descriptor are resolved through this class's loader.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]], QueueCommand.class.getClassLoader());
            if (kind == constants[2]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }
         } else {
            // For field kinds, the third part is an index into classes: 0 for List, 1 for
            // ArenaSettings. Any other index throws and is caught below.
            Class fieldType = classes[Integer.parseInt(parts[constants[2]])];
            if (kind == constants[3]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == constants[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == constants[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // A ConstantCallSite never changes target, so each cell links only once. Linkage.site
         // then checks that the handle's type matches the type requested.
         return new ConstantCallSite(handle);
      } catch (Exception e) {
         e.printStackTrace();
         // The null return makes Linkage.site throw ClassCastException, which it wraps in a
         // BootstrapMethodError that the calling wrapper caches.
         return null;
      }
   }

   /**
    * Fills all 36 slots, each exactly once, using one of three decoders. decryptCipher and
    * decryptDes leave a slot null when they fail. decodeXor has no catch, so its exceptions escape
    * the static initializer and the class fails to initialize.
    */
   private static void initEncryptedStrings() {
      // constants[36] is 36, which covers every index written below.
      encryptedStrings = new String[constants[36]];
      encryptedStrings[constants[0]] = decodeXor("", "");
      encryptedStrings[constants[1]] = decodeXor("", "");
      encryptedStrings[constants[2]] = decryptDes("", "");
      encryptedStrings[constants[3]] = decryptCipher("", "");
      encryptedStrings[constants[4]] = decodeXor("", "");
      encryptedStrings[constants[5]] = decryptDes("", "");
      encryptedStrings[constants[6]] = decodeXor("", "");
      encryptedStrings[constants[7]] = decryptDes("", "");
      encryptedStrings[constants[9]] = decryptDes("", "");
      encryptedStrings[constants[11]] = decryptCipher("", "");
      encryptedStrings[constants[13]] = decodeXor("", "");
      encryptedStrings[constants[15]] = decodeXor("", "");
      encryptedStrings[constants[16]] = decryptDes("", "");
      encryptedStrings[constants[10]] = decodeXor("", "");
      encryptedStrings[constants[12]] = decryptCipher("", "");
      encryptedStrings[constants[19]] = decryptDes("", "");
      encryptedStrings[constants[21]] = decryptCipher("", "");
      encryptedStrings[constants[23]] = decryptCipher("", "");
      encryptedStrings[constants[24]] = decryptDes("", "");
      encryptedStrings[constants[26]] = decryptDes("", "");
      encryptedStrings[constants[20]] = decryptCipher("", "");
      encryptedStrings[constants[18]] = decryptDes("", "");
      encryptedStrings[constants[27]] = decryptDes("", "");
      encryptedStrings[constants[25]] = decryptDes("", "");
      encryptedStrings[constants[17]] = decodeXor("", "");
      encryptedStrings[constants[14]] = decryptDes("", "");
      encryptedStrings[constants[22]] = decryptDes("", "");
      encryptedStrings[constants[28]] = decodeXor("", "");
      encryptedStrings[constants[8]] = decodeXor("", "");
      encryptedStrings[constants[29]] = decryptCipher("", "");
      encryptedStrings[constants[30]] = decryptCipher("", "");
      encryptedStrings[constants[31]] = decryptDes("", "");
      encryptedStrings[constants[32]] = decryptCipher("", "");
      encryptedStrings[constants[33]] = decryptDes("", "");
      encryptedStrings[constants[34]] = decryptCipher("", "");
      encryptedStrings[constants[35]] = decryptCipher("", "");
   }

   // Base64-decodes the text and XORs it with the repeating key.
   private static String decodeXor(String encoded, String key) {
      // Base64 decoding happens first, and the XOR then works on the UTF-16 chars of that UTF-8
      // text, not on the raw bytes.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = constants[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      // keyIndex moves forward in the loop header and i moves forward in the body, so they stay in
      // step. For example, with a 3-char key the char at index 4 uses key char 4 % 3 = 1.
      for(int i = constants[0]; i < length; ++keyIndex) {
         char c = chars[i];
         // Each output char is the input char XORed with the key char, so it can be any UTF-16
         // value.
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++i;
      }

      return String.valueOf(builder);
   }

   /**
    * Works like decryptCipher, but the digest is cut to a DES key and the "DES" cipher is used.
    * Failures also print a stack trace and return null.
    */
   private static String decryptDes(String encoded, String key) {
      try {
         // constants[9] is 8, the DES key length in bytes, so only the first 8 bytes of the digest
         // are kept.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Must run before anything else in the static initializer, because every other init step reads
    * this table.
    */
   private static void initConstants() {
      constants = new int[37];
      constants[0] = 0;
      constants[1] = 1;
      constants[2] = 2;
      constants[3] = 3;
      constants[4] = 4;
      constants[5] = 5;
      constants[6] = 6;
      constants[7] = 7;
      // Slots from 8 onward no longer match their index, so each use must be read through the
      // table. For example, constants[8] is 28.
      constants[8] = 28;
      constants[9] = 8;
      constants[10] = 13;
      constants[11] = 9;
      constants[12] = 14;
      constants[13] = 10;
      constants[14] = 25;
      constants[15] = 11;
      constants[16] = 12;
      constants[17] = 24;
      constants[18] = 21;
      constants[19] = 15;
      constants[20] = 20;
      constants[21] = 16;
      constants[22] = 26;
      constants[23] = 17;
      constants[24] = 18;
      constants[25] = 23;
      constants[26] = 19;
      constants[27] = 22;
      constants[28] = 27;
      constants[29] = 29;
      constants[30] = 30;
      constants[31] = 31;
      constants[32] = 32;
      constants[33] = 33;
      constants[34] = 34;
      constants[35] = 35;
      constants[36] = 36;
   }

   /**
    * Cell 0, site type (List)int, used by addQueue to test for an empty list. Every wrapper below
    * follows the same steps: read the cell, link and store it on first use, then call the target
    * with invokeExact.
    */
   private static int queueSize(List queue) {
      Linkage linked = Linkage.cells.get(0);
      // An empty cell means this site has not been linked yet. After linking, the cell holds
      // either the call site or the error that linking raised.
      if (linked == null) {
         try {
            // The bootstrap receives a lookup whose class is QueueCommand, so member lookups run
            // with this class's access rights. The third argument is the type the site must have.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
         } catch (LinkageError error) {
            // A linking failure is cached too, so every later call rethrows the same error without
            // trying to link again.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // The (int) cast sets the return type of the call. invokeExact requires the call's types
         // to equal the handle's (List)int exactly, so changing the cast or the declared parameter
         // type throws WrongMethodTypeException.
         return (int)((CallSite)linked.get()).getTarget().invokeExact(queue);
      } catch (Throwable thrown) {
         // Both the cached linkage error and any exception from the target pass through unchanged,
         // including checked ones.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the handle of the static bootstrap method, which every wrapper uses when it
    * links its own cell for the first time.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            // The lookup needs the exact type (Lookup, String, MethodType)CallSite, which
            // siteType0 provides.
            MethodHandle handle = MethodHandles.lookup().findStatic(QueueCommand.class, "", siteType0());
            linked = Linkage.keep(1, handle, null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions are turned into the matching LinkageError so they can be
            // cached and rethrown like any other linking failure.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      // get() is outside any try here. A cached error reaches the calling wrapper, which catches
      // it as a LinkageError and stores it in its own cell as well.
      return (MethodHandle)linked.get();
   }

   /**
    * Matches bootstrap's signature. bootstrapHandle cannot find bootstrap if either one changes.
    */
   private static MethodType siteType0() {
      final Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      final MethodType type = MethodType.methodType(CallSite.class, parameters);
      return type;
   }

   /**
    * Type (List)int, used by cells 0 and 60.
    */
   private static MethodType siteType1() {
      final Class[] parameters = new Class[]{List.class};
      final MethodType type = MethodType.methodType(Integer.TYPE, parameters);
      return type;
   }

   /**
    * Type ()List, shared by the seven list-returning wrappers: cells 2, 4, 6, 8, 45, 52 and 61.
    */
   private static MethodType siteType2() {
      final Class[] parameters = new Class[0];
      MethodType type = MethodType.methodType(List.class, parameters);
      return type;
   }

   /**
    * Type (List,Object)boolean, used by cells 3, 7, 44 and 51.
    */
   private static MethodType siteType3() {
      final Class[] parameters = new Class[]{List.class, Object.class};
      MethodType type = MethodType.methodType(Boolean.TYPE, parameters);
      return type;
   }

   /**
    * Type (List,int)Object, used only by getQueueEntry.
    */
   private static MethodType siteType4() {
      final Class[] parameters = new Class[]{List.class, Integer.TYPE};
      final MethodType type = MethodType.methodType(Object.class, parameters);
      return type;
   }

   /**
    * Type (MLGRushPlayer,Consumer)void, used only by runForPlayer. The Consumer's type argument
    * does not appear in the handle type.
    */
   private static MethodType siteType5() {
      final Class[] parameters = new Class[]{MLGRushPlayer.class, Consumer.class};
      final MethodType type = MethodType.methodType(Void.TYPE, parameters);
      return type;
   }

   /**
    * Type (MLGRushPlayer)boolean, used by cells 10 and 12.
    */
   private static MethodType siteType6() {
      final Class[] parameters = new Class[]{MLGRushPlayer.class};
      final MethodType type = MethodType.methodType(Boolean.TYPE, parameters);
      return type;
   }

   /**
    * Type (MLGRushPlayer)Arena, used by cells 11, 13 and 36.
    */
   private static MethodType siteType7() {
      final Class[] parameters = new Class[]{MLGRushPlayer.class};
      final MethodType type = MethodType.methodType(Arena.class, parameters);
      return type;
   }

   /**
    * Type (MLGRushPlayer,String)void, used by the four text setters in cells 14, 19, 46 and 53.
    */
   private static MethodType siteType8() {
      final Class[] parameters = new Class[]{MLGRushPlayer.class, String.class};
      final MethodType type = MethodType.methodType(Void.TYPE, parameters);
      return type;
   }

   /**
    * Type (StringBuilder)String, used by the five build wrappers in cells 15, 20, 38, 47 and 54.
    */
   private static MethodType siteType9() {
      final Class[] parameters = new Class[]{StringBuilder.class};
      final MethodType type = MethodType.methodType(String.class, parameters);
      return type;
   }

   /**
    * Type (StringBuilder,String)StringBuilder, used by the eleven string-append wrappers.
    */
   private static MethodType siteType10() {
      final Class[] parameters = new Class[]{StringBuilder.class, String.class};
      final MethodType type = MethodType.methodType(StringBuilder.class, parameters);
      return type;
   }

   /**
    * Type (MLGRushPlayer)String, used by the four name getters in cells 18, 23, 50 and 59.
    */
   private static MethodType siteType11() {
      final Class[] parameters = new Class[]{MLGRushPlayer.class};
      final MethodType type = MethodType.methodType(String.class, parameters);
      return type;
   }

   /**
    * Type (ArenaManager,Map,ArenaSettings,List,List)void, used only by createArenaGame.
    */
   private static MethodType siteType12() {
      final Class[] parameters = new Class[]{ArenaManager.class, Map.class, ArenaSettings.class, List.class, List.class};
      final MethodType type = MethodType.methodType(Void.TYPE, parameters);
      return type;
   }

   /**
    * Type (MLGRush)ArenaManager, used only by cell 25.
    */
   private static MethodType siteType13() {
      final Class[] parameters = new Class[]{MLGRush.class};
      final MethodType type = MethodType.methodType(ArenaManager.class, parameters);
      return type;
   }

   /**
    * Type ()MLGRush, used only by cell 26.
    */
   private static MethodType siteType14() {
      final Class[] parameters = new Class[0];
      MethodType type = MethodType.methodType(MLGRush.class, parameters);
      return type;
   }

   /**
    * Type ()ArenaSettings, used only by cell 27.
    */
   private static MethodType siteType15() {
      final Class[] parameters = new Class[0];
      MethodType type = MethodType.methodType(ArenaSettings.class, parameters);
      return type;
   }

   /**
    * Type (Object)List, used by cells 28 and 29 to wrap one player in a list.
    */
   private static MethodType siteType16() {
      final Class[] parameters = new Class[]{Object.class};
      MethodType type = MethodType.methodType(List.class, parameters);
      return type;
   }

   /**
    * Type (MLGRushPlayer)void, used by cells 30, 31 and 62.
    */
   private static MethodType siteType17() {
      final Class[] parameters = new Class[]{MLGRushPlayer.class};
      final MethodType type = MethodType.methodType(Void.TYPE, parameters);
      return type;
   }

   /**
    * Type (APIPlayer)BukkitAPIPlayer, used only by cell 32.
    */
   private static MethodType siteType18() {
      final Class[] parameters = new Class[]{APIPlayer.class};
      final MethodType type = MethodType.methodType(BukkitAPIPlayer.class, parameters);
      return type;
   }

   /**
    * Type (CloudBasedCore,Object)APIPlayer. The sender is passed as an Object, so the handle's
    * second parameter must also be Object.
    */
   private static MethodType siteType19() {
      final Class[] parameters = new Class[]{CloudBasedCore.class, Object.class};
      final MethodType type = MethodType.methodType(APIPlayer.class, parameters);
      return type;
   }

   /**
    * Type ()CloudBasedCore, used only by cell 34.
    */
   private static MethodType siteType20() {
      final Class[] parameters = new Class[0];
      final MethodType type = MethodType.methodType(CloudBasedCore.class, parameters);
      return type;
   }

   /**
    * Type (BukkitAPIPlayer)AbstractGamePlayer. onQueue narrows the result by casting it.
    */
   private static MethodType siteType21() {
      final Class[] parameters = new Class[]{BukkitAPIPlayer.class};
      final MethodType type = MethodType.methodType(AbstractGamePlayer.class, parameters);
      return type;
   }

   /**
    * Type (BukkitAPIPlayer,String)void, used only by sendMessage.
    */
   private static MethodType siteType22() {
      final Class[] parameters = new Class[]{BukkitAPIPlayer.class, String.class};
      final MethodType type = MethodType.methodType(Void.TYPE, parameters);
      return type;
   }

   /**
    * Type (BukkitAPIPlayer)String, used only by cell 41.
    */
   private static MethodType siteType23() {
      final Class[] parameters = new Class[]{BukkitAPIPlayer.class};
      final MethodType type = MethodType.methodType(String.class, parameters);
      return type;
   }

   /**
    * Type (DelayedActionTask,long)boolean. The delay is a primitive long, so the onQueue literal
    * 20L matches without boxing.
    */
   private static MethodType siteType24() {
      final Class[] parameters = new Class[]{DelayedActionTask.class, Long.TYPE};
      final MethodType type = MethodType.methodType(Boolean.TYPE, parameters);
      return type;
   }

   /**
    * Type (BukkitAPIPlayer,String)DelayedActionTask, used only by cell 43.
    */
   private static MethodType siteType25() {
      final Class[] parameters = new Class[]{BukkitAPIPlayer.class, String.class};
      final MethodType type = MethodType.methodType(DelayedActionTask.class, parameters);
      return type;
   }

   /**
    * Type (StringBuilder,int)StringBuilder. It is the only append type that takes an int, for the
    * list size shown by onQueue.
    */
   private static MethodType siteType26() {
      final Class[] parameters = new Class[]{StringBuilder.class, Integer.TYPE};
      MethodType type = MethodType.methodType(StringBuilder.class, parameters);
      return type;
   }

   /**
    * Cell 2, type ()List. addQueue sizes this list to choose between placing the player and
    * pairing.
    */
   private static List getQueue() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 3, type (List,Object)boolean. addQueue ignores the boolean result.
    */
   private static boolean addToQueue(List queue, Object value) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(queue, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 4, type ()List. This is the list addQueue stores a lone player in.
    */
   private static List getQueueForAdd() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5, type (List,int)Object. The result is typed Object, so addQueue must cast it.
    */
   private static Object getQueueEntry(List queue, int index) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(queue, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6, type ()List. This is the list whose first entry addQueue reads.
    */
   private static List getQueueForEntry() {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7, type (List,Object)boolean. addQueue uses it to take the opponent out before the
    * callback runs.
    */
   private static boolean removeFromQueue(List queue, Object value) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(queue, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8, type ()List. This is the list the opponent is removed from.
    */
   private static List getQueueForRemove() {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 9. The callback is passed on as it is, and any exception it raises while the target is
    * running comes back through pass.
    */
   private static void runForPlayer(MLGRushPlayer player, Consumer<Map> callback) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, callback);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 10. A false result for the opponent leads to sendAlreadyQueued for the requesting
    * player.
    */
   private static boolean isPlayerAvailable(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 11. The opponent must have a null arena for the game to start.
    */
   private static Arena getPlayerArena(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (Arena)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12. A false result for the requesting player leads to cancelQueue for the opponent.
    */
   private static boolean isPlayerFree(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13. This is the requesting player's arena check, which is separate from the one in cell
    * 11.
    */
   private static Arena getCurrentArena(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (Arena)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14. It gives the requesting player the text built when a match is found.
    */
   private static void setQueueName(MLGRushPlayer player, String text) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 15. It turns the requesting player's builder into the String for setQueueName.
    */
   private static String buildName(StringBuilder builder) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16. It appends encryptedStrings[5] after the name.
    */
   private static StringBuilder appendPlayerName(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 17. It appends the requesting player's name to the fresh builder.
    */
   private static StringBuilder appendName(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 18. It returns the requesting player's name for the match text.
    */
   private static String getPlayerName(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19. It gives the opponent the text built when a match is found.
    */
   private static void setTargetName(MLGRushPlayer player, String text) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20. It turns the opponent's builder into a String.
    */
   private static String buildTargetName(StringBuilder builder) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 21. It appends encryptedStrings[6] after the opponent's name.
    */
   private static StringBuilder appendSeparator(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22. It appends the opponent's name to a fresh builder.
    */
   private static StringBuilder appendPrefix(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23. It returns the opponent's name.
    */
   private static String getTargetName(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24. The first list holds the requesting player and the second holds the opponent, in
    * that order.
    */
   private static void createArenaGame(ArenaManager arenaManager, Map map, ArenaSettings settings, List firstTeam, List secondTeam) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(arenaManager, map, settings, firstTeam, secondTeam);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25. It gets the arena manager from the game instance.
    */
   private static ArenaManager getArenaManager(MLGRush game) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (ArenaManager)((CallSite)linked.get()).getTarget().invokeExact(game);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26. It takes no arguments and returns the MLGRush instance.
    */
   private static MLGRush getGameInstance() {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (MLGRush)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27. It supplies the ArenaSettings used for every game that addQueue creates.
    */
   private static ArenaSettings getDefaultSettings() {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (ArenaSettings)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 28. It wraps the requesting player into the first team list.
    */
   private static List toPlayerList(Object value) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29. It wraps the opponent into the second team list.
    */
   private static List toTeamList(Object value) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30. It is called on the opponent when the requesting player turns out to be busy.
    */
   private static void cancelQueue(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 31. It is called on the requesting player when the opponent is unavailable or already in
    * an arena.
    */
   private static void sendAlreadyQueued(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32. It narrows the APIPlayer to the Bukkit form that the messaging and cooldown calls
    * need.
    */
   private static BukkitAPIPlayer asBukkitPlayer(APIPlayer player) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }

      try {
         return (BukkitAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33. The sender is taken as an Object to fit the site type
    * (CloudBasedCore,Object)APIPlayer.
    */
   private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 34. It supplies the core that getApiPlayer resolves the sender through.
    */
   private static CloudBasedCore getCore() {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }

      try {
         return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 35. It returns the game-level player for a Bukkit player.
    */
   private static AbstractGamePlayer getGamePlayer(BukkitAPIPlayer player) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }

      try {
         return (AbstractGamePlayer)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 36. onQueue uses a non-null result to refuse players who are already playing.
    */
   private static Arena findArena(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }

      try {
         return (Arena)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37. It delivers the "already in an arena" text to the player.
    */
   private static void sendMessage(BukkitAPIPlayer player, String text) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 38. It turns the builder from the arena-refusal text into a String.
    */
   private static String buildMessage(StringBuilder builder) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 39. It appends encryptedStrings[0] after the name.
    */
   private static StringBuilder appendMessage(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 40. It appends the player's name to a fresh builder.
    */
   private static StringBuilder appendMessageTail(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 41. It returns the player's name from the Bukkit player object.
    */
   private static String getApiPlayerName(BukkitAPIPlayer player) {
      Linkage linked = Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(41, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 42. A true result stops onQueue with no reply.
    */
   private static boolean isCooldownActive(DelayedActionTask task, long delay) {
      Linkage linked = Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(42, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(task, delay);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 43. It looks up a delayed task by player and by the key encryptedStrings[1].
    */
   private static DelayedActionTask getCooldownTask(BukkitAPIPlayer player, String key) {
      Linkage linked = Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType25()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(43, null, error);
         }
      }

      try {
         return (DelayedActionTask)((CallSite)linked.get()).getTarget().invokeExact(player, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 44. Its result decides whether onQueue takes the player out of the list or runs the join
    * path.
    */
   private static boolean containsPlayer(List queue, Object value) {
      Linkage linked = Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(44, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(queue, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 45. This is the list the membership test runs against.
    */
   private static List getQueueForContains() {
      Linkage linked = Linkage.cells.get(45);
      if (linked == null) {
         try {
            linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(45, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 46. It sets the text that goes with leaving the list.
    */
   private static void setQueueMessage(MLGRushPlayer player, String text) {
      Linkage linked = Linkage.cells.get(46);
      if (linked == null) {
         try {
            linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(46, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 47. It turns the leave-text builder into a String.
    */
   private static String buildQueueMessage(StringBuilder builder) {
      Linkage linked = Linkage.cells.get(47);
      if (linked == null) {
         try {
            linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(47, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 48. It appends encryptedStrings[2] after the name.
    */
   private static StringBuilder appendQueueMessage(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(48, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 49. It appends the player's name to a fresh builder.
    */
   private static StringBuilder appendQueueMessageTail(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(49);
      if (linked == null) {
         try {
            linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(49, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 50. It returns the player's name for the leave text.
    */
   private static String getPlayerNameForQueue(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(50);
      if (linked == null) {
         try {
            linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(50, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 51. onQueue ignores the boolean result.
    */
   private static boolean leaveQueue(List queue, Object value) {
      Linkage linked = Linkage.cells.get(51);
      if (linked == null) {
         try {
            linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(51, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(queue, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 52. This is the list the player is taken out of.
    */
   private static List getQueueForLeave() {
      Linkage linked = Linkage.cells.get(52);
      if (linked == null) {
         try {
            linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(52, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 53. It sets the status text that holds the list size.
    */
   private static void setQueueStatus(MLGRushPlayer player, String text) {
      Linkage linked = Linkage.cells.get(53);
      if (linked == null) {
         try {
            linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(53, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 54. It turns the status builder into a String.
    */
   private static String buildStatus(StringBuilder builder) {
      Linkage linked = Linkage.cells.get(54);
      if (linked == null) {
         try {
            linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(54, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 55. It appends encryptedStrings[4] after the count.
    */
   private static StringBuilder appendStatus(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(55);
      if (linked == null) {
         try {
            linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(55, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 56. This is the only append call that takes an int, and it receives the list size plus
    * one.
    */
   private static StringBuilder appendCount(StringBuilder builder, int count) {
      Linkage linked = Linkage.cells.get(56);
      if (linked == null) {
         try {
            linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType26()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(56, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, count);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 57. It appends encryptedStrings[3] between the name and the count.
    */
   private static StringBuilder appendStatusText(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(57);
      if (linked == null) {
         try {
            linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(57, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 58. It appends the player's name to a fresh builder.
    */
   private static StringBuilder appendStatusTail(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(58);
      if (linked == null) {
         try {
            linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(58, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 59. It returns the player's name for the status text.
    */
   private static String getPlayerStatusName(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(59);
      if (linked == null) {
         try {
            linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(59, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 60. It uses the same site type as queueSize but has its own cell, so the two are linked
    * separately.
    */
   private static int getQueueSize(List queue) {
      Linkage linked = Linkage.cells.get(60);
      if (linked == null) {
         try {
            linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(60, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(queue);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 61. This is the list whose size is reported.
    */
   private static List getQueueForSize() {
      Linkage linked = Linkage.cells.get(61);
      if (linked == null) {
         try {
            linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(61, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 62. It is the last call on the join path in onQueue.
    */
   private static void sendJoinedQueue(MLGRushPlayer player) {
      Linkage linked = Linkage.cells.get(62);
      if (linked == null) {
         try {
            linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(62, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Caches each resolved call site, or the linkage error it failed with, by call-site index.
   private static final class Linkage {
      /**
       * There are 63 cells, indexes 0 to 62, one for each wrapper plus cell 1 for the bootstrap
       * handle. Each cell is written at most once.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(63);
      /**
       * The linked result: a CallSite for site cells, or the bootstrap MethodHandle for cell 1.
       */
      final Object value;
      /**
       * Every call of keep in this class passes either the value or this error as null, never both
       * filled.
       */
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet lets only the first writer store into a cell. Reading the cell again returns
       * that winner, so threads that link the same cell at the same time all use one result and
       * drop their own.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         Linkage linkage = new Linkage(value, error);
         cells.compareAndSet(cell, null, linkage);
         linkage = cells.get(cell);
         return linkage;
      }

      /**
       * A stored error is thrown again on every call, so a cell that failed to link never tries
       * again.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
       * type equals the requested type.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               CallSite callSite = (CallSite)made;
               // arguments[2] is the MethodType given by the wrapper. A handle of any other type
               // is rejected here rather than failing later inside invokeExact.
               if (!callSite.getTarget().type().equals(arguments[2])) {
                  throw new WrongMethodTypeException();
               }

               return made;
            } else {
               // This is also reached when the bootstrap returns null, because null is not an
               // instance of CallSite.
               throw new ClassCastException();
            }
         } catch (Error error) {
            // Errors, including linkage errors, pass through unchanged. Any other throwable is
            // wrapped in a BootstrapMethodError, which is a LinkageError the wrappers can cache.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Works like site but produces a value instead of a call site. Here arguments[2] must be a
       * Class, and invoking identity converts the bootstrap's result to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Accepts only bootstraps with at least two parameters whose first parameter is a
            // Lookup. Any other bootstrap is rejected.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective exception into a LinkageError. A LinkageError cause is returned as it
       * is. Otherwise the error type follows the exception type, with IncompatibleClassChangeError
       * as the fallback.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());

         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         // The new error's cause is the exception's own cause if it has one, and otherwise the
         // exception itself.
         if (thrown.getCause() != null) {
            error.initCause(thrown.getCause());
         } else {
            error.initCause(thrown);
         }

         return error;
      }

      // Rethrows any throwable without declaring it.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is unchecked and erased, so it never throws. The original throwable
         // leaves the method unchanged, and the RuntimeException return type lets callers write
         // throw before the call.
         throw (T)thrown;
      }
   }
}
