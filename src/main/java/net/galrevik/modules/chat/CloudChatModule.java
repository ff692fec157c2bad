/*
 * Hands a new ChatMessageChannelPacket to a packet handler obtained from a core object, making
 * each of the three calls through a call site that is built on first use. `init` resolves the
 * core, asks it for the handler, then invokes the handler with the packet. A bootstrap method
 * turns a text entry in `strings` into a method or field handle. The static initializer must have
 * filled `intConstants`, `encodedStrings` and `strings` before that happens. `Linkage` caches each
 * built call site, or its linkage error, in one of four atomic cells, so each site is resolved at
 * most once.
 */
package net.galrevik.modules.chat;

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

import net.galrevik.modules.chat.packet.ChatMessageChannelPacket;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.AbstractChannelPacketHandler;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

/**
 * Exposes only `init`; every other member is private plumbing for the three linked calls.
 */
public class CloudChatModule {

    /**
     * Small integers used as array indices, array sizes and cipher mode throughout the class; they
     * must be set first.
     */
    private static int[] intConstants;
    private static Class[] classes;
    /**
     * Target descriptions read by the bootstrap method, indexed by the bootstrap's name argument.
     */
    private static String[] strings;
    /**
     * Decoded text: holds the separator for target descriptions plus the raw entries copied into
     * `strings`.
     */
    private static String[] encodedStrings;

