/*
 * Wraps a packet container for reading and writing a yaw, a pitch and an on-ground flag, going
 * through invokedynamic-style call sites rather than direct calls. The static initializer computes
 * an index table, fills a table of decoded strings, and copies those into member references of the
 * form owner, name, kind tag and descriptor. Each private helper owns one slot in
 * CallSiteLinkage.cells. On its first use it runs bootstrap to resolve its reference into a
 * constant call site. The public accessors chain these helpers: wrapper to container, container to
 * modifier, modifier read or write, then box or unbox.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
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

public class WrapperPlayClientLook
  extends AbstractPacket
{
  /**
   * Holds the two field types that bootstrap picks by index when a reference describes a field:
   * slot 0 is PacketType and slot 1 is PacketContainer. It stays null until initStringRefs runs.
   */
  private static Class[] classConstants;
  /**
   * Set as the last step of static initialization, so it can only be linked after every table it
   * depends on has been filled.
   */
  public static final PacketType TYPE;
  
  /**
   * The order of these steps matters. Every helper below indexes through intConstants, so that
   * table must exist first. stringRefs copies entries out of decodedStrings, so decoding must come
   * before it. Linking TYPE reads both stringRefs and classConstants, so it runs last.
   */
  static
  {
    initIntConstants();
    initDecodedStrings();
    initStringRefs();
    TYPE = packetTypeForType();
  }
  
  /**
   * Builds a fresh container from a linked packet type and hands it to the superclass along with a
   * second linked type. Each of the three calls uses its own cell, so the same type is linked
   * separately at each use.
   */
  public WrapperPlayClientLook()
  {
    super(new PacketContainer(packetTypeForNewContainer()), packetTypeForSuper());
    // Runs only after super has returned, because the wrapper's container is read back through
    // handleForDefaults(this). The StructureModifier that applyDefaults returns is discarded.
    applyDefaults(modifierForDefaults(handleForDefaults(this)));
  }
  
  /**
   * Adopts an existing container without touching its fields. The only thing linked here is the
   * packet type passed to super.
   */
  public WrapperPlayClientLook(PacketContainer packet)
  {
    super(packet, packetTypeForPacketConstructor());
  }
  
  /**
   * Reads field index intConstants[0], which evaluates to 0 (0x2C & ~0x2C). The linked read
   * returns an Object, which is cast to Float and unboxed. If the stored value is not a Float, the
   * cast throws ClassCastException.
   */
  public float getYaw()
  {
    return unboxYaw((Float)readYaw(modifierForYawRead(handleForYawRead(this)), intConstants[0]));
  }
  
  /**
   * Mirrors getYaw. It boxes the value, then writes it at index 0 through a modifier obtained from
   * the wrapper's container. Every step here has its own cell, separate from the ones getYaw uses.
   */
  public void setYaw(float value)
  {
    writeYaw(modifierForYawWrite(handleForYawWrite(this)), intConstants[0], boxYaw(value));
  }
  
  /**
   * Reads index intConstants[1], which is 1 because " ".length() is 1. It therefore sits at the
   * next slot after yaw, in a modifier linked through cells 17, 16 and 15 for writing and cells 5,
   * 4, 3 and 2 for reading.
   */
  public float getPitch()
  {
    return unboxPitch((Float)readPitch(modifierForPitchRead(handleForPitchRead(this)), intConstants[1]));
  }
  
  /**
   * Writes at index 1. This must stay the same index that getPitch reads, or a value set here
   * would not come back from getPitch.
   */
  public void setPitch(float value)
  {
    writePitch(modifierForPitchWrite(handleForPitchWrite(this)), intConstants[1], boxPitch(value));
  }
  
  /**
   * Uses index 0, the same as yaw, but through a modifier linked in its own cell. The flag and yaw
   * share the index but can refer to different modifiers.
   */
  public boolean getOnGround()
  {
    return unboxOnGround((Boolean)readOnGround(modifierForOnGroundRead(handleForOnGroundRead(this)), intConstants[0]));
  }
  
  /**
   * The boolean is boxed to Boolean before the write. Both the box and the write site are typed
   * with Object or Boolean, which the linked targets must match exactly.
   */
  public void setOnGround(boolean value)
  {
    writeOnGround(modifierForOnGroundWrite(handleForOnGroundWrite(this)), intConstants[0], boxOnGround(value));
  }
  
  /**
   * Holds fourteen entries. Slot 0 is the separator that bootstrap splits references on, and the
   * remaining slots are copied into stringRefs.
   */
  private static String[] decodedStrings;
  /**
   * Holds thirteen member references. bootstrap picks one by parsing the name it receives as an
   * integer index.
   */
  private static String[] stringRefs;
  /**
   * Must be filled before any other static member is used, because nearly every array index and
   * size below is read from it.
   */
  private static int[] intConstants;

  
  /**
   * The values are computed at class load. Traced through the expressions, slots 0 to 14 evaluate
   * to 0, 1, 3, 2, 4, 5, 13, 9, 10, 6, 7, 8, 12, 11, 14. So intConstants[14] = 0x32 ^ 0x3C = 14
   * sizes decodedStrings.
   */
  private static void initIntConstants() {
    intConstants = new int[15];
    // 0x5E ^ 0x72 is 0x2C, and 0x75 ^ 0x59 ^ 0xFFFFFFFF is ~0x2C, so ANDing them yields 0.
    intConstants[0] = ((0x5E ^ 0x72) & (0x75 ^ 0x59 ^ 0xFFFFFFFF));
    intConstants[1] = " ".length();
    intConstants[2] = "   ".length();
    intConstants[3] = "  ".length();
    // The left sum is 128 and the right is 132, and 128 ^ 132 is 4. Java's + binds tighter than ^,
    // so the sums are formed before the XOR.
    intConstants[4] = (56 + 59 - 107 + 120 ^ 35 + 126 - 138 + 109);
    intConstants[5] = (0x84 ^ 0x81);
    intConstants[6] = (0x7E ^ 0x73);
    intConstants[7] = (0x8 ^ 0x1);
    intConstants[8] = (0xC7 ^ 0x8E ^ 0x67 ^ 0x24);
    intConstants[9] = (44 + 31 - 19 + 107 ^ 72 + 30 - 23 + 86);
    intConstants[10] = (0x9F ^ 0x81 ^ 0x83 ^ 0x9A);
    intConstants[11] = (0x84 ^ 0xB3 ^ 0x7C ^ 0x43);
    intConstants[12] = (0x42 ^ 0x6C ^ 0x77 ^ 0x55);
    intConstants[13] = (62 + 84 - 25 + 9 ^ 27 + 12 - 5 + 103);
    intConstants[14] = (0x28 ^ 0x1A ^ (0x3 ^ 0x3F));
  }
  
  /**
   * Hashes the key's UTF-8 bytes and uses the digest as the secret key. It then Base64-decodes the
   * input, runs the cipher in the mode held in intConstants[3], and reads the output back as
   * UTF-8.
   */
  private static String decryptWithDigestKey(String obj, String key)
  {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
          .digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(intConstants[3], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception e) {
      // Any failure, such as an unknown algorithm, bad padding or bad Base64, is printed and turns
      // into a null entry rather than an exception.
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Base64-decodes the input to a UTF-8 string and XORs each character with the key character at
   * the same position, wrapping around the key. For example, key "ab" XORs input characters 0, 1
   * and 2 with 'a', 'b' and 'a'.
   */
  private static String decodeXor(String obj, String key)
  {
    obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyIndex = intConstants[0];
    char[] chars = obj.toCharArray();
    int length = chars.length;
    int index = intConstants[0];
    // An empty decoded input skips the loop and returns "". An empty key with non-empty input
    // makes the modulo divide by zero and throws ArithmeticException, and unlike the cipher
    // helpers nothing here catches it.
    while (index < length) {
      char c = chars[index];
      sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
      keyIndex++;
      index++;
    }
    return String.valueOf(sb);
  }
  
  /**
   * Works like decryptWithDigestKey, except that Arrays.copyOf cuts the digest to intConstants[11]
   * = 8 bytes, or zero-pads it to that length. The result is used as a DES key.
   */
  private static String decryptDes(String obj, String key)
  {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
          .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[11]), "DES");
      Cipher des = Cipher.getInstance("DES");
      des.init(intConstants[3], keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * The slots are written out of numeric order, but all fourteen slots 0 to 13 are assigned
   * exactly once. An entry stays null if its decoder failed.
   */
  private static void initDecodedStrings() {
    decodedStrings = new String[intConstants[14]];
    decodedStrings[intConstants[0]] = decryptWithDigestKey("", "");
    decodedStrings[intConstants[1]] = decryptWithDigestKey("", "");
    decodedStrings[intConstants[3]] = decodeXor("", "");
    decodedStrings[intConstants[2]] = decryptWithDigestKey("", "");
    decodedStrings[intConstants[4]] = decryptWithDigestKey("", "");
    decodedStrings[intConstants[5]] = decodeXor("", "");
    decodedStrings[intConstants[9]] = decodeXor("", "");
    decodedStrings[intConstants[10]] = decryptWithDigestKey("", "");
    decodedStrings[intConstants[11]] = decryptWithDigestKey("", "");
    decodedStrings[intConstants[7]] = decryptWithDigestKey("", "");
    decodedStrings[intConstants[8]] = decodeXor("", "");
    decodedStrings[intConstants[13]] = decryptWithDigestKey("", "");
    decodedStrings[intConstants[12]] = decryptDes("", "");
    decodedStrings[intConstants[6]] = decryptWithDigestKey("", "");
  }
  
  /**
   * Copies decoded strings into reference slots through a fixed permutation, for example
   * decodedStrings[4] into stringRefs[1]. All thirteen slots 0 to 12 are filled, and
   * decodedStrings[0] is left out because it serves as the separator.
   */
  private static void initStringRefs() {
    stringRefs = new String[intConstants[6]];
    stringRefs[intConstants[7]] = decodedStrings[intConstants[1]];
    stringRefs[intConstants[5]] = decodedStrings[intConstants[3]];
    stringRefs[intConstants[8]] = decodedStrings[intConstants[2]];
    stringRefs[intConstants[1]] = decodedStrings[intConstants[4]];
    stringRefs[intConstants[4]] = decodedStrings[intConstants[5]];
    stringRefs[intConstants[3]] = decodedStrings[intConstants[9]];
    stringRefs[intConstants[10]] = decodedStrings[intConstants[10]];
    stringRefs[intConstants[2]] = decodedStrings[intConstants[11]];
    stringRefs[intConstants[9]] = decodedStrings[intConstants[7]];
    stringRefs[intConstants[12]] = decodedStrings[intConstants[8]];
    stringRefs[intConstants[13]] = decodedStrings[intConstants[13]];
    stringRefs[intConstants[11]] = decodedStrings[intConstants[12]];
    stringRefs[intConstants[0]] = decodedStrings[intConstants[6]];
    // intConstants[3] is 2, sized to hold exactly the two field types set below.
    classConstants = new Class[intConstants[3]];
    classConstants[intConstants[1]] = PacketContainer.class;
    classConstants[intConstants[0]] = PacketType.class;
  }
  
  // Bootstrap method: resolves the indexed member reference into a constant call site
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException
  {
    // Any exception, including a bad index, a missing class or a missing member, is caught below
    // and turned into a null return. linkCallSite then rejects that null.
    try
    {
      // The second argument is parsed as a decimal index into stringRefs. String.split treats the
      // separator as a regular expression, not as literal text.
      String[] split = stringRefs[Integer.parseInt(index)].split(decodedStrings[intConstants[0]]);
      Class<?> owner = Class.forName(split[intConstants[0]]);
      String name = split[intConstants[1]];
      MethodHandle handle = null;
      // The length of part 2 is a tag, not text. Lengths up to 2 mean a method, and longer lengths
      // mean a field.
      int length = split[intConstants[2]].length();
      // For methods, part 3 is a JVM method descriptor. It is resolved against this class's loader
      // so that the classes it names are visible.
      if (length <= intConstants[3]) {
        MethodType descriptor = MethodType.fromMethodDescriptorString(split[intConstants[3]], WrapperPlayClientLook.class.getClassLoader());
        // A tag of length 2 gives an instance method, so the receiver becomes the first parameter
        // of the handle. Lengths 0 or 1 give a static method.
        if (length == intConstants[3]) {
          handle = lookup.findVirtual(owner, name, descriptor);
        } else {
          handle = lookup.findStatic(owner, name, descriptor);
        }
      } else {
        // For fields, part 3 is instead a decimal index into classConstants, giving the field's
        // type.
        Class fieldType = classConstants[Integer.parseInt(split[intConstants[3]])];
        // Lengths 3, 4 and 5 select an instance getter, a static getter and an instance setter.
        // Any longer tag falls through to a static setter.
        if (length == intConstants[2]) {
          handle = lookup.findGetter(owner, name, fieldType);
        }
        else if (length == intConstants[4]) {
          handle = lookup.findStaticGetter(owner, name, fieldType);
        }
        else if (length == intConstants[5]) {
          handle = lookup.findSetter(owner, name, fieldType);
        }
        else {
          handle = lookup.findStaticSetter(owner, name, fieldType);
        }
      }
      // A ConstantCallSite fixes its target for good, so each cell's handle never changes after
      // linking.
      return new ConstantCallSite(handle);
    } catch (Exception ex) {
      // Returning null here makes linkCallSite throw, which caches a BootstrapMethodError for the
      // calling cell.
      ex.printStackTrace();
      return null;
    }
  }
  
  /**
   * Every helper below follows this pattern with its own cell number. It looks up the cached
   * linkage, links and caches it on the first call, then invokes the target with invokeExact. Cell
   * numbers must stay unique, because a reused cell would hand back a call site of the wrong type.
   */
  private static PacketType packetTypeForType()
  {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        // The MethodType passed here becomes arguments[2] in linkCallSite. It must equal the
        // target's type exactly, or linking fails with WrongMethodTypeException.
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
      } catch (LinkageError error) {
        // A failed link is cached too. Later calls then rethrow the same error instead of running
        // the bootstrap again.
        linked = CallSiteLinkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the call's static types to match the target exactly. That is why the
      // result is cast to PacketType directly instead of being converted.
      return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      // Checked throwables from the target come out unchanged, so callers see the real exception
      // type.
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Resolves the bootstrap method itself and caches it in cell 1. Every other cell calls this
   * first while linking, so a failure here fails all of them.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(1,
            MethodHandles.lookup().findStatic(WrapperPlayClientLook.class, "", typeBootstrap()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures are turned into the matching LinkageError so they can be cached and
        // rethrown by get.
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.toLinkageError(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  /**
   * Must match bootstrap's parameters, Lookup, String and MethodType, and its CallSite return
   * type, or findStatic will not find it.
   */
  private static MethodType typeBootstrap() {
    Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  /**
   * Shared by the four packet-type cells 0, 10, 23 and 24. Each still links its own reference.
   */
  private static MethodType typePacketType() { return MethodType.methodType(PacketType.class, new Class[0]); }
  
  /**
   * Cell 2 expects a target taking Float and returning float. A null Float reaches the target
   * unchanged.
   */
  private static float unboxPitch(Float value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(2, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxFloat()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(2, null, error);
      }
    }
    try {
      return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * The float result type is Float.TYPE, the primitive, while the parameter is the wrapper class.
   */
  private static MethodType typeUnboxFloat() { return MethodType.methodType(Float.TYPE, new Class[] { Float.class }); }
  
  /**
   * Cell 3. The target takes the modifier and an int field index and returns Object. The caller is
   * left to cast the result.
   */
  private static Object readPitch(StructureModifier modifier, int index) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(3, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeRead()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(3, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Shared by the three read cells, for yaw, pitch and on-ground. The index stays a primitive int
   * to match invokeExact.
   */
  private static MethodType typeRead() { return MethodType.methodType(Object.class, new Class[] { StructureModifier.class, Integer.TYPE }); }
  
  /**
   * Cell 4 turns a container into the modifier that the pitch read uses.
   */
  private static StructureModifier modifierForPitchRead(PacketContainer container) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(4, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeModifierFromContainer()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(4, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Shared by every container-to-modifier cell: 4, 7, 13, 16, 20, 26 and 30.
   */
  private static MethodType typeModifierFromContainer() { return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class }); }
  
  /**
   * Cell 5 gets the container from a wrapper. With findGetter, the wrapper arrives as the receiver
   * argument.
   */
  private static PacketContainer handleForPitchRead(WrapperPlayClientLook wrapper) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(5, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(5, null, error);
      }
    }
    try {
      return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * The parameter type is this class itself, so the linked member must accept a
   * WrapperPlayClientLook or one of its supertypes, adapted exactly.
   */
  private static MethodType typeHandle() { return MethodType.methodType(PacketContainer.class, new Class[] { WrapperPlayClientLook.class }); }
  
  /**
   * Cell 6 writes the value. The returned modifier allows chaining, and setYaw ignores it.
   */
  private static StructureModifier writeYaw(StructureModifier modifier, int index, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(6, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeWrite()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(6, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * The value is typed Object, so any boxed value passes, and only the linked target constrains
   * it.
   */
  private static MethodType typeWrite() { return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class, Integer.TYPE, Object.class }); }
  
  /**
   * Cell 7. It is linked separately from cell 30, which the yaw read uses, even though both have
   * the same type.
   */
  private static StructureModifier modifierForYawWrite(PacketContainer container) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(7, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeModifierFromContainer()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(7, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 8 gets the container for setYaw.
   */
  private static PacketContainer handleForYawWrite(WrapperPlayClientLook wrapper) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(8, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(8, null, error);
      }
    }
    try {
      return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 9 boxes a float for setYaw.
   */
  private static Float boxYaw(float value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(9, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxFloat()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(9, null, error);
      }
    }
    try {
      return (Float) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * The opposite of typeUnboxFloat: it takes the primitive float and returns Float.
   */
  private static MethodType typeBoxFloat() { return MethodType.methodType(Float.class, new Class[] { Float.TYPE }); }
  
  /**
   * Cell 10 supplies the packet type for the wrapping constructor.
   */
  private static PacketType packetTypeForPacketConstructor() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(10, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(10, null, error);
      }
    }
    try {
      return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 11 unboxes the on-ground flag.
   */
  private static boolean unboxOnGround(Boolean value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(11, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxBoolean()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(11, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Takes Boolean and returns the primitive boolean.
   */
  private static MethodType typeUnboxBoolean() { return MethodType.methodType(Boolean.TYPE, new Class[] { Boolean.class }); }
  
  /**
   * Cell 12 reads the on-ground value at the index getOnGround passes.
   */
  private static Object readOnGround(StructureModifier modifier, int index) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(12, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeRead()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(12, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 13 gets the modifier for the on-ground read.
   */
  private static StructureModifier modifierForOnGroundRead(PacketContainer container) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(13, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeModifierFromContainer()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(13, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 14 gets the container for getOnGround.
   */
  private static PacketContainer handleForOnGroundRead(WrapperPlayClientLook wrapper) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(14, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(14, null, error);
      }
    }
    try {
      return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 15 writes pitch. It has the same type as cells 6 and 19.
   */
  private static StructureModifier writePitch(StructureModifier modifier, int index, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(15, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeWrite()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(15, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 16 gets the modifier for the pitch write.
   */
  private static StructureModifier modifierForPitchWrite(PacketContainer container) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(16, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeModifierFromContainer()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(16, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 17 gets the container for setPitch.
   */
  private static PacketContainer handleForPitchWrite(WrapperPlayClientLook wrapper) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(17, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(17, null, error);
      }
    }
    try {
      return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 18 boxes a float for setPitch.
   */
  private static Float boxPitch(float value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(18, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxFloat()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(18, null, error);
      }
    }
    try {
      return (Float) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 19 writes the on-ground flag.
   */
  private static StructureModifier writeOnGround(StructureModifier modifier, int index, Object value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(19, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeWrite()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(19, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 20 gets the modifier for the on-ground write.
   */
  private static StructureModifier modifierForOnGroundWrite(PacketContainer container) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(20, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeModifierFromContainer()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(20, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 21 gets the container for setOnGround.
   */
  private static PacketContainer handleForOnGroundWrite(WrapperPlayClientLook wrapper) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(21, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(21, null, error);
      }
    }
    try {
      return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 22 boxes the flag.
   */
  private static Boolean boxOnGround(boolean value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(22, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxBoolean()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(22, null, error);
      }
    }
    try {
      return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Takes the primitive boolean and returns Boolean.
   */
  private static MethodType typeBoxBoolean() { return MethodType.methodType(Boolean.class, new Class[] { Boolean.TYPE }); }
  
  /**
   * Cell 23 supplies the type used to build the new container in the no-argument constructor.
   */
  private static PacketType packetTypeForNewContainer() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(23, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(23, null, error);
      }
    }
    try {
      return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 24 supplies the type passed to super in the no-argument constructor.
   */
  private static PacketType packetTypeForSuper() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(24, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(24, null, error);
      }
    }
    try {
      return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 25 applies defaults to a modifier and returns a modifier.
   */
  private static StructureModifier applyDefaults(StructureModifier modifier) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(25, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeApplyDefaults()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(25, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Takes a StructureModifier and returns one, matching the chained form used in the constructor.
   */
  private static MethodType typeApplyDefaults() { return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class }); }
  
  /**
   * Cell 26 gets the modifier for the defaults step.
   */
  private static StructureModifier modifierForDefaults(PacketContainer container) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(26, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeModifierFromContainer()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(26, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 27 gets the container of the newly built wrapper.
   */
  private static PacketContainer handleForDefaults(WrapperPlayClientLook wrapper) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(27, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(27, null, error);
      }
    }
    try {
      return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 28 unboxes yaw.
   */
  private static float unboxYaw(Float value) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(28, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxFloat()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(28, null, error);
      }
    }
    try {
      return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 29 reads yaw.
   */
  private static Object readYaw(StructureModifier modifier, int index) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(29, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeRead()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(29, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 30 gets the modifier for the yaw read.
   */
  private static StructureModifier modifierForYawRead(PacketContainer container) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(30, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeModifierFromContainer()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(30, null, error);
      }
    }
    try {
      return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Cell 31 is the highest cell in use, which fits inside the 32-slot array.
   */
  private static PacketContainer handleForYawRead(WrapperPlayClientLook wrapper) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(31, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(31, null, error);
      }
    }
    try {
      return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.rethrow(thrown);
    }
  }
  
  /**
   * Caches the outcome of one linking attempt per cell, either a resolved value or the
   * LinkageError it produced. Exactly one of value and error is expected to be set.
   */
  private static final class CallSiteLinkage
  {
    /**
     * Sized 32 for cells 0 to 31. A higher cell number would throw IndexOutOfBoundsException.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(32);
    final Object value;
    final LinkageError error;
    
    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps only the first result. If two threads link the same cell at once, both
      // go on to use whichever record was stored first.
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }
    
    Object get() {
      // A cached failure is thrown again on every call, so a cell that failed once stays failed.
      if (this.error != null) throw this.error;
      return this.value;
    }
    
    /**
     * Invokes the bootstrap with lookup, name and type, then checks two things. The result must be
     * a CallSite, and its target type must equal the requested type. That way a mismatch fails
     * here, at link time, rather than later at invokeExact.
     */
    static Object linkCallSite(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        Object made = bootstrap.invokeWithArguments(arguments);
        // A null from a failed bootstrap also fails this test and becomes a ClassCastException.
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      }
      catch (Error error) {
        // Errors pass through unchanged. Everything else is wrapped in BootstrapMethodError, a
        // LinkageError, which callers cache.
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }
    
    static Object linkConstant(MethodHandle bootstrap, Object... arguments)
    {
      try {
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      }
      catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }
    
    /**
     * Returns the cause directly when it is already a LinkageError. Otherwise it maps the
     * exception to the matching Error subclass, falling back to IncompatibleClassChangeError.
     */
    static LinkageError toLinkageError(ReflectiveOperationException thrown)
    {
      if ((thrown.getCause() instanceof LinkageError)) return (LinkageError) thrown.getCause();
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if ((thrown instanceof IllegalAccessException)) error = new IllegalAccessError(thrown.getMessage());
      if ((thrown instanceof NoSuchMethodException)) error = new NoSuchMethodError(thrown.getMessage());
      if ((thrown instanceof NoSuchFieldException)) error = new NoSuchFieldError(thrown.getMessage());
      // Keeps the underlying cause if there is one, and otherwise the reflective exception itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }
    
    // Rethrows any throwable unchanged without declaring it
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast lets a checked throwable escape without a throws clause. Callers write
      // throw rethrow(...) only so that the compiler sees the path end.
      throw (T) thrown;
    }
  }
}
