/*
 * Defines a slash command whose name and description are read from a static string table that is
 * decoded when the class loads. Its one subcommand, a ReportsClaimCommand bound to this command,
 * is added to the list through a method handle that is linked on first use instead of by a direct
 * call. The static initializer fills the number table first, then the strings (decoded with DES or
 * XOR), then the class and bootstrap tables, and every later step indexes the number table.
 * linkAdd links its target once through bootstrap, which reads an owner class, member name and
 * kind from a split bootstrap entry. The call site, or the error from linking it, is cached in a
 * Linkage cell.
 */
package net.galrevik.modules.discord.commands.impl.report;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;

public class ReportsCommand extends SlashCommand {
   /**
    * Index table read by every other method in place of literal constants: numbers[i] equals i for
    * i from 0 to 5, and numbers[6] is 8. It must be filled before anything else reads it.
    */
   private static int[] numbers;
   /**
    * Decoded texts: slot 0 is the command name, 1 the description, 2 the separator bootstrap
    * splits entries on, and 3 the single bootstrap entry.
    */
   private static String[] strings;
   /**
    * Field types that bootstrap looks up by the index in an entry's third part; created with
    * length numbers[0], which is 0.
    */
   private static Class[] classes;
   /**
    * Member descriptions for bootstrap, indexed by the call-site name parsed as an int; holds one
    * entry copied from strings[3].
    */
   private static String[] bootstrapArgs;

   @Override
   public boolean isEphemeral() {
      // numbers[0] is 0 and is never reassigned, so this always returns false.
      return numbers[0] != 0;
   }

   @Override
   public String getDescription() {
      return strings[numbers[1]];
   }

   @Override
   public void execute(User user, InteractionHook interactionHook, SlashCommandEvent slashCommandEvent) {
   }

   @Override
   public List<SlashSubCommand> initSlashSubCommands() {
      ArrayList<SlashSubCommand> arrayList = new ArrayList<SlashSubCommand>();
      // linkAdd's call site has type (List, Object) boolean, so the static types of these
      // arguments must keep matching that exact type.
      linkAdd(arrayList, new ReportsClaimCommand(this));
      return arrayList;
   }

   @Override
   public List<OptionData> initOptionData() {
      return new ArrayList<OptionData>();
   }

   @Override
   public List<String> initAliases() {
      return new ArrayList<String>();
   }

   @Override
   public String getName() {
      return strings[numbers[0]];
   }

   // DES with a key taken from the first bytes of the digest of the key string
   private static String decryptDes(String encoded, String key) {
      try {
         // numbers[6] is 8, which cuts the digest down to the 8 bytes a DES key takes.
         SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[6]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // numbers[2] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(numbers[2], secretKeySpec);
         // The input is Base64 text, and the decrypted bytes are read back as UTF-8.
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception exception) {
         // Any failure is printed and yields null, so the matching strings slot holds null and
         // getName or getDescription would return it.
         exception.printStackTrace();
         return null;
      }
   }

   static {
      // Order matters: every init step indexes numbers, and initBootstrapArgs copies strings[3],
      // so the strings must be decoded before it runs.
      initNumbers();
      initStrings();
      initClasses();
      initBootstrapArgs();
   }

   private static void initNumbers() {
      numbers = new int[7];
      numbers[0] = 0;
      numbers[1] = 1;
      numbers[2] = 2;
      numbers[3] = 3;
      numbers[4] = 4;
      numbers[5] = 5;
      numbers[6] = 8;
   }

   private static void initStrings() {
      // numbers[4] is 4, giving slots 0 to 3.
      strings = new String[numbers[4]];
      ReportsCommand.strings[numbers[0]] = decryptDes("", "");
      ReportsCommand.strings[numbers[1]] = decryptXor("", "");
      ReportsCommand.strings[numbers[2]] = decryptDes("", "");
      ReportsCommand.strings[numbers[3]] = decryptXor("", "");
   }

   // Base64-decodes, then XORs each char with the repeating key
   private static String decryptXor(String encoded, String key) {
      // The Base64 bytes are turned into UTF-8 text first, so the XOR works on chars, not on raw
      // bytes.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder stringBuilder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = 0;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index = numbers[0];
      while (index < length) {
         char c = chars[index];
         // The key repeats through keyIndex modulo its length; with a three-char key, the fourth
         // char (keyIndex 3) reuses key char 0.
         stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++index;
      }
      return String.valueOf(stringBuilder);
   }

   private static void initClasses() {
      classes = new Class[numbers[0]];
   }