    public CloudChatModule() {
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at the running key
     * index, which wraps with modulo key length; an empty input yields an empty string.
     */
    private static String decodeXor(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intConstants[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for(int index = intConstants[0]; index < length; ++index) {
         char current = chars[index];
         builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(builder);
   }

    /**
     * Uses the digest of the key as the secret key bytes and decrypts the Base64-decoded input; on
     * any exception it prints the stack trace and returns null, so the receiving table entry
     * becomes null.
     */
    private static String decryptWithDigest(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConstants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

    /**
     * Java evaluates the arguments left to right, so the core is resolved first, then the handler
     * is obtained from it, and only then is the packet delivered.
     */
    public static void init() {
      handlePacket(resolveHandler(resolveCore()), new ChatMessageChannelPacket());
   }

    /**
     * Same flow as decryptWithDigest, but the digest is cut to `intConstants[6]` bytes by
     * Arrays.copyOf (zero-padded if shorter) to form a DES key.
     */
    private static String decryptDes(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(intConstants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

    static {
      // Order matters: the decoders and array sizes read `intConstants`, and initClasses copies
      // from `encodedStrings`.
      initIntConstants();
      initEncodedStrings();
      initClasses();
   }

    /**
     * Fills `strings` from `encodedStrings` in a fixed index mapping; `classes` is the table that
     * field descriptors index into.
     */
    private static void initClasses() {
      strings = new String[intConstants[2]];
      strings[intConstants[3]] = encodedStrings[intConstants[1]];
      strings[intConstants[1]] = encodedStrings[intConstants[3]];
      strings[intConstants[0]] = encodedStrings[intConstants[2]];
      classes = new Class[intConstants[0]];
   }

    // Bootstrap method: builds a call site from the target description stored at the given index in strings.
    private static CallSite llIlllll(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
      try {
         // Each description splits into owner class name, member name, a kind marker, and either a
         // method descriptor or a class-table index.
         String[] parts = strings[Integer.parseInt(index)].split(encodedStrings[intConstants[0]]);
         Class<?> owner = Class.forName(parts[intConstants[0]]);
         String name = parts[intConstants[1]];
         MethodHandle methodHandle = null;
         // Only the length of the kind marker matters, not its characters.
         int kind = parts[intConstants[2]].length();
         // Markers no longer than `intConstants[3]` denote methods: the exact length means
         // virtual, shorter means static.
         if (kind <= intConstants[3]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]],
                    CloudChatModule.class.getClassLoader());
            if (kind == intConstants[3]) {
               methodHandle = lookup.findVirtual(owner, name, descriptor);
            } else {
               methodHandle = lookup.findStatic(owner, name, descriptor);
            }
         } else {
            // Field kinds give their type as an index into `classes` rather than a descriptor.
            Class fieldType = classes[Integer.parseInt(parts[intConstants[3]])];
            if (kind == intConstants[2]) {
               methodHandle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == intConstants[4]) {
               methodHandle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == intConstants[5]) {
               methodHandle = lookup.findSetter(owner, name, fieldType);
            } else {
               methodHandle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }
         // A constant call site is used, so the target is fixed once linked.
         return new ConstantCallSite(methodHandle);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Allocates seven slots; later code assumes all seven are set before any other static
    * initialization step.
    */
   private static void initIntConstants() {
      intConstants = new int[7];
      intConstants[0] = (0x35 ^ 0x13 ^ (0xEB ^ 0x80)) & (0x89 ^ 0xA7 ^ (0x18 ^ 0x7B) ^ -" ".length());
      intConstants[1] = " ".length();
      intConstants[2] = "   ".length();
      intConstants[3] = "  ".length();
      intConstants[4] = 105 + 30 - 70 + 64 ^ 130 + 11 - 32 + 24;
      intConstants[5] = 0x4B ^ 0x71 ^ (0x28 ^ 0x17);
      intConstants[6] = 0x47 ^ 0x4F;
   }

    private static void initEncodedStrings() {
      // The array length comes from `intConstants[4]`; four slots are filled by three different
      // decoders.
      encodedStrings = new String[intConstants[4]];
      encodedStrings[intConstants[0]] = decryptDes("", "");
      encodedStrings[intConstants[1]] = decryptWithDigest("", "");
      encodedStrings[intConstants[3]] = decryptWithDigest("", "");
      encodedStrings[intConstants[2]] = decodeXor("", "");
   }

   private static void handlePacket(AbstractChannelPacketHandler handler, ChannelPacket packet) {
      // Cell 0 caches the call site for delivering a packet to a handler.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The requested type (handler, packet) returning void must equal the built target's
            // type, or Linkage.site throws WrongMethodTypeException.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlePacketType()), null);
         } catch (LinkageError error) {
            // The error is cached, so every later call rethrows the same error instead of
            // retrying.
            linked = Linkage.keep(0, null, error);
         }
      }

      // invokeExact needs the static argument and return types to match the target type exactly.
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(handler, packet);
      } catch (Throwable thrown) {
         // Rethrows the original throwable unchanged, checked or not; the `throw` keyword itself
         // is never reached but lets the method compile.
         throw Linkage.pass(thrown);
      }
   }

    private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to the bootstrap method shared by all three sites.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CloudChatModule.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions are converted to a LinkageError so they fit the cell's error
            // slot.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

    /**
     * Must match the bootstrap method's signature: (Lookup, String, MethodType) returning
     * CallSite.
     */
    private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

    private static MethodType handlePacketType() {
      Class<?>[] parameters = new Class[]{AbstractChannelPacketHandler.class, ChannelPacket.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

    /**
     * Cell 2 caches the site mapping a core to its packet handler.
     */
    private static AbstractChannelPacketHandler resolveHandler(CloudBasedCore core) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveHandlerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (AbstractChannelPacketHandler)((CallSite)linked.get()).getTarget().invokeExact(core);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

    private static MethodType resolveHandlerType() {
      Class<?>[] parameters = new Class[]{CloudBasedCore.class};
      return MethodType.methodType(AbstractChannelPacketHandler.class, parameters);
   }

    /**
     * Cell 3 caches the site that produces the core with no arguments.
     */
    private static CloudBasedCore resolveCore() {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveCoreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

    private static MethodType resolveCoreType() {
      Class<?>[] parameters = new Class[0];
      return MethodType.methodType(CloudBasedCore.class, parameters);
   }

   /**
    * Holds either a resolved value or the LinkageError that resolving it produced; get() rethrows
    * the error.
    */
   private static final class Linkage {
      final Object value;
      final LinkageError error;
      /**
       * One cell per linked target, indices 0 to 3 as used above.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first result stored; a thread that loses the race gets the
       * winner's entry from the final read.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with (lookup, name, type); arguments[2] is the requested MethodType
       * that the target must equal.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
       * Accepts only bootstraps taking a Lookup first with at least two parameters, and passes the
       * result through an identity handle for the class in arguments[2], which casts it to that
       * type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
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

      /**
       * A LinkageError cause is returned as is; otherwise the exception type picks the error,
       * defaulting to IncompatibleClassChangeError, with the original cause, or the exception
       * itself, attached.
       */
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

      /**
       * T is erased, so the cast is unchecked and lets checked throwables escape without being
       * declared.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
