/*
 * Wraps a BSON Document in typed getters, where the variants with a default first run a presence
 * check on the key and, when it returns false, pass the boxed default to a three-argument store
 * call before reading. No public method calls the Document API directly. Each step goes through a
 * private static helper that invokes a method handle, linked on first use and cached in its own
 * Linkage cell. The static initializer must fill ints, then strings, then linkSpecs, because later
 * tables are indexed by earlier ones, and bootstrap reads linkSpecs, strings and classes whenever
 * a cell is linked. Linking is lazy, so a link failure appears on a helper's first call and is
 * rethrown on every later call.
 */
package net.galrevik.serverapi.utils.common;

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

import org.bson.Document;

/**
 * Equality and hashing look only at the Document returned by the data helpers, and the public
 * canEqual accepts any SettingsObject, subclasses included.
 */
public class SettingsObject {
   /**
    * Encoded link specifications, one per linkable member. bootstrap parses the entry at the index
    * given as its name argument, splitting it with strings[ints[4]] into owner class, member name,
    * descriptor or classes index, and a part whose length picks the handle kind.
    */
   private static String[] linkSpecs;
   /**
    * Set once by the constructor and final, so the reference cannot be reassigned, though final
    * does not stop the Document's contents from changing.
    */
   public final Document data;
   /**
    * Decoded text table filled by initStrings. It supplies the separator bootstrap splits on, the
    * two pieces toString wraps around the document, and the text copied into linkSpecs.
    */
   private static String[] strings;
   /**
    * Constant table filled first by initInts. Nearly every array size, index and comparison
    * constant in the class is read from it, so it must be ready before any other static code runs.
    */
   private static int[] ints;
   /**
    * Field types that a spec can name by index when it describes a field getter or setter rather
    * than a method.
    */
   private static Class[] classes;

   static {
      // Order matters: initStrings sizes and indexes strings with ints, and initLinkSpecs reads
      // both tables.
      initInts();
      initStrings();
      initLinkSpecs();
   }

   /**
    * The boxed default is computed before setValue runs, and setValue runs only when the hasKey
    * check returns false, so an existing value is never overwritten here. The read then goes
    * through getData, getBoxedBoolean and unboxBoolean, each linked in its own cell.
    */
   public boolean getBoolean(String key, boolean defaultValue) {
      if (!hasKey(this, key)) {
         setValue(this, key, boxBoolean(defaultValue));
      }

      // Unboxing goes through a linked handle instead of Java auto-unboxing, so a null Boolean
      // from the read reaches that handle unchanged.
      return unboxBoolean(getBoxedBoolean(getData(this), key));
   }

   /**
    * Uses the same default-then-read pattern as getBoolean with cells 7 to 11. Arguments are
    * evaluated left to right, so boxLong runs before setValue2, and getData2 runs before
    * getLongValue.
    */
   public long getLong(String key, long defaultValue) {
      if (!hasKey2(this, key)) {
         setValue2(this, key, boxLong(defaultValue));
      }

      // getLongValue takes the key first and the document second, the reverse of getBoxedBoolean.
      // The order is fixed by longValueType and must match for invokeExact to work.
      return getLongValue(key, getData2(this));
   }

   /**
    * Nothing is stored here. What happens for an absent key is decided by whatever target
    * getLongValue2 is linked to.
    */
   public long getLong(String key) {
      return getLongValue2(key, getData3(this));
   }

   /**
    * Copies strings entries into linkSpecs slots chosen by ints. Source and target indexes are
    * permuted rather than equal, so adding a call site means choosing a free slot and a matching
    * strings entry together.
    */
   private static void initLinkSpecs() {
      // The array length comes from ints[8]. Each assignment below must land inside it, or class
      // initialization fails with an index error.
      linkSpecs = new String[ints[8]];
      linkSpecs[ints[9]] = strings[ints[5]];
      linkSpecs[ints[10]] = strings[ints[6]];
      linkSpecs[ints[6]] = strings[ints[7]];
      linkSpecs[ints[11]] = strings[ints[12]];
      linkSpecs[ints[13]] = strings[ints[14]];
      linkSpecs[ints[15]] = strings[ints[16]];
      linkSpecs[ints[17]] = strings[ints[18]];
      linkSpecs[ints[5]] = strings[ints[11]];
      linkSpecs[ints[19]] = strings[ints[20]];
      linkSpecs[ints[7]] = strings[ints[9]];
      linkSpecs[ints[1]] = strings[ints[21]];
      linkSpecs[ints[21]] = strings[ints[22]];
      linkSpecs[ints[18]] = strings[ints[10]];
      linkSpecs[ints[0]] = strings[ints[23]];
      linkSpecs[ints[4]] = strings[ints[24]];
      linkSpecs[ints[25]] = strings[ints[25]];
      linkSpecs[ints[24]] = strings[ints[17]];
      linkSpecs[ints[12]] = strings[ints[19]];
      linkSpecs[ints[23]] = strings[ints[15]];
      linkSpecs[ints[20]] = strings[ints[13]];
      linkSpecs[ints[22]] = strings[ints[8]];
      linkSpecs[ints[16]] = strings[ints[26]];
      linkSpecs[ints[14]] = strings[ints[27]];
      // classes has length ints[0], which is 1, so exactly one field type, Document, can be named
      // by a field spec.
      classes = new Class[ints[0]];
      classes[ints[1]] = Document.class;
   }

