/*
 * Fills a public int table indexed by ServiceState ordinal for a switch over that enum: three
 * states get the values 1, 2 and 3, and every other slot keeps the default 0. The states, their
 * ordinals and the table are not read directly. Each is fetched through a call site that bootstrap
 * builds from a descriptor string in bootstrapArgs. The static block must run initConstants, then
 * initStrings, then initBootstrapArgs, because each reads arrays the one before fills. Every
 * resolved call site, or the LinkageError from resolving it, is cached once in a numbered Linkage
 * cell and reused by later calls.
 */
package net.galrevik.modules.sign;

import eu.thesimplecloud.api.service.ServiceState;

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

class SignLayoutType$1  {

   /**
    * Field types for getter and setter handles, picked by the index written in a descriptor's part
    * 2.
    */
   private static Class[] classes;
   /**
    * Decoded strings; slot constants[3] holds the separator that bootstrap splits descriptors on.
    */
   private static String[] strings;
   /**
    * Descriptor strings, looked up by the decimal call-site name that bootstrap receives.
    */
   private static String[] bootstrapArgs;
   /**
    * Small ints used as indices and mode numbers by every other static method, so they must be set
    * before anything else.
    */
   private static int[] constants;
   /**
    * One slot per ServiceState ordinal; slots not written in the static block stay 0.
    */
   public static final int[] $SwitchMap$eu$thesimplecloud$api$service$ServiceState;


