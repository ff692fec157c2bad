/*
 * Handles the /friendgui command by resolving the sender's player object and then running one of
 * two linked calls on it: if a boolean call on the player returns true, a one-argument void call
 * on the player runs; otherwise a FriendMainInventoryAction is built and passed to another void
 * call. Every outside call goes through a private helper that links a call site once via
 * bootstrap, stores it in a per-slot atomic cache and invokes its target. The static initializer
 * must fill the int constants first, then the string table, then the member references, because
 * each step indexes into the arrays filled before it.
 */
package net.galrevik.modules.friend.bukkit.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Optional;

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

import net.galrevik.modules.friend.bukkit.actions.FriendMainInventoryAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

/**
 * Registered with the ACF command manager under the alias given here.
 */
@CommandAlias("friendgui")
public class FriendGuiCommand extends BaseCommand {

    /**
     * Member reference strings indexed by the call-site name parsed as a decimal int; bootstrap
     * splits each on strings[intConstants[0]] into the class name, member name, a descriptor or
     * class-table index, and a kind marker.
     */
    private static String[] memberRefs;
    /**
     * Decoded text table filled by initStrings, read by initMemberRefs and used as the separator
     * in bootstrap.
     */
    private static String[] strings;
    /**
     * Sizes and indices used by every other static method, so it has to be filled before anything
     * else reads it.
     */
    private static int[] intConstants;
    /**
     * Field types for getter and setter handles, looked up by the number in a member reference;
     * created in initMemberRefs.
     */
    private static Class[] classTable;

    static {
        // Reordering these breaks startup: initStrings sizes its array from intConstants, and
        // initMemberRefs copies entries out of strings.
        initIntConstants();
        initStrings();
        initMemberRefs();
    }