   /**
    * The int version of the default-then-read pattern, using cells 14 to 18. boxInt wraps the
    * default because setValue3 takes an Object.
    */
   public int getInteger(String key, int defaultValue) {
      if (!hasKey3(this, key)) {
         setValue3(this, key, boxInt(defaultValue));
      }

      // getIntValue receives the key first and the document from getData4 second, matching
      // intValueType.
      return getIntValue(key, getData4(this));
   }

   @Override
   public int hashCode() {
      int PRIME = ints[2];
      int result = ints[0];
      Object $data = getData5(this);
      // Computes result * ints[2] before the data hash. With start value r, multiplier p and data
      // hash h, the method returns r * p + h, and int overflow wraps silently.
      int scaled = result * ints[2];
      int dataHash;
      // A null document contributes the fixed ints[3] instead of calling objectHashCode, so
      // hashing never dereferences a missing document.
      if ($data == null) {
         dataHash = ints[3];
      } else {
         dataHash = objectHashCode($data);
      }

      result = scaled + dataHash;
      return result;
   }

   /**
    * A String is already an Object, so the default goes to setValue4 without boxing. A null
    * default is passed on as is.
    */
   public String getString(String key, String defaultValue) {
      if (!hasKey4(this, key)) {
         setValue4(this, key, defaultValue);
      }

      // Argument order here is document then key, matching stringValueType, unlike the long, int
      // and float reads.
      return getStringValue(getData6(this), key);
   }

   @Override
   public String toString() {
      // Read the nesting from the inside out. appendString2 adds strings[ints[1]] to an empty
      // builder, appendObject adds the document from getData7, appendString adds strings[ints[0]],
      // and toStringOf produces the result.
      return toStringOf(appendString(appendObject(appendString2(new StringBuilder(), strings[ints[1]]), getData7(this)), strings[ints[0]]));
   }

   /**
    * Fills the 29 slots that every other static initializer and most methods read. Each entry is a
    * constant expression of string lengths, additions and XORs, fixed when the class loads.
    */
   private static void initInts() {
      ints = new int[29];
      // ints[0] is 1, the length of a one-character string, so equals returning ints[0] != 0
      // yields true.
      ints[0] = " ".length();
      ints[1] = (205 + 143 - 148 + 48 ^ 118 + 174 - 161 + 59) & (60 + 78 - 19 + 15 ^ 106 + 168 - 227 + 145 ^ -" ".length());
      ints[2] = 25 + 48 - 18 + 80 ^ 90 + 131 - 162 + 129;
      ints[3] = 0xaa ^ 0xb4 ^ (0x76 ^ 0x43);
      // By the same string-length rule, ints[4] is 2 and ints[5] is 3. bootstrap compares its kind
      // length against these.
      ints[4] = "  ".length();
      ints[5] = "   ".length();
      ints[6] = 0xd6 ^ 0xa6 ^ (0x25 ^ 0x51);
      ints[7] = 0x47 ^ 0x3b ^ (0xd4 ^ 0xad);
      ints[8] = 46 + 149 - 127 + 115 ^ 58 + 45 - 8 + 65;
      ints[9] = 0x41 ^ 0x4c ^ " ".length();
      ints[10] = 0x25 ^ 0x2a;
      ints[11] = 0x5a ^ 0x50;
      ints[12] = 0xac ^ 0xaa;
      ints[13] = "   ".length() ^ (0x5c ^ 0x49);
      ints[14] = 0xb6 ^ 0xb1;
      ints[15] = 0x28 ^ 0x3d;
      ints[16] = 0x1b ^ 0x13;
      ints[17] = "   ".length() ^ (0xaa ^ 0xba);
      ints[18] = "  ".length() ^ (0x58 ^ 0x53);
      ints[19] = 0x58 ^ 0x4c;
      ints[20] = 0x14 ^ 0x21 ^ (0x8c ^ 0xb2);
      ints[21] = 0x28 ^ 0x25;
      ints[22] = 0xcb ^ 0xc5;
      ints[23] = 0x21 ^ 0x69 ^ (0x37 ^ 0x6f);
      ints[24] = 0x56 ^ 0x47;
      ints[25] = 0x7f ^ 0x54 ^ (0x99 ^ 0xa0);
      ints[26] = 0x9f ^ 0x87;
      ints[27] = 0x7e ^ 0x67;
      // ints[28] is the length used when initStrings creates the strings table.
      ints[28] = 0x2f ^ 0x6f ^ (0x42 ^ 0x18);
   }

   /**
    * A read with no default, linked through getData8 and getFloatValue in cells 31 and 30.
    */
   public float getFloat(String key) {
      return getFloatValue(key, getData8(this));
   }

