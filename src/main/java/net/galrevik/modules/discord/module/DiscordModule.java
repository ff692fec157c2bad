/*
 * Abstract base for Discord-facing modules. It exposes the shared Discord module instance, lets
 * subclasses register JDA event listeners and slash commands, and asks each subclass for its
 * EventHandler. Each outward call goes through a private static helper that, on first use, links a
 * method handle through the class's own bootstrap method and caches it in a numbered slot of
 * Linkage.cells, and later calls reuse that slot. The static initializer must run initInts, then
 * initStrings, then initLinkage, because string slots are indexed by ints and the linkage specs
 * are copied from strings.
 */
package net.galrevik.modules.discord.module;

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

import lombok.NonNull;

import net.dv8tion.jda.api.JDA;
import net.galrevik.modules.Module;
import net.galrevik.modules.ModuleHandler;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashCommandHandler;
import net.galrevik.serverapi.CloudBasedCore;

public abstract class DiscordModule extends Module {
    /**
     * Member descriptions read by bootstrap, indexed by the numeric site name; each is split into
     * owner class, member name, kind marker, and a descriptor or a linkageClasses index.
     */
    private static String[] linkageSpecs;
    /**
     * Field types for getter and setter handles, indexed by the number in the fourth part of a
     * spec; initLinkage gives it one entry.
     */
    private static Class<?>[] linkageClasses;
    /**
     * Filled by initStrings; slot ints[0] is the null-check message and slot ints[1] is the
     * separator that bootstrap splits specs on.
     */
    private static String[] strings;
    /**
     * Small index constants set by initInts and read by nearly every other static member, so it
     * has to be filled first.
     */
    private static int[] ints;
    /**
     * Resolved once per instance at construction: the core is fetched, its module handler
     * obtained, and the handler asked for the module registered under the Discord module class;
     * the result is cast, so an object of another type would throw ClassCastException here.
     */
    public final net.galrevik.modules.discord.DiscordModule discordModule = (net.galrevik.modules.discord.DiscordModule) getModule(getModuleHandler(getCore()),
            net.galrevik.modules.discord.DiscordModule.class);

    /**
     * Empty default; subclasses that keep settings override it.
     */
    public void saveSettings() {

    }

    /**
     * Resolves this module to the shared Discord module, takes its JDA client, and passes all
     * given listener objects to it in one call.
     */
    public void registerListener(Object... listener) {
        addEventListener(getJda(toDiscordModule(this)), listener);
    }

    /**
     * Each concrete module supplies the handler whose hooks receive Discord events.
     */
    public abstract EventHandler getEventHandler();

    /**
     * Uses cache slot 10, which is separate from the slots used by registerListener and
     * registerCommand although all three have the same type.
     */
    public net.galrevik.modules.discord.DiscordModule getDiscordModule() {
        return toDiscordModuleSelf(this);
    }

    /**
     * Lombok's NonNull is backed by the explicit check below, which throws with the message held
     * in strings[ints[0]].
     */
    public void registerCommand(@NonNull SlashCommand command) {
        if (command == null) {
            throw new NullPointerException(strings[ints[0]]);
        } else {
            // Fetches the slash command handler of the shared Discord module and hands the command
            // to it through the static overload.
            registerCommand(getSlashCommandHandler(toDiscordModuleForCommands(this)), command);
        }
    }

