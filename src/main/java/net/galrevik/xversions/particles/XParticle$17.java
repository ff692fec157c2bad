/*
 * Animates a particle effect as a Bukkit scheduler task. The constructor stores two
 * ParticleDisplay values and a rate. Each run adds π/10 to a linked double, then sweeps an angle
 * round a full circle and sends paired x, y, z offsets to displays. It calls a linked void helper
 * once a linked value passes 20. Many values and calls in run and the constructor go through
 * numbered helpers that link lazily. Each helper passes a spec index to bootstrap, which splits a
 * string from linkSpecs into owner, name, kind and descriptor and resolves a MethodHandle. The
 * static initializer must fill constants, then decodedStrings, then linkSpecs, since each step
 * reads the array before it. Call sites and link errors are cached per helper in Linkage.cells,
 * which all instances share.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * run is invoked by the Bukkit scheduler however the caller schedules it; per-animation state
 * lives in the instance fields.
 */
class XParticle$17 extends BukkitRunnable {
   public final ParticleDisplay val$display;
   public final ParticleDisplay val$secDisplay;
   /**
    * The only instance field without final, so it is the one that can change after construction.
    */
   public double times;
   public final double val$rate;
   public final double val$rateDiv;
   /**
    * π/10, added on every run to the double read through callForDouble2 and written back through
    * callWithDouble0.
    */
   public final double val$addition = 0.3141592653589793D;

   /**
    * rateDiv is π divided by a double read through a linked call on the object, which is not yet
    * fully built; that read runs after val$rate and both displays are stored. Example: a linked
    * value of 4 gives rateDiv = π/4 ≈ 0.785.
    */
   public XParticle$17(double rate, ParticleDisplay display, ParticleDisplay secDisplay) {
      this.val$rate = rate;
      this.val$display = display;
      this.val$secDisplay = secDisplay;
      this.val$rateDiv = 3.141592653589793D / callForDouble22(this);
      // Writes π/4 through a linked call taking this and a double; it runs last, after every final
      // field is set.
      callWithDouble23(this, 0.7853981633974483D);
   }

   public void run() {
      // Each run first advances a linked double by π/10, so ten runs add π in total.
      callWithDouble0(this, callForDouble2(this) + this.val$addition);

      // theta starts at 0 and the loop runs while it is at most 2π. Each pass adds π/64 plus a
      // linked double, so the loop ends only while that sum is positive. With a linked step of
      // π/64, a pass covers π/32 and the sweep takes about 64 passes.
      double theta = 0.0D;
      while (theta <= 6.283185307179586D) {
         // x and z scale linked one-argument functions of theta by linked doubles read from this,
         // giving the first point for this angle.
         double x = callForDouble3(this) * applyDouble4(theta);
         // y does not depend on theta and is shared by both points of a pass: 2·f(−0.1·a)·g(b) +
         // 1.5, with f and g linked double functions and a, b linked reads. Example: f(−0.1·a) =
         // 0.5 and g(b) = 1 give y = 2·0.5·1 + 1.5 = 2.5.
         double y = 2.0D * applyDouble5(-0.1D * callForDouble6(this)) * applyDouble7(callForDouble8(this)) + 1.5D;
         double z = callForDouble9(this) * applyDouble10(theta);
         // Sends the first point to the display returned by callForDisplay12; the Location result
         // is dropped.
         callDisplay11(callForDisplay12(this), x, y, z);
         // The second point sits π/64 further round, at the same height.
         theta += 0.04908738521234052D;
         x = callForDouble13(this) * applyDouble14(theta);
         z = callForDouble15(this) * applyDouble16(theta);
         callDisplay17(callForDisplay18(this), x, y, z);
         // Adds a linked double on top of the π/64 already added this pass.
         theta += callForDouble19(this);
      }

      // The test runs only after a full sweep, so the frame in which the value passes 20 is drawn
      // completely before callVoid21 is invoked.
      if (callForDouble20(this) > 20.0D) {
         callVoid21(this);
      }

   }

   /**
    * Fills the integer table that supplies every index and size in the static setup, so it must
    * run before initStrings and initLinkSpecs. Entries 1, 2 and 3 are string lengths: 1, 3 and 2.
    */
   private static void initConstants() {
      constants = new int[13];
      constants[0] = (0x77 ^ 0x48) & ~(0x83 ^ 0xBC);
      constants[1] = " ".length();
      constants[2] = "   ".length();
      constants[3] = "  ".length();
      constants[4] = 88 + 129 - 103 + 32 ^ 90 + 9 - -7 + 44;
      constants[5] = 0x56 ^ 0x53;
      constants[6] = 29 + 143 - 166 + 144 ^ 0 + 129 - -22 + 6;
      constants[7] = 107 ^ 99;
      constants[8] = 19 ^ 46 ^ 5 ^ 50;
      constants[9] = 11 + 0 - -102 + 16 ^ 82 + 42 - 60 + 71;
      constants[10] = 161 ^ 166;
      constants[11] = 28 ^ 103 ^ 247 ^ 133;
      constants[12] = 36 ^ 40;
   }

