/*
 * Runs a repeating task that rotates a set of four-dimensional points, projects them to three
 * dimensions and links them in pairs. Each run builds two rotation matrices from one shared angle,
 * turns every point in the XY and ZW planes, and divides by a perspective factor taken from the
 * fourth coordinate. It then scales each point and hands every listed pair to a line call. Every
 * field read and outside call in run goes through a private helper; each helper links one slot in
 * Linkage.cells once through bootstrap, which finds its target from a descriptor string. The
 * mutable state is repeat and angle, and the task cancels itself once repeat passes the tick
 * limit.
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Silences compiler warnings for the whole class, which uses raw List, Iterator and Class types
 * and an unchecked generic cast in Linkage.rethrow.
 */
@SuppressWarnings("all")
class XParticle$15 extends BukkitRunnable {
   /**
    * Decoded constant strings, 22 entries. Index 0 holds the separator that bootstrap splits each
    * descriptor on, and indices 1 to 21 are copied into descriptors.
    */
   private static String[] strings;
   /**
    * Integer table that the rest of the class indexes in place of literals. For example
    * intConstants[1] is 0, [2] is 1, [3] is 2 and [4] is 3, so pointA[intConstants[1]] reads the x
    * coordinate. It must be filled before anything else in the static initializer reads it.
    */
   private static int[] intConstants;
   public final ParticleDisplay val$display;
   /**
    * Twenty-one call-site descriptors. Bootstrap reads the parts of each as: owner class, member
    * name, type or class index, and a kind marker whose length picks the lookup.
    */
   private static String[] descriptors;
   /**
    * Captured at construction and final, so the array reference never changes; run reaches points
    * only through the helper call sites.
    */
   public final double[][] val$positions;
   /**
    * Count of completed runs. The constructor sets it to 0, and the end of every run increments it
    * and compares it with the tick limit.
    */
   public long repeat;
   public final List val$connections;
   public final double val$speed;
   public final double val$rate;
   public final double val$size;
   /**
    * Field types for getter and setter lookups, indexed by the number in a field descriptor's
    * third part: 0 is double[][], 1 double, 2 ParticleDisplay, 3 List and 4 long.
    */
   private static Class[] classes;
   /**
    * Tick limit: the first run whose incremented repeat exceeds this value cancels the task.
    */
   public final long val$ticks;
   /**
    * Current rotation angle, in whatever units the cosine and sine helpers take. It starts at 0
    * and grows by the speed value after each run that does not cancel.
    */
   public double angle;

   static {
      // The order matters: the decryptors read intConstants, and initDescriptors copies entries
      // out of strings. Swapping these calls would index into a null array.
      initIntConstants();
      initStrings();
      initDescriptors();
   }

