/*
 * Wraps a tab-completion packet container so callers can read the array of matches, replace it, or
 * count it, and can build such a packet with its fields filled with defaults. Every library call
 * and the packet type go through private static helpers. Each helper lazily links its own call
 * site through bootstrap, keeps the result or failure in a Linkage cell, and then invokes the
 * linked target exactly. The static initializer must fill intConstants, then encryptedStrings,
 * then names and classConstants before resolving TYPE. Each later step indexes the tables built by
 * the earlier ones, and bootstrap reads names and classConstants.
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

public class WrapperPlayServerTabComplete
  extends AbstractPacket
{
  /**
   * Resolved once during class initialization through cell 0. If linking fails, the error is
   * rethrown and class initialization fails.
   */
  public static final PacketType TYPE;
  
  /**
   * The order is required: initEncryptedStrings and the decrypt methods index intConstants,
   * initNames copies from encryptedStrings, and resolveType runs bootstrap, which splits entries
   * of names and looks up classConstants.
   */
  static
  {
    initIntConstants();
    initEncryptedStrings();
    initNames();
    TYPE = resolveType();
  }
  
  /**
   * Gets the container through getHandle, gets a modifier from it through getModifier, and writes
   * value at position intConstants[0]. Getters and setters use the same position, so they see the
   * same field.
   */
  public void setMatches(String[] value)
  {
    write(getModifier(getHandle(this)), 
      intConstants[0], value);
  }
  
  /**
   * Reads the same position as setMatches and returns the array length. A null read throws
   * NullPointerException, and a value that is not a String[] throws ClassCastException.
   */
  public int getCount()
  {
    return 
      ((String[])read(getModifier2(getHandle2(this)), 
      intConstants[0])).length;
  }
  
  /**
   * The packet is passed on unchanged, together with the type from getType, which has its own call
   * site in cell 8.
   */
  public WrapperPlayServerTabComplete(PacketContainer packet)
  {
    super(packet, getType());
  }
  
  /**
   * The container's type comes from cell 9 and the wrapper's type from cell 10. The defaults step
   * runs only after super returns, because it reaches the container through this wrapper's handle.
   */
  public WrapperPlayServerTabComplete()
  {
    super(new PacketContainer(newContainerType()), 
      getType2());
    withDefaults(getModifier3(getHandle3(this)));
  }
  
  /**
   * Same position as setMatches. It returns whatever the modifier yields, and the cast throws
   * ClassCastException on a non-array.
   */
  public String[] getMatches()
  {
    return (String[])read2(getModifier4(getHandle4(this)), intConstants[0]);
  }
  
  /**
   * Field types that bootstrap can select by index for getter and setter call sites. It is filled
   * in initNames.
   */
  private static Class[] classConstants;
  /**
   * Small integers used throughout as array indices, array sizes, the cipher mode and the DES key
   * length. They must be set before any other static step runs.
   */
  private static int[] intConstants;
  /**
   * Decrypted strings. The entry at intConstants[0] is the separator that bootstrap splits
   * descriptors on, and the others feed names.
   */
  private static String[] encryptedStrings;
  /**
   * Call-site descriptors, indexed by the integer that bootstrap parses from its name argument.
   */
  private static String[] names;
  
  /**
   * The key bytes are the digest of the UTF-8 key string. The ciphertext is Base64-decoded, run
   * through the cipher in mode intConstants[3], and read back as UTF-8. Any failure prints a stack
   * trace and yields null, which then sits in the caller's table slot.
   */
  private static String decryptWithDigestKey(String ciphertext, String ks)
  {
    try
    {
      MessageDigest digest = 
        MessageDigest.getInstance("");
      SecretKeySpec key = 
        new SecretKeySpec(digest.digest(
        ks.getBytes(StandardCharsets.UTF_8)), 
        "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(intConstants[3], key);
      
      return new String(cipher.doFinal(
        Base64.getDecoder().decode(ciphertext
        .getBytes(StandardCharsets.UTF_8))), 
        StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Same steps as decryptWithDigestKey, but the key is a DES key.
   */
  private static String decryptDes(String ciphertext, String ks)
  {
    try
    {
      MessageDigest digest = 
        MessageDigest.getInstance("");
      // Arrays.copyOf cuts the digest down, or pads it with zero bytes, to exactly intConstants[6]
      // bytes before it is used as the key.
      SecretKeySpec key = 
        new SecretKeySpec(Arrays.copyOf(digest.digest(
        ks.getBytes(StandardCharsets.UTF_8)), 
        intConstants[6]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(intConstants[3], key);
      
      return new String(cipher.doFinal(
        Base64.getDecoder().decode(ciphertext
        .getBytes(StandardCharsets.UTF_8))), 
        StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * The input is Base64-decoded to a UTF-8 string, and each character is XORed with one key
   * character in turn. There is no try/catch, so malformed Base64 throws IllegalArgumentException
   * straight out of the static initializer.
   */
  private static String decryptXor(String ciphertext, String ks)
  {
    ciphertext = 
      new String(
      Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8)), 
      StandardCharsets.UTF_8);
    StringBuilder decryptedCiphertextBuilder = new StringBuilder();
    char[] ksChars = ks.toCharArray();
    int ksLength = ksChars.length;
    // The key position starts at intConstants[0] and wraps with the modulo. For example, with a
    // key of length 3 and a start of p, character i uses key index (p + i) % 3. An empty key makes
    // the modulo throw ArithmeticException.
    int ksPos = intConstants[0];
    for (char cypherTextChar : ciphertext.toCharArray())
    {
      char ksChar = ksChars[(ksPos % ksLength)];
      char decryptedChar = (char)(cypherTextChar ^ ksChar);
      decryptedCiphertextBuilder.append(decryptedChar);
      ksPos++;
    }
    return String.valueOf(decryptedCiphertextBuilder);
  }
  
  /**
   * The values are computed from constant XOR expressions and string lengths rather than written
   * as literals. Changing any of them shifts every index, size and mode that depends on it.
   */
  private static void initIntConstants()
  {
    intConstants = new int[10];
    intConstants[0] = 
      ((0x4D ^ 0x1E ^ (0xFC ^ 0x8A) & 0x25 ^ 0x7B ^ 0x14 ^ 0x6F) & -""
      .length());
    intConstants[1] = ".".length();
    intConstants[2] = "...".length();
    intConstants[3] = "..".length();
    intConstants[4] = (0x1C ^ 0x48 ^ 0x29 ^ 0x79);
    intConstants[5] = (0x7E ^ 0x7B);
    intConstants[6] = (0x3C ^ 0x34);
    intConstants[7] = (0x4B ^ 0x24 ^ 0x54 ^ 0x3D);
    intConstants[8] = (0x6C ^ 0x2B ^ 0x65 ^ 0x25);
    intConstants[9] = (0xFC ^ 0xB6 ^ 0x1B ^ 0x58);
  }
  
  private static void initEncryptedStrings()
  {
    // The array size is intConstants[9], and each slot is written once. A failed DES or digest-key
    // decryption leaves null in its slot.
    encryptedStrings = new String[intConstants[9]];
    encryptedStrings[intConstants[0]] = decryptDes(
      "", 
      "");
    encryptedStrings[intConstants[1]] = decryptDes(
      "", 
      "");
    encryptedStrings[intConstants[3]] = decryptDes(
      "", 
      "");
    encryptedStrings[intConstants[2]] = decryptWithDigestKey(
      "", 
      "");
    encryptedStrings[intConstants[4]] = decryptXor(
      "", 
      "");
    encryptedStrings[intConstants[5]] = decryptXor(
      "", 
      "");
    encryptedStrings[intConstants[7]] = decryptXor(
      "", 
      "");
    encryptedStrings[intConstants[8]] = decryptXor(
      "", 
      "");
    encryptedStrings[intConstants[6]] = decryptDes(
      "", 
      "");
  }
  
  private static void initNames()
  {
    // names is sized by intConstants[6]. Its slots are a fixed reshuffle of encryptedStrings, so a
    // null from decryption reaches bootstrap as a null descriptor.
    names = new String[intConstants[6]];
    names[intConstants[0]] = encryptedStrings[intConstants[1]];
    names[intConstants[5]] = encryptedStrings[intConstants[3]];
    names[intConstants[3]] = encryptedStrings[intConstants[2]];
    names[intConstants[2]] = encryptedStrings[intConstants[4]];
    names[intConstants[7]] = encryptedStrings[intConstants[5]];
    names[intConstants[8]] = encryptedStrings[intConstants[7]];
    names[intConstants[4]] = encryptedStrings[intConstants[8]];
    names[intConstants[1]] = encryptedStrings[intConstants[6]];
    
    // classConstants is sized by intConstants[3]. Only the two slots filled below can be selected
    // by a field descriptor.
    classConstants = new Class[intConstants[3]];
    classConstants[intConstants[1]] = PacketContainer.class;
    classConstants[intConstants[0]] = PacketType.class;
  }
  
  // Links a call site; the name is an index into names, whose entry holds owner, member, descriptor and kind
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type)
    throws NoSuchMethodException, IllegalAccessException
  {
    try
    {
      // The call-site name must parse as a decimal integer. A bad name, an out-of-range index or a
      // null entry is caught below.
      int targetId = Integer.parseInt(methodName);
      // String.split treats the separator as a regular expression. The fields are owner class,
      // member name, kind marker, and then either a method descriptor or a class index.
      String[] targetInfo = 
        names[targetId].split(encryptedStrings[intConstants[0]]);
      Class<?> owner = Class.forName(
        targetInfo[intConstants[0]]);
      String name = targetInfo[intConstants[1]];
      MethodHandle target = null;
      
      // The kind is carried by the length of the third field, not by its characters. Lengths up to
      // intConstants[3] select methods, and longer ones select field accessors.
      int kind = targetInfo[intConstants[2]].length();
      if (kind <= intConstants[3])
      {
        // The descriptor is resolved with this class's loader, so every type it names must be
        // visible to that loader.
        MethodType callType = MethodType.fromMethodDescriptorString(
          targetInfo[intConstants[3]], 
          WrapperPlayServerTabComplete.class.getClassLoader());
        if (kind == intConstants[3]) {
          target = lookup.findVirtual(owner, name, callType);
        } else {
          target = lookup.findStatic(owner, name, callType);
        }
      }
      else
      {
        // For field kinds, the fourth field is a decimal index into classConstants that gives the
        // field's type.
        Class<?> type2 = classConstants[
          Integer.parseInt(targetInfo[intConstants[3]])];
        if (kind == intConstants[2]) {
          target = lookup.findGetter(owner, name, type2);
        } else if (kind == intConstants[4]) {
          target = lookup.findStaticGetter(owner, name, type2);
        } else if (kind == intConstants[5]) {
          target = lookup.findSetter(owner, name, type2);
        } else {
          target = lookup.findStaticSetter(owner, name, type2);
        }
      }
      // A ConstantCallSite fixes the target for good. Each call site is linked once and never
      // relinked.
      return new ConstantCallSite(target);
    }
    catch (Exception ex)
    {
      // A failure prints and returns null. Linkage.site then rejects the null with a
      // ClassCastException and wraps it in BootstrapMethodError, which the calling helper catches
      // as a LinkageError, stores, and rethrows on this and every later call.
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Each helper of this shape follows the same steps. It reads its own cell. If the cell is empty,
   * it links through bootstrapHandle with a requested type and stores the site or the LinkageError
   * through keep. Then it unwraps the cell and calls the target with invokeExact, rethrowing
   * anything unchecked through pass.
   */
  private static PacketType resolveType()
  {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgsPacketType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(0, null, localLinkageError);
      }
    }
    try
    {
      // invokeExact needs the call to match the target's type exactly. The cast fixes the return
      // type here, and Linkage.site has already checked that the target's type equals the
      // requested one.
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Looks up, from cell 1, a static method of this class with the bootstrap signature. A
   * ReflectiveOperationException is turned into the matching LinkageError by failure, and that
   * error is cached like any other.
   */
  private static MethodHandle bootstrapHandle()
  {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(1, 
          MethodHandles.lookup().findStatic(WrapperPlayServerTabComplete.class, "", bootstrapType()), 
          null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        linked = Linkage.keep(1, null, Linkage.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(1, null, localLinkageError);
      }
    }
    return (MethodHandle)linked.get();
  }
  
  /**
   * Lookup, String and MethodType returning CallSite: the shape of bootstrap that findStatic must
   * match.
   */
  private static MethodType bootstrapType()
  {
    Class<?>[] arrayOfClass = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, arrayOfClass);
  }
  
  private static MethodType typeNoArgsPacketType()
  {
    Class<?>[] arrayOfClass = {};
    return MethodType.methodType(PacketType.class, arrayOfClass);
  }
  
  /**
   * Cell 2. The target takes the modifier, an int index and the value, and returns a modifier,
   * which setMatches discards.
   */
  private static StructureModifier write(StructureModifier modifier, int index, Object value)
  {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWrite()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(2, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  private static MethodType typeWrite()
  {
    Class<?>[] arrayOfClass = { StructureModifier.class, Integer.TYPE, Object.class };
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  /**
   * Cell 3, used only by setMatches. Each public method has its own cells for the same kind of
   * call, even when the targets share a type.
   */
  private static StructureModifier getModifier(PacketContainer container)
  {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeContainerModifier()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(3, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  private static MethodType typeContainerModifier()
  {
    Class<?>[] arrayOfClass = { PacketContainer.class };
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  /**
   * Cell 4. It turns this wrapper into its PacketContainer for setMatches.
   */
  private static PacketContainer getHandle(WrapperPlayServerTabComplete wrapper)
  {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWrapperHandle()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(4, null, localLinkageError);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  private static MethodType typeWrapperHandle()
  {
    Class<?>[] arrayOfClass = { WrapperPlayServerTabComplete.class };
    return MethodType.methodType(PacketContainer.class, arrayOfClass);
  }
  
  /**
   * Cell 5, used by getCount. The result is typed Object, so the caller must cast it.
   */
  private static Object read(StructureModifier modifier, int index)
  {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRead()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(5, null, localLinkageError);
      }
    }
    try
    {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  private static MethodType typeRead()
  {
    Class<?>[] arrayOfClass = { StructureModifier.class, Integer.TYPE };
    return MethodType.methodType(Object.class, arrayOfClass);
  }
  
  /**
   * Cell 6, the modifier lookup for getCount.
   */
  private static StructureModifier getModifier2(PacketContainer container)
  {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeContainerModifier()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(6, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Cell 7, the handle lookup for getCount.
   */
  private static PacketContainer getHandle2(WrapperPlayServerTabComplete wrapper)
  {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWrapperHandle()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(7, null, localLinkageError);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Cell 8, the packet type passed by the constructor that wraps an existing packet.
   */
  private static PacketType getType()
  {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgsPacketType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(8, null, localLinkageError);
      }
    }
    try
    {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Cell 9, the type used to create a fresh PacketContainer in the no-argument constructor.
   */
  private static PacketType newContainerType()
  {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgsPacketType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(9, null, localLinkageError);
      }
    }
    try
    {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Cell 10, the type that the no-argument constructor passes to AbstractPacket.
   */
  private static PacketType getType2()
  {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgsPacketType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(10, null, localLinkageError);
      }
    }
    try
    {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Cell 11. It takes and returns a modifier, and the no-argument constructor ignores the result.
   */
  private static StructureModifier withDefaults(StructureModifier modifier)
  {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeModifierToModifier()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(11, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  private static MethodType typeModifierToModifier()
  {
    Class<?>[] arrayOfClass = { StructureModifier.class };
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  /**
   * Cell 12, the modifier lookup for the no-argument constructor.
   */
  private static StructureModifier getModifier3(PacketContainer container)
  {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeContainerModifier()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(12, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Cell 13. It is called from the no-argument constructor after super has returned, so the
   * wrapper already holds its container.
   */
  private static PacketContainer getHandle3(WrapperPlayServerTabComplete wrapper)
  {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWrapperHandle()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(13, null, localLinkageError);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Cell 14, the read for getMatches, with the same type as read.
   */
  private static Object read2(StructureModifier modifier, int index)
  {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRead()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(14, null, localLinkageError);
      }
    }
    try
    {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Cell 15, the modifier lookup for getMatches.
   */
  private static StructureModifier getModifier4(PacketContainer container)
  {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeContainerModifier()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(15, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(container);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Cell 16, the highest cell index used, which fits the 17 cells allocated in Linkage.
   */
  private static PacketContainer getHandle4(WrapperPlayServerTabComplete wrapper)
  {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWrapperHandle()), null);
      }
      catch (LinkageError localLinkageError)
      {
        linked = Linkage.keep(16, null, localLinkageError);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  // Holds the linked value or linkage error of one call site, one cell per site
  private static final class Linkage
  {
    /**
     * Exactly one of value and error is meant to be set. get checks error first.
     */
    final Object value;
    final LinkageError error;
    /**
     * Holds 17 cells, one per helper, indexed 0 to 16. An empty cell means that site has not been
     * linked yet.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(17);
    
    Linkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }
    
    static Linkage keep(int cell, Object value, LinkageError error)
    {
      // Only the first store into an empty cell succeeds. If two threads link at once, both return
      // the same stored Linkage, and the losing thread's result is dropped.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    /**
     * A cached error is thrown again on every call, so a failed site is never retried while the
     * class stays loaded.
     */
    Object get()
    {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }
    
    /**
     * args are the lookup, the name and the requested MethodType, in that order. The linker must
     * return a CallSite whose target type equals args[2]. Errors pass through unchanged, and any
     * other throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle linker, Object... args)
    {
      try
      {
        Object result = linker.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      }
      catch (Error e)
      {
        throw e;
      }
      catch (Throwable e)
      {
        throw new BootstrapMethodError(e);
      }
    }
    
    /**
     * Accepts only a linker whose first parameter is a Lookup and which has at least two
     * parameters. Its result is passed through an identity handle for the class in args[2], which
     * casts or converts it to that type.
     */
    static Object constant(MethodHandle linker, Object... args)
    {
      try
      {
        if ((linker.type().parameterCount() < 2) || (linker.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        Object result = linker.invokeWithArguments(args);
        return MethodHandles.identity((Class)args[2]).invoke(result);
      }
      catch (Error e)
      {
        throw e;
      }
      catch (Throwable e)
      {
        throw new BootstrapMethodError(e);
      }
    }
    
    /**
     * If the cause is already a LinkageError, it is returned as is. Otherwise the exception maps
     * to a matching error, defaulting to IncompatibleClassChangeError. The later instanceof checks
     * override the earlier ones, and the cause is set to the original cause when there is one, or
     * else to the exception itself.
     */
    static LinkageError failure(ReflectiveOperationException e)
    {
      if ((e.getCause() instanceof LinkageError)) {
        return (LinkageError)e.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if ((e instanceof IllegalAccessException)) {
        error = new IllegalAccessError(e.getMessage());
      }
      if ((e instanceof NoSuchMethodException)) {
        error = new NoSuchMethodError(e.getMessage());
      }
      if ((e instanceof NoSuchFieldException)) {
        error = new NoSuchFieldError(e.getMessage());
      }
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }
    
    // Rethrows any throwable unchecked
    static <T extends Throwable> RuntimeException pass(Throwable throwable)
      throws T
    {
      // The unchecked cast lets a checked throwable leave without being declared. The
      // RuntimeException return type exists only so callers can write throw pass(t); the method
      // never returns normally.
      throw (T)throwable;
    }
  }
}
