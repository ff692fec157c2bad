/*
 * Runs a repeating Bukkit task that, on each run, builds a direction vector from two angles and a
 * height and passes it to a ParticleDisplay once per point. The run body reads and writes the
 * task's state, and makes its math and vector calls, through small static wrappers; each wrapper
 * resolves a MethodHandle on first use and reuses it afterwards. A wrapper asks the bootstrap
 * method for a ConstantCallSite, and bootstrap picks the target member from the memberTable entry
 * that the call-site name selects. The static initializer fills the ints first, then the strings,
 * then the members and classes, and every lookup depends on that order having completed.
 * Linkage.cells caches each wrapper's resolved site or resolution error, so a failure is rethrown
 * on later calls instead of being retried.
 */
package net.galrevik.xversions.particles;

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
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Holds the values captured at construction in the final val$ fields, and keeps vein and theta as
 * the state that carries from one run to the next.
 */
class XParticle$16 extends BukkitRunnable {
  /**
   * Field types that bootstrap uses for getter and setter lookups, indexed by the number stored in
   * a field entry; filled at the end of initMemberTable.
   */
  private static Class[] classTable;
  
  /**
   * Index constants read throughout the class; they must exist before anything else, because the
   * sizes and slots of the other tables come from them.
   */
  private static int[] intTable;
  
  /**
   * Decoded strings; bootstrap splits member entries on the one at intTable[0], and the others are
   * copied into memberTable.
   */
  private static String[] stringTable;
  
  /**
   * Member entries indexed by the integer in a call-site name; each holds a class name, a member
   * name, a descriptor or classTable index, and a part whose length picks the lookup kind.
   */
  private static String[] memberTable;
  
  // Keeps each resolved call site, or the error from resolving it, in a fixed cell.
  private static final class Linkage {
    /**
     * One cell per wrapper method, 36 in all, matching the fixed indices 0 to 35 used below; cell
     * 1 holds the bootstrap MethodHandle itself rather than a CallSite.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(36);
    
    /**
     * The resolved CallSite or MethodHandle, or null when resolution failed.
     */
    final Object value;
    
    /**
     * Set when resolution failed; get then rethrows it instead of returning value.
     */
    final LinkageError error;
    
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    /**
     * compareAndSet stores only into an empty cell. If two threads resolve the same cell at once,
     * the first result wins and both get it back from the re-read, and the later value is dropped.
     */
    static Linkage keep(int idx, Object value, LinkageError error) {
      cells.compareAndSet(idx, null, new Linkage(value, error));
      return cells.get(idx);
    }
    
    /**
     * Rethrows the same cached error object on every call, so a failed resolution is never
     * attempted again.
     */
    Object get() {
      if (this.error != null)
        throw this.error; 
      return this.value;
    }
    
