/*
 * Wraps a ProtocolLib PacketContainer and exposes an entity id plus three velocity components,
 * each stored as an integer scaled by 8000. Apart from building a new PacketContainer and calling
 * the superclass constructor, the library calls behind the public methods go through private
 * static helpers. On first use, each helper asks a bootstrap method for a call site, caches the
 * result or its failure in a shared AtomicReferenceArray cell, and then invokes the target with
 * invokeExact. The bootstrap method chooses the member to link from a table of spec strings. The
 * static initializer builds that table from decoded strings before it resolves TYPE, so its steps
 * must run in the order given. A linking failure is stored once, and every later call through the
 * same helper rethrows it.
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
 * Instances keep the packet through AbstractPacket. The only state the class adds is static:
 * tables filled once during class initialization, plus the Linkage cells filled lazily by the
 * helpers.
 */
public class WrapperPlayServerEntityVelocity extends AbstractPacket {
   /**
    * Resolved during class initialization through cell 0. If that linking fails, the cached error
    * is thrown from the static block and the class cannot be initialized.
    */
   public static final PacketType TYPE;
   /**
    * Index table that sizes and indexes every other static table. It must be filled before any of
    * them is touched.
    */
   private static int[] intConstants;
   /**
    * Decoded text. Most entries are copied into bootstrapSpecs, but entry intConstants[0] is not
    * copied; bootstrap uses it as the separator for splitting a spec into parts.
    */
   private static String[] decodedStrings;
   /**
    * Each entry describes one member to link, as separator-joined parts. At link time, bootstrap
    * receives an entry's position in this array.
    */
   private static String[] bootstrapSpecs;
   /**
    * Field types for getter and setter specs, chosen by the number found in a spec's third part.
    */
   private static Class[] bootstrapTypes;

   static {
      // This must run first, because the next two steps size and index their arrays through
      // intConstants.
      initIntConstants();
      // Decoding must finish before the specs are built, because initBootstrapSpecs copies
      // references out of decodedStrings.
      initDecodedStrings();
      initBootstrapSpecs();
      // This runs last because lookupPacketType reaches bootstrap, which reads both bootstrapSpecs
      // and the separator in decodedStrings.
      TYPE = lookupPacketType();
   }

   private static void initBootstrapSpecs() {
      // Each following assignment fills one spec slot from one decoded string under a shuffled
      // mapping. The slot number on the left is the index that bootstrap will later parse from its
      // name argument.
      bootstrapSpecs = new String[intConstants[6]];
      bootstrapSpecs[intConstants[7]] = decodedStrings[intConstants[1]];
      bootstrapSpecs[intConstants[8]] = decodedStrings[intConstants[2]];
      bootstrapSpecs[intConstants[9]] = decodedStrings[intConstants[3]];
      bootstrapSpecs[intConstants[0]] = decodedStrings[intConstants[4]];
      bootstrapSpecs[intConstants[3]] = decodedStrings[intConstants[5]];
      bootstrapSpecs[intConstants[10]] = decodedStrings[intConstants[11]];
      bootstrapSpecs[intConstants[2]] = decodedStrings[intConstants[12]];
      bootstrapSpecs[intConstants[11]] = decodedStrings[intConstants[9]];
      bootstrapSpecs[intConstants[4]] = decodedStrings[intConstants[8]];
      bootstrapSpecs[intConstants[12]] = decodedStrings[intConstants[13]];
      bootstrapSpecs[intConstants[5]] = decodedStrings[intConstants[14]];
      bootstrapSpecs[intConstants[13]] = decodedStrings[intConstants[10]];
      bootstrapSpecs[intConstants[14]] = decodedStrings[intConstants[7]];
      bootstrapSpecs[intConstants[1]] = decodedStrings[intConstants[6]];
      // The array has two slots, because intConstants[2] is the length of a two-space string. A
      // field spec whose third part names one of these slots links a getter or setter of that
      // class.
      bootstrapTypes = new Class[intConstants[2]];
      bootstrapTypes[intConstants[0]] = PacketType.class;
      bootstrapTypes[intConstants[1]] = PacketContainer.class;
   }

