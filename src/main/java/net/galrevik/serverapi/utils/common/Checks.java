package net.galrevik.serverapi.utils.common;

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
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bson.Document;

public class Checks {
   private static String[] siteSpecs;
   private static String[] strings;
   private static int[] intConstants;
   private static Class[] classConstants;

   static {
      initIntConstants();
      initStrings();
      initSiteSpecs();
   }

   // Resolves a call site from its spec: owner class, member name, a kind marker
   // (its length selects the lookup) and either a method descriptor or a class index.
   private static CallSite bootstrap(
      MethodHandles.Lookup lookup, String indy, MethodType mt
   ) throws NoSuchMethodException, IllegalAccessException {
      try {
         String[] specs = siteSpecs[Integer.parseInt(indy)].split(strings[intConstants[0]]);
         Class<?> cls = Class.forName(specs[intConstants[0]]);
         String methodName = specs[intConstants[1]];
         MethodHandle target = null;
         int kind = specs[intConstants[2]].length();
         if (kind <= intConstants[3]) {
            MethodType linkageType = MethodType.fromMethodDescriptorString(specs[intConstants[3]], Checks.class.getClassLoader());
            if (kind == intConstants[3]) {
               target = lookup.findVirtual(cls, methodName, linkageType);
            } else {
               target = lookup.findStatic(cls, methodName, linkageType);
            }
         } else {
            Class<?> type = classConstants[Integer.parseInt(specs[intConstants[3]])];
            if (kind == intConstants[2]) {
               target = lookup.findGetter(cls, methodName, type);
            } else if (kind == intConstants[4]) {
               target = lookup.findStaticGetter(cls, methodName, type);
            } else if (kind == intConstants[5]) {
               target = lookup.findSetter(cls, methodName, type);
            } else {
               target = lookup.findStaticSetter(cls, methodName, type);
            }
         }
         return new ConstantCallSite(target);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static void initStrings() {
      strings = new String[intConstants[5]];
      strings[intConstants[0]] = decryptDes("", "");
      strings[intConstants[1]] = decryptDes("", "");
      strings[intConstants[3]] = decryptBlowfish("cSWLwM+Efmp6OJ+SetXeMSet/IKGgT0OsNuWkM5bUBfAtbA5olIpYAVFUNqnaHGew7XvaTrGU1I=", "atfeV");
      strings[intConstants[2]] = decryptDes("", "");
      strings[intConstants[4]] = decryptDes("", "");
   }

   public static void notNull(Object argument, String message) {
      if (argument == null) {
         throw new NullPointerException(message);
      }
   }

   public static void contains(Collection<?> collection, String key, String message) {
      if (collectionContainsSite(collection, key)) {
         throw new IllegalArgumentException(message);
      }
   }

   private static void initIntConstants() {
      intConstants = new int[7];
      intConstants[0] = 0x6E ^ 0x7F & ~(0x43 ^ 0x52);
      intConstants[1] = " ".length();
      intConstants[2] = "   ".length();
      intConstants[3] = "  ".length();
      intConstants[4] = 0x1C ^ 0x43 ^ 0x4F ^ 0x14;
      intConstants[5] = 0xA2 ^ 0xA7;
      intConstants[6] = 0x79 ^ 0x71;
   }

   public static void notEmpty(Document document, String message) {
      if (documentEmptySite(document)) {
         throw new IllegalArgumentException(message);
      }
   }

   private static void initSiteSpecs() {
      siteSpecs = new String[4];
      siteSpecs[intConstants[0]] = strings[intConstants[1]];
      siteSpecs[intConstants[2]] = strings[intConstants[3]];
      siteSpecs[intConstants[1]] = strings[intConstants[2]];
      siteSpecs[intConstants[3]] = strings[intConstants[4]];
      classConstants = new Class[intConstants[0]];
   }

   private static String decryptDes(String encrypted, String key) {
      try {
         SecretKeySpec secretKeySpec = new SecretKeySpec(
            Arrays.copyOf(
               MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)),
               intConstants[6]
            ),
            "DES"
         );
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(intConstants[3], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static String decryptBlowfish(String encrypted, String key) {
      try {
         SecretKeySpec secretKeySpec = new SecretKeySpec(
            MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish"
         );
         Cipher cipher = Cipher.getInstance("Blowfish");
         cipher.init(intConstants[3], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   public static void notEmpty(Collection<?> value, String message) {
      if (collectionEmptySite(value)) {
         throw new IllegalArgumentException(message);
      }
   }

   public static void contains(Document document, String key, String message) {
      if (documentContainsSite(document, key)) {
         throw new IllegalArgumentException(message);
      }
   }

   private static boolean collectionContainsSite(Collection collection, Object element) {
      Checks.Linkage linked = Checks.Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Checks.Linkage.keep(
               0, Checks.Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "2", collectionContainsType()), null
            );
         } catch (LinkageError error) {
            linked = Checks.Linkage.keep(0, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(collection, element);
      } catch (Throwable thrown) {
         throw Checks.Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      Checks.Linkage linked = Checks.Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Checks.Linkage.keep(
               1, MethodHandles.lookup().findStatic(Checks.class, "bootstrap", bootstrapType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = Checks.Linkage.keep(1, null, Checks.Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Checks.Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] typeParameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, typeParameters);
   }

   private static MethodType collectionContainsType() {
      Class[] typeParameters = new Class[]{Collection.class, Object.class};
      return MethodType.methodType(boolean.class, typeParameters);
   }

   private static boolean documentEmptySite(Document document) {
      Checks.Linkage linked = Checks.Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Checks.Linkage.keep(
               2, Checks.Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "1", documentEmptyType()), null
            );
         } catch (LinkageError error) {
            linked = Checks.Linkage.keep(2, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(document);
      } catch (Throwable thrown) {
         throw Checks.Linkage.pass(thrown);
      }
   }

   private static MethodType documentEmptyType() {
      Class[] typeParameters = new Class[]{Document.class};
      return MethodType.methodType(boolean.class, typeParameters);
   }

   private static boolean collectionEmptySite(Collection collection) {
      Checks.Linkage linked = Checks.Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Checks.Linkage.keep(
               3, Checks.Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "0", collectionEmptyType()), null
            );
         } catch (LinkageError error) {
            linked = Checks.Linkage.keep(3, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(collection);
      } catch (Throwable thrown) {
         throw Checks.Linkage.pass(thrown);
      }
   }

   private static MethodType collectionEmptyType() {
      Class[] typeParameters = new Class[]{Collection.class};
      return MethodType.methodType(boolean.class, typeParameters);
   }

   private static boolean documentContainsSite(Document document, Object key) {
      Checks.Linkage linked = Checks.Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Checks.Linkage.keep(
               4, Checks.Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "3", documentContainsType()), null
            );
         } catch (LinkageError error) {
            linked = Checks.Linkage.keep(4, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(document, key);
      } catch (Throwable thrown) {
         throw Checks.Linkage.pass(thrown);
      }
   }

   private static MethodType documentContainsType() {
      Class[] typeParameters = new Class[]{Document.class, Object.class};
      return MethodType.methodType(boolean.class, typeParameters);
   }

   // Lazily linked call sites and handles, cached per cell together with any linkage failure.
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object linkSite(MethodHandle handle, Object... operands) {
         try {
            Object res = handle.invokeWithArguments(operands);
            if (!(res instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)res).getTarget().type().equals(operands[2])) {
               throw new WrongMethodTypeException();
            } else {
               return res;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bsm, Object... operands) {
         try {
            if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)operands[2]).invoke(bsm.invokeWithArguments(operands));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         } else {
            LinkageError res = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               res = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               res = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               res = new NoSuchFieldError(e.getMessage());
            }

            res.initCause(e.getCause() == null ? e : e.getCause());
            return res;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T)t;
      }
   }
}
