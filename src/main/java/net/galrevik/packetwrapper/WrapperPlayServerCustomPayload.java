/*
 * Reads and writes the channel string and the ByteBuf payload of a ProtocolLib PacketContainer,
 * and offers the payload as a byte array too. Each public accessor and both constructors reach
 * ProtocolLib and Netty only through private static helpers. On first use, each helper runs this
 * class's bootstrap method to build a call site from an entry in the names table, caches it in its
 * own numbered Linkage cell and then invokes its target exactly. The static initializer fills
 * intConstants, then strings, then names, because each table is indexed through the one before;
 * only then can TYPE be resolved along that same path.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import io.netty.buffer.ByteBuf;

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

public class WrapperPlayServerCustomPayload
  extends AbstractPacket
{
  /**
   * Small integer table that every other table, index and mode argument in the class reads
   * through, so it must be filled before anything else runs.
   */
  private static int[] intConstants;
  /**
   * Field types for field-access handles, picked in bootstrap by the number parsed from a names
   * entry; it has two slots, PacketType and PacketContainer.
   */
  private static Class[] classConstants;
  /**
   * One packed member description per call-site number; bootstrap splits an entry on strings slot
   * 0 into owner class, member name, descriptor or class index, and a kind marker.
   */
  private static String[] names;
  /**
   * Resolved once during class initialization through Linkage cell 0, so a linking failure there
   * surfaces as an error from the static initializer.
   */
  public static final PacketType TYPE;
  /**
   * Decoded string table; slot 0 is the separator bootstrap splits names entries on, and slots 1
   * to 13 become the names entries.
   */
  private static String[] strings;
  
  static
  {
    // The order is required: initStrings sizes and indexes by intConstants, initNames copies out
    // of strings, and initType needs names and classConstants through bootstrap.
    initIntConstants();
    initStrings();
    initNames();
    TYPE = initType();
  }
  
  /**
   * Builds a new container, hands the superclass a packet type, then passes the container's
   * structure modifier through modifyStructure and drops the returned modifier.
   */
  public WrapperPlayServerCustomPayload()
  {
    // The type for the new container and the type given to super come from separate cells 2 and 3,
    // each linked on its own.
    super(new PacketContainer(newPacketType()), defaultType());
    // Runs after super has returned, so the container read back through cell 6 is the one just
    // passed up.
    modifyStructure(structureOf(containerOf(this)));
  }
  
  /**
   * Wraps an existing container as is, giving the superclass the type linked in cell 7.
   */
  public WrapperPlayServerCustomPayload(PacketContainer packet)
  {
    super(packet, superType());
  }
  
  private static void initNames()
  {
    // intConstants[6] is 0x44 ^ 0x49 = 13, and the thirteen assignments below use indexes 0 to 12
    // once each, so no slot stays null.
    names = new String[intConstants[6]];
    names[intConstants[7]] = strings[intConstants[1]];
    names[intConstants[8]] = strings[intConstants[3]];
    names[intConstants[1]] = strings[intConstants[2]];
    names[intConstants[9]] = strings[intConstants[4]];
    names[intConstants[0]] = strings[intConstants[5]];
    names[intConstants[10]] = strings[intConstants[9]];
    names[intConstants[5]] = strings[intConstants[11]];
    names[intConstants[11]] = strings[intConstants[8]];
    names[intConstants[12]] = strings[intConstants[13]];
    names[intConstants[4]] = strings[intConstants[12]];
    names[intConstants[13]] = strings[intConstants[7]];
    names[intConstants[3]] = strings[intConstants[10]];
    names[intConstants[2]] = strings[intConstants[6]];
    // intConstants[3] is 2, giving the two field-type slots filled next.
    classConstants = new Class[intConstants[3]];
    classConstants[intConstants[0]] = PacketType.class;
    classConstants[intConstants[1]] = PacketContainer.class;
  }
  
  public byte[] getContents()
  {
    // Two call sites: cell 9 reads the buffer out of the wrapper, and cell 8 then turns it into
    // the returned array.
    ByteBuf buffer = getContentsBuf(this);
    return toByteArray(buffer);
  }
  
  private static String decodeXor(String text, String key)
  {
    // The input is Base64-decoded first; the XOR runs over the UTF-8 characters of that result,
    // not over the raw bytes.
    text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder builder = new StringBuilder();
    char[] keyChars = key.toCharArray();
    // Both i and index start at intConstants[0], which is 0, and advance together.
    int i = intConstants[0];
    char[] chars = text.toCharArray();int length = chars.length;int index = intConstants[0];
    while (index < length)
    {
      char c = chars[index];
      // The key repeats cyclically: with a two-character key, characters 0, 2, 4 use key[0] and
      // characters 1, 3, 5 use key[1].
      builder.append((char)(c ^ keyChars[(i % keyChars.length)]));
      i++;index++;
    }
    return String.valueOf(builder);
  }
  
  public String getChannel()
  {
    // Three chained call sites: the container from cell 12, its structure modifier from cell 11,
    // then field index 0 read through cell 10. The cast throws ClassCastException if that field
    // holds something other than a String.
    return (String)readField(structureOfChannel(containerOfChannel(this)), intConstants[0]);
  }
  
  public void setContentsBuffer(ByteBuf contents)
  {
    // Unlike setChannel, this narrows the modifier to ByteBuf fields through cell 14 before
    // writing, so index 0 counts among ByteBuf fields only.
    StructureModifier modifier = modifierWithClass(structureForBuffer(containerFor(this)), ByteBuf.class);
    // The modifier returned by the write is discarded.
    writeBufferField(modifier, intConstants[0], contents);
  }
  
  public void setContents(byte[] content)
  {
    // Converts the array through cell 18 and stores it through cell 17, a call site of void type
    // that takes the wrapper and the buffer.
    ByteBuf buffer = toBuffer(content);
    setContentsOf(this, buffer);
  }
  
  private static void initIntConstants()
  {
    intConstants = new int[15];
    // (0x39 ^ 0x36) and (0x3C ^ 0x33) are both 0x0F; XOR with 0xFFFFFFFF inverts the second, so
    // the AND yields 0.
    intConstants[0] = ((0x39 ^ 0x36) & (0x3C ^ 0x33 ^ 0xFFFFFFFF));
    // The lengths of these space strings give 1, 3 and 2.
    intConstants[1] = " ".length();
    intConstants[2] = "   ".length();
    intConstants[3] = "  ".length();
    // 0xC3 ^ 0x96 is 0x55, ^ 0x67 is 0x32, and ^ 0x36 is 4.
    intConstants[4] = (0xC3 ^ 0x96 ^ 0x67 ^ 0x36);
    intConstants[5] = (0x6E ^ 0x6B);
    intConstants[6] = (0x44 ^ 0x49);
    // Addition binds tighter than XOR, so this is 200 ^ 195, which is 11.
    intConstants[7] = (117 + 84 - 32 + 31 ^ 109 + 19 - 77 + 144);
    intConstants[8] = (0x33 ^ 0x3B);
    // 198 ^ 192 is 6.
    intConstants[9] = (83 + 33 - 57 + 139 ^ 168 + 93 - 215 + 146);
    intConstants[10] = (0x29 ^ 0x25);
    intConstants[11] = (0xB ^ 0xC);
    // 205 ^ 199 is 10.
    intConstants[12] = (82 + 98 - 32 + 57 ^ 167 + 2 - 109 + 139);
    intConstants[13] = (0x8B ^ 0x82);
    // 0x81 ^ 0x8F is 14, the size of the strings table.
    intConstants[14] = (0x81 ^ 0x8F);
  }
  
  private static void initStrings()
  {
    // Fourteen slots; the assignments below reach indexes 0 to 13 once each.
    strings = new String[intConstants[14]];
    // Slot 0 is the separator that bootstrap splits every names entry on.
    strings[intConstants[0]] = decryptWithKey("", "");
    strings[intConstants[1]] = decryptDes("", "");
    strings[intConstants[3]] = decodeXor("", "");
    strings[intConstants[2]] = decodeXor("", "");
    strings[intConstants[4]] = decryptWithKey("", "");
    strings[intConstants[5]] = decryptDes("", "");
    strings[intConstants[9]] = decryptWithKey("", "");
    strings[intConstants[11]] = decodeXor("", "");
    strings[intConstants[8]] = decryptWithKey("", "");
    strings[intConstants[13]] = decryptDes("", "");
    strings[intConstants[12]] = decryptWithKey("", "");
    strings[intConstants[7]] = decryptDes("", "");
    strings[intConstants[10]] = decodeXor("", "");
    strings[intConstants[6]] = decryptWithKey("", "");
  }
  
  private static String decryptDes(String encoded, String key)
  {
    try
    {
      // The key is the message digest of the key string cut to intConstants[8], which is 8 bytes,
      // the key length DES needs; Arrays.copyOf would pad a shorter digest with zero bytes.
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
      
      Cipher cipher = Cipher.getInstance("DES");
      // The mode argument comes from intConstants[3], which is 2.
      cipher.init(intConstants[3], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception exception)
    {
      // Any failure here only prints and returns null, and that null is stored in the strings
      // table and then copied into names.
      exception.printStackTrace();
    }
    return null;
  }
  
  public ByteBuf getContentsBuffer()
  {
    // Cell 22 gives the container, cell 21 its modifier, and cell 20 narrows it to ByteBuf fields
    // before cell 19 reads index 0.
    StructureModifier modifier = modifierForBuffer(structureOfBuffer(containerOfBuffer(this)), ByteBuf.class);
    return (ByteBuf)readBufferField(modifier, intConstants[0]);
  }
  
  public void setChannel(String value)
  {
    // Writes field index 0 of the unnarrowed modifier from cells 25 and 24 through cell 23, so the
    // index counts over the packet's whole field list.
    StructureModifier modifier = channelStructure(containerForChannel(this));
    writeChannel(modifier, intConstants[0], value);
  }
  
  // Resolves a call site from an encoded owner, member name, member kind and type entry
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType)
    throws IllegalAccessException, NoSuchMethodException
  {
    try
    {
      // parts[0] is the owner class name, parts[1] the member name, parts[2] a method descriptor
      // or class index, and parts[3] a marker whose length alone picks the kind.
      String[] parts = names[Integer.parseInt(siteName)].split(strings[intConstants[0]]);
      Class owner = Class.forName(parts[intConstants[0]]);
      String memberName = parts[intConstants[1]];
      MethodHandle handle = null;
      // Example: a marker of length 2 finds a virtual method, length 0 or 1 a static method, 3 an
      // instance getter, 4 a static getter, 5 an instance setter, and 6 or more a static setter.
      int kind = parts[intConstants[2]].length();
      if (kind <= intConstants[3])
      {
        // The descriptor is resolved against this class's loader, so the types it names must be
        // visible to that loader.
        MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], WrapperPlayServerCustomPayload.class.getClassLoader());
        if (kind == intConstants[3])
        {
          handle = lookup.findVirtual(owner, memberName, descriptor);
        }
        else
        {
          handle = lookup.findStatic(owner, memberName, descriptor);
        }
      }
      else
      {
        // For fields, parts[2] is a number into classConstants, so it may only be 0 (PacketType)
        // or 1 (PacketContainer).
        Class fieldType = classConstants[Integer.parseInt(parts[intConstants[3]])];
        if (kind == intConstants[2])
        {
          handle = lookup.findGetter(owner, memberName, fieldType);
        }
        else if (kind == intConstants[4])
        {
          handle = lookup.findStaticGetter(owner, memberName, fieldType);
        }
        else if (kind == intConstants[5])
        {
          handle = lookup.findSetter(owner, memberName, fieldType);
        }
        else
        {
          handle = lookup.findStaticSetter(owner, memberName, fieldType);
        }
      }
      return new ConstantCallSite(handle);
    }
    catch (Exception exception)
    {
      // Returns null after printing. Linkage.site then rejects the null as not a CallSite and
      // wraps that in a BootstrapMethodError.
      exception.printStackTrace();
    }
    return null;
  }
  
  private static String decryptWithKey(String encoded, String key)
  {
    try
    {
      // Unlike decryptDes, this uses the whole digest as the key without cutting it.
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      
      Cipher cipher = Cipher.getInstance("");
      cipher.init(intConstants[3], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return null;
  }
  
  private static PacketType initType()
  {
    // Shared pattern for every call-site helper: read the cell, link once if empty, store either
    // the call site or the LinkageError, then invoke.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try
      {
        // The MethodType passed here becomes arguments[2] in Linkage.site, which requires the
        // built target to have exactly that type.
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
      }
      catch (LinkageError error)
      {
        // A failed link is cached, so each later call rethrows the same error instead of retrying.
        linked = Linkage.keep(0, null, error);
      }
    }
    try
    {
      // invokeExact needs the cast and the arguments to match the target's type exactly, which
      // Linkage.site has already checked.
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    }
    catch (Throwable thrown)
    {
      // Linkage.pass rethrows any Throwable unchanged, checked ones included, without wrapping.
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodHandle bootstrapHandle()
  {
    // Cell 1 holds the MethodHandle of the bootstrap method itself, not a call site; every other
    // helper goes through it.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try
      {
        // The type from bootstrapSiteType must match bootstrap's signature: Lookup, String and
        // MethodType in, CallSite out.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerCustomPayload.class, "", bootstrapSiteType()), null);
      }
      catch (ReflectiveOperationException exception)
      {
        // Reflective exceptions are turned into matching LinkageErrors so that they can be cached
        // and rethrown like the other link failures.
        linked = Linkage.keep(1, null, Linkage.failure(exception));
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }
  
  private static MethodType bootstrapSiteType()
  {
    Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };return MethodType.methodType(CallSite.class, parameters);
  }
  
  private static MethodType packetTypeSiteType()
  {
    // Type ()PacketType, shared by cells 0, 2, 3 and 7. Each cell still links on its own and can
    // resolve a different member.
    Class[] parameters = new Class[0];return MethodType.methodType(PacketType.class, parameters);
  }
  
  private static PacketType newPacketType()
  {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(2, null, error);
      }
    }
    try
    {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketType defaultType()
  {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(3, null, error);
      }
    }
    try
    {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * Takes and returns a StructureModifier through cell 4; the constructor ignores the return
   * value.
   */
  private static StructureModifier modifyStructure(StructureModifier modifier)
  {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", structureToStructureType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(4, null, error);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType structureToStructureType()
  {
    Class[] parameters = { StructureModifier.class };return MethodType.methodType(StructureModifier.class, parameters);
  }
  
  private static StructureModifier structureOf(PacketContainer container)
  {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToStructureType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(5, null, error);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType containerToStructureType()
  {
    Class[] parameters = { PacketContainer.class };return MethodType.methodType(StructureModifier.class, parameters);
  }
  
  private static PacketContainer containerOf(WrapperPlayServerCustomPayload wrapper)
  {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(6, null, error);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType wrapperToContainerType()
  {
    Class[] parameters = { WrapperPlayServerCustomPayload.class };return MethodType.methodType(PacketContainer.class, parameters);
  }
  
  private static PacketType superType()
  {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(7, null, error);
      }
    }
    try
    {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static byte[] toByteArray(ByteBuf buffer)
  {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bufToBytesType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(8, null, error);
      }
    }
    try
    {
      return (byte[])((CallSite)linked.get()).getTarget().invokeExact(buffer);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType bufToBytesType()
  {
    Class[] parameters = { ByteBuf.class };return MethodType.methodType(byte[].class, parameters);
  }
  
  private static ByteBuf getContentsBuf(WrapperPlayServerCustomPayload wrapper)
  {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToBufType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(9, null, error);
      }
    }
    try
    {
      return (ByteBuf)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType wrapperToBufType()
  {
    Class[] parameters = { WrapperPlayServerCustomPayload.class };return MethodType.methodType(ByteBuf.class, parameters);
  }
  
  private static Object readField(StructureModifier modifier, int index)
  {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fieldReadType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(10, null, error);
      }
    }
    try
    {
      // The (Object) cast is needed so that the call's return type matches the target type
      // (StructureModifier, int)Object exactly.
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType fieldReadType()
  {
    // Shared by the read cells 10 and 19; the index parameter is a primitive int, not Integer.
    Class[] parameters = new Class[2];parameters[0] = StructureModifier.class;parameters[1] = Integer.TYPE;return MethodType.methodType(Object.class, parameters);
  }
  
  /**
   * Same type as structureOf, but it has its own cell 11, so it is linked separately from cell 5.
   */
  private static StructureModifier structureOfChannel(PacketContainer container)
  {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToStructureType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(11, null, error);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketContainer containerOfChannel(WrapperPlayServerCustomPayload wrapper)
  {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(12, null, error);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static StructureModifier writeBufferField(StructureModifier modifier, int index, Object value)
  {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fieldWriteType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(13, null, error);
      }
    }
    try
    {
      // The index is boxed into nothing here because the parameter type stays int, while the value
      // travels as Object.
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType fieldWriteType()
  {
    // Shared by the write cells 13 and 23: (StructureModifier, int, Object) returning
    // StructureModifier.
    Class[] parameters = new Class[3];parameters[0] = StructureModifier.class;parameters[1] = Integer.TYPE;parameters[2] = Object.class;return MethodType.methodType(StructureModifier.class, parameters);
  }
  
  private static StructureModifier modifierWithClass(StructureModifier modifier, Class type)
  {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierClassType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(14, null, error);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, type);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType modifierClassType()
  {
    Class[] parameters = new Class[2];parameters[0] = StructureModifier.class;parameters[1] = Class.class;return MethodType.methodType(StructureModifier.class, parameters);
  }
  
  private static StructureModifier structureForBuffer(PacketContainer container)
  {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToStructureType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(15, null, error);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketContainer containerFor(WrapperPlayServerCustomPayload wrapper)
  {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(16, null, error);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * Uses cell 17 with a void target, so the call returns nothing and only the wrapper's state
   * changes.
   */
  private static void setContentsOf(WrapperPlayServerCustomPayload wrapper, ByteBuf buffer)
  {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperBufVoidType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(17, null, error);
      }
    }
    try
    {
      ((CallSite)linked.get()).getTarget().invokeExact(wrapper, buffer);return;
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType wrapperBufVoidType()
  {
    // Void.TYPE marks a void return; Void.class would give a different type that Linkage.site
    // would reject.
    Class[] parameters = new Class[2];parameters[0] = WrapperPlayServerCustomPayload.class;parameters[1] = ByteBuf.class;return MethodType.methodType(Void.TYPE, parameters);
  }
  
  private static ByteBuf toBuffer(byte[] bytes)
  {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bytesToBufType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(18, null, error);
      }
    }
    try
    {
      return (ByteBuf)((CallSite)linked.get()).getTarget().invokeExact(bytes);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType bytesToBufType()
  {
    Class[] parameters = { byte[].class };return MethodType.methodType(ByteBuf.class, parameters);
  }
  
  private static Object readBufferField(StructureModifier modifier, int index)
  {
    Linkage linked = Linkage.cells.get(19);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fieldReadType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(19, null, error);
      }
    }
    try
    {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static StructureModifier modifierForBuffer(StructureModifier modifier, Class type)
  {
    Linkage linked = Linkage.cells.get(20);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierClassType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(20, null, error);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, type);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static StructureModifier structureOfBuffer(PacketContainer container)
  {
    Linkage linked = Linkage.cells.get(21);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToStructureType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(21, null, error);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketContainer containerOfBuffer(WrapperPlayServerCustomPayload wrapper)
  {
    Linkage linked = Linkage.cells.get(22);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(22, null, error);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static StructureModifier writeChannel(StructureModifier modifier, int index, Object value)
  {
    Linkage linked = Linkage.cells.get(23);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fieldWriteType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(23, null, error);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static StructureModifier channelStructure(PacketContainer container)
  {
    Linkage linked = Linkage.cells.get(24);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToStructureType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(24, null, error);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketContainer containerForChannel(WrapperPlayServerCustomPayload wrapper)
  {
    Linkage linked = Linkage.cells.get(25);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(25, null, error);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * Per-cell cache of linked values or link failures for the helpers above; a cell is never
   * replaced once set.
   */
  private static final class Linkage
  {
    final Object value;
    final LinkageError error;
    /**
     * Twenty-six cells, indexes 0 to 25, one per helper; cell 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(26);
    
    Linkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }
    
    /**
     * compareAndSet keeps only the first value stored. If two threads link at once, both go on
     * with the winner, even when that winner is an error.
     */
    static Linkage keep(int cell, Object value, LinkageError error)
    {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    /**
     * Throws the cached error on every call, so callers never see a null value standing in for a
     * failure.
     */
    Object get()
    {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }
    
    static Object site(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        // The arguments are (lookup, name, type), so arguments[2] below is the MethodType the
        // caller expects.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Rejects a site whose target type differs from the requested one, since invokeExact would
        // fail on it later in any case.
        if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      }
      catch (Error error)
      {
        // Errors pass through as they are; any other Throwable, such as the ClassCastException
        // above, is wrapped in BootstrapMethodError, which the helpers catch as a LinkageError.
        throw error;
      }
      catch (Throwable thrown)
      {
        throw new BootstrapMethodError(thrown);
      }
    }
    
    /**
     * Requires the bootstrap to take at least two parameters with a Lookup first, then passes its
     * result through an identity handle for the class in arguments[2], so a result of the wrong
     * type fails there.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        MethodType type = bootstrap.type();
        if ((type.parameterCount() < 2) || (type.parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      }
      catch (Error error)
      {
        throw error;
      }
      catch (Throwable thrown)
      {
        throw new BootstrapMethodError(thrown);
      }
    }
    
    static LinkageError failure(ReflectiveOperationException thrown)
    {
      // A LinkageError already present as the cause is returned directly, keeping the first error.
      if ((thrown.getCause() instanceof LinkageError)) {
        return (LinkageError)thrown.getCause();
      }
      // IncompatibleClassChangeError is the default; the checks below replace it with a closer
      // match for access, method or field lookups.
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if ((thrown instanceof IllegalAccessException)) {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if ((thrown instanceof NoSuchMethodException)) {
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if ((thrown instanceof NoSuchFieldException)) {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      // The cause is the underlying cause when there is one, otherwise the reflective exception
      // itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }
    
    /**
     * T is inferred as RuntimeException at each call site, so checked Throwables are thrown
     * without being declared. The declared return type lets callers write throw, but the method
     * never returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown)
      throws T
    {
      throw (T)thrown;
    }
  }
}
