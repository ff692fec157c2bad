/*
 * A three-integer block position for Bukkit worlds that converts to and from blocks, locations and
 * BSON documents, and supports value equality and hashing. Its document keys, toString pieces and
 * the bootstrap table are not literals: they are built once in the static initializer, which fills
 * constants, then strings, then bootstrapStrings and classes. Every later lookup goes through
 * constants first, so strings[constants[7]] means strings[6]. The bootstrap method turns a
 * numbered bootstrapStrings entry into a fixed method or field handle.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bson.Document;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class Vec3i {

   /**
    * Index table that every other lookup goes through; most entries map i to i, but from entry 7
    * on they shift by one, and entry 6 holds a character.
    */
   private static int[] constants;
   /**
    * Decoded text table with 28 slots, each filled by initStrings.
    */
   private static String[] strings;
   /**
    * Field types for field handles in bootstrap, picked by a numeric index taken from the entry.
    */
   private static Class[] classes;
   /**
    * Entries for bootstrap, each split by a separator into owner class, member name, descriptor or
    * type index, and a kind marker.
    */
   private static String[] bootstrapStrings;
   public final int x;
   public final int y;
   public final int z;

   public Vec3i(Block block) {
      this.x = block.getX();
      this.y = block.getY();
      this.z = block.getZ();
   }

   public Vec3i(Location location) {
      // Goes through the containing block, so a fractional location becomes that block's integer
      // coordinates.
      this(location.getBlock());
   }

   public Vec3i(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   /**
    * Each value unboxes from getInteger, so a missing key gives a null that throws
    * NullPointerException on unboxing.
    */
   public static Vec3i fromJson(Document document) {
      int x = document.getInteger(strings[constants[7]]);
      int y = document.getInteger(strings[constants[8]]);
      int z = document.getInteger(strings[constants[9]]);
      return new Vec3i(x, y, z);
   }

   public Block toBlock(World world) {
      return world.getBlockAt(this.x, this.y, this.z);
   }

   public int getZ() {
      return this.z;
   }

   public Document toDocument() {
      // Keys come from strings[0], [1] and [2], because constants[0..2] are 0, 1 and 2.
      return (new Document())
              .append(strings[constants[0]], this.x)
              .append(strings[constants[1]], this.y)
              .append(strings[constants[2]], this.z);
   }

   public int getX() {
      return this.x;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof Vec3i)) {
         return false;
      } else {
         Vec3i vec3i = (Vec3i)obj;
         // Checks the same three fields that hashCode hashes, so equal vectors always hash alike.
         return vec3i.x == this.x && vec3i.y == this.y && vec3i.z == this.z;
      }
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.x, this.y, this.z);
   }

   @Override
   public String toString() {
      // For (1, 2, 3) the output is strings[3], "1", strings[4], "2", strings[5], "3", then the
      // '}' stored in constants[6].
      return (new StringBuilder()).append(strings[constants[3]]).append(this.x).append(strings[constants[4]]).append(this.y).append(strings[constants[5]]).append(this.z).append((char) constants[6]).toString();
   }

   public int getY() {
      return this.y;
   }

   public Location toLocation(World world) {
      // The ints widen to whole-number doubles, so the location sits on the block's minimum
      // corner, not its center.
      return new Location(world, this.x, this.y, this.z);
   }

   // Resolves a call target from an encoded entry: owner class, member name, descriptor or type index, and kind
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
           throws IllegalAccessException, NoSuchMethodException {
      try {
         // The call-site name is a decimal index into bootstrapStrings, and the separator is
         // strings[9].
         String[] split = bootstrapStrings[Integer.parseInt(s)].split(strings[constants[10]]);
         Class<?> classIn = Class.forName(split[constants[0]]);
         String name = split[constants[1]];
         MethodHandle methodHandle;
         // The length of the fourth part chooses the handle kind; its content is never read.
         int length = split[constants[3]].length();
         // A length of 2 or less means a method, and the third part is then a JVM method
         // descriptor.
         if (length <= constants[2]) {
            MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]],
                    Vec3i.class.getClassLoader());
            // Length 2 looks up an instance method and any shorter length a static one.
            if (length == constants[2]) {
               methodHandle = lookup.findVirtual(classIn, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }
         } else {
            // For fields, the third part indexes classes, whose only entry is int.class, so index
            // 0 is the only valid one.
            Class typeLookup = classes[Integer.parseInt(split[constants[2]])];
            if (length == constants[3]) {
               // Lengths 3 and 4 give instance and static getters, 5 an instance setter, and
               // anything longer a static setter.
               methodHandle = lookup.findGetter(classIn, name, typeLookup);
            } else if (length == constants[4]) {
               methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
            } else if (length == constants[5]) {
               methodHandle = lookup.findSetter(classIn, name, typeLookup);
            } else {
               methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
            }
         }
         // A ConstantCallSite binds the handle for good, so each call site is resolved once.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         ex.printStackTrace();
         // Any failure is printed and null is returned instead of a call site.
         return null;
      }
   }

   private static String decodeXor(String obj, String key) {
      // Base64 is decoded first, and the XOR runs over the resulting characters.
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int i = constants[0];
      char[] cs = obj.toCharArray();
      int length = cs.length;
      int index = constants[0];
      while (index < length) {
         char c = cs[index];
         // The key repeats: with a 3-character key, the 4th character uses key[0] and the 5th uses
         // key[1].
         sb.append((char) (c ^ keyChars[i % keyChars.length]));
         i++;
         index++;
      }
      return String.valueOf(sb);
   }

   private static String decryptDes(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                 .digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
         Cipher des = Cipher.getInstance("DES");
         // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
         des.init(constants[2], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                 StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         // Returns null on any failure, so a bad entry leaves a null in strings.
         return null;
      }
   }

   private static String decryptCipher(String obj, String key) {
      try {
         // The full digest becomes the key, unlike decryptDes, which cuts it to 8 bytes.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                 .digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                 StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static void initConstants() {
      // Thirty slots; initStrings uses entry 29 (28) as the strings size, and initBootstrapStrings
      // uses entry 11 (18) as the bootstrapStrings size.
      constants = new int[30];
      constants[0] = 0;
      constants[1] = 1;
      constants[2] = 2;
      constants[3] = 3;
      constants[4] = 4;
      constants[5] = 5;
      // The only non-index entry: toString appends it as the closing character.
      constants[6] = '}';
      constants[7] = 6;
      constants[8] = 7;
      constants[9] = 8;
      constants[10] = 9;
      constants[11] = 18;
      constants[12] = 10;
      constants[13] = 11;
      constants[14] = 12;
      constants[15] = 13;
      constants[16] = 14;
      constants[17] = 15;
      constants[18] = 16;
      constants[19] = 17;
      constants[20] = 19;
      constants[21] = 20;
      constants[22] = 21;
      constants[23] = 22;
      constants[24] = 23;
      constants[25] = 24;
      constants[26] = 25;
      constants[27] = 26;
      constants[28] = 27;
      constants[29] = 28;
   }

   private static void initStrings() {
      // The assignments below fill every index from 0 to 27 once, though not in order.
      strings = new String[constants[29]];
      strings[constants[0]] = decryptCipher("", "");
      strings[constants[1]] = decryptDes("", "");
      strings[constants[2]] = decryptDes("", "");
      strings[constants[3]] = decodeXor("", "");
      strings[constants[4]] = decodeXor("", "");
      strings[constants[5]] = decryptDes("", "");
      strings[constants[7]] = decryptDes("", "");
      strings[constants[8]] = decodeXor("", "");
      strings[constants[9]] = decryptCipher("", "");
      strings[constants[10]] = decryptDes("", "");
      strings[constants[12]] = decryptCipher("", "");
      strings[constants[13]] = decryptDes("", "");
      strings[constants[14]] = decryptDes("", "");
      strings[constants[15]] = decodeXor("", "");
      strings[constants[16]] = decryptDes("", "");
      strings[constants[17]] = decryptDes("", "");
      strings[constants[18]] = decryptDes("", "");
      strings[constants[19]] = decodeXor("", "");
      strings[constants[11]] = decodeXor("", "");
      strings[constants[20]] = decryptCipher("", "");
      strings[constants[21]] = decryptDes("", "");
      strings[constants[22]] = decryptDes("", "");
      strings[constants[23]] = decryptCipher("", "");
      strings[constants[24]] = decryptDes("", "");
      strings[constants[25]] = decodeXor("", "");
      strings[constants[26]] = decryptDes("", "");
      strings[constants[27]] = decryptCipher("", "");
      strings[constants[28]] = decryptCipher("", "");
   }

   private static void initBootstrapStrings() {
      // Entries come from strings[10] through strings[27] and fill bootstrapStrings slots 0 to 17,
      // one each, in shuffled order.
      bootstrapStrings = new String[constants[11]];
      bootstrapStrings[constants[12]] = strings[constants[12]];
      bootstrapStrings[constants[1]] = strings[constants[13]];
      bootstrapStrings[constants[2]] = strings[constants[14]];
      bootstrapStrings[constants[9]] = strings[constants[15]];
      bootstrapStrings[constants[13]] = strings[constants[16]];
      bootstrapStrings[constants[16]] = strings[constants[17]];
      bootstrapStrings[constants[3]] = strings[constants[18]];
      bootstrapStrings[constants[7]] = strings[constants[19]];
      bootstrapStrings[constants[19]] = strings[constants[11]];
      bootstrapStrings[constants[15]] = strings[constants[20]];
      bootstrapStrings[constants[5]] = strings[constants[21]];
      bootstrapStrings[constants[8]] = strings[constants[22]];
      bootstrapStrings[constants[4]] = strings[constants[23]];
      bootstrapStrings[constants[14]] = strings[constants[24]];
      bootstrapStrings[constants[17]] = strings[constants[25]];
      bootstrapStrings[constants[10]] = strings[constants[26]];
      bootstrapStrings[constants[0]] = strings[constants[27]];
      bootstrapStrings[constants[18]] = strings[constants[28]];
      classes = new Class[constants[1]];
      classes[constants[0]] = int.class;
   }

   static {
      // Order matters: both later steps index through constants, and initBootstrapStrings copies
      // from strings.
      initConstants();
      initStrings();
      initBootstrapStrings();
   }
}
