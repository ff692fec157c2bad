/*
 * Represents a player action that holds an acting BukkitAPIPlayer and a target APIPlayer, and
 * whose perform step does nothing. Class initialization builds three tables in a fixed order: an
 * integer table, a text table decoded by one of three decoders, and a descriptor table copied from
 * the text table. equals, hashCode, toString and the getters never touch the fields directly; each
 * goes through a link method that resolves a method handle on first use via bootstrap, which reads
 * a descriptor entry. The resolved call site, or the error from resolving it, is cached per slot
 * in Linkage.cells and reused on every later call.
 */
package net.galrevik.modules.punishment.bukkit.actions;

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

import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

/**
 * The two player fields are public and final, but the shown methods reach player values only
 * through handles linked from descriptor entries.
 */
public class CheckInventoryAction implements IModuleAction {

   /**
    * Decoded text table of 14 slots, filled by initStrings; slots 0 to 2 feed toString, slot 3 is
    * the separator bootstrap splits on, and slots 4 to 13 become descriptor entries.
    */
   private static String[] strings;
   /**
    * Ten descriptor entries, indexed by the decimal number bootstrap receives as its name
    * argument.
    */
   private static String[] descriptors;
   /**
    * Shared integer table used for array indices, sizes, the hash multiplier and the boolean
    * results of equals.
    */
   private static int[] ints;
   /**
    * Field types for field-kind descriptors, picked by the index written in the descriptor's third
    * part.
    */
   private static Class[] classes;
   public final BukkitAPIPlayer apiPlayer;
   public final APIPlayer targetApiPlayer;

   static {
      // The order matters: initStrings reads ints for its slot indices, and initDescriptors copies
      // from strings, so running either earlier would hit a null array during class
      // initialization.
      initInts();
      initStrings();
      initDescriptors();
   }

   public CheckInventoryAction(BukkitAPIPlayer apiPlayer, APIPlayer targetApiPlayer) {
      this.apiPlayer = apiPlayer;
      this.targetApiPlayer = targetApiPlayer;
   }

   /**
    * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
    * the same position modulo the key length. For example, with a three-character key the
    * character at index 4 is XORed with keyChars[1].
    */
   private static String decryptXor(String input, String key) {
      input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = ints[1];
      char[] chars = input.toCharArray();
      int length = chars.length;

      // keyIndex advances in the loop header and index in the body, and both start at ints[1],
      // which is 0, so they stay equal on every pass.
      for (int index = ints[1]; index < length; keyIndex++) {
         char current = chars[index];
         builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
         " ".length();
         " ".length();
         index++;
         " ".length();
      }

      return String.valueOf(builder);
   }

