/*
 * Wraps a ProtocolLib PacketContainer and exposes one String property and two BlockPosition
 * properties, each read or written at slot 0 of a StructureModifier taken from the wrapped
 * container. Every step of every access, and the PacketType itself, goes through a private static
 * helper that links a method handle on first use. The helper asks bootstrap, through
 * CallSiteLinkage.bootstrapCallSite, for a CallSite, caches it in one fixed cell of
 * CallSiteLinkage.cells and calls its target with invokeExact. bootstrap resolves a numbered entry
 * of linkNames, which is copied from decodedStrings, which is filled by decodeXor, decryptDes and
 * decryptWithHashedKey. The static initializer must build constants, then decodedStrings, then
 * linkNames and fieldTypes before TYPE is linked, because every step indexes constants and linking
 * reads the later tables.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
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

public class WrapperPlayClientTabComplete extends AbstractPacket {
  /**
   * Field types for getter and setter links, indexed by the number in a descriptor's fourth part;
   * initLinkNames fills two entries, 0 with PacketType and 1 with PacketContainer.
   */
  private static Class<?>[] fieldTypes;
  
  /**
   * Ten decoded strings; slot 0 is the separator bootstrap splits descriptors on, and slots 1 to 9
   * are copied into linkNames.
   */
  private static String[] decodedStrings;
  
  /**
   * Integer table that almost all indexing in the class goes through; after initIntConstants,
   * indices 0 to 10 hold 0, 1, 3, 2, 4, 5, 9, 6, 8, 7, 10, so constants[3] is 2 and constants[2]
   * is 3.
   */
  private static int[] constants;
  
  /**
   * Nine member descriptors; bootstrap picks one by parsing its name argument as an index into
   * this array.
   */
  private static String[] linkNames;
  
  /**
   * Linked once in the static initializer, only after all the tables exist.
   */
  public static final PacketType TYPE;
  
  public BlockPosition getLookedAtBlock() {
    // Chain: take the wrapper's container, get a StructureModifier from it, read slot constants[0]
    // = 0 and cast; the cast throws ClassCastException for a value of another type, while null
    // passes through.
    return (BlockPosition)readValue(readModifier(getPacketForRead(this)), constants[0]);
  }
  
  // Resolves an encoded member reference ("owner:name:kind:descriptor") into a constant call site.
  private static CallSite bootstrap(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType) throws IllegalAccessException, NoSuchMethodException {
    MethodHandle methodHandle = null;
    try {
      // Descriptor parts: [0] owner class name, [1] member name, [2] a kind marker whose length
      // alone selects the lookup, [3] a method descriptor or a fieldTypes index.
      String[] arrayOfString = linkNames[Integer.parseInt(paramString)].split(decodedStrings[constants[0]]);
      Class<?> clazz = Class.forName(arrayOfString[constants[0]]);
      String str = arrayOfString[constants[1]];
      // Example: a marker of length 2 gives findVirtual, length 0 or 1 findStatic, 3 findGetter, 4
      // findStaticGetter, 5 findSetter, and any longer length findStaticSetter.
      int i = arrayOfString[constants[2]].length();
      if (i <= constants[3]) {
        // The descriptor's types are resolved through this class's loader, so they name the same
        // classes this class sees.
        MethodType methodType = MethodType.fromMethodDescriptorString(arrayOfString[constants[3]], WrapperPlayClientTabComplete.class
            .getClassLoader());
        if (i == constants[3]) {
          // A virtual handle takes the receiver as its first parameter, so a no-argument method
          // linked on PacketContainer yields the (PacketContainer)StructureModifier shape the
          // modifier accessors request.
          methodHandle = paramLookup.findVirtual(clazz, str, methodType);
        } else {
          methodHandle = paramLookup.findStatic(clazz, str, methodType);
        } 
      } else {
        // parseInt throws NumberFormatException on a non-number, and any index other than 0 or 1
        // is out of range; both end in the catch below.
        Class<?> clazz1 = fieldTypes[Integer.parseInt(arrayOfString[constants[3]])];
        if (i == constants[2]) {
          methodHandle = paramLookup.findGetter(clazz, str, clazz1);
        } else if (i == constants[4]) {
          methodHandle = paramLookup.findStaticGetter(clazz, str, clazz1);
        } else if (i == constants[5]) {
          methodHandle = paramLookup.findSetter(clazz, str, clazz1);
        } else {
          methodHandle = paramLookup.findStaticSetter(clazz, str, clazz1);
        } 
      } 
      // ConstantCallSite fixes the target for good; bootstrapCallSite then checks its type against
      // the requested MethodType.
      return new ConstantCallSite(methodHandle);
    } catch (Exception exception) {
      // The null returned here fails the CallSite check in bootstrapCallSite and is wrapped in
      // BootstrapMethodError, so the failure is still cached in the caller's cell.
      exception.printStackTrace();
      return null;
    } 
  }
  
  private static void initStringTable() {
    // Ten slots; the ten assignments below fill each index 0 to 9 exactly once, since the
    // constants used as indices take each value 0 to 9 once.
    decodedStrings = new String[constants[10]];
    // Slot 0 becomes the descriptor separator, so it must be filled before any link is made.
    decodedStrings[constants[0]] = decryptWithHashedKey("", "");
    decodedStrings[constants[1]] = decodeXor("", "");
    decodedStrings[constants[3]] = decryptDes("", "");
    decodedStrings[constants[2]] = decodeXor("", "");
    decodedStrings[constants[4]] = decryptDes("", "");
    decodedStrings[constants[5]] = decryptWithHashedKey("", "");
    decodedStrings[constants[7]] = decryptWithHashedKey("", "");
    decodedStrings[constants[9]] = decryptWithHashedKey("", "");
    decodedStrings[constants[8]] = decodeXor("", "");
    decodedStrings[constants[6]] = decryptWithHashedKey("", "");
  }
  
  public void setLookedAtBlock(BlockPosition paramBlockPosition) {
    // Writes slot 0 of the wrapper's own container through cells 5 to 7; the StructureModifier the
    // write returns is discarded.
    writeValue(writeModifier(getPacketForWrite(this)), constants[0], paramBlockPosition);
  }
  
  public String getText() {
    // Same chain as getLookedAtBlock but through cells 8 to 10, with the result cast to String.
    return (String)readTextValue(textReadModifier(getPacketForText(this)), constants[0]);
  }
  
  public void setHasPosition(BlockPosition paramBlockPosition) {
    // Stores a BlockPosition through its own cells 11 to 13, which are separate from the ones
    // setLookedAtBlock uses.
    writeHasPositionValue(hasPositionWriteModifier(getPacketForHasPositionWrite(this)), constants[0], paramBlockPosition);
  }
  
  public WrapperPlayClientTabComplete() {
    // The PacketType is linked twice through separate cells, 14 for the new container and 15 for
    // AbstractPacket.
    super(new PacketContainer(packetTypeForNewContainer()), packetTypeForSuper());
    // Runs after super returns, because it fetches the container the superclass now holds; the
    // modifier returned is ignored.
    applyConstructorDefaults(constructorModifier(getPacketForConstructor(this)));
  }
  
  public BlockPosition getHasPosition() {
    // Reads slot 0 through cells 19 to 21 and casts to BlockPosition.
    return (BlockPosition)readHasPositionValue(hasPositionReadModifier(getPacketForHasPositionRead(this)), constants[0]);
  }
  
  public WrapperPlayClientTabComplete(PacketContainer paramPacketContainer) {
    // Wraps an existing container without running the linked defaults step the no-argument
    // constructor runs.
    super(paramPacketContainer, packetTypeForDelegate());
  }
  
  public void setText(String paramString) {
    // Writes slot 0 through cells 23 to 25; the text is passed as Object into the linked write.
    writeTextValue(textWriteModifier(getPacketForTextWrite(this)), constants[0], paramString);
  }
  
  static {
    // Order matters: the decoders and both table builders index constants, initLinkNames copies
    // decodedStrings, and linking TYPE reads linkNames and fieldTypes.
    initIntConstants();
    initStringTable();
    initLinkNames();
    TYPE = getPacketType();
  }
  
  private static PacketType getPacketType() {
    // Cell 0 belongs only to this method; every accessor below owns one fixed cell index and
    // follows the same pattern.
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
    if (callSiteLinkage == null)
      try {
        // bootstrapHandle uses cell 1, so on first use this call fills two cells.
        callSiteLinkage = CallSiteLinkage.keep(0, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketType()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        // A failed link is stored as well, so every later call rethrows the same LinkageError and
        // never retries.
        callSiteLinkage = CallSiteLinkage.keep(0, (Object)null, linkageError);
      }  
    try {
      // invokeExact takes its expected type from the static argument types and the cast, here
      // ()PacketType, which must equal the target type exactly or WrongMethodTypeException is
      // thrown.
      return (PacketType)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      // pass rethrows the throwable unchanged, checked or not; the throw keyword only satisfies
      // the compiler.
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static Object readValue(StructureModifier paramStructureModifier, int paramInt) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(2, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeReadValue()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(2, (Object)null, linkageError);
      }  
    try {
      // The int argument and the Object cast give the symbolic type (StructureModifier,int)Object,
      // matching typeReadValue.
      return (Object)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static StructureModifier readModifier(PacketContainer paramPacketContainer) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(3, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeModifierFromPacket()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(3, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * Cell 4 links a (WrapperPlayClientTabComplete)PacketContainer target; the whole looked-at read
   * uses cells 2 to 4.
   */
  private static PacketContainer getPacketForRead(WrapperPlayClientTabComplete paramWrapperPlayClientTabComplete) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(4, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketFromWrapper()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(4, (Object)null, linkageError);
      }  
    try {
      return (PacketContainer)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramWrapperPlayClientTabComplete);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static String decodeXor(String paramString1, String paramString2) {
    // The first argument is Base64 text; its bytes are decoded and read back as UTF-8 characters
    // before the XOR.
    paramString1 = new String(Base64.getDecoder().decode(paramString1.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder stringBuilder = new StringBuilder();
    char[] arrayOfChar = paramString2.toCharArray();
    int i = constants[0];
    char[] arrayOfChar2 = paramString1.toCharArray();
    int j = arrayOfChar2.length;
    int b = constants[0];
    // i and b both start at 0 and advance together, so i % length cycles the key: with a
    // 3-character key, positions 0, 1, 2, 3 use key characters 0, 1, 2, 0.
    while (b < j) {
      char c = arrayOfChar2[b];
      // Each output character is an input character XOR the key character at that position; XOR is
      // its own inverse, so the same routine both encodes and decodes.
      stringBuilder.append((char)(c ^ arrayOfChar[i % arrayOfChar.length]));
      i++;
      b++;
    } 
    return String.valueOf(stringBuilder);
  }
  
  private static String decryptDes(String paramString1, String paramString2) {
    try {
      // The key is the digest of the second argument, cut or zero-padded by Arrays.copyOf to
      // constants[8] = 8 bytes, the DES key length.
      SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(paramString2.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
      cipher.init(constants[3], secretKeySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(paramString1.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception exception) {
      exception.printStackTrace();
      // On failure the stack trace is printed and null goes into decodedStrings as is.
      return null;
    } 
  }
  
  private static void initIntConstants() {
    // Eleven slots, each value built from an expression: " ".length() gives 1, "   ".length()
    // gives 3, 0x24 ^ 0x20 gives 4 and 0x46 ^ 0x4F gives 9.
    constants = new int[11];
    constants[0] = 0;
    constants[1] = " ".length();
    constants[2] = "   ".length();
    constants[3] = "  ".length();
    constants[4] = 0x24 ^ 0x20;
    constants[5] = 5;
    constants[6] = 0x46 ^ 0x4F;
    constants[7] = 6;
    constants[8] = 8;
    constants[9] = 7;
    constants[10] = 10;
  }
  
  private static String decryptWithHashedKey(String paramString1, String paramString2) {
    try {
      // Unlike decryptDes, the whole digest is used as key material, without truncation.
      SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(paramString2.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(constants[3], secretKeySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(paramString1.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    } 
  }
  
  private static void initLinkNames() {
    // constants[6] gives 9 slots; the assignments copy decodedStrings 1 to 9 into linkNames 0 to 8
    // in shuffled order, for example linkNames[2] takes decodedStrings[1], and the separator in
    // slot 0 is not copied.
    linkNames = new String[constants[6]];
    linkNames[constants[3]] = decodedStrings[constants[1]];
    linkNames[constants[4]] = decodedStrings[constants[3]];
    linkNames[constants[1]] = decodedStrings[constants[2]];
    linkNames[constants[7]] = decodedStrings[constants[4]];
    linkNames[constants[2]] = decodedStrings[constants[5]];
    linkNames[constants[5]] = decodedStrings[constants[7]];
    linkNames[constants[8]] = decodedStrings[constants[9]];
    linkNames[constants[9]] = decodedStrings[constants[8]];
    linkNames[constants[0]] = decodedStrings[constants[6]];
    // Two entries, matching the only indices a field descriptor can use.
    fieldTypes = new Class[constants[3]];
    fieldTypes[constants[0]] = PacketType.class;
    fieldTypes[constants[1]] = PacketContainer.class;
  }
  
  private static PacketType packetTypeForNewContainer() {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(14);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(14, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketType()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(14, (Object)null, linkageError);
      }  
    try {
      return (PacketType)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static PacketType packetTypeForSuper() {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(15);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(15, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketType()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(15, (Object)null, linkageError);
      }  
    try {
      return (PacketType)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * Cell 16 links a (StructureModifier)StructureModifier target; the constructor passes the
   * modifier taken from its new container.
   */
  private static StructureModifier applyConstructorDefaults(StructureModifier paramStructureModifier) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(16);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(16, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeModifierToModifier()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(16, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramStructureModifier);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static StructureModifier constructorModifier(PacketContainer paramPacketContainer) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(17);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(17, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeModifierFromPacket()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(17, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static PacketContainer getPacketForConstructor(WrapperPlayClientTabComplete paramWrapperPlayClientTabComplete) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(18);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(18, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketFromWrapper()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(18, (Object)null, linkageError);
      }  
    try {
      return (PacketContainer)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramWrapperPlayClientTabComplete);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * Cell 1 stores the MethodHandle of bootstrap itself rather than a CallSite; every other cell is
   * linked through it.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(1, 
            MethodHandles.lookup().findStatic(WrapperPlayClientTabComplete.class, 
              "", 
              
              typeBootstrap()), (LinkageError)null);
      } catch (ReflectiveOperationException reflectiveOperationException) {
        // failure turns the reflective exception into the matching LinkageError, so it can be
        // cached like any other link failure.
        callSiteLinkage = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(reflectiveOperationException));
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(1, (Object)null, linkageError);
      }  
    // get rethrows a cached failure, otherwise returns the handle.
    return (MethodHandle)callSiteLinkage.get();
  }
  
  private static MethodType typeBootstrap() {
    // Matches bootstrap's signature (Lookup, String, MethodType)CallSite, which findStatic
    // requires exactly.
    Class[] arrayOfClass = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, arrayOfClass);
  }
  
  private static MethodType typePacketType() {
    // constants[0] is 0, so the type takes no parameters.
    Class[] arrayOfClass = new Class[constants[0]];
    return MethodType.methodType(PacketType.class, arrayOfClass);
  }
  
  private static MethodType typeModifierFromPacket() {
    Class[] arrayOfClass = { PacketContainer.class };
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  /**
   * Write shape (StructureModifier,int,Object)StructureModifier; the value passes as Object
   * whatever its runtime type.
   */
  private static StructureModifier writeValue(StructureModifier paramStructureModifier, int paramInt, Object paramObject) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(5, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeWriteValue()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(5, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt, paramObject);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static MethodType typeReadValue() {
    Class[] arrayOfClass = { StructureModifier.class, int.class };
    return MethodType.methodType(Object.class, arrayOfClass);
  }
  
  private static StructureModifier writeModifier(PacketContainer paramPacketContainer) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(6, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeModifierFromPacket()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(6, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static PacketContainer getPacketForWrite(WrapperPlayClientTabComplete paramWrapperPlayClientTabComplete) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(7, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketFromWrapper()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(7, (Object)null, linkageError);
      }  
    try {
      return (PacketContainer)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramWrapperPlayClientTabComplete);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * Same shape as readValue but in its own cell 8, so text reads link separately from block reads.
   */
  private static Object readTextValue(StructureModifier paramStructureModifier, int paramInt) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(8, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeReadValue()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(8, (Object)null, linkageError);
      }  
    try {
      return (Object)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static StructureModifier textReadModifier(PacketContainer paramPacketContainer) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(9, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeModifierFromPacket()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(9, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static PacketContainer getPacketForText(WrapperPlayClientTabComplete paramWrapperPlayClientTabComplete) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(10);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(10, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketFromWrapper()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(10, (Object)null, linkageError);
      }  
    try {
      return (PacketContainer)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramWrapperPlayClientTabComplete);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static StructureModifier writeHasPositionValue(StructureModifier paramStructureModifier, int paramInt, Object paramObject) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(11);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(11, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeWriteValue()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(11, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt, paramObject);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static StructureModifier hasPositionWriteModifier(PacketContainer paramPacketContainer) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(12);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(12, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeModifierFromPacket()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(12, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static Object readHasPositionValue(StructureModifier paramStructureModifier, int paramInt) {
    // Cells do not follow method order; this read path takes cells 19 to 21, after the
    // constructor's 14 to 18.
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(19);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(19, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeReadValue()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(19, (Object)null, linkageError);
      }  
    try {
      return (Object)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static PacketContainer getPacketForHasPositionWrite(WrapperPlayClientTabComplete paramWrapperPlayClientTabComplete) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(13);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(13, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketFromWrapper()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(13, (Object)null, linkageError);
      }  
    try {
      return (PacketContainer)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramWrapperPlayClientTabComplete);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * Shape (WrapperPlayClientTabComplete)PacketContainer, used by every getPacketFor accessor to
   * pull the container out of a wrapper.
   */
  private static MethodType typePacketFromWrapper() {
    Class[] arrayOfClass = { WrapperPlayClientTabComplete.class };
    return MethodType.methodType(PacketContainer.class, arrayOfClass);
  }
  
  private static MethodType typeModifierToModifier() {
    Class[] arrayOfClass = { StructureModifier.class };
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  private static StructureModifier hasPositionReadModifier(PacketContainer paramPacketContainer) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(20);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(20, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeModifierFromPacket()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(20, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * Shared by writeValue, writeHasPositionValue and writeTextValue.
   */
  private static MethodType typeWriteValue() {
    Class[] arrayOfClass = { StructureModifier.class, int.class, Object.class };
    return MethodType.methodType(StructureModifier.class, arrayOfClass);
  }
  
  private static PacketContainer getPacketForHasPositionRead(WrapperPlayClientTabComplete paramWrapperPlayClientTabComplete) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(21);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(21, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketFromWrapper()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(21, (Object)null, linkageError);
      }  
    try {
      return (PacketContainer)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramWrapperPlayClientTabComplete);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * Cell 22, used only by the constructor that takes a container.
   */
  private static PacketType packetTypeForDelegate() {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(22);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(22, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketType()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(22, (Object)null, linkageError);
      }  
    try {
      return (PacketType)((CallSite)callSiteLinkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static StructureModifier writeTextValue(StructureModifier paramStructureModifier, int paramInt, Object paramObject) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(23);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(23, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeWriteValue()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(23, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramStructureModifier, paramInt, paramObject);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  private static StructureModifier textWriteModifier(PacketContainer paramPacketContainer) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(24);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(24, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typeModifierFromPacket()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(24, (Object)null, linkageError);
      }  
    try {
      return (StructureModifier)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramPacketContainer);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * Cell 25 is the highest index used, matching the 26-cell array.
   */
  private static PacketContainer getPacketForTextWrite(WrapperPlayClientTabComplete paramWrapperPlayClientTabComplete) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(25);
    if (callSiteLinkage == null)
      try {
        callSiteLinkage = CallSiteLinkage.keep(25, 
            CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", 
              
              typePacketFromWrapper()), (LinkageError)null);
      } catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(25, (Object)null, linkageError);
      }  
    try {
      return (PacketContainer)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(paramWrapperPlayClientTabComplete);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  // Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown.
  private static final class CallSiteLinkage {
    /**
     * Indices 0 to 25; each cell is set at most once and then never changes.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(26);
    
    /**
     * A CallSite, or in cell 1 a MethodHandle; null when linking failed.
     */
    final Object value;
    
    /**
     * Non-null only for a failed link.
     */
    final LinkageError error;
    
    CallSiteLinkage(Object param1Object, LinkageError param1LinkageError) {
      this.value = param1Object;
      this.error = param1LinkageError;
    }
    
    static CallSiteLinkage keep(int param1Int, Object param1Object, LinkageError param1LinkageError) {
      // compareAndSet from null keeps the first result when threads race, and reading the cell
      // back returns that winner, so all callers share one linkage even if several were computed.
      cells.compareAndSet(param1Int, null, new CallSiteLinkage(param1Object, param1LinkageError));
      return cells.get(param1Int);
    }
    
    Object get() {
      // A cached failure is rethrown on every access.
      if (this.error != null)
        throw this.error; 
      return this.value;
    }
    
    static Object bootstrapCallSite(MethodHandle param1MethodHandle, Object... param1VarArgs) {
      try {
        // Arguments are (Lookup, name, MethodType); the third is the requested type checked below.
        Object object = param1MethodHandle.invokeWithArguments(param1VarArgs);
        if (!(object instanceof CallSite))
          throw new ClassCastException(); 
        // The target must match the requested MethodType exactly, because callers invoke it with
        // invokeExact.
        if (!((CallSite)object).getTarget().type().equals(param1VarArgs[2]))
          throw new WrongMethodTypeException(); 
        return object;
      } catch (Error error) {
        // Errors pass through unchanged; anything else, including the ClassCastException and
        // WrongMethodTypeException above, becomes BootstrapMethodError, a LinkageError that
        // callers cache.
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }
    
    static Object bootstrapConstant(MethodHandle param1MethodHandle, Object... param1VarArgs) {
      try {
        if (param1MethodHandle.type().parameterCount() < 2 || param1MethodHandle
          .type().parameterType(WrapperPlayClientTabComplete.constants[0]) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        return MethodHandles.identity((Class<?>)param1VarArgs[2])
          .invoke(param1MethodHandle.invokeWithArguments(param1VarArgs));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }
    
    static LinkageError failure(ReflectiveOperationException param1ReflectiveOperationException) {
      // A cause that is already a LinkageError is returned as is, without the cause chaining
      // below.
      if (param1ReflectiveOperationException.getCause() instanceof LinkageError)
        return (LinkageError)param1ReflectiveOperationException.getCause(); 
      // IncompatibleClassChangeError is the default; the checks below replace it for three
      // specific exception types.
      LinkageError linkageError = new IncompatibleClassChangeError(param1ReflectiveOperationException.getMessage());
      if (param1ReflectiveOperationException instanceof IllegalAccessException)
        linkageError = new IllegalAccessError(param1ReflectiveOperationException.getMessage()); 
      if (param1ReflectiveOperationException instanceof NoSuchMethodException)
        linkageError = new NoSuchMethodError(param1ReflectiveOperationException.getMessage()); 
      if (param1ReflectiveOperationException instanceof NoSuchFieldException)
        linkageError = new NoSuchFieldError(param1ReflectiveOperationException.getMessage()); 
      // The new error's cause is the exception's own cause when present, otherwise the exception
      // itself.
      linkageError.initCause((param1ReflectiveOperationException.getCause() == null) ? param1ReflectiveOperationException : param1ReflectiveOperationException
          .getCause());
      return linkageError;
    }
    
    /**
     * The cast to T is erased, so checked throwables escape without a throws clause; the
     * RuntimeException return type only lets callers write throw pass(t), and the method never
     * returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable param1Throwable) throws T {
      throw (T)param1Throwable;
    }
  }
}
