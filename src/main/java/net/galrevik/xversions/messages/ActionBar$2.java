/*
 * A scheduled Bukkit task runs a check on each tick. It asks a condition Callable whether to keep
 * going and cancels itself when the answer is false. Otherwise it asks a message Callable for a
 * String and sends that String to a Player's action bar. Every step of run goes through a private
 * static helper that resolves its target once, through a reflective bootstrap that reads member
 * descriptions from decrypted string tables, and caches the resulting call site in a shared
 * ten-slot array. The static initializer fills the integer table first, then the strings, then the
 * descriptors, because each stage indexes into the one before it.
 */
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

class ActionBar$2 extends BukkitRunnable {
      /**
       * Member descriptions, indexed by the numeric call-site name that bootstrap parses;
       * initDescriptors fills them from strings.
       */
      private static String[] descriptors;
      /**
       * Decoded string table: slot 0 is the separator that bootstrap splits descriptors on, and
       * slots 1 to 8 are copied into descriptors.
       */
      private static String[] strings;
      /**
       * Small integer table used as array indexes and as the cipher mode, so it must be filled
       * before any other static step reads it.
       */
      private static int[] constants;
      /**
       * Condition supplier captured by the constructor; run expects it to return a Boolean.
       */
      public final Callable val$callable;
      public final Player val$player;
      /**
       * Message supplier; run casts its result to String before sending it.
       */
      public final Callable val$message;
      /**
       * Field types for getter and setter lookups, indexed by the numeric part of a field
       * descriptor: index 0 is Callable and index 1 is Player.
       */
      private static Class[] types;

/**
 * Fetches the condition through getCallable and callCondition, tests it through testCondition,
 * then either cancels or sends the message. Checked and runtime exceptions from any step go to
 * printError, while Errors such as a cached linkage failure propagate out of run.
 */
@Override
      public void run() {
         try {
            // Returning right after cancelling keeps a message from being sent on the tick that
            // ends the task.
            if (!testCondition((Boolean)callCondition(getCallable(this)))) {
               cancelSelf(this);
               return;
            }

            // The String cast is part of the call, so a message Callable that returns another type
            // fails here with ClassCastException, which the catch below hands to printError.
            sendActionBar(getPlayer(this), (String)callMessage(getMessage(this)));
         } catch (Exception exception) {
            // printError resolves through the same cache, so if its own linkage failed, it
            // rethrows that error out of run instead of reporting this exception.
            printError(exception);
         }

      }
      /**
       * Base64-decodes the input and decrypts it with DES. The key is the first eight bytes
       * (constants[6]) of a digest of the key string, since DES takes an eight-byte key. Any
       * failure prints the stack trace and yields null, which is stored in the string table as it
       * is.
       */
      private static String decryptDes(String data, String key) {
         try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Base64.Decoder decoder = Base64.getDecoder();
            Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(decoder.decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
         } catch (Exception exception) {
            exception.printStackTrace();
            return null;
         }
      }
      /**
       * Follows the same flow as decryptDes, but the whole digest becomes the key, so the key
       * length follows the digest length.
       */
      private static String decryptKeyed(String data, String key) {
         try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Base64.Decoder decoder = Base64.getDecoder();
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(decoder.decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
         } catch (Exception exception) {
            exception.printStackTrace();
            return null;
         }
      }
      /**
       * Base64-decodes the input into a UTF-8 string, then XORs each character with the key
       * repeated cyclically; for example, data characters a, b, c with key x, y use x, y, x. No
       * checked cipher calls are involved, so unlike the other two decoders this one lets
       * exceptions propagate.
       */
      private static String decryptXor(String data, String key) {
         data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
         StringBuilder builder = new StringBuilder();
         char[] keyChars = key.toCharArray();
         // keyIndex and index both start at constants[0], which is 0, and advance in lockstep.
         int keyIndex = constants[0];
         char[] dataChars = data.toCharArray();
         int length = dataChars.length;
         int index = constants[0];
         while (index < length) {
            char c = dataChars[index];
            // each character is XORed with the repeating key
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
         }
         return String.valueOf(builder);
      }
    /**
     * Holds one cached resolution result per call site: either a value (a call site or a method
     * handle) or the LinkageError that resolving it raised.
     */
    private static final class Linkage {
      /**
       * Slot 1 holds the bootstrap method handle; slots 0 and 2 to 9 hold the call sites of the
       * helpers, one slot per helper.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
      }

      /**
       * compareAndSet keeps only the first result stored for a slot; a thread that loses the race
       * gets the winner's entry back from the get, so all callers share one resolution.
       */
      static Linkage keep(int slot, Object value, LinkageError error) {
        cells.compareAndSet(slot, null, new Linkage(value, error));
        return cells.get(slot);
      }

