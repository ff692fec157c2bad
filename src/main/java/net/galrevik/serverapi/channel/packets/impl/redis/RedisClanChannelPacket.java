/*
 * Carries a single clan id between servers as a Redis channel packet: createDocument puts the id
 * into a BSON Document, readFromDocument_3 reads it back into the packet, and received acts on it
 * only after two boolean checks pass. Field access and calls to the clan, adapter and core types
 * never appear directly; each goes through a helper that links a call site once per numbered cell
 * in Linkage.cells and runs its target with invokeExact. Those call sites come from bootstrap,
 * which turns entries of the names table into method or field handles. The static initializer must
 * fill ints, then strings, then names, because each table is built from the ones before it.
 */
package net.galrevik.serverapi.channel.packets.impl.redis;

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

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.RedisClan;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ClanAdapter;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

public class RedisClanChannelPacket extends RedisChannelPacket {
   /**
    * Packed member descriptors read by bootstrap; each entry is split into owner class, member
    * name, a descriptor or class index, and a kind string whose length picks the handle type.
    */
   private static String[] names;
   /**
    * Field types for getter and setter entries, looked up by the numeric index held in a names
    * entry.
    */
   private static Class[] classes;
   /**
    * Decoded text used as document keys, the names separator and the raw names entries; filled
    * once by initStrings.
    */
   private static String[] strings;
   /**
    * Read and written only through the setClanId and getClanId call sites, never directly in this
    * class.
    */
   public int clanId;
   /**
    * Index and size constants that every other table and decoder depends on, so initInts must run
    * before anything else.
    */
   private static int[] ints;

   static {
      // The order matters: initStrings sizes its array and picks its cipher mode from ints, and
      // initNames copies from strings.
      initInts();
      initStrings();
      initNames();
   }

   public void setClanId(int clanId) {
      // Cell 0 is this setter's own call site; readFromDocument_3 writes the same field through a
      // separate cell, 26.
      invokeSetClanId(0, this, clanId);
   }

