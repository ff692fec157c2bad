package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedAttribute;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class WrapperPlayServerUpdateAttributes extends AbstractPacket {
  public static final PacketType TYPE;

  private static PacketType lookupPacketType() {
    try {
      return (PacketType) link(0, packetTypeType()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  public WrapperPlayServerUpdateAttributes() {
    super(new PacketContainer(packetTypeForNew()), packetTypeForDefault());
    getDefaultModifier(getContainerModifier(getHandleForDefault(this)));
  }

  public WrapperPlayServerUpdateAttributes(PacketContainer packet) {
    super(packet, packetTypeForHandle());
  }

  public int getEntityID() {
    return unboxInt((Integer)readField3(getEntityIdModifier(getHandleOfId(this)), INTS[0]));
  }

  public void setEntityID(int value) {
    writeField1(getModifier(getHandle(this)), INTS[0], boxInt(value));
  }

  public List<WrappedAttribute> getAttributes() {
    return (List<WrappedAttribute>) readField2(getAttributesModifierFrom(getHandleOfAttributes(this)), INTS[0]);
  }

  public void setAttributes(List<WrappedAttribute> value) {
    writeField0(getAttributesModifier(getHandleForAttributes(this)), INTS[0], value);
  }

  public Entity getEntity(PacketEvent event) {
    return getEntityInWorld(this, getWorld(getPlayer(event)));
  }

  public Entity getEntity(World world) {
    return (Entity)readField(getEntityModifier(getHandleOf(this), world), INTS[0]);
  }
  
  private static int[] INTS;

  /**
   * Fills the table of integer constants used throughout this class.
   */
  private static void initInts() {
    INTS = new int[17];
    INTS[0] = (0x4e ^ 0x2f) & ~(0xce ^ 0xaf);
    INTS[1] = "\u0001".length();
    INTS[2] = "   ".length();
    INTS[3] = "  ".length();
    INTS[4] = 0x74 ^ 0x70;
    INTS[5] = 0xc5 ^ 0xc0;
    INTS[6] = 0xd0 ^ 0x93 ^ (0x1d ^ 0x51);
    INTS[7] = 0x65 ^ 0x68;
    INTS[8] = 46 + 81 - 108 + 142 ^ 167 + 78 - 78 + 2;
    INTS[9] = 0x46 ^ 0x2c ^ (0x74 ^ 0x10);
    INTS[10] = 0x50 ^ 0x3a ^ (0x12 ^ 0x7e);
    INTS[11] = 0x7f ^ 0x73;
    INTS[12] = 78 + 19 - -21 + 30 ^ 135 + 9 - 117 + 120;
    INTS[13] = 0xde ^ 0xa5 ^ (0x37 ^ 0x45);
    INTS[14] = 0x25 ^ 0x2f;
    INTS[15] = (0xa ^ 0x1) & -1;
    INTS[16] = 0x7b ^ 0x6b ^ (0x1b ^ 0x55) & ~(0xdc ^ 0x92);
  }

  private static String[] STRINGS;

  /**
   * Decrypts the encoded string constants.
   */
  private static void initStrings() {
    STRINGS = new String[INTS[16]];
    STRINGS[INTS[0]] = decryptDes("", "");
    STRINGS[INTS[1]] = decryptDes("", "");
    STRINGS[INTS[3]] = decryptXor("", "");
    STRINGS[INTS[2]] = decryptDigestDes("", "");
    STRINGS[INTS[4]] = decryptDes("", "");
    STRINGS[INTS[5]] = decryptDigestDes("", "");
    STRINGS[INTS[10]] = decryptDes("", "");
    STRINGS[INTS[12]] = decryptDes("", "");
    STRINGS[INTS[8]] = decryptXor("", "");
    STRINGS[INTS[13]] = decryptXor("", "");
    STRINGS[INTS[14]] = decryptDes("", "");
    STRINGS[INTS[15]] = decryptDes("", "");
    STRINGS[INTS[11]] = decryptDes("", "");
    STRINGS[INTS[7]] = decryptXor("", "");
    STRINGS[INTS[9]] = decryptDigestDes("", "");
    STRINGS[INTS[6]] = decryptXor("", "");
  }

  private static Class[] CLASSES;

  /**
   * Builds the member descriptors and field types used by the call site bootstrap.
   */
  private static void initNames() {
    NAMES = new String[INTS[6]];
    NAMES[INTS[7]] = STRINGS[INTS[1]];
    NAMES[INTS[8]] = STRINGS[INTS[3]];
    NAMES[INTS[0]] = STRINGS[INTS[2]];
    NAMES[INTS[9]] = STRINGS[INTS[4]];
    NAMES[INTS[4]] = STRINGS[INTS[5]];
    NAMES[INTS[2]] = STRINGS[INTS[10]];
    NAMES[INTS[11]] = STRINGS[INTS[12]];
    NAMES[INTS[13]] = STRINGS[INTS[8]];
    NAMES[INTS[12]] = STRINGS[INTS[13]];
    NAMES[INTS[1]] = STRINGS[INTS[14]];
    NAMES[INTS[15]] = STRINGS[INTS[15]];
    NAMES[INTS[10]] = STRINGS[INTS[11]];
    NAMES[INTS[5]] = STRINGS[INTS[7]];
    NAMES[INTS[14]] = STRINGS[INTS[9]];
    NAMES[INTS[3]] = STRINGS[INTS[6]];
    CLASSES = new Class[INTS[3]];
    CLASSES[INTS[1]] = PacketContainer.class;
    CLASSES[INTS[0]] = PacketType.class;
  }
  private static String[] NAMES;

  /**
   * Resolves a method or field handle from the descriptor stored under the given index.
   */
  private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
    try {
      final String[] split = WrapperPlayServerUpdateAttributes.NAMES[Integer.parseInt(s)].split(WrapperPlayServerUpdateAttributes.STRINGS[WrapperPlayServerUpdateAttributes.INTS[0]]);
      final Class<?> forName = Class.forName(split[WrapperPlayServerUpdateAttributes.INTS[0]]);
      final String s2 = split[WrapperPlayServerUpdateAttributes.INTS[1]];
      MethodHandle methodHandle = null;
      final int length;
      if ((length = split[WrapperPlayServerUpdateAttributes.INTS[2]].length()) <= WrapperPlayServerUpdateAttributes.INTS[3]) {
    	  final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[WrapperPlayServerUpdateAttributes.INTS[3]], WrapperPlayServerUpdateAttributes.class.getClassLoader());
    	  if (length == WrapperPlayServerUpdateAttributes.INTS[3]) {
    		  methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
    	  }
    	  else {
    		  methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
    	  }
      }
      else {
    	  final Class typeLookup = WrapperPlayServerUpdateAttributes.CLASSES[Integer.parseInt(split[WrapperPlayServerUpdateAttributes.INTS[3]])];
    	  if (length == WrapperPlayServerUpdateAttributes.INTS[2]) {
    		  methodHandle = lookup.findGetter(forName, s2, typeLookup);
    	  }
    	  else if (length == WrapperPlayServerUpdateAttributes.INTS[4]) {
    		  methodHandle = lookup.findStaticGetter(forName, s2, typeLookup);
    	  }
    	  else if (length == WrapperPlayServerUpdateAttributes.INTS[5]) {
    		  methodHandle = lookup.findSetter(forName, s2, typeLookup);
    	  }
    	  else {
    		  methodHandle = lookup.findStaticSetter(forName, s2, typeLookup);
    	  }
      }
      return new ConstantCallSite(methodHandle);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * String Decryption method
   */
  private static String decryptDes(String obj, String key) {
    try {
      SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      final Cipher instance = Cipher.getInstance("");
      instance.init(INTS[3], secretKey);
      return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * String Decryption method
   */
  private static String decryptDigestDes(String obj, String key) {
    try {
      SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), INTS[8]), "DES");
      final Cipher instance = Cipher.getInstance("DES");
      instance.init(INTS[3], secretKey);
      return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * String Decryption method
   */
  private static String decryptXor(String obj, String key) {
    obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    final StringBuilder decrypted = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyIndex = INTS[0];
    for (char c : obj.toCharArray()) {
      decrypted.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
      keyIndex++;
    }
    return String.valueOf(decrypted);
  }

  private static MethodType handleType() {
      return MethodType.methodType(PacketContainer.class, new Class[] { WrapperPlayServerUpdateAttributes.class });
  }
  
  private static Integer boxInt(final int value) {
    try {
      return (Integer) link(5, boxIntType()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static Object readField(final StructureModifier structureModifier, final int index) {
    try {
      return (Object) link(6, readType()).getTarget().invokeExact(structureModifier, index);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static MethodType containerWorldModifierType() {
    final Class<?>[] array = new Class[INTS[3]];
    array[INTS[0]] = PacketContainer.class;
    array[INTS[1]] = World.class;
    return MethodType.methodType(StructureModifier.class, array);
  }
  
  private static PacketType packetTypeForNew() {
    try {
      return (PacketType) link(12, packetTypeType()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static PacketType packetTypeForDefault() {
    try {
      return (PacketType) link(13, packetTypeType()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static StructureModifier getDefaultModifier(final StructureModifier structureModifier) {
    try {
      return (StructureModifier) link(14, modifierType()).getTarget().invokeExact(structureModifier);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static StructureModifier getContainerModifier(final PacketContainer packetContainer) {
    try {
      return (StructureModifier) link(15, containerModifierType()).getTarget().invokeExact(packetContainer);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleForDefault(final WrapperPlayServerUpdateAttributes wrapper) {
    try {
      return (PacketContainer) link(16, handleType()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static int unboxInt(final Integer n) {
    try {
      return (int) link(17, unboxIntType()).getTarget().invokeExact(n);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static Object readField3(final StructureModifier structureModifier, final int index) {
    try {
      return (Object) link(18, readType()).getTarget().invokeExact(structureModifier, index);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static StructureModifier getEntityIdModifier(final PacketContainer packetContainer) {
    try {
      return (StructureModifier) link(19, containerModifierType()).getTarget().invokeExact(packetContainer);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleOfId(final WrapperPlayServerUpdateAttributes wrapper) {
    try {
      return (PacketContainer) link(20, handleType()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static StructureModifier writeField0(final StructureModifier structureModifier, final int index, final Object o) {
    try {
      return (StructureModifier) link(21, writeType()).getTarget().invokeExact(structureModifier, index, o);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static StructureModifier getAttributesModifier(final PacketContainer packetContainer) {
    try {
      return (StructureModifier) link(22, containerModifierType()).getTarget().invokeExact(packetContainer);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleForAttributes(final WrapperPlayServerUpdateAttributes wrapper) {
    try {
      return (PacketContainer) link(23, handleType()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static Object readField2(final StructureModifier structureModifier, final int n) {
    try {
      return (Object) link(24, readType()).getTarget().invokeExact(structureModifier, n);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static StructureModifier getAttributesModifierFrom(final PacketContainer packetContainer) {
    try {
      return (StructureModifier) link(25, containerModifierType()).getTarget().invokeExact(packetContainer);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleOfAttributes(final WrapperPlayServerUpdateAttributes wrapper) {
    try {
      return (PacketContainer) link(26, handleType()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static StructureModifier getModifier(final PacketContainer packetContainer) {
    try {
      return (StructureModifier) link(3, containerModifierType()).getTarget().invokeExact(packetContainer);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandle(final WrapperPlayServerUpdateAttributes wrapper) {
    try {
      return (PacketContainer) link(4, handleType()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static StructureModifier getEntityModifier(final PacketContainer packetContainer, final World world) {
    try {
      return (StructureModifier) link(7, containerWorldModifierType()).getTarget().invokeExact(packetContainer, world);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static PacketType packetTypeForHandle() {
    try {
      return (PacketType) link(27, packetTypeType()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static MethodType unboxIntType() {
    final Class<?>[] array = new Class[INTS[1]];
    array[INTS[0]] = Integer.class;
    return MethodType.methodType(Integer.TYPE, array);
  }
  
  private static MethodType containerModifierType() {
    final Class<?>[] array = new Class[INTS[1]];
    array[INTS[0]] = PacketContainer.class;
    return MethodType.methodType(StructureModifier.class, array);
  }
  
  private static StructureModifier writeField1(final StructureModifier structureModifier, final int index, final Object o) {
    try {
      return (StructureModifier) link(2, writeType()).getTarget().invokeExact(structureModifier, index, o);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static MethodType entityType() {
    final Class<?>[] array = new Class[INTS[3]];
    array[INTS[0]] = WrapperPlayServerUpdateAttributes.class;
    array[INTS[1]] = World.class;
    return MethodType.methodType(Entity.class, array);
  }
  
  private static MethodType worldType() {
    final Class<?>[] array = new Class[INTS[1]];
    array[INTS[0]] = Player.class;
    return MethodType.methodType(World.class, array);
  }
  
  private static Entity getEntityInWorld(final WrapperPlayServerUpdateAttributes wrapperPlayServerUpdateAttributes, final World world) {
    try {
      return (Entity) link(9, entityType()).getTarget().invokeExact(wrapperPlayServerUpdateAttributes, world);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static MethodType playerType() {
    final Class<?>[] array = new Class[INTS[1]];
    array[INTS[0]] = PacketEvent.class;
    return MethodType.methodType(Player.class, array);
  }
  
  private static MethodType modifierType() {
    final Class<?>[] array = new Class[INTS[1]];
    array[INTS[0]] = StructureModifier.class;
    return MethodType.methodType(StructureModifier.class, array);
  }
  
  private static Player getPlayer(final PacketEvent packetEvent) {
    try {
      return (Player) link(11, playerType()).getTarget().invokeExact(packetEvent);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static MethodType boxIntType() {
    final Class<?>[] array = new Class[INTS[1]];
    array[INTS[0]] = Integer.TYPE;
    return MethodType.methodType(Integer.class, array);
  }
  
  private static World getWorld(final Player player) {
    try {
      return (World) link(10, worldType()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static PacketContainer getHandleOf(final WrapperPlayServerUpdateAttributes wrapper) {
    try {
      return (PacketContainer) link(8, handleType()).getTarget().invokeExact(wrapper);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }
  
  private static MethodType bootstrapType() {
      final Class<?>[] ptypes = new Class[3];
      ptypes[0] = MethodHandles.Lookup.class;
      ptypes[1] = String.class;
      ptypes[2] = MethodType.class;
	return MethodType.methodType(CallSite.class, ptypes);
  }
  
  private static MethodType writeType() {
    final Class<?>[] array = new Class[INTS[2]];
    array[INTS[0]] = StructureModifier.class;
    array[INTS[1]] = Integer.TYPE;
    array[INTS[3]] = Object.class;
    return MethodType.methodType(StructureModifier.class, array);
  }
  
  private static MethodType packetTypeType() {
    final Class<?>[] array = new Class[INTS[0]];
    return MethodType.methodType(PacketType.class, array);
  }
  
  private static MethodType readType() {
    final Class<?>[] array = new Class[INTS[3]];
    array[INTS[0]] = StructureModifier.class;
    array[INTS[1]] = Integer.TYPE;
    return MethodType.methodType(Object.class, array);
  }
  
  /**
   * Caches a linked call site (or the error raised while linking it) per slot.
   */
  private static final class CallSiteLinkage
  {
    static final AtomicReferenceArray<CallSiteLinkage> cells;
    final Object value;
    final LinkageError error;
    
    CallSiteLinkage(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
      cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
      return cells.get(n);
    }
    
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }
    
    static Object link(final MethodHandle handle, final Object... arguments) {
      try {
        final Object invokeWithArguments = handle.invokeWithArguments(arguments);
        if (!(invokeWithArguments instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[INTS[3]])) {
          throw new WrongMethodTypeException();
        }
        return invokeWithArguments;
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }
    
    static Object constant(final MethodHandle bootstrap, final Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < INTS[3] || bootstrap.type().parameterType(INTS[0]) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class)arguments[INTS[3]]).invoke(bootstrap.invokeWithArguments(arguments));
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }
    
    static LinkageError failure(final ReflectiveOperationException ex) {
      if (ex.getCause() instanceof LinkageError) {
        return (LinkageError)ex.getCause();
      }
      Object o = new IncompatibleClassChangeError(ex.getMessage());
      if (ex instanceof IllegalAccessException) {
        o = new IllegalAccessError(ex.getMessage());
      }
      if (ex instanceof NoSuchMethodException) {
        o = new NoSuchMethodError(ex.getMessage());
      }
      if (ex instanceof NoSuchFieldException) {
        o = new NoSuchFieldError(ex.getMessage());
      }
      ((LinkageError)o).initCause((ex.getCause() == null) ? ex : ex.getCause());
      return (LinkageError)o;
    }
    
    // Rethrows any throwable without declaring it.
    static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
      throw (T) thrown;
    }
    
    static {
      cells = new AtomicReferenceArray<CallSiteLinkage>(28);
    }
  }
  
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage keep = CallSiteLinkage.cells.get(WrapperPlayServerUpdateAttributes.INTS[1]);
    if (keep == null) {
      try {
        keep = CallSiteLinkage.keep(WrapperPlayServerUpdateAttributes.INTS[1], MethodHandles.lookup().findStatic((Class)WrapperPlayServerUpdateAttributes.class, "", bootstrapType()), (LinkageError)null);
      }
      catch (ReflectiveOperationException ex) {
        keep = CallSiteLinkage.keep(WrapperPlayServerUpdateAttributes.INTS[1], null, CallSiteLinkage.failure(ex));
      }
      catch (LinkageError linkageError) {
        keep = CallSiteLinkage.keep(WrapperPlayServerUpdateAttributes.INTS[1], null, linkageError);
      }
    }
    return (MethodHandle)keep.get();
  }
  
  /**
   * Returns the call site cached in the given slot, linking it through the bootstrap on first use.
   */
  private static CallSite link(final int cell, final MethodType methodType) {
    CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(cell);
    if (callSiteLinkage == null) {
      try {
        callSiteLinkage = CallSiteLinkage.keep(cell, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType), null);
      }
      catch (LinkageError linkageError) {
        callSiteLinkage = CallSiteLinkage.keep(cell, null, linkageError);
      }
    }
    return (CallSite)callSiteLinkage.get();
  }
  
  static {
    initInts();
    initStrings();
    initNames();
    TYPE = lookupPacketType();
  }
  

}
