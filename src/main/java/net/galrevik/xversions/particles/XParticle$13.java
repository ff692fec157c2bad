/*
 * Runs as a Bukkit task. Each run makes a number of passes, and each pass computes two Locations
 * from x and z values built on the cos and sin helpers, hands offset ParticleDisplays to draw, and
 * at intervals joins both points to their midpoint through the connect helpers. Every field read,
 * field write and library call in run goes through a private static helper. Each helper resolves a
 * ConstantCallSite once into its own numbered cell of Linkage.cells, using bootstrap and the link
 * tables built by the static initializer. That initializer must fill ints first, then strings,
 * then linkNames and linkTypes, because each step indexes the tables before it. A resolution
 * failure stays in its cell as a LinkageError and is rethrown on every later call, while anything
 * a linked target throws passes out unchanged through Linkage.pass.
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
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Holds its settings in public final val$ fields set once by the constructor, and two non-final
 * fields, y and nucleotideDist, that no line of this class assigns directly.
 */
class XParticle$13 extends BukkitRunnable {
   /**
    * Non-final int. Unlike the val$ fields, nothing here writes it with a plain assignment; only
    * the linked setter helpers could change it.
    */
   public int nucleotideDist;
   /**
    * Thirty-one decoded strings filled by initStrings. Slot 0 is the separator that bootstrap
    * splits every link entry on, and slots 1 to 30 are each copied once into linkNames.
    */
   private static String[] strings;
   /**
    * Like the other val$ fields, assigned only in the constructor and final afterwards; run never
    * names any val$ field directly, only the linked getter helpers.
    */
   public final ParticleDisplay val$cytosine;
   public final ParticleDisplay val$adenine;
   public final ParticleDisplay val$display;
   public final ParticleDisplay val$guanine;
   public final int val$speed;
   public final ParticleDisplay val$thymine;
   public final double val$extension;
   public final double val$rate;
   public final double val$radius;
   public final int val$height;
   /**
    * The 32 fixed values from initInts. Array sizes and indexes across the class read from this
    * table, so changing one entry moves every size or index that uses it.
    */
   private static int[] ints;
   public final int val$hydrogenBondDist;
   /**
    * Link entries indexed by the decimal call-site name that bootstrap parses; each entry is split
    * into owner, member, descriptor-or-type-index and a kind marker.
    */
   private static String[] linkNames;
   /**
    * Field types for field link entries, indexed by the decimal number an entry carries in its
    * third part.
    */
   private static Class[] linkTypes;
   /**
    * Non-final double; like nucleotideDist, it is never assigned by a plain statement in this
    * class.
    */
   public double y;

   /**
    * Copies every parameter into its val$ field before the two init calls. Because those calls go
    * through cells 57 and 58, constructing the first instance already runs bootstrapHandle and two
    * call-site resolutions.
    */
   public XParticle$13(int speed, double rate, double radius, double extension, ParticleDisplay display, int hydrogenBondDist, ParticleDisplay adenine, ParticleDisplay thymine, ParticleDisplay cytosine, ParticleDisplay guanine, int height) {
      this.val$speed = speed;
      this.val$rate = rate;
      this.val$radius = radius;
      this.val$extension = extension;
      this.val$display = display;
      this.val$hydrogenBondDist = hydrogenBondDist;
      this.val$adenine = adenine;
      this.val$thymine = thymine;
      this.val$cytosine = cytosine;
      this.val$guanine = guanine;
      this.val$height = height;
      // Passes 0.0 through initY's call site in cell 57 rather than assigning y directly.
      initY(this, 0.0);
      // ints[0] is 0, so the counter set through cell 58 starts at zero.
      initNucleotideDist(this, ints[0]);
   }