    static {
        initConstants();
        initStrings();
        initBootstrapArgs();
        // Sized from the runtime enum's values array (call site in cell 0), so every ordinal
        // present at run time has a slot.
        $SwitchMap$eu$thesimplecloud$api$service$ServiceState = new int[loadServiceStates().length];
        // entries whose enum constant is missing at runtime are skipped
        try {
            // Stores 1 at the first state's ordinal, with the table, ordinal and state coming from
            // cells 2, 3 and 4.
            loadIntArray()[ordinalOf(loadServiceState())] = constants[0];
        } catch (NoSuchFieldError e) {
        }
        try {
            // Same step for the second state with value 2, using cells 5, 6 and 7.
            loadIntArray2()[ordinalOf2(loadServiceState2())] = constants[1];
        } catch (NoSuchFieldError e) {
        }
        try {
            // Same step for the third state with value 3, using cells 8, 9 and 10.
            loadIntArray3()[ordinalOf3(loadServiceState3())] = constants[2];
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * Makes seven assignments, each through one of three decoders; every index comes from
     * constants, so initConstants must already have run.
     */
    private static void initStrings(){
        strings = new String[constants[7]];
        strings[constants[3]] = decryptCipher("","");
        strings[constants[0]] = decryptCipher("","");
        strings[constants[1]] = decryptDes("","");
        strings[constants[2]] = decryptCipher("","");
        strings[constants[4]] = decryptCipher("","");
        strings[constants[5]] = decryptDes("","");
        strings[constants[6]] = decodeXor("","");
    }

    /**
     * Hashes the key with the named digest and uses the hash as the secret key. It then runs the
     * Base64-decoded text through the cipher in mode constants[1], which is 2, the value of
     * Cipher.DECRYPT_MODE. Any failure prints the stack trace and returns null, and that null is
     * stored into strings as is.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),"");
            Cipher des = Cipher.getInstance("");
            des.init(constants[1],keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Base64-decodes obj as UTF-8, then XORs each char with a key char chosen by a counter modulo
     * the key length, so the key repeats. With a two-char key, successive chars alternate between
     * its two chars.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = constants[3];
        for (char c:obj.toCharArray()){
            sb.append((char)(c^keyChars[i%keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    /**
     * Copies six decoded strings into the descriptor slots that bootstrap indexes by call-site
     * name. It then sets up classes with two entries: int[] and ServiceState.
     */
    private static void initBootstrapArgs(){
        bootstrapArgs = new String[constants[6]];
        bootstrapArgs[constants[2]] = strings[constants[0]];
        bootstrapArgs[constants[3]] = strings[constants[1]];
        bootstrapArgs[constants[0]] = strings[constants[2]];
        bootstrapArgs[constants[5]] = strings[constants[4]];
        bootstrapArgs[constants[1]] = strings[constants[5]];
        bootstrapArgs[constants[4]] = strings[constants[6]];
        classes = new Class[constants[1]];
        classes[constants[3]] = int[].class;
        classes[constants[0]] = ServiceState.class;
    }

    /**
     * The first three entries are the string lengths 1, 2 and 3. The rest come from fixed integer
     * expressions.
     */
    private static void initConstants(){
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = "  ".length();
        constants[2] = "   ".length();
        constants[3] = (223+158-171+15^155+187-161+8)&(2^0x65^(0xb3^0x88)^-" ".length());
        constants[4] = 0xa7^0xa3;
        constants[5] = 0xac^0xa9;
        constants[6] = 0x41^0x47;
        constants[7] = 0xc4^0xc3;
        constants[8] = 0x4a^0xa^(0x1d^0x55);
    }

    /**
     * Bootstrap method: turns a call-site name into a ConstantCallSite bound to a method, or to a
     * field getter or setter, so the target never changes once linked.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup,String s,MethodType methodType) throws NoSuchMethodException, IllegalAccessException{
        try {
            // The name must be a decimal index into bootstrapArgs. The entry is split on the
            // separator string into class, member name, descriptor-or-index and kind parts.
            String[] split = bootstrapArgs[Integer.parseInt(s)].split(strings[constants[3]]);
            Class<?> classIn = Class.forName(split[constants[3]]);
            String name = split[constants[0]];
            MethodHandle methodHandle = null;
            // Only the length of part 3 matters; its characters are never read.
            int length = split[constants[2]].length();
            // A length up to 2 means a method, with part 2 a JVM method descriptor resolved
            // through this class's loader. Exactly 2 selects findVirtual; 0 or 1 selects
            // findStatic.
            if (length <= constants[1]){
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[1]],SignLayoutType$1.class.getClassLoader());
                if (length == constants[1]) {
                    methodHandle = lookup.findVirtual(classIn,name,methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn,name,methodDesc);
                }
            } else {
                // For fields, part 2 is instead a decimal index into classes that gives the field
                // type.
                Class typeLookup = classes[Integer.parseInt(split[constants[1]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn,name,typeLookup);
                } else if (length == constants[4]){
                    methodHandle = lookup.findStaticGetter(classIn,name,typeLookup);
                } else if (length == constants[5]){
                    methodHandle = lookup.findSetter(classIn,name,typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn,name,typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex){
            // Reflective failures become the matching LinkageError through Linkage.failure;
            // anything else is wrapped in BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * Same steps as decryptCipher, but it truncates the digest to constants[8] bytes and uses DES.
     * Failures also print the stack trace and return null.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),constants[8]),"DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[1],keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Links cell 0 lazily: the first caller runs bootstrap with a no-argument ServiceState[] type
     * and caches the call site or the LinkageError. A cached error is rethrown on every later
     * call, so a failed link is never retried.
     */
    private static ServiceState[] loadServiceStates(){
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceStatesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast to exactly ServiceState[] to match the site's type,
            // otherwise it throws WrongMethodTypeException. pass rethrows whatever the target
            // throws without wrapping.
            return (ServiceState[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches the handle to bootstrap in cell 1, which every other lookup method shares. A
     * ReflectiveOperationException is stored as its LinkageError equivalent.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SignLayoutType$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's signature exactly: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class,String.class,MethodType.class};
        return MethodType.methodType(CallSite.class,parameters);
    }

    private static MethodType serviceStatesType(){
        Class<?>[] parameters = {};
        return MethodType.methodType(ServiceState[].class,parameters);
    }

    /**
     * Same lazy pattern as loadServiceStates, on cell 2, for a no-argument call that returns
     * int[].
     */
    private static int[] loadIntArray(){
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intArrayType(){
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class,parameters);
    }

    /**
     * Cell 3; the site takes one ServiceState and returns the int used as the table index.
     */
    private static int ordinalOf(ServiceState state){
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(state);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType(){
        Class<?>[] parameters = {eu.thesimplecloud.api.service.ServiceState.class};
        return MethodType.methodType(int.class,parameters);
    }

    /**
     * Cell 4; a no-argument site that returns a single ServiceState.
     */
    private static ServiceState loadServiceState(){
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceStateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ServiceState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType serviceStateType(){
        Class<?>[] parameters = {};
        return MethodType.methodType(ServiceState.class,parameters);
    }

    /**
     * Cell 5; it repeats loadIntArray but has its own cell, so each step in the static block links
     * and fails separately.
     */
    private static int[] loadIntArray2(){
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; same type as ordinalOf.
     */
    private static int ordinalOf2(ServiceState state){
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(state);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; same type as loadServiceState.
     */
    private static ServiceState loadServiceState2(){
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceStateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ServiceState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; same type as loadIntArray.
     */
    private static int[] loadIntArray3(){
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; same type as ordinalOf.
     */
    private static int ordinalOf3(ServiceState state){
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(state);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, the last of the eleven cells.
     */
    private static ServiceState loadServiceState3(){
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceStateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (ServiceState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one link result, either a value or an error, and is never replaced once stored in its
     * cell.
     */
    private static final class Linkage {
        /**
         * Eleven cells: index 1 for the bootstrap handle, and 0 and 2 to 10 for the lookup
         * methods.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object _value, LinkageError _error) {
            value = _value;
            error = _error;
        }

        /**
         * compareAndSet installs only into an empty cell. If two threads race, the first result
         * wins and both return it.
         */
        static Linkage keep(int cell, Object _value, LinkageError _error) {
            cells.compareAndSet(cell, null, new Linkage(_value, _error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes bootstrap with (lookup, name, type). It requires a CallSite whose target type
         * equals arguments[2], the requested type. Errors pass through unchanged; any other
         * Throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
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
         * Requires a bootstrap with at least two parameters and Lookup first. It runs the
         * bootstrap and passes the result through an identity handle for the class in
         * arguments[2], so invoke casts or unboxes it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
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
         * Returns a LinkageError cause unchanged. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, and anything
         * else to IncompatibleClassChangeError, keeping the message and attaching the cause, or
         * the exception itself if it has no cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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

        /**
         * Erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown as
         * is. The return type only lets callers write throw pass(...), so the compiler sees the
         * branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
