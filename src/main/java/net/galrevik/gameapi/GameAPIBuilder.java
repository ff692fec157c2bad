/*
 * Collects a name, two strings, a list of statistic types and a map of named inventories through
 * chained setters. build() then supplies an empty list or map for whichever of those two reads
 * back null, and passes all five values to the GameAPI constructor. Every store and read goes
 * through a private helper that links a call site on first use: a static bootstrap resolves a
 * member from an encoded description table and wraps its handle in a ConstantCallSite. Linkage
 * caches each linked site, or its failure, per slot. The static initializer must build the integer
 * table first, because the other tables are indexed by it.
 */
package net.galrevik.gameapi;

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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.enums.StatisticsType;

import org.bukkit.inventory.Inventory;

public class GameAPIBuilder {
   public String name;
   public String firstString;
   public String secondString;
   public List<StatisticsType> statisticTypes;
   public HashMap<String, Inventory> defaultInventories;
   /**
    * Field types that bootstrap picks by the number in a field entry; initMethodNames puts String
    * in slot 0, HashMap in slot 1 and List in slot 2.
    */
   private static Class[] classConstants;
   /**
    * Encoded member descriptions, one per call-site index; bootstrap splits an entry on
    * stringConstants[0] into owner class, member name, a type part and a kind part.
    */
   private static String[] methodNames;
   /**
    * Filled by init when the class loads. It holds the separator plus the texts copied into
    * methodNames, and a failed decryption leaves null in its slot.
    */
   private static String[] stringConstants;
   /**
    * Small integers used as every index and size below; initIntConstants sets slots 0 to 11 to 0,
    * 1, 3, 2, 4, 5, 10, 6, 7, 9, 8, 11.
    */
   private static int[] intConstants;

   public GameAPIBuilder() {
   }

   /**
    * Stores through the call site in Linkage slot 14 and returns this so calls can be chained; the
    * other setters work the same way, each with its own slot.
    */
   public GameAPIBuilder setName(String name) {
      linkSetName(this, name);
      return this;
   }

   public GameAPIBuilder setFirstString(String firstString) {
      linkSetFirstString(this, firstString);
      return this;
   }

   public GameAPIBuilder setSecondString(String secondString) {
      linkSetSecondString(this, secondString);
      return this;
   }

   /**
    * Uses slot 13, a different cell from the slot-3 list setter that build() calls, so each is
    * linked and cached on its own.
    */
   public GameAPIBuilder setStatisticTypes(List<StatisticsType> statisticsTypes) {
      linkSetStatisticTypesAgain(this, statisticsTypes);
      return this;
   }

   public GameAPIBuilder setDefaultInventories(HashMap<String, Inventory> defaultInventories) {
      // Slot 0 here, while build() stores a replacement map through slot 5.
      linkSetDefaultInventoriesAgain(this, defaultInventories);
      return this;
   }

   /**
    * Reads the list and map back through slots 2 and 4. If either is null, for example because its
    * setter was never called or was given null, a fresh empty ArrayList or HashMap is stored
    * first, so GameAPI never gets null for those two. The final reads use slots 9 and 10.
    */
   public GameAPI build() {
      if(linkGetStatisticTypesAgain(this) == null) {
         linkSetStatisticTypes(this, new ArrayList());
      }

      if(linkGetDefaultInventoriesAgain(this) == null) {
         linkSetDefaultInventories(this, new HashMap());
      }

      return new GameAPI(linkGetName(this), linkGetFirstString(this), linkGetSecondString(this), linkGetStatisticTypes(this), linkGetDefaultInventories(this));
   }