   @Override
   public boolean equals(Object o) {
      // Checks run in order: identity, type, canEqual, then the documents. Each mismatch returns
      // the ints[1] result, and a full match returns ints[0] != 0.
      if (o == this) {
         return ints[0] != 0;
      } else if (!(o instanceof SettingsObject)) {
         return ints[1] != 0;
      } else {
         SettingsObject other = (SettingsObject)o;
         // other is passed as the SettingsObject argument and this as the Object argument, so the
         // linked check is asked whether other accepts this.
         if (!canEqual(other, this)) {
            return ints[1] != 0;
         } else {
            Object this$data = getData9(this);
            Object other$data = getData10(other);
            // A null document on this side matches only a null document on the other side.
            if (this$data == null) {
               if (other$data != null) {
                  return ints[1] != 0;
               }
            } else if (!objectsEqual(this$data, other$data)) {
               return ints[1] != 0;
            }

            return ints[0] != 0;
         }
      }
   }

   /**
    * Fills ints[28] slots, each produced by one of three decoders, in an order scrambled by the
    * ints indexes. Both DES helpers print the stack trace and return null on failure, so a failed
    * entry is stored as null instead of stopping class initialization.
    */
   private static void initStrings() {
      strings = new String[ints[28]];
      strings[ints[1]] = decryptDesTruncated("", "");
      strings[ints[0]] = decryptDes("", "");
      strings[ints[4]] = decryptDesTruncated("", "");
      strings[ints[5]] = decodeXor("", "");
      strings[ints[6]] = decryptDes("", "");
      strings[ints[7]] = decryptDesTruncated("", "");
      strings[ints[12]] = decodeXor("", "");
      strings[ints[14]] = decodeXor("", "");
      strings[ints[16]] = decodeXor("", "");
      strings[ints[18]] = decryptDes("", "");
      strings[ints[11]] = decryptDesTruncated("", "");
      strings[ints[20]] = decryptDes("", "");
      strings[ints[9]] = decodeXor("", "");
      strings[ints[21]] = decryptDes("", "");
      strings[ints[22]] = decryptDes("", "");
      strings[ints[10]] = decodeXor("", "");
      strings[ints[23]] = decryptDes("", "");
      strings[ints[24]] = decryptDesTruncated("", "");
      strings[ints[25]] = decodeXor("", "");
      strings[ints[17]] = decodeXor("", "");
      strings[ints[19]] = decryptDesTruncated("", "");
      strings[ints[15]] = decryptDesTruncated("", "");
      strings[ints[13]] = decryptDesTruncated("", "");
      strings[ints[8]] = decryptDesTruncated("", "");
      strings[ints[26]] = decodeXor("", "");
      strings[ints[27]] = decryptDesTruncated("", "");
   }

   /**
    * A read with no default. getData11 supplies the document and getIntValue2 reads the key in
    * cells 37 and 36.
    */
   public int getInteger(String key) {
      return getIntValue2(key, getData11(this));
   }

   // Base64-decodes the data, then XORs it with the key repeated over its length.
   private static String decodeXor(String data, String key) {
      // The Base64 bytes are turned back into UTF-8 text first, so the XOR below works on chars,
      // not raw bytes.
      data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = ints[1];
      char[] dataChars = data.toCharArray();
      int length = dataChars.length;
      // keyIndex and index start from the same ints entry and step together, so data char i is
      // XORed with key char i modulo the key length. With a 3-char key, chars 0 to 5 use key chars
      // 0, 1, 2, 0, 1, 2.
      int index = ints[1];

      while (index < length) {
         char c = dataChars[index];
         // If the key is empty, the modulo divides by zero and throws ArithmeticException as soon
         // as the data has at least one char.
         sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
         index++;
      }

      return String.valueOf(sb);
   }

   /**
    * Stores the given document reference without copying it. No null check is made.
    */
   public SettingsObject(Document data) {
      this.data = data;
   }

