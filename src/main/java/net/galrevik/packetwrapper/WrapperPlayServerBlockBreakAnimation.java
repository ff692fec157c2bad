/*
 * Wraps a ProtocolLib PacketContainer and exposes an entity ID, a BlockPosition location and a
 * destroy stage, each read or written by field index through a StructureModifier taken from the
 * packet. No library call is made directly: each goes through a private static helper that lazily
 * links a MethodHandle call site via bootstrap, caches it in a Linkage cell, and invokes its
 * target. bootstrap resolves each target from the linkSpecs table, which is filled from the
 * strings table, which in turn indexes by the constants table. The static initializer must
 * therefore run initConstants, initStrings and initLinkSpecs in that order before TYPE is linked.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;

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

public class WrapperPlayServerBlockBreakAnimation extends AbstractPacket
{
  /**
   * Integer table read by every array size, index, cipher mode and spec position in this class, so
   * editing or reordering an entry shifts all of those uses at once.
   */
  private static int[] constants;
  
  static {
    // Order matters: initStrings indexes by constants, initLinkSpecs copies from strings, and
    // createTypeConstant links through bootstrap, which reads linkSpecs, strings and linkTypes.
    initConstants();
    initStrings();
    initLinkSpecs();
    // TYPE is the only static final here, so it must be assigned exactly once, in this block,
    // after the tables it depends on are filled.
    TYPE = createTypeConstant();
  }
  /**
   * Decoded strings; the entry at constants[0] is the separator bootstrap splits link specs on,
   * and the other entries become link specs.
   */
  private static String[] strings;
  /**
   * linkSpecs holds one spec per call-site index parsed by bootstrap; linkTypes holds the field
   * types that field-access specs refer to by position.
   */
  private static String[] linkSpecs; private static Class[] linkTypes; public static final PacketType TYPE;
  
  private static void initConstants() {
    // Seventeen slots; constants[16] later sizes strings and constants[6] sizes linkSpecs, so
    // those two entries must stay at least as large as every index stored into those arrays.
    constants = new int[17];
    constants[0] = " ".length() & (" ".length() ^ -" ".length());
    constants[1] = " ".length();
    constants[2] = "   ".length();
    constants[3] = "  ".length();
    constants[4] = 0x13 ^ 0x17;
    constants[5] = 0x70 ^ 0x75;
    constants[6] = 12 + 126 - 107 + 140 ^ 74 + 1 - 0 + 89;
    constants[7] = 8 + 106 - -34 + 35 ^ 149 + 37 - 68 + 69;
    constants[8] = 0xef ^ 0x94 ^ (0xe9 ^ 0x9c);
    constants[9] = 0x96 ^ 0x9F;
    constants[10] = 0xEC ^ 0x8A ^ (0xEE ^ 0x83);
    constants[11] = 0x2C ^ 0x2A;
    constants[12] = 0x4D ^ 0x4A;
    constants[13] = 0x91 ^ 0x89 ^ (0x30 ^ 0x25);
    constants[14] = 0x20 ^ 0x28;
    constants[15] = 0xDE ^ 0x8A ^ (0x50 ^ 0xE);
    constants[16] = 0x68 ^ 0x78;
  }

  /**
   * Gets the container, then its StructureModifier, reads the field at index constants[0], and
   * unboxes the result; each step is a linked call, so a null from any one of them fails in the
   * next.
   */
  public int getEntityID() {
    return toEntityId((Integer)readEntityId(modifierForEntityId(containerForEntityId(this)), constants[0]));
  }

  /**
   * Builds a fresh container from the linked packet type and passes a second linked packet type to
   * the superclass.
   */
  public WrapperPlayServerBlockBreakAnimation() {
    super(new PacketContainer(newContainerType()), getPacketType());
    // Runs only after super has stored the container, because it fetches that container back from
    // this wrapper before applying defaults through its modifier.
    applyDefaults(modifierForDefaults(containerForDefaults(this)));
  }
  
  private static void initStrings() {
    // Slots are filled out of order; each index comes from constants, and the three decoders may
    // return null on failure, which would leave that slot null.
    strings = new String[constants[16]];
    strings[constants[0]] = decodeXor("", "");
    strings[constants[1]] = decodeXor("", "");
    strings[constants[3]] = decryptDes("", "");
    strings[constants[2]] = decryptDigestKey("", "");
    strings[constants[4]] = decryptDigestKey("", "");
    strings[constants[5]] = decodeXor("", "");
    strings[constants[11]] = decodeXor("", "");
    strings[constants[12]] = decodeXor("", "");
    strings[constants[14]] = decryptDes("", "");
    strings[constants[9]] = decodeXor("", "");
    strings[constants[15]] = decodeXor("", "");
    strings[constants[10]] = decodeXor("", "");
    strings[constants[7]] = decodeXor("", "");
    strings[constants[13]] = decodeXor("", "");
    strings[constants[8]] = decryptDigestKey("", "");
    strings[constants[6]] = decryptDes("", "");
  }

  // Base64-decodes the text and XORs it with the repeating key.
  private static String decodeXor(String encoded, String key) {
    // The Base64 bytes are turned into a UTF-8 string before XOR, so the XOR works on chars, not
    // on raw bytes.
    encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder builder = new StringBuilder();
    char[] keyChars = key.toCharArray();
    // i walks alongside index; for a three-char key, char 4 of the text is XORed with key char 4 %
    // 3 = 1, so the key repeats from its start.
    int i = constants[0];
    char[] encodedChars = encoded.toCharArray();
    int length = encodedChars.length;
    int index = constants[0];
    while (index < length) {
      char c = encodedChars[index];
      // Each output char depends only on its own input char and one key char, so the output has
      // the same length as the decoded text.
      builder.append((char)(c ^ keyChars[i % keyChars.length]));
      i++;
      index++;
    } 
    return String.valueOf(builder);
  }

  /**
   * Hashes the key's UTF-8 bytes and uses the whole digest as the secret key, runs the cipher in
   * the mode held in constants[3] over the Base64-decoded text, and reads the result as UTF-8.
   */
  private static String decryptDigestKey(String encoded, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key
            .getBytes(StandardCharsets.UTF_8)), "");
      
      Cipher cipher = Cipher.getInstance("");
      // The mode comes from the constants table, so changing constants[3] changes the cipher mode
      // here, in decryptDes and in bootstrap's kind checks at once.
      cipher.init(constants[3], keySpec);
      return new String(cipher
          .doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      // Every failure, from the digest lookup to bad padding, is printed and turned into null, so
      // callers receive null instead of an exception.
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Boxes the int through a linked call and writes it at index constants[0]; the modifier returned
   * by the write is dropped.
   */
  public void setEntityID(int value) {
    writeEntityId(modifierForSetEntityId(containerForSetEntityId(this)), constants[0], boxEntityId(value));
  }

  /**
   * Takes the player from the event, takes that player's world, and hands this wrapper and the
   * world to a linked lookup.
   */
  public Entity getEntity(PacketEvent event) {
    return findEntity(this, getPlayerWorld(getEventPlayer(event)));
  }

  /**
   * Wraps an existing packet without applying defaults, so its fields keep whatever values the
   * packet already has.
   */
  public WrapperPlayServerBlockBreakAnimation(PacketContainer packet) {
    super(packet, getWrapperPacketType());
  }
  
  /**
   * Reads the field at index constants[0] through a modifier for the location and casts it to
   * BlockPosition; a value of another type fails with ClassCastException.
   */
  public BlockPosition getLocation() {
    return (BlockPosition)readLocation(modifierForLocation(containerForLocation(this)), constants[0]);
  }

  /**
   * Same path as getEntityID, but the read uses index constants[1] on its own modifier.
   */
  public int getDestroyStage() {
    return toDestroyStage((Integer)readDestroyStage(modifierForDestroyStage(containerForDestroyStage(this)), constants[1]));
  }

  /**
   * Unlike decryptDigestKey, the digest is cut, or zero-padded, to constants[14] bytes by
   * Arrays.copyOf before it becomes a DES key.
   */
  private static String decryptDes(String encoded, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
            .digest(key.getBytes(StandardCharsets.UTF_8)), constants[14]), "DES");
      
      Cipher cipher = Cipher.getInstance("DES");
      // Uses the same constants[3] mode as decryptDigestKey.
      cipher.init(constants[3], keySpec);
      return new String(cipher
          .doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  // Resolves a call site from its link spec: owner class, member name, kind marker and descriptor or field type index.
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType type) throws NoSuchMethodException, IllegalAccessException {
    try {
      // siteIndex is parsed as a decimal index into linkSpecs, and the spec is split on the
      // separator in strings[constants[0]], so a spec must contain that separator between its four
      // parts.
      String[] parts = linkSpecs[Integer.parseInt(siteIndex)].split(strings[constants[0]]);
      // The owner class is loaded by name with Class.forName, so it must be visible to this
      // class's loader.
      Class<?> owner = Class.forName(parts[constants[0]]);
      String memberName = parts[constants[1]];
      MethodHandle handle = null;
      // The kind is the length of the marker, not its content: lengths up to constants[3] mean a
      // method, and longer ones mean a field.
      int kind = parts[constants[2]].length();
      if (kind <= constants[3]) {
        // For methods, the fourth part is a JVM descriptor resolved with this class's loader, so
        // types named in it must be loadable from there.
        MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]], WrapperPlayServerBlockBreakAnimation.class
            .getClassLoader());
        
        // A marker exactly constants[3] long selects an instance method, whose handle takes the
        // receiver as its first argument; shorter markers select a static method.
        if (kind == constants[3]) {
          handle = lookup.findVirtual(owner, memberName, descriptor);
        } else {
          handle = lookup.findStatic(owner, memberName, descriptor);
        } 
      } else {
        // For fields, the fourth part is a decimal position in linkTypes, so only types stored
        // there can be named.
        Class<?> fieldType = linkTypes[Integer.parseInt(parts[constants[3]])];
        if (kind == constants[2]) {
          handle = lookup.findGetter(owner, memberName, fieldType);
        } else if (kind == constants[4]) {
          handle = lookup.findStaticGetter(owner, memberName, fieldType);
        } else if (kind == constants[5]) {
          handle = lookup.findSetter(owner, memberName, fieldType);
        } else {
          handle = lookup.findStaticSetter(owner, memberName, fieldType);
        } 
      } 
      // ConstantCallSite fixes the target, so each cell links once and never changes target
      // afterwards.
      return new ConstantCallSite(handle);
    } catch (Exception e) {
      // Any failure is printed and null is returned; linkCallSite then rejects the null as not a
      // CallSite and raises BootstrapMethodError.
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * The modifier is built from the container together with the world, then the entry at
   * constants[0] is read and cast to Entity.
   */
  public Entity getEntity(World world) {
    return (Entity)readWorldEntity(modifierForWorld(containerForEntity(this), world), constants[0]);
  }

  /**
   * Must run after initStrings; each linkSpecs slot receives a string whose index also comes from
   * constants, so the two index sets pair specs with call sites.
   */
  private static void initLinkSpecs() {
    linkSpecs = new String[constants[6]];
    linkSpecs[constants[0]] = strings[constants[1]];
    linkSpecs[constants[7]] = strings[constants[3]];
    linkSpecs[constants[8]] = strings[constants[2]];
    linkSpecs[constants[3]] = strings[constants[4]];
    linkSpecs[constants[9]] = strings[constants[5]];
    linkSpecs[constants[10]] = strings[constants[11]];
    linkSpecs[constants[1]] = strings[constants[12]];
    linkSpecs[constants[13]] = strings[constants[14]];
    linkSpecs[constants[2]] = strings[constants[9]];
    linkSpecs[constants[5]] = strings[constants[15]];
    linkSpecs[constants[4]] = strings[constants[10]];
    linkSpecs[constants[14]] = strings[constants[7]];
    linkSpecs[constants[15]] = strings[constants[13]];
    linkSpecs[constants[12]] = strings[constants[8]];
    linkSpecs[constants[11]] = strings[constants[6]];
    // linkTypes gets constants[3] slots, and only positions constants[0] and constants[1] are
    // filled, with PacketType and PacketContainer.
    linkTypes = new Class[constants[3]];
    linkTypes[constants[1]] = PacketContainer.class;
    linkTypes[constants[0]] = PacketType.class;
  }
  
  /**
   * Writes the given BlockPosition at index constants[0]; no copy is made here, and the modifier
   * returned by the write is dropped.
   */
  public void setLocation(BlockPosition value) {
    writeLocation(modifierForSetLocation(containerForSetLocation(this)), constants[0], value);
  }
  
  /**
   * Boxes the stage and writes it at index constants[1], the same index getDestroyStage reads.
   */
  public void setDestroyStage(int value) {
    writeDestroyStage(modifierForSetDestroyStage(containerForSetDestroyStage(this)), constants[1], boxDestroyStage(value));
  }

  /**
   * Cell 0. Every linked helper below follows this pattern: reuse the cached Linkage, otherwise
   * link and store it, then invoke the target.
   */
  private static PacketType createTypeConstant() {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // linkCallSite gets the bootstrap handle, a lookup of this class, a name, and the expected
        // type; the type is checked against the target before the site is stored.
        linked = Linkage.keep(0, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", packetTypeSignature()), null);
      } catch (LinkageError error) {
        // A failed link is cached too, so every later call rethrows the same LinkageError without
        // linking again.
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact requires the call's static type, here ()PacketType from the cast and the empty
      // argument list, to equal the target type that linkCallSite verified.
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      // pass rethrows the target's own exception unchanged; the throw keyword only satisfies the
      // compiler.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 1 holds the handle to bootstrap itself, shared by every other cell.
   */
  private static MethodHandle getBootstrap() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // findStatic must match bootstrap's exact parameter list, which bootstrapSignature
        // supplies.
        linked = Linkage.keep(1,
            MethodHandles.lookup()
            .findStatic(WrapperPlayServerBlockBreakAnimation.class, "", bootstrapSignature()), null);
      } catch (ReflectiveOperationException error) {
        // ReflectiveOperationException is not a LinkageError, so failure converts it before
        // caching.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  /**
   * (Lookup, String, MethodType)CallSite, matching bootstrap's declared parameters, so findStatic
   * can locate it.
   */
  private static MethodType bootstrapSignature() {
    Class<?>[] parameters = new Class[3];
    parameters[0] = MethodHandles.Lookup.class;
    parameters[1] = String.class;
    parameters[2] = MethodType.class;
    return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * ()PacketType, shared by cells 0, 6, 7 and 18.
   */
  private static MethodType packetTypeSignature() {
    Class<?>[] parameters = new Class[0];
    return MethodType.methodType(PacketType.class, parameters);
  }

  /**
   * Cell 2: unboxes the value read for getEntityID; the linked target has type (Integer)int.
   */
  private static int toEntityId(Integer boxed) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", unboxSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (Integer)int, shared by cells 2 and 22.
   */
  private static MethodType unboxSignature() {
    Class<?>[] parameters = new Class[1];
    parameters[0] = Integer.class;
    return MethodType.methodType(int.class, parameters);
  }

  /**
   * Cell 3: reads the field at index from the modifier, returning it as Object.
   */
  private static Object readEntityId(StructureModifier modifier, int index) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", readSignature()), null);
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
   * (StructureModifier, int)Object, shared by the read cells 3, 19, 23 and 26.
   */
  private static MethodType readSignature() {
    Class<?>[] parameters = new Class[2];
    parameters[0] = StructureModifier.class;
    parameters[1] = int.class;
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Cell 4: gets the modifier that getEntityID reads from.
   */
  private static StructureModifier modifierForEntityId(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (PacketContainer)StructureModifier, shared by cells 4, 9, 12, 20, 24, 30 and 33.
   */
  private static MethodType modifierSignature() {
    Class<?>[] parameters = new Class[1];
    parameters[0] = PacketContainer.class;
    return MethodType.methodType(StructureModifier.class, parameters);
  }

  /**
   * Cell 5: gets the container from this wrapper for getEntityID.
   */
  private static PacketContainer containerForEntityId(WrapperPlayServerBlockBreakAnimation wrapper) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", containerSignature()), null);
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
   * (wrapper)PacketContainer, shared by cells 5, 10, 13, 21, 25, 28, 31 and 34.
   */
  private static MethodType containerSignature() {
    Class<?>[] parameters = new Class[1];
    parameters[0] = WrapperPlayServerBlockBreakAnimation.class;
    return MethodType.methodType(PacketContainer.class, parameters);
  }

  /**
   * Cell 6: the packet type passed to new PacketContainer in the no-argument constructor.
   */
  private static PacketType newContainerType() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", packetTypeSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 7: the packet type passed to super by the no-argument constructor, linked apart from cell
   * 6.
   */
  private static PacketType getPacketType() {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", packetTypeSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 8: takes the new packet's modifier and returns a modifier; the constructor ignores the
   * return.
   */
  private static StructureModifier applyDefaults(StructureModifier modifier) {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", applyDefaultsSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (StructureModifier)StructureModifier, used only by cell 8.
   */
  private static MethodType applyDefaultsSignature() {
    Class<?>[] parameters = new Class[1];
    parameters[0] = StructureModifier.class;
    return MethodType.methodType(StructureModifier.class, parameters);
  }

  /**
   * Cell 9: gets the modifier that the constructor's defaults go through.
   */
  private static StructureModifier modifierForDefaults(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 10: fetches the container that super stored, for the constructor's defaults.
   */
  private static PacketContainer containerForDefaults(WrapperPlayServerBlockBreakAnimation wrapper) {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", containerSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 11: writes the boxed entity ID; value is Object so one signature serves every write cell.
   */
  private static StructureModifier writeEntityId(StructureModifier modifier, int index, Object value) {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = Linkage.keep(11, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", writeSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(11, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (StructureModifier, int, Object)StructureModifier, shared by cells 11, 29 and 32.
   */
  private static MethodType writeSignature() {
    Class<?>[] parameters = new Class[3];
    parameters[0] = StructureModifier.class;
    parameters[1] = int.class;
    parameters[2] = Object.class;
    return MethodType.methodType(StructureModifier.class, parameters);
  }

  /**
   * Cell 12: gets the modifier that setEntityID writes through.
   */
  private static StructureModifier modifierForSetEntityId(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = Linkage.keep(12, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", modifierSignature()), null);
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
   * Cell 13: gets the container for setEntityID.
   */
  private static PacketContainer containerForSetEntityId(WrapperPlayServerBlockBreakAnimation wrapper) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage.keep(13, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", containerSignature()), null);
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
   * Cell 14: boxes the int for setEntityID so it fits the Object slot of the write signature.
   */
  private static Integer boxEntityId(int value) {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage.keep(14, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", boxSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(14, null, error);
      }
    }
    try {
      return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (int)Integer, shared by cells 14 and 35.
   */
  private static MethodType boxSignature() {
    Class<?>[] parameters = new Class[1];
    parameters[0] = int.class;
    return MethodType.methodType(Integer.class, parameters);
  }

  /**
   * Cell 15: looks up the entity from this wrapper and the given world, for
   * getEntity(PacketEvent).
   */
  private static Entity findEntity(WrapperPlayServerBlockBreakAnimation wrapper, World world) {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try {
        linked = Linkage.keep(15, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", findEntitySignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(15, null, error);
      }
    }
    try {
      return (Entity)((CallSite)linked.get()).getTarget().invokeExact(wrapper, world);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (wrapper, World)Entity, used only by cell 15.
   */
  private static MethodType findEntitySignature() {
    Class<?>[] parameters = new Class[2];
    parameters[0] = WrapperPlayServerBlockBreakAnimation.class;
    parameters[1] = World.class;
    return MethodType.methodType(Entity.class, parameters);
  }

  /**
   * Cell 16: gets the world of the player taken from the event.
   */
  private static World getPlayerWorld(Player player) {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try {
        linked = Linkage.keep(16, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", playerWorldSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(16, null, error);
      }
    }
    try {
      return (World)((CallSite)linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (Player)World, used only by cell 16.
   */
  private static MethodType playerWorldSignature() {
    Class<?>[] parameters = new Class[1];
    parameters[0] = Player.class;
    return MethodType.methodType(World.class, parameters);
  }

  /**
   * Cell 17: gets the player from the packet event; the first step of getEntity(PacketEvent).
   */
  private static Player getEventPlayer(PacketEvent event) {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) {
      try {
        linked = Linkage.keep(17, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", eventPlayerSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(17, null, error);
      }
    }
    try {
      return (Player)((CallSite)linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (PacketEvent)Player, used only by cell 17.
   */
  private static MethodType eventPlayerSignature() {
    Class<?>[] parameters = new Class[1];
    parameters[0] = PacketEvent.class;
    return MethodType.methodType(Player.class, parameters);
  }

  /**
   * Cell 18: the packet type given to super when an existing container is wrapped.
   */
  private static PacketType getWrapperPacketType() {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) {
      try {
        linked = Linkage.keep(18, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", packetTypeSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(18, null, error);
      }
    }
    try {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 19: reads the location field, which getLocation then casts to BlockPosition.
   */
  private static Object readLocation(StructureModifier modifier, int index) {
    Linkage linked = Linkage.cells.get(19);
    if (linked == null) {
      try {
        linked = Linkage.keep(19, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", readSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(19, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 20: gets the modifier for getLocation.
   */
  private static StructureModifier modifierForLocation(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(20);
    if (linked == null) {
      try {
        linked = Linkage.keep(20, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(20, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 21: gets the container for getLocation.
   */
  private static PacketContainer containerForLocation(WrapperPlayServerBlockBreakAnimation wrapper) {
    Linkage linked = Linkage.cells.get(21);
    if (linked == null) {
      try {
        linked = Linkage.keep(21, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", containerSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(21, null, error);
      }
    }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 22: unboxes the destroy stage; a null Integer makes the linked call fail and pass
   * rethrows that failure.
   */
  private static int toDestroyStage(Integer boxed) {
    Linkage linked = Linkage.cells.get(22);
    if (linked == null) {
      try {
        linked = Linkage.keep(22, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", unboxSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(22, null, error);
      }
    }
    try {
      return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 23: reads the destroy-stage field at the index getDestroyStage supplies.
   */
  private static Object readDestroyStage(StructureModifier modifier, int index) {
    Linkage linked = Linkage.cells.get(23);
    if (linked == null) {
      try {
        linked = Linkage.keep(23, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", readSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(23, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 24: gets the modifier for getDestroyStage.
   */
  private static StructureModifier modifierForDestroyStage(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(24);
    if (linked == null) {
      try {
        linked = Linkage.keep(24, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(24, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 25: gets the container for getDestroyStage.
   */
  private static PacketContainer containerForDestroyStage(WrapperPlayServerBlockBreakAnimation wrapper) {
    Linkage linked = Linkage.cells.get(25);
    if (linked == null) {
      try {
        linked = Linkage.keep(25, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", containerSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(25, null, error);
      }
    }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 26: reads from the world-bound modifier for getEntity(World).
   */
  private static Object readWorldEntity(StructureModifier modifier, int index) {
    Linkage linked = Linkage.cells.get(26);
    if (linked == null) {
      try {
        linked = Linkage.keep(26, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", readSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(26, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 27: takes both the container and the world, so the modifier it returns can depend on the
   * world.
   */
  private static StructureModifier modifierForWorld(PacketContainer packet, World world) {
    Linkage linked = Linkage.cells.get(27);
    if (linked == null) {
      try {
        linked = Linkage.keep(27, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", modifierForWorldSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(27, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet, world);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (PacketContainer, World)StructureModifier, used only by cell 27.
   */
  private static MethodType modifierForWorldSignature() {
    Class<?>[] parameters = new Class[2];
    parameters[0] = PacketContainer.class;
    parameters[1] = World.class;
    return MethodType.methodType(StructureModifier.class, parameters);
  }

  /**
   * Cell 28: gets the container for getEntity(World).
   */
  private static PacketContainer containerForEntity(WrapperPlayServerBlockBreakAnimation wrapper) {
    Linkage linked = Linkage.cells.get(28);
    if (linked == null) {
      try {
        linked = Linkage.keep(28, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", containerSignature()), null);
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
   * Cell 29: writes the location value given to setLocation.
   */
  private static StructureModifier writeLocation(StructureModifier modifier, int index, Object value) {
    Linkage linked = Linkage.cells.get(29);
    if (linked == null) {
      try {
        linked = Linkage.keep(29, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", writeSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(29, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 30: gets the modifier for setLocation.
   */
  private static StructureModifier modifierForSetLocation(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(30);
    if (linked == null) {
      try {
        linked = Linkage.keep(30, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(30, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 31: gets the container for setLocation.
   */
  private static PacketContainer containerForSetLocation(WrapperPlayServerBlockBreakAnimation wrapper) {
    Linkage linked = Linkage.cells.get(31);
    if (linked == null) {
      try {
        linked = Linkage.keep(31, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", containerSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(31, null, error);
      }
    }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 32: writes the boxed destroy stage.
   */
  private static StructureModifier writeDestroyStage(StructureModifier modifier, int index, Object value) {
    Linkage linked = Linkage.cells.get(32);
    if (linked == null) {
      try {
        linked = Linkage.keep(32, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", writeSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(32, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 33: gets the modifier for setDestroyStage.
   */
  private static StructureModifier modifierForSetDestroyStage(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(33);
    if (linked == null) {
      try {
        linked = Linkage.keep(33, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(33, null, error);
      }
    }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 34: gets the container for setDestroyStage.
   */
  private static PacketContainer containerForSetDestroyStage(WrapperPlayServerBlockBreakAnimation wrapper) {
    Linkage linked = Linkage.cells.get(34);
    if (linked == null) {
      try {
        linked = Linkage.keep(34, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", containerSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(34, null, error);
      }
    }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 35, the last cell, which is why cells is sized 36: boxes the stage for setDestroyStage.
   */
  private static Integer boxDestroyStage(int value) {
    Linkage linked = Linkage.cells.get(35);
    if (linked == null) {
      try {
        linked = Linkage.keep(35, Linkage.linkCallSite(getBootstrap(), MethodHandles.lookup(), "", boxSignature()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(35, null, error);
      }
    }
    try {
      return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  // Caches each linked call site (or its linkage failure) by cell index.
  private static final class Linkage
  {
    /**
     * One slot per call-site index; a slot stays null until its helper first links, and after that
     * it is never replaced.
     */
    static final AtomicReferenceArray<Linkage> cells;
    /**
     * The linked CallSite, or the bootstrap MethodHandle in cell 1; null when error is set.
     */
    final Object value;
    /**
     * Non-null when linking failed; get then throws it instead of returning value.
     */
    final LinkageError error;
    
    static {
      // 36 covers cells 0 through 35 used above; a new helper needs a new index and a larger
      // array.
      cells = new AtomicReferenceArray<>(36);
    }
    
    /**
     * Exactly one of value and error is meant to be used, as chosen by get.
     */
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    /**
     * compareAndSet only fills an empty cell, so when two threads link at once the first stored
     * result wins and both return it, and a later failure never replaces an earlier success.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    /**
     * A cached error is thrown again on every call, so a cell that failed once keeps failing in
     * the same way.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }
    
    /**
     * Runs the bootstrap with (lookup, name, type); arguments[2] must be the expected MethodType
     * for the type check to mean anything.
     */
    static Object linkCallSite(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        // bootstrap returns null on its own failures, and that null fails this check.
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Checking the type here means a mismatch surfaces as a linkage error at link time rather
        // than at invokeExact.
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
     * Links a constant value instead of a call site: the bootstrap must take a Lookup first and at
     * least two parameters.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
          .parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // The bootstrap's result is passed through an identity handle for the class in
        // arguments[2], which converts it to that class or throws.
        return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      } 
    }
    
    /**
     * Turns a reflective exception into the matching LinkageError so it fits the Linkage error
     * field.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      // A cause that is already a LinkageError is returned as it is, without wrapping.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError)thrown.getCause();
      }
      
      // Starts from IncompatibleClassChangeError and narrows it: for example, a
      // NoSuchMethodException becomes a NoSuchMethodError with the same message.
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException)
        error = new IllegalAccessError(thrown.getMessage()); 
      if (thrown instanceof NoSuchMethodException)
        error = new NoSuchMethodError(thrown.getMessage()); 
      if (thrown instanceof NoSuchFieldException)
        error = new NoSuchFieldError(thrown.getMessage()); 
      // The cause is the original exception's cause when it has one, otherwise the exception
      // itself, so its stack trace is kept either way.
      error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
      return error;
    }

    // Rethrows any throwable without declaring it.
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the throwable leaves unchanged without being
      // wrapped; the method never returns normally.
      throw (T)thrown;
    }
  }
}
