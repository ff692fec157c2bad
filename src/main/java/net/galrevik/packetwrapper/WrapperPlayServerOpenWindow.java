/*
 * Wraps a server packet container for opening a window and offers typed getters and setters for
 * its window id, title, inventory type, slot count and entity id, plus two ways to resolve an
 * entity. No public method touches the packet directly. Each one chains private static helpers,
 * and each helper links a call site once, through a bootstrap that resolves a member from
 * memberNames, then calls that site's target with invokeExact. The static initializer must fill
 * ints, then strings, then memberNames before computing TYPE, because the bootstrap reads all
 * three tables and TYPE itself comes from a linked site. The nested Linkage class keeps one cache
 * cell per helper, so each site links at most once and a link failure is replayed on every later
 * call.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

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

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class WrapperPlayServerOpenWindow extends AbstractPacket {
   /**
    * Table of small constants filled by initInts and used everywhere as array indices, array sizes
    * and the cipher mode. Note that ints[2] is 3 and ints[3] is 2, so code reading those two
    * entries gets the values in swapped order.
    */
   private static int[] ints;
   /**
    * Seventeen decoded strings written by initStrings. Slot 0 is the delimiter that bootstrap
    * splits member references on, and slots 1 to 16 are copied into memberNames; a slot holds null
    * if its cipher helper caught an exception.
    */
   private static String[] strings;
   /**
    * Packet type exposed to callers, produced once during class initialization by the site in cell
    * 0; because it is final and static, a failure there aborts loading the class.
    */
   public static final PacketType TYPE;
   /**
    * Field types for the field handles built in bootstrap, indexed by the number in the third part
    * of a member reference: 0 is PacketType and 1 is PacketContainer.
    */
   private static Class[] classes;
   /**
    * Sixteen member references, each split by bootstrap into an owner class, a member name, a
    * descriptor or class index, and a marker whose length picks the handle kind.
    */
   private static String[] memberNames;

   static {
      // Order matters: every later step indexes ints, initMemberNames copies from strings, and
      // getPacketType runs the bootstrap, which reads memberNames, strings[0] and classes.
      initInts();
      initStrings();
      initMemberNames();
      // Assigned last because the value comes from a linked call site, and linking needs all three
      // tables already filled.
      TYPE = getPacketType();
   }

   /**
    * Gets this wrapper's container through cell 4, turns it into a structure modifier through cell
    * 3, reads index 0 through cell 2 and casts the result; a value of another type at that index
    * surfaces here as a ClassCastException.
    */
   public WrappedChatComponent getWindowTitle() {
      return (WrappedChatComponent)readField(getModifier(getHandle(this)), ints[0]);
   }

   /**
    * Boxes the value through cell 8 and writes it at index 0 of the modifier reached through cells
    * 7 and 6; the modifier that the write returns is dropped.
    */
   public void setWindowID(int value) {
      writeField(getModifier2(getHandle2(this)), ints[0], boxInt(value));
   }

   /**
    * Reads index 1 (ints[1]) rather than 0, the same index setNumberOfSlots writes, and turns the
    * Integer back into an int through the site in cell 9.
    */
   public int getNumberOfSlots() {
      return unboxInt((Integer)readField2(getModifier3(getHandle3(this)), ints[1]));
   }

   /**
    * Derives a world from the event in two steps, the player through cell 15 and then its world
    * through cell 14, and hands this wrapper and that world to the site in cell 13, which yields
    * the entity.
    */
   public Entity getEntity(PacketEvent event) {
      return resolveEntity(this, playerWorld(eventPlayer(event)));
   }

   /**
    * Wraps an existing container. The packet type handed to the superclass comes from the site in
    * cell 16, a cell separate from the one that produced TYPE.
    */
   public WrapperPlayServerOpenWindow(PacketContainer packet) {
      super(packet, getPacketType2());
   }

   /**
    * Same read path as getWindowID but on its own cells: container through 20, modifier through
    * 19, index 0 through 18, unboxed through 17.
    */
   public int getEntityID() {
      return unboxInt2((Integer)readField3(getModifier4(getHandle4(this)), ints[0]));
   }

   /**
    * Hashes the UTF-8 key bytes with a MessageDigest, uses the whole digest as the secret key,
    * then Base64-decodes the input, decrypts it and reads the plaintext as UTF-8.
    */
   private static String decryptWithKey(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // ints[3] is 2, the value Cipher defines as DECRYPT_MODE.
         cipher.init(ints[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any exception is printed and turned into null, so the strings slot this call fills ends
         // up null instead of aborting the static initializer.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Reads index 0 through cells 23, 22 and 21 and casts it straight to String, with no unboxing
    * step.
    */
   public String getInventoryType() {
      return (String)readField4(getModifier5(getHandle5(this)), ints[0]);
   }

   /**
    * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each character with the
    * key character at the same position modulo the key length, so the key repeats. With a
    * three-character key, for example, character 4 uses key character 1. Unlike the two cipher
    * helpers this has no catch, so malformed Base64 throws out of the static initializer.
    */
   private static String xorDecode(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // Both counters start at ints[0], which is 0, and advance together, so keyIndex always
      // equals charIndex.
      int keyIndex = ints[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int charIndex = ints[0];

      while(charIndex < length) {
         char c = chars[charIndex];
         // The XOR is done on int values and cast back to char; for example 'A' (0x41) with key
         // character 'B' (0x42) gives 0x03.
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++charIndex;
      }

      return String.valueOf(builder);
   }

   /**
    * Fills all seventeen slots, 0 through 16, each with one of the three decoders; the array
    * length comes from ints[17], which is 17. Slots are written in shuffled order through the ints
    * table, so strings[ints[3]] is slot 2 and strings[ints[2]] is slot 3.
    */
   private static void initStrings() {
      strings = new String[ints[17]];
      // Slot 0 becomes the delimiter that bootstrap passes to String.split, so it is treated as a
      // regular expression.
      strings[ints[0]] = xorDecode("", "");
      strings[ints[1]] = decryptWithKey("", "");
      strings[ints[3]] = xorDecode("", "");
      strings[ints[2]] = decryptDes("", "");
      strings[ints[4]] = decryptDes("", "");
      strings[ints[5]] = decryptWithKey("", "");
      strings[ints[10]] = decryptWithKey("", "");
      strings[ints[7]] = xorDecode("", "");
      strings[ints[9]] = decryptWithKey("", "");
      strings[ints[12]] = xorDecode("", "");
      strings[ints[13]] = decryptDes("", "");
      strings[ints[11]] = xorDecode("", "");
      strings[ints[14]] = decryptWithKey("", "");
      strings[ints[16]] = decryptDes("", "");
      strings[ints[15]] = decryptWithKey("", "");
      strings[ints[8]] = decryptDes("", "");
      strings[ints[6]] = decryptWithKey("", "");
   }

   /**
    * Writes at index 1, matching getNumberOfSlots. The value is boxed through cell 27 and the
    * modifier is reached through cells 26 and 25.
    */
   public void setNumberOfSlots(int value) {
      writeField2(getModifier6(getHandle6(this)), ints[1], boxInt2(value));
   }

   /**
    * Stores the String as given, with no boxing step, at index 0 through cells 30, 29 and 28.
    */
   public void setInventoryType(String value) {
      writeField3(getModifier7(getHandle7(this)), ints[0], value);
   }

   /**
    * Boxes through cell 34 and writes index 0 of the modifier reached through cells 33 and 32,
    * using the write site in cell 31.
    */
   public void setEntityID(int value) {
      writeField4(getModifier8(getHandle8(this)), ints[0], boxInt3(value));
   }

   /**
    * Works like decryptWithKey, but fixes both the key algorithm and the cipher to DES and cuts
    * the key digest down to the size DES takes.
    */
   private static String decryptDes(String encoded, String key) {
      try {
         // ints[9] is 8. Arrays.copyOf keeps the first 8 digest bytes, or pads with zero bytes if
         // the digest is shorter.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(ints[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // The same null-on-failure rule as decryptWithKey applies, so a failure leaves the target
         // strings slot null.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Builds a fresh container from the type given by cell 35 and passes the type from cell 36 to
    * the superclass. It then gets this wrapper's modifier through cells 39 and 38 and hands it to
    * the site in cell 37, ignoring the returned modifier, so that call matters only for what its
    * target does to the modifier.
    */
   public WrapperPlayServerOpenWindow() {
      super(new PacketContainer(newPacketType()), getPacketType3());
      identityModifier(getModifier9(getHandle9(this)));
   }

   // Resolves an encoded member reference into a constant call site
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The index argument is parsed as a decimal position in memberNames, and that entry is
         // split on strings[0]. A non-numeric index throws NumberFormatException, which the catch
         // below turns into a null result.
         String[] parts = memberNames[Integer.parseInt(index)].split(strings[ints[0]]);
         // Part 0 names the owner class, loaded by Class.forName; part 1 is the member name.
         Class owner = Class.forName(parts[ints[0]]);
         String name = parts[ints[1]];
         MethodHandle handle = null;
         // The length of the fourth part selects the kind of handle
         int kind = parts[ints[2]].length();
         // Kinds 0 to 2 are methods, and part 2 (ints[3]) is parsed as a JVM method descriptor,
         // such as (I)Ljava/lang/Integer;, against this class's loader. Kind 2 gives a virtual
         // handle; kinds 0 and 1 give a static one.
         if (kind <= ints[3]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], WrapperPlayServerOpenWindow.class.getClassLoader());
            if (kind == ints[3]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }
         } else {
            // Longer markers mean fields, and part 2 is then an index into classes giving the
            // field type. Kind 3 (ints[2]) is an instance getter, 4 a static getter, 5 an instance
            // setter, and anything longer a static setter.
            Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
            if (kind == ints[2]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == ints[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == ints[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // A ConstantCallSite never changes its target, so each cached site keeps the handle
         // resolved here; Linkage.link afterwards checks its type against the one requested.
         return new ConstantCallSite(handle);
      } catch (Exception e) {
         // The failure is printed and null returned. Linkage.link then rejects the null as not a
         // CallSite, raising a ClassCastException that it wraps in BootstrapMethodError.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Runs first in the static initializer, because the other two initializers and every accessor
    * index this table. Most entries are plain literals; the first four come from string lengths.
    */
   private static void initInts() {
      ints = new int[18];
      // A one-character length XORed with itself gives 0.
      ints[0] = " ".length() ^ " ".length();
      ints[1] = " ".length();
      // The three-space and two-space literals make ints[2] 3 and ints[3] 2.
      ints[2] = "   ".length();
      ints[3] = "  ".length();
      ints[4] = 4;
      ints[5] = 5;
      ints[6] = 16;
      ints[7] = 7;
      ints[8] = 15;
      ints[9] = 8;
      ints[10] = 6;
      ints[11] = 11;
      ints[12] = 9;
      ints[13] = 10;
      ints[14] = 12;
      // 57 is 111001 and 55 is 110111 in binary, so their XOR is 001110, which is 14.
      ints[15] = 57 ^ 55;
      ints[16] = 13;
      ints[17] = 17;
   }

   /**
    * Passes both the container (cell 42) and the world to the site in cell 41 to get a modifier,
    * then reads index 0 through cell 40 and casts the result to Entity.
    */
   public Entity getEntity(World world) {
      return (Entity)readField5(resolveModifierForWorld(getHandle10(this), world), ints[0]);
   }

   /**
    * Copies strings 1 to 16 into memberNames slots 0 to 15 in a permuted order; for example,
    * memberNames[0] takes strings[1] and memberNames[7] takes strings[2]. It must run after
    * initStrings. It also builds the two-entry classes table, whose length ints[3] is 2.
    */
   private static void initMemberNames() {
      memberNames = new String[ints[6]];
      memberNames[ints[0]] = strings[ints[1]];
      memberNames[ints[7]] = strings[ints[3]];
      memberNames[ints[8]] = strings[ints[2]];
      memberNames[ints[3]] = strings[ints[4]];
      memberNames[ints[5]] = strings[ints[5]];
      memberNames[ints[9]] = strings[ints[10]];
      memberNames[ints[2]] = strings[ints[7]];
      memberNames[ints[11]] = strings[ints[9]];
      memberNames[ints[1]] = strings[ints[12]];
      memberNames[ints[4]] = strings[ints[13]];
      memberNames[ints[14]] = strings[ints[11]];
      memberNames[ints[13]] = strings[ints[14]];
      memberNames[ints[15]] = strings[ints[16]];
      memberNames[ints[12]] = strings[ints[15]];
      memberNames[ints[16]] = strings[ints[8]];
      memberNames[ints[10]] = strings[ints[6]];
      classes = new Class[ints[3]];
      classes[ints[0]] = PacketType.class;
      classes[ints[1]] = PacketContainer.class;
   }

   /**
    * Reads index 0 through cells 46, 45 and 44 and unboxes through cell 43.
    */
   public int getWindowID() {
      return unboxInt3((Integer)readField6(getModifier10(getHandle11(this)), ints[0]));
   }

   /**
    * Writes the component at index 0 through cells 49, 48 and 47 without conversion; these are the
    * last of the fifty cells.
    */
   public void setWindowTitle(WrappedChatComponent value) {
      writeField5(getModifier11(getHandle12(this)), ints[0], value);
   }

   /**
    * Every helper below follows this pattern. It reads its own cell in Linkage.cells, and on first
    * use it calls the bootstrap through Linkage.link with the exact method type it will invoke,
    * storing either the site or the LinkageError. It then calls invokeExact on the site's target,
    * where the cast and argument types must match that method type exactly; any throwable is
    * rethrown unchanged by Linkage.pass.
    */
   private static PacketType getPacketType() {
      Linkage linked = (Linkage) Linkage.cells.get(0);
      if (linked == null) {
         try {
            // Two threads may both link on first use, but Linkage.keep keeps only the first stored
            // result, so both end up invoking the same site.
            linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), (LinkageError) null);
         } catch (LinkageError error) {
            // A failed link is cached too, so later calls throw the same error instead of retrying
            // the bootstrap.
            linked = Linkage.keep(0, (Object) null, error);
         }
      }

      try {
         // Linkage.get rethrows a cached error here, so one failed link makes every call through
         // this cell throw.
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds, by name and by bootstrapType's signature, a static method of this class that serves as
    * the bootstrap for every other cell, and caches it in cell 1. Reflective lookup failures
    * become the matching LinkageError through Linkage.failure, so they can be cached and replayed
    * like link errors.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage) Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerOpenWindow.class, "", bootstrapType()), (LinkageError) null);
         } catch (ReflectiveOperationException exception) {
            linked = Linkage.keep(1, (Object) null, Linkage.failure(exception));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, (Object) null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the parameters of bootstrap: a lookup, an index string and the requested type,
    * returning a CallSite.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type for sites that take no arguments and produce a PacketType, shared by cells 0, 16, 35 and
    * 36.
    */
   private static MethodType noArgsPacketType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(PacketType.class, parameters);
   }

   /**
    * Cell 2, used only by getWindowTitle. readField2 to readField6 share this type but each has
    * its own cell and links on its own.
    */
   private static Object readField(StructureModifier modifier, int index) {
      Linkage linked = (Linkage) Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object) null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * A modifier and a primitive int index in, an Object out; shared by the six read helpers.
    */
   private static MethodType readFieldType() {
      Class[] parameters = new Class[]{StructureModifier.class, Integer.TYPE};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 3 turns a container into a structure modifier for getWindowTitle. The ten numbered
    * getModifier helpers share this type, each on its own cell.
    */
   private static StructureModifier getModifier(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType getModifierType() {
      Class[] parameters = new Class[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 4 is the first step of getWindowTitle, mapping a wrapper to its container.
    */
   private static PacketContainer getHandle(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type shared by all twelve getHandle helpers: the wrapper in, its PacketContainer out.
    */
   private static MethodType getHandleType() {
      Class[] parameters = new Class[]{WrapperPlayServerOpenWindow.class};
      return MethodType.methodType(PacketContainer.class, parameters);
   }

   /**
    * Cell 5, used by setWindowID. The target returns a modifier, but every setter discards it.
    */
   private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
      Linkage linked = (Linkage) Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * A modifier, a primitive int index and the value as Object in, a modifier out; shared by the
    * five write helpers.
    */
   private static MethodType writeFieldType() {
      Class[] parameters = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 6 supplies the modifier that setWindowID writes into.
    */
   private static StructureModifier getModifier2(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7 supplies the container for setWindowID.
    */
   private static PacketContainer getHandle2(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8 turns the int into an Integer for setWindowID; the three box helpers share boxIntType
    * on cells 8, 27 and 34.
    */
   private static Integer boxInt(int value) {
      Linkage linked = (Linkage) Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, (Object) null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * A primitive int in, an Integer out.
    */
   private static MethodType boxIntType() {
      Class[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 9 turns the Integer read at index 1 into the int that getNumberOfSlots returns.
    */
   private static int unboxInt(Integer value) {
      Linkage linked = (Linkage) Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, (Object) null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * An Integer in, a primitive int out; used by cells 9, 17 and 43.
    */
   private static MethodType unboxIntType() {
      Class[] parameters = new Class[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 10 performs getNumberOfSlots' read at index 1.
    */
   private static Object readField2(StructureModifier modifier, int index) {
      Linkage linked = (Linkage) Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, (Object) null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 11 supplies the modifier for getNumberOfSlots.
    */
   private static StructureModifier getModifier3(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12 supplies the container for getNumberOfSlots.
    */
   private static PacketContainer getHandle3(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13 is the last step of getEntity(PacketEvent), combining this wrapper with the world
    * found from the event.
    */
   private static Entity resolveEntity(WrapperPlayServerOpenWindow wrapper, World world) {
      Linkage linked = (Linkage) Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", resolveEntityType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, (Object) null, error);
         }
      }

      try {
         return (Entity)((CallSite)linked.get()).getTarget().invokeExact(wrapper, world);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * The wrapper and a World in, an Entity out.
    */
   private static MethodType resolveEntityType() {
      Class[] parameters = new Class[]{WrapperPlayServerOpenWindow.class, World.class};
      return MethodType.methodType(Entity.class, parameters);
   }

   /**
    * Cell 14 maps the event's player to a world for getEntity(PacketEvent).
    */
   private static World playerWorld(Player player) {
      Linkage linked = (Linkage) Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerWorldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, (Object) null, error);
         }
      }

      try {
         return (World)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * A Player in, a World out.
    */
   private static MethodType playerWorldType() {
      Class[] parameters = new Class[]{Player.class};
      return MethodType.methodType(World.class, parameters);
   }

   /**
    * Cell 15 is the first step of getEntity(PacketEvent), taking the player from the event.
    */
   private static Player eventPlayer(PacketEvent event) {
      Linkage linked = (Linkage) Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, (Object) null, error);
         }
      }

      try {
         return (Player)((CallSite)linked.get()).getTarget().invokeExact(event);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * A PacketEvent in, a Player out.
    */
   private static MethodType eventPlayerType() {
      Class[] parameters = new Class[]{PacketEvent.class};
      return MethodType.methodType(Player.class, parameters);
   }

   /**
    * Cell 16 runs on every use of the container constructor; only the first use links, and later
    * ones reuse the cached site.
    */
   private static PacketType getPacketType2() {
      Linkage linked = (Linkage) Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, (Object) null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 17 unboxes the value that getEntityID reads.
    */
   private static int unboxInt2(Integer value) {
      Linkage linked = (Linkage) Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, (Object) null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 18 performs getEntityID's read at index 0.
    */
   private static Object readField3(StructureModifier modifier, int index) {
      Linkage linked = (Linkage) Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, (Object) null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19 supplies the modifier for getEntityID.
    */
   private static StructureModifier getModifier4(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20 supplies the container for getEntityID.
    */
   private static PacketContainer getHandle4(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 21 performs getInventoryType's read at index 0.
    */
   private static Object readField4(StructureModifier modifier, int index) {
      Linkage linked = (Linkage) Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, (Object) null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22 supplies the modifier for getInventoryType.
    */
   private static StructureModifier getModifier5(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23 supplies the container for getInventoryType.
    */
   private static PacketContainer getHandle5(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24 performs setNumberOfSlots' write at index 1.
    */
   private static StructureModifier writeField2(StructureModifier modifier, int index, Object value) {
      Linkage linked = (Linkage) Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25 supplies the modifier for setNumberOfSlots.
    */
   private static StructureModifier getModifier6(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26 supplies the container for setNumberOfSlots.
    */
   private static PacketContainer getHandle6(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27 boxes the slot count before setNumberOfSlots writes it.
    */
   private static Integer boxInt2(int value) {
      Linkage linked = (Linkage) Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, (Object) null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 28 performs setInventoryType's write.
    */
   private static StructureModifier writeField3(StructureModifier modifier, int index, Object value) {
      Linkage linked = (Linkage) Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29 supplies the modifier for setInventoryType.
    */
   private static StructureModifier getModifier7(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30 supplies the container for setInventoryType.
    */
   private static PacketContainer getHandle7(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 31 performs setEntityID's write.
    */
   private static StructureModifier writeField4(StructureModifier modifier, int index, Object value) {
      Linkage linked = (Linkage) Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32 supplies the modifier for setEntityID.
    */
   private static StructureModifier getModifier8(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33 supplies the container for setEntityID.
    */
   private static PacketContainer getHandle8(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 34 boxes the id before setEntityID writes it.
    */
   private static Integer boxInt3(int value) {
      Linkage linked = (Linkage) Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, (Object) null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 35 gives the type the no-argument constructor builds its new container from.
    */
   private static PacketType newPacketType() {
      Linkage linked = (Linkage) Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, (Object) null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 36 gives the type the no-argument constructor passes to the superclass.
    */
   private static PacketType getPacketType3() {
      Linkage linked = (Linkage) Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, (Object) null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37 is the step the no-argument constructor runs on this wrapper's modifier, whose result
    * it ignores.
    */
   private static StructureModifier identityModifier(StructureModifier modifier) {
      Linkage linked = (Linkage) Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", identityModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * A modifier in, a modifier out.
    */
   private static MethodType identityModifierType() {
      Class[] parameters = new Class[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 38 supplies the modifier that the no-argument constructor passes to cell 37.
    */
   private static StructureModifier getModifier9(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 39 supplies the container for the no-argument constructor; the superclass constructor
    * has already run when this is called.
    */
   private static PacketContainer getHandle9(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 40 performs getEntity(World)'s read at index 0.
    */
   private static Object readField5(StructureModifier modifier, int index) {
      Linkage linked = (Linkage) Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, (Object) null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 41 is the only site that takes a world alongside the container when producing a
    * modifier.
    */
   private static StructureModifier resolveModifierForWorld(PacketContainer container, World world) {
      Linkage linked = (Linkage) Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierForWorldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(41, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container, world);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * A container and a World in, a modifier out.
    */
   private static MethodType modifierForWorldType() {
      Class[] parameters = new Class[]{PacketContainer.class, World.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 42 supplies the container for getEntity(World).
    */
   private static PacketContainer getHandle10(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(42, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 43 unboxes the value that getWindowID reads.
    */
   private static int unboxInt3(Integer value) {
      Linkage linked = (Linkage) Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(43, (Object) null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 44 performs getWindowID's read at index 0.
    */
   private static Object readField6(StructureModifier modifier, int index) {
      Linkage linked = (Linkage) Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(44, (Object) null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 45 supplies the modifier for getWindowID.
    */
   private static StructureModifier getModifier10(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(45);
      if (linked == null) {
         try {
            linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(45, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 46 supplies the container for getWindowID.
    */
   private static PacketContainer getHandle11(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(46);
      if (linked == null) {
         try {
            linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(46, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 47 performs setWindowTitle's write.
    */
   private static StructureModifier writeField5(StructureModifier modifier, int index, Object value) {
      Linkage linked = (Linkage) Linkage.cells.get(47);
      if (linked == null) {
         try {
            linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(47, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 48 supplies the modifier for setWindowTitle.
    */
   private static StructureModifier getModifier11(PacketContainer container) {
      Linkage linked = (Linkage) Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(48, (Object) null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 49 supplies the container for setWindowTitle.
    */
   private static PacketContainer getHandle12(WrapperPlayServerOpenWindow wrapper) {
      Linkage linked = (Linkage) Linkage.cells.get(49);
      if (linked == null) {
         try {
            linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), (LinkageError) null);
         } catch (LinkageError error) {
            linked = Linkage.keep(49, (Object) null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Caches the linked call site, or the linkage error, for each site index
   private static final class Linkage {
      /**
       * Fifty slots, one per helper, indexed 0 to 49. Each starts null and is set at most once by
       * keep.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(50);
      /**
       * The linked CallSite, or for cell 1 the bootstrap MethodHandle; it is null whenever error
       * is set.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet writes only into an empty slot, so the first result wins. Reading the slot
       * back returns that winner even when this call's own result was dropped.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      /**
       * Replays a stored link failure as a throw, so every caller of a broken cell sees the same
       * error object.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with the lookup, name and type, then requires a CallSite whose
       * target type equals arguments[2], the requested MethodType, because callers use
       * invokeExact. Errors, including LinkageError, pass through as they are; anything else, such
       * as the ClassCastException for a null or non-CallSite result, is wrapped in
       * BootstrapMethodError.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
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
       * Calls a bootstrap that takes at least two parameters with a Lookup first, and passes its
       * result through an identity handle on the class in arguments[2], which casts it to that
       * type. Any other bootstrap shape raises BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * Maps a reflective exception to a LinkageError. If the cause already is one, that cause is
       * returned. Otherwise the error is chosen by exception type, IllegalAccessError,
       * NoSuchMethodError or NoSuchFieldError, defaulting to IncompatibleClassChangeError.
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

            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      // Rethrows any throwable without declaring it
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is erased, so checked exceptions escape as well. The RuntimeException
         // return type only lets callers write throw pass(...) so the compiler sees that the path
         // ends.
         throw (T) thrown;
      }
   }
}
