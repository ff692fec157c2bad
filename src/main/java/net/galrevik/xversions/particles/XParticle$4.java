/*
 * Runs a repeating task that, on each run, walks point indices, spreads them evenly over a full
 * turn (2π), and builds x/z coordinates and a direction angle from values fetched through
 * dynamically linked call sites. It then hands those values to further call sites that take a
 * ParticleDisplay, optionally repeating the work for a second, negated-angle pass. Every field
 * read, math call and display call goes through a private static helper. On first use the helper
 * links a CallSite through bootstrap() and caches the result, or the LinkageError, in one slot of
 * Linkage.cells. bootstrap() reads a member table filled by the static initializer, so class
 * initialization must finish before any helper runs. The constructor assigns every final field
 * before its first indirect call, so anything those calls read is already set.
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
 * Per-instance state lives in public fields: theta and timer change between runs, while the val$
 * fields are fixed at construction. Slot 1 of the shared Linkage table holds the bootstrap handle
 * itself, and slots 0 and 2 to 46 each hold one call site.
 */
class XParticle$4 extends BukkitRunnable {
   /**
    * Mutable angle state carried from one run to the next; nothing in this class writes it
    * directly, only the linked setter-style call sites can.
    */
   public double theta;
   public int timer;
   public final int val$mode;
   public final int val$time;
   public final double val$rate;
   public final double val$radius;
   public final ParticleDisplay val$display;
   public final double val$rateDiv;
   public final int val$points;
   /**
    * Field types used by bootstrap() for getter/setter links, looked up by the numeric third part
    * of a member entry: 0 is double, 1 is int, 2 is ParticleDisplay.
    */
   private static Class[] classes;
   /**
    * Decrypted table of 19 entries; entry 0 is the separator bootstrap() splits on, and entries 1
    * to 18 are copied into decoded at shuffled positions.
    */
   private static String[] strings;
   /**
    * Member entries indexed by the call-site name that bootstrap() parses as an integer; each
    * entry is split into owner class, member name, type part and kind marker.
    */
   private static String[] decoded;

   static {
      // Must run first because initDecoded only copies references out of strings; reversing the
      // two calls would fill decoded with nulls.
      initStrings();
      initDecoded();
   }

   /**
    * Captures the task parameters, then primes the timer and angle through linked call sites
    * rather than by direct field writes.
    */
   public XParticle$4(double rate, int time, int points, double radius, ParticleDisplay display, int mode) {
      this.val$rate = rate;
      this.val$time = time;
      this.val$points = points;
      this.val$radius = radius;
      this.val$display = display;
      this.val$mode = mode;
      // Derived once per instance: if the rate call site yields 10, the step becomes π/10 ≈ 0.314.
      // A zero result gives Infinity and a negative one a negative step; no exception is thrown
      // for either.
      this.val$rateDiv = Math.PI / getRate(this);
      // getTime's result feeds initTimer, so the countdown that run() decrements starts from that
      // value.
      initTimer(this, getTime(this));
      // The angle starts at zero, so the first run's offsets come only from the per-point angle.
      setTheta(this, 0.0);
   }

   /**
    * Derives a symmetric key by hashing the UTF-8 key text with MessageDigest, decrypts the Base64
    * payload with the named Cipher, and returns the plaintext as UTF-8. Any failure yields null.
    */
   private static String decryptKeyed(String obj, String key) {
      try {
         SecretKeySpec keyspec = new SecretKeySpec(
            MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ""
         );

         Cipher des = Cipher.getInstance("");

         des.init(Cipher.DECRYPT_MODE, keyspec);
         // The payload is Base64 text, so it is decoded to raw cipher bytes before doFinal.
         byte[] data = Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8));
         return new String(des.doFinal(data), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         // The stack trace is printed and null returned instead of rethrowing, so a bad entry
         // surfaces later as a null table slot, not as a class-initialization failure.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input to a UTF-8 string, then XORs each char with the key char at the same
    * position modulo the key length and joins the results.
    */
   private static String decryptXor(String obj, String key) {
      // The XOR works on chars of the decoded string, not on raw bytes, so multi-byte UTF-8
      // sequences are first collapsed into single chars.
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] chars = key.toCharArray();
      int keyIndex = 0;
      char[] data = obj.toCharArray();
      int length = data.length;
      int pos = 0;

      while (pos < length) {
         char aChar = data[pos];
         // The key repeats cyclically: with a 3-char key, data positions 0, 3, 6 use key char 0
         // and position 4 uses key char 1 (4 % 3).
         sb.append((char)(aChar ^ chars[keyIndex % chars.length]));
         keyIndex++;
         pos++;
      }

      return String.valueOf(sb);
   }

