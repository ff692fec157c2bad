/*
 * Implements a /warn chat command with two handlers: one shows paged help, the other joins the
 * words after a player name into a reason and either sends the sender a message or schedules a
 * WarnCreateAction on the core. The static initializer must fill numbers, then strings, then
 * callTargets, because each later table is sized and indexed from the earlier one. Every library
 * or API call goes through a call* helper. That helper links a CallSite once through bootstrap,
 * keeps it in a fixed Linkage cell, and calls it with invokeExact. A failed link is kept in the
 * cell as well, so each later call throws that same error again.
 */
package net.galrevik.modules.punishment.bukkit.commands.warn;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Syntax;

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

import net.galrevik.modules.punishment.bukkit.actions.warns.WarnCreateAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

/**
 * Command metadata, the alias and the permission node, is read by the command framework when the
 * class is registered, not by code in this class.
 */
@CommandPermission("system.warn")
@CommandAlias("warn")
public class WarnCommand extends BaseCommand {
   /**
    * Index table used for every array size, array index and mode constant below. Editing an entry
    * changes which string, call target or cipher mode each use refers to.
    */
   private static int[] numbers;
   /**
    * Decoded text filled in by initStrings. It holds separators, message text and the call-target
    * descriptors that initCallTargets copies.
    */
   private static String[] strings;
   /**
    * Call-target descriptors indexed by the number that bootstrap receives as its name argument.
    * Each entry is split into owner class, member name, descriptor or field-type index, and a kind
    * marker.
    */
   private static String[] callTargets;
   /**
    * Field types for the getter and setter kinds in bootstrap. A field entry's third part is
    * parsed as an index into this array.
    */
   private static Class[] fieldTypes;

   static {
      // The order matters: initStrings sizes and indexes its array through numbers, and
      // initCallTargets reads strings.
      initNumbers();
      initStrings();
      initCallTargets();
   }

   @Description("Erhalte eine Hilfe")
   @HelpCommand
   @Syntax("[Seite]")
   public static void onHelp(CommandHelp help) {
      // The framework passes the help object, and it is forwarded unchanged to the call site
      // linked in cell 0.
      callShowHelp(help);
   }

   @Default
   @CommandCompletion("@displayedPlayers")
   @Syntax("<Spieler> <Grund>")
   @Description("Erstelle einen Warn")
   public static void onCreate(CommandSender sender, String playerName, String[] args) {
      // The argument callGetCore() is evaluated first, so the core call site in cell 3 links
      // before the player call site in cell 2.
      APIPlayer senderPlayer = callGetPlayer(callGetCore(), sender);
      StringBuilder reasonBuilder = new StringBuilder();

      // Rebuilds the reason from the words after the player name. The separator slot
      // strings[numbers[0]] is only appended when the cell-4 check on the text built so far
      // returns false. If that check tests emptiness and cells 6 and 7 append, the args {"spam",
      // "chat"} give "spam", separator, "chat" with no leading separator.
      for (String arg : args) {
         if (!callIsEmpty(callToString(reasonBuilder))) {
            callAppendSeparator(reasonBuilder, strings[numbers[0]]);
         }

         callAppendArg(reasonBuilder, arg);
      }

      // The check runs on the finished text. When it reports true, nothing is created, and the
      // sender only receives a message.
      if (callIsEmptyReason(callReasonToString(reasonBuilder))) {
         // The message is built inside out: a fresh builder gets the sender-derived value from
         // cell 14 through cell 13, then the text in strings[numbers[1]] through cell 12. Cell 11
         // then turns it into a String, which cell 10 sends.
         callSendMessage(
            senderPlayer,
            callMessageToString(callAppendMessage(callAppendPrefix(new StringBuilder(), callGetPrefix(senderPlayer)), strings[numbers[1]]))
         );
      } else {
         // The action gets the sender player, the raw player name as typed, and the reason text
         // taken through cell 15. The name is not resolved here.
         WarnCreateAction action = new WarnCreateAction(senderPlayer, playerName, callReasonString(reasonBuilder));
         CloudBasedCore core = callGetCoreForAction();
         // The returned Class is discarded; only the invocation through cell 17 with the action
         // takes place.
         callGetClass(action);
         // The action is not performed inline. The lambda calling perform() is handed with the
         // core to the call site in cell 18, which decides when it runs.
         callRun(core, () -> action.perform());
      }
   }

