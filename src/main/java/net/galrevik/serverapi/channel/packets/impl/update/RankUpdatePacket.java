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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.AdapterCache;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.RankAdapter;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

public class RankUpdatePacket extends ChannelPacket {
   private static String[] bootstrapNames;
   private static Class[] bootstrapTypes;
   public String name;
   private static int[] intConstants;
   private static String[] strings;
   public Rank rank;

   @Override
   public Document createDocument() {
      return appendDocumentField(appendNameField(new Document(), strings[intConstants[2]], nameValue(this)), strings[intConstants[3]], rankToDocument(getRankValue(this)));
   }

   @Override
   public ChannelPacket readFromDocument(Document document) {
      return readFromDocumentImpl(this, document);
   }

   @Override
   public DocumentCommon readFromDocument_2(Document document) {
      return readFromDocumentInternal(this, document);
   }

   public void setName(String name) {
      setNameValue(this, name);
   }

   private static void initIntConstants() {
      intConstants = new int[23];
      intConstants[0] = (0x2d ^ 0x6c) & ~(0x59 ^ 0x18);
      intConstants[1] = " ".length();
      intConstants[2] = "  ".length();
      intConstants[3] = "   ".length();
      intConstants[4] = 'd' + 'N' - '\u000b' + 15 ^ 138 + 133 - 177 + 84;
      intConstants[5] = 0x6e ^ 0x7d ^ (0xb2 ^ 0xa4);
      intConstants[6] = 0x90 ^ 0x80;
      intConstants[7] = 0x99 ^ 0x9f;
      intConstants[8] = 0xbe ^ 0xb4;
      intConstants[9] = 4 ^ 3;
      intConstants[10] = 0x33 ^ 0x3b;
      intConstants[11] = 0x71 ^ 0x78;
      intConstants[12] = 0x51 ^ 0x1d ^ (0x22 ^ 0x63);
      intConstants[13] = 0x17 ^ 0x1c;
      intConstants[14] = 6 + 1 - -69 + 105 ^ 180 + 165 - 271 + 111;
      intConstants[15] = 27 + 91 - 19 + 28 ^ (0xe4 ^ 0x95);
      intConstants[16] = 0x26 ^ 0x71 ^ (0x33 ^ 0x6b);
      intConstants[17] = 0xbf ^ 0xae;
      intConstants[18] = 0x4e ^ 0x5c;
      intConstants[19] = 9 + 160 - 9 + 27 ^ 130 + 153 - 135 + 20;
      intConstants[20] = 0x8e ^ 0x9a;
      intConstants[21] = 0xd5 ^ 0xc0;
      intConstants[22] = 0x75 ^ 0x63;
   }