    /**
     * Hashes the key with MessageDigest, uses the digest bytes as the secret key and initialises
     * the cipher with mode intConstants[3], which is 2, the value of Cipher.DECRYPT_MODE. The
     * input is Base64-decoded before decryption and the output read as UTF-8; any exception is
     * printed and null is returned, leaving that string slot null.
     */
    private static String decryptWithDigestKey(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(intConstants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Default ACF handler; the optional args are accepted but never read.
     */
    @Default
    public static void onDefault(CommandSender commandSender, @Optional String[] args) {
        // The zero-argument call supplies the core, and the two-argument call maps the core and
        // the raw sender to an APIPlayer.
        APIPlayer apiPlayer = getApiPlayer(getCloudCore(), commandSender);
        if (hasOpenFriendRequests(apiPlayer)) {
            openFriendRequests(apiPlayer);
        }else{
            // The action wraps the result of the one-argument call that maps the APIPlayer to a
            // BukkitAPIPlayer.
            openInventory(new FriendMainInventoryAction(toBukkitPlayer(apiPlayer)));
        }

    }

    /**
     * Resolves a member from the table entry whose index is the call-site name. The length of the
     * marker at split[3] picks the kind: length 2 gives findVirtual and length 1 or 0 gives
     * findStatic, both with split[2] parsed as a method descriptor. Longer markers select field
     * access with split[2] as a classTable index: length 3 gives findGetter, intConstants[4] and
     * intConstants[5] give the static getter and setter, and anything else the static setter. For
     * example, a marker of "ab" finds an instance method.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        CallSite callSite = null;
        try {
            String[] split = memberRefs[Integer.parseInt(s)].split(strings[intConstants[0]]);
            Class<?> classIn = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            int length = split[intConstants[2]].length();
            if (length <= intConstants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]], FriendGuiCommand.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                Class typeLookup = classTable[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target, so a linked slot never changes behaviour later.
            callSite = new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Failures only print and return null; link then rejects the null as not being a
            // CallSite, and the helper caches the resulting BootstrapMethodError.
            ex.printStackTrace();
        }
        return callSite;
    }

    private static void initMemberRefs() {
        // Sized by intConstants[6]; entries are copied from strings in a shuffled order, so table
        // index and string index differ.
        memberRefs = new String[intConstants[6]];
        memberRefs[intConstants[0]] = strings[intConstants[1]];
        memberRefs[intConstants[2]] = strings[intConstants[3]];
        memberRefs[intConstants[5]] = strings[intConstants[2]];
        memberRefs[intConstants[4]] = strings[intConstants[4]];
        memberRefs[intConstants[3]] = strings[intConstants[5]];
        memberRefs[intConstants[1]] = strings[intConstants[6]];
        classTable = new Class[intConstants[0]];
    }

    private static void initStrings() {
        // Sized by intConstants[7]; slots are filled by three different decoders and any failed
        // decryption leaves a null entry.
        strings = new String[intConstants[7]];
        strings[intConstants[0]] = decodeXor("", "");
        strings[intConstants[1]] = decryptWithDigestKey("", "");
        strings[intConstants[3]] = decryptWithDigestKey("", "");
        strings[intConstants[2]] = decodeXor("", "");
        strings[intConstants[4]] = decryptDes("", "");
        strings[intConstants[5]] = decodeXor("", "");
        strings[intConstants[6]] = decodeXor("", "");
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each char with the key char at keyIndex
     * modulo the key length, so the key repeats: with key "ab" and a three-char input the chars
     * used are a, b, a when keyIndex starts at a multiple of two. A zero-length key throws
     * ArithmeticException from the modulo as soon as one char is processed.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;

        for (int index = intConstants[0]; index < length; ++index) {
            char c = chars[index];
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(builder);
    }

    private static void initIntConstants() {
        // Three values are string lengths (1 at index 1, 3 at index 2, 2 at index 3); the rest
        // come from XOR expressions.
        intConstants = new int[9];
        intConstants[0] = (0x56 ^ 0x78) & ~(0x86 ^ 0xa8);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0xad ^ 0xbe ^ (0x4b ^ 0x5c);
        intConstants[5] = 0x54 ^ 0x51;
        intConstants[6] = 0xc7 ^ 0xc1;
        intConstants[7] = 0x4c ^ 0x1c ^ (0x1e ^ 0x49);
        intConstants[8] = 0x29 ^ 0x21;
    }

    private static String decryptDes(String obj, String key) {
        try {
            // Arrays.copyOf cuts or zero-pads the digest to intConstants[8] bytes before it is
            // used as the DES key; the mode is the same decrypt mode as above.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(intConstants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Slot 0 of the cache. A missing entry is linked once and stored through keep, which keeps the
     * first stored entry if threads race; a LinkageError is cached too, so later calls rethrow
     * that same error without relinking.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore cloudCore, Object player) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cache.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the static types to match exactly, which is why the result is cast
            // and the call site was checked against bootstrapType1.
            return (APIPlayer) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(cloudCore, player);
        } catch (Throwable throwable) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw CallSiteLinkage.sneakyThrow(throwable);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class whose shape is (Lookup, String,
     * MethodType) returning CallSite; reflective failures are turned into the matching
     * LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cache.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(FriendGuiCommand.class, "", bootstrapType0()), null);
            } catch (ReflectiveOperationException cause) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.toLinkageError(cause));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * Matches the bootstrap signature, so findStatic can resolve it.
     */
    private static MethodType bootstrapType0() {
        final Class<?>[] array = new Class<?>[3];
        array[intConstants[0]] = MethodHandles.Lookup.class;
        array[intConstants[1]] = String.class;
        array[intConstants[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * Expected type for slot 0: (CloudBasedCore, Object) returning APIPlayer.
     */
    private static MethodType bootstrapType1() {
        final Class<?>[] array = new Class<?>[2];
        array[intConstants[0]] = CloudBasedCore.class;
        array[intConstants[1]] = Object.class;
        return MethodType.methodType(APIPlayer.class, array);
    }

    /**
     * Slot 2 follows the same link-once pattern; the target is invoked with no arguments and must
     * return a CloudBasedCore.
     */
    private static CloudBasedCore getCloudCore() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cache.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.sneakyThrow(throwable);
        }
    }

    private static MethodType bootstrapType2() {
        final Class<?>[] array = new Class<?>[intConstants[0]];
        return MethodType.methodType(CloudBasedCore.class, array);
    }

    /**
     * Slot 3; the target takes an APIPlayer and returns a primitive boolean, so the cast must be
     * to boolean rather than Boolean for invokeExact.
     */
    private static boolean hasOpenFriendRequests(APIPlayer apiPlayer) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cache.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType3()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.sneakyThrow(throwable);
        }
    }

    private static MethodType bootstrapType3() {
        final Class<?>[] array = new Class<?>[1];
        array[intConstants[0]] = APIPlayer.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Slot 4; the result is discarded because the expected type returns void.
     */
    private static void openFriendRequests(APIPlayer apiPlayer) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cache.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType4()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.sneakyThrow(throwable);
        }
    }