   /**
    * Same flow as decryptKeyed, except that the hashed key is cut to the 8 bytes a DES key takes
    * and the cipher is fixed to DES. Errors are printed and yield null.
    */
   private static String decryptDes(String obj, String key) {
      try {
         // Arrays.copyOf keeps the first 8 digest bytes, or pads with zeros if the digest were
         // shorter.
         SecretKeySpec keyspec = new SecretKeySpec(
            Arrays.copyOf(
               MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8
            ),
            "DES"
         );

         Cipher des = Cipher.getInstance("DES");

         des.init(Cipher.DECRYPT_MODE, keyspec);
         byte[] data = Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8));
         return new String(des.doFinal(data), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Each slot is filled by one of the three decryptors; a slot that fails to decrypt stays null
    * and only causes trouble when bootstrap() later reads it.
    */
   private static void initStrings() {
      strings = new String[19];
      // This entry is not copied into decoded; bootstrap() passes it to String.split as a regular
      // expression to cut member entries into parts.
      strings[0] = decryptDes("", "");
      strings[1] = decryptDes("", "");
      strings[2] = decryptXor("", "");
      strings[3] = decryptXor("", "");
      strings[4] = decryptDes("", "");
      strings[5] = decryptXor("", "");
      strings[6] = decryptDes("", "");
      strings[7] = decryptKeyed("", "");
      strings[8] = decryptKeyed("", "");
      strings[9] = decryptDes("", "");
      strings[10] = decryptXor("", "");
      strings[11] = decryptXor("", "");
      strings[12] = decryptKeyed("", "");
      strings[13] = decryptXor("", "");
      strings[14] = decryptXor("", "");
      strings[15] = decryptXor("", "");
      strings[16] = decryptXor("", "");
      strings[17] = decryptKeyed("", "");
      strings[18] = decryptDes("", "");
   }

   /**
    * The 18 assignments cover decoded indices 0 to 17 exactly once each, so every valid call-site
    * index maps to one entry. An index outside 0 to 17 makes bootstrap() fail and return null.
    */
   private static void initDecoded() {
      decoded = new String[18];
      decoded[9] = strings[1];
      decoded[17] = strings[2];
      decoded[5] = strings[3];
      decoded[3] = strings[4];
      decoded[11] = strings[5];
      decoded[2] = strings[6];
      decoded[13] = strings[7];
      decoded[8] = strings[8];
      decoded[4] = strings[9];
      decoded[10] = strings[10];
      decoded[12] = strings[11];
      decoded[16] = strings[12];
      decoded[7] = strings[13];
      decoded[6] = strings[14];
      decoded[15] = strings[15];
      decoded[0] = strings[16];
      decoded[1] = strings[17];
      decoded[14] = strings[18];
      // classes is filled here rather than in initStrings, so it only becomes ready after decoded
      // is complete.
      classes = new Class[3];
      classes[0] = double.class;
      classes[2] = ParticleDisplay.class;
      classes[1] = int.class;
   }

   // Resolves an encoded member reference (owner, name, descriptor or type index, kind) into a constant call site
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String cs, MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         // A call-site name that is not a number, or is out of range, throws inside the try and
         // ends in the null return below.
         String[] decodedData = decoded[Integer.parseInt(cs)].split(strings[0]);
         // Class.forName loads the owner with this class's defining loader and may initialize it.
         Class<?> handleClass = Class.forName(decodedData[0]);
         String handleName = decodedData[1];
         MethodHandle handle = null;
         // the length of the last part selects the kind of member
         int handleType = decodedData[3].length();
         // Only the length of the fourth part matters: 3 gives an instance getter, 4 a static
         // getter, 5 an instance setter and 6 or more a static setter. 2 gives a virtual method,
         // and 0 or 1 a static method. For example, a fourth part of length 4 with third part "2"
         // links a static getter of type ParticleDisplay.
         if (handleType > 2) {
            // For field kinds the third part is an index into classes, not a descriptor.
            Class realType = classes[Integer.parseInt(decodedData[2])];
            if (handleType == 3) {
               handle = lookup.findGetter(handleClass, handleName, realType);
            } else if (handleType == 4) {
               handle = lookup.findStaticGetter(handleClass, handleName, realType);
            } else if (handleType == 5) {
               handle = lookup.findSetter(handleClass, handleName, realType);
            } else {
               handle = lookup.findStaticSetter(handleClass, handleName, realType);
            }
         } else {
            // For method kinds the third part is a JVM descriptor string, resolved with this
            // class's loader so that ParticleDisplay and Location resolve to the same classes the
            // helpers use.
            MethodType descriptor = MethodType.fromMethodDescriptorString(
               decodedData[2], XParticle$4.class.getClassLoader()
            );
            if (handleType == 2) {
               handle = lookup.findVirtual(handleClass, handleName, descriptor);
            } else {
               handle = lookup.findStatic(handleClass, handleName, descriptor);
            }
         }

         // A ConstantCallSite's target can never be replaced, which is what lets the helpers cache
         // the site forever.
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         ex.printStackTrace();
         // A null here reaches Linkage.link, which rejects it as not a CallSite and wraps that in
         // a BootstrapMethodError.
         return null;
      }
   }

   /**
    * Shows the pattern every helper below repeats. It reads its cell and, if that cell is empty,
    * links through bootstrap() and stores the site with keep. It then invokes the target with
    * invokeExact. Its target must have type (XParticle$4)double.
    */
   private static double getRate(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(0);
      // A null cell means no earlier call finished linking. Two threads may both link, but keep's
      // compare-and-set makes them share whichever result was stored first.
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               0,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            // Any LinkageError is cached, including a BootstrapMethodError from link or an error
            // rethrown by a failed bootstrapHandle. Every later call then rethrows the same error
            // without linking again. Other Errors escape uncached and leave the cell empty for a
            // retry.
            linkage = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact static type; the cast to double and the single XParticle$4
         // argument match selfToDoubleType, which link already compared against the target's type.
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         // pass rethrows the original Throwable unchanged, checked or not; the throw keyword only
         // satisfies the method's return path.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Caches a handle to this class's static method of type (Lookup, String, MethodType)CallSite in
    * cell 1, the only cell that holds a MethodHandle instead of a CallSite.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linkage = Linkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               1,
               MethodHandles.lookup()
                  .findStatic(XParticle$4.class, "", bootstrapType()),
               null
            );
         } catch (ReflectiveOperationException error) {
            // findStatic reports failures as checked reflective exceptions; failure() turns them
            // into the matching LinkageError so they can be cached like linking errors.
            linkage = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linkage = Linkage.keep(1, null, error);
         }
      }

      // If cell 1 holds an error, get() throws it here, and the calling helper caches that error
      // in its own cell as well.
      return (MethodHandle)linkage.get();
   }

   /**
    * The bootstrap signature: lookup, call-site name and requested type in, CallSite out.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shared by every helper that reads a double from an instance: cells 0, 4, 6, 7, 9, 18, 20, 21,
    * 23, 39 and 40.
    */
   private static MethodType selfToDoubleType() {
      Class<?>[] parameters = new Class[]{XParticle$4.class};
      return MethodType.methodType(Double.TYPE, parameters);
   }

   /**
    * Cell 2, type (XParticle$4)int. run() re-evaluates it on every loop test, so with a result of
    * 4 it runs five times per run.
    */
   private static int getPoints(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               2,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToIntType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(2, null, error);
         }
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by the int-returning helpers in cells 2, 3, 17, 24, 26, 28, 41 and 45.
    */
   private static MethodType selfToIntType() {
      Class<?>[] parameters = new Class[]{XParticle$4.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 3, a separate site from cell 2 with the same type; its result is the divisor in run()'s
    * per-point angle.
    */
   private static int getPointCount(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               3,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToIntType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(3, null, error);
         }
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 4; run() multiplies its result by cell 5's result to get x.
    */
   private static double getRadius(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               4,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(4, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5, type (double)double; run() passes it the sum of cell 6's value and the point angle.
    */
   private static double cos(double value) {
      Linkage linkage = Linkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               5,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(5, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by the one-double helpers in cells 5, 8, 11, 12, 19, 22, 30, 31, 32 and 33.
    */
   private static MethodType doubleToDoubleType() {
      Class<?>[] parameters = new Class[]{Double.TYPE};
      return MethodType.methodType(Double.TYPE, parameters);
   }

   /**
    * Cell 6; added to the point angle before cell 5 is applied.
    */
   private static double getTheta(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               6,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(6, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7; scales cell 8's result to give z.
    */
   private static double getRadiusZ(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(7);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               7,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(7, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8, type (double)double; receives cell 9's value plus the point angle.
    */
   private static double sin(double value) {
      Linkage linkage = Linkage.cells.get(8);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               8,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(8, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 9; a separate site from cell 6 even though both feed a first-pass angle.
    */
   private static double getThetaZ(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(9);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               9,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(9, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 10, type (double,double)double; run() passes z first and x second.
    */
   private static double atan2(double a, double b) {
      Linkage linkage = Linkage.cells.get(10);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               10,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleDoubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(10, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by the two-double helpers in cells 10, 25, 27 and 29.
    */
   private static MethodType doubleDoubleToDoubleType() {
      Class<?>[] parameters = new Class[]{Double.TYPE, Double.TYPE};
      return MethodType.methodType(Double.TYPE, parameters);
   }

   /**
    * Cell 11; run() negates its result to get the first-pass x direction.
    */
   private static double cosOfPhi(double a) {
      Linkage linkage = Linkage.cells.get(11);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               11,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(11, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(a);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12; negated in run() to give the first-pass z direction.
    */
   private static double sinOfPhi(double a) {
      Linkage linkage = Linkage.cells.get(12);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               12,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(12, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(a);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13; run() ignores the returned ParticleDisplay, so only the call's side effects matter.
    */
   private static ParticleDisplay offset(
      ParticleDisplay display, double x, double y, double z
   ) {
      Linkage linkage = Linkage.cells.get(13);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               13,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", offsetType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(13, null, error);
         }
      }

      try {
         return (ParticleDisplay)((CallSite)linkage.get())
            .getTarget()
            .invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by cells 13 and 34: a ParticleDisplay and three doubles in, a ParticleDisplay out.
    */
   private static MethodType offsetType() {
      Class<?>[] parameters = new Class[]{
         ParticleDisplay.class,
         Double.TYPE,
         Double.TYPE,
         Double.TYPE
      };
      return MethodType.methodType(ParticleDisplay.class, parameters);
   }

   /**
    * Cell 14; supplies the display that cell 13 receives.
    */
   private static ParticleDisplay getDisplay(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(14);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               14,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", selfToDisplayType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(14, null, error);
         }
      }

      try {
         return (ParticleDisplay)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by the display-returning helpers in cells 14, 16, 35 and 37.
    */
   private static MethodType selfToDisplayType() {
      Class<?>[] parameters = new Class[]{XParticle$4.class};
      return MethodType.methodType(ParticleDisplay.class, parameters);
   }

   /**
    * Cell 15; called with x, 0.0 and z, and the returned Location is discarded by run().
    */
   private static Location toLocation(ParticleDisplay display, double x, double y, double z) {
      Linkage linkage = Linkage.cells.get(15);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               15,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", toLocationType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(15, null, error);
         }
      }

      try {
         return (Location)((CallSite)linkage.get()).getTarget().invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by cells 15 and 36: same arguments as offsetType but returns a Location.
    */
   private static MethodType toLocationType() {
      Class<?>[] parameters = new Class[]{
         ParticleDisplay.class,
         Double.TYPE,
         Double.TYPE,
         Double.TYPE
      };
      return MethodType.methodType(Location.class, parameters);
   }

   /**
    * Cell 16; supplies the display for cell 15, linked separately from cell 14.
    */
   private static ParticleDisplay getDisplayAlt(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(16);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               16,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", selfToDisplayType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(16, null, error);
         }
      }

      try {
         return (ParticleDisplay)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 17; run() enters the second pass only when its result is above 1.
    */
   private static int getMode(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(17);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               17,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToIntType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(17, null, error);
         }
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 18; scales cell 19's result to give the second-pass x.
    */
   private static double getRadiusXReversed(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(18);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               18,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(18, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19; receives the negated cell 20 value plus the point angle.
    */
   private static double cosReversed(double value) {
      Linkage linkage = Linkage.cells.get(19);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               19,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(19, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20; run() negates it, so the second pass moves opposite to the first as the angle state
    * grows.
    */
   private static double getThetaReversed(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(20);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               20,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(20, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 21; scales cell 22's result to give the second-pass z.
    */
   private static double getRadiusZReversed(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(21);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               21,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(21, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22; receives the negated cell 23 value plus the point angle.
    */
   private static double sinReversed(double value) {
      Linkage linkage = Linkage.cells.get(22);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               22,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(22, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23; negated in run() like cell 20.
    */
   private static double getThetaReversedZ(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(23);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               23,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(23, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24; a result of 2 selects cell 25 for the second-pass angle.
    */
   private static int getModeAlt(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(24);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               24,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToIntType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(24, null, error);
         }
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25; called with (z, x), the same order as cell 10.
    */
   private static double atan2Alt(double a, double b) {
      Linkage linkage = Linkage.cells.get(25);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               25,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleDoubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(25, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26; tested only when cell 24 did not return 2, and a result of 3 selects cell 27.
    */
   private static int getModeAlt2(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(26);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               26,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToIntType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(26, null, error);
         }
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27; receives (x, z), the reverse of cells 10 and 25.
    */
   private static double atan2Alt2(double a, double b) {
      Linkage linkage = Linkage.cells.get(27);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               27,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleDoubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(27, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 28; tested last, and a result of 4 selects cell 29.
    */
   private static int getModeAlt3(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(28);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               28,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToIntType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(28, null, error);
         }
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29; run() feeds it the results of cells 30 and 31 applied to x and z.
    */
   private static double combine(double a, double b) {
      Linkage linkage = Linkage.cells.get(29);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               29,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleDoubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(29, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30; applied to the second-pass x before cell 29.
    */
   private static double abs(double value) {
      Linkage linkage = Linkage.cells.get(30);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               30,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(30, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 31; applied to the second-pass z, linked separately from cell 30.
    */
   private static double absAlt(double value) {
      Linkage linkage = Linkage.cells.get(31);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               31,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(31, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32; negated to give the second-pass x direction.
    */
   private static double cosOfPhiAlt(double a) {
      Linkage linkage = Linkage.cells.get(32);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               32,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(32, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(a);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33; negated to give the second-pass z direction.
    */
   private static double sinOfPhiAlt(double a) {
      Linkage linkage = Linkage.cells.get(33);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               33,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(33, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(a);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 34; the second-pass counterpart of cell 13, and its result is also discarded.
    */
   private static ParticleDisplay offsetAlt(ParticleDisplay display, double x, double y, double z) {
      Linkage linkage = Linkage.cells.get(34);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               34,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", offsetType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(34, null, error);
         }
      }

      try {
         return (ParticleDisplay)((CallSite)linkage.get())
            .getTarget()
            .invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 35; supplies the display for cell 34.
    */
   private static ParticleDisplay getDisplayAlt2(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(35);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               35,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", selfToDisplayType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(35, null, error);
         }
      }

      try {
         return (ParticleDisplay)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 36; the second-pass counterpart of cell 15.
    */
   private static Location toLocationAlt(ParticleDisplay display, double x, double y, double z) {
      Linkage linkage = Linkage.cells.get(36);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               36,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", toLocationType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(36, null, error);
         }
      }

      try {
         return (Location)((CallSite)linkage.get()).getTarget().invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37; supplies the display for cell 36.
    */
   private static ParticleDisplay getDisplayAlt3(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(37);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               37,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", selfToDisplayType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(37, null, error);
         }
      }

      try {
         return (ParticleDisplay)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 38, type (XParticle$4,double)void; run() passes cell 39's value plus cell 40's value.
    */
   private static void advanceTheta(XParticle$4 self, double value) {
      Linkage linkage = Linkage.cells.get(38);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               38,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", selfDoubleToVoidType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(38, null, error);
         }
      }

      try {
         ((CallSite)linkage.get()).getTarget().invokeExact(self, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by the void helpers taking a double, cells 38 and 46.
    */
   private static MethodType selfDoubleToVoidType() {
      Class<?>[] parameters = new Class[]{XParticle$4.class, Double.TYPE};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 39; read once per run, after all points are processed.
    */
   private static double getThetaAlt(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(39);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               39,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(39, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 40; added to cell 39's value to form the next angle.
    */
   private static double getRateDiv(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(40);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               40,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToDoubleType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(40, null, error);
         }
      }

      try {
         return (double)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 41; run() subtracts one from its result to get the new countdown.
    */
   private static int getTimer(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(41);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               41,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToIntType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(41, null, error);
         }
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 42; receives the decremented countdown before the end check.
    */
   private static void setTimer(XParticle$4 self, int value) {
      Linkage linkage = Linkage.cells.get(42);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               42,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", selfIntToVoidType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(42, null, error);
         }
      }

      try {
         ((CallSite)linkage.get()).getTarget().invokeExact(self, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by cells 42 and 44, which take an instance and an int.
    */
   private static MethodType selfIntToVoidType() {
      Class<?>[] parameters = new Class[]{XParticle$4.class, Integer.TYPE};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 43, type (XParticle$4)void; run() invokes it once the countdown reaches zero.
    */
   private static void cancel(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(43);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               43,
               Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfToVoidType()),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(43, null, error);
         }
      }

      try {
         ((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType selfToVoidType() {
      Class<?>[] parameters = new Class[]{XParticle$4.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 44; called only from the constructor to seed the countdown.
    */
   private static void initTimer(XParticle$4 self, int value) {
      Linkage linkage = Linkage.cells.get(44);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               44,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", selfIntToVoidType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(44, null, error);
         }
      }

      try {
         ((CallSite)linkage.get()).getTarget().invokeExact(self, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 45; its result becomes the starting countdown passed to cell 44.
    */
   private static int getTime(XParticle$4 self) {
      Linkage linkage = Linkage.cells.get(45);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               45,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", selfToIntType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(45, null, error);
         }
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(self);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 46, the highest index, matching the 47-slot table in Linkage; the constructor passes it
    * 0.0.
    */
   private static void setTheta(XParticle$4 self, double value) {
      Linkage linkage = Linkage.cells.get(46);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(
               46,
               Linkage.link(
                  bootstrapHandle(), MethodHandles.lookup(), "", selfDoubleToVoidType()
               ),
               null
            );
         } catch (LinkageError error) {
            linkage = Linkage.keep(46, null, error);
         }
      }

      try {
         ((CallSite)linkage.get()).getTarget().invokeExact(self, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * One run processes every point, then advances the angle state and counts down. The order of
    * indirect calls is fixed, and each site links lazily the first time run() reaches it.
    */
   public void run() {
      int i = 0;

      // The bound is fetched again on every test, so a changing result would change how many
      // points this run handles.
      while (i < getPoints(this)) {
         // The cast keeps the division in floating point: with a count of 4, i = 1 gives 2π × 0.25
         // ≈ 1.5708. A count of 0 gives Infinity or NaN, not an exception.
         double angle = 6.283185307179586 * ((double)i / getPointCount(this));
         double x = getRadius(this) * cos(getTheta(this) + angle);
         double z = getRadiusZ(this) * sin(getThetaZ(this) + angle);
         // The angle of (x, z) is derived from the point's own coordinates, so the direction below
         // is tied to where the point lies.
         double phi = atan2(z, x);
         // Both direction components are negated, pointing them opposite to the angle produced by
         // cells 11 and 12.
         double xDirection = -cosOfPhi(phi);
         double zDirection = -sinOfPhi(phi);
         // The direction is applied before the position call, and both use display objects fetched
         // through separate sites.
         offset(getDisplay(this), xDirection, 0.0, zDirection);
         toLocation(getDisplayAlt(this), x, 0.0, z);
         if (getMode(this) > 1) {
            // The second pass overwrites x and z; the first pass has already used its values.
            x = getRadiusXReversed(this) * cosReversed(-getThetaReversed(this) + angle);
            z = getRadiusZReversed(this) * sinReversed(-getThetaReversedZ(this) + angle);
            // The three tests call distinct sites in turn and stop at the first match. If none
            // matches, phi keeps its first-pass value.
            if (getModeAlt(this) == 2) {
               phi = atan2Alt(z, x);
            } else if (getModeAlt2(this) == 3) {
               phi = atan2Alt2(x, z);
            } else if (getModeAlt3(this) == 4) {
               phi = combine(abs(x), absAlt(z));
            }

            // This step runs whichever branch was taken, so even an unchanged phi is used again
            // for the second-pass direction.
            xDirection = -cosOfPhiAlt(phi);
            zDirection = -sinOfPhiAlt(phi);
            offsetAlt(getDisplayAlt2(this), xDirection, 0.0, zDirection);
            toLocationAlt(getDisplayAlt3(this), x, 0.0, z);
         }

         i++;
      }

      // The angle moves once per run, not once per point, so all points in one run share the same
      // angle state.
      advanceTheta(this, getThetaAlt(this) + getRateDiv(this));
      // With a starting countdown of 3, successive runs store 2, 1 and 0, and the third run
      // invokes cell 43.
      int remaining = getTimer(this) - 1;
      setTimer(this, remaining);
      // The test uses the freshly computed value, not a re-read through cell 41, so cancellation
      // does not depend on what cell 42 stored.
      if (remaining <= 0) {
         cancel(this);
      }
   }

   /**
    * Immutable holder pairing a linked value with the error from linking it; exactly one of the
    * two is expected to be set.
    */
   private static final class Linkage {
      /**
       * One slot per indirect call site. Slots start null and are written at most once, because
       * keep only swaps from null.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(47);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets the first writer win; a losing thread discards its own result and
         // returns what is stored.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A cached failure is rethrown as the same LinkageError object on every call.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap with (lookup, name, type) and returns the site only if it is a CallSite
       * whose target type equals args[2]. Errors pass through unchanged, and any other throwable
       * is wrapped in BootstrapMethodError.
       */
      static Object link(MethodHandle bootstrap, Object... args) {
         try {
            Object site = bootstrap.invokeWithArguments(args);
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)site).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return site;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // Wrapping makes every failure a LinkageError, the type the helpers catch and cache.
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only bootstraps whose first parameter is a Lookup and that take at least two
       * parameters. It then passes the bootstrap's result through an identity handle of the class
       * in args[2], which casts or unboxes it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2
               && bootstrap.type()
                  .parameterType(0) == MethodHandles.Lookup.class) {
               MethodHandle identity = MethodHandles.identity(
                  (Class)args[2]
               );
               return identity.invoke(bootstrap.<Object>invokeWithArguments(args));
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
       * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as-is, and
       * otherwise a matching error type is chosen.
       */
      static LinkageError failure(ReflectiveOperationException ex) {
         if (ex.getCause() instanceof LinkageError) {
            return (LinkageError)ex.getCause();
         } else {
            // IncompatibleClassChangeError is the default; the checks below replace it for access,
            // missing-method and missing-field cases.
            Object error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
               error = new IllegalAccessError(ex.getMessage());
            }

            if (ex instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(ex.getMessage());
            }

            if (ex instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(ex.getMessage());
            }

            ((LinkageError)error).initCause(ex.getCause() != null ? ex.getCause() : ex);
            // The new error's cause is the exception's own cause when present, otherwise the
            // exception itself, so the reflective detail is kept.
            return (LinkageError)error;
         }
      }

      /**
       * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown unchanged;
       * the RuntimeException return type is never produced.
       */
      static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         throw (T)error;
      }
   }
}
