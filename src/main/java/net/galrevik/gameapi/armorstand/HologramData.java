/*
 * Holds a location, an array of text lines, an interact flag and a player callback, and turns them
 * into a Hologram through build(). The public getters, build(), equals, hashCode and toString get
 * their values and run their calls through method handles rather than naming fields or methods
 * directly. Each private helper links a call site once through the bootstrap method, which builds
 * a handle from an owner, member name and kind taken from bootstrapEntries. The helper then caches
 * that site, or the linkage error it raised, in its own slot of Linkage.cells. The static
 * initializer must fill numbers, then strings, then bootstrapEntries and fieldTypes, because each
 * table is sized or filled from the one before it.
 */
package net.galrevik.gameapi.armorstand;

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
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Location;

public class HologramData {
   /**
    * Assigned once in the constructor; the rest of the class gets a Location for an instance
    * through call sites of type (HologramData)Location instead of naming this field.
    */
   public final Location location;
   /**
    * Stores the caller's array reference as given, so later changes the caller makes to that array
    * show in this object.
    */
   public final String[] lines;
   public final boolean registerInteract;
   public final Consumer<BukkitAPIPlayer> onInteract;
   /**
    * Field types the bootstrap picks by number for getter and setter entries: 0 is Location, 1 is
    * String[], 2 is boolean and 3 is Consumer.
    */
   private static Class[] fieldTypes;
   /**
    * Twenty descriptors, indexed by the call-site name the bootstrap parses as a number; each is
    * split on strings[5] into owner class name, member name, method descriptor or fieldTypes
    * index, and a kind marker whose length selects the lookup.
    */
   private static String[] bootstrapEntries;
   /**
    * Twenty-six texts: slots 0 to 4 are the literal pieces toString places around the field
    * values, slot 5 is the separator for bootstrapEntries, and slots 6 to 25 are copied into
    * bootstrapEntries.
    */
   private static String[] strings;
   /**
    * Integer table read instead of literals; most slots hold small indices, while slots 2 to 5
    * hold the hash constants 59, 79, 97 and 43 that hashCode uses.
    */
   private static int[] numbers;

   static {
      // numbers has to exist first, because initStrings sizes and indexes its array from it and
      // the decoders read it too; initBootstrapEntries copies from strings, so it has to run last.
      initNumbers();
      initStrings();
      initBootstrapEntries();
   }

   /**
    * Performs no validation, so a null location, lines array or callback is stored as is; equals
    * and hashCode give null location and callback their own branches.
    */
   public HologramData(Location location, String[] lines, boolean registerInteract, Consumer<BukkitAPIPlayer> onInteract) {
      this.location = location;
      this.lines = lines;
      this.registerInteract = registerInteract;
      this.onInteract = onInteract;
   }

   /**
    * Creates the Hologram from the values the sites in cells 0 and 2 return, then hands it the
    * flag and the callback through the setter-typed sites in cells 3 and 5. The Hologram has to be
    * built first, because both setter sites take it as their first argument.
    */
   public Hologram build() {
      Hologram hologram = new Hologram(readLocation(this), readLines(this));
      applyRegisterInteract(hologram, readRegisterInteract(this));
      configureOnInteract(hologram, readOnInteract(this));
      return hologram;
   }

   /**
    * Uses cell 7, not cell 6 that build() links, so the getter and build() each link their own
    * site even though both sites have the type (HologramData)Consumer.
    */
   public Consumer<BukkitAPIPlayer> getOnInteract() {
      return readOnInteractForGetter(this);
   }

   /**
    * Reads through cell 20, separate from the cells build(), equals, hashCode and toString use for
    * the same type of value.
    */
   public boolean isRegisterInteract() {
      return readRegisterInteractForGetter(this);
   }

   /**
    * Reads through cell 28, which is linked the first time this getter runs.
    */
   public Location getLocation() {
      return readLocationForGetter(this);
   }

   /**
    * Returns whatever array the site in cell 29 yields; nothing here copies it.
    */
   public String[] getLines() {
      return readLinesForGetter(this);
   }

