/*
 * Registers a chat command under three aliases that takes a target name and message words, turns
 * the sender into an APIPlayer and hands a MessageAction on for delivery, plus a paged help
 * subcommand. Both handlers reach their targets only through private static helpers, each of
 * which, on first use, calls the bootstrap method through a MethodHandle to build a CallSite,
 * caches it or its linkage error in its own slot of Linkage.cells, and then calls the target with
 * invokeExact. The static initializer must run initInts, initStrings and initLinkNames in that
 * order, since each reads arrays the one before fills, and bootstrap reads linkNames and strings
 * to choose a class, member and handle kind.
 */
package net.galrevik.modules.message;

import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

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

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("msg|message|tell")
public class MessageCommand extends CoreCommand {

    @Description("Schicke eine Nachricht")
    @CommandCompletion("@displayedPlayers")
    @Default
    @Syntax("<Spieler> <Nachricht>")
    public void onMessage(CommandSender commandSender, String targetName, String[] message) {
        // getCloud and resolvePlayer each link their own cached call site on first use; the sender
        // is passed as Object to match the (CloudBasedCore, Object) type that playerLookupType
        // builds.
        APIPlayer apiPlayer = resolvePlayer(getCloud(), commandSender);
        // Any throwable from the linked target comes back out of sendMessage unchanged through
        // Linkage.pass.
        sendMessage(new MessageAction(apiPlayer, targetName, message));
    }

