/*
 * Wraps a ProtocolLib PacketContainer as a position packet with x, y and z doubles and an
 * on-ground flag. Each step of each accessor goes through a call site that is linked on first use:
 * getting the wrapper's container, taking a structure modifier from it, reading or writing a slot,
 * and boxing or unboxing. The static initializer builds ints first, then strings, then names and
 * classes, because each later table is indexed through ints and linking reads names and classes;
 * TYPE is resolved last for the same reason. A helper links through Linkage.site into bootstrap,
 * which splits an entry of names into class, member and type parts and returns a constant call
 * site over the matching handle. Linkage.cells keeps one cached result per helper, so each link,
 * or its failure, happens once and every thread shares it.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class WrapperPlayClientPosition extends AbstractPacket {
   /**
    * Assigned by loadPacketType as the last step of the static initializer, because its link needs
    * names, strings and classes to be built already.
    */
   public static final PacketType TYPE;

   /**
    * Builds a fresh container from the type given by the cell 6 helper and passes the cell 7 type
    * to AbstractPacket; this can only be handed to getContainer2 after super returns, so the
    * defaulting step always follows construction.
    */
   public WrapperPlayClientPosition() {
      super(new PacketContainer(newPacketType()), superPacketType());
      // Runs cells 10, 9 and 8 in that order: get this wrapper's container, take a structure
      // modifier from it, then apply the defaults call to that modifier; the modifier it returns
      // is discarded.
      applyDefaults(getModifier2(getContainer2(this)));
   }

   /**
    * Wraps an existing container without the defaulting step and passes the type from cell 31 to
    * AbstractPacket.
    */
   public WrapperPlayClientPosition(PacketContainer packet) {
      super(packet, constructorPacketType());
   }

   /**
    * Reads slot ints[0], which evaluates to 0, through cells 26, 25, 24 and 23 in that order;
    * whatever the read returns must be a Double, or the cast throws ClassCastException before
    * unboxing.
    */
   public double getX() {
      return unboxDouble2((Double)readField2(getModifier6(getContainer6(this)), ints[0]));
   }

   /**
    * Arguments are evaluated left to right, so the container (cell 21) and modifier (cell 20) are
    * fetched before the value is boxed (cell 22) and written to slot 0 (cell 19).
    */
   public void setX(double value) {
      writeField3(getModifier5(getContainer5(this)), ints[0], boxDouble2(value));
   }

   /**
    * Slot ints[1], the length of a one-space string, so 1; cells 18, 17, 16 and 15 form this read
    * path, separate from the cells setY uses.
    */
   public double getY() {
      return unboxDouble((Double)readField(getModifier4(getContainer4(this)), ints[1]));
   }

   /**
    * Writes slot 1 through cells 4, 3, 5 and 2; the index here and in getY must stay equal, or a
    * value set is not the value read back.
    */
   public void setY(double value) {
      writeField(getModifier(getContainer(this)), ints[1], boxDouble(value));
   }

   /**
    * Slot ints[2], the length of a two-space string, so 2; read through cells 30, 29, 28 and 27.
    */
   public double getZ() {
      return unboxDouble3((Double)readField3(getModifier7(getContainer7(this)), ints[2]));
   }

   /**
    * Writes slot 2 through cells 34, 33, 35 and 32, matching getZ's index.
    */
   public void setZ(double value) {
      writeField4(getModifier8(getContainer8(this)), ints[2], boxDouble3(value));
   }

   /**
    * Reads index 0, the same number X uses, but from the modifier returned by the cell 38 helper;
    * the Boolean cast succeeds only if that modifier yields a Boolean at slot 0. Cells 39, 38, 37
    * and 36 form this path.
    */
   public boolean getOnGround() {
      return unboxBoolean((Boolean)readField4(getModifier9(getContainer9(this)), ints[0]));
   }

   /**
    * Writes index 0 through cells 13, 12, 14 and 11, the same index getOnGround reads.
    */
   public void setOnGround(boolean value) {
      writeField2(getModifier3(getContainer3(this)), ints[0], boxBoolean(value));
   }

   static {
      // Must come first: initStrings and initNames index every array through ints, so running
      // either before this would dereference a null ints.
      initInts();
      initStrings();
      // initNames copies entries out of strings, so it has to follow initStrings.
      initNames();
      // The TYPE link runs bootstrap, which reads names, strings[0] and classes, so this stays
      // last.
      TYPE = loadPacketType();
   }

   // Lazily linked call site or handle per cell; a linkage failure is cached and rethrown on every use.
   private static final class Linkage {
      /**
       * One slot per linking helper; the 40 helpers in this class use indexes 0 to 39, each
       * exactly once, so adding a helper means growing this array and taking an unused index.
       */
      static final AtomicReferenceArray<Linkage> cells
              = new AtomicReferenceArray<>(40);

      /**
       * Only one of the two fields is meaningful: keep stores either a linked object with a null
       * error, or a null value with the failure.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Publishes with compareAndSet from null, so when threads race to link one cell the first
       * stored Linkage wins, and every caller gets that one back from cells.get, even if its own
       * attempt produced a different site or error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));

         return cells.get(cell);
      }

      /**
       * Rethrows the same cached LinkageError instance on every call, so a failed link is never
       * retried.
       */
      Object get() {
         if (error != null) {
            throw error;
         }

         return value;
      }

      /**
       * Invokes the bootstrap handle with a lookup, a name and the expected MethodType, then
       * requires the result to be a CallSite whose target type equals that MethodType; the
       * helpers' invokeExact calls depend on this match.
       */
      static Object site(java.lang.invoke.MethodHandle m, Object... as) {
         try {
            Object o = m.invokeWithArguments(as);

            if (!(o instanceof java.lang.invoke.CallSite)) {
               throw new ClassCastException();
            }

            // as[2] is the MethodType each helper builds with one of the ...Type methods; a
            // mismatch raises WrongMethodTypeException, which the Throwable catch below wraps.
            if (!((java.lang.invoke.CallSite) o).getTarget()
                    .type().equals(as[2])) {
               throw new java.lang.invoke.WrongMethodTypeException();
            }

            return o;
         }
         catch (Error e) {
            throw e;
         }
         catch (Throwable t) {
            throw new java.lang.BootstrapMethodError(t);
         }
      }

      /**
       * For a bootstrap that produces a value rather than a call site: the handle must take at
       * least two parameters with Lookup first, and its result goes through identity for the class
       * in as[2], which casts it to that class.
       */
      static Object constant(java.lang.invoke.MethodHandle m, Object... as) {
         try {
            if (m.type().parameterCount() < 2
                    || m.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
               throw new java.lang.BootstrapMethodError();
            }

            return java.lang.invoke.MethodHandles.identity((Class<?>) as[2])
                    .invoke(m.invokeWithArguments(as));
         }
         catch (Error e) {
            throw e;
         }
         catch (Throwable t) {
            throw new java.lang.BootstrapMethodError(t);
         }
      }

      /**
       * Turns a reflective failure into a LinkageError. A cause that already is a LinkageError is
       * returned as is; otherwise the default IncompatibleClassChangeError is replaced by
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError to match the exception type.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(e
                 .getMessage());

         if (e instanceof IllegalAccessException) {
            error = new IllegalAccessError(e.getMessage());
         }

         if (e instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(e.getMessage());
         }

         if (e instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(e.getMessage());
         }

         // Keeps the underlying cause when there is one, else the reflective exception itself, so
         // the stack trace still shows where resolution failed.
         error.initCause((e.getCause() == null) ? e : e.getCause());

         return error;
      }

      /**
       * Rethrows any Throwable without wrapping it: the cast to T is unchecked and erased, so
       * checked exceptions escape too. The RuntimeException return type only lets call sites write
       * throw Linkage.pass(e); the method never returns.
       */
      static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
         throw (T) e;
      }
   }

   // Resolves a call site from the encoded entry: class, member name, and a descriptor or field type index.
   // The length of the fourth part selects the kind of member handle.
   private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name,
                                                      java.lang.invoke.MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         // name holds a decimal index into names; the entry is split on strings[0], and
         // String.split treats that separator as a regular expression.
         String[] data = names[Integer.parseInt(name)]
                 .split(strings[ints[0]]);
         // data[0] names the owning class, loaded with Class.forName, which uses this class's
         // loader.
         Class<?> target = Class.forName(data[ints[0]]);
         String methodName = data[ints[1]];
         java.lang.invoke.MethodHandle method = null;
         // ints[4] is 161 ^ 165 = 4 and ints[5] is 0x3f ^ 0x3a = 5. So a length of 2 or less means
         // a method described by data[2], where exactly 2 gives a virtual lookup and less a static
         // one. Otherwise data[2] indexes classes: 3 gives a getter, 4 a static getter, 5 a
         // setter, and anything longer a static setter.
         int i = data[ints[3]].length();

         if (i <= ints[2]) {
            // The descriptor is resolved against this class's loader, so it can name any type that
            // loader can see.
            java.lang.invoke.MethodType methodType = java.lang.invoke.MethodType.fromMethodDescriptorString(
                    data[ints[2]], WrapperPlayClientPosition.class.getClassLoader());

            if (i == ints[2]) {
               method = caller.findVirtual(target, methodName, methodType);
            } else {
               method = caller.findStatic(target, methodName, methodType);
            }
         } else {
            // classes holds PacketType at 0 and PacketContainer at 1, so the field type of a
            // getter or setter is one of these two.
            Class<?> rtype = classes[Integer.parseInt(data[ints[2]])];

            if (i == ints[3]) {
               method = caller.findGetter(target, methodName, rtype);
            } else if (i == ints[4]) {
               method = caller.findStaticGetter(target, methodName, rtype);
            } else if (i == ints[5]) {
               method = caller.findSetter(target, methodName, rtype);
            } else {
               method = caller.findStaticSetter(target, methodName, rtype);
            }
         }

         // A ConstantCallSite fixes its target, so a cell never relinks once it holds a site.
         return new java.lang.invoke.ConstantCallSite(method);
      } catch (Exception ex) {
         // After printing the trace this returns null; Linkage.site then rejects the null with a
         // ClassCastException, which ends up cached in the caller's cell as a
         // BootstrapMethodError.
         ex.printStackTrace();

         return null;
      }
   }

   /**
    * Base64-decodes s and runs it through DES in mode ints[2], which is 2, Cipher.DECRYPT_MODE.
    * The key is the first ints[12] bytes of the key string's digest, and the output is read as
    * UTF-8. Any exception prints a trace and yields null instead of propagating.
    */
   private static String decryptDes(String s, String key) {
      try {
         java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("");

         // ints[12] is 163 ^ 171 = 8, the DES key length; Arrays.copyOf cuts the digest to 8
         // bytes, or pads it with zero bytes if it were shorter.
         byte[] keyBytes = Arrays.copyOf(
                 md5.digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]);

         javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(
                 keyBytes, "DES");
         javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES");

         des.init(ints[2], keySpec);

         byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
         byte[] bytes2 = Base64.getDecoder().decode(bytes);
         byte[] bytes3 = des.doFinal(bytes2);

         return new String(bytes3, StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();

         return null;
      }
   }

   /**
    * Same decode, decrypt-mode and UTF-8 steps as decryptDes, but the whole digest becomes the key
    * material with no cut to 8 bytes; failures print a trace and return null.
    */
   private static String decryptDes2(String s, String key) {
      try {
         javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(
                 java.security.MessageDigest.getInstance("")
                         .digest(key.getBytes(StandardCharsets.UTF_8)),
                 "");

         javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("");

         des.init(ints[2], keySpec);

         byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
         byte[] bytes2 = Base64.getDecoder().decode(bytes);
         byte[] bytes3 = des.doFinal(bytes2);

         return new String(bytes3, StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();

         return null;
      }
   }

   /**
    * Base64-decodes s into a UTF-8 string, then XORs each char with the key, cycling from key
    * position ints[0] = 0. With a 3-char key, for example, the fifth char (k = 4) uses
    * keyChars[1]. Unlike the DES variants, malformed Base64 throws IllegalArgumentException here
    * instead of returning null.
    */
   private static String decryptXor(String s, String key) {
      s = new String(Base64.getDecoder().decode(
              s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int k = ints[0];

      for (char c : s.toCharArray()) {
         // Both operands are chars, so the XOR fits in 16 bits and the char cast loses nothing.
         result.append((char) (c ^ keyChars[k % keyChars.length]));
         k++;
      }

      return String.valueOf(result);
   }

   /**
    * Builds a table of small constants that every other method uses as indexes and sizes. Traced,
    * slots 0 to 14 hold 0, 1, 2, 3, 4, 5, 13, 10, 9, 6, 11, 7, 8, 12 and 14.
    */
   private static void initInts() {
      ints = new int[15];
      // The left side is 0x5f ^ 0x0f = 80. On the right, + and - bind tighter than ^, giving 245 ^
      // 165 ^ -1 = 80 ^ -1 = -81. Then 80 & -81 is 0.
      ints[0] = (0xc4 ^ 0x9b ^ (0x63 ^ 0x6c))
              & (40 + 175 - 127 + 157 ^ 123 + 15 - -20 + 7 ^ -" ".length());
      ints[1] = " ".length();
      ints[2] = "  ".length();
      ints[3] = "   ".length();
      ints[4] = 40 + 5 - 32 + 148 ^ 96 + 147 - 208 + 130;
      ints[5] = 0x3f ^ 0x3a;
      // 0x7c ^ 0x71 = 13, the size of names.
      ints[6] = 0x1e ^ 0x62 ^ (0x25 ^ 0x54);
      ints[7] = 0xa6 ^ 0xac;
      ints[8] = 0x55 ^ 0x5c;
      ints[9] = 0xf1 ^ 0x9a ^ (0x36 ^ 0x5b);
      ints[10] = 0x2b ^ 0x20;
      ints[11] = 0x9d ^ 0x9a;
      // 163 ^ 171 = 8, the key length decryptDes cuts the digest to.
      ints[12] = 60 + 9 - 30 + 124 ^ 28 + 107 - 75 + 111;
      ints[13] = 0x5b ^ 0x57;
      // 0x1a ^ 0x14 = 14, the size of strings.
      ints[14] = 0x1a ^ 0x14;
   }

   /**
    * Writes each of the 14 slots exactly once: the index expressions resolve to 0 through 13 in a
    * shuffled order (ints[9] is 6, ints[6] is 13). Slot 0 becomes the separator bootstrap splits
    * entries on.
    */
   private static void initStrings() {
      strings = new String[ints[14]];
      strings[ints[0]] = decryptXor("",
              "");
      strings[ints[1]] = decryptXor("",
              "");
      strings[ints[2]] = decryptDes2("", "");
      strings[ints[3]] = decryptDes2("",
              "");
      strings[ints[4]] = decryptDes("",
              "");
      strings[ints[5]] = decryptXor("",
              "");
      strings[ints[9]] = decryptDes2("",
              "");
      strings[ints[11]] = decryptDes2("",
              "");
      strings[ints[12]] = decryptXor("",
              "");
      strings[ints[8]] = decryptDes("", "");
      strings[ints[7]] = decryptXor("",
              "");
      strings[ints[10]] = decryptDes("", "");
      strings[ints[13]] = decryptXor("",
              "");
      strings[ints[6]] = decryptXor("",
              "");
   }

   /**
    * Copies strings[1] through strings[13] into names slots 0 to 12, each exactly once. For
    * example, names[ints[3]], that is names[3], gets strings[1], and names[ints[1]], that is
    * names[1], gets strings[ints[10]], which is strings[11]. strings[0] is left out because it is
    * the separator, not an entry.
    */
   private static void initNames() {
      names = new String[ints[6]];
      names[ints[3]] = strings[ints[1]];
      names[ints[7]] = strings[ints[2]];
      names[ints[5]] = strings[ints[3]];
      names[ints[8]] = strings[ints[4]];
      names[ints[4]] = strings[ints[5]];
      names[ints[0]] = strings[ints[9]];
      names[ints[10]] = strings[ints[11]];
      names[ints[11]] = strings[ints[12]];
      names[ints[9]] = strings[ints[8]];
      names[ints[13]] = strings[ints[7]];
      names[ints[1]] = strings[ints[10]];
      names[ints[2]] = strings[ints[13]];
      names[ints[12]] = strings[ints[6]];
      // Field types for bootstrap's getter and setter handles, chosen by the number in an entry's
      // third part.
      classes = new Class[ints[2]];
      classes[ints[1]] = PacketContainer.class;
      classes[ints[0]] = PacketType.class;
   }

   /**
    * Cell 0. On first use it links a no-argument site that returns PacketType, or stores the
    * LinkageError if linking fails, and then invokes the target. The (PacketType) cast is part of
    * the invokeExact signature, so it must match noArgPacketType exactly or the call throws
    * WrongMethodTypeException.
    */
   private static PacketType loadPacketType() {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            noArgPacketType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(0, null, e);
         }
      }

      try {
         return (PacketType) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact();
      } catch (Throwable e) {
         // Anything thrown by the target, or the cached error from get, leaves unwrapped through
         // Linkage.pass.
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 1 caches the handle to the static bootstrap method. Every other helper calls this on its
    * first use, so a failure here is caught and cached as that helper's own linkage failure too.
    */
   private static java.lang.invoke.MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup()
                            .findStatic(WrapperPlayClientPosition.class, "",
                                    bootstrapType()),
                    null);
         } catch (ReflectiveOperationException e) {
            // The reflective exception becomes a LinkageError, so the cached failure has an error
            // type like every other cell's and is rethrown unchanged by get.
            linked = Linkage.keep(1, null, Linkage.failure(e));
         } catch (LinkageError e) {
            linked = Linkage.keep(1, null, e);
         }
      }

      return (java.lang.invoke.MethodHandle) linked.get();
   }

   /**
    * Must match bootstrap's parameter list exactly, because findStatic looks the method up by this
    * type.
    */
   private static java.lang.invoke.MethodType bootstrapType() {
      Class<?>[] classes = new Class[3];

      classes[0] = java.lang.invoke.MethodHandles.Lookup.class;
      classes[1] = String.class;
      classes[2] = java.lang.invoke.MethodType.class;

      return java.lang.invoke.MethodType.methodType(
              java.lang.invoke.CallSite.class, classes);
   }

   /**
    * Shared by cells 0, 6, 7 and 31; all four PacketType helpers link no-argument sites.
    */
   private static java.lang.invoke.MethodType noArgPacketType() {
      Class<?>[] classes = new Class[0];

      return java.lang.invoke.MethodType.methodType(PacketType.class, classes);
   }

   /**
    * Cell 2, used by setY. It invokes a site typed (StructureModifier, int, Object) that returns
    * StructureModifier; setY ignores the result.
    */
   private static StructureModifier writeField(
           StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(2);
      // Two threads can both see null and both link; keep lets only the first result stick, and
      // both continue with it.
      if (linked == null) {
         try {
            linked = Linkage.keep(2,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            writeFieldType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(2, null, e);
         }
      }

      // get returns the cached site or rethrows the cached error, so a failed link fails every
      // call the same way.
      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(modifier, index, value);

      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Shared by all four writeField helpers; the Object value parameter lets boxed Double and
    * Boolean values travel through the same signature.
    */
   private static java.lang.invoke.MethodType writeFieldType() {
      Class<?>[] classes = new Class[3];

      classes[0] = StructureModifier.class;
      classes[1] = int.class;
      classes[2] = Object.class;

      return java.lang.invoke.MethodType.methodType(
              StructureModifier.class, classes);
   }

   /**
    * Cell 3, setY's modifier step. Each getModifier helper links its own site from the same
    * modifierOfType signature and keeps its own cached result.
    */
   private static StructureModifier getModifier(PacketContainer container) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            modifierOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(3, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(container);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static java.lang.invoke.MethodType modifierOfType() {
      Class<?>[] classes = new Class[1];

      classes[0] = PacketContainer.class;

      return java.lang.invoke.MethodType.methodType(
              StructureModifier.class, classes);
   }

   /**
    * Cell 4, setY's container step.
    */
   private static PacketContainer getContainer(
           WrapperPlayClientPosition position) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            containerOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(4, null, e);
         }
      }

      try {
         return (PacketContainer) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(position);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * The parameter is this wrapper class, so these sites take the wrapper itself and return a
    * PacketContainer.
    */
   private static java.lang.invoke.MethodType containerOfType() {
      Class<?>[] classes = new Class[1];

      classes[0] = WrapperPlayClientPosition.class;

      return java.lang.invoke.MethodType.methodType(
              PacketContainer.class, classes);
   }

   /**
    * Cell 5, boxes setY's argument before the write.
    */
   private static Double boxDouble(double d) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            boxDoubleType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(5, null, e);
         }
      }

      try {
         return (Double) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(d);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Shared by the box helpers in cells 5, 22 and 35.
    */
   private static java.lang.invoke.MethodType boxDoubleType() {
      Class<?>[] classes = new Class[1];

      classes[0] = double.class;

      return java.lang.invoke.MethodType.methodType(Double.class, classes);
   }

   /**
    * Cell 6, supplies the type the no-argument constructor builds its new PacketContainer from.
    */
   private static PacketType newPacketType() {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            noArgPacketType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(6, null, e);
         }
      }

      try {
         return (PacketType) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact();
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 7, the type the no-argument constructor passes to AbstractPacket; it links separately
    * from cell 6 even though the two share a signature.
    */
   private static PacketType superPacketType() {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            noArgPacketType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(7, null, e);
         }
      }

      try {
         return (PacketType) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact();
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 8, called once per wrapper by the no-argument constructor on the modifier of the
    * wrapper's container.
    */
   private static StructureModifier applyDefaults(
           StructureModifier modifier) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            applyDefaultsType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(8, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(modifier);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static java.lang.invoke.MethodType applyDefaultsType() {
      Class<?>[] classes = new Class[1];

      classes[0] = StructureModifier.class;

      return java.lang.invoke.MethodType.methodType(
              StructureModifier.class, classes);
   }

   /**
    * Cell 9, the no-argument constructor's modifier step.
    */
   private static StructureModifier getModifier2(PacketContainer container) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            modifierOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(9, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(container);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 10, called by the no-argument constructor only after super has returned.
    */
   private static PacketContainer getContainer2(
           WrapperPlayClientPosition position) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            containerOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(10, null, e);
         }
      }

      try {
         return (PacketContainer) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(position);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 11, setOnGround's write of slot 0.
    */
   private static StructureModifier writeField2(
           StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            writeFieldType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(11, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 12, setOnGround's modifier step.
    */
   private static StructureModifier getModifier3(PacketContainer container) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            modifierOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(12, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(container);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 13, setOnGround's container step.
    */
   private static PacketContainer getContainer3(
           WrapperPlayClientPosition position) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            containerOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(13, null, e);
         }
      }

      try {
         return (PacketContainer) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(position);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 14; its Boolean result is the value setOnGround writes.
    */
   private static Boolean boxBoolean(boolean b) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            boxBooleanType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(14, null, e);
         }
      }

      try {
         return (Boolean) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(b);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static java.lang.invoke.MethodType boxBooleanType() {
      Class<?>[] classes = new Class[1];

      classes[0] = boolean.class;

      return java.lang.invoke.MethodType.methodType(Boolean.class, classes);
   }

   /**
    * Cell 15, getY's last step. The (double) cast must stay primitive to match unboxDoubleType, or
    * invokeExact rejects the call.
    */
   private static double unboxDouble(Double d) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            unboxDoubleType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(15, null, e);
         }
      }

      try {
         return (double) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(d);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static java.lang.invoke.MethodType unboxDoubleType() {
      Class<?>[] classes = new Class[1];

      classes[0] = Double.class;

      return java.lang.invoke.MethodType.methodType(double.class, classes);
   }

   /**
    * Cell 16, getY's read. The (Object) cast looks redundant, but it fixes the invokeExact return
    * type to Object, matching readFieldType.
    */
   private static Object readField(
           StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            readFieldType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(16, null, e);
         }
      }

      try {
         return (Object) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(modifier, index);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static java.lang.invoke.MethodType readFieldType() {
      Class<?>[] classes = new Class[2];

      classes[0] = StructureModifier.class;
      classes[1] = int.class;

      return java.lang.invoke.MethodType.methodType(Object.class, classes);
   }

   /**
    * Cell 17, getY's modifier step.
    */
   private static StructureModifier getModifier4(PacketContainer container) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            modifierOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(17, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(container);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 18, getY's container step.
    */
   private static PacketContainer getContainer4(
           WrapperPlayClientPosition position) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            containerOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(18, null, e);
         }
      }

      try {
         return (PacketContainer) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(position);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 19, setX's write of slot 0.
    */
   private static StructureModifier writeField3(
           StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            writeFieldType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(19, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 20, setX's modifier step.
    */
   private static StructureModifier getModifier5(PacketContainer container) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            modifierOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(20, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(container);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 21, setX's container step.
    */
   private static PacketContainer getContainer5(
           WrapperPlayClientPosition position) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            containerOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(21, null, e);
         }
      }

      try {
         return (PacketContainer) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(position);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 22, boxes setX's value.
    */
   private static Double boxDouble2(double d) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            boxDoubleType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(22, null, e);
         }
      }

      try {
         return (Double) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(d);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 23, getX's last step.
    */
   private static double unboxDouble2(Double d) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            unboxDoubleType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(23, null, e);
         }
      }

      try {
         return (double) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(d);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 24, getX's read of slot 0.
    */
   private static Object readField2(
           StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            readFieldType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(24, null, e);
         }
      }

      try {
         return (Object) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(modifier, index);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 25, getX's modifier step.
    */
   private static StructureModifier getModifier6(PacketContainer container) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            modifierOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(25, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(container);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 26, getX's first step.
    */
   private static PacketContainer getContainer6(
           WrapperPlayClientPosition position) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            containerOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(26, null, e);
         }
      }

      try {
         return (PacketContainer) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(position);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 27, getZ's last step.
    */
   private static double unboxDouble3(Double d) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            unboxDoubleType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(27, null, e);
         }
      }

      try {
         return (double) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(d);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 28, getZ's read of slot 2.
    */
   private static Object readField3(
           StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            readFieldType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(28, null, e);
         }
      }

      try {
         return (Object) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(modifier, index);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 29, getZ's modifier step.
    */
   private static StructureModifier getModifier7(
           PacketContainer container) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            modifierOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(29, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(container);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 30, getZ's container step.
    */
   private static PacketContainer getContainer7(
           WrapperPlayClientPosition position) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            containerOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(30, null, e);
         }
      }

      try {
         return (PacketContainer) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(position);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 31, the type the wrapping constructor passes along with an existing container.
    */
   private static PacketType constructorPacketType() {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            noArgPacketType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(31, null, e);
         }
      }

      try {
         return (PacketType) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact();
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 32, setZ's write of slot 2.
    */
   private static StructureModifier writeField4(
           StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            writeFieldType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(32, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 33, setZ's modifier step.
    */
   private static StructureModifier getModifier8(
           PacketContainer container) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            modifierOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(33, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(container);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 34, setZ's container step.
    */
   private static PacketContainer getContainer8(
           WrapperPlayClientPosition position) {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            containerOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(34, null, e);
         }
      }

      try {
         return (PacketContainer) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(position);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 35, boxes setZ's value.
    */
   private static Double boxDouble3(double d) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            boxDoubleType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(35, null, e);
         }
      }

      try {
         return (Double) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(d);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 36, getOnGround's last step; the primitive boolean cast must match unboxBooleanType for
    * invokeExact.
    */
   private static boolean unboxBoolean(Boolean b) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            unboxBooleanType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(36, null, e);
         }
      }

      try {
         return (boolean) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(b);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static java.lang.invoke.MethodType unboxBooleanType() {
      Class<?>[] classes = new Class[1];

      classes[0] = Boolean.class;

      return java.lang.invoke.MethodType.methodType(boolean.class, classes);
   }

   /**
    * Cell 37, getOnGround's read of slot 0.
    */
   private static Object readField4(
           StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            readFieldType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(37, null, e);
         }
      }

      try {
         return (Object) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(modifier, index);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 38, getOnGround's modifier step.
    */
   private static StructureModifier getModifier9(
           PacketContainer container) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            modifierOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(38, null, e);
         }
      }

      try {
         return (StructureModifier) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(container);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 39, the highest index in Linkage.cells, used for getOnGround's container step.
    */
   private static PacketContainer getContainer9(
           WrapperPlayClientPosition position) {
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39,
                    Linkage.site(bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(), "",
                            containerOfType()),
                    null);
         } catch (LinkageError e) {
            linked = Linkage.keep(39, null, e);
         }
      }

      try {
         return (PacketContainer) (
                 (java.lang.invoke.CallSite) linked.get()
         ).getTarget().invokeExact(position);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * The four tables are assigned only in the static initializer and have no initializers of their
    * own. Static initializers and field initializers run in textual order, so adding one such as =
    * null here would run after the static block and wipe the tables.
    */
   private static String[] strings;
   private static int[] ints;
   private static String[] names;
   private static Class[] classes;
}
