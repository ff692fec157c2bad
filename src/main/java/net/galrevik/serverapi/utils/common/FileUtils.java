/*
 * Supplies file and image helpers for the server API: a data folder, per-module folders, fetching
 * images from URLs, saving them to disk and copying files. Every public helper relies on private
 * shims, each of which lazily links a target through this class's bootstrap method, caches the
 * result in a slot of Linkage.cells and calls it with invokeExact. The bootstrap reads member
 * references from linkNames. The static initializer builds linkNames from strings, and strings
 * from the ints table, so those three steps must finish before any helper runs. The URL image
 * helpers can run as tasks handed to the core and report results through callbacks.
 */
package net.galrevik.serverapi.utils.common;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.Module;
import net.galrevik.serverapi.CloudBasedCore;

@SuppressWarnings({"rawtypes", "unused","unchecked"})
public class FileUtils {
    // Field types used when bootstrap links a getter or setter, indexed by the number in the third
    // part of a link entry; allocated in initLinkNames with ints[0] slots.
    private static Class[] linkedClasses;


    // Decoded constants: the data folder path, the image format name, the separator for link
    // entries, and the raw link entries copied into linkNames; sized ints[15] and filled in
    // initStrings.
    private static String[] strings;
    // Small integer table used as array indexes, array sizes, the cipher mode and the lengths that
    // pick a member kind in bootstrap; every other static step reads it, so it is filled first.
    private static int[] ints;