   @Override
   public boolean equals(Object o) {
      // numbers[0] is 1 and numbers[1] is 0, so the returns below evaluate to true and false; an
      // identical reference counts as equal without any field being read.
      if (o == this) {
         return numbers[0] != 0;
      } else if (!(o instanceof HologramData)) {
         return numbers[1] != 0;
      } else {
         HologramData other = (HologramData) o;
         // The (HologramData, Object)boolean site in cell 8 is invoked with the other instance
         // first and this one second, so the other side decides whether it accepts this one; a
         // false result ends the comparison before any value is read.
         if (!equalsData(other, this)) {
            return numbers[1] != 0;
         } else if (readThisRegisterInteract(this) != readOtherRegisterInteract(other)) {
            return numbers[1] != 0;
         } else {
            // Location and callback are compared null-safely: both null counts as a match and one
            // null as a mismatch. Otherwise the (Object, Object)boolean sites in cells 13 and 19
            // decide, called with this side's value first.
            Object thisLocation = readThisLocation(this);
            Object otherLocation = readOtherLocation(other);
            if (thisLocation == null) {
               if (otherLocation != null) {
                  return numbers[1] != 0;
               }
            } else if (!objectsEqualLocation(thisLocation, otherLocation)) {
               return numbers[1] != 0;
            }

            // Both arrays are read through separate cells, 15 and 16, then compared by the
            // (Object[], Object[])boolean site in cell 14 with this side's array first.
            if (!arraysEqual(readThisLines(this), readOtherLines(other))) {
               return numbers[1] != 0;
            } else {
               Object thisOnInteract = readThisOnInteract(this);
               Object otherOnInteract = readOtherOnInteract(other);
               if (thisOnInteract == null) {
                  if (otherOnInteract != null) {
                     return numbers[1] != 0;
                  }
               } else if (!objectsEqualOnInteract(thisOnInteract, otherOnInteract)) {
                  return numbers[1] != 0;
               }

               // Reached only when the flag, location, lines and callback all matched.
               return numbers[0] != 0;
            }
         }
      }
   }

   /**
    * Plain type test with no call site, so instances of subclasses of HologramData also pass.
    */
   public boolean canEqual(Object other) {
      return other instanceof HologramData;
   }

   @Override
   public int hashCode() {
      // Starts from 1 and, for each value, multiplies by 59 before adding its term: 79 or 97 for a
      // true or false flag, and 43 for a null location or callback. Non-null values are hashed by
      // the (Object)int sites in cells 23 and 27, and the lines by the (Object[])int site in cell
      // 24. Example: a true flag and a null location give 1*59+79 = 138, then 138*59+43 = 8185;
      // later steps wrap on int overflow.
      int PRIME = numbers[2];
      int result = numbers[0];
      result = result * numbers[2] + (readRegisterInteractForHash(this) ? numbers[3] : numbers[4]);
      Object location = readLocationForHash(this);
      result = result * numbers[2] + (location == null ? numbers[5] : hashLocation(location));
      // Unlike location and callback, the lines array goes to its hash site without a null check
      // here.
      result = result * numbers[2] + hashLines(readLinesForHash(this));
      Object onInteract = readOnInteractForHash(this);
      result = result * numbers[2] + (onInteract == null ? numbers[5] : hashOnInteract(onInteract));
      return result;
   }

   @Override
   public String toString() {
      // The nested calls run innermost first, so the text reads: strings[0], location, strings[1],
      // the lines text from the (Object[])String site in cell 41, strings[2], the flag,
      // strings[3], the callback, strings[4]. Each append uses its own cell from 31 to 39, and
      // cell 30 turns the builder into the returned String.
      return builderToString(appendText5(appendOnInteract(appendText4(appendRegisterInteract(appendText3(
            appendLines(appendText2(appendLocation(appendText1(new StringBuilder(),
                  strings[numbers[1]]), readLocationForString(this)), strings[numbers[0]]),
                  linesToString(readLinesForString(this))), strings[numbers[6]]), readRegisterInteractForString(this)),
            strings[numbers[7]]), readOnInteractForString(this)), strings[numbers[8]]));
   }