   // Resolves the method or field handle described by a bootstrap entry
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
      try {
         // An entry holds, in order, the owner class, the member name, a descriptor or class
         // index, and a marker whose length alone selects the lookup kind.
         String separator = strings[numbers[2]];
         // The call-site name is the decimal index of the entry in bootstrapArgs.
         String entry = bootstrapArgs[Integer.parseInt(name)];
         String[] parts = entry.split(separator);
         Class owner = Class.forName(parts[numbers[0]]);
         String memberName = parts[numbers[1]];
         MethodHandle methodHandle = null;
         int kind = parts[numbers[3]].length();
         // A marker of length 2 means a virtual method and a shorter one a static method; both
         // read parts[2] as a method descriptor resolved with this class's loader.
         if (kind <= numbers[2]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[numbers[2]], ReportsCommand.class.getClassLoader());
            if (kind == numbers[2]) {
               methodHandle = lookup.findVirtual(owner, memberName, descriptor);
            } else {
               methodHandle = lookup.findStatic(owner, memberName, descriptor);
            }
         } else {
            // For fields, parts[2] is an index into classes instead. Marker length 3 picks an
            // instance getter, 4 a static getter, 5 an instance setter, and any longer marker a
            // static setter.
            Class fieldType = classes[Integer.parseInt(parts[numbers[2]])];
            if (kind == numbers[3]) {
               methodHandle = lookup.findGetter(owner, memberName, fieldType);
            } else if (kind == numbers[4]) {
               methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (kind == numbers[5]) {
               methodHandle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
        }
         // A ConstantCallSite fixes the target, so the resolved handle cannot be swapped later.
         return new ConstantCallSite(methodHandle);
      }
      catch (Exception exception) {
         // Failures are printed and turned into null; createCallSite then rejects the null as not
         // a CallSite and raises BootstrapMethodError.
         exception.printStackTrace();
         return null;
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to this class's static method with bootstrap's signature, or the
      // LinkageError from looking it up, so a failed lookup is rethrown on each call rather than
      // retried.
      Linkage linkage = Linkage.linkageCells.get(1);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ReportsCommand.class, "", ReportsCommand.bootstrapType()), null);
         }
         catch (ReflectiveOperationException reflectiveOperationException) {
            linkage = Linkage.keep(1, null, Linkage.toLinkageError(reflectiveOperationException));
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.keep(1, null, linkageError);
         }
      }
      return (MethodHandle)linkage.get();
   }

   private static MethodType bootstrapType() {
      // Mirrors bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
      Class<?>[] classArray = new Class<?>[3];
      classArray[0] = MethodHandles.Lookup.class;
      classArray[1] = String.class;
      classArray[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, classArray);
   }

   private static MethodType linkType() {
      // createCallSite requires the resolved target to have exactly this type, (List, Object)
      // boolean.
      Class<?>[] classArray = new Class<?>[2];
      classArray[0] = List.class;
      classArray[1] = Object.class;
      return MethodType.methodType(Boolean.TYPE, classArray);
   }

   private static boolean linkAdd(List list, Object object) {
      // Cell 0 holds the call site. The first caller links it, and a link failure is cached so
      // every later call throws the same error.
      Linkage linkage = Linkage.linkageCells.get(0);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(0, Linkage.createCallSite(ReportsCommand.bootstrapHandle(), MethodHandles.lookup(), "", ReportsCommand.linkType()), null);
         }
         catch (LinkageError linkageError) {
            linkage = Linkage.keep(0, null, linkageError);
         }
      }
      try {
         // invokeExact needs the static types here, (List, Object) returning boolean, to equal the
         // target type exactly, or it throws WrongMethodTypeException.
         return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(list, object);
      }
      catch (Throwable throwable) {
         // rethrow passes any Throwable on unchanged, checked ones included, without wrapping it.
         throw Linkage.rethrow(throwable);
      }
   }

   private static void initBootstrapArgs() {
      // numbers[1] is 1, so there is one entry, at index 0.
      bootstrapArgs = new String[numbers[1]];
      ReportsCommand.bootstrapArgs[numbers[0]] = ReportsCommand.strings[numbers[3]];
   }

   // Lazily linked call sites, cached per cell
   private static final class Linkage {
      final Object value;
      final LinkageError error;
      /**
       * Two cells: 0 for linkAdd's call site and 1 for the bootstrap handle.
       */
      static final AtomicReferenceArray<Linkage> linkageCells = new AtomicReferenceArray(2);

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Object createCallSite(MethodHandle methodHandle, Object ... arguments) {
         try {
            Object made;
            // The bootstrap result must be a CallSite, and its target type must equal
            // arguments[2], the requested MethodType.
            if (!((made = methodHandle.invokeWithArguments(arguments)) instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      static LinkageError toLinkageError(ReflectiveOperationException reflectiveOperationException) {
         LinkageError linkageError;
         // A LinkageError cause is returned as it is. Otherwise the exception's type picks the
         // matching error, with IncompatibleClassChangeError as the default; for example,
         // NoSuchMethodException becomes NoSuchMethodError.
         if (reflectiveOperationException.getCause() instanceof LinkageError) {
            return (LinkageError)reflectiveOperationException.getCause();
         }
         linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
         if (reflectiveOperationException instanceof IllegalAccessException) {
            linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
         }
         if (reflectiveOperationException instanceof NoSuchMethodException) {
            linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
         }
         if (reflectiveOperationException instanceof NoSuchFieldException) {
            linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
         }
         // The cause is kept, or the exception itself when it has none, so the original trace
         // stays reachable.
         linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
         return linkageError;
      }

      static Object createConstant(MethodHandle methodHandle, Object ... arguments) {
         try {
            // Only handles that take a Lookup first and have at least two parameters are accepted.
            // The result goes through identity of arguments[2], which casts it to that class.
            if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first Linkage stored in the cell. A thread that loses a race
         // gets the winner's Linkage back from get, not its own.
         linkageCells.compareAndSet(cell, null, new Linkage(value, error));
         return linkageCells.get(cell);
      }

      static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
         // The cast to T is unchecked and erased, so any Throwable, checked or not, leaves from
         // here; the RuntimeException return type only lets callers write throw.
         throw (T)throwable;
      }
   }
}