    /**
     * args are the lookup, the call-site name and the expected MethodType, in that order, so
     * args[2] is the type the wrapper will later use with invokeExact.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        // invokeWithArguments spreads args over the bootstrap's parameters; a null result fails
        // the instanceof check and ends up as a ClassCastException wrapped below.
        Object ret = bootstrap.invokeWithArguments(args);
        if (!(ret instanceof CallSite))
          throw new ClassCastException(); 
        CallSite cs = (CallSite)ret;

        // The target's type must equal the requested type exactly; a mismatch is reported here at
        // link time rather than at the wrapper's invokeExact.
        if (!cs.getTarget().type().equals(args[2]))
          throw new WrongMethodTypeException(); 
        return ret;
      } catch (Error err) {
        throw err;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      } 
    }
    
    /**
     * Treats the bootstrap result as a constant value instead of a CallSite; the bootstrap must
     * take at least two parameters, with a Lookup first.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        // args[2] is a Class here. An identity handle of that type, called through invoke, which
        // adapts types, casts a reference result or unboxes a primitive one to that class.
        MethodHandle identity = MethodHandles.identity((Class)args[2]);
        return identity.invoke(bootstrap.invokeWithArguments(args));
      } catch (Error err) {
        throw err;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      } 
    }
    
    /**
     * Turns a reflective lookup failure into the matching LinkageError subtype so that cells cache
     * one error type; for example, a NoSuchMethodException becomes a NoSuchMethodError with the
     * same message.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
      LinkageError error;
      // An exception that already wraps a LinkageError yields that error unchanged.
      if (cause.getCause() instanceof LinkageError)
        return (LinkageError)cause.getCause(); 
      if (cause instanceof IllegalAccessException) {
        error = new IllegalAccessError(cause.getMessage());
      } else if (cause instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(cause.getMessage());
      } else if (cause instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(cause.getMessage());
      } else {
        error = new IncompatibleClassChangeError(cause.getMessage());
      } 
      // The new error keeps the wrapped cause when there is one, and otherwise the reflective
      // exception itself.
      error.initCause((cause.getCause() == null) ? cause : cause.getCause());
      return error;
    }
    
    /**
     * Rethrows any throwable, checked or not, without declaring it, because the cast to T is
     * erased and nothing wraps it. The RuntimeException return type lets callers write throw
     * Linkage.pass(t), although the method never returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T)t;
    }
  }
  
  static {
    // Order matters: the string and member tables index through intTable, and memberTable copies
    // from stringTable.
    initIntTable();
    initStringTable();
    initMemberTable();
  }
  
  /**
   * Final copies of constructor arguments, each assigned once before initVein and initTheta run.
   */
  public final ThreadLocalRandom val$random;
  
  public final double val$neuron;
  
  public final double val$spikeLength;
  
  public final double val$spikeAngle;
  
  public final double val$pointsRate;
  
  public final double val$coreRadius;
  
  public final double val$rateDiv;
  
  public final int val$speed;
  
  public final int val$points;
  
  public final boolean val$prototype;
  
  public final ParticleDisplay val$display;
  
  /**
   * Mutable state that persists between runs; the constructor passes 0.0 to initVein for it.
   */
  public double vein;
  
  /**
   * Mutable angle state; the constructor passes 0.0 to initTheta, and run compares a theta read
   * against 2π.
   */
  public double theta;
  
