/*
 * Wraps a ProtocolLib PacketContainer for one server packet type and exposes typed getters and
 * setters for an accepted flag, an action number and a window id. Each accessor is split into
 * small static helpers, and each helper calls its target through a lazily linked call site cached
 * in its own slot of Linkage.cells. On first use a helper asks the private bootstrap method to
 * resolve a member from the names and types tables. The static initializer builds those tables, so
 * it must finish before any helper links. Link results and link failures are both cached per slot,
 * so a slot links at most once unless two threads race on it.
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

/**
 * Public accessors follow one chain: get the handle from this wrapper, get a StructureModifier
 * from the handle, then read or write slot constants[0] with a boxed value.
 */
public class WrapperPlayServerTransaction
  extends AbstractPacket
{
  /**
   * Assigned exactly once, at the end of the static initializer, from the call site cached in cell
   * 0.
   */
  public static final PacketType TYPE;
  
  public WrapperPlayServerTransaction()
  {
    // The PacketContainer is built from the type linked in cell 16, and the type handed to the
    // superclass comes from cell 17. These are separate call sites with separate cached links.
    super(new PacketContainer(newPacketType()), defaultPacketType());
    // Runs after super(...) so the handle exists. The chain goes getHandleForInit (cell 20), then
    // getModifierForInit (cell 19), then writeDefaults (cell 18), and the StructureModifier it
    // returns is discarded.
    writeDefaults(getModifierForInit(getHandleForInit(this)));
  }
  
  public WrapperPlayServerTransaction(PacketContainer packet)
  {
    // Wraps an existing container without writing defaults. The type passed to the superclass is
    // linked through cell 6.
    super(packet, getSuperPacketType());
  }
  
  public void setAccepted(boolean value)
  {
    // Arguments are evaluated left to right, so the handle (cell 27) and class (cell 28) are
    // linked before the write (cell 25) and the boxing (cell 29). The modifier is picked by class
    // rather than by position.
    writeAccepted(getModifierForSetAccepted(getHandleForSetAccepted(this), getBooleanClassForSet()), constants[0], boxBoolean(value));
  }
  







  public void setActionNumber(short value)
  {
    // The handle, modifier, boxing and write go through cells 4, 3, 5 and 2. The short is boxed
    // before being passed as the Object argument of the write signature.
    writeActionNumber(getModifier(getHandle(this)), constants[0], boxShort(value));
  }
  






  public void setWindowId(int value)
  {
    // Cells 32, 31, 33 and 30 are used here, separate from the ones getWindowId uses, so a link
    // failure in one accessor does not affect the other.
    writeWindowId(getModifierForSetWindowId(getHandleForSetWindowId(this)), constants[0], boxInt(value));
  }
  


  public int getWindowId()
  {
    // The read returns Object, so the cast to Integer throws ClassCastException if the slot holds
    // another type. Unboxing then goes through cell 21.
    return unboxInt((Integer)readWindowId(getModifierForWindowId(getHandleForWindowId(this)), constants[0]));
  }
  





  public boolean getAccepted()
  {
    // The modifier is filtered by the class linked in cell 11 before reading slot constants[0].
    // The Object result is cast to Boolean and unboxed through cell 7.
    return unboxBoolean((Boolean)readAccepted(getModifierByType(getHandleForRead(this), getBooleanClass()), constants[0]));
  }
  








  public short getActionNumber()
  {
    // Links cells 15, 14, 13 and 12 in that order. A non-Short value in the slot fails at the cast
    // before the unboxing call.
    return unboxShort((Short)readActionNumber(getModifierForShort(getHandleForShort(this)), constants[0]));
  }
  






  // Resolves a call site from an entry of the encoded member table
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
    throws NoSuchMethodException, IllegalAccessException
  {
    // Any exception while parsing or looking up is caught below, so this method reports failure by
    // returning null rather than by throwing.
    try
    {
      // The call-site name is a decimal index into names. The chosen entry is split on the
      // separator held in strings[constants[0]] into class name, member name, a kind marker and a
      // descriptor or type index.
      String[] split = names[Integer.parseInt(s)].split(strings[constants[0]]);
      Class<?> classIn = Class.forName(split[constants[0]]);
      String name = split[constants[1]];
      MethodHandle methodHandle = null;
      // Only the length of the kind marker matters, not its characters. It selects between method
      // and field lookups.
      int length = split[constants[2]].length();
      // constants[3] is 2, so a marker of one or two characters means a method, and the fourth
      // field is then a JVM method descriptor string.
      if (length <= constants[3])
      {
        // The descriptor is resolved with this class's loader, so the classes it names must be
        // visible to that loader.
        MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]], WrapperPlayServerTransaction.class.getClassLoader());
        if (length == constants[3])
        {
          // A two-character marker means an instance method, and the receiver becomes the first
          // parameter of the handle.
          methodHandle = lookup.findVirtual(classIn, name, methodDesc);
        }
        else
        {
          // A one-character marker means a static method.
          methodHandle = lookup.findStatic(classIn, name, methodDesc);
        }
        
      }
      else
      {
        // For field kinds the fourth field is a decimal index into types rather than a descriptor.
        // For example, an index naming the PacketType slot asks for a field of type PacketType.
        Class typeLookup = types[Integer.parseInt(split[constants[3]])];
        if (length == constants[2])
        {
          // constants[2] is 3, so a three-character marker means an instance getter taking the
          // owner as its only argument.
          methodHandle = lookup.findGetter(classIn, name, typeLookup);
        }
        else if (length == constants[4])
        {
          // The remaining marker lengths are told apart by constants[4] and constants[5]. Any
          // length matching neither falls through to a static setter.
          methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
        }
        else if (length == constants[5])
        {
          methodHandle = lookup.findSetter(classIn, name, typeLookup);
        }
        else
        {
          methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
        }
      }
      // A ConstantCallSite fixes its target, so once a cell caches it the member is never
      // re-resolved.
      return new ConstantCallSite(methodHandle);
    }
    catch (Exception ex)
    {
      // The exception is only printed. The null returned next is rejected by Linkage.link, because
      // null is not a CallSite, which raises ClassCastException and surfaces as
      // BootstrapMethodError.
      ex.printStackTrace(); }
    return null;
  }
  
  /**
   * Small integers used as indices and sizes across all tables. They are filled first by
   * initConstants, and every other initializer reads them.
   */
  private static int[] constants;
  /**
   * Decoded strings indexed through constants. Entry constants[0] is the field separator bootstrap
   * splits on.
   */
  private static String[] strings;
  /**
   * Field types that bootstrap picks by numeric index for getter and setter lookups.
   */
  private static Class[] types;
  /**
   * Member descriptors indexed by the parsed call-site name. Each entry is copied from strings.
   */
  private static String[] names;
  // Lazily linked call site or error, cached per cell
  private static final class Linkage
  {
    /**
     * Holds either a linked value or the error that linking raised. One of the two is normally
     * null.
     */
    Linkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }
    
    /**
     * compareAndSet only installs a Linkage when the cell is still null, and the cell is read back
     * afterwards. When two threads link the same cell at once, both end up using the first one
     * stored and the other result is dropped.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    /**
     * A cached error is rethrown on every call, so a failed link keeps failing the same way
     * instead of being retried.
     */
    Object get()
    {
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    /**
     * Invokes the bootstrap handle with (lookup, name, expected MethodType). The result must be a
     * CallSite whose target type equals arguments[2] exactly. Errors pass through unchanged, and
     * any other Throwable is wrapped in BootstrapMethodError.
     */
    static Object link(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) throw new ClassCastException();
        // The exact type check lets the invokeExact calls in the helpers rely on the cast shapes
        // they use. For example, a target returning Object linked into a cell expecting
        // StructureModifier fails here instead of at call time.
        if (!((CallSite)made).getTarget().type().equals(arguments[2])) { throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) { throw error; } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }
    
    /**
     * Requires a bootstrap handle with at least two parameters whose first is Lookup. It passes
     * the bootstrap result through an identity handle of the class in arguments[2], so a result of
     * the wrong type fails in that conversion.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) throw new BootstrapMethodError();
        return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) { throw error; } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }
    
    /**
     * A LinkageError cause is returned as is. Otherwise the checks run in sequence, and a later
     * match overwrites the default IncompatibleClassChangeError, so for example a
     * NoSuchFieldException becomes NoSuchFieldError.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if ((thrown.getCause() instanceof LinkageError)) return (LinkageError)thrown.getCause();
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if ((thrown instanceof IllegalAccessException)) error = new IllegalAccessError(thrown.getMessage());
      if ((thrown instanceof NoSuchMethodException)) error = new NoSuchMethodError(thrown.getMessage());
      if ((thrown instanceof NoSuchFieldException)) error = new NoSuchFieldError(thrown.getMessage());
      // The cause is set to the original exception's cause when there is one, so the root
      // reflective failure stays reachable.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }
    
    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, is rethrown unwrapped.
     * The RuntimeException return type only lets callers write throw pass(...) so the compiler
     * accepts that the method does not return normally.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T)thrown;
    }
    
    final Object value;
    final LinkageError error;
    /**
     * There are 34 slots, 0 to 33, and each helper uses one fixed index. Adding a helper needs a
     * fresh index below the array length or a larger array.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(34);
  }
  

  private static void initConstants()
  {
    // The array size must cover the highest index used by initStrings, initLookupTables and the
    // decoders.
    constants = new int[19];
    constants[0] = ((92 + 187 - 103 + 69 ^ 32 + 33 - 54 + 180) & (0xA ^ 0x32 ^ (0x4F ^ 0x3D) ^ -" ".length()));
    // String lengths give 1, 3 and 2 for constants[1], [2] and [3]. Bootstrap's kind dispatch and
    // the cipher mode depend on these three values.
    constants[1] = " ".length();
    constants[2] = "   ".length();
    constants[3] = "  ".length();
    constants[4] = (158 + 28 - 102 + 92 ^ 29 + 114 - 29 + 66);
    constants[5] = (29 + 155 - 20 + 10 ^ 77 + 55 - -35 + 4);
    constants[6] = (71 + 125 - 16 + 31 ^ 121 + 140 - 97 + 30);
    constants[7] = (251 ^ 0xB9 ^ 0x71 ^ 0x3E);
    constants[8] = (5 ^ 0xA);
    constants[9] = (130 + 70 - 68 + 4 ^ 124 + 105 - 141 + 41);
    constants[10] = (83 + 34 - 84 + 96 ^ 121 + 136 - 200 + 81);
    constants[11] = (231 ^ 0x82 ^ 0xC8 ^ 0xAB);
    constants[12] = (107 ^ 0x63);
    constants[13] = (102 ^ 0x48 ^ 0x48 ^ 0x61);
    constants[14] = (109 ^ 0x67);
    constants[15] = (82 ^ 0x42);
    constants[16] = (68 ^ 0x48);
    constants[17] = (" ".length() ^ 0x9D ^ 0x92);
    constants[18] = (23 ^ 0x5);
  }
  
  private static void initStrings() {
    // Must run after initConstants, because both the array size and every index come from
    // constants.
    strings = new String[constants[18]];
    // Each entry is produced by one of three decoders. A decoder that fails leaves null in its
    // slot, and bootstrap then fails when it uses that slot.
    strings[constants[0]] = decryptCipher("", "");
    strings[constants[1]] = decodeXor("", "");
    strings[constants[3]] = decryptDes("", "");
    strings[constants[2]] = decryptDes("", "");
    strings[constants[4]] = decryptDes("", "");
    strings[constants[5]] = decryptCipher("", "");
    strings[constants[11]] = decodeXor("", "");
    strings[constants[13]] = decodeXor("", "");
    strings[constants[12]] = decryptDes("", "");
    strings[constants[9]] = decryptDes("", "");
    strings[constants[14]] = decryptDes("", "");
    strings[constants[10]] = decryptDes("", "");
    strings[constants[16]] = decodeXor("", "");
    strings[constants[7]] = decodeXor("", "");
    strings[constants[17]] = decryptDes("", "");
    strings[constants[8]] = decodeXor("", "");
    strings[constants[15]] = decodeXor("", "");
    strings[constants[6]] = decryptDes("", "");
  }
  
  private static void initLookupTables() {
    // Each names entry is a string from the table just built, so this must follow initStrings.
    names = new String[constants[6]];
    names[constants[7]] = strings[constants[1]];
    names[constants[2]] = strings[constants[3]];
    names[constants[8]] = strings[constants[2]];
    names[constants[3]] = strings[constants[4]];
    names[constants[9]] = strings[constants[5]];
    names[constants[10]] = strings[constants[11]];
    names[constants[12]] = strings[constants[13]];
    names[constants[1]] = strings[constants[12]];
    names[constants[5]] = strings[constants[9]];
    names[constants[4]] = strings[constants[14]];
    names[constants[15]] = strings[constants[10]];
    names[constants[11]] = strings[constants[16]];
    names[constants[0]] = strings[constants[7]];
    names[constants[14]] = strings[constants[17]];
    names[constants[16]] = strings[constants[8]];
    names[constants[17]] = strings[constants[15]];
    names[constants[13]] = strings[constants[6]];
    // Three slots, holding PacketType, PacketContainer and Class, which bootstrap selects by the
    // numeric index in a field descriptor.
    types = new Class[constants[2]];
    types[constants[1]] = PacketContainer.class;
    types[constants[0]] = PacketType.class;
    types[constants[3]] = Class.class;
  }
  
  private static String decodeXor(String obj, String key) {
    // The input is Base64 first, and the decoded bytes are read as UTF-8 text before the XOR step.
    obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyIndex = constants[0];
    char[] chars; int length = (chars = obj.toCharArray()).length; int index = constants[0]; while (index < length) { char c = chars[index];
      // The key repeats cyclically. With a three-character key, characters 0, 1, 2, 3 of the text
      // use key characters 0, 1, 2, 0, because keyIndex++ % keyChars.length wraps to 0.
      sb.append((char)(c ^ keyChars[(keyIndex++ % keyChars.length)]));
      index++;
    }
    return String.valueOf(sb);
  }
  
  private static String decryptDes(String obj, String key) {
    try {
      // The DES key is the key's digest copied to constants[12] bytes. Arrays.copyOf truncates a
      // longer digest and pads a shorter one with zero bytes.
      SecretKeySpec keySpec = new SecretKeySpec(
        Arrays.copyOf(
        MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 
        constants[12]), "DES");
      



      Cipher des = Cipher.getInstance("DES");
      // constants[3] is 2, which is Cipher.DECRYPT_MODE, so this decrypts the Base64-decoded
      // input.
      des.init(constants[3], keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

    }
    catch (Exception e)
    {
      // Any failure in digest, key setup, Base64 or padding is printed and yields null.
      e.printStackTrace(); }
    return null;
  }
  



  private static String decryptCipher(String obj, String key)
  {
    try
    {
      // Unlike decryptDes, the whole digest becomes the key without truncation, so its length must
      // suit the chosen cipher.
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      
      Cipher des = Cipher.getInstance("");
      // Also opened in decrypt mode through constants[3]. Failures are printed and return null as
      // in decryptDes.
      des.init(constants[3], keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8); } catch (Exception e) {
      e.printStackTrace(); }
    return null;
  }
  
  /**
   * Cell 0 is checked first, and linking runs only while it is empty. On later calls the cached
   * call site is invoked directly.
   */
  private static PacketType loadPacketType() { Linkage linked = Linkage.cells.get(0);
    if (linked == null) try {
        // A LinkageError from linking is stored in the cell, so every later call rethrows the same
        // error from linked.get().
        linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(0, null, error);
      }
    try {
      // invokeExact needs the call shape, no arguments and a PacketType result, to match the type
      // checked in Linkage.link. A different cast would throw WrongMethodTypeException.
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      // pass rethrows whatever the target threw without wrapping it, including checked exceptions.
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * Cell 1 caches the handle to this class's static bootstrap method. All other cells obtain it
   * from here, so a failure in this cell makes every other cell fail when it links.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerTransaction.class, "", bootstrapMethodType()), null);
      } catch (ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) { linked = Linkage.keep(1, null, error);
      }
    return (MethodHandle)linked.get();
  }
  
  private static MethodType bootstrapMethodType()
  {
    // This parameter list must match bootstrap's declared parameters, or findStatic cannot find
    // it.
    Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  private static MethodType packetTypeSignature() {
    Class<?>[] parameters = {};
    return MethodType.methodType(PacketType.class, parameters);
  }
  
  /**
   * Arguments are passed as (modifier, slot index, boxed value), matching writeSignature. The
   * StructureModifier it returns is passed back to setActionNumber, which ignores it.
   */
  private static StructureModifier writeActionNumber(StructureModifier target, int index, Object value) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) try {
        linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(2, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target, index, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType writeSignature() {
    Class<?>[] parameters = { StructureModifier.class, Integer.TYPE, Object.class };
    return MethodType.methodType(StructureModifier.class, parameters);
  }
  
  /**
   * This and the other one-argument modifier helpers share modifierSignature but use separate
   * cells, so each links and caches its own target.
   */
  private static StructureModifier getModifier(PacketContainer target) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) try {
        linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(3, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType modifierSignature() {
    Class<?>[] parameters = { PacketContainer.class };
    return MethodType.methodType(StructureModifier.class, parameters);
  }
  
  /**
   * Takes the wrapper and returns its PacketContainer, and the cast must match handleSignature for
   * invokeExact.
   */
  private static PacketContainer getHandle(WrapperPlayServerTransaction target) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) try {
        linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(4, null, error);
      }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType handleSignature() {
    Class<?>[] parameters = { WrapperPlayServerTransaction.class };
    return MethodType.methodType(PacketContainer.class, parameters);
  }
  
  /**
   * Boxing goes through a linked target of type (short)Short, so the primitive argument needs no
   * conversion at the call.
   */
  private static Short boxShort(short value) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) try {
        linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxShortSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(5, null, error);
      }
    try {
      return (Short)((CallSite)linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType boxShortSignature() {
    Class<?>[] parameters = { Short.TYPE };
    return MethodType.methodType(Short.class, parameters);
  }
  
  /**
   * Linked separately from cells 0, 16 and 17 even though all four share packetTypeSignature.
   */
  private static PacketType getSuperPacketType() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) try {
        linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(6, null, error);
      }
    try {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static boolean unboxBoolean(Boolean value) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) try {
        linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(7, null, error);
      }
    try {
      // The (boolean) cast makes the call's return type primitive boolean, as
      // unboxBooleanSignature requires. A null Boolean reaches the target unchanged.
      return (boolean)((CallSite)linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType unboxBooleanSignature() {
    Class<?>[] parameters = { Boolean.class };
    return MethodType.methodType(Boolean.TYPE, parameters);
  }
  
  private static Object readAccepted(StructureModifier target, int index) {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) try {
        linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(8, null, error);
      }
    try {
      // No cast is applied because readSignature returns Object. Callers cast the result to the
      // expected wrapper type.
      return ((CallSite)linked.get()).getTarget().invokeExact(target, index);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType readSignature() {
    Class<?>[] parameters = { StructureModifier.class, Integer.TYPE };
    return MethodType.methodType(Object.class, parameters);
  }
  
  /**
   * The Class argument is passed as-is to the linked target, which selects the modifier from it.
   */
  private static StructureModifier getModifierByType(PacketContainer target, Class type) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) try {
        linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierByTypeSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(9, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target, type);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType modifierByTypeSignature() {
    Class<?>[] parameters = { PacketContainer.class, Class.class };
    return MethodType.methodType(StructureModifier.class, parameters);
  }
  
  private static PacketContainer getHandleForRead(WrapperPlayServerTransaction target) {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) try {
        linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(10, null, error);
      }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * Takes no arguments and returns the Class that getAccepted uses to pick its modifier.
   */
  private static Class getBooleanClass() {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) try {
        linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(11, null, error);
      }
    try {
      return (Class)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType classSignature() {
    Class<?>[] parameters = {};
    return MethodType.methodType(Class.class, parameters);
  }
  
  private static short unboxShort(Short value) {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) try {
        linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxShortSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(12, null, error);
      }
    try {
      // The (short) cast gives invokeExact the primitive short return type that
      // unboxShortSignature declares.
      return (short)((CallSite)linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType unboxShortSignature() {
    Class<?>[] parameters = { Short.class };
    return MethodType.methodType(Short.TYPE, parameters);
  }
  
  private static Object readActionNumber(StructureModifier target, int index) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) try {
        linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(13, null, error);
      }
    try {
      return ((CallSite)linked.get()).getTarget().invokeExact(target, index);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static StructureModifier getModifierForShort(PacketContainer target) {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) try {
        linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(14, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleForShort(WrapperPlayServerTransaction target) {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) try {
        linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(15, null, error);
      }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * Used only by the no-argument constructor to build the new container, separately from the type
   * given to the superclass.
   */
  private static PacketType newPacketType() {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) try {
        linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(16, null, error);
      }
    try {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketType defaultPacketType() {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) try {
        linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(17, null, error);
      }
    try {
      return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * Takes the modifier for a freshly built packet, and its result is discarded by the constructor.
   */
  private static StructureModifier writeDefaults(StructureModifier target) {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) try {
        linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeDefaultsSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(18, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType writeDefaultsSignature() {
    Class<?>[] parameters = { StructureModifier.class };
    return MethodType.methodType(StructureModifier.class, parameters);
  }
  
  private static StructureModifier getModifierForInit(PacketContainer target) {
    Linkage linked = Linkage.cells.get(19);
    if (linked == null) try {
        linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(19, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleForInit(WrapperPlayServerTransaction target) {
    Linkage linked = Linkage.cells.get(20);
    if (linked == null) try {
        linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(20, null, error);
      }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * Linked with unboxIntSignature, (Integer)int, and reached only from getWindowId.
   */
  private static int unboxInt(Integer value) {
    Linkage linked = Linkage.cells.get(21);
    if (linked == null) try {
        linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(21, null, error);
      }
    try {
      return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType unboxIntSignature() {
    Class<?>[] parameters = { Integer.class };
    return MethodType.methodType(Integer.TYPE, parameters);
  }
  
  private static Object readWindowId(StructureModifier target, int index) {
    Linkage linked = Linkage.cells.get(22);
    if (linked == null) try {
        linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(22, null, error);
      }
    try {
      return ((CallSite)linked.get()).getTarget().invokeExact(target, index);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static StructureModifier getModifierForWindowId(PacketContainer target) {
    Linkage linked = Linkage.cells.get(23);
    if (linked == null) try {
        linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(23, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleForWindowId(WrapperPlayServerTransaction target) {
    Linkage linked = Linkage.cells.get(24);
    if (linked == null) try {
        linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(24, null, error);
      }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * The setAccepted write is linked in its own cell 25, independent of the write cells used by the
   * other setters.
   */
  private static StructureModifier writeAccepted(StructureModifier target, int index, Object value) {
    Linkage linked = Linkage.cells.get(25);
    if (linked == null) try {
        linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(25, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target, index, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static StructureModifier getModifierForSetAccepted(PacketContainer target, Class type) {
    Linkage linked = Linkage.cells.get(26);
    if (linked == null) try {
        linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierByTypeSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(26, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target, type);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleForSetAccepted(WrapperPlayServerTransaction target) {
    Linkage linked = Linkage.cells.get(27);
    if (linked == null) try {
        linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(27, null, error);
      }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * Kept separate from getBooleanClass, so setAccepted and getAccepted each have their own cached
   * link.
   */
  private static Class getBooleanClassForSet() {
    Linkage linked = Linkage.cells.get(28);
    if (linked == null) try {
        linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(28, null, error);
      }
    try {
      return (Class)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * The primitive boolean is boxed by the linked target before being passed as the Object value to
   * writeAccepted.
   */
  private static Boolean boxBoolean(boolean value) {
    Linkage linked = Linkage.cells.get(29);
    if (linked == null) try {
        linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(29, null, error);
      }
    try {
      return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType boxBooleanSignature() {
    Class<?>[] parameters = { Boolean.TYPE };
    return MethodType.methodType(Boolean.class, parameters);
  }
  
  /**
   * Receives the boxed Integer from boxInt as its Object value argument.
   */
  private static StructureModifier writeWindowId(StructureModifier target, int index, Object value) {
    Linkage linked = Linkage.cells.get(30);
    if (linked == null) try {
        linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(30, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target, index, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static StructureModifier getModifierForSetWindowId(PacketContainer target) {
    Linkage linked = Linkage.cells.get(31);
    if (linked == null) try {
        linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(31, null, error);
      }
    try {
      return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleForSetWindowId(WrapperPlayServerTransaction target) {
    Linkage linked = Linkage.cells.get(32);
    if (linked == null) try {
        linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(32, null, error);
      }
    try {
      return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  /**
   * The last cell, 33, which is the highest index the 34-slot cells array allows.
   */
  private static Integer boxInt(int value) {
    Linkage linked = Linkage.cells.get(33);
    if (linked == null) try {
        linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntSignature()), null);
      } catch (LinkageError error) { linked = Linkage.keep(33, null, error);
      }
    try {
      return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  
  private static MethodType boxIntSignature() {
    Class<?>[] parameters = { Integer.TYPE };
    return MethodType.methodType(Integer.class, parameters);
  }
  
  static
  {
    // The order is fixed: constants supply sizes and indices to the later steps, strings feed
    // names, and names and types must exist before loadPacketType triggers the first bootstrap
    // call.
    initConstants();
    initStrings();
    initLookupTables();
    // Linking here runs bootstrap during class initialization. A failure surfaces as an exception
    // from the initializer and leaves the class unusable.
    TYPE = loadPacketType();
  }
}