   // Index table used in place of integer literals throughout the class.
   private static void initNumbers() {
      // Thirty-one slots; initStrings sizes its array from slot 30 (26), and initBootstrapEntries
      // sizes its arrays from slot 10 (20) and slot 8 (4), so changing those values resizes the
      // tables.
      numbers = new int[31];
      numbers[0] = 1;
      numbers[1] = 0;
      numbers[2] = 59;
      numbers[3] = 79;
      numbers[4] = 97;
      numbers[5] = 43;
      numbers[6] = 2;
      numbers[7] = 3;
      numbers[8] = 4;
      numbers[9] = 5;
      numbers[10] = 20;
      numbers[11] = 6;
      numbers[12] = 7;
      numbers[13] = 9;
      numbers[14] = 8;
      numbers[15] = 19;
      numbers[16] = 15;
      numbers[17] = 10;
      numbers[18] = 11;
      numbers[19] = 12;
      numbers[20] = 13;
      numbers[21] = 14;
      numbers[22] = 18;
      numbers[23] = 16;
      numbers[24] = 17;
      numbers[25] = 21;
      numbers[26] = 22;
      numbers[27] = 23;
      numbers[28] = 24;
      numbers[29] = 25;
      numbers[30] = 26;
   }

   private static void initStrings() {
      // Each assignment lands in a distinct slot, and together they fill all 26 slots from 0 to
      // 25. A failing decodeCipher or decodeDes call prints its stack trace and leaves null in its
      // slot.
      strings = new String[numbers[30]];
      strings[numbers[1]] = decodeDes("", "");
      strings[numbers[0]] = decodeCipher("", "");
      strings[numbers[6]] = decodeXor("", "");
      strings[numbers[7]] = decodeDes("", "");
      strings[numbers[8]] = decodeCipher("", "");
      strings[numbers[9]] = decodeCipher("", "");
      strings[numbers[11]] = decodeDes("", "");
      strings[numbers[12]] = decodeCipher("", "");
      strings[numbers[14]] = decodeDes("", "");
      strings[numbers[13]] = decodeCipher("", "");
      strings[numbers[17]] = decodeXor("", "");
      strings[numbers[18]] = decodeXor("", "");
      strings[numbers[19]] = decodeDes("", "");
      strings[numbers[20]] = decodeDes("", "");
      strings[numbers[21]] = decodeXor("", "");
      strings[numbers[16]] = decodeCipher("", "");
      strings[numbers[23]] = decodeDes("", "");
      strings[numbers[24]] = decodeDes("", "");
      strings[numbers[22]] = decodeCipher("", "");
      strings[numbers[15]] = decodeXor("", "");
      strings[numbers[10]] = decodeCipher("", "");
      strings[numbers[25]] = decodeDes("", "");
      strings[numbers[26]] = decodeCipher("", "");
      strings[numbers[27]] = decodeDes("", "");
      strings[numbers[28]] = decodeCipher("", "");
      strings[numbers[29]] = decodeXor("", "");
   }

   // Bootstrap descriptors (owner, name, descriptor or field type index, kind) and the field types they refer to.
   private static void initBootstrapEntries() {
      // The twenty assignments fill slots 0 to 19 once each from strings 6 to 25 in a shuffled
      // order, so an entry's index does not match the string slot it was copied from.
      bootstrapEntries = new String[numbers[10]];
      bootstrapEntries[numbers[1]] = strings[numbers[11]];
      bootstrapEntries[numbers[7]] = strings[numbers[12]];
      bootstrapEntries[numbers[13]] = strings[numbers[14]];
      bootstrapEntries[numbers[15]] = strings[numbers[13]];
      bootstrapEntries[numbers[16]] = strings[numbers[17]];
      bootstrapEntries[numbers[17]] = strings[numbers[18]];
      bootstrapEntries[numbers[12]] = strings[numbers[19]];
      bootstrapEntries[numbers[18]] = strings[numbers[20]];
      bootstrapEntries[numbers[11]] = strings[numbers[21]];
      bootstrapEntries[numbers[20]] = strings[numbers[16]];
      bootstrapEntries[numbers[22]] = strings[numbers[23]];
      bootstrapEntries[numbers[6]] = strings[numbers[24]];
      bootstrapEntries[numbers[9]] = strings[numbers[22]];
      bootstrapEntries[numbers[24]] = strings[numbers[15]];
      bootstrapEntries[numbers[19]] = strings[numbers[10]];
      bootstrapEntries[numbers[21]] = strings[numbers[25]];
      bootstrapEntries[numbers[23]] = strings[numbers[26]];
      bootstrapEntries[numbers[14]] = strings[numbers[27]];
      bootstrapEntries[numbers[0]] = strings[numbers[28]];
      bootstrapEntries[numbers[8]] = strings[numbers[29]];
      // Only four slots; a getter or setter entry whose type index falls outside 0 to 3 makes the
      // bootstrap's array access throw, and the bootstrap reports that by printing it and
      // returning null.
      fieldTypes = new Class[numbers[8]];
      fieldTypes[numbers[1]] = Location.class;
      fieldTypes[numbers[6]] = boolean.class;
      fieldTypes[numbers[0]] = String[].class;
      fieldTypes[numbers[7]] = Consumer.class;
   }

