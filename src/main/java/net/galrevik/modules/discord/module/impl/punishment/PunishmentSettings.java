/*
 * Stores one mute role id on a settings object, writes it into a BSON Document and reads it back.
 * The accessors and Document get/put calls in this class do not call members directly: each goes
 * through a method handle that is linked on first use. A static initializer fills ints, then
 * strings, then names, and bootstrap parses a names entry to find the target member. Each linking
 * helper caches its call site, or the LinkageError raised while linking, in a fixed Linkage.cells
 * slot, so later calls reuse it or rethrow the same error. The initializer order is required
 * because strings and names are indexed through ints, and names copies entries from strings.
 */
package net.galrevik.modules.discord.module.impl.punishment;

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

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

/**
 * Settings document type for the punishment module, persisted through the DocumentCommon contract
 * of createDocument and readFromDocument.
 */
public class PunishmentSettings extends DocumentCommon<Document> {

    /**
     * Role id kept as a String; no value is set until a setter or readFromDocument runs.
     */
    public String muteRoleId;

    @Override
    public Document createDocument() {
        // Builds a fresh Document with one entry whose key comes from the strings table and whose
        // value is read through the linked getter in cell 5.
        return putValue(new Document(), strings[ints[1]], getMuteRoleIdForDocument(this));
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // Delegates to the call site cached in cell 7, whose target bootstrap picks from the names
        // table; its type (PunishmentSettings, Document) returns PunishmentSettings.
        return readFromDocumentLinked(this, document);
    }

    public String getMuteRoleId() {
        // Reads the field through the linked call site in cell 3 instead of returning it directly.
        return getMuteRoleIdLinked(this);
        
    }

    public void setMuteRoleId(String muteRoleId) {
        // Writes the field through cell 6, which uses the same method type as the cell 0
        // assignment in readFromDocument.
        setMuteRoleIdLinked(this, muteRoleId);
    }

    public PunishmentSettings readFromDocument(Document document) {

        // Fetches the stored value with the linked Document reader in cell 2 and stores it through
        // cell 0; both links happen on the first call.
        assignMuteRoleId(this,readString(document, strings[ints[0]]));

        return this;
    }

    // Generated Strings for start

    private static String[] strings;

    /**
     * Runs after initInts, because both the array size and every slot index come from ints; a
     * decryption helper that fails returns null, so a slot can end up null.
     */
    private static void initStrings() {
        strings = new String[ints[8]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptWithDigestKey("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[3]] = decodeXor("", "");
        strings[ints[4]] = decryptWithDigestKey("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = decryptWithDigestKey("", "");
        strings[ints[7]] = decryptDes("", "");
    }

    // Generated Strings for end

    // Generated Invokedynamic Operations for start

    private static String[] names;
    private static Class[] typeArgs;

    // Resolves the encoded member reference selected by invokedName into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName,
            MethodType invokedType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // invokedName must parse as a decimal index into names, and that entry is split on the
            // separator held in strings[ints[2]]. Part 0 is a class name, part 1 a member name,
            // part 2 a descriptor or typeArgs index, and the length of part 3 picks the kind of
            // lookup.
            String[] namedData = names[Integer.parseInt(invokedName)].split(strings[ints[2]]);
            Class<?> owner = Class.forName(namedData[ints[0]]);
            String name = namedData[ints[1]];
            MethodHandle handle = null;
            int invocationType = namedData[ints[3]].length();
            // With ints[2] equal to 2, a part 3 of two characters selects findVirtual and a
            // shorter one selects findStatic; both parse part 2 as a method descriptor.
            if(invocationType <= ints[2]) {
                MethodType type = MethodType.fromMethodDescriptorString(namedData[ints[2]], PunishmentSettings.class.getClassLoader());
                if(invocationType == ints[2]) {
                    handle = caller.findVirtual(owner, name, type);
                } else {
                    handle = caller.findStatic(owner, name, type);
                }
            } else {
                // Field lookups read part 2 as a typeArgs index, so "0" yields String.class, the
                // only entry initNames sets.
                Class type = typeArgs[Integer.parseInt(namedData[ints[2]])];
                if(invocationType == ints[3]) {
                    handle = caller.findGetter(owner, name, type);
                } else if(invocationType == ints[4]) {
                    handle = caller.findStaticGetter(owner, name, type);
                } else if(invocationType == ints[5]) {
                    handle = caller.findSetter(owner, name, type);
                } else {
                    handle = caller.findStaticSetter(owner, name, type);
                }
            }
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            // Any failure is printed and null is returned. Linkage.site then fails its CallSite
            // check and throws a BootstrapMethodError, which the calling helper caches.
            exception.printStackTrace();
        }
        return null;
    }

    // Generated Invokedynamic Operations for end

    private static void assignMuteRoleId(PunishmentSettings self, String val) {

        // Cell 0 holds this helper's call site. A null cell means it has not been linked yet, and
        // a stored LinkageError is cached the same way as a success.
        Linkage cs = Linkage.cells.get(0) ;
        if (cs == null) {
            try {
                cs = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setMuteRoleIdType()), null);
            } catch (LinkageError err) {
                cs = Linkage.keep(0, null, err);
            }
        }

