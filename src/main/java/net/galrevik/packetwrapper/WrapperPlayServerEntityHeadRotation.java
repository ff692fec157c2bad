/*
 * Wraps a head-rotation packet container and exposes entity id and head yaw accessors plus entity
 * lookups, with every library call routed through lazily linked method-handle call sites instead
 * of direct calls. Each private static helper owns one slot in Linkage.cells. On its first call it
 * asks the bootstrap method, through a cached handle, to build a ConstantCallSite from a linkNames
 * entry, stores either that call site or the LinkageError, and then calls the target with
 * invokeExact. The static initializer must fill constants, then linkStrings, then linkNames,
 * because each table is indexed through the one built before it. TYPE is resolved only after all
 * three exist.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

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

public class WrapperPlayServerEntityHeadRotation extends AbstractPacket{
   /**
    * Resolved once during class initialization through call-site slot 0; if that linkage fails,
    * class initialization fails.
    */
   public static final PacketType TYPE;
   /**
    * Seventeen entries, selected by the call-site name string parsed as an int; bootstrap splits
    * each entry into a class name, a member name, a kind marker and either a method descriptor or
    * a linkTypes index.
    */
   private static String[] linkNames;
   /**
    * Field types for getter and setter links, picked by the number in an entry's fourth component;
    * it holds only two entries, so only indices 0 and 1 are valid.
    */
   private static Class[] linkTypes;
   /**
    * Holds every integer from 0 to 18 exactly once, so each use below is a fixed index or count in
    * disguise.
    */
   private static int[] constants;
   /**
    * Entry 0 is the regular expression bootstrap splits on; entries 1 to 17 become the linkNames
    * entries.
    */
   private static String[] linkStrings;

   static {
      // initLinkStrings and initLinkNames both read constants, and initLinkNames reads
      // linkStrings, so this order cannot change.
      initConstants();
      initLinkStrings();
      initLinkNames();
      TYPE = linkPacketType();
   }

   /**
    * Builds a fresh container whose type comes from slot 2, hands the slot-3 type to the
    * superclass, and then applies the slot-4 call to the modifier of this wrapper's container; the
    * result of that call is discarded.
    */
   public WrapperPlayServerEntityHeadRotation() {
      super(new PacketContainer(containerPacketType()), superPacketType());
      // Runs only after the superclass constructor has stored the container, so the slot-6 call
      // that maps this wrapper to a PacketContainer can see it.
      withDefaults(containerModifier(handleContainer(this)));
   }

   // Index table used by all lookups in this class
   private static void initConstants() {
      // The first three non-zero entries come from string lengths: one space gives 1, three spaces
      // give 3 and two spaces give 2, so constants[2] is 3 and constants[3] is 2.
      constants = new int[19];
      constants[0] = 0;
      constants[1] = " ".length();
      constants[2] = "   ".length();
      constants[3] = "  ".length();
      constants[4] = 4;
      constants[5] = 5;
      constants[6] = 17;
      constants[7] = 14;
      constants[8] = 7;
      constants[9] = 15;
      constants[10] = 8;
      constants[11] = 16;
      constants[12] = 6;
      constants[13] = 11;
      constants[14] = 12;
      constants[15] = 9;
      constants[16] = 13;
      constants[17] = 10;
      constants[18] = 18;
   }

   // Base64-decodes the input and XORs it with the repeating key
   private static String decryptXor(String object, String key) {
      // The Base64 bytes are read as UTF-8 before XOR, so each char is XORed with a key char
      // rather than with a raw byte.
      object = new String(Base64.getDecoder().decode(object.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // The key index advances with every input char and wraps by modulo; with a 3-char key, input
      // index 4 uses keyChars[1].
      int keyIndex = constants[0];

      char[] chars = object.toCharArray();
      int length = chars.length;
      int index = constants[0];

      while(true) {
         // The loop can only leave here, after the last char has been appended.
         if (index >= length) {
            return String.valueOf(builder);
         }

         char c = chars[index];
         // XOR with the same key char twice gives back the original char, so one routine serves
         // both directions.
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++index;
      }
   }

   /**
    * Runs the slot-10 call to get the container, slot 9 to get its modifier, slot 8 to read field
    * 0, and slot 7 to turn the Byte into a byte. The cast throws ClassCastException if the value
    * read is not a Byte.
    */
   public byte getHeadYaw() {
      return unboxByte((Byte)readValue(containerModifierForGet(selfContainerForGet(this)), constants[0]));
   }

   /**
    * Arguments run left to right: container from slot 13, modifier from slot 12, index 0, then the
    * boxed value from slot 14, after which slot 11 writes it. The returned modifier is ignored.
    */
   public void setHeadYaw(byte value) {
      writeValue(containerModifierForSet(selfContainerForSet(this)), constants[0], boxByte(value));
   }

   // DES decryption with a key derived from the digest of the given key
   private static String decryptDesDigest(String object, String key) {
      try {
         // The digest is cut to constants[10], which is 8 bytes, the key length DES takes.
         SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // constants[3] is 2, which is the value of Cipher.DECRYPT_MODE.
         cipher.init(constants[3], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(object.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure, whether in the digest, the key, the cipher or Base64, is printed, and null
         // goes into whatever table slot called this.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Same shape as setHeadYaw but with its own slots: container from 17, modifier from 16, boxing
    * by 18 and the write of field 0 by 15.
    */
   public void setEntityID(int value) {
      writeEntityId(containerModifierForEntityId(selfContainerForEntityId(this)), constants[0], boxInt(value));
   }

   /**
    * Container from slot 22, modifier from slot 21, read of field 0 by slot 20, then unboxing by
    * slot 19. A non-Integer value fails the cast.
    */
   public int getEntityID() {
      return unboxInt((Integer)readEntityId(containerModifierForEntityRead(selfContainerForEntityRead(this)), constants[0]));
   }

   // Resolves a call site from the encoded "class, name, kind, descriptor" entry
   private static CallSite bootstrap(MethodHandles.Lookup caller, String types, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The name string must be a decimal index into linkNames. A bad number, a null table
         // entry or too few parts throws inside this try, so the method returns null and
         // Linkage.link then rejects that null.
         String[] components = linkNames[Integer.parseInt(types)].split(linkStrings[constants[0]]);
         Class callClass = Class.forName(components[constants[0]]);
         String refName = components[constants[1]];
         MethodHandle methodHandle = null;
         // The kind is the length of the third part. Length 2 links a virtual method, length 0 or
         // 1 a static method, length 3 a getter, length 4 a static getter, length 5 a setter, and
         // any greater length a static setter.
         int refType = components[constants[2]].length();
         String refSignature;
         MethodType signature;
         Class refClass;
         if (refType <= constants[3]) {
            refSignature = components[constants[3]];
            // The descriptor is resolved with this class's loader, so every type named in it must
            // be visible from here.
            signature = MethodType.fromMethodDescriptorString(refSignature, WrapperPlayServerEntityHeadRotation.class.getClassLoader());
            if (refType == constants[3]) {
               methodHandle = caller.findVirtual(callClass, refName, signature);
            } else {
               methodHandle = caller.findStatic(callClass, refName, signature);
            }

         } else {
            refSignature = components[constants[3]];
            // For field kinds the fourth part is a number, 0 for PacketType or 1 for
            // PacketContainer; any other number goes out of bounds and ends in the null return.
            refClass = linkTypes[Integer.parseInt(refSignature)];
            if (refType == constants[2]) {
               methodHandle = caller.findGetter(callClass, refName, refClass);
            } else if (refType == constants[4]) {
               methodHandle = caller.findStaticGetter(callClass, refName, refClass);
            } else if (refType == constants[5]) {
               methodHandle = caller.findSetter(callClass, refName, refClass);
            } else {
               methodHandle = caller.findStaticSetter(callClass, refName, refClass);
            }
         }

         // A ConstantCallSite keeps this target for good, which is why each slot caches it after
         // the first link.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         ex.printStackTrace();
         // null is not a CallSite, so Linkage.link turns it into a BootstrapMethodError that the
         // calling helper caches.
         return null;
      }
   }

   /**
    * Spreads linkStrings 1 to 17 over linkNames 0 to 16 through the constants table. For example
    * constants[7] is 14 and constants[1] is 1, so linkNames[14] gets linkStrings[1], and
    * linkNames[0] gets linkStrings[9].
    */
   private static void initLinkNames() {
      linkNames = new String[constants[6]];
      linkNames[constants[7]] = linkStrings[constants[1]];
      linkNames[constants[8]] = linkStrings[constants[3]];
      linkNames[constants[2]] = linkStrings[constants[2]];
      linkNames[constants[9]] = linkStrings[constants[4]];
      linkNames[constants[10]] = linkStrings[constants[5]];
      linkNames[constants[11]] = linkStrings[constants[12]];
      linkNames[constants[13]] = linkStrings[constants[8]];
      linkNames[constants[14]] = linkStrings[constants[10]];
      linkNames[constants[0]] = linkStrings[constants[15]];
      linkNames[constants[16]] = linkStrings[constants[17]];
      linkNames[constants[5]] = linkStrings[constants[13]];
      linkNames[constants[15]] = linkStrings[constants[14]];
      linkNames[constants[12]] = linkStrings[constants[16]];
      linkNames[constants[4]] = linkStrings[constants[7]];
      linkNames[constants[3]] = linkStrings[constants[9]];
      linkNames[constants[1]] = linkStrings[constants[11]];
      linkNames[constants[17]] = linkStrings[constants[6]];
      // constants[3] is 2, which sizes this array to match the two indices bootstrap may parse.
      linkTypes = new Class[constants[3]];
      linkTypes[constants[1]] = PacketContainer.class;
      linkTypes[constants[0]] = PacketType.class;
   }

   private static String decryptDes(String object, String key) {
      try {
         // Unlike decryptDesDigest, the whole digest becomes the key without truncation, and the
         // algorithm names are passed as given. The same decrypt mode, constants[3], and the same
         // Base64 input handling apply.
         SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants[3], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(object.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // On failure it prints the trace and returns null, as decryptDesDigest does.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Container from slot 25, a modifier built from it together with the world by slot 24, then
    * field 0 read by slot 23 and cast to Entity.
    */
   public Entity getEntity(World world) {
      return (Entity)readEntity(entityModifier(selfContainerForEntity(this), world), constants[0]);
   }

   private static void initLinkStrings() {
      // constants[18] is 18, and the assignments fill each index from 0 to 17 exactly once; any
      // decoder that fails leaves a null there.
      linkStrings = new String[constants[18]];
      linkStrings[constants[0]] = decryptDes("", "");
      linkStrings[constants[1]] = decryptDesDigest("", "");
      linkStrings[constants[3]] = decryptDes("", "");
      linkStrings[constants[2]] = decryptDes("", "");
      linkStrings[constants[4]] = decryptDes("", "");
      linkStrings[constants[5]] = decryptXor("", "");
      linkStrings[constants[12]] = decryptDes("", "");
      linkStrings[constants[8]] = decryptDesDigest("", "");
      linkStrings[constants[10]] = decryptXor("", "");
      linkStrings[constants[15]] = decryptXor("", "");
      linkStrings[constants[17]] = decryptDes("", "");
      linkStrings[constants[13]] = decryptDes("", "");
      linkStrings[constants[14]] = decryptXor("", "");
      linkStrings[constants[16]] = decryptDesDigest("", "");
      linkStrings[constants[7]] = decryptXor("", "");
      linkStrings[constants[9]] = decryptDesDigest("", "");
      linkStrings[constants[11]] = decryptDesDigest("", "");
      linkStrings[constants[6]] = decryptXor("", "");
   }

   /**
    * Wraps an existing container and passes the slot-26 type to the superclass; unlike the
    * no-argument constructor it applies no defaults.
    */
   public WrapperPlayServerEntityHeadRotation(PacketContainer packet) {
      super(packet, constructorPacketType());
   }

   /**
    * Chains three call sites: slot 29 gets the player from the event, slot 28 gets that player's
    * world, and slot 27 finds the entity for this wrapper in that world.
    */
   public Entity getEntity(PacketEvent event) {
      return lookupEntity(this, playerWorld(eventPlayer(event)));
   }

   /**
    * Every helper below follows the pattern shown here. It reads its cell, links on first use with
    * the bootstrap handle, this class's lookup, a name and the exact expected type, stores the
    * outcome, and calls the target.
    */
   private static PacketType linkPacketType() {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         try {
            // A LinkageError from linking is stored rather than thrown, so later calls rethrow it
            // from get() without trying to link again.
            linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, (Object)null, error);
         }
      }

      Throwable target;
      try {
         // invokeExact needs the call's static type to match exactly; here that is no arguments
         // and a PacketType result, the same as noArgPacketType(), which link already checked
         // against the target.
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         target = thrown;
         // pass itself throws the original throwable unchanged; this throw is never reached and
         // only lets the method end without a return value.
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 1 caches the bootstrap MethodHandle itself, not a call site, and every other slot needs
    * it before it can link.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            // Finds a static method of this class of type bootstrapType(), by the name given here.
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerEntityHeadRotation.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures become the matching LinkageError, so this cell stores a
            // failure in the same form as the other cells.
            linked = Linkage.keep(1, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The three parameter types match bootstrap's parameters, and Linkage.link passes exactly three
    * arguments in this order.
    */
   private static MethodType bootstrapType() {
      Class[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameterTypes);
   }

   private static MethodType noArgPacketType() {
      Class[] parameterTypes = new Class[0];
      return MethodType.methodType(PacketType.class, parameterTypes);
   }

   /**
    * Used only by the no-argument constructor, to give the new PacketContainer its type.
    */
   private static PacketType containerPacketType() {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Supplies the second superclass argument in the no-argument constructor; it is linked in its
    * own slot even though its type matches slots 0 and 2.
    */
   private static PacketType superPacketType() {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Linked with a StructureModifier to StructureModifier type, and called by the no-argument
    * constructor.
    */
   private static StructureModifier withDefaults(StructureModifier modifier) {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType modifierToModifierType() {
      Class[] parameterTypes = new Class[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, parameterTypes);
   }

   /**
    * Maps a container to its modifier; it is used only during construction, while getters and
    * setters use their own slots.
    */
   private static StructureModifier containerModifier(PacketContainer container) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType containerToModifierType() {
      Class[] parameterTypes = new Class[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, parameterTypes);
   }

   /**
    * Maps this wrapper to its PacketContainer; the constructor calls it after the superclass has
    * been set up.
    */
   private static PacketContainer handleContainer(WrapperPlayServerEntityHeadRotation packet) {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType selfToContainerType() {
      Class[] parameterTypes = new Class[]{WrapperPlayServerEntityHeadRotation.class};
      return MethodType.methodType(PacketContainer.class, parameterTypes);
   }

   /**
    * The (byte) cast makes the call's static return type primitive byte, matching byteType().
    */
   private static byte unboxByte(Byte b) {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", byteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, (Object)null, error);
         }
      }

      Throwable target;
      try {
         // A return type of byte instead of Object would change the call type and make invokeExact
         // throw WrongMethodTypeException.
         return (byte)((CallSite)linked.get()).getTarget().invokeExact(b);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType byteType() {
      Class[] parameterTypes = new Class[]{Byte.class};
      return MethodType.methodType(Byte.TYPE, parameterTypes);
   }

   /**
    * Slot 8 returns Object, and there is no cast, so the call type matches readValueType()
    * exactly.
    */
   private static Object readValue(StructureModifier modifier, int fieldIndex) {
      Linkage linked = (Linkage)Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return ((CallSite)linked.get()).getTarget().invokeExact(modifier, fieldIndex);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType readValueType() {
      Class[] parameterTypes = new Class[]{StructureModifier.class, Integer.TYPE};
      return MethodType.methodType(Object.class, parameterTypes);
   }

   /**
    * Slot 9 is the read path's container-to-modifier step for getHeadYaw.
    */
   private static StructureModifier containerModifierForGet(PacketContainer container) {
      Linkage linked = (Linkage)Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 10 is the first step of getHeadYaw.
    */
   private static PacketContainer selfContainerForGet(WrapperPlayServerEntityHeadRotation packet) {
      Linkage linked = (Linkage)Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 11 takes the modifier, a field index and a boxed value, and returns a StructureModifier.
    */
   private static StructureModifier writeValue(StructureModifier modifier, int fieldIndex, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, fieldIndex, value);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType writeValueType() {
      Class[] parameterTypes = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
      return MethodType.methodType(StructureModifier.class, parameterTypes);
   }

   /**
    * Slot 12 is the modifier step of setHeadYaw.
    */
   private static StructureModifier containerModifierForSet(PacketContainer container) {
      Linkage linked = (Linkage)Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 13 is the container step of setHeadYaw.
    */
   private static PacketContainer selfContainerForSet(WrapperPlayServerEntityHeadRotation packet) {
      Linkage linked = (Linkage)Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 14 turns the primitive yaw into the Byte object that writeValue expects as its third
    * argument.
    */
   private static Byte boxByte(byte b) {
      Linkage linked = (Linkage)Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxByteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (Byte)((CallSite)linked.get()).getTarget().invokeExact(b);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType boxByteType() {
      Class[] parameterTypes = new Class[]{Byte.TYPE};
      return MethodType.methodType(Byte.class, parameterTypes);
   }

   /**
    * It has the same type as writeValue but its own cell (15), so the two are linked and may fail
    * independently.
    */
   private static StructureModifier writeEntityId(StructureModifier modifier, int fieldIndex, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, fieldIndex, value);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 16 is the modifier step of setEntityID.
    */
   private static StructureModifier containerModifierForEntityId(PacketContainer container) {
      Linkage linked = (Linkage)Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 17 is the container step of setEntityID.
    */
   private static PacketContainer selfContainerForEntityId(WrapperPlayServerEntityHeadRotation packet) {
      Linkage linked = (Linkage)Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 18 boxes the id so that it matches the Object parameter of writeEntityId.
    */
   private static Integer boxInt(int i) {
      Linkage linked = (Linkage)Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(i);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType boxIntType() {
      Class[] parameterTypes = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, parameterTypes);
   }

   /**
    * Slot 19 unboxes the id read by getEntityID; the (int) cast must match unboxIntType().
    */
   private static int unboxInt(Integer i) {
      Linkage linked = (Linkage)Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(i);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType unboxIntType() {
      Class[] parameterTypes = new Class[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, parameterTypes);
   }

   /**
    * Slot 20 has the same type as readValue and reads field 0 for getEntityID.
    */
   private static Object readEntityId(StructureModifier modifier, int fieldIndex) {
      Linkage linked = (Linkage)Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return ((CallSite)linked.get()).getTarget().invokeExact(modifier, fieldIndex);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 21 is the modifier step of getEntityID.
    */
   private static StructureModifier containerModifierForEntityRead(PacketContainer container) {
      Linkage linked = (Linkage)Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 22 is the container step of getEntityID.
    */
   private static PacketContainer selfContainerForEntityRead(WrapperPlayServerEntityHeadRotation packet) {
      Linkage linked = (Linkage)Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 23 reads field 0 for getEntity(World), from the modifier built with the world.
    */
   private static Object readEntity(StructureModifier modifier, int fieldIndex) {
      Linkage linked = (Linkage)Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return ((CallSite)linked.get()).getTarget().invokeExact(modifier, fieldIndex);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 24 is the only helper that takes a World together with the container, so the modifier it
    * returns can resolve entities in that world.
    */
   private static StructureModifier entityModifier(PacketContainer container, World world) {
      Linkage linked = (Linkage)Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", entityModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container, world);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType entityModifierType() {
      Class[] parameterTypes = new Class[]{PacketContainer.class, World.class};
      return MethodType.methodType(StructureModifier.class, parameterTypes);
   }

   /**
    * Slot 25 is the container step of getEntity(World).
    */
   private static PacketContainer selfContainerForEntity(WrapperPlayServerEntityHeadRotation packet) {
      Linkage linked = (Linkage)Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 26 supplies the type that the container-wrapping constructor passes to its superclass.
    */
   private static PacketType constructorPacketType() {
      Linkage linked = (Linkage)Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   /**
    * Slot 27 takes this wrapper and a world and returns the Entity for getEntity(PacketEvent).
    */
   private static Entity lookupEntity(WrapperPlayServerEntityHeadRotation packet, World world) {
      Linkage linked = (Linkage)Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", lookupEntityType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (Entity)((CallSite)linked.get()).getTarget().invokeExact(packet, world);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType lookupEntityType() {
      Class[] parameterTypes = new Class[]{WrapperPlayServerEntityHeadRotation.class, World.class};
      return MethodType.methodType(Entity.class, parameterTypes);
   }

   /**
    * Slot 28 gets the player's world for getEntity(PacketEvent).
    */
   private static World playerWorld(Player player) {
      Linkage linked = (Linkage)Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerWorldType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (World)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType playerWorldType() {
      Class[] parameterTypes = new Class[]{Player.class};
      return MethodType.methodType(World.class, parameterTypes);
   }

   /**
    * Slot 29 gets the player from the event; it is the first step of getEntity(PacketEvent).
    */
   private static Player eventPlayer(PacketEvent event) {
      Linkage linked = (Linkage)Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, (Object)null, error);
         }
      }

      Throwable target;
      try {
         return (Player)((CallSite)linked.get()).getTarget().invokeExact(event);
      } catch (Throwable thrown) {
         target = thrown;
         throw Linkage.pass(target);
      }
   }

   private static MethodType eventPlayerType() {
      Class[] parameterTypes = new Class[]{PacketEvent.class};
      return MethodType.methodType(Player.class, parameterTypes);
   }

   // Caches each linked call site (or its linkage failure) per cell
   private static final class Linkage {
      /**
       * Thirty cells for indices 0 to 29, each owned by exactly one helper above; a new helper
       * needs a new index and a larger array.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(30);
      /**
       * Callers set either a call site (or bootstrap handle) with a null error, or a null value
       * with the error.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet only replaces null, so the first result stored wins. Returning the cell's
       * content rather than the new object means racing threads all use the same call site or the
       * same error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      Object get() {
         // The same stored error object is thrown on every call, so a failed slot never tries to
         // link again.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The arguments are the lookup, the name and the expected MethodType, in that order, so
       * arguments[2] is the type the target is checked against.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object result = bootstrap.invokeWithArguments(arguments);
            // For example, bootstrap returns null on any exception, so this throws
            // ClassCastException, which the outer catch wraps as a BootstrapMethodError.
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }
            // The exact type check here is what makes the later invokeExact calls valid.
            if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return result;
         } catch (Error error) {
            // Errors, LinkageError among them, pass through unwrapped, so the caller's
            // LinkageError catch stores them as they are.
            throw error;
         } catch (Throwable thrown) {
            // BootstrapMethodError is a LinkageError, so any other failure also ends up cached in
            // the calling helper's cell.
            throw new BootstrapMethodError(thrown);
         }
      }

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
       * If the cause is already a LinkageError, that cause is returned. Otherwise
       * IncompatibleClassChangeError is the default, replaced by the matching subtype; for
       * example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is
       * that exception.
       */
      static LinkageError failure(ReflectiveOperationException exception) {
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            Object result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
               result = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException) {
               result = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
               result = new NoSuchFieldError(exception.getMessage());
            }

            LinkageError error = (LinkageError)result;
            // The cause is the original exception's cause when it has one, and otherwise the
            // exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
         }
      }

      // Rethrows any throwable without declaring it
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is erased, so a checked throwable leaves as it is; the RuntimeException
         // return type lets callers write throw in front of the call.
         throw (T) thrown;
      }
   }
}