   /**
    * Decodes data from Base64, decrypts it with a DES key made from the first 8 bytes
    * (intConstants[16]) of a digest of key, and returns the result as UTF-8 text. The mode value
    * intConstants[3] is 2, which is Cipher.DECRYPT_MODE. The digest is truncated because a DES key
    * is 8 bytes long.
    */
   private static String decryptDes(String data, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
               intConstants[16]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(intConstants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))),
               StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Failures are only printed, and the slot gets null; the problem surfaces later, when
         // bootstrap reads that string.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Follows the same Base64-then-decrypt path as decryptDes, but passes the whole digest of key
    * as key bytes, with no truncation to 8. Failures are likewise printed and return null.
    */
   private static String decryptDesPlain(String data, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConstants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))),
               StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Stores the values the task needs, then sets angle and repeat to zero through setter call
    * sites 0 and 2 instead of direct assignment. The first construction is therefore what links
    * those two slots.
    */
   public XParticle$15(double[][] positions, double size, ParticleDisplay display, List connections, double rate, long ticks, double speed) {
      this.val$positions = positions;
      this.val$size = size;
      this.val$display = display;
      this.val$connections = connections;
      this.val$rate = rate;
      this.val$ticks = ticks;
      this.val$speed = speed;
      this.initAngle(0.0D);
      this.initRepeat(0L);
   }

   /**
    * Resolves one call site. siteName is parsed as an index into descriptors, the chosen
    * descriptor is split on strings[0], and parts[0] names the owner class while parts[1] names
    * the member.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType) throws IllegalAccessException, NoSuchMethodException {
      try {
         String[] parts = descriptors[Integer.parseInt(siteName)].split(strings[intConstants[1]]);
         Class owner = Class.forName(parts[intConstants[1]]);
         String name = parts[intConstants[2]];
         MethodHandle handle = null;
         // The length of parts[3] selects the lookup: 0 or 1 is a static method, 2 a virtual
         // method, 3 an instance getter, 4 a static getter, 5 an instance setter, and anything
         // longer a static setter.
         int kind = parts[intConstants[4]].length();
         if (kind <= intConstants[3]) {
            // For methods, parts[2] is a JVM method descriptor, parsed with this class's loader so
            // the types named in it resolve as they do here.
            MethodType methodType = MethodType.fromMethodDescriptorString(parts[intConstants[3]], XParticle$15.class.getClassLoader());
            if (kind == intConstants[3]) {
               handle = lookup.findVirtual(owner, name, methodType);
            } else {
               handle = lookup.findStatic(owner, name, methodType);
            }
         } else {
            // For fields, parts[2] is a decimal index into classes instead; for example "1"
            // selects double and "4" selects long.
            Class fieldType = classes[Integer.parseInt(parts[intConstants[3]])];
            if (kind == intConstants[4]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == intConstants[0]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == intConstants[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // A ConstantCallSite fixes the target permanently, so each site is looked up once and
         // later invocations go straight to the handle.
         return new ConstantCallSite(handle);
      } catch (Exception e) {
         e.printStackTrace();
         // A null result is not a CallSite, so Linkage.link turns it into a ClassCastException
         // wrapped in BootstrapMethodError. The caller's slot then caches that error.
         return null;
      }
   }

   /**
    * Fills the 23-entry table. Entries 0 to 21 are a permutation of the numbers 0 to 21, so every
    * index used elsewhere stays within the strings and descriptors arrays.
    */
   private static void initIntConstants() {
      intConstants = new int[23];
      intConstants[0] = 4;
      intConstants[1] = 0;
      intConstants[2] = 1;
      intConstants[3] = 2;
      intConstants[4] = 3;
      intConstants[5] = 5;
      intConstants[6] = 21;
      intConstants[7] = 14;
      intConstants[8] = 9;
      intConstants[9] = 16;
      intConstants[10] = 10;
      intConstants[11] = 19;
      intConstants[12] = 12;
      intConstants[13] = 6;
      intConstants[14] = 15;
      intConstants[15] = 7;
      intConstants[16] = 8;
      intConstants[17] = 13;
      intConstants[18] = 11;
      intConstants[19] = 17;
      intConstants[20] = 20;
      intConstants[21] = 18;
      // 99 ^ 78 is 45 and 45 ^ 59 is 22, the length initStrings gives the strings array; that
      // matches its indices 0 to 21.
      intConstants[22] = 99 ^ 78 ^ 59;
   }

   // Rotates the 4D points in the XY and ZW planes, projects them to 3D and draws the connecting lines.
   public void run() {
      // The angle is read through two separate call sites, one per trig helper. Both matrices
      // share the resulting cos and sin, so the XY and ZW planes turn by the same amount each run.
      double cos = cosine(this.readAngleForCos());
      double sin = sine(this.readAngleForSin());
      // This rotation mixes only the first two coordinates; rows 2 and 3 are identity rows, so z
      // and w pass through unchanged.
      double[][] rotationXY = new double[][] { { cos, -sin, 0.0D, 0.0D }, { sin, cos, 0.0D, 0.0D }, { 0.0D, 0.0D, 1.0D, 0.0D },
            { 0.0D, 0.0D, 0.0D, 1.0D } };
      // The mirror of the XY matrix: x and y pass through, and the cos and sin block sits in the
      // last two rows and columns.
      double[][] rotationZW = new double[][] { { 1.0D, 0.0D, 0.0D, 0.0D }, { 0.0D, 1.0D, 0.0D, 0.0D }, { 0.0D, 0.0D, cos, -sin },
            { 0.0D, 0.0D, sin, cos } };
      // Each row has 4 slots (intConstants[0]) and is later replaced whole by the projected point,
      // so the zeros are only placeholders.
      double[][] projected3D = new double[this.getProjectedPositions().length][intConstants[0]];

      // The loop bound, the point source and the output array come from three different helpers.
      // They must agree in length, or the indexing by i runs out of bounds.
      for (int i = intConstants[1]; i < this.getPositions().length; ++i) {
         double[] point = this.getPoints()[i];
         point = this.rotateXY(rotationXY, point);
         point = this.rotateZW(rotationZW, point);
         // Perspective factor from the fourth coordinate: w = 1 / (2 - point[3]). With point[3] =
         // 1 this is 1, with 0 it is 0.5 and with -1 it is 1/3. At point[3] = 2, floating-point
         // division gives infinity rather than throwing.
         double w = 1.0D / (intConstants[3] - point[intConstants[4]]);
         // A 3x4 matrix with w on the diagonal of the first three columns and a zero fourth
         // column, so the fourth coordinate does not feed into x, y or z.
         double[][] projection = new double[][] { { w, 0.0D, 0.0D, 0.0D }, { 0.0D, w, 0.0D, 0.0D },
               { 0.0D, 0.0D, w, 0.0D } };
         point = this.project(projection, point);

         // Scales every coordinate of the projected point by the size value; for example, size 2
         // turns (0.5, -0.25, 1) into (1, -0.5, 2).
         for (int j = intConstants[1]; j < point.length; ++j) {
            point[j] *= this.getSize();
         }

         // Stored before the connection loop because connections refer to points by index and need
         // every projected point from this run.
         projected3D[i] = point;
         // Passes the scaled x, y and z (indexes 0, 1 and 2) with the point display to the
         // location helper, once per point.
         this.toLocation(this.getPointDisplay(), point[intConstants[1]], point[intConstants[2]], point[intConstants[3]]);
      }

      // A fresh iterator is taken every run, so each run walks all connections from the start.
      Iterator iterator = this.iteratorOf(this.getConnections());

      while (this.hasNext(iterator)) {
         // Each connection must be an int[] with at least two entries, both valid indexes into
         // projected3D; any other element type fails this cast with ClassCastException.
         int[] connection = (int[]) this.next(iterator);
         double[] pointA = projected3D[connection[intConstants[1]]];
         double[] pointB = projected3D[connection[intConstants[2]]];
         // Start and end locations use different display helpers, and drawLine receives a fourth
         // display together with the rate.
         Location start = this.toStartLocation(this.getStartDisplay(), pointA[intConstants[1]],
               pointA[intConstants[2]], pointA[intConstants[3]]);
         Location end = this.toEndLocation(this.getEndDisplay(), pointB[intConstants[1]], pointB[intConstants[2]],
               pointB[intConstants[3]]);
         this.drawLine(start, end, this.getRate(), this.getLineDisplay());
      }

      // The counter is updated after drawing, so the cancelling run still draws. With ticks 3,
      // runs store repeat 1, 2 and 3 and advance the angle; the fourth run draws, stores 4, which
      // exceeds 3, and cancels. That gives four frames and three angle steps.
      long repeat = this.getRepeat();
      ++repeat;
      this.storeRepeat(repeat);
      // On the cancelling run the angle is left unchanged.
      if (repeat > this.getTicks()) {
         this.cancelTask();
      } else {
         this.storeAngle(this.getAngle() + this.getSpeed());
      }

   }

   /**
    * Base64-decodes data into UTF-8 text, then XORs each character with the key's characters in
    * turn. For example, with a 3-character key the fifth character (i = 4) uses keyChars[1].
    * Unlike the DES variants it has no catch, so malformed Base64 throws IllegalArgumentException
    * out of the static initializer.
    */
   private static String decryptXor(String data, String key) {
      data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intConstants[1];
      char[] chars = data.toCharArray();
      int length = chars.length;

      for (int i = intConstants[1]; i < length; ++i) {
         char c = chars[i];
         // keyIndex advances in step with i, so the key restarts every keyChars.length characters.
         builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(builder);
   }

   /**
    * Copies strings[1] through strings[21] into the 21 descriptor slots in a shuffled order,
    * keeping strings[0] as the separator. It must run after initStrings, because it copies
    * references and a slot that is still null stays null.
    */
   private static void initDescriptors() {
      descriptors = new String[intConstants[6]];
      descriptors[intConstants[7]] = strings[intConstants[2]];
      descriptors[intConstants[8]] = strings[intConstants[3]];
      descriptors[intConstants[9]] = strings[intConstants[4]];
      descriptors[intConstants[10]] = strings[intConstants[0]];
      descriptors[intConstants[11]] = strings[intConstants[5]];
      descriptors[intConstants[12]] = strings[intConstants[13]];
      descriptors[intConstants[14]] = strings[intConstants[15]];
      descriptors[intConstants[16]] = strings[intConstants[16]];
      descriptors[intConstants[2]] = strings[intConstants[8]];
      descriptors[intConstants[17]] = strings[intConstants[10]];
      descriptors[intConstants[1]] = strings[intConstants[18]];
      descriptors[intConstants[19]] = strings[intConstants[12]];
      descriptors[intConstants[5]] = strings[intConstants[17]];
      descriptors[intConstants[18]] = strings[intConstants[7]];
      descriptors[intConstants[4]] = strings[intConstants[14]];
      descriptors[intConstants[3]] = strings[intConstants[9]];
      descriptors[intConstants[13]] = strings[intConstants[19]];
      descriptors[intConstants[20]] = strings[intConstants[21]];
      descriptors[intConstants[15]] = strings[intConstants[11]];
      descriptors[intConstants[21]] = strings[intConstants[20]];
      descriptors[intConstants[0]] = strings[intConstants[6]];
      // Covers every instance field type this class declares, so any getter or setter descriptor
      // can name its field's type by index.
      classes = new Class[intConstants[5]];
      classes[intConstants[4]] = List.class;
      classes[intConstants[2]] = Double.TYPE;
      classes[intConstants[3]] = ParticleDisplay.class;
      classes[intConstants[1]] = double[][].class;
      classes[intConstants[0]] = Long.TYPE;
   }

   /**
    * Fills all 22 slots, 0 to 21, each by one of the three decryptors. A failure in a DES variant
    * leaves null in its slot, while a failure in decryptXor aborts class initialization.
    */
   private static void initStrings() {
      strings = new String[intConstants[22]];
      strings[intConstants[1]] = decryptDes("", "");
      strings[intConstants[2]] = decryptDes("", "");
      strings[intConstants[3]] = decryptDes("", "");
      strings[intConstants[4]] = decryptDesPlain("", "");
      strings[intConstants[0]] = decryptDes("", "");
      strings[intConstants[5]] = decryptXor("", "");
      strings[intConstants[13]] = decryptXor("", "");
      strings[intConstants[15]] = decryptXor("", "");
      strings[intConstants[16]] = decryptXor("", "");
      strings[intConstants[8]] = decryptXor("", "");
      strings[intConstants[10]] = decryptDes("", "");
      strings[intConstants[18]] = decryptXor("", "");
      strings[intConstants[12]] = decryptDes("", "");
      strings[intConstants[17]] = decryptDesPlain("", "");
      strings[intConstants[7]] = decryptXor("", "");
      strings[intConstants[14]] = decryptDesPlain("", "");
      strings[intConstants[9]] = decryptDes("", "");
      strings[intConstants[19]] = decryptXor("", "");
      strings[intConstants[21]] = decryptDes("", "");
      strings[intConstants[11]] = decryptXor("", "");
      strings[intConstants[20]] = decryptDes("", "");
      strings[intConstants[6]] = decryptDes("", "");
   }

   /**
    * Setter call through slot 0. On first use it links the site and caches it with compareAndSet;
    * if two threads race, both may run bootstrap, but only the first stored Linkage is kept and
    * used. A cached LinkageError is thrown again on every later call through get. invokeExact
    * needs the call's static type, here (XParticle$15, double)void, to match the site type
    * exactly.
    */
   private void initAngle(double value) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.store(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", angleSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(0, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(this, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 1 differs from the others: it caches the MethodHandle for bootstrap itself, found by
    * findStatic, rather than a CallSite. Reflective failures are converted by Linkage.failure so
    * they can be cached like any other linkage error.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.store(1, MethodHandles.lookup().findStatic(XParticle$15.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.store(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.store(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * The standard bootstrap shape of lookup, name and type returning a CallSite; Linkage.link
    * passes exactly these three arguments.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shared by slot 0 in initAngle and slot 31 in storeAngle.
    */
   private static MethodType angleSetterType() {
      Class[] parameters = new Class[] { XParticle$15.class, Double.TYPE };
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Same pattern as initAngle, on slot 2 with a long argument.
    */
   private void initRepeat(long value) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.store(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", repeatSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(2, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(this, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Shared by slot 2 in initRepeat and slot 28 in storeRepeat.
    */
   private static MethodType repeatSetterType() {
      Class[] parameters = new Class[] { XParticle$15.class, Long.TYPE };
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Static helper on slot 3 with type (double)double, the same type as sine's slot 5. The two
    * slots link separately, so each descriptor picks its own target.
    */
   private static double cosine(double value) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.store(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(3, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType doubleToDoubleType() {
      Class[] parameters = new Class[] { Double.TYPE };
      return MethodType.methodType(Double.TYPE, parameters);
   }

   /**
    * Slot 4 reads a double from this instance. Type (XParticle$15)double is shared with slots 6,
    * 13, 25, 32 and 33, so only the descriptor behind each slot decides which value comes back.
    */
   private double readAngleForCos() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.store(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(4, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType particleToDoubleType() {
      Class[] parameters = new Class[] { XParticle$15.class };
      return MethodType.methodType(Double.TYPE, parameters);
   }

   /**
    * Slot 5, linked independently of cosine's slot 3 even though the types match.
    */
   private static double sine(double value) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.store(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(5, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 6, a separate read from slot 4; run feeds it to sine.
    */
   private double readAngleForSin() {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.store(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(6, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slots 7, 8 and 9 all have type (XParticle$15)double[][] and link independently. run uses slot
    * 7 only for the row count of projected3D.
    */
   private double[][] getProjectedPositions() {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.store(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToPositionsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(7, null, error);
         }
      }

      try {
         return (double[][]) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType particleToPositionsType() {
      Class[] parameters = new Class[] { XParticle$15.class };
      return MethodType.methodType(double[][].class, parameters);
   }

   /**
    * Slot 8; its length is run's loop bound over points.
    */
   private double[][] getPositions() {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.store(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToPositionsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(8, null, error);
         }
      }

      try {
         return (double[][]) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 9; run reads element i of its result as the point to rotate.
    */
   private double[][] getPoints() {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.store(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToPositionsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(9, null, error);
         }
      }

      try {
         return (double[][]) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slots 10, 11 and 12 share type (double[][], double[])double[]. run passes them the XY
    * rotation, the ZW rotation and the 3x4 projection, in that order.
    */
   private double[] rotateXY(double[][] rotation, double[] point) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.store(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", rotateType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(10, null, error);
         }
      }

      try {
         return (double[]) ((CallSite) linked.get()).getTarget().invokeExact(rotation, point);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType rotateType() {
      Class[] parameters = new Class[] { double[][].class, double[].class };
      return MethodType.methodType(double[].class, parameters);
   }

   /**
    * Slot 11, applied to the output of rotateXY.
    */
   private double[] rotateZW(double[][] rotationZW, double[] point) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.store(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", rotateType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(11, null, error);
         }
      }

      try {
         return (double[]) ((CallSite) linked.get()).getTarget().invokeExact(rotationZW, point);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 12; its result's length sets how many coordinates run scales.
    */
   private double[] project(double[][] projection, double[] point) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.store(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", rotateType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(12, null, error);
         }
      }

      try {
         return (double[]) ((CallSite) linked.get()).getTarget().invokeExact(projection, point);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 13; run multiplies each projected coordinate by the returned value.
    */
   private double getSize() {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.store(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(13, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 14 has type (ParticleDisplay, double, double, double)Location, shared with slots 20 and
    * 22.
    */
   private Location toLocation(ParticleDisplay display, double x, double y, double z) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.store(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(14, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType locationType() {
      Class[] parameters = new Class[] { ParticleDisplay.class, Double.TYPE, Double.TYPE, Double.TYPE };
      return MethodType.methodType(Location.class, parameters);
   }

   /**
    * Slot 15 has type (XParticle$15)ParticleDisplay, shared with slots 21, 23 and 26; run pairs
    * this one with every point.
    */
   private ParticleDisplay getPointDisplay() {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.store(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDisplayType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(15, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType particleToDisplayType() {
      Class[] parameters = new Class[] { XParticle$15.class };
      return MethodType.methodType(ParticleDisplay.class, parameters);
   }

   /**
    * Slot 16, type (List)Iterator.
    */
   private Iterator iteratorOf(List connections) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.store(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listToIteratorType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(16, null, error);
         }
      }

      try {
         return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(connections);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType listToIteratorType() {
      Class[] parameters = new Class[] { List.class };
      return MethodType.methodType(Iterator.class, parameters);
   }

   /**
    * Slot 17; run takes an iterator over the returned list once per run.
    */
   private List getConnections() {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.store(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToConnectionsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(17, null, error);
         }
      }

      try {
         return (List) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType particleToConnectionsType() {
      Class[] parameters = new Class[] { XParticle$15.class };
      return MethodType.methodType(List.class, parameters);
   }

   /**
    * Slot 18. The (boolean) cast makes the invokeExact call's return type boolean, matching
    * iteratorHasNextType.
    */
   private boolean hasNext(Iterator iterator) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.store(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorHasNextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(18, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType iteratorHasNextType() {
      Class[] parameters = new Class[] { Iterator.class };
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Slot 19. The (Object) cast fixes the call's return type to Object, matching iteratorNextType
    * for invokeExact.
    */
   private Object next(Iterator iterator) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.store(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorNextType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(19, null, error);
         }
      }

      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType iteratorNextType() {
      Class[] parameters = new Class[] { Iterator.class };
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Slot 20, used for the first point of each connection.
    */
   private Location toStartLocation(ParticleDisplay startDisplay, double x, double y, double z) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.store(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(20, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(startDisplay, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 21, the display passed with each start point.
    */
   private ParticleDisplay getStartDisplay() {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.store(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDisplayType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(21, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 22, used for the second point of each connection.
    */
   private Location toEndLocation(ParticleDisplay endDisplay, double x, double y, double z) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.store(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(22, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(endDisplay, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 23, the display passed with each end point.
    */
   private ParticleDisplay getEndDisplay() {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.store(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDisplayType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(23, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 24, type (Location, Location, double, ParticleDisplay)void; called once per connection.
    */
   private void drawLine(Location start, Location end, double rate, ParticleDisplay display) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.store(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", drawLineType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(24, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(start, end, rate, display);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType drawLineType() {
      Class[] parameters = new Class[] { Location.class, Location.class, Double.TYPE, ParticleDisplay.class };
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Slot 25; its value is passed to drawLine as the rate.
    */
   private double getRate() {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.store(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(25, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 26, the display passed to drawLine.
    */
   private ParticleDisplay getLineDisplay() {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.store(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDisplayType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(26, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 27 has type (XParticle$15)long, shared with slot 29.
    */
   private long getRepeat() {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.store(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(27, null, error);
         }
      }

      try {
         return (long) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType particleToLongType() {
      Class[] parameters = new Class[] { XParticle$15.class };
      return MethodType.methodType(Long.TYPE, parameters);
   }

   /**
    * Slot 28, the second setter on the repeat type after initRepeat's slot 2.
    */
   private void storeRepeat(long value) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.store(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", repeatSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(28, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(this, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 29; run compares the incremented counter against this value with a strict greater-than.
    */
   private long getTicks() {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.store(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(29, null, error);
         }
      }

      try {
         return (long) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 30 has type (XParticle$15)void and takes no other arguments.
    */
   private void cancelTask() {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.store(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToVoidType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(30, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType particleToVoidType() {
      Class[] parameters = new Class[] { XParticle$15.class };
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Slot 31, the second setter on the angle type after initAngle's slot 0.
    */
   private void storeAngle(double value) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.store(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", angleSetterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(31, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(this, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 32; run adds the speed value to this before storing the angle.
    */
   private double getAngle() {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.store(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(32, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Slot 33, the per-run angle step.
    */
   private double getSpeed() {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.store(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", particleToDoubleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(33, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(this);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   // Caches each resolved call site (or its linkage error) by site index.
   private static final class Linkage {
      /**
       * Has 34 slots, one per index 0 to 33 used above, with slot 1 holding the bootstrap handle.
       * Slots start null and, through store, are written at most once.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(34);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet writes only into an empty slot, and the slot is then read back. Every caller
       * therefore gets whichever Linkage won, even when its own result lost the race.
       */
      static Linkage store(int at, Object value, LinkageError error) {
         cells.compareAndSet(at, null, new Linkage(value, error));
         return cells.get(at);
      }

      /**
       * A stored error takes priority over the value. Callers get the same LinkageError instance
       * thrown on every use, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap handle with (lookup, name, type), then requires a CallSite whose
       * target type equals arguments[2], the type the caller will use with invokeExact. A mismatch
       * fails here as a WrongMethodTypeException wrapped in BootstrapMethodError. Errors pass
       * through unchanged, and other throwables are wrapped.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
       * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
       * parameters. It passes the result through identity for arguments[2], taken as a Class, so a
       * result of the wrong type fails and is wrapped as in link.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError. A LinkageError cause is returned
       * as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
       * NoSuchMethodException NoSuchMethodError, NoSuchFieldException NoSuchFieldError, and
       * anything else IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(cause.getMessage());
            }

            // Chains the underlying cause when there is one, and otherwise the reflective
            // exception itself, so the stack trace keeps the first failure.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
         }
      }

      /**
       * Throws cause unchanged, checked or not: the cast to T is unchecked and erased, so a
       * checked Throwable leaves callers that declare nothing. The RuntimeException return is
       * never produced; it lets callers write throw rethrow(...) so the compiler sees the branch
       * end.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
         throw (T) cause;
      }
   }
}