   /**
    * Each call makes getSpeed's value of passes. In each pass, state moves forward first, then two
    * points and two drawn offsets are computed, one pair of bonds may be added, and reset may be
    * called.
    */
   public void run() {
      int repeat = getSpeed(this);

      // Post-decrement against zero runs the body exactly repeat times for a non-negative count,
      // and a count of 0 makes the whole run draw nothing.
      while(repeat-- != 0) {
         // State is written before any point of this pass is computed, so the getters read below
         // come after both setter calls.
         setY(this, getY(this) + getRate(this));
         // ints[1] is 1, so the counter set through cell 5 gains one per pass.
         setNucleotideDist(this, getNucleotideDist(this) + ints[1]);
         // x and z are reused below: unchanged for nucleotide1, nucleotide2 and offset, and
         // negated for offset2.
         double x = getRadius(this) * cos(getY2(this) * getRate2(this));
         double z = getRadius2(this) * sin(getY3(this) * getRate3(this));
         // The Location from toLocation goes through cloneLocation before add. If cloneLocation
         // returns a copy, add's change lands on that copy, which matters because Bukkit's
         // Location.add changes the instance it is called on.
         Location nucleotide1 = add(cloneLocation(toLocation(getDisplay(this))), x, getExtension(this), z);
         // The display returned by offset is not kept; draw consumes it straight away with 0.1 and
         // 10.0.
         draw(0.1, 10.0, offset(getAdenine(this), x, getExtension2(this), z));
         // Anchored on getThymine's display instead of getDisplay's, and its y offset is the
         // negated getExtension3 value, so nucleotide1 and nucleotide2 sit on opposite sides in y
         // when both extensions are equal.
         Location nucleotide2 = add2(cloneLocation2(toLocation2(getThymine(this))), x, -getExtension3(this), z);
         // Passing -x and -z puts this offset opposite the first one: x 0.8 and z 0.6 here become
         // -0.8 and -0.6.
         draw2(0.1, 10.0, offset2(getGuanine(this), -x, getExtension4(this), -z));
         // midPointBond needs both points, so it must come after the two add calls; it is the
         // shared end of every bond drawn below, and its World comes only from nucleotide1.
         Location midPointBond = newLocation(midpoint(toVector(nucleotide1), toVector2(nucleotide2)), getWorld(nucleotide1));
         // Bonds are added only on passes where getNucleotideDist2's value has reached
         // getHydrogenBondDist's value; the counter is then given ints[0], which is 0, so the next
         // bond waits for the threshold again.
         if (getNucleotideDist2(this) >= getHydrogenBondDist(this)) {
            setNucleotideDist2(this, ints[0]);
            // ints[0] and ints[1] are 0 and 1. A result of 1 picks the cytosine and adenine pair
            // of displays, and any other result picks thymine and guanine.
            if (randomInt(ints[0], ints[1]) == ints[1]) {
               // Both bonds of a pair end at midPointBond, one from each point. Each length
               // argument is a radius value minus 0.1, so a radius of 2.0 gives 1.9.
               connect(nucleotide1, midPointBond, getRadius3(this) - 0.1, getCytosine(this));
               connect2(nucleotide2, midPointBond, getRadius4(this) - 0.1, getAdenine2(this));
            } else {
               // The other branch has the same shape, reading its own radius sites and the
               // thymine2 and guanine2 displays.
               connect3(nucleotide1, midPointBond, getRadius5(this) - 0.1, getThymine2(this));
               connect4(nucleotide2, midPointBond, getRadius6(this) - 0.1, getGuanine2(this));
            }
         }

         // Checked inside the loop rather than once per run, so reset can run several times in one
         // call when the pass count is large.
         if (getExtension5(this) >= getHeight(this)) {
            reset(this);
         }
      }

   }

   /**
    * Fills all 31 slots, 0 to 30, using three decoders chosen per slot. ints must already exist,
    * because ints[31] sizes the array and the decoders read ints entries. A cipher decoder that
    * fails leaves null in its slot; the failure only shows later, when bootstrap reads that slot
    * inside its catch-all.
    */
   private static void initStrings() {
      strings = new String[ints[31]];
      strings[0] = decryptXor("", "");
      strings[1] = decryptDes("", "");
      strings[2] = decryptXor("", "");
      strings[3] = decryptXor("", "");
      strings[4] = decryptXor("", "");
      strings[5] = decryptDes("", "");
      strings[6] = decryptXor("", "");
      strings[7] = decryptWithDigest("", "");
      strings[8] = decryptXor("", "");
      strings[9] = decryptDes("", "");
      strings[10] = decryptXor("", "");
      strings[11] = decryptWithDigest("", "");
      strings[12] = decryptWithDigest("", "");
      strings[13] = decryptWithDigest("", "");
      strings[14] = decryptXor("", "");
      strings[15] = decryptXor("", "");
      strings[16] = decryptWithDigest("", "");
      strings[17] = decryptWithDigest("", "");
      strings[18] = decryptXor("", "");
      strings[19] = decryptXor("", "");
      strings[20] = decryptWithDigest("", "");
      strings[21] = decryptDes("", "");
      strings[22] = decryptXor("", "");
      strings[23] = decryptDes("", "");
      strings[24] = decryptDes("", "");
      strings[25] = decryptWithDigest("", "");
      strings[26] = decryptXor("", "");
      strings[27] = decryptDes("", "");
      strings[28] = decryptDes("", "");
      strings[29] = decryptWithDigest("", "");
      strings[30] = decryptXor("", "");
   }