   /**
    * Base64-decodes the input and decrypts it with a key made from the digest of the key text; the
    * mode numbers[6] is 2, the value of Cipher.DECRYPT_MODE. Any exception, including a malformed
    * Base64 payload, is printed and turned into a null result instead of propagating, so static
    * initialization goes on.
    */
   private static String decodeCipher(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(numbers[6], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Same flow as decodeCipher but with a DES key: Arrays.copyOf fits the digest to the 8 bytes
    * (numbers[14]) a DES key spec needs, keeping only the first 8 bytes of a longer digest and
    * zero-padding a shorter one.
    */
   private static String decodeDes(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
               .digest(key.getBytes(StandardCharsets.UTF_8)), numbers[14]), "DES");
         Cipher des = Cipher.getInstance("DES");
         des.init(numbers[6], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input, reads the bytes as UTF-8, then XORs each character with the key
    * character at its index modulo the key length, so the key repeats: with a 3-character key,
    * characters 0 to 4 use key positions 0, 1, 2, 0, 1. Unlike the cipher decoders it has no
    * catch, so a malformed payload throws out of the static initializer as an
    * ExceptionInInitializerError.
    */
   private static String decodeXor(String obj, String key) {
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = numbers[1];
      char[] chars = obj.toCharArray();
      int length = chars.length;
      int index = numbers[1];

      while (index < length) {
         char c = chars[index];
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
         index++;
      }

      return String.valueOf(builder);
   }

   // Bootstrap for the call sites below; resolved by name through resolveBootstrap().
   private static CallSite lllIlIllIlIII(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      // Parses the call-site name as an index into bootstrapEntries, splits that entry, and loads
      // parts[0] with Class.forName. The length of parts[3] picks the lookup. A length of 2 or
      // less means a method with parts[2] as its descriptor: virtual at exactly 2, static below 2.
      // Lengths 3, 4 and 5 mean instance getter, static getter and instance setter, and any longer
      // marker means a static setter, each typed by fieldTypes[parts[2]].
      try {
         // strings[5] separates the parts of every entry; an entry with fewer than four parts
         // fails at parts[3] and ends in the printed-and-null path below.
         String[] parts = bootstrapEntries[Integer.parseInt(index)].split(strings[numbers[9]]);
         Class<?> owner = Class.forName(parts[numbers[1]]);
         String name = parts[numbers[0]];
         MethodHandle handle = null;
         // Example: a marker of length 4 skips the method branch, parses parts[2] as a fieldTypes
         // index and builds a static getter handle that takes no arguments.
         int kind = parts[numbers[7]].length();
         if (kind <= numbers[6]) {
            // Descriptors are resolved with this class's loader, so each type they name must be
            // visible to it.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[numbers[6]], HologramData.class.getClassLoader());
            if (kind == numbers[6]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }

         } else {
            Class fieldType = fieldTypes[Integer.parseInt(parts[numbers[6]])];
            if (kind == numbers[7]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == numbers[8]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == numbers[9]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // The handle does not change once linked, so a ConstantCallSite is enough. On any
         // exception the stack trace is printed and null is returned, which linkSite rejects
         // because null is not a CallSite.
         return new ConstantCallSite(handle);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // Each helper below links its call site lazily through the bootstrap and caches it in Linkage.cells.
   private static Location readLocation(HologramData data) {
      // Cell 0 caches the linked site for the type (HologramData)Location, and a null cell means
      // it is not linked yet. A LinkageError raised while linking is stored in the cell too, so
      // later calls rethrow that error instead of linking again.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", locationGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // get() rethrows a stored error. invokeExact needs the cast and the argument types to
         // match the handle type exactly, which linkSite has already checked against the requested
         // MethodType.
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         // pass rethrows the original Throwable unchanged, checked exceptions included; the throw
         // keyword here only satisfies the compiler.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Looks up the bootstrap handle once and caches it in cell 1, which no call-site helper uses
    * for a site of its own. Reflective failures become the matching LinkageError through
    * Linkage.failure and are cached, so a failed lookup makes each helper fail the same way.
    */
   private static MethodHandle resolveBootstrap() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(HologramData.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Matches the bootstrap's parameters (Lookup, String, MethodType) and its CallSite result;
    * linkSite passes exactly these three arguments in this order.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shared by cells 0, 11, 12, 22, 28 and 40.
    */
   private static MethodType locationGetterType() {
      Class<?>[] parameters = {HologramData.class};
      return MethodType.methodType(Location.class, parameters);
   }

   private static String[] readLines(HologramData data) {
      // Same lazy link-and-cache steps as cell 0, here in cell 2 with the type
      // (HologramData)String[]; the array is returned as the handle yields it.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", linesGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by cells 2, 15, 16, 25, 29 and 42.
    */
   private static MethodType linesGetterType() {
      Class<?>[] parameters = {HologramData.class};
      return MethodType.methodType(String[].class, parameters);
   }

   private static void applyRegisterInteract(Hologram hologram, boolean value) {
      // Cell 3 links a (Hologram, boolean)void site; the Hologram is the first argument, so it is
      // the receiver for an instance setter.
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", registerInteractSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(hologram, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType registerInteractSetterType() {
      Class<?>[] parameters = {Hologram.class, boolean.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static boolean readRegisterInteract(HologramData data) {
      // Cell 4 is used only by build(); the getter, equals, hashCode and toString read the same
      // type of value through cells 20, 9 and 10, 21, and 43.
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", booleanGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by cells 4, 9, 10, 20, 21 and 43.
    */
   private static MethodType booleanGetterType() {
      Class<?>[] parameters = {HologramData.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   private static void configureOnInteract(Hologram hologram, Consumer value) {
      // Cell 5 links the (Hologram, Consumer)void site through which build() hands the callback to
      // the new Hologram; a null callback is passed on as is.
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", onInteractSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(hologram, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType onInteractSetterType() {
      Class<?>[] parameters = {Hologram.class, Consumer.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static Consumer readOnInteract(HologramData data) {
      // Cell 6 backs build() alone; the other readers of the same type use their own cells.
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", onInteractGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by cells 6, 7, 17, 18, 26 and 44.
    */
   private static MethodType onInteractGetterType() {
      Class<?>[] parameters = {HologramData.class};
      return MethodType.methodType(Consumer.class, parameters);
   }

   private static Consumer readOnInteractForGetter(HologramData data) {
      // Cell 7 backs getOnInteract() and is linked on its own, so the getter works whether or not
      // build() has run.
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", onInteractGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean equalsData(HologramData first, Object obj) {
      // Cell 8, typed (HologramData, Object)boolean; equals passes the other instance as the first
      // argument and this one as the second.
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", canEqualType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, obj);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType canEqualType() {
      Class<?>[] parameters = {HologramData.class, Object.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   private static boolean readThisRegisterInteract(HologramData data) {
      // Cell 9 gives this object's flag to equals; cell 10 below does the same for the other
      // object through its own site.
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", booleanGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean readOtherRegisterInteract(HologramData data) {
      // Cell 10, read only for the other instance in equals.
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", booleanGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Location readThisLocation(HologramData data) {
      // Cell 11 gives this object's location to equals; cell 12 below serves the other object.
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", locationGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Location readOtherLocation(HologramData data) {
      // Cell 12, read only for the other instance in equals, and its result may be null.
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", locationGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean objectsEqualLocation(Object first, Object second) {
      // Cell 13, typed (Object, Object)boolean; equals calls it only when this location is
      // non-null, while the other location may still be null.
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", objectEqualsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by cells 13 and 19.
    */
   private static MethodType objectEqualsType() {
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   private static boolean arraysEqual(Object[] first, Object[] second) {
      // Cell 14, typed (Object[], Object[])boolean; the String[] arrays from equals are passed
      // widened to Object[], which invokeExact accepts because the parameter types declared here
      // are Object[].
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", arrayEqualsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType arrayEqualsType() {
      Class<?>[] parameters = {Object[].class, Object[].class};
      return MethodType.methodType(boolean.class, parameters);
   }

   private static String[] readThisLines(HologramData data) {
      // Cell 15 yields this object's lines for equals.
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", linesGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String[] readOtherLines(HologramData data) {
      // Cell 16 yields the other object's lines for equals.
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", linesGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Consumer readThisOnInteract(HologramData data) {
      // Cell 17 yields this object's callback for equals.
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", onInteractGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Consumer readOtherOnInteract(HologramData data) {
      // Cell 18 yields the other object's callback for equals.
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", onInteractGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean objectsEqualOnInteract(Object first, Object second) {
      // Cell 19, typed (Object, Object)boolean; equals calls it only when this callback is
      // non-null.
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", objectEqualsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean readRegisterInteractForGetter(HologramData data) {
      // Cell 20 backs isRegisterInteract().
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", booleanGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean readRegisterInteractForHash(HologramData data) {
      // Cell 21 feeds the 79-or-97 choice in hashCode.
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", booleanGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Location readLocationForHash(HologramData data) {
      // Cell 22 feeds hashCode, which substitutes 43 when the result is null.
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", locationGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static int hashLocation(Object location) {
      // Cell 23, typed (Object)int; hashCode calls it only for a non-null location.
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", objectHashType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(location);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by cells 23 and 27.
    */
   private static MethodType objectHashType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(int.class, parameters);
   }

   private static int hashLines(Object[] values) {
      // Cell 24, typed (Object[])int; hashCode passes the lines array straight from cell 25.
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", arrayHashType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(values);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType arrayHashType() {
      Class<?>[] parameters = {Object[].class};
      return MethodType.methodType(int.class, parameters);
   }

   private static String[] readLinesForHash(HologramData data) {
      // Cell 25 supplies the lines array to hashCode.
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", linesGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Consumer readOnInteractForHash(HologramData data) {
      // Cell 26 supplies the callback to hashCode, which substitutes 43 when it is null.
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", onInteractGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static int hashOnInteract(Object onInteract) {
      // Cell 27, typed (Object)int; hashCode calls it only for a non-null callback.
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", objectHashType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(onInteract);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Location readLocationForGetter(HologramData data) {
      // Cell 28 backs getLocation().
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", locationGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String[] readLinesForGetter(HologramData data) {
      // Cell 29 backs getLines().
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", linesGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }

      try {
         return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String builderToString(StringBuilder builder) {
      // Cell 30 runs last in toString and turns the fully appended builder into the returned text.
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", builderToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType builderToStringType() {
      Class<?>[] parameters = {StringBuilder.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 31 appends strings[4], the closing piece of toString.
    */
   private static StringBuilder appendText5(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by the text appends and the lines append in cells 31, 33, 35, 36, 37 and 39.
    */
   private static MethodType appendStringType() {
      Class<?>[] parameters = {StringBuilder.class, String.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   private static StringBuilder appendOnInteract(StringBuilder builder, Object value) {
      // Cell 32 appends the callback as an Object; the type (StringBuilder, Object)StringBuilder
      // is shared with the location append in cell 38.
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", appendObjectType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType appendObjectType() {
      Class<?>[] parameters = {StringBuilder.class, Object.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Cell 33 appends strings[3] between the flag and the callback.
    */
   private static StringBuilder appendText4(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder appendRegisterInteract(StringBuilder builder, boolean value) {
      // Cell 34 appends the flag through a (StringBuilder, boolean) site, so the value stays
      // primitive.
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", appendBooleanType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType appendBooleanType() {
      Class<?>[] parameters = {StringBuilder.class, boolean.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Cell 35 appends strings[2] between the lines text and the flag.
    */
   private static StringBuilder appendText3(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder appendLines(StringBuilder builder, String text) {
      // Cell 36 appends the text that cell 41 made from the lines array, not the array itself.
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder appendText2(StringBuilder builder, String text) {
      // Cell 37 appends strings[1] between the location and the lines text.
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder appendLocation(StringBuilder builder, Object value) {
      // Cell 38 appends the location as an Object.
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", appendObjectType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder appendText1(StringBuilder builder, String text) {
      // Cell 39 performs the first append, strings[0], into the empty builder.
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Location readLocationForString(HologramData data) {
      // Cell 40 supplies the location to toString.
      Linkage linked = Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", locationGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String linesToString(Object[] values) {
      // Cell 41 turns the lines array into text through an (Object[])String site before cell 36
      // appends it.
      Linkage linked = Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.keep(41, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", arrayToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(41, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(values);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType arrayToStringType() {
      Class<?>[] parameters = {Object[].class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String[] readLinesForString(HologramData data) {
      // Cell 42 supplies the lines array to toString.
      Linkage linked = Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.keep(42, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", linesGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(42, null, error);
         }
      }

      try {
         return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean readRegisterInteractForString(HologramData data) {
      // Cell 43 supplies the flag to toString.
      Linkage linked = Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.keep(43, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", booleanGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(43, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Consumer readOnInteractForString(HologramData data) {
      // Cell 44 supplies the callback to toString and is the highest index the 45 cells allow.
      Linkage linked = Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.keep(44, Linkage.linkSite(resolveBootstrap(), MethodHandles.lookup(), "", onInteractGetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(44, null, error);
         }
      }

      try {
         return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(data);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Holds either a linked value or the linkage error raised while linking it.
   private static final class Linkage {
      /**
       * Holds one slot per call-site helper plus slot 1 for the bootstrap handle, 45 in all; a new
       * helper needs this length raised and an index no other helper uses.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(45);
      private final Object value;
      private final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int index, Object value, LinkageError error) {
         // compareAndSet stores the entry only while the slot is still empty, and the following
         // get returns whichever entry won. Threads racing to link the same cell therefore all use
         // one result, and a losing thread's own result is dropped.
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      Object get() {
         // A stored error is rethrown as the same instance on each call, so a cell whose link
         // failed stays failed for the life of the class.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object linkSite(MethodHandle bootstrap, Object... args) {
         try {
            // args are the lookup, the name and the expected MethodType, and the site's target
            // type must equal args[2] exactly. A null or non-CallSite result raises
            // ClassCastException, and a mismatched type raises WrongMethodTypeException. Neither
            // is an Error, so both reach the Throwable branch and become a BootstrapMethodError,
            // which the helpers catch as a LinkageError and cache.
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            // Errors, including LinkageErrors raised inside the bootstrap, pass through without
            // being wrapped.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object linkConstant(MethodHandle bootstrap, Object... args) {
         try {
            // Accepts only a bootstrap with at least two parameters whose first is a Lookup. It
            // then passes the bootstrap's result through an identity handle for the class in
            // args[2], which converts it to that type; any other bootstrap shape throws
            // BootstrapMethodError.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException cause) {
         // A LinkageError already carried as the cause is returned directly. Otherwise the default
         // is IncompatibleClassChangeError, and each later matching test replaces it; for example,
         // a NoSuchMethodException becomes a NoSuchMethodError.
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
         if (cause instanceof IllegalAccessException) {
            error = new IllegalAccessError(cause.getMessage());
         }
         if (cause instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(cause.getMessage());
         }
         if (cause instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(cause.getMessage());
         }
         // The attached cause is the exception itself, or its own cause when it has one.
         error.initCause(cause.getCause() == null ? cause : cause.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         // The cast to T is unchecked and erased, so any Throwable, checked or not, leaves here
         // unchanged; callers infer T as RuntimeException and need no throws clause.
         throw (T) error;
      }
   }
}