        // invokeExact needs the target type to match (PunishmentSettings, String)void exactly;
        // Linkage.site has already compared the target type with the requested type.
        try {
            ((CallSite) cs.get()).getTarget().invokeExact(self, val);
            return ;
        } catch (Throwable th) {
            // Rethrows the original throwable unchanged, checked or not, instead of wrapping it.
            throw Linkage.pass(th);
        }

    }

    private static MethodHandle bootstrapHandle() {
            // Cell 1 caches the bootstrap handle itself, so the reflective lookup happens at most
            // once per winning compareAndSet.
            Linkage mh = Linkage.cells.get(1);
            if (mh == null)
                try {
                  mh = Linkage.keep(1, MethodHandles.lookup().findStatic(PunishmentSettings.class, "", bootstrapType()), null);
                } catch (ReflectiveOperationException rop) {
                  // Reflective lookup failures are turned into the matching LinkageError so the
                  // cell can keep them in its error field.
                  mh = Linkage.keep(1, null, Linkage.failure(rop));
                } catch (LinkageError le) {
                  mh = Linkage.keep(1, null, le);
                } 
            // get rethrows a cached error on every call, so a failed lookup fails each later link
            // the same way.
            return (MethodHandle)mh.get();
          }

    /**
     * Matches the standard bootstrap signature of lookup, name and type returning a CallSite.
     */
    private static MethodType bootstrapType() {
            Class<?>[] cl = { MethodHandles.Lookup.class, String.class, MethodType.class };
            return MethodType.methodType(CallSite.class, cl);
          }

    /**
     * Type shared by cells 0 and 6: a receiver plus the new value, returning void.
     */
    private static MethodType setMuteRoleIdType() {
            Class<?>[] cl = { PunishmentSettings.class, String.class };
            return MethodType.methodType(void.class, cl);
          }

    private static String readString(Document rcvr, Object key) {
            Linkage cs = Linkage.cells.get(2) ;
            if (cs == null) {
            try {
                cs = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readStringType()), null);
            } catch (LinkageError err) {
                cs = Linkage.keep(2, null, err);
            }
          }
          try {
            
            // The (String) cast on the result is needed for invokeExact to see the exact return
            // type (Document, Object)String.
            return (String)((CallSite) cs.get()).getTarget().invokeExact(rcvr, key);

          } catch (Throwable th) {
            throw Linkage.pass(th);
          }
        }

    private static MethodType readStringType() {
            Class<?>[] cl = { Document.class, Object.class };
            return MethodType.methodType(String.class, cl);
          }

    private static String getMuteRoleIdLinked(PunishmentSettings self) {
            Linkage cs = Linkage.cells.get(3) ;
            if (cs == null) {
            try {
                cs = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMuteRoleIdType()), null);
            } catch (LinkageError err) {
                cs = Linkage.keep(3, null, err);
            }
          }
          try {
            return (String)((CallSite) cs.get()).getTarget().invokeExact(self) ;
          } catch (Throwable th) {
            throw Linkage.pass(th);
          }
        }

    private static MethodType getMuteRoleIdType() {
            Class<?>[] cl = { PunishmentSettings.class };
            return MethodType.methodType(String.class, cl);
          }

    /**
     * Cell 4 links the Document put used by createDocument, taking receiver, key and value.
     */
    private static Document putValue(Document rcvr, String key, Object val) {
            Linkage cs = Linkage.cells.get(4) ;
            if (cs == null) {
            try {
                cs = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError err) {
                cs = Linkage.keep(4, null, err);
            }
        }
        try {
            // Casting to Document keeps the call's return type equal to putType, which invokeExact
            // requires.
            return (Document)((CallSite) cs.get()).getTarget().invokeExact(rcvr, key, val) ;
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType putType() {
            Class<?>[] cl = { Document.class, String.class, Object.class };
            return MethodType.methodType(Document.class, cl);
          }

    /**
     * Uses the same type as getMuteRoleIdLinked but its own cell 5, so the two callers link and
     * fail independently.
     */
    private static String getMuteRoleIdForDocument(PunishmentSettings self) {
            Linkage cs = Linkage.cells.get(5) ;
            if (cs == null) {
            try {
                cs = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMuteRoleIdType()), null);
            } catch (LinkageError err) {
                cs = Linkage.keep(5, null, err);
            }
          }
          try {
            return (String)((CallSite) cs.get()).getTarget().invokeExact(self) ;
          } catch (Throwable th) {
            throw Linkage.pass(th);
          }
        }

    private static void setMuteRoleIdLinked(PunishmentSettings self, String val) {
            Linkage cs = Linkage.cells.get(6) ;
            if (cs == null) {
            try {
                cs = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setMuteRoleIdType()), null);
            } catch (LinkageError err) {
                cs = Linkage.keep(6, null, err);
            }
          }
          try {
            ((CallSite) cs.get()).getTarget().invokeExact(self, val);
            return ;
          } catch (Throwable th) {
            throw Linkage.pass(th);
          }
        }

    /**
     * Cell 7 backs readFromDocument_2; a linking error is cached and rethrown on every later call.
     */
    private static PunishmentSettings readFromDocumentLinked(PunishmentSettings self, Document document) {
            Linkage cs = Linkage.cells.get(7) ;
            if (cs == null) {
            try {
                cs = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
            } catch (LinkageError err) {
                cs = Linkage.keep(7, null, err);
            }
          }
          try {
            return (PunishmentSettings)((CallSite) cs.get()).getTarget().invokeExact(self, document) ;
          } catch (Throwable th) {
            throw Linkage.pass(th);
          }
        }

    private static MethodType readFromDocumentType() {
            Class<?>[] cl = { PunishmentSettings.class, Document.class };
            return MethodType.methodType(PunishmentSettings.class, cl);
            
          }

    private static final class Linkage {
        /**
         * Eight slots, indices 0 to 7, each owned by one helper: 0 assign, 1 bootstrap handle, 2
         * read, 3 and 5 get, 4 put, 6 set, 7 read from document.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;
    
        Linkage(Object value, LinkageError error) {
          this.value = value;
          this.error = error;
        }
    
        static Linkage keep(int index, Object value, LinkageError error) {
          // Only the first thread to store wins. A losing thread discards its own result and
          // returns the winner's, so all callers share one call site per slot.
          cells.compareAndSet(index, null, new Linkage(value, error));
          return cells.get(index);
        }
    
        /**
         * Throws the stored LinkageError if present; otherwise returns the cached value.
         */
        Object get() {
          if (this.error != null)
            throw this.error; 
          return this.value;
        }
    
        /**
         * Calls bootstrap with lookup, name and type, then checks that the result is a CallSite
         * whose target type equals args[2]. Errors pass through unchanged and any other throwable
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
          try {
            Object value = bootstrap.invokeWithArguments(args);
            if (!(value instanceof CallSite))
              throw new ClassCastException(); 
            if (!(((CallSite) value) .getTarget().type().equals(args[2])))
                throw new WrongMethodTypeException(); 
            return value;
          } catch (Error error) {
            throw error;
          } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
          } 
        }
    
        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, then passes its
         * result through an identity handle of the class in args[2], which checks that the value
         * fits that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
          try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap
              .type().parameterType(0) != MethodHandles.Lookup.class)
              throw new BootstrapMethodError(); 
            return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap
                .invokeWithArguments(args));
          } catch (Error error) {
            throw error;
          } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
          } 
        }
    
        /**
         * Returns an underlying LinkageError cause as is. Otherwise it picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, falling back to
         * IncompatibleClassChangeError, and chains the cause.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
          if (exception.getCause() instanceof LinkageError)
            return (LinkageError) exception.getCause(); 
          LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
          if (exception instanceof IllegalAccessException)
            error = new IllegalAccessError(exception.getMessage()); 
          if (exception instanceof NoSuchMethodException)
            error = new NoSuchMethodError(exception.getMessage()); 
          if (exception instanceof NoSuchFieldException)
            error = new NoSuchFieldError(exception.getMessage()); 
          error.initCause((exception .getCause() == null) ? exception : exception.getCause());
          return error;
        }
    
        /**
         * T is inferred as an unchecked type at each call site, so checked throwables escape
         * without being declared; the return type lets callers write throw pass(th).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
          throw (T)throwable;
        }
      }

    static {
        // Order matters: strings index through ints and names copies from strings, so a different
        // order would read null arrays.
        initInts();
        initStrings();
        initNames();
    }

    // Generated Utility Methods for Strings start

    private static String decryptDes(String objectString, String seedString) {
        // Uses a digest of the seed, cut to ints[8] bytes, as the DES key; mode ints[2] is 2, the
        // value of Cipher.DECRYPT_MODE. Any failure is printed and null is returned.
        try {
            byte[] modValue = MessageDigest.getInstance("")
                    .digest(seedString.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(modValue, ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKeySpec);
            byte[] decode = Base64.getDecoder().decode(objectString.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decode), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as decryptDes, except the full digest is the key and the cipher is given an
     * explicit DECRYPT_MODE; failures also return null.
     */
    private static String decryptWithDigestKey(String objectString, String seedString) {
        try {
            byte[] modValue = MessageDigest.getInstance("")
                    .digest(seedString.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(modValue, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] modValuex = Base64.getDecoder().decode(objectString.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(modValuex), StandardCharsets.UTF_8);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs each character with the seed character at position
     * (index plus ints[0]) modulo the seed length, cycling through the seed.
     */
    private static String decodeXor(String objectString, String seedString) {
        objectString = new String(Base64.getDecoder().decode(objectString.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);

        StringBuilder builder = new StringBuilder();
        char[] chars = seedString.toCharArray();
        int iteration = ints[0];

        for (char c : objectString.toCharArray()) {

            builder.append((char) (c ^ chars[iteration % chars.length]));
            iteration++;

        }

        return String.valueOf(builder);
    }

    // Generated Utility Methods for Strings end

    // Generated Utility Methods for Integers start

    private static int[] ints;

    /**
     * Must run first, since every other initializer indexes through this array. Slots 1 to 3 are
     * the lengths of one, two and three spaces, 1, 2 and 3; the other slots come from constant
     * arithmetic.
     */
    private static void initInts() {
        ints = new int[9];
        ints[0] = (0x74 ^ 0x46 ^ (0xa3 ^ 0xad)) & (173 + 38 - 106 + 69 ^ 11 + 111 - 46 + 70 ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x2c ^ 0x4d ^ (0x54 ^ 0x31);
        ints[5] = 0x45 ^ 0x2d ^ (0x4c ^ 0x21);
        ints[6] = 0xc7 ^ 0x8f ^ (0x16 ^ 0x58);
        ints[7] = 0x70 ^ 0x77;
        ints[8] = 6 + 118 - 12 + 23 ^ 138 + 113 - 153 + 45;

    }

    // Generated Utility Methods for Integers end

    // Generated Utility Methods for Names start

    private static void initNames() {
        // Fills names from strings slots 3 to 7, so it must follow initStrings. typeArgs gets one
        // slot, so 0 is the only valid field-type index bootstrap can parse.
        names = new String[ints[5]];
        names[ints[4]] = strings[ints[3]];
        names[ints[3]] = strings[ints[4]];
        names[ints[2]] = strings[ints[5]];
        names[ints[0]] = strings[ints[6]];
        names[ints[1]] = strings[ints[7]];
        typeArgs = new Class[ints[1]];
        typeArgs[ints[0]] = String.class;
    }

    // Generated Utility Methods for Names end
}
