/*
 * Wraps a ProtocolLib PacketContainer and exposes an entity id, three position deltas held as
 * bytes in 1/32 steps, yaw and pitch held as bytes in 1/256 of a turn, and an on-ground flag. Each
 * public accessor works in three steps: it fetches the wrapper's packet, gets a StructureModifier
 * from it, then reads or writes one index, with boxing and unboxing done by separate helpers. Each
 * of those steps is a private static helper. On first use it links a call site through bootstrap,
 * caches the call site (or its failure) in a Linkage cell, and then calls the target with
 * invokeExact. The static initializer fills the integer table, then the decoded string table, then
 * the link spec table, and only then resolves TYPE, because each stage indexes the ones before it.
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

/**
 * Extends AbstractPacket, handing it a container and a PacketType taken from linked helpers in
 * each constructor.
 */
public class WrapperPlayServerEntityMoveLook extends AbstractPacket {
   /**
    * Resolved once by createType at the end of the static initializer, after all three lookup
    * tables exist; a failure while linking or calling propagates out of class initialization.
    */
   public static final PacketType TYPE;
   /**
    * Table of small ints that much of the code uses in place of literals, for array indices,
    * lengths and branch values, so a slot number and its value differ: slot 3 holds 2 and slot 2
    * holds 3.
    */
   private static int[] constants_Transform3;
   /**
    * Twenty-one link specs. Each is a delimited string that bootstrap splits into owner class,
    * member name, kind marker, and method descriptor or class index. The call-site name picks the
    * slot as decimal text.
    */
   private static String[] linkSpecs_Transform1;
   /**
    * Field types for getter and setter specs, chosen by the numeric fourth part of a spec: slot 0
    * is PacketType, 1 is PacketContainer, 2 is Class.
    */
   private static Class[] classes_Transform2;
   /**
    * Twenty-two decoded strings. Slot 0 is the separator that bootstrap splits specs on; slots 1
    * to 21 are copied into linkSpecs_Transform1.
    */
   private static String[] strings_Transform4;

   /**
    * Builds a fresh container from newPacketType and gives super the PacketType from defaultType,
    * then writes defaults into the new packet.
    */
   public WrapperPlayServerEntityMoveLook() {
      super(new PacketContainer(newPacketType()), defaultType());
      // Passing this to getInitPacket has to wait until super has returned; the modifier of the
      // packet it yields goes to initDefaults, and the return value is ignored.
      initDefaults(getDefaultsModifier(getInitPacket(this)));
   }

   /**
    * Wraps an existing container without writing defaults, so the getters report whatever it
    * already holds; the type given to super comes from defaultTypeFromPacket.
    */
   public WrapperPlayServerEntityMoveLook(PacketContainer packet) {
      super(packet, defaultTypeFromPacket());
   }

   public int getEntityID() {
      // Reads index 0 of the modifier fetched for the wrapper's packet, casts the Object to
      // Integer and unboxes it; a value of another class fails the cast with ClassCastException.
      return unboxEntityId((Integer)readEntityId(getEntityIdModifier(getEntityIdPacket(this)), constants_Transform3[0]));
   }

   public void setEntityID(int value) {
      // Goes through setEntityIdPacket, setEntityIdModifier and setEntityIdField, writing the
      // boxed id at index 0; the modifier returned by the write is discarded.
      setEntityIdField(setEntityIdModifier(setEntityIdPacket(this)), constants_Transform3[0], boxEntityId(value));
   }

   public Entity getEntity(World world) {
      // Reads index 0 of the modifier that getEntityModifier builds from both the packet and the
      // given world, and casts the result to Entity.
      return (Entity)readEntity(getEntityModifier(getEntityPacket(this), world), constants_Transform3[0]);
   }

   public Entity getEntity(PacketEvent event) {
      // Goes from the event to its player and then to the player's world, and resolves the entity
      // through getEntityAt with this wrapper and that world.
      return getEntityAt(this, getPlayerWorld(getEventPlayer(event)));
   }

   public double getDx() {
      // Unboxes the byte at index 0 and divides by 32, so a stored 16 reads as 0.5 and -32 as
      // -1.0; results run from -4.0 to 3.96875 in steps of 1/32.
      return (double)unboxDx((Byte)readDx(getDxModifier(getDxPacket(this)), constants_Transform3[0])) / 32.0D;
   }

   public void setDx(double value) {
      // Multiplies by 32, truncates toward zero to int, then keeps the low 8 bits: 0.5 stores 16
      // and 0.04 stores 1 (1.28 truncated). 5.0 gives 160, which wraps to -96 and reads back as
      // -3.0.
      setDxField(setDxModifier(setDxPacket(this)), constants_Transform3[0], boxDx((byte)((int)(value * 32.0D))));
   }