   /**
    * Builds each entry from string lengths or from XOR and mask expressions over small literals.
    * Entries 1, 2 and 3 are the lengths of one-, two- and three-space strings, which the velocity
    * accessors use as field positions.
    */
   private static void initIntConstants() {
      intConstants = new int[16];
      intConstants[0] = (199 ^ 250) & ~(173 ^ 144);
      intConstants[1] = " ".length();
      intConstants[2] = "  ".length();
      intConstants[3] = "   ".length();
      intConstants[4] = 43 ^ 47;
      intConstants[5] = 127 ^ 78 ^ (152 ^ 172);
      intConstants[6] = 182 ^ 184;
      intConstants[7] = 113 ^ 124;
      intConstants[8] = 90 ^ 83;
      intConstants[9] = 169 ^ 161;
      intConstants[10] = 58 ^ 54;
      intConstants[11] = 147 ^ 149;
      intConstants[12] = 57 ^ 36 ^ (83 ^ 73);
      intConstants[13] = 84 ^ 50 ^ (220 ^ 176);
      intConstants[14] = 227 ^ 131 ^ (200 ^ 163);
      intConstants[15] = 21 ^ 26;
   }

   /**
    * Decodes each entry once, with one of three decoders. A decoder that fails returns null, and
    * that null is stored as is, so a later split of the spec inside bootstrap fails there and is
    * caught.
    */
   private static void initDecodedStrings() {
      decodedStrings = new String[intConstants[15]];
      decodedStrings[intConstants[0]] = decryptBlock("", "");
      decodedStrings[intConstants[1]] = decryptBlock("", "");
      decodedStrings[intConstants[2]] = decodeXorBase64("", "");
      decodedStrings[intConstants[3]] = decodeXorBase64("", "");
      decodedStrings[intConstants[4]] = decryptBlock("", "");
      decodedStrings[intConstants[5]] = decryptDesKeyed("", "");
      decodedStrings[intConstants[11]] = decodeXorBase64("", "");
      decodedStrings[intConstants[12]] = decryptDesKeyed("", "");
      decodedStrings[intConstants[9]] = decryptBlock("", "");
      decodedStrings[intConstants[8]] = decryptDesKeyed("", "");
      decodedStrings[intConstants[13]] = decryptDesKeyed("", "");
      decodedStrings[intConstants[14]] = decryptDesKeyed("", "");
      decodedStrings[intConstants[10]] = decryptDesKeyed("", "");
      decodedStrings[intConstants[7]] = decryptBlock("", "");
      decodedStrings[intConstants[6]] = decodeXorBase64("", "");
   }

   /**
    * Reverses a repeating-key XOR. The first argument is Base64 text whose decoded bytes are read
    * as UTF-8, and each resulting char is XORed with one char of the key given as the second
    * argument.
    */
   private static String decodeXorBase64(String string, String string2) {
      // Only after Base64 decoding does the text hold the XORed characters; XORing the Base64 text
      // directly would give a different result.
      string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder stringBuilder = new StringBuilder();
      char[] cArray = string2.toCharArray();
      // The key position advances together with the input position. Because it wraps with %, a
      // three-character key is reused every three input characters.
      int n = intConstants[0];
      char[] cArray2 = string.toCharArray();
      int n2 = cArray2.length;
      int n3 = intConstants[0];
      while (n3 < n2) {
         char c = cArray2[n3];
         // The XOR is applied per UTF-16 char, not per byte, so the key must be the same char
         // sequence that was used for encoding.
         stringBuilder.append((char)(c ^ cArray[n % cArray.length]));
         ++n;
         ++n3;
      }
      return String.valueOf(stringBuilder);
   }

