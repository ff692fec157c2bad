/*
 * Defines a shop gadget whose interaction handler does nothing and whose item is built through
 * method handles that are linked at run time rather than through direct calls. A static
 * initializer fills an int index table, then a table of decoded strings, then a table of member
 * descriptors. Each call helper links a call site once through bootstrap, caches the result or the
 * error in a shared AtomicReferenceArray slot, and then invokes the call site's target.
 * getItemStack chains these helpers to look up the material, bind the player, set the name and
 * build the stack.
 */
package net.galrevik.games.buildffa.shop.gadget.impl;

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

import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.games.buildffa.shop.gadget.Gadget;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class InstantHealGadget extends Gadget {

   /**
    * Class table that bootstrap indexes when a descriptor names a field; after initDescriptors it
    * holds only XMaterial, at slot 0.
    */
   private static Class[] classes;
   /**
    * Decoded strings, always indexed through constants; slot 0 is passed to the super constructor
    * and slot 1 is the separator bootstrap splits descriptors on.
    */
   private static String[] strings;
   /**
    * Mostly array indices 0 to 9; slot 1 (1200) goes to the super constructor, slot 4 (2) doubles
    * as Cipher.DECRYPT_MODE and slot 9 (8) is the DES key length in bytes.
    */
   private static int[] constants;
   /**
    * One member descriptor per index; bootstrap picks an entry by parsing its name argument as an
    * integer.
    */
   private static String[] descriptors;

   static {
      // Order matters: initStrings sizes and indexes its array through constants, and
      // initDescriptors copies from strings.
      initConstants();
      initStrings();
      initDescriptors();
   }

   public InstantHealGadget() {
      // Worked values: strings[0] supplies the name, constants[0] != 0 evaluates to false, and
      // constants[1] passes 1200; defaultMaterial() is evaluated before the super call and links
      // cache slot 0.
      super(strings[constants[0]], defaultMaterial(), constants[0] != 0, constants[1]);
   }

   /**
    * Interacting with this gadget has no effect in this class.
    */
   @Override
   public void onInteract(PlayerInteractEvent event) {
   }

   @Override
   public ItemStack getItemStack(BuildFFAPlayer buildFFAPlayer) {
      // Arguments are evaluated left to right, so getMaterial and toApiPlayer run first, then
      // withPlayer, getGadgetName, withName and finally buildItem.
      return buildItem(withName(withPlayer(new ItemBuilder(getMaterial(this)), toApiPlayer(buildFFAPlayer)), getGadgetName(this)));
   }

   private static void initConstants() {
      // Eleven slots; slot 10 holds 9, which sizes the strings array.
      constants = new int[11];
      constants[0] = 0;
      constants[1] = 1200;
      constants[2] = 1;
      constants[3] = 3;
      constants[4] = 2;
      constants[5] = 4;
      constants[6] = 5;
      constants[7] = 7;
      constants[8] = 6;
      constants[9] = 8;
      constants[10] = 9;
   }

   private static void initStrings() {
      // constants[10] is 9, and the nine stores below fill every index from 0 to 8 exactly once.
      strings = new String[constants[10]];
      strings[constants[0]] = decodeXor("", "");
      strings[constants[2]] = decryptDes("", "");
      strings[constants[4]] = decryptDes("", "");
      strings[constants[3]] = decodeXor("", "");
      strings[constants[5]] = decodeXor("", "");
      strings[constants[6]] = decryptDes("", "");
      strings[constants[8]] = decryptDes("", "");
      strings[constants[7]] = decryptWithKey("", "");
      strings[constants[9]] = decryptWithKey("", "");
   }

   private static void initDescriptors() {
      (descriptors = new String[constants[7]])[constants[3]] = strings[constants[4]];
      descriptors[constants[8]] = strings[constants[3]];
      descriptors[constants[2]] = strings[constants[5]];
      descriptors[constants[6]] = strings[constants[6]];
      descriptors[constants[0]] = strings[constants[8]];
      descriptors[constants[4]] = strings[constants[7]];
      descriptors[constants[5]] = strings[constants[9]];
      // constants[2] is 1, so the table has a single entry.
      classes = new Class[constants[2]];
      classes[constants[0]] = XMaterial.class;
   }

   private static String decryptWithKey(final String s, final String s2) {
      try {
         // The key bytes are the digest of s2, so any key text yields a key of the digest's fixed
         // length.
         final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
         final Cipher instance = Cipher.getInstance("");
         // constants[4] is 2, the value of Cipher.DECRYPT_MODE.
         instance.init(constants[4], secretKeySpec);
         return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         // Any failure prints the trace and returns null, which is then stored in strings.
         ex.printStackTrace();
         return null;
      }
   }

   private static String decryptDes(final String s, final String s2) {
      try {
         // The digest is truncated or zero-padded to constants[9], 8 bytes, the key size DES
         // requires.
         final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(
                 s2.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
         final Cipher instance = Cipher.getInstance("DES");
         instance.init(constants[4], secretKeySpec);
         return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
    * its position modulo the key length; with a three-character key, the fifth character (position
    * 4) uses key[1].
    */
   private static String decodeXor(String b64, final String key) {
      b64 = new String(Base64.getDecoder().decode(b64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      final StringBuilder sb = new StringBuilder();
      final char[] charArray = key.toCharArray();
      // An empty key with non-empty input makes the modulo below throw ArithmeticException.
      int n = constants[0];
      for (final char c : b64.toCharArray()) {
         // The index is captured before the increment, so the first character pairs with key[0].
         final int n2 = n;
         ++n;
         sb.append((char)(c ^ charArray[n2 % charArray.length]));
      }
      return String.valueOf(sb);
   }

   private static XMaterial defaultMaterial() {
      // Slot 0 caches the linked call site; a failed link stores its LinkageError so later calls
      // rethrow it instead of relinking.
      Linkage linkage = Linkage.cells.get(0);
      if (linkage == null) {
         try {
            linkage = Linkage.store(0, Linkage.createCallSite(getBootstrapMethod(), MethodHandles.lookup(), "", getinvokeMethodType()), null);
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.store(0, null, linkageError);
         }
      }
      try {
         // The XMaterial cast with no arguments makes the invokeExact call type ()XMaterial, which
         // must equal the target type that createCallSite checked.
         return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
      }
      catch (Throwable t) {
         // sneakyThrow rethrows checked throwables unwrapped; the throw keyword only satisfies the
         // compiler's flow analysis.
         throw Linkage.sneakyThrow(t);
      }
   }

   private static MethodHandle getBootstrapMethod() {
      // Slot 1 caches the handle to a static method of this class with the bootstrap signature; a
      // ReflectiveOperationException is stored as the matching LinkageError.
      Linkage linkage = Linkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = Linkage.store(1, MethodHandles.lookup().findStatic(InstantHealGadget.class, "", getBootstrapType()), null);
         }
         catch (ReflectiveOperationException ex) {
            linkage = Linkage.store(1, null, Linkage.toLinkageError(ex));
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.store(1, null, linkageError);
         }
      }
      return (MethodHandle) linkage.get();
   }

   private static MethodType getBootstrapType() {
      // (Lookup, String, MethodType)CallSite, the same shape as bootstrap.
      return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType getinvokeMethodType() {
      return MethodType.methodType(XMaterial.class, new Class<?>[] {});
   }

   private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType lookupType) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The descriptor splits into class name, member name, a method descriptor or class-table
         // index, and a part whose length chooses the kind.
         final String[] split = descriptors[Integer.parseInt(s)].split(strings[constants[2]]);
         final Class<?> forName = Class.forName(split[constants[0]]);
         final String s2 = split[constants[2]];
         MethodHandle unreflectGetter = null;
         // the length of the fourth part selects the kind of member handle
         final int kind = split[constants[3]].length();
         // Length 2 means a virtual method, 0 or 1 a static method; 3 a getter, 4 a static getter,
         // 5 a setter, longer a static setter; for example, a three-character part yields
         // findGetter with classes[parseInt(part two)].
         if (kind <= constants[4]) {
            // The descriptor is resolved with this class's loader so the project types in it can
            // be found.
            final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[4]], InstantHealGadget.class.getClassLoader());
            if (kind == constants[4]) {
               unreflectGetter = lookup.findVirtual(forName, s2, methodDesc);
            } else {
               unreflectGetter = lookup.findStatic(forName, s2, methodDesc);
            }
         } else {
            final Class<?> clazz = classes[Integer.parseInt(split[constants[4]])];
            if (kind == constants[3]) {
               unreflectGetter = lookup.findGetter(forName, s2, clazz);
            } else if (kind == constants[5]) {
               unreflectGetter = lookup.findStaticGetter(forName, s2, clazz);
            } else if (kind == constants[6]) {
               unreflectGetter = lookup.findSetter(forName, s2, clazz);
            } else {
               unreflectGetter = lookup.findStaticSetter(forName, s2, clazz);
            }
         }
         // A ConstantCallSite fixes the target, so the cached call site never changes after
         // linking.
         return new ConstantCallSite(unreflectGetter);
      } catch (Exception ex) {
         ex.printStackTrace();
         // A null return is rejected by createCallSite's CallSite check and surfaces as
         // BootstrapMethodError.
         return null;
      }
   }

   private static MethodType getBuildItemType() {
      return MethodType.methodType(ItemStack.class, new Class<?>[] {ItemBuilder.class});
   }

   private static ItemStack buildItem(final ItemBuilder itemBuilder) {
      // Slot 2, call type (ItemBuilder)ItemStack.
      Linkage linkage = Linkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = Linkage.store(2, Linkage.createCallSite(getBootstrapMethod(), MethodHandles.lookup(), "", getBuildItemType()), null);
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.store(2, null, linkageError);
         }
      }
      try {
         return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder);
      }
      catch (Throwable t) {
         throw Linkage.sneakyThrow(t);
      }
   }

   private static MethodType getWithNameType() {
      return MethodType.methodType(ItemBuilder.class, new Class<?>[] {ItemBuilder.class, String.class});
   }

   private static ItemBuilder withName(final ItemBuilder itemBuilder, final String s) {
      // Slot 3, call type (ItemBuilder, String)ItemBuilder.
      Linkage linkage = Linkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = Linkage.store(3, Linkage.createCallSite(getBootstrapMethod(), MethodHandles.lookup(), "", getWithNameType()), null);
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.store(3, null, linkageError);
         }
      }
      try {
         return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, s);
      }
      catch (Throwable t) {
         throw Linkage.sneakyThrow(t);
      }
   }

   private static MethodType getWithPlayerType() {
      return MethodType.methodType(ItemBuilder.class, new Class<?>[] {ItemBuilder.class, IAPIPlayer.class});
   }

   private static ItemBuilder withPlayer(final ItemBuilder itemBuilder, final IAPIPlayer iapiPlayer) {
      // Slot 4, call type (ItemBuilder, IAPIPlayer)ItemBuilder.
      Linkage linkage = Linkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = Linkage.store(4, Linkage.createCallSite(getBootstrapMethod(), MethodHandles.lookup(), "", getWithPlayerType()), null);
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.store(4, null, linkageError);
         }
      }
      try {
         return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, iapiPlayer);
      }
      catch (Throwable t) {
         throw Linkage.sneakyThrow(t);
      }
   }

   private static MethodType getGetMaterialType() {
      return MethodType.methodType(XMaterial.class, new Class<?>[] {InstantHealGadget.class});
   }

   private static XMaterial getMaterial(final InstantHealGadget instantHealGadget) {
      // Slot 5, call type (InstantHealGadget)XMaterial.
      Linkage linkage = Linkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = Linkage.store(5, Linkage.createCallSite(getBootstrapMethod(), MethodHandles.lookup(), "", getGetMaterialType()), null);
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.store(5, null, linkageError);
         }
      }
      try {
         return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact(instantHealGadget);
      }
      catch (Throwable t) {
         throw Linkage.sneakyThrow(t);
      }
   }

   private static MethodType getToApiPlayerType() {
      return MethodType.methodType(BukkitAPIPlayer.class, new Class<?>[] {BuildFFAPlayer.class});
   }

   private static BukkitAPIPlayer toApiPlayer(final BuildFFAPlayer buildFFAPlayer) {
      // Slot 6, call type (BuildFFAPlayer)BukkitAPIPlayer.
      Linkage linkage = Linkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = Linkage.store(6, Linkage.createCallSite(getBootstrapMethod(), MethodHandles.lookup(), "", getToApiPlayerType()), null);
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.store(6, null, linkageError);
         }
      }
      try {
         return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(buildFFAPlayer);
      }
      catch (Throwable t) {
         throw Linkage.sneakyThrow(t);
      }
   }

   private static MethodType getGetGadgetNameType() {
      return MethodType.methodType(String.class, new Class<?>[] {InstantHealGadget.class});
   }

   private static String getGadgetName(final InstantHealGadget instantHealGadget) {
      // Slot 7, call type (InstantHealGadget)String.
      Linkage linkage = Linkage.cells.get(7);
      if (linkage == null) {
         try {
            linkage = Linkage.store(7, Linkage.createCallSite(getBootstrapMethod(), MethodHandles.lookup(), "", getGetGadgetNameType()), null);
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.store(7, null, linkageError);
         }
      }
      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(instantHealGadget);
      }
      catch (Throwable t) {
         throw Linkage.sneakyThrow(t);
      }
   }

   /**
    * One cache cell holding either a linked value or the LinkageError raised while linking it,
    * never both from the shown store calls.
    */
   private static final class Linkage
   {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray<Linkage> cells;

      Linkage(final Object value, final LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage store(final int n, final Object o, final LinkageError linkageError) {
         // compareAndSet from null lets only the first store win under concurrent linking;
         // rereading the slot returns the winner, so every thread uses the same call site or
         // error.
         Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
         return Linkage.cells.get(n);
      }

      Object get() {
         if (this.error != null) {
            // The stored error is rethrown as the same instance on every access.
            throw this.error;
         }
         return this.value;
      }

      /**
       * Invokes the bootstrap handle with (lookup, name, type) and accepts the result only if it
       * is a CallSite whose target type equals the requested type in array[2].
       */
      static Object createCallSite(final MethodHandle methodHandle, final Object... array) {
         try {
            final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
            if (!(invokeWithArguments instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
               throw new WrongMethodTypeException();
            }
            return invokeWithArguments;
         } catch (Error error) {
            throw error;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static Object createConstant(final MethodHandle methodHandle, final Object... array) {
         try {
            // Requires at least two parameters with Lookup first, then passes the handle's result
            // through an identity handle of type array[2], which checks and casts it to that type.
            if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
         } catch (Error error) {
            throw error;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static LinkageError toLinkageError(final ReflectiveOperationException ex) {
         // A LinkageError cause is returned as is; otherwise the error type is chosen by exception
         // class, with IncompatibleClassChangeError as the default.
         if (ex.getCause() instanceof LinkageError) {
            return (LinkageError)ex.getCause();
         }
         IncompatibleClassChangeError obj = new IncompatibleClassChangeError(ex.getMessage());
         if (ex instanceof IllegalAccessException) {
            obj = new IllegalAccessError(ex.getMessage());
         }
         if (ex instanceof NoSuchMethodException) {
            obj = new NoSuchMethodError(ex.getMessage());
         }
         if (ex instanceof NoSuchFieldException) {
            obj = new NoSuchFieldError(ex.getMessage());
         }
         // The cause is the original cause when present, otherwise the exception itself.
         obj.initCause((ex.getCause() == null) ? ex : ex.getCause());
         return obj;
      }

      /**
       * At the call sites T is inferred as RuntimeException, so callers need no throws clause; the
       * declared return value is never produced.
       */
      static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
         throw (T)t;
      }

      static {
         // Eight slots, 0 to 7, one per cache index used by the helpers above.
         cells = new AtomicReferenceArray<>(8);
      }
   }
}
