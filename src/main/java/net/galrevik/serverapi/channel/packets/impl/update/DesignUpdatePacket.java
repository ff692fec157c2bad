package net.galrevik.serverapi.channel.packets.impl.update;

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
import net.galrevik.modules.ModuleHandler;
import net.galrevik.modules.tablist.TabListModule;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.settings.SettingsObject;

import org.bson.Document;

public class DesignUpdatePacket extends ChannelPacket {
   private static Class[] classes;
   private static String[] linkSpecs;
   private static int[] ints;
   public UUID uniqueId;
   public int designId;
   private static String[] strings;

   static {
      initInts();
      initStrings();
      initLinkSpecs();
   }

   public void setDesignId(int designId) {
      callSetDesignId(this, designId);
   }

   public ChannelPacket emptyPacket() {
      return new DesignUpdatePacket();
   }

   public DesignUpdatePacket readFromDocument_3(Document document) {
      callSetUniqueId(this, callReadUuid(strings[ints[0]], document));
      callSetDesignIdFromDocument(this, callReadInt(strings[ints[1]], document));
      return this;
   }

   // Decrypts a Base64 string with DES, keyed by the truncated digest of the given key
   private static String decryptDes(String encrypted, String key) {
      String result = null;

      try {
         byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(digest, ints[12]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(ints[2], keySpec);
         result = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   public UUID getUniqueId() {
      return callGetUniqueId(this);
   }

   public Document createDocument() {
      String uniqueIdKey = strings[ints[2]];
      UUID uniqueId = callGetUniqueIdForDocument(this);
      Document document = callDocumentPutAgain(new Document(), uniqueIdKey, callUuidToString(uniqueId));
      String designIdKey = strings[ints[3]];
      int designId = callGetDesignId(this);
      document = callDocumentPut(document, designIdKey, callBoxInt(designId));
      return document;
   }

   public DocumentCommon readFromDocument_2(Document doc) {
      return callReadFromDocument(this, doc);
   }

   public int getDesignId() {
      return callGetDesignIdAgain(this);
   }

   public void received() {
      APIPlayer player = callGetPlayer(callGetCore(), callGetUniqueIdForPlayer(this));
      SettingsObject settings = callGetSettings(player);
      Integer designId = callBoxIntAgain(callGetDesignIdThird(this));
      callSettingsSet(settings, strings[ints[4]], designId);
      if (callGetEnvironment(callGetCoreForEnvironment()) == callGetEnvironmentStatic()) {
         callUpdateTabList((TabListModule)callGetModule(callGetModuleHandler(callGetCoreForModule()), TabListModule.class), player);
      }

   }

   private static void initStrings() {
      strings = new String[ints[25]];
      strings[ints[0]] = decryptDes("", "");
      strings[ints[1]] = decryptXor("", "");
      strings[ints[2]] = decryptXor("", "");
      strings[ints[3]] = decryptCipher("", "");
      strings[ints[4]] = decryptXor("", "");
      strings[ints[5]] = decryptCipher("", "");
      strings[ints[8]] = decryptXor("", "");
      strings[ints[10]] = decryptXor("", "");
      strings[ints[12]] = decryptDes("", "");
      strings[ints[13]] = decryptCipher("", "");
      strings[ints[14]] = decryptDes("", "");
      strings[ints[15]] = decryptXor("", "");
      strings[ints[7]] = decryptDes("", "");
      strings[ints[17]] = decryptCipher("", "");
      strings[ints[9]] = decryptCipher("", "");
      strings[ints[18]] = decryptDes("", "");
      strings[ints[16]] = decryptDes("", "");
      strings[ints[19]] = decryptCipher("", "");
      strings[ints[11]] = decryptDes("", "");
      strings[ints[6]] = decryptDes("", "");
      strings[ints[20]] = decryptXor("", "");
      strings[ints[21]] = decryptXor("", "");
      strings[ints[22]] = decryptCipher("", "");
      strings[ints[23]] = decryptDes("", "");
      strings[ints[24]] = decryptCipher("", "");
   }

   public void setUniqueId(UUID uniqueId) {
      callSetUniqueIdField(this, uniqueId);
   }

   // Decodes Base64, then XORs each character with the repeating key
   private static String decryptXor(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = ints[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for(int index = ints[0]; index < length; ++index) {
         char c = chars[index];
         char keyChar = keyChars[keyIndex % keyChars.length];
         builder.append((char)(c ^ keyChar));
         ++keyIndex;
      }

      return String.valueOf(builder);
   }

   private static void initInts() {
      ints = new int[26];
      ints[0] = (0x7B ^ 0x66) & ~(0x9E ^ 0x83);
      ints[1] = " ".length();
      ints[2] = "  ".length();
      ints[3] = "   ".length();
      ints[4] = 0x91 ^ 0x95;
      ints[5] = 0x99 ^ 0x9C;
      ints[6] = 0x16 ^ 0x5D ^ (0x79 ^ 0x21);
      ints[7] = 0x12 ^ 0x1E;
      ints[8] = 0xB ^ 0x7B ^ (0x12 ^ 0x64);
      ints[9] = 0x20 ^ 0x2E;
      ints[10] = 16 + 7 - -102 + 37 ^ 108 + 36 - 123 + 144;
      ints[11] = 0x68 ^ 0x55 ^ (0xA3 ^ 0x8C);
      ints[12] = 63 + 64 - 92 + 111 ^ 131 + 106 - 113 + 30;
      ints[13] = 0xB ^ 2;
      ints[14] = 0x92 ^ 0x80 ^ (0x9A ^ 0x82);
      ints[15] = 0x14 ^ 0x1F;
      ints[16] = 0x39 ^ 0x29;
      ints[17] = 0x38 ^ 0xC ^ (0x99 ^ 0xA0);
      ints[18] = 0x4D ^ 0x42;
      ints[19] = 0x44 ^ 0x38 ^ (0xDB ^ 0xB6);
      ints[20] = 0x1F ^ 0xB;
      ints[21] = 0x18 ^ 0xD;
      ints[22] = 0x45 ^ 0x53;
      ints[23] = 0x2D ^ 0x3A;
      ints[24] = 65 + 114 - 70 + 28 ^ 112 + 86 - 125 + 72;
      ints[25] = 0x55 ^ 0x4C;
   }

   public ChannelPacket readFromDocument(Document document) {
      return callReadFromDocumentBase(this, document);
   }

   // Resolves the link spec with the given index into a method or field handle
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      try {
         String spec = linkSpecs[Integer.parseInt(index)];
         String[] parts = spec.split(strings[ints[5]]);
         Class owner = Class.forName(parts[ints[0]]);
         String name = parts[ints[1]];
         MethodHandle handle = null;
         int kind = parts[ints[3]].length();
         if (kind <= ints[2]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[2]], DesignUpdatePacket.class.getClassLoader());
            if (kind == ints[2]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }

         } else {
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

         return new ConstantCallSite(handle);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static void initLinkSpecs() {
      linkSpecs = new String[ints[6]];
      linkSpecs[ints[7]] = strings[ints[8]];
      linkSpecs[ints[9]] = strings[ints[10]];
      linkSpecs[ints[11]] = strings[ints[12]];
      linkSpecs[ints[2]] = strings[ints[13]];
      linkSpecs[ints[3]] = strings[ints[14]];
      linkSpecs[ints[14]] = strings[ints[15]];
      linkSpecs[ints[16]] = strings[ints[7]];
      linkSpecs[ints[1]] = strings[ints[17]];
      linkSpecs[ints[13]] = strings[ints[9]];
      linkSpecs[ints[4]] = strings[ints[18]];
      linkSpecs[ints[17]] = strings[ints[16]];
      linkSpecs[ints[18]] = strings[ints[19]];
      linkSpecs[ints[0]] = strings[ints[11]];
      linkSpecs[ints[10]] = strings[ints[6]];
      linkSpecs[ints[15]] = strings[ints[20]];
      linkSpecs[ints[12]] = strings[ints[21]];
      linkSpecs[ints[5]] = strings[ints[22]];
      linkSpecs[ints[19]] = strings[ints[23]];
      linkSpecs[ints[8]] = strings[ints[24]];
      classes = new Class[ints[3]];
      classes[ints[0]] = UUID.class;
      classes[ints[2]] = Environment.class;
      classes[ints[1]] = Integer.TYPE;
   }

   // Decrypts a Base64 string, keyed by the full digest of the given key
   private static String decryptCipher(String encrypted, String key) {
      String result = null;

      try {
         byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
         SecretKeySpec keySpec = new SecretKeySpec(digest, "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(ints[2], keySpec);
         result = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   private static void callSetDesignId(DesignUpdatePacket bsm, int i) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature1()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(0, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         ((CallSite)linkage.get()).getTarget().invokeExact(bsm, i);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
         
            // Bootstrap method to obtain the linkage
            MethodHandle bootstrap = MethodHandles.lookup().findStatic(
               DesignUpdatePacket.class,
               "", 
               signature0()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(1, bootstrap, null);
         } catch (ReflectiveOperationException e) {
            linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType signature0() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType signature1() {
      Class<?>[] parameters = {DesignUpdatePacket.class, Integer.TYPE};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static void callSetUniqueId(DesignUpdatePacket bsm, UUID uniqueId) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature2()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(2, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         ((CallSite)linkage.get()).getTarget().invokeExact(bsm, uniqueId);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature2() {
      Class<?>[] parameters = {DesignUpdatePacket.class, UUID.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static UUID callReadUuid(String key, Document document) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature3()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(3, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and make the call with the arguments
         return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(key, document);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature3() {
      Class<?>[] parameters = {String.class, Document.class};
      return MethodType.methodType(UUID.class, parameters);
   }

   private static void callSetDesignIdFromDocument(DesignUpdatePacket bsm, int designId) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature1()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(4, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         ((CallSite)linkage.get()).getTarget().invokeExact(bsm, designId);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static int callReadInt(String key, Document document) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature4()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(5, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and make the call with the arguments
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(key, document);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature4() {
      Class<?>[] parameters = {String.class, Document.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   private static UUID callGetUniqueId(DesignUpdatePacket bsm) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature5()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(6, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(bsm);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature5() {
      Class<?>[] parameters = {DesignUpdatePacket.class};
      return MethodType.methodType(UUID.class, parameters);
   }

   private static Document callDocumentPut(Document bsm, String key, Object value) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature6()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(7, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (Document)((CallSite)linkage.get()).getTarget().invokeExact(bsm, key, value);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature6() {
      Class<?>[] parameters = {Document.class, String.class, Object.class};
      return MethodType.methodType(Document.class, parameters);
   }

   private static Document callDocumentPutAgain(Document bsm, String key, Object value) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature6()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(8, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (Document)((CallSite)linkage.get()).getTarget().invokeExact(bsm, key, value);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String callUuidToString(UUID uuid) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature7()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(9, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and make the call with the arguments
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(uuid);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature7() {
      Class<?>[] parameters = {UUID.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static UUID callGetUniqueIdForDocument(DesignUpdatePacket bsm) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature5()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(10, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(10, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(bsm);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static Integer callBoxInt(int value) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(11);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature8()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(11, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(11, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and make the call with the arguments
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(value);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature8() {
      Class<?>[] parameters = {Integer.TYPE};
      return MethodType.methodType(Integer.class, parameters);
   }

   private static int callGetDesignId(DesignUpdatePacket bsm) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(12);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature9()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(12, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(12, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(bsm);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature9() {
      Class<?>[] parameters = {DesignUpdatePacket.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   private static DesignUpdatePacket callReadFromDocument(DesignUpdatePacket dynamic, Document document) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(13);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature10()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(13, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(13, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and make the call with the arguments
         return (DesignUpdatePacket)((CallSite)linkage.get()).getTarget().invokeExact(dynamic, document);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature10() {
      Class<?>[] parameters = {DesignUpdatePacket.class, Document.class};
      return MethodType.methodType(DesignUpdatePacket.class, parameters);
   }

   private static int callGetDesignIdAgain(DesignUpdatePacket bsm) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(14);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature9()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(14, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(14, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(bsm);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static APIPlayer callGetPlayer(CloudBasedCore bsm, UUID uuid) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(15);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature11()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(15, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(15, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(bsm, uuid);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature11() {
      Class<?>[] parameters = {CloudBasedCore.class, UUID.class};
      return MethodType.methodType(APIPlayer.class, parameters);
   }

   private static CloudBasedCore callGetCore() {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(16);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature12()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(16, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(16, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature12() {
      Class<?>[] parameters = new Class[0];
      return MethodType.methodType(CloudBasedCore.class, parameters);
   }

   private static UUID callGetUniqueIdForPlayer(DesignUpdatePacket bsm) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(17);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature5()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(17, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(17, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(bsm);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static void callSettingsSet(SettingsObject bsm, String key, Object value) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(18);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature13()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(18, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(18, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         ((CallSite)linkage.get()).getTarget().invokeExact(bsm, key, value);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature13() {
      Class<?>[] parameters = {SettingsObject.class, String.class, Object.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static SettingsObject callGetSettings(APIPlayer bsm) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(19);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature14()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(19, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(19, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (SettingsObject)((CallSite)linkage.get()).getTarget().invokeExact(bsm);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature14() {
      Class<?>[] parameters = {APIPlayer.class};
      return MethodType.methodType(SettingsObject.class, parameters);
   }

   private static Integer callBoxIntAgain(int value) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(20);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature8()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(20, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(20, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(value);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static int callGetDesignIdThird(DesignUpdatePacket bsm) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(21);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature9()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(21, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(21, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(bsm);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static Environment callGetEnvironment(CloudBasedCore bsm) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(22);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature15()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(22, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(22, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (Environment)((CallSite)linkage.get()).getTarget().invokeExact(bsm);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature15() {
      Class<?>[] parameters = {CloudBasedCore.class};
      return MethodType.methodType(Environment.class, parameters);
   }

   private static CloudBasedCore callGetCoreForEnvironment() {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(23);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature12()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(23, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(23, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static Environment callGetEnvironmentStatic() {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(24);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature16()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(24, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(24, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (Environment)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature16() {
      Class<?>[] parameters = new Class[0];
      return MethodType.methodType(Environment.class, parameters);
   }

   private static void callUpdateTabList(TabListModule bsm, APIPlayer player) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(25);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature17()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(25, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(25, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         ((CallSite)linkage.get()).getTarget().invokeExact(bsm, player);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature17() {
      Class<?>[] parameters = {TabListModule.class, APIPlayer.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static Object callGetModule(ModuleHandler bsm, Class type) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(26);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature18()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(26, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(26, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(bsm, type);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature18() {
      Class<?>[] parameters = {ModuleHandler.class, Class.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static ModuleHandler callGetModuleHandler(CloudBasedCore bsm) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(27);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature19()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(27, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(27, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (ModuleHandler)((CallSite)linkage.get()).getTarget().invokeExact(bsm);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodType signature19() {
      Class<?>[] parameters = {CloudBasedCore.class};
      return MethodType.methodType(ModuleHandler.class, parameters);
   }

   private static CloudBasedCore callGetCoreForModule() {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(28);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature12()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(28, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(28, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static void callSetUniqueIdField(DesignUpdatePacket bsm, UUID uniqueId) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(29);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature2()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(29, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(29, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and invoke it
         ((CallSite)linkage.get()).getTarget().invokeExact(bsm, uniqueId);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static DesignUpdatePacket callReadFromDocumentBase(DesignUpdatePacket dynamic, Document document) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(30);
      if (linkage == null) {
         try {
            // Bootstrap method to obtain the linkage
            Object callSite = CallSiteLinkage.site(
               bootstrapHandle(), 
               MethodHandles.lookup(), 
               "", 
               signature10()  // Returns MethodType
            );
            
            // Store function implementation in the linkage
            linkage = CallSiteLinkage.keep(30, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(30, null, error);
         }
      }

      try {
         // Obtain the target MethodHandle and make the call with the arguments
         return (DesignUpdatePacket)((CallSite)linkage.get()).getTarget().invokeExact(dynamic, document);
      } catch (Throwable e) {
         // Rethrow whatever was thrown, unchecked
         throw CallSiteLinkage.pass(e);
      }
   }

   private static final class CallSiteLinkage {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray cells = new AtomicReferenceArray(31);

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      Object get() {
         if (this.error == null) {
            return this.value;
         } else {
            throw this.error;
         }
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object made;
         try {
            made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return made;
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         Object result;
         try {
            MethodType bootstrapType = bootstrap.type();
            if (bootstrapType.parameterCount() >= 2 && bootstrapType.parameterType(0) == MethodHandles.Lookup.class) {
               Class type = (Class)arguments[2];
               result = MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return result;
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
