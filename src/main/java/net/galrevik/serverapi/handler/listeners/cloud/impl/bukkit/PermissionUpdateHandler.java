/*
 * Refreshes a player's name tag when the cloud permission module reports that the player's
 * permissions changed. It stops early unless the player, its name tag and that tag's data each
 * pass a check. Each step on that path is a private static helper that does not call its target
 * directly: on first use it asks a bootstrap method for a call site, stores the result or the
 * linkage error in a shared cell array, and invokes the cached target on later calls. The static
 * initializer builds the lookup tables the bootstrap method reads, so class initialization must
 * finish before any helper links.
 */
package net.galrevik.serverapi.handler.listeners.cloud.impl.bukkit;

import eu.thesimplecloud.module.permission.event.player.PermissionPlayerUpdatedEvent;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.cloud.CloudHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.nametags.NameTag;
import net.galrevik.serverapi.utils.bukkit.nametags.NameTagData;

public class PermissionUpdateHandler extends CloudHandler {

    /*
     * Name tag update handler.
     */


    @Override
    public void onPermissionPlayerUpdated(APIPlayer player, IPermissionPlayer playerExecutor, PermissionPlayerUpdatedEvent event) {

        // Java evaluates arguments left to right, so getCloudCore links and runs first, then
        // toBukkitCore, then getUniqueId, and only then getBukkitAPIPlayer.
        BukkitAPIPlayer apiPlayer = getBukkitAPIPlayer(toBukkitCore(getCloudCore()), getUniqueId(player));

        // Each guard returns without touching the tag, so a failed player check ends the handler
        // before any name tag lookup.
        if (!isValidPlayer(apiPlayer)) return;

        if (!isNameTagValid(getNameTag(apiPlayer))) return;

        // The tag is fetched again here through getPlayerNameTag, which uses a different cell from
        // getNameTag, so the two lookups link and cache independently.
        if (!isDataValid(getNameTagData(getPlayerNameTag(apiPlayer)))) return;

        // Reached only when all three checks passed; the tag handed to the update comes from a
        // third lookup in cell 12, not from either tag already checked.
        updateNameTag(getNameTagToUpdate(apiPlayer));

    }

        /**
         * Decoded table with 11 slots, filled by initEncryptedStrings; bootstrap also uses slot 0
         * as the separator that splits an entry into its fields.
         */
        private static String[] encryptedStrings;

    /**
     * Index table used instead of literal ints; it must be filled before the other two init
     * methods run, because they size and index their arrays with these values.
     */
    private static int[] constants;

    /**
     * Field types for getter and setter linkage, indexed by the number stored in an entry's field
     * 2.
     */
    private static Class[] classes;

    /**
     * Entries that bootstrap picks by parsing its name argument as an index; each one is a copy of
     * a decoded slot placed by initStrings.
     */
    private static String[] strings;

    static {
        // Order matters: initEncryptedStrings reads constants for its array size and slots, and
        // initStrings copies from encryptedStrings, so swapping these calls would read a null
        // array.
        initConstants();
        initEncryptedStrings();
        initStrings();
    }

