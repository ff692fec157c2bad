/*
 * Defines a shop block whose constructor hands ShopBlock a decrypted name, an XMaterial and two
 * fixed values. The static initializer fills numbers, then strings, then callSites; each step
 * reads the table built before it. The three strings come from three different decoders: a
 * repeating-key XOR, a digest-keyed cipher and DES. material() gets the XMaterial through a call
 * site from this class's bootstrap method, which parses a member reference and looks up a method
 * or field handle. Linkage keeps the bootstrap handle and the call site, or the error from making
 * them, in two atomic cells, so each is resolved once.
 */
package net.galrevik.games.skywarsffa.shop.blocks.impl;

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

import net.galrevik.games.skywarsffa.shop.blocks.ShopBlock;
import net.galrevik.xversions.XMaterial;

public class PrismarineShopBlock
  extends ShopBlock
{
  private static String[] strings;
  private static Class[] fieldTypes;
  /**
   * Filled by initNumbers as 0, 750, 1, 3, 2, 4, 5, 8; for example numbers[4] is 2 and numbers[7]
   * is 8.
   */
  private static int[] numbers;
  private static String[] callSites;

  static {
    // Later steps index into numbers and strings, so this order must hold or a null array is read.
    initNumbers();
    initStrings();
    initCallSites();
  }

  public PrismarineShopBlock() {
    // numbers[0] is 0 and numbers[1] is 750, so this passes strings[0], the resolved material,
    // false and 750.
    super(strings[numbers[0]], material(), (numbers[0] != 0), numbers[1]);
  }

  private static void initNumbers() {
    numbers = new int[8];
    // & binds tighter than ^, so the right side is (0x56 & ~0x56) ^ 0x58 ^ -1 = ~0x58, and the
    // left side is 0x58, giving 0x58 & ~0x58 = 0.
    numbers[0] = (0x83 ^ 0x85 ^ (0xfe ^ 0xa0))
        & ((0xea ^ 0xbc) & ~(0x6e ^ 0x38) ^ (0xd6 ^ 0x8e) ^ -" ".length());
    // Clearing the 0x7000 bits of 0x72ee leaves 0x2ee, which is 750.
    numbers[1] = ~0x7000 & 0x72ee;
    numbers[2] = " ".length();
    numbers[3] = "   ".length();
    numbers[4] = "  ".length();
    numbers[5] = 0x5a ^ 0x5e;
    // + and - bind tighter than ^, so this is 136 ^ 141 = 5 and the next line is 177 ^ 185 = 8.
    numbers[6] = 7 + 116 - 27 + 40 ^ 92 + 19 - -1 + 29;
    numbers[7] = 7 + 119 - 119 + 170 ^ 60 + 21 - 3 + 107;
  }

  private static String decryptDes(String str, String str2) {
    try {
      byte[] hashInBytes = MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8));
      // DES takes an 8-byte key, so the digest is cut to numbers[7] = 8 bytes.
      final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(hashInBytes, numbers[7]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      // numbers[4] is 2, the value of Cipher.DECRYPT_MODE.
      cipher.init(numbers[4], key);
      return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      // A failure is printed and yields null, leaving that strings slot null rather than stopping
      // class loading.
      return null;
    }
  }

  private static void initCallSites() {
    // One-entry tables: callSites[0] is strings[2], the encoded reference, and fieldTypes[0] is
    // XMaterial.
    callSites = new String[numbers[2]];
    callSites[numbers[0]] = strings[numbers[4]];
    fieldTypes = new Class[numbers[2]];
    fieldTypes[numbers[0]] = XMaterial.class;
  }

  // Resolves an encoded member reference ("class", "name", kind, descriptor or type index) into a constant call site.
  private static CallSite lIlIllllIlIlI(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
    try {
      // names[0] is a class, names[1] a member, names[2] a string whose length gives the kind, and
      // names[3] a descriptor or a fieldTypes index.
      String[] names = callSites[Integer.parseInt(index)].split(strings[numbers[2]]);

      Class<?> parent = Class.forName(names[numbers[0]]);

      String child = names[numbers[2]];

      MethodHandle handle = null;

      // A length of 1 or less means static method, 2 virtual method, 3 getter, 4 static getter, 5
      // setter, and more static setter; for example a length of 5 reaches findSetter.
      int kind = names[numbers[3]].length();
      if (kind <= numbers[4])
      {
        MethodType descriptor = MethodType.fromMethodDescriptorString(names[numbers[4]], PrismarineShopBlock.class
            .getClassLoader());

        if (kind == numbers[4]) {
          handle = lookup.findVirtual(parent, child, descriptor);
        } else {
          handle = lookup.findStatic(parent, child, descriptor);
        }
      }
      else {
        // names[3] must parse to 0 here, since fieldTypes has one entry.
        Class fieldType = fieldTypes[Integer.parseInt(names[numbers[4]])];

        if (kind == numbers[3]) {
          handle = lookup.findGetter(parent, child, fieldType);
        }
        else if (kind == numbers[5]) {
          handle = lookup.findStaticGetter(parent, child, fieldType);
        }
        else if (kind == numbers[6]) {
          handle = lookup.findSetter(parent, child, fieldType);
        } else {
          handle = lookup.findStaticSetter(parent, child, fieldType);
        }
      }
      return new ConstantCallSite(handle);
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure returns null, which Linkage.site then turns into a BootstrapMethodError.
      return null;
    }
  }

  private static void initStrings() {
    // strings[0] is the ShopBlock name, strings[1] the reference separator, and strings[2] the
    // member reference.
    strings = new String[numbers[3]];
    strings[numbers[0]] = decryptXor("", "");
    strings[numbers[2]] = decrypt("", "");
    strings[numbers[4]] = decryptDes("", "");
  }

  // Base64-decodes the text and XORs it with the repeating key.
  private static String decryptXor(String obj, String key) {
    // The XOR runs over the chars of the UTF-8 text, not over the raw decoded bytes.
    obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyIndex = numbers[0];
    char[] chars = obj.toCharArray();
    int length = chars.length;
    int index = numbers[0];

    while (index < length) {
      char c = chars[index];
      // The key repeats: with a 3-char key, char 4 uses keyChars[1] because 4 % 3 = 1; XORing
      // again with the same key gives back the input.
      sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
      keyIndex++;
      index++;
    }

    return String.valueOf(sb);
  }

  // Decrypts with a key taken from the digest of the given key text.
  private static String decrypt(String str, String str2) {
    try {
      byte[] keyBytes = MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8));
      SecretKeySpec key = new SecretKeySpec(keyBytes, "");
      Cipher cipher = Cipher.getInstance("");
      // numbers[4] is 2, the decrypt mode.
      cipher.init(numbers[4], key);
      String decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      return decrypted;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private static XMaterial material() {
    // Cell 0 caches the call site; a LinkageError from building it is cached too and rethrown by
    // get on every later call.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // The bootstrap receives a Lookup, a name and the ()XMaterial type, the same arguments the
        // JVM passes when linking a dynamic call.
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    try {
      CallSite site = (CallSite)linked.get();
      MethodHandle handle = site.getTarget();
      // The cast makes the call type exactly ()XMaterial, matching the target type that
      // Linkage.site checked.
      return (XMaterial)handle.invokeExact();
    } catch (Throwable t) {
      // Rethrows the caught throwable as it is.
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 caches the handle to this class's bootstrap method; reflective errors are mapped to
    // LinkageErrors by failure before being cached.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PrismarineShopBlock.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException err) {
        linked = Linkage.keep(1, null, Linkage.failure(err));
      } catch (LinkageError err) {
        linked = Linkage.keep(1, null, err);
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, ptypes);
  }

  private static MethodType materialType() {
    Class<?>[] ptypes = {};
    return MethodType.methodType(XMaterial.class, ptypes);
  }

  // Caches a linked value or the error raised while linking it.
  private static final class Linkage {
    /**
     * Slot 0 is the material call site; slot 1 is the bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet only fills an empty cell, so under a race every caller gets the first stored
      // entry.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        // A null result also fails this test.
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // The target must have exactly the requested type, which is arguments[2].
        if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Rejects a bootstrap that lacks a leading Lookup or takes fewer than two parameters; the
        // result is converted to the class in arguments[2].
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
        {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned directly; otherwise the exception type picks the error,
      // for example IllegalAccessException becomes IllegalAccessError, and the cause is set to the
      // original cause or the exception itself.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError)thrown.getCause();
      }

      LinkageError err = new IncompatibleClassChangeError(thrown.getMessage());

      if (thrown instanceof IllegalAccessException) {
        err = new IllegalAccessError(thrown.getMessage());
      }

      if (thrown instanceof NoSuchMethodException) {
        err = new NoSuchMethodError(thrown.getMessage());
      }

      if (thrown instanceof NoSuchFieldException) {
        err = new NoSuchFieldError(thrown.getMessage());
      }

      err.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());

      return err;
    }

    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      // T is inferred as unchecked, so any Throwable escapes undeclared; callers write throw
      // pass(t) for flow analysis, since it never returns.
      throw (T)t;
    }
  }
}
