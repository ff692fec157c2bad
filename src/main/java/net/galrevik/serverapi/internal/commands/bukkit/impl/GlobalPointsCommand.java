/*
 * Answers a points command by replying to the sender with one message built from the player's
 * name, a decoded text, the player's points number and a second decoded text. The static
 * initializer must run initConstants, initDecodedStrings and initStringTable in that order,
 * because each later step indexes arrays filled by the earlier ones. Every helper call reaches its
 * target through a call site linked on first use and cached by index in CallLinkage.cells. Linking
 * asks bootstrap to parse one string-table entry into a class, a member name and a kind, then to
 * look that member up.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;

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

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

/**
 * The three aliases separated by bars all register this same command.
 */
@CommandAlias("globalpoints|gp|gpoints")
public class GlobalPointsCommand extends CoreCommand {

    /**
     * Marks the handler that runs when the command is given with no subcommand.
     */
    @Default
    public void onDefault(CommandSender sender){
        final APIPlayer player = getAPIPlayer(getCloudCore(),sender);
        // Reading the nesting from the inside out: a new builder gets the player name, then
        // decodedStrings[0], then the points, then decodedStrings[1]. Each step receives the
        // builder returned by the step before it, and the result is converted to a String before
        // it is sent to the player.
        sendMessage(player,toStringBuilder(append(appendInt(appendText(appendName(new StringBuilder(), getPlayerName(player)), decodedStrings[0]), getPoints(getDatabasePlayer(player))), decodedStrings[1])));
    }

    // Caches the linked call site, or the linkage error, per call-site index
    private final static class CallLinkage {

        /**
         * Holds twelve slots, one per linked call. Index 1 holds the bootstrap handle and indices
         * 0 and 2 to 11 each belong to one helper method below.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(12);
        final Object value;
        final LinkageError error;

        CallLinkage(Object v, LinkageError e) {
            this.value = v;
            this.error = e;
        }

        /**
         * compareAndSet only stores into an empty slot, so when threads race the first stored
         * linkage wins. Every caller then reads back that same winner instead of its own
         * candidate.
         */
        static CallLinkage keep(int n, Object v, LinkageError e) {
            CallLinkage value = new CallLinkage(v, e);
            cells.compareAndSet(n, null, value);
            return cells.get(n);
        }