   private static void initNumbers() {
      // Entries 1 to 3 are string lengths, so they equal 1, 2 and 3. The rest come from constant
      // arithmetic and are only ever used as indices or sizes.
      numbers = new int[14];
      numbers[0] = (72 + 72 - 74 + 73 ^ 128 + 47 - 147 + 117) & (43 + 138 - 25 + 15 ^ 2 + 116 - -51 + 12 ^ -(" ".length()));
      numbers[1] = " ".length();
      numbers[2] = "  ".length();
      numbers[3] = "   ".length();
      numbers[4] = 153 + 98 - 243 + 152 ^ 83 + 21 - 24 + 84;
      numbers[5] = 0x50 ^ 0x55;
      numbers[6] = 0xe ^ 0x21 ^ (0x2f ^ 0xa);
      numbers[7] = 0xbc ^ 0xb4;
      numbers[8] = 0x8c ^ 0xb1 ^ (0x94 ^ 0xaf);
      numbers[9] = 0x9b ^ 0x92;
      numbers[10] = 0x3e ^ 0x68 ^ (0x2c ^ 0x7d);
      numbers[11] = 0x6e ^ 0x65;
      numbers[12] = 0x20 ^ 0x2c;
      numbers[13] = 0x2d ^ 0x20;
   }

   private static void initStrings() {
      // The array is sized by numbers[13], and the slots at numbers[0] through numbers[12] are
      // each written once below. Three decoders are used, chosen per slot.
      strings = new String[numbers[13]];
      strings[numbers[0]] = decryptDes("", "");
      strings[numbers[1]] = decryptXor("", "");
      strings[numbers[2]] = decryptXor("", "");
      strings[numbers[3]] = decryptDes("", "");
      strings[numbers[4]] = decryptXor("", "");
      strings[numbers[5]] = decryptXor("", "");
      strings[numbers[8]] = decryptXor("", "");
      strings[numbers[10]] = decryptXor("", "");
      strings[numbers[7]] = decryptDes("", "");
      strings[numbers[9]] = decryptCipher("", "");
      strings[numbers[6]] = decryptDes("", "");
      strings[numbers[11]] = decryptDes("", "");
      strings[numbers[12]] = decryptDes("", "");
   }

   private static void initCallTargets() {
      // Ten slots are filled, each copied from a decoded string. Slots left unassigned stay null,
      // and bootstrap would fail on them with a caught exception.
      callTargets = new String[numbers[6]];
      callTargets[numbers[2]] = strings[numbers[3]];
      callTargets[numbers[7]] = strings[numbers[4]];
      callTargets[numbers[5]] = strings[numbers[5]];
      callTargets[numbers[3]] = strings[numbers[8]];
      callTargets[numbers[9]] = strings[numbers[10]];
      callTargets[numbers[10]] = strings[numbers[7]];
      callTargets[numbers[0]] = strings[numbers[9]];
      callTargets[numbers[8]] = strings[numbers[6]];
      callTargets[numbers[1]] = strings[numbers[11]];
      callTargets[numbers[4]] = strings[numbers[12]];
      // Sized by numbers[0], and no entries are assigned in this class.
      fieldTypes = new Class[numbers[0]];
   }