    private static MethodType bootstrapType4() {
        final Class<?>[] array = new Class<?>[1];
        array[intConstants[0]] = APIPlayer.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 5; takes the action object and returns void.
     */
    private static void openInventory(FriendMainInventoryAction friendMainInventoryAction) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cache.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType5()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(friendMainInventoryAction);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.sneakyThrow(throwable);
        }
    }

    private static MethodType bootstrapType5() {
        final Class<?>[] array = new Class<?>[1];
        array[intConstants[0]] = FriendMainInventoryAction.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 6; maps an APIPlayer to a BukkitAPIPlayer.
     */
    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer apiPlayer) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cache.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType6()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.sneakyThrow(throwable);
        }
    }

    private static MethodType bootstrapType6() {
        final Class<?>[] array = new Class<?>[1];
        array[intConstants[0]] = APIPlayer.class;
        return MethodType.methodType(BukkitAPIPlayer.class, array);
    }

    /**
     * Per-slot cache holding either a linked value or the linkage error it failed with.
     */
    private static final class CallSiteLinkage {
        /**
         * Seven slots, numbered 0 to 6, one per helper; a slot is written once and never replaced.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cache;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static {
            cache = new AtomicReferenceArray<CallSiteLinkage>(7);
        }

        /**
         * compareAndSet writes only into an empty slot, so the returned entry is whichever one was
         * stored first, possibly by another thread.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError linkageError) {
            cache.compareAndSet(cell, null, new CallSiteLinkage(value, linkageError));
            return cache.get(cell);
        }

        /**
         * A failed entry throws its stored error on every call instead of returning a value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args is (lookup, name, type), so args[2] is the expected type; the bootstrap result must
         * be a CallSite whose target type equals it exactly, otherwise a ClassCastException or
         * WrongMethodTypeException is raised.
         */
        static Object link(MethodHandle bsm, Object... args) {
            try {
                final Object invoke = bsm.invokeWithArguments(args);
                if (!(invoke instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invoke).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invoke;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters and a Lookup first, invokes it
         * with args, and passes the result through an identity handle of type args[2], which
         * checks the value against that type.
         */
        static Object constantValue(MethodHandle bm, Object... args) {
            try {
                if (bm.type().parameterCount() < 2 || bm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bm.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException cause) {
            // A cause that is already a LinkageError is returned unwrapped.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it for
            // access, missing-method and missing-field failures.
            LinkageError linkageError = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(cause.getMessage());
            }
            // Chains the underlying cause when there is one, otherwise the reflective exception
            // itself.
            linkageError.initCause((cause.getCause() != null) ? cause.getCause() : cause);
            return linkageError;
        }

        /**
         * The unchecked cast to T is erased, so any Throwable leaves without a throws clause; the
         * RuntimeException return type only lets callers write throw, and the method never returns
         * normally.
         */
        static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
