/*
 * Decides whether a player's compressor should be changed by comparing the client's protocol
 * version with a fixed constant. The ProtocolManager and the version lookup are reached through
 * call sites linked lazily at first use: a bootstrap method reads owner class, member name and
 * access kind from a string table, and LinkageCell caches each linked result or linkage error in a
 * numbered slot. The static initializer must run in its written order, because encryptedStrings is
 * indexed by intConstants and decodedStrings is copied from encryptedStrings.
 */
package net.galrevik.modules.anticrash.network;

import com.comphenix.protocol.ProtocolManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class ViaVersionCheck {
   private static int[] intConstants;
   private static Class[] classConstants;
   private static String[] decodedStrings;
   private static String[] encryptedStrings;

   static {
      initIntConstants();
      initEncryptedStrings();
      initDecodedStrings();
   }

   // Bootstrap method: resolves a call site from an encoded entry holding the owner class, member name and access kind.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The call-site name must be a decimal index into decodedStrings, and the entry is split
         // on the separator held in encryptedStrings slot 0, so data[0] is the owner class,
         // data[1] the member name and data[2] a descriptor or class index.
         String entry = decodedStrings[Integer.parseInt(name)];
         String[] data = entry.split(encryptedStrings[intConstants[2]]);
         Class<?> clazz = Class.forName(
            data[intConstants[2]]
         );
         String methodName = data[intConstants[1]];
         // The access kind is the length of the fourth field. Lengths up to 2 mean a method (2
         // virtual, shorter static), 3 a getter, 4 a static getter, 5 a setter, and any other
         // length a static setter.
         int accessType = data[intConstants[3]].length();
         MethodHandle methodHandle;
         if (accessType <= intConstants[4]) {
            // For methods, the incoming call-site type is replaced by the descriptor parsed from
            // the entry, resolved with this class's loader.
            type = MethodType.fromMethodDescriptorString(data[intConstants[4]], ViaVersionCheck.class.getClassLoader());
            if (accessType == intConstants[4]) {
               methodHandle = lookup.findVirtual(clazz, methodName, type);
            } else {
               methodHandle = lookup.findStatic(clazz, methodName, type);
            }
         } else {
            // For fields, the third field is a decimal index into classConstants that gives the
            // field's type.
            Class<?> targetClass = classConstants[Integer.parseInt(data[intConstants[4]])];
            if (accessType == intConstants[3]) {
               methodHandle = lookup.findGetter(clazz, methodName, targetClass);
            } else if (accessType == intConstants[5]) {
               methodHandle = lookup.findStaticGetter(clazz, methodName, targetClass);
            } else if (accessType == intConstants[6]) {
               methodHandle = lookup.findSetter(clazz, methodName, targetClass);
            } else {
               methodHandle = lookup.findStaticSetter(clazz, methodName, targetClass);
            }
         }

         return new ConstantCallSite(methodHandle);
      } catch (Exception e) {
         // Any failure is printed and null returned. LinkageCell.site then rejects null as not a
         // CallSite and raises a BootstrapMethodError.
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptXor(String encodedString, String key) {
      String encryptedString = encodedString;
      // The input is Base64-decoded and read as UTF-8 text before the XOR, so the key is applied
      // to characters, not bytes.
      encodedString = new String(
         Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8
      );
      StringBuilder decryptedBuilder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int i = intConstants[2];

      for (char encodedChar : encodedString.toCharArray()) {
         // The key repeats by position modulo its length, starting at 0. With a three-character
         // key, the fourth character is XORed with key[0] again.
         decryptedBuilder.append((char)(encodedChar ^ keyChars[i % keyChars.length]));
         i++;
      }

      return String.valueOf(decryptedBuilder);
   }

   private static String decryptDes(String encodedString, String key) {
      try {
         // The secret key is the digest of the UTF-8 key text, not the key text itself.
         SecretKeySpec secretKey = new SecretKeySpec(
            MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ""
         );
         Cipher cipher = Cipher.getInstance("");
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(intConstants[4], secretKey);
         return new String(
            cipher.doFinal(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8
         );
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static void initIntConstants() {
      intConstants = new int[7];
      // Here + and - bind tighter than ^, so each side is summed before the XOR.
      intConstants[0] = 134 + 5 - 98 + 107 ^ 178 + 145 - 144 + 8;
      intConstants[1] = " ".length();
      // These expressions evaluate to the slot indices used below: [1]=1, [2]=0, [3]=3, [4]=2,
      // [5]=4 and [6]=5.
      intConstants[2] = (0xD5 ^ 0x93 ^ (0xC9 ^ 0x95)) & (0x3C ^ 0x24 ^ "  ".length() ^ -" ".length());
      intConstants[3] = "   ".length();
      intConstants[4] = "  ".length();
      intConstants[5] = 0x1b ^ 0x1f;
      intConstants[6] = 0xbd ^ 0xa5 ^ (0x80 ^ 0x9d);
   }

   private static void initDecodedStrings() {
      decodedStrings = new String[intConstants[4]];
      // Only slots 1 and 2 of encryptedStrings are copied, to decoded slots 0 and 1. Slot 0 stays
      // behind as the separator that bootstrap splits on.
      decodedStrings[intConstants[2]] = encryptedStrings[intConstants[1]];
      decodedStrings[intConstants[1]] = encryptedStrings[intConstants[4]];
      classConstants = new Class[intConstants[2]];
   }

   private static void initEncryptedStrings() {
      encryptedStrings = new String[intConstants[3]];
      encryptedStrings[intConstants[2]] = decryptDes(
         "",
         ""
      );
      encryptedStrings[intConstants[1]] = decryptDes(
         "",
         ""
      );
      encryptedStrings[intConstants[4]] = decryptXor(
         "",
         ""
      );
   }

   public static boolean shouldChangeCompressor(Player player) {
      int playerVersion = protocolVersion(protocolManager(), player);
      // true only when the client's protocol version equals intConstants[0]
      int i;
      if (playerVersion == intConstants[0]) {
         i = intConstants[1];
      } else {
         i = intConstants[2];
      }
      // The low-bit test turns i (1 on a match, 0 otherwise) into the boolean result.
      return (i & 1) != 0;
   }

   private static int protocolVersion(ProtocolManager manager, Player player) {
      LinkageCell linked = LinkageCell.cells.get(0);
      if (linked == null) {
         try {
            // The link is attempted once per slot. A LinkageError is cached in slot 0 as well, so
            // later calls rethrow it instead of linking again.
            linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", protocolVersionType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the exact (ProtocolManager, Player)int shape, which site already
         // checked against protocolVersionType.
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(manager, player);
      } catch (Throwable thrown) {
         // Rethrows the original throwable unwrapped, checked or not.
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodType protocolVersionType() {
      Class<?>[] classes = new Class[]{ProtocolManager.class, Player.class};
      return MethodType.methodType(int.class, classes);
   }

   private static ProtocolManager protocolManager() {
      LinkageCell linked = LinkageCell.cells.get(2);
      if (linked == null) {
         try {
            // Slot 2 holds the call site for the no-argument ProtocolManager getter, linked the
            // same way as slot 0.
            linked = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", protocolManagerType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(2, null, error);
         }
      }
      try {
         return (ProtocolManager) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodType protocolManagerType() {
      Class<?>[] classes = new Class[]{};
      return MethodType.methodType(ProtocolManager.class, classes);
   }

   private static MethodType bootstrapType() {
      Class<?>[] classes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, classes);
   }

   private static MethodHandle bootstrapHandle() {
      LinkageCell linked = LinkageCell.cells.get(1);
      if (linked == null) {
         try {
            // Looks up a static method of this class with bootstrapType's signature. Reflective
            // failures are turned into LinkageErrors so they can be cached like linkage failures.
            linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ViaVersionCheck.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException fault) {
            linked = LinkageCell.keep(1, null, LinkageCell.failure(fault));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   // Caches a linked call site or method handle per slot, or the error raised while linking it.
   private static final class LinkageCell {
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<ViaVersionCheck.LinkageCell>(3);
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCell keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first cell stored for a slot. If two threads link at once, both
         // return that same winning cell.
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            MethodHandle target = ((CallSite)made).getTarget();
            // arguments[2] is the MethodType the caller passed. The linked target must match it
            // exactly, otherwise a WrongMethodTypeException is wrapped in BootstrapMethodError.
            Object guarded = arguments[2];
            if (target.type().equals(guarded)) {
               return made;
            }

            throw new WrongMethodTypeException();
         } catch (Error error) {
            // Errors pass through unchanged. Only non-Error throwables are wrapped.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException fault) {
         // The starting error is the cause when it is a LinkageError, else an
         // IncompatibleClassChangeError. The checks below replace it with a more specific error
         // for the three common reflective exceptions.
         LinkageError error = (fault.getCause() instanceof LinkageError
            ? (LinkageError)fault.getCause()
            : new IncompatibleClassChangeError(fault.getMessage()));
         if (fault instanceof IllegalAccessException) {
            error = new IllegalAccessError(fault.getMessage());
         }

         if (fault instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(fault.getMessage());
         }

         if (fault instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(fault.getMessage());
         }

         error.initCause(fault.getCause() != null ? fault.getCause() : fault);
         return error;
      }

      Object get() {
         if (this.error != null) {
            // A cached error is rethrown on every access, so a slot that failed to link keeps
            // failing.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object constant(MethodHandle bootstrap, Object... params) {
         try {
            // Accepts only bootstrap handles that take at least two parameters and a Lookup first.
            // Otherwise it fails with BootstrapMethodError.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object result = bootstrap.invokeWithArguments(params);
               // Passing the result through identity of the class in params[2] casts it to that
               // class. A mismatch ends up as a BootstrapMethodError.
               return MethodHandles.identity((Class<?>)params[2]).invoke(result);
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static <Z extends Throwable> RuntimeException pass(Throwable surface) throws Z {
         // Z is inferred as RuntimeException at the call site, so checked throwables escape
         // undeclared. The return type lets callers write throw.
         throw (Z)surface;
      }
   }
}
