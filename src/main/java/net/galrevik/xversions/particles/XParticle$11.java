/*
 * A Bukkit repeating task whose run() computes an x/z offset from two double values, then loops
 * once per orbital. Each pass applies a vector with a growing z angle to a ParticleDisplay and
 * then places it at (x, 0, z). No member is touched directly; each read, write or call goes
 * through a linkN helper. That helper links the call once through the bootstrap method, using a
 * descriptor table built in the static initializer, and caches the result in a shared CallLinkage
 * cell. So every helper depends on the static tables being filled first.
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
import org.bukkit.util.Vector;

class XParticle$11 extends BukkitRunnable {

   // Field names are resolved reflectively through the encoded call descriptors.
   public final double val$rate;
   public final int val$orbits;
   public final double val$radius;
   /**
    * The only instance field that is not final, so it is the only one a setter handle can change
    * after construction.
    */
   public double theta;
   public final double val$rateDiv;
   public final double val$dist;
   public final ParticleDisplay val$orbit;


   /**
    * Twelve entries, indexed by the call-site name parsed in the bootstrap method; each holds a
    * separator-joined description of one class member.
    */
   private static String[] callDescriptors;
   /**
    * Value types for field handles, picked by the numeric last part of a field descriptor.
    */
   private static Class[] fieldTypes;
   /**
    * Index constants used in place of literals; numbers[2] is 3 and numbers[3] is 2, so numbers[i]
    * does not equal i in general.
    */
   private static int[] numbers;
   /**
    * Decrypted strings; entry 0 is the separator for descriptors, entries 1 to 12 become
    * callDescriptors entries.
    */
   private static String[] decoded;
   
   static {
      // This order is required: initStrings reads numbers for its array size and the decrypt
      // loops. initCallDescriptors copies from decoded. Running either earlier would hit a null
      // array.
      initNumbers();
      initStrings();
      initCallDescriptors();
   }
   /**
    * Base64-decodes the input as UTF-8, then XORs each character with the key character at the
    * same position modulo the key length. For example, with a 3-character key, character 4 uses
    * keyChars[1].
    */
   private static String decryptXor(String string, String key) {
      string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // i starts at 0 and advances in step with i2, so the key index always equals the character
      // position.
      int i = numbers[0];
      char[] chars = string.toCharArray();
      int length = chars.length;

      for (int i2 = numbers[0]; i2 < length; ++i2) {
         char c = chars[i2];
         sb.append((char) (c ^ keyChars[i % keyChars.length]));
         ++i;
      }

      return String.valueOf(sb);
   }
   /**
    * Derives an 8-byte DES key by hashing the key text and truncating the digest with
    * Arrays.copyOf to numbers[8] = 8 bytes, then decrypts the Base64 payload.
    */
   private static String decryptDes(String string, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[8]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // numbers[3] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(numbers[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure is printed and null is returned, so the matching decoded entry stays null.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Like decryptDes, but the full digest is used as key material with no truncation to 8 bytes.
    */
   private static String decryptDesAlt(String string, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(numbers[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // Bootstrap method, looked up by name in linkHandle(); resolves an encoded call descriptor to a method or field handle.
   private static CallSite lIlIIIIlIIIlI(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The descriptor is split on decoded[0] into a class name, a member name, a kind marker
         // and either a method descriptor or a fieldTypes index. A name that is not a valid index
         // throws here and ends in the catch below.
         String[] call = callDescriptors[Integer.parseInt(name)].split(decoded[numbers[0]]);
         Class cl = Class.forName(call[numbers[0]]);
         String mtd = call[numbers[1]];
         // Only the length of the kind marker matters. Length 2 means a virtual method, up to 1 a
         // static method, 3 a getter, 4 a static getter, 5 a setter, anything longer a static
         // setter. For example, marker length 3 with last part "2" yields a getter of type
         // ParticleDisplay.
         int k = call[numbers[2]].length();
         MethodHandle h;
         if (k <= numbers[3]) {
            // Method descriptors are parsed with this class's loader, so types named in them must
            // be visible to it.
            MethodType t = MethodType.fromMethodDescriptorString(call[numbers[3]], XParticle$11.class.getClassLoader());
            if (k == numbers[3]) {
               h = caller.findVirtual(cl, mtd, t);
            } else {
               h = caller.findStatic(cl, mtd, t);
            }
         } else {
            // For field kinds the fourth part must be an integer from 0 to 3, or parsing or
            // indexing throws.
            Class t1 = fieldTypes[Integer.parseInt(call[numbers[3]])];
            if (k == numbers[2]) {
               h = caller.findGetter(cl, mtd, t1);
            } else if (k == numbers[4]) {
               h = caller.findStaticGetter(cl, mtd, t1);
            } else if (k == numbers[5]) {
               h = caller.findSetter(cl, mtd, t1);
            } else {
               h = caller.findStaticSetter(cl, mtd, t1);
            }
         }

         // A ConstantCallSite fixes the target, so each cache cell below keeps one handle for its
         // whole life.
         return new ConstantCallSite(h);
      } catch (Exception e) {
         e.printStackTrace();
         // Returning null instead of throwing makes CallLinkage.site reject the result as not a
         // CallSite, which becomes a BootstrapMethodError cached for that cell.
         return null;
      }
   }

   private static void initCallDescriptors() {
      // Fills all 12 slots from decoded[1..12] in a shuffled order; slot index and decoded index
      // differ, so the two orders must change together.
      callDescriptors = new String[numbers[6]];
      callDescriptors[numbers[7]] = decoded[numbers[1]];
      callDescriptors[numbers[2]] = decoded[numbers[3]];
      callDescriptors[numbers[5]] = decoded[numbers[2]];
      callDescriptors[numbers[8]] = decoded[numbers[4]];
      callDescriptors[numbers[9]] = decoded[numbers[5]];
      callDescriptors[numbers[3]] = decoded[numbers[10]];
      callDescriptors[numbers[1]] = decoded[numbers[9]];
      callDescriptors[numbers[0]] = decoded[numbers[8]];
      callDescriptors[numbers[10]] = decoded[numbers[11]];
      callDescriptors[numbers[11]] = decoded[numbers[12]];
      callDescriptors[numbers[12]] = decoded[numbers[7]];
      callDescriptors[numbers[4]] = decoded[numbers[6]];
      // Four slots: 0 double, 1 int, 2 ParticleDisplay, 3 Vector.
      fieldTypes = new Class[numbers[4]];
      fieldTypes[numbers[0]] = Double.TYPE;
      fieldTypes[numbers[2]] = Vector.class;
      fieldTypes[numbers[3]] = ParticleDisplay.class;
      fieldTypes[numbers[1]] = Integer.TYPE;
   }

   private static void initNumbers() {
      // Fourteen slots; numbers[13] sizes decoded.
      numbers = new int[14];
      numbers[0] = 0;
      numbers[1] = 1;
      numbers[2] = 3;
      numbers[3] = 2;
      numbers[4] = 4;
      numbers[5] = 5;
      numbers[6] = 12;
      numbers[7] = 11;
      numbers[8] = 8;
      numbers[9] = 7;
      numbers[10] = 6;
      numbers[11] = 9;
      numbers[12] = 10;
      numbers[13] = 13;
   }

   private static void initStrings() {
      // Thirteen slots, each assigned once; which decrypt routine fills a slot must match how that
      // slot's text was encoded.
      decoded = new String[numbers[13]];
      decoded[numbers[0]] = decryptDes("", "");
      decoded[numbers[1]] = decryptDesAlt("", "");
      decoded[numbers[3]] = decryptXor("", "");
      decoded[numbers[2]] = decryptDes("", "");
      decoded[numbers[4]] = decryptDesAlt("", "");
      decoded[numbers[5]] = decryptXor("", "");
      decoded[numbers[10]] = decryptXor("", "");
      decoded[numbers[9]] = decryptDes("", "");
      decoded[numbers[8]] = decryptDes("", "");
      decoded[numbers[11]] = decryptDes("", "");
      decoded[numbers[12]] = decryptDes("", "");
      decoded[numbers[7]] = decryptXor("", "");
      decoded[numbers[6]] = decryptDes("", "");
   }

   /**
    * Stores the captured arguments before any derived field. Two of the handle calls below read
    * through this instance, and they would see defaults if the order changed.
    */
   public XParticle$11(double rate, int orbits, double radius, ParticleDisplay orbit) {
      this.val$rate = rate;
      this.val$orbits = orbits;
      this.val$radius = radius;
      this.val$orbit = orbit;
      // Double division, so a zero result gives Infinity rather than an exception. A result of 20
      // gives about 0.157.
      this.val$rateDiv = Math.PI / link0(this);
      // The int is widened to double first, so a zero count also gives Infinity instead of an
      // ArithmeticException.
      this.val$dist = Math.PI / (double) link16(this);
      // Writes 0.0 through a setter handle on this instance, resetting a double before the first
      // run.
      link17(this, 0.0D);
   }

   public void run() {
      // Read once per run. A zero or negative count skips the loop and shows nothing.
      int orbital = link1(this);
      // Adds two double reads and writes the sum back, so that value grows by a fixed step on
      // every run.
      link2(this, link3(this) + link4(this));
      // x and z are each a double read multiplied by a double-to-double function of another read.
      // Both are fixed for this run, so every orbital uses the same position.
      double x = link5(this) * link6(link7(this));
      double z = link8(this) * link9(link10(this));
      double angle = 0.0D;

      while (orbital > 0) {
         // The z component of a fresh Vector carries the angle, so each orbital gets its own
         // rotation.
         link11(link12(this), new Vector(0.0D, 0.0D, angle));
         // The returned Location is discarded; only the call's effect on the display is used.
         link13(link14(this), x, 0.0D, z);
         --orbital;
         // With 3 orbitals and a step of 2.09, the angles used are 0, 2.09 and 4.18.
         angle += link15(this);
      }

   }

   // Each linkN method stands for one invokedynamic call site, linked once and cached in CallLinkage.cells.
   private static double link0(XParticle$11 task) {
      // Cell 0 is filled on first use; later calls skip linking and reuse the cached call site or
      // error.
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            // Only LinkageError is caught. site wraps other failures in BootstrapMethodError,
            // which is one, so a failed link is cached and rethrown on every later call without
            // being retried.
            linked = CallLinkage.keep(0, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the cast and argument types to match linkType1 exactly, that is
         // (XParticle$11)double. Changing the cast gives a WrongMethodTypeException.
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         // Rethrows whatever the target threw, checked or not, unchanged.
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle linkHandle() {
      // Cell 1 caches the bootstrap handle shared by every linkN method.
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            // The handle type must be linkType0, matching the bootstrap signature (Lookup, String,
            // MethodType)CallSite.
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(XParticle$11.class, "", linkType0()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup exceptions are turned into the matching LinkageError, so the cell
            // stores one kind of failure.
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType linkType0() {
      // The three parameters a bootstrap method receives, in the order site() passes them.
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType linkType1() {
      // Shape for reading a double through this task; used by link0, link3 to link5, link7, link8,
      // link10 and link15.
      Class<?>[] parameters = new Class<?>[]{XParticle$11.class};
      return MethodType.methodType(Double.TYPE, parameters);
   }

   private static int link1(XParticle$11 task) {
      // Cell 2; returns an int through linkType2, which link16 also uses with cell 17.
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType2()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType linkType2() {
      Class<?>[] parameters = new Class<?>[]{XParticle$11.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   private static void link2(XParticle$11 task, double value) {
      // Cell 3; writes a double into this task and returns nothing.
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType3()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(task, value);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType linkType3() {
      // A void setter shape shared by link2 and link17.
      Class<?>[] parameters = new Class<?>[]{XParticle$11.class, Double.TYPE};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static double link3(XParticle$11 task) {
      // Cell 4; a double read, the first addend of the sum stored by link2 in run().
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static double link4(XParticle$11 task) {
      // Cell 5; the second addend of that sum.
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static double link5(XParticle$11 task) {
      // Cell 6; the multiplier for x in run().
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static double link6(double value) {
      // Cell 7; takes and returns a bare double with no instance, the linkType4 shape.
      CallLinkage linked = CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(7, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType4()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(7, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType linkType4() {
      Class<?>[] parameters = new Class<?>[]{Double.TYPE};
      return MethodType.methodType(Double.TYPE, parameters);
   }

   private static double link7(XParticle$11 task) {
      // Cell 8; its result is the argument to link6.
      CallLinkage linked = CallLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(8, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(8, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static double link8(XParticle$11 task) {
      // Cell 9; the multiplier for z.
      CallLinkage linked = CallLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(9, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(9, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static double link9(double value) {
      // Cell 10; same double-to-double shape as link6, with its own cell, so each call site links
      // on its own.
      CallLinkage linked = CallLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(10, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType4()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(10, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static double link10(XParticle$11 task) {
      // Cell 11; its result is the argument to link9.
      CallLinkage linked = CallLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(11, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(11, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static void link11(ParticleDisplay display, Vector vector) {
      // Cell 12; takes the display and a Vector and returns nothing.
      CallLinkage linked = CallLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(12, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType5()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(12, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(display, vector);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType linkType5() {
      Class<?>[] parameters = new Class<?>[]{ParticleDisplay.class, Vector.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static ParticleDisplay link12(XParticle$11 task) {
      // Cell 13; reads a ParticleDisplay from this task.
      CallLinkage linked = CallLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(13, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType6()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(13, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType linkType6() {
      Class<?>[] parameters = new Class<?>[]{XParticle$11.class};
      return MethodType.methodType(ParticleDisplay.class, parameters);
   }

   private static Location link13(ParticleDisplay display, double x, double y, double z) {
      // Cell 14; takes a display and three doubles and returns a Location, matching linkType7.
      CallLinkage linked = CallLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(14, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType7()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(14, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType linkType7() {
      Class<?>[] parameters = new Class<?>[]{ParticleDisplay.class, Double.TYPE, Double.TYPE, Double.TYPE};
      return MethodType.methodType(Location.class, parameters);
   }

   private static ParticleDisplay link14(XParticle$11 task) {
      // Cell 15; same shape as link12 but a separate cell, so it links separately.
      CallLinkage linked = CallLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(15, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType6()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(15, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static double link15(XParticle$11 task) {
      // Cell 16; the per-orbital angle step.
      CallLinkage linked = CallLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(16, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(16, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static int link16(XParticle$11 task) {
      // Cell 17; the int used as a divisor in the constructor.
      CallLinkage linked = CallLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(17, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType2()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(17, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static void link17(XParticle$11 task, double value) {
      // Cell 18; the constructor's reset of a double to 0.0.
      CallLinkage linked = CallLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(18, CallLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkType3()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(18, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(task, value);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Holds either a linked value or the LinkageError from linking it; exactly one of the two is
    * set for each cell after keep.
    */
   private static final class CallLinkage {
      /**
       * Nineteen cells: cell 1 for the bootstrap handle and cells 0 and 2 to 18 for the eighteen
       * linkN sites.
       */
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(19);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first result stored. A thread that loses a race reads the
         // winner's entry, so all threads share one linkage per cell.
         cells.compareAndSet(cell, null, new CallLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A cached error is thrown again on every call to get.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // The argument array is (lookup, name, type), matching linkType0.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType; a target of any other type is rejected,
            // because the invokeExact casts in the linkN methods depend on it.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            // Errors, including LinkageErrors, pass through unchanged; every other throwable
            // becomes a BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Rejects a bootstrap with fewer than two parameters or whose first parameter is not a
            // Lookup.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // Runs the bootstrap result through an identity handle of type arguments[2], which
            // converts or rejects the value against that type.
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as-is instead of being wrapped again.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            // The checks run in sequence, so the last matching subtype wins. A plain
            // ReflectiveOperationException stays an IncompatibleClassChangeError.
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // Attaches the underlying cause when there is one, else the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * The unchecked cast to T lets a checked throwable leave without being declared. It always
       * throws, and the RuntimeException return type only lets callers write throw pass(x).
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
