/*
 * Wraps an Apache HttpClient response as a status code and body text, reaching library calls and
 * its own two fields through method handles linked at run time. The static block fills NUMBERS,
 * then STRINGS from three decrypt routines, then TARGETS, and that order is required because each
 * later step indexes through the earlier tables. Every private accessor owns one cell of
 * Linkage.cells: on first use it asks bootstrap, through the handle cached in cell 1, for a call
 * site whose type must match the accessor's own MethodType. It then caches that site, or the
 * linking error, and calls its target with invokeExact.
 */
package net.galrevik.serverapi.utils.common.http;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class HttpReply {

    /**
     * Twelve slots (NUMBERS[13] is 12), all filled by initStrings. Slot 0 is the body for a null
     * response, slot 1 the body when reading fails, slot 2 the separator bootstrap splits on, and
     * slots 3 to 11 are copied into TARGETS.
     */
    private static String[] STRINGS;
    /**
     * Two slots, String at 0 and Integer at 1, picked by the numeric third part of a field entry
     * in bootstrap.
     */
    private static Class[] FIELD_TYPES;
    /**
     * Public, yet the class never reads or writes this field or body by name, only through linked
     * call sites.
     */
    public Integer statusCode;
    public String body;
    /**
     * Nine entries (NUMBERS[7] is 9), selected by the name string bootstrap receives. Each splits
     * into owner class, member name, descriptor or FIELD_TYPES index, and a kind marker.
     */
    private static String[] TARGETS;
    /**
     * Lookup table of int constants; almost every index and count in the class is read from here.
     */
    private static int[] NUMBERS;


    static {
        // initNumbers must run first, since the other two size and index their arrays through
        // NUMBERS, and initTargets copies from STRINGS.
        initNumbers();
        initStrings();
        initTargets();
    }

    /**
     * Hashes the key, keeps the first 8 bytes (NUMBERS[10]) as the DES key, Base64-decodes the
     * data, decrypts it and reads the result as UTF-8.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), NUMBERS[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // NUMBERS[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(NUMBERS[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure leaves null in whichever STRINGS slot the caller assigns.
            return null;
        }
    }

    /**
     * Permutes STRINGS 3 to 11 into TARGETS 0 to 8, filling each of the nine slots once, e.g.
     * STRINGS[3] goes to TARGETS[7] and STRINGS[4] to TARGETS[0].
     */
    private static void initTargets() {
        TARGETS = new String[NUMBERS[7]];
        TARGETS[NUMBERS[8]] = STRINGS[NUMBERS[4]];
        TARGETS[NUMBERS[0]] = STRINGS[NUMBERS[5]];
        TARGETS[NUMBERS[6]] = STRINGS[NUMBERS[6]];
        TARGETS[NUMBERS[5]] = STRINGS[NUMBERS[9]];
        TARGETS[NUMBERS[9]] = STRINGS[NUMBERS[8]];
        TARGETS[NUMBERS[10]] = STRINGS[NUMBERS[10]];
        TARGETS[NUMBERS[2]] = STRINGS[NUMBERS[7]];
        TARGETS[NUMBERS[4]] = STRINGS[NUMBERS[11]];
        TARGETS[NUMBERS[3]] = STRINGS[NUMBERS[12]];
        FIELD_TYPES = new Class[NUMBERS[3]];
        FIELD_TYPES[NUMBERS[0]] = String.class;
        FIELD_TYPES[NUMBERS[2]] = Integer.class;
    }

    /**
     * NUMBERS[1] is -1, the status code stored for a null response; NUMBERS[13] is 12, the size of
     * STRINGS.
     */
    private static void initNumbers() {
        NUMBERS = new int[14];
        NUMBERS[0] = 0;
        NUMBERS[1] = -1;
        NUMBERS[2] = 1;
        NUMBERS[3] = 2;
        NUMBERS[4] = 3;
        NUMBERS[5] = 4;
        NUMBERS[6] = 5;
        NUMBERS[7] = 9;
        NUMBERS[8] = 7;
        NUMBERS[9] = 6;
        NUMBERS[10] = 8;
        NUMBERS[11] = 10;
        NUMBERS[12] = 11;
        NUMBERS[13] = 12;
    }

    // Base64-decodes the data and XORs it with the repeating key.
    private static String decryptXor(String data, String key) {
        // The decoded bytes become chars first, so the XOR works per UTF-16 char rather than per
        // byte.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = NUMBERS[0];
        char[] chars = data.toCharArray();
        int length = chars.length;
        int index = NUMBERS[0];
        while (index < length) {
            char c = chars[index];
            // The key index wraps by modulo: with a 3-char key, char 4 uses keyChars[1]. For
            // example 'A' (0x41) XOR 'B' (0x42) gives 0x03.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(result);
    }

    /**
     * Every field write below goes through a linked setter site, never a direct assignment.
     */
    public HttpReply(HttpResponse response) {
        if (response == null) {
            // A null response gets body STRINGS[0] and the int -1, boxed through cell 4 and stored
            // through the (HttpReply, Integer) site in cell 5.
            writeFallbackBody(this, STRINGS[NUMBERS[0]]);
            writeFallbackStatusCode(this, boxFallbackStatusCode(NUMBERS[1]));
        } else {
            // Chains three sites: response to StatusLine, StatusLine to int, int to Integer. This
            // runs outside the try, so a failure here escapes the constructor.
            writeStatusCode(this, boxStatusCode(readStatusLineCode(readStatusLine(response))));
            try {
                // Linkage.pass rethrows checked exceptions unchanged, so an exception thrown while
                // the entity text is read reaches this catch. A LinkageError is not an Exception
                // and escapes.
                writeBody(this, readEntityText(readEntity(response)));
            } catch (Exception e) {
                // The body becomes STRINGS[1]; the status code set just above is kept.
                writeErrorBody(this, STRINGS[NUMBERS[2]]);
                return;
            }
        }
    }

    /**
     * Reads through the (HttpReply)Integer site in cell 0.
     */
    public Integer getStatusCode() {
        return readStatusCode(this);
    }

    /**
     * Reads through the (HttpReply)String site in cell 13.
     */
    public String getBody() {
        return readBody(this);
    }

    /**
     * Unlike decryptDes, it uses the whole digest as key material without truncation. Decrypt
     * mode, Base64, UTF-8 and null on failure are handled the same way.
     */
    private static String decryptWithDigestKey(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(NUMBERS[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills each of the twelve slots once, index order permuted through NUMBERS.
     */
    private static void initStrings() {
        STRINGS = new String[NUMBERS[13]];
        STRINGS[NUMBERS[0]] = decryptXor("", "");
        STRINGS[NUMBERS[2]] = decryptDes("", "");
        STRINGS[NUMBERS[3]] = decryptDes("", "");
        STRINGS[NUMBERS[4]] = decryptWithDigestKey("", "");
        STRINGS[NUMBERS[5]] = decryptXor("", "");
        STRINGS[NUMBERS[6]] = decryptWithDigestKey("", "");
        STRINGS[NUMBERS[9]] = decryptDes("", "");
        STRINGS[NUMBERS[8]] = decryptDes("", "");
        STRINGS[NUMBERS[10]] = decryptDes("", "");
        STRINGS[NUMBERS[7]] = decryptDes("", "");
        STRINGS[NUMBERS[11]] = decryptWithDigestKey("", "");
        STRINGS[NUMBERS[12]] = decryptXor("", "");
    }

    // Resolves a TARGETS entry into a method or field handle; the length of its fourth part selects the kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // String.split treats the separator as a regex. parts[0] is the owner, parts[1] the
            // member name, parts[2] a method descriptor or a FIELD_TYPES index, and parts[3] the
            // kind marker.
            String[] parts = TARGETS[Integer.parseInt(index)].split(STRINGS[NUMBERS[3]]);
            Class owner = Class.forName(parts[NUMBERS[0]]);
            String name = parts[NUMBERS[2]];
            MethodHandle handle = null;
            int kind = parts[NUMBERS[4]].length();
            // A marker length of 2 gives a virtual method and 0 or 1 a static method. Length 3
            // gives a getter, 4 a static getter, 5 a setter, and 6 or more a static setter.
            if (kind <= NUMBERS[3]) {
                // The descriptor is resolved with this class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[NUMBERS[3]], HttpReply.class.getClassLoader());
                if (kind == NUMBERS[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // The third part must parse to 0 or 1.
                Class fieldType = FIELD_TYPES[Integer.parseInt(parts[NUMBERS[3]])];
                if (kind == NUMBERS[4]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == NUMBERS[5]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == NUMBERS[6]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // The target never changes, so each cell links one member for good.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result fails the CallSite check in Linkage.site and becomes a
            // BootstrapMethodError.
            return null;
        }
    }

    private static Integer readStatusCode(HttpReply reply) {
        // Cell 0. The first call links the site and stores it; a LinkageError is stored instead
        // and rethrown by get on this and every later call, with no retry.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // site passes (lookup, name, type) to bootstrap and rejects a target whose type is
                // not exactly (HttpReply)Integer.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replyToIntegerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match exactly, hence the (Integer) cast
            // and the HttpReply argument; any mismatch throws WrongMethodTypeException.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(reply);
        } catch (Throwable thrown) {
            // Rethrows any Throwable unwrapped; the declared RuntimeException only lets the throw
            // statement compile.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle every other accessor uses to reach bootstrap, looked up as a static
     * method of this class.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(HttpReply.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns the reflective exception into the matching LinkageError, so the
                // cell can store it.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must equal bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType replyToIntegerType() {
        Class<?>[] parameters = {HttpReply.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    private static void writeFallbackBody(HttpReply reply, String value) {
        // Cell 2. As a statement, invokeExact's symbolic return type is void, which matches this
        // setter type.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replyStringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(reply, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType replyStringSetterType() {
        Class<?>[] parameters = {HttpReply.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void writeFallbackStatusCode(HttpReply reply, Integer value) {
        // Cell 3, typed (HttpReply, Integer)void.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replyIntegerSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(reply, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType replyIntegerSetterType() {
        Class<?>[] parameters = {HttpReply.class, Integer.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static Integer boxFallbackStatusCode(int value) {
        // Cell 4. The argument must stay an int so the call type is exactly (int)Integer;
        // boxStatusCode has the same type but links separately in cell 6.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxIntType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    private static void writeStatusCode(HttpReply reply, Integer value) {
        // Cell 5, the same setter type as cell 3, linked on its own.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replyIntegerSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(reply, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Integer boxStatusCode(int value) {
        // Cell 6, typed (int)Integer.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int readStatusLineCode(StatusLine statusLine) {
        // Cell 7. The (int) cast keeps the call type (StatusLine)int exact.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", statusLineToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(statusLine);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType statusLineToIntType() {
        Class<?>[] parameters = {StatusLine.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static StatusLine readStatusLine(HttpResponse response) {
        // Cell 8, typed (HttpResponse)StatusLine.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", responseToStatusLineType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StatusLine) ((CallSite) linked.get()).getTarget().invokeExact(response);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType responseToStatusLineType() {
        Class<?>[] parameters = {HttpResponse.class};
        return MethodType.methodType(StatusLine.class, parameters);
    }

    private static void writeBody(HttpReply reply, String value) {
        // Cell 9, typed (HttpReply, String)void.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replyStringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(reply, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readEntityText(HttpEntity entity) {
        // Cell 10. Checked exceptions from the target leave through pass into the constructor's
        // catch.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(entity);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType entityToStringType() {
        Class<?>[] parameters = {HttpEntity.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static HttpEntity readEntity(HttpResponse response) {
        // Cell 11, typed (HttpResponse)HttpEntity.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", responseToEntityType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (HttpEntity) ((CallSite) linked.get()).getTarget().invokeExact(response);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType responseToEntityType() {
        Class<?>[] parameters = {HttpResponse.class};
        return MethodType.methodType(HttpEntity.class, parameters);
    }

    private static void writeErrorBody(HttpReply reply, String value) {
        // Cell 12, the same setter type as cells 2 and 9.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replyStringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(reply, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readBody(HttpReply reply) {
        // Cell 13, typed (HttpReply)String.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replyToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(reply);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType replyToStringType() {
        Class<?>[] parameters = {HttpReply.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Holds each resolved call site, or the error from resolving it, in its own cell.
    private static final class Linkage {

        /**
         * Fourteen cells, cells 0 to 13, each used by exactly one method above; each stays null
         * until its first use.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        /**
         * Exactly one of value and error matters: get checks error first.
         */
        private Object value;
        private LinkageError error;

        /**
         * Rethrows the stored error each time, so a failed link fails the same way on every call.
         */
        private Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell. If another thread linked first, its
         * entry is returned, so all threads share one call site per cell.
         */
        private static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * arguments[2] is the expected MethodType. The site must be a CallSite whose target type
         * equals it exactly; Errors pass through, and any other Throwable is wrapped in
         * BootstrapMethodError.
         */
        private static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a handle with at least two parameters and a Lookup first. It calls the handle
         * and casts the result to the class in arguments[2] through an identity handle.
         */
        private static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * If the cause is already a LinkageError, that is returned. Otherwise the default
         * IncompatibleClassChangeError is replaced by the matching error type, e.g. a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        private static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
    }
}
