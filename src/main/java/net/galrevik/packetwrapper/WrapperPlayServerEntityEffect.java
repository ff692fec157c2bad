/*
 * Wraps one server-to-client packet as a ProtocolLib PacketContainer and exposes its entity id,
 * effect id, amplifier, duration and a hide-particles flag as typed getters and setters. Every
 * library call the accessors make goes through a private static helper. On first use, that helper
 * links a CallSite through the bootstrap method and stores it in its own cell of Linkage.cells,
 * and later calls reuse the cell. The bootstrap resolves a member from the linkNames table, which
 * the static initializer fills from strings produced by decodeXor, decryptPlain and decryptDes. So
 * intConstants must be filled first, then encodedStrings, then linkNames, before TYPE or any
 * accessor is linked. A typical setter goes from wrapper to container, then to StructureModifier,
 * boxes the value, and writes it at a field index.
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
 * Holds no instance fields. Per-packet state lives in whatever container the linked handle call
 * returns for this wrapper, and all other state is static and shared by every instance.
 */
public class WrapperPlayServerEntityEffect extends AbstractPacket {
   /**
    * Member references indexed by the integer parsed from a call site name in bootstrap. Each
    * entry is split on the separator held in encodedStrings at intConstants[0] into owner, member
    * name, descriptor or linkClasses index, and a kind string. The table is sized by
    * intConstants[7].
    */
   private static String[] linkNames;
   /**
    * Every array index, field index, mask and cipher mode number in the class is read from here,
    * so initIntConstants must run before anything else, including the decoders.
    */
   private static int[] intConstants;
   /**
    * Linked through cell 0 during static initialization; any throwable from linking or invoking
    * that site escapes the static initializer, so the class cannot be initialized.
    */
   public static final PacketType TYPE;
   /**
    * Field types used by the getter and setter kinds in bootstrap, chosen by the number parsed
    * from the third part of a linkNames entry; its length is intConstants[3], which is 2.
    */
   private static Class[] linkClasses;
   /**
    * Decoded strings, sized by intConstants[19]; the entry at intConstants[0] is the separator
    * bootstrap splits on, and the rest feed linkNames. A decrypt that fails leaves null in its
    * slot.
    */
   private static String[] encodedStrings;

   static {
      // Order matters: constants come first because every later step indexes intConstants,
      // including decodeXor and the cipher mode. Strings come next because linkNames copies from
      // them. TYPE comes last because linking it calls bootstrap, which reads both tables.
      initIntConstants();
      initEncodedStrings();
      initLinkNames();
      TYPE = createPacketType();
   }

   /**
    * Maps true to intConstants[0] and false to intConstants[2] (1), then narrows to byte, keeping
    * only the low eight bits. It boxes the byte through cell 5 and writes it at field index
    * intConstants[3] (2) of the modifier reached through cells 3 and then 2.
    */
   public void setHideParticles(boolean value) {
      StructureModifier modifier = setHideParticlesModifier(setHideParticlesHandle(this));
      int index = intConstants[3];
      int flag;
      if (value) {
         flag = intConstants[0];
      } else {
         flag = intConstants[2];
      }

      setHideParticlesWrite(modifier, index, setHideParticlesBox((byte)flag));
   }

   /**
    * Resolves the event to a player (cell 8), the player to a world (cell 7), then passes this
    * wrapper and that world to the call site in cell 6. Each step is its own call site, so a link
    * failure in any of them surfaces here as its stored LinkageError.
    */
   public Entity getEntity(PacketEvent event) {
      return getEntityFromWorld(this, getWorld(getPlayer(event)));
   }

