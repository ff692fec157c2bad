/*
 * A Redis-backed party model keyed by an integer id, whose calls to other classes go through
 * lazily linked method handles instead of direct calls. The static initializer fills an index
 * table, then decodes a string table with XOR or cipher routines, then builds a table of call-site
 * descriptors and field types from those strings. Each call-prefixed helper resolves its target
 * once through the bootstrap method, keeps the resulting CallSite or linkage error in a per-slot
 * cell, and invokes it with an exact type. updatePacket uses that path to build a
 * PartyChannelPacket, set its id and update type, and send it.
 */
package net.galrevik.modules.party.models;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.redis.RedisModel;

public class RedisParty extends RedisModel {

    /**
     * Decoded string table of numbers[11] = 11 slots: slot 0 is the key passed to the superclass,
     * slot 1 the NullPointerException message, slot 2 the separator that bootstrap splits
     * descriptors on, and slots 3 to 10 feed callSites.
     */
    private static String[] strings;
    /**
     * Call-site descriptors indexed by the site index string given to bootstrap; sized numbers[6]
     * = 8.
     */
    private static String[] callSites;
    /**
     * Field types for getter and setter lookups, picked by the descriptor's third part: index 0 is
     * int, index 1 is PartyUpdateType.
     */
    private static Class[] fieldTypes;
    /**
     * Index table read by nearly every array access in this class, so it must be filled before
     * anything else runs.
     */
    private static int[] numbers;
    public final int id;

    static {
        // Order matters: the other two initializers index through numbers, and initSplitStrings
        // copies from strings, so it must run after initEncodedStrings.
        initInts();
        initEncodedStrings();
        initSplitStrings();
    }

    public RedisParty(int id) {
        // callIdString links call-site slot 4, so the first construction also triggers the first
        // bootstrap; the id field is assigned only after the superclass constructor returns.
        super(strings[numbers[0]], callIdString(id));
        this.id = id;
    }

    @Override
    public void updatePacket() {
        // The packet's id comes from callIdForPacket (slot 6), which is cached separately from
        // getId's slot 3; the id and update type are set before the packet is sent.
        PartyChannelPacket packet = new PartyChannelPacket();
        callSetPacketId(packet, callIdForPacket(this));
        callSetUpdateType(packet, callDefaultUpdateType());
        callSendPacket(packet);
    }

    @Override
    public void saveInDatabase() {

    }

    /**
     * Builds a Party directly, whereas getEmptyDocumentCommon reaches its result through call-site
     * slot 0.
     */
    public Party getEmptyDocumentCommon_2() {
        return new Party();
    }

    public int getId() {
        // The result comes through the handle in slot 3 rather than from a direct read of the id
        // field.
        return callGetId(this);
    }

    @Override
    public DocumentCommon getEmptyDocumentCommon() {
        return callEmptyDocumentCommon(this);
    }

    public Party getFromDatabase_2() {
        // Always throws, with strings[1] as the message.
        throw new NullPointerException(strings[numbers[1]]);
    }

    @Override
    public DocumentCommon getFromDatabase() {
        // The result comes through call-site slot 2; a cached linkage failure is rethrown on every
        // call.
        return callFromDatabase(this);
    }