   /**
    * Derives a DES key by hashing the key text with MessageDigest and keeping the first
    * intConstants[9] bytes of the digest. It then decrypts the Base64-decoded ciphertext and reads
    * the plaintext as UTF-8.
    */
   private static String decryptDesKeyed(String string, String string2) {
      try {
         // Arrays.copyOf cuts a longer digest and pads a shorter one with zero bytes, so the key
         // length always equals intConstants[9].
         SecretKeySpec secretKeySpec = new SecretKeySpec(
                 Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), intConstants[9]),
                 "DES"
         );
         Cipher cipher = Cipher.getInstance("DES");
         // intConstants[2] is the length of a two-space string, 2, which is the value of
         // Cipher.DECRYPT_MODE.
         cipher.init(intConstants[2], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Follows the same decode, decrypt and UTF-8 steps as decryptDesKeyed. The differences are that
    * the whole digest becomes the key and that the key and cipher algorithm names come from this
    * method's own literals.
    */
   private static String decryptBlock(String string, String string2) {
      try {
         SecretKeySpec secretKeySpec = new SecretKeySpec(
                 MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)),
                 ""
         );
         Cipher cipher = Cipher.getInstance("");
         // This uses the same mode value as decryptDesKeyed: intConstants[2], which equals
         // Cipher.DECRYPT_MODE.
         cipher.init(intConstants[2], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   // Resolves the call site described by the spec stored at the given index.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
      // The name argument is parsed as a decimal index into bootstrapSpecs. A non-numeric name or
      // an out-of-range index throws inside this try block and ends up as a null result.
      try {
         // Part 0 is a class name loaded with Class.forName. Part 1 is the member name. Part 2 is
         // either a method descriptor or a bootstrapTypes index. The length of part 3, not its
         // content, selects the kind of lookup.
         String[] stringArray = bootstrapSpecs[Integer.parseInt(string)].split(decodedStrings[intConstants[0]]);
         Class<?> clazz = Class.forName(stringArray[intConstants[0]]);
         String string2 = stringArray[intConstants[1]];
         MethodHandle methodHandle = null;
         int n = stringArray[intConstants[3]].length();
         // A marker of at most two characters means a method, so part 2 is parsed as a JVM
         // descriptor using this class's loader.
         if (n <= intConstants[2]) {
            MethodType methodType2 = MethodType.fromMethodDescriptorString(stringArray[intConstants[2]], WrapperPlayServerEntityVelocity.class.getClassLoader());
            // A two-character marker links an instance method, whose receiver becomes the first
            // parameter of the handle. A zero- or one-character marker links a static method.
            if (n != intConstants[2]) {
               methodHandle = lookup.findStatic(clazz, string2, methodType2);
            } else {
               methodHandle = lookup.findVirtual(clazz, string2, methodType2);
            }
         } else {
            // A marker longer than two characters means a field, so part 2 must be a number
            // selecting the field's type in bootstrapTypes.
            Class<?> clazz2 = bootstrapTypes[Integer.parseInt(stringArray[intConstants[2]])];
            // A three-character marker links an instance getter. Otherwise, a marker of length
            // intConstants[4] links a static getter, one of length intConstants[5] links an
            // instance setter, and any other length links a static setter.
            if (n != intConstants[3]) {
               if (n == intConstants[4]) {
                  methodHandle = lookup.findStaticGetter(clazz, string2, clazz2);
               } else if (n != intConstants[5]) {
                  methodHandle = lookup.findStaticSetter(clazz, string2, clazz2);
               } else {
                  methodHandle = lookup.findSetter(clazz, string2, clazz2);
               }
            } else {
               methodHandle = lookup.findGetter(clazz, string2, clazz2);
            }
         }
         // A ConstantCallSite never changes its target, so the handle cached by Linkage stays
         // valid for the life of the class.
         return new ConstantCallSite(methodHandle);
      } catch (Exception exception) {
         // Returning null here is not silent: Linkage.link rejects it with a ClassCastException,
         // which it wraps in a BootstrapMethodError, and the calling helper's cell then records
         // that error.
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Creates a new container for the packet type linked in cell 5 and hands the superclass the
    * type linked in cell 6.
    */
   public WrapperPlayServerEntityVelocity() {
      super(new PacketContainer(packetTypeForNew()), packetTypeForSuper());
      // This must run after super returns, because cell 9 is asked for this wrapper's container.
      // That container goes through cell 8 to get a StructureModifier, and the modifier passes
      // through cell 7; the value cell 7 returns is dropped.
      initModifier(containerModifierForInit(selfContainerForInit(this)));
   }

   /**
    * Wraps a container supplied by the caller. Unlike the no-argument constructor, it skips the
    * initModifier step, so the container's fields are used exactly as they arrive.
    */
   public WrapperPlayServerEntityVelocity(PacketContainer packetContainer) {
      super(packetContainer, packetTypeForWrapper());
   }

   /**
    * Gets the container through cell 17 and a modifier through cell 16. It then reads slot
    * intConstants[0] through cell 15, casts the result to Integer and unboxes it through cell 14.
    * A slot holding another type fails at the cast with ClassCastException.
    */
   public int getEntityID() {
      return unboxId((Integer)readEntityIdValue(containerModifierForGetId(selfContainerForGetId(this)), intConstants[0]));
   }

   public void setEntityID(int n) {
      // Runs the reverse chain. The id is boxed through cell 45, the container comes from cell 44
      // and the modifier from cell 43, and the value is written to slot intConstants[0] through
      // cell 42. The modifier that the write returns is discarded.
      writeIdValue(containerModifierForSetId(selfContainerForSetId(this)), intConstants[0], boxId(n));
   }

   /**
    * Gets the container through cell 4 and builds a world-bound modifier from it and the given
    * world through cell 3. It then reads slot intConstants[0] through cell 2 and casts the result
    * to Entity.
    */
   public Entity getEntity(World world) {
      return (Entity)readEntityValue(containerWorldModifier(selfContainerForEntity(this), world), intConstants[0]);
   }

   public Entity getEntity(PacketEvent packetEvent) {
      // Takes the player from the event through cell 29 and that player's world through cell 28.
      // Cell 27 then receives this wrapper and the world and produces the Entity.
      return selfEntity(this, playerWorld(eventPlayer(packetEvent)));
   }

   public double getVelocityX() {
      // Reads slot intConstants[1] (1) through cells 41, 40, 39 and 38, then divides by 8000.0.
      // For example, a stored 4000 gives 0.5 and a stored -12000 gives -1.5.
      return (double)unboxX((Integer)readXValue(containerModifierForGetX(selfContainerForGetX(this)), intConstants[1])) / 8000.0;
   }

   public double getVelocityY() {
      // Uses the same decoding as getVelocityX, but on slot intConstants[2] (2) through cells 26,
      // 25, 24 and 23.
      return (double)unboxY((Integer)readYValue(containerModifierForGetY(selfContainerForGetY(this)), intConstants[2])) / 8000.0;
   }

   public double getVelocityZ() {
      // Uses the same decoding as getVelocityX, but on slot intConstants[3] (3) through cells 22,
      // 21, 20 and 19.
      return (double)unboxZ((Integer)readZValue(containerModifierForGetZ(selfContainerForGetZ(this)), intConstants[3])) / 8000.0;
   }

   public void setVelocityX(double d) {
      // The cast truncates toward zero, so precision is lost. For example, 0.1234 becomes 987.2
      // and then 987, which reads back as 0.123375. The value is boxed through cell 13 and written
      // to slot 1 through cells 12, 11 and 10.
      writeXValue(containerModifierForSetX(selfContainerForSetX(this)), intConstants[1], boxX((int)(d * 8000.0)));
   }

   public void setVelocityY(double d) {
      // Java's double-to-int cast saturates. For example, 1e6 times 8000 is 8e9, which is stored
      // as Integer.MAX_VALUE, and NaN is stored as 0. The value goes through cells 37, 36, 35 and
      // 34 to slot 2.
      writeYValue(containerModifierForSetY(selfContainerForSetY(this)), intConstants[2], boxY((int)(d * 8000.0)));
   }

   public void setVelocityZ(double d) {
      // Small negative values truncate to zero. For example, -0.00005 times 8000 is -0.4, which is
      // stored as 0, so the sign is lost. The value goes through cells 33, 32, 31 and 30 to slot
      // 3.
      writeZValue(containerModifierForSetZ(selfContainerForSetZ(this)), intConstants[3], boxZ((int)(d * 8000.0)));
   }

   /**
    * This shows the pattern every cached helper follows. The helper checks its cell. If the cell
    * is empty, it links once through bootstrapHandle and stores either the call site or the
    * LinkageError. It then invokes the target with the helper's exact argument and return types.
    */
   private static PacketType lookupPacketType() {
      // This is the fast path: once a cell holds a call site or an error, no further bootstrap
      // work happens.
      Linkage linkage = Linkage.cells.get(0);
      if (linkage == null) {
         try {
            // The arguments are the lookup of this class, a name and the expected type, in the
            // order bootstrap takes its parameters. Linkage.link reads the third argument as the
            // MethodType the target must match.
            linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
         } catch (LinkageError linkageError) {
            // The failure is cached as well, so every later call rethrows the same error instead
            // of linking again.
            linkage = Linkage.keep(0, null, linkageError);
         }
      }
      try {
         // invokeExact needs the cast's return type and the argument types to match the MethodType
         // given at link time exactly. Changing one without the other throws
         // WrongMethodTypeException.
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         // Checked throwables from the target leave the helper unchanged and unwrapped, even
         // though it declares none.
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 1 caches a handle to a static method of this class with the shape from
    * bootstrapMethodType. Every other helper calls this method during its first link, so a failure
    * here also fails each of their first links.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linkage = Linkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
                    1,
                    MethodHandles.lookup()
                            .findStatic(WrapperPlayServerEntityVelocity.class, "", bootstrapMethodType()),
                    null
            );
         } catch (ReflectiveOperationException reflectiveOperationException) {
            // Reflective lookup failures are turned into matching LinkageErrors, so they can be
            // cached and rethrown like other link failures.
            linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(1, null, linkageError);
         }
      }
      // If the cell holds an error, get throws it, so a cached lookup failure surfaces on every
      // call.
      return (MethodHandle)linkage.get();
   }

   /**
    * Gives the parameters (Lookup, String, MethodType) and the CallSite return type, which is the
    * shape of bootstrap in this class.
    */
   private static MethodType bootstrapMethodType() {
      Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, classArray);
   }