  /**
   * Hashes the key, keeps the first intTable[7] digest bytes as a DES key, decrypts the
   * Base64-decoded data, and returns the result as UTF-8 text.
   */
  private static String decryptDes(String data, String key) {
    try {
      MessageDigest md = MessageDigest.getInstance("");
      byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
      SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyBytes, intTable[7]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      // intTable[3] is 2, the value that Cipher defines for DECRYPT_MODE.
      cipher.init(intTable[3], secretKey);      
      byte[] encryptedBytes = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
      byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
      return new String(decryptedBytes, StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Same steps as decryptDes, except that the whole digest serves as the key with no truncation.
   */
  private static String decryptDesPlain(String data, String key) {
    try {
      MessageDigest md = MessageDigest.getInstance("");
      byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
      SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(intTable[3], secretKey);
      byte[] encryptedBytes = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
      byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
      return new String(decryptedBytes, StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Base64-decodes data into UTF-8 text, then XORs each character with a key character, stepping
   * through the key cyclically with j counting from intTable[0]. With j starting at 0 and a
   * 3-character key, the fourth character reuses the first key character.
   */
  private static String decryptXorBase64(String data, String key) {
    data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder builder = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int j = intTable[0];
    for (char c : data.toCharArray()) {
      // The XOR result is cast back to char, so each output character stays within 16 bits.
      builder.append((char)(c ^ keyChars[j % keyChars.length]));
      j++;
    } 
    return String.valueOf(builder);
  }
  
  // The length of the third entry part selects which kind of member handle is looked up.
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
    try {
      // The call-site name is parsed as a decimal index into memberTable; a name that is not a
      // number throws NumberFormatException, which the catch below handles.
      String[] entry = memberTable[Integer.parseInt(name)].split(stringTable[intTable[0]]);
      // Class.forName loads and initializes the declaring class from its binary name.
      Class<?> declaring = Class.forName(entry[intTable[0]]);
      String member = entry[intTable[1]];
      MethodHandle methodHandle = null;
      // dims is the length of the kind part. intTable[3] is 2 and intTable[2] is 3, so a length of
      // up to 2 means a method and a longer one means a field.
      int dims = entry[intTable[2]].length();
      if (dims <= intTable[3]) {
        // The descriptor is resolved with this class's loader, so types named in it must be
        // visible to that loader.
        MethodType signature = MethodType.fromMethodDescriptorString(entry[intTable[3]], XParticle$16.class.getClassLoader());
        // Length 2 selects a virtual method, whose handle takes the receiver as its first
        // parameter; shorter lengths select a static method.
        if (dims == intTable[3]) {
          methodHandle = lookup.findVirtual(declaring, member, signature);
        } else {
          methodHandle = lookup.findStatic(declaring, member, signature);
        }
      } else {
        // For fields, this part holds a number instead of a descriptor, and that number indexes
        // classTable for the field's type.
        Class<?> targetType = classTable[Integer.parseInt(entry[intTable[3]])];
        // Length 3 selects an instance getter; intTable[4] and intTable[5] select a static getter
        // and an instance setter, and any other length selects a static setter.
        if (dims == intTable[2]) {
          methodHandle = lookup.findGetter(declaring, member, targetType);
        } else if (dims == intTable[4]) {
          methodHandle = lookup.findStaticGetter(declaring, member, targetType);
        } else if (dims == intTable[5]) {
          methodHandle = lookup.findSetter(declaring, member, targetType);
        } else {
          methodHandle = lookup.findStaticSetter(declaring, member, targetType);
        } 
      } 
      // ConstantCallSite fixes the target permanently, which is why Linkage can cache the site
      // without watching it for changes.
      return new ConstantCallSite(methodHandle);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Repeats the body as many times as getRepeatCount returns. Zero skips the run, and a negative
   * count keeps decrementing through Integer.MIN_VALUE before it reaches zero.
   */
  public void run() {
    int particleCount = getRepeatCount(this);
    while (particleCount-- != 0) {
      double h;
      // theta is recomputed from vein plus the rate value on every pass; for example, vein 0.5 and
      // rate 0.1 give theta 0.6.
      setTheta(this, getVein(this) + getRateDiv(this));
      // In prototype mode the height comes from getNeuron; otherwise randomBetween draws it with
      // origin 0.0 and bound getSpikeLength.
      if (isPrototype(this)) {
        h = getNeuron(this);
      } else {
        h = randomBetween(getRandom(this), 0.0D, getSpikeLength(this));
      } 
      // The scaled h feeds both the radius factor and the vertical offset below.
      h = h * getSpikeAngle(this);
      // vein changes only when isAdvancing is true; otherwise the next pass computes the same
      // theta again.
      if (isAdvancing(this))
        setVein(this, getCoreRadius(this) + getPointsRate(this)); 
      // x is the cosine of getTheta and z is the sine of getPhase; y starts at 0 and receives its
      // amount from translateVectorY.
      Vector direction = new Vector(cosine(getTheta(this)), 0.0D, sine(getPhase(this)));
      // The factor is (base - h) * scale / pointsScale; with base 1.0, h 0.2, scale 2.0 and
      // pointsScale 4.0 it is 0.8 * 2.0 / 4.0 = 0.4. A pointsScale of 0 yields an infinite or NaN
      // factor, because double division does not throw.
      scaleVector(direction, (getSpikeBase(this) - h) * getSpikeScale(this) / getPointsScale(this));
      // run discards the returned Vectors, so this step and its neighbours affect direction only
      // if the bound members change it in place.
      translateVectorY(direction, getHeightOffset(this) + h);
      scaleVectorPoint(direction, getPointsRateValue(this));
      // The same direction object is offset again before each display, so if the offset is applied
      // in place, each point lies one core offset further than the one before.
      for (int i = intTable[0]; i < getPoints(this); i++) {
        translateVector(direction, getCoreOffset(this));
        displayLocation(getDisplay(this), direction);
      } 
      // 6.283185307179586 is 2π. The check runs after the points are shown, so a pass may use a
      // theta at or past a full turn before resetTheta is called.
      if (getThetaValue(this) >= 6.283185307179586D)
        resetTheta(this); 
    } 
  }
  
  /**
   * Fills the index constants. The three entries built from string lengths are 1, 3 and 2 at
   * indices 1, 2 and 3, and bootstrap relies on them to pick entry parts and lookup kinds.
   */
  private static void initIntTable() {
    // 26 slots, matching the highest index, 25, written below.
    intTable = new int[26];
    intTable[0] = (161 + 99 - 236 + 146 ^ 147 + 74 - 138 + 100) & (0x99 ^ 0x95 ^ (0x1E ^ 0xF) ^ -" ".length());
    intTable[1] = " ".length();
    intTable[2] = "   ".length();
    intTable[3] = "  ".length();
    intTable[4] = 0xC7 ^ 0x96 ^ (0x58 ^ 0xD);
    intTable[5] = 152 + 138 - 282 + 158 ^ 118 + 156 - 255 + 144;
    intTable[6] = 84 + 183 - 111 + 33 ^ 132 + 55 - 179 + 157;
    intTable[7] = 162 + 140 - 209 + 107 ^ 75 + 108 - 159 + 168;
    intTable[8] = 1 + 121 - 63 + 121 ^ 154 + 102 - 121 + 52;
    intTable[9] = 0x29 ^ 0x78 ^ (0xC0 ^ 0x81);
    intTable[10] = 0x73 ^ 0x43 ^ (0x5D ^ 0x6A);
    intTable[11] = 0x64 ^ 0x16 ^ (0xED ^ 0x96);
    intTable[12] = 0xAD ^ 0xA8 ^ "   ".length();
    intTable[13] = 0x58 ^ 0x4C;
    intTable[14] = 0xB6 ^ 0x94 ^ (0xB0 ^ 0x81);
    intTable[15] = 0x4 ^ 0x17 ^ (0x6A ^ 0x6C);
    intTable[16] = 0x86 ^ 0x8C;
    intTable[17] = 0x61 ^ 0x6A;
    intTable[18] = 0x57 ^ 0x46;
    intTable[19] = 0xAE ^ 0xA2;
    intTable[20] = 0x17 ^ 0x1A;
    intTable[21] = 174 + 2 - 93 + 103 ^ 66 + 121 - 24 + 10;
    intTable[22] = 0x55 ^ 0x5B;
    intTable[23] = 0x5F ^ 0x77 ^ (0x5 ^ 0x3F);
    intTable[24] = 0xB6 ^ 0xB3 ^ (0x21 ^ 0x32);
    intTable[25] = 0x61 ^ 0x7F ^ (0x88 ^ 0x8F);
  }
  
  /**
   * Copies decoded strings into positions given by intTable, so an entry's position is its
   * call-site number and not its string index.
   */
  private static void initMemberTable() {
    // Sized by intTable[6]; every index written below must stay under that size.
    memberTable = new String[intTable[6]];
    memberTable[intTable[5]] = stringTable[intTable[1]];
    memberTable[intTable[7]] = stringTable[intTable[3]];
    memberTable[intTable[8]] = stringTable[intTable[2]];
    memberTable[intTable[9]] = stringTable[intTable[4]];
    memberTable[intTable[10]] = stringTable[intTable[5]];
    memberTable[intTable[11]] = stringTable[intTable[12]];
    memberTable[intTable[12]] = stringTable[intTable[10]];
    memberTable[intTable[13]] = stringTable[intTable[7]];
    memberTable[intTable[14]] = stringTable[intTable[11]];
    memberTable[intTable[15]] = stringTable[intTable[16]];
    memberTable[intTable[4]] = stringTable[intTable[17]];
    memberTable[intTable[18]] = stringTable[intTable[19]];
    memberTable[intTable[17]] = stringTable[intTable[20]];
    memberTable[intTable[21]] = stringTable[intTable[22]];
    memberTable[intTable[1]] = stringTable[intTable[8]];
    memberTable[intTable[3]] = stringTable[intTable[9]];
    memberTable[intTable[16]] = stringTable[intTable[18]];
    memberTable[intTable[0]] = stringTable[intTable[23]];
    memberTable[intTable[19]] = stringTable[intTable[14]];
    memberTable[intTable[23]] = stringTable[intTable[13]];
    memberTable[intTable[22]] = stringTable[intTable[15]];
    memberTable[intTable[2]] = stringTable[intTable[24]];
    memberTable[intTable[20]] = stringTable[intTable[21]];
    memberTable[intTable[24]] = stringTable[intTable[6]];
    // classTable is filled here, after memberTable; index k matches the number stored in a field
    // entry, and bootstrap reads it only for getter and setter lookups.
    classTable = new Class[intTable[5]];
    classTable[intTable[4]] = ParticleDisplay.class;
    classTable[intTable[0]] = int.class;
    classTable[intTable[3]] = boolean.class;
    classTable[intTable[2]] = ThreadLocalRandom.class;
    classTable[intTable[1]] = double.class;
  }
  
  /**
   * Decodes each slot with one of the three decrypt methods; a slot whose DES decryption fails
   * holds null, and that null is what memberTable copies later.
   */
  private static void initStringTable() {
    // Sized by intTable[25]; every index written below must stay under it.
    stringTable = new String[intTable[25]];
    stringTable[intTable[0]] = decryptDesPlain("", "");
    stringTable[intTable[1]] = decryptXorBase64("", "");
    stringTable[intTable[3]] = decryptDesPlain("", "");
    stringTable[intTable[2]] = decryptXorBase64("", "");
    stringTable[intTable[4]] = decryptDes("", "");
    stringTable[intTable[5]] = decryptDesPlain("", "");
    stringTable[intTable[12]] = decryptDesPlain("", "");
    stringTable[intTable[10]] = decryptDesPlain("", "");
    stringTable[intTable[7]] = decryptXorBase64("", "");
    stringTable[intTable[11]] = decryptXorBase64("", "");
    stringTable[intTable[16]] = decryptXorBase64("", "");
    stringTable[intTable[17]] = decryptDes("", "");
    stringTable[intTable[19]] = decryptDes("", "");
    stringTable[intTable[20]] = decryptDesPlain("", "");
    stringTable[intTable[22]] = decryptXorBase64("", "");
    stringTable[intTable[8]] = decryptDes("", "");
    stringTable[intTable[9]] = decryptXorBase64("", "");
    stringTable[intTable[18]] = decryptDes("", "");
    stringTable[intTable[23]] = decryptDesPlain("", "");
    stringTable[intTable[14]] = decryptXorBase64("", "");
    stringTable[intTable[13]] = decryptDesPlain("", "");
    stringTable[intTable[15]] = decryptXorBase64("", "");
    stringTable[intTable[24]] = decryptXorBase64("", "");
    stringTable[intTable[21]] = decryptXorBase64("", "");
    stringTable[intTable[6]] = decryptXorBase64("", "");
  }
  
  /**
   * Assigns the final fields first, then makes the two init calls. Each of those links on first
   * use, so constructing the first instance also resolves cells 34 and 35 and, before them, the
   * bootstrap handle in cell 1.
   */
  public XParticle$16(int speed, double rateDiv, boolean prototype, ThreadLocalRandom random, double neuron, double spikeLength, double coreRadius, double spikeAngle, int points, double pointsRate, ParticleDisplay display) {
    this.val$speed = speed;
    this.val$rateDiv = rateDiv;
    this.val$prototype = prototype;
    this.val$random = random;
    this.val$neuron = neuron;
    this.val$spikeLength = spikeLength;
    this.val$coreRadius = coreRadius;
    this.val$spikeAngle = spikeAngle;
    this.val$points = points;
    this.val$pointsRate = pointsRate;
    this.val$display = display;
    initVein(this, 0.0D);
    initTheta(this, 0.0D);
  }
  
  /**
   * Each wrapper below follows the same steps. It reads its own cell; if the cell is empty, it
   * asks Linkage.site to run the bootstrap with a fixed MethodType and stores either the site or
   * the LinkageError. It then calls the target with invokeExact. Cell 0 expects (XParticle$16)int.
   */
  private static int getRepeatCount(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null)
      try {
        // bootstrapHandle is resolved first and may throw its own cached LinkageError, which is
        // then cached in this cell too.
        linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(0, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      // The cast to int makes the call type match the site type exactly, as invokeExact requires;
      // a different cast would throw WrongMethodTypeException.
      return (int)target.invokeExact(arg);
    } catch (Throwable t) {
      // pass rethrows the target's own exception unchanged, including checked ones.
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 1 caches a handle to a static method of this class with the bootstrap signature, so every
   * wrapper shares one lookup.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null)
      try {
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$16.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException roe) {
        linkage = Linkage.keep(1, null, Linkage.failure(roe));
      } catch (LinkageError le) {
        linkage = Linkage.keep(1, null, le);
      }  
    return (MethodHandle)linkage.get();
  }
  
  /**
   * Builds (Lookup, String, MethodType)CallSite, which matches the three arguments that
   * Linkage.site supplies.
   */
  private static MethodType bootstrapType() {
    // intTable[2] is 3: one slot per bootstrap argument.
    Class[] parameters = new Class[intTable[2]];
    parameters[intTable[0]] = MethodHandles.Lookup.class;
    parameters[intTable[1]] = String.class;
    parameters[intTable[3]] = MethodType.class;
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  /**
   * Type of an int-returning read on this task, used by getRepeatCount and getPoints.
   */
  private static MethodType intFromParticle() {
    return MethodType.methodType(int.class, new Class[] { XParticle$16.class });
  }
  
  /**
   * Cell 2, type (XParticle$16, double)void; run passes the new theta to it.
   */
  private static void setTheta(XParticle$16 arg, double value) {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null)
      try {
        linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromParticleDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(2, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      target.invokeExact(arg, value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Two-parameter type for writes that take this task and a double; setTheta, setVein, initVein
   * and initTheta share it.
   */
  private static MethodType voidFromParticleDouble() {
    Class[] parameters = new Class[intTable[3]];
    parameters[intTable[0]] = XParticle$16.class;
    parameters[intTable[1]] = double.class;
    return MethodType.methodType(void.class, parameters);
  }
  
  /**
   * Cell 3; run adds getRateDiv to its result to form theta.
   */
  private static double getVein(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null)
      try {
        linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(3, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Shared by every double-returning read of this task; each reader has its own cell, so each
   * binds to its own member.
   */
  private static MethodType doubleFromParticle() {
    return MethodType.methodType(double.class, new Class[] { XParticle$16.class });
  }
  
  /**
   * Cell 4; the increment added to vein to form theta.
   */
  private static double getRateDiv(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null)
      try {
        linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(4, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 5; chooses between the fixed height and the random height in run.
   */
  private static boolean isPrototype(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null)
      try {
        linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(5, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (boolean)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  private static MethodType booleanFromParticle() {
    return MethodType.methodType(boolean.class, new Class[] { XParticle$16.class });
  }
  
  /**
   * Cell 6; the fixed height used in prototype mode.
   */
  private static double getNeuron(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null)
      try {
        linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(6, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 7, type (ThreadLocalRandom, double, double)double; the random source comes first,
   * followed by origin and bound.
   */
  private static double randomBetween(ThreadLocalRandom arg, double origin, double bound) {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null)
      try {
        linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromRandomDoubles()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(7, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg, origin, bound);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Receiver type, then origin and bound, placed in the slots named by intTable[0], intTable[1]
   * and intTable[3].
   */
  private static MethodType doubleFromRandomDoubles() {
    Class[] parameters = new Class[intTable[2]];
    parameters[intTable[0]] = ThreadLocalRandom.class;
    parameters[intTable[1]] = double.class;
    parameters[intTable[3]] = double.class;
    return MethodType.methodType(double.class, parameters);
  }
  
  /**
   * Cell 8; supplies the random source passed to randomBetween.
   */
  private static ThreadLocalRandom getRandom(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null)
      try {
        linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", randomFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(8, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (ThreadLocalRandom)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  private static MethodType randomFromParticle() {
    return MethodType.methodType(ThreadLocalRandom.class, new Class[] { XParticle$16.class });
  }
  
  /**
   * Cell 9; the bound given to randomBetween.
   */
  private static double getSpikeLength(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null)
      try {
        linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(9, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 10; the multiplier applied to h in both modes.
   */
  private static double getSpikeAngle(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null)
      try {
        linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(10, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 11; decides whether setVein runs during this pass.
   */
  private static boolean isAdvancing(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(11);
    if (linkage == null)
      try {
        linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(11, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (boolean)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 12; receives getCoreRadius plus getPointsRate when isAdvancing holds.
   */
  private static void setVein(XParticle$16 arg, double value) {
    Linkage linkage = Linkage.cells.get(12);
    if (linkage == null)
      try {
        linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromParticleDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(12, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      target.invokeExact(arg, value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 13; the first term of the value passed to setVein.
   */
  private static double getCoreRadius(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(13);
    if (linkage == null)
      try {
        linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(13, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 14; added to getCoreRadius for setVein.
   */
  private static double getPointsRate(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(14);
    if (linkage == null)
      try {
        linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(14, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 15, type (double)double with no receiver, so it can bind only to a static method or a
   * static getter of that shape; its result becomes x.
   */
  private static double cosine(double value) {
    Linkage linkage = Linkage.cells.get(15);
    if (linkage == null)
      try {
        linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(15, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * One-argument double type that cosine and sine share.
   */
  private static MethodType doubleFromDouble() {
    return MethodType.methodType(double.class, new Class[] { double.class });
  }
  
  /**
   * Cell 16; the angle whose cosine becomes x.
   */
  private static double getTheta(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(16);
    if (linkage == null)
      try {
        linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(16, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 17, a static double function; its result, taken from getPhase, becomes z.
   */
  private static double sine(double value) {
    Linkage linkage = Linkage.cells.get(17);
    if (linkage == null)
      try {
        linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(17, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 18; read separately from getTheta, so x and z can follow different angles.
   */
  private static double getPhase(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(18);
    if (linkage == null)
      try {
        linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(18, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 19, type (Vector, double)Vector; receives the radius factor computed in run.
   */
  private static Vector scaleVector(Vector arg, double value) {
    Linkage linkage = Linkage.cells.get(19);
    if (linkage == null)
      try {
        linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorFromVectorDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(19, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (Vector)target.invokeExact(arg, value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Type of the four Vector steps, with the Vector as receiver and the double as the amount.
   */
  private static MethodType vectorFromVectorDouble() {
    Class[] parameters = new Class[intTable[3]];
    parameters[intTable[0]] = Vector.class;
    parameters[intTable[1]] = double.class;
    return MethodType.methodType(Vector.class, parameters);
  }
  
  /**
   * Cell 20; h is subtracted from this value, so a larger h lowers the factor when scale and
   * pointsScale are positive.
   */
  private static double getSpikeBase(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(20);
    if (linkage == null)
      try {
        linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(20, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 21; multiplies the radius factor.
   */
  private static double getSpikeScale(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(21);
    if (linkage == null)
      try {
        linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(21, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 22; divides the radius factor.
   */
  private static double getPointsScale(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(22);
    if (linkage == null)
      try {
        linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(22, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 23; its amount is getHeightOffset plus h.
   */
  private static Vector translateVectorY(Vector arg, double value) {
    Linkage linkage = Linkage.cells.get(23);
    if (linkage == null)
      try {
        linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorFromVectorDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(23, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (Vector)target.invokeExact(arg, value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 24; the vertical amount before h is added.
   */
  private static double getHeightOffset(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(24);
    if (linkage == null)
      try {
        linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(24, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 25; applied once per pass, before the point loop.
   */
  private static Vector scaleVectorPoint(Vector arg, double value) {
    Linkage linkage = Linkage.cells.get(25);
    if (linkage == null)
      try {
        linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorFromVectorDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(25, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (Vector)target.invokeExact(arg, value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 26; the amount passed to scaleVectorPoint.
   */
  private static double getPointsRateValue(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(26);
    if (linkage == null)
      try {
        linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(26, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 27; called at every loop test, so it runs points + 1 times per pass when it returns
   * points each time.
   */
  private static int getPoints(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(27);
    if (linkage == null)
      try {
        linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(27, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (int)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 28; applied before each display in the point loop.
   */
  private static Vector translateVector(Vector arg, double value) {
    Linkage linkage = Linkage.cells.get(28);
    if (linkage == null)
      try {
        linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorFromVectorDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(28, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (Vector)target.invokeExact(arg, value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 29; read once per point, so if the value changes mid-loop, the next point sees the
   * change.
   */
  private static double getCoreOffset(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(29);
    if (linkage == null)
      try {
        linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(29, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 30, type (ParticleDisplay, Vector)Location; run ignores the returned Location.
   */
  private static Location displayLocation(ParticleDisplay arg, Vector offset) {
    Linkage linkage = Linkage.cells.get(30);
    if (linkage == null)
      try {
        linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationFromDisplayVector()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(30, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (Location)target.invokeExact(arg, offset);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Type with the display as receiver and the vector as the argument.
   */
  private static MethodType locationFromDisplayVector() {
    Class[] parameters = new Class[intTable[3]];
    parameters[intTable[0]] = ParticleDisplay.class;
    parameters[intTable[1]] = Vector.class;
    return MethodType.methodType(Location.class, parameters);
  }
  
  /**
   * Cell 31; read again for every point instead of once per pass.
   */
  private static ParticleDisplay getDisplay(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(31);
    if (linkage == null)
      try {
        linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(31, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (ParticleDisplay)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  private static MethodType displayFromParticle() {
    return MethodType.methodType(ParticleDisplay.class, new Class[] { XParticle$16.class });
  }
  
  /**
   * Cell 32; a read separate from getTheta, compared with 2π at the end of each pass.
   */
  private static double getThetaValue(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(32);
    if (linkage == null)
      try {
        linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(32, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      return (double)target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 33, type (XParticle$16)void; it takes no value, so the bound member alone decides what
   * the reset sets.
   */
  private static void resetTheta(XParticle$16 arg) {
    Linkage linkage = Linkage.cells.get(33);
    if (linkage == null)
      try {
        linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromParticle()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(33, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      target.invokeExact(arg);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Type for an action on this task with no further arguments, used only by resetTheta.
   */
  private static MethodType voidFromParticle() {
    return MethodType.methodType(void.class, new Class[] { XParticle$16.class });
  }
  
  /**
   * Cell 34; the constructor calls it once with 0.0.
   */
  private static void initVein(XParticle$16 arg, double value) {
    Linkage linkage = Linkage.cells.get(34);
    if (linkage == null)
      try {
        linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromParticleDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(34, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      target.invokeExact(arg, value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
  
  /**
   * Cell 35; the last constructor step, also given 0.0.
   */
  private static void initTheta(XParticle$16 arg, double value) {
    Linkage linkage = Linkage.cells.get(35);
    if (linkage == null)
      try {
        linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromParticleDouble()), null);
      } catch (LinkageError le) {
        linkage = Linkage.keep(35, null, le);
      }  
    try {
      CallSite callSite = (CallSite)linkage.get();
      MethodHandle target = callSite.getTarget();
      // A failure here propagates out of the constructor, so no instance is returned.
      target.invokeExact(arg, value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    } 
  }
}
