/*
 * Handles a friend-info request in one of two ways: it sends the requesting player a localized
 * chat message, or it fills and shows an animated scoreboard line. Both carry a placeholder that
 * holds the length of an inventory item array. Each method call in perform goes through a private
 * static wrapper, which on first use asks bootstrap for a CallSite, caches the site or the linking
 * error in its own Linkage cell, and then invokes the site's target with invokeExact. bootstrap
 * turns an entry of callSiteSpecs into a method or field handle. Those entries, like every text
 * key, come from the strings table that the static initializer decrypts once when the class loads.
 * The initializer must fill numbers, then strings, then callSiteSpecs, because each table is
 * indexed through the one before it.
 */
package net.galrevik.modules.friend.actions.impl;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.placeholder.PlaceholderContext;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Relies on the FriendAction constructor for the requester, target name and target player. Every
 * helper method is static and takes the action explicitly, so a linked handle can receive it as
 * its first argument.
 */
public class FriendInfoAction extends FriendAction {

   /**
    * Call-site specifications, indexed by the numeric name that bootstrap receives. Each entry
    * splits into an owner class name, a member name, a descriptor or field-type index, and a kind
    * marker.
    */
   private static String[] callSiteSpecs;
   /**
    * Decrypted text table filled once by initStrings. It supplies message and placeholder keys,
    * text parts, the spec separator and the raw specs that initCallSiteSpecs copies into
    * callSiteSpecs.
    */
   private static String[] strings;
   /**
    * Declared types for getter and setter specs. bootstrap picks one by the integer parsed from a
    * spec's third part.
    */
   private static Class[] fieldTypes;
   /**
    * Int constants used for the array indices, table sizes, cipher mode and marker lengths in this
    * class. It must be filled before anything else reads it.
    */
   private static int[] numbers;

   static {
      // The order matters: initStrings indexes through numbers, and initCallSiteSpecs reads
      // strings, so swapping any two of these calls would read null tables.
      initNumbers();
      initStrings();
      initCallSiteSpecs();
   }