    // Resolves a call site from an encoded "class, name, kind, descriptor" entry.
    private static CallSite bootstrap(
         java.lang.invoke.MethodHandles.Lookup lookup,
         String trueName,
         java.lang.invoke.MethodType type)
                 throws java.lang.NoSuchMethodException,
             java.lang.IllegalAccessException
         {

             try {

                 // The name argument is parsed as a decimal index into strings, and the entry is
                 // split on encryptedStrings[0]. Field 0 is the owner class, 1 the member name, 2
                 // a descriptor or class index, and 3 a kind marker. A bad index or a missing
                 // field throws, which ends in the catch below.
                 String[] info = strings[Integer.parseInt(trueName)].split(encryptedStrings[constants[0]]);

                 Class<?> clazz = Class.forName(info[constants[0]]);

                 String name = info[constants[1]];

                 MethodHandle result = null;

                 // The kind is the length of field 3, not its text. constants[2] is 3 and
                 // constants[3] is 2, so lengths 0 to 2 select methods and longer markers select
                 // fields.
                 int type_value = info[constants[2]].length();
                 if (type_value <= constants[3]) {
                    // For methods, field 2 is a JVM method descriptor, resolved with this class's
                    // loader so the project types named in it can be found.
                    MethodType methodType = MethodType.fromMethodDescriptorString(info[constants[3]], PermissionUpdateHandler.class.getClassLoader());
                    // Length exactly 2 selects an instance method, whose handle takes the receiver
                    // as an extra first parameter; lengths 0 and 1 go to findStatic.
                    if (type_value == constants[3]) {
                       result = lookup.findVirtual(clazz, name, methodType);
                    } else {
                       result = lookup.findStatic(clazz, name, methodType);
                    }
                 } else {
                    // For fields, field 2 is instead a decimal index into classes that gives the
                    // field's type.
                    Class<?> theClass = classes[Integer.parseInt(info[constants[3]])];
                    // Length 3 links an instance getter, 4 a static getter, 5 an instance setter,
                    // and any longer marker a static setter.
                    if (type_value == constants[2]) {
                       result = lookup.findGetter(clazz, name, theClass);
                    } else if (type_value == constants[4]) {
                       result = lookup.findStaticGetter(clazz, name, theClass);
                    } else if (type_value == constants[5]) {
                       result = lookup.findSetter(clazz, name, theClass);
                    } else {
                       result = lookup.findStaticSetter(clazz, name, theClass);
                    }
                 }

                 // The handle never changes after linking, so a ConstantCallSite lets each later
                 // invocation go straight to the target.
                 return new ConstantCallSite(result);

              } catch (Exception e) {

                 // Any failure is printed and turned into null. Linkage.site then rejects that
                 // null because it is not a CallSite and wraps the rejection in a
                 // BootstrapMethodError, which the calling helper stores in its cell.
                 e.printStackTrace();

                 return null;

              }
         }

    private static void initConstants(){

        // The twelve values are a permutation of 0 to 11 with slots 2/3 swapped and slots 6, 8, 9,
        // 10 holding 10, 6, 8, 9, so always read an index through this table rather than by its
        // position.
        constants = new int[12];

        constants[0] = 0;

        constants[1] = 1;

        // ^ binds tighter than | in Java, so this evaluates as (2^1)|2 = 3|2 = 3.
        constants[2] = 2^1|2;

        constants[3] = 2;

        constants[4] = 4;

        constants[5] = 5;

        constants[6] = 10;

        constants[7] = 7;

        constants[8] = 6;

        constants[9] = 8;

        constants[10] = 9;

        constants[11] = 11;

        }

        private static void initEncryptedStrings(){

        // constants[11] is 11, giving slots 0 to 10; the eleven calls below fill each slot exactly
        // once, in an order shuffled through constants.
        encryptedStrings = new String[constants[11]];

        // The two cipher decoders print and return null on failure, leaving that slot null.
        // decodeXor lets its exceptions propagate, and an exception here aborts class
        // initialization with ExceptionInInitializerError.
        encryptedStrings[constants[0]] = decryptWithDigestKey("","");


        encryptedStrings[constants[1]] = decodeXor("","");


        encryptedStrings[constants[3]] = decryptDes("","");


        encryptedStrings[constants[2]] = decryptWithDigestKey("","");


        encryptedStrings[constants[4]] = decryptDes("","");


        encryptedStrings[constants[5]] = decryptDes("","");


        encryptedStrings[constants[8]] = decryptWithDigestKey("","");


        encryptedStrings[constants[7]] = decryptDes("","");


        encryptedStrings[constants[9]] = decodeXor("","");


        encryptedStrings[constants[10]] = decodeXor("","");


        encryptedStrings[constants[6]] = decryptWithDigestKey("","");



        }