   /**
    * Derives the key by hashing the key text and keeping the first eight bytes, then decrypts the
    * Base64-decoded input. Any exception is printed and null is returned, so the matching strings
    * slot ends up null.
    */
   private static String decryptDes(String input, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(
            Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES"
         );
         Cipher cipher = Cipher.getInstance("DES");
         // ints[4] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(ints[4], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Works like decryptDes, except the whole digest is used as the key and the algorithm names
    * come from the literal arguments; failures likewise print a stack trace and yield null.
    */
   private static String decryptCipher(String input, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(ints[4], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Every one of the 14 slots, 0 through 13, is written exactly once, each by one of the three
    * decoders, with the index taken through ints.
    */
   private static void initStrings() {
      // ints[16] is 14.
      strings = new String[ints[16]];
      strings[ints[1]] = decryptDes("", "");
      strings[ints[0]] = decryptXor("", "");
      strings[ints[4]] = decryptXor("", "");
      strings[ints[5]] = decryptXor("", "");
      strings[ints[6]] = decryptCipher("", "");
      strings[ints[7]] = decryptDes("", "");
      strings[ints[9]] = decryptDes("", "");
      strings[ints[10]] = decryptDes("", "");
      strings[ints[12]] = decryptDes("", "");
      strings[ints[11]] = decryptCipher("", "");
      strings[ints[8]] = decryptCipher("", "");
      strings[ints[13]] = decryptXor("", "");
      strings[ints[14]] = decryptXor("", "");
      strings[ints[15]] = decryptXor("", "");
   }

   /**
    * Performing this action has no effect.
    */
   @Override
   public void perform() {
   }

   @Override
   public boolean equals(Object o) {
      // ints[0] is 1 and ints[1] is 0, so the returns below resolve to true and false.
      if (o == this) {
         return ints[0] != 0;
      } else if (!(o instanceof CheckInventoryAction)) {
         return ints[1] != 0;
      } else {
         CheckInventoryAction other = (CheckInventoryAction)o;
         // The slot 2 handle has type (CheckInventoryAction, Object) boolean and is invoked with
         // the other action first and this one second.
         if (!linkCanEqual(other, this)) {
            return ints[1] != 0;
         } else {
            // Player values come from the handles in slots 3 and 4, each of type
            // (CheckInventoryAction) BukkitAPIPlayer.
            Object thisApiPlayer = linkThisApiPlayer(this);
            Object otherApiPlayer = linkOtherApiPlayer(other);
            // Two null values count as a match; a null on one side only makes the actions unequal.
            if (thisApiPlayer == null) {
               if (otherApiPlayer != null) {
                  " ".length();
                  return ints[1] != 0;
               }
            } else if (!linkObjectEquals(thisApiPlayer, otherApiPlayer)) {
               return ints[1] != 0;
            }

            // The target values repeat the same null rules, using slots 6 and 7 to read the values
            // and slot 8 to compare them.
            Object thisTargetApiPlayer = linkThisTargetApiPlayer(this);
            Object otherTargetApiPlayer = linkOtherTargetApiPlayer(other);
            if (thisTargetApiPlayer == null) {
               if (otherTargetApiPlayer != null) {
                  " ".length();
                  return ints[1] != 0;
               }
            } else if (!linkTargetObjectEquals(thisTargetApiPlayer, otherTargetApiPlayer)) {
               return ints[1] != 0;
            }

            // This is reached only when both the player pair and the target pair matched.
            return ints[0] != 0;
         }
      }
   }

   /**
    * A plain instanceof test, so any subclass instance also qualifies.
    */
   public boolean canEqual(Object other) {
      return other instanceof CheckInventoryAction;
   }

   @Override
   public int hashCode() {
      // Uses the multiplier ints[2], which is 59, and starts from ints[0], which is 1; a null
      // value contributes ints[3], which is 43. With both values null the result is 1*59+43 = 102,
      // then 102*59+43 = 6061. Larger values wrap on int overflow.
      int prime = ints[2];
      int result = ints[0];
      // Slot 18 reads the player value and slot 19 hashes it.
      Object apiPlayerValue = linkHashApiPlayer(this);
      int base = result * ints[2];
      int hash;
      if (apiPlayerValue == null) {
         hash = ints[3];
         " ".length();
      } else {
         hash = linkHashObject(apiPlayerValue);
      }

      result = base + hash;
      // Slots 20 and 21 do the same for the target value.
      Object targetApiPlayerValue = linkHashTargetApiPlayer(this);
      base = result * ints[2];
      if (targetApiPlayerValue == null) {
         hash = ints[3];
         " ".length();
      } else {
         hash = linkHashTargetObject(targetApiPlayerValue);
      }

      result = base + hash;
      return result;
   }

   @Override
   public String toString() {
      // Reading from the innermost call outward: append strings[0] (slot 14), the player value
      // from slot 15 (slot 13), strings[1] (slot 12), the target value from slot 16 (slot 11),
      // strings[2] (slot 10), and finally convert to a String (slot 9).
      return linkToString(
         linkAppendString(
            linkAppendObject(
               linkAppendLiteral(
                  linkAppendValue(linkAppendLabel(new StringBuilder(), strings[ints[1]]), linkApiPlayerForToString(this)),
                  strings[ints[0]]
               ),
               linkTargetApiPlayerForToString(this)
            ),
            strings[ints[4]]
         )
      );
   }

   /**
    * Fills ints[0] through ints[16] with 1, 0, 59, 43, 2, 3, 4, 5, 10, 6, 7, 9, 8, 11, 12, 13, 14.
    */
   private static void initInts() {
      ints = new int[17];
      ints[0] = " ".length();
      ints[1] = 0;
      ints[2] = 59;
      ints[3] = 43;
      ints[4] = "  ".length();
      ints[5] = "   ".length();
      ints[6] = 4;
      ints[7] = 5;
      ints[8] = 10;
      ints[9] = 6;
      ints[10] = 7;
      ints[11] = 9;
      ints[12] = 8;
      ints[13] = 11;
      ints[14] = 12;
      ints[15] = 13;
      ints[16] = 14;
   }

   private static void initDescriptors() {
      // Ten slots, since ints[8] is 10. Slots 0 through 9 receive strings 9, 12, 4, 6, 5, 11, 10,
      // 7, 13 and 8 respectively, so every slot is filled.
      descriptors = new String[ints[8]];
      descriptors[ints[4]] = strings[ints[6]];
      descriptors[ints[6]] = strings[ints[7]];
      descriptors[ints[5]] = strings[ints[9]];
      descriptors[ints[10]] = strings[ints[10]];
      descriptors[ints[11]] = strings[ints[12]];
      descriptors[ints[1]] = strings[ints[11]];
      descriptors[ints[9]] = strings[ints[8]];
      descriptors[ints[7]] = strings[ints[13]];
      descriptors[ints[0]] = strings[ints[14]];
      descriptors[ints[12]] = strings[ints[15]];
      // Slot 0 holds BukkitAPIPlayer and slot 1 holds APIPlayer.
      classes = new Class[ints[4]];
      classes[ints[0]] = APIPlayer.class;
      classes[ints[1]] = BukkitAPIPlayer.class;
   }

   // Resolves a call site from a descriptor entry: owner, member name, signature or field type, and member kind.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         String[] parts = descriptors[Integer.parseInt(name)].split(strings[ints[5]]);
         Class owner = Class.forName(parts[ints[1]]);
         String memberName = parts[ints[0]];
         MethodHandle handle = null;
         // Length 2 means a virtual method and lengths 0 or 1 a static method; 3 is a getter, 4 a
         // static getter, 5 a setter, and any longer value a static setter.
         int kind = parts[ints[5]].length();
         if (kind <= ints[4]) {
            // The method descriptor text is resolved against this class's loader, so every type it
            // names must be visible there.
            MethodType methodType = MethodType.fromMethodDescriptorString(parts[ints[4]], CheckInventoryAction.class.getClassLoader());
            if (kind == ints[4]) {
               handle = lookup.findVirtual(owner, memberName, methodType);
            } else {
               handle = lookup.findStatic(owner, memberName, methodType);
            }

         } else {
            // For field kinds the third part is an integer index into classes rather than a type
            // descriptor.
            Class fieldType = classes[Integer.parseInt(parts[ints[4]])];
            if (kind == ints[5]) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if (kind == ints[6]) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (kind == ints[7]) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }

         // A ConstantCallSite fixes the target, so each slot binds to one member for the life of
         // the class.
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         // On any failure null is returned; Linkage.site then rejects it as not a CallSite, and
         // that error reaches the caller wrapped in a BootstrapMethodError.
         ex.printStackTrace();
         return null;
      }
   }

   // Caches each linked call site (or its linkage failure) by slot index.
   private static final class Linkage {
      /**
       * 22 slots. Slot 1 holds the bootstrap handle, and each of the other slots belongs to
       * exactly one link method.
       */
      private static final AtomicReferenceArray cells = new AtomicReferenceArray(22);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet against null means that when threads race, the first stored result wins.
       * Reading the slot back gives every caller that same site or error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      /**
       * A stored error is rethrown on each call, so a slot that failed to link fails the same way
       * every time and is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with (lookup, name, expected type). The result must be a CallSite
       * whose target type equals arguments[2]. Errors pass through unchanged, and any other
       * throwable is wrapped in a BootstrapMethodError.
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
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
       * parameters. The bootstrap result is passed through an identity handle for the class in
       * arguments[2], which checks that the result is an instance of that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as it is. Otherwise IncompatibleClassChangeError is the
       * default, replaced by IllegalAccessError, NoSuchMethodError or NoSuchFieldError to match
       * the exception type. The cause is set to the original cause, or to the exception itself
       * when it has none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      // Rethrows any throwable without it being declared.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }

   public BukkitAPIPlayer getApiPlayer() {
      // Reads the value through slot 0.
      return linkGetApiPlayer(this);
   }

   public APIPlayer getTargetApiPlayer() {
      // Reads the value through slot 17.
      return linkGetTargetApiPlayer(this);
   }

   /**
    * Every link method follows this pattern. It reads its own slot, links it once through the
    * bootstrap handle with the expected MethodType, and stores the site or the LinkageError. It
    * then invokes the target, rethrowing any throwable unchanged through Linkage.pass.
    */
   private static BukkitAPIPlayer linkGetApiPlayer(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerFromThisType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         // invokeExact needs the call's static types, including this return cast, to match the
         // handle type exactly; otherwise it throws WrongMethodTypeException.
         return (BukkitAPIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 2, expecting (CheckInventoryAction, Object) boolean.
    */
   private static boolean linkCanEqual(CheckInventoryAction action, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (boolean)callSite.getTarget().invokeExact(action, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 3, used by equals for this action's player value.
    */
   private static BukkitAPIPlayer linkThisApiPlayer(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerFromThisType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (BukkitAPIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 4, used by equals for the other action's player value; it is linked separately from slot
    * 3 even though the type is the same.
    */
   private static BukkitAPIPlayer linkOtherApiPlayer(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerFromThisType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (BukkitAPIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 5, expecting (Object, Object) boolean.
    */
   private static boolean linkObjectEquals(Object first, Object second) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectEqualsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (boolean)callSite.getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 6, used by equals for this action's target value.
    */
   private static APIPlayer linkThisTargetApiPlayer(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", targetApiPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (APIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 7, used by equals for the other action's target value.
    */
   private static APIPlayer linkOtherTargetApiPlayer(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", targetApiPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (APIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 8, which compares the target values.
    */
   private static boolean linkTargetObjectEquals(Object first, Object second) {
      Linkage linked = (Linkage)Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectEqualsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (boolean)callSite.getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 18, the player value read by hashCode.
    */
   private static BukkitAPIPlayer linkHashApiPlayer(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerFromThisType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (BukkitAPIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 19, expecting (Object) int.
    */
   private static int linkHashObject(Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (int)callSite.getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 20, the target value read by hashCode.
    */
   private static APIPlayer linkHashTargetApiPlayer(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", targetApiPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (APIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 21, which hashes the target value.
    */
   private static int linkHashTargetObject(Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (int)callSite.getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 9, the final (StringBuilder) String step of toString.
    */
   private static String linkToString(StringBuilder builder) {
      Linkage linked = (Linkage)Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (String)callSite.getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 10, the last text append in toString.
    */
   private static StringBuilder linkAppendString(StringBuilder builder, String text) {
      Linkage linked = (Linkage)Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (StringBuilder)callSite.getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 11, which appends the target value as an Object.
    */
   private static StringBuilder linkAppendObject(StringBuilder builder, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (StringBuilder)callSite.getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 12, which appends the text between the two values.
    */
   private static StringBuilder linkAppendLiteral(StringBuilder builder, String text) {
      Linkage linked = (Linkage)Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (StringBuilder)callSite.getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 13, which appends the player value as an Object.
    */
   private static StringBuilder linkAppendValue(StringBuilder builder, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (StringBuilder)callSite.getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 14, the first append, applied to the fresh builder.
    */
   private static StringBuilder linkAppendLabel(StringBuilder builder, String text) {
      Linkage linked = (Linkage)Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (StringBuilder)callSite.getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 15, the player value read by toString.
    */
   private static BukkitAPIPlayer linkApiPlayerForToString(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerFromThisType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (BukkitAPIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 16, the target value read by toString.
    */
   private static APIPlayer linkTargetApiPlayerForToString(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", targetApiPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (APIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 17, used only by getTargetApiPlayer.
    */
   private static APIPlayer linkGetTargetApiPlayer(CheckInventoryAction action) {
      Linkage linked = (Linkage)Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", targetApiPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (APIPlayer)callSite.getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * This (CheckInventoryAction) BukkitAPIPlayer type is shared by slots 0, 3, 4, 15 and 18.
    */
   private static MethodType apiPlayerFromThisType() {
      Class[] parameters = new Class[]{CheckInventoryAction.class};
      return MethodType.methodType(BukkitAPIPlayer.class, parameters);
   }

   /**
    * Caches the handle to a static method of this class found by name and bootstrapType. A
    * reflective failure is first converted to a LinkageError by Linkage.failure and stored, so
    * later calls rethrow it.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CheckInventoryAction.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the parameter and return types of bootstrap, which findStatic needs in order to
    * resolve it.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * boolean is given as Boolean.TYPE, the primitive class, so the link methods' (boolean) casts
    * match under invokeExact.
    */
   private static MethodType canEqualType() {
      Class[] parameters = new Class[]{CheckInventoryAction.class, Object.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   private static MethodType objectEqualsType() {
      Class[] parameters = new Class[]{Object.class, Object.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Shared by slots 6, 7, 16, 17 and 20.
    */
   private static MethodType targetApiPlayerType() {
      Class[] parameters = new Class[]{CheckInventoryAction.class};
      return MethodType.methodType(APIPlayer.class, parameters);
   }

   /**
    * Returns the primitive int, which the (int) casts in the hash link methods match.
    */
   private static MethodType hashType() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   private static MethodType toStringType() {
      Class[] parameters = new Class[]{StringBuilder.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Used by the three text-append slots, 10, 12 and 14.
    */
   private static MethodType appendStringType() {
      Class[] parameters = new Class[]{StringBuilder.class, String.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Used by the two value-append slots, 11 and 13.
    */
   private static MethodType appendObjectType() {
      Class[] parameters = new Class[]{StringBuilder.class, Object.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }
}