    @Override
    @HelpCommand
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    @Subcommand("help")
    public void onHelp(CommandHelp commandHelp) {
        // Help display goes through the call site cached in slot 4.
        showHelp(commandHelp);
    }

   
/**
 * Base64-decodes obj and runs it through a Cipher keyed by the digest of key's UTF-8 bytes,
 * returning the output as UTF-8 text; any exception is printed and turned into a null return.
 */
private static String decryptBlock(String obj, String key) {
   try {
      final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      final Cipher des = Cipher.getInstance("");
      des.init(ints[3], keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
   } catch (Exception e) {
      e.printStackTrace();
      return null;
   }
}

/**
 * Base64-decodes str, then XORs each char with a key char chosen by i modulo the key length, so
 * with a two-char key the key chars alternate. An empty key makes the modulo throw
 * ArithmeticException.
 */
private static String decryptXor(String str, String key) {
   str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
   final StringBuilder sb = new StringBuilder();
   int i = ints[0];
   final char[] charArray = key.toCharArray();
   final char[] charArray2;
   final int length = (charArray2 = str.toCharArray()).length;
   int j = ints[0];
   while (j < length) {
      final char c = charArray2[j];
      sb.append((char)(c ^ charArray[i % charArray.length]));
      ++i;
      ++j;
   }
   return String.valueOf(sb);
}

/**
 * Works like decryptBlock, but Arrays.copyOf cuts the digest to ints[6] bytes (or pads it with
 * zeros) to form a DES key; failures also yield null.
 */
private static String decryptDes(String obj, String key) {
   try {
      final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
      final Cipher des = Cipher.getInstance("DES");
      des.init(ints[3], keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
   } catch (Exception e) {
      e.printStackTrace();
      return null;
   }
}

 /**
  * Filled by initStrings; the entry at ints[0] is the separator that bootstrap splits link entries
  * on.
  */
 private static String[] strings;
   
   /**
    * Small constants used as array sizes, indexes, the cipher mode and handle-kind codes; every
    * other initializer reads them.
    */
   private static int[] ints;
   
   /**
    * Field types for getter and setter links, chosen by a number parsed from a link entry.
    */
   private static Class<?>[] classes;
   
   /**
    * One entry per call-site name; bootstrap parses the name as an index into this array.
    */
   private static String[] linkNames;
   
   /**
    * Must run first: initStrings and initLinkNames index with these values and would throw
    * NullPointerException before it.
    */
   private static void initInts() {
      (ints = new int[7])[0] = (0x98 ^ 0x8E) & ~(0xA5 ^ 0xB3);
      ints[1] = " ".length();
      ints[2] = "   ".length();
      ints[3] = "  ".length();
      ints[4] = (0xAB ^ 0xAF);
      ints[5] = (0x74 ^ 0x71);
      ints[6] = (57 + 95 - 83 + 78 ^ 135 + 137 - 187 + 70);
   }
   
   /**
    * A decoder that fails leaves null in its slot, which later surfaces when bootstrap splits or
    * parses that entry.
    */
   private static void initStrings() {
      (strings = new String[ints[5]])[ints[0]] = decryptDes("", "");
      strings[ints[1]] = decryptBlock("", "");
      strings[ints[3]] = decryptBlock("", "");
      strings[ints[2]] = decryptXor("", "");
      strings[ints[4]] = decryptDes("", "");
   }
   
   /**
    * Copies decoded strings into linkNames in a shuffled order, so a link index does not match the
    * strings index it came from.
    */
   private static void initLinkNames() {
      MessageCommand.linkNames = new String[ints[4]];
      MessageCommand.linkNames[ints[2]] = strings[ints[1]];
      MessageCommand.linkNames[ints[1]] = strings[ints[3]];
      MessageCommand.linkNames[ints[3]] = strings[ints[2]];
      MessageCommand.linkNames[ints[0]] = strings[ints[4]];
      MessageCommand.classes = (Class<?>[])new Class[ints[0]];
   }
   
   static {
      initInts();
      initStrings();
      initLinkNames();
   }
   
   // Resolves a method or field handle from the encoded link entry selected by the call site name
   private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The entry splits into the class name, the member name, a kind part whose length picks
         // the handle kind, and a descriptor or class index.
         String[] stringLink = MessageCommand.linkNames[Integer.parseInt(s)].split(MessageCommand.strings[ints[0]]);
         final Class<?> clazz = Class.forName(stringLink[ints[0]]);
         final String stringMember = stringLink[ints[1]];
         MethodHandle methodHandle = null;
         final int length = stringLink[ints[2]].length();
         // A kind length up to ints[3] means a method: equal gives findVirtual, shorter gives
         // findStatic, with the descriptor resolved in this class's loader.
         if (length <= ints[3]) {
            final MethodType accessType = MethodType.fromMethodDescriptorString(stringLink[ints[3]], MessageCommand.class.getClassLoader());
            if (length == ints[3]) {
               methodHandle = lookup.findVirtual(clazz, stringMember, accessType);
            } else {
               methodHandle = lookup.findStatic(clazz, stringMember, accessType);
            }
         } else {
            // Otherwise it is a field whose type comes from classes; lengths ints[2], ints[4] and
            // ints[5] pick getter, static getter and setter, and any other length a static setter.
            Class<?> type2 = MessageCommand.classes[Integer.parseInt(stringLink[ints[3]])];
            if (length == ints[2]) {
               methodHandle = lookup.findGetter(clazz, stringMember, type2);
            } else if (length == ints[4]) {
               methodHandle = lookup.findStaticGetter(clazz, stringMember, type2);
            } else if (length == ints[5]) {
               methodHandle = lookup.findSetter(clazz, stringMember, type2);
            } else {
               methodHandle = lookup.findStaticSetter(clazz, stringMember, type2);
            }
         }
         // A ConstantCallSite fixes the target, so later calls never link again.
         return new ConstantCallSite(methodHandle);
      } catch (Exception e) {
         // Returning null here makes Linkage.site throw ClassCastException, which it wraps in
         // BootstrapMethodError.
         e.printStackTrace();
         return null;
      }
   }

