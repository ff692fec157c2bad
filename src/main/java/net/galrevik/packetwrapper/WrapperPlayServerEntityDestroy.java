/*
 * Holds a ProtocolLib packet container and reads or writes its int array field at index 0. Each
 * ProtocolLib call is routed through a private static helper that links a call site once and keeps
 * it in a shared Linkage cell. The bootstrap method builds each site from the siteDescriptors
 * table, so the static initializer must fill the string tables before any helper runs. TYPE is the
 * last value set, resolved through cell 0.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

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

public class WrapperPlayServerEntityDestroy extends AbstractPacket {
   /**
    * Filled by clinit with nine entries. Index 0 is the separator bsm splits descriptors on, and
    * indices 1 to 8 are copied into siteDescriptors.
    */
   private static String[] strings = null;
   /**
    * Indexed by a call-site name parsed as a decimal integer. Each entry splits into an owner
    * class name, a member name, a method descriptor or siteTypes index, and a fourth part whose
    * length picks the lookup kind.
    */
   private static String[] siteDescriptors = null;
   /**
    * Assigned once at the end of the static initializer from the cell 0 site, so it depends on the
    * tables being ready.
    */
   public static final PacketType TYPE;
   /**
    * Field types for getter and setter lookups, chosen by the decimal index in a descriptor's
    * third part: "0" gives PacketType and "1" gives PacketContainer.
    */
   private static Class[] siteTypes = null;

   /**
    * Must finish before any call site links, because bsm reads both tables. strings is built first
    * since siteDescriptors copies from it in a shuffled order, for example slot 0 takes
    * strings[3].
    */
   private static void clinit() {
      strings = new String[9];
      strings[0] = decryptDesDefault("", "");
      strings[1] = decryptDes("", "");
      strings[2] = decryptDesDefault("", "");
      strings[3] = decryptDesDefault("", "");
      strings[4] = decryptXor("", "");
      strings[5] = decryptDesDefault("", "");
      strings[6] = decryptXor("", "");
      strings[7] = decryptDesDefault("", "");
      strings[8] = decryptDes("", "");
      siteDescriptors = new String[8];
      siteDescriptors[7] = strings[1];
      siteDescriptors[5] = strings[2];
      siteDescriptors[0] = strings[3];
      siteDescriptors[3] = strings[4];
      siteDescriptors[4] = strings[5];
      siteDescriptors[2] = strings[6];
      siteDescriptors[1] = strings[7];
      siteDescriptors[6] = strings[8];
      siteTypes = new Class[2];
      siteTypes[0] = PacketType.class;
      siteTypes[1] = PacketContainer.class;
   }

   /**
    * Hashes the key text with a MessageDigest and uses the whole digest as the key bytes. It then
    * Base64-decodes the input, runs the cipher in decrypt mode and returns the bytes as UTF-8
    * text. Any exception is printed and null is returned, and that null lands in the tables.
    */
   private static String decryptDesDefault(String o, String k) {
      try {
          SecretKeySpec s = new SecretKeySpec(MessageDigest.getInstance("").digest(k.getBytes(StandardCharsets.UTF_8)), "");
          Cipher c = Cipher.getInstance("");
          c.init(Cipher.DECRYPT_MODE, s);
          return new String(c.doFinal(Base64.getDecoder().decode((o).getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
          e.printStackTrace();
      }
      return null;
  }

   // Resolves an encoded site descriptor; the length of its fourth part selects the kind of lookup.
   private static CallSite bsm(MethodHandles.Lookup l, String n, MethodType t)
         throws IllegalAccessException, NoSuchMethodException {
      try {
         // The site name is the table index, and the descriptor is cut on strings[0]. At least
         // four parts are needed, otherwise nm[3] throws and the catch below returns null.
         String[] nm = siteDescriptors[Integer.parseInt(n)].split(strings[0]);
         Class<?> c = Class.forName(nm[0]);
         String m = nm[1];
         MethodHandle mh = null;
         // The length of the fourth part picks the kind of lookup. Length 2 gives findVirtual and
         // 0 or 1 gives findStatic, both using the parsed descriptor. Length 3 gives a getter, 4 a
         // static getter, 5 a setter, and any longer length a static setter.
         int k = nm[3].length();
         if (k <= 2) {
            
            // The descriptor is resolved with this class's loader, so the classes it names must be
            // visible to that loader.
            MethodType mt = MethodType.fromMethodDescriptorString(nm[2], WrapperPlayServerEntityDestroy.class.getClassLoader());
            
            if (k == 2) {
               mh = l.findVirtual(c, m, mt);
            } else {
               mh = l.findStatic(c, m, mt);
            }
         } else {
            // For field access, the third part is a siteTypes index rather than a descriptor.
            Class<?> wt = siteTypes[Integer.parseInt(nm[2])];
            if (k == 3) {
               mh = l.findGetter(c, m, wt);
            } else if (k == 4) {
               mh = l.findStaticGetter(c, m, wt);
            } else if (k == 5) {
               mh = l.findSetter(c, m, wt);
            } else {
               mh = l.findStaticSetter(c, m, wt);
            }
         }

         // A ConstantCallSite fixes the target for good. A null returned from the catch fails the
         // instanceof test in Linkage.site, which then raises BootstrapMethodError.
         return new ConstantCallSite(mh);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input to UTF-8 text, then XORs each char with the key cyclically, so char
    * i uses key char i % key length. With a key of length 3, chars 0, 3 and 6 all use the first
    * key char.
    */
   private static String decryptXor(String o, String k) {
       o = new String(Base64.getDecoder().decode((o).getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
       StringBuilder sb = new StringBuilder();
       char[] keyChars = k.toCharArray();
       int i = 0;
       for (char c : o.toCharArray()) {
           sb.append((char) (c ^ keyChars[i % keyChars.length]));
           i++;
       }
       return String.valueOf(sb);
   }

   /**
    * Argument order is left to right: the container is made from the cell 12 type, then the cell
    * 13 type goes to super. After that, the container from cell 16 and its modifier from cell 15
    * are passed to the cell 14 site, and its result is discarded.
    */
   public WrapperPlayServerEntityDestroy() {
      super(new PacketContainer(emptyPacketType()), defaultPacketType());
      withDefaults(modifierOfFourth(handleOfFourth(this)));
   }

   /**
    * Gets this wrapper's container through cell 4 and its modifier through cell 3, then writes
    * value at field index 0 through cell 2. The returned modifier is ignored.
    */
   public void setEntityIds(int[] value) {
      writeField(modifierOf(handleOf(this)), 0, value);
   }

   /**
    * Wraps an existing container with the cell 11 type. Unlike the no-argument constructor, it
    * runs no defaults step.
    */
   public WrapperPlayServerEntityDestroy(PacketContainer packet) {
      super(packet, noArgsPacketType());
   }

   /**
    * Reads field 0 through cells 7, 6 and 5 and casts it to int[], so a null field throws
    * NullPointerException. For example, ids {4, 9} give 2.
    */
   public int getCount() {
      return ((int[]) readField(modifierOfSecond(handleOfSecond(this)), 0)).length;
   }

   /**
    * Same read chain as getCount but through its own cells 10, 9 and 8, and it returns the array
    * instead of its length.
    */
   public int[] getEntityIDs() {
      return (int[]) readFieldSecond(modifierOfThird(handleOfThird(this)), 0);
   }

   // Each call site is linked on first use through the bootstrap method and cached in its own cell.
   private static PacketType getPacketType() {
      // Cells 0 to 16 each belong to one helper. A null cell means not yet linked, and after the
      // first attempt it holds either the site or the error.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The bootstrap handle is resolved first, through cell 1. Linkage.site then checks
            // that the new site's type equals packetTypeSiteType before it is stored.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
         } catch (LinkageError error) {
            // A LinkageError is stored, not retried, so each later call rethrows the same error
            // from get().
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the cast and the empty argument list to match the site type exactly,
         // or it throws WrongMethodTypeException.
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // Rethrows whatever the target threw, checked or not, without wrapping it.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches a handle to a static method of this class whose type is (Lookup, String,
    * MethodType) to CallSite, the shape bsm has.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                  MethodHandles.lookup()
                  .findStatic(WrapperPlayServerEntityDestroy.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // A reflective failure is turned into a LinkageError through failure(), so it is
            // cached and rethrown like other link errors.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      // The parameter order must match what Linkage.site passes: lookup, name, then type.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType packetTypeSiteType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(PacketType.class, parameters);
   }

   /**
    * Cell 2. The arguments pass through with the exact types of writeSiteType, and the target's
    * StructureModifier result is returned to the caller.
    */
   private static StructureModifier writeField(StructureModifier arg0, int arg1, Object arg2) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType writeSiteType() {
      // Takes a modifier, a field index and the new value, and returns a modifier. This must stay
      // equal to the target type that bsm builds, or Linkage.site rejects it.
      Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 3, used only by setEntityIds. It maps a container to its modifier.
    */
   private static StructureModifier modifierOf(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType modifierSiteType() {
      // Shared by cells 3, 6, 9 and 15. Each cell links and caches its own site, even though all
      // four have this type.
      Class<?>[] parameters = {PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 4. It maps this wrapper to its container, and it is shared with cells 7, 10 and 16 only
    * by type.
    */
   private static PacketContainer handleOf(WrapperPlayServerEntityDestroy arg0) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType handleSiteType() {
      Class<?>[] parameters = {WrapperPlayServerEntityDestroy.class};
      return MethodType.methodType(PacketContainer.class, parameters);
   }

   /**
    * Cell 5. The cast to Object keeps the invokeExact return type exact, and the getCount caller
    * casts it to int[].
    */
   private static Object readField(StructureModifier arg0, int arg1) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType readSiteType() {
      Class<?>[] parameters = {StructureModifier.class, int.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 6, the modifier step of getCount.
    */
   private static StructureModifier modifierOfSecond(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7, the container step of getCount.
    */
   private static PacketContainer handleOfSecond(WrapperPlayServerEntityDestroy arg0) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8, the same type as readField but linked separately for getEntityIDs.
    */
   private static Object readFieldSecond(StructureModifier arg0, int arg1) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 9, the modifier step of getEntityIDs.
    */
   private static StructureModifier modifierOfThird(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 10, the container step of getEntityIDs.
    */
   private static PacketContainer handleOfThird(WrapperPlayServerEntityDestroy arg0) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 11, the type given to super when an existing container is wrapped.
    */
   private static PacketType noArgsPacketType() {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12, the type the no-argument constructor builds its new container with.
    */
   private static PacketType emptyPacketType() {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }
      try {
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13, the type the no-argument constructor passes to super.
    */
   private static PacketType defaultPacketType() {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }
      try {
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14. It takes a modifier and returns a modifier, and the constructor is its only caller.
    */
   private static StructureModifier withDefaults(StructureModifier arg0) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultsSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType defaultsSiteType() {
      Class<?>[] parameters = {StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 15, the modifier step of the no-argument constructor.
    */
   private static StructureModifier modifierOfFourth(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16, the container step of the no-argument constructor.
    */
   private static PacketContainer handleOfFourth(WrapperPlayServerEntityDestroy arg0) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }
      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptDes(String o, String k) {
       try {
           // DES needs an 8-byte key, so Arrays.copyOf cuts the digest to its first 8 bytes.
           SecretKeySpec s = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(k.getBytes(StandardCharsets.UTF_8)), 8), "DES");
           Cipher c = Cipher.getInstance("DES");
           c.init(Cipher.DECRYPT_MODE, s);
           return new String(c.doFinal(Base64.getDecoder().decode((o).getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
       } catch (Exception e) {
           e.printStackTrace();
       }
       return null;
   }

   static {
      // The order here is required. If getPacketType ran first, bsm would index a null table,
      // return null, and the static initializer would fail with BootstrapMethodError.
      clinit();
      TYPE = getPacketType();
   }

   /**
    * An immutable result of one linking attempt, holding either a value or the error to rethrow.
    */
   private static final class Linkage {
      /**
       * Seventeen slots, indices 0 to 16, one per helper. Atomic slots let threads race to link
       * without locks.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
      final Object value;
      final LinkageError error;

      /**
       * compareAndSet installs the result only into an empty slot. If two threads link at once,
       * the first stored result wins and both return it, and the loser's result is dropped.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * A stored error is thrown again on every call, so a failed site never recovers.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments is (lookup, name, type), so arguments[2] is the expected MethodType. A result
       * that is not a CallSite, or whose target type differs, raises an exception. Errors pass
       * through unchanged, and anything else is wrapped in BootstrapMethodError.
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Class<?> wt = (Class<?>) arguments[2];
               return MethodHandles.identity(wt).invoke(bootstrap.invokeWithArguments(arguments));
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
       * A LinkageError cause is returned as is. Otherwise the later checks override the default
       * IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause becomes a
       * NoSuchMethodError with the same message, caused by that exception.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         } else {
            LinkageError cooked = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               cooked = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               cooked = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               cooked = new NoSuchFieldError(e.getMessage());
            }

            cooked.initCause(e.getCause() == null ? e : e.getCause());
            return cooked;
         }
      }

      /**
       * The unchecked cast to a type variable erases to a plain throw, so checked throwables
       * escape undeclared. The RuntimeException return type only lets callers write throw
       * Linkage.pass(...), because the method never returns.
       */
      static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
          throw (T)e;
      }
   }
}