    private static String decryptDes(String data, String key) {
        try {
            // The key digest is cut to numbers[6] = 8 bytes, the length a DES key spec needs.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays
                    .copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[6]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            // numbers[2] is 2, the value of Cipher.DECRYPT_MODE, so this call decrypts.
            instance.init(numbers[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();

            // Any failure prints the stack trace and yields null, which then lands in the strings
            // slot.
            return null;
        }
    }

    private static String decodeXor(String obj, String key) {
        // The data is Base64-decoded to UTF-8 text first, and the XOR then runs over its
        // characters, not its bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = numbers[0];
        for (char c : obj.toCharArray()) {
            // The key repeats: with a 3-character key, characters 0, 1, 2 and 3 use key characters
            // 0, 1, 2 and 0. An empty key makes the modulo throw ArithmeticException.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return sb.toString();
    }

    private static String decryptDefault(String data, String key) {
        try {
            String base64Key = key;
            // Unlike decryptDes, the whole digest becomes the key, with no truncation.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(base64Key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Also decrypt mode (2). On failure the stack trace is printed and null is returned.
            cipher.init(numbers[2], secretKeySpec);
            byte[] encryptedData = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            String result = new String(cipher.doFinal(encryptedData), StandardCharsets.UTF_8);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initEncodedStrings() {
        // Slots are written through numbers, so numbers[8] = 6 and numbers[6] = 8 fill slots 6 and
        // 8; together the eleven calls cover slots 0 to 10 exactly once.
        strings = new String[numbers[11]];
        strings[numbers[0]] = decodeXor("",
                "");
        strings[numbers[1]] = decryptDes("",
                "");
        strings[numbers[2]] = decryptDefault("",
                "");
        strings[numbers[3]] = decodeXor("",
                "");
        strings[numbers[4]] = decodeXor("",
                "");
        strings[numbers[5]] = decryptDes("",
                "");
        strings[numbers[8]] = decodeXor("",
                "");
        strings[numbers[7]] = decryptDes("",
                "");
        strings[numbers[6]] = decryptDes("",
                "");
        strings[numbers[9]] = decryptDefault("",
                "");
        strings[numbers[10]] = decodeXor("",
                "");
    }

    private static void initSplitStrings() {
        // All eight slots get one string from slots 3 to 10; for example callSites[numbers[5] = 5]
        // receives strings[4], and callSites[numbers[0] = 0] receives strings[8].
        callSites = new String[numbers[6]];
        callSites[numbers[2]] = strings[numbers[3]];
        callSites[numbers[5]] = strings[numbers[4]];
        callSites[numbers[7]] = strings[numbers[5]];
        callSites[numbers[8]] = strings[numbers[8]];
        callSites[numbers[4]] = strings[numbers[7]];
        callSites[numbers[0]] = strings[numbers[6]];
        callSites[numbers[3]] = strings[numbers[9]];
        callSites[numbers[1]] = strings[numbers[10]];
        // Two entries, matching the indices 0 and 1 that a field descriptor can name.
        fieldTypes = new Class[numbers[2]];
        fieldTypes[numbers[1]] = PartyUpdateType.class;
        fieldTypes[numbers[0]] = Integer.TYPE;
    }

    // index table used by all lookups in this class
    private static void initInts() {
        numbers = new int[12];
        numbers[0] = 0;
        numbers[1] = 1;
        numbers[2] = 2;
        numbers[3] = 3;
        numbers[4] = 4;
        numbers[5] = 5;
        // Entries 6 and 8 are swapped while every other entry equals its index; numbers[6] = 8
        // serves both as the DES key length and as the callSites size.
        numbers[6] = 8;
        numbers[7] = 7;
        numbers[8] = 6;
        numbers[9] = 9;
        numbers[10] = 10;
        numbers[11] = 11;
    }

    // Resolves a member from the split call site description; the length of the
    // fourth part selects virtual/static method or getter/setter access.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // siteIndex must parse as an integer inside 0 to 7. Since String.split takes a regular
            // expression, strings[2] is read as a pattern. Part 0 is the owner class name, part 1
            // the member name, and part 2 a method descriptor or a fieldTypes index.
            String[] split = callSites[Integer.parseInt(siteIndex)].split(strings[numbers[2]]);
            Class<?> owner = Class.forName(split[numbers[0]]);
            String memberName = split[numbers[1]];
            MethodHandle invocationPointer = null;
            int length = split[numbers[3]].length();
            // A marker length of 2 selects a virtual method and 0 or 1 a static one; both parse
            // part 2 as a method descriptor.
            if (length <= numbers[2]) {
                MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[numbers[2]],
                        RedisParty.class.getClassLoader());
                if (length == numbers[2]) {
                    invocationPointer = lookup.findVirtual(owner, memberName, fromMethodDescriptorString);
                } else {
                    invocationPointer = lookup.findStatic(owner, memberName, fromMethodDescriptorString);
                }
            } else {
                // For fields, part 2 must be "0" or "1". Length 3 gives a getter, 4 a static
                // getter, 5 a setter, and anything longer a static setter.
                Class<?> fieldType = fieldTypes[Integer.parseInt(split[numbers[2]])];
                if (length == numbers[3]) {
                    invocationPointer = lookup.findGetter(owner, memberName, fieldType);
                } else if (length == numbers[4]) {
                    invocationPointer = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (length == numbers[5]) {
                    invocationPointer = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    invocationPointer = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite, so the resolved target never changes once linked.
            return new ConstantCallSite(invocationPointer);
        } catch (Exception exception) {
            exception.printStackTrace();

            // A null result fails bootstrapSite's instanceof check, so the caller sees a
            // BootstrapMethodError wrapping a ClassCastException.
            return null;
        }
    }

    /**
     * Every call helper follows this pattern: read the slot; if it is empty, bootstrap and keep;
     * then invoke exactly. Because keep uses compareAndSet, racing threads all use whichever
     * linkage was stored first. A cached LinkageError is rethrown without bootstrapping again.
     */
    private static Party callEmptyDocumentCommon(RedisParty arg0) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0,
                        CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", partyFromSelfType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static type (RedisParty)Party to match the target exactly, and
            // bootstrapSite has already checked this against partyFromSelfType.
            return (Party) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            // pass rethrows any throwable, checked ones included, unchanged; the throw keyword is
            // there only so the compiler sees this path end.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to the bootstrap method itself, shared by every call helper.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(RedisParty.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // cached and rethrown like the others.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's own signature: (Lookup, String, MethodType) returning CallSite.
        Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType partyFromSelfType() {
        Class<?>[] params = { RedisParty.class };
        return MethodType.methodType(Party.class, params);
    }

    private static Party callFromDatabase(RedisParty arg0) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2,
                        CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", partyFromSelfType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (Party) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static int callGetId(RedisParty arg0) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3,
                        CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", intFromSelfType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            // The cast to int is needed because invokeExact's result type must be exactly int
            // here.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType intFromSelfType() {
        Class<?>[] params = { RedisParty.class };
        return MethodType.methodType(Integer.TYPE, params);
    }

    private static String callIdString(int arg0) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4,
                        CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            // Called from the constructor; its String result becomes the superclass's second
            // argument.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType stringFromIntType() {
        Class<?>[] params = { Integer.TYPE };
        return MethodType.methodType(String.class, params);
    }

    private static void callSetPacketId(PartyChannelPacket arg0, int arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5,
                        CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPacketIntType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType voidPacketIntType() {
        Class<?>[] params = { PartyChannelPacket.class, Integer.TYPE };
        return MethodType.methodType(Void.TYPE, params);
    }

    private static int callIdForPacket(RedisParty arg0) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6,
                        CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", intFromSelfType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static void callSetUpdateType(PartyChannelPacket arg0, PartyUpdateType arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7,
                        CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPacketUpdateTypeType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType voidPacketUpdateTypeType() {
        Class<?>[] params = { PartyChannelPacket.class, PartyUpdateType.class };
        return MethodType.methodType(Void.TYPE, params);
    }

    private static PartyUpdateType callDefaultUpdateType() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8,
                        CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", updateTypeNoArgsType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            // Takes no arguments, so the descriptor must resolve to a static no-argument method or
            // a static getter returning PartyUpdateType.
            return (PartyUpdateType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType updateTypeNoArgsType() {
        Class<?>[] params = {  };
        return MethodType.methodType(PartyUpdateType.class, params);
    }

    private static void callSendPacket(PartyChannelPacket arg0) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9,
                        CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPacketType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType voidPacketType() {
        Class<?>[] params = { PartyChannelPacket.class };
        return MethodType.methodType(Void.TYPE, params);
    }

    // Caches linked call sites (or the linkage error) per slot.
    private static final class CallSiteLinkage {
        /**
         * Ten cells, one per slot 0 to 9: the helpers use 0 and 2 to 9, and bootstrapHandle uses
         * 1.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(10);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int id, Object value, LinkageError error) {
            // The first stored value wins; a later attempt to fill the slot is dropped, and the
            // caller gets the stored one.
            cells.compareAndSet(id, null, new CallSiteLinkage(value, error));
            return cells.get(id);
        }

        Object get() {
            // A cached failure is rethrown as the same error object on every use of the slot.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object bootstrapSite(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args is (lookup, name, type), so args[2] is the expected MethodType; a target of
                // any other type is rejected before it is cached.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // If the reflective exception already wraps a LinkageError, that error is reused as
            // is.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // Defaults to IncompatibleClassChangeError. The checks that follow narrow it to the
            // error matching the exception type, and the original exception, or its cause, is kept
            // as the cause.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