   public double getDy() {
      // Same 1/32 scaling as getDx, but it reads index 1 through its own chain of helpers.
      return (double)unboxDy((Byte)readDy(getDyModifier(getDyPacket(this)), constants_Transform3[1])) / 32.0D;
   }

   public void setDy(double value) {
      // Same scaling and truncation as setDx, written at index 1; values outside about -4.0 to
      // 3.97 wrap when cast to byte.
      setDyField(setDyModifier(setDyPacket(this)), constants_Transform3[1], boxDy((byte)((int)(value * 32.0D))));
   }

   public double getDz() {
      // Reads index 2, because constants_Transform3[3] holds 2, and applies the same 1/32 scaling.
      return (double)unboxDz((Byte)readDz(getDzModifier(getDzPacket(this)), constants_Transform3[3])) / 32.0D;
   }

   public void setDz(double value) {
      // Writes index 2 through constants_Transform3[3]. The getter and setter must use the same
      // slot, or a written dz would read back from another field.
      setDzField(setDzModifier(setDzPacket(this)), constants_Transform3[3], boxDz((byte)((int)(value * 32.0D))));
   }

   public float getYaw() {
      // Reads index 3 (constants_Transform3[2]) and turns the signed byte into degrees as b * 360
      // / 256: 64 gives 90.0, -64 gives -90.0, and 1 gives 1.40625.
      return (float)unboxYaw((Byte)readYaw(getYawModifier(getYawPacket(this)), constants_Transform3[2])) * 360.0F / 256.0F;
   }

   public void setYaw(float value) {
      // Turns degrees into 256ths of a turn as value * 256 / 360, truncates to int and keeps the
      // low byte. 90 stores 64. 200 gives 142.2, which truncates to 142 and wraps to -114; getYaw
      // then reports -160.3125, the same direction.
      setYawField(setYawModifier(setYawPacket(this)), constants_Transform3[2], boxYaw((byte)((int)(value * 256.0F / 360.0F))));
   }

   public float getPitch() {
      // Reads index 4 with the same byte-to-degree scaling as getYaw, so results lie between
      // -180.0 and 178.59375.
      return (float)unboxPitch((Byte)readPitch(getPitchModifier(getPitchPacket(this)), constants_Transform3[4])) * 360.0F / 256.0F;
   }

   public void setPitch(float value) {
      // Writes index 4 with the same truncation as setYaw: 45 stores 32, and -0.5 becomes -0.36,
      // which truncates to 0.
      setPitchField(setPitchModifier(setPitchPacket(this)), constants_Transform3[4], boxPitch((byte)((int)(value * 256.0F / 360.0F))));
   }

   public boolean getOnGround() {
      // Unlike the numeric getters, the modifier here comes from the packet together with the
      // Class returned by getOnGroundClass; index 0 is read, cast to Boolean and unboxed.
      return unboxBoolean((Boolean)readOnGround(getOnGroundModifier(getOnGroundPacket(this), getOnGroundClass()), constants_Transform3[0]));
   }

   public void setOnGround(boolean value) {
      // Writes the boxed flag at index 0 of a modifier built the same way as in getOnGround, with
      // setOnGroundClass supplying the Class argument.
      setOnGroundField(setOnGroundModifier(setOnGroundPacket(this), setOnGroundClass()), constants_Transform3[0], boxOnGround(value));
   }

