/*
 * Implements a command whose default handler resolves the sender to a player and sends it one line
 * built from getPlayerName's text, a separator from strings and getLanguageName's text. Static
 * setup must run numbers, then strings, then descriptors, because each table is filled from the
 * one before. Every helper the handler uses is linked on first call through bootstrap, which reads
 * a descriptor and finds the matching method or field handle. Each linked call site, or the
 * LinkageError from linking it, is cached in its own CallLinkage cell, so later calls skip the
 * lookup.
 */
package net.galrevik.serverapi.language.commands;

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

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Aliases are separated by the pipe, so any of the three words runs this command.
 */
@CommandAlias("lang|language|sprache")
public class LanguageCommand extends CoreCommand
{
    /**
     * Small integers used in place of literal constants for indexes, array sizes, the cipher mode
     * and the descriptor-kind lengths; must be filled before anything reads it.
     */
    private static int[] numbers;
    /**
     * Declared types for getter and setter handles, indexed by the number in a field descriptor's
     * last part.
     */
    private static Class[] fieldTypes;
    /**
     * One link descriptor per index that bootstrap parses from its name argument.
     */
    private static String[] descriptors;
    /**
     * Decoded text: the separator onLanguageInfo appends, the delimiter bootstrap splits on, and
     * the raw descriptors.
     */
    private static String[] strings;

    static {
        // Order matters: initStrings indexes through numbers and initDescriptors copies from
        // strings, so swapping these calls fails class initialisation with a NullPointerException.
        initNumbers();
        initStrings();
        initDescriptors();
    }

    private static void initNumbers() {
        // Eleven slots, since numbers[10], which sizes strings, is the highest index read.
        numbers = new int[11];
        numbers[0] = (0xd4 ^ 0x95) & ~(4 ^ 0x45);
        numbers[1] = " ".length();
        numbers[2] = "   ".length();
        numbers[3] = "  ".length();
        numbers[4] = 0xaf ^ 0xab;
        numbers[5] = 0x60 ^ 0x65;
        numbers[6] = 0x86 ^ 0x8e;
        numbers[7] = 0xc0 ^ 0xc7;
        numbers[8] = 0x8e ^ 0x88;
        numbers[9] = 0xd8 ^ 0xb8 ^ (0x20 ^ 0x49);
        numbers[10] = 105 + 139 - 43 + 3 ^ 95 + 49 - 105 + 159;
    }

    /**
     * Base64-decodes s and runs it through a Cipher keyed with the digest of s2's UTF-8 bytes, in
     * the mode held in numbers[3]; any failure prints the trace and returns null, leaving a null
     * entry in strings.
     */
    private static String decryptWithDigestKey(final String s, final String s2) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Default makes this the handler when the command runs without a subcommand.
     */
    @Default
    public void onLanguageInfo(final CommandSender commandSender) {
        // The sender goes in as a plain Object to match resolvePlayerType; the one resolved player
        // is then used three times below.
        final APIPlayer apiPlayer = resolvePlayer(getCore(), commandSender);
        // Arguments evaluate left to right, so the calls run getPlayerName, appendPlayerName,
        // appendSeparator, getLanguage, getLanguageName, appendLanguageName, buildString and last
        // sendMessage, each through its own cached call site.
        sendMessage(apiPlayer,
                buildString(appendLanguageName(appendSeparator(appendPlayerName(new StringBuilder(), getPlayerName(apiPlayer)), strings[numbers[0]]),
                        getLanguageName(getLanguage(apiPlayer)))));
    }