   /**
    * Derives a DES key from the digest of the key's UTF-8 bytes. Arrays.copyOf cuts or zero-pads
    * that digest to numbers[7] bytes. The Base64-decoded input is then decrypted and read as
    * UTF-8.
    */
   private static String decryptDes(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
            .digest(key.getBytes(StandardCharsets.UTF_8)), numbers[7]), "DES");
         Cipher des = Cipher.getInstance("DES");
         // numbers[2] is 2, the value Cipher uses for decrypt mode.
         des.init(numbers[2], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
            StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Every failure is swallowed after printing the trace. The caller then stores null in its
         // table slot.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input to UTF-8 text, then XORs each char with the key char at the same
    * position, cycling through the key. With a three-char key, the fifth char (index 4) uses key
    * char 4 % 3 = 1.
    */
   private static String decryptXor(String obj, String key) {
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // keyIndex and index always advance together, so keyIndex only exists to feed the modulo.
      int keyIndex = numbers[0];
      char[] cs = obj.toCharArray();
      int length = cs.length;
      int index = numbers[0];
      while (index < length) {
         char c = cs[index];
         sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
         index++;
      }
      return String.valueOf(sb);
   }

   /**
    * Works like decryptDes, but the full digest is used as the key with no length cut, and the
    * algorithm names come from the literals.
    */
   private static String decryptCipher(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
            .digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(numbers[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
            StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // Resolves an encoded call target (class, name, descriptor, kind) into a constant call site.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type)
         throws NoSuchMethodException, IllegalAccessException {
      try {
         // Each descriptor string is split on strings[numbers[2]]. Parts 0 and 1 are owner and
         // member name, and part 3 is read only for its length.
         String[] parts = callTargets[Integer.parseInt(index)].split(strings[numbers[2]]);
         Class<?> owner = Class.forName(parts[numbers[0]]);
         String name = parts[numbers[1]];
         MethodHandle handle = null;
         // The kind is the length of the fourth part. For example, "xx" has length 2 and takes
         // findVirtual, "x" takes findStatic, and "xxx" takes findGetter.
         int kind = parts[numbers[3]].length();
         if (kind <= numbers[2]) {
            // Only method kinds parse part 2 as a JVM descriptor. It is resolved with this class's
            // loader so that plugin classes are visible.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[numbers[2]], WarnCommand.class.getClassLoader());
            if (kind == numbers[2]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }
         } else {
            // Field kinds instead treat part 2 as a decimal index into fieldTypes.
            Class fieldType = fieldTypes[Integer.parseInt(parts[numbers[2]])];
            if (kind == numbers[3]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == numbers[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == numbers[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // The handle is wrapped as a ConstantCallSite, so its target never changes after linking.
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         // Any failure returns null. Linkage.site rejects a non-CallSite result, so callers see a
         // BootstrapMethodError rather than a null target.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Every call* helper follows this pattern: read its own cell, link through site only if the
    * cell is empty, store the outcome with keep, then invoke the target with invokeExact. Cell 0
    * belongs to the help call.
    */
   private static void callShowHelp(CommandHelp help) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The MethodType passed here must match the argument and return types of the
            // invokeExact call below exactly. Otherwise site throws WrongMethodTypeException.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
         } catch (LinkageError error) {
            // A link failure is stored instead of the site, so later calls rethrow it through
            // get() without trying to link again.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(help);
      } catch (Throwable thrown) {
         // pass rethrows the throwable unchanged, including checked ones, instead of wrapping it.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Looks up and caches, in cell 1, the static bootstrap method handle that every other cell
    * links through. Reflective failures are converted into LinkageErrors first, so that they can
    * be stored.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               1,
               MethodHandles.lookup().findStatic(WarnCommand.class, "", bootstrapType()),
               null
            );
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // The order Lookup, String, MethodType matches the arguments that site forwards: the lookup,
      // the name, and the expected type.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType helpType() {
      Class<?>[] parameters = {CommandHelp.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static APIPlayer callGetPlayer(CloudBasedCore core, Object sender) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         // The cast to APIPlayer and the argument types (CloudBasedCore, Object) are what
         // invokeExact checks against getPlayerType().
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType getPlayerType() {
      Class<?>[] parameters = {CloudBasedCore.class, Object.class};
      return MethodType.methodType(APIPlayer.class, parameters);
   }

   private static CloudBasedCore callGetCore() {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         // Takes no arguments, matching coreType(), which has an empty parameter list.
         return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType coreType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(CloudBasedCore.class, parameters);
   }

   private static boolean callIsEmpty(String text) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isEmptyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         // The cast to primitive boolean keeps the call type equal to isEmptyType(). Casting to
         // Boolean would fail at invocation.
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType isEmptyType() {
      Class<?>[] parameters = {String.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   private static String callToString(StringBuilder builder) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         // Cells 5, 9, 11 and 15 all use toStringType, but each links its own descriptor through
         // its own cell.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType toStringType() {
      Class<?>[] parameters = {StringBuilder.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static StringBuilder callAppendSeparator(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         // The returned builder is ignored in onCreate; only the call's effect on the builder is
         // used there.
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType appendType() {
      Class<?>[] parameters = {StringBuilder.class, String.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   private static StringBuilder callAppendArg(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         // Shares appendType with cells 6, 12 and 13, but keeps a separate cell, so it can link to
         // a different target.
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean callIsEmptyReason(String text) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isEmptyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         // Linked independently of cell 4, although both use isEmptyType.
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String callReasonToString(StringBuilder builder) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static void callSendMessage(APIPlayer player, String message) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, message);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType sendMessageType() {
      Class<?>[] parameters = {APIPlayer.class, String.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static String callMessageToString(StringBuilder builder) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         // Converts the prefix-and-text builder built in onCreate's empty-reason branch.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder callAppendMessage(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         // Called with the builder returned by callAppendPrefix, so both appends act on the same
         // chain.
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder callAppendPrefix(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String callGetPrefix(APIPlayer player) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", prefixType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         // The result is passed straight into callAppendPrefix as the text argument.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType prefixType() {
      Class<?>[] parameters = {APIPlayer.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String callReasonString(StringBuilder builder) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         // The resulting string is handed to the WarnCreateAction constructor as its third
         // argument.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static CloudBasedCore callGetCoreForAction() {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         // Links in its own cell 16, separate from callGetCore's cell 3, even though both use
         // coreType.
         return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Class callGetClass(Object target) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getClassType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         // The cast to raw Class matches getClassType's Class return type.
         return (Class)((CallSite)linked.get()).getTarget().invokeExact(target);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType getClassType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(Class.class, parameters);
   }

   private static void callRun(CloudBasedCore core, Runnable task) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(core, task);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType runType() {
      Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
      return MethodType.methodType(void.class, parameters);
   }

   // Holds one linked call site, or the error from linking it, per cell.
   private static final class Linkage {
      /**
       * One slot per call site: cell 0 is help, cell 1 is the bootstrap handle, and cells 2 to 18
       * belong to the remaining helpers in order.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(19);
      /**
       * Holds either a CallSite or a MethodHandle, depending on the cell. Callers cast it to what
       * they stored.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet lets only the first Linkage written to a cell stick. A racing caller whose
       * write loses gets the winner's entry back, so every caller uses the same site or the same
       * error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every access, so a cell that failed once never retries
       * linking.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The arguments are expected as the lookup, the name, then the expected MethodType.
       * arguments[2] is compared with the site's target type because invokeExact in the callers
       * needs an exact match.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors such as a LinkageError pass through unchanged, while checked and runtime
            // exceptions are wrapped in BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap whose first parameter is a Lookup and that takes at least two
            // parameters. Otherwise it throws before invoking anything.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               // The bootstrap result goes through an identity handle for the class in
               // arguments[2], which casts or checks it against that type.
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is. Otherwise the checks run in sequence, so the
         // last matching type wins, with IncompatibleClassChangeError as the fallback.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The cause is the original exception's cause when one exists, and otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Because of erasure the cast to T is unchecked, so any Throwable leaves unchanged. The
       * RuntimeException return type only lets callers write throw, and this method never returns
       * normally.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