   /**
    * Hashes the key's UTF-8 bytes with the named MessageDigest and keeps the first 8 bytes
    * (constants_Transform3[13]) as the DES key; Arrays.copyOf zero-pads a shorter digest. It then
    * deciphers the Base64-decoded input in Cipher.DECRYPT_MODE, the value 2 read from
    * constants_Transform3[3].
    */
   private static String decryptDes(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants_Transform3[13]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(constants_Transform3[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         // Because Exception is caught, a bad key, bad padding or bad Base64 shows up only as a
         // trace on standard error, and the caller gets null, which initEncodedStrings stores in
         // its slot.
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input, then XORs each char with the key's chars in turn: with a three-char
    * key, chars 0, 3 and 6 all use key char 0. Unlike the two cipher helpers it catches nothing,
    * so malformed Base64 throws IllegalArgumentException from the decoder.
    */
   private static String decryptXor(String encoded, String key) {
      // The decoded bytes become a String first, so the XOR runs over the UTF-16 chars of the
      // UTF-8 text, not over raw bytes.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // Both counters start at constants_Transform3[0], which is 0; keyIndex keeps growing, and
      // only its remainder by the key length picks the key char.
      int keyIndex = constants_Transform3[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index = constants_Transform3[0];

      while(index < length) {
         char current = chars[index];
         builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++index;
      }

      return String.valueOf(builder);
   }

   /**
    * Uses the whole digest of the key as the SecretKeySpec bytes, where decryptDes keeps only 8.
    * The algorithm names are the literals given to getInstance and SecretKeySpec, and init uses
    * mode 2 (DECRYPT_MODE) from constants_Transform3[3]. On any exception it prints the trace and
    * returns null.
    */
   private static String decryptWithDigest(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants_Transform3[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Has to run first in the static initializer, since every later init step and every helper that
    * reads constants_Transform3 would otherwise see null. The 23 slots hold the numbers 0 to 22
    * once each, in shuffled order, so values also serve as array lengths: slot 6 gives 21 for the
    * spec table and slot 22 gives 22 for the string table.
    */
   private static void initConstants() {
      constants_Transform3 = new int[23];
      constants_Transform3[0] = 0;
      constants_Transform3[1] = 1;
      constants_Transform3[2] = 3;
      constants_Transform3[3] = 2;
      constants_Transform3[4] = 4;
      constants_Transform3[5] = 5;
      constants_Transform3[6] = 21;
      constants_Transform3[7] = 19;
      constants_Transform3[8] = 11;
      constants_Transform3[9] = 18;
      constants_Transform3[10] = 6;
      constants_Transform3[11] = 12;
      constants_Transform3[12] = 7;
      constants_Transform3[13] = 8;
      constants_Transform3[14] = 20;
      constants_Transform3[15] = 9;
      constants_Transform3[16] = 10;
      constants_Transform3[17] = 15;
      constants_Transform3[18] = 13;
      constants_Transform3[19] = 16;
      constants_Transform3[20] = 14;
      constants_Transform3[21] = 17;
      constants_Transform3[22] = 22;
   }

   /**
    * Needs strings_Transform4 filled first, because each spec slot copies a string slot through
    * two table lookups. The first assignment, for example, reads table slots 7 and 1 and so stores
    * string 1 into spec 19. Spec slots 0 to 20 are each filled once from string slots 1 to 21,
    * which leaves string 0 as bootstrap's separator.
    */
   private static void initLinkSpecs() {
      linkSpecs_Transform1 = new String[constants_Transform3[6]];
      linkSpecs_Transform1[constants_Transform3[7]] = strings_Transform4[constants_Transform3[1]];
      linkSpecs_Transform1[constants_Transform3[4]] = strings_Transform4[constants_Transform3[3]];
      linkSpecs_Transform1[constants_Transform3[8]] = strings_Transform4[constants_Transform3[2]];
      linkSpecs_Transform1[constants_Transform3[9]] = strings_Transform4[constants_Transform3[4]];
      linkSpecs_Transform1[constants_Transform3[2]] = strings_Transform4[constants_Transform3[5]];
      linkSpecs_Transform1[constants_Transform3[3]] = strings_Transform4[constants_Transform3[10]];
      linkSpecs_Transform1[constants_Transform3[11]] = strings_Transform4[constants_Transform3[12]];
      linkSpecs_Transform1[constants_Transform3[12]] = strings_Transform4[constants_Transform3[13]];
      linkSpecs_Transform1[constants_Transform3[14]] = strings_Transform4[constants_Transform3[15]];
      linkSpecs_Transform1[constants_Transform3[15]] = strings_Transform4[constants_Transform3[16]];
      linkSpecs_Transform1[constants_Transform3[0]] = strings_Transform4[constants_Transform3[8]];
      linkSpecs_Transform1[constants_Transform3[17]] = strings_Transform4[constants_Transform3[11]];
      linkSpecs_Transform1[constants_Transform3[16]] = strings_Transform4[constants_Transform3[18]];
      linkSpecs_Transform1[constants_Transform3[19]] = strings_Transform4[constants_Transform3[20]];
      linkSpecs_Transform1[constants_Transform3[21]] = strings_Transform4[constants_Transform3[17]];
      linkSpecs_Transform1[constants_Transform3[10]] = strings_Transform4[constants_Transform3[19]];
      linkSpecs_Transform1[constants_Transform3[5]] = strings_Transform4[constants_Transform3[21]];
      linkSpecs_Transform1[constants_Transform3[20]] = strings_Transform4[constants_Transform3[9]];
      linkSpecs_Transform1[constants_Transform3[1]] = strings_Transform4[constants_Transform3[7]];
      linkSpecs_Transform1[constants_Transform3[13]] = strings_Transform4[constants_Transform3[14]];
      linkSpecs_Transform1[constants_Transform3[18]] = strings_Transform4[constants_Transform3[6]];
      // Its length is 3, from constants_Transform3[2]. bootstrap indexes it with the parsed fourth
      // spec part, so a part outside 0 to 2 throws inside bootstrap, is printed, and yields a null
      // call site.
      classes_Transform2 = new Class[constants_Transform3[2]];
      classes_Transform2[constants_Transform3[3]] = Class.class;
      classes_Transform2[constants_Transform3[1]] = PacketContainer.class;
      classes_Transform2[constants_Transform3[0]] = PacketType.class;
   }

   /**
    * Fills each of the 22 slots with one call, using the XOR, DES or digest-keyed decoder
    * depending on the slot, and has to run before initLinkSpecs. A failing cipher decoder leaves
    * null in its slot, while a failing XOR decoder throws and aborts class initialization.
    */
   private static void initEncodedStrings() {
      strings_Transform4 = new String[constants_Transform3[22]];
      strings_Transform4[constants_Transform3[0]] = decryptXor("", "");
      strings_Transform4[constants_Transform3[1]] = decryptXor("", "");
      strings_Transform4[constants_Transform3[3]] = decryptDes("", "");
      strings_Transform4[constants_Transform3[2]] = decryptWithDigest("", "");
      strings_Transform4[constants_Transform3[4]] = decryptWithDigest("", "");
      strings_Transform4[constants_Transform3[5]] = decryptXor("", "");
      strings_Transform4[constants_Transform3[10]] = decryptDes("", "");
      strings_Transform4[constants_Transform3[12]] = decryptWithDigest("", "");
      strings_Transform4[constants_Transform3[13]] = decryptXor("", "");
      strings_Transform4[constants_Transform3[15]] = decryptWithDigest("", "");
      strings_Transform4[constants_Transform3[16]] = decryptDes("", "");
      strings_Transform4[constants_Transform3[8]] = decryptDes("", "");
      strings_Transform4[constants_Transform3[11]] = decryptXor("", "");
      strings_Transform4[constants_Transform3[18]] = decryptWithDigest("", "");
      strings_Transform4[constants_Transform3[20]] = decryptXor("", "");
      strings_Transform4[constants_Transform3[17]] = decryptXor("", "");
      strings_Transform4[constants_Transform3[19]] = decryptXor("", "");
      strings_Transform4[constants_Transform3[21]] = decryptWithDigest("", "");
      strings_Transform4[constants_Transform3[9]] = decryptWithDigest("", "");
      strings_Transform4[constants_Transform3[7]] = decryptDes("", "");
      strings_Transform4[constants_Transform3[14]] = decryptXor("", "");
      strings_Transform4[constants_Transform3[6]] = decryptWithDigest("", "");
   }

   // Resolves a link spec (owner, member name, kind marker, descriptor or class index) into a constant call site.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The call-site name is parsed as a spec slot, so the name "7" selects
         // linkSpecs_Transform1[7]. A non-numeric name throws NumberFormatException, which the
         // catch below prints before returning null.
         String[] parts = linkSpecs_Transform1[Integer.parseInt(siteName)].split(strings_Transform4[constants_Transform3[0]]);
         // Part 0 is loaded with Class.forName, which uses this class's loader and initializes the
         // owner class.
         Class<?> owner = Class.forName(parts[constants_Transform3[0]]);
         String name = parts[constants_Transform3[1]];
         MethodHandle handle = null;
         // The kind is the length of part 2, not its content: lengths up to 2 mean a method,
         // longer ones mean a field access.
         int kind = parts[constants_Transform3[2]].length();
         // The bound 2 comes from constants_Transform3[3]. Length 2 means a virtual method and
         // lengths 0 or 1 a static method; part 3 is then a JVM method descriptor resolved with
         // this class's loader.
         if (kind <= constants_Transform3[3]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants_Transform3[3]], WrapperPlayServerEntityMoveLook.class.getClassLoader());
            if (kind == constants_Transform3[3]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }

         } else {
            // For fields, part 3 is a decimal index into classes_Transform2, so a spec whose kind
            // part has length 3 and whose part 3 is "1" looks up an instance getter of type
            // PacketContainer.
            Class fieldType = classes_Transform2[Integer.parseInt(parts[constants_Transform3[3]])];
            // Length 3 (slot 2) means an instance getter, 4 (slot 4) a static getter, 5 (slot 5)
            // an instance setter, and any other length a static setter.
            if (kind == constants_Transform3[2]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == constants_Transform3[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == constants_Transform3[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // ConstantCallSite fixes the target for good; Linkage.link then checks its type against
         // the type the helper asked for.
         return new ConstantCallSite(handle);
      } catch (Exception exception) {
         // Every failure, including a null handle rejected by the ConstantCallSite constructor,
         // ends as a printed trace and a null result. Linkage.link turns that null into a
         // ClassCastException wrapped in BootstrapMethodError.
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Follows the pattern every helper below repeats. It reads cell 0; if the cell is empty, it
    * links a call site through bootstrapHandle and stores it with keep. A LinkageError is stored
    * in its place, so later calls rethrow that same error instead of linking again. invokeExact
    * needs the call's symbolic type, here ()PacketType from the cast, to match the target type
    * exactly.
    */
   private static PacketType createType() {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The three trailing arguments become bootstrap's lookup, call-site name and expected
            // type; link rejects a call site whose target type differs from
            // packetTypeMethodType().
            linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // get() throws the stored LinkageError if linking failed; otherwise the cached CallSite's
         // target runs with no arguments.
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // pass rethrows the Throwable as it is, checked or not, so a failure inside the target
         // reaches the caller unwrapped.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds, once, a static method of this class with the (Lookup, String, MethodType)CallSite
    * shape from bootstrapMethodType and caches it in cell 1; every other helper calls this before
    * linking its own cell.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerEntityMoveLook.class, "", bootstrapMethodType()), null);
         } catch (ReflectiveOperationException error) {
            // failure turns a reflective exception into the matching LinkageError, so it can be
            // cached and rethrown like any other link error.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      // Returns the cached handle or throws the cached error; the cast holds because keep only
      // ever stores a MethodHandle, or null together with an error.
      return (MethodHandle)linked.get();
   }

   /**
    * Matches bootstrap's parameter list and return type, which findStatic requires for the lookup
    * in bootstrapHandle to succeed.
    */
   private static MethodType bootstrapMethodType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * No parameters and a PacketType return; createType, newPacketType, defaultType and
    * defaultTypeFromPacket share this type.
    */
   private static MethodType packetTypeMethodType() {
      Class<?>[] parameters = new Class<?>[0];
      return MethodType.methodType(PacketType.class, parameters);
   }

   /**
    * Cell 2, typed (Boolean)boolean; it turns getOnGround's Boolean into the primitive result.
    */
   private static boolean unboxBoolean(Boolean value) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         // The (boolean) cast and the Boolean parameter together give the symbolic type
         // (Boolean)boolean; changing either one makes invokeExact throw WrongMethodTypeException.
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType unboxBooleanMethodType() {
      Class<?>[] parameters = new Class<?>[]{Boolean.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 3, typed (StructureModifier, int)Object. readEntity, readEntityId, readDx, readDy,
    * readDz, readYaw and readPitch share this read shape, each in its own cell.
    */
   private static Object readOnGround(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * The index parameter is a primitive int, so callers pass the table value without boxing.
    */
   private static MethodType readMethodType() {
      Class<?>[] parameters = new Class<?>[]{StructureModifier.class, Integer.TYPE};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 4; passes the packet and the Class argument straight to the target and returns the
    * modifier it yields.
    */
   private static StructureModifier getOnGroundModifier(PacketContainer packet, Class type) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet, type);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (PacketContainer, Class)StructureModifier, used only by getOnGroundModifier and
    * setOnGroundModifier.
    */
   private static MethodType modifierMethodType() {
      Class<?>[] parameters = new Class<?>[]{PacketContainer.class, Class.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 5, one of the (WrapperPlayServerEntityMoveLook)PacketContainer helpers; each public
    * accessor has its own such helper and cell even where the types are the same.
    */
   private static PacketContainer getOnGroundPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * The wrapper is the only parameter, so these helpers get the packet from the instance rather
    * than from a field read here.
    */
   private static MethodType packetMethodType() {
      Class<?>[] parameters = new Class<?>[]{WrapperPlayServerEntityMoveLook.class};
      return MethodType.methodType(PacketContainer.class, parameters);
   }

   /**
    * Cell 6; takes no arguments and returns the Class that getOnGround passes to
    * getOnGroundModifier.
    */
   private static Class getOnGroundClass() {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (Class)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * No parameters and a Class return, shared by getOnGroundClass and setOnGroundClass.
    */
   private static MethodType classMethodType() {
      Class<?>[] parameters = new Class<?>[0];
      return MethodType.methodType(Class.class, parameters);
   }

   /**
    * Cell 7; getEntity(World) casts its result to Entity.
    */
   private static Object readEntity(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8, the only helper typed (PacketContainer, World)StructureModifier, which is how the
    * world reaches the modifier lookup.
    */
   private static StructureModifier getEntityModifier(PacketContainer packet, World world) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", worldModifierMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet, world);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Used only by getEntityModifier.
    */
   private static MethodType worldModifierMethodType() {
      Class<?>[] parameters = new Class<?>[]{PacketContainer.class, World.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 9; supplies the packet for getEntity(World).
    */
   private static PacketContainer getEntityPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 10, typed (Integer)int; getEntityID calls it after casting the read value to Integer.
    */
   private static int unboxEntityId(Integer value) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Integer)int, used only by unboxEntityId.
    */
   private static MethodType unboxIntMethodType() {
      Class<?>[] parameters = new Class<?>[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 11; reads index 0 for getEntityID.
    */
   private static Object readEntityId(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12, typed (PacketContainer)StructureModifier. This shape serves the id, delta and angle
    * modifiers, and the default-setting modifier in the first constructor.
    */
   private static StructureModifier getEntityIdModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * One parameter and a StructureModifier return; thirteen helpers share it, each with its own
    * cell.
    */
   private static MethodType modifierOfPacketMethodType() {
      Class<?>[] parameters = new Class<?>[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 13; the packet source for getEntityID.
    */
   private static PacketContainer getEntityIdPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14, typed (StructureModifier, int, Object)StructureModifier; the value arrives already
    * boxed by boxEntityId.
    */
   private static StructureModifier setEntityIdField(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * The write shape, shared by seven writers: setEntityIdField, setYawField, setPitchField,
    * setDxField, setDzField, setOnGroundField and setDyField.
    */
   private static MethodType writeMethodType() {
      Class<?>[] parameters = new Class<?>[]{StructureModifier.class, Integer.TYPE, Object.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 15; a separate cell from getEntityIdModifier even though the two have the same type.
    */
   private static StructureModifier setEntityIdModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16; supplies the packet for setEntityID.
    */
   private static PacketContainer setEntityIdPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 17, typed (int)Integer; setEntityID boxes here because the writer takes an Object.
    */
   private static Integer boxEntityId(int value) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (int)Integer, used only by boxEntityId.
    */
   private static MethodType boxIntMethodType() {
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 18; writes the boxed yaw byte at index 3 for setYaw.
    */
   private static StructureModifier setYawField(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19; the modifier for setYaw.
    */
   private static StructureModifier setYawModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20; the packet source for setYaw.
    */
   private static PacketContainer setYawPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 21, typed (byte)Byte; receives the yaw byte that setYaw has already truncated and
    * wrapped.
    */
   private static Byte boxYaw(byte value) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (byte)Byte, shared by boxYaw, boxPitch, boxDx, boxDz and boxDy.
    */
   private static MethodType boxByteMethodType() {
      Class<?>[] parameters = new Class<?>[]{Byte.TYPE};
      return MethodType.methodType(Byte.class, parameters);
   }

   /**
    * Cell 22; writes the pitch byte at index 4 for setPitch.
    */
   private static StructureModifier setPitchField(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23; the modifier for setPitch.
    */
   private static StructureModifier setPitchModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24; the packet source for setPitch.
    */
   private static PacketContainer setPitchPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25; boxes the pitch byte.
    */
   private static Byte boxPitch(byte value) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26; writes the dx byte at index 0 for setDx.
    */
   private static StructureModifier setDxField(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27; the modifier for setDx.
    */
   private static StructureModifier setDxModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 28; the packet source for setDx.
    */
   private static PacketContainer setDxPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29; boxes the dx byte.
    */
   private static Byte boxDx(byte value) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }

      try {
         return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30, typed (Byte)byte; getDz widens its result to double before dividing by 32.
    */
   private static byte unboxDz(Byte value) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }

      try {
         return (byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Byte)byte, shared by unboxDz, unboxYaw, unboxPitch, unboxDy and unboxDx.
    */
   private static MethodType unboxByteMethodType() {
      Class<?>[] parameters = new Class<?>[]{Byte.class};
      return MethodType.methodType(Byte.TYPE, parameters);
   }

   /**
    * Cell 31; reads index 2 for getDz.
    */
   private static Object readDz(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32; the modifier for getDz.
    */
   private static StructureModifier getDzModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33; the packet source for getDz.
    */
   private static PacketContainer getDzPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 34; unboxes the yaw byte, which keeps its sign, so -64 stays -64 and getYaw turns it
    * into -90.0.
    */
   private static byte unboxYaw(Byte value) {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }

      try {
         return (byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 35; reads index 3 for getYaw.
    */
   private static Object readYaw(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 36; the modifier for getYaw.
    */
   private static StructureModifier getYawModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37; the packet source for getYaw.
    */
   private static PacketContainer getYawPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 38; writes the dz byte at index 2 for setDz.
    */
   private static StructureModifier setDzField(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 39; the modifier for setDz.
    */
   private static StructureModifier setDzModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 40; the packet source for setDz.
    */
   private static PacketContainer setDzPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 41; boxes the dz byte.
    */
   private static Byte boxDz(byte value) {
      Linkage linked = Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(41, null, error);
         }
      }

      try {
         return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 42; writes the flag at index 0 of the Class-selected modifier for setOnGround.
    */
   private static StructureModifier setOnGroundField(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(42, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 43; same type as getOnGroundModifier but linked in its own cell.
    */
   private static StructureModifier setOnGroundModifier(PacketContainer packet, Class type) {
      Linkage linked = Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(43, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet, type);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 44; the packet source for setOnGround.
    */
   private static PacketContainer setOnGroundPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(44, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 45; supplies the Class for the setter side, linked separately from getOnGroundClass in
    * cell 6.
    */
   private static Class setOnGroundClass() {
      Linkage linked = Linkage.cells.get(45);
      if (linked == null) {
         try {
            linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(45, null, error);
         }
      }

      try {
         return (Class)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 46, typed (boolean)Boolean; boxes the flag for the Object-typed writer.
    */
   private static Boolean boxOnGround(boolean value) {
      Linkage linked = Linkage.cells.get(46);
      if (linked == null) {
         try {
            linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(46, null, error);
         }
      }

      try {
         return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (boolean)Boolean, used only by boxOnGround.
    */
   private static MethodType boxBooleanMethodType() {
      Class<?>[] parameters = new Class<?>[]{Boolean.TYPE};
      return MethodType.methodType(Boolean.class, parameters);
   }

   /**
    * Cell 47; unboxes the pitch byte for getPitch.
    */
   private static byte unboxPitch(Byte value) {
      Linkage linked = Linkage.cells.get(47);
      if (linked == null) {
         try {
            linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(47, null, error);
         }
      }

      try {
         return (byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 48; reads index 4 for getPitch.
    */
   private static Object readPitch(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(48, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 49; the modifier for getPitch.
    */
   private static StructureModifier getPitchModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(49);
      if (linked == null) {
         try {
            linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(49, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 50; the packet source for getPitch.
    */
   private static PacketContainer getPitchPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(50);
      if (linked == null) {
         try {
            linked = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(50, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 51; unboxes the dy byte for getDy.
    */
   private static byte unboxDy(Byte value) {
      Linkage linked = Linkage.cells.get(51);
      if (linked == null) {
         try {
            linked = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(51, null, error);
         }
      }

      try {
         return (byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 52; reads index 1 for getDy.
    */
   private static Object readDy(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(52);
      if (linked == null) {
         try {
            linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(52, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 53; the modifier for getDy.
    */
   private static StructureModifier getDyModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(53);
      if (linked == null) {
         try {
            linked = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(53, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 54; the packet source for getDy.
    */
   private static PacketContainer getDyPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(54);
      if (linked == null) {
         try {
            linked = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(54, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 55; the PacketType used to build the new container in the no-argument constructor,
    * linked apart from TYPE in cell 0.
    */
   private static PacketType newPacketType() {
      Linkage linked = Linkage.cells.get(55);
      if (linked == null) {
         try {
            linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(55, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 56; the type that the no-argument constructor passes to super.
    */
   private static PacketType defaultType() {
      Linkage linked = Linkage.cells.get(56);
      if (linked == null) {
         try {
            linked = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(56, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 57, typed (StructureModifier)StructureModifier; the constructor calls it once on the new
    * packet's modifier and ignores the result.
    */
   private static StructureModifier initDefaults(StructureModifier modifier) {
      Linkage linked = Linkage.cells.get(57);
      if (linked == null) {
         try {
            linked = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", defaultsMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(57, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Used only by initDefaults.
    */
   private static MethodType defaultsMethodType() {
      Class<?>[] parameters = new Class<?>[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 58; builds the modifier that initDefaults receives.
    */
   private static StructureModifier getDefaultsModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(58);
      if (linked == null) {
         try {
            linked = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(58, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 59; takes the wrapper under construction, and is called with this only after super has
    * returned.
    */
   private static PacketContainer getInitPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(59);
      if (linked == null) {
         try {
            linked = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(59, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 60; writes the dy byte at index 1 for setDy.
    */
   private static StructureModifier setDyField(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(60);
      if (linked == null) {
         try {
            linked = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(60, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 61; the modifier for setDy.
    */
   private static StructureModifier setDyModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(61);
      if (linked == null) {
         try {
            linked = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(61, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 62; the packet source for setDy.
    */
   private static PacketContainer setDyPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(62);
      if (linked == null) {
         try {
            linked = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(62, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 63; boxes the dy byte.
    */
   private static Byte boxDy(byte value) {
      Linkage linked = Linkage.cells.get(63);
      if (linked == null) {
         try {
            linked = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(63, null, error);
         }
      }

      try {
         return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 64; the type that the wrapping constructor passes to super, linked apart from
    * defaultType in cell 56.
    */
   private static PacketType defaultTypeFromPacket() {
      Linkage linked = Linkage.cells.get(64);
      if (linked == null) {
         try {
            linked = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(64, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 65; unboxes the dx byte for getDx.
    */
   private static byte unboxDx(Byte value) {
      Linkage linked = Linkage.cells.get(65);
      if (linked == null) {
         try {
            linked = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxByteMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(65, null, error);
         }
      }

      try {
         return (byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 66; reads index 0 for getDx.
    */
   private static Object readDx(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(66);
      if (linked == null) {
         try {
            linked = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(66, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 67; the modifier for getDx.
    */
   private static StructureModifier getDxModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(67);
      if (linked == null) {
         try {
            linked = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfPacketMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(67, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 68; the packet source for getDx.
    */
   private static PacketContainer getDxPacket(WrapperPlayServerEntityMoveLook wrapper) {
      Linkage linked = Linkage.cells.get(68);
      if (linked == null) {
         try {
            linked = Linkage.keep(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(68, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 69, typed (wrapper, World)Entity; getEntity(PacketEvent) routes through it with the
    * player's world.
    */
   private static Entity getEntityAt(WrapperPlayServerEntityMoveLook wrapper, World world) {
      Linkage linked = Linkage.cells.get(69);
      if (linked == null) {
         try {
            linked = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", entityMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(69, null, error);
         }
      }

      try {
         return (Entity)((CallSite)linked.get()).getTarget().invokeExact(wrapper, world);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Used only by getEntityAt.
    */
   private static MethodType entityMethodType() {
      Class<?>[] parameters = new Class<?>[]{WrapperPlayServerEntityMoveLook.class, World.class};
      return MethodType.methodType(Entity.class, parameters);
   }

   /**
    * Cell 70; maps the player to the world used by getEntity(PacketEvent).
    */
   private static World getPlayerWorld(Player player) {
      Linkage linked = Linkage.cells.get(70);
      if (linked == null) {
         try {
            linked = Linkage.keep(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerWorldMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(70, null, error);
         }
      }

      try {
         return (World)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Used only by getPlayerWorld.
    */
   private static MethodType playerWorldMethodType() {
      Class<?>[] parameters = new Class<?>[]{Player.class};
      return MethodType.methodType(World.class, parameters);
   }

   /**
    * Cell 71, the highest index in use, which is why Linkage.cells has 72 slots.
    */
   private static Player getEventPlayer(PacketEvent event) {
      Linkage linked = Linkage.cells.get(71);
      if (linked == null) {
         try {
            linked = Linkage.keep(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerMethodType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(71, null, error);
         }
      }

      try {
         return (Player)((CallSite)linked.get()).getTarget().invokeExact(event);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Used only by getEventPlayer.
    */
   private static MethodType eventPlayerMethodType() {
      Class<?>[] parameters = new Class<?>[]{PacketEvent.class};
      return MethodType.methodType(Player.class, parameters);
   }

   static {
      // The order matters. Constants come first because both later steps index through them, and
      // strings come before link specs because initLinkSpecs copies from strings_Transform4. TYPE
      // comes last because resolving it runs bootstrap, which reads all three tables.
      initConstants();
      initEncodedStrings();
      initLinkSpecs();
      TYPE = createType();
   }

   // Caches each linked call site (or its linkage failure) once per cell.
   private static final class Linkage {
      /**
       * One slot per helper cell, 0 to 71; a null slot means the cell has not been linked yet.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(72);
      /**
       * The linked CallSite, or the MethodHandle in cell 1; null when linking failed.
       */
      final Object value;
      /**
       * Non-null when linking failed; get rethrows it on every later use of the cell.
       */
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // With compareAndSet, only the first of several racing threads installs its entry; each
         // racer then returns the stored entry, so all callers share one call site per cell even
         // if more than one thread linked it.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Throws the cached error rather than linking again, so a failed cell fails the same way
       * every time.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Calls the bootstrap handle with (lookup, name, type) and checks the result. A result that
       * is not a CallSite gives ClassCastException, and a target type other than arguments[2]
       * gives WrongMethodTypeException. Both, like any throwable that is not an Error, leave
       * wrapped in BootstrapMethodError, while Errors pass through as they are.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the MethodType the helper requested; this equality is what lets the
            // helper's later invokeExact match the target.
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
       * Checks that the bootstrap takes at least two parameters with Lookup first, calls it, and
       * runs the result through an identity handle for the class in arguments[2], which casts it
       * to that class. Failures map to BootstrapMethodError as in link.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective exception into a LinkageError. A LinkageError cause is returned as it
       * is. Otherwise the class checks, run in order, pick IllegalAccessError, NoSuchMethodError
       * or NoSuchFieldError, with IncompatibleClassChangeError as the default;
       * NoSuchMethodException, for example, becomes NoSuchMethodError with the same message.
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
         // Uses the exception's own cause if it has one, else the exception itself, so the stack
         // trace keeps the root failure.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * The cast to T is erased, so any Throwable, checked ones included, leaves unwrapped. The
       * RuntimeException return type only lets callers write throw pass(...); the method never
       * returns normally.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