        private static void initStrings(){

        // constants[6] is 10, so strings has slots 0 to 9. encryptedStrings slots 1 to 10 are each
        // copied once, and slot 0 is left out because bootstrap uses it as the separator.
        strings = new String[constants[6]];

        // Example: constants[4] is 4 and constants[1] is 1, so strings[4] takes
        // encryptedStrings[1], and a bootstrap call named "4" would split that value.
        strings[constants[4]] = encryptedStrings[constants[1]];


        strings[constants[1]] = encryptedStrings[constants[3]];


        strings[constants[7]] = encryptedStrings[constants[2]];


        strings[constants[3]] = encryptedStrings[constants[4]];


        strings[constants[5]] = encryptedStrings[constants[5]];


        strings[constants[2]] = encryptedStrings[constants[8]];


        strings[constants[8]] = encryptedStrings[constants[7]];


        strings[constants[0]] = encryptedStrings[constants[9]];


        strings[constants[9]] = encryptedStrings[constants[10]];


        strings[constants[10]] = encryptedStrings[constants[6]];


        classes = new Class[constants[0]];

        }

        private static String decryptDes(String encryptedString, String secret_key) {

                try {
                    // The key is the first constants[9] = 8 bytes of a digest of the secret's
                    // UTF-8 bytes, which is the key length DES requires.
                    SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret_key.getBytes(StandardCharsets.UTF_8)),constants[9]),"DES");

                    Cipher cipher = Cipher.getInstance("DES");
                    // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
                    cipher.init(constants[3], key);

                    // The input is Base64 text and the plaintext bytes are read as UTF-8. Any
                    // failure, such as bad padding from a wrong key, prints the trace and returns
                    // null.
                    return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);


                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }

            private static String decryptWithDigestKey(String inputData, String password) {
                try {

                    byte[] data = inputData.getBytes(StandardCharsets.UTF_8);

                    // Unlike decryptDes, the whole digest becomes the key, so its length must be a
                    // key size the named cipher accepts.
                    final byte[] digestOfPassword = MessageDigest
                            .getInstance("")
                            .digest(password.getBytes(StandardCharsets.UTF_8));
                    SecretKeySpec key = new SecretKeySpec(digestOfPassword,"");
                    Cipher cipher = Cipher.getInstance("");
                    cipher.init(constants[3], key);

                    return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }

            private static String decodeXor(String input, String key) {
                // The input is Base64-decoded and read as UTF-8 text first, so the XOR below works
                // on chars, not raw bytes.
                input = new String(java.util.Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

                StringBuilder output = new StringBuilder();
                char[] keyChars = key.toCharArray();
                int i = constants[0];
                for (char c : input.toCharArray()) {
                    // The key repeats: with a 3-char key, the fourth input char (i = 3) uses
                    // keyChars[0] again.
                    output.append((char) (c ^ keyChars[i % keyChars.length]));
                    i++;
                }
                return String.valueOf(output);
            }

    // Caches linked call sites and linkage failures per call cell.
    private final static class Linkage {
        /**
         * Thirteen cells, one per linking helper. bootstrapHandle uses cell 1 and the twelve call
         * helpers use 0 and 2 to 12, so a new helper needs an unused index and a larger array.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(13);
      /**
       * Callers set exactly one of value and error: value holds a linked CallSite or MethodHandle,
       * error holds the failure.
       */
      final Object value;
      final LinkageError error;
      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet against null lets the first thread to finish win. A thread that lost the
         // race drops its own result and reads back the winner, so every caller of a cell sees the
         // same outcome.
         cells.compareAndSet(
                 cell,
                 null,
                 new Linkage(value, error));
         return (cells.get(cell));
      }
    Object get( ) {
         // A failed link is remembered: each later call rethrows the same LinkageError instead of
         // retrying.
         if (error != null)
            throw error;
         return (value);
      }
    static Object site(
    MethodHandle bootstrap,
     Object ... arguments) {

         try {
        Object result;
            // The arguments are the lookup, the name and the expected MethodType, in the order
            // bootstrapType declares.
            result = bootstrap.invokeWithArguments(arguments);
            if (!(result instanceof CallSite))
            throw new ClassCastException( );
            // The target must have exactly the type the helper later uses with invokeExact;
            // checking it here turns a mismatch into one cached linkage failure instead of an
            // error on every call.
            if (!java.util.Objects.equals(((java.lang.invoke.CallSite)result).getTarget().type(), arguments[2]))
            throw new WrongMethodTypeException( );
            return (result);
      } catch (Error error) {

         // Errors, LinkageError included, pass through unwrapped; any other throwable, such as the
         // ClassCastException above, becomes a BootstrapMethodError.
         throw error;

      } catch (Throwable cause) {

         throw new java.lang.BootstrapMethodError(cause);

      }
   }
      static Object constant(
    MethodHandle bootstrap,
     Object ... arguments) {

         try {
            if (bootstrap.type( ).parameterCount( ) < 2 ||
                    bootstrap.type( ).parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
            throw new BootstrapMethodError( );
            return (java.lang.invoke.MethodHandles.identity(( Class<?>)arguments[2])
                         .invoke(bootstrap.invokeWithArguments(arguments)));
         } catch (Error error) {

            throw error;

         } catch (Throwable cause) {

             throw new BootstrapMethodError(cause);
          }
      }

      /**
       * Maps the checked reflection exceptions from findStatic to the matching LinkageError
       * subtype, so they can be cached and rethrown like other link failures. A cause that already
       * wraps a LinkageError is returned as it is, and any other exception becomes
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException cause) {

            if (cause.getCause( ) instanceof LinkageError) {
               return ((LinkageError) cause.getCause( ));
            }
          java.lang.LinkageError error = new IncompatibleClassChangeError(cause.getMessage( ));
           if (cause instanceof java.lang.IllegalAccessException) {
             error = new IllegalAccessError(
                (cause.getMessage( )));
            }
          if (cause instanceof java.lang.NoSuchMethodException) {
              error = new NoSuchMethodError(cause.getMessage( ));
            }
            if (cause instanceof NoSuchFieldException) {
                error =
                   new java.lang.NoSuchFieldError(
                      cause.getMessage( ));
           }
      // Keeps the underlying cause when one exists, otherwise the reflection exception itself, so
      // stack traces point at the real failure.
      error.initCause(cause.getCause( ) == null ? cause : cause.getCause( ));
         return (error);

      }

      /**
       * Rethrows any Throwable, checked or not, without declaring it. At each call site T is
       * inferred as RuntimeException, so the compiler accepts it, and the surrounding throw is
       * never reached because this method always throws.
       */
      static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
         throw (T) cause;
      }
   }

    private static BukkitAPIPlayer getBukkitAPIPlayer(BukkitCore bukkitCore, UUID uniqueId) {
Linkage cache;
// Cell 0 caches this helper's call site. The check-then-link is not locked, so two threads may
// both link, and keep decides which result stays.
final int CELL = 0;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 // The third argument is the type the target must have, (BukkitCore, UUID)BukkitAPIPlayer, which
 // Linkage.site checks against the linked target.
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 getBukkitAPIPlayerType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 // invokeExact needs the cast and the static argument types to match the call site type exactly;
 // changing either here without getBukkitAPIPlayerType throws WrongMethodTypeException.
 return (BukkitAPIPlayer)site.getTarget( ).invokeExact(bukkitCore, uniqueId);
 } catch (Throwable cause) {
 // Exceptions from the target, checked or not, reach the caller unwrapped.
 throw Linkage.pass(cause);
        }
    }

      private static MethodHandle bootstrapHandle( )  {
      Linkage cache;
      // Cell 1 holds the handle to this class's bootstrap method, which every helper shares, so it
      // is looked up once.
      final int CELL = 1;
         if ((cache = Linkage.cells.get(CELL)) == null)
           try {

           cache =
                  Linkage.keep( CELL,
                     MethodHandles.lookup( )
                        .findStatic(
                         net.galrevik.serverapi.handler.listeners.cloud.impl.bukkit.PermissionUpdateHandler.class,
                           "",
                             bootstrapType( )),
                      null);

            } catch (NoSuchMethodException cause) {

            // Checked lookup exceptions are converted by failure so the cell can hold them; a
            // LinkageError is stored as it is.
            cache = Linkage.keep(CELL, null, Linkage.failure(cause));

            } catch (IllegalAccessException cause) {
                cache = Linkage.keep(CELL, null, Linkage.failure(cause));

                } catch (java.lang.LinkageError cause) {

                   cache = Linkage.keep(CELL, null, cause);

                }

            // Returns the shared handle or rethrows the cached failure on every call.
            return ((java.lang.invoke.MethodHandle)cache.get( ));

   }

        /**
         * Mirrors bootstrap's signature (Lookup, String, MethodType)CallSite; if the two drift
         * apart, findStatic in bootstrapHandle fails and that failure is cached in cell 1.
         */
        private static MethodType bootstrapType( )  {

            final Class<?>[] arguments =
                       new Class<?>[] {
                            java.lang.invoke.MethodHandles.Lookup.class,
                            String.class,
                            java.lang.invoke.MethodType.class };

            return (MethodType
               .methodType(CallSite.class, arguments));

        }
    
    private static MethodType getBukkitAPIPlayerType( )  {

        final Class<?>[] arguments =
                    new Class<?>[] {
                        BukkitCore.class,
                        UUID.class };

        return (MethodType
              .methodType(BukkitAPIPlayer.class, arguments));
    }
      /**
       * Cell 2: hands the core to the linked target and returns its result as BukkitCore; the cast
       * must match toBukkitCoreType exactly.
       */
      private static BukkitCore toBukkitCore(CloudBasedCore cloudBasedCore) {
Linkage cache;
final int CELL = 2;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 toBukkitCoreType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 return (BukkitCore)site.getTarget( ).invokeExact(cloudBasedCore);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
    
    private static MethodType toBukkitCoreType( )  {

   final Class<?>[] arguments =
               new Class<?>[] { CloudBasedCore.class };

   return (MethodType
         .methodType(BukkitCore.class, arguments));

   }
    
    /**
     * Cell 3: the target takes no arguments, so its type must be exactly ()CloudBasedCore for the
     * empty invokeExact to succeed.
     */
    private static CloudBasedCore getCloudCore( )  {
    Linkage cache;
    final int CELL = 3;
    if ((cache = Linkage.cells.get(CELL)) == null) {
     try {
     final Object bootstrap;
     Object[] arguments;
     arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
     getCloudCoreType( )};
     bootstrap =
     Linkage.site(bootstrapHandle(), arguments);
     cache = Linkage.keep(CELL, bootstrap, null);
     } catch (java.lang.LinkageError cause) {
     cache = Linkage.keep(CELL, null, cause);
     }
     }

     try {
     CallSite site = (CallSite)cache.get( );
     return (CloudBasedCore)site.getTarget( ).invokeExact( );
     } catch (Throwable cause) {
     throw Linkage.pass(cause);
            }
        }
        
        private static MethodType getCloudCoreType( )  {

        final Class<?>[] arguments = new Class<?>[] { };

        return (MethodType
           .methodType(CloudBasedCore.class, arguments));

      }
    
    /**
     * Cell 4: the target maps an APIPlayer to a UUID, matching getUniqueIdType.
     */
    private static UUID getUniqueId(APIPlayer player) {
Linkage cache;
final int CELL = 4;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 getUniqueIdType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 return (UUID)site.getTarget( ).invokeExact(player);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
    
    private static MethodType getUniqueIdType( )  {

    final Class<?>[] arguments =
                new Class<?>[] { APIPlayer.class };

    return (MethodType
          .methodType(UUID.class, arguments));

   }
    
    /**
     * Cell 5: the return must stay a primitive boolean in both the cast and isValidPlayerType,
     * since invokeExact does not box or unbox.
     */
    private static boolean isValidPlayer(BukkitAPIPlayer apiPlayer) {
Linkage cache;
final int CELL = 5;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 isValidPlayerType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 return (boolean)site.getTarget( ).invokeExact(apiPlayer);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
    
    private static MethodType isValidPlayerType( )  {

    final Class<?>[] arguments =
                new Class<?>[] { BukkitAPIPlayer.class };

    return (MethodType
          .methodType(boolean.class, arguments));

   }
    /**
     * Cell 6: same pattern as isValidPlayer, with a NameTag argument.
     */
    private static boolean isNameTagValid(NameTag nameTag) {
Linkage cache;
final int CELL = 6;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 isNameTagValidType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 return (boolean)site.getTarget( ).invokeExact(nameTag);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
    
    private static MethodType isNameTagValidType( )  {

    final Class<?>[] arguments =
                new Class<?>[] { NameTag.class };

    return (MethodType
          .methodType(boolean.class, arguments));

   }
    
    /**
     * Cell 7. getPlayerNameTag and getNameTagToUpdate reuse getNameTagType but keep their own
     * cells, so each links and caches separately.
     */
    private static NameTag getNameTag(BukkitAPIPlayer apiPlayer) {
Linkage cache;
final int CELL = 7;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 getNameTagType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 return (NameTag)site.getTarget( ).invokeExact(apiPlayer);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
    
    private static MethodType getNameTagType( )  {

    final Class<?>[] arguments =
                new Class<?>[] { BukkitAPIPlayer.class };

    return (MethodType
          .methodType(NameTag.class, arguments));

   }
    
    /**
     * Cell 8: a boolean check on NameTagData, typed by isDataValidType.
     */
    private static boolean isDataValid(NameTagData nameTagData) {
Linkage cache;
final int CELL = 8;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 isDataValidType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 return (boolean)site.getTarget( ).invokeExact(nameTagData);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
    
    private static MethodType isDataValidType( )  {

    final Class<?>[] arguments =
                new Class<?>[] { NameTagData.class };

    return (MethodType
          .methodType(boolean.class, arguments));

   }
    
    /**
     * Cell 9: takes a NameTag and returns its NameTagData.
     */
    private static NameTagData getNameTagData(NameTag nameTag) {
Linkage cache;
final int CELL = 9;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 getNameTagDataType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 return (NameTagData)site.getTarget( ).invokeExact(nameTag);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
    
    private static MethodType getNameTagDataType( )  {

    final Class<?>[] arguments =
                new Class<?>[] { NameTag.class };

    return (MethodType
          .methodType(NameTagData.class, arguments));

   }
    
    /**
     * Cell 10: same type as getNameTag but linked independently.
     */
    private static NameTag getPlayerNameTag(BukkitAPIPlayer apiPlayer) {
Linkage cache;
final int CELL = 10;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 getNameTagType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 return (NameTag)site.getTarget( ).invokeExact(apiPlayer);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
    
    /**
     * Cell 11: the target returns void, so updateNameTagType must declare void and the invokeExact
     * call has no cast.
     */
    private static void updateNameTag(NameTag nameTag) {
Linkage cache;
final int CELL = 11;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 updateNameTagType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 site.getTarget( ).invokeExact(nameTag);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
    
    private static MethodType updateNameTagType( )  {

    final Class<?>[] arguments =
                new Class<?>[] { NameTag.class };

    return (MethodType
          .methodType(void.class, arguments));

   }
    
    /**
     * Cell 12: the last cell in the 13-slot array; the tag returned here is the one passed to
     * updateNameTag.
     */
    private static NameTag getNameTagToUpdate(BukkitAPIPlayer apiPlayer) {
Linkage cache;
final int CELL = 12;
if ((cache = Linkage.cells.get(CELL)) == null) {
 try {
 final Object bootstrap;
 Object[] arguments;
 arguments = new Object[] { java.lang.invoke.MethodHandles.lookup( ), "",
 getNameTagType( )};
 bootstrap =
 Linkage.site(bootstrapHandle(), arguments);
 cache = Linkage.keep(CELL, bootstrap, null);
 } catch (java.lang.LinkageError cause) {
 cache = Linkage.keep(CELL, null, cause);
 }
 }

 try {
 CallSite site = (CallSite)cache.get( );
 return (NameTag)site.getTarget( ).invokeExact(apiPlayer);
 } catch (Throwable cause) {
 throw Linkage.pass(cause);
        }
    }
}