      /**
       * Rethrows the cached error on every call, so a slot that failed to link is never retried.
       */
      Object get() {
        if (error != null) {
          throw error;
        }
        return value;
      }

      /**
       * Runs a bootstrap with (lookup, name, type) arguments and checks the result; args[2] is the
       * expected MethodType, so a site whose target type differs is rejected.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
        try {
          Object cs = bootstrap.invokeWithArguments(args);
          // This ClassCastException and the WrongMethodTypeException below are caught and wrapped
          // in BootstrapMethodError, so a bootstrap that returned null reaches callers as a
          // LinkageError, which they cache.
          if (!(cs instanceof CallSite)) {
            throw new ClassCastException();
          }
          if (!((CallSite) cs).getTarget().type().equals(args[2])) {
            throw new WrongMethodTypeException();
          }
          return cs;
        } catch (Error e) {
          throw e;
        } catch (Throwable e) {
          throw new BootstrapMethodError(e);
        }
      }

      /**
       * Resolves a constant through a bootstrap that must take at least two parameters with a
       * Lookup first; passing the result through identity on args[2] casts it to the requested
       * class and fails on a mismatch.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
        try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
            throw new BootstrapMethodError();
          }
          return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
        } catch (Error e) {
          throw e;
        } catch (Throwable e) {
          throw new BootstrapMethodError(e);
        }
      }

      /**
       * Maps a reflective lookup failure to a matching LinkageError. A LinkageError cause is
       * returned as it is. Otherwise IllegalAccessException, NoSuchMethodException and
       * NoSuchFieldException each get their own Error type, and anything else becomes
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException exception) {
        if (exception.getCause() instanceof LinkageError) {
          return (LinkageError) exception.getCause();
        }
        LinkageError linkage = new IncompatibleClassChangeError(exception.getMessage());
        if (exception instanceof IllegalAccessException) {
          linkage = new IllegalAccessError(exception.getMessage());
        }
        if (exception instanceof NoSuchMethodException) {
          linkage = new NoSuchMethodError(exception.getMessage());
        }
        if (exception instanceof NoSuchFieldException) {
          linkage = new NoSuchFieldError(exception.getMessage());
        }
        // The new error's cause is the underlying cause when there is one, else the reflective
        // exception itself.
        linkage.initCause(exception.getCause() == null ? exception : exception.getCause());
        return linkage;
      }

      /**
       * Rethrows any Throwable, checked ones included, without declaring it, because the cast to T
       * is erased. The RuntimeException return type only lets callers write throw pass(...);
       * nothing is ever returned.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
        throw (T) exception;
      }
    }

    static {
      // Order matters: initStrings reads constants, and initDescriptors reads strings.
      initConstants();
      initStrings();
      initDescriptors();
    }

    /**
     * Stores the three captured values without null checks, so a null Callable fails only when run
     * invokes it.
     */
    public ActionBar$2(Callable callable, Player player, Callable message) {
         this.val$callable = callable;
         this.val$player = player;
         this.val$message = message;
      }

      private static void initConstants() {
         constants = new int[10];
         constants[0] = 0;
         constants[1] = 1;
         constants[2] = 3;
         constants[3] = 2;
         constants[4] = 4;
         constants[5] = 5;
         constants[6] = 8;
         constants[7] = 6;
         constants[8] = 7;
         constants[9] = 9;
      }

      /**
       * Fills all nine slots, 0 through 8, through the permuted constants indexes; for example,
       * constants[7] is 6 and constants[6] is 8.
       */
      private static void initStrings() {
         strings = new String[constants[9]];
         strings[constants[0]] = decryptDes("", "");
         strings[constants[1]] = decryptXor("", "");
         strings[constants[3]] = decryptXor("", "");
         strings[constants[2]] = decryptXor("", "");
         strings[constants[4]] = decryptKeyed("", "");
         strings[constants[5]] = decryptDes("", "");
         strings[constants[7]] = decryptDes("", "");
         strings[constants[8]] = decryptKeyed("", "");
         strings[constants[6]] = decryptDes("", "");
      }