    /**
     * Fills each slot of a ten-entry array from an encoded value and a key, using one of three
     * decoders; the order of the writes does not matter because each targets a fixed index.
     */
    private static void initStrings() {
        strings = new String[ints[10]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decryptDesFixed("", "");
        strings[ints[3]] = decryptCipher("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[8]] = decryptDesFixed("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[6]] = decryptCipher("", "");
        strings[ints[9]] = decodeXor("", "");
    }


    /**
     * Base64-decodes the value to UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, so the key repeats; with a two-character key,
     * characters 0, 2 and 4 use key[0].
     */
    private static String decodeXor(final String value, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = ints[0];
        final char[] chars = decoded.toCharArray();
        for (int length = chars.length, i = ints[0]; i < length; ++i) {
            final char c = (char) (chars[i] ^ keyChars[n % keyChars.length]);
            builder.append(c);
            ++n;
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key with a MessageDigest, uses the digest as the secret key, and decrypts the
     * Base64-decoded value in mode ints[3], which is 2, Cipher.DECRYPT_MODE; any failure is
     * printed and yields null, leaving that string slot null.
     */
    private static String decryptCipher(final String value, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptCipher but is fixed to DES and truncates the digest to ints[6], eight
     * bytes, the key length DES takes.
     */
    private static String decryptDesFixed(final String value, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Each entry from ints[1] on is the length of a literal of spaces, giving the values 1 to 10
     * in shuffled order (ints[2] is 3, ints[3] is 2); index code throughout the class depends on
     * these exact values.
     */
    private static void initInts() {
        ints = new int[11];
        ints[0] = -(-"".length() << " ".length()) << " ".length();
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = "    ".length();
        ints[5] = "     ".length();
        ints[6] = "        ".length();
        ints[7] = "       ".length();
        ints[8] = "      ".length();
        ints[9] = "         ".length();
        ints[10] = "          ".length();
    }
    /**
     * Copies eight entries of strings into linkageSpecs at shuffled positions and sets the single
     * field-type class; it reads both strings and ints, so it must run after both are filled.
     */
    private static void initLinkage() {
        (DiscordModule.linkageSpecs = new String[DiscordModule.ints[6]])[DiscordModule.ints[5]] = DiscordModule.strings[DiscordModule.ints[3]];
        DiscordModule.linkageSpecs[DiscordModule.ints[7]] = DiscordModule.strings[DiscordModule.ints[2]];
        DiscordModule.linkageSpecs[DiscordModule.ints[2]] = DiscordModule.strings[DiscordModule.ints[4]];
        DiscordModule.linkageSpecs[DiscordModule.ints[3]] = DiscordModule.strings[DiscordModule.ints[5]];
        DiscordModule.linkageSpecs[DiscordModule.ints[1]] = DiscordModule.strings[DiscordModule.ints[8]];
        DiscordModule.linkageSpecs[DiscordModule.ints[4]] = DiscordModule.strings[DiscordModule.ints[7]];
        DiscordModule.linkageSpecs[DiscordModule.ints[8]] = DiscordModule.strings[DiscordModule.ints[6]];
        DiscordModule.linkageSpecs[DiscordModule.ints[0]] = DiscordModule.strings[DiscordModule.ints[9]];
        (DiscordModule.linkageClasses = new Class[DiscordModule.ints[1]])[DiscordModule.ints[0]] = net.galrevik.modules.discord.DiscordModule.class;
    }

    /**
     * Bootstrap for every cached call site: the site name is parsed as an index into linkageSpecs,
     * the spec is split on strings[ints[1]], the owner class is loaded by name, and a handle is
     * found through the caller's lookup. Any failure is printed and null is returned, which
     * Linkage.site then reports as a ClassCastException wrapped in BootstrapMethodError.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteName, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] split = DiscordModule.linkageSpecs[Integer.parseInt(siteName)].split(DiscordModule.strings[DiscordModule.ints[1]]);
            final Class<?> owner = Class.forName(split[DiscordModule.ints[0]]);
            final String memberName = split[DiscordModule.ints[1]];
            MethodHandle methodHandle;
            // the length of the third part selects the kind of member handle
            final int kind = split[DiscordModule.ints[2]].length();
            // Lengths up to 2 mean a method whose descriptor is the fourth part (length 2 gives a
            // virtual method, shorter gives a static one); length 3 gives an instance getter, 4 a
            // static getter, 5 an instance setter, and anything longer a static setter.
            if (kind <= DiscordModule.ints[3]) {
                // Descriptor classes are resolved with this class's loader.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[DiscordModule.ints[3]], DiscordModule.class.getClassLoader());
                if (kind == DiscordModule.ints[3]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                final Class<?> fieldType = DiscordModule.linkageClasses[Integer.parseInt(split[DiscordModule.ints[3]])];
                if (kind == DiscordModule.ints[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == DiscordModule.ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == DiscordModule.ints[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // ConstantCallSite fixes the target, so a slot's handle never changes after linking.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 0: the first call builds a call site of type (ModuleHandler, Class) to Object through
     * bootstrapHandle and stores it; a LinkageError during linking is stored instead and rethrown
     * by get on every later call. Throwables from the target propagate unchanged through
     * Linkage.pass.
     */
    private static Object getModule(final ModuleHandler moduleHandler, final Class clazz) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(moduleHandler, clazz);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 holds the handle to the class's own bootstrap method, which the other helpers share;
     * a failed lookup is turned into a LinkageError by Linkage.failure and cached like any other.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(DiscordModule.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException failure) {
                linkage = Linkage.keep(1, null, Linkage.failure(failure));
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Matches the signature of bootstrap: lookup, site name and expected type, returning a
     * CallSite.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType getModuleType() {
        final Class<?>[] parameters = {ModuleHandler.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 2 follows the same lazy pattern as getModule, for a site that takes the core and
     * returns a ModuleHandler.
     */
    private static ModuleHandler getModuleHandler(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModuleHandlerType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ModuleHandler)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getModuleHandlerType() {
        final Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(ModuleHandler.class, parameters);
    }

    /**
     * Slot 3, a site with no arguments that returns the core; here it is called only while the
     * discordModule field is initialized.
     */
    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getCoreType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Slot 4; the listener array is passed as one Object[] argument, matching the handle type, so
     * invokeExact does not spread it.
     */
    private static void addEventListener(final JDA jda, final Object[] array) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addEventListenerType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(jda, array);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType addEventListenerType() {
        final Class<?>[] parameters = {JDA.class, Object[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 5, a site that takes the shared Discord module and returns a JDA client.
     */
    private static JDA getJda(final net.galrevik.modules.discord.DiscordModule discordModule) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getJdaType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (JDA)((CallSite)linkage.get()).getTarget().invokeExact(discordModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getJdaType() {
        final Class<?>[] parameters = {net.galrevik.modules.discord.DiscordModule.class};
        return MethodType.methodType(JDA.class, parameters);
    }

    /**
     * Slot 6; slots 9 and 10 use the same type but are linked separately, so each caller keeps its
     * own call site.
     */
    private static net.galrevik.modules.discord.DiscordModule toDiscordModule(final DiscordModule discordModule) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toDiscordModuleType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.DiscordModule)((CallSite)linkage.get()).getTarget().invokeExact(discordModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toDiscordModuleType() {
        final Class<?>[] parameters = {DiscordModule.class};
        return MethodType.methodType(net.galrevik.modules.discord.DiscordModule.class, parameters);
    }

    /**
     * Slot 7; invokeExact here is a statement without a cast, so the void return type from
     * registerCommandType has to match exactly.
     */
    private static void registerCommand(final SlashCommandHandler slashCommandHandler, final SlashCommand slashCommand) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(slashCommandHandler, slashCommand);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType registerCommandType() {
        final Class<?>[] parameters = {SlashCommandHandler.class, SlashCommand.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 8, a site that takes the shared Discord module and returns a SlashCommandHandler.
     */
    private static SlashCommandHandler getSlashCommandHandler(final net.galrevik.modules.discord.DiscordModule discordModule) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getSlashCommandHandlerType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (SlashCommandHandler)((CallSite)linkage.get()).getTarget().invokeExact(discordModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getSlashCommandHandlerType() {
        final Class<?>[] parameters = {net.galrevik.modules.discord.DiscordModule.class};
        return MethodType.methodType(SlashCommandHandler.class, parameters);
    }

    private static net.galrevik.modules.discord.DiscordModule toDiscordModuleForCommands(final DiscordModule discordModule) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toDiscordModuleType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.DiscordModule)((CallSite)linkage.get()).getTarget().invokeExact(discordModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static net.galrevik.modules.discord.DiscordModule toDiscordModuleSelf(final DiscordModule discordModule) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toDiscordModuleType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.DiscordModule)((CallSite)linkage.get()).getTarget().invokeExact(discordModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    static {
        // Order matters: strings are written at ints indices, and linkage specs are read from
        // strings.
        initInts();
        initStrings();
        initLinkage();
    }

    /**
     * Holds either one linked value or the LinkageError from linking it, so a failed slot fails
     * the same way on every call instead of being linked again.
     */
    private static final class Linkage
    {
        final Object value;
        final LinkageError error;
        /**
         * Eleven slots, 0 to 10, one per caching helper.
         */
        static final AtomicReferenceArray<Linkage> cells;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever Linkage reached the slot first; a thread that loses the
         * race gets the winner's entry back, so all callers share one handle.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle and checks that it returned a CallSite whose target type
         * equals arguments[2], the requested type; Errors pass through and other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... arguments) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Like site but for bootstrap handles that return a value: it requires at least two
         * parameters with a Lookup first, then passes the result through an identity handle of
         * type arguments[2], which casts it to that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. An existing LinkageError cause is
         * returned as it is; otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException become their Error counterparts and anything else becomes
         * IncompatibleClassChangeError, with the original cause attached.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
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
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        // rethrows the throwable unchecked
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The declared RuntimeException return lets callers write throw Linkage.pass(t); the
            // cast to T is unchecked and erased, so the original throwable propagates without
            // wrapping.
            throw (T) t;
        }

        static {
            cells = new AtomicReferenceArray<Linkage>(11);
        }
    }
}
