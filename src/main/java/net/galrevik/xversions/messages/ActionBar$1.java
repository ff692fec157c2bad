package net.galrevik.xversions.messages;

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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Scheduled task that holds a callable, a player and a message. Each run asks the callable whether
 * to continue and, if it may, passes the player and message to a send step. Every field read and
 * call goes through a method-handle call site that is linked on first use and then kept in
 * Linkage.
 */
class ActionBar$1 extends BukkitRunnable {

   /**
    * Gets the callable through getCallableField, calls it through invokeCallable, casts the result
    * to Boolean and tests it with invokeBooleanCheck. A false result runs onSkip on this task and
    * returns without sending. An Exception thrown inside the try goes to logException, and the
    * send below still runs; a LinkageError is an Error, so it is not caught here.
    */
   public void run() {
      try {
         // If the callable returns something other than a Boolean, the cast throws
         // ClassCastException, which the catch below handles like any other Exception.
         if(!invokeBooleanCheck((Boolean)invokeCallable(getCallableField(this)))) {
            onSkip(this);
            return;
         }
      } catch (Exception e) {
         logException(e);
      }

      // Reached when the check passed or an exception was logged. The player and message are read
      // through their own call sites, not straight from the fields.
      sendMessage(getPlayer(this), getMessage(this));
   }

   /**
    * Set once by the constructor and read through getMessage.
    */
   public final String val$message;
   /**
    * Set once by the constructor and read through getCallableField before each send.
    */
   public final Callable val$callable;
   /**
    * Set once by the constructor and read through getPlayer.
    */
   public final Player val$player;

   /**
    * Filled by initStrings. A slot stays null if its decoder failed.
    */
   private static String[] strings;
   /**
    * Filled by initConstants. Used as array indexes, array sizes, expected lengths and the cipher
    * mode.
    */
   private static int[] ints;
   /**
    * Field types that field descriptors point to by index.
    */
   private static Class[] classTypes;
   /**
    * One entry per call site number. Each entry is read by llIlIlIlllIII.
    */
   private static String[] descriptors;

   static {
      // Order matters: initStrings reads ints for its indexes and cipher mode, and initDescriptors
      // reads both strings and ints. So initConstants has to run first.
      initConstants();
      initStrings();
      initDescriptors();
   }

   /**
    * Any change to a value here moves entries in strings, descriptors and classTypes, or changes
    * the lengths that llIlIlIlllIII compares against.
    */
   private static void initConstants() {
      ints = new int[10];
      ints[0] = (0x42 ^ 0x74) & ~(0x86 ^ 0xB0);
      ints[1] = " ".length();
      ints[2] = "   ".length();
      ints[3] = "  ".length();
      ints[4] = 0x5B ^ 0x5F;
      ints[5] = 0x20 ^ 0x25;
      ints[6] = (0x89 ^ 0x81) & ~(0x7 ^ 0x27 ^ 42 ^ 12);
      ints[7] = 0x3B ^ 0x3D;
      ints[8] = 0x5F ^ 0x34 ^ (0x56 ^ 0x3A);
      ints[9] = 0x54 ^ 0x47 ^ (0x6F ^ 0x75);
   }

