/*
 * Wraps a ProtocolLib PacketContainer and exposes a window id and an ItemStack array through
 * get/set methods. Each access to the packet goes through private static helpers, and each helper
 * links one MethodHandle target on first use and caches it in its own Linkage.cells slot. Linking
 * runs the bootstrap method, which reads a spec from linkSpecs, splits it into parts and looks up
 * a method or field with MethodHandles.Lookup. The static initializer fills ints, then strings,
 * then linkSpecs, then TYPE. That order matters because strings is indexed through ints, linkSpecs
 * copies entries out of strings, and bootstrap reads all four tables.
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

import org.bukkit.inventory.ItemStack;

/**
 * Every public accessor chains three helpers. By their method types, the first takes this wrapper
 * and returns a PacketContainer, the second turns that into a StructureModifier, and the third
 * reads or writes at index ints[0].
 */
public class WrapperPlayServerWindowItems extends AbstractPacket {
	/**
	 * Set once in the static initializer from call site 0, whose target type is ()PacketType.
	 */
	public static final com.comphenix.protocol.PacketType TYPE;
	  /**
	   * Sized ints[12]. Besides feeding linkSpecs, slot ints[0] supplies the separator that
	   * bootstrap splits every spec on.
	   */
	  private static String[] strings;
	  /**
	   * Indexes, array sizes, the cipher mode and the key length all come from here, so it must be
	   * filled before any other table.
	   */
	  private static int[] ints;
	  /**
	   * One spec per call site. bootstrap splits each spec into a class name, a member name, a
	   * kind part whose length selects the lookup, and either a descriptor or a linkClasses index.
	   */
	  private static String[] linkSpecs;
	  /**
	   * Field types for getter and setter specs, selected by index. Only the two slots assigned in
	   * initLinkSpecs are non-null.
	   */
	  private static Class[] linkClasses;
	  static {
	    // The calls run in dependency order. Each later step indexes or copies the table built by
	    // the step before it.
	    initInts();
	    initStrings();
	    initLinkSpecs();
	    // This comes last because linking call site 0 runs bootstrap, which needs linkSpecs,
	    // strings and ints already populated.
	    TYPE =resolveType();
	  }
	  public int getWindowId() {
	    // Reads through cells 5, 4 and 3. The Integer returned by readField is then unboxed to int
	    // through cell 2.
	    return toPrimitiveInt((Integer) readField(getModifier(getHandle(this)), ints[0]));
	  }
	  public void setSlotData(final ItemStack[] value) {
	    // Writes the array at index ints[0] through cells 8, 7 and 6. The StructureModifier
	    // returned by writeField is discarded.
	    writeField(getWriteModifier(getWriteHandle(this)), ints[0], value);
	  }
	  /**
	   * Hashes the UTF-8 key with MessageDigest and cuts the digest to ints[11] bytes;
	   * Arrays.copyOf zero-pads if the digest is shorter. The input is Base64-decoded, run through
	   * a DES cipher in mode ints[3], and the output is read as UTF-8.
	   */
	  private static String decryptDes(final String input, final String key) {
	    try {
	      final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(
	        MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
	        ints[11]),
	        "DES");
	      final Cipher cipher = Cipher.getInstance("DES");
	      cipher.init(ints[3], secretKey);
	      final String data = new String(cipher.doFinal(
	        Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
	        StandardCharsets.UTF_8);
	      return data;
	    }
	    catch (Exception e) {
	      // Any failure is printed and turned into null, so class initialization continues and the
	      // affected strings slot holds null.
	      e.printStackTrace();
	      return null;
	    }
	  }
	  private static void initInts() {
	    (ints = new int[13])[0] = ((0x68 ^ 0xA) & ~(0x26 ^ 0x44));
	    ints[1] = " ".length();
	    ints[2] = "   ".length();
	    ints[3] = "  ".length();
	    ints[4] = (0xB0 ^ 0xBD ^ (0x27 ^ 0x2E));
	    ints[5] = (0x61 ^ 0x64);
	    ints[6] = (0x7B ^ 0x70);
	    ints[7] = (0x4E ^ 0x44);
	    ints[8] = (0x1D ^ 0x1B);
	    ints[9] = (0x50 ^ 0x57);
	    ints[10] = (0x73 ^ 0x74 ^ (0xAF ^ 0xA1));
	    ints[11] = (0x38 ^ 0x30);
	    ints[12] = (28 + 56 - -55 + 22 ^ 68 + 166 - 80 + 19);
	  }
	  public WrapperPlayServerWindowItems(final PacketContainer packet) {
	    // Hands the given packet, along with a PacketType taken from call site 9, to the
	    // AbstractPacket constructor.
	    super(packet, resolveSuperType());
	  }
	  /**
	   * Base64-decodes the input, reads it as UTF-8, and XORs each char with a key char. The key
	   * index starts at ints[0] and cycles modulo the key length, so with a 3-char key successive
	   * chars use key positions that advance by one and wrap after the last. If the key is empty
	   * and the data is not, the modulo divides by zero and throws ArithmeticException, which this
	   * method does not catch.
	   */
	  private static String xorDecode(final String input, final String key) {
	    final String data = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	    final StringBuilder stringBuilder = new StringBuilder();
	    final char[] keyChars = key.toCharArray();
	    int j = ints[0];
	    for (final char c : data.toCharArray()) {
	      final char nextChar = (char)(c ^ keyChars[j % keyChars.length]);
	      stringBuilder.append(nextChar);
	      ++j;
	    }
	    return String.valueOf(stringBuilder);
	  }
	  public WrapperPlayServerWindowItems() {
	    // Creates a fresh container typed by call site 10 and passes it to super with a type from
	    // call site 11. Only then, once the superclass is set up, does it run the handle, modifier
	    // and apply chain through cells 14, 13 and 12, discarding the result.
	    super(new PacketContainer(resolveNewContainerType()), resolveDefaultSuperType());
	    applyModifier(getInitialModifier(getInitialHandle(this)));
	  }
	  /**
	   * Unlike decryptDes, it uses the full digest as key bytes without truncation, and it takes
	   * the key algorithm and cipher names from the literals given. The mode ints[3] and the
	   * failure handling to null are the same.
	   */
	  private static String decryptDesWithDefaults(final String input, final String key) {
	    try {
	      final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(
	        key.getBytes(StandardCharsets.UTF_8)),
	        "");
	      final Cipher cipher = Cipher.getInstance("");
	      cipher.init(ints[3], secretKey);
	      final String data = new String(cipher.doFinal(
	        Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
	        StandardCharsets.UTF_8);
	      return data;
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	      return null;
	    }
	  }
	  public ItemStack[] getSlotData() {
	    // Goes through cells 17, 16 and 15. The cast throws ClassCastException if the read value
	    // is not an ItemStack array.
	    return (ItemStack[])readSlotData(getReadModifier(getReadHandle(this)), ints[0]);
	  }
	  private static void initStrings() {
	    (strings = new String[ints[12]])[ints[0]] = decryptDes("", "");
	    strings[ints[1]] = decryptDes("", "");
	    strings[ints[3]] = decryptDesWithDefaults("", "");
	    strings[ints[2]] = decryptDesWithDefaults("", "");
	    strings[ints[4]] = xorDecode("", "");
	    strings[ints[5]] = decryptDes("", "");
	    strings[ints[8]] = decryptDesWithDefaults("", "");
	    strings[ints[9]] = xorDecode("", "");
	    strings[ints[11]] = decryptDesWithDefaults("", "");
	    strings[ints[10]] = xorDecode("", "");
	    strings[ints[7]] = xorDecode("", "");
	    strings[ints[6]] = decryptDes("", "");
	  }
	  private static void initLinkSpecs() {
	    (linkSpecs = new String[ints[6]])[ints[7]] = strings[ints[1]];
	    linkSpecs[ints[8]] = strings[ints[3]];
	    linkSpecs[ints[0]] = strings[ints[2]];
	    linkSpecs[ints[9]] = strings[ints[4]];
	    linkSpecs[ints[2]] = strings[ints[5]];
	    linkSpecs[ints[3]] = strings[ints[8]];
	    linkSpecs[ints[5]] = strings[ints[9]];
	    linkSpecs[ints[10]] = strings[ints[11]];
	    linkSpecs[ints[1]] = strings[ints[10]];
	    linkSpecs[ints[4]] = strings[ints[7]];
	    linkSpecs[ints[11]] = strings[ints[6]];
	    (linkClasses = new Class[ints[3]])[ints[1]] = PacketContainer.class;
	    linkClasses[ints[0]] = PacketType.class;
	  }
	  // Builds a constant call site from the encoded link spec selected by the call site name.
	  private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) throws IllegalAccessException, NoSuchMethodException {
	    try {
	      // The call site name is parsed as a decimal index. A non-numeric name or an out-of-range
	      // index lands in the catch below.
	      final String spec = WrapperPlayServerWindowItems.linkSpecs[Integer.parseInt(name)];
	      // String.split treats the separator as a regular expression, so any regex metacharacters
	      // in it take their regex meaning.
	      final String[] parts = spec.split(WrapperPlayServerWindowItems.strings[WrapperPlayServerWindowItems.ints[0]]);
	      final Class<?> targetClass = Class.forName(parts[WrapperPlayServerWindowItems.ints[0]]);
	      final String targetName = parts[WrapperPlayServerWindowItems.ints[1]];
	      CallSite callSite = null;
	      // Only the length of the third part matters, not its content. A length up to ints[3]
	      // means a method: equal to ints[3] gives findVirtual, shorter gives findStatic. Longer
	      // lengths mean a field, with ints[2] for a getter, ints[4] for a static getter, ints[5]
	      // for a setter, and any other length for a static setter.
	      final int methodType = parts[WrapperPlayServerWindowItems.ints[2]].length();
	      if (methodType <= WrapperPlayServerWindowItems.ints[3]) {
	        // The descriptor's types resolve through this class's loader, so every class named in
	        // it must be visible from that loader.
	        final MethodType descriptorType = MethodType.fromMethodDescriptorString(parts[WrapperPlayServerWindowItems.ints[3]], WrapperPlayServerWindowItems.class.getClassLoader());
	        if (methodType == WrapperPlayServerWindowItems.ints[3]) {
	          callSite = new ConstantCallSite(lookup.findVirtual(targetClass, targetName, descriptorType));
	        }
	        else {
	          callSite = new ConstantCallSite(lookup.findStatic(targetClass, targetName, descriptorType));
	        }
	      }
	      else {
	        // In field specs the fourth part is a numeric index into linkClasses rather than a
	        // descriptor.
	        final Class<?> targetType = WrapperPlayServerWindowItems.linkClasses[Integer.parseInt(parts[WrapperPlayServerWindowItems.ints[3]])];
	        if (methodType == WrapperPlayServerWindowItems.ints[2]) {
	          callSite = new ConstantCallSite(lookup.findGetter(targetClass, targetName, targetType));
	        }
	        else if (methodType == WrapperPlayServerWindowItems.ints[4]) {
	          callSite = new ConstantCallSite(lookup.findStaticGetter(targetClass, targetName, targetType));
	        }
	        else if (methodType == WrapperPlayServerWindowItems.ints[5]) {
	          callSite = new ConstantCallSite(lookup.findSetter(targetClass, targetName, targetType));
	        }
	        else {
	          callSite = new ConstantCallSite(lookup.findStaticSetter(targetClass, targetName, targetType));
	        }
	      }
	      return callSite;
	    }
	    catch (Exception ex) {
	      // Returning null here does not end linking. Linkage.site rejects null as not a CallSite
	      // and raises BootstrapMethodError, which the caller then caches.
	      ex.printStackTrace();
	      return null;
	    }
	  }
	  public void setWindowId(final int value) {
	    // Boxes the value through cell 21, then writes it at index ints[0] through cells 20, 19
	    // and 18.
	    writeWindowId(getWindowModifier(getWindowHandle(this)), ints[0], boxInt(value));
	  }
	  private static PacketType resolveType() {
	    // Every helper below follows this pattern. On first use it builds a call site, or records
	    // the LinkageError, and stores it with keep. Later calls skip linking and reuse whatever
	    // the cell holds, so a failure is replayed instead of retried.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(0);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(0, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(0, null, error);
	      }
	    }
	    try {
	      // invokeExact needs the target type to equal ()PacketType exactly. Linkage.site has
	      // already checked that against packetTypeType().
	      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
	    }
	    catch (Throwable t) {
	      // pass throws t unchanged, including checked exceptions, so callers see the target's own
	      // exception.
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static MethodHandle bootstrapHandle() {
	    // Cell 1 caches the handle to this class's bootstrap method, which every other cell uses.
	    // A reflective failure is converted by failure() before it is cached.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(1);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerWindowItems.class, "", bootstrapType()), null);
	      }
	      catch (ReflectiveOperationException roe) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(1, null, WrapperPlayServerWindowItems.Linkage.failure(roe));
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(1, null, error);
	      }
	    }
	    return (MethodHandle)linked.get();
	  }
	  private static MethodType bootstrapType() {
	    // Matches the bootstrap method's parameters (Lookup, String, MethodType) and its CallSite
	    // return type. findStatic needs an exact match.
	    return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	  }
	  private static MethodType packetTypeType() {
	    // The type used by call sites 0, 9, 10 and 11, which take no arguments and return a
	    // PacketType.
	    return MethodType.methodType(PacketType.class, new Class[0]);
	  }
	  private static int toPrimitiveInt(final Integer p0) {
	    // Cell 2, target type (Integer)int.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(2);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(2, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intFromIntegerType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(2, null, error);
	      }
	    }
	    try {
	      return (int)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static MethodType intFromIntegerType() {
	    // Parameter Integer, result primitive int.
	    return MethodType.methodType(Integer.TYPE, new Class[] { Integer.class });
	  }
	  private static Object readField(final StructureModifier p0, final int p1) {
	    // Cell 3. readSlotData has the same type but uses cell 15, so each is linked from its own
	    // spec.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(3);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(3, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectFromModifierIntType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(3, null, error);
	      }
	    }
	    try {
	      return (Object)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static MethodType objectFromModifierIntType() {
	    // Shared by both read helpers: a StructureModifier and a primitive int index, returning
	    // Object.
	    return MethodType.methodType(Object.class, new Class[] { StructureModifier.class, Integer.TYPE });
	  }
	  private static StructureModifier getModifier(final PacketContainer p0) {
	    // Cell 4, target type (PacketContainer)StructureModifier.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(4);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(4, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromPacketType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(4, null, error);
	      }
	    }
	    try {
	      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static MethodType modifierFromPacketType() {
	    // Shared by cells 4, 7, 13, 16 and 19.
	    return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class });
	  }
	  private static PacketContainer getHandle(final WrapperPlayServerWindowItems p0) {
	    // Cell 5, target type (WrapperPlayServerWindowItems)PacketContainer.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(5);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(5, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetFromWrapperType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(5, null, error);
	      }
	    }
	    try {
	      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static MethodType packetFromWrapperType() {
	    // Shared by cells 5, 8, 14, 17 and 20.
	    return MethodType.methodType(PacketContainer.class, new Class[] { WrapperPlayServerWindowItems.class });
	  }
	  private static StructureModifier writeField(final StructureModifier p0, final int p1, final Object p2) {
	    // Cell 6, target type (StructureModifier, int, Object)StructureModifier.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(6);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(6, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierWriteType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(6, null, error);
	      }
	    }
	    try {
	      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static MethodType modifierWriteType() {
	    // Shared by cells 6 and 18. The value is passed as Object, so both the slot array and a
	    // boxed Integer fit it.
	    return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class, Integer.TYPE, Object.class });
	  }
	  private static StructureModifier getWriteModifier(final PacketContainer p0) {
	    // Cell 7, same type as cell 4 but linked separately.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(7);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(7, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromPacketType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(7, null, error);
	      }
	    }
	    try {
	      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static PacketContainer getWriteHandle(final WrapperPlayServerWindowItems p0) {
	    // Cell 8, same type as cell 5 but linked separately.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(8);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(8, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetFromWrapperType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(8, null, error);
	      }
	    }
	    try {
	      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static PacketType resolveSuperType() {
	    // Cell 9, used only by the constructor that wraps a given packet.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(9);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(9, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(9, null, error);
	      }
	    }
	    try {
	      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static PacketType resolveNewContainerType() {
	    // Cell 10 supplies the type for the new PacketContainer in the no-argument constructor.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(10);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(10, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(10, null, error);
	      }
	    }
	    try {
	      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static PacketType resolveDefaultSuperType() {
	    // Cell 11 supplies the type that the no-argument constructor passes to super.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(11);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(11, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(11, null, error);
	      }
	    }
	    try {
	      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static StructureModifier applyModifier(final StructureModifier p0) {
	    // Cell 12, target type (StructureModifier)StructureModifier.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(12);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(12, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromModifierType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(12, null, error);
	      }
	    }
	    try {
	      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static MethodType modifierFromModifierType() {
	    // Used only by cell 12.
	    return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class });
	  }
	  private static StructureModifier getInitialModifier(final PacketContainer p0) {
	    // Cell 13, used only by the no-argument constructor.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(13);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(13, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromPacketType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(13, null, error);
	      }
	    }
	    try {
	      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static PacketContainer getInitialHandle(final WrapperPlayServerWindowItems p0) {
	    // Cell 14, used only by the no-argument constructor.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(14);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(14, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetFromWrapperType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(14, null, error);
	      }
	    }
	    try {
	      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static Object readSlotData(final StructureModifier p0, final int p1) {
	    // Cell 15. Its Object result is cast to ItemStack[] by getSlotData.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(15);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(15, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectFromModifierIntType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(15, null, error);
	      }
	    }
	    try {
	      return (Object)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static StructureModifier getReadModifier(final PacketContainer p0) {
	    // Cell 16, part of the getSlotData chain.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(16);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(16, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromPacketType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(16, null, error);
	      }
	    }
	    try {
	      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static PacketContainer getReadHandle(final WrapperPlayServerWindowItems p0) {
	    // Cell 17, part of the getSlotData chain.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(17);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(17, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetFromWrapperType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(17, null, error);
	      }
	    }
	    try {
	      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static StructureModifier writeWindowId(final StructureModifier p0, final int p1, final Object p2) {
	    // Cell 18, used by setWindowId.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(18);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(18, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierWriteType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(18, null, error);
	      }
	    }
	    try {
	      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static StructureModifier getWindowModifier(final PacketContainer p0) {
	    // Cell 19, used by setWindowId.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(19);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(19, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromPacketType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(19, null, error);
	      }
	    }
	    try {
	      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static PacketContainer getWindowHandle(final WrapperPlayServerWindowItems p0) {
	    // Cell 20, used by setWindowId.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(20);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(20, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetFromWrapperType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(20, null, error);
	      }
	    }
	    try {
	      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static Integer boxInt(final int p0) {
	    // Cell 21, target type (int)Integer.
	    Linkage linked = WrapperPlayServerWindowItems.Linkage.cells.get(21);
	    if (linked == null) {
	      try {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(21, WrapperPlayServerWindowItems.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerFromIntType()), null);
	      }
	      catch (LinkageError error) {
	        linked = WrapperPlayServerWindowItems.Linkage.keep(21, null, error);
	      }
	    }
	    try {
	      return (Integer)((CallSite)linked.get()).getTarget().invokeExact(p0);
	    }
	    catch (Throwable t) {
	      throw WrapperPlayServerWindowItems.Linkage.pass(t);
	    }
	  }
	  private static MethodType integerFromIntType() {
	    // Primitive int in, Integer out, the reverse of intFromIntegerType.
	    return MethodType.methodType(Integer.class, new Class[] { Integer.TYPE });
	  }
	  // Caches the linked call site (or the linkage failure) for each call site index.
	  private static final class Linkage
	  {
	    /**
	     * One slot per call site index, 0 through 21. A slot moves from null to a Linkage only
	     * once.
	     */
	    static final AtomicReferenceArray<Linkage> cells;
	    final Object value;
	    final LinkageError error;
	    
	    /**
	     * Callers pass either a value with a null error, or a null value with an error.
	     */
	    Linkage(final Object value, final LinkageError error) {
	      this.value = value;
	      this.error = error;
	    }
	    
	    static Linkage keep(final int index, final Object value, final LinkageError error) {
	      // If two threads link the same slot at the same time, compareAndSet keeps the first one.
	      // The loser's result is dropped, and both threads return the stored entry.
	      Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
	      return Linkage.cells.get(index);
	    }
	    
	    Object get() {
	      if (this.error != null) {
	        // The cached error is rethrown on every call, so a failed link keeps failing the same
	        // way without running bootstrap again.
	        throw this.error;
	      }
	      return this.value;
	    }
	    
	    static Object site(final MethodHandle bootstrap, final Object... arguments) {
	      try {
	        // The arguments are the Lookup, the name and the expected MethodType, in that order.
	        // That order is why arguments[2] is compared with the target type below.
	        final Object made = bootstrap.invokeWithArguments(arguments);
	        if (!(made instanceof CallSite)) {
	          throw new ClassCastException();
	        }
	        if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
	          throw new WrongMethodTypeException();
	        }
	        return made;
	      }
	      catch (Error error) {
	        throw error;
	      }
	      catch (Throwable throwable) {
	        // Errors pass through unchanged, while any other throwable, including the two checks
	        // above, is wrapped as a BootstrapMethodError. Callers catch that error as a
	        // LinkageError and cache it.
	        throw new BootstrapMethodError(throwable);
	      }
	    }
	    
	    static Object constant(final MethodHandle bootstrap, final Object... arguments) {
	      try {
	        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
	          throw new BootstrapMethodError();
	        }
	        return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
	      }
	      catch (Error error) {
	        throw error;
	      }
	      catch (Throwable throwable) {
	        throw new BootstrapMethodError(throwable);
	      }
	    }
	    
	    static LinkageError failure(final ReflectiveOperationException roe) {
	      // If the cause is already a LinkageError, it is returned as is; otherwise a matching
	      // subtype is chosen. For example, a NoSuchMethodException with no cause becomes a
	      // NoSuchMethodError carrying the same message, with the exception itself as its cause.
	      if (roe.getCause() instanceof LinkageError) {
	        return (LinkageError)roe.getCause();
	      }
	      // This is the default for any other exception type. The checks below replace it, and
	      // since the exception types checked do not extend one another, at most one replacement
	      // applies.
	      LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
	      if (roe instanceof IllegalAccessException) {
	        error = new IllegalAccessError(roe.getMessage());
	      }
	      if (roe instanceof NoSuchMethodException) {
	        error = new NoSuchMethodError(roe.getMessage());
	      }
	      if (roe instanceof NoSuchFieldException) {
	        error = new NoSuchFieldError(roe.getMessage());
	      }
	      error.initCause((roe.getCause() == null) ? roe : roe.getCause());
	      return error;
	    }
	    
	    static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
	      // The unchecked cast is erased, so thrown goes out whatever its type. The method never
	      // returns; its RuntimeException result type only lets callers write throw pass(t).
	      throw (T)thrown;
	    }
	    
	    static {
	      // The 22 slots cover indices 0 through 21, the range the helpers use.
	      cells = new AtomicReferenceArray<Linkage>(22);
	    }
	  }
}