        /**
         * A cached error is rethrown on every call, so a call that failed to link keeps failing
         * the same way and is never re-linked.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * cause is expected to be (lookup, name, MethodType). The MethodType at cause[2] is
         * compared with the target type of the returned site, which the invokeExact calls in the
         * helpers depend on.
         */
        static Object site(MethodHandle bsm, Object... cause) {
            Object result;
            try {
                result = bsm.invokeWithArguments(cause);
                try {
                    // A null or non-CallSite result, for example the null bootstrap returns after
                    // an exception, ends up as a BootstrapMethodError through the catch below.
                    if (!(result instanceof CallSite)) {
                        throw new ClassCastException();
                    }
                    if (!((CallSite) result).getTarget().type().equals(cause[2])) {
                        throw new WrongMethodTypeException();
                    }
                } catch (Error e) {
                    throw e;
                } catch (Throwable e) {
                    throw new BootstrapMethodError(e);
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
            return result;
        }

        /**
         * Links a constant instead of a call site. The bootstrap method must take at least two
         * parameters, the first being a Lookup, and its result is passed through an identity
         * handle of the class at cause[2], so a value of another type fails the cast and is
         * wrapped.
         */
        static Object constant(MethodHandle bsm, Object... cause) {
            Object result;
            try {
                if ((bsm.type().parameterCount() < 2) || (bsm.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                result = MethodHandles.identity((Class) cause[2]).invoke(bsm.invokeWithArguments(cause));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
            return result;
        }

        /**
         * Converts a reflective lookup failure into the matching LinkageError subclass. The checks
         * below are exclusive in practice, so at most one of them replaces the
         * IncompatibleClassChangeError default.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            LinkageError error;
            // A LinkageError that is already the cause is returned as it is, without being wrapped
            // again.
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError) roe.getCause();
            }
            error = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) {
                error = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(roe.getMessage());
            }
            // The cause is set to the underlying cause when one exists and otherwise to the
            // exception itself, so the stack trace still shows the original failure.
            error.initCause(roe.getCause() == null ? roe : roe.getCause());
            return error;
        }

        /**
         * Because T is erased, the cast does not check anything at run time, so a checked
         * Throwable is rethrown without being declared. The RuntimeException return type lets
         * callers write throw pass(...), although the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable)
                throws T {

            throw (T) throwable;
        }

    }

    /**
     * Field types for getter and setter lookups in bootstrap, indexed by the number found in the
     * third part of an entry.
     */
    private static Class[] classTable;
    /**
     * Hashes the UTF-8 key and uses the digest as the key material. The input is Base64-decoded
     * and decrypted, and the result is read as UTF-8. On any exception the stack trace is printed
     * and null is returned.
     */
    private static String decryptWithDigestKey(final String encryptedText, final String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            final int mode = constants[2];
            des.init(mode, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Base64-decodes text and reads it as UTF-8, then XORs each character with the key character
     * at counter modulo the key length. With a key of length 3, characters 0, 1, 2 and 3 use key
     * characters 0, 1, 2 and 0. An empty key and a non-empty text throw ArithmeticException from
     * the modulo.
     */
    private static String xorDecode(final String text, final String trickString) {
        final String base64Decoded = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder r = new StringBuilder(), key = new StringBuilder(trickString);
        int counter = 0;
        // constants[0] is 0, so decoding starts at the first character.
        int init = constants[0];
        final char[] charArray = base64Decoded.toCharArray();
        final int length = charArray.length;
        int index = init;
        while (index < length) {
            char c = charArray[index];
            r.append((char)(c ^ key.toString().toCharArray()[counter % key.length()]));
            ++counter;
            ++index;
        }
        return r.toString();
    }

    /**
     * Index i holds i except at indices 6 to 9, which hold 9, 6, 7 and 8. For example,
     * constants[6] is 9 and constants[9] is 8, so every index into constants must be traced
     * through this table.
     */
    private static void initConstants() {
        constants = new int[13];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 9;
        constants[7] = 6;
        constants[8] = 7;
        constants[9] = 8;
        constants[10] = 10;
        constants[11] = 11;
        constants[12] = 12;
    }

    private static String[] decodedStrings;
    /**
     * Slots 0 and 1 are the two message texts and slot 2 is the separator that bootstrap splits
     * on. Slots 3 to 11 feed stringTable.
     */
    private static void initDecodedStrings() {
        // constants[12] is 12. Tracing the index expressions below through constants shows that
        // all twelve slots from 0 to 11 are filled exactly once.
        decodedStrings = new String[constants[12]];
        decodedStrings[constants[0]] = xorDecode("", "");
        decodedStrings[constants[1]] = decryptWithFixedDes("", "");
        decodedStrings[constants[2]] = xorDecode("", "");
        decodedStrings[constants[3]] = decryptWithFixedDes("", "");
        decodedStrings[constants[4]] = decryptWithFixedDes("", "");
        decodedStrings[constants[5]] = xorDecode("", "");
        decodedStrings[constants[7]] = decryptWithFixedDes("", "");
        decodedStrings[constants[8]] = decryptWithDigestKey("", "");
        decodedStrings[constants[9]] = xorDecode("", "");
        decodedStrings[constants[6]] = decryptWithFixedDes("", "");
        decodedStrings[constants[10]] = decryptWithDigestKey("", "");
        decodedStrings[constants[11]] = decryptWithDigestKey("", "");
    }

    private static int[] constants;
    /**
     * Same flow as decryptWithDigestKey, but with DES and a key trimmed or padded to 8 bytes.
     */
    private static String decryptWithFixedDes(final String encryptedText, final String key) {
        try {
            // constants[9] is 8, the key length in bytes that DES requires, so Arrays.copyOf cuts
            // the digest down to those 8 bytes or pads it with zeros.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher des = Cipher.getInstance("DES");
            final int mode = constants[2];
            des.init(mode, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Member references for bootstrap, indexed by the call-site name parsed as an integer.
     */
    private static String[] stringTable;
    private static void initStringTable() {
        // constants[6] is 9. The mapping below fills indices 0 to 8 from decodedStrings 6, 3, 9,
        // 5, 7, 11, 4, 8 and 10, in that order.
        stringTable = new String[constants[6]];
        stringTable[constants[1]] = decodedStrings[constants[3]];
        stringTable[constants[7]] = decodedStrings[constants[4]];
        stringTable[constants[3]] = decodedStrings[constants[5]];
        stringTable[constants[0]] = decodedStrings[constants[7]];
        stringTable[constants[4]] = decodedStrings[constants[8]];
        stringTable[constants[8]] = decodedStrings[constants[9]];
        stringTable[constants[2]] = decodedStrings[constants[6]];
        stringTable[constants[9]] = decodedStrings[constants[10]];
        stringTable[constants[5]] = decodedStrings[constants[11]];
        // constants[0] is 0, so this array has no slots.
        classTable = new Class[constants[0]];
    }
    static {
        // decodedStrings needs constants, and stringTable copies from decodedStrings, so
        // reordering these three calls leaves nulls or throws.
        initConstants();
        initDecodedStrings();
        initStringTable();
    }

    // Resolves an encoded member reference from the string table into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String id, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] split = stringTable[Integer.parseInt(id)].split(decodedStrings[constants[2]]);
            Class<?> clazz = Class.forName(split[constants[0]]);
            String methodName = split[constants[1]];
            MethodHandle handle = null;
            // The length of the fourth part picks the lookup. A length of 0 or 1 gives a static
            // method, 2 gives a virtual method, 3 an instance getter, 4 a static getter, 5 an
            // instance setter, and anything longer a static setter.
            int refKind = split[constants[3]].length();
            if(refKind <= constants[2]) {
                // For methods, the third part is a method descriptor resolved with this class's
                // loader. For fields, it is an index into classTable.
                MethodType methodType = MethodType.fromMethodDescriptorString(split[constants[2]], GlobalPointsCommand.class.getClassLoader());
                if(refKind == constants[2]) {
                    handle = lookup.findVirtual(clazz, methodName, methodType);
                } else {
                    handle = lookup.findStatic(clazz, methodName, methodType);
                }
            } else if(refKind > constants[2]) {
                Class<?> classTypeFromTable = classTable[Integer.parseInt(split[constants[2]])];
                if(refKind == constants[3]) {
                    handle = lookup.findGetter(clazz, methodName, classTypeFromTable);
                } else if(refKind == constants[4]) {
                    handle = lookup.findStaticGetter(clazz, methodName, classTypeFromTable);
                } else if(refKind == constants[5]) {
                    handle = lookup.findSetter(clazz, methodName, classTypeFromTable);
                } else {
                    handle = lookup.findStaticSetter(clazz, methodName, classTypeFromTable);
                }
            }
            // A ConstantCallSite fixes the target once, so every later call through this site goes
            // to the same member.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds the static method of this class whose signature matches bootstrapType, caching the
     * handle or the error in slot 1 so the lookup happens only once.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage o = CallLinkage.cells.get(1);
        if (o != null) {
            return (MethodHandle) o.get();
        }
        try {
            o = CallLinkage.keep(1, MethodHandles.lookup().findStatic(GlobalPointsCommand.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            // Reflective exceptions are converted with failure so that slot 1 always stores a
            // LinkageError.
            o = CallLinkage.keep(1, null, CallLinkage.failure(e));
        } catch (LinkageError e) {
            o = CallLinkage.keep(1, null, e);
        }
        return (MethodHandle) o.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType getAPIPlayerType() {
        return MethodType.methodType(APIPlayer.class, new Class[]{CloudBasedCore.class, Object.class});
    }

    /**
     * Pattern shared by every helper below: read the slot, and if it is empty, link through
     * bootstrap and keep either the site or the LinkageError. Then invoke the target with
     * invokeExact, which needs the argument and return types to match the linked MethodType
     * exactly. Anything the target throws is rethrown unchanged by pass.
     */
    private static APIPlayer getAPIPlayer(CloudBasedCore val, Object val2) {
        CallLinkage callLinkage = CallLinkage.cells.get(0);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getAPIPlayerType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(0, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) callLinkage.get()).getTarget().invokeExact(val, val2);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType getCloudCoreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }

    /**
     * Slot 2, with no arguments. A failed link is cached and rethrown on every later call.
     */
    private static CloudBasedCore getCloudCore() {
        CallLinkage callLinkage = CallLinkage.cells.get(2);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) callLinkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType sendMessageType() {
        return MethodType.methodType(Void.TYPE, new Class[]{APIPlayer.class, String.class});
    }

    /**
     * Slot 3, taking a player and a String and returning nothing.
     */
    private static void sendMessage(APIPlayer val, String val2) {
        CallLinkage callLinkage = CallLinkage.cells.get(3);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) callLinkage.get()).getTarget().invokeExact(val, val2);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType toStringBuilderType() {
        return MethodType.methodType(String.class, new Class[]{StringBuilder.class});
    }

    /**
     * Slot 4, turning the builder into the final String.
     */
    private static String toStringBuilder(StringBuilder val) {
        CallLinkage callLinkage = CallLinkage.cells.get(4);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringBuilderType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType appendStringType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, String.class});
    }

    /**
     * Slot 5. append, appendText and appendName share one MethodType but use separate slots, so
     * each is linked to its own entry.
     */
    private static StringBuilder append(StringBuilder val, String val2) {
        CallLinkage callLinkage = CallLinkage.cells.get(5);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) callLinkage.get()).getTarget().invokeExact(val, val2);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType appendIntType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, Integer.TYPE});
    }

    /**
     * Slot 6, which takes a primitive int, so the caller's int must not be boxed for invokeExact
     * to match.
     */
    private static StringBuilder appendInt(StringBuilder val, int val2) {
        CallLinkage callLinkage = CallLinkage.cells.get(6);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) callLinkage.get()).getTarget().invokeExact(val, val2);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7, taking a builder and a String and returning the builder.
     */
    private static StringBuilder appendText(StringBuilder val, String val2) {
        CallLinkage callLinkage = CallLinkage.cells.get(7);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) callLinkage.get()).getTarget().invokeExact(val, val2);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8, taking a builder and a String and returning the builder.
     */
    private static StringBuilder appendName(StringBuilder val, String val2) {
        CallLinkage callLinkage = CallLinkage.cells.get(8);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) callLinkage.get()).getTarget().invokeExact(val, val2);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType getPlayerNameType() {
        return MethodType.methodType(String.class, new Class[]{APIPlayer.class});
    }

    /**
     * Slot 9, taking a player and returning a String.
     */
    private static String getPlayerName(APIPlayer val) {
        CallLinkage callLinkage = CallLinkage.cells.get(9);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType getPointsType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{DatabasePlayer.class});
    }

    /**
     * Slot 10. The (int) cast on the result keeps the exact int return type that invokeExact
     * needs.
     */
    private static int getPoints(DatabasePlayer val) {
        CallLinkage callLinkage = CallLinkage.cells.get(10);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPointsType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) callLinkage.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType getDatabasePlayerType() {
        return MethodType.methodType(DatabasePlayer.class, new Class[]{APIPlayer.class});
    }

    /**
     * Slot 11, the last of the twelve cells, taking a player and returning a DatabasePlayer.
     */
    private static DatabasePlayer getDatabasePlayer(APIPlayer val) {
        CallLinkage callLinkage = CallLinkage.cells.get(11);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDatabasePlayerType()), null);
            } catch (LinkageError error) {
                callLinkage = CallLinkage.keep(11, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) callLinkage.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
}