    /**
     * Bootstrap for the call sites below: the descriptor names owner class, member name,
     * kind (by its length) and method descriptor or field type index.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String anObject, final MethodType obj)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as an index into descriptors; a non-numeric or
            // out-of-range name lands in the catch block and yields a null call site.
            final String[] split = descriptors[Integer.parseInt(anObject)].split(strings[numbers[1]]);
            final Class<?> forName = Class.forName(split[numbers[0]]);
            final String memberName = split[numbers[1]];
            MethodHandle methodHandle = null;
            // Only the kind marker's length is read, never its characters: lengths up to
            // numbers[3] select a method handle, longer ones a field handle.
            final int length = split[numbers[2]].length();
            if (length <= numbers[3]) {
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[numbers[3]],
                        LanguageCommand.class.getClassLoader());
                // Equal to numbers[3] means an instance method, whose handle takes the receiver as
                // its first argument; shorter means static.
                if (length == numbers[3]) {
                    methodHandle = lookup.findVirtual(forName, memberName, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(forName, memberName, methodDesc);
                }
            } else {
                // For fields the last part is an index into fieldTypes, giving the field's
                // declared type.
                final Class clazz = fieldTypes[Integer.parseInt(split[numbers[3]])];
                // Lengths numbers[2], numbers[4] and numbers[5] pick instance getter, static
                // getter and instance setter; any other longer length becomes a static setter.
                if (length == numbers[2]) {
                    methodHandle = lookup.findGetter(forName, memberName, clazz);
                } else if (length == numbers[4]) {
                    methodHandle = lookup.findStaticGetter(forName, memberName, clazz);
                } else if (length == numbers[5]) {
                    methodHandle = lookup.findSetter(forName, memberName, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, memberName, clazz);
                }
            }
            // A ConstantCallSite keeps its target for good, so a linked helper is never relinked.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Returning null makes CallLinkage.site fail its CallSite check, which becomes a
            // BootstrapMethodError cached for that helper.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes s to text, then XORs each char with the key s2 repeated; key k0 k1 and input
     * c0 c1 c2 give c0^k0, c1^k1, c2^k0.
     */
    private static String decryptXor(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int i = numbers[0];
        final char[] charArray2 = s3.toCharArray();
        for (int length = charArray2.length, j = numbers[0]; j < length; ++j) {
            sb.append((char)(charArray2[j] ^ charArray[i++ % charArray.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Same shape as decryptWithDigestKey but with DES: Arrays.copyOf cuts or zero-pads the digest
     * to numbers[6] bytes for the key; failures also print and return null.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(s2.getBytes(StandardCharsets.UTF_8)), numbers[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(numbers[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Slots are filled out of order; each holds one decoder's output, or null where decoding
        // failed.
        strings = new String[numbers[10]];
        strings[numbers[0]] = decryptDes("", "");
        strings[numbers[1]] = decryptXor("", "");
        strings[numbers[3]] = decryptDes("", "");
        strings[numbers[2]] = decryptXor("", "");
        strings[numbers[4]] = decryptXor("", "");
        strings[numbers[5]] = decryptDes("", "");
        strings[numbers[8]] = decryptXor("", "");
        strings[numbers[7]] = decryptDes("", "");
        strings[numbers[6]] = decryptWithDigestKey("", "");
        strings[numbers[9]] = decryptWithDigestKey("", "");
    }

    private static void initDescriptors() {
        // Each descriptor is a string decoded above, so a failed decode surfaces later as a failed
        // link for that index.
        descriptors = new String[numbers[6]];
        descriptors[numbers[7]] = strings[numbers[3]];
        descriptors[numbers[3]] = strings[numbers[2]];
        descriptors[numbers[4]] = strings[numbers[4]];
        descriptors[numbers[1]] = strings[numbers[5]];
        descriptors[numbers[5]] = strings[numbers[8]];
        descriptors[numbers[8]] = strings[numbers[7]];
        descriptors[numbers[0]] = strings[numbers[6]];
        descriptors[numbers[2]] = strings[numbers[9]];
        fieldTypes = new Class[numbers[0]];
    }

    /**
     * Links cell 0 lazily: the first call runs bootstrap through bootstrapHandle and caches the
     * call site, or caches the LinkageError, which get rethrows on every later call.
     */
    private static APIPlayer resolvePlayer(final CloudBasedCore cloudBasedCore, final Object o) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                // site requires the target type to equal resolvePlayerType, so the cast and
                // invokeExact below must keep exactly (CloudBasedCore, Object) returning
                // APIPlayer.
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolvePlayerType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the handle; the APIPlayer cast
            // sets the return type, and without it WrongMethodTypeException is thrown.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore, o);
        } catch (Throwable t) {
            // pass rethrows any Throwable unchanged, checked ones included; the throw only
            // satisfies the compiler, since pass never returns.
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 1 holds the handle to the static bootstrap method that all other cells use; a
     * reflective lookup failure is turned into a LinkageError by failure and cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1,
                        MethodHandles.lookup().findStatic(LanguageCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must equal bootstrap's signature, three parameters and a CallSite result, or findStatic
     * fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType resolvePlayerType() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static CloudBasedCore getCore() {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType getCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 3; no cast because the handle returns void, and adding one would make invokeExact
     * reject the call.
     */
    private static void sendMessage(final APIPlayer apiPlayer, final String message) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, message);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType sendMessageType() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static String buildString(final StringBuilder builder) {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType buildStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cells 5, 6 and 7 share appendType but each has its own cell, so the three can link to
     * different targets.
     */
    private static StringBuilder appendLanguageName(final StringBuilder builder, final String text) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType appendType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendSeparator(final StringBuilder builder, final String text) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static StringBuilder appendPlayerName(final StringBuilder builder, final String text) {
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static String getPlayerName(final APIPlayer apiPlayer) {
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType getPlayerNameType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String getLanguageName(final Language language) {
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getLanguageNameType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(language);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType getLanguageNameType() {
        Class<?>[] parameters = {Language.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 10 needs its own type, getLanguageType, because it returns Language rather than String.
     */
    private static Language getLanguage(final APIPlayer apiPlayer) {
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getLanguageType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(10, null, error);
            }
        }
        try {
            return (Language) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType getLanguageType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(Language.class, parameters);
    }

    /**
     * A write-once slot per linked helper, holding either the linked object or the LinkageError
     * from linking it.
     */
    private static final class CallLinkage
    {
        /**
         * Indexes 0 to 10, one per helper; the atomic array makes the first stored entry visible
         * to every thread.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(final int index, final Object value, final LinkageError error) {
            // Stores only into an empty cell, so when two threads link at once both use whichever
            // entry landed first.
            CallLinkage.cells.compareAndSet(index, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(index);
        }

        /**
         * A helper that failed to link throws the same error on each call without retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs bootstrap with lookup, name and type, and returns the result only if it is a
         * CallSite whose target type equals args[2].
         */
        static Object site(final MethodHandle target, final Object... args) {
            try {
                final Object invokeWithArguments = target.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors, LinkageErrors included, pass through; anything else, like the
                // ClassCastException above, is wrapped in BootstrapMethodError, itself a
                // LinkageError, so callers catching LinkageError cache it.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle target, final Object... args) {
            try {
                if (target.type().parameterCount() < 2
                        || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(target.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: NoSuchMethodException to NoSuchMethodError,
         * IllegalAccessException to IllegalAccessError, NoSuchFieldException to NoSuchFieldError,
         * anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            // An underlying LinkageError is returned as is rather than wrapped again.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError initCause = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(cause.getMessage());
            }
            // The cause is the exception's own cause when present, else the exception, keeping the
            // root failure in the trace.
            initCause.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return initCause;
        }

        /**
         * The unchecked cast to T lets checked throwables escape without a throws clause; the
         * RuntimeException return type only lets callers write throw pass(t).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
