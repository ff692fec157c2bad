/*
 * Maps a player record, a UUID and an economy balance, to and from a BSON Document. Each field
 * read, field write and document conversion goes through a private static helper. On its first
 * call the helper links a call site, stores it in its own cell of Linker.cache, and then invokes
 * the target with invokeExact. The static initializer must fill intConstants before strings, and
 * strings before linkSpecs and classes, because each step indexes or copies the step before it.
 * bootstrap turns a numbered link spec into a member handle wrapped in a ConstantCallSite.
 */
package net.galrevik.serverapi.adapter.database.model.mentopia;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

public class MentopiaPlayer extends DocumentCommon<Document> {
   public UUID uniqueId;
   public double economy;
   /**
    * Small integers that serve as indexes into strings, linkSpecs, classes and the split spec
    * parts, and as counts and the cipher mode argument. Every other static array reads them, so
    * they are built first.
    */
   private static int[] intConstants;
   /**
    * Decoded once at class init. Slots reached through intConstants[0] to [3] are the document
    * keys, slot intConstants[4] is the separator that bootstrap splits on, and the remaining slots
    * are copied into linkSpecs.
    */
   private static String[] strings;
   /**
    * Field types for getter and setter lookups, indexed by the number held in the third part of a
    * field spec.
    */
   private static Class[] classes;
   /**
    * One spec text per call site number. Split on the separator, it gives the owner class, the
    * member name, a descriptor or classes index, and the kind marker.
    */
   private static String[] linkSpecs;

   static {
      // Order matters: initStrings and initLinkSpecs index through intConstants, and initLinkSpecs
      // copies from strings.
      initIntConstants();
      initStrings();
      initLinkSpecs();
   }

   public UUID getUniqueId() {
      // The field is not read directly here; the read goes through call site cell 9, which is
      // linked on first use.
      return fetchUniqueId(this);
   }

   public double getEconomy() {
      return fetchEconomy(this);
   }

   public void setUniqueId(UUID uniqueId) {
      // The write goes through cell 10; a link failure recorded there is thrown again on every
      // later call.
      changeUniqueId(this, uniqueId);
   }

   public void setEconomy(double economy) {
      changeEconomy(this, economy);
   }

   /**
    * Mutates this instance and returns it. The UUID is read under key strings[intConstants[0]] and
    * the double under strings[intConstants[1]], and each value is then written into its field
    * through its own call site.
    */
   public MentopiaPlayer readFromDocument(Document document) {
      storeUniqueId(this, readUuid(strings[intConstants[0]], document));
      storeEconomy(this, readDouble(strings[intConstants[1]], document));
      return this;
   }

   @Override
   public DocumentCommon readFromDocument_2(Document document) {
      // Delegates through cell 8, whose type is (MentopiaPlayer, Document) returning
      // MentopiaPlayer. The target therefore has to accept this player and return a player
      // instance.
      return readFromDocumentSite(this, document);
   }

   @Override
   public Document createDocument() {
      // A fresh Document is built on each call, so documents returned earlier are never changed by
      // later calls.
      Document document = new Document();
      // The UUID is stored as its string form. The Document returned by the put helper replaces
      // the local one, so the next put works on that result.
      document = putUniqueId(document, strings[intConstants[2]], uuidToString(loadUniqueId(this)));
      // The primitive balance is boxed to Double because the put call site takes an Object value.
      return putEconomy(document, strings[intConstants[3]], boxEconomy(loadEconomy(this)));
   }

   public void updateCache() {
   }