   // Base64-decodes the input, then XORs it with the repeating key
   private static String decodeXor(String encoded, String key) {
      // The Base64 bytes are read back as UTF-8 text before the XOR, so the loop works on chars,
      // not bytes; byte runs that are not valid UTF-8 become replacement characters before the key
      // is applied.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder decoded = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // keyIndex and i start from the same entry and advance together, so key position tracks
      // input position. The key must be non-empty because its length is the modulus. With a
      // two-character key, successive input characters alternate between the two key characters.
      int keyIndex = intConstants[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int i = intConstants[0];

      while(i < length) {
         char c = chars[i];
         decoded.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++i;
      }

      // String.valueOf on the builder returns its text; an empty input yields an empty string.
      return String.valueOf(decoded);
   }

   /**
    * Builds a fresh container for the type from cell 9 and passes it, with the type from cell 10,
    * to the superclass. It then runs the cell 11 call on the modifier obtained from this wrapper
    * through cells 13 and 12, discarding that call's return value.
    */
   public WrapperPlayServerEntityEffect() {
      super(new PacketContainer(getPacketType()), getPacketTypeForSuper());
      initModifier(constructorModifier(constructorHandle(this)));
   }

   /**
    * Boxes the value through cell 17 and writes it at field index intConstants[0] of the modifier
    * from cells 16 then 15. setEffectID uses the same index, but on its own modifier call site.
    */
   public void setEntityID(int value) {
      setEntityIdWrite(setEntityIdModifier(setEntityIdHandle(this)), intConstants[0], setEntityIdBox(value));
   }

   /**
    * Wraps an existing container with the type from cell 18. Unlike the no-argument constructor it
    * runs no modifier call, so the container's current field values stay as they are.
    */
   public WrapperPlayServerEntityEffect(PacketContainer packet) {
      super(packet, getPacketTypeForConstructor());
   }

   /**
    * A linkNames slot and the encodedStrings slot it copies from are picked by different
    * intConstants entries. So the index a call site name parses to is, in general, not the index
    * of its decoded string, and both tables must be edited together.
    */
   private static void initLinkNames() {
      linkNames = new String[intConstants[7]];
      linkNames[intConstants[8]] = encodedStrings[intConstants[2]];
      linkNames[intConstants[3]] = encodedStrings[intConstants[3]];
      linkNames[intConstants[9]] = encodedStrings[intConstants[4]];
      linkNames[intConstants[10]] = encodedStrings[intConstants[5]];
      linkNames[intConstants[2]] = encodedStrings[intConstants[6]];
      linkNames[intConstants[11]] = encodedStrings[intConstants[9]];
      linkNames[intConstants[12]] = encodedStrings[intConstants[13]];
      linkNames[intConstants[14]] = encodedStrings[intConstants[14]];
      linkNames[intConstants[5]] = encodedStrings[intConstants[15]];
      linkNames[intConstants[0]] = encodedStrings[intConstants[8]];
      linkNames[intConstants[13]] = encodedStrings[intConstants[16]];
      linkNames[intConstants[16]] = encodedStrings[intConstants[17]];
      linkNames[intConstants[18]] = encodedStrings[intConstants[10]];
      linkNames[intConstants[4]] = encodedStrings[intConstants[12]];
      linkNames[intConstants[17]] = encodedStrings[intConstants[18]];
      linkNames[intConstants[15]] = encodedStrings[intConstants[11]];
      linkNames[intConstants[6]] = encodedStrings[intConstants[7]];
      // PacketType and PacketContainer sit at intConstants[0] and intConstants[2]; a field-kind
      // entry in linkNames names one of them by that number.
      linkClasses = new Class[intConstants[3]];
      linkClasses[intConstants[0]] = PacketType.class;
      linkClasses[intConstants[2]] = PacketContainer.class;
   }

   /**
    * Gets the container from cell 22 and the modifier from cell 21, reads index intConstants[0]
    * through cell 20, then casts to Byte and unboxes through cell 19. A non-Byte value fails the
    * cast with ClassCastException.
    */
   public byte getEffectID() {
      return getEffectIdUnbox((Byte)getEffectIdRead(getEffectIdModifier(getEffectIdHandle(this)), intConstants[0]));
   }

   public void setEffectID(byte value) {
      // The value is ANDed with intConstants[1] as an int and cast back to byte before boxing, so
      // only the bits kept by that mask survive; setAmplifier masks the same way.
      setEffectIdWrite(setEffectIdModifier(setEffectIdHandle(this)), intConstants[0], setEffectIdBox((byte)(value & intConstants[1])));
   }

   /**
    * Reads field index intConstants[2], which is 1, through cells 30, 29 and 28, and unboxes it
    * through cell 27.
    */
   public byte getAmplifier() {
      return getAmplifierUnbox((Byte)getAmplifierRead(getAmplifierModifier(getAmplifierHandle(this)), intConstants[2]));
   }

   /**
    * Reads the byte at index intConstants[3] (2) through cells 34, 33 and 32, and unboxes it
    * through cell 31. A stored 0 selects 1, whose low bit is set, so the result is true. Any other
    * byte selects intConstants[0], and the result is that entry's lowest bit.
    */
   public boolean getHideParticles() {
      int hidden;
      if (getHideParticlesUnbox((Byte)getHideParticlesRead(getHideParticlesModifier(getHideParticlesHandle(this)), intConstants[3])) == 0) {
         hidden = intConstants[2];
      } else {
         hidden = intConstants[0];
      }

      return (hidden & 1) != 0;
   }

   /**
    * Hashes the UTF-8 key with the named digest and uses the whole digest as the secret key. It
    * initializes the cipher with mode intConstants[3], which is 2, the value of
    * Cipher.DECRYPT_MODE, and returns the decrypted Base64 input as UTF-8 text. Any exception,
    * such as an unknown algorithm, bad padding or bad Base64, is printed and yields null.
    */
   private static String decryptPlain(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConstants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Fills all 20 slots from constant expressions; only slots 2, 3 and 4 are plain literals (1, 2
    * and 3). Every other method indexes this table by position, so slots must keep their places
    * and the size must cover index 19.
    */
   private static void initIntConstants() {
      intConstants = new int[20];
      intConstants[0] = (10 + 33 - -30 + 110 ^ 78 + 95 - 133 + 132) & (0x7a ^ 0xa ^ (0xf9 ^ 0x92) ^ -" ".length());
      intConstants[1] = 86 + 74 - 136 + 154 + (46 + 48 - -20 + 25) - (42 + 18 - -83 + 6) + (42 ^ 125);
      intConstants[2] = 1;
      intConstants[3] = 2;
      intConstants[4] = 3;
      intConstants[5] = 7 + 89 - -13 + 77 ^ 107 + 97 - 181 + 167;
      intConstants[6] = 97 ^ 51 ^ (28 ^ 75);
      intConstants[7] = 0x11 ^ 0;
      intConstants[8] = 51 ^ 57;
      intConstants[9] = 47 ^ 86 ^ 1 + 93 - 63 + 96;
      intConstants[10] = 114 ^ 127;
      intConstants[11] = 9 + 33 - 5 + 113 ^ 108 + 1 - 38 + 63;
      intConstants[12] = 131 + 27 - 61 + 52 ^ 154 + 58 - 142 + 85;
      intConstants[13] = 0x1b ^ 0x1c;
      intConstants[14] = 0x9d ^ 0x95;
      intConstants[15] = 50 ^ 29 ^ (92 ^ 122);
      intConstants[16] = 0x1e ^ 0x6b ^ (0x78 ^ 6);
      intConstants[17] = 172 + 97 - 174 + 84 ^ 143 + 76 - 195 + 167;
      intConstants[18] = 0x83 ^ 0x8c;
      intConstants[19] = 0xc ^ 0x44 ^ (0x6e ^ 0x34);
   }

   /**
    * Each slot is filled by one of the three decoders, and each target index is itself read from
    * intConstants. The decoders read intConstants too, which is why this runs after
    * initIntConstants.
    */
   private static void initEncodedStrings() {
      encodedStrings = new String[intConstants[19]];
      encodedStrings[intConstants[0]] = decryptPlain("", "");
      encodedStrings[intConstants[2]] = decodeXor("", "");
      encodedStrings[intConstants[3]] = decryptDes("", "");
      encodedStrings[intConstants[4]] = decodeXor("", "");
      encodedStrings[intConstants[5]] = decryptPlain("", "");
      encodedStrings[intConstants[6]] = decryptPlain("", "");
      encodedStrings[intConstants[9]] = decryptPlain("", "");
      encodedStrings[intConstants[13]] = decryptDes("", "");
      encodedStrings[intConstants[14]] = decodeXor("", "");
      encodedStrings[intConstants[15]] = decodeXor("", "");
      encodedStrings[intConstants[8]] = decryptDes("", "");
      encodedStrings[intConstants[16]] = decryptDes("", "");
      encodedStrings[intConstants[17]] = decryptPlain("", "");
      encodedStrings[intConstants[10]] = decryptDes("", "");
      encodedStrings[intConstants[12]] = decodeXor("", "");
      encodedStrings[intConstants[18]] = decryptDes("", "");
      encodedStrings[intConstants[11]] = decryptDes("", "");
      encodedStrings[intConstants[7]] = decodeXor("", "");
   }

   // Resolves an encoded member reference (owner, name, descriptor, kind) into a constant call site
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The call site name is parsed as an int and used to index linkNames; a non-numeric name
         // throws NumberFormatException, which the catch below handles. After splitting, part 0 is
         // the owner class, part intConstants[2] (1) the member name, part intConstants[3] (2) a
         // descriptor or linkClasses index, and part intConstants[4] (3) the kind.
         String[] parts = linkNames[Integer.parseInt(name)].split(encodedStrings[intConstants[0]]);
         Class owner = Class.forName(parts[intConstants[0]]);
         String memberName = parts[intConstants[2]];
         MethodHandle handle = null;
         // The kind is the length of the fourth part, not its content. Lengths up to 2 mean a
         // method: exactly 2 selects findVirtual and shorter lengths findStatic. A length of 3
         // selects an instance getter; the lengths held in intConstants[5] and intConstants[6]
         // select a static getter and an instance setter; any other length selects a static
         // setter.
         int kind = parts[intConstants[4]].length();
         if (kind <= intConstants[3]) {
            // The descriptor is resolved against this class's loader, so every type it names must
            // be visible to that loader.
            MethodType methodType = MethodType.fromMethodDescriptorString(parts[intConstants[3]], WrapperPlayServerEntityEffect.class.getClassLoader());
            if (kind == intConstants[3]) {
               handle = lookup.findVirtual(owner, memberName, methodType);
            } else {
               handle = lookup.findStatic(owner, memberName, methodType);
            }

         } else {
            // For fields the third part is a number indexing linkClasses, so field types are
            // limited to the two classes stored there.
            Class fieldType = linkClasses[Integer.parseInt(parts[intConstants[3]])];
            if (kind == intConstants[4]) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if (kind == intConstants[5]) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (kind == intConstants[6]) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }

         // A ConstantCallSite keeps its handle permanently, and the helpers cache the site in
         // Linkage.cells. So each cell's member is resolved only once, apart from threads racing
         // on the first call.
         return new ConstantCallSite(handle);
      } catch (Exception e) {
         // A failure is printed and null returned. linkCallSite then rejects the null as not a
         // CallSite and wraps the resulting ClassCastException in BootstrapMethodError, which the
         // calling helper stores permanently in its cell.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Writes the masked byte at index intConstants[2] (1), the index getAmplifier reads, using
    * cells 37 and 36 for container and modifier, 38 for boxing and 35 for the write.
    */
   public void setAmplifier(byte value) {
      setAmplifierWrite(setAmplifierModifier(setAmplifierHandle(this)), intConstants[2], setAmplifierBox((byte)(value & intConstants[1])));
   }

   /**
    * Reads index intConstants[0] through cells 42, 41 and 40 and unboxes an Integer through cell
    * 39; the cast to Integer fails if the field holds another type.
    */
   public int getEntityID() {
      return getEntityIdUnbox((Integer)getEntityIdRead(getEntityIdModifier(getEntityIdHandle(this)), intConstants[0]));
   }

   /**
    * Works like decryptPlain, but cuts the digest to intConstants[14] bytes with Arrays.copyOf
    * before building a DES key; copyOf would pad with zero bytes if the digest were shorter.
    * Failures are printed and return null.
    */
   private static String decryptDes(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[14]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(intConstants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Boxes through cell 46 and writes at index intConstants[2] (1) through cells 45, 44 and 43.
    * This is the same index number as the amplifier, but it goes through its own modifier call
    * site.
    */
   public void setDuration(int value) {
      setDurationWrite(setDurationModifier(setDurationHandle(this)), intConstants[2], setDurationBox(value));
   }

   /**
    * Reads index 1 through cells 50, 49 and 48 and unboxes through cell 47. A value set by
    * setDuration only round-trips if both modifier sites yield the same field.
    */
   public int getDuration() {
      return getDurationUnbox((Integer)getDurationRead(getDurationModifier(getDurationHandle(this)), intConstants[2]));
   }

   /**
    * Unlike getEntityID, this passes the world when obtaining the modifier (cell 52). It then
    * reads index intConstants[0] through cell 51 and casts the returned Object to Entity.
    */
   public Entity getEntity(World world) {
      return (Entity)getEntityRead(getModifierForWorld(getEntityHandle(this), world), intConstants[0]);
   }

   /**
    * Every helper below follows this pattern. A null cell means the site is not linked yet. The
    * link result, or its LinkageError, is stored, and a thread that loses the race gets the
    * winner's entry back from store. A cached LinkageError repeats on every call without a retry,
    * while other Errors propagate unstored and are retried on the next call.
    */
   private static PacketType createPacketType() {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.store(0, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(0, null, error);
         }
      }

      try {
         // invokeExact needs the call's types to match the target exactly. The cast to PacketType
         // and the empty argument list give the call type ()PacketType, which linkCallSite already
         // checked against noArgPacketTypeSignature. Changing the cast or the argument types
         // causes a WrongMethodTypeException at run time.
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // Throwables from get or from the target leave unchanged, checked or not, through
         // Linkage.rethrow; the throw keyword means no return is needed after it.
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Caches in cell 1 a direct MethodHandle to a static method of this class with the bootstrap
    * signature. It is not a call site, so it is linked with findStatic rather than linkCallSite,
    * and toLinkageError converts reflective failures before storing. Every other helper calls this
    * when its own cell is empty.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.store(1, MethodHandles.lookup().findStatic(WrapperPlayServerEntityEffect.class, "", bootstrapSignature()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.store(1, null, Linkage.toLinkageError(error));
         } catch (LinkageError error) {
            linked = Linkage.store(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The shape is (Lookup, String, MethodType) returning CallSite, matching the three arguments
    * linkCallSite passes in that order.
    */
   private static MethodType bootstrapSignature() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The ()PacketType shape, used by the sites in cells 0, 9, 10 and 18.
    */
   private static MethodType noArgPacketTypeSignature() {
      Class[] parameters = new Class[]{};
      return MethodType.methodType(PacketType.class, parameters);
   }

   /**
    * Cell 2, from container to StructureModifier. The same shape is linked again in cells 12, 15,
    * 21, 24, 29, 33, 36, 41, 44 and 49, each to whatever member its lookup selects.
    */
   private static StructureModifier setHideParticlesModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.store(2, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(2, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * The (PacketContainer)StructureModifier shape checked by linkCallSite for all
    * container-to-modifier cells.
    */
   private static MethodType containerToModifierType() {
      Class[] parameters = new Class[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 3, from wrapper to its PacketContainer. effectToContainerType also links cells 13, 16,
    * 22, 25, 30, 34, 37, 42, 45, 50 and 53.
    */
   private static PacketContainer setHideParticlesHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.store(3, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(3, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * The (WrapperPlayServerEntityEffect)PacketContainer shape; the cast in each of these helpers
    * must match it for invokeExact.
    */
   private static MethodType effectToContainerType() {
      Class[] parameters = new Class[]{WrapperPlayServerEntityEffect.class};
      return MethodType.methodType(PacketContainer.class, parameters);
   }

   /**
    * Cell 4 takes (modifier, index, value) and returns a StructureModifier, which setHideParticles
    * ignores. Cells 14, 23, 35 and 43 link the same shape. The index must stay a primitive int and
    * the value an Object to match writeType exactly.
    */
   private static StructureModifier setHideParticlesWrite(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.store(4, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(4, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Write shape: StructureModifier, primitive int index, and Object value, returning
    * StructureModifier.
    */
   private static MethodType writeType() {
      Class[] parameters = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 5 turns a primitive byte into a Byte; cells 26 and 38 use the same byteBoxType.
    */
   private static Byte setHideParticlesBox(byte value) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.store(5, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", byteBoxType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(5, null, error);
         }
      }

      try {
         return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Shape from primitive byte to Byte, used for every byte field before writing.
    */
   private static MethodType byteBoxType() {
      Class[] parameters = new Class[]{Byte.TYPE};
      return MethodType.methodType(Byte.class, parameters);
   }

   /**
    * Cell 6 takes a wrapper and a World and returns an Entity; it is the only site with this
    * shape.
    */
   private static Entity getEntityFromWorld(WrapperPlayServerEntityEffect wrapper, World world) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.store(6, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectWorldToEntityType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(6, null, error);
         }
      }

      try {
         return (Entity)((CallSite)linked.get()).getTarget().invokeExact(wrapper, world);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType effectWorldToEntityType() {
      Class[] parameters = new Class[]{WrapperPlayServerEntityEffect.class, World.class};
      return MethodType.methodType(Entity.class, parameters);
   }

   /**
    * Cell 7, from Player to World, used only by getEntity(PacketEvent).
    */
   private static World getWorld(Player player) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.store(7, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerToWorldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(7, null, error);
         }
      }

      try {
         return (World)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType playerToWorldType() {
      Class[] parameters = new Class[]{Player.class};
      return MethodType.methodType(World.class, parameters);
   }

   /**
    * Cell 8, from PacketEvent to Player; the event is handed to the target as given.
    */
   private static Player getPlayer(PacketEvent event) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.store(8, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", eventToPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(8, null, error);
         }
      }

      try {
         return (Player)((CallSite)linked.get()).getTarget().invokeExact(event);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType eventToPlayerType() {
      Class[] parameters = new Class[]{PacketEvent.class};
      return MethodType.methodType(Player.class, parameters);
   }

   /**
    * Cell 9 has the same ()PacketType shape as cell 0, but sharing a shape does not share a cell,
    * so each site is linked, and can fail, independently.
    */
   private static PacketType getPacketType() {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.store(9, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(9, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 10 is evaluated as a constructor argument before the superclass runs, which is allowed
    * because it is static.
    */
   private static PacketType getPacketTypeForSuper() {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.store(10, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(10, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 11, from StructureModifier to StructureModifier; the no-argument constructor calls it
    * once per new packet and ignores the result.
    */
   private static StructureModifier initModifier(StructureModifier modifier) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.store(11, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(11, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Shape from one StructureModifier to another, used only by cell 11.
    */
   private static MethodType modifierType() {
      Class[] parameters = new Class[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 12 gives the constructor its modifier from the container returned by cell 13.
    */
   private static StructureModifier constructorModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.store(12, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(12, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 13 receives this during the no-argument constructor, after the superclass constructor
    * has returned.
    */
   private static PacketContainer constructorHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.store(13, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(13, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 14 writes the boxed entity id; it has the same write shape as cells 4, 23, 35 and 43.
    */
   private static StructureModifier setEntityIdWrite(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.store(14, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(14, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 15 supplies the modifier that setEntityID writes to.
    */
   private static StructureModifier setEntityIdModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.store(15, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(15, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 16 maps the wrapper to the container for setEntityID.
    */
   private static PacketContainer setEntityIdHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.store(16, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(16, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 17 boxes a primitive int into an Integer through intBoxType; cell 46 shares the shape.
    */
   private static Integer setEntityIdBox(int value) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.store(17, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intBoxType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(17, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Shape from primitive int to Integer.
    */
   private static MethodType intBoxType() {
      Class[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 18 supplies the type passed to the superclass when an existing container is wrapped.
    */
   private static PacketType getPacketTypeForConstructor() {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.store(18, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(18, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 19 takes a Byte and returns a byte, as do cells 27 and 31; the (byte) cast makes the
    * call's return type exactly byte.
    */
   private static byte getEffectIdUnbox(Byte value) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.store(19, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", boxedByteToByteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(19, null, error);
         }
      }

      try {
         return (byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Shape from Byte to primitive byte.
    */
   private static MethodType boxedByteToByteType() {
      Class[] parameters = new Class[]{Byte.class};
      return MethodType.methodType(Byte.TYPE, parameters);
   }

   /**
    * Cell 20 takes (modifier, int) and returns an Object, as do cells 28, 32, 40, 48 and 51; the
    * (Object) cast fixes the invokeExact return type at Object.
    */
   private static Object getEffectIdRead(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.store(20, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(20, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Read shape: StructureModifier and a primitive int index, returning Object.
    */
   private static MethodType readType() {
      Class[] parameters = new Class[]{StructureModifier.class, Integer.TYPE};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 21 supplies the modifier that getEffectID reads from.
    */
   private static StructureModifier getEffectIdModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.store(21, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(21, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 22 maps the wrapper to the container for getEffectID.
    */
   private static PacketContainer getEffectIdHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.store(22, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(22, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 23 writes the masked effect id.
    */
   private static StructureModifier setEffectIdWrite(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.store(23, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(23, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 24 supplies the modifier that setEffectID writes to.
    */
   private static StructureModifier setEffectIdModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.store(24, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(24, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 25 maps the wrapper to the container for setEffectID.
    */
   private static PacketContainer setEffectIdHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.store(25, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(25, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 26 boxes the masked effect id byte.
    */
   private static Byte setEffectIdBox(byte value) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.store(26, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", byteBoxType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(26, null, error);
         }
      }

      try {
         return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 27 unboxes the amplifier byte.
    */
   private static byte getAmplifierUnbox(Byte value) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.store(27, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", boxedByteToByteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(27, null, error);
         }
      }

      try {
         return (byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 28 reads the amplifier at index 1.
    */
   private static Object getAmplifierRead(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.store(28, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(28, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 29 supplies the modifier for getAmplifier.
    */
   private static StructureModifier getAmplifierModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.store(29, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(29, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 30 maps the wrapper to the container for getAmplifier.
    */
   private static PacketContainer getAmplifierHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.store(30, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(30, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 31 unboxes the hide-particles byte that getHideParticles compares with zero.
    */
   private static byte getHideParticlesUnbox(Byte value) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.store(31, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", boxedByteToByteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(31, null, error);
         }
      }

      try {
         return (byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 32 reads index 2 for getHideParticles.
    */
   private static Object getHideParticlesRead(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.store(32, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(32, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 33 supplies the modifier for getHideParticles; this is a separate cell from cell 2 used
    * by the setter.
    */
   private static StructureModifier getHideParticlesModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.store(33, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(33, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 34 maps the wrapper to the container for getHideParticles.
    */
   private static PacketContainer getHideParticlesHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.store(34, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(34, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 35 writes the masked amplifier.
    */
   private static StructureModifier setAmplifierWrite(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.store(35, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(35, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 36 supplies the modifier for setAmplifier.
    */
   private static StructureModifier setAmplifierModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.store(36, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(36, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 37 maps the wrapper to the container for setAmplifier.
    */
   private static PacketContainer setAmplifierHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.store(37, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(37, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 38 boxes the masked amplifier byte.
    */
   private static Byte setAmplifierBox(byte value) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.store(38, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", byteBoxType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(38, null, error);
         }
      }

      try {
         return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 39 unboxes the entity id; the (int) cast makes the call's return type exactly int.
    */
   private static int getEntityIdUnbox(Integer value) {
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.store(39, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", boxedIntToIntType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(39, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Shape from Integer to primitive int, used by cells 39 and 47.
    */
   private static MethodType boxedIntToIntType() {
      Class[] parameters = new Class[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 40 reads the entity id at index intConstants[0].
    */
   private static Object getEntityIdRead(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.store(40, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(40, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 41 supplies the modifier for getEntityID.
    */
   private static StructureModifier getEntityIdModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.store(41, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(41, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 42 maps the wrapper to the container for getEntityID.
    */
   private static PacketContainer getEntityIdHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.store(42, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(42, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 43 writes the boxed duration.
    */
   private static StructureModifier setDurationWrite(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.store(43, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(43, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 44 supplies the modifier for setDuration.
    */
   private static StructureModifier setDurationModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.store(44, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(44, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 45 maps the wrapper to the container for setDuration.
    */
   private static PacketContainer setDurationHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(45);
      if (linked == null) {
         try {
            linked = Linkage.store(45, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(45, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 46 boxes the duration int.
    */
   private static Integer setDurationBox(int value) {
      Linkage linked = Linkage.cells.get(46);
      if (linked == null) {
         try {
            linked = Linkage.store(46, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intBoxType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(46, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 47 unboxes the duration read by cell 48.
    */
   private static int getDurationUnbox(Integer value) {
      Linkage linked = Linkage.cells.get(47);
      if (linked == null) {
         try {
            linked = Linkage.store(47, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", boxedIntToIntType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(47, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 48 reads the duration at index 1.
    */
   private static Object getDurationRead(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.store(48, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(48, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 49 supplies the modifier for getDuration.
    */
   private static StructureModifier getDurationModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(49);
      if (linked == null) {
         try {
            linked = Linkage.store(49, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(49, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 50 maps the wrapper to the container for getDuration.
    */
   private static PacketContainer getDurationHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(50);
      if (linked == null) {
         try {
            linked = Linkage.store(50, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(50, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 51 reads the object that getEntity(World) casts to Entity.
    */
   private static Object getEntityRead(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(51);
      if (linked == null) {
         try {
            linked = Linkage.store(51, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(51, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 52 takes a container and a World and returns a StructureModifier; it is the only site
    * that takes a world when building a modifier.
    */
   private static StructureModifier getModifierForWorld(PacketContainer container, World world) {
      Linkage linked = Linkage.cells.get(52);
      if (linked == null) {
         try {
            linked = Linkage.store(52, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerWorldToModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(52, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container, world);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * The (PacketContainer, World)StructureModifier shape, used only by cell 52.
    */
   private static MethodType containerWorldToModifierType() {
      Class[] parameters = new Class[]{PacketContainer.class, World.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 53, the last cell, maps the wrapper to the container for getEntity(World).
    */
   private static PacketContainer getEntityHandle(WrapperPlayServerEntityEffect wrapper) {
      Linkage linked = Linkage.cells.get(53);
      if (linked == null) {
         try {
            linked = Linkage.store(53, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", effectToContainerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(53, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use
   private static final class Linkage {
      /**
       * The 54 cells are numbered 0 to 53, one per helper above. A new helper needs a larger
       * length here, or get and compareAndSet throw IndexOutOfBoundsException. Cells start null,
       * meaning not linked.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(54);
      /**
       * The linked CallSite, or in cell 1 the bootstrap MethodHandle; it is null when error is
       * set.
       */
      final Object value;
      /**
       * A cached link failure, thrown by get on every later use of the cell.
       */
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs an entry only while the cell is still null, so the first entry wins
       * and later ones, errors included, are dropped. Reading the cell back returns the winner, so
       * racing threads agree. Example: if thread A stores a site and thread B then stores an
       * error, B still gets A's site.
       */
      static Linkage store(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error takes precedence, so a failed cell never returns a value.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The arguments are lookup, name and expected MethodType, in bootstrap's parameter order.
       * arguments[2] is compared with the target's type, so a site of the wrong shape is rejected
       * before it is cached. Errors pass through unchanged; checked and runtime exceptions become
       * BootstrapMethodError, which callers catch as a LinkageError.
       */
      static Object linkCallSite(MethodHandle bootstrap, Object... arguments) {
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
       * Requires a bootstrap with at least two parameters, the first a Lookup. It invokes the
       * bootstrap and passes the result through an identity handle for the class in arguments[2],
       * which casts the result to that class. Failures are wrapped the same way as in
       * linkCallSite.
       */
      static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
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
       * Reuses a LinkageError cause directly. Otherwise it maps IllegalAccessException,
       * NoSuchMethodException and NoSuchFieldException to their Error counterparts, defaulting to
       * IncompatibleClassChangeError. It keeps the message and chains the cause, or the exception
       * itself when there is none.
       */
      static LinkageError toLinkageError(ReflectiveOperationException thrown) {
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

      // Rethrows any throwable without declaring it
      static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         // The cast to T is erased, so nothing is checked at run time and the original throwable
         // leaves unchanged. Callers infer T as RuntimeException, so they need no throws clause.
         // The RuntimeException return type is never produced; it only lets callers write throw
         // before the call.
         throw (T)thrown;
      }
   }
}
