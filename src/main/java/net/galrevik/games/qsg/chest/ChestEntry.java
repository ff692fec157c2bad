/*
 * ChestEntry pairs either a material or an item stack with a category and a property, and generate
 * turns that pairing into a finished ItemStack through an ItemBuilder. Its getters, the
 * stack-based constructor and generate do not call their targets directly: each goes through a
 * numbered call site that is resolved on first use. Resolution reads encoded link entries from
 * static tables built in the static initializer and caches the outcome, success or LinkageError,
 * in a Linkage cell. Later calls reuse that cached outcome.
 */
package net.galrevik.games.qsg.chest;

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

import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

public class ChestEntry {
   /**
    * Index table filled by initConstants. Worked out, slots 0 to 11 hold 0, 1, 3, 2, 4, 5, 10, 9,
    * 6, 8, 7, 11. Every size and index used by the other static tables comes from here, so
    * changing one entry shifts all of those lookups.
    */
   private static int[] constants;
   /**
    * Decoded text with 11 slots (constants[11]). Slot 0 is the separator that bootstrap splits
    * link entries on, and the other slots are copied into linkNames.
    */
   private static String[] strings;
   /**
    * Ten link entries, indexed by the numeric name bootstrap receives. Each splits into an owner
    * class name, a member name, a kind marker whose length picks the handle type, and a descriptor
    * or classTable index.
    */
   private static String[] linkNames;
   /**
    * Field types for getter and setter entries, looked up by the number in an entry's fourth part:
    * 0 is XMaterial, 1 ChestCategory, 2 ChestProperty, 3 ItemStack.
    */
   private static Class[] classTable;

   public final XMaterial material;
   public final ItemStack itemStack;
   public final ChestCategory category;
   public final ChestProperty property;

   /**
    * Reads through linked cell 0 rather than the field, so the result is whatever the resolved
    * target yields for this entry, and a failed link rethrows its cached error here.
    */
   public XMaterial getMaterial() {
      return linkedMaterial(this);
   }

   public ChestEntry(XMaterial material, ChestCategory category, ChestProperty property) {
      super();
      this.material = material;
      this.category = category;
      this.property = property;
      // A material-based entry carries no stack of its own.
      this.itemStack = null;
   }

   public ItemStack getItemStack() {
      return linkedItemStack(this);
   }

   public ChestProperty getProperty() {
      return linkedProperty(this);
   }

   public ChestCategory getCategory() {
      return linkedCategory(this);
   }

   /**
    * The material is derived from the given stack through linked cell 5, so a link failure for
    * that cell surfaces in this constructor.
    */
   public ChestEntry(ItemStack itemStack, ChestCategory category, ChestProperty property) {
      super();
      this.material = linkedMaterialOf(itemStack);
      this.category = category;
      this.property = property;
      this.itemStack = itemStack;
   }

   public ItemStack generate() {
      ItemStack endResult;

      // The branch depends on whether the ItemStack that linked cell 6 returns for this entry is
      // null: non-null builds from a stack (cell 9), null builds from a material (cell 17).
      if (linkedCheckedItemStack(this) != null) {
         // The innermost calls run first. Cells 12 and 14 yield two properties, cells 11 and 13
         // turn them into ints, and cell 10 merges those ints into one. Cell 8 applies that int to
         // the builder and cell 7 builds the stack.
         endResult = linkedBuild(linkedBuilderValue(new ItemBuilder(linkedBuilderItemStack(this)),
               linkedCombine(linkedPropertyValueA(linkedPropertyA(this)), linkedPropertyValueB(linkedPropertyB(this)))));
      } else {
         // Same shape with separate cells: 20 and 22 for the properties, 19 and 21 for the values,
         // 18 to merge, 16 to apply and 15 to build. Each cell is linked and cached on its own.
         endResult = linkedBuildAlt(linkedBuilderValueAlt(new ItemBuilder(linkedBuilderMaterial(this)),
               linkedCombineAlt(linkedPropertyValueC(linkedPropertyC(this)), linkedPropertyValueD(linkedPropertyD(this)))));
      }

      return endResult;
   }

