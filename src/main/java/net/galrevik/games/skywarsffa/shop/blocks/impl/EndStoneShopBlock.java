/*
 * Defines a shop block whose constructor hands ShopBlock a decrypted name, an XMaterial and two
 * fixed values. The static initializer builds three tables in a fixed order: numbers, then
 * decrypted strings, then the member-reference table, because each step reads the one before it.
 * material() gets its XMaterial through a call site made by this class's own bootstrap method.
 * That method parses a member reference from callSites and looks up the matching method or field
 * handle. Linkage caches the bootstrap handle and the call site, or the error raised while making
 * them, in two atomic cells, so linking happens at most once.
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

public class EndStoneShopBlock
  extends ShopBlock
{
  /**
   * Small integers used as indices, sizes and flags; initNumbers fills them as 0, 1, 3, 2, 4, 5,
   * 8, so numbers[3] is 2 and numbers[6] is 8.
   */
  private static int[] numbers;
  private static Class[] fieldTypes;
  private static String[] strings;
  private static String[] callSites;

  static {
    // initStrings reads numbers and initCallSites copies from strings, so running these in another
    // order would index a null array.
    initNumbers();
    initStrings();
    initCallSites();
  }

  public EndStoneShopBlock() {
    // With numbers[1] = 1 and numbers[0] = 0 this passes strings[0], the resolved material, true
    // and 0.
    super(strings[numbers[0]], material(), (numbers[1] != 0), numbers[0]);
  }

  // Decrypts with a key taken from the digest of the given key text.
  private static String decrypt(String str, String str2) {
    try {
      SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      // numbers[3] is 2, the value of Cipher.DECRYPT_MODE.
      cipher.init(numbers[3], key);
      byte[] decodedValue = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
      byte[] decryptedValue = cipher.doFinal(decodedValue);
      String decrypted = new String(decryptedValue, StandardCharsets.UTF_8);
      return decrypted;
    } catch (Exception e) {
      // A failure is printed and yields null, so the matching strings entry stays null instead of
      // class loading failing.
      e.printStackTrace();
      return null;
    }
  }

  private static void initCallSites() {
    // Single-entry tables: callSites[0] takes strings[2], the encoded member reference, and
    // fieldTypes[0] is XMaterial, the only type a field reference can name.
    callSites = new String[numbers[1]];
    callSites[numbers[0]] = strings[numbers[3]];
    fieldTypes = new Class[numbers[1]];
    fieldTypes[numbers[0]] = XMaterial.class;
  }

  private static void initStrings() {
    // strings[0] is the name for ShopBlock, strings[1] the separator that splits member
    // references, and strings[2] the reference itself.
    strings = new String[numbers[2]];
    strings[numbers[0]] = decryptDes("", "");
    strings[numbers[1]] = decrypt("", "");
    strings[numbers[3]] = decrypt("", "");
  }

  private static String decryptDes(String str, String str2) {
    try {
      byte[] hashInBytes = MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8));
      // DES takes an 8-byte key, so only the first numbers[6] = 8 bytes of the digest are kept.
      final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(hashInBytes, numbers[6]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(numbers[3], key);
      return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // Resolves an encoded member reference ("class", "name", kind, descriptor or type index) into a constant call site.
  private static CallSite lIIllIIIIIlll(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
    try {
      // After the split, names[0] is a class name, names[1] a member name, names[2] a string whose
      // length picks the kind, and names[3] a method descriptor or a fieldTypes index.
      String[] names = callSites[Integer.parseInt(index)].split(strings[numbers[1]]);

      Class<?> parent = Class.forName(names[numbers[0]]);
      String child = names[numbers[1]];

      MethodHandle handle = null;

      // A length of 1 or less means static method, 2 means virtual method, 3 means getter, 4
      // static getter, 5 setter, and anything longer static setter; a names[2] of length 4
      // therefore reaches findStaticGetter.
      int kind = names[numbers[2]].length();
      if (kind <= numbers[3]) {
        MethodType descriptor = MethodType.fromMethodDescriptorString(names[numbers[3]], EndStoneShopBlock.class.getClassLoader());

        if (kind == numbers[3]) {
          handle = lookup.findVirtual(parent, child, descriptor);
        } else {
          handle = lookup.findStatic(parent, child, descriptor);
        }
      } else {
        // Field kinds need names[3] to parse to a fieldTypes index, and with one entry only 0 is
        // in range.
        Class fieldType = fieldTypes[Integer.parseInt(names[numbers[3]])];

        if (kind == numbers[2]) {
          handle = lookup.findGetter(parent, child, fieldType);
        }
        else if (kind == numbers[4]) {
          handle = lookup.findStaticGetter(parent, child, fieldType);
        }
        else if (kind == numbers[5]) {
          handle = lookup.findSetter(parent, child, fieldType);
        } else {
          handle = lookup.findStaticSetter(parent, child, fieldType);
        }
      }
      return new ConstantCallSite(handle);
    } catch (Exception e) {
      // A lookup or parse failure returns null, which Linkage.site then rejects because null is
      // not a CallSite.
      e.printStackTrace();
      return null;
    }
  }

  private static void initNumbers() {
    numbers = new int[7];
    // 0xa7 ^ 0x8d and 0x65 ^ 0x4f are both 0x2a, so x & ~x gives 0.
    numbers[0] = (0xa7 ^ 0x8d) & ~(0x65 ^ 0x4f);
    numbers[1] = " ".length();
    numbers[2] = "   ".length();
    numbers[3] = "  ".length();
    // 2 ^ 6 is 4; the next line is 2 ^ 7, which is 5.
    numbers[4] = "  ".length() ^ (0x40 ^ 0x46);
    numbers[5] = "  ".length() ^ (0x34 ^ 0x33);
    numbers[6] = 0x78 ^ 0x70;
  }

  private static XMaterial material() {
    // Cell 0 holds the call site, built only while the cell is empty; a LinkageError is stored
    // too, so later calls rethrow it instead of retrying.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    try {
      CallSite site = (CallSite)linked.get();
      MethodHandle handle = site.getTarget();
      // invokeExact needs an exact type match, and the cast makes the call ()XMaterial, the type
      // Linkage.site already checked.
      return (XMaterial)handle.invokeExact();
    } catch (Throwable t) {
      // pass rethrows what get or invokeExact threw without wrapping it.
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 caches the handle to this class's static bootstrap method; reflective failures are
    // turned into LinkageErrors so they can be cached as well.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EndStoneShopBlock.class, "", bootstrapType()), null);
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
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // Only the first store into an empty cell succeeds, and every caller gets back that one
      // entry even under a race.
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
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // arguments[2] is the requested MethodType, and the target must match it exactly.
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
        // Needs a bootstrap whose first parameter is a Lookup and that takes at least two
        // parameters; its result goes through an identity handle of class arguments[2], which
        // converts it to that type.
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
      // A LinkageError cause is returned as it is; otherwise the exception type picks the error,
      // so a NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
      // exception, and IncompatibleClassChangeError is the fallback.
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
      // T is inferred as an unchecked type at each call, so even a checked Throwable leaves
      // undeclared; the return type only lets callers write throw pass(t).
      throw (T)t;
    }
  }
}