   // Base64-decodes the text, then XORs it with the repeating key.
   private static String decodeXor(String encoded, String key) {
      // Base64-decodes the input and reads the bytes as UTF-8, so the XOR below works on chars
      // rather than raw bytes. Malformed Base64 throws IllegalArgumentException out of this
      // method, since nothing here catches it.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = constants[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for(int index = constants[0]; index < length; ++index) {
         char current = chars[index];
         // keyIndex wraps by modulo, so a shorter key repeats. With a 3-char key, successive text
         // chars use key positions that cycle through 0, 1 and 2 from wherever keyIndex starts.
         builder.append((char) (current ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(builder);
   }

   /**
    * Decrypts Base64 ciphertext with DES. The key string is hashed with the digest named in
    * getInstance, and Arrays.copyOf cuts the hash to constants[7] bytes, padding with zeros if it
    * is shorter. Any failure, such as bad padding or an unknown algorithm, prints a stack trace
    * and returns null instead of throwing.
    */
   private static String decryptDes(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(constants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Follows the same decrypt path as decryptDes, but the whole digest becomes the key, and the
    * cipher and key algorithm come from the strings given to getInstance and SecretKeySpec.
    * Failures also print a trace and return null.
    */
   private static String decryptDigest(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Fills decodedStrings at scattered indices taken from the constants table, so constants must
    * be set first. A decrypt helper that fails leaves a null entry, and bootstrap then fails when
    * it uses that entry.
    */
   private static void initStrings() {
      decodedStrings = new String[constants[12]];
      decodedStrings[constants[0]] = decodeXor("", "");
      decodedStrings[constants[1]] = decryptDes("", "");
      decodedStrings[constants[3]] = decodeXor("", "");
      decodedStrings[constants[2]] = decryptDes("", "");
      decodedStrings[constants[4]] = decryptDigest("", "");
      decodedStrings[constants[5]] = decryptDigest("", "");
      decodedStrings[constants[9]] = decryptDes("", "");
      decodedStrings[constants[10]] = decryptDigest("", "");
      decodedStrings[constants[7]] = decryptDes("", "");
      decodedStrings[constants[11]] = decodeXor("", "");
      decodedStrings[constants[8]] = decryptDigest("", "");
      decodedStrings[constants[6]] = decodeXor("", "");
   }

   /**
    * Copies decoded strings into linkSpecs in a permuted order, so a spec number reaches its text
    * only through both tables; it must run after initStrings. linkTypes then maps the type indices
    * of field specs, with ParticleDisplay in slot 1 and double at constants[0].
    */
   private static void initLinkSpecs() {
      linkSpecs = new String[constants[6]];
      linkSpecs[constants[3]] = decodedStrings[constants[1]];
      linkSpecs[constants[7]] = decodedStrings[constants[3]];
      linkSpecs[constants[8]] = decodedStrings[constants[2]];
      linkSpecs[constants[2]] = decodedStrings[constants[4]];
      linkSpecs[constants[1]] = decodedStrings[constants[5]];
      linkSpecs[constants[5]] = decodedStrings[constants[9]];
      linkSpecs[constants[0]] = decodedStrings[constants[10]];
      linkSpecs[constants[11]] = decodedStrings[constants[7]];
      linkSpecs[constants[9]] = decodedStrings[constants[11]];
      linkSpecs[constants[10]] = decodedStrings[constants[8]];
      linkSpecs[constants[4]] = decodedStrings[constants[6]];
      linkTypes = new Class[constants[3]];
      linkTypes[constants[0]] = Double.TYPE;
      linkTypes[constants[1]] = ParticleDisplay.class;
   }

   // Builds a call site from a link spec: owner class, member name, a kind marker
   // (its length selects the lookup) and either a method descriptor or a field type index.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The index argument is parsed as a decimal spec number. String.split treats
         // decodedStrings[constants[0]] as a regular expression.
         String[] parts = linkSpecs[Integer.parseInt(index)].split(decodedStrings[constants[0]]);
         Class<?> owner = Class.forName(parts[constants[0]]);
         String name = parts[constants[1]];
         MethodHandle methodHandle = null;
         int kind = parts[constants[2]].length();
         // Kinds of length up to 2 resolve methods: length 2 means a virtual method and shorter
         // means a static one. parts[3] is then a JVM method descriptor, such as (D)D, resolved
         // with this class's loader.
         if (kind <= constants[3]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]], XParticle$17.class.getClassLoader());
            if (kind == constants[3]) {
               methodHandle = lookup.findVirtual(owner, name, descriptor);
            } else {
               methodHandle = lookup.findStatic(owner, name, descriptor);
            }

         } else {
            // Longer kinds resolve fields, and parts[3] is then a decimal index into linkTypes.
            // Length 3 selects an instance getter. Two further lengths from the constants table
            // select a static getter and an instance setter, and any other length selects a static
            // setter.
            Class fieldType = linkTypes[Integer.parseInt(parts[constants[3]])];
            if (kind == constants[2]) {
               methodHandle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == constants[4]) {
               methodHandle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == constants[5]) {
               methodHandle = lookup.findSetter(owner, name, fieldType);
            } else {
               methodHandle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // ConstantCallSite fixes the target, so each spec resolves to one handle for the life of
         // its cache cell.
         return new ConstantCallSite(methodHandle);
      } catch (Exception exception) {
         // Any parse or lookup failure prints a trace and returns null. Linkage.site then rejects
         // null as not a CallSite and raises BootstrapMethodError, which the helper caches.
         exception.printStackTrace();
         return null;
      }
   }

   // Each call below is linked once through bootstrap and cached in the Linkage cell named by its suffix.
   private static void callWithDouble0(XParticle$17 instance, double value) {
      Linkage linked;
      if ((linked = Linkage.cells.get(0)) == null) {
         try {
            // On first use, links cell 0 with a (XParticle$17, double) void type. Linkage.keep
            // makes concurrent first callers agree on one result.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", takesDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // get rethrows a cached LinkageError on every call, so a failed link is never retried.
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         // invokeExact needs the handle type to match exactly; Linkage.site already checked it
         // against takesDoubleType.
         handle.invokeExact(instance, value);
      } catch (Throwable thrown) {
         // Throwables from the target are rethrown unwrapped through pass.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Resolves, once, a static method of this class with bootstrap's shape and caches it in cell 1.
    * A reflective failure is turned into the matching LinkageError by Linkage.failure and cached,
    * so every helper then fails the same way.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked;
      if ((linked = Linkage.cells.get(1)) == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$17.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException exception) {
            linked = Linkage.keep(1, null, Linkage.failure(exception));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The (Lookup, String, MethodType) → CallSite shape that bootstrap declares; findStatic needs
    * an exact match.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The instance-and-double, void-returning type used by cells 0 and 23.
    */
   private static MethodType takesDoubleType() {
      Class<?>[] parameters = new Class<?>[]{XParticle$17.class, Double.TYPE};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Reads the double that run raises by π/10 each time; cell 2.
    */
   private static double callForDouble2(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(2)) == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (XParticle$17) → double, shared by cells 2, 3, 6, 8, 9, 13, 15, 19, 20 and 22.
    */
   private static MethodType doubleResultType() {
      Class<?>[] parameters = new Class<?>[]{XParticle$17.class};
      return MethodType.methodType(Double.TYPE, parameters);
   }

   /**
    * Multiplier for x of the first point; cell 3.
    */
   private static double callForDouble3(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(3)) == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Function of theta for the first x; cell 4.
    */
   private static double applyDouble4(double value) {
      Linkage linked;
      if ((linked = Linkage.cells.get(4)) == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleOpType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * double → double, shared by cells 4, 5, 7, 10, 14 and 16.
    */
   private static MethodType doubleOpType() {
      Class<?>[] parameters = new Class<?>[]{Double.TYPE};
      return MethodType.methodType(Double.TYPE, parameters);
   }

   /**
    * Applied to −0.1 times the cell-6 value inside y; cell 5.
    */
   private static double applyDouble5(double value) {
      Linkage linked;
      if ((linked = Linkage.cells.get(5)) == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleOpType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Value scaled by −0.1 inside y; cell 6.
    */
   private static double callForDouble6(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(6)) == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Second factor of y, applied to the cell-8 value; cell 7.
    */
   private static double applyDouble7(double value) {
      Linkage linked;
      if ((linked = Linkage.cells.get(7)) == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleOpType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Argument to applyDouble7 inside y; cell 8.
    */
   private static double callForDouble8(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(8)) == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Multiplier for z of the first point; cell 9.
    */
   private static double callForDouble9(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(9)) == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Function of theta for the first z; cell 10.
    */
   private static double applyDouble10(double value) {
      Linkage linked;
      if ((linked = Linkage.cells.get(10)) == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleOpType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Sends x, y and z to a display and returns a Location that run ignores; cell 11.
    */
   private static Location callDisplay11(ParticleDisplay display, double x, double y, double z) {
      Linkage linked;
      if ((linked = Linkage.cells.get(11)) == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayCallType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (Location)handle.invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (ParticleDisplay, double, double, double) → Location, shared by cells 11 and 17.
    */
   private static MethodType displayCallType() {
      Class<?>[] parameters = new Class<?>[]{ParticleDisplay.class, Double.TYPE, Double.TYPE, Double.TYPE};
      return MethodType.methodType(Location.class, parameters);
   }

   /**
    * Display for the first point of each pass; cell 12.
    */
   private static ParticleDisplay callForDisplay12(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(12)) == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (ParticleDisplay)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (XParticle$17) → ParticleDisplay, for cells 12 and 18.
    */
   private static MethodType displayResultType() {
      Class<?>[] parameters = new Class<?>[]{XParticle$17.class};
      return MethodType.methodType(ParticleDisplay.class, parameters);
   }

   /**
    * x multiplier for the second point, read again each pass rather than reused from the first
    * point; cell 13.
    */
   private static double callForDouble13(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(13)) == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Applied to theta after the π/64 shift, for the second x; cell 14.
    */
   private static double applyDouble14(double value) {
      Linkage linked;
      if ((linked = Linkage.cells.get(14)) == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleOpType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * z multiplier for the second point; cell 15.
    */
   private static double callForDouble15(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(15)) == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Function of the shifted theta for the second z; cell 16.
    */
   private static double applyDouble16(double value) {
      Linkage linked;
      if ((linked = Linkage.cells.get(16)) == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleOpType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Sends the second point; cell 17.
    */
   private static Location callDisplay17(ParticleDisplay display, double x, double y, double z) {
      Linkage linked;
      if ((linked = Linkage.cells.get(17)) == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayCallType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (Location)handle.invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Display for the second point; cell 18.
    */
   private static ParticleDisplay callForDisplay18(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(18)) == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (ParticleDisplay)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Extra theta step at the end of each pass. Together with π/64 it must be positive, or theta
    * never passes 2π; cell 19.
    */
   private static double callForDouble19(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(19)) == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Compared against 20 after each sweep; cell 20.
    */
   private static double callForDouble20(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(20)) == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Runs when a sweep ends with the cell-20 value above 20; cell 21.
    */
   private static void callVoid21(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(21)) == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidCallType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (XParticle$17) → void, used only by cell 21.
    */
   private static MethodType voidCallType() {
      Class<?>[] parameters = new Class<?>[]{XParticle$17.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Divisor for rateDiv. A result of zero makes rateDiv infinite, because double division does
    * not throw; cell 22.
    */
   private static double callForDouble22(XParticle$17 instance) {
      Linkage linked;
      if ((linked = Linkage.cells.get(22)) == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleResultType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         return (double)handle.invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Receives π/4 at the end of construction; cell 23.
    */
   private static void callWithDouble23(XParticle$17 instance, double value) {
      Linkage linked;
      if ((linked = Linkage.cells.get(23)) == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", takesDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         MethodHandle handle = ((CallSite)linked.get()).getTarget();
         handle.invokeExact(instance, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Spec strings, indexed by the number bootstrap parses.
    */
   private static String[] linkSpecs;
   /**
    * Decoder outputs; entry constants[0] is the separator bootstrap splits on.
    */
   private static String[] decodedStrings;
   /**
    * Field types for field specs, indexed by parts[3].
    */
   private static Class[] linkTypes;
   /**
    * Small integers used as the array sizes and indices of the static setup.
    */
   private static int[] constants;

   static {
      // The order is required, because each step reads the array the step before it built.
      initConstants();
      initStrings();
      initLinkSpecs();
   }

   // Caches one linked value, or the error that linking raised, per cell.
   private static final class Linkage {
      /**
       * 24 cells, one for each helper number from 0 to 23. A cell stays null until first use and
       * never changes once compareAndSet fills it.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(24);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Only the first value stored in a cell is kept. A thread that loses the race drops its own
       * result and returns the winner's, so every caller sees one call site or one error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes bootstrap with (lookup, name, type) and accepts only a CallSite whose target type
       * equals the type at arguments[2]. Errors pass through unchanged; other throwables become
       * BootstrapMethodError, so the helpers' LinkageError catch sees them.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap that takes a Lookup first and at least two parameters. Its result
       * goes through identity of the class at arguments[2], which casts or unboxes it to that
       * type; any other bootstrap raises BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as it is.
       * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
       * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else
       * becomes IncompatibleClassChangeError, with the cause chained.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
            LinkageError fallback = new IncompatibleClassChangeError(thrown.getMessage());
            Object result;
            if (thrown instanceof IllegalAccessException) {
               result = new IllegalAccessError(thrown.getMessage());
            } else {
               result = fallback;
            }

            if (thrown instanceof NoSuchMethodException) {
               result = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               result = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)result).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError) result;
         }
      }

      // Rethrows any throwable without declaring it.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast is erased, so the original throwable leaves unchanged; callers write throw
         // pass(...) only to satisfy Java's flow rules.
         throw (T) thrown;
      }
   }
}