   /**
    * Hashes the UTF-8 key with MessageDigest and uses the whole digest as the cipher key, then
    * Base64-decodes the input, runs it through the cipher and reads the output as UTF-8. The init
    * mode is ints[3], which is 2, the value of Cipher.DECRYPT_MODE. Any failure is printed and
    * yields null instead of an exception.
    */
   private static String decryptWithDigest(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(ints[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   // Resolves a call site from its link entry; the length of the third part selects the kind of handle.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType) throws IllegalAccessException, NoSuchMethodException {
      try {
         // siteName must be a decimal index into linkNames. The entry is split on strings[0],
         // which String.split treats as a regular expression.
         String[] parts = linkNames[Integer.parseInt(siteName)].split(strings[ints[0]]);
         // parts[0] is the owner class, loaded by Class.forName with this class's own loader, and
         // parts[1] is the member name.
         Class<?> owner = Class.forName(parts[ints[0]]);
         String memberName = parts[ints[1]];
         MethodHandle handle = null;
         // ints[2] is 3, so the kind is the length of parts[3]; only its length counts, never its
         // characters.
         int kind = parts[ints[2]].length();
         // ints[3] is 2, so lengths 0 to 2 mean a method, whose descriptor string is parts[2],
         // parsed with this class's loader.
         if (kind <= ints[3]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], XParticle$13.class.getClassLoader());
            // Exactly 2 gives a virtual handle, whose type gains the owner as its first parameter,
            // and 0 or 1 gives a static handle. An entry whose parts[3] is one character therefore
            // links a static method.
            if (kind == ints[3]) {
               handle = lookup.findVirtual(owner, memberName, descriptor);
            } else {
               handle = lookup.findStatic(owner, memberName, descriptor);
            }
         } else {
            // Lengths above 2 mean a field, and parts[2] is then a decimal index into linkTypes
            // rather than a descriptor.
            Class fieldType = linkTypes[Integer.parseInt(parts[ints[3]])];
            // ints[2], ints[4] and ints[5] are 3, 4 and 5. Length 3 gives an instance getter, 4 a
            // static getter, 5 an instance setter, and 6 or more a static setter.
            if (kind == ints[2]) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if (kind == ints[4]) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (kind == ints[5]) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }

         // A ConstantCallSite never changes its target, which is why the helpers can cache the
         // CallSite and call getTarget on each use.
         return new ConstantCallSite(handle);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Same steps as decryptWithDigest, but the DES key is the digest cut to ints[14], which is 8
    * bytes, the DES key length. It also decrypts with mode ints[3] and returns null after printing
    * on any failure.
    */
   private static String decryptDes(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[14]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(ints[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Fills each of the 30 linkNames slots exactly once from strings 1 to 30 in a shuffled order.
    * For example, linkNames[19] receives strings[2] because ints[7] is 19 and ints[3] is 2.
    * strings must be filled first.
    */
   private static void initLinkNames() {
      linkNames = new String[ints[6]];
      linkNames[ints[1]] = strings[ints[1]];
      linkNames[ints[7]] = strings[ints[3]];
      linkNames[ints[8]] = strings[ints[2]];
      linkNames[ints[9]] = strings[ints[4]];
      linkNames[ints[10]] = strings[ints[5]];
      linkNames[ints[11]] = strings[ints[12]];
      linkNames[ints[4]] = strings[ints[13]];
      linkNames[ints[13]] = strings[ints[14]];
      linkNames[ints[15]] = strings[ints[16]];
      linkNames[ints[16]] = strings[ints[15]];
      linkNames[ints[2]] = strings[ints[17]];
      linkNames[ints[18]] = strings[ints[19]];
      linkNames[ints[20]] = strings[ints[11]];
      linkNames[ints[21]] = strings[ints[22]];
      linkNames[ints[0]] = strings[ints[10]];
      linkNames[ints[23]] = strings[ints[24]];
      linkNames[ints[25]] = strings[ints[20]];
      linkNames[ints[26]] = strings[ints[27]];
      linkNames[ints[28]] = strings[ints[7]];
      linkNames[ints[3]] = strings[ints[26]];
      linkNames[ints[29]] = strings[ints[29]];
      linkNames[ints[5]] = strings[ints[8]];
      linkNames[ints[12]] = strings[ints[18]];
      linkNames[ints[17]] = strings[ints[30]];
      linkNames[ints[24]] = strings[ints[23]];
      linkNames[ints[27]] = strings[ints[25]];
      linkNames[ints[14]] = strings[ints[28]];
      linkNames[ints[30]] = strings[ints[9]];
      linkNames[ints[22]] = strings[ints[21]];
      linkNames[ints[19]] = strings[ints[6]];
      // Four field types at slots 0 to 3: int, double, ParticleDisplay and Location. A field entry
      // whose parts[2] is "1" therefore names a double field.
      linkTypes = new Class[ints[4]];
      linkTypes[ints[2]] = Location.class;
      linkTypes[ints[1]] = Double.TYPE;
      linkTypes[ints[0]] = Integer.TYPE;
      linkTypes[ints[3]] = ParticleDisplay.class;
   }

   /**
    * The values stand in for literals elsewhere. Slots 0 to 5 hold 0, 1, 3, 2, 4 and 5, so ints[2]
    * and ints[3] differ from their own indices, which matters when reading bootstrap; ints[3] is 2
    * both as the virtual-method kind and as the cipher mode.
    */
   private static void initInts() {
      ints = new int[32];
      ints[0] = 0;
      ints[1] = 1;
      ints[2] = 3;
      ints[3] = 2;
      ints[4] = 4;
      ints[5] = 5;
      ints[6] = 30;
      ints[7] = 19;
      ints[8] = 22;
      ints[9] = 28;
      ints[10] = 15;
      ints[11] = 13;
      ints[12] = 6;
      ints[13] = 7;
      ints[14] = 8;
      ints[15] = 10;
      ints[16] = 9;
      ints[17] = 11;
      ints[18] = 23;
      ints[19] = 12;
      ints[20] = 17;
      ints[21] = 29;
      ints[22] = 14;
      ints[23] = 25;
      ints[24] = 16;
      ints[25] = 26;
      ints[26] = 20;
      ints[27] = 18;
      ints[28] = 27;
      ints[29] = 21;
      ints[30] = 24;
      ints[31] = 31;
   }

   /**
    * Base64-decodes the input, reads it as UTF-8, and XORs each char with the key char at the same
    * position modulo the key length, so with a three-char key the fourth char reuses key char 0.
    * Unlike the two cipher decoders, nothing is caught here, and malformed Base64 throws
    * IllegalArgumentException out of class initialization.
    */
   private static String decryptXor(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = ints[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for(int index = ints[0]; index < length; ++index) {
         char character = chars[index];
         builder.append((char)(character ^ keyChars[keyIndex % keyChars.length]));
         " ".length();
         ++keyIndex;
         "  ".length();
      }

      return String.valueOf(builder);
   }

   /**
    * Looks up bootstrap's own handle once and caches it in cell 1, which every helper's first
    * resolution reads. A reflective failure is converted by Linkage.failure and stored, so after
    * one failed lookup every helper whose cell is still empty stores that same error.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$13.class, "", bootstrapSignature()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      // get throws any stored error, and the cast is needed because Linkage holds its value as
      // Object.
      return (MethodHandle) linked.get();
   }

   static {
      // The order matters: initStrings sizes its array with ints[31] and its decoders read ints,
      // and initLinkNames indexes both tables. Running either before initInts throws
      // NullPointerException and fails class initialization.
      initInts();
      initStrings();
      initLinkNames();
   }

   /**
    * Cell 0, type (XParticle$13)int, and run takes its result as the pass count. Its body is the
    * pattern every helper below repeats with its own cell and MethodType.
    */
   private static int getSpeed(XParticle$13 runnable) {
      // A non-null cell means resolution already happened, whether it worked or not, so each
      // helper resolves at most until one Linkage is stored.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // Linkage.site calls the bootstrap handle with a lookup, a name and the expected type.
            // keep stores the result only if the cell is still empty, so a thread that loses a
            // race uses the Linkage the winner stored.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intGetterSignature()), null);
         } catch (LinkageError error) {
            // Any LinkageError is stored, including the BootstrapMethodError that site wraps other
            // failures in and an error rethrown by bootstrapHandle, so this cell fails the same
            // way on every later call.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // get rethrows a stored error, and otherwise the target is invoked. invokeExact needs the
         // call's symbolic type to match the target exactly, so the (int) cast and the argument
         // type must stay as written, or the call throws WrongMethodTypeException.
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         // Whatever the target throws, checked or not, leaves unchanged; pass never returns, and
         // the throw keyword only satisfies the compiler.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (MethodHandles.Lookup, String, MethodType)CallSite, the exact shape of bootstrap; findStatic
    * needs it to find that method, and Linkage.site passes its arguments in this order.
    */
   private static MethodType bootstrapSignature() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (XParticle$13)int, used by cells 0, 6, 38, 39 and 55; the (int) casts at those invokeExact
    * calls depend on this return type.
    */
   private static MethodType intGetterSignature() {
      Class<?>[] parameters = {XParticle$13.class};
      return MethodType.methodType(int.class, parameters);
   }

   /**
    * Cell 2, type (XParticle$13,double)void, where run passes getY's value plus getRate's value.
    * It shares its MethodType with initY but has its own cell, so the two resolve and fail
    * separately.
    */
   private static void setY(XParticle$13 runnable, double value) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleSetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(runnable, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type for cells 2 and 57. site compares the target's type to it with equals, so a target
    * taking float or a boxed Double would be rejected.
    */
   private static MethodType doubleSetterSignature() {
      Class<?>[] parameters = {XParticle$13.class, double.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Cell 3, type (XParticle$13)double; its value is the base that run adds getRate's value to
    * before calling setY.
    */
   private static double getY(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (XParticle$13)double, shared by seventeen cells: 3, 4, 7, 9, 10, 11, 13, 14, 19, 23, 28, 32,
    * 43, 46, 49, 52 and 54. Changing it changes what each of those sites must resolve to.
    */
   private static MethodType doubleGetterSignature() {
      Class<?>[] parameters = {XParticle$13.class};
      return MethodType.methodType(double.class, parameters);
   }

   /**
    * Cell 4, used only as the step added to getY's value, while the angle products read getRate2
    * and getRate3 through cells 10 and 14.
    */
   private static double getRate(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5, type (XParticle$13,int)void, where run passes getNucleotideDist's value plus 1 on
    * every pass.
    */
   private static void setNucleotideDist(XParticle$13 runnable, int value) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(runnable, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (XParticle$13,int)void, used by cells 5, 40 and 58.
    */
   private static MethodType intSetterSignature() {
      Class<?>[] parameters = {XParticle$13.class, int.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Cell 6, read only for the per-pass increment, while the bond test reads getNucleotideDist2
    * through cell 38.
    */
   private static int getNucleotideDist(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7; run multiplies its value by the cos result to get x.
    */
   private static double getRadius(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8, type (double)double, where run passes getY2's value times getRate2's value. Only a
    * static target fits this type, because a virtual handle would add a receiver parameter, so its
    * entry's parts[3] must have length 0 or 1.
    */
   private static double cos(double value) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFunctionSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (double)double, used by cells 8 and 12.
    */
   private static MethodType doubleFunctionSignature() {
      Class<?>[] parameters = {double.class};
      return MethodType.methodType(double.class, parameters);
   }

   /**
    * Cell 9, a separate site from getY and getY3, so each resolves and caches on its own even
    * though all three share one MethodType.
    */
   private static double getY2(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 10; its value times getY2's value forms the argument to cos.
    */
   private static double getRate2(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 11; it scales the sin result into z the way getRadius scales the cos result into x.
    */
   private static double getRadius2(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12, type (double)double, where run passes getY3's value times getRate3's value. If the
    * two products and the two radius values agree and these helpers give cosine and sine, then (x,
    * z) lies on a circle of that radius; an angle of 0 gives x equal to the radius and z equal to
    * 0.
    */
   private static double sin(double value) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFunctionSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13, paired with getRate3 for the sin argument.
    */
   private static double getY3(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14, the last of the three rate reads in each pass.
    */
   private static double getRate3(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 15, type (Location,double,double,double)Location. run passes cloneLocation's result with
    * x, getExtension's value and z, and keeps the returned Location as nucleotide1.
    */
   private static Location add(Location location, double x, double y, double z) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationAddSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Used by cells 15 and 24. A handle that findVirtual builds for a Location method taking three
    * doubles and returning Location would have this type, because findVirtual puts the receiver
    * first.
    */
   private static MethodType locationAddSignature() {
      Class<?>[] parameters = {Location.class, double.class, double.class, double.class};
      return MethodType.methodType(Location.class, parameters);
   }

   /**
    * Cell 16, type (Location)Location, placed between toLocation and add so that add receives its
    * result rather than the Location toLocation returned.
    */
   private static Location cloneLocation(Location location) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationCopySignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Location)Location, used by cells 16 and 25.
    */
   private static MethodType locationCopySignature() {
      Class<?>[] parameters = {Location.class};
      return MethodType.methodType(Location.class, parameters);
   }

   /**
    * Cell 17, type (ParticleDisplay)Location; it receives getDisplay's value, which is the start
    * of nucleotide1.
    */
   private static Location toLocation(ParticleDisplay display) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayLocationSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(display);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (ParticleDisplay)Location, used by cells 17 and 26.
    */
   private static MethodType displayLocationSignature() {
      Class<?>[] parameters = {ParticleDisplay.class};
      return MethodType.methodType(Location.class, parameters);
   }

   /**
    * Cell 18, type (XParticle$13)ParticleDisplay; nucleotide1 starts from its result, while
    * nucleotide2 starts from getThymine's.
    */
   private static ParticleDisplay getDisplay(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (XParticle$13)ParticleDisplay, shared by cells 18, 22, 27, 31, 44, 47, 50 and 53.
    */
   private static MethodType displayGetterSignature() {
      Class<?>[] parameters = {XParticle$13.class};
      return MethodType.methodType(ParticleDisplay.class, parameters);
   }

   /**
    * Cell 19, the y offset passed to add for nucleotide1, used positive.
    */
   private static double getExtension(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20, type (double,double,ParticleDisplay)void; run passes 0.1 and 10.0 and the display
    * from offset.
    */
   private static void draw(double first, double second, ParticleDisplay display) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", drawSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(first, second, display);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (double,double,ParticleDisplay)void, used by cells 20 and 29. The literals 0.1 and 10.0 in
    * run are already doubles, as invokeExact requires.
    */
   private static MethodType drawSignature() {
      Class<?>[] parameters = {double.class, double.class, ParticleDisplay.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Cell 21, type (ParticleDisplay,double,double,double)ParticleDisplay. run passes getAdenine's
    * value with x, getExtension2's value and z, and hands the result straight to draw.
    */
   private static ParticleDisplay offset(ParticleDisplay display, double x, double y, double z) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayOffsetSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (ParticleDisplay,double,double,double)ParticleDisplay, used by cells 21 and 30.
    */
   private static MethodType displayOffsetSignature() {
      Class<?>[] parameters = {ParticleDisplay.class, double.class, double.class, double.class};
      return MethodType.methodType(ParticleDisplay.class, parameters);
   }

   /**
    * Cell 22, the adenine display for the offset drawn on every pass; the bond branch reads
    * getAdenine2 through cell 47 instead.
    */
   private static ParticleDisplay getAdenine(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23, the y argument to offset, passed positive, as getExtension4 is for offset2.
    */
   private static double getExtension2(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24, the same type as add but a site of its own; it builds nucleotide2 from
    * cloneLocation2's result with x, the negated getExtension3 value and z.
    */
   private static Location add2(Location location, double x, double y, double z) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationAddSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25, the counterpart of cloneLocation on the nucleotide2 side.
    */
   private static Location cloneLocation2(Location location) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationCopySignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26; it takes getThymine's value, so nucleotide2 is anchored on that display rather than
    * on getDisplay's.
    */
   private static Location toLocation2(ParticleDisplay display) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayLocationSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(display);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27; its result only anchors nucleotide2, while getThymine2 through cell 50 supplies the
    * display for connect3.
    */
   private static ParticleDisplay getThymine(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 28; run negates its value before add2, so an extension of 1.5 gives nucleotide2 a y
    * offset of -1.5.
    */
   private static double getExtension3(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29; it draws offset2's result with the same 0.1 and 10.0 arguments as draw.
    */
   private static void draw2(double first, double second, ParticleDisplay display) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", drawSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(first, second, display);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30; run passes getGuanine's value with -x, getExtension4's value and -z, and draw2
    * consumes the result.
    */
   private static ParticleDisplay offset2(ParticleDisplay display, double x, double y, double z) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayOffsetSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(display, x, y, z);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 31, the display offset2 works on; getGuanine2 through cell 53 is a separate site used by
    * connect4.
    */
   private static ParticleDisplay getGuanine(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32, the y argument to offset2, passed without negation.
    */
   private static double getExtension4(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33, type (Vector,World)Location; it combines midpoint's Vector with nucleotide1's World
    * to give midPointBond.
    */
   private static Location newLocation(Vector vector, World world) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorToLocationSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }

      try {
         return (Location) ((CallSite) linked.get()).getTarget().invokeExact(vector, world);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Vector,World)Location, used by cell 33 only; a virtual handle on a Vector method taking a
    * World would list the Vector first, matching this order.
    */
   private static MethodType vectorToLocationSignature() {
      Class<?>[] parameters = {Vector.class, World.class};
      return MethodType.methodType(Location.class, parameters);
   }

   /**
    * Cell 34, type (Vector,Vector)Vector, receiving nucleotide1's vector first and nucleotide2's
    * second.
    */
   private static Vector midpoint(Vector first, Vector second) {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorPairSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }

      try {
         return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Vector,Vector)Vector, used by cell 34.
    */
   private static MethodType vectorPairSignature() {
      Class<?>[] parameters = {Vector.class, Vector.class};
      return MethodType.methodType(Vector.class, parameters);
   }

   /**
    * Cell 35, type (Location)Vector; it converts nucleotide1 for midpoint.
    */
   private static Vector toVector(Location location) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToVectorSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }

      try {
         return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(location);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Location)Vector, used by cells 35 and 36.
    */
   private static MethodType locationToVectorSignature() {
      Class<?>[] parameters = {Location.class};
      return MethodType.methodType(Vector.class, parameters);
   }

   /**
    * Cell 36, the same shape as toVector but a separate site, applied to nucleotide2.
    */
   private static Vector toVector2(Location location) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToVectorSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }

      try {
         return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(location);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37, type (Location)World; only nucleotide1 is passed, so midPointBond always takes that
    * point's world.
    */
   private static World getWorld(Location location) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", worldSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }

      try {
         return (World) ((CallSite) linked.get()).getTarget().invokeExact(location);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Location)World, used by cell 37.
    */
   private static MethodType worldSignature() {
      Class<?>[] parameters = {Location.class};
      return MethodType.methodType(World.class, parameters);
   }

   /**
    * Cell 38, the left side of the bond test, a site separate from getNucleotideDist in cell 6.
    */
   private static int getNucleotideDist2(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 39, type (XParticle$13)int, the right side of the >= bond test.
    */
   private static int getHydrogenBondDist(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 40, called only inside the bond branch, always with ints[0], which is 0.
    */
   private static void setNucleotideDist2(XParticle$13 runnable, int value) {
      Linkage linked = Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(runnable, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 41, type (int,int)int, called with 0 and 1; its result decides which pair of connect
    * calls runs.
    */
   private static int randomInt(int min, int max) {
      Linkage linked = Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intPairSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(41, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(min, max);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (int,int)int, used by cell 41.
    */
   private static MethodType intPairSignature() {
      Class<?>[] parameters = {int.class, int.class};
      return MethodType.methodType(int.class, parameters);
   }

   /**
    * Cell 42, type (Location,Location,double,ParticleDisplay)void; it joins nucleotide1 to
    * midPointBond with getRadius3's value minus 0.1 and getCytosine's display.
    */
   private static void connect(Location start, Location end, double distance, ParticleDisplay display) {
      Linkage linked = Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(42, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(start, end, distance, display);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Location,Location,double,ParticleDisplay)void, shared by cells 42, 45, 48 and 51.
    */
   private static MethodType connectSignature() {
      Class<?>[] parameters = {Location.class, Location.class, double.class, ParticleDisplay.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Cell 43. Each of the four connect calls reads its own radius site, 43, 46, 49 or 52, before
    * 0.1 is subtracted.
    */
   private static double getRadius3(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(43, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 44, the display for connect in the branch where randomInt returns 1.
    */
   private static ParticleDisplay getCytosine(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(44, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 45; in the same branch as connect, it joins nucleotide2 to midPointBond with
    * getRadius4's value minus 0.1 and getAdenine2's display.
    */
   private static void connect2(Location start, Location end, double distance, ParticleDisplay display) {
      Linkage linked = Linkage.cells.get(45);
      if (linked == null) {
         try {
            linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(45, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(start, end, distance, display);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 46, which supplies connect2's length argument.
    */
   private static double getRadius4(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(46);
      if (linked == null) {
         try {
            linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(46, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 47, paired with getCytosine in the branch where randomInt returns 1.
    */
   private static ParticleDisplay getAdenine2(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(47);
      if (linked == null) {
         try {
            linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(47, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 48; in the other branch it joins nucleotide1 to midPointBond with getRadius5's value
    * minus 0.1 and getThymine2's display.
    */
   private static void connect3(Location start, Location end, double distance, ParticleDisplay display) {
      Linkage linked = Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(48, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(start, end, distance, display);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 49, which supplies connect3's length argument.
    */
   private static double getRadius5(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(49);
      if (linked == null) {
         try {
            linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(49, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 50, the display for connect3.
    */
   private static ParticleDisplay getThymine2(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(50);
      if (linked == null) {
         try {
            linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(50, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 51; the other branch's bond from nucleotide2, with getRadius6's value minus 0.1 and
    * getGuanine2's display.
    */
   private static void connect4(Location start, Location end, double distance, ParticleDisplay display) {
      Linkage linked = Linkage.cells.get(51);
      if (linked == null) {
         try {
            linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(51, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(start, end, distance, display);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 52, which supplies connect4's length argument.
    */
   private static double getRadius6(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(52);
      if (linked == null) {
         try {
            linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(52, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 53, the display for connect4.
    */
   private static ParticleDisplay getGuanine2(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(53);
      if (linked == null) {
         try {
            linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(53, null, error);
         }
      }

      try {
         return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 54, compared with getHeight's value after every pass rather than once per run.
    */
   private static double getExtension5(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(54);
      if (linked == null) {
         try {
            linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(54, null, error);
         }
      }

      try {
         return (double) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 55, type (XParticle$13)int; the int is widened to double for the >= comparison with
    * getExtension5's value.
    */
   private static int getHeight(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(55);
      if (linked == null) {
         try {
            linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intGetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(55, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 56, type (XParticle$13)void. run calls it when the height test passes and then carries
    * on with any remaining passes.
    */
   private static void reset(XParticle$13 runnable) {
      Linkage linked = Linkage.cells.get(56);
      if (linked == null) {
         try {
            linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(56, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (XParticle$13)void, used by cell 56.
    */
   private static MethodType voidSignature() {
      Class<?>[] parameters = {XParticle$13.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Cell 57, called only from the constructor, with 0.0.
    */
   private static void initY(XParticle$13 runnable, double value) {
      Linkage linked = Linkage.cells.get(57);
      if (linked == null) {
         try {
            linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleSetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(57, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(runnable, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 58, the highest cell. Linkage.cells has 59 slots, so a new helper needs a larger array,
    * or its first cells.get throws IndexOutOfBoundsException.
    */
   private static void initNucleotideDist(XParticle$13 runnable, int value) {
      Linkage linked = Linkage.cells.get(58);
      if (linked == null) {
         try {
            linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSetterSignature()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(58, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(runnable, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Holds each linked call site (or its linkage failure) once per cell.
   private static final class Linkage {
      /**
       * One slot per helper, 0 to 58, each written at most once by keep. A stored Linkage holds
       * either a CallSite, or bootstrap's MethodHandle in cell 1, or the error that resolving it
       * raised.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(59);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet only installs into an empty slot, and the slot is then read back. Two
       * threads resolving the same cell at once therefore both use whichever Linkage got there
       * first, and the other result is dropped.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again as the same instance each time, so a failed cell never
       * retries its resolution.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Calls the bootstrap handle with lookup, name and type, then applies the checks
       * invokedynamic linking applies: the result must be a CallSite, and its target's type must
       * equal the requested type.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // bootstrap returns null on any failure, and null fails this instanceof test, becoming
            // a ClassCastException.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // The requested MethodType is arguments[2] because the arguments arrive as lookup,
            // name and type, in the order of bootstrapSignature.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            // Errors, including LinkageErrors, pass through unwrapped. Any other throwable, such
            // as the ClassCastException or WrongMethodTypeException above, is wrapped in
            // BootstrapMethodError, a LinkageError, so the calling helper's catch stores it in the
            // cell.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Converts a reflective failure from bootstrapHandle into a LinkageError of the matching
       * kind. IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
       * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else
       * becomes IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is returned as it is, without a new wrapper.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // The new error's cause is the exception's own cause when there is one, and otherwise the
         // exception itself. initCause succeeds because the error was built with a message only
         // and so has no cause yet.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      // Rethrows any throwable without declaring it.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // T is inferred as RuntimeException at each call and the cast is unchecked, so checked
         // exceptions leave without being declared. The RuntimeException return type only lets
         // callers write throw in front, since this method never returns.
         throw (T) thrown;
      }
   }
}