   /**
    * Hashes the UTF-8 key with MessageDigest to get the key bytes, Base64-decodes the text and
    * runs the cipher in mode intConstants[3], which is 2, the value of Cipher.DECRYPT_MODE. Any
    * failure is printed and yields null instead of an exception.
    */
   private static String decryptCipher(String text, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConstants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Same steps as decryptCipher but with DES, and the digest is cut to intConstants[10], that is
    * 8 bytes, the length of a DES key.
    */
   private static String decryptDes(String text, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(intConstants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * The first call links slot 14 by running the bootstrap with the string setter type. A
    * LinkageError is cached in place of a site, so every later call rethrows it without relinking.
    */
   private static void linkSetName(GameAPIBuilder builder, String value) {
      Linkage linked = Linkage.cells.get(14);
      if(linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      // invokeExact needs the static call types to match (GameAPIBuilder, String)void exactly,
      // which linkSite has already checked against the target type. Anything thrown, checked or
      // not, is rethrown unchanged by Linkage.pass.
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Getter counterpart of linkSetName, cached in slot 6; the String cast fixes the return type
    * that invokeExact matches.
    */
   private static String linkGetName(GameAPIBuilder builder) {
      Linkage linked = Linkage.cells.get(6);
      if(linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme as linkSetName, cached in slot 12.
    */
   private static void linkSetFirstString(GameAPIBuilder builder, String value) {
      Linkage linked = Linkage.cells.get(12);
      if(linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * String getter type, slot 7.
    */
   private static String linkGetFirstString(GameAPIBuilder builder) {
      Linkage linked = Linkage.cells.get(7);
      if(linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * String setter type, slot 11.
    */
   private static void linkSetSecondString(GameAPIBuilder builder, String value) {
      Linkage linked = Linkage.cells.get(11);
      if(linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * String getter type, slot 8.
    */
   private static String linkGetSecondString(GameAPIBuilder builder) {
      Linkage linked = Linkage.cells.get(8);
      if(linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * List setter type, slot 3; only build() calls it, to replace a null list.
    */
   private static void linkSetStatisticTypes(GameAPIBuilder builder, List value) {
      Linkage linked = Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", listSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * List getter type, slot 9; used for build's final read.
    */
   private static List linkGetStatisticTypes(GameAPIBuilder builder) {
      Linkage linked = Linkage.cells.get(9);
      if(linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", listGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * List setter type, slot 13; reached from the public setStatisticTypes.
    */
   private static void linkSetStatisticTypesAgain(GameAPIBuilder builder, List value) {
      Linkage linked = Linkage.cells.get(13);
      if(linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", listSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * List getter type, slot 2; used for build's null check.
    */
   private static List linkGetStatisticTypesAgain(GameAPIBuilder builder) {
      Linkage linked = Linkage.cells.get(2);
      if(linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", listGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (List)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Map setter type, slot 5; only build() calls it, to replace a null map.
    */
   private static void linkSetDefaultInventories(GameAPIBuilder builder, HashMap value) {
      Linkage linked = Linkage.cells.get(5);
      if(linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", mapSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Map getter type, slot 10; used for build's final read.
    */
   private static HashMap linkGetDefaultInventories(GameAPIBuilder builder) {
      Linkage linked = Linkage.cells.get(10);
      if(linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", mapGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (HashMap)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Map setter type, slot 0; reached from the public setDefaultInventories.
    */
   private static void linkSetDefaultInventoriesAgain(GameAPIBuilder builder, HashMap value) {
      Linkage linked = Linkage.cells.get(0);
      if(linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", mapSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Map getter type, slot 4; used for build's null check.
    */
   private static HashMap linkGetDefaultInventoriesAgain(GameAPIBuilder builder) {
      Linkage linked = Linkage.cells.get(4);
      if(linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", mapGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (HashMap)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 1 caches the handle to the static bootstrap, found by reflection with bootstrapType.
    * Because get() throws a cached error, a failed lookup also surfaces inside each helper's try
    * block and is cached in that helper's slot too.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if(linked == null) {
         try {
            // A ReflectiveOperationException is turned into the matching LinkageError by
            // Linkage.failure, so the helpers only need to catch LinkageError.
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(GameAPIBuilder.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Must match the parameters linkSite passes to the bootstrap: lookup, name, then the
      // expected MethodType.
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType stringSetterType() {
      // Each of these type builders gives the exact type a helper's invokeExact uses; linkSite
      // rejects a site whose target type differs.
      return MethodType.methodType(Void.TYPE, new Class[]{GameAPIBuilder.class, String.class});
   }

   private static MethodType stringGetterType() {
      return MethodType.methodType(String.class, new Class[]{GameAPIBuilder.class});
   }

   private static MethodType listSetterType() {
      return MethodType.methodType(Void.TYPE, new Class[]{GameAPIBuilder.class, List.class});
   }

   private static MethodType listGetterType() {
      return MethodType.methodType(List.class, new Class[]{GameAPIBuilder.class});
   }

   private static MethodType mapSetterType() {
      return MethodType.methodType(Void.TYPE, new Class[]{GameAPIBuilder.class, HashMap.class});
   }

   private static MethodType mapGetterType() {
      return MethodType.methodType(HashMap.class, new Class[]{GameAPIBuilder.class});
   }

   // Resolves the method or field handle described by the encoded entry at the given index.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The name argument is parsed as an index into methodNames and the entry is split on
         // stringConstants[0]. Part 0 names the owner class, part 1 the member, part 2 holds a
         // method descriptor or a classConstants index, and the length of part 3 picks the kind of
         // handle.
         String[] parts = methodNames[Integer.parseInt(index)].split(stringConstants[intConstants[0]]);
         Class owner = Class.forName(parts[intConstants[0]]);
         String memberName = parts[intConstants[1]];
         MethodHandle handle = null;
         // The kind compares against resolved numbers: 0 or 1 gives a static method, 2 a virtual
         // method, 3 an instance getter, 4 a static getter, 5 an instance setter, and 6 or more a
         // static setter.
         int kind = parts[intConstants[2]].length();
         if(kind <= intConstants[3]) {
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible from there.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], GameAPIBuilder.class.getClassLoader());
            if(kind == intConstants[3]) {
               handle = lookup.findVirtual(owner, memberName, descriptor);
            } else {
               handle = lookup.findStatic(owner, memberName, descriptor);
            }
         } else {
            // For fields, part 2 is a number; for example "2" selects List.class and "1" selects
            // HashMap.class.
            Class fieldType = classConstants[Integer.parseInt(parts[intConstants[3]])];
            if(kind == intConstants[2]) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if(kind == intConstants[4]) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if(kind == intConstants[5]) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }

         // A ConstantCallSite keeps this handle permanently, which fits the one-time caching in
         // Linkage.
         return new ConstantCallSite(handle);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the text, then XORs each character with the key character at the same position
    * modulo the key length, so a key "ab" is applied as a, b, a, b and so on. Applying the same
    * key again restores the input.
    */
   private static String decodeXor(String text, String key) {
      text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intConstants[0];
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int index = intConstants[0]; index < length; ++index) {
         char current = chars[index];
         builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(builder);
   }

   static {
      // Order matters: init and initMethodNames index through intConstants, and initMethodNames
      // copies from stringConstants, so running either earlier would dereference a null array.
      initIntConstants();
      init();
      initMethodNames();
   }

   private static void init() {
      // intConstants[11] is 11. The eleven assignments below resolve to the distinct slots 0 to
      // 10, so every slot is written once.
      stringConstants = new String[intConstants[11]];
      stringConstants[intConstants[0]] = decryptCipher("", "");
      stringConstants[intConstants[1]] = decryptCipher("", "");
      stringConstants[intConstants[3]] = decryptDes("", "");
      stringConstants[intConstants[2]] = decryptDes("", "");
      stringConstants[intConstants[4]] = decryptDes("", "");
      stringConstants[intConstants[5]] = decryptDes("", "");
      stringConstants[intConstants[7]] = decryptCipher("", "");
      stringConstants[intConstants[8]] = decodeXor("", "");
      stringConstants[intConstants[10]] = decodeXor("", "");
      stringConstants[intConstants[9]] = decryptCipher("", "");
      stringConstants[intConstants[6]] = decryptCipher("", "");
   }

   private static void initMethodNames() {
      // intConstants[6] is 10, and each of the ten slots receives an entry. stringConstants[0] is
      // not copied because it is the separator that bootstrap splits on.
      methodNames = new String[intConstants[6]];
      methodNames[intConstants[7]] = stringConstants[intConstants[1]];
      methodNames[intConstants[5]] = stringConstants[intConstants[3]];
      methodNames[intConstants[1]] = stringConstants[intConstants[2]];
      methodNames[intConstants[0]] = stringConstants[intConstants[4]];
      methodNames[intConstants[4]] = stringConstants[intConstants[5]];
      methodNames[intConstants[8]] = stringConstants[intConstants[7]];
      methodNames[intConstants[3]] = stringConstants[intConstants[8]];
      methodNames[intConstants[9]] = stringConstants[intConstants[10]];
      methodNames[intConstants[10]] = stringConstants[intConstants[9]];
      methodNames[intConstants[2]] = stringConstants[intConstants[6]];
      // intConstants[2] is 3, giving one entry for each field-type number a field description can
      // carry.
      classConstants = new Class[intConstants[2]];
      classConstants[intConstants[3]] = List.class;
      classConstants[intConstants[0]] = String.class;
      classConstants[intConstants[1]] = HashMap.class;
   }

   private static void initIntConstants() {
      intConstants = new int[12];
      // Both XORs give 63, and 63 & ~63 is 0.
      intConstants[0] = (166 ^ 153) & ~(30 ^ 33);
      // String lengths give 1, 3 and 2 for slots 1 to 3.
      intConstants[1] = " ".length();
      intConstants[2] = "   ".length();
      intConstants[3] = "  ".length();
      intConstants[4] = 49 ^ 17 ^ (190 ^ 154);
      // Since + binds tighter than ^, this is 193 ^ 196, which is 5; the next line is likewise 152
      // ^ 146, which is 10.
      intConstants[5] = 34 + 15 - -12 + 132 ^ 106 + 148 - 156 + 98;
      intConstants[6] = 76 + 15 - -28 + 33 ^ 78 + 106 - 61 + 23;
      intConstants[7] = 161 ^ 167;
      intConstants[8] = 141 ^ 138;
      intConstants[9] = 57 ^ 48;
      intConstants[10] = 161 ^ 193 ^ (250 ^ 146);
      intConstants[11] = 163 ^ 168;
   }

   // Caches each linked call site or its linkage failure per index.
   private static final class Linkage {
      /**
       * Fifteen cells, one for each of the fourteen linking helpers plus slot 1 for the bootstrap
       * handle. A cell stays null until its first link attempt.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(15);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Throws the stored error each time, so a failed link fails every later call the same way.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * compareAndSet only fills an empty cell. A thread that loses the race drops its own entry
       * and returns the winner's, so all callers share one site or one error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Invokes the bootstrap with lookup, name and type, then checks that the result is a
       * CallSite whose target type equals that type. Errors pass through unchanged, and any other
       * throwable is wrapped in BootstrapMethodError.
       */
      static Object linkSite(MethodHandle bootstrap, Object ... arguments) {
         Object made;
         try {
            made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            CallSite site = (CallSite)made;
            if(!site.getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return made;
      }

      /**
       * Accepts only a bootstrap with at least two parameters and Lookup first. Its result goes
       * through an identity handle for the Class given as the third argument, which casts or
       * unboxes it to that type.
       */
      static Object linkConstant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Class type = (Class)arguments[2];
               return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise the later checks override the earlier
       * ones, so the most specific matching error wins, with the original cause, or the exception
       * itself, attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