   /**
    * Decrypts Base64 ciphertext with a key made from the message digest of the key text's UTF-8
    * bytes, using the whole digest as key material. Any failure in the digest, key, cipher setup
    * or decoding prints the stack trace and returns null, so the matching strings entry becomes
    * null.
    */
   private static String decryptCipherDigest(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
               .digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher des = Cipher.getInstance("");
         // numbers[1] is 2, the length of a two-space string, which is the value of
         // Cipher.DECRYPT_MODE.
         des.init(numbers[1], keySpec);
         // The ciphertext is Base64-decoded, decrypted in a single doFinal step, and the plaintext
         // is read as UTF-8.
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
               StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Passes the requesting player, the target's name and the target's player object straight to
    * FriendAction; this class keeps no per-instance state of its own.
    */
   public FriendInfoAction(APIPlayer apiPlayer, String targetName, APIPlayer targetApiPlayer) {
      super(apiPlayer, targetName, targetApiPlayer);
   }

   // Resolves a call site from an encoded spec: owner class, member name, descriptor or field type index,
   // and a marker whose length selects the kind of lookup.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType)
         throws IllegalAccessException, NoSuchMethodException {
      // Any failure inside, such as a bad index or a missing member, is printed and turned into a
      // null return. Linkage.site then rejects that null as not being a CallSite, so the calling
      // wrapper caches a BootstrapMethodError.
      try {
         // The spec is chosen by parsing the call-site name as an int, then split on
         // strings[numbers[12]]; String.split treats that separator as a regular expression.
         String[] split = callSiteSpecs[Integer.parseInt(siteIndex)].split(strings[numbers[12]]);
         // Class.forName loads the owner through this class's loader and initializes it if it is
         // not already initialized.
         Class<?> classIn = Class.forName(split[numbers[0]]);
         String name = split[numbers[2]];
         MethodHandle methodHandle = null;
         // The length of the fourth part, not its content, picks the lookup kind. numbers[1] is 2
         // and numbers[3] is 3.
         int length = split[numbers[3]].length();
         // Markers of length 2 or less name methods, and part 2 is then a JVM method descriptor.
         if (length <= numbers[1]) {
            // Classes named in the descriptor are resolved through this class's loader, so they
            // must be visible to it.
            MethodType methodDesc = MethodType.fromMethodDescriptorString(split[numbers[1]],
                  FriendInfoAction.class.getClassLoader());
            // A length of exactly 2 gives an instance method, whose handle takes the receiver as
            // an extra first parameter; a shorter marker gives a static method.
            if (length == numbers[1]) {
               methodHandle = lookup.findVirtual(classIn, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }
         } else {
            // Longer markers name fields, and part 2 is then an index into fieldTypes that gives
            // the field's declared type.
            Class typeLookup = fieldTypes[Integer.parseInt(split[numbers[1]])];
            // A length of 3 selects an instance getter, numbers[4] a static getter and numbers[5]
            // an instance setter; any other length selects a static setter.
            if (length == numbers[3]) {
               methodHandle = lookup.findGetter(classIn, name, typeLookup);
            } else if (length == numbers[4]) {
               methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
            } else if (length == numbers[5]) {
               methodHandle = lookup.findSetter(classIn, name, typeLookup);
            } else {
               methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
            }
         }
         // ConstantCallSite fixes the target, so the handle found here serves every later call
         // through the wrapper's cell.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Fills all 40 entries of numbers. Entries 1, 2 and 3 are the lengths of two-, one- and
    * three-space strings, giving 2, 1 and 3; the other entries are fixed arithmetic expressions on
    * literals.
    */
   private static void initNumbers() {
      // Needs 40 slots, because indices up to 39 are written here and numbers[39] sizes the
      // strings table.
      numbers = new int[40];
      numbers[0] = (0x9f ^ 0xaa ^ (0xe ^ 0x59)) & (169 + 111 - 191 + 112 ^ 57 + 56 - -49 + 9 ^ -" ".length());
      // This 2 serves both as the cipher decrypt mode and as the scoreboard line position passed
      // by perform.
      numbers[1] = "  ".length();
      numbers[2] = " ".length();
      numbers[3] = "   ".length();
      numbers[4] = 0x74 ^ 0x70;
      numbers[5] = 0x32 ^ 0x37;
      numbers[6] = 0x47 ^ 0x41;
      numbers[7] = 0x89 ^ 0x8e;
      numbers[8] = 0x25 ^ 0xf ^ (0x7b ^ 0x59);
      numbers[9] = 0x2d ^ 0x24;
      numbers[10] = 178 + 175 - 329 + 164 ^ 53 + 132 - 26 + 23;
      numbers[11] = 0x3f ^ 0x2c ^ (0xbb ^ 0xa3);
      numbers[12] = 0x67 ^ 0x6b;
      numbers[13] = 0xbf ^ 0x84 ^ (0x8a ^ 0xab);
      numbers[14] = 107 + 77 - 181 + 173 ^ 169 + 107 - 202 + 115;
      numbers[15] = 0x5b ^ 0x2b ^ (0x16 ^ 0x71);
      numbers[16] = 0x38 ^ 0x5d ^ (0xf2 ^ 0x99);
      numbers[17] = 0x50 ^ 0x5f;
      numbers[18] = 0xc ^ 0x1a ^ (0xa9 ^ 0xad);
      numbers[19] = 0x78 ^ 0x68;
      numbers[20] = 0x3f ^ 0x2e;
      numbers[21] = 0xa9 ^ 0xb0 ^ (0x8d ^ 0x82);
      numbers[22] = 0xbd ^ 0xae;
      numbers[23] = 0x34 ^ 0x20;
      numbers[24] = 0x3f ^ 0x2a;
      numbers[25] = 0x8e ^ 0x96;
      numbers[26] = 0x8f ^ 0x96;
      numbers[27] = 0x69 ^ 0x72;
      numbers[28] = 0xab ^ 0x9e ^ (0x3f ^ 0x16);
      numbers[29] = 0x1e ^ 0x2e ^ (0xf ^ 0x22);
      numbers[30] = 0x74 ^ 0x6a;
      numbers[31] = 0x95 ^ 0xae ^ (0x7d ^ 0x59);
      numbers[32] = 0x4e ^ 0x34 ^ (0x2f ^ 0x75);
      numbers[33] = 0xa1 ^ 0x80;
      numbers[34] = 0xb9 ^ 0x9b;
      numbers[35] = 133 + 86 - 40 + 11 ^ 5 + 17 - -65 + 70;
      numbers[36] = 0xad ^ 0xb9 ^ (0x9e ^ 0xae);
      numbers[37] = 4 ^ 0x78 ^ (0x6c ^ 0x35);
      numbers[38] = 0x94 ^ 0xb2;
      numbers[39] = 0x7a ^ 0x63 ^ (0x54 ^ 0x6a);
   }

   /**
    * Copies strings entries into callSiteSpecs in a different order, so a spec's position differs
    * from its position in strings. It reads strings, which must already be filled, and every
    * target index must lie below numbers[13], the array's size.
    */
   private static void initCallSiteSpecs() {
      callSiteSpecs = new String[numbers[13]];
      callSiteSpecs[numbers[8]] = strings[numbers[14]];
      callSiteSpecs[numbers[15]] = strings[numbers[16]];
      callSiteSpecs[numbers[12]] = strings[numbers[17]];
      callSiteSpecs[numbers[18]] = strings[numbers[19]];
      callSiteSpecs[numbers[6]] = strings[numbers[20]];
      callSiteSpecs[numbers[21]] = strings[numbers[18]];
      callSiteSpecs[numbers[1]] = strings[numbers[22]];
      callSiteSpecs[numbers[10]] = strings[numbers[23]];
      callSiteSpecs[numbers[11]] = strings[numbers[24]];
      callSiteSpecs[numbers[4]] = strings[numbers[21]];
      callSiteSpecs[numbers[16]] = strings[numbers[15]];
      callSiteSpecs[numbers[3]] = strings[numbers[25]];
      callSiteSpecs[numbers[2]] = strings[numbers[26]];
      callSiteSpecs[numbers[22]] = strings[numbers[13]];
      callSiteSpecs[numbers[20]] = strings[numbers[27]];
      callSiteSpecs[numbers[19]] = strings[numbers[28]];
      callSiteSpecs[numbers[0]] = strings[numbers[29]];
      callSiteSpecs[numbers[23]] = strings[numbers[30]];
      callSiteSpecs[numbers[7]] = strings[numbers[31]];
      callSiteSpecs[numbers[5]] = strings[numbers[32]];
      callSiteSpecs[numbers[14]] = strings[numbers[33]];
      callSiteSpecs[numbers[25]] = strings[numbers[34]];
      callSiteSpecs[numbers[24]] = strings[numbers[35]];
      callSiteSpecs[numbers[17]] = strings[numbers[36]];
      callSiteSpecs[numbers[26]] = strings[numbers[37]];
      callSiteSpecs[numbers[9]] = strings[numbers[38]];
      // fieldTypes gets numbers[0] slots, and none of them is filled here. The index in a field
      // spec must be below that size.
      fieldTypes = new Class[numbers[0]];
   }

   /**
    * Decrypts every text the class uses with one of three routines and stores each result at a
    * slot named through numbers. A failed DES or digest-keyed decrypt stores null in its slot.
    */
   private static void initStrings() {
      // Sized by numbers[39]. Every slot index written below, and every index read elsewhere, must
      // be under this size.
      strings = new String[numbers[39]];
      strings[numbers[0]] = decryptDes("", "");
      strings[numbers[2]] = decryptXor("", "");
      strings[numbers[1]] = decryptCipherDigest("", "");
      strings[numbers[3]] = decryptXor("", "");
      strings[numbers[4]] = decryptCipherDigest("", "");
      strings[numbers[5]] = decryptCipherDigest("", "");
      strings[numbers[6]] = decryptXor("", "");
      strings[numbers[7]] = decryptXor("", "");
      strings[numbers[8]] = decryptDes("", "");
      strings[numbers[9]] = decryptDes("", "");
      strings[numbers[10]] = decryptXor("", "");
      strings[numbers[11]] = decryptDes("", "");
      // This entry is the separator that bootstrap uses to split each call-site spec.
      strings[numbers[12]] = decryptXor("", "");
      // strings[numbers[14]] is one of the entries that initCallSiteSpecs later copies into
      // callSiteSpecs as a raw spec.
      strings[numbers[14]] = decryptCipherDigest("",
            "");
      strings[numbers[16]] = decryptXor("",
            "");
      strings[numbers[17]] = decryptXor("",
            "");
      strings[numbers[19]] = decryptCipherDigest("",
            "");
      strings[numbers[20]] = decryptCipherDigest("",
            "");
      strings[numbers[18]] = decryptCipherDigest("",
            "");
      strings[numbers[22]] = decryptCipherDigest("",
            "");
      strings[numbers[23]] = decryptCipherDigest("",
            "");
      strings[numbers[24]] = decryptCipherDigest("",
            "");
      strings[numbers[21]] = decryptCipherDigest("",
            "");
      strings[numbers[15]] = decryptXor("",
            "");
      strings[numbers[25]] = decryptDes("",
            "");
      strings[numbers[26]] = decryptCipherDigest("",
            "");
      strings[numbers[13]] = decryptXor("",
            "");
      strings[numbers[27]] = decryptXor("",
            "");
      strings[numbers[28]] = decryptXor("",
            "");
      strings[numbers[29]] = decryptDes("",
            "");
      strings[numbers[30]] = decryptXor("",
            "");
      strings[numbers[31]] = decryptDes("",
            "");
      strings[numbers[32]] = decryptCipherDigest("",
            "");
      strings[numbers[33]] = decryptXor("",
            "");
      strings[numbers[34]] = decryptXor("",
            "");
      strings[numbers[35]] = decryptDes("",
            "");
      strings[numbers[36]] = decryptDes("",
            "");
      strings[numbers[37]] = decryptXor("",
            "");
      strings[numbers[38]] = decryptDes("",
            "");
   }

   /**
    * Reverses a repeating-key XOR. The Base64 text is decoded and read as UTF-8, then each char is
    * XORed with the key char at the same position modulo the key length; with a three-char key,
    * char 4 uses key char 4 % 3 = 1. It catches nothing, so bad Base64 input throws out of the
    * static initializer.
    */
   private static String decryptXor(String obj, String key) {
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // keyIndex and charIndex start at the same value and advance together, so the key position
      // always tracks the char position.
      int keyIndex = numbers[0];
      char[] cs = obj.toCharArray();
      int length = cs.length;
      int charIndex = numbers[0];
      while (charIndex < length) {
         char c = cs[charIndex];
         // XOR works on UTF-16 chars, and applying the same key a second time restores the input.
         sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
         charIndex++;
      }
      return String.valueOf(sb);
   }

   /**
    * Decrypts Base64 DES ciphertext with a key built from the key text's digest. Arrays.copyOf
    * truncates or zero-pads the digest to numbers[8] bytes. Naming only DES leaves the mode and
    * padding to the provider's default. Errors are printed and give null.
    */
   private static String decryptDes(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
               .digest(key.getBytes(StandardCharsets.UTF_8)), numbers[8]), "DES");
         Cipher des = Cipher.getInstance("DES");
         // Mode 2 again selects decryption.
         des.init(numbers[1], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
               StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Chooses between a chat message and a scoreboard line for the requesting player. The message
    * path runs only when the player read from this action is null and the flag read from it is
    * false; every other case builds, fills and shows an AnimatedScoreboard. Both paths hand over
    * lambdas, so the text and the item-count placeholder are evaluated when the receiving code
    * runs them, not here.
    */
   @Override
   public void perform() {
      // The player and the flag come from linked handles that take this action, so each check
      // reads their values at the moment it runs.
      if (playerForNullCheck(this) == null && !flagForCheck(this)) {
         // The message chain, innermost first: a chat builder for key strings[numbers[5]]; a
         // PlayerText that is prepared and then given five parts, from strings[numbers[6]] through
         // strings[numbers[10]] in order; the builder's placeholder provider, with the count under
         // key strings[numbers[11]]; and a language builder for the receiving player, which yields
         // the LanguageKey.
         sendToPlayer(playerForMessage(this),
               () -> buildMessageKey(messageBuilderFor(addMessagePlaceholder(messagePlaceholders(withMessageText(chatMessage(strings[numbers[5]]),
               appendText5(appendText4(appendText3(appendText2(appendText1(prepareText(new PlayerText()), strings[numbers[6]]),
               strings[numbers[7]]), strings[numbers[8]]), strings[numbers[9]]),
               strings[numbers[10]]))), strings[numbers[11]],
               () -> boxCountForMessage(contentsForMessage(inventoryForMessage(bukkitPlayerForMessage(playerForMessageCount(this)))).length)), messageReceiver(this))));
         // Returning here keeps the scoreboard path from also running after a message is sent.
         return;
      }
      // The scoreboard is built for the Bukkit form of this action's player, which is obtained
      // through two linked handles.
      AnimatedScoreboard animatedScoreboard = new AnimatedScoreboard(bukkitPlayerForScoreboard(playerForScoreboard(this)));
      // The returned Scoreboard is not used; only this call's effect on animatedScoreboard matters
      // before the line is set.
      prepareScoreboard(animatedScoreboard);
      // Sets the line under key strings[numbers[0]] at position numbers[1], which is 2. The line
      // text starts from key strings[numbers[2]], takes two texts with a step before each, and
      // then gets the count placeholder under key strings[numbers[4]].
      setScoreboardLine(animatedScoreboard, strings[numbers[0]],
            () -> buildLineKey(lineBuilderFor(addLinePlaceholder(linePlaceholders(lineWithText2(lineStep2(lineWithText1(lineStep1(scoreboardLine(strings[numbers[2]])),
            strings[numbers[1]])), strings[numbers[3]])), strings[numbers[4]],
            () -> boxCountForLine(contentsForLine(inventoryForLine(bukkitPlayerForLine(playerForLineCount(this)))).length)), lineReceiver(this))), numbers[1]);
      // Called after the line is set; the returned AnimatedScoreboard is not used.
      showScoreboard(animatedScoreboard);
   }

   /**
    * Cell 0 wrapper used in perform's branch test. Like every wrapper below, it links on first
    * use: bootstrap is invoked through bootstrapHandle with this class's lookup, a call-site name
    * and the exact method type, and the site or the LinkageError is stored once in the cell. Later
    * calls skip linking, and a stored error is rethrown on each call without a retry.
    */
   private static APIPlayer playerForNullCheck(FriendInfoAction action) {
      // AtomicReferenceArray.get sees any entry that another thread has stored with compareAndSet.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The method type given here must equal the site's target type. Otherwise Linkage.site
            // throws WrongMethodTypeException, which is cached as a BootstrapMethodError.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
         } catch (LinkageError error) {
            // Only LinkageError is caught, because Linkage.site rethrows other Errors unchanged
            // and wraps every non-Error in BootstrapMethodError, which is itself a LinkageError.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the call's static types to match the target exactly, so the cast to
         // APIPlayer and the FriendInfoAction argument type must stay as written.
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         // Anything the target throws, checked or not, leaves through pass unchanged; the throw
         // keyword is there only to satisfy the method's return rules.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds this class's static bootstrap method once and caches the handle in cell 1, which every
    * other wrapper shares. If cell 1 holds an error, get throws it inside the calling wrapper's
    * try, and that wrapper then caches the same error in its own cell.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                  MethodHandles.lookup().findStatic(FriendInfoAction.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Type of the bootstrap method: it receives the caller's lookup, the call-site name and the
    * site's requested type, and it returns a CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shared by the seven wrappers that take this action and return an APIPlayer, though each of
    * them links its own site.
    */
   private static MethodType playerGetterType() {
      Class<?>[] parameters = {FriendInfoAction.class};
      return MethodType.methodType(APIPlayer.class, parameters);
   }

   /**
    * Cell 2 wrapper that supplies the boolean half of perform's branch test. Its target returns
    * the exact primitive boolean type, so no null can come back.
    */
   private static boolean flagForCheck(FriendInfoAction action) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Matches flagForCheck's invokeExact call of one FriendInfoAction argument returning a
    * primitive boolean.
    */
   private static MethodType flagType() {
      Class<?>[] parameters = {FriendInfoAction.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Cell 3 wrapper that hands the player and the deferred message to the linked target. The
    * target returns nothing, so invokeExact is called as a statement, which matches the void type
    * from sendType.
    */
   private static void sendToPlayer(APIPlayer player, LanguagePerformer performer) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(player, performer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * The void return here is what allows the statement form of invokeExact in sendToPlayer.
    */
   private static MethodType sendType() {
      Class<?>[] parameters = {APIPlayer.class, LanguagePerformer.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Cell 4: the player that receives the chat message in perform, read through a site separate
    * from the null-check read in cell 0.
    */
   private static APIPlayer playerForMessage(FriendInfoAction action) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5: turns the filled language builder into the LanguageKey that the message lambda
    * returns. It runs each time that lambda is evaluated, not when perform runs.
    */
   private static LanguageKey buildMessageKey(LanguageBuilder builder) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by the message path in cell 5 and the line path in cell 27.
    */
   private static MethodType keyType() {
      Class<?>[] parameters = {LanguageBuilder.class};
      return MethodType.methodType(LanguageKey.class, parameters);
   }

   /**
    * Cell 6: combines a placeholder provider with the player the text is for, giving the builder
    * that buildMessageKey consumes.
    */
   private static LanguageBuilder messageBuilderFor(PlaceholderProvider provider, APIPlayer player) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageBuilderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(provider, player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Also used by lineBuilderFor in cell 28.
    */
   private static MethodType languageBuilderType() {
      Class<?>[] parameters = {PlaceholderProvider.class, APIPlayer.class};
      return MethodType.methodType(LanguageBuilder.class, parameters);
   }

   /**
    * Cell 7: registers a placeholder key with a PlaceholderContext that supplies its value lazily.
    * The returned provider continues the chain.
    */
   private static PlaceholderProvider addMessagePlaceholder(PlaceholderProvider provider, String key, PlaceholderContext context) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", placeholderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(provider, key, context);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared with addLinePlaceholder in cell 29.
    */
   private static MethodType placeholderType() {
      Class<?>[] parameters = {PlaceholderProvider.class, String.class, PlaceholderContext.class};
      return MethodType.methodType(PlaceholderProvider.class, parameters);
   }

   /**
    * Cell 8: takes the provider from the chat message builder after its text is set, so the
    * placeholders attach to that message.
    */
   private static PlaceholderProvider messagePlaceholders(LanguageChatMessage.Builder builder) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagePlaceholdersType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType messagePlaceholdersType() {
      Class<?>[] parameters = {LanguageChatMessage.Builder.class};
      return MethodType.methodType(PlaceholderProvider.class, parameters);
   }

   /**
    * Cell 9: attaches the assembled PlayerText to the chat message builder and returns a builder
    * so the chain can continue.
    */
   private static LanguageChatMessage.Builder withMessageText(LanguageChatMessage.Builder builder, PlayerText text) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageTextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType messageTextType() {
      Class<?>[] parameters = {LanguageChatMessage.Builder.class, PlayerText.class};
      return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
   }

   /**
    * Cell 10: starts the chat message builder from a text key. It is the innermost call of the
    * message chain, so it runs first.
    */
   private static LanguageChatMessage.Builder chatMessage(String key) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", chatMessageType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType chatMessageType() {
      Class<?>[] parameters = {String.class};
      return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
   }

   /**
    * Cell 11: the last of the five appends. perform nests appendText1 innermost, so parts are
    * added in the order 1 to 5, and this wrapper adds strings[numbers[10]].
    */
   private static PlayerText appendText5(PlayerText text, String part) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by all five append wrappers, in cells 11 to 15.
    */
   private static MethodType appendTextType() {
      Class<?>[] parameters = {PlayerText.class, String.class};
      return MethodType.methodType(PlayerText.class, parameters);
   }

   /**
    * Cell 12: the fourth append, which adds strings[numbers[9]].
    */
   private static PlayerText appendText4(PlayerText text, String part) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }
      try {
         return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13: the third append, which adds strings[numbers[8]].
    */
   private static PlayerText appendText3(PlayerText text, String part) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }
      try {
         return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14: the second append, which adds strings[numbers[7]].
    */
   private static PlayerText appendText2(PlayerText text, String part) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }
      try {
         return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 15: the first append, which adds strings[numbers[6]] to the text returned by
    * prepareText.
    */
   private static PlayerText appendText1(PlayerText text, String part) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }
      try {
         return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16: the first step on the fresh PlayerText created in perform, run before any part is
    * appended.
    */
   private static PlayerText prepareText(PlayerText text) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }
      try {
         return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType textType() {
      Class<?>[] parameters = {PlayerText.class};
      return MethodType.methodType(PlayerText.class, parameters);
   }

   /**
    * Cell 17: boxes the item count into the Integer that the message placeholder returns. It runs
    * only when that placeholder is resolved.
    */
   private static Integer boxCountForMessage(int count) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }
      try {
         return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(count);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * An int-to-Integer conversion shared by both count placeholders.
    */
   private static MethodType boxIntType() {
      Class<?>[] parameters = {int.class};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 18: yields the ItemStack array whose length becomes the message placeholder value. Since
    * only the length is used, every entry of the array counts, whether it is null or not.
    */
   private static ItemStack[] contentsForMessage(PlayerInventory inventory) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", contentsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }
      try {
         return (ItemStack[]) ((CallSite) linked.get()).getTarget().invokeExact(inventory);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType contentsType() {
      Class<?>[] parameters = {PlayerInventory.class};
      return MethodType.methodType(ItemStack[].class, parameters);
   }

   /**
    * Cell 19: gets the inventory from the Bukkit form of the player.
    */
   private static PlayerInventory inventoryForMessage(BukkitAPIPlayer player) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }
      try {
         return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType inventoryType() {
      Class<?>[] parameters = {BukkitAPIPlayer.class};
      return MethodType.methodType(PlayerInventory.class, parameters);
   }

   /**
    * Cell 20: gives the BukkitAPIPlayer form that the message placeholder needs to reach the
    * inventory.
    */
   private static BukkitAPIPlayer bukkitPlayerForMessage(APIPlayer player) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }
      try {
         return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by cells 20, 23 and 39.
    */
   private static MethodType bukkitPlayerType() {
      Class<?>[] parameters = {APIPlayer.class};
      return MethodType.methodType(BukkitAPIPlayer.class, parameters);
   }

   /**
    * Cell 21: the player whose inventory the message placeholder counts. It is read when the
    * placeholder is resolved, not when perform runs.
    */
   private static APIPlayer playerForMessageCount(FriendInfoAction action) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22: the player given to messageBuilderFor as the text's receiver.
    */
   private static APIPlayer messageReceiver(FriendInfoAction action) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23: the Bukkit form of the player that is passed to the AnimatedScoreboard constructor.
    */
   private static BukkitAPIPlayer bukkitPlayerForScoreboard(APIPlayer player) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }
      try {
         return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24: the player whose scoreboard perform builds.
    */
   private static APIPlayer playerForScoreboard(FriendInfoAction action) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25: the first call on a new AnimatedScoreboard; perform ignores the Scoreboard it
    * returns.
    */
   private static Scoreboard prepareScoreboard(AnimatedScoreboard scoreboard) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", scoreboardType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }
      try {
         return (Scoreboard) ((CallSite) linked.get()).getTarget().invokeExact(scoreboard);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType scoreboardType() {
      Class<?>[] parameters = {AnimatedScoreboard.class};
      return MethodType.methodType(Scoreboard.class, parameters);
   }

   /**
    * Cell 26: sets one line from a key, a deferred text and a position. All four argument types
    * must match setLineType exactly, with the position passed as a primitive int.
    */
   private static void setScoreboardLine(AnimatedScoreboard scoreboard, String key, LanguagePerformer performer, int line) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setLineType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(scoreboard, key, performer, line);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType setLineType() {
      Class<?>[] parameters = {AnimatedScoreboard.class, String.class, LanguagePerformer.class, int.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Cell 27: the line-path counterpart of buildMessageKey, run when the line's lambda is
    * evaluated.
    */
   private static LanguageKey buildLineKey(LanguageBuilder builder) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }
      try {
         return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 28: pairs the line's placeholder provider with the receiving player.
    */
   private static LanguageBuilder lineBuilderFor(PlaceholderProvider provider, APIPlayer player) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageBuilderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }
      try {
         return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(provider, player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29: registers the line's count placeholder under the key that perform passes.
    */
   private static PlaceholderProvider addLinePlaceholder(PlaceholderProvider provider, String key, PlaceholderContext context) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", placeholderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }
      try {
         return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(provider, key, context);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30: takes the provider from the line builder after both texts are set.
    */
   private static PlaceholderProvider linePlaceholders(LanguageScoreboardLine.Builder builder) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linePlaceholdersType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }
      try {
         return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType linePlaceholdersType() {
      Class<?>[] parameters = {LanguageScoreboardLine.Builder.class};
      return MethodType.methodType(PlaceholderProvider.class, parameters);
   }

   /**
    * Cell 31: adds strings[numbers[3]] after the second step.
    */
   private static LanguageScoreboardLine.Builder lineWithText2(LanguageScoreboardLine.Builder builder, String text) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lineTextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }
      try {
         return (LanguageScoreboardLine.Builder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType lineTextType() {
      Class<?>[] parameters = {LanguageScoreboardLine.Builder.class, String.class};
      return MethodType.methodType(LanguageScoreboardLine.Builder.class, parameters);
   }

   /**
    * Cell 32: a no-argument step between the two text calls.
    */
   private static LanguageScoreboardLine.Builder lineStep2(LanguageScoreboardLine.Builder builder) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lineStepType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }
      try {
         return (LanguageScoreboardLine.Builder) ((CallSite) linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType lineStepType() {
      Class<?>[] parameters = {LanguageScoreboardLine.Builder.class};
      return MethodType.methodType(LanguageScoreboardLine.Builder.class, parameters);
   }

   /**
    * Cell 33: adds strings[numbers[1]] after the first step.
    */
   private static LanguageScoreboardLine.Builder lineWithText1(LanguageScoreboardLine.Builder builder, String text) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lineTextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }
      try {
         return (LanguageScoreboardLine.Builder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 34: the first step on the line builder that scoreboardLine returns.
    */
   private static LanguageScoreboardLine.Builder lineStep1(LanguageScoreboardLine.Builder builder) {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lineStepType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }
      try {
         return (LanguageScoreboardLine.Builder) ((CallSite) linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 35: starts the line builder from key strings[numbers[2]]. It is innermost, so it runs
    * first when the line lambda is evaluated.
    */
   private static LanguageScoreboardLine.Builder scoreboardLine(String key) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", scoreboardLineType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }
      try {
         return (LanguageScoreboardLine.Builder) ((CallSite) linked.get()).getTarget().invokeExact(key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType scoreboardLineType() {
      Class<?>[] parameters = {String.class};
      return MethodType.methodType(LanguageScoreboardLine.Builder.class, parameters);
   }

   /**
    * Cell 36: boxes the item count for the line placeholder.
    */
   private static Integer boxCountForLine(int count) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }
      try {
         return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(count);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37: the item array whose length the line placeholder shows.
    */
   private static ItemStack[] contentsForLine(PlayerInventory inventory) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", contentsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }
      try {
         return (ItemStack[]) ((CallSite) linked.get()).getTarget().invokeExact(inventory);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 38: the inventory of the Bukkit player, used for the line count.
    */
   private static PlayerInventory inventoryForLine(BukkitAPIPlayer player) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, null, error);
         }
      }
      try {
         return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 39: the Bukkit form of the player counted in the line placeholder.
    */
   private static BukkitAPIPlayer bukkitPlayerForLine(APIPlayer player) {
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, null, error);
         }
      }
      try {
         return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 40: the player read for the line count each time the placeholder is resolved.
    */
   private static APIPlayer playerForLineCount(FriendInfoAction action) {
      Linkage linked = Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 41: the receiving player for the line's language builder.
    */
   private static APIPlayer lineReceiver(FriendInfoAction action) {
      Linkage linked = Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(41, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 42, the last index in Linkage.cells: shows the scoreboard after its line is set. A new
    * wrapper needs a fresh index and a larger cells array.
    */
   private static AnimatedScoreboard showScoreboard(AnimatedScoreboard scoreboard) {
      Linkage linked = Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", showScoreboardType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(42, null, error);
         }
      }
      try {
         return (AnimatedScoreboard) ((CallSite) linked.get()).getTarget().invokeExact(scoreboard);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType showScoreboardType() {
      Class<?>[] parameters = {AnimatedScoreboard.class};
      return MethodType.methodType(AnimatedScoreboard.class, parameters);
   }

   // Caches each linked call site, or the error that linking it raised, by cell index.
   private static final class Linkage {
      /**
       * One cell per wrapper, indices 0 to 42, each used by exactly one method. The size of 43
       * must cover the highest index in use.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(43);
      /**
       * The linked CallSite, or for cell 1 the bootstrap MethodHandle; it is null when linking
       * failed.
       */
      final Object value;
      /**
       * Set instead of value when linking failed. get rethrows this same instance on every later
       * call.
       */
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores the entry only if the cell is still empty, then returns whatever the cell holds. If
       * two threads link at once, both may call bootstrap, but the first stored result wins and
       * both of them use it.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A cached error is thrown again rather than retried, so one failed link disables that
       * wrapper for as long as the class is loaded.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Invokes a bootstrap handle with the lookup, name and type, then checks the result;
       * arguments[2] must be the requested MethodType. A result that is not a CallSite, null
       * included, or a target of another type is rejected. Errors pass through unchanged, and any
       * other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // This comparison enforces the exact type match that invokeExact in the wrappers
            // relies on.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Links a constant instead of a site. The bootstrap handle must take at least two parameters
       * with Lookup first. Its result then passes through an identity handle for the class in
       * arguments[2], which casts or unboxes it to that type. Failures are handled as in site.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective lookup failure to the LinkageError the same problem would raise at link
       * time, and returns a cause that is already a LinkageError as it is. Otherwise the
       * IncompatibleClassChangeError default is replaced by IllegalAccessError, NoSuchMethodError
       * or NoSuchFieldError according to the exception's type; these types don't overlap, so at
       * most one replacement applies.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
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
         // The new error keeps the original exception's cause as its own, or the exception itself
         // when it has none.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      // Rethrows any throwable without wrapping it.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is unchecked after erasure, so no check runs, and checked exceptions
         // escape callers that don't declare them; the declared RuntimeException is never actually
         // returned.
         throw (T) thrown;
      }
   }
}
