/*
 * Implements a chat command whose default handler joins the sender's arguments and sends back a
 * message built from fixed text and the sender's name. Every text piece comes from a static table
 * filled at class load by decoding Base64 input with DES or a repeating-key XOR. Every library
 * call in the handler goes through a private wrapper that links a call site once and then invokes
 * its target exactly. The static block must fill the integer table first, since the string table,
 * the linkage table and the decoders all index it. Each wrapper keeps its linked call site, or the
 * error from linking, in its own cell of a shared atomic array, and the first stored result is
 * reused afterward.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Optional;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.command.CommandSender;

@CommandAlias("me")
public class MeCommand extends BaseCommand {

   /**
    * Index table read throughout the class: initIntConstants sets constants[i] to the value i for
    * every i from 0 to 10, so constants[k] can be read as k.
    */
   private static int[] constants = null;
   /**
    * Field types for getter and setter entries, selected in bootstrap by the number in the third
    * part of an entry.
    */
   private static Class[] classes = null;
   /**
    * Ten decoded text pieces. Slots 0 to 3 feed onDefault's messages, slot 4 is the separator
    * bootstrap splits entries on, and slots 5 to 9 are copied into linkageData.
    */
   private static String[] strings = null;
   /**
    * Five entries, addressed by the decimal index that bootstrap receives as its name argument.
    */
   private static String[] linkageData = null;

   static {
      // Order matters: the decoders and both later initializers index constants, and
      // initLinkageData copies slots that initStrings fills.
      initIntConstants();
      initStrings();
      initLinkageData();
   }

   private static String decryptDes(String obj, String key) {
      try {
         SecretKeySpec keySpec;
         // Hashes the key text and keeps the first constants[8] = 8 bytes, the key length DES
         // takes.
         keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(
                 key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
         Cipher des = Cipher.getInstance("DES");
         // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
         des.init(constants[2], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(
                 obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure, such as bad Base64 or bad padding, is printed and yields null, so
         // initStrings stores null in that slot and carries on.
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Same Base64-then-decrypt path as decryptDes, except that the whole digest becomes the key
    * with no truncation to eight bytes.
    */
   private static String decryptDesRaw(String obj, String key) {
      try {
         SecretKeySpec keySpec;
         keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(
                 key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher des = Cipher.getInstance("");
         des.init(constants[2], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(
                 obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   // Resolves a call site from an encoded "class, name, descriptor, kind" entry of linkageData
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String s,
                                     MethodType methodType) throws
           IllegalAccessException, NoSuchMethodException {
      try {
         // The name argument is a decimal index into linkageData, so "3" selects linkageData[3]; a
         // non-numeric or out-of-range name lands in the catch below.
         s = linkageData[Integer.parseInt(s)];
         // With constants[i] = i, part 0 is the owner class name, part 1 the member name, part 2 a
         // method descriptor or a classes index, and part 3 a marker whose length alone picks the
         // lookup.
         String[] split = s.split(strings[constants[4]]);
         Class<?> classIn = Class.forName(split[constants[0]]);
         String name = split[constants[1]];
         MethodHandle methodHandle = null;
         // Marker length 2 finds an instance method and 0 or 1 a static method. Length 3 gives an
         // instance getter, 4 a static getter, 5 an instance setter, and anything longer a static
         // setter.
         int length = split[constants[3]].length();
         if (length <= constants[2]) {
            MethodType
                    methodDesc =
                    MethodType.fromMethodDescriptorString(split[constants[2]], MeCommand.class.getClassLoader());
            if (length == constants[2]) {
               methodHandle = lookup.findVirtual(classIn, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }
         } else {
            Class
                    typeLookup =
                    classes[Integer.parseInt(split[constants[2]])];
            if (length == constants[3]) {
               methodHandle = lookup.findGetter(classIn, name, typeLookup);
            } else if (length == constants[4]) {
               methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
            } else if (length == constants[5]) {
               methodHandle = lookup.findSetter(classIn, name, typeLookup);
            } else {
               methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
            }
         }
         // ConstantCallSite fixes the target permanently, and the Linkage cells additionally cache
         // the site per wrapper.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         // On failure null is returned. Linkage.makeCallSite then rejects it as not a CallSite,
         // throwing a ClassCastException that it wraps in BootstrapMethodError.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * With no arguments the handler sends strings[0] alone. Otherwise it joins the arguments and
    * sends strings[2], the sender's name, strings[3] and the joined text, in that order, through
    * send2.
    */
   @Default
   public static void onDefault(CommandSender commandSender, @Optional String[] args) {
      if (args.length == constants[0]) {
         send(commandSender, strings[constants[0]]);
      } else {
         StringBuilder builder = new StringBuilder();
         String[] ss = args;
         int length = ss.length;
         for (int i = constants[0]; i < length; i++) {
            String s = ss[i];
            // The separator strings[1] is appended only when the linked (String)boolean check on
            // the builder's text so far returns false. The builder starts empty, so the first
            // argument is checked against empty text.
            if (!isEmpty(toStr(builder))) {
               append(builder, strings[constants[1]]);
            }
            append2(builder, s);
         }
         // Reads inside-out: a fresh builder gets strings[2], then the sender's name, then
         // strings[3], then the joined arguments. The final string goes out through send2, whose
         // cell is separate from send's.
         send2(commandSender, toStr2(append7(append6(append5(append4(new java.lang.StringBuilder(), strings[constants[2]]), getName(commandSender)), strings[constants[3]]), toStr3(builder))));
      }
   }

   /**
    * Copies strings[5] to strings[9] into five slots: slot 0 from strings[8], 1 from strings[9], 2
    * from strings[6], 3 from strings[5] and 4 from strings[7].
    */
   private static void initLinkageData() {
      MeCommand.linkageData = new String[constants[5]];
      MeCommand.linkageData[constants[3]] = strings[constants[5]];
      MeCommand.linkageData[constants[2]] = strings[constants[6]];
      MeCommand.linkageData[constants[4]] = strings[constants[7]];
      MeCommand.linkageData[constants[0]] = strings[constants[8]];
      MeCommand.linkageData[constants[1]] = strings[constants[9]];
      MeCommand.classes = new Class[constants[0]];
   }

   /**
    * Each slot uses one of three decoders. decryptDes and decryptDesRaw return null on failure,
    * while decryptXorRaw has no catch, so an exception there propagates out of static
    * initialization.
    */
   private static void initStrings() {
      MeCommand.strings = new String[constants[10]];
      MeCommand.strings[constants[0]] = decryptDes("", "");
      MeCommand.strings[constants[1]] = decryptDes("", "");
      MeCommand.strings[constants[2]] = decryptDesRaw("", "");
      MeCommand.strings[constants[3]] = decryptDesRaw("", "");
      MeCommand.strings[constants[4]] = decryptXorRaw("", "");
      MeCommand.strings[constants[5]] = decryptDesRaw("", "");
      MeCommand.strings[constants[6]] = decryptDes("", "");
      MeCommand.strings[constants[7]] = decryptXorRaw("", "");
      MeCommand.strings[constants[8]] = decryptXorRaw("", "");
      MeCommand.strings[constants[9]] = decryptXorRaw("", "");
   }

   private static void initIntConstants() {
      MeCommand.constants = new int[11];
      // 0x5e ^ 0x11 is 0x4f and so is 0x59 ^ 0x16, so x & ~x gives 0.
      MeCommand.constants[0] = (0x5e ^ 0x11) & ~(0x59 ^ 0x16);
      MeCommand.constants[1] = " ".length();
      MeCommand.constants[2] = "  ".length();
      MeCommand.constants[3] = 0x0e ^ 0x0d;
      MeCommand.constants[4] = 0xa7 ^ 0xa3;
      MeCommand.constants[5] = 0x30 ^ 0x35;
      MeCommand.constants[6] = 0xa9 ^ 0xaf;
      MeCommand.constants[7] = 0x23 ^ 0x24;
      // 0x3f ^ 0x16 = 0x29, ^ 0x28 = 0x01, ^ 9 = 8.
      MeCommand.constants[8] = 0x3f ^ 0x16 ^ 0x28 ^ 9;
      // + and - bind tighter than ^, so this is 147 ^ 154 = 9.
      MeCommand.constants[9] = 74 + 122 - 56 + 7 ^ 5 + 59 - -34 + 56;
      // 0x38 ^ 0x66 = 0x5e, ^ 0x4c = 0x12, ^ 0x18 = 0x0a = 10.
      MeCommand.constants[10] = 0x38 ^ 0x66 ^ 0x4c ^ 0x18;
   }

   /**
    * Base64-decodes the input to UTF-8 text, then XORs each character with the key characters in
    * turn, wrapping round the key. With a three-character key, the fifth character (i = 4) uses
    * keyChars[1].
    */
   private static String decryptXorRaw(String obj, String key) {
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int i = constants[0];
      for (char c : obj.toCharArray()) {
         sb.append((char) (c ^ keyChars[i % keyChars.length]));
         i++;
      }
      return String.valueOf(sb);
   }

   // Lazily linked call sites, one cell per site, holding either the result or the linkage error
   private static final class Linkage {
      /**
       * Fourteen cells, indexed 0 to 13: cell 1 holds the bootstrap handle and each other cell
       * belongs to one wrapper. A cell only ever changes from null to a Linkage.
       */
      static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage>
                      cells =
              new java.util.concurrent.atomic.AtomicReferenceArray<>(14);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Publishes only if the cell is still empty, then returns whatever the cell holds. When two
       * threads link the same site at once, both use the first stored result and the other is
       * discarded.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows the stored error on every call, so a failed link fails each later use the same
       * way instead of retrying.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * The arguments are lookup, name and type, in that order. Error subclasses pass through
       * unchanged, and any other throwable, including the two thrown here, is wrapped in
       * BootstrapMethodError.
       */
      static Object makeCallSite(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
         try {
            Object result = bootstrap.invokeWithArguments(arguments);
            if (!(result instanceof java.lang.invoke.CallSite)) {
               throw new ClassCastException();
            }
            // The wrappers call invokeExact, which needs the target type to equal the call's type.
            // Checking here turns a mismatch into a link error that is cached in the cell.
            if (!((java.lang.invoke.CallSite) result).getTarget().type()
                    .equals(arguments[2])) {
               throw new java.lang.invoke.WrongMethodTypeException();
            }
            return result;
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }

      /**
       * Converts a reflective lookup failure into a LinkageError. A cause that is already a
       * LinkageError is returned as is. Otherwise IllegalAccessException maps to
       * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
       * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         }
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
         // The new error's cause is the underlying cause when there is one, else the reflective
         // exception itself.
         error.initCause(cause.getCause() == null ? cause : cause.getCause());
         return error;
      }

      /**
       * The bootstrap must take at least two parameters with a Lookup first. Its result is passed
       * through an identity handle of the class in arguments[2], so a value of the wrong type
       * raises ClassCastException, which is wrapped in BootstrapMethodError.
       */
      static Object makeConstant(java.lang.invoke.MethodHandle bootstrap,
                                 Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                      .parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return java.lang.invoke.MethodHandles
                           .identity((Class<?>) arguments[2])
                           .invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }

      /**
       * Rethrows any throwable unchanged without declaring it: the cast to T is erased, so checked
       * exceptions from invokeExact escape as they are. Callers write throw pass(x) so the
       * compiler sees the path end, though nothing is ever returned.
       */
      static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
         throw (T) ex;
      }
   }

   private static void send(CommandSender arg0, String arg1) {
      // Cell 0. The site is linked with the (CommandSender, String) void type from sendType, then
      // its target is called exactly with both arguments.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage
                                             .makeCallSite(bootstrapHandle(),
                                                           MethodHandles
                                                                   .lookup(),
                                                           "",
                                                           sendType()), null);
         } catch (LinkageError linkageError) {
            // The link failure is cached as well, so get() rethrows it now and on every later
            // call.
            linked = Linkage.keep(0, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         (cs).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         // Exceptions from the target propagate unwrapped.
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.invoke.MethodHandle bootstrapHandle() {
      // Cell 1 holds a handle to a static method of this class with bootstrapType's signature;
      // every wrapper's first link goes through it.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                                  java.lang.invoke.MethodHandles.lookup()
                                          .findStatic(MeCommand.class,
                                                      "",
                                                      bootstrapType()), null);
         } catch (java.lang.ReflectiveOperationException error) {
            // Reflective failures become LinkageErrors through failure, so they are cached and
            // rethrown like the other link errors.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (java.lang.invoke.MethodHandle) linked.get();
   }

   private static java.lang.invoke.MethodType bootstrapType() {
      // Must match bootstrap's (Lookup, String, MethodType) CallSite signature exactly for
      // findStatic to succeed.
      Class[] pl = new Class[3];
      pl[0] = java.lang.invoke.MethodHandles.Lookup.class;
      pl[1] = java.lang.String.class;
      pl[2] = java.lang.invoke.MethodType.class;
      return java.lang.invoke.MethodType
                         .methodType(java.lang.invoke.CallSite.class, pl);
   }

   private static java.lang.invoke.MethodType sendType() {
      // Shared by send and send2, which still link in separate cells.
      Class[] pl = new Class[2];
      pl[0] = org.bukkit.command.CommandSender.class;
      pl[1] = java.lang.String.class;
      return java.lang.invoke.MethodType
                         .methodType(Void.TYPE, pl);
   }

   private static boolean isEmpty(java.lang.String arg0) {
      // Cell 2. The (boolean) cast sets the invokeExact call's return type, which must match the
      // (String)boolean site type or a WrongMethodTypeException follows.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage
                                             .makeCallSite(bootstrapHandle(),
                                                           MethodHandles
                                                                   .lookup(),
                                                           "",
                                                           isEmptyType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(2, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (boolean) (cs).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.invoke.MethodType isEmptyType() {
      Class[] pl = new Class[1];
      pl[0] = java.lang.String.class;
      return java.lang.invoke.MethodType.methodType(java.lang.Boolean.TYPE, pl);
   }

   private static String toStr(java.lang.StringBuilder arg0) {
      // Cell 3. Uses toStringType, which toStr2 and toStr3 share.
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage
                                             .makeCallSite(bootstrapHandle(),
                                                           MethodHandles
                                                                   .lookup(),
                                                           "",
                                                           toStringType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(3, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (java.lang.String) (cs).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.invoke.MethodType toStringType() {
      // Gives (StringBuilder)String for the three toStr wrappers.
      Class[] pl = new Class[1];
      pl[0] = java.lang.StringBuilder.class;
      return java.lang.invoke.MethodType
                         .methodType(java.lang.String.class, pl);
   }

   private static StringBuilder append(StringBuilder arg0, java.lang.String arg1) {
      // Cell 4. appendType is shared by append, append2 and append4 to append7, each with its own
      // cell.
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage
                                             .makeCallSite(bootstrapHandle(),
                                                           MethodHandles
                                                                   .lookup(),
                                                           "",
                                                           appendType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(4, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (StringBuilder) (cs).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.invoke.MethodType appendType() {
      // Gives (StringBuilder, String)StringBuilder, so the linked call returns a builder that
      // onDefault chains into the next call.
      Class[] pl = new Class[2];
      pl[0] = java.lang.StringBuilder.class;
      pl[1] = java.lang.String.class;
      return java.lang.invoke.MethodType
                         .methodType(java.lang.StringBuilder.class, pl);
   }

   private static StringBuilder append2(StringBuilder arg0, java.lang.String arg1) {
      // Cell 5, used in onDefault's loop for each argument.
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage
                                             .makeCallSite(bootstrapHandle(),
                                                           MethodHandles
                                                                   .lookup(),
                                                           "",
                                                           appendType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(5, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (StringBuilder) (cs).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static void send2(CommandSender arg0, String arg1) {
      // Cell 6, for the reply built from the joined arguments.
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage
                                             .makeCallSite(bootstrapHandle(),
                                                           MethodHandles
                                                                   .lookup(),
                                                           "",
                                                           sendType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(6, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         (cs).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.String toStr2(java.lang.StringBuilder arg0) {
      // Cell 7, turning the assembled reply builder into the text send2 receives.
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage
                                             .makeCallSite(bootstrapHandle(),
                                                           MethodHandles
                                                                   .lookup(),
                                                           "",
                                                           toStringType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(7, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (java.lang.String) (cs).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder append7(StringBuilder arg0, java.lang.String arg1) {
      // Cell 8, the last append in onDefault's chain, adding the joined arguments.
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage
                                             .makeCallSite(bootstrapHandle(),
                                                           MethodHandles
                                                                   .lookup(),
                                                           "",
                                                           appendType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(8, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (StringBuilder) (cs).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder append6(StringBuilder arg0, java.lang.String arg1) {
      // Cell 9, adding strings[3] after the sender's name.
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage
                                             .makeCallSite(bootstrapHandle(),
                                                           MethodHandles
                                                                   .lookup(),
                                                           "",
                                                           appendType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(9, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (StringBuilder) (cs).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder append5(StringBuilder arg0, java.lang.String arg1) {
      // Cell 10, adding the sender's name.
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage
                                              .makeCallSite(bootstrapHandle(),
                                                            MethodHandles
                                                                    .lookup(),
                                                            "",
                                                            appendType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(10, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (StringBuilder) (cs).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder append4(StringBuilder arg0, java.lang.String arg1) {
      // Cell 11, the first append in the chain, adding strings[2] to a fresh builder.
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage
                                              .makeCallSite(bootstrapHandle(),
                                                            MethodHandles
                                                                    .lookup(),
                                                            "",
                                                            appendType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(11, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (StringBuilder) (cs).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.String getName(org.bukkit.command.CommandSender arg0) {
      // Cell 12. The site has type (CommandSender)String from getNameType.
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage
                             .keep(12, Linkage
                                               .makeCallSite(bootstrapHandle(),
                                                             MethodHandles
                                                                     .lookup(),
                                                             "",
                                                             getNameType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(12, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (java.lang.String) (cs).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.invoke.MethodType getNameType() {
      // Gives (CommandSender)String; the String return must match the cast in getName.
      Class[] pl = new Class[1];
      pl[0] = org.bukkit.command.CommandSender.class;
      return java.lang.invoke.MethodType
                         .methodType(java.lang.String.class, pl);
   }

   private static java.lang.String toStr3(java.lang.StringBuilder arg0) {
      // Cell 13, turning the joined-arguments builder into the text appended last.
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage
                                              .makeCallSite(bootstrapHandle(),
                                                            MethodHandles
                                                                    .lookup(),
                                                            "",
                                                            toStringType()), null);
         } catch (LinkageError linkageError) {
            linked = Linkage.keep(13, null, linkageError);
         }
      }

      java.lang.invoke.CallSite
              cs = (java.lang.invoke.CallSite) linked.get();

      try {
         return (java.lang.String) (cs).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
}
