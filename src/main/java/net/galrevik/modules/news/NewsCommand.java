/*
 * Handles the proxy "news" command with two subcommands: reload, which is also the default, and
 * toggle, which reports the resulting on/off state. Every call to the news module, to message
 * sending and to StringBuilder goes through a small helper. On first use, each helper links a call
 * site by running bootstrap via Linkage.site, caches it in its own Linkage cell, and then runs the
 * cached target with invokeExact. bootstrap resolves each call site from a descriptor in
 * linkNames. Message texts, descriptors and the descriptor separator all come from the strings
 * table, which the static initializer fills before any command can run.
 */
package net.galrevik.modules.news;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;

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
import net.galrevik.serverapi.internal.commands.CoreCommand;

/**
 * The command framework registers this class under the alias news and only lets senders holding
 * the system.news permission run its subcommands.
 */
@CommandAlias("news")
@CommandPermission("system.news")
public class NewsCommand extends CoreCommand {

    /**
     * Twelve slots, filled by initStrings and always read through an ints index, so the index
     * values decide which text a caller gets.
     */
    private static String[] strings;

    /**
     * Tracing initInts, every entry equals its own index except ints[6] = 7 and ints[7] = 6.
     */
    private static int[] ints;

    /**
     * Seven descriptors that bootstrap splits into owner, member name, descriptor or class index,
     * and kind.
     */
    private static String[] linkNames;

    /**
     * Field types for getter and setter links, picked by the number in descriptor field 2.
     */
    private static Class<?>[] linkClasses;

    @Subcommand("reload")
    @Description("Lade die News neu")
    @Default
    public void onReload(CommandSender sender){
        // Two call sites run in turn: cell 2 fetches the module, then cell 0 runs the reload on
        // it.
        invokeReloadNews(getNewsModule());
        // ints[0] is 0, so the reply is strings[0], the only slot filled by decryptXor.
        sendMessage(sender, strings[ints[0]]);
    }

    static {
        // Order matters: initStrings and the linkNames assignments below index through ints, so
        // ints must exist first, and linkNames copies from strings.
        initInts();
        initStrings();
        // link descriptors used by the call-site bootstrap, indexed by call-site name
        NewsCommand.linkNames = new String[NewsCommand.ints[6]];
        // With the traced ints, slots 5, 1, 0, 6, 3, 4 and 2 receive strings 5, 6, 7, 8, 9, 10 and
        // 11, so all seven slots of the array get filled.
        NewsCommand.linkNames[NewsCommand.ints[5]] = NewsCommand.strings[NewsCommand.ints[5]];
        NewsCommand.linkNames[NewsCommand.ints[1]] = NewsCommand.strings[NewsCommand.ints[7]];
        NewsCommand.linkNames[NewsCommand.ints[0]] = NewsCommand.strings[NewsCommand.ints[6]];
        NewsCommand.linkNames[NewsCommand.ints[7]] = NewsCommand.strings[NewsCommand.ints[8]];
        NewsCommand.linkNames[NewsCommand.ints[3]] = NewsCommand.strings[NewsCommand.ints[9]];
        NewsCommand.linkNames[NewsCommand.ints[4]] = NewsCommand.strings[NewsCommand.ints[10]];
        NewsCommand.linkNames[NewsCommand.ints[2]] = NewsCommand.strings[NewsCommand.ints[11]];
        // ints[0] is 0, so this array is created empty.
        linkClasses = new Class[ints[0]];
    }