   /**
    * Hashes the password and cuts the digest to ints[16] bytes with Arrays.copyOf, which pads with
    * zero bytes if the digest is shorter. The Base64 input is then run through the cipher in the
    * mode ints[4] names and read as UTF-8, and any exception is printed and turned into null.
    */
   private static String decryptDesTruncated(String data, String password) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), ints[16]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(ints[4], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Follows the same steps as decryptDesTruncated, except that the whole digest becomes the key
    * without truncation, so the cipher must accept a key of the digest's length. Failures print a
    * stack trace and return null.
    */
   private static String decryptDes(String data, String password) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(ints[4], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Returns whatever the handle in cell 38 yields for this object, rather than reading the field
    * in this method.
    */
   public Document getData() {
      return getData12(this);
   }

   /**
    * A pure presence test on the document from getData13. Unlike the defaulting getters, it stores
    * nothing.
    */
   public boolean exists(String key) {
      return documentContains(getData13(this), key);
   }

   /**
    * The float version of the default-then-read pattern, using cells 41 to 45. boxFloat runs
    * before setValue5 because it is that call's argument.
    */
   public float getFloat(String key, float defaultValue) {
      if (!hasKey5(this, key)) {
         setValue5(this, key, boxFloat(defaultValue));
      }

      return getFloatValue2(key, getData14(this));
   }

   // Resolves an encoded spec (owner, name, descriptor or field type index, kind given by the length of the last part) into a call site.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String indy, MethodType mt) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The name argument must be a decimal index into linkSpecs. A non-numeric name or an
         // out-of-range index throws inside the try, and the method returns null, which
         // Linkage.linkSite then rejects.
         String[] callSiteDesc = linkSpecs[Integer.parseInt(indy)].split(strings[ints[4]]);
         Class<?> callSiteOwner = Class.forName(callSiteDesc[ints[1]]);
         String callSiteName = callSiteDesc[ints[0]];
         MethodHandle methodHandle = null;
         // Only the character count of the part at ints[5] matters, not its content. Up to ints[4]
         // chars means a method, and anything longer means a field accessor.
         int callSiteKind = callSiteDesc[ints[5]].length();
         if (callSiteKind <= ints[4]) {
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible to that loader.
            MethodType callSiteType = MethodType.fromMethodDescriptorString(callSiteDesc[ints[4]], SettingsObject.class.getClassLoader());
            // A length of exactly ints[4] links a virtual method, whose handle takes the receiver
            // as its first parameter. A shorter length links a static method.
            if (callSiteKind == ints[4]) {
               methodHandle = lookup.findVirtual(callSiteOwner, callSiteName, callSiteType);
            } else {
               methodHandle = lookup.findStatic(callSiteOwner, callSiteName, callSiteType);
            }
         } else {
            // For field kinds, the part at ints[4] is a numeric index into classes rather than a
            // descriptor, and it must fall inside that one-slot array.
            Class callSiteFieldType = classes[Integer.parseInt(callSiteDesc[ints[4]])];
            // Lengths equal to ints[5], ints[6] and ints[7] pick an instance getter, a static
            // getter and an instance setter. Any other longer length falls through to a static
            // setter.
            if (callSiteKind == ints[5]) {
               methodHandle = lookup.findGetter(callSiteOwner, callSiteName, callSiteFieldType);
            } else if (callSiteKind == ints[6]) {
               methodHandle = lookup.findStaticGetter(callSiteOwner, callSiteName, callSiteFieldType);
            } else if (callSiteKind == ints[7]) {
               methodHandle = lookup.findSetter(callSiteOwner, callSiteName, callSiteFieldType);
            } else {
               methodHandle = lookup.findStaticSetter(callSiteOwner, callSiteName, callSiteFieldType);
            }
         }

         // A ConstantCallSite never changes target, which is why a Linkage cell can keep the site
         // forever after one link.
         return new ConstantCallSite(methodHandle);
      } catch (Exception e) {
         // Every failure, including lookup and access errors, is printed and ends in a null return
         // instead of propagating.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Writes object under key into the document from getData15. The Document that documentPut
    * returns is discarded.
    */
   public void update(String key, Object object) {
      documentPut(getData15(this), key, object);
   }

   /**
    * A read with no default, through getData16 and getSubDocumentValue in cells 49 and 48.
    */
   public Document getSubDocument(String key) {
      return getSubDocumentValue(key, getData16(this));
   }

   /**
    * A boolean read with no default. It uses separate cells 50 to 52 from the defaulting
    * getBoolean, though the types are the same.
    */
   public boolean getBoolean(String key) {
      return unboxBoolean2(getBoxedBoolean2(getData17(this), key));
   }

   /**
    * Because instanceof is false for null, a null argument returns false.
    */
   public boolean canEqual(Object other) {
      return other instanceof SettingsObject;
   }

   /**
    * A Document is already an Object, so no boxing helper is used. A null default is handed to
    * setValue6 unchanged.
    */
   public Document getSubDocument(String key, Document defaultValue) {
      if (!hasKey6(this, key)) {
         setValue6(this, key, defaultValue);
      }

      return getSubDocumentValue2(key, getData18(this));
   }

   /**
    * A read with no default. The document from getData19 comes first and the key second, matching
    * stringValueType.
    */
   public String getString(String key) {
      return getStringValue2(getData19(this), key);
   }

   /**
    * Cell 0, and the pattern every helper below follows: read the cell, link on first use and
    * store the site or the LinkageError, then call the target with invokeExact. If two threads
    * link at once, both run bootstrap, but store keeps only the first result.
    */
   private static boolean hasKey(SettingsObject settings, String key) {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The type passed here must equal the type used in invokeExact below. linkSite
            // compares it with the target's type, and a mismatch becomes a cached
            // BootstrapMethodError.
            linked = Linkage.store(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hasKeyType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A link failure is cached too, so this cell keeps throwing the same error on later
            // calls instead of linking again.
            linked = Linkage.store(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the call's static types to be exactly (SettingsObject,
         // String)boolean, and the cast to boolean fixes the return type.
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(settings, key);
      } catch (Throwable thrown) {
         // Any throwable from the target, including checked ones, leaves unchanged through
         // rethrow. The throw keyword is there only for the compiler.
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 1 caches the handle of this class's static bootstrap method, looked up with the
    * bootstrapType signature. Every other helper calls this before linking its own cell, so a
    * failure here is rethrown by all of them.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.store(1, MethodHandles.lookup().findStatic(SettingsObject.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are mapped to the matching LinkageError subclass, so they can be
            // cached and rethrown like any other link failure.
            linked = Linkage.store(1, (Object)null, Linkage.toLinkageError(error));
         } catch (LinkageError error) {
            linked = Linkage.store(1, (Object)null, error);
         }
      }

      // Returns the cached handle or throws the cached error, depending on how the first lookup
      // ended.
      return (MethodHandle)linked.resolve();
   }

   /**
    * (Lookup, String, MethodType)CallSite is the standard bootstrap shape and the argument order
    * linkSite passes.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (SettingsObject, String)boolean, shared by all six hasKey helpers even though each links in
    * its own cell.
    */
   private static MethodType hasKeyType() {
      Class[] parameters = new Class[]{SettingsObject.class, String.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 2, the store step of the defaulting getBoolean. The call is void, so nothing is read
    * back from the target.
    */
   private static void setValue(SettingsObject settings, String key, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.store(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(2, (Object)null, error);
         }
      }

      // The invokeExact call below has no cast, so its static return type is void, matching
      // setValueType.
      try {
         ((CallSite)linked.resolve()).getTarget().invokeExact(settings, key, value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Void.TYPE makes the return type void, matching the uncast invokeExact calls in all six
    * setValue helpers.
    */
   private static MethodType setValueType() {
      Class[] parameters = new Class[]{SettingsObject.class, String.class, Object.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 3 links a (boolean)Boolean handle, so boxing happens through the linked target rather
    * than through Java autoboxing.
    */
   private static Boolean boxBoolean(boolean value) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.store(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(3, (Object)null, error);
         }
      }

      try {
         return (Boolean)((CallSite)linked.resolve()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (boolean)Boolean, the type checked against the boxBoolean target at link time.
    */
   private static MethodType boxBooleanType() {
      Class[] parameters = new Class[]{Boolean.TYPE};
      return MethodType.methodType(Boolean.class, parameters);
   }

   /**
    * Cell 4 for getBoolean with a default. The (Boolean)boolean target receives whatever
    * getBoxedBoolean returned.
    */
   private static boolean unboxBoolean(Boolean value) {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.store(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(4, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (Boolean)boolean, shared by unboxBoolean and unboxBoolean2 in cells 4 and 50.
    */
   private static MethodType unboxBooleanType() {
      Class[] parameters = new Class[]{Boolean.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 5 takes the document first and the key typed as Object, returning a Boolean, per
    * getBoxedType.
    */
   private static Boolean getBoxedBoolean(Document document, Object key) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.store(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getBoxedType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(5, (Object)null, error);
         }
      }

      try {
         return (Boolean)((CallSite)linked.resolve()).getTarget().invokeExact(document, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (Document, Object)Boolean, shared by both boolean reads.
    */
   private static MethodType getBoxedType() {
      Class[] parameters = new Class[]{Document.class, Object.class};
      return MethodType.methodType(Boolean.class, parameters);
   }

   /**
    * Cell 6 supplies the document for the defaulting getBoolean. The (SettingsObject)Document
    * target decides where the document comes from.
    */
   private static Document getData(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.store(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(6, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (SettingsObject)Document, shared by all nineteen getData helpers, each linked in its own
    * cell.
    */
   private static MethodType getDataType() {
      Class[] parameters = new Class[]{SettingsObject.class};
      return MethodType.methodType(Document.class, parameters);
   }

   /**
    * Cell 7, the presence check for the defaulting getLong.
    */
   private static boolean hasKey2(SettingsObject settings, String key) {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.store(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hasKeyType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(7, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(settings, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 8 receives the Long produced by boxLong in cell 9 when the check in cell 7 returned
    * false.
    */
   private static void setValue2(SettingsObject settings, String key, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.store(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(8, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.resolve()).getTarget().invokeExact(settings, key, value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 9 links a (long)Long handle for the getLong default.
    */
   private static Long boxLong(long value) {
      Linkage linked = (Linkage)Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.store(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", boxLongType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(9, (Object)null, error);
         }
      }

      try {
         return (Long)((CallSite)linked.resolve()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (long)Long, checked against the boxLong target when cell 9 links.
    */
   private static MethodType boxLongType() {
      Class[] parameters = new Class[]{Long.TYPE};
      return MethodType.methodType(Long.class, parameters);
   }

   /**
    * Cell 10 reads a long for the defaulting getLong, taking the key first and the document
    * second.
    */
   private static long getLongValue(String key, Document document) {
      Linkage linked = (Linkage)Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.store(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", longValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(10, (Object)null, error);
         }
      }

      try {
         return (long)((CallSite)linked.resolve()).getTarget().invokeExact(key, document);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (String, Document)long, shared by getLongValue and getLongValue2.
    */
   private static MethodType longValueType() {
      Class[] parameters = new Class[]{String.class, Document.class};
      return MethodType.methodType(Long.TYPE, parameters);
   }

   /**
    * Cell 11 supplies the document for the defaulting getLong and is evaluated before cell 10 is
    * called.
    */
   private static Document getData2(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.store(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(11, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 12, the read used by getLong without a default.
    */
   private static long getLongValue2(String key, Document document) {
      Linkage linked = (Linkage)Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.store(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", longValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(12, (Object)null, error);
         }
      }

      try {
         return (long)((CallSite)linked.resolve()).getTarget().invokeExact(key, document);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 13 supplies the document for getLong without a default.
    */
   private static Document getData3(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.store(13, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(13, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 14, the presence check for the defaulting getInteger.
    */
   private static boolean hasKey3(SettingsObject settings, String key) {
      Linkage linked = (Linkage)Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.store(14, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hasKeyType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(14, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(settings, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 15 stores the Integer from boxInt when the check in cell 14 returned false.
    */
   private static void setValue3(SettingsObject settings, String key, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.store(15, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(15, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.resolve()).getTarget().invokeExact(settings, key, value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 16 links an (int)Integer handle for the getInteger default.
    */
   private static Integer boxInt(int value) {
      Linkage linked = (Linkage)Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.store(16, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(16, (Object)null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.resolve()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (int)Integer, checked against the boxInt target when cell 16 links.
    */
   private static MethodType boxIntType() {
      Class[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 17 reads an int for the defaulting getInteger, key first and document second.
    */
   private static int getIntValue(String key, Document document) {
      Linkage linked = (Linkage)Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.store(17, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", intValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(17, (Object)null, error);
         }
      }

      try {
         return (int)((CallSite)linked.resolve()).getTarget().invokeExact(key, document);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (String, Document)int, shared by getIntValue and getIntValue2.
    */
   private static MethodType intValueType() {
      Class[] parameters = new Class[]{String.class, Document.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 18 supplies the document for the defaulting getInteger.
    */
   private static Document getData4(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.store(18, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(18, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 19 supplies the document hashed by hashCode. A null result takes the ints[3] branch
    * there.
    */
   private static Document getData5(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.store(19, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(19, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 20 links an (Object)int handle that hashCode calls only for a non-null document.
    */
   private static int objectHashCode(Object object) {
      Linkage linked = (Linkage)Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.store(20, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectHashType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(20, (Object)null, error);
         }
      }

      try {
         return (int)((CallSite)linked.resolve()).getTarget().invokeExact(object);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (Object)int, the shape a hash method taking one Object must have to pass the link check.
    */
   private static MethodType objectHashType() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 21, the presence check for the defaulting getString.
    */
   private static boolean hasKey4(SettingsObject settings, String key) {
      Linkage linked = (Linkage)Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.store(21, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hasKeyType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(21, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(settings, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 22 stores the String default, which needs no boxing.
    */
   private static void setValue4(SettingsObject settings, String key, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.store(22, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(22, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.resolve()).getTarget().invokeExact(settings, key, value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 23 reads a String for the defaulting getString, document first and key second.
    */
   private static String getStringValue(Document document, Object key) {
      Linkage linked = (Linkage)Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.store(23, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(23, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.resolve()).getTarget().invokeExact(document, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (Document, Object)String, shared by getStringValue and getStringValue2.
    */
   private static MethodType stringValueType() {
      Class[] parameters = new Class[]{Document.class, Object.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 24 supplies the document for the defaulting getString.
    */
   private static Document getData6(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.store(24, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(24, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 25 turns the finished builder into the toString result.
    */
   private static String toStringOf(StringBuilder builder) {
      Linkage linked = (Linkage)Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.store(25, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(25, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.resolve()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (StringBuilder)String, checked against the toStringOf target when cell 25 links.
    */
   private static MethodType toStringType() {
      Class[] parameters = new Class[]{StringBuilder.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 26 adds the trailing strings[ints[0]] piece in toString, after the document.
    */
   private static StringBuilder appendString(StringBuilder builder, String text) {
      Linkage linked = (Linkage)Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.store(26, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(26, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.resolve()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (StringBuilder, String)StringBuilder, shared by appendString and appendString2 even though
    * they add different pieces.
    */
   private static MethodType appendStringType() {
      Class[] parameters = new Class[]{StringBuilder.class, String.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Cell 27 adds the document between the two string pieces in toString. The value is typed as
    * Object, so a null document is still passed through.
    */
   private static StringBuilder appendObject(StringBuilder builder, Object object) {
      Linkage linked = (Linkage)Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.store(27, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(27, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.resolve()).getTarget().invokeExact(builder, object);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (StringBuilder, Object)StringBuilder, which must match exactly even though a Document is
    * passed.
    */
   private static MethodType appendObjectType() {
      Class[] parameters = new Class[]{StringBuilder.class, Object.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Cell 28 adds the leading strings[ints[1]] piece to the empty builder and runs first among the
    * toString helpers.
    */
   private static StringBuilder appendString2(StringBuilder builder, String text) {
      Linkage linked = (Linkage)Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.store(28, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(28, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.resolve()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 29 supplies the document that toString places between its two string pieces.
    */
   private static Document getData7(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.store(29, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(29, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 30 reads a float for getFloat without a default, key first and document second.
    */
   private static float getFloatValue(String key, Document document) {
      Linkage linked = (Linkage)Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.store(30, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", floatValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(30, (Object)null, error);
         }
      }

      try {
         return (float)((CallSite)linked.resolve()).getTarget().invokeExact(key, document);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (String, Document)float, shared by getFloatValue and getFloatValue2.
    */
   private static MethodType floatValueType() {
      Class[] parameters = new Class[]{String.class, Document.class};
      return MethodType.methodType(Float.TYPE, parameters);
   }

   /**
    * Cell 31 supplies the document for getFloat without a default.
    */
   private static Document getData8(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.store(31, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(31, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 32 links the (SettingsObject, Object)boolean check that equals runs after its instanceof
    * test.
    */
   private static boolean canEqual(SettingsObject settings, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.store(32, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(32, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(settings, other);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (SettingsObject, Object)boolean, the type both canEqual arguments are cast to for
    * invokeExact.
    */
   private static MethodType canEqualType() {
      Class[] parameters = new Class[]{SettingsObject.class, Object.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 33 supplies this object's document in equals.
    */
   private static Document getData9(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.store(33, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(33, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 34 supplies the other object's document in equals. It uses a separate cell from cell 33
    * although the type is the same.
    */
   private static Document getData10(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.store(34, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(34, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 35 compares two documents in equals and is reached only when the first one is not null.
    */
   private static boolean objectsEqual(Object first, Object second) {
      Linkage linked = (Linkage)Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.store(35, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(35, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (Object, Object)boolean, so both documents are passed as plain Objects.
    */
   private static MethodType objectsEqualType() {
      Class[] parameters = new Class[]{Object.class, Object.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 36, the read used by getInteger without a default.
    */
   private static int getIntValue2(String key, Document document) {
      Linkage linked = (Linkage)Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.store(36, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", intValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(36, (Object)null, error);
         }
      }

      try {
         return (int)((CallSite)linked.resolve()).getTarget().invokeExact(key, document);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 37 supplies the document for getInteger without a default.
    */
   private static Document getData11(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.store(37, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(37, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 38 backs the public getData, so its result is exactly what callers of getData receive.
    */
   private static Document getData12(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.store(38, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(38, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 39 links the (Document, Object)boolean check that exists uses.
    */
   private static boolean documentContains(Document document, Object key) {
      Linkage linked = (Linkage)Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.store(39, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", documentContainsType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(39, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(document, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (Document, Object)boolean, with the key typed as Object rather than String.
    */
   private static MethodType documentContainsType() {
      Class[] parameters = new Class[]{Document.class, Object.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 40 supplies the document that exists checks.
    */
   private static Document getData13(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.store(40, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(40, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 41, the presence check for the defaulting getFloat.
    */
   private static boolean hasKey5(SettingsObject settings, String key) {
      Linkage linked = (Linkage)Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.store(41, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hasKeyType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(41, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(settings, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 42 stores the Float from boxFloat when the check in cell 41 returned false.
    */
   private static void setValue5(SettingsObject settings, String key, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.store(42, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(42, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.resolve()).getTarget().invokeExact(settings, key, value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 43 links a (float)Float handle for the getFloat default.
    */
   private static Float boxFloat(float value) {
      Linkage linked = (Linkage)Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.store(43, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(43, (Object)null, error);
         }
      }

      try {
         return (Float)((CallSite)linked.resolve()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (float)Float, checked against the boxFloat target when cell 43 links.
    */
   private static MethodType boxFloatType() {
      Class[] parameters = new Class[]{Float.TYPE};
      return MethodType.methodType(Float.class, parameters);
   }

   /**
    * Cell 44 reads a float for the defaulting getFloat.
    */
   private static float getFloatValue2(String key, Document document) {
      Linkage linked = (Linkage)Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.store(44, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", floatValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(44, (Object)null, error);
         }
      }

      try {
         return (float)((CallSite)linked.resolve()).getTarget().invokeExact(key, document);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 45 supplies the document for the defaulting getFloat.
    */
   private static Document getData14(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(45);
      if (linked == null) {
         try {
            linked = Linkage.store(45, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(45, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 46 links the three-argument write used by update. Its Document return is required by the
    * type, but update ignores it.
    */
   private static Document documentPut(Document document, String key, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(46);
      if (linked == null) {
         try {
            linked = Linkage.store(46, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(46, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(document, key, value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (Document, String, Object)Document. The return type must be Document even though no caller
    * uses it.
    */
   private static MethodType documentPutType() {
      Class[] parameters = new Class[]{Document.class, String.class, Object.class};
      return MethodType.methodType(Document.class, parameters);
   }

   /**
    * Cell 47 supplies the document that update writes into.
    */
   private static Document getData15(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(47);
      if (linked == null) {
         try {
            linked = Linkage.store(47, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(47, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 48 reads a Document for getSubDocument without a default, key first and document second.
    */
   private static Document getSubDocumentValue(String key, Document document) {
      Linkage linked = (Linkage)Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.store(48, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", subDocumentType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(48, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(key, document);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * (String, Document)Document, shared by both sub-document reads.
    */
   private static MethodType subDocumentType() {
      Class[] parameters = new Class[]{String.class, Document.class};
      return MethodType.methodType(Document.class, parameters);
   }

   /**
    * Cell 49 supplies the document for getSubDocument without a default.
    */
   private static Document getData16(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(49);
      if (linked == null) {
         try {
            linked = Linkage.store(49, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(49, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 50 unboxes the result of the read in getBoolean without a default.
    */
   private static boolean unboxBoolean2(Boolean value) {
      Linkage linked = (Linkage)Linkage.cells.get(50);
      if (linked == null) {
         try {
            linked = Linkage.store(50, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(50, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 51 reads the Boolean for getBoolean without a default.
    */
   private static Boolean getBoxedBoolean2(Document document, Object key) {
      Linkage linked = (Linkage)Linkage.cells.get(51);
      if (linked == null) {
         try {
            linked = Linkage.store(51, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getBoxedType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(51, (Object)null, error);
         }
      }

      try {
         return (Boolean)((CallSite)linked.resolve()).getTarget().invokeExact(document, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 52 supplies the document for getBoolean without a default.
    */
   private static Document getData17(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(52);
      if (linked == null) {
         try {
            linked = Linkage.store(52, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(52, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 53, the presence check for the defaulting getSubDocument.
    */
   private static boolean hasKey6(SettingsObject settings, String key) {
      Linkage linked = (Linkage)Linkage.cells.get(53);
      if (linked == null) {
         try {
            linked = Linkage.store(53, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hasKeyType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(53, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.resolve()).getTarget().invokeExact(settings, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 54 stores the Document default when the check in cell 53 returned false.
    */
   private static void setValue6(SettingsObject settings, String key, Object value) {
      Linkage linked = (Linkage)Linkage.cells.get(54);
      if (linked == null) {
         try {
            linked = Linkage.store(54, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(54, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.resolve()).getTarget().invokeExact(settings, key, value);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 55 reads the sub-document for the defaulting getSubDocument.
    */
   private static Document getSubDocumentValue2(String key, Document document) {
      Linkage linked = (Linkage)Linkage.cells.get(55);
      if (linked == null) {
         try {
            linked = Linkage.store(55, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", subDocumentType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(55, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(key, document);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 56 supplies the document for the defaulting getSubDocument.
    */
   private static Document getData18(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(56);
      if (linked == null) {
         try {
            linked = Linkage.store(56, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(56, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 57, the read used by getString without a default.
    */
   private static String getStringValue2(Document document, Object key) {
      Linkage linked = (Linkage)Linkage.cells.get(57);
      if (linked == null) {
         try {
            linked = Linkage.store(57, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(57, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.resolve()).getTarget().invokeExact(document, key);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Cell 58 is the highest index in use, so the 59-slot cells array covers 0 to 58 exactly.
    */
   private static Document getData19(SettingsObject settings) {
      Linkage linked = (Linkage)Linkage.cells.get(58);
      if (linked == null) {
         try {
            linked = Linkage.store(58, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.store(58, (Object)null, error);
         }
      }

      try {
         return (Document)((CallSite)linked.resolve()).getTarget().invokeExact(settings);
      } catch (Throwable thrown) {
         throw Linkage.<RuntimeException>rethrow(thrown);
      }
   }

   // Caches each linked call site (or its linkage failure) once per cell.
   private static final class Linkage {
      /**
       * The linked result when linking succeeded: a CallSite for most cells and the bootstrap
       * MethodHandle for cell 1. It is null when error is set.
       */
      final Object value;
      /**
       * One slot per helper, indexes 0 to 58. Each helper hard-codes its index, so a new helper
       * needs an unused index and a larger array, and two helpers sharing a slot would both get
       * whichever target linked first.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(59);
      /**
       * Set instead of value when linking failed. resolve throws it on every call.
       */
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs only into an empty slot, and the slot is then read back. For
       * example, if threads A and B both link cell 7 and A stores first, B's compareAndSet fails,
       * B's result is dropped, and both return A's entry.
       */
      static Linkage store(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Linkage)null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      /**
       * Turns a cached failure back into the same thrown LinkageError each time, so callers see
       * identical errors across calls.
       */
      Object resolve() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments must be the lookup, the name and the requested MethodType in that order, because
       * arguments[2] is used as the type to check.
       */
      static Object linkSite(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // bootstrap returns null after its own failure, and null fails this instanceof. That
            // case therefore surfaces as a ClassCastException, which is wrapped into
            // BootstrapMethodError below.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unwrapped, including LinkageErrors. An Error that is not a
            // LinkageError also escapes the helpers' catch blocks and is not cached.
            throw error;
         } catch (Throwable thrown) {
            // Every other throwable, such as the ClassCastException or WrongMethodTypeException
            // above, becomes a BootstrapMethodError, which the helpers catch and cache as a
            // LinkageError.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * A LinkageError cause is returned as is. Otherwise the default IncompatibleClassChangeError
       * is replaced according to the exception type, so a NoSuchMethodException with no cause
       * becomes a NoSuchMethodError whose cause is that exception.
       */
      static LinkageError toLinkageError(ReflectiveOperationException thrown) {
         LinkageError error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
         } else {
            error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // Uses the original cause when there is one and the exception itself otherwise, so the
            // reflective detail stays in the chain.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         }

         return error;
      }

      // Rethrows any throwable without wrapping it.
      static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         // The cast to T is unchecked and erased, so no cast happens at run time and a checked
         // exception passes through without being declared.
         throw (T)thrown;
      }
   }
}