    // Fills ints; entries 1 to 3 come from the lengths of one-, two- and three-space literals, so
    // they equal 1, 2 and 3.
    private static void initInts() {
        ints = new int[16];
        ints[0] = (0x5b ^ 0x5d ^ (0x40 ^ 0x10)) & (147 + 2 - 107 + 158 ^ 126 + 151 - 220 + 101 ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x31 ^ 0x35;
        ints[5] = 0xd ^ 8;
        ints[6] = 155 + 4 - 21 + 24 ^ 106 + 92 - 154 + 130;
        ints[7] = 0x21 ^ 0x26;
        ints[8] = 0x5b ^ 0x12 ^ (0xc ^ 0x4f);
        ints[9] = 0x4a ^ 0x4c;
        ints[10] = 0x41 ^ 0x49;
        ints[11] = 0x5b ^ 0x14 ^ (0xd0 ^ 0x96);
        ints[12] = 0xf ^ 4;
        ints[13] = 0x9e ^ 0xb4 ^ (0x8b ^ 0xac);
        ints[14] = 0x7f ^ 0x71;
        ints[15] = 0x74 ^ 0x7f ^ (0xb3 ^ 0xb7);
    }

    static { initInts(); initStrings(); initLinkNames(); }

    // Decodes each constant with one of three routines into the slot chosen through ints; slots
    // are filled out of order, so the index, not the line position, decides which entry a reader
    // sees.
    private static void initStrings() {
        strings = new String[ints[15]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[3]] = decryptString("", "");
        strings[ints[4]] = decryptString("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[7]] = decryptXor("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[12]] = decryptString("", "");
        strings[ints[6]] = decryptXor("", "");
        strings[ints[13]] = decryptXor("", "");
        strings[ints[14]] = decryptString("", "");
    }

    // Copies selected decoded strings into linkNames, where bootstrap finds them by the numeric
    // name a call site passes, then allocates linkedClasses; it reads strings, so it must follow
    // initStrings.
    private static void initLinkNames() {
        linkNames = new String[ints[6]];
        linkNames[ints[4]] = strings[ints[3]];
        linkNames[ints[7]] = strings[ints[4]];
        linkNames[ints[1]] = strings[ints[5]];
        linkNames[ints[8]] = strings[ints[9]];
        linkNames[ints[0]] = strings[ints[7]];
        linkNames[ints[10]] = strings[ints[10]];
        linkNames[ints[2]] = strings[ints[11]];
        linkNames[ints[3]] = strings[ints[8]];
        linkNames[ints[5]] = strings[ints[12]];
        linkNames[ints[9]] = strings[ints[6]];
        linkNames[ints[11]] = strings[ints[13]];
        linkNames[ints[12]] = strings[ints[14]];
        linkedClasses = new Class[ints[0]];
    }
    // Declared after the static block but with no initializer, so the array assigned in
    // initLinkNames is not reset when this declaration is reached.
    private static java.lang.String[] linkNames;

    // Resolves an encoded member reference into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is a decimal index into linkNames; the entry splits on the
            // separator in strings[ints[2]] into owner class name, member name, a descriptor or
            // field-type index, and a part whose length selects the member kind.
            String[] split = linkNames[Integer.parseInt(name)].split(strings[ints[2]]);
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name1 = split[ints[1]];
            MethodHandle methodHandle = null;
            // Only the length of the fourth part matters: length 2 (ints[2]) links a virtual
            // method, anything shorter a static method, 3 an instance getter, ints[4] a static
            // getter, ints[5] an instance setter, and any other length a static setter.
            int length = split[ints[3]].length();

            if (length <= ints[2]) {
                // For methods the third part is a JVM descriptor resolved with this class's
                // loader, so every type it names must be visible to that loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[2]], FileUtils.class.getClassLoader());
                if (length == ints[2]) {
                    methodHandle = lookup.findVirtual(classIn, name1, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name1, methodDesc);
                }
            } else {
                // For fields the third part is instead an index into linkedClasses giving the
                // field type.
                Class typeLookup = linkedClasses[Integer.parseInt(split[ints[2]])];
                if (length == ints[3]) {
                    methodHandle = lookup.findGetter(classIn, name1, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name1, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name1, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name1, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target for good, which is what lets Linkage cache it
            // and never relink.
            return new ConstantCallSite(methodHandle);

        } catch (Exception ex) {
            // Failures are printed and null is returned; Linkage.site then rejects the null
            // because it is not a CallSite and raises a BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }
    // Base64-decodes obj and decrypts it with DES under a key derived from a digest of key;
    // Arrays.copyOf trims or zero-pads that digest to ints[10] bytes. Returns null after printing
    // the stack trace if any step throws.
    private static java.lang.String decryptDes(java.lang.String obj, java.lang.String key) {
        try {
            // key to bytes
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");

            // pass it to cipher
            Cipher des = Cipher.getInstance("DES");

            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[2], keySpec);

            // decrypt the Base64 payload
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    // Base64-decodes obj as UTF-8 text, then XORs each char with the key char at the same position
    // modulo the key length, so the key repeats: with a three-char key, position 4 uses key char
    // 1. It catches nothing, so malformed Base64 throws IllegalArgumentException out of static
    // initialization.
    private static java.lang.String decryptXor(java.lang.String obj, java.lang.String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // i and j start equal and advance together, so the key index always tracks the text
        // position.
        for (int i = ints[0], j = ints[0], n = obj.toCharArray().length; j < n; i++, j++) {
            sb.append((char) (obj.toCharArray()[j] ^ keyChars[i % keyChars.length]));
        }

        return String.valueOf(sb);
    }
    // Same decode-then-decrypt path as decryptDes, but the full digest becomes the key with no
    // trimming; returns null after printing on failure.
    private static java.lang.String decryptString(java.lang.String str, java.lang.String key) {
        try {
            // key to bytes
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");

            // pass it to cipher
            Cipher des = Cipher.getInstance("");
            des.init(ints[2], keySpec);

            // decrypt the Base64 payload
            return new String(des.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Returns the folder named by strings[ints[0]], creating it first when the existence check
    // reports false. The create call's boolean is not checked, so the File is returned even if
    // creation did not happen; each call builds a new File.
    public static java.io.File getDataFolder() {
        // Define the data folder file path
        File dataFolder = new File(strings[ints[0]]);

        // Check if the data folder exists
        if (!accessFileExists(dataFolder)) {
            accessFileCreateDirectory(dataFolder); // Create the data folder directory if it doesn't exist
        }

        return dataFolder;
    }
    public static java.io.File getModuleDataFolder(Module module) {
        // method to get data folder for module
        String stringName = getClassName(classOf(module));
        File moduleFolder = new File(getModulesFolder(), stringName);

        // if not exists => create it
        if (!directoryExists(moduleFolder))
            mkdirs(moduleFolder);

        return moduleFolder;
    }

    // Synchronous: the URL constructor can throw MalformedURLException, and any checked exception
    // from readImage's target reaches the caller through Linkage.pass.
    public static BufferedImage getBufferedImageFromURL(java.lang.String url) throws java.lang.Exception {
        URL urlModel = new URL(url);
        return readImage(urlModel);
    }
    // Runs the fetch as a task passed to executeAsync with the core; the callback gets the image
    // only on success, and any exception, including one thrown by the callback itself, goes to
    // handleException instead of the caller.
    public static void getBufferedImageFromURL(java.lang.String url, java.util.function.Consumer<BufferedImage> callback) {
        executeAsync(getCore(), () -> {
            try {
                callback.accept(readImage(new URL(url)));
            } catch (Exception e) {
                handleException(e);
            }
        });
    }
    // Fetches through loadImage, writes the image to fileLocation in the format named by
    // strings[ints[1]], then hands that same File to callback, all inside the task given to
    // executeAsync.
    public static void downloadImageFromURL(java.lang.String url, java.io.File fileLocation, java.util.function.Consumer<java.io.File> callback) {
        executeAsync(getCore(), () -> {
            try {
                // Read image from an URL
                URL urlModel = new URL(url);
                BufferedImage imageModel = loadImage(urlModel);

                // Save the image to local storage
                writeImage(imageModel, strings[ints[1]], fileLocation);

                // Handle the callback with the downloaded file
                acceptConsumer(callback, fileLocation);
            } catch (Exception e) {
                // A failure at any step skips the callback and is passed to handleException.
                handleException(e);
            }
        });
    }
    // Declares IOException although copyFile declares nothing; checked exceptions from its target
    // still escape through Linkage.pass.
    public static void copy(java.io.File source, java.io.File dest) throws IOException {
        copyFile(source, dest);
    }

    // Caches the linked call site (or linkage error) of each shim
    private static final class Linkage {
      /**
       * One slot per linked target: slot 1 holds the bootstrap handle, slots 0 and 2 to 15 the
       * call sites of the fifteen shims. Once set, a slot never changes.
       */
      static final AtomicReferenceArray<Linkage> cells =
          new AtomicReferenceArray<>(16);

      /**
       * The linked object, a MethodHandle in slot 1 and a CallSite elsewhere; null when linking
       * failed.
       */
      final Object value;

      /**
       * Non-null when linking failed; get rethrows this same instance on every later call, so a
       * failure lasts as long as the class.
       */
      final LinkageError error;

      Linkage(Object t, LinkageError f) {
        value = t;
        error = f;
      }

      /**
       * First writer wins: compareAndSet fills only an empty slot and the slot's current content
       * is returned, so threads racing to link one target all use a single result even if each
       * linked its own.
       */
      static Linkage keep(int i, Object t, LinkageError f) {
        cells.compareAndSet(i, null, new Linkage(t, f));
        return cells.get(i);
      }

      Object get() {
        if (error != null) throw error;
        return value;
      }

      /**
       * Expects args as lookup, name, type, so args[2] is the expected MethodType; the target must
       * match it exactly because shims call it with invokeExact. A non-CallSite, null included,
       * becomes ClassCastException and a mismatch WrongMethodTypeException, both wrapped in
       * BootstrapMethodError; Errors pass through unwrapped.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
        var site = args[2];
        try {
          var obj = bootstrap.invokeWithArguments(args);
          if (!(obj instanceof CallSite)) throw new ClassCastException();
          var lambda = (CallSite) obj;
          if (!lambda.getTarget().type().equals(site))
            throw new WrongMethodTypeException();
          return obj;
        } catch (Throwable ex) {
          if (ex instanceof Error err) throw err;
          throw new BootstrapMethodError(ex);
        }
      }

      /**
       * Variant for constant bootstraps: requires at least two parameters with a Lookup first,
       * invokes it, and passes the result through an identity handle on the Class in args[2], so
       * invoke checks or converts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
        try {
          if (bootstrap.type().parameterCount() < 2
              || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
            throw new BootstrapMethodError();
          }
          var constant = bootstrap.invokeWithArguments(args);
          MethodHandle getter = MethodHandles.identity((Class<?>) args[2]);
          return getter.invoke(constant);
        } catch (Throwable ex) {
          if (ex instanceof Error err) throw err;
          throw new BootstrapMethodError(ex);
        }
      }

      /**
       * Turns a reflective lookup failure into the matching LinkageError: an existing LinkageError
       * cause is returned as is, IllegalAccessException becomes IllegalAccessError,
       * NoSuchMethodException NoSuchMethodError, NoSuchFieldException NoSuchFieldError, and
       * anything else IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException ex) {
        if (ex.getCause() instanceof LinkageError err) return err;

        LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
        if (ex instanceof IllegalAccessException)
          err = new IllegalAccessError(ex.getMessage());
        if (ex instanceof NoSuchMethodException)
          err = new NoSuchMethodError(ex.getMessage());
        if (ex instanceof NoSuchFieldException)
          err = new NoSuchFieldError(ex.getMessage());
        // Keeps the original cause, or the exception itself when it has none.
        err.initCause(
            Objects.requireNonNullElse(ex.getCause(), ex));
        return err;
      }

      /**
       * Rethrows any Throwable unwrapped; at the call site T is inferred as an unchecked type, so
       * checked exceptions need no throws clause. The return type only lets callers write throw
       * Linkage.pass(ex) so the compiler sees that path end.
       */
      static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
        throw (T) ex;
      }
    }

    // Finds this class's static bootstrap with the Lookup, String, MethodType signature and caches
    // the handle, or the converted linkage error, in slot 1, so all shims share one lookup.
    private static MethodHandle linkBootstrap() {
      var glob = Linkage.cells.get(1);
      if (glob == null) {
        try {
          glob = Linkage.keep(
              1,
              MethodHandles.lookup()
                  .findStatic(
                      FileUtils.class,
                      "",
                      bootstrapType()),
              null);
        } catch (ReflectiveOperationException ex) {
          glob = Linkage.keep(1, null, Linkage.failure(ex));
        } catch (LinkageError err) {
          glob = Linkage.keep(1, null, err);
        }
      }
      return (MethodHandle) glob.get();
    }

    private static MethodType bootstrapType() {
      Class<?>[] pt = { MethodHandles.Lookup.class, String.class, MethodType.class };
      return MethodType.methodType(CallSite.class, pt);
    }

    // Each of these helpers builds the exact type one shim's call site must have; Linkage.site
    // compares it with the target's type, and the shim's invokeExact casts rely on it matching.
    private static MethodType classNameType() {
      Class<?>[] pt = { java.lang.Class.class };
      return MethodType.methodType(String.class, pt);
    }

    private static MethodType classOfType() {
      Class<?>[] pt = { Object.class };
      return MethodType.methodType(Class.class, pt);
    }

    private static MethodType modulesFolderType() {
      Class<?>[] pt = {};
      return MethodType.methodType(File.class, pt);
    }

    // Shared by directoryExists, mkdirs, accessFileExists and accessFileCreateDirectory, which
    // differ only in their slot and therefore their linked target.
    private static MethodType fileToBooleanType() {
      Class<?>[] pt = { File.class };
      return MethodType.methodType(boolean.class, pt);
    }

    // Shared by readImage and loadImage.
    private static MethodType urlToImageType() {
      Class<?>[] pt = { URL.class };
      return MethodType.methodType(BufferedImage.class, pt);
    }

    private static MethodType coreRunnableType() {
      Class<?>[] pt = { CloudBasedCore.class, Runnable.class };
      return MethodType.methodType(void.class, pt);
    }

    private static MethodType coreType() {
      Class<?>[] pt = {};
      return MethodType.methodType(CloudBasedCore.class, pt);
    }

    // writeImage passes its arguments with exactly these static types: RenderedImage, String,
    // File.
    private static MethodType imageWriteType() {
      Class<?>[] pt =
          {
            RenderedImage.class, String.class, File.class
          };
      return MethodType.methodType(boolean.class, pt);
    }

    private static MethodType consumerType() {
      Class<?>[] pt = { Consumer.class, Object.class };
      return MethodType.methodType(void.class, pt);
    }

    private static MethodType exceptionType() {
      Class<?>[] pt = { Exception.class };
      return MethodType.methodType(void.class, pt);
    }

    private static MethodType fileCopyType() {
      Class<?>[] pt = { File.class, File.class };
      return MethodType.methodType(void.class, pt);
    }

    // Links slot 0 on first use, then calls its target; every shim below repeats this pattern with
    // its own slot, type and casts. A linking error is cached, so later calls fail the same way
    // without retrying.
    private static String getClassName(Class c) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  0,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", classNameType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(0, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        // invokeExact needs the cast and the static argument types to equal the call-site type
        // exactly; changing the (String) cast would throw WrongMethodTypeException.
        return (String) target.invokeExact(c);
      } catch (Throwable ex) {
        // Any Throwable from the target, checked or not, is rethrown unchanged.
        throw Linkage.pass(ex);
      }
    }

    // Slot 2; maps any object to a Class through the linked target.
    private static Class classOf(Object x) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  2,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", classOfType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(2, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (Class) target.invokeExact(x);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 3; the type takes no arguments, so invokeExact is called with none.
    private static File getModulesFolder() {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  3,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", modulesFolderType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(3, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (File) target.invokeExact();
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 4; boolean result of the linked check on dir.
    private static boolean directoryExists(File dir) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  4,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", fileToBooleanType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(4, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (boolean) target.invokeExact(dir);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 5; the returned boolean is ignored by its only caller.
    private static boolean mkdirs(File dir) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  5,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", fileToBooleanType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(5, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (boolean) target.invokeExact(dir);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 6; used by the synchronous and callback forms of getBufferedImageFromURL.
    private static BufferedImage readImage(URL url) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  6,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", urlToImageType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(6, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (BufferedImage) target.invokeExact(url);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 7; getDataFolder's existence check.
    private static boolean accessFileExists(File file) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  7,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", fileToBooleanType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(7, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (boolean) target.invokeExact(file);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 8; getDataFolder's creation step.
    private static boolean accessFileCreateDirectory(File file) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  8,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", fileToBooleanType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(8, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (boolean) target.invokeExact(file);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 9; the type returns void, so the call carries no cast.
    private static void executeAsync(CloudBasedCore core, Runnable task) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  9,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", coreRunnableType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(9, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        target.invokeExact(core, task);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 10; supplies the core that both asynchronous helpers pass to executeAsync.
    private static CloudBasedCore getCore() {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  10,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", coreType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(10, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (CloudBasedCore) target.invokeExact();
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 11; a separate link from readImage, so the two can resolve to different targets despite
    // sharing a type.
    private static BufferedImage loadImage(URL url) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  11,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", urlToImageType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(11, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (BufferedImage) target.invokeExact(url);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 12; used only by downloadImageFromURL.
    private static boolean writeImage(RenderedImage image, String type, File output) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  12,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", imageWriteType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(12, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        return (boolean) target.invokeExact(image, type, output);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 13; takes a raw Consumer and an Object so the static argument types match consumerType
    // whatever the callback's element type.
    private static void acceptConsumer(Consumer c, Object value) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  13,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", consumerType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(13, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        target.invokeExact(c, value);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }

    // Slot 14; the error sink of both asynchronous helpers, so anything its own target throws
    // escapes the task.
    private static void handleException(Exception ex) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  14,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(14, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        target.invokeExact(ex);
      } catch (Throwable t) {
        throw Linkage.pass(t);
      }
    }

    // Slot 15; backs copy.
    private static void copyFile(File from, File to) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
        try {
          linked =
              Linkage.keep(
                  15,
                  Linkage.site(linkBootstrap(), MethodHandles.lookup(), "", fileCopyType()),
                  null);
        } catch (LinkageError err) {
          linked = Linkage.keep(15, null, err);
        }
      }
      try {
        var site = (CallSite) linked.get();
        var target = site.getTarget();
        target.invokeExact(from, to);
      } catch (Throwable ex) {
        throw Linkage.pass(ex);
      }
    }
}