   // The length of the fourth link spec part selects which kind of member handle is looked up.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
      try {
         Object handle;
         // The call site name must parse as an integer that selects a linkSpecs slot. Spec text
         // that is not a number, or is out of range, ends in the catch below.
         String[] parts = linkSpecs[Integer.parseInt(siteName)].split(strings[intConstants[4]]);
         Class<?> owner = Class.forName(parts[intConstants[0]]);
         String memberName = parts[intConstants[1]];
         handle = null;
         int kind = parts[intConstants[3]].length();
         // Kinds up to intConstants[2] are methods whose third part is a JVM descriptor string.
         // Longer kinds are fields whose third part is an index into classes.
         if (kind <= intConstants[2]) {
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible to that loader.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[2]], MentopiaPlayer.class.getClassLoader());
            // A marker exactly intConstants[2] long gives a virtual method; a shorter one gives a
            // static method.
            if (kind == intConstants[2]) {
               handle = lookup.findVirtual(owner, memberName, descriptor);
            } else {
               handle = lookup.findStatic(owner, memberName, descriptor);
            }
         } else {
            Class fieldType = classes[Integer.parseInt(parts[intConstants[2]])];
            // Field kinds are told apart by exact length. Any length that matches none of
            // intConstants[3], [4] or [5] falls through to a static setter.
            if (kind == intConstants[3]) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if (kind == intConstants[4]) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (kind == intConstants[5]) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }
         // A ConstantCallSite cannot be retargeted, so the handle chosen here is final for that
         // call site.
         ConstantCallSite constantCallSite = new ConstantCallSite((MethodHandle)handle);
         return constantCallSite;
      } catch (Exception exception) {
         // Failures are printed and null is returned instead of thrown. Linker.link then rejects
         // the null result as not a CallSite.
         exception.printStackTrace();
      }
      return null;
   }

   private static String decryptDes(String data, String key) {
      try {
         // Arrays.copyOf cuts the digest to intConstants[10] bytes, or pads it with zero bytes if
         // the digest is shorter, before the bytes are used as the DES key.
         SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(intConstants[2], secretKeySpec);
         // data is Base64 text; its decoded bytes are decrypted and read as UTF-8. Any failure,
         // including bad Base64, prints a stack trace and yields null.
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
      return null;
   }

   private static String decryptXor(String data, String key) {
      // Unlike the two cipher decoders, this one has no catch block, so malformed Base64 throws
      // out of class initialization.
      data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder stringBuilder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intConstants[0];
      char[] chars = data.toCharArray();
      int length = chars.length;
      int index = intConstants[0];
      while (index < length) {
         char c = chars[index];
         // Key characters are reused in a cycle: with a two-character key, successive characters
         // are XORed with the first key char, then the second, then the first again. The XOR is
         // done on UTF-16 chars, not bytes.
         stringBuilder.append((char)(c ^ keyChars[keyIndex++ % keyChars.length]));
         ++index;
      }
      return String.valueOf(stringBuilder);
   }

   private static String decryptPlain(String data, String key) {
      try {
         // The whole digest is used as key bytes here, unlike decryptDes, which cuts it to a fixed
         // length.
         SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConstants[2], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
      return null;
   }

   private static void initLinkSpecs() {
      // Slots are filled in scattered order. The slot for call site number n receives whichever
      // strings entry the pairing below assigns to it.
      linkSpecs = new String[intConstants[6]];
      linkSpecs[intConstants[2]] = strings[intConstants[5]];
      linkSpecs[intConstants[7]] = strings[intConstants[8]];
      linkSpecs[intConstants[9]] = strings[intConstants[9]];
      linkSpecs[intConstants[1]] = strings[intConstants[10]];
      linkSpecs[intConstants[5]] = strings[intConstants[7]];
      linkSpecs[intConstants[3]] = strings[intConstants[6]];
      linkSpecs[intConstants[10]] = strings[intConstants[11]];
      linkSpecs[intConstants[0]] = strings[intConstants[12]];
      linkSpecs[intConstants[4]] = strings[intConstants[13]];
      linkSpecs[intConstants[8]] = strings[intConstants[14]];
      // Only two field types exist, UUID and primitive double (Double.TYPE), which match the types
      // of uniqueId and economy.
      classes = new Class[intConstants[2]];
      classes[intConstants[0]] = UUID.class;
      classes[intConstants[1]] = Double.TYPE;
   }

   private static void initStrings() {
      // Each slot is filled by one of three decoders. If a cipher decoder fails, it leaves null in
      // its slot and class init carries on.
      strings = new String[intConstants[15]];
      strings[intConstants[0]] = decryptDes("", "");
      strings[intConstants[1]] = decryptXor("", "");
      strings[intConstants[2]] = decryptPlain("", "");
      strings[intConstants[3]] = decryptDes("", "");
      strings[intConstants[4]] = decryptXor("", "");
      strings[intConstants[5]] = decryptPlain("", "");
      strings[intConstants[8]] = decryptDes("", "");
      strings[intConstants[9]] = decryptDes("", "");
      strings[intConstants[10]] = decryptDes("", "");
      strings[intConstants[7]] = decryptXor("", "");
      strings[intConstants[6]] = decryptPlain("", "");
      strings[intConstants[11]] = decryptXor("", "");
      strings[intConstants[12]] = decryptXor("", "");
      strings[intConstants[13]] = decryptXor("", "");
      strings[intConstants[14]] = decryptPlain("", "");
   }

   private static void initIntConstants() {
      // Each value is computed by XOR expressions at class init and not written as a literal.
      intConstants = new int[16];
      intConstants[15] = 0x6A ^ 0x65;
      intConstants[14] = 0x8C ^ 0x82;
      intConstants[13] = 0x22 ^ 0x2F;
      intConstants[12] = 0x22 ^ 0x2a ^ (0x49 ^ 0x4D);
      intConstants[11] = 0x5F ^ 0x3C ^ (0x67 ^ 0xF);
      intConstants[10] = 0x6A ^ 0x67 ^ (0xAE ^ 0xAB);
      intConstants[9] = 0x3C ^ 0x3B;
      // Java evaluates + and - before ^, so the whole sum on the right is computed first and then
      // XORed with 0xCC ^ 0xB5.
      intConstants[8] = 0xCC ^ 0xB5 ^ 108 + 28 - 58 + 49;
      intConstants[7] = 0xEE ^ 0xBB ^ (0x74 ^ 0x28);
      intConstants[6] = 0x3D ^ 0x49 ^ (0x3B ^ 0x45);
      intConstants[5] = 0xAF ^ 0xAA;
      intConstants[4] = 0x14 ^ 0x60 ^ (0x66 ^ 0x16);
      intConstants[3] = 0x7C ^ 0x7F;
      intConstants[2] = 0x7C ^ 0x7E;
      intConstants[1] = 0x7C ^ 0x7D;
      intConstants[0] = 0xA5 ^ 0x84 ^ (0x1C ^ 0x3D);
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to the bootstrap method, whose type is (Lookup, String,
      // MethodType) returning CallSite. It is shared by every helper that links a site.
      Linker linker = Linker.cache.get(1);
      if (linker == null) {
         try {
            linker = Linker.store(1, MethodHandles.lookup().findStatic(MentopiaPlayer.class, "", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
         } catch (ReflectiveOperationException reflectiveOperationException) {
            // Reflective failures are converted to the matching LinkageError and stored, so each
            // later call throws the same error without looking the method up again.
            linker = Linker.store(1, null, Linker.failure(reflectiveOperationException));
         } catch (LinkageError linkageError) {
            linker = Linker.store(1, null, linkageError);
         }
      }
      return (MethodHandle)linker.get();
   }

   private static Document putEconomy(Document document, String key, Object value) {
      // Every helper below follows this pattern. A null cell means not yet linked; the link result
      // or its LinkageError is stored, and linker.get either returns the CallSite or throws the
      // stored error.
      Linker linker = Linker.cache.get(0);
      if (linker == null) {
         try {
            linker = Linker.store(0, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Document.class, Document.class, String.class, Object.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(0, null, linkageError);
         }
      }
      try {
         // invokeExact needs the static argument and return types to match the linked MethodType
         // exactly, which is why the result is cast to Document here.
         return (Document)((CallSite)linker.get()).getTarget().invokeExact(document, key, value);
      } catch (Throwable throwable) {
         // pass rethrows the throwable unchanged, checked ones included, without wrapping it.
         throw Linker.pass(throwable);
      }
   }

   private static Document putUniqueId(Document document, String key, Object value) {
      // Cell 2 has the same type as cell 0 but is a separate call site, so its target may differ.
      Linker linker = Linker.cache.get(2);
      if (linker == null) {
         try {
            linker = Linker.store(2, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Document.class, Document.class, String.class, Object.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(2, null, linkageError);
         }
      }
      try {
         return (Document)((CallSite)linker.get()).getTarget().invokeExact(document, key, value);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static String uuidToString(UUID uuid) {
      // Cell 3 converts a UUID to the String stored in the document.
      Linker linker = Linker.cache.get(3);
      if (linker == null) {
         try {
            linker = Linker.store(3, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, UUID.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(3, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)linker.get()).getTarget().invokeExact(uuid);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static UUID loadUniqueId(MentopiaPlayer player) {
      // Cell 4 reads the UUID from a player for createDocument. It is kept apart from cell 9,
      // which getUniqueId uses.
      Linker linker = Linker.cache.get(4);
      if (linker == null) {
         try {
            linker = Linker.store(4, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(UUID.class, MentopiaPlayer.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(4, null, linkageError);
         }
      }
      try {
         return (UUID)((CallSite)linker.get()).getTarget().invokeExact(player);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static Double boxEconomy(double value) {
      // Cell 5 has type (double) returning Double and turns the balance into the boxed value for
      // putEconomy.
      Linker linker = Linker.cache.get(5);
      if (linker == null) {
         try {
            linker = Linker.store(5, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Double.class, double.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(5, null, linkageError);
         }
      }
      try {
         return (Double)((CallSite)linker.get()).getTarget().invokeExact(value);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static double loadEconomy(MentopiaPlayer player) {
      Linker linker = Linker.cache.get(6);
      if (linker == null) {
         try {
            linker = Linker.store(6, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(double.class, MentopiaPlayer.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(6, null, linkageError);
         }
      }
      try {
         // The (double) cast matches the primitive return type of the linked site; casting to
         // Double instead would break invokeExact.
         return (double)((CallSite)linker.get()).getTarget().invokeExact(player);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static void changeEconomy(MentopiaPlayer player, double economy) {
      // Cell 7 has the setter shape (MentopiaPlayer, double) returning void and serves setEconomy.
      Linker linker = Linker.cache.get(7);
      if (linker == null) {
         try {
            linker = Linker.store(7, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, MentopiaPlayer.class, double.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(7, null, linkageError);
         }
      }
      try {
         ((CallSite)linker.get()).getTarget().invokeExact(player, economy);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static MentopiaPlayer readFromDocumentSite(MentopiaPlayer player, Document document) {
      // Cell 8 serves readFromDocument_2 only.
      Linker linker = Linker.cache.get(8);
      if (linker == null) {
         try {
            linker = Linker.store(8, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(MentopiaPlayer.class, MentopiaPlayer.class, Document.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(8, null, linkageError);
         }
      }
      try {
         return (MentopiaPlayer)((CallSite)linker.get()).getTarget().invokeExact(player, document);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static UUID fetchUniqueId(MentopiaPlayer player) {
      Linker linker = Linker.cache.get(9);
      if (linker == null) {
         try {
            linker = Linker.store(9, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(UUID.class, MentopiaPlayer.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(9, null, linkageError);
         }
      }
      try {
         return (UUID)((CallSite)linker.get()).getTarget().invokeExact(player);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static void changeUniqueId(MentopiaPlayer player, UUID uniqueId) {
      // Cell 10 serves setUniqueId. Cell 12 has the same type but is linked separately for
      // readFromDocument.
      Linker linker = Linker.cache.get(10);
      if (linker == null) {
         try {
            linker = Linker.store(10, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, MentopiaPlayer.class, UUID.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(10, null, linkageError);
         }
      }
      try {
         ((CallSite)linker.get()).getTarget().invokeExact(player, uniqueId);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static double fetchEconomy(MentopiaPlayer player) {
      // Cell 11 reads the balance for getEconomy; loadEconomy uses cell 6 for createDocument.
      Linker linker = Linker.cache.get(11);
      if (linker == null) {
         try {
            linker = Linker.store(11, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(double.class, MentopiaPlayer.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(11, null, linkageError);
         }
      }
      try {
         return (double)((CallSite)linker.get()).getTarget().invokeExact(player);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static void storeUniqueId(MentopiaPlayer player, UUID uniqueId) {
      Linker linker = Linker.cache.get(12);
      if (linker == null) {
         try {
            linker = Linker.store(12, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, MentopiaPlayer.class, UUID.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(12, null, linkageError);
         }
      }
      try {
         ((CallSite)linker.get()).getTarget().invokeExact(player, uniqueId);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static UUID readUuid(String key, Document document) {
      // Cell 13 takes the key first and the document second, the same order readFromDocument
      // passes them in.
      Linker linker = Linker.cache.get(13);
      if (linker == null) {
         try {
            linker = Linker.store(13, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(UUID.class, String.class, Document.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(13, null, linkageError);
         }
      }
      try {
         return (UUID)((CallSite)linker.get()).getTarget().invokeExact(key, document);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static void storeEconomy(MentopiaPlayer player, double economy) {
      Linker linker = Linker.cache.get(14);
      if (linker == null) {
         try {
            linker = Linker.store(14, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, MentopiaPlayer.class, double.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(14, null, linkageError);
         }
      }
      try {
         ((CallSite)linker.get()).getTarget().invokeExact(player, economy);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   private static double readDouble(String key, Document document) {
      // Cell 15 returns a primitive double, so the document read must produce that exact type.
      Linker linker = Linker.cache.get(15);
      if (linker == null) {
         try {
            linker = Linker.store(15, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(double.class, String.class, Document.class)), null);
         } catch (LinkageError linkageError) {
            linker = Linker.store(15, null, linkageError);
         }
      }
      try {
         return (double)((CallSite)linker.get()).getTarget().invokeExact(key, document);
      } catch (Throwable throwable) {
         throw Linker.pass(throwable);
      }
   }

   // Holds a linked value, or the error raised while linking it, per call site cell.
   private static final class Linker {
      /**
       * Sixteen cells, each used by exactly one helper in this class, with cell 1 used by
       * bootstrapHandle. A null cell means not yet linked.
       */
      static final AtomicReferenceArray<MentopiaPlayer.Linker> cache = new AtomicReferenceArray<>(16);
      final LinkageError error;

      final Object value;
      Linker(Object object, LinkageError error) {
         this.value = object;
         this.error = error;
      }

      static Linker store(int cell, Object object, LinkageError error) {
         // If threads race, compareAndSet keeps the first Linker stored. Reading the cell back
         // makes every racer use that same winner.
         Linker.cache.compareAndSet(cell, null, new Linker(object, error));
         return Linker.cache.get(cell);
      }

      Object get() {
         // A stored error is thrown on each call, so a failed link is never retried.
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }
      static Object link(MethodHandle handle, Object... objects) {
         try {
            // objects holds the lookup, the site name and the expected MethodType, in that order.
            // The result must be a CallSite whose target type equals objects[2] exactly.
            Object object = handle.invokeWithArguments(objects);
            if (!(object instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)object).getTarget().type().equals(objects[2])) {
               throw new WrongMethodTypeException();
            }
            return object;
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable, including the ClassCastException
            // above, is wrapped in BootstrapMethodError.
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }
      static Object constant(MethodHandle handle, Object... objects) {
         try {
            if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)objects[2]).invoke(handle.invokeWithArguments(objects));
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }
      static LinkageError failure(ReflectiveOperationException exception) {
         // A LinkageError already held as the cause is returned as it is.
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         }
         // IncompatibleClassChangeError is the default; access, method and field lookup failures
         // map to the narrower LinkageError subtype that matches.
         LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
         if (exception instanceof IllegalAccessException) {
            error = new IllegalAccessError(exception.getMessage());
         }
         if (exception instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(exception.getMessage());
         }
         if (exception instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(exception.getMessage());
         }
         // The cause chain points at the original cause if there is one, otherwise at the
         // reflective exception itself.
         error.initCause(exception.getCause() == null ? exception : exception.getCause());
         return error;
      }
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         // Erasure makes this cast unchecked, so any throwable leaves without being declared. The
         // RuntimeException return type only lets callers write throw before the call.
         throw (T)throwable;
      }
   }

}
