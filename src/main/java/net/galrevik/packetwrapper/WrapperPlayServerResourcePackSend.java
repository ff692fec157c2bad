/*
 * Wraps a ProtocolLib PacketContainer and exposes two string fields, the URL at field index
 * constants[0] and the hash at index constants[1], through getters and setters. No accessor makes
 * a direct library call. Each one chains private static helpers, and every helper binds a
 * MethodHandle the first time it runs and reuses it afterwards. Each helper owns one slot in the
 * shared Linkage.cells array, and the handle is built by bootstrap from descriptor strings held in
 * stringTable. Because of that, the static initializer must fill constants, then encodedTable,
 * then stringTable and classTable, before TYPE triggers the first link.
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

public class WrapperPlayServerResourcePackSend
  extends AbstractPacket
{
  /**
   * Small integers used as array sizes, array indices, field indices and a cipher mode. Every
   * other initializer indexes with them, so initConstants has to run first.
   */
  private static int[] constants;
/**
 * Field types for bootstrap's getter and setter entries, selected by the decimal number in a
 * descriptor's fourth part.
 */
private static Class[] classTable;
/**
 * Member descriptors read by bootstrap, indexed by its name argument parsed as an integer.
 */
private static String[] stringTable;
/**
 * Decoded strings. Slot constants[0] holds the separator that bootstrap splits descriptors on, and
 * initDecodedStrings copies other slots into stringTable.
 */