   private static APIPlayer resolvePlayer(CloudBasedCore cloud, Object sender) {
      Object value = null;
      // Slot 0 stays null until first linked; if two threads race, keep stores only the first
      // Linkage and both use it.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            value = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType());
            linked = Linkage.keep(0, value, null);
         } catch (LinkageError error) {
            // The failure is cached too, so every later call rethrows the same error without
            // trying again.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the exact (CloudBasedCore, Object)APIPlayer type, which the static
         // argument types and the APIPlayer cast supply.
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(cloud, sender);
      } catch (Throwable failure) {
         // pass rethrows the original throwable unchecked; the throw only satisfies the compiler.
         throw Linkage.pass(failure);
      }
   }

   /**
    * Caches a handle to this class's static bootstrap-shaped method in slot 1; reflective
    * exceptions are turned into LinkageErrors so they can be stored.
    */
   private static MethodHandle bootstrapHandle() {
      Object value = null;
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            value = MethodHandles.lookup().findStatic(MessageCommand.class, "", bootstrapType());
            linked = Linkage.keep(1, value, null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches bootstrap's (Lookup, String, MethodType)CallSite signature, which Linkage.site calls
    * with three arguments.
    */
   private static MethodType bootstrapType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameterTypes);
   }

   private static MethodType playerLookupType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{CloudBasedCore.class, Object.class};
      return MethodType.methodType(APIPlayer.class, parameterTypes);
   }

   /**
    * Slot 2 holds a call site with no parameters that returns the CloudBasedCore instance.
    */
   private static CloudBasedCore getCloud() {
      Object value = null;
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            value = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudType());
            linked = Linkage.keep(2, value, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable failure) {
         throw Linkage.pass(failure);
      }
   }

   private static MethodType cloudType() {
      Class[] parameterTypes;
      parameterTypes = new Class[0];
      return MethodType.methodType(CloudBasedCore.class, parameterTypes);
   }

   /**
    * Slot 3; the statement form of invokeExact matches the void return of sendType.
    */
   private static void sendMessage(MessageAction action) {
      Object value = null;
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            value = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType());
            linked = Linkage.keep(3, value, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable failure) {
         throw Linkage.pass(failure);
      }
   }

   private static MethodType sendType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{MessageAction.class};
      // Void.TYPE is the void return type, so the call site's type matches an invokeExact used as
      // a statement.
      return MethodType.methodType(Void.TYPE, parameterTypes);
   }

   /**
    * Slot 4, with the same linking and failure caching as the other helpers.
    */
   private static void showHelp(CommandHelp help) {
      Object value = null;
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            value = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType());
            linked = Linkage.keep(4, value, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(help);
      } catch (Throwable failure) {
         throw Linkage.pass(failure);
      }
   }

   private static MethodType helpType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{CommandHelp.class};
      return MethodType.methodType(Void.TYPE, parameterTypes);
   }

   // Caches each linked call site (or its linkage failure) once per slot
   private static final class Linkage {
      /**
       * Five slots, indexes 0 to 4, one per helper; a slot is written at most once.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);

      final Object value;
      final LinkageError error;

      /**
       * keep is called either with a value and null or with null and an error.
       */
      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet only replaces null, so the first writer wins and the stored cell, maybe
       * another thread's, is returned.
       */
      static Linkage keep(int idx, Object v, LinkageError e) {
         cells.compareAndSet(idx, null, new Linkage(v, e));
         return cells.get(idx);
      }

      /**
       * A cached error is thrown again on every call, never cleared.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Calls the bootstrap handle with (lookup, name, type) and accepts the result only if it is
       * a CallSite whose target type equals args[2]; Errors pass through, and other throwables are
       * wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle mh, Object... args) {
         try {
            Object cs = mh.invokeWithArguments(args);
            if (!(cs instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) cs).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return cs;
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Requires a handle whose first of at least two parameters is a Lookup, calls it, and passes
       * the result through identity for the class in args[2], which checks its type.
       */
      static Object constant(MethodHandle mh, Object... args) {
         try {
            if (mh.type().parameterCount() < 2
                  || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Turns a reflective exception into the matching LinkageError, returning a LinkageError
       * cause as it is; later instanceof checks override the IncompatibleClassChangeError default,
       * and the cause is set to the original cause or else the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) {
            error = new IllegalAccessError(e.getMessage());
         }
         if (e instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(e.getMessage());
         }
         if (e instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(e.getMessage());
         }
         error.initCause(e.getCause() == null ? e : e.getCause());
         return error;
      }

      /**
       * The cast to T is erased, so any throwable, checked or not, escapes without a declaration;
       * the return type lets callers write throw pass(...).
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