   private static String decryptKeyed(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConstants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptDes(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(intConstants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void received() {
      updateDatabase(adapterCache(rankAdapter(adapterHandler(cloudCore()))), createFinder(strings[intConstants[4]], readNameForReceived(this)), getRankField(this));
   }

   public RankUpdatePacket readFromDocument_3(Document document) {
      assignName(this, readString(document, strings[intConstants[0]]));
      assignRank(this, new Rank());
      readRank(currentRank(this), readDocument(strings[intConstants[1]], document));
      return this;
   }

   private static String decodeXor(String obj, String key) {
     obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int index = intConstants[0];
      char[] chars = obj.toCharArray();
      int length = chars.length;
      int index2 = intConstants[0];
      char ch;
      while(index2 < length) {
          ch = chars[index2];
         sb.append((char)(ch ^ keyChars[index % keyChars.length]));
         ++index;
         ++index2;
      }

      return String.valueOf(sb);
   }

   private static void initStrings() {
      strings = new String[intConstants[22]];
      strings[intConstants[0]] = decodeXor("", "");
      strings[intConstants[1]] = decodeXor("", "");
      strings[intConstants[2]] = decryptKeyed("", "");
      strings[intConstants[3]] = decryptKeyed("", "");
      strings[intConstants[4]] = decryptDes("", "");
      strings[intConstants[5]] = decryptKeyed("", "");
      strings[intConstants[7]] = decryptDes("", "");
      strings[intConstants[9]] = decodeXor("", "");
      strings[intConstants[10]] = decryptDes("", "");
      strings[intConstants[11]] = decryptKeyed("", "");
      strings[intConstants[8]] = decryptDes("", "");
      strings[intConstants[13]] = decodeXor("", "");
      strings[intConstants[14]] = decryptDes("", "");
      strings[intConstants[12]] = decryptDes("", "");
      strings[intConstants[15]] = decryptKeyed("", "");
      strings[intConstants[16]] = decryptKeyed("", "");
      strings[intConstants[6]] = decryptKeyed("", "");
      strings[intConstants[17]] = decryptDes("", "");
      strings[intConstants[18]] = decryptKeyed("", "");
      strings[intConstants[19]] = decodeXor("", "");
      strings[intConstants[20]] = decodeXor("", "");
      strings[intConstants[21]] = decryptDes("", "");
   }

   @Override
   public ChannelPacket emptyPacket() {
      return new RankUpdatePacket();
   }

   public Rank getRank() {
      return rankValue(this);
   }

   public void setRank(Rank rank) {
      setRankValue(this, rank);
   }

   private static void initBootstrapNames() {
      bootstrapNames = new String[intConstants[6]];
      bootstrapNames[intConstants[7]] = strings[intConstants[7]];
      bootstrapNames[intConstants[8]] = strings[intConstants[9]];
      bootstrapNames[intConstants[5]] = strings[intConstants[10]];
      bootstrapNames[intConstants[1]] = strings[intConstants[11]];
      bootstrapNames[intConstants[12]] = strings[intConstants[8]];
      bootstrapNames[intConstants[3]] = strings[intConstants[13]];
      bootstrapNames[intConstants[10]] = strings[intConstants[14]];
      bootstrapNames[intConstants[15]] = strings[intConstants[12]];
      bootstrapNames[intConstants[2]] = strings[intConstants[15]];
      bootstrapNames[intConstants[4]] = strings[intConstants[16]];
      bootstrapNames[intConstants[16]] = strings[intConstants[6]];
      bootstrapNames[intConstants[0]] = strings[intConstants[17]];
      bootstrapNames[intConstants[11]] = strings[intConstants[18]];
      bootstrapNames[intConstants[9]] = strings[intConstants[19]];
      bootstrapNames[intConstants[13]] = strings[intConstants[20]];
      bootstrapNames[intConstants[14]] = strings[intConstants[21]];
      bootstrapTypes = new Class[intConstants[2]];
      bootstrapTypes[intConstants[1]] = Rank.class;
      bootstrapTypes[intConstants[0]] = String.class;
   }

   public String getName() {
      return nameValueOf(this);
   }

   // Resolves a call site from an encoded "owner, member, descriptor, kind" entry; the kind length picks the handle type
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String key, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
      try {
         String[] parts = bootstrapNames[Integer.parseInt(key)].split(strings[intConstants[5]]);
         Class owner = Class.forName(parts[intConstants[0]]);
         String memberName = parts[intConstants[1]];
         Object handle = null;
         int kind = parts[intConstants[3]].length();
         if (kind <= intConstants[2]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[2]], RankUpdatePacket.class.getClassLoader());
            if (kind == intConstants[2]) {
                handle = lookup.findVirtual(owner, memberName, descriptor);
            } else {
                handle = lookup.findStatic(owner, memberName, descriptor);
            }

         } else {
            Class fieldType = bootstrapTypes[Integer.parseInt(parts[intConstants[2]])];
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

         return new ConstantCallSite((MethodHandle)handle);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

    private static Document appendDocumentField(Document doc, String name, Object value) {
        var callSiteObject = CallSiteLinkage.cells.get(0);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$1());
                callSiteObject = CallSiteLinkage.store(0, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(0, null, err);
            }
        try {
            return (Document) ((CallSite) callSiteObject.get()).getTarget().invokeExact(doc, name, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodHandle bootstrapHandle() {
        var callSiteObject = CallSiteLinkage.cells.get(1);
        if(callSiteObject == null)
            try {
                callSiteObject = CallSiteLinkage.store(1, MethodHandles.lookup().findStatic(RankUpdatePacket.class, "", type$0()), null);
            } catch (ReflectiveOperationException err) {
                callSiteObject = CallSiteLinkage.store(1, null, CallSiteLinkage.toError(err));
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(1, null, err);
            }
        return (MethodHandle) callSiteObject.get();
    }

    private static MethodType type$0 () {
        Class[] parameters = new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$1 () {
        Class[] parameters = new Class[] {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Document appendNameField(Document doc, String name, Object value) {
        var callSiteObject = CallSiteLinkage.cells.get(2);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$1());
                callSiteObject = CallSiteLinkage.store(2, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(2, null, err);
            }
        try {
            return (Document) ((CallSite) callSiteObject.get()).getTarget().invokeExact(doc, name, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static String nameValue(RankUpdatePacket ref) {
        var callSiteObject = CallSiteLinkage.cells.get(3);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$2());
                callSiteObject = CallSiteLinkage.store(3, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(3, null, err);
            }
        try {
            return (String) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$2 () {
        Class[] parameters = new Class[] {RankUpdatePacket.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static Document rankToDocument(Rank ref) {
        var callSiteObject = CallSiteLinkage.cells.get(4);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$3());
                callSiteObject = CallSiteLinkage.store(4, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(4, null, err);
            }
        try {
            return (Document) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$3 () {
        Class[] parameters = new Class[] {Rank.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Rank getRankValue(RankUpdatePacket ref) {
        var callSiteObject = CallSiteLinkage.cells.get(5);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$4());
                callSiteObject = CallSiteLinkage.store(5, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(5, null, err);
            }
        try {
            return (Rank) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$4 () {
        Class[] parameters = new Class[] {RankUpdatePacket.class};
        return MethodType.methodType(Rank.class, parameters);
    }

    private static RankUpdatePacket readFromDocumentImpl(RankUpdatePacket ref, Document doc) {
        var callSiteObject = CallSiteLinkage.cells.get(6);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$5());
                callSiteObject = CallSiteLinkage.store(6, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(6, null, err);
            }
        try {
            return (RankUpdatePacket) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref, doc);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$5 () {
        Class[] parameters = new Class[] {RankUpdatePacket.class, Document.class};
        return MethodType.methodType(RankUpdatePacket.class, parameters);
    }

    private static RankUpdatePacket readFromDocumentInternal(RankUpdatePacket ref, Document doc) {
        var callSiteObject = CallSiteLinkage.cells.get(7);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$5());
                callSiteObject = CallSiteLinkage.store(7, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(7, null, err);
            }
        try {
            return (RankUpdatePacket) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref, doc);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static void setNameValue(RankUpdatePacket ref, String ch) {
        var callSiteObject = CallSiteLinkage.cells.get(8);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$6());
                callSiteObject = CallSiteLinkage.store(8, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(8, null, err);
            }
        try {
            ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref, ch);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$6 () {
        Class[] parameters = new Class[] {RankUpdatePacket.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void updateDatabase(AdapterCache cache, Finder finder, Object obj) {
        var callSiteObject = CallSiteLinkage.cells.get(9);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$7());
                callSiteObject = CallSiteLinkage.store(9, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(9, null, err);
            }
        try {
            ((CallSite) callSiteObject.get()).getTarget().invokeExact(cache, finder, obj);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$7 () {
        Class[] parameters = new Class[] {AdapterCache.class, Finder.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static AdapterCache adapterCache(RankAdapter ref) {
        var callSiteObject = CallSiteLinkage.cells.get(10);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$8());
                callSiteObject = CallSiteLinkage.store(10, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(10, null, err);
            }
        try {
            return (AdapterCache) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$8 () {
        Class[] parameters = new Class[] {RankAdapter.class};
        return MethodType.methodType(AdapterCache.class, parameters);
    }

    private static RankAdapter rankAdapter(AdapterHandler ref) {
        var callSiteObject = CallSiteLinkage.cells.get(11);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$9());
                callSiteObject = CallSiteLinkage.store(11, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(11, null, err);
            }
        try {
            return (RankAdapter) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$9 () {
        Class[] parameters = new Class[] {AdapterHandler.class};
        return MethodType.methodType(RankAdapter.class, parameters);
    }

    private static AdapterHandler adapterHandler(CloudBasedCore ref) {
        var callSiteObject = CallSiteLinkage.cells.get(12);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$10());
                callSiteObject = CallSiteLinkage.store(12, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(12, null, err);
            }
        try {
            return (AdapterHandler) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$10 () {
        Class[] parameters = new Class[] {CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, parameters);
    }

    private static CloudBasedCore cloudCore() {
        var object = CallSiteLinkage.cells.get(13);
        if(object == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$11());
                object = CallSiteLinkage.store(13, target, null);
            } catch (LinkageError err) {
                object = CallSiteLinkage.store(13, null, err);
            }
        try {
            return (CloudBasedCore) ((CallSite) object.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$11 () {
        Class[] parameters = new Class[] {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static Finder createFinder(String field, String name) {
        var callSiteObject = CallSiteLinkage.cells.get(14);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$12());
                callSiteObject = CallSiteLinkage.store(14, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(14, null, err);
            }
        try {
            return (Finder) ((CallSite) callSiteObject.get()).getTarget().invokeExact(field, name);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$12 () {
        Class[] parameters = new Class[] {String.class, String.class};
        return MethodType.methodType(Finder.class, parameters);
    }

    private static String readNameForReceived(RankUpdatePacket ref) {
        var callSiteObject = CallSiteLinkage.cells.get(15);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$2());
                callSiteObject = CallSiteLinkage.store(15, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(15, null, err);
            }
        try {
            return (String) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static Rank getRankField(RankUpdatePacket ref) {
        var callSiteObject = CallSiteLinkage.cells.get(16);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$4());
                callSiteObject = CallSiteLinkage.store(16, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(16, null, err);
            }
        try {
            return (Rank) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static void assignName(RankUpdatePacket ref, String ch) {
        var callSiteObject = CallSiteLinkage.cells.get(17);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$6());
                callSiteObject = CallSiteLinkage.store(17, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(17, null, err);
            }
        try {
            ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref, ch);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static String readString(Document ref, Object key) {
        var callSiteObject = CallSiteLinkage.cells.get(18);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$13());
                callSiteObject = CallSiteLinkage.store(18, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(18, null, err);
            }
        try {
            return (String) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref, key);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$13 () {
        Class[] parameters = new Class[] {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static void assignRank(RankUpdatePacket ref, Rank value) {
        var callSiteObject = CallSiteLinkage.cells.get(19);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$14());
                callSiteObject = CallSiteLinkage.store(19, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(19, null, err);
            }
        try {
            ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$14 () {
        Class[] parameters = new Class[] {RankUpdatePacket.class, Rank.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static Rank readRank(Rank ref, Document doc) {
        var callSiteObject = CallSiteLinkage.cells.get(20);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$15());
                callSiteObject = CallSiteLinkage.store(20, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(20, null, err);
            }
        try {
            return (Rank) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref, doc);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$15 () {
        Class[] parameters = new Class[] {Rank.class, Document.class};
        return MethodType.methodType(Rank.class, parameters);
    }

    private static Rank currentRank(RankUpdatePacket ref) {
        var callSiteObject = CallSiteLinkage.cells.get(21);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$4());
                callSiteObject = CallSiteLinkage.store(21, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(21, null, err);
            }
        try {
            return (Rank) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static Document readDocument(String key, Document doc) {
        var callSiteObject = CallSiteLinkage.cells.get(22);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$16());
                callSiteObject = CallSiteLinkage.store(22, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(22, null, err);
            }
        try {
            return (Document) ((CallSite) callSiteObject.get()).getTarget().invokeExact(key, doc);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static MethodType type$16 () {
        Class[] parameters = new Class[] {String.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Rank rankValue(RankUpdatePacket ref) {
        var callSiteObject = CallSiteLinkage.cells.get(23);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$4());
                callSiteObject = CallSiteLinkage.store(23, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(23, null, err);
            }
        try {
            return (Rank) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static void setRankValue(RankUpdatePacket ref, Rank entry) {
        var callSiteObject = CallSiteLinkage.cells.get(24);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$14());
                callSiteObject = CallSiteLinkage.store(24, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(24, null, err);
            }
        try {
            ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref, entry);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    private static String nameValueOf(RankUpdatePacket ref) {
        var callSiteObject = CallSiteLinkage.cells.get(25);
        if(callSiteObject == null)
            try {
                var target = CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", type$2());
                callSiteObject = CallSiteLinkage.store(25, target, null);
            } catch (LinkageError err) {
                callSiteObject = CallSiteLinkage.store(25, null, err);
            }
        try {
            return (String) ((CallSite) callSiteObject.get()).getTarget().invokeExact(ref);
        } catch (Throwable error) {
            throw CallSiteLinkage.rethrow(error);
        }
    }

    // Caches each linked call site (or its linkage error) once per slot
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(26);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage store(int index, Object value, LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(index);
        }

        Object get() {
            if(error != null)
                throw error;
            return value;
        }

        static Object bootstrap(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if(!(result instanceof CallSite))
                    throw new ClassCastException();
                if(!((CallSite) result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch(Error error) {
                throw error;
            } catch(Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constantSite(MethodHandle bootstrap, Object... args) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch(Error error) {
                throw error;
            } catch(Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static LinkageError toError(ReflectiveOperationException error) {
            if(error.getCause() instanceof LinkageError)
                return (LinkageError) error.getCause();
            LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
            if(error instanceof IllegalAccessException)
                linkageError = new IllegalAccessError(error.getMessage());
            if(error instanceof NoSuchMethodException)
                linkageError = new NoSuchMethodError(error.getMessage());
            if(error instanceof NoSuchFieldException)
                linkageError = new NoSuchFieldError(error.getMessage());
            linkageError.initCause(error.getCause() == null ? error : error.getCause());
            return linkageError;
        }

        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    static {
        initIntConstants();
        initStrings();
        initBootstrapNames();
    }
}
