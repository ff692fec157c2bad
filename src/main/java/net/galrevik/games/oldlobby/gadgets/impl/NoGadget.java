/*
 * A gadget whose use, set and unset forward their work to helpers that invoke members resolved at
 * run time rather than calling them directly. The static block builds three tables in order:
 * constants first, then strings indexed through constants, then memberDescriptors and fieldTypes
 * copied from strings. Each call helper asks the shared bootstrap method, itself looked up once,
 * for a call site, caches it in a fixed Linkage slot and invokes its target with an exact type.
 * The constructor also takes its icon through one of these cached sites, so the tables must be
 * filled before any instance exists, which class initialization ensures.
 */
package net.galrevik.games.oldlobby.gadgets.impl;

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

import net.galrevik.games.oldlobby.LobbyPlayer;
import net.galrevik.games.oldlobby.gadgets.Gadget;
import net.galrevik.xversions.XMaterial;

public class NoGadget extends Gadget {
  /**
   * Indexed by the call-site name parsed as an int in bootstrap; each entry splits on strings[2]
   * into holder class name, member name, a method descriptor or fieldTypes index, and a kind field
   * whose length picks the lookup.
   */
  private static String[] memberDescriptors;
  
  /**
   * Small ints used as indices and sizes; by the XOR arithmetic in initInts, constants[i] equals i
   * except constants[6] is 7 and constants[7] is 6.
   */
  private static int[] constants;
  
  /**
   * Ten decrypted strings: slots 0 and 1 go to the Gadget constructor, slot 2 is the descriptor
   * separator, slots 3 to 9 become memberDescriptors.
   */
  private static String[] strings;
  
  /**
   * Field types for descriptors of field kind, chosen by the index stored in the descriptor's
   * third part.
   */
  private static Class[] fieldTypes;
  
  static {
    // Order matters: initStrings and initMembers index through constants, and initMembers copies
    // entries of strings.
    initInts();
    initStrings();
    initMembers();
  }
  
  private static void initInts() {
    constants = new int[11];
    // Both XOR pairs give the same value, so this ANDs a value with its own complement and yields
    // 0.
    constants[0] = (0x41 ^ 0x5D) & (0x5F ^ 0x43 ^ 0xFFFFFFFF);
    constants[1] = " ".length();
    constants[2] = "  ".length();
    constants[3] = "   ".length();
    constants[4] = 0x86 ^ 0x82;
    constants[5] = 0x3E ^ 0x3B;
    // 0xB1^0xA5 is 0x14 and 0xB0^0xA3 is 0x13, so the result is 7, the size of memberDescriptors.
    constants[6] = 0xB1 ^ 0xA5 ^ 0xB0 ^ 0xA3;
    constants[7] = 0xB3 ^ 0xB5;
    constants[8] = 0x92 ^ 0x9A;
    constants[9] = 0xA ^ 0x11 ^ 0x25 ^ 0x37;
    constants[10] = 0xD ^ 0x7;
  }
  