      /**
       * Fills descriptors indexes 0 to 7, each copied from one of strings slots 1 to 8 in a
       * shuffled order; for example, descriptors[constants[5]], which is index 5, takes
       * strings[1].
       */
      private static void initDescriptors() {
         descriptors = new String[constants[6]];
         descriptors[constants[5]] = strings[constants[1]];
         descriptors[constants[3]] = strings[constants[3]];
         descriptors[constants[1]] = strings[constants[2]];
         descriptors[constants[0]] = strings[constants[4]];
         descriptors[constants[4]] = strings[constants[5]];
         descriptors[constants[7]] = strings[constants[7]];
         descriptors[constants[2]] = strings[constants[8]];
         descriptors[constants[8]] = strings[constants[6]];
         types = new Class[constants[3]];
         types[constants[1]] = Player.class;
         types[constants[0]] = Callable.class;
      }

      // Descriptor parts: owner class, member name, method descriptor or type index, and a kind marker whose length selects the lookup.
      private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
         // A malformed descriptor or any failed lookup prints a stack trace and returns null,
         // which Linkage.site then turns into a BootstrapMethodError.
         try {
            // The call-site name is the decimal index into descriptors.
            String[] parts = descriptors[Integer.parseInt(name)].split(strings[constants[0]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String memberName = parts[constants[1]];
            MethodHandle handle = null;
            // The length of the kind marker picks the lookup: 2 is a virtual method, 0 or 1 a
            // static method, 3 a getter, 4 a static getter, 5 a setter, and anything longer a
            // static setter.
            int kind = parts[constants[2]].length();
            if (kind <= constants[3]) {
               // Here parts[2] is a method descriptor, resolved against this class's loader.
               MethodType methodType = MethodType.fromMethodDescriptorString(parts[constants[3]], ActionBar$2.class.getClassLoader());
               if (kind == constants[3]) {
                  handle = lookup.findVirtual(owner, memberName, methodType);
               } else {
                  handle = lookup.findStatic(owner, memberName, methodType);
               }
            } else {
               // For fields, parts[2] is instead a decimal index into types.
               Class fieldType = types[Integer.parseInt(parts[constants[3]])];
               if (kind == constants[2]) {
                  handle = lookup.findGetter(owner, memberName, fieldType);
               } else if (kind == constants[4]) {
                  handle = lookup.findStaticGetter(owner, memberName, fieldType);
               } else if (kind == constants[5]) {
                  handle = lookup.findSetter(owner, memberName, fieldType);
               } else {
                  handle = lookup.findStaticSetter(owner, memberName, fieldType);
               }
            }
            return new ConstantCallSite(handle);
         } catch (Exception exception) {
            exception.printStackTrace();
            return null;
         }
      }

      /**
       * Like every helper below, reads its slot first and links only when the slot is empty;
       * several threads may link at once, but keep publishes only the first result.
       */
      private static boolean testCondition(Boolean value) {
         Linkage linked = Linkage.cells.get(0);
         if (linked == null) {
            try {
               linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", testConditionType()), null);
            } catch (LinkageError error) {
               linked = Linkage.keep(0, null, error);
            }
         }
         try {
            // invokeExact needs the static type of the call to match the site type exactly, so the
            // boolean cast and the Boolean argument must stay in step with testConditionType.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
         } catch (Throwable thrown) {
            // Throwables from the target are rethrown unchanged.
            throw Linkage.pass(thrown);
         }
      }

      /**
       * Resolves this class's bootstrap method once and caches it in slot 1; Linkage.failure
       * converts a reflective failure so it can be stored like any other LinkageError.
       */
      private static MethodHandle bootstrapHandle() {
         Linkage linked = Linkage.cells.get(1);
         if (linked == null) {
            try {
               linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ActionBar$2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
               linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
               linked = Linkage.keep(1, null, error);
            }
         }
         return (MethodHandle) linked.get();
      }

      /**
       * Mirrors the bootstrap signature, (Lookup, String, MethodType) returning CallSite; changing
       * either side alone makes the lookup fail.
       */
      private static MethodType bootstrapType() {
         Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
         return MethodType.methodType(CallSite.class, parameters);
      }

      /**
       * Must equal the static type of the invokeExact call in testCondition.
       */
      private static MethodType testConditionType() {
         Class<?>[] parameters = new Class[]{Boolean.class};
         return MethodType.methodType(Boolean.TYPE, parameters);
      }

      /**
       * Shares callType with callMessage but links its own slot, 2, so the two calls keep separate
       * call sites.
       */
      private static Object callCondition(Callable callable) {
         Linkage linked = Linkage.cells.get(2);
         if (linked == null) {
            try {
               linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType()), null);
            } catch (LinkageError error) {
               linked = Linkage.keep(2, null, error);
            }
         }
         try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(callable);
         } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
         }
      }

      private static MethodType callType() {
         Class<?>[] parameters = new Class[]{Callable.class};
         return MethodType.methodType(Object.class, parameters);
      }

      /**
       * Reads the condition supplier from a task in slot 3; getMessage uses the same type with
       * slot 8.
       */
      private static Callable getCallable(ActionBar$2 task) {
         Linkage linked = Linkage.cells.get(3);
         if (linked == null) {
            try {
               linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCallableType()), null);
            } catch (LinkageError error) {
               linked = Linkage.keep(3, null, error);
            }
         }
         try {
            return (Callable) ((CallSite) linked.get()).getTarget().invokeExact(task);
         } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
         }
      }

      private static MethodType getCallableType() {
         Class<?>[] parameters = new Class[]{ActionBar$2.class};
         return MethodType.methodType(Callable.class, parameters);
      }

      /**
       * The target is resolved with a void result type, matching an invokeExact whose result is
       * discarded.
       */
      private static void cancelSelf(ActionBar$2 task) {
         Linkage linked = Linkage.cells.get(4);
         if (linked == null) {
            try {
               linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cancelSelfType()), null);
            } catch (LinkageError error) {
               linked = Linkage.keep(4, null, error);
            }
         }
         try {
            ((CallSite) linked.get()).getTarget().invokeExact(task);
         } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
         }
      }

      private static MethodType cancelSelfType() {
         Class<?>[] parameters = new Class[]{ActionBar$2.class};
         return MethodType.methodType(Void.TYPE, parameters);
      }

      /**
       * Uses slot 5, and is the only helper whose target takes two arguments, a Player and a
       * String.
       */
      private static void sendActionBar(Player player, String message) {
         Linkage linked = Linkage.cells.get(5);
         if (linked == null) {
            try {
               linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendActionBarType()), null);
            } catch (LinkageError error) {
               linked = Linkage.keep(5, null, error);
            }
         }
         try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
         } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
         }
      }

      private static MethodType sendActionBarType() {
         Class<?>[] parameters = new Class[]{Player.class, String.class};
         return MethodType.methodType(Void.TYPE, parameters);
      }

      /**
       * Uses slot 6; the Player cast must stay, to match getPlayerType for invokeExact.
       */
      private static Player getPlayer(ActionBar$2 task) {
         Linkage linked = Linkage.cells.get(6);
         if (linked == null) {
            try {
               linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
               linked = Linkage.keep(6, null, error);
            }
         }
         try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(task);
         } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
         }
      }

      private static MethodType getPlayerType() {
         Class<?>[] parameters = new Class[]{ActionBar$2.class};
         return MethodType.methodType(Player.class, parameters);
      }

      private static Object callMessage(Callable callable) {
         Linkage linked = Linkage.cells.get(7);
         if (linked == null) {
            try {
               linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType()), null);
            } catch (LinkageError error) {
               linked = Linkage.keep(7, null, error);
            }
         }
         try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(callable);
         } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
         }
      }

      private static Callable getMessage(ActionBar$2 task) {
         Linkage linked = Linkage.cells.get(8);
         if (linked == null) {
            try {
               linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCallableType()), null);
            } catch (LinkageError error) {
               linked = Linkage.keep(8, null, error);
            }
         }
         try {
            return (Callable) ((CallSite) linked.get()).getTarget().invokeExact(task);
         } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
         }
      }

      /**
       * Uses slot 9 and is called only from run's catch, so a failure to link it escapes run as a
       * LinkageError.
       */
      private static void printError(Exception exception) {
         Linkage linked = Linkage.cells.get(9);
         if (linked == null) {
            try {
               linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printErrorType()), null);
            } catch (LinkageError error) {
               linked = Linkage.keep(9, null, error);
            }
         }
         try {
            ((CallSite) linked.get()).getTarget().invokeExact(exception);
         } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
         }
      }

      private static MethodType printErrorType() {
         Class<?>[] parameters = new Class[]{Exception.class};
         return MethodType.methodType(Void.TYPE, parameters);
      }
}