private static String[] encodedTable;




  public WrapperPlayServerResourcePackSend()
  {
    // The type given to the new PacketContainer and the type given to the superclass come from two
    // separate linked calls, slots 2 and 3. Each is resolved once per class and then reused.
    super(new PacketContainer(resolveNewPacketType()), resolveDefaultPacketType());
    // Gets the container back through slot 6, takes its structure modifier through slot 5 and
    // passes that through slot 4. The modifier that comes back is not kept.
    castStructure(getStructureModifier(getContainer(this)));
  }
  
  public WrapperPlayServerResourcePackSend(PacketContainer packet)
  {
    // Wraps an existing container. The packet type handed to the superclass comes from slot 7.
    super(packet, resolveHandlerPacketType());
  }
  
  private static String decodeXorBase64(String obj, String key) {
    // Base64-decodes the input as UTF-8 text before the XOR pass, so obj must be valid Base64 or
    // the decoder throws IllegalArgumentException.
    obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    char[] keyChars = key.toCharArray();
    // The key position starts at constants[0] and advances once per character, and the modulo
    // wraps it. With a 3-character key, characters 0, 3 and 6 of the text all use key character 0.
    int i = constants[0];
    for (char c : obj.toCharArray()) {
      sb.append((char) (c ^ keyChars[i % keyChars.length]));
      i++;
    }
    return String.valueOf(sb);
  }
  
  public void setHash(String value)
  {
    // Writes to the same field index, constants[1], that getHash reads. The chain is container via
    // slot 10, then modifier via slot 9, then write via slot 8.
    writeValue(getStructureForWrite(getContainerForHash(this)), constants[1], value);
  }
  
  public String getUrl()
  {
      // The read link returns Object, so a field holding anything other than a String fails this
      // cast with ClassCastException. The chain uses slots 13, 12 and 11.
      return (String)readUrl(getStructureForUrl(getContainerForUrl(this)), constants[0]);
  }

  public String getHash()
  {
    // Reads index constants[1], the field setHash writes, through slots 16, 15 and 14.
    return (String)readHash(getStructureForHashRead(getContainerForHashRead(this)), constants[1]);
  }
  
  private static void initConstants(){
    (constants = new int[10])[0] = (0xd8 ^ 0x94 ^ (0xfa ^ 0x81)) & (6 + 53 - 43 + 140 ^ 155 + 159 - 228 + 85 ^ -" ".length());
    // constants[1], constants[3] and constants[2] come from the lengths of one-, two- and
    // three-space strings, so they are 1, 2 and 3.
    constants[1] = " ".length();
    constants[2] = "   ".length();
    constants[3] = "  ".length();
    constants[4] = (72 + 117 - 90 + 32 ^ 20 + 120 - 134 + 129);
    constants[5] = (0x23 ^ 0x26);
    constants[6] = (127 + 6 - 13 + 21 ^ 72 + 26 - 88 + 123);
    constants[7] = (0xa7 ^ 0xa1);
    constants[8] = (0x10 ^ 0x17);
    constants[9] = (0xbb ^ 0xb2);
  }

  public void setUrl(String value)
  {
      // Uses index constants[0], the same field getUrl reads, through slots 19, 18 and 17.
      writeUrl(getStructureForSetUrl(getContainerForSetUrl(this)), constants[0], value);
  }

  private static void initEncodedStrings(){
    (encodedTable = new String[constants[9]])[constants[0]] = decryptDes("", "");
    encodedTable[constants[1]] = decodeXorBase64("", "");
    encodedTable[constants[3]] = decryptWithHashedKey("", "");
    encodedTable[constants[2]] = decryptDes("", "");
    encodedTable[constants[4]] = decodeXorBase64("", "");
    encodedTable[constants[5]] = decryptWithHashedKey("", "");
    encodedTable[constants[7]] = decodeXorBase64("", "");
    encodedTable[constants[8]] = decryptDes("", "");
    encodedTable[constants[6]] = decryptDes("", "");
  }


  private static void initDecodedStrings(){
    (stringTable = new String[constants[6]])[constants[1]] = encodedTable[constants[1]];
    stringTable[constants[0]] = encodedTable[constants[3]];
    stringTable[constants[2]] = encodedTable[constants[2]];
    stringTable[constants[3]] = encodedTable[constants[4]];
    stringTable[constants[5]] = encodedTable[constants[5]];
    stringTable[constants[4]] = encodedTable[constants[7]];
    stringTable[constants[8]] = encodedTable[constants[8]];
    stringTable[constants[7]] = encodedTable[constants[6]];
    (classTable = new Class[constants[3]])[constants[0]] = PacketType.class;
    classTable[constants[1]] = PacketContainer.class;
  }


  private static String decryptDes(String paramString1, String paramString2)
    {
        try
        {
            // Arrays.copyOf cuts the digest to constants[6] bytes, or pads it with zero bytes if
            // the digest is shorter, before the bytes become the DES key.
            SecretKeySpec localSecretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(paramString2.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher localCipher = Cipher.getInstance("DES");
            // constants[3] is 2, which is the value of Cipher.DECRYPT_MODE, so the cipher decrypts
            // the Base64-decoded input.
            localCipher.init(constants[3], localSecretKeySpec);
            return new String(localCipher.doFinal(Base64.getDecoder().decode(paramString1.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception localException)
        {
            // Any failure, including a bad digest name, a wrong key or bad padding, is printed and
            // turns into a null result.
            localException.printStackTrace();
        }
        return null;
    }

  private static String decryptWithHashedKey(String paramString1, String paramString2)
    {
        try
        {
            // Unlike decryptDes, this uses the whole digest as key material with no truncation,
            // and it reports failures the same way, by returning null.
            SecretKeySpec localSecretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(paramString2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher localCipher = Cipher.getInstance("");
            localCipher.init(constants[3], localSecretKeySpec);
            return new String(localCipher.doFinal(Base64.getDecoder().decode(paramString1.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return null;
    }

    // Builds a constant call site for the member described by the string table entry at the given index
    private static CallSite bootstrap(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType)
      throws NoSuchMethodException, IllegalAccessException
    {
    try
    {
      // The descriptor splits into four parts. Part 0 is a class name and part 1 a member name.
      // Part 2 is a marker of which only the length is used. Part 3 is a method descriptor or a
      // classTable index.
      String[] arrayOfString = stringTable[Integer.parseInt(paramString)].split(encodedTable[constants[0]]);
      Class<?> cls2 = Class.forName(arrayOfString[constants[0]]);
      String str = arrayOfString[constants[1]];
      MethodHandle localMethodHandle = null;
      // The marker length picks the kind of member. Length 2 (constants[3]) means a virtual
      // method, lengths 0 or 1 mean a static method, and greater lengths mean field access.
      int i = arrayOfString[constants[2]].length();
      if (i <= constants[3])
      {
        // The descriptor is resolved with this class's loader, so the types it names must be
        // visible to that loader.
        MethodType localMethodType = MethodType.fromMethodDescriptorString(arrayOfString[constants[3]], WrapperPlayServerResourcePackSend.class.getClassLoader());
        if (i == constants[3])
        {
          localMethodHandle = paramLookup.findVirtual(cls2, str, localMethodType);
        }
        else
        {
          localMethodHandle = paramLookup.findStatic(cls2, str, localMethodType);
        }
      }
      else
      {
        // For field kinds, part 3 must parse as a decimal index into classTable, or parseInt
        // throws and the method returns null.
        Class localClass = classTable[Integer.parseInt(arrayOfString[constants[3]])];
        // Length 3 (constants[2]) gives an instance getter, constants[4] a static getter and
        // constants[5] an instance setter. Any other length above 2 falls through to a static
        // setter.
        if (i == constants[2])
        {
          localMethodHandle = paramLookup.findGetter(cls2, str, localClass);
        }
        else if (i == constants[4])
        {
          localMethodHandle = paramLookup.findStaticGetter(cls2, str, localClass);
        }
        else if (i == constants[5])
        {
          localMethodHandle = paramLookup.findSetter(cls2, str, localClass);
        }
        else
        {
          localMethodHandle = paramLookup.findStaticSetter(cls2, str, localClass);
        }
      }
      // A ConstantCallSite never changes target, so each slot's handle is fixed once linked.
      return new ConstantCallSite(localMethodHandle);
    }
    catch (Exception localException)
    {
      // On a null return, Linkage.site fails its CallSite check and wraps the resulting
      // ClassCastException in BootstrapMethodError. The caller then stores that error, and every
      // later use of the slot rethrows it.
      localException.printStackTrace();
    }
    return null;
  }
  
  /**
   * Assigned once in the static block through resolvePacketType.
   */
  public static final PacketType TYPE;
  /**
   * The lazy-link pattern repeated by every helper below. An empty slot 8 gets a call site from
   * Linkage.site, or the LinkageError that site threw, and keep stores it. Each later call skips
   * straight to the invocation.
   */
  private static StructureModifier writeValue(StructureModifier paramStructureModifier, int paramInt, Object paramObject)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(8)) == null) {
      try
      {
        localLinkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(8, null, localLinkageError);
      }
    }
    try
    {
      // With invokeExact, the cast and the argument types form the call's exact type,
      // (StructureModifier,int,Object)StructureModifier. site has already checked that the target
      // has exactly this type.
      return (StructureModifier)((CallSite)localLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt, paramObject);
    }
    catch (Throwable localThrowable)
    {
      // Rethrows whatever the target threw, checked or not, without wrapping it.
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 9 holds a (PacketContainer)StructureModifier link used only by setHash.
   */
  private static StructureModifier getStructureForWrite(PacketContainer paramPacketContainer)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(9)) == null) {
      try
      {
        localLinkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerStructureMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(9, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)localLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 10 turns a wrapper into its container, for setHash.
   */
  private static PacketContainer getContainerForHash(WrapperPlayServerResourcePackSend paramWrapperPlayServerResourcePackSend)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(10)) == null) {
      try
      {
        localLinkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(10, null, localLinkageError);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)localLinkage.get()).getTarget().invokeExact(paramWrapperPlayServerResourcePackSend);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 11. The result is typed Object because readMethodType returns Object.
   */
  private static Object readUrl(StructureModifier paramStructureModifier, int paramInt)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(11)) == null) {
      try
      {
        localLinkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(11, null, localLinkageError);
      }
    }
    try
    {
      return ((CallSite)localLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 12 provides getUrl's structure modifier.
   */
  private static StructureModifier getStructureForUrl(PacketContainer paramPacketContainer)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(12)) == null) {
      try
      {
        localLinkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerStructureMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(12, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)localLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 13 provides getUrl's container.
   */
  private static PacketContainer getContainerForUrl(WrapperPlayServerResourcePackSend paramWrapperPlayServerResourcePackSend)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(13)) == null) {
      try
      {
        localLinkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(13, null, localLinkageError);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)localLinkage.get()).getTarget().invokeExact(paramWrapperPlayServerResourcePackSend);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 14 has the same signature as readUrl but is linked separately for getHash.
   */
  private static Object readHash(StructureModifier paramStructureModifier, int paramInt)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(14)) == null) {
      try
      {
        localLinkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(14, null, localLinkageError);
      }
    }
    try
    {
      return ((CallSite)localLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 15 provides getHash's structure modifier.
   */
  private static StructureModifier getStructureForHashRead(PacketContainer paramPacketContainer)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(15)) == null) {
      try
      {
        localLinkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerStructureMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(15, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)localLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 16 provides getHash's container.
   */
  private static PacketContainer getContainerForHashRead(WrapperPlayServerResourcePackSend paramWrapperPlayServerResourcePackSend)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(16)) == null) {
      try
      {
        localLinkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(16, null, localLinkageError);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)localLinkage.get()).getTarget().invokeExact(paramWrapperPlayServerResourcePackSend);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 17 has the same signature as writeValue and serves setUrl.
   */
  private static StructureModifier writeUrl(StructureModifier paramStructureModifier, int paramInt, Object paramObject)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(17)) == null) {
      try
      {
        localLinkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(17, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)localLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt, paramObject);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 18 provides setUrl's structure modifier.
   */
  private static StructureModifier getStructureForSetUrl(PacketContainer paramPacketContainer)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(18)) == null) {
      try
      {
        localLinkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerStructureMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(18, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)localLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 19 provides setUrl's container.
   */
  private static PacketContainer getContainerForSetUrl(WrapperPlayServerResourcePackSend paramWrapperPlayServerResourcePackSend)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(19)) == null) {
      try
      {
        localLinkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(19, null, localLinkageError);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)localLinkage.get()).getTarget().invokeExact(paramWrapperPlayServerResourcePackSend);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 1 caches the handle that every other slot uses to run the bootstrap. A lookup failure is
   * turned into a LinkageError by failure, so it is stored and rethrown like any other link error.
   */
  private static MethodHandle bootstrapHandle()
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(1)) == null) {
      try
      {
        localLinkage = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerResourcePackSend.class, "", bootstrapMethodType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException) {
        localLinkage = Linkage.keep(1, null, Linkage.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localLinkage = Linkage.keep(1, null, localLinkageError);
      }
    }
    // get rethrows a stored error on every call, so one failed lookup makes every later link fail
    // too.
    return (MethodHandle)localLinkage.get();
  }
  
  private static MethodType bootstrapMethodType()
  {
    // Matches bootstrap's parameter list, which the findStatic lookup needs in order to resolve
    // it.
    Class<?>[] arrayOfClass = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, arrayOfClass);
  }
  
  private static MethodType structureMethodType()
  {
    // Used only by castStructure's slot 4.
    Class<?>[] arrayOfClass = { StructureModifier.class };
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  private static MethodType readMethodType()
  {
    Class<?>[] arrayOfClass = { StructureModifier.class, Integer.TYPE };
    // Returns Object, which is why getUrl and getHash cast their result to String.
    return MethodType.methodType(Object.class, arrayOfClass);
  }
  
  private static MethodType writeMethodType()
  {
    Class<?>[] arrayOfClass = { StructureModifier.class, Integer.TYPE, Object.class };
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  

  
  private static MethodType wrapperContainerMethodType()
  {
    // Shared by the four slots that fetch a wrapper's container: 6, 10, 13 and 16, and also 19.
    Class<?>[] arrayOfClass = { WrapperPlayServerResourcePackSend.class };
    return MethodType.methodType(PacketContainer.class, arrayOfClass);
  }
  


  private static MethodType containerStructureMethodType()
  {
    // Shared by the slots that take a container and return its structure modifier.
    Class<?>[] arrayOfClass = { PacketContainer.class };
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  private static MethodType packetTypeMethodType()
  {
    // Has no parameters, so the packet-type links are called as invokeExact() with nothing passed.
    Class<?>[] arrayOfClass = {};
    return MethodType.methodType(PacketType.class, arrayOfClass);
  }
  
  /**
   * An immutable cell holding either a linked value or the LinkageError from linking it.
   */
  private static final class Linkage
  {
    /**
     * Twenty slots, indexes 0 to 19, each owned by one helper. A null entry means that helper has
     * not linked yet.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
    final Object value;
    final LinkageError error;
    
    Linkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }
    
    static Linkage keep(int paramInt, Object paramObject, LinkageError paramLinkageError)
    {
      // compareAndSet only succeeds on an empty slot, so the first thread to store wins. A thread
      // that loses the race returns the winner's cell and its own result is discarded.
      cells.compareAndSet(paramInt, null, new Linkage(paramObject, paramLinkageError));
      return cells.get(paramInt);
    }
    

    Object get()
    {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }
    


    /**
     * paramVarArgs is (lookup, name, type), so index 2 is the MethodType the caller expects.
     * Checking the target type here means later invokeExact calls cannot fail on a type mismatch.
     */
    static Object site(MethodHandle discriminator, Object... paramVarArgs)
    {
      try
      {
        Object localObject;
        if (!((localObject = discriminator.invokeWithArguments(paramVarArgs)) instanceof CallSite)) {
          throw new ClassCastException();
        }
        
        if (!((CallSite)localObject).getTarget().type().equals(paramVarArgs[2])) {
          throw new WrongMethodTypeException();
        }
        return localObject;
      } catch (Error localError) {
        // Errors pass through unchanged. Every other Throwable is wrapped in BootstrapMethodError,
        // which is a LinkageError, so callers can store it.
        throw localError;
      } catch (Throwable localThrowable) {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    

    static Object constant(MethodHandle discriminator, Object... paramVarArgs)
    {
      try
      {
        // The handle must take at least two parameters, with MethodHandles.Lookup first, or a
        // BootstrapMethodError is thrown before it is invoked.
        if ((discriminator.type().parameterCount() < 2) || (discriminator.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        // Passing the result through an identity handle typed by paramVarArgs[2] checks that the
        // returned value fits that type.
        return MethodHandles.identity((Class)paramVarArgs[2]).invoke(discriminator.invokeWithArguments(paramVarArgs));
      } catch (Error localError) {
        throw localError;
      } catch (Throwable localThrowable) {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    

    static LinkageError failure(ReflectiveOperationException paramReflectiveOperationException)
    {
      LinkageError localLinkageError;
      
      // A LinkageError that is already the cause is returned as is rather than wrapped again.
      if ((paramReflectiveOperationException.getCause() instanceof LinkageError)) {
        return (LinkageError)paramReflectiveOperationException.getCause();
      }
      
      // The default is IncompatibleClassChangeError. The checks below replace it with
      // IllegalAccessError, NoSuchMethodError or NoSuchFieldError when the exception type matches.
      localLinkageError = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());
      if ((paramReflectiveOperationException instanceof IllegalAccessException)) {
        localLinkageError = new IllegalAccessError(paramReflectiveOperationException.getMessage());
      }
      
      if ((paramReflectiveOperationException instanceof NoSuchMethodException)) {
        localLinkageError = new NoSuchMethodError(paramReflectiveOperationException.getMessage());
      }
      
      if ((paramReflectiveOperationException instanceof NoSuchFieldException)) {
        localLinkageError = new NoSuchFieldError(paramReflectiveOperationException.getMessage());
      }
      
      // Each error here is freshly built with no cause, so initCause succeeds. It records the
      // underlying cause, or the exception itself when there is no cause.
      localLinkageError.initCause(paramReflectiveOperationException.getCause() == null ? paramReflectiveOperationException : paramReflectiveOperationException.getCause());
      return localLinkageError;
    }
    

    // Rethrows any throwable without declaring it
    static <T extends Throwable> RuntimeException pass(Throwable paramThrowable)
      throws T
    {
      // T is inferred as RuntimeException at each call site, so the unchecked cast compiles and
      // erasure lets checked throwables escape unchanged. The RuntimeException return type lets
      // callers write throw pass(...).
      throw (T) paramThrowable;
    }
  }
  
  /**
   * Slot 0, called only from the static block to set TYPE.
   */
  private static PacketType resolvePacketType()
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(0)) == null) {
      try
      {
        localLinkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(0, null, localLinkageError);
      }
    }
    try
    {
      return (PacketType)((CallSite)localLinkage.get()).getTarget().invokeExact();
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 2 supplies the type for the container that the no-argument constructor creates.
   */
  private static PacketType resolveNewPacketType()
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(2)) == null) {
      try
      {
        localLinkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(2, null, localLinkageError);
      }
    }
    try
    {
      return (PacketType)((CallSite)localLinkage.get()).getTarget().invokeExact();
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 3 supplies the type the no-argument constructor hands to the superclass.
   */
  private static PacketType resolveDefaultPacketType()
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(3)) == null) {
      try
      {
        localLinkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(3, null, localLinkageError);
      }
    }
    try
    {
      return (PacketType)((CallSite)localLinkage.get()).getTarget().invokeExact();
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 7 supplies the type the wrapping constructor hands to the superclass.
   */
  private static PacketType resolveHandlerPacketType()
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(7)) == null) {
      try
      {
        localLinkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(7, null, localLinkageError);
      }
    }
    try
    {
      return (PacketType)((CallSite)localLinkage.get()).getTarget().invokeExact();
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 4 is a (StructureModifier)StructureModifier link, used only by the no-argument
   * constructor.
   */
  private static StructureModifier castStructure(StructureModifier paramStructureModifier)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(4)) == null) {
      try
      {
        localLinkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", structureMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(4, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)localLinkage.get()).getTarget().invokeExact(paramStructureModifier);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
 
  /**
   * Slot 5 supplies the constructor's structure modifier.
   */
  private static StructureModifier getStructureModifier(PacketContainer paramPacketContainer)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(5)) == null) {
      try
      {
        localLinkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerStructureMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(5, null, localLinkageError);
      }
    }
    try
    {
      return (StructureModifier)((CallSite)localLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 6 supplies the constructor's container.
   */
  private static PacketContainer getContainer(WrapperPlayServerResourcePackSend paramWrapperPlayServerResourcePackSend)
  {
    Linkage localLinkage;
    if ((localLinkage = Linkage.cells.get(6)) == null) {
      try
      {
        localLinkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerMethodType()), null);
      }
      catch (LinkageError localLinkageError) {
        localLinkage = Linkage.keep(6, null, localLinkageError);
      }
    }
    try
    {
      return (PacketContainer)((CallSite)localLinkage.get()).getTarget().invokeExact(paramWrapperPlayServerResourcePackSend);
    }
    catch (Throwable localThrowable)
    {
      throw Linkage.pass(localThrowable);
    }
  }
  
  static
  {
    // The order is required. Array sizes and indices need constants, stringTable copies from
    // encodedTable, and TYPE's link reads stringTable through bootstrap. If that link fails, the
    // stored error propagates and class initialization fails.
    initConstants();
    initEncodedStrings();
    initDecodedStrings();
    TYPE = resolvePacketType();
  }
}