   private static String decryptDes(String encoded, String key) {
      try {
         // The key is a message digest of the key text cut down to ints[11] bytes, because a DES
         // key spec needs a fixed key length.
         SecretKeySpec keySpec = new SecretKeySpec(
            Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES"
         );
         Cipher cipher = Cipher.getInstance("DES");
         // ints[2] comes from a two-character string length, so the value is 2, which Cipher
         // defines as DECRYPT_MODE.
         cipher.init(ints[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         // Any failure, whether a bad algorithm, bad Base64 or bad padding, is printed and turned
         // into null, so the strings slot filled from it stays null.
         exception.printStackTrace();
         return null;
      }
   }

   private static void initNames() {
      // Copies strings into names in a permuted order, so the index a caller passes to bootstrap
      // is not the index of the source string.
      names = new String[ints[6]];
      names[ints[7]] = strings[ints[4]];
      names[ints[8]] = strings[ints[5]];
      names[ints[4]] = strings[ints[9]];
      names[ints[3]] = strings[ints[8]];
      names[ints[10]] = strings[ints[11]];
      names[ints[1]] = strings[ints[12]];
      names[ints[13]] = strings[ints[13]];
      names[ints[2]] = strings[ints[14]];
      names[ints[5]] = strings[ints[7]];
      names[ints[12]] = strings[ints[10]];
      names[ints[11]] = strings[ints[15]];
      names[ints[9]] = strings[ints[16]];
      names[ints[16]] = strings[ints[17]];
      names[ints[14]] = strings[ints[6]];
      names[ints[0]] = strings[ints[18]];
      names[ints[17]] = strings[ints[19]];
      names[ints[15]] = strings[ints[20]];
      // classes gets ints[1] slots, and ints[1] is the length of a one-character string, so it
      // holds one entry: the primitive int type used by the clanId field handles.
      classes = new Class[ints[1]];
      classes[ints[0]] = Integer.TYPE;
   }

   @Override
   public ChannelPacket emptyPacket() {
      // The new packet starts with clanId at the int default of 0 until a read from a document
      // sets it.
      return new RedisClanChannelPacket();
   }

   private static String decryptXor(String encoded, String key) {
      // The input is Base64 text; the decoded bytes are read as UTF-8 before each character is
      // masked.
      String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = ints[0];
      char[] chars = decoded.toCharArray();
      int length = chars.length;

      // keyIndex advances in step with index, so the key repeats cyclically; with a two-character
      // key, the third character is masked with the same key character as the first.
      for (int index = ints[0]; index < length; ++index) {
         char c = chars[index];
         // XOR is its own inverse, so applying the same key again would restore the encoded text.
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(builder);
   }

   public int getClanId() {
      // Cell 2 is one of six separate call sites (2, 6, 13, 17, 21, 24) that read the id; each
      // links on its own first use.
      return invokeClanId(2, this);
   }

   private static void initInts() {
      // 22 slots; slots 1, 2 and 3 are the lengths of one-, two- and three-character strings, and
      // the rest come from constant expressions fixed when the class loads.
      ints = new int[22];
      ints[0] = (0xDB ^ 0xC4) & ~(21 ^ 10);
      ints[1] = " ".length();
      ints[2] = "  ".length();
      ints[3] = "   ".length();
      ints[4] = 120 + 156 - 177 + 64 ^ 75 + 146 - 174 + 120;
      ints[5] = 95 ^ 90;
      ints[6] = 164 ^ 190 ^ 190 ^ 181;
      ints[7] = 106 ^ 64 ^ 175 ^ 137;
      ints[8] = 101 + 130 - 143 + 67 ^ 57 + 39 - 87 + 147;
      ints[9] = 10 ^ 12;
      ints[10] = 94 ^ 83;
      ints[11] = 66 ^ 90 ^ 7 ^ 23;
      ints[12] = 27 ^ 18;
      ints[13] = 122 + 126 - 158 + 114 ^ 72 + 160 - 55 + 21;
      ints[14] = 157 ^ 189 ^ 62 ^ 21;
      ints[15] = 72 + 17 - 67 + 184 ^ 69 + 2 - -60 + 61;
      ints[16] = 39 ^ 40;
      ints[17] = 140 ^ 156;
      ints[18] = 82 ^ 124 ^ 77 ^ 113;
      ints[19] = 144 ^ 131;
      ints[20] = 67 ^ 72 ^ 54 ^ 41;
      ints[21] = 136 + 100 - 140 + 50 ^ 84 + 58 - 137 + 130;
   }

   private static String decryptDesRaw(String encoded, String key) {
      try {
         // Unlike decryptDes, the full digest is used as the key without truncation, and the
         // algorithm names are taken from the literals given here.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(ints[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   @Override
   public DocumentCommon readFromDocument_2(Document document) {
      // Delegates to the same document-reading target type as readFromDocument, but through its
      // own cell, 3, and returns the packet as a DocumentCommon.
      return invokeFromDocument(3, this, document);
   }

   @Override
   public void received() {
      // First gate: a boolean call on the clan module (from cell 5) with the packet's id; if it is
      // false, nothing else runs.
      if (!invokeHasClan(invokeClanModule(5), invokeClanId(6, this))) {
         return;
      }
      // Second gate: the clan adapter is reached from the core through the adapter handler, then
      // checked against a Finder built from the key strings[ints[2]] and the boxed id.
      if (!invokeCheckClan(
         invokeClanAdapter(invokeAdapterHandler(invokeCore())),
         invokeFinder(strings[ints[2]], invokeBox(12, invokeClanId(13, this)))
      )) {
         return;
      }
      // The DocumentCommon returned by cell 14 is dropped; only the call's effect is kept.
      invokeDocumentCommon(invokeRedisClan(invokeClanModule(16), invokeClanId(17, this)));
      invokeReceiveClan(invokeClan(invokeClanModule(20), invokeClanId(21, this)));
   }

   // Resolves a packed "owner, name, descriptor" entry from names into a constant call site.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      try {
         // parts[0] is the owner class name, parts[1] the member name, parts[2] a method
         // descriptor or a classes index, and the length of parts[3] selects the kind.
         String[] parts = names[Integer.parseInt(index)].split(strings[ints[3]]);
         Class owner = Class.forName(parts[ints[0]]);
         String name = parts[ints[1]];
         MethodHandle handle = null;
         int kind = parts[ints[3]].length();
         // A kind length of 2 gives a virtual method and any shorter length gives a static method;
         // both parse parts[2] with this class's loader.
         if (kind <= ints[2]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[2]], RedisClanChannelPacket.class.getClassLoader());
            if (kind == ints[2]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }

         } else {
            // Longer kinds are field handles: length 3 gives an instance getter, ints[4] a static
            // getter, ints[5] an instance setter, and anything else a static setter.
            Class fieldType = classes[Integer.parseInt(parts[ints[2]])];
            if (kind == ints[3]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == ints[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == ints[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // The target never changes after linking, so the JVM can treat it like a direct call.
         return new ConstantCallSite(handle);
      } catch (Exception exception) {
         exception.printStackTrace();
         // A null result fails the instanceof check in Linkage.site, which throws
         // ClassCastException; site wraps that in BootstrapMethodError, and callSite then caches
         // it for that cell.
         return null;
      }
   }

   @Override
   public Document createDocument() {
      // The id is boxed through cell 23 and stored under strings[ints[1]]; the document returned
      // by the put call, not the local one, is what the caller receives.
      Document document = new Document();
      return invokePut(document, strings[ints[1]], invokeBox(23, invokeClanId(24, this)));
   }

   @Override
   public ChannelPacket readFromDocument(Document document) {
      // Uses cell 25; it shares its target type with readFromDocument_2 but links independently.
      return invokeFromDocument(25, this, document);
   }

   public RedisClanChannelPacket readFromDocument_3(Document document) {
      // The int is read from the document under strings[ints[0]] and written through cell 26;
      // returning this lets callers chain.
      invokeSetClanId(26, this, invokeReadInt(strings[ints[0]], document));
      return this;
   }

   private static void initStrings() {
      // Sized by ints[21]; each slot is filled by one of three decoders, and a failing DES decode
      // leaves its slot null.
      strings = new String[ints[21]];
      strings[ints[0]] = decryptDes("", "");
      strings[ints[1]] = decryptXor("", "");
      strings[ints[2]] = decryptDes("", "");
      strings[ints[3]] = decryptDesRaw("", "");
      strings[ints[4]] = decryptDesRaw("", "");
      strings[ints[5]] = decryptDes("", "");
      strings[ints[9]] = decryptXor("", "");
      strings[ints[8]] = decryptDes("", "");
      strings[ints[11]] = decryptDes("", "");
      strings[ints[12]] = decryptXor("", "");
      strings[ints[13]] = decryptDes("", "");
      strings[ints[14]] = decryptDesRaw("", "");
      strings[ints[7]] = decryptXor("", "");
      strings[ints[10]] = decryptXor("", "");
      strings[ints[15]] = decryptXor("", "");
      strings[ints[16]] = decryptXor("", "");
      strings[ints[17]] = decryptXor("", "");
      strings[ints[6]] = decryptXor("", "");
      strings[ints[18]] = decryptDesRaw("", "");
      strings[ints[19]] = decryptXor("", "");
      strings[ints[20]] = decryptXor("", "");
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 is reserved for the bootstrap handle; no call-site helper uses it, so all 28 cells
      // (0 to 27) are accounted for.
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               1,
               MethodHandles.lookup()
                  .findStatic(RedisClanChannelPacket.class, "", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)),
               null
            );
         } catch (ReflectiveOperationException error) {
            // Reflective failures are turned into the matching LinkageError and cached, so each
            // later call rethrows the same error instead of retrying the lookup.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   // Links the call site of the given cell once and caches either the site or the linkage error.
   private static CallSite callSite(int cell, MethodType type) {
      Linkage linked = (Linkage)Linkage.cells.get(cell);
      if (linked == null) {
         try {
            // The lookup, name and type are passed in that order because Linkage.site compares the
            // linked target type against the third argument.
            linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      // On a cached failure get rethrows the stored LinkageError, so a cell that once failed keeps
      // failing the same way.
      return (CallSite)linked.get();
   }

   private static void invokeSetClanId(int cell, RedisClanChannelPacket packet, int clanId) {
      try {
         // invokeExact needs the call-site type to match exactly (a RedisClanChannelPacket, an int
         // and a void result), which setClanIdType supplies.
         callSite(cell, setClanIdType()).getTarget().invokeExact(packet, clanId);
      } catch (Throwable thrown) {
         // Linkage.pass rethrows the original throwable unwrapped, including checked ones, so
         // callers see what the target threw.
         throw Linkage.pass(thrown);
      }
   }

   private static int invokeClanId(int cell, RedisClanChannelPacket packet) {
      try {
         return (int)callSite(cell, packetIntType()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static RedisClanChannelPacket invokeFromDocument(int cell, RedisClanChannelPacket packet, Document document) {
      try {
         // The cast and the two argument types must match packetFromDocumentType exactly; any
         // difference throws WrongMethodTypeException at the invokeExact call.
         return (RedisClanChannelPacket)callSite(cell, packetFromDocumentType()).getTarget().invokeExact(packet, document);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean invokeHasClan(ClanModule module, int clanId) {
      try {
         return (boolean)callSite(4, hasClanType()).getTarget().invokeExact(module, clanId);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ClanModule invokeClanModule(int cell) {
      try {
         // Called from cells 5, 16 and 20, each with the same type but linked separately.
         return (ClanModule)callSite(cell, clanModuleType()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean invokeCheckClan(ClanAdapter adapter, Finder finder) {
      try {
         return (boolean)callSite(7, checkClanType()).getTarget().invokeExact(adapter, finder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ClanAdapter invokeClanAdapter(AdapterHandler handler) {
      try {
         return (ClanAdapter)callSite(8, clanAdapterType()).getTarget().invokeExact(handler);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static AdapterHandler invokeAdapterHandler(CloudBasedCore core) {
      try {
         return (AdapterHandler)callSite(9, adapterHandlerType()).getTarget().invokeExact(core);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static CloudBasedCore invokeCore() {
      try {
         return (CloudBasedCore)callSite(10, coreType()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Finder invokeFinder(String key, Integer value) {
      try {
         return (Finder)callSite(11, finderType()).getTarget().invokeExact(key, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Integer invokeBox(int cell, int value) {
      try {
         // Cells 12 and 23 box the id through separate sites of the same type.
         return (Integer)callSite(cell, integerType()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static DocumentCommon invokeDocumentCommon(RedisClan clan) {
      try {
         return (DocumentCommon)callSite(14, documentCommonType()).getTarget().invokeExact(clan);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static RedisClan invokeRedisClan(ClanModule module, int clanId) {
      try {
         return (RedisClan)callSite(15, redisClanType()).getTarget().invokeExact(module, clanId);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static void invokeReceiveClan(Clan clan) {
      try {
         callSite(18, receiveClanType()).getTarget().invokeExact(clan);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Clan invokeClan(ClanModule module, int clanId) {
      try {
         return (Clan)callSite(19, clanType()).getTarget().invokeExact(module, clanId);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Document invokePut(Document document, String key, Object value) {
      try {
         // The value is passed as Object to match the declared type exactly, even though callers
         // pass an Integer.
         return (Document)callSite(22, putDocumentType()).getTarget().invokeExact(document, key, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static int invokeReadInt(String key, Document document) {
      try {
         return (int)callSite(27, readIntType()).getTarget().invokeExact(key, document);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType setClanIdType() {
      // MethodType.methodType gives equal types on every call, which the equality check in
      // Linkage.site relies on.
      return MethodType.methodType(void.class, RedisClanChannelPacket.class, int.class);
   }

   private static MethodType packetIntType() {
      return MethodType.methodType(int.class, RedisClanChannelPacket.class);
   }

   private static MethodType packetFromDocumentType() {
      return MethodType.methodType(RedisClanChannelPacket.class, RedisClanChannelPacket.class, Document.class);
   }

   private static MethodType hasClanType() {
      return MethodType.methodType(boolean.class, ClanModule.class, int.class);
   }

   private static MethodType clanModuleType() {
      return MethodType.methodType(ClanModule.class);
   }

   private static MethodType checkClanType() {
      return MethodType.methodType(boolean.class, ClanAdapter.class, Finder.class);
   }

   private static MethodType clanAdapterType() {
      return MethodType.methodType(ClanAdapter.class, AdapterHandler.class);
   }

   private static MethodType adapterHandlerType() {
      return MethodType.methodType(AdapterHandler.class, CloudBasedCore.class);
   }

   private static MethodType coreType() {
      return MethodType.methodType(CloudBasedCore.class);
   }

   private static MethodType finderType() {
      return MethodType.methodType(Finder.class, String.class, Integer.class);
   }

   private static MethodType integerType() {
      return MethodType.methodType(Integer.class, int.class);
   }

   private static MethodType documentCommonType() {
      return MethodType.methodType(DocumentCommon.class, RedisClan.class);
   }

   private static MethodType redisClanType() {
      return MethodType.methodType(RedisClan.class, ClanModule.class, int.class);
   }

   private static MethodType receiveClanType() {
      return MethodType.methodType(void.class, Clan.class);
   }

   private static MethodType clanType() {
      return MethodType.methodType(Clan.class, ClanModule.class, int.class);
   }

   private static MethodType putDocumentType() {
      return MethodType.methodType(Document.class, Document.class, String.class, Object.class);
   }

   private static MethodType readIntType() {
      return MethodType.methodType(int.class, String.class, Document.class);
   }

   private static final class Linkage {
      /**
       * Holds either a linked result or the error that linking raised; one of them is set, never
       * changed after construction.
       */
      final Object value;
      /**
       * One slot per call site number; a slot changes only once, from null to its Linkage.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(28);
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first result stored for a cell, so threads racing to link
         // all return the same Linkage.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               // The linked target must have exactly the requested type, otherwise a
               // WrongMethodTypeException is raised and wrapped.
               if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                  return made;
               } else {
                  throw new WrongMethodTypeException();
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            // Errors pass through unchanged, while any other throwable becomes a
            // BootstrapMethodError, so callSite only ever sees LinkageError subtypes or other
            // Errors.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap whose first parameter is a Lookup; its result is passed through
            // an identity handle of the class in arguments[2], which casts it to that type.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError already present as the cause is returned as it is; otherwise the
         // exception type picks the error, for example a NoSuchMethodException becomes a
         // NoSuchMethodError with the same message.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself, so the stack trace still leads to the first failure.
            error.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
            return error;
         }
      }

      // Rethrows any throwable without declaring it.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // T is inferred as RuntimeException at each call, so the compiler accepts the rethrow of
         // a checked throwable, and the RuntimeException return type lets callers write throw
         // pass(...).
         throw (T)thrown;
      }
   }
}