   // Resolves a call site from an encoded link entry: owner class, member name, kind and descriptor or field type index
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String indyString, MethodType methodType)
         throws NoSuchMethodException, IllegalAccessException {
      try {
         // indyString is a decimal index into linkNames, so "4" selects linkNames[4]. A
         // non-numeric or out-of-range value lands in the catch and produces null.
         String[] link = linkNames[Integer.parseInt(indyString)].split(strings[constants[0]]);
         Class<?> holderClass = Class.forName(link[constants[0]]);
         String methodName = link[constants[1]];
         MethodHandle targetMethodHandle = null;
         // The kind is the length of the third part. Length 2 means an instance method and 0 or 1
         // a static method. Length 3 is an instance getter, 4 a static getter, 5 an instance
         // setter, and anything longer a static setter.
         int type = link[constants[2]].length();
         if (type <= constants[3]) {
            // Method entries carry a JVM descriptor in the fourth part, resolved with ChestEntry's
            // own class loader so that types visible to this class can be named in it.
            MethodType methodDesc = MethodType.fromMethodDescriptorString(link[constants[3]], ChestEntry.class.getClassLoader());
            if (type == constants[3]) {
               targetMethodHandle = lookup.findVirtual(holderClass, methodName, methodDesc);
            } else {
               targetMethodHandle = lookup.findStatic(holderClass, methodName, methodDesc);
            }
         } else {
            // Field entries carry a number instead, so a fourth part of "3" selects ItemStack from
            // classTable as the field type.
            Class<?> typeLookup = classTable[Integer.parseInt(link[constants[3]])];
            if (type == constants[2]) {
               targetMethodHandle = lookup.findGetter(holderClass, methodName, typeLookup);
            } else if (type == constants[4]) {
               targetMethodHandle = lookup.findStaticGetter(holderClass, methodName, typeLookup);
            } else if (type == constants[5]) {
               targetMethodHandle = lookup.findSetter(holderClass, methodName, typeLookup);
            } else {
               targetMethodHandle = lookup.findStaticSetter(holderClass, methodName, typeLookup);
            }
         }
         // ConstantCallSite fixes the target for good. Linkage.site still rejects it unless its
         // type equals exactly the type the caller requested.
         return new ConstantCallSite(targetMethodHandle);
      } catch (Exception ex) {
         // Every failure is printed and becomes a null result instead of a thrown exception, so a
         // caller must treat null as a failed link.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Must run first in the static initializer, because every index and array size used by the
    * other two initializers is read from this table.
    */
   private static void initConstants() {
      constants = new int[12];
      // Worked: 63 ^ 1 is 62 and 156 ^ 162 is also 62, so 62 & ~62 gives 0.
      constants[0] = (63 ^ 1) & ~(156 ^ 162);
      constants[1] = " ".length();
      constants[2] = "   ".length();
      constants[3] = "  ".length();
      constants[4] = 149 ^ 145;
      constants[5] = 138 ^ 143;
      constants[6] = 31 ^ 21;
      constants[7] = 128 ^ 137;
      constants[8] = 43 ^ 62 ^ (61 ^ 46);
      constants[9] = 65 ^ 73;
      constants[10] = 55 ^ 64 ^ (194 ^ 178);
      // Addition binds tighter than XOR, so this is 187 ^ 176, which is 11, the size of strings.
      constants[11] = 27 + 94 - 9 + 75 ^ 66 + 113 - 110 + 107;
   }

   static {
      // Order matters: initEncryptedStrings indexes by constants, and initNames copies from
      // strings, so each step needs the one before it.
      initConstants();
      initEncryptedStrings();
      initNames();
   }

   private static void initEncryptedStrings() {
      // Each slot is filled by one of three decoders. The DES-based ones return null on any
      // exception, so a slot can end up null and bootstrap would then meet it when splitting.
      strings = new String[constants[11]];
      strings[constants[0]] = decryptXor("", "");
      strings[constants[1]] = decryptDes("", "");
      strings[constants[3]] = decryptDesNoAlgorithm("", "");
      strings[constants[2]] = decryptDes("", "");
      strings[constants[4]] = decryptDes("", "");
      strings[constants[5]] = decryptDes("", "");
      strings[constants[8]] = decryptDes("", "");
      strings[constants[10]] = decryptXor("", "");
      strings[constants[9]] = decryptDes("", "");
      strings[constants[7]] = decryptXor("", "");
      strings[constants[6]] = decryptXor("", "");
   }

   private static void initNames() {
      // Ten slots, each copied from a strings slot. For example, constants[2] is 3 and
      // constants[1] is 1, so linkNames[3] receives strings[1].
      linkNames = new String[constants[6]];
      linkNames[constants[2]] = strings[constants[1]];
      linkNames[constants[7]] = strings[constants[3]];
      linkNames[constants[8]] = strings[constants[2]];
      linkNames[constants[0]] = strings[constants[4]];
      linkNames[constants[9]] = strings[constants[5]];
      linkNames[constants[1]] = strings[constants[8]];
      linkNames[constants[3]] = strings[constants[10]];
      linkNames[constants[5]] = strings[constants[9]];
      linkNames[constants[4]] = strings[constants[7]];
      linkNames[constants[10]] = strings[constants[6]];
      // Four slots (constants[4]), matching the indices 0 to 3 that field entries may name.
      classTable = new Class[constants[4]];
      classTable[constants[1]] = ChestCategory.class;
      classTable[constants[2]] = ItemStack.class;
      classTable[constants[0]] = XMaterial.class;
      classTable[constants[3]] = ChestProperty.class;
   }

   private static String decryptDes(String obj, String key) {
      try {
         // The digest of the key text is cut to 8 bytes (constants[9]), the DES key length. The
         // mode constants[3] is 2, the value of Cipher.DECRYPT_MODE, and the input is Base64
         // decoded before decryption.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
         Cipher des = Cipher.getInstance("DES");
         des.init(constants[3], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   private static String decryptDesNoAlgorithm(String obj, String key) {
      try {
         // Unlike decryptDes, the full digest is the key and the algorithm comes from the names
         // given here, so the digest length must suit that cipher. Any exception again yields
         // null.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher des = Cipher.getInstance("");
         des.init(constants[3], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   private static String decryptXor(String obj, String key) {
      // Decoding happens before the XOR step, and the decoded bytes are read as UTF-8, so the loop
      // works on characters rather than bytes.
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = constants[0];
      char[] encryptedChars = obj.toCharArray();
      int length = encryptedChars.length;
      int charIndex = constants[0];

      while(charIndex < length) {
         char encryptedChar = encryptedChars[charIndex];
         // The key repeats cyclically: with a 3-character key, the character at index 4 is XORed
         // with key character 1. keyIndex and charIndex advance together, so the output has
         // exactly as many characters as the decoded input.
         sb.append((char)(encryptedChar ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++charIndex;
      }

      return String.valueOf(sb);
   }

   // Links the call site stored in the given cell once and returns it on every later use
   private static CallSite linkedCallSite(int cell, MethodType type) {
      // An empty cell means this site has not been linked yet. Once filled, a cell is never
      // replaced.
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            // The lookup is on this class and the type is the caller's expected signature. A
            // LinkageError, including the BootstrapMethodError thrown by Linkage.site, is stored
            // so that later calls rethrow it instead of retrying.
            linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }
      return (CallSite) linked.get();
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 holds the bootstrap handle. Call sites use cells 0 and 2 to 22, so the two never
      // collide.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChestEntry.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are turned into the matching LinkageError, so they cache
            // and rethrow like any other link failure.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      // Matches bootstrap's parameter list. Linkage.site reads the third operand as the MethodType
      // requested by the call site.
      return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
   }

   private static MethodType entryToMaterialType() {
      // Each type helper must equal the casts and arguments at its invokeExact call exactly, since
      // both invokeExact and Linkage.site's equality check reject any mismatch.
      return MethodType.methodType(XMaterial.class, ChestEntry.class);
   }

   private static MethodType entryToItemStackType() {
      return MethodType.methodType(ItemStack.class, ChestEntry.class);
   }

   private static MethodType entryToPropertyType() {
      return MethodType.methodType(ChestProperty.class, ChestEntry.class);
   }

   private static MethodType entryToCategoryType() {
      return MethodType.methodType(ChestCategory.class, ChestEntry.class);
   }

   private static MethodType itemStackToMaterialType() {
      return MethodType.methodType(XMaterial.class, ItemStack.class);
   }

   private static MethodType builderToItemStackType() {
      return MethodType.methodType(ItemStack.class, ItemBuilder.class);
   }

   private static MethodType builderIntToBuilderType() {
      return MethodType.methodType(ItemBuilder.class, ItemBuilder.class, int.class);
   }

   private static MethodType intIntToIntType() {
      return MethodType.methodType(int.class, int.class, int.class);
   }

   private static MethodType propertyToIntType() {
      return MethodType.methodType(int.class, ChestProperty.class);
   }

   private static XMaterial linkedMaterial(ChestEntry chestEntry) {
      try {
         // Every wrapper uses its own fixed cell. Linkage.pass rethrows whatever the target threw,
         // checked or not, without wrapping it.
         return (XMaterial) linkedCallSite(0, entryToMaterialType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ItemStack linkedItemStack(ChestEntry chestEntry) {
      try {
         return (ItemStack) linkedCallSite(2, entryToItemStackType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ChestProperty linkedProperty(ChestEntry chestEntry) {
      try {
         return (ChestProperty) linkedCallSite(3, entryToPropertyType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ChestCategory linkedCategory(ChestEntry chestEntry) {
      try {
         return (ChestCategory) linkedCallSite(4, entryToCategoryType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static XMaterial linkedMaterialOf(ItemStack itemStack) {
      try {
         return (XMaterial) linkedCallSite(5, itemStackToMaterialType()).getTarget().invokeExact(itemStack);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ItemStack linkedCheckedItemStack(ChestEntry chestEntry) {
      try {
         return (ItemStack) linkedCallSite(6, entryToItemStackType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ItemStack linkedBuild(ItemBuilder builder) {
      try {
         return (ItemStack) linkedCallSite(7, builderToItemStackType()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ItemBuilder linkedBuilderValue(ItemBuilder builder, int value) {
      try {
         return (ItemBuilder) linkedCallSite(8, builderIntToBuilderType()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ItemStack linkedBuilderItemStack(ChestEntry chestEntry) {
      try {
         return (ItemStack) linkedCallSite(9, entryToItemStackType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static int linkedCombine(int first, int second) {
      try {
         // The MethodType uses primitive int for both arguments and the return, and the (int) cast
         // is required so that invokeExact sees an exact int return with no boxing.
         return (int) linkedCallSite(10, intIntToIntType()).getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static int linkedPropertyValueA(ChestProperty property) {
      try {
         return (int) linkedCallSite(11, propertyToIntType()).getTarget().invokeExact(property);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ChestProperty linkedPropertyA(ChestEntry chestEntry) {
      try {
         return (ChestProperty) linkedCallSite(12, entryToPropertyType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static int linkedPropertyValueB(ChestProperty property) {
      try {
         return (int) linkedCallSite(13, propertyToIntType()).getTarget().invokeExact(property);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ChestProperty linkedPropertyB(ChestEntry chestEntry) {
      try {
         return (ChestProperty) linkedCallSite(14, entryToPropertyType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ItemStack linkedBuildAlt(ItemBuilder builder) {
      try {
         return (ItemStack) linkedCallSite(15, builderToItemStackType()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ItemBuilder linkedBuilderValueAlt(ItemBuilder builder, int value) {
      try {
         return (ItemBuilder) linkedCallSite(16, builderIntToBuilderType()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static XMaterial linkedBuilderMaterial(ChestEntry chestEntry) {
      try {
         return (XMaterial) linkedCallSite(17, entryToMaterialType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static int linkedCombineAlt(int first, int second) {
      try {
         return (int) linkedCallSite(18, intIntToIntType()).getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static int linkedPropertyValueC(ChestProperty property) {
      try {
         return (int) linkedCallSite(19, propertyToIntType()).getTarget().invokeExact(property);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ChestProperty linkedPropertyC(ChestEntry chestEntry) {
      try {
         return (ChestProperty) linkedCallSite(20, entryToPropertyType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static int linkedPropertyValueD(ChestProperty property) {
      try {
         return (int) linkedCallSite(21, propertyToIntType()).getTarget().invokeExact(property);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ChestProperty linkedPropertyD(ChestEntry chestEntry) {
      try {
         return (ChestProperty) linkedCallSite(22, entryToPropertyType()).getTarget().invokeExact(chestEntry);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * One cached outcome per cell: either a linked value or the LinkageError that linking raised,
    * never replaced once stored.
    */
   private static final class Linkage {
      /**
       * Covers cells 0 to 22. A cell number of 23 or more would make the array access throw
       * IndexOutOfBoundsException.
       */
      static final int cellCount = 23;
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(cellCount);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         super();
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int position, Object variable, LinkageError cause) {
         // compareAndSet stores only into an empty cell and the cell is then re-read, so racing
         // threads all get the first stored outcome and a loser's own result is dropped.
         cells.compareAndSet(position, null, new Linkage(variable, cause));
         return cells.get(position);
      }

      /**
       * A cached error is rethrown on every call, so a site that failed to link keeps failing the
       * same way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... operands) {
         try {
            // Operands arrive as lookup, name, type. A non-CallSite result or a target whose type
            // differs from the requested one is rejected, and any non-Error throwable is wrapped
            // in BootstrapMethodError.
            Object made = bootstrap.invokeWithArguments(operands);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else {
               MethodType requested = (MethodType)operands[2];
               MethodType produced = ((CallSite)made).getTarget().type();
               if (!produced.equals(requested)) {
                  throw new WrongMethodTypeException();
               } else {
                  return made;
               }
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... operands) {
         try {
            // Accepts only bootstrap handles taking a Lookup first and at least two parameters.
            // The result is passed through an identity handle of the requested class, so invoke
            // casts or unboxes it to that class.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object result = bootstrap.invokeWithArguments(operands);
               Class<?> requested = (Class<?>)operands[2];
               MethodHandle caster = MethodHandles.identity(requested);
               return caster.invoke(result);
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException cause) {
         // A LinkageError already sitting beneath the reflective exception is reused as is.
         // Otherwise the error is chosen by type, for example NoSuchMethodException becomes
         // NoSuchMethodError with the same message, and other types fall back to
         // IncompatibleClassChangeError.
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(cause.getMessage());
            }

            // The new error has no cause yet, so initCause succeeds. It links the deeper cause
            // when one exists, otherwise the reflective exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
         }
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
         throw (T) exception;
      }
   }
}
