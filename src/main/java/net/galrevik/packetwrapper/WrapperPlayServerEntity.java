/*
 * Wraps an entity packet from the ProtocolLib library: it reads and writes the entity ID as the
 * packet's integer field, and turns that ID into a Bukkit Entity. The public methods never call
 * the library directly. Each call goes through a private static helper that links a call site once
 * through the class's bootstrap method and caches it in its own numbered Linkage cell. The static
 * initializer must run in its set order: constants, then strings built from them, then link specs
 * indexed by both, and only then TYPE, because linking reads linkSpecs and strings.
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

public class WrapperPlayServerEntity extends AbstractPacket {
  /**
   * Shared integer table filled by initConstants. Every index into strings, linkSpecs and classes
   * comes from here, as does the cipher mode, so it must be filled before any other static step
   * reads it.
   */
  private static int[] constants;
  
  /**
   * Field types for getter and setter lookups. A field link spec picks one by the numeric index in
   * its fourth part.
   */
  private static Class[] classes;
  
  /**
   * Link specs indexed by the call-site name, which bootstrap parses with Integer.parseInt. Each
   * entry holds owner class, member name, a lookup-kind part and a descriptor or class index,
   * joined by a separator.
   */
  private static String[] linkSpecs;
  
  /**
   * Assigned last in the static block through createType, which links cell 0 and invokes it with
   * no arguments.
   */
  public static final PacketType TYPE;
  
  /**
   * Decoded string table. Slot constants[0] holds the separator that bootstrap splits link specs
   * on, and the other slots feed initLinkSpecs.
   */
  private static String[] strings;
  static {
    // Nothing before this line may read constants: decodeXor, the ciphers, initLinkSpecs and
    // bootstrap all index into the table.
    initConstants();
    initStrings();
    initLinkSpecs();
    // Must come after initLinkSpecs, because createType reaches bootstrap, which reads linkSpecs
    // and strings.
    TYPE = createType();
  }
  
  // Base64-decodes the input and XORs it with the repeating key.
  private static String decodeXor(String encoded, String key) {
    // The Base64 bytes are turned back into UTF-8 text before the XOR, so the key applies per
    // char, not per byte.
    encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyI = constants[0];
    char[] encodedChars;
    for (int len = (encodedChars = encoded.toCharArray()).length, i = constants[0]; i < len; i++) {
      char c = encodedChars[i];
      // The key index wraps modulo the key length, so a short key repeats: with a 3-char key, keyI
      // values 3 and 4 pick key chars 0 and 1 again.
      sb.append((char)(c ^ keyChars[keyI % keyChars.length]));
      keyI++;
    } 
    return String.valueOf(sb);
  }
  
  /**
   * Fills linkSpecs by pairing constant-indexed slots with constant-indexed strings, then builds
   * classes. Both tables are read here, so this must run after initConstants and initStrings.
   */
  private static void initLinkSpecs() {
    linkSpecs = new String[constants[6]];
    linkSpecs[constants[4]] = strings[constants[1]];
    linkSpecs[constants[7]] = strings[constants[3]];
    linkSpecs[constants[8]] = strings[constants[2]];
    linkSpecs[constants[9]] = strings[constants[4]];
    linkSpecs[constants[5]] = strings[constants[5]];
    linkSpecs[constants[10]] = strings[constants[11]];
    linkSpecs[constants[12]] = strings[constants[8]];
    linkSpecs[constants[2]] = strings[constants[13]];
    linkSpecs[constants[14]] = strings[constants[14]];
    linkSpecs[constants[3]] = strings[constants[9]];
    linkSpecs[constants[1]] = strings[constants[10]];
    linkSpecs[constants[0]] = strings[constants[7]];
    linkSpecs[constants[13]] = strings[constants[12]];
    linkSpecs[constants[11]] = strings[constants[6]];
    // constants[3] is "  ".length(), which is 2, so classes has exactly the two slots filled
    // below.
    classes = new Class[constants[3]];
    classes[constants[1]] = PacketContainer.class;
    classes[constants[0]] = PacketType.class;
  }
  
  // Resolves a call site from its link spec: owner class, member name, lookup kind and descriptor.
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
    try {
      // The call-site name is a decimal index into linkSpecs. The chosen spec is split on the
      // separator string to give its parts.
      String[] info = linkSpecs[Integer.parseInt(name)].split(strings[constants[0]]);
      Class<?> classIn = Class.forName(info[constants[0]]);
      String name2 = info[constants[1]];
      MethodHandle methodHandle = null;
      // The length of the third part, not its content, chooses the lookup kind.
      int lookupSpec = info[constants[2]].length();
      // Lengths up to 2 mean a method, and the fourth part is a JVM method descriptor resolved
      // against this class's loader. A length of exactly 2 gives findVirtual; shorter gives
      // findStatic.
      if (lookupSpec <= constants[3]) {
        MethodType methodDesc = MethodType.fromMethodDescriptorString(info[constants[3]], WrapperPlayServerEntity.class
            .getClassLoader());
        if (lookupSpec == constants[3]) {
          methodHandle = lookup.findVirtual(classIn, name2, methodDesc);
        } else {
          methodHandle = lookup.findStatic(classIn, name2, methodDesc);
        } 
      } else {
        // Longer lengths mean a field. Here the fourth part is an index into classes for the field
        // type rather than a descriptor.
        Class typeLookup = classes[Integer.parseInt(info[constants[3]])];
        if (lookupSpec == constants[2]) {
          // constants[2] is "   ".length(), so a third part of length 3 selects an instance
          // getter.
          methodHandle = lookup.findGetter(classIn, name2, typeLookup);
        } else if (lookupSpec == constants[4]) {
          methodHandle = lookup.findStaticGetter(classIn, name2, typeLookup);
        } else if (lookupSpec == constants[5]) {
          methodHandle = lookup.findSetter(classIn, name2, typeLookup);
        } else {
          // Any field length not matched above falls through to a static setter.
          methodHandle = lookup.findStaticSetter(classIn, name2, typeLookup);
        } 
      } 
      // A ConstantCallSite fixes the target, so the cached call site can never be relinked.
      return new ConstantCallSite(methodHandle);
    } catch (Exception ex) {
      // On failure this returns null. Linkage.link then rejects the null as not a CallSite and
      // raises BootstrapMethodError.
      ex.printStackTrace();
      return null;
    } 
  }
  
  private static String decryptDes(String message, String key) {
    try {
      // The digest of the key string is cut or padded by Arrays.copyOf to constants[13] bytes to
      // form the DES key.
      SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[13]), 
          "DES");
      Cipher cipher = Cipher.getInstance("DES");
      // constants[3] is 2, which equals Cipher.DECRYPT_MODE.
      cipher.init(constants[3], secretKey);
      // The message is Base64-decoded, decrypted, and the plaintext read as UTF-8.
      return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      // Returns null on any failure, so the strings slot filled from this call is then null.
      e.printStackTrace();
      return null;
    } 
  }
  
  private static void initConstants() {
    // 16 slots, covering index 15, the highest index used anywhere in the class.
    constants = new int[16];
    constants[0] = ((5 ^ 0x24) & ~(0xBB ^ 0x9A));
    // The next three slots are string lengths: 1, 3 and 2 for constants[1], [2] and [3].
    constants[1] = " ".length();
    constants[2] = "   ".length();
    constants[3] = "  ".length();
    constants[4] = (0x5E ^ 0x5A);
    constants[5] = (0x62 ^ 0x67);
    constants[6] = (9 ^ 7);
    constants[7] = ((0xBC ^ 0xAC) ^ (0xDD ^ 0xC1));
    constants[8] = (0x59 ^ 0x7 ^ 0xED ^ 0xB4);
    constants[9] = (0x2D ^ 0x70 ^ 0x46 ^ 0x11);
    constants[10] = (0x7 ^ 0xA ^ 0x85 ^ 0x83);
    constants[11] = (0x68 ^ 0x18 ^ 0x8 ^ 0x7E);
    constants[12] = (0x56 ^ 0x2F ^ 0xCE ^ 0xBA);
    constants[13] = (0x5C ^ 0x3D ^ 0x34 ^ 0x5D);
    constants[14] = (0xA8 ^ 0xBD ^ 0xBA ^ 0xA6);
    // constants[15] gives the size of the strings table.
    constants[15] = ((49 + 134 - 90 + 66) ^ 16 + 70 - -33 + 25);
  }
  
  /**
   * Chain: handle from cell 5, integer modifier from cell 4, read of field constants[0] from cell
   * 3, unboxing from cell 2.
   */
  public int getEntityID() {
    return unboxInt((Integer)readField(getIntegerModifier(getHandle(this)), 
          constants[0]));
  }
  
  /**
   * Wraps an existing container. The packet type passed to AbstractPacket comes from call site
   * cell 6.
   */
  public WrapperPlayServerEntity(PacketContainer packet) {
    super(packet, packetType());
  }
  
  /**
   * Fills the strings slots in a permuted order, each through one of the three decoders. A failed
   * cipher call leaves its slot null.
   */
  private static void initStrings() {
    strings = new String[constants[15]];
    strings[constants[0]] = decryptWithKey("", "");
    strings[constants[1]] = decodeXor("", "");
    strings[constants[3]] = decodeXor("", "");
    strings[constants[2]] = decryptWithKey("", "");
    strings[constants[4]] = decodeXor("", "");
    strings[constants[5]] = decryptWithKey("", "");
    strings[constants[11]] = decodeXor("", "");
    strings[constants[8]] = decodeXor("", "");
    strings[constants[13]] = decodeXor("", "");
    strings[constants[14]] = decryptWithKey("", "");
    strings[constants[9]] = decryptDes("", "");
    strings[constants[10]] = decryptDes("", "");
    strings[constants[7]] = decodeXor("", "");
    strings[constants[12]] = decryptDes("", "");
    strings[constants[6]] = decryptDes("", "");
  }
  
  /**
   * Builds a new container with the type from cell 7, passes the wrapper type from cell 8, then
   * feeds the handle's default modifier (cells 11 and 10) to initModifier (cell 9).
   */
  public WrapperPlayServerEntity() {
    super(new PacketContainer(containerPacketType()), wrapperPacketType());
    initModifier(getDefaultModifier(getInitHandle(this)));
  }
  
  /**
   * Resolves the entity in the world of the event's player: player from cell 14, world from cell
   * 13, lookup from cell 12.
   */
  public Entity getEntity(PacketEvent event) {
    return getEntityIn(this, getWorld(getPlayer(event)));
  }
  
  private static String decryptWithKey(String message, String key) {
    try {
      // Unlike decryptDes, the full digest is used as the key, with no truncation.
      SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("")
          .digest(key.getBytes(StandardCharsets.UTF_8)), 
          "");
      Cipher cipher = Cipher.getInstance("");
      // Same decrypt mode as decryptDes, since constants[3] is 2.
      cipher.init(constants[3], secretKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Boxes through cell 18, gets the handle through cell 17 and the modifier through cell 16, then
   * writes through cell 15. It writes field constants[0], the same index getEntityID reads.
   */
  public void setEntityID(int value) {
    writeField(getWriteModifier(getHandleForSet(this)), 
        constants[0], boxInt(value));
  }
  
  /**
   * Gets the handle through cell 21 and a world-aware modifier through cell 20, then reads field
   * constants[0] through cell 19 and casts it to Entity.
   */
  public Entity getEntity(World world) {
    return (Entity)readEntityField(getModifierForWorld(getHandleForWorld(this), world), constants[0]);
  }
  
  private static PacketType createType() {
    Linkage linkage = Linkage.cells.get(0);
    // A null cell means it has never been linked. Every other helper below repeats this check,
    // keep, get and invoke pattern with its own cell index.
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            0, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              noArgsType()), null);
      } catch (LinkageError e) {
        // A LinkageError is cached, so later calls rethrow the same error instead of trying to
        // link again.
        linkage = Linkage.keep(0, null, e);
      }  
    try {
      // invokeExact needs an exact type match. The PacketType cast and empty argument list match
      // noArgsType, which Linkage.link already checked against the target.
      return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      // rethrow lets checked throwables from the target escape without a throws clause.
      throw Linkage.rethrow(t);
    } 
  }
  
  /**
   * Cell 1 caches the handle to a static method of this class with bootstrapType, which all other
   * cells use to link.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            1, 
            MethodHandles.lookup().findStatic(WrapperPlayServerEntity.class, 
              "", 
              bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        // Reflective exceptions become LinkageErrors through failure so that they can be cached
        // like link errors.
        linkage = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = Linkage.keep(1, null, e);
      }  
    return (MethodHandle)linkage.get();
  }
  
  /**
   * Must match bootstrap's signature (Lookup, String, MethodType) returning CallSite exactly, or
   * findStatic fails.
   */
  private static MethodType bootstrapType() {
    Class<?>[] arrayOfClass = new Class[3];
    arrayOfClass[0] = MethodHandles.Lookup.class;
    arrayOfClass[1] = String.class;
    arrayOfClass[2] = MethodType.class;
    return MethodType.methodType(CallSite.class, arrayOfClass);
  }
  
  /**
   * Shared by cells 0, 6, 7 and 8. Each of them still links its own spec.
   */
  private static MethodType noArgsType() {
    Class<?>[] arrayOfClass = new Class[0];
    return MethodType.methodType(PacketType.class, arrayOfClass);
  }
  
  private static int unboxInt(Integer value) {
    // Each helper owns a distinct cell index. Reusing one would return another helper's call site
    // with the wrong type.
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            2, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              unboxIntType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(2, null, e);
      }  
    try {
      return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType unboxIntType() {
    Class<?>[] arrayOfClass = new Class[1];
    arrayOfClass[0] = Integer.class;
    return MethodType.methodType(int.class, arrayOfClass);
  }
  
  /**
   * Cells 3 and 19 share readFieldType but use separate cells, so each keeps its own linked
   * target.
   */
  private static Object readField(StructureModifier modifier, int fieldIndex) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            3, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              readFieldType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(3, null, e);
      }  
    try {
      return (Object)((CallSite)linkage.get()).getTarget().invokeExact(modifier, fieldIndex);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType readFieldType() {
    Class<?>[] arrayOfClass = new Class[2];
    arrayOfClass[0] = StructureModifier.class;
    arrayOfClass[1] = int.class;
    return MethodType.methodType(Object.class, arrayOfClass);
  }
  
  /**
   * getModifierType is shared by cells 4, 10 and 16.
   */
  private static StructureModifier getIntegerModifier(PacketContainer packetContainer) {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            4, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getModifierType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(4, null, e);
      }  
    try {
      return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType getModifierType() {
    Class<?>[] arrayOfClass = new Class[1];
    arrayOfClass[0] = PacketContainer.class;
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  /**
   * getHandleType is shared by cells 5, 11, 17 and 21.
   */
  private static PacketContainer getHandle(WrapperPlayServerEntity packet) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            5, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getHandleType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(5, null, e);
      }  
    try {
      return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(packet);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType getHandleType() {
    Class<?>[] arrayOfClass = new Class[1];
    arrayOfClass[0] = WrapperPlayServerEntity.class;
    return MethodType.methodType(PacketContainer.class, arrayOfClass);
  }
  
  private static PacketType packetType() {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            6, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              noArgsType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(6, null, e);
      }  
    try {
      return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static PacketType containerPacketType() {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            7, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              noArgsType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(7, null, e);
      }  
    try {
      return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static PacketType wrapperPacketType() {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            8, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              noArgsType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(8, null, e);
      }  
    try {
      return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  /**
   * Takes a modifier and returns one, through cell 9. The constructor ignores the result.
   */
  private static StructureModifier initModifier(StructureModifier modifier) {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            9, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              initModifierType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(9, null, e);
      }  
    try {
      return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(modifier);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType initModifierType() {
    Class<?>[] arrayOfClass = new Class[1];
    arrayOfClass[0] = StructureModifier.class;
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  private static StructureModifier getDefaultModifier(PacketContainer packetContainer) {
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            10, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getModifierType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(10, null, e);
      }  
    try {
      return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static PacketContainer getInitHandle(WrapperPlayServerEntity packet) {
    Linkage linkage = Linkage.cells.get(11);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            11, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getHandleType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(11, null, e);
      }  
    try {
      return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(packet);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  /**
   * Takes the wrapper and a world, linked through cell 12 with getEntityType.
   */
  private static Entity getEntityIn(WrapperPlayServerEntity packet, World world) {
    Linkage linkage = Linkage.cells.get(12);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            12, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getEntityType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(12, null, e);
      }  
    try {
      return (Entity)((CallSite)linkage.get()).getTarget().invokeExact(packet, world);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType getEntityType() {
    Class<?>[] arrayOfClass = new Class[2];
    arrayOfClass[0] = WrapperPlayServerEntity.class;
    arrayOfClass[1] = World.class;
    return MethodType.methodType(Entity.class, arrayOfClass);
  }
  
  private static World getWorld(Player who) {
    Linkage linkage = Linkage.cells.get(13);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            13, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getWorldType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(13, null, e);
      }  
    try {
      return (World)((CallSite)linkage.get()).getTarget().invokeExact(who);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType getWorldType() {
    Class<?>[] arrayOfClass = new Class[1];
    arrayOfClass[0] = Player.class;
    return MethodType.methodType(World.class, arrayOfClass);
  }
  
  private static Player getPlayer(PacketEvent event) {
    Linkage linkage = Linkage.cells.get(14);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            14, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getPlayerType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(14, null, e);
      }  
    try {
      return (Player)((CallSite)linkage.get()).getTarget().invokeExact(event);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType getPlayerType() {
    Class<?>[] arrayOfClass = new Class[1];
    arrayOfClass[0] = PacketEvent.class;
    return MethodType.methodType(Player.class, arrayOfClass);
  }
  
  /**
   * Arguments are the modifier, field index and boxed value, through cell 15. setEntityID ignores
   * the returned modifier.
   */
  private static StructureModifier writeField(StructureModifier modifier, int fieldIndex, Object value) {
    Linkage linkage = Linkage.cells.get(15);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            15, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              writeFieldType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(15, null, e);
      }  
    try {
      return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(modifier, fieldIndex, value);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType writeFieldType() {
    Class<?>[] arrayOfClass = new Class[3];
    arrayOfClass[0] = StructureModifier.class;
    arrayOfClass[1] = int.class;
    arrayOfClass[2] = Object.class;
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  private static StructureModifier getWriteModifier(PacketContainer packetContainer) {
    Linkage linkage = Linkage.cells.get(16);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            16, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getModifierType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(16, null, e);
      }  
    try {
      return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static PacketContainer getHandleForSet(WrapperPlayServerEntity packet) {
    Linkage linkage = Linkage.cells.get(17);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            17, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getHandleType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(17, null, e);
      }  
    try {
      return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(packet);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static Integer boxInt(int value) {
    Linkage linkage = Linkage.cells.get(18);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            18, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              boxIntType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(18, null, e);
      }  
    try {
      return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType boxIntType() {
    Class<?>[] arrayOfClass = new Class[1];
    arrayOfClass[0] = int.class;
    return MethodType.methodType(Integer.class, arrayOfClass);
  }
  
  private static Object readEntityField(StructureModifier modifier, int fieldIndex) {
    Linkage linkage = Linkage.cells.get(19);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            19, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              readFieldType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(19, null, e);
      }  
    try {
      return (Object)((CallSite)linkage.get()).getTarget().invokeExact(modifier, fieldIndex);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  /**
   * Unlike the other modifier helpers, this one also takes a World, so it needs its own type,
   * getWorldModifierType.
   */
  private static StructureModifier getModifierForWorld(PacketContainer packetContainer, World world) {
    Linkage linkage = Linkage.cells.get(20);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            20, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getWorldModifierType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(20, null, e);
      }  
    try {
      return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer, world);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  private static MethodType getWorldModifierType() {
    Class<?>[] arrayOfClass = new Class[2];
    arrayOfClass[0] = PacketContainer.class;
    arrayOfClass[1] = World.class;
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  private static PacketContainer getHandleForWorld(WrapperPlayServerEntity packet) {
    Linkage linkage = Linkage.cells.get(21);
    if (linkage == null)
      try {
        linkage = Linkage.keep(
            21, 
            Linkage.link(
              bootstrapHandle(), MethodHandles.lookup(), "", 
              getHandleType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(21, null, e);
      }  
    try {
      return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(packet);
    } catch (Throwable t) {
      throw Linkage.rethrow(t);
    } 
  }
  
  // Caches each lazily linked call site, or the error raised while linking it.
  private static final class Linkage {
    /**
     * 22 cells, matching indices 0 to 21 used by the helpers. A new helper needs a new index and a
     * larger array.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);
    
    final Object value;
    
    /**
     * Non-null only for a failed link. In that case value is null, and get throws this error
     * instead of returning.
     */
    final LinkageError error;
    
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet only fills an empty cell. Reading the cell back, rather than returning the
      // new object, gives every racing caller the same winning Linkage.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    /**
     * A cached failure is thrown again on every access, never cleared.
     */
    Object get() {
      if (error != null)
        throw error; 
      return value;
    }
    
    static Object link(MethodHandle bootstrap, Object... arguments) {
      try {
        // The arguments are lookup, name and type, in the order bootstrap declares them.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite))
          throw new ClassCastException(); 
        // arguments[2] is the requested MethodType. The target must match it exactly, since
        // callers use invokeExact with that same shape.
        if (!((CallSite)made).getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException(); 
        return made;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      } 
    }
    
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      } 
    }
    
    /**
     * Maps a reflective exception to the matching LinkageError. For example, a
     * NoSuchMethodException becomes a NoSuchMethodError with the same message, and a LinkageError
     * cause is returned as is.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError)
        return (LinkageError)thrown.getCause(); 
      // IncompatibleClassChangeError is the default for any exception type not matched by the
      // checks below.
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException)
        error = new IllegalAccessError(thrown.getMessage()); 
      if (thrown instanceof NoSuchMethodException)
        error = new NoSuchMethodError(thrown.getMessage()); 
      if (thrown instanceof NoSuchFieldException)
        error = new NoSuchFieldError(thrown.getMessage()); 
      // The cause is the original cause when there is one, otherwise the exception itself, so the
      // trace keeps the root problem.
      error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
      return error;
    }
    
    // Rethrows any throwable without declaring it.
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so any throwable is thrown as is. Callers write
      // throw Linkage.rethrow(t) so the method counts as ending there, though it never returns.
      throw (T)thrown;
    }
  }
}