   /**
    * No parameters and a PacketType result. Cells 0, 5, 6 and 18 link with this type.
    */
   private static MethodType packetTypeMethodType() {
      Class<?>[] classArray = new Class[]{};
      return MethodType.methodType(PacketType.class, classArray);
   }

   /**
    * Cell 2. Takes a modifier and a slot and returns the raw field value. Only getEntity(World)
    * uses it, and that method casts the result to Entity.
    */
   private static Object readEntityValue(StructureModifier structureModifier, int n) {
      Linkage linkage = Linkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(2, null, linkageError);
         }
      }
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Modifier plus int slot to Object, the read shape used by cells 2, 15, 20, 24 and 39.
    */
   private static MethodType readMethodType() {
      Class<?>[] classArray = new Class[]{StructureModifier.class, Integer.TYPE};
      return MethodType.methodType(Object.class, classArray);
   }

   /**
    * Cell 3. Builds a modifier from a container and a world, for the entity read in
    * getEntity(World).
    */
   private static StructureModifier containerWorldModifier(PacketContainer packetContainer, World world) {
      Linkage linkage = Linkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerWorldMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(3, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer, world);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Container plus World to StructureModifier, used only by cell 3.
    */
   private static MethodType containerWorldMethodType() {
      Class<?>[] classArray = new Class[]{PacketContainer.class, World.class};
      return MethodType.methodType(StructureModifier.class, classArray);
   }

   /**
    * Cell 4. Gets this wrapper's container for getEntity(World).
    */
   private static PacketContainer selfContainerForEntity(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(4, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Wrapper to PacketContainer, the shape shared by cells 4, 9, 12, 17, 22, 26, 32, 36, 41 and
    * 44.
    */
   private static MethodType selfContainerMethodType() {
      Class<?>[] classArray = new Class[]{WrapperPlayServerEntityVelocity.class};
      return MethodType.methodType(PacketContainer.class, classArray);
   }

   /**
    * Cell 5. Supplies the packet type used to construct the fresh PacketContainer in the
    * no-argument constructor.
    */
   private static PacketType packetTypeForNew() {
      Linkage linkage = Linkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(5, null, linkageError);
         }
      }
      try {
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 6. Supplies the packet type passed to the superclass by the no-argument constructor.
    */
   private static PacketType packetTypeForSuper() {
      Linkage linkage = Linkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(6, null, linkageError);
         }
      }
      try {
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 7. Receives the modifier produced by the no-argument constructor and returns a modifier
    * that the constructor ignores.
    */
   private static StructureModifier initModifier(StructureModifier structureModifier) {
      Linkage linkage = Linkage.cells.get(7);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(7, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Modifier to modifier, used only by cell 7.
    */
   private static MethodType modifierMethodType() {
      Class<?>[] classArray = new Class[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, classArray);
   }

   /**
    * Cell 8. Turns the constructor's container into the modifier handed to initModifier.
    */
   private static StructureModifier containerModifierForInit(PacketContainer packetContainer) {
      Linkage linkage = Linkage.cells.get(8);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(8, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Container to StructureModifier, the shape shared by cells 8, 11, 16, 21, 25, 31, 35, 40 and
    * 43.
    */
   private static MethodType containerModifierMethodType() {
      Class<?>[] classArray = new Class[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, classArray);
   }

   /**
    * Cell 9. Gets this wrapper's container inside the no-argument constructor, after the
    * superclass has been initialized.
    */
   private static PacketContainer selfContainerForInit(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(9);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(9, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 10. Writes the boxed X value into slot 1 and returns a modifier that setVelocityX
    * ignores.
    */
   private static StructureModifier writeXValue(StructureModifier structureModifier, int n, Object object) {
      Linkage linkage = Linkage.cells.get(10);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(10, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n, object);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Modifier, int slot and Object value to StructureModifier, the write shape used by cells 10,
    * 30, 34 and 42.
    */
   private static MethodType writeMethodType() {
      Class<?>[] classArray = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
      return MethodType.methodType(StructureModifier.class, classArray);
   }

   /**
    * Cell 11. Gets the modifier that setVelocityX writes through.
    */
   private static StructureModifier containerModifierForSetX(PacketContainer packetContainer) {
      Linkage linkage = Linkage.cells.get(11);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(11, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 12. Gets this wrapper's container for setVelocityX.
    */
   private static PacketContainer selfContainerForSetX(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(12);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(12, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 13. Boxes the scaled X integer so it can pass through the Object parameter of the write
    * shape.
    */
   private static Integer boxX(int n) {
      Linkage linkage = Linkage.cells.get(13);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(13, null, linkageError);
         }
      }
      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * int to Integer, used by cells 13, 33, 37 and 45.
    */
   private static MethodType boxMethodType() {
      Class<?>[] classArray = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, classArray);
   }

   /**
    * Cell 14. Unboxes the Integer read from slot intConstants[0] for getEntityID.
    */
   private static int unboxId(Integer n) {
      Linkage linkage = Linkage.cells.get(14);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(14, null, linkageError);
         }
      }
      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Integer to int, used by cells 14, 19, 23 and 38.
    */
   private static MethodType unboxMethodType() {
      Class<?>[] classArray = new Class[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, classArray);
   }

   /**
    * Cell 15. Reads the raw value of slot intConstants[0] for getEntityID.
    */
   private static Object readEntityIdValue(StructureModifier structureModifier, int n) {
      Linkage linkage = Linkage.cells.get(15);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(15, null, linkageError);
         }
      }
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 16. Gets the modifier that getEntityID reads through.
    */
   private static StructureModifier containerModifierForGetId(PacketContainer packetContainer) {
      Linkage linkage = Linkage.cells.get(16);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(16, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 17. Gets this wrapper's container for getEntityID.
    */
   private static PacketContainer selfContainerForGetId(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(17);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(17, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 18. Supplies the packet type given to the superclass when wrapping an existing
    * container.
    */
   private static PacketType packetTypeForWrapper() {
      Linkage linkage = Linkage.cells.get(18);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(18, null, linkageError);
         }
      }
      try {
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 19. Unboxes the Z integer before getVelocityZ divides it by 8000.
    */
   private static int unboxZ(Integer n) {
      Linkage linkage = Linkage.cells.get(19);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(19, null, linkageError);
         }
      }
      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 20. Reads the raw value of slot 3 for getVelocityZ.
    */
   private static Object readZValue(StructureModifier structureModifier, int n) {
      Linkage linkage = Linkage.cells.get(20);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(20, null, linkageError);
         }
      }
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 21. Gets the modifier that getVelocityZ reads through.
    */
   private static StructureModifier containerModifierForGetZ(PacketContainer packetContainer) {
      Linkage linkage = Linkage.cells.get(21);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(21, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 22. Gets this wrapper's container for getVelocityZ.
    */
   private static PacketContainer selfContainerForGetZ(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(22);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(22, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 23. Unboxes the Y integer before getVelocityY divides it by 8000.
    */
   private static int unboxY(Integer n) {
      Linkage linkage = Linkage.cells.get(23);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(23, null, linkageError);
         }
      }
      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 24. Reads the raw value of slot 2 for getVelocityY.
    */
   private static Object readYValue(StructureModifier structureModifier, int n) {
      Linkage linkage = Linkage.cells.get(24);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(24, null, linkageError);
         }
      }
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 25. Gets the modifier that getVelocityY reads through.
    */
   private static StructureModifier containerModifierForGetY(PacketContainer packetContainer) {
      Linkage linkage = Linkage.cells.get(25);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(25, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 26. Gets this wrapper's container for getVelocityY.
    */
   private static PacketContainer selfContainerForGetY(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(26);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(26, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 27. Maps this wrapper and a world to an Entity; getEntity(PacketEvent) is its only
    * caller.
    */
   private static Entity selfEntity(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity, World world) {
      Linkage linkage = Linkage.cells.get(27);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfEntityMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(27, null, linkageError);
         }
      }
      try {
         return (Entity)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity, world);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Wrapper plus World to Entity, used only by cell 27.
    */
   private static MethodType selfEntityMethodType() {
      Class<?>[] classArray = new Class[]{WrapperPlayServerEntityVelocity.class, World.class};
      return MethodType.methodType(Entity.class, classArray);
   }

   /**
    * Cell 28. Gets the world of the player taken from the event.
    */
   private static World playerWorld(Player player) {
      Linkage linkage = Linkage.cells.get(28);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerWorldMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(28, null, linkageError);
         }
      }
      try {
         return (World)((CallSite)linkage.get()).getTarget().invokeExact(player);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Player to World, used only by cell 28.
    */
   private static MethodType playerWorldMethodType() {
      Class<?>[] classArray = new Class[]{Player.class};
      return MethodType.methodType(World.class, classArray);
   }

   /**
    * Cell 29. Gets the player from the packet event, the first step of getEntity(PacketEvent).
    */
   private static Player eventPlayer(PacketEvent packetEvent) {
      Linkage linkage = Linkage.cells.get(29);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(29, null, linkageError);
         }
      }
      try {
         return (Player)((CallSite)linkage.get()).getTarget().invokeExact(packetEvent);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * PacketEvent to Player, used only by cell 29.
    */
   private static MethodType eventPlayerMethodType() {
      Class<?>[] classArray = new Class[]{PacketEvent.class};
      return MethodType.methodType(Player.class, classArray);
   }

   /**
    * Cell 30. Writes the boxed Z value into slot 3 and returns a modifier that setVelocityZ
    * ignores.
    */
   private static StructureModifier writeZValue(StructureModifier structureModifier, int n, Object object) {
      Linkage linkage = Linkage.cells.get(30);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(30, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n, object);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 31. Gets the modifier that setVelocityZ writes through.
    */
   private static StructureModifier containerModifierForSetZ(PacketContainer packetContainer) {
      Linkage linkage = Linkage.cells.get(31);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(31, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 32. Gets this wrapper's container for setVelocityZ.
    */
   private static PacketContainer selfContainerForSetZ(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(32);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(32, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 33. Boxes the scaled Z integer for the write.
    */
   private static Integer boxZ(int n) {
      Linkage linkage = Linkage.cells.get(33);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(33, null, linkageError);
         }
      }
      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 34. Writes the boxed Y value into slot 2 and returns a modifier that setVelocityY
    * ignores.
    */
   private static StructureModifier writeYValue(StructureModifier structureModifier, int n, Object object) {
      Linkage linkage = Linkage.cells.get(34);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(34, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n, object);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 35. Gets the modifier that setVelocityY writes through.
    */
   private static StructureModifier containerModifierForSetY(PacketContainer packetContainer) {
      Linkage linkage = Linkage.cells.get(35);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(35, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 36. Gets this wrapper's container for setVelocityY.
    */
   private static PacketContainer selfContainerForSetY(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(36);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(36, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 37. Boxes the scaled Y integer for the write.
    */
   private static Integer boxY(int n) {
      Linkage linkage = Linkage.cells.get(37);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(37, null, linkageError);
         }
      }
      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 38. Unboxes the X integer before getVelocityX divides it by 8000.
    */
   private static int unboxX(Integer n) {
      Linkage linkage = Linkage.cells.get(38);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(38, null, linkageError);
         }
      }
      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 39. Reads the raw value of slot 1 for getVelocityX.
    */
   private static Object readXValue(StructureModifier structureModifier, int n) {
      Linkage linkage = Linkage.cells.get(39);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(39, null, linkageError);
         }
      }
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 40. Gets the modifier that getVelocityX reads through.
    */
   private static StructureModifier containerModifierForGetX(PacketContainer packetContainer) {
      Linkage linkage = Linkage.cells.get(40);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(40, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 41. Gets this wrapper's container for getVelocityX.
    */
   private static PacketContainer selfContainerForGetX(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(41);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(41, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 42. Writes the boxed id into slot intConstants[0] and returns a modifier that
    * setEntityID ignores.
    */
   private static StructureModifier writeIdValue(StructureModifier structureModifier, int n, Object object) {
      Linkage linkage = Linkage.cells.get(42);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(42, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n, object);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 43. Gets the modifier that setEntityID writes through.
    */
   private static StructureModifier containerModifierForSetId(PacketContainer packetContainer) {
      Linkage linkage = Linkage.cells.get(43);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(43, null, linkageError);
         }
      }
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 44. Gets this wrapper's container for setEntityID.
    */
   private static PacketContainer selfContainerForSetId(WrapperPlayServerEntityVelocity wrapperPlayServerEntityVelocity) {
      Linkage linkage = Linkage.cells.get(44);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfContainerMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(44, null, linkageError);
         }
      }
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerEntityVelocity);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 45. Boxes the id for the write in setEntityID.
    */
   private static Integer boxId(int n) {
      Linkage linkage = Linkage.cells.get(45);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxMethodType()), null);
         } catch (LinkageError linkageError) {
            linkage = Linkage.keep(45, null, linkageError);
         }
      }
      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(n);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   // Caches each linked call site (or its linkage failure) once per cell.
   private static final class Linkage {
      /**
       * Holds a CallSite in cells linked through bootstrap, or a MethodHandle in cell 1. It stays
       * null when error is set.
       */
      final Object value;
      /**
       * When this is non-null, the link failed, and get throws this same instance on every call.
       */
      final LinkageError error;
      /**
       * There are 46 slots, one for each helper index from 0 to 45. A new helper needs its own
       * unused index and a larger array, or it will share or overrun a cell.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(46);

      Linkage(Object object, LinkageError linkageError) {
         this.value = object;
         this.error = linkageError;
      }

      static Linkage keep(int n, Object object, LinkageError linkageError) {
         // Only the first value stored wins. A thread that loses a race gets the winner's entry
         // back, so all callers use one call site or one error, although bootstrap may have run
         // more than once.
         cells.compareAndSet(n, null, new Linkage(object, linkageError));
         return cells.get(n);
      }

      /**
       * Rethrows the cached error without wrapping it, so callers see the original LinkageError
       * type.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap handle with the lookup, name and type, then checks the result before
       * it is cached.
       */
      static Object link(MethodHandle methodHandle, Object ... objectArray) {
         try {
            Object object = methodHandle.invokeWithArguments(objectArray);
            // A non-CallSite result, including the null that bootstrap returns on failure, is
            // rejected here.
            if (!(object instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
               throw new WrongMethodTypeException();
            } else {
               return object;
            }
         } catch (Error error) {
            // Errors, including LinkageErrors raised above or inside bootstrap, pass through
            // unchanged. Every other throwable, such as the ClassCastException or
            // WrongMethodTypeException thrown above, becomes a BootstrapMethodError, so callers
            // only ever catch LinkageError.
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      static Object constant(MethodHandle methodHandle, Object ... objectArray) {
         try {
            // Accepts only handles that take at least two parameters and have a Lookup first, the
            // leading shape of a bootstrap method. Any other handle is refused with a
            // BootstrapMethodError.
            if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
               // The result goes through an identity handle of the class in objectArray[2], so a
               // result not convertible to that class throws, and that failure is wrapped below.
               return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      /**
       * Converts a reflective lookup failure into a LinkageError that can be cached. A
       * LinkageError cause is returned as it is; otherwise each reflective type is mapped to its
       * Error counterpart, with IncompatibleClassChangeError as the fallback.
       */
      static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
         if (reflectiveOperationException.getCause() instanceof LinkageError) {
            return (LinkageError)reflectiveOperationException.getCause();
         } else {
            IncompatibleClassChangeError incompatibleClassChangeError = (new IncompatibleClassChangeError(reflectiveOperationException.getMessage()));
            // These three checks are independent, but the exception types are unrelated classes,
            // so at most one replaces the fallback.
            if (reflectiveOperationException instanceof IllegalAccessException) {
               incompatibleClassChangeError = (new IllegalAccessError(reflectiveOperationException.getMessage()));
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
               incompatibleClassChangeError = (new NoSuchMethodError(reflectiveOperationException.getMessage()));
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
               incompatibleClassChangeError = (new NoSuchFieldError(reflectiveOperationException.getMessage()));
            }
            // The cause is the original cause when one exists, or otherwise the reflective
            // exception itself, so the stack trace still leads to the lookup that failed.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
         }
      }

      // Rethrows any throwable without declaring it.
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         // Declaring a RuntimeException result lets callers write throw Linkage.pass(t), so the
         // compiler treats the path as ending. The method itself never returns, and T is inferred
         // as an unchecked type at each call.
         throw (T) throwable;
      }
   }
}