   /**
    * Hashes the key text, keeps the first ints[6] bytes of the digest as a DES key, Base64-decodes
    * s and runs it through the cipher in mode ints[3]. The output is returned as UTF-8 text. Any
    * failure prints the stack trace and returns null, and the caller stores that null in its slot.
    */
   private static String decryptDes(String s, String mySecretKey) {
      try {
         byte[] digestOfPassword = MessageDigest.getInstance("").digest(
                 mySecretKey.getBytes(StandardCharsets.UTF_8));
         // DES needs a fixed key length, so the digest is cut to ints[6] bytes. Arrays.copyOf pads
         // with zero bytes if the digest is shorter.
         byte[] keyBytes = Arrays.copyOf(digestOfPassword, ints[6]);
         SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(ints[3], key);
         byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)));
         return new String(plainTextBytes, StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Base64-decodes s into UTF-8 text, then XORs each char with a key char, cycling through the
    * key.
    */
   private static String decryptXor(String s, String mySecretKey) {
      s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder stringBuilder = new StringBuilder();
      char[] myKey = mySecretKey.toCharArray();
      int i = ints[0];
      char[] charArray = s.toCharArray();

      // i and index start equal and advance together, so i modulo the key length picks the key
      // char. For example, with a three-char key, the char at index 4 uses key char 1.
      for (int length = charArray.length, index = ints[0]; index < length; i++, index++) {
         char encryponent = charArray[index];
         // An empty key makes the modulo divide by zero and throws ArithmeticException, which
         // nothing in this method catches. This happens only if the decoded text has at least one
         // char.
         stringBuilder.append((char) (encryponent ^ myKey[i % myKey.length]));
      }
      return String.valueOf(stringBuilder);
   }
   /**
    * The array is sized ints[9], and each slot is chosen through ints. A slot not assigned here
    * stays null, and so does a slot whose DES decoder failed.
    */
   private static void initStrings() {
      strings = new String[ints[9]];
      strings[ints[0]] = decryptDesRaw("", "");
      strings[ints[1]] =  decryptDesRaw("", "");
      strings[ints[3]] =  decryptDes("", "");
      strings[ints[2]] =  decryptDes("", "");
      strings[ints[4]] =  decryptDesRaw("", "");
      strings[ints[5]] =  decryptDesRaw("", "");
      strings[ints[7]] =  decryptDesRaw("", "");
      strings[ints[8]] =  decryptXor("", "");
      strings[ints[6]] =  decryptDes("", "");
   }

   /**
    * Works like decryptDes, but passes the whole digest as key bytes without trimming. The key and
    * cipher algorithm names are given here, not hard-coded as DES.
    */
   private static String decryptDesRaw(String s, String mySecretKey) {
      try {
         byte[] digestOfPassword = MessageDigest.getInstance("").digest(
                 mySecretKey.getBytes(StandardCharsets.UTF_8));
         SecretKeySpec key = new SecretKeySpec(digestOfPassword, "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(ints[3], key);
         byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)));
         return new String(plainTextBytes, StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }
   /**
    * Copies decoded strings into call site slots. llIlIlIlllIII later splits each slot into an
    * owner class, a member name, a kind marker and either a method descriptor or a classTypes
    * index.
    */
   private static void initDescriptors() {
      descriptors = new String[ints[6]];
      descriptors[ints[0]] = strings[ints[1]];
      descriptors[ints[7]] = strings[ints[3]];
      descriptors[ints[2]] = strings[ints[2]];
      descriptors[ints[3]] = strings[ints[4]];
      descriptors[ints[4]] = strings[ints[5]];
      descriptors[ints[5]] = strings[ints[7]];
      descriptors[ints[1]] = strings[ints[8]];
      descriptors[ints[8]] = strings[ints[6]];
      // Sized ints[2]. Field descriptors index into it to get the field's type.
      classTypes = new Class[ints[2]];
      classTypes[ints[0]] = Callable.class;
      classTypes[ints[3]] = String.class;
      classTypes[ints[1]] = Player.class;
   }

   // Resolves the member reference selected by the call site name into a method or field handle.
   private static CallSite llIlIlIlllIII(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
      CallSite callSite;
      try {
         // The call site name is parsed as an index into descriptors, and the entry is split on
         // the separator held in strings[ints[0]]. A name that is not a number throws
         // NumberFormatException, which the catch turns into a null result.
         String[] split = descriptors[Integer.parseInt(s)].split(strings[ints[0]]);
         Class classIn = Class.forName(split[ints[0]]);
         String name = split[ints[1]];
         MethodHandle methodHandle = null;
         // Only the length of the third part matters, not its content. A length up to ints[3]
         // means a method: exactly ints[3] is virtual and shorter is static. A longer part means a
         // field: ints[2] is an instance getter, ints[4] a static getter, ints[5] an instance
         // setter, and any other length a static setter.
         int length = split[ints[2]].length();
         if(length <= ints[3]) {
            // The descriptor is resolved with this class's loader, so the types it names resolve
            // as they do here.
            MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], ActionBar$1.class.getClassLoader());
            if(length == ints[3]) {
               methodHandle = lookup.findVirtual(classIn, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }
         } else {
            // For fields, the fourth part is an index into classTypes that gives the field's type.
            Class typeLookup = classTypes[Integer.parseInt(split[ints[3]])];
            if(length == ints[2]) {
               methodHandle = lookup.findGetter(classIn, name, typeLookup);
            } else if(length == ints[4]) {
               methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
            } else if(length == ints[5]) {
               methodHandle = lookup.findSetter(classIn, name, typeLookup);
            } else {
               methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
            }
         }

         // A ConstantCallSite target never changes, so callers can keep the site once it is
         // linked.
         callSite = new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         ex.printStackTrace();
         // A null result makes createCallSite fail its CallSite check. That failure is wrapped as
         // BootstrapMethodError, which the caller then stores permanently in its slot.
         return null;
      }

      return callSite;
   }

   public ActionBar$1(Callable callable, Player player, String message) {
      this.val$callable = callable;
      this.val$player = player;
      this.val$message = message;
   }

   /**
    * Uses slot 0. The first call links a site through the bootstrap handle with the name and a
    * (Boolean)boolean type, and stores either the site or the LinkageError. A stored error is
    * thrown again by get() on every later call. invokeExact needs exactly the type that
    * booleanCheckType builds.
    */
   private static boolean invokeBooleanCheck(Boolean value) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanCheckType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // Any Throwable from the target leaves unchanged through rethrow, checked ones included,
         // without being wrapped.
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Uses slot 1. It finds a static method of this class with the shape (Lookup, String,
    * MethodType)CallSite, which is the shape of llIlIlIlllIII. A ReflectiveOperationException is
    * turned into a LinkageError so that the same cache can hold it.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                    MethodHandles.lookup().findStatic(ActionBar$1.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.toLinkageError(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType booleanCheckType() {
      Class<?>[] parameters = {Boolean.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Uses slot 2, with type (Callable)Object. It is linked and cached the same way as
    * invokeBooleanCheck.
    */
   private static Object invokeCallable(Callable callable) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", callableType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(callable);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType callableType() {
      Class<?>[] parameters = {Callable.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Uses slot 3. It reads the callable from the given task, with type (ActionBar$1)Callable.
    */
   private static Callable getCallableField(ActionBar$1 runnable) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", callableFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (Callable) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType callableFieldType() {
      Class<?>[] parameters = {ActionBar$1.class};
      return MethodType.methodType(Callable.class, parameters);
   }

   /**
    * Uses slot 4. It is called with this task when the check returns false.
    */
   private static void onSkip(ActionBar$1 runnable) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", skipType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType skipType() {
      Class<?>[] parameters = {ActionBar$1.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Uses slot 5. It receives any Exception that run catches.
    */
   private static void logException(Exception exception) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(exception);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType exceptionType() {
      Class<?>[] parameters = {Exception.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Uses slot 6, with type (Player, String)void. This is the final step of run.
    */
   private static void sendMessage(Player player, String message) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(player, message);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType sendMessageType() {
      Class<?>[] parameters = {Player.class, String.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Uses slot 7. It reads the player from the given task.
    */
   private static Player getPlayer(ActionBar$1 runnable) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (Player) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType playerFieldType() {
      Class<?>[] parameters = {ActionBar$1.class};
      return MethodType.methodType(Player.class, parameters);
   }

   /**
    * Uses slot 8. It reads the message from the given task.
    */
   private static String getMessage(ActionBar$1 runnable) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", messageFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(runnable);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType messageFieldType() {
      Class<?>[] parameters = {ActionBar$1.class};
      return MethodType.methodType(String.class, parameters);
   }

   // Caches each linked call site, or the error raised while linking it, per slot.
   private static final class Linkage {

      /**
       * Nine slots, one for each helper, numbered 0 to 8. Slot 1 holds a MethodHandle, and the
       * others hold CallSites.
       */
      static final AtomicReferenceArray<Linkage> cells;
      final Object value;
      final LinkageError error;

      static {
         cells = new AtomicReferenceArray<>(9);
      }

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty slot. If two threads link the same slot at once,
       * the first stored entry wins and both threads get it back.
       */
      static Linkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      /**
       * A stored error is thrown on every call, so a site that failed to link never retries.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * args are the lookup, name and type. The result must be a CallSite whose target type equals
       * args[2] exactly, so the callers' invokeExact cannot fail on type. Errors pass through
       * unchanged, and anything else is wrapped in BootstrapMethodError.
       */
      static Object createCallSite(MethodHandle handle, Object... args) {
         try {
            Object obj = handle.invokeWithArguments(args);
            if (!(obj instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) obj).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return obj;
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      /**
       * Requires a handle with at least two parameters and Lookup first. It calls the handle and
       * passes the result through an identity handle for the class in args[2], which converts the
       * value to that type.
       */
      static Object createConstant(MethodHandle handle, Object... args) {
         try {
            if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      /**
       * A cause that is already a LinkageError is returned as is. Otherwise the matching Error is
       * chosen, with IncompatibleClassChangeError as the default; later checks replace earlier
       * ones. The new error's cause is the original cause, or the exception itself if it has none.
       */
      static LinkageError toLinkageError(ReflectiveOperationException ex) {
         if (ex.getCause() instanceof LinkageError) {
            return (LinkageError) ex.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
               error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
         }
      }

      /**
       * The unchecked cast to T lets a checked Throwable leave without being declared. The method
       * never returns; its return type only lets callers write throw.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
         throw (T) throwable;
      }
   }
}