  /**
   * Hashes the key, keeps the first 8 bytes (constants[8]) as a DES key, then Base64-decodes and
   * decrypts the text as UTF-8; any exception is printed and null is returned.
   */
  private static String decryptDes(String obj, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(
          Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), 
          "DES");
      Cipher des = Cipher.getInstance("DES");
      // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
      des.init(constants[2], keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  private static void initStrings() {
    // Size 10 (constants[10]); slots 0 to 9 are all filled below, with slots 6 and 7 written
    // through the swapped constants[7] and constants[6].
    strings = new String[constants[10]];
    strings[constants[0]] = decryptStringPlain("", "");
    strings[constants[1]] = decryptDes("", "");
    strings[constants[2]] = decryptDes("", "");
    strings[constants[3]] = decryptStringPlain("", 
        "");
    strings[constants[4]] = decryptStringPlain("", 
        "");
    strings[constants[5]] = decryptXor("", "");
    strings[constants[7]] = decryptXor("", "");
    strings[constants[6]] = decryptStringPlain("", "");
    strings[constants[8]] = decryptXor("", "");
    strings[constants[9]] = decryptStringPlain("", "");
  }
  
  private static void initMembers() {
    // Seven slots; for example slot 5 takes strings[3] and slot 0 takes strings[9], so descriptor
    // index n maps to a fixed string slot.
    memberDescriptors = new String[constants[6]];
    memberDescriptors[constants[5]] = strings[constants[3]];
    memberDescriptors[constants[2]] = strings[constants[4]];
    memberDescriptors[constants[1]] = strings[constants[5]];
    memberDescriptors[constants[7]] = strings[constants[7]];
    memberDescriptors[constants[4]] = strings[constants[6]];
    memberDescriptors[constants[3]] = strings[constants[8]];
    memberDescriptors[constants[0]] = strings[constants[9]];
    // One entry, so a field descriptor must name index 0 to resolve as XMaterial.
    fieldTypes = new Class[constants[1]];
    fieldTypes[constants[0]] = XMaterial.class;
  }

  @Override
  public void use(LobbyPlayer lp) {
    // Links slot 0 on first use and calls its (LobbyPlayer)void target.
    callUse(lp);
  }
  
  /**
   * Unlike decryptDes, the full digest becomes the key, and the cipher and key algorithm names
   * come from the literals given here; failures print and return null.
   */
  private static String decryptStringPlain(String message, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher des = Cipher.getInstance("");
      des.init(constants[2], keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }

  @Override
  public void unset(LobbyPlayer lp) {
    // The gadget argument comes from the slot 3 site, which is resolved before the slot 2 call
    // runs.
    callUnset(lp, fetchUnsetGadget());
  }

  @Override
  public void set(LobbyPlayer lp) {
    // Runs three linked calls in a fixed order: the gadget from the slot 5 site goes with lp to
    // slot 4, then lp and this go to slot 6, then this and lp to slot 7.
    callSetFirst(callGetGadget(lp), lp);
    callSetSecond(lp, this);
    callSetThird(this, lp);
  }

  // Resolves a member from its encoded descriptor; the descriptor length selects method, getter or setter lookup.
  private static CallSite bootstrap(MethodHandles.Lookup l, String name, MethodType type)
      throws IllegalAccessException, NoSuchMethodException {
    try {
      // String.split treats strings[2] as a regular expression.
      String[] data = memberDescriptors[Integer.parseInt(name)].split(strings[constants[2]]);
      Class<?> holder = Class.forName(data[constants[0]]);
      String memberName = data[constants[1]];
      MethodHandle methodHandle = null;
      // The kind field's length selects the lookup: 2 is a virtual method, under 2 a static
      // method, 3 a getter, 4 a static getter, 5 a setter, anything longer a static setter; for
      // example length 4 reaches findStaticGetter.
      int descriptorLength = data[constants[3]].length();
      if (descriptorLength <= constants[2]) {
        // The method type is parsed with this class's loader so it can name classes visible to it.
        MethodType methodType = MethodType.fromMethodDescriptorString(data[constants[2]], NoGadget.class.getClassLoader());
        if (descriptorLength == constants[2]) {
          methodHandle = l.findVirtual(holder, memberName, methodType);
        } else {
          methodHandle = l.findStatic(holder, memberName, methodType);
        } 
      } else {
        Class<?> type2 = fieldTypes[Integer.parseInt(data[constants[2]])];
        if (descriptorLength == constants[3]) {
          methodHandle = l.findGetter(holder, memberName, type2);
        } else if (descriptorLength == constants[4]) {
          methodHandle = l.findStaticGetter(holder, memberName, type2);
        } else if (descriptorLength == constants[5]) {
          methodHandle = l.findSetter(holder, memberName, type2);
        } else {
          methodHandle = l.findStaticSetter(holder, memberName, type2);
        } 
      } 
      // A ConstantCallSite fixes the target; the null returned on failure is turned by
      // Linkage.site into a BootstrapMethodError.
      return new ConstantCallSite(methodHandle);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  private static String decryptXor(String obj, String key) {
    // Exceptions are not caught here, so invalid Base64 propagates out of the static initializer.
    obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyIndex = constants[0];
    char[] charArray = obj.toCharArray();
    int length = charArray.length;
    int index = constants[0];
    while (index < length) {
      char c = charArray[index];
      // The key repeats cyclically; with a 3-char key, char 4 is XORed with key char 4 % 3 = 1.
      sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
      keyIndex++;
      index++;
    } 
    return String.valueOf(sb);
  }
  
  public NoGadget() {
    // Name and text come from strings slots 0 and 1, the icon from the slot 8 site, and the array
    // has length constants[0], which is 0.
    super(strings[constants[0]], constants[0], strings[constants[1]], fetchIcon(), new String[constants[0]]);
  }

  private static void callUse(LobbyPlayer lp) {
    // The slot is read first so only the first calls pay for linkage; a cached failure is rethrown
    // by get on every later call.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", useType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(lp);
    } catch (Throwable t) {
      // Throwables from the target leave unwrapped, including checked ones, through pass.
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Resolved once and shared by every other slot as the handle that builds their call sites.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(NoGadget.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        // Reflective failures are turned into the matching LinkageError so they can be cached like
        // the others.
        linked = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] pTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
    // Must match bootstrap's (Lookup, String, MethodType)CallSite signature for findStatic to
    // succeed.
    return MethodType.methodType(CallSite.class, pTypes);
  }
 
  private static MethodType useType() {
    Class<?>[] pTypes = { LobbyPlayer.class };
    return MethodType.methodType(void.class, pTypes);
  }

  private static void callUnset(LobbyPlayer lp, Gadget gadget) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGadgetType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(lp, gadget);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType playerGadgetType() {
    Class<?>[] pTypes = { LobbyPlayer.class, Gadget.class };
    return MethodType.methodType(void.class, pTypes);
  }

  private static Gadget fetchUnsetGadget() {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gadgetType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    try {
      // invokeExact needs the cast to Gadget so the call's type matches the target's ()Gadget type
      // exactly.
      return (Gadget)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType gadgetType() {
    Class<?>[] pTypes = {};
    return MethodType.methodType(Gadget.class, pTypes);
  }
  
  private static void callSetFirst(Gadget arg1, LobbyPlayer arg2) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setFirstType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(4, null, e);
      } 
    } 
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(arg1, arg2);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  private static MethodType setFirstType() { Class<?>[] pTypes = { Gadget.class, LobbyPlayer.class };
    return MethodType.methodType(void.class, pTypes); }

  private static Gadget callGetGadget(LobbyPlayer lp) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getGadgetForType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(5, null, e);
      } 
    } 
    try {
      return (Gadget)((CallSite)linked.get()).getTarget().invokeExact(lp);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }

  private static MethodType getGadgetForType() { Class<?>[] pTypes = { LobbyPlayer.class };
    return MethodType.methodType(Gadget.class, pTypes); }
  
  private static void callSetSecond(LobbyPlayer lp, Gadget gadget) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGadgetType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(6, null, e);
      } 
    } 
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(lp, gadget);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }

  private static void callSetThird(NoGadget arg1, LobbyPlayer arg2) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setThirdType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(7, null, e);
      } 
    } 
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(arg1, arg2);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  private static MethodType setThirdType() { Class<?>[] pTypes = { NoGadget.class, LobbyPlayer.class };
    return MethodType.methodType(void.class, pTypes); }

  private static XMaterial fetchIcon() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iconType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(8, null, e);
      } 
    } 
    try {
      // Runs while NoGadget is being constructed, so a linkage failure here makes the constructor
      // throw.
      return (XMaterial)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }

  private static MethodType iconType() {
    Class<?>[] pTypes = {};
    return MethodType.methodType(XMaterial.class, pTypes);
  }
  
  // Caches each lazily linked call site (or its linkage error) in a fixed slot.
  private static final class Linkage {
    /**
     * Nine slots, one per call helper: 0 use, 1 bootstrap handle, 2 unset, 3 unset gadget, 4 to 7
     * set, 8 icon.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
    
    /**
     * Holds a CallSite or the bootstrap MethodHandle; unused when error is set.
     */
    final Object value;
    
    final LinkageError error;
    
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static Linkage keep(int index, Object value, LinkageError error) {
      // Only the first Linkage stored in a slot survives, so threads racing to link all get back
      // the same stored entry.
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }
    
    Object get() {
      // A failed linkage keeps failing with the same error instead of retrying.
      if (this.error != null)
        throw this.error; 
      return this.value;
    }
    
    static Object site(final MethodHandle handler, final Object... args) {
      try {
        // args are the lookup, the name and the expected MethodType, in the order bootstrap
        // receives them.
        Object result = handler.invokeWithArguments(args);
        if (!(result instanceof CallSite))
          throw new ClassCastException(); 
        // Rejects a site whose target type differs from args[2], so the later invokeExact sees the
        // type it expects.
        if (!((CallSite)result).getTarget().type().equals(args[2]))
          throw new WrongMethodTypeException(); 
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        // Errors pass through unchanged; any other throwable, including the ClassCastException for
        // a missing site, becomes a BootstrapMethodError.
        throw new BootstrapMethodError(t);
      } 
    }
    
    static Object constant(final MethodHandle handler, final Object... args) {
      try {
        if (handler.type().parameterCount() < 2 || handler.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        return MethodHandles.identity((Class<?>)args[2]).invoke(handler.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      } 
    }
    
    static LinkageError failure(ReflectiveOperationException e) {
      // A LinkageError cause is reused as is; otherwise the error type follows the exception, with
      // IncompatibleClassChangeError for any kind not listed.
      if (e.getCause() instanceof LinkageError)
        return (LinkageError)e.getCause(); 
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException)
        error = new IllegalAccessError(e.getMessage()); 
      if (e instanceof NoSuchMethodException)
        error = new NoSuchMethodError(e.getMessage()); 
      if (e instanceof NoSuchFieldException)
        error = new NoSuchFieldError(e.getMessage()); 
      // Chains the original cause when there is one, else the reflective exception itself.
      error.initCause((e.getCause() == null) ? (Throwable)e : e.getCause());
      return error;
    }
    
    // Rethrows any throwable without wrapping it.
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The cast to T is erased, so even a checked throwable is thrown without being declared;
      // callers write throw pass(t) so the compiler sees the branch end.
      throw (T)thrown;
    }
  }
}
