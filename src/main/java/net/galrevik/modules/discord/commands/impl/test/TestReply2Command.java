/*
 * Implements a slash sub-command that replies ephemerally with a stored prefix followed by the
 * string value of one required option. The option type, list building, text building, option
 * lookup and reply each go through a private static helper that links a constant call site on
 * first use. The helper asks bootstrap for a handle described by a linkSpecs entry, checks its
 * type, caches the outcome in a LinkEx cell, then invokes the target. Names, descriptions and link
 * specs live in the strings table, which the static initializer fills from encoded literals, with
 * every table index read through ints. The initializer runs ints, then strings, then linkSpecs,
 * because each step indexes the tables filled before it.
 */
package net.galrevik.modules.discord.commands.impl.test;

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
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.requests.restaction.interactions.ReplyAction;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;

/**
 * Sub-command attached to a parent SlashCommand; its name, description and option text are read
 * from strings at call time, so they are valid only after the static initializer has run.
 */
public class TestReply2Command extends SlashSubCommand {

    @Override
    public String getName() {
        // Index 0 of strings holds the sub-command name.
        return strings[ints[0]];
    }
    @Override
    public boolean isEphemeral() {
        // ints[1] is 1, so this reports true and the reply is ephemeral.
        return ints[1] != 0;
    }
    @Override
    public List<OptionData> initSubOptionData() {
        // One option: its type comes from a linked call site, its name from strings[2] and its
        // description from strings[3], and it is required because ints[1] is 1; toList wraps the
        // one-element array through another call site.
        return toList(new OptionData[] { new OptionData(getOptionType(), strings[ints[2]], strings[ints[3]], ints[1] != 0) });
    }
    public TestReply2Command(final SlashCommand slashCommand) {
        super(slashCommand);
    }
    @Override
    public List<String> initAliases() {
        // No aliases; each call returns a new mutable list.
        return new ArrayList<String>();
    }
    @Override
    public void execute(final User user, final InteractionHook interactionHook, final SlashCommandEvent slashCommandEvent) {
        // Read from the inside out: an empty builder gets the prefix at strings[4], then the
        // string value of the option named by strings[5]; the builder is then turned into a String
        // and passed to reply.
        reply(slashCommandEvent, toText(append(appendMore(new StringBuilder(), strings[ints[4]]), optionString(getOption(slashCommandEvent, strings[ints[5]])))));
    }
    private static OptionType getOptionType() {
        // Cell 0 caches the link result for the option type; a non-null cell skips linking.
        LinkEx resolve = LinkEx.cells.get(0);
        if (resolve == null) {
            try {
                // Asks bootstrap, through its handle, for a call site whose target takes no
                // arguments and returns OptionType; LinkEx.invoke rejects a result that is not a
                // CallSite or has another type.
                resolve = LinkEx.resolve(0, LinkEx.invoke(getBootstrapMethod(), MethodHandles.lookup(), "", getOptionTypeSign()), null);
            }
            catch (LinkageError error) {
                // A link failure is cached too, so every later call rethrows the same error from
                // get instead of linking again.
                resolve = LinkEx.resolve(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast to OptionType to match the target type exactly, or it
            // throws WrongMethodTypeException.
            return (OptionType) ((CallSite) resolve.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            // silent rethrows the original throwable unchanged, checked ones included, so callers
            // see the target's own exception.
            throw LinkEx.silent(t);
        }
    }
    private static MethodHandle getBootstrapMethod() {
        // Cell 1 holds the handle to bootstrap itself, shared by every other helper.
        LinkEx resolve = LinkEx.cells.get(1);
        if (resolve == null) {
            try {
                // Looks up a static method of this class taking Lookup, String and MethodType and
                // returning CallSite.
                resolve = LinkEx.resolve(1, MethodHandles.lookup().findStatic(TestReply2Command.class, "", getBootstrapSign()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // cached like link errors.
                resolve = LinkEx.resolve(1, null, LinkEx.error(ex));
            }
            catch (LinkageError error) {
                resolve = LinkEx.resolve(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed.
        return (MethodHandle) resolve.get();
    }
    private static MethodType getBootstrapSign() {
        final Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }
    private static MethodType getOptionTypeSign() {
        final Class<?>[] ptypes = {};
        return MethodType.methodType(OptionType.class, ptypes);
    }
    /**
     * Cell 2; the target takes an Object[] and returns List, as toListSign states.
     */
    private static List toList(final Object[] objects) {
        LinkEx resolve = LinkEx.cells.get(2);
        if (resolve == null) {
            try {
                resolve = LinkEx.resolve(2, LinkEx.invoke(getBootstrapMethod(), MethodHandles.lookup(), "", toListSign()), null);
            }
            catch (LinkageError error) {
                resolve = LinkEx.resolve(2, null, error);
            }
        }
        try {
            return (List) ((CallSite) resolve.get()).getTarget().invokeExact(objects);
        }
        catch (Throwable t) {
            throw LinkEx.silent(t);
        }
    }
    private static MethodType toListSign() {
        final Class<?>[] ptypes = { Object[].class };
        return MethodType.methodType(List.class, ptypes);
    }
    /**
     * Cell 3; the target takes the event and the text and returns a ReplyAction.
     */
    private static ReplyAction reply(final SlashCommandEvent slashCommandEvent, final String text) {
        LinkEx resolve = LinkEx.cells.get(3);
        if (resolve == null) {
            try {
                resolve = LinkEx.resolve(3, LinkEx.invoke(getBootstrapMethod(), MethodHandles.lookup(), "", replySign()), null);
            }
            catch (LinkageError error) {
                resolve = LinkEx.resolve(3, null, error);
            }
        }
        try {
            return (ReplyAction) ((CallSite) resolve.get()).getTarget().invokeExact(slashCommandEvent, text);
        }
        catch (Throwable t) {
            throw LinkEx.silent(t);
        }
    }
    private static MethodType replySign() {
        final Class<?>[] ptypes = { SlashCommandEvent.class, String.class };
        return MethodType.methodType(ReplyAction.class, ptypes);
    }
    /**
     * Cell 4 links the StringBuilder to String conversion.
     */
    private static String toText(final StringBuilder sb) {
        LinkEx resolve = LinkEx.cells.get(4);
        if (resolve == null) {
            try {
                resolve = LinkEx.resolve(4, LinkEx.invoke(getBootstrapMethod(), MethodHandles.lookup(), "", toTextSign()), null);
            }
            catch (LinkageError error) {
                resolve = LinkEx.resolve(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) resolve.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw LinkEx.silent(t);
        }
    }
    private static MethodType toTextSign() {
        final Class<?>[] ptypes = { StringBuilder.class };
        return MethodType.methodType(String.class, ptypes);
    }
    /**
     * Cell 5 links appending a String to a StringBuilder.
     */
    private static StringBuilder append(final StringBuilder sb, final String text) {
        LinkEx resolve = LinkEx.cells.get(5);
        if (resolve == null) {
            try {
                resolve = LinkEx.resolve(5, LinkEx.invoke(getBootstrapMethod(), MethodHandles.lookup(), "", appendSign()), null);
            }
            catch (LinkageError error) {
                resolve = LinkEx.resolve(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) resolve.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw LinkEx.silent(t);
        }
    }
    private static MethodType appendSign() {
        final Class<?>[] ptypes = { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, ptypes);
    }
    private static StringBuilder appendMore(final StringBuilder sb, final String text) {
        LinkEx resolve = LinkEx.cells.get(6);
        if (resolve == null) {
            try {
                // Same signature as append through appendSign, but cell 6 gives this helper its
                // own call site and cache slot.
                resolve = LinkEx.resolve(6, LinkEx.invoke(getBootstrapMethod(), MethodHandles.lookup(), "", appendSign()), null);
            }
            catch (LinkageError error) {
                resolve = LinkEx.resolve(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) resolve.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw LinkEx.silent(t);
        }
    }
    /**
     * Cell 7; the target maps an OptionMapping to a String.
     */
    private static String optionString(final OptionMapping optionMapping) {
        LinkEx resolve = LinkEx.cells.get(7);
        if (resolve == null) {
            try {
                resolve = LinkEx.resolve(7, LinkEx.invoke(getBootstrapMethod(), MethodHandles.lookup(), "", optionStringSign()), null);
            }
            catch (LinkageError error) {
                resolve = LinkEx.resolve(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) resolve.get()).getTarget().invokeExact(optionMapping);
        }
        catch (Throwable t) {
            throw LinkEx.silent(t);
        }
    }
    private static MethodType optionStringSign() {
        final Class<?>[] ptypes = { OptionMapping.class };
        return MethodType.methodType(String.class, ptypes);
    }
    /**
     * Cell 8; the target finds an option on the event by name.
     */
    private static OptionMapping getOption(final SlashCommandEvent slashCommandEvent, final String text) {
        LinkEx resolve = LinkEx.cells.get(8);
        if (resolve == null) {
            try {
                resolve = LinkEx.resolve(8, LinkEx.invoke(getBootstrapMethod(), MethodHandles.lookup(), "", getOptionSign()), null);
            }
            catch (LinkageError error) {
                resolve = LinkEx.resolve(8, null, error);
            }
        }
        try {
            return (OptionMapping) ((CallSite) resolve.get()).getTarget().invokeExact(slashCommandEvent, text);
        }
        catch (Throwable t) {
            throw LinkEx.silent(t);
        }
    }
    private static MethodType getOptionSign() {
        final Class<?>[] ptypes = { SlashCommandEvent.class, String.class };
        return MethodType.methodType(OptionMapping.class, ptypes);
    }
    
    /**
     * Field types for getter and setter specs, indexed by the number in a spec's third part.
     */
    private static Class[] classTable;
    /**
     * Index table read in place of literal ints; entry k holds k for every k from 0 to 14.
     */
    private static int[] ints;
    /**
     * Seven slots, 0 to 6, each a separator-joined record that bootstrap reads.
     */
    private static String[] linkSpecs;
    /**
     * Fourteen entries: command name, description, option name, option description, reply prefix,
     * option lookup name, the spec separator, then link specs at 7 to 13.
     */
    private static String[] strings;
    
    static {
        // Order matters: the other two initializers index ints, and initLinkSpecs copies from
        // strings.
        initInts();
        initStrings();
        initLinkSpecs();
    }
    
    private static void initLinkSpecs() {
        // Slots are filled from strings 7 to 13 in a shuffled order; slot 4 takes strings[7], and
        // slot 0 takes strings[13].
        linkSpecs = new String[ints[7]];
        TestReply2Command.linkSpecs[ints[4]] = strings[ints[7]];
        TestReply2Command.linkSpecs[ints[1]] = strings[ints[8]];
        TestReply2Command.linkSpecs[ints[5]] = strings[ints[9]];
        TestReply2Command.linkSpecs[ints[6]] = strings[ints[10]];
        TestReply2Command.linkSpecs[ints[3]] = strings[ints[11]];
        TestReply2Command.linkSpecs[ints[2]] = strings[ints[12]];
        TestReply2Command.linkSpecs[ints[0]] = strings[ints[13]];
        // One class-table entry, so a field spec can name only index 0, OptionType.
        classTable = new Class[ints[1]];
        classTable[ints[0]] = OptionType.class;
    }
    private static void initStrings() {
        // Each entry comes from one of three decoders; a cipher decoder that fails stores null in
        // its slot.
        strings = new String[ints[14]];
        TestReply2Command.strings[ints[0]] = decryptHashed("", "");
        TestReply2Command.strings[ints[1]] = decryptHashed("", "");
        TestReply2Command.strings[ints[2]] = decryptDes("", "");
        TestReply2Command.strings[ints[3]] = decryptDes("", "");
        TestReply2Command.strings[ints[4]] = decryptHashed("", "");
        TestReply2Command.strings[ints[5]] = decryptHashed("", "");
        TestReply2Command.strings[ints[6]] = decodeXor("", "");
        TestReply2Command.strings[ints[7]] = decodeXor("", "");
        TestReply2Command.strings[ints[8]] = decryptDes("", "");
        TestReply2Command.strings[ints[9]] = decodeXor("", "");
        TestReply2Command.strings[ints[10]] = decryptDes("", "");
        TestReply2Command.strings[ints[11]] = decodeXor("", "");
        TestReply2Command.strings[ints[12]] = decryptDes("", "");
        TestReply2Command.strings[ints[13]] = decryptHashed("", "");
    }
    private static void initInts() {
        ints = new int[15];
        TestReply2Command.ints[0] = 0;
        TestReply2Command.ints[1] = 1;
        TestReply2Command.ints[2] = 2;
        TestReply2Command.ints[3] = 3;
        // 93 ^ 89 is 1011101 XOR 1011001 = 0000100, which is 4, matching the pattern.
        TestReply2Command.ints[4] = 93 ^ 89;
        TestReply2Command.ints[5] = 5;
        TestReply2Command.ints[6] = 6;
        TestReply2Command.ints[7] = 7;
        TestReply2Command.ints[8] = 8;
        TestReply2Command.ints[9] = 9;
        TestReply2Command.ints[10] = 10;
        TestReply2Command.ints[11] = 11;
        TestReply2Command.ints[12] = 12;
        TestReply2Command.ints[13] = 13;
        TestReply2Command.ints[14] = 14;
    }
    
    private static String decryptHashed(final String s, final String s2) {
        try {
            // Key bytes are the whole digest of the second argument; the first argument is Base64
            // text of the ciphertext.
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance.init(ints[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // A failure prints a stack trace and yields null instead of stopping class
            // initialization.
            ex.printStackTrace();
            return null;
        }
    }
    
    private static String decryptDes(final String s, final String s2) {
        try {
            // DES keys take 8 bytes, so the digest is cut to its first ints[8], which is 8, bytes.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ints[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    private static String decodeXor(final String s, final String s2) {
        // Base64-decodes the first argument, then XORs each char with the key chars in turn.
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = ints[0];
        int n2;
        // n and n2 both start at 0 and advance together, one step per decoded char.
        for (int length = s3.toCharArray().length, i = n2 = ints[0]; i < length; i = ++n2) {
            final char c = s3.toCharArray()[n2];
            // The key position wraps with n % key length; with a 3-char key, char 4 uses key char
            // 1.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return sb.toString();
    }

    // Builds a call site from the link spec selected by the call site name
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        try {
            // The call site name is parsed as an index into linkSpecs, and the spec is split on
            // strings[6]; part 0 is a class name and part 1 a member name.
            final String[] split = TestReply2Command.linkSpecs[Integer.parseInt(s)].split(strings[ints[6]]);
            final Class<?> forName = Class.forName(split[ints[0]]);
            final String s2 = split[ints[1]];
            MethodHandle methodHandle;
            // The length of part 3 picks the kind of handle: 2 means instance method, 0 or 1
            // static method, 3 instance getter, 4 static getter, 5 instance setter, and above 5
            // static setter.
            final int length = split[ints[3]].length();
            if (length <= ints[2]) {
                // For methods, part 2 is a JVM method descriptor resolved with this class's
                // loader.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[2]], TestReply2Command.class.getClassLoader());
                if (length == ints[2]) {
                    methodHandle = lookup.findVirtual(forName, s2, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, methodDesc);
                }
            }
            else {
                // For fields, part 2 is a number that indexes classTable to get the field type.
                final Class clazz = classTable[Integer.parseInt(split[ints[2]])];
                if (length == ints[3]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                }
                else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                }
                else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // A constant call site keeps this handle for good, and the helpers also cache it in
            // their LinkEx cells.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // A null result makes LinkEx.invoke throw ClassCastException wrapped in
            // BootstrapMethodError, which the calling helper then caches.
            ex.printStackTrace();
            return null;
        }
    }
    
    @Override
    public String getDescription() {
        // Index 1 holds the description.
        return strings[ints[1]];
    }
    
    /**
     * Holds either a linked value or the LinkageError raised while linking, one per cell.
     */
    private static final class LinkEx
    {
        private final Object value;
        private final LinkageError error;
        /**
         * Nine cells, one per helper: 0 option type, 1 bootstrap handle, then 2 to 8 for toList,
         * reply, toText, append, appendMore, optionString and getOption.
         */
        private static final AtomicReferenceArray<LinkEx> cells = new AtomicReferenceArray<LinkEx>(9);
        
        private LinkEx(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        private static LinkEx resolve(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps only the first stored result; a thread that loses the race gets
            // the winner's entry back, so all threads share one link outcome per cell.
            LinkEx.cells.compareAndSet(n, null, new LinkEx(o, linkageError));
            return LinkEx.cells.get(n);
        }
        
        public Object get() {
            if (null != this.error) {
                throw this.error;
            }
            return this.value;
        }
        
        private static Object invoke(final MethodHandle methodHandle, final Object... array) {
            try {
                // The array holds a lookup, a name and the expected MethodType, passed as
                // bootstrap's three arguments.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target must have exactly the requested type, since the helpers call it with
                // invokeExact.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through as is; any other throwable becomes a BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static Object invokeX(final MethodHandle methodHandle, final Object... array) {
            try {
                if (2 > methodHandle.type().parameterCount() || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static LinkageError error(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned directly.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // Defaults to IncompatibleClassChangeError; the checks below replace it with a closer
            // match for the exception kind.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the original cause if there is one, otherwise the exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        public static <T extends Throwable> RuntimeException silent(final Throwable t) throws T {
            // The cast to T is erased, so any throwable, checked or not, is thrown as is; the
            // RuntimeException return type lets callers write throw silent(t).
            throw (T)t;
        }
    }
}