    private static void initStrings() {
        // ints[12] is 12, and the writes below cover indices 0 to 11 once each; the swapped
        // ints[6]/ints[7] pair still hits slots 7 and 6.
        strings = new String[ints[12]];
        strings[ints[0]] = decryptXor("", "");
        strings[ints[1]] = decryptCipher("", "");
        strings[ints[2]] = decryptCipher("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptCipher("", "");
        strings[ints[5]] = decryptCipher("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[9]] = decryptCipher("", "");
        strings[ints[10]] = decryptCipher("", "");
        strings[ints[11]] = decryptCipher("", "");
    }

    private static void initInts() {
        ints = new int[13];
        // 0x97 ^ 0xA6 and 0xF2 ^ 0xC3 are both 0x31, so 0x31 & ~0x31 gives 0.
        ints[0] = (0x97 ^ 0xA6) & ~(0xF2 ^ 0xC3);
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        // Addition binds tighter than XOR, so this is 133 ^ 129, which is 4.
        ints[4] = 0 + 84 - 43 + 92 ^ 74 + 58 - 85 + 82;
        ints[5] = 0xF0 ^ 0x90 ^ (0x13 ^ 0x76);
        ints[6] = 0x27 ^ 0x20;
        // 0x22 ^ 0x4E is 0x6C, and 0x6C ^ 0x6A is 6.
        ints[7] = 0x22 ^ 0x4E ^ (0x6A ^ 0x0);
        ints[8] = 0x2D ^ 0x25;
        ints[9] = 0x4A ^ 0x43;
        ints[10] = 0x36 ^ 0x64 ^ (0x75 ^ 0x2D);
        // 169 ^ 162 is 11.
        ints[11] = 47 + 93 - 105 + 134 ^ 64 + 112 - 17 + 3;
        // 0x73 ^ 0x26 is 0x55 and 0xE8 ^ 0xB1 is 0x59, so the result is 12.
        ints[12] = 0x73 ^ 0x26 ^ (0xE8 ^ 0xB1);
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each char with the key cycled
     * from position ints[0] = 0. With a three-char key, the fourth char uses keyChars[3 % 3], the
     * first key char.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int i = ints[0];
        for (final char c : encoded.toCharArray()) {
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * The key bytes are a digest of the key text. ints[2] is 2, the value of Cipher.DECRYPT_MODE.
     * Any failure prints the trace and returns null, which leaves that strings slot null.
     */
    private static String decryptCipher(String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, final String key) {
        try {
            // The digest is cut or padded to ints[8] = 8 bytes, the key length DES requires.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0 starts empty. The first call links a site typed (NewsModule)void and stores it, or
     * stores the LinkageError. Later calls reuse the stored entry, so a failed link throws the
     * same error on every call.
     */
    private static void invokeReloadNews(final NewsModule newsModule) {
        MethodHandle target = null;
        try {
            if (Linkage.cells.get(0) == null) {
                try {
                    Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNewsModuleType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(0, null, linkageError);
                }
            }
            target = ((CallSite)Linkage.cells.get(0).get()).getTarget();
            // invokeExact needs the call's static type to match the target exactly; Linkage.site
            // already checked the target type against voidNewsModuleType.
            target.invokeExact(newsModule);
        }
        catch (Throwable t) {
            // Anything thrown, checked or not, is rethrown unchanged, so the method declares no
            // checked exceptions.
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches in cell 1 a handle to a static method of this class typed like bootstrap. A
     * reflective failure is turned into a LinkageError by Linkage.failure and cached, so every
     * helper that needs the handle then fails with it.
     */
    private static MethodHandle bootstrapHandle() {
        if (Linkage.cells.get(1) == null) {
            try {
                Linkage.keep(1, MethodHandles.lookup().findStatic(NewsCommand.class, "", bootstrapType()), (LinkageError)null);
            }
            catch (ReflectiveOperationException ex) {
                Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)Linkage.cells.get(1).get();
    }

    private static MethodType bootstrapType() {
        // Positions ints[0..2] are 0, 1 and 2, matching bootstrap's Lookup, String, MethodType
        // parameters.
        final Class<?>[] array = new Class<?>[3];
        array[ints[0]] = MethodHandles.Lookup.class;
        array[ints[1]] = String.class;
        array[ints[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodType voidNewsModuleType() {
        return MethodType.methodType(Void.TYPE, NewsModule.class);
    }

    // Resolves a call site from its link descriptor: owner, member name, descriptor and member kind
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as an int index into linkNames. The descriptor is split
            // on strings[ints[4]], which is strings[4].
            final String[] split = NewsCommand.linkNames[Integer.parseInt(index)].split(NewsCommand.strings[NewsCommand.ints[4]]);
            final Class<?> owner = Class.forName(split[NewsCommand.ints[0]]);
            final String name = split[NewsCommand.ints[1]];
            MethodHandle methodHandle = null;
            // The length of the kind field picks the lookup. 2 gives a virtual method, 0 or 1 a
            // static method, 3 an instance getter, 4 a static getter, 5 an instance setter, and
            // any other length a static setter.
            final int length = split[NewsCommand.ints[3]].length();
            if (length <= NewsCommand.ints[2]) {
                // The descriptor text is resolved with this class's loader, so named types must be
                // visible to it.
                final MethodType methodDescriptor = MethodType.fromMethodDescriptorString(split[NewsCommand.ints[2]], NewsCommand.class.getClassLoader());
                if (length == NewsCommand.ints[2]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDescriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, methodDescriptor);
                }
            }
            else {
                final Class<?> lookupAt = NewsCommand.linkClasses[Integer.parseInt(split[NewsCommand.ints[2]])];
                if (length == NewsCommand.ints[3]) {
                    methodHandle = lookup.findGetter(owner, name, lookupAt);
                }
                else if (length == NewsCommand.ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, lookupAt);
                }
                else if (length == NewsCommand.ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, lookupAt);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, lookupAt);
                }
            }
            // A constant site fixes the target, so the cached cell never needs relinking.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // A null return fails the CallSite check in Linkage.site. The resulting
            // ClassCastException is wrapped as BootstrapMethodError, which the calling helper
            // catches as a LinkageError and caches.
            ex.printStackTrace();
            return null;
        }
    }

    @Subcommand("toggle")
    @Description("Schalte die News um")
    public void onToggle(CommandSender sender) {
        // The module is fetched through cells 5 and 8, each linked on its own, rather than reusing
        // one reference.
        toggleNews(getNewsModuleForToggle());
        StringBuilder result = appendMessageLabel(new StringBuilder(), strings[ints[1]]);
        // The state is read after the toggle, so strings[2] or strings[3] reflects the new
        // setting.
        String statusText = invokeIsNewsEnabled(getNewsModuleForState())
                ? strings[ints[2]]
                : strings[ints[3]];
        result = appendStatusText(result, statusText);
        // The label and state text are joined in one builder and sent once through cell 9.
        sendToggleMessage(sender, buildMessage(result));
    }

    /**
     * Uses cell 2 with a no-argument type returning NewsModule; the cast is needed for invokeExact
     * to see that return type.
     */
    private static NewsModule getNewsModule() {
        NewsModule result = null;
        try {
            if (Linkage.cells.get(2) == null) {
                try {
                    Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newsModuleType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(2, null, linkageError);
                }
            }
            result = (NewsModule)((CallSite)Linkage.cells.get(2).get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
        return result;
    }

    private static MethodType newsModuleType() {
        // ints[0] is 0, so the type has no parameters.
        return MethodType.methodType(NewsModule.class, new Class[ints[0]]);
    }

    /**
     * Uses cell 3, typed (CommandSender, String)void.
     */
    private static void sendMessage(final CommandSender commandSender, final String message) {
        MethodHandle target = null;
        try {
            if (Linkage.cells.get(3) == null) {
                try {
                    Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderStringType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(3, null, linkageError);
                }
            }
            target = ((CallSite)Linkage.cells.get(3).get()).getTarget();
            target.invokeExact(commandSender, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType senderStringType() {
        final Class<?>[] array = new Class<?>[2];
        array[ints[0]] = CommandSender.class;
        array[ints[1]] = String.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Has the same type as invokeReloadNews but its own cell 4, so it links from its own
     * descriptor.
     */
    private static void toggleNews(final NewsModule newsModule) {
        MethodHandle target = null;
        try {
            if (Linkage.cells.get(4) == null) {
                try {
                    Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNewsModuleType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(4, null, linkageError);
                }
            }
            target = ((CallSite)Linkage.cells.get(4).get()).getTarget();
            target.invokeExact(newsModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 5; otherwise the same as getNewsModule.
     */
    private static NewsModule getNewsModuleForToggle() {
        NewsModule result = null;
        try {
            if (Linkage.cells.get(5) == null) {
                try {
                    Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newsModuleType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(5, null, linkageError);
                }
            }
            result = (NewsModule)((CallSite)Linkage.cells.get(5).get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
        return result;
    }

    /**
     * Uses cell 6 and returns whatever builder the linked target returns, which onToggle then
     * carries forward.
     */
    private static StringBuilder appendMessageLabel(final StringBuilder sb, final String text) {
        StringBuilder stringBuilder = null;
        try {
            if (Linkage.cells.get(6) == null) {
                try {
                    Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(6, null, linkageError);
                }
            }
            stringBuilder = (StringBuilder)((CallSite)Linkage.cells.get(6).get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
        return stringBuilder;
    }

    private static MethodType builderAppendType() {
        final Class<?>[] array = new Class<?>[2];
        array[ints[0]] = StringBuilder.class;
        array[ints[1]] = String.class;
        return MethodType.methodType(StringBuilder.class, array);
    }

    /**
     * Uses cell 7. The (boolean) cast gives invokeExact a primitive boolean return, matching
     * booleanNewsModuleType.
     */
    private static boolean invokeIsNewsEnabled(final NewsModule newsModule) {
        MethodHandle target = null;
        boolean booleanValue = false;
        try {
            if (Linkage.cells.get(7) == null) {
                try {
                    Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanNewsModuleType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(7, null, linkageError);
                }
            }
            target = ((CallSite)Linkage.cells.get(7).get()).getTarget();
            booleanValue = (boolean)target.invokeExact(newsModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
        return booleanValue;
    }

    private static MethodType booleanNewsModuleType() {
        return MethodType.methodType(Boolean.TYPE, NewsModule.class);
    }

    /**
     * Uses cell 8, the module fetch that onToggle uses for the state check.
     */
    private static NewsModule getNewsModuleForState() {
        NewsModule result = null;
        try {
            if (Linkage.cells.get(8) == null) {
                try {
                    Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newsModuleType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(8, null, linkageError);
                }
            }
            result = (NewsModule)((CallSite)Linkage.cells.get(8).get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
        return result;
    }

    /**
     * Uses cell 9, with the same type as sendMessage but linked separately.
     */
    private static void sendToggleMessage(final CommandSender commandSender, final String message) {
        MethodHandle target = null;
        try {
            if (Linkage.cells.get(9) == null) {
                try {
                    Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderStringType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(9, null, linkageError);
                }
            }
            target = ((CallSite)Linkage.cells.get(9).get()).getTarget();
            target.invokeExact(commandSender, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 10, typed (StringBuilder)String.
     */
    private static String buildMessage(final StringBuilder sb) {
        String string = null;
        try {
            if (Linkage.cells.get(10) == null) {
                try {
                    Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderStringType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(10, null, linkageError);
                }
            }
            string = (String)((CallSite)Linkage.cells.get(10).get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
        return string;
    }

    private static MethodType stringBuilderStringType() {
        return MethodType.methodType(String.class, new Class[] { StringBuilder.class });
    }

    /**
     * Uses cell 11, with the same type as appendMessageLabel but its own site.
     */
    private static StringBuilder appendStatusText(final StringBuilder sb, final String text) {
        StringBuilder stringBuilder = null;
        try {
            if (Linkage.cells.get(11) == null) {
                try {
                    Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), (LinkageError)null);
                }
                catch (LinkageError linkageError) {
                    Linkage.keep(11, null, linkageError);
                }
            }
            stringBuilder = (StringBuilder)((CallSite)Linkage.cells.get(11).get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
        return stringBuilder;
    }

    // Caches each linked call site (or its linkage error) once per cell
    private static final class Linkage
    {
        /**
         * Cells 0 to 11, one per helper plus cell 1 for the bootstrap handle; a null cell means
         * not yet linked.
         */
        private static final AtomicReferenceArray<Linkage> cells;
        /**
         * Holds either the linked object or the failure; get checks the error first.
         */
        private final Object value;
        private final LinkageError error;

        private Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static Linkage keep(final int cell, final Object value, final LinkageError linkageError) {
            // compareAndSet against null means the first stored entry wins. If two threads link at
            // once, both get back the same cached entry.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return Linkage.cells.get(cell);
        }

        private Object get() {
            if (this.error != null) {
                // Rethrowing the cached error makes a failed link fail the same way on every later
                // call.
                throw this.error;
            }
            return this.value;
        }

        private static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The arguments are lookup, name and MethodType, in the order bootstrap declares
                // them.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. A mismatch is rejected here rather
                // than at the later invokeExact.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors pass through unchanged, so a LinkageError raised while linking stays as
                // it is.
                throw error;
            }
            catch (Throwable t) {
                // Other failures become BootstrapMethodError, a LinkageError, which the helpers
                // catch and cache.
                throw new BootstrapMethodError(t);
            }
        }

        private static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the default, replaced by the matching error type.
            // For example, NoSuchMethodException becomes NoSuchMethodError.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The original cause is kept when present; otherwise the exception itself becomes the
            // cause.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        // Rethrows any throwable unchecked
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // T is erased, so the cast is not checked at run time and t is thrown unchanged. The
            // RuntimeException return type lets callers write throw pass(t).
            throw (T) t;
        }

        static {
            // All twelve cells start null, which the helpers read as "link on first use".
            cells = new AtomicReferenceArray<>(12);
        }
    }
}
